// Stand-in for the speaker device's music socket (the device the app reaches at its hotspot gateway
// or by a subnet scan). It is no part of the app: runs and tests start it on this machine and point
// the app at it with -Dspeaker.host / -Dspeaker.port. Plain JDK; songs are kept in memory.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The speaker side of the app's music socket (SocketLogic).
 *
 * Package: [length:uint16, whole package][action:int16][index:int32][payload], big-endian. Payloads
 * are UTF-8 JSON objects, except file data (action 4015 from the app: raw bytes, index = chunk
 * number from 1). Replies carry the request's action and index.
 * <pre>
 * 4016 handshake   app {"key":"9716"+sn}            device {"code":"suc"|"fail","sn":sn,"decode":false}
 *                  (a wrong key gets "fail" and the connection is closed; nothing else is served before)
 * 4013 media list  app {}                           device {"code":"suc","list":[{"key_id","title","songer","fileSize"}]}
 *                  in pages of at most ~30000 bytes, or {"code":"no_data"}
 * 4014 delete      app {"ids":"3,5,"}               device {"code":"suc"|"fail"}
 * 4018 add song    app {"id":localId,"title","songer","fileSize","ext"}
 *                  device 4019 {"code":"suc","id":localId,"key_id":newId} asks for the file
 *                  (a 0-byte song is complete at once: 4015 {"code":"suc","index":-1})
 * 4015 file chunk  app raw bytes, index n          device 4015 {"code":"suc","index":n}, or index -1 for
 *                  the chunk that completes the song (the song is then listed)
 * 4017 heartbeat   app {}                           device {"code":"suc"}
 * 4022 add WiFi    app {"ssid","pwd"}               device {"code":"suc"}
 * </pre>
 * A song still incomplete when another is added or the connection ends is dropped.
 */
public class SpeakerStandIn {

	static final int ACTION_MEDIA_LIST = 4013;
	static final int ACTION_DELETE = 4014;
	static final int ACTION_DATA = 4015;
	static final int ACTION_HANDSHAKE = 4016;
	static final int ACTION_HEART = 4017;
	static final int ACTION_ADD_MEDIA = 4018;
	static final int ACTION_REQUEST_DATA = 4019;
	static final int ACTION_ADD_WIFI = 4022;

	private static final int MAX_LIST_PAGE = 30000;

	/** A song kept by the device. */
	public static class Song {
		private final int id;
		private final String title;
		private final String singer;
		private final long size;
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();

		Song(int id, String title, String singer, long size) {
			this.id = id;
			this.title = title;
			this.singer = singer;
			this.size = size;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getSinger() {
			return singer;
		}

		public long getSize() {
			return size;
		}

		public synchronized long getReceived() {
			return data.size();
		}

		public synchronized byte[] getData() {
			return data.toByteArray();
		}

		synchronized void append(byte[] bytes, int off, int len) {
			data.write(bytes, off, len);
		}

		boolean isComplete() {
			return getReceived() >= size;
		}

		@Override
		public String toString() {
			return id + " " + title + " / " + singer + " " + getReceived() + "/" + size;
		}
	}

	private final String sn;
	private final ServerSocket server;
	private final List<Song> songs = new ArrayList<Song>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private int nextId = 1;
	private volatile boolean stopped;

	private SpeakerStandIn(int port, String sn) throws IOException {
		this.sn = sn;
		this.server = new ServerSocket(port);
	}

