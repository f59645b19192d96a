/*
 * Holds the PWM set-points for fifteen heater and valve channels and encodes them into an int
 * array of 60 entries, four per float, for sending. Values enter through put, which sets a change
 * flag only when a value really differs. getHeaterValvePwmMessage re-encodes every channel at its
 * fixed offset and clears the flag. Callers can poll hasChanged to decide whether a new message is
 * needed.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.nodetree.node.io.FloatCommandsIfc;
import ch.bruker.bfb.nodetree.node.io.PropertyIdIfc;
import ch.bruker.util.BConversion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Cu5IoPwmCommand implements Serializable, FloatCommandsIfc {

    private static final long serialVersionUID = 1137730439148106263L;
    /**
     * Maps each PWM id to a boxed Float in percent; the constructor fills it before anything reads
     * it.
     */
    private final Map<PropertyIdIfc, Object> properties;
    /**
     * Encoded output, reused and overwritten in place on every update rather than reallocated.
     */
    private final int[] message;
    /**
     * Set by put on a real change and cleared by getHeaterValvePwmMessage or clearChanged.
     */
    private boolean hasChange;

    /*
     * The command PWM, voltage, current values
     */
    public Cu5IoPwmCommand() {

        properties = new HashMap<>();
        message = new int[4 * 15]; //15 float values
        hasChange = false;
        
        // Every id must be preloaded here because updateMessage unboxes each entry, and a missing
        // one would make the unboxing of null throw NullPointerException.
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_BSNL_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_H1_STAGE1_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_HX_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_H5_INSERT_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_H6_PREAMP_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_H7_BOTTOM_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_H8_MRI_HEATER, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V4_WC_BYPASS, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V6_HECOMP_SUP, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V7_HECOMP_RET, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V9_WU_BYPASS, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V10_CD_BYPASS, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V5_HE_SUP, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V8_HE_DUMP, 0.0f);
        properties.put(Cu5IoPwmPropertyId.CU5IO_PWM_V8_HE_DUMP_PWM, 0.0f);
        
        // Encodes the initial zeros so the message array is valid from construction on.
        updateMessage();
    }

    @Override
    public void put(PropertyIdIfc property, float value) {
        // The stored Float is unboxed and compared as a float, so putting the same value again
        // leaves the flag untouched. NaN never equals itself and always counts as a change. An id
        // not preloaded by the constructor has no entry, and unboxing null throws
        // NullPointerException.
        if ((Float) (properties.get(property)) != value) {
            properties.put(property, value);
            hasChange = true;
        }
    }

    /**
     * Returns the boxed value as Object; getFloatProperty below gives the same value typed as
     * Float.
     */
    public Object get(Cu5IoPwmPropertyId property) {
        return properties.get(property);
    }

    public Float getFloatProperty(PropertyIdIfc id) {
        return (Float) properties.get(id);
    }

    @Override
    public String getFloatPropertyAsString(PropertyIdIfc propertyId) {
        // Unboxes the Float, so the id must be one of the preloaded ones.
        return Float.toString(getFloatProperty(propertyId));
    }
    
    /**
     * @return the created message from the current PWM Property map
     */
    public int[] getHeaterValvePwmMessage() {
        // Re-encodes every channel before returning and then clears the change flag. The same
        // array instance is returned each time, so a caller holding it sees its contents change on
        // the next update.
        updateMessage();
        hasChange = false;
        return message;
    }

    private void updateMessage() {
        // PWM values are stored in percent and sent as a fraction; V5 and V8 dump values are sent unscaled
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_BSNL_HEATER) / 100), 0);
        // Each channel has a fixed slot four entries wide; for example H1_STAGE1 at 50.0 is
        // encoded as 0.5 into entries 4 to 7.
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_H1_STAGE1_HEATER) / 100), 4);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_HX_HEATER) / 100), 8);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_H5_INSERT_HEATER) / 100), 12);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_H6_PREAMP_HEATER) / 100), 16);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_H7_BOTTOM_HEATER) / 100), 20);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_H8_MRI_HEATER) / 100), 24);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V4_WC_BYPASS) / 100), 28);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V6_HECOMP_SUP) / 100), 32);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V7_HECOMP_RET) / 100), 36);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V9_WU_BYPASS) / 100), 40);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V10_CD_BYPASS) / 100), 44);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V5_HE_SUP)), 48);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V8_HE_DUMP)), 52);
        addFloatToMessage(BConversion.floatToLittleEndianIntArray(getFloatProperty(Cu5IoPwmPropertyId.CU5IO_PWM_V8_HE_DUMP_PWM) / 100), 56);
    }

    /**
     * Adds the array of float to the message at its proper offset
     * 
     * @param floatNumber the four bytes of the float value
     * @param offset the position in the message
     */
    private void addFloatToMessage(int[] floatNumber, int offset) {
        // Copies exactly four entries, so floatNumber needs at least four elements and offset must
        // be at most 56 for the 60-entry array.
        for (int i = 0; i < 4; i++) {
            message[offset + i] = floatNumber[i];
        }
    }

    /**
     * True after a put that changed a value, until the message is fetched or clearChanged is
     * called.
     */
    public boolean hasChanged() {
        return hasChange;
    }

    /**
     * Drops the change flag without re-encoding the message.
     */
    public void clearChanged() {
        hasChange = false;
    }

}
