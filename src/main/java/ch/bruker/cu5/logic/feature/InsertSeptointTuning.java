package ch.bruker.cu5.logic.feature;

import ch.bruker.util.BUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Automatically tune the insert setpoint based on the sample safety temperature.<br>
 * <ul>
 * 	<li>Compute a base insert setpoint based on the sample safety temperature if method start and initial insert setpoint is set</li>
 *  <li>Add ramping to the setpoint</li>
 * </ul>
 * 
 * <p>Adaption of the the VTU-Insert setpoint can only take place if the following conditions are met:
 * <ul> 
 * <li>insertTeCoSetPointManualEnable is set to disabled/automatic</li>
 * <li>sampleTemperatureLimitHigh is above 440K</li>
 * <li>autoInsertSetpointTuning is enabled</li>
 * </ul>
 *
 */
public class InsertSeptointTuning {
	private Cu5Io cu5Io;
	private Cu5Modules cu5Modules;
	
	// minimum VTU target temp used as tuning base ([K])
	private static final float INSERT_SETPOINT_VTU_TARGET_TEMP_MIN = 290;		
	
	private float insertSetpointTuningBaseVtuTargetTemp = 298;	// tuning base on method start
	private float insertSetpointTuningBaseSetpoint = 20;		// tuning base on method-startup
	
	private final int rampTimeSeconds = 60;
	private int rampCounter = 0;
	private float insertRampDelta = 0;
	private float lastTargetInsertTarget = Float.NaN;
	
	private final float cryoInsertPowerToTemperature = 0.9f;
	
	private int heRefillCreditPosition = 0;
	private List<Long> heRefillCreditExpirationTime;

	public InsertSeptointTuning(Cu5Io cu5Io, Cu5Modules cu5Modules) {
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		
		heRefillCreditExpirationTime = new ArrayList<Long>();
	}
	
	public void setInitialInsertPowerMargin() {
		if(cu5Modules.insertTeCoPowerMarginTypeManual.getValue()){
			cu5Modules.cu5Controllers.insertHeaterWatt.setValue(cu5Modules.insertTeCoPowerManualMargin.getValue());
		}else{
			if(cu5Modules.sampleTemperatureLimitHigh.getValue() > 440 && cu5Modules.autoInsertSetpointTuning.getValue()) {
				cu5Modules.cu5Controllers.insertHeaterWatt.setValue(2.96f);
			}else if(cu5Modules.sampleTemperatureLimitHigh.getValue() > 373 && !(cu5Io.sampleTemperature.getValue() > 373)) {
				cu5Modules.cu5Controllers.insertHeaterWatt.setValue(5.92f);
			}else{
				cu5Modules.cu5Controllers.insertHeaterWatt.setValue(2.96f);
			}
		}
	}
	
	/*
	 * Initialize the necessary variables to compute the target after it has been set.
	 * Set the base VTU target to the VTU target temp, if available, or the sample safety temp.
	 */
	public void onInitialInsertSetpointSet(float setpoint) {
		float sampleTarget = cu5Modules.vtuTargetTemperature.getValue();
		// The VTU target is used only if it is known and less than 30 K above the sample
		// temperature. Both sources are floored at 290 K.
		if(BUtil.isReal(sampleTarget) && sampleTarget - cu5Io.sampleTemperature.getValue() < 30)
		{
			insertSetpointTuningBaseVtuTargetTemp = Math.max(INSERT_SETPOINT_VTU_TARGET_TEMP_MIN, sampleTarget);
			BUtil.println("InsertSeptointTuning.onInitialInsertSetpintSet(): Base sample target temp is [K]: " + insertSetpointTuningBaseVtuTargetTemp);
		}else{
			insertSetpointTuningBaseVtuTargetTemp = Math.max(INSERT_SETPOINT_VTU_TARGET_TEMP_MIN, cu5Io.sampleTemperature.getValue());
			BUtil.println("InsertSeptointTuning.onInitialInsertSetpintSet(): Base sample target temp is unknown, using samplte safety T instead [K]: " + insertSetpointTuningBaseVtuTargetTemp);
		}
		insertSetpointTuningBaseSetpoint = setpoint;
		lastTargetInsertTarget = setpoint;
		BUtil.println("InsertSeptointTuning.onInitialInsertSetpintSet(): Base insert setpoint is [K]: " + insertSetpointTuningBaseSetpoint );
		// The new base setpoint is credit position 0.
		heRefillCreditPosition = 0;
	}
	
