package ch.bruker.jac.config;

import java.util.LinkedList;

/**
 * This class represents the parameter that shall be used to store error
 * messages within a Configuration class.<br>
 * For each calling of {@linkplain #setValueAndUpdate(String)} the sent error string 
 * will be entered to an internal first-in-first-out (FIFO) queue. When querying 
 * the parameter the oldest error message will be returned.
 * <p>Additionally to the regular UI queue, there is also a logger queue.
 */
public class ErrorParameter extends StringParameter {

	private boolean initialized = false;
	protected boolean immediatelyLogPeriodicalData = false;
	
    protected Configuration config;
	public static final int QUEUE_SIZE = 10;
    public static final String OVERFLOW_TEXT = "[Message queue overflowed]";
	
    // hmi string and log may be written separatly during few valid cases
    protected String hmiString = "";

	public class ErrorMessageBoxParameter extends SimpleStringParameter
	{
		LinkedList<String> queue = new LinkedList<String>();
		
		public ErrorMessageBoxParameter()
		{
			super("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		}

		public synchronized String getValue()
		{
			String s;
			synchronized(queue) {
				String last = queue.poll();
				if (last != null) {
					s = last;
				} else {
					s ="";
				}
			}
			return s;
	    }
		
	}

	public class TimeErrorMessageBoxParameter extends SimpleStringParameter
	{
		public class TimeErrorMessage {
			private final String message;
			private final long time;

			public TimeErrorMessage(String message) {
				this.message = message;
				this.time = System.currentTimeMillis();
			}
		}

		LinkedList<TimeErrorMessage> queue = new LinkedList<TimeErrorMessage>();
		
		public TimeErrorMessageBoxParameter()
		{
			super("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_READ_ONLY);
		}

		public boolean add(String newMsg) {
			synchronized(queue) {
				queue.offer(new TimeErrorMessage(newMsg));
				if (queue.size()> ErrorParameter.QUEUE_SIZE) {
					queue.removeLast();
					queue.set(ErrorParameter.QUEUE_SIZE - 1, new TimeErrorMessage(OVERFLOW_TEXT));
					// error occurred
					return true;
				}
			}
			// no error
			return false;
		}
		
		/*
		 * Returns the oldest message prefixed with its age in milliseconds.
		 */
		public synchronized String getValue()
		{
			String s;
			synchronized(queue) {
				TimeErrorMessage last = queue.poll();
				if (last != null) {
					s = "" + (System.currentTimeMillis() - last.time) + "#;!" + last.message;
				} else {
					s ="";
				}
			}
			return s;
	    }
	}
	
	private TimeErrorMessageBoxParameter errorMessageBox1 = new TimeErrorMessageBoxParameter();
	private ErrorMessageBoxParameter errorMessageBox2 = new ErrorMessageBoxParameter();
	// hmi string and log may be written separatly in some valid cases
	private ErrorMessageBoxParameter errorMessageBox3 = new ErrorMessageBoxParameter();
	private TimeErrorMessageBoxParameter errorMessageBox4 = new TimeErrorMessageBoxParameter();
	
	public ErrorParameter(Configuration config) 
	{
		super("", ParameterStorageClass.VOLATILE, ParameterAccessLevel.PAR_PUBLIC);
		this.config = config;
	}

	public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdateNoHmi(String newValue,
			boolean immediatelyLogPeriodicalData)
	{
		this.immediatelyLogPeriodicalData = immediatelyLogPeriodicalData;
		hmiString = "";
		return super.setValueAndUpdate(newValue);
	}

	public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(String newValue)
	{
		immediatelyLogPeriodicalData = false;
		hmiString = newValue;
		return super.setValueAndUpdate(newValue);
	}

	public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(String newValue,
			boolean immediatelyLogPeriodicalData)
	{
		this.immediatelyLogPeriodicalData = immediatelyLogPeriodicalData;
		hmiString = newValue;
		return super.setValueAndUpdate(newValue);
	}

	public synchronized JacPublicDefinitions.ConfigurationError setValueAndUpdate(String newHmiValue, String newLogValue,
			boolean immediatelyLogPeriodicalData)
	{
		this.immediatelyLogPeriodicalData = immediatelyLogPeriodicalData;
		hmiString = newHmiValue;
		return super.setValueAndUpdate(newLogValue);
	}

	public synchronized JacPublicDefinitions.ConfigurationError setLoggerValueOnly(String newLogValue,
			boolean immediatelyLogPeriodicalData)
	{
		this.immediatelyLogPeriodicalData = immediatelyLogPeriodicalData;

		// set only tho logger queue
		setLoggerQueue(newLogValue);

		return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}

	/*
	 * sets only the logger queue value and returns true,
	 * if an error occurred (overflow of queue etc..)
	 */
	private boolean setLoggerQueue(String newLogValue)
	{
		boolean error = false;
		synchronized(errorMessageBox2.queue) {
			errorMessageBox2.queue.offer(newLogValue);
			// max queue size is QUEUE_SIZE
			if (errorMessageBox2.queue.size()> QUEUE_SIZE) {
				errorMessageBox2.queue.removeLast();
				errorMessageBox2.queue.set(QUEUE_SIZE - 1, OVERFLOW_TEXT);
				// error occurred
				error = true;
			}
		}
		return error;
	}
	
	public synchronized JacPublicDefinitions.ConfigurationError updateRelatedObjects() 
	{
		if (initialized) {
			boolean error = false;
			String value = getValue();
			if (!value.isEmpty()) {
				error |= errorMessageBox1.add(value);
				error |= errorMessageBox4.add(value);
				error |= setLoggerQueue(value);
				if (immediatelyLogPeriodicalData) {
					config.logPeriodicalDataPostError();
					immediatelyLogPeriodicalData = false;
				}
			}
			if (!hmiString.isEmpty()) {
				// the hmi queue is skipped in case the hmi message text is empty,
				// i.e. when only the log message was set
				synchronized(errorMessageBox3.queue) {
					errorMessageBox3.queue.offer(hmiString);
					// max queue size is QUEUE_SIZE
					if (errorMessageBox3.queue.size()> QUEUE_SIZE) {
						errorMessageBox3.queue.removeLast();
						errorMessageBox3.queue.set(QUEUE_SIZE - 1, OVERFLOW_TEXT);
						// error occurred
						error = true;
					}
				}
			}
			if (error) {
				return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
			}
		}
		else{
			initialized = true;
		}
		return JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
	}

	public SimpleStringParameter[] getErrorMessageBoxParameters() {
		return new SimpleStringParameter[] {errorMessageBox1, errorMessageBox2, errorMessageBox3, errorMessageBox4};
	}
	
	public ErrorMessageBoxParameter getLoggerErrorMessageBoxParameter() {
		return errorMessageBox2;
	}
}
