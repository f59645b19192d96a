package ch.bruker.bfb.nodetree;

/**
 * Listener for BFB firmware downloads.
 */
public interface BfbFirmwareDowloadListenerIfc {
    
    /**
     * Call this method if a BFB firmware download was just done.
     */
    void onBfbFirmwareDownload();
}
