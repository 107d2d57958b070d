/*
 * Stand-in for libAumeoTester, the hearing test's native tone player (a DSP library and an audio
 * device can't be had here). It holds the JNI functions that com.valralia.aumeolib.AumeoTester
 * declares; they accept their calls and keep nothing. It makes no sound.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_init(JNIEnv *env, jobject self, jstring filename, jlongArray values) {
    (void) env; (void) self; (void) filename; (void) values;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_onPlayPause(JNIEnv *env, jobject self, jboolean play) {
    (void) env; (void) self; (void) play;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_setTestTone(JNIEnv *env, jobject self, jint index) {
    (void) env; (void) self; (void) index;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_setFactor(JNIEnv *env, jobject self, jint channel, jfloat factor) {
    (void) env; (void) self; (void) channel; (void) factor;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_destroyLib(JNIEnv *env, jobject self) {
    (void) env; (void) self;
}
