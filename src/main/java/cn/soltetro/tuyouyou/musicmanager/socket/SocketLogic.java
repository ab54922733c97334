/*
 * Keeps at most one live Connection in mConnection. checkDevice replaces it and opens it on its
 * own thread, which queues the handshake and then reads packets in a loop, and onReceive turns
 * each packet into an event. Every outgoing packet, JSON request or file chunk, goes through that
 * connection's single writer thread, so packets never interleave on the stream. An upload takes
 * two steps: uploadMedia announces a song, the device asks for it with 4019, and uploadMediaData
 * then streams the file for as long as uploadMusic and isUpLoad allow.
 */
package cn.soltetro.tuyouyou.musicmanager.socket;

import android.util.Log;

import cn.soltetro.tuyouyou.musicmanager.entity.ByteModel;
import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.musicmanager.logic.BaseLogic;
import cn.soltetro.tuyouyou.musicmanager.tools.PropertyObservable;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与音箱的 TCP 连接.
 * 包格式(见 ByteModel): 长度(short, 整包字节数, 按无符号读) + 动作(short) + 消息序号(int) + 数据,
 * 高位在前; 数据是 UTF-8 的 JSON, 文件包的数据是文件内容. 应答带回请求的动作和序号.
 *
 * 动作: 4016 握手, 4013 音乐列表, 4014 删除, 4018 添加音乐(设备以 4019 索要文件),
 * 4015 文件包(设备以 4015 确认), 4017 心跳, 4022 添加 WiFi.
 *
 * 事件(在主线程送达): 4016 ("suc"/"fail", sn, Boolean decode), 4013 (code, List&lt;Music&gt;),
 * 4014 (code), 4019 (Music), 4015 (code, Integer 包序号, -1 为接收完成), 4022 (code),
 * 9998 ("suc" 心跳应答 / "fail" 连接失败或断开).
 *
 * 地址: 系统属性 speaker.host 取代调用者给的地址, speaker.port 为端口(默认 DEFAULT_PORT).
 */
public class SocketLogic extends PropertyObservable {

	private static final String TAG = "SocketLogic";

	/**
	 * 文件包大小
	 */
	public static final int BUFFER_MAX_SIZE = 8 * 1024;

	/**
	 * 设备端口
	 */
	public static final int DEFAULT_PORT = 8686;

	private static final int CONNECT_TIME_OUT = 5000;

	public static final int ACTION_MEDIA_LIST = 4013;
	public static final int ACTION_DELETE = 4014;
	public static final int ACTION_DATA = 4015;
	public static final int ACTION_HANDSHAKE = 4016;
	private static final int ACTION_HEART = 4017;
	private static final int ACTION_ADD_MEDIA = 4018;
	public static final int ACTION_REQUEST_DATA = 4019;
	public static final int ACTION_ADD_WIFI = 4022;

	/**
	 * 连接状态事件
	 */
	public static final int EVENT_CONNECTION = 9998;

	/**
	 * Shared sequence counter for all JSON requests. The first value is 1, and past
	 * Integer.MAX_VALUE it wraps to negative numbers.
	 */
	private final AtomicInteger mIndex = new AtomicInteger();

	/**
	 * 当前连接, destroy 后为 null; 旧连接的事件不再送出
	 */
	private volatile Connection mConnection;

	/**
	 * 已告知设备、等待或正在发送的歌曲
	 */
	private volatile Music uploadMusic;

	/**
	 * The upload loop reads this before every chunk; cancelUpLoad(false) clears it to stop the
	 * loop.
	 */
	private volatile boolean isUpLoad;

	/**
	 * speaker.host 设置时取代传入的地址
	 */
	public static String getHost(String host) {
		String property = System.getProperty("speaker.host");
		return Utils.isEmpty(property) ? host : property.trim();
	}

	public static int getPort() {
		return Integer.getInteger("speaker.port", DEFAULT_PORT);
	}

