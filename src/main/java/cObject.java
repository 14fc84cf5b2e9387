import javax.microedition.lcdui.Graphics;

/**
 * The ball (kind 0, animation set a0), an outfield player (kind 1, a1) or a keeper (kind 2, a2),
 * in world pixels (see cWorld: along the pitch is (+2, -1) px, across (+2, +1) px). Team 0 attacks
 * the +along end, team 1 the -along end. state is the current action, an entry of the set:
 *  ball    0 loose, 1 at a player's feet, 2 in a keeper's hands.
 *  player  0+d stand, 8+d run, 16+d kick, 24+d slide tackle, 32+d on the ground, 40+d header
 *          (d = facing, 0 up then clockwise); 48/49 throw-in from the -across/+across touchline,
 *          50/51 corner from the +across/-across flag, 52/53 free kick and 54/55 penalty of team
 *          1/0, 56 cheering, 57 downcast.
 *  keeper  0 holding the ball, 1 ready, 2/3 diving to -across/+across, 4 throwing out, 5 penalty.
 * A frame of the set is short x, y (cell in the image), byte w, h (cell size): frameY and frameX.
 * The controlled player moves with 1-9 and, with the ball, passes with firstKey and shoots with
 * secondKey or thirdKey; without it every one of the three slides in. Times are in ms.
 */
public class cObject {

	public byte kind, index, team, controlMode, imageId, state, lastAnimation, frame, lastFrame;
	public Point2D position, targetPos, homePosition, frameX, frameY;
	public cObject holder, heldItem;
	public boolean busy, isLeader;
	public int reactionTime, updateDelay, height, elapsed, distanceLeft;

	String name = "";
	int skill = 5;
	// Ball: speed and height speed in 1/256 px a frame, height and the position's fractions in 1/256
	// (a player's fractions too).
	int vx, vy, vz, hz, fx, fy;
	// Animation clock, the key seen on the last update, and the facing aimed at a set piece.
	int tick, prevKey;
	byte aim;
	Point2D spot;

	// Unit steps of the eight facings, times 256.
	static final short[] DX = {0, 229, 256, 229, 0, -229, -256, -229};
	static final short[] DY = {-256, -114, 0, 114, 256, 114, 0, -114};
	// Keys '1'..'9' as facings.
	static final byte[] KEYDIR = {7, 0, 1, 6, -1, 2, 5, 4, 3};

	public cObject(byte kind, int x, int y, byte imageId) {
		this.kind = kind;
		this.imageId = imageId;
		position = new Point2D(x, y);
		targetPos = new Point2D(x, y);
		homePosition = new Point2D(x, y);
		spot = new Point2D(x, y);
		frameX = new Point2D();
		frameY = new Point2D();
		lastAnimation = -1;
	}

	public final void setup(byte index, byte team, byte controlMode, String name, FloatInt skill, byte formation) {
		this.index = index;
		this.team = team;
		this.controlMode = controlMode;
		if (name != null && name.length() > 0) {
			this.name = name;
		}
		if (skill != null) {
			this.skill = skill.value >> 8;
		}
		targetPos = new Point2D(position);
		distanceLeft = 0;
		reactionTime = 0;
		updateDelay = 0;
		lastAnimation = -1;
		setAction((byte) (state < 48 ? state % 8 : team == 0 ? 1 : 5));
	}

	public final void setupKeeper(byte index, byte team, byte controlMode, String name, FloatInt skill) {
		this.index = index;
		this.team = team;
		this.controlMode = controlMode;
		if (name != null) {
			this.name = name;
		}
		if (skill != null) {
			this.skill = skill.value >> 8;
		}
		updateDelay = 0;
		lastAnimation = -1;
		setAction((byte) (heldItem != null ? 0 : 1));
	}

