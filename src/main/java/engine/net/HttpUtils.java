/*
 * Both request methods use openConnection for timeouts and headers and readReply for the status
 * check and the UTF-8 body. Failures while connecting, sending or reading become one of the two
 * code strings, and disconnect runs on every path.
 */
package engine.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP transport of the engine (java.net.HttpURLConnection, UTF-8). A timeout answers the
 * reply {"code":-200} and any other failure to reach the server (no connection, a status other
 * than 200) answers {"code":-300}, so callers see them as codes like the server's own.
 */
public class HttpUtils {

	/**
	 * Timeouts are in milliseconds: 10 s to connect and 20 s between reads.
	 */
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 20 * 1000;

	protected static final String CODE_TIME_OUT = "{\"code\":-200,\"msg\":\"连接超时\"}";
	protected static final String CODE_SERVER_ERROR = "{\"code\":-300,\"msg\":\"无法连接服务器\"}";

	public static String getHttpJsonStr(String url) throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			return readReply(conn);
		} catch (SocketTimeoutException e) {
			return CODE_TIME_OUT;
		} catch (IOException e) {
			e.printStackTrace();
			return CODE_SERVER_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts the parameters as a form body (application/x-www-form-urlencoded, UTF-8).
	 */
	public static String postHttpJsonStr(String url, List<BasicNameValuePair> params) throws IOException {
		// Pairs are URL-encoded and joined with "&", and a null value becomes empty, so a=1 and
		// b=null give "a=1&b=".
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so the body is streamed with a fixed
			// Content-Length instead of being buffered or chunked.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();
			return readReply(conn);
		} catch (SocketTimeoutException e) {
			return CODE_TIME_OUT;
		} catch (IOException e) {
			e.printStackTrace();
			return CODE_SERVER_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		return conn;
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		// Any status other than 200 gives the server-error code without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return CODE_SERVER_ERROR;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		// The whole body is collected before decoding, so multi-byte UTF-8 characters split across
		// reads come out intact.
		return new String(bos.toByteArray(), "UTF-8");
	}
}
