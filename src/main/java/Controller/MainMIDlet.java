package Controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Main midlet which launches the game and holds shared helpers.
 */

public class MainMIDlet extends MIDlet {
    /* <VARIABLES... */

    static boolean initialized = false;

    // Main game canvas.
    GameCanvas canvas;

    // Display of this MIDlet.
    Display display;

    static boolean started = true;

    public static boolean soundOn;

    public static boolean fullScreen;

    // Whether phone is Nokia phone.
    public static boolean isNokia;

    public static boolean restart;

    static int resourceCount;

    public static boolean debugMode = false;

    // Palette colour replacement tables, indexed by resource.
    static byte[][] paletteSwaps;

    static byte[][] pngChunkTypes = {
            // PNG signature
            {-119, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A},
            // IHDR
            {0x49, 0X48, 0x44, 0x52},
            // PLTE
            {0x50, 0x4C, 0x54, 0x45},
            // tRNS
            {0x74, 0x52, 0x4E, 0x53},
            // IDAT
            {0x49, 0x44, 0x41, 0x54},
            // IEND
            {0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, -82, 0x42, 0x60, -126}};
    /*
     * <... VARIABLES>
     */

    /*
     * <MIDlet LIFE CYCLE...>
     */

    /**
     * Constructor, adds main canvas.
     */
    public MainMIDlet() {
        // Check whether is a Nokia phone.
        try {
            // getProperty returns null when the property is undefined, and the catch turns that
            // into false.
            isNokia = System.getProperty("microedition.platform")
                    .startsWith("Nokia");
        } catch (Exception e) {
            isNokia = false;
        }

        // Start main canvas.
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(canvas);

    }

    /**
     * Called by the application management software in order to bring the
     * MIDlet into the activate state.
     */
    protected void startApp() throws MIDletStateChangeException {
    }

    /**
     * Called by the application management software to indicate that the MIDlet
     * has entered the paused state.
     */
    protected void pauseApp() {
        canvas.hideNotify();
    }

    /**
     * Called by the application management software in order to inform the
     * MIDlet that it should terminate unconditionally and enter Destroyed
     * state.
     */
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {

    }

    /**
     * Called by application to notify MIDlet has been destroyed, calls destroy
     * method.
     */
    public final void exitApp() {
        try {
            // If destroyApp throws, notifyDestroyed is skipped and the exception dropped.
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException ex) {
        }
    }

