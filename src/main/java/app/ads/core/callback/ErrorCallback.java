/*
 * A callback that reports only a failure, with an error of type E.
 */
package app.ads.core.callback;

/**
 * Failure-only callback.
 */
public interface ErrorCallback<E> {
    void onFailure(E error);
}
