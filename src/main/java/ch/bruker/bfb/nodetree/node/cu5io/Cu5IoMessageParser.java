/*
 * Decodes raw CU5IO message bytes into an input state, an output state or a configuration object.
 * Each public method creates a fresh result object and a BfbParseIndex at offset 0, then reads
 * fields one after another through BfbParseUtil, so the order of the calls is the message layout.
 * Packed digital bytes are split into booleans with bit masks. Any exception during a parse is
 * logged with a hex dump of the bytes, and the method returns null instead of a partly filled
 * object. The methods share no instance state, since the class has no instance fields.
 */
package ch.bruker.bfb.nodetree.node.cu5io;

import ch.bruker.bfb.message.parser.BfbParseIndex;
import ch.bruker.bfb.message.parser.BfbParseUtil;
import ch.bruker.util.BConversion;
import ch.bruker.util.BUtil;

import java.io.Serializable;

/**
 * This class contains the methods for parsing CU5IO messages to
 * corresponding objects. Parsed messages can be CU5IO Input State,
 * CU5IO Output State or CU5IO Configuration.
 *
 */
public class Cu5IoMessageParser implements Serializable {
    
    /**
     * Fixed serialization id; the parser holds no fields, so only the class identity is
     * serialized.
     */
    private static final long serialVersionUID = -3542408282528022444L;
   
