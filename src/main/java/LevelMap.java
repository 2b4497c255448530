/*
 * Loads a level's tile map and collision map from comma-separated text resources, draws the
 * visible part of the map with item sprites and a gate on top, keeps the item pickup score, and
 * resolves an actor's movement against collision cells. loadTileset calls loadLevel, which fills
 * the static tileMap and collisionMap through readLevelFile, and then loads the tileset, tile
 * cache and gate images. Each frame, drawLevel walks the visible cells and draws each tile. It
 * passes every non-negative cell to queueItem, which calls touchItem to award or restore items and
 * queues item cells. drawPendingItems then draws and clears that queue. awardItem and touchItem
 * share Actor's pending lists as a stack of collected items, and resolveCollision reads
 * collisionMap through the static readCollisionCell.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMap {

/**
 * Set by loadLevel. It chooses the gate cell there, and in drawGateIndicator level 0 gets a colour
 * fill instead of a cached tile.
 */
public int levelIndex;
/**
 * When true, each item draw adds a 5 by 5 sparkle cut from the sprite sheet.
 */
public static boolean sparklesEnabled = true;
/**
 * Added to spriteIndex to index offsetX and offsetY. spriteIndex reaches 12 and the arrays hold 15
 * entries, so this must stay in 0..2.
 */
public static int frameOffset;
/**
 * Set by drawItem to 0, 3, 6, 9 or 12 by item kind, before the sparkle offset lookup.
 */
public int spriteIndex;
/**
 * Sparkle x offsets in pixels from the item's corner, indexed by spriteIndex plus a frame offset.
 * offsetY holds the matching y offsets.
 */
public int[] offsetX;
public int[] offsetY;
/**
 * Bit masks tested against collision values in resolveCollision: 1 marks floor, 2 blocks when
 * facing 0, 4 is tested in state 51, and 8 blocks when facing 1.
 */
public int flagFloor;
public int flagBlockRight;
public int flagHazard;
public int flagBlockLeft;
/**
 * Parallel queues sharing one index: an item's 0-based id and screen x and y. queueItem fills them
 * and drawPendingItems empties them.
 */
public static Vector queuedItemIds = new Vector();
public static Vector queuedItemXs = new Vector();
public static Vector queuedItemYs = new Vector();
public int tileSize;
/**
 * Pixel scroll of the view into the map, read by drawLevel; within this class only the constructor
 * sets them.
 */
public int scrollX;
public int scrollY;
/**
 * Indexed [row][column] with 54 rows of 64 values. A positive value is a 1-based tileset index, a
 * negative value is an already collected item, 0 draws nothing, and markerTile marks the gate
 * cell.
 */
public static byte[][] tileMap;
/**
 * Same shape as tileMap and read through readCollisionCell, which catches any out-of-range index
 * and reports it as 0.
 */
public static byte[][] collisionMap;
/**
 * With loadTileset passing mapCols - 1 as the last column index, readLevelFile allocates exactly
 * 64 values per row.
 */
private int mapCols;
private int mapRows;
public int tileW;
public int tileH;
public int mapWidth;
public int mapHeight;
/**
 * Default screen size, changed by setViewSize. Every clip reset and the visible row and column
 * counts use it.
 */
private int viewWidth;
private int viewHeight;
/**
 * Updated by readCollisionCell. Cells are bytes, so sign extension sets bits 8..15 only for
 * negative cells, which store 255 here, while non-negative cells leave the value as it was.
 */
public static int lastSpecialValue = 0;
public Image tilesetImage;
/**
 * Divided by tileW in drawLevel to get the tileset's tiles per row.
 */
private int tilesetWidth;
public Image spriteSheet;
/**
 * Each item kind has two 0-based tileset ids, filled by loadItemIds. They are compared with a
 * cell's value minus one, and until loadItemIds runs every id is 0.
 */
public int[] doorIds;
public int[] keyIds;
public int[] coinIds;
public int[] gemIds;
public int[] exitIds;
/**
 * goldProgress collects item points, and each full 100 rolls over into one gold in awardItem or is
 * borrowed back in deductPoints.
 */
public int gold;
public int goldProgress;
/**
 * Counts frames 0..99 in drawLevel, wrapping after 99.
 */
public int animFrame;
/**
 * Picks the gate image frame in drawGateIndicator and makes every award add 100 to bonus.
 */
public boolean gateOpen;
/**
 * Only entries 0..63 are created and filled, by buildTileCache.
 */
public Image[] tileImages;
/**
 * Keeps the 64 cache images from being created again. Later loads redraw the same images instead.
 */
public boolean tileCacheBuilt;
public int score;
public int bonus;
public Image gateImage;
/**
 * The cell value loadLevel replaced with markerTile. drawGateIndicator draws it under the gate.
 */
public int savedTile;
/**
 * Written into the gate cell. drawLevel does not draw a tile there and records that cell's screen
 * position.
 */
public int markerTile;
public boolean usePrerendered;
public int pointsCoin;
public int pointsDoor;
public int pointsGem;
public int pointsExit;
public int pointsKey;
/**
 * Visible window computed by drawLevel: firstRow..endRow and firstCol..endCol are half-open
 * ranges, and the pixel offsets lie in -11..0.
 */
public int firstRow;
public int endRow;
public int firstCol;
public int pixelOffsetX;
public int pixelOffsetY;
public int endCol;
public int tilesetCols;
/**
 * Used by drawItemWithOffset in place of frameOffset, with the same 0..2 range.
 */
