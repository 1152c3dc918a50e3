/*
 * Stand-in for the profiler's native library (loaded by
 * com.oblano.profiler.tracer.AbstractInvocationProfiler). The real library
 * checks licence keys; this one always refuses a key and so never sets a
 * licence. It measures the calling thread's CPU time, and hands snapshots on
 * to the Java tracer once a valid licence is in place.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

#define PROFILER "com/oblano/profiler/tracer/AbstractInvocationProfiler"
#define LICENSE_INFO "L" PROFILER "$LicenseInfo;"
#define TRACER "com/oblano/profiler/tracer/InvocationTracer"

JNIEXPORT jlong JNICALL
Java_com_oblano_profiler_tracer_AbstractInvocationProfiler_getCurrentThreadCpuTime(JNIEnv *env, jclass cls)
{
    struct timespec xTime;
    if (clock_gettime(CLOCK_THREAD_CPUTIME_ID, &xTime) != 0) {
        return 0;
    }
    return (jlong) xTime.tv_sec * 1000000000LL + xTime.tv_nsec;
}

/* Calls an instance method returning an object; NULL with a pending exception on failure. */
static jobject callObject(JNIEnv *env, jobject target, const char *name, const char *signature)
{
    jmethodID xMethod = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, signature);
    return (xMethod == NULL) ? NULL : (*env)->CallObjectMethod(env, target, xMethod);
}

static jboolean callBoolean(JNIEnv *env, jobject target, const char *name)
{
    jmethodID xMethod = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, "()Z");
    return (xMethod == NULL) ? JNI_FALSE : (*env)->CallBooleanMethod(env, target, xMethod);
}

/*
 * Refuses an invalid licence with its error status; otherwise returns the data
 * sample of the active listener's tracer, or of a new empty tracer.
 */
JNIEXPORT jobject JNICALL
Java_com_oblano_profiler_tracer_AbstractInvocationProfiler_takeLicensedSnapshot(JNIEnv *env, jobject self, jobject parameters)
{
    jobject xLicense = callObject(env, self, "getLicenseInfo", "()" LICENSE_INFO);
    if (xLicense == NULL) {
        return NULL;
    }
    if (!callBoolean(env, xLicense, "isValid")) {
        jobject xError = callObject(env, xLicense, "getErrorStatus", "()Lcom/oblano/profiler/tracer/LicenseException;");
        if (xError != NULL) {
            (*env)->Throw(env, (jthrowable) xError);
        }
        return NULL;
    }

    jobject xTracer = NULL;
    jboolean xIsActive = callBoolean(env, self, "isActive");
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    if (xIsActive) {
        jclass xProfilerClass = (*env)->FindClass(env, PROFILER);
        jfieldID xListenerField = (xProfilerClass == NULL) ? NULL : (*env)->GetFieldID(env, xProfilerClass,
            "mInvocationListener", "L" PROFILER "$SimpleInvocationTracerListener;");
        jobject xListener = (xListenerField == NULL) ? NULL : (*env)->GetObjectField(env, self, xListenerField);
        if (xListener != NULL) {
            xTracer = callObject(env, xListener, "getInvocationTracer", "()L" TRACER ";");
        }
    }
    if (xTracer == NULL && !(*env)->ExceptionCheck(env)) {
        jclass xTracerClass = (*env)->FindClass(env, TRACER);
        jmethodID xConstructor = (xTracerClass == NULL) ? NULL
            : (*env)->GetMethodID(env, xTracerClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
        jobject xServerName = callObject(env, self, "getServerName", "()Ljava/lang/String;");
        jobject xActivationName = callObject(env, self, "getActivationName", "()Ljava/lang/String;");
        if (xConstructor != NULL && !(*env)->ExceptionCheck(env)) {
            xTracer = (*env)->NewObject(env, xTracerClass, xConstructor, xServerName, xActivationName);
        }
    }
    if (xTracer == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jmethodID xGetDataSample = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, xTracer), "getDataSample",
        "(Lcom/oblano/profiler/tracer/SnapshotParameters;)Lcom/oblano/profiler/data/snapshot/ProfilingDataSample;");
    return (xGetDataSample == NULL) ? NULL : (*env)->CallObjectMethod(env, xTracer, xGetDataSample, parameters);
}

/* The licence check: a key is mandatory, and every key is refused. */
JNIEXPORT void JNICALL
Java_com_oblano_profiler_tracer_AbstractInvocationProfiler_registerLicensedRequester(JNIEnv *env, jobject self,
    jstring productId, jstring licenseKey)
{
    if (licenseKey == NULL || (*env)->GetStringLength(env, licenseKey) == 0) {
        jclass xIllegal = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (xIllegal != NULL) {
            (*env)->ThrowNew(env, xIllegal, "A license key is mandatory.");
        }
        return;
    }
    jclass xInvalid = (*env)->FindClass(env, "com/oblano/profiler/tracer/InvalidLicenseKeyException");
    if (xInvalid != NULL) {
        (*env)->ThrowNew(env, xInvalid, "The license key is refused.");
    }
}
