package Controller;

import static org.junit.Assert.*;

import org.junit.Test;

/** Exit from the main menu: the confirm screen goes back where it came from, or on to the promo. */
public class ExitTest extends GameRun {
    @Test
    public void confirmThenPromoEndsTheGame() throws Exception {
        pressOn(0, -6);
        waitFor("the menu", () -> game.screenState == 0 && game.mainMenuStage && !game.fading && game.btnRight.sequence == 1);
        press(50);
        waitFor("the exit item", () -> game.menuIndex == 7 && game.btnRight.sequence == 1);
        press(53);
        waitFor("the exit question", () -> game.screenState == 17 && !game.fading);
        press(-6);
        waitFor("the menu again", () -> game.screenState == 0 && !game.fading);
        press(53);
        waitFor("the exit question", () -> game.screenState == 17 && !game.fading);
        press(-7);
        waitFor("the promo", () -> game.screenState == 19 && !game.fading);
        press(-7);
        assertFalse("the game loop ends", game.running);
    }
}
