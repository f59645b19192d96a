/*
 * Moves messages from files in a RAM temp directory into a string parameter: get() reads each
 * file, sets the parameter to its content, then deletes the file.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.JacUtil;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BFileUtil;

import java.io.File;
import java.util.Arrays;

public class SystemMessages {

    private File systemMessagesDir = new File(JacUtil.JAC_CMD_RAM_TEMP_PATH + "os_to_app_message");
    private final StringParameter errorMessageParameter;

    public SystemMessages(StringParameter errorMessageParameter) {
        this.errorMessageParameter = errorMessageParameter;
    }

    public void get() {
        try {
            if (errorMessageParameter != null) {
                File[] files = systemMessagesDir.listFiles();
                if (files != null && files.length > 0) {
                    // Sorting orders files by path name, so they are applied in name order and the
                    // last-named file's content stays as the value.
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        String content = BFileUtil.getFileContent(file.getAbsolutePath(), 1000);
                        errorMessageParameter.setValueAndUpdate(content);
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early, leaving the remaining files for the next call.
            e.printStackTrace();
        }
    }
}
