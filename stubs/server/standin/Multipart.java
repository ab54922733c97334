// Stand-in for the app's backend: reads the multipart/form-data bodies the upload service gets.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

final class Multipart {

	private Multipart() {
	}

	/** Text parts go to params, parts with a filename to files. */
	static void parse(byte[] body, String contentType, Map<String, String> params,
			Map<String, FileStore.Stored> files) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = p.substring(9).trim();
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// the CRLF before the delimiter belongs to the delimiter
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end, params, files);
			pos = next;
		}
	}

	private static void readPart(byte[] body, int start, int end, Map<String, String> params,
			Map<String, FileStore.Stored> files) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int sep = 4;
		if (headerEnd < 0 || headerEnd > end) {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			sep = 2;
		}
		if (headerEnd < 0 || headerEnd > end) {
			return;
		}
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		String type = null;
		for (String line : headers.split("\r?\n")) {
			String l = line.toLowerCase(Locale.ROOT);
			if (l.startsWith("content-disposition:")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			} else if (l.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		int dataStart = headerEnd + sep;
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.put(name, new FileStore.Stored(fileName, type, data));
		} else {
			params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** The value of name="..." in a Content-Disposition line (not matching filename for name). */
	private static String attr(String line, String key) {
		String l = line;
		int from = 0;
		while (true) {
			int i = l.indexOf(key + "=", from);
			if (i < 0) {
				return null;
			}
			char before = i == 0 ? ' ' : l.charAt(i - 1);
			if (before == ' ' || before == ';') {
				int v = i + key.length() + 1;
				if (v < l.length() && l.charAt(v) == '"') {
					int close = l.indexOf('"', v + 1);
					return close < 0 ? l.substring(v + 1) : l.substring(v + 1, close);
				}
				int semi = l.indexOf(';', v);
				return (semi < 0 ? l.substring(v) : l.substring(v, semi)).trim();
			}
			from = i + 1;
		}
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
