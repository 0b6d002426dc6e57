/*
 * Writes raw counters through the common counter adapter under a business id. It then reads them
 * back through the typed adapters that compose those ids, and through their mains in child JVMs.
 * Counters last for the JVM, so each test keeps to distinct ids.
 */
package com.evvotec.xce.buddyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import xce.common.BusinessId;

import com.evvotec.xce.StandIns;
import com.evvotec.xce.buddyadapter.buddycore.BuddyApplyCounterAdapter;
import com.evvotec.xce.buddyadapter.buddycore.BuddyApplyHistoryAdapter;
import com.evvotec.xce.buddyadapter.buddygroup.GroupFeedCountAdapter;
import com.evvotec.xce.buddyadapter.buddygroup.GroupId;
import com.evvotec.xce.common.CommonCounterAdapter;

public class CountersTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	/**
	 * Sets one counter under the exact id the typed adapter is expected to compose for that
	 * business.
	 */
	private static void set(long id, int count, BusinessId biz) {
		CommonCounterAdapter.getInstance().setCount(Arrays.asList(id), count, biz);
	}

	@Test
	public void groupFeedCountsComeBackPerGroupAndClear() throws Exception {
		GroupFeedCountAdapter adapter = GroupFeedCountAdapter.getInstance();
		set(new GroupId(280281578, 251080078L).getGlobalId(), 4, BusinessId.GROUPNEWFEED);
		set(new GroupId(280281578, 11L).getGlobalId(), 6, BusinessId.GROUPNEWFEED);

		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		counts.put(251080078L, 4);
		counts.put(11L, 6);
		// Counts are asked per user with a list of group ids, and come back keyed by group id.
		assertEquals(counts, adapter.getCount(280281578, Arrays.asList(251080078L, 11L)));
		// Main reports group 251080078 of user 280281578, so it shows 4.
		assertTrue(StandIns.runMain(GroupFeedCountAdapter.class).endsWith("result: ================\n251080078: 4\n"));

		assertTrue(adapter.clearCount(280281578, 11L));
		Map<Long, Boolean> cleared = new HashMap<Long, Boolean>();
		cleared.put(251080078L, true);
		cleared.put(12L, true);
		// Clearing a list answers true for each group, 12 included, though it never had a count.
		assertEquals(cleared, adapter.clearCount(280281578, Arrays.asList(251080078L, 12L)));
		counts.put(251080078L, 0);
		// Cleared groups read back as 0, not as missing keys.
		counts.put(11L, 0);
		assertEquals(counts, adapter.getCount(280281578, Arrays.asList(251080078L, 11L)));
	}

	@Test
	public void buddyApplyCountReadsTheFieldsIdAndMainPrintsIt() throws Exception {
		set((2L << 32) + 5, 3, BusinessId.BUDDYAPPLYCOUNTER);
		set(0x7fffffff00000005L, 9, BusinessId.BUDDYAPPLYCOUNTER);
		// The high 32 bits of the id pick the field and the low 32 the user. (2L << 32) + 5, which
		// is 8589934597, gives 3 through COMMON_FRIEND_COUNT_GT_2, and 0x7fffffff00000005 gives 9
		// through COMMON_FRIEND_COUNT_All.
		assertEquals(3, BuddyApplyCounterAdapter.getInstance().getCount(5, BuddyApplyCounterAdapter.COMMON_FRIEND_COUNT_GT_2));
		assertEquals(9, BuddyApplyCounterAdapter.getInstance().getCount(5, BuddyApplyCounterAdapter.COMMON_FRIEND_COUNT_All));

		set((2L << 32) + 490081573, 12, BusinessId.BUDDYAPPLYCOUNTER);
		// Main prints the field-2 count of user 490081573.
		assertEquals("12\n", StandIns.runMain(BuddyApplyCounterAdapter.class));
	}

	@Test
	public void buddyApplyHistoryTellsWhoApplied() throws Exception {
		// Run before the counter is set, main prints false.
		assertEquals("false\n", StandIns.runMain(BuddyApplyHistoryAdapter.class));
		set((349440824L << 32) + 452980169, 1, BusinessId.BUDDYAPPLYHISTORY);
		assertTrue(BuddyApplyHistoryAdapter.getInstance().hasApplied(349440824, 452980169));
		// The applicant sits in the high half of the id, so the reverse pair has no counter and
		// reads false.
		assertFalse(BuddyApplyHistoryAdapter.getInstance().hasApplied(452980169, 349440824));
		assertEquals("true\n", StandIns.runMain(BuddyApplyHistoryAdapter.class));
	}
}
