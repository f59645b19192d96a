package ch.bruker.cu5;

import ch.bruker.cu5.logic.MainController;
import ch.bruker.jac.JacUtil;
import ch.bruker.jac.main.JFramework;

/**
 * The Class Cu5Main, the main class for executing the JAC driven
 * Control Unit 5 (Cu5) application.
 */
public class Cu5Main {
	
	/**
	 * The main class which will be executed at the application start.
	 * The given arguments are passed on to the framework, followed by the
	 * name and class of the MainController.
	 *      
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		try {
			JFramework.setProgramName("Cu5Controller", "distribution/jac-cu5/");
			
			MainController.firmwareNameSpace = JacUtil.FirmwareNameSpace.CU5;
			
			String[] newArgs = new String[args.length+2];
			System.arraycopy(args, 0, newArgs, 0, args.length);
			newArgs[newArgs.length-2] = "MainController";
			newArgs[newArgs.length-1] = MainController.class.getCanonicalName();
			
			JFramework.main(newArgs);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(0);
		}
	}
}
