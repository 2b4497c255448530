/*
 * Keeps one enemy's position, size, facing and integer state, and drives that state from the tile
 * codes around it and from the position of another entity `t`. `update` reads up to four tile
 * codes from the byte map and `t`'s distances, then chooses `state`, `facing` and the flags
 * `paired`, `stalled` and `touching`. `advanceFrame` applies gravity and moves the enemy according
 * to `state`. It uses `s1` for per-state frame bounds and `s2`/`s3` for per-frame steps. It also
 * returns finished animations to state 0 and resets `frame`, but never advances `frame` itself.
 * The static tables at the end are indexed by state or by frame, and `update` reads
 * `stateBaseFrames` directly.
 */
import java.util.Vector;

public final class Enemy {

	public int posX, posY, width, height, state, tileCol, tileRow;
	public boolean fallBlocked, blockedRight, blockedLeft, frozen, inactive;
	public int speed, scrollX, scrollY, facing, prevX, prevY, screenX, screenY;
	public byte counter;
	public boolean atLimit = false, cycleDone = false;
	public int limitA, limitB;
	public int range = 0;
	public int unusedS = 0;
	public int maxCount = 2;
	public int hitCount = 0;
	public int chaseCount = 0;
	public int livesLeft = 3;
	public int mode = 0;
	public boolean stalled;
	public boolean partnerStalled;
	public int patience;
	public int startY;
	public boolean disabled;
	/**
	 * These three vectors are static, so every Enemy instance shares them. No method shown here
	 * reads or changes them.
	 */
	public static Vector active = new Vector();
	public static Vector pool  = new Vector();
	public static Vector spawnQueue = new Vector();
	public boolean onTrigger;
	public boolean touching;
	public boolean paired;
	public int zoneX, zoneY, zoneW, zoneH;
	public int tileBelow = 0, tileHere = 0, tileAbove = 0, tileTop = 0;
	/**
	 * These are pixel thresholds used by `update`. For example, pairing needs the two horizontal
	 * centres within `reachX` (10), and `t` must count as above or below by more than `reachY`
	 * (40) before the enemy turns toward it.
	 */
	public int reachX = 10, reachY = 40, tolY = 8, tolX = 18;
	public boolean targetSet = false;
	public int frame;

	/**
	 * Resets only the stall flags, the counters and `livesLeft`. Position, `state`, `facing` and
	 * `paired` keep their values.
	 */
	public final void resetState() {
		stalled = false;
		partnerStalled = false;
		unusedS = 0;
		hitCount = 0;
		chaseCount = 0;
		livesLeft = 3;
	}

	/**
	 * `posY` still holds its default 0 when the constructor runs, so `startY` begins at 0 unless
	 * it is set later.
	 */
	public Enemy(int width, int height, int state) {
		this.width = width;
		this.height = height;
		this.state = state;
		startY = posY;
	}
 
	/**
	 * The rectangle (x, y, w, h) is the zone tested by `inRangeOf` and `checkTouch`. `cx` and `cy`
	 * become the enemy's own position and are independent of the zone.
	 */
	public final void setZone(int x, int y, int w, int h, int cx, int cy) {
		posX = cx;
		posY = cy;
		zoneX = x;
		zoneY = y;
		zoneW = w;
		zoneH = h;
	}

	/**
	 * Both branches come to the same value, posX - map.scrollX. For example, with posX 100,
	 * scrollX 30 and map.scrollX 40, the first branch gives 70 - 10 = 60, and the second gives 60
	 * as well.
	 */
	public final void updateScreenPos(LevelMap map, boolean flag) {
		if (flag) {
			screenX = (posX - scrollX) - (map.scrollX - scrollX);
			screenY = (posY - scrollY) - (map.scrollY - scrollY);
		} else {
			screenX = posX - map.scrollX;
			screenY = posY - map.scrollY;
		}
	}

	/**
	 * Returns true when `subject` lies strictly inside the zone. Otherwise it returns false only
	 * when both axis gaps to `t` exceed 128. So dx 200 with dy 50 still counts as in range.
	 */
	public final boolean inRangeOf(Enemy t, Enemy subject) {
		if (subject.posX > zoneX && subject.posX < zoneX + zoneW 
				&& subject.posY > zoneY && subject.posY < zoneY + zoneH) {
			return true;
		}
		return Math.abs(t.posX - posX) > 128 && Math.abs(t.posY - posY) > 128 ? false : true;
	}