	public final byte update(int key) {
		int dt = cGame.frameDelta;
		elapsed += dt;
		tick += dt;
		if (tick >= 150) {
			tick = 0;
			if (frame < lastFrame) {
				frame++;
			} else if (kind == 0 || kind == 1 && state < 16 || kind == 2 && (state == 1 || state == 5)) {
				frame = 0;
			}
		}
		if (updateDelay > 0) {
			updateDelay -= dt;
		}
		if (kind == 0) {
			return updateBall();
		}
		if (reactionTime > 0) {
			reactionTime -= dt;
		}
		if (kind == 2) {
			updateKeeper(key);
		} else {
			updatePlayer(key);
			// Enter the depth list once a frame, when in view.
			short[][] list = cGame.drawOrder;
			if (list != null && cGame.isInView(position)) {
				int n = cGame.drawCount;
				int i = 0;
				while (i < n && (list[i][0] != index || list[i][2] != team)) {
					i++;
				}
				if (i == n && n < list.length) {
					list[n][0] = index;
					list[n][1] = (short) position.y;
					list[n][2] = team;
					cGame.drawCount++;
				}
			}
		}
		prevKey = key;
		return 0;
	}

	public final void setAction(byte action) {
		if (action < 0) {
			// A facing toward a point it stands on.
			action = 0;
		}
		state = action;
		if (kind == 1) {
			busy = action >= 16;
			if (action >= 48 && action != lastAnimation) {
				aim = aimAt();
			}
		}
		if (action != lastAnimation) {
			lastAnimation = action;
			frame = 0;
			tick = 0;
			elapsed = 0;
			lastFrame = (byte) (cGame.animLengths[kind][action] - 1);
		}
	}

	public final void paint(Graphics graphics) {
		if (frame > lastFrame || lastFrame < 0) {
			frame = 0;
		}
		if (lastFrame < 0) {
			return;
		}
		short[] c = cGame.animPoints[kind][state][frame];
		byte[] l = cGame.animFlags[kind][state][frame];
		frameY.set(c[0], c[1]);
		frameX.set(l[0], l[1]);
		int y = position.y - (frameX.y >> 1);
		if (kind == 0) {
			y -= height;
			if (height > 2) {
				// The shadow on the ground shows how high the ball is.
				Point2D p = cGame.toScreen(position);
				graphics.setClip(cGame.offsetX, cGame.offsetY, 132, 176);
				graphics.setColor(0x204020);
				graphics.fillArc(p.x + cGame.offsetX - 3, p.y + cGame.offsetY - 1, 6, 3, 0, 360);
			}
		}
		cGame.drawImageRegion(graphics, imageId, position.x, y, frameX, frameY);
		if (this == cGame.activePlayer && kind == 1) {
			// A mark over the controlled player.
			Point2D p = cGame.toScreen(position);
			graphics.setClip(cGame.offsetX, cGame.offsetY, 132, 176);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(p.x + cGame.offsetX - 2, p.y + cGame.offsetY - frameX.y - 5, 5, 2);
		}
	}

	public final void place(Point2D at, Point2D velocity) {
		position.copyFrom(at);
		vx = velocity.x;
		vy = velocity.y;
		vz = hz = fx = fy = height = 0;
	}

	public final void setHasBall(boolean has) {
		cObject ball = cGame.ball;
		if (has) {
			take();
		} else if (heldItem != null) {
			heldItem = null;
			cGame.ballHolder = null;
			ball.setAction((byte) 0);
			ball.holder = null;
			setAction((byte) 1);
		}
	}

	// Called on the ball: the formation shifts by 2/5 of the ball's distance from the centre spot.
	public final void updateOffset() {
		Point2D c = cGame.world.centerSpot;
		int ox = (position.x - c.x) * 2 / 5;
		int oy = (position.y - c.y) * 2 / 5;
		int along = Math.abs(ox - 2 * oy) * 500;
		if (along > 160000) {
			ox = ox * 160000 / along;
			oy = oy * 160000 / along;
		}
		cGame.formationShiftX = ox;
		cGame.formationShiftY = oy;
	}

