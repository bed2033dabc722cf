/*
 * STAND-IN for the native library libpttp: the natives that com/dornefen/ptt/pttp.java declares,
 * each forwarded to a static method of the Java stand-in com.dornefen.ptt.StandIn (stubs/), which
 * holds the client library's model and the in-process PTT server. Built by the Maven build with
 * gcc into target/native/libpttp.so.
 */
#include <jni.h>

#define STAND_IN "com/dornefen/ptt/StandIn"

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
  *cls = (*env)->FindClass(env, STAND_IN);
  if (*cls == NULL) return NULL;
  return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define PTTP(name) Java_com_dornefen_ptt_pttp_##name

/* Forwards an int-valued transport setting as an int array with a name. */
static jint set_ints(JNIEnv *env, jobject self, jlong ref, const char *what, const jint *values, jsize n) {
  jclass cls;
  jmethodID m = find(env, &cls, "setInts", "(Ljava/lang/Object;JLjava/lang/String;[I)I");
  if (m == NULL) return 0;
  jintArray array = (*env)->NewIntArray(env, n);
  if (array == NULL) return 0;
  (*env)->SetIntArrayRegion(env, array, 0, n, values);
  jstring name = (*env)->NewStringUTF(env, what);
  return (*env)->CallStaticIntMethod(env, cls, m, self, ref, name, array);
}

JNIEXPORT jlong JNICALL PTTP(pttp_1new)(JNIEnv *env, jobject self) {
  jclass cls;
  jmethodID m = find(env, &cls, "newRef", "(Ljava/lang/Object;)J");
  return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, self);
}

JNIEXPORT jint JNICALL PTTP(pttp_1free)(JNIEnv *env, jobject self, jlong ref) {
  jclass cls;
  jmethodID m = find(env, &cls, "freeRef", "(Ljava/lang/Object;J)I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, ref);
}

JNIEXPORT jint JNICALL PTTP(pttp_1audio_1get)(JNIEnv *env, jobject self, jlong ref, jstring id, jint len, jshortArray buf) {
  jclass cls;
  jmethodID m = find(env, &cls, "audioGet", "(Ljava/lang/Object;JLjava/lang/String;I[S)I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, ref, id, len, buf);
}

JNIEXPORT void JNICALL PTTP(pttp_1audio_1reset)(JNIEnv *env, jobject self, jlong ref, jstring id) {
  jclass cls;
  jmethodID m = find(env, &cls, "audioReset", "(Ljava/lang/Object;JLjava/lang/String;)V");
  if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, self, ref, id);
}

JNIEXPORT jint JNICALL PTTP(pttp_1talk_1request)(JNIEnv *env, jobject self, jlong ref) {
  jclass cls;
  jmethodID m = find(env, &cls, "talkRequest", "(Ljava/lang/Object;J)I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, ref);
}

JNIEXPORT jint JNICALL PTTP(pttp_1talk_1stop)(JNIEnv *env, jobject self, jlong ref) {
  jclass cls;
  jmethodID m = find(env, &cls, "talkStop", "(Ljava/lang/Object;J)I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, ref);
}

JNIEXPORT jint JNICALL PTTP(pttp_1init)(JNIEnv *env, jclass pttp, jobject self, jstring event, jstring record) {
  jclass cls;
  jmethodID m = find(env, &cls, "init", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, event, record);
}

JNIEXPORT void JNICALL PTTP(pttp_1init_1settings_1path)(JNIEnv *env, jclass pttp, jstring path) {
  jclass cls;
  jmethodID m = find(env, &cls, "initSettingsPath", "(Ljava/lang/String;)V");
  if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, path);
}

static jint no_args(JNIEnv *env, const char *name) {
  jclass cls;
  jmethodID m = find(env, &cls, name, "()I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m);
}

JNIEXPORT jint JNICALL PTTP(pttp_1deinit)(JNIEnv *env, jclass pttp) { return no_args(env, "deinit"); }
JNIEXPORT jint JNICALL PTTP(pttp_1get_1mss_1default)(JNIEnv *env, jclass pttp) { return no_args(env, "mssDefault"); }
JNIEXPORT jint JNICALL PTTP(pttp_1get_1mtu_1default)(JNIEnv *env, jclass pttp) { return no_args(env, "mtuDefault"); }

JNIEXPORT jint JNICALL PTTP(pttp_1set_1voice_1archive_1dir)(JNIEnv *env, jobject self, jlong ref, jstring dir) {
  jclass cls;
  jmethodID m = find(env, &cls, "setVoiceArchiveDir", "(Ljava/lang/Object;JLjava/lang/String;)I");
  return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, ref, dir);
}

JNIEXPORT jint JNICALL PTTP(pttp_1set_1sip_1transport)(JNIEnv *env, jobject self, jlong ref, jint v) { return set_ints(env, self, ref, "sip_transport", &v, 1); }
JNIEXPORT jint JNICALL PTTP(pttp_1set_1sip_1port)(JNIEnv *env, jobject self, jlong ref, jint v) { return set_ints(env, self, ref, "sip_port", &v, 1); }
JNIEXPORT jint JNICALL PTTP(pttp_1set_1mtu)(JNIEnv *env, jobject self, jlong ref, jint v) { return set_ints(env, self, ref, "mtu", &v, 1); }
JNIEXPORT jint JNICALL PTTP(pttp_1set_1mss)(JNIEnv *env, jobject self, jlong ref, jint v) { return set_ints(env, self, ref, "mss", &v, 1); }
JNIEXPORT jint JNICALL PTTP(pttp_1set_1jitter)(JNIEnv *env, jobject self, jlong ref, jint v) { return set_ints(env, self, ref, "jitter", &v, 1); }

JNIEXPORT jint JNICALL PTTP(pttp_1set_1nat_1detection)(JNIEnv *env, jobject self, jlong ref, jboolean on) {
  jint v = on ? 1 : 0;
  return set_ints(env, self, ref, "nat_detection", &v, 1);
}

JNIEXPORT jint JNICALL PTTP(pttp_1set_1voice_1recording)(JNIEnv *env, jobject self, jlong ref, jboolean on) {
  jint v = on ? 1 : 0;
  return set_ints(env, self, ref, "voice_recording", &v, 1);
}

JNIEXPORT jint JNICALL PTTP(pttp_1set_1timers)(JNIEnv *env, jobject self, jlong ref, jint t1, jint t2, jint t3, jint retrans, jint close_no_answer) {
  jint v[5] = { t1, t2, t3, retrans, close_no_answer };
  return set_ints(env, self, ref, "timers", v, 5);
}

JNIEXPORT jint JNICALL PTTP(pttp_1set_1tbcp_1settings)(JNIEnv *env, jobject self, jlong ref, jint listen, jint stand) {
  jint v[2] = { listen, stand };
  return set_ints(env, self, ref, "tbcp", v, 2);
}
