/*
 * Full-screen menu canvas that draws four entries over a background image and acts on the chosen
 * one. The constructor loads a plain and a highlighted picture for each entry. paint shows the
 * highlighted picture only for the entry at selectedIndex. keyPressed moves that index with
 * wrap-around, and FIRE either shows the game canvas (built once and then reused), opens an About
 * or Help text box, or passes the midlet to WRAPPER.launch. Each text box has a Back command that
 * commandAction handles by showing this canvas again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MainMenuCanvas extends Canvas implements CommandListener {

    /**
     * references to all screens, command buttons and display object
     */
    private Display  display     = null;
    private GameCanvas     gameScreen  = null;
    private TextBox about;
    private TextBox help;
    private UPUP midlet;
    
    private Command about_back_command;
    private Command help_back_command;
    /**
     * menu entry images and background image
     */
    private Image images[] = new Image[8];
    private Image backGroup;
    /**
     * stage of the screen, not used
     */
    private int stage = 0;
    
    /**
     * index of the selected entry in menu
     */
    public int selectedIndex = 0;

    
    /**
     * constructor
     * 
     * @param _display
     *            reference to the display
     * @param _midlet
     *            reference to application midlet
     */
    public MainMenuCanvas( Display _display, UPUP _midlet) {

        // Full-screen mode lets the background drawn at 0,0 cover the whole screen without a title
        // or command bar.
        setFullScreenMode(true);

        display = _display;
        midlet = _midlet;

        // load menu images from resources
        try {
            // All loads share one try block, so a failed load leaves that slot and every later
            // slot null.
            images[0] = Image.createImage("/res/start.png");
            images[1] = Image.createImage("/res/start1.png");
            
            images[2] = Image.createImage("/res/about.png");
            images[3] = Image.createImage("/res/about1.png");

            images[4] = Image.createImage("/res/help.png");
            images[5] = Image.createImage("/res/help1.png");

            images[6] = Image.createImage("/res/exit.png");
            images[7] = Image.createImage("/res/exit1.png");
            backGroup = Image.createImage("/res/backGroup.png");
        } catch (IOException e){
        }  
    }
    
    /**
     * render method inherited from canvas
     */
    public final void paint(Graphics g) {
        // The background is drawn first so the entry pictures overlay it; anchor 0 is treated as
        // top-left by MIDP.
        g.drawImage(backGroup, 0, 0, 0);
        // Entries sit at x 30, 20 pixels apart from y 130. For example, selectedIndex 2 draws
        // slots 0, 2, 5 and 6, so only Help is highlighted.
        switch(selectedIndex){
        case 0:
            g.drawImage(images[1], 30, 130, 0);
            g.drawImage(images[2], 30, 150, 0);
            g.drawImage(images[4], 30, 170, 0);
            g.drawImage(images[6], 30, 190, 0);
            break;
        case 1:
            g.drawImage(images[0], 30, 130, 0);
            g.drawImage(images[3], 30, 150, 0);
            g.drawImage(images[4], 30, 170, 0);
            g.drawImage(images[6], 30, 190, 0);
            break;
        case 2:
            g.drawImage(images[0], 30, 130, 0);
            g.drawImage(images[2], 30, 150, 0);
            g.drawImage(images[5], 30, 170, 0);
            g.drawImage(images[6], 30, 190, 0);
            break;
        case 3:
            g.drawImage(images[0], 30, 130, 0);
            g.drawImage(images[2], 30, 150, 0);
            g.drawImage(images[4], 30, 170, 0);
            g.drawImage(images[7], 30, 190, 0);
        } 
    }

    /**
     * keypress event handler for menu screen
     */
    public final void keyPressed(int keyCode) {
        // Mapping the raw code to a game action lets both arrow keys and any keys the device maps
        // to UP, DOWN or FIRE work.
        int keyId = this.getGameAction(keyCode);
        
        switch (keyId) {
        case Canvas.UP:
            // This can briefly reach -1 or 4; the checks after the switch wrap it back into 0..3.
            selectedIndex -= 1;
            break;
        case Canvas.DOWN:
            selectedIndex += 1;
	        break;
        case Canvas.FIRE:
            switch (selectedIndex) {
            case 0:
                // Lazy creation keeps one game canvas across visits, so returning from the menu
                // resumes the same instance.
                if (gameScreen == null)
                    gameScreen = new GameCanvas(display, midlet);
                display.setCurrent(gameScreen);
	            break;
            case 1:
                about = new TextBox(
                        "About",
                        "Brightpixel is a professional company which deals in mobile games and "
                                + "other mobile products, you can find the best and cheapest games here which can make your "
                                + "game experience much more wonderful, each game is selected carefully by our professional "
                                + "staffs in order to make you satisfied. If you have any questions or suggestions, please "
                                + "login our website www.brightpixel.example to find the answers or email us at support@brightpixel.example, "
                                + "we will be always there and waiting for you!", 1000, TextField.UNEDITABLE);
                // A new Command is made every time the box opens, and commandAction compares by
                // reference against the most recent one.
                about_back_command = new Command("Back", Command.BACK, 0);
                about.addCommand(about_back_command);
                about.setCommandListener(this);
                display.setCurrent(about);
                break;
            case 2:
                help = new TextBox(
                        "HELP",
                        "Keypad Introduction:Left soft key: Confirm.Right soft key: Back.Right direction key: Key 2.Left direction key:Key 6                  "
                                + "Game Introduction: Keypad control will be harder and harder as the coco.", 256, TextField.UNEDITABLE);
                help_back_command = new Command("BACK", Command.BACK, 0);
                help.addCommand(help_back_command);
                help.setCommandListener(this);
                display.setCurrent(help);
	            break;
            case 3:
                // For a midlet that is not a WRAPPER, launch calls notifyDestroyed instead.
                WRAPPER.launch(midlet);
            }
        }
        // Wrap-around: 4 becomes 0 and -1 becomes 3. Because it runs after the FIRE branch, FIRE
        // always sees an index already in range, as long as only this handler changes it.
        if (selectedIndex > 3)   selectedIndex = 0  ;
        if (selectedIndex < 0)   selectedIndex = 3  ;
        // The canvas is repainted after every key, including keys with no matching action.
        repaint();
    }
    /**
     * Both Back commands lead to the same screen. A field that is still null never matches,
     * because the Command passed in is a real object.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == about_back_command) {
            display.setCurrent(this);
        }
        if (c == help_back_command) {
            display.setCurrent(this);
        }
    }
    
    
}