public static int altFrameOffset;
/**
 * Scratch values for resolveCollision. After a call they hold the last cell it probed.
 */
public int probeX;
public int probeY;
public int checkX;
public int checkY;
public int tileCol;
public int tileRow;
public int tileValue;
public int probeCenterX;

/**
 * ids must hold at least 10 values, taken in pairs: door, key, coin, gem, exit.
 */
public final void loadItemIds(int[] ids)
{
    doorIds[0] = ids[0]; doorIds[1] = ids[1];
    keyIds[0] = ids[2]; keyIds[1] = ids[3];
    coinIds[0] = ids[4]; coinIds[1] = ids[5];
    gemIds[0] = ids[6]; gemIds[1] = ids[7];
    exitIds[0] = ids[8]; exitIds[1] = ids[9];
}
    
public LevelMap()
{
    // Fifteen sparkle positions, three for each of the five item kinds.
    offsetX = new int[] {
        1, 10, 10, 1, 8, 9, 3, -1, 13, 0, 4, 7, 0, 8, 5 
    };
    offsetY = new int[] {
        2, 11, 0, 1, 9, 1, -1, 9, 5, 8, 18, 0, 2, 10, -2 
    };

    flagFloor = 1; flagBlockRight = 2;
    flagHazard = 4; flagBlockLeft = 8;

    // 64 columns by 54 rows of 12-pixel tiles gives a 768 by 648 pixel map.
    mapCols = 64; mapRows = 54;
    tileSize = 12;

    tileW = tileSize;
    tileH = tileSize;
    mapWidth = mapCols * tileW;
    mapHeight = mapRows * tileH;
    
    viewWidth = 176;
    viewHeight = 208;

    doorIds = new int[2];
    keyIds = new int[2];
    coinIds = new int[2];
    gemIds = new int[2];
    exitIds = new int[2];

    gold = 0;
    goldProgress = 0;
    animFrame = 0;
    gateOpen = false;

    tileImages = new Image[65];
    tileCacheBuilt = false;
    score = 0;
    bonus = 0;
    // 70 is past the 64 cached tiles, so the marker cell never draws as an ordinary tile.
    markerTile = 70;

    pointsCoin = 30; pointsDoor = 30;
    pointsGem = 30; pointsExit = 50;
    pointsKey = 50;

    scrollX = 0; scrollY = 0;

    firstRow = 0; endRow = 0;
    firstCol = 0; pixelOffsetX = 0;
    pixelOffsetY = 0; endCol = 0;
    tilesetCols = 0;

    // If this load fails, spriteSheet stays null and only the stack trace is printed.
    try {
      spriteSheet = Image.createImage("/jwel.png");
    } catch (Exception localException) { 
   	  localException.printStackTrace();
    }
}
    
/**
 * Loads the level first, then the images. Example: index 2 reads level2.txt, level2_col.txt and
 * /Tiles2.png, builds the cache and uses gate.png; index 3 uses gate4.png; index 0 draws tiles by
 * clipping the tileset.
 */
public final void loadTileset(int tilesetIndex)
{
    // Passes 54 rows and 63 as the last column index, so each row reads 64 values.
    loadLevel(tilesetIndex, mapRows, mapCols - 1);
    
    try {
        tilesetImage = Image.createImage("/Tiles" + tilesetIndex + ".png");
        tilesetWidth = tilesetImage.getWidth();

        if (tilesetIndex != 0)
   		{
            buildTileCache(tilesetImage);
            this.usePrerendered = true;
   		} else
            usePrerendered = false;

        if (tilesetIndex == 3) {
            this.gateImage = null;
            this.gateImage = Image.createImage("/gate4.png");
        } else {
            this.gateImage = null;
            this.gateImage = Image.createImage("/gate.png");
        }
    } catch (Exception localException) { }
}
    
/**
 * Cuts the top row of the tileset into 64 separate 12 by 12 images, so drawLevel can draw a tile
 * without setting a clip each time.
 */
private final void buildTileCache(Image tilesetImage)
{
    int tileW=this.tileSize;
    int tileH=this.tileSize;
    
    if (!this.tileCacheBuilt) {
        for (int i = 0; i < 64; i++)
            this.tileImages[i] = Image.createImage(tileW, tileH);
        this.tileCacheBuilt = true;
    }
    int x;
    for (int j = 0; j < 64; j++) {
        Graphics g=tileImages[j].getGraphics();
        // Shifting the tileset left by j tiles puts tile j at the image's origin. Example: j = 3
        // gives x = -36, so tileset pixels 36..47 fill the image.
        x= -1 * j * tileW;
        // Anchor 20 is TOP | LEFT. Because each target image is only 12 pixels square, only the
        // top tileset row is copied.
        g.drawImage(tilesetImage, x, 0, 20);
    }
}
    
/**
 * mapHeight and mapWidth here are the row count and the last column index, not pixel sizes. They
 * shadow the fields of the same name.
 */
