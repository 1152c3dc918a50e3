package com.oblano.profiler.tracer;

import com.oblano.profiler.data.AbstractInvocationStackFrame;
import com.oblano.profiler.data.AbstractProfiledThreadState;
import com.oblano.profiler.data.IInvocationNode;
import com.oblano.profiler.data.IInvocationStackFrame;
import com.oblano.profiler.data.ProfiledThreadInvocationEvent;
import com.oblano.profiler.intercept.IInvocationContext;

/**
 * Per-thread invocation stack whose frames map onto a call tree rooted at one node; once the
 * root-most invocation ends, the instance is terminated and rejects further use.
 */
final class TracerThreadState extends AbstractProfiledThreadState implements IInvocationContext
{
  private static final IInvocationStackFrame [] EMPTY_IINVOCATIONSTACKFRAME_ARRAY = new IInvocationStackFrame [] {}; // Used in synch methods, no effect on synch. 
  
  private final InvocationTracer.IThreadStateCallback m_tracerCallback;
  private Throwable m_lastThrownException;

  private boolean  m_isTerminated = false;

  /**
   * An integer counter initiated with the value of -1 to make it effectively pointing 
   * at the current stack-level, if the stack is not empty. Otherwise it would be an 
   * invalid index.
   */
  private int m_currentStackLevel = -1;

  
  
  /**
     @param i_rootInvocation The {@link TracerInvocationNode} that is considered the root invocation in the calling sequence. 
   */
  public TracerThreadState (InvocationTracer.IThreadStateCallback tracerCallback, Thread aThread, TracerInvocationNode i_rootInvocation)
  {
    // The root is checked only after the super constructor has already received it.
    super (aThread, i_rootInvocation, new InvocationStackFrame [InvocationTracer.FRAME_COUNT_INITIAL]);

    // Now the stack is an empty structure. The first fired event will start getting its content.
    
    if (i_rootInvocation == null)
      throw new IllegalArgumentException ("rootInvocation argument can NOT be null");

    // The getRootInvocation () is handled from the super class.

    m_tracerCallback = tracerCallback;
  }


  
  /**
   * @see com.oblano.profiler.data.AbstractProfiledThreadState#getFrames()
   */
  public synchronized IInvocationStackFrame [] getFrames ()
  {
    // The maximum index of the array is stored valid. -1 means empty.
    int xUsedFrameCount = m_currentStackLevel +1;
    // Returns a copy of the live frames, so callers cannot see later pushes or pops.
    if (xUsedFrameCount > 0)
    {
      IInvocationStackFrame xResult[]  = new IInvocationStackFrame [xUsedFrameCount];

      System.arraycopy (m_frames, 0, xResult, 0, xUsedFrameCount);
      
      return xResult;
    }
    else
    {
      return EMPTY_IINVOCATIONSTACKFRAME_ARRAY;
    }
  }



  
  /**
   * Connects the new invocation to the tree: the root node when the stack is empty, 
   * otherwise the child node of the current top frame's node. Fails if this instance 
   * is already terminated.
   */
  public final synchronized void invocationHasBegun (String serviceName)
  {
    
    // Terminated states are never reused; a new invocation on this thread needs a new state.
    if (m_isTerminated)
    {
      // This implementation is not ment to get reuseable, and will not get reactivated.
      // This also forces the caller to stop working, signifying that 
      // something is abnormal.
      throw new IllegalStateException (alreadyTerminatedMessage ());
    }
    
    IInvocationNode xInvocationNode;
    
    if (m_currentStackLevel < 0)
    {
      // The stack was empty. The new function could be accessed from the tree root. This is a new invocation.
      xInvocationNode = m_rootInvocation;
    }
    else
    {
      // Nested calls resolve through the caller frame's node, so the same service under different
      // callers accumulates separately.
      xInvocationNode = m_frames[m_currentStackLevel].getInvocationNode ().getChildNode (serviceName);
    }
      
    invocationHasBegun (xInvocationNode);
  }
  
  
  public final void invocationHasEnded ()
  {
    boolean xIsAtStackBottom;
    
    synchronized (this)
    {
      if (m_isTerminated)
      {
        // This implementation is not ment to get reuseable, and will not get reactivated.
        // This also forces the caller to stop working, signifying that 
        // something is abnormal.
        throw new IllegalStateException (alreadyTerminatedMessage ());
      }
      
      // End times are taken before popping so the event and the counters share the same values.
      long endThreadCpuTimeNanos = AbstractInvocationProfiler.getCurrentThreadCpuTime ();
      long endEarthTimeMillis = System.currentTimeMillis ();

      InvocationStackFrame oldTop = poppedTop ();

      ProfiledThreadInvocationEvent event = registerInvocationEvent (oldTop, false, endEarthTimeMillis, endThreadCpuTimeNanos, m_lastThrownException);

      ((TracerInvocationNode) oldTop.getInvocationNode ()).logInvocation (event, endEarthTimeMillis, endThreadCpuTimeNanos);

      xIsAtStackBottom = m_currentStackLevel < 0; // Root-most method was just terminated. This thread must be removed from active threads set.
      if (xIsAtStackBottom)
        m_isTerminated = true;
    }
    
    // The callback runs after the lock is released, since it takes group-level locks.
    if (xIsAtStackBottom)
      m_tracerCallback.rootInvocationHasEnded (this);
  }
  
  
  
