/*
 * Stand-in for the native library libqsystemfunction: the natives of ca.galdanex.camera.QSystem,
 * handed on to ca.galdanex.stubs.natives.QSystemFunction.
 */
#include "stub_bridge.h"

#define Q(name) Java_ca_galdanex_camera_QSystem_##name

JNIEXPORT jbyteArray JNICALL Q(genKeyBuf)(JNIEnv *env, jclass caller, jstring x, jstring vstring, jstring dh)
{
	STUB_CALL(Object, "QSystemFunction", "genKeyBuf", "(" STR STR STR ")[B", x, vstring, dh);
}

JNIEXPORT jobjectArray JNICALL Q(elGamalGenerateKeyPair)(JNIEnv *env, jclass caller, jstring dh)
{
	STUB_CALL(Object, "QSystemFunction", "elGamalGenerateKeyPair", "(" STR ")[" STR, dh);
}

JNIEXPORT jobjectArray JNICALL Q(elGamalEncrypt)(JNIEnv *env, jclass caller, jstring y, jstring m, jstring dh)
{
	STUB_CALL(Object, "QSystemFunction", "elGamalEncrypt", "(" STR STR STR ")[" STR, y, m, dh);
}

JNIEXPORT jstring JNICALL Q(elGamalDecrypt)(JNIEnv *env, jclass caller, jstring x, jstring c1, jstring c2, jstring dh)
{
	STUB_CALL(Object, "QSystemFunction", "elGamalDecrypt", "(" STR STR STR STR ")" STR, x, c1, c2, dh);
}

JNIEXPORT jbyteArray JNICALL Q(sha256Hash)(JNIEnv *env, jclass caller, jbyteArray input)
{
	STUB_CALL(Object, "QSystemFunction", "sha256Hash", "([B)[B", input);
}

JNIEXPORT jbyteArray JNICALL Q(encryptKeyBuf)(JNIEnv *env, jclass caller, jbyteArray xa, jbyteArray xb, jbyteArray buf, jstring loginHash)
{
	STUB_CALL(Object, "QSystemFunction", "encryptKeyBuf", "([B[B[B" STR ")[B", xa, xb, buf, loginHash);
}

JNIEXPORT jbyteArray JNICALL Q(decryptKeyBuf)(JNIEnv *env, jclass caller, jbyteArray xa, jbyteArray xb, jbyteArray encrypted, jstring loginHash)
{
	STUB_CALL(Object, "QSystemFunction", "decryptKeyBuf", "([B[B[B" STR ")[B", xa, xb, encrypted, loginHash);
}

JNIEXPORT jobjectArray JNICALL Q(calBetaRWithSelection)(JNIEnv *env, jclass caller, jstring dh, jbyteArray xa, jbyteArray xb, jstring salt, jint bitmap)
{
	STUB_CALL(Object, "QSystemFunction", "calBetaRWithSelection", "(" STR "[B[B" STR "I)[" STR, dh, xa, xb, salt, bitmap);
}

JNIEXPORT jobjectArray JNICALL Q(genepsilonmu)(JNIEnv *env, jclass caller, jstring dh, jstring y)
{
	STUB_CALL(Object, "QSystemFunction", "genepsilonmu", "(" STR STR ")[" STR, dh, y);
}

JNIEXPORT jstring JNICALL Q(genxfromepsilonmu)(JNIEnv *env, jclass caller, jbyteArray xa, jstring epsilon, jstring mu, jstring dh)
{
	STUB_CALL(Object, "QSystemFunction", "genxfromepsilonmu", "([B" STR STR STR ")" STR, xa, epsilon, mu, dh);
}

JNIEXPORT jstring JNICALL Q(getVCodefromConeCtwo)(JNIEnv *env, jclass caller, jbyteArray c1, jbyteArray c2, jstring g, jstring p)
{
	STUB_CALL(Object, "QSystemFunction", "getVCodefromConeCtwo", "([B[B" STR STR ")" STR, c1, c2, g, p);
}

JNIEXPORT jobjectArray JNICALL Q(genConeCtwofromVCode)(JNIEnv *env, jclass caller, jstring vcode, jstring g, jstring p)
{
	STUB_CALL(Object, "QSystemFunction", "genConeCtwofromVCode", "(" STR STR STR ")[[B", vcode, g, p);
}

JNIEXPORT jobjectArray JNICALL Q(recoverConeCtwoFrom3Elements)(JNIEnv *env, jclass caller, jstring entry0, jstring entry1, jstring cipherKey, jstring dh)
{
	STUB_CALL(Object, "QSystemFunction", "recoverConeCtwoFrom3Elements", "(" STR STR STR STR ")[[B", entry0, entry1, cipherKey, dh);
}

JNIEXPORT jbyteArray JNICALL Q(getKeyFromLongIndex)(JNIEnv *env, jclass caller, jbyteArray keyBuf, jint length, jlong index)
{
	STUB_CALL(Object, "QSystemFunction", "getKeyFromLongIndex", "([BIJ)[B", keyBuf, length, index);
}
