package Controller;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** "More games" on the main menu hands the home page to the phone, then the MIDlet exits. */
public class MoreGamesTest extends GameRun {
    @Test
    public void opensTheHomePageThenExits() throws Exception {
        // Headless reports the platformRequest URL as an info message.
        final String[] request = new String[1];
        Message.addListener((level, title, text, throwable) -> request[0] = text);
        waitFor("the sound question", () -> game.soundPromptStage && game.screenState == 0);
        press(-7);
        MainMenuTest.choose(2);
        assertFalse("the game loop ends", game.running);
        waitFor("the platform request", () -> request[0] != null && request[0].indexOf("http://") >= 0);
    }
}