	public final void release() {
		holder = heldItem = null;
		targetPos = homePosition = spot = null;
	}

	// ---- ball ----

	final byte updateBall() {
		if (cGame.messageTimer > 0) {
			cGame.messageTimer--;
		}
		cWorld w = cGame.world;
		if (state != 0 && holder != null) {
			// Carried: at the feet in front of the carrier, over the head of a thrower, in the
			// hands of a keeper.
			int f = holder.state % 8;
			position.set(holder.position.x, holder.position.y);
			height = 0;
			if (state == 2) {
				height = 10;
			} else if (holder.state == 48 || holder.state == 49) {
				height = 22;
			} else if (holder.state < 48) {
				position.x += DX[f] * 5 >> 8;
				position.y += DY[f] * 5 >> 8;
			}
			vx = vy = vz = hz = 0;
		} else {
			int sx = vx + fx;
			int sy = vy + fy;
			position.x += sx >> 8;
			position.y += sy >> 8;
			fx = sx & 255;
			fy = sy & 255;
			hz += vz;
			if (hz > 0) {
				vz -= 40;
			} else {
				hz = 0;
				// Bounce at half the speed, or roll.
				vz = vz < -200 ? -vz >> 1 : 0;
				vx = vx * 15 / 16;
				vy = vy * 15 / 16;
				if (Math.abs(vx) + Math.abs(vy) < 40) {
					vx = vy = 0;
				}
			}
			height = hz >> 8;
			// The net stops a ball in a goal.
			if (Math.abs(w.axisAlong(position)) > 447600 && Math.abs(w.axisAcross(position)) < 27000 && height < 22) {
				vx /= 2;
				vy /= 2;
				if (vz > 0) {
					vz = 0;
				}
			}
			if (vx == 0 && vy == 0 && hz == 0) {
				holder = null;
			}
		}
		if (cGame.screenState == 8) {
			updateOffset();
			leaders();
		}
		// The event: 6/7 a live ball in the +/- goal, 3/4 over the +/- end line, 2/5 over the
		// -/+ touchline, 1 carried out by a player.
		int along = w.axisAlong(position);
		int across = w.axisAcross(position);
		if (Math.abs(along) > 447600) {
			if (state == 0 && holder != null && Math.abs(across) < 27000 && height < 22) {
				return (byte) (along > 0 ? 6 : 7);
			}
			return (byte) (state == 1 ? 1 : along > 0 ? 3 : 4);
		}
		if (Math.abs(across) > 252160) {
			return (byte) (state == 1 ? 1 : across < 0 ? 2 : 5);
		}
		return 0;
	}

	// Each team's leader is its carrier or its player nearest the ball; the human side's leader
	// is the controlled player.
	final void leaders() {
		cObject held = cGame.ballHolder;
		for (byte t = 0; t < 2; t++) {
			cObject p = held != null && held.kind == 1 && held.team == t ? held
				: cGame.findNearest((byte) -1, t, position, 30000);
			cObject a = cGame.activePlayer;
			if (t == cGame.playerSide && a != null && a.team == t && p != held
				&& (a.busy || state == 0 && holder != null && holder.team == t && holder != a
					|| a.position.distanceTo(position.x, position.y)
					< p.position.distanceTo(position.x, position.y) + 12)) {
				p = a;
			}
			if (t == cGame.playerSide) {
				control(p);
			}
			cGame.activePlayers[t].isLeader = false;
			cGame.activePlayers[t] = p;
			p.isLeader = true;
		}
	}

	static final void control(cObject p) {
		cObject a = cGame.activePlayer;
		if (p != a) {
			if (a != null) {
				a.controlMode = 1;
			}
			cGame.activePlayer = p;
			p.prevKey = cGame.lastKey;
		}
		p.controlMode = 0;
	}

	// ---- players ----

