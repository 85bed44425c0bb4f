package eldetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import eldetor.common.XSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the engine: image bounds and thumbnails, pixel buffers, CSV splits, file I/O.
 */
public class XUtils {

	/**
	 * Width and height of the image file from its header only; null when it is not a readable image.
	 */
	public static BitmapFactory.Options getWH(String vPath) {
		// Null, empty, missing and directory paths give null before any decode is tried.
		if (TextUtils.isEmpty(vPath) || !new File(vPath).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads the header only: no pixels are allocated, and only outWidth and outHeight are
		// filled.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(vPath, opts);
		// The sizes stay below 1 when the file is not a decodable image.
		if (opts.outWidth < 1 || opts.outHeight < 1) {
			return null;
		}
		return opts;
	}

	public static XSize getPhotoSize(String vPath) {
		BitmapFactory.Options opts = getWH(vPath);
		if (opts == null) {
			return null;
		}
		XSize size = new XSize();
		size.width = opts.outWidth;
		size.height = opts.outHeight;
		return size;
	}

	/**
	 * The image scaled to fit inside vWidth x vHeight, keeping its aspect ratio (a 4000x3000 photo at
	 * 100x100 gives 100x75); null when the file cannot be decoded.
	 */
	public static Bitmap getThumbImg(String vPath, int vWidth, int vHeight) {
		BitmapFactory.Options opts = getWH(vPath);
		if (opts == null) {
			return null;
		}
		int w = opts.outWidth;
		int h = opts.outHeight;
		// The smaller ratio fits both sides: 4000x3000 into 100x100 gives min(0.025, 0.0333) =
		// 0.025.
		double scale = Math.min((double) vWidth / w, (double) vHeight / h);
		// At least 1 px per side, so a very thin image or a zero target still gives a valid bitmap
		// size.
		int tw = Math.max(1, (int) Math.round(w * scale));
		int th = Math.max(1, (int) Math.round(h * scale));

		// decode at the largest power-of-two reduction that still holds the target size
		int sample = 1;
		// For 4000x3000 down to 100x75 this stops at 32 (125x93), because 64 would give 62x46.
		while (w / (sample * 2) >= tw && h / (sample * 2) >= th) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(vPath, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bmp == null) {
			return null;
		}
		// Returned as is when the sampled decode already has the exact target size.
		if (bmp.getWidth() == tw && bmp.getHeight() == th) {
			return bmp;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, tw, th, true);
		// createScaledBitmap can return the source itself, and recycling it then would also
		// recycle the result.
		if (thumb != bmp) {
			bmp.recycle();
		}
		return thumb;
	}

	public static Bitmap getScaledBitmap(String vPath, int vWidth, int vHeight) {
		return getThumbImg(vPath, vWidth, vHeight);
	}

	public static Bitmap getScaledBitmap(String vPath, int vSize) {
		return getThumbImg(vPath, vSize, vSize);
	}

	/**
	 * Writes the bitmap as PNG for a ".png" path, JPEG otherwise; the folder is made when missing.
	 */
	public static Boolean saveBitmap(Bitmap vBmp, String vPath) {
		if (vBmp == null || vBmp.isRecycled() || TextUtils.isEmpty(vPath)) {
			return false;
		}
		File file = new File(vPath);
		File dir = file.getParentFile();
		// When mkdirs fails, opening the stream throws and the method returns false.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Only a ".png" ending, in any case, chooses PNG; the quality of 90 matters for JPEG, and
		// PNG ignores it.
		Bitmap.CompressFormat format = vPath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			boolean ok = vBmp.compress(format, 90, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			Log.e("XUtils", e.toString());
			return false;
		}
	}

	public static boolean fileExists(String vPath) {
		return !TextUtils.isEmpty(vPath) && new File(vPath).exists();
	}

	/**
	 * "3,7,12" gives {3,7,12}; empty parts are skipped, null or "" gives an empty array.
	 */
	public static int[] stringIntValueSplit(String vValues) {
		String[] parts = stringStringValueSplit(vValues);
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// A part that is not a whole number throws NumberFormatException.
			ret[i] = Integer.parseInt(parts[i]);
		}
		return ret;
	}

	/**
	 * "a,b" gives {"a","b"}; parts are trimmed, empty parts are skipped, null or "" gives an empty array.
	 */
	public static String[] stringStringValueSplit(String vValues) {
		List<String> list = new ArrayList<String>();
		if (vValues != null) {
			// Trimming and the length test drop the empty parts: ",3,,7," gives {"3","7"}.
			for (String s : vValues.split(",")) {
				s = s.trim();
				if (s.length() > 0) {
					list.add(s);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Up to vLen bytes from the start of the file; null when the file is missing or unreadable.
	 */
	public static byte[] loadByteFromFile(String vPath, int vLen) {
		// A negative length gives null, and 0 gives an empty array.
		if (!fileExists(vPath) || vLen < 0) {
			return null;
		}
		File file = new File(vPath);
		// Never asks for more than the file holds: 10 bytes of a 4-byte file gives 4.
		int len = (int) Math.min(vLen, file.length());
		byte[] data = new byte[len];
		try (FileInputStream in = new FileInputStream(file)) {
			int off = 0;
			// read can return fewer bytes than asked, so the loop runs until the array is full or
			// the file ends.
			while (off < len) {
				int n = in.read(data, off, len - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			// If the file shrank after its length was read, the array is cut down to what was
			// actually read.
			if (off < len) {
				byte[] part = new byte[off];
				System.arraycopy(data, 0, part, 0, off);
				data = part;
			}
			return data;
		} catch (IOException e) {
			Log.e("XUtils", e.toString());
			return null;
		}
	}

	public static boolean saveByteToFile(byte[] vData, String vPath) {
		if (vData == null || TextUtils.isEmpty(vPath)) {
			return false;
		}
		File file = new File(vPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Any existing file is overwritten; after an IOException part of the data may already
			// be written.
			out.write(vData);
			return true;
		} catch (IOException e) {
			Log.e("XUtils", e.toString());
			return false;
		}
	}

	public static boolean isNetworkConnected(Context vContext) {
		if (vContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) vContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires connected, not merely connecting.
		return info != null && info.isConnected();
	}

	public static void WriteLog(String vTag, String vMsg) {
		Log.i(vTag, vMsg);
	}

	/**
	 * Number of processors the VM may use, never below 1 (it is used as a divisor).
	 */
	public static int getNumberOfCPUCores() {
		return Math.max(1, Runtime.getRuntime().availableProcessors());
	}

	/**
	 * Pixels row by row, 3 bytes each in B, G, R order (width * height * 3 bytes); null for no bitmap.
	 */
	public static byte[] getPixelsBGR(Bitmap vBmp) {
		if (vBmp == null) {
			return null;
		}
		int w = vBmp.getWidth();
		int h = vBmp.getHeight();
		// Needs 7 bytes per pixel in all: 4 for the int array and 3 for the result, so 1000x1000
		// takes about 7 MB.
		int[] pixels = new int[w * h];
		vBmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] bgr = new byte[w * h * 3];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// getPixels gives ARGB ints, so the low byte is blue, then green, then red; alpha is
			// dropped.
			bgr[i * 3] = (byte) (p & 0xff);
			bgr[i * 3 + 1] = (byte) ((p >> 8) & 0xff);
			bgr[i * 3 + 2] = (byte) ((p >> 16) & 0xff);
		}
		return bgr;
	}
}
