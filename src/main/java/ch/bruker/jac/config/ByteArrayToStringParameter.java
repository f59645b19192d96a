/*
 * Presents a string parameter as a read-only, volatile byte array, converting with ISO-8859-1 both
 * ways. getValue encodes the string's current value, while updateRelatedObjects decodes the
 * inherited value field back into that string parameter.
 */
package ch.bruker.jac.config;

import java.nio.charset.StandardCharsets;

public class ByteArrayToStringParameter extends ByteArrayParameter {

    private boolean initialized = false;
    private final StringParameter stringParameter;

    public ByteArrayToStringParameter(StringParameter stringParameter) {
        super(new byte[1], ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
        this.stringParameter = stringParameter;
    }

    @Override
    synchronized public byte[] getValue() {
        return stringParameter.getValue().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    synchronized public JacPublicDefinitions.ConfigurationError updateRelatedObjects(){
        JacPublicDefinitions.ConfigurationError ret = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        // The first call only sets initialized. Later calls push the bytes, and every call reports
        // JAC_DEF_OK.
        if (initialized) {
            stringParameter.setValueAndUpdate(new String(value, StandardCharsets.ISO_8859_1));
        } else {
            initialized = true;
        }
        return ret;
    }
}
