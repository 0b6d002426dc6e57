/*
 * Looks up the recorded source of a buddy application in a Tair key-value store and turns the
 * outcome into an integer result code. getApplySource reads the entry keyed by the applicant's
 * decimal id from area 20 of "group_2". It parses the bytes as a protobuf int-to-string map and
 * returns the string stored under the accepter's id. Timeouts, other store failures, missing data
 * and parse failures map to separate negative codes, and store and parse failures are also logged
 * through Oce. One shared instance is reached through getInstance; main prints the outcome for
 * fixed ids.
 */
package com.evvotec.xce.buddyadapter.buddyapplycache;

import com.google.protobuf.InvalidProtocolBufferException;
import com.renren.common.CommonProto;
import com.renren.tair.ext.TairByteManagerImpl;
import com.renren.tair.util.TairManagerFactory;
import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.evvotec.xce.common.ResultType;
import com.evvotec.xce.log.Oce;

import java.util.HashMap;
import java.util.Map;

public final class BuddyApplySourceAdapter {
	public static final String KVGROUP = "group_2";
	
	public static final int KVAREA = 20;
	
	public static final int RC_SUCCESS = 0;
	public static final int RC_NO_APPLY_SOURCE = -1;	
	public static final int RC_TIMEOUT_EXCEPTION = -2;
	public static final int RC_UNSERIALIZE_EXCEPTION = -3;
	public static final int RC_OTHER_ERROR = -4;
	
	private static BuddyApplySourceAdapter instance = new BuddyApplySourceAdapter();

	public static BuddyApplySourceAdapter getInstance() {
		return instance;
	}
	
	/**
	 * Frame 0 of the trace is getStackTrace and frame 1 is this method, so frame 2 is the caller,
	 * here getApplySource, which puts its own name into the log prefix.
	 */
	private static String getMethodName() {
		return Thread.currentThread().getStackTrace()[2].getMethodName();
	}
		
	/**
	 * Copies each protobuf entry into a HashMap, so a later entry with a repeated key replaces the
	 * earlier one; parse errors are rethrown unchanged for getApplySource to turn into
	 * RC_UNSERIALIZE_EXCEPTION.
	 */
	private Map<Integer, String> unsearialize(byte[] value) throws InvalidProtocolBufferException {
		Map<Integer, String> result = new HashMap<Integer, String>();
		try {
			CommonProto.PbInt2StrMap pbMap = CommonProto.PbInt2StrMap.parseFrom(value);
			for (int i = 0; i < pbMap.getEntryCount(); i++){
				CommonProto.PbInt2StrEntry pbEntry = pbMap.getEntry(i);
				result.put(pbEntry.getKey(), pbEntry.getValue());
			}
		} catch (InvalidProtocolBufferException e) {
			throw e;
		}
		return result;
	}
	
	public ResultType<String> getApplySource(int applicant, int accepter, int timeout) { 
	    // Any timeout below 300 is raised to 300, so main's value of 1 is sent as 300.
	    if (timeout < 300) timeout = 300;
	    String invokeInfo = getClass().getName() + "." +  getMethodName() + "(" + applicant + ", " + accepter + ")";
		
		String kvInfo = "op: get, group: "  + KVGROUP + " area: " + KVAREA;
		
		TairByteManagerImpl mgr = TairManagerFactory.getByteTairManager(KVGROUP);
		
		// get
		String key = "" + applicant;
		// The key is the applicant id in decimal, e.g. 349440824 becomes the bytes of "349440824"
		// in the platform default charset.
		Result<DataEntry> tair_result = mgr.getWithTimeout(KVAREA, key.getBytes(), timeout);
		if (!tair_result.isSuccess()) {
			String tair_error_msg = tair_result.getRc().getMessage() + "(" + tair_result.getRc().getCode() + ")";
			Oce.getLogger().error(invokeInfo + " " + kvInfo + " result: " + tair_error_msg);
			// A timeout returns only its code, while any other store failure also carries the
			// store's message and numeric code as the value.
			if (tair_result.getRc().equals(ResultCode.TIMEOUT))
				return new ResultType<String>(RC_TIMEOUT_EXCEPTION);
			return new ResultType<String>(RC_OTHER_ERROR, tair_error_msg);
		}
		DataEntry dataEntry = tair_result.getValue();
		
		 // no data in cache
		if (dataEntry == null) return new ResultType<String>(RC_NO_APPLY_SOURCE);
		
		// unserialize
		try {
		    byte[] value = (byte[]) dataEntry.getValue();
			Map<Integer, String> applySourceMap = unsearialize(value);
			// Within one applicant's record, sources are keyed by accepter id; a record that lacks
			// this accepter gives the same code as having no record at all.
			String applySource = applySourceMap.get(accepter);
			if (applySource != null) {
				return new ResultType<String>(RC_SUCCESS, applySource);
			} else {
				return new ResultType<String>(RC_NO_APPLY_SOURCE);
			}
		} catch (InvalidProtocolBufferException e) {
			Oce.getLogger().error(invokeInfo + " " + kvInfo + " exception: " + e.toString());
			return new ResultType<String>(RC_UNSERIALIZE_EXCEPTION);
		}	
	}
	
	/**
	 * Console check that maps each result code of one lookup to a printed line and then exits.
	 */
	public static void main(String[] args) {
	    ResultType<String> result = BuddyApplySourceAdapter.getInstance().getApplySource(349440824, 123, 1);
	    switch(result.getCode()) {
	    case BuddyApplySourceAdapter.RC_SUCCESS:
	        System.out.println(result.getValue());
	        break;
	    case BuddyApplySourceAdapter.RC_NO_APPLY_SOURCE:
	        System.out.println("no apply source");
	        break;
	    case BuddyApplySourceAdapter.RC_TIMEOUT_EXCEPTION:
	        System.out.println("time out exception");
	        break;
	    case BuddyApplySourceAdapter.RC_UNSERIALIZE_EXCEPTION:
	        System.out.println("unserialize exception");
	        break;
	    case BuddyApplySourceAdapter.RC_OTHER_ERROR:
            System.out.println("other error:" + result.getValue());
            break;
	    default:
	        System.out.println("unknown error");
	    }
	    System.exit(0);
	}
}
