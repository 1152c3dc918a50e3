package com.oblano.profiler.tracer;

import com.oblano.profiler.data.IProfiledThreadState;
import com.oblano.profiler.data.IProfiledThreadsStateGroup;
import com.oblano.profiler.data.snapshot.ProfiledThreadStateSnapshot;
import com.oblano.profiler.data.snapshot.ProfiledThreadsStateGroupSnapshot;
import com.oblano.profiler.intercept.IInvocationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A mapping of <i>Java Threads</i> to their <i>Java Thread States</i>.
 * One object central to the inner workings of the <i>Invocation Tree Profiler</i>.
 * <br/><br/>
 * This class presents its collection of distinct <i>Java Thread States</i> as 
 * an array.
 * <br/><br/> 
 */
class TracerThreadsStateGroup implements IProfiledThreadsStateGroup {

	/**
	 * Shared zero-length array lets toArray allocate a result of the right runtime type, so the
	 * cast to IProfiledThreadState[] holds even when no thread is tracked.
	 */
	private static final IProfiledThreadState[] EMPTY_PROFILEDTHREADSTATE_ARRAY = new IProfiledThreadState[0];
	
	private final InvocationTracer.IThreadStateCallback m_tracerCallback;
	
	/**
	 * Map of {@link TracerThreadState} by Java Thread
	 */
	private final Map m_stateByThread;
	
	public TracerThreadsStateGroup(final InvocationTracer.IThreadStateCallback i_tracerCallback) {
		m_stateByThread = new HashMap();
		m_tracerCallback = i_tracerCallback;
	}
	
	/**
	 * Begin a trace of a service invocation.
	 * <br/><br/> 
	 * @param serviceName Name of service that got invoked.
	 * @return {@link IInvocationContext} objects used to 
	 * communicate exception state in the app's code.
	 */
	public final synchronized IInvocationContext traceInvocationBegin(final String parentServiceName, final String serviceName) {
		// Runs under this object's lock, so the lookup and the insert of a new thread state happen
		// as one step and two calls can never create two states for the same thread.
		TracerThreadState xServiceThreadState = this.getCurrentThreadState(parentServiceName, serviceName);
		xServiceThreadState.invocationHasBegun(serviceName);
		return xServiceThreadState;
	}

	public synchronized IProfiledThreadState[] getThreadsState() {
		// Snapshots the live states while the lock is held; an empty map yields a zero-length
		// array.
		IProfiledThreadState[] threadStateArray = (IProfiledThreadState[])m_stateByThread.values().toArray(EMPTY_PROFILEDTHREADSTATE_ARRAY);
		return ProfiledThreadStateSnapshot.takeSnapshot(threadStateArray, isJavaStackTraceIncluded());
	}
	    
	public synchronized ProfiledThreadsStateGroupSnapshot takeSnapshot() {
		return ProfiledThreadsStateGroupSnapshot.takeSnapshot(this);
	}
	
	/**
	 * Remove the state associated with the given thread. 
	 */
	protected synchronized void removeThread(Thread i_thread) {
		// Builds a fresh key with the same equality rules as the one used at insert, so a wrapped
		// key still finds its entry; a null thread gives a null key.
		m_stateByThread.remove(newKey(i_thread));
	}
	    
	/**
	 * @return The {@link TracerThreadState} object associated with 
	 * current thread executing the profiled business operation. This
	 * {@link TracerThreadState} object is created if it didn't exist
	 * in the cataloge prior to this call. 
	 */    
	private TracerThreadState getCurrentThreadState(String parentServiceName, String serviceName) {
		Thread xCurrentThread = Thread.currentThread();
		TracerThreadState xCurrentThreadState = (TracerThreadState) m_stateByThread.get(newKey(xCurrentThread));
	    if(xCurrentThreadState == null) {
	    	// The first invocation seen on a thread becomes the root node of that thread's state.
	    	xCurrentThreadState = new TracerThreadState(m_tracerCallback, xCurrentThread, new TracerInvocationNode(null,parentServiceName, serviceName));
			m_stateByThread.put(newKey(xCurrentThread), xCurrentThreadState);
			// High-water mark of tracked threads; it only grows, and removing a thread does not
			// lower it.
			int xCurrentThreadCount = m_stateByThread.size();
			if (xCurrentThreadCount > mphThreadMaxCount) {
				mphThreadMaxCount = xCurrentThreadCount;
			}
	    }
		return xCurrentThreadState;
	}
	
	
	/// Property: ThreadMaxCount
	private int mphThreadMaxCount = 0;
	public int getThreadMaxCount() {
		return(mphThreadMaxCount);
	}


	/// Property: JavaStackTraceIncluded
	private boolean mphJavaStackTraceIncluded = false;
	/**
	 * Read and written without the lock, so a change may not be seen at once by a thread already
	 * inside getThreadsState.
	 */
	public boolean isJavaStackTraceIncluded() {
		return(mphJavaStackTraceIncluded);
	}
	public void setJavaStackTraceIncluded(boolean i_newValue) {
		mphJavaStackTraceIncluded = i_newValue;
	}

	/**
	 * Returns the thread itself when its class is exactly java.lang.Thread, otherwise a ThreadKey
	 * wrapper; both forms compare by thread identity only.
	 */
	private static final Object newKey(Thread i_thread) {
		if(i_thread == null) {
			return null;
		}
        if (Thread.class == i_thread.getClass()) {
            // A plain java.lang.Thread serves as its own key
        	return i_thread;
        } else {
            // A new wrapper is built on every call, so lookups depend on ThreadKey.equals and
            // hashCode rather than on reference identity.
            return new ThreadKey(i_thread);
        }

	}
	
	/**
	 * The holder for a Java Thread object. This holder is used
	 * for threads whose class is anything other than 
	 * "java.lang.Thread"; equality is by thread identity.
	 */
	private static class ThreadKey {
		private final Thread m_key;
		
		public ThreadKey(Thread i_key) {
			m_key = i_key;
		}
		
        public boolean equals(Object i_obj) {	    
    		// Compares the wrapped threads with ==, so a Thread subclass that overrides equals
    		// cannot merge two threads into one key.
    		return (this == i_obj) || ((i_obj instanceof ThreadKey) && (m_key == ((ThreadKey)i_obj).m_key));	    
        }

        public int hashCode(){
        	return m_key.hashCode();
        }		
	}	
}
