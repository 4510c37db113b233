import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It creates the screens once, reads the saved settings and game from record store
 * "RYW", and answers the commands of the menu and the forms.
 */
public final class Skelton extends MIDlet implements CommandListener {
    // Key codes of the soft keys and of Fire, as most phones and MicroEmulator send them.
    int leftSoftKey = -6;
    int rightSoftKey = -7;
    int fireKey = -5;
    // While true, the menu shows "Do you want to Exit ?" and its soft keys mean Yes and No.
    boolean exitPrompt;
    SaveManager param;
    Screen welcomeScreen;
    GameData gameData;
    DialogForm dialogForm;
    GameScreen game;
    private Command selectCommand;
    private Command exitCommand;
    private Command okCommand;
    private Player player;

    /**
     * Runs again after pauseApp; the screens are created only on the first call.
     */
    public final void startApp() {
        // param is set only here, so startApp does nothing after the first call.
        if (this.param != null) {
            return;
        }

        LargeFont.loadFont();
        SmallFont.loadFont();
        this.param = new SaveManager(this);
        this.game = new GameScreen(this);
        this.welcomeScreen = new Screen(this);
        this.gameData = new GameData("Main Menu", this);
        this.dialogForm = new DialogForm(this);
        this.selectCommand = new Command("Select", Command.OK, 1);
        this.exitCommand = new Command("Exit", Command.EXIT, 1);
        this.okCommand = new Command("Ok", Command.OK, 1);
        this.gameData.addCommand(this.selectCommand);
        this.gameData.addCommand(this.exitCommand);
        this.gameData.setCommandListener(this);
        this.dialogForm.addCommand(this.okCommand);
        this.dialogForm.setCommandListener(this);
        // The save is read before the menu is built, because buildMenu reads param.paused.
        this.loadGame();
        this.buildMenu();
        Display.getDisplay(this).setCurrent(this.welcomeScreen);
    }

    /**
     * Records 1 and 2 hold the sound and music flags (0 means off) and record 3 the game. With
     * fewer than three records this is a first start, and saveGame creates them.
     */
    private void loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("RYW", true);
            // The store is closed before saveGame, which opens it again to write the records.
            if (store.getNumRecords() < 3) {
                store.closeRecordStore();
                this.param.saveGame();
                return;
            }

