package ch.bruker.cu5.hal;

import ch.bruker.cu5.config.Cu5PublicDefinitions;
import ch.bruker.util.BUtil;

/**
 *	This class includes the sensor curves (Si410, DT470, Si540) and provides functions
 * to convert measured values using these curves.
 */
public class SensorCurves {

	/** This field holds the sensor curve measured Voltage data. */
	private static final float[] lutSi410Volt = { 0.2043f, 0.2283f, 0.2761f, 0.3237f, 0.3709f, 0.4178f, 0.4644f, 0.5107f, 0.5567f, 0.6024f, 
												  0.6477f, 0.6926f, 0.7369f, 0.7806f, 0.8235f, 0.8655f, 0.9062f, 0.9457f, 0.9832f, 1.0014f,
												  1.0190f, 1.0361f, 1.0530f, 1.0696f, 1.0855f, 1.1014f, 1.1069f, 1.1114f, 1.1146f, 1.1192f,
												  1.1293f, 1.1524f, 1.1759f, 1.2151f, 1.2517f, 1.2918f, 1.3385f, 1.3956f, 1.4723f, 1.5659f,
												  1.6530f, 1.7086f };
	
	/** This field holds the sensor curve measured temperature data (corresponding to lutSi410Volt). */
	private static final float[] lutSi410Temp = { 450,440,420,400,380,360,340,320,300,280,
												  260,240,220,200,180,160,140,120,100,90,
												  80,70,60,50,40,30,27,25,24,23,
												  22,21,20,18,16,14,12,10,8,6,
												  4,2};

	/** This field holds the sensor curve measured Voltage data. */
	private static final float[] lutDT470Volt = { 0.09062f,0.12547f,0.17464f,0.22463f,0.27456f,0.32416f,0.37337f,0.42221f,0.47069f,0.51892f,
												  0.56690f,0.61465f,0.66208f,0.70908f,0.75554f,0.80138f,0.84650f,0.89072f,0.93383f,0.97550f,
												  0.99565f,1.01525f,1.03425f,1.05267f,1.05988f,1.06700f,1.07402f,1.08093f,1.08781f,1.09490f,
												  1.10263f,1.10945f,1.11517f,1.12463f,1.13598f,1.15558f,1.17705f,1.19645f,1.21440f,1.23184f,
												  1.24928f,1.26702f,1.28527f,1.30422f,1.32412f,1.34530f,1.36809f,1.39287f,1.42013f,1.45048f,
												  1.48443f,1.52166f,1.56027f,1.59782f,1.63263f,1.66292f,1.68786f };
	
	/** This field holds the sensor curve measured temperature data (corresponding to lutDT470Volt). */
	private static final float[] lutDT470Temp =	{ 475, 460, 440, 420, 400, 380, 360, 340, 320, 300,
		                                          280, 260, 240, 220, 200, 180, 160, 140, 120, 100,
		                                           90,  80,  70,  60,  56,  52,  48,  44,  40,  36,
		                                           32,  29,  27,  25,  24,  23,  22,  21,  20,  19,
		                                           18,  17,  16,  15,  14,  13,  12,  11,  10,   9,
		                                            8,   7,   6,   5,   4,   3,   2 };

	/** This field holds the sensor curve measured Voltage data. */
	private static final float[] lutSi540Volt = { 0.16288f,0.18751f,0.23704f,0.28657f,0.33610f,0.38563f,0.43517f,0.48465f,0.53300f,0.58042f,
	                                              0.62782f,0.67460f,0.72063f,0.76586f,0.81044f,0.85387f,0.89595f,0.93611f,0.97462f,0.99253f,
	                                              1.01005f,1.02705f,1.04344f,1.05951f,1.07433f,1.08700f,1.09385f,1.10011f,1.10354f,1.10706f,
	                                              1.11086f,1.11566f,1.12344f,1.14885f,1.17790f,1.22093f,1.26606f,1.32413f,1.40744f,1.51400f,
	                                              1.61535f,1.67900f };
	
	/** This field holds the sensor curve measured temperature data (corresponding to lutSi540Volt). */
	private static final float[] lutSi540Temp =  { 450,440,420,400,380,360,340,320,300,280,
	                                               260,240,220,200,180,160,140,120,100,90,
	                                               80, 70, 60, 50, 40, 30, 27, 25, 24, 23,
	                                               22, 21, 20, 18, 16, 14, 12, 10, 8, 6,
	                                               4, 2 };

