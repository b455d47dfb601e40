/*
 * On stop, adds its command back to the owning ErrorHandler; on error, hands the exception to
 * showCommandError; start does nothing.
 */
import javax.microedition.lcdui.Command;

final class CommandBinding implements GameCallback {
    private final ErrorHandler owner;
    private final Command command;

    public CommandBinding(ErrorHandler owner, Command command) {
        this.owner = owner;
        this.command = command;
    }

    public final void onStop() {
        this.owner.addCommand(this.command);
    }

    public final void onStart() {
    }

    public final void onError(Exception exception) {
        owner.showCommandError(exception);
    }
}
