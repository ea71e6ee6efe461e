/*
 * Paints each screen of the game onto a MIDP Graphics: title figures, logo and main-menu stages,
 * save slots, paged help text, the loading bar, the map view with its actors, scrolling flight
 * layers, the planet-lock and password keypads, the pause panel's tabs, dialogue over a scene, the
 * fight scene, game over and a tiled board. The constructor seeds layout tables in the shared
 * canvas state that the painters read later. Painters read nearly all state from game, write back
 * scroll positions (pageScrollY, tipScrollY) and the clipX to clipHeight window, and reuse the
 * inherited dialogX, dialogY, panelLeft, panelTop and panelHeight as scratch values, so those hold
 * whatever the last painter left. paintPauseMenu and paintTextScene first call paintMapScreen or
 * paintFlight so their panels overlay the running scene.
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
 * Inherits screenWidth, screenHeight, lineHeight, baseFont, the drawing helpers (drawPanel,
 * drawTab, setClipRect, drawText and others) and the scratch layout fields from
 * GameScreenRenderer.
 */
public class GameScreen extends GameScreenRenderer {
	// Main menu labels; the two rows differ only in the music on/off entry.
	String[][] menuLabels = {{"\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50\u5f00",
			"\u6545\u4e8b\u80cc\u666f", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f",
			"\u9000\u51fa\u6e38\u620f"},
			{"\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50\u5173", "\u6545\u4e8b\u80cc\u666f",
			"\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"}};

	public GameScreen(GameCanvas gameState) {
		super(gameState);

		// menuLeft and panelClosedY depend on screenWidth and screenHeight, so they are assigned
		// after super.
		gameState.margin = 15;
		// The menu column starts 40 pixels from the right edge; on a 240-wide screen menuLeft is
		// 200.
		gameState.menuLeft = screenWidth - 40;
		gameState.panelOpenY = 0;
		gameState.panelClosedY = screenHeight - 36;
		// The task marker starts at its minimum, so its allowed x range is 56 to 164.
		gameState.taskMarkerMinX = 56;
		gameState.taskMarkerX = 56;
		gameState.taskMarkerMaxX = 164;
		gameState.itemTipWidth = 76;
		gameState.visibleSkillCount = 3;
		gameState.upgradeTipWidth = 53;
		gameState.listRows = 2;
		gameState.fightTipWidth = 105;
		// Identity order: command slot k maps to command k for all five slots.
		gameState.commandOrder = new int[]{0, 1, 2, 3, 4};
		// Seven rows of seven bindings. paintPlanetLock reads rows 0 and 1 as the target x and y, row 2
		// as a counter, row 3 as a marker level, row 4 as the number shown, and rows 5 and 6 as
		// the crosshair's starting point. Rows 2 to 4 start at zero.
		gameState.planets = new int[][]{{60, 56, 64, 106, 147, 156, 147}, {78, 142, 194, 120, 76, 143, 193}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {110, 106, 114, 57, 97, 106, 97}, {128, 96, 144, 70, 126, 193, 143}};
		int rowY = 132;
		// Formation n holds n + 1 points at x = 20, centred on rowY: one unit at y 132, two at 112
		// and 152, three at 102, 132 and 162.
		gameState.formations = new int[][][]{{{20, rowY}}, {{20, rowY - 20}, {20, rowY + 20}}, {{20, rowY - 30}, {20, rowY}, {20, rowY + 30}}};
		// Twelve nodes as {x, y below panelY, base frame}. paintPauseMenu adds 98 plus a state offset
		// to the third value, and link slots 1 to 11 reach rows 0 to 10.
		gameState.skillTreeNodes = new short[][]{{13, 60, 0}, {39, 60, 0}, {39, 79, 0}, {31, 96, 0}, {13, 79, 0}, {21, 96, 0}, {19, 122, 2}, {26, 110, 2}, {33, 122, 2}, {35, 145, 2}, {17, 145, 2}, {26, 160, 2}};
		// Three keyboard rows, each {x list, y list, code list}. A code of 49 equals the char '1',
		// which paintPassword never draws as an entered char; the cursor on that cell uses module 3
		// instead of 2.
		gameState.charGrid = new int[][][]{{{18, 35, 52, 69, 86, 103, 120, 137, 154, 171}, {121, 121, 121, 121, 121, 121, 121, 121, 121, 121}, {81, 87, 69, 82, 84, 89, 85, 73, 79, 80}}, {{28, 45, 62, 79, 96, 113, 130, 147, 164}, {138, 138, 138, 138, 138, 138, 138, 138, 138}, {65, 83, 68, 70, 71, 72, 74, 75, 76}}, {{39, 56, 73, 90, 107, 124, 141, 164}, {155, 155, 155, 155, 155, 155, 155, 155}, {90, 88, 67, 86, 66, 78, 77, 49}}};
	}

	/**
	 * Drawn over a black screen: the backdrop centred, then three figures whose frames are picked
	 * by titleTicks so they start still, animate in a staggered cycle, then settle one by one.
	 */
	public void paintTitleAnimation(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(game.logoImages[0], screenWidth >> 1, screenHeight >> 1, 3);
		int rightFrame = 2;
		int middleFrame = 1;
		int leftFrame = 6;
		int rightOffset = 0;
		int middleOffset = 0;
		int leftOffset = 0;
		// After tick 10 the right figure cycles through frames 3, 4, 5 by titleTicks % 3; at tick
		// 20 it shows 20 % 3 + 3 = 5.
		if (game.titleTicks > 10) {
			rightFrame = game.titleTicks % 3 + 3;
		}

		// After tick 13 the middle figure runs one step ahead of the right one in the cycle 3, 4,
		// 5, wrapping 5 back to 3; at tick 20 the right frame 5 gives middle frame 3.
		if (game.titleTicks > 13) {
			if (rightFrame == 5) {
				middleFrame = 3;
			} else {
				middleFrame = rightFrame + 1;
			}
		}

		// After tick 15 the left figure runs one step ahead of the middle one the same way; at
		// tick 20 middle frame 3 gives left frame 4.
		if (game.titleTicks > 15) {
			if (middleFrame == 5) {
				leftFrame = 3;
			} else {
				leftFrame = middleFrame + 1;
			}
		}

		// These overrides come last so the settled frames win over the cycle: middle settles at
		// tick 33, right at 41, left at 46.
		if (game.titleTicks > 32) {
			middleFrame = 6;
		}

		if (game.titleTicks > 40) {
			rightFrame = 7;
		}

		if (game.titleTicks > 45) {
			leftFrame = 8;
		}

		// logoImages needs nine entries: 0 is the backdrop and 1 to 8 are figure frames. The
		// offsets stay 0, so all three figures sit on the vertical centre line, 52 pixels apart.
		graphics.drawImage(game.logoImages[leftFrame], (screenWidth >> 1) - 53, (screenHeight >> 1) + leftOffset, 3);
		graphics.drawImage(game.logoImages[middleFrame], (screenWidth >> 1) - 1, (screenHeight >> 1) + middleOffset, 3);
		graphics.drawImage(game.logoImages[rightFrame], (screenWidth >> 1) + 51, (screenHeight >> 1) + rightOffset, 3);
	}

