package com.google.inject.f;

import com.google.inject.Provider;

/**
 * Keeps the value fixed at construction; get returns that same reference every time, null
 * included.
 */
final class d<T> implements Provider<T> {
  final T a;
  d(T value) {
    this.a = value;
  }
  
  @Override
  public T get() {
    return a;
  }
  
  @Override
  public String toString() {
    return "of(" + a + ")";
  }
}