public final void loadLevel(int levelIndex, int mapHeight, int mapWidth)
{
	try  {
		this.levelIndex = levelIndex;
        // startField 1 means no leading fields are skipped.
        this.tileMap = readLevelFile("level" + levelIndex + ".txt", 1, mapHeight, mapWidth);
        // Remember the original tile at the gate cell and put the marker tile there
        if (levelIndex != 2)
        {
            // tileMap is [row][column], so this is row 48, column 59, or column 55 on level 2.
            this.savedTile = this.tileMap[48][59];
            this.tileMap[48][59] = (byte)this.markerTile;
        }
        else
        {
            this.savedTile = this.tileMap[48][55];
            this.tileMap[48][55] = (byte)this.markerTile;
        }
        // If the tile file throws, this line is never reached and collisionMap keeps the previous
        // level's data.
        this.collisionMap = null;
        this.collisionMap = readLevelFile("level" + levelIndex + "_col.txt", 1, mapHeight, mapWidth);
    }
    catch (Exception localException) {
    }
}
    
/**
 * Returns a rowCount by colCount + 1 array filled in row-major order. The file should hold only
 * digits, minus signs, spaces and commas, and every value, the last included, must end with a
 * comma, since only a comma stores a token.
 */
public final byte[][] readLevelFile(String fileName, int startField, int rowCount, int colCount)
{
    byte[][] levelData = null;
    InputStream inputStream = null;
    String token = "";
    int fieldIndex = 0; int colIndex = 0; int rowIndex = 0;
    char charVal;

    try
    {
        levelData = new byte[rowCount][colCount + 1];
        inputStream = getClass().getResourceAsStream("/" + fileName);
        fieldIndex = 1;
        rowIndex = 0;
        token = "";

        // While fieldIndex is at most skipFields, characters are ignored and each comma counts one
        // skipped field. Example: startField 3 skips everything up to the second comma, once, at
        // the start of the file.
        for (int skipFields = startField-1 ; rowIndex < rowCount;)
        {
            int read = inputStream.read();
            charVal = (char)read;
            if ((charVal == ',') && (fieldIndex <= skipFields))
            {
                fieldIndex++;
            } else if ((charVal != ',') && (fieldIndex > skipFields))
            {
                if (charVal != ' ')
                {
                    if (charVal == '-')
                        token = token + '-';
                    else {
                        // read - '0' turns a digit character into its value, which is appended as
                        // text. Example: reading '1' then '2' builds "12".
                        token = token + (read - '0');
                    }
                }
            } else {
                if (fieldIndex > skipFields) {
                    // An empty token, as between two adjacent commas, makes parseInt throw
                    // NumberFormatException. The IOException catch does not take it, so it reaches
                    // the caller.
                    // Values are cut to a byte, so map values must lie in -128..127. A negative
                    // value in the file starts as an already collected item.
                    levelData[rowIndex][colIndex] = (byte)Integer.parseInt(token);
                    // Each row takes colCount + 1 values. With colCount 63, the value stored at
                    // column 63 moves the next one to column 0 of the next row.
                    if (colIndex == colCount){
                    	colIndex = 0; rowIndex++;
                    }
                    else
                        colIndex++;  
                    token = "";
                }
            }
        }
        inputStream.close();
    } catch (IOException localIOException) { }

    return levelData;
}

