/*
 * Stand-in for the AR engine's native library libAlleRia-Plugin (not part of this build). It
 * takes each camera frame and writes one line to stderr (stdout would corrupt surefire's
 * channel): width, height, frame bytes, orientation and metadata bytes.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_cn_alleria_engine_AlleRiaNative_nativeCameraFrameProcessing(
        JNIEnv *env, jclass cls, jint width, jint height, jbyteArray data, jint orientation, jbyteArray meta) {
    jsize frameBytes = data ? (*env)->GetArrayLength(env, data) : 0;
    jsize metaBytes = meta ? (*env)->GetArrayLength(env, meta) : 0;
    fprintf(stderr, "AlleRia-Plugin <- frame %dx%d, %d bytes, orientation %d, metadata %d bytes\n",
            width, height, frameBytes, orientation, metaBytes);
    fflush(stderr);
}
