/*
 * Builds a multipart/form-data POST by hand. It writes the text fields, then streams each file in
 * 1 KB chunks, opening every part with the boundary line, then writes the closing boundary. It
 * reads the whole reply as UTF-8 lines. Any exception is printed and gives null, and the
 * connection is disconnected on both paths.
 */
package cn.soltetro.tuyouyou.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

/**
 * 以 multipart/form-data 方式上传表单文字和文件。
 */
public class HttpPostUploadUtil {

	/**
	 * The server splits the body on this marker, so it must not appear inside any field value or
	 * file content.
	 */
	private static final String BOUNDARY = "---------------------------tuuformboundary7d4a6d158c9";

	/**
	 * 上传表单
	 *
	 * @param urlStr  上传地址
	 * @param textMap 文字字段，name -> value
	 * @param fileMap 文件字段，name -> 本地文件路径
	 * @return 服务端返回的文字，出错时返回null
	 */
	public static String formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
		String res = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// Allows 5 s to connect and 30 s for each read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// Opening the output stream starts the request, so every header and setting above must
			// already be in place.
			OutputStream out = conn.getOutputStream();
			// 文字字段
			if (textMap != null) {
				StringBuffer strBuf = new StringBuffer();
				Iterator<Map.Entry<String, String>> iter = textMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String inputName = entry.getKey();
					String inputValue = entry.getValue();
					// A null value is skipped entirely, so no part is written for that name.
					if (inputValue == null) {
						continue;
					}
					// Each part opens with CRLF, "--", the boundary and CRLF. The leading CRLF
					// also ends the data of the part before it.
					strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
					strBuf.append(inputValue);
				}
				// All text parts are written as one UTF-8 buffer, before any file part.
				out.write(strBuf.toString().getBytes("UTF-8"));
			}

			// 文件字段
			if (fileMap != null) {
				Iterator<Map.Entry<String, String>> iter = fileMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String inputName = entry.getKey();
					String inputValue = entry.getValue();
					if (inputValue == null) {
						continue;
					}
					File file = new File(inputValue);
					String filename = file.getName();
					// The content type is guessed from the file name's extension, with
					// application/octet-stream as the fallback.
					String contentType = URLConnection.guessContentTypeFromName(filename);
					if (contentType == null || contentType.equals("")) {
						contentType = "application/octet-stream";
					}

					StringBuffer strBuf = new StringBuffer();
					strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
					// Only the last element of the local path is sent as the file name.
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"; filename=\"" + filename + "\"\r\n");
					strBuf.append("Content-Type:" + contentType + "\r\n\r\n");
					out.write(strBuf.toString().getBytes("UTF-8"));

					DataInputStream in = new DataInputStream(new FileInputStream(file));
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					while ((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
					}
					in.close();
				}
			}

			// The closing delimiter carries a trailing "--", which marks the end of the whole
			// body.
			byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			out.write(endData);
			out.flush();
			out.close();

			// 读取返回数据
			StringBuffer strBuf = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line of the reply is rejoined with "\n", so CRLF line ends become "\n" and
				// the result always ends with one.
				strBuf.append(line).append("\n");
			}
			res = strBuf.toString();
			reader.close();
			reader = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		// Returns null after any failure, including an error status that makes getInputStream
		// throw.
		return res;
	}
}
