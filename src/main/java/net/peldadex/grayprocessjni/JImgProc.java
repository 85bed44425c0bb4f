/*
 * Declares methods whose bodies are native code, bound through the library loaded when the class
 * initializes.
 */
package net.peldadex.grayprocessjni;

public class JImgProc {
		
	static {
		// If the library cannot be found, this throws UnsatisfiedLinkError and the class becomes
		// unusable.
		System.loadLibrary("fastdpm"); // Load native library at runtime
	}
	
	public native float[] Detect(byte[] imageData, int width, int height,
			float threshold);
	
	public native float[] Detect1(String mdlPath, float threshold, int bSvm);
	
	public native int LoadTrainPara(String mdlPath);

	public native void Destory();

}
