/*
 * Draws each screen of the game onto a MIDP Graphics: the title animation, logo and start stages,
 * save slots, tabbed info pages, loading bar, map scene, flight strips, planet lock, dialogue
 * panel, fights, password entry, pause menu, LED board and game-over screen. The constructor
 * writes layout constants and lookup tables into the shared GameCanvas, and the paint methods read
 * those tables along with live game state. Some paint methods also write state back, such as
 * scroll offsets, the cached speaker portrait, the clip fields and the start time. The inherited
 * scratch fields dialogX, dialogY, panelWidth, panelTop and panelLeft are reassigned freely, often
 * several times in one method with different meanings. paintTextScene and paintPauseMenu first
 * paint the map or flight scene and then draw over it.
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
 * Relies on the inherited screen size, scratch layout fields, lineHeight, baseFont and drawing
 * helpers. Each paint method here assigns the scratch fields before reading them, so values left
 * by another method do not carry over.
 */
public class ScreenMenuA extends GameScreenRenderer
{
	
	/**
	 * Besides chaining to the superclass, fills the GameCanvas with the fixed positions, widths
	 * and tables that the paint methods and game logic read. menuLeft and panelClosedY are
	 * computed once from the screen size read here, so they do not follow a later change of
	 * screenWidth or screenHeight.
	 */
	public ScreenMenuA(GameCanvas game) 
	{
		super(game);
		
		game.margin = 15;
		game.menuLeft = screenWidth - 40;
		game.panelOpenY = 0;
		// paintPauseMenu clips its sliding panel to the band between panelY and this value and
		// cuts clipHeight to it. With a 208 px screen this gives 172.
		game.panelClosedY = screenHeight - 36;
		// The task marker starts at its minimum, and taskMarkerX is kept in the range 57..131.
		// Pause tab 1 draws module 40 at this x.
		game.taskMarkerMinX = 57;
		game.taskMarkerX = 57;
		game.taskMarkerMaxX = 131;
		game.itemTipWidth = 76;
		// visibleSkillCount sets the rows shown in the pause skill list, and listRows sets those
		// in the fight skill and item lists.
		game.visibleSkillCount = 2;
		game.upgradeTipWidth = 96;
		game.listRows = 2;
		game.fightTipWidth = 105;
		// An identity order over five command indices.
		game.commandOrder = new int[]{0, 1, 2, 3, 4};
		
		// Seven columns per row. Rows 0, 1 and 5, 6 are the fixed coordinate pairs used by
		// paintPlanetLock. Rows 2 to 4 start at zero and are read there as per-column state.
		game.planets = new int[][]{ 
			{44, 40, 48, 91, 131, 140, 131}, 
			{78, 142, 194, 120, 76, 143, 193}, 
			{0, 0, 0, 0, 0, 0, 0}, 
			{0, 0, 0, 0, 0, 0, 0}, 
			{0, 0, 0, 0, 0, 0, 0},
			{94, 90, 98, 41, 81, 90, 81}, 
			{128, 96, 144, 70, 126, 193, 143} 
		};

		{
			// baseX and baseY only shape formations, and the braces keep these names local to this
			// block.
			final int baseY = 132;
			final int baseX = 20;
			// Entry k holds k + 1 positions, all at x 20 and spread evenly around y 132. For
			// example, the two-unit formation uses y 112 and 152, and the three-unit one uses 102,
			// 132 and 162.
			game.formations = new int[][][]{
				{{baseX, baseY}},
				{{baseX, baseY - 20}, {baseX, baseY + 20}}, 
				{{baseX, baseY - 30}, {baseX, baseY}, {baseX, baseY + 30}}, 
			};
			
			// 技能节点：x, y, 类型
			game.skillTreeNodes = new short[][]{
				{35, 28, 0},
				{35, 12, 0}, 
				{56, 7, 0}, 
				{68, 15, 0},
				{56, 33, 0}, 
				{68, 25, 0},
				{120, 27, 2}, 
				{93, 20, 2}, 
				{120, 13, 2}, 
				{138, 10, 2}, 
				{138, 30, 2}, 
				{150, 20, 2}
			};
		}
		
		// Three keyboard rows. Each row holds x positions, y positions, and character codes that
		// paintPassword compares with '1'. Keys step 17 px in x, rows sit at y 121, 138 and 155, and
		// the rows hold 10, 9 and 8 keys.
		game.charGrid = new int[][][]{ 
			{    
				{2, 19, 36, 53, 70, 87, 104, 121, 138, 155},
				{ 121, 121, 121, 121, 121, 121, 121, 121, 121, 121},
				{81, 87, 69, 82, 84, 89, 85, 73, 79, 80},
			},
			{    
				{12, 29, 46, 63, 80, 97, 114, 131, 148},
				{138, 138, 138, 138, 138, 138, 138, 138, 138}, 
				{65, 83, 68, 70, 71, 72, 74, 75, 76}, 
			},
			{    
				{23, 40, 57, 74, 91, 108, 125, 148},
				{155, 155, 155, 155, 155, 155, 155, 155}, 
				{90, 88, 67, 86, 66, 78, 77, 49}, 
			}
		};		
		
	}
	
	/**
	 * Three effect images are picked by titleTicks and drawn over a centred backdrop. logoImages
	 * needs at least nine entries, because index 8 is reached.
	 */
	public void paintTitleAnimation(Graphics g)
	{
		// Clears to black so the area around the centred backdrop is blank.
		g.setColor( 0 );
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.drawImage(game.logoImages[0], screenWidth >> 1, screenHeight >> 1,
				Graphics.VCENTER | Graphics.HCENTER );
		
		// R, C and L are the logoImages indices for the right, centre and left slots. Before tick
		// 11 they stay at 2, 1 and 6, and the *_Y offsets stay 0 in every case here.
		int R = 2, C = 1, L = 6, R_Y = 0, C_Y = 0, L_Y = 0;
		
		if( game.titleTicks > 10 )
		{
			// After tick 10 the right image cycles through 3..5. For example, titleTicks 14 gives
			// 3 + 2 = 5.
			R = 3 + (game.titleTicks % 3);
		}
		// From tick 14 the centre follows the right image by one within 3..5, and 5 wraps to 3.
		// For example, R 5 gives C 3.
		if( game.titleTicks > 13 )
		{
			if( R == 5 )
			{
				C = 3;
			}
			else
			{
				C = R + 1;
			}
		}
		// From tick 16 the left image follows the centre in the same way, so the three slots show
		// three different images from 3..5. For example, R 4 gives C 5 and then L 3.
		if( game.titleTicks > 15 )
		{
			if( C == 5 )
			{
				L = 3;
			}
			else
			{
				L = C + 1;
			}
		}
		// Later ticks freeze the slots one by one on their final images: the centre takes 6 after
		// tick 32, the right takes 7 after 40 and the left takes 8 after 45.
		if( game.titleTicks > 32 )
		{
			C = 6;
		}
		if( game.titleTicks > 40 )
		{
			R = 7;
		}
		if( game.titleTicks > 45 )
		{
			L = 8;
		}
		
		// The slots sit about 52 px apart around the screen centre, at -53, -1 and +51, and are
		// drawn left, centre, right.
		g.drawImage(game.logoImages[L], (screenWidth >> 1) - 53, (screenHeight >> 1) + L_Y,
				Graphics.VCENTER | Graphics.HCENTER );
		g.drawImage(game.logoImages[C], (screenWidth >> 1) - 1, (screenHeight >> 1) + C_Y,
				Graphics.VCENTER | Graphics.HCENTER );
		g.drawImage(game.logoImages[R], (screenWidth >> 1) + 51, (screenHeight >> 1) + R_Y,
				Graphics.VCENTER | Graphics.HCENTER );
	}
	
