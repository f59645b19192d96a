package ch.bruker.util.com;

/**
 * A Protocol how to handle bytes between a master (host) and devices (refigerators) connected to the master
 */
public interface ComProtocol
   {
   /**
    * @param completeCommand - The bytes received from the device to answer a command.
    * @param maxLen          - The maximum length of the message that should be accepted.
    * @return Number of characters in the command to remove from the command queue,
    * in stating at 1 not a array index
    */
   int messageComplete(final int[] completeCommand, final int maxLen);

   /**
    * @param sentCommand   - Command sent from master to slave
    * @param completeAnswer - Command received from slave
    * @param compressorNumber - Communication channel
    * @return Returns true if command was handled by this protocol and false if it should be handled by the next one
    */
   boolean handleMessageReceived(final ComCommandDirected sentCommand, final int[] completeAnswer, final ComDeviceEnum compressorNumber);
   }
