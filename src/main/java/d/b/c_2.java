package d.b;

/**
 * Always returns the instance passed at construction; a() rejects null.
 */
public final class c_2<T> implements b_2<T>, d.a<T> {

  static {
    new c_2<>(null);
  }

  public static <T> b_2<T> a(T instance) {
    d_2.a(instance, "instance cannot be null");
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
