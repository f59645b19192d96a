/*
 * Counts attached USB storage devices on each read by probing consecutive /dev/sd?1 partitions,
 * starting at sdb, or at sda when the first line of /etc/bruker/systemtype is a number above 1.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleInt32Parameter;
import ch.bruker.util.BFileUtil;

import java.io.File;

public class ConnectedUsbDevicesParameter extends SimpleInt32Parameter {

	private static final long serialVersionUID = -7871716032926429464L;

	private final static String usbPath = "/dev/sd";

	private final static String jacTypeFilePath = "/etc/bruker/systemtype";

	public ConnectedUsbDevicesParameter() {
		super(0, 0, 6, 1, Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
	}

	@Override
	public synchronized int getValue() {
		int num = 0;
		int jacType = 1;
		byte theChar = 'b';
		// A missing or unparsable file keeps type 1, so probing starts at sdb.
		try {
			File jacTypeFile = new File(jacTypeFilePath);
			if (jacTypeFile.exists()) {
				String s = BFileUtil.readFirstLineOfFile(jacTypeFile);
				jacType = Integer.parseInt(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jacType > 1) {
			theChar = 'a';
		}

		// Stops at the first missing partition: with sdb1 and sdc1 present but not sdd1, the
		// result is 2.
		do {
			File path = new File(usbPath + Character.toString((char) theChar++) + "1");
			if (!path.exists())
				break;
			else
				num++;
		} while (num <= getMax());

		return num;
	}
}
