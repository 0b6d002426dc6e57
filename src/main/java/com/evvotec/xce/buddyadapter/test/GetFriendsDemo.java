/*
 * Reads user IDs from InputIds.dat, one integer per line, and for each one fetches the ascending
 * friend list from the buddy-by-id cache with -1 as the second argument. It prints the ID followed
 * by each friend prefixed with "--", pausing 10 ms between IDs.
 */
package com.evvotec.xce.buddyadapter.test;

import com.evvotec.xce.buddybyidcache.BuddyByIdCacheAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetFriendsDemo {

	public static void main(String[] args) {
		
		File file = new File("/home/devuser/tmp/InputIds.dat");
        BufferedReader reader = null;
        try {
        	
        	reader = new BufferedReader(new FileReader(file));
        	String idString = null;
        	List<Integer> friendList = new ArrayList<Integer>();
        	while((idString = reader.readLine())!=null)
        	{
    			int id = Integer.parseInt(idString);
    			System.out.println(id);
        		// The list allocated above is replaced on every iteration, so it only holds the
        		// latest result.
        		friendList = BuddyByIdCacheAdapter.getInstance().getFriendListAsc(id, -1);
        		for(int i=0;i<friendList.size();i++)
        		{
        			System.out.println("--"+friendList.get(i));
        		}
				Thread.sleep(10);
        	}
            reader.close();
        } catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {                   
                }
            }       
        }
		// Exits with status 0 even when an exception ended the loop early.
		System.exit(0);
	}
}
