/*
 * Stand-in for the SDK's native library libLiveRecorder, the part behind com.rd.recorder.Recorder,
 * GL2Renderer and RdMediaPlayer: not the SDK's encoder, renderer or player. It encodes, draws and
 * writes nothing. Each native answers as plainly as lets the Java code run:
 * - Recorder: the start, stop, pause and feature calls answer success (0); the encode calls answer
 *   progress (1, "frame taken"); getRecordUploadedTime answers the milliseconds since the last
 *   startStreamTransmission and getRecordFps the encode calls per second since then.
 *   startStreamTransmission writes the description it was given to the Android log (tag
 *   "LiveRecorder"), so the host can see what it asked.
 * - GL2Renderer: initilize answers a texture id (1; under Robolectric there is no GL context to
 *   generate one), everything else succeeds without drawing.
 * - RdMediaPlayer: native_setup leaves m_nNativeContext at 0, the case the Java code treats as
 *   useSystem(): the system MediaPlayer plays, and no other player native is reached. Natives
 *   that nothing reaches are left out: Java binds a native only when it is first called.
 */
#include <jni.h>
#include <time.h>

static long long start_ms;
static long long frames;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---- com.rd.recorder.Recorder ---- */

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_applyFeature(JNIEnv *env, jobject thiz, jint feature, jintArray params)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_startStreamTransmission(JNIEnv *env, jobject thiz, jstring desc, jint colorFormat, jlong seed, jobjectArray players, jint platform)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "LiveRecorder"), desc);
    start_ms = now_ms();
    frames = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_stopStreamTransmission(JNIEnv *env, jobject thiz, jobjectArray players)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_pauseStreamTransmission(JNIEnv *env, jobject thiz, jobjectArray players)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_continueStreamTransmission(JNIEnv *env, jobject thiz, jobjectArray players)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_videoTextureEncodeAndTransmit(JNIEnv *env, jobject thiz, jlong pts, jboolean flip,
        jintArray inputTextures, jintArray outputTextures, jdouble timestamp, jfloatArray transformMatrix, jint beautyParams,
        jint frameIndex, jint rotation, jobject renderer, jboolean customFlag, jfloat beautyLevel)
{
    frames++;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_videoEncodeAndTransmit(JNIEnv *env, jobject thiz)
{
    frames++;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_getRecordUploadedTime(JNIEnv *env, jobject thiz)
{
    return start_ms ? (jint) (now_ms() - start_ms) : 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_getRecordFps(JNIEnv *env, jobject thiz)
{
    long long ms = start_ms ? now_ms() - start_ms : 0;
    return ms > 0 ? (jint) (frames * 1000 / ms) : 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_initializeTransmit(JNIEnv *env, jobject thiz, jlong eglContext)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_uninitializeTransmit(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_setCameraPreviewData(JNIEnv *env, jobject thiz, jbyteArray data)
{
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_audioEncodeAndTransmit(JNIEnv *env, jobject thiz, jshortArray samples, jint frameCount)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_nativeAudioBytesEncodeAndTransmit(JNIEnv *env, jobject thiz, jint length, jbyteArray buffer,
        jfloat percent, jint startPosition, jint stepSize)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_enableMixAudio(JNIEnv *env, jobject thiz, jboolean enable)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_setMixAudioFactor(JNIEnv *env, jobject thiz, jdouble factor)
{
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_setAudioMute(JNIEnv *env, jobject thiz, jboolean on)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_setAudioFilter(JNIEnv *env, jobject thiz, jint filterId)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_setAudioNsLevel(JNIEnv *env, jobject thiz, jint level)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_updateOSD(JNIEnv *env, jobject thiz, jobject bitmap, jfloat degrees, jfloat x, jfloat y, jfloat scale)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_onBind(JNIEnv *env, jobject thiz, jobjectArray players)
{
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_apiRDVideoEncypt(JNIEnv *env, jclass clazz, jstring path)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_apiIsRDEncyptVideo(JNIEnv *env, jclass clazz, jstring path)
{
    return 0;
}

/* ---- com.rd.recorder.GL2Renderer ---- */

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilize(JNIEnv *env, jobject thiz)
{
    return 1;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilizeFilter(JNIEnv *env, jobject thiz, jint index, jbyteArray data)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilizeFilterLookup(JNIEnv *env, jobject thiz, jint index, jbyteArray data)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_initilizeAlienMaskBmp(JNIEnv *env, jobject thiz, jobject mask)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_initilizeCustomFrameBmp(JNIEnv *env, jobject thiz, jobject bitmap)
{
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilizeConfiguration(JNIEnv *env, jobject thiz, jintArray params, jint rotation,
        jint cameraWidth, jint cameraHeight)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_renderPreivewData(JNIEnv *env, jobject thiz, jintArray params, jintArray imgParams,
        jdouble timestamp, jfloatArray matrix, jint camera, jint frameIndex, jint mode, jfloatArray alnParams, jfloat zoom)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initPlayer(JNIEnv *env, jobject thiz, jobjectArray players)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_release(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_setCameraTargetOffset(JNIEnv *env, jobject thiz, jfloat offset)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_setFacingFrontCamera(JNIEnv *env, jobject thiz, jboolean front, jint rotation)
{
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_setCameraTarget(JNIEnv *env, jobject thiz, jboolean enabled, jfloat l, jfloat t, jfloat r, jfloat b)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_renderFrameFace(JNIEnv *env, jobject thiz, jobject bitmap)
{
}

/* ---- com.rd.recorder.RdMediaPlayer: native context stays 0, the system MediaPlayer plays ---- */

JNIEXPORT void JNICALL Java_com_rd_recorder_RdMediaPlayer_native_1init(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_RdMediaPlayer_native_1setup(JNIEnv *env, jobject thiz, jobject weakThis, jboolean log)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_RdMediaPlayer_native_1setAutoRepeat(JNIEnv *env, jobject thiz, jboolean repeat)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_RdMediaPlayer_native_1setTimeRange(JNIEnv *env, jobject thiz, jint start, jint len)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_RdMediaPlayer_native_1mute(JNIEnv *env, jobject thiz, jboolean mute)
{
}

JNIEXPORT void JNICALL Java_com_rd_recorder_RdMediaPlayer_native_1setAudioMixIndex(JNIEnv *env, jobject thiz, jint index)
{
}

