package app.framework.value;

/** Replacement for the maker's value holder: one value, starting at the given one. */
public class ValueHolder<T> {

    private volatile T value;

    public ValueHolder(T initial) {
        value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
