package com.oblano.profiler.tracer;

import com.oblano.profiler.data.AbstractAccumInvocationNode;
import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IInvocationStackFrame;
import com.oblano.profiler.data.ProfiledThreadInvocationEvent;

/**
 * Accumulates count, exception count, and total, min and max elapsed and CPU time for one service
 * at one call-tree position.
 */
public final class TracerInvocationNode extends AbstractAccumInvocationNode
{
  private Throwable m_thrownException;

  
  public TracerInvocationNode (IInvocationNode  parentNode, String callingServiceName, String serviceName)
  {
    super (parentNode, callingServiceName, serviceName);
    
    // Nothing to do beyond.
  }
  
  
  
  public Throwable getThrownException ()
  {
    return m_thrownException;
  }
  
  
  /**
   * Log a new invocation. The branding must already be done by the caller prior to executing this call. 
     @param endTimeMillis the time when the invocation has ended, on the millisecond granularity.
     @param endCpuTimeNanos the time when the invocation used the CPU, on the nano-second granularity, if available. 
     @param event The invocation event that have caused the execution of this function.
   */
  public final void logInvocation (ProfiledThreadInvocationEvent event, long endTimeMillis, long endCpuTimeNanos)
  {
    IInvocationStackFrame xAffectedFrame = event.getAffectedFrame ();
    
    // Both durations are measured from the begin values recorded in the event's frame.
    long xElapsedTimeMillis = endTimeMillis - xAffectedFrame.getBeginEarthTimeMillis ();
    long xSpentCpuTimeNanos = endCpuTimeNanos - xAffectedFrame.getBeginThreadCpuTimeNanos ();
    
    // Counts the exception from the event, not the node's own field, which is never written here.
    if (event.getThrownException () != null)
    {
      m_exceptionCount ++;
    }
    
    m_invocationCount ++;
    m_totalElapsedTimeMillis += xElapsedTimeMillis;
    m_totalConsumedCpuTimeNanos += xSpentCpuTimeNanos;

    // Min and max need the inherited fields to start at extreme values for the first invocation to
    // register.
    if (xElapsedTimeMillis < m_minElapsedTimeMillis)
      m_minElapsedTimeMillis = xElapsedTimeMillis;
    if (xElapsedTimeMillis > m_maxElapsedTimeMillis)
      m_maxElapsedTimeMillis = xElapsedTimeMillis;
    
    if (xSpentCpuTimeNanos < m_minConsumedCpuTimeNanos)
      m_minConsumedCpuTimeNanos = xSpentCpuTimeNanos;
    if (xSpentCpuTimeNanos > m_maxConsumedCpuTimeNanos)
      m_maxConsumedCpuTimeNanos = xSpentCpuTimeNanos;
  }

  
  
  
  /* (non-Javadoc)
   * @see com.oblano.profiler.data.AbstractAccumInvocationNode#createChildNode(java.lang.String)
   */
  protected AbstractAccumInvocationNode createChildNode (String childServiceName)
  {
    // The child records this node's service as its caller.
    return new TracerInvocationNode (this, getServiceName (), childServiceName);
  }
}
