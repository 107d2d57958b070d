/*
 * Stand-in for libAumeoTester, the hearing test's native tone player (a DSP library and an audio
 * device can't be had here). It holds the JNI functions that com.valralia.aumeolib.AumeoTester
 * declares and keeps what it is told: the package path, the track table, the selected tone, the
 * factor of each channel and whether it plays. It makes no sound.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CHANNELS 2

static char *package_path;
static jlong *params;
static jsize params_length;
static jint tone_index;
static jfloat factors[MAX_CHANNELS] = {1.0f, 1.0f};
static jboolean playing;

static void release(void) {
    free(package_path);
    free(params);
    package_path = NULL;
    params = NULL;
    params_length = 0;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_init(JNIEnv *env, jobject self, jstring filename, jlongArray values) {
    (void) self;
    release();
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    package_path = strdup(path);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    params_length = (*env)->GetArrayLength(env, values);
    params = malloc(sizeof(jlong) * (params_length > 0 ? params_length : 1));
    (*env)->GetLongArrayRegion(env, values, 0, params_length, params);
    tone_index = 0;
    playing = JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_onPlayPause(JNIEnv *env, jobject self, jboolean play) {
    (void) env; (void) self;
    playing = play;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_setTestTone(JNIEnv *env, jobject self, jint index) {
    (void) env; (void) self;
    /* index points at a track's (offset, length) pair after the sampling rate and buffer size */
    if (index >= 0 && 2 + index + 1 < params_length) {
        tone_index = index;
    }
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_setFactor(JNIEnv *env, jobject self, jint channel, jfloat factor) {
    (void) env; (void) self;
    if (channel >= 0 && channel < MAX_CHANNELS) {
        factors[channel] = factor;
    }
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoTester_destroyLib(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    playing = JNI_FALSE;
    release();
}
