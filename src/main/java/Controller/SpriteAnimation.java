/*
 * Draws a sprite built from rectangular pieces of one image and steps through its animation.
 * moduleData holds four shorts per module (source x, source y, width, height), frameData holds
 * four shorts per placed piece (module id, transform, dx, dy), and each row of frames is one
 * sequence of frame numbers. load stores the tables and selects sequence 0. nextFrame advances
 * within the current sequence, and draw resolves sequence, frame, modules and source rectangles
 * before passing each piece to the canvas's drawClippedImage.
 */
package Controller;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**********************************************************************
*精灵渲染动画模型
**********************************************************************/
public class SpriteAnimation
{
    short[] moduleData;//显示模型信息
    short[][] frameData;//每一帧的模块组成信息

    public short[][] frames;//动画序列
    public int sequence;//当前的序列


    int frameIndex;//帧索引
    
    public Image image;//渲染图片模型信息

    /**
     * nextFrame sets this when it wraps from the last entry of the sequence back to the first, and
     * clears it on every other step; setSequence also clears it.
     */
    boolean atEnd;//是否到达末尾


    public int originX;
    public int originY;
    public int offsetX;
    public int offsetY;
    public int homeX;

    public int currentFrame;
    public int homeY;

    GameCanvas canvas;//游戏渲染设备

    //精灵模块初始化的渲染流程
    public SpriteAnimation(Image image, short[] moduleData, short[][] frameData, short[][] frames, GameCanvas canvas)
    {
        load(image, moduleData, frameData, frames, canvas);
    }
    //装载渲染所需的信息
    public void load(Image image, short[] moduleData, short[][] frameData, short[][] frames, GameCanvas canvas)
    {
        // Tracks how far loading got, so the error message shows whether the failure came before
        // the tables were stored, before the default sequence, or while selecting the sequence.
        int stage = 0;
        try
        {
            // Negative entries are read as unsigned bytes, e.g. -56 becomes 200, so values above
            // 127 survive signed storage; the caller's array is changed in place.
            for (int counter = moduleData.length; --counter >= 0;)
            {
                if ( moduleData[counter] < 0 ) moduleData[counter] &= 0xFF;
            }

            this.canvas = canvas;//渲染的设备
            
            this.image = image;//渲染的图片

            this.moduleData = moduleData;//渲染的模块信息
            this.frameData = frameData;//帧信息

            this.frames = frames;//动画显示序列
            stage = 1;
            atEnd = false;//重置结束标志

            if ((this.frames == null) || (this.frames.length == 0))//默认的序列
            {
                // A missing or empty sequence table becomes a single sequence that shows frame 0.
                this.frames = new short[][] { { 0 } };
            }

            stage = 2;

            setSequence(0);//设置默认的显示序列

        }
        catch (Exception e)//打印异常信息
        {
            System.out.println("spriteErro:" + stage + e.toString());
        }
    }


    public void draw(Graphics g)
    {
        drawCurrentFrame(g, this.originX + this.offsetX, this.originY + this.offsetY);
    }

    public void drawCurrentFrame(Graphics g, int x, int y)
    {
        if ((this.sequence < 0) || (this.sequence >= this.frames.length) ||
            (this.frames[this.sequence].length == 0))
        {
            return;
        }

        // After setSequence the index is -1, so drawing before the first nextFrame shows entry 0.
        if (this.frameIndex < 0)
        {
            this.frameIndex = 0;
        }
        drawModules(g, x, y, this.frames[this.sequence][this.frameIndex]);
    }

    public void drawModules(Graphics g, int x, int y, int frame)
    {
        int moduleStart = 0;
        try
        {
            //每个模块占4个short：模块编号、变换、x、y
            int count = this.frameData[frame].length >> 2;
            for (int j = 0; j < count; j++)
            {
                int k = j << 2;

                moduleStart = this.frameData[frame][(k++)];

                // The module id becomes an index into moduleData; e.g. id 3 gives 12, so entries
                // 12 to 15 supply source x, y, width and height.
                moduleStart = (moduleStart < 0 ? moduleStart & 0xFF : moduleStart) << 2;

                short transform = this.frameData[frame][(k++)];

                short dx = this.frameData[frame][(k++)];

                short dy = this.frameData[frame][(k)];

                int srcX = this.moduleData[(moduleStart++)];
                if (srcX < 0) srcX &= 255;

                int srcY = this.moduleData[(moduleStart++)];
                if (srcY < 0) srcY &= 255;
                short srcWidth = this.moduleData[(moduleStart++)];
                short srcHeight = this.moduleData[moduleStart];

                this.canvas.drawClippedImage(g, this.image, dx + x, dy + y, srcX, srcY, srcWidth, srcHeight, transform);
            }
            // After the last module, the clip is reset to the canvas's full screen.
            g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
        }
        catch(Exception e)
        {
             System.out.println("moduleStartID="+moduleStart);

             System.out.println(e.toString());
             if(this.image == null)//图片为空时打印提示
             {
                 System.out.println("image==null");
             }
        }
    }

    void nextFrame()
    {
        if ((this.sequence < 0) || (this.sequence >= this.frames.length) ||
             (this.frames[this.sequence].length == 0))

            return ;

        // With three entries the index runs -1, 0, 1, 2, 0, and atEnd is true only after the step
        // from 2 back to 0.
        if (this.frameIndex == this.frames[this.sequence].length - 1)
            this.atEnd = true;
        else

            this.atEnd = false;
        
        this.frameIndex = ((this.frameIndex == this.frames[this.sequence].length - 1) || (this.frameIndex < 0) ? 0 : this.frameIndex + 1);

        this.currentFrame = this.frames[this.sequence][this.frameIndex];

    }

    int getFrameCount()
    {
        return this.frames[this.sequence].length;
    }

    public void setSequence(int sequence)
    {
        // A number outside the table leaves the sequence, index and flags untouched.
        if ((sequence >= this.frames.length) || (sequence < 0))

            return ;

        this.sequence = sequence;
        this.atEnd = false;

        // -1 marks that no step has happened yet; nextFrame turns it into 0.
        this.frameIndex = -1;
        this.currentFrame = this.frames[this.sequence][0];
    }
}