	final void updatePlayer(int key) {
		cObject ball = cGame.ball;
		byte screen = cGame.screenState;
		int dist = position.distanceTo(ball.position.x, ball.position.y);
		if (screen == 6) {
			// Walk-out: only to the target.
			walk(targetPos, 2);
			return;
		}
		if (state >= 56) {
			return;
		}
		if (state >= 48) {
			setPiece(key, dist);
			return;
		}
		if (!cGame.secondPass && dist < cGame.closestInfo[team][0]) {
			cGame.closestInfo[team][0] = (short) dist;
			cGame.closestInfo[team][1] = index;
		}
		if (busy) {
			if (state >= 24 && state < 32) {
				// Sliding on, taking the ball or the man.
				step(state % 8, 5);
				if (dist < 9 && ball.height < 8 && ball.updateDelay <= 0) {
					tackle(ball);
				}
			}
			if (updateDelay <= 0) {
				setAction((byte) (state % 8));
			}
			return;
		}
		boolean live = screen != 11 && screen != 17;
		cObject owner = ball.state != 0 ? ball.holder : null;
		// Any player runs a loose low ball over, and heads a high one on.
		if (heldItem == null && ball.state == 0 && live && ball.updateDelay <= 0 && dist < 8) {
			if (ball.height < 8) {
				take();
			} else if (ball.height < 30) {
				int s = team == 0 ? 1 : -1;
				Point2D c = cGame.world.centerSpot;
				int gx = c.x + s * 448, gy = c.y - s * 224;
				if (position.distanceTo(gx, gy) > 170) {
					gx = position.x + DX[4 * team + 1] * 120 / 256;
					gy = position.y + DY[4 * team + 1] * 120 / 256;
				}
				kick(gx + cGame.randomBelow(40) - 20, gy, 2600, 120, (byte) 40);
				return;
			}
		}
		// Pressing a carrier of the other team may win the ball.
		if (owner != null && owner.kind == 1 && owner.team != team && dist < 7 && reactionTime <= 0 && live) {
			reactionTime = 400;
			if (cGame.randomBelow(100) < 8 + skill) {
				owner.fall();
				take();
				return;
			}
		}
		if (controlMode == 0 && this == cGame.activePlayer) {
			if (!live) {
				stand(ball);
				return;
			}
			int k = key == 53 ? 8 : key;
			boolean press = key != prevKey;
			int d = key >= 49 && key <= 57 ? KEYDIR[key - 49] : -1;
			if (press && (k == cGame.firstKey || k == cGame.secondKey || k == cGame.thirdKey)) {
				if (heldItem == null) {
					setAction((byte) (24 + state % 8));
					updateDelay = 450;
					return;
				}
				if (k == cGame.firstKey) {
					pass((byte) (state % 8));
				} else {
					shoot();
				}
				return;
			}
			if (d >= 0) {
				step(d, 3);
				setAction((byte) (8 + d));
			} else {
				setAction((byte) (state % 8));
			}
			return;
		}
		// Computer control.
		if (!live) {
			stand(ball);
			return;
		}
		if (heldItem != null) {
			int s = team == 0 ? 1 : -1;
			Point2D c = cGame.world.centerSpot;
			spot.set(c.x + s * 430, c.y - s * 215);
			if (reactionTime <= 0) {
				reactionTime = 300 + (10 - skill) * 40;
				if (s * cGame.world.axisAlong(position) > 290000) {
					shoot();
					return;
				}
				if (near() || cGame.randomBelow(8) == 0) {
					cObject mate = mate((byte) -1);
					if (mate != null) {
						pass(mate);
						return;
					}
				}
			}
			walk(spot, 2);
			return;
		}
		boolean chase = team != cGame.playerSide && cGame.closestInfo[team][1] == index
			&& (owner == null || owner.team != team);
		if (chase) {
			if (owner != null && dist < 24 && reactionTime <= 0) {
				reactionTime = 500 + (10 - skill) * 40;
				if (cGame.randomBelow(6) == 0) {
					setAction((byte) (24 + Point2D.direction(position.x, position.y, ball.position.x, ball.position.y)));
					updateDelay = 450;
					return;
				}
			}
			walk(ball.position, 3);
			return;
		}
		spot.set(homePosition.x + cGame.formationShiftX, homePosition.y + cGame.formationShiftY);
		int over = Math.abs(cGame.world.axisAlong(spot)) - 420000;
		if (over > 0) {
			// Keep formation spots on the pitch.
			int s = cGame.world.axisAlong(spot) > 0 ? 1 : -1;
			spot.x -= s * over / 1000;
			spot.y += s * over / 2000;
		}
		targetPos = spot;
		if (walk(spot, 2) == 0) {
			stand(ball);
		}
	}

