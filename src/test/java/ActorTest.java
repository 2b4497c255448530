/*
 * Drives Actor's enemy AI and its per-tick animation directly, without the emulator. enemy() and
 * player() build actors with setConstraints and set a few fields by hand, and animate() runs one
 * player tick with the A frame tables. Each test sets a state, frame, position or flag, then calls
 * updateAi, animate or revive and asserts what changed. No level is loaded here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Actor's rules, on actors and a map built here as GameCanvas builds them. */
public class ActorTest {
  /**
   * One map shared by every test here; it is only passed to animate, never filled.
   */
  static LevelMap map = new LevelMap();

  /**
   * waitLimit 10 is what lets updateAi idle for ten calls before it acts on the eleventh, as the
   * attack test counts. sightX 84 is the reach that the position tests measure against.
   */
  static Actor enemy(int x, int y) {
    Actor enemy = new Actor(24, 36, 1);
    enemy.setConstraints(0, 0, 0, 0, x, y);
    enemy.speed = 6;
    enemy.sightX = 84;
    enemy.waitLimit = 10;
    return enemy;
  }

  /**
   * type -1 sets the player apart from the enemy types 0 and 1 that updateAi is tested with below.
   */
  static Actor player(int x, int y) {
    Actor player = new Actor(36, 36, 0);
    player.setConstraints(0, 0, 0, 0, x, y);
    player.type = -1;
    return player;
  }

  /** One tick of the player's movement, as the game loop calls it. */
  static void animate(Actor player) {
    // true with the A tables is the player's form; enemies use false with the B tables, as the
    // kill test does.
    player.animate(true, map, Actor.stateStartFramesA, Actor.frameDxA, Actor.frameDyA);
  }

  @Test
  public void updateAiSendsAnEnemyOutOfRangeBackToItsSpawnCell() {
    Actor enemy = enemy(300, 300);
    enemy.spawnRow = 10;
    enemy.spawnCol = 20;
    enemy.updateAi(player(200, 0), null, 0);
    assertEquals(300, enemy.posX);
    // A player 100 pixels away leaves the enemy at x 300. One 300 pixels away sends it to its
    // spawn cell: column 20 × 12 = 240 and row 10 × 12 = 120.
    enemy.updateAi(player(0, 0), null, 0);
    assertEquals(240, enemy.posX);
    assertEquals(120, enemy.posY);
  }

  @Test
  public void updateAiTurnsAtMarkerCells() {
    // Marker 15 turns an enemy that faces 1 to face 0, and marker 10 turns one that faces 0 to
    // face 1. Either way it keeps walking in state 1.
    for (int marker : new int[] { 15, 10 }) {
      byte[][] cells = new byte[6][4];
      cells[3][1] = cells[4][1] = (byte) marker;
      Actor enemy = enemy(0, 24);
      enemy.facing = marker == 15 ? 1 : 0;
      enemy.updateAi(player(100, 24), cells, 0);
      assertEquals(1, enemy.state);
      assertEquals(marker == 15 ? 0 : 1, enemy.facing);
    }
  }

  @Test
  public void updateAiAttacksAfterWaitLimitOrTurnsBackAndStealsAnItem() {
    // The player is 50 pixels away, inside sightX. Ten calls leave the enemy waiting in state 0.
    // On the eleventh, type 0 attacks (state 4) and adds one hit, while type 1 turns back walking
    // and sets itemStolen.
    for (int type = 0; type <= 1; type++) {
      Actor enemy = enemy(100, 100);
      enemy.type = type;
      Actor player = player(150, 100);
      for (int call = 0; call < 10; call++)
        enemy.updateAi(player, null, 0);
      assertEquals(0, enemy.state);
      enemy.updateAi(player, null, 0);
      if (type == 0) {
        assertEquals(4, enemy.state);
        assertEquals(1, player.hitCount);
      } else {
        assertEquals(1, enemy.state);
        assertTrue(enemy.turning);
        assertTrue(player.itemStolen);
      }
    }
  }

  @Test
  public void updateAiGrabsThePlayerUntilTheyPartBeyondFarX() {
    // A walking player 10 pixels away is grabbed: both flags are set and the player drops to state
    // 0. At 14 pixels apart the grab holds, and at 50 it is released on both.
    Actor enemy = enemy(100, 100);
    Actor player = player(90, 100);
    player.state = 1;
    enemy.updateAi(player, null, 0);
    assertTrue(enemy.grabbing);
    assertTrue(player.grabbing);
    assertEquals(0, player.state);
    player.posX = 114;
    enemy.updateAi(player, null, 0);
    assertTrue(enemy.grabbing);
    player.posX = 150;
    enemy.updateAi(player, null, 0);
    assertFalse(enemy.grabbing);
    assertFalse(player.grabbing);
  }

