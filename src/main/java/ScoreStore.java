import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The high-score table: five names and scores in a record store of its own, so they outlive a
 * restart. The whole table is one record; an empty slot has a null name and a score of 0.
 */
public class ScoreStore {
  public String[] names = new String[5];
  public int[] scores = new int[5];
  public RecordStore store;

  public static ScoreStore open(BappiDa midlet) throws RecordStoreException, IOException {
    ScoreStore scoreStore = new ScoreStore();
    scoreStore.store = RecordStore.openRecordStore("scores", true);
    scoreStore.load();
    return scoreStore;
  }

  public final void load() throws RecordStoreException, IOException {
    if (store.getNumRecords() == 0)
      return;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    for (int i = 0; i < 5; i++) {
      String name = in.readUTF();
      names[i] = name.equals("") ? null : name;
      scores[i] = in.readInt();
    }
  }

  /**
   * The entry takes the first empty slot; with none left it replaces the lowest score, but only
   * when it is higher.
   */
  public final void save(String name, int score) {
    int slot = -1;
    for (int i = 0; i < 5 && slot < 0; i++) {
      if (names[i] == null)
        slot = i;
    }
    if (slot < 0) {
      int lowest = 0;
      for (int i = 1; i < 5; i++) {
        if (scores[i] < scores[lowest])
          lowest = i;
      }
      if (score > scores[lowest])
        slot = lowest;
    }
    if (slot < 0)
      return;
    names[slot] = name;
    scores[slot] = score;
    try {
      flush(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void flush(boolean close) throws RecordStoreException, IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (int i = 0; i < 5; i++) {
      out.writeUTF(names[i] == null ? "" : names[i]);
      out.writeInt(scores[i]);
    }
    byte[] data = bytes.toByteArray();
    if (store.getNumRecords() == 0)
      store.addRecord(data, 0, data.length);
    else
      store.setRecord(1, data, 0, data.length);
    if (close)
      store.closeRecordStore();
  }
}
