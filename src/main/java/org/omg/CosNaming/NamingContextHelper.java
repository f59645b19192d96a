/*
 * Inserts NamingContext references into Any values and extracts them, reads and writes them on
 * portable streams, and narrows generic references to NamingContext. type() lazily creates and
 * caches the interface TypeCode used by both Any operations. A reference that is not already a
 * NamingContext is represented by a _NamingContextStub sharing its delegate. That stub is created
 * after an _is_a check in narrow, or without one in unchecked_narrow.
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

public class NamingContextHelper {
  private static TypeCode _tc = null;
  
  private static final String _id = "IDL:omg.org/CosNaming/NamingContext:1.0";
  
  public static void insert(Any any, NamingContext val) {
    any.insert_Object(val, type());
  }
  
  public static NamingContext extract(Any any) {
    // Checked before extract_Object so a mismatched Any fails at once with MARSHAL.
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
      _tc = ORB.init().create_interface_tc(id(), "NamingContext"); 
    return _tc;
  }
  
  public static String id() {
    return "IDL:omg.org/CosNaming/NamingContext:1.0";
  }
  
  public static NamingContext read(InputStream istream) {
    // read_Object is handed the _NamingContextStub class, resolved by name only on the first call.
    return (NamingContext)istream.read_Object((namingContextStubClass == null) ? (namingContextStubClass = classForName("org.omg.CosNaming._NamingContextStub")) : namingContextStubClass);
  }
  
  static Class namingContextStubClass = null;
  
  public static void write(OutputStream ostream, NamingContext val) {
    ostream.write_Object((ObjectImpl)val);
  }
  
  public static NamingContext narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof NamingContext)
      return (NamingContext)obj; 
    if (obj._is_a(id())) {
      _NamingContextStub stub = new _NamingContextStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    } 
    throw new BAD_PARAM();
  }
  
  public static NamingContext unchecked_narrow(org.omg.CORBA.Object obj) {
    // A null reference passes through as null in both narrowing methods instead of raising
    // BAD_PARAM.
    if (obj == null)
      return null; 
    if (obj instanceof NamingContext)
      return (NamingContext)obj; 
    _NamingContextStub stub = new _NamingContextStub();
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
