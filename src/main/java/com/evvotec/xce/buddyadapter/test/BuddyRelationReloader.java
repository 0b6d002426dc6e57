/*
 * Reloads BuddyRelationCacheAdapter entries by id, in the same way as BuddyByIdReloader. main
 * turns its five arguments into a HeavyJob and calls run, and process parses each line it is given
 * as an int and, when isCheck is false, reloads that id through the adapter's singleton.
 */
package com.evvotec.xce.buddyadapter.test;

import com.evvotec.xce.buddyrelationcache.BuddyRelationCacheAdapter;


public class BuddyRelationReloader extends HeavyJob {

	public BuddyRelationReloader(String inputFile, String logFile, int processInterval, int logInterval, String mode) {
		super(inputFile, logFile, processInterval, logInterval, mode);
	}
	
	@Override
	public void process(String lineString, boolean isCheck) {
		// Both branches parse the line the same way, so a line that passes check mode, such as
		// "42", also parses in process mode. Only the reload call differs.
		if (isCheck) {
			// only validate the line
			Integer.parseInt(lineString);		
		} else {
			int id = Integer.parseInt(lineString);		
			BuddyRelationCacheAdapter.getInstance().reload(id);
		}
	}
	
	public static void main(String[] args) {
		// All five arguments are required. Both intervals must parse as int, or main throws before
		// the job starts.
		if (args.length < 5) {
			System.out.println("Usage: BuddyRelationReload inputFile logFile processInterval logInterval check|process");
			return;
		}
		String inputFile = args[0];
		String logFile = args[1];
		int processInterval = Integer.parseInt(args[2]);
		int logInterval = Integer.parseInt(args[3]);
		String mode = args[4];
		
		BuddyRelationReloader reloader = new BuddyRelationReloader(inputFile, logFile, processInterval, logInterval, mode);
		
		reloader.run();
	}
}
