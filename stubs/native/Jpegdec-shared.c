/*
 * Stand-in for the native library libJpegdec-shared, which GalleryActivity loads but declares no
 * method of: it only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