    // Opens the home page in the platform browser.
    public void openHomePage() {
        try {
            platformRequest("http://portal.example/go/home");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Called once, as playMusic("", -1) when a level has loaded. An id of -1 means no track, which
    // GameCanvas.playMusic(int) ignores too; the canvas starts each screen's track in updateMusic.
    public static void playMusic(String name, int id) {
    }
    /*
     * <MIDlet LIFE CYCLE>
     */

    /*
     * <RECORD STORE...>
     */

    /**
     * Reads specific record store.
     */
    public static byte[] readRecord(String RMSName) {
        // Only record 1 is read; an empty store or any failure gives null.
        byte[] dataRead = null;
        try {
            // Opens a record store with the given name, creating it if
            // necessary.
            RecordStore rs = RecordStore.openRecordStore(RMSName, true);

            // Check the value of record.
            if (rs.getNumRecords() == 0)
                dataRead = null;
            else
                dataRead = rs.getRecord(1);

            // Closes the record store to release resources and enforce
            // consistency.
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return dataRead;
    }

    /**
     * Writes data to specific record store.
     */
    public static void writeRecord(byte[] data, String RMSName) {
        RecordStore rs = null;
        try {
            // One record per store; any failure, null data included, is silently dropped.
            rs = RecordStore.openRecordStore(RMSName, true);
            // The ID of the first record is 1
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }

    }

    /**
     * Restores int values from data stored.
     */
    public static int[] bytesToInts(byte[] data, int len) {
        // Always returns len ints; null data gives all zeros, and data shorter than 4 * len leaves
        // the rest zero once the read hits the end.
        int[] targetInts = new int[len];
        if (data != null) {
            DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(data));
            try {
                if (data != null) {
                    for (int i = 0; i < targetInts.length; i++) {
                        targetInts[i] = dis.readInt();
                    }
                }
                dis.close();
            } catch (IOException e) {
            }
        }
        return targetInts;
    }

    /**
     * Converts int values to bytes for storage.
     */
    public static byte[] intsToBytes(int[] ints) {
        // Each int becomes 4 big-endian bytes, the layout bytesToInts reads: {1} gives 00 00 00
        // 01.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < ints.length; i++)
                dos.writeInt(ints[i]);
        } catch (IOException e) {
        }
        byte[] data = baos.toByteArray();
        try {
            dos.close();
            baos.close();
        } catch (IOException e) {
        }
        return data;
    }

    /*
     * <... RECORD STORE>
     */

    /*
     * <TEXT PROCESS...>
     */

    /**
     * Counts specific character.
     */
    static int countChar(String s, char token) {

        int pos, i = 0;

        // "a@b@" counts 2.
        do {
            if ((pos = s.indexOf(token)) != -1) {
                i++;
                s = s.substring(pos + 1);
            }
        } while (pos != -1);

        return i;
    }

    /**
     * Splits text into rows at '@', each row into lines at '$'.
     */
    static TextLayout[][] createTextRows(String text, Font font, int maxWidth,
                                         int startIndex) {
        int pos = 0, start = 0;
        int tempCount = countChar(text, '@');
        // There is always one more row than '@' marks, so empty text gives one row and a trailing
        // '@' an empty last row.
        TextLayout[][] myText = new TextLayout[++tempCount][];

        for (int j = 0; j < tempCount; ++j, start = pos + 1) {
            pos = text.indexOf('@', start);
            if (pos == -1)
                myText[j] = createTextLine(text.substring(start), font,
                        maxWidth, startIndex);
            else
                myText[j] = createTextLine(text.substring(start, pos), font,
                        maxWidth, startIndex);
        }
        return myText;
    }

    /**
     * Creates lines of text, split at '$'.
     */
    static TextLayout[] createTextLine(String text, Font font, int maxWidth,
                                       int startIndex) {
        int pos = 0, start = 0;
        int tempCount = countChar(text, '$');
        // Same rule with '$': one more line than marks.
        TextLayout[] myText = new TextLayout[++tempCount];

        for (int j = 0; j < tempCount; ++j, start = pos + 1) {
            pos = text.indexOf('$', start);
            if (pos == -1)
                myText[j] = new TextLayout(text.substring(start), font,
                        maxWidth, startIndex);
            else
                myText[j] = new TextLayout(text.substring(start, pos), font,
                        maxWidth, startIndex);
        }
        return myText;
    }

    /*
     * <... TEXT PROCESS>
     */

    /*
     * <IMAGE PROCESS...>
     */

    /**
     * Load image.
     */
    public static Image loadImage(String name) {

        Image image = null;

        try {
            // First image of resource 0, no palette swap; any failure gives null.
            image = loadImages("/" + name, 0, 0)[0];
        } catch (Exception e) {
            System.out.println("初始化图片<" + name + ">失败");
        }

        return image;
    }

    /**
     * Create image.
     */
    static Image createImageFromPath(String name) {

        Image image = null;

        try {
            image = Image.createImage("/" + name);
        } catch (IOException e) {
            System.out.println("初始化图片<" + name + ">失败");
        }

        return image;
    }

    /**
     * Draws the part of an image at (srcX, srcY) of size w x h at (x, y).
     */
    public void drawClippedImage(Graphics g, Image img, int x, int y,
                                 int srcX, int srcY, int w, int h) {
        g.setClip(canvas.clipX, canvas.clipY, canvas.clipWidth,
                canvas.clipHeight);
        // The clip is cut to the destination rectangle inside the canvas area and the image
        // shifted so its (srcX, srcY) lands at (x, y): source (16, 0) at (100, 50) places the
        // image at (84, 50).
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        // The clip ends as the whole screen, not as it was on entry.
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    }

    /**
     * Draw outlined string.
     */
    public static void drawOutlinedString(Graphics g, String txt,
                                          int textColor, int borderColor, int x, int y, int hAnchor, int borderStyle) {
        g.setColor(borderColor);
        // The border goes first so the text sits on top: 0 draws a down-right shadow, 1 a four-way
        // outline, 2 a right offset, any other value no border.
        if (borderStyle == 0) {
            g.drawString(txt, x + 1, y + 1, hAnchor);
        } else if (borderStyle == 1) {
            g.drawString(txt, x + 1, y, hAnchor);
            g.drawString(txt, x - 1, y, hAnchor);
            g.drawString(txt, x, y - 1, hAnchor);
            g.drawString(txt, x, y + 1, hAnchor);
        } else if (borderStyle == 2) {
            g.drawString(txt, x + 1, y, hAnchor);
        }
        g.setColor(textColor);
        g.drawString(txt, x, y, hAnchor);
    }

    /**
     * Reads a little-endian int of len bytes; the last byte keeps its sign.
     */
    public static final int readIntLE(byte[] data, int start, int len) {
        int val = 0;
        // Bytes are combined from the last down to the first and only the last keeps its sign:
        // {0x34, 0x12, 0x00} gives 0x1234, {0x34, 0x12, 0xFF} gives 0xFFFF1234.
        for (int i = len; --i >= 0; )
            val = (val << 8) | data[i + start]
                    & ((i == len - 1) ? 0xFFFFFFFF : 0xFF);
        return val;
    }

    /*
     * <... IMAGE PROCESS>
     */

    /*
     * <RESOURCE PROCESS...>
     */

    // Current resource stream.
    static DataInputStream resourceStream = null;

    // Current resource file name.
    static String resourceName = "";

    // Current resource index.
    static int resourceIndex = -1;

    // Current resource offsets.
    static int[] resourceOffsets = null;

    // Current resource byte buffer.
    static byte[] resourceBuffer;

    static byte[] tempBuffer = new byte[4];

    /**
     * Running total of bytes read and skipped from resource files; nothing here resets it.
     */
    public static int resourceBytesRead;

    /**
     * Read raw data from resource.
     */
    private final static byte[] readResource(String resFileName, int resourceID) {
        int pos = 0;

        try {
            boolean sameFile = resFileName.equals(resourceName);
            // The stream sits at resourceOffsets[resourceIndex + 1] after a read, so a later
            // resource of the same file is reached by skipping forward. An earlier or different
            // one reopens the file, and the same one returns the cached buffer.
            if (resourceStream != null)
                if (sameFile && resourceID > resourceIndex)
                    pos = resourceOffsets[resourceID]
                            - resourceOffsets[resourceIndex + 1];
                else if (!sameFile || resourceID != resourceIndex
                        || resourceBuffer == null) {
                    resourceStream.close();
                    resourceStream = null;
                    resourceBuffer = null;
                } else {
                    // This is the shared cached array, not a copy; changing it changes what later
                    // calls return.
                    return resourceBuffer;
                }

            // After any load, a negative id closes the stream, drops the buffer and returns null.
            if (resourceID < 0)
                return null;

            if (resourceStream == null) {
                // The name has to be absolute, starting with "/" as loadImage adds.
                resourceStream = new DataInputStream(MainMIDlet.class.getResourceAsStream(resFileName));
                // The table is already parsed, so the 3-byte count and the count 3-byte offsets
                // are skipped: 10 offsets make 33 bytes.
                if (sameFile) {
                    resourceBytesRead += resourceStream
                            .skipBytes((resourceOffsets.length + 1) * 3);
                } else {
                    // Header: 3-byte entry count, then 3-byte offsets.
                    byte[] header = new byte[3];
                    resourceStream.readFully(header);
                    resourceBytesRead += header.length;

                    // Offsets count from the end of this table and the last one only marks where
                    // the previous resource ends, so valid ids run from 0 to count - 2.
                    int count = readIntLE(header, 0, 3);
                    byte[] tmp = new byte[count * 3];
                    resourceOffsets = new int[count];
                    resourceStream.readFully(tmp);
                    resourceBytesRead += tmp.length;
                    for (int i = 0; i < count; i++)
                        resourceOffsets[i] = readIntLE(tmp, i * 3, 3);
                    tmp = null;

                    resourceName = resFileName;
                }

                pos = resourceOffsets[resourceID];
            }

            // Offsets {0, 120, 300} give resource 1 a length of 180 bytes.
            int len = resourceOffsets[resourceID + 1]
                    - resourceOffsets[resourceID];
            resourceIndex = resourceID;
            resourceBuffer = new byte[len];
            resourceBytesRead += resourceStream.skipBytes(pos);
            resourceStream.readFully(resourceBuffer);
            resourceBytesRead += len;

            return resourceBuffer;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Callers pass rMatrix with at least 5 slots and the resource id in slot 0; width, height,
     * length and the ragged flag come back in slots 1 to 4.
     */
    public final static short[] loadShortArray(String resFileName, int[] rMatrix) {

        byte[] aData = null;
        int iA = 0, iL = 0, iW = 0, iH = 0, iN = 0, iO;
        short[] arr = null;

        if ((aData = readResource(resFileName, rMatrix[0])) != null) {

            iA = 0;

            int iW_H = 0;
            iN = 0;

            // The header is a big-endian int: top 16 bits width, bit 15 a ragged flag, low 15 bits
            // height.
            for (; iA < 4; iW_H = (iW_H << 8) | (aData[iA++] & 0xff))
                ;

            iW = iW_H >>> 16;
            iH = iW_H & 0x7fff;
            iO = (iW_H & 0x8000) > 0 ? 1 : 0;
            // Ragged data holds iW row lengths followed by values, iH in all; otherwise iW * iH
            // values. Header 00 03 00 04 gives 12 values; 00 03 80 09 gives 3 lengths plus 9
            // values.
            iL = iO != 0 ? iH + iW : iW * iH;

            arr = new short[iL];
            iN = 0;
            // A 0x80 byte starts a run: the next short holds the run kind in
            // its top 4 bits and the run length in the low 12 bits.
            while (iN < iL) {

                // Any byte other than 0x80 is one sign-extended value, so 0x80 itself can only be
                // stored inside a run.
                int val = aData[iA++];

                if (val == (byte) 0x80) {

                    iW_H = aData[iA++] << 8 | aData[iA++] & 0xff;
                    int run = iW_H & 0xfff;

                    // The control short is sign-extended, so a top nibble of 8 or more falls to
                    // the default case; a run holds at most 4095 values. Bytes 80 20 05 07 write
                    // five 7s.
                    switch (iW_H >> 12) {

                        case 0x02:
                            val = aData[iA++];
                            while (run-- > 0)
                                arr[iN++] = (short) val;
                            break;

                        case 0x01:

                            while (run-- > 0) {

                                arr[iN] = (short) (aData[iA++] << 8);
                                arr[iN++] |= aData[iA++] & 0xff;
                            }

                            break;

                        default:
                            val = (short) (aData[iA++] << 8) | aData[iA++]
                                    & 0xff;
                            while (run-- > 0)
                                arr[iN++] = (short) val;
                    }

                } else {

                    arr[iN++] = (short) val;
                }

            }

            rMatrix[1] = iW;
            rMatrix[2] = iH;
            rMatrix[3] = iL;
            rMatrix[4] = iO != 0 ? 1 : 0;
        }

        return arr;
    }

    public final static short[][] loadShortMatrix(String resFileName,
                                                  int resourceID) {
        short[][] mShort = null;
        short[] mShort_L = null;
        int[] rMatrix = {resourceID, 0, 0, 0, 0};

        try {
            if ((mShort_L = loadShortArray(resFileName, rMatrix)) != null) {
                int mW = rMatrix[1];
                int mH = rMatrix[2];
                int mL = rMatrix[3];
                boolean aLine = rMatrix[4] == 1;
                int n = aLine ? mW : 0;
                int l = 0;
                mShort = new short[mW][];

                int iTemp = mL;
                // Rows fill from the end backwards, last row first. Ragged width 2 with {1, 2, a,
                // b, c} gives rows {a} and {b, c}; a zero length makes an empty row and moves on.
                while (iTemp > n) {
                    if (l == 0) {
                        mW--;
                        l = aLine ? mShort_L[mW] : mH;
                        mShort[mW] = new short[l];
                    }
                    if (l > 0)
                        mShort[mW][--l] = mShort_L[--iTemp];
                }

                // Rows never reached, such as leading zero-length rows, get empty arrays so no
                // entry stays null.
                while (mW > 0)
                    mShort[--mW] = new short[0];

                mShort_L = null;

            }
        } catch (Exception e) {
            System.out.println("加载数据<" + resFileName + ";" + resourceID + ">失败");
        }

        return mShort;
    }

    public final static byte[][] loadByteMatrix(String resFileName,
                                                int resourceID) {
        byte[][] mByte = null;

        short[][] mShort = null;

        if ((mShort = loadShortMatrix(resFileName, resourceID)) != null) {
            int m_w = mShort.length;
            int row = mShort[0].length;
            mByte = new byte[m_w][];
            while (--m_w >= 0) {
                row = mShort[m_w].length;
                mByte[m_w] = new byte[row];
                while (--row >= 0)
                    mByte[m_w][row] = (byte) mShort[m_w][row];
                row = 0;
            }
            mShort = null;
        }

        return mByte;
    }

    public final static String loadStringResource(String resFileName,
                                                  int resourceID) {
        String string = null;
        byte[] data = null;
        int i = 1;
        if ((data = readResource(resFileName, resourceID)) != null) {

            char key = 0xAAAA;

            // The first 2 bytes are skipped; each later little-endian 2-byte unit XORed with
            // 0xAAAA is one char, so 8 bytes give 3 chars and an odd last byte is dropped.
            char[] chars = new char[data.length / 2 - 1];

            while (i < data.length / 2)
                chars[i - 1] = (char) (readIntLE(data, i++ << 1, 2) ^ key);

            string = new String(chars);
            chars = null;
        }
        return string;
    }

    public final static String[] loadStringArray(String resFileName,
                                                 int resourceID) {

        String str = loadStringResource(resFileName, resourceID);

        String[] arr = null;

        int iN = 0;

        // Text is "count|item|item..."; "3|a|b|c" gives {"a", "b", "c"}, the last item running to
        // the end without a trailing bar.
        int iA = 0, iE = str.indexOf("|", iA);

        int count = Integer.parseInt(str.substring(iA, iE));
        arr = new String[count];

        iA = iE + 1;

        while (iN < count) {
            arr[iN++] = (iE = str.indexOf("|", iA)) > 0 ? str.substring(iA,
                    iE) : str.substring(iA);
            iA = iE + 1;
        }

        str = null;

        return arr;

    }

    // Rebuilds PNG images from stored chunks, optionally swapping palette
    // colours with the resource's replacement table.
    public final static Image[] loadImages(String resFileName, int resourceID,
                                           int swapIndex) {
        Image[] images = null;

        try {
            byte[] chunk;
            byte[][] pngChunks;
            byte[] data = null;
            int pos = 0, end = 0, // positions...
                    cpi = 0, // cpi --> chunk index of pallete...
                    nImages = 0, // number of images...
                    nHTrans = 0; // number of transformed images...
            int i, l, temp, nChunks;

            byte[] swapTable = null;

            if ((data = readResource(resFileName, resourceID)) != null) {

                // Layout: 1 unsigned byte with the image count, then for each image 1 chunk-count
                // byte followed by its chunks; signature and IEND are added around them.
                nImages = data[pos++] & 0xff;

                images = new Image[nImages];

                for (int p = 0; p < nImages; p++) {

                    nChunks = data[pos++];
                    pngChunks = new byte[nChunks + 2][];

                    pngChunks[0] = pngChunkTypes[0];
                    pngChunks[nChunks + 1] = pngChunkTypes[5];

                    for (i = 1; i <= nChunks; i++) {
                        chunk = null;
                        // Stored chunk: 2-byte big-endian data length, 1-byte index into
                        // pngChunkTypes, then the data and its 4-byte CRC; the rebuilt chunk gets
                        // a 4-byte length and the type in front.
                        l = data[pos++] << 8 | data[pos++] & 0xff;

                        if ((temp = data[pos++]) == 2)
                            cpi = i;

                        // 12 bytes more: length, type and CRC

                        pngChunks[i] = new byte[(chunk = new byte[l + 12])
                                .length];

                        // Only bytes 2 and 3 of the fresh zeroed array are set, so the written
                        // length holds just the low 16 bits.
                        chunk[2] |= l >>> 8;
                        chunk[3] |= l & 0xff;

                        System.arraycopy(pngChunkTypes[temp], 0, chunk, 4, 4);
                        System.arraycopy(data, pos, chunk, 8, l + 4);
                        pos += l + 4;
                        pngChunks[i] = chunk;
                        chunk = null;
                    }

                    // Runs only when a replacement is asked for and the table is longer than 7
                    // bytes; cpi is the index of the last chunk of type 2 (PLTE) in this image.
                    if (swapIndex > 0 && paletteSwaps[resourceID].length > 7) {

                        swapTable = paletteSwaps[resourceID];

                        i = 0;

                        // The scan stops 4 bytes short of the end so it never touches the stored
                        // CRC, which is then recomputed over the palette as it stands after
                        // replacement.
                        end = pngChunks[temp = cpi].length - 4;

                        // CRC register after the chunk type
                        l = 0xB45776AA;
                        int off = 8;
                        while (off < end) {
                            // Table layout: byte 0 is k, then entries of one 3-byte source colour
                            // followed by k 3-byte replacements, and swapIndex picks the
                            // replacement, counting from 1. With k = 2 each entry spans 9 bytes:
                            // source at 1..3, replacements at 4..6 and 7..9.
                            for (i = 1; i < swapTable.length; i += 3
                                    * swapTable[0]) {

                                // The non-short-circuit & makes all three i++ run for every entry,
                                // so i always moves by exactly 3 before the step of 3 *
                                // phaseProplus[0]; with && a mismatch would leave i partway
                                // through an entry.
                                if ((pngChunks[temp][off] == swapTable[i++])
                                        & (pngChunks[temp][off + 1] == swapTable[i++])
                                        & (pngChunks[temp][off + 2] == swapTable[i++])) {
                                    System.arraycopy(
                                            swapTable,
                                            i + (swapIndex - 1) * 3,
                                            pngChunks[temp], off, 3);
                                    break;

                                }
                            }
                            for (i = 0; i < 3; i++)
                                l = crc32Update(pngChunks[temp][off++], l);
                        }
                        l = ~l;

                        // The inverted register overwrites the chunk's last 4 bytes, high byte
                        // first.
                        for (i = 24; i >= 0; i -= 8)
                            pngChunks[temp][off++] = (byte) (l >> i);
                        nHTrans++;
                    }

                    // temp contains value of total image length
                    for (i = temp = 0; i < pngChunks.length; i++)
                        temp += pngChunks[i].length;

                    chunk = new byte[temp];
                    cpi = 0;
                    for (i = 0; i < pngChunks.length; i++) {
                        System.arraycopy(pngChunks[i], 0, chunk, cpi,
                                pngChunks[i].length);
                        cpi += pngChunks[i].length;
                    }

                    images[p] = Image.createImage(chunk, 0, temp);
                    chunk = null;
                    pngChunks = null;
                }

            }
        } catch (Exception e) {
            System.out.println("初始化图片数据错误");
        }

        return images;
    }

    // CRC-32 update for one byte.
    static int crc32Update(byte val, int oldCRC) {
        oldCRC ^= val & 0xff;
        for (int i = 0; i < 8; i++)
            if ((oldCRC & 0x01) != 0)
                oldCRC = (oldCRC >>> 1) ^ 0xEDB88320;
            else
                oldCRC = oldCRC >>> 1;
        return oldCRC;
    }
    /*
     * <... RESOURCE PROCESS>
     */

    // A short value which denotes screen width.
    public static final short screenWidthKey = 240;

    // A short value which denotes screen height.
    public static final short screenHeightKey = 320;

    public static boolean caseFlag = false;
    public static boolean exitFlag = false;

    // Low-memory build: portraits and text backgrounds are not loaded, walk images per map.
    public static boolean lowMemory = false;

    // Touch input; the canvas sets it when a pointer event arrives on a 240 wide screen.
    public static boolean touchEnabled = false;

    // Edition: the trial ends at script action 99 with the trial message.
    public static final boolean trialEdition = true;
    public static final boolean demoEdition = false;

    // Start-up logos: the GameCanvas constructor sets skipLogos; the operator and CP logos are off.
    public static boolean skipLogos = false;
    public static boolean showCpLogo = false;
    public static boolean cpPartner = false;

    // One shared fight background instead of one per map.
    public static boolean useCommonMap = false;

    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
}
