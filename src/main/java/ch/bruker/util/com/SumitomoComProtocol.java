/*
 * Shared base for Sumitomo protocols: it lists the text commands with their directions, builds
 * request frames from them and delegates reply framing to SumitomoMessage, while each subclass
 * decodes replies into the CompressorParameterHolderIfc it is given.
 */
package ch.bruker.util.com;

public abstract class SumitomoComProtocol implements ComProtocol
   {

   //! CPR communication enum
   public enum SumitomoCommandEnum
      {
        /**
         * Each entry pairs a three-letter tag with its direction; handlers compare the tag echoed
         * in a reply against these to choose the decoding.
         */
        READ_ALL_TEMP("TEA", ComCommandDirection.GET),
        READ_ALL_PRESS("PRA", ComCommandDirection.GET),
        READ_STATUS("STA", ComCommandDirection.GET),
        READ_FW_OPH("ID1", ComCommandDirection.GET),
        WRITE_ON("ON1", ComCommandDirection.SET),
        WRITE_OFF("OFF", ComCommandDirection.SET),
        WRITE_RESET("RS1", ComCommandDirection.SET),
        WRITE_COLDHEAD_RUN("CHR", ComCommandDirection.SET),
        WRITE_COLDHEAD_PAUSE("CHP", ComCommandDirection.SET),
        WRITE_COLDHEAD_PAUSE_OFF("POF", ComCommandDirection.SET);

      public final String command;
      public final ComCommandDirection direction;

      private SumitomoCommandEnum(String command, ComCommandDirection action)
         {
         this.command = command;
         this.direction = action;
         }
      }

   final CompressorParameterHolderIfc compressorParams;

   //------------------------------------------------------------------------------------------

   /**
    * Constructor
    *
    * @param compressorParams
    */
   public SumitomoComProtocol(CompressorParameterHolderIfc compressorParams)
      {
      super();
      this.compressorParams = compressorParams;
      }

   //------------------------------------------------------------------------------------------

   @Override
   public int messageComplete(final int[] completeCommand, final int maxLen)
      {
      return SumitomoMessage.messageComplete(completeCommand, maxLen);
      }

   /**
    * Builds a request that carries only the tag, with null data, and returns it as an int array;
    * exceptions from SumitomoMessage propagate.
    */
   public static int[] getCommand(final SumitomoCommandEnum e) throws Exception
      {
      final SumitomoMessage mess = new SumitomoMessage(e.command, null);
      return mess.getCompleteCommandAsArray();
      }

   /**
    * Reply tag that subclasses treat as an error answer rather than as a reply to the wrong
    * command.
    */
   public final String ERROR_ANSWER = "???";
   }
