/*
 * Stand-in for libfastdpm, the native food detector behind net.peldadex.grayprocessjni.JImgProc
 * (a trained part-model detector whose model file does not exist here). Only the methods the app
 * calls: LoadTrainPara fails (-1) when the model file is missing or empty and answers 0 otherwise;
 * Detect has no model to run, so it returns no hits (an empty array; a hit would take 5 floats).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL
Java_net_peldadex_grayprocessjni_JImgProc_LoadTrainPara(JNIEnv *env, jobject self, jstring mdlPath)
{
	const char *path;
	FILE *f;
	int c = EOF;

	if (mdlPath == NULL)
		return -1;
	path = (*env)->GetStringUTFChars(env, mdlPath, NULL);
	if (path == NULL)
		return -1;
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, mdlPath, path);
	if (f == NULL)
		return -1;
	c = fgetc(f);
	fclose(f);
	return c == EOF ? -1 : 0;
}

JNIEXPORT jfloatArray JNICALL
Java_net_peldadex_grayprocessjni_JImgProc_Detect(JNIEnv *env, jobject self, jbyteArray imageData,
		jint width, jint height, jfloat threshold)
{
	return (*env)->NewFloatArray(env, 0);
}
