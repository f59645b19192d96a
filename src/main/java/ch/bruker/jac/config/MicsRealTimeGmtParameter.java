package ch.bruker.jac.config;

public class MicsRealTimeGmtParameter extends StringParameter {

    private final RealTimeGmtParameter realTimeGmtParameter;
    private boolean wasWritten = false;

    public MicsRealTimeGmtParameter(final RealTimeGmtParameter realTimeGmtParameter) {
        super("", Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PUBLIC);
        this.realTimeGmtParameter = realTimeGmtParameter;
    }

    @Override
    public synchronized String getValue() {
        return realTimeGmtParameter.getValue();
    }

    public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        JacPublicDefinitions.ConfigurationError error = realTimeGmtParameter.setValueAndUpdate(value);
        if(error == JacPublicDefinitions.ConfigurationError.JAC_DEF_OK) {
            wasWritten = true;
        }
        return error;
    }

    public synchronized boolean wasWritten() {
        boolean wW = wasWritten;
        wasWritten = false;
        return wW;
    }
}
