import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas, 240 by 320. Arrows rise in four lanes towards a row of targets; pressing an
 * arrow's direction while it overlaps its target scores, and an arrow that passes unhit costs a
 * life. Enemies rise in the lanes too, and pressing a lane while one overlaps its target costs a
 * life. The thread ticks about every 100 ms while the canvas is shown. SaveManager writes and
 * reads the state.
 */
public final class GameScreen extends Canvas implements Runnable {
    // The fonts clip to these when they finish a string.
    static int width = 240;
    static int height = 320;
    // Arrows, targets and enemies are squares of this size.
    private static final int SIZE = 24;
    // Canvas game actions of directions 0 to 3: LEFT, DOWN, UP and RIGHT.
    private static final int[] ACTIONS = {Canvas.LEFT, Canvas.DOWN, Canvas.UP, Canvas.RIGHT};
    private Skelton midlet;
    int level;
    int score;
    int lives;
    // Hits in a row; the eighth turns bonusActive on.
    int hitStreak;
    boolean levelComplete;
    boolean bonusActive;
    boolean gameOver;
    // A pool of arrows; arrowState is 1 while an arrow moves and 0 while it is free.
    int[] arrowDirection = new int[6];
    int[] arrowX = new int[6];
    int[] arrowY = new int[6];
    int[] arrowSpeed = new int[6];
    int[] arrowState = new int[6];
    // One target per direction; targetState counts down the ticks a hit target stays lit.
    int[] targetX = new int[4];
    int[] targetY = new int[4];
    int[] targetState = new int[4];
    // Level 1 has one enemy and level 4 four of them.
    int[] enemyX = new int[4];
    int[] enemyY = new int[4];
    int totalScore;
    // Ticks left in the level.
    int timeLeft;
    private int speed;
    private SmallRandom random = new SmallRandom();
    private Image backgroundImage;
    private Image buttonImage;
    private Thread animationThread;
    private boolean visible;

    public GameScreen(Skelton midletInstance) {
        this.setFullScreenMode(true);
        this.midlet = midletInstance;
    }

    /**
     * Sets up the level in level: arrows cleared, enemies spread below the screen, about 45
     * seconds on the clock and a speed that grows with the level.
     */
    final void loadLevel() {
        // Arrows and enemies move speed pixels a tick, so level 1 gives 5 and level 4 gives 11,
        // about 50 and 110 pixels a second.
        this.speed = 3 + 2 * this.level;
        for (int d = 0; d < 4; ++d) {
            // Targets sit at x 18, 78, 138 and 198, so the last one ends at 222 and leaves the
            // same 18 pixels of margin as the first.
            this.targetX[d] = 18 + d * 60;
            this.targetY[d] = 40;
            this.targetState[d] = 0;
        }

        for (int i = 0; i < this.arrowState.length; ++i) {
            this.arrowState[i] = 0;
        }

        for (int i = 0; i < this.enemyX.length; ++i) {
            this.enemyX[i] = this.targetX[this.random.nextChoice(0, 3)];
            // Each enemy starts 90 pixels lower than the one before, so the enemies reach the
            // targets one after another. All four are placed, though only the first level of them
            // move.
            this.enemyY[i] = height + i * 90;
        }

        // This is 450 ticks. paint rounds it up to 45 seconds.
        this.timeLeft = 450;
        this.score = 0;
        this.lives = 3;
        this.hitStreak = 0;
        this.levelComplete = false;
        this.bonusActive = false;
        this.gameOver = false;
    }

    final void freeResources() {
        this.backgroundImage = null;
        this.buttonImage = null;
    }

