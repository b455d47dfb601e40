import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that shows the splash screen when started.
 */
public class UPUP extends MIDlet {

    /** MIDlet display manager. */
    public Display display;

    /** Splash canvas instance. */
    public SplashCanvas splashScreen;

    /**
     * Show the splash screen.
     */
    public void startApp() {
        // Needs display and splashScreen to be set beforehand, as WRAPPER.initialize does before
        // calling startApp.
        display.setCurrent(splashScreen);
    }

    /**
     * Do nothing on pause.
     */
    public void pauseApp() {
    }

    /**
     * Do nothing on destroy.
     * 
     * @param unconditional true if destruction is unconditional
     */
    public void destroyApp(boolean unconditional) {
    }
}
