package com.evvotec.xce.buddyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evvotec.xce.StandIns;
import com.evvotec.xce.buddyadapter.buddyapplycache.BuddyApplySourceAdapter;
import com.evvotec.xce.common.ResultType;
import com.renren.common.CommonProto.PbInt2StrEntry;
import com.renren.common.CommonProto.PbInt2StrMap;
import com.renren.tair.util.TairManagerFactory;
import com.taobao.tair.ResultCode;

public class BuddyApplySourceAdapterTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private static void store(int applicant, byte[] value) {
		// Asserting the put's result makes a failed store stop the test here rather than at a
		// lookup.
		assertEquals(ResultCode.SUCCESS, TairManagerFactory.getByteTairManager(BuddyApplySourceAdapter.KVGROUP)
				.put(BuddyApplySourceAdapter.KVAREA, ("" + applicant).getBytes(), value));
	}

	private static byte[] sources(int accepter, String source, int accepter2, String source2) {
		return PbInt2StrMap.newBuilder()
				.addEntry(PbInt2StrEntry.newBuilder().setKey(accepter).setValue(source))
				.addEntry(PbInt2StrEntry.newBuilder().setKey(accepter2).setValue(source2)).build().toByteArray();
	}

	@Test
	public void sourceOfTheAccepterAskedIsFound() {
		store(1001, sources(7, "MSN", 8, "search"));
		ResultType<String> result = BuddyApplySourceAdapter.getInstance().getApplySource(1001, 8, 300);
		assertEquals(BuddyApplySourceAdapter.RC_SUCCESS, result.getCode());
		assertEquals("search", result.getValue());
	}

	@Test
	public void missingSourcesAndBadBytesGiveTheirCodes() {
		BuddyApplySourceAdapter adapter = BuddyApplySourceAdapter.getInstance();
		store(1002, sources(7, "MSN", 8, "search"));
		// Two ways to the same code: an accepter absent from a stored map (1002 holds 7 and 8, not
		// 9), and an applicant with nothing stored (1003).
		assertEquals(BuddyApplySourceAdapter.RC_NO_APPLY_SOURCE, adapter.getApplySource(1002, 9, 300).getCode());
		assertEquals(BuddyApplySourceAdapter.RC_NO_APPLY_SOURCE, adapter.getApplySource(1003, 7, 300).getCode());
		store(1004, new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff });
		// Bytes that do not parse as the map give their own code, not the no-source one.
		assertEquals(BuddyApplySourceAdapter.RC_UNSERIALIZE_EXCEPTION, adapter.getApplySource(1004, 7, 300).getCode());
	}

	@Test
	public void mainPrintsTheSourceOnceStored() throws Exception {
		// This run must come before the store below. Main looks up applicant 349440824 and finds
		// nothing until then; afterwards it prints friend-suggest, the source of accepter 123.
		assertTrue(StandIns.runMain(BuddyApplySourceAdapter.class).endsWith("\nno apply source\n"));
		store(349440824, sources(123, "friend-suggest", 5, "MSN"));
		assertTrue(StandIns.runMain(BuddyApplySourceAdapter.class).endsWith("\nfriend-suggest\n"));
	}
}
