package Controller;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sound question, the title and the main menu with its screens (help, slots, music, exit). */
public class MainMenuTest extends GameRun {
    @BeforeClass
    public static void toTheMenu() throws Exception {
        waitFor("the sound question", () -> game.confirmMode && game.screenState == 0);
        press(-7);
        assertEquals("F2 turns the music off", 0, game.loadState);
        waitFor("the title", () -> game.screenState == 16);
        waitFor("the menu", () -> game.screenState == 0 && game.exitRequest);
    }

    static void menuReady() throws Exception {
        waitFor("the menu", () -> game.screenState == 0 && !game.busy3 && game.btnRight.sequence == 1);
    }

    static void move(int key) throws Exception {
        press(key);
        waitFor("the cursor", () -> game.btnRight.sequence == 1);
    }

    /** Moves the cursor down to the item, waiting out each move's animation, and chooses it. */
    static void choose(int item) throws Exception {
        menuReady();
        while (game.gameOverFlag != item) {
            move(56);
        }
        press(53);
    }

    /** F2 on a panel opened from the menu plays its closing and comes back to the menu. */
    static void back() throws Exception {
        waitFor("the panel", () -> game.btnStart.sequence == 2);
        press(-7);
        menuReady();
    }

    @Test
    public void cursorWrapsBothWays() throws Exception {
        menuReady();
        while (game.gameOverFlag != 0) {
            move(56);
        }
        move(50);
        assertEquals("up from the first item wraps to the last", 7, game.gameOverFlag);
        move(-2);
        assertEquals("down from the last item wraps to the first", 0, game.gameOverFlag);
    }

    @Test
    public void helpTurnsItsThreePagesAndGoesBack() throws Exception {
        choose(5);
        waitFor("help", () -> game.screenState == 4);
        waitFor("the panel", () -> game.btnStart.sequence == 2);
        press(54);
        assertEquals(1, game.gold);
        press(52);
        press(52);
        assertEquals("left from the first page wraps to the third", 2, game.gold);
        game.keyPressed(56);
        assertEquals("8 scrolls while held", -4, game.keyHoldTimer);
        game.keyReleased(56);
        back();
    }

    @Test
    public void musicItemTogglesTheSound() throws Exception {
        choose(3);
        assertEquals(80, game.loadState);
        choose(3);
        assertEquals(0, game.loadState);
    }

    @Test
    public void emptySlotsSayNoRecordAndDoNotLoad() throws Exception {
        choose(1);
        waitFor("the slots", () -> game.screenState == 1);
        waitFor("the panel", () -> game.btnStart.sequence == 2);
        assertEquals("没有记录", game.memoryNotes[0][1]);
        press(53);
        assertEquals(1, game.lastMusicKey);
        back();
    }
}
