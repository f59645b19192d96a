package ch.bruker.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains generic math methods.
 * 
 */
public final class BMath {

	/**
	 * Normalizes one signal (e.g. int[]). All values of the resulting signal
	 * will be in the range [-1, ..., 1].
	 * 
	 * @param input
	 *            signal to be normalized
	 * @param output
	 *            output signal
	 */
	public static void normalize(int[] input, double[] output) {
		// output must be at least as long as input. Example: {2, -4, 1} gives {0.5, -1, 0.25}.
		int maxAbsValue = 0;
		for (int i = 0; i < input.length; i++) {
			maxAbsValue = Math.max(maxAbsValue, Math.abs(input[i]));
		}
		// If all values are zero, or input is empty, output is left untouched rather than zeroed.
		if (maxAbsValue == 0) {
			return;
		}
		for (int i = 0; i < input.length; i++) {
			output[i] = input[i] / (double) maxAbsValue;
		}
	}

	/**
	 * Normalizes one signal (e.g. double[]). All values of the resulting signal
	 * will be in the range [-1, ..., 1].
	 * 
	 * @param input
	 *            signal to be normalized
	 * @param output
	 *            output signal, can be same as input signal
	 */
	public static void normalize(double[] input, double[] output) {
		double maxAbsValue = 0;
		for (int i = 0; i < input.length; i++) {
			maxAbsValue = Math.max(maxAbsValue, Math.abs(input[i]));
		}
		// A single NaN makes maxAbsValue NaN, which is not 0, so every output value becomes NaN.
		if (maxAbsValue == 0) {
			return;
		}
		for (int i = 0; i < input.length; i++) {
			output[i] = input[i] / maxAbsValue;
		}
	}

	/**
	 * Copy input to output signal. Both signals must have the same length.
	 * 
	 * @param input
	 * @param output
	 */
	public static void copy(double[] input, double[] output) {
		for (int i = 0; i < input.length; i++) {
			output[i] = input[i];
		}
	}

	/**
	 * output = abs(input)
	 * 
	 * @param input
	 * @param output
	 */
	public static void abs(double[] input, double[] output) {
		for (int i = 0; i < input.length; i++) {
			output[i] = Math.abs(input[i]);
		}
	}

	/**
	 * output = scale * input + offset. Missing values (NaN) stay missing.
	 * 
	 * @param input
	 * @param output
	 * @param scale
	 * @param offset
	 */
	public static void scale(double[] input, double[] output, double scale,
			double offset) {
		for (int i = 0; i < input.length; i++) {
			if (Double.isNaN(input[i])) {
				// missing value
				output[i] = Double.NaN;
				continue;
			}
			output[i] = scale * input[i] + offset;
		}
	}

	/**
	 * output = scale * (input1 + input2) + offset. Missing values are not
	 * handled properly, the resulting value will be NaN if one of the two input
	 * signals has a missing value.
	 * 
	 * @param input1
	 * @param input2
	 * @param output
	 * @param scale
	 * @param offset
	 */
	public static void add(double[] input1, double[] input2, double[] output,
			double scale, double offset) {
		for (int i = 0; i < input1.length; i++) {
			output[i] = scale * (input1[i] + input2[i]) + offset;
		}
	}

	/**
	 * output = scale * (input1 - input2) + offset. Missing values are not
	 * handled properly, the resulting value will be NaN if one of the two input
	 * signals has a missing value.
	 * 
	 * @param input1
	 * @param input2
	 * @param output
	 * @param scale
	 * @param offset
	 */
	public static void diff(double[] input1, double[] input2, double[] output,
			double scale, double offset) {
		for (int i = 0; i < input1.length; i++) {
			output[i] = scale * (input1[i] - input2[i]) + offset;
		}
	}

