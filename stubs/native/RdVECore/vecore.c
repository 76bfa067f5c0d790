/*
 * Stand-in for the SDK's native renderer behind com.rd.vecore.graphics (libRdVECore), not the
 * renderer itself: it draws nothing. The Java front keeps the draw calls it is given.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Canvas_nativeInit(JNIEnv *env, jclass clazz) {
}
