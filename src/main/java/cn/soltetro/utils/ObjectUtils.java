package cn.soltetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialized objects kept in files.
 */
public class ObjectUtils {

	/**
	 * Writes the object to the file. Saving null deletes the file, so a later load gives null.
	 */
	public static boolean saveObjectData(Object data, String path) {
		File file = new File(path);
		if (data == null) {
			return !file.exists() || file.delete();
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(data);
			oos.flush();
			return true;
		} catch (Exception e) {
			LogUtils.PST(e);
			return false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads the object saved in the file, or null when there is none or it cannot be read.
	 */
	public static Object loadObjectData(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
