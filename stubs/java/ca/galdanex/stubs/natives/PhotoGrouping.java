// Stand-in for the native library libGrouping (GalleryActivity.NativePhotoGrouping); stubs/native/Grouping.c hands the call on to here.
package ca.galdanex.stubs.natives;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Groups photos by their TCM files (see TcmExtract). The list holds "name id groupID weakgroupID "
 * per photo, in taking order; each photo's TCM is name.tcm in the given directory. A photo joins
 * the group of the one before it when their block means differ on average by less than STRONG
 * (of the full 0..1 range), and its weak group when by less than WEAK; otherwise it starts a
 * group of its own, whose id is the photo's id.
 */
public class PhotoGrouping {
	static final double STRONG = 0.06;
	static final double WEAK = 0.12;

	/**
	 * Returns "name;id;groupID;weakgroupID;" for each photo of the list, in the same order.
	 */
	public static String group(String tcmDir, String list) {
		String[] tokens = list.trim().split("\\s+");
		StringBuilder result = new StringBuilder();
		byte[] previous = null;
		String gid = null, wgid = null;
		for (int i = 0; i + 3 < tokens.length; i += 4) {
			String id = tokens[i + 1];
			byte[] tcm = readTcm(new File(tcmDir, tokens[i] + ".tcm"));
			double distance = previous != null && tcm != null ? distance(previous, tcm) : Double.MAX_VALUE;
			if (distance >= STRONG)
				gid = id;
			if (distance >= WEAK)
				wgid = id;
			result.append(tokens[i]).append(';').append(id).append(';').append(gid).append(';')
					.append(wgid).append(';');
			previous = tcm;
		}
		return result.toString();
	}

	/**
	 * The block means of a .tcm file, or null when it cannot be read.
	 */
	static byte[] readTcm(File file) {
		byte[] means = new byte[3 * TcmExtract.GRID * TcmExtract.GRID];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readInt();
			in.readInt();
			in.readFully(means);
			return means;
		} catch (IOException e) {
			return null;
		}
	}

	static double distance(byte[] a, byte[] b) {
		long sum = 0;
		for (int i = 0; i < a.length; i++)
			sum += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
		return sum / (255.0 * a.length);
	}
}
