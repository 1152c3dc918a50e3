package com.oblano.amabr.util;

import java.util.Vector;

/**
 * A simple collection of <code>Object</code> instances.  An acquired object
 * stays unavailable to other callers until it is handed back through
 * <tt>release</tt>.  Implemented using <tt>java.util.Vector</tt> objects.
 * <B><BR><br><tt>SimpleObjectPool</tt> supports repositories where objects can have
 * multiple instances.</B>
 */
public class SimpleObjectPool {
              
  // parameters conferred by Vector
  private static final int K_DEF_InitialCapacity = 20;
  private static final int K_DEF_CapacityIncrement = 5;
  
  // default values
  /**
   * A timeout of zero waits without limit.
   */
  public static final long WAIT_FOREVER = 0;

  // the free pool, objects in this pool aren't acquired
  private Vector mFreeObjects = null;
  // the busy pool
  private Vector mBusyObjects = null;

  // number of objects held by the pool, free or acquired
  private transient int mObjectCount = 0;

  /**
   * Instantiates a simple pool with default values for the initial 
   * capacity and the increment.
   */
  public SimpleObjectPool() {
    this(K_DEF_InitialCapacity, K_DEF_CapacityIncrement);
  }

  /**
   * Instantiates a simple pool with default value for the increment.
   * @param   initialCapacity the initial capacity, a.k.a. number of slots.
   */
  public SimpleObjectPool(int initialCapacity) {
    this.mFreeObjects = new Vector(initialCapacity, K_DEF_CapacityIncrement);
    this.mBusyObjects = new Vector(initialCapacity, K_DEF_CapacityIncrement);
  }

  /**
   * Instantiates a simple pool with given initial and increment values.
   * @param   initialCapacity the initial capacity, a.k.a. number of slots.
   * @param   capacityIncrement how many slots should be added when more space
   * @exception IllegalArgumentException if <code>initialCapacity</code> is
   *         negative.
   */
  public SimpleObjectPool(int initialCapacity, int capacityIncrement) { 
    this.mFreeObjects = new Vector(initialCapacity, capacityIncrement);
    this.mBusyObjects = new Vector(initialCapacity, capacityIncrement);
  }
  
  /**
   * Adds a new object to the free pool.
   * @param   element the object to add
   * @return  <code>true</code> if this collection changed as a result of the
   *          call.
   */
  public boolean add(Object element) {
    boolean xResult = false;
    synchronized(mFreeObjects) {
      xResult = mFreeObjects.add(element);
      // The count includes acquired objects, so remove and acquire wait rather than return null
      // while anything is checked out.
      mObjectCount++;
    }
    return xResult;
  }
  
  /**
   * Takes an object out of the pool, waiting without limit for a free one.
   * @return   the removed object, or <code>null</code> if the pool is empty
   *           or the wait was interrupted.
   */
  public Object remove() {
    Object xResult = null;
    try {
      xResult = remove(WAIT_FOREVER);
    }
    catch (InterruptedException ie) {
      xResult = null;
    }
    return xResult;
  }

  /**
   * Takes an object out of the pool, first in first out.  Returns
   * <code>null</code> if the pool holds no objects; otherwise waits while
   * every object is acquired.
   * @param    timeoutMillis wait interval passed to <code>Object.wait</code>;
   *           zero waits without limit.
   * @return   the removed object, or <code>null</code> if the timeout ran out
   * @exception IllegalArgumentException if <code>timeoutMillis</code> is
   *           negative.
   * @see java.lang.Object#wait(long timeout)
   */
  public Object remove(long timeoutMillis) 
         throws InterruptedException, IllegalArgumentException {
    Object xResult = null;
    // nothing to wait for if the pool holds no objects
    if (mObjectCount > 0) {
      synchronized(mFreeObjects) {
        long xDeadline = System.currentTimeMillis() + timeoutMillis;
        while (mFreeObjects.size() == 0) {
          long xWaitMillis = (timeoutMillis > 0) ? (xDeadline - System.currentTimeMillis()) : timeoutMillis;
          // A positive timeout that has run out ends the wait with nothing taken.
          if ((timeoutMillis > 0) && (xWaitMillis <= 0)) { return null; }
          // IllegalArgumentException: if timeout is negative.
          mFreeObjects.wait(xWaitMillis);
        }
        // The oldest free object is taken first.
        xResult = mFreeObjects.remove(0);
        mObjectCount--;
      }
    }
    return xResult;
  }
  
  /**
   * Removes from the pool the reference to object <b>element</b>.  If the
   * element is not currently available (i.e., is acquired), it will
   * wait forever for it to be released.
   * @param   element the object to remove
   * @return  <tt>true</tt> if the object was removed.
   * @see java.lang.Object#wait()
   */
  public boolean remove(Object element) {
    boolean xResult = false;
    try {
      xResult = remove(element, WAIT_FOREVER);
    }
    catch (InterruptedException ie) {
      xResult = false;
    }
    return xResult;
  }

