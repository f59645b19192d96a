package ch.bruker.jac.logger;

import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.logic.BTimer;
import ch.bruker.jac.util.JacSyncUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;
import ch.bruker.util.CancelableTimerTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

public class DataLogger {
	public static final String TIME_REFS_FILE_NAME = "time_refs.bin";
	public static final String LIVE_DATA_FILE1_NAME = "Live1.bin";
	public static final String LIVE_DATA_FILE2_NAME = "Live2.bin";
	public static final String PERM_FLAG_FILE_NAME = "PermanentLoggingActive";
	public static final String BOOT_FLAG_FILE_NAME = "Boot";
	public static final String CURRENT_HEADER_FILE_NAME = "Current.xml";
	public static final String CURRENT_DATA_FILE_NAME = "Current.bin";

	public static final int LINETYPE_OFFSET = 0;
	public static final int TIMESTAMP_OFFSET = LINETYPE_OFFSET + 1;
	public static final int TIMESTAMP_LENGTH = 4;
	public static final int CONTENT_OFFSET = TIMESTAMP_OFFSET + TIMESTAMP_LENGTH;

	public static final int GMT_OFFSET = CONTENT_OFFSET;
	public static final int GMT_LENGTH = 8;
	public static final int TIMEZONE_OFFSET = GMT_OFFSET + GMT_LENGTH;
	public static final int TIMEZONE_LENGTH = 32;

	public static final byte ABSOLUTE_DATA_ROW = 0;
	public static final byte RELATIVE_DATA_ROW = 1;
	public static final byte EVENT_BASED_DATA_ROW = 0x10;
	public static final byte EVENT_BASED_DATA_ROW_CONT = 0x11;
	public static final byte SYSTEM_INFO_BEGIN = (byte) 0xd0;
	public static final byte SYSTEM_INFO_CONT = (byte) 0xd1;
	public static final byte ERROR_MESSAGE_BEGIN = (byte) 0xe0;
	public static final byte ERROR_MESSAGE_CONT = (byte) 0xe1;
	public static final byte ERROR_DATA_ROW_PRE = (byte) 0xea;
	public static final byte ERROR_DATA_ROW_POST = (byte) 0xeb;
	public static final byte EVENT = (byte) 0xf0;

	public static final byte TIME_REFERENCE = (byte) 0xff;

	public static final byte SHUTDOWN_EVENT = 1;
	public static final byte STARTUP_EVENT = 2;

	public static final int TIME_REFS_LINE_LENGTH = TIMESTAMP_LENGTH + GMT_LENGTH + TIMEZONE_LENGTH + 4;

	public static final int LIVE_LOG_ROTATION_INTERVAL = 30 * 1000; // ms

	private final File permOutputDirectory;
	private final XmlHeader xmlHeader;
	private final File curLogHeaderFile;
	private final File curLogDataFile;
	private final File liveLogFile1;
	private final File liveLogFile2;
	private final File permFlagFile;
	private final File timingFile;
	private final File permTimingFile;

	private OutputStream curLogOutputStream;
	private OutputStream liveLogOutputStream; // Remains open for a defined time span
	private OutputStream timeRefsOutputStream;
	private volatile boolean isLiveLog1Active; // We alternate between two live log files

	private Timer liveLogRotationTimer;
	private int liveLogRotationTimerCounter = 0; // only used for information in the timer name
	private CancelableTimerTask liveLogRotationTimerTask;

	private long firstTimestamp = -1;
	private long lastTimestamp = -1;

	private boolean outputEnabled = false;

	private final static int ABSOLUTE_DATA_INTERVAL = 200 * 1000; // data records
	private int relativeDataCounter = 0;

	private TreeMap<AbstractLoggedParam, Long> lastLogLineData = new TreeMap<AbstractLoggedParam, Long>();

