/*
 * Keeps valve PWM parameters keyed by property id and runs a two-phase power scheme: each set or
 * full-power call moves a shared deadline forward, and updateAllPwm drives six listed valves to
 * 100 until that deadline, then lowers them once to their hold PWM. updateAndWriteToHardware runs
 * that step and then the static hardware update for a given node or the holder's node. Public
 * methods share one instance lock over the map, deadline and flag.
 */
package ch.bruker.cu5.hal;

import ch.bruker.bfb.nodetree.node.SpecificCu5IoNodeIfc;
import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;

import static ch.bruker.bfb.nodetree.node.cu5io.Cu5IoPwmPropertyId.*;

import java.util.HashMap;
import java.util.Map;

public class Cu5IoPwmValveManager {
	
	private final Map<PropertyIdIfc, Cu5IoValvePwmFloatParameter> valves = new HashMap<>();
	
	private long expectedHoldPwmSetTime = 0;
	
	/**
	 * Starts true so the first update after the initial zero deadline lowers valves to hold.
	 */
	private boolean holdPwmNeedsToBeSet = true;
	
	private final NodeHolderIfc nodeHolder;
	
	public Cu5IoPwmValveManager(NodeHolderIfc nodeHolder) {
		this.nodeHolder = nodeHolder;
	}

	/**
	 * Full-power window in milliseconds, added to every deadline.
	 */
	private long fullPowerTime = 1000;
	
	public synchronized void registerPwmValeParameter(Cu5IoPwmPropertyId id, Cu5IoValvePwmFloatParameter param) {
		valves.put(id, param);
	}
	
	public synchronized void setPwmPercent(Cu5IoPwmPropertyId id, float pwmPercent) {
		// An unregistered id makes get return null, so this throws NullPointerException.
		valves.get(id).setValueBestEffort(pwmPercent);
		setExpectedHoldPwmSetTime(fullPowerTime);
	}
	
	public synchronized void setPulseLength(Cu5IoPwmPropertyId id, long pulseLengthMs) {
		// Stored in seconds: 2500 ms becomes 2.5, with the deadline at now plus 3500 ms.
		valves.get(id).setValueBestEffort(pulseLengthMs/1000F);
		setExpectedHoldPwmSetTime(pulseLengthMs + fullPowerTime);
	}
	
	public synchronized void fullPowerCycle() {
		setExpectedHoldPwmSetTime(fullPowerTime);
	}
	
	public synchronized float getPulseLength(Cu5IoPwmPropertyId id) {
		return valves.get(id).getValue();
	}
	
	private void setExpectedHoldPwmSetTime(long waitTime) {
		// Max keeps the later deadline, so a shorter request never cuts an active full-power
		// window short.
		expectedHoldPwmSetTime = Math.max(System.currentTimeMillis()+waitTime, expectedHoldPwmSetTime);
		holdPwmNeedsToBeSet = true;
	}
	
	// Open valves run at full power until the expected time has passed, then drop once to their hold PWM.
	public synchronized void updateAllPwm() {
		if(System.currentTimeMillis()<expectedHoldPwmSetTime) {
			setPwm(valves.get(CU5IO_PWM_V4_WC_BYPASS), true);
			setPwm(valves.get(CU5IO_PWM_V6_HECOMP_SUP), true);
			setPwm(valves.get(CU5IO_PWM_V7_HECOMP_RET), true);
			setPwm(valves.get(CU5IO_PWM_V8_HE_DUMP_PWM), true);
			setPwm(valves.get(CU5IO_PWM_V9_WU_BYPASS), true);
			setPwm(valves.get(CU5IO_PWM_V10_CD_BYPASS), true);
		} else if(holdPwmNeedsToBeSet) {
			setPwm(valves.get(CU5IO_PWM_V4_WC_BYPASS), false);
			setPwm(valves.get(CU5IO_PWM_V6_HECOMP_SUP), false);
			setPwm(valves.get(CU5IO_PWM_V7_HECOMP_RET), false);
			setPwm(valves.get(CU5IO_PWM_V8_HE_DUMP_PWM), false);
			setPwm(valves.get(CU5IO_PWM_V9_WU_BYPASS), false);
			setPwm(valves.get(CU5IO_PWM_V10_CD_BYPASS), false);
			holdPwmNeedsToBeSet = false;
		}
	}
	
	private void setPwm(Cu5IoValvePwmFloatParameter valve, boolean fullPower) {
		if(fullPower) {
			// Values of 1 or less count as closed and are left alone.
			if(valve.getValue()>1) {
				valve.setValueBestEffort(100);
			}
		} else if(valve.getValue()>99) {
			valve.setValueBestEffort(valve.getHoldPwm());
		}
	}
	
	public synchronized boolean updateAndWriteToHardware(SpecificCu5IoNodeIfc cu5IoNode){
		updateAllPwm();
		return Cu5IoPwmFloatParameter.updateHardware(cu5IoNode);
	}
	
	public synchronized boolean updateAndWriteToHardware(){
		return updateAndWriteToHardware(nodeHolder.getSpecificCu5IoNode());
	}

}
