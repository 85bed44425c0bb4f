package com.luxand;

/**
 * Stand-in for the Luxand FaceSDK (com.luxand.FSDK), a licensed face detection, recognition and
 * tracking SDK that needs an activation key. No key exists here, so ActivateLibrary never
 * activates and every other call answers FSDKE_NOT_ACTIVATED, leaving its out-parameters untouched.
 * Only the members the app calls.
 */
public class FSDK {
	public static final int FSDKE_OK = 0;
	public static final int FSDKE_NOT_ACTIVATED = -2;
	public static final int FSDKE_FACE_NOT_FOUND = -7;

	public static class HImage {
	}

	public static class HTracker {
	}

	public static class TFacePosition {
		public int xc;
		public int yc;
		public int w;
	}

	public static class FSDK_IMAGEMODE {
		public static final int FSDK_IMAGE_COLOR_24BIT = 1;
		public int mode;
	}

	public static class FSDK_Features {
	}

	public static class FSDK_FaceTemplate {
		public byte[] template;
	}

	public static int ActivateLibrary(String licenseKey) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int Initialize() {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int GetLicenseInfo(String[] licenseInfo) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int SetFaceDetectionParameters(boolean handleArbitraryRotations, boolean determineFaceRotationAngle, int internalResizeWidth) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int SetFaceDetectionThreshold(int threshold) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int LoadImageFromJpegBuffer(HImage image, byte[] buffer, int bufferLength) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, FSDK_IMAGEMODE imageMode) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int FreeImage(HImage image) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int LoadImageFromFile(HImage image, String fileName) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int DetectFace(HImage image, TFacePosition facePosition) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int DetectFacialFeaturesInRegion(HImage image, TFacePosition facePosition, FSDK_Features features) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int GetFaceTemplateInRegion(HImage image, TFacePosition facePosition, FSDK_FaceTemplate faceTemplate) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int MatchFaces(FSDK_FaceTemplate faceTemplate1, FSDK_FaceTemplate faceTemplate2, float[] similarity) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int DetectFacialAttributeUsingFeatures(HImage image, FSDK_Features features, String attributeName, String[] attributeValues, long maxSize) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int GetValueConfidence(String attributeValues, String value, float[] confidence) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int CreateTracker(HTracker tracker) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int SaveTrackerMemoryToFile(HTracker tracker, String fileName) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int GetTrackerFacePosition(HTracker tracker, long cameraIdx, long id, TFacePosition facePosition) {
		return FSDKE_NOT_ACTIVATED;
	}

	public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errorPosition) {
		return FSDKE_NOT_ACTIVATED;
	}
}
