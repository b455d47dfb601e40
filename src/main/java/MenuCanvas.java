import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen menu screen for launching games.
 */
public final class MenuCanvas extends Canvas {

    /**
     * Load an image from a resource path.
     * 
     * @param name the resource path
     * @return the loaded Image or null on error
     */
    private static Image loadImage(String name) {
        // Any failure yields null. Callers must handle a missing logo or icon.
        try {
            return Image.createImage(name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Construct a new MenuCanvas.
     * 
     * @param handler the ErrorHandler instance
     * @param commands the LabeledCommand items
     */
    public MenuCanvas(ErrorHandler handler, LabeledCommand[] commands) {
        setTitle("Game Menu");
        setFullScreenMode(true);

        // point this canvas to the parent menu
        launcher = handler;

        // store command entries
        items = commands;

        // page header
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // menu items
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontHeight = menuFont.getHeight();
        itemSpace = 0;

        // set layout
        textColor = 0x499BD5;
        selectedTextColor = 0x499BD5;
        selectedFillColor = 0x0E283A;
        borderColor = 0x323232;

        // page header
        logo = loadImage("/hovr/hovr.png");

        // game icons
        icon = loadImage("/hovr/icon.png");
        if (icon != null)
            iconSize = icon.getHeight();

        // Item height is the larger of font and icon height plus 2 px above and below. For
        // example, a 20 px font with a 16 px icon gives 24. iconSize stays 0 when no icon loads.
        itemHeight = ((fontHeight > iconSize) ? fontHeight : iconSize) + 2 + 2;
    }

    /**
     * Draw a single icon frame.
     * 
     * @param g the Graphics context
     * @param i frame index
     * @param x x coordinate
     * @param y y coordinate
     */
    private void drawIcon(Graphics g, int i, int x, int y) {
        if (icon != null) {
            // save clip area
            int saveX = g.getClipX();
            int saveY = g.getClipY();
            int saveWidth = g.getClipWidth();
            int saveHeight = g.getClipHeight();
            // Clips to one iconSize square so only one frame of the strip shows.
            g.setClip(x, y, iconSize, iconSize);

            // frames are laid out side by side in the icon strip
            int dest = x - i * iconSize;
            g.drawImage(icon, dest, y, Graphics.LEFT | Graphics.TOP);

            // restore clip area
            g.setClip(saveX, saveY, saveWidth, saveHeight);
        }
    }

    // draws parent menu into static image
    // - only the portion enclosing menu items

    /**
     * Build the full menu image for scrolling.
     * 
     * @return the Image of all menu items
     */
    private Image buildMenuImage() {
        int width = getWidth();

        // create new image if necessary
        if (menuImage == null || menuImage.getWidth() != width) {
            // create image for all menu items
            menuImage = Image.createImage(width, items.length * itemHeight);
            Graphics g = menuImage.getGraphics();

            // real draw
            g.setFont(menuFont);
            for (int i = 0; i < items.length; i++) {
                drawMenuItem(items[i], g, width, i, 0, 0, 0, textColor);
            }
        }

        return menuImage;
    }

    /**
     * Draw a single menu item at a position.
     * 
     * @param item the LabeledCommand item
     * @param g the Graphics context
     * @param width the canvas width
     * @param i item index
     * @param verticalOffset offset
     * @param fillColor fill color
     * @param lineColor border color
     * @param labelColor text color
     */
    private void drawMenuItem(LabeledCommand item, Graphics g, int width, int i, int verticalOffset, int fillColor, int lineColor, int labelColor) {
        // calculate position of the item
        int y = verticalOffset + itemHeight * i;

        // background for the item area
        g.setColor(fillColor);
        g.fillRect(0, y, width, itemHeight);

        // border for the item area
        g.setColor(lineColor);
        g.drawRect(0, y, width, itemHeight);

        // game icon
        String matching = item.getLongLabel();
        int frame;
        // The icon frame is picked by long label, and unknown labels get frame 3. Frame 0 is used
        // by the title bar.
        if ("cmd:start".equals(matching))
            frame = 1;
        else if ("cmd:login".equals(matching))
            frame = 2;
        else if ("cmd:exit".equals(matching))
            frame = 6;
        else if ("cmd:help".equals(matching))
            frame = 4;
        else if ("cmd:community".equals(matching))
            frame = 5;
        else
            frame = 3;
        // Centres the icon vertically in the item.
        drawIcon(g, frame, 5, y + (itemHeight - iconSize) / 2);

        // game title
        g.setColor(labelColor);
        g.drawString(item.getLabel(), 10 + iconSize, y + (itemHeight - menuFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Build the title bar image.
     * 
     * @return the title bar Image, or null if there is no title
     */
    private Image buildTitleBar() {
        if (getTitle() == null)
            return null;

        int width = getWidth();
        if (titleBarImage == null || titleBarImage.getWidth() != width) {
            // Bar height is the larger of icon and font height plus 3 px padding on each side.
            int height = ((iconSize > menuFont.getHeight()) ? iconSize : menuFont.getHeight()) + 3 + 3;
            titleBarImage = Image.createImage(width, height);
            Graphics g = titleBarImage.getGraphics();

            g.setColor(0x282828);
            g.fillRect(0, 0, width, height);

            g.setColor(0x3B3B3B);
            g.drawLine(0, height - 1, width, height - 1);

            drawIcon(g, 0, 4, 3);

            // rendering
            g.setFont(menuFont);
            g.setColor(0xFF9905);
            g.drawString(getTitle(), 8 + iconSize, (height - menuFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }

        return titleBarImage;
    }

    /**
     * Paint the screen.
     */
    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        Image title = null;
        int y = 0;

        // Draw a black background
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Title bar
        if ((title = buildTitleBar()) != null) {
            g.drawImage(title, 0, 0, Graphics.LEFT | Graphics.TOP);
            y += title.getHeight();

            // change clip area
            g.setClip(0, title.getHeight(), width, getHeight() - title.getHeight());
        }

        // scrollOffset is zero or negative, so scrolling moves everything under the title bar
        // upward.
        g.translate(0, scrollOffset);

        // The account is reloaded on every paint. Only a three-element result supplies a username.
        String[] account = StorageUtil.loadAccount();
        String username = null;
        if (account != null && account.length == 3)
            username = account[0];

        // Welcome message
        g.setColor(textColor);
        g.setFont(smallFont);
        String str = "Unregistered";
        if (username != null)
            str = "Welcome " + username;
        // Right-aligned with a 5 px margin.
        g.drawString(str, width - smallFont.stringWidth(str) - 5, y, Graphics.LEFT | Graphics.TOP);
        y += smallFont.getHeight();

        // Draw logo
        if (logo != null) {
            g.drawImage(logo, (width - logo.getWidth()) / 2, y, Graphics.LEFT | Graphics.TOP);
            y += logo.getHeight();
        }

        // menu image
        Image image = null;
        if ((image = buildMenuImage()) != null) {
            g.drawImage(image, 0, y, Graphics.LEFT | Graphics.TOP);

            // show selected item using the original menu image and colors
            g.setFont(menuFont);
            // Redraws the selected item over the cached image at the same position, using the
            // highlight colours.
            drawMenuItem(items[selectedIndex], g, width, selectedIndex, y, selectedFillColor, borderColor, selectedTextColor);
            height = image.getHeight();
        }
    }

    // handles keyboard events
    // - updates the menu and position of selected position
    // - forces a refresh, if selection changed

    /**
     * Handle key press.
     */
    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        switch (action) {
        case Canvas.UP:
        case Canvas.LEFT:
            moveUp();
            break;

        case Canvas.RIGHT:
        case Canvas.DOWN:
            moveDown();
            break;

        case Canvas.FIRE:
            activateSelected();
            break;

        default:
            // handle key codes (not game actions)
            switch (keyCode) {
            case KEY_NUM8:
                moveDown();
                break;

            case KEY_NUM5:
                activateSelected();
                break;

            case KEY_NUM2:
                moveUp();
                break;
            }
            break;
        }
    }

    /**
     * Execute the selected menu item.
     */
    private final void activateSelected() {
        LabeledCommand command = items[selectedIndex];

        // check whether the item array is valid
        if (items != null)
            launcher.dispatch(command);
    }

    /**
     * Move selection down.
     */
    private final void moveDown() {
        // handles scrolling within menu
        if (selectedIndex + 1 < items.length) {
            // If the next item would fall outside the visible band, the menu scrolls by one item
            // and keeps the selection.
            if (isItemVisible(selectedIndex + 1))
                selectedIndex++;
            else
                scrollOffset -= itemHeight;

            repaint();
        }

    }

    /**
     * Move selection up.
     */
    private final void moveUp() {

        // move selection up, or scroll towards the top if the item is not visible
        if (selectedIndex - 1 >= 0) {
            if (isItemVisible(selectedIndex - 1))
                selectedIndex--;
            else {
                // Clamps to 0 so the content never moves below its unscrolled position.
                scrollOffset += itemHeight;
                if (scrollOffset > 0)
                    scrollOffset = 0;

            }
        } else {
            // On the first item, UP only scrolls back toward the top.
            scrollOffset += itemHeight;
            if (scrollOffset > 0)
                scrollOffset = 0;
        }

        repaint();
    }

    /**
     * Check if an item is visible.
     */
    private boolean isItemVisible(int index) {
        // Repeats the paint layout: offset, welcome line, title bar, logo, then index*itemHeight.
        int yItem = scrollOffset + smallFont.getHeight();
        Image title = buildTitleBar();
        if (title != null)
            yItem += title.getHeight();

        if (logo != null)
            yItem += logo.getHeight();

        yItem += index * itemHeight;

        // An item counts as hidden if it starts within the top itemHeight pixels. It is also
        // hidden if fewer than two item heights remain below its top.
        if (yItem < itemHeight)
            return false;

        if (yItem + itemHeight * 2 > getHeight())
            return false;

        return true;
    }

    /**
     * Show notify; set full screen.
     */
    protected final void showNotify() {
        // Full-screen mode is reapplied each time the canvas is shown.
        setFullScreenMode(true);
    }

    /** Font height. */
    private final int fontHeight;

    /** Item spacing. */
    private final int itemSpace;

    /** Height of a single item. */
    private final int itemHeight;

    /** Index of the selected item. */
    private int selectedIndex;

    /** Selected text color. */
    private final int selectedTextColor;

    /** Selected fill color. */
    private final int selectedFillColor;

    /** Text color. */
    private final int textColor;

    /** Border color. */
    private final int borderColor;

    /** Menu font. */
    private final Font menuFont;

    /** Small font used for headers. */
    private final Font smallFont;

    /** Size of a single icon frame. */
    private int iconSize;

    /** Offset used for scrolling. */
    private int scrollOffset;

    /** Optional logo image. */
    private final Image logo;

    /** Optional icon set for each item. */
    private Image icon;

    /** Image that paints menu. */
    private Image menuImage;

    /** Array with parent menu commands. */
    private final LabeledCommand[] items;

    /** Reference to parent ErrorHandler. */
    private final ErrorHandler launcher;

    /** Stored image of the title bar. */
    private Image titleBarImage;
}
