/*
 * Asks the buddy-by-id cache to reload one fixed user ID, then exits.
 */
package com.evvotec.xce.buddyadapter.test;

import com.evvotec.xce.buddybyidcache.BuddyByIdCacheAdapter;

public class BuddyByIdReload {
	
		public static void main(String[] args) {						
				BuddyByIdCacheAdapter.getInstance().reload(396119573);
			System.exit(0);
		}
}
