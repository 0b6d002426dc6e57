package com.evvotec.xce.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Count-down signal: a waiter is woken once notifyOnce has been called count times.
 */
class MultiCountCondition {
  public  MultiCountCondition() {
    this.count.set(1);
  }

  public  MultiCountCondition(int count) {
    this.count.set(count);
  }

  public void setCount(int count) {
    this.count.set(count);
  }

  /**
   * A millis of 0 waits without limit. A count already at or below zero returns at once, so a
   * notify sent before this call is not lost.
   */
  public void waitUntilNotify(long millis) throws InterruptedException {
    synchronized(this) {
      if (this.count.get() > 0) {
        this.wait(millis);
      }
    }
  }

  public void notifyOnce() {
    int cur = this.count.decrementAndGet();
    // Every call at or below zero notifies again, and notify wakes only one waiter.
    if (cur <= 0) {
      synchronized(this) {
        this.notify();
      }
    }
  }

  private AtomicInteger count  = new AtomicInteger();
}
