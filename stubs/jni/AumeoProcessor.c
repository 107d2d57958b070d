/*
 * Stand-in for libAumeoProcessor, the player's native hearing-profile equaliser (a DSP library
 * can't be had here). It holds the JNI functions that com.valralia.aumeolib.AumeoProcessor
 * declares. It does no equalising: each channel gets one gain, the mean of the curve it was set
 * plus the gain before adjustment, and the buffers it is given come back scaled by it (unchanged
 * while the mode is 0).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define BANDS 10

static jint mode = 1;
static jfloat gain_before_adjustment;
static jfloat channel_db[2];
static jshort *pending;
static jint pending_frames;
static jint frames_needed = 1;

static jshort scale(jshort sample, int channel) {
    float db = gain_before_adjustment + channel_db[channel];
    float value = sample * powf(10.0f, db / 20.0f);
    if (value > 32767.0f) value = 32767.0f;
    if (value < -32768.0f) value = -32768.0f;
    return (jshort) value;
}

static void process(jshort *samples, jint count) {
    if (mode == 0) return;
    for (jint i = 0; i < count; i++) {
        samples[i] = scale(samples[i], i % 2);
    }
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_setAumeoCurve(JNIEnv *env, jobject self, jint rate, jint channel,
        jfloat b50, jfloat b125, jfloat b250, jfloat b500, jfloat b1000, jfloat b2000, jfloat b4000, jfloat b8000, jfloat b12500, jfloat b16000) {
    (void) env; (void) self; (void) rate;
    if (channel < 0 || channel > 1) return;
    channel_db[channel] = (b50 + b125 + b250 + b500 + b1000 + b2000 + b4000 + b8000 + b12500 + b16000) / BANDS;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_setAumeoDbGainBeforeAdjustment(JNIEnv *env, jobject self, jfloat db) {
    (void) env; (void) self;
    gain_before_adjustment = db;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_setAumeoMode(JNIEnv *env, jobject self, jint value) {
    (void) env; (void) self;
    mode = value;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_addInputBuffer(JNIEnv *env, jobject self, jshortArray buffer, jint frames) {
    (void) self;
    jint length = (*env)->GetArrayLength(env, buffer);
    if (frames * 2 > length) frames = length / 2;
    pending = realloc(pending, sizeof(jshort) * 2 * (pending_frames + frames + 1));
    (*env)->GetShortArrayRegion(env, buffer, 0, frames * 2, pending + pending_frames * 2);
    pending_frames += frames;
}

JNIEXPORT jint JNICALL Java_com_valralia_aumeolib_AumeoProcessor_getNumberOfInputSamplesNeeded(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    return pending_frames >= frames_needed ? 0 : frames_needed - pending_frames;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_processBuffer(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    if (pending != NULL) process(pending, pending_frames * 2);
}

JNIEXPORT jint JNICALL Java_com_valralia_aumeolib_AumeoProcessor_getOutputBufferShort(JNIEnv *env, jobject self, jshortArray output, jint size) {
    (void) self;
    jint length = (*env)->GetArrayLength(env, output);
    jint count = pending_frames * 2;
    if (count > size) count = size;
    if (count > length) count = length;
    if (count > 0) {
        (*env)->SetShortArrayRegion(env, output, 0, count, pending);
        memmove(pending, pending + count, sizeof(jshort) * (pending_frames * 2 - count));
        pending_frames -= count / 2;
    }
    return count;
}

/* HttpReceiver, its only caller, passes the block's frame count and the sample rate: the whole block is scaled. */
JNIEXPORT jint JNICALL Java_com_valralia_aumeolib_AumeoProcessor_audioProcessing(JNIEnv *env, jobject self, jshortArray buffer, jint frames, jint rate) {
    (void) self; (void) rate;
    jint length = (*env)->GetArrayLength(env, buffer), size = frames * 2;
    if (size > length) size = length;
    jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
    process(samples, size);
    (*env)->ReleaseShortArrayElements(env, buffer, samples, 0);
    return size;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_addAndProcessBuffer(JNIEnv *env, jobject self, jshortArray buffer, jint size) {
    Java_com_valralia_aumeolib_AumeoProcessor_addInputBuffer(env, self, buffer, size / 2);
    Java_com_valralia_aumeolib_AumeoProcessor_processBuffer(env, self);
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_init(JNIEnv *env, jobject self, jint value) {
    (void) env; (void) self;
    free(pending);
    pending = NULL;
    pending_frames = 0;
    frames_needed = value > 0 ? value : 1;
}

JNIEXPORT void JNICALL Java_com_valralia_aumeolib_AumeoProcessor_destroy(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    free(pending);
    pending = NULL;
    pending_frames = 0;
}