	public DataLogger(File permOutputDirectory, File tempOutputDirectory, XmlHeader xmlHeader, TimeReference timeRef) throws IOException {
		this.permOutputDirectory = permOutputDirectory;

		this.xmlHeader = xmlHeader;
		tempOutputDirectory.mkdirs();

		timingFile = new File(tempOutputDirectory, TIME_REFS_FILE_NAME);
		permTimingFile = new File(permOutputDirectory, TIME_REFS_FILE_NAME);

		if(!timingFile.exists() && permTimingFile.exists()){
			// copy perm timing file
			BFileUtil.copyFile(permTimingFile, timingFile);
		}
		if(timingCorruptionCheck(timingFile,timeRef.getHwTimeReference())){
			// discard the temporary timing file
			if(timingFile.exists()){
				BUtil.println("Deleting temporry timerefs");
				timingFile.delete();
			}
			if(permTimingFile.exists()){
				// use the permanent one
				BUtil.println("Copying timerefs from permanent storage");
				BFileUtil.copyFile(permTimingFile, timingFile);
			}
		}

		timeRefsOutputStream = new FileOutputStream(timingFile, true);
		logStartOfLoggingPeriod(timeRef.getHwTimeReference());

		curLogHeaderFile = new File(tempOutputDirectory, CURRENT_HEADER_FILE_NAME);
		xmlHeader.store(new BufferedOutputStream(new FileOutputStream(curLogHeaderFile)));

		curLogDataFile = new File(tempOutputDirectory, CURRENT_DATA_FILE_NAME);
		curLogDataFile.delete();

		liveLogFile1 = new File(tempOutputDirectory, LIVE_DATA_FILE1_NAME);
		liveLogFile2 = new File(tempOutputDirectory, LIVE_DATA_FILE2_NAME);
		permFlagFile = new File(tempOutputDirectory, PERM_FLAG_FILE_NAME);

		liveLogFile1.delete();
		liveLogFile2.delete();
		permFlagFile.delete();

		reopen(timeRef,-1);
	}

	@Override
	protected void finalize() throws Throwable {
		// do not forget to close the time ref log
		timeRefsOutputStream.close();
		super.finalize();
	}

	public synchronized void reopen(TimeReference timeRef, int newLoggingInterval) throws IOException {
		curLogOutputStream = new FileOutputStream(curLogDataFile, true);
		liveLogOutputStream = new FileOutputStream(isLiveLog1Active ? liveLogFile2 : liveLogFile1);
		isLiveLog1Active = !isLiveLog1Active;
		relativeDataCounter = 0;

		logTimeReference(timeRef);
		
		if (liveLogRotationTimer == null) {
			liveLogRotationTimerCounter++;
			liveLogRotationTimer = new BTimer("Live log rotation timer " + liveLogRotationTimerCounter, true);

			liveLogRotationTimerTask = new CancelableTimerTask(new Runnable() {

				@Override
				public void run() {
					rotateLiveLogs();
				}
			}, this);

			liveLogRotationTimer.schedule(liveLogRotationTimerTask, LIVE_LOG_ROTATION_INTERVAL, LIVE_LOG_ROTATION_INTERVAL);
		}
	}

	public synchronized boolean close(Int32Parameter hwTimeParameter, TimeReference endTimeRef) throws IOException {
		return close(hwTimeParameter, endTimeRef, false);
	}

