/*
 * Runs a book reader screen with three states: a chapter list, a reading page, and a settings
 * panel drawn over the page. paint and handleKey both dispatch on state. Choosing a chapter loads
 * book/<index>.txt as UTF-8 into tempText. paginate splits it into areas_xy, one start/length pair
 * per visible row; scrollForward and scrollBack shift those rows one at a time, and drawReading
 * renders them. The int array set is read from and written to the record "DarkLight". It holds
 * font, colour and background indices in slots 0 to 2, three bookmark offsets per chapter after
 * them, and a saved flag in its last slot.
 */
package ui;

import Controller.GameCanvas;
import Controller.MainMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 书籍阅读界面：目录、正文和设置菜单
 */
public class MapView {
    /**
     * Screen width, copied from the controller once in the constructor; all layout in this class
     * is derived from it and scH.
     */
    final int scW;

    final int scH;


    /**
     * Font of the reading page, always one of m_fonts; layoutText replaces it whenever the size
     * setting changes.
     */
    Font m_font;

    /**
     * Font of the chapter list and the settings panel, taken from the controller.
     */
    final Font m_menuFont;

    final Font m_normalFont;

    final Font m_bigFont;

    final char NEW_LINE = '\n';


    /**
     * Row pitch of the page, font height plus 4 px, set by layoutText; it stays zero until the
     * first chapter is opened.
     */
    int m_lineHeight;

    int m_bgColor;

    int m_fontColor;

    /**
     * Number of text rows on a page, rounded up so that a partly visible last row is still laid
     * out and then clipped.
     */
    int m_lineCount;


    /**
     * Height of the bottom bar that holds the two soft-key tabs; the page area ends above it.
     */
    public final int m_pageBottomTabHeight;

    final int m_leftAndRightW;

    final int m_topAndBottomW;

    /**
     * Width available for one row of text; paginate and both scroll methods break rows against it.
     */
    final int m_pageW;

    /**
     * Height of the text area: the screen minus the bottom bar and both 15 px margins.
     */
    final int m_pageH;

    /**
     * Start offset of the top row, set to 0 on opening a chapter and to the new top row's start by
     * scrollForward.
     */
    int m_indexBegin;

    boolean bRead;

    public final int MODE_CONTENTS = 1;

    public final int MODE_READING = 2;

    final int MODE_SETTINGS = 3;

    /**
     * Current screen; it starts on the chapter list.
     */
    public int state = MODE_CONTENTS;

    /**
     * Visible rows of the page: entry [i][0] is a char offset into tempText and [i][1] is the char
     * count. Rows past the end of the text stay {0, 0}.
     */
    int[][] areas_xy;

    /**
     * Text of the opened chapter; it is set to null when the chapter list is left with key -7.
     */
    String tempText;

    /**
     * Length of tempText, or 0 after layoutText is asked to start at or past the end of the text.
     */
    int textLength;

    /**
     * Persisted settings: 3 display indices, then 3 bookmark offsets per chapter at 3 + 3 *
     * chapter + slot, then the saved flag. An offset of 0 means an empty bookmark.
     */
    int[] set;

    /**
     * Scan cursors shared by paginate, scrollForward and scrollBack; between calls they hold only
     * scratch positions.
     */
    int index_Begin;

    int index_End;

    /**
     * Row that paginate is filling.
     */
    int line;

    GameCanvas controller;

    /**
     * Layout values recomputed on each draw of the chapter list or settings panel and adjusted in
     * place while drawing, so they only mean something inside one draw call.
     */
    int m_settingX;

    int m_settingY;

    int m_settingMenuW;

    /**
     * Height of a chapter tab in drawMenu; drawSettings reuses it for the panel height.
     */
    int ciH;

    /**
     * Gap between chapter tabs in drawMenu, and the full row pitch in drawSettings.
     */
    int ciInterval;

    int tagsCount;

    int m_optListH;

    int m_optListY;

    /**
     * Chapter titles in list order. Index i opens resource book/i.txt and uses bookmark slots 3 +
     * 3 * i through 5 + 3 * i of set.
     */
    public String[] chapters = {"第一节  苏    醒","第二节  酷    刑","第三节  宠    物",
        "第四节  擂    台","第五节  意    外","第六节  朋    友"
    };

    final int CHAPTERS = chapters.length;

    /**
     * Chapters at or above this index cannot be opened; it equals the chapter count, so every
     * chapter opens.
     */
    int CHAPTERS_LIMIT = chapters.length;

    /**
     * Highlighted chapter in the list, and also the chapter whose text and bookmarks are in use
     * while reading.
     */
    public int i_Contents;

    /**
     * Width of the bookmark option lists; bookmark titles are cut to nStringMaxW - 35 px,
     * including the ellipsis.
     */
    public int nStringMaxW = 133;

    /**
     * Scratch values for the row being drawn in drawReading.
     */
    int lineBegin;

    int lineLength;

    /**
     * True while the option list of the highlighted settings tag is open.
     */
    public boolean bModify;

    /**
     * Highlighted settings tag, an index into both menutags and menuLables.
     */
    public int i_optionsTag;

    /**
     * Settings tags: tags 0 to 2 change the look of the page, tag 3 stores a bookmark and tag 4
     * jumps to one.
     */
    public String[] menutags = {"字体大小","字体颜色","设置背景","设置标签","读取标签"};

    /**
     * Options for each tag. Rows 3 and 4 hold the same three bookmark titles; they are rewritten
     * when a chapter opens or a bookmark is stored.
     */
    public String[][] menuLables = {
            {"大", "中", "小"},
            {"白色", "黑色", "红色", "绿色", "蓝色"},
            {"图片", "黑色", "白色", "灰色", "红色"},
        {"开篇", "开篇", "开篇"},
        {"开篇", "开篇", "开篇"}};

