/*
 * Checks LevelMap's level-file reading, its item awards and deductions, item pickup with undo, and
 * collision against hand-made grids. Before each test a fresh map gets level 1's item ids and
 * Actor's static pending lists are emptied. LevelMap's tileMap and collisionMap are static too, so
 * each test that uses them sets its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** LevelMap's rules, with the item ids of level 1 (door 14, key 15, coin 9, gem 4, exit 13). */
public class LevelMapTest {
  LevelMap map;

  @Before
  public void level1Items() {
    map = new LevelMap();
    map.loadItemIds(new int[] { 14, 14, 15, 15, 9, 9, 4, 4, 13, 13 });
    Actor.pendingTileIds.removeAllElements();
    Actor.pendingRows.removeAllElements();
    Actor.pendingCols.removeAllElements();
  }

  @Test
  public void readLevelFileReadsRowsOfCommaEndedValues() {
    // With 1, 2, 1 the two-by-two file reads as two rows of two values, keeping the negative -3.
    // loadTileset(0) then gives 54 rows of 64 cells, with markerTile at row 48, column 59, where
    // WinTest finds the gate.
    byte[][] cells = map.readLevelFile("twobytwo.txt", 1, 2, 1);
    assertArrayEquals(new byte[] { 1, -3 }, cells[0]);
    assertArrayEquals(new byte[] { 4, 12 }, cells[1]);
    map.loadTileset(0);
    assertEquals(54, LevelMap.tileMap.length);
    assertEquals(64, LevelMap.tileMap[53].length);
    assertEquals(1, LevelMap.collisionMap[53][63]);
    assertEquals(map.markerTile, LevelMap.tileMap[48][59]);
    assertEquals(1, map.savedTile);
  }

  @Test
  public void pointsCarryIntoKgsBothWays() {
    // Two key items make one kg and 100 score, leaving goldProgress at 0. Once the gate is open, a
    // coin adds 100 bonus and 30 progress.
    map.awardItem(15, 0, 0, null);
    map.awardItem(15, 0, 1, null);
    assertEquals(1, map.gold);
    assertEquals(0, map.goldProgress);
    assertEquals(100, map.score);
    assertEquals(0, map.bonus);
    map.gateOpen = true;
    map.awardItem(9, 0, 2, null);
    assertEquals(100, map.bonus);
    assertEquals(30, map.goldProgress);
    // Each deduction takes 50 and borrows a kg when needed: 1 kg and 30 becomes 0 and 80, and the
    // next two stop at 0 rather than going negative.
    map.deductPoints(13);
    assertEquals(0, map.gold);
    assertEquals(80, map.goldProgress);
    map.deductPoints(13);
    map.deductPoints(13);
    assertEquals(0, map.gold);
    assertEquals(0, map.goldProgress);
  }

  @Test
  public void touchTakesANearItemAndUndoGivesTheNewestBack() {
    LevelMap.tileMap = new byte[3][3];
    LevelMap.tileMap[1][1] = 16;
    LevelMap.tileMap[1][2] = 10;
    Actor player = ActorTest.player(12, 12);
    // A standing player (state 0) takes nothing. A walking one takes the key and the coin, worth
    // 50 + 30 = 80 progress, and their tiles are negated to mark them taken.
    map.touchItem(1, 1, player, 15);
    assertEquals(0, map.gold);
    player.state = 1;
    map.touchItem(1, 1, player, 15);
    map.touchItem(1, 2, player, 9);
    assertEquals(-16, LevelMap.tileMap[1][1]);
    assertEquals(-10, LevelMap.tileMap[1][2]);
    assertEquals(80, map.goldProgress);
    player.itemStolen = true;
    // With itemStolen set, the first call gives back only the newest item, the coin, and takes its
    // 30 away (80 to 50). The second call finds itemStolen cleared and does nothing.
    map.touchItem(0, 0, player, -1);
    map.touchItem(0, 0, player, -1);
    assertFalse(player.itemStolen);
    assertEquals(10, LevelMap.tileMap[1][2]);
    assertEquals(-16, LevelMap.tileMap[1][1]);
    assertEquals(50, map.goldProgress);
    player.posX = 60;
    player.state = 1;
    // At x 60 the player is too far from the coin's cell to take it again.
    map.touchItem(1, 2, player, 9);
    assertEquals(10, LevelMap.tileMap[1][2]);
  }

  @Test
  public void resolveCollisionStandsOnFloorsAndStopsAtWalls() {
    LevelMap.collisionMap = new byte[10][10];
    for (int col = 0; col < 10; col++)
      LevelMap.collisionMap[8][col] = 1;
    Actor player = ActorTest.player(30, 70);
    // Row 8 is solid. A player at y 70 is put at 60, so its 36-pixel height ends at 8 × 12 = 96.
    map.resolveCollision(player, 0);
    assertEquals(60, player.posY);
    assertTrue(player.grounded);
    player.posY = 40;
    player.state = 2;
    // While jumping and not yet falling, the player is not pulled down. Once falling it lands at
    // 60 and stands in state 0.
    map.resolveCollision(player, 2);
    assertEquals(40, player.posY);
    player.falling = true;
    map.resolveCollision(player, 2);
    assertEquals(60, player.posY);
    assertEquals(0, player.state);
    // Collision value 15 does not stop a move. Value 2 blocks to the right, placing x at 5 × 12 −
    // 36 = 24, and value 8 blocks to the left, placing it at 62.
    LevelMap.collisionMap[6][5] = 15;
    map.resolveCollision(player, 0);
    assertEquals(30, player.posX);
    LevelMap.collisionMap[6][5] = 2;
    map.resolveCollision(player, 0);
    assertTrue(player.blockedRight);
    assertEquals(24, player.posX);
    LevelMap.collisionMap[6][5] = 8;
    player.facing = 1;
    map.resolveCollision(player, 0);
    assertTrue(player.blockedLeft);
    assertEquals(62, player.posX);
  }
}
