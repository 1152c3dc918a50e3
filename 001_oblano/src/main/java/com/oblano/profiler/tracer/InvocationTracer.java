package com.oblano.profiler.tracer;

import com.oblano.profiler.data.AbstractProfilingMetadata;
import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IProfiledThreadsStateGroup;
import com.oblano.profiler.data.IProfilingInvocationStats;
import com.oblano.profiler.data.ProfiledThreadInvocationEvent;
import com.oblano.profiler.data.ProfilingSamplerId;
import com.oblano.profiler.data.snapshot.ProfilingDataSample;
import com.oblano.profiler.data.snapshot.ProfilingMetadata;
import com.oblano.profiler.intercept.IInvocationContext;
import com.oblano.profiler.tracer.samplers.TracerInvocationStats;

import java.util.Date;

/**
 * Traces nested service invocations per thread and produces snapshots of accumulated counters and
 * thread states on request.
 */
public final class InvocationTracer
{
  /**
   * The stack grows by doubling below FRAME_COUNT_DUPLICATION_TOP and by FRAME_COUNT_DELTA above
   * it, so 100 becomes 200, 400, 800, then 850, 900.
   */
  public static final int FRAME_COUNT_INITIAL = 100; // Initial frame count of the StackFrame array.
  public static final int FRAME_COUNT_DUPLICATION_TOP =    800; // If exceeded, it will grow linearly instead of exponentially.
  public static final int FRAME_COUNT_DELTA = 50; // Growth increment when the frame count exceeds the value of FRAME_COUNT_DUPLICATION_TOP.

  protected final  static TracerThreadState [] EMPTY_INVOCATIONSTACK_ARRAY = new TracerThreadState[0];
  
  
  private String m_serverName;
  private Object m_settingsLock = new Object ();

  private TracerInvocationStats m_invocationCounters;
  protected final TracerThreadsStateGroup m_threadsStateGroup;
  
  public InvocationTracer (String serverName, String activationName)
  {
    m_invocationCounters = new TracerInvocationStats (ProfilingSamplerId.ADHOC_LEGACY);

    m_serverName = AbstractProfilingMetadata.fixedServerName (serverName );
    mphActivationName = activationName;

    m_threadsStateGroup = new TracerThreadsStateGroup (new ThreadStateCallback ());
  }


  public final IInvocationContext traceInvocationBegin (String parentServiceName, String serviceName)
  {
    return m_threadsStateGroup.traceInvocationBegin (parentServiceName, serviceName);
  }

  
  
  /**
   * Both locks are taken in group-then-counters order; any other path taking both must use the
   * same order to avoid deadlock.
   */
  public ProfilingDataSample getDataSample (SnapshotParameters parameters)
  {
    Date xBeginTime;
    Date xEndTime;
    IProfilingInvocationStats xCountersSnapshot;
    ProfilingSamplerId xSamplerId;
    IProfiledThreadsStateGroup xThreadStateSnapshot;

    
    synchronized (m_threadsStateGroup)
    {
      // This locks the counters instance current at entry; a reset replaces the field, so a later
      // caller may lock a different object.
      synchronized (m_invocationCounters)
      {
        long xNowMillis = System.currentTimeMillis ();
        
        // The begin time is read before any reset so the sample covers the period that is ending.
        xBeginTime = m_invocationCounters.getBeginTime (); 
        
        if (parameters.isServiceCountersIncluded ())
          xCountersSnapshot = m_invocationCounters.takeSnapshot ();
        else
          xCountersSnapshot = null;

        if (xCountersSnapshot != null)
          xSamplerId = xCountersSnapshot.getProfilingSamplerId ();
        else
          xSamplerId = null;
        
       // The stack-trace flag stays set on the group after this snapshot; each thread-dump
       // snapshot overwrites it again.
       if (parameters.isThreadDumpIncluded ())
        {
          // Store the new setting for the duration of this snapshot.
          m_threadsStateGroup.setJavaStackTraceIncluded (isStackTraceCapable () && parameters.isJavaStackTraceIncluded ());
          xThreadStateSnapshot = m_threadsStateGroup.takeSnapshot ();
        }
        else
          xThreadStateSnapshot = null;

        // With a reset, the end time is the begin time of the fresh counters, so consecutive
        // samples share a boundary with no gap.
        if (parameters.isServiceCountersReset ())
        {
          invocationCountersReset ();
          xEndTime =  m_invocationCounters.getBeginTime (); // This will be the begin time of the new data.
        }
        else
          xEndTime  = new Date (xNowMillis);
      } // synch
    } // synch

    // The metadata is built outside the locks, so the thread max count may already reflect
    // activity after the snapshot.
    ProfilingMetadata xMeta = ProfilingMetadata.createMetadata (xSamplerId, getActivationName(), getServerName(), xBeginTime, xEndTime, m_threadsStateGroup.getThreadMaxCount ());
    
    return new ProfilingDataSample (xMeta, xCountersSnapshot, xThreadStateSnapshot);
  }
  
  
  public String getServerName () { synchronized (m_settingsLock) { return m_serverName; } }
  public void setServerName (String newValue) { synchronized (m_settingsLock) { m_serverName = newValue; } }

  
  
