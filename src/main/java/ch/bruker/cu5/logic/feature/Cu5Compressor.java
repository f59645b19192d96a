/*
 * Coordinates the compressor: its on/off output, the serial link through CompressorComm, the
 * cold-head off switch and the combined state shown in parameters. The constructor creates the
 * parameters it owns, and initialize must follow it to look up the rest; loop, restart and the
 * status methods dereference those fields. Each loop call may re-enable communication, runs one
 * communication step and then publishes the combined state. That state comes from the digital
 * compressor state when an answer was received and from the compressor-OK input otherwise.
 * Switching on goes through Cu5CompressorOnOffBooleanParameter, which mirrors each value onto the
 * CU5IO_SW7_COMPRESSOR_ON output.
 */
package ch.bruker.cu5.logic.feature;

import ch.bruker.bfb.nodetree.node.cu5io.Cu5IoDOPropertyId;
import ch.bruker.cu5.config.Cu5Definitions;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.CuPublicCommon;
import ch.bruker.cu5.logic.feature.comm.CompressorComm;
import ch.bruker.jac.config.BooleanParameter;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.FloatParameter;
import ch.bruker.jac.config.JacPublicDefinitions;
import ch.bruker.jac.config.Parameter;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.jac.logic.parameterHistory.BooleanHistory;
import ch.bruker.jac.logic.parameterHistory.Int32History;
import ch.bruker.util.BUtil;
import ch.bruker.util.com.SumitomoComProtocol;

import java.util.TreeMap;

public class Cu5Compressor {

	/**
	 * Countdown of loop calls that see communication disabled and the cable check failing; at 0 or
	 * below communication is enabled and the count restarts at 60.
	 */
	private int counter = 0;
	private CompressorComm compressorComm;
	
	private Cu5Io cu5Io;
	private Cu5Modules cu5Modules;
	
	private BooleanParameter answerReceivedParam, loopComEnableParam;
	private Int32History compressorStateDig;
	
	/**
	 * History of the requested on state; checkCompressorTrouble compares its current value with
	 * the one 20 entries back.
	 */
	public BooleanHistory cu5Sw7CompressorOn; 
	private BooleanHistory cu5IoSw7CompressorOn, cu5IoSw14ColdheadOff, cu5IoDiComprOk;
	
	// parameter are for visualization only in 'State' header of logfile 
	private EnumParameter compressorStateComb;
	private EnumParameter compressorStateCombColdheadRun;
	private FloatParameter compressorWaterFlow, tempOutUnit;
		
	
	/**
	 * Fill targets that determineFillPressure writes and logs in bar: 15.0 for a compressor that
	 * answers, 15.5 when it answers on a bsnlSystem, 17.0 when none answers.
	 */
	private static final float COMPR_FILL_PRESS_FA70 = 15.0f;
	private static final float COMPR_FILL_PRESS_FA70_BSNL = 15.5f;
	private static final float COMPR_FILL_PRESS_NO_COM = 17.0f;
	
