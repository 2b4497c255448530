/*
 * Chooses Exit (menu entry 5) and confirms with the left soft key, on an emulator this test starts
 * itself. It then checks that the MIDlet has stopped and its score store is closed. A fresh
 * ScoreStore on the reopened "scores" store must read back the name and score set in memory just
 * before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Game {
  @Test
  public void yesFlushesScoresAndEndsTheMidlet() throws Exception {
    start();
    toMenu(RIGHT_SOFT);
    midlet.scoreStore.names[0] = "Cy";
    midlet.scoreStore.scores[0] = 70;
    choose(5);
    press(LEFT_SOFT);
    waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof BappiDa));
    try {
      // A closed record store throws RecordStoreNotOpenException on any call, so returning
      // normally fails the test.
      midlet.scoreStore.store.getNumRecords();
      assertFalse("the score store is still open", true);
    } catch (RecordStoreNotOpenException closed) {
    }
    ScoreStore reopened = new ScoreStore();
    reopened.store = RecordStore.openRecordStore("scores", false);
    reopened.load();
    assertEquals("Cy", reopened.names[0]);
    assertEquals(70, reopened.scores[0]);
  }
}
