/*
 * Launches the WRAPPER MIDlet in a headless MicroEmulator before each test and drives its screens
 * through key presses and soft-key commands, as a player would. The helpers poll the shown
 * Displayable for up to 5 s, because screen changes and the login save happen on other threads.
 * Painted output is checked in two ways: by recording the strings drawn, or by sampling pixels of
 * an offscreen image. The tests cover the wrapper menu, the game menu, play and game over, the
 * login save into the account Record Store with its failure alert, and StorageUtil.writeField.
 */
import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.ui.CommandUI;

/**
 * Runs WRAPPER in MicroEmulator, headless, and goes through its screens as a player would.
 */
public class UPUPTest {
    private WRAPPER midlet;

    @Before
    public void start() throws Exception {
        // These statics live on across tests in one JVM, so they are reset before each launch.
        // Later tests expect state 1 while a game is running.
        GameCanvas.state = 1;
        SplashCanvas.stage = 0;
        // With the system class loader, WRAPPER comes from the test classpath, so the statics
        // reset above should be the ones the MIDlet reads.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "WRAPPER"});
        midlet = (WRAPPER) MIDletBridge.getCurrentMIDlet();
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to 5 s for the condition, and tells whether it holds. */
    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 tries at 10 ms make the 5 s limit. The condition is checked once more after the
        // loop, so a change during the last sleep still counts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        return condition.getAsBoolean();
    }

    /** Waits up to 5 s for a screen of the given class. */
    private Displayable await(Class<?> screen) throws InterruptedException {
        // The message names the screen that is shown instead, so a timeout tells where the flow
        // went.
        assertTrue("shows " + current(), waitUntil(() -> screen.isInstance(current())));
        return current();
    }

    private static void press(MenuCanvas menu, int gameAction) {
        // The key code is mapped from the game action, so the test does not rely on the device's
        // key layout.
        menu.keyPressed(menu.getKeyCode(gameAction));
    }

    private static void press(MainMenuCanvas menu, int gameAction) {
        menu.keyPressed(menu.getKeyCode(gameAction));
    }

