/*
 * A full-screen MIDP canvas that holds nearly all game state as fields and runs it on its own
 * thread. The constructor fixes the screen at 240 by 320, loads the logo images and derives layout
 * sizes from the system font. It then picks a screen renderer by resolution and, depending on
 * startup flags, runs menu loading stages before starting a thread on this Runnable. initMenuStage
 * must be called with 0, 1 and 2 in that order, because each stage reads the next matrices of the
 * menu data through the shared menuDataIndex cursor, and stage 1 reuses the sprite built in stage
 * 0. loadMapLayers prepares the scrolling background for a level, and startLoader hands work to a
 * separate high-priority thread.
 */
package Controller;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import app.data.GameStrings;
import app.ui.GameScreen;
import app.ui.GameScreenRenderer;
import app.ui.MainMenuScreen;
import ui.MapView;
import app.ui.ScreenMenuA;
import app.ui.ScreenMenuD;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import app.data.AnimTables;
import app.data.MapData;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas implements Runnable {
    public Image[] logoImages;
    public Image nameImage;
    public Image moreImage;
    public boolean menuShown;
    /**
     * Static, so it is shared across instances. Stage 1 fills it only when 16-bit colour is in
     * use; otherwise panelPixels holds the same panel as 32-bit ints.
     */
    public static short[] panelPixels16;
    public int[] panelPixels;
	/**存档的时间*/
    public String[][] memoryNotes;
	/**
	 * Level number stored per save slot, indexed by selectedSlot (0 to 2); loading a slot copies it
	 * back into currentLevel.
	 */
    int[] saveSlotChapters;
    public SpriteAnimation helpMenu;
  /**
   * Line pitch for scrolled text is fontHeight + 2, as used by updateIntroScroll.
   */
    /**
     * Row height used with pageText.rowCount to decide when the scrolling text in a type 2 action
     * has scrolled fully off.
     */
    public final int fontHeight;
    public Image shadowImage;
    public Image menuBackground;
    SpriteAnimation alertSprite;
    SpriteAnimation press5Sprite;
    /**
     * Cursor into the "/data_menu" matrices. Each load in initMenuStage takes the current value
     * and then advances it, so the stages read consecutive matrices and must not run out of order
     * or run twice.
     */
    int menuDataIndex = 0;
    public Image[] mapLayers;
    /**
     * Matches the six map images loaded by loadMapLayers and the six columns of layerInfo.
     */
    final int layerCount = 6;
    /**
     * Built by loadMapLayers as four rows of six: row 0 holds the negated width of each layer, row
     * 1 a fixed table, row 2 how many copies cover the screen, and row 3 a vertical position for
     * each layer.
     */
  /**
   * Row 0 holds the current x offset of each of six layers and row 1 its per-frame speed;
   * updateScroll keeps each offset at or below zero by wrapping it by the layer image width.
   */
    public int[][] layerInfo;
    public SpriteAnimation btnStart;
    public SpriteAnimation btnOptions;
    public SpriteAnimation btnSound;
    public SpriteAnimation btnLeft;
    public SpriteAnimation btnRight;
    /**
     * Receives every key on screen 5, and its state, tab and option fields decide how taps on that
     * screen are decoded.
     */
    MapView storyReader;
    TextLayout[] helpPages;
    TextLayout[] aboutPages;
    int walkImageCount;
    public SpriteAnimation btnFire;
    public SpriteAnimation lookSprite;
    /**
     * Its length is the limit that lookSprite.sequence must stay below before taps on screen 13 are
     * accepted.
     */
    public int[] pauseTabModules = new int[]{36, 37, 92, 38};
   /**
    * panelY is set from panelClosedY when the pause panel opens in setScreen.
    */
    public int panelY;
    public int panelOpenY;
    public int panelClosedY;
    boolean panelOpening;
    boolean panelClosing;
    public Image lookBackImage;
    public Image tipBack;
    public Image backImage;
    public boolean hasPortrait;
    public Image barImage;
    public Image expColor;
    public Image[] noiseImages;
    int[] walkImageFlag;
	/**
	 * Per slot, the saved record length; nonzero marks the slot as used, so zero slots cannot be
	 * loaded.
	 */
    public int[] saveSlotLengths;
    int dataPos;
   /**
    * Fade strip for the Nokia path: paint() draws it with scan length screenWidth and height 32,
    * so it must hold at least screenWidth*32 entries.
    */
    static short[] pixelBuffer;
   /**
    * Fade strip for the non-Nokia path, drawn as screenWidth by 32 rows in paint().
    */
    int[] argbData;
    /**
     * Six entries whose top byte rises in steps of 0x33 from 0 to 0xFF, with the lower 24 bits
     * left at zero.
     */
   /**
    * Overlay colours indexed by fadeLevel / 3 in paint().
    */
    int[] alphaColors = new int[]{0x0, 0x33000000, 0x66000000, 0x99000000, 0xCC000000, 0xFF000000};
   /**
    * While set, run() calls only updateFade() and paint() draws the fade overlay over backBuffer
    * instead of the scene.
    */
    boolean fading;
   /**
    * Holds the screen requested by the latest setScreen() call.
    */
    int nextScreen;
    public Image speakerImage;
    /**
     * Starts at -1, which no speaker has, so the first speaker's head image is always loaded.
     */
    public int speakerId = -1;
    Image moreBackImage;
    public int[] panelTopColors = new int[]{0, 16777215, 11447985, 0, 16777215, 11447985, 11447985, 9342613, 0};
    public int[] panelSideColors = new int[]{2236184, 4802891, 6776683, 11447985, 11447985, 16777215, 11447985, 9342613, 0};
   /**
    * Holds the screenState that was current when setScreen() was last called.
    */
    int previousScreen;
    public short[] menuPositions;
    /**
     * Indexed as menuItemMap[musicRow][menu item]; each value picks a block of five sprite sequences
     * starting at 8 + value * 5, and the row length is the number of items on the main menu.
     */
    int[][] menuItemMap = new int[][]{{0, 1, 6, 6, 2, 4, 7, 8}, {0, 1, 5, 5, 2, 4, 7, 8}};
    int musicRow;
    public int[] dateGaps = new int[]{8, 4, 6, -2, -2};
    public int selectedSlot;
    /**
     * Stage 1 sizes the slot arrays and bounds its loop with it; memoryNotes holds one row per
     * slot.
     */
    public final int saveSlotCount = 3;
    int[] helpTabIcons = new int[]{2, 3, 4};
    /**
     * One tab icon per about page; its length bounds pageIndex on screen 3.
     */
    int[] aboutTabIcons = new int[]{5};
	/**
	 * Selection index moved by left/right in handleNavKey; it wraps over helpTabIcons when
	 * screenState is 4, otherwise over aboutTabIcons.
	 */
    public int pageIndex;
    final int directionCount = 4;
    public int pageScrollY;
    public int scrollStep;
    public Image loadingImage;
	/**绘图状态*/
    public int fightCountdown;
    public int loadedMap;
    public int textScrollY;
    public Image game0Back;
    boolean planetLocked;
    public boolean zoomingIn;
    public boolean zoomingOut;
   /**
    * Divisors searched by the mini-game stage setups to pick zoomStep; initPlanetLock also
    * creates one digit sprite per entry.
    */
  /**
   * Zoom divisors: entry k gives zoomWidth = screenWidth * 10 / zoomDivisors[k] and zoomHeight =
   * screenHeight * 10 / zoomDivisors[k], stepped forward or backward by zoomStep.
   */
    /**
     * endDialog only reads its length, to set zoomStep to the last entry when a rewind is
     * requested.
     */
    int[] zoomDivisors = new int[]{160, 120, 100, 90, 80, 60, 40, 30, 20, 15, 10};
  /**
   * Row 0's length is the planet count, row 2 holds each planet's lock countdown and row 3 its
   * lock state, where 0 means still counting down.
   */
    public int[][] planets;
    int zoomStep;
    public int zoomWidth;
    public int zoomHeight;
    final int lockMinWidth = 24;
    final int lockMinHeight = 14;
    final int lockHomeX = 159;
    final int lockHomeY = 207;
    final int passwordMinWidth = 82;
    final int passwordMinHeight = 54;
    final int passwordHomeX = 121;
    final int passwordHomeY = 60;
    public boolean rewindAfterNotice;
    public int zoomX;
    public int zoomY;
    public SpriteAnimation[] planetSprites;
    public int entryIndex;
    public char[] enteredChars;
    final char[] correctPassword = new char[]{'S', 'A', 'R', 'A'};
    public int charRow;
    public int charCol;
	/**
	 * Indexed [row][2][col] for the character codes; the length of [row][0] gives how many columns
	 * that row has.
	 */
    public int[][][] charGrid;
    public SpriteAnimation passwordBackSprite;
    public SpriteAnimation passwordCharSprite;
    boolean dialogOpening;
    boolean messageClosing;
    public int backHeight;
    public int menuLeft;
    public int growBoxHeight;
    public final int growBoxLineHeight = 22;
    public int growBoxFullHeight;
    /**
     * Wrapped pages of the current dialog; null means no dialog is set up, and the next
     * updateDialog call builds it.
     */
    public TextLayout[] messagePages;
    /**
     * Index into messagePages of the page being shown in the growing-box dialog mode.
     */
    public int dialogPage;
    boolean dialogGrowing;
    public Image heroHeadImage;
    public int[][] systemTabModules = new int[][]{{78, 79, 80, 81, 83}, {78, 79, 80, 82, 83}};
		/**
		 * Item counts indexed by item id minus 15; upgradeSkill compares upgradeLevels columns 12
		 * to 16 against entries 0 to 4.
		 */
    public int[] materialCounts;
    public short[][] skillTreeNodes;
		/**
		 * Indexed [skill][current level][column]: column 0 is the required hero level, 1 to 11 the
		 * required levels of other skills, 12 to 16 item counts, 17 a percent bonus.
		 */
    /**
     * Indexed by slot, then by level row. In each row the entries before the last are requirement
     * amounts, and entry 17 is the bonus printed for a level already reached.
     */
    public short[][][] upgradeLevels;
	/**
	 * Read as upgradeSlots[0][7..11] in setFire, each a 1-based level that is reduced by one to
	 * index skillData.
	 */
		/**
		 * Row 0 holds skill levels (entry 6 + k is battle skill k); row 1 holds upgrade flags, 1
		 * for upgradable and 2 for maxed.
		 */
    /**
     * Row 0 holds the current upgrade level for each upgradable slot. Slots 6 and above are the
     * skills that getSkillDesc describes, so skill k's level sits at index k + 6.
     */
    public int[][] upgradeSlots;
		/**
		 * Cursor on the upgrade page, clamped to 0..11; firstVisibleSkill is the first visible row and
		 * visibleSkillCount the visible row total.
		 */
    public int selectedSkill;
    public int firstVisibleSkill;
    public int visibleSkillCount = 3;
    public TextLayout skillTipText;
    public int taskMarkerX;
    public int taskMarkerMinX;
    public int taskMarkerMaxX;
    boolean taskMarkerLeftward;
    boolean taskMarkerRightward;
    TextLayout hintText;
    public int tipScrollY;
    public TextLayout itemTipBox;
    public TextLayout taskText;
    public int menuRow;
    /**
     * On screen 13, the index of the selected tab, 0 to 3, which is moved one step per 52 or 54
     * press.
     */
		/**
		 * Current menu page; it wraps from 0 to pauseTabModules.length - 1, and lookSprite shows
		 * the same index.
		 */
    public int pauseTab;
		/**
		 * First visible row of the item page, which shows three rows; selectedItem is the selected
		 * item.
		 */
    public int firstVisibleItem;
    public int selectedItem;
    public final int maxRetries = 3;
    public int itemTipWidth;
    public Image itemImage;
    public Image bonusLogo;
    public Image smallDigits;
    public Image styledDigits;
    public Image numberImage;
    public final int lineSpacing;
    int[] noiseColors = new int[]{16777215, 1052688, 8680564, 6055012, 2105376, 0, 9999500, 12894396};
    int bossHp;
    public int sceneLineIndex;
    int lineOffset;
    public TextLayout[] sceneLines;
    public int[] lineSpeakers;
    public final int visibleLines;
    public final int panelHeight;
    public int margin;
    int[][] collisionRects;
    int barWidth;
    String statusText;
    public Image gameOverImage;
		/**
		 * True while the player picks an enemy target with targetCursor as the cursor.
		 */
    public boolean pickingTarget;
    int gameTick;
    int waitCounter;
    String[] commandNames = new String[]{"攻击", "技能", "道具", "商店"};
    public int ledX;
    public int ledY;
    int baseX = 80;
    int baseY = 34;
    public short[][] board;
    public Image boardImage;
    short[][] ledPattern;
    public Image fightBackground;
    short[][] characterTable;
    short[][] fightSetups;
    short[][] monsterStats;
    short[][] magicSpeed;
	/**
	 * Per character and action number: [0] skill type, [1] attacker frame that spawns the first
	 * effect, [2] its effect id, [4] and [5] its speed, [6] frame for the second effect, [7] its
	 * id, [9] and [10] its speed, [11] frame where the targets take the hit pose.
	 */
    short[][][] actionTable;
	/**
	 * The per-map record layout is 11 shorts per enemy in levelEnemies, where field 0
	 * is the actor type and field 1 is a walk image index.
	 */
    short[][] levelEnemies;
	/**
	 * Row per map, one entry per type 6, 8 or 9 enemy in record order; 1 means that enemy stays
	 * dead when the map is rebuilt.
	 */
    short[][] enemyDead;
    int triggersFired;
    short[][] fightDrops;
    short[] dropWeights;
    short[][] dropRates;
    public int titleTicks;
    public boolean confirmPending;
   /**
    * Alpha step of the fade overlay: the upper 4 bits of a 4444 pixel on Nokia, or fadeLevel / 3
    * as an index into alphaColors elsewhere.
    */
  /**
   * Runs from 0 to 15 in steps of 5; fadeReturning tells whether it is rising or falling.
   */
    int fadeLevel;
    boolean fadeReturning;
    boolean textFinished;
    int keyRepeatCount;
    /**
     * Row 0 starts as thirteen 8s and is turned into running sums by initMenuStage(0), giving 8,
     * 16, 24 and so on up to 104. Running stage 0 a second time would sum the already summed row
     * again.
     */
  /**
   * Row 0 holds frame counts and row 1 the action started when flightTick reaches that count.
   */
    int[][] flightSchedule = new int[][]{{8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}, {11, 15, 17, 18, 23, 16, 17, 18, 19, 20, 21, 22, 23}};
    int flightTick;
    int ledDoneTicks;
    int ledMatched;
    public int elapsed;
    int scrollSpeed;
    boolean corpseWarned;
    boolean corpsesCleared;
    public int messageBoxY;
    public int messageShake;
    public int lineScroll;
    int lineScrollTarget;
    boolean keepSpecialHp;
    int savedSpecialHp;
    /**
     * Tick countdown for a type 5 action whose animation index is out of range; 0 means wait for
     * the animation to reach its end instead.
     */
    int pauseTicks;
    boolean actionActive;
    /**
     * smoothX/smoothY hold the camera position while it glides, and targetCamX/targetCamY hold where
     * it will stop; updateActions copies smoothX/smoothY into cameraX/cameraY each tick until they
     * match the target.
     */
    int smoothX;
    int smoothY;
    int targetCamX;
    int targetCamY;
    int fightCount;
    int fightBest;
    public int actionId;
  /**
   * Columns read here: 6 action kind, 8 and 9 dialog or portrait choice, 10 label index, 11 target
   * level, 12 and 13 spawn cell, 14 animation.
   */
    /**
     * One row per scripted action. Column 0 is the level, 1 to 4 the trigger strip, 5 the
     * already-triggered mark, 6 the type (0 path move, 1 text scene, 2 scrolling text or level
     * change, 5 animation, 10 message), and 7 the camera mode. Columns 8 to 14 are type-specific
     * arguments, 15 the follow-up action, 16 and 17 tasks, 18 and 19 item lists, 20 an event, 21
     * the final animation and 22 the required flag.
     */
    public short[][] scriptActions;
    /**
     * actors, actorPaths and waypointIndex are parallel arrays built by beginAction for a type 0 path
     * move: the actor, its path row, and the index of its current waypoint x within that row.
     */
    Actor[] actors;
    /**
     * Indexed by scriptActions column 10. Each entry is a path row: element 0 is a group id,
     * element 1 is the animation to set on arrival, and the waypoint tile pairs start at element
     * 2.
     */
    int[][][] pathTable;
    int[][] actorPaths;
    int[] waypointIndex;
    /**
     * centerX/centerY are the screen point that focusCamera tries to keep the focus coordinate on
     * until the map edge is reached.
     */
    final int centerX;
    final int centerY;
    public int cameraX;
    public int cameraY;
    public int textReturnScreen;
    int spawnFacing;
    int spawnX;
    int spawnY;
    int heroLevel;
    int targetLevel;
    int ability;
    int checkCount;
    int bonusCount;
	/**
	 * runFight compares gauge with == against this value, so a fighter starts or continues a turn
	 * only while its gauge equals it exactly; setFire resets gauge to 0 when the turn ends.
	 */
    public final int fullGauge;
    public int skillType;
    int finishDelay;
	/**
	 * 1-based action index into actionTable; setFire plays animation action actionNum + 7 for the
	 * skill itself.
	 */
		/**
		 * 0 is an item, 1 a basic attack, and 2 or more is battle skill actionNum - 2.
		 */
    int actionNum;
		/**
		 * Set once a turn is committed; while true, handleBattleKey ignores all keys.
		 */
    boolean inAttack;
    boolean turnInProgress;
	/**
	 * Stage flags read in order by setFire; runFight clears them at turn start but sets
	 * readyToMove and preActionDone true, so the move stage runs first unless the skill type is 5.
	 */
    boolean moveFinished;
    boolean preActionDone;
    boolean readyToMove;
    int targetX;
    int targetY;
    boolean skillFinished;
    boolean hitsSettled;
    boolean returnedHome;
    boolean bossDead;
    /**
     * The fighter whose turn runs; a dialog that returns the game to battle resets its gauge.
     */
    public Fighter attacker;
    Fighter target;
    boolean victory;
    boolean defeat;
    boolean restoreActors;
    boolean followUpPending;
    public SpriteAnimation fightUi;
    public SpriteAnimation commandSprite;
    int drawState2;
		/**
		 * Enemy slots checked for targeting, counted from entries[playerCount]; fighterCount is the end
		 * bound used when auto-picking a target.
		 */
    int enemyCount;
    public int playerCount;
    public int fighterCount;
    public Fighter[] entries;
    public SpriteAnimation[] sprites;
    /**
     * endDialog reads shape 0 of this, together with level 3, to pick the alternate outcome flags
     * after a fight.
     */
    public Fighter playerFighter;
    public int[] drawOrder;
	/**
	 * Indexed [fighters on that side - 1][slot][x or y]; a player-side x is measured from
	 * screenWidth, an enemy x from the left edge.
	 */
    public int[][][] formations;
    Image[] headImages;
	/**
	 * Entry 0 is skipped; after it come 4 shorts per fighter: [0] character type, [1] side (0 is
	 * the player side), [3] level.
	 */
    short[] fightSetup;
	/**
	 * Fighter indices sorted by ascending gauge in sortDrawOrder.
	 */
    public int[] turnOrder;
    /**
     * Key code last sent by pressKey, so the matching keyReleased can be sent on pointer up; 100
     * means none is pending.
     */
    int heldKey = 100;
    int[][] buttonPositions = new int[][]{{105, 265}, {105, 284}, {146, 299}, {184, 265}, {184, 284}};
    /**
     * The ten values 48 to 57 are the MIDP key codes KEY_NUM0 to KEY_NUM9.
     */
    int[] digitCodes = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    /**
     * Coordinates of the tap being decoded, copied from the pointerPressed arguments before any
     * hit test.
     */
    int tapX;
    int tapY;
    int topLine;
    Date clockDate;
    Calendar calendar;
    int[] saveData;
		/**
		 * Row 0 holds item ids and row 1 the matching counts; null when the player owns nothing.
		 */
    /**
     * Item bag. Row 0 holds item ids and row 1 holds the count at the same column. It is null when
     * the bag is empty, and useItem keeps it free of zero-count columns.
     */
    public int[][] itemBag;
    int[] rankColors = new int[]{255, 16776960, 16711680};
    int targetIndex;
    int hintIndex;
    String[] hints = new String[]{"\u6211\u4e00\u76f4\u65e0\u6cd5\u5fd8\u8bb0\u6211\u7684\u5973\u513fSARA\u3002",
            "\u8fd9\u4e2a\u9879\u76ee\u5c31\u662f\u4e3a\u4e86\u7eaa\u5ff5\u6211\u7684\u5973\u513fSARA\u7684\u3002",
            "\u6211\u60f3\u8d77\u6765\u4e86\u5bc6\u7801\u5c31\u662f\u6211\u5973\u513f\u7684\u540d\u5b57SARA\u3002"};
		/**
		 * Energy charged by beginTurn; it is set to 0 for basic attacks, items and skill 3 in
		 * shape 1.
		 */
    int cost;
	/**
	 * Computed in runFight when an automatic fighter picks its action and applied later in setFire
	 * when the skill animation ends.
	 */
    int damage;
		/**
		 * Maps the command cursor commandCursor to a command: 0 attack, 1 defend, 2 escape, 3 skills,
		 * 4 items.
		 */
    public int[] commandOrder;
    public int fightTipWidth;
    boolean returnToBattle;
		/**
		 * Indexed [shape][skill][level][column]: column 7 is the energy cost, 0 and 1 are damage
		 * coefficients, and 13 picks action type 7 or 8.
		 */
    short[][][][] skillData;
    public boolean itemListOpen;
    public int itemCursor;
    public int listOffset;
    public int listRows = 4;
		/**
		 * Usable items built when the item list opens: row 0 ids, row 1 counts; itemCursor is the
		 * cursor.
		 */
    public int[][] usableItems;
		/**
		 * Target cursor, relative to playerCount, always left on a living entry.
		 */
    public int targetCursor;
    public boolean skillListOpen;
		/**
		 * Command-grid cursor 0..4, also used as the commandSprite sequence; sequence 5 is set once a
		 * turn starts.
		 */
    int commandCursor;
    public int skillCursor;
		/**
		 * On 240-wide screens, remembers whether command 2 was entered from 1 or from 4, so that
		 * Up returns there.
		 */
    int commandAbove;
    int[] costs = new int[]{20, 25, 30, 35, 40, 50};
    int[] counters;
    public int baseMagicAttack = 30;
    public int baseMagicDefense = 15;
    public int basePhysicalAttack = 20;
    public int basePhysicalDefense = 15;
    int questIndex;
    int modeIndex;
    public int upgradeTipWidth;
    String[] upgradeNames;
    public int msgMode;
    public int msgStyle;
    public String[] itemNames;
    String[] itemDescriptions;
    short[][] itemEffects;
    short[][] itemLists;
    public int clipWidth;
    public int clipHeight;
    public int clipX;
    public int clipY;
    /**
     * cameraMain.x and cameraMain.y are used as the map's pixel width and height when the camera
     * position is clamped.
     */
    public Camera cameraMain;
    public Camera cameraAlt;
    public Image backgroundImage;
    public boolean moveBack;
    public int backgroundX;
    public Actor hero;
    public Actor[] actorList;
    public int visibleActorCount;
    /**
     * Holds indices into actorList for visible actors. sortActors fills the first visibleActorCount
     * entries and orders them.
     */
    public int[] indexList;
	/**
	 * Normalized by initLevel so every cell is 0 or 1; its row count and row length also size both
	 * map layers.
	 */
    public short[][] mapGrid;
    short[][] animBase;
    short[][][] animFrames;
    short[][][] animMasks;
    short[][] animXs;
    short[][] animYs;
    short[][] animW;
    short[][] animH;
    Image[] walkImages;
   /**
    * When true, run() skips all updates and music, and paint() adds the pause box on top of
    * whatever is drawn.
    */
    boolean paused;
    public GameScreenRenderer renderer;
    public Image backBuffer;
    Graphics graphics;
    public int currentLevel;
    public int fps;
    boolean loading;
    /**
     * On screen 0, the index of the highlighted main menu item; confirm keys run the action for
     * this index.
     */
    public int menuIndex;
    public int loadProgress;
    public int loadSteps = 100;
    public Image backdropImage;
    public Image frameImage;
    public Image cpLogo;
   /**
    * mobileLogoStage, secondLogoStage and cpLogoStage form a chain consumed by successive fading
    * setScreen() calls, so the first two such calls only advance the flags.
    */
    public boolean mobileLogoStage;
    public boolean secondLogoStage;
    public boolean cpLogoStage;
    public boolean soundPromptStage;
    public boolean mainMenuStage;
    public boolean animating;
    int logoMillis = 1200;
    boolean menuReady;
    public long lastTick;
    public boolean needGameData;
    public boolean newGame;
    public boolean textPageOpen;
    public TextLayout pageText;
    public int pageTextY;
    public int pageTextHeight;
    public int pageTextTop;
    /**
     * Row 0 holds flag ids and row 1 their values; a trigger or exit that names a flag needs that
     * flag's value to be 1.
     */
	/**
	 * Two rows: row 0 holds entry indices, row 1 a 0/1 state for each; null until the first
	 * selection creates it.
	 */
    /**
     * Task log. Row 0 holds task ids and row 1 holds 0 while a task is pending or 1 once
     * finishTask has marked it done.
     */
    int[][] taskLog;
    short[][] taskTable;
    int focusSlot = -1;
    int completingTask = -1;
	/**默认字体*/
    public Font font;
    Thread loaderThread;
    public static DirectGraphics directGraphics;
	/**伪随机数发生器*/
    public Random random;
    int dy;
    public final int stateMainMenu = 0;
    final int stateSaveSlots = 1;
    final int stateGame = 2;
    final int stateAbout = 3;
    final int stateHelp = 4;
    final int stateStory = 5;
    final int stateLoading = 6;
    public final int stateMap = 7;
    final int statePlanetLock = 8;
    final int statePassword = 9;
    public final int stateFlight = 10;
    final int stateLedBoard = 11;
    final int stateTextScene = 12;
    final int statePause = 13;
    final int stateFight = 14;
    final int stateGameOver = 15;
    public final int stateTitle = 16;
    public final int stateExitConfirm = 17;
    public final int stateMoreGames = 18;
    public final int stateExitPromo = 19;
    public final int stateMenuConfirm = 20;
    /**
     * Starts at 0, the stateMainMenu value; the state constants above name the other values.
     */
    /**
     * Selects the handler in keyPressed and the hit box layout in pointerPressed.
     */
    int screenState = stateMainMenu;
    public int returnState;
    int baseDelay = 80;
    /**
     * Field initializers run in textual order, so baseDelay already holds 80 when it is copied
     * here.
     */
   /**
    * Target frame length in milliseconds; run() sleeps whatever part of it the frame's work did
    * not use.
    */
    int frameMillis = baseDelay;
    MainMIDlet midlet;
   /**
    * Keeps run() looping; clearing it ends the thread after the current frame.
    */
    boolean running = true;
    /**
     * Blank finals assigned once in the constructor; every size derived there follows from these
     * two values.
     */
    public final int screenWidth;
    public final int screenHeight;
    int lastKey = 100;
    /**
     * Queued message text. setMessage appends each new message with "$" or "/" between it and the
     * text already there.
     */
    public String inputText = "";
    /**
     * One row per exit zone. Column 0 is the level, 1 and 2 the zone's tile origin, 3 its length,
     * 4 the destination, 5 and 6 the spawn tile, 7 the direction the hero must face, 8 the
     * required flag (-1 for none) and 9 the value stored in spawnFacing.
     */
    public short[][] exitTable;
    short[][] mapConfig;
    short[][] stageTable;
    String[] labels;
    /**
     * True while a scripted action runs: startAction sets it and endAction clears it.
     * checkTriggers and checkExits do nothing while it is set.
     */
    public boolean scriptRunning;
    short[] commodityLevel;
    short[][] equipList;
    short[][] equipExValues;
    int[] hp;
    int[] mp;
    int[] exp;
    Actor focusActor;
    short[][] eventStates;
	/**
	 * Snapshot of eventStates column 1 taken at load time, so a new or resumed game can put every
	 * event flag back to its starting value.
	 */
    short[] eventDefaults;
    int padding = 20;
    short[][] actorTypes;
    public SpriteAnimation uiSprite;
    int encounterSteps;
    int battleCounter;
    int stepCounter;
    int growthRate;
    boolean resumeGame;
    boolean effectOn;
    /**
     * The only MIDI Player. It is null whenever stopMusic has run, and playMusic builds a new one
     * only when it is null.
     */
    Player musicPlayer;
    public int musicVolume;
    /**
     * Id of the track that is playing, or -1 after stopMusic. updateMusic compares it with the
     * wanted track to decide whether to restart.
     */
    int currentMusic = -1;

    /**
     * Order matters here: the thread is started last so that run sees every field set above, and
     * the branch chosen by the MainMIDlet flags decides which menu stages are loaded before that
     * point.
     */
    public GameCanvas(MainMIDlet midlet) {

        setFullScreenMode(true);
        logoImages = new Image[11];

        try {
            // Loads the ten images numbered 000 to 009 into slots 0 to 9, and slot 10 gets the
            // sound prompt. A single IOException ends all loading here and is only printed,
            // leaving the later slots and moreImage null.
            for (int i = 0; i < logoImages.length - 1; i++) {
                logoImages[i] = Image.createImage("/IMG_LoGo/00" + i + ".png");
            }
            logoImages[10] = Image.createImage("/IMG_LoGo/soundAsk.png");
            moreImage = Image.createImage("/more.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.midlet = midlet;
        screenWidth = 240;
        clipWidth = screenWidth;
        screenHeight = 320;
        clipHeight = screenHeight;
        // At 240 by 320 the centre is 120, 160, and menuLeft below becomes 160.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        fullGauge = Fighter.MAX_GAUGE;

        menuLeft = screenWidth - 80;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        // The font height depends on the device, so panelHeight is computed rather than fixed: it
        // is 24 plus fontHeight plus 8, so a 16-pixel font gives 48.
        fontHeight = font.getHeight();
        visibleLines = 2;
        lineSpacing = 24;
        // height of the translucent text panel
        panelHeight = (visibleLines - 1) * lineSpacing + fontHeight + 8;

        // 创建随机对象
        random = new Random();
        // 创建日期时间对象
        clockDate = new Date();
        calendar = Calendar.getInstance();
        MainMIDlet.skipLogos = true;

        // Chooses a renderer by exact resolution; a size that matches none of the four leaves
        // renderer null. With the fixed 240 by 320, the MainMenuScreen branch runs.
        if (screenWidth == 176 && screenHeight == 208) {
            renderer = new ScreenMenuA(this);
        } else if (screenWidth == 208 && screenHeight == 208) {
            renderer = new GameScreen(this);
        } else if (screenWidth == 240 && screenHeight == 320) {
            renderer = new MainMenuScreen(this);
        } else if (screenWidth == 320 && screenHeight == 240) {
            renderer = new ScreenMenuD(this);
        }
        // For a debug start, all three menu stages are loaded and the softkey and menu sprites are
        // set to fixed sequences. For states above 6, matrix 8 of "/data_game" is also loaded into
        // actorTypes before a level starts. The sprite calls need stage 1 to have finished, because
        // initMenuStage swallows its exceptions and would leave those sprites null.
        if (MainMIDlet.debugMode) {

            System.out.println("================调试================");
            screenState = stateMap;
            if (screenState == stateMainMenu) {
                resumeGame = true;
                MainMIDlet.debugMode = false;
            }
            newGame = true;
            initMenuStage(0);
            initMenuStage(1);
            initMenuStage(2);
            btnLeft.setSequence(0);
            btnRight.setSequence(1);
            btnSound.setSequence(0);
            btnOptions.setSequence(8);
            mainMenuStage = true;
            needGameData = true;
            menuIndex = 0;
            currentLevel = 0;

            if (screenState > 6) {
                actorTypes = MainMIDlet.loadShortMatrix("/data_game", 8);
                initLevel();
            }
            if (screenState == stateFight) {
                fightCountdown = 9;
                toFight();
            }
        } else if (MainMIDlet.skipLogos) {
            initMenuStage(0);
            initMenuStage(1);
            initMenuStage(2);
            soundPromptStage = true;
            needGameData = true;
        } else if (!MainMIDlet.showCpLogo && !MainMIDlet.cpPartner) {
            mobileLogoStage = true;
            needGameData = true;
            backdropImage = MainMIDlet.createImageFromPath("logo_mobil.png");
        } else {
            initMenuStage(0);
            initMenuStage(1);
            cpLogoStage = true;
            needGameData = true;
            cpLogo = MainMIDlet.loadImage("logo_cp");//载入厂商logo
        }
        // Runs this canvas's run method at priority 5, the normal Java thread priority.
        Thread t = new Thread(this);//开启线程
        t.setPriority(5);//设置优先级
        t.start();//线程开始
    }

    /**
     * Loads menu resources in three stages chosen by i. Stage 0 builds the background sprite.
     * Stage 1 builds the text sprites, the help sprite, the save slot labels and the panel pixel
     * buffers. Any other value builds the back buffer, the help and about text, the UI sprite and
     * the menu controller. step records progress, and any exception is caught and only prints the
     * last step reached, so the remaining fields of that stage stay null and the caller is not
     * told.
     */
    void initMenuStage(int stage) {
        int step = 0;
        try {
            if (stage == 0) {
                step = 1;
                // turn the first row into running sums
                for (int i = 1; i < flightSchedule[0].length; i++) {
                    flightSchedule[0][i] += flightSchedule[0][i - 1];
                }
                step = 2;
                if (MainMIDlet.exitFlag) {
                    menuBackground = MainMIDlet.loadImage("menu_BG");
                } else {
                    menuBackground = Image.createImage("/shouping.png");
                }
                if (screenWidth == 176 || screenWidth == 208) {
                    nameImage = MainMIDlet.loadImage("name");
                }
                // Java evaluates arguments left to right. With menuDataIndex starting at 0, this
                // sprite gets its modules from row 0 of matrix 0, its frames from matrix 1 and its
                // sequences from matrix 2, which leaves the cursor at 3 for stage 1.
                btnStart = new SpriteAnimation(MainMIDlet.loadImage("menu_BG"),
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++)[0],
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++),
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++), this);
                btnStart.setSequence(1);
                step = 21;
                if (screenWidth >= 240 && !MainMIDlet.exitFlag) {
                    shadowImage = MainMIDlet.createImageFromPath("menu_yinZi.png");
                }
                step = 211;
            } else if (stage == 1) {
                // Stage 1 reads matrices 3 to 6 here, then 7 and 8 for the help sprite, so stage 2
                // starts at 9.
                short[] modules = MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++)[0];
                menuPositions = MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++)[0];
                short[][] frames = MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++);
                short[][] sequences = MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++);
                if (MainMIDlet.exitFlag) {
                    // In compact mode the text sprite draws from the image of the background
                    // sprite built in stage 0, so stage 0 must have run first.
                    btnOptions = new SpriteAnimation(btnStart.image, modules, frames, sequences, this);
                } else {
                    btnOptions = new SpriteAnimation(MainMIDlet.loadImage("menu_font"), modules, frames, sequences, this);
                }
                // The option and softkey sprites share one image and one set of data with the text
                // sprite, so each can show its own sequence without loading anything again.
                btnSound = new SpriteAnimation(btnOptions.image, btnOptions.moduleData,
                        btnOptions.frameData, btnOptions.frames, this);
                btnLeft = new SpriteAnimation(btnOptions.image, btnOptions.moduleData,
                        btnOptions.frameData, btnOptions.frames, this);
                btnRight = new SpriteAnimation(btnOptions.image, btnOptions.moduleData,
                        btnOptions.frameData, btnOptions.frames, this);
                step = 22;
                // Null is passed for the sequences, so this sprite has only modules and frames.
                helpMenu = new SpriteAnimation(MainMIDlet.loadImage("menu_help"),
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++)[0],
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++), null, this);
                if (!MainMIDlet.lowMemory) {
                    lookBackImage = MainMIDlet.loadImage("lookBack");
                }
                step = 3;
                memoryNotes = new String[][]{{"\u8bb0\u5fc6\u624b\u518c1", "\u6ca1\u6709\u8bb0\u5f55"},
                        {"\u8bb0\u5fc6\u624b\u518c2", "\u6ca1\u6709\u8bb0\u5f55"},
                        {"\u8bb0\u5fc6\u624b\u518c3", "\u6ca1\u6709\u8bb0\u5f55"}};
                // Each of the three slots is read from a record named "DarkLight" followed by the
                // slot number, then converted to eight ints.
                saveSlotLengths = new int[saveSlotCount];
                saveSlotChapters = new int[saveSlotCount];
                for (int i = 0; i < saveSlotCount; i++) {
                    saveData = MainMIDlet.bytesToInts(MainMIDlet.readRecord("DarkLight" + i), 8);
                    // A non-zero entry 0 marks a used slot, and entry 1 indexes
                    // GameStrings.chapterNames. Unused slots keep their default labels.
                    saveSlotLengths[i] = saveData[0];
                    saveSlotChapters[i] = saveData[1];
                    if (saveData[0] != 0) {
                        // The time text is built from entries 2 to 7, each split into tens and
                        // units so that 7 becomes "07" and 23 stays "23", joined by hyphens. The
                        // empty string after the first tens digit turns the expression into string
                        // concatenation; without it, the tens and units of entry 2 would be added
                        // together as numbers.
                        memoryNotes[i][0] = "\u8bb0\u5fc6" + (i + 1) + ":"
                                + GameStrings.chapterNames[saveData[1]];
                        // saved date and time as two-digit fields
                        memoryNotes[i][1] = saveData[2] / 10 + "" + saveData[2] % 10 + "-"
                                + saveData[3] / 10 + saveData[3] % 10 + "-"
                                + saveData[4] / 10 + saveData[4] % 10 + "-"
                                + saveData[5] / 10 + saveData[5] % 10 + "-"
                                + saveData[6] / 10 + saveData[6] % 10 + "-"
                                + saveData[7] / 10 + saveData[7] % 10;
                    }
                }
                step = 4;
                // Each colour depth gets its own buffers: a line buffer 32 rows high and a panel
                // of screenWidth by panelHeight pixels, with every pixel set to the same constant.
                // At a width of 240 the line buffer holds 7680 entries.
                if (MainMIDlet.isNokia) {
                    pixelBuffer = new short[screenWidth * 32];
                    panelPixels16 = new short[screenWidth * panelHeight];
                    for (int i = 0; i < panelPixels16.length; i++) {
                        panelPixels16[i] = -15806;
                    }
                } else {
                    argbData = new int[screenWidth * 32];
                    panelPixels = new int[screenWidth * panelHeight];
                    for (int i = 0; i < panelPixels.length; i++) {
                        panelPixels[i] = -1304280510;
                    }
                }
            } else {
                numberImage = MainMIDlet.loadImage("num_2");
                // The off-screen buffer matches the screen size and uses the same font as the text
                // layouts below.
                backBuffer = Image.createImage(screenWidth, screenHeight);
                graphics = backBuffer.getGraphics();
                graphics.setFont(font);
                helpPages = new TextLayout[3];
                for (int i = 0; i < helpPages.length; i++) {
                    // Text is wrapped to the screen width minus 30, which is 210 pixels here.
                    helpPages[i] = new TextLayout(GameStrings.helpTexts[i], font, screenWidth - 30, 0);
                }
                aboutPages = new TextLayout[1];
                for (int i = 0; i < aboutPages.length; i++) {
                    aboutPages[i] = new TextLayout(GameStrings.aboutTexts[i], font, screenWidth - 30, 0);
                }
                uiSprite = new SpriteAnimation(MainMIDlet.loadImage("UI"),
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++)[0],
                        MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++), null, this);
                storyReader = new MapView(this);
                // stageTable takes matrix 11, the last one the stages read, which leaves the cursor
                // at 12.
                stageTable = MainMIDlet.loadShortMatrix("/data_menu", menuDataIndex++);
                // Reached only when every load in this stage has succeeded, since an exception
                // jumps past it.
                menuReady = true;
            }
        } catch (Exception e) {
            System.out.println("initMenuErro=" + step);
        }
    }

    /**
     * Prepares the six-layer scrolling background. The scene references are cleared and a
     * collection is requested first, so the old scene's memory can be reclaimed before six new
     * images are allocated. hero must already be set, because it is switched to state 2 at the
     * end.
     */
    void loadMapLayers() {
        cameraAlt = null;
        cameraMain = null;
        System.gc();
        mapLayers = new Image[layerCount];
        // The image paths run from "map/map_1_0" to "map/map_1_5".
        for (int i = 0; i < layerCount; i++) {
            mapLayers[i] = MainMIDlet.createImageFromPath("map/map_1_" + i + "");
        }
        layerInfo = new int[4][layerCount];
        layerInfo[1] = new int[]{1, 2, 4, 8, 0, 8};
        // Layer 0 uses its own height. Layers 1 and 2 sit at screenHeight minus 4, minus layer 4's
        // height, minus 13. Layer 3 sits at screenHeight minus 4 minus layer 4's height, layer 4
        // at screenHeight minus 4, and layer 5 at screenHeight. If layer 4 were 30 high, layers 1
        // to 5 would get 273, 273, 286, 316 and 320.
        layerInfo[3] = new int[]{mapLayers[0].getHeight(),
                screenHeight - 4 - mapLayers[4].getHeight() - 13,
                screenHeight - 4 - mapLayers[4].getHeight() - 13,
                screenHeight - 4 - mapLayers[4].getHeight(), screenHeight - 4, screenHeight};
        for (int i = 0; i < layerCount; i++) {
            // Row 0 starts at minus the layer width, so a 100-pixel layer gets -100.
            layerInfo[0][i] = -mapLayers[i].getWidth();
            // tiles needed to cover the screen width, plus one
            layerInfo[2][i] = (screenWidth + mapLayers[i].getWidth() - 1) / mapLayers[i].getWidth();
            // For example, a 100-pixel layer needs (240 + 99) / 100 = 3 copies, and the increment
            // makes that 4. A layer 240 wide gives 1, then 2.
            layerInfo[2][i]++;
        }
        hero.setAnimation(2);
        // flightTick restarts at 0 for the new background.
        flightTick = 0;
    }

    /**
     * Runs loading work on a LoaderThread at priority 10, the maximum Java thread priority, which
     * is above the priority 5 of the canvas's own thread. Each call creates a new thread and
     * replaces the previous reference.
     */
    void startLoader() {
        loaderThread = new LoopThread(this);
        loaderThread.setPriority(10);
        loaderThread.start();
    }


    /*
     * Builds and resets the game world for the current map on a repaint-driven Canvas. loadGameData
     * reads the shared tables, images and animations once, and initLevel runs it only while needInit
     * is set. initLevel then clears per-map state, loads only the walk images it needs and the 0/1
     * collision script, and builds both map layers through loadMap. After that it creates the hero and
     * enemy actors and applies events. Defeated-enemy flags in enemyDead are indexed per map by the
     * order of type 6, 8 and 9 enemy records; saveEnemyDeadState writes them and initLevel reads them
     * in that same order.
     */
	// Prepares the current map: resets state, builds the map layers, hero and enemies.
	// The step value tells where a failure happened.
	void initLevel() {
		int step = 0;
		// A release is sent for the last key before anything else, so a key still down from the
		// previous screen does not act on the new map.
		keyReleased(lastKey);
		try {
			// Cleared only at the end of a successful run; if an exception reaches the catch,
			// loading stays true.
			loading = true;
			stopMusic();
			System.gc();
			if (needGameData) {
				loadGameData();
			}
			System.gc();
			// Old layers, script and actors are dropped before the new ones load, and gc runs
			// between steps, so the two maps never hold memory at the same time.
			cameraAlt = null;
			cameraMain = null;
			backgroundImage = null;
			mapGrid = null;
			completingTask = -1;
			focusSlot = -1;
			inputText = "";
			bossDead = false;
			textFinished = false;
			textPageOpen = false;
			confirmPending = false;
			corpseWarned = false;
			fightCountdown = 0;
			targetIndex = -1;
			actorList = null;
			step = 1;
			if (lookSprite == null) {
				lookSprite = new SpriteAnimation(MainMIDlet.loadImage("look_ui"), MainMIDlet.loadShortMatrix("/data_lookUi",
						0)[0], MainMIDlet.loadShortMatrix("/data_lookUi", 2), MainMIDlet.loadShortMatrix("/data_lookUi",
						3), this);
				// btnFire shares lookSprite's image and frame tables and differs only in the
				// sequence it plays (7 against 6).
				btnFire = new SpriteAnimation(lookSprite.image, lookSprite.moduleData, lookSprite.frameData, lookSprite.frames, this);
				btnFire.setSequence(7);
				System.gc();
			}
			lookSprite.setSequence(6);
			step = 211111;
			// Progression, event flags, dead-enemy flags, inventory and counters are reset only
			// for a new or resumed game; moving between maps keeps them.
			if (newGame || resumeGame) {
				if (MainMIDlet.debugMode) {
					currentLevel = 0;
					spawnX = 20;
					spawnY = 30;
					spawnFacing = 0;
					newGame = false;

					currentLevel = 2;
					spawnX = 16;
					spawnY = 28;
					spawnFacing = 0;
					newGame = false;

					currentLevel = 4;
					spawnX = 23;
					spawnY = 23;
					spawnFacing = 3;
					newGame = false;

					newGame = false;
				}
				if (!MainMIDlet.debugMode) {
					currentLevel = 0;
					spawnX = 20;
					spawnY = 30;
					spawnFacing = 0;
					// On a fresh start newGame stays true and the intro text is laid out 40 pixels
					// above the bottom edge, inside the side margins.
					if (!resumeGame) {
						newGame = true;
						textScrollY = screenHeight - 40;
						pageText = new TextLayout(labels[0], font, screenWidth - margin * 2, 0);
						pageText.textColor = 255;
						scrollSpeed = 0;
					}
				}
				// restore the initial event flags
				for (int j = 0; j < eventDefaults.length; j++) {
					eventStates[j][1] = eventDefaults[j];
				}
				// clear the defeated-enemy flags of every map
				for (int j = 0; j < enemyDead.length; j++) {
					for (int r = 0; r < enemyDead[j].length; r++) {
						enemyDead[j][r] = 0;
					}
				}
				triggersFired = 0;
				itemBag = null;
				if (MainMIDlet.debugMode) {
					itemBag = new int[][] { { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 } };
				}
				// Two rows of 12 slots, with every entry of row 0 set to 1 and row 1 left at 0.
				upgradeSlots = new int[2][12];
				for (int j = 0; j < upgradeSlots[0].length; j++) {
					upgradeSlots[0][j] = 1;
				}
				step = 2100;
				if (MainMIDlet.debugMode) {
					itemBag = new int[][] { { 0, 1, 2, 3, 4, 5, 6 }, { 10, 10, 10, 10, 10, 10, 10 } };
				}
				step = 2101;
				// The unsigned shift clears the sign bit so the remainder is never negative,
				// giving 32 to 81; for example 130 >>> 0 gives 130 % 50 = 30, plus 32 = 62 steps.
				encounterSteps = (random.nextInt() >>> 1) % 50 + 32;
				stepCounter = 0;
				battleCounter = 0;
				growthRate = 7;
				for (int j = 0; j < scriptActions.length; j++) {
					scriptActions[j][5] = 0;
				}
				questIndex = 0;
				// Maps above 3 use speed 1, and the same test picks heroType = 1 below.
				if (currentLevel > 3) {
					heroLevel = 1;
				}
				else {
					heroLevel = 10;
				}
			}

			if (resumeGame) {
				// loadSavedGame(1) runs before the quest lookup so taskLog is filled from the
				// saved game; loadSavedGame(2) runs later, once the actors exist.
				loadSavedGame(1);
				if (taskLog == null) {
					questIndex = 0;
				}
				else {
					// The loop keeps overwriting, so the last task whose progress is 0 wins; with
					// ids {2, 5, 7} and progress {0, 0, 1}, questIndex becomes 5.
					for (int j = 0; j < taskLog[0].length; j++) {
						if (taskLog[1][j] == 0) {
							questIndex = taskLog[0][j];
						}
					}
				}
				setMessage(labels[taskTable[6][questIndex]], 1, 17, true);
			}
			step = 24444444;
			// The tip height comes from the tipBack image only on the call that loads it; in every
			// other case it is visibleLines rows of lineSpacing plus 12.
			if (!MainMIDlet.lowMemory && tipBack == null) {
				tipBack = MainMIDlet.loadImage("tiShiBack");
				backHeight = tipBack.getHeight();
			}
			else {
				backHeight = lineSpacing * visibleLines + 12;
			}
			taskText = new TextLayout(labels[taskTable[6][questIndex]], font, screenWidth - 50, 0);
			step = 3;

			// keep the hero's stats when moving between maps
			int restoreStats = 0;
			// hp, mp and exp are copied aside because hero is replaced below; they are only
			// carried over on a plain map change.
			if (!newGame && !resumeGame && hero != null) {
				restoreStats = 1;
				hp[0] = hero.hp;
				mp[0] = hero.energy;
				exp[0] = hero.exp;
			}
			// heroType selects the hero's walk image (0 or 1) and is passed as the hero's second
			// constructor argument.
			int heroType = 0;
			if (currentLevel > 3) {
				heroType = 1;
			}

			// load only the walk images needed on this map
			if (MainMIDlet.lowMemory) {
				// Flags mark the hero's image and each enemy's field-1 image; unflagged images are
				// released and gc runs before any new image loads, so old and new sets never
				// overlap.
				for (int j = 0; j < walkImageFlag.length; j++) {
					walkImageFlag[j] = 0;
				}
				if (heroType == 0) {
					walkImageFlag[0] = 1;
					walkImageFlag[1] = 0;
				}
				else {
					walkImageFlag[0] = 0;
					walkImageFlag[1] = 1;
				}
				if (levelEnemies[currentLevel].length > 0) {
					for (int j = 0; j < levelEnemies[currentLevel].length / 11; j++) {
						// Each enemy record is 11 shorts, so j * 11 + 1 is the walk image index of
						// enemy j.
						walkImageFlag[levelEnemies[currentLevel][j * 11 + 1]] = 1;
					}
				}
				for (int j = 0; j < walkImageFlag.length; j++) {
					if (walkImageFlag[j] == 0) {
						walkImages[j] = null;
					}
				}
				System.gc();
				for (int j = 0; j < walkImageFlag.length; j++) {
					if (walkImageFlag[j] == 1 && walkImages[j] == null) {
						walkImages[j] = MainMIDlet.loadImage("walk_character/" + actorTypes[j][0]);
					}
				}
			}
			step = 271111;
			mapGrid = MainMIDlet.loadShortMatrix("/map/data_" + stageTable[currentLevel][0], 0);
			for (int j = 0; j < mapGrid.length; j++) {
				// Every row is scanned up to the length of row 0, so the script is taken to be
				// rectangular.
				for (int r = 0; r < mapGrid[0].length; r++) {
					if (mapGrid[j][r] != 0) {
						mapGrid[j][r] = 1;
					}
				}
			}
			// loadMap must follow the script load, since both layers take their size from
			// mapGrid.
			loadMap();
			hero = new Actor(this, 0, heroType, 0, heroLevel, 0, 0, 0, spawnFacing, 0, spawnX, spawnY);
			if (currentLevel == 33) {
				hero.visible = false;
			}
			if (restoreStats != 0) {
				hero.hp = hp[0];
				hero.energy = mp[0];
				hero.exp = exp[0];
			}

			focusActor = hero;
			// focusCamera sets cameraX and cameraY from the hero's position, and both layers then
			// copy those offsets so they scroll together.
			focusCamera(focusActor.posX, focusActor.posY);

			cameraMain.offsetX = cameraAlt.offsetX = cameraX;
			cameraMain.offsetY = cameraAlt.offsetY = cameraY;
			step = 4;
			short[] enemyInfo = levelEnemies[currentLevel];
			// One slot per 11-short enemy record plus a final slot that always holds the hero.
			actorList = new Actor[enemyInfo.length / 11 + 1];
			indexList = new int[actorList.length];

			// enemies already defeated on this map stay hidden
			int deadIndex = 0;
			for (int j = 0; j < actorList.length - 1; j++) {
				actorList[j] = new Actor(this, enemyInfo[j * 11 + 0], enemyInfo[j * 11 + 1], enemyInfo[j * 11 + 2],
						enemyInfo[j * 11 + 3], enemyInfo[j * 11 + 4], enemyInfo[j * 11 + 5], enemyInfo[j * 11 + 6],
						enemyInfo[j * 11 + 7], enemyInfo[j * 11 + 8], enemyInfo[j * 11 + 9], enemyInfo[j * 11 + 10]);
				// deadIndex advances only when the type test passes, because && short-circuits;
				// with records of types 8, 1, 9 the flags read are enemyDead[map][0] and [1], the
				// same order saveEnemyDeadState writes.
				if ((actorList[j].kind == 8 || actorList[j].kind == 6 || actorList[j].kind == 9) && enemyDead[currentLevel][deadIndex++] == 1) {
					actorList[j].visible = false;
					actorList[j].dead = true;
				}
			}
			step = 5;

			actorList[actorList.length - 1] = hero;
			step = 6;

			if (resumeGame) {
				loadSavedGame(2);
			}
			heroHeadImage = MainMIDlet.loadImage("head/head_" + hero.typeIndex + "_1");
			hero.resumeFacing();

			// Column 0 of eventStates holds the map number, so only this map's events are applied.
			for (int j = 0; j < eventStates.length; j++) {
				if (eventStates[j][0] == currentLevel) {
					setEvent(j, false);
				}
			}
			step = 7;
			sortActors();
			step = 8;
			setRole();
			step = 9;
			refreshUpgradeAvailability();
			if (newGame && !MainMIDlet.lowMemory) {
				backImage = MainMIDlet.loadImage("textBack");
			}

			// loadedMap is recorded only after every step has succeeded.
			loadedMap = currentLevel;
			MainMIDlet.playMusic("", -1);
			System.gc();
			loading = false;
			needGameData = false;
			resumeGame = false;
			targetLevel = -1;
			step = 10;
		}
		catch (Exception e) {
			// The exception is printed with the last step reached; the map stays in whatever
			// partial state it was in.
			System.out.println("\u932f\u8aa4\uff1a" + step + ":" + e.toString());
		}
	}

	// Once the map is built, the hero is the unit the camera and the keys follow
	void setRole() {
		focusActor = hero;
	}

	/**
	 * Walks actorList in the same order initLevel built it, counting only type 6, 8 and 9 actors,
	 * so each flag lines up with its record. Flags are only ever set to 1, never cleared, and it
	 * must still hold the actors of map.
	 */
	void saveEnemyDeadState(int map) {
		int deadIndex = 0;
		for (int i = 0; i < actorList.length; i++) {
			if (actorList[i].kind == 8 || actorList[i].kind == 6 || actorList[i].kind == 9) {
				if (actorList[i].dead) {
					enemyDead[map][deadIndex] = 1;
				}
				deadIndex++;
			}
		}
	}

	void loadGameData() {
		int step = 0;
		try {
			System.gc();
			if (!MainMIDlet.exitFlag) {
				barImage = MainMIDlet.loadImage("color_hpMp");
				expColor = MainMIDlet.loadImage("color_ex");
			}
			step = 1;
			// random-colored noise panels
			int count = 2;
			noiseImages = new Image[count];
			int colorCount = noiseColors.length;
			step = 2;
			for (int n = 0; n < count; n++) {
				// Each panel is a quarter of the screen wide and panelHeight tall, with every
				// pixel drawn in a random color from noiseColors; the unsigned shift keeps the
				// index non-negative.
				noiseImages[n] = Image.createImage(screenWidth >> 2, panelHeight);
				Graphics graphics = noiseImages[n].getGraphics();
				for (int i = 0; i < screenWidth >> 2; i++) {
					for (int j = 0; j < panelHeight; j++) {
						graphics.setColor(noiseColors[(random.nextInt() >>> 1) % colorCount]);
						graphics.drawLine(i, j, i, j);
					}
				}
			}

			step = 3;
			// The matrices in /data_game are read by position, so moving any call shifts every
			// table after it.
			int index = 0;
			eventStates = MainMIDlet.loadShortMatrix("/data_game", index++);
			step = 4;
			pathTable = AnimTables.groupPaths;
			scriptActions = MainMIDlet.loadShortMatrix("/data_game", index++);
			taskTable = MainMIDlet.loadShortMatrix("/data_game", index++);
			itemLists = MainMIDlet.loadShortMatrix("/data_game", index++);
			itemEffects = MainMIDlet.loadShortMatrix("/data_game", index++);
			mapConfig = MainMIDlet.loadShortMatrix("/data_game", index++);
			if (MainMIDlet.exitFlag || screenHeight == 220) {
				// Column 5 of mapConfig drives moveBack in loadMap, so this turns it on for config
				// row 2 when exitFlag is set or the screen is 220 pixels high.
				mapConfig[2][5] = 1;
			}

			step = 5;
			exitTable = MainMIDlet.loadShortMatrix("/data_game", index++);
			actorTypes = MainMIDlet.loadShortMatrix("/data_game", index++);
			step = 6;
			commodityLevel = MainMIDlet.loadShortMatrix("/data_game", index++)[0];
			equipList = MainMIDlet.loadShortMatrix("/data_game", index++);
			equipExValues = MainMIDlet.loadShortMatrix("/data_game", index++);
			step = 7;
			// One matrix index is skipped and never loaded.
			index++;
			fightSetups = MainMIDlet.loadShortMatrix("/data_game", index++);
			magicSpeed = MainMIDlet.loadShortMatrix("/data_game", index++);
			skillData = MapData.skillLevels;
			actionTable = MapData.fightActions;
			ledPattern = MainMIDlet.loadShortMatrix("/data_game", index++);
			step = 8;
			itemNames = GameStrings.itemNames;
			step = 9;
			counters = new int[4];
			step = 10;
			alertSprite = new SpriteAnimation(MainMIDlet.loadImage("tanhao"), MainMIDlet.loadShortMatrix(
					"/data_tanHao", 0)[0], MainMIDlet.loadShortMatrix("/data_tanHao", 2), MainMIDlet.loadShortMatrix(
					"/data_tanHao", 3), this);
			if (!MainMIDlet.exitFlag) {
				press5Sprite = new SpriteAnimation(MainMIDlet.loadImage("press5"), MainMIDlet.loadShortMatrix(
						"/data_press5", 0)[0], MainMIDlet.loadShortMatrix("/data_press5", 2), MainMIDlet.loadShortMatrix(
						"/data_press5", 3), this);
			}
			lookSprite = new SpriteAnimation(MainMIDlet.loadImage("look_ui"), MainMIDlet.loadShortMatrix("/data_lookUi",
					0)[0], MainMIDlet.loadShortMatrix("/data_lookUi", 2), MainMIDlet.loadShortMatrix("/data_lookUi",
					3), this);
			btnFire = new SpriteAnimation(lookSprite.image, lookSprite.moduleData, lookSprite.frameData, lookSprite.frames, this);
			btnFire.setSequence(7);
			cpLogo = null;
			frameImage = null;
			backdropImage = null;
			walkImageCount = actorTypes.length;
			step = 11;
			walkImages = new Image[walkImageCount];
			// With walk sprites on, only the flag array is created here; otherwise every walk
			// image loads up front and stays loaded.
			if (MainMIDlet.lowMemory) {
				// loaded per map in initLevel
				walkImageFlag = new int[walkImageCount];
			}
			else {
				for (int i = 0; i < walkImageCount; i++) {
					walkImages[i] = MainMIDlet.loadImage("walk_character/" + actorTypes[i][0]);
				}
			}
			loadWalkData();
			smallDigits = MainMIDlet.loadImage("num_0");
			styledDigits = MainMIDlet.loadImage("num_1");
			levelEnemies = MainMIDlet.loadShortMatrix("/data_fight", 0);
			step = 12;
			// one defeated flag per enemy of type 6, 8 or 9 on each map
			enemyDead = new short[levelEnemies.length][];
			for (int i = 0; i < levelEnemies.length; i++) {
				short flagCount = 0;
				// The count is taken from field 0 of each 11-short record; a map with enemy types
				// 8, 1 and 9 gets two flags.
				for (int j = 0; j < levelEnemies[i].length / 11; j++) {
					if (levelEnemies[i][11 * j] == 8 || levelEnemies[i][11 * j] == 6 || levelEnemies[i][11 * j] == 9) {
						flagCount++;
					}
				}
				enemyDead[i] = new short[flagCount];
			}
			monsterStats = MainMIDlet.loadShortMatrix("/data_fight", 1);
			characterTable = MainMIDlet.loadShortMatrix("/data_fight", 2);
			fightDrops = MainMIDlet.loadShortMatrix("/data_fight", 3);
			dropWeights = MainMIDlet.loadShortMatrix("/data_fight", 4)[0];
			dropRates = MainMIDlet.loadShortMatrix("/data_fight", 5);
			itemImage = MainMIDlet.loadImage("item");
			bonusLogo = MainMIDlet.loadImage("jiaQiangLogo");
			labels = GameStrings.tipTexts;
			upgradeLevels = MapData.upgradeLevels;
			upgradeNames = GameStrings.upgradeNames;
			skillTipText = new TextLayout(font);
			// item descriptions built from the item effect table
			itemDescriptions = new String[itemEffects.length];
			for (int i = 0; i < itemDescriptions.length; i++) {
				// Column 2 selects the text. For 0 the hp amount in column 0 and the mp amount in
				// column 1 are each appended only when nonzero, so both can appear and a row with
				// neither gives an empty string. Types 1 to 8 get fixed texts, and every other
				// value falls to the last one.
				if (itemEffects[i][2] == 0) {
					itemDescriptions[i] = "";
					if (itemEffects[i][0] != 0) {
						itemDescriptions[i] = itemDescriptions[i] + "\u8865\u5145\u751f\u547d\u503c" + itemEffects[i][0]
								+ "\u70b9\u3002";
					}
					if (itemEffects[i][1] != 0) {
						itemDescriptions[i] = itemDescriptions[i] + "\u8865\u5145\u9b54\u6cd5\u503c" + itemEffects[i][1]
								+ "\u70b9\u3002";
					}
				}
				else if (itemEffects[i][2] == 1) {
					itemDescriptions[i] = "\u89e3\u6bd2\u836f\u5242\u3002";
				}
				else if (itemEffects[i][2] == 2) {
					itemDescriptions[i] = "\u89e3\u9ebb\u9189\u836f\u5242\u3002";
				}
				else if (itemEffects[i][2] == 3) {
					itemDescriptions[i] = "\u89e3\u51b0\u51bb\u5242\u3002";
				}
				else if (itemEffects[i][2] == 4) {
					itemDescriptions[i] = "\u654c\u4eba\u5168\u4f53\u9020\u6210\u8109\u51b2\u4f24\u5bb3\u3002";
				}
				else if (itemEffects[i][2] == 5) {
					itemDescriptions[i] = "\u5bf9\u654c\u4eba\u5355\u4f53\u9020\u6210\u7206\u70b8\u4f24\u5bb3\u3002";
				}
				else if (itemEffects[i][2] == 6) {
					itemDescriptions[i] = "\u6709\u4e00\u5b9a\u51e0\u7387\u4f7f\u654c\u4eba\u4e2d\u6bd2\u3002";
				}
				else if (itemEffects[i][2] == 7) {
					itemDescriptions[i] = "\u6709\u4e00\u5b9a\u51e0\u7387\u8ba9\u654c\u4eba\u9ebb\u75f9\u3002";
				}
				else if (itemEffects[i][2] == 8) {
					itemDescriptions[i] = "\u6709\u4e00\u5b9a\u51e0\u7387\u8ba9\u654c\u4eba\u7684\u56de\u5408\u901f\u5ea6\u53d8\u6162\u3002";
				}
				else {
					itemDescriptions[i] = "\u7528\u4e8e\u5f3a\u5316\u7684\u788e\u7247\u3002";
				}
			}
			eventDefaults = new short[eventStates.length];
			for (int i = 0; i < eventDefaults.length; i++) {
				eventDefaults[i] = eventStates[i][1];
			}
			itemTipBox = new TextLayout(font);
			// Two entries each, though only index 0 is used in this code, as the holding place for
			// the hero's stats across a map change.
			hp = new int[2];
			mp = new int[2];
			exp = new int[2];
		}
		catch (Exception e) {
			// Only the step number is printed; fields assigned before the failure keep their
			// values and later ones stay unset.
			System.out.println("intFirstDateErro=" + step);
		}
	}

	// Sums the bonus of inventory entries above 14 into five bonus slots.
	void computeItemBonus() {
		// A fresh array is made on every call, so totals never pile up across calls. Items 15 to
		// 19 feed slots 0 to 4 by their row-1 amount; for example item 17 with amount 3 adds 3 to
		// materialCounts[2].
		this.materialCounts = new int[5];
		if (itemBag != null) {
			for (int i = 0; i < itemBag[0].length; i++) {
				if (itemBag[0][i] > 14) {
					this.materialCounts[itemBag[0][i] - 15] += itemBag[1][i];
				}
			}
		}
		// Upgrade availability is recomputed only after the new totals exist.
		refreshUpgradeAvailability();
	}

	// Builds the two map layers of the current map from its configuration row.
	void loadMap() {
		// stageTable gives the config row. mapConfig column 0 names the image set, 1 and 3 give the
		// layer modes, 2 picks the second layer's image, and 4 and 5 set background and scrolling.
		short map = stageTable[currentLevel][0];
		Image image;
		short[] frameData;
		short[][] frameTable;
		short mainMode;
		// Mode -1 uses the shared map image with table index 1 of mapValue; any other value loads
		// the set's own _0 files with table index 2 and uses the value as the mode.
		if (mapConfig[map][1] == -1) {
			image = MainMIDlet.loadImage("map/map");
			frameData = MainMIDlet.loadShortMatrix("/map/mapValue", 0)[0];
			frameTable = MainMIDlet.loadShortMatrix("/map/mapValue", 1);
			mainMode = 0;
		}
		else {
			image = MainMIDlet.loadImage("map/map_" + mapConfig[map][0] + "_0");
			frameData = MainMIDlet.loadShortMatrix("/map/mapValue_" + mapConfig[map][0] + "_0", 0)[0];
			frameTable = MainMIDlet.loadShortMatrix("/map/mapValue_" + mapConfig[map][0] + "_0", 2);
			mainMode = mapConfig[map][1];
		}
		// Both layers get the script's column and row counts times 8 and times 4; a 40 by 30
		// script gives 320 by 240 and 160 by 120.
		cameraMain = new Camera(image, frameData, frameTable, mapGrid[0].length * 8, mapGrid.length * 8,
				mapGrid[0].length * 4, mapGrid.length * 4, mainMode, this);
		// If column 2 is neither 1 nor 2, the second layer reuses the first layer's image.
		if (mapConfig[map][2] == 1) {
			image = MainMIDlet.loadImage("map/map_" + mapConfig[map][0] + "_1");
		}
		else if (mapConfig[map][2] == 2) {
			image = MainMIDlet.loadImage("map/map");
		}
		short altMode;
		if (mapConfig[map][3] == -1) {
			frameData = MainMIDlet.loadShortMatrix("/map/mapValue_" + mapConfig[map][0] + "_1", 0)[0];
			frameTable = MainMIDlet.loadShortMatrix("/map/mapValue_" + mapConfig[map][0] + "_1", 2);
			altMode = 0;
		}
		else if (mapConfig[map][3] == -2) {
			frameData = MainMIDlet.loadShortMatrix("/map/mapValue", 0)[0];
			frameTable = MainMIDlet.loadShortMatrix("/map/mapValue", 1);
			altMode = 0;
		}
		else {
			altMode = mapConfig[map][3];
		}
		cameraAlt = new Camera(image, frameData, frameTable, mapGrid[0].length * 8, mapGrid.length * 8,
				mapGrid[0].length * 4, mapGrid.length * 4, altMode, this);
		if (mapConfig[map][4] == 1) {
			backgroundImage = MainMIDlet.loadImage("map/map_4_bg");
		}
		else {
			backgroundImage = null;
		}
		if (mapConfig[map][5] == 1) {
			moveBack = true;
		}
		else {
			moveBack = false;
		}
		// A layer narrower than the screen always sets moveBack, whatever column 5 says.
		if (cameraMain.screenWidth < screenWidth) {
			moveBack = true;
		}
		// The offsets take the current cameraX and cameraY; initLevel sets them again after
		// focusing on the hero.
		cameraMain.offsetX = cameraAlt.offsetX = cameraX;
		cameraMain.offsetY = cameraAlt.offsetY = cameraY;
	}


    /*
     * Runs the game's screen state machine on a MIDP Canvas: run() is the frame loop that picks an
     * update per screenState, then repaints, where paint() draws the current screen through
     * drawScene() or, while a fade is active, a translucent overlay on a snapshot in backBuffer.
     * setScreen() is the one entry point for screen changes; it decides whether to switch at once,
     * start a fade, or first build a mini-game stage, and it frees or reloads menu and game images to
     * save memory. loadSavedGame() fills level tables and actors from a saved record, reading
     * saveData in a fixed order through the shared cursor dataPos. setEvent() shows or hides actor
     * groups from eventStates.
     */
   /**
    * Part 1 reads the saved record for slot selectedSlot into saveData and fills level parameters and
    * tables; any other part applies hero values and actor positions from the same saveData, so
    * part 1 must run first and dataPos must not be reset between the two calls. Each read
    * pre-increments dataPos, so the first table value comes from index 31.
    */
   void loadSavedGame(int part) {
      int count;
      int row;
      int col;
      int index;
      if (part == 1) {
         // The record is read as int values, using the length stored in saveSlotLengths for this slot.
         this.saveData = MainMIDlet.bytesToInts(MainMIDlet.readRecord("DarkLight" + this.selectedSlot), this.saveSlotLengths[this.selectedSlot]);
         this.currentLevel = this.saveData[1];
         this.spawnX = this.saveData[8];
         this.spawnY = this.saveData[9];
         this.spawnFacing = this.saveData[10];
         this.heroLevel = this.saveData[11];
         this.triggersFired = this.saveData[15];
         this.dataPos = 30;

         // Inventory rows are stored interleaved: one value for row 0, then one for row 1, per
         // slot.
         for (count = 0; count < this.upgradeSlots[0].length; ++count) {
            this.upgradeSlots[0][count] = this.saveData[++this.dataPos];
            this.upgradeSlots[1][count] = this.saveData[++this.dataPos];
         }

         // A count of 0 means the level has no bonus table, and itemBag becomes null;
         // setScreen checks for that null before using it.
         count = this.saveData[++this.dataPos];
         if (count == 0) {
            this.itemBag = null;
         } else {
            // With a count of 3, all 3 values of row 0 are read, then all 3 of row 1, so six ints
            // in total.
            this.itemBag = new int[2][count];

            for (row = 0; row < 2; ++row) {
               for (col = 0; col < count; ++col) {
                  this.itemBag[row][col] = this.saveData[++this.dataPos];
               }
            }
         }

         // Same layout as the bonus table: a count, then row 0 and row 1 in full; 0 leaves
         // taskLog null.
         count = this.saveData[++this.dataPos];
         if (count == 0) {
            this.taskLog = null;
         } else {
            this.taskLog = new int[2][count];

            for (row = 0; row < 2; ++row) {
               for (col = 0; col < count; ++col) {
                  this.taskLog[row][col] = this.saveData[++this.dataPos];
               }
            }
         }

         for (count = 0; count < this.scriptActions.length; ++count) {
            this.scriptActions[count][5] = (short)this.saveData[++this.dataPos];
         }

         // Restores each event's state flag, which setEvent() reads and toggles.
         for (count = 0; count < this.eventStates.length; ++count) {
            this.eventStates[count][1] = (short)this.saveData[++this.dataPos];
         }

         for (count = 0; count < this.enemyDead.length; ++count) {
            for (index = 0; index < this.enemyDead[count].length; ++index) {
               this.enemyDead[count][index] = (short)this.saveData[++this.dataPos];
            }
         }
      } else {
         this.hero.hp = this.saveData[12];
         this.hero.energy = this.saveData[13];
         this.hero.exp = this.saveData[14];

         // The last actor in actorList gets nothing from the record; every other actor uses four
         // ints: tile x, tile y, animation, alive flag.
         for (count = 0; count < this.actorList.length - 1; ++count) {
            // Converts a tile coordinate to the centre of an 8-pixel cell: tile 3 gives 3*8+4 =
            // 28.
            this.actorList[count].posX = this.saveData[++this.dataPos] * 8 + 4;
            this.actorList[count].posY = this.saveData[++this.dataPos] * 8 + 4;
            this.actorList[count].setAnimation(this.saveData[++this.dataPos]);
            // An alive flag of 0 hides the actor as well as killing it; a non-zero flag only
            // clears dead, so visibility stays as it was.
            if (this.saveData[++this.dataPos] == 0) {
               this.actorList[count].dead = true;
               this.actorList[count].visible = false;
            } else {
               this.actorList[count].dead = false;
            }
         }
      }

   }

   /**
    * Shows or hides every actor whose groupId appears in eventStates[eventId] from index 2 onward;
    * index 1 is the event's state flag. With flag 0, enabling hides the group and disabling shows
    * it; with a non-zero flag the effect is the reverse. Only an enabling call flips the flag
    * afterwards, so calling it twice with enable restores the first visibility. A negative id does
    * nothing, and any exception is caught and logged with the stage number it reached.
    */
   void setEvent(int eventId, boolean enable) {
      int stage = 0;

      try {
         if (eventId < 0) {
            return;
         }

         stage = 1;
         System.out.println("设置事件：" + eventId);
         stage = 1;

         for (int actor = 0; actor < this.actorList.length; ++actor) {
            for (int slot = 2; slot < this.eventStates[eventId].length; ++slot) {
               if (this.actorList[actor].groupId == this.eventStates[eventId][slot]) {
                  if (this.eventStates[eventId][1] == 0) {
                     if (enable) {
                        this.actorList[actor].dead = true;
                        this.actorList[actor].visible = false;
                     } else {
                        this.actorList[actor].dead = false;
                        this.actorList[actor].visible = true;
                     }
                  } else if (!enable) {
                     this.actorList[actor].dead = true;
                     this.actorList[actor].visible = false;
                  } else {
                     this.actorList[actor].dead = false;
                     this.actorList[actor].visible = true;
                  }
               }
            }
         }

         stage = 2;
         if (enable) {
            if (this.eventStates[eventId][1] == 0) {
               this.eventStates[eventId][1] = 1;
            } else {
               this.eventStates[eventId][1] = 0;
            }
         }

         stage = 3;
      } catch (Exception e) {
         System.out.println("setEventErro=" + stage);
      }

   }

   /**
    * 加载走动数据
    **/
   void loadWalkData() {
      // Builds one entry per actorTypes row; the data file for a row is named by actorTypes[row][0].
      int length = this.actorTypes.length;
      int count = 0;
      this.animBase = new short[length][];
      this.animXs = new short[length][];
      this.animYs = new short[length][];
      this.animW = new short[length][];
      this.animH = new short[length][];
      this.animFrames = new short[length][][];
      this.animMasks = new short[length][][];

      for (int index = 0; index < length; ++index) {
         try {
            // Section 0 of the file is the base module table for this figure.
            this.animBase[index] = MainMIDlet.loadShortMatrix("/walk_character/data_" + this.actorTypes[index][0], 0)[0];
            // Section 1 holds the collision boxes, 8 shorts per box, of which only the first four
            // are kept, as x, y, width and height; 24 shorts give 3 boxes.
            short[] boxes = MainMIDlet.loadShortMatrix("/walk_character/data_" + this.actorTypes[index][0], 1)[0];
            count = boxes.length / 8;
            this.animXs[index] = new short[count];
            this.animYs[index] = new short[count];
            this.animW[index] = new short[count];
            this.animH[index] = new short[count];

            for (int box = 0; box < count; ++box) {
               this.animXs[index][box] = boxes[box * 8 + 0];
               this.animYs[index][box] = boxes[box * 8 + 1];
               this.animW[index][box] = boxes[box * 8 + 2];
               this.animH[index][box] = boxes[box * 8 + 3];
            }

            boxes = null;
            // Sections 2 and 3 hold the frame and mask tables.
            this.animFrames[index] = MainMIDlet.loadShortMatrix("/walk_character/data_" + this.actorTypes[index][0], 2);
            this.animMasks[index] = MainMIDlet.loadShortMatrix("/walk_character/data_" + this.actorTypes[index][0], 3);
            int row = this.animMasks[index].length;

            while (--row >= 0) {
               int col = this.animMasks[index][row].length;

               // values are stored as unsigned bytes
               while (--col >= 0) {
                  // Masking with 255 turns a sign-extended byte into 0..255, so a stored -1
                  // becomes 255.
                  this.animMasks[index][row][col] &= 255;
               }
            }
         } catch (Exception e) {
            // A failed load is logged and skipped, so later rows still load; the failed row's
            // arrays may stay null or be only partly filled.
            System.out.println("忽略形象：" + index);
         }
      }

   }

   protected void paint(Graphics g) {
      int i;
      // During a fade the frozen snapshot in backBuffer is drawn and a translucent layer is laid
      // over the full screen.
      if (this.fading) {
         g.drawImage(this.backBuffer, 0, 0, 0);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         if (MainMIDlet.isNokia) {
            // In a 4444 pixel the top 4 bits are alpha, so fadeLevel sets opacity over black
            // colour bits.
            short color = (short)(this.fadeLevel << 12);

            for (i = 0; i < pixelBuffer.length; ++i) {
               pixelBuffer[i] = color;
            }

            // The overlay is drawn in strips of 32 rows until screenHeight is covered, reusing the
            // same buffer for each strip.
            for (i = 0; i < this.screenHeight; i += 32) {
               directGraphics = DirectUtils.getDirectGraphics(g);
               directGraphics.drawPixels(pixelBuffer, true, 0, this.screenWidth, 0, i, this.screenWidth, 32, 0, 4444);
            }
         } else {
            for (i = 0; i < this.argbData.length; ++i) {
               this.argbData[i] = this.alphaColors[this.fadeLevel / 3];
            }

            // Strips of 32 rows, as on the Nokia path, until screenHeight is covered.
            for (i = 0; i < this.screenHeight; i += 32) {
               g.drawRGB(this.argbData, 0, this.screenWidth, 0, i, this.screenWidth, 32, true);
            }
         }
      } else {
         this.drawScene(g, this.screenState);
      }

      if (this.paused) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         // The box width comes from the hint text plus 20 pixels; left / 2 and top >> 1 centre it,
         // so with a 240 by 320 screen and a 120-pixel box the box starts at (60, 135).
         int boxWidth = this.font.stringWidth("按右软键继续") + 20;
         int left = this.screenWidth - boxWidth;
         int top = this.screenHeight - 50;
         this.renderer.drawBorderBox(g, left / 2, top >> 1, boxWidth, 50);
         // The title is anchored by its bottom edge 2 pixels above the centre line and the hint by
         // its top edge 2 pixels below it, so the two lines sit on either side of the middle.
         MainMIDlet.drawOutlinedString(g, "游戏暂停中", 16777215, 0, this.screenWidth >> 1, (this.screenHeight >> 1) - 2, 33, 1);
         if (MainMIDlet.touchEnabled) {
            MainMIDlet.drawOutlinedString(g, "点击屏幕继续", 16777215, 0, this.screenWidth >> 1, (this.screenHeight >> 1) + 2, 17, 1);
         } else {
            MainMIDlet.drawOutlinedString(g, "按右软键继续", 16777215, 0, this.screenWidth >> 1, (this.screenHeight >> 1) + 2, 17, 1);
         }
      }

      // When the real canvas is larger than the logical screen, the right and bottom margins are
      // filled with a flat colour so stale pixels never show.
      int width = this.getWidth();
      int height = this.getHeight();
      if (this.screenWidth < width) {
         g.setClip(0, 0, width, height);
         g.setColor(8421504);
         g.fillRect(this.screenWidth, 0, width - this.screenWidth, height);
      }

      if (this.screenHeight < height) {
         g.setClip(0, 0, width, height);
         g.setColor(8421504);
         g.fillRect(0, this.screenHeight, this.screenWidth, height - this.screenHeight);
      }

   }

      /**
       * Draws one frame of the given screen state; states with no case draw nothing here. Several
       * menu states add the loading overlay on top unless MainMIDlet.exitFlag is set or, for
       * states 1 and 4, returnState is non-zero.
       */
      void drawScene(Graphics g, int state) {
       g.setFont(font);
       g.setClip(0, 0, screenWidth, screenHeight);

       switch (state) {
           case stateMainMenu: {
               renderer.paintStartScreen(g);
               break;
           }

           case stateSaveSlots: {
               renderer.paintSaveSlots(g);
               if (returnState == stateMainMenu && !MainMIDlet.exitFlag) {
                   renderer.paintStartScreen(g);
               }
               break;
           }

           case stateAbout: {
               renderer.paintInfoPages(g, aboutPages, aboutTabIcons);
               if (!MainMIDlet.exitFlag) {
                   renderer.paintStartScreen(g);
               }
               break;
           }

           case stateHelp: {
               renderer.paintInfoPages(g, helpPages, helpTabIcons);
               if (returnState == stateMainMenu && !MainMIDlet.exitFlag) {
                   renderer.paintStartScreen(g);
               }
               break;
           }

           case stateStory: {
               storyReader.paint(g);
               if (!MainMIDlet.exitFlag) {
                   renderer.paintStartScreen(g);
               }
               break;
           }

           case stateLoading: {
               renderer.paintLoadingBar(g);
               break;
           }

           case stateMap: {
               renderer.paintMapScreen(g);
               break;
           }

           case statePlanetLock: {
               renderer.paintPlanetLock(g);
               break;
           }

           case statePassword: {
               renderer.paintPassword(g);
               break;
           }

           case stateFlight: {
               renderer.paintFlight(g);
               break;
           }

           case stateLedBoard: {
               renderer.paintMapScreen(g);
               renderer.paintLedBoard(g);
               break;
           }

           case stateTextScene: {
               renderer.paintTextScene(g);
               break;
           }

           case statePause: {
               renderer.paintPauseMenu(g);
               break;
           }

           case stateFight: {
               renderer.paintFight(g);
               break;
           }

           case stateGameOver: {
               renderer.paintGameOver(g);
               break;
           }

           case stateTitle: {
               renderer.paintTitleAnimation(g);
               break;
           }

           case stateExitConfirm: {
               renderer.drawExitConfirm(g, screenWidth, screenHeight);
               break;
           }

           case stateExitPromo: {
               // The promo background loads on first use and is kept; if loading fails it stays
               // null and loading is tried again on the next frame.
               if (moreBackImage == null) {
                   try {
                       moreBackImage = Image.createImage("/moreBack.png");
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
               renderer.drawExitPromo(g, screenWidth, screenHeight, moreBackImage);
               break;
           }

           case stateMenuConfirm: {
               renderer.drawReturnToMenuConfirm(g, screenWidth, screenHeight);
               break;
           }
       }

       // This check reads the screenState field, not the state argument, and skips the overlay on
       // screen 6.
       if (inputText != "" && screenState != stateLoading) {
           renderer.paintMessageBox(g);
       }
   }

    /**
     * Drops the menu images so memory can be reclaimed; setScreen() reloads them when returning to
     * screen 0.
     */
    void releaseImages() {
        btnStart.image = null;
        nameImage = null;
        btnOptions.image = null;
        btnSound.image = null;
        btnLeft.image = null;
        btnRight.image = null;
    }

    /**
     * Changes screens: records the requested screen and the previous one, then either switches at
     * once, starts a fade, or builds a stage before switching, and afterwards frees or reloads
     * images for the new screen. Any exception is caught and logged with the stage number reached,
     * so a failure can leave screenState unchanged.
     */
    void setScreen(int screen) {
        System.gc();

        int stage = 0;
        try {
            // The back buffer is created on the first call and kept; it receives the scene
            // snapshots that paint() fades over.
            if (this.backBuffer == null) {
                this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                this.graphics = this.backBuffer.getGraphics();
                this.graphics.setFont(this.font);
            }

            stage = 1;
            this.nextScreen = screen;
            this.previousScreen = this.screenState;
            stage = 2;
            // Coming back to the menu from a screen outside the menu group resets the menu button
            // animations and menuIndex.
            if (this.nextScreen == stateMainMenu && this.previousScreen != stateSaveSlots && this.previousScreen != stateHelp && this.previousScreen != stateExitConfirm && this.previousScreen != stateMoreGames && this.previousScreen != stateAbout && this.previousScreen != stateStory && this.btnLeft != null) {
                this.btnLeft.setSequence(0);
                this.btnRight.setSequence(1);
                this.btnSound.setSequence(0);
                this.btnOptions.setSequence(8);
                this.btnStart.setSequence(1);
                this.menuIndex = 0;
            }

            stage = 3;
            // Leaving screen 12 or 13 for screen 7 switches at once, with no fade.
            if (this.previousScreen == stateTextScene && this.nextScreen == stateMap) {
                this.screenState = this.nextScreen;
            } else if (this.previousScreen == statePause && this.nextScreen == stateMap) {
                this.screenState = this.nextScreen;
            } else if (this.previousScreen != statePlanetLock && this.previousScreen != statePassword) {
                if(this.nextScreen == statePlanetLock){
                    // The current screen is drawn into backBuffer before the switch, so the stage
                    // setup starts from a snapshot of the outgoing screen.
                    drawScene(this.graphics, this.screenState);
                    this.screenState = this.nextScreen;
                    this.initPlanetLock();
                }else if(this.nextScreen == statePassword){
                    drawScene(this.graphics, this.screenState);
                    this.screenState = this.nextScreen;
                    this.initPasswordEntry();
                }else if (this.nextScreen == stateLedBoard) {
                    this.initLed();
                    this.screenState = this.nextScreen;
                } else if (this.nextScreen == statePause) {
                    this.screenState = this.nextScreen;
                    // Only arriving from screen 7 resets the item page: first entry of the item
                    // bag, or -1 when the bag is empty.
                    if (this.previousScreen == stateMap) {
                        this.pauseTab = 0;
                        this.selectedItem = 0;
                        if (this.itemBag != null) {
                            this.setItemText(this.itemBag[0][this.selectedItem], this.selectedItem, this.itemTipWidth);
                        } else {
                            this.setItemText(-1, this.selectedItem, this.itemTipWidth);
                        }

                        this.lookSprite.setSequence(4);
                        this.panelY = this.panelClosedY;
                        this.panelClosing = false;
                        this.panelOpening = false;
                        this.computeItemBonus();
                    }
                } else if (this.nextScreen != stateSaveSlots && this.nextScreen != 2 && this.nextScreen != stateStory && this.nextScreen != stateHelp && this.nextScreen != stateAbout && this.nextScreen != statePause && (this.nextScreen != stateMainMenu || this.previousScreen == statePause || this.previousScreen == stateMainMenu || this.previousScreen == stateGameOver)) {
                    // screenState is not changed in this branch; it only sets fading and snapshots
                    // the outgoing screen, and the first one or two such calls only advance the
                    // mobileLogoStage and secondLogoStage chain.
                    this.fadeReturning = false;
                    this.fadeLevel = 1;
                    if (this.mobileLogoStage) {
                        this.mobileLogoStage = false;
                        this.secondLogoStage = true;
                    } else if (this.secondLogoStage) {
                        this.secondLogoStage = false;
                        this.cpLogoStage = true;
                    } else {
                        this.fading = true;
                        this.drawScene(this.graphics, this.screenState);
                    }
                } else {
                    this.screenState = this.nextScreen;
                }
            } else {
                this.screenState = this.nextScreen;
            }

            stage = 4;
            // Entering screen 6 frees all menu art; lookBackImage is freed only in low-memory mode.
            if (this.nextScreen == stateLoading) {
                this.shadowImage = null;
                this.btnRight.image = null;
                this.btnLeft.image = null;
                this.btnSound.image = null;
                this.btnOptions.image = null;
                if (MainMIDlet.lowMemory) {
                    this.lookBackImage = null;
                }

                this.btnStart.image = null;
                this.nameImage = null;
                this.menuBackground = null;
                System.gc();
            }

            stage = 5;
            if (this.screenState == stateGameOver) {
                this.gameOverImage = null;
                System.gc();
            }

            // Returning to the menu while game cameras still exist tears the game down first.
            if (this.cameraMain != null && this.nextScreen == stateMainMenu) {
                this.releaseGame();
                System.gc();
            }

            // Menu art is reloaded only if it was freed, which btnStart.image being null signals.
            if (this.nextScreen == stateMainMenu && this.btnStart != null && this.btnStart.image == null) {
                // The shadow image is loaded only on screens at least 240 pixels wide, and
                // nameImage only at a width of exactly 208.
                if (this.screenWidth >= 240 && !MainMIDlet.exitFlag) {
                    this.shadowImage = MainMIDlet.createImageFromPath("menu_yinZi.png");
                }

                this.btnStart.image = MainMIDlet.loadImage("menu_BG");
                this.helpMenu.image = MainMIDlet.loadImage("menu_help");
                if (this.screenWidth == 208) {
                    this.nameImage = MainMIDlet.loadImage("name");
                }

                if (MainMIDlet.exitFlag) {
                    this.btnOptions.image = this.btnStart.image;
                } else {
                    // All four buttons share one font image, so the image is loaded once.
                    Image fontImage = MainMIDlet.loadImage("menu_font");
                    this.btnRight.image = fontImage;
                    this.btnLeft.image = fontImage;
                    this.btnSound.image = fontImage;
                    this.btnOptions.image = fontImage;
                }
            }

            // Leaving screen 12 clears its selection and light image.
            if (this.previousScreen == stateTextScene) {
                this.speakerId = -1;
                this.speakerImage = null;
            }
        } catch (Exception e) {
            System.out.println("setScreenActionErro=" + stage);
            System.out.println(e.toString());
        }

    }

   /**
    * Resets the stars round: row 2 gets a fixed table, row 3 a zeroed array as long as row 0, and
    * row 4 random digits. Row 4 must already hold at least as many entries as row 0.
    */
   void initStars() {
      this.planets[2] = new int[]{40, 80, 120, 140, 195, 180, 205};
      this.planets[3] = new int[this.planets[0].length];

      for (int i = 0; i < this.planets[0].length; ++i) {
         // The unsigned shift clears the sign bit, so the remainder is always 0..9.
         this.planets[4][i] = (this.random.nextInt() >>> 1) % 10;
      }

      this.planetLocked = false;
      this.zoomingOut = false;
   }

   /**
    * Releases game graphics and cameras; it reads both cameras' sprites first, so cameraMain and
    * cameraAlt must both be set when it is called.
    */
   void releaseGame() {
      SpriteAnimation mainSprite = this.cameraMain.sprite;
      SpriteAnimation altSprite = this.cameraAlt.sprite;
      this.fightUi = null;
      this.commandSprite = null;
      this.fightBackground = null;
      altSprite.image = null;
      mainSprite.image = null;
      this.cameraAlt = null;
      this.cameraMain = null;
      this.backgroundImage = null;
      this.lookSprite = null;
      this.btnFire = null;
      // In low-memory mode the images loaded by initLookUi() are freed too.
      if (MainMIDlet.lowMemory) {
         this.itemImage = null;
         this.bonusLogo = null;
         this.helpMenu.image = null;
      }

      System.gc();
   }

   /**
    * Loads the game UI and map, then aligns both cameras on cameraX and cameraY.
    */
   void initLookUi() {
      this.uiSprite.image = MainMIDlet.loadImage("UI");
      this.loadMap();
      this.cameraAlt.offsetX = this.cameraX;
      this.cameraMain.offsetX = this.cameraX;
      this.cameraAlt.offsetY = this.cameraY;
      this.cameraMain.offsetY = this.cameraY;
      this.lookSprite = new SpriteAnimation(MainMIDlet.loadImage("look_ui"), MainMIDlet.loadShortMatrix("/data_lookUi", 0)[0], MainMIDlet.loadShortMatrix("/data_lookUi", 2), MainMIDlet.loadShortMatrix("/data_lookUi", 3), this);
      this.lookSprite.setSequence(6);
      if (!MainMIDlet.lowMemory) {
         this.lookBackImage = MainMIDlet.loadImage("lookBack");
      }

      // btnFire shares lookSprite's image and tables, so it costs no extra image memory, but it
      // keeps its own sequence.
      this.btnFire = new SpriteAnimation(this.lookSprite.image, this.lookSprite.moduleData, this.lookSprite.frameData, this.lookSprite.frames, this);
      this.btnFire.setSequence(7);
      if (MainMIDlet.lowMemory) {
         this.helpMenu.image = MainMIDlet.loadImage("menu_help");
         this.itemImage = MainMIDlet.loadImage("item");
         this.bonusLogo = MainMIDlet.loadImage("jiaQiangLogo");
      }

      System.gc();
   }

   /**
    * Sets up the first mini-game, with one number sprite per zoomDivisors entry, all sharing one image
    * and table set.
    */
   void initPlanetLock() {
      this.releaseGame();
      this.game0Back = MainMIDlet.loadImage("game_0_back");
      this.planetSprites = new SpriteAnimation[this.zoomDivisors.length];
      Image numImage = MainMIDlet.loadImage("game_1_num");
      short[] modules = MainMIDlet.loadShortMatrix("/data_game_1_num", 0)[0];
      short[][] frameData = MainMIDlet.loadShortMatrix("/data_game_1_num", 2);
      short[][] frames = MainMIDlet.loadShortMatrix("/data_game_1_num", 3);

      for (int i = 0; i < this.zoomDivisors.length; ++i) {
         this.planetSprites[i] = new SpriteAnimation(numImage, modules, frameData, frames, this);
      }

      this.zoomStep = -1;
      this.zoomWidth = lockMinWidth;
      this.zoomHeight = lockMinHeight;

      // Picks the first entry for which screenWidth*10 / zoomDivisors[i] reaches 24: with width 240 and
      // entries {120, 90}, 2400/120 = 20 fails and 2400/90 = 26 passes, giving index 1. Some entry
      // must pass, and none may be 0.
      do {
         ++this.zoomStep;
      } while (this.screenWidth * 10 / this.zoomDivisors[this.zoomStep] < lockMinWidth);

      this.zoomX = lockHomeX;
      this.zoomY = lockHomeY;
      this.initStars();
      this.zoomingIn = true;
   }

   /**
    * Sets up the second mini-game from two sprite sets, with no frame tables, and starts name
    * entry.
    */
   void initPasswordEntry() {
      this.releaseGame();
      this.zoomingOut = false;
      short[] backModules = MainMIDlet.loadShortMatrix("/data_game_2_back", 0)[0];
      short[][] backFrameData = MainMIDlet.loadShortMatrix("/data_game_2_back", 2);
      this.passwordBackSprite = new SpriteAnimation(MainMIDlet.loadImage("game_1_back"), backModules, backFrameData, null, this);
      short[] numModules = MainMIDlet.loadShortMatrix("/data_game_2_num", 0)[0];
      short[][] numFrameData = MainMIDlet.loadShortMatrix("/data_game_2_num", 2);
      this.passwordCharSprite = new SpriteAnimation(MainMIDlet.loadImage("game_2_num"), numModules, numFrameData, null, this);
      this.zoomStep = -1;
      this.zoomWidth = passwordMinWidth;
      this.zoomHeight = passwordMinHeight;

      // Same search as initPlanetLock with a threshold of 82: width 176 and entry 20 give 1760/20 =
      // 88, so index 0.
      do {
         ++this.zoomStep;
      } while (this.screenWidth * 10 / this.zoomDivisors[this.zoomStep] < passwordMinWidth);

      // Unlike the first stage, these positions are offset by the camera position.
      this.zoomX = passwordHomeX + this.cameraX;
      this.zoomY = passwordHomeY + this.cameraY;
      this.resetPassword();
      this.zoomingIn = true;
   }

   /**
    * Starts password entry with a 4-character buffer whose first character is 'Q'; the rest stay '\0'.
    */
   void resetPassword() {
      this.rewindAfterNotice = false;
      this.enteredChars = new char[4];
      this.enteredChars[0] = 'Q';
      this.charCol = 0;
      this.charRow = 0;
      this.entryIndex = 0;
   }

   /**
    * Places the LED display relative to the camera and creates a zeroed board with the same shape
    * as ledPattern, which must have at least one row.
    */
   void initLed() {
      this.ledX = this.baseX + this.cameraX;
      this.ledY = this.baseY + this.cameraY;
      this.board = new short[this.ledPattern.length][this.ledPattern[0].length];
      this.ledMatched = 0;
      this.boardImage = MainMIDlet.loadImage("LED_B");
   }

   /**
    * Frame loop: while the pause dialog is open, updates and music stop but the screen is still
    * redrawn. serviceRepaints() makes paint() finish before the frame is timed.
    */
   public void run() {
      while(this.running) {
         long startTime = System.currentTimeMillis();
         ++this.fps;
         // During a fade only updateFade() runs, and the screen's own update does not.
         if (!this.paused) {
            if (this.fading) {
               this.updateFade();
            } else {
               if (this.inputText != "" && this.screenState != stateLoading) {
                  this.updateDialog();
               }

               switch(this.screenState) {
               case stateMainMenu:
                  this.updateAnimation();
                  break;
               case stateSaveSlots:
               case 2:
               case stateAbout:
               case stateHelp:
               case stateStory:
                  this.updateMenus();
                  break;
               case stateLoading:
                  this.updateLoading();
                  break;
               case stateMap:
                  this.updateGame();
                  break;
               case statePlanetLock:
                  this.updatePlanetLock();
                  break;
               case statePassword:
                  this.updatePasswordEntry();
                  break;
               case stateFlight:
                  this.updateScroll();
                  break;
               case stateLedBoard:
                  this.updateBoard();
                  break;
               case stateTextScene:
                  this.updateTextScene();
                  break;
               case statePause:
                  this.updatePauseMenu();
                  break;
               case stateFight:
                  this.runFight();
               case stateGameOver:
               default:
                  break;
               // Screen 16 counts 60 frames and then returns to the menu; with a frameMillis of 50
               // that is about 3 seconds.
               case stateTitle:
                  ++this.titleTicks;
                  if (this.titleTicks > 60) {
                     this.soundPromptStage = false;
                     this.mainMenuStage = true;
                     this.screenState = stateMainMenu;
                     this.nameImage = null;
                     this.logoImages = null;
                  }
               }
            }
         }

         this.repaint();
         this.serviceRepaints();
         if (!this.paused && !this.fading) {
            this.updateMusic();
         }

         // With a frameMillis of 50 and 30 ms of work, the loop sleeps 20 ms; a frame that runs
         // over budget does not sleep.
         long sleepTime = this.frameMillis - (System.currentTimeMillis() - startTime);
         if (sleepTime > 0L) {
            try {
               Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }


    /*
     * Per-frame update logic for a MIDP canvas game: screen fades, the startup logo chain, menu button
     * animations, the loading countdown, a planet-lock zoom sequence, parallax scrolling, a sliding
     * panel, a tile-reveal board, the main actor and camera step, and a rising text crawl. The update
     * methods share fields, chiefly screenState (the active screen), nextScreen, fadeLevel and
     * actionId, which picks a row of scriptActions whose columns choose dialog text, portraits, level
     * jumps and spawn cells. Screen changes are requested through setScreen, and updateFade performs
     * the real switch at full fade, so new resources load while the screen is covered.
     */
  /* Fades out, switches to nextScreen at full fade, then fades back in. */
  final void updateFade() {
    // True on exactly one call per fade: the call that reaches 15 leaves fadeReturning false, the
    // next sets it, and the call after that switches screens and then drops fadeLevel to 10.
    // Trace: 0, 5, 10, 15, 15 (turn), switch and 10, 5, 0.
    if (fadeReturning && fadeLevel >= 15) {
      // step records how far the switch got, so the catch can print the step that failed.
      int step = 0;
      try {
        // Leaving the scroll screen releases its layer images and offsets.
        if (screenState == stateFlight) {
          mapLayers = null;
          layerInfo = null;
        }
        step = 1;
        // Only the screen-6 target keeps a loading picture, chosen by column 3 of the current
        // level's stageTable row and skipped in low memory.
        if (nextScreen == stateLoading) {
          if (!MainMIDlet.lowMemory) {
            loadingImage = MainMIDlet.loadImage(new StringBuffer().append("load/load_").append(stageTable[currentLevel][3]).toString());
          }
        } else {
          loadingImage = null;
        }
        step = 2;
        if (nextScreen == stateFlight) {
          loadMapLayers();
        } else if (nextScreen == stateMainMenu) {
          // Each fade into screen 0 advances the startup chain one stage: mobileLogoStage,
          // secondLogoStage, cpLogoStage, soundPromptStage, then mainMenuStage.
          if (mobileLogoStage) {
            mobileLogoStage = false;
            secondLogoStage = true;
          } else if (secondLogoStage) {
            secondLogoStage = false;
            cpLogoStage = true;
          } else if (cpLogoStage) {
            cpLogoStage = false;
            soundPromptStage = true;
          } else if (soundPromptStage) {
            soundPromptStage = false;
            mainMenuStage = true;
            System.gc();
          }
        } else if (nextScreen == stateMap) {
          if (newGame && screenState == stateMap && textFinished) {
            backImage = null;
            newGame = false;
          }
          // Action handling below runs only on screens 7 or 10 with scriptRunning set and an action of
          // kind 2; in every other case only a switch away from screen 14 ends the fight.
          if (screenState != stateMap && screenState != stateFlight || !scriptRunning || scriptActions[actionId][6] != 2) {
            if (screenState == stateFight) {
              exitFight();
            }
          } else if (textPageOpen) {
            if (!newGame) {
              backImage = null;
              // Action 125 chains straight into the dialog of action 126 instead of ending.
              if (actionId == 125) {
                actionId = 126;
                openDialog();
              } else {
                if (scriptActions[actionId][11] != -1) {
                  endAction();
                }
                textPageOpen = false;
              }
            }
          } else if (scriptActions[actionId][8] == -1) {
            openDialog();
          } else {
            // Columns 11 to 14 give the target level, spawn cell x, spawn cell y and animation;
            // the event unit's data is saved in heroLevel.
            targetLevel = scriptActions[actionId][11];
            spawnX = scriptActions[actionId][12];
            spawnY = scriptActions[actionId][13];
            spawnFacing = scriptActions[actionId][14];
            heroLevel = hero.dataIndex;
            if (targetLevel == -1) {
              // Cells are 8 pixels wide and +4 centres the unit in its cell: cell 3 becomes pixel
              // 28.
              hero.posX = spawnX * 8 + 4;
              hero.posY = spawnY * 8 + 4;
              hero.setAnimation(spawnFacing);
              focusCamera(hero.posX, hero.posY);
              // Both cameras take the same offsets so layers and actors scroll together.
              cameraMain.offsetX = cameraAlt.offsetX = cameraX;
              cameraMain.offsetY = cameraAlt.offsetY = cameraY;
              sortActors();
            }
          }
          // Defeated units of the level being left are saved before initLevel replaces it.
          if (targetLevel != -1 && currentLevel != targetLevel) {
            saveEnemyDeadState(currentLevel);
            loading = true;
            currentLevel = targetLevel;
            initLevel();
          }
          // Actors of groups 8, 9 and 10 go back to their start positions; the flag stays set
          // until the fade-in ends, where it starts action 60.
          if (restoreActors) {
            for (int i = 0; i < actorList.length; i++) {
              if (actorList[i].groupId == 8 || actorList[i].groupId == 9 || actorList[i].groupId == 10) {
                actorList[i].posX = actorList[i].startX;
                actorList[i].posY = actorList[i].startY;
              }
            }
            sortActors();
          }
        } else if (nextScreen == stateFight) {
          toFight();
        } else if (nextScreen == stateGameOver) {
          // The unsigned shift clears the sign bit so the remainder is never negative, giving a
          // prize count from 32 to 81.
          encounterSteps = (random.nextInt() >>> 1) % 50 + 32;
          stepCounter = 0;
          battleCounter = 0;
          growthRate = 7;
          cameraAlt = null;
          cameraMain = null;
          backgroundImage = null;
          releaseFight();
          System.gc();
          if (!MainMIDlet.exitFlag) {
            gameOverImage = MainMIDlet.loadImage("binfail");
          }
        } else if (soundPromptStage) {
          // Resets the clip to the whole offscreen image before the new screen is drawn.
          graphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        }
        step = 3;
        // screenState changes before drawScene so that call sees the new screen; an exception
        // earlier leaves the old screenState in place.
        screenState = nextScreen;
        drawScene(graphics, nextScreen);
      } catch (Exception ex) {
        System.out.println(new StringBuffer().append("runAlphaErro=").append(step).toString());
      }
    }
    if (!fadeReturning) {
      if (fadeLevel >= 15) {
        fadeReturning = true;
        // Screen 6 with newGame set jumps to 7 at the peak and resets the frame counter fps.
        if (screenState == stateLoading && newGame) {
          screenState = stateMap;
          fading = false;
          fps = 0;
        }
      } else {
        fadeLevel += 5;
        if (fadeLevel >= 15) {
          fadeLevel = 15;
        }
      }
    } else {
      // Fade-in; when it reaches 0 the fade is over, input blocking via fading ends and fps
      // restarts.
      fadeLevel -= 5;
      if (fadeLevel <= 0) {
        fadeLevel = 0;
        fadeReturning = false;
        fading = false;
        fps = 0;
        if (screenState == stateMap) {
          if (scriptRunning) {
            // On screen 7 with scriptRunning, a finished kind-2 action or previousScreen of 14 ends the
            // action, then pending restore and follow-up actions 60 and 61 start.
            if (!textPageOpen && scriptActions[actionId][6] == 2) {
              endAction();
            }
            if (previousScreen == stateFight) {
              endAction();
            }
            if (restoreActors) {
              restoreActors = false;
              startAction(60);
            }
            if (followUpPending) {
              followUpPending = false;
              startAction(61);
            }
          } else if (previousScreen == stateFight && triggersFired == 4) {
            triggersFired = 0;
            startAction(154);
          }
        }
      }
    }
  }

  /* Sets up the text box for the current action's line, with or without a portrait. */
  void openDialog() {
    // The label chosen by column 10 wraps to the screen width minus a margin on each side.
    pageText = new TextLayout(labels[scriptActions[actionId][10]], font, screenWidth - margin * 2, 0);
    pageTextTop = 20;
    scrollSpeed = 0;
    textPageOpen = true;
    pageTextY = screenHeight - pageTextTop - 28;
    // This assignment overrides the one above; only the low-memory portrait branch recomputes
    // pageTextY.
    pageTextY = 500;
    // Column 9 of -1 means no portrait, so the plain text background is used.
    if (scriptActions[actionId][9] == -1) {
      hasPortrait = false;
      if (!MainMIDlet.lowMemory) {
        backImage = MainMIDlet.loadImage("textBack");
      }
    } else if (!MainMIDlet.lowMemory) {
      hasPortrait = true;
      backImage = MainMIDlet.loadImage(new StringBuffer().append("load/load_").append(scriptActions[actionId][9]).toString());
      // A portrait pushes the text box down to 5 pixels below it, which shrinks pageTextHeight.
      pageTextTop = backImage.getHeight() + 5;
    } else {
      hasPortrait = false;
      pageTextY = screenHeight - pageTextTop - 28;
    }
    // With the default pageTextTop of 20 and a 320-pixel screen, pageTextHeight is 272.
    pageTextHeight = screenHeight - pageTextTop - 28;
  }

  /**
   * Drives the startup logos: each stage loads its backdrop once, then calls setScreen with the
   * current screen after more than logoMillis milliseconds since lastTick. In the mainMenuStage stage
   * it instead returns menu buttons to their idle sequences when a one-shot sequence ends.
   */
  void updateAnimation() {
    if (animating) {
      if (mobileLogoStage) {
        if (frameImage == null) {
          initMenuStage(0);
          frameImage = backdropImage;
        }
        if (System.currentTimeMillis() - lastTick > logoMillis && frameImage != null) {
          setScreen(screenState);
          lastTick = System.currentTimeMillis();
        }
      } else if (secondLogoStage) {
        if (cpLogo == null) {
          initMenuStage(1);
          cpLogo = backdropImage;
        }
        // Unlike the other stages, the cpLogoStage branch below never refreshes lastTick and waits for
        // menuReady rather than an image.
        if (System.currentTimeMillis() - lastTick > logoMillis && cpLogo != null) {
          setScreen(screenState);
          lastTick = System.currentTimeMillis();
        }
      } else if (cpLogoStage) {
        if (!menuReady) {
          initMenuStage(2);
        }
        if (System.currentTimeMillis() - lastTick > logoMillis && menuReady) {
          setScreen(screenState);
        }
      } else if (mainMenuStage) {
        btnStart.nextFrame();
        btnLeft.nextFrame();
        if (btnLeft.atEnd && (btnLeft.sequence == 2 || btnLeft.sequence == 3)) {
          btnLeft.setSequence(0);
        }
        btnRight.nextFrame();
        if (btnRight.atEnd && (btnRight.sequence == 4 || btnRight.sequence == 6 || btnRight.sequence == 7)) {
          btnRight.setSequence(1);
        }
        btnOptions.nextFrame();
        // Options sequences come in groups of five from 8; a finished non-base sequence returns to
        // its group's base, so 11 goes to 8 and 14 goes to 13.
        if (btnOptions.atEnd && (btnOptions.sequence - 8) % 5 != 0) {
          btnOptions.setSequence((btnOptions.sequence - 8) / 5 * 5 + 8);
        }
        btnSound.nextFrame();
        if (btnSound.atEnd && btnSound.sequence != 0) {
          btnSound.setSequence(0);
        }
      }
    }
  }

  /**
   * Advances the menu buttons; a set exitFlag acts as if every sequence had ended, so pending
   * transitions happen at once. The end of start sequence 3 sends left and right into sequences 2
   * and 4, and the end of right sequence 4 calls setScreen(returnState).
   */
  void updateMenus() {
    btnStart.nextFrame();
    if (btnStart.atEnd || MainMIDlet.exitFlag) {
      if (btnStart.sequence == 0) {
        btnStart.setSequence(2);
      } else if (btnStart.sequence == 3) {
        btnStart.setSequence(1);
        btnLeft.setSequence(2);
        btnRight.setSequence(4);
      }
    }
    btnLeft.nextFrame();
    if ((btnLeft.atEnd || MainMIDlet.exitFlag) && (btnLeft.sequence == 2 || btnLeft.sequence == 3)) {
      btnLeft.setSequence(0);
    }
    btnRight.nextFrame();
    if (btnRight.atEnd || MainMIDlet.exitFlag) {
      if (btnRight.sequence == 4) {
        btnRight.setSequence(1);
        setScreen(returnState);
      } else if (btnRight.sequence == 5) {
        btnRight.setSequence(0);
        btnStart.setSequence(0);
      }
    }
    btnOptions.nextFrame();
    btnSound.nextFrame();
  }

  /**
   * Starts the loop thread if needed and runs at 20 ms per frame while loadProgress counts up to
   * loadSteps; once loading is false it switches to screen 7, restores frameMillis from
   * baseDelay and drops the thread reference.
   */
  void updateLoading() {
    if (loaderThread == null) {
      startLoader();
    }
    frameMillis = 20;
    if (loadProgress < loadSteps) {
      loadProgress++;
    } else if (!loading) {
      setScreen(stateMap);
      frameMillis = baseDelay;
      loaderThread = null;
    }
    System.gc();
  }

  /* Zooms in on the planet, then counts down the lock on each target. */
  void updatePlanetLock() {
    if (zoomingIn) {
      if (zoomStep >= zoomDivisors.length) {
        setMessage("\u73b0\u5728\u6b63\u5728\u9501\u5b9a\u884c\u661f", 0, 0, false);
        zoomingIn = false;
      } else {
        if (zoomStep < zoomDivisors.length) {
          // With a 240-pixel width and a zoomDivisors entry of 100, zoomWidth becomes 24.
          zoomWidth = screenWidth * 10 / zoomDivisors[zoomStep];
          zoomHeight = screenHeight * 10 / zoomDivisors[zoomStep];
          zoomStep++;
        }
        // Target point the zoom closes on: the screen centre less the camera offset.
        int goalX = centerX - cameraX;
        int goalY = centerY - cameraY;
        if (zoomX < goalX) {
          // Halves the gap each frame and snaps when under 4: from 0 toward 100 it goes 50, 75,
          // 87, 93, 96, 98, then 100.
          zoomX += goalX - zoomX >> 1;
          if (goalX - zoomX < 4) {
            zoomX = goalX;
          }
        } else if (zoomX > goalX) {
          zoomX -= zoomX - goalX >> 1;
          if (zoomX - goalX < 4) {
            zoomX = goalX;
          }
        }
        if (zoomY < goalY) {
          zoomY += goalY - zoomY >> 1;
          if (goalY - zoomY < 4) {
            zoomY = goalY;
          }
        } else if (zoomY > goalY) {
          zoomY -= zoomY - goalY >> 1;
          if (zoomY - goalY < 4) {
            zoomY = goalY;
          }
        }
        // After the last zoomDivisors entry the position snaps exactly onto the target.
        if (zoomStep >= zoomDivisors.length) {
          zoomX = goalX;
          zoomY = goalY;
        }
      }
    } else if (zoomingOut) {
      // The zoom-back ends only when the point sits exactly at 159, 207 and the size has shrunk to
      // at most 24 by 14; it then starts action 2 and returns to screen 7.
      if (zoomX == lockHomeX && zoomY == lockHomeY && zoomWidth <= lockMinWidth && zoomHeight <= lockMinHeight) {
        planetSprites = null;
        game0Back = null;
        startAction(2);
        planetLocked = false;
        System.gc();
        initLookUi();
        setScreen(stateMap);
      } else {
        int goalX = lockHomeX;
        int goalY = lockHomeY;
        if (zoomX < goalX) {
          zoomX += goalX - zoomX >> 1;
          if (goalX - zoomX < 4) {
            zoomX = goalX;
          }
        } else if (zoomX > goalX) {
          zoomX -= zoomX - goalX >> 1;
          if (zoomX - goalX < 4) {
            zoomX = goalX;
          }
        }
        if (zoomY < goalY) {
          zoomY += goalY - zoomY >> 1;
          if (goalY - zoomY < 4) {
            zoomY = goalY;
          }
        } else if (zoomY > goalY) {
          zoomY -= zoomY - goalY >> 1;
          if (zoomY - goalY < 4) {
            zoomY = goalY;
          }
        }
        // Walks zoomDivisors backward one entry per frame, with the size held at no less than 24 by 14.
        if (zoomWidth > lockMinWidth || zoomHeight > lockMinHeight) {
          zoomWidth = screenWidth * 10 / zoomDivisors[zoomStep];
          zoomHeight = screenHeight * 10 / zoomDivisors[zoomStep];
          zoomStep--;
          if (zoomStep < 0) {
            zoomStep = 0;
            zoomWidth = lockMinWidth;
            zoomHeight = lockMinHeight;
          }
          if (zoomWidth < lockMinWidth) {
            zoomWidth = lockMinWidth;
          }
          if (zoomHeight < lockMinHeight) {
            zoomHeight = lockMinHeight;
          }
        }
      }
    } else if (!planetLocked && inputText == "") {
      for (int i = 0; i < planets[0].length; i++) {
        planetSprites[i].nextFrame();
        // An unlocked planet with a countdown from 5 to 9 shows sequence 0; a countdown under 5 or
        // a locked planet shows sequence 1; counts of 10 or more keep their sequence.
        if (planets[2][i] >= 5 && planets[3][i] != 1) {
          if (planets[2][i] < 10 && planetSprites[i].sequence != 0) {
            planetSprites[i].setSequence(0);
          }
        } else if (planetSprites[i].sequence != 1) {
          planetSprites[i].setSequence(1);
        }
      }
      // Success is judged by the last planet's state alone.
      if (planets[3][planets[0].length - 1] == 0) {
        for (int i = 0; i < planets[0].length; i++) {
          // Unlocked countdowns fall every frame above 10 and every other frame at 10 or below;
          // any reaching 0 fails the lock, restarts it and ends this frame.
          if (planets[2][i] > 0 && planets[3][i] == 0 && (planets[2][i] > 10 || fps % 2 == 0)) {
            planets[2][i]--;
            if (planets[2][i] <= 0) {
              setMessage("\u9501\u5b9a\u884c\u661f\u5931\u8d25\uff01/\u9700\u8981\u91cd\u65b0\u9501\u5b9a\uff01/\u73b0\u5728\u6b63\u5728\u9501\u5b9a\u884c\u661f",
                      0, 0, false);
              initStars();
              return;
            }
          }
        }
      } else {
        setMessage("\u884c\u661f\u9501\u5b9a\u6210\u529f!", 0, 0, false);
        planetLocked = true;
      }
    }
  }

  /**
   * Same phases as updatePlanetLock with other messages and targets. When the point is above its
   * target it moves there in one step, since subtracting the whole gap leaves exactly the target;
   * only approaches from below halve the gap.
   */
  void updatePasswordEntry() {
    if (zoomingIn) {
      if (zoomStep >= zoomDivisors.length) {
        setMessage("\u7cfb\u7edf\u5173\u95ed\uff0c\u8bf7\u8f93\u5165\u5bc6\u7801\u542f\u52a8\uff01", 0, 0, false);
        zoomingIn = false;
      } else {
        if (zoomStep < zoomDivisors.length) {
          zoomWidth = screenWidth * 10 / zoomDivisors[zoomStep];
          zoomHeight = screenHeight * 10 / zoomDivisors[zoomStep];
          zoomStep++;
        }
        int goalX = centerX - cameraX;
        int goalY = centerY - cameraY;
        if (zoomX < goalX) {
          zoomX += goalX - zoomX >> 1;
          if (goalX - zoomX < 4) {
            zoomX = goalX;
          }
        } else if (zoomX > goalX) {
          zoomX -= zoomX - goalX;
          if (zoomX - goalX < 4) {
            zoomX = goalX;
          }
        }
        if (zoomY < goalY) {
          zoomY += goalY - zoomY >> 1;
          if (goalY - zoomY < 4) {
            zoomY = goalY;
          }
        } else if (zoomY > goalY) {
          zoomY -= zoomY - goalY;
          if (zoomY - goalY < 4) {
            zoomY = goalY;
          }
        }
        if (zoomStep >= zoomDivisors.length) {
          zoomX = goalX;
          zoomY = goalY;
        }
      }
    } else if (zoomingOut) {
      if (zoomX == passwordHomeX + cameraX && zoomY == passwordHomeY + cameraY && zoomWidth <= passwordMinWidth && zoomHeight <= passwordMinHeight) {
        passwordBackSprite = null;
        passwordCharSprite = null;
        game0Back = null;
        planetLocked = false;
        initLookUi();
        setScreen(stateMap);
      } else {
        int goalX = passwordHomeX + cameraX;
        int goalY = passwordHomeY + cameraY;
        if (zoomX < goalX) {
          zoomX += goalX - zoomX >> 1;
          if (goalX - zoomX < 4) {
            zoomX = goalX;
          }
        } else if (zoomX > goalX) {
          zoomX -= zoomX - goalX;
          if (zoomX - goalX < 4) {
            zoomX = goalX;
          }
        }
        if (zoomY < goalY) {
          zoomY += goalY - zoomY >> 1;
          if (goalY - zoomY < 4) {
            zoomY = goalY;
          }
        } else if (zoomY > goalY) {
          zoomY -= zoomY - goalY;
          if (zoomY - goalY < 4) {
            zoomY = goalY;
          }
        }
        // Walks zoomDivisors backward with the size held at no less than 82 by 54.
        if (zoomWidth > passwordMinWidth || zoomHeight > passwordMinHeight) {
          zoomWidth = screenWidth * 10 / zoomDivisors[zoomStep];
          zoomHeight = screenHeight * 10 / zoomDivisors[zoomStep];
          zoomStep--;
          if (zoomWidth < passwordMinWidth) {
            zoomWidth = passwordMinWidth;
          }
          if (zoomHeight < passwordMinHeight) {
            zoomHeight = passwordMinHeight;
          }
        }
      }
    }
  }

  /**
   * Advances six parallax layers and, on screen 10, either fires scripted actions by frame count
   * or runs the action step.
   */
  void updateScroll() {
    for (int i = 0; i < layerCount; i++) {
      layerInfo[0][i] += layerInfo[1][i];
      if (layerInfo[0][i] > 0) {
        // Wrapping by the image width keeps each offset at or below zero: with width 176, offset
        // -1 plus speed 2 gives 1 and wraps to -175.
        layerInfo[0][i] -= mapLayers[i].getWidth();
      }
    }
    if (screenState == stateFlight) {
      if (!scriptRunning) {
        flightTick++;
        for (int i = 0; i < flightSchedule[0].length; i++) {
          // The break starts at most one scripted action per frame and restarts fps.
          if (flightTick == flightSchedule[0][i]) {
            startAction(flightSchedule[1][i]);
            fps = 0;
            break;
          }
        }
      } else if (inputText == "" && !fading) {
        updateActions();
      }
    }
    // Every 20th frame posts key code 53, the number 5 key in MIDP.
    if (fps % 20 == 19) {
      keyPressed(53);
    }
  }

  /**
   * Animates the fire button or pulses taskMarkerX, then drives the look sprite and slides the panel.
   * The end of look sequence 4 slides the panel up to panelOpenY; once panelClosing has slid it down to
   * mode, sequence 5 plays and its end switches to screen 7.
   */
  void updatePauseMenu() {
    int step = 0;
    try {
      if (pauseTab == 0) {
        btnFire.nextFrame();
      } else if (pauseTab == 1) {
        // taskMarkerX bounces between taskMarkerMinX and taskMarkerMaxX in steps of 4, and
        // taskMarkerLeftward and taskMarkerRightward give its direction.
        if (taskMarkerLeftward) {
          if (taskMarkerX == taskMarkerMinX) {
            taskMarkerRightward = true;
            taskMarkerLeftward = false;
          } else {
            taskMarkerX -= 4;
            if (taskMarkerX < taskMarkerMinX) {
              taskMarkerX = taskMarkerMinX;
            }
          }
        } else if (taskMarkerRightward) {
          if (taskMarkerX == taskMarkerMaxX) {
            taskMarkerRightward = false;
            taskMarkerLeftward = true;
          } else {
            taskMarkerX += 4;
            if (taskMarkerX > taskMarkerMaxX) {
              taskMarkerX = taskMarkerMaxX;
            }
          }
        } else {
          taskMarkerRightward = true;
          taskMarkerX = taskMarkerMinX;
        }
      }
      step = 1;
      lookSprite.nextFrame();
      step = 2;
      if (lookSprite.atEnd) {
        if (lookSprite.sequence == 4) {
          lookSprite.setSequence(0);
          panelOpening = true;
        } else if (lookSprite.sequence == 5) {
          lookSprite.setSequence(6);
          setScreen(stateMap);
        }
      }
      step = 3;
      if (panelOpening) {
        if (panelY > panelOpenY) {
          // Moves half the remaining gap but at least 8 and clamps: panelY 100 toward 20 goes 60,
          // 40, 30, 22, then 20.
          int delta = panelY - panelOpenY >> 1;
          if (delta < 8) {
            delta = 8;
          }
          panelY -= delta;
          if (panelY < panelOpenY) {
            panelY = panelOpenY;
          }
        } else {
          panelOpening = false;
        }
      } else if (panelClosing) {
        if (panelY < panelClosedY) {
          int delta = panelClosedY - panelY >> 1;
          if (delta < 8) {
            delta = 8;
          }
          panelY += delta;
          if (panelY > panelClosedY) {
            panelY = panelClosedY;
          }
        } else {
          panelClosing = false;
          lookSprite.setSequence(5);
        }
      }
      step = 4;
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("runLook:").append(step).toString());
    }
  }

  /* Randomly copies tiles from ledPattern into board until the two match. */
  void updateBoard() {
    // Once every tile matches, it waits until ledDoneTicks passes 5, sets event 2 and goes to screen 9,
    // releasing the board.
    if (ledMatched == board.length * board[0].length) {
      ledDoneTicks++;
      if (ledDoneTicks > 5) {
        setEvent(2, true);
        sortActors();
        setScreen(statePassword);
        board = null;
        boardImage = null;
      }
    } else {
      ledMatched = 0;
      for (int i = board.length - 1; i >= 0; i--) {
        for (int j = board[0].length - 1; j >= 0; j--) {
          if (board[i][j] != ledPattern[i][j]) {
            // Each mismatched tile has a 3 in 10 chance per frame of taking its final value.
            if ((random.nextInt() >>> 1) % 10 < 3) {
              board[i][j] = ledPattern[i][j];
            }
          } else {
            ledMatched++;
          }
        }
      }
      // Near completion the board is replaced by the ledPattern array itself and the count forced
      // to full, which starts the wait above.
      if (ledMatched > board.length * board[0].length - 5) {
        board = ledPattern;
        ledMatched = board.length * board[0].length;
        ledDoneTicks = 0;
      }
    }
  }

  /**
   * Screen 7 (textReturnScreen) updates actors from last to first and screen 10 scrolls the layers;
   * lineScroll then eases down to lineScrollTarget by 4 per frame and elapsed counts frames.
   */
  void updateTextScene() {
    if (textReturnScreen == stateMap) {
      for (int i = actorList.length - 1; i >= 0; i--) {
        actorList[i].update();
      }
    } else if (textReturnScreen == stateFlight) {
      updateScroll();
    }
    if (lineScroll > lineScrollTarget) {
      lineScroll -= 4;
      if (lineScroll < lineScrollTarget) {
        lineScroll = lineScrollTarget;
      }
    }
    elapsed++;
  }

  void updateGame() {
    int step = 0;
    try {
      // A nonzero fightCountdown is a countdown: from 3 it goes 2, then 1 which starts the fight, then
      // 0 which sets screen 14, skipping normal updates throughout.
      if (fightCountdown != 0) {
        fightCountdown--;
        if (fightCountdown == 1) {
          toFight();
          return;
        }
        if (fightCountdown <= 0) {
          screenState = stateFight;
        }
        return;
      }
      if (newGame) {
        updateIntroScroll();
        return;
      }
      step = 100;
      if (press5Sprite != null) {
        press5Sprite.nextFrame();
      }
      // The active unit updates first; the loop skips it so it is not updated twice.
      focusActor.update();
      step = 11;
      for (int i = actorList.length - 1; i >= 0; i--) {
        if (actorList[i] != focusActor) {
          actorList[i].update();
        }
      }
      step = 2;
      // With scriptRunning the action step drives the scene; otherwise the camera follows the active
      // unit once the pending position equals targetCamX and targetCamY, or smooths toward the pending
      // position and takes it.
      if (scriptRunning && inputText == "" && screenState == stateMap && !fading) {
        updateActions();
      } else if (smoothX == targetCamX && smoothY == targetCamY) {
        if (!scriptRunning) {
          focusCamera(focusActor.posX, focusActor.posY);
        }
      } else {
        smoothCamera();
        cameraX = smoothX;
        cameraY = smoothY;
      }
      step = 3;
      if (cameraMain != null) {
        cameraMain.offsetX = cameraAlt.offsetX = cameraX;
        cameraMain.offsetY = cameraAlt.offsetY = cameraY;
      }
      // Background frame from the camera in 8-pixel steps: cameraX 400 gives 50 on a wider screen.
      backgroundX = (cameraX >> 3) % screenWidth;
      step = 5;
      // Actors are sorted after moving, before triggers and exits are checked on their
      // new positions.
      sortActors();
      step = 6;
      checkTriggers();
      step = 7;
      checkExits();
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("runErro=").append(step).toString());
      System.out.println(ex.toString());
    }
  }

  /* Scrolls the dialog text up until all lines have passed the middle of the screen. */
  void updateIntroScroll() {
    // With scrollSpeed 0 the text rises 2 pixels per frame.
    textScrollY += -2 + scrollSpeed;
    // Ends once the text has risen its full height above the screen middle: on a 320-pixel screen
    // with 10 lines and fontHeight 14, textScrollY must drop below 0.
    if (textScrollY < screenHeight / 2 - pageText.lineCount * (fontHeight + 2)) {
      setScreen(stateMap);
      textFinished = true;
    }
  }


    /*
     * Runs the scripted cutscene and dialogue layer of a tile-based game canvas, where each scripted
     * action is a row of scriptActions whose columns pick the action type, camera mode, targets,
     * follow-up action and rewards. checkTriggers starts a row when the hero steps on its strip of
     * tiles, and startAction sets a camera target. updateActions then glides the camera there with
     * smoothCamera, calls beginAction once the camera has settled, and advances the action every tick
     * until endAction applies its results and may chain the next row. updateDialog and endDialog slide
     * dialog boxes in and out and page through them. checkExits handles exits, which are refused
     * while corpses remain. Tile coordinates become pixel centres through tile*8+4, and
     * cameraX/cameraY are negative pixel offsets into the map.
     */
	 /**
	  * Called each tick. The first call after messagePages is cleared wraps inputText into pages and
	  * returns. Later calls animate one of two box styles: when msgMode is 0, a box slides in
	  * vertically, with messageBoxY as its offset, and slides out again; otherwise a box grows and
	  * shrinks in height page by page.
	  */
	 void updateDialog() {//对话
	        if (this.messagePages == null) {
	            if (this.msgMode == 0) {
	                // The wrap width depends on the box style: the full screen minus 70 pixels for
	                // the sliding box, or up to menuLeft minus 10 for the other style.
	                this.messagePages = MainMIDlet.createTextLine(this.inputText, this.font, this.screenWidth - 70, 0);
	            } else {
	                this.messagePages = MainMIDlet.createTextLine(this.inputText, this.font, this.menuLeft - 10, 0);
	            }
	            this.dialogOpening = true;
	            this.messageClosing = false;
	            this.dialogGrowing = true;
	            this.dialogPage = 0;
	            this.growBoxHeight = 0;
	            this.topLine = 0;
	            // Target box height is 22 pixels per row plus 10, so a 3-row page grows to 76.
	            this.growBoxFullHeight = this.messagePages[this.dialogPage].rowCount * growBoxLineHeight + 10;//总高度
	            // Starts the sliding box fully above its resting place, one box height plus 10
	            // pixels off.
	            this.messageBoxY = -(this.backHeight + 10);
	            this.messageShake = 4;
	            this.lineScrollTarget = 0;
	            this.lineScroll = 0;
	            return;
	        }
	        if (this.msgMode == 0) {
	            if (this.dialogOpening) {
	                if (this.messageBoxY < 0) {
	                    this.messageBoxY += 15;//对话框滑入
	                    // Snaps to 0 once within 13 pixels. With backHeight 40 the offset runs
	                    // -50, -35, -20, -5, then the clamp sets it to 0, so the box never
	                    // overshoots.
	                    if (this.messageBoxY >= 0 || this.messageBoxY > -13) {
	                        this.messageBoxY = 0;
	                    }
	                } else if (this.messageShake != 0) {
	                    this.messageShake--;
	                    if (this.messageShake < 0) {
	                        this.messageShake = 0;
	                    }
	                } else if (this.lineScroll > this.lineScrollTarget) {
	                    this.lineScroll -= 4;
	                    if (this.lineScroll - this.lineScrollTarget < 0) {
	                        this.lineScroll = this.lineScrollTarget;
	                    }
	                }
	            }
	            // While messageClosing is set the box slides back up 15 pixels a tick; once far
	            // enough off screen the dialog closes, and a running action is ended first unless
	            // screenState is 14, 8 or 9.
	            if (this.messageClosing && this.messageBoxY > -(this.backHeight + 10)) {
	                this.messageBoxY -= 15;//对话框滑出
	                if (this.messageBoxY <= -(this.panelHeight + 10)) {
	                    if (this.scriptRunning && this.screenState != stateFight && this.screenState != statePlanetLock && this.screenState != statePassword) {
	                        endAction();
	                    }
	                    endDialog();
	                }
	            }
	        } else if (this.dialogGrowing) {
	            if (this.growBoxHeight < this.growBoxFullHeight) {
	                // Grows 8 pixels a tick and clamps at growBoxFullHeight. For growBoxFullHeight
	                // 76 the height goes 8, 16 … 72, then 80, which the next check cuts back to 76.
	                this.growBoxHeight += 8;
	            }
	            if (this.growBoxHeight > this.growBoxFullHeight) {
	                this.growBoxHeight = this.growBoxFullHeight;
	            }
	        } else if (this.growBoxHeight > 0) {
	            this.growBoxHeight -= 8;
	            if (this.growBoxHeight <= 0) {
	                this.growBoxHeight = 0;
	                this.dialogPage++;//下一段
	                if (this.dialogPage >= this.messagePages.length) {
	                    endDialog();
	                } else {
	                    this.dialogGrowing = true;
	                    this.growBoxFullHeight = this.messagePages[this.dialogPage].rowCount * growBoxLineHeight + 10;//总高度
	                }
	            }
	        }
	    }
	 /**
	  * Resets the dialog so the next updateDialog call rebuilds it, applies any pending zoom
	  * rewind, and, on screenState 14, decides what follows the closing message of a battle.
	  */
	 void endDialog() {//关闭对话
	        this.inputText = "";
	        this.messagePages = null;
	        // Either rewind request moves zoomStep to the last entry of zoomDivisors and is
	        // consumed, so each request fires once.
	        if (this.planetLocked) {
	            this.zoomStep = this.zoomDivisors.length - 1;
	            this.zoomingOut = true;
	            this.planetLocked = false;
	        }
	        if (this.rewindAfterNotice) {
	            this.zoomStep = this.zoomDivisors.length - 1;
	            this.zoomingOut = true;
	            this.rewindAfterNotice = false;
	        }
	        if (this.screenState == stateFight) {
	            // Returning to battle clears pickingTarget, marks the turn stages as done,
	            // clears the player's gauge, and skips the outcome checks below.
	            if (this.returnToBattle) {//回到战斗
	                this.pickingTarget = false;
	                this.inAttack = true;
	                this.returnedHome = true;
	                this.hitsSettled = true;
	                this.skillFinished = true;
	                this.moveFinished = true;
	                this.turnInProgress = false;
	                this.returnToBattle = false;
	                this.attacker.gauge = 0;
	                return;
	            }
	            this.restoreActors = false;
	            this.followUpPending = false;
	            // On level 3 with a playerFighter shape of 0, the outcome also sets restoreActors for
	            // a win or followUpPending for a loss, and a loss then goes to screen 7 instead of 15.
	            if (this.victory) {
	                if (this.playerFighter.shape == 0 && this.currentLevel == 3) {
	                    this.restoreActors = true;
	                }
	                setScreen(stateMap);
	            }
	            if (this.defeat) {
	                if (this.playerFighter.shape == 0 && this.currentLevel == 3) {
	                    this.followUpPending = true;
	                    setScreen(stateMap);
	                    return;
	                }
	                setScreen(stateGameOver);
	            }
	        }
	    }
	 /**
	  * Per-tick driver of the current scripted action. While the camera is still gliding toward
	  * its target it only moves the camera. Once the camera has settled, it starts the action on
	  * the first settled tick and then advances it according to column 6.
	  */
	 void updateActions() {//动画执行
	        if (this.smoothX == this.targetCamX && this.smoothY == this.targetCamY) {
	            if (this.actionActive) {
	                if (this.scriptActions[this.actionId][6] == 0) {//批量移动NPC
	                    int actorIndex;
	                    boolean isAllFinished = true;
	                    for (actorIndex = 0; actorIndex < this.actors.length; actorIndex++) {
	                        // An actor has reached its current waypoint when its pixel position
	                        // equals the tile centre. For example, waypoint tile (5,3) is pixel
	                        // (44,28).
	                        if (this.actors[actorIndex].posX == this.actorPaths[actorIndex][this.waypointIndex[actorIndex]] * 8 + 4 && this.actors[actorIndex].posY == this.actorPaths[actorIndex][this.waypointIndex[actorIndex] + 1] * 8 + 4) {
	                            // When no waypoint pair follows, the actor takes the arrival
	                            // animation stored in element 1 of its path row and counts as
	                            // finished.
	                            if (this.waypointIndex[actorIndex] + 2 >= this.actorPaths[actorIndex].length) {
	                                this.actors[actorIndex].setAnimation(this.actorPaths[actorIndex][1]);
	                            } else {
	                                this.waypointIndex[actorIndex] += 2;//下一个路径点
	                                isAllFinished = false;
	                                // Column 14 chooses the stepping: 0 uses moveActor's fixed
	                                // 2-pixel steps, and any other value uses the actor's own
	                                // moveTowards.
	                                if (this.scriptActions[this.actionId][14] == 0) {
	                                    moveActor(this.actors[actorIndex], this.actorPaths[actorIndex][this.waypointIndex[actorIndex]] * 8 + 4, this.actorPaths[actorIndex][this.waypointIndex[actorIndex] + 1] * 8 + 4);
	                                } else {
	                                    this.actors[actorIndex].moveTowards(this.actorPaths[actorIndex][this.waypointIndex[actorIndex]] * 8 + 4, this.actorPaths[actorIndex][this.waypointIndex[actorIndex] + 1] * 8 + 4);
	                                }
	                            }
	                        } else {
	                            isAllFinished = false;
	                            if (this.scriptActions[this.actionId][14] == 0) {
	                                moveActor(this.actors[actorIndex], this.actorPaths[actorIndex][this.waypointIndex[actorIndex]] * 8 + 4, this.actorPaths[actorIndex][this.waypointIndex[actorIndex] + 1] * 8 + 4);
	                            } else {
	                                this.actors[actorIndex].moveTowards(this.actorPaths[actorIndex][this.waypointIndex[actorIndex]] * 8 + 4, this.actorPaths[actorIndex][this.waypointIndex[actorIndex] + 1] * 8 + 4);
	                            }
	                        }
	                    }
	                    if (this.scriptActions[this.actionId][7] == 2) {//镜头跟随
	                        focusCamera(this.focusActor.posX, this.focusActor.posY);
	                    }
	                    // When every actor has arrived, a column 11 value of -1 or less restores
	                    // facings and ends the action; otherwise column 11 is stored in
	                    // drawState2, the scene is drawn, and fightCountdown becomes 9.
	                    if (isAllFinished) {
	                        if (this.scriptActions[this.actionId][11] <= -1) {
	                            for (actorIndex = 0; actorIndex < this.actors.length; actorIndex++) {
	                                this.actors[actorIndex].resumeFacing();
	                            }
	                            endAction();
	                        } else {
	                            this.drawState2 = this.scriptActions[this.actionId][11];
	                            drawScene(this.graphics, this.screenState);
	                            this.fightCountdown = 9;
	                        }
	                    }
	                }
	                else if (this.scriptActions[this.actionId][6] == 2) {//文字滚动
	                    // Moves the text box by scrollSpeed minus 1 each tick, so with scrollSpeed
	                    // 0 the text moves up one pixel a tick.
	                    this.pageTextY += (-1) + this.scrollSpeed;
	                    // The scroll is complete when the box top is above pageTextTop by the whole
	                    // text height of rowCount times fontHeight pixels.
	                    if (this.pageTextY < this.pageTextTop - this.pageText.rowCount * this.fontHeight) {
	                        if (!(MainMIDlet.trialEdition || MainMIDlet.demoEdition) || this.actionId != 99) {
	                            if (this.actionId == 152) {
	                                setScreen(stateMainMenu);
	                            } else if (this.scriptActions[this.actionId][9] == 0) {
	                                // With column 9 at 0 the game loads level column 11 at spawn
	                                // tile (column 12, column 13), stores column 14 in spawnFacing,
	                                // and switches to screen 6.
	                                this.currentLevel = this.scriptActions[this.actionId][11];
	                                this.spawnX = this.scriptActions[this.actionId][12];
	                                this.spawnY = this.scriptActions[this.actionId][13];
	                                this.spawnFacing = this.scriptActions[this.actionId][14];
	                                this.heroLevel = this.hero.dataIndex;
	                                // Action 76 sets the hero's dataIndex to 1 and reapplies level
	                                // stats; if the hero was on another index, item 15 is given 20
	                                // times first.
	                                if (this.actionId == 76) {
	                                    if (this.heroLevel != 1) {
	                                        for (int n=0;n<20;n++)
	                                         giveItem(15, 2);
	                                    }
	                                    this.heroLevel = 1;
	                                    this.hero.applyLevelStats(this.heroLevel);
	                                }
	                                this.loadProgress = 0;
	                                this.scriptRunning = false;
	                                this.resumeGame = false;
	                                setScreen(stateLoading);
	                            } else {
	                                setScreen(stateMap);
	                            }
	                        } else {
	                            setScreen(stateMainMenu);
	                        }
	                    } else if (this.pageTextY > this.pageTextTop + this.pageTextHeight) {
	                        this.pageTextY = this.pageTextTop + this.pageTextHeight;
	                    }
	                }
	                else if (this.scriptActions[this.actionId][6] == 5) {//角色播放动作
	                    // With no pause set, the action waits for the unit's animation to reach
	                    // its end; otherwise it ends after the countdown of pauseTicks ticks.
	                    if (this.pauseTicks == 0) {
	                        if (this.focusActor.animation.atEnd) {
	                            endAction();
	                        }
	                    } else {
	                        this.pauseTicks--;
	                        if (this.pauseTicks == 0) {
	                            endAction();
	                        }
	                    }
	                }
	                else if (this.scriptActions[this.actionId][6] == 10) {//对白
	                    // While a type 10 action is active, every settled tick calls setMessage
	                    // again with the label named by column 10.
	                    setMessage(this.labels[this.scriptActions[this.actionId][10]], 0, 0, false);
	                }
	            }
	            else {
	                // First settled tick: the camera has reached the target set by startAction, so
	                // the action's own setup now runs.
	                beginAction();
	            }
	            return;
	        }
	        smoothCamera();
	        this.cameraX = this.smoothX;
	        this.cameraY = this.smoothY;
	    }
	 /**
	  * Moves each axis independently by up to 2 pixels toward the target and clamps so it never
	  * overshoots; a diagonal target moves both axes in the same call.
	  */
	 void moveActor(Actor actor, int targetX, int targetY) {//逻辑动作移动
	        int speed = 2;
	        if (actor.posX < targetX) {
	            actor.posX += speed;
	            if (actor.posX > targetX) {
	                actor.posX = targetX;
	            }
	        } else if (actor.posX > targetX) {
	            actor.posX -= speed;
	            if (actor.posX < targetX) {
	                actor.posX = targetX;
	            }
	        }
	        if (actor.posY < targetY) {
	            actor.posY += speed;
	            if (actor.posY > targetY) {
	                actor.posY = targetY;
	            }
	        } else if (actor.posY > targetY) {
	            actor.posY -= speed;
	            if (actor.posY < targetY) {
	                actor.posY = targetY;
	            }
	        }
	    }
	 /**
	  * Makes a row the current action and sets only the camera target; the action's own setup
	  * waits until updateActions finds the camera settled. The pattern used below calls
	  * focusCamera, copies the result into targetCamX/targetCamY, then restores cameraX/cameraY
	  * from smoothX/smoothY, so the view glides instead of jumping.
	  */
	 void startAction(int id) {//开始动画
	        System.out.println();
	        System.out.println(new StringBuffer().append("开始动画：").append(id).toString());
	        if (this.focusActor.animIndex == 1) {
	            this.focusActor.resumeFacing();
	        }
	        this.actionActive = false;
	        this.scriptRunning = true;
	        this.actionId = id;
	        // Marking column 5 stops checkTriggers from starting this row again.
	        this.scriptActions[this.actionId][5] = 1;//标记为已触发
	        this.focusActor = this.hero;
	        this.smoothX = this.cameraX;
	        this.smoothY = this.cameraY;
	        // A type 5 action acts on the first actor whose groupId equals column 10; if none
	        // matches, focusActor stays the hero.
	        if (this.scriptActions[id][6] == 5) {
	            for (int i = 0; i < this.actorList.length; i++) {
	                if (this.actorList[i].groupId == this.scriptActions[id][10]) {
	                    this.focusActor = this.actorList[i];
	                    break;
	                }
	            }
	        }
	        if (this.scriptActions[id][7] == 0) {//镜头不动
	            this.targetCamX = this.cameraX;
	            this.targetCamY = this.cameraY;
	        } else if (this.scriptActions[id][7] == 1) {//镜头对准指定格子
	            focusCamera((this.scriptActions[id][8] * 8) + 4, (this.scriptActions[id][9] * 8) + 4);
	            this.targetCamX = this.cameraX;
	            this.targetCamY = this.cameraY;
	            this.cameraX = this.smoothX;
	            this.cameraY = this.smoothY;
	        } else if (this.scriptActions[id][6] == 0) {
	            if (!(this.scriptActions[id][11] == -1 && this.scriptActions[id][7] != 3)) {
	                for (int i = 0; i < this.actorList.length; i++) {
	                    if (this.actorList[i].groupId == (-this.scriptActions[id][11])) {
	                        this.focusActor = this.actorList[i];
	                        break;
	                    }
	                }
	            }
	            focusCamera(this.focusActor.posX, this.focusActor.posY);
	            this.targetCamX = this.cameraX;
	            this.targetCamY = this.cameraY;
	            this.cameraX = this.smoothX;
	            this.cameraY = this.smoothY;
	        } else if (this.scriptActions[id][6] == 1) {
	            for (int i = 0; i < this.actorList.length; i++) {
	                if (this.actorList[i].groupId == this.scriptActions[id][11]) {
	                    this.focusActor = this.actorList[i];
	                    break;
	                }
	            }
	            focusCamera(this.focusActor.posX, this.focusActor.posY);
	            this.targetCamX = this.cameraX;
	            this.targetCamY = this.cameraY;
	            this.cameraX = this.smoothX;
	            this.cameraY = this.smoothY;
	        } else if (this.scriptActions[id][6] == 5) {
	            focusCamera(this.focusActor.posX, this.focusActor.posY);
	            this.targetCamX = this.cameraX;
	            this.targetCamY = this.cameraY;
	            this.cameraX = this.smoothX;
	            this.cameraY = this.smoothY;
	        } else if (this.scriptActions[id][6] == 10 && this.scriptActions[id][14] != -1) {
	            if (this.scriptActions[id][14] != -2) {
	                int i = 0;
	                while (true) {
	                    if (i >= this.actorList.length) {
	                        break;
	                    } else if (this.actorList[i].groupId == this.scriptActions[id][14]) {
	                        focusCamera(this.actorList[i].posX, this.actorList[i].posY);
	                        this.smoothX = this.cameraX;
	                        this.targetCamX = this.cameraX;
	                        this.smoothY = this.cameraY;
	                        this.targetCamY = this.cameraY;
	                        break;
	                    } else {
	                        i++;
	                    }
	                }
	            } else {
	                focusCamera(this.focusActor.posX, this.focusActor.posY);
	                this.targetCamX = this.cameraX;
	                this.targetCamY = this.cameraY;
	                this.cameraX = this.smoothX;
	                this.cameraY = this.smoothY;
	            }
	        }
	    }
	 /**
	  * Runs the type-specific setup of the current action once. The code variable records how far
	  * setup got, so the log written by the catch shows the failing stage; an exception is logged
	  * and swallowed, and actionActive stays true.
	  */
	 void beginAction() {//动画开始执行
	        int code = 0;
	        try {
	            this.actionActive = true;
	            if (this.scriptActions[this.actionId][6] == 0) {
	                int count = 0;
	                code = 1;
	                for (int i = 0; i < this.actorList.length; i++) {
	                    // First pass counts the actors in actorList whose groupId matches any path
	                    // row of pathTable entry column 10. The second pass fills the parallel
	                    // arrays in actorList order with exactly that count, so path rows with no
	                    // matching actor are left out.
	                    for (int e = 0; e < this.pathTable[this.scriptActions[this.actionId][10]].length; e++) {
	                        if (this.actorList[i].groupId == this.pathTable[this.scriptActions[this.actionId][10]][e][0]) {
	                            count++;
	                            break;
	                        }
	                    }
	                }
	                code = 11;
	                if (count != this.pathTable[this.scriptActions[this.actionId][10]].length) {
	                    System.out.println("设置批量NPC移动错误");
	                }
	                this.actorPaths = new int[count][];
	                this.waypointIndex = new int[count];
	                this.actors = new Actor[count];
	                code = 12;
	                count = 0;
	                for (int i = 0; i < this.actorList.length; i++) {
	                    int e = 0;
	                    while (e < this.pathTable[this.scriptActions[this.actionId][10]].length) {
	                        if (this.actorList[i].groupId == this.pathTable[this.scriptActions[this.actionId][10]][e][0]) {
	                            this.actors[count] = this.actorList[i];
	                            this.actorPaths[count] = this.pathTable[this.scriptActions[this.actionId][10]][e];
	                            // Index 2 is the x of the first waypoint pair in the path row.
	                            this.waypointIndex[count] = 2;
	                            count++;
	                            break;
	                        } else {
	                            e++;
	                        }
	                    }
	                }
	                code = 13;
	            } else if (this.scriptActions[this.actionId][6] == 1) {
	                code = 2;
	                this.hero.target = null;
	                // Text scenes clear the hero's move target and switch screenState to 12
	                // through loadText.
	                loadText(this.scriptActions[this.actionId][10]);
	                code = 21;
	            } else if (this.scriptActions[this.actionId][6] == 2) {
	                // When either edition flag is set, action 99 is redirected to a closing text:
	                // column 8 becomes -1, column 10 becomes 48, and that lore line is replaced.
	                if ((MainMIDlet.trialEdition || MainMIDlet.demoEdition) && this.actionId == 99) {
	                    this.scriptActions[this.actionId][8] = -1;
	                    this.scriptActions[this.actionId][10] = 48;
	                    if (MainMIDlet.trialEdition) {
	                        GameStrings.loreLines[48] = "感谢您的支持！/试玩版到此结束。/如有购买意向，/请与示例工坊联系！";
	                    } else {
	                        GameStrings.loreLines[48] = "神秘莫测的黑牢号上会有什么危险等着赞恩呢？/敬请期待《深光》之《从天而降的爱情》";
	                    }
	                }
	                code = 31;
	                if (this.scriptActions[this.actionId][9] == 0) {
	                    // Defeated units of the level being left are saved before currentLevel is
	                    // overwritten.
	                    saveEnemyDeadState(this.currentLevel);
	                    this.currentLevel = this.scriptActions[this.actionId][11];
	                    this.spawnX = this.scriptActions[this.actionId][12];
	                    this.spawnY = this.scriptActions[this.actionId][13];
	                    this.spawnFacing = this.scriptActions[this.actionId][14];
	                    this.heroLevel = this.hero.dataIndex;
	                    if (this.actionId == 76) {
	                        if (this.heroLevel != 1) {
	                            for (int i=0;i<20;i++)
	                            giveItem(15, 2);
	                        }
	                        this.heroLevel = 1;
	                        this.hero.applyLevelStats(this.heroLevel);
	                    }
	                    this.loadProgress = 0;
	                    this.scriptRunning = false;
	                    this.resumeGame = false;
	                    setScreen(stateLoading);
	                } else {
	                    setScreen(stateMap);
	                }
	                code = 31;
	            } else if (this.scriptActions[this.actionId][6] == 5) {
	                code = 6;
	                for (int i = 0; i < this.actorList.length; i++) {
	                    // Only actors whose groupId equals column 10 get the new animation, and
	                    // only when column 11 is a valid frame index for them; action 4 instead
	                    // advances each such actor's frame by 4.
	                    if (this.actorList[i].groupId == this.scriptActions[this.actionId][10] && this.scriptActions[this.actionId][11] < this.actorList[i].animation.frames.length) {
	                        if (this.actionId == 4) {
	                            this.actorList[i].setAnimation(this.actorList[i].sequence + 4);
	                        } else {
	                            this.actorList[i].setAnimation(this.scriptActions[this.actionId][11]);
	                        }
	                        if (this.scriptActions[this.actionId][12] == 1) {//显示感叹号
	                            this.alertSprite.setSequence(0);
	                            this.actorList[i].showingSpeech = true;
	                        }
	                    }
	                }
	                this.pauseTicks = 0;
	                // A column 11 outside the active unit's frame range turns the action into a
	                // timed pause of column 12 ticks.
	                if (this.scriptActions[this.actionId][11] >= this.focusActor.animation.frames.length) {
	                    this.pauseTicks = this.scriptActions[this.actionId][12];
	                }
	                code = 61;
	            } else if (this.scriptActions[this.actionId][6] == 10) {
	                if (this.scriptActions[this.actionId][12] == -1) {
	                    setMessage(this.labels[this.scriptActions[this.actionId][10]], 0, 0, false);
	                }
	                code = 61;
	            }
	            code = 7;
	        } catch (Exception e) {
	            System.out.println(new StringBuffer().append("action_start_erro=").append(code).toString());
	            System.out.println(new StringBuffer().append("erroInfo=").append(e.toString()).toString());
	        }
	    }
	 /**
	  * Applies the results of the current action, returns the camera to the hero, and may chain
	  * the next action. As in beginAction, code marks the stage reached, and exceptions are logged
	  * and swallowed.
	  */
	 void endAction() {//结束动画
	        int code = 0;
	        try {
	            System.out.println(new StringBuffer().append("结束动画：").append(this.actionId).toString());
	            System.out.println("----------------------------------------");
	            this.textPageOpen = false;
	            this.scriptRunning = false;
	            if (this.scriptActions[this.actionId][6] == 2) {
	                this.targetLevel = this.scriptActions[this.actionId][11];
	                this.spawnX = this.scriptActions[this.actionId][12];
	                this.spawnY = this.scriptActions[this.actionId][13];
	                this.spawnFacing = this.scriptActions[this.actionId][14];
	                this.heroLevel = this.hero.dataIndex;
	                // A destination of -1 keeps the current level: the hero is placed at tile
	                // (column 12, column 13) with animation column 14, and the camera jumps there.
	                // Both Camera objects get the same offset, and the draw order is rebuilt.
	                if (this.targetLevel == -1) {//留在本地图，移动主角
	                    this.hero.posX = (this.spawnX * 8) + 4;
	                    this.hero.posY = (this.spawnY * 8) + 4;
	                    this.hero.setAnimation(this.spawnFacing);
	                    focusCamera(this.hero.posX, this.hero.posY);
	                    this.cameraAlt.offsetX = this.cameraX;
	                    this.cameraMain.offsetX = this.cameraX;
	                    this.cameraAlt.offsetY = this.cameraY;
	                    this.cameraMain.offsetY = this.cameraY;
	                    sortActors();
	                }
	            } else if (this.scriptActions[this.actionId][6] == 5) {
	                this.focusActor.setAnimation(this.scriptActions[this.actionId][21]);
	            }
	            code = 1;
	            // Column 16 finishes a task and column 17 assigns one; columns 18 and 19, unless
	            // -1, name item lists in itemLists whose entries are given or used one by one.
	            finishTask(this.scriptActions[this.actionId][16]);//删除任务
	            code = 2;
	            assignTask(this.scriptActions[this.actionId][17]);//增加新任务
	            code = 3;
	            if (this.scriptActions[this.actionId][18] != -1) {
	                for (int i = 0; i < this.itemLists[this.scriptActions[this.actionId][18]].length; i++) {
	                    giveItem(this.itemLists[this.scriptActions[this.actionId][18]][i], 2);
	                }
	            }
	            code = 4;
	            if (this.scriptActions[this.actionId][19] != -1) {
	                for (int i = 0; i < this.itemLists[this.scriptActions[this.actionId][19]].length; i++) {
	                    useItem(this.itemLists[this.scriptActions[this.actionId][19]][i], 2);
	                }
	            }
	            if (this.scriptActions[this.actionId][21] != -1) {
	                this.focusActor.setAnimation(this.scriptActions[this.actionId][21]);
	            }
	            code = 5;
	            // Column 20 names the event set on completion; actions 97 and 123 set extra fixed
	            // events as well.
	            setEvent(this.scriptActions[this.actionId][20], true);
	            if (this.actionId == 97) {
	                setEvent(16, true);
	            } else if (this.actionId == 123) {
	                setEvent(28, true);
	                setEvent(29, true);
	            }
	            code = 6;
	            this.focusActor = this.hero;
	            code = 61;
	            // Uses the same glide setup as startAction, so after the action the view slides
	            // back to the hero.
	            this.smoothX = this.cameraX;
	            this.smoothY = this.cameraY;
	            code = 62;
	            focusCamera(this.focusActor.posX, this.focusActor.posY);
	            code = 63;
	            this.targetCamX = this.cameraX;
	            this.targetCamY = this.cameraY;
	            code = 64;
	            this.cameraX = this.smoothX;
	            this.cameraY = this.smoothY;
	            code = 65;
	            // These action ids also switch screens; action 10 with the demo flag set starts
	            // action 23 instead.
	            if (this.actionId == 1) {
	                setScreen(statePlanetLock);
	            } else if (this.actionId == 10) {
	                if (MainMIDlet.demoEdition) {
	                    startAction(23);
	                } else {
	                    setScreen(stateFlight);
	                }
	            } else if (this.actionId == 45) {
	                setScreen(stateLedBoard);
	            }
	            code = 7;
	            // Column 15 chains a follow-up; startAction sets scriptRunning again and clears
	            // actionActive, so the next action begins once the camera settles.
	            if (this.scriptActions[this.actionId][15] != -1) {
	                startAction(this.scriptActions[this.actionId][15]);//接续下一段动画
	            }
	            code = 8;
	            if (this.focusActor.animIndex == 1) {
	                this.focusActor.resumeFacing();
	            }
	        } catch (Exception e) {
	            System.out.println(new StringBuffer().append("action_end_err=").append(code).toString());
	            System.out.println(e.toString());
	        }
	    }
	 /**
	  * Writes the camera offset that would put pixel (ax, ay) at (centerX, centerY), clamped so
	  * the view never shows past the map edges. For example, with screen width 240, centerX 120
	  * and map width 400: ax 200 gives -80, ax 300 reaches the right limit of 280 and gives
	  * 240-400 = -160, and ax 100 gives 0.
	  */
	 void focusCamera(int ax, int ay) {//镜头对准坐标
	        if (this.cameraMain == null) {
	            return;
	        }
	        // A map narrower than the screen is centred horizontally instead; the vertical axis
	        // has no such case.
	        if (this.cameraMain.mapWidth < this.screenWidth) {//地图比屏幕窄时居中
	            this.cameraX = (this.screenWidth - this.cameraMain.mapWidth) >> 1;
	        } else if (ax <= this.centerX) {
	            this.cameraX = 0;
	        } else if (ax >= this.cameraMain.mapWidth - (this.screenWidth - this.centerX)) {
	            this.cameraX = this.screenWidth - this.cameraMain.mapWidth;
	        } else {
	            this.cameraX = -(ax - this.centerX);
	        }
	        if (ay <= this.centerY) {
	            this.cameraY = 0;
	        } else if (ay >= this.cameraMain.mapHeight - (this.screenHeight - this.centerY)) {
	            this.cameraY = this.screenHeight - this.cameraMain.mapHeight;
	        } else {
	            this.cameraY = -(ay - this.centerY);
	        }
	    }
	 /**
	  * Halves the remaining distance each tick and snaps when under 2 pixels. From -40 toward 0
	  * the values run -20, -10, -5, -3, -2, -1, 0.
	  */
	 void smoothCamera() {//镜头平滑移动
	        int diffX = this.targetCamX - this.smoothX;
	        int diffY = this.targetCamY - this.smoothY;
	        if (Math.abs(diffX) < 2) {
	            this.smoothX = this.targetCamX;
	        }
	        if (Math.abs(diffY) < 2) {
	            this.smoothY = this.targetCamY;
	        }
	        if (this.smoothX < this.targetCamX) {
	            this.smoothX += (this.targetCamX - this.smoothX) >> 1;
	        } else if (this.smoothX > this.targetCamX) {
	            this.smoothX -= (this.smoothX - this.targetCamX) >> 1;
	        }
	        if (this.smoothY < this.targetCamY) {
	            this.smoothY += (this.targetCamY - this.smoothY) >> 1;
	        } else if (this.smoothY > this.targetCamY) {
	            this.smoothY -= (this.smoothY - this.targetCamY) >> 1;
	        }
	    }
	 /**
	  * Rebuilds indexList from visible actors. It also sets corpsesCleared to false whenever an
	  * actor of kind 8 is not dead, which is what blocks exits in checkExits.
	  */
	 void sortActors() {//收集可见角色并按绘制顺序排序
	        this.corpsesCleared = true;
	        this.visibleActorCount = 0;
	        for (int i = 0; i < this.actorList.length; i++) {
	            if (this.actorList[i].visible) {
	                this.indexList[this.visibleActorCount] = i;
	                this.visibleActorCount++;
	            }
	            if (this.actorList[i].kind == 8 && !this.actorList[i].dead) {
	                this.corpsesCleared = false;
	            }
	        }
	        int temp = 0;
	        // Swaps position j into slot i when j is high-priority, or when neither i nor j is
	        // high-priority and j has a smaller y. High-priority actors therefore come first, and
	        // the rest run from top to bottom; two normal actors at y 50 then 20 become 20, 50.
	        for (int i = 0; i < this.visibleActorCount; i++) {
	            for (int j = i; j < this.visibleActorCount; j++) {
	                if (this.actorList[this.indexList[j]].drawFirst || (!this.actorList[this.indexList[i]].drawFirst && this.actorList[this.indexList[j]].posY < this.actorList[this.indexList[i]].posY)) {
	                    temp = this.indexList[i];
	                    this.indexList[i] = this.indexList[j];
	                    this.indexList[j] = temp;
	                }
	            }
	        }
	    }
	 /**
	  * Starts at most one untriggered action for the current level per call, and only while no
	  * action is running.
	  */
	 void checkTriggers() {//检查主角是否踩中动画触发区
	        if (!this.scriptRunning) {
	            for (int i = 0; i < this.scriptActions.length; i++) {
	                if (this.scriptActions[i][0] == this.currentLevel && this.scriptActions[i][5] == 0) {
	                    // Column 4 below 2 means a horizontal strip on tile row column 2, covering
	                    // column 3 tiles from tile column 1, end exclusive. Otherwise it is a
	                    // vertical strip on tile column column 1, from row column 2 to column 2
	                    // plus column 3, end inclusive. Hero x 100 is tile 12.
	                    if ((this.scriptActions[i][4] < 2 && this.hero.posY >> 3 == this.scriptActions[i][2] && this.hero.posX >> 3 >= this.scriptActions[i][1] && this.hero.posX >> 3 < this.scriptActions[i][1] + this.scriptActions[i][3]) || (this.scriptActions[i][4] > 1 && this.hero.posX >> 3 == this.scriptActions[i][1] && this.hero.posY >> 3 >= this.scriptActions[i][2] && this.hero.posY >> 3 <= this.scriptActions[i][2] + this.scriptActions[i][3])) {
	                        if (this.scriptActions[i][22] == -1) {
	                            startAction(i);
	                            return;
	                        } else if (this.taskLog == null) {
	                            return;
	                        } else {
	                            for (int j = 0; j < this.taskLog[0].length; j++) {
	                                if (this.taskLog[0][j] == this.scriptActions[i][22] && this.taskLog[1][j] == 1) {
	                                    startAction(i);
	                                    return;
	                                }
	                            }
	                            // Required flag not set to 1: the scan moves on to later rows.
	                            continue;
	                        }
	                    }
	                }
	            }
	        }
	    }
	 /**
	  * Prepares a text scene. The labelled text is wrapped into rows of screen width minus 10, and
	  * screenState is set to 12, with the previous screen kept so it can be returned to.
	  */
	 void loadText(int textIndex) {//载入文本
	        this.textReturnScreen = this.screenState;
	        this.bossHp = 0;
	        this.elapsed = 1;
	        this.sceneLineIndex = 0;
	        this.lineOffset = 0;
	        this.sceneLines = MainMIDlet.createTextRows(this.labels[textIndex], this.font, this.screenWidth - 10, 1)[0];
	        this.lineSpeakers = new int[this.sceneLines.length];
	        for (int i = 0; i < this.sceneLines.length; i++) {
	            // The first letter of each row picks the speaker: 'A' gives 0 and 'B' gives 1.
	            this.lineSpeakers[i] = this.sceneLines[i].text.charAt(0) - 65;//行首字母决定说话人
	        }
	        this.lineScroll = 0;
	        this.lineScrollTarget = 0;
	        this.screenState = stateTextScene;
	    }
	 /**
	  * Scans the exit zones of the current level that match the hero's facing. A zone is left only
	  * if its flag condition holds and corpsesCleared is true; leaving stores the destination and
	  * spawn and switches to screen 7.
	  */
	 void checkExits() {//检查出口，尸体未清理完时不能离开
	        if (!this.scriptRunning) {
	            boolean inExitZone = false;
	            int i = 0;
	            while (true) {
	                if (i >= this.exitTable.length) {
	                    break;
	                }
	                if (this.hero.facing == this.exitTable[i][7] && this.exitTable[i][0] == this.currentLevel) {
	                    int heroX = this.hero.posX / 8;
	                    int heroY = this.hero.posY / 8;
	                    // Facing values above 1 use a zone 2 tiles wide and column 3 tiles tall;
	                    // values below 2 use column 3 tiles wide and 2 tiles tall, both starting
	                    // at tile (column 1, column 2).
	                    if ((this.exitTable[i][7] > 1 && heroX >= this.exitTable[i][1] && heroX < this.exitTable[i][1] + 2 && heroY >= this.exitTable[i][2] && heroY < this.exitTable[i][2] + this.exitTable[i][3]) || (this.exitTable[i][7] < 2 && heroX >= this.exitTable[i][1] && heroX < this.exitTable[i][1] + this.exitTable[i][3] && heroY >= this.exitTable[i][2] && heroY < this.exitTable[i][2] + 2)) {
	                        boolean success = false;
	                        if (this.exitTable[i][8] == -1) {
	                            success = true;
	                        } else if (this.taskLog != null) {
	                            for (int j = 0; j < this.taskLog[0].length; j++) {
	                                if (this.taskLog[0][j] == this.exitTable[i][8] && this.taskLog[1][j] == 1) {
	                                    success = true;
	                                    break;
	                                }
	                            }
	                        }
	                        // Uncleared corpses override any flag result, so the exit stays closed
	                        // even when its flag is set.
	                        if (!this.corpsesCleared) {
	                            success = false;
	                        }
	                        inExitZone = true;
	                        if (success) {
	                            this.spawnFacing = this.exitTable[i][9];
	                            this.spawnX = this.exitTable[i][5];
	                            this.spawnY = this.exitTable[i][6];
	                            this.targetLevel = this.exitTable[i][4];
	                            this.heroLevel = this.hero.dataIndex;
	                            setScreen(stateMap);
	                            break;
	                        }
	                    }
	                }
	                i++;
	            }
	            // The warning appears once per visit: corpseWarned stays set while the hero
	            // remains in any matching zone and is cleared only after a call that finds none. A
	            // zone blocked only by its flag shows no message.
	            if (inExitZone) {
	                if (!this.corpseWarned && !this.corpsesCleared) {
	                    setMessage("尸体还未清理完！", 1, 17, true);
	                    this.hero.resumeFacing();
	                }
	                this.corpseWarned = true;
	            } else {
	                this.corpseWarned = false;
	            }
	        }
	    }


    /*
     * Runs a turn-based fight on this canvas. toFight builds the fighters, their sprites and the draw
     * and turn order arrays from fightSetup and the lookup tables. runFight is called once per tick:
     * it ticks every fighter, and when one reaches fullGauge it either opens the command menu
     * or, for control type 1, picks a target and action and drives the turn through setFire. setFire
     * is a staged state machine over the turn flags; each call advances at most a stage or two and
     * recurses so the next stage can start at once. releaseFight and exitFight drop all fight objects
     * and return to the map scene.
     */
	/**
	 * Strict comparisons: a point on an edge is outside, e.g. x = left fails even if y is inside.
	 */
	boolean isInRect(int x, int y, int left, int top, int right,
			int bottom) {
		if (x > left && x < right && y > top && y < bottom) {
			return true;
		}
		return false;
	}

	// Advances all fighters and starts the turn of the first one whose charge is full
	void runFight() {
		fightUi.nextFrame();
		if (!skillListOpen && !pickingTarget) {
			commandSprite.nextFrame();
		}
		// A turn may start or continue only on ticks where no fighter is in its dying animation.
		int someoneDying = 0;
		for (int idx = 0; idx < entries.length; idx++) {
			if (entries[idx].dead) {
				someoneDying = 1;
				break;
			}
		}
		// step and current only feed the log in the catch; an exception is printed and swallowed,
		// so the remaining fighters go unticked and sortDrawOrder is skipped for that tick.
		int step = 0;
		int current = 0;
		try {
			for (int idx = 0; idx < entries.length; idx++) {
				current = idx;
				entries[idx].update();
				step = 10;
				// While turnInProgress the attacker keeps a full charge, so every later tick
				// routes back into setFire from here until the turn ends.
				if (entries[idx].gauge == fullGauge && someoneDying == 0 && !defeat && !victory) {
					step = 2;
					if (turnInProgress) {
						step = 3;
						setFire();
					} else {
						step = 4;
						damage = 0;
						turnInProgress = true;
						returnedHome = false;
						hitsSettled = false;
						skillFinished = false;
						moveFinished = false;
						readyToMove = true;
						preActionDone = true;
						attacker = entries[idx];
						attacker.defending = false;
						step = 5;
						// Control type 1 chooses its own target and action; every other fighter
						// falls through to the menu reset further down.
						if (attacker.kind == 1) {
							// pick a living target, starting from a random one
							int start = (random.nextInt() >>> 1) % playerCount;
							for (int pick = start; pick < start + playerCount; pick++) {
								if (entries[pick % playerCount].hp > 0) {
									target = entries[pick % playerCount];
									break;
								}
							}
							inAttack = true;
							step = 6;
							// A charged attacker is forced to action 3 and damage stays at the 0
							// set above.
							if (attacker.charging) {
								actionNum = 3;
								attacker.charging = false;
							} else {
								// actionNum ranges over 1..skillCount + 1, e.g. skillCount 2 gives
								// 1, 2 or 3; only numbers above 2 count as skills.
								actionNum = (random.nextInt() >>> 1) % (attacker.skillCount + 1) + 1;
								if (actionNum > 2) {
									// damage is 0 here, so the result is attack plus a percentage
									// from skillData; e.g. attack 50 and 40 percent give 70, and
									// magicDefense 40 scales it by (1000 - 200) / 1000 to 56.
									damage += attacker.attack + attacker.attack
											* skillData[attacker.shape][actionNum - 2][0][1] / 100;
									damage = damage * (1000 - playerFighter.magicDefense * 1000 / 200) / 1000;
								} else {
									// Each point of defense removes half a percent, e.g. attack 50
									// against defense 60 gives 50 * 700 / 1000 = 35.
									damage = attacker.attack * (1000 - playerFighter.physicalDefense * 1000 / 200) / 1000;
								}
								// Reductions stack in integer steps, e.g. 35 becomes 23, then 11
								// if defending, then 5 with a defense buff.
								if (playerFighter.shape != 0) {
									damage = damage * 2 / 3;
								}
								if (playerFighter.defending) {
									damage /= 2;
								}
								if (playerFighter.defenseBuff > 0) {
									damage /= 2;
								}
								// Defense or magicDefense above 200 makes the factor negative;
								// such results become 1.
								if (damage < 0) {
									damage = 1;
								}
							}
							step = 61;
							skillType = actionTable[attacker.shape][actionNum][0];
							step = 7;
							// Types 3 and 1 act from where the attacker stands; type 5 first plays
							// action 5 and, with preActionDone false, setFire waits for it before
							// moving; all others go to 130 pixels left of the target, one pixel
							// lower.
							if (skillType == 3) {
								attacker.charging = true;
								targetX = attacker.animation.originX;
								targetY = attacker.animation.originY;
							} else if (skillType == 1) {
								targetX = attacker.animation.originX;
								targetY = attacker.animation.originY;
							} else if (skillType == 5) {
								targetX = target.animation.originX - 130;
								targetY = target.animation.originY + 1;
								preActionDone = false;
								attacker.setAction(5);
							} else {
								targetX = target.animation.originX - 130;
								targetY = target.animation.originY + 1;
							}
							step = 8;
							setFire();
							step = 9;
							// Skips the menu reset below; the loop still ticks the remaining
							// fighters.
							continue;
						}
						// With inAttack false, setFire does nothing until the menu path sets it
						// again.
						step = 10;
						commandCursor = 0;
						skillCursor = 0;
						inAttack = false;
						skillListOpen = false;
						commandSprite.setSequence(0);
					}
				}
			}
			step = 11;
			// Reorders turns and sprites after every fighter has ticked.
			sortDrawOrder();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("runFightErro=").append(step).append(",num=").append(current)
					.toString());
			System.out.println(ex.toString());
		}
	}

	// Steps the current attacker through its turn: move in, play the skill, apply effects, return
	void setFire() {
		// Without an automatic attack in progress there is no stage to run.
		if (!inAttack) {
			return;
		}
		int step = 0;
		try {
			System.out.println(new StringBuffer().append("isFinishMove=").append(moveFinished).toString());
			// Only skill type 5 reaches this stage: once its action 5 ends, the attacker is placed
			// at the target at once and plays action 6.
			if (!preActionDone) {
				if (attacker.animation.atEnd) {
					preActionDone = true;
					readyToMove = false;
					attacker.animation.originX = targetX;
					attacker.animation.originY = targetY;
					attacker.setAction(6);
				}
			} else if (!readyToMove) {
				if (attacker.animation.atEnd) {
					readyToMove = true;
					setFire();
				}
			} else if (!moveFinished) {
				step = 3;
				moveToTarget();
				step = 4;
				// On arrival the skill animation starts and the recursion runs its first
				// skill-stage check in the same call.
				if (attacker.animation.originX == targetX && attacker.animation.originY == targetY) {
					moveFinished = true;
					attacker.setAction(actionNum + 7);
					System.out.println(new StringBuffer().append("fightActionNum+7=").append(actionNum + 7).toString());
					setFire();
				}
				step = 5;
			} else if (!skillFinished) {
				step = 6;
				// When the attacker's frame equals column 1, the first effect is loaded from the
				// fight_skill assets into slot fighterCount at the attacker's position.
				if (attacker.animation.frameIndex == actionTable[attacker.shape][actionNum][1]) {
					short effectId = actionTable[attacker.shape][actionNum][2];
					sprites[fighterCount] = new SpriteAnimation(MainMIDlet.loadImage(new StringBuffer().append("fight_skill/bin").append(effectId).toString()),
							MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_skill/").append(effectId).toString(), 0)[0],
							MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_skill/").append(effectId).toString(), 2),
							MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_skill/").append(effectId).toString(), 3), this);
					sprites[fighterCount].originX = attacker.animation.originX;
					sprites[fighterCount].originY = attacker.animation.originY;
					sprites[fighterCount].offsetX = actionTable[attacker.shape][actionNum][4];
					sprites[fighterCount].offsetY = actionTable[attacker.shape][actionNum][5];
				}
				step = 7;
				// The second effect goes into slot fighterCount + 1, drawn at the target.
				if (attacker.animation.frameIndex == actionTable[attacker.shape][actionNum][6]) {
					short effectId = actionTable[attacker.shape][actionNum][7];
					sprites[fighterCount + 1] = new SpriteAnimation(MainMIDlet.loadImage(new StringBuffer().append("fight_skill/bin").append(effectId).toString()),
							MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_skill/").append(effectId).toString(), 0)[0],
							MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_skill/").append(effectId).toString(), 2),
							MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_skill/").append(effectId).toString(), 3), this);
					sprites[fighterCount + 1].originX = target.animation.originX;
					sprites[fighterCount + 1].originY = target.animation.originY + 1;
					sprites[fighterCount + 1].offsetX = actionTable[attacker.shape][actionNum][9];
					sprites[fighterCount + 1].offsetY = actionTable[attacker.shape][actionNum][10];
				}
				step = 8;
				// Type 1 puts every living enemy, index playerCount and up, into the hit pose;
				// other types put only the target there.
				if (attacker.animation.frameIndex == actionTable[attacker.shape][actionNum][11]) {
					if (skillType == 1) {
						for (int idx = this.playerCount; idx < fighterCount; idx++) {
							if (entries[idx].hp > 0) {
								entries[idx].setAction(1);
							}
						}
					} else {
						target.setAction(1);
					}
				}
				step = 9;
				// Effects advance with the attacker; a finished effect slot is cleared so
				// sortDrawOrder moves it to the end.
				if (sprites[fighterCount] != null) {
					sprites[fighterCount].nextFrame();
					if (sprites[fighterCount].atEnd) {
						sprites[fighterCount] = null;
						System.gc();
					}
				}
				step = 10;
				if (sprites[fighterCount + 1] != null) {
					sprites[fighterCount + 1].nextFrame();
					if (skillType == 9) {
						// For type 9 the speed is the share of the path done, frame / sequence
						// length, times the distance to a point 80 left of the player; e.g.
						// distance 200 at frame 3 of 10 gives 60.
						sprites[fighterCount + 1].offsetX = (playerFighter.animation.originX - 80 - sprites[fighterCount + 1].originX) * sprites[fighterCount + 1].frameIndex
								/ sprites[fighterCount + 1].frames[0].length;
						sprites[fighterCount + 1].offsetY = (playerFighter.animation.originY - 40 - (sprites[fighterCount + 1].originY - 50)) * sprites[fighterCount + 1].frameIndex
								/ sprites[fighterCount + 1].frames[0].length;
					}
					if (sprites[fighterCount + 1].atEnd) {
						sprites[fighterCount + 1] = null;
						System.gc();
					}
				}
				step = 11;
				// When the skill animation ends, effects are applied by skill type: 0, 7 and 5 hit
				// the target, 1 and 8 hit all living enemies, 2 heals the player, 3 does nothing
				// more, 4 clears hitsSettled, 6 buffs by skillCursor and 9 drains.
				if (attacker.animation.atEnd) {
					attacker.chooseAction();
					skillFinished = true;
					if (skillType != 0 && skillType != 7 && skillType != 5) {
						if (skillType != 1 && skillType != 8) {
							if (skillType == 2) {
								// e.g. maxHp 200 and maxEnergy 100 give +20 hp and +30 mp; popupY 60
								// holds the change for display.
								playerFighter.hpChange = playerFighter.maxHp / 10;
								playerFighter.energyChange = playerFighter.maxEnergy * 3 / 10;
								playerFighter.popupY = 60;
							} else if (skillType != 3) {
								if (skillType == 4) {
									hitsSettled = false;
								} else if (skillType == 6) {
									// skillCursor chooses the buff; the printed labels are debug
									// output only.
									if (skillCursor == 2) {
										System.out.println("\u63d0\u901f");
										playerFighter.speedBuff = skillData[1][2][upgradeSlots[0][8] - 1][10];
									} else if (skillCursor == 1) {
										System.out.println("\u52a0\u9632");
										playerFighter.defenseBuff = skillData[1][1][upgradeSlots[0][7] - 1][10];
									} else if (skillCursor == 3) {
										System.out.println("\u7834\u91dc\u6c89\u821f");
										// e.g. maxHp 300 with 20 in column 6 restores 60 hp, paid
										// for with a share of maxEnergy from column 7.
										playerFighter.hpChange = playerFighter.maxHp * skillData[1][3][upgradeSlots[0][9] - 1][6] / 100;
										playerFighter.energyChange = -playerFighter.maxEnergy * skillData[1][3][upgradeSlots[0][9] - 1][7] / 100;
										playerFighter.popupY = 60;
									}
								} else if (skillType == 9) {
									playerFighter.energyChange = playerFighter.maxEnergy * skillData[1][5][upgradeSlots[0][11] - 1][5] / 100;
									playerFighter.popupY = 60;
									// Drains target hp by the percentage in column 4 while giving
									// the player mp from column 5.
									target.hpChange = -(target.maxHp * skillData[1][5][upgradeSlots[0][11] - 1][4]) / 100;
									target.popupY = 60;
								}
							}
						} else {
							for (int idx = this.playerCount; idx < fighterCount; idx++) {
								if (entries[idx].hp > 0) {
									entries[idx].hpChange = -damage;
									entries[idx].popupY = 60;
								}
							}
						}
					} else {
						target.hpChange = -damage;
						target.popupY = 60;
					}
					step = 12;
					// Clears every leftover hit pose before the attacker is sent home.
					for (int idx = 0; idx < fighterCount; idx++) {
						if (entries[idx].action == 1) {
							entries[idx].chooseAction();
						}
					}
					attacker.animation.originX = attacker.animation.homeX;
					attacker.animation.originY = attacker.animation.homeY;
					step = 13;
					// Effects still running at this point are dropped, with a log line naming the
					// character.
					if (sprites[fighterCount] != null) {
						System.out.println(new StringBuffer().append("\u5f62\u8c61").append(attacker.shape)
								.append("\u7279\u6548<1>\u672a\u64ad\u653e\u5b8c").toString());
						sprites[fighterCount] = null;
						System.gc();
					}
					if (sprites[fighterCount + 1] != null) {
						System.out.println(new StringBuffer().append("\u5f62\u8c61").append(attacker.shape)
								.append("\u7279\u6548<2>\u672a\u64ad\u653e\u5b8c").toString());
						sprites[fighterCount + 1] = null;
						System.gc();
					}
					setFire();
				}
			} else {
				// Waits until every fighter's popupY is 0, then aims the attacker at its home
				// position.
				if (!hitsSettled) {
					step = 14;
					int allSettled = 1;
					for (int idx = 0; idx < entries.length; idx++) {
						if (entries[idx].popupY != 0) {
							allSettled = 0;
							break;
						}
					}
					step = 15;
					if (allSettled != 0) {
						targetX = attacker.animation.homeX;
						targetY = attacker.animation.homeY;
						hitsSettled = true;
						setFire();
					}
					return;
				}
				// Once home, a 5-call delay runs before the turn ends.
				if (!returnedHome) {
					step = 16;
					moveToTarget();
					step = 17;
					if (attacker.animation.originX == targetX && attacker.animation.originY == targetY) {
						finishDelay = 5;
						returnedHome = true;
						setFire();
					}
				} else {
					step = 18;
					if (finishDelay > 0) {
						finishDelay--;
					}
					step = 19;
					// Clearing turnInProgress and charge stops runFight from routing this attacker
					// into setFire again.
					if (finishDelay == 0) {
						turnInProgress = false;
						attacker.gauge = 0;
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("setFireErro=").append(step).toString());
			System.out.println(ex.toString());
		}
	}

	/**
	 * Places the attacker straight on targetX and targetY, so the caller's position check passes
	 * on the same call.
	 */
	void moveToTarget() {
		attacker.animation.originX = targetX;
		attacker.animation.originY = targetY;
		if (attacker.animation.originX < targetX) {
			attacker.animation.originX += targetX - attacker.animation.originX;
			if (targetX - attacker.animation.originX < 4) {
				attacker.animation.originX = targetX;
			}
		} else if (attacker.animation.originX > targetX) {
			attacker.animation.originX -= attacker.animation.originX - targetX;
			if (attacker.animation.originX - targetX < 4) {
				attacker.animation.originX = targetX;
			}
		}
		if (attacker.animation.originY < targetY) {
			attacker.animation.originY += targetY - attacker.animation.originY;
			if (targetY - attacker.animation.originY < 4) {
				attacker.animation.originY = targetY;
			}
		} else if (attacker.animation.originY > targetY) {
			attacker.animation.originY -= attacker.animation.originX - targetY;
			if (attacker.animation.originX - targetY < 4) {
				attacker.animation.originY = targetY;
			}
		}
	}

	/**
	 * Fight objects are dropped before the scene is restored; in mode 1 an active script is marked
	 * resumed and its scene reloaded, and a script already in state 4 re-enters it.
	 */
	void exitFight() {
		releaseFight();
		initLookUi();
		if (hero.activator != null && hero.typeIndex == 1) {
			hero.activator.dead = true;
			hero.setAnimation(hero.facing);
			if (hero.activator.currentFrame == 4) {
				hero.activator.setAnimation(4);
			}
		}
		resumeMap();
	}

	// The map goes on with the actor list rebuilt, so a beaten activator no longer counts
	void resumeMap() {
		sortActors();
	}

	// A new fight opens with the command cursor on the first entry and no target pick pending
	void initFightState() {
		pickingTarget = false;
		commandCursor = 0;
		skillCursor = 0;
	}

	/**
	 * After this every fight array and reference is null, so runFight, setFire and sortDrawOrder
	 * must not run again until toFight rebuilds them.
	 */
	void releaseFight() {
		cameraAlt = null;
		cameraMain = null;
		fightBackground = null;
		drawOrder = null;
		fightUi = null;
		commandSprite = null;
		playerFighter = null;
		target = null;
		attacker = null;
		entries = null;
		sprites = null;
		headImages = null;
		turnOrder = null;
		System.gc();
	}

	// Loads the fight map, UI and fighters described by fightSetup
	void toFight() {
		int step = 0;
		try {
			if (musicVolume != 0) {
				stopMusic();
			}
			victory = false;
			defeat = false;
			turnInProgress = false;
			inAttack = false;
			skillListOpen = false;
			initFightState();
			step = 1;
			// Either a shared fight background or one chosen by column 1 of the current map's row.
			if (MainMIDlet.useCommonMap) {
				fightBackground = MainMIDlet.loadImage("binmap_fight");
			} else {
				fightBackground = MainMIDlet.loadImage(new StringBuffer().append("binmap_fight_").append(stageTable[currentLevel][1]).toString());
			}
			step = 2;
			fightUi = new SpriteAnimation(MainMIDlet.loadImage("binfight_Ui"), MainMIDlet.loadShortMatrix("/data_fight_ui", 0)[0],
					MainMIDlet.loadShortMatrix("/data_fight_ui", 2), MainMIDlet.loadShortMatrix("/data_fight_ui", 3), this);
			step = 21;
			fightUi.setSequence(6);
			step = 22;
			// The cursor shares the UI image and tables but plays its own action 5.
			commandSprite = new SpriteAnimation(fightUi.image, fightUi.moduleData, fightUi.frameData, fightUi.frames, this);
			step = 23;
			commandSprite.setSequence(5);
			System.gc();
			playerCount = 0;
			enemyCount = 0;
			step = 24;
			// Counts sides from the side short of each 4-short entry, e.g. a 9-short setup holds
			// two fighters.
			for (int idx = 1; idx < fightSetup.length; idx += 4) {
				if (fightSetup[idx + 1] == 0) {
					playerCount++;
				} else {
					enemyCount++;
				}
			}
			step = 25;
			fighterCount = enemyCount + playerCount;
			entries = new Fighter[fighterCount];
			step = 3;
			// headImages is indexed by character type, so types above 12 do not fit; images and
			// frame data cache by characterTable columns 0 and 1, so fighters sharing an id load
			// them once.
			headImages = new Image[13];
			Image[] images = new Image[30];
			short[][] frameData = new short[30][];
			short[][][] frameTables = new short[30][][];
			short[][][] sequenceTables = new short[30][][];
			int enemySlot = 0;
			int playerSlot = 0;
			for (int idx = 0; idx < fighterCount; idx++) {
				step = 301;
				short characterType = fightSetup[1 + idx * 4];
				step = 302;
				int spareX = 0;
				int spareY = 0;
				int posX;
				int posY;
				if (fightSetup[1 + idx * 4 + 1] == 0) {
					// In a three-fighter formation the outer slots shift 30 pixels, left for
					// players and right for enemies.
					posX = screenWidth - formations[playerCount - 1][playerSlot][0];
					posY = formations[playerCount - 1][playerSlot][1];
					if (playerCount == 3 && (playerSlot == 0 || playerSlot == 2)) {
						posX -= 30;
					}
					playerSlot++;
				} else {
					posX = formations[enemyCount - 1][enemySlot][0];
					posY = formations[enemyCount - 1][enemySlot][1];
					if (enemyCount == 3 && (enemySlot == 0 || enemySlot == 2)) {
						posX += 30;
					}
					enemySlot++;
				}
				step = 303;
				short characterLevel = fightSetup[1 + idx * 4 + 3];
				step = 304;
				short side = fightSetup[1 + idx * 4 + 1];
				step = 305;
				if (images[characterTable[characterType][0]] == null) {
					images[characterTable[characterType][0]] = MainMIDlet.loadImage(new StringBuffer().append("fight_character/bin").append(characterTable[characterType][0])
							.toString());
				}
				if (frameData[characterTable[characterType][1]] == null) {
					frameData[characterTable[characterType][1]] = MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_character/data_").append(characterTable[characterType][1])
							.toString(), 0)[0];
					frameTables[characterTable[characterType][1]] = MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_character/data_").append(characterTable[characterType][1])
							.toString(), 2);
					sequenceTables[characterTable[characterType][1]] = MainMIDlet.loadShortMatrix(new StringBuffer().append("/fight_character/data_").append(characterTable[characterType][1])
							.toString(), 3);
				}
				entries[idx] = new Fighter(this, characterType, characterLevel, images[characterTable[characterType][0]],
						frameData[characterTable[characterType][1]], frameTables[characterTable[characterType][1]],
						sequenceTables[characterTable[characterType][1]], posX, posY, side);
				step = 306;
				// Character type 8 takes savedSpecialHp when keepSpecialHp is set, clearing the
				// flag; otherwise the flag is set.
				if (characterType == 8) {
					if (keepSpecialHp) {
						keepSpecialHp = false;
						entries[idx].hp = savedSpecialHp;
					} else {
						keepSpecialHp = true;
					}
				}
				// With several player-side fighters, player ends up as the last in setup order.
				if (fightSetup[1 + idx * 4 + 1] == 0) {
					playerFighter = entries[idx];
				}
				step = 307;
				if (headImages[characterType] == null) {
					headImages[characterType] = MainMIDlet.loadImage(new StringBuffer().append("fight_character/binHead").append(characterTable[characterType][4]).toString());
				}
			}
			step = 73;
			// Two extra slots past the fighters hold the skill effects; drawOrder covers them too.
			sprites = new SpriteAnimation[fighterCount + 2];
			drawOrder = new int[fighterCount + 2];
			turnOrder = new int[fighterCount];
			for (int idx = 0; idx < fighterCount; idx++) {
				drawOrder[idx] = idx;
				sprites[idx] = entries[idx].animation;
				turnOrder[idx] = idx;
			}
			drawOrder[fighterCount] = fighterCount;
			drawOrder[fighterCount + 1] = fighterCount + 1;
			step = 9;
			sortDrawOrder();
			step = 10;
		} catch (Exception ex) {
			// A failure is logged and leaves the fight partly built.
			System.out.println(new StringBuffer().append("toFightErro=").append(step).append(":").append(ex.toString())
					.toString());
		}
	}

	// Orders turns by charge and sprites by y, empty sprite slots last
	void sortDrawOrder() {
		// Exchange sort, e.g. gauges 5, 2, 9 give turnOrder 1, 0, 2.
		for (int first = 0; first < turnOrder.length; first++) {
			for (int second = first + 1; second < turnOrder.length; second++) {
				if (entries[turnOrder[second]].gauge < entries[turnOrder[first]].gauge) {
					int swap = turnOrder[first];
					turnOrder[first] = turnOrder[second];
					turnOrder[second] = swap;
				}
			}
		}
		// Sprites with smaller y come first, and empty slots sink to the end.
		for (int first = 0; first < sprites.length; first++) {
			for (int second = first + 1; second < sprites.length; second++) {
				if (sprites[drawOrder[second]] != null && (sprites[drawOrder[first]] == null || sprites[drawOrder[second]].originY < sprites[drawOrder[first]].originY)) {
					int swap = drawOrder[first];
					drawOrder[first] = drawOrder[second];
					drawOrder[second] = swap;
				}
			}
		}
	}


    /*
     * Turns touch and key input into actions for a game's menus, text pages, battle lists and exit
     * prompts. Every tap is matched against hard-coded hit boxes for the current screen. The tap is
     * then replayed as one or more key codes through pressKey, so keyPressed and the same handlers
     * serve both input kinds. The field screenState picks the handler. Selection fields such as
     * menuIndex, pauseTab, selectedSlot and pageIndex are the shared state that the tap code reads
     * to decide how many step keys to send. pointerReleased then releases the last replayed key.
     */
    // Touch input is mapped onto the equivalent key presses.
    protected void pointerPressed(int x, int y) {
        // Touch is only turned on when the screen is exactly 240 pixels wide, because every hit
        // box below uses fixed pixel positions; any other width switches touch off, and
        // pointerReleased then ignores releases too.
        if (this.screenWidth != 240) {
            MainMIDlet.touchEnabled = false;
            return;
        }
        MainMIDlet.touchEnabled = true;
        if (!MainMIDlet.touchEnabled) {
            return;
        }
        // A tap while the dialog is open only closes it and is not passed on, while keyPressed
        // closes the dialog only on -7.
        if (this.paused) {
            this.paused = false;
            return;
        }
        // Hit boxes are decoded only in this branch; otherwise, and always on screen 12, any tap
        // falls through to a single 53 press at the end.
        if (this.inputText == "" && this.screenState != stateTextScene) {
            // Taps on screen 13 are dropped while lookSprite has not run below pauseTabModules.length
            // frames or while panelClosing or panelOpening is set.
            if (this.screenState == statePause && (this.lookSprite.sequence >= this.pauseTabModules.length || this.panelClosing || this.panelOpening)) {
                return;
            }
            this.tapX = x;
            this.tapY = y;
            if (this.screenState == statePlanetLock) {
                // Ten 20 by 20 digit boxes sit in a row 24 pixels above the bottom edge, starting
                // at x 20; digit 3 spans x 80 to 100. Because inRect includes both edges, a tap on
                // a shared edge falls in two boxes; the first one found takes it.
                for (int digit = 0; digit < 10; digit++) {
                    if (inRect(this.tapX, this.tapY, 20 + digit * 20, this.screenHeight - 24, 20, 20)) {
                        pressKey(this.digitCodes[digit]);
                        break;
                    }
                }
                return;
            }
            if (this.screenState == statePause) {
                if (inRect(this.tapX, this.tapY, 0, 260, 40, 62)) {
                    pressKey(-6);
                    return;
                }
                // Four 48 pixel wide tabs start at x 45 on y 270; a tap at x 150 falls in tab 2,
                // which spans 141 to 189.
                int tab = -1;
                for (int t = 0; t < 4; t++) {
                    if (inRect(this.tapX, this.tapY, 45 + t * 48, 270, 48, 42)) {
                        tab = t;
                        break;
                    }
                }
                if (tab != -1) {
                    if (tab != this.pauseTab) {
                        // Tab 2 can't be chosen while the hero has no items.
                        if (tab == 2 && this.hero.typeIndex == 0) {
                            return;
                        }
                        // Moves across tabs with repeated 54 or 52 presses, one step per press.
                        // This relies on handlePauseMenuKey changing pauseTab by one toward the
                        // target on each press, or the loop does not end.
                        if (tab > this.pauseTab) {
                            do {
                                pressKey(54);
                            } while (tab != this.pauseTab);
                        } else {
                            do {
                                pressKey(52);
                            } while (tab != this.pauseTab);
                        }
                    }
                    return;
                }
                // Tab 0 is a scrolling list of three visible rows: firstVisibleItem is the first shown
                // index and selectedItem the selected one, so selectedItem - firstVisibleItem is
                // the row of the highlight.
                if (this.pauseTab == 0) {
                    if (this.itemBag != null) {
                        int row = -1;
                        for (int r = 0; r < 3; r++) {
                            if (inRect(this.tapX, this.tapY, 53, 174 + r * 29, 20, 20)) {
                                row = r;
                                break;
                            }
                        }
                        if (row != -1) {
                            // Rows past the end of the data, with firstVisibleItem + row at or beyond
                            // itemBag[0].length, are empty and are ignored. A tap on such a
                            // row is still consumed.
                            if (this.firstVisibleItem + row < this.itemBag[0].length) {
                                // A tap on another row replays as many 56 or 50 presses as rows
                                // lie between it and the highlight; with the highlight on row 0, a
                                // tap on row 2 sends 56 twice. A tap on the highlighted row sends
                                // 53.
                                if (row != this.selectedItem - this.firstVisibleItem) {
                                    if (row > this.selectedItem - this.firstVisibleItem) {
                                        int steps = row - (this.selectedItem - this.firstVisibleItem);
                                        for (int s = 0; s < steps; s++) {
                                            pressKey(56);
                                        }
                                    } else {
                                        int steps = this.selectedItem - this.firstVisibleItem - row;
                                        for (int s = 0; s < steps; s++) {
                                            pressKey(50);
                                        }
                                    }
                                } else {
                                    pressKey(53);
                                }
                            }
                            return;
                        }
                        // Thin bars above and below the rows scroll by one with 50 or 56.
                        if (inRect(this.tapX, this.tapY, 43, 164, 44, 11)) {
                            pressKey(50);
                            return;
                        }
                        if (inRect(this.tapX, this.tapY, 43, 260, 44, 11)) {
                            pressKey(56);
                            return;
                        }
                    }
                } else if (this.pauseTab == 1) {
                    // Tab 1 has no rows: the upper half of the screen steps up with 50 and the
                    // lower half steps down with 56.
                    if (this.tapY < this.screenHeight / 2) {
                        pressKey(50);
                    } else {
                        pressKey(56);
                    }
                } else if (this.pauseTab == 2) {
                    // Tab 2 uses the same row scheme as tab 0, with firstVisibleSkill as the first
                    // shown index and selectedSkill as the selection, on 22 pixel squares at x 28
                    // from y 163.
                    int row = -1;
                    for (int r = 0; r < 3; r++) {
                        if (inRect(this.tapX, this.tapY, 28, 163 + r * 29, 22, 22)) {
                            row = r;
                            break;
                        }
                    }
                    if (row != -1) {
                        if (this.firstVisibleSkill + row < 12) {
                            if (row != this.selectedSkill - this.firstVisibleSkill) {
                                if (row > this.selectedSkill - this.firstVisibleSkill) {
                                    int steps = row - (this.selectedSkill - this.firstVisibleSkill);
                                    for (int s = 0; s < steps; s++) {
                                        pressKey(56);
                                    }
                                } else {
                                    int steps = this.selectedSkill - this.firstVisibleSkill - row;
                                    for (int s = 0; s < steps; s++) {
                                        pressKey(50);
                                    }
                                }
                            } else {
                                pressKey(53);
                            }
                        }
                        return;
                    }
                    if (inRect(this.tapX, this.tapY, 21, 148, 38, 11)) {
                        pressKey(50);
                        return;
                    }
                    if (inRect(this.tapX, this.tapY, 21, 247, 38, 11)) {
                        pressKey(56);
                        return;
                    }
                } else if (this.pauseTab == 3) {
                    // Tab 3 shows five fixed rows 45 pixels apart with no scrolling, so the tapped
                    // row is compared with menuRow directly.
                    int row = -1;
                    for (int r = 0; r < 5; r++) {
                        if (inRect(this.tapX, this.tapY, 55, 44 + r * 45, 132, 24)) {
                            row = r;
                            break;
                        }
                    }
                    if (row != -1) {
                        if (row != this.menuRow) {
                            if (row > this.menuRow) {
                                int steps = row - this.menuRow;
                                for (int s = 0; s < steps; s++) {
                                    pressKey(56);
                                }
                            } else {
                                int steps = this.menuRow - row;
                                for (int s = 0; s < steps; s++) {
                                    pressKey(50);
                                }
                            }
                        } else {
                            pressKey(53);
                        }
                    }
                }
            }
            // Shared by every state that reaches here: the 40 by 26 boxes in the bottom corners
            // send -6 on the left and -7 on the right. This includes screen 13 when no earlier
            // test returned.
            if (inRect(this.tapX, this.tapY, 0, this.screenHeight - 26, 40, 26)) {
                pressKey(-6);
                return;
            }
            if (inRect(this.tapX, this.tapY, this.screenWidth - 40, this.screenHeight - 26, 40, 26)) {
                pressKey(-7);
                return;
            }
            // Screen 0 splits the height into three bands around the centre; with a height of 320,
            // taps above y 141 send 50, taps below y 179 send 56, and the band between sends 53.
            if (this.screenState == stateMainMenu) {
                if (y < this.screenHeight / 2 - 19) {
                    pressKey(50);
                } else if (y > this.screenHeight / 2 + 19) {
                    pressKey(56);
                } else {
                    pressKey(53);
                }
            } else if (this.screenState == stateStory) {
                // In the contents mode the chapter list is centred vertically. The shift halves
                // the whole height left over because it binds more loosely than the subtractions.
                // With height 320 and six chapters, 320 - 192 - 40 = 88, so top is 44 and the rows
                // begin at 44, 84, 124 and so on, each 152 wide.
                if (this.storyReader.state == this.storyReader.MODE_CONTENTS) {
                    int chapter = -1;
                    int left = 44;
                    int width = this.screenWidth - left * 2;
                    int rowHeight = 32;
                    int gap = 8;
                    int top = this.screenHeight - this.storyReader.chapters.length * rowHeight
                            - (this.storyReader.chapters.length - 1) * gap >> 1;
                    for (int c = 0; c < this.storyReader.chapters.length; c++) {
                        if (inRect(this.tapX, this.tapY, left, top + c * (gap + rowHeight), width, rowHeight)) {
                            chapter = c;
                            break;
                        }
                    }
                    if (chapter != -1) {
                        if (chapter != this.storyReader.i_Contents) {
                            if (chapter > this.storyReader.i_Contents) {
                                int steps = chapter - this.storyReader.i_Contents;
                                for (int s = 0; s < steps; s++) {
                                    pressKey(56);
                                }
                            } else {
                                int steps = this.storyReader.i_Contents - chapter;
                                for (int s = 0; s < steps; s++) {
                                    pressKey(50);
                                }
                            }
                        } else {
                            pressKey(53);
                        }
                    }
                    return;
                }
                if (this.storyReader.state == this.storyReader.MODE_READING) {
                    // In the reading mode the upper half sends -1 and the lower half sends -2.
                    if (this.tapY < this.screenHeight >> 1) {
                        pressKey(-1);
                    } else {
                        pressKey(-2);
                    }
                    return;
                }
                // Otherwise the tabs form a column 80 wide at the left, with rows of fontHeight + 4
                // stacked upward from above the bottom bar.
                int tabCount = this.storyReader.menutags.length;
                int rowHeight = this.fontHeight + 4;
                int tabWidth = 80;
                int top = this.screenHeight - tabCount * rowHeight - 2 - this.storyReader.m_pageBottomTabHeight - 7;
                int left = 2;
                int tab = -1;
                for (int t = 0; t < tabCount; t++) {
                    if (inRect(this.tapX, this.tapY, left, top + t * rowHeight, tabWidth, rowHeight)) {
                        tab = t;
                        break;
                    }
                }
                if (tab != -1) {
                    // Tapping the selected tab confirms it with 53 when no option list is open.
                    // Tapping another tab selects it directly and closes the list, without sending
                    // any key.
                    if (tab == this.storyReader.i_optionsTag) {
                        if (!this.storyReader.bModify) {
                            pressKey(53);
                            return;
                        }
                    } else {
                        this.storyReader.i_optionsTag = tab;
                        this.storyReader.bModify = false;
                    }
                }
                if (this.storyReader.bModify) {
                    int optionLeft = tabWidth + 3;
                    int optionWidth;
                    // The option list opens to the right of the tab column; tabs 3 and 4 size it
                    // to nStringMaxW and the rest use a fixed 78.
                    if (this.storyReader.i_optionsTag != 3 && this.storyReader.i_optionsTag != 4) {
                        optionWidth = 78;
                    } else {
                        optionWidth = this.storyReader.nStringMaxW;
                    }
                    // The option list starts one pixel higher than the tab rows.
                    top--;
                    int listHeight = this.storyReader.menuLables[this.storyReader.i_optionsTag].length * rowHeight;
                    int optionTop = top + this.storyReader.i_optionsTag * rowHeight + 1;
                    // Open the option list upwards when it would run off the screen.
                    if (optionTop + listHeight > this.screenHeight) {
                        // Example: with rowHeight 20, four options give listHeight 80. An
                        // optionTop of 250 on a 320 high screen overflows, so the list moves to
                        // 250 + 20 - 80 + 3 = 193 and its bottom lines up near the tab row.
                        optionTop = optionTop + rowHeight - listHeight + 3;
                    }
                    int option = -1;
                    for (int o = 0; o < this.storyReader.menuLables[this.storyReader.i_optionsTag].length; o++) {
                        if (inRect(this.tapX, this.tapY, optionLeft, optionTop + o * rowHeight, optionWidth, rowHeight)) {
                            option = o;
                            break;
                        }
                    }
                    if (option != -1) {
                        // Tapping the option already chosen sends 53; tapping another writes the
                        // index straight into select_buf without a key press.
                        if (option == this.storyReader.select_buf[this.storyReader.i_optionsTag]) {
                            pressKey(53);
                            return;
                        }
                        this.storyReader.select_buf[this.storyReader.i_optionsTag] = option;
                    }
                    return;
                }
                return;
            } else if (this.screenState == stateSaveSlots) {
                // Screen 1 has its own two buttons on y 268, inset 28 pixels from each side. These
                // are tested before the three 152 by 56 choice boxes, and they send -6 and -7.
                if (inRect(this.tapX, this.tapY, 28, 268, 40, 26)) {
                    pressKey(-6);
                    return;
                }
                if (inRect(this.tapX, this.tapY, this.screenWidth - 68, 268, 40, 26)) {
                    pressKey(-7);
                    return;
                }
                int choice = -1;
                if (inRect(this.tapX, this.tapY, 43, 54, 152, 56)) {
                    choice = 0;
                } else if (inRect(this.tapX, this.tapY, 43, 132, 152, 56)) {
                    choice = 1;
                } else if (inRect(this.tapX, this.tapY, 43, 210, 152, 56)) {
                    choice = 2;
                }
                // The choice is compared with selectedSlot, the current highlight, and the code steps
                // toward it or confirms with 53, as in the lists above.
                if (choice != -1) {
                    if (choice == this.selectedSlot) {
                        pressKey(53);
                    } else if (choice > this.selectedSlot) {
                        int steps = choice - this.selectedSlot;
                        for (int s = 0; s < steps; s++) {
                            pressKey(56);
                        }
                    } else {
                        int steps = this.selectedSlot - choice;
                        for (int s = 0; s < steps; s++) {
                            pressKey(50);
                        }
                    }
                }
            } else if (this.screenState == stateFight) {
                // Outside edit mode, screen 14 shows one of three layers: an open list, target
                // picking in pickingTarget, or a row of command buttons.
                if (!this.itemListOpen) {
                    if (this.skillListOpen) {
                        int row = -1;
                        // The list rows are 24 pixels high, starting 255 pixels above the bottom
                        // and inset 70 pixels from both sides. listOffset is the first shown index
                        // and skillCursor the selection, bounded by attacker.skillCount.
                        for (int r = 0; r < this.listRows; r++) {
                            if (inRect(this.tapX, this.tapY, 70, this.screenHeight - 255 + r * 24, this.screenWidth - 140, 24)) {
                                row = r;
                                break;
                            }
                        }
                        if (row != -1) {
                            if (this.listOffset + row < this.attacker.skillCount) {
                                if (row != this.skillCursor - this.listOffset) {
                                    if (row > this.skillCursor - this.listOffset) {
                                        int steps = row - (this.skillCursor - this.listOffset);
                                        for (int s = 0; s < steps; s++) {
                                            pressKey(56);
                                        }
                                    } else {
                                        int steps = this.skillCursor - this.listOffset - row;
                                        for (int s = 0; s < steps; s++) {
                                            pressKey(50);
                                        }
                                    }
                                } else {
                                    pressKey(53);
                                }
                            }
                            return;
                        }
                        // With a height of 320, taps above y 65 scroll up and taps below y 156
                        // scroll down. Other taps that miss a row do nothing.
                        if (this.tapY < this.screenHeight - 255) {
                            pressKey(50);
                            return;
                        }
                        if (this.tapY > this.screenHeight - 164) {
                            pressKey(56);
                            return;
                        }
                        return;
                    }
                    if (this.pickingTarget) {
                        int target = -1;
                        // Targets are scanned from the last index down to playerCount, so where
                        // boxes overlap the later entry wins. Each box is 80 wide and centred on
                        // originX, and it reaches bodyHeight pixels up from originY. Entries
                        // with no hp are skipped.
                        for (int n = this.fighterCount - 1; n >= this.playerCount; n--) {
                            if (this.entries[n].hp > 0 && inRect(this.tapX, this.tapY, this.entries[n].animation.originX - 40,
                                    this.entries[n].animation.originY - this.entries[n].bodyHeight, 80, this.entries[n].bodyHeight)) {
                                target = n - this.playerCount;
                                break;
                            }
                        }
                        if (target != -1) {
                            // targetCursor holds the aimed target relative to playerCount; a second tap
                            // on the same target confirms it with 53.
                            if (target == this.targetCursor) {
                                pressKey(53);
                            } else {
                                this.targetCursor = target;
                            }
                            return;
                        }
                        return;
                    }
                    int button = -1;
                    for (int b = 0; b < this.buttonPositions.length; b++) {
                        if (inRect(this.tapX, this.tapY, this.buttonPositions[b][0], this.buttonPositions[b][1], 40, 18)) {
                            button = b;
                            break;
                        }
                    }
                    if (button != -1) {
                        // A tap on a new button selects it and shows it through commandSprite; a tap on
                        // the selected one sends 53.
                        if (button == this.commandCursor) {
                            pressKey(53);
                        } else {
                            this.commandCursor = button;
                            this.commandSprite.setSequence(this.commandCursor);
                        }
                        return;
                    }
                    return;
                }
                // Edit mode reuses the list layout, with itemCursor as the selection and the length
                // of usableItems[0] as the limit; when usableItems is null the tap does nothing.
                if (this.usableItems != null) {
                    int row = -1;
                    for (int r = 0; r < this.listRows; r++) {
                        if (inRect(this.tapX, this.tapY, 70, this.screenHeight - 255 + r * 24, this.screenWidth - 140, 24)) {
                            row = r;
                            break;
                        }
                    }
                    if (row != -1) {
                        if (this.listOffset + row < this.usableItems[0].length) {
                            if (row != this.itemCursor - this.listOffset) {
                                if (row > this.itemCursor - this.listOffset) {
                                    int steps = row - (this.itemCursor - this.listOffset);
                                    for (int s = 0; s < steps; s++) {
                                        pressKey(56);
                                    }
                                } else {
                                    int steps = this.itemCursor - this.listOffset - row;
                                    for (int s = 0; s < steps; s++) {
                                        pressKey(50);
                                    }
                                }
                            } else {
                                pressKey(53);
                            }
                        }
                        return;
                    }
                    if (this.tapY < this.screenHeight - 255) {
                        pressKey(50);
                        return;
                    }
                    if (this.tapY > this.screenHeight - 164) {
                        pressKey(56);
                        return;
                    }
                    return;
                }
            } else if (this.screenState == stateAbout) {
                if (this.tapY < this.screenHeight / 2) {
                    pressKey(50);
                } else {
                    pressKey(56);
                }
            } else if (this.screenState == stateHelp) {
                // Screen 4 has three 72 by 25 column tabs on y 23, and pageIndex holds the chosen
                // column. Moving to a column sends 54 or 52 once per column crossed, while a tap
                // on the current column sends nothing. Taps outside the tabs scroll by screen
                // half.
                int column = -1;
                if (inRect(this.tapX, this.tapY, 5, 23, 72, 25)) {
                    column = 0;
                } else if (inRect(this.tapX, this.tapY, 78, 23, 72, 25)) {
                    column = 1;
                } else if (inRect(this.tapX, this.tapY, 152, 23, 72, 25)) {
                    column = 2;
                }
                if (column != -1) {
                    if (column != this.pageIndex) {
                        if (column > this.pageIndex) {
                            int steps = column - this.pageIndex;
                            for (int s = 0; s < steps; s++) {
                                pressKey(54);
                            }
                        } else {
                            int steps = this.pageIndex - column;
                            for (int s = 0; s < steps; s++) {
                                pressKey(52);
                            }
                        }
                    }
                } else if (this.tapY < this.screenHeight / 2) {
                    pressKey(50);
                } else {
                    pressKey(56);
                }
            }
            return;
        }
        pressKey(53);
    }

    /**
     * Every replayed tap goes through here, so pointerReleased knows which key to release.
     */
    void pressKey(int keyCode) {
        this.heldKey = keyCode;
        keyPressed(keyCode);
    }

    /**
     * Both edges are inclusive, so a box of width 20 starting at 0 accepts x from 0 to 20, and
     * boxes that touch share their edge pixels; the first box tested wins where a loop breaks.
     */
    boolean inRect(int x, int y, int rx, int ry, int rw, int rh) {
        if (x < rx || x > rx + rw || y < ry || y > ry + rh) {
            return false;
        }
        return true;
    }

    protected void pointerReleased(int x, int y) {
        if (!MainMIDlet.touchEnabled) {
            return;
        }
        // 100 marks that no simulated key is held.
        if (this.heldKey != 100) {
            // Exactly one release is sent per press. For taps that replayed several keys, only the
            // last code is released.
            keyReleased(this.heldKey);
            this.heldKey = 100;
        }
    }

    protected void keyPressed(int keyCode) {
        // Kept even when the key is then ignored.
        this.lastKey = keyCode;
        if (!this.paused) {
            // While fading is set, every key is ignored.
            if (this.fading) {
                return;
            }
            // When inputText holds text, all keys go to the text page handler whatever the screen.
            if (this.inputText != "") {
                handleMessageKey(keyCode);
                return;
            }
            switch (this.screenState) {
                case stateMainMenu:
                    handleMainMenuKey(keyCode);
                    return;
                case stateSaveSlots:
                    handleSaveSlotKey(keyCode);
                    return;
                case stateAbout:
                case stateHelp:
                    handleNavKey(keyCode);
                    return;
                case stateStory:
                    this.storyReader.handleKey(keyCode);
                    return;
                case stateMap:
                    handleMapKey(keyCode);
                    return;
                case statePlanetLock:
                    handleDigitKey(keyCode);
                    return;
                case statePassword:
                    handlePasswordKey(keyCode);
                    return;
                case stateTextScene:
                    handleTextSceneKey(keyCode);
                    return;
                case statePause:
                    handlePauseMenuKey(keyCode);
                    return;
                case stateFight:
                    handleBattleKey(keyCode);
                    return;
                case stateGameOver:
                    handleExitKey(keyCode);
                    return;
                case stateExitConfirm:
                    // Screen 17 is a choice: -7 moves on to screen 19 and -6 returns to the screen
                    // saved in returnState.
                    if (keyCode == -7) {
                        setScreen(stateExitPromo);
                        return;
                    } else if (keyCode == -6) {
                        setScreen(this.returnState);
                        return;
                    } else {
                        return;
                    }
                case stateMoreGames:
                    // On screen 18, -7 stops music, opens the home page and exits.
                    if (keyCode == -7) {
                        stopMusic();
                        this.running = false;
                        this.midlet.openHomePage();
                        this.midlet.exitApp();
                        return;
                    } else if (keyCode == -6) {
                        setScreen(this.returnState);
                        return;
                    } else {
                        return;
                    }
                case stateExitPromo:
                    // On screen 19 both keys exit; only -6 opens the home page first.
                    if (keyCode == -6) {
                        stopMusic();
                        this.running = false;
                        this.midlet.openHomePage();
                        this.midlet.exitApp();
                        return;
                    } else if (keyCode == -7) {
                        stopMusic();
                        this.running = false;
                        this.midlet.exitApp();
                        return;
                    } else {
                        return;
                    }
                case stateMenuConfirm:
                    if (keyCode == -6) {
                        setScreen(statePause);
                        return;
                    } else if (keyCode == -7) {
                        // Restores the main menu sprites and the first menu item before returning
                        // to screen 0, so the menu opens in its starting state.
                        this.btnLeft.setSequence(0);
                        this.btnRight.setSequence(1);
                        this.btnSound.setSequence(0);
                        this.btnOptions.setSequence(8);
                        this.menuIndex = 0;
                        setScreen(stateMainMenu);
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        } else if (keyCode == -7) {
            // While a dialog is open, every key except -7 is swallowed.
            this.paused = false;
        }
    }

    void handleMessageKey(int keyCode) {
        // Only 53, 56, -2, -7 and -5 advance text; all other keys are ignored.
        if (keyCode == 53 || keyCode == 56 || keyCode == -2 || keyCode == -7 || keyCode == -5) {
            if (this.msgMode == 0) {
                // A press counts only when the box has landed and stopped shaking, dialogOpening is
                // set and lineScrollTarget has reached lineScroll.
                if (this.messageBoxY == 0 && this.messageShake == 0 && this.dialogOpening && this.lineScrollTarget == this.lineScroll) {
                    this.fps = 0;
                    this.topLine++;
                    // topLine is the first line shown and visibleLines the number of lines shown.
                    // With lineCount 10 and visibleLines 4, moving topLine to 7 gives 7 + 3 = 10,
                    // which ends the stage and opens the next.
                    if (this.topLine + this.visibleLines - 1 >= this.messagePages[this.dialogPage].lineCount) {
                        this.dialogPage++;
                        if (this.dialogPage >= this.messagePages.length) {
                            // After the last stage the index stays on it, messageClosing is set and
                            // dialogOpening is cleared, so further presses do nothing here.
                            this.dialogPage--;
                            this.messageClosing = true;
                            this.dialogOpening = false;
                        } else {
                            this.topLine = 0;
                            this.lineScroll = 0;
                            this.lineScrollTarget = 0;
                        }
                    } else {
                        // Moves lineScrollTarget away from lineScroll by lineSpacing, so the next
                        // press is ignored until lineScrollTarget equals lineScroll again.
                        this.lineScrollTarget -= this.lineSpacing;
                    }
                }
            } else if (this.growBoxHeight == this.growBoxFullHeight) {
                this.dialogGrowing = false;
            } else if (this.dialogGrowing) {
            }
        }
    }

    void handleMainMenuKey(int keyCode) {
        // The confirm prompt accepts only -6 and -7. -6 picks musicVolume 50 with musicRow 1 and
        // starts music 3, and -7 picks zero for both. Either way the sprites are reset and the
        // screen moves to 16.
        if (this.soundPromptStage) {
            if (keyCode == -6 || keyCode == -7) {
                if (keyCode == -6) {
                    this.musicVolume = 50;
                    this.musicRow = 1;
                    playMusic(3);
                } else if (keyCode == -7) {
                    this.musicVolume = 0;
                    this.musicRow = 0;
                }
                this.btnOptions.setSequence(8);
                this.btnLeft.setSequence(2);
                this.btnRight.setSequence(4);
                setScreen(stateTitle);
            }
        } else if (this.mainMenuStage) {
            // With MainMIDlet.exitFlag set, btnRight is forced to sequence 1. Otherwise keys are
            // dropped until btnRight.frames is 1, which blocks input while the menu is changing.
            if (MainMIDlet.exitFlag) {
                this.btnRight.setSequence(1);
            }
            if (this.btnRight.sequence != 1) {
                return;
            }
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    // Runs the action of the highlighted item. Items 1, 4, 5 and 6 save the
                    // current screen in returnState so the next screen can return to it.
                    switch (this.menuIndex) {
                        case 0:
                            this.loadProgress = 0;
                            this.newGame = true;
                            this.scriptRunning = false;
                            this.resumeGame = false;
                            this.currentLevel = 0;
                            setScreen(stateLoading);
                            break;
                        case 1:
                            this.btnLeft.setSequence(3);
                            this.btnRight.setSequence(5);
                            this.selectedSlot = 0;
                            this.loadProgress = 0;
                            this.newGame = false;
                            this.scriptRunning = false;
                            this.returnState = this.screenState;
                            setScreen(stateSaveSlots);
                            break;
                        case 2:
                            stopMusic();
                            this.running = false;
                            this.midlet.openHomePage();
                            this.midlet.exitApp();
                            break;
                        case 3:
                            // Toggles between musicVolume 80 with musicRow 1 and musicVolume 0 with
                            // musicRow 0. Because musicRow picks the menuItemMap row, the toggle also
                            // changes which sprite block each item uses.
                            if (this.musicVolume == 0) {
                                this.musicVolume = 80;
                                this.musicRow = 1;
                            } else {
                                this.musicVolume = 0;
                                this.musicRow = 0;
                            }
                            this.btnOptions.setSequence(this.menuItemMap[this.musicRow][2] * 5 + 8);
                            break;
                        case 4:
                            this.btnLeft.setSequence(3);
                            this.btnRight.setSequence(5);
                            this.returnState = this.screenState;
                            this.storyReader.i_Contents = 0;
                            setScreen(stateStory);
                            break;
                        case 5:
                            this.btnLeft.setSequence(3);
                            this.btnRight.setSequence(5);
                            this.pageIndex = 0;
                            this.pageScrollY = 500;
                            this.returnState = this.screenState;
                            setScreen(stateHelp);
                            break;
                        case 6:
                            this.btnLeft.setSequence(3);
                            this.btnRight.setSequence(5);
                            this.pageIndex = 0;
                            this.pageScrollY = 500;
                            this.returnState = this.screenState;
                            setScreen(stateAbout);
                            break;
                        case 7:
                            this.returnState = this.screenState;
                            setScreen(stateExitConfirm);
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case -2:
                case 54:
                case 56:
                    // Moves to the next item and wraps to 0 past the end. The old item gets offset
                    // 1 and the new item gets offset 2 in its block; with a menuItemMap value of 2 the
                    // block starts at 18, so the new item shows sequence 20.
                    this.btnSound.setSequence(8 + this.menuItemMap[this.musicRow][this.menuIndex] * 5 + 1);
                    this.menuIndex = this.menuIndex + 1 >= this.menuItemMap[0].length ? 0 : this.menuIndex + 1;
                    this.btnOptions.setSequence(8 + this.menuItemMap[this.musicRow][this.menuIndex] * 5 + 2);
                    this.btnRight.setSequence(6);
                    break;
                case -3:
                case -1:
                case 50:
                case 52:
                    // Moves to the previous item and wraps from 0 to the last item, using offsets
                    // 3 and 4 of each item's block, with btnRight set to sequence 7.
                    this.btnSound.setSequence(8 + this.menuItemMap[this.musicRow][this.menuIndex] * 5 + 3);
                    this.menuIndex = this.menuIndex - 1 < 0 ? this.menuItemMap[0].length - 1 : this.menuIndex - 1;
                    this.btnOptions.setSequence(8 + this.menuItemMap[this.musicRow][this.menuIndex] * 5 + 4);
                    this.btnRight.setSequence(7);
                    break;
                default:
                    break;
            }
        }
    }



	/**
	 * 将当前进度写入存档槽
	 */
	void saveMemory() {
		// 执行到哪一步
		int step=0; 
		try { 
			// Scratch buffer: index 0 receives the final length, 1 to 15 a fixed header, and
			// variable data starts at 31 because n is pre-incremented from 30, leaving 16 to 30 as
			// zero.
			int[] r =new int[1000];
			
			// saveSlotChapters is set before anything else, so it already holds the new level even if a
			// later step throws.
			saveSlotChapters[selectedSlot]=r[1]=currentLevel;
			step=1;
	        clockDate.setTime(System.currentTimeMillis());
	        calendar.setTime(clockDate);

			
			// Year is cut to two digits so every date and time field is 0 to 99, which the note
			// formatting below relies on.
			r[2]=calendar.get(Calendar.YEAR)%100;
			r[3]=calendar.get(Calendar.MONTH)+1;
			r[4]=calendar.get(Calendar.DAY_OF_MONTH);
			r[5]=calendar.get(Calendar.HOUR_OF_DAY);
			r[6]=calendar.get(Calendar.MINUTE);
			r[7]=calendar.get(Calendar.SECOND);
			
			step=2;
			
			r[8]=hero.posX/8;
			r[9]=hero.posY/8;
			r[10]=hero.facing;
			r[11]=hero.dataIndex;
			r[12]=hero.hp;
			r[13]=hero.energy;
			r[14]=hero.exp;
			r[15]=triggersFired;

			

			int n=30;
			// Inventory is written as interleaved pairs, row 0 then row 1 for each column.
			for (int j = 0; j <upgradeSlots[0].length; j++) {
				
				n++;
				r[n]=upgradeSlots[0][j];
				n++;
				r[n]=upgradeSlots[1][j];

			}
			
			// Tables are length-prefixed; a null table writes a single 0, e.g. a 3-column
			// itemBag writes 3 and then 6 values, row 0 first.
			if (itemBag==null) {
				n++;
				r[n]=0;
			}else {
				n++;
				r[n]=itemBag[0].length;
				
				for (int j = 0; j <2; j++) {
					for (int k=0; k < itemBag[0].length; k++) {

						n++;
						r[n]=itemBag[j][k];


					}
				}
				
				
			}
			
			step=4;
			if (taskLog==null) {
				n++;
				r[n]=0;
			}else {
				n++;
				r[n]=taskLog[0].length;
				
				for (int j = 0; j <2; j++) {
					for (int k=0; k < taskLog[0].length; k++) {

						n++;
						r[n]=taskLog[j][k];


					}
				}

			}
			step=5;
			
			// Only column 5 of each action row and column 1 of each event row are kept, one value
			// per row.
			for (int j = 0; j < scriptActions.length; j++) {
				
				n++;
				r[n]=scriptActions[j][5];

			}

			step=6;
			for (int j = 0; j < eventStates.length; j++) {
				
				n++;
				r[n]=eventStates[j][1];

			}
			// enemyDead rows carry no length prefix, so whatever reads the record must assume
			// the same shape.
			for (int j = 0; j < enemyDead.length; j++) {
				for (int k=0; k < enemyDead[j].length; k++) {

					n++;
					r[n]=enemyDead[j][k];


				}
				
			}
			
			step=9;
			// Every actor except the last in actorList is saved as four values, positions divided
			// by 8 and alive stored as 1, dead as 0.
			for (int j = 0; j <actorList.length-1; j++) {
				
				n++;
				r[n]=actorList[j].posX/8;
				n++;
				r[n]=actorList[j].posY/8;
				n++;
				r[n]=actorList[j].sequence;
				n++;
				if (actorList[j].dead) {
					r[n]=0;
				}else {
					r[n]=1;
				}
				
			}

			step=10;
			// Turns the last written index into a count: if the last value sat at index 120, n
			// becomes 121, r[0] is 121 and indices 0 to 120 are copied.
			n++;
			r[0]=n;
			saveData = new int[n];
        	for (int i = 0; i < n; i++) {
				saveData[i]=r[i];
			}
			byte[] data=MainMIDlet.intsToBytes(saveData) ;

			// Each slot is its own record, named with the slot number appended.
			MainMIDlet.writeRecord(data, "DarkLight"+selectedSlot);

			step=11;

			// Storing the length makes the slot count as occupied for the load branch in
			// handleSaveSlotKey.
			saveSlotLengths[selectedSlot]=saveData[0];
			memoryNotes[selectedSlot][0]="回忆"+(selectedSlot+1)+":"+GameStrings.locationNames[saveData[1]];
			
			// Each field prints as two digits with a leading zero, e.g. month 3 gives "03", joined
			// by dashes.
			memoryNotes[selectedSlot][1]=""+(saveData[2]/10)+""+(saveData[2]%10)+"-"+(saveData[3]/10)+""+(saveData[3]%10)+"-"+(saveData[4]/10)+""+(saveData[4]%10)+"-"+(saveData[5]/10)+""+(saveData[5]%10)+"-"+(saveData[6]/10)+""+(saveData[6]%10)+"-"+(saveData[7]/10)+""+(saveData[7]%10);
			
			saveData  = null;


		} catch (Exception w) {
			// Only the step is printed; values already assigned before the failure stay as they
			// are.
			System.out.println("writeRmsValueErro="+step);
		}

	}

	/**
	 * 菜单按键动作
	 * @param keyCode 键值
	 */
	void handleSaveSlotKey(int keyCode) {
		// All menu keys are ignored unless btnStart is in sequence 2.
		if (btnStart.sequence!=2) {
			return;
		}
		switch(keyCode) {
		case Canvas.KEY_NUM2:
		case -1:
			// Up and down cycle through the three slots with wraparound, 0 going to 2 and 3 to 0.
			selectedSlot--;
			if(selectedSlot<0){
				selectedSlot=saveSlotCount - 1;
			}

			break;
		case Canvas.KEY_NUM8:
		case -2:
			selectedSlot++;
			if (selectedSlot>=saveSlotCount) {
				selectedSlot=0;
			}
			break;
		case Canvas.KEY_NUM5:
		case -5:
		case -6:
			// Coming from another screen with menuRow other than 2 the confirm key saves into the
			// slot; otherwise it loads the slot if it is occupied.
			if ((returnState!=stateMainMenu)&&(menuRow!=2)) {
				saveMemory();
			}else {
				if (saveSlotLengths[selectedSlot]!=0) {
					currentLevel = saveSlotChapters[selectedSlot];
					newGame=false;
					resumeGame=true;
					loadProgress=0;
					scriptRunning=false;
					setScreen(stateLoading);
				}
			}
			break;
		// Back key: from the title (returnState 0) it switches btnStart to sequence 3, otherwise
		// it returns to the screen that opened the menu.
		case -7:
			if (returnState==stateMainMenu) {
				btnStart.setSequence(3);
			}else {
				setScreen(returnState);
			}
			break;
		}
		
	}
	/**UI菜单键动作**/
	void handleNavKey(int keyCode){
		if (btnStart.sequence!=2) {
			return;
		}
		switch (keyCode) {
		case -7:
			if (returnState==stateMainMenu) {
				btnStart.setSequence(3);
			}else {
				setScreen(returnState);
			}
			break;
		case Canvas.KEY_NUM2:
		case -1:
			// Up/down only set scrollStep to +4 or -4; the selection itself is not moved here.
			scrollStep=4;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			scrollStep=-4;
			break;
		case Canvas.KEY_NUM4:
		case -3:
			pageIndex--;
			if(pageIndex<0){
				if (screenState==stateHelp) {
					pageIndex=helpTabIcons.length-1;
				}else {
					pageIndex=aboutTabIcons.length-1;
				}

			}
			// Every selection change resets pageScrollY to 500.
			pageScrollY=500;
			break;
		case Canvas.KEY_NUM6:
		case -4:
			pageIndex++;
			if (screenState==stateHelp) {
				if(pageIndex>=helpTabIcons.length){
					pageIndex=0;
				}
			}else {
				if(pageIndex>=aboutTabIcons.length){
					pageIndex=0;
				}
			}
			pageScrollY=500;
			break;
		}
	}
		
	void handleMapKey(int key) {
		// Keys are dropped while fightCountdown is nonzero.
		if (fightCountdown != 0) {
			return;
		}
		// A pending confirmation takes every key: -6 marks hero.target dead and starts action 125,
		// -7 cancels, anything else is ignored.
		if (confirmPending) {
			switch (key) {
			case -6:
				hero.target.dead = true;
				confirmPending = false;
				startAction(125);
				break;
			case -7:
				confirmPending = false;
				break;
			}
			return;
		}
		// While an action runs, column 6 of its row picks the input mode: 2 allows back and
		// scrolling only, 6 to 8 let only the fire key reach normal handling, 9 only key 0, and
		// any other value swallows all keys.
		if (scriptRunning) {
			if (scriptActions[actionId][6] == 2) {
				if (textPageOpen) {
					switch (key) {
					case -7:
						// Since && binds tighter than ||, any action other than 99 continues;
						// action 99 continues only when neither trialEdition nor exitFlag is set,
						// otherwise it goes to screen 0.
						if (!MainMIDlet.trialEdition && !MainMIDlet.exitFlag || actionId != 99) {
							if (actionId == 152) {
								setScreen(stateMainMenu);
							} else {
								// Column 9 equal to 0 means a level change, using columns 11 to 14
								// as level, entry position and spawnFacing; other values go to screen
								// 7.
								if (scriptActions[actionId][9] == 0) {
									currentLevel = scriptActions[actionId][11];
									spawnX = scriptActions[actionId][12];
									spawnY = scriptActions[actionId][13];
									spawnFacing = scriptActions[actionId][14];
									heroLevel = hero.dataIndex;
									// Action 76 forces heroLevel to 1, first granting item 15 twenty
									// times when the hero's dataIndex was not already 1.
									if (actionId == 76) {
										if (heroLevel != 1) {
											for (int i = 0; i < 20; i++) {
												giveItem(15, 2);
											}
										}
										heroLevel = 1;
										hero.applyLevelStats(heroLevel);
									}
									loadProgress = 0;
									scriptRunning = false;
									resumeGame = false;
									setScreen(stateLoading);
								} else {
									setScreen(stateMap);
								}

							}

						} else {
							setScreen(stateMainMenu);
						}
						break;
					case Canvas.KEY_NUM2:
					case -1:
						scrollSpeed = 6;
						break;
					case -2:
					case Canvas.KEY_NUM8:
						scrollSpeed = -4;
						break;
					}
				}
				return;
			}else if (scriptActions[actionId][6] == 6||scriptActions[actionId][6] == 7||scriptActions[actionId][6] == 8){
				switch (key) {
				case -5:
				case Canvas.KEY_NUM5:
					break;
				default:
					return;
				}
			} else if (scriptActions[actionId][6] == 9) {
				switch (key) {
				case Canvas.KEY_NUM0:
					break;
				default:
					return;
				}

			} else {
				return;
			}
		}
			// In continue mode only back (escape to screen 7) and scrolling (6 up, -2 down) are
			// handled; everything else is dropped.
			if (newGame) {
				switch (key) {
				case -7:
					textFinished = true;
					setScreen(stateMap);
					break;
				}
				switch (key) {
				case Canvas.KEY_NUM2:
				case -1:
					scrollSpeed = 6;
					break;
				case -2:
				case Canvas.KEY_NUM8:
					scrollSpeed = -2;
					break;
				}
				return;
			}
		// Input waits until the camera has reached its target position.
		if (smoothX != targetCamX || smoothY != targetCamY) {
			return;
		}
		switch (key) {
		case -6:
			setScreen(statePause);
			break;
		case -7:
			// -7 shows the label chosen through row 6 of taskTable for questIndex.
			setMessage(labels[taskTable[6][questIndex]], 1, 17, true);
			break;
		default:
			hero.handleKey(key);
			break;
		}

	}

	void rollItemDrop() {
		int step = 0;
		try {
			// Only row 1 of dropCounts is filled; row 0 just supplies the item count for the final
			// loop.
			int[][] dropCounts = new int[2][itemNames.length];
			step = 1;
			// Stage column 4 picks the loot pool and column 5 the drop-rate row.
			short[] lootPool = fightDrops[stageTable[currentLevel][4]];
			step = 2;
			int[] prefixSums = new int[lootPool.length];
			step = 3;
			// Running sums of item weights: weights 5, 3, 2 give 5, 8, 10 with total 10, so a roll
			// of 6 lands on the second item because 6 < 8.
			prefixSums[0] = dropWeights[lootPool[0]];
			int totalWeight = prefixSums[0];
			step = 4;
			for (int k = 1; k < prefixSums.length; k++) {
				prefixSums[k] = prefixSums[k - 1] + dropWeights[lootPool[k]];
				totalWeight += dropWeights[lootPool[k]];
			}
			step = 5;
			short[] dropRatesForStage = dropRates[stageTable[currentLevel][5]];
			step = 6;
			// 逐次判定掉落，一次未中即停止
			for (int iter = 0; iter < 4 && (random.nextInt() >>> 1) % 100 < dropRatesForStage[iter]; iter++) {
				// A total weight of 0 throws on the modulo, which the catch reports as step 6.
				int roll = (random.nextInt() >>> 1) % totalWeight;
				for (int k = 0; k < prefixSums.length; k++) {
					if (roll < prefixSums[k]) {
						dropCounts[1][lootPool[k]]++;
						break;
					}
				}
			}
			step = 7;
			for (int k = 0; k < dropCounts[0].length; k++) {
				if (dropCounts[1][k] > 0) {
					String msg = new StringBuffer()
							.append("获得 [#").append(itemNames[k]).append("#] ").append(dropCounts[1][k]).append("个")
							.toString();
					setMessage(msg, 0, 17, true);
					// One message per item kind, then giveItem once per unit won.
					for (int qty = 0; qty < dropCounts[1][k]; qty++) {
						giveItem(k, 2);
					}
				}
			}
			step = 8;
		} catch (Exception w) {
			System.out.println("setItemErro=" + step);
			System.out.println(w.toString());
		}
	}

	void selectUiItem(int key) {
		if (key < 0) {
			return;
		}
		// Scans every entry whose row 0 value matches the key, each one in turn.
		for (byte i = 0; i < taskTable[0].length; i++) {
			if (key != taskTable[0][i]) {
				continue;
			}
			if (taskLog != null) {
				boolean found = false;
				for (int j = 0; j < taskLog[0].length; j++) {
					if (i != taskLog[0][j]) {
						continue;
					}
					// An entry already listed with state 0 that is not the focused tile shows its
					// row 7 text and stops; listed with any other state, the entry is skipped.
					if (taskLog[1][j] == 0 && completingTask != taskLog[0][j]) {
						loadText(taskTable[7][i]);
						return;
					}
					found = true;
					break;
				}
				if (found) {
					continue;
				}
				// An unlisted entry is opened when row 1 is -1 or names a listed entry with state
				// 1, showing its row 6 text and focusing it.
				for (int j = 0; j < taskLog[0].length; j++) {
					if (taskTable[1][i] == -1 || (taskTable[1][i] == taskLog[0][j] && taskLog[1][j] == 1)) {
						loadText(taskTable[6][i]);
						focusSlot = i;
						return;
					}
				}
				continue;
			}
			// With no table yet, only an entry without a prerequisite (-1) can start one, becoming
			// its single member with state 0.
			if (taskTable[1][i] == -1) {
				taskLog = new int[2][1];
				taskLog[0][0] = i;
				loadText(taskTable[6][i]);

				focusSlot = 0;
				taskText = new TextLayout(labels[taskTable[5][i]], font, screenWidth-50, 0);
				pageScrollY = 500;
				break;
			}
		}
	}
	void selectTileCell(int key) {
		if (taskLog == null) {
			return;
		}
		for (int j = 0; j < taskTable[2].length; j++) {
			if (key != taskTable[2][j]) {
				continue;
			}
			// The tile must belong to a listed entry still in state 0, and row 3 must be -1 or
			// match a column of itemBag row 0.
			for (int i = 0; i < taskLog[0].length; i++) {
				if (taskLog[0][i] != j || taskLog[1][i] != 0) {
					continue;
				}
				for (int k = 0; k < itemBag[0].length; k++) {
					if (taskTable[3][j] == -1 || itemBag[0][k] == taskTable[3][j]) {
						loadText(taskTable[8][j]);
						completingTask = j;
						return;
					}
				}
			}
		}
	}

	void handleDigitKey(int keyCode){
		// In debug mode -7 sets planetLocked, which then stops the digit matching below.
		if (keyCode==-7&&MainMIDlet.debugMode) {
			setMessage("行星锁定成功!",0,0,false);
			planetLocked=true;
	
		}
		if (!zoomingOut&&!zoomingIn&&!planetLocked) {
			for (int i = 0; i <planets[0].length; i++) {
				if (planets[2][i]<10&&planets[3][i]==0) {
					// Adding 48 turns a digit 0 to 9 into its character code, which equals the
					// MIDP KEY_NUM code for that digit, so a binding is marked done when its own
					// digit is pressed.
					if (keyCode==planets[4][i]+48) {
						planets[3][i]=1;
					}
				}
			}
		}
	}
		
	void handlePasswordKey(int keyCode) {

		if (inputText != "" || zoomingIn || zoomingOut) {
			return;
		}
		if (keyCode == -6&&MainMIDlet.debugMode) {
			setMessage("密码正确，系统启动!",0,0,false);
			rewindAfterNotice=true;
		}
		// Each -7 shows the next hint, staying on the last one once the list is used up.
		if (keyCode ==-7) {
			setMessage(hints[hintIndex],0,0,false);
			hintIndex++;
			if(hintIndex>=hints.length){
				hintIndex=hints.length-1;
			}

			return;
		}
		switch (keyCode) {

		case KEY_NUM5:

		case -5:
			entryIndex++;
			// Picking '1' moves the cursor back one overall and writes '1' there: from position 3
			// it goes to 4, then to 2, and enteredChars[2] becomes '1'.
			if ('1' == (char) charGrid[charRow][2][charCol]) {
				entryIndex -= 2;
				if (entryIndex < 0) {
					entryIndex = 0;
				}
				enteredChars[entryIndex] = '1';
			} else {
				// Moving past the last position compares all entered characters with
				// correctPassword; a mismatch calls resetPassword.
				if (entryIndex >= enteredChars.length) {
					entryIndex = enteredChars.length;
					boolean passFlag = true;
					for (int i = 0; i < enteredChars.length; i++) {
						if (enteredChars[i] != correctPassword[i]) {
							passFlag = false;
							break;
						}
					}

					if (passFlag) {
						setMessage("密码正确，系统启动!",0,0,false);
						rewindAfterNotice=true;
					} else {
						setMessage("密码错误！/请重新输入。",0,0,false);
						

						resetPassword();
					}
				} else {

					enteredChars[entryIndex] = (char) charGrid[charRow][2][charCol];

				}
			}

			break;
		case KEY_NUM6:
		case -4:
			charCol++;
			// Column and row moves clamp at the grid edges rather than wrapping, and each move
			// previews the current character at the cursor.
			if (charCol >= charGrid[charRow][0].length) {
				charCol = charGrid[charRow][0].length - 1;

			}
			if (entryIndex < enteredChars.length) {
				enteredChars[entryIndex] = (char) charGrid[charRow][2][charCol];
			}

			break;
		case KEY_NUM4:
		case -3:
			charCol--;
			if (charCol < 0) {
				charCol = 0;
			}
			if (entryIndex < enteredChars.length) {
				enteredChars[entryIndex] = (char) charGrid[charRow][2][charCol];
			}
			break;
		case -2:
		case KEY_NUM8:
			charRow++;
			if (charRow >= charGrid.length) {
				charRow = charGrid.length - 1;
			}
			if (charCol >= charGrid[charRow][0].length) {
				charCol = charGrid[charRow][0].length - 1;
			}
			if (entryIndex < enteredChars.length) {
				enteredChars[entryIndex] = (char) charGrid[charRow][2][charCol];
			}
			break;
		case -1:
		case KEY_NUM2:
			charRow--;
			if (charRow < 0) {
				charRow = 0;
			}
			if (entryIndex < enteredChars.length) {
				enteredChars[entryIndex] = (char) charGrid[charRow][2][charCol];
			}
			break;
		}


	}

	/**
	 * 动画
	 */
	void handleTextSceneKey(int keyCode) {
		// Paging starts only once elapsed has reached 3, and only fire, 5, back and down keys turn
		// a page.
		if (elapsed<3) {
			return;
		}
		if ((keyCode!=-5)&&(keyCode!=KEY_NUM5)&&(keyCode!=-7)&&(keyCode!=-2)&&(keyCode!=KEY_NUM8)){
			return;
		}
		if(lineScrollTarget==lineScroll){
			lineOffset++;
			// A page ends when the visibleLines-row window passes rowCount: with 10 rows and
			// visibleLines 4, lineOffset 7 gives 7+3 = 10, which moves to the next animation.
			if(lineOffset+visibleLines-1>=sceneLines[sceneLineIndex].rowCount){
				sceneLineIndex++;
				elapsed=0;
				// After the last animation the index stays on it; during an action, column 12 of
				// -1 ends the action, otherwise the effect from that column is loaded on screen 7.
				if (sceneLineIndex>=sceneLines.length) {
					sceneLineIndex--;
					if (scriptRunning) {
						if (scriptActions[actionId][12]==-1) {// 编号为-1时结束任务
							endAction();
							screenState=textReturnScreen;
						}else {
							setScreen(stateMap);
							fightSetup=fightSetups[scriptActions[actionId][12]];
							if (hero.typeIndex==0) {
								drawState2=0;
								drawScene(graphics, screenState);
								fightCountdown=9;
							}else {
								if (hero.sequence/4!=2) {
									hero.setAnimation(hero.facing+8);
								}

							}

						}
					}else {
						// Outside an action the focused tile's task is finished and the previous
						// screen restored.
						finishTask(completingTask);
						screenState=textReturnScreen;
					}
				}else {
					lineOffset=0;
					lineScroll=0;
					lineScrollTarget=0;
				}
			}else {

				lineScrollTarget-=lineSpacing;
			}
		}
	}

	int calcBonus() {// 奖励
		int n=0;
		if (itemBag!=null) {
			for (int i = 0; i < itemBag[0].length; i++) {

				// Type 4 adds column 3 times the count; type 5 adds the hundreds of hero.maxHp
				// modulo column 1, e.g. 1234 % 1000 = 234, 234/100 = 2, times count 3 gives 6.
				if (itemEffects[itemBag[0][i]][0] ==4) {
					n+=itemEffects[itemBag[0][i]][3]*itemBag[1][i];
				}else if (itemEffects[itemBag[0][i]][0]==5) {
					n+=((hero.maxHp%itemEffects[itemBag[0][i]][1])/100)*itemBag[1][i];
				}

			}

		}
		return n;
	}
	void handleExitKey(int keyCode) {
		switch (keyCode) {
		case -6:
			// Only -6 is handled: menuIndex becomes 1 when leaving from screen 15, otherwise 0,
			// and the game returns to screen 0.
			if (screenState==stateGameOver) {
				menuIndex=1;
			}else {
				menuIndex=0;
			}
			setScreen(stateMainMenu);

			break;

		}
	}


    /*
     * Turns key presses into battle commands and pause-menu actions, and applies skill upgrades. In
     * battle, handleBattleKey moves a cursor over a five-entry command grid, the skill list, the item
     * list or the enemy targets. When a choice is made it calls prepareAction, which resolves the
     * action type and target and then calls beginTurn to charge energy and compute damage.
     * handlePauseMenuKey pages through the menu pages (items, a page where keys only set scrollStep,
     * skill upgrades, system options). upgradeSkill and refreshUpgradeAvailability read upgradeLevels
     * against the levels held in upgradeSlots[0].
     */
		/**
		 * Input is taken only during a battle and before beginTurn (or defend or item use) sets
		 * inAttack.
		 */
		void handleBattleKey(int key) {
				if (turnInProgress && !inAttack) {
						switch (key) {
						case 53: /* '5' */
						case -5:
								if (skillListOpen) {
										cost = 0;
										if (playerFighter.shape == 0) {
												// Shape 0 always uses the level-0 row, so skills
												// cost the same whatever their level.
												cost = skillData[0][skillCursor][0][7];
										} else {
												// In other shapes a skill with level 0 is refused
												// with a message naming it.
												if (upgradeSlots[0][6 + skillCursor] == 0) {
														setMessage((new StringBuffer()).append(GameStrings.skillNames[1][1 + skillCursor]).append("/未强化").toString(),
																1, 17, true);
														return;
												}
												if (skillCursor == 3) {
														// Skill 3 costs a percentage of maxEnergy: with
														// maxEnergy 200 and column 7 at 25, cost is 50.
														cost = playerFighter.maxEnergy * skillData[1][3][upgradeSlots[0][9] - 1][7] / 100;
												} else {
														cost = skillData[1][skillCursor][upgradeSlots[0][6 + skillCursor] - 1][7];
												}
										}
										if (playerFighter.energy < cost) {
												setMessage("魔法值不足", 1, 17, true);
												return;
										}
										// Skill 3 in shape 1 still needs the energy to pass the
										// check above, but nothing is deducted.
										if (skillCursor == 3 && playerFighter.shape == 1) {
												cost = 0;
										}
										actionNum = skillCursor + 2;
										skillListOpen = false;
										prepareAction();
								} else {
										if (pickingTarget) {
												// Select in targeting mode commits the enemy under
												// the cursor.
												target = entries[targetCursor + playerCount];
												beginTurn();
												break;
										}
										cost = 0;
										switch (commandOrder[commandCursor]) {
										default:
												break;

										case 0:
												actionNum = 1;
												prepareAction();
												break;

										case 1:
												// Defending commits the turn at once without going
												// through beginTurn, so no energy or damage is set.
												attacker.setAction(4);
												attacker.defending = true;
												pickingTarget = false;
												inAttack = true;
												returnedHome = true;
												hitsSettled = true;
												skillFinished = true;
												moveFinished = true;
												commandSprite.setSequence(5);
												break;

										case 2:
												returnToBattle = false;
												if (hero.activator != null && (hero.activator.kind == 4 || hero.activator.kind == 2)) {
														// Escape is possible only against an activator of
														// kind 4 or 2, with a 40% chance: the unsigned shift
														// keeps the remainder in 0..9.
														if ((random.nextInt() >>> 1) % 10 < 4) {
																setScreen(stateMap);
														} else {
																commandSprite.setSequence(5);
																returnToBattle = true;
																setMessage("逃跑失败", 1, 0, true);
														}
												} else {
														setMessage("无法逃跑", 1, 0, true);
												}
												break;

										case 3:
												skillListOpen = true;
												skillCursor = 0;
												listOffset = 0;
												setSkillTip(skillCursor, fightTipWidth);
												break;

										case 4:
												if (itemListOpen) {
														itemListOpen = false;
														// The turn is committed only when setEvent reports
														// the item was used; the animation then starts from
														// the player, and type 1 targets the first living
														// entry.
														if (usableItems != null && useItem(usableItems[0][itemCursor], 0)) {
																actionNum = 0;
																skillType = actionTable[attacker.shape][actionNum][0];
																targetX = attacker.animation.originX;
																targetY = attacker.animation.originY;
																inAttack = true;
																pickingTarget = false;
																commandSprite.setSequence(5);
																if (skillType == 1) {
																		for (int i = playerCount; i < fighterCount; i++) {
																				if (entries[i].hp > 0) {
																						target = entries[i];
																						break;
																				}

																		}

																}
														}
												} else {
														// usable items are those with an id below 15
														int usableCount = 0;
														// Two passes: the first counts usable items so that
														// usableItems can be sized exactly, and the
														// second copies ids and counts.
														if (itemBag != null) {
																for (int i = 0; i < itemBag[0].length; i++) {
																		if (itemBag[0][i] < 15) {
																				usableCount++;
																		}
																}
														}
														if (usableCount == 0) {
																usableItems = null;
																setMessage("没有可用道具", 1, 17, true);
														} else {
																usableItems = new int[2][usableCount];
																usableCount = 0;
																for (int i = 0; i < itemBag[0].length; i++) {
																		if (itemBag[0][i] < 15) {
																				usableItems[0][usableCount] = itemBag[0][i];
																				usableItems[1][usableCount++] = itemBag[1][i];
																		}
																}

																itemCursor = 0;
																listOffset = 0;
																// Opens on the first item with the list scrolled to
																// the top.
																setItemText(usableItems[0][itemCursor], itemCursor, fightTipWidth);
																itemListOpen = true;
														}
												}
												break;
										}
								}
								break;

						case 52: // '4'
						case -3:
								if (!skillListOpen && !pickingTarget && !itemListOpen) {
										// Each screen width has its own grid layout. On 176 and
										// 208, Left maps 1 to 0, 4 to 3 and 2 to 4, so the lower
										// row reads 3, 4, 2.
										if (screenWidth == 176 || screenWidth == 208) {
												if (commandCursor < 2) {
														commandCursor = 0;
												} else if (commandCursor == 4) {
														commandCursor = 3;
												} else if (commandCursor == 2) {
														commandCursor = 4;
												}
										} else if (screenWidth == 240) {
												// On 240, Left moves from 3 to 0 or from 4 to 1, and
												// from 2 to 1; on 320, the five commands form one
												// wrapping row.
												if (commandCursor > 2) {
														commandCursor -= 3;
												} else if (commandCursor == 2) {
														commandCursor = 1;
												}
										} else if (screenWidth == 320) {
												commandCursor--;
												if (commandCursor < 0) {
														commandCursor = 4;
												}
										}
										commandSprite.setSequence(commandCursor);
								}
								break;

						case 54: // '6'
						case -4:
								if (!skillListOpen && !pickingTarget && !itemListOpen) {
										if (screenWidth == 176 || screenWidth == 208) {
												if (commandCursor < 2) {
														commandCursor = 1;
												} else if (commandCursor == 3) {
														commandCursor = 4;
												} else if (commandCursor == 4) {
														commandCursor = 2;
												}
										} else if (screenWidth == 240) {
												if (commandCursor < 2) {
														commandCursor += 3;
												} else if (commandCursor == 2) {
														commandCursor = 4;
												}
										} else if (screenWidth == 320) {
												commandCursor++;
												if (commandCursor > 4) {
														commandCursor = 0;
												}
										}
										commandSprite.setSequence(commandCursor);
								}
								break;

						case -1:
						case 50: // '2'
								if (skillListOpen) {
										skillCursor--;
										if (skillCursor < 0) {
												skillCursor = 0;
										} else {
												setSkillTip(skillCursor, fightTipWidth);
										}
										// Scrolls the skill list up when the cursor moves above
										// the first visible row.
										if (listOffset > 0 && skillCursor < listOffset) {
												listOffset--;
										}
								} else if (itemListOpen) {
										itemCursor--;
										if (itemCursor < 0) {
												itemCursor = 0;
										} else {
												setItemText(usableItems[0][itemCursor], itemCursor, fightTipWidth);
										}
										if (listOffset > 0 && itemCursor < listOffset) {
												listOffset--;
										}
								} else if (pickingTarget) {
										// Moves back, wrapping to the last of enemyCount slots,
										// and skips entries with hp 0 or less.
										do {
												targetCursor--;
												if (targetCursor < 0) {
														targetCursor = enemyCount - 1;
												}
										} while (entries[targetCursor + playerCount].hp <= 0);
								} else {
										// On 176 and 208, Up from 3 returns to 0, and from 2 or 4
										// returns to 1; the top row stays put.
										if (screenWidth == 176 || screenWidth == 208) {
												if (commandCursor > 1) {
														if (commandCursor == 3) {
																commandCursor = 0;
														} else {
																commandCursor = 1;
														}
												}
										} else if (screenWidth == 240) {
												// On 240, Up from 2 returns to the command it was
												// entered from (1 or 4); otherwise it steps back,
												// stopping at 0.
												if (commandCursor == 2) {
														commandCursor = commandAbove;
												} else {
														commandCursor--;
														if (commandCursor < 0) {
																commandCursor = 0;
														}
												}
										}
										commandSprite.setSequence(commandCursor);
								}
								break;

						case -2:
						case 56: // '8'
								if (skillListOpen) {
										skillCursor++;
										// The skill list has attacker.skillCount entries and scrolls
										// once the cursor passes the listRows visible rows.
										if (skillCursor >= attacker.skillCount) {
												skillCursor = attacker.skillCount - 1;
										} else {
												setSkillTip(skillCursor, fightTipWidth);
										}
										if (skillCursor >= listOffset + listRows) {
												listOffset++;
										}
								} else if (itemListOpen) {
										itemCursor++;
										if (itemCursor >= usableItems[0].length) {
												itemCursor = usableItems[0].length - 1;
										} else {
												setItemText(usableItems[0][itemCursor], itemCursor, fightTipWidth);
										}
										if (itemCursor >= listOffset + listRows) {
												listOffset++;
										}
								} else if (pickingTarget) {
										do {
												targetCursor++;
												if (targetCursor >= enemyCount) {
														targetCursor = 0;
												}
										} while (entries[targetCursor + playerCount].hp <= 0);
								} else {
										if (screenWidth == 176 || screenWidth == 208) {
												if (commandCursor < 2) {
														if (commandCursor == 0) {
																commandCursor = 3;
														} else {
																commandCursor = 4;
														}
												}
										} else if (screenWidth == 240) {
												// On 240, Down runs 0, 1, 2, 3, 4 and then back to
												// 2; commandAbove records 1 or 4 so that Up from 2
												// knows its origin.
												if (commandCursor == 1) {
														commandAbove = 1;
												}
												commandCursor++;
												if (commandCursor > 4) {
														commandCursor = 2;
														commandAbove = 4;
												}
										}
										commandSprite.setSequence(commandCursor);
								}
								break;

						case 42: // '*'
								// Debug keys force a win or a loss when MainMIDlet.debugMode is
								// set.
								if (MainMIDlet.debugMode) {
										victory = true;
										setMessage("战斗胜利！", 0, 17, true);
										hero.setAnimation(hero.facing);
								}
								break;

						case 35: // '#'
								if (MainMIDlet.debugMode) {
										defeat = true;
										setMessage("战斗失败！", 0, 17, true);
								}
								break;

						// Closes the skill list, the targeting and the item list, returning to the
						// command grid.
						case -7:
								skillListOpen = false;
								pickingTarget = false;
								itemListOpen = false;
								break;

						default:
								break;
						}
				}
		}

		void prepareAction() {
				// Type 10 is resolved per skill level: column 13 equal to 1 gives type 7, anything
				// else gives type 8.
				skillType = actionTable[attacker.shape][actionNum][0];
				if (skillType == 10) {
						int skill = actionNum - 2;
						int level = upgradeSlots[0][6 + skill] - 1;
						if (skillData[1][skill][level][13] == 1) {
								skillType = 7;
						} else {
								skillType = 8;
						}
				}
				// Types 1 and 8 auto-target the first living entry from playerCount up to fighterCount;
				// types 2 and 6 need no target.
				if (skillType == 1 || skillType == 8) {
						for (int i = playerCount; i < fighterCount; i++) {
								if (entries[i].hp > 0) {
										target = entries[i];
										break;
								}
						}

						beginTurn();
				} else if (skillType == 2 || skillType == 6) {
						beginTurn();
				} else {
						int aliveCount = 0;
						int lastAlive = 0;
						int firstAlive = -1;
						// Counts living targets. firstAlive is relative to playerCount, but
						// lastAlive is an absolute index into entries, and it stays 0 if none is
						// alive.
						for (int i = 0; i < enemyCount; i++) {
								if (entries[i + playerCount].hp > 0) {
										if (firstAlive == -1) {
												firstAlive = i;
										}
										lastAlive = i + playerCount;
										aliveCount++;
								}
						}

						// more than one target alive: let the player pick one
						if (aliveCount > 1) {
								pickingTarget = true;
								targetCursor = firstAlive;
						} else {
								target = entries[lastAlive];
								beginTurn();
						}
				}
		}

		/**
		 * Commits the chosen action: it blocks further input, sets where the animation starts,
		 * charges cost and computes damage.
		 */
		void beginTurn() {
				inAttack = true;
				pickingTarget = false;
				commandSprite.setSequence(5);
				if (skillType == 0 || skillType == 5) {
						// Types 0 and 5 start the animation at the target's origin offset by 135
						// and 1; all other types start at the player.
						targetX = target.animation.originX + 135;
						targetY = target.animation.originY + 1;
				} else {
						targetX = attacker.animation.originX;
						targetY = attacker.animation.originY;
				}
				if (skillType == 5) {
						preActionDone = false;
						attacker.setAction(5);
				}
				playerFighter.energy -= cost;
				if (actionNum == 1) {
						damage = playerFighter.attack;
				} else {
						// Skills add coefficient times skill time over 100. With attack 30, column
						// 0 at 50, magicAttack 40, column 1 at 10 and physicalAttack 100, damage is 30
						// + 20 + 10 = 60.
						damage = playerFighter.attack;
						if (playerFighter.shape == 0) {
								int skill = actionNum - 2;
								damage += skillData[0][skill][0][0] * playerFighter.magicAttack / 100;
								damage += skillData[0][skill][0][1] * playerFighter.physicalAttack / 100;
						} else {
								int skill = actionNum - 2;
								// Level N reads row N - 1, as in prepareAction.
								int level = upgradeSlots[0][6 + skill] - 1;
								damage += skillData[1][skill][level][0] * playerFighter.magicAttack / 100;
								damage += skillData[1][skill][level][1] * playerFighter.physicalAttack / 100;
						}
				}
				// Timed effects tick down once per committed turn and stop at 0.
				if (playerFighter.speedBuff > 0) {
						playerFighter.speedBuff--;
				}
				if (playerFighter.reserveCount > 0) {
						playerFighter.reserveCount--;
				}
				// A pending attacking state doubles this turn's damage once and is then cleared.
				if (playerFighter.attacking) {
						damage *= 2;
						playerFighter.attacking = false;
				}
				if (playerFighter.defenseBuff > 0) {
						playerFighter.defenseBuff--;
				}
		}

		void handlePauseMenuKey(int key) {
				// Keys are ignored while lookSprite shows a sequence past the last page, or while
				// panelClosing or panelOpening is set; the soft keys set panelClosing.
				if (lookSprite.sequence >= pauseTabModules.length || panelClosing || panelOpening) {
						return;
				}
				int listSize;
				switch (key) {
				case 49: // '1'
						if (MainMIDlet.debugMode) {
								hero.dataIndex++;
						}
						break;

				case -7:
				case -6:
						panelClosing = true;
						break;

				case 53: // '5'
				case -5:
						if (pauseTab == 0) {
								if (itemBag != null) {
										listSize = itemBag[0].length;
										// Using an item can shrink or clear itemBag, so
										// listSize records the old length to detect a removed
										// entry.
										useItem(itemBag[0][selectedItem], 0);
										if (itemBag == null) {
												setItemText(-1, selectedItem, itemTipWidth);
										} else {
												if (listSize != itemBag[0].length) {
														// After a removal, the cursor is clamped to the last
														// item and the three-row window is pulled back if it
														// would run past the end.
														if (selectedItem >= itemBag[0].length) {
																selectedItem = itemBag[0].length - 1;
														}
														if (firstVisibleItem != 0 && firstVisibleItem + 3 > itemBag[0].length) {
																firstVisibleItem--;
														}
												}
												setItemText(itemBag[0][selectedItem], selectedItem, itemTipWidth);
										}
								}
						} else if (pauseTab == 1) {
						} else if (pauseTab == 2) {
								upgradeSkill();
						} else if (pauseTab == 3) {
								switch (menuRow) {
								case 0:
										setScreen(stateMenuConfirm);
										break;

								case 1:
										btnStart.setSequence(2);
										btnLeft.setSequence(0);
										btnRight.setSequence(0);
										selectedSlot = 0;
										returnState = screenState;
										setScreen(stateSaveSlots);
										break;

								case 2:
										btnStart.setSequence(2);
										btnLeft.setSequence(0);
										btnRight.setSequence(0);
										selectedSlot = 0;
										returnState = screenState;
										setScreen(stateSaveSlots);
										break;

								case 3:
										// Option 3 toggles musicVolume between 0 and 80.
										if (musicVolume != 0) {
												musicVolume = 0;
										} else {
												musicVolume = 80;
										}
										break;

								case 4:
										btnStart.setSequence(2);
										btnLeft.setSequence(0);
										btnRight.setSequence(0);
										// Option 4 resets pageIndex to 0 and pageScrollY to 500 before
										// switching to screen 4; options 1 and 2 also store
										// screenState in returnState first.
										pageIndex = 0;
										pageScrollY = 500;
										returnState = screenState;
										setScreen(stateHelp);
										break;
								}
						}
						break;

				case 54: // '6'
				case -4:
						// Changing page resets every cursor and scroll so that the new page starts
						// at its top row.
						pauseTab++;
						// the upgrade page is skipped while hero.typeIndex is 0
						if (hero.typeIndex == 0 && pauseTab == 2) {
								pauseTab++;
						}
						firstVisibleSkill = 0;
						selectedSkill = 0;
						firstVisibleItem = 0;
						selectedItem = 0;
						menuRow = 1;
						if (pauseTab >= pauseTabModules.length) {
								pauseTab = 0;
						}
						if (pauseTab == 0) {
								if (itemBag != null) {
										selectedItem = firstVisibleItem;
										setItemText(itemBag[0][selectedItem], selectedItem, itemTipWidth);
								}
						} else if (pauseTab == 2) {
								firstVisibleSkill = 0;
								selectedSkill = 0;
								setStrengthenText();
						}
						lookSprite.setSequence(pauseTab);
						break;

				case 52: // '4'
				case -3:
						pauseTab--;
						if (hero.typeIndex == 0 && pauseTab == 2) {
								pauseTab--;
						}
						firstVisibleSkill = 0;
						selectedSkill = 0;
						firstVisibleItem = 0;
						selectedItem = 0;
						menuRow = 1;
						if (pauseTab < 0) {
								pauseTab = pauseTabModules.length - 1;
						}
						if (pauseTab == 0) {
								if (itemBag != null) {
										selectedItem = firstVisibleItem;
										setItemText(itemBag[0][selectedItem], selectedItem, itemTipWidth);
								}
						} else if (pauseTab == 2) {
								setStrengthenText();
						}
						lookSprite.setSequence(pauseTab);
						break;

				case 56: // '8'
				case -2:
						if (pauseTab == 0) {
								if (itemBag != null) {
										selectedItem++;
										if (selectedItem >= itemBag[0].length) {
												selectedItem = itemBag[0].length - 1;
										} else {
												setItemText(itemBag[0][selectedItem], selectedItem, itemTipWidth);
										}
										// Scrolls the three-row item window once the cursor passes
										// its bottom row.
										if (selectedItem >= firstVisibleItem + 3) {
												firstVisibleItem++;
										}
								}
						} else if (pauseTab == 1) {
								scrollStep = -4;
						} else if (pauseTab == 2) {
								selectedSkill++;
								if (selectedSkill >= 12) {
										selectedSkill = 11;
								} else {
										setStrengthenText();
								}
								if (selectedSkill >= firstVisibleSkill + visibleSkillCount) {
										firstVisibleSkill++;
								}
						} else if (pauseTab == 3) {
								menuRow++;
								if (menuRow >= 5) {
										menuRow = 0;
								}
						}
						break;

				case 50: // '2'
				case -1:
						if (pauseTab == 0) {
								if (itemBag != null) {
										selectedItem--;
										if (selectedItem < 0) {
												selectedItem = 0;
										} else {
												setItemText(itemBag[0][selectedItem], selectedItem, itemTipWidth);
										}
										if (firstVisibleItem > 0 && selectedItem < firstVisibleItem) {
												firstVisibleItem--;
										}
								}
						} else if (pauseTab == 1) {
								scrollStep = 4;
						} else if (pauseTab == 2) {
								selectedSkill--;
								if (selectedSkill < 0) {
										selectedSkill = 0;
								} else {
										setStrengthenText();
								}
								if (firstVisibleSkill > 0 && selectedSkill < firstVisibleSkill) {
										firstVisibleSkill--;
								}
						} else if (pauseTab == 3) {
								menuRow--;
								if (menuRow < 0) {
										menuRow = 4;
								}
						}
						break;
				}
		}

		void upgradeSkill() {
				boolean ok = true;
				// Reaching the level equal to the row count means the skill is maxed. Otherwise
				// the row at the current level is checked, leaving out its last column (the
				// percent bonus).
				if (upgradeSlots[0][selectedSkill] == upgradeLevels[selectedSkill].length) {
						setMessage("已满级，无需升级！", 1, 17, true);
						ok = false;
				} else {
						for (int i = 0; i < upgradeLevels[selectedSkill][upgradeSlots[0][selectedSkill]].length - 1; i++) {
								short s = upgradeLevels[selectedSkill][upgradeSlots[0][selectedSkill]][i];
								if (s != 0) {
										if (i == 0) {
												// hero level
												if (hero.dataIndex < s) {
														setMessage("主角等级过低，/无法升级！", 1, 17, true);
														ok = false;
														break;
												}
										} else if (i < 12) {
												// other skill's level
												if (upgradeSlots[0][i - 1] < s) {
														setMessage((new StringBuffer()).append("[").append(upgradeNames[i]).append("]等级过低，/无法升级！").toString(), 1, 17, true);
														ok = false;
														break;
												}
										} else if (materialCounts[i - 12] < s) {
												// item count
												setMessage((new StringBuffer()).append("[").append(upgradeNames[i + 1]).append("]数量不足，/无法升级！").toString(), 1, 17, true);
												ok = false;
												break;
										}
								}
						}

				}
				if (ok) {
						// Each item requirement is consumed by calling setEvent once per unit,
						// with item ids 15 to 19 for columns 12 to 16.
						for (int i = 12; i < 17; i++) {
								for (int oc = 0; oc < upgradeLevels[selectedSkill][upgradeSlots[0][selectedSkill]][i]; oc++) {
										useItem(i - 12 + 15, 0);
								}
						}

						upgradeSlots[0][selectedSkill]++;
						if (selectedSkill == 0) {
								// Skills 0 and 1 scale a hero stat by column 17 of the row just
								// used: maxHp 150 with column 17 at 20 becomes 180.
								hero.maxHp = hero.maxHp * (100 + upgradeLevels[0][upgradeSlots[0][0] - 1][17]) / 100;
						} else if (selectedSkill == 1) {
								hero.maxEnergy = hero.maxEnergy * (100 + upgradeLevels[1][upgradeSlots[0][1] - 1][17]) / 100;
						}
						computeItemBonus();
						setMessage((new StringBuffer()).append("[").append(upgradeNames[selectedSkill + 1]).append("]升至").append(upgradeSlots[0][selectedSkill])
								.append("级。").toString(), 1, 17, true);
						setStrengthenText();
				}
		}

		/**
		 * Covers the first upgradeNames.length - 6 skills, using row 0 for the hero-level check and
		 * row 1 for the skill-level checks. It only ever writes 1 or 2, so a skill that fails
		 * keeps its previous flag.
		 */
		void refreshUpgradeAvailability() {
				for (int i = 0; i < upgradeNames.length - 6; i++) {
						boolean ok = true;
						if (hero.dataIndex < upgradeLevels[i][0][0]) {
								ok = false;
						}
						if (ok) {
								for (int oc = 1; oc < 12; oc++) {
										if (upgradeSlots[0][oc - 1] < upgradeLevels[i][1][oc]) {
												ok = false;
												break;
										}
								}

						}
						if (ok) {
								if (upgradeSlots[0][i] == upgradeLevels[i].length) {
										upgradeSlots[1][i] = 2;
								} else {
										upgradeSlots[1][i] = 1;
								}
						}
				}

		}


    /*
     * Holds the canvas state and helper routines for a game screen. It builds tip text for skill
     * upgrades, bag items and skills into TextLayout panels, keeps a task log and an item bag as
     * two-row arrays, draws transformed image regions and drives background MIDI playback. Finishing a
     * task flows through finishTask into giveItem/addItem and useItem, which all edit itemBag in
     * place or swap it for a resized copy. Every tip setter writes its text first, then the same style
     * fields, then sets tipScrollY to 500. For music, updateMusic chooses a track through getMusicId
     * from screenState, playMusic creates the single Player, and stopMusic and hideNotify release it.
     */
    void setStrengthenText() {
        // step records the last step reached, so the catch can print where the text building
        // failed.
        int step = 0;
        try {
            String str = "";
            step = 2;
            // Level 0 gets only the name header. No bonus line is read, because there is no row
            // for level 0.
            if (this.upgradeSlots[0][this.selectedSkill] == 0) {
                str = "#" + this.upgradeNames[this.selectedSkill + 1] + "\u672a\u52a0\u5f3a#";
            } else {
                // A level equal to the number of level rows is the maximum, so the header gets the
                // max marker and the next-level block below is skipped.
                if (this.upgradeSlots[0][this.selectedSkill] == this.upgradeLevels[this.selectedSkill].length) {
                    str = "#" + this.upgradeNames[this.selectedSkill + 1] + "#" + this.upgradeSlots[0][this.selectedSkill] + "\u7ea7-[#\u6ee1\u7ea7#]";
                } else {
                    str = "#" + this.upgradeNames[this.selectedSkill + 1] + "#[" + this.upgradeSlots[0][this.selectedSkill] + "\u7ea7]";
                }
                // Level N's data is stored in row N - 1. For example, level 3 reads its bonus from
                // upgradeLevels[slot][2][17].
                int level = this.upgradeSlots[0][this.selectedSkill] - 1;
                if (this.selectedSkill == 0) {
                    str = str + "/\u751f\u547d\u503c\u4e0a\u9650\u589e\u52a0" + this.upgradeLevels[this.selectedSkill][level][17] + "%\u3002";
                } else if (this.selectedSkill == 1) {
                    str = str + "/\u9b54\u6cd5\u503c\u4e0a\u9650\u589e\u52a0" + this.upgradeLevels[this.selectedSkill][level][17] + "%\u3002";
                } else if (this.selectedSkill == 2) {
                    str = str + "/\u6b66\u5668\u9b54\u6cd5\u653b\u51fb\u589e\u52a0" + this.upgradeLevels[this.selectedSkill][level][17] + "\u70b9\u3002";
                } else if (this.selectedSkill == 3) {
                    str = str + "/\u6b66\u5668\u9b54\u6cd5\u9632\u5fa1\u589e\u52a0" + this.upgradeLevels[this.selectedSkill][level][17] + "\u70b9\u3002";
                } else if (this.selectedSkill == 4) {
                    str = str + "/\u6b66\u5668\u7269\u7406\u653b\u51fb\u589e\u52a0" + this.upgradeLevels[this.selectedSkill][level][17] + "\u70b9\u3002";
                } else if (this.selectedSkill == 5) {
                    str = str + "/\u6b66\u5668\u7269\u7406\u9632\u5fa1\u589e\u52a0" + this.upgradeLevels[this.selectedSkill][level][17] + "\u70b9\u3002";
                } else if (this.selectedSkill > 5) {
                    str = str + "/" + getSkillDesc(this.selectedSkill - 6, this.upgradeSlots[0][this.selectedSkill]);
                }
            }
            // Below the maximum, the row indexed by the current level describes the next level. At
            // level 2, row 2 lists what level 3 needs.
            if (this.upgradeSlots[0][this.selectedSkill] != this.upgradeLevels[this.selectedSkill].length) {
                str = str + "/#\u52a0\u5f3a\u81f3" + (this.upgradeSlots[0][this.selectedSkill] + 1) + "\u7ea7#";
                step = 3;
                // Only nonzero requirement entries are printed, and the loop stops before the last
                // entry, which holds the bonus.
                for (int i4 = 0; i4 < this.upgradeLevels[this.selectedSkill][this.upgradeSlots[0][this.selectedSkill]].length - 1; i4++) {
                    short s = this.upgradeLevels[this.selectedSkill][this.upgradeSlots[0][this.selectedSkill]][i4];
                    if (s != 0) {
                        // Requirements 0 to 11 print with the level suffix. From 12 on the name
                        // index shifts by one, so requirement 12 is named by upgradeNames[13] and
                        // printed with the count suffix.
                        if (i4 < 12) {
                            str = str + "/\u9700\u8981[" + this.upgradeNames[i4] + "]" + s + "\u7ea7";
                        } else {
                            str = str + "/\u9700\u8981[" + this.upgradeNames[i4 + 1] + "]" + s + "\u679a";
                        }
                    }
                }
            }
            step = 4;
            // The text is written before the style fields, matching the order used in setItemText
            // and setSkillTip.
            this.skillTipText.setText(str, this.upgradeTipWidth, 0);
            step = 5;
            this.skillTipText.shadowEnabled = 1;
            this.skillTipText.highlightColor = 43690;
            this.skillTipText.shadowColor = 184785;
            this.tipScrollY = 500;
        } catch (Exception e) {
            System.out.println("setJiaQiangStrErro=" + step);
        }
    }

    /**
     * itemId is -1 when there is nothing to show. column is the column of its count and maxWidth
     * is passed straight to setText.
     */
    void setItemText(int itemId, int column, int maxWidth) {
        int step = 0;
        try {
            // On screenState 14 the count is read from usableItems row 1. On any other screen it
            // comes from itemBag row 1, so column must be a valid column of whichever table is in
            // use.
            if (this.screenState == stateFight) {
                step = 1;
                if (itemId == -1) {
                    step = 2;
                    this.itemTipBox.setText("#\u80cc\u5305\u91cc\u6ca1\u6709\u7269\u54c1#", maxWidth, 0);
                } else {
                    step = 3;
                    this.itemTipBox.setText("#" + this.itemNames[itemId] + "#/\u6570\u91cf:" + this.usableItems[1][column] + "/" + this.itemDescriptions[itemId], maxWidth, 0);
                }
            } else {
                step = 4;
                if (itemId == -1) {
                    step = 5;
                    this.itemTipBox.setText("#\u80cc\u5305\u91cc\u6ca1\u6709\u7269\u54c1#", maxWidth, 0);
                } else {
                    step = 6;
                    if (itemId < 7) {
                        this.itemTipBox.setText("#" + this.itemNames[itemId] + "#/\u6570\u91cf:" + this.itemBag[1][column] + "/" + this.itemDescriptions[itemId], maxWidth, 0);
                    } else {
                        this.itemTipBox.setText("#" + this.itemNames[itemId] + "#/\u6570\u91cf:" + this.itemBag[1][column] + "/" + this.itemDescriptions[itemId], maxWidth, 0);
                    }
                }
            }
            step = 7;
            this.itemTipBox.shadowEnabled = 1;
            this.itemTipBox.highlightColor = 43690;
            this.itemTipBox.shadowColor = 184785;
            this.tipScrollY = 500;
        } catch (Exception e) {
            System.out.println("setItemStrErro=" + step);
        }
    }

    /**
     * skill selects the text template for shape-0 skills. maxWidth is passed to setText.
     */
    void setSkillTip(int skill, int maxWidth) {
        String str = "";
        // Shape 0 reads the fixed row skillData[0][skillCursor][0]. Any other shape describes
        // the levelled skill skillCursor at the level stored in upgradeSlots[0][skillCursor + 6].
        if (this.playerFighter.shape == 0) {
            // Entry 7 is a cost. The cost prefix appears only when it is positive.
            if (this.skillData[0][this.skillCursor][0][7] > 0) {
                str = "\u6d88\u8017" + this.skillData[0][this.skillCursor][0][7] + "\u70b9\u9b54\u6cd5\u503c\u3002/";
            }
            if (skill == 0) {
                str = str + "\u6b66\u5668\u9b54\u6cd5\u653b\u51fb\u589e\u81f3" + this.skillData[0][this.skillCursor][0][0] + "%\u3002";
            } else if (skill == 1) {
                str = str + "\u6b66\u5668\u7269\u7406\u653b\u51fb\u589e\u81f3" + this.skillData[0][this.skillCursor][0][1] + "%\u3002";
            } else if (skill == 2) {
                str = str + "\u6062\u590d30%\u7684\u9b54\u6cd5\u503c\uff0c/10%\u7684\u751f\u547d\u503c\u3002";
            } else if (skill == 3) {
                str = str + "\u6b66\u5668\u9b54\u6cd5\u653b\u51fb\u589e\u81f3" + this.skillData[0][this.skillCursor][0][0] + "%\u3002/\u3010\u7fa4\u4f53\u653b\u51fb\u3011";
            }
        } else {
            str = getSkillDesc(this.skillCursor, this.upgradeSlots[0][this.skillCursor + 6]);
        }
        this.itemTipBox.setText(str, maxWidth, 0);
        this.itemTipBox.shadowEnabled = 1;
        this.itemTipBox.highlightColor = 43690;
        this.itemTipBox.shadowColor = 184785;
        this.tipScrollY = 500;
    }

    /**
     * The skill's level is read from row level - 1 of skillData[1][skill]. A level
     * of 0 or below returns the fixed not-upgraded text without reading the table.
     */
    String getSkillDesc(int skill, int level) {
        String str = "";
        if (level > 0) {
            // Level N's values are in row N - 1.
            level--;
            try {
                // Every case except 3 appends to this optional cost prefix from entry 7.
                if (this.skillData[1][skill][level][7] > 0) {
                    str = "\u6d88\u8017" + this.skillData[1][skill][level][7] + "\u70b9\u9b54\u6cd5\u503c\u3002/";
                }
                if (skill == 0) {
                    str = str + "\u6b66\u5668\u7269\u7406\u653b\u51fb\u589e\u81f3" + this.skillData[1][skill][level][1] + "%\u3002/\u5e76\u6709" + this.skillData[1][skill][level][12] + "%\u51e0\u7387\u4ea7\u751f\u66b4\u51fb\u3002";
                } else if (skill == 1) {
                    str = str + "\u6301\u7eed" + this.skillData[1][skill][level][10] + "\u56de\u5408\u63d0\u9ad8\u6b66\u5668\uff0c/" + this.skillData[1][skill][level][2] + "%\u7269\u7406\u9632\u5fa1\u3002/" + this.skillData[1][skill][level][3] + "%\u9b54\u6cd5\u9632\u5fa1\u3002";
                } else if (skill == 2) {
                    str = str + "\u6301\u7eed" + this.skillData[1][skill][level][10] + "\u56de\u5408\uff0c\u63d0\u9ad8\u79fb\u52a8\u901f\u5ea6\u7684" + this.skillData[1][skill][level][8] + "%\u3002";
                } else if (skill == 3) {
                    // Case 3 replaces the prefix instead of appending to it, and prints entry 7 as
                    // a percentage in its own sentence.
                    str = "\u6d88\u8017\u7684" + this.skillData[1][skill][level][7] + "%\u9b54\u6cd5\u503c\uff0c/\u6062\u590d" + this.skillData[1][skill][level][6] + "%\u751f\u547d\u503c\u3002";
                } else if (skill == 4) {
                    str = str + "\u6b66\u5668\u9b54\u6cd5\u653b\u51fb\u589e\u81f3" + this.skillData[1][skill][level][0] + "%\u3002";
                    // The group-attack marker is added only when entry 13 is greater than 1.
                    if (this.skillData[1][skill][level][13] > 1) {
                        str = str + "/\u3010\u7fa4\u4f53\u653b\u51fb\u3011";
                    }
                } else if (skill == 5) {
                    str = str + "\u5438\u53d6\u654c\u4eba" + this.skillData[1][skill][level][4] + "%\u7684\u751f\u547d\u503c\uff0c/\u6062\u590d\u81ea\u8eab" + this.skillData[1][skill][level][5] + "%\u7684\u9b54\u6cd5\u503c\u3002";
                }
            } catch (Exception e) {
                System.out.println();
            }
        } else {
            str = "#\u672a\u52a0\u5f3a\uff01#/\u6280\u80fd\u52a0\u5f3a\u540e\u624d\u53ef\u4f7f\u7528\uff01";
        }
        return str;
    }

    /**
     * An argument of -1 means no task and changes nothing. Any other id becomes questIndex,
     * queues a message and is appended to taskLog as pending.
     */
    void assignTask(int taskId) {
        int step = 0;
        try {
            if (taskId == -1) {
                return;
            }
            step = 1;
            this.questIndex = taskId;
            System.out.println("\u5206\u914d\u4efb\u52a1\u3010" + taskId + "\u3011\u5b8c\u6210");
            try {
                // taskTable[6][id] selects the label to show. If that lookup throws, the catch
                // shows a generic text with the raw id instead.
                setMessage(this.labels[this.taskTable[6][this.questIndex]], 1, 17, true);
                this.taskText = new TextLayout("\u8bb0\u5fc6\u624b\u518c\u5df2\u66f4\u65b0/" + this.labels[this.taskTable[6][taskId]], this.font, this.screenWidth - 50, 0);
            } catch (Exception e) {
                setMessage("\u5206\u914d\u4efb\u52a1\uff1a" + taskId, 1, 17, true);
                this.taskText = new TextLayout("\u5206\u914d\u4efb\u52a1\uff1a", this.font, this.screenWidth - 50, 0);
            }
            step = 2;
            this.pageScrollY = 500;
            step = 3;
            // The first task creates a one-column log. The early return skips the copy path below.
            if (this.taskLog == null) {
                this.taskLog = new int[2][1];
                this.taskLog[0][0] = taskId;
                this.taskLog[1][0] = 0;
                return;
            }
            step = 3;
            // The log grows by copying into an array one column wider. The new status cell starts
            // at 0 (pending) by Java's default. No duplicate check is made, so assigning the same
            // id twice adds two columns.
            int[][] grownLog = new int[2][this.taskLog[0].length + 1];
            for (int i3 = 0; i3 < this.taskLog[0].length; i3++) {
                grownLog[0][i3] = this.taskLog[0][i3];
                grownLog[1][i3] = this.taskLog[1][i3];
            }
            step = 5;
            grownLog[0][this.taskLog[0].length] = taskId;
            this.taskLog = grownLog;
        } catch (Exception e2) {
            System.out.println("task_set_valueErro=" + step);
        }
    }

    /**
     * messageMode and anchor overwrite the mode and anchor for the whole queued text, so the last
     * caller's values win. newPage chooses "$" over "/" as the separator.
     */
    void setMessage(String str, int messageMode, int anchor, boolean newPage) {
        this.msgMode = messageMode;
        this.msgStyle = anchor;
        if (this.inputText == "") {
            this.inputText = str;
        } else if (newPage) {
            this.inputText += "$" + str;
        } else {
            this.inputText += "/" + str;
        }
    }

    void finishTask(int taskId) {
        // Nothing happens for -1 or when no task was ever assigned.
        if (taskId == -1 || this.taskLog == null) {
            return;
        }
        System.out.println("\u786e\u8ba4\u4efb\u52a1\u3010" + taskId + "\u3011\u5b8c\u6210");
        for (int i2 = 0; i2 < this.taskLog[0].length; i2++) {
            // Only pending columns for this id are handled, so finishing a task a second time
            // gives no second reward.
            if (this.taskLog[0][i2] == taskId && this.taskLog[1][i2] == 0) {
                this.taskLog[1][i2] = 1;
                // taskTable[3] and taskTable[4] name reward lists to give and to take. A value of
                // -1 means that list is absent.
                if (this.taskTable[3][taskId] != -1) {
                    for (int i3 = 0; i3 < this.itemLists[this.taskTable[3][taskId]].length; i3++) {
                        // Each item has its own try block, so one failing item does not stop the
                        // rest of the list.
                        try {
                            giveItem(this.itemLists[this.taskTable[3][taskId]][i3], 2);
                        } catch (Exception e) {
                            System.out.println("task_finish_value_addItem");
                        }
                    }
                }
                if (this.taskTable[4][taskId] != -1) {
                    for (int i4 = 0; i4 < this.itemLists[this.taskTable[4][taskId]].length; i4++) {
                        try {
                            useItem(this.itemLists[this.taskTable[4][taskId]][i4], 2);
                        } catch (Exception e2) {
                            System.out.println("task_finish_value_useItem");
                        }
                    }
                }
            }
        }
        // completingTask is cleared even when no pending column matched.
        this.completingTask = -1;
    }

    void giveItem(int itemId, int i2) {
        addItem(itemId, i2);
    }

    /**
     * Ids outside itemNames are ignored. Each call adds exactly one unit: it raises an existing
     * count, or it appends a new column with count 1. i2 is not read.
     */
    void addItem(int itemId, int i2) {
        if (itemId >= this.itemNames.length || itemId < 0) {
            return;
        }
        if (this.itemBag == null) {
            this.itemBag = new int[2][1];
            this.itemBag[0][0] = itemId;
            this.itemBag[1][0] = 1;
            return;
        }
        for (int i3 = 0; i3 < this.itemBag[0].length; i3++) {
            if (this.itemBag[0][i3] == itemId) {
                this.itemBag[1][i3]++;
                return;
            }
        }
        int[][] grown = new int[2][this.itemBag[0].length + 1];
        System.arraycopy(this.itemBag[0], 0, grown[0], 0, this.itemBag[0].length);
        System.arraycopy(this.itemBag[1], 0, grown[1], 0, this.itemBag[1].length);
        grown[0][this.itemBag[0].length] = itemId;
        grown[1][this.itemBag[1].length] = 1;
        // The rows of the existing outer array are replaced rather than the array itself, so
        // anything holding itemBag sees the change.
        this.itemBag[0] = grown[0];
        this.itemBag[1] = grown[1];
    }

    /**
     * Returns false, without consuming anything, for ids out of range, an empty bag or an item not
     * held. useMode 0 means use the item for its effect. Any other mode, such as 2 from finishTask,
     * only consumes it.
     */
    boolean useItem(int itemId, int useMode) {
        if (itemId >= this.itemNames.length || this.itemBag == null || itemId < 0) {
            return false;
        }
        int column = -1;
        for (int i4 = 0; i4 < this.itemBag[0].length; i4++) {
            if (this.itemBag[0][i4] == itemId) {
                column = i4;
                break;
            }
        }
        if (column == -1) {
            return false;
        }
        if (useMode == 0) {
            // Ids below 7 need hero.dataIndex of at least itemEffects[itemId][3]. When that check
            // fails, a message is queued and the item is kept.
            if (itemId < 7) {
                if (this.hero.dataIndex < this.itemEffects[itemId][3]) {
                    setMessage("\u5347\u5230[" + this.itemEffects[itemId][3] + "]\u7ea7\u624d\u53ef\u4f7f\u7528", 1, 17, true);
                    return false;
                }
                // On screenState 14 the amounts are handed to playerFighter as pending changes.
                // Elsewhere they are added directly to the hero, capped at maxHp and maxEnergy.
                if (this.screenState == stateFight) {
                    this.playerFighter.hpChange = this.itemEffects[itemId][0];
                    this.playerFighter.energyChange = this.itemEffects[itemId][1];
                    this.playerFighter.popupY = 60;
                } else {
                    this.hero.hp += this.itemEffects[itemId][0];
                    if (this.hero.hp > this.hero.maxHp) {
                        this.hero.hp = this.hero.maxHp;
                    }
                    this.hero.energy += this.itemEffects[itemId][1];
                    if (this.hero.energy > this.hero.maxEnergy) {
                        this.hero.energy = this.hero.maxEnergy;
                    }
                }
            } else if (itemId >= 15) {
                if (this.screenState != statePause || this.pauseTab != 2) {
                    return false;
                }
            } else {
                return false;
            }
        }
        int remaining = 0;
        // The first pass decrements the used id and counts the columns left nonzero. The second
        // pass copies only those columns into a tighter table.
        for (int i6 = 0; i6 < this.itemBag[0].length; i6++) {
            if (this.itemBag[0][i6] == itemId) {
                this.itemBag[1][i6]--;
            }
            if (this.itemBag[1][i6] != 0) {
                remaining++;
            }
        }
        // Example: with ids [3, 9] and counts [1, 4], using id 3 leaves counts [0, 4]. So remaining
        // is 1 and the result is ids [9], counts [4]. Emptying every column makes the bag null.
        if (remaining == 0) {
            this.itemBag = null;
            return true;
        }
        int[][] compacted = new int[2][remaining];
        int next = 0;
        for (int i8 = 0; i8 < this.itemBag[0].length; i8++) {
            if (this.itemBag[1][i8] != 0) {
                compacted[0][next] = this.itemBag[0][i8];
                compacted[1][next] = this.itemBag[1][i8];
                next++;
            }
        }
        this.itemBag = compacted;
        return true;
    }

    protected void keyReleased(int keyCode) {
        // Each screen state resets its own key-hold bookkeeping when a key is let go. hideNotify
        // reuses this with lastKey.
        if (this.screenState == 2) {
            this.dy = 0;
            return;
        }
        if (this.screenState == stateMap) {
            // On state 7 the hero turns back only when the game is paused or no scripted action runs.
            if (this.hero != null && (this.paused || !this.scriptRunning)) {
                this.hero.resumeFacing();
            }
            this.keyRepeatCount = 0;
            return;
        }
        if (this.screenState == stateHelp || this.screenState == stateAbout || this.screenState == statePause) {
            this.scrollStep = 0;
        }
    }

    // Draws a region of the image with one of eight transforms, through DirectGraphics on Nokia devices
    final void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int transform) {
        // The clip is first reset to the canvas rectangle, so each clipRect below intersects with
        // the screen and not with a clip left over from an earlier call.
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        if (MainMIDlet.isNokia) {
            directGraphics = DirectUtils.getDirectGraphics(graphics);
            if (transform == 0) {
                // The whole image is drawn offset so the source region lands in the clipped box.
                // With destination (10, 20) and source origin (32, 0), the image is drawn at (-22,
                // 20).
                graphics.clipRect(x, y, srcWidth, srcHeight);
                directGraphics.drawImage(image, x - srcX, y - srcY, 0, 0);
                return;
            }
            if (transform == 1) {
                graphics.clipRect(x, y - srcHeight, srcWidth, srcHeight);
                directGraphics.drawImage(image, x - srcX, (y + srcY) - image.getHeight(), 0, 16384);
                return;
            }
            if (transform == 2) {
                graphics.clipRect(x - srcWidth, y, srcWidth, srcHeight);
                directGraphics.drawImage(image, (x + srcX) - image.getWidth(), y - srcY, 0, 8192);
                return;
            }
            if (transform == 3) {
                graphics.clipRect(x - srcWidth, y - srcHeight, srcWidth, srcHeight);
                directGraphics.drawImage(image, (x + srcX) - image.getWidth(), (y + srcY) - image.getHeight(), 0, 180);
                return;
            }
            if (transform == 4) {
                // Transforms 4 to 7 rotate by a quarter turn, so the clip box swaps width and
                // height and the offsets use srcY along x and srcX along y.
                graphics.clipRect(x, y, srcHeight, srcWidth);
                directGraphics.drawImage(image, x - srcY, y - srcX, 0, 16474);
                return;
            }
            if (transform == 5) {
                graphics.clipRect(x - srcHeight, y, srcHeight, srcWidth);
                directGraphics.drawImage(image, (x + srcY) - image.getHeight(), y - srcX, 0, 270);
                return;
            } else if (transform == 6) {
                graphics.clipRect(x, y - srcWidth, srcHeight, srcWidth);
                directGraphics.drawImage(image, x - srcY, (y + srcX) - image.getWidth(), 0, 90);
                return;
            } else {
                if (transform == 7) {
                    graphics.clipRect(x - srcHeight, y - srcWidth, srcHeight, srcWidth);
                    directGraphics.drawImage(image, (x + srcY) - image.getHeight(), (y + srcX) - image.getWidth(), 0, 16654);
                    return;
                }
                return;
            }
        }
        if (transform == 0) {
            // Transform 0 is handed to the midlet's own region drawer.
            this.midlet.drawClippedImage(graphics, image, x, y, srcX, srcY, srcWidth, srcHeight);
            return;
        }
        // Anchors are standard Graphics constants: 20 is TOP|LEFT, 24 is TOP|RIGHT, 36 is
        // BOTTOM|LEFT and 40 is BOTTOM|RIGHT. transform is passed unchanged to drawRegion.
        int anchor = 0;
        if (transform == 1) {
            anchor = 36;
        } else if (transform == 2) {
            anchor = 24;
        } else if (transform == 3) {
            anchor = 40;
        } else if (transform == 4) {
            anchor = 20;
        } else if (transform == 5) {
            anchor = 24;
        } else if (transform == 6) {
            anchor = 36;
        } else if (transform == 7) {
            anchor = 40;
        }
        graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
    }

    protected void hideNotify() {
        // A simulated release of the last key clears held-key state, so input does not stay stuck
        // while the canvas is off screen.
        this.paused = true;
        keyReleased(this.lastKey);
        stopMusic();
    }

    /**
     * An id of -1 is ignored. Any playing track is stopped first, so a new Player is built from
     * the resource "/<id>.mid".
     */
    void playMusic(int track) {
        try {
            if (track == -1) {
                return;
            }
            if (this.currentMusic != -1) {
                stopMusic();
            }
            if (this.musicPlayer == null) {
                this.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
                this.musicPlayer.realize();
                // Track 3 plays once. Every other track loops forever through a loop count of -1.
                if (track != 3) {
                    this.musicPlayer.setLoopCount(-1);
                }
                ((VolumeControl) this.musicPlayer.getControl("VolumeControl")).setLevel(80);
            }
            this.musicPlayer.start();
            this.currentMusic = track;
        } catch (Exception e) {
            System.out.println("playSoundErro:" + e.toString());
        }
    }

    private final void stopMusic() {
        try {
            if (this.musicPlayer != null) {
                // Closing releases the device player, and clearing the fields lets playMusic and
                // updateMusic see that nothing is playing.
                this.musicPlayer.stop();
                this.musicPlayer.close();
                this.musicPlayer = null;
                this.currentMusic = -1;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    void updateMusic() {
        // Music is stopped while musicVolume is 0, on screenState 6, or while loading.
        if (this.musicVolume == 0 || this.screenState == stateLoading || this.loading) {
            if (this.currentMusic != -1) {
                stopMusic();
                return;
            }
            return;
        }
        // While paused, playback is driven only if the current state's track matches the track for
        // nextScreen.
        if (!this.fading || getMusicId(this.screenState) == getMusicId(this.nextScreen)) {
            int musicId = getMusicId(this.screenState);
            // Playback restarts when the wanted track differs from the one playing, or when no
            // Player exists even for the same track. An id of -1 then reaches playMusic, which
            // ignores it.
            if ((this.currentMusic != musicId && musicId != -1) || this.musicPlayer == null) {
                playMusic(musicId);
            }
        }
    }

    // Maps a screen state to its background track; other states use the track of the return state
    int getMusicId(int state) {
        int track;
        if (state == stateMainMenu) {
            track = 0;
        } else if (state == stateTitle) {
            track = 3;
        } else if (state == stateMap || state == stateTextScene || state == statePause) {
            track = 1;
        } else if (state == stateFight) {
            track = 2;
        } else if (state == stateGameOver) {
            track = 0;
        } else {
            // The lookup recurses through returnState. For example, a state with no track of its
            // own and returnState 14 gets track 2.
            track = getMusicId(this.returnState);
        }
        return track;
    }
}
