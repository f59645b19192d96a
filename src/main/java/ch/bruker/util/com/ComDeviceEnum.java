package ch.bruker.util.com;

//----------------------------------------------------------------------------------------------------------------------------------------

/**
 * Used to define different compressors like first or second stage of a dual stage compressor
 */
public enum ComDeviceEnum { FIRST, SECOND}
