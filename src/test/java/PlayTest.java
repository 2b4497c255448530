/*
 * Plays level 1 on one emulated MIDlet, its tests in name order, each starting where the previous
 * one left the player. The steps are the intro, walking, jumping and attacking, pausing when the
 * canvas is hidden, and the pause menu down to quitting. player is the canvas's own Actor, read
 * once after start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game on level 1, its steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Game {
  static Actor player;

  @BeforeClass
  public static void toMainMenu() throws Exception {
    start();
    toMenu(RIGHT_SOFT);
    player = canvas.player;
  }

  @Test
  public void game1NewGameShowsTheIntroThenPlays() throws Exception {
    // The intro shows the level and the 3 kgs it needs, and hiding the canvas and pressing a key
    // there must not start play.
    press(LEFT_SOFT);
    assertEquals(4, BappiDa.currentState);
    List<String> shown = screen();
    assertTrue(shown.contains("Level 1"));
    assertTrue(shown.contains("collected: 3kgs"));
    assertFalse(canvas.gameRunning);
    canvas.hideNotify();
    press(DOWN);
    assertFalse(canvas.gameRunning);
    press(LEFT_SOFT);
    assertEquals("Menu", canvas.strLeftMenu);
    assertEquals(3, player.lives);
    waitFor(() -> canvas.stageTimer < 179);
  }

  @Test
  public void game2PlayerWalksJumpsLeapsAttacksAndCollects() throws Exception {
    assertEquals(60, player.posX);
    // Walking from x 60 to 120 picks up an item worth 50 score and 30 kg progress.
    hold(RIGHT, () -> player.posX >= 120);
    waitFor(() -> player.state == 0);
    assertEquals(50, canvas.map.score);
    assertEquals(30, canvas.map.goldProgress);
    // UP jumps (state 2) onto the platform at y 528.
    press(UP);
    assertEquals(2, player.state);
    landed();
    assertEquals("on the platform above", 528, player.posY);
    int x = player.posX;
    // Digit 1 (key 49) leaps left facing 1, and digit 3 (key 51) leaps right in state 3, landing
    // at the same height. FIRE then attacks in state 4.
    press(49);
    assertEquals(1, player.facing);
    landed();
    assertTrue(player.posX < x);
    x = player.posX;
    press(51);
    assertEquals(3, player.state);
    landed();
    assertTrue(player.posX > x);
    assertEquals(528, player.posY);
    press(FIRE);
    assertEquals(4, player.state);
    waitFor(() -> player.state == 0);
  }

  /** Standing still, drawn where it stands. */
  static void landed() throws Exception {
    waitFor(() -> player.state == 0 && !player.falling && player.prevY == player.posY);
  }

  @Test
  public void game3HiddenCanvasPausesUntilAKey() throws Exception {
    canvas.hideNotify();
    assertTrue(screen().contains("Game Paused"));
    int timer = canvas.stageTimer;
    // Over 1.5 seconds hidden, stageTimer must not change; a key resumes play and the timer runs
    // again.
    Thread.sleep(1500);
    assertEquals(timer, canvas.stageTimer);
    press(DOWN);
    assertTrue(canvas.gameRunning);
    waitFor(() -> canvas.stageTimer < timer);
  }

  @Test
  public void game4PauseMenuResumesTogglesSoundAndQuits() throws Exception {
    // LEFT_SOFT opens the pause menu and then picks Resume. DOWN reaches the sound entry, which
    // each LEFT_SOFT toggles. One more DOWN reaches quit, confirmed with LEFT_SOFT back to the
    // menu.
    press(LEFT_SOFT);
    assertTrue(canvas.pauseMenuShown);
    assertFalse(canvas.gameRunning);
    assertTrue(screen().contains("Resume"));
    press(LEFT_SOFT);
    assertTrue(canvas.gameRunning);
    assertFalse(canvas.pauseMenuShown);
    press(LEFT_SOFT);
    press(DOWN);
    press(LEFT_SOFT);
    assertTrue(canvas.soundOn);
    press(LEFT_SOFT);
    assertFalse(canvas.soundOn);
    press(DOWN);
    press(LEFT_SOFT);
    assertTrue(screen().contains("quit to main menu?"));
    press(LEFT_SOFT);
    assertEquals(3, BappiDa.currentState);
    assertEquals("Select", canvas.strLeftMenu);
  }
}
