/*
 * Parses the body of an HTTP request received through the JDK HttpServer: either a short body
 * holding one named value, or a multipart/form-data upload whose first part is written to a file.
 * The constructor captures Content-Length, the multipart boundary and the request body stream.
 * readAndStreamContent then reads the part headers line by line, checks the form field name and
 * file name, streams the part's bytes to disk up to the boundary, and drains the rest. Each public
 * read consumes the request body, so one instance serves one read. A BIntHolder counter passed
 * between the private methods tracks how much of Content-Length has been consumed.
 */
package ch.bruker.jac.server.web;

import ch.bruker.util.BIntHolder;
import ch.bruker.util.BUtil;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpContentParsing {

	/**
	 * Size of each read chunk; the delimiter searches work on halves of it, so the boundary must
	 * be shorter than BUFFER_SIZE / 2.
	 */
	private static final int	BUFFER_SIZE		= 65536;

	/**
	 * Stays 0 when Content-Length is missing or not a number, which makes both public reads do
	 * nothing.
	 */
	private int					contentLength	= 0;
	/**
	 * Multipart boundary without its leading "--"; stays empty unless the Content-Type is
	 * multipart/form-data with a boundary parameter.
	 */
	private String				contentDivider	= "";
	/**
	 * Both names are filled from the part's Content-Disposition header by readContentHeaderLines
	 * and stay empty until then.
	 */
	private String				contentFileName	= "";
	private String				contentInputName	= "";
	private InputStream			inputStream		= null;

	public HttpContentParsing(final HttpExchange httpExchange)
	{
		final Headers headers = httpExchange.getRequestHeaders();
		inputStream = httpExchange.getRequestBody();
		try
		{
			contentLength = Integer.parseInt(headers.getFirst("Content-Length"));
		}
		catch (final Exception e)
		{
		}
		try
		{
			final String contentType = headers.getFirst("Content-Type");
			final String[] tokens = contentType.split(";");
			if (tokens.length >= 2)
			{
				if (tokens[0].equalsIgnoreCase("multipart/form-data"))
				{
					// For "multipart/form-data; boundary=XYZ" the second token is " boundary=XYZ",
					// so the text after "=" is "XYZ"; a missing header or "=" throws and is
					// swallowed, leaving the divider empty.
					final String boundary = tokens[1].split("=")[1];
					contentDivider = boundary;
				}
			}
		}
		catch (final Exception e)
		{
		}
	}

	/**
	 * Returns false when the field name differs from inputName, the file name lacks fileExtension,
	 * or it contains none of the filenameStart strings (a null list accepts any name); in every
	 * case the rest of the body is still read and discarded.
	 */
	public boolean readAndStreamContent(final String path, final String inputName, final Vector<String> filenameStart, final String fileExtension) throws Exception
	{
		boolean success = true;
		final BIntHolder bytesRead = new BIntHolder();
		if (contentLength > 0 && inputStream != null)
		{
			readContentHeaderLines(inputStream, bytesRead);
			if (contentInputName.equalsIgnoreCase(inputName) && contentFileName.toLowerCase().endsWith(fileExtension.toLowerCase()))
			{
				boolean filenameStartOk = false;
				if (filenameStart != null)
				{
					for (final String allowedStart : filenameStart)
					{
						// Matching uses contains, case-insensitively, so a listed string may occur
						// anywhere in the file name.
						if (contentFileName.toLowerCase().contains(allowedStart.toLowerCase()))
						{
							filenameStartOk = true;
						}
					}
				}
				else
				{
					filenameStartOk = true;
				}
				if (filenameStartOk)
				{
					readAndStreamUntilDelimiter(path, bytesRead);
				}
				else
				{
					success = false;
				}
			}
			else
			{
				success = false;
			}
			readRestOfContent(bytesRead);
		}
		return success;
	}

	/**
	 * Returns the value of a body shaped like input=value; the +1 skips the one separator after
	 * input, so input "token" with body "token=ab12" yields "ab12". The size comes from
	 * available(), so only bytes already buffered are read. Returns null on a mismatch, a short
	 * read, 8192 bytes or more, or any exception.
	 */
	public String readSinglePostContent(final String input) throws Exception
	{
		String ret = null;
		try
		{
			if (contentLength > 0 && inputStream != null)
			{
				final int len = inputStream.available();
				final int readSize = Math.min(contentLength, len);
				if (readSize < 8192)
				{
					final byte[] arr = new byte[readSize];
					final int read = inputStream.read(arr, 0, readSize);
					final String totalString = new String(arr);
					if (read == readSize)
					{
						if (totalString.startsWith(input))
						{
							ret = totalString.substring(input.length() + 1);
						}
						else
						{
							BUtil.println("HttpContentParsing.readSinglePostContent(): unexpected input: " + totalString);
						}
					}
					else
					{
						BUtil.println("HttpContentParsing.readSinglePostContent(): read size does not match expected size");
					}
				}
				else
				{
					BUtil.println("HttpContentParsing.readSinglePostContent(): too much data, size: " + readSize);
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Consumes lines up to the first blank or whitespace-only line, which ends the part headers;
	 * the opening boundary line and other headers are skipped. For form-data; name="file";
	 * filename="C:\dir\fw.bin" the quotes are stripped, giving input name file and file name
	 * fw.bin.
	 */
	private void readContentHeaderLines(final InputStream inputStream, final BIntHolder bytesRead) throws Exception
	{
		while (true)
		{
			final String line = readTextLine(inputStream, bytesRead);
			final Vector<String> tokenList = getTokenList(line);
			if (tokenList.size() <= 0)
			{
				break;
			}
			final String entryName = tokenList.get(0);
			final String entryValue = (tokenList.size() > 1) ? tokenList.get(1) : "";
			if (entryName.equals("Content-Disposition:"))
			{
				try
				{
					if (entryValue.equals("form-data;"))
					{
						final String[] tokens = line.split(";");
						if (tokens.length >= 3)
						{
							final String nameEquals = tokens[1].split("=")[1];
							final String name = nameEquals.substring(1, nameEquals.length() - 1);
							contentInputName = name;
							final String fileEquals = tokens[2].split("=")[1];
							String file = fileEquals.substring(1, fileEquals.length() - 1);
							// Keeps only the text after the last backslash; File.getName then
							// drops directories separated by the platform separator.
							final int k = file.lastIndexOf('\\');
							if (k >= 0)
							{
								file = file.substring(k + 1, file.length());
							}
							final File path = new File(file);
							contentFileName = path.getName();
							BUtil.println("Reading content of: " + contentFileName);
						}
					}
				}
				catch (final Exception e)
				{
					BUtil.println("Parse error");
					e.printStackTrace();
				}
			}
		}
	}

	private void readAndStreamUntilDelimiter(final String path, final BIntHolder contentBytesAlreadyRead) throws Exception
	{
		OutputStream out = null;
		try
		{
			// The overlap copies take BUFFER_SIZE / 2 + divider length bytes, so the divider must
			// be shorter than half a buffer; findContentDelimiter also rejects fewer than 3
			// characters.
			if (contentDivider.length() < 3 || contentDivider.length() >= BUFFER_SIZE / 2)
			{
				throw new Exception("Error: Invalid content delimiter");
			}
			if (contentLength - contentBytesAlreadyRead.value <= 0)
			{
				throw new Exception("Error: Content length does not match content");
			}
			// An existing file of the same name is deleted and replaced.
			final File firmwareFile = new File(path + contentFileName);
			if (firmwareFile.exists())
			{
				firmwareFile.delete();
			}
			out = new FileOutputStream(firmwareFile);

			// Capped by the remaining Content-Length, so only the last chunk is shorter than
			// BUFFER_SIZE.
			int chunkLength = Math.min(contentLength - contentBytesAlreadyRead.value, BUFFER_SIZE);
			final byte[][] chunk = new byte[2][chunkLength];
			final byte[] combinedChunk = new byte[2 * chunkLength];
			final int[] bytesRead = new int[2];
			boolean complete = false;
			boolean start = true;
			int phase = 0;
			while (!complete)
			{
				bytesRead[phase] = 0;
				while (bytesRead[phase] < chunkLength)
				{
					final int read = inputStream.read(chunk[phase], bytesRead[phase], chunkLength - bytesRead[phase]);
					if (read < 0)
					{
						break;
					}
					else
					{
						bytesRead[phase] += read;
					}
				}
				contentBytesAlreadyRead.value += bytesRead[phase];
				// A short chunk is the last one; a short read means the stream ended.
				if (chunkLength < BUFFER_SIZE || bytesRead[phase] < chunkLength)
				{
					complete = true;
				}
				int dividerIndex = -1;
				final int lastPhase = (phase + 1) % 2;
				// The whole part fit in one chunk, so every byte read is searched.
				if (start && complete)
				{
					dividerIndex = findContentDelimiter(chunk[phase], contentDivider, bytesRead[phase]);
					if (dividerIndex < 0)
					{
						throw new Exception("Error: Could not find delimiter in content");
					}
					out.write(chunk[phase], 0, dividerIndex);
					out.flush();
				}
				else if (start)
				{
					// First of several chunks: only its first half is searched; nothing is written
					// if no divider is found, and the chunk is kept as chunk[lastPhase] for the
					// next pass.
					dividerIndex = findContentDelimiter(chunk[phase], contentDivider, BUFFER_SIZE / 2);
					if (dividerIndex >= 0)
					{
						out.write(chunk[phase], 0, dividerIndex);
						out.flush();
						complete = true;
					}
				}
				else if (complete)
				{
					// Final chunk: combinedChunk holds the previous chunk from BUFFER_SIZE / 2 -
					// len on, then this chunk's bytes. With len 40, previous bytes 32728..65535
					// fill combined 0..32807 and this chunk starts at 32808.
					System.arraycopy(chunk[lastPhase], BUFFER_SIZE / 2 - contentDivider.length(), combinedChunk, 0, BUFFER_SIZE / 2 + contentDivider.length());
					System.arraycopy(chunk[phase], 0, combinedChunk, BUFFER_SIZE / 2 + contentDivider.length(), bytesRead[phase]);
					dividerIndex = findContentDelimiter(combinedChunk, contentDivider, BUFFER_SIZE + bytesRead[phase]);
					if (dividerIndex < 0)
					{
						throw new Exception("Error: Could not find delimiter in content");
					}
					else
					{
						// The previous chunk's bytes before the overlap are not in combinedChunk,
						// so they are written first, then the combined bytes up to the divider.
						out.write(chunk[lastPhase], 0, BUFFER_SIZE / 2 - contentDivider.length());
						out.write(combinedChunk, 0, dividerIndex);
					}
				}
				else
				{
					// Middle chunk: the search spans the previous chunk's tail plus this chunk's
					// first len bytes, but a match may only start inside the previous chunk, which
					// catches a divider crossing the chunk boundary.
					System.arraycopy(chunk[lastPhase], BUFFER_SIZE / 2 - contentDivider.length(), combinedChunk, 0, BUFFER_SIZE / 2 + contentDivider.length());
					System.arraycopy(chunk[phase], 0, combinedChunk, BUFFER_SIZE / 2 + contentDivider.length(), BUFFER_SIZE / 2 + contentDivider.length());
					dividerIndex = findContentDelimiter(combinedChunk, contentDivider, BUFFER_SIZE / 2 +  2 * contentDivider.length());
					if (dividerIndex < 0)
					{
						// No divider: the whole previous chunk is data; this chunk becomes
						// chunk[lastPhase] next pass.
						out.write(chunk[lastPhase], 0, BUFFER_SIZE);
					}
					else
					{
						out.write(chunk[lastPhase], 0, BUFFER_SIZE / 2 - contentDivider.length());
						out.write(combinedChunk, 0, dividerIndex);
						out.flush();
						complete = true;
					}
				}
				start = false;
				phase++;
				phase %= 2;
				chunkLength = Math.min(contentLength - contentBytesAlreadyRead.value, BUFFER_SIZE);
			}
		}
		catch (final Exception e)
		{
			throw e;
		}
		finally
		{
			// The file is closed on success and on any rethrown exception.
			BUtil.closeIgnoringExceptions(out);
		}
	}

	/**
	 * Reads and discards bytes until Content-Length is reached or the stream ends, so the request
	 * body is fully consumed; each read is capped at the first chunkLength.
	 */
	private void readRestOfContent(final BIntHolder contentBytesAlreadyRead) throws IOException
	{
		final byte[] chunk = new byte[BUFFER_SIZE];
		final int bytesLeft = contentLength - contentBytesAlreadyRead.value;
		int bytesRead = 0;
		int chunkLength = Math.min(contentLength - contentBytesAlreadyRead.value, BUFFER_SIZE);
		while (bytesRead < bytesLeft)
		{
			final int read = inputStream.read(chunk, 0, chunkLength);
			if (read < 0)
			{
				break;
			}
			else
			{
				bytesRead += read;
			}
		}
	}

	/**
	 * Returns the first match index minus 4, the start of the CRLF and "--" preceding a multipart
	 * boundary; "abc\r\n--XYZ" with delimiter XYZ matches at 7 and returns 3, so exactly "abc" is
	 * written. Returns -1 if nothing matches or the delimiter is under 3 characters.
	 */
	private static int findContentDelimiter(final byte[] array, final String delimiter, final int lengthToCheck)
	{
		int firstDividerIndex = 0;
		if (delimiter.length() < 3)
		{
			return -1;
		}
		final byte div0 = (byte) delimiter.charAt(0);
		final byte div1 = (byte) delimiter.charAt(1);
		final byte div2 = (byte) delimiter.charAt(2);
		boolean match = false;
		// j + length < lengthToCheck keeps every compared byte inside the checked range.
		for (int j = 0; j + delimiter.length() < lengthToCheck; j++)
		{
			if (array[j] == div0 && array[j + 1] == div1 && array[j + 2] == div2)
			{
				match = true;
				for (int k = 3; k < delimiter.length(); k++)
				{
					if (array[j + k] != (byte) delimiter.charAt(k))
					{
						match = false;
						break;
					}
				}
				if (match)
				{
					firstDividerIndex = j;
					break;
				}
			}
		}
		if (!match)
		{
			return -1;
		}
		else
		{
			return firstDividerIndex - 4;
		}
	}

	/**
	 * Reads one byte at a time so no bytes past the line are consumed; every byte is counted, CR
	 * is dropped, and LF or end of stream ends the line.
	 */
	private static String readTextLine(final InputStream inputStream, final BIntHolder bytesRead) throws Exception
	{
		final StringBuffer buffer = new StringBuffer(200);
		while (true)
		{
			final int value = inputStream.read();
			if (value < 0)
			{
				// end of stream: return what has been read so far
				return buffer.toString();
			}
			final byte b = (byte) value;
			bytesRead.value++;
			if (b == '\n')
			{
				return buffer.toString();
			}
			else if (b != '\r')
			{
				buffer.append((char) b);
			}
		}
	}

	/**
	 * Splits on whitespace; an empty list marks the blank line ending the part headers.
	 */
	private static Vector<String> getTokenList(final String line)
	{
		final StringTokenizer tokenizer = new StringTokenizer(line);
		final Vector<String> tokenList = new Vector<String>();
		while (tokenizer.hasMoreElements())
		{
			tokenList.add(tokenizer.nextToken());
		}
		return tokenList;
	}
}
