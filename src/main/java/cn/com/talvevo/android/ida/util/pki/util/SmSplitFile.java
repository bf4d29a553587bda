package cn.com.talvevo.android.ida.util.pki.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an SM2 key file (made by SMFileTool) to disk, whole or split in three parts.
 * <p>
 * A path whose suffix ends in "jit" (".jit", ".doublejit") names the split form: the file
 * "x.jit" is stored as "x_1.jit", "x_2.jit" and "x_3.jit", each holding a third of the bytes in
 * order. Any other suffix (".p12", ".doublep12") is written whole.
 */
public class SmSplitFile {

	private static final String SPLIT_SUFFIX = "jit";

	/**
	 * Writes the SM2 file for the path: whole, all three parts, or, when the path names one part
	 * ("x_2.jit"), that part alone.
	 */
	public static void genAllSm2File(byte[] sm, String filePath) throws IOException {
		int dot = filePath.lastIndexOf('.');
		String ext = dot < 0 ? "" : filePath.substring(dot);
		String base = dot < 0 ? filePath : filePath.substring(0, dot);
		if (!ext.endsWith(SPLIT_SUFFIX)) {
			createsm2File(sm, filePath);
			return;
		}
		byte[][] parts = split(sm);
		for (int i = 1; i <= parts.length; i++) {
			if (base.endsWith("_" + i)) {
				createsm2File(parts[i - 1], filePath);
				return;
			}
		}
		for (int i = 1; i <= parts.length; i++) {
			createsm2File(parts[i - 1], base + "_" + i + ext);
		}
	}

	/**
	 * Writes the bytes to the file, replacing it.
	 */
	public static void createsm2File(byte[] data, String filePath) throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * Joins the three parts back into the SM2 file.
	 */
	public static byte[] parseSm2SplitFile(byte[] sm1, byte[] sm2, byte[] sm3) {
		byte[] sm = new byte[sm1.length + sm2.length + sm3.length];
		System.arraycopy(sm1, 0, sm, 0, sm1.length);
		System.arraycopy(sm2, 0, sm, sm1.length, sm2.length);
		System.arraycopy(sm3, 0, sm, sm1.length + sm2.length, sm3.length);
		return sm;
	}

	private static byte[][] split(byte[] sm) {
		int third = sm.length / 3;
		int[] lens = { third, third, sm.length - 2 * third };
		byte[][] parts = new byte[3][];
		int off = 0;
		for (int i = 0; i < 3; i++) {
			parts[i] = new byte[lens[i]];
			System.arraycopy(sm, off, parts[i], 0, lens[i]);
			off += lens[i];
		}
		return parts;
	}
}
