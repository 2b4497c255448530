import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, once for each test JVM, and presses keys on
 * its canvas as the handset does: soft keys -6 and -7, the game actions, digits.
 */
public class Game {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5;
  static BappiDa midlet;
  static GameCanvas canvas;

  static void start() throws Exception {
    new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "BappiDa"})).start();
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof BappiDa);
    midlet = (BappiDa) MIDletBridge.getCurrentMIDlet();
    canvas = midlet.gameCanvas;
  }

  /** Answers the sound question with the given soft key, then passes the title to the main menu. */
  static void toMenu(int soundAnswer) throws Exception {
    waitFor(() -> BappiDa.currentState == 7 && "No".equals(canvas.strRightMenu));
    press(soundAnswer);
    waitFor(() -> BappiDa.currentState == 2);
    press(FIRE);
    waitFor(() -> BappiDa.currentState == 3);
  }

  /** New Game from the main menu, then Continue past the level intro. */
  static void newGame() throws Exception {
    press(LEFT_SOFT);
    waitFor(() -> canvas.messageType == 1);
    press(LEFT_SOFT);
    waitFor(() -> canvas.gameRunning && canvas.stageTimer < 180);
  }

  /** Moves the main-menu cursor to the given entry and selects it. */
  static void choose(int entry) throws Exception {
    for (int i = 0; i < 6 && canvas.selection != entry; i++) {
      press(RIGHT);
      waitFor(() -> !canvas.titleAnimation);
    }
    press(LEFT_SOFT);
  }

  /** Holds a key until the condition holds, then releases it. */
  static void hold(int key, BooleanSupplier until) throws Exception {
    canvas.keyPressed(key);
    waitFor(until);
    canvas.keyReleased(key);
  }

  static void press(int key) {
    canvas.keyPressed(key);
    canvas.keyReleased(key);
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
      Thread.sleep(25);
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** The strings that one paint of the canvas draws; nothing else is drawn. */
  static List<String> screen() {
    final List<String> texts = new ArrayList<String>();
    canvas.paint(new Graphics() {
      public void drawString(String s, int x, int y, int anchor) {
        texts.add(s);
      }

      public void drawImage(Image img, int x, int y, int anchor) {}

      public void drawRect(int x, int y, int w, int h) {}

      public void fillRect(int x, int y, int w, int h) {}

      public void setClip(int x, int y, int w, int h) {}

      public void setColor(int rgb) {}

      public void setFont(Font font) {}
    });
    return texts;
  }
}
