/*
 * Draws each game screen onto a MIDP Graphics from the state held in the shared GameCanvas. The
 * constructor seeds that canvas with layout tables: planet columns, formation slots, skill-tree
 * node positions and the password character grid. The paint methods later read these back through
 * this.game together with per-frame counters such as titleTicks, fps, elapsed and the zoom values.
 * Several methods also write state back. Scroll positions (pageScrollY, tipScrollY) are clamped
 * and advanced here, and the clip fields clipX to clipHeight are published during a screen and
 * reset to the full screen before it returns. Composite screens reuse others: the pause menu
 * paints the map screen first, and the text scene paints the map or flight screen under its dialog
 * box. MainMIDlet.exitFlag often switches a method between plain shapes and text and the
 * image-based assets.
 */
package app.ui;

import Controller.Actor;
import Controller.GameCanvas;
import Controller.MainMIDlet;
import Controller.TextLayout;
import app.data.GameStrings;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the menu, loading, save-slot, help, map, battle and other screens from the shared
 * GameCanvas. Each paint method overwrites the inherited layout fields (dialogX, dialogY,
 * panelLeft, panelTop, panelHeight) before using them, so no method can rely on values left by
 * another.
 */
public class MainMenuScreen extends GameScreenRenderer {
    /**
     * Seeds per-screen layout constants on the canvas passed in. menuLeft and panelClosedY are
     * computed from the inherited screenWidth and screenHeight, so these assignments must follow
     * super(state).
     */
    public MainMenuScreen(GameCanvas state) {
        super(state);
        state.margin = 30;
        // Worked numbers: on a 240 by 320 screen, menuLeft is 200 and panelClosedY is 320 - 69 =
        // 251.
        state.menuLeft = this.screenWidth - 40;
        state.panelOpenY = 0;
        state.panelClosedY = this.screenHeight - 69;
        state.taskMarkerMinX = 68;
        // taskMarkerX starts at the lower bound, so its range is 68 to 188. paintPauseMenu draws
        // lookSprite module 40 at this x on tab 1.
        state.taskMarkerX = 68;
        state.taskMarkerMaxX = 188;
        // visibleSkillCount sets how many skill rows the pause menu's upgrade tab shows at once.
        // listRows sets the same for the fight screen's skill and item lists.
        state.visibleSkillCount = 3;
        state.itemTipWidth = 94;
        state.upgradeTipWidth = 133;
        state.listRows = 4;
        state.fightTipWidth = 168;
        // commandOrder starts as the identity order of five entries, 0 to 4.
        state.commandOrder = new int[]{0, 1, 2, 3, 4};
        // Seven rows with one column per planet; the column count drives paintPlanetLock's loops.
        // There, row 0 is x, row 1 is y, row 2 picks the view (below 10 a sprite, 10 to 39
        // crosshair lines, 40 or more nothing), row 3 is a state added times 10 to the module, row
        // 4 is the key number, and rows 5 and 6 are the crosshair start x and y. Rows 2 to 4 start
        // at zero.
        state.planets = new int[][]{{45, 59, 55, 126, 201, 187, 187}, {114, 196, 283, 225, 93, 175, 283}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {145, 159, 155, 26, 101, 87, 87}, {214, 96, 183, 125, 193, 275, 183}};
        // Anchor of the formation table below: every slot is 30 pixels from the left, and the
        // middle y is 174.
        int column = 30;
        int row = 174;
        // Entry n holds n + 1 (x, y) slots, spread 24 pixels around the anchor row for two slots
        // and 48 pixels for three. Example: the three-slot formation puts fighters at y 126, 174
        // and 222.
        state.formations = new int[][][]{{{column, row}}, {{column, row - 24}, {column, row + 24}}, {{column, row - 48}, {column, row}, {column, row + 48}}};
        // Twelve skill-tree nodes of {x, y relative to panelY, module base}. The pause menu's
        // upgrade tab draws lookSprite module base + offset + 98 at each node and uses the same x
        // and y as line endpoints.
        state.skillTreeNodes = new short[][]{{37, 61, 0}, {37, 47, 0}, {80, 30, 0}, {88, 45, 0}, {80, 76, 0}, {88, 61, 0}, {136, 65, 2}, {122, 54, 2}, {136, 42, 2}, {168, 41, 2}, {168, 66, 2}, {197, 54, 2}};
        // Three keyboard rows of the password screen, with 10, 9 and 8 keys. Each row holds
        // parallel arrays of key x, key y and key value. Keys sit 23 pixels apart, and the rows
        // lie at y 218, 240 and 262. paintPassword reads charGrid[charRow][0..2][charCol], and a
        // key value of 49 gets cursor module 3 instead of 2.
        state.charGrid = new int[][][]{{{4, 27, 50, 73, 96, 119, 142, 165, 188, 211}, {218, 218, 218, 218, 218, 218, 218, 218, 218, 218}, {81, 87, 69, 82, 84, 89, 85, 73, 79, 80}}, {{16, 39, 62, 85, 108, 131, 154, 177, 200}, {240, 240, 240, 240, 240, 240, 240, 240, 240}, {65, 83, 68, 70, 71, 72, 74, 75, 76}}, {{39, 62, 85, 108, 131, 154, 177, 200}, {262, 262, 262, 262, 262, 262, 262, 262}, {90, 88, 67, 86, 66, 78, 77, 49}}};
    }

