/*
 * Builds Cryomech request frames and decodes their replies into a CompressorParameterHolderIfc. A
 * caller gets a frame from getCommand for an enum entry and a device address, sends it, and passes
 * the sent frame with its direction, together with the reply, to handleMessageReceived. The
 * handler checks the reply checksum and response status, compares the reply's hash and array index
 * with the request, and for GET requests converts the payload and stores it in the matching
 * parameter. Framing of received data is delegated to SyconMultiDropMessage through
 * messageComplete.
 */
package ch.bruker.util.com;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.util.BUtil;

public class CryoMechSyconComProtocol implements ComProtocol
   {

   /**
    * Each entry names one readable value by hash and array index; getCommand puts both into the
    * request and the handler matches the reply's pair against them, so entries may share a hash
    * when their indexes differ, as the four temperature entries do.
    */
   public enum CryomechSMDPCommandEnum
      {
        READ_OP_MINUTES(17740, 0, ComCommandDirection.GET),
        INPUT_WATER_T(3471, 0, ComCommandDirection.GET),
        OUTPUT_WATER_T(3471, 1, ComCommandDirection.GET),
        HELIUM_T(3471, 2, ComCommandDirection.GET),
        OIL_T(3471, 3, ComCommandDirection.GET),
        HE_LOW_P_AVG(48020, 0, ComCommandDirection.GET),
        HE_HIGH_P_AVG(32400, 0, ComCommandDirection.GET),
        COMPR_ON(24469, 0, ComCommandDirection.GET),
        ERROR_CODE_STATUS(26020, 0, ComCommandDirection.GET);

      public final int hash;
      public final int arrayIndex;
      public final ComCommandDirection direction;

      CryomechSMDPCommandEnum(final int hash, final int arrayIndex, final ComCommandDirection action)
         {
         this.hash = hash;
         this.arrayIndex = arrayIndex;
         this.direction = action;
         }
      }

   /**
    * Receives every decoded reading; a getter returning null makes the handler skip that reading.
    */
   final CompressorParameterHolderIfc compressorParams;

   //------------------------------------------------------------------------------------------

   /**
    * Constructor
    *
    * @param compressorParams
    */
   public CryoMechSyconComProtocol(CompressorParameterHolderIfc compressorParams)
      {
      super();
      this.compressorParams = compressorParams;
      }

   @Override
   public int messageComplete(final int[] completeCommand, final int maxLen)
      {
      // Delegates to SyconMultiDropMessage, so reply framing is the same for every command.
      return SyconMultiDropMessage.messageComplete(completeCommand, maxLen);
      }

   @Override
   public boolean handleMessageReceived(final ComCommandDirected sentCommand, final int[] completeAnswer, final ComDeviceEnum compressorNumber)
      {
      // The sent frame is parsed again to recover the hash and index that the reply must echo.
      final CryomechSMDPMessage sentMessage = new CryomechSMDPMessage(sentCommand.command, true);
      final CryomechSMDPMessage receivedMessage = new CryomechSMDPMessage(completeAnswer, true);    // check message CRC
      // A bad checksum or a negative response status returns false and stores nothing; both checks
      // run before the hash comparison.
      if (!(SyconMultiDropMessage.checkChecksum(completeAnswer)))
         {
         BUtil.println("SyconMultiDropMessage.handleMessageReceived() " + compressorNumber + " checksum error.");
         return false;
         }

      if (!(receivedMessage.getResponseOk()))
         {
         if (sentCommand.direction == ComCommandDirection.SET)
            BUtil.println("SyconMultiDropMessage.handleMessageReceived() " + compressorNumber + ": Error writing hash " + sentMessage.getHash());
         else
            BUtil.println("SyconMultiDropMessage.handleMessageReceived() " + compressorNumber + ": Error reading hash " + sentMessage.getHash());
         receivedMessage.printResponse();
         return false;
         }


      // Sent and received hash and address needs to match
      final int commandHash = sentMessage.getHash();
      final int receivedHash = receivedMessage.getHash();
      final int commandIndex = sentMessage.getArrayIndex();
      final int receivedIndex = receivedMessage.getArrayIndex();
      // A hash or index mismatch is only logged; the method still returns true and stores nothing.
      if ((commandHash != receivedHash) || (commandIndex != receivedIndex))
         {
         BUtil.println("SyconMultiDropMessage.handleMessageReceived() " + compressorNumber + ": Warning: received hash " + receivedMessage.getHash() +
         " or index " + receivedMessage.getArrayIndex() + " does not match sent hash: " +
         commandHash + " or index " + commandIndex);
         }
      else if (sentCommand.direction == ComCommandDirection.GET)
         {
         // Compare read hashes and indexes
         if ((receivedHash == CryomechSMDPCommandEnum.INPUT_WATER_T.hash) && (receivedIndex == CryomechSMDPCommandEnum.INPUT_WATER_T.arrayIndex))
            {
            // The payload is in tenths and gets 273.15 added, so 215 stores 21.5 + 273.15 =
            // 294.65; the cast to float happens before dividing, which keeps the tenth.
            FloatParameter param;
            if ((param = compressorParams.getWaterInputTemperatureParamerter()) != null)
               {
               param.setValueBestEffort((float) receivedMessage.getPayload() / 10 + 273.15f);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.OUTPUT_WATER_T.hash) && (receivedIndex == CryomechSMDPCommandEnum.OUTPUT_WATER_T.arrayIndex))
            {
            FloatParameter param;
            if ((param = compressorParams.getWaterOutputTemperatureParamerter()) != null)
               {
               param.setValueBestEffort((float) receivedMessage.getPayload() / 10 + 273.15f);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.HELIUM_T.hash) && (receivedIndex == CryomechSMDPCommandEnum.HELIUM_T.arrayIndex))
            {
            FloatParameter param;
            if ((param = compressorParams.getHeTemperatureParamerter()) != null)
               {
               param.setValueBestEffort((float) receivedMessage.getPayload() / 10 + 273.15f);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.OIL_T.hash) && (receivedIndex == CryomechSMDPCommandEnum.OIL_T.arrayIndex))
            {
            FloatParameter param;
            if ((param = compressorParams.getOilTemperatureParamerter()) != null)
               {
               param.setValueBestEffort((float) receivedMessage.getPayload() / 10 + 273.15f);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.HE_LOW_P_AVG.hash) && (receivedIndex == CryomechSMDPCommandEnum.HE_LOW_P_AVG.arrayIndex))
            {
            // Pressures scale the payload by 0.0068947575, so a payload of 1000 stores about
            // 6.895.
            FloatParameter param;
            if ((param = compressorParams.getReturnLowPressureParamerter()) != null)
               {
               param.setValueBestEffort((float) receivedMessage.getPayload() * 0.0068947575f);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.HE_HIGH_P_AVG.hash) && (receivedIndex == CryomechSMDPCommandEnum.HE_HIGH_P_AVG.arrayIndex))
            {
            FloatParameter param;
            if ((param = compressorParams.getSupplyHighPressureParamerter()) != null)
               {
               param.setValueBestEffort((float) receivedMessage.getPayload() * 0.0068947575f);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.COMPR_ON.hash) && (receivedIndex == CryomechSMDPCommandEnum.COMPR_ON.arrayIndex))
            {
            // Any nonzero payload counts as on.
            BooleanParameter booleanParam;
            if ((booleanParam = compressorParams.getCompressorOnStateDigParamerter()) != null)
               {
               booleanParam.setValue(receivedMessage.getPayload() != 0);
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.ERROR_CODE_STATUS.hash) && (receivedIndex == CryomechSMDPCommandEnum.ERROR_CODE_STATUS.arrayIndex))
            {
            Int32Parameter int32Param;
            if ((int32Param = compressorParams.getCompressorAlarmParamerter()) != null)
               {
               // The error code is stored unchanged.
               int32Param.setValueBestEffort(receivedMessage.getPayload());
               }
            }
         else if ((receivedHash == CryomechSMDPCommandEnum.READ_OP_MINUTES.hash) && (receivedIndex == CryomechSMDPCommandEnum.READ_OP_MINUTES.arrayIndex))
            {
            FloatParameter param;
            if ((param = compressorParams.getCompressorOpHoursParamerter()) != null)
               {
               // The minute count is divided by 60 in float, so 150 stores 2.5.
               param.setValueBestEffort((float) receivedMessage.getPayload() / 60);
               }
            }
         else
            {
            // A GET reply that matches the request but none of the entries above is logged and
            // still returns true.
            BUtil.println("SyconMultiDropMessage.handleMessageReceived() " + compressorNumber + ": Error: unhandled hash: " + receivedHash);
            }
         }
      else if (sentCommand.direction != ComCommandDirection.SET)
         {
         // A SET reply that passed the checks needs no decoding and falls through to true; only a
         // direction that is neither GET nor SET is logged.
         BUtil.println("SyconMultiDropMessage.handleMessageReceived() " + compressorNumber + ": Error, unknown direction for hash" +
         sentMessage.getHash());
         }
      return true;
      }

   public static int[] getCommand(final CryomechSMDPCommandEnum e, int address) throws Exception
      {
      // Builds the request for the given address from the entry's hash, index and direction, and
      // returns its stuffed form as the int array to send; exceptions from CryomechSMDPMessage
      // propagate.
      final CryomechSMDPMessage mess = new CryomechSMDPMessage(address, e.hash, e.arrayIndex, e.direction);
      return mess.getStuffedMessage();
      }

   public final String ERROR_ANSWER = "???";
   }
