/*
 * Converts BsmsValueType unions to and from CORBA streams and Any values, and describes them with
 * a union TypeCode. read decodes the discriminator first and then only the matching member. write
 * mirrors it, sending the discriminator and then the selected member, or nothing more for the
 * empty branch. insert and extract route through write and read, and type() builds the TypeCode
 * once and caches it in a static field shared by all callers.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public abstract class BsmsValueTypeHelper
{
	/**
	 * Repository id, used as the union TypeCode's id and returned by id().
	 */
	private static String _id = "IDL:sc.nmr.lorneno.de/bsmsCommon/BsmsValueType:1.0";

	public static void insert(final org.omg.CORBA.Any any, final de.lorneno.nmr.sc.bsmsCommon.BsmsValueType that)
	{
		// The value is written into a new stream taken from the Any and then read back into the
		// Any under the union TypeCode, so the Any ends up holding encoded data rather than the
		// object.
		final org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
		any.type(type());
		write(out, that);
		any.read_value(out.create_input_stream(), type());
	}

	public static de.lorneno.nmr.sc.bsmsCommon.BsmsValueType extract(final org.omg.CORBA.Any any)
	{
		// Decodes the Any's contents with read, so the Any must hold this union's encoding.
		return read(any.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized, so concurrent first callers build the TypeCode only once; later calls return
	 * the cached object.
	 */
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			org.omg.CORBA.TypeCode _disTypeCode0 = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.type();
			// Six entries, one per valued branch; ValueEmpty gets no member, and so the TypeCode
			// gives it no payload.
			org.omg.CORBA.UnionMember[] _members0 = new org.omg.CORBA.UnionMember[6];
			org.omg.CORBA.Any _anyOf_members0;
			org.omg.CORBA.TypeCode _tcOf_members0;

			// Each member pairs a label Any, which holds its discriminator constant, with the
			// TypeCode of its payload, such as tk_long for LongVal.
			_anyOf_members0 = org.omg.CORBA.ORB.init().create_any();
			de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.insert(_anyOf_members0, de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueLong);
			_tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
			_members0[0] = new org.omg.CORBA.UnionMember("LongVal", _anyOf_members0, _tcOf_members0, null );
			_anyOf_members0 = org.omg.CORBA.ORB.init().create_any();
			de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.insert(_anyOf_members0, de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueUsLong);
			_tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong);
			_members0[1] = new org.omg.CORBA.UnionMember("UsLongVal", _anyOf_members0, _tcOf_members0, null );
			_anyOf_members0 = org.omg.CORBA.ORB.init().create_any();
			de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.insert(_anyOf_members0, de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueFloat);
			_tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_float);
			_members0[2] = new org.omg.CORBA.UnionMember("FloatVal", _anyOf_members0, _tcOf_members0, null );
			_anyOf_members0 = org.omg.CORBA.ORB.init().create_any();
			de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.insert(_anyOf_members0, de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueDouble);
			_tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_double);
			_members0[3] = new org.omg.CORBA.UnionMember("DoubleVal", _anyOf_members0, _tcOf_members0, null );
			_anyOf_members0 = org.omg.CORBA.ORB.init().create_any();
			de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.insert(_anyOf_members0, de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueString);
			// A bound of 0 declares an unbounded string.
			_tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
			_members0[4] = new org.omg.CORBA.UnionMember("StringVal", _anyOf_members0, _tcOf_members0, null );
			_anyOf_members0 = org.omg.CORBA.ORB.init().create_any();
			de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.insert(_anyOf_members0, de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes.ValueBoolean);
			_tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean);
			_members0[5] = new org.omg.CORBA.UnionMember("BooleanVal", _anyOf_members0, _tcOf_members0, null );
			// The discriminator TypeCode comes from BsmsValueTypesHelper, which ties the union's
			// labels to that enum.
			__typeCode = org.omg.CORBA.ORB.init().create_union_tc(de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypeHelper.id(), "BsmsValueType", _disTypeCode0, _members0);
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static de.lorneno.nmr.sc.bsmsCommon.BsmsValueType read(final org.omg.CORBA.portable.InputStream istream)
	{
		final de.lorneno.nmr.sc.bsmsCommon.BsmsValueType value = new de.lorneno.nmr.sc.bsmsCommon.BsmsValueType();
		de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes _dis0 = null;
		// read the union discriminator
		_dis0 = de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.read(istream);
		switch ( _dis0.value() )
		{
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueLong:
			{
				int _LongVal = 0;
				_LongVal = istream.read_long();
				value.LongVal(_LongVal);
				break;
			}
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueUsLong:
			{
				int _UsLongVal = 0;
				// read_ulong returns a Java int, so values past 2147483647 arrive negative and are
				// stored that way.
				_UsLongVal = istream.read_ulong();
				value.UsLongVal(_UsLongVal);
				break;
			}
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueFloat:
			{
				float _FloatVal = 0.0F;
				_FloatVal = istream.read_float();
				value.FloatVal(_FloatVal);
				break;
			}
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueDouble:
			{
				double _DoubleVal = 0.0;
				_DoubleVal = istream.read_double();
				value.DoubleVal(_DoubleVal);
				break;
			}
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueString:
			{
				String _StringVal = null;
				_StringVal = istream.read_string();
				value.StringVal(_StringVal);
				break;
			}
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueBoolean:
			{
				boolean _BooleanVal = false;
				_BooleanVal = istream.read_boolean();
				value.BooleanVal(_BooleanVal);
				break;
			}
			// Covers ValueEmpty, where no member follows in the stream; _default(_dis0) accepts
			// only discriminators outside the six valued branches.
			default:
			{
				value._default(_dis0);
				break;
			}
		}
		return value;
	}

	public static void write(final org.omg.CORBA.portable.OutputStream ostream, final de.lorneno.nmr.sc.bsmsCommon.BsmsValueType value)
	{
		// write the discriminator
		de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypesHelper.write(ostream, value.discriminator());
		// For ValueEmpty no case matches, so only the discriminator is sent, which matches read's
		// default branch.
		switch ( value.discriminator().value() )
		{
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueLong:
				ostream.write_long(value.LongVal());
				break;
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueUsLong:
				ostream.write_ulong(value.UsLongVal());
				break;
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueFloat:
				ostream.write_float(value.FloatVal());
				break;
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueDouble:
				ostream.write_double(value.DoubleVal());
				break;
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueString:
				ostream.write_string(value.StringVal());
				break;
			case de.lorneno.nmr.sc.bsmsCommon.BsmsValueTypes._ValueBoolean:
				ostream.write_boolean(value.BooleanVal());
				break;
		}
	}

}
