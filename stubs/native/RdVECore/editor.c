/*
 * Stand-in for the SDK's native engine behind com.rd.xpk.editor (libRdVECore), not the engine
 * itself: it decodes, mixes and draws nothing. SurfaceRenderer gets a context and its drawing
 * calls do nothing, so the Java state machine runs as it would; EnhanceVideoEditor's playback is
 * a playing flag; a registered custom filter gets the next id from 512 (the first custom filter
 * id); questions about a media file (M.native_query) get no answer.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* SurfaceRenderer */

static void set_context(JNIEnv *env, jobject thiz, jlong value)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "m_lNativeContext", "J"), value);
}

static jlong get_context(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetLongField(env, thiz, (*env)->GetFieldID(env, cls, "m_lNativeContext", "J"));
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1init(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1setup(JNIEnv *env, jobject thiz, jobject weak)
{
    set_context(env, thiz, 1);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1initRenderer(JNIEnv *env, jobject thiz, jint op, jint w, jint h) {}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1renderFrame(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1reset(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1viewDestroyed(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1release(JNIEnv *env, jobject thiz)
{
    set_context(env, thiz, 0);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_SurfaceRenderer_native_1finalize(JNIEnv *env, jobject thiz)
{
    set_context(env, thiz, 0);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_ExSurfaceTexture_native_1init(JNIEnv *env, jclass cls) {}

/* M */

JNIEXPORT jbyteArray JNICALL Java_com_rd_xpk_editor_modal_M_native_1query(JNIEnv *env, jclass cls, jlong handle, jint key, jstring path, jbyteArray question)
{
    return NULL;
}

/* EnhanceVideoEditor */

struct editor {
    jboolean playing;
    jint filters;
};

static struct editor *editor_of(JNIEnv *env, jobject thiz)
{
    return (struct editor *) (intptr_t) get_context(env, thiz);
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setup(JNIEnv *env, jobject thiz)
{
    set_context(env, thiz, (jlong) (intptr_t) calloc(1, sizeof(struct editor)));
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1addSource(JNIEnv *env, jobject thiz, jobject media, jboolean front) {}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1start(JNIEnv *env, jobject thiz)
{
    editor_of(env, thiz)->playing = JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1pause(JNIEnv *env, jobject thiz)
{
    editor_of(env, thiz)->playing = JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1isPlaying(JNIEnv *env, jobject thiz)
{
    return editor_of(env, thiz)->playing;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1reset(JNIEnv *env, jobject thiz)
{
    editor_of(env, thiz)->playing = JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1setAudioNsLevel(JNIEnv *env, jobject thiz, jint level) {}

JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1registerCustomFilter(JNIEnv *env, jobject thiz, jbyteArray effect)
{
    return 512 + editor_of(env, thiz)->filters++;
}

JNIEXPORT void JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1release(JNIEnv *env, jobject thiz)
{
    free(editor_of(env, thiz));
    set_context(env, thiz, 0);
}
