/*
 * MIDlet whose first startApp hands itself to a new ErrorHandler instead of showing anything. When
 * initialize is called, it creates the display and splash canvas, then calls startApp again. This
 * time that call shows the splash screen through UPUP.startApp. A static active flag is shared by
 * launch, destroy and startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet extension containing code needed to start the application.
 */
public class WRAPPER extends UPUP {

    /** Initialized flag. */
    private boolean initialized;

    /** Active flag. */
    private static boolean active = false;

    /**
     * Launch method.
     */
    public static void launch(MIDlet midlet) {
        // Any other MIDlet is closed.
        if (midlet instanceof WRAPPER) {
            active = true;
            ErrorHandler instance = new ErrorHandler(midlet);
            instance.setKey("YOUR_APP_ID");
            instance.attach((WRAPPER) midlet);
            instance.verify();
        } else {
            midlet.notifyDestroyed();
        }
    }

    /**
     * Destroy method.
     */
    public final void destroy() {
        active = false;
        notifyDestroyed();
    }

    /**
     * Start the MIDlet.
     */
    public void startApp() {
        // Once initialized, the splash is shown only while active is false, and its exceptions are
        // swallowed.
        if (initialized) {
            if (!active)
                try {
                    super.startApp();
                } catch (Exception exception) {
                }
            return;
        }
        active = true;
        initialized = true;
        ErrorHandler instance = new ErrorHandler(this);
        instance.setKey("YOUR_APP_ID");
        instance.attach(this);
        instance.begin();
    }

    /**
     * Initialize method.
     */
    public final void initialize() {
        // Clearing active first lets the startApp call below reach the splash branch.
        active = false;

        try {
            super.display = Display.getDisplay(this);
            super.splashScreen = new SplashCanvas(super.display, this);
        } catch (Exception exception) {
            // Failures are rethrown as an unchecked Error.
            throw new Error(exception.toString());
        }

        try {
            startApp();
        } catch (Exception exception) {
            throw new Error(exception.getMessage());
        }
    }

}
