// Stand-in for the native library libTCMExtract (GalleryActivity.NativeExtractTCM); stubs/native/TCMExtract.c hands the call on to here.
package ca.galdanex.stubs.natives;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extracts the TCM (a tiny colour map) of a photo from its Y, U and V planes (w x h bytes each).
 * The .tcm file is the width and height (two ints) followed by, for each plane in turn, the
 * GRID x GRID block means as unsigned bytes, row by row; PhotoGrouping compares photos by it.
 * The scene is classified by the libsvm model text given, over six features: the mean Y of the
 * top and bottom thirds, then the same for U and for V, each scaled to 0..1.
 */
public class TcmExtract {
	public static final int GRID = 24;

	/**
	 * Writes path.tcm and returns "path;time;w;h;f1;...;f6;scenic;" (eleven fields), scenic being
	 * 1 when the model gives label 1, else 0. Returns "" when the file cannot be written.
	 */
	public static String extract(String svmModel, String path, String time, byte[] y, byte[] u,
			byte[] v, int w, int h) {
		byte[][] planes = {y, u, v};
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path + ".tcm"))) {
			out.writeInt(w);
			out.writeInt(h);
			for (byte[] plane : planes)
				for (int i = 0; i < GRID; i++)
					for (int j = 0; j < GRID; j++)
						out.writeByte(mean(plane, w, h, i * h / GRID, (i + 1) * h / GRID,
								j * w / GRID, (j + 1) * w / GRID));
		} catch (IOException e) {
			return "";
		}
		double[] features = new double[6];
		for (int c = 0; c < 3; c++) {
			features[2 * c] = mean(planes[c], w, h, 0, h / 3, 0, w) / 255.0;
			features[2 * c + 1] = mean(planes[c], w, h, h - h / 3, h, 0, w) / 255.0;
		}
		StringBuilder result = new StringBuilder();
		result.append(path).append(';').append(time).append(';').append(w).append(';').append(h).append(';');
		for (double f : features)
			result.append(String.format(Locale.ROOT, "%.4f", f)).append(';');
		result.append(classify(svmModel, features) == 1 ? 1 : 0).append(';');
		return result.toString();
	}

	/**
	 * Mean of the plane over rows r0..r1 and columns c0..c1 (ends exclusive, at least one each).
	 */
	static int mean(byte[] plane, int w, int h, int r0, int r1, int c0, int c1) {
		r1 = Math.min(h, Math.max(r1, r0 + 1));
		c1 = Math.min(w, Math.max(c1, c0 + 1));
		long sum = 0;
		for (int r = r0; r < r1; r++)
			for (int c = c0; c < c1; c++)
				sum += plane[r * w + c] & 0xFF;
		long count = (long) (r1 - r0) * (c1 - c0);
		return count > 0 ? (int) (sum / count) : 0;
	}

	/**
	 * Two-class libsvm model (linear or rbf kernel): returns the first label when the decision
	 * value is positive, else the second. Feature index i (from 1) is features[i - 1].
	 */
	static int classify(String model, double[] features) {
		String kernel = "linear";
		double gamma = 0, rho = 0;
		int[] labels = {1, -1};
		List<double[]> vectors = new ArrayList<double[]>();
		List<Double> coefs = new ArrayList<Double>();
		boolean inVectors = false;
		for (String line : model.split("\n")) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].isEmpty())
				continue;
			if (inVectors) {
				coefs.add(Double.valueOf(parts[0]));
				double[] sv = new double[features.length];
				for (int k = 1; k < parts.length; k++) {
					int index = Integer.parseInt(parts[k].substring(0, parts[k].indexOf(':')));
					if (index >= 1 && index <= sv.length)
						sv[index - 1] = Double.parseDouble(parts[k].substring(parts[k].indexOf(':') + 1));
				}
				vectors.add(sv);
			} else if (parts[0].equals("SV")) {
				inVectors = true;
			} else if (parts[0].equals("kernel_type")) {
				kernel = parts[1];
			} else if (parts[0].equals("gamma")) {
				gamma = Double.parseDouble(parts[1]);
			} else if (parts[0].equals("rho")) {
				rho = Double.parseDouble(parts[1]);
			} else if (parts[0].equals("label")) {
				labels = new int[] {Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
			}
		}
		double decision = -rho;
		for (int i = 0; i < vectors.size(); i++) {
			double[] sv = vectors.get(i);
			double k = 0;
			for (int j = 0; j < sv.length; j++)
				k += kernel.equals("rbf") ? (sv[j] - features[j]) * (sv[j] - features[j]) : sv[j] * features[j];
			decision += coefs.get(i) * (kernel.equals("rbf") ? Math.exp(-gamma * k) : k);
		}
		return decision > 0 ? labels[0] : labels[1];
	}
}
