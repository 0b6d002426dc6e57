/*
 * Runs one of three modes over a file of user IDs against one host user. Check mode only prints
 * each pair, add mode calls addFriendDirectly, and remove mode calls removeFriend with a
 * BuddyRelation. Each line of the file must hold one integer, and a 50 ms pause follows each line.
 * Afterwards the program prints the processed count and the host's friend count from
 * FriendCountCacheAdapter.
 */
package com.evvotec.xce.buddyadapter.test;

import com.evvotec.xce.friendcountcache.FriendCountCacheAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import mop.hi.oce.adapter.impl.BuddyCoreAdapterImpl;
import mop.hi.oce.domain.buddy.BuddyRelation;

public class AddFriends {

	public static void main(String[] args) {
		
		BuddyCoreAdapterImpl buddyCoreAdapterImpl = new BuddyCoreAdapterImpl(); 
		
		if (args.length < 2) {
			System.out.println("USAGE：AddFriends UserId IdFilePath");
			System.exit(0);
		}
		int operator = 0;//check
		// The mode is read only when exactly three arguments are given; any other count or an
		// unknown word keeps mode 0, which changes nothing.
		if(args.length==3){
			if(args[2].equals("Check"))
				operator = 0;
			else if(args[2].equals("Add"))
					operator = 1;
			else if(args[2].equals("Remove"))
				operator = 2;
		}
		
		int hostId = Integer.parseInt(args[0]);
		String filePath = args[1];

		System.out.println("userId =" + hostId + ", filePath = " + filePath);

		File file = new File(filePath);
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new FileReader(file));
			String lineString = null;
			int guestId = 0;		
			int line = 0;
			while ((lineString = reader.readLine()) != null) {
				++line;				
				// A non-numeric line throws NumberFormatException, which is caught below; that
				// ends the run and skips the friend-count report.
				guestId = Integer.parseInt(lineString);		
				BuddyRelation relation = new BuddyRelation(hostId, guestId, null);
				switch(operator){
				case 0:
					System.out.println("Checking..." + relation.fromId+ "---->" + relation.toId);
					break;
				case 1:
					buddyCoreAdapterImpl.addFriendDirectly(relation.fromId, relation.toId);
					System.out.println("Adding..." + relation.toId+ "---->" + relation.fromId);
					break;
				case 2:
					System.out.println("Removing..." + relation.fromId+ "---->" + relation.toId);
					buddyCoreAdapterImpl.removeFriend(relation);
					break;
				}
				Thread.sleep(50);				
			}
			reader.close();	
			System.out.println("共处理ID数:"+line);
			int h = 0;
			FriendCountCacheAdapter adapter = FriendCountCacheAdapter.getInstance();
			h = adapter.getFriendCount(hostId);
			System.out.println(hostId + "好友数:" +h);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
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
		System.exit(0);
	}
}
