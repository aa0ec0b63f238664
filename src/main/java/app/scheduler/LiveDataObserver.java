/*
 * Adapts a function into a LiveData observer: each value passed to onChanged goes to the wrapped
 * function. Two wrappers are equal and hash alike when their functions are equal, so wrapping the
 * same function twice gives the same observer.
 */
package app.scheduler;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/**
 * Observer that forwards every emitted value to the wrapped handler.
 */
public final class LiveDataObserver implements Observer {
    public final Function1 target;

    public LiveDataObserver(Function1 target) {
        this.target = target;
    }

    @Override
    public final void onChanged(Object t) {
        target.invoke(t);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Observer && other instanceof LiveDataObserver && target.equals(((LiveDataObserver) other).target);
    }

    @Override
    public final int hashCode() {
        return target.hashCode();
    }
}