	/** Starts listening on port (0 = any free port) as the device with serial number sn. */
	public static SpeakerStandIn start(int port, String sn) {
		try {
			final SpeakerStandIn speaker = new SpeakerStandIn(port, sn);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					speaker.acceptLoop();
				}
			}, "speaker-stand-in");
			t.setDaemon(true);
			t.start();
			return speaker;
		} catch (IOException e) {
			throw new IllegalStateException("speaker stand-in cannot listen on " + port, e);
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		stopped = true;
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : clients) {
			closeQuietly(s);
		}
	}

	/** Puts a complete song on the device, as one sent to it earlier; returns it with its id. */
	public Song addSong(String title, String singer, byte[] bytes) {
		synchronized (songs) {
			Song song = new Song(nextId++, title, singer, bytes.length);
			song.append(bytes, 0, bytes.length);
			songs.add(song);
			return song;
		}
	}

	/** The complete songs, in the order they arrived. */
	public List<Song> songs() {
		synchronized (songs) {
			return new ArrayList<Song>(songs);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		String sn = args.length > 1 ? args[1] : "SN0001";
		SpeakerStandIn speaker = start(port, sn);
		System.out.println("speaker stand-in sn=" + sn + " listening on port " + speaker.port());
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!stopped) {
			final Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				if (!stopped) {
					System.err.println("speaker stand-in: " + e);
				}
				return;
			}
			clients.add(socket);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						new Session(socket).run();
					} catch (EOFException e) {
						// the app closed the connection (or a scan probe)
					} catch (IOException e) {
						if (!stopped) {
							System.err.println("speaker stand-in: " + e);
						}
					} finally {
						clients.remove(socket);
						closeQuietly(socket);
					}
				}
			}, "speaker-stand-in-client");
			t.setDaemon(true);
			t.start();
		}
	}

	/** One app connection. */
	private class Session {
		private final Socket socket;
		private final DataOutputStream out;
		private boolean verified;
		private Song pending;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		void run() throws IOException {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (!socket.isClosed()) {
				int length = in.readUnsignedShort();
				if (length < 8) {
					throw new IOException("bad package length " + length);
				}
				int action = in.readShort();
				int index = in.readInt();
				byte[] payload = new byte[length - 8];
				in.readFully(payload);
				if (!handle(action, index, payload)) {
					return;
				}
			}
		}

		/** Returns false to close the connection. */
		private boolean handle(int action, int index, byte[] payload) throws IOException {
			if (action == ACTION_HANDSHAKE) {
				Map<String, Object> req = Json.parse(text(payload));
				verified = ("9716" + sn).equals(String.valueOf(req.get("key")));
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("code", verified ? "suc" : "fail");
				reply.put("sn", sn);
				reply.put("decode", false);
				send(action, index, reply);
				return verified;
			}
			if (!verified) {
				return false;
			}
			switch (action) {
				case ACTION_HEART:
					send(action, index, code("suc"));
					break;
				case ACTION_MEDIA_LIST:
					sendList(index);
					break;
				case ACTION_DELETE:
					send(action, index, code(delete(String.valueOf(Json.parse(text(payload)).get("ids")))));
					break;
				case ACTION_ADD_WIFI:
					send(action, index, code("suc"));
					break;
				case ACTION_ADD_MEDIA:
					add(index, Json.parse(text(payload)));
					break;
				case ACTION_DATA:
					data(index, payload);
					break;
				default:
					send(action, index, code("fail"));
					break;
			}
			return true;
		}

		private void add(int index, Map<String, Object> req) throws IOException {
			int localId = Json.toInt(req.get("id"), -1);
			long size = Json.toLong(req.get("fileSize"), 0);
			Song song;
			synchronized (songs) {
				song = new Song(nextId++, Json.str(req.get("title")), Json.str(req.get("songer")), size);
			}
			pending = song;
			if (size <= 0) {
				complete(index);
				return;
			}
			Map<String, Object> reply = code("suc");
			reply.put("id", localId);
			reply.put("key_id", song.getId());
			send(ACTION_REQUEST_DATA, index, reply);
		}

		private void data(int index, byte[] payload) throws IOException {
			Song song = pending;
			if (song == null) {
				return;
			}
			long room = song.getSize() - song.getReceived();
			song.append(payload, 0, (int) Math.min(room, payload.length));
			if (song.isComplete()) {
				complete(index);
			} else {
				Map<String, Object> reply = code("suc");
				reply.put("index", index);
				send(ACTION_DATA, index, reply);
			}
		}

		private void complete(int index) throws IOException {
			synchronized (songs) {
				songs.add(pending);
			}
			pending = null;
			Map<String, Object> reply = code("suc");
			reply.put("index", -1);
			send(ACTION_DATA, index, reply);
		}

		private void sendList(int index) throws IOException {
			List<Song> all = songs();
			if (all.isEmpty()) {
				send(ACTION_MEDIA_LIST, index, code("no_data"));
				return;
			}
			StringBuilder page = new StringBuilder();
			int pageBytes = 0;
			for (Song s : all) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("key_id", s.getId());
				item.put("title", s.getTitle());
				item.put("songer", s.getSinger());
				item.put("fileSize", s.getSize());
				String json = Json.write(item);
				int bytes = json.getBytes(StandardCharsets.UTF_8).length + 1;
				if (page.length() > 0 && pageBytes + bytes > MAX_LIST_PAGE) {
					sendListPage(index, page);
					page.setLength(0);
					pageBytes = 0;
				}
				if (page.length() > 0) {
					page.append(',');
				}
				page.append(json);
				pageBytes += bytes;
			}
			sendListPage(index, page);
		}

		private void sendListPage(int index, StringBuilder items) throws IOException {
			sendRaw(ACTION_MEDIA_LIST, index, "{\"code\":\"suc\",\"list\":[" + items + "]}");
		}

		private Map<String, Object> code(String code) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("code", code);
			return m;
		}

		private void send(int action, int index, Map<String, Object> json) throws IOException {
			sendRaw(action, index, Json.write(json));
		}

		private void sendRaw(int action, int index, String json) throws IOException {
			byte[] data = json.getBytes(StandardCharsets.UTF_8);
			synchronized (out) {
				out.writeShort(8 + data.length);
				out.writeShort(action);
				out.writeInt(index);
				out.write(data);
				out.flush();
			}
		}
	}

	/** Removes the songs named in a comma-separated id list; "fail" when an id is no number. */
	private String delete(String ids) {
		List<Integer> parsed = new ArrayList<Integer>();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			try {
				parsed.add(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				return "fail";
			}
		}
		if (parsed.isEmpty()) {
			return "fail";
		}
		synchronized (songs) {
			for (int i = songs.size() - 1; i >= 0; i--) {
				if (parsed.contains(songs.get(i).getId())) {
					songs.remove(i);
				}
			}
		}
		return "suc";
	}

	private static String text(byte[] payload) {
		return new String(payload, StandardCharsets.UTF_8);
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/** Flat JSON objects: string, number, boolean and null values. */
	static final class Json {
		static Map<String, Object> parse(String s) throws IOException {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			int[] pos = { skip(s, 0) };
			expect(s, pos, '{');
			if (peek(s, pos) == '}') {
				return map;
			}
			while (true) {
				String key = readString(s, pos);
				expect(s, pos, ':');
				map.put(key, readValue(s, pos));
				char c = next(s, pos);
				if (c == '}') {
					return map;
				}
				if (c != ',') {
					throw new IOException("bad json: " + s);
				}
			}
		}

		static String write(Map<String, Object> map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				quote(sb, e.getKey());
				sb.append(':');
				Object v = e.getValue();
				if (v == null || v instanceof Number || v instanceof Boolean) {
					sb.append(v);
				} else {
					quote(sb, v.toString());
				}
			}
			return sb.append('}').toString();
		}

		static String str(Object v) {
			return v == null ? "" : v.toString();
		}

		static int toInt(Object v, int def) {
			return (int) toLong(v, def);
		}

		static long toLong(Object v, long def) {
			if (v instanceof Number) {
				return ((Number) v).longValue();
			}
			try {
				return v == null ? def : Long.parseLong(v.toString().trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		private static void quote(StringBuilder sb, String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}

		private static Object readValue(String s, int[] pos) throws IOException {
			char c = peek(s, pos);
			if (c == '"') {
				return readString(s, pos);
			}
			int start = pos[0];
			while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
				pos[0]++;
			}
			String token = s.substring(start, pos[0]);
			if (token.equals("true") || token.equals("false")) {
				return Boolean.valueOf(token);
			}
			if (token.equals("null")) {
				return null;
			}
			try {
				if (token.contains(".") || token.contains("e") || token.contains("E")) {
					return Double.valueOf(token);
				}
				return Long.valueOf(token);
			} catch (NumberFormatException e) {
				throw new IOException("bad json value: " + token);
			}
		}

		private static String readString(String s, int[] pos) throws IOException {
			expect(s, pos, '"');
			StringBuilder sb = new StringBuilder();
			while (pos[0] < s.length()) {
				char c = s.charAt(pos[0]++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos[0] >= s.length()) {
					break;
				}
				char e = s.charAt(pos[0]++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						if (pos[0] + 4 > s.length()) {
							throw new IOException("bad json escape");
						}
						sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
						pos[0] += 4;
						break;
					default: sb.append(e); break;
				}
			}
			throw new IOException("unterminated json string");
		}

		private static void expect(String s, int[] pos, char c) throws IOException {
			if (next(s, pos) != c) {
				throw new IOException("bad json, expected " + c + ": " + s);
			}
		}

		private static char next(String s, int[] pos) {
			pos[0] = skip(s, pos[0]);
			return pos[0] < s.length() ? s.charAt(pos[0]++) : 0;
		}

		private static char peek(String s, int[] pos) {
			pos[0] = skip(s, pos[0]);
			return pos[0] < s.length() ? s.charAt(pos[0]) : 0;
		}

		private static int skip(String s, int i) {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i;
		}
	}
}
