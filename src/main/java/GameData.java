/*
 * Draws a full-screen scrolling text menu of up to ten items, with two soft-key labels and an
 * exit-confirmation view, and passes key presses on to a CommandListener. keyPressed moves
 * selectedIndex and calls scrollIntoView to keep the six-row window firstRow..lastRow around it,
 * and paint draws only that window. A background thread, started in showNotify, repaints about
 * every 100 ms while the canvas is visible and blocks while it is hidden. The left command is not
 * sent at once: the thread sends it after counting pressFrame through a short blink of the
 * selected row. keyPressed, paint and run share pressFrame, actionPending and the two moved flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData extends Canvas implements Runnable {
    /**
     * Layout is fixed in the constructor for a 240 by 320 screen rather than read from the canvas,
     * except for the background fill in paint.
     */
    private int menuWidth;
    private int menuHeight;
    private int menuTop;
    private int lineGap;
    private CommandListener commandListener;
    private Skelton midlet;
    String title;
    Image backgroundImage;
    int itemCount = 0;
    int selectedIndex = 0;
    int anchor = Graphics.TOP | Graphics.LEFT;
    /**
     * Capacity is fixed at ten, and addItem does no bounds check, so an eleventh add throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] items = new String[10];
    /**
     * firstRow..lastRow, both inclusive, is the window of item indices that paint draws; addItem
     * and scrollIntoView keep it at most visibleRows long.
     */
    private int firstRow = 0;
    private int lastRow = 0;
    private Command leftCommand;
    private Command rightCommand;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private int lineHeight = LargeFont.getFontHeight();
    private int visibleRows;
    Image upArrowImage;
    Image downArrowImage;
    Image buttonImage;
    private int softKeyX;
    private int softKeyY;
    private Thread animationThread;
    short scrollOffset;
    private byte titleY;
    private boolean visible;
    private boolean movedUp;
    private boolean movedDown;
    /**
     * Set by a left soft key or FIRE press. While it is set, run advances pressFrame each tick and
     * paint shows the blink for the selected row instead of the move flash.
     */
    boolean actionPending;
    /**
     * Animation step shared by paint, which advances it after a move, and run, which advances it
     * while an action is pending; keyPressed resets it to 0 to restart either effect.
     */
    private byte pressFrame = 0;

    /**
     * Moves the window just far enough to contain selectedIndex, then clamps it to the list.
     * Example with 8 items and window 0..5: wrapping up from 0 selects 7, which is past lastRow,
     * so the window becomes 2..7; wrapping down from 7 to 0 falls before firstRow 2, so the window
     * becomes 0..5.
     */
    private void scrollIntoView() {
        if (this.selectedIndex < this.firstRow) {
            this.firstRow = this.selectedIndex;
            this.lastRow = this.firstRow + this.visibleRows - 1;
        } else if (this.selectedIndex > this.lastRow) {
            this.lastRow = this.selectedIndex;
            this.firstRow = this.lastRow - this.visibleRows + 1;
        } else if (this.lastRow - this.firstRow < this.visibleRows - 1) {
            --this.firstRow;
        }

        // The clamps run after the shift so that lists shorter than visibleRows never index past
        // itemCount - 1 or below 0.
        if (this.lastRow >= this.itemCount) {
            this.lastRow = this.itemCount - 1;
        }

        if (this.firstRow < 0) {
            this.firstRow = 0;
        }

    }

    /**
     * Soft keys are checked first, then the game action of the same key is switched on, so one
     * press can go through both parts.
     */
    public final void keyPressed(int key) {
        if (key == this.midlet.leftSoftKey || this.getGameAction(key) == FIRE) {
            if (this.midlet.exitPrompt) {
                this.midlet.destroyApp(true);
            } else if (!this.actionPending && this.leftCommand != null && this.commandListener != null) {
                this.actionPending = true;
                this.pressFrame = 0;
            }
        } else if (key == this.midlet.rightSoftKey) {
            if (this.midlet.exitPrompt) {
                this.midlet.exitPrompt = false;
            } else if (this.rightCommand != null && this.commandListener != null) {
                this.commandListener.commandAction(this.rightCommand, this);
            }

            this.repaint();
        }

        switch (this.getGameAction(key)) {
            case UP:
                // An empty menu ignores UP and DOWN, which also keeps the modulo below from
                // dividing by zero.
                if (this.itemCount <= 0) {
                    return;
                }

                // Java's % can return a negative value, so itemCount is added before the second %.
                // With selectedIndex 0 and itemCount 8: -1 % 8 = -1, then 7 % 8 = 7.
                this.selectedIndex = ((this.selectedIndex - 1) % this.itemCount + this.itemCount) % this.itemCount;
                this.scrollIntoView();
                // The moved flags make paint play its three-frame flash on the new row, starting
                // from pressFrame 0.
                this.movedUp = true;
                this.pressFrame = 0;
                return;
            case DOWN:
                if (this.itemCount <= 0) {
                    return;
                }

                // With 8 items, 7 + 1 wraps to 0.
                this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
                this.scrollIntoView();
                this.movedDown = true;
                this.pressFrame = 0;
            default:
        }
    }

    /**
     * Geometry targets 240 by 320: lineGap is 320 / 21 = 15 by integer division, the soft-key
     * labels sit at y = 317, and six rows are shown.
     */
    public GameData(String menuTitle, Skelton midletInstance) {
        this.setFullScreenMode(true);
        this.title = menuTitle;
        this.midlet = midletInstance;
        this.menuWidth = 240;
        this.menuHeight = 320;
        this.menuTop = 130;
        this.lineGap = this.menuHeight / 21;
        this.visibleRows = 6;
        this.softKeyX = 25;
        this.softKeyY = this.menuHeight - 3;
        this.titleY = 56;
        this.scrollOffset = 0;
    }

    /**
     * Before loading its own images, the menu drops the welcome screen's and the dialog form's
     * images and asks the game to free its resources, running the garbage collector in between to
     * make heap room.
     */
    public final void showNotify() {
        this.setFullScreenMode(true);
        if (this.midlet.welcomeScreen.animationThread != null) {
            // Clearing this field ends the welcome screen's run loop, because that loop continues
            // only while the current thread equals animationThread.
            this.midlet.welcomeScreen.animationThread = null;
        }

        this.midlet.welcomeScreen.releaseImages();
        this.midlet.welcomeScreen.frontImage = null;
        this.midlet.welcomeScreen.logoImage = null;
        this.midlet.welcomeScreen.menuImage = null;
        this.midlet.welcomeScreen.buttonImage = null;
        System.gc();
        DialogForm.upArrow = null;
        DialogForm.downArrow = null;
        this.midlet.dialogForm.formImage = null;
        this.midlet.dialogForm.buttonImage = null;
        this.midlet.dialogForm.dialogPanel = null;
        this.midlet.dialogForm.shahidHappy = null;
        this.midlet.dialogForm.unknownImage = null;
        this.midlet.dialogForm.anushkaHappy = null;
        this.midlet.dialogForm.shahidSad = null;
        this.midlet.dialogForm.zingHappy = null;
        this.midlet.dialogForm.zingSad = null;
        this.midlet.dialogForm.chanduHappy = null;
        this.midlet.dialogForm.chanduSad = null;
        this.midlet.dialogForm.anushkaSad = null;
        System.gc();
        this.midlet.game.freeResources();

        try {
            // loaded without keeping the result
            Image.createImage("/strip_14red.png");
            this.upArrowImage = Image.createImage("/upArrow.png");
            this.downArrowImage = Image.createImage("/downArrow.png");
            this.backgroundImage = Image.createImage("/menu.png");
            // The button image is loaded once and kept across later shows.
            if (this.buttonImage == null) {
                this.buttonImage = Image.createImage("/button.png");
            }
        } catch (Exception e) {
            System.out.println("ex in MENU createimage" + e);
        }

        this.visible = true;
        // The first show starts the thread; later shows wake the thread parked in run's untimed
        // wait.
        if (this.animationThread == null) {
            this.animationThread = new Thread(this);
            this.animationThread.start();
        } else {
            synchronized (this) {
                this.notify();
            }
        }

    }

    public final void hideNotify() {
        // The next run iteration sees this and parks until showNotify calls notify.
        this.visible = false;
    }

    /**
     * Ticks about every 100 ms while visible and exits once animationThread no longer refers to
     * the running thread. Every exception, including interruption of the wait, is swallowed and
     * the loop continues.
     */
    public final void run() {
        while (Thread.currentThread() == this.animationThread) {
            try {
                if (this.visible) {
                    if (this.actionPending) {
                        ++this.pressFrame;
                        // The dispatch happens once pressFrame reaches 4, about four ticks after
                        // the press.
                        if (this.pressFrame >= 4) {
                            this.commandListener.commandAction(this.leftCommand, this);
                        }
                    }

                    synchronized (this) {
                        // The timed wait sets the tick rate, and a notify from showNotify can cut
                        // it short.
                        this.wait(100L);
                    }

                    this.repaint();
                    // serviceRepaints blocks until the pending paint has run, so paint's own
                    // pressFrame steps stay in line with the ticks.
                    this.serviceRepaints();
                } else {
                    // Checked under the lock, so a showNotify between the check and the wait
                    // still wakes it.
                    synchronized (this) {
                        if (!this.visible) {
                            this.wait();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(this.font);
            int j = 0;
            // The whole canvas is filled first with getWidth and getHeight, so a screen larger
            // than 240 by 320 gets dark margins around the fixed layout.
            graphics.setColor(27, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (this.backgroundImage != null) {
                graphics.drawImage(this.backgroundImage, 0, 0, this.anchor);
            } else {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.menuWidth, this.menuHeight);
            }

            if (this.midlet.exitPrompt) {
                LargeFont.drawString(graphics, "Do you want to Exit ?", this.menuWidth / 2, this.menuHeight / 2, Graphics.HCENTER | Graphics.TOP, 0);
                graphics.drawImage(this.buttonImage, 0, this.menuHeight, Graphics.BOTTOM | Graphics.LEFT);
                LargeFont.drawString(graphics, "Yes", this.softKeyX, this.softKeyY, Graphics.BOTTOM | Graphics.LEFT, 0);
                graphics.drawImage(this.buttonImage, this.menuWidth, this.menuHeight, Graphics.BOTTOM | Graphics.RIGHT);
                LargeFont.drawString(graphics, "No", this.menuWidth - this.softKeyX, this.softKeyY, Graphics.BOTTOM | Graphics.RIGHT, 0);
            } else {
                graphics.setColor(0, 0, 0);
                if (this.title != null) {
                    LargeFont.drawString(graphics, this.title, this.menuWidth / 2, this.titleY, Graphics.HCENTER | Graphics.TOP, 0);
                }

                // j counts visible rows from 0, so row firstRow + j is drawn centred at x = 240 /
                // 2 + 55 = 175 and y = menuTop + j * (lineHeight + lineGap); the third visible row
                // sits at 130 + 2 * (lineHeight + 15).
                for(int i = this.firstRow; i <= this.lastRow; ++i) {
                    if (this.selectedIndex == i) {
                        if (!this.actionPending) {
                            // With no move and no pending action, the selected row is drawn with
                            // LargeFont.fontFlag and every other row with 0.
                            if (!this.movedUp && !this.movedDown) {
                                LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, LargeFont.fontFlag);
                            } else {
                                LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, 0);
                                // After a move, each paint call takes one step: frame 0 flagged,
                                // frame 1 plain, frame 2 flagged and clears both moved flags,
                                // after which the steady branch above takes over.
                                switch (this.pressFrame) {
                                    case 0:
                                        LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, LargeFont.fontFlag);
                                        break;
                                    case 1:
                                        LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, 0);
                                        break;
                                    case 2:
                                        LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, LargeFont.fontFlag);
                                        this.movedDown = false;
                                        this.movedUp = false;
                                        break;
                                    default:
                                        break;
                                }

                                ++this.pressFrame;
                            }
                        } else {
                            // While an action is pending, run advances pressFrame: frame 0 is
                            // flagged, frames 1 and 2 are plain, and from frame 3 on there is no
                            // case, so the selected row is not drawn.
                            switch (this.pressFrame) {
                                case 0:
                                    LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, LargeFont.fontFlag);
                                    break;
                                case 1:
                                case 2:
                                    LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, 0);
                            }
                        }
                    } else {
                        LargeFont.drawString(graphics, this.items[i], this.menuWidth / 2 + 55, this.menuTop + j * (this.lineHeight + this.lineGap), Graphics.HCENTER | Graphics.VCENTER, 0);
                    }

                    ++j;
                }

                graphics.setColor(0, 0, 0);
                graphics.drawImage(this.buttonImage, 0, this.menuHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.buttonImage, this.menuWidth, this.menuHeight, Graphics.BOTTOM | Graphics.RIGHT);
                if (this.leftCommand != null) {
                    LargeFont.drawString(graphics, this.leftCommand.getLabel(), this.softKeyX - 13, this.softKeyY, Graphics.BOTTOM | Graphics.LEFT, 0);
                }

                if (this.rightCommand != null) {
                    LargeFont.drawString(graphics, this.rightCommand.getLabel(), this.menuWidth - this.softKeyX, this.softKeyY, Graphics.BOTTOM | Graphics.RIGHT, 0);
                }

                // Each arrow appears only when items lie outside the window on its side; the
                // position comes from midlet.dialogForm's centerX and arrowY.
                if (this.firstRow > 0 && this.upArrowImage != null) {
                    graphics.drawImage(this.upArrowImage, this.midlet.dialogForm.centerX, this.midlet.dialogForm.arrowY - this.downArrowImage.getHeight() - 2, Graphics.HCENTER | Graphics.BOTTOM);
                }

                if (this.lastRow < this.itemCount - 1 && this.downArrowImage != null) {
                    graphics.drawImage(this.downArrowImage, this.midlet.dialogForm.centerX, this.midlet.dialogForm.arrowY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

        } catch (Exception e) {
            System.out.println("ex in paint MENU  " + e);
        }
    }

    /**
     * Matches by reference, so a command that is in neither slot is ignored.
     */
    public final void removeCommand(Command cmd) {
        if (cmd == this.leftCommand) {
            this.leftCommand = null;
        } else if (cmd == this.rightCommand) {
            this.rightCommand = null;
        }

    }

    /**
     * Types 2, 3 and 7 are Command.BACK, CANCEL and EXIT and go to the right soft key; every other
     * type goes to the left one. A later command for the same side replaces the earlier one.
     */
    public final void addCommand(Command cmd) {
        switch (cmd.getCommandType()) {
            case 2:
            case 3:
            case 7:
                this.rightCommand = cmd;
                break;
            default:
                this.leftCommand = cmd;
        }

    }

    public final void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
    }

    public final void addItem(String item) {
        this.items[this.itemCount] = item;
        ++this.itemCount;
        // The window grows only while it is shorter than visibleRows. After six adds it is 0..5; a
        // seventh add leaves lastRow at 5, which makes paint show the down arrow.
        if (this.lastRow - this.firstRow < this.visibleRows - 1 && this.lastRow < this.itemCount - 1) {
            ++this.lastRow;
        }

    }

    /**
     * itemIndex is not range-checked: an index at or past itemCount - 1 skips the shift loop and
     * just drops the last item.
     */
    public final void removeItem(int itemIndex) {
        if (this.itemCount > 0) {
            // drops the item at itemIndex and shifts the rest up
            for(int i = itemIndex; i < this.itemCount - 1; ++i) {
                this.items[i] = this.items[i + 1];
            }

            this.items[this.itemCount - 1] = null;
            --this.itemCount;
            // A selection past the shortened list moves to its new last item.
            if (this.selectedIndex >= this.itemCount && this.selectedIndex > 0) {
                --this.selectedIndex;
            }

            // With 8 items in window 2..7 and the last item selected, removal moves the selection
            // to 6 and clamps lastRow to 6, leaving 2..6; the next scrollIntoView call widens it
            // to 1..6.
            this.scrollIntoView();
            this.repaint();
        }
    }
}