	/**
	 * The result is stored in `touching` so that `update` can branch on it later in the same call.
	 * `t` touches when it is inside the zone, or within 75 px horizontally and under 8 px
	 * vertically.
	 */
	public final boolean checkTouch(Enemy t) {
		if (t.posX > zoneX && t.posX < zoneX + zoneW && 
				t.posY > zoneY && t.posY < zoneY + zoneH){
			touching = true;
		}
		else if (Math.abs(t.posX - posX) < 75 && Math.abs(t.posY - posY) < 8){
			touching = true;
		}
		else {
			touching = false;
		}
		return touching;
	}

	/**
	 * Tile rules run first and return early. Touch-based pairing, chasing and the per-tile switch
	 * follow. When not touching, only the tile under the enemy's centre decides. `trigger` is not
	 * read.
	 */
	public final void update(Enemy t, byte[][] map, int trigger) {
		// When out of range, a walking or idle enemy snaps back to its tile cell and goes idle.
		// For example, tileCol 5 gives posX 40.
		if (!inRangeOf(t, this)) {
			if (state == 0 || state == 1) {
				posX = tileCol * 8;
				posY = tileRow * 8;
				state = 0;
				frame = stateBaseFrames[state];
			}
		}

		// States 2 to 5 and a disabled enemy are left to `advanceFrame`, which ends those
		// animations and resets the state to 0.
		if (state == 2 || state == 3 || state == 5 || disabled) return;
		if (state == 4) return;

		// A stall ends once `t` is more than 64 px away horizontally or more than `tolY`
		// vertically. Setting `hitCount` to 3 blocks the early recovery checks in `advanceFrame`
		// state 5, which require `hitCount` < 3.
		if (stalled && (Math.abs(t.posX - posX) > 64 || 
				Math.abs(t.posY - posY) > tolY)) {
			state = 1;
			hitCount = 3;
			stalled = false;
		}
		checkTouch(t);
		// Tile indices assume 8 px cells. For example, posX 40 with width 16 gives ex 48 and ex8
		// 6, and posY 16 gives ey 24 and ty 3.
		int tx = t.posX + (t.width >> 1);
		int ex = posX + (width >> 1);
		int ey = posY + 8;
		int ty = ey / 8;
		int ex8 = ex / 8;
		if (ty == tileRow) onTrigger = false;
		tileBelow = 0; tileHere = 0;
		tileAbove = 0; tileTop = 0;
		int move = 0;
		if (map != null) {
			// The four tiles are read in order, and an out-of-range index throws and stops the
			// rest. With ty 0, `tileBelow` and `tileHere` are read, row -1 throws, and `tileAbove`
			// and `tileTop` keep the 0 set above.
			try {
				tileBelow = map[ty + 1][ex8];
				tileHere = map[ty][ex8];
				tileAbove = map[ty - 1][ex8];
				tileTop = map[ty - 2][ex8];
			} catch (Exception ex2) {}
		}

		// Two stacked 15 tiles force walking with facing 0. `stalled` clears only if `t` is more
		// than reachX * 2 (20 px) away horizontally.
		if (tileBelow == 15 && tileHere == 15) {
			state = 1;
			frame = stateBaseFrames[state];
			facing = 0;
			onTrigger = true;
			if (Math.abs(t.posX - posX) > reachX * 2) {
				stalled = false;
			}
			return;
		}
		if (tileBelow == 10 && tileHere == 10) {
			state = 1;
			frame = stateBaseFrames[state];
			facing = 1;
			onTrigger = true;
			if (Math.abs(t.posX - posX) > reachX * 2) {
				stalled = false;
			}
			return;
		}

		// A 120 above while facing 0 starts state 2 over a 120 or state 3 over a 121. Over any
		// other tile the state stays unchanged but `frame` is reset to that state's base.
		if (tileAbove == 120 && facing == 0) {
			if (tileBelow == 120) {
				state = 2;
			} else if (tileBelow == 121) {
				state = 3;
			}
			frame = stateBaseFrames[state];
			return;
		}
		if (tileAbove == 121 && facing == 1) {
			if (tileBelow == 120) {
				state = 2;
			} else if (tileBelow == 121) {
				state = 3;
			}
			frame = stateBaseFrames[state];
			return;
		}

		// Pairing marks both this enemy and `t` and idles `t`. The centres must be within `reachX`
		// and the vertical gap under `tolY`, this enemy must be unpaired and active, and `mode`
		// must be 0.
		if (touching) {
			if (Math.abs(tx - ex) <= reachX 
					&& Math.abs(t.posY - posY) < tolY
					&& !paired && mode == 0 && !inactive) {
				paired = true;
				t.paired = true;
				t.state = 0;
				frame = stateBaseFrames[state];
				if (tileHere == 15 || tileHere == 120) {
					state = 1;
					frame = stateBaseFrames[state];
					facing = 0;
				} else if (tileHere == 10 || tileHere == 121) {
					state = 1;
					frame = stateBaseFrames[state];
					facing = 1;
				}
				return;
			}
			// Once paired, the enemy returns here without further processing until the centres
			// drift more than `tolX` (18 px) apart. At that point both sides unpair.
			if (paired) {
				if (Math.abs(tx - ex) > tolX) {
					paired = false;
					t.paired = false;
					state = 1;
					if (tileHere == 120) {
						facing = 0;
						return;
					}
					if (tileHere == 121) {
						facing = 1;
						return;
					}
				}
				return;
			}
		}

		// Each qualifying call increments `chaseCount`. With `patience` 3 and `chaseCount`
		// starting at 0, the fourth call passes 4 > 3. In mode 0 that call starts state 4 and
		// increments `t.hitCount`; in any other mode it stalls both this enemy and `t` instead.
		if (touching) {
			if (Math.abs(t.posX - posX) <= range
					&& Math.abs(t.posY - posY) < tolY
					&& state != 4 && !stalled) {
				chaseCount++;
				state = 0;
				if (t.posX < posX) {
					facing = 1;
				} else {
					facing = 0;
				}
				if (chaseCount > patience && !inactive) {
					chaseCount = 0;
					if (mode == 0) {
						state = 4;
						t.hitCount++;
						frame = stateBaseFrames[state];
						if (t.posX > posX) {
							facing = 0;
						} else {
							facing = 1;
						}
					} else {
						stalled = true;
						t.partnerStalled = true;
						if (tileHere == 15 || tileHere == 120) {
							facing = 0;
						} else if (tileHere == 10 || tileHere == 121) {
							facing = 1;
						}
						state = 1;
					}
				}
				return;
			}
		}

		if (touching) {
			// Only tile codes 0, 10, 15, 120 and 121 below the enemy are handled. Any other code
			// returns without changes.
			switch (tileBelow) {
			case 0:
				if (!stalled) {
					if (Math.abs(t.posX - posX) > tolX 
							&& Math.abs(t.posY - posY) < tolY) {
						state = 1;
						if (t.posX >= posX && Math.abs(t.posY - posY) <= tolY) {
							facing = 0;
						} else if (Math.abs(t.posY - posY) <= tolY) {
							facing = 1;
						}
					} else {
						state = 1;
						if (t.posX >= posX && Math.abs(t.posY - posY) < tolY) {
							facing = 0;
						} else if (Math.abs(t.posY - posY) <= tolY) {
							facing = 1;
						}
					}
				}
				// These checks run even while stalled and override the facing chosen above. They
				// keep an enemy near x 24 or x 472 turned back inward.
				if (posX >= 472) facing = 1;
				if (posX <= 24) facing = 0;
				return;
			case 10:
				state = 1;
				facing = 1;
				frame = stateBaseFrames[state];
				return;
			case 15:
				state = 1;
				facing = 0;
				frame = stateBaseFrames[state];
				return;
			case 120:
				if (tileBelow == 121 || tileBelow == 120) {
					// Climbing (state 2) needs `t` above by more than `reachY` and a facing that
					// matches the tile below. Otherwise the enemy only turns to match the tile it
					// stands on.
					if (t.posY < posY && Math.abs(t.posY - posY) > reachY) {
						if (tileBelow == 121 && facing == 1) {
							state = 2;
							frame = stateBaseFrames[state];
							return;
						} else if (tileBelow == 120 && facing == 0) {
							state = 2;
							frame = stateBaseFrames[state];
							return;
						}
					} else {
						if (tileHere == 121) {
							facing = 1;
						} else if (tileHere == 120) {
							facing = 0;
						}
					}
					if (Math.abs(t.posX - posX) >= reachX) {
						stalled = false;
					}
				}

				if (onTrigger && Math.abs(t.posY - posY) > tolY) {
					if (t.posY < posY) {
						if (tileTop == 120) {
							facing = 0;
						} else if (tileTop == 121) {
							facing = 1;
						}
						state = 2;
						frame = stateBaseFrames[state];
						return;
					}
				}

				// While `t` is in state 2 or 3, this enemy idles instead of following.
				if (t.state == 2 || t.state == 3) {
					state = 0;
					return;
				}

				if (Math.abs(t.posY - posY) > reachY) {
					if (t.posY < posY) {
						if (tileTop == 120) {
							facing = 0;
						} else if (tileTop == 121) {
							facing = 1;
						}
						state = 2;
						frame = stateBaseFrames[state];
						return;
					}
				}

				if (Math.abs(t.posY - posY) >= reachY) {
					if (t.posY > posY) {
						state = 1;
						if (tileHere == 120) {
							facing = 1;
						} else if (tileHere == 121) {
							facing = 0;
						}
						return;
					}
				}

				if (Math.abs(t.posX - posX) > tolX) {
					if (!stalled) {
						state = 1;
						if (t.posX >= posX && Math.abs(t.posY - posY) <= tolY) {
							facing = 0;
						} else if (Math.abs(t.posY - posY) <= tolY) {
							facing = 1;
						}
						return;
					}
				}

				// This guard stops a stalled enemy or one already in state 4 from counting further
				// chase calls.
				if (state == 4 || stalled) return;

				chaseCount++;
				state = 0;
				if (t.posX < posX) {
					facing = 1;
				} else {
					facing = 0;
				}
				if (chaseCount > patience && !inactive) {
					chaseCount = 0;
					if (mode == 0) {
						state = 4;
						t.hitCount++;
						frame = stateBaseFrames[state];
						if (t.posX > posX
								&& Math.abs(t.posY - posY) <= tolY) {
							facing = 0;
						} else if (Math.abs(t.posY - posY) <= tolY) {
							facing = 1;
						}
					} else {
						// Unlike the earlier chase branch, this stall reverses the current facing
						// instead of reading `tileHere`.
						stalled = true;
						t.partnerStalled = true;
						if (facing == 1) {
							facing = 0;
						} else {
							facing = 1;
						}
						state = 1;
					}
				}
				return;
			case 121:
				if (t.state == 2 || t.state == 3) {
					state = 0;
					return;
				}

				// On a 121 tile, `t` level within `tolY` starts state 3. The facing comes from the
				// tile two rows up.
				if (Math.abs(t.posY - posY) <= tolY) {
					if (tileTop == 120) {
						facing = 0;
					} else if (tileTop == 121) {
						facing = 1;
					}
					state = 3;
					frame = stateBaseFrames[state];
					return;
				}

				if (Math.abs(t.posY - posY) >= reachY) {
					state = 1;
					if (t.posX >= posX && Math.abs(t.posY - posY) <= tolY) {
						facing = 0;
					} else if (Math.abs(t.posY - posY) <= tolY) {
						facing = 1;
					}
					return;
				}

				if (Math.abs(t.posX - posX) > tolX) {
					if (tileHere == 15 || tileHere == 120) {
						state = 1;
						frame = stateBaseFrames[state];
						facing = 0;
						return;
					}
					if (tileHere == 10 || tileHere == 121) {
						state = 1;
						frame = stateBaseFrames[state];
						facing = 1;
						return;
					}
					return;
				}

				if (state == 4 || stalled) return;

				chaseCount++;
				state = 0;
				if (t.posX < posX) {
					facing = 1;
				} else {
					facing = 0;
				}
				if (chaseCount > patience && !inactive) {
					chaseCount = 0;
					if (mode == 0) {
						state = 4;
						frame = stateBaseFrames[state];
						t.hitCount++;
						frame = stateBaseFrames[state];
						if (t.posX > posX) {
							facing = 0;
						} else {
							facing = 1;
						}
					} else {
						stalled = true;
						t.partnerStalled = true;
						if (facing == 1) {
							facing = 0;
						} else {
							facing = 1;
						}
						state = 1;
						frame = stateBaseFrames[state];
					}
				}
				return;
			default:
				return;
			}
		}

		// not touching: follow the tile under the enemy
		if (tileHere == 15 && !stalled) {
			state = 1; facing = 0; return;
		}
		if (tileHere == 10 && !stalled) {
			state = 1; facing = 1; return;
		}
		// Unlike tiles 15 and 10, tiles 120 and 121 set walking even while stalled, and they keep
		// the current facing.
		if (tileHere == 120) {
			state = 1; return;
		}
		if (tileHere == 121) {
			state = 1; return;
		}
	}

