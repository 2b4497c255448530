/*
 * Fills the running MIDlet's score store and checks where save puts entries. Five saves take the
 * five slots, a sixth of 100, only equal to the lowest, is dropped, and 250 replaces the 100 in
 * slot 1. load then reads the same table back from the record store.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ScoreStoreTest extends Game {
  @Test
  public void saveFillsEmptySlotsThenReplacesOnlyALowerLowest() throws Exception {
    start();
    ScoreStore store = midlet.scoreStore;
    int[] scores = { 300, 100, 500, 200, 400 };
    for (int i = 0; i < 5; i++)
      store.save("P" + i, scores[i]);
    assertArrayEquals(new String[] { "P0", "P1", "P2", "P3", "P4" }, store.names);
    store.save("Low", 100);
    assertArrayEquals(scores, store.scores);
    store.save("High", 250);
    assertArrayEquals(new String[] { "P0", "High", "P2", "P3", "P4" }, store.names);
    store.load();
    assertArrayEquals(new int[] { 300, 250, 500, 200, 400 }, store.scores);
  }
}
