package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ParameterReader extends Thread {

    private final long   INTERVAL = 1000;
    private final String DELIMITER = "!#:";
    
    private Configuration configuration;
    private File paramFile = new File("debug_params.txt");
    
    public ParameterReader (final Configuration configuration) {
        this.configuration = configuration;
        this.setName("Parameter Simulator Thread");
        this.setDaemon(true);
    }
    
    public void setFilePath(String path) {
        paramFile = new File(path + "debug_params.txt");
    }

    public void run() {
        BUtil.println("Parameter reader thread started");
        String line = "";
        String [] arr = null;
        Parameter param = null;
        BufferedReader in = null;
        while(!isInterrupted()) {
            try {
                in = new BufferedReader(new FileReader(paramFile));
            } catch (Exception e) {e.printStackTrace();}
            try {
                while((in != null) && (line = in.readLine()) != null) {
                    if(line.startsWith("%")) {
                        continue ;
                    }
                    
                    arr = line.split(DELIMITER);
                    if(arr.length > 1) {
                        if((param = configuration.getParameter(arr[0])) != null) {
                            if(param.isBoolParameter()) {
                                BooleanParameter b = (BooleanParameter) param;
                                b.setValue(Boolean.parseBoolean(arr[1]));
                                b.updateRelatedObjects();
                            } else if(param.isEnumParameter()) {
                                EnumParameter e = (EnumParameter) param;
                                e.setValue(Integer.parseInt(arr[1]));
                                e.updateRelatedObjects();
                            } else if(param.isFloatParameter()) {
                                if(param instanceof SensorValueFloatParameter) {
                                    SensorValueFloatParameter f = (SensorValueFloatParameter) param;
                                    f.setValueBestEffort(Float.parseFloat(arr[1]));
                                    f.updateRelatedObjects();
                                } else {
                                    FloatParameter f = (FloatParameter) param;
                                    f.setValueBestEffort(Float.parseFloat(arr[1]));
                                    f.updateRelatedObjects();
                                }
                            } else if(param.isIntParameter()) {
                                Int32Parameter i = (Int32Parameter) param;
                                i.setValue(Integer.parseInt(arr[1]));
                                i.updateRelatedObjects();
                            } else if(param.isDoubleParameter()) {
                                DoubleParameter d = (DoubleParameter) param;
                                d.setValue(Double.parseDouble(arr[1]));
                                d.updateRelatedObjects();
                            } else if(param.isStringParameter()) {
                                StringParameter s = (StringParameter) param;
                                s.setValue(arr[1]);
                                s.updateRelatedObjects();
                            } else {
                                BUtil.println("ParameterReader: unknown/not supported parameter type for: " + param.getName());
                            }
                        } else {
                            BUtil.println("ParameterReader: unknown parameter: " + arr[0].trim());
                        }
                    } else {
                        if(!line.isEmpty()) {
                            BUtil.println("ParameterReader: wrong format for line: " + line);
                        }
                        
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
            
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {e.printStackTrace();}
            in = null;
            
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException ie) {
                interrupt();
            }
        }
    }

}