	/**
	 * An enemy made inactive by the end of state 5 stays frozen until `t` is more than 128 px away
	 * horizontally.
	 */
	public final void updateActivation(Enemy t) {
		if (inactive && Math.abs(t.posX - posX) > 128) {
			inactive = false;
		}
	}

	/**
	 * `s1[state]` and `s1[state + 1]` bound the current state's frames, so `s1` needs an entry at
	 * index state + 1. `s2` and `s3` give per-frame x and y steps and are indexed by `frame`.
	 */
	public final void advanceFrame(boolean flag, LevelMap map, int[] s1, int[] s2, int[] s3) {
		if (inactive) return;

		// Gravity moves the enemy 8 px per call until its bottom plus 8 reaches map.mapHeight. With
		// height 24 and map.mapHeight 200, it falls while posY < 168.
		if (posY + height + 8 < map.mapHeight && !fallBlocked) {
			posY += 8;
		}

		switch (state) {
		case 0:
			// snap to the state's first frame
			frame = s1[state];
			break;

		case 1:
			// walking right
			if (facing == 0) {
				if (frame >= s1[state + 1]) frame = s1[state];
				// Moving right requires the right edge plus 8 to stay below `mapWidth`. Moving
				// left requires posX > 0. Both moves are suppressed by the matching blocked flag.
				if (posX + width + 8 < map.mapWidth && !blockedRight) {
					posX += speed;
				}
			}
			// walking left
			else if (facing == 1) {
				if (frame >= s1[state + 1]) frame = s1[state];
				if (posX > 0 && !blockedLeft) {
					posX -= speed;
				}
			}
			break;

		case 2:
			// facing left
			if (facing == 1) {
				// The climb ends when its frame bound is reached or when `frozen` is set. If
				// `flag` is set, the scroll is re-centred first. The enemy then idles, sets
				// `cycleDone` and clears `atLimit` and `frozen`.
				if (frame >= s1[state + 1] || frozen) {
					if (flag) {
						if (Math.abs(posX - scrollX) > (width >> 1)
								|| Math.abs(posX - scrollX + width) > (width >> 1)) {
							// The scroll shifts by the movement since `prevX`/`prevY`. The `while`
							// loops below then walk it in 4 px steps.
							scrollX += posX - prevX;
						}
						if (Math.abs(posY - scrollY) > (height >> 1)
								|| Math.abs(posY - scrollY + height) > (width >> 1)) {
							scrollY += posY - prevY;
						}
						while (Math.abs((scrollY - posY + height) >> 1) > (width >> 1)) {
							scrollY += scrollY - posY + height > 0 ? -4 : 4;
						}
						while (Math.abs((scrollY - posY + height) >> 1) < (width >> 1)) {
							scrollY -= 4;
						}
						// Steps `scrollX` by 4 until it sits exactly half a width from `posX`. For
						// example, with width 16, posX 100 and scrollX 120, it steps through 116,
						// 112 and 108, then stops at distance 8.
						while (Math.abs(scrollX - posX) > (width >> 1)) {
							scrollX += scrollX > posX ? -4 : 4;
						}
						while (Math.abs(scrollX - posX) < (width >> 1)) {
							scrollX -= 4;
						}
						// Integer division truncates toward zero, so each scroll becomes a
						// multiple of 4. For example, 107 becomes 104 and -7 becomes -4.
						scrollX /= 4; scrollX *= 4;
						scrollY /= 4; scrollY *= 4;
					}
					cycleDone = true;
					state = 0;
					frame = s1[state];
					atLimit = false;
					frozen = false;
					return;
				}
				// Leftward steps apply only while posX is strictly between 0 and map.mapWidth. s2 is
				// mirrored for this direction, and s3 applies unchanged.
				if (posX > 0 && posX < map.mapWidth) {
					if (!blockedLeft) {
						posX += s2[frame] * -1;
					}
					posY += s3[frame];
				}
				// `atLimit` marks that the frame has passed `limitA`. The climb continues until
				// `s1[state + 1]` or `frozen` ends it.
				if (frame > limitA) {
					atLimit = true;
					return;
				}
			}
			// facing right
			else if (facing == 0) {
				if (frame >= s1[state + 1] || frozen) {
					if (flag) {
						if (Math.abs(posX - scrollX) > (width >> 1)
								|| Math.abs(posX - scrollX + width) > (width >> 1)) {
							scrollX += posX - prevX;
						}
						if (Math.abs(posY - scrollY) > (height >> 1)
								|| Math.abs(posY - scrollY + height) > (width >> 1)) {
							scrollY += posY - prevY;
						}
						while (Math.abs((scrollY - posY + height) >> 1) > (width >> 1)) {
							scrollY += scrollY - posY + height > 0 ? -4 : 4;
						}
						while (Math.abs((scrollY - posY + height) >> 1) < (width >> 1)) {
							scrollY -= 4;
						}
						while (Math.abs(scrollX - posX) > (width >> 1)) {
							scrollX += scrollX > posX ? -4 : 4;
						}
						while (Math.abs(scrollX - posX) < (width >> 1)) {
							scrollX -= 4;
						}
						scrollX /= 4; scrollX *= 4;
						scrollY /= 4; scrollY *= 4;
					}
					cycleDone = true;
					state = 0;
					frame = s1[state];
					atLimit = false;
					frozen = false;
					return;
				}
				if (!blockedRight) {
					posX += s2[frame];
				}
				posY += s3[frame];
				if (frame > limitA) {
					atLimit = true;
					return;
				}
			}
			break;

		case 3:
			// facing left
			if (facing == 1) {
				// Unlike state 2, this state ignores `frozen` and uses `limitB` instead of
				// `limitA`.
				if (frame >= s1[state + 1]) {
					if (flag) {
						if (Math.abs(posX - scrollX) > (width >> 1)
								|| Math.abs(posX - scrollX + width) > (width >> 1)) {
							scrollX += posX - prevX;
						}
						if (Math.abs(posY - scrollY) > (height >> 1)
								|| Math.abs(posY - scrollY + height) > (width >> 1)) {
							scrollY += posY - prevY;
						}
						while (Math.abs((scrollY - posY + height) >> 1) > (width >> 1)) {
							scrollY += scrollY - posY + height > 0 ? -4 : 4;
						}
						while (Math.abs((scrollY - posY + height) >> 1) < (width >> 1)) {
							scrollY -= 4;
						}
						while (Math.abs(scrollX - posX) > (width >> 1)) {
							scrollX += scrollX > posX ? -4 : 4;
						}
						while (Math.abs(scrollX - posX) < (width >> 1)) {
							scrollX -= 4;
						}
						scrollX /= 4; scrollX *= 4;
						scrollY /= 4; scrollY *= 4;
					}
					cycleDone = true;
					state = 0;
					frame = s1[state];
					atLimit = false;
					return;
				}
				if (posX > 0 && posX < map.mapWidth) {
					if (!blockedLeft) {
						posX += s2[frame] * -1;
					}
					posY += s3[frame];
				}
				if (frame > limitB) {
					atLimit = true;
					return;
				}
			}
			// facing right
			else if (facing == 0) {
				if (frame >= s1[state + 1]) {
					if (flag) {
						if (Math.abs(posX - scrollX) > (width >> 1)
								|| Math.abs(posX - scrollX + width) > (width >> 1)) {
							scrollX += posX - prevX;
						}
						if (Math.abs(posY - scrollY) > (height >> 1)
								|| Math.abs(posY - scrollY + height) > (width >> 1)) {
							scrollY += posY - prevY;
						}
						while (Math.abs((scrollY - posY + height) >> 1) > (width >> 1)) {
							scrollY += scrollY - posY + height > 0 ? -4 : 4;
						}
						while (Math.abs((scrollY - posY + height) >> 1) < (width >> 1)) {
							scrollY -= 4;
						}
						while (Math.abs(scrollX - posX) > (width >> 1)) {
							scrollX += scrollX > posX ? -4 : 4;
						}
						while (Math.abs(scrollX - posX) < (width >> 1)) {
							scrollX -= 4;
						}
						scrollX /= 4; scrollX *= 4;
						scrollY /= 4; scrollY *= 4;
					}
					cycleDone = true;
					state = 0;
					frame = s1[state];
					atLimit = false;
				} else {
					if (!blockedRight) {
						posX += s2[frame];
					}
					posY += s3[frame];
					if (frame > limitB) {
						atLimit = true;
						return;
					}
				}
			}
			break;

		case 4:
			if (flag) {
				if (facing == 0) {
					if (frame >= s1[state + 1]) frame = s1[state];
					// With `flag` set, state 4 lasts until `counter` exceeds `maxCount`. For
					// example, `maxCount` 2 gives three calls, after which `maxCount` is reset to
					// 2. Without `flag`, the limit is fixed at 3, which gives four calls.
					if (++counter > maxCount) {
						state = 0;
						counter = 0;
						maxCount = 2;
					}
				}
				if (facing == 1) {
					if (frame >= s1[state + 1]) frame = s1[state];
					if (++counter > maxCount) {
						state = 0;
						counter = 0;
						maxCount = 2;
						return;
					}
				}
			} else {
				if (facing == 0) {
					if (frame >= s1[state + 1]) frame = s1[state];
					if (++counter > 3) {
						state = 0;
						counter = 0;
						return;
					}
				}
				if (facing == 1) {
					if (frame >= s1[state + 1]) frame = s1[state];
					if (++counter > 3) {
						state = 0;
						counter = 0;
						return;
					}
				}
			}
			break;

		case 5:
			if (!flag) {
				// Without `flag`, a finished state 5 respawns the enemy at its tile cell as
				// inactive and walking. The last assignment sets `frame` to `s1[1]`, overriding
				// the `stateBaseFrames` value set just before.
				if (frame >= s1[state + 1]) {
					state = 1;
					if (tileHere == 15 || tileHere == 120) {
						state = 1;
						frame = stateBaseFrames[state];
						facing = 0;
					} else if (tileHere == 10 || tileHere == 121) {
						state = 1;
						frame = stateBaseFrames[state];
						facing = 1;
					}
					hitCount = 0;
					posX = tileCol * 8;
					posY = tileRow * 8;
					inactive = true;
					frame = s1[state];
					if (mode == 1) {
						stalled = false;
						return;
					}
				} else {
					// Eight frames into state 5, an enemy with `hitCount` below 3 recovers to
					// walking early.
					if (frame >= s1[state] + 8) {
						if (hitCount < 3) {
							state = 1;
							if (tileHere == 15 || tileHere == 120) {
								state = 1;
								frame = stateBaseFrames[state];
								facing = 0;
							} else if (tileHere == 10 || tileHere == 121) {
								state = 1;
								frame = stateBaseFrames[state];
								facing = 1;
							}
							frame = s1[state];
							return;
						}
					}
				}
				return;
			}
			// With `flag` set, finishing state 5 costs one life, respawns the enemy at its tile
			// cell and starts state 6. An enemy with `hitCount` below 3 recovers to idle after
			// five frames.
			if (frame >= s1[state + 1]) {
				state = 6;
				livesLeft--;
				posX = tileCol * 8;
				posY = tileRow * 8;
				frame = s1[state];
				hitCount = 0;
			} else {
				if (frame >= s1[state] + 5) {
					if (hitCount < 3) {
						state = 0;
						frame = s1[state];
					}
				}
			}
			break;

		case 6:
			// back to state 0 once the animation has ended
			if (frame >= s1[state + 1]) {
				state = 0;
				frame = s1[state];
			}
			break;
		}
	}
	/**
	 * Holds eight entries. An array passed as `s1` needs at least state + 2 entries, because
	 * `advanceFrame` reads `s1[state + 1]` for states up to 6.
	 */
	public static int[] stateFrameStarts = {
		0,1,5,15,
		25,27,37,46
	};
	/**
	 * `frameSeqA`, `collisionHeights`, `hitboxWidths` and `hitboxHeights` each hold 47 entries, so
	 * any index into them must stay below 47.
	 */
	public static int[] frameSeqA = {
		0,16,32,47,
		63,32,32,51,
		51,51,69,69,
		69,32,32,32,
		32,51,51,51,
		69,69,69,32,
		32,78,0,69,
		88,69,48,48,
		48,75,110,110,
		99,75,110,110,
		99,0,0,0,
		0,0,0
	};
	public static int[] collisionHeights = {
		0,0,0,0,
		0,23,23,24,
		24,24,24,24,
		24,23,23,23,
		23,24,24,24,
		24,24,24,23,
		23,0,24,24,
		24,24,52,52,
		52,51,0,24,
		51,51,0,24,
		51,0,0,0,
		0,0,0
	};
	public static int[] hitboxWidths = {
		16,16,15,16,
		15,19,19,18,
		18,18,19,19,
		19,19,19,19,
		19,18,18,18,
		19,19,19,19,
		19,32,32,19,
		22,19,27,27,
		27,24,24,24,
		24,24,24,24,
		24,16,0,16,
		0,16,16
	};
	public static int[] hitboxHeights = {
		24,24,23,24,23,19,
		19,28,28,28,27,27,27,
		19,19,19,19,28,28,28,
		27,27,27,19,19,24,24,
		27,27,27,17,17,17,24,
		24,24,24,24,24,24,
		24,24,0,24,0,24,24
	};
	/**
	 * `offsetX` and `offsetY` each hold 46 entries.
	 */
	public static int[] offsetX = {
		0,8,8,8,8,-4,0,3,4,4,9,
		15,-3,5,2,-4,0,4,8,16,8,
		8,8,4,0,-7,-7,-11,-14,-26,
		-30,-30,-30,-28,-28,-28,-28,
		0,0,0,0,0,0,0,0,0
	};
	public static int[] offsetY = {
		0,-1,2,-1,2,0,0,-23,-25,
		-25,24,24,21,4,0,0,0,-21,
		-8,0,7,7,6,4,5,0,0,-16,
		-18,-9,7,6,7,0,0,0,0,0,
		0,0,0,0,0,0,0,0
	};
	/**
	 * `update` and `advanceFrame` state 5 index this table directly by `state`. Its eight entries
	 * cover states 0 to 7.
	 */
	public static int[] stateBaseFrames = {0,1,5,13,21,24,40,41};
	/**
	 * `frameThresholds`, `frameOffsets`, `animLengths`, `frameHeights`, `velocityX` and
	 * `velocityY` each hold 41 entries, so a frame index into them must stay below 41.
	 */
	public static int[] frameThresholds = {
		0,19,37,53,74,91,111,111,111,
		130,130,130,91,91,111,111,111,
		130,130,130,91,130,76,0,0,
		39,0,39,0,39,0,39,
		104,104,148,148,152,152,
		79,79,0
	};
	public static int[] frameOffsets = {
		0,0,0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,29,61,
		61,24,24,24,24,24,24,
		24,24,28,28,0,0,56,
		56,42,42,0
	};
	public static int[] animLengths = {
		19,18,16,21,17,20,19,19,19,
		18,18,18,20,20,19,19,19,
		18,18,18,20,23,50,76,39,
		40,39,40,39,40,39,40,26,
		26,25,25,25,25,25,25,19
	};
	public static int[] frameHeights = {
		24,24,23,24,23,20,26,26,
		26,28,28,28,20,20,26,
		26,26,28,28,28,20,
		23,23,23,37,36,37,36,
		37,36,37,36,27,27,
		27,27,28,28,19,19,24
	};
	public static int[] velocityX = {
		0,8,8,8,8,-4,4,5,
		5,9,15,-3,5,-4,8,
		12,18,18,7,5,4,0,
		-27,-53,0,0,0,0,0,
		0,0,0,0,0,0,0,0,
		0,0,0,0
	};
	public static int[] velocityY = {
		0,-1,2,-1,2,0,-23,-24,-35,
		33,24,21,4,-1,-21,-8,
		0,7,11,11,0,0,0,0,-12,
		-12,-12,-12,-12,-12,-12,
		-12,0,0,0,0,0,0,8,8,0
	};
}
