/*
 * Streamable holder for one BsmsProperty, so it can be passed as a CORBA out or inout parameter;
 * stream reads, writes and the type code go to BsmsPropertyHelper.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public final class BsmsPropertyHolder implements org.omg.CORBA.portable.Streamable {
public de.lorneno.nmr.sc.bsmsCommon.BsmsProperty value = null;

public BsmsPropertyHolder()
{
}

public BsmsPropertyHolder(de.lorneno.nmr.sc.bsmsCommon.BsmsProperty initialValue)
{
value = initialValue;
}

public void _read(org.omg.CORBA.portable.InputStream i)
{
value = de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.read(i);
}

public void _write(org.omg.CORBA.portable.OutputStream o)
{
de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.write(o,value);
}

public org.omg.CORBA.TypeCode _type()
{
return de.lorneno.nmr.sc.bsmsCommon.BsmsPropertyHelper.type();
}

}
