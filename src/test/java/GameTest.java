/*
 * Plays the game through the real menus and dialogs in Headless MicroEmulator, pressing keys with
 * Phone and reading or setting GameScreen's package fields. Dialog stages follow Skelton: 1000
 * plus the level for an intro, 2000 plus the level for a won level, and 2005 for a lost game.
 * Tests shorten a level by writing timeLeft or lives while the game thread ticks, then wait for
 * the dialog that endLevel shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game, its dialogs, and pause, save and resume, run in Headless MicroEmulator.
 */
public class GameTest {
    // Keys of directions 0 to 3: LEFT, DOWN, UP and RIGHT.
    private static final int[] KEYS = {Phone.LEFT, Phone.DOWN, Phone.UP, Phone.RIGHT};

    /**
     * Polls for up to about 15 s (300 tries 50 ms apart); requiring dialogMode keeps a Help or
     * High Score text from matching.
     */
    private static void waitForDialog(Skelton midlet, int stage) throws Exception {
        Phone.waitFor(() -> Phone.current(midlet) == midlet.dialogForm && midlet.dialogForm.dialogMode
                && midlet.dialogForm.stage == stage);
    }

    /**
     * Starts a new game from the menu and leaves it at the intro dialog of level 1.
     */
    private static Skelton newGame() throws Exception {
        // On a fresh store no game is paused, so index 0 is "New Game" and Fire starts level 1 at
        // intro stage 1001.
        Skelton midlet = Phone.startToMenu();
        Phone.press(midlet, Phone.FIRE);
        waitForDialog(midlet, 1001);
        return midlet;
    }

    /**
     * Places arrow 0 in lane direction at y, moving.
     */
    private static void placeArrow(GameScreen game, int direction, int y) {
        // Writes pool slot 0 by hand so keyPressed and tick see exactly this arrow; 5 is level 1's
        // speed, 3 + 2 * 1.
        game.arrowState[0] = 1;
        game.arrowDirection[0] = direction;
        game.arrowX[0] = game.targetX[direction];
        game.arrowY[0] = y;
        game.arrowSpeed[0] = 5;
    }

    @Test
    public void aLevelIsPlayedWonAndLost() throws Exception {
        Skelton midlet = newGame();
        GameScreen game = midlet.game;
        assertEquals(1, game.level);
        assertEquals(3, game.lives);
        // Stage 1001 is not above 2000, so the soft key shows the game and ticking starts.
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == game);

        // An arrow that has just reached its target is hit with its direction.
        final int[] arrow = {-1};
        // Every target sits at y 40, so targetY[0] serves each lane. Overlap runs from y 17 to 63,
        // so an arrow seen at 40 to 63 still counts after a few more 5-pixel ticks before the
        // press.
        Phone.waitFor(() -> {
            for (int i = 0; i < game.arrowState.length; i++) {
                int y = game.arrowY[i] - game.targetY[0];
                if (game.arrowState[i] == 1 && y >= 0 && y < 24) {
                    arrow[0] = i;
                    return true;
                }
            }
            return false;
        });
        Phone.press(midlet, KEYS[game.arrowDirection[arrow[0]]]);
        // A streak of 1 earns the plain 10. The next arrow spawns ten ticks later and needs about
        // 61 ticks from y 320 to pass y 16, well inside waitFor's 15 s.
        assertEquals(10, game.score);

        // Arrows that pass unhit cost lives.
        Phone.waitFor(() -> game.lives == 2);
        // Three ticks bring timeLeft to 0, so tick sets levelComplete and adds the level's 10 to
        // totalScore.
        game.timeLeft = 3;
        waitForDialog(midlet, 2001);
        assertTrue(game.levelComplete);
        assertEquals(10, game.totalScore);

