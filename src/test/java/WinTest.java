/*
 * Wins all four levels and enters a name on one emulated MIDlet, its tests in name order, each
 * continuing from the previous screen. Level 1 is won by walking right until the gate opens and
 * the player reaches it. Levels 2 to 4 are given their kgs, with the player placed near the gate.
 * The last test checks the name rules and that the winning sum reaches slot 0 of the score store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Winning all four levels, then entering a name; the steps in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinTest extends Game {
  @BeforeClass
  public static void toGame() throws Exception {
    start();
    toMenu(RIGHT_SOFT);
    newGame();
  }

  @Test
  public void win1CollectingOpensTheGateAndReachingItWins() throws Exception {
    // Level 1's gate opens at 3 kgs.
    hold(RIGHT, () -> canvas.map.gateOpen);
    assertEquals(3, canvas.map.gold);
    hold(RIGHT, () -> canvas.roundOver);
    assertEquals(0, canvas.messageType);
    List<String> shown = screen();
    assertTrue(shown.contains("You Win!"));
    // The time bonus is 5 for each unit left on stageTimer. On the first level the round's total
    // is also the whole running sum.
    assertEquals(canvas.stageTimer * 5, canvas.timeBonus);
    assertTrue(shown.contains("" + canvas.timeBonus));
    assertEquals(canvas.map.score + canvas.map.bonus + canvas.timeBonus, canvas.totalScore);
    assertEquals(canvas.totalScore, canvas.sumTotalScore);
    assertTrue(shown.contains("" + canvas.totalScore));
    // drawn on the event thread, between the canvas's own paints
    final int[] gate = { -1, -1 };
    // Only the last fillRect is kept, and it must be the gate: column 59 × 12 across and row 48 ×
    // 12 + 2 down, less the map's scroll.
    midlet.display.callSerially(() -> canvas.map.drawLevel(new Graphics() {
      public void fillRect(int x, int y, int w, int h) {
        gate[0] = x;
        gate[1] = y;
      }
    }, canvas.player));
    waitFor(() -> gate[1] != -1);
    assertEquals("the gate is drawn at its cell", 59 * 12 - canvas.map.scrollX, gate[0]);
    assertEquals(48 * 12 + 2 - canvas.map.scrollY, gate[1]);
    press(LEFT_SOFT);
    shown = screen();
    assertTrue(shown.contains("Level 2"));
    assertTrue(shown.contains("collected: 5kgs"));
  }

  @Test
  public void win2LastLevelLeadsToTheFinalSequenceAndTheNameForm() throws Exception {
    // Levels 2 to 4 need 5, 7 and 8 kgs; levelIndex counts from 0, so it runs 1 to 3 here.
    int[] required = { 5, 7, 8 };
    for (int level = 1; level <= 3; level++) {
      press(LEFT_SOFT);
      waitFor(() -> canvas.gameRunning);
      assertEquals(level, canvas.levelIndex);
      assertEquals(required[level - 1], canvas.requiredJewels);
      // collecting is tested above: here the kgs are given and the player starts near the gate
      canvas.map.gold = canvas.requiredJewels;
      canvas.player.posX = 660;
      hold(RIGHT, () -> canvas.roundOver);
      assertEquals(0, canvas.messageType);
      if (level < 3)
        press(LEFT_SOFT);
    }
    // After the last win, LEFT_SOFT starts the final sequence (state 10), and once it has run past
    // frame 1 a qualifying sum lets LEFT_SOFT open the name form.
    press(LEFT_SOFT);
    assertEquals(10, BappiDa.currentState);
    waitFor(() -> canvas.winFrame > 1);
    assertTrue(canvas.canSubmit);
    press(LEFT_SOFT);
    waitFor(() -> midlet.display.getCurrent() == midlet.highScoreForm);
  }

  @Test
  public void win3NameEntryRefusesBadNamesAndSavesAGoodOne() throws Exception {
    String[][] refused = { { "ab cd", "No Space is allowed" }, { "  ", "Your Name is blank" },
        { "abcdefg", "Name should not be more than 6 characters." } };
    // TextField refuses a setString longer than its maximum size, so the limit is raised to 7 for
    // "abcdefg" to reach the 6-char rule.
    midlet.nameField.setMaxSize(7);
    for (String[] name : refused) {
      midlet.nameField.setString(name[0]);
      midlet.commandAction(midlet.submitCommand, midlet.highScoreForm);
      waitFor(() -> midlet.display.getCurrent() instanceof Alert);
      assertEquals(name[1], ((Alert) midlet.display.getCurrent()).getString());
      // Each refusal shows an Alert, and the form is put back by hand with no name stored.
      midlet.display.setCurrent(midlet.highScoreForm);
      waitFor(() -> midlet.display.getCurrent() == midlet.highScoreForm);
      assertEquals(null, midlet.scoreStore.names[0]);
    }
    // A valid name stores the whole running sum in slot 0 and moves to the high-score page (state
    // 5), which shows it.
    midlet.nameField.setString("Ann");
    midlet.commandAction(midlet.submitCommand, midlet.highScoreForm);
    assertEquals("Ann", midlet.scoreStore.names[0]);
    assertEquals(canvas.sumTotalScore, midlet.scoreStore.scores[0]);
    assertEquals(5, BappiDa.currentState);
    waitFor(() -> midlet.display.getCurrent() == canvas);
    assertTrue(screen().contains("Ann"));
  }
}