	public Cu5Compressor(Configuration config, Cu5Io cu5Io, Cu5Modules cu5Modules) {
		
		this.cu5Io = cu5Io;
		this.cu5Modules = cu5Modules;
		
		compressorComm = new CompressorComm(config);
		
		cu5Sw7CompressorOn = new BooleanHistory(new Cu5CompressorOnOffBooleanParameter(
				"CU5_SW7_COMPRESSOR_ON", Cu5GuiGroupDefinitions.DigitalOutputs.CU5_SW7_COMPRESSOR_ON,
				Parameter.IsDefaultSelected.NO, Cu5IoDOPropertyId.CU5IO_SW7_COMPRESSOR_ON.getName(),
				new BooleanParameter.BooleanParameterRange(false, "on", "off"), Parameter.ParameterStorageClass.VOLATILE,
				Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.PERIODICALLY_LOGGED, this).addto(config), 23);
		
		
		// Display texts for the CompressorState values, used by both combined state parameters.
		TreeMap<Integer, String> cstm = new TreeMap<Integer, String>();
		cstm.put(CuPublicCommon.CompressorState.ERROR.value, "error");
		cstm.put(CuPublicCommon.CompressorState.OK.value, "ok");
		cstm.put(CuPublicCommon.CompressorState.NO_COM.value, "no com");
		cstm.put(CuPublicCommon.CompressorState.LOCAL_OFF.value, "local off");
		cstm.put(CuPublicCommon.CompressorState.LOCAL_ON.value, "local on");
		cstm.put(CuPublicCommon.CompressorState.REMOTE_OFF.value, "remote off");
		cstm.put(CuPublicCommon.CompressorState.REMOTE_ON.value, "remote on");
		cstm.put(CuPublicCommon.CompressorState.COLDHEAD_RUN.value, "ch run");
		cstm.put(CuPublicCommon.CompressorState.COLDHEAD_PAUSE.value, "ch pause");
		cstm.put(CuPublicCommon.CompressorState.FAULT_OFF.value, "fault off");
		cstm.put(CuPublicCommon.CompressorState.OIL_FAULT_OFF.value, "oil fault off");
		
		// Starts at ERROR and is overwritten on each loop from the digital state or the
		// compressor-OK input.
		compressorStateComb = new SimpleEnumParameter(CuPublicCommon.CompressorState.ERROR.value, cstm, Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		compressorStateComb.setLogHeaderInfo(Cu5GuiGroupDefinitions.Compressor.CU5_COMPRESSOR_STATE);
		config.addParameter("CU5_COMPRESSOR_STATE", compressorStateComb, "IN7s: Compr. state", "");

		// Starts at NO_COM and shows NO_COM whenever no answer was received.
		compressorStateCombColdheadRun = new SimpleEnumParameter(CuPublicCommon.CompressorState.NO_COM.value, cstm, Parameter.ParameterStorageClass.VOLATILE, "", Parameter.ParameterAccessLevel.PAR_READ_ONLY);
		config.addParameter("CU5_COMPRESSOR_CHR_STATE", compressorStateCombColdheadRun, "Cold Head Run (FA70 only)", "");
		
		
		TreeMap<Integer, String> chrtm = new TreeMap<Integer, String>();
		chrtm.put(Cu5Definitions.ColdheadRun.START.value, "Start");
		chrtm.put(Cu5Definitions.ColdheadRun.STOP.value, "Stop");

		// The instance is only added to the configuration and not kept here; it reaches this
		// compressor through sendColdHeadRun.
		new Cu5ColdheadRunEnumParameter(
				"CU5_COLDHEAD_RUN", Cu5GuiGroupDefinitions.Compressor.COLDHEAD_RUN, Parameter.IsDefaultSelected.NO,
				Cu5IoDOPropertyId.CU5IO_SW7_COMPRESSOR_ON.getName(), new EnumParameter.EnumParameterRange(Cu5Definitions.ColdheadRun.START.value, chrtm), 
				Parameter.ParameterStorageClass.VOLATILE, Parameter.ParameterAccessLevel.PAR_PROTECTED, Parameter.ParameterLogType.NOT_LOGGED, this).addto(config);
		
		// Read at construction, so both parameters must already be in the configuration;
		// determineFillPressure reads their values.
		compressorWaterFlow = (FloatParameter)config.getParameter("CU5_COMPRESSOR_WATER_FLOW");
		tempOutUnit = (FloatParameter)config.getParameter("COMPRESSOR_TEMP_OUT_UNIT");
	}


	public void initialize(Configuration config) {
		compressorComm.intitialize(config);
		
		answerReceivedParam = (BooleanParameter)config.getParameter("COMPRESSOR_ANSWER_RECEIVED");
		loopComEnableParam = (BooleanParameter)config.getParameter("COMPRESSOR_LOOP_COM_ENABLE");
		compressorStateDig = new Int32History((EnumParameter) config.getParameter("COMPRESSOR_STATE_DIG"));
		cu5IoDiComprOk = new BooleanHistory((BooleanParameter) config.getParameter("CU5IO_COMPRESSOR_OK"));
		cu5IoSw7CompressorOn = new BooleanHistory((BooleanParameter) config.getParameter("CU5IO_SW7_COMPRESSOR_ON"));
		cu5IoSw14ColdheadOff = new BooleanHistory((BooleanParameter) config.getParameter("CU5_SW14_COLDHEAD_OFF"));
		
		
	}
	
	
	
	public void loop() {
		// While communication is disabled and the cable check with 1425.0 to 1574.9999 fails, the
		// counter counts down. With counter at 0, the first such call drops it to -1, enables
		// communication and sets 60. If communication is disabled again, 60 further failing calls
		// pass before it is re-enabled.
		if(!loopComEnableParam.getValue() && !cu5Modules.cu5Safety.checkCablePluggedIn(cu5Io.ridCompressor, 1425.0f, 1574.9999f, ResultingAction.NoEffect, true)) {
			counter--;
			if(counter <= 0) {
				loopComEnableParam.setValue(true);
				counter = 60;
			} 
		}
		
		compressorComm.loop();

		
		// With an answer, both state parameters copy the digital state. Without one, the cold-head
		// state shows NO_COM and the main state falls back to OK or ERROR from the compressor-OK
		// input.
		if(answerReceivedParam.getValue() ) {
			compressorStateCombColdheadRun.setValueAndUpdate(compressorStateDig.getValue());
			compressorStateComb.setValueAndUpdate(compressorStateDig.getValue());
		} else {
			compressorStateCombColdheadRun.setValueAndUpdate(CuPublicCommon.CompressorState.NO_COM.value);
			if(cu5IoDiComprOk.getValue())
				compressorStateComb.setValueAndUpdate(CuPublicCommon.CompressorState.OK.value);
			else
				compressorStateComb.setValueAndUpdate(CuPublicCommon.CompressorState.ERROR.value);
		}
			
	}




	public void restart() {
		// A zero counter makes the next qualifying loop enable communication at once; the on
		// request is cleared and the main state returns to its default before the link restarts.
		counter = 0;
		cu5Sw7CompressorOn.setValue(false);	
		compressorStateComb.setValue(compressorStateComb.getDefaultValue());
		restartCom();
	}


	public void restartCom() {
		compressorComm.restart();
	}


	public boolean isCompressorOk() {
		return cu5IoDiComprOk.getValue();
	}

	
	public boolean isCompressorRunning() {
		
		// Running means supply exceeds return pressure by more than 5.0: 20.0 and 14.0 give 6.0
		// and true, while 20.0 and 15.0 give 5.0 and false.
		if ((cu5Io.heSupplyPressure.getValue() - cu5Io.heReturnPressure.getValue()) > 5.0f) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean isCompressorRunningAndSensorsOk() {
		// An unreal reading on either pressure gives false instead of comparing invalid values.
		if(!BUtil.isUnReal(cu5Io.heSupplyPressure.getValue()) && !BUtil.isUnReal(cu5Io.heReturnPressure.getValue()))
			return isCompressorRunning();
		else
			return false;
	}
	
	
	public void setColdheadEnable(boolean enable) {
		// The output is an off switch, so enabling the cold head writes false.
		cu5IoSw14ColdheadOff.setValue(!enable);
	}
	
	
	public void sendColdHeadRun(boolean run) {
		// Stopping sends WRITE_OFF.
		if(run)
			compressorComm.sendCommand(SumitomoComProtocol.SumitomoCommandEnum.WRITE_COLDHEAD_RUN);
		else 
			compressorComm.sendCommand(SumitomoComProtocol.SumitomoCommandEnum.WRITE_OFF);
	}
	
	
	public boolean getColdheadRunning() {
		// The cold head counts as running when the on request is set and the off switch is not,
		// whatever the pressures show.
		if (cu5Sw7CompressorOn.getValue() && !cu5IoSw14ColdheadOff.getValue())
			return true;
		return false;
	}
	

	public void setCompressor(boolean on) {
		cu5Sw7CompressorOn.setValue(on);
	}
	
	
	protected void setCompressorInternal(boolean on) {
		// Called by Cu5CompressorOnOffBooleanParameter on each internal set, so the output gets
		// the same value as the request.
		cu5IoSw7CompressorOn.setValue(on);
	}
	

	protected JacPublicDefinitions.ConfigurationError updateOnOffRelatedObjects() {
		JacPublicDefinitions.ConfigurationError error = JacPublicDefinitions.ConfigurationError.JAC_DEF_OK;
		// The output history exists only after initialize; before that, updates report OK without
		// touching it.
		if(cu5IoSw7CompressorOn != null) {
			error = cu5IoSw7CompressorOn.getParameter().updateRelatedObjects();
		}
		return error;
	}
	

	public boolean checkCompressorTrouble() {
			
		// Trouble is judged only with more than 22 history entries and the on request set both now
		// and 20 entries back. A missing compressor-OK input then raises MainFSM_CompTrouble and
		// returns true.
		if (cu5Sw7CompressorOn.getHistorySize() > 22 && cu5Sw7CompressorOn.getValue() && cu5Sw7CompressorOn.getValue(-20)) {

			boolean compressorTrouble = !isCompressorOk();
			
			if (compressorTrouble) Cu5Err.MainFSM_CompTrouble.raise();
			return compressorTrouble;			
		}
		return false;
	}

	
	
	public void determineFillPressure(){
		
		String logString = "";
		
		// Runs only with autoCompressorFillTargetDetection on; otherwise the fill target is left
		// as it is.
		if(cu5Modules.autoCompressorFillTargetDetection.getValue()) {
			// With an answer, an unreal water flow and an outlet temperature below -20.0 select
			// 15.5 on bsnlSystem and 15.0 otherwise. Any other combination raises
			// MainFSM_CompFillDetectionFailed and leaves the target unchanged.
			if(answerReceivedParam.getValue()) {
				// check water values for FA70 compressor only. With last 3 values, 
				// we have as much as possible information that we can determine the kind of connected compressor.
				if( BUtil.isUnReal(compressorWaterFlow.getValue()) && tempOutUnit.getValue() < -20.0f) { 
					if(cu5Modules.bsnlSystem.getValue()) {
						cu5Modules.compressorFillTarget.setValue(COMPR_FILL_PRESS_FA70_BSNL);
						logString = "Comressor with com ifc and BSNL";
					}
					else {
						cu5Modules.compressorFillTarget.setValue(COMPR_FILL_PRESS_FA70);
						logString = "Comressor with com ifc";	
					} 
				} else {
					Cu5Err.MainFSM_CompFillDetectionFailed.raise();
				}
			} else {
				// Without an answer, a real water flow reading selects 17.0, and an unreal one
				// raises the detection failure.
				if( BUtil.isUnReal(compressorWaterFlow.getValue())) {
					Cu5Err.MainFSM_CompFillDetectionFailed.raise();
				} else {
					cu5Modules.compressorFillTarget.setValue(COMPR_FILL_PRESS_NO_COM);
					logString = "No compressor with com ifc";
				}
			}	
			// After a failed detection logString stays empty, so nothing is printed.
			if(!logString.isEmpty())
				BUtil.println(logString +  " detected, setting target fill pressure to " + cu5Modules.compressorFillTarget.getValue() + "bar");
		}
	}		

}
