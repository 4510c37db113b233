/*
 * Drives the start screens, the main menu with its Help and High Score texts, and the text and
 * menu layout in Headless MicroEmulator, reading private fields of Screen, GameData and DialogForm
 * through Phone.get. Each test starts a fresh emulator with a new in-memory store, so no game is
 * paused and the menu holds three items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Start, main menu, Help and High Score, run in Headless MicroEmulator.
 */
public class SkeltonTest {

    /**
     * Reads a private field by reflection as an int.
     */
    private static int number(Object object, String name) throws Exception {
        return ((Number) Phone.get(object, name)).intValue();
    }

    @Test
    public void startShowsLogoSoundMenuFrontImageThenMenu() throws Exception {
        Skelton midlet = Phone.start();
        assertSame(midlet.welcomeScreen, Phone.current(midlet));
        // Keys do nothing while the logo shows.
        Phone.press(midlet, Phone.FIRE);
        assertEquals(0, number(midlet.welcomeScreen, "state"));
        // State 1 is the sound menu; Down then Fire picks "Sound Off" and moves to state 2, the
        // front image.
        Phone.waitFor(() -> number(midlet.welcomeScreen, "state") == 1);
        Phone.press(midlet, Phone.DOWN);
        Phone.press(midlet, Phone.FIRE);
        assertTrue(midlet.param.soundOff);
        assertEquals(2, number(midlet.welcomeScreen, "state"));
        // The press that shows the front image does not leave it at once.
        Phone.press(midlet, Phone.FIRE);
        assertSame(midlet.welcomeScreen, Phone.current(midlet));
        // After half a second any key, Up here, leaves the front image for the menu.
        Thread.sleep(500);
        Phone.press(midlet, Phone.UP);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);
    }

    @Test
    public void menuWrapsRunsTheItemAfterTheBlinkAndAsksBeforeExit() throws Exception {
        Skelton midlet = Phone.startToMenu();
        assertEquals(3, midlet.gameData.itemCount);
        // Selection wraps both ways: Up from 0 reaches 2, and Down from 2 returns to 0.
        Phone.press(midlet, Phone.UP);
        assertEquals(2, midlet.gameData.selectedIndex);
        Phone.press(midlet, Phone.DOWN);
        assertEquals(0, midlet.gameData.selectedIndex);
        Phone.press(midlet, Phone.DOWN);
        Phone.press(midlet, Phone.FIRE);
        // Fire only marks the choice pending while the menu stays up; commandAction clears the
        // flag when the Help text appears.
        assertTrue(midlet.gameData.actionPending);
        assertSame(midlet.gameData, Phone.current(midlet));
        Phone.waitFor(() -> Phone.current(midlet) == midlet.dialogForm);
        assertFalse(midlet.gameData.actionPending);
        assertEquals("Help", midlet.dialogForm.heading);
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);

        // With the prompt up, the right soft key answers No and the left soft key Yes, after which
        // the emulator reports another MIDlet.
        Phone.press(midlet, Phone.RIGHT_SOFT);
        assertTrue(midlet.exitPrompt);
        Phone.press(midlet, Phone.RIGHT_SOFT);
        assertFalse(midlet.exitPrompt);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(midlet, Phone.RIGHT_SOFT);
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void helpWrapsScrollsAndReturns() throws Exception {
        Skelton midlet = Phone.startToMenu();
        Phone.press(midlet, Phone.DOWN);
        // The left soft key chooses Help just as Fire does.
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.dialogForm);
        // Once lastVisibleLine is set, the Help text must have more lines than fit, so it can
        // scroll.
        Phone.waitFor(() -> number(midlet.dialogForm, "lastVisibleLine") > 0);
        assertTrue(number(midlet.dialogForm, "lineCount") > number(midlet.dialogForm, "lastVisibleLine"));
        // Up at the top keeps firstLine at 0; Down moves it by one line.
        Phone.press(midlet, Phone.UP);
        assertEquals(0, number(midlet.dialogForm, "firstLine"));
        Phone.press(midlet, Phone.DOWN);
        assertEquals(1, number(midlet.dialogForm, "firstLine"));
        Phone.press(midlet, Phone.FIRE);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);
    }

    /**
     * Paints the form off-screen and returns its pixels row by row, one int each.
     */
    private static int[] pixels(DialogForm form) {
        Image image = Image.createImage(240, 320);
        form.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void highScoreShowsTheValue() throws Exception {
        Skelton midlet = Phone.startToMenu();
        midlet.param.highScore = 1234;
        // Up from 0 wraps to index 2, High Score.
        Phone.press(midlet, Phone.UP);
        Phone.press(midlet, Phone.FIRE);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.dialogForm);
        assertEquals("High Score", midlet.dialogForm.heading);
        // showText got an empty text, so pixels that change with highScore show the form draws the
        // value itself.
        int[] shown = pixels(midlet.dialogForm);
        midlet.param.highScore = 0;
        assertFalse(Arrays.equals(shown, pixels(midlet.dialogForm)));
        Phone.press(midlet, Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current(midlet) == midlet.gameData);
    }

    @Test
    public void wrapTextKeepsEveryCharacterAndLinesInsideTheWidth() throws Exception {
        Skelton midlet = Phone.startToMenu();
        DialogForm form = midlet.dialogForm;
        String text = "one two three four five six seven eight nine ten eleven twelve thirteen";
        form.wrapText(text);
        String[] lines = (String[]) Phone.get(form, "lines");
        int count = number(form, "lineCount");
        assertTrue(count > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // Each line fits in 190 pixels, and the lines joined give the text back plus one
            // trailing space, so nothing else is lost or added.
            assertTrue(lines[i], LargeFont.stringWidth(lines[i]) <= 190);
            joined.append(lines[i]);
        }
        assertEquals(text + " ", joined.toString());

        // A newline ends the line, and a word wider than a line is cut.
        form.wrapText("a\nb");
        assertEquals(2, number(form, "lineCount"));
        // Twenty W's are wider than a line, so the word is cut over two lines that together keep
        // it.
        String word = "WWWWWWWWWWWWWWWWWWWW";
        form.wrapText(word);
        lines = (String[]) Phone.get(form, "lines");
        assertEquals(2, number(form, "lineCount"));
        assertTrue(LargeFont.stringWidth(lines[0]) <= 190);
        assertEquals(word + " ", lines[0] + lines[1]);

        // Dialog mode allows wider lines.
        form.dialogMode = true;
        // Dialog mode allows wider lines, so the same text needs fewer of them.
        form.wrapText(text);
        assertTrue(number(form, "lineCount") < count);
    }

    @Test
    public void menuWindowFollowsTheSelection() throws Exception {
        Skelton midlet = Phone.startToMenu();
        for (int i = 0; i < 5; i++) {
            midlet.gameData.addItem("Item " + i);
        }
        // Eight items with rows 0 to 5 shown: six rows fit.
        assertEquals(5, number(midlet.gameData, "lastRow"));
        // Six Downs select 6, so the window slides to 1 to 6; two more reach 7 and wrap to 0,
        // resetting it to 0 to 5; Up wraps to 7, giving 2 to 7.
        for (int i = 0; i < 6; i++) {
            Phone.press(midlet, Phone.DOWN);
        }
        assertEquals(1, number(midlet.gameData, "firstRow"));
        assertEquals(6, number(midlet.gameData, "lastRow"));
        Phone.press(midlet, Phone.DOWN);
        Phone.press(midlet, Phone.DOWN);
        assertEquals(0, midlet.gameData.selectedIndex);
        assertEquals(0, number(midlet.gameData, "firstRow"));
        assertEquals(5, number(midlet.gameData, "lastRow"));
        Phone.press(midlet, Phone.UP);
        assertEquals(7, midlet.gameData.selectedIndex);
        assertEquals(2, number(midlet.gameData, "firstRow"));
        assertEquals(7, number(midlet.gameData, "lastRow"));
    }

    @Test
    public void removeItemDropsTheItemAtItsIndex() throws Exception {
        Skelton midlet = Phone.startToMenu();
        // Removing Help moves High Score to index 1, leaves null in the freed slot and shrinks
        // lastRow to 1.
        midlet.gameData.removeItem(1);
        String[] items = (String[]) Phone.get(midlet.gameData, "items");
        assertEquals(2, midlet.gameData.itemCount);
        assertEquals("New Game", items[0]);
        assertEquals("High Score", items[1]);
        assertEquals(null, items[2]);
        assertEquals(1, number(midlet.gameData, "lastRow"));
        // Up wraps to the last index, 1; removing that item puts the selection back on 0.
        Phone.press(midlet, Phone.UP);
        midlet.gameData.removeItem(1);
        assertEquals(0, midlet.gameData.selectedIndex);
    }
}
