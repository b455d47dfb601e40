import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Launcher of the wrapper: shows its menu, starts or ends the game and saves the login in the background.
 */
final class ErrorHandler implements CommandListener {

    /** The wrapped MIDlet. */
    private final MIDlet midlet;

    /** Display of the MIDlet. */
    private final Display display;

    /** Application key, saved as the account's token. */
    private String key;

    /** The wrapper that starts and ends the game. */
    private WRAPPER wrapper;

    /** Menu with Start, Login and Exit. */
    private MenuCanvas menu;

    /** Login form and its fields. */
    private Form loginForm;
    private TextField userField;
    private TextField passwordField;

    /** Login commands; back returns to the menu. */
    private Command ok;
    private Command back;

    /** Screen shown while the login is saved. */
    private Form waitScreen;

    /**
     * Display is looked up once here and reused by every screen change and by the serial alert
     * call.
     */
    public ErrorHandler(MIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void attach(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Show the wrapper menu.
     */
    public final void begin() {
        // The long labels are the ids that dispatch compares. Renaming one here without renaming
        // it there makes that menu item do nothing.
        menu = new MenuCanvas(this, new LabeledCommand[] {
                new LabeledCommand("cmd:start", "Start", Command.SCREEN, 1),
                new LabeledCommand("cmd:login", "Login", Command.SCREEN, 2),
                new LabeledCommand("cmd:exit", "Exit", Command.EXIT, 3) });
        display.setCurrent(menu);
    }

    /**
     * Show the wrapper menu again after the game.
     */
    public final void verify() {
        begin();
    }

    /**
     * Execute a menu command.
     */
    public final void dispatch(LabeledCommand command) {
        String name = command.getLongLabel();
        // An unknown label falls through all branches and does nothing.
        if ("cmd:start".equals(name)) {
            wrapper.initialize();
        } else if ("cmd:exit".equals(name)) {
            wrapper.destroy();
        } else if ("cmd:login".equals(name)) {
            // Every Login builds a fresh form, so both fields start empty. It also replaces ok and
            // back, and commandAction matches them by identity, so only the latest form's commands
            // are recognised.
            loginForm = new Form("Login");
            userField = new TextField("User name", null, 32, TextField.ANY);
            passwordField = new TextField("Password", null, 32, TextField.PASSWORD);
            loginForm.append(userField);
            loginForm.append(passwordField);
            ok = new Command("OK", Command.OK, 1);
            back = new Command("Back", Command.BACK, 2);
            loginForm.addCommand(ok);
            loginForm.addCommand(back);
            loginForm.setCommandListener(this);
            display.setCurrent(loginForm);
        }
    }

    /**
     * OK saves the account in the background; Back returns to the menu.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == ok) {
            // The field values are read here, before the thread starts, and captured as finals for
            // the task.
            final String user = userField.getString();
            final String password = passwordField.getString();
            TaskRunner task = new TaskRunner(this) {
                protected void doWork() {
                    RecordSaveThread save = new RecordSaveThread(StorageUtil.STORE_NAME,
                            midlet.getAppProperty("MIDlet-Info-URL"), user, password, "1",
                            midlet.getAppProperty("MIDlet-Version"), key, null);
                    // run() is called directly, not start(), so the save has finished when the
                    // error is checked on the next line.
                    save.run();
                    // The error's toString becomes the message that the alert shows, so the alert
                    // text ends with the exception's class name.
                    if (save.getError() != null)
                        throw new RuntimeException(save.getError().toString());
                }
            };
            // The same back object is passed on, so a Back placed on the wait screen still matches
            // the c == back branch.
            task.setListener(new ChainedCallback(this, new CommandBinding(this, back)));
            // Record Store work runs off the UI thread, so the wait screen can be shown meanwhile.
            new Thread(task).start();
        } else if (c == back) {
            // This shows the menu built by the last begin; it is null if begin has not run.
            display.setCurrent(menu);
        }
    }

    /**
     * Show the wait screen.
     */
    final void onTaskStart() {
        // onTaskEnd and addCommand use this form, so this must run before either of them.
        waitScreen = new Form("Login");
        waitScreen.append("Saving...");
        // Without this listener, commands added to the wait screen would never reach
        // commandAction.
        waitScreen.setCommandListener(this);
        display.setCurrent(waitScreen);
    }

    /**
     * Show on the wait screen that the task ended.
     */
    final void onTaskEnd() {
        waitScreen.append("Done.");
    }

    /**
     * Put a command on the wait screen.
     */
    final void addCommand(Command command) {
        waitScreen.addCommand(command);
    }

    /**
     * Show the error, then the menu.
     */
    final void showError(Exception exception) {
        showAlert(exception, menu);
    }

    /**
     * Show the error, then the login form.
     */
    final void showCommandError(Exception exception) {
        showAlert(exception, loginForm);
    }

    /**
     * Show the error, then next; called serially, so that the wait screen, still on its way, cannot cover it.
     */
    private void showAlert(final Exception exception, final Displayable next) {
        display.callSerially(new Runnable() {
            public void run() {
                // When the alert is dismissed, the display moves on to next.
                display.setCurrent(new Alert("Error", exception.getMessage(), null, AlertType.ERROR), next);
            }
        });
    }

    /**
     * Close a Record Store; a null store or an error on closing is left alone.
     */
    static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
