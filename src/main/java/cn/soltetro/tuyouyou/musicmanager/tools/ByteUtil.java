/*
 * Assembles big-endian values from the first bytes of an array.
 */
package cn.soltetro.tuyouyou.musicmanager.tools;

/**
 * 字节转换, 高位在前(网络字节序)
 */
public class ByteUtil {

	/**
	 * 2 字节转 short
	 */
	public static short getShort(byte[] b) {
		// Masking with 0xff stops sign extension: {0x12, 0x34} gives 0x1234.
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	/**
	 * 4 字节转 int
	 */
	public static int getInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
				| ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
