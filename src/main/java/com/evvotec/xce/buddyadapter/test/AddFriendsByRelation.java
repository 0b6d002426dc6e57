/*
 * Imports friend relations from Relation.dat, where each line holds two user IDs separated by a
 * space. For each line it sends one BuddyApplyWithInfo, stamped with the current time, through
 * addApply with the source tag "MSN". A background thread appends the running count to a progress
 * file every five seconds, reading the shared static counter that the main loop increments. The
 * thread is stopped once the input file is exhausted.
 */
package com.evvotec.xce.buddyadapter.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import mop.hi.oce.adapter.impl.BuddyCoreAdapterImpl;
import mop.hi.oce.domain.buddy.BuddyApplyWithInfo;

/**
 * 从关系文件（text）导入好友关系的工具类（使用addApply接口）
 * 使用方法：1.将关系文件（txt）放入tmp目录中，文件名为Relation.dat
 * 2.直接运行main函数-->运行完成后请检查好友数目是否正确
 */
public class AddFriendsByRelation {
	/**
	 * Volatile so that the progress thread sees each increment made by the main thread.
	 */
	public static volatile int line = 0;
	
	public static void main(String[] args) {
		
		BuddyCoreAdapterImpl buddyCoreAdapterImpl = new BuddyCoreAdapterImpl();

		
		File file = new File("/home/devuser/tmp/Relation.dat");
		
		//输出当前的处理进度
		Thread t = new Thread() {
			@Override
			public void run() {
				FileWriter writer = null;
				try {
					// Opened once without append, so the file is emptied at start and then gains
					// one progress line per five-second tick.
					writer = new FileWriter(new File(
							"/home/devuser/tmp/proceesed_relation_count.dat"),
							false);
					while (true) {
						writer.write("processed relatoin count: "
								+ AddFriendsByRelation.line + "\n");
						writer.flush();
						sleep(5 * 1000);
					}

				} catch (IOException ie) {
					ie.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} finally {
					if (writer != null) {
						try {
							System.out.println("Close writer.");
							writer.close();

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}

			}
		};
		BufferedReader reader = null;
		String lineString = null;
		
		try {
			t.start();
			reader = new BufferedReader(new FileReader(file));
			int uid = 0;
			int user_id = 0;
			while (true) {
				lineString = reader.readLine();
				if (lineString == null)
					break;
				line++;
				// The split is on a single space; a line with fewer than two fields throws
				// ArrayIndexOutOfBoundsException, which ends the import through the catch below.
				String[] sres = lineString.split(" ");
				uid = Integer.parseInt(sres[0]);
				user_id = Integer.parseInt(sres[1]);
				BuddyApplyWithInfo apply = new BuddyApplyWithInfo(uid, user_id);
				apply.setTime(new Date());
				buddyCoreAdapterImpl.addApply(apply, "MSN");
				Thread.sleep(10);// 放慢每次处理的间隔
			}
			t.stop();
			System.out.println("总行数:" + line);
			reader.close();
			System.exit(0);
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
		// Reached only when the import failed: the progress thread and the Ice runtime's
		// threads would keep the JVM alive.
		System.exit(1);
	}
}
