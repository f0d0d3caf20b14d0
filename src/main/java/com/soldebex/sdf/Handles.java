package com.soldebex.sdf;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out the handles by which wrapper objects are passed to the engine.
 */
public final class Handles {
  private static final AtomicLong NEXT = new AtomicLong(1);

  private Handles() {
  }

  public static long next() {
    return NEXT.getAndIncrement();
  }
}