public final void drawLevel(Graphics graphics, Actor actor)
{
    int u = 0;

    // Advanced once per drawLevel call.
    this.animFrame += 1;
    if (this.animFrame > 99) 
    	this.animFrame = 0;

    try
    {
        // scrollY picks the first map row (the first index of tileMap) and the vertical pixel
        // offset, and scrollX picks the first column and the horizontal offset.
        // Example: scrollY 30 gives firstRow 2 and pixelOffsetY -6, so the top row starts 6 pixels
        // above the screen.
        this.firstRow = (this.scrollY > 0 ? this.scrollY / tileH : 0);
        this.pixelOffsetY = (this.scrollY - this.firstRow * tileH);
        this.pixelOffsetY %= tileSize;
        this.pixelOffsetY = (this.pixelOffsetY > 0 ? this.pixelOffsetY * -1 : this.pixelOffsetY);
        // Rows run down the screen, so their count comes from viewHeight: 208 / 12 + 2 = 19 rows
        // past firstRow, capped at the 54 map rows.
        this.endRow = (this.firstRow + viewHeight / tileH + 2);
        this.endRow = (this.endRow <= mapRows ? this.endRow : mapRows);
        this.firstCol = (this.scrollX > 0 ? this.scrollX / tileW : 0);
        // The horizontal offset stays in -11..0. Example: scrollX 30 gives firstCol 2 and
        // pixelOffsetX -6, scrollX 24 gives firstCol 2 and offset 0, and scrollX 11 keeps
        // firstCol 0 with offset -11.
        this.pixelOffsetX = (this.scrollX - this.firstCol * tileW);
        this.pixelOffsetX %= tileSize;
        this.pixelOffsetX = (this.pixelOffsetX > 0 ? this.pixelOffsetX * -1 : this.pixelOffsetX);
        // Columns come from viewWidth: 176 / 12 + 2 = 16 past firstCol, capped at the 64 values
        // each map row holds.
        this.endCol = (this.firstCol + viewWidth / tileW + 2);
        this.endCol = (this.endCol <= mapCols ? this.endCol : mapCols);

        // If no tileset has loaded, tilesetWidth is 0, the division at the source row below throws
        // ArithmeticException, and the outer catch ends the frame's drawing.
        int tilesPerRow = this.tilesetCols = this.tilesetWidth / tileW;

        int gateX = 0;

        // Screen cursors for the current cell. They advance 12 pixels per column and per row.
        int xTemp = this.pixelOffsetX;
        int yTemp = this.pixelOffsetY;

        boolean gateVisible = false;

        int gateY = 0;
        for (int i = this.firstRow; i < this.endRow; i++) {
                for (int m = this.firstCol; m < this.endCol; m++) {
                    u = 1;
                    int val = 0;
                    try {
                        // A bad index is printed and leaves val at 0, so the cell draws nothing.
                        val = tileMap[i][m];
                    }
                    catch (Exception localException) {
                        System.out.println("tile is " + localException + "i " + i + " j " + m);
                    }

                    boolean isPlainTile = false;
                    int active = 1;
                    u = 10;

                    // Negative tiles are items that were already picked up
                    if (val < 0) {
                        // The cell's tile is still drawn, but with active 0 it skips queueItem, so
                        // the item sprite is not drawn and cannot be touched again.
                        val *= -1;
                        active = 0;
                    }

                    // Tested before the decrement below, against the 1-based value 70.
                    if (val == this.markerTile) {
                        gateVisible = true;
                        gateX = xTemp;
                        gateY = yTemp;
                    }

                    // Converts to a 0-based tileset index. Example: with 8 tiles per row, value 20
                    // becomes 19, row 2, column 3. A value of 0 becomes -1 and is skipped below.
                    int srcRow = (val -= 1) / tilesPerRow;
                    int srcCol = val % tilesetCols;

                    // Item ids are 0-based, so they are compared with val after the decrement.
                    if ((val != this.doorIds[0]) && (val != this.keyIds[0]) && (val != this.coinIds[0]) && (val != this.gemIds[0]) && (val != this.exitIds[0]) && (val != this.doorIds[1]) && (val != this.keyIds[1]) && (val != this.coinIds[1]) && (val != this.gemIds[1]) && (val != this.exitIds[1]))
                        isPlainTile = true;

                    u = 2;

                    // Skips empty cells (-1) and the marker cell (69); drawGateIndicator draws the
                    // marker cell from savedTile.
                    if (val >= 0)
                        if (val != this.markerTile - 1)
                        {
                            if (usePrerendered)
                            {
                                graphics.drawImage(tileImages[val], xTemp, yTemp, 20);
                            }
                            else
                            {
                                // The clip limits drawing to one cell while the whole tileset is
                                // shifted so the wanted tile lands on it. The clip is then reset
                                // to the full view.
                                graphics.setClip(xTemp, yTemp, tileW, tileH);
                                graphics.drawImage(this.tilesetImage, xTemp - srcCol * tileW, yTemp - srcRow * tileH, 20);
                                graphics.setClip(0, 0, viewWidth, viewHeight);
                            }
                        }

                    // Called for plain and empty cells too; touchItem acts only on item ids and
                    // queueItem queues only item cells.
                    if (active != 0)
                    {
                        queueItem(graphics, val, xTemp, yTemp, i, m, actor, isPlainTile);
                    }
                    u = 3;

                    xTemp += tileW;
                }

                yTemp += tileH;
                // Each row starts again at the horizontal pixel offset.
                xTemp = pixelOffsetX;
        }

        graphics.setClip(0, 0, viewWidth, viewHeight);

        u = 4;
        // Item sprites are larger than a 12-pixel cell, so drawing them after the whole grid keeps
        // later tiles from covering them.
        drawPendingItems(graphics);

        u = 5;
        if (gateVisible) {
            drawGateIndicator(graphics, gateX, gateY);
        }
    }
    catch (Exception localException1) {
        // u records the last stage reached: 1, 10, 2 or 3 inside a cell, 4 for the queued items
        // and 5 for the gate.
        System.out.println("it's here..." + u);
    }
    u = 6;
}

/**
 * x and y are the marker cell's screen position. The saved tile goes on the cell itself and the
 * gate starts 2 pixels lower.
 */
public final void drawGateIndicator(Graphics graphics, int x, int y)
{
    y += 2;
    if (levelIndex != 0) {
        // savedTile is 1-based, hence the -1. Index 0 loads no tile cache in loadTileset, so level
        // 0 fills a colour square instead.
        graphics.drawImage(tileImages[(savedTile - 1)], x, y - 2, 20);
    } else {
        graphics.setColor(119, 187, 255);
        graphics.fillRect(x, y, 12, 12);
    }
    graphics.setClip(x, y, 57, 59);
    // The gate image holds two frames. The 57 by 59 clip shows x 0 of the image when gateOpen
    // and x 58 otherwise.
    if (gateOpen)
        graphics.drawImage(gateImage, x, y, 20);
    else graphics.drawImage(gateImage, x - 58, y, 20);
    graphics.setClip(0, 0, viewWidth, viewHeight);
}

public final void drawPendingItems(Graphics graphics)
{
    // Entries are drawn in the order drawLevel scanned them, row by row.
    for (int i = 0; i < queuedItemIds.size(); i++) {
        Integer tileIdInt = (Integer)queuedItemIds.elementAt(i);
        Integer xInt = (Integer)queuedItemXs.elementAt(i);
        Integer yInt = (Integer)queuedItemYs.elementAt(i);
        drawItem(graphics, tileIdInt.intValue(), xInt.intValue(), yInt.intValue(), true);
        graphics.setColor(0);
    }

    // Cleared so the next frame queues only the items it finds visible.
    queuedItemIds.removeAllElements();
    queuedItemXs.removeAllElements();
    queuedItemYs.removeAllElements();
}

/**
 * Every branch draws only when draw is true. With draw false the call only negates tileIndex and
 * returns. An index above 65 returns at once.
 */
