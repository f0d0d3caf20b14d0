package com.soldebex.helpers;

import java.lang.ref.Reference;

/**
 * Keeps a wrapper object alive until after a call that used only its handle.
 */
public final class ReachabilityHelper {
  private ReachabilityHelper() {
  }

  public static void ensureReachable(Object obj) {
    Reference.reachabilityFence(obj);
  }
}
