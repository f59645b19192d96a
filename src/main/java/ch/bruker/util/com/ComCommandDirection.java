package ch.bruker.util.com;

/**
 * Defines whether a request to the compressor reads or writes data
 */
public enum ComCommandDirection { UNDEFINED, GET, SET}