    /**
     * Cursor in each tag's option list while that list is open.
     */
    public int[] select_buf = {0, 0, 0, 0, 0};

    int[] applied_select_buf = {0, 0, 0, 0, 0};

    /**
     * 颜色数
     */
    int[] m_colors = {
            0x00ffffff, 0x00000000, 0x00ff0000, 0x0000ff00, 0x000000ff,
    };

    /**
     * 背景色
     */
    int[] m_bgColors = {
            0x0000ff00, 0x0b,
            0x00ffffe6, 0x00808080, 0x00ff0000
    };

    /**
     * 字体
     */
    Font[] m_fonts;


    /**
     * Reads the saved settings, applies them, then fixes the page geometry. bytesToInts is asked
     * for 3 + 3 * 6 + 1 = 22 ints. For a 240 x 320 screen the page is 240 - 10 = 230 px wide and
     * 320 - 26 - 30 = 264 px high.
     */
    public MapView(GameCanvas controller) {
        this.controller = controller;
        scW = this.controller.screenWidth;
        scH = this.controller.screenHeight;
        m_menuFont = controller.font;
        m_normalFont = Font.getFont(0, 0, 0);
        m_bigFont = Font.getFont(0, 0, 16);
        // The order of this array matches the size options in menuLables[0], so set[0] and
        // select_buf[0] index it directly.
        m_fonts = new Font[]{m_bigFont, m_normalFont, m_menuFont};

        set = MainMIDlet.bytesToInts(MainMIDlet.readRecord("DarkLight"), 3 + 3 * CHAPTERS + 1);

        // 最后一位为 0 表示尚未保存过设置，使用默认值
        if (set[3 + 3 * CHAPTERS] == 0) {
            set[0] = 2;
            set[1] = 0;
            set[2] = 1;
        }

        // Each table is indexed by the stored choice, so a stored value must be 0 to 2 for fonts
        // and 0 to 4 for colours and backgrounds.
        m_font = m_fonts[set[0]];
        m_fontColor = m_colors[set[1]];
        m_bgColor = m_bgColors[set[2]];

        // applied_select_buf holds the choices in effect, while select_buf is the cursor in the
        // open option list.
        applied_select_buf[0] = set[0];
        applied_select_buf[1] = set[1];
        applied_select_buf[2] = set[2];

        m_leftAndRightW = 5;
        m_pageW = scW - m_leftAndRightW * 2;
        m_topAndBottomW = 15;

        m_pageBottomTabHeight = 26;
        m_pageH = scH - m_pageBottomTabHeight - (m_topAndBottomW << 1);
    }

    /**
     * Draws the screen for the current state; the settings state also draws the reading page
     * underneath its panel.
     */
    public void paint(Graphics g) {
        switch (state) {
            case MODE_CONTENTS:
                drawMenu(g);
                break;
            case MODE_READING:
                drawReading(g);
                break;
            case MODE_SETTINGS:
                drawSettings(g);
        }
    }

    /**
     * 绘制菜单
     *
     * @param g 屏幕画笔
     */
    void drawMenu(Graphics g) {
        // Full-screen background: the controller's image if there is one, otherwise black.
        if (controller.lookBackImage == null) {
            g.setColor(0);
            g.fillRect(0, 0, scW, scH);
        } else g.drawImage(controller.lookBackImage, 0, 0, 0);

        // Draws one horizontal line per entry of panelTopColors on rows 0, 1, and so on, forming
        // the top bar between the two corner pieces drawn next.
        for (int i = 0; i < this.controller.panelTopColors.length; i++) {
            g.setColor(this.controller.panelTopColors[i]);
            g.drawLine(28, i, scW - 23, i);
        }
        this.controller.helpMenu.drawModules(g, 0, 0, 2);

        this.controller.helpMenu.drawModules(g, scW, 0, 3);

        g.setFont(m_menuFont);
        // Tab margin, height and gap depend on the screen width; screens 176 or 208 px wide get
        // smaller tabs.
        int left = 44;
        ciH = 32;
        ciInterval = 8;
        if (scW == 176 || scW == 208) {
            left = 20;
            ciInterval = 4;
            ciH = 24;
        } else if (scW == 320) {
            ciH = 28;
            ciInterval = 4;
        }
        m_settingMenuW = scW - left * 2;
        // Centres the block of tabs vertically between an 11 px top band and the bottom bar. For
        // scH 320, ciH 28 and gap 4: (320 - 26 - 11 - 6 * 28 - 5 * 4) >> 1 = 47, plus 11 gives 58.
        m_settingY = ((scH - m_pageBottomTabHeight - 11 - (this.chapters.length * ciH) - ((this.chapters.length - 1) * ciInterval)) >> 1) + 11;
        for (int i = 0; i < this.chapters.length; i++) {
            // The selected tab gets a black title drawn twice, 1 px apart, for a heavier look;
            // other tabs get one white title. Anchor 17 is TOP | HCENTER.
            if (i == this.i_Contents) {
                this.controller.renderer.drawSelectedTab(g, left, m_settingY + i * (ciH + ciInterval), m_settingMenuW, ciH);
                g.setColor(0);
                g.drawString(this.chapters[i], (scW >> 1) + 1, m_settingY + i * (ciH + ciInterval) + (ciH / 2) - (this.controller.fontHeight / 2), 17);
            } else {
                this.controller.renderer.drawTab(g, left, m_settingY + i * (ciH + ciInterval), m_settingMenuW, ciH);
                g.setColor(0xffffff);
            }
            g.drawString(this.chapters[i], scW >> 1, m_settingY + i * (ciH + ciInterval) + (ciH / 2) - (this.controller.fontHeight / 2), 17);
        }
        // Bottom bar: a 40 px tab in each corner, each with a sprite icon.
        this.controller.renderer.drawTab(g, 2, scH - m_pageBottomTabHeight, 40, m_pageBottomTabHeight - 2);
        this.controller.renderer.drawTab(g, scW - 40, scH - m_pageBottomTabHeight, 40, m_pageBottomTabHeight - 2);
        this.controller.uiSprite.drawModules(g, 6, scH - 4, 1);

        this.controller.uiSprite.drawModules(g, scW - 6, scH - 4, 0);
    }

