package de.lorneno.nmr.sc.bsms;

/**
 * Client stub of the IDL interface bsms::BsmsControl; wire order as in BsmsControlPOA.
 */
public class _BsmsControlStub extends org.omg.CORBA.portable.ObjectImpl implements de.lorneno.nmr.sc.bsms.BsmsControl {

	public int lockBsms(String parGroup, String keyOwner) throws de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable,
			de.lorneno.nmr.sc.bsms.BsmsIsLocked {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("lockBsms", true);
			$out.write_string(parGroup);
			$out.write_string(keyOwner);
			$in = _invoke($out);
			int $result = $in.read_ulong();
			return $result;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParGrpNotAvailableHelper.id()))
				throw BsmsParGrpNotAvailableHelper.read($in);
			else if (_id.equals(BsmsIsLockedHelper.id()))
				throw BsmsIsLockedHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			return lockBsms(parGroup, keyOwner);
		} finally {
			_releaseReply($in);
		}
	}

	public void unlockBsms(String parGroup, int bsmsKey) throws de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable,
			de.lorneno.nmr.sc.bsms.BsmsIsLocked {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("unlockBsms", true);
			$out.write_string(parGroup);
			$out.write_ulong(bsmsKey);
			$in = _invoke($out);
			return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParGrpNotAvailableHelper.id()))
				throw BsmsParGrpNotAvailableHelper.read($in);
			else if (_id.equals(BsmsIsLockedHelper.id()))
				throw BsmsIsLockedHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			unlockBsms(parGroup, bsmsKey);
		} finally {
			_releaseReply($in);
		}
	}

	public boolean isLocked(String parGroup, org.omg.CORBA.StringHolder keyOwner,
			org.omg.CORBA.IntHolder lockDuration) throws de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("isLocked", true);
			$out.write_string(parGroup);
			$in = _invoke($out);
			boolean $result = $in.read_boolean();
			keyOwner.value = $in.read_string();
			lockDuration.value = $in.read_long();
			return $result;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParGrpNotAvailableHelper.id()))
				throw BsmsParGrpNotAvailableHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			return isLocked(parGroup, keyOwner, lockDuration);
		} finally {
			_releaseReply($in);
		}
	}

	public void releaseBsms() {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("releaseBsms", true);
			$in = _invoke($out);
			return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			releaseBsms();
		} finally {
			_releaseReply($in);
		}
	}

	public de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExt[] getParameters(String[] bsmsParam)
			throws de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("getParameters", true);
			de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsParameterIDSeqHelper.write($out, bsmsParam);
			$in = _invoke($out);
			de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExt $result[] = de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsPropertyExtSeqHelper
					.read($in);
			return $result;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParamNotAvailableHelper.id()))
				throw BsmsParamNotAvailableHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			return getParameters(bsmsParam);
		} finally {
			_releaseReply($in);
		}
	}

	public void pushParameters(int bsmsKey, de.lorneno.nmr.sc.bsmsCommon.BsmsProperty[] bsmsPars)
			throws de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable, de.lorneno.nmr.sc.bsms.BsmsIsLocked {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("pushParameters", true);
			$out.write_ulong(bsmsKey);
			de.lorneno.nmr.sc.bsmsCommon.BsmsPropertySeqHelper.write($out, bsmsPars);
			$in = _invoke($out);
			return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParamNotAvailableHelper.id()))
				throw BsmsParamNotAvailableHelper.read($in);
			else if (_id.equals(BsmsIsLockedHelper.id()))
				throw BsmsIsLockedHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			pushParameters(bsmsKey, bsmsPars);
		} finally {
			_releaseReply($in);
		}
	}

	public void defineParameterGroup(String parGroup, String[] parIds)
			throws de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable, de.lorneno.nmr.sc.bsms.BsmsParamNotAvailable {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("defineParameterGroup", true);
			$out.write_string(parGroup);
			de.lorneno.nmr.sc.bsms.BsmsControlPackage.BsmsParameterIDSeqHelper.write($out, parIds);
			$in = _invoke($out);
			return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParGrpNotAvailableHelper.id()))
				throw BsmsParGrpNotAvailableHelper.read($in);
			else if (_id.equals(BsmsParamNotAvailableHelper.id()))
				throw BsmsParamNotAvailableHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			defineParameterGroup(parGroup, parIds);
		} finally {
			_releaseReply($in);
		}
	}

	public void undefineParameterGroup(String parGroup) throws de.lorneno.nmr.sc.bsms.BsmsParGrpNotAvailable {
		org.omg.CORBA.portable.InputStream $in = null;
		try {
			org.omg.CORBA.portable.OutputStream $out = _request("undefineParameterGroup", true);
			$out.write_string(parGroup);
			$in = _invoke($out);
			return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
			$in = $ex.getInputStream();
			String _id = $ex.getId();
			if (_id.equals(BsmsParGrpNotAvailableHelper.id()))
				throw BsmsParGrpNotAvailableHelper.read($in);
			else
				throw new org.omg.CORBA.MARSHAL(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
			undefineParameterGroup(parGroup);
		} finally {
			_releaseReply($in);
		}
	}

	// Type-specific CORBA::Object operations
	private static String[] __ids = { "IDL:sc.nmr.lorneno.de/bsms/BsmsControl:1.0" };

	public String[] _ids() {
		return (String[]) __ids.clone();
	}

}
