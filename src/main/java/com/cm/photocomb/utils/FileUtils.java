package com.cm.photocomb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers. Photos moved into the private album or the recycle bin are kept (encrypted) in a
 * hidden folder on external storage, so that they outlive a reinstall; the two databases that
 * list them are copied into that folder after every change and copied back by doRestore when the
 * app starts without them.
 */
public class FileUtils {
	/**
	 * This path is fixed when the class loads. The leading dot keeps the folder out of normal
	 * listings.
	 */
	private static final String APP_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/.photocomb";
	private static final String BACKUP_DIR = APP_DIR + "/backup";
	// Must match the names in database/Pridatabase and database/RecyclerDataBase.
	private static final String DB_PRIV_ALBUM = "privalbum.db";
	private static final String DB_RECYCLER = "recycler.db";

	/**
	 * A new, unused file path in the hidden folder (the file is not created).
	 */
	public static String getFileName() {
		File dir = new File(APP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names are checked only against files already on disk. Two calls made before either file
		// is written can return the same path.
		long name = System.currentTimeMillis();
		File file = new File(dir, String.valueOf(name));
		// The thumbnail of a stored photo is saved next to it as name + "_temp".
		while (file.exists() || new File(file.getPath() + "_temp").exists()) {
			name++;
			file = new File(dir, String.valueOf(name));
		}
		return file.getAbsolutePath();
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// The output is always JPEG at quality 90, whatever the path's extension. I/O errors
			// are only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.e(e.toString());
		} finally {
			close(out);
		}
	}

	public static boolean fileIsExists(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return new File(path).exists();
	}

	public static boolean isFileExist(String path) {
		return fileIsExists(path);
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// Directories and paths that do not exist are left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * A byte count as text: B, KB, MB or GB.
	 */
	public static String getTrafficStr(long total) {
		// Each step is a power of 1024. For example, 1536 gives "1.5KB". The decimal separator
		// follows the default locale.
		DecimalFormat format = new DecimalFormat("##0.0");
		if (total < 1024) {
			return total + "B";
		} else if (total < 1024 * 1024) {
			return format.format(total / 1024f) + "KB";
		} else if (total < 1024 * 1024 * 1024) {
			return format.format(total / 1024f / 1024f) + "MB";
		} else {
			return format.format(total / 1024f / 1024f / 1024f) + "GB";
		}
	}

	/**
	 * Copies the asset fileName over outFile.
	 */
	public static void assetToFile(Context context, String fileName, File outFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(fileName);
			// An existing outFile is truncated and overwritten.
			out = new FileOutputStream(outFile);
			copy(in, out);
		} catch (IOException e) {
			LogUtils.e(e.toString());
		} finally {
			close(in);
			close(out);
		}
	}

	public static void backupDB_PrivAlbum(Context context) {
		// Each backup replaces the previous copy in the backup folder.
		copyFile(context.getDatabasePath(DB_PRIV_ALBUM), new File(BACKUP_DIR, DB_PRIV_ALBUM));
	}

	public static void backupDB_Recycler(Context context) {
		copyFile(context.getDatabasePath(DB_RECYCLER), new File(BACKUP_DIR, DB_RECYCLER));
	}

	/**
	 * Puts back a backed-up database that the app no longer has (after a reinstall or a data
	 * wipe). A database the app still has is never overwritten.
	 */
	public static void doRestore(Context context) {
		String[] names = { DB_PRIV_ALBUM, DB_RECYCLER };
		for (String name : names) {
			File db = context.getDatabasePath(name);
			File backup = new File(BACKUP_DIR, name);
			if (!db.exists() && backup.exists()) {
				copyFile(backup, db);
			}
		}
	}

	/**
	 * A missing source makes this a no-op. On an I/O error the error is only logged, and dst may
	 * be left partly written.
	 */
	private static void copyFile(File src, File dst) {
		if (!src.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
				dst.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			copy(in, out);
		} catch (IOException e) {
			LogUtils.e(e.toString());
		} finally {
			close(in);
			close(out);
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read may return fewer bytes than the buffer holds, so only len bytes are written. -1
		// marks the end of the stream.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/**
	 * A null argument is accepted, and failures when closing are only logged.
	 */
	static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtils.e(e.toString());
			}
		}
	}
}
