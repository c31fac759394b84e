package d.b;

/**
 * Always returns the instance passed at construction; a() rejects null.
 */
public final class c_2<T> implements dagger.internal.Factory<T>, dagger.Lazy<T> {

  static {
    new c_2<>(null);
  }

  public static <T> dagger.internal.Factory<T> a(T instance) {
    dagger.internal.Preconditions.checkNotNull(instance, "instance cannot be null");
    return new c_2<>(instance);
  }

  public final T a;

  public c_2(T instance) {
    this.a = instance;
  }

  @Override
  public T get() {
    return a;
  }
}