  @Test
  public void animateWalksBySpeedUnlessBlockedAndFallsATileAtATime() {
    // Walking adds speed 6 (100 to 106). blockedRight stops the next step, and facing 1 walks left
    // back to 100. At y 600 posY stays put, but from y 300 one tick drops it 12, one tile.
    Actor player = player(100, 600);
    player.speed = 6;
    player.state = 1;
    animate(player);
    assertEquals(106, player.posX);
    player.blockedRight = true;
    animate(player);
    assertEquals(106, player.posX);
    player.facing = 1;
    animate(player);
    assertEquals(100, player.posX);
    assertEquals(600, player.posY);
    player.posY = 300;
    animate(player);
    assertEquals(312, player.posY);
  }

  @Test(timeout = 300)
  public void animateRunsAJumpThroughItsFramesThenLands() {
    // The loop sets frameIndex itself, from 5 to 16. Each tick must add that frame's frameDyA to
    // posY, and frames past hopLimit 11 count as falling.
    Actor player = player(100, 500);
    player.hopLimit = 11;
    player.state = 2;
    int y = player.posY;
    for (player.frameIndex = 5; player.frameIndex < 17; player.frameIndex++) {
      y += Actor.frameDyA[player.frameIndex];
      animate(player);
      assertEquals(y, player.posY);
      assertEquals(player.frameIndex > 11, player.falling);
    }
    // the player's own camera, right of and below it, is stepped back toward it on landing
    player.scrollX = player.posX + 200;
    player.scrollY = player.posY + 200;
    animate(player);
    assertTrue(player.scrollX < player.posX);
    assertEquals(0, player.state);
    assertTrue(player.landed);
    assertFalse(player.falling);
  }

  @Test
  public void animateEndsAnAttackAfterAttackDurationPlusOneCalls() {
    // The test advances frameIndex from 29 itself. Eight calls keep state 4, and the ninth returns
    // to 0 and resets attackDuration to 2.
    Actor player = player(100, 600);
    player.state = 4;
    player.frameIndex = 29;
    player.attackDuration = 8;
    for (int call = 0; call < 8; call++) {
      animate(player);
      assertEquals(4, player.state);
      player.frameIndex++;
    }
    animate(player);
    assertEquals(0, player.state);
    assertEquals(2, player.attackDuration);
  }

  @Test
  public void animateHitRecoversBeforeThreeHitsElseCostsALifeAndRespawns() {
    // Under three hits, hit frame 36 ends in standing with all 3 lives. With hitCount 3 the hit
    // runs on at frame 37. At frame 40 it goes to state 6, takes a life, clears hitCount and
    // respawns at column 5 × 12 = 60, row 50 × 12 = 600.
    Actor player = player(300, 600);
    player.spawnCol = 5;
    player.spawnRow = 50;
    player.state = 5;
    player.frameIndex = 36;
    animate(player);
    assertEquals(0, player.state);
    assertEquals(3, player.lives);
    player.state = 5;
    player.hitCount = 3;
    player.frameIndex = 37;
    animate(player);
    assertEquals(5, player.state);
    player.frameIndex = 40;
    animate(player);
    assertEquals(6, player.state);
    assertEquals(2, player.lives);
    assertEquals(60, player.posX);
    assertEquals(600, player.posY);
    assertEquals(0, player.hitCount);
  }

  @Test
  public void animateKillsAHitEnemyAtItsSpawnUntilThePlayerIsFar() {
    // A hit enemy at frame 39 dies and is moved to its spawn (240, 120), and a further tick keeps
    // it there. revive leaves it dead with the player 60 pixels from the spawn, and brings it back
    // at 160.
    Actor enemy = enemy(300, 300);
    enemy.spawnRow = 10;
    enemy.spawnCol = 20;
    enemy.state = 5;
    enemy.frameIndex = 39;
    enemy.animate(false, map, Actor.stateStartFramesB, Actor.frameDxB, Actor.frameDyB);
    assertTrue(enemy.dead);
    assertEquals(240, enemy.posX);
    assertEquals(120, enemy.posY);
    enemy.animate(false, map, Actor.stateStartFramesB, Actor.frameDxB, Actor.frameDyB);
    assertEquals(120, enemy.posY);
    enemy.revive(player(300, 120));
    assertTrue(enemy.dead);
    enemy.revive(player(400, 120));
    assertFalse(enemy.dead);
  }
}