public final void drawItem(Graphics graphics, int tileIndex, int x, int y, boolean draw)
{
    if (!draw)
        tileIndex *= -1;
    if (tileIndex > this.tileImages.length)
        return;
    int k;
    int j;
    // Each kind clips a fixed sheet region and shifts the sheet so it lands at x, y. Door uses
    // sheet x 61..80 at 20 by 16, key x 46..60 at 15 by 18, coin x 0..17 at 18 by 20, gem x 31..45
    // at 15 by 24, and exit x 18..30 at 13 by 18.
    if ((tileIndex == this.doorIds[0]) || (tileIndex == this.doorIds[1]))
    {
        if (draw)
        {
            graphics.setClip(x, y, 20, 16);
            graphics.drawImage(this.spriteSheet, x - 61, y, 20);

            spriteIndex = 0;
            if (sparklesEnabled)
            {
                // The sparkle is the 5 by 5 sheet region at (46, 18), moved to the offset.
                // Example: the door with frameOffset 0 uses entry 0, so it appears at x + 1, y +
                // 2.
                graphics.setClip(x + offsetX[(spriteIndex + frameOffset)], y + offsetY[(spriteIndex + frameOffset)], 5, 5);
                graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + frameOffset)], y - 18 + offsetY[(spriteIndex + frameOffset)], 0);
            }
            graphics.setClip(0, 0, viewWidth, viewHeight);
        }
    }
    else
    {
        if ((tileIndex == this.keyIds[0]) || (tileIndex == this.keyIds[1]))
        {
            if (draw)
            {
                int keyClipX = 15;
                int keyClipY = 18;

                graphics.setClip(x, y, keyClipX, keyClipY);
                graphics.drawImage(spriteSheet, x - 46, y, 20);

                spriteIndex = 3;
                if (sparklesEnabled)
                {
                    graphics.setClip(x + offsetX[(spriteIndex + frameOffset)], y + offsetY[(spriteIndex + frameOffset)], 5, 5);
                    graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + frameOffset)], y - 18 + offsetY[(spriteIndex + frameOffset)], 0);
                }
                graphics.setClip(0, 0, viewWidth, viewHeight);
            }
        }
        else
        {
            if ((tileIndex == this.coinIds[0]) || (tileIndex == this.coinIds[1]))
            {
                if (draw)
                {
                    j = 18;
                    k = 20;

                    graphics.setClip(x, y, j, k);
                    graphics.drawImage(spriteSheet, x, y, 20);

                    spriteIndex = 6;
                    if (sparklesEnabled)
                    {
                        graphics.setClip(x + offsetX[(spriteIndex + frameOffset)], y + offsetY[(spriteIndex + frameOffset)], 5, 5);
                        graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + frameOffset)], y - 18 + offsetY[(spriteIndex + frameOffset)], 0);
                    }
                    graphics.setClip(0, 0, viewWidth, viewHeight);
                }
            }
            else
            {
                if ((tileIndex == this.gemIds[0]) || (tileIndex == this.gemIds[1]))
                {
                    if (draw)
                    {
                        j = 15;
                        k = 24;

                        graphics.setClip(x, y, j, k);
                        graphics.drawImage(spriteSheet, x - 31, y, 20);

                        spriteIndex = 9;
                        if (sparklesEnabled)
                        {
                            graphics.setClip(x + offsetX[(spriteIndex + frameOffset)], y + offsetY[(spriteIndex + frameOffset)], 5, 5);
                            graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + frameOffset)], y - 18 + offsetY[(spriteIndex + frameOffset)], 0);
                        }
                        graphics.setClip(0, 0, viewWidth, viewHeight);
                    }
                }
                else {
                    if (((tileIndex == this.exitIds[0]) || (tileIndex == this.exitIds[1])) && (draw))
                    {
                        j = 13;
                        k = 18;

                        graphics.setClip(x, y, j, k);
                        graphics.drawImage(spriteSheet, x - 18, y, 20);

                        spriteIndex = 12;
                        if (sparklesEnabled)
                        {
                            graphics.setClip(x + offsetX[(spriteIndex + frameOffset)], y + offsetY[(spriteIndex + frameOffset)], 5, 5);
                            graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + frameOffset)], y - 18 + offsetY[(spriteIndex + frameOffset)], 0);
                        }
                        graphics.setClip(0, 0, viewWidth, viewHeight);
                    }
                }
            }
        }
    }
}

/**
 * Same item regions and sparkle as drawItem; only the sparkle offsets are indexed with
 * altFrameOffset instead of frameOffset.
 */