    /** Invokes the command with this label on the screen shown, as its soft key would; waits up to 5 s for it. */
    private void command(String label) throws InterruptedException {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The search is retried because a command may be added late; the wait screen, for one,
        // only gets its Back once the save task ends.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            for (Enumeration e = access.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
                Command c = ((CommandUI) e.nextElement()).getCommand();
                if (c.getLabel().equals(label)) {
                    // Calls the listener of the shown screen as a soft key would, so
                    // ErrorHandler.commandAction sees the very Command object.
                    access.commandAction(c, access.getCurrent());
                    return;
                }
            }
        }
        fail("no command " + label);
    }

    /** A Graphics that keeps the strings drawn on it. */
    private static Graphics recorder(final StringBuffer text) {
        // The clip spans the whole 240x320 drawing area.
        Graphics2D g = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setClip(0, 0, 240, 320);
        return new J2SEDisplayGraphics(g, (MutableImage) Image.createImage(240, 320)) {
            // Only drawString is overridden, and each string ends with a newline, so the expected
            // text lists the strings in draw order.
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }
        };
    }

    /** What the wrapper menu draws: its greeting and the selected item. */
    private static String painted(MenuCanvas menu) {
        StringBuffer text = new StringBuffer();
        menu.paint(recorder(text));
        return text.toString();
    }

    /** Which of the game menu's four entries is painted unlike the other three, or -1. */
    private static int highlighted(MainMenuCanvas menu) {
        // The four entries are sampled at x 31 and y 131, 151, 171 and 191. An entry whose pixel
        // differs from the two that follow it cyclically is the odd one. For example, {A,B,B,B}
        // gives 0 and {B,A,B,B} gives 1.
        Image screen = Image.createImage(240, 320);
        menu.paint(screen.getGraphics());
        int[] rgb = new int[4];
        for (int i = 0; i < 4; i++)
            screen.getRGB(rgb, i, 1, 31, 131 + 20 * i, 1, 1);
        for (int i = 0; i < 4; i++)
            if (rgb[i] != rgb[(i + 1) % 4] && rgb[i] != rgb[(i + 2) % 4])
                return i;
        return -1;
    }

    private MainMenuCanvas gameMenu() throws InterruptedException {
        // FIRE acts on the first item, Start, which is selected when the menu is built, so the
        // splash and then the game menu follow.
        press((MenuCanvas) await(MenuCanvas.class), Canvas.FIRE);
        await(SplashCanvas.class);
        return (MainMenuCanvas) await(MainMenuCanvas.class);
    }

    private GameCanvas play() throws InterruptedException {
        press(gameMenu(), Canvas.FIRE);
        return (GameCanvas) await(GameCanvas.class);
    }

    private static int score(GameCanvas game) throws Exception {
        // Read by reflection because the score field is private.
        Field score = GameCanvas.class.getDeclaredField("score");
        score.setAccessible(true);
        return score.getInt(game);
    }

    @Test
    public void startShowsWrapperMenuUnregistered() throws Exception {
        // With no saved account the greeting is drawn first and the selected item second.
        assertEquals("Unregistered\nStart\n", painted((MenuCanvas) await(MenuCanvas.class)));
    }

    @Test
    public void wrapperMenuMovesSelectionAndStartsSplashThenGameMenu() throws Exception {
        MenuCanvas menu = (MenuCanvas) await(MenuCanvas.class);
        press(menu, Canvas.DOWN);
        assertTrue(painted(menu).endsWith("Login\n"));
        press(menu, Canvas.DOWN);
        assertTrue(painted(menu).endsWith("Exit\n"));
        press(menu, Canvas.UP);
        press(menu, Canvas.UP);
        assertTrue(painted(menu).endsWith("Start\n"));
        gameMenu();
    }

    @Test
    public void gameMenuWrapsAndOpensAboutAndHelp() throws Exception {
        MainMenuCanvas menu = gameMenu();
        // UP from entry 0 wraps to 3, and DOWN from 3 wraps back to 0.
        press(menu, Canvas.UP);
        assertEquals(3, menu.selectedIndex);
        press(menu, Canvas.DOWN);
        assertEquals(0, menu.selectedIndex);
        assertEquals(0, highlighted(menu));
        press(menu, Canvas.DOWN);
        // Entry 1 opens the About box.
        press(menu, Canvas.FIRE);
        assertEquals("About", await(TextBox.class).getTitle());
        command("Back");
        await(MainMenuCanvas.class);
        press(menu, Canvas.DOWN);
        assertEquals(2, highlighted(menu));
        press(menu, Canvas.FIRE);
        assertEquals("HELP", await(TextBox.class).getTitle());
        // Labels are matched exactly; the help box names its command BACK, not Back.
        command("BACK");
        // The same canvas instance comes back, with its selection kept.
        assertSame(menu, await(MainMenuCanvas.class));
    }

    @Test
    public void digitDropsBlockThatStacksAndScores() throws Exception {
        GameCanvas game = play();
        int base = game.blocks.size();
        // Key code 49 is Canvas.KEY_NUM1.
        game.keyPressed(49);
        assertTrue(waitUntil(() -> game.blocks.size() > base));
        // Waiting for the count to grow, then checking it exactly, shows that one key drops
        // exactly one block.
        assertEquals(base + 1, game.blocks.size());
        assertTrue(score(game) > 0);
        assertEquals(1, GameCanvas.state);
        game.keyPressed(-7);
        await(MainMenuCanvas.class);
        // Timer.schedule throws IllegalStateException once the timer is cancelled. A running timer
        // would accept the empty task and reach fail.
        Field timer = GameCanvas.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((Timer) timer.get(game)).schedule(new TimerTask() { public void run() {} }, 1);
            fail("Back leaves the game's timer running");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void missEndsGameWithScoreScreen() throws Exception {
        GameCanvas game = play();
        game.blocks.removeAllElements();
        game.blocks.addElement(new int[] {200, game.getHeight() - 2, 2, 1});  // out of the hand's reach
        game.keyPressed(49);
        // The miss is handled on another thread, so the test polls for the score state.
        assertTrue(waitUntil(() -> GameCanvas.state == 4));
        assertEquals(0, game.blocks.size());
        StringBuffer text = new StringBuffer();
        game.paint(recorder(text));
        // Only the score and Back are drawn once the game is over.
        assertEquals("SCORE: 0\nBack\n", text.toString());
        // A key on the score screen returns to the game menu and puts the state back to 1.
        game.keyPressed(49);
        await(MainMenuCanvas.class);
        assertEquals(1, GameCanvas.state);
    }

    @Test
    public void exitReturnsToWrapperMenuWhoseExitEndsMidlet() throws Exception {
        MainMenuCanvas gameMenu = gameMenu();
        // UP from entry 0 wraps to entry 3, which leads back to the wrapper menu. Two DOWNs there
        // then select Exit.
        press(gameMenu, Canvas.UP);
        press(gameMenu, Canvas.FIRE);
        MenuCanvas menu = (MenuCanvas) await(MenuCanvas.class);
        press(menu, Canvas.DOWN);
        press(menu, Canvas.DOWN);
        press(menu, Canvas.FIRE);
        // Once the MIDlet is destroyed, the bridge has no context for it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    /** Opens the login form from the wrapper menu and types in it. */
    private Form typeLogin(MenuCanvas menu) throws InterruptedException {
        // The caller selects Login first. Each FIRE builds a new form, whose items 0 and 1 are the
        // user and password fields.
        press(menu, Canvas.FIRE);
        Form form = (Form) await(Form.class);
        ((TextField) form.get(0)).setString("alice");
        ((TextField) form.get(1)).setString("secret");
        return form;
    }

    @Test
    public void loginSavesAccountThatMenuGreets() throws Exception {
        MenuCanvas menu = (MenuCanvas) await(MenuCanvas.class);
        press(menu, Canvas.DOWN);
        typeLogin(menu);
        command("Back");
        assertSame(menu, await(MenuCanvas.class));
        // Back saves nothing, so opening the missing store fails inside loadAccount, which returns
        // null.
        assertNull(StorageUtil.loadAccount());

        Form login = typeLogin(menu);
        command("OK");
        // the wait screen says "Done." once the save ends; reading the store before would close it under the save
        assertTrue(waitUntil(() -> current() != login && ((Form) current()).size() == 2));
        // Read directly, because loadAccount returns only records 1 to 3.
        RecordStore store = RecordStore.openRecordStore(StorageUtil.STORE_NAME, false);
        assertEquals("alice", new String(store.getRecord(2)));
        assertEquals("secret", new String(store.getRecord(3)));
        assertEquals("YOUR_APP_ID", new String(store.getRecord(6)));
        store.closeRecordStore();
        // The wait screen's Back is the login form's Command, so the c == back branch shows the
        // menu.
        command("Back");
        assertTrue(painted((MenuCanvas) await(MenuCanvas.class)).startsWith("Welcome alice\n"));
    }

    @Test
    public void dropBlockEndsGameOffTheBlockBelowAndMovesOnAfterFullLevel() throws Exception {
        GameCanvas game = play();
        GameCanvas.state = 3;  // a state the timer leaves alone while the test sets the stack
        // Lets a timer tick already under way finish before the fields are changed.
        Thread.sleep(50);
        // With the stack one short of full, this drop completes the level. The state passes
        // through 2, then comes back to 1 with level 2, six blocks per level and an empty stack.
        game.stackCount = game.blocksPerLevel;
        game.dropBlock();
        assertEquals(2, GameCanvas.state);
        assertTrue(waitUntil(() -> GameCanvas.state == 1));
        assertEquals(2, game.level);
        assertEquals(6, game.blocksPerLevel);
        assertEquals(0, game.stackCount);

        GameCanvas.state = 3;
        Thread.sleep(50);
        game.blocks.removeAllElements();
        game.blocks.addElement(new int[] {50, 300, 2, 1});
        game.currentBlock[0] = 70;  // lands 20 px off the block below
        game.currentBlock[1] = 268;
        game.dropBlock();
        // A landing this far off the block below ends the game.
        assertEquals(0, GameCanvas.state);
        assertEquals(3, game.faceState);
    }

    @Test
    public void failedSaveShowsErrorAndMenuStaysUnregistered() throws Exception {
        // This save fails, and the test expects it to leave no store; listRecordStores returns
        // null when none exist.
        new RecordSaveThread(StorageUtil.STORE_NAME, null, "alice", "secret", "0", null, null, null).run();
        assertNull(RecordStore.listRecordStores());

        RecordStore store = RecordStore.openRecordStore(StorageUtil.STORE_NAME, true);
        // The first record gets ID 1, and deleting it leaves the next ID at 2. writeField for
        // field 1 therefore takes the setRecord branch, which throws InvalidRecordIDException.
        store.deleteRecord(store.addRecord(null, 0, 0));  // record 1 is gone: the save cannot set it
        store.closeRecordStore();
        MenuCanvas menu = (MenuCanvas) await(MenuCanvas.class);
        press(menu, Canvas.DOWN);
        typeLogin(menu);
        command("OK");
        Alert alert = (Alert) await(Alert.class);
        // doWork rethrows the save error's toString as the message, and showAlert displays that
        // message.
        assertTrue(alert.getString().endsWith("InvalidRecordIDException"));
        command("OK");  // dismisses the alert
        // showCommandError goes back to the login form, whose first item is a TextField, not the
        // wait screen's text.
        assertTrue(((Form) await(Form.class)).get(0) instanceof TextField);
        command("Back");
        // Nothing was saved, so the menu still greets an unregistered user.
        assertTrue(painted((MenuCanvas) await(MenuCanvas.class)).startsWith("Unregistered\n"));
    }

    @Test
    public void writeFieldReplacesFieldItHolds() throws Exception {
        RecordStore store = RecordStore.openRecordStore("fields", true);
        // In a new store the next ID is 1, which is not greater than field 1, so this adds record
        // 1.
        StorageUtil.writeField(store, 1, "bob");
        // Now the next ID is 2, so null is set as an empty record on ID 1 instead of being added.
        StorageUtil.writeField(store, 1, (String) null);
        assertEquals(1, store.getNumRecords());
        // An RMS record with no data reads as null.
        assertNull(store.getRecord(1));
    }
}
