package com.evvotec.xce.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import xce.common.BusinessId;

import com.evvotec.xce.StandIns;

public class CommonCounterAdapterTest {
	private static final BusinessId BIZ = BusinessId.GROUPNEWFEED;

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	/**
	 * The three test ids, 1002, 1003 and -7, each mapped to its expected value; the negative id
	 * gets its own value, false or -1, in every call.
	 */
	private static <V> Map<Long, V> expect(V even, V odd, V negative) {
		Map<Long, V> result = new HashMap<Long, V>();
		result.put(1002L, even);
		result.put(1003L, odd);
		result.put(-7L, negative);
		return result;
	}

	@Test
	public void countsAreSetIncrementedReadAndClearedOnBothShards() {
		CommonCounterAdapter adapter = CommonCounterAdapter.getInstance();
		List<Long> ids = Arrays.asList(1002L, 1003L, -7L);

		assertEquals(expect(true, true, false), adapter.setCount(ids, 5, BIZ));
		assertEquals(expect(true, true, false), adapter.incCount(ids, 2, BIZ));
		assertEquals(expect(true, true, false), adapter.incCountWithExpire(ids, 1, 60, BIZ));
		// The count is 5 from setCount, then 7 after adding 2, then 8 after adding 1, so both
		// reads give 8.
		assertEquals(expect(8, 8, -1), adapter.getCount(ids, BIZ));
		assertEquals(expect(8, 8, -1), adapter.getCountWithExpire(ids, 60, BIZ));
		// Counts are kept per business id, so a business nothing was written to reads 0 for the
		// valid ids.
		assertEquals(expect(0, 0, -1), adapter.getCount(ids, BusinessId.BUDDYAPPLYHISTORY));

		assertEquals(expect(true, true, false), adapter.clearCount(ids, BIZ));
		// After clearCount the two valid ids read 0 again, while -7 still gives -1.
		assertEquals(expect(0, 0, -1), adapter.getCount(ids, BIZ));
	}

	@Test
	public void waitTimeoutIsKeptPerBusiness() {
		CommonCounterAdapter adapter = CommonCounterAdapter.getInstance();
		adapter.setWaitTimeout(800, BusinessId.BUDDYAPPLYCOUNTER);
		assertEquals(800, adapter.getWaitTimeout(BusinessId.BUDDYAPPLYCOUNTER));
		// Setting 800 for one business leaves the other at 500.
		assertEquals(500, adapter.getWaitTimeout(BusinessId.BUDDYAPPLYHISTORY));
	}

	@Test
	public void mainPrintsItsTimingsAndTheCount() throws Exception {
		String out = StandIns.runMain(CommonCounterAdapter.class);
		assertTrue(out, out.matches("(?s)time: \\d+\ntime: \\d+\nresult: =+\n8827336744874296203: 0\n"));
	}
}
