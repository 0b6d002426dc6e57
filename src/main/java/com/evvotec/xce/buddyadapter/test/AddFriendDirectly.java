/*
 * Parses a guest ID and a host ID from the arguments and only prints the intended addition; no
 * service is called.
 */
package com.evvotec.xce.buddyadapter.test;

public class AddFriendDirectly {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("USAGE： AddFriendDirectly guestId hostId");
			System.exit(0);
		}
		
		int guestId = Integer.parseInt(args[0]);
		int hostId = Integer.parseInt(args[1]);
		
		System.out.println("Adding " + guestId + " ---> " + hostId);
	}
}