	/**
	 * This funtion translates from a measured sensor value into temperature for a given curve.
	 * @param fVal The actual value from the sensor (Volt).
	 * @param curve The curve to interpolate on.
	 * @return The temperature corresponding to the provided input.
	 */
	public static float getValue(float fVal, Cu5PublicDefinitions.SensorCurve curve) {

		//	do not do any calculations if the value is not real
		if( BUtil.isUnReal(fVal))
		return fVal;
		
		float[] volt = null;  // Curve voltage data
		float[] temp = null;  // Curve temperature data
		int dataPoints = 0;   // # of table points

		// Get curve data
		switch (curve) {

		case DT_470 :
			volt = lutDT470Volt;
			temp = lutDT470Temp;
			dataPoints = lutDT470Volt.length;
			break;
			
		case SI_410 :
			volt = lutSi410Volt;
			temp = lutSi410Temp;
			dataPoints = lutSi410Volt.length;
			break;
			
		case SI_540 :
			volt = lutSi540Volt;
			temp = lutSi540Temp;
			dataPoints = lutSi540Volt.length;
			break;

		case VOLT_160 :
			return fVal;

		case VOLT_2500 :
			return fVal;

		default :
			return Float.NaN;
		}

		// Find index (data point) of measured value
		float ret = 0.0f;
		if (fVal < volt[0])
			ret = Float.NEGATIVE_INFINITY;  // Less than minimum value
		else if (fVal > volt[dataPoints - 1]) 
			ret = Float.POSITIVE_INFINITY;  // More than maximum value
		else {  // In curve range

			//	now binary search
			int nCurr, nNext, nMid;
			nNext = dataPoints - 1;
			nCurr = 0;

			while(nNext - nCurr > 1)
			{
				//	next position ( a shift is used as divide inclusive a floor operation)
				nMid = (nNext+nCurr)>>1;

				//	which side of the interval?
				if( volt[nMid]>fVal)
					//	upper half
	  				nNext = nMid;
				else
					//	lower half
					nCurr = nMid;
			}
			//	fVal now is between nCurr and nNext, do the linear interpolation
			ret = ((fVal-volt[nCurr]) / (volt[nNext] - volt[nCurr])) * (temp[nNext] - temp[nCurr]) + temp[nCurr];
		}

		// Return temperature
		return ret;
	}

	/**
	 * This function translates from a temperature calculation into a reversed value acc. given curve
	 * @param fTemp The actual temperature
	 * @param curve The curve to interpoalte on
	 * @return The measured value corresponding to the provided input.
	 */
	public static float getReversedValue(float fTemp, Cu5PublicDefinitions.SensorCurve curve) {

		//	do not do any calculations if the value is not real
		if( BUtil.isUnReal(fTemp))
			return fTemp;
		
		float[] volt = null; // Curve voltage data
		float[] temp = null; // Curve temperature data
		int dataPoints = 0; // # of table points

		// Get curve data
		switch (curve) {

			case DT_470: 
			{
				volt = lutDT470Volt;
				temp = lutDT470Temp;
				dataPoints = lutDT470Temp.length;
				break;
			}

			case SI_410: 
			{
				volt = lutSi410Volt;
				temp = lutSi410Temp;
				dataPoints = lutSi410Temp.length;
				break;
			}
				
			case SI_540: 
			{
				volt = lutSi540Volt;
				temp = lutSi540Temp;
				dataPoints = lutSi410Temp.length;
				break;
			}

			case VOLT_160: 
			{
			return fTemp;
			}

			case VOLT_2500: 
			{
			return fTemp;
			}

			default:
			{
			return Float.NaN;
			}
		}

		float ret = 0.0f;
		// Find index (data point) of measured value
		if (fTemp > temp[0]) {
			
			// More than maximum value:
			ret = Float.NEGATIVE_INFINITY;
		} 
		else if (fTemp < temp[dataPoints-1]) {
			
			// Less than minimum value:
			ret = Float.POSITIVE_INFINITY;
		} 
		else { 
			// In curve range

			//	now binary search
			int nCurr, nNext, nMid;
			nCurr = 0;
			nNext = dataPoints-1;

			while(nNext - nCurr > 1)
			{
				//	next position ( a shift is used as divide inclusive a floor operation)
				nMid = (nNext+nCurr)>>1;

				//	which side of the interval?
				if( temp[nMid]>fTemp)
					//	lower half
					nCurr = nMid;
				else
					//	upper half
	  				nNext = nMid;
			}
			//	fTemp now is between nCurr and nNext, do the linear interpolation
			ret = ((fTemp-temp[nNext]) / (temp[nCurr] - temp[nNext])) * (volt[nCurr] - volt[nNext]) + volt[nNext];
		}

		// Return Volt
		return ret;
	}
}
