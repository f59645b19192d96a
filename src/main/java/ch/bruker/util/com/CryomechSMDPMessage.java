package ch.bruker.util.com;

import ch.bruker.util.BConversion;

/**
 *
 * SMDP variable access message (command 0x80, response 0x00).
 * The data part is one byte action ('c' for GET, 'a' for SET), followed by two bytes of hash
 * and one byte of array index.
 *
 */
public class CryomechSMDPMessage extends SyconMultiDropMessage
   {
   private static final long serialVersionUID = 1272197756806106690L;
   public static final int CMD_VARIABLE_ACCESS = 0x80;
   public static final int SEND_RESPONSE = 0x00;

   /**
    * Construct a message from a received SMDP message.
    *
    * @param message
    * @param stuffed
    */
   public CryomechSMDPMessage(int[] message, boolean stuffed)
      {
      super(message, stuffed);
      }


   /**
    * Construct a new command of variable access message type and response SEND_RESPONSE
    *
    * @param adressin - The SMDP address
    * @param hash     - The hash to send
    * @param arrayIndex      - The index in the hash
    * @param action     - Indicates GET or SET action
    */
   public CryomechSMDPMessage(int adressin, int hash, int arrayIndex, ComCommandDirection action) throws Exception
      {
      super(adressin, CMD_VARIABLE_ACCESS, SEND_RESPONSE, new int[]{action == ComCommandDirection.GET ? 'c' : 'a', ((hash & 0xFF00) >> 8), (hash & 0xFF),arrayIndex});
      }

   public int getHash()
      {
      return (completeMessage[4] << 8 | completeMessage[5]);
      }

   public int getArrayIndex()
      {
      return completeMessage[6];
      }

   public int getPayload()
      {
      int[] data = getData();
      return BConversion.intArrayToInt(data, 4); // assume a given order of data
      }
   }