public final void drawItemWithOffset(Graphics graphics, int tileIndex, int x, int y, boolean draw)
{
    if (!draw)
        tileIndex *= -1;
    if (tileIndex > this.tileImages.length)
        return;
    int j;
    int k;
    if ((tileIndex == this.doorIds[0]) || (tileIndex == this.doorIds[1]))
    {
        if (draw)
        {
            graphics.setClip(x, y, 20, 16);
            graphics.drawImage(this.spriteSheet, x - 61, y, 20);
            spriteIndex = 0;
            if (sparklesEnabled)
            {
                graphics.setClip(x + offsetX[(spriteIndex + altFrameOffset)], y + offsetY[(spriteIndex + altFrameOffset)], 5, 5);
                graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + altFrameOffset)], y - 18 + offsetY[(spriteIndex + altFrameOffset)], 0);
            }
            graphics.setClip(0, 0, viewWidth, viewHeight);
        }
    }
    else
    {
        if ((tileIndex == this.keyIds[0]) || (tileIndex == this.keyIds[1]))
        {
            if (draw)
            {
                j = 15;
                k = 18;

                graphics.setClip(x, y, j, k);
                graphics.drawImage(spriteSheet, x - 46, y, 20);
                spriteIndex = 3;
                if (sparklesEnabled)
                {
                    graphics.setClip(x + offsetX[(spriteIndex + altFrameOffset)], y + offsetY[(spriteIndex + altFrameOffset)], 5, 5);
                    graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + altFrameOffset)], y - 18 + offsetY[(spriteIndex + altFrameOffset)], 0);
                }
                graphics.setClip(0, 0, viewWidth, viewHeight);
            }
        }
        else
        {
            if ((tileIndex == this.coinIds[0]) || (tileIndex == this.coinIds[1]))
            {
                if (draw)
                {
                    j = 18;
                    k = 20;

                    graphics.setClip(x, y, j, k);
                    graphics.drawImage(spriteSheet, x, y, 20);
                    spriteIndex = 6;
                    if (sparklesEnabled)
                    {
                        graphics.setClip(x + offsetX[(spriteIndex + altFrameOffset)], y + offsetY[(spriteIndex + altFrameOffset)], 5, 5);
                        graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + altFrameOffset)], y - 18 + offsetY[(spriteIndex + altFrameOffset)], 0);
                    }
                    graphics.setClip(0, 0, viewWidth, viewHeight);
                }
            }
            else
            {
                if ((tileIndex == this.gemIds[0]) || (tileIndex == this.gemIds[1]))
                {
                    if (draw)
                    {
                        j = 15;
                        k = 24;

                        graphics.setClip(x, y, j, k);
                        graphics.drawImage(spriteSheet, x - 31, y, 20);
                        spriteIndex = 9;
                        if (sparklesEnabled)
                        {
                            graphics.setClip(x + offsetX[(spriteIndex + altFrameOffset)], y + offsetY[(spriteIndex + altFrameOffset)], 5, 5);
                            graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + altFrameOffset)], y - 18 + offsetY[(spriteIndex + altFrameOffset)], 0);
                        }
                        graphics.setClip(0, 0, viewWidth, viewHeight);
                    }
                }
                else {
                    if (((tileIndex == this.exitIds[0]) || (tileIndex == this.exitIds[1])) && (draw))
                    {
                        j = 13;
                        k = 18;

                        graphics.setClip(x, y, j, k);
                        graphics.drawImage(spriteSheet, x - 18, y, 20);
                        spriteIndex = 12;
                        if (sparklesEnabled)
                        {
                            graphics.setClip(x + offsetX[(spriteIndex + altFrameOffset)], y + offsetY[(spriteIndex + altFrameOffset)], 5, 5);
                            graphics.drawImage(spriteSheet, x - 46 + offsetX[(spriteIndex + altFrameOffset)], y - 18 + offsetY[(spriteIndex + altFrameOffset)], 0);
                        }
                        graphics.setClip(0, 0, viewWidth, viewHeight);
                    }
                }
            }
        }
    }
}

public final void queueItem(Graphics graphics, int tileIndex, int x, int y, int i, int j, Actor actor, boolean isPlainTile)
{
    // The touch runs first, but tileIndex is still the item id, so an item collected now is drawn
    // this frame. Its cell is negative from the next frame on.
    touchItem(i, j, actor, tileIndex);
    if (!isPlainTile)
    {
        Integer tileIdInt = new Integer(tileIndex);
        Integer xInt = new Integer(x);
        Integer yInt = new Integer(y);
        queuedItemIds.addElement(tileIdInt);
        queuedItemXs.addElement(xInt);
        queuedItemYs.addElement(yInt);
    }
}

/**
 * i is the row and j the column. Example: row 10, column 20 is the pixel point (240, 120), and an
 * actor at (260, 100) in a non-zero state is inside the 24-pixel range and collects the item.
 */
public final void touchItem(int i, int j, Actor actor, int tileIndex)
{
    int xThreshold = j * tileSize;
    int yThreshold = i * tileSize;

    if ((actor.posX >= xThreshold - 24) && (actor.posX <= xThreshold + 24) && (actor.posY >= yThreshold - 24) && (actor.posY <= yThreshold + 24) && 
        (actor.state != 0) && (
        (tileIndex == this.doorIds[0]) || (tileIndex == this.keyIds[0]) || (tileIndex == this.coinIds[0]) || (tileIndex == this.gemIds[0]) || (tileIndex == this.exitIds[0]) || (tileIndex == this.doorIds[1]) || (tileIndex == this.keyIds[1]) || (tileIndex == this.coinIds[1]) || (tileIndex == this.gemIds[1]) || (tileIndex == this.exitIds[1])))
    {
        awardItem(tileIndex, i, j, actor);
        // Turns the 1-based cell value negative, which drawLevel reads as already collected.
        tileMap[i][j] *= -1;
    }
    
    // This is checked on every call, so the first cell touched in a frame takes the flag. An empty
    // pending list just clears it.
    if (actor.itemStolen)
    {
        actor.itemStolen = false;
        
        if (Actor.pendingTileIds.isEmpty()) {
            return;
        }
        // awardItem pushes at index 0, so this restores the most recently collected item first.
        Integer iInt = (Integer)Actor.pendingTileIds.elementAt(0);
        Integer jInt = (Integer)Actor.pendingRows.elementAt(0);
        Integer kInt = (Integer)Actor.pendingCols.elementAt(0);
        
        // Stored ids are 0-based, so +1 writes back the positive 1-based cell value and makes the
        // item active again.
        tileMap[jInt.intValue()][kInt.intValue()] = (byte)(iInt.intValue() + 1);
        deductPoints(iInt.intValue());

        Actor.pendingTileIds.removeElementAt(0);
        Actor.pendingRows.removeElementAt(0);
        Actor.pendingCols.removeElementAt(0);
    }
}

