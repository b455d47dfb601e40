/**
 * Calls doWork, which subclasses override, inside run. The optional listener set by setListener
 * gets onStart before the work and onStop after it. Any exception raised by the work or by either
 * callback goes to onError instead.
 */
class TaskRunner implements Runnable {

    private GameCallback callback;

    protected final ErrorHandler launcher;

    public TaskRunner(ErrorHandler launcher) {
        this.launcher = launcher;
    }

    protected void doWork() {
    }

    public final void run() {
        try {
            if (callback != null)
                callback.onStart();

            doWork();

            if (callback != null)
                callback.onStop();
        } catch (Exception exception) {
            if (callback != null)
                callback.onError(exception);
        }
    }

    public final void setListener(GameCallback _callback) {
        callback = _callback;
    }
}
