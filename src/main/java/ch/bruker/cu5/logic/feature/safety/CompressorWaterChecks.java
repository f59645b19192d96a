/*
 * Supervises compressor cooling water. The constructor registers a three-way supervision setting
 * in the configuration (Off, Auto On, On; default Auto On) and creates the CcaChecks. initialize
 * turns their checks into an error set, and each loop call runs those checks and publishes the
 * resulting combined action. Other callers read that action through getFinalAction, which hands
 * out a copy, or through isPassiveWarmupNeeded, which looks for a T_DOWN target in it. The
 * published action is the state shared with those readers and is guarded by finalActionLock.
 */
package ch.bruker.cu5.logic.feature.safety;

import ch.bruker.cu5.config.Cu5Definitions.BsnlState;
import ch.bruker.cu5.config.Cu5GuiGroupDefinitions;
import ch.bruker.cu5.config.Cu5PublicDefinitions.Cu5CompressorSupervisionType;
import ch.bruker.cu5.logic.feature.Cu5Io;
import ch.bruker.cu5.logic.feature.Cu5Modules;
import ch.bruker.cu5.logic.feature.ResultingAction;
import ch.bruker.cu5.logic.feature.error.CheckAction.Cu5EmailHeader;
import ch.bruker.cu5.logic.feature.error.CheckActionIfc;
import ch.bruker.cu5.logic.feature.error.CheckCombinedAction;
import ch.bruker.cu5.logic.feature.error.CheckErrorSet;
import ch.bruker.cu5.logic.feature.fsm.liq.BsnlFsm.BsnlFsmTarget;
import ch.bruker.cu5.logic.feature.fsm.main.Cu5Fsm.Cu5FsmTarget;
import ch.bruker.jac.config.Configuration;
import ch.bruker.jac.config.EnumParameter;
import ch.bruker.jac.config.EnumParameter.EnumParameterRange;
import ch.bruker.jac.config.Parameter.IsDefaultSelected;
import ch.bruker.jac.config.Parameter.ParameterAccessLevel;
import ch.bruker.jac.config.Parameter.ParameterLogType;
import ch.bruker.jac.config.Parameter.ParameterStorageClass;
import ch.bruker.jac.config.SimpleEnumParameter;
import ch.bruker.util.BUtil;

import java.util.TreeMap;
import java.util.Vector;

public final class CompressorWaterChecks {
	
	private final Cu5Modules cu5Modules;
	private final Cu5Io cu5Io;
	
	/**
	 * Last action published by loop. It starts empty so readers get a value before the first loop,
	 * and in this class it is only ever replaced as a whole under finalActionLock.
	 */
	private CheckCombinedAction<CompoundTarget, Cu5EmailHeader> finalAction = new CheckCombinedAction<>();
	private Object finalActionLock = new Object();
	
	private CcaChecks ccaChecks;
	private CheckErrorSet<CompoundTarget, Cu5EmailHeader> ccaErrorChecks;
	
	public EnumParameter copmpWaterSupParam;

	public CompressorWaterChecks(final Configuration config, final Cu5Modules cu5Modules) {
		
		this.cu5Modules = cu5Modules;
		this.cu5Io = cu5Modules.cu5Io;
		
		// Maps each supervision type's numeric value to its display label; the numeric value is
		// what the parameter stores and what the checks below compare against.
		final TreeMap<Integer, String> cwsptm = new TreeMap<>();
		cwsptm.put(Cu5CompressorSupervisionType.OFF.value, "Off");
		cwsptm.put(Cu5CompressorSupervisionType.AUTO_ON.value, "Auto On");
		cwsptm.put(Cu5CompressorSupervisionType.ON.value, "On");
		this.copmpWaterSupParam = (EnumParameter) new SimpleEnumParameter("CU5_COMPRESSOR_SUPERVION",
				Cu5GuiGroupDefinitions.MiscCu5.CU5_COMPRESSOR_SUPERVION, IsDefaultSelected.NO,
				"Compressor water supervision",
				new EnumParameterRange(Cu5CompressorSupervisionType.AUTO_ON.value, cwsptm),
				ParameterStorageClass.NON_VOLATILE, ParameterAccessLevel.PAR_PUBLIC, ParameterLogType.EVENT_LOGGED)
				.addto(config);
		
		this.ccaChecks = new CcaChecks(config, cu5Io);
	}
	
	/**
	 * Must run before the first loop or restartChecks, because ccaErrorChecks stays null until
	 * here.
	 */
	public void initialize(final Configuration config) {
		this.ccaChecks.initialize(config);
		
		this.ccaErrorChecks = new CheckErrorSet<>();
		this.ccaErrorChecks.add(this.ccaChecks.getChecks());
	}
	
