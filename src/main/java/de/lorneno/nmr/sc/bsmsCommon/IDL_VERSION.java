/*
 * Interface fields are implicitly public, static and final, so value is a constant.
 */
package de.lorneno.nmr.sc.bsmsCommon;

public interface IDL_VERSION
{
	String value = "1.0";
}
