/*
 * Follows start-up from the splash (state 1) to the sound question (state 7). Answering Yes turns
 * sound on and starts the media player. Passing the title (state 2) reaches the menu (state 3),
 * where the cursor is on entry 0 and the player is back in PREFETCHED.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest extends Game {
  @Test
  public void splashSoundQuestionTitleMenu() throws Exception {
    start();
    assertEquals(1, BappiDa.currentState);
    waitFor(() -> BappiDa.currentState == 7 && "No".equals(canvas.strRightMenu));
    assertTrue(screen().contains("play sounds?"));
    assertEquals("Yes", canvas.strLeftMenu);
    press(LEFT_SOFT);
    assertTrue(canvas.soundOn);
    assertEquals(Player.STARTED, midlet.player.getState());
    assertEquals(2, BappiDa.currentState);
    press(FIRE);
    assertEquals(3, BappiDa.currentState);
    assertEquals("Select", canvas.strLeftMenu);
    assertEquals(0, canvas.selection);
    assertEquals(Player.PREFETCHED, midlet.player.getState());
  }
}
