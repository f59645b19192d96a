/*
 * Packs WstringDef references into Any values, unpacks them, and marshals them on portable
 * streams, and offers two ways of narrowing a generic reference to WstringDef. type() supplies the
 * cached interface TypeCode that insert tags values with and extract checks against. read asks the
 * stream for an instance of the _WstringDefStub class.
 */
package org.omg.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class WstringDefHelper {
  private static TypeCode _tc = null;
  
  private static final String _id = "IDL:omg.org/CORBA/WstringDef:1.0";
  
  public static void insert(Any any, WstringDef val) {
    any.insert_Object(val, type());
  }
  
  public static WstringDef extract(Any any) {
    if (!any.type().equal(type()))
      throw new MARSHAL(); 
    try {
      return narrow(any.extract_Object());
    } catch (BAD_PARAM b) {
      // Callers of extract see only MARSHAL: the BAD_PARAM from narrow is rethrown with its
      // message kept.
      throw new MARSHAL(b.getMessage());
    } 
  }
  
  public static TypeCode type() {
    if (_tc == null)
      _tc = ORB.init().create_interface_tc(id(), "WstringDef"); 
    return _tc;
  }
  
  public static String id() {
    return "IDL:omg.org/CORBA/WstringDef:1.0";
  }
  
  public static WstringDef read(InputStream istream) {
    // The stub Class is looked up by name on the first read and kept in wstringDefStubClass for
    // later reads.
    return (WstringDef)istream.read_Object((wstringDefStubClass == null) ? (wstringDefStubClass = classForName("org.omg.CORBA._WstringDefStub")) : wstringDefStubClass);
  }
  
  static Class wstringDefStubClass = null;
  
  public static void write(OutputStream ostream, WstringDef val) {
    ostream.write_Object((ObjectImpl)val);
  }
  
  public static WstringDef narrow(Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof WstringDef)
      return (WstringDef)obj; 
    if (obj._is_a(id())) {
      _WstringDefStub stub = new _WstringDefStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    } 
    throw new BAD_PARAM();
  }
  
  /**
   * Unlike narrow, no _is_a call is made, so any non-null reference that is not already a
   * WstringDef is wrapped in a stub unverified; the cast requires it to be an ObjectImpl.
   */
  public static WstringDef unchecked_narrow(Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof WstringDef)
      return (WstringDef)obj; 
    _WstringDefStub stub = new _WstringDefStub();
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
