package ch.bruker.cu5.logic.feature;

import ch.bruker.jac.config.Configuration;

/**
 * All features have to implement this interface.
 * 
 */
public interface FeatureIfc
{
   /**
    * called when the CU5 logic is started.
    * @param config
    */
   void initialize(Configuration config);
   
   /**
    * called cyclically
    */
   void loop();
   
   /**
    * called when a BFB firmware download is in progress
    */
   void onBfbFirmwareDownload();
   
   /**
    * Method is called if the BFB is disconnected from master CU.
    */
   void ioBoardDisconnected();
   
   /**
    * Method is called if the BFB is connected to master CU.
    */
   void ioBoardConnected();
   
}