  private String mphActivationName = null;
  public String getActivationName () { synchronized (m_settingsLock) { return mphActivationName; } }
  

  
  
  
  /**
   * The old counters are discarded rather than cleared; snapshots taken earlier keep their own
   * data.
   */
  public  void invocationCountersReset ()
  {
    synchronized (m_invocationCounters)
    {
      m_invocationCounters = new TracerInvocationStats (ProfilingSamplerId.ADHOC_LEGACY);
    }
  }

  
  
  
  /**
   * 
   * @param treeToAdd This should be protected against concurrent access on its own.
   */
  protected void processThreadCounters (IInvocationNode treeToAdd)
  {
    // Under the group lock, as getDataSample takes it, so a tree never lands in counters that a
    // reset has just discarded.
    synchronized (m_threadsStateGroup)
    {
      m_invocationCounters.accumCounterTree (treeToAdd);
    }
  }


  
  
  
  
  
  /**
   * 
   * Provides the callback from thread states to the owner to control certain group-level actions.
   */
  public interface IThreadStateCallback
  {
    /** 
     * Notify the owner about an invocation related event.
     * May be executed while holding a lock, so make it short.
     *  
     * @param i_lastInvocationEvent
     */
    void notifyInvocationEvent (ProfiledThreadInvocationEvent i_lastInvocationEvent);
    
    /**
     * Called once per thread state, outside that state's lock, after its root-most invocation has
     * ended.
     */
    void rootInvocationHasEnded (TracerThreadState source);
  }
  
  
  
  private class ThreadStateCallback implements IThreadStateCallback
  {
    protected ThreadStateCallback ()
    { }

    
    /* (non-Javadoc)
     * @see com.oblano.profiler.tracer.InvocationTracer.IThreadStateCallback#notifyInvocationEvent(com.oblano.profiler.data.ProfiledThreadInvocationEvent)
     */
    public void notifyInvocationEvent (ProfiledThreadInvocationEvent i_lastInvocationEvent)
    {
      // Nothing is done here, for now. No need to get notified about each invocation entry or exit.
    }


    /* (non-Javadoc)
     * @see com.oblano.profiler.tracer.InvocationTracer.IThreadStateCallback#rootInvocationHasEnded(com.oblano.profiler.tracer.TracerThreadState)
     */
    public void rootInvocationHasEnded (TracerThreadState source)
    {
      // The thread is removed before its tree is merged, so a snapshot in between sees neither the
      // thread nor its counters.
      m_threadsStateGroup.removeThread (source.getThread ());
      
      processThreadCounters (source.getRootInvocation ());
    }
  }


  
  /**
   * Computed once at class load from the running JVM's version string.
   */
  private static boolean mphIsStackTraceCapable = jvmMainVersion () >= 1.5f;

  public static boolean isStackTraceCapable ()
  {
    return mphIsStackTraceCapable;
  }


  /**
   * Reads the leading number of "java.version", up to its first fraction, so "1.8.0" yields 1.8,
   * "17.0.2" yields 17.0 and "21" or "21-ea" yield 21; any parse failure or missing property
   * yields 1.0, which reports no stack-trace capability.
   */
  private static float jvmMainVersion ()
  {
    float xResult = 0.0f;
    
    try
    {
      xResult = Float.parseFloat (System.getProperty("java.version").replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1"));
    }
    catch (Throwable e)
    {
      xResult = 1.0f;
    }
    
    return xResult;
  }
  
  
}
