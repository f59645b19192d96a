package ch.bruker.jac.config;

public class JacWriteMagicParameter extends SimpleInt32Parameter {

    private final StringParameter jacBis;
    private final ByteArrayParameter jacBisByteArray;
    private final StringParameter appBis;
    private final ByteArrayParameter appBisByteArray;

    private final int JAC_BIS_MAGIC = -1961874357;
    private final int APP_BIS_MAGIC = -1251619466;

    public JacWriteMagicParameter(StringParameter jacBis, ByteArrayParameter jacBisByteArray, StringParameter appBis, ByteArrayParameter appBisByteArray) {
        super(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1, Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_PRIVATE);
        this.jacBis = jacBis;
        this.jacBisByteArray = jacBisByteArray;
        this.appBis = appBis;
        this.appBisByteArray = appBisByteArray;
    }
 
    @Override
    public JacPublicDefinitions.ConfigurationError updateRelatedObjects() {
        if(this.getValue() == JAC_BIS_MAGIC) {
            this.jacBis.privateAccess();
            this.jacBisByteArray.privateAccess();
        } else if(this.getValue() == APP_BIS_MAGIC) {
            this.appBis.privateAccess();
            this.appBisByteArray.privateAccess();
        } else {
            this.jacBis.restoreOriginalAccessLevel();
            this.jacBisByteArray.restoreOriginalAccessLevel();
            this.appBis.restoreOriginalAccessLevel();
            this.appBisByteArray.restoreOriginalAccessLevel();
        }
        return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
    }
}
