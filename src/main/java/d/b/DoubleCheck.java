/*
 * A memoizing Provider built on double-checked locking. get first reads the volatile instance
 * without a lock. Only while it still holds the UNINITIALIZED sentinel does get lock, check again,
 * call the delegate once and store the result. provider() wraps delegates, and reentrantCheck
 * rejects a recursive get that stored a different value during the call.
 */
package d.b;

/**
 * Caches the first value from the delegate provider and returns it on every later call.
 */
public final class DoubleCheck<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {
  /**
   * Compared by identity only, so no value a delegate returns can be mistaken for not computed.
   */
  public static final Object UNINITIALIZED = new Object();

  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P delegate) {
    dagger.internal.Preconditions.checkNotNull(delegate);
    // An already caching provider is returned as is, to avoid wrapping it twice.
    if (delegate instanceof DoubleCheck) {
      return delegate;
    }
    return new DoubleCheck<>(delegate);
  }

  public volatile javax.inject.Provider<T> provider;
  /**
   * Sentinel marks "not yet computed", so a null result is still cached.
   */
  public volatile Object instance = UNINITIALIZED;

  public DoubleCheck(javax.inject.Provider<T> delegate) {
    this.provider = delegate;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    // One volatile read into a local serves both the check and the return on the fast path.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          // The delegate runs under this object's lock, so another thread blocks until the value
          // is stored. The same thread can re-enter, because Java monitors are reentrant.
          result = provider.get();
          // Re-read after the delegate runs, because a recursive get may have stored a value; a
          // different result throws.
          Object currentInstance = instance;
          reentrantCheck(currentInstance, result);
          instance = result;
          // Null out the reference to the provider. We are never going to need it again, so we can
          // make it eligible for GC.
          provider = null;
        }
      }
    }
    return (T) result;
  }

  /**
   * Passes when nothing was stored yet or the same object was stored. For example, if a recursive
   * get stored A and the outer delegate also returns A, no error; if the outer delegate returns B,
   * it throws.
   */
  public static Object reentrantCheck(Object currentInstance, Object newInstance) {
    if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning"
              + " different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    }
    return newInstance;
  }
}
