/*
 * Message severity levels from ERROR down to NO_MESSAGE.
 */
package ch.bruker.cu5.logic.feature.safety;

public enum ErrorMessageType {
    ERROR, WARNING, INFO, NO_MESSAGE
}
