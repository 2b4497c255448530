/*
 * Holds one game character's position, hitbox, behaviour state and animation frame, for both the
 * player and enemies. For an enemy, updateAi reads tile codes from a collision grid around the
 * actor, compares its position with a target actor, and sets state, facing, frameIndex and an
 * action code. animate then acts on that state: it applies gravity, walks by speed, moves jumps by
 * per-frame delta tables, counts attack ticks, handles hits and respawn, and for the player
 * settles its own scroll position. computeOffsets turns world position into screen offsets against
 * a LevelMap's scroll. The frame tables and pending lists are static and shared by every instance.
 */
import java.util.Vector;

public final class Actor {
	/**
	 * Most exits of updateAi store a distinct number here, such as 4 or 5 for the paired-tile
	 * exits and 21 for the empty-tile walk, so the last branch taken can be told apart.
	 */
	public int action = 0;
	
	/**
	 * World position in pixels. Tiles are tileSize (12) pixels square, so posX 36 lies in column
	 * 3.
	 */
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int state;
	/**
	 * Spawn tile coordinates. Respawn multiplies them by tileSize, so column 5 and row 4 put the
	 * actor at (60, 48).
	 */
	public int spawnCol;
	public int spawnRow;
	/**
	 * When true, animate skips the one-tile gravity drop.
	 */
	public boolean cameraLocked;
	/**
	 * Each blocked flag stops horizontal movement on its side in animate, both for walking and for
	 * frame-delta motion.
	 */
	public boolean blockedRight;
	public boolean blockedLeft;
	/**
	 * Ends state 2 early in animate. State 3 does not check it.
	 */
	public boolean halted;
	/**
	 * A dead actor is skipped entirely by animate until revive clears this.
	 */
	public boolean dead;
	/**
	 * Pixels added to or taken from posX on each animate call in state 1.
	 */
	public int speed;
	/**
	 * The player's own scroll position. animate rounds it to a multiple of 4 after each landing.
	 */
	public int scrollX;
	public int scrollY;
	/**
	 * 0 moves toward larger posX, 1 toward smaller. Frame-delta motion negates frameDx when this
	 * is 1.
	 */
	public int facing;
	/**
	 * The scroll code adds posX - prevX (and posY - prevY) when the position has drifted from the
	 * scroll point.
	 */
	public int prevX;
	public int prevY;
	public int offsetX;
	public int offsetY;
	/**
	 * Byte counter for state 4 in animate. It is reset to 0 whenever the attack state ends.
	 */
	public byte attackTick;
	public boolean falling = false;
	public boolean landed = false;
	/**
	 * animate sets falling once frameIndex is greater than hopLimit in state 2, or greater than
	 * leapLimit in state 3.
	 */
	public int hopLimit;
	public int leapLimit;
	/**
	 * Horizontal reach of updateAi's wait-and-attack check. At 0, only an exactly equal posX
	 * qualifies.
	 */
	public int sightX = 0;
	public int pauseTimer = 0;
	public int attackDuration = 2;
	/**
	 * Raised on the target by each attack that completes in updateAi. In state 5, recovery needs
	 * it below 3; at 3 or more the hurt frames run to the end.
	 */
	public int hitCount = 0;
	/**
	 * Counts updateAi calls spent waiting near the target. Passing waitLimit triggers the attack
	 * or steal and resets it to 0.
	 */
	public int waitCount = 0;
	public int lives = 3;
	/**
	 * 0 makes updateAi grab and attack the target. Any other value turns away and sets the
	 * target's itemStolen instead.
	 */
	public int type = 0;
	/**
	 * Set by a non-zero type after stealing. While set, most of updateAi's turning and waiting
	 * checks are skipped, until the target moves more than 88 px away or more than nearY rows
	 * away.
	 */
	public boolean turning;
	public boolean itemStolen;
	public int waitLimit;
	/**
	 * posY still holds its default 0 when the constructor copies it here.
	 */
	public int startY;
	/**
	 * When true, updateAi's main branch is skipped for this call.
	 */
	public boolean paused;
	/**
	 * These lists are static, so one set is shared by every Actor instance.
	 */
	public static Vector pendingTileIds = new Vector();
	public static Vector pendingRows = new Vector();
	public static Vector pendingCols = new Vector();
	public boolean grounded;
	public boolean collided;
	/**
	 * Set on both actors at once while they are locked together in updateAi, and cleared on both
	 * when they separate.
	 */
	public boolean grabbing;
	public int tileSize = 12;
	/**
	 * Hitbox rectangle in world pixels. collidesWith and isNear test the other actor's posX/posY
	 * point strictly inside it. Moving posX does not move it.
	 */
	public int hitX;
	public int hitY;
	public int hitW;
	public int hitH;
	/**
	 * Collision codes read by updateAi at the actor's column: one row below its row, at its row,
	 * one above and two above.
	 */
	public int tileBelow = 0;
	public int tileHere = 0;
	public int tileAbove = 0;
	public int tileAboveTop = 0;
	/**
	 * Distance thresholds in pixels for updateAi. nearX starts a grab and farX ends it. nearY and
	 * farY bound the vertical gap to the target.
	 */
	public int nearX = 15;
	public int farY = 60;
	/**
	 * Evaluates to 12, because field initializers run in declaration order and tileSize is set
	 * above.
	 */
	public int nearY = tileSize;
	public int farX = 24;

	
	/**
	 * Frame seen on the previous animate call. If frameIndex has not moved since then, a state
	 * other than 0 or 1 drops back to state 0.
	 */
	public int lastFrame = 0;
	public int frameIndex;
	/**
	 * Set A: state s owns frames from stateStartFramesA[s] up to, but not including,
	 * stateStartFramesA[s + 1]. For example, state 1 covers frames 1 to 4 and state 5 covers
	 * frames 31 to 40. The eighth entry, 50, closes state 6, which is why animate may read index
	 * state + 1.
	 */
	public static int[] stateStartFramesA = new int[]{0, 1, 5, 17, 29, 31, 41, 50};
	public static int[] frameOffsetsA = new int[]{0, 23, 47, 69, 94, 177, 177, 177, 177, 0, 0, 0, 27, 27, 27, 177, 177,
			177, 177, 177, 177, 0, 0, 0, 27, 27, 27, 177, 177, 116, 164, 27, 93, 27, 55, 55, 55, 0, 36, 72, 108, 0,
			36, 72, 108, 0, 0, 0, 0, 0, 0};
	public static int[] frameHeightsA = new int[]{0, 0, 0, 0, 0, 35, 35, 35, 35, 36, 36, 36, 34, 34, 34, 35, 35, 35,
			35, 35, 35, 36, 36, 36, 34, 34, 34, 35, 35, 0, 0, 34, 35, 34, 33, 33, 33, 77, 72, 74, 74, 77, 72, 74,
			74, 0, 0, 0, 0, 0, 0};
	public static int[] frameWidthsA = new int[]{23, 24, 22, 25, 22, 29, 29, 29, 29, 27, 27, 27, 28, 28, 28, 29,
			29, 29, 29, 29, 29, 27, 27, 27, 28, 28, 28, 29, 29, 48, 48, 28, 36, 28, 38, 38, 38, 36, 36, 36, 36, 36,
			36, 36, 36, 24, 0, 24, 0, 24, 24};
	public static int[] frameBottomsA = new int[]{36, 34, 33, 33, 33, 29, 29, 29, 29, 41, 41, 41, 38, 38, 38, 29,
			29, 29, 29, 29, 29, 41, 41, 41, 38, 38, 38, 29, 29, 35, 35, 38, 39, 38, 25, 25, 25, 36, 36, 36, 36, 36,
			36, 36, 36, 36, 0, 36, 0, 36, 36};
	public static int[] frameDxA = new int[]{0, 12, 12, 12, 12, -6, 0, 0, 0, 5, 6, 6, 13, 20, -5, 7, 3, -6, 0,
			0, 0, 6, 12, 34, 22, 22, 12, 6, 0, -11, -11, -15, -21, -39, -45, -45, -45, -42, -42, -42, -42, 0, 0, 0,
			0, 0, 0, 0, 0, 0};
	public static int[] frameDyA = new int[]{0, -2, 4, -2, 4, -10, -15, -25, -15, -9, -11, -10, 23, 19, 24, 14, 14,
			-7, 0, 0, 0, -22, -22, 6, 10, 7, 14, 13, 13, 0, 0, -24, -27, -13, 10, 9, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0};
	/**
	 * Set B is the one updateAi writes into frameIndex. Its state 2 spans frames 5 to 12, and at
	 * frame 6 frameDxB gives 6 and frameDyB gives -43, so a right-facing actor moves 6 px right
	 * and 43 px up on that call.
	 */
	public static int[] stateStartFramesB = new int[]{0, 1, 5, 13, 21, 24, 40, 41};
	public static int[] frameOffsetsB = new int[]{0, 27, 55, 81, 114, 140, 173, 173, 173, 201, 201, 201, 140,
			140, 173, 173, 173, 201, 201, 201, 140, 189, 110, 0, 0, 54, 0, 54, 0, 54, 0, 54, 152, 152, 227, 225,
			225, 224, 114, 114, 0};
	public static int[] frameHeightsB = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			40, 90, 89, 36, 35, 36, 35, 36, 35, 36, 35, 39, 39, 0, 84, 84, 41, 33, 58, 0};
	public static int[] frameWidthsB = new int[]{27, 28, 26, 33, 26, 33, 28, 28, 28, 26, 26, 26, 33, 33, 28,
			28, 28, 26, 26, 26, 33, 34, 77, 110, 53, 60, 53, 60, 53, 60, 53, 60, 37, 37, 36, 38, 38, 38, 38, 38, 27};
	public static int[] frameBottomsB = new int[]{36, 35, 33, 34, 33, 32, 39, 39, 39, 40, 40, 40, 32, 32, 39, 39,
			39, 40, 40, 40, 32, 35, 34, 35, 53, 53, 53, 53, 53, 53, 53, 53, 38, 38, 39, 39, 39, 40, 25, 21, 36};
	public static int[] frameDxB = new int[]{0, 12, 12, 12, 12, -6, 6, 8, 8, 14, 20, -5, 7, -6, 12, 18,
			27, 27, 10, 7, 6, 0, -39, -78, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] frameDyB = new int[]{0, -2, 4, -2, 4, 7, -43, -36, -53, 50, 36, 32, 6, -7, -30, -12, 0,
			10, 16, 16, 0, 0, 0, 0, -18, -18, -18, -18, -18, -18, -18, -18, 0, 0, 0, 0, 0, 0, 8, 8, 0};
	/**
	 * Set C has the same start frames and the same frameDx/frameDy values as set B. Only its size
	 * arrays differ, for example a first-frame width of 24 against 27.
	 */
	public static int[] stateStartFramesC = new int[]{0, 1, 5, 13, 21, 24, 40, 41};
	public static int[] frameOffsetsC = new int[]{0, 24, 53, 77, 113, 137, 169, 169, 169, 201, 201, 201, 137,
			137, 169, 169, 169, 201, 201, 201, 137, 190, 110, 0, 0, 54, 0, 54, 0, 54, 0, 54, 153, 153, 227, 225,
			225, 225, 114, 114, 0};
	public static int[] frameHeightsC = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 42, 90, 89, 36, 36, 36, 36, 36, 36, 36, 36, 42, 42, 0, 85, 85, 44, 35, 60, 0};
	public static int[] frameWidthsC = new int[]{24, 29, 24, 36, 24, 32, 32, 32, 32, 26, 26, 26, 32, 32, 32,
			32, 32, 26, 26, 26, 32, 33, 73, 110, 53, 60, 53, 60, 53, 60, 53, 60, 37, 37, 36, 38, 38, 38, 38, 38, 24};
	public static int[] frameBottomsC = new int[]{36, 36, 33, 35, 35, 32, 38, 38, 38, 42, 42, 42, 32, 32, 38,
			38, 38, 42, 42, 42, 32, 35, 35, 35, 53, 53, 53, 53, 53, 53, 53, 53, 38, 38, 39, 39, 39, 40, 25, 21, 36};
	public static int[] frameDxC = new int[]{0, 12, 12, 12, 12, -6, 6, 8, 8, 14, 20, -5, 7, -6, 12, 18,
			27, 27, 10, 7, 6, 0, -39, -78, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static int[] frameDyC = new int[]{0, -2, 4, -2, 4, 7, -43, -36, -53, 50, 36, 32, 6, -7, -30, -12, 0,
			10, 16, 16, 0, 0, 0, 0, -18, -18, -18, -18, -18, -18, -18, -18, 0, 0, 0, 0, 0, 0, 8, 8, 0};

	/**
	 * Restores per-life counters only. Position, state, dead and frameIndex are left as they are.
	 */
	public final void reset() {
		this.turning = false;
		this.itemStolen = false;
		this.pauseTimer = 0;
		this.hitCount = 0;
		this.waitCount = 0;
		this.lives = 3;
	}
	public Actor(int width, int height, int state) {
		this.width = width;
		this.height = height;
		this.state = state;
		this.startY = this.posY;
	}

	/**
	 * Sets position and hitbox together. The hitbox is absolute, so it must be set again whenever
	 * the actor is moved if the collision tests are to follow it.
	 */
	public final void setConstraints(int hitbox_x, int hitbox_y, int hitbox_w, int hitbox_h, int posx, int posy) {
		this.posX = posx;
		this.posY = posy;
		this.hitX = hitbox_x;
		this.hitY = hitbox_y;
		this.hitW = hitbox_w;
		this.hitH = hitbox_h;
	}

	/**
	 * Screen offset is the world position minus the LevelMap scroll. In the player branch the
	 * scrollX and scrollY terms cancel algebraically, so both branches give posX -
	 * levelMap.scrollX and posY - levelMap.scrollY.
	 */
	public final void computeOffsets(LevelMap levelMap, boolean isPlayer) {
		
		if(isPlayer)
		{
		this.offsetX = (this.posX - this.scrollX) - (levelMap.scrollX - this.scrollX);
		this.offsetY = (this.posY - this.scrollY) - (levelMap.scrollY - this.scrollY);
		}
		else
		{
		this.offsetX = this.posX - levelMap.scrollX;
		this.offsetY = this.posY - levelMap.scrollY;
		}
	}

	/**
	 * Either test is enough. Example: this at (200, 48) and the other actor at (290, 55) gives dx
	 * 90 < 100 and dy 7 < 12, so collided becomes true even outside the hitbox. The result is also
	 * stored in collided, which updateAi reads.
	 */
	public final boolean collidesWith(Actor actor) {
		if(actor.posX > this.hitX && actor.posX < this.hitX + this.hitW && actor.posY > this.hitY && actor.posY < this.hitY + this.hitH)
		{
			this.collided = true;
		}
		else if(Math.abs(actor.posX-this.posX)<100 && Math.abs(actor.posY-this.posY)<12)
		{
			this.collided = true;
		}
		else
		{
			this.collided = false;
		}

		return this.collided;
	}

	public final boolean isNear(Actor actor, Actor actor2) {
		// The distance part is false only when both gaps are large. dx 300 with dy 10 still counts
		// as near; only dx over 176 together with dy over 208 fails. updateAi passes this actor as
		// actor2, so the first part tests its own point against its own hitbox.
		return (actor2.posX > this.hitX && actor2.posX < this.hitX + this.hitW && actor2.posY > this.hitY && actor2.posY < this.hitY + this.hitH) || !(Math.abs(actor.posX - this.posX) > 176 && Math.abs(actor.posY - this.posY) > 208);
	}

	public final void updateAi(Actor target,byte[][] collisionMap,int enemyIndex) {
		// Out of range: send the actor back to its spawn point
		if (!this.isNear(target,this) && (this.state == 0 || this.state == 1)) {
			// Only states 0 and 1 are reset, so an actor mid-jump, attacking or hurt keeps its
			// place.
			this.posX = this.spawnCol * this.tileSize;
			this.posY = this.spawnRow * this.tileSize;
			this.state = 0;
			this.frameIndex = Actor.stateStartFramesB[this.state];
		}
		// The decision logic runs only for states 0 and 1 and when not paused. States 2 to 6 are
		// left for animate to finish.
		if(this.state != 2 && this.state != 3 && this.state != 5 && !this.paused && this.state != 4 && this.state != 6)
		{
				// State 0 is promoted to walking at once, so any branch below that sets no state
				// keeps the actor walking.
				if(this.state == 0)
				{

				this.state=1;
				}
				if(this.turning)
				{
					// Leaving the turn: more than 88 px apart horizontally, or more than nearY
					// vertically, clears turning and puts hitCount at 3.
					if(Math.abs(target.posX - this.posX) > 88 || Math.abs(target.posY - this.posY) > this.nearY)
					{
						this.state=1;
						this.hitCount = 3;
						this.turning=false;
					}
				}
				// The return value is not needed here; the branches below read the collided field
				// it sets.
				this.collidesWith(target);
				int targetCenterX = target.posX + (target.width >> 1);
				int centerX = this.posX + (this.width >> 1);
				// row is the tile row just under the actor's top edge, and col is the column of its
				// horizontal centre. Example: posY 48, posX 30, width 29 gives row = 60/12 = 5 and
				// col = 44/12 = 3.
				int row = (this.posY + this.tileSize) / this.tileSize;
				int col = centerX / this.tileSize;
				// Reaching the spawn row clears grounded. grounded is set only by the paired-tile
				// exits just below.
				if(row == this.spawnRow){
					this.grounded=false;
				}

				int targetDy;

                {

					this.tileBelow = 0;
					this.tileHere = 0;
					this.tileAbove = 0;
					this.tileAboveTop = 0;
					if (collisionMap != null) {
						// Lookups run in order: below, here, above, two above. If an index is out
						// of range, the fields already read keep their values and the rest stay 0.
						// Example: at row = 1, tileAboveTop (row -1) stays 0 but the other three
						// are set.
						try {
							this.tileBelow = collisionMap[row + 1][col];
							this.tileHere = collisionMap[row][col];
							this.tileAbove = collisionMap[row - 1][col];
							this.tileAboveTop = collisionMap[row - 2][col];
						} catch (Exception _ex) {
						}
					}

					targetDy = target.posY - this.posY;

				}

				// These tile checks come before the target is considered, so standing on a
				// matching pair of codes returns at once. Code 15 gives facing 0 and action 4;
				// code 10 gives facing 1 and action 5.
				if(this.tileBelow == 15 && this.tileHere == 15)
				{
					this.state=1;
					this.frameIndex = Actor.stateStartFramesB[this.state];
					this.facing = 0;
                    this.grounded = true;
                    this.action = 4;
					return;
				}
				else if(this.tileBelow == 10 && this.tileHere == 10)
				{
					this.state=1;
					this.frameIndex = Actor.stateStartFramesB[this.state];
					this.facing = 1;
                    this.grounded = true;
                    this.action = 5;
                    return;
				}
				else if(this.tileAbove == 120 && this.facing == 0)
				{
	                if(this.tileBelow == 120)
	                {
	                    this.state=2;
	                }
	                else if(this.tileBelow == 121)
	                {
	                    this.state=3;
	                }
					this.frameIndex = Actor.stateStartFramesB[this.state];
					return;
				}
				else if(this.tileAbove == 121 && this.facing == 1)
				{
	                if(this.tileBelow == 120)
	                {
	                    this.state=2;
	                }
	                else if(this.tileBelow == 121)
	                {
	                    this.state=3;
	                }
					this.frameIndex = Actor.stateStartFramesB[this.state];
					return;
				}

				else if(this.collided)
				{
					// Grabbing needs the centres within nearX, the rows within nearY, this actor
					// not dead and of type 0. Both actors are flagged, and the target is
					// forced to state 0.
					if(Math.abs(targetCenterX - centerX) <= this.nearX && (Math.abs(target.posY - this.posY) < this.nearY) && !this.grabbing && (this.type) == 0 && !this.dead)
					{
                        this.grabbing = true;
                        target.grabbing = true;
                        target.state = 0;
                        this.frameIndex = Actor.stateStartFramesB[this.state];
                        // Tile codes 15 or 120 at the actor's row give facing 0; codes 10 or 121
                        // give facing 1. Other codes keep the current facing.
                        if(this.tileHere == 15 || this.tileHere == 120)
                        {
                        	this.state=1;
                        	this.frameIndex = Actor.stateStartFramesB[this.state];
                        	this.facing = 0;
                        }
                        else if(this.tileHere == 10 || this.tileHere == 121)
                        {
                        	this.state=1;
                        	this.frameIndex = Actor.stateStartFramesB[this.state];
                        	this.facing = 1;
                        }
                        this.action = 1;
                        return;
					}

					else if(this.grabbing)
					{
						// Grabbing starts when the centres are within nearX (15) and ends only
						// when they are more than farX (24) apart. Between 15 and 24 the actor
						// stays in the grabbing branch.
						if(Math.abs(targetCenterX - centerX) > this.farX) {
                            this.grabbing = false;
                            target.grabbing = false;
                            this.state=1;

                            if(this.tileHere == 120) {
                                this.facing = 0;
                            }

                            else if(this.tileHere == 121) {
                                this.facing = 1;
                            }
                        }
                        this.action = 2;
                        return;
					}

					else if(Math.abs(target.posX - this.posX) <= this.sightX && Math.abs(targetDy) < this.nearY && this.state != 4 && !this.turning)
				    {
                        // Each tick spent here counts toward waitLimit. On passing it, a
                        // type 0 actor goes to state 4 and raises the target's hitCount.
                        // A type 1 actor turns round instead and sets the target's itemStolen.
                        this.waitCount++;
                        this.state=0;

                        if(target.posX < this.posX) {
                            this.facing = 1;
                        }

                        else {
                            this.facing = 0;
                        }

                        if(this.waitCount > this.waitLimit && !this.dead) {

                            this.waitCount = 0;

                            if(this.type == 0) {
                                this.state=4;

                                target.hitCount++;
                                this.frameIndex = Actor.stateStartFramesB[this.state];
                                if(target.posX > this.posX) {
                                    this.facing = 0;
                                }

                                else {
                                    this.facing = 1;
                                }

                            }

                            else {
                                this.turning = true;
                                target.itemStolen = true;
                                if(this.tileHere == 15 || this.tileHere == 120)
                                {
                                this.facing = 0;
                                }
                                else if(this.tileHere == 10 || this.tileHere == 121)
                                {
                                this.facing = 1;
                                }
                                this.state = 1;
                            }
                            return;
                        }

                        this.action = 3;
                        return;
					}

					// Reached while colliding but neither grabbing nor waiting. The branch taken
					// depends on the tile under the actor.
					switch(this.tileBelow)
					{
					case 0:
						// Facing follows the target only while the vertical gap is within nearY;
						// otherwise the actor keeps its heading.
						if(!this.turning && !this.grounded)
						{
							if(Math.abs(target.posX - this.posX) > this.farX && Math.abs(targetDy) < this.nearY)
							{
								this.state=1;
								if(target.posX >= this.posX && Math.abs(targetDy) <= this.nearY) {
									this.facing = 0;
								}
								else if(Math.abs(targetDy) <= this.nearY) {
									this.facing = 1;
								}
							}
							else
							{
								this.state=1;
								if(target.posX >= this.posX && Math.abs(targetDy) < this.nearY) {
									this.facing = 0;
								}
								else if(Math.abs(targetDy) <= this.nearY) {
									this.facing = 1;
								}
							}
						}
						else
						{
							this.state=1;
						}
						// Pixel edges that force a turn: at 708 or beyond the actor faces 1, at 26
						// or below it faces 0. The second test runs last, so it wins.
						if(this.posX >= 708) {
							this.facing = 1;
						}
						if(this.posX <= 26) {
							this.facing = 0;
						}
						this.action = 21;
						break;
					case 10:
						this.state=1;
						this.facing = 1;
						this.frameIndex = Actor.stateStartFramesB[this.state];
						this.action = 20;
						break;
					case 15:
						this.state=1;
						this.facing = 0;
						this.frameIndex = Actor.stateStartFramesB[this.state];
						this.action = 19;
						break;
					// On code 120 the checks run in order: climbing toward a target more than farY
					// above, then a grounded climb (action 8). If the target is not in state 2 or
					// 3, they continue with climb (10), walk away downward (11), chase beyond farX
					// (12), and wait-then-attack (13). If the target is in state 2 or 3, the actor
					// idles with action 9.
					case 120:
						if(this.tileBelow == 121 || this.tileBelow == 120)
						{
							if(target.posY < this.posY && Math.abs(targetDy) > this.farY)
							{
								if(this.tileBelow == 121 && this.facing == 1)
								{
									this.state=2;
									this.frameIndex = Actor.stateStartFramesB[this.state];
									this.action = 6;
									return;
								}
								if(this.tileBelow == 120 && this.facing == 0)
								{
									this.state=2;
									this.frameIndex = Actor.stateStartFramesB[this.state];
									this.action = 7;
									return;
								}
							}
							else if(!this.turning && !this.grounded)
							{
								if(this.tileHere == 121) {
									this.facing = 1;
								}
								else if(this.tileHere == 120) {
									this.facing = 0;
								}
							}
							if(Math.abs(target.posX - this.posX) >= this.nearX) {
								this.turning = false;
							}
							this.action = 25;
						}
						// Example: target 20 px above, with nearY 12, while grounded. The tile two
						// rows up picks the facing and state 2 starts.
						if(this.grounded && Math.abs(targetDy) > this.nearY && target.posY < this.posY)
						{
							if(this.tileAboveTop == 120) {
								this.facing = 0;
							}
							else if(this.tileAboveTop == 121) {
								this.facing = 1;
							}
							this.state=2;
							this.frameIndex = Actor.stateStartFramesB[this.state];
							this.action = 8;
							return;
						}
						if(target.state != 2 && target.state != 3)
						{
							if(Math.abs(targetDy) > this.farY && target.posY < this.posY)
							{
								if(this.tileAboveTop == 120) {
									this.facing = 0;
								}
								else if(this.tileAboveTop == 121) {
									this.facing = 1;
								}
								this.state=2;
								this.frameIndex = Actor.stateStartFramesB[this.state];
								this.action = 10;
								return;
							}
							if(Math.abs(targetDy) >= this.farY && target.posY > this.posY)
							{
								// Going down, the facing is taken opposite to the code at the
								// actor's row: 120 gives facing 1 and 121 gives facing 0.
								this.state=1;
								if(this.tileHere == 120) {
									this.facing = 1;
								}
								else if(this.tileHere == 121) {
									this.facing = 0;
								}
								this.action = 11;
								return;
							}
							if(Math.abs(target.posX - this.posX) > this.farX && !this.turning)
							{
								this.state=1;
								if(!this.grounded)
								{
									if(target.posX >= this.posX && Math.abs(targetDy) <= this.nearY) {
										this.facing = 0;
									}
									else if(Math.abs(targetDy) <= this.nearY) {
										this.facing = 1;
									}
								}
								this.action = 12;
								return;
							}
							if(this.state != 4 && !this.turning)
							{
								this.waitCount++;
								this.state=0;

								if(target.posX < this.posX) {
									this.facing = 1;
								}
								else {
									this.facing = 0;
								}

								if(this.waitCount > this.waitLimit && !this.dead) {
									this.waitCount = 0;

									if(this.type == 0) {
										this.state=4;
										target.hitCount++;
										this.frameIndex = Actor.stateStartFramesB[this.state];
										if(target.posX > this.posX && Math.abs(targetDy) <= this.nearY) {
											this.facing = 0;
										}
										else if(Math.abs(targetDy) <= this.nearY) {
											this.facing = 1;
										}
									}
									else {
										this.turning = true;
										target.itemStolen = true;
										if(this.facing == 1) {
											this.facing = 0;
										}
										else {
											this.facing = 1;
										}
										this.state = 1;
									}
									this.action = 13;
									return;
								}
							}
							break;
						}
						this.state=0;
						this.action = 9;
						return;
					case 121:
						// On code 121: a vertical gap within nearY starts state 3 (15), at least
						// farY walks (16), a horizontal gap beyond farX walks by the row tile
						// (17), and otherwise the actor waits to attack (18). Example: dy 30 falls
						// between 12 and 60, so with dx 40 > 24 the result is action 17.
						if(target.state != 2 && target.state != 3)
						{
							if(Math.abs(targetDy) <= this.nearY)
							{
								if(this.tileAboveTop == 120) {
									this.facing = 0;
								}
								else if(this.tileAboveTop == 121) {
									this.facing = 1;
								}
								this.state=3;
								this.frameIndex = Actor.stateStartFramesB[this.state];
								this.action = 15;
								return;
							}
							if(Math.abs(targetDy) >= this.farY)
							{
								this.state=1;
								if(target.posX >= this.posX && Math.abs(targetDy) <= this.nearY) {
									this.facing = 0;
								}
								else if(Math.abs(targetDy) <= this.nearY) {
									this.facing = 1;
								}
								this.action = 16;
								return;
							}
							if(Math.abs(target.posX - this.posX) > this.farX)
							{
								if(this.tileHere == 15 || this.tileHere == 120)
								{
									this.state=1;
									this.frameIndex = Actor.stateStartFramesB[this.state];
									this.facing = 0;
								}
								else if(this.tileHere == 10 || this.tileHere == 121)
								{
									this.state=1;
									this.frameIndex = Actor.stateStartFramesB[this.state];
									this.facing = 1;
								}
								this.action = 17;
								return;
							}
							if(this.state != 4 && !this.turning)
							{
								this.waitCount++;
								this.state=0;

								if(target.posX < this.posX) {
									this.facing = 1;
								}
								else {
									this.facing = 0;
								}

								if(this.waitCount > this.waitLimit && !this.dead) {
									this.waitCount = 0;

									if(this.type == 0) {
										this.state=4;
										target.hitCount++;
										this.frameIndex = Actor.stateStartFramesB[this.state];
										if(target.posX > this.posX) {
											this.facing = 0;
										}
										else {
											this.facing = 1;
										}
									}
									else {
										this.turning = true;
										target.itemStolen = true;
										if(this.facing == 1) {
											this.facing = 0;
										}
										else {
											this.facing = 1;
										}
										this.state = 1;
										this.frameIndex = Actor.stateStartFramesB[this.state];
									}
									this.action = 18;
									return;
								}
							}
							this.action = 18;
							break;
						}
						// The target is in state 2 or 3, so the actor stands still with action 14.
						this.state=0;
						this.action = 14;
						return;
					default:
						break;
					}
					return;
				}

				else if(this.tileHere == 15 && !this.turning)
				{
	                this.state=1;
	                this.facing = 0;
				}

				else if(this.tileHere == 10 && !this.turning)
				{
	                this.state=1;
	                this.facing = 1;
				}

				else if(this.tileHere == 120 && !this.turning)
				{
	                this.state=1;
				}

				else if(this.tileHere == 121 && !this.turning)
				{
	                this.state=1;
				}
                this.action = 22;
				return;
		}
	}

	public final void revive(Actor target) {
		// A dead enemy has been placed at its spawn point. It comes back once the target is more
		// than 128 px away horizontally; for example, a gap of 130 revives it and a gap of 128
		// does not.
		if(this.dead && Math.abs(target.posX - this.posX) > 128) {
			this.dead = false;
		}
	}

    /**
     * stateStartFrames must hold at least state + 2 entries. frameDx and frameDy are
     * indexed by frameIndex.
     */
    public final void animate(boolean isPlayer, LevelMap levelMap, int[] stateStartFrames, int[] frameDx, int[] frameDy) {

		// Dead actors get no gravity, motion or frame handling at all.
		if (!this.dead) {
			// Resetting to frame 0 matches stateStartFrames[0], which is 0 in all three table
			// sets.
			if (this.lastFrame == this.frameIndex && this.state != 0 && this.state != 1) {
				this.state = 0;
				this.frameIndex = 0;
			}

			this.lastFrame = this.frameIndex;
            // Gravity: drop one tile per call while the bottom plus one tile stays above
            // mapHeight. States 2 and 3 take their vertical motion from frameDy instead.
            if (this.posY + this.height + this.tileSize < levelMap.mapHeight) {
                // Example: mapHeight 240, height 36, posY 191 gives 191 + 36 + 12 = 239 < 240, so
                // posY becomes 203. The next call gives 251, which is not below 240, so the drop
                // stops.
                if (!this.cameraLocked && this.state != 2 && this.state != 3) {
                	this.posY += this.tileSize;
                }
            }

			switch (this.state) {
                case 0:
                	// State 0 pins the frame to its first entry, so it shows a single still frame.
                	this.frameIndex = stateStartFrames[this.state];
                    break;
                case 1:
                	if (this.facing == 0) {
                		// Wraps the walk cycle. In set B, state 1 spans frames 1 to 4, so reaching
                		// frame 5 sends it back to 1.
                		if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                			this.frameIndex = stateStartFrames[this.state];
                        }
                        // Moving toward larger posX stops while the right edge plus one tile would
                        // reach mapWidth. Moving toward smaller posX needs only posX > 0.
                        if (this.posX + this.width + this.tileSize < levelMap.mapWidth && !this.blockedRight) {
                        	this.posX += this.speed;
                        }
                        break;
                    } else if (this.facing == 1) {
                    	if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                    		this.frameIndex = stateStartFrames[this.state];
                        }
                        if (this.posX > 0 && !this.blockedLeft) {
                            this.posX -= this.speed;
                        }

                        break;
                    }
                    break;
                case 2:
                    if (this.facing == 1) {
                        // State 2 ends when its frames run out or halted is set. Either way the
                        // actor lands in state 0 with falling and halted cleared.
                        if (this.frameIndex >= stateStartFrames[this.state + 1] || this.halted) {
	            // Camera settling, for the player only. scroll first follows the position delta,
	            // then steps by 4 until about half a width from the position, then rounds down to
	            // a multiple of 4. Example: width 28 (half 14), posX 100, scrollX 130 steps to
	            // 126, 122, 118 and 114, then 114 / 4 * 4 gives 112.
	            if (isPlayer) {
		if (Math.abs(this.posX - this.scrollX) > this.width >> 1 || Math.abs(this.posX - this.scrollX + this.width) > this.width >> 1) {
			this.scrollX += this.posX - this.prevX;
		}

		if (Math.abs(this.posY - this.scrollY) > this.height >> 1 || Math.abs(this.posY - this.scrollY + this.height) > this.width >> 1) {
			this.scrollY += this.posY - this.prevY;
		}

		// The shift binds after the additions, so this halves scrollY - posY + height and compares
		// it with half the width, not half the height.
		while (Math.abs(this.scrollY - this.posY + this.height >> 1) > this.width >> 1) {
			this.scrollY += this.scrollY - this.posY + this.height > 0 ? -4 : 4;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) < this.width >> 1) {
			this.scrollY -= 4;
		}

		while (Math.abs(this.scrollX - this.posX) > this.width >> 1) {
			this.scrollX += this.scrollX > this.posX ? -4 : 4;
		}

		while (Math.abs(this.scrollX - this.posX) < this.width >> 1) {
			this.scrollX -= 4;
		}

		// Integer division truncates toward zero, so 37 becomes 36 and -37 becomes -36.
		this.scrollX /= 4;
		this.scrollX *= 4;
		this.scrollY /= 4;
		this.scrollY *= 4;
	}
                            this.landed = true;
                            this.state=0;

	    this.frameIndex = stateStartFrames[this.state];
                            this.falling = false;
                            this.halted = false;
                            break;
                        }
                        // The facing 1 side applies the deltas only while posX is strictly between
                        // 0 and mapWidth. The facing 0 side below applies them without that bound.
                        if (this.posX > 0 && this.posX < levelMap.mapWidth) {
                            if (!this.blockedLeft) {
                                this.posX += frameDx[this.frameIndex] * -1;
                            }

                            this.posY += frameDy[this.frameIndex];
                        }
                        // falling rises once frameIndex passes hopLimit; state 3 uses leapLimit
                        // instead.
                        if (this.frameIndex > this.hopLimit) {
                            this.falling = true;
                        }

                        break;
                    } else if (this.facing == 0) {
                        if (this.frameIndex >= stateStartFrames[this.state + 1] || this.halted) {
		// Same camera settling as on the facing 1 side, run before the landing clears the state.
		if (isPlayer) {
		if (Math.abs(this.posX - this.scrollX) > this.width >> 1 || Math.abs(this.posX - this.scrollX + this.width) > this.width >> 1) {
			this.scrollX += this.posX - this.prevX;
		}

		if (Math.abs(this.posY - this.scrollY) > this.height >> 1 || Math.abs(this.posY - this.scrollY + this.height) > this.width >> 1) {
			this.scrollY += this.posY - this.prevY;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) > this.width >> 1) {
			this.scrollY += this.scrollY - this.posY + this.height > 0 ? -4 : 4;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) < this.width >> 1) {
			this.scrollY -= 4;
		}

		while (Math.abs(this.scrollX - this.posX) > this.width >> 1) {
			this.scrollX += this.scrollX > this.posX ? -4 : 4;
		}

		while (Math.abs(this.scrollX - this.posX) < this.width >> 1) {
			this.scrollX -= 4;
		}

		this.scrollX /= 4;
		this.scrollX *= 4;
		this.scrollY /= 4;
		this.scrollY *= 4;
	}
                            this.landed = true;
                            this.state=0;

	    this.frameIndex = stateStartFrames[this.state];
                            this.falling = false;
                            this.halted = false;

                            break;
                        }

                        if (!this.blockedRight) {
                            // Applied before the hopLimit check, so the frame that sets falling
                            // has already moved the actor.
                            this.posX += frameDx[this.frameIndex];
                        }

                        this.posY += frameDy[this.frameIndex];
                        if (this.frameIndex > this.hopLimit) {
                            this.falling = true;
                        }
                    }
                    break;
                case 3:
			        // Prints the current frame to standard output on every state 3 call.
			        System.out.println("Leaping "+this.frameIndex);
                    if (this.facing == 1) {
                        // State 3 ends only when its frames run out. halted is not read here and
                        // is not cleared on landing.
                        if (this.frameIndex >= stateStartFrames[this.state + 1]) {
		if (isPlayer) {
		if (Math.abs(this.posX - this.scrollX) > this.width >> 1 || Math.abs(this.posX - this.scrollX + this.width) > this.width >> 1) {
			this.scrollX += this.posX - this.prevX;
		}

		if (Math.abs(this.posY - this.scrollY) > this.height >> 1 || Math.abs(this.posY - this.scrollY + this.height) > this.width >> 1) {
			this.scrollY += this.posY - this.prevY;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) > this.width >> 1) {
			this.scrollY += this.scrollY - this.posY + this.height > 0 ? -4 : 4;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) < this.width >> 1) {
			this.scrollY -= 4;
		}

		while (Math.abs(this.scrollX - this.posX) > this.width >> 1) {
			this.scrollX += this.scrollX > this.posX ? -4 : 4;
		}

		while (Math.abs(this.scrollX - this.posX) < this.width >> 1) {
			this.scrollX -= 4;
		}

		this.scrollX /= 4;
		this.scrollX *= 4;
		this.scrollY /= 4;
		this.scrollY *= 4;
	}
		   this.landed = true;
                            this.state=0;

	    this.frameIndex = stateStartFrames[this.state];
                            this.falling = false;
                            break;
                        }
                        if (this.posX > 0 && this.posX < levelMap.mapWidth) {
                            if (!this.blockedLeft) {
                                this.posX += frameDx[this.frameIndex] * -1;
                            }

                            this.posY += frameDy[this.frameIndex];
                        }
                        if (this.frameIndex > this.leapLimit) {
                            this.falling = true;
                        }

                        break;
                    } else if (this.facing == 0) {
                        if (this.frameIndex >= stateStartFrames[this.state + 1]) {
		if (isPlayer) {
		if (Math.abs(this.posX - this.scrollX) > this.width >> 1 || Math.abs(this.posX - this.scrollX + this.width) > this.width >> 1) {
			this.scrollX += this.posX - this.prevX;
		}

		if (Math.abs(this.posY - this.scrollY) > this.height >> 1 || Math.abs(this.posY - this.scrollY + this.height) > this.width >> 1) {
			this.scrollY += this.posY - this.prevY;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) > this.width >> 1) {
			this.scrollY += this.scrollY - this.posY + this.height > 0 ? -4 : 4;
		}

		while (Math.abs(this.scrollY - this.posY + this.height >> 1) < this.width >> 1) {
			this.scrollY -= 4;
		}

		while (Math.abs(this.scrollX - this.posX) > this.width >> 1) {
			this.scrollX += this.scrollX > this.posX ? -4 : 4;
		}

		while (Math.abs(this.scrollX - this.posX) < this.width >> 1) {
			this.scrollX -= 4;
		}

		this.scrollX /= 4;
		this.scrollX *= 4;
		this.scrollY /= 4;
		this.scrollY *= 4;
	}
		   this.landed = true;
                            this.state=0;

	    this.frameIndex = stateStartFrames[this.state];
                            this.falling = false;
                            break;
                        }

                        if (!this.blockedRight) {
                            this.posX += frameDx[this.frameIndex];
                        }

                        this.posY += frameDy[this.frameIndex];
                        if (this.frameIndex > this.leapLimit) {
                            this.falling = true;
                        }
                    }

                    break;
                case 4:
                    // For the player, frameIndex loops inside state 4's frames until attackTick
                    // passes attackDuration; the facing only changes which branch runs.
                    if (isPlayer) {
                        	if (this.facing == 0) {
                        		if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                        			this.frameIndex = stateStartFrames[this.state];
                                }

                                // attackTick is a byte counter. With attackDuration at 2, the state ends
                                // on the third call, and attackDuration is put back to 2.
                                this.attackTick++;
                                if (this.attackTick > this.attackDuration) {
                                    this.state=0;
                                    this.attackTick = 0;
                                    this.attackDuration = 2;
                                }
                            }

                        	if (this.facing == 1) {
                        		if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                        			this.frameIndex = stateStartFrames[this.state];
                                }

                                this.attackTick++;
                                if (this.attackTick > this.attackDuration) {
                                    this.state=0;
                                    this.attackTick = 0;
                                    this.attackDuration = 2;
                                }
                            break;
                            }
                    } else {
                        if (this.facing == 0) {
                        	if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                        		this.frameIndex = stateStartFrames[this.state];
                            }

                            this.attackTick++;
                            // Without isPlayer the limit is fixed, so the state ends on the fourth
                            // call.
                            if (this.attackTick > 3) {
                                this.state=0;
                                this.attackTick = 0;
                            }
                        }

                    if (this.facing == 1) {
                    		if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                    			this.frameIndex = stateStartFrames[this.state];
                            }

                            this.attackTick++;
                            if (this.attackTick > 3) {
                                this.state=0;
                                this.attackTick = 0;
                            }
                            break;
                        }
                    }
                    break;
                case 5:
                    // Enemy hurt path. The death check comes first, so the last frame wins over
                    // recovery.
                    if (!isPlayer) {
                        // The last frame of state 5 is start[6] - 1. Reaching it sends the actor
                        // to its spawn point, marks it dead and clears hitCount.
                        if (this.frameIndex >= stateStartFrames[this.state + 1] - 1) {
                            this.state=1;

                            // The code at the actor's row picks the walking facing. frameIndex is
                            // then overwritten below with the passed table's state 1 start, which
                            // is 1 in all three sets.
                            if (this.tileHere == 15 || this.tileHere == 120)
                            {
                            this.state=1;
                            this.frameIndex = Actor.stateStartFramesB[this.state];
                            this.facing = 0;
                            }
                            else if(this.tileHere == 10 || this.tileHere == 121)
                            {
                            this.state=1;
                            this.frameIndex = Actor.stateStartFramesB[this.state];
                            this.facing = 1;
                            }
                            this.hitCount = 0;
                            this.posX = this.spawnCol * this.tileSize;
                            this.posY = this.spawnRow * this.tileSize;
                            this.dead = true;
                            this.frameIndex = stateStartFrames[this.state];

                            // A non-zero type also loses turning, so after revival it goes back to
                            // waiting rather than fleeing.
                            if(this.type == 1) {
                                this.turning = false;
                            }

                            return;
                        }

                        // Recovery after 8 frames happens only while hitCount is below 3.
                        if (this.frameIndex >= stateStartFrames[this.state] + 8 && this.hitCount < 3) {
                        	this.state=1;
                            if (this.tileHere == 15 || this.tileHere == 120)
                            {
                            this.state=1;
                            this.frameIndex = Actor.stateStartFramesB[this.state];
                            this.facing = 0;
                            }
                            else if(this.tileHere == 10 || this.tileHere == 121)
                            {
                            this.state=1;
                            this.frameIndex = Actor.stateStartFramesB[this.state];
                            this.facing = 1;
                            }
                        	this.frameIndex = stateStartFrames[this.state];
                        }
                    } else {
                        // Example with set A: state 5 spans frames 31 to 40. With hitCount 2,
                        // frame 36 returns the player to state 0. With hitCount 3 it runs to frame
                        // 40, loses a life and moves to state 6 at the spawn point.
                        if (this.frameIndex >= stateStartFrames[this.state + 1] - 1) {
                            this.state=6;
                            --this.lives;

                            this.posX = this.spawnCol * this.tileSize;
                            this.posY = this.spawnRow * this.tileSize;
                            this.frameIndex = stateStartFrames[this.state];
                            this.hitCount = 0;

                            return;
                        }

                        // The player recovers to state 0 after 5 frames, where enemies need 8 and
                        // recover to state 1.
                        if (this.frameIndex >= stateStartFrames[this.state] + 5 && this.hitCount < 3) {
                            this.state=0;
                            this.frameIndex = stateStartFrames[this.state];

                            return;
                        }
                    }
                    break;
                case 6:
                    // State 6 waits through its frames, which are 41 to 49 in set A, then returns
                    // to state 0 facing 0 at frame 0.
                    if (this.frameIndex >= stateStartFrames[this.state + 1]) {
                        this.state=0;
                        this.facing = 0;
                        this.frameIndex = stateStartFrames[this.state];
                    }
                    break;
            }

            return;
        }
    }

}
