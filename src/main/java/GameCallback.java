/**
 * Lifecycle notifications for a task: start, stop, or failure with its exception.
 */
interface GameCallback {
    void onStart();

    void onStop();

    void onError(Exception exception);
}
