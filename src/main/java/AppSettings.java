import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the game's settings record store, opened (and created if needed) when the MIDlet starts.
 */
public class AppSettings {
  public RecordStore store;

  public static AppSettings open(BappiDa midlet) throws RecordStoreException {
    AppSettings settings = new AppSettings();
    settings.store = RecordStore.openRecordStore("settings", true);
    return settings;
  }
}
