/*
 * Checks that SimpleObjectPool acquires the first added object and removes an idle one. It ignores
 * release and remove of unknown objects, and timed calls wait for a release or give up when the
 * timeout runs out.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleObjectPoolTest {

  @Test
  public void acquiresReleasesAndRemoves() throws Exception {
    SimpleObjectPool xPool = new SimpleObjectPool();
    // On an empty pool, acquire and remove without a timeout return null.
    assertNull(xPool.acquire());
    assertNull(xPool.remove());
    xPool.add("a");
    xPool.add("b");
    assertEquals("a", xPool.acquire());
    assertEquals("b", xPool.remove());
    assertFalse(xPool.remove("unknown"));
    xPool.release("unknown");
    // Releasing "a" twice leaves it as one entry: after one more acquire and release, removing it
    // empties the pool.
    xPool.release("a");
    xPool.release("a");
    assertEquals("a", xPool.acquire(10));
    xPool.release("a");
    assertTrue(xPool.remove("a"));
    assertNull(xPool.acquire());
  }

  @Test
  public void waitsForARelease() throws Exception {
    final SimpleObjectPool xPool = new SimpleObjectPool(1);
    xPool.add("only");
    assertEquals("only", xPool.acquire());
    Thread xReleaser = new Thread() {
      public void run() {
        try { Thread.sleep(50); } catch (InterruptedException xE) { }
        xPool.release("only");
      }
    };
    long xStart = System.currentTimeMillis();
    xReleaser.start();
    // The timed remove waits until the other thread releases "only" after about 50 ms, so at least
    // 40 ms must pass.
    assertTrue(xPool.remove("only", 1000));
    assertTrue(System.currentTimeMillis() - xStart >= 40);
    xReleaser.join();
  }

  @Test(timeout = 5000)
  public void givesUpWhenTheTimeoutRunsOut() throws Exception {
    SimpleObjectPool xPool = new SimpleObjectPool();
    xPool.add("only");
    assertEquals("only", xPool.acquire());
    // While "only" is acquired, each timed call gives up after 20 ms with null or false.
    assertNull(xPool.acquire(20));
    assertNull(xPool.remove(20));
    assertFalse(xPool.remove("only", 20));
    xPool.release("only");
    assertTrue(xPool.remove("only", 20));
    // Once "only" is removed, the pool is empty and a timed acquire returns null.
    assertNull(xPool.acquire(20));
  }
}
