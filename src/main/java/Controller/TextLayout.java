/*
 * Breaks a string into positioned segments and draws them with MIDP Graphics. layout scans the
 * text from startIndex: '/' forces a new row, '#' toggles between normal and highlighted colour,
 * and width overflow wraps. It stores each segment as {start index, length, x offset, row} in
 * lines or highlightLines, and fills bounds with row index ranges and lineWidths with row pixel
 * widths. The draw methods only read these tables, so setText or the second constructor must run
 * layout before text is drawn. All draw methods share the scratch fields currentLine and
 * alignOffset.
 */
package Controller;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 文字排版类，对所有的文字进行排版处理，可以实现对文字的剪裁、居中和高亮显示
public class TextLayout {

    /**
     * Every draw method reads this through the segment indexes, so assigning it directly without
     * setText leaves those indexes describing the old string.
     */
    public String text;//原有字符串

    Font font;//字符串使用的字体


    int maxWidth;//最大宽度

    /**
     * layout ignores characters before this index, and bounds[0][0] is set to it.
     */
    int startIndex;//字符串的开始位置

    //每一项为{起始位置, 长度, 横向偏移, 行号}
    Vector lines;//普通段的行
    Vector highlightLines;//高亮段的行

    /**
     * bounds[0][row] is the text index where a row begins. bounds[1][row] is how many index
     * positions the row spans from there, marker characters included. drawRowClipped measures
     * clipIndex from bounds[0].
     */
    int[][] bounds;//行的抵消大小偏移坐标
    /**
     * Sum of the pixel widths of a row's segments, with marker characters excluded; used for
     * centring.
     */
    int[] lineWidths;//行的宽度
    int lineCount = 0;
    int highlightLineCount = 0;

    /**
     * Counts rows, while lineCount and highlightLineCount count segments, so one row split by '#'
     * yields several segments.
     */
    public int rowCount;//行数

    int textColor = 0xffffff;//默认的字体颜色是白色
    /**
     * The clipped draws use this colour for normal rows that sit only partly inside the band.
     */
    int dimColor =  0xffffff;

    public int highlightColor = 0xff0000;
    public int shadowColor = 0xff0000;
    int[] currentLine;//绘制的当前行
    /**
     * Only the value 1 adds the shadow copy, and only drawClipped checks it.
     */
    public int shadowEnabled;//阴影效果有效
    /**
     * Scratch value: zero, or minus half the row's pixel width when centring.
     */
    int alignOffset;

    //构造函数1：定义字体
    public TextLayout(Font font) {
        this.lines = new Vector();//初始化行的缓冲信息
        this.highlightLines = new Vector();//初始化高亮行的缓冲信息
        this.font = font;//定义文字的字体
    }