	// A set-piece taker: takes the ball up, then the human aims with the keys and kicks with one
	// of the three; the computer kicks after a while. Penalty takers never pick the ball up.
	final void setPiece(int key, int dist) {
		cObject ball = cGame.ball;
		boolean penalty = state >= 54;
		if (!penalty && heldItem == null) {
			if (ball.state == 0 && dist < 10) {
				byte s = state;
				take();
				setAction(s);
				elapsed = 0;
			} else {
				walk(ball.position, 3);
			}
			return;
		}
		boolean human = team == cGame.playerSide;
		if (human && !penalty) {
			control(this);
		}
		Point2D at = cGame.aimPoint;
		if (human) {
			int k = key == 53 ? 8 : key;
			if (key != prevKey && (k == cGame.firstKey || k == cGame.secondKey || k == cGame.thirdKey)) {
				if (penalty) {
					if (ball.state == 0 && ball.holder == null) {
						kick(at.x, at.y, 2800, 100, (byte) 16);
					}
					return;
				}
				spot.set(position.x + DX[aim] * 110 / 256, position.y + DY[aim] * 110 / 256);
				Point2D c = cGame.world.centerSpot;
				if (Math.abs(cGame.world.axisAlong(spot)) > 440000 || Math.abs(cGame.world.axisAcross(spot)) > 245000) {
					// A set piece is never played straight out again.
					aim = (byte) (Point2D.direction(position.x, position.y, c.x, c.y) & 7);
				}
				if (k == cGame.firstKey) {
					pass(aim);
				} else {
					spot.set(position.x + DX[aim] * 110 / 256, position.y + DY[aim] * 110 / 256);
					kick(spot.x, spot.y, 2000, 700, (byte) 16);
				}
				return;
			}
			if (key >= 49 && key <= 57 && key != 53) {
				aim = KEYDIR[key - 49];
			}
			return;
		}
		if (elapsed < 1000) {
			return;
		}
		if (penalty) {
			if (ball.state == 0 && ball.holder == null) {
				int r = cGame.randomBelow(68) - 34;
				kick(at.x + r, at.y + (r >> 1), 2800, 100, (byte) 16);
			}
			return;
		}
		int s = team == 0 ? 1 : -1;
		Point2D c = cGame.world.centerSpot;
		if (state == 50 || state == 51) {
			// A corner goes high in front of the goal.
			int r = cGame.randomBelow(60) - 30;
			kick(c.x + s * 380 + r, c.y - s * 190 + (r >> 1), 0, 760, (byte) 16);
			return;
		}
		cObject mate = mate((byte) -1);
		if (mate != null) {
			pass(mate);
		} else {
			kick(c.x + s * 120, c.y - s * 60, 0, 300, (byte) 16);
		}
	}

	// The facing from the ball toward the goal attacked (a corner, a free kick) or the centre spot.
	final byte aimAt() {
		Point2D c = cGame.world.centerSpot;
		int s = team == 0 ? 1 : -1;
		int tx = c.x, ty = c.y;
		if (state >= 50) {
			tx += s * 400;
			ty -= s * 200;
		}
		byte d = Point2D.direction(position.x, position.y, tx, ty);
		return d < 0 ? 0 : d;
	}