	public synchronized boolean close(Int32Parameter hwTimeParameter, TimeReference endTimeRef, boolean forceCurLogDeletion) throws IOException {
		boolean deleteCurLog = false;
		boolean curLogDeleted = false;

		try {
			logTimeReference(endTimeRef);
		} catch (IOException e) {
			e.printStackTrace();
			//ignore
		}
		
		liveLogRotationTimerTask.cancel();
		liveLogRotationTimer.cancel();
		liveLogRotationTimer = null;

		try{
			liveLogOutputStream.close();
			liveLogOutputStream = null;
		}catch(IOException ioe){
			// ignored
			ioe.printStackTrace();
		}

		try{
			curLogOutputStream.close();
			curLogOutputStream = null;
		}catch(IOException ioe){
			// ignored
			ioe.printStackTrace();
		}
		
		//now do what needs to be done, if data can actually be written to flash
		try {
			if (outputEnabled) {
				hwTimeParameter.setValueAndUpdate(hwTimeParameter.getValue());

				// create the zip under a temporary name, then rename it
				zipCurLogToFlash();
				deleteCurLog = true;

				copyTimingInfoToFlash();

			} else {
				BUtil.println("Warning: Cannot write hw time, current log zip, and timing file to their flash files, because writing to the flash is not allowed.");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			JacSyncUtil.flashFileWritten();
		}

		if (deleteCurLog || forceCurLogDeletion) {
			curLogDataFile.delete();
			firstTimestamp = -1;
			curLogDeleted = true;
		}

		return curLogDeleted;
	}

	private void zipCurLogToFlash() throws IOException {
		final String TEMP_FILE_ENDING = ".tmp";

		// Order of commands is important:
		// First write to temporary file name
		final String filename = ParameterLogger.buildFilename(firstTimestamp, lastTimestamp,TEMP_FILE_ENDING);
		final File zipFile = new File(permOutputDirectory,filename);
		zipFile.createNewFile();
		
		BFileUtil.zipFiles(zipFile, new File[] { curLogHeaderFile, curLogDataFile }, new String[] {"Header.xml", "Data.bin"});

		// Then, rename to official zip file ending
		final String renamedName = filename.substring(0, filename.length() - TEMP_FILE_ENDING.length()) + ".zip";
		if (!zipFile.renameTo(new File(permOutputDirectory,renamedName))) {
			Configuration.errorLog("Writing log to JAC USB stick failed. USB memory may be corrupted.");
		}
	}

	/**
	 * Copies the time refs file to flash
	 * 
	 * @throws IOException
	 */
	private void copyTimingInfoToFlash() throws IOException {
		timeRefsOutputStream.close();
		try {
			BFileUtil.copyFile(timingFile, permTimingFile);
		} catch (IOException e) {
			Configuration.errorLog("Writing to JAC USB stick failed. USB memory may be corrupted.");
			throw e;
		} finally {
			// We reopen the OutputStream even when copying the temp file to flash
			// failed, to ensure a consistent state.
			timeRefsOutputStream = new FileOutputStream(timingFile, true);
		}
	}

	public synchronized void enableOutput() {
		if (outputEnabled) {
			return;
		}
		BUtil.println("Enabling logging output");
		permOutputDirectory.mkdirs();
		outputEnabled = true;
		try {
			permFlagFile.createNewFile();
		} catch (IOException ioe) {
			BUtil.println("Warning: DataLogger could not generate flag file");
		}
	}

	public synchronized void disableOutput() {
		if (!outputEnabled) {
			return;
		}
		BUtil.println("Disabling logging output");
		permFlagFile.delete();
		outputEnabled = false;
	}

	public synchronized boolean isOutputEnabled() {
		return outputEnabled;
	}

	public synchronized long getLogfileSize() {
		return curLogHeaderFile.length() + curLogDataFile.length() + liveLogFile1.length() + liveLogFile2.length() + timingFile.length();
	}

	public synchronized void rotateLiveLogs() {
		try {
			liveLogOutputStream.close();
			liveLogOutputStream = new FileOutputStream(isLiveLog1Active ? liveLogFile2 : liveLogFile1);
			isLiveLog1Active = !isLiveLog1Active;
			relativeDataCounter = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void logPeriodicalData(long hwTime, TreeMap<AbstractLoggedParam, Double> paramValues, boolean postErrorRow)
			throws IOException {
		if (curLogOutputStream == null)
			throw new IOException("Output stream not opened.");

		// Check if relative data should be applied
		final boolean isRelativeLogLine = postErrorRow ? false : (relativeDataCounter % ABSOLUTE_DATA_INTERVAL != 0);

		if (!postErrorRow) {
			relativeDataCounter++;
		}

		// Assemble parameter values into one data line
		byte buffer[] = new byte[xmlHeader.getLoglineLength() - CONTENT_OFFSET];

		for (AbstractLoggedParam param : paramValues.keySet()) {
			final double value = paramValues.get(param);
			final long longRepres = param.valueToLong(value);

			long longToStore = longRepres;

			if (isRelativeLogLine) {
				try {
					longToStore ^= lastLogLineData.get(param);
				} catch (NullPointerException e) {
					// Without this detailed exception info it is difficult to find the parameter causing this exception.
					BUtil.println("DataLogger.logPeriodicalData(): ***** Nullpointer Exeption ***** "+param.getID());
				}
			}

			if (!postErrorRow) {
				lastLogLineData.put(param, longRepres);
			}

			final byte bytes[] = BConversion.longToByteArray(longToStore, param.getByteSize());
			for (int j = 0; j < bytes.length; j++) {
				buffer[param.getPositionInByteSequence() + j - CONTENT_OFFSET] |= bytes[j];
			}
		}

		if (firstTimestamp == -1) {
			firstTimestamp = hwTime;
		}
		lastTimestamp = hwTime;

		writeLine(hwTime, postErrorRow ? ERROR_DATA_ROW_POST
				: (isRelativeLogLine ? RELATIVE_DATA_ROW : ABSOLUTE_DATA_ROW), buffer);
	}

	public synchronized void logEventBasedData(long hwTime, TreeMap<AbstractLoggedParam, Double> paramValues) throws IOException {
		if (curLogOutputStream == null) {
			throw new IOException("Output stream not opened.");
		}

		int lineNr = 0;
		byte buffer[] = new byte[xmlHeader.getLoglineLength() - CONTENT_OFFSET];

		for (AbstractLoggedParam param : paramValues.keySet()) {
			final long value = param.valueToLong(paramValues.get(param));
			final byte bytes[] = BConversion.longToByteArray(value, param.getByteSize());

			for (int j = 0; j < bytes.length; j++) {
				int index = param.getPositionInByteSequence() + j - CONTENT_OFFSET;

				if (index >= buffer.length * (lineNr + 1)) {
					writeLine(hwTime, lineNr == 0 ? EVENT_BASED_DATA_ROW : EVENT_BASED_DATA_ROW_CONT, buffer);
					buffer = new byte[xmlHeader.getLoglineLength() - CONTENT_OFFSET];
					lineNr++;
				}

				buffer[index % buffer.length] |= bytes[j];
			}
		}

		writeLine(hwTime, lineNr == 0 ? EVENT_BASED_DATA_ROW : EVENT_BASED_DATA_ROW_CONT, buffer);
	}

	public void logError(long hwTime, String errorMsg) throws IOException {
		logString(hwTime, errorMsg, ERROR_MESSAGE_BEGIN, ERROR_MESSAGE_CONT);
	}

	public void logSystemInfo(long hwTime, String systemInfo) throws IOException {
		logString(hwTime, systemInfo, SYSTEM_INFO_BEGIN, SYSTEM_INFO_CONT);
	}

	private synchronized void logString(long hwTime, String text, byte lineTypeBegin, byte lineTypeCont) throws IOException {
		if (curLogOutputStream == null)
			throw new IOException("Output stream not openend");

		byte textBytes[] = text.getBytes(Charset.forName("UTF-8"));

		boolean firstLine = true;
		int contentLength = xmlHeader.getLoglineLength() - CONTENT_OFFSET;
		for (int pos = 0; pos < textBytes.length; pos += contentLength) {
			byte lineType = firstLine ? lineTypeBegin : lineTypeCont;

			byte[] line = new byte[contentLength];
			Arrays.fill(line, (byte) ' ');
			System.arraycopy(textBytes, pos, line, 0, Math.min(textBytes.length - pos, contentLength));

			writeLine(hwTime, lineType, line);

			firstLine = false;
		}
	}

	protected void logTimeReference(TimeReference reference) throws IOException {
		if (null == reference || null == reference.getGmtReference())
			return;

		byte[] line = new byte[TIME_REFS_LINE_LENGTH - CONTENT_OFFSET];

		byte[] gmtBytes = reference.gmtToBytes();
		System.arraycopy(gmtBytes, 0, line, 0, gmtBytes.length);
		byte[] timeshiftBytes = reference.originalTimeZoneToBytes();
		System.arraycopy(timeshiftBytes, 0, line, gmtBytes.length, timeshiftBytes.length);

		writeLine(timeRefsOutputStream, reference.getHwTimeReference(), TIME_REFERENCE, line);
	}

	private void logStartOfLoggingPeriod(long hwTime) throws IOException {
		byte[] line = new byte[TIME_REFS_LINE_LENGTH - CONTENT_OFFSET];
		line[0] = STARTUP_EVENT;

		writeLine(timeRefsOutputStream, hwTime, EVENT, line);
	}

	private void logEndOfLoggingPeriod(long hwTime) throws IOException {
		byte[] line = new byte[TIME_REFS_LINE_LENGTH - CONTENT_OFFSET];
		line[0] = SHUTDOWN_EVENT;

		writeLine(timeRefsOutputStream, hwTime, EVENT, line);
	}

	private boolean timingCorruptionCheck(File timeRefsFile, long currentHwTime) {
		boolean timeRefProblem = false;

		if (!timeRefsFile.exists()) {
			return true;
		}

		if (permOutputDirectory.exists()) {
			List<File> zipFiles = Arrays.asList(permOutputDirectory.listFiles(new ParameterLogger.SystemLogFilter()));
			Collections.sort(zipFiles);
			if (zipFiles.size() > 0) {
				File lastZip = zipFiles.get(zipFiles.size() - 1);
				try {
					long lastZipHwTime = ParameterLogger.splitFilename(lastZip.getName(), false);
					if (lastZipHwTime > currentHwTime) {						
						BUtil.println("Warning: Last ZIP file's hardware time is greater than current hardware time; ZIP: " + lastZipHwTime
								+ ", hwTime: " + currentHwTime);
					}
				} catch (NumberFormatException nfe) {					
					BUtil.println("Error: Log file name cannot be split, USB memory stick may be corrupted.");
				}
			}
		}

		try (InputStream timeRefsInpStream = new FileInputStream(timeRefsFile)) {
			byte[] currentLine = new byte[TIME_REFS_LINE_LENGTH];
			while (BFileUtil.forceRead(timeRefsInpStream, currentLine) != -1) {
				long timestamp = BConversion.byteArrayToLong(currentLine, TIMESTAMP_LENGTH, TIMESTAMP_OFFSET);
				if (timestamp > currentHwTime) {
					BUtil.println("Warning: Timing file contains hardware time greater than current hardware time; timeref timestamp: "
							+ timestamp + ", hwTime: " + currentHwTime);
					timeRefProblem = true;
				}
			}
		} catch (IOException ioe) {			
			BUtil.println("Warning: Could not check for corrupt timing file");
		}

		return timeRefProblem;
	}

	private static void writeLine(OutputStream os, long hwTime, byte lineType, byte[] line) throws IOException {
		os.write(lineType);
		byte[] timestamp = BConversion.longToByteArray(hwTime, TIMESTAMP_LENGTH);
		os.write(timestamp);
		os.write(line);
		os.flush();
	}

	private synchronized void writeLine(long hwTime, byte lineType, byte[] line) throws IOException {
		writeLine(curLogOutputStream, hwTime, lineType, line);
		writeLine(liveLogOutputStream, hwTime, lineType, line);
	}
}