    public final void showNotify() {
        this.setFullScreenMode(true);
        try {
            // If an image fails to load, its field keeps its old value, which is null after
            // freeResources. paint then skips that image.
            this.backgroundImage = Image.createImage("/game.png");
            this.buttonImage = Image.createImage("/button.png");
        } catch (Exception e) {
            System.out.println("ex in GAME createimage" + e);
        }

        // This is set before the thread starts or is woken, so run does not go straight back to an
        // unbounded wait.
        this.visible = true;
        // The thread is created once; later shows wake it.
        if (this.animationThread == null) {
            this.animationThread = new Thread(this);
            this.animationThread.start();
        } else {
            // notify needs this object's monitor. It wakes the wait() of a hidden run.
            synchronized (this) {
                this.notify();
            }
        }
    }

    public final void hideNotify() {
        this.visible = false;
    }

    public final void run() {
        while (true) {
            try {
                synchronized (this) {
                    if (this.visible) {
                        this.wait(100L);
                    } else {
                        // While hidden, the thread sleeps until showNotify notifies it.
                        this.wait();
                    }
                }

                // This is tested again because hideNotify may have come during the wait.
                if (this.visible) {
                    // The level's end is handed on outside the lock that keyPressed shares.
                    if (this.tick()) {
                        this.midlet.endLevel();
                    }

                    this.repaint();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The vertical spans overlap. With targetY 40, y from 17 to 63 overlaps and 16 or 64 does not.
     */
    private boolean overlapsTarget(int y, int d) {
        return y < this.targetY[d] + SIZE && y + SIZE > this.targetY[d];
    }

    /**
     * One step of the level; true when the level has just ended.
     */
    private synchronized boolean tick() {
        // After the level ends, tick returns false. So endLevel runs once per level, and the score
        // is added to totalScore only once.
        if (this.levelComplete || this.gameOver) {
            return false;
        }

        // The clock drops before the spawn test, so the first arrow starts on the tenth tick, at
        // timeLeft 440.
        --this.timeLeft;
        for (int d = 0; d < 4; ++d) {
            if (this.targetState[d] > 0) {
                --this.targetState[d];
            }
        }

        // Every second a free arrow, if any, starts at the bottom of a random lane.
        if (this.timeLeft % 10 == 0) {
            // With all six arrows moving, no arrow starts this second.
            for (int i = 0; i < this.arrowState.length; ++i) {
                if (this.arrowState[i] == 0) {
                    this.arrowDirection[i] = this.random.nextChoice(0, 3);
                    this.arrowX[i] = this.targetX[this.arrowDirection[i]];
                    this.arrowY[i] = height;
                    this.arrowSpeed[i] = this.speed;
                    this.arrowState[i] = 1;
                    break;
                }
            }
        }

        for (int i = 0; i < this.arrowState.length; ++i) {
            if (this.arrowState[i] == 1) {
                this.arrowY[i] -= this.arrowSpeed[i];
                // Past its target unhit: a miss.
                if (this.arrowY[i] + SIZE <= this.targetY[this.arrowDirection[i]]) {
                    // The test is the complement of overlapsTarget. An arrow is never both
                    // hittable and missed, and it is missed on the first tick it leaves the hit
                    // range.
                    this.arrowState[i] = 0;
                    --this.lives;
                    this.hitStreak = 0;
                    this.bonusActive = false;
                }
            }
        }

        // Only the first level enemies move and count. A level above 4 would run past the
        // four-slot arrays.
        for (int i = 0; i < this.level; ++i) {
            this.enemyY[i] -= this.speed;
            // An enemy fully above the screen returns to the bottom in a random lane.
            if (this.enemyY[i] + SIZE < 0) {
                this.enemyX[i] = this.targetX[this.random.nextChoice(0, 3)];
                this.enemyY[i] = height;
            }
        }

        // Lives are tested first, so a last life lost on the final tick still ends the game.
        if (this.lives <= 0) {
            this.gameOver = true;
        } else if (this.timeLeft <= 0) {
            this.levelComplete = true;
        }

        if (this.gameOver || this.levelComplete) {
            this.totalScore += this.score;
            return true;
        }

        return false;
    }

    public final synchronized void keyPressed(int key) {
        // The right soft key pauses the game before any game action is read.
        if (key == this.midlet.rightSoftKey) {
            this.midlet.pauseGame();
            return;
        }

        int action = this.getGameAction(key);
        for (int d = 0; d < 4; ++d) {
            if (action != ACTIONS[d]) {
                continue;
            }

            // Every enemy in the lane that overlaps costs a life. lives may drop to 0 or below
            // here, but gameOver is set only on the next tick.
            for (int i = 0; i < this.level; ++i) {
                if (this.enemyX[i] == this.targetX[d] && this.overlapsTarget(this.enemyY[i], d)) {
                    --this.lives;
                }
            }

            for (int i = 0; i < this.arrowState.length; ++i) {
                // One press hits at most one arrow, the first in pool order.
                if (this.arrowState[i] == 1 && this.arrowDirection[i] == d && this.overlapsTarget(this.arrowY[i], d)) {
                    // The eighth hit in a row still scores 10, because the bonus turns on after
                    // it. From the ninth hit on, each scores 20.
                    this.score += this.bonusActive ? 20 : 10;
                    ++this.hitStreak;
                    if (this.hitStreak >= 8) {
                        this.bonusActive = true;
                    }

                    this.arrowState[i] = 0;
                    // The target stays lit for 3 ticks, about 300 ms.
                    this.targetState[d] = 3;
                    break;
                }
            }
        }

        this.repaint();
    }

    /**
     * A triangle in the square at x, y whose tip points in direction d.
     */
    private void drawArrow(Graphics graphics, int d, int x, int y) {
        // d is 0 to 3: left, down, up, right. Any other value draws a right arrow.
        switch (d) {
            case 0:
                graphics.fillTriangle(x, y + SIZE / 2, x + SIZE, y, x + SIZE, y + SIZE);
                break;
            case 1:
                graphics.fillTriangle(x + SIZE / 2, y + SIZE, x, y, x + SIZE, y);
                break;
            case 2:
                graphics.fillTriangle(x + SIZE / 2, y, x, y + SIZE, x + SIZE, y + SIZE);
                break;
            default:
                graphics.fillTriangle(x + SIZE, y + SIZE / 2, x, y, x, y + SIZE);
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        // The white fill shows wherever the background image is missing.
        graphics.fillRect(0, 0, width, height);
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        for (int d = 0; d < 4; ++d) {
            if (this.targetState[d] > 0) {
                graphics.setColor(40, 170, 40);
            } else {
                graphics.setColor(150, 150, 150);
            }

            this.drawArrow(graphics, d, this.targetX[d], this.targetY[d]);
        }

        graphics.setColor(30, 60, 160);
        for (int i = 0; i < this.arrowState.length; ++i) {
            if (this.arrowState[i] == 1) {
                this.drawArrow(graphics, this.arrowDirection[i], this.arrowX[i], this.arrowY[i]);
            }
        }

        graphics.setColor(200, 30, 30);
        for (int i = 0; i < this.level; ++i) {
            graphics.fillArc(this.enemyX[i], this.enemyY[i], SIZE, SIZE, 0, 360);
        }

        LargeFont.drawString(graphics, "Score " + this.score, 4, 6, Graphics.TOP | Graphics.LEFT, 0);
        LargeFont.drawString(graphics, "Lives " + this.lives, width / 2, 6, Graphics.HCENTER | Graphics.TOP, 0);
        // This rounds up: 450 shows 45, 441 shows 45, 1 shows 1 and 0 shows 0.
        LargeFont.drawString(graphics, "Time " + (this.timeLeft + 9) / 10, width - 4, 6, Graphics.TOP | Graphics.RIGHT, 0);
        LargeFont.drawString(graphics, "Level " + this.level, 4, height - 3, Graphics.BOTTOM | Graphics.LEFT, 0);
        if (this.buttonImage != null) {
            graphics.drawImage(this.buttonImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
        }

        LargeFont.drawString(graphics, "Pause", width - 25, height - 3, Graphics.BOTTOM | Graphics.RIGHT, 0);
    }
}
