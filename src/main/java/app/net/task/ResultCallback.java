package app.net.task;

/**
 * Success/failure callback of a task or request.
 */
public interface ResultCallback<T, E> {
    /**
     * T is the result type and E the error type.
     */
    void onSuccess(T result);

    void onFailure(E error);
}
