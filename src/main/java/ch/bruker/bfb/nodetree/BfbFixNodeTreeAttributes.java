package ch.bruker.bfb.nodetree;

import ch.bruker.serial.AbstractComportDevice;
import ch.bruker.util.BUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The class to keep track of errors in nodes.
 * Each node position can be enquired.
 * A node will be marked as error if it reports 5 errors within one minute.
 */
public final class BfbFixNodeTreeAttributes implements BfbFixNodeIfc {
    
    /** The entries in this map are associated to each detected node position. */
    private Map<BfbTreePosition, BfbFixNodeAttribute> fixNodeAttributes = new TreeMap<BfbTreePosition, BfbFixNodeAttribute>();
    
    /**
     * Entries in the above map.
     */
    private class BfbFixNodeAttribute {
        
        
        /** The times of the last 10 errors. */
        private LinkedList<Long> errorTimes = new LinkedList<Long>();
        
        
        /** Tells whether a firmware was downloaded automatically. */
        private boolean firmwareAutoDownloaded = false;
        
        /**
         * Add an error to the saved errors.
         */
        public synchronized void notifyError() {
            errorTimes.addLast(System.currentTimeMillis());
            if (errorTimes.size()>10) {
                errorTimes.removeFirst();
            }
        }
        
        /**
         * Add an info that a firmware has been automatically downloaded
         * @param autoDownload
         */
        public synchronized void notifyAutoFirmwareDownload(boolean autoDownload){
            firmwareAutoDownloaded = autoDownload;
        }
        
        /**
         * Test if at least 5 of the saved errors occurred within the last minute.
         * @return True, if there are too many errors.
         */
        public synchronized boolean hasTooManyErrors() {
            int errorCountInLimitTime = 0;
            // The number of errors (out of the 10) that happened within 60 seconds.
            
            final long limitTime = System.currentTimeMillis()-60000;
            // The time from which we see the ongoing errors.
            
            for (int i = errorTimes.size()-1;  i >=0 && (errorTimes.get(i)>limitTime); i--) {
                // Count the most recent errors that happened within the last 60 seconds.
                errorCountInLimitTime++;
            }
            
            if (errorCountInLimitTime >= 5) {
                // If 5 or more errors happened within the last 60 seconds,
                // we report that this node has too many errors.
                return true;
            } else {
                return false;
            }
        }
        
        
        public synchronized boolean firmwareAutomaticallyDownloaded(){
            return firmwareAutoDownloaded;
        }
        
        /**
         * @return The error times in the form "yyyyMMdd;HH:mm:ss"
         */
        public synchronized String getErrorTimesString() {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd;HH:mm:ss");
            String timesString = "";
            for (int i = errorTimes.size()-1;  i >=0; i--) {
                // Create the string of all detected error times.
                timesString += dateFormat.format(errorTimes.get(i))+ " "; 
            }
            return timesString;
        }
        
        /**
         * Remove the errors from the list.
         */
        public synchronized void clearErrors(){
            errorTimes.clear();
        }
        
        /**
         * Clear the autodownloaded flag
         */
        public synchronized void clearFirmwareAutoDownloaded(){
            this.firmwareAutoDownloaded = false;
        }
        
        /**
         * Clear errors and flags.
         */
        public synchronized void clear(){
            errorTimes.clear();
            firmwareAutoDownloaded = false;
        }
    }
    
    
    /**
     * Notify that the node at the given position has failed.
     * @param nodePosition The position of the node that is broken.
     * @return True, if the node has too many errors.
     */
    public synchronized boolean notifyError(final BfbTreePosition nodePosition) {
        BfbFixNodeAttribute entry = fixNodeAttributes.get(nodePosition);
        if (entry == null) {
            entry = new BfbFixNodeAttribute();
            fixNodeAttributes.put(nodePosition, entry);
        }
        // Add the error.
        entry.notifyError();
        BUtil.println("Errors on "+nodePosition.getPositionString()+ " occurred at: "+entry.getErrorTimesString());
        return hasTooManyErrors(nodePosition);
    }
    
