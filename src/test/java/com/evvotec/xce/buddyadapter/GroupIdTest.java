/*
 * Checks that a GroupId made from two ints converts to one long and back, that its owner id is
 * derived from the first int, and what GroupId's main prints.
 */
package com.evvotec.xce.buddyadapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evvotec.xce.StandIns;
import com.evvotec.xce.buddyadapter.buddygroup.GroupId;

public class GroupIdTest {

	@Test
	public void globalIdRoundTripsAndMainPrintsItsLookups() throws Exception {
		assertEquals(34621422135410699L, new GroupId(123, 11).getGlobalId());
		assertEquals(new GroupId(123, 11), new GroupId(34621422135410699L));
		assertEquals(7232, new GroupId(40000, 5).getOwnerid());

		assertEquals("34621422135410699\nnull\n1\nnull\n2\nnull\n", StandIns.runMain(GroupId.class));
	}
}
