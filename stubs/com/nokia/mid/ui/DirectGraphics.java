// Stand-in for the Nokia UI API type com.nokia.mid.ui.DirectGraphics, which no registry serves.
// It holds only what the game calls, written from those calls, and draws through MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

    // Sprite.TRANS_ value for a manipulation, by flips (none, 8192 horizontal, 16384 vertical, both)
    // and counter-clockwise rotation (0, 90, 180, 270). The rotation is taken first and the flip
    // after it, as the game's drawClippedImage expects: its clip boxes and offsets pair
    // 16384 + 90 with TRANS_MIRROR_ROT270 (4, the transpose) and 16384 + 270 with
    // TRANS_MIRROR_ROT90 (7). Sprite's ROT90 is clockwise, so 90 here is TRANS_ROT270 (6).
    static final int[][] TRANS = {
            {0, 6, 3, 5},
            {2, 7, 1, 4},
            {1, 4, 2, 7},
            {3, 5, 0, 6}};

    Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int flips = (manipulation & 8192) != 0 ? 1 : 0;
        if ((manipulation & 16384) != 0)
            flips += 2;
        int rot = (manipulation & 8191) % 360 / 90;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS[flips][rot], x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    // Format 4444 only (ARGB, 4 bits each); the game passes manipulation 0.
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        if (format != 4444)
            throw new IllegalArgumentException("format " + format);
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++)
            for (int i = 0; i < width; i++) {
                int p = pixels[offset + j * scanlength + i];
                int c = 0;
                for (int k = 12; k >= 0; k -= 4)
                    c = c << 8 | ((p >> k) & 15) * 17;
                argb[j * width + i] = transparency ? c : c | 0xFF000000;
            }
        g.drawRGB(argb, 0, width, x, y, width, height, transparency);
    }
}
