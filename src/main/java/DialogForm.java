/*
 * A full-screen canvas that shows either a framed text form or a character dialog scene, with
 * word-wrapped, scrollable body text and an "Ok" soft-key action. wrapText splits a string into
 * the lines array using LargeFont widths. paint draws the background, the heading and the window
 * of lines starting at firstLine, and records lastVisibleLine. keyPressed scrolls that window and
 * fires the stored primary command. showNotify frees the owner's game images and loads this
 * screen's images, so it must run before paint can draw them, while dialogMode, stage and subStage
 * choose which scene paint draws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogForm extends Canvas {

    String heading;
    /**
     * Wrapped body text, one entry per line. It starts with room for five lines, and growLines
     * adds five slots whenever lineCount reaches the length, so lines[lineCount] is always a valid
     * index.
     */
    private String lines[] = {
        null, null, null, null, null
    };
    /**
     * Number of wrapped lines after wrapText. When it is exactly 1, paint centers that single line
     * and shows no scroll arrows.
     */
    private int lineCount;
    /**
     * Index of the first line shown. wrapText resets it to 0, and the up and down keys move it by
     * one.
     */
    private int firstLine;
    /**
     * Copy of lineCount taken at the end of wrapText; keyPressed compares it with lastVisibleLine
     * to decide whether scrolling down is allowed.
     */
    private int wrappedLineCount;
    /**
     * One past the last line that paint managed to draw. It is updated only when more than one
     * line exists, so it holds the value from the most recent multi-line paint.
     */
    private int lastVisibleLine;
    private int screenWidth;
    private int screenHeight;
    /**
     * Scratch state for paint: lineIndex walks the lines and cursorY is the y of the next line.
     * Both are reset on every paint.
     */
    private int lineIndex;
    private int cursorY;
    private Command primaryCommand;
    private Command backCommand;
    private CommandListener commandListener;
    /**
     * Images loaded by showNotify while they are null. If one is still null when paint draws it,
     * the resulting exception is caught in paint and the rest of that frame is skipped.
     */
    Image formImage;
    Image buttonImage;
    Image dialogPanel;
    Image unknownImage;
    Image shahidHappy;
    Image shahidSad;
    Image anushkaHappy;
    Image zingHappy;
    Image zingSad;
    Image chanduHappy;
    Image chanduSad;
    Image anushkaSad;
    /**
     * Static, so the arrow images are loaded once and shared by every DialogForm.
     */
    static Image upArrow;
    static Image downArrow;
    /**
     * Vertical step between large-font body lines. paint recomputes it as LargeFont's 14-pixel
     * height plus 4, which is 18.
     */
    private int lineHeight;
    private int headingY;
    private int smallLineHeight;
    private int textLeft;
    private int contentTop;
    private int bottomMargin;
    private int textWidth;
    int centerX;
    int arrowY;
    private int okX;
    private int okY;
    private Skelton owner;
    private Font font;
    /**
     * Selects the character scene and small-font body text. It also widens wrapText's line limit,
     * so set it before calling wrapText.
     */
    boolean dialogMode = false;
    /**
     * stage picks the scene and caption that paint draws in dialog mode, and stage 2005 also reads
     * subStage. Any other value draws only the dialog panel.
     */
    int stage;
    int subStage;
	
	/**
	 * Loaded on the first paint and then kept; it is drawn behind formImage outside dialog mode.
	 */
	private Image menuBackground = null;

    /**
     * Fixes the layout for a 240 by 320 screen instead of reading getWidth and getHeight. The body
     * area runs from y 85 down to y 270 (320 minus the 50-pixel bottom margin), the arrows sit
     * near y 290 and the Ok label's bottom edge is at y 317.
     */
    public DialogForm(Skelton skelton) {
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        owner = skelton;
        screenWidth = 240;
        screenHeight = 320;
        textLeft = 12;
        contentTop = 75;
        bottomMargin = 50;
        textWidth = 220;
        // These are only initial values. paint recomputes both heights and uses a gap of 2 instead
        // of 4 for the small font, giving a small line step of 12.
        lineHeight = LargeFont.getFontHeight() + 4;
        smallLineHeight = SmallFont.getFontHeight() + 4;
        headingY = 45;
        centerX = screenWidth / 2;
        arrowY = screenHeight - 30;
        okX = 25;
        okY = screenHeight - 3;
    }

    /**
     * Draws, in order: the background or scene, the heading, either the high score or the window
     * of body lines, the scroll arrows, and finally the button with the "Ok" label. Any exception
     * stops the frame at that point and is only printed.
     */
    public final void paint(Graphics g) {
        try {
            lineHeight = LargeFont.getFontHeight() + 4;
            smallLineHeight = SmallFont.getFontHeight() + 2;
            g.setFont(font);
            cursorY = 1;
            lineIndex = 0;
            // Dark fill over the whole canvas first, so areas that no image covers never show the
            // previous frame.
            g.setColor(27, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
			
			if(menuBackground == null)
				menuBackground = Image.createImage("/menu.png");
			
			
            
            // Three layouts: the form image over the menu background when not in dialog mode, the
            // dialog panel with portraits in dialog mode, or a plain black 240 by 320 fill when
            // formImage is still null.
            if (formImage != null && dialogMode == false) {
                g.drawImage(menuBackground,0,0, 0);
                g.drawImage(formImage, 23, 32, owner.gameData.anchor);
            } else if (dialogMode == true) {
                // In dialog mode lineHeight is set to the small font's height plus 2.
                lineHeight = SmallFont.getFontHeight() + 2;
				
                g.drawImage(dialogPanel, 0, 0, owner.gameData.anchor);
                // Each case draws a large portrait at the top left, three small portraits at x 14,
                // 91 and 168 near y 230, and one or two caption lines at y 180 and 190. Captions
                // are centered by hand because anchor 0 makes SmallFont treat x as the left edge;
                // a caption 100 pixels wide gets x = (240 - 100) / 2 = 70.
                switch (stage) {
                    case 1001:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(unknownImage, 14, 229, 0);
                        g.drawImage(anushkaHappy, 91, 230, 0);
                        g.drawImage(unknownImage, 168, 230, 0);
                        SmallFont.drawString(g, "I think I can handle", (getWidth() - SmallFont.stringWidth("I think I can handle ")) / 2, 180, 0, 0);
                        SmallFont.drawString(g, "that Karan!", (getWidth() - SmallFont.stringWidth("that Karan!")) / 2, 190, 0, 0);
                        break;
                    case 1002:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(unknownImage, 14, 229, 0);
                        g.drawImage(zingHappy, 91, 230, 0);
                        g.drawImage(unknownImage, 168, 230, 0);
                        SmallFont.drawString(g, "Yes Karan! That\u2019s what", (getWidth() - SmallFont.stringWidth("Yes Karan! That\u2019s what")) / 2, 180, 0, 0);
                        SmallFont.drawString(g, "we are here for.", (getWidth() - SmallFont.stringWidth("we are here for.")) / 2, 190, 0, 0);
                        break;
                    case 1003:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(anushkaHappy, 14, 229, 0);
                        g.drawImage(chanduHappy, 91, 230, 0);
                        g.drawImage(unknownImage, 168, 230, 0);
                        SmallFont.drawString(g, "Sit tight and watch!", (getWidth() - SmallFont.stringWidth("Sit tight and watch!")) / 2, 180, 0, 0);
                        break;
                    case 1004:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(chanduHappy, 14, 229, 0);
                        g.drawImage(anushkaHappy, 91, 230, 0);
                        g.drawImage(zingHappy, 168, 230, 0);
                        SmallFont.drawString(g, "Got that Karan!", (getWidth() - SmallFont.stringWidth("Got that Karan!")) / 2, 180, 0, 0);
                        SmallFont.drawString(g, "Start the action, guys.", (getWidth() - SmallFont.stringWidth("Start the action,guys.")) / 2, 190, 0, 0);
                        break;
                    case 2001:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(unknownImage, 14, 229, 0);
                        g.drawImage(anushkaHappy, 91, 230, 0);
                        g.drawImage(unknownImage, 168, 230, 0);
                        SmallFont.drawString(g, "Yeah! Better you do that.", (getWidth() - SmallFont.stringWidth("Yeah! Better you do that.")) / 2, 180, 0, 0);
                        break;
                    case 2002:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(unknownImage, 14, 229, 0);
                        g.drawImage(zingHappy, 91, 230, 0);
                        g.drawImage(unknownImage, 168, 230, 0);
                        SmallFont.drawString(g, "Yes Karan! That\u2019s what we", (getWidth() - SmallFont.stringWidth("Yes Karan! That\u2019s what we")) / 2, 180, 0, 0);
                        SmallFont.drawString(g, "are here for.", (getWidth() - SmallFont.stringWidth("are here for.")) / 2, 190, 0, 0);
                        break;
                    case 2003:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(anushkaHappy, 14, 229, 0);
                        g.drawImage(chanduHappy, 91, 230, 0);
                        g.drawImage(unknownImage, 168, 230, 0);
                        SmallFont.drawString(g, "Yes Karan! That\u2019s what we", (getWidth() - SmallFont.stringWidth("Yes Karan! That\u2019s what we")) / 2, 180, 0, 0);
                        SmallFont.drawString(g, "are here for.", (getWidth() - SmallFont.stringWidth("are here for.")) / 2, 190, 0, 0);
                        break;
                    case 2004:
                        g.drawImage(shahidHappy, 3, 3, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(chanduHappy, 14, 229, 0);
                        g.drawImage(anushkaHappy, 91, 230, 0);
                        g.drawImage(zingHappy, 168, 230, 0);
                        SmallFont.drawString(g, "Let's Celebrate.", (getWidth() - SmallFont.stringWidth("Let's Celebrate.")) / 2, 180, 0, 0);
                        break;
                    // Stage 2005 always uses the sad large portrait. subStage picks the small
                    // portraits and the caption, and an unmatched subStage leaves only the panel
                    // and the portrait.
                    case 2005:
                        g.drawImage(shahidSad, 3, 3, Graphics.TOP | Graphics.LEFT);
                        switch (subStage) {
                            case 1001:
                                g.drawImage(unknownImage, 14, 229, 0);
                                g.drawImage(anushkaSad, 91, 230, 0);
                                g.drawImage(unknownImage, 168, 230, 0);
                                SmallFont.drawString(g, "I would love to try again.", (getWidth() - SmallFont.stringWidth("I would love to try again.")) / 2, 180, 0, 0);
                                break;
                            case 1002:
                                g.drawImage(unknownImage, 14, 229, 0);
                                g.drawImage(zingSad, 91, 230, 0);
                                g.drawImage(unknownImage, 168, 230, 0);
                                SmallFont.drawString(g, "Yeah Karan! We will ", (getWidth() - SmallFont.stringWidth("Yeah Karan! We will ")) / 2, 180, 0, 0);
                                SmallFont.drawString(g, "try again.", (getWidth() - SmallFont.stringWidth("try again.")) / 2, 190, 0, 0);
                                break;
                            case 1003:
                                g.drawImage(anushkaSad, 14, 229, 0);
                                g.drawImage(chanduSad, 91, 230, 0);
                                g.drawImage(unknownImage, 168, 230, 0);
                                SmallFont.drawString(g, "Sure Karan! We will ", (getWidth() - SmallFont.stringWidth("Sure Karan! We will ")) / 2, 180, 0, 0);
                                SmallFont.drawString(g, "rock this time.", (getWidth() - SmallFont.stringWidth("rock this time.")) / 2, 190, 0, 0);
                                break;
                            case 1004:
                                g.drawImage(chanduSad, 14, 229, 0);
                                g.drawImage(anushkaSad, 91, 230, 0);
                                g.drawImage(zingSad, 168, 230, 0);
                                SmallFont.drawString(g, "We would love to try again.", (getWidth() - SmallFont.stringWidth("We would love to try again.")) / 2, 180, 0, 0);
                                break;
                        }
                        break;
                }
            } else {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            // Heading centered at x 120, y 51, drawn with LargeFont.fontFlag, which is 1 and so
            // selects LargeFont's second strip.
            if (heading != null) {
                LargeFont.drawString(g, heading, screenWidth / 2, headingY + 6, Graphics.HCENTER | Graphics.TOP, LargeFont.fontFlag);
            }            
            cursorY = LargeFont.getFontHeight() + 2;
            // On the high score screen the body text is replaced by the owner's high score,
            // centered at the screen middle, and no arrows are drawn.
            if (heading == "High Score") {
                LargeFont.drawString(g, "" + owner.param.highScore, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 0);
            } else {
                cursorY = contentTop + 10;
                // A single line is centered instead of left aligned. lastVisibleLine is not
                // updated on this path, and both arrows are suppressed by their lineCount > 1
                // checks.
                if (lineCount == 1) {
                    LargeFont.drawString(g, lines[0], screenWidth / 2, cursorY, Graphics.HCENTER | Graphics.TOP, 0);
                } else {
                    if (dialogMode == true) {
                        // Draws from firstLine while the next line still ends above y 270. With
                        // 12-pixel steps from y 85 that allows at most 15 lines, the last at y
                        // 253.
                        for (lineIndex = firstLine; lineIndex < lineCount && cursorY + smallLineHeight < screenHeight - bottomMargin; lineIndex++) {
                            SmallFont.drawString(g, lines[lineIndex], textLeft, cursorY, Graphics.TOP | Graphics.LEFT, 0);
                            cursorY += smallLineHeight;
                        }
                    } else {
                        // Large-font lines step by 18 from y 85, so at most 10 fit, the last at y
                        // 247. Each line is drawn 20 pixels right of textLeft and 10 pixels above
                        // cursorY.
                        for (lineIndex = firstLine; lineIndex < lineCount && cursorY + lineHeight < screenHeight - bottomMargin; lineIndex++) {
                            LargeFont.drawString(g, lines[lineIndex], textLeft + 20, cursorY - 10, Graphics.TOP | Graphics.LEFT, 0);
                            cursorY += lineHeight;
                        }
                    }
                    // One past the last drawn line. keyPressed compares this with
                    // wrappedLineCount, so scrolling down depends on a paint having set it.
                    lastVisibleLine = lineIndex;
                }
                // Up arrow shown when lines are hidden above, placed just above the down arrow's
                // position using the down arrow's height.
                if (firstLine > 0 && lineCount > 1) {
                    g.drawImage(upArrow, centerX, arrowY - downArrow.getHeight() - 2 + 15, Graphics.HCENTER | Graphics.BOTTOM);
                }
                // Down arrow shown when the loop ran out of room before reaching the end of the
                // text.
                if (lastVisibleLine < lineCount && lineCount > 1) {
                    g.drawImage(downArrow, centerX, arrowY + 15, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            // The button graphic appears only while a primary command is set, but the Ok label is
            // drawn regardless.
            if (primaryCommand != null) {
                g.drawImage(buttonImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            LargeFont.drawString(g, "Ok", okX, okY, Graphics.BOTTOM | Graphics.LEFT, 0);
        } catch (Exception ex) {
            System.out.println("ex in FORM paint      " + ex);
        }
    }

  
    /**
     * Matches commands by reference; a command held in neither slot is ignored.
     */
    public final void removeCommand(Command command) {
        if (command == primaryCommand) {
            primaryCommand = null;
            return;
        }
        if (command == backCommand) {
            backCommand = null;
            return;
        }
    }

    /**
     * Commands are kept in these two fields and not passed to Canvas, so the platform shows no
     * labels for them. BACK, CANCEL and EXIT types fill the back slot and any other type fills the
     * primary slot; a later command replaces the earlier one.
     */
    public final void addCommand(Command command) {
        int commandType = command.getCommandType();
        if (commandType == Command.BACK
                || commandType == Command.CANCEL
                || commandType == Command.EXIT) {
            backCommand = command;
        } else {
            primaryCommand = command;
        }
    }

    public final void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Breaks the string into lines that fit a pixel limit measured with LargeFont: 260 in dialog
     * mode, 190 otherwise. Characters accumulate in word, which moves into the current line at
     * each space; a word that would overflow moves whole to a new line, and a word wider than an
     * empty line is broken character by character. Delimiters stay in the line text. Example: "Hi
     * there" becomes the single line "Hi there " with lineCount 1.
     */
    public final void wrapText(String string) {
        // The added trailing space makes the last word get flushed into a line by the space
        // branch.
        char[] charArray = new StringBuffer().append(string).append(" ").toString().toCharArray();
        String word = "";
        firstLine = 0;
        lineCount = 0;
        lines[lineCount] = "";
        for (int charIndex = 0; charIndex < charArray.length; charIndex++) {
            word = new StringBuffer().append(word).append(charArray[charIndex]).toString();
            int charSize = LargeFont.stringWidth(word);
            int lineSize = LargeFont.stringWidth(lines[lineCount]);
            int pixelSize = 0;
            if (dialogMode == true) {
                pixelSize = textWidth + 40;
            } else {
                pixelSize = textWidth - 30;
            }
            if (charSize + lineSize > pixelSize) {
                // At a delimiter, the finished word (delimiter included) starts the next line. On
                // an empty line, the word by itself is too wide to fit.
                if (charArray[charIndex] == ' ' || charArray[charIndex] == '\n' || charArray[charIndex] == '\r' || lines[lineCount].length() == 0) {
                    if (lines[lineCount].length() > 0) {
                        lineCount++;
                        growLines(lineCount);
                    } else {
                        // A single word wider than the line: cut it and retry the last character
                        word = word.substring(0, word.length() - 1);
                        charIndex--;
                    }
                    lines[lineCount] = word;
                    word = "";
                    continue;
                }
                // Overflow in the middle of a word: open a new empty line but keep word, so the
                // partial word keeps growing and lands on the new line at the next space.
                lineCount++;
                growLines(lineCount);
                lines[lineCount] = "";
                continue;
            }
            if (charArray[charIndex] == ' ') {
                lines[lineCount] = new StringBuffer().append(lines[lineCount]).append(word).toString();
                word = "";
                continue;
            }
            // A line break ends the current line even when it is short, and the break character
            // stays at the end of that line.
            if (charArray[charIndex] == '\n' || charArray[charIndex] == '\r') {
                lines[lineCount] = new StringBuffer().append(lines[lineCount]).append(word).toString();
                lineCount++;
                growLines(lineCount);
                lines[lineCount] = "";
                word = "";
            }
        }
        // lineCount becomes a count rather than the last index; growLines keeps lines[lineCount]
        // valid.
        lineCount++;
        growLines(lineCount);
        wrappedLineCount = lineCount;
    }

    /**
     * Grows only when length reaches the current capacity, adding five slots and copying the
     * existing lines. Callers pass each new lineCount right after incrementing it, so one step of
     * growth is always enough.
     */
    private void growLines(int length) {
        if (length == lines.length) {
            String newLines[] = new String[lines.length + 5];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            lines = null;
            lines = newLines;
            System.gc();
        }
    }

    /**
     * Down scrolls one line only while wrappedLineCount exceeds the last paint's lastVisibleLine;
     * up scrolls one line only while firstLine is above 0. The left soft key or FIRE sends the
     * primary command to the listener when both are set, and every key press repaints.
     */
    public final void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == Canvas.DOWN) {
            if (wrappedLineCount > lastVisibleLine) {
                firstLine++;
            }
        } else if (getGameAction(keyCode) == Canvas.UP) {
            if (firstLine > 0) {
                firstLine--;
            }
        }
        if ((keyCode == owner.leftSoftKey || getGameAction(keyCode) == FIRE) && primaryCommand != null && commandListener != null) {
            commandListener.commandAction(primaryCommand, this);
        }
        repaint();
    }

    /**
     * Before loading its own images, clears the owner's game images and calls freeResources, so
     * both sets need not be in memory at once. Each image loads only while null, so returning to
     * this screen reuses them. One failed load ends the try, leaving the later images null until
     * the next showNotify.
     */
    public final void showNotify() {
        setFullScreenMode(true);
        owner.gameData.backgroundImage = null;
        owner.gameData.upArrowImage = null;
        owner.gameData.downArrowImage = null;
        owner.gameData.buttonImage = null;

        System.gc();
        owner.game.freeResources();
        try {
            if (upArrow == null) {
                upArrow = Image.createImage("/upArrow.png");
            }
            if (downArrow == null) {
                downArrow = Image.createImage("/downArrow.png");
            }
            if (formImage == null) {
                formImage = Image.createImage("/form.png");
            }
            if (buttonImage == null) {
                buttonImage = Image.createImage("/button.png");
            }
            if (dialogPanel == null) {
                dialogPanel = Image.createImage("/Dilouge-panel.png");
            }
            if (unknownImage == null) {
                unknownImage = Image.createImage("/Unknown.png");
            }
            if (shahidHappy == null) {
                shahidHappy = Image.createImage("/Shahid_happy.png");
            }
            if (shahidSad == null) {
                shahidSad = Image.createImage("/Shahid_sad.png");
            }
            if (zingHappy == null) {
                zingHappy = Image.createImage("/Zing_happy.png");
            }
            if (zingSad == null) {
                zingSad = Image.createImage("/Zing_Sad.png");
            }
            if (chanduHappy == null) {
                chanduHappy = Image.createImage("/Chandu_Happy.png");
            }
            if (chanduSad == null) {
                chanduSad = Image.createImage("/Chandu_sad.png");
            }
            if (anushkaHappy == null) {
                anushkaHappy = Image.createImage("/Anushka_happy.png");
            }
            if (anushkaSad == null) {
                anushkaSad = Image.createImage("/Anushka_sad.png");
            }
        } catch (Exception exception) {
            System.out.println("ex in form createimage");
        }
    }
    
    /**
     * Nothing is released on hide; the images stay loaded for the next show.
     */
    public final void hideNotify() {
    }
}
