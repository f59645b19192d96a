/*
 * Converts NamingContextExt references for transport in Any values and on portable streams, and
 * narrows generic references to NamingContextExt. The interface TypeCode is made lazily in type()
 * and shared by insert and extract. When a reference is not already a NamingContextExt, extract,
 * narrow and unchecked_narrow all wrap its delegate in a _NamingContextExtStub. narrow first
 * confirms the repository id through _is_a.
 */
package org.omg.CosNaming;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class NamingContextExtHelper {
  private static TypeCode _tc = null;
  
  private static final String _id = "IDL:omg.org/CosNaming/NamingContextExt:1.0";
  
  public static void insert(Any any, NamingContextExt val) {
    any.insert_Object(val, type());
  }
  
  public static NamingContextExt extract(Any any) {
    if (!any.type().equal(type()))
      throw new MARSHAL(); 
    try {
      return narrow(any.extract_Object());
    } catch (BAD_PARAM b) {
      throw new MARSHAL(b.getMessage());
    } 
  }
  
  public static TypeCode type() {
    if (_tc == null)
      _tc = ORB.init().create_interface_tc(id(), "NamingContextExt"); 
    return _tc;
  }
  
  public static String id() {
    return "IDL:omg.org/CosNaming/NamingContextExt:1.0";
  }
  
  public static NamingContextExt read(InputStream istream) {
    return (NamingContextExt)istream.read_Object((namingContextExtStubClass == null) ? (namingContextExtStubClass = classForName("org.omg.CosNaming._NamingContextExtStub")) : namingContextExtStubClass);
  }
  
  static Class namingContextExtStubClass = null;
  
  public static void write(OutputStream ostream, NamingContextExt val) {
    ostream.write_Object((ObjectImpl)val);
  }
  
  public static NamingContextExt narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof NamingContextExt)
      return (NamingContextExt)obj; 
    if (obj._is_a(id())) {
      _NamingContextExtStub stub = new _NamingContextExtStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    } 
    // Reached when _is_a reports false: the reference is not a NamingContextExt.
    throw new BAD_PARAM();
  }
  
  public static NamingContextExt unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof NamingContextExt)
      return (NamingContextExt)obj; 
    _NamingContextExtStub stub = new _NamingContextExtStub();
    stub._set_delegate(((ObjectImpl)obj)._get_delegate());
    return stub;
  }
  
  static Class classForName(String className) {
    try {
      // A missing stub class becomes NoClassDefFoundError, an Error that read callers are not
      // forced to catch.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
