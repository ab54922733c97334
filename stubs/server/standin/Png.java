// Stand-in for the app's backend: the pictures its catalogue names (station covers, slide
// pictures) are made here as plain one-colour PNG images, the colour taken from the name.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

	private Png() {
	}

	/** A size x size picture in a colour that differs from name to name. */
	static byte[] forName(String name, int size) {
		int h = name.hashCode();
		// mid-range channels: readable text over it either way
		int r = 64 + ((h >>> 16) & 0x7f);
		int g = 64 + ((h >>> 8) & 0x7f);
		int b = 64 + (h & 0x7f);
		return solid(size, size, r, g, b);
	}

	static byte[] solid(int w, int hgt, int r, int g, int b) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) r;
					row[2 + 3 * x] = (byte) g;
					row[3 + 3 * x] = (byte) b;
				}
				for (int y = 0; y < hgt; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(hgt);
			hd.writeByte(8); // bit depth
			hd.writeByte(2); // truecolour
			hd.writeByte(0);
			hd.writeByte(0);
			hd.writeByte(0);
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
