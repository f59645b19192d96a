package ch.bruker.jac.util;

/**
 * Runs operating system commands.
 */
public class JacOsCommand {

	/**
	 * Runs a command line through the shell (/bin/sh -c), so pipes and redirections
	 * like "|", ">" and "2>&1" work, and waits until it has finished.
	 * Output the command does not redirect goes to the output of this program.
	 * @param commandLine the command line
	 * @return the exit code of the command (0 = success)
	 * @throws Exception if the shell cannot be started or the wait is interrupted
	 */
	public static int execOsCommand(String commandLine) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder("/bin/sh", "-c", commandLine);
		processBuilder.inheritIO();
		Process process = processBuilder.start();
		return process.waitFor();
	}
}
