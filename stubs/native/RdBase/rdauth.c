/*
 * Stand-in for the SDK's native library libRdBase: the natives of com.rd.auth.RdAuth. It is not
 * the SDK's licence check and makes no key. The licence verdict always refuses: enableItem answers
 * AUTH_NONACTIVATED (-1) for every feature and inited is false. checkAppkey accepts its inputs and
 * changes nothing. checkExport and getLiveRtmp, the licence server's export permission check and
 * RTMP address request, hand out nothing (no callback, no broadcast). Each call writes what it was
 * given to the Android log (tag "RdBase"), so the host can see what it asked.
 */
#include <jni.h>
#include <string.h>

static void log_call(JNIEnv *env, const char *name, int n, jstring *args)
{
    char msg[4096];
    strcpy(msg, name);
    strcat(msg, "(");
    for (int i = 0; i < n; i++) {
        const char *s = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        if (i > 0)
            strncat(msg, ", ", sizeof(msg) - strlen(msg) - 1);
        strncat(msg, s ? s : "null", sizeof(msg) - strlen(msg) - 1);
        if (s)
            (*env)->ReleaseStringUTFChars(env, args[i], s);
    }
    strncat(msg, ")", sizeof(msg) - strlen(msg) - 1);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "RdBase"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jboolean JNICALL Java_com_rd_auth_RdAuth_inited(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_rd_auth_RdAuth_getLiveRtmp(JNIEnv *env, jclass cls, jstring uid)
{
    log_call(env, "getLiveRtmp", 1, &uid);
}

JNIEXPORT void JNICALL Java_com_rd_auth_RdAuth_checkAppkey(JNIEnv *env, jclass cls, jobject context,
        jstring appKey, jstring appSecret, jstring sign, jstring appSign, jstring extraInfo)
{
    jstring args[] = { appKey, appSecret, sign, appSign, extraInfo };
    log_call(env, "checkAppkey", 5, args);
}

JNIEXPORT void JNICALL Java_com_rd_auth_RdAuth_checkExport(JNIEnv *env, jclass cls, jobject context, jstring sign)
{
    log_call(env, "checkExport", 1, &sign);
}

JNIEXPORT jint JNICALL Java_com_rd_auth_RdAuth_enableItem(JNIEnv *env, jclass cls, jint feature)
{
    return -1;
}
