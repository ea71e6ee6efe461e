/*
 * Lays out and paints the game's screens for one screen size: boot logos and title, menus, the
 * map, flight, the planet-lock and password views, the pause panel, dialogue, fights and the LED
 * board. The constructor writes fixed coordinates and tables into the shared GameCanvas. Each
 * paint method then reads them back from that same object together with live game state, so
 * construction has to come first. The methods return nothing: their results are pixels plus a few
 * fields written back to the canvas, such as pageScrollY, tipScrollY, the clip fields, speakerId
 * and the animation start time. paintPauseMenu repaints the map, and paintTextScene repaints the
 * map or flight view, before each draws its own panel on top.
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
 * Layout for one screen size. The constructor overwrites layout fields on the GameCanvas it is
 * given, and each paint method draws one screen from GameCanvas fields. The inherited scratch
 * fields (dialogX, dialogY, panelLeft, panelTop, panelHeight) change meaning between steps, even
 * within one method: panelLeft serves as a gap, a row pitch and a line height. Read each value
 * from its latest assignment.
 */
public class ScreenMenuD extends GameScreenRenderer {

    /**
     * Writes this screen size's fixed layout into pGameState, and the paint methods below read
     * these fields back from the canvas. Besides scalar positions it builds four tables: seven
     * planet bindings, three fighter formations, twelve skill tree nodes and three password grid
     * rows. The grid rows have 10, 9 and 8 cells at y 130, 155 and 180, so which charCol values
     * are valid depends on charRow.
     */
    public ScreenMenuD(GameCanvas pGameState) {
        super(pGameState);
        // margin is the x at which paintMapScreen starts the new-game text.
        pGameState.margin = 30;
        // These two values follow the screen size: menuLeft sits 40 px from the right edge and
        // panelClosedY 69 px above the bottom, so a 320 by 240 screen gives 280 and 171.
        pGameState.menuLeft = screenWidth - 40;
        pGameState.panelOpenY = 0;
        pGameState.panelClosedY = screenHeight - 69;
        // The task marker starts at its lower bound. paintPauseMenu draws it on tab 1 at
        // taskMarkerX, and the bounds 74 and 260 are only stored here.
        pGameState.taskMarkerMinX = 74;
        pGameState.taskMarkerX = 74;
        pGameState.taskMarkerMaxX = 260;
        pGameState.visibleSkillCount = 3;
        pGameState.itemTipWidth = 94;
        pGameState.upgradeTipWidth = 133;
        pGameState.fightTipWidth = 168;
        // commandOrder holds each of 0 to 4 exactly once, with 2 moved to the end.
        pGameState.commandOrder = new int[]{0, 1, 3, 4, 2};
        // paintPlanetLock reads these rows per binding. Rows 0 and 1 are the planet position, row 2 a
        // countdown, row 3 the locked flag, row 4 the key number shown, and rows 5 and 6 where the
        // crosshair lines start. Rows 2 to 4 start at zero, and all rows need the same length as
        // row 0.
        pGameState.planets = new int[][]{{75, 67, 79, 154, 262, 241, 213}, {100, 158, 210, 133, 108, 158, 209},
                {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {145, 159, 155, 26, 101, 87, 87},
                {214, 96, 183, 125, 193, 275, 183}};
        // formations[n] holds n + 1 points, all at x 30 and spread about y 140: one point at 140,
        // two at 120 and 160, three at 110, 140 and 170. Changing baseY or baseX moves every
        // formation together.
        int baseY = 140;
        int baseX = 30;
        pGameState.formations = new int[][][]{{{baseX, baseY}}, {{baseX, baseY - 20}, {baseX, baseY + 20}}, {{baseX, baseY - 30}, {baseX, baseY}, {baseX, baseY + 30}}};
        // Each node is x, y and a base frame. paintPauseMenu draws the node at x and panelY + y.
        pGameState.skillTreeNodes = new short[][]{{48, 25, 0}, {62, 25, 0}, {75, 65, 0}, {63, 71, 0}, {33, 65, 0}, {46, 71, 0},
                {43, 115, 2}, {55, 104, 2}, {67, 115, 2}, {67, 148, 2}, {43, 148, 2}, {55, 182, 2}};
        // Each row lists the cell x positions, the cell y positions and the code of each cell, in
        // that order. The three lists of a row must be the same length, because paintPassword
        // indexes all of them by charCol.
        pGameState.charGrid = new int[][][]{{{11, 42, 73, 104, 134, 164, 194, 225, 255, 285},
                {130, 130, 130, 130, 130, 130, 130, 130, 130, 130}, {81, 87, 69, 82, 84, 89, 85, 73, 79, 80}},
                {{20, 52, 83, 116, 149, 181, 214, 246, 278}, {155, 155, 155, 155, 155, 155, 155, 155, 155},
                        {65, 83, 68, 70, 71, 72, 74, 75, 76}},
                {{44, 77, 111, 143, 175, 208, 241, 275}, {180, 180, 180, 180, 180, 180, 180, 180},
                        {90, 88, 67, 86, 66, 78, 77, 49}}};
    }

    /**
     * Builds the animated title logo over a black screen. The base logo image is centred, then
     * three pieces are drawn at x offsets of -53, -1 and +51 from the centre, left first, so the
     * right piece covers any overlap. The frame choice depends only on titleTicks, so repainting
     * the same tick gives the same picture.
     */
    public void paintTitleAnimation(Graphics pCanvasGraphics) {
        pCanvasGraphics.setColor(0);
        pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        pCanvasGraphics.drawImage(game.logoImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        int rightFrame = 2;
        int middleFrame = 1;
        int leftFrame = 6;
        // All three y offsets stay 0 on every path, so the pieces share the screen's vertical
        // centre.
        int rightOffsetY = 0;
        int middleOffsetY = 0;
        int leftOffsetY = 0;
        // Before tick 11 the pieces show frames 6, 1 and 2. After that the right piece cycles
        // through 3, 4 and 5. The middle and left pieces join the cycle one step ahead of the
        // piece to their right, wrapping from 5 to 3. At titleTicks 20 this gives right 5, middle
        // 3 and left 4. logoImages needs at least nine entries, since frames up to 8 are used.
        if (game.titleTicks > 10) {
            // At tick 12 this gives 12 % 3 + 3 = 3, with middle still 1 and left still 6. At tick
            // 14 right is 5 and middle 3, while left is still 6 because it only joins after tick
            // 15.
            rightFrame = game.titleTicks % 3 + 3;
        }
        if (game.titleTicks > 13) {
            if (rightFrame == 5) {
                middleFrame = 3;
            } else {
                middleFrame = rightFrame + 1;
            }
        }
        if (game.titleTicks > 15) {
            if (middleFrame == 5) {
                leftFrame = 3;
            } else {
                leftFrame = middleFrame + 1;
            }
        }
        // These fixed frames are applied after the cycle, so the left frame is still derived from
        // the cycled middle value until its own override after tick 45. From tick 46 on, all three
        // pieces are static.
        if (game.titleTicks > 32) {
            middleFrame = 6;
        }
        if (game.titleTicks > 40) {
            rightFrame = 7;
        }
        if (game.titleTicks > 45) {
            leftFrame = 8;
        }
        pCanvasGraphics.drawImage(game.logoImages[leftFrame], (screenWidth >> 1) - 53, (screenHeight >> 1) + leftOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        pCanvasGraphics.drawImage(game.logoImages[middleFrame], (screenWidth >> 1) - 1, (screenHeight >> 1) + middleOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        pCanvasGraphics.drawImage(game.logoImages[rightFrame], (screenWidth >> 1) + 51, (screenHeight >> 1) + rightOffsetY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Paints whichever boot stage flag is set, testing mobileLogoStage, secondLogoStage,
     * cpLogoStage, soundPromptStage and mainMenuStage in that order. The first set flag wins and
     * later ones are ignored, and with none set nothing is drawn. The three logo stages fill the
     * screen white and centre one image.
     */
    public void paintStartScreen(Graphics pCanvasGraphics) {
        // The first paint records the start time in lastTick and sets animating, so the timer
        // starts when this screen is first painted. Later paints leave lastTick alone.
        if (!game.animating) {
            game.lastTick = System.currentTimeMillis();
            game.animating = true;
        }
        if (game.mobileLogoStage) {
            pCanvasGraphics.setColor(16777215);
            pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            pCanvasGraphics.drawImage(game.backdropImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else if (game.secondLogoStage) {
            pCanvasGraphics.setColor(16777215);
            pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            pCanvasGraphics.drawImage(game.frameImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else if (game.cpLogoStage) {
            pCanvasGraphics.setColor(16777215);
            pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            pCanvasGraphics.drawImage(game.cpLogo, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else if (game.soundPromptStage) {
            // The sound prompt has no fill of its own. menuBackground is drawn at the origin, then
            // three uiSprite frames go along the bottom edge: 11 centred, 9 at the left and 10 at
            // the right.
            pCanvasGraphics.drawImage(game.menuBackground, 0, 0, 0);
            game.uiSprite.drawModules(pCanvasGraphics, screenWidth >> 1, screenHeight - 1, 11);
            game.uiSprite.drawModules(pCanvasGraphics, 1, screenHeight - 1, 9);
            game.uiSprite.drawModules(pCanvasGraphics, screenWidth - 1, screenHeight - 1, 10);
        } else if (game.mainMenuStage) {
            // btnStart is drawn on every main menu paint. The rest of the menu appears only once
            // btnRight has a non-zero sequence.
            game.btnStart.drawCurrentFrame(pCanvasGraphics, screenWidth >> 1, screenHeight >> 1);
            if (game.btnRight.sequence != 0) {
                // menuPositions holds eight values per btnRight frame. Values 4 and 5 are the x and y
                // offsets that place the shadow and the two buttons. The shadow is drawn first so
                // the buttons cover it.
                dialogX = game.menuPositions[game.btnRight.currentFrame * 8 + 4];
                dialogY = game.menuPositions[game.btnRight.currentFrame * 8 + 5];
                // The option buttons are drawn 6 px above the offset point and the shadow 35 px
                // below it, so the shadow lands 20 px left of and 41 px below the buttons.
                pCanvasGraphics.drawImage(game.shadowImage, screenWidth / 2 + dialogX - 20, screenHeight / 2 + dialogY + 35, 0);
                game.btnRight.drawCurrentFrame(pCanvasGraphics, screenWidth >> 1, screenHeight >> 1);
                // btnOptions and btnSound share one position. btnSound is drawn second and covers
                // btnOptions wherever both have pixels, and btnLeft, drawn last at the centre,
                // covers both.
                game.btnOptions.drawCurrentFrame(pCanvasGraphics, screenWidth / 2 + dialogX, screenHeight / 2 + dialogY - 6);
                game.btnSound.drawCurrentFrame(pCanvasGraphics, screenWidth / 2 + dialogX, screenHeight / 2 + dialogY - 6);
                game.btnLeft.drawCurrentFrame(pCanvasGraphics, screenWidth >> 1, screenHeight >> 1);
            }
        }
    }

    /**
     * Draws the save/load window with three slot boxes. The outer window is inset 28 px left and
     * right and 8 px top and bottom, so on a 320 by 240 screen it is 264 by 224 at (28, 8). Here
     * panelHeight holds a width and panelTop a height.
     */
    public void paintSaveSlots(Graphics pCanvasGraphics) {
        dialogX = 28;
        dialogY = 8;
        panelHeight = screenWidth - dialogX * 2;
        panelTop = screenHeight - dialogY * 2;
        drawWindowFrame(pCanvasGraphics, dialogX, dialogY, panelHeight, panelTop);
        // The bottom-left soft key uses frame 13 when returnState is stateMainMenu or menuRow is
        // 2, and frame 12 otherwise. Frame 0 goes at the bottom-right.
        if (game.returnState != game.stateMainMenu && game.menuRow != 2) {
            game.uiSprite.drawModules(pCanvasGraphics, dialogX + 6, dialogY + panelTop - 1, 12);
        } else {
            game.uiSprite.drawModules(pCanvasGraphics, dialogX + 6, dialogY + panelTop - 1, 13);
        }
        game.uiSprite.drawModules(pCanvasGraphics, dialogX + panelHeight - 6, dialogY + panelTop - 1, 0);
        // From here panelLeft is the 13 px gap between slots and dialogX moves 10 px further in,
        // to 38. Each slot is screenWidth - 76 wide (244 on a 320 px screen) and 50 high.
        panelLeft = 13;
        dialogX += 10;
        panelHeight = screenWidth - dialogX * 2;
        panelTop = 50;
        // Three slots 50 px high with 13 px gaps (a 63 px pitch) start at screenHeight / 2 - 98.
        // On a 240 px screen they start at y 22, 85 and 148. The loop is fixed at three, so
        // memoryNotes and saveSlotLengths need at least three entries.
        dialogY = screenHeight / 2 - panelTop / 2 - panelTop - panelLeft - 10;
        for (int i = 0; i < 3; ++i) {
            // The selected slot gets an outer ring 4 px out. The two rectangles in colour 3025440,
            // the slot fill colour, then redraw the middle of each side of that ring, leaving only
            // its corners, and a third ring sits 2 px out.
            if (i == game.selectedSlot) {
                pCanvasGraphics.setColor(12909819);
                pCanvasGraphics.drawRect(dialogX - 4, dialogY + (panelTop + panelLeft) * i - 4, panelHeight + 7, panelTop + 7);
                pCanvasGraphics.setColor(3025440);
                pCanvasGraphics.drawRect(dialogX + 10, dialogY + (panelTop + panelLeft) * i - 4, panelHeight - 21, panelTop + 7);
                pCanvasGraphics.drawRect(dialogX - 4, dialogY + (panelTop + panelLeft) * i + 10, panelHeight + 7, panelTop - 21);
                pCanvasGraphics.setColor(10484729);
                pCanvasGraphics.drawRect(dialogX - 2, dialogY + (panelTop + panelLeft) * i - 2, panelHeight + 3, panelTop + 3);
            } else {
                pCanvasGraphics.setColor(5591622);
                pCanvasGraphics.drawRect(dialogX - 2, dialogY + (panelTop + panelLeft) * i - 2, panelHeight + 3, panelTop + 3);
            }
            // Every slot, selected or not, is filled and then outlined at 1 px and 3 px out. The
            // fill comes after the selection rectangles, so their lines that cross the slot are
            // covered.
            pCanvasGraphics.setColor(3025440);
            pCanvasGraphics.fillRect(dialogX, dialogY + (panelTop + panelLeft) * i, panelHeight, panelTop);
            pCanvasGraphics.setColor(44455);
            pCanvasGraphics.drawRect(dialogX - 1, dialogY + (panelTop + panelLeft) * i - 1, panelHeight + 1, panelTop + 1);
            pCanvasGraphics.setColor(5591622);
            pCanvasGraphics.drawRect(dialogX - 3, dialogY + (panelTop + panelLeft) * i - 3, panelHeight + 5, panelTop + 5);
            // The first note starts 5 px in from the slot's top-left corner, and the second note
            // sits 20 px below it.
            MainMIDlet.drawOutlinedString(pCanvasGraphics, game.memoryNotes[i][0], 16777215, 0, dialogX + 5, dialogY + i * (panelLeft + panelTop) + 5, 0, 1);
            // saveSlotLengths 0 shows the second note as text; any other value draws it as digits.
            if (game.saveSlotLengths[i] == 0) {
                MainMIDlet.drawOutlinedString(pCanvasGraphics, game.memoryNotes[i][1], 16777215, 0, dialogX + 5, dialogY + i * (panelLeft + panelTop) + 5 + 20, 0, 1);
            } else {
                // drawSaveTime gets an x 15 px further right than the plain-text case.
                drawSaveTime(pCanvasGraphics, game.memoryNotes[i][1], dialogX + 20, dialogY + i * (panelLeft + panelTop) + 5 + 20);
            }
        }

    }

    /**
     * Draws a full-screen panel with one tab per icon and the selected page's text in a scrolling
     * viewport. Tabs are 72 px wide with 2 px gaps and are centred after reserving 8 px. The whole
     * difference is halved, because >> binds looser than subtraction. With 3 tabs on a 320 px
     * screen, (320 - 8 - 216 - 4) >> 1 = 46, so tabs start at 46, 120 and 194, with icons centred
     * 36 px in.
     */
    public void paintInfoPages(Graphics pCanvasGraphics, TextLayout[] pPages, int[] pTabIcons) {
        drawPanel(pCanvasGraphics, 0, 0, screenWidth, screenHeight);
        panelLeft = 2;
        panelHeight = 72;
        dialogX = screenWidth - 8 - panelHeight * pTabIcons.length - panelLeft * (pTabIcons.length - 1) >> 1;
        dialogY = 24;
        for (int i = 0; i < pTabIcons.length; ++i) {
            if (i == game.pageIndex) {
                drawSelectedTab(pCanvasGraphics, dialogX + (panelLeft + panelHeight) * i, dialogY, panelHeight, 25);
            } else {
                drawTab(pCanvasGraphics, dialogX + (panelLeft + panelHeight) * i, dialogY, panelHeight, 25);
            }
            game.uiSprite.drawModules(pCanvasGraphics, dialogX + (panelLeft + panelHeight) * i + panelHeight / 2, dialogY + 6, pTabIcons[i]);
        }
        // The viewport starts at x 20 and is screenWidth - 48 wide. It begins 35 px below the
        // tabs, at y 59, and ends 30 px above the bottom, so on 320 by 240 it is 272 by 151. Text
        // rows are 24 px.
        panelWidth = 20;
        pageWidth = screenWidth - panelWidth * 2 - 8;
        pageTop = dialogY + 35;
        pageHeight = screenHeight - pageTop - 30;
        panelLeft = 24;
        // Text that fits is pinned to the top, and the scroll marker (helpMenu frame 12) stays at
        // y 12.
        if (pPages[game.pageIndex].rowCount * panelLeft <= pageHeight) {
            game.pageScrollY = pageTop;
            game.helpMenu.drawModules(pCanvasGraphics, screenWidth, 12, 12);
        } else {
            // pageScrollY is the y of the first text row. scrollStep moves it, and the clamp keeps
            // the last row from rising above the bottom of the viewport and the first row from
            // dropping below its top.
            game.pageScrollY += game.scrollStep;
            if (game.pageScrollY < pageTop + pageHeight - pPages[game.pageIndex].rowCount * panelLeft) {
                game.pageScrollY = pageTop + pageHeight - pPages[game.pageIndex].rowCount * panelLeft;
            } else if (game.pageScrollY > pageTop) {
                game.pageScrollY = pageTop;
            }
            // The marker y runs from 12 at the top of the text to screenHeight - 43 at the bottom.
            // The divisor is positive here, since this branch only runs when the text is taller
            // than the viewport. With 10 rows (240 px) in a 151 px viewport on a 240 px screen,
            // scrolled 44 px, the marker is at 12 + 185 * 44 / 89 = 103.
            game.helpMenu.drawModules(pCanvasGraphics, screenWidth, 12 + (screenHeight - 12 - 43) * (pageTop - game.pageScrollY) / (pPages[game.pageIndex].rowCount * panelLeft - pageHeight), 12);
        }
        // The page draws under the viewport clip, so rows scrolled past either edge are cut off.
        pCanvasGraphics.setClip(panelWidth, pageTop, pageWidth, pageHeight);
        pPages[game.pageIndex].drawClipped(pCanvasGraphics, panelWidth, game.pageScrollY, panelLeft, pageTop, pageHeight);
        game.uiSprite.drawModules(pCanvasGraphics, screenWidth - 10, screenHeight - 4, 0);
    }

    /**
     * Paints the loading screen: a black background, a 2 px grey track across the full width and a
     * red fill over it in proportion to loadProgress.
     */
    public void paintLoadingBar(Graphics pCanvasGraphics) {
        pCanvasGraphics.setColor(0);
        pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        if (game.loadingImage == null) {
            pCanvasGraphics.setColor(8421504);
            pCanvasGraphics.fillRect(0, screenHeight / 2, screenWidth, 2);
            pCanvasGraphics.setColor(16711680);
            // Multiplying before dividing keeps the fill exact in integer maths: a width of 320,
            // loadProgress 3 and loadSteps 12 give 80 px. loadSteps must not be zero.
            pCanvasGraphics.fillRect(0, screenHeight / 2, screenWidth * game.loadProgress / game.loadSteps, 2);
        } else {
            pCanvasGraphics.drawImage(game.loadingImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            pCanvasGraphics.setColor(8421504);
            // With a loading image the bar moves from mid-screen down to the image's bottom edge.
            // A 100 px image on a 240 px screen puts it at y 170.
            pCanvasGraphics.fillRect(0, screenHeight / 2 + game.loadingImage.getHeight() / 2, screenWidth, 2);
            pCanvasGraphics.setColor(16711680);
            pCanvasGraphics.fillRect(0, screenHeight / 2 + game.loadingImage.getHeight() / 2, screenWidth * game.loadProgress / game.loadSteps, 2);
        }
    }

    /**
     * Chooses one of four views in priority order: a fight transition while fightCountdown is
     * non-zero, then the new-game text, then a text page, and otherwise the world map. Only the
     * world branch draws actors and reads cameraMain.
     */
    public void paintMapScreen(Graphics pCanvasGraphics) {
        if (game.fightCountdown != 0) {
            pCanvasGraphics.drawImage(game.backBuffer, 0, 0, 0);
            // Above 2, the screen flashes white on even counts over the back buffer. At 1 or 2, a
            // 20 px black band with a centred line of text is drawn instead. Negative counts show
            // only the back buffer.
            if (game.fightCountdown > 2) {
                if (game.fightCountdown % 2 == 0) {
                    pCanvasGraphics.setColor(16777215);
                    pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
                }
            } else if (game.fightCountdown > 0 && game.fightCountdown <= 2) {
                pCanvasGraphics.setColor(0);
                pCanvasGraphics.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                pCanvasGraphics.setColor(16777215);
                pCanvasGraphics.drawString("载入中……", screenWidth >> 1, screenHeight / 2 - 9, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (game.newGame) {
            // The screen is filled black first, so it is still cleared when lowMemory skips
            // backImage.
            pCanvasGraphics.setColor(0);
            pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            if (!MainMIDlet.lowMemory) {
                pCanvasGraphics.drawImage(game.backImage, 0, 0, 0);
            }
            // The text is clipped to the band from y 40 to 40 px above the bottom. It is drawn in
            // 20 px rows starting at margin and scrolled by textScrollY.
            pCanvasGraphics.setClip(0, 40, screenWidth, screenHeight - 80);
            game.pageText.drawClipped(pCanvasGraphics, game.margin, game.textScrollY, 20, 40, screenHeight - 80);
            game.uiSprite.drawModules(pCanvasGraphics, screenWidth - 4, screenHeight - 4, 6);
        } else if (game.textPageOpen) {
            // The text box is inset 15 px from each side, so it is screenWidth - 30 wide.
            dialogX = 15;
            panelHeight = screenWidth - dialogX * 2;
            pCanvasGraphics.setColor(0);
            pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            if (!MainMIDlet.lowMemory) {
                pCanvasGraphics.drawImage(game.backImage, 0, 0, 0);
            }
            pCanvasGraphics.setClip(dialogX, game.pageTextTop, panelHeight, game.pageTextHeight);
            // Short text ignores pageTextY: with a line height of 20, 5 rows in a 150 px box start
            // 25 px below pageTextTop. Taller text is drawn from pageTextY and clipped to the box.
            if (game.pageText.rowCount * lineHeight < game.pageTextHeight) {
                // short text is centred vertically in the box
                dialogY = (game.pageTextHeight - game.pageText.rowCount * lineHeight) / 2 + game.pageTextTop;
                game.pageText.drawClipped(pCanvasGraphics, game.margin, dialogY, lineHeight, dialogY, game.pageTextHeight);
            } else {
                game.pageText.drawClipped(pCanvasGraphics, game.margin, game.pageTextY, lineHeight, game.pageTextTop, game.pageTextHeight);
            }
            pCanvasGraphics.setColor(16777215);
            // The bottom-right soft key is a white text label for actionId 152, or for actionId 99
            // in the trial edition. Every other page shows uiSprite frame 6 there.
            if (MainMIDlet.trialEdition && game.actionId == 99) {
                pCanvasGraphics.drawString("确定", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            } else if (game.actionId == 152) {
                pCanvasGraphics.drawString("确定", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                game.uiSprite.drawModules(pCanvasGraphics, screenWidth - 4, screenHeight - 4, 6);
            }
        } else {
            // Without moveBack the black fill is skipped, and any area the background image leaves
            // uncovered keeps what was drawn before.
            if (game.moveBack) {
                pCanvasGraphics.setColor(0);
                pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            if (game.backgroundImage != null) {
                // Two copies one image width apart let a strip scrolled by backgroundX wrap without
                // a gap.
                pCanvasGraphics.drawImage(game.backgroundImage, game.backgroundX, 0, 0);
                pCanvasGraphics.drawImage(game.backgroundImage, game.backgroundX + game.backgroundImage.getWidth(), 0, 0);
            }
            // Draw order is background actors, the main camera layer, foreground actors, the
            // patrols' attack lines, then the second camera layer. Each pass covers the one before
            // it.
            for (int i = 0; i < game.visibleActorCount; ++i) {
                if (game.actorList[game.indexList[i]].backLayer) {
                    game.actorList[game.indexList[i]].draw(pCanvasGraphics, game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX, game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY);
                }
            }
            game.cameraMain.draw(pCanvasGraphics);
            for (int i = 0; i < game.visibleActorCount; ++i) {
                // Only this pass catches exceptions. A failing actor's index and error are printed
                // and the loop goes on with the next actor, so one broken actor does not stop the
                // frame.
                try {
                    if (!game.actorList[game.indexList[i]].backLayer) {
                        game.actorList[game.indexList[i]].draw(pCanvasGraphics, game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX, game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY);
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("i:").append(i).append("--").append(e.toString()).toString());
                }
            }
            for (int i = 0; i < game.visibleActorCount; ++i) {
                // Only KIND_PATROL actors draw attack lines, in a pass of their own, so the lines
                // lie above every actor.
                if (game.actorList[game.indexList[i]].kind == Actor.KIND_PATROL) {
                    game.actorList[game.indexList[i]].drawAttackLine(pCanvasGraphics, game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX, game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY, 1);
                }
            }
            game.cameraAlt.draw(pCanvasGraphics);
            // lookSprite is hidden while the confirm prompt is up. The level's name from
            // locationNames, indexed by currentLevel, is drawn near the top-right corner either
            // way.
            if (!game.confirmPending) {
                game.lookSprite.drawCurrentFrame(pCanvasGraphics, 0, screenHeight);
            }
            MainMIDlet.drawOutlinedString(pCanvasGraphics, GameStrings.locationNames[game.currentLevel], 16777215, 0, screenWidth - 5, 5, 24, 1);
            // The confirmation puts a centred prompt at the bottom, with corner soft keys using
            // frames 9 and 10, the same frames the sound prompt on the start screen uses.
            if (game.confirmPending) {
                pCanvasGraphics.setColor(16777215);
                MainMIDlet.drawOutlinedString(pCanvasGraphics, "是否启动飞船？", 16777215, 0, screenWidth >> 1, screenHeight - 2, 33, 1);
                game.uiSprite.drawModules(pCanvasGraphics, 1, screenHeight - 1, 9);
                game.uiSprite.drawModules(pCanvasGraphics, screenWidth - 1, screenHeight - 1, 10);
            }
        }
    }

    /**
     * Draws six scrolling layers back to front, and places the hero among them, centred
     * horizontally and 30 px above the bottom.
     */
    public void paintFlight(Graphics pCanvasGraphics) {
        for (int layer = 0; layer < 6; ++layer) {
            for (int tile = 0; tile < game.layerInfo[2][layer]; ++tile) {
                // layerInfo row 0 holds each layer's start x, row 2 its tile count and row 3 its
                // baseline. Tiles are bottom-anchored and laid side by side at the image width.
                pCanvasGraphics.drawImage(game.mapLayers[layer], game.layerInfo[0][layer] + tile * game.mapLayers[layer].getWidth(), game.layerInfo[3][layer], Graphics.BOTTOM | Graphics.LEFT);
                // The hero is drawn after every tile of layer 4, so he ends above all of layer 4
                // and below layer 5. If layer 4 has no tiles he is not drawn at all.
                if (layer == 4) {
                    game.hero.draw(pCanvasGraphics, screenWidth >> 1, screenHeight - 30);
                }
            }
        }
    }

    /**
     * Draws the planet search view inside a zoom rectangle, zoomWidth by zoomHeight, centred on
     * zoomX and zoomY plus the camera offset. During a zoom the back buffer fills the screen
     * first, so the old picture shows around the rectangle.
     */
    public void paintPlanetLock(Graphics pCanvasGraphics) {
        if (game.zoomingOut || game.zoomingIn) {
            pCanvasGraphics.drawImage(game.backBuffer, 0, 0, 0);
        }
        // The background is offset by the zoom centre's distance from the screen centre plus the
        // camera. It sits at the origin when the zoom is centred and the camera is at 0, and zoomX
        // 200 on a 320 px screen shifts it 40 px right.
        dialogX = game.zoomX - screenWidth / 2 + game.cameraX;
        dialogY = game.zoomY - screenHeight / 2 + game.cameraY;
        // While the rectangle is smaller than the screen, a white rounded rectangle 3 px larger on
        // every side is drawn first under a full-screen clip, leaving a white border around the
        // view.
        if (game.zoomWidth != screenWidth || game.zoomHeight != screenHeight) {
            pCanvasGraphics.setClip(0, 0, screenWidth, screenHeight);
            pCanvasGraphics.setColor(16777215);
            pCanvasGraphics.fillRoundRect(game.zoomX - game.zoomWidth / 2 - 3 + game.cameraX, game.zoomY - game.zoomHeight / 2 - 3 + game.cameraY, game.zoomWidth + 6, game.zoomHeight + 6, 10, 10);
        }
        setClipRect(pCanvasGraphics, game.zoomX - game.zoomWidth / 2 + game.cameraX, game.zoomY - game.zoomHeight / 2 + game.cameraY, game.zoomWidth, game.zoomHeight);
        pCanvasGraphics.drawImage(game.game0Back, dialogX, dialogY, 0);
        if (game.inputText == "" && !game.zoomingOut && !game.zoomingIn) {
            // The scan takes the first binding, in array order, whose counter is 1 to 9 and which
            // is not locked. lockKey stays -1 if there is none.
            int lockKey = -1;
            for (int i = 0; i < game.planets[0].length; ++i) {
                if (game.planets[2][i] > 0 && game.planets[2][i] < 10 && game.planets[3][i] == 0) {
                    lockKey = game.planets[4][i];
                    break;
                }
            }
            pCanvasGraphics.setColor(16777215);
            if (lockKey == -1) {
                pCanvasGraphics.drawString("注意正在搜索的星球", screenWidth >> 1, 22, Graphics.HCENTER | Graphics.TOP);
            } else if (game.fps % 10 < 8) {
                pCanvasGraphics.drawString(new StringBuffer().append("按[ ").append(lockKey).append(" ]键锁定的星球").toString(), screenWidth >> 1, 22, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // While the zoomed view draws, clipX, clipY, clipWidth and clipHeight describe the
        // zoom rectangle. They are set back to the full screen at the end, so a return placed
        // before that would leave them on the zoom rectangle.
        game.clipX = game.zoomX - game.zoomWidth / 2 + game.cameraX;
        game.clipY = game.zoomY - game.zoomHeight / 2 + game.cameraY;
        game.clipWidth = game.zoomWidth;
        game.clipHeight = game.zoomHeight;
        // With touch enabled, ten key sprites sit along the bottom at x 20 to 200 in 20 px steps,
        // each with a red rounded outline. The zoom clip is set again before each outline.
        if (MainMIDlet.touchEnabled) {
            pCanvasGraphics.setColor(16711680);
            for (int i = 0; i < 10; ++i) {
                game.planetSprites[0].drawModules(pCanvasGraphics, 20 + i * 20, screenHeight - 24, 10 + i);
                setClipRect(pCanvasGraphics, game.clipX, game.clipY, game.clipWidth, game.clipHeight);
                pCanvasGraphics.drawRoundRect(20 + i * 20, screenHeight - 24, 20, 20, 10, 10);
            }
        }
        // Green is the colour for the crosshair lines below.
        pCanvasGraphics.setColor(65280);
        for (int i = 0; i < game.planets[0].length; ++i) {
            if (game.planets[2][i] < 40) {
                if (game.planets[2][i] < 10) {
                    // Below 10 the counter shows a number frame: the key number plus 10, plus 10
                    // more once row 3 is set. Key 3 therefore uses frame 13 unlocked and 23
                    // locked. The animated number sprite is drawn only while unlocked, and
                    // planetSprites needs an entry per binding.
                    game.planetSprites[i].drawModules(pCanvasGraphics, game.planets[0][i] - 9, game.planets[1][i] - 10, game.planets[4][i] + 10 + game.planets[3][i] * 10);
                    if (game.planets[3][i] == 0) {
                        game.planetSprites[i].drawCurrentFrame(pCanvasGraphics, game.planets[0][i], game.planets[1][i]);
                    }
                } else {
                    // crosshair lines converge on the planet while the counter runs from 40 down to 10.
                    // With a start x of 100, a target x of 160 and a counter of 25, the vertical
                    // line sits at 100 + 60 * 15 / 30 = 130, halfway. At counter 10 it reaches the
                    // target. Counters of 40 or more draw nothing.
                    pCanvasGraphics.drawLine(game.planets[5][i] + (game.planets[0][i] - game.planets[5][i]) * (40 - game.planets[2][i]) / 30, 62,
                            game.planets[5][i] + (game.planets[0][i] - game.planets[5][i]) * (40 - game.planets[2][i]) / 30, screenHeight);
                    pCanvasGraphics.drawLine(0, game.planets[6][i] + (game.planets[1][i] - game.planets[6][i]) * (40 - game.planets[2][i]) / 30,
                            screenWidth, game.planets[6][i] + (game.planets[1][i] - game.planets[6][i]) * (40 - game.planets[2][i]) / 30);
                }
            }
        }
        // Restores the clip fields to the full screen for code that reads them after this paint.
        game.clipX = 0;
        game.clipY = 0;
        game.clipWidth = screenWidth;
        game.clipHeight = screenHeight;
    }

    /**
     * Draws the password entry view in the same zoom rectangle scheme as paintPlanetLock: the
     * entered characters in a row and a blinking cursor over the character grid from charGrid.
     */
    public void paintPassword(Graphics pCanvasGraphics) {
        if (game.zoomingOut || game.zoomingIn) {
            pCanvasGraphics.drawImage(game.backBuffer, 0, 0, 0);
        }
        dialogX = game.zoomX - screenWidth / 2;
        dialogY = game.zoomY - screenHeight / 2;
        if (game.zoomWidth != screenWidth || game.zoomHeight != screenHeight) {
            pCanvasGraphics.setClip(0, 0, screenWidth, screenHeight);
            pCanvasGraphics.setColor(16777215);
            pCanvasGraphics.fillRoundRect(game.zoomX - game.zoomWidth / 2 - 3, game.zoomY - game.zoomHeight / 2 - 3, game.zoomWidth + 6, game.zoomHeight + 6, 10, 10);
        }
        setClipRect(pCanvasGraphics, game.zoomX - game.zoomWidth / 2 + game.cameraX, game.zoomY - game.zoomHeight / 2 + game.cameraY, game.zoomWidth, game.zoomHeight);
        // The fill covers the whole screen, but the clip keeps it inside the zoom rectangle.
        pCanvasGraphics.setColor(1970178);
        pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        pCanvasGraphics.setColor(16777215);
        pCanvasGraphics.drawString("提示", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        game.clipX = game.zoomX - game.zoomWidth / 2 + game.cameraX;
        game.clipY = game.zoomY - game.zoomHeight / 2 + game.cameraY;
        game.clipWidth = game.zoomWidth;
        game.clipHeight = game.zoomHeight;
        // Two frames of passwordBackSprite surround the grid: frame 1 centred at y 130 and frame 0
        // 13 px above the bottom.
        game.passwordBackSprite.drawModules(pCanvasGraphics, screenWidth >> 1, 130, 1);
        game.passwordBackSprite.drawModules(pCanvasGraphics, screenWidth >> 1, screenHeight - 13, 0);
        if ((game.inputText == "" || game.rewindAfterNotice) && !game.zoomingIn) {
            panelLeft = 26;
            // Characters are drawn up to entryIndex inclusive, bounded by the array length.
            // Earlier characters are steady, and the one at entryIndex shows on 2 of every 4
            // frames. Code 49 is skipped; any other code draws frame code - 65.
            for (int i = 0; i <= game.entryIndex && i < game.enteredChars.length; ++i) {
                if ((i < game.entryIndex || game.fps % 4 < 2) && game.enteredChars[i] != 49) {
                    game.passwordCharSprite.drawModules(pCanvasGraphics, 200 + i * panelLeft, 93, game.enteredChars[i] - 65);
                }
            }
            // The grid cursor shows on 4 of every 8 frames at the cell chosen by charRow and
            // charCol. It uses frame 3 on a cell whose code is 49 and frame 2 on any other cell.
            if (game.fps % 8 < 4) {
                if (game.charGrid[game.charRow][2][game.charCol] == 49) {
                    game.passwordBackSprite.drawModules(pCanvasGraphics, game.charGrid[game.charRow][0][game.charCol], game.charGrid[game.charRow][1][game.charCol], 3);
                } else {
                    game.passwordBackSprite.drawModules(pCanvasGraphics, game.charGrid[game.charRow][0][game.charCol], game.charGrid[game.charRow][1][game.charCol], 2);
                }
            }
        }
        game.clipX = 0;
        game.clipY = 0;
        game.clipWidth = screenWidth;
        game.clipHeight = screenHeight;
    }

    /**
     * Paints the world first, then the pause panel over it. lookSprite's current frame is drawn
     * last at the bottom-left, so it stays on top.
     */
    public void paintPauseMenu(Graphics pCanvasGraphics) {
        paintMapScreen(pCanvasGraphics);
        // The panel is drawn over the world only while lookSprite.sequence is below
        // pauseTabModules.length. clipHeight is 270 while the panel draws and is set back to
        // screenHeight at the end.
        if (game.lookSprite.sequence < game.pauseTabModules.length) {
            game.clipHeight = 270;
            // The panel is clipped to x 19 to 303, and from 12 px below panelY down to 33 px above
            // the screen's bottom.
            setClipRect(pCanvasGraphics, 19, 12 + game.panelY, 284, screenHeight - (12 + game.panelY) - 33);
            // Without lookBackImage, the panel area from panelY down is filled black instead.
            if (game.lookBackImage == null) {
                pCanvasGraphics.setColor(0);
                pCanvasGraphics.fillRect(0, game.panelY, screenWidth, screenHeight);
            } else {
                pCanvasGraphics.drawImage(game.lookBackImage, 0, game.panelY, 0);
            }
            // pauseTab picks the page, 0 to 3. pauseTabModules[pauseTab] is the page's frame at the
            // bottom of the panel.
            if (game.pauseTab == 0) {
                // Tab 0 fills a 55 px square for the portrait and clips the head image into it. It
                // then restores the full clip before filling the stats boxes, so the head cannot
                // spill outside the square.
                pCanvasGraphics.setColor(3351074);
                pCanvasGraphics.fillRect(30, game.panelY + 20, 55, 55);
                setClipRect(pCanvasGraphics, 30, game.panelY + 20, 55, 55);
                pCanvasGraphics.drawImage(game.heroHeadImage, 58, game.panelY + 9, Graphics.HCENTER | Graphics.TOP);
                setClipRect(pCanvasGraphics, 0, 0, screenWidth, screenHeight);
                pCanvasGraphics.fillRect(160, game.panelY + 101, 97, 82);
                pCanvasGraphics.fillRect(90, game.panelY + 22, 185, 24);
                game.btnFire.drawCurrentFrame(pCanvasGraphics, 90, game.panelY + 26);
            } else if (game.pauseTab == 1) {
                // Tab 1 uses a 285 by 50 banner whose left 50 px hold the head, centred at x 43
                // and 38 px below panelY, with a box below it for the task text.
                pCanvasGraphics.setColor(3351074);
                pCanvasGraphics.fillRect(18, game.panelY + 13, 285, 50);
                setClipRect(pCanvasGraphics, 18, game.panelY + 13, 50, 50);
                pCanvasGraphics.drawImage(game.heroHeadImage, 43, game.panelY + 18 + 20, Graphics.HCENTER | Graphics.VCENTER);
                setClipRect(pCanvasGraphics, 0, 0, screenWidth, screenHeight);
                pCanvasGraphics.fillRect(18, game.panelY + 70, 280, 137);
                game.lookSprite.drawModules(pCanvasGraphics, game.taskMarkerX, game.panelY + 14, 40);
            } else if (game.pauseTab == 2) {
                pCanvasGraphics.setColor(3088162);
                pCanvasGraphics.fillRect(94, game.panelY + 38, 34, 133);
                pCanvasGraphics.fillRect(185, game.panelY + 43, 111, 130);
            }
            // The tab's frame is drawn after the boxes, so it covers them where they overlap.
            game.lookSprite.drawModules(pCanvasGraphics, screenWidth >> 1, game.panelY + 203, game.pauseTabModules[game.pauseTab]);
            if (game.pauseTab == 0) {
                game.lookSprite.drawModules(pCanvasGraphics, 136, game.panelY + 69, 41);
                // The hero's dataIndex is drawn beside frame 41, and hp and energy are drawn as
                // current/max pairs at x 115 and 216.
                drawText(pCanvasGraphics, new StringBuffer().append("").append(game.hero.dataIndex).toString(), 140, game.panelY + 69, 7);
                drawText(pCanvasGraphics, new StringBuffer().append(game.hero.hp).append("/").append(game.hero.maxHp).toString(), 115, game.panelY + 53, 2);
                drawText(pCanvasGraphics, new StringBuffer().append(game.hero.energy).append("/").append(game.hero.maxEnergy).toString(), 216, game.panelY + 53, 3);
                // The bar width is 48 * exp / maxExp, and the clip keeps the right edge at x
                // 228, so the bar image is revealed from the right. 30 of 120 exp gives 12 px,
                // starting at x 216. maxExp must not be zero.
                setClipRect(pCanvasGraphics, 228 - 48 * game.hero.exp / game.hero.maxExp, game.panelY + 75, 48 * game.hero.exp / game.hero.maxExp, 9);
                pCanvasGraphics.drawImage(game.expColor, 180, game.panelY + 75, 0);
                String remainingExp = new StringBuffer().append("").append(game.hero.maxExp - game.hero.exp).toString();
                // The remaining exp is centred on x 203 at 7 px per character, so "45" is drawn
                // from 203 - 7 = 196.
                drawText(pCanvasGraphics, remainingExp, 203 - remainingExp.length() * 7 / 2, game.panelY + 75, 1);
                panelLeft = 29;
                if (game.itemBag != null) {
                    // At most three rows are shown, 29 px apart, starting at firstVisibleItem. Arrow
                    // frames 96 and 97 appear only when rows are hidden above or below.
                    for (int row = game.firstVisibleItem; row < 3 + game.firstVisibleItem && row < game.itemBag[0].length; ++row) {
                        drawItemIcon(pCanvasGraphics, 113, game.panelY + 99 + (row - game.firstVisibleItem) * panelLeft, game.itemBag[0][row]);
                    }
                    // Cursor frame 93 goes on selectedItem's row, counted from firstVisibleItem,
                    // so selectedItem has to lie inside the visible window.
                    game.lookSprite.drawModules(pCanvasGraphics, 113, game.panelY + 99 + (game.selectedItem - game.firstVisibleItem) * panelLeft, 93);
                    if (game.firstVisibleItem != 0) {
                        game.lookSprite.drawModules(pCanvasGraphics, 123, game.panelY + 99 - 6, 96);
                    }
                    if (game.firstVisibleItem + 3 < game.itemBag[0].length) {
                        game.lookSprite.drawModules(pCanvasGraphics, 123, game.panelY + 99 + 26 + (3 - 1) * panelLeft, 97);
                    }
                    panelLeft = lineHeight;
                    dialogY = game.panelY + 100;
                    panelTop = 86;
                    // text taller than the box scrolls up and starts again from the bottom
                    if (game.itemTipBox.rowCount * panelLeft + 4 <= panelTop) {
                        game.tipScrollY = dialogY + 2;
                    } else {
                        game.tipScrollY -= 2;
                        if (game.tipScrollY < dialogY - game.itemTipBox.rowCount * panelLeft) {
                            game.tipScrollY = dialogY + panelTop;
                        } else if (game.tipScrollY > dialogY + panelTop) {
                            game.tipScrollY = dialogY + panelTop;
                        }
                    }
                    setClipRect(pCanvasGraphics, 0, dialogY + 2, screenWidth, panelTop - 4);
                    // The tip text is drawn at x 162, clipped 2 px inside the box at top and
                    // bottom.
                    game.itemTipBox.drawClipped(pCanvasGraphics, 162, game.tipScrollY, panelLeft, dialogY, panelTop);
                }
            } else if (game.pauseTab == 1) {
                if (game.taskText != null) {
                    // The clip is opened to the whole screen before the task text is drawn at x
                    // 25, 80 px below panelY.
                    setClipRect(pCanvasGraphics, 0, 0, screenWidth, screenHeight);
                    game.taskText.drawText(pCanvasGraphics, 25, game.panelY + 80, 26, 0);
                }
            } else if (game.pauseTab == 2) {
                // Tab 2 draws the skill tree links in red, then the nodes, the stat values, and a
                // scrolling skill list with its tip.
                setClipRect(pCanvasGraphics, 0, 0, screenWidth, screenHeight);
                pCanvasGraphics.setColor(16711680);
                // Links are drawn only from nodes with a non-zero state. Link n in
                // upgradeLevels[node][0] joins the node to node n - 1, so only nodes 0 to 10 can be
                // link targets. Node 0 is never a link source, since the loop starts at 1.
                for (int node = 1; node < game.upgradeSlots[0].length; ++node) {
                    if (game.upgradeSlots[1][node] != 0) {
                        for (int link = 1; link < 12; ++link) {
                            if (game.upgradeLevels[node][0][link] != 0) {
                                pCanvasGraphics.drawLine(game.skillTreeNodes[node][0], game.panelY + game.skillTreeNodes[node][1], game.skillTreeNodes[link - 1][0], game.panelY + game.skillTreeNodes[link - 1][1]);
                            }
                        }
                    }
                }
                for (int node = 0; node < game.upgradeSlots[0].length; ++node) {
                    int frameOffset;
                    if (node == game.selectedSkill && game.fps % 4 < 2) {
                        frameOffset = 1;
                    } else {
                        frameOffset = 0;
                    }
                    // The frame is the node's base frame + 98, plus 1 on the selected node's blink
                    // phase, plus 4 for state 1 or 8 for state 2; other states add nothing. Node 7
                    // (base 2) in state 1 while blinking gives 2 + 1 + 4 + 98 = 105, and in state
                    // 2 unselected it gives 2 + 8 + 98 = 108.
                    if (game.upgradeSlots[1][node] == 1) {
                        frameOffset += 4;
                    } else if (game.upgradeSlots[1][node] == 2) {
                        frameOffset += 8;
                    }
                    game.lookSprite.drawModules(pCanvasGraphics, game.skillTreeNodes[node][0], game.panelY + game.skillTreeNodes[node][1], game.skillTreeNodes[node][2] + frameOffset + 98);
                }
                drawText(pCanvasGraphics, new StringBuffer().append("").append(game.materialCounts[0]).toString(), 154, game.panelY + 20, 0);
                // A zero in row 0 means nothing is fitted in that slot. Otherwise the value is one
                // more than the upgradeLevels entry whose field 17 is added to the base value. The
                // same rule holds for slots 2 to 5.
                if (game.upgradeSlots[0][2] == 0) {
                    // For example, an upgradeSlots[0][2] of 3 shows baseMagicAttack +
                    // upgradeLevels[2][2][17].
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.baseMagicAttack).toString(), 100, game.panelY + 123, 6);
                } else {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.baseMagicAttack + game.upgradeLevels[2][game.upgradeSlots[0][2] - 1][17]).toString(), 100, game.panelY + 123, 6);
                }
                if (game.upgradeSlots[0][3] == 0) {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.baseMagicDefense).toString(), 100, game.panelY + 155, 6);
                } else {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.baseMagicDefense + game.upgradeLevels[3][game.upgradeSlots[0][3] - 1][17]).toString(), 100, game.panelY + 155, 6);
                }
                if (game.upgradeSlots[0][4] == 0) {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.basePhysicalAttack).toString(), 100, game.panelY + 59, 6);
                } else {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.basePhysicalAttack + game.upgradeLevels[4][game.upgradeSlots[0][4] - 1][17]).toString(), 100, game.panelY + 59, 6);
                }
                if (game.upgradeSlots[0][5] == 0) {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.basePhysicalDefense).toString(), 100, game.panelY + 93, 6);
                } else {
                    drawText(pCanvasGraphics, new StringBuffer().append("").append(game.basePhysicalDefense + game.upgradeLevels[5][game.upgradeSlots[0][5] - 1][17]).toString(), 100, game.panelY + 92, 6);
                }
                panelLeft = 47;
                // This shows visibleSkillCount rows (3, as set in the constructor) starting at
                // firstVisibleSkill, 47 px apart, never past skill 11.
                for (int skill = game.firstVisibleSkill; skill < game.visibleSkillCount + game.firstVisibleSkill && skill < 12; ++skill) {
                    drawUpgradeIcon(pCanvasGraphics, 140, game.panelY + 47 + (skill - game.firstVisibleSkill) * panelLeft, skill);
                }
                // Cursor frame 93 sits 1 px right of and 1 px below the selected skill's icon
                // position.
                game.lookSprite.drawModules(pCanvasGraphics, 141, game.panelY + 48 + (game.selectedSkill - game.firstVisibleSkill) * panelLeft, 93);
                if (game.firstVisibleSkill != 0) {
                    game.lookSprite.drawModules(pCanvasGraphics, 151, game.panelY + 47 - 8, 96);
                }
                // The down arrow appears while skills past the window remain. With the window at 0
                // it shows, since 0 + 3 < 12.
                if (game.firstVisibleSkill + game.visibleSkillCount < 12) {
                    game.lookSprite.drawModules(pCanvasGraphics, 151, game.panelY + 47 + 26 + (game.visibleSkillCount - 1) * panelLeft, 97);
                }
                // The skill tip box is 105 px tall from panelY + 39, and its text starts at x 182.
                // It scrolls by the same rule as the item tip on tab 0.
                panelLeft = lineHeight;
                dialogY = game.panelY + 39;
                panelTop = 105;
                if (game.skillTipText.rowCount * panelLeft + 4 <= panelTop) {
                    game.tipScrollY = dialogY + 2;
                } else {
                    game.tipScrollY -= 2;
                    if (game.tipScrollY < dialogY - game.skillTipText.rowCount * panelLeft) {
                        game.tipScrollY = dialogY + panelTop;
                    } else if (game.tipScrollY > dialogY + panelTop) {
                        game.tipScrollY = dialogY + panelTop;
                    }
                }
                setClipRect(pCanvasGraphics, 0, dialogY + 2, screenWidth, panelTop - 4);
                game.skillTipText.drawClipped(pCanvasGraphics, 182, game.tipScrollY, panelLeft, dialogY, panelTop);
            } else if (game.pauseTab == 3) {
                // Tab 3 lists the system entries 32 px apart from panelY + 24, and puts cursor
                // frame 39 8 px below the menuRow entry.
                int row = 1;
                if (game.musicVolume == 0) {
                    row = 0;
                }
                for (int item = 0; item < game.systemTabModules[0].length; ++item) {
                    if (item == game.menuRow) {
                        // systemTabModules rows hold frame numbers. Row 0 is used while musicVolume
                        // is 0, otherwise row 1. Unselected entries use the frame 6 further on.
                        game.lookSprite.drawModules(pCanvasGraphics, 161, game.panelY + 24 + item * 32, game.systemTabModules[row][item]);
                    } else {
                        game.lookSprite.drawModules(pCanvasGraphics, 161, game.panelY + 24 + item * 32, game.systemTabModules[row][item] + 6);
                    }
                }
                game.lookSprite.drawModules(pCanvasGraphics, 161, game.panelY + 32 + game.menuRow * 32, 39);
            }
        }
        // clipHeight goes back to the screen height whether or not the panel was drawn.
        game.clipHeight = screenHeight;
        game.lookSprite.drawCurrentFrame(pCanvasGraphics, 0, screenHeight);
    }

    /**
     * Draws a dialogue bar over the scene the text returns to. The map or flight view is repainted
     * first, and any other textReturnScreen leaves the underlying frame as it was. The bar is
     * game.panelHeight tall at the bottom, topped by three 1 px lines in different colours.
     */
    public void paintTextScene(Graphics pCanvasGraphics) {
        if (game.textReturnScreen == game.stateMap) {
            paintMapScreen(pCanvasGraphics);
        } else if (game.textReturnScreen == game.stateFlight) {
            paintFlight(pCanvasGraphics);
        }
        panelLeft = game.lineSpacing;
        panelTop = game.panelHeight;
        dialogY = screenHeight - panelTop;
        pCanvasGraphics.setColor(10919883);
        pCanvasGraphics.drawLine(0, dialogY - 3, screenWidth, dialogY - 3);
        pCanvasGraphics.setColor(14670836);
        pCanvasGraphics.drawLine(0, dialogY - 2, screenWidth, dialogY - 2);
        pCanvasGraphics.setColor(7037567);
        pCanvasGraphics.drawLine(0, dialogY - 1, screenWidth, dialogY - 1);
        // The head image is loaded from "head/head_" plus the speaker number, and only when the
        // line's speaker differs from the last one. Repeated lines by one speaker reuse the loaded
        // image.
        if (game.speakerId != game.lineSpeakers[game.sceneLineIndex]) {
            game.speakerId = game.lineSpeakers[game.sceneLineIndex];
            game.speakerImage = MainMIDlet.loadImage(new StringBuffer().append("head/head_").append(game.speakerId).toString());
        }
        // For elapsed values 0 to 2 the bar shows noise instead of text. Noise frames cycle with
        // elapsed and are tiled at quarter-screen steps, x 0, 80, 160 and 240 on a 320 px screen.
        if (game.elapsed < 3) {
            pCanvasGraphics.setClip(0, dialogY, screenWidth, panelTop);
            for (int x = 0; x < screenWidth; x += screenWidth >> 2) {
                pCanvasGraphics.drawImage(game.noiseImages[game.elapsed % game.noiseImages.length], x, dialogY, 0);
            }
        } else {
            // Speakers 0, 4, 9 and 12 are drawn at the left above the bar, and every other speaker
            // is right-aligned.
            if (game.lineSpeakers[game.sceneLineIndex] == 0 || game.lineSpeakers[game.sceneLineIndex] == 4 || game.lineSpeakers[game.sceneLineIndex] == 9 || game.lineSpeakers[game.sceneLineIndex] == 12) {
                pCanvasGraphics.drawImage(game.speakerImage, 0, dialogY - 3, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                pCanvasGraphics.drawImage(game.speakerImage, screenWidth, dialogY - 3, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // Both paths blend the same block, screenWidth by panelHeight with a scanlength of
            // screenWidth, over the scene. 4444 is the DirectGraphics ARGB 4444 format of the
            // short buffer.
            if (MainMIDlet.isNokia) {
                // directGraphics is a static on GameCanvas and is fetched again from this frame's
                // Graphics on every Nokia paint.
                GameCanvas.directGraphics = DirectUtils.getDirectGraphics(pCanvasGraphics);
                GameCanvas.directGraphics.drawPixels(GameCanvas.panelPixels16, true, 0, screenWidth, 0, dialogY, screenWidth, game.panelHeight, 0, 4444);
            } else {
                pCanvasGraphics.drawRGB(game.panelPixels, 0, screenWidth, 0, dialogY, screenWidth, game.panelHeight, true);
            }
            pCanvasGraphics.setClip(0, dialogY, screenWidth, panelTop);
            // The text is clipped to the bar minus 4 px at the top and bottom, and lineScroll
            // offsets it for scrolling.
            game.sceneLines[game.sceneLineIndex].drawClipped(pCanvasGraphics, 5, dialogY + 4 + game.lineScroll, panelLeft, dialogY + 4, panelTop - 8);
        }
    }

    /**
     * Paints a fight: the background, every non-null sprite in drawOrder with its marks, the turn
     * gauge, the command bar, hero heads, the optional skill or item list with its tip, and the
     * player's hp and energy bars.
     */
    public void paintFight(Graphics pCanvasGraphics) {
        pCanvasGraphics.drawImage(game.fightBackground, 0, 0, 0);
        for (int i = 0; i < game.drawOrder.length; ++i) {
            if (game.sprites[game.drawOrder[i]] != null) {
                game.sprites[game.drawOrder[i]].draw(pCanvasGraphics);
                // Indices below fighterCount are fighters with entries; any other index is drawn
                // only as a plain layer.
                if (game.drawOrder[i] < game.fighterCount) {
                    // Frame fighterCount + 1 is a marker drawn over every living fighter on a team
                    // other than the player's, while skillType is 1.
                    if (game.skillType == 1 && game.entries[game.drawOrder[i]].hp > 0 && game.entries[game.drawOrder[i]].kind != game.attacker.kind && game.sprites[game.fighterCount + 1] != null) {
                        game.sprites[game.fighterCount + 1].drawCurrentFrame(pCanvasGraphics, game.entries[game.drawOrder[i]].animation.originX + game.sprites[game.fighterCount + 1].offsetX, game.entries[game.drawOrder[i]].animation.originY + game.sprites[game.fighterCount + 1].offsetY);
                    }
                    if (game.entries[game.drawOrder[i]].popupY != 0) {
                        game.entries[game.drawOrder[i]].drawPopup(pCanvasGraphics);
                    }
                    if (game.entries[game.drawOrder[i]].defenseBuff != 0) {
                        MainMIDlet.drawOutlinedString(pCanvasGraphics, "加防", 255, 255, game.entries[game.drawOrder[i]].animation.homeX, game.entries[game.drawOrder[i]].animation.homeY - game.entries[game.drawOrder[i]].bodyHeight - 20, 17, 2);
                    }
                    if (game.entries[game.drawOrder[i]].speedBuff != 0) {
                        MainMIDlet.drawOutlinedString(pCanvasGraphics, "加速", 65280, 65280, game.entries[game.drawOrder[i]].animation.homeX, game.entries[game.drawOrder[i]].animation.homeY - game.entries[game.drawOrder[i]].bodyHeight - 45, 17, 2);
                    }
                }
                if (game.pickingTarget && i == game.targetCursor + game.playerCount) {
                    // Pointer frame 15 sits 2 px above the target's body and moves 2 px down on
                    // odd fps values.
                    game.commandSprite.drawModules(pCanvasGraphics, game.entries[game.targetCursor + game.playerCount].animation.originX, game.entries[game.targetCursor + game.playerCount].animation.originY - game.entries[game.targetCursor + game.playerCount].bodyHeight - 2 + game.fps % 2 * 2, 15);
                }
            }
        }
        // fightUi is centred at y 30, and each turnOrder entry then draws its own gauge icon, in
        // turn order.
        game.fightUi.drawCurrentFrame(pCanvasGraphics, screenWidth >> 1, 30);
        for (int i = 0; i < game.turnOrder.length; ++i) {
            game.entries[game.turnOrder[i]].drawGaugeIcon(pCanvasGraphics);
        }
        game.commandSprite.drawCurrentFrame(pCanvasGraphics, screenWidth >> 1, screenHeight);
        panelLeft = 55;
        panelHeight = 55;
        // Each player slot shows heroHeadImage clipped to a 55 by 54 cell 58 px above the bottom,
        // with cells 55 px apart from x 3. The full clip is restored after each.
        for (int i = 0; i < game.playerCount; ++i) {
            pCanvasGraphics.setClip(3 + panelHeight * i, screenHeight - 58, 55, 54);
            pCanvasGraphics.drawImage(game.heroHeadImage, 3 + panelHeight / 2 + panelHeight * i, screenHeight - 58, Graphics.HCENTER | Graphics.TOP);
            pCanvasGraphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (game.skillListOpen || game.itemListOpen) {
            pCanvasGraphics.setColor(3025440);
            // The list panel is 174 by 150, centred, with its top 202 px above the bottom. Rows
            // are 20 px apart, starting 200 px above the bottom.
            pCanvasGraphics.fillRect(screenWidth / 2 - 87, screenHeight - 202, 174, 150);
            panelLeft = 20;
            game.commandSprite.drawModules(pCanvasGraphics, screenWidth >> 1, screenHeight - 44, 11);
            if (game.skillListOpen) {
                // This shows up to listRows names from listOffset, 20 px apart, with the
                // selected entry in red. skillNames is offset by one, so entry 0 reads index 1.
                for (int entry = game.listOffset; entry < game.listOffset + game.listRows && entry < game.attacker.skillCount; ++entry) {
                    if (entry == game.skillCursor) {
                        pCanvasGraphics.setColor(16711680);
                    } else {
                        pCanvasGraphics.setColor(16777215);
                    }
                    pCanvasGraphics.drawString(GameStrings.skillNames[game.attacker.shape][entry + 1], screenWidth >> 1, screenHeight - 200 + (entry - game.listOffset) * panelLeft, 17);
                }
                // Pointer frame 16 goes just past the right end of the selected name: the centre
                // plus half the name's width in baseFont, with a 2 px bob.
                game.commandSprite.drawModules(pCanvasGraphics, (screenWidth >> 1) + baseFont.stringWidth(GameStrings.skillNames[game.attacker.shape][game.skillCursor + 1]) / 2 + game.fps % 2 * 2, screenHeight - 200 + (game.skillCursor - game.listOffset) * panelLeft + 4, 16);
            }
            if (game.itemListOpen) {
                for (int entry = game.listOffset; entry < game.listRows + game.listOffset && entry < game.usableItems[0].length; ++entry) {
                    if (entry == game.itemCursor) {
                        pCanvasGraphics.setColor(16711680);
                    } else {
                        pCanvasGraphics.setColor(16777215);
                    }
                    // Item names are looked up through usableItems row 0, so each entry there is
                    // an index into itemNames.
                    pCanvasGraphics.drawString(game.itemNames[game.usableItems[0][entry]], screenWidth >> 1, screenHeight - 200 + (entry - game.listOffset) * panelLeft, 17);
                }
                game.commandSprite.drawModules(pCanvasGraphics, (screenWidth >> 1) + baseFont.stringWidth(game.itemNames[game.usableItems[0][game.itemCursor]]) / 2 + game.fps % 2 * 2, screenHeight - 200 + (game.itemCursor - game.listOffset) * panelLeft + 4, 16);
            }
            // The tip box here is fixed at y 128 and 57 px tall, with text at x 77. It scrolls by
            // the same rule as the pause menu tips.
            panelLeft = lineHeight;
            dialogY = 128;
            panelTop = 57;
            if (game.itemTipBox.rowCount * panelLeft + 4 <= panelTop) {
                game.tipScrollY = dialogY + 2;
            } else {
                game.tipScrollY -= 2;
                if (game.tipScrollY < dialogY - game.itemTipBox.rowCount * panelLeft) {
                    game.tipScrollY = dialogY + panelTop;
                } else if (game.tipScrollY > dialogY + panelTop) {
                    game.tipScrollY = dialogY + panelTop;
                }
            }
            setClipRect(pCanvasGraphics, 0, dialogY + 2, screenWidth, panelTop - 4);
            game.itemTipBox.drawClipped(pCanvasGraphics, 77, game.tipScrollY, panelLeft, dialogY, panelTop);
        }
        if (game.skillListOpen || game.itemListOpen || game.pickingTarget) {
            game.uiSprite.drawModules(pCanvasGraphics, screenWidth - 10, screenHeight - 4, 0);
        }
        // The bar images are revealed by clip width, 45 px when full: 30 of 60 hp gives 45 * 30 /
        // 60 = 22 px. maxHp and maxEnergy must not be zero.
        pCanvasGraphics.setClip(91, 194, 45 * game.playerFighter.hp / game.playerFighter.maxHp, 17);
        pCanvasGraphics.drawImage(game.barImage, 91, 177, 0);
        pCanvasGraphics.setClip(138, 194, 45 * game.playerFighter.energy / game.playerFighter.maxEnergy, 17);
        pCanvasGraphics.drawImage(game.barImage, 138, 194, 0);
    }

    /**
     * Centres gameOverImage on black and puts uiSprite frame 1 at the bottom-left as the soft key.
     */
    public void paintGameOver(Graphics pCanvasGraphics) {
        pCanvasGraphics.setColor(0);
        pCanvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        pCanvasGraphics.drawImage(game.gameOverImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        game.uiSprite.drawModules(pCanvasGraphics, 4, screenHeight - 4, 1);
    }

    /**
     * Draws a board of 2 px cells, where each non-zero cell value v picks tile v - 1 from
     * boardImage, then draws the hero at his position plus the camera offset. Every row is read up
     * to the length of row 0.
     */
    public void paintLedBoard(Graphics pCanvasGraphics) {
        int tileSize = 2;
        int tilesPerRow = game.boardImage.getWidth() / tileSize;
        for (int row = game.board.length - 1; row >= 0; --row) {
            for (int col = game.board[0].length - 1; col >= 0; --col) {
                // Zero cells are skipped, leaving whatever is behind them.
                if (game.board[row][col] != 0) {
                    pCanvasGraphics.setClip(game.ledX + col * tileSize, game.ledY + row * tileSize, tileSize, tileSize);
                    // The image is shifted so the chosen tile falls inside the cell's clip, at
                    // tile column (v - 1) % tilesPerRow and tile row (v - 1) / tilesPerRow. A 20
                    // px wide boardImage has 10 tiles per row, so v = 13 picks column 2, row 1,
                    // and the image is drawn 4 px left of and 2 px above the cell.
                    pCanvasGraphics.drawImage(game.boardImage, game.ledX - (game.board[row][col] - 1) % tilesPerRow * tileSize + col * tileSize, game.ledY - (game.board[row][col] - 1) / tilesPerRow * tileSize + row * tileSize, 0);
                }
            }
        }
        game.hero.draw(pCanvasGraphics, game.hero.posX + game.cameraX, game.hero.posY + game.cameraY);
    }
}
