package xce.util.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAddress {
	/**
	 * The address this host's name resolves to, for endpoints that remote services call back on.
	 */
	public static String getLocalAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}
}
