/*
 * Draws text with a 10-pixel bitmap font cut from strip images, working like LargeFont: a width
 * table for '!' to '~', offsets built by loadFont, and per-glyph clipping in drawString. loadFont
 * must run before drawString, while stringWidth needs only the table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmallFont {

    private static byte[] charWidths;
    private static int fontHeight;
    private static short[] charOffsets;
    private static Image[] fontStrips;
    private static int spaceWidth;
    private static int tabWidth;
    static int fontFlag = 0;

    static {
        // 94 widths, one per character from '!' at index 0 to '~' at index 93, indexed by
        // character code minus 33.
        charWidths = new byte[]{
            3, 5, 7, 6, 9, 7, 2, 3, 3, 4, 6, 3, 3, 2, 4, 6, 4, 6, 6, 6,
            6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 6, 11, 8, 6, 6, 6, 6, 5, 7, 6,
            2, 5, 6, 5, 8, 6, 7, 6, 7, 6, 6, 6, 6, 8, 9, 7, 6, 5, 3, 4,
            3, 5, 7, 3, 6, 6, 6, 6, 6, 4, 6, 6, 2, 4, 5, 2, 8, 6, 6, 6,
            6, 4, 6, 4, 6, 7, 10, 6, 6, 5, 4, 3, 5, 8
        };
        fontHeight = 10;
        spaceWidth = 4;
        tabWidth = 8;
    }

    public static void loadFont() {
        // charOffsets[i] is the sum of all earlier widths, so '!' starts at 0, the double quote at
        // 3 and '#' at 3 + 5 = 8.
        charOffsets = new short[charWidths.length];
        for (int index = 1; index < charWidths.length; index++) {
            charOffsets[index] = (short) (charOffsets[index - 1] + charWidths[index - 1]);
        }
        try {
            // fontFlag 1 selects strip 1 and any other value selects strip 0. A failed load is
            // swallowed and leaves that entry null.
            fontStrips = new Image[2];
            fontStrips[0] = Image.createImage("/strip_10.png");
            fontStrips[1] = Image.createImage("/strip_14red.png");
        } catch (Exception ex) {
        }
    }

    static int getFontHeight() {
        return fontHeight;
    }

    /**
     * A space is 4 pixels and a tab 8; any other character outside the table has width 0 and is
     * skipped when drawing.
     */
    private static int charWidth(char character) {	
         if (character > ' ' && character < '\u007f') {
            return charWidths[character - ' ' - 1];
        }
        if (character == ' ') {
            return spaceWidth;
        }
        if (character == '\t') {
            return tabWidth;
        }
        return 0;
    }

    static int stringWidth(String string) {
        int size = string.length();
        int stringWidth = 0;
        for (int charIndex = 0; charIndex < size; charIndex++) {
            stringWidth += charWidth(string.charAt(charIndex));
        }
        return stringWidth;
    }

    /**
     * LEFT takes precedence over RIGHT and HCENTER, and TOP over BOTTOM and VCENTER; anchor 0
     * treats x,y as the top-left corner. With HCENTER, a 40-pixel string at x 120 starts at 100,
     * and VCENTER moves y up by 5.
     */
    static void drawString(Graphics graphics, String string, int x, int y, int anchor, int fontFlag) {
        int horizontalLocation = 0;
        int verticalLocation = 0;

        if ((anchor & Graphics.LEFT) != 0) {
            horizontalLocation = 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            horizontalLocation = 2;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            horizontalLocation = 3;
        }
        if ((anchor & Graphics.TOP) != 0) {
            verticalLocation = 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            verticalLocation = 2;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            verticalLocation = 3;
        }
        switch (horizontalLocation) {
            case 2:
                x -= stringWidth(string);
                break;
            case 3:
                x -= stringWidth(string) / 2;
                break;
        }
        switch (verticalLocation) {
            case 2:
                y -= fontHeight;
                break;
            case 3:
                y -= fontHeight / 2;
                break;
        }
        int size = string.length();
        for (int charIndex = 0; charIndex < size; charIndex++) {
            char character = string.charAt(charIndex);
            int w = 0;
            // Only characters from '!' to '~' are drawn. The glyph clip takes its height from the
            // chosen strip image rather than from fontHeight.
            if (character > ' ' && character < '\u007f') {
                // Each glyph is cut out of the font strip by clipping
                graphics.setClip(x, y, charWidths[character - ' ' - 1], fontStrips[fontFlag == 1 ? 1 : 0].getHeight());
                switch (fontFlag) {

                    case 1:
                        graphics.drawImage(fontStrips[1], x - charOffsets[character - ' ' - 1], y, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        graphics.drawImage(fontStrips[0], x - charOffsets[character - ' ' - 1], y, Graphics.TOP | Graphics.LEFT);
                        break;
                }

                w = charWidths[character - ' ' - 1];
            } else {
                w = charWidth(character);
            }

            x += w;
        }
        // Resets the clip to the full GameScreen area, replacing any clip the caller had set.
        graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
    }
}