	public void tuneLoop() {
		// if low temperature method, or manual/off, we don't need to do anything
		if(!cu5Modules.insertTeCoSetPointManualEnable.getValue() && cu5Modules.sampleTemperatureLimitHigh.getValue() > 440 && cu5Modules.autoInsertSetpointTuning.getValue()) {
			// always use the most recent VTU target temp. Unknown is not bad, so we ignore and wait
			float sampleTarget =  cu5Modules.vtuTargetTemperature.getValue();
			if(BUtil.isReal(sampleTarget)){
				sampleTarget = Math.max(INSERT_SETPOINT_VTU_TARGET_TEMP_MIN, sampleTarget);
				// calculate the difference in target temp to base temp and the ratio between sample and kiper temp ajustments
				float vt2KiperDeltaTemp = getVtToCryoPenetration();			
				// Zero penetration, including an unknown sample diameter, disables tuning.
				if(vt2KiperDeltaTemp > 0){
					float ratioKiperKs = vt2KiperDeltaTemp/cryoInsertPowerToTemperature; 
					
					float actInsertTarget = cu5Modules.insertTeCoSetPoint.getValue();
					
					float delta = sampleTarget - insertSetpointTuningBaseVtuTargetTemp;
					// For example, a penetration of 25 gives a ratio of 27.78, so a 10 K rise in
					// VTU target adds 0.278 to the base setpoint.
					float targetInsertTarget = insertSetpointTuningBaseSetpoint + (delta*ratioKiperKs*0.001f); 
					
					if(lastTargetInsertTarget != targetInsertTarget) {
						rampCounter = 0;
						// The step is taken from the current setpoint, not the old target, so a
						// new target interrupts a running ramp smoothly.
						insertRampDelta = (targetInsertTarget - actInsertTarget)/((float)rampTimeSeconds);
						// A drop of more than 0.1 earns one credit that expires after 3 minutes.
						if(lastTargetInsertTarget > targetInsertTarget+0.1f) {
							// credit expires after +60s and another +2m
							heRefillCreditExpirationTime.add(System.currentTimeMillis()+(60*1000)+(2*60*1000));
							// At most 20 credits are kept, and the oldest is dropped first.
							if(heRefillCreditExpirationTime.size() > 20) {
								heRefillCreditExpirationTime.remove(0);
							}
						}
						// Credit position counts 0.5-step offsets from the base setpoint, rounding
						// up from 0.25 above a step: an offset of 1.3 gives (int)(2.6 + 0.25) = 2.
						// The cast truncates toward zero, so -1.3 gives -2.
						int newHeRefillCreditPosition = (int)(((targetInsertTarget - insertSetpointTuningBaseSetpoint)/0.5f)+0.25f);
						if(newHeRefillCreditPosition != heRefillCreditPosition) {
							if(newHeRefillCreditPosition < heRefillCreditPosition) {
								// Only a downward move earns credits, one per step crossed and at
								// most 20. Each expires after 3 minutes plus 30 s per credit, so 3
								// credits last 270 s.
								int credits = Math.min(20,heRefillCreditPosition - newHeRefillCreditPosition); 
								if(credits > 0) {
									long expiration = System.currentTimeMillis()+(60*1000)+(2*60*1000)+(credits*30*1000); 
									for(int i = 0; i < credits; i++) {
										heRefillCreditExpirationTime.add(expiration);
										if(heRefillCreditExpirationTime.size() > 20) {
											heRefillCreditExpirationTime.remove(0);
										}
									}
									BUtil.println("InsertSeptointTuning.tuneLoop(): added he refill credits, new size: "+heRefillCreditExpirationTime.size());
								}
							}
							heRefillCreditPosition = newHeRefillCreditPosition;
						}
						
						lastTargetInsertTarget = targetInsertTarget;
					}
					
					// The ramp stops after 60 calls even if the target has not been reached.
					if(rampCounter < rampTimeSeconds && insertRampDelta != 0) {
						rampCounter++;
						float target = cu5Modules.insertTeCoSetPoint.getValue() + insertRampDelta; 
						// Snap to the final value once within half a step, so float rounding
						// cannot overshoot. Zeroing the delta ends the ramp.
						if(Math.abs(target-targetInsertTarget) < 0.5f*Math.abs(insertRampDelta)) {
							target = targetInsertTarget;
							insertRampDelta = 0;
						}
						cu5Modules.insertTeCoSetPoint.setValue(target);
					}
				}
			}
		}
	}
	
	public boolean useHeRefillCredit() {
		checkCreditsExpiration();
		if(heRefillCreditExpirationTime.size() > 0) {
			// Credits are consumed oldest first.
			heRefillCreditExpirationTime.remove(0);
			BUtil.println("InsertSeptointTuning.useHeRefillCredit(): using he refill credit, remaining: "+heRefillCreditExpirationTime.size());
			return true;
		}
		return false;
	}
	
	private void checkCreditsExpiration() {
		long currentTime = System.currentTimeMillis();
		Iterator<Long> iter = heRefillCreditExpirationTime.iterator();
		while(iter.hasNext()) {
			Long time = iter.next();
			if(currentTime > time) {
				iter.remove();
			}
		}
	}
	
	private float getVtToCryoPenetration() {
		float vt2KiperDeltaTemp = 0;
		float picsValue = cu5Modules.picsVTtoCryoPenetration.getValue();
		// A reported value of zero is accepted. Otherwise the sample diameter picks 25, 14, or 0
		// when it is 4 or less.
		if( BUtil.isReal( picsValue ) && picsValue > -0.001f) {
			vt2KiperDeltaTemp = cu5Modules.picsVTtoCryoPenetration.getValue();
		}else{
			float sampleDiameter = cu5Modules.picsSampleDiameter.getValue();
			if (BUtil.isReal(sampleDiameter)) {
				if (sampleDiameter > 7.5f) {
					vt2KiperDeltaTemp = 25;
				} else if (sampleDiameter > 4.f) {
					vt2KiperDeltaTemp = 14;
				}
			}
		}				
		return vt2KiperDeltaTemp;
	}

}