/**
 * Removes the item's points and borrows one gold when progress drops below 0. Example: gold 1 and
 * progress 20 minus a key's 50 gives gold 0 and progress 70. With gold 0 the same step yields gold
 * -1, which resets both to 0.
 */
public final void deductPoints(int tileIndex)
{
    if ((tileIndex == this.doorIds[0]) || (tileIndex == this.doorIds[1]))
        this.goldProgress -= this.pointsDoor;
    else if ((tileIndex == this.keyIds[0]) || (tileIndex == this.keyIds[1]))
        this.goldProgress -= this.pointsKey;
    else if ((tileIndex == this.coinIds[0]) || (tileIndex == this.coinIds[1]))
        this.goldProgress -= this.pointsCoin;
    else if ((tileIndex == this.gemIds[0]) || (tileIndex == this.gemIds[1]))
        this.goldProgress -= this.pointsGem;
    else if ((tileIndex == this.exitIds[0]) || (tileIndex == this.exitIds[1])) {
        this.goldProgress -= this.pointsExit;
    }
    if (this.goldProgress < 0) {
        this.gold -= 1;
        this.goldProgress += 100;
    }
    if (this.gold < 0) {
        this.gold = 0;
        this.goldProgress = 0;
    }
}

/**
 * Arguments are column then row, the reverse of the array order. Any failed lookup, including a
 * null map or an index off the map, returns 0, which callers treat as empty space.
 */
public final static int readCollisionCell(int col, int row) {
	try {
		int special;
		// Remember the upper bits of the cell whenever they are set
		lastSpecialValue = (special=(collisionMap[row][col] & 65280))!=0?special>>8:lastSpecialValue;
		return collisionMap[row][col];
	} catch (Exception e) {
		return 0;
	}
}

/**
 * Pushes the item onto Actor's pending lists for touchItem to restore later. Every kind adds 50
 * score, and goldProgress rises by the kind's points. Example: progress 80 plus an exit's 50 gives
 * 130, which becomes one gold and 30.
 */
public final void awardItem(int itemTileIndex, int i, int j, Actor actor)
{
    Integer itemIdInt = new Integer(itemTileIndex);
    Integer iInt = new Integer(i);
    Integer jInt = new Integer(j);
    Actor.pendingTileIds.insertElementAt(itemIdInt, 0);
    Actor.pendingRows.insertElementAt(iInt, 0);
    Actor.pendingCols.insertElementAt(jInt, 0);
    if ((itemTileIndex == this.doorIds[0]) || (itemTileIndex == this.doorIds[1]))
    {
        this.goldProgress += this.pointsDoor;
        score+=50;
    }
    else if ((itemTileIndex == this.keyIds[0]) || (itemTileIndex == this.keyIds[1]))
    {
        this.goldProgress += this.pointsKey;
        score+=50;
    }
    else if ((itemTileIndex == this.coinIds[0]) || (itemTileIndex == this.coinIds[1]))
    {
        this.goldProgress += this.pointsCoin;
        score+=50;
    }
    else if ((itemTileIndex == this.gemIds[0]) || (itemTileIndex == this.gemIds[1]))
    {
        this.goldProgress += this.pointsGem;
        score+=50;
    }
    else if ((itemTileIndex == this.exitIds[0]) || (itemTileIndex == this.exitIds[1])) {
        this.goldProgress += this.pointsExit;
        score+=50;
    }
    if (gateOpen)
        bonus+=100;
    if (this.goldProgress >= 100) {
        this.gold += 1;
        this.goldProgress -= 100;
    }
}

/**
 * Probes collision cells at points 6 pixels apart and updates the actor's flags and position. It
 * returns true on the first horizontal block, a state 50 floor, a state 51 hazard or a landing in
 * states 2 and 3, and false otherwise.
 */
