/*
 * Calls GameCanvas's scoring, camera, bounds and text-wrapping helpers directly on the canvas the
 * emulated MIDlet created, once the main menu is up, and checks the values they leave in its
 * fields. All tests share that one canvas and its score store, so a test that changes stored
 * scores puts them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas's rules, on the running game's canvas while it shows the main menu. */
public class CanvasRulesTest extends Game {
  @BeforeClass
  public static void toMainMenu() throws Exception {
    start();
    toMenu(RIGHT_SOFT);
  }

  @Test
  public void totalsAddTheTimeBonusAndAQualifyingScoreBeatsAnyStoredOne() {
    canvas.map.score = 100;
    canvas.map.bonus = 200;
    canvas.stageTimer = 10;
    canvas.sumTotalScore = 1000;
    // Timer 10 gives a time bonus of 10 × 5 = 50. The total is 100 + 200 + 50 = 350, and the
    // running sum 1000 becomes 1350.
    canvas.countTotalScore();
    assertEquals(50, canvas.timeBonus);
    assertEquals(350, canvas.totalScore);
    assertEquals(1350, canvas.sumTotalScore);
    int[] scores = midlet.scoreStore.scores;
    for (int i = 0; i < 5; i++)
      scores[i] = i == 4 ? 500 : 2000;
    // A score must beat the lowest stored one: 500 ties the 500 in slot 4 and does not qualify,
    // 501 does.
    canvas.isNewHighScore(500);
    assertFalse(canvas.canSubmit);
    canvas.isNewHighScore(501);
    assertTrue(canvas.canSubmit);
    // The store is shared with later tests in this class, so its scores are reset to 0.
    for (int i = 0; i < 5; i++)
      scores[i] = 0;
  }

  @Test
  public void cameraCentresThePlayerInsideTheMapOnTheScrollStep() {
    Actor player = canvas.player;
    player.posY = 600;
    player.posX = 0;
    // Expected positions are all multiples of 6. At x 0 scrollX stays at 0; y 600 gives scrollY
    // 438, y 100 gives 12, x 400 gives 330 and x 720 stops at 576.
    canvas.camera();
    assertEquals(0, player.scrollX);
    assertEquals(438, player.scrollY);
    player.posX = 400;
    player.posY = 100;
    canvas.camera();
    assertEquals(330, player.scrollX);
    assertEquals(12, player.scrollY);
    player.posX = 720;
    canvas.camera();
    assertEquals(576, player.scrollX);
  }

  @Test
  public void keepInsideMapHoldsActorsInTheMapAndTurnsEnemiesAtItsSides() {
    Actor enemy = canvas.enemies[0];
    enemy.posX = -5;
    enemy.posY = 700;
    // The enemy at x -5 is put at 0 and turned to facing 5. At y 700 it is put at 648 - 12 - 36 =
    // 600.
    canvas.keepInsideMap(enemy);
    assertEquals(0, enemy.posX);
    assertEquals(648 - 12 - 36, enemy.posY);
    assertEquals(5, enemy.facing);
    enemy.posX = 760;
    // At x 760 it is put at 768 - 24 - 12 = 732 and turned to facing 2, while the player held at
    // the left edge keeps facing 1.
    canvas.keepInsideMap(enemy);
    assertEquals(768 - 24 - 12, enemy.posX);
    assertEquals(2, enemy.facing);
    Actor player = canvas.player;
    player.posX = -5;
    player.facing = 1;
    canvas.keepInsideMap(player);
    assertEquals(0, player.posX);
    assertEquals(1, player.facing);
  }

  @Test
  public void loadTextLinesWrapsAtSpacesAndBreaksAtBars() {
    // Each lines entry is a "start,length" string into textChars. Every rebuilt line must fit
    // textWidth and hold no bar. Joined, with bars and runs of spaces taken as one space, they
    // must give back all of textChars but its last char.
    canvas.loadTextLines("instruction.txt", canvas.smallFont, 172, 208, 12, "Help", false);
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < canvas.lines.size(); i++) {
      String entry = canvas.lines.elementAt(i).toString();
      int comma = entry.indexOf(',');
      String line = new String(canvas.textChars, Integer.parseInt(entry.substring(0, comma)),
          Integer.parseInt(entry.substring(comma + 1))).trim();
      assertTrue(line, canvas.smallFont.stringWidth(line) <= canvas.textWidth);
      assertFalse(line, line.indexOf('|') >= 0);
      text.append(line).append(' ');
    }
    assertEquals("Keys:", new String(canvas.textChars, 0, 5));
    String file = new String(canvas.textChars, 0, canvas.textChars.length - 1);
    assertEquals(file.replace('|', ' ').replaceAll(" +", " ").trim(), text.toString().replaceAll(" +", " ").trim());
  }
}
