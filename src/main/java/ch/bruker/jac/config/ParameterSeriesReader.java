package ch.bruker.jac.config;

import ch.bruker.util.BUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replays rows of a semicolon-separated file into the configuration, one row every INTERVAL,
 * starting again at the first row after the last.
 */
public class ParameterSeriesReader extends Thread{
	/*This thread reads values for parameters from a text based
	 * (semicolon separated) parameterfile and simulates a parameter update process based on these
	 * values. Purpose: parameter value based testing of jac components
	 * 
	 * Parameterfile specification: CSV file, 
	 * data separator is the character ";".
	 */
	
	
    private final long INTERVAL = 1000L;     //updatetime in ms
    private final String DELIMITER = ";";   //data separator for values in Paramterfile
	   
    private Configuration configuration;
	private File paramFile = new File("test_params.txt");
	
		

	//constructor
	public ParameterSeriesReader(Configuration configuration) {
		this.configuration = configuration;
		this.setName("Parameter Series Simulator Thread");
        // Daemon, so a running replay does not keep the JVM alive.
        this.setDaemon(true);
	}
	
	//set directory path; the file name test_params.csv is appended
	public void setFilePath(String path){
		// The path is joined as given, so it needs its own trailing separator; "data/" gives
		// "data/test_params.csv".
		paramFile = new  File(path + "test_params.csv");
	}
	
    public void run() {
        BUtil.println("Parameter series reader thread started");
        String line = "";
    	String[] arr = null;
    	Parameter param = null;
  
    	BufferedReader in = null;
    	HashMap<String, List<String>> parsedData = new HashMap<String, List<String>>();
    	ArrayList<String> paramNames = new ArrayList<String>();
		
		try {
			//open file for reading
			in = new BufferedReader(new FileReader(paramFile));
			
			//File format
			//DATE;PARAM1;PARAM2;PARAM3;...PARAMn
			//05;0.004;26.4;...EWTichSA
			//		  
			//first line is a header line, containing the parameter names
			//first column is ignored (colum 0 contains date);
			if(in != null) {
				if((line = in.readLine())!= null) {
					 arr = line.split(DELIMITER);
					 //index 0 is skipped
					 for(int i = 1; i < arr.length; i++) {
						String name = arr[i].trim();
						// A repeated header name keeps one list, so both of its columns append
						// into that same list.
						parsedData.put(name, new ArrayList<String>());
						paramNames.add(name);	//also list of params is stored
					}
				}    
			}
				
			//from now on only data in columns
			//one row represents one set of parameter values
			while(in != null && (line = in.readLine())!= null) {
				 arr = line.split(DELIMITER);
				 for(int i = 1; i < arr.length; i++) {	
					 parsedData.get(paramNames.get(i-1)).add((arr[i].trim()));
				}
			}
		} 
		catch (Exception e) {	
	        e.printStackTrace();
	    }
	

		//now go for simulation
		int index = 0;

        while (!isInterrupted()) {
            //Loop indefinitely
            //count loops modulo maxindex length
        	index = index % (parsedData.get(paramNames.get(0)).size());
        	
        	//for each parameter: new setting of value Data[index];
        	for(String paramName : paramNames){
        		List<String> values = parsedData.get(paramName);
        		// Rows with fewer columns leave later lists shorter, and those parameters are
        		// skipped at indexes they have no value for.
        		if (index >= values.size()) {
        			continue;
        		}
        		String dataString = values.get(index);
        
        		//find parameter
        		param = configuration.getParameter(paramName);
        		// go on if parameter exists
        		if (param != null) {
        			if (param.isBoolParameter()) {
        				BooleanParameter b = (BooleanParameter) param;
        				// parseBoolean never throws; any text other than "true", ignoring case,
        				// sets false.
        				b.setValue(Boolean.parseBoolean(dataString));
        				b.updateRelatedObjects();
        			}
        			else if (param.isEnumParameter()) {
	                        EnumParameter e = (EnumParameter) param;  
	                        // A value that does not parse throws NumberFormatException out of run
	                        // and ends the thread.
	                        e.setValue(Integer.parseInt(dataString));
	                        e.updateRelatedObjects();
        			}
                        
        			//float and derived values
        			else if (param.isFloatParameter()) {     
         				// Sensor-value floats get their own branch, tested before the general
         				// FloatParameter cast.
         				if (param instanceof SensorValueFloatParameter) { 
         					SensorValueFloatParameter f = (SensorValueFloatParameter) param;
         					f.setValueBestEffort(Float.parseFloat(dataString));
         					f.updateRelatedObjects();
         				} 
        				else {
	        					FloatParameter f = (FloatParameter) param;
	                            f.setValueBestEffort(Float.parseFloat(dataString));
	                            f.updateRelatedObjects();
	                    }
        			}
                    else if (param.isIntParameter()) {
                        Int32Parameter i = (Int32Parameter) param; 
                        i.setValue(Integer.parseInt(dataString));
                        i.updateRelatedObjects();
                    } 
        			else if (param.isDoubleParameter()) {
                        DoubleParameter d = (DoubleParameter) param;
                        d.setValue(Double.parseDouble(dataString));
                        d.updateRelatedObjects();
                    }
                    else if (param.isStringParameter()) {  
                        StringParameter s = (StringParameter) param;
                        s.setValue(dataString);
                        s.updateRelatedObjects();
                    } else {
                        BUtil.println("ParameterSeriesReader: unknown/not supported parameter type for: " 
                                + param.getName());
                    }
                } else {
                    BUtil.println("ParameterSeriesReader: unknown parameter: " + paramName.trim());
                }
        	
			}
        	index++;
        	try {
                sleep(INTERVAL);
            } catch (InterruptedException ie) {
                // sleep clears the interrupt flag when interrupted; setting it again lets the
                // while condition end the loop.
                interrupt();
            }
	    }	//end while loop
    }   //end run
}