	/**
	 * Returns the maximum distance (absolute values) between input1 and input2.
	 * Missing values are not handled properly.
	 * 
	 * @param input1
	 * @param input2
	 * @return maximum distance
	 */
	public static double getMaxDistance(double[] input1, double[] input2) {
		double maxDistance = 0;
		for (int i = 0; i < input1.length; i++) {
			// Math.max returns NaN if either argument is NaN, so one missing value makes the
			// result NaN.
			maxDistance = Math.max(maxDistance, Math.abs(input1[i] - input2[i]));
		}
		return maxDistance;
	}

	/**
	 * Returns the sum of the squared differences between input1 and input2 (no
	 * normalization). Missing values are not handled properly, the resulting
	 * value will be NaN if one of the two input signals has a missing value.
	 * 
	 * @param input1
	 * @param input2
	 * @return sum of squared differences
	 */
	public static double correlate(double[] input1, double[] input2) {
		double correlation = 0;
		for (int i = 0; i < input1.length; i++) {
			double d = input1[i] - input2[i];
			correlation += d * d;
		}
		return correlation;
	}

	/**
	 * Calculates the 1st derivative of a signal, i.e. output[i] = input[i+1] -
	 * input[i]. The last value will be set equal to the 2nd last value.
	 * Missing values are not handled properly, the resulting
	 * value will be NaN if one of the two neigboring input values has a missing
	 * value.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal
	 */
	public static void derivative1(double[] input, double[] output) {
		// Needs length of at least 2. This works in place, because output[i] is written only after
		// input[i] and input[i+1] are read, and later steps read only higher indices. Example: {1,
		// 4, 9} gives {3, 5, 5}.
		for (int i = 0; i < input.length - 1; i++) {
			output[i] = input[i + 1] - input[i];
		}
		output[input.length - 1] = output[input.length - 2];
	}

