package ch.bruker.util.com;

public class SumitomoAnswer extends SumitomoMessage
   {
   private static final long serialVersionUID = -509584405628500875L;

   /**
    * Construct a message from a complete Sumitomo command received.
    *
    * @param answer
    */
   public SumitomoAnswer(int[] answer)
      {
      super(answer);
      }

   /*
    * Get first field of data part
    */
   public String getFirstDataPart()
      {
      String data = super.getData();
      if (data.length() > 0 && data.charAt(0) == ',')
         {
         data = data.substring(1, data.length());
         }
      return data.split(",")[0];
      }

   /*
    * Split all data fields
    */
   public String[] getAllDataParts()
      {
      String data = super.getData();
      if (data.length() > 0 && data.charAt(0) == ',')
         {
         data = data.substring(1, data.length());
         }
      return data.split(",");
      }
   }
