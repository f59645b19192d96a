/*
 * Holds a copy of an Intel hex firmware image and cuts it into numbered blocks of at most 251
 * bytes, handing out one download message per call. importHexImage must succeed first, since it
 * stores the copy, resets the block counter and computes the block count. getNextMessage is then
 * called repeatedly, and getProgress reports the fraction of blocks handed out so far. All methods
 * are synchronized on the instance, so progress can be read from another thread during a download.
 */
package ch.bruker.bfb.nodetree.node;

import ch.bruker.bfb.message.BfbMessage;
import ch.bruker.bfb.message.BfbMessageData;
import ch.bruker.util.BFileFormat;

public class BfbFirmwareImage {
	private byte[] firmware;
	private int currentBlock = 0;
	private int noBlocks = 0;
	private boolean lastDownloadSuccessful = false;

	public synchronized boolean importHexImage(byte[] firmwareHex) {
		//check if the firmware seems to be correct INTEL hex format
		boolean success = false;
		if (firmwareHex == null) {
			return false;
		}
		try {
			// Any exception from the format check counts as a rejection, and images of 1024 bytes
			// or fewer are rejected as well, leaving the previous state untouched.
			BFileFormat.fileFormatCheckIntelHex(firmwareHex);
			if (firmwareHex.length > 1024) {
				success = true;
			}
		} catch (Exception e) {
			success = false;
		}
		if (success) {
			firmware = new byte[firmwareHex.length];
			System.arraycopy(firmwareHex, 0, firmware, 0, firmwareHex.length);
			currentBlock = 0;
			lastDownloadSuccessful = false;
			// Rounds the block count up, e.g. 1300 bytes give 1300 / 251 = 5 rest 45, so 6 blocks;
			// 1255 bytes give exactly 5.
			if (firmware.length % 251 == 0) {
				noBlocks = firmware.length / 251;
			} else {
				noBlocks = firmware.length / 251 + 1;
			}
		}
		return success;
	}

	public synchronized void clear() {
		if (noBlocks > 0 && currentBlock < noBlocks) {
			lastDownloadSuccessful = false;
		}
		currentBlock = 0;
		noBlocks = 0;
		firmware = null;
	}

	public synchronized float getProgress() {
		float progress = 0;

		if (noBlocks > 0) {
			// Set only by the call to getNextMessage that follows the last block, so progress can
			// show 1.0 even though currentBlock equals noBlocks.
			if (lastDownloadSuccessful) {
				progress = 1;
			} else {
				progress = (float) currentBlock / (float) noBlocks;
			}
		}
		return progress;
	}

	public synchronized BfbMessage getNextMessage() {
		final int maxBlockLength = 251;
		final int lastBlockLength = firmware.length % maxBlockLength;
		BfbMessageData data = null;
		int message[] = new int[253];
		int currentBlockLength;

		if (currentBlock >= noBlocks) {
			firmware = null;
			lastDownloadSuccessful = true;
			return null;
		}

		// Each message is a two-byte big-endian block number followed by up to 251 data bytes,
		// hence 253 slots.
		message[0] = currentBlock >> 8;				//block number msb
		message[1] = currentBlock & 255;			//block number lsb
		currentBlockLength = maxBlockLength;
		
		// a remainder of 0 means the last block is a full block
		if ((noBlocks-1) == currentBlock && lastBlockLength != 0) {	
			currentBlockLength = lastBlockLength;
		}

		for (int j = currentBlock*maxBlockLength; j < currentBlock*maxBlockLength + currentBlockLength; j++) {
			// j % 251 is the offset inside the current block, shifted by 2 past the block number.
			message[j % maxBlockLength + 2] = firmware[j];
		}

		if (currentBlock < (noBlocks - 1)) {
			data = new BfbMessageData(0xff, message);
		} else if (currentBlock == (noBlocks - 1)) {
			// The last block is trimmed, e.g. a 45-byte remainder gives a 47-entry message.
			int[] lastMessage = new int[currentBlockLength + 2];
			System.arraycopy(message, 0, lastMessage, 0, lastMessage.length);
			data = new BfbMessageData(0xff, lastMessage);
		}

		currentBlock++;

		if (data != null) {
			return new BfbMessage(data);
		}
		return null;
	}
}
