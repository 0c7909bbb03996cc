package com.google.inject.f;

import com.google.inject.Module;

/**
 * Holds one shared Module instance; the class itself has no state.
 */
public final class a_2 {

  /** Returns a module which installs no bindings. */
  public static final Module a = new b_2();
}
