package obvatia.util;

/** A mutable box for one value (used on per-thread stacks of sessions and transactions). */
public class Holder<T> {

    /**
     * A public field with no synchronization; a holder shared between threads needs outside
     * locking.
     */
    public T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }
}
