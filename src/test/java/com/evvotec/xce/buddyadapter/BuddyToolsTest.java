package com.evvotec.xce.buddyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mop.hi.oce.adapter.impl.BuddyCoreAdapterImpl;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.BuddyServices;
import xce.buddy.BuddyDesc;

import com.evvotec.xce.StandIns;
import com.evvotec.xce.buddyadapter.test.AddFriends;
import com.evvotec.xce.buddyadapter.test.AddFriendsByRelation;
import com.evvotec.xce.buddyadapter.test.BuddyByIdReload;
import com.evvotec.xce.buddyadapter.test.BuddyByIdReloader;
import com.evvotec.xce.buddyadapter.test.BuddyCoreTempLoad;
import com.evvotec.xce.buddyadapter.test.BuddyRelationReloader;
import com.evvotec.xce.buddyadapter.test.GetFriendList;
import com.evvotec.xce.buddyadapter.test.GetFriendsDemo;
import com.evvotec.xce.buddyadapter.test.TestClass;
import com.evvotec.xce.buddyadapter.test.TestClass2;
import com.evvotec.xce.buddybyidcache.BuddyByIdCacheAdapter;
import com.evvotec.xce.buddyrelationcache.BuddyRelationCacheAdapter;
import com.evvotec.xce.friendcountcache.FriendCountCacheAdapter;

public class BuddyToolsTest {
	private static BuddyServices buddy;
	private static BuddyCoreAdapterImpl core;

	@BeforeClass
	public static void startStandIns() throws Exception {
		buddy = StandIns.start().buddy;
		core = new BuddyCoreAdapterImpl();
	}

	private static String write(String path, String content) throws Exception {
		// Creates the directory first, since the fixed input paths may not exist yet.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), content.getBytes());
		return path;
	}

	private static void assertEnds(String out, String end) {
		assertTrue(out, out.endsWith(end));
	}

	@Test
	public void addFriendsChecksAddsAndRemovesThenCounts() throws Exception {
		String ids = write("/home/devuser/tmp/AddFriendIds.dat", "501\n502\n");
		String out = StandIns.runMain(AddFriends.class, "500", ids, "Check");
		// Check mode only walks the ids: one line per pair, then the total, and the count stays 0.
		assertTrue(out, out.contains("Checking...500---->501\nChecking...500---->502\n共处理ID数:2\n"));
		assertEnds(out, "500好友数:0\n");
		assertEnds(StandIns.runMain(AddFriends.class, "500", ids, "Add"), "500好友数:2\n");
		assertEquals(Arrays.asList(501, 502), BuddyByIdCacheAdapter.getInstance().getFriendListAsc(500, -1));
		assertEnds(StandIns.runMain(AddFriends.class, "500", ids, "Remove"), "500好友数:0\n");

		write(ids, "503\nabc\n504\n");
		// At the line abc the run stops before printing the count. 503 was read before it and is
		// already added, so the count is 1, while 504 never is.
		assertFalse(StandIns.runMain(AddFriends.class, "500", ids, "Add").contains("好友数"));
		assertEquals(1, FriendCountCacheAdapter.getInstance().getFriendCount(500));
	}

	@Test
	public void importedApplicationsShowAsRelations() throws Exception {
		write("/home/devuser/tmp/Relation.dat", "600 601\n602 601\n");
		assertTrue(StandIns.runMain(AddFriendsByRelation.class).contains("总行数:2\n"));
		BuddyRelationCacheAdapter relations = BuddyRelationCacheAdapter.getInstance();
		// 600 and 602 each applied to 601. The relation reads Apply from the applicant's side and
		// Applied from the accepter's, while 600 and 602 have NoPath.
		assertEquals(BuddyDesc.Apply, relations.getRelation(600, 601).getDesc());
		assertEquals(BuddyDesc.Applied, relations.getRelation(601, 602).getDesc());
		assertEquals(BuddyDesc.NoPath, relations.getRelation(600, 602).getDesc());
	}

	@Test
	public void testClass2AddsFriendsByIndexPairs() throws Exception {
		write("/home/jobuser/tmp/InputIds.dat", "700\n701\n702\n");
		// Each line pairs indexes into InputIds.dat, so 0 2 and 0 1 make 700 a friend of 702 and
		// then of 701.
		write("/home/jobuser/tmp/Relation.dat", "0 2\n0 1\n");
		assertEnds(StandIns.runMain(TestClass2.class), "总行数:2\n");
		// Ascending, not in the order added: 702 came first.
		assertEquals(Arrays.asList(701, 702), BuddyByIdCacheAdapter.getInstance().getFriendListAsc(700, -1));
	}