	/**
	 * 连接设备并握手, 结果为事件 4016, 连接失败为 9998 "fail"
	 */
	public void checkDevice(final String key, final String host) {
		// The old connection is closed and cleared first, so nothing it still reports reaches
		// listeners.
		destroy();
		final Connection connection = new Connection();
		// This is set before the thread starts, so events from this connection pass the check in
		// fire.
		mConnection = connection;
		new Thread(new Runnable() {
			@Override
			public void run() {
				connection.open(key, host);
			}
		}, "speaker-socket").start();
	}

	/**
	 * 请求设备音乐列表, 结果为事件 4013
	 */
	public void getMediaList() throws IOException {
		Connection connection = mConnection;
		if (connection == null || !connection.isOpen()) {
			// Unlike deleteMedia and addWifi, no event is fired here; the caller gets the
			// exception instead.
			throw new IOException("device not connected");
		}
		connection.send(ACTION_MEDIA_LIST, nextIndex(), new JSONObject());
	}

	/**
	 * 删除设备音乐, ids 为逗号分隔的 key_id, 结果为事件 4014
	 */
	public void deleteMedia(String ids) {
		Connection connection = mConnection;
		if (connection == null || !connection.isOpen()) {
			fireEvent(ACTION_DELETE, BaseLogic.REQUEST_FAIL);
			return;
		}
		JSONObject json = new JSONObject();
		put(json, "ids", ids);
		connection.send(ACTION_DELETE, nextIndex(), json);
	}

	/**
	 * 把 WiFi 名称和密码发给设备, 结果为事件 4022
	 */
	public void addWifi(String ssid, String pwd) {
		Connection connection = mConnection;
		if (connection == null || !connection.isOpen()) {
			fireEvent(ACTION_ADD_WIFI, BaseLogic.REQUEST_FAIL);
			return;
		}
		JSONObject json = new JSONObject();
		put(json, "ssid", ssid);
		put(json, "pwd", pwd);
		connection.send(ACTION_ADD_WIFI, nextIndex(), json);
	}

	/**
	 * 告知设备要上传的歌曲; 设备以 4019 索要文件
	 */
	public void uploadMedia(Music music) {
		Connection connection = mConnection;
		if (music == null || connection == null || !connection.isOpen()) {
			return;
		}
		// The song is recorded before sending, so a 4019 reply carrying its id finds it in
		// onReceive.
		uploadMusic = music;
		isUpLoad = true;
		JSONObject json = new JSONObject();
		put(json, "id", music.getKey_id());
		put(json, "title", music.getTitle());
		put(json, "songer", music.getSonger());
		put(json, "fileSize", music.getFileSize());
		put(json, "ext", music.getExtension());
		connection.send(ACTION_ADD_MEDIA, nextIndex(), json);
	}

	/**
	 * 按 BUFFER_MAX_SIZE 分包发送文件, 包序号从 1 起; 设备逐包以 4015 确认
	 */
	public void uploadMediaData(final Music music) throws IOException {
		final Connection connection = mConnection;
		if (connection == null || !connection.isOpen()) {
			throw new IOException("device not connected");
		}
		// The file is opened on the caller's thread, so a missing file throws to the caller before
		// anything is queued.
		final InputStream in = new FileInputStream(new File(music.getFilePath()));
		uploadMusic = music;
		isUpLoad = true;
		// Runs on the connection's writer thread, so chunks queue in order with any other packets
		// sent meanwhile.
		connection.execute(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[BUFFER_MAX_SIZE];
				int index = 0;
				try {
					// The loop stops when the upload is cancelled, when another song replaces
					// uploadMusic, or when the connection closes.
					while (isUpLoad && uploadMusic == music && connection.isOpen()) {
						// Each chunk holds 8192 bytes except the last. A 20000-byte file goes as
						// 8192, 8192 and 3616 bytes with indexes 1, 2 and 3, then a read of 0 ends
						// the loop.
						int length = readFully(in, buffer);
						if (length <= 0) {
							break;
						}
						index++;
						// The chunk number, not nextIndex, fills the header's sequence field.
						connection.write(ACTION_DATA, index, buffer, length);
					}
				} catch (IOException e) {
					Log.e(TAG, "upload " + music.getTitle() + ": " + e);
					// A read or write error ends the whole connection and reports 9998 "fail".
					connection.fail();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		});
	}