    /**
     * Two label sets of seven main-menu entries. paintStartScreen picks the row from musicVolume
     * and the column from menuIndex, so menuIndex must stay below 7.
     */
    String[][] menuItems = {
            {"\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50\u5f00", "\u6545\u4e8b\u80cc\u666f", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"},
            {"\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50\u5173", "\u6545\u4e8b\u80cc\u666f", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"}
    };
    /**
     * Clears to black and centres logoImages[0]. Three figures are then drawn at x offsets -53, -1
     * and +51 from the screen centre, each centred (anchor 3). Before tick 11, the left, middle
     * and right figures show frames 6, 1 and 2. The vertical offsets stay 0, so all three sit on
     * the horizontal centre line.
     */
    public void paintTitleAnimation(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.game.logoImages[0], this.screenWidth >> 1, this.screenHeight >> 1, 3);
        int rightFrame = 2;
        int middleFrame = 1;
        int leftFrame = 6;
        int rightOffset = 0;
        int middleOffset = 0;
        int leftOffset = 0;
        // Frame timeline driven by titleTicks. Later thresholds override earlier ones, so the
        // order of these checks matters. From 11 the right figure cycles frames 3, 4, 5. From 14
        // the middle one shows the next frame of that cycle, with 5 wrapping to 3. From 16 the
        // left one shows the next after that. At 33, 41 and 46 they settle on 6, 7 and 8. Example:
        // at 14, right = 14 % 3 + 3 = 5 and middle = 3.
        if(this.game.titleTicks > 10) {
            // Example: at tick 12 the right frame is 12 % 3 + 3 = 3, and at tick 13 it is 4.
            rightFrame = this.game.titleTicks % 3 + 3;
        }

        if(this.game.titleTicks > 13) {
            // The wrap keeps the middle frame inside 3 to 5, always one step ahead of the right
            // figure in the cycle.
            middleFrame = rightFrame == 5?3:rightFrame + 1;
        }

        if(this.game.titleTicks > 15) {
            // Example at tick 16: right = 16 % 3 + 3 = 4, middle = 5, left wraps to 3.
            leftFrame = middleFrame == 5?3:middleFrame + 1;
        }

        if(this.game.titleTicks > 32) {
            // From tick 33 the middle figure holds frame 6 while the others keep cycling until
            // ticks 41 and 46 freeze them too.
            middleFrame = 6;
        }

        if(this.game.titleTicks > 40) {
            rightFrame = 7;
        }

        if(this.game.titleTicks > 45) {
            leftFrame = 8;
        }

        // Anchor 3 is HCENTER | VCENTER, so each frame is centred on its point whatever its size.
        graphics.drawImage(this.game.logoImages[leftFrame], (this.screenWidth >> 1) - 53, (this.screenHeight >> 1) + leftOffset, 3);
        graphics.drawImage(this.game.logoImages[middleFrame], (this.screenWidth >> 1) - 1, (this.screenHeight >> 1) + middleOffset, 3);
        graphics.drawImage(this.game.logoImages[rightFrame], (this.screenWidth >> 1) + 51, (this.screenHeight >> 1) + rightOffset, 3);
    }

    /**
     * Draws one start stage per frame. The flags are tested in this order and only the first one
     * set is drawn. The three logo stages only clear to white here. The sound prompt and main menu
     * draw images.
     */
    public void paintStartScreen(Graphics graphics) {
        // The animating flag makes lastTick record the time only on the first frame after
        // animating was cleared.
        if(!this.game.animating) {
            this.game.lastTick = System.currentTimeMillis();
            this.game.animating = true;
        }
        if(this.game.mobileLogoStage) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else if(this.game.secondLogoStage) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else if(this.game.cpLogoStage) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        } else if(this.game.soundPromptStage) {
            graphics.drawImage(this.game.menuBackground, 0, 0, 0);
            graphics.setColor(0);
            // Clipping to the band from y 210 down makes the black fill cover only that band, so
            // the menu background stays visible above it. The clip stays in force for the two logo
            // images below, so only their parts under y 210 appear.
            graphics.setClip(0, 210, this.screenWidth, this.screenHeight - 210);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // Both images are positioned from logoImages[10]'s height. Image 6 sits 50 pixels
            // above the top of image 10, which is bottom-aligned.
            graphics.drawImage(this.game.logoImages[6], this.screenWidth / 2, this.screenHeight - this.game.logoImages[10].getHeight() - 50, 17);
            graphics.drawImage(this.game.logoImages[10], this.screenWidth / 2, this.screenHeight - this.game.logoImages[10].getHeight(), 17);
        } else if(this.game.mainMenuStage) {
            if(!MainMIDlet.exitFlag) {
                // Without exitFlag the animated start button is centred. With exitFlag, the
                // button's raw image is drawn at the top-left corner instead.
                this.game.btnStart.drawCurrentFrame(graphics, this.screenWidth >> 1, this.screenHeight >> 1);
            } else {
                graphics.drawImage(this.game.btnStart.image, 0, 0, 0);
            }

            // A btnRight sequence of 0 draws nothing over the start button, neither the text menu
            // nor the button overlay.
            if(this.game.btnRight.sequence != 0) {
                // menuPositions holds 8 values per animation frame, and entries 4 and 5 are the x/y
                // offset used for the items drawn on top.
                this.dialogX = this.game.menuPositions[this.game.btnRight.currentFrame * 8 + 4];
                this.dialogY = this.game.menuPositions[this.game.btnRight.currentFrame * 8 + 5];
                if(MainMIDlet.exitFlag) {
                    // musicVolume > 0 chooses the first label row. The two rows of menuItems differ
                    // only in their third entry.
                    int variant = this.game.musicVolume > 0 ? 0 : 1;
                    for (int i = 0; i < this.menuItems[0].length; i++) {
                        // The entry at menuIndex gets the red colour. Items are 22 pixels
                        // apart, starting at the screen middle.
                        if(i == this.game.menuIndex) {
                            // Anchor 17 is HCENTER | TOP. Example on a 320-high screen: item 3 is
                            // drawn with its top at 160 + 3 * 22 = 226.
                            MainMIDlet.drawOutlinedString(graphics, this.menuItems[variant][i], 0xff0000, 0xffffff, this.screenWidth >> 1,
                                    this.screenHeight / 2 + i * 22, 17, 1);
                        } else {
                            MainMIDlet.drawOutlinedString(graphics, this.menuItems[variant][i], 0, 0xffffff, this.screenWidth >> 1,
                                    this.screenHeight / 2 + i * 22, 17, 1);
                        }
                    }
                } else {
                    // The shadow sits 20 pixels left of and 35 pixels below the frame offset, and
                    // it is drawn first so the buttons cover it.
                    graphics.drawImage(this.game.shadowImage, this.screenWidth / 2 + this.dialogX - 20, this.screenHeight / 2 + this.dialogY + 35, 0);
                    this.game.btnRight.drawCurrentFrame(graphics, this.screenWidth >> 1, this.screenHeight >> 1);
                    // menuIndex 2 shows moreImage, and 3 shows the options frame alone. Any other
                    // index draws both options and sound frames at the same point, with sound on
                    // top.
                    if (this.game.menuIndex == 2) {
                        graphics.drawImage(this.game.moreImage, this.screenWidth / 2 + this.dialogX, this.screenHeight / 2 + this.dialogY - 6, 0);
                    } else if (this.game.menuIndex == 3) {
                        this.game.btnOptions.drawCurrentFrame(graphics, this.screenWidth / 2 + this.dialogX, this.screenHeight / 2 + this.dialogY - 6);
                    } else {
                        this.game.btnOptions.drawCurrentFrame(graphics, this.screenWidth / 2 + this.dialogX, this.screenHeight / 2 + this.dialogY - 6);
                        this.game.btnSound.drawCurrentFrame(graphics, this.screenWidth / 2 + this.dialogX, this.screenHeight / 2 + this.dialogY - 6);
                    }
                    // btnLeft is drawn last, so it lies over every other menu element.
                    this.game.btnLeft.drawCurrentFrame(graphics, this.screenWidth >> 1, this.screenHeight >> 1);
                }
            }
        }
    }

    /**
     * First draws the outer window, inset 28 pixels on each side. Here panelHeight carries the
     * window width and panelTop its height, passed in that order to drawWindowFrame. Example on
     * 240 by 320: a 184 by 264 window.
     */
    public void paintSaveSlots(Graphics graphics) {
        this.dialogX = 28;
        this.dialogY = 28;
        this.panelHeight = this.screenWidth - this.dialogX * 2;
        this.panelTop = this.screenHeight - this.dialogY * 2;
        this.drawWindowFrame(graphics, this.dialogX, this.dialogY, this.panelHeight, this.panelTop);
        // The bottom-left softkey uses module 13 when the screen returns to the main menu or
        // menuRow is 2, and module 12 otherwise.
        if (this.game.returnState != game.stateMainMenu && this.game.menuRow != 2) {
            this.game.uiSprite.drawModules(graphics, this.dialogX + 6, this.dialogY + this.panelTop - 1, 12);
        } else {
            this.game.uiSprite.drawModules(graphics, this.dialogX + 6, this.dialogY + this.panelTop - 1, 13);
        }

        this.game.uiSprite.drawModules(graphics, this.dialogX + this.panelHeight - 6, this.dialogY + this.panelTop - 1, 0);
        // The second phase lays out three slot boxes: panelLeft 28 is the gap, dialogX becomes 46,
        // panelHeight the box width and panelTop 50 the box height. Slot pitch is 78. On 240 by
        // 320, boxes are 148 wide and start at y 57, 135 and 213, so the middle box is centred on
        // y 160.
        this.panelLeft = 28;
        this.dialogX += 18;
        this.panelHeight = this.screenWidth - this.dialogX * 2;
        this.panelTop = 50;
        this.dialogY = this.screenHeight / 2 - this.panelTop / 2 - this.panelTop - this.panelLeft;

        for(int i = 0; i < 3; ++i) {
            // In the selected slot, the light outer frame is partly overdrawn by two rectangles in
            // 3025440, which is also the box fill colour. This leaves only its four corners, plus
            // the inner frame at 2 pixels out.
            if (i == this.game.selectedSlot) {
                graphics.setColor(12909819);
                graphics.drawRect(this.dialogX - 4, this.dialogY + (this.panelTop + this.panelLeft) * i - 4, this.panelHeight + 7, this.panelTop + 7);
                graphics.setColor(3025440);
                graphics.drawRect(this.dialogX + 10, this.dialogY + (this.panelTop + this.panelLeft) * i - 4, this.panelHeight - 21, this.panelTop + 7);
                graphics.drawRect(this.dialogX - 4, this.dialogY + (this.panelTop + this.panelLeft) * i + 10, this.panelHeight + 7, this.panelTop - 21);
                graphics.setColor(10484729);
                graphics.drawRect(this.dialogX - 2, this.dialogY + (this.panelTop + this.panelLeft) * i - 2, this.panelHeight + 3, this.panelTop + 3);
            } else {
                graphics.setColor(5591622);
                graphics.drawRect(this.dialogX - 2, this.dialogY + (this.panelTop + this.panelLeft) * i - 2, this.panelHeight + 3, this.panelTop + 3);
            }

            graphics.setColor(3025440);
            // Every box is filled, then given its inner and outer borders. The selection marks lie
            // 2 or more pixels outside the fill, so the fill does not cover them.
            graphics.fillRect(this.dialogX, this.dialogY + (this.panelTop + this.panelLeft) * i, this.panelHeight, this.panelTop);
            graphics.setColor(44455);
            graphics.drawRect(this.dialogX - 1, this.dialogY + (this.panelTop + this.panelLeft) * i - 1, this.panelHeight + 1, this.panelTop + 1);
            graphics.setColor(5591622);
            graphics.drawRect(this.dialogX - 3, this.dialogY + (this.panelTop + this.panelLeft) * i - 3, this.panelHeight + 5, this.panelTop + 5);
            // The first note sits 5 pixels in from the box's top-left corner, and the second note
            // line is 20 pixels lower.
            MainMIDlet.drawOutlinedString(graphics, this.game.memoryNotes[i][0], 16777215, 0, this.dialogX + 5, this.dialogY + i * (this.panelLeft + this.panelTop) + 5, 0, 1);
            // A saveSlotLengths value of 0 draws the second note as plain text. Any other value draws
            // it with drawSaveTime.
            if (this.game.saveSlotLengths[i] == 0) {
                MainMIDlet.drawOutlinedString(graphics, this.game.memoryNotes[i][1], 16777215, 0, this.dialogX + 5, this.dialogY + i * (this.panelLeft + this.panelTop) + 5 + 20, 0, 1);
            } else {
                // The formatted time starts 20 pixels in, 15 further right than the plain-text
                // case.
                this.drawSaveTime(graphics, this.game.memoryNotes[i][1], this.dialogX + 20, this.dialogY + i * (this.panelLeft + this.panelTop) + 5 + 20);
            }
        }

    }

