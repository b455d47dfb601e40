/**
 * Wraps an optional next callback so that each start, stop or error first notifies the owning
 * ErrorHandler and then passes the event on; an error with no next callback is shown by the owner
 * instead.
 */
final class ChainedCallback implements GameCallback {
    private final ErrorHandler owner;
    private final GameCallback next;

    public ChainedCallback(ErrorHandler owner, GameCallback next) {
        this.owner = owner;
        this.next = next;
    }

    public final void onStop() {
        owner.onTaskEnd();

        if (this.next != null) {
            this.next.onStop();
        }
    }

    public final void onError(Exception exception) {
        owner.onTaskEnd();

        if (this.next != null) {
            this.next.onError(exception);
        } else {
            owner.showError(exception);
        }
    }

    public final void onStart() {
        owner.onTaskStart();

        if (this.next != null)
            this.next.onStart();
    }
}
