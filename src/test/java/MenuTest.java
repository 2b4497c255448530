/*
 * Walks each main-menu entry on one emulated MIDlet where sound was declined. After every test the
 * menu must be back in state 3 with the Select soft key, so the tests don't depend on their order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's pages, each test starting and ending on the main menu. */
public class MenuTest extends Game {
  @BeforeClass
  public static void toMainMenu() throws Exception {
    start();
    toMenu(RIGHT_SOFT);
  }

  @After
  public void backOnMainMenu() {
    assertEquals(3, BappiDa.currentState);
    assertEquals(0, canvas.state);
    assertEquals("Select", canvas.strLeftMenu);
  }

  @Test
  public void noLeavesSoundOff() {
    assertFalse(canvas.soundOn);
    assertNull(midlet.player);
  }

  @Test
  public void aboutAndInstructionsScroll() throws Exception {
    String[][] pages = { { "About", "Play as the colourful" }, { "Help", "Keys:" } };
    for (int entry = 1; entry <= 2; entry++) {
      choose(entry);
      assertEquals(11 + entry, BappiDa.currentState);
      List<String> shown = screen();
      assertEquals(pages[entry - 1][0], shown.get(0));
      assertTrue(shown.get(1).startsWith(pages[entry - 1][1]));
      assertTrue(canvas.lines.size() > canvas.linesPerPage);
      press(56);
      assertEquals(shown.get(2), screen().get(1));
      press(50);
      assertEquals(shown, screen());
      press(RIGHT_SOFT);
      assertEquals(entry, canvas.selection);
    }
  }

  @Test
  public void settingTurnsSoundOnAndOff() throws Exception {
    // Setting opens state 1 on the canvas. Each LEFT_SOFT toggles sound, and the RIGHT press waits
    // out the title animation before the second toggle.
    choose(3);
    assertEquals(1, canvas.state);
    press(LEFT_SOFT);
    assertTrue(canvas.soundOn);
    press(RIGHT);
    waitFor(() -> !canvas.titleAnimation);
    press(LEFT_SOFT);
    assertFalse(canvas.soundOn);
    press(RIGHT_SOFT);
    assertEquals(3, canvas.selection);
  }

  @Test
  public void highScoresEmptyThenSortedAndKept() throws Exception {
    choose(4);
    assertEquals(5, BappiDa.currentState);
    assertTrue(screen().contains("NO SCORES EXIST"));
    press(RIGHT_SOFT);
    // Closing with flush(true) and reopening makes the page read from the record store. Al's 500
    // must come before Bo's 300, each score drawn right after its name as ":500".
    midlet.scoreStore.save("Bo", 300);
    midlet.scoreStore.save("Al", 500);
    midlet.scoreStore.flush(true);
    midlet.scoreStore = ScoreStore.open(midlet);
    choose(4);
    List<String> shown = screen();
    assertTrue(shown.indexOf("Al") < shown.indexOf("Bo"));
    assertEquals(shown.indexOf("Al") + 1, shown.indexOf(":500"));
    press(RIGHT_SOFT);
  }

  @Test
  public void exitAnsweredNoStays() throws Exception {
    // Exit asks to quit; RIGHT_SOFT declines and clears confirmingQuit.
    choose(5);
    assertTrue(canvas.confirmingQuit);
    assertTrue(screen().contains("to Quit?"));
    press(RIGHT_SOFT);
    assertFalse(canvas.confirmingQuit);
  }
}