    /**
     * Draws a row of tabs, one per tabIcons entry, and below it the page selected by pageIndex.
     * pageIndex must be valid for both arrays. The tab-row start x is computed with the whole
     * difference shifted, because >> binds looser than -. Example with 3 tabs on 240: (240 - 8 -
     * 216 - 4) >> 1 = 6.
     */
    public void paintInfoPages(Graphics graphics, TextLayout[] pages, int[] tabIcons) {
        this.drawPanel(graphics, 0, 0, this.screenWidth, this.screenHeight);
        this.panelLeft = 2;
        this.panelHeight = 72;
        this.dialogX = this.screenWidth - 8 - this.panelHeight * tabIcons.length - this.panelLeft * (tabIcons.length - 1) >> 1;
        this.dialogY = 24;

        for(int i = 0; i < tabIcons.length; ++i) {
            if (i == this.game.pageIndex) {
                this.drawSelectedTab(graphics, this.dialogX + (this.panelLeft + this.panelHeight) * i, this.dialogY, this.panelHeight, 25);
            } else {
                this.drawTab(graphics, this.dialogX + (this.panelLeft + this.panelHeight) * i, this.dialogY, this.panelHeight, 25);
            }

            // Each icon is placed at the horizontal middle of its 72-pixel tab, 6 pixels below the
            // tab top.
            this.game.uiSprite.drawModules(graphics, this.dialogX + (this.panelLeft + this.panelHeight) * i + this.panelHeight / 2, this.dialogY + 6, tabIcons[i]);
        }

        // The page text starts at x 20. pageTop is 24 + 35 = 59, pageHeight leaves 30 pixels at
        // the bottom, and rows are 24 pixels high.
        this.panelWidth = 20;
        this.pageWidth = this.screenWidth - this.panelWidth * 2 - 8;
        this.pageTop = this.dialogY + 35;
        this.pageHeight = this.screenHeight - this.pageTop - 30;
        this.panelLeft = 24;
        // When every row fits, the page is pinned to its top and the scroll thumb is drawn at its
        // top position, y 12.
        if (pages[this.game.pageIndex].rowCount * this.panelLeft <= this.pageHeight) {
            this.game.pageScrollY = this.pageTop;
            this.game.helpMenu.drawModules(graphics, this.screenWidth, 12, 12);
        } else {
            this.game.pageScrollY += this.game.scrollStep;
            // pageScrollY is the y of the first page row. It stays between pageTop + pageHeight -
            // contentHeight (last row at the bottom) and pageTop (first row at the top).
            // scrollStep is added every frame to scroll it.
            if (this.game.pageScrollY < this.pageTop + this.pageHeight - pages[this.game.pageIndex].rowCount * this.panelLeft) {
                this.game.pageScrollY = this.pageTop + this.pageHeight - pages[this.game.pageIndex].rowCount * this.panelLeft;
            } else if (this.game.pageScrollY > this.pageTop) {
                this.game.pageScrollY = this.pageTop;
            }

            // Scroll-thumb y runs from 12 at the top to screenHeight - 43 at the bottom. This
            // branch only runs when the content is taller than pageHeight, so the divisor is
            // positive. Example: height 320, pageTop 59, pageHeight 231 and 15 rows of 24 = 360.
            // Fully scrolled, pageScrollY = -70 and the thumb is at 12 + 265 * 129 / 129 = 277.
            this.game.helpMenu.drawModules(graphics, this.screenWidth, 12 + (this.screenHeight - 12 - 43) * (this.pageTop - this.game.pageScrollY) / (pages[this.game.pageIndex].rowCount * this.panelLeft - this.pageHeight), 12);
        }

        // The clip limits the page rows to the page area, so rows scrolled above pageTop or below
        // the box are cut.
        graphics.setClip(0, this.pageTop, this.screenWidth, this.pageHeight);
        pages[this.game.pageIndex].drawClipped(graphics, this.panelWidth, this.game.pageScrollY, this.panelLeft, this.pageTop, this.pageHeight);
        this.game.uiSprite.drawModules(graphics, this.screenWidth - 10, this.screenHeight - 4, 0);
    }

