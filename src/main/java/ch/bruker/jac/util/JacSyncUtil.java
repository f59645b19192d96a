/*
 * Records that flash files were written and flushes them with /bin/sync on non-Windows hosts;
 * callers flag writes with flashFileWritten, then call executeSyncIfNecessary.
 */
package ch.bruker.jac.util;

import ch.bruker.util.BUtil;

public class JacSyncUtil {
	private static volatile boolean syncNecessary = false;
	
	
	public static synchronized void flashFileWritten(){
		syncNecessary = true;
	}
	
	public static synchronized void executeSyncIfNecessary(){
		if( syncNecessary ){
			executeSync();
		}
	}
	
	public static synchronized void executeSync(){
		if( !BUtil.isWindows ){
			try{
				BUtil.println("BSyncUtil.executeSync(): Executing sync");
				JacOsCommand.execOsCommand("/bin/sync");
				BUtil.println("BSyncUtil.executeSync(): Sync done.");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Cleared even on Windows or after a failed sync, so one attempt always resets the flag.
		syncNecessary = false;
	}
}
