/*
 * Base class for the game's screen painters, plus the shared helpers they draw with: confirm and
 * exit dialogs, window and panel frames, tabs, digit strings, icon cells, bar meters and the
 * message box. Subclasses implement one abstract method per screen and call these helpers, which
 * read images, colour tables and layout state from the shared GameCanvas. Digits and icons are cut
 * from strip or grid images: the clip is narrowed to one cell and the image is shifted so that
 * cell lands under it. Most helpers reset the clip to the full screen when they finish, but
 * drawPanel, drawItemIcon and drawUpgradeIcon leave a narrowed clip behind.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for the game's screen painters: subclasses supply each paintX screen, and this class holds
 * the shared frame, panel, tab, digit and dialog helpers. All of them draw through the shared
 * GameCanvas.
 */
public abstract class GameScreenRenderer {
	/**
	 * Every helper draws sprites through this canvas and reads its images and clip window from it.
	 */
	Controller.GameCanvas game;
	int screenWidth;
	int screenHeight;
	/**
	 * Set by paintMessageBox in its centred-box mode to the box's top-left corner, so it only
	 * holds meaningful values after that method has run.
	 */
	int dialogX;
	int dialogY;
	int panelHeight;
	int panelTop;
	int panelLeft;
	int panelWidth;
	int pageTop;
	int pageWidth;
	int pageHeight;
	int lineHeight;
	Font baseFont;

	/**
	 * The canvas must already hold its final screen size and font, because they are read only
	 * here.
	 */
	public GameScreenRenderer(Controller.GameCanvas canvas) {
		game = canvas;
		// Screen size, font and line height are copied once here, so later changes to these
		// GameCanvas fields do not reach this renderer.
		screenWidth = game.screenWidth;
		screenHeight = game.screenHeight;
		baseFont = game.font;
		lineHeight = game.fontHeight;
	}

	/**
	 * Each paint method draws one whole screen state onto g.
	 */
	public abstract void paintStartScreen(Graphics g);

	public abstract void paintSaveSlots(Graphics g);

	public abstract void paintTitleAnimation(Graphics g);

	public abstract void paintInfoPages(Graphics g, Controller.TextLayout[] pages, int[] tabIcons);

	public abstract void paintFlight(Graphics g);

	public abstract void paintLoadingBar(Graphics g);

	public abstract void paintMapScreen(Graphics g);

	public abstract void paintPlanetLock(Graphics g);

	public abstract void paintPassword(Graphics g);

	public abstract void paintPauseMenu(Graphics g);

	public abstract void paintTextScene(Graphics g);

	public abstract void paintFight(Graphics g);

	public abstract void paintGameOver(Graphics g);

	public abstract void paintLedBoard(Graphics g);

