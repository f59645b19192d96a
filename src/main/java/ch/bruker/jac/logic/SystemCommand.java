/*
 * Exchanges commands with the operating system through files. An outgoing command is sent by
 * writing a file named after it into the app-to-OS temp directory, and incoming commands arrive as
 * file names in the OS-to-app directory, where they are read and deleted. The USB stick helpers
 * build on set and keep a static flag recording whether writing is allowed, which is separate from
 * whether the stick is actually writable, checked through canWrite on the USB flash path. Every
 * static method except setWithValue synchronizes on the class, so those calls run one at a time.
 */
package ch.bruker.jac.logic;

import ch.bruker.jac.JacUtil;
import ch.bruker.util.BFileUtil;
import ch.bruker.util.BUtil;

import java.io.File;

public class SystemCommand {
    public static enum ApplicationCommand {
        /**
         * Reboot the hardware
         */
        REBOOT("reboot"),
        /**
         * Enforce the unmounting of the USB stick from the filesystem
         */
        UNMOUNT_USB_STICK("unmount_usb_stick"),
        /**
         * Restart the USB polling
         */
        RESTART_USB_POLLING("restart_usb_polling"),
        /**
         * Set the USB stick to read only access
         */
        READONLY_USB_STICK("readonly_usb_stick"),
        /**
         * Set the USB stick to read write access
         */
        READWRITE_USB_STICK("readwrite_usb_stick"),
        /**
         * Format the USB stick
         */
        FORMAT_USB_STICK("format_usb_stick"),
        ETH1_STATIC_DHCP("eth1_static_dhcp"),
        ETH1_STATIC_ADDRESS("eth1_static_address"),
        ETH1_STATIC_SUBNET_MASK("eth1_static_subnet_mask"),
        ETH1_STATIC_GATEWAY("eth1_static_gateway"),
        ETH1_STATIC_USE_DNS("eth1_static_use_dns"),
        ETH1_STATIC_DNS("eth1_static_dns"),
        ETH1_STATIC_ALTERNATE_DNS("eth1_static_alternate_dns");

        public File commandFile;
        public String command;

        /**
         * Each constant's command file path is fixed at class initialization by appending its
         * command string to the app-to-OS directory path.
         */
        ApplicationCommand(String command) {
            commandFile = new File(JacUtil.JAC_CMD_APP_TO_OS_RAM_TEMP_PATH + command);
            this.command = command;
        }

        public String getValue() { return command; }
    }

    public static enum ScriptCommand {
        /**
         * System shutdown
         */
        SHUTDOWN("shutdown");

        public File commandFile;
        public String command;

        ScriptCommand(String command) {
            commandFile = new File(JacUtil.JAC_CMD_APP_TO_OS_RAM_TEMP_PATH + command);
            this.command = command;
        }

        @Override
        public String toString() { return command; }
    }

    public static final File osToAppCommandDir = new File(JacUtil.JAC_CMD_OS_TO_APP_RAM_TEMP_PATH);
    private static final File usbFile = new File(JacUtil.JAC_USB_FLASH_PATH);
    private static boolean usbWritingAllowed = false;

    /**
     * Returns at most one command per call. Files are taken in listFiles order, and the scan stops
     * at the first file whose upper-cased name matches a ScriptCommand, so "shutdown" and
     * "SHUTDOWN" both give SHUTDOWN, while later files wait for the next call. Returns null when
     * the directory is missing or empty, when nothing matches, or when any exception is thrown.
     */
    public static synchronized ScriptCommand get() {
        try {
            File[] commandFiles = osToAppCommandDir.listFiles();
            if (commandFiles != null) {
                for (File f: commandFiles) {
                    String name = f.getName();
                    ScriptCommand command = null;
                    try {
                        command = ScriptCommand.valueOf(name.toUpperCase());
                    } catch (IllegalArgumentException unknown) {
                        // not a known command name
                    }
                    // Every file examined is deleted, known or not, so a command is reported only
                    // once and unknown names do not pile up.
                    f.delete();
                    if (command != null) {
                        BUtil.println("Received system command: \"" + command.toString() + "\"");
                        return command;
                    } else {
                        BUtil.println("Received unknown system command: \"" + name + "\"");
                    }
                }
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Writes an empty file; a true result only means the write did not throw, not that the OS
     * acted on it.
     */
    public static synchronized boolean set(ApplicationCommand command) {
        boolean success = false;

        try {
            BFileUtil.writeTextFile(command.commandFile, "");
            success = true;

        } catch (Exception ignored) {
        }

        return success;
    }

    /**
     * Passing true for voltageChange sets the flag, while false leaves it unchanged. If the stick
     * is already writable this returns true without sending anything.
     */
    public static synchronized boolean setUsbStickReadWriteAndWait(int time500ms, boolean voltageChange) {
        if (voltageChange) {
            usbWritingAllowed = true;
        }

        BUtil.println("Systemcommand.setUsbStickReadWriteAndWait(); new usb writing allowed: " + usbWritingAllowed);

        if (SystemCommand.isUsbStickReadWrite()) return true;

        boolean success = SystemCommand.set(ApplicationCommand.READWRITE_USB_STICK);

        if (success) {
            // Wait until the file becomes writable
            try {
                int i = 0;
                // Polls at most ten times with a 500 ms sleep each, so the wait is about five
                // seconds at most before canWrite decides the result.
                while (!usbFile.canWrite() && (i++ < 10)) {
                    BUtil.println("SystemCommand.setUsbStickReadWriteAndWait(): waiting 500ms...");
                    Thread.sleep(500);
                }

                success = usbFile.canWrite();

            } catch (InterruptedException ie) {
                // On interrupt the thread's flag is restored, and success keeps the result of set.
                Thread.currentThread().interrupt();
            }
        }

        return success;
    }

    public static synchronized boolean setUsbStickReadOnly() {
        // The flag is cleared before the command is sent, so it reads false even if writing the
        // command file fails.
        usbWritingAllowed = false;
        return SystemCommand.set(ApplicationCommand.READONLY_USB_STICK);
    }

    public static synchronized boolean isUsbStickWritingAllowed() {
        return usbWritingAllowed;
    }

    public static synchronized boolean isUsbStickReadWrite() {
        return usbFile.canWrite();
    }

    /**
     * Unlike set, this writes the given value as the file content and does not synchronize on the
     * class.
     */
    public static boolean setWithValue(ApplicationCommand command, String value) {
        boolean success = false;
        try {
            BFileUtil.writeTextFile(command.commandFile, value);
            success = true;
        } catch (Exception ex) {
            success = false;
        }
        return success;
    }
}