	/**
	 * 心跳, 设备应答后发出 9998 "suc"
	 */
	public void keepHeart() {
		Connection connection = mConnection;
		if (connection != null && connection.isOpen()) {
			connection.send(ACTION_HEART, nextIndex(), new JSONObject());
		}
	}

	/**
	 * false: 停止正在发送的文件
	 */
	public void cancelUpLoad(boolean upLoad) {
		isUpLoad = upLoad;
		if (!upLoad) {
			uploadMusic = null;
		}
	}

	/**
	 * 关闭连接, 之后的事件不再送出; checkDevice 可重新连接
	 */
	public void destroy() {
		Connection connection = mConnection;
		// Cleared before closing, so events that the closing connection still posts are dropped.
		mConnection = null;
		uploadMusic = null;
		isUpLoad = false;
		if (connection != null) {
			connection.close();
		}
	}

	private int nextIndex() {
		return mIndex.incrementAndGet();
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value == null ? "" : value);
		} catch (JSONException e) {
		}
	}

	private static int readFully(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		// Reads until the buffer is full or the stream ends; at end of file it returns 0.
		while (total < buffer.length) {
			int n = in.read(buffer, total, buffer.length - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	/**
	 * 只送出当前连接的事件
	 */
	private void fire(final Connection connection, final int eventId, final Object... result) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread when the event runs, so a destroy between posting and
				// running still drops it.
				if (connection == mConnection) {
					fireEvent(eventId, result);
				}
			}
		});
	}

	private void onReceive(Connection connection, ByteModel model) {
		String code = model.getJSON4String("code", BaseLogic.REQUEST_FAIL);
		switch (model.getAction()) {
			case ACTION_HANDSHAKE:
				fire(connection, ACTION_HANDSHAKE, code,
						model.getJSON4String("sn", ""),
						model.getJSON4Boolean("decode", false));
				// A refused handshake posts the 4016 event first and then, through fail, a 9998
				// "fail".
				if (!BaseLogic.REQUEST_SUC.equals(code)) {
					connection.fail();
				}
				break;
			case ACTION_MEDIA_LIST:
				fire(connection, ACTION_MEDIA_LIST, code, parseMusics(model));
				break;
			case ACTION_DELETE:
				fire(connection, ACTION_DELETE, code);
				break;
			case ACTION_REQUEST_DATA:
				Music music = uploadMusic;
				if (music != null
						&& music.getKey_id() == model.getJSON4Int("id", -1)) {
					fire(connection, ACTION_REQUEST_DATA, music);
				}
				break;
			case ACTION_DATA:
				// The chunk index comes from the JSON, or else from the reply header's sequence
				// number.
				fire(connection, ACTION_DATA, code,
						model.getJSON4Int("index", model.getIndex()));
				break;
			case ACTION_HEART:
				fire(connection, EVENT_CONNECTION, code);
				break;
			case ACTION_ADD_WIFI:
				fire(connection, ACTION_ADD_WIFI, code);
				break;
			default:
				Log.w(TAG, "unknown " + model);
				break;
		}
	}

	private List<Music> parseMusics(ByteModel model) {
		List<Music> musics = new ArrayList<Music>();
		JSONObject json = model.getContentJSON();
		JSONArray array = json == null ? null : json.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				Music music = new Music();
				music.setKey_id(item.optInt("key_id", -1));
				music.setTitle(item.optString("title", ""));
				music.setSonger(item.optString("songer", ""));
				music.setFileSize(item.optLong("fileSize", 0));
				musics.add(music);
			}
		}
		return musics;
	}

	/**
	 * 一次连接: 读在自己的线程, 写在单独的发送线程(调用者多在主线程)
	 */
	private class Connection {
		/**
		 * Written and read only under this object's lock, so close can find a socket that is still
		 * connecting.
		 */
		private Socket socket;
		private volatile DataOutputStream out;
		private final ExecutorService writer = Executors.newSingleThreadExecutor();
		private volatile boolean closed;
		/**
		 * Guarded by the same lock, so 9998 "fail" is reported at most once.
		 */
		private boolean failed;

		boolean isOpen() {
			// Stays false until the socket is connected and out is set, so the public methods
			// refuse sends before that.
			return !closed && out != null;
		}

		void open(String key, String host) {
			String realHost = getHost(host);
			int port = getPort();
			try {
				Socket s = new Socket();
				// If close ran before the socket was stored, open gives up here. Otherwise close
				// sees the socket, and closing it aborts a pending connect.
				synchronized (this) {
					if (closed) {
						return;
					}
					socket = s;
				}
				s.connect(new InetSocketAddress(realHost, port), CONNECT_TIME_OUT);
				s.setKeepAlive(true);
				out = new DataOutputStream(s.getOutputStream());
				JSONObject json = new JSONObject();
				put(json, "key", key);
				// The handshake is queued before the read loop starts, so the loop reads its
				// reply.
				send(ACTION_HANDSHAKE, nextIndex(), json);
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (!closed) {
					// The length counts the whole packet, so anything under 8 bytes cannot hold
					// the header. For a length of 20, the two length bytes are put back and 18
					// more are read, so ByteModel gets the full packet.
					int length = in.readUnsignedShort();
					if (length < 8) {
						throw new IOException("bad package length " + length);
					}
					byte[] bytes = new byte[length];
					bytes[0] = (byte) (length >> 8);
					bytes[1] = (byte) length;
					in.readFully(bytes, 2, length - 2);
					onReceive(this, new ByteModel(bytes));
				}
			} catch (EOFException e) {
				Log.i(TAG, "closed by " + realHost + ":" + port);
				fail();
			} catch (IOException e) {
				// After a close, the exception comes from the closed socket, so it is not logged,
				// and fail then reports nothing.
				if (!closed) {
					Log.i(TAG, realHost + ":" + port + " " + e);
				}
				fail();
			}
		}

		void send(final int action, final int index, JSONObject json) {
			final byte[] data;
			try {
				data = json.toString().getBytes("UTF-8");
			} catch (IOException e) {
				return;
			}
			execute(new Runnable() {
				@Override
				public void run() {
					try {
						write(action, index, data, data.length);
					} catch (IOException e) {
						Log.i(TAG, "send " + action + ": " + e);
						fail();
					}
				}
			});
		}

		void execute(Runnable runnable) {
			// After closeSocket the executor rejects new work, and the packet is dropped.
			try {
				writer.execute(runnable);
			} catch (RejectedExecutionException e) {
			}
		}

		void write(int action, int index, byte[] data, int length) throws IOException {
			// The 16-bit length limits a packet to 65535 bytes: a full 8192-byte chunk makes 8200,
			// while JSON over 65527 bytes is refused.
			int size = 8 + length;
			if (size > 0xffff) {
				throw new IOException("package too large " + size);
			}
			if (closed) {
				throw new IOException("closed");
			}
			out.writeShort(size);
			out.writeShort(action);
			out.writeInt(index);
			out.write(data, 0, length);
			out.flush();
		}

		/**
		 * 连接失败或被断开: 只报一次 9998 "fail"
		 */
		void fail() {
			synchronized (this) {
				// closed is checked too, so an intentional close or a second failure only closes
				// the socket.
				if (failed || closed) {
					closeSocket();
					return;
				}
				failed = true;
			}
			closeSocket();
			fire(this, EVENT_CONNECTION, BaseLogic.REQUEST_FAIL);
		}

		/**
		 * 主动关闭, 不报事件
		 */
		void close() {
			synchronized (this) {
				closed = true;
			}
			closeSocket();
		}

		private void closeSocket() {
			closed = true;
			writer.shutdownNow();
			Socket s;
			synchronized (this) {
				s = socket;
			}
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