	/**
	 * Stages are tested in a fixed priority order and only the first set flag is drawn; if none is
	 * set, nothing is painted this frame.
	 */
	public void paintStartScreen(Graphics graphics) {
		// lastTick is taken only on the first paint after animating is cleared; later paints leave
		// the timestamp alone.
		if (!game.animating) {
			game.lastTick = System.currentTimeMillis();
			game.animating = true;
		}

		if (game.mobileLogoStage) {
			// The three logo stages share one layout: a white screen with one image centred by
			// anchor 3 (HCENTER | VCENTER).
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(game.backdropImage, screenWidth >> 1, screenHeight >> 1, 3);
		} else if (game.secondLogoStage) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(game.frameImage, screenWidth >> 1, screenHeight >> 1, 3);
		} else if (game.cpLogoStage) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(game.cpLogo, screenWidth >> 1, screenHeight >> 1, 3);
		} else if (game.soundPromptStage) {
			graphics.drawImage(game.menuBackground, 0, 0, 0);
			// Anchor 33 is HCENTER | BOTTOM, so the name image's bottom edge sits 25 pixels above
			// the screen bottom, over the soft-key modules drawn below it.
			graphics.drawImage(game.nameImage, screenWidth >> 1, screenHeight - 25, 33);
			game.uiSprite.drawModules(graphics, screenWidth >> 1, screenHeight - 1, 11);
			game.uiSprite.drawModules(graphics, 1, screenHeight - 1, 9);
			game.uiSprite.drawModules(graphics, screenWidth - 1, screenHeight - 1, 10);
		} else if (game.mainMenuStage) {
			graphics.drawImage(game.btnStart.image, 0, 0, 0);
			// Anchor 40 is RIGHT | BOTTOM, pinning the name image to the bottom-right corner.
			graphics.drawImage(game.nameImage, screenWidth - 1, screenHeight - 1, 40);
			// The menu appears only once btnRight's sequence is nonzero. Rows are 20 apart, so the
			// column ends at the bottom edge: h - 7 * 20. Set 1 is used unless musicVolume is above
			// 0.
			if (game.btnRight.sequence != 0) {
				int labelSet = 1;
				panelLeft = 20;
				// Labels are drawn with anchor 17 (HCENTER | TOP) around dialogX, so a label as
				// wide as the first one starts at x = 10. On a 320-high screen the column starts
				// at 320 - 140 = 180.
				dialogX = 10 + baseFont.stringWidth("\u65b0\u7684\u6e38\u620f") / 2;
				dialogY = screenHeight - menuLabels[0].length * panelLeft;
				if (game.musicVolume > 0) {
					labelSet = 0;
				}

				for(int row = 0; row < menuLabels[0].length; ++row) {
					// The selected row is red (16711680) and the others black, all with a white
					// outline.
					if (row == game.menuIndex) {
						MainMIDlet.drawOutlinedString(graphics, menuLabels[labelSet][row], 16711680, 16777215, dialogX, dialogY + row * panelLeft, 17, 1);
					} else {
						MainMIDlet.drawOutlinedString(graphics, menuLabels[labelSet][row], 0, 16777215, dialogX, dialogY + row * panelLeft, 17, 1);
					}
				}
			}
		}

	}

	/**
	 * Here panelHeight holds a width and panelTop a height; the outer frame first fills the screen
	 * less 2 pixels on each side.
	 */
	public void paintSaveSlots(Graphics graphics) {
		dialogX = 2;
		dialogY = 2;
		panelHeight = screenWidth - dialogX * 2;
		panelTop = screenHeight - dialogY * 2;
		drawWindowFrame(graphics, dialogX, dialogY, panelHeight, panelTop);
		// Module 12 is drawn in the bottom-left corner only when returnState is not the main menu
		// and menuRow is not 2; otherwise module 13.
		if (game.returnState != game.stateMainMenu && game.menuRow != 2) {
			game.uiSprite.drawModules(graphics, dialogX + 6, dialogY + panelTop - 1, 12);
		} else {
			game.uiSprite.drawModules(graphics, dialogX + 6, dialogY + panelTop - 1, 13);
		}

		game.uiSprite.drawModules(graphics, dialogX + panelHeight - 6, dialogY + panelTop - 1, 0);
		panelLeft = 10;
		dialogX += 14;
		panelHeight = screenWidth - dialogX * 2;
		panelTop = 46;
		// Centres three 46-high slots spaced 10 apart in the area above the bottom 30 pixels,
		// shifted 5 down. With h = 320 this gives 145 - 23 - 46 - 10 + 5 = 71, so slots start at y
		// 71, 127 and 183.
		dialogY = (screenHeight - 30) / 2 - panelTop / 2 - panelTop - panelLeft + 5;

		for(int slot = 0; slot < 3; ++slot) {
			// The selected slot gets a bright outer rectangle whose middle stretches are overdrawn
			// by the two dark ones, leaving 14-pixel bright corners; unselected slots get one
			// plain grey rectangle.
			if (slot == game.selectedSlot) {
				graphics.setColor(12909819);
				graphics.drawRect(dialogX - 4, dialogY + (panelTop + panelLeft) * slot - 4, panelHeight + 7, panelTop + 7);
				graphics.setColor(3025440);
				graphics.drawRect(dialogX + 10, dialogY + (panelTop + panelLeft) * slot - 4, panelHeight - 21, panelTop + 7);
				graphics.drawRect(dialogX - 4, dialogY + (panelTop + panelLeft) * slot + 10, panelHeight + 7, panelTop - 21);
				graphics.setColor(10484729);
				graphics.drawRect(dialogX - 2, dialogY + (panelTop + panelLeft) * slot - 2, panelHeight + 3, panelTop + 3);
			} else {
				graphics.setColor(5591622);
				graphics.drawRect(dialogX - 2, dialogY + (panelTop + panelLeft) * slot - 2, panelHeight + 3, panelTop + 3);
			}

			graphics.setColor(3025440);
			// The fill comes after the highlight so it covers any highlight lines that fall inside
			// the slot.
			graphics.fillRect(dialogX, dialogY + (panelTop + panelLeft) * slot, panelHeight, panelTop);
			graphics.setColor(44455);
			graphics.drawRect(dialogX - 1, dialogY + (panelTop + panelLeft) * slot - 1, panelHeight + 1, panelTop + 1);
			graphics.setColor(5591622);
			graphics.drawRect(dialogX - 3, dialogY + (panelTop + panelLeft) * slot - 3, panelHeight + 5, panelTop + 5);
			MainMIDlet.drawOutlinedString(graphics, game.memoryNotes[slot][0], 16777215, 0, dialogX + 5, dialogY + slot * (panelLeft + panelTop) + 5, 0, 1);
			// A slot length of 0 prints memoryNotes[slot][1] as plain text; otherwise drawSaveTime
			// renders it, 15 pixels further right.
			if (game.saveSlotLengths[slot] == 0) {
				MainMIDlet.drawOutlinedString(graphics, game.memoryNotes[slot][1], 16777215, 0, dialogX + 5, dialogY + slot * (panelLeft + panelTop) + 5 + 20, 0, 1);
			} else {
				drawSaveTime(graphics, game.memoryNotes[slot][1], dialogX + 20, dialogY + slot * (panelLeft + panelTop) + 5 + 20);
			}
		}

	}

	/**
	 * Draws a tab strip from tabIcons, then the page of info chosen by game.pageIndex inside a
	 * clipped, scrollable view with a scroll indicator at the right edge; info needs an entry for
	 * pageIndex.
	 */
	public void paintInfoPages(Graphics graphics, TextLayout[] info, int[] tabIcons) {
		drawPanel(graphics, 0, 0, screenWidth, screenHeight);
		panelLeft = 2;
		// A single tab is 72 wide; two or more are 50 wide each, with 2-pixel gaps.
		if (tabIcons.length == 1) {
			panelHeight = 72;
		} else {
			panelHeight = 50;
		}

		// Centres the tab row in the screen width less 8. For w = 240 and three tabs: (240 - 8 -
		// 150 - 4) >> 1 = 39.
		dialogX = (screenWidth - 8 - panelHeight * tabIcons.length - panelLeft * (tabIcons.length - 1)) >> 1;
		dialogY = 14;

		int i;
		for(i = 0; i < tabIcons.length; ++i) {
			if (i == game.pageIndex) {
				drawSelectedTab(graphics, dialogX + (panelLeft + panelHeight) * i, dialogY, panelHeight, 25);
			} else {
				drawTab(graphics, dialogX + (panelLeft + panelHeight) * i, dialogY, panelHeight, 25);
			}

			game.uiSprite.drawModules(graphics, dialogX + (panelLeft + panelHeight) * i + panelHeight / 2, dialogY + 6, tabIcons[i]);
		}

		panelWidth = 10;
		// The text view starts at x 10, is w - 25 wide, begins 35 below the tabs and leaves 30
		// pixels at the bottom; text rows are 24 apart.
		pageWidth = screenWidth - panelWidth * 2 - 5;
		pageTop = dialogY + 35;
		pageHeight = screenHeight - pageTop - 30;
		panelLeft = 24;
		// Text that fits is pinned to the view's top and the indicator stays at y 12; scrollStep
		// is ignored.
		if (info[game.pageIndex].rowCount * panelLeft <= pageHeight) {
			game.pageScrollY = pageTop;
			game.helpMenu.drawModules(graphics, screenWidth, 12, 12);
		} else {
			// pageScrollY is the text's top edge. scrollStep moves it, clamped so the text never starts
			// below pageTop nor ends above the view's bottom.
			game.pageScrollY += game.scrollStep;
			if (game.pageScrollY < pageTop + pageHeight - info[game.pageIndex].rowCount * panelLeft) {
				game.pageScrollY = pageTop + pageHeight - info[game.pageIndex].rowCount * panelLeft;
			} else if (game.pageScrollY > pageTop) {
				game.pageScrollY = pageTop;
			}

			// Maps scroll progress to an indicator y between 12 and h - 43. The divisor is
			// positive here because the text is taller than the view.
			game.helpMenu.drawModules(graphics, screenWidth, 12 + (screenHeight - 12 - 43) * (pageTop - game.pageScrollY) / (info[game.pageIndex].rowCount * panelLeft - pageHeight), 12);
		}

		graphics.setClip(panelWidth, pageTop, pageWidth, pageHeight);
		info[game.pageIndex].drawClipped(graphics, panelWidth, game.pageScrollY, panelLeft, pageTop, pageHeight);
		game.uiSprite.drawModules(graphics, screenWidth - 10, screenHeight - 4, 0);
	}

	public void paintLoadingBar(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Without a loading image the bar sits at mid-height; with one it sits on the image's
		// bottom edge, the image being centred.
		if (game.loadingImage == null) {
			graphics.setColor(8421504);
			graphics.fillRect(0, screenHeight / 2, screenWidth, 2);
			graphics.setColor(16711680);
			// Width is w * loadProgress / loadSteps, multiplied before dividing; loadSteps must not
			// be 0. Example: w = 240 at 3 of 10 gives 72 pixels.
			graphics.fillRect(0, screenHeight / 2, screenWidth * game.loadProgress / game.loadSteps, 2);
		} else {
			graphics.drawImage(game.loadingImage, screenWidth >> 1, screenHeight >> 1, 3);
			graphics.setColor(8421504);
			graphics.fillRect(0, screenHeight / 2 + game.loadingImage.getHeight() / 2, screenWidth, 2);
			graphics.setColor(16711680);
			graphics.fillRect(0, screenHeight / 2 + game.loadingImage.getHeight() / 2, screenWidth * game.loadProgress / game.loadSteps, 2);
		}

	}

	/**
	 * Picks one mode by priority: a fight transition while fightCountdown is nonzero, the new-game
	 * intro text, a text page, or else the map itself.
	 */
	public void paintMapScreen(Graphics graphics) {
		// During the countdown the saved backBuffer is redrawn. Counts above 2 flash the screen
		// white on even values, counts 1 and 2 show a loading banner, and negative counts show
		// only the buffer.
		if (game.fightCountdown != 0) {
			graphics.drawImage(game.backBuffer, 0, 0, 0);
			if (game.fightCountdown > 2) {
				if (game.fightCountdown % 2 == 0) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
				}
			} else if (game.fightCountdown > 0 && game.fightCountdown <= 2) {
				graphics.setColor(0);
				graphics.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
				graphics.setColor(16777215);
				graphics.drawString("\u8f7d\u5165\u4e2d\u2026\u2026", screenWidth >> 1, screenHeight / 2 - 9, 17);
			}

		} else if (game.newGame) {
			// In low-memory mode the backdrop image is replaced by plain black.
			if (MainMIDlet.lowMemory) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			} else {
				graphics.drawImage(game.backImage, 0, 0, 0);
			}

			// Intro text scrolls by textScrollY inside a band that skips 20 pixels at top and
			// bottom, with 20-pixel rows.
			graphics.setClip(0, 20, screenWidth, screenHeight - 40);
			game.pageText.drawClipped(graphics, game.margin, game.textScrollY, 20, 20, screenHeight - 40);
			game.uiSprite.drawModules(graphics, screenWidth - 4, screenHeight - 4, 6);
		} else if (game.textPageOpen) {
			dialogX = 15;
			// The text box is the screen width less 15 pixels on each side, from pageTextTop down
			// pageTextHeight pixels.
			panelHeight = screenWidth - dialogX * 2;
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (!MainMIDlet.lowMemory) {
				graphics.drawImage(game.backImage, 0, 0, 0);
			}

			graphics.setClip(dialogX, game.pageTextTop, panelHeight, game.pageTextHeight);
			if (game.pageText.rowCount * lineHeight < game.pageTextHeight) {
				// Text shorter than the box is centred in it and does not scroll; longer text
				// starts at pageTextY. pageTextHeight serves as the box height.
				dialogY = (game.pageTextHeight - game.pageText.rowCount * lineHeight) / 2 + game.pageTextTop;
				game.pageText.drawClipped(graphics, game.margin, dialogY, lineHeight, dialogY, game.pageTextHeight);
			} else {
				game.pageText.drawClipped(graphics, game.margin, game.pageTextY, lineHeight, game.pageTextTop, game.pageTextHeight);
			}

			// White is set for the confirm label drawn by either branch below.
			graphics.setColor(16777215);
			// The confirm label replaces the corner button for actionId 152 always, and for 99
			// only in the trial edition.
			if (!MainMIDlet.trialEdition || game.actionId != 99) {
				if (game.actionId == 152) {
					graphics.drawString("\u786e\u5b9a", screenWidth - 2, screenHeight - 2, 40);
				} else {
					game.uiSprite.drawModules(graphics, screenWidth - 4, screenHeight - 4, 6);
				}
			} else {
				graphics.drawString("\u786e\u5b9a", screenWidth - 2, screenHeight - 2, 40);
			}

		} else {
			if (game.moveBack) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}

			if (game.backgroundImage != null) {
				// The second copy, one image width to the right, fills the gap left when
				// backgroundX shifts the first copy sideways.
				graphics.drawImage(game.backgroundImage, game.backgroundX, 0, 0);
				graphics.drawImage(game.backgroundImage, game.backgroundX + game.backgroundImage.getWidth(), 0, 0);
			}

			int i;
			// Passes run back-layer actors, cameraMain, front actors, the patrols' attack
			// lines, then cameraAlt. indexList fixes the order within each pass.
			for(i = 0; i < game.visibleActorCount; ++i) {
				if (game.actorList[game.indexList[i]].backLayer) {
					game.actorList[game.indexList[i]].draw(graphics, game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX, game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY);
				}
			}

			game.cameraMain.draw(graphics);

			for(i = 0; i < game.visibleActorCount; ++i) {
				// A failure while drawing one front actor is printed with its loop index and the
				// loop goes on, so the remaining actors are still drawn this frame.
				try {
					if (!game.actorList[game.indexList[i]].backLayer) {
						game.actorList[game.indexList[i]].draw(graphics, game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX, game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY);
					}
				} catch (Exception e) {
					System.out.println(new StringBuffer().append("i:").append(i).append("--").append(e.toString()).toString());
				}
			}

			// Patrol attack lines are drawn after all actors, so they lie over both layers.
			for(i = 0; i < game.visibleActorCount; ++i) {
				if (game.actorList[game.indexList[i]].kind == Actor.KIND_PATROL) {
					game.actorList[game.indexList[i]].drawAttackLine(graphics, game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX, game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY, 1);
				}
			}

			game.cameraAlt.draw(graphics);
			// The lookSprite frame at the bottom-left is hidden while the launch question is
			// showing; then the prompt and the two soft-key modules 9 and 10 take its place.
			if (!game.confirmPending) {
				game.lookSprite.drawCurrentFrame(graphics, 0, screenHeight);
			}

			// Anchor 24 is RIGHT | TOP; the location name is indexed by currentLevel, so
			// locationNames needs an entry for each level.
			MainMIDlet.drawOutlinedString(graphics, GameStrings.locationNames[game.currentLevel], 16777215, 0, screenWidth - 5, 5, 24, 1);
			if (game.confirmPending) {
				graphics.setColor(16777215);
				MainMIDlet.drawOutlinedString(graphics, "\u662f\u5426\u542f\u52a8\u98de\u8239\uff1f", 16777215, 0, screenWidth >> 1, screenHeight - 2, 33, 1);
				game.uiSprite.drawModules(graphics, 1, screenHeight - 1, 9);
				game.uiSprite.drawModules(graphics, screenWidth - 1, screenHeight - 1, 10);
			}

		}
	}

	/**
	 * Draws six tiled layers, back to front, each as a row of copies of one image; the hero is
	 * drawn in the middle of that stack.
	 */
	public void paintFlight(Graphics graphics) {
		for(int layer = 0; layer < 6; ++layer) {
			for(int tile = 0; tile < game.layerInfo[2][layer]; ++tile) {
				// Anchor 36 is LEFT | BOTTOM, so layerInfo[3] is the bottom edge. layerInfo[0] is
				// the first tile's x and layerInfo[2] the tile count.
				graphics.drawImage(game.mapLayers[layer], game.layerInfo[0][layer] + tile * game.mapLayers[layer].getWidth(), game.layerInfo[3][layer], 36);
				// The hero is drawn after each tile of layer 4, so the last draw lands over all of
				// layer 4 and under layer 5. If layer 4 has no tiles the hero is not drawn at all.
				if (layer == 4) {
					game.hero.draw(graphics, screenWidth >> 1, screenHeight - 30);
				}
			}
		}

	}

	/**
	 * Draws the planet search window at the zoom rectangle, then the planets, the prompt, an
	 * optional touch keypad and each planet's marker or crosshair according to its counter in
	 * planets row 2.
	 */
	public void paintPlanetLock(Graphics graphics) {
		// While zooming, the previous frame in backBuffer shows behind the growing or shrinking
		// window.
		if (game.zoomingOut || game.zoomingIn) {
			graphics.drawImage(game.backBuffer, 0, 0, 0);
		}

		// dialogX and dialogY are the top-left of a full-screen window centred on the zoom point,
		// shifted by the camera.
		dialogX = game.zoomX - screenWidth / 2 + game.cameraX;
		dialogY = game.zoomY - screenHeight / 2 + game.cameraY;
		// A 3-pixel white rounded border is drawn only while the window is smaller than the screen
		// in either direction.
		if (game.zoomWidth != screenWidth || game.zoomHeight != screenHeight) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.fillRoundRect(game.zoomX - game.zoomWidth / 2 - 3 + game.cameraX, game.zoomY - game.zoomHeight / 2 - 3 + game.cameraY, game.zoomWidth + 6, game.zoomHeight + 6, 10, 10);
		}

		setClipRect(graphics, game.zoomX - game.zoomWidth / 2 + game.cameraX, game.zoomY - game.zoomHeight / 2 + game.cameraY, game.zoomWidth, game.zoomHeight);
		graphics.setColor(0);
		// A 60-pixel black strip with an inset frame at the top, and a framed coloured area below
		// it.
		graphics.fillRect(dialogX, dialogY, screenWidth, 60);
		graphics.setColor(44455);
		graphics.drawRect(dialogX + 6, dialogY + 6, screenWidth - 12, 48);
		graphics.setColor(9260558);
		graphics.fillRect(dialogX, dialogY + 60, screenWidth, screenHeight - 60);
		graphics.setColor(12286501);
		graphics.drawRect(dialogX, dialogY + 60, screenWidth, screenHeight - 60);

		int i;
		for(i = 0; i < game.planets[0].length; ++i) {
			graphics.drawImage(game.game0Back, game.planets[0][i], game.planets[1][i], 3);
		}

		if (game.inputText == "" && !game.zoomingOut && !game.zoomingIn) {
			i = -1;

			// Takes the first planet whose counter is between 1 and 9 with marker level 0; its row
			// 4 number goes into the prompt, and -1 means no planet is being searched.
			for(int j = 0; j < game.planets[0].length; ++j) {
				if (game.planets[2][j] > 0 && game.planets[2][j] < 10 && game.planets[3][j] == 0) {
					i = game.planets[4][j];
					break;
				}
			}

			graphics.setColor(16777215);
			if (i == -1) {
				graphics.drawString("\u6ce8\u610f\u6b63\u5728\u641c\u7d22\u7684\u661f\u7403", screenWidth >> 1, 22, 17);
			} else if (game.fps % 10 < 8) {
				graphics.drawString(new StringBuffer().append("\u6309[ ").append(i).append(" ]\u952e\u9501\u5b9a\u7684\u661f\u7403").toString(), screenWidth >> 1, 22, 17);
			}
		}

		// The window rectangle sits in clipX, clipY, clipWidth and clipHeight while the keypad
		// and markers draw; they return to the full screen before this method ends.
		game.clipX = game.zoomX - game.zoomWidth / 2 + game.cameraX;
		game.clipY = game.zoomY - game.zoomHeight / 2 + game.cameraY;
		game.clipWidth = game.zoomWidth;
		game.clipHeight = game.zoomHeight;
		if (MainMIDlet.touchEnabled) {
			graphics.setColor(16711680);

			// Ten touch buttons, 20 pixels apart from x 20, using modules 10 to 19; the window
			// clip is applied again after each module so each outline is clipped to the window.
			for(i = 0; i < 10; ++i) {
				game.planetSprites[0].drawModules(graphics, 20 + i * 20, screenHeight - 24, 10 + i);
				setClipRect(graphics, game.clipX, game.clipY, game.clipWidth, game.clipHeight);
				graphics.drawRoundRect(20 + i * 20, screenHeight - 24, 20, 20, 10, 10);
			}
		}

		graphics.setColor(65280);

		for(i = 0; i < game.planets[0].length; ++i) {
			// Counters of 40 and above draw nothing for that planet.
			if (game.planets[2][i] < 40) {
				if (game.planets[2][i] < 10) {
					// The marker module is the shown number plus 10 plus ten per marker level;
					// number 3 at level 1 uses module 23. Level 0 also draws the animated frame at
					// the planet.
					game.planetSprites[i].drawModules(graphics, game.planets[0][i] - 9, game.planets[1][i] - 10, game.planets[4][i] + 10 + game.planets[3][i] * 10);
					if (game.planets[3][i] == 0) {
						game.planetSprites[i].drawCurrentFrame(graphics, game.planets[0][i], game.planets[1][i]);
					}
				} else {
					// Counters 10 to 39 draw a crosshair sliding from the start point in rows 5
					// and 6 toward the planet by (40 - counter) / 30. Planet 0 starts at x 110
					// toward 60; at counter 25 the line is at 110 - 50 * 15 / 30 = 85, and at 10
					// it reaches 60.
					graphics.drawLine(game.planets[5][i] + (game.planets[0][i] - game.planets[5][i]) * (40 - game.planets[2][i]) / 30, 62, game.planets[5][i] + (game.planets[0][i] - game.planets[5][i]) * (40 - game.planets[2][i]) / 30, screenHeight);
					graphics.drawLine(0, game.planets[6][i] + (game.planets[1][i] - game.planets[6][i]) * (40 - game.planets[2][i]) / 30, screenWidth, game.planets[6][i] + (game.planets[1][i] - game.planets[6][i]) * (40 - game.planets[2][i]) / 30);
				}
			}
		}

		game.clipX = 0;
		game.clipY = 0;
		game.clipWidth = screenWidth;
		game.clipHeight = screenHeight;
	}

	/**
	 * Draws the password entry window at the zoom rectangle: a dark panel, a hint label, the
	 * entered characters and a blinking key highlight over charGrid at charRow and charCol.
	 */
	public void paintPassword(Graphics graphics) {
		if (game.zoomingOut || game.zoomingIn) {
			graphics.drawImage(game.backBuffer, 0, 0, 0);
		}

		dialogX = game.zoomX - screenWidth / 2;
		dialogY = game.zoomY - screenHeight / 2;
		if (game.zoomWidth != screenWidth || game.zoomHeight != screenHeight) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.fillRoundRect(game.zoomX - game.zoomWidth / 2 - 3, game.zoomY - game.zoomHeight / 2 - 3, game.zoomWidth + 6, game.zoomHeight + 6, 10, 10);
		}

		setClipRect(graphics, game.zoomX - game.zoomWidth / 2 + game.cameraX, game.zoomY - game.zoomHeight / 2 + game.cameraY, game.zoomWidth, game.zoomHeight);
		graphics.setColor(1970178);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		// Anchor 40 (RIGHT | BOTTOM) puts the label in the bottom-right corner.
		graphics.drawString("\u63d0\u793a", screenWidth - 2, screenHeight - 2, 40);
		game.clipX = game.zoomX - game.zoomWidth / 2 + game.cameraX;
		game.clipY = game.zoomY - game.zoomHeight / 2 + game.cameraY;
		game.clipWidth = game.zoomWidth;
		game.clipHeight = game.zoomHeight;
		game.passwordBackSprite.drawModules(graphics, screenWidth >> 1, 114, 1);
		game.passwordBackSprite.drawModules(graphics, screenWidth >> 1, screenHeight - 13, 0);
		if ((game.inputText == "" || game.rewindAfterNotice) && !game.zoomingIn) {
			panelLeft = 26;

			// The loop runs one past entryIndex so the next free slot blinks as a cursor. Chars
			// pick modules by subtracting 65, and slots are 26 pixels apart from x = 88.
			for(int i = 0; i <= game.entryIndex && i < game.enteredChars.length; ++i) {
				// Slots before entryIndex always draw; the slot at entryIndex shows only while fps
				// % 4 is 0 or 1. A 'C' (67) uses module 2, drawn at x 88 + 26 * slot.
				if ((i < game.entryIndex || game.fps % 4 < 2) && game.enteredChars[i] != '1') {
					game.passwordCharSprite.drawModules(graphics, 88 + i * panelLeft, 87, game.enteredChars[i] - 65);
				}
			}

			// The key highlight shows while fps % 8 is 0 to 3.
			if (game.fps % 8 < 4) {
				if (game.charGrid[game.charRow][2][game.charCol] == 49) {
					game.passwordBackSprite.drawModules(graphics, game.charGrid[game.charRow][0][game.charCol], game.charGrid[game.charRow][1][game.charCol], 3);
				} else {
					game.passwordBackSprite.drawModules(graphics, game.charGrid[game.charRow][0][game.charCol], game.charGrid[game.charRow][1][game.charCol], 2);
				}
			}
		}

		game.clipX = 0;
		game.clipY = 0;
		game.clipWidth = screenWidth;
		game.clipHeight = screenHeight;
	}

	/**
	 * Draws the map first, then, while shown, the sliding pause panel at panelY with one of four
	 * tabs picked by pauseTab: hero stats and items, tasks, skill tree, or system menu.
	 */
	public void paintPauseMenu(Graphics graphics) {
		paintMapScreen(graphics);
		// The panel draws only while the sequence indexes pauseTabModules. clipHeight is limited to
		// game.panelClosedY (h - 36) meanwhile and put back to h at the end.
		if (game.lookSprite.sequence < game.pauseTabModules.length) {
			game.clipHeight = game.panelClosedY;
			// The panel's own clip is 192 wide from x 8 and runs from 7 below panelY to the closed
			// panel position.
			setClipRect(graphics, 8, game.panelY + 7, 192, game.panelClosedY - game.panelY);
			// Without lookBackImage the panel area is filled black instead.
			if (game.lookBackImage == null) {
				graphics.setColor(0);
				graphics.fillRect(0, game.panelY, screenWidth, screenHeight);
			} else {
				graphics.drawImage(game.lookBackImage, 0, game.panelY, 0);
			}

			if (game.pauseTab == 0) {
				graphics.setColor(3351074);
				graphics.fillRect(15, game.panelY + 16, 44, 44);
				setClipRect(graphics, 15, game.panelY + 16, 44, 44);
				graphics.drawImage(game.heroHeadImage, 36, game.panelY + 16 + 22, 3);
				// The clip is reset to the full screen after the head image so the following fills
				// are not cut to the portrait box.
				setClipRect(graphics, 0, 0, screenWidth, screenHeight);
				graphics.fillRect(87, game.panelY + 81, 101, 83);
				graphics.fillRect(62, game.panelY + 21, 131, 18);
				game.btnFire.drawCurrentFrame(graphics, 63, game.panelY + 23);
			} else if (game.pauseTab == 1) {
				graphics.setColor(3351074);
				graphics.fillRect(7, game.panelY + 7, 194, 46);
				setClipRect(graphics, 7, game.panelY + 7, 47, 45);
				graphics.drawImage(game.heroHeadImage, 30, game.panelY + 30, 3);
				setClipRect(graphics, 0, 0, screenWidth, screenHeight);
				graphics.fillRect(8, game.panelY + 62, 185, 110);
				game.lookSprite.drawModules(graphics, game.taskMarkerX, game.panelY + 7, 40);
			} else if (game.pauseTab == 2) {
				graphics.setColor(3025440);
				graphics.fillRect(47, game.panelY + 56, 28, 88);
				graphics.setColor(3088162);
				graphics.fillRect(130, game.panelY + 20, 60, 128);
			}

			// The tab's header module is drawn 172 pixels below panelY, centred.
			game.lookSprite.drawModules(graphics, screenWidth >> 1, game.panelY + 172, game.pauseTabModules[game.pauseTab]);
			String remaining;
			if (game.pauseTab == 0) {
				game.lookSprite.drawModules(graphics, 89, game.panelY + 56, 41);
				drawText(graphics, new StringBuffer().append("").append(game.hero.dataIndex).toString(), 86, game.panelY + 56, 7);
				drawText(graphics, new StringBuffer().append(game.hero.hp).append("/").append(game.hero.maxHp).toString(), 83, game.panelY + 47, 0);
				drawText(graphics, new StringBuffer().append(game.hero.energy).append("/").append(game.hero.maxEnergy).toString(), 151, game.panelY + 47, 0);
				// The experience bar grows leftward from x 160 up to 48 pixels; exp 30 of maxExp
				// 60 gives width 24 from x 136. maxExp must not be 0.
				setClipRect(graphics, 160 - 48 * game.hero.exp / game.hero.maxExp, game.panelY + 62, 48 * game.hero.exp / game.hero.maxExp, 9);
				graphics.setColor(16776960);
				graphics.fillRect(160 - 48 * game.hero.exp / game.hero.maxExp, game.panelY + 62, 48 * game.hero.exp / game.hero.maxExp, 9);
				remaining = new StringBuffer().append("").append(game.hero.maxExp - game.hero.exp).toString();
				// Centres the remaining-experience digits on x 137 at 7 pixels per digit; "120"
				// starts at 137 - 10 = 127.
				drawText(graphics, remaining, 137 - remaining.length() * 7 / 2, game.panelY + 61, 1);
				panelLeft = 28;
				if (game.itemBag != null) {
					// Three rows from firstVisibleItem are visible. The arrows show when rows are
					// hidden above or below.
					for(int row = game.firstVisibleItem; row < 3 + game.firstVisibleItem && row < game.itemBag[0].length; ++row) {
						drawItemIcon(graphics, 52, game.panelY + 83 + (row - game.firstVisibleItem) * panelLeft, game.itemBag[0][row]);
					}

					// Module 93 marks selectedItem in its visible row; modules 96 and 97 are the
					// up and down arrows.
					game.lookSprite.drawModules(graphics, 52, game.panelY + 83 + (game.selectedItem - game.firstVisibleItem) * panelLeft, 93);
					if (game.firstVisibleItem != 0) {
						game.lookSprite.drawModules(graphics, 62, game.panelY + 83 - 6, 96);
					}

					if (game.firstVisibleItem + 3 < game.itemBag[0].length) {
						game.lookSprite.drawModules(graphics, 62, game.panelY + 83 + 26 + (3 - 1) * panelLeft, 97);
					}

					panelLeft = lineHeight;
					dialogY = game.panelY + 81;
					panelTop = 86;
					// Tip text that fits is pinned 2 below the box top. Longer text moves up 2
					// pixels per paint and, once it has scrolled fully above the box, restarts
					// just below it, so it runs as a looping ticker.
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

					setClipRect(graphics, 0, dialogY + 2, screenWidth, panelTop - 4);
					game.itemTipBox.drawClipped(graphics, 97, game.tipScrollY, panelLeft, dialogY, panelTop);
				}
			} else if (game.pauseTab == 1) {
				if (game.taskText != null) {
					setClipRect(graphics, 0, 0, screenWidth, screenHeight);
					game.taskText.drawText(graphics, 20, game.panelY + 65, 22, 0);
				}
			} else if (game.pauseTab == 2) {
				setClipRect(graphics, 0, 0, screenWidth, screenHeight);
				graphics.setColor(16711680);

				// For each node from 1 with a nonzero state, link slot k of its first upgrade row
				// draws a line to node k - 1.
				for(int node = 1; node < game.upgradeSlots[0].length; ++node) {
					if (game.upgradeSlots[1][node] != 0) {
						for(int link = 1; link < 12; ++link) {
							if (game.upgradeLevels[node][0][link] != 0) {
								graphics.drawLine(game.skillTreeNodes[node][0], game.panelY + game.skillTreeNodes[node][1], game.skillTreeNodes[link - 1][0], game.panelY + game.skillTreeNodes[link - 1][1]);
							}
						}
					}
				}

				int frameOffset = 0;

				// frameOffset adds 1 on the selected node for 2 of every 4 fps values, plus 4 for
				// state 1 or 8 for state 2. Node 7 (base 2) in state 2 while blinking uses module
				// 2 + 9 + 98 = 109.
				for(int node = 0; node < game.upgradeSlots[0].length; ++node) {
					if (node == game.selectedSkill && game.fps % 4 < 2) {
						frameOffset = 1;
					} else {
						frameOffset = 0;
					}

					if (game.upgradeSlots[1][node] == 1) {
						frameOffset += 4;
					} else if (game.upgradeSlots[1][node] == 2) {
						frameOffset += 8;
					}

					game.lookSprite.drawModules(graphics, game.skillTreeNodes[node][0], game.panelY + game.skillTreeNodes[node][1], game.skillTreeNodes[node][2] + frameOffset + 98);
				}

				// materialCounts[0] is printed at the top of the tab.
				drawText(graphics, new StringBuffer().append("").append(game.materialCounts[0]).toString(), 56, game.panelY + 20, 0);
				// Each stat is its base plus, when upgradeSlots[0][k] is nonzero, entry 17 of
				// upgradeLevels[k] at that 1-based level.
				if (game.upgradeSlots[0][2] == 0) {
					drawText(graphics, new StringBuffer().append("").append(game.baseMagicAttack).toString(), 52, game.panelY + 113, 6);
				} else {
					drawText(graphics, new StringBuffer().append("").append(game.baseMagicAttack + game.upgradeLevels[2][game.upgradeSlots[0][2] - 1][17]).toString(), 52, game.panelY + 113, 6);
				}

				if (game.upgradeSlots[0][3] == 0) {
					drawText(graphics, new StringBuffer().append("").append(game.baseMagicDefense).toString(), 52, game.panelY + 135, 6);
				} else {
					drawText(graphics, new StringBuffer().append("").append(game.baseMagicDefense + game.upgradeLevels[3][game.upgradeSlots[0][3] - 1][17]).toString(), 52, game.panelY + 135, 6);
				}

				if (game.upgradeSlots[0][4] == 0) {
					drawText(graphics, new StringBuffer().append("").append(game.basePhysicalAttack).toString(), 52, game.panelY + 69, 6);
				} else {
					drawText(graphics, new StringBuffer().append("").append(game.basePhysicalAttack + game.upgradeLevels[4][game.upgradeSlots[0][4] - 1][17]).toString(), 52, game.panelY + 69, 6);
				}

				if (game.upgradeSlots[0][5] == 0) {
					drawText(graphics, new StringBuffer().append("").append(game.basePhysicalDefense).toString(), 52, game.panelY + 91, 6);
				} else {
					drawText(graphics, new StringBuffer().append("").append(game.basePhysicalDefense + game.upgradeLevels[5][game.upgradeSlots[0][5] - 1][17]).toString(), 52, game.panelY + 91, 6);
				}

				panelLeft = 51;

				// Shows game.visibleSkillCount icons (3 from the constructor) from
				// firstVisibleSkill, 51 pixels apart, never past index 11.
				for(int skill = game.firstVisibleSkill; skill < game.visibleSkillCount + game.firstVisibleSkill && skill < 12; ++skill) {
					drawUpgradeIcon(graphics, 86, game.panelY + 22 + (skill - game.firstVisibleSkill) * panelLeft, skill);
				}

				// Module 93 marks selectedSkill in its visible row; 96 and 97 are the up and down
				// arrows.
				game.lookSprite.drawModules(graphics, 87, game.panelY + 23 + (game.selectedSkill - game.firstVisibleSkill) * panelLeft, 93);
				if (game.firstVisibleSkill != 0) {
					game.lookSprite.drawModules(graphics, 96, game.panelY + 23 - 6, 96);
				}

				if (game.firstVisibleSkill + game.visibleSkillCount < 12) {
					game.lookSprite.drawModules(graphics, 96, game.panelY + 23 + 26 + (game.visibleSkillCount - 1) * panelLeft, 97);
				}

				panelLeft = lineHeight;
				dialogY = game.panelY + 20;
				panelTop = 130;
				// Same looping ticker as the item tip, in a 130-pixel box at x 132.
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

				setClipRect(graphics, 0, dialogY + 2, screenWidth, panelTop - 4);
				game.skillTipText.drawClipped(graphics, 132, game.tipScrollY, panelLeft, dialogY, panelTop);
			} else if (game.pauseTab == 3) {
				int labelSet = 1;
				// Set 0 is used when musicVolume is 0; unselected rows use the module 6 further on.
				if (game.musicVolume == 0) {
					labelSet = 0;
				}

				panelLeft = 31;

				// Rows are 31 pixels apart; module 39 then marks menuRow.
				for(int row = 0; row < game.systemTabModules[0].length; ++row) {
					if (row == game.menuRow) {
						game.lookSprite.drawModules(graphics, screenWidth >> 1, game.panelY + 18 + row * panelLeft, game.systemTabModules[labelSet][row]);
					} else {
						game.lookSprite.drawModules(graphics, screenWidth >> 1, game.panelY + 18 + row * panelLeft, game.systemTabModules[labelSet][row] + 6);
					}
				}

				game.lookSprite.drawModules(graphics, screenWidth >> 1, game.panelY + 27 + game.menuRow * panelLeft, 39);
			}
		}

		// clipHeight goes back to the full screen, and the lookSprite frame is drawn whether or
		// not the panel was shown.
		game.clipHeight = screenHeight;
		game.lookSprite.drawCurrentFrame(graphics, 0, screenHeight);
	}

	/**
	 * Draws the scene named by textReturnScreen (map or flight; other values leave whatever is
	 * already there), then a dialogue panel of game.panelHeight rows at the bottom with the
	 * speaker's name and the current line.
	 */
	public void paintTextScene(Graphics graphics) {
		if (game.textReturnScreen == game.stateMap) {
			paintMapScreen(graphics);
		} else if (game.textReturnScreen == game.stateFlight) {
			paintFlight(graphics);
		}

		panelLeft = game.lineSpacing;
		panelTop = game.panelHeight;
		// The panel occupies the bottom panelTop rows; the three lines above it form a bevel in
		// three shades.
		dialogY = screenHeight - panelTop;
		graphics.setColor(10919883);
		graphics.drawLine(0, dialogY - 3, screenWidth, dialogY - 3);
		graphics.setColor(14670836);
		graphics.drawLine(0, dialogY - 2, screenWidth, dialogY - 2);
		graphics.setColor(7037567);
		graphics.drawLine(0, dialogY - 1, screenWidth, dialogY - 1);
		// speakerId follows the speaker of the current line, read from lineSpeakers at
		// sceneLineIndex.
		if (game.speakerId != game.lineSpeakers[game.sceneLineIndex]) {
			game.speakerId = game.lineSpeakers[game.sceneLineIndex];
		}

		// For the first three elapsed ticks the panel shows noise tiles instead of text, four per
		// row (w >> 2 apart), picked by elapsed modulo the number of noise images.
		if (game.elapsed < 3) {
			graphics.setClip(0, dialogY, screenWidth, panelTop);

			for(int x = 0; x < screenWidth; x += screenWidth >> 2) {
				graphics.drawImage(game.noiseImages[game.elapsed % game.noiseImages.length], x, dialogY, 0);
			}
		} else {
			// Speakers 0, 4, 9 and 12 get their name at the left (anchor 36, LEFT | BOTTOM); all
			// others at the right (anchor 40, RIGHT | BOTTOM).
			if (game.lineSpeakers[game.sceneLineIndex] == 0 || game.lineSpeakers[game.sceneLineIndex] == 4 || game.lineSpeakers[game.sceneLineIndex] == 9 || game.lineSpeakers[game.sceneLineIndex] == 12) {
				MainMIDlet.drawOutlinedString(graphics, GameStrings.characterNames[game.speakerId], 0, 16777215, 5, dialogY - 3, 36, 1);
			} else {
				MainMIDlet.drawOutlinedString(graphics, GameStrings.characterNames[game.speakerId], 0, 16777215, screenWidth - 5, dialogY - 3, 40, 1);
			}

			// Both paths draw the translucent backdrop: a 16-bit ARGB 4444 buffer through
			// DirectGraphics, or panelPixels through drawRGB with alpha processing.
			if (MainMIDlet.isNokia) {
				GameCanvas.directGraphics = DirectUtils.getDirectGraphics(graphics);
				GameCanvas.directGraphics.drawPixels(GameCanvas.panelPixels16, true, 0, screenWidth, 0, dialogY, screenWidth, game.panelHeight, 0, 4444);
			} else {
				graphics.drawRGB(game.panelPixels, 0, screenWidth, 0, dialogY, screenWidth, game.panelHeight, true);
			}

			graphics.setClip(0, dialogY, screenWidth, panelTop);
			// The line is drawn with 4-pixel top and bottom margins, offset by lineScroll for
			// lines taller than the panel.
			game.sceneLines[game.sceneLineIndex].drawClipped(graphics, 5, dialogY + 4 + game.lineScroll, panelLeft, dialogY + 4, panelTop - 8);
		}

	}

	/**
	 * Draws the fight background, the sprites in drawOrder with per-unit extras, the turn gauges,
	 * command bar, portraits, any open skill or item list with its tip, and the player's HP and
	 * energy bars.
	 */
	public void paintFight(Graphics graphics) {
		graphics.drawImage(game.fightBackground, 0, 0, 0);

		for(int i = 0; i < game.drawOrder.length; ++i) {
			if (game.sprites[game.drawOrder[i]] != null) {
				game.sprites[game.drawOrder[i]].draw(graphics);
				if (game.drawOrder[i] < game.fighterCount) {
					// In phase 1 the marker at fighterCount + 1 is drawn over each living unit
					// outside the active unit's team. Draw entries at fighterCount or above get no
					// unit extras.
					if (game.skillType == 1 && game.entries[game.drawOrder[i]].hp > 0 && game.entries[game.drawOrder[i]].kind != game.attacker.kind && game.sprites[game.fighterCount + 1] != null) {
						game.sprites[game.fighterCount + 1].drawCurrentFrame(graphics, game.entries[game.drawOrder[i]].animation.originX + game.sprites[game.fighterCount + 1].offsetX, game.entries[game.drawOrder[i]].animation.originY + game.sprites[game.fighterCount + 1].offsetY);
					}

					if (game.entries[game.drawOrder[i]].popupY != 0) {
						game.entries[game.drawOrder[i]].drawPopup(graphics);
					}

					if (game.entries[game.drawOrder[i]].defenseBuff != 0) {
						MainMIDlet.drawOutlinedString(graphics, "\u52a0\u9632", 255, 255, game.entries[game.drawOrder[i]].animation.homeX, game.entries[game.drawOrder[i]].animation.homeY - game.entries[game.drawOrder[i]].bodyHeight - 20, 17, 2);
					}

					if (game.entries[game.drawOrder[i]].speedBuff != 0) {
						MainMIDlet.drawOutlinedString(graphics, "\u52a0\u901f", 65280, 65280, game.entries[game.drawOrder[i]].animation.homeX, game.entries[game.drawOrder[i]].animation.homeY - game.entries[game.drawOrder[i]].bodyHeight - 45, 17, 2);
					}
				}

				// The target cursor (module 15) is drawn when the draw position i equals
				// targetCursor + playerCount, over that entry's head, moving 2 pixels on odd fps
				// values.
				if (game.pickingTarget && i == game.targetCursor + game.playerCount) {
					game.commandSprite.drawModules(graphics, game.entries[game.targetCursor + game.playerCount].animation.originX, game.entries[game.targetCursor + game.playerCount].animation.originY - game.entries[game.targetCursor + game.playerCount].bodyHeight - 2 + game.fps % 2 * 2, 15);
				}
			}
		}

		game.fightUi.drawCurrentFrame(graphics, screenWidth >> 1, 30);

		// Each unit in turnOrder draws its own gauge icon, after the command bar's top part so the
		// icons are not covered.
		for(int i = 0; i < game.turnOrder.length; ++i) {
			game.entries[game.turnOrder[i]].drawGaugeIcon(graphics);
		}

		game.commandSprite.drawCurrentFrame(graphics, screenWidth >> 1, screenHeight);
		panelLeft = 80;
		panelHeight = 42;

		// Portraits are 42 pixels apart from x 20, each clipped to a 42 by 45 box; the clip is
		// reset after each.
		for(int i = 0; i < game.playerCount; ++i) {
			graphics.setClip(20 + panelHeight * i, screenHeight - 49, 42, 45);
			graphics.drawImage(game.heroHeadImage, 20 + panelHeight / 2 + panelHeight * i, screenHeight - 49 + 22, 3);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}

		if (game.skillListOpen || game.itemListOpen) {
			graphics.setColor(3025440);
			graphics.fillRect(screenWidth / 2 - 57, screenHeight - 159, 114, 99);
			panelLeft = 24;
			game.commandSprite.drawModules(graphics, screenWidth >> 1, screenHeight - 52, 11);
			if (game.skillListOpen) {
				// Shows listRows rows (2 from the constructor) from listOffset; skill names start
				// at index 1.
				for(int row = game.listOffset; row < game.listOffset + game.listRows && row < game.attacker.skillCount; ++row) {
					if (row == game.skillCursor) {
						graphics.setColor(16711680);
					} else {
						graphics.setColor(16777215);
					}

					graphics.drawString(GameStrings.skillNames[game.attacker.shape][row + 1], screenWidth >> 1, screenHeight - 151 + (row - game.listOffset) * panelLeft, 17);
				}

				// The pointer sits right of the selected name by half its width, bobbing 2 pixels;
				// the name index is skillCursor + 1 to match the list.
				game.commandSprite.drawModules(graphics, (screenWidth >> 1) + baseFont.stringWidth(GameStrings.skillNames[game.attacker.shape][game.skillCursor + 1]) / 2 + game.fps % 2 * 2, screenHeight - 151 + (game.skillCursor - game.listOffset) * panelLeft + 4, 16);
			}

			if (game.itemListOpen) {
				// Item rows show names for the item ids in usableItems[0], listRows at a time from
				// listOffset.
				for(int row = game.listOffset; row < game.listRows + game.listOffset && row < game.usableItems[0].length; ++row) {
					if (row == game.itemCursor) {
						graphics.setColor(16711680);
					} else {
						graphics.setColor(16777215);
					}

					graphics.drawString(game.itemNames[game.usableItems[0][row]], screenWidth >> 1, screenHeight - 151 + (row - game.listOffset) * panelLeft, 17);
				}

				game.commandSprite.drawModules(graphics, (screenWidth >> 1) + baseFont.stringWidth(game.itemNames[game.usableItems[0][game.itemCursor]]) / 2 + game.fps % 2 * 2, screenHeight - 151 + (game.itemCursor - game.listOffset) * panelLeft + 4, 16);
			}

			panelLeft = lineHeight;
			dialogY = screenHeight - 94;
			panelTop = 34;
			// Same looping tip ticker as the pause panel, in a 34-pixel box at x 53.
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

			setClipRect(graphics, 0, dialogY + 2, screenWidth, panelTop - 4);
			game.itemTipBox.drawClipped(graphics, 53, game.tipScrollY, panelLeft, dialogY, panelTop);
		}

		if (game.skillListOpen || game.itemListOpen || game.pickingTarget) {
			game.uiSprite.drawModules(graphics, screenWidth - 10, screenHeight - 4, 0);
		}

		// HP and energy bars are 36 pixels at full value, scaled down: hp 50 of 200 gives 36 * 50
		// / 200 = 9 pixels. maxHp and maxEnergy must not be 0.
		graphics.setClip(92, 159, 36 * game.playerFighter.hp / game.playerFighter.maxHp, 11);
		graphics.setColor(16711680);
		graphics.fillRect(92, 159, 36 * game.playerFighter.hp / game.playerFighter.maxHp, 11);
		graphics.setClip(130, 159, 36 * game.playerFighter.energy / game.playerFighter.maxEnergy, 11);
		graphics.setColor(255);
		graphics.fillRect(130, 159, 36 * game.playerFighter.energy / game.playerFighter.maxEnergy, 11);
	}

	/**
	 * Black screen, the failure text centred in red with a white outline, and module 1 at the
	 * bottom-left.
	 */
	public void paintGameOver(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		MainMIDlet.drawOutlinedString(graphics, "\u4efb\u52a1\u5931\u8d25", 16711680, 16777215, screenWidth >> 1, screenHeight >> 1, 17, 1);
		game.uiSprite.drawModules(graphics, 4, screenHeight - 4, 1);
	}

	/**
	 * Draws each nonzero board cell as a 2 by 2 tile cut from boardImage, then the hero on top
	 * with the camera offset.
	 */
	public void paintLedBoard(Graphics graphics) {
		int tileSize = 2;
		int tilesPerRow = game.boardImage.getWidth() / tileSize;

		// Cells are visited from the bottom-right corner to the top-left; a cell of 0 is left
		// empty.
		for(int row = game.board.length - 1; row >= 0; --row) {
			for(int col = game.board[0].length - 1; col >= 0; --col) {
				if (game.board[row][col] != 0) {
					graphics.setClip(game.ledX + col * tileSize, game.ledY + row * tileSize, tileSize, tileSize);
					// Cell value v picks tile v - 1 in row-major order; the clip exposes one cell
					// and the image is shifted so that tile lands in it. With a 20-wide image (10
					// tiles per row), v = 13 is tile 12: column 2, row 1, so the image is shifted
					// 4 left and 2 up.
					graphics.drawImage(game.boardImage, game.ledX - (game.board[row][col] - 1) % tilesPerRow * tileSize + col * tileSize, game.ledY - (game.board[row][col] - 1) / tilesPerRow * tileSize + row * tileSize, 0);
				}
			}
		}

		game.hero.draw(graphics, game.hero.posX + game.cameraX, game.hero.posY + game.cameraY);
	}
}
