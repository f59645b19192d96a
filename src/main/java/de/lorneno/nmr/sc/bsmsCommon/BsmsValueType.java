/*
 * Tagged union that holds one of six typed values, or none, chosen by a BsmsValueTypes
 * discriminator. Each valued branch has a private slot, a getter, a one-argument setter that picks
 * the branch's own discriminator, and a two-argument setter that accepts only that same
 * discriminator. A getter throws BAD_OPERATION until some setter or _default has run, and also
 * when the current discriminator names a different branch. Setting one branch leaves the other
 * slots holding stale values, so the discriminator alone decides which slot can be read.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsValueType implements org.omg.CORBA.portable.IDLEntity
{
	private int	___LongVal;
	private int	___UsLongVal;
	private float	___FloatVal;
	private double	___DoubleVal;
	private String	___StringVal;
	private boolean	___BooleanVal;
	private de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes __discriminator;
	/**
	 * Starts true and is cleared by every setter and by _default. discriminator() and every getter
	 * check it first, so a freshly constructed instance cannot be read.
	 */
	private boolean __uninitialized = true;

	/**
	 * Throws BAD_OPERATION before any setter has run; after that it returns the stored
	 * discriminator.
	 */
	public de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		return __discriminator;
	}

	public int LongVal()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		// For example, calling LongVal() after FloatVal(2.5f) throws here, because the
		// discriminator is then ValueFloat.
		verifyLongVal(__discriminator);
		return ___LongVal;
	}

	/**
	 * Switches the union to the signed branch, whatever it held before.
	 */
	public void LongVal(final int value)
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueLong;
		___LongVal = value;
		__uninitialized = false;
	}

	public void LongVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator, final int value)
	{
		// The check runs before any field changes, so a rejected discriminator leaves the union as
		// it was.
		verifyLongVal(discriminator);
		__discriminator = discriminator;
		___LongVal = value;
		__uninitialized = false;
	}

	private void verifyLongVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		// Compares by reference, which works because each constant is a single shared instance
		// registered in BsmsValueTypes.
		if (discriminator != de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueLong)
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	public int UsLongVal()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		verifyUsLongVal(__discriminator);
		return ___UsLongVal;
	}

	/**
	 * The unsigned branch still stores a Java int, so an unsigned value above 2147483647 reads
	 * back negative; for example, 4294967295 becomes -1.
	 */
	public void UsLongVal(final int value)
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueUsLong;
		___UsLongVal = value;
		__uninitialized = false;
	}

	public void UsLongVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator, final int value)
	{
		verifyUsLongVal(discriminator);
		__discriminator = discriminator;
		___UsLongVal = value;
		__uninitialized = false;
	}

	private void verifyUsLongVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		if (discriminator != de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueUsLong)
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	public float FloatVal()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		verifyFloatVal(__discriminator);
		return ___FloatVal;
	}

	public void FloatVal(final float value)
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueFloat;
		___FloatVal = value;
		__uninitialized = false;
	}

	public void FloatVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator, final float value)
	{
		verifyFloatVal(discriminator);
		__discriminator = discriminator;
		___FloatVal = value;
		__uninitialized = false;
	}

	private void verifyFloatVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		if (discriminator != de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueFloat)
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	public double DoubleVal()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		verifyDoubleVal(__discriminator);
		return ___DoubleVal;
	}

	public void DoubleVal(final double value)
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueDouble;
		___DoubleVal = value;
		__uninitialized = false;
	}

	public void DoubleVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator, final double value)
	{
		verifyDoubleVal(discriminator);
		__discriminator = discriminator;
		___DoubleVal = value;
		__uninitialized = false;
	}

	private void verifyDoubleVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		if (discriminator != de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueDouble)
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	public String StringVal()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		verifyStringVal(__discriminator);
		return ___StringVal;
	}

	/**
	 * A null string is accepted and stored as it is.
	 */
	public void StringVal(final String value)
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueString;
		___StringVal = value;
		__uninitialized = false;
	}

	public void StringVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator, final String value)
	{
		verifyStringVal(discriminator);
		__discriminator = discriminator;
		___StringVal = value;
		__uninitialized = false;
	}

	private void verifyStringVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		if (discriminator != de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueString)
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	public boolean BooleanVal()
	{
		if (__uninitialized) throw new org.omg.CORBA.BAD_OPERATION();
		verifyBooleanVal(__discriminator);
		return ___BooleanVal;
	}

	public void BooleanVal(final boolean value)
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueBoolean;
		___BooleanVal = value;
		__uninitialized = false;
	}

	public void BooleanVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator, final boolean value)
	{
		verifyBooleanVal(discriminator);
		__discriminator = discriminator;
		___BooleanVal = value;
		__uninitialized = false;
	}

	private void verifyBooleanVal(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		if (discriminator != de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueBoolean)
			throw new org.omg.CORBA.BAD_OPERATION();
	}

	/**
	 * Selects the empty branch, which has no value slot. Afterwards every getter throws, and only
	 * discriminator() succeeds, returning ValueEmpty.
	 */
	public void _default()
	{
		__discriminator = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueEmpty;
		__uninitialized = false;
	}

	public void _default(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes discriminator)
	{
		// Only discriminators outside the six valued branches pass; among the defined constants,
		// that leaves only ValueEmpty.
		verifyDefault(discriminator);
		__discriminator = discriminator;
		__uninitialized = false;
	}

	private void verifyDefault(final de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes value)
	{
		// Switches on the integer code, so here a discriminator is judged by its value rather than
		// its identity.
		switch ( value.value() )
		{
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueLong:
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueUsLong:
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueFloat:
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueDouble:
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueString:
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueBoolean:
				// Each valued branch must be set through its own setter, so _default refuses these
				// discriminators.
				throw new org.omg.CORBA.BAD_OPERATION();
			default:
				return;
		}
	}

} // class BsmsValueType
