package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import com.taobao.tair.etc.TairConstant;
import com.taobao.tair.etc.TairUtil;

/**
 * Stand-in for the Tair key-value store: on one loopback port, a config server and the single
 * data server of every group (one bucket, one copy), answering only the group configuration
 * request, get and put. Entries are kept in memory per area, as the bytes the client encoded.
 * The wire layout is the one of the client's packet classes (com.taobao.tair.packet).
 */
public class TairServer extends Thread {
	private static final int CONFIG_VERSION = 1;
	private static final int META_SIZE = 7 + 29; // the entry's area metas and its DataEntry meta

	private final ServerSocket socket;
	private final Map<String, byte[]> entries = new HashMap<String, byte[]>();

	public TairServer(int port) throws IOException {
		super("TairServer");
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			while (true) {
				final Socket client = socket.accept();
				new Thread("TairConnection") {
					public void run() {
						serve(client);
					}
				}.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				in.readInt(); // packet flag
				int chid = in.readInt();
				int pcode = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				ByteBuffer request = ByteBuffer.wrap(body);
				ByteBuffer response = ByteBuffer.allocate(body.length + 1024);
				int responseCode;
				if (pcode == TairConstant.TAIR_REQ_GET_GROUP_NEW_PACKET) {
					responseCode = TairConstant.TAIR_RESP_GET_GROUP_NEW_PACKET;
					groupConfiguration(response);
				} else if (pcode == TairConstant.TAIR_REQ_GET_PACKET) {
					responseCode = TairConstant.TAIR_RESP_GET_PACKET;
					get(request, response);
				} else if (pcode == TairConstant.TAIR_REQ_PUT_PACKET) {
					responseCode = TairConstant.TAIR_RESP_RETURN_PACKET;
					put(request, response);
				} else {
					responseCode = TairConstant.TAIR_RESP_RETURN_PACKET;
					response.putInt(CONFIG_VERSION).putInt(-1).putInt(0);
				}
				ByteBuffer packet = ByteBuffer.allocate(16 + response.position());
				packet.putInt(TairConstant.TAIR_PACKET_FLAG).putInt(chid).putInt(responseCode).putInt(response.position());
				packet.put(response.array(), 0, response.position());
				out.write(packet.array());
				out.flush();
			}
		} catch (IOException e) {
			// the client closed its connection
		}
	}

	/**
	 * Bucket and copy counts, version, no settings, the zlib-packed server table (little endian),
	 * and the alive servers: this server serves everything.
	 */
	private void groupConfiguration(ByteBuffer response) throws IOException {
		long self = TairUtil.hostToLong("127.0.0.1:" + socket.getLocalPort());
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
		deflater.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(self).array());
		deflater.close();
		response.putInt(1).putInt(1).putInt(CONFIG_VERSION).putInt(0);
		response.putInt(packed.size()).put(packed.toByteArray());
		response.putInt(1).putLong(self);
	}

	private static byte[] readEntry(ByteBuffer request) {
		request.position(request.position() + META_SIZE);
		byte[] data = new byte[request.getInt()];
		request.get(data);
		return data;
	}

	private static String key(int area, byte[] key) {
		return area + ":" + new String(key, StandardCharsets.ISO_8859_1);
	}

	private void get(ByteBuffer request, ByteBuffer response) {
		request.get();
		int area = request.getShort();
		request.getInt(); // key count: the client's get sends one
		byte[] key = readEntry(request);
		byte[] value;
		synchronized (entries) {
			value = entries.get(key(area, key));
		}
		response.putInt(CONFIG_VERSION);
		if (value == null) {
			response.putInt(1).putInt(0); // data not exist, no entry
			return;
		}
		response.putInt(0).putInt(1);
		response.put(new byte[META_SIZE]).putInt(key.length).put(key);
		response.put(new byte[META_SIZE]).putInt(value.length).put(value);
	}

	private void put(ByteBuffer request, ByteBuffer response) {
		request.get();
		int area = request.getShort();
		request.getShort(); // version
		request.getInt(); // expiry
		byte[] key = readEntry(request);
		byte[] value = readEntry(request);
		synchronized (entries) {
			entries.put(key(area, key), value);
		}
		response.putInt(CONFIG_VERSION).putInt(0).putInt(0);
	}
}
