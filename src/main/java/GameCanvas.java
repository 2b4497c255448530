/*
 * Runs a side-scrolling game on a full-screen canvas, along with its splash, menu, pause, score
 * and text screens, and the midlet's static currentState picks which one is active. The
 * constructor starts a thread whose run loop sleeps 50 ms per tick. In the game state each tick
 * moves the player and four enemies, clamps them to the map, updates the camera, advances
 * animation frames, counts down the stage timer and detects the end of a round, and in every state
 * it triggers repaints. paint switches on currentState to one drawing routine, while keyPressed
 * and keyReleased turn keys into player actions, menu moves, pause-menu choices and text
 * scrolling, all through public fields that the tick thread also reads and writes. A round needs
 * prepareCanvasForGameStart and loadImages(4) before the game screen draws, and a text screen
 * needs loadTextLines before helpsDisplay.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor passes this object to a new Thread, so run() executes on that thread while
 * paint, keyPressed and keyReleased arrive from the UI. Both sides use the same public fields, and
 * none of the methods here are synchronized.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Hiding the canvas stops game updates and sets paused. In the game state paint then shows the
     * pause dialog, and the next keyPressed clears paused. Music is stopped whether or not soundOn
     * is set.
     */
    public final void hideNotify()
    {
        gameRunning = false;
        paused = true;
        midlet.stopMusic();
        repaint();
    }

    /**
     * Nothing is restored on show. paused stays set until keyPressed receives a key.
     */
    public final void showNotify()
    {
    }

    /**
     * Field initializers such as choices, canvasWidth and tileSize have already run when this body
     * starts, so the arrays and sizes they define are usable here. The tick thread is started
     * last, after player, map, enemies and midlet are set, because run() reads all of them.
     */
    public GameCanvas(BappiDa midlet)
    {
        timeBonus = 0;
        totalScore = 0;
        sumTotalScore = 0;
        moveUp = 0;
        // Indexed by menu state. Every entry is 0, so goBackMenu always returns a submenu to the
        // main menu.
        parentMenu = new byte[] { 0, 0, 0, 0 };
        choiceStart = new byte[] { 0, 0, 0, 0 };
        // One saved cursor per menu (choices has three rows). handleMenuAction stores the cursor
        // here before it leaves a menu, and goBackMenu restores it.
        savedSelection = new byte[choices.length];
        savedScroll = new byte[choices.length];
        state = 0;
        itemHeight = 14;
        showBackground = 1;
        playerName = "No Name";
        optionsLimit = 4;
        optionsMenuIndex = 0;
        slideDirection = 0;
        // camera() and updateMapCamera() round the scroll positions down to multiples of this
        // step, so the view moves in 6 px jumps.
        scrollStep = 6;
        // Two attack-effect frames cut from the player sheet, 48 x 15 each at (129, 35) and (129,
        // 50). drawPlayerImage alternates between them with attackTick % 2.
        attackFrameX = new int[] { 129, 129 };
        attackFrameY = new int[] { 35, 50 };
        attackFrameW = new int[] { 48, 48 };
        attackFrameH = new int[] { 15, 15 };
        // Offset of the effect from the player's screen position: 46 px right when facing 0, and
        // -44 when facing 1, to which drawPlayerImage adds a further -7 for -51 in all.
        attackOffsetX = new int[] { 46, -44 };
        attackOffsetY = new int[] { 20, 20 };
        // Horizontal reach of a hit, used both for the player's attack in keyPressed and for enemy
        // attacks in checkPlayerHit. Both also require the vertical distance to be under 12 px.
        collisionRange = 85;
        // Starting value of the stage timer, shown as three HUD digits. run() decrements it and
        // awards 5 points per remaining unit through countTotalScore.
        stageTimerStart = 180;
        stageTimer = stageTimerStart;
        // Finish-zone corner in map pixels. run() ends the round as a win once the player is
        // beyond both values while the gate is open.
        xFinish = 712;
        yFinish = 588;
        // One row of ten item ids per map. prepareCanvasForGameStart passes row currentMap to
        // map.loadItemIds.
        mapItemIds = new int[][] {
            { 14, 14, 15, 15, 9, 9, 4, 4, 13, 13 }, { 31, 31, 21, 21, 20, 20, 30, 30, 29, 29 },
            { 48, 63, 14, 21, 15, 15, 13, 62, 47, 11 }, { 30, 30, 35, 35, 29, 29, 53, 53, 36, 36 }
        };

        // levelIndex drives the level number on the intro message, the jewel requirement on level
        // 0 and the narrower finish zone on level 2.
        levelIndex = 0;
        messageType = 0;
        roundOver = false;
        // Four enemies. The one-dimensional tables below are indexed by enemy only, and the
        // two-dimensional ones by [enemy][map].
        enemyCount = 4;
        enemies = new Actor[enemyCount];
        enemySpeeds = new int[] { 6, 12, 6, 12 };
        enemyRanges = new int[] { 84, 24, 84, 24 };
        // Type 0 enemies use the B animation and frame tables with enemyImage, and type 1 use the
        // C tables with enemy2Image.
        enemyTypes = new int[] { 0, 1, 0, 1 };
        enemyLimits = new int[] { 10, 2, 10, 2 };
        // The zone tables (X, Y, W, H) give each enemy's constraint rectangle on each map and are
        // passed to setConstraints.
        enemyZoneX = new int[][] {
            { 2, 96, 12, 12 }, { 48, 492, 12, 12 }, { 12, 12, 12, 12 }, { 516, 252, 378, 468 }
        };

        enemyZoneY = new int[][] {
            { 432, 360, 432, 72 }, { 300, 360, 288, 144 }, { 72, 72, 144, 288 }, { 72, 72, 144, 288 }
        };

        enemyZoneW = new int[][] {
            { 732, 369, 732, 732 }, { 636, 228, 732, 732 }, { 456, 240, 232, 312 }, { 228, 492, 348, 294 }
        };

        enemyZoneH = new int[][] {
            { 192, 264, 192, 48 }, { 108, 264, 120, 120 }, { 192, 264, 120, 336 }, { 192, 264, 120, 336 }
        };

        // Spawn positions in 8 px units for each enemy and map. They are also copied to spawnCol
        // and spawnRow, which the next round multiplies by tileSize (12) instead.
        enemyStartCols = new int[][] {
            { 27, 25, 18, 22 }, { 7, 48, 25, 3 }, { 11, 12, 18, 23 }, { 45, 40, 45, 50 }
        };

        enemyStartRows = new int[][] {
            { 50, 44, 50, 7 }, { 31, 50, 31, 19 }, { 19, 14, 19, 32 }, { 19, 20, 14, 50 }
        };

        // The default font for paint, dialogs, the about screen and the round messages.
        boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        scoreNames = new String[5];
        scoreValues = new int[5];
        searchValueFound = false;
        showRoundMessage = true;
        paused = false;
        winFrame = 0;
        winTick = 0;
        headerTitle = "";
        headerHeight = 0;
        pageIndex = 1;
        firstLine = 0;
        pageScroll = false;
        lastPageReached = false;
        boxWidth = 0;
        boxHeight = 0;
        textWidth = 0;
        textHeight = 0;
        margin = 0;
        headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        gameRunning = true;
        // The map is created before loadImages and the player setup because setViewSize and the
        // camera code below read it.
        map = new LevelMap();
        // Menu state 0 is the main menu. Its start index is 0, so the cursor begins on the first
        // item.
        selection = choiceStart[state];
        firstVisible = selection;
        // Group 3 loads only the logo and splash images that the splash screen needs.
        loadImages((byte) 3);
        // canvasWidth and canvasHeight are the fixed 176 x 208 from their field initializers, not
        // the measured canvas size.
        map.setViewSize(canvasWidth, canvasHeight);
        player = new Actor(36, 36, 0);
        // The last two arguments are the spawn point in pixels: with startTileX 5 and startTileY
        // 50 at 12 px per tile, that is (60, 600).
        player.setConstraints(0, 0, 0, 0, startTileX * tileSize, startTileY * tileSize);
        camera();
        // A negative type marks the player. keepInsideMap changes facing only for type >= 0, so
        // the player keeps its facing at the map edges.
        player.type = -1;
        // The map camera starts equal to the player camera, so the offsets computed next are
        // screen coordinates.
        map.scrollX = player.scrollX;
        map.scrollY = player.scrollY;
        // The camera terms cancel, leaving posX - map.scrollX, so the screen position is measured
        // from the map camera.
        player.offsetX = player.posX - player.scrollX - (map.scrollX - player.scrollX);
        player.offsetY = player.posY - player.scrollY - (map.scrollY - player.scrollY);
        player.speed = 6;
        player.spawnCol = startTileX;
        player.spawnRow = startTileY;
        // The player's hop and leap limits, 11 and 26, are larger than the enemies' 8 and 18 set
        // in prepareCanvasForGameStart.
        player.hopLimit = 11;
        player.leapLimit = 26;
        // Spawn column 5 gives x 60. The y below is one tile lower than the spawn row: row 50
        // gives 600 + 12 = 612. prepareCanvasForGameStart later uses 600 without the extra tile.
        player.posX = player.spawnCol * tileSize;
        player.posY = player.spawnRow * tileSize + tileSize;
        player.prevY = player.posY;
        // The background image is drawn three times, 128 px apart, starting at baseX.
        // scrollBackground moves them as the camera scrolls.
        baseX = 0;
        background2X = baseX + 128;
        background3X = background2X + 128;
        // The enemies are only created here. Their zones, speeds and spawns are filled in per map
        // by prepareCanvasForGameStart. If construction throws, the slot stays null.
        for (int i = 0; i < enemyCount; i++)
        {
            try
            {
                enemies[i] = new Actor(24, 36, 0);
            }
            catch (Exception _ex) { }
        }

        // midlet must be set before the thread starts, because run() calls midlet.stopMusic and
        // the soft-key methods.
        this.midlet = midlet;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Reloads the score store, copies its five entries, sorts the stored ones by score in
     * descending order and draws them as name/score rows.
     */
    public final void printHighScores(Graphics g)
    {
        try
        {
            // A load failure is printed and drawing continues with whatever the store's arrays
            // already hold.
            midlet.scoreStore.load();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        for (int i = 0; i < 5; i++)
        {
            scoreNames[i] = midlet.scoreStore.names[i];
            scoreValues[i] = midlet.scoreStore.scores[i];
        }

        // count the stored entries
        int idx = 0;
        // Counts the leading non-null names and stops at the first null or at 5. For names {a, b,
        // null, ...} idx ends at 2, so only the first two entries are sorted.
        while (scoreNames[idx] != null && ++idx != 5)
        {
        }

        // Exchange sort over the first idx entries: each later entry with a higher score swaps
        // with position j, and the name moves with its score. Scores {50, 90, 70} become {90, 70,
        // 50}.
        for (int j = 0; j < idx - 1; j++)
        {
            for (int l = j + 1; l < idx; l++)
            {
                if (scoreValues[l] > scoreValues[j])
                {
                    int k = scoreValues[j];
                    scoreValues[j] = scoreValues[l];
                    scoreValues[l] = k;
                    String s = scoreNames[j];
                    scoreNames[j] = scoreNames[l];
                    scoreNames[l] = s;
                }
            }
        }

        // Pink background, with black bars for the title (top 20 px) and the soft-key labels (y
        // 192 to 208).
        g.setColor(186, 69, 99);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), 20);
        g.setColor(0, 0, 0);
        g.fillRect(0, 192, canvasWidth, 16);
        g.setColor(255, 255, 255);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int titleX = (getWidth() / 2) - (font.stringWidth("High Score ") / 2);
        g.setFont(font);
        g.drawString("High Score", titleX, 8, 20);
        g.setColor(255, 255, 255);
        // Rows start at y 30 and step 20 px. Anchor 20 is TOP|LEFT. Names are drawn at x 5 and
        // scores at two thirds of the width.
        int y = 30;
        // No stored first name means the table is empty, so a centred notice is drawn instead
        // (anchor 17 is TOP|HCENTER).
        if (scoreNames[0] == null)
        {
            g.drawString("NO SCORES EXIST", canvasWidth / 2, canvasHeight / 2 - 10, 17);
            return;
        }

        // Null slots are skipped rather than drawn, so the rows close up.
        for (int i = 0; i < 5; i++)
        {
            if (scoreNames[i] == null)
            {
                continue;
            }

            g.drawString(scoreNames[i], 5, y, 20);
            g.drawString(":" + scoreValues[i], (getWidth() * 2) / 3, y, 20);
            y += 20;
        }
    }

    /**
     * Draws highScoreStatus as a score table or a message. Anchor 33 is BOTTOM|HCENTER, so the
     * title's bottom edge sits at y 16.
     */
    public final void showScoresList(Graphics g)
    {
        int y = 30;
        g.setColor(186, 69, 99);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), 20);
        g.setColor(255, 170, 0);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.drawString("High Scores", canvasWidth >> 1, 16, 33);
        g.setColor(255, 170, 0);
        // "YES" means highScoreLines holds five entries to show, "NO" is drawn as it stands, and
        // any other text is drawn as a message in the same place.
        if (highScoreStatus.equals("YES"))
        {
            g.setColor(255, 170, 0);
            for (int line = 0; line < 5; line++)
            {
                // each line is "name:score:rest"
                String s = highScoreLines[line];
                // s1 is the name before the first colon. For "Ann:120:x" it is "Ann" and rest is
                // "120:x".
                String s1 = s.substring(0, s.indexOf(":")).trim();
                String rest = s.substring(s1.length() + 1, s.length()).trim();
                String s2 = rest.substring(0, rest.indexOf(":")).trim();
                // s2 is the score ("120"). s3 skips the name, the score and both colons: 3 + 1 + 3
                // + 1 = 8 gives "x", so the row reads ": 120x".
                String s3 = s.substring(s2.length() + 1 + s1.length() + 1, s.length()).trim();
                g.drawString(" " + s1, 5, y, 20);
                g.drawString(": " + s2 + s3, 60, y, 20);
                y += 15;
            }
            return;
        }
        if (highScoreStatus.equals("NO"))
        {
            g.setColor(255, 170, 0);
            g.drawString(highScoreStatus, 5, 30, 17);
            return;
        }
        g.setColor(255, 170, 0);
        g.drawString(highScoreStatus, 5, 30, 17);
    }

    /**
     * Looks up the entry with name s and the given canvas's lastScore in the stored table. If it
     * is there, this canvas is repainted and made current.
     */
    public final void checkHighScore(GameCanvas form, String s)
    {
        // These assignments share the store's arrays rather than copying them, so later writes
        // through scoreNames and scoreValues (such as the sort in printHighScores) reach the
        // arrays the store held at this moment.
        scoreNames = midlet.scoreStore.names;
        scoreValues = midlet.scoreStore.scores;
        int score = form.lastScore;
        searchValueFound = false;
        for (int i = 0; i < 5; i++)
        {
            // A match needs the same name and the same score. The first match ends the search.
            if (scoreNames[i] != null && scoreNames[i].equals(s) && scoreValues[i] == score)
            {
                searchValueFound = true;
                break;
            }
        }

        if (searchValueFound)
        {
            repaint();
            midlet.display.setCurrent(this);
        }
    }

    public final void countTotalScore()
    {
        // Each remaining timer unit is worth 5 points: with 100 left the time bonus is 500, and
        // the total is score + jewel bonus + 500.
        timeBonus = stageTimer * 5;
        totalScore = map.score + map.bonus + timeBonus;
        // The round total is added to a running sum. prepareCanvasForGameStart does not clear
        // sumTotalScore, so it carries over from round to round.
        sumTotalScore += totalScore;
    }

    /**
     * Sets canSubmit if score beats at least one stored score, and returns on the first one it
     * beats. For stored {500, 300, 100} and score 200, the check at index 2 sets it.
     */
    public final void isNewHighScore(int score)
    {
        scoreValues = midlet.scoreStore.scores;
        for (int i = 0; i < scoreValues.length; i++)
        {
            if (score > scoreValues[i])
            {
                canSubmit = true;
                return;
            }

            // Reset on every entry the score does not beat. With an empty score array the loop
            // does not run and canSubmit keeps its previous value.
            canSubmit = false;
        }
    }

    public final void showAboutScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.setColor(0, 255, 0);
        g.setFont(boldFont);
        int centerX = canvasWidth >> 1;
        int top = 0;
        String s = "Play as the colourful";
        g.drawString(s, centerX, top + 5, 17);
        s = "Bappida in Bappi Da";
        g.drawString(s, centerX, top + 17, 17);
        s = "Disco King. Submit";
        g.drawString(s, centerX, top + 29, 17);
        s = "your high scores and ";
        g.drawString(s, centerX, top + 41, 17);
        s = "win a chance to grab";
        g.drawString(s, centerX, top + 53, 17);
        s = "some gold chains! For ";
        g.drawString(s, centerX, top + 65, 17);
        s = "details, log on to ";
        g.drawString(s, centerX, top + 77, 17);
        s = "www.sample-";
        g.drawString(s, centerX, top + 89, 17);
        s = "host.example";
        g.drawString(s, centerX, top + 101, 17);
        // frameCounter runs 0 to 99, so the prompt shows on 6 of every 10 ticks and blinks.
        if (frameCounter % 10 < 6)
        {
            s = "press 5 to continue.";
            g.drawString(s, centerX, top + 113, 17);
        }
    }

    /**
     * Resets the per-round state and loads map currentMap. That value is the column used in every
     * per-enemy table and the row of mapItemIds, so it must be 0..3. Any exception is printed and
     * the round keeps whatever was set before it.
     */
    public final void prepareCanvasForGameStart(int currentMap)
    {
        try
        {
            gameRunning = true;
            roundOver = false;
            confirmingQuit = false;
            showRoundMessage = false;
            pauseSelection = 0;
            pauseMenuShown = false;
            paused = false;
            attackCooldown = false;
            cooldownTimer = 0;
            // The requirement is set to 3 only on level 0. Other levels keep whatever value
            // requiredJewels already holds.
            if (levelIndex == 0)
            {
                requiredJewels = 3;
            }

            baseX = 0;
            background2X = baseX + 128;
            background3X = background2X + 128;
            player.posX = player.spawnCol * tileSize;
            // The y here is spawnRow * 12 with no extra tile: row 50 gives 600.
            player.posY = player.spawnRow * tileSize;
            player.prevY = player.posY;
            player.state = 0;
            // The player camera must be computed before the map camera is copied from it, and both
            // before the screen offsets, which subtract map.scrollX and map.scrollY.
            camera();
            player.facing = 0;
            map.scrollX = player.scrollX;
            map.scrollY = player.scrollY;
            player.frameIndex = 0;
            player.offsetX = player.posX - player.scrollX - (map.scrollX - player.scrollX);
            player.offsetY = player.posY - player.scrollY - (map.scrollY - player.scrollY);
            // Each enemy's position is first taken from its previous spawnCol and spawnRow. The
            // spawn values for this map are stored further down, before reset() is called.
            for (int i = 0; i < enemyCount; i++)
            {
                // An enemy that failed to construct is still null here and throws, which the catch
                // below prints, leaving later setup steps undone.
                enemies[i].posX = enemies[i].spawnCol * tileSize;
                enemies[i].posY = enemies[i].spawnRow * tileSize;
                // Enemy i on map m takes column m of each table. The enemyStartCols and
                // enemyStartRows values are multiplied by 8: 27 for enemy 0 on map 0 gives 216.
                enemies[i].setConstraints(enemyZoneX[i][currentMap], enemyZoneY[i][currentMap], enemyZoneW[i][currentMap], enemyZoneH[i][currentMap],
                                          enemyStartCols[i][currentMap] * 8, enemyStartRows[i][currentMap] * 8);
                // Speed, sight range, type and wait limit depend only on the enemy index, so an
                // enemy behaves the same on every map.
                enemies[i].speed = enemySpeeds[i];
                enemies[i].sightX = enemyRanges[i];
                enemies[i].type = enemyTypes[i];
                enemies[i].waitLimit = enemyLimits[i];
                enemies[i].spawnRow = enemyStartRows[i][currentMap];
                enemies[i].spawnCol = enemyStartCols[i][currentMap];
                enemies[i].hopLimit = 8;
                enemies[i].leapLimit = 18;
                enemies[i].reset();
            }

            // Score, bonus and time bonus are cleared for the new round. sumTotalScore is left as
            // it is.
            map.bonus = 0;
            map.score = 0;
            timeBonus = 0;
            totalScore = 0;
            map.gateOpen = false;
            // The timer restarts at 180. Enemy AI and drawing wait until it first drops below 179.
            stageTimer = stageTimerStart;
            player.lives = 3;
            map.gold = 0;
            map.goldProgress = 0;
            // The pending vectors are static on Actor and shared by all actors, so they are
            // cleared before the new map is loaded.
            Actor.pendingTileIds.removeAllElements();
            Actor.pendingRows.removeAllElements();
            Actor.pendingCols.removeAllElements();
            map.loadTileset(currentMap);
            map.loadItemIds(mapItemIds[currentMap]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The groups are: 3 splash, 1 and 2 menu, 4 game, 10 final sequence. Load failures are
     * swallowed and leave the image null. Group 4 loads only while playerImage is null, so it runs
     * once until releaseImages clears it.
     */
    public final void loadImages(byte z)
    {
        switch (z)
        {
        case 3:
            try
            {
                logoImage = Image.createImage("/logo.png");
                splash = Image.createImage("/splash.png");
            }
            catch (Exception exception2)
            {
                exception2.printStackTrace();
            }
            break;

        case 4:
            try
            {
                // Skipped once playerImage exists. The flipped images are loaded in the same pass,
                // even though releaseImages leaves them set.
                if (playerImage == null)
                {
                    backgroundImage = Image.createImage("/bg.png");
                    playerImage = Image.createImage("/bappi.png");
                    enemyImage = Image.createImage("/enemy.png");
                    hudImage = Image.createImage("/hud.png");
                    lifeImage = Image.createImage("/life.png");
                    digitsImage = Image.createImage("/font.png");
                    enemy2Image = Image.createImage("/enemy2.png");
                    menuImage = Image.createImage("/menu.png");
                    playerFlippedImage = Image.createImage("/bappif.png");
                    enemyFlippedImage = Image.createImage("/enemyf.png");
                    enemy2FlippedImage = Image.createImage("/enemy2f.png");
                }
            }
            catch (Exception _ex) { }
            break;

        case 1:
        case 2:
            try
            {
                // The old references are dropped before the reload, so the previous logo and
                // splash images become unreachable before the new ones are created.
                logoImage = null;
                splash = null;
                logoImage = Image.createImage("/logo.png");
                splash = Image.createImage("/splash.png");
                backImg = Image.createImage("/arr0.png");
                nextImg = Image.createImage("/arr1.png");
                strip = Image.createImage("/strip.png");
                menuStrip = Image.createImage("/menustrip.png");
                listImage = Image.createImage("/menutext.png");
                messageBackground = Image.createImage("/msgbg.png");
            }
            catch (Exception _ex) { }
            break;

        case 10:
            try
            {
                // Loaded only for the final sequence, and releaseImages does not clear them.
                winBackground = Image.createImage("/winbg.png");
                winCharacter = Image.createImage("/winchar.png");
            }
            catch (Exception _ex) { }
            break;

        default:
            break;
        }
    }

    /**
     * Animates the final screen by drawing clipped regions of winCharacter over winBackground.
     * Each paint counts one tick and the pose changes every third tick.
     */
    public final void drawFinalSequence(Graphics g)
    {
        // winFrame starts at 0, which matches no case, so the first two paints show only the
        // background. Frame 1 starts at tick 3, and after frame 8 the count wraps to 1.
        winTick++;
        if (winTick % 3 == 0)
            winFrame++;
        if (winFrame > 8)
            winFrame = 1;
        // Anchor 20 is TOP|LEFT. The anchor 0 used below is treated the same way by MIDP.
        g.drawImage(winBackground, 0, 0, 20);
        switch (winFrame)
        {
        case 1:
            // Each region is drawn by clipping to its screen rectangle and shifting the sheet so
            // that the wanted part falls inside it. The clip is then reset to the full canvas so
            // that the next region is not cut by the previous one.
            g.setClip(0, 30, 176, 125);
            g.drawImage(winCharacter, 0, 30, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(28, 62, 128, 131);
            g.drawImage(winCharacter, -100, -63, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            break;

        // Even frames draw the body from sheet x 176 and odd frames from x 0. Frames 4, 6 and 8
        // share one overlay, and 5 and 7 another.
        case 2:
            g.setClip(0, 40, 176, 115);
            g.drawImage(winCharacter, -176, 40, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(50, 28, 73, 49);
            g.drawImage(winCharacter, -233, -184, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(28, 61, 128, 129);
            g.drawImage(winCharacter, 28, -64, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            break;

        case 3:
            g.setClip(0, 30, 176, 125);
            g.drawImage(winCharacter, 0, 30, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(31, 16, 110, 73);
            g.drawImage(winCharacter, -321, -26, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(28, 62, 128, 131);
            g.drawImage(winCharacter, -100, -63, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            break;

        case 4:
        case 6:
        case 8:
            g.setClip(0, 40, 176, 115);
            g.drawImage(winCharacter, -176, 40, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(13, 4, 146, 97);
            g.drawImage(winCharacter, -243, -111, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(28, 61, 128, 129);
            g.drawImage(winCharacter, 28, -64, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            break;

        case 5:
        case 7:
            g.setClip(0, 30, 176, 125);
            g.drawImage(winCharacter, 0, 30, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(13, 4, 146, 97);
            g.drawImage(winCharacter, -243, -111, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setClip(28, 62, 128, 131);
            g.drawImage(winCharacter, -100, -63, 0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            break;

        default:
            break;
        }
    }

    /**
     * The tick loop. The outer loop and its catch keep the thread alive after an exception, and
     * the inner loop does one tick per pass.
     */
    public final void run()
    {
        while (true)
        {
            try
            {
                while (true)
                {
                    // On the text screens (states 12 and 13) a held key scrolls one step per tick.
                    // scrollTextKey sets the flags and keyReleased clears them.
                    if (BappiDa.currentState == 12 || BappiDa.currentState == 13)
                    {
                        if (upPressed)
                            scrollTextUp();
                        else if (downPressed)
                            scrollTextDown();
                    }
                    // Game logic runs only while the round is live. paint clears gameRunning while
                    // the pause menu is up, which freezes this block.
                    if (gameRunning && BappiDa.currentState == 4)
                    {
                        try
                        {
                            // LevelMap.sparklesEnabled flips on every tick. frameOffset steps 0, 1, 2, 0
                            // on every second tick, so one full cycle takes six ticks.
                            if (LevelMap.sparklesEnabled)
                                LevelMap.sparklesEnabled = false;
                            else
                            {
                                LevelMap.sparklesEnabled = true;
                                if (LevelMap.frameOffset < 2)
                                    LevelMap.frameOffset++;
                                else
                                    LevelMap.frameOffset = 0;
                            }
                            // The order matters: input and hits settle the player's state, animate
                            // moves the player, and keepInsideMap and resolveCollision correct the
                            // result before the camera follows it.
                            stopReleasedWalk();
                            checkPlayerHit();
                            player.animate(true, map, Actor.stateStartFramesA, Actor.frameDxA, Actor.frameDyA);
                            keepInsideMap(player);
                            map.resolveCollision(player, player.state);
                            scrollBackground();
                            for (int i = 0; i < enemyCount; i++)
                            {
                                // Enemies think only once the timer has dropped below its start,
                                // giving the player a short head start, but they still animate and
                                // are clamped from the first tick.
                                if (stageTimer < 179)
                                    enemies[i].updateAi(player, LevelMap.collisionMap, i);
                                if (enemies[i].type == 0)
                                    enemies[i].animate(false, map, Actor.stateStartFramesB, Actor.frameDxB, Actor.frameDyB);
                                else
                                    enemies[i].animate(false, map, Actor.stateStartFramesC, Actor.frameDxC, Actor.frameDyC);
                                // Called for each enemy on each tick, with the player as argument.
                                enemies[i].revive(player);
                                keepInsideMap(enemies[i]);
                                map.resolveCollision(enemies[i], enemies[i].state);
                            }

                            // The cameras are updated after every actor has moved, and
                            // computeOffsets runs after them because screen offsets depend on the
                            // final map scroll.
                            camera();
                            updateMapCamera();
                            player.computeOffsets(map, true);
                            for (int j = 0; j < enemyCount; j++)
                                enemies[j].computeOffsets(map, false);

                            // repaint only queues a paint. The frame counters below change before
                            // serviceRepaints forces it to run, so the paint shows the advanced
                            // frames.
                            repaint();
                            // Walking (state 1) advances its frame on every other tick,
                            // and other actions advance on every tick. Frames stop advancing once
                            // the round ends or the pause menu opens.
                            if (player.state != 0 && gameRunning && !pauseMenuShown)
                            {
                                if (player.state == 1 && frameCounter % 2 == 0)
                                    player.frameIndex++;
                                else if (player.state != 1)
                                    player.frameIndex++;
                            }
                            // Enemy frames always use the B start table for wrapping. Any state
                            // except walking holds on its last frame, walking loops back to its
                            // first, and 40 is a hard cap on the index.
                            for (int j1 = 0; j1 < enemyCount; j1++)
                            {
                                if (enemies[j1].state != 0 && gameRunning && !pauseMenuShown)
                                    enemies[j1].frameIndex++;
                                if (enemies[j1].frameIndex >= Actor.stateStartFramesB[enemies[j1].state + 1])
                                {
                                    if (enemies[j1].state != 1)
                                        enemies[j1].frameIndex = Actor.stateStartFramesB[enemies[j1].state + 1] - 1;
                                    else
                                        enemies[j1].frameIndex = Actor.stateStartFramesB[enemies[j1].state];
                                }
                                if (enemies[j1].frameIndex > 40)
                                    enemies[j1].frameIndex = 40;
                            }

                            // An index past 49 is out of the player's frame range. It forces the
                            // standing state at its first frame.
                            if (player.frameIndex > 49)
                            {
                                player.frameIndex = 49;
                                player.state = 0;
                                player.frameIndex = Actor.stateStartFramesA[player.state];
                            }
                            // The frames of action c run from stateStartFramesA[c] to
                            // stateStartFramesA[c + 1] - 1. Walking (1) and attack (4) loop. Any
                            // other action falls back to standing (0) and starts the attack
                            // cooldown.
                            if (player.frameIndex >= Actor.stateStartFramesA[player.state + 1])
                            {
                                if (player.state != 1 && player.state != 4)
                                {
                                    player.state = 0;
                                    player.frameIndex = Actor.stateStartFramesA[player.state];
                                    attackCooldown = true;
                                }
                                else
                                {
                                    player.frameIndex = Actor.stateStartFramesA[player.state];
                                }
                            }
                            // Cooldown length: it is set with cooldownTimer 0, counts 1 to 5 over
                            // five checks, and the sixth check clears it. While it is set,
                            // KEY_NUM2 and UP cannot start a jump.
                            if (attackCooldown && cooldownTimer < 5)
                                cooldownTimer++;
                            else
                            {
                                cooldownTimer = 0;
                                attackCooldown = false;
                            }
                            // frameCounter wraps from 99 to 0, so ticks 0, 12, ..., 96 decrement
                            // the timer nine times per 100 ticks, and the gap after 96 is only 4
                            // ticks.
                            if (stageTimer > 0 && frameCounter % 12 == 0)
                                stageTimer--;
                            // The round goes on while the player has lives and time. When either
                            // runs out the round ends as game over, and the gate opens once enough
                            // gold is held.
                            if (player.lives != 0 && stageTimer > 0)
                            {
                                if (map.gold >= requiredJewels && !map.gateOpen)
                                    map.gateOpen = true;
                            }
                            else
                            {
                                if (soundOn)
                                    midlet.stopMusic();
                                roundOver = true;
                                gameRunning = false;
                                messageType = -1;
                                countTotalScore();
                                // The high-score test uses the running sum across rounds. A
                                // qualifying non-zero sum switches the message to the submit
                                // prompt (type 2), which FIRE then acts on.
                                isNewHighScore(sumTotalScore);
                                if (canSubmit && sumTotalScore != 0)
                                {
                                    midlet.clearSoftKey(midlet.menuCommand);
                                    messageType = 2;
                                }
                                else
                                {
                                    messageType = -1;
                                }
                            }
                            // Losing gold below the requirement closes the gate again.
                            if (map.gold < requiredJewels && map.gateOpen)
                                map.gateOpen = false;
                            // The finish zone is past x 712 (680 on levelIndex 2) and below y 588, and
                            // it counts only while the exit is open.
                            if ((player.posX > xFinish && levelIndex != 2 || player.posX > xFinish - 32 && levelIndex == 2)
                                    && player.posY > yFinish && map.gateOpen)
                            {
                                if (soundOn)
                                    midlet.stopMusic();
                                messageType = 0;
                                midlet.clearSoftKey(midlet.menuCommand);
                                midlet.setSoftKey(midlet.continueCommand);
                                gameRunning = false;
                                roundOver = true;
                                countTotalScore();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Sleeping 50 ms sets the tick length. serviceRepaints then blocks until any
                    // queued paint has run, so drawing and the next update do not overlap.
                    try
                    {
                        Thread.sleep(50L);
                        serviceRepaints();
                    }
                    catch (Exception e) { }
                    // When the game is stopped, each tick still repaints so that messages and
                    // dialogs keep blinking and updating.
                    if (!gameRunning)
                        repaint();
                    // Kept in 0..99. The blink tests (% 10), the timer step (% 12) and the walking
                    // step (% 2) all use this range.
                    frameCounter++;
                    if (frameCounter > 99)
                        frameCounter = 0;
                    // slide the menu caption out and back in
                    if (titleAnimation)
                    {
                        if (moveUp == 0)
                            titleSlideOffset += 18;
                        else
                            titleSlideOffset -= 18;
                        // titleSlideOffset goes 18, 36, 54 and then back 36, 18, 0, so one slide
                        // takes six ticks. The old caption shows at 18 and 36, and the new one
                        // from 54 back down.
                        if (titleSlideOffset > 36)
                            moveUp = 1;
                        if (moveUp == 1 && titleSlideOffset <= 0)
                        {
                            titleSlideOffset = 0;
                            titleAnimation = false;
                            moveUp = 0;
                        }
                    }
                    // Screens other than the game are redrawn on every tick. The game screen is
                    // repainted in the update block above or by the gameRunning check.
                    if (BappiDa.currentState != 4)
                        repaint();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops a walk once its key has been released and the frame index has reached 3. While
     * grabbing, releases are discarded, so the walk carries on.
     */
    public final void stopReleasedWalk()
    {
        if (player.grabbing)
        {
            rightReleased = false;
            leftReleased = false;
        }
        // Facing 0 is right (KEY_NUM6 and RIGHT set it) and facing 1 is left, so each direction
        // waits for its own key's release.
        if (player.state == 1 && player.facing == 0)
        {
            if (rightReleased && player.frameIndex >= 3)
            {
                player.state = 0;
                player.frameIndex = 0;
                rightReleased = false;
                return;
            }
        }
        else if (player.state == 1 && player.facing == 1 && leftReleased && player.frameIndex >= 3)
        {
            player.state = 0;
            player.frameIndex = 0;
            leftReleased = false;
        }
    }

    /**
     * The background scrolls at a quarter of the camera speed, with three copies 128 px apart. A
     * map.scrollX of 200 gives baseX -50, then 78 and 206.
     */
    public final void scrollBackground()
    {
        baseX = Math.abs(map.scrollX / 4) * -1;
        background2X = baseX + 128;
        background3X = background2X + 128;
    }

    /**
     * Clamps an actor inside the map, keeping one tile of margin at the right and bottom. Enemies
     * (type >= 0) also get a new facing at the side edges: 5 on the left and 2 on the right.
     */
    public final void keepInsideMap(Actor sprite)
    {
        if (sprite.posX < 0)
        {
            sprite.posX = 0;
            if (sprite.type >= 0)
                sprite.facing = 5;
        }
        // If the right edge passes mapWidth - 12, x becomes mapWidth - width - 12, so the actor
        // sits against the margin.
        if (sprite.posX + sprite.width > map.mapWidth - tileSize)
        {
            sprite.posX = map.mapWidth - sprite.width - tileSize;
            if (sprite.type >= 0)
                sprite.facing = 2;
        }
        // At the top, an actor whose bottom is at or above y 12 is placed at y 12. With a height
        // of 36 that happens for any y of -24 or less.
        if (sprite.posY + sprite.height <= tileSize)
            sprite.posY = tileSize;
        if (sprite.posY + sprite.height >= map.mapHeight - tileSize)
            sprite.posY = map.mapHeight - tileSize - sprite.height;
    }

    /**
     * Centres the player camera on the player, clamps it to the map and rounds it down to a
     * multiple of scrollStep. A 36 px actor at y 612 gives 630 - 104 = 526, which becomes 522 if
     * the map is tall enough.
     */
    public final void camera()
    {
        int centerX = player.posX + (player.width >> 1);
        int centerY = player.posY + (player.height >> 1);
        player.scrollX = centerX - (canvasWidth >> 1);
        player.scrollY = centerY - (canvasHeight >> 1);
        // The right clamp keeps one extra tile off the map edge (scrollX + 176 + 12 must not pass
        // mapWidth). The bottom clamp has no such margin.
        if (player.scrollX < 0)
            player.scrollX = 0;
        else if (player.scrollX + canvasWidth + tileSize > map.mapWidth)
            player.scrollX = map.mapWidth - canvasWidth - tileSize;
        if (player.scrollY < 0)
            player.scrollY = 0;
        else if (player.scrollY + canvasHeight > map.mapHeight)
            player.scrollY = map.mapHeight - canvasHeight;
        // snap to the scroll step
        player.scrollX /= scrollStep;
        player.scrollY /= scrollStep;
        player.scrollX *= scrollStep;
        player.scrollY *= scrollStep;
    }

    /**
     * Copies the player camera into the map camera, rounds it to the step and then moves it by at
     * most one step toward the player camera, within the map bounds.
     */
    public final void updateMapCamera()
    {
        map.scrollX = player.scrollX;
        map.scrollY = player.scrollY;
        map.scrollX /= scrollStep;
        map.scrollY /= scrollStep;
        map.scrollX *= scrollStep;
        map.scrollY *= scrollStep;
        if (map.scrollY < player.scrollY && map.scrollY + canvasHeight < map.mapHeight)
            map.scrollY += scrollStep;
        else if (map.scrollY > player.scrollY && map.scrollY > 0)
            map.scrollY -= scrollStep;
        // Horizontal steps stop while the view plus 16 px would reach mapWidth. Vertical steps use
        // the plain view height.
        if (map.scrollX < player.scrollX && map.scrollX + canvasWidth + 16 < map.mapWidth)
        {
            map.scrollX += scrollStep;
            return;
        }
        if (map.scrollX > player.scrollX && map.scrollX > 0)
            map.scrollX -= scrollStep;
    }

    /**
     * Draws a framed box (1 px yellow, 1 px orange, blue fill) with an animated gem drawn over
     * each corner.
     */
    public final void drawDialog(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(255, 255, 0);
        g.fillRect(x, y, w, h);
        g.setColor(255, 204, 0);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(10, 78, 161);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        // Each corner gem gets its own random frame offset from 0 to 2, so the corners sparkle out
        // of step with each other.
        LevelMap.altFrameOffset = Math.abs(random.nextInt()) % 3;
        map.drawItemWithOffset(g, map.gemIds[0], x - 3, y - 6, true);
        LevelMap.altFrameOffset = Math.abs(random.nextInt()) % 3;
        map.drawItemWithOffset(g, map.gemIds[0], (x + w) - 10, y - 6, true);
        LevelMap.altFrameOffset = Math.abs(random.nextInt()) % 3;
        map.drawItemWithOffset(g, map.gemIds[0], x - 3, (y + h) - 14, true);
        LevelMap.altFrameOffset = Math.abs(random.nextInt()) % 3;
        map.drawItemWithOffset(g, map.gemIds[0], (x + w) - 10, (y + h) - 14, true);
        LevelMap.altFrameOffset = Math.abs(random.nextInt()) % 3;
    }

    /**
     * Draws the screen for the midlet's currentState, then the soft-key labels along the bottom
     * edge.
     */
    public final void paint(Graphics g)
    {
        g.setFont(boldFont);
        // Opening the pause menu stops game updates from inside paint, and the tick loop's update
        // block sees gameRunning false on the next tick.
        if (pauseMenuShown)
            gameRunning = false;
        switch (BappiDa.currentState)
        {
        case 1:
            showSplashScreen(g);
            break;

        case 2:
            showTitleScreen(g);
            break;

        case 3:
            showMenu(g);
            break;

        case 4:
            drawGame(g);
            // The paused dialog returns early, so neither the round message nor the soft-key
            // labels are drawn while paused.
            if (paused)
            {
                drawDialog(g, 5, 75, 164, 74);
                g.setColor(255, 255, 0);
                g.drawString("Game Paused", canvasWidth >> 1, (canvasHeight >> 1) - 15, 17);
                g.drawString("Press any key to continue.", canvasWidth >> 1, (canvasHeight >> 1) + 5, 17);
                return;
            }
            if (pauseMenuShown)
            {
                drawDialog(g, 14, 75, 146, 74);
                if (!confirmingQuit)
                {
                    // Three rows 20 px apart starting 20 px above the centre: y 84, 104 and 124.
                    // Each is drawn black 1 px down-right as a shadow, then yellow if selected or
                    // grey otherwise.
                    int i = canvasHeight >> 1;
                    i -= 20;
                    g.setFont(boldFont);
                    for (int l1 = 0; l1 < 3; l1++)
                    {
                        g.setColor(0, 0, 0);
                        // The middle row reads "Sound off" whenever sound is off. Otherwise every
                        // row uses its pauseLabels entry through pauseOptions.
                        if (soundOn)
                            g.drawString(pauseLabels[pauseOptions[l1]], (canvasWidth >> 1) + 1, i + 1, 17);
                        else if (l1 != 1)
                            g.drawString(pauseLabels[pauseOptions[l1]], (canvasWidth >> 1) + 1, i + 1, 17);
                        else
                            g.drawString("Sound off", (canvasWidth >> 1) + 1, i + 1, 17);
                        if (l1 == pauseSelection)
                            g.setColor(255, 255, 0);
                        else
                            g.setColor(199, 199, 199);
                        if (soundOn)
                            g.drawString(pauseLabels[pauseOptions[l1]], canvasWidth >> 1, i, 17);
                        else if (l1 != 1)
                            g.drawString(pauseLabels[pauseOptions[l1]], canvasWidth >> 1, i, 17);
                        else
                            g.drawString("Sound off", canvasWidth >> 1, i, 17);
                        i += 20;
                    }
                }
                else
                {
                    g.setFont(boldFont);
                    g.setColor(255, 255, 0);
                    g.drawString("Do you want to", canvasWidth >> 1, (canvasHeight >> 1) - 15, 17);
                    g.drawString("quit to main menu?", canvasWidth >> 1, (canvasHeight >> 1) + 5, 17);
                }
            }
            // The round message is drawn over the game when the round is over or the intro message
            // is pending.
            if (!roundOver && !showRoundMessage)
                break;
            drawRoundMessage(g);
            break;

        case 5:
            printHighScores(g);
            break;

        case 6:
            showAboutScreen(g);
            break;

        case 7:
            showSoundOnOffQuery(g);
            break;

        case 8:
            showScoresList(g);
            break;

        case 10:
            drawFinalSequence(g);
            break;

        case 12:
        case 13:
            helpsDisplay(g);
            break;

        default:
            break;
        }
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so both labels sit on the bottom edge.
        g.setFont(boldFont);
        g.setColor(255, 255, 255);
        // The test uses reference equality. A "Menu" label assigned from a string literal is the
        // same interned instance and shows menuImage instead of text.
        if (strLeftMenu != "Menu")
            g.drawString(strLeftMenu, 2, canvasHeight - 2, 36);
        else
            g.drawImage(menuImage, 2, canvasHeight - 15, 20);
        g.drawString(strRightMenu, canvasWidth - 2, canvasHeight - 2, 40);
    }

    /**
     * Draws the text that loadTextLines prepared, so loadTextLines must have run first to fill
     * lines.
     */
    public final void helpsDisplay(Graphics g)
    {
        g.setColor(0, 17, 33);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        // textAnchor 20 is already TOP|LEFT and matches none of the cases in paintScreen's switch,
        // so the text gets no x shift. titleAnchor 1 is HCENTER, which centres the title over the
        // text width.
        paintScreen(g, 0, 0, 20, 1, 26265, 0);
    }

    /**
     * Reads a text resource and lays it out for paintScreen: each line becomes a "start,count"
     * entry in lines, wrapped to the box's text width, and the first visible line and
     * lastPageReached are set for pageIndex.
     */
    public final void loadTextLines(String fileName, Font font, int width, int height, int padding, String title, boolean pageMode)
    {
        // Clearing the layout fields first makes pageIndex 1 and margin 0 for every new text.
        reset();
        InputStream inStream = getClass().getResourceAsStream("/" + fileName);
        // len starts at 1 and grows once for each byte before '#', so it ends as the count
        // including '#'. For "ab#" it is 3. The resource must contain a '#', because at end of
        // stream read() returns -1, which never equals 35.
        int len = 1;
        textChars = new char[1];
        try
        {
            // the text ends at the first '#'
            while (inStream.read() != 35)
                len++;
            inStream.close();
            // The stream is opened a second time to read len characters. This agrees with the byte
            // count when each character is one byte.
            InputStreamReader isr = new InputStreamReader(getClass().getResourceAsStream("/" + fileName));
            textChars = new char[len];
            isr.read(textChars, 0, len);
            isr.close();
        }
        catch (IOException e) { }
        // Lines advance by fontHeight + 3 px in total, which gives 4 px of spacing beyond the
        // font's own height.
        fontHeight = font.getHeight() + 1;
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        short titleHeight = (short) titleFont.getHeight();
        headerTitle = title;
        short titleWidth = 0;
        headerHeight = 0;
        // The reference test against "" matches the interned empty literal that reset() assigns.
        // Any other title reserves header space 2 px taller than the title font.
        if (headerTitle != "")
        {
            headerHeight = (short) (titleHeight + 2);
            // margin is still 0 from reset() here, since it is assigned below, so titleWidth is
            // the bare width of the title.
            titleWidth = (short) (titleFont.stringWidth(headerTitle) + (margin << 1));
        }
        else
        {
            headerHeight = 0;
        }
        boxWidth = width;
        boxHeight = height;
        pageScroll = pageMode;
        margin = padding;
        // The box is at least four 'W' widths plus both margins wide, and at least one line plus
        // margins and header tall.
        if (boxWidth < (font.charWidth('W') << 2) + (margin << 1))
            boxWidth = (font.charWidth('W') << 2) + (margin << 1);
        if (boxHeight < fontHeight + (margin << 1) + headerHeight)
            boxHeight = fontHeight + (margin << 1) + headerHeight;
        if (boxWidth <= titleWidth)
            boxWidth = titleWidth;
        int targetPage = 1;
        int length = textChars.length;
        // For the help screens (172 x 208, padding 12) the text area is 148 px wide. With a 13 px
        // font and a 15 px header it is 169 px tall, giving 169 / 17 = 9 lines per page.
        textWidth = boxWidth - (margin << 1);
        textHeight = boxHeight - (margin << 1) - headerHeight;
        linesPerPage = textHeight / (fontHeight + 3);
        int startIndex = 0;
        int lineWidth = 0;
        int currentPage = 1;
        int linesSeen = 0;
        // Each entry is a "start,count" string into textChars, which paintScreen parses back.
        lines = new Vector(1);
        // '|' forces a line break. Otherwise character widths add up until they pass textWidth,
        // and the line is then cut at the wrap point chosen below.
        for (int i = 0; i < length; i++)
        {
            if (textChars[i] != '|')
                lineWidth += font.charWidth(textChars[i]);
            if (textChars[i] == '|')
            {
                // explicit line break
                if (currentPage == targetPage)
                {
                    lines.addElement(startIndex + "," + (i - startIndex));
                    linesSeen++;
                }
                else
                {
                    currentPage++;
                }
                // The next line starts just after '|'. The extra i++ makes the loop skip that
                // first character's width and its '|' test.
                startIndex = i + 1;
                i++;
                lineWidth = 0;
            }
            else if (lineWidth > textWidth)
            {
                // wrap, stepping back to the last space when the word fits
                // Walks back from the overflowing char to the previous space, as long as the word
                // stays narrower than the text width. A longer word is split instead, two chars
                // before the overflow point.
                if (textChars[i] != ' ' && textChars[i] != '#')
                {
                    short wordWidth = (short) font.charWidth(textChars[i]);
                    int storageIndex = i;
                    for (; textChars[i] != ' ' && wordWidth < textWidth; wordWidth += font.charWidth(textChars[i]))
                    {
                        font.charWidth(textChars[i - 1]);
                        font.charWidth(textChars[i]);
                        if (i > 0)
                            i--;
                    }
                    if (wordWidth >= textWidth)
                    {
                        i = storageIndex;
                        if (storageIndex > 1 && textChars[i - 2] != ' ')
                        {
                            font.charWidth(textChars[i - 2]);
                            font.charWidth(textChars[i - 1]);
                            font.charWidth(textChars[i]);
                            if (i > 1)
                                i -= 2;
                        }
                    }
                }
                // The line runs from startIndex up to the chosen break point, which itself is not
                // included.
                int count = i - startIndex;
                if (currentPage == targetPage)
                {
                    lines.addElement(startIndex + "," + count);
                    linesSeen++;
                }
                else
                {
                    currentPage++;
                }
                // The break character starts the next line. Stepping i back makes the loop's i++
                // visit it again, so its width counts toward the new line.
                startIndex = i;
                lineWidth = 0;
                if (i > 0)
                    i--;
                font.charWidth(textChars[i]);
            }
            // Lines are added only while currentPage equals targetPage. A full page advances both
            // counters together.
            if (linesSeen == linesPerPage)
            {
                targetPage++;
                currentPage++;
                linesSeen = 0;
            }
        }

        // The last line runs to the end minus one character, which drops the closing '#': for
        // "ab#" the count is 3 - 0 - 1 = 2.
        if (currentPage == targetPage)
            lines.addElement(startIndex + "," + (length - startIndex - 1));
        firstLine = 0;
        if (pageScroll)
            firstLine = (pageIndex - 1) * linesPerPage;
        else
            firstLine = pageIndex - 1;
        // With 20 lines and 9 per page, firstLine 11 gives 20 > 19, which marks the last page, but
        // firstLine 10 gives 19 and does not.
        if (firstLine + linesPerPage > lines.size() - 1)
        {
            lastPageReached = true;
            return;
        }
        lastPageReached = false;
    }

    /**
     * Draws the prepared text: background and black bars, the title, up and down arrows when the
     * text overflows, then up to linesPerPage lines from firstLine.
     */
    public final void paintScreen(Graphics g, int x, int y, int textAnchor, int titleAnchor, int textColor, int scrollOffset)
    {
        g.setColor(186, 69, 99);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvasWidth, 16);
        g.setColor(0, 0, 0);
        g.fillRect(0, 192, canvasWidth, 16);
        g.setColor(255, 255, 255);
        int titleShift = 0;
        // The anchors are Graphics horizontal anchors. The x shift places the text at the centre
        // or right edge of the text area, and TOP is added to each.
        switch (titleAnchor)
        {
        case Graphics.HCENTER:
            titleShift = textWidth >> 1;
            break;

        case Graphics.LEFT:
            titleShift = 0;
            break;

        case Graphics.RIGHT:
            titleShift = textWidth;
            break;

        default:
            break;
        }
        g.setFont(headerFont);
        g.setColor(255, 255, 255);
        g.drawString(headerTitle, x + titleShift + margin, y + 4, titleAnchor | Graphics.TOP);
        // scroll arrows
        if (lines.size() > linesPerPage)
        {
            if (!lastPageReached && pageIndex - 1 == 0)
            {
                g.setColor(255, 255, 255);
                // For the 208 px box with margin 12 the down arrow's top is at y 208 - 24 - 6 =
                // 178, and both arrows start at x 82. Its rows narrow from 5 px to 1 px going
                // down.
                int arrowY = y + boxHeight - margin - margin - 6;
                int arrowX = x + (boxWidth >> 1) - 4;
                g.drawRect(arrowX + 1, arrowY, 5, 1);
                g.drawRect(arrowX + 2, arrowY + 1, 3, 1);
                g.drawRect(arrowX + 3, arrowY + 2, 1, 1);
            }
            else if (!lastPageReached && pageIndex - 1 != 0)
            {
                g.setColor(255, 255, 255);
                int arrowY = y + boxHeight - margin - margin - 6;
                int arrowX = x + (boxWidth >> 1) - 4;
                g.drawRect(arrowX + 1, arrowY, 5, 1);
                g.drawRect(arrowX + 2, arrowY + 1, 3, 1);
                g.drawRect(arrowX + 3, arrowY + 2, 1, 1);
                // The up arrow is fixed near the top at y 19 to 21, widening downward, so it
                // points up.
                g.drawRect(arrowX + 1, 21, 5, 1);
                g.drawRect(arrowX + 2, 20, 3, 1);
                g.drawRect(arrowX + 3, 19, 1, 1);
            }
            else if (lastPageReached)
            {
                g.setColor(255, 255, 255);
                int arrowX = x + (boxWidth >> 1) - 4;
                g.drawRect(arrowX + 1, 21, 5, 1);
                g.drawRect(arrowX + 2, 20, 3, 1);
                g.drawRect(arrowX + 3, 19, 1, 1);
            }
        }
        int textX = x + margin;
        int textY = y + margin + headerHeight;
        int textShift = 0;
        switch (textAnchor)
        {
        case Graphics.HCENTER:
            textShift = textWidth >> 1;
            break;

        case Graphics.LEFT:
            textShift = 0;
            break;

        case Graphics.RIGHT:
            textShift = textWidth;
            break;

        default:
            break;
        }
        for (int row = 0; row < linesPerPage; row++)
        {
            if (firstLine + row < lines.size())
            {
                // entries are "start,count" into the text
                String s = lines.elementAt(firstLine + row).toString();
                int indexOf = s.indexOf(",");
                int start = Integer.parseInt(s.substring(0, indexOf));
                int count = Integer.parseInt(s.substring(indexOf + 1, s.length()));
                // The characters are copied out of textChars and trimmed, so the spaces left at
                // wrap points do not show.
                String line = new String(textChars, start, count).trim();
                g.setColor(255, 255, 255);
                g.drawString(line, textX + textShift, textY, textAnchor | Graphics.TOP);
                textY += fontHeight + 3;
            }
        }
    }

    /**
     * Puts the text-layout fields back to their defaults. loadTextLines calls it first, so a new
     * text opens on page 1 with no header.
     */
    public final void reset()
    {
        headerHeight = 0;
        boxWidth = 0;
        boxHeight = 0;
        textWidth = 0;
        textHeight = 0;
        margin = 0;
        pageIndex = 1;
        firstLine = 0;
        pageScroll = false;
        fontHeight = 0;
        lastPageReached = false;
        headerTitle = "";
    }

    /**
     * Down also sets downPressed, so the run loop keeps scrolling while the key is held.
     */
    public final void scrollTextKey(int key)
    {
        switch (key)
        {
        case -2:
        case KEY_NUM8:
            // On the last page the key does nothing. Otherwise pageIndex advances while pageIndex
            // + 1 < lines.size(), and firstLine and lastPageReached are recomputed as in
            // loadTextLines.
            if (!lastPageReached && pageIndex + 1 < lines.size())
                pageIndex++;
            else if (lastPageReached)
                return;
            downPressed = true;
            if (pageScroll)
                firstLine = (pageIndex - 1) * linesPerPage;
            else
                firstLine = pageIndex - 1;
            if (firstLine + linesPerPage > lines.size() - 1)
                lastPageReached = true;
            else
                lastPageReached = false;
            repaint();
            break;

        case -1:
        case KEY_NUM2:
            // Up moves and sets upPressed only above page 1. On page 1 the key is ignored and the
            // held-key flag stays clear.
            if (pageIndex > 1)
            {
                upPressed = true;
                pageIndex--;
                lastPageReached = false;
                if (pageScroll)
                    firstLine = (pageIndex - 1) * linesPerPage;
                else
                    firstLine = pageIndex - 1;
                repaint();
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Same as the up branch of scrollTextKey. The run loop calls it every tick while upPressed is
     * set.
     */
    public final void scrollTextUp()
    {
        if (pageIndex > 1)
        {
            upPressed = true;
            pageIndex--;
            lastPageReached = false;
            if (pageScroll)
                firstLine = (pageIndex - 1) * linesPerPage;
            else
                firstLine = pageIndex - 1;
            repaint();
        }
    }

    /**
     * Same as the down branch of scrollTextKey. It does nothing once lastPageReached is set, and
     * pageIndex advances only while pageIndex + 1 < lines.size().
     */
    public final void scrollTextDown()
    {
        if (!lastPageReached && pageIndex + 1 < lines.size())
            pageIndex++;
        else if (lastPageReached)
            return;
        downPressed = true;
        if (pageScroll)
            firstLine = (pageIndex - 1) * linesPerPage;
        else
            firstLine = pageIndex - 1;
        if (firstLine + linesPerPage > lines.size() - 1)
            lastPageReached = true;
        else
            lastPageReached = false;
        repaint();
    }

    /**
     * Clearing playerImage is what lets loadImages(4) run its group again. menuImage,
     * messageBackground, the three flipped images and the two win images are left set.
     */
    public final void releaseImages()
    {
        logoImage = null;
        splash = null;
        backImg = null;
        nextImg = null;
        strip = null;
        menuStrip = null;
        listImage = null;
        backgroundImage = null;
        playerImage = null;
        enemyImage = null;
        enemy2Image = null;
        hudImage = null;
        lifeImage = null;
        digitsImage = null;
    }

    /**
     * The sound question shown after the splash. showSplashScreen sets state 7 and the yes/no soft
     * keys that answer it.
     */
    public final void showSoundOnOffQuery(Graphics g)
    {
        g.setFont(boldFont);
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.setColor(255, 255, 255);
        g.drawString("Do you want to", canvasWidth >> 1, (canvasHeight >> 1) - 15, 17);
        g.drawString("play sounds?", canvasWidth >> 1, canvasHeight >> 1, 17);
    }

    /**
     * Draws the message for messageType: -1 game over, 0 win summary, 1 level intro with the jewel
     * target, 2 game over with a prompt to continue to score submission.
     */
    public final void drawRoundMessage(Graphics g)
    {
        g.setColor(255, 255, 0);
        g.setFont(boldFont);
        int centerY = canvasHeight >> 1;
        // With the 208 px canvas the centre is 104, so the game-over text sits at y 79 inside a 25
        // px box from y 69.
        int messageY = centerY - 25;
        switch (messageType)
        {
        case -1:
            drawDialog(g, 10, messageY - 10, 153, 25);
            g.setColor(255, 255, 0);
            drawShadowText(g, "Game Over", canvasWidth >> 1, messageY, 17);
            return;

        // The win summary right-aligns each value at x 171 (anchor 24 is TOP|RIGHT) beside its
        // left-aligned label, in rows 25 px apart.
        case 0:
            drawDialog(g, 2, 25, 172, 160);
            g.setColor(255, 255, 0);
            drawShadowText(g, "You Win!", canvasWidth >> 1, 30, 17);
            drawShadowText(g, "Score:", 5, 55, 20);
            drawShadowText(g, "" + map.score, canvasWidth - 5, 55, 24);
            drawShadowText(g, "Jewel Bonus:", 5, 80, 20);
            drawShadowText(g, "" + map.bonus, canvasWidth - 5, 80, 24);
            drawShadowText(g, "Time Bonus:", 5, 105, 20);
            drawShadowText(g, "" + timeBonus, canvasWidth - 5, 105, 24);
            drawShadowText(g, "Total Score:", 5, 130, 20);
            drawShadowText(g, "" + totalScore, canvasWidth - 5, 130, 24);
            return;

        // The level number is shown one-based: levelIndex 0 reads "Level 1".
        case 1:
        {
            drawDialog(g, 10, 73, 153, 100);
            g.setColor(255, 255, 0);
            int centerX = canvasWidth >> 1;
            int y = (canvasHeight >> 1) - 15;
            drawShadowText(g, "Level " + (levelIndex + 1), centerX, y, 17);
            int lineY = y + 25;
            drawShadowText(g, "Jewellery to be", centerX, lineY, 17);
            drawShadowText(g, "collected: " + requiredJewels + "kgs", centerX, lineY + 25, 17);
            return;
        }

        case 2:
        {
            drawDialog(g, 10, 73, 153, 100);
            g.setColor(255, 255, 0);
            int centerX = canvasWidth >> 1;
            int y = (canvasHeight >> 1) - 20;
            drawShadowText(g, "Game Over.", centerX, y, 17);
            int lineY = y + 25;
            drawShadowText(g, "Press 5", centerX, lineY, 17);
            drawShadowText(g, "to continue", centerX, lineY + 25, 17);
            // The back soft key is cleared on every paint while this message is up.
            midlet.clearSoftKey(midlet.backCommand);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Draws the logo and a progress bar that grows 2 px per tick from x 46. After frameCounter
     * passes 45 (a bar 92 px wide) it moves to the sound query and sets its yes/no keys.
     */
    public final void showSplashScreen(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.drawImage(logoImage, canvasWidth >> 1, (canvasHeight >> 1) - 40, 17);
        g.fillRect(46, 165, frameCounter * 2, 8);
        if (frameCounter > 45)
        {
            BappiDa.currentState = 7;
            midlet.setSoftKey(midlet.yesCommand);
            midlet.setSoftKey(midlet.noCommand);
        }
    }

    /**
     * Splash image with the prompt strip. The prompt blinks on 5 of every 10 ticks.
     */
    public final void showTitleScreen(Graphics g)
    {
        g.setFont(smallFont);
        g.drawImage(splash, 0, 0, 20);
        g.setColor(0, 0, 0);
        // fontHeight is whatever it last held: its initial small-font height, 0 after reset(), or
        // the text font's height plus 1 after loadTextLines, so the black bar's height varies.
        g.fillRect(0, canvasHeight - fontHeight, canvasWidth, fontHeight);
        g.drawImage(strip, canvasWidth >> 1, canvasHeight - strip.getHeight() - 2, 17);
        g.setColor(255, 255, 255);
        if (frameCounter % 10 < 5)
            g.drawString("Press joy stick", canvasWidth >> 1, canvasHeight - fontHeight - 20, 17);
    }

    /**
     * Draws the carousel menu: the splash, the strip, the side arrows, and the current item's
     * caption cut as a 9 px row out of listImage, sliding while titleAnimation is set.
     */
    public final void showMenu(Graphics g)
    {
        g.drawImage(splash, 0, 0, 20);
        g.setFont(smallFont);
        g.drawImage(menuStrip, 0, 170, 20);
        // Right arrow: a 7 x 11 window at x 164 with the image drawn at x 164, so the image's
        // columns 0 to 6 show. During a right slide (direction 1) backImg replaces nextImg.
        g.setClip(164, 172, 7, 11);
        if (!titleAnimation)
            g.drawImage(nextImg, 164, 171, 20);
        else if (titleAnimation && slideDirection == 1)
            g.drawImage(backImg, 164, 171, 20);
        else
            g.drawImage(nextImg, 164, 171, 20);

        g.setClip(0, 0, canvasWidth, canvasHeight);
        // Left arrow: the window starts at x 7 but the image is drawn at x 0, so the image's
        // columns 7 to 13 show. During a left slide (direction 0) backImg replaces nextImg.
        g.setClip(7, 172, 7, 11);
        if (!titleAnimation)
            g.drawImage(nextImg, 0, 171, 20);
        else if (titleAnimation && slideDirection == 0)
            g.drawImage(backImg, 0, 171, 20);
        else
            g.drawImage(nextImg, 0, 171, 20);

        g.setClip(0, 0, canvasWidth, canvasHeight);
        if (titleAnimation)
        {
            int oldSelection;
            byte newSelection;
            // The caption sliding out is the item before the move: selection - 1 after a right
            // move, selection + 1 after a left one.
            if (slideDirection == 1)
            {
                oldSelection = selection - 1;
                newSelection = selection;
            }
            else
            {
                oldSelection = selection + 1;
                newSelection = selection;
            }
            // Wraps the previous index for the six main items: after a right wrap to 0 it is -1
            // and becomes 5, and after a left wrap to 5 it is 6 and becomes 0.
            if (oldSelection < 0)
                oldSelection = menuImageRows[state].length - 1;
            if (oldSelection >= menuImageRows[state].length)
                oldSelection = 0;
            // caption slides out showing the previous item, then back in with the new one
            if (moveUp == 0)
            {
                // The clip narrows from both sides by titleSlideOffset: 73 - 2 * offset is 37 at
                // 18, 1 at 36 and negative at 54. Each caption is a 9 px row of listImage chosen by
                // menuImageRows, and row r is drawn at y 172 - 9r so that it lands in the clip.
                g.setClip((canvasWidth >> 1) - (listImage.getWidth() >> 1) + titleSlideOffset, 172, 73 - titleSlideOffset * 2, 9);
                g.drawImage(listImage, (canvasWidth >> 1) - (listImage.getWidth() >> 1), 172 - menuImageRows[state][oldSelection] * 9, 20);
                g.setClip(0, 0, canvasWidth, canvasHeight);
            }
            else
            {
                g.setClip((canvasWidth >> 1) - (listImage.getWidth() >> 1) + titleSlideOffset, 172, 73 - titleSlideOffset * 2, 9);
                g.drawImage(listImage, (canvasWidth >> 1) - (listImage.getWidth() >> 1), 172 - menuImageRows[state][newSelection] * 9, 20);
                g.setClip(0, 0, canvasWidth, canvasHeight);
            }
        }
        else
        {
            // With no slide the full 73 x 9 window shows row menuImageRows[state][selection].
            // "About" maps to row 6, so the sheet is drawn at y 172 - 54 = 118.
            g.setClip((canvasWidth >> 1) - (listImage.getWidth() >> 1), 172, 73, 9);
            g.drawImage(listImage, (canvasWidth >> 1) - (listImage.getWidth() >> 1), 172 - menuImageRows[state][selection] * 9, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
        }
        // The quit prompt covers the whole screen with messageBackground tiled every 10 px: 18
        // columns by 21 rows on 176 x 208.
        if (confirmingQuit)
        {
            g.setFont(boldFont);
            for (int y = 0; y < canvasHeight; y += 10)
            {
                for (int x = 0; x < canvasWidth; x += 10)
                {
                    g.drawImage(messageBackground, x, y, 20);
                }
            }
            g.setColor(255, 255, 255);
            g.drawString("Do you want", canvasWidth >> 1, (canvasHeight >> 1) - 15, 17);
            g.drawString("to Quit?", canvasWidth >> 1, (canvasHeight >> 1) + 5, 17);
            return;
        }
    }

    /**
     * An enemy in state 4 within 85 px horizontally and under 12 px vertically starts the player's
     * hit animation (state 5) unless the player is already in it. Facing is not checked here.
     */
    public final void checkPlayerHit()
    {
        for (int i = 0; i < enemyCount; i++)
        {
            if (Math.abs(player.posX - enemies[i].posX) < collisionRange && Math.abs(player.posY - enemies[i].posY) < 12
                    && enemies[i].state == 4 && player.state != 5)
            {
                // hit by an attacking enemy
                player.state = 5;
                player.frameIndex = Actor.stateStartFramesA[player.state];
            }
        }
    }

    /**
     * Draw order sets layering: sky colour, background strip, map, player, enemies, and the HUD
     * last so that it covers them all.
     */
    public final void drawGame(Graphics g)
    {
        g.setColor(125, 190, 255);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        if (showBackground == 1)
        {
            // The three background copies sit 70 px above the bottom edge (y 138) at the x values
            // from scrollBackground.
            g.drawImage(backgroundImage, baseX, canvasHeight - 70, 20);
            g.drawImage(backgroundImage, background2X, canvasHeight - 70, 20);
            g.drawImage(backgroundImage, background3X, canvasHeight - 70, 20);
        }
        map.drawLevel(g, player);
        g.setColor(0);
        drawPlayerImage(g, player, player.offsetX, player.offsetY);
        for (int i = 0; i < enemyCount; i++)
        {
            // Enemies stay hidden until the timer first drops below its start, matching the AI
            // check in run().
            if (stageTimer < 179)
                drawEnemyImage(g, enemies[i], enemies[i].offsetX, enemies[i].offsetY);
        }
        drawHud(g);
    }

    public final void drawHud(Graphics g)
    {
        g.drawImage(hudImage, 0, 0, 20);
        // One life icon per life, 19 px apart at x 3, 22 and 41. Any count other than 1 to 3 draws
        // none.
        if (player.lives == 3)
        {
            g.drawImage(lifeImage, 3, 4, 20);
            g.drawImage(lifeImage, 22, 4, 20);
            g.drawImage(lifeImage, 41, 4, 20);
        }
        else if (player.lives == 2)
        {
            g.drawImage(lifeImage, 3, 4, 20);
            g.drawImage(lifeImage, 22, 4, 20);
        }
        else if (player.lives == 1)
        {
            g.drawImage(lifeImage, 3, 4, 20);
        }
        // Timer as three digits at x 148, then collected gold and gold progress as two digits each
        // at x 87 and 104.
        drawNumber(g, digitsImage, stageTimer, true, 3, 148, 7, 6, 10);
        drawNumber(g, digitsImage, map.gold, true, 2, 87, 7, 6, 10);
        drawNumber(g, digitsImage, map.goldProgress, true, 2, 104, 7, 6, 10);
    }

    /**
     * Draws a number with a fixed count of digits from a strip of 0 to 9 glyphs. Each digit is
     * clipped to one glyph cell, and the strip is shifted left by digit * width.
     */
    public final void drawNumber(Graphics g, Image image, int value, boolean horizontal, int digits, int x, int y, int digitWidth, int digitHeight)
    {
        if (value < 0)
            value = 0;
        int drawX = x;
        int drawY = y;
        int divisor = 1000;
        int count = 4;
        // The divisor is 10^(digits - 1). Counts other than 2 to 6 fall back to four digits.
        if (digits == 4)
        {
            divisor = 1000;
            count = 4;
        }
        else if (digits == 5)
        {
            divisor = 10000;
            count = 5;
        }
        else if (digits == 3)
        {
            divisor = 100;
            count = 3;
        }
        else if (digits == 2)
        {
            divisor = 10;
            count = 2;
        }
        else if (digits == 6)
        {
            divisor = 100000;
            count = 6;
        }
        // Digits step by their size plus 1 px, to the right when horizontal and downward
        // otherwise.
        if (horizontal)
        {
            int step = digitWidth + 1;
            for (int n = 0; n < count; n++)
            {
                // Leading digits are taken largest first. A value too big for the width is capped
                // at 9 per digit: 1234 in three digits gives 12 → 9, leaving 334, then 33 → 9,
                // then 244 → 9, so it shows 999.
                int digit = value / divisor;
                if (digit > 9)
                    digit = 9;
                value -= digit * divisor;
                divisor /= 10;
                g.setClip(drawX, drawY, digitWidth, digitHeight);
                // Negative values were already raised to 0, so every digit index is from 0 to 9.
                g.drawImage(image, drawX - digit * digitWidth, drawY, 20);
                g.setClip(0, 0, getWidth(), getHeight());
                drawX += step;
            }
            return;
        }
        int step = digitHeight + 1;
        for (int n = 0; n < count; n++)
        {
            int digit = value / divisor;
            if (digit > 9)
                digit = 9;
            value -= digit * divisor;
            divisor /= 10;
            g.setClip(drawX, drawY, digitWidth, digitHeight);
            g.drawImage(image, drawX - digit * digitWidth, drawY, 20);
            g.setClip(0, 0, getWidth(), getHeight());
            drawY += step;
        }
    }

    /**
     * Text in yellow with a black copy 1 px down-right as its shadow. It leaves the colour set to
     * yellow.
     */
    public final void drawShadowText(Graphics g, String s, int x, int y, int anchor)
    {
        g.setColor(0, 0, 0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(255, 255, 0);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws one enemy unless it is dead. The frame rectangle comes from the B or C tables by type
     * and frame index, and positional adjustments are applied only while the pause menu is closed.
     */
    public final void drawEnemyImage(Graphics g, Actor sprite, int xPos, int yPos)
    {
        if (sprite.dead)
            return;
        int offsetX = xPos;
        int offsetY = yPos;
        int cycle = sprite.frameIndex;
        int frameW;
        int frameH;
        int frameX;
        int frameY;
        // The clip is frameW by frameH at the screen position, and the sheet is shifted by
        // (frameX, frameY) so that this region of it shows.
        if (sprite.type == 0)
        {
            frameW = Actor.frameWidthsB[cycle];
            frameH = Actor.frameBottomsB[cycle];
            frameX = Actor.frameOffsetsB[cycle];
            frameY = Actor.frameHeightsB[cycle];
        }
        else
        {
            frameW = Actor.frameWidthsC[cycle];
            frameH = Actor.frameBottomsC[cycle];
            frameX = Actor.frameOffsetsC[cycle];
            frameY = Actor.frameHeightsC[cycle];
        }
        // While the pause menu is open these offsets are skipped and prevY is kept, so the fall
        // test does not see the pause as movement.
        if (!pauseMenuShown)
        {
            if (sprite.state == 1 || sprite.state == 5)
                offsetY += Actor.frameDyB[sprite.frameIndex];
            if (sprite.state == 4 && sprite.facing == 1)
                offsetX += Actor.frameDxB[sprite.frameIndex];
            // A landing draws the sprite 6 px lower for one frame and then clears the flag.
            if (sprite.landed)
            {
                offsetY += 6;
                sprite.landed = false;
            }
            if (sprite.state == 1 || sprite.state == 0)
            {
                // falling frame
                if (Math.abs(sprite.posY - sprite.prevY) >= 11)
                {
                    frameX = 201;
                    frameY = 0;
                    frameW = 26;
                    frameH = 40;
                    sprite.falling = true;
                }
                else
                {
                    sprite.falling = false;
                }
            }
            sprite.prevY = sprite.posY;
        }
        // Enemies use the plain sheets when facing 1 and the flipped sheets otherwise, the reverse
        // of the player's choice.
        if (sprite.facing == 1)
        {
            g.setClip(offsetX, offsetY, frameW, frameH);
            if (sprite.type == 0)
                g.drawImage(enemyImage, offsetX - frameX, offsetY - frameY, 20);
            else
                g.drawImage(enemy2Image, offsetX - frameX, offsetY - frameY, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            return;
        }
        g.setClip(offsetX, offsetY, frameW, frameH);
        if (sprite.type == 0)
            g.drawImage(enemyFlippedImage, offsetX - frameX, offsetY - frameY, 20);
        else
            g.drawImage(enemy2FlippedImage, offsetX - frameX, offsetY - frameY, 20);
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Draws the player frame for frameIndex, with the jump, attack and fall adjustments, and then
     * the attack effect beside the player while attacking.
     */
    public final void drawPlayerImage(Graphics g, Actor sprite, int xPos, int yPos)
    {
        int offsetX = xPos;
        int offsetY = yPos;
        int cycle = sprite.frameIndex;
        int frameW = Actor.frameWidthsA[cycle];
        int frameH = Actor.frameBottomsA[cycle];
        int frameX = Actor.frameOffsetsA[cycle];
        int frameY = Actor.frameHeightsA[cycle];
        // The first four frames of a jump (state 2) or leap (state 3) are drawn 10 px lower.
        if ((sprite.state == 2 || sprite.state == 3)
                && sprite.frameIndex <= Actor.stateStartFramesA[sprite.state] + 3)
            offsetY += 10;
        // Left-facing attack frames are moved by the same frameDxA table the animation uses.
        if (sprite.state == 4 && sprite.facing == 1)
            offsetX += Actor.frameDxA[sprite.frameIndex];
        if (!pauseMenuShown)
        {
            if (sprite.state == 1 || sprite.state == 5)
                offsetY += Actor.frameDyA[sprite.frameIndex];
            if (sprite.landed)
            {
                sprite.landed = false;
            }
            if (sprite.state == 1 || sprite.state == 0)
            {
                // falling frame
                if (Math.abs(sprite.posY - sprite.prevY) >= 11)
                {
                    // A vertical move of 11 px or more since the last drawn frame shows this fixed
                    // frame and sets falling, which keyPressed uses to ignore game keys. prevY is
                    // refreshed only while the pause menu is hidden.
                    frameX = 27;
                    frameY = 34;
                    frameW = 28;
                    frameH = 38;
                    sprite.falling = true;
                }
                else
                {
                    sprite.falling = false;
                }
            }
            sprite.prevY = sprite.posY;
        }
        // Facing 0 draws from the plain sheet and facing 1 from the flipped sheet.
        if (sprite.facing == 0)
        {
            g.setClip(offsetX, offsetY, frameW, frameH);
            g.drawImage(playerImage, offsetX - frameX, offsetY - frameY, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
        }
        else
        {
            g.setClip(offsetX, offsetY, frameW, frameH);
            g.drawImage(playerFlippedImage, offsetX - frameX, offsetY - frameY, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
        }
        if (!pauseMenuShown)
        {
            // attack effect
            int effectFrame = sprite.attackTick % 2;
            if (sprite.state == 4 && sprite.facing == 0)
            {
                // Right-facing effect at 46 px right and 20 px down from the player, cut from the
                // plain sheet.
                int x1 = offsetX + attackOffsetX[0];
                int y1 = offsetY + attackOffsetY[0];
                g.setClip(x1, y1, attackFrameW[effectFrame], attackFrameH[effectFrame]);
                g.drawImage(playerImage, x1 - attackFrameX[effectFrame], y1 - attackFrameY[effectFrame], 20);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                return;
            }
            if (sprite.state == 4 && sprite.facing == 1)
            {
                // Left-facing effect at 44 + 7 = 51 px to the left, cut from the flipped sheet.
                int x1 = offsetX + attackOffsetX[1] - 7;
                int y1 = offsetY + attackOffsetY[1];
                g.setClip(x1, y1, attackFrameW[effectFrame], attackFrameH[effectFrame]);
                g.drawImage(playerFlippedImage, x1 - attackFrameX[effectFrame], y1 - attackFrameY[effectFrame], 20);
                g.setClip(0, 0, canvasWidth, canvasHeight);
            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        // The first key after a pause only resumes play, unless the round is over or its message
        // is up. Music restarts only if sound is on and the round is still running.
        if (paused && BappiDa.currentState == 4)
        {
            paused = false;
            gameRunning = !roundOver && !showRoundMessage;
            if (soundOn && BappiDa.currentState == 4 && !roundOver)
                midlet.playStateMusic(0);
            return;
        }
        // During a jump, leap, hit or fall, game keys are ignored unless the round is over, the
        // screen is not the game, commands are disabled, the pause menu is up or the key is a soft
        // key.
        if (player.state != 2 && player.state != 3 && !player.falling && player.state != 5
                || roundOver || BappiDa.currentState != 4 || commandDisabled || pauseMenuShown || keyCode == -6
                || keyCode == -7)
        {
            switch (keyCode)
            {
            // -7 is paired with strRightMenu and -6 with strLeftMenu. Each forwards the matching
            // midlet command when its label is set.
            case -7:
                if (strRightMenu != "")
                {
                    midlet.commandAction(midlet.secondaryCommand, midlet.display.getCurrent());
                    return;
                }
                break;

            case -6:
                if (strLeftMenu != "")
                {
                    midlet.commandAction(midlet.primaryCommand, midlet.display.getCurrent());
                    return;
                }
                break;

            // KEY_NUM1 leaps with direction 1 and KEY_NUM3 with direction 0.
            // Neither starts while falling.
            case KEY_NUM1:
                System.out.println("state " + player.state + " gravitation " + player.falling);
                if (BappiDa.currentState == 4 && !player.falling && player.state != 3)
                {
                    player.facing = 1;
                    player.state = 3;
                    player.prevX = player.posX;
                    player.startY = player.posY;
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                    System.out.println(" leaping " + player.frameIndex);
                }
                break;

            // KEY_NUM2 starts a jump in the current facing, unless the game is stopped, the pause
            // menu is open or the attack cooldown runs. A facing other than 0 or 1 starts nothing.
            case KEY_NUM2:
                if (BappiDa.currentState == 4 && !pauseMenuShown && gameRunning && !attackCooldown)
                {
                    if (player.facing == 1)
                    {
                        player.state = 2;
                        player.facing = 1;
                        player.prevX = player.posX;
                        player.startY = player.posY;
                        player.frameIndex = Actor.stateStartFramesA[player.state];
                        break;
                    }
                    if (player.facing == 0)
                    {
                        player.state = 2;
                        player.facing = 0;
                        player.prevX = player.posX;
                        player.startY = player.posY;
                        player.frameIndex = Actor.stateStartFramesA[player.state];
                    }
                }
                break;

            case KEY_NUM3:
                if (BappiDa.currentState == 4 && !player.falling && player.state != 2)
                {
                    player.state = 3;
                    player.facing = 0;
                    player.prevX = player.posX;
                    player.startY = player.posY;
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                }
                break;

            // KEY_NUM4 walks left. Clearing leftReleased keeps stopReleasedWalk from ending the
            // walk at once on an earlier release.
            case KEY_NUM4:
                if (BappiDa.currentState == 4 && !pauseMenuShown && gameRunning)
                {
                    player.state = 1;
                    player.facing = 1;
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                    leftReleased = false;
                }
                break;

            // KEY_NUM6 walks right, clearing rightReleased for the same reason.
            case KEY_NUM6:
                if (BappiDa.currentState == 4 && !pauseMenuShown && gameRunning)
                {
                    rightReleased = false;
                    player.state = 1;
                    player.facing = 0;
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                }
                break;

            // KEY_NUM8 restarts the current action's animation at its first frame.
            case KEY_NUM8:
                if (BappiDa.currentState == 4 && !pauseMenuShown)
                {
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                }
                break;

            default:
                break;
            }

            // A numeric key can also map to a game action, so one press may be handled by both
            // switches.
            switch (getGameAction(keyCode))
            {
            case UP:
                if (BappiDa.currentState == 5)
                {
                    if (optionsMenuIndex > 0)
                        optionsMenuIndex--;
                }
                else if (BappiDa.currentState == 4 && pauseMenuShown && !confirmingQuit)
                {
                    // In the pause menu the three options wrap from 0 back to 2.
                    pauseSelection--;
                    if (pauseSelection < 0)
                        pauseSelection = 2;
                    repaint();
                }
                // UP also jumps with the same conditions as KEY_NUM2, so a key that is both
                // numeric and UP may start the jump twice with the same result.
                if (BappiDa.currentState == 4 && !pauseMenuShown && gameRunning && !attackCooldown)
                {
                    System.out.println("playerframe on jump " + player.frameIndex);
                    if (player.facing == 1)
                    {
                        player.state = 2;
                        player.facing = 1;
                        player.prevX = player.posX;
                        player.startY = player.posY;
                        player.frameIndex = Actor.stateStartFramesA[player.state];
                        break;
                    }
                    if (player.facing == 0)
                    {
                        player.state = 2;
                        player.facing = 0;
                        player.prevX = player.posX;
                        player.startY = player.posY;
                        player.frameIndex = Actor.stateStartFramesA[player.state];
                    }
                }
                break;

            case LEFT:
                if (BappiDa.currentState == 5)
                {
                    if (columnIndex > 0)
                        columnIndex--;
                }
                else if (BappiDa.currentState == 3)
                {
                    // A new slide cannot start while one is running.
                    if (titleAnimation)
                        return;
                    slideDirection = 0;
                    titleAnimation = true;
                    moveUp = 0;
                    minSelection = 0;
                    // Moving left from the first item wraps to the last, and firstVisible is
                    // recalculated from visibleItems.
                    if (selection > minSelection)
                    {
                        selection--;
                        if (firstVisible > selection)
                            firstVisible = selection;
                    }
                    else
                    {
                        selection = (byte) (choices[state].length - 1);
                        firstVisible = (byte) (selection - visibleItems + 1);
                    }
                }
                else if (BappiDa.currentState == 4 && pauseMenuShown && !confirmingQuit)
                {
                    repaint();
                }
                if (BappiDa.currentState == 4 && !pauseMenuShown && gameRunning)
                {
                    player.state = 1;
                    player.facing = 1;
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                    leftReleased = false;
                }
                break;

            case RIGHT:
                if (BappiDa.currentState == 5)
                {
                    if (columnIndex < 3)
                        columnIndex++;
                }
                else if (BappiDa.currentState == 3)
                {
                    if (titleAnimation)
                        return;
                    slideDirection = 1;
                    titleAnimation = true;
                    moveUp = 0;
                    // Moving right from the last item wraps to the first.
                    if (selection < choices[state].length - 1)
                    {
                        selection++;
                        if (selection - firstVisible >= visibleItems)
                            firstVisible++;
                    }
                    else
                    {
                        selection = 0;
                        firstVisible = selection;
                    }
                }
                else if (BappiDa.currentState == 4 && pauseMenuShown && !confirmingQuit)
                {
                    repaint();
                }
                if (BappiDa.currentState == 4 && !pauseMenuShown && gameRunning)
                {
                    rightReleased = false;
                    player.state = 1;
                    player.facing = 0;
                    player.frameIndex = Actor.stateStartFramesA[player.state];
                }
                break;

            case DOWN:
                if (BappiDa.currentState == 5)
                {
                    // optionsLimit is capped at 5, and the index can move down to 5 -
                    // optionsLimit: with the starting limit 4, that is index 1.
                    if (5 < optionsLimit)
                        optionsLimit = 5;
                    if (optionsMenuIndex < 5 - optionsLimit)
                        optionsMenuIndex++;
                    break;
                }
                if (BappiDa.currentState == 4 && pauseMenuShown && !confirmingQuit)
                {
                    // In the pause menu down wraps from 2 back to 0.
                    pauseSelection++;
                    if (pauseSelection > 2)
                        pauseSelection = 0;
                    repaint();
                }
                break;

            case FIRE:
                // fire acts as the left soft key on confirm-type commands
                if (strLeftMenu != "" && (strLeftMenu == midlet.continueCommand.getLabel()
                        || strLeftMenu == midlet.selectCommand.getLabel() || strLeftMenu == midlet.okCommand.getLabel()
                        || strLeftMenu == midlet.yesCommand.getLabel()))
                {
                    midlet.commandAction(midlet.primaryCommand, midlet.display.getCurrent());
                    return;
                }
                // On the title screen FIRE opens the main menu, loading the menu images first.
                if (BappiDa.currentState == 2)
                {
                    BappiDa.currentState = 3;
                    loadImages((byte) 1);
                    if (soundOn)
                        midlet.stopMusic();
                    midlet.setSoftKey(midlet.selectCommand);
                    break;
                }
                if (BappiDa.currentState == 4 && !pauseMenuShown)
                {
                    // On the submit prompt FIRE goes to the midlet's high-score form only when
                    // canSubmit, and otherwise the press is dropped.
                    if (roundOver && messageType == 2)
                    {
                        if (!canSubmit)
                            break;
                        state = 3;
                        selection = 1;
                        roundOver = false;
                        midlet.display.setCurrent(midlet.highScoreForm);
                        return;
                    }
                    if (gameRunning)
                    {
                        // An attack starts only if one is not already running, and each start adds
                        // to waitCount.
                        if (player.facing == 1 && player.state != 4)
                        {
                            player.state = 4;
                            player.facing = 1;
                            player.frameIndex = Actor.stateStartFramesA[player.state];
                            player.waitCount++;
                        }
                        else if (player.facing == 0 && player.state != 4)
                        {
                            player.state = 4;
                            player.facing = 0;
                            player.frameIndex = Actor.stateStartFramesA[player.state];
                            player.waitCount++;
                        }
                        // Every third attack resets the count and sets attackDuration to 8.
                        if (player.waitCount >= 3)
                        {
                            player.waitCount = 0;
                            player.attackDuration = 8;
                        }
                        // An enemy is hit if it is within range and in front: facing 1 needs it to
                        // the left and facing 0 to the right. A player at x 300 facing right hits
                        // an enemy at 350 but not one at 250.
                        for (int i = 0; i < enemyCount; i++)
                        {
                            if (Math.abs(player.posX - enemies[i].posX) < collisionRange
                                    && Math.abs(player.posY - enemies[i].posY) < 12
                                    && (player.facing == 1 && enemies[i].posX < player.posX
                                            || player.facing == 0 && enemies[i].posX > player.posX)
                                    && enemies[i].state != 5)
                            {
                                // A hit puts the enemy into state 5 from its first frame and
                                // counts the hit. An enemy already in state 5 cannot be hit again
                                // until it leaves that state.
                                enemies[i].state = 5;
                                enemies[i].hitCount++;
                                enemies[i].frameIndex = Actor.stateStartFramesB[enemies[i].state];
                                player.grabbing = false;
                            }
                        }
                    }
                }
                break;

            default:
                break;
            }
            // On the text screens the raw key code also goes to scrollTextKey after both switches.
            if (BappiDa.currentState == 12 || BappiDa.currentState == 13)
                scrollTextKey(keyCode);
            return;
        }
    }

    /**
     * Returns early while the pause menu is up, so the scroll flags are only cleared outside it.
     * Releasing left or right lets stopReleasedWalk stop the walk.
     */
    public final void keyReleased(int key)
    {
        if (pauseMenuShown)
            return;
        upPressed = false;
        downPressed = false;
        // LEFT or RIGHT released in the game sets the release flag that stopReleasedWalk checks on
        // the next tick.
        switch (getGameAction(key))
        {
        case LEFT:
            if (BappiDa.currentState == 4)
            {
                leftReleased = true;
            }
            break;

        case RIGHT:
            if (BappiDa.currentState == 4)
            {
                rightReleased = true;
            }
            break;

        default:
            break;
        }
        // KEY_NUM4 and KEY_NUM6 set the same flags as the LEFT and RIGHT actions. The other listed
        // keys return without effect.
        switch (key)
        {
        case KEY_NUM1:
            return;

        case KEY_NUM2:
            if (BappiDa.currentState == 4)
            {
                return;
            }
            break;

        case KEY_NUM3:
            return;

        case KEY_NUM4:
            if (BappiDa.currentState == 4)
            {
                leftReleased = true;
                return;
            }
            break;

        case KEY_NUM5:
            return;

        case KEY_NUM6:
            if (BappiDa.currentState == 4)
            {
                rightReleased = true;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Carries out the action for the selected item: the code from transition[state][selection]
     * chooses the branch, and afterwards the back key is shown in any submenu or on the score
     * screen.
     */
    public final void handleMenuAction()
    {
        // Action codes by item: the main menu maps New Game 0, About 1, Instructions 2, Setting 3,
        // High Scores 8 and Exit 5. The sound menu maps On 6 and Off 7. The third menu maps Local
        // 8 and Server 9.
        switch (transition[state][selection])
        {
        // The menu images are dropped before the game images are loaded.
        case 0:
            logoImage = null;
            splash = null;
            nextImg = null;
            backImg = null;
            strip = null;
            listImage = null;
            menuStrip = null;
            levelIndex = 0;
            // prepareCanvasForGameStart sets gameRunning true and showRoundMessage false, so the
            // lines after it must override both to hold the game behind the level intro.
            prepareCanvasForGameStart(0);
            // Type 1 is the level intro message. Because gameRunning is false, the run loop keeps
            // repainting without updating.
            messageType = 1;
            gameRunning = false;
            BappiDa.currentState = 4;
            loadImages((byte) 4);
            midlet.clearSoftKey(midlet.selectCommand);
            midlet.setSoftKey(midlet.continueCommand);
            showRoundMessage = true;
            if (soundOn)
                midlet.stopMusic();
            break;

        // Saves the menu cursor, then opens the About text in line-step mode (pageScroll false),
        // so each scroll moves one line.
        case 1:
            if (soundOn)
                midlet.stopMusic();
            savedSelection[state] = selection;
            savedScroll[state] = firstVisible;
            BappiDa.currentState = 12;
            loadTextLines("about.txt", smallFont, 172, 208, 12, "About", false);
            midlet.clearSoftKey(midlet.selectCommand);
            midlet.setSoftKey(midlet.backCommand);
            repaint();
            break;

        case 2:
            if (soundOn)
                midlet.stopMusic();
            savedSelection[state] = selection;
            savedScroll[state] = firstVisible;
            BappiDa.currentState = 13;
            loadTextLines("instruction.txt", smallFont, 172, 208, 12, "Help", false);
            midlet.clearSoftKey(midlet.selectCommand);
            midlet.setSoftKey(midlet.backCommand);
            repaint();
            break;

        // "Setting" opens the sound submenu at its first item.
        case 3:
            savedSelection[state] = selection;
            savedScroll[state] = firstVisible;
            state = 1;
            selection = choiceStart[state];
            firstVisible = selection;
            break;

        case 4:
            savedSelection[state] = selection;
            state = 2;
            selection = choiceStart[state];
            firstVisible = selection;
            midlet.setSoftKey(midlet.backCommand);
            break;

        // Sets confirmingQuit, which makes showMenu draw the quit prompt, and sets yes/no soft
        // keys for the answer.
        case 5:
            midlet.clearSoftKey(midlet.selectCommand);
            midlet.clearSoftKey(midlet.noCommand);
            midlet.setSoftKey(midlet.yesCommand);
            midlet.setSoftKey(midlet.noCommand);
            // The yes/no answer is handled through the midlet's command handling, which is outside
            // this method.
            confirmingQuit = true;
            break;

        case 6:
            if (!soundOn)
            {
                soundOn = true;
            }
            break;

        case 7:
            if (soundOn)
            {
                soundOn = false;
                midlet.stopMusic();
            }
            break;

        // Shows the stored score table (screen 5) and leaves state on menu 2, so back returns to
        // the main menu.
        case 8:
            savedSelection[state] = selection;
            state = 2;
            BappiDa.currentState = 5;
            midlet.clearSoftKey(midlet.selectCommand);
            break;

        // "Server" clears the select key, moves to menu 2 and stops music. No screen change
        // happens here.
        case 9:
            midlet.clearSoftKey(midlet.selectCommand);
            savedSelection[state] = selection;
            savedScroll[state] = firstVisible;
            state = 2;
            try
            {
                if (soundOn)
                    midlet.stopMusic();
            }
            catch (Exception e) { }
            break;

        default:
            break;
        }
        // Screen 5 is the score table, and both it and every submenu need a way back.
        if (state != 0 || BappiDa.currentState == 5)
            midlet.setSoftKey(midlet.backCommand);
    }

    /**
     * Returns to the parent menu (always the main menu here) and restores that menu's saved
     * cursor. currentState is not changed.
     */
    public final void goBackMenu()
    {
        // The back key is removed only when the parent is the top menu, which has nowhere further
        // back.
        if (parentMenu[state] == 0)
            midlet.clearSoftKey(midlet.backCommand);
        state = parentMenu[state];
        selection = savedSelection[state];
        // The view starts at the restored item. savedScroll is not read here.
        firstVisible = selection;
        // Clears the midlet's pending score request and reply whenever the user goes back.
        midlet.scoreRequest = null;
        midlet.scoreReply = null;
    }

    /**
     * Set when a non-looping player action ends. run() clears it after five more checks.
     */
    public boolean attackCooldown;
    public int cooldownTimer = 0;
    public Image menuImage;
    /**
     * "YES" makes showScoresList draw highScoreLines, and any other value is drawn as a message.
     */
    public String highScoreStatus = null;
    /**
     * Five entries, each "name:score:rest".
     */
    public String[] highScoreLines = null;
    /**
     * Map tile size in pixels. Spawn positions, map margins and camera clamps all use it.
     */
    public int tileSize = 12;
    public BappiDa midlet;
    public LevelMap map;
    public Thread gameThread;
    public String strLeftMenu = "";
    public String strRightMenu = "";
    public Random random = new Random();
    public Image backImg;
    public Image nextImg;
    public Image strip;
    public Actor player;
    /**
     * The fixed 176 x 208 layout used for positions, clips and centring. Full-screen fills use
     * getWidth and getHeight instead.
     */
    public int canvasWidth = 176;
    public int canvasHeight = 208;
    public Image playerImage;
    public Image enemyImage;
    public Image playerFlippedImage;
    public Image enemyFlippedImage;
    public Image backgroundImage;
    public int baseX;
    public int background2X;
    public int background3X;
    public boolean gameRunning;
    public Image logoImage;
    /**
     * Player spawn in tiles: column 5, row 50.
     */
    public int startTileX = 5;
    public int startTileY = 50;
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Starts at the small font's height. reset() and loadTextLines change it later.
     */
    public int fontHeight = smallFont.getHeight();
    /**
     * Item names per menu state. menuImageRows and transition have the same shape, so one
     * [state][selection] pair indexes all three.
     */
    public String[][] choices = {
        { "New Game", "About", "Instructions", "Setting", "High Scores", "Exit" },
        { "On", "Off" },
        { "Local", "Server" }
    };
    /**
     * Row of listImage holding each item's 9 px caption.
     */
    public byte[][] menuImageRows = { { 0, 6, 5, 2, 1, 7 }, { 3, 4 }, { 8, 9 } };
    /**
     * Action code for each item, as used by handleMenuAction.
     */
    public byte[][] transition = { { 0, 1, 2, 3, 8, 5 }, { 6, 7 }, { 8, 9 } };
    public Image listImage;
    /**
     * The pause menu shows entries 0 to 2 through pauseOptions, and paint swaps in the "Sound off"
     * text itself.
     */
    public String[] pauseLabels = { "Resume", "Sound on", "Quit", "Sound off" };
    public byte[] pauseOptions = { 0, 1, 2 };
    public int pauseSelection = 0;
    public int timeBonus;
    public int totalScore;
    public int sumTotalScore;
    /**
     * Phase of the caption slide: 0 while the old caption slides out and 1 while the new one
     * slides in.
     */
    public byte moveUp;
    /**
     * Parent menu per menu state.
     */
    public byte[] parentMenu;
    public byte[] choiceStart;
    public byte[] savedSelection;
    public byte[] savedScroll;
    /**
     * Index of the current menu (0 main, 1 sound, 2 local/server). It is separate from the
     * midlet's screen state.
     */
    public byte state;
    /**
     * Cursor within choices[state].
     */
    public byte selection;
    public byte itemHeight;
    public byte visibleItems;
    public byte firstVisible;
    /**
     * Tick counter in 0..99, advanced once per tick by run().
     */
    public byte frameCounter;
    public byte minSelection;
    public boolean commandDisabled;
    public byte showBackground;
    public int lastScore;
    public String playerName;
    /**
     * Limit used by the DOWN handling on screen 5, capped at 5.
     */
    public byte optionsLimit;
    public byte columnIndex;
    public byte optionsMenuIndex;
    public boolean titleAnimation;
    public boolean confirmingQuit;
    public boolean pauseMenuShown;
    public Image menuStrip;
    /**
     * 1 after a right move and 0 after a left move. It picks which arrow shows backImg and which
     * neighbour slides out.
     */
    public byte slideDirection;
    /**
     * Snap size for both cameras, in pixels.
     */
    public int scrollStep;
    public int[] attackFrameX;
    public int[] attackFrameY;
    public int[] attackFrameW;
    public int[] attackFrameH;
    public int[] attackOffsetX;
    public int[] attackOffsetY;
    public int collisionRange;
    public Image hudImage;
    public Image lifeImage;
    public Image digitsImage;
    public Image enemy2Image;
    public Image enemy2FlippedImage;
    public int stageTimerStart;
    public int stageTimer;
    /**
     * Caption slide offset in steps of 18 (0, 18, 36, 54), applied to both sides of the caption
     * clip.
     */
    public byte titleSlideOffset;
    /**
     * Set by key releases and cleared by new walk presses. stopReleasedWalk ends the walk once the
     * flag for the current facing is set.
     */
    public boolean leftReleased;
    public boolean rightReleased;
    /**
     * Finish-zone thresholds in map pixels, reduced by 32 on x for levelIndex 2.
     */
    public int xFinish;
    public int yFinish;
    public Image splash;
    /**
     * Item ids per map, ten each.
     */
    public int[][] mapItemIds;
    public Image messageBackground;
    public int levelIndex;
    /**
     * Which round message drawRoundMessage shows: -1, 0, 1 or 2.
     */
    public byte messageType;
    /**
     * True once the round ended by win or by game over.
     */
    public boolean roundOver;
    public int enemyCount;
    /**
     * Four enemies created by the constructor and configured per map.
     */
    public Actor[] enemies;
    public int[] enemySpeeds;
    public int[] enemyRanges;
    public int[] enemyTypes;
    public int[] enemyLimits;
    /**
     * Enemy constraint rectangles indexed [enemy][map].
     */
    public int[][] enemyZoneX;
    public int[][] enemyZoneY;
    public int[][] enemyZoneW;
    public int[][] enemyZoneH;
    public int[][] enemyStartCols;
    public int[][] enemyStartRows;
    /**
     * Gold needed to open the gate.
     */
    public int requiredJewels;
    public Font boldFont;
    /**
     * Work arrays for the score screens. checkHighScore and isNewHighScore point them at the
     * store's arrays.
     */
    private String[] scoreNames;
    private int[] scoreValues;
    public boolean searchValueFound;
    /**
     * Set by isNewHighScore. It gates the submit prompt and FIRE's move to the high-score form.
     */
    public boolean canSubmit;
    /**
     * True while the level intro message is pending. It keeps the game stopped after a pause ends.
     */
    public boolean showRoundMessage;
    public boolean soundOn;
    public boolean paused;
    public Image winBackground;
    public Image winCharacter;
    /**
     * Current final-sequence pose (1 to 8), advanced every third tick by drawFinalSequence.
     */
    public int winFrame;
    public int winTick;
    public Font titleFont;
    public String headerTitle;
    public short headerHeight;
    /**
     * Page number in page mode, or a one-line offset otherwise. Always at least 1.
     */
    public int pageIndex;
    /**
     * Index into lines of the first line drawn.
     */
    public int firstLine;
    public int linesPerPage;
    public boolean pageScroll;
    /**
     * Line entries as "start,count" strings into textChars.
     */
    public Vector lines;
    public boolean lastPageReached;
    /**
     * The raw text, including its closing '#'.
     */
    public char[] textChars;
    public int boxWidth;
    public int boxHeight;
    public int textWidth;
    public int textHeight;
    public int margin;
    public Font headerFont;
    /**
     * Held-key flags for the text screens. They are set by scrollTextKey and the scroll methods
     * and cleared on any key release outside the pause menu.
     */
    public boolean upPressed;
    public boolean downPressed;
}
