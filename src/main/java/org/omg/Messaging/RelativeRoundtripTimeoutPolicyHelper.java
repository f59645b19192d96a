/*
 * Converts RelativeRoundtripTimeoutPolicy references to and from CORBA Any values and narrows
 * generic object references to that interface. Insert and extract both use the lazily built
 * interface TypeCode, and extract delegates to narrow.
 */
package org.omg.Messaging;

import org.omg.CORBA.ORB;

public class RelativeRoundtripTimeoutPolicyHelper
{
  /**
   * Built on the first call to type() and reused afterwards.
   */
  private static org.omg.CORBA.TypeCode _tc = null;
  private static final String _id = "IDL:omg.org/Messaging/RelativeRoundtripTimeoutPolicy:1.0";

  public static void insert(org.omg.CORBA.Any any,RelativeRoundtripTimeoutPolicy ref)
  {
    any.insert_Object(ref,type());
  }

  public static RelativeRoundtripTimeoutPolicy extract(org.omg.CORBA.Any any)
  {
    // An Any holding any other type fails here with MARSHAL before any extraction is tried.
    if (!any.type().equal(type()))
      throw new org.omg.CORBA.MARSHAL();

    try
    {
      return narrow(any.extract_Object());
    }
    catch (org.omg.CORBA.BAD_PARAM bp)
    {
      // A wrong object kind from narrow is reported as MARSHAL, so extract fails with one
      // exception type.
      throw new org.omg.CORBA.MARSHAL(bp.getMessage());
    }
  }

  public static org.omg.CORBA.TypeCode type()
  {
    if (_tc == null)
    {
      // The no-argument ORB.init() returns the singleton ORB, used here only to create the
      // TypeCode.
      ORB orb = ORB.init();
      _tc = orb.create_interface_tc(id(),"RelativeRoundtripTimeoutPolicy");
    }
    return _tc;
  }

  public static String id()
  {
    return _id;
  }

  // This type is never marshalled; reading and writing always fail.
  public static RelativeRoundtripTimeoutPolicy read(org.omg.CORBA.portable.InputStream in)
  {
    throw new org.omg.CORBA.MARSHAL();
  }

  public static void write(org.omg.CORBA.portable.OutputStream out, RelativeRoundtripTimeoutPolicy s)
  {
    throw new org.omg.CORBA.MARSHAL();
  }

  public static RelativeRoundtripTimeoutPolicy narrow(org.omg.CORBA.Object ref)
  {
    // A null reference passes through, so extracting a null object yields null.
    if (ref == null)
    {
      return null;
    }
    else if (ref instanceof RelativeRoundtripTimeoutPolicy)
    {
      return (RelativeRoundtripTimeoutPolicy) ref;
    }
    else
    {
      throw new org.omg.CORBA.BAD_PARAM();
    }
  }

  /**
   * Performs the same checks as narrow: a local instanceof test and cast, otherwise BAD_PARAM.
   */
  public static RelativeRoundtripTimeoutPolicy unchecked_narrow(org.omg.CORBA.Object ref)
  {
    if (ref == null)
    {
      return null;
    }
    else if (ref instanceof RelativeRoundtripTimeoutPolicy)
    {
      return (RelativeRoundtripTimeoutPolicy) ref;
    }
    else
    {
      throw new org.omg.CORBA.BAD_PARAM();
    }
  }
}
