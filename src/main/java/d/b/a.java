package d.b;

/**
 * Caches the first value from the delegate provider and returns it on every later call.
 */
public final class a<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {
  public static final Object c = new Object();

  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> a(P delegate) {
    dagger.internal.Preconditions.checkNotNull(delegate);
    // An already caching provider is returned as is, to avoid wrapping it twice.
    if (delegate instanceof a) {
      return delegate;
    }
    return new a<>(delegate);
  }

  public volatile javax.inject.Provider<T> a;
  /**
   * Sentinel marks "not yet computed", so a null result is still cached.
   */
  public volatile Object b = c;

  public a(javax.inject.Provider<T> delegate) {
    this.a = delegate;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = b;
    if (result == c) {
      synchronized (this) {
        result = b;
        if (result == c) {
          result = a.get();
          // Re-read after the delegate runs, because a recursive get may have stored a value; a
          // different result throws.
          Object currentInstance = b;
          a(currentInstance, result);
          b = result;
          // Null out the reference to the provider. We are never going to need it again, so we can
          // make it eligible for GC.
          a = null;
        }
      }
    }
    return (T) result;
  }

  public static Object a(Object currentInstance, Object newInstance) {
    if (currentInstance != c && currentInstance != newInstance) {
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