	final void stand(cObject ball) {
		byte d = Point2D.direction(position.x, position.y, ball.position.x, ball.position.y);
		setAction((byte) (d < 0 ? state % 8 : d));
	}

	// Moves up to speed px toward the point and runs or stands; returns the distance still left.
	final int walk(Point2D to, int speed) {
		int dx = to.x - position.x, dy = to.y - position.y;
		int d = position.distanceTo(to.x, to.y);
		if (d <= speed) {
			position.set(to.x, to.y);
			distanceLeft = 0;
			if (kind == 1 && state >= 8) {
				setAction((byte) (state % 8));
			}
			return 0;
		}
		position.x += dx * speed / d;
		position.y += dy * speed / d;
		if (kind == 1) {
			setAction((byte) (8 + Point2D.direction(0, 0, dx, dy)));
		}
		return distanceLeft = d - speed;
	}

	final void step(int d, int speed) {
		int sx = DX[d] * speed + fx;
		int sy = DY[d] * speed + fy;
		position.x += sx >> 8;
		position.y += sy >> 8;
		fx = sx & 255;
		fy = sy & 255;
	}

	final boolean near() {
		cObject[] o = team == 0 ? cGame.rightPlayers : cGame.leftPlayers;
		for (int i = 0; i < 10; i++) {
			if (o[i].position.distanceTo(position.x, position.y) < 24) {
				return true;
			}
		}
		return false;
	}

	// The team-mate 30 to 170 px away to pass to: the nearest within a facing of d, or (d -1) the
	// one furthest toward the goal attacked and ahead of the ball.
	final cObject mate(byte d) {
		cObject[] m = team == 0 ? cGame.leftPlayers : cGame.rightPlayers;
		cObject best = null;
		int bestValue = -100000;
		int s = team == 0 ? 1 : -1;
		for (int i = 0; i < 10; i++) {
			cObject p = m[i];
			int dist = p.position.distanceTo(position.x, position.y);
			if (p == this || dist < 30 || dist > 170) {
				continue;
			}
			int ahead = s * (cGame.world.axisAlong(p.position) - cGame.world.axisAlong(position)) / 1000;
			int value = ahead - dist / 2;
			if (d < 0 && ahead < 10) {
				continue;
			}
			if (d >= 0) {
				int turn = (Point2D.direction(position.x, position.y, p.position.x, p.position.y) - d + 8) % 8;
				if (turn > 1 && turn < 7) {
					continue;
				}
				value = -dist;
			}
			if (value > bestValue) {
				bestValue = value;
				best = p;
			}
		}
		return best;
	}

	final void pass(byte d) {
		cObject mate = mate(d);
		if (mate != null) {
			pass(mate);
		} else {
			kick(position.x + DX[d] * 70 / 256, position.y + DY[d] * 70 / 256, 0, 0, (byte) 16);
		}
	}

	// The receiver becomes his side's chaser, or the controlled player.
	final void pass(cObject mate) {
		kick(mate.position.x, mate.position.y, 0, 0, (byte) 16);
		cGame.closestInfo[team][0] = 0;
		cGame.closestInfo[team][1] = mate.index;
		if (controlMode == 0 && cGame.screenState == 8) {
			control(mate);
		}
	}

	final void shoot() {
		int s = team == 0 ? 1 : -1;
		Point2D c = cGame.world.centerSpot;
		int r = cGame.randomBelow(52) - 26 + (10 - skill);
		kick(c.x + s * 448 + r, c.y - s * 224 + (r >> 1), 3100, cGame.randomBelow(420), (byte) 16);
	}

