import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Timer task class that ends the splash stage.
 */
public final class SplashTimerTask
      extends TimerTask
{

      /** Splash screen to repaint. */
      private final SplashCanvas splashScreen;

      /**
       * Create a new instance.
       * 
       * @param s object to repaint.
       */
      public SplashTimerTask(SplashCanvas s) {
            splashScreen = s;
      }

      /**
       * Run method is called periodically. It sets the splash stage to 1 and repaints the splash screen.
       */
      public final void run() {
            // stage is static, so this switches every SplashCanvas. The repaint makes paint move
            // to the main menu.
            SplashCanvas.stage = 1;
            splashScreen.repaint();
      }
}
