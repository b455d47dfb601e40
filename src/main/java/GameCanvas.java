/*
 * Runs a stacking game on a full-screen MIDP canvas: a hand slides along the top carrying a block,
 * a key releases it, and blocks that land supported add score and raise the face image. A
 * BlockTimerTask started in the constructor changes the public fields and calls dropBlock, while
 * paint and keyPressed read the same fields. The static state selects play (1), lost and sinking
 * (0), level cheer (2) or final score (4). Each block is an int array of x, y, colour row and a
 * fourth slot; for currentBlock that slot is 1 when held and 2 when falling, and for stacked
 * blocks it is the layer.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    private Timer timer;
    private Random random = new Random();
    private Display display;
    private UPUP midlet;

    private Image background;  // 背景圖片
    private Image handImage;  // 手部圖片
    public int faceState = 1;  // 人物表情狀態
    private Image faceImage[] = new Image[4];  // 表情圖片

    public int faceY = 209;
    private int faceX = 216;

    private int cheerState = 0;  // 歡呼圖片狀態
    private Image blockImages[][] = new Image[4][4];  // 方塊圖片
    private Image cheer[] = new Image[2];  // 歡呼圖片
    public int cheerX = getWidth();
    private int cheerY = (getHeight() - 2) / 2;
    public int moveDirection = 1;  // 移動方向
    public int handX = 0;

    public int level = 1;
    /**
     * Starts held at the top left with a random colour row from 0 to 2.
     */
    public int[] currentBlock = {1, 0, randomInt(3), 1};
    public int[] landedPosition = {0, 0};
    public int speed = 1;
    public int stackCount = 0;  // 目前堆疊的層數
    public Vector blocks = new Vector();

    private int score = 0;

    /**
     * Static, so the phase outlives any one canvas; keyPressed resets it to 1 before showing the
     * menu, so the next game starts in play.
     */
    public static int state = 1;
    public int blocksPerLevel = 3;

    /**
     * nextInt can be negative, so Math.abs is applied to the remainder to land in 0..bound-1;
     * bound 3 gives 0, 1 or 2, and bound 0 throws ArithmeticException.
     */
    public final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    public GameCanvas(Display display, UPUP midlet) {
        setFullScreenMode(true);
        this.display = display;
        this.midlet = midlet;
        timer = new Timer();
        // Ticks begin 1 ms after construction and repeat every 5 ms on the timer's own thread.
        timer.schedule(new BlockTimerTask(this), 1L, 5L);
        try {
            background = Image.createImage("/res/UI.png");
            handImage = Image.createImage("/res/hand.png");
            blockImages[0][0] = Image.createImage("/res/re1.png");
            blockImages[1][0] = Image.createImage("/res/ye1.png");
            blockImages[2][0] = Image.createImage("/res/gr1.png");
            blockImages[3][0] = Image.createImage("/res/bl1.png");
            blockImages[0][1] = Image.createImage("/res/re2.png");
            blockImages[1][1] = Image.createImage("/res/ye2.png");
            blockImages[2][1] = Image.createImage("/res/gr2.png");
            blockImages[3][1] = Image.createImage("/res/bl2.png");
            blockImages[0][2] = Image.createImage("/res/re3.png");
            blockImages[1][2] = Image.createImage("/res/ye3.png");
            blockImages[2][2] = Image.createImage("/res/gr3.png");
            blockImages[3][2] = Image.createImage("/res/bl3.png");
            blockImages[0][3] = Image.createImage("/res/re4.png");
            blockImages[1][3] = Image.createImage("/res/ye4.png");
            blockImages[2][3] = Image.createImage("/res/gr4.png");
            blockImages[3][3] = Image.createImage("/res/bl4.png");
            faceImage[0] = Image.createImage("/res/jinZhang.png");
            faceImage[1] = Image.createImage("/res/nomal.png");
            faceImage[2] = Image.createImage("/res/happy.png");
            faceImage[3] = Image.createImage("/res/shengQi.png");
            cheer[0] = Image.createImage("/res/cool.png");
            cheer[1] = Image.createImage("/res/good.png");
        } catch (IOException ex) {
        }
        // Initial floor: six base blocks at x 1, 31, 61, 91, 121 and 151 on the bottom edge.
        for (int i = 1; i <= 153; i += 30) {
            int[] block = {i, getHeight() - 2, 2, 1};
            blocks.addElement(block);
        }
    }

    /**
     * Called by the timer on each tick while a block falls: it moves the block down by speed,
     * accepts it onto the stack, or ends the game.
     */
    public final void dropBlock() {
        boolean isTouching = false;
        // Lowest layer in the list, used to remove the bottom row when the tower grows tall; stays
        // 10000 if the list is empty.
        int lowestTopBlock = 10000;
        for (int i = 0; i < blocks.size(); i++) {
            int[] block = (int[]) blocks.elementAt(i);
            // Touching means the falling block's bottom (y + 32) has reached a block's top and its
            // left edge or right edge (x + 38) lies inside that block's 38-pixel span; the last
            // match in list order becomes landedPosition.
            if (currentBlock[1] + 32 >= block[1]
                    && ((currentBlock[0] >= block[0] && currentBlock[0] <= 38 + block[0])
                    || (currentBlock[0] + 38 >= block[0] && currentBlock[0] + 38 <= block[0] + 38))) {
                isTouching = true;
                landedPosition[0] = block[0];
                landedPosition[1] = block[1];
            }
            lowestTopBlock = Math.min(block[3], lowestTopBlock);
        }
        // Uses the count from earlier landings, so a level ends on the first tick of the next drop
        // after the target is met.
        if (stackCount >= blocksPerLevel) {
            cheerState = randomInt(2);
            state = 2;
        }
        if (isTouching) {
            boolean growUp = false;
            // Layer from drop height: on a 320-pixel screen with y 222, (318 - 222) / 32 = 3.
            stackCount = Math.max(stackCount, (getHeight() - 2 - currentBlock[1]) / 32);
            // Supported when the left edge is within 17 pixels of the landed block's x, so a
            // landed x of 40 accepts x from 23 to 57; each supported landing adds 10 points per
            // layer.
            if ((currentBlock[0] + 17 >= landedPosition[0] && currentBlock[0] + 38 <= landedPosition[0] + 17)
                    || (currentBlock[0] <= landedPosition[0] + 17 && currentBlock[0] + 17 >= landedPosition[0])) {
                growUp = true;
                faceState = 2;
                score += 10 * ((getHeight() - 2 - currentBlock[1]) / 32);
            }
            int touchingBlocks = 0;
            // Counts every block the touch test matches; two or more let an off-centre block rest
            // across them.
            if (!growUp) {
                for (int i = 0; i < blocks.size(); i++) {
                    int[] block = (int[]) blocks.elementAt(i);
                    if (currentBlock[1] + 32 >= block[1]
                            && ((currentBlock[0] >= block[0] && currentBlock[0] <= block[0] + 38)
                            || (currentBlock[0] + 38 >= block[0] && currentBlock[0] + 38 <= block[0] + 38))) {
                        touchingBlocks++;
                    }
                }
            }
            if (touchingBlocks >= 2) {
                score += 10 * ((getHeight() - 2 - currentBlock[1]) / 32);
                faceState = 2;
                growUp = true;
            }
            if (growUp) {
                // Raises the face in equal integer steps: with blocksPerLevel 3, 105 / 3 = 35, so
                // stackCount 2 puts it at 209 - 70 = 139.
                faceY = 209 - 105 / blocksPerLevel * stackCount;
                int[] placed = {currentBlock[0], currentBlock[1], currentBlock[2], (getHeight() - 2 - currentBlock[1]) / 32};
                blocks.addElement(placed);
                // When the tower is two or more layers above the lowest row, that row is removed
                // and the rest shift down 32 pixels and one layer to stay on screen; the level
                // target also drops by one.
                if (stackCount - lowestTopBlock >= 2) {
                    blocksPerLevel--;
                    for (int i = 0; i < blocks.size(); i++) {
                        if (((int[]) blocks.elementAt(i))[3] <= lowestTopBlock) {
                            blocks.removeElementAt(i);
                            // Steps back so the element that shifted into slot i is not skipped.
                            i--;
                        }
                    }
                    for (int i = 0; i < blocks.size(); i++) {
                        int[] block = (int[]) blocks.elementAt(i);
                        block[1] += 32;
                        block[3]--;
                        blocks.setElementAt(block, i);
                    }
                }
                currentBlock[0] = handX + 4;
                currentBlock[1] = 14;
                currentBlock[2] = randomInt(3);
                currentBlock[3] = 1;
                faceState = 1;
            } else {
                // The block touched the stack without support, so the face shows image 3 and state
                // 0 lets the timer sink the blocks.
                faceState = 3;
                state = 0;
            }
        } else {
            currentBlock[1] += speed;
            faceState = 2;
            // A block that falls past the bottom without touching anything also loses the game.
            if (currentBlock[1] >= getHeight()) {
                faceState = 3;
                state = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:  // GameOver畫面
                g.drawImage(background, 0, 0, 0);
                for (int i = 0; i < blocks.size(); i++) {
                    int[] block = (int[]) blocks.elementAt(i);
                    g.drawImage(blockImages[block[2]][3], block[0], block[1], 0);
                }
                g.drawImage(faceImage[faceState], faceX, faceY, 0);
                break;

            case 1:  // 遊戲中畫面
                g.drawImage(background, 0, 0, 0);
                g.setColor(255, 0, 0);
                g.drawString("Back", getWidth() - 50, getHeight() - 30, 0);
                // The image column comes from the held or falling flag: column 0 when held, column
                // 1 when falling.
                if (currentBlock[3] == 1 || currentBlock[3] == 2) {
                    g.drawImage(blockImages[currentBlock[2]][currentBlock[3] - 1], currentBlock[0], currentBlock[1], 0);
                }
                g.drawImage(handImage, handX, -10, 0);
                for (int i = 0; i < blocks.size(); i++) {
                    int[] block = (int[]) blocks.elementAt(i);
                    // Stacked blocks take the image column matching faceState, so they change with
                    // the expression.
                    g.drawImage(blockImages[block[2]][faceState], block[0], block[1], 0);
                }
                g.drawImage(faceImage[faceState], faceX, faceY, 0);
                break;

            case 2:  // 歡呼畫面
                g.drawImage(background, 0, 0, 0);
                for (int i = 0; i < blocks.size(); i++) {
                    int[] block = (int[]) blocks.elementAt(i);
                    g.drawImage(blockImages[block[2]][faceState], block[0], block[1], 0);
                }
                g.drawImage(cheer[cheerState], cheerX, cheerY, 0);
                break;

            case 4:  // 結束畫面
                // The score screen cancels the timer, so no further ticks arrive.
                timer.cancel();
                g.drawImage(faceImage[faceState], getWidth() / 2 - 20, (getHeight() - 2) / 2 - 26, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                g.drawString("SCORE: " + score, getWidth() / 2 - 30, (getHeight() - 2) / 2 - 10, 0);
                g.setColor(255, 0, 0);
                g.drawString("Back", getWidth() - 50, getHeight() - 30, 0);
                break;
        }
    }

    private MainMenuCanvas menuScreen;

    public final void keyPressed(int keyCode) {
        // Any key code from KEY_NUM0 to 58 releases a held block at the hand's current x.
        if (currentBlock[3] == 1 && keyCode >= KEY_NUM0 && keyCode <= 58) {
            currentBlock[3] = 2;
            currentBlock[0] = handX + 4;
        }
        // Key code -7 during play stops the timer and opens a new main menu.
        if (state == 1 && keyCode == -7) {
            timer.cancel();
            menuScreen = new MainMenuCanvas(display, midlet);
            menuScreen.selectedIndex = 0;
            state = 1;
            display.setCurrent(menuScreen);
        }
        // On the score screen any non-zero key goes back to the menu and resets the static state
        // to 1.
        if (state == 4 && keyCode != 0) {
            menuScreen = new MainMenuCanvas(display, midlet);
            menuScreen.selectedIndex = 0;
            state = 1;
            display.setCurrent(menuScreen);
        }
    }
}
