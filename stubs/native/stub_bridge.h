/*
 * Stand-in helper for the native library stand-ins in this folder: each JNI entry point hands
 * its call on to a static method of a class in ca.galdanex.stubs.natives (stubs/java), which does
 * the work. When the class or method is missing, the Java exception stays pending and is thrown
 * in the caller.
 */
#include <jni.h>

#define STUB_CALL(kind, className, name, sig, ...) \
	jclass cls = (*env)->FindClass(env, "ca/galdanex/stubs/natives/" className); \
	if (cls == NULL) \
		return 0; \
	jmethodID method = (*env)->GetStaticMethodID(env, cls, name, sig); \
	if (method == NULL) \
		return 0; \
	return (*env)->CallStatic##kind##Method(env, cls, method, __VA_ARGS__)

#define STR "Ljava/lang/String;"
