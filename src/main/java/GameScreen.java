import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas, 240 by 320. SaveManager writes and reads its state.
 */
public final class GameScreen extends Canvas {
    // The fonts clip to these when they finish a string.
    static int width = 240;
    static int height = 320;
    private Skelton midlet;
    int level;
    int score;
    int lives;
    int stage;
    boolean levelComplete;
    boolean bonusActive;
    boolean gameOver;
    int[] arrowDirection = new int[6];
    int[] arrowX = new int[6];
    int[] arrowY = new int[6];
    int[] arrowSpeed = new int[6];
    int[] arrowState = new int[6];
    int[] targetX = new int[4];
    int[] targetY = new int[4];
    int[] targetState = new int[4];
    int[] enemyX = new int[4];
    int[] enemyY = new int[4];
    int totalScore;
    int timeLeft;
    private Image backgroundImage;

    public GameScreen(Skelton midletInstance) {
        this.setFullScreenMode(true);
        this.midlet = midletInstance;
    }

    /**
     * Sets up the level in level.
     */
    final void loadLevel() {
        this.score = 0;
        this.lives = 3;
        this.stage = 0;
        this.levelComplete = false;
        this.bonusActive = false;
        this.gameOver = false;
    }

    final void freeResources() {
        this.backgroundImage = null;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
    }
}
