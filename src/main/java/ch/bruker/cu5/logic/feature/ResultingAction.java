/*
 * Lists the outcomes an event can have, each with a short text for the HMI and a longer one. The
 * texts are public mutable fields on enum constants, so a change made through one reference is
 * seen by every user of that constant. Only WarningTimeout overrides the time setters to rewrite
 * its texts with a given delay. On every other constant they print a stack trace and return the
 * constant unchanged.
 */
package ch.bruker.cu5.logic.feature;

public enum ResultingAction {

	OperationContinues ("Operation Continues.", "Operation Continues."),
	CooldownContinues("Cooldown Continues.","Cooldown Continues."),
	RecoolAborted("Re-cooldown Aborted.","Re-cooldown Aborted."),
	CooldownAborted("Cooldown Aborted!","Cooldown Aborted."),
	CooldownWillAbort("Cooldown will abort!","Cooldown will abort, if no manual action is taken."),
	FlushingAborted("Flushing Aborted.","Flushing Aborted."),
	WarmupAborted("Warmup Aborted.","Warmup Aborted."),
	WarmupExpected("Warmup Expected.","Warmup Expected."),
	EmergencyWarmup("Emergency Warmup!","Starting Emergency Warmup."),
	EmergencyPowerDown("Emergency Power Down!","Starting Emergency Power Down."),
	
	//functional moves
	EmWarmupBvtOffEmLiftON("EmWarmup, BVT OFF, EmLift ON!","Emergency Warmup, BVT Heater Disabled, Emergency Lift Activated!"),
	EmWarmupEmLiftON("EmWarmup, EmLift ON!","Emergency Warmup, Emergency Lift Activated!"),
	EmWarmupBvtOff("EmWarmup, BVT OFF.","Emergency Warmup, BVT Heater Disabled."),
	
	
	
	AbortCdBvtOffEmLiftON("Aborted, BVT OFF, EmLift ON!","Cooldown aborted, BVT Heater Disabled, Emergency Lift Activated!"),
	AbortCdEmLiftON("Cooldown aborted, EmLift ON!","Cooldown aborted, Emergency Lift Activated!"),
	AbortCdBvtOff("Cooldown aborted, BVT OFF.","Cooldown aborted, BVT Heater Disabled."),
	
	BvtOffEmLiftON("BVT OFF, EmLift ON!","BVT Heater Disabled, Emergency Lift Activated!"),
	EmLiftON("Emergency Lift ON!", "Emergency Lift Activated!"),
	BvtOff("BVT OFF.", "BVT Heater Disabled"),
	
	
	BsnlOperationAborted("Bsnl Operation Aborted.","Bsnl Operation Aborted."),
	BsnlOperationSuspended("Bsnl Operation Suspended.","Bsnl Operation Suspended"),
	SystemWarmup("System Warmup.","Liq. Operation Aborted. System Warmup."),
	
	// vacuum
	VacuumFullLoad("Pumping nonstop!","Vacuum switches to full load mode. This reduces the service interval to one year."),
	
	// MRI
	MRIHeaterError("MRI Heater disabled.","MRI Heater disabled."),
	MRIHeaterErrorWarmup("MRI Heater disabled, Warmup in 30min.","MRI Heater disabled, Warmup in 30min."),
	
	OperationHalted("Operation halted.", "Operation halted."),
	/**
	 * Starts with empty texts; since the fields are public, any code can assign them.
	 */
	DynamicDefinedAction("",""),
	WarningTimeout("EmWarmup in 10 minutes if the problem persists.","The system will perform an emergency warmup if the problem persists for the next 10 minutes."){
	    // minutes(10) rebuilds both strings exactly as declared above, so this restores the
	    // constructor's text.
	    public void resetDefault() {
	        minutes(10);
	    };
	    
	    // Values above 60 move up one unit by integer division, dropping the remainder:
	    // seconds(150) calls minutes(2), while seconds(60) stays "60 seconds".
	    public ResultingAction seconds(int timeout) {
	        if(timeout > 60) {
	            return minutes(timeout/60); 
	        } else {
                hmiDescription = "EmWarmup in " + timeout + " seconds if the problem persists.";
                longDescription = "The system will perform an emergency warmup if the problem persists for the next " + timeout + " seconds.";
            }
	        return this;
	    }
        // Same cascade one unit up: minutes(1500) calls hours(25), which is above 24 and calls
        // days(1).
        public ResultingAction minutes(int timeout) {
            if(timeout > 60) {
                return hours(timeout/60); 
            } else {
                hmiDescription = "EmWarmup in " + timeout + " minutes if the problem persists.";
                longDescription = "The system will perform an emergency warmup if the problem persists for the next " + timeout + " minutes.";
            }
            return this;
        }
        // The limit here is 24, not 60, so hours(24) stays in hours.
        public ResultingAction hours(int timeout) {
            if(timeout > 24) {
                return days(timeout/24); 
            } else {
                hmiDescription = "EmWarmup in " + timeout + " hours if the problem persists.";
                longDescription = "The system will perform an emergency warmup if the problem persists for the next " + timeout + " hours.";
            }
            return this;
        }
        // Last unit with no upper limit, so days(400) reads "400 days".
        public ResultingAction days(int timeout) {
            hmiDescription = "EmWarmup in " + timeout + " days if the problem persists.";
            longDescription = "The system will perform an emergency warmup if the problem persists for the next " + timeout + " days.";
            return this;
        }
	
	},
	NoEffect("","")
	;

	/**
	 * A WarningTimeout setter changes the text every later reader of that constant sees, until
	 * resetDefault or another setter call changes it again.
	 */
	public String hmiDescription;
	public String longDescription;
	private ResultingAction(String hmiDescription,String longDescription){
		this.hmiDescription = hmiDescription;
		this.longDescription = longDescription;
	}
	/**
	 * Default for every constant except WarningTimeout; it reports through noSuchMethod and
	 * changes nothing.
	 */
	public void resetDefault() {
        noSuchMethod();
    }

    public ResultingAction seconds(int timeout) {
        return noSuchMethod();
    }

    public ResultingAction minutes(int timeout) {
        return noSuchMethod();
    }

    public ResultingAction hours(int timeout) {
        return noSuchMethod();
    }

    public ResultingAction days(int timeout) {
        return noSuchMethod();
    }
    /**
     * Throws and catches at once, so callers get no exception, only a printed stack trace. They
     * receive this, so chained calls keep working.
     */
    private ResultingAction noSuchMethod() {
        try {
            throw new NoSuchMethodException("hours may only be called by WarningTimeout");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return this;
    }
}
