/*
 * Stand-in for the AR engine's native library libAlleRia-Plugin (not part of this build). It
 * takes each camera frame and writes one line to stderr: width, height, frame bytes, orientation
 * and metadata bytes. The line goes through Java's System.err, so that it keeps its place among
 * the lines that the JVM prints (a native write to stdout would corrupt surefire's channel).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_cn_alleria_engine_AlleRiaNative_nativeCameraFrameProcessing(
        JNIEnv *env, jclass cls, jint width, jint height, jbyteArray data, jint orientation, jbyteArray meta) {
    char line[160];
    jsize frameBytes = data ? (*env)->GetArrayLength(env, data) : 0;
    jsize metaBytes = meta ? (*env)->GetArrayLength(env, meta) : 0;
    snprintf(line, sizeof line, "AlleRia-Plugin <- frame %dx%d, %d bytes, orientation %d, metadata %d bytes",
             width, height, frameBytes, orientation, metaBytes);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}