    /**
     * Clears to black and draws a 2-pixel progress line. loadSteps must be non-zero because it is
     * the divisor.
     */
    public void paintLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.game.loadingImage == null) {
            graphics.setColor(8421504);
            graphics.fillRect(0, this.screenHeight / 2, this.screenWidth, 2);
            graphics.setColor(16711680);
            // Multiplying before dividing keeps integer precision. A 240-pixel screen with
            // loadProgress 3 of 8 gives a 90-pixel bar.
            graphics.fillRect(0, this.screenHeight / 2, this.screenWidth * this.game.loadProgress / this.game.loadSteps, 2);
        } else {
            // With an image, the image is centred and the bar sits on its lower edge instead of
            // the screen's middle line.
            graphics.drawImage(this.game.loadingImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
            graphics.setColor(8421504);
            graphics.fillRect(0, this.screenHeight / 2 + this.game.loadingImage.getHeight() / 2, this.screenWidth, 2);
            graphics.setColor(16711680);
            graphics.fillRect(0, this.screenHeight / 2 + this.game.loadingImage.getHeight() / 2, this.screenWidth * this.game.loadProgress / this.game.loadSteps, 2);
        }

    }

    public void paintMapScreen(Graphics graphics) {
        // A non-zero fightCountdown freezes the last frame from backBuffer. Values above 2 flash
        // white on even counts. Values 1 and 2 show a black banner with a loading text. Negative
        // values only show the frozen frame.
        if (this.game.fightCountdown != 0) {
            graphics.drawImage(this.game.backBuffer, 0, 0, 0);
            if (this.game.fightCountdown > 2) {
                if (this.game.fightCountdown % 2 == 0) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                }
            } else if (this.game.fightCountdown > 0 && this.game.fightCountdown <= 2) {
                graphics.setColor(0);
                graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u8f7d\u5165\u4e2d\u2026\u2026", this.screenWidth >> 1, this.screenHeight / 2 - 9, 17);
            }

        } else {
            // In newGame mode the intro text scrolls over the back image, or over black when
            // lowMemory is set.
            if (this.game.newGame) {
                if (MainMIDlet.lowMemory) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                } else {
                    graphics.drawImage(this.game.backImage, 0, 0, 0);
                }

                // Top and bottom margins of 40 pixels. textScrollY is the y of the first row, and
                // rows are 20 pixels apart.
                graphics.setClip(0, 40, this.screenWidth, this.screenHeight - 80);
                this.game.pageText.drawClipped(graphics, this.game.margin, this.game.textScrollY, 20, 40, this.screenHeight - 80);
                this.game.uiSprite.drawModules(graphics, this.screenWidth - 4, this.screenHeight - 4, 6);
            } else if (this.game.textPageOpen) {
                // Text page mode: a box 15 pixels in from each side, whose top and height come
                // from pageTextTop and pageTextHeight.
                this.dialogX = 15;
                this.panelHeight = this.screenWidth - this.dialogX * 2;
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                if (!MainMIDlet.lowMemory) {
                    graphics.drawImage(this.game.backImage, 0, 0, 0);
                }

                graphics.setClip(this.dialogX, this.game.pageTextTop, this.panelHeight, this.game.pageTextHeight);
                if (this.game.pageText.rowCount * this.lineHeight < this.game.pageTextHeight) {
                    // text shorter than the box: center it vertically
                    this.dialogY = (this.game.pageTextHeight - this.game.pageText.rowCount * this.lineHeight) / 2 + this.game.pageTextTop;
                    this.game.pageText.drawClipped(graphics, this.game.margin, this.dialogY, this.lineHeight, this.dialogY, this.game.pageTextHeight);
                } else {
                    // Taller text draws from pageTextY, the scroll position kept on the canvas.
                    this.game.pageText.drawClipped(graphics, this.game.margin, this.game.pageTextY, this.lineHeight, this.game.pageTextTop, this.game.pageTextHeight);
                }

                graphics.setColor(16777215);
                // For actionId 99 in the trial edition, and for actionId 152, a text label is
                // drawn at the bottom-right (anchor 40 is RIGHT | BOTTOM). Every other action
                // shows softkey module 6 there.
                if (MainMIDlet.trialEdition && this.game.actionId == 99) {
                    graphics.drawString("\u786e\u5b9a", this.screenWidth - 2, this.screenHeight - 2, 40);
                } else if (this.game.actionId == 152) {
                    graphics.drawString("\u786e\u5b9a", this.screenWidth - 2, this.screenHeight - 2, 40);
                } else {
                    this.game.uiSprite.drawModules(graphics, this.screenWidth - 4, this.screenHeight - 4, 6);
                }

            } else {
                // With moveBack set, the screen is cleared first so nothing from the last frame
                // shows around a narrower background.
                if (this.game.moveBack) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                }

                if (this.game.backgroundImage != null) {
                    // A second copy one image width to the right covers the screen when backgroundX
                    // is negative.
                    graphics.drawImage(this.game.backgroundImage, this.game.backgroundX, 0, 0);
                    graphics.drawImage(this.game.backgroundImage, this.game.backgroundX + this.game.backgroundImage.getWidth(), 0, 0);
                }

                int i;
                // Draw order sets the overlap: back actors, then cameraMain, then front actors,
                // then the patrols' attack lines, then cameraAlt and the HUD. indexList decides which
                // actor slot goes in each position.
                for(i = 0; i < this.game.visibleActorCount; ++i) {
                    if (this.game.actorList[this.game.indexList[i]].backLayer) {
                        // Screen position is the actor's world position plus cameraMain's offset.
                        // The same sum is used in all three actor passes.
                        this.game.actorList[this.game.indexList[i]].draw(graphics, this.game.actorList[this.game.indexList[i]].posX + this.game.cameraMain.offsetX, this.game.actorList[this.game.indexList[i]].posY + this.game.cameraMain.offsetY);
                    }
                }

                this.game.cameraMain.draw(graphics);

                for(i = 0; i < this.game.visibleActorCount; ++i) {
                    // An exception from one actor's draw is printed with its list position, and
                    // the loop goes on with the next actor, so one failing actor does not blank
                    // the rest.
                    try {
                        if (!this.game.actorList[this.game.indexList[i]].backLayer) {
                            this.game.actorList[this.game.indexList[i]].draw(graphics, this.game.actorList[this.game.indexList[i]].posX + this.game.cameraMain.offsetX, this.game.actorList[this.game.indexList[i]].posY + this.game.cameraMain.offsetY);
                        }
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("i:").append(i).append("--").append(e.toString()).toString());
                    }
                }

                for(i = 0; i < this.game.visibleActorCount; ++i) {
                    // Only patrol actors get an attack line, drawn after all actors so it lies
                    // over them.
                    if (this.game.actorList[this.game.indexList[i]].kind == Actor.KIND_PATROL) {
                        this.game.actorList[this.game.indexList[i]].drawAttackLine(graphics, this.game.actorList[this.game.indexList[i]].posX + this.game.cameraMain.offsetX, this.game.actorList[this.game.indexList[i]].posY + this.game.cameraMain.offsetY, 1);
                    }
                }

                this.game.cameraAlt.draw(graphics);
                // lookSprite is anchored at the bottom-left and hidden while the confirm prompt is
                // up, because that prompt uses the same corner.
                if (!this.game.confirmPending) {
                    this.game.lookSprite.drawCurrentFrame(graphics, 0, this.screenHeight);
                }

                // The location name is drawn top-right (anchor 24 is RIGHT | TOP), indexed by
                // currentLevel.
                MainMIDlet.drawOutlinedString(graphics, GameStrings.locationNames[this.game.currentLevel], 16777215, 0, this.screenWidth - 5, 5, 24, 1);
                if (this.game.confirmPending) {
                    graphics.setColor(16777215);
                    // The prompt is centred on the bottom edge (anchor 33 is HCENTER | BOTTOM),
                    // between softkey modules 9 and 10 in the two bottom corners.
                    MainMIDlet.drawOutlinedString(graphics, "\u662f\u5426\u542f\u52a8\u98de\u8239\uff1f", 16777215, 0, this.screenWidth >> 1, this.screenHeight - 2, 33, 1);
                    this.game.uiSprite.drawModules(graphics, 1, this.screenHeight - 1, 9);
                    this.game.uiSprite.drawModules(graphics, this.screenWidth - 1, this.screenHeight - 1, 10);
                }

            }
        }
    }

    /**
     * Draws six layers back to front. Each layer is tiled from its start x in steps of its own
     * image width.
     */
    public void paintFlight(Graphics graphics) {
        for(int i = 0; i < 6; ++i) {
            // layerInfo row 0 is the start x, row 2 the repeat count and row 3 the bottom y
            // (anchor 36 is LEFT | BOTTOM). Each of the six layers is tiled across.
            for(int j = 0; j < this.game.layerInfo[2][i]; ++j) {
                graphics.drawImage(this.game.mapLayers[i], this.game.layerInfo[0][i] + j * this.game.mapLayers[i].getWidth(), this.game.layerInfo[3][i], 36);
                // The hero is drawn right after each tile of layer 4. After the last of them, only
                // layer 5 can cover it. If layer 4's repeat count is 0, the hero is not drawn at
                // all.
                if(i == 4) {
                    this.game.hero.draw(graphics, this.screenWidth >> 1, this.screenHeight - 30);
                }
            }
        }
    }

    /**
     * While zooming, the previous frame from backBuffer stays behind the growing or shrinking
     * window.
     */
    public void paintPlanetLock(Graphics graphics) {
        if (this.game.zoomingOut || this.game.zoomingIn) {
            graphics.drawImage(this.game.backBuffer, 0, 0, 0);
        }

        // Origin of a screen-sized area centred on (zoomX + cameraX, zoomY + cameraY).
        this.dialogX = this.game.zoomX - this.screenWidth / 2 + this.game.cameraX;
        this.dialogY = this.game.zoomY - this.screenHeight / 2 + this.game.cameraY;
        // A white rounded frame, 3 pixels wider on every side, outlines the window only while it
        // is smaller or larger than the screen.
        if (this.game.zoomWidth != this.screenWidth || this.game.zoomHeight != this.screenHeight) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRoundRect(this.game.zoomX - this.game.zoomWidth / 2 - 3 + this.game.cameraX, this.game.zoomY - this.game.zoomHeight / 2 - 3 + this.game.cameraY, this.game.zoomWidth + 6, this.game.zoomHeight + 6, 10, 10);
        }

        this.setClipRect(graphics, this.game.zoomX - this.game.zoomWidth / 2 + this.game.cameraX, this.game.zoomY - this.game.zoomHeight / 2 + this.game.cameraY, this.game.zoomWidth, this.game.zoomHeight);
        int i;
        // With exitFlag, a drawn 62-pixel header and a body stand in for the background, and
        // game0Back is drawn centred at every planet position. Otherwise game0Back is the whole
        // backdrop at the window origin.
        if (MainMIDlet.exitFlag) {
            graphics.setColor(0);
            graphics.fillRect(this.dialogX, this.dialogY, this.screenWidth, 62);
            graphics.setColor(44455);
            graphics.drawRect(this.dialogX + 6, this.dialogY + 6, this.screenWidth - 12, 50);
            graphics.setColor(9260558);
            graphics.fillRect(this.dialogX, this.dialogY + 62, this.screenWidth, this.screenHeight - 62);
            graphics.setColor(12286501);
            graphics.drawRect(this.dialogX, this.dialogY + 62, this.screenWidth, this.screenHeight - 62);

            for(i = 0; i < this.game.planets[0].length; ++i) {
                graphics.drawImage(this.game.game0Back, this.game.planets[0][i], this.game.planets[1][i], 3);
            }
        } else {
            graphics.drawImage(this.game.game0Back, this.dialogX, this.dialogY, 0);
        }

        if (this.game.inputText == "" && !this.game.zoomingOut && !this.game.zoomingIn) {
            // The lock key is row 4 of the first planet whose row 2 lies in 1 to 9 and whose row 3
            // is 0. With no such planet, a fixed message is shown. With one, the key prompt is
            // shown on 8 of every 10 fps values, so it blinks.
            int lockKey = -1;
            for(int k = 0; k < this.game.planets[0].length; ++k) {
                if (this.game.planets[2][k] > 0 && this.game.planets[2][k] < 10 && this.game.planets[3][k] == 0) {
                    lockKey = this.game.planets[4][k];
                    break;
                }
            }

            graphics.setColor(16777215);
            if (lockKey == -1) {
                graphics.drawString("\u6ce8\u610f\u6b63\u5728\u641c\u7d22\u7684\u661f\u7403", this.screenWidth >> 1, 22, 17);
            } else if (this.game.fps % 10 < 8) {
                graphics.drawString(new StringBuffer().append("\u6309[ ").append(lockKey).append(" ]\u952e\u9501\u5b9a\u7684\u661f\u7403").toString(), this.screenWidth >> 1, 22, 17);
            }
        }

        // The cell rectangle is published in clipX/clipY/clipWidth/clipHeight while this
        // screen draws.
        this.game.clipX = this.game.zoomX - this.game.zoomWidth / 2 + this.game.cameraX;
        this.game.clipY = this.game.zoomY - this.game.zoomHeight / 2 + this.game.cameraY;
        this.game.clipWidth = this.game.zoomWidth;
        this.game.clipHeight = this.game.zoomHeight;
        // Touch mode draws ten key modules (10 to 19) along the bottom at x 20 to 200, each
        // outlined by a 20-pixel rounded rectangle. The clip is set back to the published cell
        // before each outline.
        if (MainMIDlet.touchEnabled) {
            graphics.setColor(16711680);

            for(i = 0; i < 10; ++i) {
                this.game.planetSprites[0].drawModules(graphics, 20 + i * 20, this.screenHeight - 24, 10 + i);
                this.setClipRect(graphics, this.game.clipX, this.game.clipY, this.game.clipWidth, this.game.clipHeight);
                graphics.drawRoundRect(20 + i * 20, this.screenHeight - 24, 20, 20, 10, 10);
            }
        }

        graphics.setColor(65280);

        for(i = 0; i < this.game.planets[0].length; ++i) {
            if (this.game.planets[2][i] < 40) {
                if (this.game.planets[2][i] < 10) {
                    // Module = key + 10 + state * 10. Example: key 3 in state 1 gives 23. Only
                    // state 0 also plays the planet's animated frame.
                    this.game.planetSprites[i].drawModules(graphics, this.game.planets[0][i] - 9, this.game.planets[1][i] - 10, this.game.planets[4][i] + 10 + this.game.planets[3][i] * 10);
                    if (this.game.planets[3][i] == 0) {
                        this.game.planetSprites[i].drawCurrentFrame(graphics, this.game.planets[0][i], this.game.planets[1][i]);
                    }
                } else {
                    // crosshair lines converging on the target
                    graphics.drawLine(this.game.planets[5][i] + (this.game.planets[0][i] - this.game.planets[5][i]) * (40 - this.game.planets[2][i]) / 30, 62, this.game.planets[5][i] + (this.game.planets[0][i] - this.game.planets[5][i]) * (40 - this.game.planets[2][i]) / 30, this.screenHeight);
                    graphics.drawLine(0, this.game.planets[6][i] + (this.game.planets[1][i] - this.game.planets[6][i]) * (40 - this.game.planets[2][i]) / 30, this.screenWidth, this.game.planets[6][i] + (this.game.planets[1][i] - this.game.planets[6][i]) * (40 - this.game.planets[2][i]) / 30);
                }
            }
        }

        // Resets the clip fields to the full screen.
        this.game.clipX = 0;
        this.game.clipY = 0;
        this.game.clipWidth = this.screenWidth;
        this.game.clipHeight = this.screenHeight;
    }

    /**
     * Password screen: the same zoom window and frame as the planet lock, with a typed-code row
     * and a blinking cursor on the key grid.
     */
    public void paintPassword(Graphics graphics) {
        if (this.game.zoomingOut || this.game.zoomingIn) {
            graphics.drawImage(this.game.backBuffer, 0, 0, 0);
        }

        this.dialogX = this.game.zoomX - this.screenWidth / 2;
        this.dialogY = this.game.zoomY - this.screenHeight / 2;
        if (this.game.zoomWidth != this.screenWidth || this.game.zoomHeight != this.screenHeight) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRoundRect(this.game.zoomX - this.game.zoomWidth / 2 - 3, this.game.zoomY - this.game.zoomHeight / 2 - 3, this.game.zoomWidth + 6, this.game.zoomHeight + 6, 10, 10);
        }

        this.setClipRect(graphics, this.game.zoomX - this.game.zoomWidth / 2 + this.game.cameraX, this.game.zoomY - this.game.zoomHeight / 2 + this.game.cameraY, this.game.zoomWidth, this.game.zoomHeight);
        // The fill covers the whole screen, but the clip set just before limits it to the zoom
        // window.
        graphics.setColor(1970178);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (MainMIDlet.exitFlag) {
            // Anchor 24 (RIGHT | TOP) ends the label at x 110, just left of the first entered
            // character at x 116.
            MainMIDlet.drawOutlinedString(graphics, "\u53e3\u4ee4\uff1a", 15452224, 10509330, 110, 180, 24, 1);
        }

        graphics.setColor(16777215);
        graphics.drawString("\u63d0\u793a", this.screenWidth - 2, this.screenHeight - 2, 40);
        this.game.clipX = this.game.zoomX - this.game.zoomWidth / 2 + this.game.cameraX;
        this.game.clipY = this.game.zoomY - this.game.zoomHeight / 2 + this.game.cameraY;
        this.game.clipWidth = this.game.zoomWidth;
        this.game.clipHeight = this.game.zoomHeight;
        // Two fixed back-sprite modules: 1 centred at y 205 and 0 centred 13 pixels above the
        // bottom.
        this.game.passwordBackSprite.drawModules(graphics, this.screenWidth >> 1, 205, 1);
        this.game.passwordBackSprite.drawModules(graphics, this.screenWidth >> 1, this.screenHeight - 13, 0);
        // The entry row and cursor are hidden while zooming in. rewindAfterNotice is the second
        // way to enable them besides the input-text test.
        if ((this.game.inputText == "" || this.game.rewindAfterNotice) && !this.game.zoomingIn) {
            this.panelLeft = 26;

            int i;
            // Typed characters up to entryIndex are drawn 26 pixels apart. The one at entryIndex
            // blinks (fps % 4), and 49 entries are skipped. Module = value - 65, so 66 picks
            // module 1.
            for(i = 0; i <= this.game.entryIndex && i < this.game.enteredChars.length; ++i) {
                if ((i < this.game.entryIndex || this.game.fps % 4 < 2) && this.game.enteredChars[i] != 49) {
                    // Example: the character at position 2 is drawn at x 116 + 2 * 26 = 168, y
                    // 177.
                    this.game.passwordCharSprite.drawModules(graphics, 116 + i * this.panelLeft, 177, this.game.enteredChars[i] - 65);
                }
            }

            // The key cursor is shown on 4 of every 8 fps values, at the x and y stored for the
            // current grid key.
            if (this.game.fps % 8 < 4) {
                if (this.game.charGrid[this.game.charRow][2][this.game.charCol] == 49) {
                    this.game.passwordBackSprite.drawModules(graphics, this.game.charGrid[this.game.charRow][0][this.game.charCol], this.game.charGrid[this.game.charRow][1][this.game.charCol], 3);
                } else {
                    this.game.passwordBackSprite.drawModules(graphics, this.game.charGrid[this.game.charRow][0][this.game.charCol], this.game.charGrid[this.game.charRow][1][this.game.charCol], 2);
                }
            }
        }

        // Restores the full-screen clip fields, as paintPlanetLock does.
        this.game.clipX = 0;
        this.game.clipY = 0;
        this.game.clipWidth = this.screenWidth;
        this.game.clipHeight = this.screenHeight;
    }

    /**
     * Pause panel with four tabs: 0 hero and items, 1 task, 2 upgrades and 3 system. pauseTab
     * selects which background, selector module and content are drawn.
     */
    public void paintPauseMenu(Graphics graphics) {
        // The panel is drawn over the normal content view. It only appears while lookSprite's
        // sequence is below pauseTabModules.length.
        this.paintMapScreen(graphics);
        if (this.game.lookSprite.sequence < this.game.pauseTabModules.length) {
            // The panel is drawn with clipHeight at 270. It is set back to the screen height at
            // the end of the method.
            this.game.clipHeight = 270;
            // Clips to the panel body: 210 pixels wide from x 15, from 18 below panelY down to 51
            // above the screen bottom.
            this.setClipRect(graphics, 15, 18 + this.game.panelY, 210, this.screenHeight - (18 + this.game.panelY) - 51);
            // Without lookBackImage, black is filled from panelY down instead.
            if (this.game.lookBackImage == null) {
                graphics.setColor(0);
                graphics.fillRect(0, this.game.panelY, this.screenWidth, this.screenHeight);
            } else {
                graphics.drawImage(this.game.lookBackImage, 0, this.game.panelY, 0);
            }

            if (this.game.pauseTab == 0) {
                graphics.setColor(3351074);
                graphics.fillRect(30, this.game.panelY + 24, 69, 68);
                this.setClipRect(graphics, 30, this.game.panelY + 24, 69, 68);
                graphics.drawImage(this.game.heroHeadImage, 64, this.game.panelY + 24, 17);
                // The clip goes back to the full screen right after the portrait, which drops the
                // panel clip from above for the fills that follow.
                this.setClipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
                graphics.fillRect(99, this.game.panelY + 170, 96, 84);
                graphics.fillRect(104, this.game.panelY + 26, 92, 24);
                this.game.btnFire.drawCurrentFrame(graphics, 105, this.game.panelY + 30);
            } else if (this.game.pauseTab == 1) {
                graphics.setColor(3351074);
                graphics.fillRect(15, this.game.panelY + 18, 211, 50);
                this.setClipRect(graphics, 15, this.game.panelY + 18, 50, 50);
                graphics.drawImage(this.game.heroHeadImage, 40, this.game.panelY + 18 + 25, 3);
                this.setClipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
                graphics.fillRect(15, this.game.panelY + 75, 210, 201);
                this.game.lookSprite.drawModules(graphics, this.game.taskMarkerX, this.game.panelY + 19, 40);
            } else if (this.game.pauseTab == 2) {
                graphics.setColor(3088162);
                graphics.fillRect(43, this.game.panelY + 90, 154, 34);
                graphics.fillRect(75, this.game.panelY + 139, 139, 112);
            }

            // The tab selector is the module that pauseTabModules gives for the current tab,
            // centred 262 below panelY.
            this.game.lookSprite.drawModules(graphics, this.screenWidth >> 1, this.game.panelY + 262, this.game.pauseTabModules[this.game.pauseTab]);
            int i;
            if (this.game.pauseTab == 0) {
                this.game.lookSprite.drawModules(graphics, 110, this.game.panelY + 100, 41);
                this.drawText(graphics, new StringBuffer().append("").append(this.game.hero.dataIndex).toString(), 110, this.game.panelY + 100, 7);
                this.drawText(graphics, new StringBuffer().append(this.game.hero.hp).append("/").append(this.game.hero.maxHp).toString(), 130, this.game.panelY + 66, 2);
                this.drawText(graphics, new StringBuffer().append(this.game.hero.energy).append("/").append(this.game.hero.maxEnergy).toString(), 130, this.game.panelY + 83, 3);
                // The experience bar is 48 * exp / maxExp wide and right-aligned at x 188.
                // Example: exp 30 of 120 gives a 12-pixel bar from x 176. maxExp must be non-zero.
                this.setClipRect(graphics, 188 - 48 * this.game.hero.exp / this.game.hero.maxExp, this.game.panelY + 106, 48 * this.game.hero.exp / this.game.hero.maxExp, 9);
                if (MainMIDlet.exitFlag) {
                    graphics.setColor(16776960);
                    graphics.fillRect(188 - 48 * this.game.hero.exp / this.game.hero.maxExp, this.game.panelY + 106, 48 * this.game.hero.exp / this.game.hero.maxExp, 9);
                } else {
                    graphics.drawImage(this.game.expColor, 140, this.game.panelY + 106, 0);
                }

                System.out.println(new StringBuffer().append("\u7b49\u7ea7\u6700\u5927\u7ecf\u9a8c\u503c===").append(this.game.hero.maxExp).toString());
                System.out.println(new StringBuffer().append("\u73b0\u6709\u7ecf\u9a8c\u503c===").append(this.game.hero.exp).toString());
                String remainingExp = new StringBuffer().append("").append(this.game.hero.maxExp - this.game.hero.exp).toString();
                // Centres the remaining-experience number on x 163 at about 7 pixels per
                // character. Example: "123" starts at 163 - 10 = 153.
                this.drawText(graphics, remainingExp, 163 - remainingExp.length() * 7 / 2, this.game.panelY + 106, 1);
                this.panelLeft = 29;
                if (this.game.itemBag != null) {
                    // Shows three item rows starting at firstVisibleItem, 29 pixels apart. It never
                    // runs past the table end.
                    for(i = this.game.firstVisibleItem; i < 3 + this.game.firstVisibleItem && i < this.game.itemBag[0].length; ++i) {
                        this.drawItemIcon(graphics, 53, this.game.panelY + 174 + (i - this.game.firstVisibleItem) * this.panelLeft, this.game.itemBag[0][i]);
                    }

                    // Cursor module 93 marks selectedItem's row, so selectedItem must lie inside
                    // the shown window for it to line up.
                    this.game.lookSprite.drawModules(graphics, 53, this.game.panelY + 174 + (this.game.selectedItem - this.game.firstVisibleItem) * this.panelLeft, 93);
                    if (this.game.firstVisibleItem != 0) {
                        this.game.lookSprite.drawModules(graphics, 63, this.game.panelY + 174 - 6, 96);
                    }

                    // The down arrow goes under the third row: 174 + 26 + 58 = 258 below panelY.
                    if (this.game.firstVisibleItem + 3 < this.game.itemBag[0].length) {
                        this.game.lookSprite.drawModules(graphics, 63, this.game.panelY + 174 + 26 + (3 - 1) * this.panelLeft, 97);
                    }

                    // The item tip box is 86 high, starts 171 below panelY and draws its text from
                    // x 101.
                    this.panelLeft = this.lineHeight;
                    this.dialogY = this.game.panelY + 171;
                    this.panelTop = 86;
                    if (this.game.itemTipBox.rowCount * this.panelLeft + 4 <= this.panelTop) {
                        this.game.tipScrollY = this.dialogY + 2;
                    } else {
                        // The tip text auto-scrolls up 2 pixels per frame. Once the last row has
                        // left the top of the box, it restarts from the box bottom. tipScrollY is
                        // shared with the other tip boxes, so a value above this box's range is
                        // clamped to the bottom first. A text that fits, rows * height + 4 <=
                        // panelTop, stays pinned 2 pixels below the top.
                        this.game.tipScrollY -= 2;
                        if (this.game.tipScrollY < this.dialogY - this.game.itemTipBox.rowCount * this.panelLeft) {
                            this.game.tipScrollY = this.dialogY + this.panelTop;
                        } else if (this.game.tipScrollY > this.dialogY + this.panelTop) {
                            this.game.tipScrollY = this.dialogY + this.panelTop;
                        }
                    }

                    // The clip trims 2 pixels at the top and bottom of the tip box, so text never
                    // touches its edges.
                    this.setClipRect(graphics, 0, this.dialogY + 2, this.screenWidth, this.panelTop - 4);
                    this.game.itemTipBox.drawClipped(graphics, 101, this.game.tipScrollY, this.panelLeft, this.dialogY, this.panelTop);
                }
            } else {
                int indexFr;
                if (this.game.pauseTab == 1) {
                    if (this.game.taskText != null) {
                        this.setClipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
                        // Task text is drawn with a full-screen clip from 90 below panelY.
                        this.game.taskText.drawText(graphics, 20, this.game.panelY + 90, 26, 0);
                    }
                } else if (this.game.pauseTab == 2) {
                    this.setClipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(16711680);

                    int point;
                    // Upgrade tab: the link lines are drawn first in red, so the node modules
                    // drawn after them cover the line ends.
                    for(indexFr = 1; indexFr < this.game.upgradeSlots[0].length; ++indexFr) {
                        if (this.game.upgradeSlots[1][indexFr] != 0) {
                            // A line runs from node indexFr to node point - 1 when upgradeLevels marks
                            // that link and indexFr's state is non-zero. Node 0 is never a line
                            // start because the outer loop begins at 1.
                            for(point = 1; point < 12; ++point) {
                                if (this.game.upgradeLevels[indexFr][0][point] != 0) {
                                    // The link target uses index point - 1, so links stored at
                                    // points 1 to 11 reach nodes 0 to 10.
                                    graphics.drawLine(this.game.skillTreeNodes[indexFr][0], this.game.panelY + this.game.skillTreeNodes[indexFr][1], this.game.skillTreeNodes[point - 1][0], this.game.panelY + this.game.skillTreeNodes[point - 1][1]);
                                }
                            }
                        }
                    }

                    for(point = 0; point < this.game.upgradeSlots[0].length; ++point) {
                        int frameOffset;
                        // The selected node blinks on 2 of every 4 fps values.
                        if (point == this.game.selectedSkill && this.game.fps % 4 < 2) {
                            frameOffset = 1;
                        } else {
                            frameOffset = 0;
                        }

                        if (this.game.upgradeSlots[1][point] == 1) {
                            frameOffset += 4;
                        } else if (this.game.upgradeSlots[1][point] == 2) {
                            frameOffset += 8;
                        }

                        // Module = base column from skillTreeNodes + frame offset + 98. The offset
                        // is +1 on the blink phase of the selected node, +4 for state 1 and +8 for
                        // state 2. Example: a base of 2, state 2 and selected gives 2 + 9 + 98 = 109.
                        this.game.lookSprite.drawModules(graphics, this.game.skillTreeNodes[point][0], this.game.panelY + this.game.skillTreeNodes[point][1], this.game.skillTreeNodes[point][2] + frameOffset + 98);
                    }

                    // The first material count is shown at x 38, 135 below panelY.
                    this.drawText(graphics, new StringBuffer().append("").append(this.game.materialCounts[0]).toString(), 38, this.game.panelY + 135, 0);
                    // A non-zero slot value is a 1-based level: the shown stat is the base value
                    // plus entry 17 of that level's row in upgradeLevels.
                    if (this.game.upgradeSlots[0][2] == 0) {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.baseMagicAttack).toString(), 156, this.game.panelY + 98, 6);
                    } else {
                        // Example: a slot value of 2 adds upgradeLevels[2][1][17] to
                        // baseMagicAttack.
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.baseMagicAttack + this.game.upgradeLevels[2][this.game.upgradeSlots[0][2] - 1][17]).toString(), 156, this.game.panelY + 98, 6);
                    }

                    if (this.game.upgradeSlots[0][3] == 0) {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.baseMagicDefense).toString(), 156, this.game.panelY + 98 + 17, 6);
                    } else {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.baseMagicDefense + this.game.upgradeLevels[3][this.game.upgradeSlots[0][3] - 1][17]).toString(), 156, this.game.panelY + 98 + 17, 6);
                    }

                    if (this.game.upgradeSlots[0][4] == 0) {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.basePhysicalAttack).toString(), 80, this.game.panelY + 98, 6);
                    } else {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.basePhysicalAttack + this.game.upgradeLevels[4][this.game.upgradeSlots[0][4] - 1][17]).toString(), 80, this.game.panelY + 98, 6);
                    }

                    if (this.game.upgradeSlots[0][5] == 0) {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.basePhysicalDefense).toString(), 80, this.game.panelY + 98 + 17, 6);
                    } else {
                        this.drawText(graphics, new StringBuffer().append("").append(this.game.basePhysicalDefense + this.game.upgradeLevels[5][this.game.upgradeSlots[0][5] - 1][17]).toString(), 80, this.game.panelY + 98 + 17, 6);
                    }

                    this.panelLeft = 29;

                    // Shows visibleSkillCount skill rows from firstVisibleSkill, with at most 12
                    // skills in total. The
                    // arrows below follow the same hidden-above and hidden-below rule as the bonus
                    // list.
                    for(indexFr = this.game.firstVisibleSkill; indexFr < this.game.visibleSkillCount + this.game.firstVisibleSkill && indexFr < 12; ++indexFr) {
                        this.drawUpgradeIcon(graphics, 28, this.game.panelY + 163 + (indexFr - this.game.firstVisibleSkill) * this.panelLeft, indexFr);
                    }

                    // Cursor module 93 marks selectedSkill's row. Arrow modules 96 and 97 show
                    // when skills are hidden above or below.
                    this.game.lookSprite.drawModules(graphics, 28, this.game.panelY + 163 + (this.game.selectedSkill - this.game.firstVisibleSkill) * this.panelLeft, 93);
                    if (this.game.firstVisibleSkill != 0) {
                        this.game.lookSprite.drawModules(graphics, 39, this.game.panelY + 164 - 8, 96);
                    }

                    if (this.game.firstVisibleSkill + this.game.visibleSkillCount < 12) {
                        this.game.lookSprite.drawModules(graphics, 39, this.game.panelY + 164 + 26 + (this.game.visibleSkillCount - 1) * this.panelLeft, 97);
                    }

                    // The skill tip box is 105 high, starts 143 below panelY and draws its text
                    // from x 76, scrolling the same way as the item tip.
                    this.panelLeft = this.lineHeight;
                    this.dialogY = this.game.panelY + 143;
                    this.panelTop = 105;
                    if (this.game.skillTipText.rowCount * this.panelLeft + 4 <= this.panelTop) {
                        this.game.tipScrollY = this.dialogY + 2;
                    } else {
                        this.game.tipScrollY -= 2;
                        if (this.game.tipScrollY < this.dialogY - this.game.skillTipText.rowCount * this.panelLeft) {
                            this.game.tipScrollY = this.dialogY + this.panelTop;
                        } else if (this.game.tipScrollY > this.dialogY + this.panelTop) {
                            this.game.tipScrollY = this.dialogY + this.panelTop;
                        }
                    }

                    this.setClipRect(graphics, 0, this.dialogY + 2, this.screenWidth, this.panelTop - 4);
                    this.game.skillTipText.drawClipped(graphics, 76, this.game.tipScrollY, this.panelLeft, this.dialogY, this.panelTop);
                } else if (this.game.pauseTab == 3) {
                    // On the system tab, indexFr picks the systemTabModules row: 1 normally, 0
                    // when musicVolume is 0.
                    indexFr = 1;
                    if (this.game.musicVolume == 0) {
                        indexFr = 0;
                    }

                    for(i = 0; i < this.game.systemTabModules[0].length; ++i) {
                        // Unselected rows use the module six after the highlighted one. musicVolume
                        // picks which systemTabModules row supplies the modules.
                        if (i == this.game.menuRow) {
                            // Rows sit 45 pixels apart from 47 below panelY. The selected row uses
                            // its stored module.
                            this.game.lookSprite.drawModules(graphics, 120, this.game.panelY + 47 + i * 45, this.game.systemTabModules[indexFr][i]);
                        } else {
                            this.game.lookSprite.drawModules(graphics, 120, this.game.panelY + 47 + i * 45, this.game.systemTabModules[indexFr][i] + 6);
                        }
                    }

                    // Marker module 39 is drawn 8 pixels below the selected row's centre point.
                    this.game.lookSprite.drawModules(graphics, 120, this.game.panelY + 55 + this.game.menuRow * 45, 39);
                }
            }
        }

        // Runs on every path, including when the panel is hidden, so clipHeight is always restored
        // and lookSprite's frame is always drawn bottom-left.
        this.game.clipHeight = this.screenHeight;
        this.game.lookSprite.drawCurrentFrame(graphics, 0, this.screenHeight);
    }

    /**
     * Draws a dialog box at the bottom of the screen with the speaker's portrait or name above it
     * and the current scene line inside it.
     */
    public void paintTextScene(Graphics graphics) {
        // The dialog box is drawn over whichever screen textReturnScreen names (7 the map, 10 the
        // flight scene).
        if (this.game.textReturnScreen == game.stateMap) {
            this.paintMapScreen(graphics);
        } else if (this.game.textReturnScreen == game.stateFlight) {
            this.paintFlight(graphics);
        }

        // Row height comes from lineSpacing and box height from the canvas panelHeight. The box
        // fills the bottom of the screen.
        this.panelLeft = this.game.lineSpacing;
        this.panelTop = this.game.panelHeight;
        this.dialogY = this.screenHeight - this.panelTop;
        graphics.setColor(10919883);
        // Three one-pixel lines in different colours form the box's top edge above dialogY.
        graphics.drawLine(0, this.dialogY - 3, this.screenWidth, this.dialogY - 3);
        graphics.setColor(14670836);
        graphics.drawLine(0, this.dialogY - 2, this.screenWidth, this.dialogY - 2);
        graphics.setColor(7037567);
        graphics.drawLine(0, this.dialogY - 1, this.screenWidth, this.dialogY - 1);
        // A speaker change updates speakerId from the current line. With exitFlag unset, it also
        // reloads the portrait from "head/head_" plus the id, so the image is fetched once per
        // change, not every frame.
        if (this.game.speakerId != this.game.lineSpeakers[this.game.sceneLineIndex]) {
            this.game.speakerId = this.game.lineSpeakers[this.game.sceneLineIndex];
            if (!MainMIDlet.exitFlag) {
                this.game.speakerImage = MainMIDlet.loadImage(new StringBuffer().append("head/head_").append(this.game.speakerId).toString());
            }
        }

        // For the first 3 elapsed ticks the box shows noise frames tiled at quarter-width steps,
        // picked by elapsed modulo the frame count. Example on 240: tiles at x 0, 60, 120 and 180.
        if (this.game.elapsed < 3) {
            graphics.setClip(0, this.dialogY, this.screenWidth, this.panelTop);

            for(int i = 0; i < this.screenWidth; i += this.screenWidth >> 2) {
                graphics.drawImage(this.game.noiseImages[this.game.elapsed % this.game.noiseImages.length], i, this.dialogY, 0);
            }
        } else {
            // Speaker ids 0, 4, 9 and 12 go to the left corner (anchor 36 is LEFT | BOTTOM), and
            // every other id to the right (anchor 40 is RIGHT | BOTTOM).
            if (this.game.lineSpeakers[this.game.sceneLineIndex] != 0 && this.game.lineSpeakers[this.game.sceneLineIndex] != 4 && this.game.lineSpeakers[this.game.sceneLineIndex] != 9 && this.game.lineSpeakers[this.game.sceneLineIndex] != 12) {
                if (MainMIDlet.exitFlag) {
                    MainMIDlet.drawOutlinedString(graphics, GameStrings.characterNames[this.game.speakerId], 0, 16777215, this.screenWidth - 5, this.dialogY - 3, 40, 1);
                } else {
                    graphics.drawImage(this.game.speakerImage, this.screenWidth, this.dialogY - 3, 40);
                }
            } else if (MainMIDlet.exitFlag) {
                MainMIDlet.drawOutlinedString(graphics, GameStrings.characterNames[this.game.speakerId], 0, 16777215, 5, this.dialogY - 3, 36, 1);
            } else {
                graphics.drawImage(this.game.speakerImage, 0, this.dialogY - 3, 36);
            }

            if (MainMIDlet.isNokia) {
                GameCanvas.directGraphics = DirectUtils.getDirectGraphics(graphics);
                // The translucent box is drawn through DirectUtils with 16-bit pixels in format
                // 4444, the ARGB short type. Other devices use drawRGB with alpha processing on.
                GameCanvas.directGraphics.drawPixels(GameCanvas.panelPixels16, true, 0, this.screenWidth, 0, this.dialogY, this.screenWidth, this.game.panelHeight, 0, 4444);
            } else {
                graphics.drawRGB(this.game.panelPixels, 0, this.screenWidth, 0, this.dialogY, this.screenWidth, this.game.panelHeight, true);
            }

            graphics.setClip(0, this.dialogY, this.screenWidth, this.panelTop);
            // The current line starts 4 pixels inside the box, shifted by lineScroll, in a visible
            // height 8 pixels smaller than the box.
            this.game.sceneLines[this.game.sceneLineIndex].drawClipped(graphics, 5, this.dialogY + 4 + this.game.lineScroll, this.panelLeft, this.dialogY + 4, this.panelTop - 8);
        }
    }

    public void paintGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (MainMIDlet.exitFlag) {
            MainMIDlet.drawOutlinedString(graphics, "\u4efb\u52a1\u5931\u8d25", 16711680, 16777215, this.screenWidth >> 1, this.screenHeight >> 1, 17, 1);
        } else {
            graphics.drawImage(this.game.gameOverImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        }

        // Softkey module 1 is drawn at the bottom-left on both paths.
        this.game.uiSprite.drawModules(graphics, 4, this.screenHeight - 4, 1);
    }

    /**
     * Each board cell is a 2 by 2 pixel tile cut from boardImage. A cell value v above 0 picks
     * tile v - 1: column (v - 1) % tilesPerRow and row (v - 1) / tilesPerRow. The image is shifted
     * so that tile lands in the clipped cell. Example: a 20-wide sheet gives 10 tiles per row, and
     * v = 13 takes column 2, row 1.
     */
    public void paintLedBoard(Graphics graphics) {
        int tileSize = 2;
        int tilesPerRow = this.game.boardImage.getWidth() / tileSize;
        // each non-empty board cell is cut out of the tile sheet (1-based tile index)
        for(int m = this.game.board.length - 1; m >= 0; --m) {
            for(int i1 = this.game.board[0].length - 1; i1 >= 0; --i1) {
                if (this.game.board[m][i1] != 0) {
                    graphics.setClip(this.game.ledX + i1 * tileSize, this.game.ledY + m * tileSize, tileSize, tileSize);
                    graphics.drawImage(this.game.boardImage, this.game.ledX - (this.game.board[m][i1] - 1) % tilesPerRow * tileSize + i1 * tileSize, this.game.ledY - (this.game.board[m][i1] - 1) / tilesPerRow * tileSize + m * tileSize, 0);
                }
            }
        }

        // The hero is drawn at its world position plus the camera offset.
        this.game.hero.draw(graphics, this.game.hero.posX + this.game.cameraX, this.game.hero.posY + this.game.cameraY);
    }

    public void paintFight(Graphics graphics) {
        if (MainMIDlet.exitFlag) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }

        // The background is anchored bottom-left (36), with its bottom edge 60 pixels above the
        // screen bottom.
        graphics.drawImage(this.game.fightBackground, 0, this.screenHeight - 60, 36);

        for(int i = 0; i < this.game.drawOrder.length; ++i) {
            if (this.game.sprites[this.game.drawOrder[i]] != null) {
                this.game.sprites[this.game.drawOrder[i]].draw(graphics);
                if (this.game.drawOrder[i] < this.game.fighterCount) {
                    // When skillType is 1, sprite slot fighterCount + 1 holds an effect. It is
                    // drawn on every fighter with hp above 0 whose kind differs from the
                    // attacker's, at that fighter's origin plus the effect's own offset.
                    if (this.game.skillType == 1 && this.game.entries[this.game.drawOrder[i]].hp > 0 && this.game.entries[this.game.drawOrder[i]].kind != this.game.attacker.kind && this.game.sprites[this.game.fighterCount + 1] != null) {
                        this.game.sprites[this.game.fighterCount + 1].drawCurrentFrame(graphics, this.game.entries[this.game.drawOrder[i]].animation.originX + this.game.sprites[this.game.fighterCount + 1].offsetX, this.game.entries[this.game.drawOrder[i]].animation.originY + this.game.sprites[this.game.fighterCount + 1].offsetY);
                    }

                    if (this.game.entries[this.game.drawOrder[i]].popupY != 0) {
                        this.game.entries[this.game.drawOrder[i]].drawPopup(graphics);
                    }

                    if (this.game.entries[this.game.drawOrder[i]].defenseBuff != 0) {
                        // Buff labels float above the fighter's body top, the defence label 20
                        // pixels up and the speed label 45 pixels up.
                        MainMIDlet.drawOutlinedString(graphics, "\u52a0\u9632", 255, 255, this.game.entries[this.game.drawOrder[i]].animation.homeX, this.game.entries[this.game.drawOrder[i]].animation.homeY - this.game.entries[this.game.drawOrder[i]].bodyHeight - 20, 17, 2);
                    }

                    if (this.game.entries[this.game.drawOrder[i]].speedBuff != 0) {
                        MainMIDlet.drawOutlinedString(graphics, "\u52a0\u901f", 65280, 65280, this.game.entries[this.game.drawOrder[i]].animation.homeX, this.game.entries[this.game.drawOrder[i]].animation.homeY - this.game.entries[this.game.drawOrder[i]].bodyHeight - 45, 17, 2);
                    }
                }

                if (this.game.pickingTarget && i == this.game.targetCursor + this.game.playerCount) {
                    // The target marker sits 2 pixels above the target's body top and bobs 2
                    // pixels on alternate fps values.
                    this.game.commandSprite.drawModules(graphics, this.game.entries[this.game.targetCursor + this.game.playerCount].animation.originX, this.game.entries[this.game.targetCursor + this.game.playerCount].animation.originY - this.game.entries[this.game.targetCursor + this.game.playerCount].bodyHeight - 2 + this.game.fps % 2 * 2, 15);
                }
            }
        }

        this.game.fightUi.drawCurrentFrame(graphics, this.screenWidth >> 1, 30);

        int k;
        for(k = 0; k < this.game.turnOrder.length; ++k) {
            // Gauge icons are drawn in turn order, so later fighters in turnOrder overlap earlier
            // ones.
            this.game.entries[this.game.turnOrder[k]].drawGaugeIcon(graphics);
        }

        this.game.commandSprite.drawCurrentFrame(graphics, this.screenWidth >> 1, this.screenHeight);
        this.panelLeft = 80;
        this.panelHeight = 69;

        for(k = 0; k < this.game.playerCount; ++k) {
            // One portrait cell of 69 pixels per player from x 8, clipped to that cell. Example:
            // player 1's cell starts at x 77, and the image is centred at x 111.
            graphics.setClip(8 + this.panelHeight * k, this.screenHeight - 74, 69, 69);
            graphics.drawImage(this.game.heroHeadImage, 8 + this.panelHeight / 2 + this.panelHeight * k, this.screenHeight - 74, 17);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.game.skillListOpen || this.game.itemListOpen) {
            graphics.setColor(3025440);
            // The list panel is 174 by 167, centred horizontally, with its top 260 above the
            // screen bottom.
            graphics.fillRect(this.screenWidth / 2 - 87, this.screenHeight - 260, 174, 167);
            this.panelLeft = 24;
            this.game.commandSprite.drawModules(graphics, this.screenWidth >> 1, this.screenHeight - 84, 11);
            if (this.game.skillListOpen) {
                // Lists listRows names from listOffset. Skill names start at index 1, so entry
                // k is shown as name k + 1.
                for(k = this.game.listOffset; k < this.game.listOffset + this.game.listRows && k < this.game.attacker.skillCount; ++k) {
                    if (k == this.game.skillCursor) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16777215);
                    }

                    // Rows are 24 pixels apart from 255 above the bottom. Example: with listOffset
                    // 2, entry 3 is drawn 279 - 24 = 231 above the bottom, on the second visible
                    // row.
                    graphics.drawString(GameStrings.skillNames[this.game.attacker.shape][k + 1], this.screenWidth >> 1, this.screenHeight - 255 + (k - this.game.listOffset) * this.panelLeft, 17);
                }

                // The cursor sits just right of the centred selected name: centre plus half the
                // name width, moving 2 pixels on alternate frames.
                this.game.commandSprite.drawModules(graphics, (this.screenWidth >> 1) + baseFont.stringWidth(GameStrings.skillNames[this.game.attacker.shape][this.game.skillCursor + 1]) / 2 + this.game.fps % 2 * 2, this.screenHeight - 255 + (this.game.skillCursor - this.game.listOffset) * this.panelLeft + 4, 16);
            }

            if (this.game.itemListOpen) {
                // Same windowed list as the skills, over the item ids in usableItems row 0.
                for(k = this.game.listOffset; k < this.game.listRows + this.game.listOffset && k < this.game.usableItems[0].length; ++k) {
                    if (k == this.game.itemCursor) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16777215);
                    }

                    graphics.drawString(this.game.itemNames[this.game.usableItems[0][k]], this.screenWidth >> 1, this.screenHeight - 255 + (k - this.game.listOffset) * this.panelLeft, 17);
                }

                // Same cursor placement as the skill list, measured on the selected item's name.
                this.game.commandSprite.drawModules(graphics, (this.screenWidth >> 1) + baseFont.stringWidth(this.game.itemNames[this.game.usableItems[0][this.game.itemCursor]]) / 2 + this.game.fps % 2 * 2, this.screenHeight - 255 + (this.game.itemCursor - this.game.listOffset) * this.panelLeft + 4, 16);
            }

            // The tip box is 57 high at y 170, and its text starts at x 37. It scrolls with the
            // shared tipScrollY the same way as the pause-menu tips.
            this.panelLeft = this.lineHeight;
            this.dialogY = 170;
            this.panelTop = 57;
            if (this.game.itemTipBox.rowCount * this.panelLeft + 4 <= this.panelTop) {
                this.game.tipScrollY = this.dialogY + 2;
            } else {
                this.game.tipScrollY -= 2;
                if (this.game.tipScrollY < this.dialogY - this.game.itemTipBox.rowCount * this.panelLeft) {
                    this.game.tipScrollY = this.dialogY + this.panelTop;
                } else if (this.game.tipScrollY > this.dialogY + this.panelTop) {
                    this.game.tipScrollY = this.dialogY + this.panelTop;
                }
            }

            this.setClipRect(graphics, 0, this.dialogY + 2, this.screenWidth, this.panelTop - 4);
            this.game.itemTipBox.drawClipped(graphics, 37, this.game.tipScrollY, this.panelLeft, this.dialogY, this.panelTop);
        }

        if (this.game.skillListOpen || this.game.itemListOpen || this.game.pickingTarget) {
            // Softkey module 0 appears bottom-right while a list or target choice is open.
            this.game.uiSprite.drawModules(graphics, this.screenWidth - 10, this.screenHeight - 4, 0);
        }

        // the clip width reveals the bar in proportion to current HP / MP
        graphics.setClip(115, 241, 45 * this.game.playerFighter.hp / this.game.playerFighter.maxHp, 17);
        if (MainMIDlet.exitFlag) {
            graphics.setColor(16711680);
            graphics.fillRect(115, 241, 45 * this.game.playerFighter.hp / this.game.playerFighter.maxHp, 17);
        } else {
            graphics.drawImage(this.game.barImage, 115, 224, 0);
        }

        // Energy uses the same 45-pixel scale next to the HP bar. maxEnergy must be non-zero.
        graphics.setClip(162, 241, 45 * this.game.playerFighter.energy / this.game.playerFighter.maxEnergy, 17);
        if (MainMIDlet.exitFlag) {
            graphics.setColor(255);
            graphics.fillRect(162, 241, 45 * this.game.playerFighter.energy / this.game.playerFighter.maxEnergy, 17);
        } else {
            graphics.drawImage(this.game.barImage, 162, 241, 0);
        }

    }
}
