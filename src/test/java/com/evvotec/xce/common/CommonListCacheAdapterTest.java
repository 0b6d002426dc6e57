package com.evvotec.xce.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evvotec.xce.StandIns;

public class CommonListCacheAdapterTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	/**
	 * Reads up to 100 entries from the start of the list, in ascending or descending order, and
	 * fails unless the call succeeded.
	 */
	private static List<Integer> list(CommonListCacheAdapter adapter, int id, boolean asc) {
		CommonListCacheAdapter.Result<List<Integer>> result = adapter.getList(id, 0, 100, asc);
		assertTrue(result.isSuccess());
		return result.getData();
	}

	@Test
	public void listsAreBuiltReadAndEmptiedOnBothShards() {
		CommonListCacheAdapter adapter = TestCommonListCacheAdapter.getInstance();
		assertTrue(adapter.createList(10, Arrays.asList(1, 2, 3)).isSuccess());
		assertTrue(adapter.createList(11, Arrays.asList(4)).isSuccess());
		// Inserting 5 at position 0 gives 5, 1, 2, 3.
		assertTrue(adapter.insert(10, 0, 5, false).isSuccess());
		// The second insert of 5, with duplicates disallowed, leaves the list as it was.
		assertTrue(adapter.insert(10, 1, 5, false).isSuccess());
		// Only 6 is appended, because 1 is already in the list, so the list becomes 5, 1, 2, 3, 6.
		assertTrue(adapter.appendList(10, Arrays.asList(6, 1), false).isSuccess());
		assertEquals(Arrays.asList(5, 1, 2, 3, 6), list(adapter, 10, true));
		assertEquals(Arrays.asList(6, 3, 2, 1, 5), list(adapter, 10, false));
		// Skipping 2 entries and taking 2 from 5, 1, 2, 3, 6 gives 2, 3.
		assertEquals(Arrays.asList(2, 3), adapter.getList(10, 2, 2, true).getData());

		assertEquals(Integer.valueOf(2), adapter.find(10, 2).getData());
		// Only found values appear: 6 is at position 4 and 9 is left out.
		assertEquals(Collections.singletonMap(6, 4), adapter.findMulti(10, Arrays.asList(6, 9)).getData());
		assertEquals(Integer.valueOf(5), adapter.getCount(10).getData());
		Map<Integer, CommonListCacheAdapter.Result<Integer>> counts = adapter.getCountBatch(Arrays.asList(10, 11, 0));
		assertEquals(Integer.valueOf(5), counts.get(10).getData());
		assertEquals(Integer.valueOf(1), counts.get(11).getData());
		// Id 0 gives an error result rather than a count.
		assertTrue(counts.get(0).isError());

		assertTrue(adapter.remove(10, 5).isSuccess());
		assertTrue(adapter.removeMulti(10, Arrays.asList(1, 2)).isSuccess());
		// Removing 5, then 1 and 2, from 5, 1, 2, 3, 6 leaves 3, 6.
		assertEquals(Arrays.asList(3, 6), list(adapter, 10, true));
		assertTrue(adapter.setList(10, Arrays.asList(7)).isSuccess());
		assertEquals(Arrays.asList(7), list(adapter, 10, true));
		assertTrue(adapter.clearList(10).isSuccess());
		assertEquals(Integer.valueOf(0), adapter.getCount(10).getData());
	}

	@Test
	public void countBatchAsksIsLegalAboutEachKey() {
		// This adapter uses the same controller name as the lists created through
		// TestCommonListCacheAdapter, so it sees them; only its isLegal answer differs.
		CommonListCacheAdapter adapter = new CommonListCacheAdapter("ControllerCommonListCache") {
			public boolean isLegal(int key) {
				return key != 1 && key != 40;
			}
		};
		assertTrue(TestCommonListCacheAdapter.getInstance().createList(40, Arrays.asList(1, 2)).isSuccess());
		assertTrue(TestCommonListCacheAdapter.getInstance().createList(41, Arrays.asList(3, 4, 5)).isSuccess());
		Map<Integer, CommonListCacheAdapter.Result<Integer>> counts = adapter.getCountBatch(Arrays.asList(40, 41));
		// Key 40 holds two values, but this adapter's isLegal rejects it, so its count comes back
		// as 0.
		assertEquals(Integer.valueOf(0), counts.get(40).getData());
		assertEquals(Integer.valueOf(3), counts.get(41).getData());
	}

	@Test
	public void badArgumentsGiveErrorAndUnknownListsMiss() {
		CommonListCacheAdapter adapter = TestCommonListCacheAdapter.getInstance();
		// A negative id, a negative position or begin, and a negative id for find each give an
		// error.
		assertTrue(adapter.insert(-1, 0, 1, false).isError());
		assertTrue(adapter.insert(10, -2, 1, false).isError());
		assertTrue(adapter.createList(-1, Arrays.asList(1)).isError());
		assertTrue(adapter.getList(10, -1, 5, true).isError());
		assertTrue(adapter.find(-3, 1).isError());

		// Ids no list was created for give a miss, and find on one gives null data.
		assertTrue(adapter.getList(99, 0, 5, true).isMiss());
		assertTrue(adapter.getCount(98).isMiss());
		assertTrue(adapter.insert(97, 0, 1, false).isMiss());
		assertNull(adapter.find(96, 1).getData());
	}

	@Test
	public void eachSubclassUsesItsOwnCache() {
		PublisherCommonListCacheAdapter publisher = PublisherCommonListCacheAdapter.getInstance();
		SubscriberCommonListCacheAdapter subscriber = SubscriberCommonListCacheAdapter.getInstance();
		assertTrue(publisher.createList(20, Arrays.asList(1, 2)).isSuccess());
		assertTrue(subscriber.createList(21, Arrays.asList(3)).isSuccess());
		assertEquals(Arrays.asList(1, 2), list(publisher, 20, true));
		assertEquals(Arrays.asList(3), list(subscriber, 21, true));
		// Lists made through one subclass are a miss through another, because each subclass
		// reaches its own controller.
		assertTrue(subscriber.getList(20, 0, 5, true).isMiss());
		assertTrue(TestCommonListCacheAdapter.getInstance().getList(21, 0, 5, true).isMiss());
	}

	@Test
	public void preloaderFillsTheCacheFromStandardInput() {
		InputStream stdin = System.in;
		// The preloader reads ids one per line from standard input, so the test feeds it 31, 32
		// and 33 here.
		System.setIn(new ByteArrayInputStream("31\n32\n33\n".getBytes()));
		try {
			new CommonListCachePreloader(new DataFactory() {
				public List<Integer> createData(int id) {
					// Id 31, for example, gets the list 310, 311.
					return Arrays.asList(id * 10, id * 10 + 1);
				}

				public Map<Integer, List<Integer>> createData(List<Integer> ids) {
					Map<Integer, List<Integer>> data = new HashMap<Integer, List<Integer>>();
					for (int id : ids) {
						data.put(id, createData(id));
					}
					return data;
				}
			}, PublisherCommonListCacheAdapter.getInstance()).run(2);
		} finally {
			// System.in is restored even when the preloader fails, so later tests read the real
			// standard input.
			System.setIn(stdin);
		}
		for (int id = 31; id <= 33; id++) {
			assertEquals(Arrays.asList(id * 10, id * 10 + 1), list(PublisherCommonListCacheAdapter.getInstance(), id, true));
		}
	}

	@Test
	public void loadRunEndsWithItsTotals() throws Exception {
		String out = StandIns.runMain(com.evvotec.xce.common.Test.class);
		// The load run must end with its total time in seconds, a rate line, and the END marker
		// line.
		assertTrue(out, out.matches("(?s).*Total used [\\d.]+ sec\n[\\d.]+ 次/秒\nEND-+END\n"));
	}
}
