/*
 * Moves BindingIterator references between Java code, Any values and portable streams, and narrows
 * generic references to that interface. All typed Any access goes through the single TypeCode from
 * type(), so insert and extract agree on the repository id. narrow and unchecked_narrow differ
 * only in whether the remote object is asked to confirm the id before a _BindingIteratorStub is
 * created around its delegate.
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

public class BindingIteratorHelper {
  private static TypeCode _tc = null;
  
  private static final String _id = "IDL:omg.org/CosNaming/BindingIterator:1.0";
  
  public static void insert(Any any, BindingIterator val) {
    any.insert_Object(val, type());
  }
  
  public static BindingIterator extract(Any any) {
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
      _tc = ORB.init().create_interface_tc(id(), "BindingIterator"); 
    return _tc;
  }
  
  public static String id() {
    return "IDL:omg.org/CosNaming/BindingIterator:1.0";
  }
  
  public static BindingIterator read(InputStream istream) {
    // Passing the stub Class lets the stream produce a typed BindingIterator, which the cast
    // relies on; the class is loaded once and cached in bindingIteratorStubClass.
    return (BindingIterator)istream.read_Object((bindingIteratorStubClass == null) ? (bindingIteratorStubClass = classForName("org.omg.CosNaming._BindingIteratorStub")) : bindingIteratorStubClass);
  }
  
  static Class bindingIteratorStubClass = null;
  
  public static void write(OutputStream ostream, BindingIterator val) {
    // The cast means only ObjectImpl-based implementations can be written; other BindingIterator
    // instances throw ClassCastException.
    ostream.write_Object((ObjectImpl)val);
  }
  
  public static BindingIterator narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null; 
    // A local object already of this type is returned unchanged, skipping the _is_a round trip.
    if (obj instanceof BindingIterator)
      return (BindingIterator)obj; 
    if (obj._is_a(id())) {
      _BindingIteratorStub stub = new _BindingIteratorStub();
      stub._set_delegate(((ObjectImpl)obj)._get_delegate());
      return stub;
    } 
    throw new BAD_PARAM();
  }
  
  public static BindingIterator unchecked_narrow(org.omg.CORBA.Object obj) {
    if (obj == null)
      return null; 
    if (obj instanceof BindingIterator)
      return (BindingIterator)obj; 
    _BindingIteratorStub stub = new _BindingIteratorStub();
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
