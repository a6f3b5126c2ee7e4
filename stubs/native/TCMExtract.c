/*
 * Stand-in for the native library libTCMExtract: GalleryActivity.NativeExtractTCM, handed on to
 * ca.galdanex.stubs.natives.TcmExtract.
 */
#include "stub_bridge.h"

JNIEXPORT jstring JNICALL Java_ca_galdanex_camera_GalleryActivity_NativeExtractTCM(
		JNIEnv *env, jclass caller, jstring svmModel, jstring path, jstring time,
		jbyteArray y, jbyteArray u, jbyteArray v, jint w, jint h)
{
	STUB_CALL(Object, "TcmExtract", "extract", "(" STR STR STR "[B[B[BII)" STR,
			svmModel, path, time, y, u, v, w, h);
}