    void drawReading(Graphics g) {
        int i;
        // 背景不是图片时先用背景色填充，图片只画在底部按钮栏
        if (this.applied_select_buf[2] != 0) {
            g.setColor(this.m_bgColor);
            g.fillRect(0, 0, scW, scH);
            // Limits the image drawn next to the bottom bar so the colour fill above it is kept.
            // With the picture option (index 0) no clip is set and the image covers the whole
            // screen.
            g.setClip(0, (scH - m_pageBottomTabHeight) - 1, scW, m_pageBottomTabHeight + 1);
        }

        if (this.controller.lookBackImage == null) {
            g.setColor(0);
            g.fillRect(0, 0, scW, scH);
        } else g.drawImage(this.controller.lookBackImage, scW >> 1, scH >> 1, 3);

        // Restores the full clip, then draws a grey frame and a black frame around the page area.
        g.setClip(0, 0, scW, scH);
        g.setColor(8421504);
        g.drawRect(1, 1, scW - 3, (scH - m_pageBottomTabHeight) - 4);
        g.setColor(0);
        g.drawRect(0, 0, scW - 1, (scH - m_pageBottomTabHeight) - 2);

        for ( i = 0; i < this.controller.panelTopColors.length; i++) {
            g.setColor(this.controller.panelTopColors[i]);
            g.drawLine(28, i, scW - 23, i);
        }

        this.controller.helpMenu.drawModules(g, 0, 0, 2);
        this.controller.helpMenu.drawModules(g, scW, 0, 3);

        g.setFont(this.m_font);
        // Clips text to the page rectangle so that a partly visible last row is cut off.
        g.setClip(this.m_leftAndRightW, this.m_topAndBottomW, this.m_pageW, this.m_pageH);
        g.setColor(this.m_fontColor);
        i = 0;
        while (i < this.m_lineCount) {
            lineBegin = this.areas_xy[i][0];
            lineLength = this.areas_xy[i][1];
            // A row starting at offset 0 is drawn from offset 1, one char shorter, so character 0
            // of the text is never shown.
            if (lineBegin == 0) {
                lineBegin = 1;
                lineLength--;
            }
            // Shortens the row by one for each '\n' or '\r' found inside it; for example, "ab\r"
            // goes from length 3 to 2. Rows made only of breaks end at length 0 and are not drawn.
            for (int j = (lineBegin + lineLength) - 1; j >= lineBegin; j--) {
                if ((this.tempText.charAt(j) == NEW_LINE) || (this.tempText.charAt(j) == '\r')) {
                    lineLength--;
                }
            }
            if (lineLength > 0) {
                // Anchor 36 is BOTTOM | LEFT, so the bottom of row i lies at the top margin plus
                // (i + 1) line heights.
                g.drawSubstring(this.tempText, lineBegin, lineLength, this.m_leftAndRightW, this.m_topAndBottomW + (i + 1) * this.m_lineHeight, 36);
            }
            i++;
        }
        // The left tab is drawn selected, with a different icon, while the settings panel is open
        // over the page.
        if (this.state == MODE_READING) {
            this.controller.renderer.drawTab(g, 2, scH - m_pageBottomTabHeight, 40, m_pageBottomTabHeight - 2);
        } else {
            this.controller.renderer.drawSelectedTab(g, 2, scH - m_pageBottomTabHeight, 40, m_pageBottomTabHeight - 2);
        }
        this.controller.renderer.drawTab(g, scW - 40, scH - m_pageBottomTabHeight, 40, m_pageBottomTabHeight - 2);
        if (this.state == MODE_READING) {
            this.controller.uiSprite.drawModules(g, 6, scH - 4, 7);
        } else {
            this.controller.uiSprite.drawModules(g, 6, scH - 4, 1);
        }
        this.controller.uiSprite.drawModules(g, scW - 6, scH - 4, 0);
    }