	/**
	 * Clears the given area to black and centres the prompt at mid height. Unlike the other
	 * dialogs, the two soft-key labels sit flush in the bottom corners with no 4 pixel inset.
	 */
	public void drawReturnToMenuConfirm(Graphics g, int width, int height) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(255, 255, 255);
		g.drawString("确认返回主菜单？", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("否", 0, height, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("是", width, height, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * The image is drawn with its top-left at the origin over the black fill. The three text lines
	 * then sit 40 and 10 pixels above and 20 pixels below the centre, so they need a height of at
	 * least about 80 to stay on screen.
	 */
	public void drawExitPromo(Graphics g, int width, int height, Image image) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(255, 255, 255);
		g.drawImage(image, 0, 0, 0);
		g.drawString("更多精彩游戏", width / 2, height / 2 - 40, Graphics.HCENTER | Graphics.TOP);
		g.drawString("尽在游戏频道", width / 2, height / 2 - 10, Graphics.HCENTER | Graphics.TOP);
		g.drawString("wap.games.example", width / 2, height / 2 + 20, Graphics.HCENTER | Graphics.TOP);
		g.drawString("确认", 0, height - 4, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("退出", width - 4, height - 4, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Uses the same layout as drawExitConfirm, with a two-line prompt starting 30 pixels above the
	 * centre.
	 */
	public void drawConnectionLost(Graphics g, int width, int height) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(255, 255, 255);
		g.drawString("连接网络", width / 2, height / 2 - 30, Graphics.HCENTER | Graphics.TOP);
		g.drawString("并退出游戏？", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("否", 0, height - 4, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("是", width - 4, height - 4, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void drawExitConfirm(Graphics g, int width, int height) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(255, 255, 255);
		g.drawString("确认退出", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("否", 0, height - 4, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("是", width - 4, height - 4, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Clears the whole screen, not just the frame, so anything painted earlier is lost. The fill
	 * is inset 4 pixels at the sides and 1 pixel at the top and bottom. Six helpMenu modules (13
	 * to 18) cap the corners and side midpoints.
	 */
	public void drawWindowFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x232018);
		g.fillRect(x + 4, y + 1, width - 8, height - 2);
		g.setColor(0x00ada7);
		g.drawRect(x + 3, y, width - 7, height - 1);

		game.helpMenu.drawModules(g, x, y, 13);
		game.helpMenu.drawModules(g, x + width, y, 14);
		game.helpMenu.drawModules(g, x, y + height, 17);
		game.helpMenu.drawModules(g, x + width, y + height, 18);
		game.helpMenu.drawModules(g, x, y + height / 2, 15);
		game.helpMenu.drawModules(g, x + width, y + height / 2, 16);

		g.drawLine(x + 18, y + 4, x + width - 19, y + 4);
		g.drawLine(x + 66, y + height - 4, x + width - 67, y + height - 4);
		// Draws a small tab centred on the top edge, one third of the width. For example, width
		// 240 gives a rect from x + 80 to x + 160, 2 pixels high.
		g.drawRect(x + width / 2 - width / 6, y, width / 3, 2);
	}

	/**
	 * Narrows the clip to the panel and leaves it that way, so the caller must reset the clip
	 * before drawing elsewhere. The full-screen black fill only reaches the panel area because of
	 * that clip. Anchor 3 centres the background image in the panel.
	 */
	void drawPanel(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		if (game.lookBackImage == null) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else {
			g.drawImage(game.lookBackImage, x + width / 2, y + height / 2, 3);
		}
		g.setColor(0xaeaeb1);
		g.drawRect(x + 1, y, width, height - 3);
		g.setColor(0);
		g.drawLine(x, y + height - 2, x + width, y + height - 2);
		g.setColor(0xffffff);
		g.drawRect(x, y, width - 1, height - 1);
		// gradient rows along the top edge
		for (int i = 0; i < game.panelTopColors.length; i++) {
			g.setColor(game.panelTopColors[i]);
			g.drawLine(x + 28, y + i, x + width - 23, y + i);
		}
		// gradient columns along the right edge
		for (int i = 0; i < game.panelSideColors.length; i++) {
			g.setColor(game.panelSideColors[i]);
			g.drawLine(x + width - i, y + 12, x + width - i, y + height);
		}
		game.helpMenu.drawModules(g, x, y, 2);
		game.helpMenu.drawModules(g, x + width, y, 1);
		game.helpMenu.drawModules(g, x, y + height, 0);
	}

	/**
	 * Resets the clip to the full screen first, so the tab can stick out past a panel clip. The
	 * tab is built from two overlapping rectangles, the second offset by 13 and 3, which gives it
	 * a stepped outline. Compared with drawTab, it uses a lighter fill, a teal outline and corner
	 * modules 5 and 4 instead of 7 and 6.
	 */
	public void drawSelectedTab(Graphics g, int x, int y, int width, int height) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawRect(x + 1, y, 9, height - 5);
		g.setColor(0);
		g.drawRect(x, y, width - 14, height - 4);
		g.drawRect(x + 13, y + 3, width - 14, height - 4);
		g.setColor(0x00ada7);
		g.drawRect(x - 1, y - 1, width - 12, height - 2);
		g.drawRect(x + 12, y + 2, width - 12, height - 2);
		g.setColor(0xffffff);
		g.drawLine(x + 13, y + height - 2, x + width - 2, y + height - 2);
		g.setColor(0xb0b0b4);
		g.fillRect(x + 2, y + 1, width - 15, height - 6 - 1);
		g.fillRect(x + width - 13, y + 4, 12, height - 4 - 6);
		g.setColor(0xc4c4c7);
		g.drawLine(x + 2, y + height - 6, x + width - 2, y + height - 6);
		g.fillRect(x + 11, y + height - 5, width - 12, 3);
		g.fillRect(x + 2, y + 7, width - 3, height - 16);
		g.setColor(0x666666);
		g.drawLine(x + 2, y + 3, x + width - 15, y + 3);
		g.drawLine(x + width - 13, y + 5, x + width - 2, y + 5);
		g.drawLine(x + 5, y + 4, x + 5, y + height - 6);
		g.drawLine(x + 1, y, x + width - 14, y);
		g.drawLine(x + width - 12, y + 3, x + width - 2, y + 3);
		game.helpMenu.drawModules(g, x + 10, y + height - 4, 5);
		game.helpMenu.drawModules(g, x + width - 14, y, 4);
	}

	/**
	 * Draws the unselected form of the tab with the same geometry, but with darker greys and no
	 * teal outline.
	 */
	public void drawTab(Graphics g, int x, int y, int width, int height) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawRect(x + 1, y, 9, height - 5);
		g.setColor(0x49494b);
		g.drawRect(x, y, width - 14, height - 4);
		g.drawRect(x + 13, y + 3, width - 14, height - 4);
		g.setColor(0xffffff);
		g.drawLine(x + 13, y + height - 2, x + width - 2, y + height - 2);
		g.setColor(0x8a8a8e);
		g.fillRect(x + 2, y + 1, width - 15, height - 6 - 1);
		g.fillRect(x + width - 13, y + 4, 12, height - 4 - 6);
		g.setColor(0x9e9ea2);
		g.drawLine(x + 2, y + height - 6, x + width - 2, y + height - 6);
		g.fillRect(x + 13, y + height - 5, width - 14, 3);
		g.fillRect(x + 2, y + 7, width - 3, height - 16);
		g.setColor(0x49494b);
		g.drawLine(x + 2, y + 3, x + width - 15, y + 3);
		g.drawLine(x + width - 11, y + 5, x + width - 2, y + 5);
		g.drawLine(x + 5, y + 4, x + 5, y + height - 6);
		game.helpMenu.drawModules(g, x + 11, y + height - 5, 7);
		game.helpMenu.drawModules(g, x + width - 14, y + 1, 6);
	}

	/**
	 * Expects text made of digits and '-'; any other character gives a shift counted from '0'.
	 * Each digit is drawn 11 pixels high at y + 4, on top of uiSprite module 14 anchored at y +
	 * 15.
	 */
	public void drawSaveTime(Graphics g, String text, int x, int y) {
		int i = 0;
		// In numberImage each digit is a 7 pixel wide cell. The image is shifted left by digit * 7
		// and clipped to the one cell. For example, '3' at i = 0 with x 50 and pos 0
		// gives a clip at x 35 and the image at 35 - 21 = 14.
		game.uiSprite.drawModules(g, x, y + 15, 14);
		int pos = 0;
		int j = 0;
		while (i < text.length()) {
			// '-' inserts the next extra gap instead of a digit
			if (text.charAt(i) == '-') {
				// Each '-' uses the next entry of dateGaps in order, so text must not hold more '-'
				// than dateGaps has entries. The '-' still takes a 7 pixel slot, so the gap is 7 +
				// dateGaps[j].
				pos += game.dateGaps[j++];
			} else {
				g.setClip(x + i * 7 + pos - 15, y + 4, 7, 11);
				g.drawImage(game.numberImage, x + i * 7 - (text.charAt(i) - 48) * 7 + pos - 15, y + 4, 0);
			}
			i++;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws 20 columns, one for each step of 5 from 0 to 95, each wedge pixels wide with a 1 pixel
	 * gap. For example, width 100 gives wedge 4 and a 5 pixel stride. The grey background of each
	 * column is made of lines on every second row.
	 */
	public void drawBarChart(Graphics g, int x, int y, int width, int height, int level) {
		int min = 0;
		int wedge = width / 20 - 1;
		g.setColor(0x999999);
		for (int i = min; i < min + 100; i += 5) {
			for (int v = 1; v <= height; v += 2) {
				g.drawLine(x, y + height - v, x + wedge - 1, y + height - v);
			}
			// Columns whose step is below level are lit. For example, level 50 lights the first
			// 10. Each lit bar gets a new random height from 0 to the full height on every call:
			// nextInt() & 0xf gives 0 to 15, which is scaled by height / 15, so the bars jump from
			// frame to frame.
			if (i < level) {
				g.setColor(0xffff00);
				int h = (height * (game.random.nextInt() & 0xf)) / 15;
				g.fillRect(x, y + height - h, wedge, h);
				g.setColor(0x999999);
			}
			x += wedge + 1;
		}
	}

	/**
	 * The item sheet holds 5 icons per row in 20 pixel cells. For example, icon 7 is column 2, row
	 * 1, so the sheet is shifted by 40 and 20. The clip is left narrowed.
	 */
	public void drawItemIcon(Graphics g, int x, int y, int icon) {
		setClipRect(g, x, y, 20, 20);
		g.drawImage(game.itemImage, x - icon % 5 * 20, y - icon / 5 * 20, 0);
	}

	/**
	 * The same method as drawItemIcon, using 6 icons per row and 22 pixel cells.
	 */
	public void drawUpgradeIcon(Graphics g, int x, int y, int icon) {
		setClipRect(g, x, y, 22, 22);
		g.drawImage(game.bonusLogo, x - icon % 6 * 22, y - icon / 6 * 22, 0);
	}

	/**
	 * Draws a black 5 pixel border around a grey 3 pixel track, then one line per colour, filled
	 * in proportion to current / max. max must not be zero when current is positive, and the fill
	 * is not capped when current exceeds max.
	 */
	public void drawProgressBar(Graphics g, int x, int y, int width, int color1, int color2, int color3, int current, int max) {
		g.setColor(0);
		g.fillRect(x - 1, y, width + 2, 5);
		g.setColor(0x808080);
		g.fillRect(x, y + 1, width, 3);
		// Shrinking the width keeps a full bar inside the track. For example, width 50, current 30
		// and max 60 end the fill at x + 24.
		width--;
		if (current > 0) {
			g.setColor(color1);
			g.drawLine(x, y + 1, x + width * current / max, y + 1);
			g.setColor(color2);
			g.drawLine(x, y + 2, x + width * current / max, y + 2);
			g.setColor(color3);
			g.drawLine(x, y + 3, x + width * current / max, y + 3);
		}
	}

	/**
	 * Each character is clipped to its own cell inside the strip width screenWidth by
	 * game.clipHeight, and the clip is set back to the full screen at the end.
	 */
	public void drawText(Graphics g, String text, int x, int y, int style) {
		// Style 0 uses 5 pixel cells from smallDigits, with '/' and '+' in cells 10 and 11.
		if (style == 0) {
			for (int i = 0; i < text.length(); i++) {
				g.setClip(0, 0, screenWidth, game.clipHeight);
				g.clipRect(x + i * 5, y, 5, 11);
				if (text.charAt(i) == '/') {
					g.drawImage(game.smallDigits, (x + i * 5) - 50, y, 0);
				} else if (text.charAt(i) == '+') {
					g.drawImage(game.smallDigits, x + i * 5 - 55, y, 0);
				} else {
					g.drawImage(game.smallDigits, x + i * 5 - (text.charAt(i) - 48) * 5, y, 0);
				}
			}
		} else if (style == 6) {
			y -= 4;
			for (int i = 0; i < text.length(); i++) {
				g.setClip(0, 0, screenWidth, game.clipHeight);
				g.clipRect(x + i * 7, y, 7, 11);
				if (text.charAt(i) == '/') {
					g.drawImage(game.smallDigits, x + i * 7 - 70, y, 0);
				} else if (text.charAt(i) == '+') {
					g.drawImage(game.smallDigits, x + i * 7 - 77, y, 0);
				} else {
					g.drawImage(game.numberImage, x + i * 7 - (text.charAt(i) - 48) * 7, y, 0);
				}
			}
		} else if (style == 7) {
			for (int i = 0; i < text.length(); i++) {
				game.lookSprite.drawModules(g, x + i * 12, y, 42 + (text.charAt(i) - 48));
			}
		} else {
			// each style is a 10 pixel high row in the digit strip
			for (int i = 0; i < text.length(); i++) {
				g.setClip(0, 0, screenWidth, game.clipHeight);
				g.clipRect(x + i * 7, y, 7, 10);
				if (text.charAt(i) == '-') {
					// Row (style - 1) is shown by shifting the strip up. For example, style 3
					// shifts it 20 pixels. '-', '+' and '/' are columns 11, 12 and 13.
					g.drawImage(game.styledDigits, x + i * 7 - 77, y - (style - 1) * 10, 0);
				} else if (text.charAt(i) == '+') {
					g.drawImage(game.styledDigits, x + i * 7 - 84, y - (style - 1) * 10, 0);
				} else if (text.charAt(i) == '/') {
					g.drawImage(game.styledDigits, x + i * 7 - 91, y - (style - 1) * 10, 0);
				} else {
					g.drawImage(game.styledDigits, x + i * 7 - (text.charAt(i) - 48) * 7, y - (style - 1) * 10, 0);
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The resulting clip is the overlap of the canvas clip window and the given rect, so anything
	 * outside the game's clip window stays hidden.
	 */
	public void setClipRect(Graphics g, int x, int y, int width, int height) {
		g.setClip(game.clipX, game.clipY, game.clipWidth, game.clipHeight);
		g.clipRect(x, y, width, height);
	}

	/**
	 * Draws nothing when messagePages is null.
	 */
	public void paintMessageBox(Graphics g) {
		if (game.messagePages != null) {
			g.setClip(0, 0, screenWidth, screenHeight);
			// Mode 0 is a strip across the full screen width at messageBoxY. The shake only
			// applies while the box sits at y 0, and only on even fps counts, so the box jitters
			// between two positions.
			if (game.msgMode == 0) {
				// offset applied on even frames to shake the box
				int shake = 0;
				if (game.messageBoxY == 0 && game.messageShake != 0 && game.fps % 2 == 0) {
					shake = game.messageShake;
				}
				if (game.tipBack == null) {
					drawBorderBox(g, 0, game.messageBoxY + shake, screenWidth, game.backHeight);
				} else {
					g.drawImage(game.tipBack, screenWidth >> 1, game.messageBoxY + shake, 17);
				}
				// Trims 6 pixels from the top and bottom of the box so the text never overlaps its
				// border.
				g.setClip(0, game.messageBoxY + shake + 6, screenWidth, game.backHeight - 12);
				int singleRowOffset = 0;
				// A page with a single row is moved down half a line so it sits near the middle of
				// the box.
				if (game.messagePages[game.dialogPage].rowCount == 1) {
					singleRowOffset = game.lineSpacing / 2;
				}
				// Style 0 left-aligns the text at x 35. Other styles centre it on the screen. The
				// visible window is lineSpacing * visibleLines high.
				if (game.msgStyle == 0) {
					game.messagePages[game.dialogPage].drawAlignedClipped(g, 35, game.messageBoxY + shake + 6 + game.lineScroll + singleRowOffset, game.lineSpacing, game.messageBoxY + shake + 6, game.lineSpacing * game.visibleLines, game.msgStyle);
				} else {
					game.messagePages[game.dialogPage].drawAlignedClipped(g, screenWidth >> 1, game.messageBoxY + shake + 6 + game.lineScroll + singleRowOffset, game.lineSpacing, game.messageBoxY + shake + 6, game.lineSpacing * game.visibleLines, game.msgStyle);
				}
			} else {
				// The other mode centres a menuLeft by growBoxHeight box. The text top is taken
				// from growBoxFullHeight, not the current height, so the text stays still while
				// the box size changes and the clip hides what lies outside. For example, screen
				// height 320 and a full height of 100 put the text at 118.
				dialogX = (screenWidth - game.menuLeft) / 2;
				dialogY = (screenHeight - game.growBoxHeight) / 2;
				drawBorderBox(g, dialogX, dialogY, game.menuLeft, game.growBoxHeight);
				g.setClip(dialogX + 4, dialogY + 4, game.menuLeft - 8, game.growBoxHeight - 8);
				game.messagePages[game.dialogPage].drawText(g, screenWidth >> 1, (screenHeight - game.growBoxFullHeight) / 2 + 8, game.growBoxLineHeight, 17);
			}
		}
	}

	/**
	 * Fills the inside black 3 pixels in, then draws three nested 1 pixel outlines: white, gold
	 * and dark grey from the outside in. The clip is left unchanged.
	 */
	public void drawBorderBox(Graphics g, int x, int y, int width, int height) {
		g.setColor(0);
		g.fillRect(x + 3, y + 3, width - 6, height - 6);
		g.setColor(0xfefefe);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(0xf1c86c);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(0x3a3c3a);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
	}
}
