import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that shows the welcome image before the main menu.
 */
public final class SplashCanvas extends Canvas {

    /**
     * Splash images; only the first slot is loaded.
     */

    private Image[] images = new Image[6];

    /**
     * Timer that moves the splash screen on to the main menu.
     */
    private static Timer timer;

    /**
     * Display object, retrieved from MIDlet, used after the splash screen is finished.
     */
    private static Display display;

    /**
     * Instance of MIDlet, passed on to the main menu.
     */
    private static UPUP midlet;

    /**
     * Main menu instance, shown after the splash screen.
     */
    private MainMenuCanvas mainMenu;

    /**
     * Splash stage: 0 shows the welcome image, 1 switches to the main menu.
     */
    public static int stage = 0;

    /**
     * Canvas constructor. Sets full-screen mode, creates the timer and loads the welcome image.
     * 
     * @param d the display that this class is associated with
     * @param m the current instance of the MIDlet
     */
    public SplashCanvas(Display d, UPUP m) {

        setFullScreenMode(true);

        display = d;
        midlet = m;

        // The timer is static, so each new SplashCanvas replaces it for all instances.
        timer = new Timer();

        try {
            images[0] = Image.createImage("/res/welcome.png");
        } catch (IOException e) {
        }

    }

    /**
     * Key press method. A digit key advances the stage, which never goes beyond 2.
     */
    public final void keyPressed(int keyCode) {

        // Digit presses advance the stage, capped at 2. paint has no case for stage 2, so nothing
        // is drawn then.
        if (keyCode >= KEY_NUM0 && keyCode <= 58) {
            stage++;
            if (stage >= 3) {
                stage = 2;
            }
        }
        repaint();
    }

    /**
     * Paint method of the class. Stage 0 draws the welcome image and schedules the timer task; stage 1 stops the
     * timer and shows the main menu.
     */
    public final void paint(Graphics g) {

        switch (stage) {
        case 0:
            g.drawImage(images[0], 0, 0, 0);

            // Runs on every stage-0 paint. The task first fires after 2000 ms, then every 800 ms,
            // and sets stage 1.
            timer.schedule(new SplashTimerTask(this), 2000, 800);

            break;
        case 1:
            // A cancelled Timer cannot schedule further tasks.
            timer.cancel();
            // A new main menu is built on each stage-1 paint.
            mainMenu = new MainMenuCanvas(display, midlet);
            display.setCurrent(mainMenu);
        }
    }
}
