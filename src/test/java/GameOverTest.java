/*
 * Ends a game both ways on one emulated MIDlet: the timer running out with a score worth keeping,
 * and lives running out without one. The second test first fills all five slots with 99999, so no
 * total can qualify.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest extends Game {
  @BeforeClass
  public static void toMainMenu() throws Exception {
    start();
    toMenu(RIGHT_SOFT);
  }

  @Test
  public void timerEndingWithAQualifyingScoreOffersTheNameForm() throws Exception {
    newGame();
    hold(RIGHT, () -> canvas.map.score > 0);
    canvas.stageTimer = 1;
    waitFor(() -> canvas.roundOver);
    assertEquals(2, canvas.messageType);
    assertTrue(screen().contains("Game Over."));
    int total = canvas.sumTotalScore;
    // Hiding the canvas and pressing a key on the end screen must not count the round's total into
    // sumTotalScore a second time.
    canvas.hideNotify();
    press(DOWN);
    Thread.sleep(300);
    assertEquals(total, canvas.sumTotalScore);
    press(FIRE);
    waitFor(() -> midlet.display.getCurrent() == midlet.highScoreForm);
    // Cancelling the name form returns to the menu (state 3) and stores no name.
    midlet.commandAction(midlet.cancelCommand, midlet.highScoreForm);
    assertEquals(3, BappiDa.currentState);
    waitFor(() -> midlet.display.getCurrent() == canvas);
    assertNull(midlet.scoreStore.names[0]);
  }

  @Test
  public void livesRunningOutWithoutAQualifyingScoreReturnsToTheMenu() throws Exception {
    for (int i = 0; i < 5; i++)
      midlet.scoreStore.save("Top", 99999);
    newGame();
    canvas.player.lives = 0;
    waitFor(() -> canvas.roundOver);
    assertEquals(-1, canvas.messageType);
    assertTrue(screen().contains("Game Over"));
    press(LEFT_SOFT);
    assertEquals(3, BappiDa.currentState);
  }
}
