package com.google.inject.f;

import com.google.inject.Binder;
import com.google.inject.Module;

/**
 * Its configure leaves the binder untouched, so installing it adds nothing.
 */
final class b_2 implements Module {
  @Override
  public void configure(Binder binder) {}
}
