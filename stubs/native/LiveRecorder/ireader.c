/*
 * Stand-in for the SDK's native library libLiveRecorder, the part behind com.rd.ireader.ExImageReader:
 * not the SDK's image reader. native_init, which RecorderManager.initialize calls once the
 * libraries are loaded, has nothing to set up here and does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_rd_ireader_ExImageReader_native_1init(JNIEnv *env, jclass clazz)
{
}