	@Test
	public void friendListsComeInAscendingOrder() throws Exception {
		core.addFriendDirectly(710, 712);
		core.addFriendDirectly(710, 711);
		// 712 was added before 711, yet the tool prints them ascending, each under the user.
		assertEnds(StandIns.runMain(GetFriendList.class, "710"), "710\n--711\n--712\n");
		// Without an argument the tool prints only its usage line.
		assertEquals("Usage: GetFriendList userId\n", StandIns.runMain(GetFriendList.class));
		write("/home/devuser/tmp/InputIds.dat", "710\n");
		assertEnds(StandIns.runMain(GetFriendsDemo.class), "710\n--711\n--712\n");
	}

	@Test
	public void testClassTellsWhetherItsUsersAreFriends() throws Exception {
		// TestClass checks the fixed pair 67913 and 342549288. No other test touches them, so it
		// reads false until they become friends here.
		assertEnds(StandIns.runMain(TestClass.class), "false\n");
		core.addFriendDirectly(67913, 342549288);
		assertEnds(StandIns.runMain(TestClass.class), "true\n");
	}

	@Test
	public void reloadsRebuildTheCachesFromTheCore() throws Exception {
		BuddyByIdCacheAdapter byId = BuddyByIdCacheAdapter.getInstance();
		core.addFriendDirectly(396119573, 1);
		assertEquals(Arrays.asList(1), byId.getFriendListAsc(396119573, -1));
		buddy.setFriendsQuietly(396119573, 2, 3);
		// Still the old list, because setFriendsQuietly bypassed the cache; only the reload below
		// brings in 2 and 3.
		assertEquals(Arrays.asList(1), byId.getFriendListAsc(396119573, -1));
		StandIns.runMain(BuddyByIdReload.class);
		assertEquals(Arrays.asList(2, 3), byId.getFriendListAsc(396119573, -1));

		// The count for 800 starts at 0. After the quiet change, BuddyCoreTempLoad, given 800
		// through InputIds.dat, reloads it and the count reads 2.
		assertEquals(0, FriendCountCacheAdapter.getInstance().getFriendCount(800));
		buddy.setFriendsQuietly(800, 1, 2);
		write("/home/devuser/tmp/InputIds.dat", "800\n");
		String out = StandIns.runMain(BuddyCoreTempLoad.class);
		assertTrue(out, out.contains("Reloading id:800\n总行数:1\n"));
		assertEquals(2, FriendCountCacheAdapter.getInstance().getFriendCount(800));
	}

	@Test
	public void reloaderJobsCheckTheirInputAndReloadLoggingProgress() throws Exception {
		String input = write("/home/jobuser/tmp/reload_ids.dat", "810\n820\n");
		String log = "/home/jobuser/tmp/processed_log.dat";
		// The arguments are the input file, a progress log, two numbers and the mode; check mode
		// only counts the input lines.
		String out = StandIns.runMain(BuddyByIdReloader.class, input, log, "5", "1000", "check");
		assertTrue(out, out.contains("Check mode\n检查完成，总行数:2\n"));

		// Baseline before the quiet changes: 810 has no friends and 820 has no path to 821.
		assertEquals(Arrays.asList(), BuddyByIdCacheAdapter.getInstance().getFriendListAsc(810, -1));
		assertEquals(BuddyDesc.NoPath, BuddyRelationCacheAdapter.getInstance().getRelation(820, 821).getDesc());
		buddy.setFriendsQuietly(810, 4);
		buddy.setFriendsQuietly(820, 821);

		assertTrue(StandIns.runMain(BuddyByIdReloader.class, input, log, "5", "1000", "process").contains("总共处里行数:2\n"));
		assertEquals(Arrays.asList(4), BuddyByIdCacheAdapter.getInstance().getFriendListAsc(810, -1));
		// The process run records its progress in the log file, which the relation reloader below
		// writes to as well.
		assertTrue(new String(Files.readAllBytes(new File(log).toPath())).startsWith("processed id count: "));

		// Same input; afterwards 820 reads 821 as a friend.
		assertTrue(StandIns.runMain(BuddyRelationReloader.class, input, log, "5", "1000", "process").contains("总共处里行数:2\n"));
		assertEquals(BuddyDesc.Friend, BuddyRelationCacheAdapter.getInstance().getRelation(820, 821).getDesc());
	}
}
