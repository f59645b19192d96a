/*
 * Wraps an error stream and drops writes that contain a CORBA COMM_FAILURE message.
 */
package ch.bruker.cu5.hal.bsms;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class ErrorStream extends PrintStream {

	public ErrorStream(OutputStream err) {

		super(err);
	}
	
	/**
	 * Only backing arrays longer than 8000 bytes are searched; smaller writes always pass through.
	 */
	@Override
	public void write(byte [] buf, int off, int len) {
		
		//suppress CORBA communication failure messages
		if(buf.length <= 8000 || !new String(buf, off, len).contains("IOP00410201: (COMM_FAILURE)")) {
			
			try {
				 
				out.write(buf, off, len);
				
			} catch (IOException e) {
			}
		}
	}
	
}
