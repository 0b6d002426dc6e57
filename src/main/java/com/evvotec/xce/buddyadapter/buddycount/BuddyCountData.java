/*
 * Holds buddy counts as parallel arrays of type codes and values, either empty or taken from a
 * BuddyCounter.
 */
package com.evvotec.xce.buddyadapter.buddycount;

import xce.buddy.BuddyCounter;

public final class BuddyCountData {

    public int[] types;
    public int[] values;

    public BuddyCountData() {
        types = new int[0];
        values = new int[0];
    }

    public BuddyCountData(BuddyCounter array) {
    	// The counter's arrays are shared, not copied, so later changes to either object show in
    	// both.
    	types = array.types;
        values = array.values;
    }
}
