package Controller;

import static org.junit.Assert.*;

import org.junit.Test;

/** A new game: the loading screen builds the level on the loop thread, then the intro text scrolls. */
public class NewGameTest extends GameRun {
    interface Until {
        boolean reached();
    }

    /** From the sound question to the menu's first item, "new game", chosen with 5. */
    static void chooseNewGame() throws Exception {
        pressOn(0, -7);
        waitFor("the menu", () -> game.screenState == 0 && game.mainMenuStage && !game.fading && game.btnRight.sequence == 1);
        press(53);
    }

    /** A new game with its intro skipped by F2: the hero stands on the first map. */
    static void toTheMap() throws Exception {
        chooseNewGame();
        waitFor("the intro", () -> game.screenState == 7 && game.newGame && !game.fading);
        press(-7);
        mapReady();
    }

    static void mapReady() throws Exception {
        waitFor("the map", () -> game.screenState == 7 && !game.fading && !game.loading && !game.newGame && !game.scriptRunning
                && game.fightCountdown == 0 && game.inputText == "" && game.smoothX == game.targetCamX && game.smoothY == game.targetCamY);
    }

    /**
     * Holds the key until the hero gets there, then lets go. The game acts on the press alone, and
     * drops it during a fade or while the camera glides back to the hero after an action, so the
     * press waits for both to end, as a player would.
     */
    static void walk(int key, Until until) throws Exception {
        waitFor("the camera to settle", () -> !game.fading && game.smoothX == game.targetCamX && game.smoothY == game.targetCamY);
        game.keyPressed(key);
        try {
            waitFor("the hero to get there from " + tileX() + "," + tileY(), () -> until.reached());
        } finally {
            game.keyReleased(key);
        }
    }

    static int tileX() {
        return game.hero.posX >> 3;
    }

    static int tileY() {
        return game.hero.posY >> 3;
    }

    /** Pages the message box with 5 until it is closed. */
    static void pageMessages() throws Exception {
        waitFor("a message", () -> game.inputText != "");
        while (game.inputText != "") {
            if (!game.fading) {
                press(53);
            }
            Thread.sleep(60);
        }
    }

    @Test
    public void loadingBuildsTheLevelThenTheIntroScrollsAndF2SkipsIt() throws Exception {
        chooseNewGame();
        waitFor("the loading screen", () -> game.screenState == 6 && game.loaderThread != null);
        Thread loader = game.loaderThread;
        assertTrue("the level is built on the loop thread", loader instanceof LoopThread);
        waitFor("the bar to fill", () -> game.loadProgress > 0);
        waitFor("the map", () -> game.screenState == 7 && !game.fading);
        assertEquals(game.loadSteps, game.loadProgress);
        assertFalse("the loop thread has ended", loader.isAlive());
        assertEquals(0, game.currentLevel);
        assertNotNull(game.hero);
        assertEquals("hero at tile 20,30", 20, tileX());
        assertEquals(30, tileY());

        assertTrue("the intro runs", game.newGame);
        int y = game.textScrollY;
        waitFor("the intro to scroll up", () -> game.textScrollY < y);
        press(56);
        assertEquals("8 speeds the text up", -2, game.scrollSpeed);
        press(50);
        assertEquals("2 turns it back", 6, game.scrollSpeed);
        int y2 = game.textScrollY;
        waitFor("the intro to scroll down", () -> game.textScrollY > y2);
        press(-7);
        mapReady();
        assertNull("the intro backdrop is released", game.backImage);
        walk(54, () -> tileX() >= 22);
        assertEquals("the hero walks once the intro is over", 30, tileY());
    }
}
