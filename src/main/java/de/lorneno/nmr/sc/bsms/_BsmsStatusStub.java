package de.lorneno.nmr.sc.bsms;

/**
 * Client stub of the IDL interface bsms::BsmsStatus.
 */
public class _BsmsStatusStub extends org.omg.CORBA.portable.ObjectImpl implements de.lorneno.nmr.sc.bsms.BsmsStatus {

	public void Update(de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] changedPars) {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("Update", true);
			de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper.write($out, changedPars);
			$in = _invoke($out);
			return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			Update(changedPars);
		} finally {
			_releaseReply($in);
		}
	}

	// Type-specific CORBA::Object operations
	private static String[] __ids = { "IDL:sc.nmr.lorneno.de/bsms/BsmsStatus:1.0" };

	public String[] _ids() {
		return (String[]) __ids.clone();
	}

}
