/*
 * Enum-style class with seven shared constants, coded 0 to 6, each registered by its code in a
 * static array so that from_int can map an integer back to its constant.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public class BsmsValueTypes implements org.omg.CORBA.portable.IDLEntity
{
	private int __value;

	private static int __size = 7;
	/**
	 * Must stay declared above the constants, because static fields initialize in text order and
	 * each constant's constructor stores itself into this array, which would throw if it were
	 * still null.
	 */
	private static BsmsValueTypes[] __array = new BsmsValueTypes[__size];

	public int value()
	{
		return __value;
	}

	public static BsmsValueTypes from_int(final int value)
	{
		// For example, 3 returns ValueFloat, while 7 or -1 throws BAD_PARAM.
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new org.omg.CORBA.BAD_PARAM();
	}

	public static final int _ValueEmpty = 0;
	public static final BsmsValueTypes ValueEmpty = new BsmsValueTypes(_ValueEmpty);
	public static final int _ValueLong = 1;
	public static final BsmsValueTypes ValueLong = new BsmsValueTypes(_ValueLong);
	public static final int _ValueUsLong = 2;
	public static final BsmsValueTypes ValueUsLong = new BsmsValueTypes(_ValueUsLong);
	public static final int _ValueFloat = 3;
	public static final BsmsValueTypes ValueFloat = new BsmsValueTypes(_ValueFloat);
	public static final int _ValueDouble = 4;
	public static final BsmsValueTypes ValueDouble = new BsmsValueTypes(_ValueDouble);
	public static final int _ValueString = 5;
	public static final BsmsValueTypes ValueString = new BsmsValueTypes(_ValueString);
	public static final int _ValueBoolean = 6;
	public static final BsmsValueTypes ValueBoolean = new BsmsValueTypes(_ValueBoolean);

	protected BsmsValueTypes(final int value)
	{
		__value = value;
		__array[__value] = this;
	}

} // class BsmsValueTypes
