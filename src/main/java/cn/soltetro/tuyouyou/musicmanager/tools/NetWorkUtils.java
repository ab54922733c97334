/*
 * Finds hosts on the local IPv4 subnets that accept a TCP connection on the device port, and
 * reports them once as event 1 on the main thread. scan first cancels any earlier run through
 * onDestory. A background thread then builds the address list with getCandidates, gives each
 * address to a fixed pool of probe threads, waits for the pool and posts the result. The volatile
 * scanId is the shared state: each run captures it, and both its probes and its delivery are
 * dropped once a later scan or onDestory has incremented it.
 */
package cn.soltetro.tuyouyou.musicmanager.tools;

import android.util.Log;

import cn.soltetro.tuyouyou.musicmanager.socket.SocketLogic;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 局域网查找设备: 扫描本机所在网段(最多一个 /24)中开放设备端口的主机.
 * 结果为事件 1: ("0", List&lt;String&gt; ip) 或 ("-1", 空列表).
 * 设置了系统属性 speaker.host 时只探测该主机.
 */
public class NetWorkUtils extends PropertyObservable {

	private static final String TAG = "NetWorkUtils";

	/**
	 * Connect timeout in milliseconds. With 32 probe threads, one /24 of silent hosts (253
	 * candidates) needs about 8 rounds of 500 ms, roughly 4 seconds.
	 */
	private static final int PROBE_TIME_OUT = 500;

	private static final int PROBE_THREADS = 32;

	/**
	 * 当前扫描的编号, onDestory 后旧扫描的结果不再送出
	 */
	private volatile int scanId;

	private ExecutorService probePool;

	public void scan() {
		// Cancelling first means the previous run's id is stale before this run captures its own,
		// so an older scan can never fire after this one starts.
		onDestory();
		final int id = scanId;
		final ExecutorService pool = Executors.newFixedThreadPool(PROBE_THREADS);
		probePool = pool;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> ips = Collections.synchronizedList(new ArrayList<String>());
				String code = "0";
				try {
					final int port = SocketLogic.getPort();
					for (final String host : getCandidates()) {
						pool.execute(new Runnable() {
							@Override
							public void run() {
								// The id is checked before connecting, so probes still queued for
								// a cancelled scan return at once instead of waiting out the
								// timeout.
								if (id == scanId && probe(host, port)) {
									ips.add(host);
								}
							}
						});
					}
					pool.shutdown();
					// shutdown lets the queued probes finish. After two minutes the wait gives up
					// and whatever was found so far is reported.
					pool.awaitTermination(2, TimeUnit.MINUTES);
				} catch (IOException e) {
					Log.i(TAG, "scan " + e);
					// Reached when getCandidates cannot read the interfaces. The event then
					// carries "-1" and an empty list.
					code = "-1";
					ips.clear();
				} catch (InterruptedException e) {
					// An interrupted wait ends the run without firing any event.
					return;
				}
				final String result = code;
				// The list is copied so that probes still running after a timed-out wait cannot
				// change what listeners receive.
				final List<String> found = new ArrayList<String>(ips);
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The id is checked again on the main thread because onDestory may run
						// between posting and running.
						if (id == scanId) {
							fireEvent(1, result, found);
						}
					}
				});
			}
		}, "speaker-scan").start();
	}

	/**
	 * 停止扫描
	 */
	public void onDestory() {
		// Incrementing makes every captured id stale. shutdownNow drops queued probes and
		// interrupts the pool's threads.
		scanId++;
		if (probePool != null) {
			probePool.shutdownNow();
			probePool = null;
		}
	}

	/**
	 * A host counts as found only if the TCP connect succeeds within the timeout. Refused,
	 * unreachable and timed-out hosts all give false, and the socket is closed in every case.
	 */
	private static boolean probe(String host, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), PROBE_TIME_OUT);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 本机各 IPv4 局域网地址所在网段的其它主机
	 */
	private static List<String> getCandidates() throws IOException {
		List<String> hosts = new ArrayList<String>();
		// When the property is set, only that one host is probed and the interfaces are never
		// read.
		String property = System.getProperty("speaker.host");
		if (!Utils.isEmpty(property)) {
			hosts.add(property.trim());
			return hosts;
		}
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
				InetAddress address = ia.getAddress();
				if (!(address instanceof Inet4Address) || !address.isSiteLocalAddress()) {
					continue;
				}
				// The prefix is clamped to 24..30. A /16 network is therefore scanned only as the
				// /24 around this address, and /31 or /32 still give a 4-address block. Example:
				// prefix 24 gives count 256 and candidates 1..254 of the last byte.
				int prefix = Math.max(24, Math.min(30, ia.getNetworkPrefixLength()));
				byte[] b = address.getAddress();
				// Each byte is masked with 0xff because Java bytes are signed. The packed int is
				// negative for first bytes of 128 and up, which is why it is unpacked with >>>.
				int self = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
						| ((b[2] & 0xff) << 8) | (b[3] & 0xff);
				int mask = -1 << (32 - prefix);
				int network = self & mask;
				int count = 1 << (32 - prefix);
				// Starting at 1 and stopping before count-1 skips the network and broadcast
				// addresses of the block.
				for (int i = 1; i < count - 1; i++) {
					int ip = network | i;
					if (ip == self) {
						continue;
					}
					String host = ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "."
							+ ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
					// Two interfaces on the same subnet would yield the same hosts, so each host
					// is added only once.
					if (!hosts.contains(host)) {
						hosts.add(host);
					}
				}
			}
		}
		return hosts;
	}
}