    @Override
    public synchronized boolean notifyAutoFirmwareDownload(final BfbTreePosition nodePosition, final boolean autoDownload) {
        BfbFixNodeAttribute entry = fixNodeAttributes.get(nodePosition);
        if (entry == null) {
            entry = new BfbFixNodeAttribute();
            fixNodeAttributes.put(nodePosition, entry);
        }
        entry.notifyAutoFirmwareDownload(autoDownload);
        return hasTooManyErrors(nodePosition);
    }
    
    /**
     * Check if a node reported at least 5 errors within the last 60 seconds.
     * @param nodePosition The node position to check for.
     * @return True, if there are at least 5 errors for this node within 60 seconds.
     */
    public synchronized boolean hasTooManyErrors(final BfbTreePosition nodePosition) {
        
        final BfbFixNodeAttribute entry = fixNodeAttributes.get(nodePosition);
        if (entry != null) {
            return entry.hasTooManyErrors();
        } else {
            return false;
        }
    }
    
    /**
     * Clear all attributes under the root port given by the nodePosition. 
     * @param nodePosition The root port.
     */
    public synchronized void clearTree(final BfbTreePosition nodePosition){
        // Find every key (tree pos) in the map that points to a node, that belongs to this root port.
        final Set<BfbTreePosition> set = fixNodeAttributes.keySet();
        final Iterator<BfbTreePosition> it = set.iterator();
        while (it.hasNext()){
            final BfbTreePosition key = it.next();
            if (key.getComPort().equals(nodePosition.getComPort())){
                // Clear all attributes that are under this ComPort.
                fixNodeAttributes.get(key).clear();
            }
        }
    }
    
    /**
     * Clear all attributes under the given root port device. 
     * @param acd The root port device.
     */
    public synchronized void clearTree(final AbstractComportDevice acd){
        // Find every key (tree pos) in the map that points to a node, that belongs to this root port.
        final Set<BfbTreePosition> set = fixNodeAttributes.keySet();
        final Iterator<BfbTreePosition> it = set.iterator();
        while (it.hasNext()){
            final BfbTreePosition key = it.next();
            if (key.getComPort().equals(acd)){
                // Clear all attributes that are under this ComPort.
                fixNodeAttributes.get(key).clear();
            }
        }
    }
    
    /**
     * Clear all errors that are under the same root port as the given nodePosition.
     * @param nodePosition the node position, whose comport should be cleared.
     */
    public synchronized void clearTreeErrors(final BfbTreePosition nodePosition){
        // Find every key (tree pos) in the map that points to a node, that belongs to this root port.
        final Set<BfbTreePosition> set = fixNodeAttributes.keySet();
        final Iterator<BfbTreePosition> it = set.iterator();
        while (it.hasNext()){
            final BfbTreePosition key = it.next();
            if (key.getComPort().equals(nodePosition.getComPort())){
                // Clear only the errors, not the fw downloaded flag.
                fixNodeAttributes.get(key).clearErrors();
            }
        }
    }
    
    /**
     * Clear the firmwareAutodownload attribute of all nodes under the same root port.
     * @param nodePosition One node of the tree.
     */
    public synchronized void clearFirmwareAutomaticallyDownloaded(final BfbTreePosition nodePosition){
        final Set<BfbTreePosition> set = fixNodeAttributes.keySet();
        final Iterator<BfbTreePosition> it = set.iterator();
        while (it.hasNext()){
            final BfbTreePosition key = it.next();
            if (key.getComPort().equals(nodePosition.getComPort())){
                fixNodeAttributes.get(key).clearFirmwareAutoDownloaded();
            }
        }
    }
    
    @Override
    public boolean firmwareAutomaticallyDownloaded(final BfbTreePosition nodePosition){
        final BfbFixNodeAttribute entry = fixNodeAttributes.get(nodePosition);
        if (entry != null) {
            return entry.firmwareAutomaticallyDownloaded();
        } else {
            return false;
        }
    }
}
