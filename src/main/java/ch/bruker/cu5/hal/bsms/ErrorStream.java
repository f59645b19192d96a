package ch.bruker.cu5.hal.bsms;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class ErrorStream extends PrintStream {

	public ErrorStream(OutputStream err) {

		super(err);
	}
	
	@Override
	public void write(byte [] buf, int off, int len) {
		
		if(buf.length > 8000) {
			
			String s = new String(buf, off, len);
			
			//suppress CORBA communication failure messages
			if(!s.contains("IOP00410201: (COMM_FAILURE)")) {
				
				try {
					 
					out.write(buf, off, len);
					
				} catch (IOException e) {
				}
			}
		} else {
			
			try {
				
				out.write(buf, off, len);
				
			} catch (IOException e) {
			}
		}
	}
	
}
