package com.google.inject.f;

import com.google.inject.Provider;

/**
 * Factory methods for {@link Provider} classes.
 */
public final class c {

  /**
   * Returns a provider which always provides {@code instance}.
   */
  public static <T> Provider<T> a(T instance) {
    // Each call builds a new d; no instance is shared between calls.
    return new d<T>(instance);
  }

}
