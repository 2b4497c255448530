/*
 * Runs the game as a MIDlet: the constructor builds the canvas, settings, score store, soft-key
 * commands and the name-entry form, then shows the canvas. commandAction first checks which
 * displayable sent a command and then the static currentState. It moves between menu, game, pause
 * and score screens by rewriting canvas fields and by swapping the left and right soft-key labels
 * through setSoftKey and clearSoftKey. Background MIDI uses one shared Player field, which
 * startMidi closes and replaces for each new track and stopMusic only stops. At the end of a run,
 * a valid name from the high score form is saved through saveScore before the menu returns.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BappiDa extends MIDlet implements CommandListener {
  public AppSettings settings;
  public Display display;
  public GameCanvas gameCanvas;
  /**
   * Screen state read by commandAction; values used here are 1 (set at startup), 2, 3 (main menu),
   * 4 (the game screen with its pause menu), 5, 7, 8, 10, 12 and 13.
   */
  public static byte currentState;
  public Form helpForm, highScoreForm, aboutForm;
  public ScoreStore scoreStore;
  public TextField nameField;
  /**
   * setSoftKey and clearSoftKey look only at priority, not at command type, so every priority-1
   * command goes on the left soft key and every other one on the right.
   */
  public Command selectCommand, backCommand, exitCommand, cancelCommand, submitCommand, yesCommand, noCommand, menuCommand, okCommand, primaryCommand, secondaryCommand, restartCommand, continueCommand;
  /**
   * Flipped by each continue on the last level; the state-10 continue resets it to false.
   */
  public boolean continueToggled;
  public Object scoreRequest, scoreReply;

  /**
   * Only state 0 starts music, looping the in-game track; any other state does nothing.
   */
  public final void playStateMusic(int state) {
    switch (state) {
    case 0:
      playMidi("/ingame.mid", -1);
    default:
      break;
    }
  }

  public final void playMidi(String midFile, int loop) { // 음악 재생
    try {
      // Any exception from starting playback is dropped, so a sound failure never interrupts the
      // menu or game step that asked for music.
      if (gameCanvas.soundOn) {
        startMidi(midFile, loop);
      }
    } catch (Exception e) {
    }
  }

  public final void stopMusic() { // 음악 종료
    try {
      // The player is only stopped, not closed; the next startMidi call closes it before building
      // a new one.
      if (player != null) {
        try {
          player.stop();
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * The one MIDI player shared by startMidi and stopMusic; null until a track has been created
   * successfully.
   */
  public Player player = null;

  public final void startMidi(String midiName, int playTime) {
    if (gameCanvas.soundOn) {
      try {
        if (player != null) { // 기존에 작동중이던 플레이어를 종료시킨다.
          player.stop(); // 음악을 종료시키고
          player.close(); // 메모리자체를 반환해버린다.
          player = null;
        }
        // The path is resolved against the class's resources, with a leading slash as in
        // "/ingame.mid"; if the file cannot be opened, the exception is caught below and player
        // stays null.
        InputStream is = getClass().getResourceAsStream(midiName);
        player = Manager.createPlayer(is, "audio/midi"); // midi파일 플레이어를 열겠다고 지정한다.
        player.setLoopCount(-1); // loop 횟수 지정 (-1:무조건 반복)
        player.start(); // 음악 재생
        return;
      } catch (Exception e) {
        System.out.println("\u00bb\u00e7\u00bf\u00ee\u00b5\u00e5 \u00bf\u00c0\u00b7\u00f9  e = " + e); // 디버깅용
        return;
      }
    }
    if (gameCanvas.soundOn) {
      try {
        player.start();
      } catch (Exception e) {
      }
    }
  }

  public BappiDa() {
    player = null;
    try {
      // A failure here is ignored and leaves scoreStore null; saveScore and destroyApp both use
      // this field later.
      scoreStore = ScoreStore.open(this);
    } catch (Exception e) {
    }
    try {
      display = Display.getDisplay(this);
      gameCanvas = new GameCanvas(this);
      try {
        // Settings failures are swallowed on their own, so command and form setup below still
        // runs.
        settings = AppSettings.open(this);
      } catch (Exception exception) {
      }
      // creating commands
      selectCommand = new Command("Select", Command.BACK, 1);
      // Example: yesCommand (priority 1) lands on the left key and noCommand (priority 2) on the
      // right, so a yes/no prompt fills both keys.
      backCommand = new Command("Back", Command.BACK, 2);
      exitCommand = new Command("Exit", Command.OK, 1);
      cancelCommand = new Command("Cancel", Command.OK, 2);
      submitCommand = new Command("Submit", Command.OK, 1);
      yesCommand = new Command("Yes", Command.OK, 1);
      noCommand = new Command("No", Command.OK, 2);
      menuCommand = new Command("Menu", Command.OK, 1);
      okCommand = new Command("Ok", Command.OK, 1);
      restartCommand = new Command("Restart", Command.OK, 1);
      continueCommand = new Command("Continue", Command.OK, 1);

      highScoreForm = new Form("High Score");
      // The field accepts at most 6 characters, the same limit the submit check enforces.
      nameField = new TextField("Enter your name", "", 6, TextField.ANY);
      highScoreForm.append(nameField);
      highScoreForm.addCommand(submitCommand);
      highScoreForm.addCommand(cancelCommand);
      highScoreForm.setCommandListener(this);
      // Startup uses state 1 and image set 1, the same set reloaded whenever the code returns to
      // the main menu.
      currentState = 1;
      gameCanvas.loadImages(currentState);
    } catch (Exception exception) {
    }
    // The canvas is shown even if the setup above threw part way.
    display.setCurrent(gameCanvas);
  }

  /**
   * Example: setSoftKey(selectCommand) puts "Select" in strLeftMenu and makes it primaryCommand;
   * setSoftKey(backCommand) puts "Back" on the right instead.
   */
  public final void setSoftKey(Command c) {
    int priority = c.getPriority();
    String label = c.getLabel();
    if (priority == 1) {
      gameCanvas.strLeftMenu = label;
      primaryCommand = c;
    } else {
      gameCanvas.strRightMenu = label;
      secondaryCommand = c;
    }
  }

  /**
   * Only the label is blanked; primaryCommand or secondaryCommand keeps the command that was last
   * set on that side.
   */
  public final void clearSoftKey(Command c) {
    int priority = c.getPriority();
    if (priority == 1) {
      gameCanvas.strLeftMenu = "";
    } else {
      gameCanvas.strRightMenu = "";
    }
  }

  public final void startApp() throws MIDletStateChangeException {
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
    try {
      // The score store is flushed before notifyDestroyed; a flush failure is ignored, so the app
      // still exits.
      scoreStore.flush(true);
    } catch (Exception e) {
    }
    notifyDestroyed();
  }

  /**
   * The first if-chain (states 3, 12/13, 10, 7) can only move currentState to 3 or 2, which the
   * second chain (5, 8, 4) never tests, so each command is handled by at most one branch.
   */
  public final void commandAction(Command c, Displayable d) {
    if (d == gameCanvas) {
      if (currentState == 3) { // main menu
        if (c == selectCommand)
          gameCanvas.handleMenuAction();
        else if (c == backCommand)
          gameCanvas.goBackMenu();
        else if (c == exitCommand) {
          // Exit opens the canvas's quit choice list, starting at the first entry recorded for
          // canvas state 2 in choiceStart.
          gameCanvas.state = 2;
          gameCanvas.selection = gameCanvas.choiceStart[gameCanvas.state];
          gameCanvas.firstVisible = gameCanvas.selection;
        } else if (c == noCommand) {
          // Declining to quit hides the confirmation and puts Select back on the left key.
          gameCanvas.confirmingQuit = false;
          clearSoftKey(yesCommand);
          clearSoftKey(noCommand);
          setSoftKey(selectCommand);
        } else if (c == yesCommand) {
          destroyApp(true);
        }
      } else if (currentState == 12 || currentState == 13) {
        if (c == backCommand) {
          System.out.println("in about");
          clearSoftKey(backCommand);
          setSoftKey(selectCommand);
          // Leaving screens 12 and 13 restores the main menu at the entry saved for canvas state
          // 0.
          currentState = 3;
          gameCanvas.state = 0;
          gameCanvas.selection = gameCanvas.savedSelection[gameCanvas.state];
          gameCanvas.firstVisible = gameCanvas.selection;
        }
      } else if (currentState == 10) {
        if (c == continueCommand) {
          continueToggled = false;
          // Without a qualifying score, the menu images replace the results screen; with one, the
          // name form is shown instead.
          if (!gameCanvas.canSubmit) {
            clearSoftKey(continueCommand);
            setSoftKey(selectCommand);
            gameCanvas.state = 0;
            gameCanvas.selection = 0;
            gameCanvas.releaseImages();
            gameCanvas.loadImages((byte) 1);
            currentState = 3;
            gameCanvas.repaint();
          } else {
            // currentState stays 10 while the form is up; the form's submit or cancel sets the
            // next state.
            gameCanvas.state = 3;
            gameCanvas.selection = 1;
            gameCanvas.roundOver = false;
            display.setCurrent(highScoreForm);
          }
        }
      } else if (currentState == 7) {
        // Screen 7 is a sound prompt: yes turns sound on and starts the music, no turns it off,
        // and any command clears both labels and moves on to state 2.
        if (c == yesCommand) {
          gameCanvas.soundOn = true;
          playStateMusic(0);
        } else if (c == noCommand) {
          gameCanvas.soundOn = false;
        }
        clearSoftKey(yesCommand);
        clearSoftKey(noCommand);
        currentState = 2;
      }
      // States 3, 12, 13, 10 and 7 are left above only as 3 or 2, so a command handled there
      // cannot fall into this chain as well.
      if (currentState == 5) {
        if (c == backCommand) {
          clearSoftKey(backCommand);
          setSoftKey(selectCommand);
          currentState = 3;
          gameCanvas.state = 0;
          gameCanvas.selection = gameCanvas.savedSelection[gameCanvas.state];
          gameCanvas.firstVisible = gameCanvas.selection;
        }
        if (c == submitCommand) {
          clearSoftKey(submitCommand);
          // Submit here only clears its label and stops the music when sound is on.
          if (gameCanvas.soundOn) {
            stopMusic();
          }
        }
      } else if (currentState == 8) {
        if (c == backCommand) {
          try {
            currentState = 3;
            gameCanvas.state = 2;
            gameCanvas.selection = gameCanvas.savedSelection[gameCanvas.state];
            setSoftKey(selectCommand);
            try {
              if (gameCanvas.soundOn) {
                stopMusic();
                playStateMusic(0);
              }
            } catch (Exception e) {
            }
            // After the saved entry for canvas state 2 is restored, anything but entry 2 is reset
            // to 0; for example a saved 1 becomes 0, while a saved 2 stays 2.
            if (gameCanvas.selection != 2) {
              gameCanvas.selection = 0;
            }
            gameCanvas.firstVisible = gameCanvas.selection;
          } catch (Exception e) {
          }
        }
      } else if (currentState == 4) {
        if (c == menuCommand) {
          clearSoftKey(menuCommand);
          // A messageType of -1 returns to the main menu; any other value opens the pause menu and
          // stops the game.
          if (gameCanvas.messageType == -1) {
            currentState = 3;
            gameCanvas.gameRunning = true;
            setSoftKey(selectCommand);
            gameCanvas.loadImages((byte) 1);
          } else {
            if (gameCanvas.soundOn) {
              stopMusic();
            }
            gameCanvas.pauseMenuShown = true;
            setSoftKey(okCommand);
            gameCanvas.gameRunning = false;
          }
        } else if (c == okCommand) {
          // In the pause menu, pauseSelection 0 resumes the game, 1 toggles sound and 2 asks
          // whether to quit.
          if (gameCanvas.pauseSelection == 0) {
            clearSoftKey(okCommand);
            setSoftKey(menuCommand);
            gameCanvas.gameRunning = true;
            gameCanvas.pauseMenuShown = false;
            if (gameCanvas.soundOn) {
              playStateMusic(0);
            }
          } else if (gameCanvas.pauseSelection == 1) {
            // The toggle stops the music when turning sound off but does not restart it when
            // turning sound back on; resuming through entry 0 does that.
            if (gameCanvas.soundOn) {
              gameCanvas.soundOn = false;
              stopMusic();
            } else {
              gameCanvas.soundOn = true;
            }
            gameCanvas.repaint();
          } else if (gameCanvas.pauseSelection == 2) {
            clearSoftKey(okCommand);
            setSoftKey(yesCommand);
            setSoftKey(noCommand);
            gameCanvas.confirmingQuit = true;
            gameCanvas.repaint();
          }
        } else if (c == yesCommand) {
          // Confirmed quit from the pause menu drops the game images and loads menu set 1 before
          // restoring Select.
          currentState = 3;
          gameCanvas.releaseImages();
          gameCanvas.loadImages((byte) 1);
          gameCanvas.pauseMenuShown = false;
          gameCanvas.confirmingQuit = false;
          clearSoftKey(yesCommand);
          clearSoftKey(noCommand);
          setSoftKey(selectCommand);
        } else if (c == noCommand) {
          gameCanvas.confirmingQuit = false;
          // Declining resets the pause cursor to the first entry and brings OK back.
          gameCanvas.pauseSelection = 0;
          gameCanvas.repaint();
          clearSoftKey(yesCommand);
          clearSoftKey(noCommand);
          setSoftKey(okCommand);
        } else if (c == restartCommand) {
          clearSoftKey(restartCommand);
          setSoftKey(menuCommand);
          // Restart replays the current levelIndex rather than starting again from 0.
          gameCanvas.prepareCanvasForGameStart(gameCanvas.levelIndex);
          gameCanvas.gameRunning = true;
          gameCanvas.confirmingQuit = false;
          gameCanvas.roundOver = false;
          gameCanvas.repaint();
        } else if (c == continueCommand) {
          if (gameCanvas.messageType == 0) {
            // On the last level, the continue that flips continueToggled to true ends the run: the
            // level is reset to 0, the totals are counted and checked against the high scores, and
            // results screen 10 is loaded.
            if (gameCanvas.levelIndex == 3) {
              if (!continueToggled) {
                continueToggled = true;
              } else {
                continueToggled = false;
              }
              if (continueToggled) {
                gameCanvas.levelIndex = 0;
                gameCanvas.countTotalScore();
                gameCanvas.isNewHighScore(gameCanvas.sumTotalScore);
                gameCanvas.releaseImages();
                gameCanvas.loadImages((byte) 10);
                currentState = 10;
              }
            } else {
              // Moving up a level adds 2 to requiredJewels while the new level is 1 or 2, and 1
              // from level 3 on, e.g. 0 to 1 adds 2 and 2 to 3 adds 1.
              gameCanvas.levelIndex++;
              if (gameCanvas.levelIndex > 0) {
                if (gameCanvas.levelIndex < 3)
                  gameCanvas.requiredJewels += 2;
                else {
                  gameCanvas.requiredJewels++;
                }
              }
              gameCanvas.messageType = 1;
              gameCanvas.repaint();
            }
          } else if (gameCanvas.messageType == 1) {
            clearSoftKey(continueCommand);
            setSoftKey(menuCommand);
            // With showRoundMessage set, the whole game starts over at level 0 with scores cleared
            // and 3 lives; otherwise play continues at the current level.
            if (gameCanvas.showRoundMessage) {
              gameCanvas.timeBonus = 0;
              gameCanvas.totalScore = 0;
              gameCanvas.sumTotalScore = 0;
              gameCanvas.messageType = -2;
              gameCanvas.player.lives = 3;
              gameCanvas.prepareCanvasForGameStart(0);
            } else {
              gameCanvas.prepareCanvasForGameStart(gameCanvas.levelIndex);
              gameCanvas.gameRunning = true;
              gameCanvas.roundOver = false;
            }
            // Both paths return to the game screen, and music restarts if sound is on.
            currentState = 4;
            if (gameCanvas.soundOn) {
              playStateMusic(0);
            }
          } else if (gameCanvas.messageType == 2) {
            // This continue always restarts from level 0.
            gameCanvas.levelIndex = 0;
            setSoftKey(menuCommand);
            gameCanvas.prepareCanvasForGameStart(gameCanvas.levelIndex);
            gameCanvas.gameRunning = true;
            gameCanvas.roundOver = false;
            gameCanvas.repaint();
          } else if (gameCanvas.messageType == 3) {
            // Moving on from messageType 3 advances the level and shows messageType 2, whose
            // continue starts again from level 0.
            gameCanvas.levelIndex++;
            gameCanvas.messageType = 2;
            gameCanvas.repaint();
          }
        }
      }
    } else if (d == helpForm) {
      if (c == backCommand) {
        setSoftKey(selectCommand);
        helpForm.removeCommand(backCommand);
        gameCanvas.state = 0;
        gameCanvas.selection = gameCanvas.savedSelection[gameCanvas.state];
        gameCanvas.firstVisible = gameCanvas.selection;
        display.setCurrent(gameCanvas);
        // The form reference is dropped after switching back to the canvas, so later commands
        // cannot match this branch.
        helpForm = null;
      }
    } else if (d == aboutForm) {
      if (c == backCommand) {
        setSoftKey(selectCommand);
        aboutForm.removeCommand(backCommand);
        gameCanvas.state = 0;
        gameCanvas.selection = gameCanvas.savedSelection[gameCanvas.state];
        gameCanvas.firstVisible = gameCanvas.selection;
        display.setCurrent(gameCanvas);
        aboutForm = null;
      }

    } else if (d == highScoreForm) {
      String s;
      if (c == submitCommand) {
        // The name is trimmed before checks, so surrounding spaces do not count toward the
        // 6-character limit.
        s = nameField.getString().trim();
        int space = 0;
        // trim has already removed leading and trailing spaces, so this finds inner ones, e.g.
        // " ab cd " becomes "ab cd" and is refused.
        for (int i = 0; i < s.length(); i++) {
          if (s.charAt(i) == ' ')
            space = 1;
        }
        if (space == 0) {
          // An empty name gets the blank-name alert; a name longer than 6 gets the length alert.
          if (!s.equals("") && s.length() <= 6) {
            gameCanvas.playerName = nameField.getString().trim();
            saveScore(gameCanvas.playerName);
            gameCanvas.releaseImages();
            gameCanvas.loadImages((byte) 1);
            currentState = 5;
            gameCanvas.state = 0;
            clearSoftKey(backCommand);
            // The menu is set to entry 4 and handleMenuAction runs as if that entry had been
            // chosen, after the score has been saved.
            gameCanvas.selection = 4;
            gameCanvas.firstVisible = gameCanvas.savedScroll[gameCanvas.state];
            display.setCurrent(gameCanvas);
            gameCanvas.handleMenuAction();
          } else {
            String msg;
            if (s.length() > 6) {
              msg = "Name should not be more than 6 characters.";
            } else {
              msg = "Your Name is blank";
            }
            Alert alert = new Alert("Alert", msg, null, AlertType.CONFIRMATION);
            // The alert stays up until dismissed and then returns to the name form.
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
          }
        } else {
          Alert alert = new Alert("Alert", "No Space is allowed", null, AlertType.CONFIRMATION);
          alert.setTimeout(Alert.FOREVER);
          display.setCurrent(alert);
        }
      } else if (c == cancelCommand) {
        // Cancel returns to the main menu without saving the score.
        gameCanvas.loadImages((byte) 1);
        currentState = 3;
        gameCanvas.state = 0;
        gameCanvas.selection = 0;
        setSoftKey(selectCommand);
        display.setCurrent(gameCanvas);
      }
    }
    // The canvas is repainted after every command, whichever displayable sent it.
    gameCanvas.repaint();
  }

  /**
   * An empty name saves nothing; otherwise the run's sumTotalScore is stored under the name and
   * then passed to the canvas's high score check.
   */
  public final void saveScore(String name) {
    if (!name.equals("")) {
      scoreStore.save(name, gameCanvas.sumTotalScore);
      gameCanvas.checkHighScore(gameCanvas, name);
    }
  }
}