  /**
   * Removes from the pool the reference to object <b>element</b>.  If the
   * object is being used (acquired), the call waits for it to be released.
   * @param   element the object to remove
   * @param   timeoutMillis wait interval passed to <code>Object.wait</code>;
   *          zero waits without limit.
   * @return  <tt>true</tt> if the object was removed; <tt>false</tt> if
   *          not, or if the timeout ran out.
   * @exception IllegalArgumentException if <code>timeoutMillis</code> is
   *          negative.
   * @see java.lang.Object#wait(long timeout)
   */
  public boolean remove(Object element, long timeoutMillis) 
         throws InterruptedException, IllegalArgumentException {
    boolean xResult = false;
    if (mObjectCount > 0) {
      synchronized(mFreeObjects) {
        xResult = mFreeObjects.remove(element);
        if (xResult == false) {
          boolean xElementExists = false;
          synchronized(mBusyObjects) { 
            // Only an acquired element is waited for; an element that is in neither list returns
            // false at once.
            xElementExists = mBusyObjects.contains(element); 
          }
          if (xElementExists == true) {
            // This waits until release puts the element back into the free list; notifyAll in
            // release wakes this thread.
            long xDeadline = System.currentTimeMillis() + timeoutMillis;
            while ((xResult = mFreeObjects.remove(element)) == false) {
              long xWaitMillis = (timeoutMillis > 0) ? (xDeadline - System.currentTimeMillis()) : timeoutMillis;
              // A positive timeout that has run out ends the wait with nothing removed.
              if ((timeoutMillis > 0) && (xWaitMillis <= 0)) { return false; }
              // IllegalArgumentException: if timeout is negative.
              mFreeObjects.wait(xWaitMillis);
            }  
          }
        }
        if (xResult) {
          mObjectCount--;
        }
      }
    }
    return xResult;
  }

  /**
   * Acquires an object from the pool, waiting without limit for a free one.
   * @return   the acquired object, or <code>null</code> if the pool is empty
   *           or the wait was interrupted.
   */
  public Object acquire() {
    Object xResult = null;
    try {
      xResult = acquire(WAIT_FOREVER);
    }
    catch (InterruptedException ie) {
      xResult = null;
    }
    return xResult;
  }
  
  /**
   * Acquires an object from the pool, first in first out.  Returns
   * <code>null</code> if the pool holds no objects; otherwise waits while
   * every object is acquired.  The object stays in the pool and must be
   * handed back through <code>release</code>.
   * @param    timeoutMillis wait interval passed to <code>Object.wait</code>;
   *           zero waits without limit.
   * @return   the acquired object, or <code>null</code> if the timeout ran out
   * @exception IllegalArgumentException if <code>timeoutMillis</code> is
   *           negative.
   * @see java.lang.Object#wait(long timeout)
   */
  public Object acquire(long timeoutMillis) 
         throws InterruptedException, IllegalArgumentException {
    Object xResult = null;
    // nothing to wait for if the pool holds no objects
    if (mObjectCount > 0) {
      synchronized(mFreeObjects) {
        long xDeadline = System.currentTimeMillis() + timeoutMillis;
        while (mFreeObjects.size() == 0) {
          long xWaitMillis = (timeoutMillis > 0) ? (xDeadline - System.currentTimeMillis()) : timeoutMillis;
          // A positive timeout that has run out ends the wait with nothing taken.
          if ((timeoutMillis > 0) && (xWaitMillis <= 0)) { return null; }
          // IllegalArgumentException: if timeout is negative.
          mFreeObjects.wait(xWaitMillis);
        }
        // An acquired object does not lower the count, unlike remove.
        xResult = mFreeObjects.remove(0); 
      }
      if (xResult != null) {
        synchronized (mBusyObjects) {
          // The busy list is updated after the free lock is released, so for a moment the object
          // is in neither list.
          mBusyObjects.add(xResult);  
        }
      }
    }
    return xResult;
  }
  
  /**
   * Releases an object previously obtained through acquire and wakes up
   * waiting callers.
   * @param   element the object to release
   * @see java.lang.Object#notifyAll()
   */
  public void release(Object element) {
    boolean xElementExists = false;
    synchronized (mBusyObjects) {
      xElementExists = mBusyObjects.remove(element);
    }
    // Objects that were never acquired are ignored, so releasing twice cannot add a duplicate.
    if (xElementExists) {
      synchronized (mFreeObjects) {
        mFreeObjects.add(element); 
        // All waiters are woken because both acquire and remove-by-element wait on this same
        // monitor.
        mFreeObjects.notifyAll();
      }
    }
  }

}
