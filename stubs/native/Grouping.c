/*
 * Stand-in for the native library libGrouping: GalleryActivity.NativePhotoGrouping, handed on to
 * ca.galdanex.stubs.natives.PhotoGrouping.
 */
#include "stub_bridge.h"

JNIEXPORT jstring JNICALL Java_ca_galdanex_camera_GalleryActivity_NativePhotoGrouping(
		JNIEnv *env, jclass caller, jstring tcmDir, jstring list)
{
	STUB_CALL(Object, "PhotoGrouping", "group", "(" STR STR ")" STR, tcmDir, list);
}