	public void paintStartScreen(Graphics g)
	{
		// Only the first call records the wall-clock start, because animating then stays true and
		// blocks the reset on later frames.
		if( !game.animating )
		{
			game.lastTick = System.currentTimeMillis();
			game.animating = true;
		}
		// The stage flags are tested in this order, and only the first one set is drawn, so a
		// later flag has no effect while an earlier one is still true.
		if( game.mobileLogoStage )
		{
			g.setColor( 0xffffff );
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(game.backdropImage, screenWidth >> 1, screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER );
		}
		else if( game.secondLogoStage )
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(game.frameImage, screenWidth >> 1, screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		else if( game.cpLogoStage )
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(game.cpLogo, screenWidth >> 1, screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		else if( game.soundPromptStage )
		{
			// The sound prompt draws the menu backdrop and the name image, then modules 11, 9 and
			// 10 at the bottom centre, bottom-left and bottom-right.
			g.drawImage(game.menuBackground, 0, 0, 0);
			g.drawImage(game.nameImage, screenWidth >> 1, screenHeight - 25,
					Graphics.BOTTOM | Graphics.HCENTER);

			game.uiSprite.drawModules(g, screenWidth >> 1, screenHeight - 1, 11);
			game.uiSprite.drawModules(g, 1, screenHeight - 1, 9);
			game.uiSprite.drawModules(g, screenWidth - 1, screenHeight - 1, 10);
		}
		else if( game.mainMenuStage )
		{
			// While btnRight.sequence is 0, only btnStart is drawn. Otherwise the buttons stack in
			// order, with btnLeft on top.
			game.btnStart.drawCurrentFrame(g, screenWidth >> 1, screenHeight >> 1);

			if( game.btnRight.sequence != 0 )
			{
				// menuPositions holds eight values per frame of btnRight, and values 4 and 5 are read
				// as an x/y offset. Frame 2 reads indices 20 and 21.
				dialogX = 34 + game.menuPositions[game.btnRight.currentFrame * 8 + 4];
				dialogY = 15 + game.menuPositions[game.btnRight.currentFrame * 8 + 5];
				game.btnRight.drawCurrentFrame(g, screenWidth >> 1, screenHeight >> 1);

				// The options and sound buttons share one position, 6 px above the offset taken
				// from menuPositions, so only their current frames tell them apart.
				game.btnOptions.drawCurrentFrame(g, screenWidth / 2 + dialogX, 
						screenHeight / 2 + dialogY - 6);
				game.btnSound.drawCurrentFrame(g, screenWidth / 2 + dialogX, 
						screenHeight / 2 + dialogY - 6);
				game.btnLeft.drawCurrentFrame(g, screenWidth >> 1, screenHeight >> 1);
			}
		}
	}
	
	public void paintSaveSlots(Graphics g)
	{
		// The outer window keeps a 2 px margin on every side. panelTop holds a height here, not a
		// y.
		dialogX = 2;
		dialogY = 2;
		panelWidth = screenWidth - dialogX * 2;
		panelTop = screenHeight - dialogY * 2;

		drawWindowFrame(g, dialogX, dialogY, panelWidth, panelTop);

		// The left softkey shows module 13 when returning to the main menu or when menuRow is 2,
		// and module 12 otherwise. Module 0 marks the right corner.
		if( game.returnState == game.stateMainMenu || game.menuRow == 2 )
		{
			game.uiSprite.drawModules(g, dialogX + 6, dialogY + panelTop - 1, 13);
		}
		else
		{
			game.uiSprite.drawModules(g, dialogX + 6, dialogY + panelTop - 1, 12);
		}

		game.uiSprite.drawModules(g, dialogX + panelWidth - 6, dialogY + panelTop - 1, 0);
		
		// The fields are reused for the slots: panelLeft is the 10 px gap, panelTop the 46 px slot
		// height, and dialogX becomes 16, which gives slots screenWidth - 32 wide.
		panelLeft = 10;
        dialogX += 14;
		panelWidth = screenWidth - dialogX * 2;
		panelTop = 46;
		// This evaluates to (screenHeight - 30) / 2 - 74. It centres the 158 px stack of three
		// slots 5 px below (screenHeight - 30) / 2. For example, a 208 px screen gives a first
		// slot at y 15, then 71 and 127.
		dialogY = (screenHeight - 30) / 2 - panelTop / 2 - panelTop - panelLeft + 5;		
		
		for (int i = 0; i < 3; i++)
        {
            // The selected slot gets a light frame 4 px outside it. The dark rectangles then
            // overdraw the middle of each edge, which leaves the light frame visible only as
            // corner brackets 14 px long. The fill drawn next paints over the parts of those dark
            // rectangles that cross the slot body.
            if( i == game.selectedSlot )
            {
				g.setColor( 0xc4fcfb );
				g.drawRect(dialogX - 4, dialogY + (panelTop + panelLeft) * i - 4, panelWidth + 7, panelTop + 7);

				g.setColor( 0x2e2a20 );
				g.drawRect(dialogX + 10, dialogY + (panelTop + panelLeft) * i - 4, panelWidth - 21, panelTop + 7);
				g.drawRect(dialogX - 4, dialogY + (panelTop + panelLeft) * i + 10, panelWidth + 7, panelTop - 21);

				g.setColor( 0x9ffbf9 );
				g.drawRect(dialogX - 2, dialogY + (panelTop + panelLeft) * i - 2, panelWidth + 3, panelTop + 3);
            }
            else
            {
				// An unselected slot gets one muted frame 2 px outside it.
				g.setColor( 0x555246 );
				g.drawRect(dialogX - 2, dialogY + (panelTop + panelLeft) * i - 2, panelWidth + 3, panelTop + 3);
            }

			g.setColor( 0x2e2a20 );
			g.fillRect(dialogX, dialogY + (panelTop + panelLeft) * i, panelWidth, panelTop);

			g.setColor( 0x00ada7 );
			g.drawRect(dialogX - 1, dialogY + (panelTop + panelLeft) * i - 1, panelWidth + 1, panelTop + 1);

			g.setColor( 0x555246 );
			g.drawRect(dialogX - 3, dialogY + (panelTop + panelLeft) * i - 3, panelWidth + 5, panelTop + 5);

            // The first note line is drawn 5 px inside the slot, and the second line sits 20 px
            // lower.
            MainMIDlet.drawOutlinedString(g, game.memoryNotes[i][0], 0xffffff, 
					0, dialogX + 5, dialogY + i * (panelLeft + panelTop) + 5, 0, 1);

            // Slots with saveSlotLengths 0 show their second line as a plain bordered string. Other
            // slots use drawText, indented 15 px further.
            if (game.saveSlotLengths[i] == 0)
            {
                MainMIDlet.drawOutlinedString(g, game.memoryNotes[i][1], 0xffffff, 
						0, dialogX + 5, 
						dialogY + i * (panelLeft + panelTop) + 5 + 20, 0, 1);
            }
            else
            {
                drawSaveTime(g, game.memoryNotes[i][1], dialogX + 20, 
						dialogY + i * (panelLeft + panelTop) + 5 + 20);
            }
        }
	}
	
	public void paintInfoPages(Graphics g, TextLayout[] pages, int[] tabIcons)
	{
		drawPanel(g, 0, 0, screenWidth, screenHeight);

		panelLeft = 2;
		// One tab is 72 px wide, and several tabs are 50 px wide each with 2 px gaps.
		if (tabIcons.length == 1)
		{
			panelWidth = 72;
		}
		else
		{
			panelWidth = 50;
		}

		// Subtraction binds tighter than the shift, so the whole difference is halved. For
		// example, a 176 px screen with three tabs gives (176 - 8 - 150 - 4) >> 1 = 7.
		dialogX = screenWidth - 8 - panelWidth * tabIcons.length
				- panelLeft * (tabIcons.length - 1) >> 1;
		dialogY = 14;

		for (int i = 0; i < tabIcons.length; i++)
		{
			// The tab at index pageIndex is drawn as the selected one and also picks which list is
			// shown below.
			if (i == game.pageIndex)
			{
				drawSelectedTab(g, dialogX + (panelLeft + panelWidth) * i, dialogY,
						panelWidth, 25);
			}
			else
			{
				drawTab(g, dialogX + (panelLeft + panelWidth) * i, dialogY,
						panelWidth, 25);
			}
			
			// Each tab icon is centred on its tab, 6 px below the tab top.
			game.uiSprite.drawModules(g, 
					dialogX + (panelLeft + panelWidth) * i + panelWidth / 2, 
					dialogY + 6, tabIcons[i]);
		}
		
		// panelWidth now serves as the 10 px left margin of the list. The list is screenWidth - 25
		// wide and starts 35 px below the tabs, at y 49.
		panelWidth = 10;
		pageWidth = screenWidth - 2 * panelWidth - 5;
		pageTop = dialogY + 35;
		// The list area is whatever is left between pageTop and a 30 px bottom margin. Rows are 24
		// px tall.
		pageHeight = screenHeight - pageTop - 30;

		panelLeft = 24;

		// 内容超出可视区域时滚动，并按位置绘制滚动条
		if (pages[game.pageIndex].rowCount * panelLeft <= pageHeight)
		{
			game.pageScrollY = pageTop;
			// When the whole page fits, the scroll position is pinned to the list top and the
			// thumb is drawn at the top of its track.
			game.helpMenu.drawModules(g, screenWidth, 12, 12);
		}
		else
		{
			// pageScrollY moves by scrollStep each frame and is then clamped. Its lowest value puts
			// the last row on the bottom edge, and its highest puts the first row on the top edge.
			game.pageScrollY += game.scrollStep;

			// In this branch the lower bound is below pageTop, so only one of the two clamps can
			// apply. For example, 10 rows in a 129 px area give a lower bound of pageTop - 111.
			if (game.pageScrollY < pageTop + pageHeight
					- pages[game.pageIndex].rowCount * panelLeft)
			{
				game.pageScrollY = pageTop + pageHeight
						- pages[game.pageIndex].rowCount * panelLeft;
			}
			else if (game.pageScrollY > pageTop)
			{
				game.pageScrollY = pageTop;
			}

			// The thumb runs from y 12 to screenHeight - 43 in proportion to the distance
			// scrolled. In this branch total height exceeds pageHeight, so the divisor is positive.
			// For example, 10 rows (240 px) in a 129 px area at full scroll give 12 + (H - 55).
			game.helpMenu.drawModules(g, screenWidth, 
					12 + (screenHeight - 12 - (12 + 31)) 
					* (pageTop - game.pageScrollY) 
					/ (pages[game.pageIndex].rowCount * panelLeft
							- pageHeight), 12);
		}

		// The clip limits the page rows to the list area. drawClipped takes the scrolled y, the 24
		// px row height and the visible band.
		g.setClip(panelWidth, pageTop, pageWidth, pageHeight);

		pages[game.pageIndex].drawClipped(g, panelWidth, game.pageScrollY, panelLeft,
				pageTop, pageHeight);

		game.uiSprite.drawModules(g, screenWidth - 10, screenHeight - 4, 0);
	}
	
	public void paintLoadingBar(Graphics g)
	{
		g.setColor( 0x000000 );
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Without a loading image the bar sits at mid-screen. With one, it sits just under the
		// centred image, so a 40 px image puts it at screenHeight / 2 + 20.
		if (game.loadingImage == null) 
		{
			g.setColor( 0x808080 );
			g.fillRect(0, screenHeight / 2, screenWidth, 2);

			g.setColor( 0xff0000 );
			// Multiplying before dividing keeps small fractions from truncating to zero. For
			// example, 176 * 3 / 8 = 66 px. loadSteps must not be 0.
			g.fillRect(0, screenHeight / 2, 
					screenWidth * game.loadProgress / game.loadSteps, 2);
		}
		else
		{
			g.drawImage(game.loadingImage, screenWidth >> 1, screenHeight >> 1, 
					Graphics.VCENTER | Graphics.HCENTER);

			// A full-width grey track is drawn first, and the red fill then covers its left part
			// in proportion to loadProgress over loadSteps.
			g.setColor( 0x808080 );
			g.fillRect(0, screenHeight / 2 + game.loadingImage.getHeight() / 2, 
					screenWidth, 2);

			g.setColor( 0xff0000 );
			g.fillRect(0, screenHeight / 2 + game.loadingImage.getHeight() / 2, 
					screenWidth * game.loadProgress / game.loadSteps , 2);
		}
	}
	
	public void paintMapScreen(Graphics g)
	{
		// A non-zero countdown shows the frozen backBuffer frame. Counts above 2 flash white on
		// even values only, which gives a flicker. Counts 1 and 2 overlay a black band with a
		// loading line. A negative count shows only the backBuffer.
		if( game.fightCountdown != 0 )
		{
			g.drawImage(game.backBuffer, 0, 0, 0);

			if( game.fightCountdown > 2 )
			{
				if( game.fightCountdown % 2 == 0 )
				{
					g.setColor( 0xffffff );
					g.fillRect(0, 0, screenWidth, screenHeight);
				}
			}
			else if( game.fightCountdown > 0 && game.fightCountdown <= 2 )
			{
				g.setColor( 0x000000 );
				g.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);

				g.setColor( 0xffffff );
				g.drawString("载入中……", screenWidth >> 1, 
						screenHeight / 2 - 9, 
						Graphics.TOP | Graphics.HCENTER);
			}

			// Every non-zero fightCountdown ends the frame here, so nothing of the scene below is
			// drawn.
			return;
		}

		// The new-game text is drawn over the back image, or over plain black when lowMemory is
		// set, and clipped to the band between y 20 and screenHeight - 20 with 20 px rows starting
		// at textScrollY.
		if (game.newGame)
		{
			if (MainMIDlet.lowMemory)
			{
				g.setColor( 0x000000 );
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			else
			{
				g.drawImage(game.backImage, 0, 0, 0);
			}
			
			g.setClip(0, 20, screenWidth, screenHeight - 40);
			game.pageText.drawClipped(g, game.margin, game.textScrollY, 20, 
					20, screenHeight - 40);

			game.uiSprite.drawModules(g, screenWidth - 4, screenHeight - 4, 6);

			return;
		}

		// The text page fills black first, so lowMemory leaves a black background. Otherwise the
		// back image covers it.
		if (game.textPageOpen)
		{
			dialogX = 15;
			panelWidth = screenWidth - dialogX * 2;

			g.setColor( 0x000000 );
			g.fillRect(0, 0, screenWidth, screenHeight);

			if (!MainMIDlet.lowMemory)
			{
				g.drawImage(game.backImage, 0, 0, 0);
			}
			
			// The text box keeps 15 px margins at left and right, and its vertical extent comes
			// from pageTextTop and pageTextHeight.
			g.setClip(dialogX, game.pageTextTop, panelWidth, game.pageTextHeight);

			// Text shorter than the box is centred vertically. Longer text scrolls from pageTextY.
			if (game.pageText.rowCount * lineHeight < game.pageTextHeight)
			{
				// For example, 3 rows at a lineHeight of 16 in a 100 px box start 26 px below
				// pageTextTop, and the rows are clipped to start at that same y.
				dialogY = game.pageTextTop + (game.pageTextHeight - game.pageText.rowCount 
						* lineHeight) / 2;
				game.pageText.drawClipped(g, game.margin, 
						dialogY, lineHeight, dialogY, game.pageTextHeight);
			}
			else
			{
				game.pageText.drawClipped(g, game.margin, game.pageTextY, 
						lineHeight, game.pageTextTop, game.pageTextHeight);
			}
			
			g.setColor( 0xffffff );

			// The label replaces the corner icon for action 152 always, and for action 99 only in
			// the trial edition.
			if (MainMIDlet.trialEdition && game.actionId == 99)
			{
				g.drawString("确定", screenWidth - 2, 
						screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT );
			}
			else if (game.actionId == 152)
			{
				g.drawString("确定", screenWidth - 2, 
						screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT );
			}
			else
			{
				game.uiSprite.drawModules( g, screenWidth - 4, screenHeight - 4, 6 );
			}

			return;
		}

		// moveBack clears to black first. Without it, the frame relies on the background image
		// covering the screen.
		if( game.moveBack )
		{
			g.setColor( 0x000000 );
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (game.backgroundImage != null)
		{
			// The image is drawn twice side by side so a horizontal shift leaves no gap. This
			// holds while backgroundX stays within -width..0 and the image is at least screen-wide.
			g.drawImage(game.backgroundImage, game.backgroundX, 0, 0 );
			// The second copy starts where the first one ends, one image width to the right.
			g.drawImage(game.backgroundImage, game.backgroundX + 
					game.backgroundImage.getWidth(), 0, 0 );
		}

		// Actors flagged backLayer are drawn before cameraMain, so they end up underneath its layer.
		for (int i = 0; i < game.visibleActorCount; i++)
		{
			if (game.actorList[game.indexList[i]].backLayer)
			{
				game.actorList[game.indexList[i]]
						.draw(g, 
								game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX,
								game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY);
			}
		}
		
		game.cameraMain.draw(g);

		// The try around each foreground actor lets one failing actor print its slot index and
		// exception while the rest still draw.
		for (int i = 0; i < game.visibleActorCount; i++)
		{
			try
			{
				if (!game.actorList[game.indexList[i]].backLayer)
				{
					game.actorList[game.indexList[i]]
							.draw(g, 
									game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX,
									game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY);
				}
			}
			catch( Exception e )
			{
				System.out.println( "i:" + i + "--" + e.toString() );
			}
		}

		for (int i = 0; i < game.visibleActorCount; i++)
		{
			// Patrols get their attack line drawn after all actors, putting it above them but
			// below cameraAlt.
			if (game.actorList[game.indexList[i]].kind == Actor.KIND_PATROL)
			{
				game.actorList[game.indexList[i]]
						.drawAttackLine(g, 
								game.actorList[game.indexList[i]].posX + game.cameraMain.offsetX,
								game.actorList[game.indexList[i]].posY + game.cameraMain.offsetY, 1);
			}
		}
		
		// cameraAlt is drawn after all actors and attack lines, so its layer covers them.
		game.cameraAlt.draw(g);

		// The lookSprite frame at the bottom-left shows only while no confirmation is pending. The
		// prompt text and modules 9 and 10 take that place instead.
		if (!game.confirmPending)
		{
			game.lookSprite.drawCurrentFrame(g, 0, screenHeight);
		}
		
		// The location name is drawn outlined at the top-right and indexed by currentLevel.
		MainMIDlet.drawOutlinedString(g, GameStrings.locationNames[game.currentLevel], 0xffffff, 
				0, screenWidth - 5, 5, 
				Graphics.TOP | Graphics.RIGHT, 1);
		
		if (game.confirmPending)
		{
			g.setColor( 0xffffff );

			MainMIDlet.drawOutlinedString(g, "是否启动飞船？", 0xffffff,
					0, screenWidth >> 1, screenHeight - 2,
					Graphics.BOTTOM | Graphics.HCENTER, 1);
			game.uiSprite.drawModules(g, 1, screenHeight - 1, 9);
			game.uiSprite.drawModules(g, screenWidth - 1, screenHeight - 1, 10);
		}


	}
	
	public void paintFlight(Graphics g)
	{ 
		// layerInfo holds x in row 0, repeat count in row 2 and bottom y in row 3 for six strips,
		// each tiled by its image width.
		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < game.layerInfo[2][i]; j++)
			{
				g.drawImage(game.mapLayers[i], 
						game.layerInfo[0][i] + j * game.mapLayers[i].getWidth(),
						game.layerInfo[3][i], Graphics.BOTTOM | Graphics.LEFT);

				// The hero is redrawn after each tile of strip 4 at the same spot. The last draw
				// sits above all strip 4 tiles and below strip 5, and a repeat count of 0 for
				// strip 4 leaves the hero undrawn.
				if (i == 4)
				{
					game.hero.draw(g, screenWidth >> 1, 
							screenHeight - 30);
				}
			}
		}
	}
	
	public void paintPlanetLock(Graphics g)
	{
		// During a zoom the frozen backBuffer fills the area outside the growing or shrinking
		// window.
		if( game.zoomingOut || game.zoomingIn )
		{
			g.drawImage(game.backBuffer, 0, 0, 0);
		}
		// The top-left of game0Back is placed so that a screen-sized view is centred on zoomX,
		// zoomY, shifted by cameraX and cameraY.
		dialogX = game.zoomX - screenWidth / 2 + game.cameraX;
		dialogY = game.zoomY - screenHeight / 2 + game.cameraY;

		// While the window is smaller than the screen, a white rounded border 3 px wider on each
		// side frames it.
		if( game.zoomWidth != screenWidth || game.zoomHeight != screenHeight )
		{
			g.setClip( 0, 0, screenWidth, screenHeight );
			g.setColor( 0xffffff );

			g.fillRoundRect( game.zoomX - game.zoomWidth / 2 - 3 + game.cameraX, 
					game.zoomY - game.zoomHeight / 2 - 3 + game.cameraY, game.zoomWidth + 6, 
					game.zoomHeight + 6, 10, 10 );
		}
		
		setClipRect(g, game.zoomX - game.zoomWidth / 2 + game.cameraX, 
				game.zoomY - game.zoomHeight / 2 + game.cameraY, game.zoomWidth, game.zoomHeight);

		g.drawImage(game.game0Back, dialogX, dialogY, 0);

		if( game.inputText == "" && !game.zoomingOut && !game.zoomingIn )
		{
			// The search takes the first planet whose row 2 value is 1..9 and whose row 3 value is
			// 0, and shows its row 4 value as the key. lockKey stays -1 when none matches.
			int lockKey = -1;
			for( int i = 0; i < game.planets[0].length; i++ )
			{
				if( game.planets[2][i] > 0 && game.planets[2][i] < 10 && game.planets[3][i] == 0 )
				{
					lockKey = game.planets[4][i];
					break;
				}
			}

			g.setColor( 0xffffff );

			if( lockKey == -1 )
			{
				g.drawString("注意正在搜索的星球", screenWidth >> 1, 22, Graphics.TOP | Graphics.HCENTER);
			}
			else if( game.fps % 10 < 8 )
			{
				g.drawString("按[ " + lockKey + " ]键锁定的星球", screenWidth >> 1, 22, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// The game.clip fields hold the zoom window for the rest of this method and are reset to
		// full screen at its end.
		game.clipX = game.zoomX - game.zoomWidth / 2 + game.cameraX;
		game.clipY = game.zoomY - game.zoomHeight / 2 + game.cameraY;
		game.clipWidth = game.zoomWidth;
		game.clipHeight = game.zoomHeight;

		if( MainMIDlet.touchEnabled )
		{
			g.setColor(0xff0000);

			// Ten touch buttons sit 20 px apart from x 20, 24 px above the bottom. Button i shows
			// planetSprites[0] module 10 + i inside a red rounded frame, and the zoom clip is
			// reapplied between each icon and its frame.
			for(int i=0; i<10; i++)
			{
				game.planetSprites[0].drawModules(g, 20+i*20, screenHeight-24, 10+i);
				setClipRect(g, game.clipX, game.clipY, game.clipWidth, game.clipHeight);
				g.drawRoundRect(20+i*20, screenHeight-24, 20, 20, 10, 10);
			}
		}

		g.setColor( 0x00ff00 );

		// Planets with a row 2 value of 40 or more are not drawn at all.
		for( int i = 0; i < game.planets[0].length; i++ )
		{
			if( game.planets[2][i] < 40 )
			{
				if( game.planets[2][i] < 10 )
				{
					// The module is row 4 + 10 + row 3 * 10. For example, row 4 value 2 with row 3
					// value 1 picks module 22. The current frame is added only while row 3 is 0.
					game.planetSprites[i].drawModules(g, game.planets[0][i] - 9, 
							game.planets[1][i] - 10, game.planets[4][i] + 10 + game.planets[3][i] * 10);
					if( game.planets[3][i] == 0 )
					{
						game.planetSprites[i].drawCurrentFrame(g, game.planets[0][i], game.planets[1][i]);
					}
				}
				else
				{
					// For row 2 values 10..39, a crosshair moves from the row 5/6 point at 40 to
					// the planet's row 0/1 point at 10. For example, planet 0 at a value of 25
					// gets a vertical line at 94 + (44 - 94) * 15 / 30 = 69.
					g.drawLine(game.planets[5][i] + (game.planets[0][i] 
							- game.planets[5][i]) * (40 - game.planets[2][i]) / 30, 62,
								game.planets[5][i] + (game.planets[0][i] 
										- game.planets[5][i]) * (40 - game.planets[2][i]) / 30, screenHeight );

					g.drawLine(0, game.planets[6][i] + (game.planets[1][i] 
							- game.planets[6][i]) * (40 - game.planets[2][i]) / 30, screenWidth, 
								game.planets[6][i] + (game.planets[1][i] 
										- game.planets[6][i]) * (40 - game.planets[2][i]) / 30);
				}
			}
		}

		game.clipX = 0;
		game.clipY = 0;
		game.clipWidth = screenWidth;
		game.clipHeight = screenHeight;
	}
	
	public void paintTextScene(Graphics g)
	{
		// Only the map and flight states are repainted underneath. For any other return state,
		// whatever the frame already holds stays under the panel.
		if( game.textReturnScreen == game.stateMap )
		{
			paintMapScreen( g );
		}
		else if( game.textReturnScreen == game.stateFlight )
		{
			paintFlight( g );
		}
		
		// The panel is pinned to the bottom of the screen, panelHeight tall, with rows lineSpacing
		// apart.
		panelLeft = game.lineSpacing;
		panelTop = game.panelHeight;
		dialogY = screenHeight - panelTop;

		// Three 1 px lines in dark, light and mid tones form a bevel just above the panel.
		g.setColor( 0xa69fcb );
		g.drawLine(0, dialogY - 3, screenWidth, dialogY - 3);
		g.setColor( 0xdfdbf4 );
		g.drawLine(0, dialogY - 2, screenWidth, dialogY - 2);
		g.setColor( 0x6b627f );
		g.drawLine(0, dialogY - 1, screenWidth, dialogY - 1);
		
		// speakerId caches the portrait, so the head image is loaded only when the current line's
		// speaker differs from the last one.
		if( game.speakerId != game.lineSpeakers[game.sceneLineIndex] )
		{
			game.speakerId = game.lineSpeakers[game.sceneLineIndex];
			game.speakerImage = MainMIDlet.loadImage("head/head_" + game.speakerId);
		}

		if( game.elapsed < 3 )
		{
			g.setClip(0, dialogY, screenWidth, panelTop);
			// Noise tiles step a quarter of the screen width. A 176 px screen gives four tiles at
			// 0, 44, 88 and 132, and elapsed picks which image cycles in.
			for(int i=0; i < screenWidth; i+=(screenWidth >> 2))
			{
				g.drawImage(game.noiseImages[game.elapsed % game.noiseImages.length],
						i, dialogY, 0 );
			}
		}
		else
		{
			// Speakers 0, 4, 9 and 12 stand at the left, all others at the right. The portrait's
			// bottom edge rests on the bevel.
			if( game.lineSpeakers[game.sceneLineIndex] != 0 && game.lineSpeakers[game.sceneLineIndex] != 4 &&
					game.lineSpeakers[game.sceneLineIndex] != 9 && game.lineSpeakers[game.sceneLineIndex] != 12 )
			{
				g.drawImage(game.speakerImage, screenWidth, dialogY - 3,
						Graphics.BOTTOM | Graphics.RIGHT );
			}
			else
			{
				g.drawImage(game.speakerImage, 0, dialogY - 3,
						Graphics.BOTTOM | Graphics.LEFT );
			}

			// Both branches blit the prepared panel pixels over the panel area with alpha
			// processing on. On Nokia devices the 16-bit array goes through DirectGraphics in the
			// 4444 ARGB format, and elsewhere the int array goes through drawRGB.
			if( MainMIDlet.isNokia )
			{
				GameCanvas.directGraphics = DirectUtils.getDirectGraphics(g);
				GameCanvas.directGraphics.drawPixels(GameCanvas.panelPixels16, true,
					0, screenWidth, 0, dialogY, screenWidth, 
						game.panelHeight, 0, 4444);
			}
			else
			{
				g.drawRGB(game.panelPixels, 0, screenWidth, 
					0, dialogY, screenWidth, 
						game.panelHeight, true);
			}

			g.setClip(0, dialogY, screenWidth, panelTop);
			// The text is clipped to the panel with 4 px padding top and bottom and offset by
			// lineScroll.
			game.sceneLines[game.sceneLineIndex].drawClipped(g, 5, dialogY + 4 + game.lineScroll, panelLeft, 
					dialogY + 4, panelTop - 8);
		}
	}
	
	public void paintFight(Graphics g)
	{
		g.drawImage(game.fightBackground, 0, 0, 0);

		// drawOrder sets the paint order, so later entries overlap earlier ones. Null sprites are
		// skipped along with every overlay tied to them.
		for (int i = 0; i < game.drawOrder.length; i++)
		{
			// drawOrder entries below fighterCount are units. sprites[fighterCount + 1] is a marker
			// drawn only in phase 1 on living units of another team.
			if (game.sprites[game.drawOrder[i]] != null)
			{
				game.sprites[game.drawOrder[i]].draw(g);

				if (game.drawOrder[i] < game.fighterCount)
				{
					if (game.skillType == 1 && game.entries[game.drawOrder[i]].hp > 0
							&& game.entries[game.drawOrder[i]].kind != game.attacker.kind
							&& game.sprites[game.fighterCount + 1] != null)
					{
						game.sprites[game.fighterCount + 1]
								.drawCurrentFrame(g, 
										game.entries[game.drawOrder[i]].animation.originX + game.sprites[game.fighterCount + 1].offsetX,
										game.entries[game.drawOrder[i]].animation.originY + game.sprites[game.fighterCount + 1].offsetY);
					}

					if (game.entries[game.drawOrder[i]].popupY != 0)
					{
						game.entries[game.drawOrder[i]].drawPopup(g);
					}

					// The defence label sits 20 px above the unit's body top and the speed label
					// 45 px above it, so both can show together without overlapping.
					if (game.entries[game.drawOrder[i]].defenseBuff != 0)
					{
						MainMIDlet.drawOutlinedString(g, "加防", 0x0000ff, 0x0000ff,
								game.entries[game.drawOrder[i]].animation.homeX,
								game.entries[game.drawOrder[i]].animation.homeY - game.entries[game.drawOrder[i]].bodyHeight - 20,
								Graphics.TOP | Graphics.HCENTER, 2);
					}

					if (game.entries[game.drawOrder[i]].speedBuff != 0)
					{
						MainMIDlet.drawOutlinedString(g, "加速", 0x00ff00, 0x00ff00,
								game.entries[game.drawOrder[i]].animation.homeX,
								game.entries[game.drawOrder[i]].animation.homeY - game.entries[game.drawOrder[i]].bodyHeight - 45,
								Graphics.TOP | Graphics.HCENTER, 2);
					}
				}

				// 选择目标时在当前目标头顶绘制闪动的指示
				if (game.pickingTarget && i == game.targetCursor + game.playerCount)
				{
					// The pointer bobs 0 or 2 px with fps and sits 2 px above the target's body
					// top.
					game.commandSprite.drawModules(g, game.entries[game.targetCursor + game.playerCount].animation.originX,
							game.entries[game.targetCursor + game.playerCount].animation.originY
									- game.entries[game.targetCursor + game.playerCount].bodyHeight - 2 + game.fps % 2 * 2,
							15);
				}
			}
		}

		game.fightUi.drawCurrentFrame(g, screenWidth >> 1, 30);

		// A gauge icon is drawn for each entry listed in turnOrder.
		for (int i = 0; i < game.turnOrder.length; i++)
		{
			game.entries[game.turnOrder[i]].drawGaugeIcon(g);
		}

		game.commandSprite.drawCurrentFrame(g, screenWidth >> 1, screenHeight);

		panelLeft = 80;
		panelWidth = 42;

		// Each player head sits in a 42 × 45 box from x 4, centred in it, and the clip is reset
		// after each head.
		for (int i = 0; i < game.playerCount; i++)
		{
			g.setClip(4 + panelWidth * i, screenHeight - 49, 42, 45);
			g.drawImage(game.heroHeadImage, 4 + panelWidth / 2 + panelWidth * i, screenHeight - 49 + 22,
					Graphics.VCENTER | Graphics.HCENTER);
			g.setClip(0, 0, screenWidth, screenHeight);
		}

		if (game.skillListOpen || game.itemListOpen)
		{
			g.setColor( 0x2e2a20 );
			// The list box is 114 × 99 px, centred, starting 159 px above the bottom. Rows are 24
			// px apart from screenHeight - 151.
			g.fillRect(screenWidth / 2 - 57, screenHeight - 159, 114, 99);

			panelLeft = 24;
			game.commandSprite.drawModules(g, screenWidth >> 1, screenHeight - 52, 11);

			if (game.skillListOpen)
			{
				// Only listRows rows (2 from the constructor) are shown, starting at
				// listOffset.
				for (int row = game.listOffset; row < game.listOffset + game.listRows
						&& row < game.attacker.skillCount; row++)
				{
					if (row == game.skillCursor)
					{
						g.setColor( 0xff0000 );
					}
					else
					{
						g.setColor( 0xffffff );
					}

					// Skill names are read at row + 1, so entry 0 of each shape's name list is
					// never shown here. The cursor row is red and the others white.
					g.drawString(GameStrings.skillNames[game.attacker.shape][row + 1], screenWidth >> 1,
							screenHeight - 151 + (row - game.listOffset) * panelLeft, Graphics.TOP | Graphics.HCENTER);
				}

				// The pointer module 16 sits just right of the selected name, half its width from
				// centre, and bobs 2 px with fps.
				game.commandSprite.drawModules(g, (screenWidth >> 1)
						+ baseFont.stringWidth(GameStrings.skillNames[game.attacker.shape][game.skillCursor + 1]) / 2
						+ game.fps % 2 * 2,
						screenHeight - 151 + (game.skillCursor - game.listOffset) * panelLeft + 4, 16);
			}

			if (game.itemListOpen)
			{
				for (int row = game.listOffset; row < game.listRows + game.listOffset
						&& row < game.usableItems[0].length; row++)
				{
					if (row == game.itemCursor)
					{
						g.setColor( 0xff0000 );
					}
					else
					{
						g.setColor( 0xffffff );
					}

					// usableItems[0] holds item ids that index itemNames, and the list stops at
					// its length.
					g.drawString(game.itemNames[game.usableItems[0][row]], screenWidth >> 1,
							screenHeight - 151 + (row - game.listOffset) * panelLeft, Graphics.TOP | Graphics.HCENTER);
				}

				game.commandSprite.drawModules(g, (screenWidth >> 1)
						+ baseFont.stringWidth(game.itemNames[game.usableItems[0][game.itemCursor]]) / 2
						+ game.fps % 2 * 2,
						screenHeight - 151 + (game.itemCursor - game.listOffset) * panelLeft + 4, 16);
			}

			panelLeft = lineHeight;
			dialogY = screenHeight - 94;
			panelTop = 34;

			// Tip text that fits the 34 px box stays fixed 2 px below its top. Longer text moves
			// up 2 px per frame and restarts at the box bottom once it has passed above the top.
			// For example, 5 rows of 16 px take 57 frames per pass.
			if (game.itemTipBox.rowCount * panelLeft + 4 <= panelTop)
			{
				game.tipScrollY = dialogY + 2;
			}
			else
			{
				game.tipScrollY -= 2;

				if (game.tipScrollY < dialogY - game.itemTipBox.rowCount * panelLeft)
				{
					game.tipScrollY = dialogY + panelTop;
				}
				else if (game.tipScrollY > dialogY + panelTop)
				{
					game.tipScrollY = dialogY + panelTop;
				}
			}

			setClipRect(g, 0, dialogY + 2, screenWidth, panelTop - 4);
			game.itemTipBox.drawClipped(g, 37, game.tipScrollY, panelLeft, dialogY, panelTop);
		}

		if (game.skillListOpen || game.itemListOpen || game.pickingTarget)
		{
			game.uiSprite.drawModules(g, screenWidth - 10, screenHeight - 4, 0);
		}

		// Each bar is revealed by a clip 36 × value / max px wide, so hp 50 of 200 shows 9 px.
		// maxHp and maxEnergy must not be 0. The hp image is drawn 17 px above its clip, and the
		// energy image at its clip top.
		g.setClip(76, 159, 36 * game.playerFighter.hp / game.playerFighter.maxHp, 11);
		g.drawImage(game.barImage, 76, 142, 0);
		g.setClip(114, 159, 36 * game.playerFighter.energy / game.playerFighter.maxEnergy, 11);
		g.drawImage(game.barImage, 114, 159, 0);
	}
	
	public void paintPassword(Graphics g)
	{
		if( game.zoomingOut || game.zoomingIn )
		{
			g.drawImage(game.backBuffer, 0, 0, 0);
		}

		// Unlike paintPlanetLock, these origins and the white border leave out the camera offset,
		// while the clip and the clip fields include it.
		dialogX = game.zoomX - screenWidth / 2;
		dialogY = game.zoomY - screenHeight / 2;

		if( game.zoomWidth != screenWidth || game.zoomHeight != screenHeight )
		{
			g.setClip( 0, 0, screenWidth, screenHeight );
			g.setColor( 0xffffff );

			g.fillRoundRect( game.zoomX - game.zoomWidth / 2 - 3,
					game.zoomY - game.zoomHeight / 2 - 3, game.zoomWidth + 6, game.zoomHeight + 6, 10, 10 );
		}

		setClipRect(g, game.zoomX - game.zoomWidth / 2 + game.cameraX, 
				game.zoomY - game.zoomHeight / 2 + game.cameraY, game.zoomWidth, game.zoomHeight);

        // The dark fill and the hint text are limited by the zoom clip just set.
        g.setColor( 0x1e1002 );
        g.fillRect( 0, 0, screenWidth, screenHeight );

		g.setColor( 0xffffff );
		g.drawString("提示", screenWidth - 2, screenHeight - 2, 
				Graphics.BOTTOM | Graphics.RIGHT);

		game.clipX = game.zoomX - game.zoomWidth / 2 + game.cameraX;
		game.clipY = game.zoomY - game.zoomHeight / 2 + game.cameraY;
		game.clipWidth = game.zoomWidth;
		game.clipHeight = game.zoomHeight;

        // Modules 1 and 0 of passwordBackSprite are drawn centred at y 108 and 13 px above the
        // bottom.
        game.passwordBackSprite.drawModules( g, screenWidth >> 1, 108, 1 );
        game.passwordBackSprite.drawModules( g, screenWidth >> 1, screenHeight - 13, 0 );

		if( ( game.inputText == "" || game.rewindAfterNotice ) && !game.zoomingIn )
		{
			// 显示已输入的名字和键盘光标
			panelLeft = 26;

            // Characters up to entryIndex are shown. The one at entryIndex blinks on fps % 4 < 2.
            for( int i = 0; i <= game.entryIndex && i<game.enteredChars.length; i++ )
            {
                if( i < game.entryIndex || game.fps % 4 < 2 )
				{
					// Entered characters sit 26 px apart from x 72, and each one selects module
					// char - 'A', so 'A' is module 0. Cells holding '1' are skipped.
					if( game.enteredChars[ i ] != '1' ) 
					{
						game.passwordCharSprite.drawModules( g,
								72 + i * panelLeft,
								81, game.enteredChars[ i ] - 'A' );
					}
				}
            }

            // The key cursor blinks on fps % 8 < 4 at the x and y of the current charGrid cell.
            // The cell whose code equals '1' uses module 3, and every other cell uses module 2.
            if( game.fps % 8 < 4 )
            {
				if( game.charGrid[ game.charRow ][ 2 ][ game.charCol ] == '1' )
				{
					game.passwordBackSprite.drawModules( g,
							game.charGrid[ game.charRow ][ 0 ][ game.charCol ],
							game.charGrid[ game.charRow ][ 1 ][ game.charCol ], 3 );
				}
				else
				{
					game.passwordBackSprite.drawModules( g,
							game.charGrid[ game.charRow ][ 0 ][ game.charCol ],
							game.charGrid[ game.charRow ][ 1 ][ game.charCol ], 2 );
				}
			}
        }

		game.clipX = 0;
		game.clipY = 0;
		game.clipWidth = screenWidth;
		game.clipHeight = screenHeight;
	}
	
	public void paintPauseMenu(Graphics g)
	{
		// The map scene is painted first, so the sliding panel covers part of it.
		paintMapScreen(g);

		// The panel is drawn only while lookSprite.sequence is below the number of entries in
		// pauseTabModules.
		if (game.lookSprite.sequence < game.pauseTabModules.length)
		{
			// clipHeight is cut to game.panelClosedY while the panel draws and restored to
			// screenHeight at the end.
			game.clipHeight = game.panelClosedY;
			// The panel is clipped to 160 px from x 8, between its current top panelY and
			// panelClosedY, so it slides in as panelY changes.
			setClipRect(g, 8, game.panelY, 160, game.panelClosedY - game.panelY);

			// Without a backing image the panel area is filled black instead.
			if (game.lookBackImage == null)
			{
				g.setColor( 0x000000 );
				g.fillRect(0, game.panelY, screenWidth, screenHeight);
			}
			else
			{
				g.drawImage(game.lookBackImage, 0, game.panelY, 0);
			}

			// These boxes are painted before the tab's bottom module and contents, which are then
			// drawn over them.
			if (game.pauseTab == 0)
			{
				g.setColor( 0x332222 );
				g.fillRect(16, game.panelY + 7, 43, 45);
				setClipRect(g, 16, game.panelY + 7, 43, 45);

				// The hero portrait is clipped to its 43 × 45 box, and the full screen clip is
				// restored before the following boxes.
				g.drawImage(game.heroHeadImage, 37, game.panelY + 7
						+ 22, Graphics.VCENTER | Graphics.HCENTER);

				setClipRect(g, 0, 0, screenWidth, screenHeight);
				
				g.fillRect(86, game.panelY + 85, 75, 75);
				g.fillRect(62, game.panelY + 13, 95, 18);

				game.btnFire.drawCurrentFrame(g, 63, game.panelY + 14);
			}
			else if (game.pauseTab == 1)
			{
				g.setColor( 0x332222 );
				g.fillRect(8, game.panelY + 3, 161, 47);
				setClipRect(g, 8, game.panelY + 3, 45, 45);

				g.drawImage(game.heroHeadImage, 30, game.panelY + 24, Graphics.VCENTER
						| Graphics.HCENTER);

				setClipRect(g, 0, 0, screenWidth, screenHeight);
				
				g.fillRect(8, game.panelY + 56, 161, 117);

				// Module 40 marks the task position at taskMarkerX.
				game.lookSprite.drawModules(g, game.taskMarkerX, game.panelY + 5, 40);
			}
			else if (game.pauseTab == 2)
			{
				g.setColor( 0x2e2a20 );
				g.fillRect(27, game.panelY + 47, 122, 23);

				g.setColor( 0x2f1f22 );
				g.fillRect(62, game.panelY + 84, 97, 75);
			}

			// pauseTabModules[pauseTab] picks the module drawn at the panel bottom, and pauseTab
			// selects one of four pages.
			game.lookSprite.drawModules(g, screenWidth >> 1, game.panelY + 172, 
					game.pauseTabModules[game.pauseTab]);
			
			if (game.pauseTab == 0)
			{
				game.lookSprite.drawModules(g, 70, game.panelY + 57, 41);
				// The dataIndex value is drawn next to module 41. The last argument of drawText
				// picks a style number that drawText alone interprets.
				drawText(g, new StringBuffer().append("")
						.append(game.hero.dataIndex).toString(), 71,
						game.panelY + 57, 7);

				drawText(g, new StringBuffer().append(game.hero.hp)
						.append("/").append(game.hero.maxHp).toString(),
						100, game.panelY + 36, 2);

				drawText(g, new StringBuffer().append(game.hero.energy)
						.append("/").append(game.hero.maxEnergy).toString(),
						100, game.panelY + 48, 3);

				// The filled part keeps its right edge at 145, matching the 48 px image drawn at
				// 97. maxExp must not be 0.
				setClipRect( g, 145 - 48 * game.hero.exp / game.hero.maxExp,
						game.panelY + 64, 48 * game.hero.exp / game.hero.maxExp, 9);

				g.drawImage(game.expColor, 97, game.panelY + 64, 0);

				String remainingExp = new StringBuffer().append("").append(
						game.hero.maxExp - game.hero.exp).toString();

				// The remaining exp is centred on x 121 at 7 px per character, so a three-digit
				// value starts at 111.
				drawText(g, remainingExp, 121 - (7 * remainingExp.length()) / 2, 
						game.panelY + 63, 1);

				panelLeft = 27;
				
				if (game.itemBag != null)
				{
					// Three item rows are shown from firstVisibleItem, 27 px apart.
					for (int i = game.firstVisibleItem; i < game.firstVisibleItem
							+ 3 && i < game.itemBag[0].length; i++)
					{
						drawItemIcon(g, 43, 
								game.panelY + 85 + (i - game.firstVisibleItem) * panelLeft,
								game.itemBag[0][i]);
					}

					// Module 93 marks the selected item row. This assumes selectedItem lies within
					// the three visible rows.
					game.lookSprite.drawModules(g, 43, game.panelY + 85 + 
							(game.selectedItem - game.firstVisibleItem) * panelLeft, 93);
					
					// The up arrow appears only when scrolled down. The down arrow appears only
					// when more rows follow.
					if (game.firstVisibleItem != 0)
					{
						game.lookSprite.drawModules(g, 53,
								game.panelY + 85 - 6, 96);
					}
					
					if (game.firstVisibleItem + 3 < game.itemBag[0].length)
					{
						// The down arrow sits 26 px below the third row, at panelY + 165.
						game.lookSprite.drawModules(g, 53, game.panelY + 85 + 
								26 + (3 - 1) * panelLeft, 97);
					}

					panelLeft = lineHeight;
					dialogY = game.panelY + 81;
					panelTop = 86;
					
					// 提示文字超出区域时向上滚动，滚完后从底部重新开始
					if (game.itemTipBox.rowCount * panelLeft + 4 <= panelTop)
					{
						game.tipScrollY = dialogY + 2;
					}
					else
					{
						game.tipScrollY -= 2;

						if (game.tipScrollY < dialogY - game.itemTipBox.rowCount 
								* panelLeft)
						{
							game.tipScrollY = dialogY + panelTop;
						}
						else if (game.tipScrollY > dialogY + panelTop)
						{
							game.tipScrollY = dialogY + panelTop;
						}
					}

					// The item tip box is 86 px tall at panelY + 81 and is drawn from x 85.
					setClipRect(g, 0, dialogY + 2, screenWidth, panelTop - 4);
					game.itemTipBox.drawClipped(g, 85, game.tipScrollY, panelLeft,
							dialogY, panelTop);
				}
			}
			else if (game.pauseTab == 1)
			{
				if (game.taskText != null)
				{
					setClipRect(g, 0, 0, screenWidth, screenHeight);
					// Task text is drawn without a clip at x 20 from panelY + 60, with 22 px rows.
					game.taskText.drawText(g, 20,
							game.panelY + 60, 22, 0);
				}
			}
			else if (game.pauseTab == 2)
			{
				setClipRect(g, 0, 0, screenWidth, screenHeight);

				g.setColor( 0xff0000 );

				// Links start from node 1. A node is linked to node j - 1 for each set flag j in
				// upgradeLevels[i][0], but only if that node's state is not 0.
				for (int i = 1; i < game.upgradeSlots[0].length; i++)
				{
					// Nodes whose upgradeSlots[1] state is 0 draw no links.
					if (game.upgradeSlots[1][i] == 0)
					{
						continue;
					}

					// j runs from 1 to 11, so links reach nodes 0..10 only.
					for (int j = 1; j < 12; j++)
					{
						if (game.upgradeLevels[i][0][j] == 0)
						{
							continue;
						}

						g.drawLine(game.skillTreeNodes[i][0], game.panelY
								+ game.skillTreeNodes[i][1], game.skillTreeNodes[j - 1][0],
								game.panelY + game.skillTreeNodes[j - 1][1]);
					}
				}
				
				for (int i = 0; i < game.upgradeSlots[0].length; i++)
				{ 
					// The module is node type + frameOffset + 98. Blinking adds 1, state 1 adds 4
					// and state 2 adds 8. For example, a type 2 node in state 1 on a blink frame
					// picks 2 + 1 + 4 + 98 = 105.
					int frameOffset = 0; 

					if ( (i == game.selectedSkill && game.fps % 4 < 2) )
					{
						frameOffset = 1;
					}

					if (game.upgradeSlots[1][i] == 1)
					{
						frameOffset += 4; 
					}
					else if (game.upgradeSlots[1][i] == 2)
					{
						frameOffset += 8; 
					}

					game.lookSprite.drawModules(g, game.skillTreeNodes[i][0], 
							game.panelY + game.skillTreeNodes[i][1], game.skillTreeNodes[i][2] + frameOffset + 98);
				}
				
				// The first material count is drawn at x 27. The four stats follow at y panelY +
				// 62 with style 6: physical attack at 32, physical defense at 63, magic attack at
				// 94 and magic defense at 126.
				drawText(g, new StringBuffer().append("")
						.append(game.materialCounts[0]).toString(), 27,
						game.panelY + 34, 0);

				if (game.upgradeSlots[0][2] == 0)
				{
					// Slot 2 at level 0 shows only the base value. At level 3 it would add
					// upgradeLevels[2][2][17].
					drawText(g, new StringBuffer().append("")
							.append(game.baseMagicAttack).toString(), 94,
							game.panelY + 62, 6);
				}
				else
				{
					// Upgrade levels are 1-based with 0 meaning none. Entry 17 of the level's row
					// is added to the base value.
					drawText(g, new StringBuffer().append("").append(
							game.baseMagicAttack
									+ game.upgradeLevels[2][game.upgradeSlots[0][2] - 1][17])
							.toString(), 94, game.panelY + 62, 6);
				}

				if (game.upgradeSlots[0][3] == 0)
				{
					drawText(g, new StringBuffer().append("")
							.append(game.baseMagicDefense).toString(), 126,
							game.panelY + 62, 6);
				}
				else
				{
					drawText(g, new StringBuffer().append("")
							.append(game.baseMagicDefense
									+ game.upgradeLevels[3][game.upgradeSlots[0][3] - 1][17])
							.toString(), 126, game.panelY + 62, 6);
				}

				if (game.upgradeSlots[0][4] == 0)
				{
					drawText(g, new StringBuffer().append("")
							.append(game.basePhysicalAttack).toString(), 32,
							game.panelY + 62, 6);
				}
				else
				{
					drawText(g, new StringBuffer().append("")
							.append(
									game.basePhysicalAttack
											+ game.upgradeLevels[4][game.upgradeSlots[0][4] - 1][17])
							.toString(), 32, game.panelY + 62, 6);
				}

				if (game.upgradeSlots[0][5] == 0)
				{
					drawText(g, new StringBuffer().append("")
							.append(game.basePhysicalDefense).toString(), 63,
							game.panelY + 62, 6);
				}
				else
				{
					drawText(g, new StringBuffer().append("")
							.append(game.basePhysicalDefense
									+ game.upgradeLevels[5][game.upgradeSlots[0][5] - 1][17])
							.toString(), 63, game.panelY + 62, 6);
				}
						
				panelLeft = 42;
				
				// Shows visibleSkillCount (2) skills from firstVisibleSkill, 42 px apart, never
				// beyond index 11.
				for (int j = game.firstVisibleSkill; j < game.visibleSkillCount + game.firstVisibleSkill && j < 12; j++)
				{
					drawUpgradeIcon(g, 19, 
							game.panelY + 88 + (j - game.firstVisibleSkill) * panelLeft, j);
				}

				// Module 93 marks the selected skill row, and modules 96 and 97 are the up and
				// down arrows at x 29.
				game.lookSprite.drawModules(g, 20, game.panelY + 89 + 
						(game.selectedSkill - game.firstVisibleSkill) * panelLeft, 93);

				if (game.firstVisibleSkill != 0)
				{
					game.lookSprite.drawModules(g, 29, game.panelY + 89 - 6, 96);
				}
				
				// For example, firstVisibleSkill 0 with two visible rows leaves ten more, so the
				// down arrow shows. It disappears once the window reaches index 10.
				if (game.firstVisibleSkill + game.visibleSkillCount < 12)
				{
					game.lookSprite.drawModules(g, 29, game.panelY + 89 + 26 + 
							(game.visibleSkillCount - 1) * panelLeft, 97);
				}

				// The skill tip box is 73 px tall at panelY + 82 and is drawn from x 64. It uses
				// the same scroll-and-restart rule as the item tips.
				panelLeft = lineHeight;
				dialogY = game.panelY + 82;
				panelTop = 73;
				
				if (game.skillTipText.rowCount * panelLeft + 4 <= panelTop)
				{
					game.tipScrollY = dialogY + 2;
				}
				else
				{
					game.tipScrollY -= 2;

					if (game.tipScrollY < dialogY - game.skillTipText.rowCount * panelLeft)
					{
						game.tipScrollY = dialogY + panelTop;
					}
					else if (game.tipScrollY > dialogY + panelTop)
					{
						game.tipScrollY = dialogY + panelTop;
					}
				}

				setClipRect(g, 0, dialogY + 2, screenWidth, panelTop - 4);
				game.skillTipText.drawClipped(g, 64, game.tipScrollY, 
						panelLeft, dialogY, panelTop);
			}
			else if (game.pauseTab == 3)
			{
				int labelSet = 1;

				// musicVolume 0 selects menu row 0 of systemTabModules; any other value selects row 1.
				// Unselected entries use the module 6 further on.
				if (game.musicVolume == 0)
				{
					labelSet = 0;
				}

				panelLeft = 30;

				for (int i = 0; i < game.systemTabModules[0].length; i++)
				{
					if (i == game.menuRow)
					{
						game.lookSprite.drawModules(g, screenWidth >> 1, 
								game.panelY + 19 + i * panelLeft,
								game.systemTabModules[labelSet][i]);
					}
					else
					{
						game.lookSprite.drawModules(g, screenWidth >> 1, 
								game.panelY + 19 + i * panelLeft,
								game.systemTabModules[labelSet][i] + 6);
					}
				}
				
				// Module 39 marks the selected row, 8 px below that row's label, with rows 30 px
				// apart.
				game.lookSprite.drawModules( g, screenWidth >> 1, 
						game.panelY + 27 + game.menuRow * panelLeft, 39 );
			}

		}
		
		// clipHeight is restored whether or not the panel was drawn. The lookSprite frame is drawn
		// last, over the whole pause screen.
		game.clipHeight = screenHeight;
		game.lookSprite.drawCurrentFrame(g, 0, screenHeight);
	}
	
	public void paintLedBoard(Graphics g)
	{
        final int tileSize = 2;
        // The tile sheet is cut into 2 px cells, tilesPerRow per row. A value of 13 with a 20 px
        // sheet gives index 12, which is column 2, row 1.
        final int tilesPerRow = game.boardImage.getWidth() / tileSize;
        // Lit cells do not overlap, so the reverse loop order does not change the picture. Cells
        // holding 0 stay undrawn. The width comes from board[0], so every row is taken to be that
        // long.
        for (int row = game.board.length - 1; row >= 0; row--)
        {
            for (int col = game.board[0].length - 1; col >= 0; col--)
            {
                if (game.board[row][col] == 0)
                {
                    continue;
                }
                // Each cell clips to its own 2 × 2 px square, and the sheet is shifted so that
                // tile value - 1 lands in it. For example, value 13 with a 20 px sheet draws the
                // sheet 4 px left and 2 px up of the cell.
                g.setClip(game.ledX + col * tileSize, game.ledY + row * tileSize, tileSize, tileSize);
                g.drawImage(game.boardImage, game.ledX - ((game.board[row][col] - 1) % tilesPerRow) * tileSize + col * tileSize, 
                        game.ledY - ((game.board[row][col] - 1) / tilesPerRow) * tileSize + row * tileSize, 0);
            }
        }

		// The hero is drawn at its position plus cameraX and cameraY, after all board cells.
		game.hero.draw(g, game.hero.posX + game.cameraX,
				game.hero.posY + game.cameraY);
	
	}
	
	public void paintGameOver(Graphics g)
	{
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, screenWidth, screenHeight );

		// The game-over image is centred on black, and module 1 marks the bottom-left softkey.
		g.drawImage( game.gameOverImage, screenWidth >> 1, screenHeight >> 1, 
				Graphics.VCENTER | Graphics.HCENTER );
		game.uiSprite.drawModules(g, 4, screenHeight - 4, 1);
	}
	
}
