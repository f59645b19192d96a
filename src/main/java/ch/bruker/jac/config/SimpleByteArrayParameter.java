/*
 * Byte array parameter that passes its default, storage class and access level to
 * ByteArrayParameter, and whose related-object update does no work.
 */
package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.ConfigurationError;

public class SimpleByteArrayParameter extends ByteArrayParameter {

    public SimpleByteArrayParameter(byte[] defaultValue, ParameterStorageClass storageClass,
                                    ParameterAccessLevel accessLevel) {

        super(defaultValue, storageClass, accessLevel);
    }

    @Override
    public synchronized ConfigurationError updateRelatedObjects() {
        // Always reports success, so this parameter never returns an error from
        // updateRelatedObjects.
        return ConfigurationError.JAC_DEF_OK;
    }
}