    void drawSettings(Graphics g) {
        drawReading(g);
        g.setFont(this.m_menuFont);
        tagsCount = this.menutags.length;
        ciInterval = this.controller.fontHeight + 4;
        m_settingMenuW = 82;
        // Panel height is one row per tag plus a 2 px border. For example, fontHeight 12 gives rows
        // of 16 and 5 * 16 + 2 = 82.
        ciH = (tagsCount * ciInterval) + 2;
        // Places the panel 8 px above the bottom bar. For scH 320 and ciH 82: 320 - 82 - 2 - 26 -
        // 8 = 202.
        m_settingY = ((scH - ciH) - 2) - m_pageBottomTabHeight - 8;
        m_settingX = 1;
        g.setColor(3025440);
        g.fillRect(0, m_settingY, m_settingMenuW, ciH);
        g.setColor(3816506);
        g.drawRect(0, m_settingY, m_settingMenuW, ciH);

        g.setColor(44455);
        // Three lines join the panel to the left tab below it.
        g.drawLine(m_settingMenuW / 4, (scH - m_pageBottomTabHeight) - 1, m_settingMenuW / 4, (scH - m_pageBottomTabHeight) - 5);
        g.drawLine(m_settingMenuW / 4, (scH - m_pageBottomTabHeight) - 5, (m_settingMenuW * 3) / 4, (scH - m_pageBottomTabHeight) - 5);
        g.drawLine((m_settingMenuW * 3) / 4, (scH - m_pageBottomTabHeight) - 5, (m_settingMenuW * 3) / 4, (scH - m_pageBottomTabHeight) - 10);

        // Steps inside the panel's 1 px border before drawing the rows; ciH and the width lose the
        // border.
        m_settingY++;
        m_settingX = 2;
        ciH -= 2;
        m_settingMenuW -= 2;
        for (int i = 0; i < tagsCount; i++) {
            g.setColor(44455);
            g.drawRect(m_settingX, m_settingY + (i * ciInterval), m_settingMenuW, ciInterval);

            // The highlighted tag is drawn white and the others in a dimmer colour; anchor 1 | 16
            // centres each title at the top of its row.
            if (i == this.i_optionsTag) {
                MainMIDlet.drawOutlinedString(g, this.menutags[i], 0xffffff, 0, m_settingX + (m_settingMenuW / 2), m_settingY + (i * ciInterval) + 2, 1 | 16, 1);
            } else {
                MainMIDlet.drawOutlinedString(g, this.menutags[i], 6899761, 0, m_settingX + (m_settingMenuW / 2), m_settingY + (i * ciInterval) + 2, 1 | 16, 1);
            }
        }
        // With no list open, the highlighted tag gets an outline; with a list open, the outline
        // moves to the option list instead.
        if (!bModify) {
            g.setColor(10484729);
            g.drawRect(m_settingX - 1, m_settingY + (this.i_optionsTag * ciInterval) - 1, m_settingMenuW + 2, ciInterval + 2);
        }
        if (bModify) {
            int listY;
            // The option list opens to the right of the panel; the bookmark lists use the wider
            // nStringMaxW to fit their titles.
            m_settingX = m_settingMenuW + 2;
            if (i_optionsTag == 3 || i_optionsTag == 4) {
                m_settingMenuW = nStringMaxW;
            } else {
                m_settingMenuW = 80;
            }
            // Undoes the earlier inset so that the list's top lines up with the row of its tag.
            m_settingY--;
            m_optListH = (this.menuLables[this.i_optionsTag].length * ciInterval) + 2;
            listY = m_settingY + (this.i_optionsTag * ciInterval);
            // 选项列表超出屏幕底部时向上对齐
            if ((listY + m_optListH) > scH) {
                // Example: for listY 250, a 5-option list 82 high and scH 320, 332 > 320, so listY
                // becomes 250 + 16 - 82 + 2 = 186 and the list ends just below its tag row.
                listY = (listY + ciInterval) - m_optListH + 2;
            }
            m_optListY = listY;

            g.setColor(3025440);
            g.fillRect(m_settingX, m_optListY, m_settingMenuW, m_optListH);
            g.setColor(3816506);
            g.drawRect(m_settingX, m_optListY, m_settingMenuW, m_optListH);
            m_settingX++;
            m_settingMenuW -= 2;
            m_optListY++;
            m_optListH -= 2;

            g.setColor(0xffffff);
            // A white square with sprite 8 marks the option currently in effect, which can differ
            // from the cursor row.
            g.fillRect(m_settingX + 10, m_optListY + (this.applied_select_buf[this.i_optionsTag] * ciInterval) + 5, 10, 10);
            this.controller.uiSprite.drawModules(g, m_settingX + 15, m_optListY + (this.applied_select_buf[this.i_optionsTag] * ciInterval) + 10, 8);

            for (int i = 0; i < this.menuLables[this.i_optionsTag].length; i++) {
                g.setColor(44455);
                g.drawRect(m_settingX, m_optListY + (i * ciInterval), m_settingMenuW, ciInterval);
                // Look options are centred in the space to the right of the 20 px marker column.
                // Bookmark titles start left-aligned at x + 30, since anchor 0 acts as TOP | LEFT.
                // The cursor row is drawn in white.
                if ((this.i_optionsTag != 3) && (this.i_optionsTag != 4)) {
                    if (this.select_buf[this.i_optionsTag] == i) {
                        MainMIDlet.drawOutlinedString(g, this.menuLables[this.i_optionsTag][i], 0xffffff, 0, m_settingX + 20 + ((m_settingMenuW - 20) / 2), m_optListY + (i * ciInterval), 1 | 16, 1);
                        g.setColor(10484729);
                        g.drawRect(m_settingX - 1, m_optListY + (i * ciInterval) - 1, m_settingMenuW + 2, ciInterval + 2);
                    } else {
                        MainMIDlet.drawOutlinedString(g, this.menuLables[this.i_optionsTag][i], 6899761, 0, m_settingX + 20 + ((m_settingMenuW - 20) / 2), m_optListY + (i * ciInterval), 1 | 16, 1);
                    }
                } else {
                    if (this.select_buf[this.i_optionsTag] == i) {
                        MainMIDlet.drawOutlinedString(g, this.menuLables[this.i_optionsTag][i], 0xffffff, 0, m_settingX + 30, m_optListY + (i * ciInterval), 0, 1);
                    } else {
                        MainMIDlet.drawOutlinedString(g, this.menuLables[this.i_optionsTag][i], 6899761, 0, m_settingX + 30, m_optListY + (i * ciInterval), 0, 1);
                    }
                }
                g.setColor(0x00000000);
                // Empty 10 x 10 box in the marker column of every row.
                g.drawRect(m_settingX + 10, m_optListY + (i * ciInterval) + 5, 10, 10);
            }
            g.setColor(10484729);
            // Outline around the cursor row of the open list.
            g.drawRect(m_settingX - 1, m_optListY + (this.select_buf[this.i_optionsTag] * ciInterval) - 1, m_settingMenuW + 2, ciInterval + 2);
        }
    }

