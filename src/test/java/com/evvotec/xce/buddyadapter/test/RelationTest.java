/*
 * Checks that Relation's equals and hashCode depend on both of its ends.
 */
package com.evvotec.xce.buddyadapter.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class RelationTest {

	@Test
	public void relationsAreEqualOnlyWithTheSameEnds() {
		assertEquals(2, new HashSet<Relation>(Arrays.asList(new Relation(1, 5), new Relation(2, 5))).size());
		assertEquals(1, new HashSet<Relation>(Arrays.asList(new Relation(1, 5), new Relation(1, 5))).size());
		// A Relation is not equal to an object of another type, even a string naming the same
		// pair.
		assertFalse(new Relation(1, 5).equals("1 5"));
	}
}
