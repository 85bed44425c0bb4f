package com.cm.photocomb.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.model.ImageBucketModel;

import eldetor.model.XPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens.
 */
public class MethodUtils {
	private static final String TAG = MethodUtils.class.getSimpleName();

	// getCurNetworkStatus answers
	public static final int None_NetWork = 0;
	private static final int WIFI_NETWORK = 1;
	private static final int MOBILE_NETWORK = 2;

	// Dates sent by the server (createDate, publishDate, endTime).
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// Bytes at the head of a file that encrypt flips; enough to make the picture unreadable.
	private static final int ENCRYPT_LENGTH = 1024;
	/**
	 * XOR with the same key twice gives back the original byte, which is what lets encrypt undo
	 * itself.
	 */
	private static final int ENCRYPT_KEY = 0x5A;

	/* ---------------- toasts, keyboard, broadcasts ---------------- */

	public static void showToast(Context context, String msg) {
		// The previous toast is cancelled first, so quick successive messages replace each other
		// instead of queueing.
		if (WorkApp.toast != null) {
			WorkApp.toast.cancel();
		}
		WorkApp.getToast(context, msg).show();
	}

	public static void showTopToast(Context context, String msg) {
		if (WorkApp.toastTop != null) {
			WorkApp.toastTop.cancel();
		}
		WorkApp.getTopToast(context, msg).show();
	}

	public static void hideSoft(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void sendBroadcastReceiver(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * The flag travels as "is_deal_multi_photo" (read by IndexMainFragment for
	 * com.cm.photocomb.deal.multiple.photo).
	 */
	public static void sendBroadcastReceiver(Context context, String action, boolean isDeal) {
		Intent intent = new Intent(action);
		intent.putExtra("is_deal_multi_photo", isDeal);
		context.sendBroadcast(intent);
	}

	public static void WriteLog(String msg) {
		LogUtils.i(TAG, msg);
	}

	public static void writeLog(String msg) {
		WriteLog(msg);
	}

	/* ---------------- time ---------------- */

	/** The day a photo or video belongs to, e.g. 2016年05月12日. */
	public static String formatTime(long time) {
		// A new SimpleDateFormat is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
	}

	public static String formatCurrentTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Milliseconds from the server time to now: negative while that time is still ahead, 0 when
	 * it cannot be read.
	 */
	public static long diffCurTime(String time) {
		Date date = parseServerTime(time);
		if (date == null) {
			return 0;
		}
		// A server time 90 s ago gives 90000; a time still ahead gives a negative number.
		return System.currentTimeMillis() - date.getTime();
	}

	/**
	 * A server time as "刚刚", "n分钟前", "n小时前", "n天前" (up to a week), else its date.
	 */
	public static String formatDiffCurTime(String time, Context context) {
		Date date = parseServerTime(time);
		if (date == null) {
			// An empty or unreadable time is shown exactly as it came.
			return time;
		}
		String recent = formatRecent(date);
		if (recent != null) {
			return recent;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * Like formatDiffCurTime, but older times keep their hour: "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String formatDiffCurTime2(String time, Context context) {
		Date date = parseServerTime(time);
		if (date == null) {
			return time;
		}
		String recent = formatRecent(date);
		if (recent != null) {
			return recent;
		}
		SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.CHINA);
		// "This year" means the same calendar year in the default time zone, not the last 365
		// days.
		boolean thisYear = year.format(date).equals(year.format(new Date()));
		return new SimpleDateFormat(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(date);
	}

	private static String formatRecent(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		long day = 24 * hour;
		// Times still ahead (negative diff) also show as "刚刚".
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			// Integer division truncates: 119 s gives "1分钟前", and 25 h gives "1天前".
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 7 * day) {
			return diff / day + "天前";
		}
		// null means a week or older; each caller then formats the date itself.
		return null;
	}

	private static Date parseServerTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			// Parsing uses the device's default time zone.
			return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/* ---------------- text ---------------- */

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str also ends in the catch, so the result is "" rather than an exception.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros, so a digest is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtils.e(e.toString());
			return "";
		}
	}

	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit, so spaces or a +86 prefix fail; 13812345678
		// passes.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/* ---------------- device ---------------- */

