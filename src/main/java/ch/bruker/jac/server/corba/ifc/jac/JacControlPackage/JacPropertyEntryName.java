/*
 * Pairs a JacValueType with a string name, and is marshalled as a struct by
 * JacPropertyEntryNameHelper. The no-argument constructor leaves both fields null until they are
 * set.
 */
package ch.bruker.jac.server.corba.ifc.jac.JacControlPackage;

/**
 * name value pair, used for properties with discrete control 
 */

final public class JacPropertyEntryName implements org.omg.CORBA.portable.IDLEntity
{
  public ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType value;
  public java.lang.String name;

  public JacPropertyEntryName()
  {
  }

  public JacPropertyEntryName(ch.bruker.jac.server.corba.ifc.jacCommon.JacValueType _value, java.lang.String _name)
  {
    value = _value;
    name = _name;
  }

}
