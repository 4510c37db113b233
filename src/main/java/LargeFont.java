/*
 * Draws text with a 14-pixel bitmap font cut from horizontal strip images, with one glyph for each
 * printable ASCII character from '!' to '~'. The static table gives each glyph's width, and
 * loadFont turns those widths into strip offsets and loads two strips. drawString then clips to
 * each glyph's cell and draws the strip shifted so the glyph lands at the pen position. loadFont
 * must run before drawString, while stringWidth needs only the table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LargeFont {

    private static byte[] charWidths;
    private static int fontHeight;
    private static short[] charOffsets;
    private static Image[] fontStrips;
    private static int spaceWidth;
    private static int tabWidth;
    static int fontFlag = 1;
    static int zeroFlag = 0;

    static {
        // 94 widths, one per character from '!' at index 0 to '~' at index 93; a character's index
        // is its code minus 33.
        charWidths = new byte[]{
            4, 6, 7, 8, 9, 10, 3, 4, 4, 6, 9, 3, 5, 3, 5, 8, 5, 8, 8, 8,
            8, 8, 8, 8, 8, 3, 3, 8, 8, 8, 9, 16, 10, 9, 9, 9, 8, 8, 10, 9,
            3, 8, 9, 8, 12, 9, 10, 8, 10, 10, 8, 9, 9, 10, 13, 9, 9, 9, 5, 5,
            5, 7, 9, 4, 8, 8, 7, 8, 8, 6, 8, 8, 3, 5, 7, 3, 11, 8, 8, 8,
            8, 6, 7, 6, 8, 8, 12, 7, 8, 6, 6, 2, 6, 8
        };
        fontHeight = 14;
        spaceWidth = 4;
        tabWidth = 8;
    }

    public static void loadFont() {
        // Running sums of the widths: charOffsets[i] is where glyph i starts in the strip, for
        // example '!' at 0, the double quote at 4 and '#' at 4 + 6 = 10.
        charOffsets = new short[charWidths.length];
        for (int index = 1; index < charWidths.length; index++) {
            charOffsets[index] = (short) (charOffsets[index - 1] + charWidths[index - 1]);
        }
        try {
            // Strip 0 is used by default and strip 1 when fontFlag is 1. A load failure is
            // swallowed and leaves that entry null.
            fontStrips = new Image[2];
            fontStrips[0] = Image.createImage("/strip_14.png");
            fontStrips[1] = Image.createImage("/strip_14red.png");
        } catch (Exception ex) {
        }
    }

    static int getFontHeight() {
        return fontHeight;
    }

    /**
     * A space is 4 pixels and a tab 8. Every other character outside the table, such as a newline
     * or a curly apostrophe, has width 0, and drawString draws nothing for it.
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
     * treats x,y as the top-left corner. With HCENTER, a 50-pixel string at x 120 starts at 95,
     * and BOTTOM moves y up by 14.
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
            if (character > ' ' && character < '\u007f') {
                // Each glyph is cut out of the font strip by clipping
                graphics.setClip(x, y, charWidths[character - ' ' - 1], fontHeight);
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