	/**
	 * Calculates the 2nd derivative of a signal, i.e. output[i] = input[i+1] -
	 * 2*input[i] + input[i-1]. The first and the last value will be set equal
	 * to the 2nd value and 2nd last value respectively. The operation cannot
	 * be executed in-place, i.e. input and output cannot be the same array.
	 * Missing values are not handled properly, the resulting value will be NaN
	 * if one of the three neigboring input values has a missing value.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 */
	public static void derivative2(double[] input, double[] output) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		// Needs length of at least 3. Example: {1, 4, 9, 16} gives {2, 2, 2, 2}.
		for (int i = 1; i < input.length - 1; i++) {
			output[i] = input[i + 1] - 2 * input[i] + input[i - 1];
		}
		output[0] = output[1];
		output[input.length - 1] = output[input.length - 2];
	}

	/**
	 * Calculates the 3rd derivative of a signal, i.e. output[i] = input[i+2] -
	 * 3*input[i+1] + 3*input[i] - input[i-1]. The first value and the last two
	 * values will be set equal to the 2nd value and 3rd last value respectively.
	 * The operation cannot be executed in-place, i.e. input and output cannot be
	 * the same array. Missing values are not handled properly, the resulting
	 * value will be NaN if one of the four neigboring input values has a
	 * missing value.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 */
	public static void derivative3(double[] input, double[] output) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		// Needs length of at least 4. The stencil spans i-1 to i+2, so it is not centred on i.
		for (int i = 1; i < input.length - 2; i++) {
			output[i] = input[i + 2] - 3 * input[i + 1] + 3 * input[i]
					- input[i - 1];
		}
		output[0] = output[1];
		output[input.length - 2] = output[input.length - 3];
		output[input.length - 1] = output[input.length - 3];
	}

	/**
	 * Calculates the 4th derivative of a signal, i.e. output[i] = input[i+2] -
	 * 4*input[i+1] + 6*input[i] - 4*input[i-1] + input[i-2]. The first two and
	 * the last two values will be set equal to the 3rd value and 3rd last value
	 * respectively. The operation cannot be executed in-place, i.e. input and
	 * output cannot be the same array. Missing values are not handled properly,
	 * the resulting value will be NaN if one of the 5 neigboring input values
	 * has a missing value.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 */
	public static void derivative4(double[] input, double[] output) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		// Needs length of at least 5. The stencil spans i-2 to i+2.
		for (int i = 2; i < input.length - 2; i++) {
			output[i] = input[i + 2] - 4 * input[i + 1] + 6 * input[i] - 4
					* input[i - 1] + input[i - 2];
		}
		output[0] = output[2];
		output[1] = output[2];
		output[input.length - 2] = output[input.length - 3];
		output[input.length - 1] = output[input.length - 3];
	}

	/**
	 * Calculates the 5th derivative of a signal, i.e. output[i] = input[i+3] -
	 * 5*input[i+2] + 10*input[i+1] - 10*input[i] + 5*input[i-1] - input[i-2].
	 * The first two and the last three values will be set equal to the 3rd value
	 * and 4th last value respectively. The operation cannot be executed
	 * in-place, i.e. input and output cannot be the same array. Missing values
	 * are not handled properly.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 */
	public static void derivative5(double[] input, double[] output) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		// Needs length of at least 6. The stencil spans i-2 to i+3.
		for (int i = 2; i < input.length - 3; i++) {
			output[i] = input[i + 3] - 5 * input[i + 2] + 10 * input[i + 1]
					- 10 * input[i] + 5 * input[i - 1] - input[i - 2];
		}
		output[0] = output[2];
		output[1] = output[2];
		output[input.length - 3] = output[input.length - 4];
		output[input.length - 2] = output[input.length - 4];
		output[input.length - 1] = output[input.length - 4];
	}

	/**
	 * Calculates the nth derivative of a signal (n = 0 ... 5).
	 * Missing values are not handled properly.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 */
	public static void derivativeN(double[] input, double[] output, int n) {
		switch (n) {

		case 0:

			// Only n = 0 and n = 1 accept the same array for input and output; orders 2 to 5
			// throw.
			copy(input, output);
			break;
		case 1:

			derivative1(input, output);
			break;
		case 2:

			derivative2(input, output);
			break;
		case 3:

			derivative3(input, output);
			break;
		case 4:

			derivative4(input, output);
			break;
		case 5:

			derivative5(input, output);
			break;
		default:

			throw new IllegalArgumentException(n + "th derivative not available");
		}
	}

	/**
	 * Returns the 1st integral of a signal. Missing values are not handled
	 * properly, all values after the first missing value will be missing.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, can be the same array as input
	 * @param startValue
	 *            first value of output signal
	 */
	public static void integral1(double[] input, double[] output, double startValue) {
		// input[0] is never read; startValue takes its place. Example: {5, 1, 2} with start 10
		// gives {10, 11, 13}. This works in place, since each step reads only output[i-1] and
		// input[i].
		output[0] = startValue;
		for (int i = 1; i < input.length; i++) {
			output[i] = output[i - 1] + input[i];
		}
	}

	/**
	 * Kernels are cached by width and the same array is returned on every call, so callers must
	 * not modify it.
	 */
	private static final Map<Integer, double[]> gaussianKernelMap = new TreeMap<Integer, double[]>();

	private static double[] calculateGaussianKernel(int width) {
		double[] kernel = new double[width];
		// sigma = width / 6 makes the kernel span about ±3 sigma.
		double sigma = width / 6.0;
		double c = -0.5 / (sigma * sigma);
		// Samples sit at pixel centres. Width 5 gives x = -2 to 2; width 4 gives x = -1.5, -0.5,
		// 0.5, 1.5. The kernel is then scaled so that it sums to 1.
		double offset = 0.5 - width / 2.0;
		double sum = 0;
		for (int i = 0; i < width; i++) {
			double x = i + offset;
			kernel[i] = Math.exp(c * x * x);
			sum += kernel[i];
		}
		for (int i = 0; i < width; i++) {
			kernel[i] /= sum;
		}
		return kernel;
	}

	private static double[] getGaussianKernel(int width) {
		double[] kernel = gaussianKernelMap.get(width);
		if (kernel == null) {
			kernel = calculateGaussianKernel(width);
			gaussianKernelMap.put(width, kernel);
		}
		return kernel;
	}

	/**
	 * Applies a trilateral filter to the signal to remove noise while keeping
	 * edges sharp. Missing values are not handled
	 * properly, the resulting value will be NaN if one of the neigboring input
	 * values has a missing value.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 * @param filterWidth
	 *            width of Gaussian filter
	 * @param sigmaR
	 *            sigma of range filter
	 */
	public static void trilateralFilter(double[] input, double[] output,
			int filterWidth, double sigmaR) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		// first derivative to find edge
		int length = input.length;
		double[] derivative1 = new double[length];
		double[] filteredDerivative1 = new double[length];
		derivative1(input, derivative1);
		// First pass: the slope is smoothed with weights from the spatial kernel times a range
		// Gaussian on slope differences.
		double[] kernel = getGaussianKernel(filterWidth);
		double rangeCoefficient = -0.5 / (sigmaR * sigmaR);
		for (int x = 0; x < length; x++) {
			double valueSum = 0;
			double kernelSum = 0;
			for (int i = 0; i < filterWidth; i++) {
				// Odd widths are centred. For width 4 the taps cover x-2 to x+1.
				int z = i - filterWidth / 2;
				int x2 = x + z;
				if (x2 < 0 || x2 >= length)
					continue;
				double d = derivative1[x] - derivative1[x2];
				double k = kernel[i] * Math.exp(rangeCoefficient * d * d);
				valueSum += k * derivative1[x2];
				kernelSum += k;
			}
			// kernelSum is never 0, because the centre tap (z = 0) is always in range and has
			// range weight exp(0) = 1.
			filteredDerivative1[x] = valueSum / kernelSum;
		}
		// filter signal with correction
		for (int x = 0; x < length; x++) {
			double valueSum = 0;
			double kernelSum = 0;
			for (int i = 0; i < filterWidth; i++) {
				int z = i - filterWidth / 2;
				int x2 = x + z;
				if (x2 < 0 || x2 >= length)
					continue;
				// p is the value predicted by the local slope. Weights depend on the deviation
				// from this tangent, so a linear ramp gives d = 0 and passes through unchanged.
				double p = input[x] + z * filteredDerivative1[x];
				double d = input[x2] - p;
				double k = kernel[i] * Math.exp(rangeCoefficient * d * d);
				valueSum += k * d;
				kernelSum += k;
			}
			// The weighted mean deviation from the prediction is added back to the original
			// sample.
			output[x] = input[x] + valueSum / kernelSum;
		}
	}

	/**
	 * Applies a bilateral filter to the signal to remove noise while keeping
	 * edges sharp. Missing
	 * values are not handled properly, the resulting value will be NaN if one
	 * of the neigboring input values has a missing value.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same array as input
	 * @param filterWidth
	 *            width of Gaussian filter
	 * @param sigmaR
	 *            sigma of range filter
	 */
	public static void bilateralFilter(double[] input, double[] output,
			int filterWidth, double sigmaR) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		int length = input.length;
		double[] buffer = new double[length];
		// find edge
		derivative1(input, buffer);
		double[] kernel = getGaussianKernel(filterWidth);
		double rangeCoefficient = -0.5 / (sigmaR * sigmaR);
		for (int x = 0; x < length; x++) {
			double valueSum = 0;
			double kernelSum = 0;
			for (int i = 0; i < filterWidth; i++) {
				int z = i - filterWidth / 2;
				int x2 = x + z;
				if (x2 < 0 || x2 >= length)
					continue;
				double d = buffer[x] - buffer[x2];
				double k = Math.exp(rangeCoefficient * d * d) * kernel[i];
				valueSum += k * buffer[x2];
				kernelSum += k;
			}
			output[x] = valueSum / kernelSum;
		}
		// integrate the filtered derivative and apply a linear offset correction
		integral1(output, output, 0);
		// Needs length of at least 2. The integral starts at 0, and this linear correction makes
		// the last value equal input[length-1]. Example: length 5, integrated end 8 and input end
		// 12 give an offset of 1, so x is added to each value. The first value stays 0 whatever
		// input[0] is.
		double offset = (input[length - 1] - output[length - 1]) / (length - 1);
		for (int x = 0; x < length; x++) {
			output[x] = Math.max(0, output[x] + x * offset); // allow only
																// non-negative
																// values
		}
	}

	/**
	 * Applies a Gaussian filter (e.g. smooth) to one signal. The borders will
	 * be calculated correctly although parts of the filter outside the signal
	 * range will be ignored.
	 * 
	 * @param input
	 *            signal
	 * @param output
	 *            output signal, cannot the same instance as input
	 * @param filterWidth
	 *            width of Gaussian filter
	 */
	public static void gaussianFilter(double[] input, double[] output,
			int filterWidth) {
		if (input == output) {
			throw new IllegalArgumentException(
					"operation cannot be executed in-place");
		}
		double[] kernel = getGaussianKernel(filterWidth);
		// convolve the signal
		for (int x = 0; x < input.length; x++) {
			double valueSum = 0;
			double kernelSum = 0;
			for (int i = 0; i < filterWidth; i++) {
				int x2 = x + i - filterWidth / 2;
				if (x2 < 0 || x2 >= input.length)
					continue;
				valueSum += kernel[i] * input[x2];
				kernelSum += kernel[i];
			}
			// Dividing by the taps actually used renormalises at the borders. At x = 0 with width
			// 5, only kernel[2] to kernel[4] contribute.
			output[x] = valueSum / kernelSum;
		}
	}

	/**
	 * Plain result holder filled by minMax.
	 */
	public static final class MinMaxData {
		public double min;
		public int minIndex;
		public double max;
		public int maxIndex;
	}

	/**
	 * Return min, minIndex, max, maxIndex of the whole signal. Missing
	 * values are not handled properly.
	 * 
	 * @param input
	 *            signal
	 */
	public static MinMaxData min(double[] input) {
		// Covers the whole array, and both min and max are filled.
		return minMax(input, 0, input.length - 1);
	}

	/**
	 * Return min, minIndex, max, maxIndex of a subrange of a signal. Missing
	 * values are not handled properly.
	 * 
	 * @param input
	 *            signal
	 * @param start
	 *            first index of part of input signal
	 * @param end
	 *            last index of part of input signal
	 */
	public static MinMaxData minMax(double[] input, int start, int end) {
		MinMaxData output = new MinMaxData();
		// end is inclusive. The strict comparisons keep the first index on ties and skip NaN
		// values. If the range is empty or all NaN, the start values stay as they are, with both
		// indices equal to start.
		output.min = Double.MAX_VALUE;
		output.minIndex = start;
		output.max = -Double.MAX_VALUE;
		output.maxIndex = start;
		for (int i = start; i <= end; i++) {
			if (input[i] < output.min) {
				output.min = input[i];
				output.minIndex = i;
			}
			if (input[i] > output.max) {
				output.max = input[i];
				output.maxIndex = i;
			}
		}
		return output;
	}

	/**
	 * Returns the sum of the absolute values of a signal. Missing values are
	 * not handled properly, the resulting value will be NaN if the signal has a
	 * missing value.
	 *
	 * @param input
	 *            signal
	 * @return sum of absolute values
	 */
	public static double absSum(double[] input) {
		double sum = 0;
		for (int i = 0; i < input.length; i++) {
			sum += Math.abs(input[i]);
		}
		return sum;
	}
	
	/**
	 * min is checked before max, so the result is only meaningful for min <= max.
	 */
	public static int limit(int value, int min, int max) {
	    return (value < min) ? min : (value > max) ? max : value;
	}

	public static double limit(double value, double min, double max) {
	    return (value < min) ? min : (value > max) ? max : value;
	}

	/**
	 * log2(8) is about 3. 0 gives -Infinity and negative values give NaN, as with Math.log.
	 */
	public static double log2(double value) {
	    return (Math.log(value)/Math.log(2.0));
	}

}