            // Only the first byte of each flag record is read.
            this.param.soundOff = store.getRecord(1)[0] == 0;
            this.param.musicOff = store.getRecord(2)[0] == 0;
            this.param.deserialize(store.getRecord(3));
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("ex in load game " + e);
        }
    }

    /**
     * "Resume" comes first while a game is paused.
     */
    private void buildMenu() {
        // The selection goes back to 0 because the item list changes length.
        this.gameData.selectedIndex = 0;
        while (this.gameData.itemCount > 0) {
            this.gameData.removeItem(this.gameData.itemCount - 1);
        }

        if (this.param.paused) {
            this.gameData.addItem("Resume");
        }

        this.gameData.addItem("New Game");
        this.gameData.addItem("Help");
        this.gameData.addItem("High Score");
    }

    public final void pauseApp() {
    }

    /**
     * Saves the settings and the game, then ends the MIDlet.
     */
    public final void destroyApp(boolean unconditional) {
        this.stopSound(1);
        this.param.saveGame();
        this.notifyDestroyed();
    }

    /**
     * Shows the main menu.
     */
    final void resumeMidlet() {
        Display.getDisplay(this).setCurrent(this.gameData);
    }

    /**
     * Starts sound number sound, the MIDI resource "/sound" + sound + ".mid", unless sound is off
     * or it is playing already. A media failure is only printed.
     */
    final void playSound(int sound) {
        // A sound that is playing is not restarted.
        if (this.param.soundOff || (this.player != null && this.player.getState() == Player.STARTED)) {
            return;
        }

        try {
            // Once created, the player is reused. A later call with another number starts the
            // first sound again until stopSound closes it.
            if (this.player == null) {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sound" + sound + ".mid"), "audio/midi");
            }

            this.player.start();
        } catch (Exception e) {
            System.out.println("ex in play sound " + e);
        }
    }

    /**
     * sound is not read. Closing and dropping the player makes the next playSound create a new
     * one.
     */
    final void stopSound(int sound) {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    /**
     * Pauses the game from the game's right soft key: saves it and shows the menu with "Resume".
     */
    final void pauseGame() {
        // paused is set before saveGame, so the saved snapshot is marked as paused.
        this.param.paused = true;
        this.param.saveGame();
        this.buildMenu();
        this.resumeMidlet();
    }

    /**
     * Called by the game when a level is won or lost. A lost game, or a won level 4, ends the game.
     */
    final void endLevel() {
        // The high score changes only when the game ends: on a lost game or a won level 4.
        // totalScore already holds this level's score, since tick adds it before returning true.
        if ((this.game.gameOver || this.game.level == 4) && this.game.totalScore > this.param.highScore) {
            this.param.highScore = this.game.totalScore;
        }

        if (this.game.gameOver) {
            // Stage 2005 means a lost game. subStage records the level it was lost on, 1001 to
            // 1004.
            this.showDialog(2005, 1000 + this.game.level);
        } else {
            // Won levels give stages 2001 to 2004.
            this.showDialog(2000 + this.game.level, 0);
        }
    }

    private void showDialog(int stage, int subStage) {
        this.dialogForm.dialogMode = true;
        this.dialogForm.heading = null;
        // One blank line, so that no text of the last form is drawn over the dialog.
        this.dialogForm.wrapText("");
        this.dialogForm.stage = stage;
        this.dialogForm.subStage = subStage;
        Display.getDisplay(this).setCurrent(this.dialogForm);
    }

    private void showText(String heading, String text) {
        this.dialogForm.dialogMode = false;
        this.dialogForm.heading = heading;
        this.dialogForm.wrapText(text);
        Display.getDisplay(this).setCurrent(this.dialogForm);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            // Exit only raises the prompt. The menu's soft keys then answer Yes or No.
            this.exitPrompt = true;
        } else if (displayable == this.gameData) {
            this.gameData.actionPending = false;
            // Item -1 is "Resume", shown only while a game is paused.
            int item = this.gameData.selectedIndex;
            if (this.param.paused) {
                --item;
            }

            switch (item) {
                case -1:
                    // The menu is rebuilt so that "Resume" is gone after the game goes on.
                    this.param.paused = false;
                    this.buildMenu();
                    Display.getDisplay(this).setCurrent(this.game);
                    break;
                case 0:
                    this.param.paused = false;
                    this.buildMenu();
                    // level is set before loadLevel, which reads it for the speed.
                    this.game.totalScore = 0;
                    this.game.level = 1;
                    this.game.loadLevel();
                    this.showDialog(1001, 0);
                    break;
                case 1:
                    this.showText("Help", "Up and Down move through the menu, and the left soft key or Fire chooses. "
                            + "In the game, arrows rise towards the four targets at the top. Press Left, Down, Up or Right "
                            + "while an arrow crosses its target to score. Eight hits in a row double the points. "
                            + "An arrow that passes unhit costs a life, and so does pressing a lane while an enemy crosses "
                            + "its target. The right soft key pauses the game. Ok returns to the menu.");
                    break;
                case 2:
                    this.showText("High Score", "");
                    break;
                default:
            }
        } else if (displayable == this.dialogForm) {
            int stage = this.dialogForm.stage;
            // The result of a lost game (2005) or a won level 4 (2004) returns to the menu. A text
            // form does the same. An intro dialog, stage 1001 to 1004, shows the game.
            if (!this.dialogForm.dialogMode || stage == 2004 || stage == 2005) {
                this.resumeMidlet();
            } else if (stage > 2000) {
                // A won level leads to the next level's intro.
                ++this.game.level;
                // loadLevel resets score and lives but keeps totalScore.
                this.game.loadLevel();
                this.showDialog(1000 + this.game.level, 0);
            } else {
                Display.getDisplay(this).setCurrent(this.game);
            }
        }
    }
}
