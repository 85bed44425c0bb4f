/*
 * A lazily created, synchronized singleton that owns at most one MediaRecorder at a time.
 * startRecordAndFile builds and starts it, and stopRecordAndFile stops and frees it, with the
 * isRecord flag shared between the two.
 */
package com.cm.photocomb.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records the microphone into one AMR file, AMR_FILE_PATH; each recording replaces the last one.
 */
public class MediaRecordFunc {
	public static final String AMR_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/photocomb_voice.amr";

	private static MediaRecordFunc mInstance;
	private MediaRecorder mMediaRecorder;
	private boolean isRecord = false;

	private MediaRecordFunc() {
	}

	public synchronized static MediaRecordFunc getInstance() {
		if (mInstance == null) {
			mInstance = new MediaRecordFunc();
		}
		return mInstance;
	}

	public void startRecordAndFile() {
		if (isRecord) {
			return;
		}
		File file = new File(AMR_FILE_PATH);
		if (file.exists()) {
			file.delete();
		}
		// The setters run in the order MediaRecorder needs: source, format, encoder, output file,
		// then prepare before start.
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(AMR_FILE_PATH);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isRecord = true;
		} catch (Exception e) {
			LogUtils.e(e.toString());
			// A failed setup is freed and isRecord stays false, so a later stop only resets state.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public void stopRecordAndFile() {
		if (mMediaRecorder != null) {
			try {
				// stop is only called after start succeeded; otherwise the recorder is just
				// released.
				if (isRecord) {
					mMediaRecorder.stop();
				}
			} catch (RuntimeException e) {
				// stop() throws when nothing was captured yet; the file is then unusable.
				LogUtils.e(e.toString());
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		isRecord = false;
	}
}