public final boolean resolveCollision(Actor actor, int collMask)
{
        probeX = actor.posX; probeY = actor.posY;
        checkX = probeX; checkY = probeY;

        tileCol = 0; tileRow = 0;
        // Probes the centre column three rows below the actor's top. Besides setting tileValue,
        // the read updates lastSpecialValue.
        tileValue = 0; probeCenterX = probeX + (actor.width >> 1);

        tileCol = probeCenterX / tileW;
        tileRow = checkY / tileH;

        tileRow += 3;
        tileValue = readCollisionCell(tileCol, tileRow);

        /*
         * Floor check for every state except 2 and 3.
         */
        if ((actor.state != 2) && (actor.state != 3))
        {
            // Samples down the centre column from the top to width pixels. Example: width 24
            // checks offsets 0, 6, 12, 18 and 24. A later sample can undo an earlier one, so the
            // last relevant sample decides grounded.
            for (int i = 0; i <= actor.width; i += 6)
            {
                checkY = probeY + i;
                checkX = probeX + (actor.width >> 1);

                tileRow = checkY / tileH;
                tileCol = checkX / tileW;

                tileValue = readCollisionCell(tileCol, tileRow);
                if (tileValue == 0)
                    actor.grounded = false;

                // The values 120, 121, 10 and 15 never count as floor even when bit 0 is set.
                // Example: 3 counts, 2 does not.
                if ((tileValue != 120) && (tileValue != 121) && ((tileValue & flagFloor) != 0) && (tileValue != 10) && (tileValue != 15))
                {
                    // Puts the feet on the cell's top edge and rounds down to a multiple of 12.
                    // Example: row 20 and height 30 give 210, then 204.
                    actor.posY = (tileRow * tileH - actor.height);
                    actor.posY /= tileSize;
                    actor.posY *= tileSize;
                    actor.grounded = true;
                    actor.falling = false;
                }
            }
        }

        /*
         * Horizontal check for direction 0.
         */
        if (((actor.state == 1) || (actor.state >= 2) || (actor.state == 0)) && (actor.facing == 0))
        {
            for (int i = -40; i < actor.width; i += 6)
            {
                checkY = probeY + (actor.height >> 1);
                checkX = probeX + i;

                tileRow = checkY / tileH;
                tileCol = checkX / tileW;

                tileValue = readCollisionCell(tileCol, tileRow);
                if (tileValue != 2)
                    actor.blockedRight = false;

                if ((tileValue == 120) || (tileValue == 121) || ((tileValue & flagBlockRight) == 0) || (tileValue == 10) || (tileValue == 15)) continue;
                actor.blockedRight = true;
                // Puts the actor's right edge at the blocking cell's left edge. Scanning runs left
                // to right, so the leftmost blocking cell wins.
                actor.posX = (tileCol * tileW - actor.width);
                actor.falling = false;
                return true;
            }

        }

        /*
         * Horizontal check for direction 1.
         */
        if (((actor.state == 1) || (actor.state >= 2) || (actor.state == 0)) && (actor.facing == 1))
        {
            // Samples from the actor's left edge to 39 pixels past its width. Example: width 24
            // checks offsets 0 to 60.
            for (int i = 0; i < actor.width + 40; i += 6)
            {
                checkX = probeX + i;
                checkY = probeY + (actor.height >> 1);

                tileRow = checkY / tileH;
                tileCol = checkX / tileW;

                tileValue = readCollisionCell(tileCol, tileRow);
                if (tileValue != 8)
                    actor.blockedLeft = false;

                if ((tileValue == 120) || (tileValue == 121) || ((tileValue & flagBlockLeft) == 0) || (tileValue == 10) || (tileValue == 15)) continue;
                // Puts the actor 2 pixels past the blocking cell's left edge.
                actor.posX = (2 + tileCol * tileW);
                actor.blockedLeft = true;
                actor.falling = false;
                return true;
            }
        }
        /*
         * State 50: floor check below the actor.
         */
        else if (actor.state == 50)
        {
            // States 50 and 51 are at least 2, so these branches run only when facing is not 1.
            // This floor test does not exclude 10 and 15.
            checkY = probeY + actor.height;
            checkX = probeX + (actor.width >> 1);

            tileRow = checkY / tileH;
            tileCol = checkX / tileW;

            tileValue = readCollisionCell(tileCol, tileRow);
            if (tileValue == 0)
                actor.grounded = false;

            if ((tileValue != 120) && (tileValue != 121) && ((tileValue & flagFloor) != 0))
            {
                actor.grounded = true;
                return true;
            }
        }
        else if (actor.state == 51)
        {
            // A single sample at the top centre. Any value with bit 2 set, except 120 and 121,
            // counts as a hit.
            checkY = probeY;
            checkX = probeX + (actor.width >> 1);

            tileRow = checkY / tileH;
            tileCol = checkX / tileW;

            tileValue = readCollisionCell(tileCol, tileRow);
            if ((tileValue != 120) && (tileValue != 121) && ((tileValue & flagHazard) != 0)) {
                return true;
            }
        }
        
        if ((actor.state >= 2) && (actor.state <= 3))
        {
            // Samples down to 30 pixels past the actor's height, and lands only while falling.
            // Landing uses the same rounding as the floor check and resets state to 0.
            for (int i = 0; i <= actor.height + 30; i += 6)
            {
                checkY = probeY + i;
                checkX = probeX + (actor.width >> 1);

                tileRow = checkY / tileH;
                tileCol = checkX / tileW;

                tileValue = readCollisionCell(tileCol, tileRow);
                if ((tileValue != 120) && (tileValue != 121) && (actor.falling) && 
                    ((tileValue & flagFloor) != 0) && (tileValue != 10) && (tileValue != 15))
                {
                    actor.posY = (tileRow * tileH - actor.height);
                    actor.posY /= tileSize;
                    actor.posY *= tileSize;
                    actor.state = 0;
                    actor.falling = false;

                    return true;
                }

                if (tileValue != 0) continue;
                // Any empty cell in the column clears halted, even when a later sample lands.
                actor.halted = false;
            }

        }

        return false;
}

/**
 * The new size changes both the visible row and column counts in drawLevel and the size every clip
 * is reset to.
 */
public final void setViewSize(int width, int height)
{
    viewWidth = width;
    viewHeight = height;
}
}