	public static int getCurNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, or one still connecting, counts as None_NetWork.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return None_NetWork;
		}
		// Every connected network that is not Wi-Fi counts as MOBILE_NETWORK.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI_NETWORK : MOBILE_NETWORK;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// 0 here, and "" in getAppVersionName, mean the package info could not be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			return WorkApp.workApp.getPackageManager().getPackageInfo(
					WorkApp.workApp.getPackageName(), 0);
		} catch (Exception e) {
			LogUtils.e(e.toString());
			return null;
		}
	}

	/**
	 * The id the push queue is named after and the server knows this device by: the Android id,
	 * or a random id kept in the preferences when there is none.
	 */
	public static String getUniqueIdForMessageService(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The generated id is stored and reused, so it stays the same across launches while
		// ANDROID_ID stays empty.
		if (TextUtils.isEmpty(id)) {
			PersistentUtils share = PersistentUtils.getInstance(context);
			id = share.getString("device_uuid");
			if (TextUtils.isEmpty(id)) {
				// The dashes are removed, leaving 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				share.put("device_uuid", id);
			}
		}
		return id;
	}

	/** The Wi-Fi MAC address, or "" when it cannot be read. */
	public static String getMac() {
		try {
			// Only the interface named "wlan0" is read; if there is no such interface the result
			// is "".
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			byte[] mac = nif == null ? null : nif.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// Each byte becomes two upper-case hex digits, joined by colons.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimOperatorInfo() {
		TelephonyManager tm = (TelephonyManager) WorkApp.workApp
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSimOperatorName();
	}

	/** Screen resolution as width*height. */
	public static String getMetre(Context context) {
		DisplayMetrics dm = getScreenWH(context);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static DisplayMetrics getScreenWH(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int formatDipToPx(Context context, int dip) {
		return DimenUtils.dp2px(context, dip);
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** A drawable resource id by name (the icon names kept in tab_local_item). */
	public static int getDrawId(String name) {
		return WorkApp.workApp.getResources().getIdentifier(name, "drawable",
				WorkApp.workApp.getPackageName());
	}

	/**
	 * The app's own albums (tab_local_album) by name.
	 */
	public static HashMap<String, ImageBucketModel> getBucketMap(Context context) {
		HashMap<String, ImageBucketModel> map = new HashMap<String, ImageBucketModel>();
		for (ImageBucketModel bucket : Database.getInstance(context).queryAlbum()) {
			// If two albums share a name, the later one in the query result wins.
			map.put(bucket.getBucketName(), bucket);
		}
		return map;
	}

	public static void openCamera(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivity(intent);
	}

	public static void shareSinglePic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, getImageUri(context, path));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static void shareMorePic(Context context, List<XPhoto> list) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (XPhoto xPhoto : list) {
			uris.add(getImageUri(context, xPhoto.getFile_path()));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/**
	 * The MediaStore content Uri of an image file (other apps may not open file:// Uris), or the
	 * file Uri when MediaStore does not know the file.
	 */
	private static Uri getImageUri(Context context, String path) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
			// Only the first matching MediaStore row is used.
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						cursor.getLong(0));
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Uri.fromFile(new File(path));
	}

	/* ---------------- files ---------------- */

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// A path without '/' is returned whole; a path ending in '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void copyFile(String oldPath, String newPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File newFile = new File(newPath);
			// Missing parent folders are created so a copy into a new folder can succeed.
			if (newFile.getParentFile() != null && !newFile.getParentFile().exists()) {
				newFile.getParentFile().mkdirs();
			}
			in = new FileInputStream(oldPath);
			out = new FileOutputStream(newFile);
			FileUtils.copy(in, out);
		} catch (IOException e) {
			LogUtils.e(e.toString());
		} finally {
			FileUtils.close(in);
			FileUtils.close(out);
		}
	}

	/**
	 * Flips the head of the file in place; a second call restores it, so the same call both hides
	 * a private or recycled photo and brings it back.
	 */
	public static void encrypt(String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rw");
			// A file shorter than 1024 bytes is flipped whole, and an empty file is left as it is.
			// The int cast cannot overflow because the value is at most 1024.
			int len = (int) Math.min(ENCRYPT_LENGTH, raf.length());
			byte[] buffer = new byte[len];
			raf.readFully(buffer);
			for (int i = 0; i < len; i++) {
				buffer[i] = (byte) (buffer[i] ^ ENCRYPT_KEY);
			}
			// readFully moved the pointer, so it goes back to 0. The same number of bytes is
			// written back, so the file length is unchanged.
			raf.seek(0);
			raf.write(buffer);
		} catch (IOException e) {
			LogUtils.e(e.toString());
		} finally {
			FileUtils.close(raf);
		}
	}

	/** Base64 (no line breaks) of a whole file, e.g. a voice tag. */
	public static String encodeBase64File(String path) throws Exception {
		// The whole file is held in memory twice, as raw bytes and as Base64.
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copy(in, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	/**
	 * Saves a thumbnail as JPEG under the app's files/photo_thumb and returns its path (null when
	 * there is no bitmap).
	 */
	public static String savePhotoThumb(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(new File(context.getFilesDir(), "photo_thumb"), name + ".jpg");
		FileUtils.saveBitmap(bitmap, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/* ---------------- bitmaps ---------------- */

	/** JPEG (quality 80) of the bitmap as Base64 without line breaks. */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static Drawable bitmapToDrawble(Bitmap bitmap, Context context) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Worked example: 4000x3000 asked down to 500x500. The halves are 2000x1500, and the loop
		// goes 1 → 2 → 4, stopping at 8 because 1500/8 < 500. The result is 4, which decodes to
		// 1000x750.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** Decodes the image at path scaled down to about reqWidth x reqHeight; null if unreadable. */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size and returns no bitmap, so the sample size is known
		// before any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** front drawn in the middle of a copy of background. */
	public static Bitmap mergeBitmap(Bitmap background, Bitmap front) {
		// Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn on and background is
		// left untouched. A front larger than background gets negative offsets and is cropped
		// evenly.
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(front, (result.getWidth() - front.getWidth()) / 2f,
				(result.getHeight() - front.getHeight()) / 2f, null);
		return result;
	}

	/**
	 * A blurred copy: a box blur of the given radius (at most 25), run horizontally and then
	 * vertically, twice.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
		// The radius is clamped to 1..25; 40 becomes 25 and 0.5 becomes 1.
		int r = Math.max(1, Math.min(25, (int) radius));
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		// Each pass blurs rows into temp and then columns back into pixels, so the result always
		// ends in pixels.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, temp, w, h, r, true);
			boxBlur(temp, pixels, w, h, r, false);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/** One box-blur pass along rows (horizontal) or columns, keeping running sums per line. */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			// n counts only the pixels really inside the window, so edge pixels are averaged over
			// fewer neighbours instead of padding.
			int a = 0, red = 0, g = 0, b = 0, n = 0;
			// the window of the first pixel
			for (int k = 0; k <= Math.min(length - 1, r); k++) {
				int c = src[horizontal ? line * w + k : k * w + line];
				// >>> keeps alpha in 0..255; >> would make it negative for alpha 128 and above.
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
				n++;
			}
			for (int i = 0; i < length; i++) {
				// Each average is in 0..255, so the four shifted channels do not overlap.
				dst[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16
						| (g / n) << 8 | (b / n);
				// The window is [i - r, i + r]; moving one step drops its leftmost pixel and adds
				// the next one. The sums stay small: at most 51 pixels of 255.
				int out = i - r;
				if (out >= 0) {
					int c = src[horizontal ? line * w + out : out * w + line];
					a -= c >>> 24;
					red -= (c >> 16) & 0xff;
					g -= (c >> 8) & 0xff;
					b -= c & 0xff;
					n--;
				}
				int in = i + r + 1;
				if (in < length) {
					int c = src[horizontal ? line * w + in : in * w + line];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
			}
		}
	}
}