	public void loop(final ResultingAction actionOnError) {
		checkAutoOn();
		this.ccaChecks.loop();
		// The new action is built completely outside the lock and then swapped in by one
		// assignment, so readers never see a half-filled action and hold the lock only briefly.
		final CheckCombinedAction<CompoundTarget, Cu5EmailHeader> localFinalAction = new CheckCombinedAction<>();
		localFinalAction.addAction(check(actionOnError));
		synchronized (this.finalActionLock) {
			this.finalAction = localFinalAction;	
		}
	}
	
	/**
	 * Counts check passes; each pass hands the same id to resetIfUnused, update and check, then
	 * advances it by one.
	 */
	private int loopId = 0;
	
	private CheckCombinedAction<CompoundTarget, Cu5EmailHeader> check(final ResultingAction actionOnError) {
		final CheckCombinedAction<CompoundTarget, Cu5EmailHeader> finalAction = new CheckCombinedAction<>();
		
		this.ccaErrorChecks.resetIfUnused(this.loopId);
		this.ccaErrorChecks.update(this.loopId);
		
		// Only a failed check adds an action; when the set passes, the returned combined action
		// stays empty.
		if (!this.ccaErrorChecks.check(this.loopId, actionOnError)) {
			finalAction.addAction(this.ccaErrorChecks.getAction());
		}
		
		this.loopId++;
		return finalAction;
	}
	
	public void restartChecks() {
		// Passes Integer.MAX_VALUE, which is at least as large as any id a loop pass uses, instead
		// of the current loopId.
		this.ccaErrorChecks.resetIfUnused(Integer.MAX_VALUE);
	}
	
	public CheckActionIfc<CompoundTarget, Cu5EmailHeader> getFinalAction() {
		synchronized (this.finalActionLock) {
			if (this.finalAction != null) {
				// Returns a copy so callers can keep the action while loop swaps in the next one.
				return this.finalAction.copy();
			}
			return null;
		}
	}
	
	public void onBfbFirmwareDownload() {
		this.ccaChecks.onBfbFirmwareDownload();
	}
	
	public boolean checkReadyForCooldown(final boolean suppressErrorMessage, final ResultingAction actionOnError) {
		boolean errorDetected = false;
		checkAutoOn();
		
		// Cooldown warnings are checked only while supervision is On; Off and Auto On skip them,
		// although checkAutoOn above may have just switched Auto On to On.
		if (this.copmpWaterSupParam.getValue() == Cu5CompressorSupervisionType.ON.value) {
			// only a warning: the cooldown continues regardless of the result
			this.ccaChecks.getCooldownWarningChecks().hasProblemIndependentOfCheck(!suppressErrorMessage,
					ResultingAction.CooldownContinues);
		}
		return errorDetected;
	}
	
	// switches the supervision on as soon as a compressor water sensor delivers real values
	private void checkAutoOn() {
		// Fires only from Auto On, and either sensor delivering a value that BUtil.isReal accepts
		// is enough. The On value is stored non-volatile, so later calls skip this branch; Off is
		// never changed here.
		if (this.copmpWaterSupParam.getValue() == Cu5CompressorSupervisionType.AUTO_ON.value && (BUtil.isReal(this.cu5Io.compressorWaterFlow.getValue()) || BUtil.isReal(this.cu5Io.compressorWaterTemp.getValue()))) {
			this.copmpWaterSupParam.setValueAndUpdate(Cu5CompressorSupervisionType.ON.value);
			BUtil.println("Compressor water supervision is automatically enabled.");
		}
	}
	
	public boolean isPassiveWarmupNeeded() {
		return	isWarmupNeeded(Cu5FsmTarget.T_DOWN);
	}
	
	private boolean isWarmupNeeded(final Cu5FsmTarget cu5FsmTarget) {
		final Vector<CompoundTarget> wishedTargets;
		// Only the target list is read under the lock; the bsnlFsm calls below run without it.
		synchronized (this.finalActionLock) {
			wishedTargets = this.finalAction.getSystemTargetStates();
		}
		// A T_DOWN target in the latest published action means warmup is needed. The bsnlFsm is
		// then set to T_OFF and told to expect the OFF state before true is returned, and every
		// call that finds the target repeats these two calls.
		if (!wishedTargets.isEmpty() && targetsContain(wishedTargets, cu5FsmTarget)) {
			this.cu5Modules.bsnlFsm.setTarget(BsnlFsmTarget.T_OFF);
			this.cu5Modules.bsnlFsm.registerTransitionTo(BsnlState.OFF);
			return true;
		}
		return false;
	}
	
	private boolean targetsContain(final Vector<CompoundTarget> wishedTargets, final Cu5FsmTarget cu5Target) {
		for (final CompoundTarget c : wishedTargets) {
			// Entries without a cu5Target are skipped rather than compared.
			if (c.cu5Target != null && c.cu5Target.equals(cu5Target)) {
				return true;
			}
		}
		return false;
	}
}