        // Stage 2001 is above 2000, so the level rises to 2 and loadLevel resets lives to 3.
        Phone.press(midlet, Phone.LEFT_SOFT);
        waitForDialog(midlet, 1002);
        assertEquals(2, game.level);
        assertEquals(3, game.lives);
        Phone.press(midlet, Phone.FIRE);
        Phone.waitFor(() -> Phone.current(midlet) == game);
        // The next miss makes lives 0, so endLevel shows stage 2005 with subStage 1000 plus the
        // level.
        game.lives = 1;
        waitForDialog(midlet, 2005);
        assertEquals(1002, midlet.dialogForm.subStage);
        assertTrue(game.gameOver);
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);
    }

    @Test
    public void pausedGameResumesAfterARestart() throws Exception {
        Skelton midlet = newGame();
        Phone.press(midlet, Phone.LEFT_SOFT);
        // More than ten ticks have passed, so an arrow has spawned and the saved state differs
        // from a fresh level.
        Phone.waitFor(() -> midlet.game.timeLeft < 440);
        Phone.press(midlet, Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);
        assertTrue(midlet.param.paused);
        assertEquals("Resume", ((String[]) Phone.get(midlet.gameData, "items"))[0]);
        assertEquals(4, midlet.gameData.itemCount);
        RecordStore store = RecordStore.openRecordStore("RYW", false);
        assertEquals(3, store.getNumRecords());
        // The snapshot's fifth byte is its paused flag.
        assertEquals(1, store.getRecord(3)[4]);
        store.closeRecordStore();
        // Kept to compare with what startApp reads back after the restart.
        int timeLeft = midlet.game.timeLeft;
        int[] arrowY = midlet.game.arrowY.clone();

        // Exit, Yes, and start again.
        Phone.press(midlet, Phone.RIGHT_SOFT);
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The record store survives the restart; soundOff holds because destroyApp saved the
        // "Sound Off" chosen in toMenu.
        Skelton again = Phone.restart();
        assertTrue(again.param.soundOff);
        assertEquals(timeLeft, again.game.timeLeft);
        assertArrayEquals(arrowY, again.game.arrowY);
        Phone.toMenu(again);
        assertEquals("Resume", ((String[]) Phone.get(again.gameData, "items"))[0]);
        // Index 0 is item -1, "Resume": paused clears and ticking continues from the restored
        // time.
        Phone.press(again, Phone.FIRE);
        Phone.waitFor(() -> Phone.current(again) == again.game);
        Phone.waitFor(() -> again.game.timeLeft < timeLeft);

        // New Game drops "Resume".
        Phone.press(again, Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.current(again) == again.gameData);
        // Index 1 is item 0 while "Resume" is listed; New Game clears paused, so the rebuilt menu
        // has three items.
        Phone.press(again, Phone.DOWN);
        Phone.press(again, Phone.FIRE);
        waitForDialog(again, 1001);
        assertFalse(again.param.paused);
        assertEquals(3, again.gameData.itemCount);
    }

    @Test
    public void keysScoreInsideTheTargetDoubleAfterEightHitsAndCostALifeOnAnEnemy() throws Exception {
        Skelton midlet = newGame();
        GameScreen game = midlet.game;
        // The game is not shown yet, so nothing moves while the keys are pressed.
        placeArrow(game, 2, game.targetY[2] + 24);
        // At targetY + 24 the arrow only touches the target's bottom edge, which is outside the
        // overlap; one pixel higher counts.
        game.keyPressed(Phone.UP);
        assertEquals(0, game.score);
        placeArrow(game, 2, game.targetY[2] + 23);
        // Down is lane 1, so it cannot score a lane 2 arrow; Up then frees it, lights the target
        // and starts the streak.
        game.keyPressed(Phone.DOWN);
        assertEquals(0, game.score);
        game.keyPressed(Phone.UP);
        assertEquals(10, game.score);
        assertEquals(0, game.arrowState[0]);
        assertTrue(game.targetState[2] > 0);
        assertEquals(1, game.hitStreak);

        // The eighth hit turns the bonus on after its own 10 is added, so the score reaches 20 and
        // the next hit adds 20.
        game.hitStreak = 7;
        placeArrow(game, 0, game.targetY[0]);
        game.keyPressed(Phone.LEFT);
        assertEquals(20, game.score);
        assertTrue(game.bonusActive);
        // y + 24 = targetY + 1, the highest position that still overlaps.
        placeArrow(game, 0, game.targetY[0] - 23);
        game.keyPressed(Phone.LEFT);
        assertEquals(40, game.score);

        // Pressing a lane while an enemy crosses its target costs a life; level 1 has one enemy.
        game.enemyX[0] = game.targetX[3];
        game.enemyY[0] = game.targetY[3] + 10;
        // keyPressed checks only the first level enemies, so at level 1 enemy 1 costs nothing;
        // enemy 0, 10 pixels into lane 3's target, makes Right cost a life.
        game.enemyX[1] = game.targetX[1];
        game.enemyY[1] = game.targetY[1];
        game.keyPressed(Phone.DOWN);
        assertEquals(3, game.lives);
        game.keyPressed(Phone.RIGHT);
        assertEquals(2, game.lives);
        game.enemyY[0] = 300;

        // A miss clears the run of hits and the bonus.
        placeArrow(game, 3, game.targetY[3] - 20);
        // One tick moves the arrow to targetY - 25, so y + 24 is above the target: a miss.
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> game.lives == 1);
        assertEquals(0, game.hitStreak);
        assertFalse(game.bonusActive);
    }

    @Test
    public void theHighScoreTakesTheBestFinishedGame() throws Exception {
        Skelton midlet = newGame();
        GameScreen game = midlet.game;
        // A won level before the last does not end the game.
        game.totalScore = 1000;
        game.timeLeft = 2;
        // endLevel sets the high score only for a lost game or level 4, so the won level 1 leaves
        // it at 0.
        Phone.press(midlet, Phone.LEFT_SOFT);
        waitForDialog(midlet, 2001);
        assertEquals(0, midlet.param.highScore);

        // The next soft key raises level 3 to 4; loadLevel resets score and the clock but not
        // totalScore.
        game.level = 3;
        Phone.press(midlet, Phone.LEFT_SOFT);
        waitForDialog(midlet, 1004);
        Phone.press(midlet, Phone.LEFT_SOFT);
        game.score = 40;
        // Two ticks end level 4 and totalScore becomes 1040, beating 0.
        game.timeLeft = 2;
        waitForDialog(midlet, 2004);
        assertEquals(1040, midlet.param.highScore);
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);

        // A lost game with a lower total leaves it.
        Phone.press(midlet, Phone.FIRE);
        waitForDialog(midlet, 1001);
        // New Game resets totalScore, so the lost game's 0 leaves 1040 in place.
        assertEquals(0, game.totalScore);
        game.lives = 0;
        Phone.press(midlet, Phone.LEFT_SOFT);
        waitForDialog(midlet, 2005);
        assertEquals(1040, midlet.param.highScore);
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);
    }
}
