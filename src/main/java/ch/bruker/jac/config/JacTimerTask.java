package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.util.TimerTask;

public class JacTimerTask extends TimerTask {

    final String timerName;
    final Parameter param;
    final String value;
    final TimerParameter timerParameter;
    final StringParameter readTimerParam;

    public JacTimerTask(String timerName, StringParameter readTimerParam, Parameter param, String value) {
        this.timerName = timerName;
        this.timerParameter = null;
        this.readTimerParam = readTimerParam;
        this.param = param;
        this.value = value;
    }

    public JacTimerTask(String timerName, TimerParameter timerParameter, StringParameter readTimerParam, Parameter param, String value) {
        this.timerName = timerName;
        this.timerParameter = timerParameter;
        this.readTimerParam = readTimerParam;
        this.param = param;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            if(timerParameter != null) {
                BUtil.println("Executing one shot timer " + timerName + ", setting value " + value + " for parameter " + param.getName());
            } else {
                BUtil.println("Executing periodic timer " + timerName + ", setting value " + value + " for parameter " + param.getName());
            }
            if(param instanceof BooleanParameter) {
                BooleanParameter bp = (BooleanParameter) param;
                bp.setValue(Boolean.parseBoolean(value));
            } else if (param instanceof Int32Parameter) {
                Int32Parameter ip = (Int32Parameter) param;
                ip.setValue(Integer.parseInt(value));
            } else if (param instanceof LongParameter) {
                LongParameter lp = (LongParameter) param;
                lp.setValue(Long.parseLong(value));
            } else if (param instanceof FloatParameter) {
                FloatParameter fp = (FloatParameter) param;
                fp.setValue(Float.parseFloat(value));
            } else if (param instanceof DoubleParameter) {
                DoubleParameter dp = (DoubleParameter) param;
                dp.setValue(Double.parseDouble(value));
            } else if (param instanceof StringParameter) {
                StringParameter sp = (StringParameter) param;
                sp.setValue(value);
            }
            param.updateRelatedObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(timerParameter != null) {
            timerParameter.resetToDefault();
            readTimerParam.resetToDefault();
        }
    }

    @Override
    public boolean cancel() {
        boolean result = super.cancel();
        this.readTimerParam.resetToDefault();
        return result;
    }

    public static JacPublicDefinitions.ConfigurationError checkType(Parameter param, String value) {
        JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
        try {
            if (param instanceof BooleanParameter) {
                Boolean.parseBoolean(value);
            } else if (param instanceof EnumParameter) {
                int i = Integer.parseInt(value);
                if (!((Int32Parameter) param).checkRange(i)) {
                    error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_DYNAMIC_RANGE;
                }
            } else if (param instanceof Int32Parameter) {
                int i = Integer.parseInt(value);
                if (!((Int32Parameter) param).checkRange(i)) {
                    error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
                }
            } else if (param instanceof LongParameter) {
                long l = Long.parseLong(value);
                if (!((LongParameter) param).checkRange(l)) {
                    error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
                }
            } else if (param instanceof FloatParameter) {
                float f = Float.parseFloat(value);
                if (!((FloatParameter) param).checkRange(f)) {
                    error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
                }
            } else if (param instanceof DoubleParameter) {
                double d = Double.parseDouble(value);
                if (!((DoubleParameter) param).checkRange(d)) {
                    error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_OUT_OF_STATIC_RANGE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = JacPublicDefinitions.ConfigurationError.JAC_DEF_PARAMETER_TYPE_MISMATCH;
        }
        return error;
    }
}