  public final synchronized ProfiledThreadInvocationEvent registerInvocationEvent (IInvocationStackFrame i_affectedFrame, boolean i_isInvocationBeginEvent, long i_eventEarthTimeMillis, long i_eventThreadCpuTimeNanos, Throwable i_thrownException)
  {
    m_lastInvocationEvent 
    
      = new ProfiledThreadInvocationEvent 
              (  i_affectedFrame 
              , i_isInvocationBeginEvent
              , i_eventEarthTimeMillis
              , i_eventThreadCpuTimeNanos
              , i_thrownException
              );
    
      // The callback runs while this instance's lock is held, so it must stay short.
      m_tracerCallback.notifyInvocationEvent (m_lastInvocationEvent);
      
    return m_lastInvocationEvent;
  }


  public synchronized int getCurrentStackLevel ()
  {
      return m_currentStackLevel;
  }

  
  
  
  /**
   * Unsynchronized; cleared on every invocation begin, so it applies only to the invocation that
   * ends next.
   */
  public void setLastThrownException (Throwable i_thrownException)
  {
    m_lastThrownException = i_thrownException;
  }
  

  public Throwable getLastThrownException ()
  {
    return m_lastThrownException;
  }
  

  protected String alreadyTerminatedMessage ()
  {
    return "This " + getClass ().getName () + " instance already terminated its function";
  }

  

  // Called while holding this instance's lock.
  private final void invocationHasBegun (IInvocationNode invocationNode)
  {
    if (invocationNode == null)
    {
      throw new IllegalArgumentException ("The Invocation Node can NOT be null.");
    }
    
    // Any exception recorded for a previous invocation must not be attributed to this one.
    m_lastThrownException = null;
    m_currentStackLevel ++;
    
    
    // Expand the stack if needed.
    if (m_currentStackLevel >= m_frames.length )
    {
      expandStack ();
    }
    
    // 0 case is allowed. Even a single-function monitor should work.
    if (m_currentStackLevel < m_frames.length )
    {
    InvocationStackFrame xTopFrame;
    IInvocationStackFrame xCallingFrame;

    // The first frame has no calling frame.
    xCallingFrame = (m_currentStackLevel > 0) ? m_frames[m_currentStackLevel -1] : null;
    
      xTopFrame = new InvocationStackFrame (xCallingFrame, invocationNode);
      m_frames[m_currentStackLevel] = xTopFrame;
      

      registerInvocationEvent (xTopFrame, true, xTopFrame.getBeginEarthTimeMillis (), xTopFrame.getBeginThreadCpuTimeNanos (), null);
      
    }    
    
  }
  
  
  /**
   * Only grows; the array is never shrunk after a deep stack.
   */
  private void expandStack ()
  {
    int xStartingSize = m_frames.length;
    int xFinalSize;

    if (xStartingSize < InvocationTracer.FRAME_COUNT_DUPLICATION_TOP)
      xFinalSize = xStartingSize * 2;
    else
      xFinalSize = xStartingSize + InvocationTracer.FRAME_COUNT_DELTA;
    
    InvocationStackFrame[] newFrames  = new InvocationStackFrame [xFinalSize];

    System.arraycopy (m_frames, 0, newFrames, 0, xStartingSize);

    m_frames = newFrames;
  }
  


  /**
   *  
   * @return the frame removed from the top of the stack.
   */
  private InvocationStackFrame poppedTop ()
  {
    InvocationStackFrame topFrame = (InvocationStackFrame) m_frames[m_currentStackLevel];
        
      // Nulling the slot lets the frame be collected once the returned reference is dropped.
      m_frames[m_currentStackLevel] = null; // The slot is released; the frame is still returned.
      m_currentStackLevel --;
    
    return topFrame;
  }
  

  
  
  private final static class InvocationStackFrame extends AbstractInvocationStackFrame
  {
    protected final IInvocationNode m_accumInvocationNode;
    

protected InvocationStackFrame (IInvocationStackFrame i_callingStackFrame, IInvocationNode i_invocationNode)
{
  // Begin times are captured at construction, so a frame must be created exactly when its
  // invocation starts.
  super (i_callingStackFrame, System.currentTimeMillis (),  AbstractInvocationProfiler.getCurrentThreadCpuTime ());
  
  m_accumInvocationNode = i_invocationNode;
}

    public IInvocationNode getInvocationNode ()
    {
      return m_accumInvocationNode;
    }

  }
}
