/*
 * Stand-in for the native library libphotoencryption: the photo encryption natives of
 * GalleryActivity and FullScreenViewActivity, handed on to ca.galdanex.stubs.natives.PhotoEncryption.
 */
#include "stub_bridge.h"

JNIEXPORT jstring JNICALL Java_ca_galdanex_camera_GalleryActivity_NativePhotoEncryptTofile(
		JNIEnv *env, jclass caller, jstring prefix, jstring key)
{
	STUB_CALL(Object, "PhotoEncryption", "encryptToFile", "(" STR STR ")" STR, prefix, key);
}

JNIEXPORT jstring JNICALL Java_ca_galdanex_camera_GalleryActivity_NativePhotoDecryptTofile(
		JNIEnv *env, jclass caller, jstring prefix, jstring key)
{
	STUB_CALL(Object, "PhotoEncryption", "decryptToFile", "(" STR STR ")" STR, prefix, key);
}

JNIEXPORT jint JNICALL Java_ca_galdanex_camera_FullScreenViewActivity_NativePhotoDecryptToBytebuffer(
		JNIEnv *env, jclass caller, jstring prefix, jstring key, jobject buffer)
{
	STUB_CALL(Int, "PhotoEncryption", "decryptToBuffer", "(" STR STR "Ljava/nio/ByteBuffer;)I", prefix, key, buffer);
}
