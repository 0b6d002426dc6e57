/*
 * Loads ids from one file, then reads index pairs from a relation file and adds a direct
 * friendship between the ids at those positions, pausing 5 ms per pair. A monitor thread prints
 * the shared line count every minute.
 */
package com.evvotec.xce.buddyadapter.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mop.hi.oce.adapter.impl.BuddyCoreAdapterImpl;

public class TestClass2 {

	/**
	 * Only main increments this; the monitor thread reads it.
	 */
	public static volatile int line = 0;
	
	public static void main(String[] args) {

		BuddyCoreAdapterImpl buddyCoreAdapterImpl = new BuddyCoreAdapterImpl();

		Thread thread = new Thread(){
			public void run() {
				while (true) {
					try {
						sleep(60000);
					} catch (InterruptedException e) {}
					System.out.println(line);
				}
			};
		};
		File idFile = new File("/home/jobuser/tmp/InputIds.dat");
		File relationFile = new File("/home/jobuser/tmp/Relation.dat");
		String lineString = null;

		BufferedReader reader = null;
		List<Integer> idList = new ArrayList<Integer>();
		try {
			reader = new BufferedReader(new FileReader(idFile));
			int id = 0;

			while ((lineString = reader.readLine()) != null) {
				// Each line must be a single integer. A bad line ends loading there, and the
				// relation pass still runs on the ids read so far.
				id = Integer.parseInt(lineString);
				idList.add(id);
			}
			reader.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		try {
			thread.start();
			reader = new BufferedReader(new FileReader(relationFile));
			int hostId = 0, guestId = 0;
			while ((lineString = reader.readLine()) != null) {
				// The line is counted before it is parsed, so a line that fails is still included.
				++line;
				// A line such as "0 2" befriends the first and third loaded ids; an index outside
				// idList throws and ends the pass.
				String[] idString = lineString.split(" ");
				int i = Integer.parseInt(idString[0]);
				int j = Integer.parseInt(idString[1]);
				hostId = idList.get(i);
				guestId = idList.get(j);
				buddyCoreAdapterImpl.addFriendDirectly(hostId, guestId);
				Thread.sleep(5);
			}
			System.out.println("总行数:" + line);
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
		// The monitor thread loops forever, so it must be stopped for main to finish; the Ice
		// runtime's threads would still keep the JVM alive.
		thread.stop();
		System.exit(0);
	}

}
