/*
 * Stand-in for the app's native library pos-jni (the real one is not part of this project).
 * It holds only the six functions that App declares. Each returns a fixed, plainly made-up
 * placeholder, so that the code that derives keys from them runs; no real key material.
 */
#include <jni.h>

#define STAND_IN(n) \
    JNIEXPORT jstring JNICALL \
    Java_com_galdanix_griyopos_view_App_stringFromJNI##n(JNIEnv *env, jobject self) { \
        (void) self; \
        return (*env)->NewStringUTF(env, "stand-in " #n); \
    }

STAND_IN(1)
STAND_IN(2)
STAND_IN(3)
STAND_IN(4)
STAND_IN(5)
STAND_IN(6)