    //构造函数2：定义文字信息
    public TextLayout(String text, Font font, int maxWidth, int startIndex) {
        this.text = text;//待处理的文字信息
        this.font = font;//字体
        this.maxWidth = maxWidth;//最大宽度
        this.startIndex = startIndex;//开始的索引
        lines = new Vector();
        highlightLines = new Vector();
        layout();
    }
    //设置文字的信息
    public void setText(String text, int maxWidth, int startIndex) {
        this.text = text;
        this.maxWidth = maxWidth;
        this.startIndex = startIndex;
        layout();
    }
    //根据定位点在设备中绘制文字信息
    public void drawText(Graphics graphics, int x, int y, int lineHeight, int anchor) {
        // Normal segments are drawn first in textColor, then highlighted segments in
        // highlightColor.
        graphics.setColor(this.textColor);
        for (int i = 0; i < this.lineCount; i++) {
            //画出每一行的字符串信息，主要考虑定位点的信息
            this.currentLine = ((int[])this.lines.elementAt(i));
            this.alignOffset = 0;
            // 17 is Graphics.HCENTER | Graphics.TOP, so x is taken as the row's centre; e.g. a
            // 60-pixel row at x 120 starts at 90. Each substring itself is drawn with anchor 0,
            // which means top-left.
            if (anchor == 17) {
                this.alignOffset = (-this.lineWidths[this.currentLine[3]] / 2);
            }
            //子字符串1：字符串信息；子字符串2：偏移;子字符串3:长度
            graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.alignOffset + this.currentLine[2], y + this.currentLine[3] * lineHeight, 0);
        }
        //改变字体颜色
        graphics.setColor(this.highlightColor);
        for (int i = 0; i < this.highlightLineCount; i++) {
            this.currentLine = ((int[])this.highlightLines.elementAt(i));
            this.alignOffset = 0;
            if (anchor == 17) {
                this.alignOffset = (-this.lineWidths[this.currentLine[3]] / 2);
            }
            graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.alignOffset + this.currentLine[2], y + this.currentLine[3] * lineHeight, 0);
        }
    }
    //绘制剪裁
    public void drawClipped(Graphics graphics, int x, int y, int lineHeight, int clipY, int clipHeight) {
        for (int i = 0; i < this.lineCount; i++) {
            this.currentLine = ((int[])this.lines.elementAt(i));
            // A row is drawn when its top lies strictly between clipY - lineHeight and clipY +
            // clipHeight, so a row partly above the band still draws.
            if ((y + this.currentLine[3] * lineHeight > clipY - lineHeight) && (y + this.currentLine[3] * lineHeight < clipY +  clipHeight)) {
                   // Full colour needs top + 10 >= clipY and top + 7 <= clipY + clipHeight; e.g.
                   // with clipY 100, clipHeight 60 and lineHeight 20, a top of 85 is drawn dim,
                   // 150 in full colour, and 155 dim.
                   if ((y + this.currentLine[3] * lineHeight + 10 >= clipY) && (y + this.currentLine[3] * lineHeight + 7 <= clipY + clipHeight))
                    graphics.setColor(this.textColor);
                else
                    graphics.setColor(this.dimColor);
                   graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2], y + this.currentLine[3] * lineHeight, 0);
            }
        }
        for (int i = 0; i < this.highlightLineCount; i++) {
            this.currentLine = ((int[])this.highlightLines.elementAt(i));
            if ((y + this.currentLine[3] * lineHeight > clipY - lineHeight) && (y + this.currentLine[3] * lineHeight < clipY +  clipHeight)) {
                graphics.setColor(this.highlightColor);
                graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2], y + this.currentLine[3] * lineHeight, 0);
                if (this.shadowEnabled == 1) {
                    graphics.setColor(shadowColor);
                    // The shadow is the same substring drawn one pixel to the right, after the
                    // highlighted text.
                    graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2] + 1, y + this.currentLine[3] * lineHeight, 0);
                }
            }
        }
        // The clip is reset to a fixed 240 by 320 region, whatever the caller had set.
        graphics.setClip(0, 0, 240, 320);
    }
    //绘制剪裁，支持居中
    public void drawAlignedClipped(Graphics graphics, int x, int y, int lineHeight, int clipY, int clipHeight, int anchor) {
        // Uses the same band test and dimming as drawClipped, plus centring for anchor 17;
        // highlighted rows get neither shadow nor dimming.
        for (int i = 0; i < this.lineCount; i++) {
            this.currentLine = ((int[])this.lines.elementAt(i));
            if ((y + this.currentLine[3] * lineHeight > clipY - lineHeight) && (y + this.currentLine[3] * lineHeight < clipY +  clipHeight)) {
                if ((y + this.currentLine[3] * lineHeight + 10 >= clipY) && (y + this.currentLine[3] * lineHeight + 7 <= clipY +  clipHeight))
                    graphics.setColor(this.textColor);
                else
                    graphics.setColor(this.dimColor);
                this.alignOffset = 0;
                if (anchor == 17) {
                    this.alignOffset = (-this.lineWidths[this.currentLine[3]] / 2);
                }
                graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.alignOffset + this.currentLine[2], y + this.currentLine[3] * lineHeight, 0);
            }
        }
        graphics.setColor(this.highlightColor);
        for (int i = 0; i < this.highlightLineCount; i++) {
            this.currentLine = ((int[])this.highlightLines.elementAt(i));
            if ((y + this.currentLine[3] * lineHeight > clipY - lineHeight) && (y + this.currentLine[3] * lineHeight < clipY + clipHeight)) {
                this.alignOffset = 0;
                if (anchor == 17) {
                    this.alignOffset = (-this.lineWidths[this.currentLine[3]] / 2);
                }
                graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.alignOffset + this.currentLine[2], y + this.currentLine[3] * lineHeight, 0);
            }
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a single row at y directly, with no row-height offset.
     */
    void drawRow(Graphics graphics, int x, int y, int row) {
        // A row past the end only logs a message.
        if (row >= this.rowCount) {
            System.out.println("超过字符串的行数");
            return;
        }
        graphics.setColor(this.textColor);
        int i = 0;
        while (i < this.lineCount) {
            this.currentLine = ((int[])this.lines.elementAt(i));
            if (this.currentLine[3] == row) {
                graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2], y, 0);
            } else if (this.currentLine[3] > row) {
                // Segments are appended in row order, so the first segment past the row ends the
                // search.
                break;
            }
            i++;
        }
        graphics.setColor(this.highlightColor);
        for (i = 0; i < this.highlightLineCount; i++) {
            this.currentLine = ((int[])this.highlightLines.elementAt(i));
            if (this.currentLine[3] == row) {
                graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2], y, 0);
            } else if (this.currentLine[3] > row) {
                break;
            }
        }
    }

    /**
     * Draws a single row only up to clipIndex index positions past the row's first index, so
     * increasing clipIndex reveals the row character by character.
     */
    void drawRowClipped(Graphics graphics, int x, int y, int row, int clipIndex) {
        if (row >= this.rowCount) {
            System.out.println("超过字符串的行数");
            return;
        }
        graphics.setColor(this.textColor);
        int i = 0;
        while (i < this.lineCount) {
            this.currentLine = ((int[])this.lines.elementAt(i));
            // Earlier rows are skipped, and a later row ends the loop.
            if (this.currentLine[3] <= row) {
                if (this.currentLine[3] == row) {
                    if (this.currentLine[0] <= this.bounds[0][row] + clipIndex) {
                        // Example: the row begins at 10 and clipIndex is 4, so segment {10, 6} is
                        // cut to 4 characters (10 to 13). Segment {17, 3} starts past 14, so the
                        // loop stops, because later segments start later still. Marker characters
                        // count toward clipIndex because they occupy indexes.
                        if (this.currentLine[0] + this.currentLine[1] - this.bounds[0][row] > clipIndex) {
                            graphics.drawSubstring(this.text, this.currentLine[0], this.bounds[0][row] + clipIndex - this.currentLine[0], x + this.currentLine[2], y, 0);
                        } else {
                            graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2], y, 0);
                        }
                    }
                    else
                        break;
                }
            } else {
                break;
            }
            i++;
        }
        graphics.setColor(this.highlightColor);
        for (i = 0; i < this.highlightLineCount; i++) {
            this.currentLine = ((int[])this.highlightLines.elementAt(i));
            if (this.currentLine[3] <= row) {
                if (this.currentLine[3] == row) {
                    if (this.currentLine[0] <= this.bounds[0][row] + clipIndex){
                        if (this.currentLine[0] + this.currentLine[1] - this.bounds[0][row] > clipIndex)
                            graphics.drawSubstring(this.text, this.currentLine[0], this.bounds[0][row] + clipIndex - this.currentLine[0], x + this.currentLine[2], y, 0);
                        else
                            graphics.drawSubstring(this.text, this.currentLine[0], this.currentLine[1], x + this.currentLine[2], y, 0);
                    } else {
                        break;
                    }
                }
            } else
                break;
        }
    }

    //'/'换行，'#'在普通段和高亮段之间切换
    void layout() {
        // Splits text from startIndex into segments {start, length, x offset, row}. A '/' ends the
        // row. A '#' switches between normal and highlighted segments on the same row. A character
        // that would push a non-empty row past maxWidth starts a new row. Marker characters belong
        // to no segment but still take up positions in the text's index space.
        this.lines.removeAllElements();//删除所有在Vector中所有的元素
        this.highlightLines.removeAllElements();//删除高亮行Vector中的元素
        int length = this.text.length();//备份原有文字的长度
        int start = this.startIndex;//备份起始索引
        int pos = this.startIndex;//备份起始索引
        int width = 0;//文字宽度
        this.rowCount = 0;//行数
        this.lineCount = 0;
        // 0 for normal, 1 for highlighted; the first segment is always normal.
        int highlighted = 0;
        this.highlightLineCount = 0;
        // Pixel offset of the next segment within its row. A '#' sets it to the width so far, so
        // text after a colour switch continues where the previous segment stopped.
        int indent = 0;

        while (true) {
            if (highlighted == 0)//是否处于高亮段?不是
            {
                if (pos >= length) {
                    // Reaching the end always closes a segment and a row, so rowCount is at least
                    // 1, and a trailing '/' leaves an empty last row.
                    int[] line = { start, length - start, indent, this.rowCount };
                    this.lines.addElement(line);
                    this.rowCount += 1;
                    this.lineCount += 1;
                    break;
                }
                if (this.text.charAt(pos) == '/') {
                    int[] line = { start, pos - start, indent, this.rowCount };
                    this.lines.addElement(line);
                    this.rowCount += 1;
                    this.lineCount += 1;
                    start = pos + 1;
                    // pos is set one before start because the pos++ at the end of the loop brings
                    // it back to start.
                    pos = start - 1;
                    width = 0;
                    indent = 0;
                } else if (this.text.charAt(pos) == '#') {
                    int[] line = { start, pos - start, indent, this.rowCount };
                    this.lines.addElement(line);
                    this.lineCount += 1;
                    start = pos + 1;
                    pos = start - 1;
                    highlighted = 1;
                   // width is kept across '#', so it measures the whole row. Example: "ab#cd#e"
                   // with room gives normal {0,2,0,0}, highlighted {3,2,w(ab),0} and normal
                   // {6,1,w(abcd),0}, all on row 0.
                   indent = width;
                } else {
                    int charWidth = this.font.charWidth(this.text.charAt(pos));
                    // Requiring width > 0 gives each row at least one character, so a character
                    // wider than maxWidth takes a row by itself instead of wrapping forever.
                    if (width + charWidth > this.maxWidth && width > 0) {
                        int[] line = { start, pos - start, indent, this.rowCount };
                        this.lines.addElement(line);
                        this.rowCount += 1;
                        this.lineCount += 1;
                        // start is pos, not pos + 1, so the overflowing character is examined
                        // again at the start of the new row.
                        start = pos;
                        pos = start - 1;
                        width = 0;
                        indent = 0;
                    } else {
                        width += charWidth;
                    }
                }
                pos++;
            } else {
                // Highlighted mode follows the same rules, but segments go to highlightLines.
                if (pos >= length) {
                    int[] line = { start, length - start, indent, this.rowCount };
                    this.highlightLines.addElement(line);
                    this.rowCount += 1;
                    this.highlightLineCount += 1;
                    break;
                }
                if (this.text.charAt(pos) == '/') {
                    int[] line = { start, pos - start, indent, this.rowCount };
                    this.highlightLines.addElement(line);
                    this.rowCount += 1;
                    this.highlightLineCount += 1;
                    start = pos + 1;
                    pos = start - 1;
                    width = 0;
                    indent = 0;
                } else if (this.text.charAt(pos) == '#') {
                    int[] line = { start, pos - start, indent, this.rowCount };
                    this.highlightLines.addElement(line);
                    this.highlightLineCount += 1;
                    start = pos + 1;
                    pos = start - 1;
                    highlighted = 0;
                    indent = width;
                } else {
                    int charWidth = this.font.charWidth(this.text.charAt(pos));
                    if (width + charWidth > this.maxWidth && width > 0) {
                        int[] line = { start, pos - start, indent, this.rowCount };
                        this.highlightLines.addElement(line);
                        this.rowCount += 1;
                        this.highlightLineCount += 1;
                        start = pos;
                        pos = start - 1;
                        width = 0;
                        indent = 0;
                    } else {
                        width += charWidth;
                    }
                }
                pos++;
            }
        }
        // Both tables are sized by rowCount, so every segment's row indexes inside them.
        this.bounds = new int[2][this.rowCount];
        // Keeps the smallest segment start seen for each row, treating 0 as not yet set; the scan
        // starts at the second element of each vector.
        for (int i = 1; i < this.lineCount; i++) {
            if ((this.bounds[0][((int[])this.lines.elementAt(i))[3]] > ((int[])this.lines.elementAt(i))[0]) || (this.bounds[0][((int[])this.lines.elementAt(i))[3]] == 0)) {
                this.bounds[0][((int[])this.lines.elementAt(i))[3]] = ((int[])this.lines.elementAt(i))[0];
            }
        }
        for (int i = 1; i < this.highlightLineCount; i++) {
            if ((this.bounds[0][((int[])this.highlightLines.elementAt(i))[3]] > ((int[])this.highlightLines.elementAt(i))[0]) || (this.bounds[0][((int[])this.highlightLines.elementAt(i))[3]] == 0)) {
                this.bounds[0][((int[])this.highlightLines.elementAt(i))[3]] = ((int[])this.highlightLines.elementAt(i))[0];
            }
        }

        // Row 0 always begins at startIndex.
        this.bounds[0][0] = this.startIndex;
        this.lineWidths = new int[this.rowCount];
        for (int i = 0; i < this.lineCount; i++) {
            // bounds[1] keeps the furthest segment end on the row minus the row's first index;
            // e.g. segments {3,2} and {6,1} on a row starting at 3 give 4.
            if (this.bounds[1][((int[])this.lines.elementAt(i))[3]] < ((int[])this.lines.elementAt(i))[0] + ((int[])this.lines.elementAt(i))[1] - this.bounds[0][((int[])this.lines.elementAt(i))[3]]) {
                this.bounds[1][((int[])this.lines.elementAt(i))[3]] = (((int[])this.lines.elementAt(i))[0] + ((int[])this.lines.elementAt(i))[1] - this.bounds[0][((int[])this.lines.elementAt(i))[3]]);
            }
            // Adds substringWidth of each segment, so marker characters contribute nothing.
            this.lineWidths[((int[])this.lines.elementAt(i))[3]] += this.font.substringWidth(this.text, ((int[])this.lines.elementAt(i))[0], ((int[])this.lines.elementAt(i))[1]);
        }
        for (int i = 0; i < this.highlightLineCount; i++) {
            if (this.bounds[1][((int[])this.highlightLines.elementAt(i))[3]] < ((int[])this.highlightLines.elementAt(i))[0] + ((int[])this.highlightLines.elementAt(i))[1] - this.bounds[0][((int[])this.highlightLines.elementAt(i))[3]]) {
                this.bounds[1][((int[])this.highlightLines.elementAt(i))[3]] = (((int[])this.highlightLines.elementAt(i))[0] + ((int[])this.highlightLines.elementAt(i))[1] - this.bounds[0][((int[])this.highlightLines.elementAt(i))[3]]);
            }
            this.lineWidths[((int[])this.highlightLines.elementAt(i))[3]] += this.font.substringWidth(this.text, ((int[])this.highlightLines.elementAt(i))[0], ((int[])this.highlightLines.elementAt(i))[1]);
        }
    }
}