    /**
     * Routes a key to the handler of the current state; a state change made by a handler applies
     * from the next key on.
     */
    public void handleKey(int keyCode) {
        switch (this.state) {
            case MODE_CONTENTS:
                handleMenuKey(keyCode);
                return;
            case MODE_READING:
                handleReadingKey(keyCode);
                return;
            case MODE_SETTINGS:
                handleSettingsKey(keyCode);
                return;
            default:
        }
    }

    void handleMenuKey(int key) {
        // Menu keys do nothing unless the controller's start button is at sequence 2.
        if (this.controller.btnStart.sequence != 2) {
            return;
        }
        // Codes -1 and -2, and the digits '2' and '8', move the highlight up and down with
        // wrap-around over all chapters.
        switch (key) {
            case -1:
            case '2':
                this.i_Contents--;
                if (this.i_Contents < 0) {
                    this.i_Contents = this.CHAPTERS - 1;
                }
                return;
            case -2:
            case '8':
                this.i_Contents++;
                if (this.i_Contents >= this.CHAPTERS) {
                    this.i_Contents = 0;
                }
                return;
            // Selecting opens the chapter: it loads the text, builds bookmark titles from the
            // chapter's three stored offsets and lays out the first page.
            case -6:
            case -5:
            case '5':
                if (this.i_Contents < this.CHAPTERS_LIMIT) {
                    // The resource name is book/<index>.txt; for example, chapter 2 reads
                    // book/2.txt.
                    this.tempText = loadText(new StringBuffer().append("book/").append(this.i_Contents).append(".txt").toString());
                    this.textLength = this.tempText.length();
                    // 根据保存的书签位置生成书签标题
                    for (int i = 0; i < 3; i++) {
                        int temp = this.set[3 + (3 * this.i_Contents) + i];
                        if (temp != 0) {
                            // Skips leading line breaks and spaces so that the title starts at
                            // visible text.
                            while ((temp < this.textLength) && ((this.tempText.charAt(temp) == '\r') || (this.tempText.charAt(temp) == NEW_LINE) || (this.tempText.charAt(temp) == ' '))) {
                                temp++;
                            }
                            // An offset at or next to the end, or a text shorter than 3 chars, is
                            // labelled "结尾".
                            if ((temp >= this.textLength - 1) || (this.textLength < 3)) {
                                String[] setTagLabels = this.menuLables[3];
                                String[] readTagLabels = this.menuLables[4];
                                String label = "结尾";
                                setTagLabels[i] = label;
                                readTagLabels[i] = label;
                            } else {
                                int j = 1;
                                int ellipsisW = this.m_font.stringWidth("…");
                                // Grows j one char at a time until the next char is a line break
                                // or the span gets wider than nStringMaxW - 35 less the ellipsis
                                // width. It then keeps j - 1 chars plus "…"; with nStringMaxW 133
                                // the limit is 98 px less the ellipsis. If the end of the text
                                // comes first, the whole tail is used with no ellipsis.
                                while (true) {
                                    if (temp + j >= this.textLength){
                                        this.menuLables[3][i] = this.menuLables[4][i] = tempText.substring(temp);
                                        break;
                                    }

                                    if ((this.tempText.charAt((temp + j) - 1) != NEW_LINE) &&
                                            (this.tempText.charAt((temp + j) - 1) != '\r')) {
                                        if (this.m_font.substringWidth(this.tempText, temp, j) > (this.nStringMaxW - 35) - ellipsisW) {

                                            j--;
                                            this.menuLables[3][i] = this.menuLables[4][i] = tempText.substring(temp, temp + j) + "…";
                                            break;
                                        }
                                        j++;

                                    }
                                    else {
                                        j--;
                                        this.menuLables[3][i] = this.menuLables[4][i] = tempText.substring(temp, temp + j) + "…";
                                        break;
                                    }
                                }
                            }
                        } else {
                            String[] setTagLabels = this.menuLables[3];
                            String[] readTagLabels = this.menuLables[4];
                            String label = "开篇";
                            setTagLabels[i] = label;
                            readTagLabels[i] = label;
                        }
                    }
                    // A newly opened chapter always starts at its top, not at a bookmark.
                    this.m_indexBegin = 0;
                    layoutText(this.m_font, this.m_indexBegin);
                    this.state = MODE_READING;
                }
                return;
            case -7:
                // Marks the settings as saved so the constructor keeps them next time, writes the
                // whole array, drops the chapter text, then sets btnStart's sequence to 3.
                this.set[(3 + 3 * this.CHAPTERS)] = 1;
                MainMIDlet.writeRecord(MainMIDlet.intsToBytes(this.set), "DarkLight");
                this.tempText = null;
                System.gc();
                this.controller.btnStart.setSequence(3);
        }
    }

    /**
     * Applies a font and re-paginates from indexBegin. For pageH 264 and a 12 px font, (264 + 15)
     * / 16 = 17 rows, the last one partly clipped. A start at or past the end sets textLength to
     * 0, which leaves an empty page that neither scroll method moves.
     */
    void layoutText(Font f, int indexBegin) {
        this.m_font = f;
        this.m_lineHeight = (this.m_font.getHeight() + 4);
        this.m_lineCount = ((this.m_pageH + this.m_lineHeight - 1) / this.m_lineHeight);
        if (indexBegin >= this.textLength) {
            this.textLength = 0;
        }
        paginate(indexBegin);
    }

