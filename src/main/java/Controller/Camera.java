/*
 * Draws one sprite frame, built from the given image and module and frame tables, clipped to the
 * whole screen. Callers move the view by setting offsetX and offsetY before calling draw.
 */
package Controller;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Camera {

    int screenWidth;

    int screenHeight;

    int mapWidth;

    int mapHeight;

    public int offsetX;

    public int offsetY;

    int halfWidth;

    int halfHeight;


    GameCanvas canvas;

    SpriteAnimation sprite;

    int mapFrame;

    /*
     * Constructor, creating the sprite used for drawing.
     */
    Camera(Image image, short[] moduleData, short[][] frameData, int mapWidth_,
           int mapHeight_, int halfWidth_, int halfHeight_, int frameIndex, GameCanvas canvas) {

        this.canvas = canvas;
        // The screen size is copied once here, so draw keeps using this size even if the canvas
        // size changes later.
        screenWidth = this.canvas.screenWidth;
        screenHeight = this.canvas.screenHeight;

        mapWidth = mapWidth_;
        mapHeight = mapHeight_;
        halfWidth = halfWidth_;
        halfHeight = halfHeight_;

        mapFrame = frameIndex;

        sprite = new SpriteAnimation(image, moduleData, frameData, null, this.canvas);
    }

    public void draw(Graphics g) {
        // The full-screen clip is set before each draw so the frame isn't cut off by a clip left
        // from earlier drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
        // Draws frame mapFrame shifted right and down by half the map size.
        sprite.drawModules(g, offsetX + halfWidth, offsetY + halfHeight, mapFrame);
    }
}
