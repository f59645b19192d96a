/*
 * Converts ValueMemberDef object references to and from Any values and portable streams, and
 * narrows generic CORBA references to that interface. insert and extract both go through the
 * interface TypeCode from type(), which is built once and then reused. extract relies on narrow
 * and reports a failed narrow as MARSHAL. read and write move references over streams, with read
 * asking for instances of the _ValueMemberDefStub class, which is loaded on first use.
 */
package org.omg.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class ValueMemberDefHelper {
  private static TypeCode _tc = null;
  private static final String _id = "IDL:omg.org/CORBA/ValueMemberDef:1.0";
  
  public static void insert(Any any, ValueMemberDef val) {
    any.insert_Object(val, type());
  }
  
  public static ValueMemberDef extract(Any any) {
    // A type mismatch is rejected before extraction, so an Any holding some other TypeCode never
    // reaches narrow.
    if (!any.type().equal(type()))
      throw new MARSHAL(); 
    try {
      return narrow(any.extract_Object());
    } catch (BAD_PARAM b) {
      throw new MARSHAL(b.getMessage());
    } 
  }
  
  public static TypeCode type() {
    // Built through the singleton ORB on the first call only; later calls return the same
    // TypeCode.
    if (_tc == null)
      _tc = ORB.init().create_interface_tc(id(), "ValueMemberDef"); 
    return _tc;
  }
  
  public static String id() {
    return "IDL:omg.org/CORBA/ValueMemberDef:1.0";
  }
  
  public static ValueMemberDef read(InputStream istream) {
    return (ValueMemberDef)istream.read_Object((valueMemberDefStubClass == null) ? (valueMemberDefStubClass = classForName("org.omg.CORBA._ValueMemberDefStub")) : valueMemberDefStubClass);
  }
  
  static Class valueMemberDefStubClass = null;
  
  public static void write(OutputStream ostream, ValueMemberDef val) {
    ostream.write_Object((ObjectImpl)val);
  }
  
  public static ValueMemberDef narrow(Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof ValueMemberDef)
      return (ValueMemberDef)obj; 
    // _is_a may ask the remote object whether it supports this repository id; on true, a new stub
    // is given the reference's existing delegate.
    if (obj._is_a(id())) {
      _ValueMemberDefStub stub = new _ValueMemberDefStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    } 
    throw new BAD_PARAM();
  }
  
  public static ValueMemberDef unchecked_narrow(Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof ValueMemberDef)
      return (ValueMemberDef)obj; 
    _ValueMemberDefStub stub = new _ValueMemberDefStub();
    stub._set_delegate(((ObjectImpl)obj)._get_delegate());
    return stub;
  }
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