    void handleReadingKey(int key) {
        int temp;
        switch (key) {
            // The left soft key opens the settings panel on its first tag; the right soft key
            // returns to the chapter list and keeps tempText.
            case -6:
                this.i_optionsTag = 0;
                this.state = MODE_SETTINGS;
                return;
            case -7:
                this.state = MODE_CONTENTS;
                return;
            case -1:
                scrollBack();
                return;
            case -2:
                scrollForward();
                return;
            // Page flips scroll one row m_lineCount times, or one time fewer when the last row is
            // only partly visible, so that row becomes the first row of the new page. For 17 rows
            // with 264 % 16 = 8, 16 single-row scrolls are made.
            case '2':
                // 向前翻一页
                if (this.m_pageH % this.m_lineHeight == 0) temp = 0;
                else temp = 1;
                for (int i = (this.m_lineCount - 1) - temp; i > -1; i--) {
                    scrollBack();
                }
                return;
            case '8':
                // 向后翻一页
                if (this.m_pageH % this.m_lineHeight == 0) temp = 0;
                else temp = 1;
                for (int i = (this.m_lineCount - 1) - temp; i > -1; i--) {
                    scrollForward();
                }
                return;
        }
    }

    /**
     * With the list closed, up and down move between tags; with it open, they move the option
     * cursor; both wrap around. Either soft key closes an open list or, if none is open, returns
     * to the page. Left only closes the list.
     */
    void handleSettingsKey(int key) {
        switch (key) {
            case -6:
                if (this.bModify) {
                    this.bModify = false;
                } else this.state = MODE_READING;
                return;
            case -7:
                if (this.bModify) {
                    this.bModify = false;
                    return;
                }
                this.state = MODE_READING;
                return;
            // Right opens the list with the cursor where it was last left, whereas fire resets the
            // cursor to 0.
            case -4:
            case '6':
                if (!this.bModify) {
                    this.bModify = true;
                }
                return;
            case -3:
            case '4':
                if (this.bModify) this.bModify = false;
                return;
            case -2:
            case '8':
                if (this.bModify) {
                    this.select_buf[this.i_optionsTag]++;
                    if (this.select_buf[this.i_optionsTag] >= this.menuLables[this.i_optionsTag].length) {
                        this.select_buf[this.i_optionsTag] = 0;
                    }
                    return;
                }

                this.i_optionsTag += 1;
                if (this.i_optionsTag >= this.menutags.length) {
                    this.i_optionsTag = 0;
                }

                return;
            case -1:
            case '2':
                if (this.bModify) {
                    this.select_buf[this.i_optionsTag] -= 1;
                    if (this.select_buf[this.i_optionsTag] < 0) {
                        this.select_buf[this.i_optionsTag] = (this.menuLables[this.i_optionsTag].length - 1);
                    }
                    return;
                }

                this.i_optionsTag -= 1;
                if (this.i_optionsTag < 0) {
                    this.i_optionsTag = (this.menutags.length - 1);
                }

                return;
            case -5:
            case '5':
                if (this.bModify) {
                    // Tags 0 to 2 apply only when the choice differs from the one in effect. A
                    // font change re-paginates from the current top row, so the reading position
                    // is kept.
                    if (this.applied_select_buf[this.i_optionsTag] != this.select_buf[this.i_optionsTag]) {
                        switch (this.i_optionsTag) {
                            case 0:
                                layoutText(this.m_fonts[this.select_buf[this.i_optionsTag]], this.areas_xy[0][0]);
                                break;
                            case 1:
                                this.m_fontColor = this.m_colors[this.select_buf[this.i_optionsTag]];
                                break;
                            case 2:
                                this.m_bgColor = this.m_bgColors[this.select_buf[this.i_optionsTag]];
                        }
                    }

                    switch (this.i_optionsTag) {
                        case 3:
                            // 把当前页首位置存为书签并生成书签标题
                            int pos = this.set[3 + (this.i_Contents * 3) + this.select_buf[this.i_optionsTag]] = this.areas_xy[0][0];
                            // An offset of 0 is stored as 1, because 0 marks an empty bookmark and
                            // would read back as "开篇".
                            if (pos == 0) {
                                this.set[3 + (this.i_Contents * 3) + this.select_buf[this.i_optionsTag]] = (pos = 1);
                            }

                            while ((pos < this.tempText.length()) && ((this.tempText.charAt(pos) == '\r') || (this.tempText.charAt(pos) == NEW_LINE) || (this.tempText.charAt(pos) == ' '))) {
                                pos++;
                            }
                            // Same title rule as when opening a chapter: skip breaks and spaces,
                            // cut before a line break or at nStringMaxW - 35 less the ellipsis,
                            // and use "结尾" near the end. Here the break is checked before the
                            // width.
                            if ((pos < this.textLength - 1) && (this.textLength >= 3)) {

                                int i = 1;
                                int ellipsisW = this.m_font.stringWidth("…");
                                while (true) {
                                    if (pos + i >= this.textLength) {
                                        this.menuLables[3][this.select_buf[this.i_optionsTag]] = this.menuLables[4][this.select_buf[this.i_optionsTag]] = tempText.substring(pos);
                                        break;
                                    }
                                    if ((this.tempText.charAt((pos + i) - 1) == NEW_LINE) ||
                                            (this.tempText.charAt((pos + i) - 1) == '\r')) {
                                        i--;
                                        this.menuLables[3][this.select_buf[this.i_optionsTag]] = this.menuLables[4][this.select_buf[this.i_optionsTag]] = tempText.substring(pos, pos + i) + "…";
                                        break;
                                    }

                                    if (m_font.substringWidth(tempText, pos, i) > nStringMaxW - 35 - ellipsisW) {
                                        i--;
                                        menuLables[3][select_buf[i_optionsTag]] = menuLables[4][select_buf[i_optionsTag]] = tempText.substring(pos, pos + i) + "…";
                                        break;
                                    }
                                    i++;
                                }
                            } else {
                                this.menuLables[3][this.select_buf[this.i_optionsTag]] = (this.menuLables[4][this.select_buf[this.i_optionsTag]] = "结尾");
                            }
                            break;
                        case 4:
                            // Jumps to the stored offset only when it differs from the current top
                            // row; an empty slot holds 0, so it jumps to the start. Then the list
                            // and the panel close together.
                            if (this.areas_xy[0][0] != this.set[3 + (this.i_Contents * 3) + this.select_buf[this.i_optionsTag]]) {
                                layoutText(this.m_font, this.set[3 + (this.i_Contents * 3) + this.select_buf[this.i_optionsTag]]);
                            }
                            this.bModify = false;
                            this.state = MODE_READING;
                    }

                    // Records the choice as in effect and copies the three look indices into set;
                    // they reach the record store only when the chapter list is left with key -7.
                    this.applied_select_buf[this.i_optionsTag] = this.select_buf[this.i_optionsTag];
                    this.set[0] = this.applied_select_buf[0];
                    this.set[1] = this.applied_select_buf[1];
                    this.set[2] = this.applied_select_buf[2];
                } else {
                    // Fire with the list closed opens it with the cursor on the first option.
                    this.select_buf[this.i_optionsTag] = 0;
                    this.bModify = true;
                }
        }
    }

