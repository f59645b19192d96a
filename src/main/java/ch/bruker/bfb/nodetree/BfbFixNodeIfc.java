package ch.bruker.bfb.nodetree;

/**
 * Inform the hardware tree when broken nodes are recognized.
 */
public interface BfbFixNodeIfc {

    /**
     * Notify whether the firmware of the node at the given position was automatically downloaded.
     * @param nodePosition The position of the node.
     * @param autoDownload true, if the firmware was automatically downloaded.
     * @return True, if the node has too many errors.
     */
    boolean notifyAutoFirmwareDownload(BfbTreePosition nodePosition, boolean autoDownload);
    
    /**
     * Tells whether a firmware was automatically downloaded to the node at the given position.
     * @param nodePosition The position of the node.
     * @return True, if the firmware was automatically downloaded.
     */
    boolean firmwareAutomaticallyDownloaded(BfbTreePosition nodePosition);
}