	/**
	 * Kicks the ball toward the point: speed 0 makes it stop there; lift starts it upward. The
	 * kicker plays action (base + facing) for 250 ms and his team becomes currentSide.
	 */
	final void kick(int tx, int ty, int speed, int lift, byte base) {
		cObject ball = cGame.ball;
		int dx = tx - position.x, dy = ty - position.y;
		int d = position.distanceTo(tx, ty) + 1;
		if (speed == 0) {
			// In the air for 2 * lift / 40 frames; on the ground friction 1/16 rolls it 16 speeds.
			speed = lift > 0 ? d * 5120 / lift : d * 17;
		}
		if (speed > 3100) {
			speed = 3100;
		}
		if (heldItem != null) {
			heldItem = null;
			cGame.ballHolder = null;
		}
		ball.setAction((byte) 0);
		ball.holder = this;
		ball.position.copyFrom(position);
		ball.vx = dx * speed / d;
		ball.vy = dy * speed / d;
		ball.vz = lift;
		ball.hz = ball.height << 8;
		ball.updateDelay = 200;
		cGame.currentSide = team;
		byte f = Point2D.direction(position.x, position.y, tx, ty);
		setAction((byte) (kind == 2 ? base : base + (f < 0 ? state % 8 : f)));
		updateDelay = 250;
	}

	// A slide reaching the ball: a loose one is taken, a carrier loses it or is fouled.
	final void tackle(cObject ball) {
		cObject owner = ball.state != 0 ? ball.holder : null;
		if (owner == null) {
			take();
			setAction((byte) (24 + state % 8));
			return;
		}
		if (owner.team == team || owner.kind != 1) {
			return;
		}
		owner.fall();
		if (cGame.randomBelow(100) < 30) {
			// Foul: a free kick, or a penalty inside the area attacked by the fouled side.
			int s = owner.team == 0 ? 1 : -1;
			cGame.pendingAction = (byte) (s * cGame.world.axisAlong(owner.position) > 307600
				&& Math.abs(cGame.world.axisAcross(owner.position)) < 150000 ? 2 : 1);
			cGame.aimPos.copyFrom(owner.position);
			cGame.currentSide = owner.team;
			ball.updateDelay = 1000;
			return;
		}
		take();
		setAction((byte) (24 + state % 8));
	}

	final void fall() {
		if (heldItem != null) {
			heldItem = null;
			cGame.ballHolder = null;
			cGame.ball.setAction((byte) 0);
			cGame.ball.holder = null;
		}
		setAction((byte) (32 + state % 8));
		updateDelay = 900;
	}

	// Takes the ball, from a carrier too; a human-side outfield player gets the control.
	final void take() {
		cObject ball = cGame.ball;
		cObject owner = ball.holder;
		if (owner != null && owner.heldItem == ball) {
			owner.heldItem = null;
			if (owner.kind == 1 && owner.state < 48) {
				owner.setAction((byte) (owner.state % 8));
			}
		}
		ball.holder = this;
		heldItem = ball;
		cGame.ballHolder = this;
		ball.vx = ball.vy = ball.vz = ball.hz = ball.height = 0;
		ball.setAction((byte) (kind == 2 ? 2 : 1));
		cGame.currentSide = team;
		cGame.statusMessage = name;
		cGame.messageTimer = 30;
		if (kind == 1 && team == cGame.playerSide && cGame.screenState == 8) {
			control(this);
		}
	}

	// ---- keepers ----