    /**
     * Parses a CU5IO Input State message to Cu5IoInputState Object.
     * 
     * @param messageContent raw message bytes
     * @return the parsed input state, or null on a parse error
     */
    public synchronized Cu5IoInputState parseInputState(byte[] messageContent) {

        // A new state and a new index are made per call, so nothing carries over from a previous
        // message; the state is replaced by null if any read below fails.
        Cu5IoInputState state = new Cu5IoInputState();
        BfbParseIndex index = new BfbParseIndex(0);
        try {

            // Thirty-two integer readings follow in fixed order, each getInt continuing from where
            // the shared index was left, so inserting, removing or reordering one line shifts
            // every later field, including the digital bytes at the end.
            state.put(Cu5IoInputStatePropertyId.CU5IO_INSERT_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_STAGE1_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_STAGE2_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            // Vacuum, pressure, fan speed and partial-load readings pass a second float to
            // Cu5IoSensorValue (1000, 1e-5, 60 or 0.01 in this method), while the other readings
            // use the one-argument constructor.
            state.put(Cu5IoInputStatePropertyId.CU5IO_CRP_VACUUM, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1000));
            state.put(Cu5IoInputStatePropertyId.CU5IO_PREAMP_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_CCIN_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_CCOUT_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_WCIN_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_WCOUT_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_SAMPLE_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_BOTTOM_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_HESUP_PRESSURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1e-5));
            state.put(Cu5IoInputStatePropertyId.CU5IO_HERET_PRESSURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1e-5));
            state.put(Cu5IoInputStatePropertyId.CU5IO_CU_VACUUM, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1000));
            state.put(Cu5IoInputStatePropertyId.CU5IO_LCOUT_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            
            // The three gas pressures take the same 1e-5 factor as the two pressures just above.
            state.put(Cu5IoInputStatePropertyId.CU5IO_MAIN_GAS_PRESSURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1e-5));
            state.put(Cu5IoInputStatePropertyId.CU5IO_BACKUP_GAS_PRESSURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1e-5));
            state.put(Cu5IoInputStatePropertyId.CU5IO_VT_GAS_PRESSURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 1e-5));
            
            // Both fan speeds take the factor 60.
            state.put(Cu5IoInputStatePropertyId.CU5IO_FAN1_SPEED, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 60));
            state.put(Cu5IoInputStatePropertyId.CU5IO_FAN2_SPEED, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 60));
            
            state.put(Cu5IoInputStatePropertyId.CU5IO_MRI_RF_WIN_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_MRI_RF_WIN_LIM_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_PARTIAL_LOAD_VACUUM, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index), (float) 0.01));
            state.put(Cu5IoInputStatePropertyId.CU5IO_RES_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_RP_CURRENT, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_HX_CURRENT, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_IO_BOARD_TEMPERATURE, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            
            // The five readings in this group use the one-argument constructor like the
            // temperatures.
            state.put(Cu5IoInputStatePropertyId.CU5IO_RID_CRP, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_RID_COMPRESSOR, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_RID_BOTTOM, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_RID_BSNL, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            state.put(Cu5IoInputStatePropertyId.CU5IO_RID_VBSNL, new Cu5IoSensorValue(BfbParseUtil.getInt(messageContent, index)));
            
            // Bits 1 to 5 of this byte become flags and bit 0 is not mapped; for example 0x16
            // (binary 00010110) gives COMPRESSOR_OK, TP_ON_SPEED and TP_NO_ERROR true and
            // TP_HIGH_POWER and TP_RESERVED false.
            byte digIn = BfbParseUtil.getByte(messageContent, index);            
            state.put(Cu5IoInputStatePropertyId.CU5IO_COMPRESSOR_OK, ((digIn & (1 << 1)) > 0));
            state.put(Cu5IoInputStatePropertyId.CU5IO_TP_ON_SPEED, ((digIn & (1 << 2)) > 0));
            state.put(Cu5IoInputStatePropertyId.CU5IO_TP_HIGH_POWER, ((digIn & (1 << 3)) > 0));
            state.put(Cu5IoInputStatePropertyId.CU5IO_TP_NO_ERROR, ((digIn & (1 << 4)) > 0));
            state.put(Cu5IoInputStatePropertyId.CU5IO_TP_RESERVED, ((digIn & (1 << 5)) > 0));
            
            //Additional DigIn byte 
            digIn = BfbParseUtil.getByte(messageContent, index);
            //Additional DigIn byte

            digIn = BfbParseUtil.getByte(messageContent, index);
            // The uncalibrated flag is bit 0 of the third digital byte; the two getByte calls
            // above move the index past the second byte, whose bits are not mapped to any
            // property.
            state.put(Cu5IoInputStatePropertyId.CU5IO_UNCALIBRATED, ((digIn & 1) > 0));
                    
        } catch (Exception ex) {
            // Any exception, such as reading past the end of a short array, lands here, so callers
            // must check for null rather than expect an exception.
            BUtil.println("Cu5IoMessageParser.parseInputState(): Parse error parsing:" + BConversion.byteArrayToHexString(messageContent));
            ex.printStackTrace();
            state = null;
        }

        // Holds either the fully parsed state or null, never a partial result.
        return state;
    }

    /**
     * Parses a CU5IO Output State message to Cu5IoOutputState Object.
     * 
     * @param messageContent raw message bytes
     * @return the parsed output state, or null on a parse error
     */
    public synchronized Cu5IoOutputState parseOutputState(byte[] messageContent) {

        // The output state exposes pwmValues and digOut maps that are filled directly in read
        // order.
        Cu5IoOutputState state = new Cu5IoOutputState();
        BfbParseIndex index = new BfbParseIndex(0);

        try {
            
            //PWM
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_BSNL_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            // Every PWM float read is multiplied by 100 before storing, so a received 0.375 is
            // stored as 37.5; twelve floats are read before the digital bytes.
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_H1_STAGE1_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_HX_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_H5_INSERT_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_H6_PREAMP_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_H7_BOTTOM_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_H8_MRI_HEATER, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_V4_WC_BYPASS, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_V6_HECOMP_SUP, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_V7_HECOMP_RET, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_V9_WU_BYPASS, 100 * BfbParseUtil.getFloat(messageContent, index));
            state.pwmValues.put(Cu5IoPwmPropertyId.CU5IO_PWM_V10_CD_BYPASS, 100 * BfbParseUtil.getFloat(messageContent, index));

            //DigOut first byte
            byte digOut = BfbParseUtil.getByte(messageContent, index);
            // Only bits 6 and 7 of the first digital output byte are mapped. The test is still
            // correct for bit 7: the byte is sign-extended, so 0x80 becomes a negative int,
            // masking with 128 leaves 128, and the result is greater than zero.
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V18_PARTIAL_LOAD, (digOut & (1 << 6)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW6_PREAMP_OFF, (digOut & (1 << 7)) > 0);

            //DigOut second byte
            digOut = BfbParseUtil.getByte(messageContent, index);
            // All eight bits of the second byte are mapped; for example 0x81 sets BVT_ENABLE and
            // COLDHEAD_OFF true and the other six false.
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW10_BVT_ENABLE, (digOut & (1 << 0)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW11_SAMPLE_SUPPLY,(digOut & (1 << 1)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW12_MRI_ALARM, (digOut & (1 << 2)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW20_TP_REM_PRIO, (digOut & (1 << 3)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW21_TP_RESET_ERROR, (digOut & (1 << 4)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW3_TP_ON, (digOut & (1 << 5)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW2_RP_ON, (digOut & (1 << 6)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW14_COLDHEAD_OFF, (digOut & (1 << 7)) > 0);

            //DigOut third byte
            digOut = BfbParseUtil.getByte(messageContent, index);
            // The third byte also maps all eight bits, from bit 0 (V11) to bit 7 (V19).
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V11_PROBE_VACUUM, (digOut & (1 << 0)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V12_COLDBOX_VACUUM, (digOut & (1 << 1)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V13_EMERG_LIFT, (digOut & (1 << 2)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_ON, (digOut & (1 << 3)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V14_EM_VT_GAS_OFF, (digOut & (1 << 4)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V15_CRP_VACUUM, (digOut & (1 << 5)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V17_BSNL, (digOut & (1 << 6)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V19_VT_CALIB, (digOut & (1 << 7)) > 0);

            //DigOut fourth byte
            digOut = BfbParseUtil.getByte(messageContent, index);
            // Only bits 0 to 4 of the fourth byte are mapped, and this is the last field read.
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V20_EM_VT_GAS_CLOSE, (digOut & (1 << 0)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V21_RES1, (digOut & (1 << 1)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V22_RES2, (digOut & (1 << 2)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_V23_RES3, (digOut & (1 << 3)) > 0);
            state.digOut.put(Cu5IoDOPropertyId.CU5IO_SW7_COMPRESSOR_ON, (digOut & (1 << 4)) > 0);

        } catch (Exception ex) {
            // Same failure handling as the input parser: log the bytes as hex, print the trace and
            // return null.
            BUtil.println("Cu5IoMessageParser.parseOutputState(): Parse error parsing:" + BConversion.byteArrayToHexString(messageContent));
            ex.printStackTrace();
            state = null;
        }

        return state;
    }

    /**
     * Parses a CU5IO Configuration message to Cu5IoConfiguration Object.
     * 
     * @param messageContent raw message bytes
     * @return the parsed configuration, or null on a parse error
     */
    public synchronized Cu5IoConfiguration parseConfiguration(byte[] messageContent) {

        // The configuration is three floats read in order into the value fields of its three
        // frequency holders.
        Cu5IoConfiguration configuration = new Cu5IoConfiguration();
        BfbParseIndex index = new BfbParseIndex(0);

        try {
            configuration.heaterPwmFrequency.value = BfbParseUtil.getFloat(messageContent, index);
            configuration.mriHeaterPwmFrequency.value = BfbParseUtil.getFloat(messageContent, index);
            configuration.valvePwmFrequency.value = BfbParseUtil.getFloat(messageContent, index);
        } catch (Exception ex) {
            BUtil.println("Cu5IoMessageParser.parseConfiguration(): Parse error parsing:" + BConversion.byteArrayToHexString(messageContent));
            ex.printStackTrace();
            configuration = null;
        }

        // Returns null if any of the three reads failed.
        return configuration;
    }

}
