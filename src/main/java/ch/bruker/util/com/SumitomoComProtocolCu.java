/*
 * Decodes Sumitomo replies into compressor parameters. handleMessageReceived checks the checksum
 * first, then requires the reply to echo the sent tag; for GET it splits the reply data into
 * fields and parses temperatures, pressures, a hex status word, or the firmware version and
 * operating hours, and for SET it checks that the echoed data equals the sent data. It returns
 * false on a checksum failure or an answer to another command, and true otherwise, even after
 * logged data errors.
 */
package ch.bruker.util.com;

import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.Int32Parameter;
import ch.bruker.jac.config.StringParameter;
import ch.bruker.util.BUtil;

public class SumitomoComProtocolCu extends SumitomoComProtocol
   {

   public SumitomoComProtocolCu(CompressorParameterHolderIfc compressorParams)
      {
      super(compressorParams);
      }

   @Override
   public boolean handleMessageReceived(final ComCommandDirected sentCommand, final int[] completeAnswer, final ComDeviceEnum compressorNumber)
      {
      // The sent frame is parsed back so its tag and data can be compared with the reply.
      final SumitomoMessage sentMessage = new SumitomoMessage(sentCommand.command);
      final SumitomoAnswer receivedMessage = new SumitomoAnswer(completeAnswer);    // check message CRC
      // A failed checksum returns false; a five-element reply whose tag is ERROR_ANSWER is logged
      // as an error answer rather than as a corrupt frame.
      if (!(SumitomoMessage.checkChecksum(completeAnswer)))
         {
         if (completeAnswer.length == 5 && receivedMessage.getCommand().equals(ERROR_ANSWER))
            BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Warning: received error answer for command: " +
               sentMessage.getCommand());
         else
            BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": checksum error.");
         return false;
         }
      String commandTag = sentMessage.getCommand();
      // Only a reply echoing the sent tag is decoded; any other tag goes to the final branch.
      if (commandTag.equals(receivedMessage.getCommand()))
         {
         if (sentCommand.direction == ComCommandDirection.GET)
            {
            if (commandTag.equals(SumitomoCommandEnum.READ_ALL_TEMP.command))
               {
               final String[] arr = receivedMessage.getAllDataParts();
               // At least four fields are needed; with fewer, the reply is logged and nothing is
               // stored, and extra fields are ignored.
               if (arr.length < 4)
                  {
                  BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Error, not enough temperatures received: " +
                     receivedMessage.getCompleteCommand());
                  }
               else
                  {
                  FloatParameter param;
                  if ((param = compressorParams.getHeTemperatureParamerter()) != null)
                     {
                     // Fields map in order to helium, oil, outdoor unit and reserve;
                     // Float.parseFloat throws NumberFormatException on a non-numeric field, which
                     // is not caught here, so the fields after it stay unset.
                     param.setValueBestEffort(Float.parseFloat(arr[0]));
                     }
                  if ((param = compressorParams.getOilTemperatureParamerter()) != null)
                     {
                     param.setValueBestEffort(Float.parseFloat(arr[1]));
                     }
                  if ((param = compressorParams.getOutdoorUnitTemperatureParamerter()) != null)
                     {
                     param.setValueBestEffort(Float.parseFloat(arr[2]));
                     }
                  if ((param = compressorParams.getReserveTemperatureParamerter()) != null)
                     {
                     param.setValueBestEffort(Float.parseFloat(arr[3]));
                     }
                  }
               }
            else if (commandTag.equals(SumitomoCommandEnum.READ_ALL_PRESS.command))
               {
               final String[] arr = receivedMessage.getAllDataParts();
               if (arr.length < 2)
                  {
                  BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Error, not enough pressures received: " +
                     receivedMessage.getCompleteCommand());
                  }
               else
                  {
                  FloatParameter param;
                  if ((param = compressorParams.getReturnLowPressureParamerter()) != null)
                     {
                     // Each pressure field is multiplied by 6.8947576e-2, so a field of 100 stores
                     // about 6.89; the first field goes to the return low pressure and the second
                     // to the reserve pressure.
                     param.setValueBestEffort(Float.parseFloat(arr[0]) * 6.8947576e-2f);
                     }
                  if ((param = compressorParams.getReservePressureParamerter()) != null)
                     {
                     param.setValueBestEffort(Float.parseFloat(arr[1]) * 6.8947576e-2f);
                     }
                  }
               }
            else if (commandTag.equals(SumitomoCommandEnum.READ_STATUS.command))
               {
               // The first data part is read as hexadecimal and split into bit fields: bit 0 on
               // state, bits 1 to 7 alarm, bit 8 solenoid, bits 9 to 11 state. For example "305"
               // gives 0x305: on is true, alarm (0x305 & 0xfe) >> 1 = 2, solenoid is true, state
               // 0x200 >> 9 = 1.
               final int value = Integer.parseInt(receivedMessage.getFirstDataPart(), 16);

               BooleanParameter booleanParam;
               if ((booleanParam = compressorParams.getCompressorOnStateDigParamerter()) != null)
                  booleanParam.setValue((value & 0x1) != 0);

               Int32Parameter int32Param;
               if ((int32Param = compressorParams.getCompressorAlarmParamerter()) != null)
                  int32Param.setValueBestEffort((value & 0xfe) >> 1);

               if ((booleanParam = compressorParams.getCompressorSolenoidOnParamerter()) != null)
                  booleanParam.setValue((value & 0x100) != 0);

               if ((int32Param = compressorParams.getCompressorStateDigParamerter()) != null)
                  int32Param.setValueBestEffort((value & 0xe00) >> 9);
               }
            else if (commandTag.equals(SumitomoCommandEnum.READ_FW_OPH.command))
               {
               final String[] arr = receivedMessage.getAllDataParts();
               // Needs two fields: the first is stored as firmware version text and the second is
               // parsed as operating hours; with fewer, the reply is only logged.
               if (arr.length < 2)
                  {
                  BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Error, not enough values received: " +
                     receivedMessage.getCompleteCommand());
                  }
               else
                  {
                  StringParameter stringParam;
                  if ((stringParam = compressorParams.getCompressorFwVersionParamerter()) != null)
                     stringParam.setValue(arr[0]);
                  FloatParameter floatparam;
                  if ((floatparam = compressorParams.getCompressorOpHoursParamerter()) != null)
                     floatparam.setValueBestEffort(Float.parseFloat(arr[1]));
                  }
               }
            else
               BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Error: unhandled CprCommandEnum: " + commandTag);
            }
         else if (sentCommand.direction == ComCommandDirection.SET)
            {
            // A leading comma in the reply data is dropped before comparing, so ",ON" becomes
            // "ON".
            String receivedData = receivedMessage.getData();
            if (receivedData.length() > 0 && receivedData.charAt(0) == ',')
               {
               receivedData = receivedData.substring(1, receivedData.length());
               }
            // A data mismatch is only logged; the method still returns true.
            if (!receivedData.equals(sentMessage.getData()))
               BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Error writing " +
                  sentMessage.getCommand() + ": " + receivedMessage.getData());
            }
         else
            {
            BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Error, unknown direction for " +
               sentMessage.getCommand());
            }
         }
      else
         {
         // An answer to another command returns false, but a reply with the ERROR_ANSWER tag is
         // logged as a warning and still returns true.
         if (!receivedMessage.getCommand().equals(ERROR_ANSWER))
            {
            BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber +
            ": Warning: received answer for wrong command, command: " + sentMessage.getCommand() + ", answer: " + receivedMessage.getCommand());
            return false;
            }
         else
            BUtil.println("SumitomoComProtocolCu.handleMessageReceived() " + compressorNumber + ": Warning: received error answer for command: " +
            sentMessage.getCommand());
         }
      return true;
      }
   }