	final void updateKeeper(int key) {
		cObject ball = cGame.ball;
		cWorld w = cGame.world;
		int dist = position.distanceTo(ball.position.x, ball.position.y);
		// Keeper team 0 guards the -along goal.
		int s = team == 0 ? -1 : 1;
		switch (state) {
			case 0:
				if (heldItem == null) {
					setAction((byte) 1);
				} else if (cGame.screenState != 17) {
					walk(targetPos, 1);
					setAction((byte) 0);
					if (elapsed > 1200) {
						cObject[] m = team == 0 ? cGame.leftPlayers : cGame.rightPlayers;
						cObject mate = m[cGame.randomBelow(4) + 4];
						kick(mate.position.x, mate.position.y, 0, 600, (byte) 4);
						setAction((byte) 4);
					}
				}
				return;
			case 4:
				if (elapsed > 450) {
					setAction((byte) 1);
				}
				return;
			case 2:
			case 3:
				if (elapsed < 400) {
					// Along his line: -across is (-2, -1), +across (+2, +1).
					int d = state == 2 ? -4 : 4;
					position.x += d;
					position.y += d >> 1;
				}
				catchBall(ball, dist, 14);
				if (elapsed > 1000) {
					setAction((byte) 1);
				}
				return;
			case 5:
				if (ball.state == 0 && ball.holder != null && ball.holder != this) {
					byte dive = 1;
					if (team == cGame.playerSide) {
						if (key == 49 || key == 50 || key == 52 || key == 55) {
							dive = 2;
						} else if (key == 51 || key == 54 || key == 56 || key == 57) {
							dive = 3;
						} else {
							catchBall(ball, dist, 10);
							return;
						}
					} else {
						dive = (byte) (cGame.randomBelow(3) + 1);
					}
					setAction(dive);
				} else {
					walk(targetPos, 2);
					setAction((byte) 5);
				}
				return;
			default:
				break;
		}
		// Ready: keep between the ball and the middle of the goal, come out for a slow ball in
		// the area, dive at a shot going past.
		int along = w.axisAlong(ball.position);
		int across = w.axisAcross(ball.position);
		int shift = across / 4;
		if (shift > 20000) {
			shift = 20000;
		} else if (shift < -20000) {
			shift = -20000;
		}
		spot.set(targetPos.x + shift / 1000, targetPos.y + shift / 2000);
		boolean inArea = s * along > 307600 && Math.abs(across) < 150000;
		int speed = Math.abs(ball.vx) + Math.abs(ball.vy);
		if (ball.state == 0 && inArea && speed < 600 && ball.holder != this) {
			walk(ball.position, 3);
		} else if (ball.state == 1 && inArea && ball.holder.team != team && dist < 40) {
			walk(ball.position, 2);
		} else {
			walk(spot, 2);
		}
		setAction((byte) 1);
		if (ball.state == 0 && s * ball.vx > 0 && s * ball.vy < 0 && dist < 60 && dist > 10 && updateDelay <= 0) {
			int mine = w.axisAcross(position);
			if (across < mine - 6000) {
				setAction((byte) 2);
				return;
			}
			if (across > mine + 6000) {
				setAction((byte) 3);
				return;
			}
		}
		catchBall(ball, dist, 9);
	}

	final void catchBall(cObject ball, int dist, int reach) {
		// The nearest the ball came on its way this frame.
		for (int k = 1; k < 4; k++) {
			int d = position.distanceTo(ball.position.x - (ball.vx * k >> 10), ball.position.y - (ball.vy * k >> 10));
			if (d < dist) {
				dist = d;
			}
		}
		if (dist > reach || ball.height > 26 || updateDelay > 0 || ball.holder == this
			|| ball.state == 2 || ball.state == 0 && ball.updateDelay > 100) {
			return;
		}
		if (ball.state == 1 || cGame.randomBelow(100) < 50 + skill * 4) {
			if (ball.state == 1) {
				ball.holder.fall();
			}
			take();
			setAction((byte) 0);
		} else {
			// Beaten, or a fast ball parried wide; no second try at the same ball.
			updateDelay = 700;
			if (Math.abs(ball.vx) + Math.abs(ball.vy) > 1500 && cGame.randomBelow(2) == 0) {
				int side = cGame.world.axisAcross(ball.position) >= cGame.world.axisAcross(position) ? 1 : -1;
				int s = team == 0 ? -1 : 1;
				ball.vx = side * 1800 + s * 400;
				ball.vy = side * 900 - s * 200;
				ball.vz = 300;
				ball.holder = this;
				ball.updateDelay = 300;
				cGame.currentSide = team;
			}
		}
	}
}
