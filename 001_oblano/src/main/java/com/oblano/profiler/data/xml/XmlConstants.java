/*
 * Names used in the profiler's XML, grouped by the part of a sample they describe: sample
 * metadata, running threads with their call stacks, per-thread state, Java stack traces, and
 * service invocation counters. A date pattern for text timestamps is included as well.
 */
package com.oblano.profiler.data.xml;

public interface XmlConstants
{
    /**
     * Interface fields are implicitly public static final, so implementing classes can use these
     * names unqualified.
     */
    String STRUCT_VERSION                           = "version";
    /**
     * Begin and end times each have a text-form name and a name ending in -ms, and the suffix
     * gives the unit.
     */
    String META_BEGIN_TIME_TXT                    = "sample-begin-time";
    String META_END_TIME_TXT                      = "sample-end-time";
    String META_BEGIN_TIME_MS                       = "sample-begin-time-ms";
    String META_END_TIME_MS                         = "sample-end-time-ms";
    String META_SERVER_NAME                         = "server-name";
    String META_SAMPLE_KEY                          = "sample-key";
    String META_MAX_THREAD_COUNT                    = "sample-max-thread-count";
    String SAMPLER_LIFECYCLE                        = "sampler-lifecycle";
    String SAMPLER_NAME                             = "sampler-name";

    /**
     * Names for each running thread: its last-event and begin times, counters and call stack. As
     * the trailing comments state, system times are epoch milliseconds and CPU times are
     * nanoseconds.
     */
    String XML_RUNNING_THREADS                      = "running-threads";

    String XML_RUNNING_THREAD                       = "running-thread";
    String XML_THREAD_NAME                          = "thread-name";
    String XML_LASTEVENT_SYSTEM_TIME_TXT            = "lastevent-system-time";
    String XML_LASTEVENT_SYSTEM_TIME_MS             = "lastevent-system-time-ms";         // Unix epoch time in ms
    String XML_LASTEVENT_THREADCPU_TIME_NS          = "lastevent-threadcpu-time-ns";      // ThreadCpuTime for the thread in ns
    String XML_THREAD_COUNTERS                      = "counters";
    String XML_THREAD_CALL_STACK                    = "call-stack";
    String XML_THREAD_CALL_STACK_FRAME                      = "frame";
    String XML_BEGIN_SYSTEM_TIME_TXT              = "begin-system-time";
    String XML_BEGIN_SYSTEM_TIME_MS                 = "begin-system-time-ms";             // Unix epoch time in ms
    String XML_BEGIN_THREADCPU_TIME_NS              = "begin-threadcpu-time-ns";          // ThreadCpuTime for the thread in ns

    /**
     * Names under thread-info cover the thread id, its state text, the suspended and deadlocked
     * flags, and lock details including the lock owner's id and name.
     */
    String XML_THREAD_INFO                          = "thread-info";
    String XML_THI_ID               = "thread-id";
    String XML_THI_STATE            = "state-text";
    String XML_THI_SUSPENDED        = "is-suspended";
    String XML_THI_LOCK_OWNER_ID    = "lock-owner-id";
    String XML_THI_LOCK_NAME        = "lock-name";
    String XML_THI_LOCK_OWNER_NAME  = "lock-owner-name";
    String XML_THI_DEADLOCKED       = "is-deadlocked";

    /**
     * Names for a Java stack trace, whose fields match those of java.lang.StackTraceElement:
     * class, method, file name, line number and native flag.
     */
    String XML_THREAD_JAVA_STACK_TRACE              = "java-stack-trace";
    String XML_TJST_ELEMENT             = "stack-element";
    String XML_TJST_CLASS_NAME          = "class-name";
    String XML_TJST_METHOD_NAME         = "method-name";
    String XML_TJST_SOURCE_FILE_NAME    = "file-name";
    String XML_TJST_LINE_NUMBER         = "line-number";
    String XML_TJST_IS_NATIVE_METHOD    = "is-native-method";

    /**
     * Names for service counters and the invocation tree: call and exception counts, total,
     * minimum and maximum elapsed milliseconds and CPU nanoseconds, and how many entries were
     * aggregated.
     */
    String XML_SERVICE_COUNTERS                     = "service-counters";
    String XML_NODE_COUNT                           = "node-count";
    String XML_INVOCATION                           = "invocation";
    String XML_CHILD_INVOCATIONS                    = "child-invocations";
    String XML_CALLINGSERVICE                       = "calling-service";
    String XML_SERVICE                              = "service";
    String XML_CALL_COUNT                           = "call-count";
    String XML_EXCEPTION_COUNT                      = "exception-count";
    String XML_ELAPSED_MS                           = "elapsed-ms";
    String XML_CPU_NS                               = "cpu-ns";
    String XML_MIN_ELAPSED_MS                       = "min-elapsed-ms";
    String XML_MIN_CPU_NS                           = "min-cpu-ns";
    String XML_MAX_ELAPSED_MS                       = "max-elapsed-ms";
    String XML_MAX_CPU_NS                           = "max-cpu-ns";
    String XML_AGGREGATED_COUNT                     = "aggregated-count";

    String XML_UNLICENSED="unlicensed";

    /**
     * Uses java.text.SimpleDateFormat syntax and yields 23 characters: a four-digit year down to
     * three-digit milliseconds, a 24-hour clock and no time-zone field.
     */
    String XML_TIMEFORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
}
