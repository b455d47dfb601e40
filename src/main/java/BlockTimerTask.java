/*
 * Drives the game clock: each tick advances whatever the shared static GameCanvas.state selects,
 * changing the canvas's public fields directly, then asks for a repaint. State 0 sinks the blocks
 * after a loss and then moves to 4. State 1 swings the hand and steps a dropped block through
 * dropBlock. State 2 scrolls the cheer image, then sets up the next level.
 */
import java.util.TimerTask;

public final class BlockTimerTask extends TimerTask {
    private final GameCanvas canvas;

    public BlockTimerTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        switch (GameCanvas.state) {
            case 0:
                for (int i = 0; i < canvas.blocks.size(); i++) {
                    int[] block = (int[]) canvas.blocks.elementAt(i);
                    block[1] += 10;
                    canvas.blocks.setElementAt(block, i);
                    // Once any block reaches the bottom edge, the list is cleared and state 4
                    // shows the score; clearing makes size() zero, so the loop ends there.
                    if (block[1] >= canvas.getHeight()) {
                        canvas.blocks.removeAllElements();
                        GameCanvas.state = 4;
                    }
                }
                break;

            case 1:
                canvas.handX = canvas.moveDirection == 1 ? canvas.handX + canvas.speed : canvas.handX - canvas.speed;
                // The hand bounces between x 1 and just past 155, turning round on the tick it
                // crosses either bound.
                if (canvas.handX > 155) {
                    canvas.moveDirection = 0;
                }
                if (canvas.handX <= 1) {
                    canvas.moveDirection = 1;
                }
                if (canvas.currentBlock[3] == 1) {
                    canvas.currentBlock[0] = canvas.handX + 4;
                    canvas.currentBlock[1] = 14;
                }
                if (canvas.currentBlock[3] == 2) {
                    canvas.dropBlock();
                }
                break;

            case 2:
                canvas.cheerX -= 3;
                if (canvas.cheerX <= -70) {
                    canvas.level++;
                    // The target is three layers per level, so level 2 needs 6.
                    canvas.blocksPerLevel = 3 * canvas.level;
                    canvas.blocks.removeAllElements();
                    canvas.currentBlock[0] = canvas.handX + 4;
                    canvas.currentBlock[1] = 14;
                    canvas.currentBlock[2] = canvas.randomInt(3);
                    canvas.currentBlock[3] = 1;
                    canvas.faceState = 1;
                    canvas.stackCount = 0;
                    canvas.cheerX = canvas.getWidth();
                    canvas.faceY = 209;
                    canvas.moveDirection = 1;
                    canvas.landedPosition[0] = 0;
                    canvas.landedPosition[1] = 0;
                    canvas.speed = 1;
                    // For level 3, 9 % 4 == 1 gives one base block at a random x from 2 to width -
                    // 39; otherwise there are four base blocks, at x 1, 40, 79 and 118.
                    if (canvas.blocksPerLevel % 4 == 1) {
                        int[] block = {canvas.randomInt(canvas.getWidth() - 40) + 2, canvas.getHeight() - 2, 2, 1};
                        canvas.blocks.addElement(block);
                    } else {
                        for (int i = 1; i <= 153; i += 39) {
                            int[] block = {i, canvas.getHeight() - 2, 2, 1};
                            canvas.blocks.addElement(block);
                        }
                    }
                    GameCanvas.state = 1;
                }
                break;
        }
        canvas.repaint();
    }
}