    /**
     * Reads a whole resource into memory, sizing the buffer from available(), and decodes it as
     * UTF-8. On any exception it prints a message and returns null.
     */
    public String loadText(String resName) {
        String tempStr = null;
        try {
            InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/").append(resName).toString());
            byte[] bt = new byte[is.available()];
            new DataInputStream(is).readFully(bt);
            is.close();
            tempStr = new String(bt, "UTF-8");//编码方式
            bt = null;


            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("*读取TXT文件<").append(resName).append(">失败*").toString());
        }
        return tempStr;
    }

    /**
     * 从指定位置开始按页面宽度和换行符切分出一页的各行
     */
    void paginate(int indexBegin) {
        this.areas_xy = new int[this.m_lineCount][2];
        this.index_Begin = indexBegin;
        this.index_End = this.index_Begin + 1;
        this.line = 0;

        while ((this.index_Begin < this.textLength) && (this.line < this.m_lineCount)) {
            if (this.index_End == this.textLength) {
                this.areas_xy[this.line][0] = this.index_Begin;
                this.areas_xy[this.line][1] = (this.index_End - this.index_Begin);
                return;
            }
            if (this.tempText.charAt(this.index_Begin) == NEW_LINE) {
                this.areas_xy[this.line][0] = this.index_Begin;
                this.areas_xy[this.line][1] = 0;
                this.index_Begin++;
                this.index_End = this.index_Begin;
                this.line++;
            } else if (this.tempText.charAt(this.index_End) == NEW_LINE) {
                this.areas_xy[this.line][0] = this.index_Begin;
                this.areas_xy[this.line][1] = (this.index_End - this.index_Begin);
                this.index_Begin = this.index_End + 1;
                this.index_End = this.index_Begin;
                this.line++;
            } else if (this.m_font.substringWidth(this.tempText, this.index_Begin, this.index_End - this.index_Begin + 1) > this.m_pageW) {
                this.areas_xy[this.line][0] = this.index_Begin;
                this.areas_xy[this.line][1] = (this.index_End - this.index_Begin);
                this.index_Begin = this.index_End;
                this.index_End = this.index_Begin;
                this.line++;
            }
            // After a row break index_End equals index_Begin, so this step makes it index_Begin +
            // 1 again.
            this.index_End++;
        }
    }

    /**
     * 向后滚动一行
     */
    void scrollForward() {
        // Stops when any visible row already reaches the end of the text, or starts on a final
        // '\n', so the page never scrolls past the last row.
        for (int i = this.m_lineCount - 1; i > -1; i--) {
            if (this.areas_xy[i][0] + this.areas_xy[i][1] >= this.textLength) {
                return;
            }
            if ((this.areas_xy[i][0] != this.textLength - 1) ||
                    (this.tempText.charAt(this.textLength - 1) != NEW_LINE)) continue;
            return;
        }

        // Shifts rows up by one and clears the bottom row before laying it out again; this relies
        // on a page having at least two rows.
        for (int i = 0; i < this.m_lineCount - 1; i++) {
            this.areas_xy[i][0] = this.areas_xy[(i + 1)][0];
            this.areas_xy[i][1] = this.areas_xy[(i + 1)][1];
        }
        this.areas_xy[(this.m_lineCount - 1)][1] = 0;
        this.areas_xy[(this.m_lineCount - 1)][0] = 0;

        this.m_indexBegin = this.areas_xy[0][0];

        // The bottom row starts right after the row above it. An empty row stands for a single
        // '\n', so the row after it begins one char later.
        if (this.areas_xy[(this.m_lineCount - 2)][1] == 0)
            this.index_Begin = (this.areas_xy[(this.m_lineCount - 2)][0] + 1);
        else {
            this.index_Begin = (this.areas_xy[(this.m_lineCount - 2)][0] + this.areas_xy[(this.m_lineCount - 2)][1]);
        }

        if (this.index_Begin >= this.textLength) {
            return;
        }

        this.index_End = (this.index_Begin + 1);
        // Lays out only the bottom row. A '\n' at its start is skipped once, unless the row above
        // is empty; a second '\n', or one after an empty row, becomes an empty row. Otherwise the
        // row ends before a '\n', at the end of the text, or before the first char that does not
        // fit m_pageW.
        boolean skippedNewline = false;
        this.areas_xy[(this.m_lineCount - 1)][0] = this.index_Begin;
        while (true) {
            if (this.index_End >= this.textLength) {
                this.areas_xy[(this.m_lineCount - 1)][0] = this.index_Begin;
                if (this.tempText.charAt(this.index_Begin) == NEW_LINE) {
                    this.areas_xy[(this.m_lineCount - 1)][1] = 0;
                } else {
                    this.areas_xy[(this.m_lineCount - 1)][1] = (this.index_End - this.index_Begin);
                }
                return;
            }
            if (this.tempText.charAt(this.index_Begin) == NEW_LINE) {
                if (this.areas_xy[(this.m_lineCount - 2)][1] == 0) {
                    this.areas_xy[(this.m_lineCount - 1)][0] = this.index_Begin;
                    this.areas_xy[(this.m_lineCount - 1)][1] = 0;
                    return;
                }
                if (this.index_Begin >= this.textLength) {
                    this.areas_xy[(this.m_lineCount - 1)][0] = this.index_Begin;
                    this.areas_xy[(this.m_lineCount - 1)][1] = 0;
                    return;
                }
                if (skippedNewline) {
                    this.areas_xy[(this.m_lineCount - 1)][0] = this.index_Begin;
                    this.areas_xy[(this.m_lineCount - 1)][1] = 0;
                    return;
                }
                this.index_Begin += 1;
                this.areas_xy[(this.m_lineCount - 1)][0] = this.index_Begin;
                this.index_End = (this.index_Begin + 1);
                skippedNewline = true;
            } else {
                if (this.index_End >= this.textLength) {
                    this.areas_xy[(this.m_lineCount - 1)][1] = (this.index_End - this.index_Begin);
                    return;
                }
                if (this.tempText.charAt(this.index_End) == NEW_LINE) {
                    this.areas_xy[(this.m_lineCount - 1)][1] = (this.index_End - this.index_Begin);
                    return;
                }
                if (this.m_font.substringWidth(this.tempText, this.index_Begin, this.index_End - this.index_Begin + 1) > this.m_pageW) {
                    this.areas_xy[(this.m_lineCount - 1)][1] = (this.index_End - this.index_Begin);
                    return;
                }
                this.index_End += 1;
            }
        }
    }

    /**
     * 向前滚动一行
     */
    void scrollBack() {
        // Nothing to do when the top row already starts the text.
        if (this.areas_xy[0][0] == 0) {
            return;
        }
        // Shifts rows down by one and drops the bottom row; the new top row is then found from the
        // char just before the old top row.
        for (int i = this.m_lineCount - 1; i > 0; i--) {
            this.areas_xy[i][0] = this.areas_xy[(i - 1)][0];
            this.areas_xy[i][1] = this.areas_xy[(i - 1)][1];
        }

        this.index_End = (this.areas_xy[1][0] - 1);
        // The char before the old top row is a '\n', so the row above ends a paragraph. Two '\n'
        // in a row give an empty row at the second one; otherwise the paragraph text before the
        // break is wrapped.
        if (this.tempText.charAt(this.index_End) == NEW_LINE) {
            if (this.index_End == 0) {
                this.areas_xy[0][0] = 0;
                this.areas_xy[0][1] = 0;
                return;
            }
            if (this.tempText.charAt(this.index_End - 1) == NEW_LINE) {
                this.areas_xy[0][0] = this.index_End;
                this.areas_xy[0][1] = 0;
                return;
            }
            this.index_End -= 1;
            if (this.index_End == 0) {
                this.areas_xy[0][0] = 0;
                if (this.tempText.charAt(0) == NEW_LINE)
                    this.areas_xy[1][1] = 0;
                else
                    this.areas_xy[0][1] = 1;
                return;
            }
            // 从上一段开头起按宽度折行，取最后一行
            int lineStart = this.tempText.lastIndexOf(NEW_LINE, this.index_End) + 1;
            int k = lineStart;
            // Wraps forward from the paragraph start, restarting the width test at k whenever a
            // segment overflows, until k reaches index_End; the last segment becomes the new top
            // row. For "abcdef\nXYZ" with four chars per row and the old top at 7, lineStart moves
            // from 0 to 4 and the row is (4, 2), "ef".
            while (true) {
                if (k >= this.index_End) {
                    this.areas_xy[0][0] = lineStart;
                    this.areas_xy[0][1] = (k - lineStart + 1);
                    return;
                }
                if (this.m_font.substringWidth(this.tempText, lineStart, k - lineStart + 1) > this.m_pageW) {
                    lineStart = k;
                    k--;
                }
                k++;
            }
        }

        // Otherwise the old top row was a wrap continuation. This walks back from index_End until
        // it finds a '\n' or the span would overflow m_pageW; the row then covers index_Begin + 1
        // through index_End.
        this.index_Begin = (this.index_End - 1);
        while (true) {
            if (this.index_Begin > 0) {
                if (this.tempText.charAt(this.index_Begin) == NEW_LINE) {
                    this.areas_xy[0][0] = (this.index_Begin + 1);
                    this.areas_xy[0][1] = (this.index_End - this.index_Begin);
                    break;
                }

                if (this.m_font.substringWidth(this.tempText, this.index_Begin, this.index_End - this.index_Begin + 1) > this.m_pageW) {
                    this.areas_xy[0][0] = (this.index_Begin + 1);
                    this.areas_xy[0][1] = (this.index_End - this.index_Begin);
                    break;
                }
                this.index_Begin -= 1;

            } else {
                // At the start of the text the row begins at 0 only when char 0 is not '\n' and
                // the whole span fits; otherwise it starts at 1.
                if (this.tempText.charAt(0) == NEW_LINE) {
                    this.areas_xy[0][0] = 1;
                    this.areas_xy[0][1] = this.index_End;
                } else if (this.m_font.substringWidth(this.tempText, 0, this.index_End + 1) > this.m_pageW) {
                    this.areas_xy[0][0] = 1;
                    this.areas_xy[0][1] = this.index_End;
                } else {
                    this.areas_xy[0][0] = 0;

                    this.areas_xy[0][1] = (this.index_End + 1);
                }
                break;
            }
        }
    }
}
