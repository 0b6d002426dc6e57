/*
 * Checks that GlobalId converts between its type_id string form, its long form and the typed
 * factory methods, and that fromString returns null for malformed text.
 */
package com.evvotec.xce.globalid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GlobalIdTest {

	@Test
	public void idsSurviveStringAndLongRoundTrips() {
		assertEquals("blog_42", GlobalId.fromBlog(42L).toString());
		assertEquals(GlobalId.fromBlog(42L).toLong(), GlobalId.fromString("blog_42").toLong());
		GlobalId minisite = GlobalId.fromString(GlobalId.fromMiniSite(7).toString());
		assertEquals(GlobalId.fromMiniSite(7L).toLong(), minisite.toLong());
		assertEquals("minisite_7", minisite.toString());

		// The photo global id is the long the test expects; constructing a GlobalId from that long
		// gives back type photo and id 123.
		assertEquals(16000000000123L, GlobalId.fromPhoto(123L).toLong());
		GlobalId photo = new GlobalId(16000000000123L);
		assertEquals("photo_123", photo.toString());
		assertEquals(123L, photo.getId());
		// A profile id prints as an empty string.
		assertEquals("", GlobalId.fromProfile(5).toString());
	}

	@Test
	public void fromStringRefusesMalformedIds() {
		assertNull(GlobalId.fromString(null));
		assertNull(GlobalId.fromString(""));
		// Each of these gives null: null, empty, an extra segment, a non-numeric id, a negative id
		// and an unknown type name.
		assertNull(GlobalId.fromString("blog_1_2"));
		assertNull(GlobalId.fromString("blog_x"));
		assertNull(GlobalId.fromString("blog_-5"));
		assertNull(GlobalId.fromString("nosuch_1"));
	}
}
