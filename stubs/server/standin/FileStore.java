// Stand-in for the app's backend: the file store behind the upload service (avatars, the pictures
// and recordings UpFilePage sends). Files live in memory and are served back under /files/<name>.
package standin;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class FileStore {

	static final class Stored {
		final String fileName;
		final String contentType;
		final byte[] data;

		Stored(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private final Map<String, Stored> files = new LinkedHashMap<>();
	private int seq;

	void clear() {
		files.clear();
		seq = 0;
	}

	/** Stores a part under a new name made of the prefix, a counter and the part's extension. */
	String put(String prefix, Stored part) {
		String ext = extension(part.fileName);
		String name = prefix + "_" + (++seq) + ext;
		String type = part.contentType;
		if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
			type = typeOf(ext);
		}
		files.put(name, new Stored(name, type, part.data));
		return name;
	}

	Stored get(String name) {
		return files.get(name);
	}

	private static String extension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String base = fileName.substring(slash + 1);
		int dot = base.lastIndexOf('.');
		if (dot < 0 || dot == base.length() - 1) {
			return "";
		}
		String ext = base.substring(dot).toLowerCase(Locale.ROOT);
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : "";
	}

	private static String typeOf(String ext) {
		switch (ext) {
		case ".jpg":
		case ".jpeg":
			return "image/jpeg";
		case ".png":
			return "image/png";
		case ".gif":
			return "image/gif";
		case ".mp3":
			return "audio/mpeg";
		case ".amr":
			return "audio/amr";
		default:
			return "application/octet-stream";
		}
	}
}
