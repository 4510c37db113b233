/*
 * Runs the startup sequence as a three-state canvas. State 0 shows a logo for a fixed number of
 * ticks; state 1 lets the player toggle sound with UP or DOWN and confirm with the left soft key
 * or the fire key; state 2 shows a front image and plays sound 1 until a later key press hands
 * control to the midlet. A thread started on the first showNotify advances frameCounter and
 * requests a repaint about every 100 ms while visible. paint loads each state's image on demand
 * and drops the previous state's image. keyPressed and run share state, frameCounter, introDone
 * and startRequested.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Screen extends Canvas implements Runnable {
    private Skelton midlet;
    /**
     * Stays true once set, so after confirmation any key press made while frameCounter is above 2
     * calls resumeMidlet.
     */
    private boolean startRequested;
    static int screenWidth;
    static int screenHeight;
    private int okX;
    private int okY;
    Thread animationThread = new Thread(this);
    private boolean running = false;
    private boolean visible;
    /**
     * True only during state 1; it gates both the confirm key and the sound toggle.
     */
    private boolean introDone = false;
    private boolean soundOn = true;
    private int frameCounter = 1;
    Image frontImage;
    Image logoImage;
    Image menuImage;
    private Image upArrowImage;
    private Image downArrowImage;
    Image buttonImage;
    private Font font;
    private short menuY;
    private byte state = 0;

    /**
     * Geometry is fixed for 240 by 320, so the soft-key label sits at y = 317 and the sound row at
     * y = 180.
     */
    public Screen(Skelton midletInstance) {
        setFullScreenMode(true);
        this.midlet = midletInstance;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.okX = 25;
        this.okY = this.screenHeight - 3;
        this.menuY = 180;
    }

    /**
     * Stops sound 1 and drops the arrow images; run skips its work while visible is false.
     */
    public final void hideNotify() {
        this.midlet.stopSound(1);
        this.visible = false;
        releaseImages();
    }

    public final void showNotify() {
        setFullScreenMode(true);
        try {
            if (this.buttonImage == null) {
                this.buttonImage = Image.createImage("/button.png");
            }
        } catch (Exception e) {
            System.out.println("in wc create image     " + e);
        }

        this.loadArrowImages();
        // A Thread can be started only once (a second start throws IllegalThreadStateException),
        // so later shows skip the start.
        if (!this.running && !this.animationThread.isAlive()) {
            this.animationThread.start();
        }

        this.visible = true;
    }

    private void loadArrowImages() {
        try {
            this.upArrowImage = Image.createImage("/upArrow.png");
            this.downArrowImage = Image.createImage("/downArrow.png");
        } catch (Exception e) {
        }

    }

    public final void releaseImages() {
        this.upArrowImage = null;
        this.downArrowImage = null;
        System.gc();
    }

    /**
     * Loops until animationThread no longer refers to the running thread.
     */
    public final void run() {
        while (Thread.currentThread() == this.animationThread) {
            this.running = true;

            try {
                if (this.visible) {
                    switch (this.state) {
                        case 0:
                            ++this.frameCounter;
                            // frameCounter starts at 1, so the logo stays for 14 ticks, about 1.4
                            // s plus drawing time.
                            if (this.frameCounter >= 15) {
                                this.introDone = true;
                                // The arrows are reloaded because state 1's paint draws them and
                                // they may have been released.
                                this.loadArrowImages();
                                this.state = 1;
                                this.frameCounter = 0;
                            }
                            break;
                        case 1:
                            // Cycles 0, 1, 2 while sound is on; paint does not read it, but
                            // keyPressed's start check compares it against 2.
                            if (this.soundOn) {
                                ++this.frameCounter;
                                if (this.frameCounter > 2) {
                                    this.frameCounter = 0;
                                }
                            }
                            break;
                        case 2:
                            // Capped at 10, which is enough to pass keyPressed's check of greater
                            // than 2 after three ticks.
                            if (this.frameCounter < 10) {
                                ++this.frameCounter;
                            }
                    }

                    this.repaint();
                    synchronized (this) {
                        this.wait(100L);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    public final void keyPressed(int key) {
        // This block runs first and clears introDone, so the same press cannot also toggle sound
        // below.
        if ((key == this.midlet.leftSoftKey || key == this.midlet.fireKey) && this.introDone) {
            this.startRequested = true;
            this.state = 2;
            this.releaseImages();
            this.introDone = false;
            // Copies the player's choice into midlet.param before the menu takes over.
            this.midlet.param.soundOff = !this.soundOn;
        }

        if (this.introDone) {
            switch (this.getGameAction(key)) {
                case UP:
                case DOWN:
                    if (this.soundOn) {
                        this.soundOn = false;
                    } else {
                        this.soundOn = true;
                    }

                    this.repaint();
                default:
            }
        }

        // In state 1 frameCounter never exceeds 2, so the confirm press itself never resumes; once
        // state 2 has counted past 2, the next key press does.
        if (this.startRequested && this.frameCounter > 2) {
            this.frameCounter = 0;
            this.midlet.resumeMidlet();
        }

    }

    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(this.font);
            switch (this.state) {
                case 0:
                    if (this.logoImage == null) {
                        this.logoImage = Image.createImage("/logo.png");
                    }

                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 1:
                    if (this.logoImage != null) {
                        this.logoImage = null;
                    }

                    graphics.setColor(27, 0, 0);
                    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    if (this.menuImage == null) {
                        this.menuImage = Image.createImage("/menu.png");
                    }

                    if (this.menuImage != null) {
                        graphics.drawImage(this.menuImage, 0, 0, 0);
                    }

                    // If an arrow image is null, drawImage throws, and the catch at the end draws
                    // the fallback text instead.
                    graphics.drawImage(this.upArrowImage, screenWidth / 2 + 50, this.menuY - LargeFont.getFontHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawImage(this.downArrowImage, screenWidth / 2 + 50, this.menuY + LargeFont.getFontHeight() + 5, Graphics.HCENTER | Graphics.TOP);
                    LargeFont.drawString(graphics, "Sound", screenWidth / 2 + 55, this.menuY - 70, Graphics.HCENTER | Graphics.VCENTER, LargeFont.fontFlag);
                    if (this.soundOn) {
                        LargeFont.drawString(graphics, "Sound On", screenWidth / 2 + 55, this.menuY, Graphics.HCENTER | Graphics.VCENTER, 0);
                    } else {
                        LargeFont.drawString(graphics, "Sound Off", screenWidth / 2 + 55, this.menuY, Graphics.HCENTER | Graphics.VCENTER, 0);
                    }

                    graphics.drawImage(this.buttonImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    LargeFont.drawString(graphics, "Ok", this.okX, this.okY, Graphics.BOTTOM | Graphics.LEFT, 0);
                    break;
                case 2:
                    if (this.menuImage != null) {
                        this.menuImage = null;
                    }

                    if (this.frontImage == null) {
                        this.frontImage = Image.createImage("/front.png");
                    }

                    // Called on every repaint while in state 2.
                    this.midlet.playSound(1);
                    if (this.frontImage != null) {
                        graphics.drawImage(this.frontImage, 0, 0, 0);
                    }
            }
        } catch (Exception e) {
            // Any failure while painting, such as a missing image, ends up here and draws plain
            // text at mid-height.
            LargeFont.drawString(graphics, "This is splash Screen", 0, screenHeight / 2, Graphics.TOP | Graphics.LEFT, 0);
            System.out.println("error in welcome paint " + e);
        }

    }
}
