/* Stand-in for the app's native library "usaeurocoins", whose source is not part of the project.
   Each of its three functions returns its argument unchanged. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_an_osintsev_usaeurocoins_MainActivity_stringFromJNI(JNIEnv *env, jobject self, jstring s) {
    return s;
}

JNIEXPORT jstring JNICALL Java_an_osintsev_usaeurocoins_MainActivity_stringServerFromJNI(JNIEnv *env, jobject self, jstring s) {
    return s;
}

JNIEXPORT jstring JNICALL Java_an_osintsev_usaeurocoins_DeCode_GoKey(JNIEnv *env, jclass cls, jstring s) {
    return s;
}
