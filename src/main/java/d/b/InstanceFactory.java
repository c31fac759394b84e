/*
 * A Factory and Lazy that returns one fixed instance on every get. create checks its argument for
 * null before building; the public constructor takes any value.
 */
package d.b;

/**
 * Always returns the instance passed at construction; create() rejects null.
 */
public final class InstanceFactory<T> implements dagger.internal.Factory<T>, dagger.Lazy<T> {

  static {
    new InstanceFactory<>(null);
  }

  public static <T> dagger.internal.Factory<T> create(T instance) {
    dagger.internal.Preconditions.checkNotNull(instance, "instance cannot be null");
    return new InstanceFactory<>(instance);
  }

  public final T instance;

  public InstanceFactory(T instance) {
    this.instance = instance;
  }

  @Override
  public T get() {
    return instance;
  }
}
