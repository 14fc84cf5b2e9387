import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener
{

	/* ==============================================================
	   fields
	   ============================================================== */
	static Copaamerica midlet;
	static cGame instance;

	static byte startMode;
	static byte startOption;
	static byte gameType;
	static byte gameSubType = 0;

	static Point2D cursor;

	static Random random = null;
	static RecordStore recordStore = null;

	static boolean[] flags;
	static int lastKey;

	static Image[] images;
	static int frameToggle = 0;

	static int currentTrack = -1;
	static boolean needsRedraw2 = true;
	static byte menuIndex = 0;
	static byte menuCursor = 0;
	static short screenWidth = -1;

	/* camera */
	static short offsetX;
	static short offsetY;
	static short scrollX;
	static short scrollY;

	/* map */
	static byte[][] mapTiles;
	static short[][][][] mapCoords;

	static boolean bonusRound = false;
	static byte maxLevel;
	static byte playerSide = 0;
	static byte homeTeam;
	static byte awayTeam;
	static byte leftLimit = 5;
	static byte rightLimit = 4;

	/* game content */
	static cWorld world = null;
	static cObject ball;
	static cObject heldObject;
	static cObject[] activePlayers;
	static cObject[] leftPlayers;
	static cObject[] rightPlayers;
	static cObject leftGoal;
	static cObject rightGoal;
	static boolean collided;

	/* in-game aim point */
	static Point2D aimPoint;
	static Point2D aimPos;

	/* play state */
	static byte currentSide;
	static byte clock;

	/* shoot-out results, one column per team */
	static byte[][] cooldowns;

	/* league table and cup bracket */
	static byte rowIndex = -1;
	static byte[][] savedTable;
	static byte bitPosition;
	static byte[][] bracketSlots;

	static String lastShownText = "";

	/**
	 * Adds a match result to the league table - Team 1 score - Team 2 score -
	 * Team 1 - Team 2
	 */
	static final void recordMatch(int goalsFor, int goalsAgainst, int teamA, int teamB)
	{
		/* played & goals */
		savedTable[teamA][0]++;
		savedTable[teamB][0]++;
		// Columns: 0 played, 1 won, 2 drawn, 3 lost, 4 goals for, 5 goals against, 6 points.
		savedTable[teamA][4] += goalsFor;
		savedTable[teamB][4] += goalsAgainst;
		savedTable[teamA][5] += goalsAgainst;
		savedTable[teamB][5] += goalsFor;

		if (goalsFor > goalsAgainst) /* win */
		{
			// A win is worth 3 points, a draw 1 to each side.
			savedTable[teamA][6] += 3;
			savedTable[teamA][1]++;
			savedTable[teamB][3]++;
		}
		else if (goalsFor < goalsAgainst) /* loss */
		{
			savedTable[teamB][6] += 3;
			savedTable[teamA][3]++;
			savedTable[teamB][1]++;
		}
		else if (goalsFor == goalsAgainst) /* draw */
		{
			savedTable[teamA][6]++;
			savedTable[teamB][6]++;
			savedTable[teamA][2]++;
			savedTable[teamB][2]++;
		}
	}

	/**
	 * Gets the team with the most points, skipping the given team
	 * 
	 * @param team Ignored team
	 * @return The team with the most points
	 */
	static final byte pickBestTeam(byte team)
	{
		byte top; /* team index with highest points */
		byte points; /* points of team w/ highest points */

		/* goal difference */
		byte pointsFor;
		byte pointsAgainst;

		// The first candidate must not be the skipped team. -1 skips none, 0 starts from team 1,
		// and any other team is skipped inside the loop.
		if (team == -1) /* pick team index 0 as the best initially */
		{
			top = 0;
			points = savedTable[0][6];

			pointsFor = savedTable[0][4];
			pointsAgainst = savedTable[0][5];
		}
		else if (team == 0) /* pick team index 1 as the best initially */
		{
			top = 1;
			points = savedTable[1][6];

			pointsFor = savedTable[1][4];
			pointsAgainst = savedTable[1][5];
		}
		else
		{
			top = 0;
			points = savedTable[0][6];

			pointsFor = savedTable[0][4];
			pointsAgainst = savedTable[0][5];
		}

		// Only teams 0 to 3 are compared. Ties on points go to the better goal difference. A full
		// tie keeps the lower index.
		for (int team2 = top + 1; team2 < 4; team2++)
		{
			if (team2 != team)
			{
				/* team has more points */
				if (points < savedTable[team2][6])
				{
					top = (byte) team2;

					points = savedTable[top][6];
					pointsFor = savedTable[top][4];
					pointsAgainst = savedTable[top][5];
				}
				/* both teams have the same points and a higher goal difference */
				else if (points == savedTable[team2][6] && pointsFor - pointsAgainst < savedTable[team2][4]
						- savedTable[team2][5])
				{
					top = (byte) team2;

					points = savedTable[top][6];
					pointsFor = savedTable[top][4];
					pointsAgainst = savedTable[top][5];
				}
			}
		}

		return top;
	}

	/**
	 * Moves a team to the next round of the cup
	 * 
	 * @param goalsFor
	 *            Goals scored by the team
	 * @param goalsAgainst
	 *            Goals scored by the opposing team
	 */
	static final void advanceBracket(int goalsFor, int goalsAgainst)
	{
		/* win */
		if (goalsFor > goalsAgainst)
		{
			/* the team moves into the slot of the next round */
			bracketSlots[rowIndex - 3][bitPosition / 2] = bracketSlots[rowIndex - 3 - 1][bitPosition];
			// Slots 2k and 2k+1 feed slot k one round on, so a winner in slot 5 moves to slot 2
			// and keeps being tracked there. Rows rowIndex-4 and rowIndex-3 are the two rounds, so
			// rowIndex must be at least 4.
			bitPosition /= 2;
		}
		else
		{
			/* the opponent in the neighbouring slot moves on */
			if (bitPosition % 2 == 0)
				bracketSlots[rowIndex - 3][bitPosition / 2] = bracketSlots[rowIndex - 3 - 1][bitPosition + 1];
			else
				bracketSlots[rowIndex - 3][bitPosition / 2] = bracketSlots[rowIndex - 3 - 1][bitPosition - 1];

			// The neighbour of an even slot is the next one and of an odd slot the previous one,
			// e.g. 4 and 5. -1 marks the team as out of the cup.
			bitPosition = -1;
		}
	}

	/**
	 * Runs one step of a set piece and draws it
	 * 
	 * @param repaint
	 *            Whether the screen is to be drawn
	 * @return 1 once the ball has come to rest, else 0
	 */
	static final int updateGameplay(Graphics graphics, boolean repaint)
	{
		switch (menuIndex)
		{
		case 1:
		{
			needsRedraw2 = true;

			/* cancel current shot */
			if (heldObject != null && heldObject.attachment != null)
			{
				heldObject.attachment = null;
				heldObject.targetIndex = -1;
				heldObject.setAction((byte) (heldObject.action % 8));
				heldObject.active = false;
				heldObject = null;

				ball.setAction((byte) 0);
				ball.timer = 20;
				ball.owner = null;
				lastKey = -10000;
			}

			setFocus(aimPos.x, aimPos.y);
			// Only a fire key (8, -6 or 53) with the ball loose or off screen sets up a kick.
			// Anything else drops back to phase 0, so a cancelled shot always returns there,
			// because lastKey was just cleared.
			if ((ball.owner != null && isInView(ball.pos)) || lastKey != 8 && lastKey != -6
					&& lastKey != 53)
			{
				clearKey();
				menuIndex = 0;

				ball.update(-1);
				ball.timer = 20;

				for (int a = 0; a < 10; a++)
				{
					leftPlayers[a].timeout = 500;
					leftPlayers[a].update(-1);
					rightPlayers[a].timeout = 500;
					rightPlayers[a].update(-1);
				}
			}
			else
			{
				if (gameType == 17)
					playMusic(3, 1);

				// Clearing the key stops the same press from setting up a second kick on the next
				// step.
				lastKey = -10000;
				menuIndex = 1;

				// set up the kick
				cObject player = null;
				int move = 0;

				switch (currentSide)
				{
				case 0:
				{
					aimPos.set(world.rightEnd.x - 14, world.rightEnd.y + 7);
					ball.pos.copy(aimPos);
					ball.place(ball.pos, new Point2D());
					ball.setAction((byte) 0);
					ball.timer = 0;

					// Positions are reset before the search, so findNearest picks the kicker from
					// the restart formation.
					resetPositions((byte) -1, (byte) -1, false);

					/* setup the player to aim for the ball */
					player = findNearest((byte) -1, (byte) 0, aimPos, 1000);
					player.pos.copy(aimPos);
					player.init(player.kind, (byte) 0, (byte) 1, "", null, leftLimit);
					player.targetPos = ball.pos;
					player.setAction((byte) 55);

					rightGoal.setAction((byte) 5);
					rightGoal.update(-1);

					move = randomBelow(40);

					/* aim up or down in the goal */
					if (randomBelow(2) < 1)
						move = -move;

					// The offset runs along a 2:1 slope, e.g. move 20 gives (-20, -10) and move
					// -20 gives (+20, -10), since -20 >> 1 is -10.
					aimPoint.set(rightGoal.targetPos.x - move, rightGoal.targetPos.y - (move >> 1));
					aimPos.set(rightGoal.targetPos.x + 40, rightGoal.targetPos.y - 20);

					break;
				}
				case 1:
				{
					aimPos.set(world.leftEnd.x + 14, world.leftEnd.y - 7);
					ball.pos.copy(aimPos);
					ball.place(ball.pos, new Point2D());
					ball.setAction((byte) 0);
					ball.timer = 0;

					resetPositions((byte) -1, (byte) -1, false);

					/* setup the player to aim for the ball */
					player = findNearest((byte) -1, (byte) 1, aimPos, 1000);
					player.pos.copy(aimPos);
					player.init(player.kind, (byte) 1, (byte) 1, "", null, rightLimit);
					player.targetPos = ball.pos;
					player.setAction((byte) 54);

					leftGoal.setAction((byte) 5);
					leftGoal.update(-1);

					move = randomBelow(40);

					/* aim up or down in the goal */
					if (randomBelow(2) < 1)
						move = -move;

					aimPoint.set(leftGoal.targetPos.x - move, leftGoal.targetPos.y - (move >> 1));
					aimPos.set(leftGoal.targetPos.x - 40, leftGoal.targetPos.y + 20);

					break;
				}
				default:
					break;
				}

				setFocus(aimPos.x, aimPos.y);
				resetPositions(player.team, player.kind, false);
			}
			break;
		}
		case 2:
		{
			needsRedraw2 = true;

			menuIndex = 1;
			ball.update(-1);

			/* player control */
			if (currentSide == playerSide)
			{
				/* move the aim point over time */
				aimPoint.x += 10 + (clock >> 1 << 1);
				// The aim drifts every step. The x step uses clock with its low bit cleared, so
				// clock 5 adds 14 to x and 7 to y.
				aimPoint.y += 5 + (clock >> 1);

				// A goal is only updated while the view is scrolled past 223800 toward it or the
				// goal is in action 4.
				if (world.scroll < -223800 || leftGoal.action == 4)
				{
					leftGoal.update(lastKey);

					/* don't allow the aim point to be behind the goal */
					if (aimPoint.x > leftGoal.targetPos.x + 40)
						aimPoint.set(leftGoal.targetPos.x - 40, leftGoal.targetPos.y - 20);

					setFocus(leftGoal.targetPos.x + 10, leftGoal.targetPos.y);
				}
				if (world.scroll > 223800 || rightGoal.action == 4)
				{
					rightGoal.update(lastKey);

					/* don't allow the aim point to be behind the goal */
					if (aimPoint.x > rightGoal.targetPos.x + 40)
						aimPoint.set(rightGoal.targetPos.x - 40, rightGoal.targetPos.y - 20);

					setFocus(rightGoal.targetPos.x - 10, rightGoal.targetPos.y);
				}
			}
			else
			{
				if (world.scroll < -223800 || leftGoal.action == 4)
				{
					aimPoint.set(leftGoal.targetPos.x, leftGoal.targetPos.y);

					setFocus(leftGoal.targetPos.x + 10, leftGoal.targetPos.y);
				}
				if (world.scroll > 223800 || rightGoal.action == 4)
				{
					aimPoint.set(rightGoal.targetPos.x, rightGoal.targetPos.y);
					setFocus(rightGoal.targetPos.x - 10, rightGoal.targetPos.y);
				}
			}

			for (int a = 0; a < 10; a++)
			{
				leftPlayers[a].timeout = 500;
				leftPlayers[a].update(lastKey);

				rightPlayers[a].timeout = 500;
				rightPlayers[a].update(lastKey);
			}

			/* ball has been kicked */
			if (ball.owner != null)
			{
				// Once the ball has an owner the kick is taken. The default case then runs until
				// ball.update returns 0.
				menuIndex = 2;

				aimPos.copy(activePlayers[currentSide].pos);
			}
			break;
		}
		default:
		{
			needsRedraw2 = true;
			setFocus(aimPos.x, aimPos.y);

			byte state = ball.update(-1);

			if (world.scroll < -223800 || leftGoal.action == 4)
				leftGoal.update(lastKey);
			if (world.scroll > 223800 || rightGoal.action == 4)
				rightGoal.update(lastKey);

			for (int a = 0; a < 10; a++)
			{
				leftPlayers[a].update(lastKey);
				rightPlayers[a].update(lastKey);
			}

			if (state == 0)
			{
				// Clearing this lets the prompt of the next set piece be drawn again, because the
				// phase 0 draw only runs when the text differs from it.
				lastShownText = "";
				return 1;
			}
			break;
		}
		}

		/* render */
		if (repaint && needsRedraw2)
		{
			needsRedraw2 = false;

			switch (menuIndex)
			{
			case 0:
			{
				if (ball.owner != null && isInView(ball.pos))
				{
					paintWorld(graphics);
					ball.paint(graphics);
					paintAll(graphics);
				}
				else if (!getText(0, 5, -1, -1).equals(lastShownText))
				{
					paintWorld(graphics);
					ball.paint(graphics);
					paintAll(graphics);

					if (gameType == 17)
						drawTeamSelect(graphics);
					else
						playMusic(3, 1);

					drawButton(graphics, getText(0, 5, -1, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0,
							false);
				}
				break;
			}
			case 1:
			{
				paintWorld(graphics);

				/* blinking ball marker */
				if (currentSide == playerSide)
				{
					Point2D c = toScreen(aimPos.x + offsetX, aimPos.y + offsetY);
					graphics.setClip(c.x - 10, c.y - 5, 20, 10);

					// frameToggle swaps the outer and inner colours, so the marker blinks.
					if (frameToggle == 1)
						graphics.setColor(0x000000);
					else
						graphics.setColor(0xFFFFFF);
					graphics.fillArc(c.x - 10, c.y - 5, 20, 10, 0, 360);

					if (frameToggle == 0)
						graphics.setColor(0x000000);
					else
						graphics.setColor(0xFFFFFF);
					graphics.fillArc(c.x - 4, c.y - 2, 8, 4, 0, 360);
				}
				ball.paint(graphics);
				paintAll(graphics);

				/* draw aiming point */
				if (currentSide == playerSide)
				{
					// The marker narrowed the clip, so the full 132x176 screen is restored before
					// the aim point is drawn.
					graphics.setClip(offsetX, offsetY, 132, 176);
					graphics.setColor(0x000000);
					Point2D c = toScreen(aimPoint.x + offsetX, aimPoint.y + offsetY);
					graphics.fillRect(c.x - 2, c.y - 5, 4, 10);
					graphics.setColor(0xFFFFFF);
					graphics.drawRect(c.x - 2, c.y - 5, 4, 10);
				}

				drawBottomIcon(graphics);
				break;
			}
			default:
			{
				paintWorld(graphics);
				ball.paint(graphics);
				paintAll(graphics);

				drawBottomIcon(graphics);
				break;
			}
			}
		}
		return 0;
	}

	/**
	 * Runs one step of open play and draws it
	 * 
	 * @return 0 while play goes on, 1 when the ball is dead, 2 on a goal
	 */
	static final int updateRally(Graphics graphics, boolean repaint)
	{
		// Result code rather than a team: 0 play on, 1 dead ball, 2 goal. The goal checks further
		// down can overwrite an earlier 2 with 1.
		int team = 0;

		switch (ball.update(-1))
		{
		case 0:
			aimPoint.copy(ball.pos);
			break;
		case 1:
		case 3:
		case 4:
			// Reduces to owner set and ball on screen. Only then does play go on; otherwise these
			// states end in a dead ball.
			if (ball.owner != null && (ball.owner == null || isInView(ball.pos)))
				break;
			team = 1;
			break;
		case 6:
			if (ball.action != 2)
			{
				team = 2;
				playMusic(5, 1);
			}
			break;
		case 7:
			if (ball.action != 2)
			{
				team = 2;
				playMusic(5, 1);
			}
			break;
		default:
			break;
		}

		/* follow the loose ball, else the player holding it */
		if (ball.action == 0)
			setFocus(aimPoint.x, aimPoint.y);
		else
			setFocus(heldObject.pos.x, heldObject.pos.y);

		if (world.scroll < -223800 || leftGoal.action == 4)
		{
			leftGoal.update(lastKey);

			// A goal at action 0 for more than 500 while the ball is at action 2 also ends play as
			// a dead ball.
			if (ball.action == 2 && leftGoal.action == 0 && leftGoal.elapsed > 500)
				team = 1;
		}
		if (world.scroll > 223800 || rightGoal.action == 4)
		{
			rightGoal.update(lastKey);

			if (ball.action == 2 && rightGoal.action == 0 && rightGoal.elapsed > 500)
				team = 1;
		}

		// Cleared before the player updates, so it only reflects this step.
		collided = false;
		for (int a = 0; a < 10; a++)
		{
			leftPlayers[a].update(lastKey);
			rightPlayers[a].update(lastKey);
		}

		paintWorld(graphics);

		/* draw the ball in front when it is high in the air */
		if (ball.height > 15)
		{
			paintAll(graphics);
			ball.paint(graphics);
		}
		else
		{
			ball.paint(graphics);
			paintAll(graphics);
		}
		return team;
	}

	/**
	 * Draws the shoot-out panel with both teams and their results
	 */
	static final void drawTeamSelect(Graphics graphics)
	{
		int dx = offsetX + 4;
		int dy = offsetY + 51 - (images[26].getHeight() + 1);

		graphics.setClip(offsetX, offsetY, 132, 176);

		/* display the background and a frame */
		graphics.setColor(0x000000);
		graphics.fillRect(dx, dy, 124, 85);

		graphics.setColor(0xFFFFFF);
		graphics.drawRect(dx, dy, 124, 85);

		/* separate team display */
		graphics.drawLine(dx, dy + 42, dx + 124, dy + 42);

		// The two teams swap halves on every change of clock parity.
		if (clock % 2 == 0)
		{
			drawSpacedText(graphics, getText(6, homeTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 42 - 5 + 1, 2, -1);
			drawSpacedText(graphics, getText(6, awayTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 85 - 5 + 1, 2, -1);
			drawTeamBadge(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 42 - 5 - 10 - 4, homeTeam);
			drawTeamBadge(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 85 - 5 - 10 - 4, awayTeam);
		}
		else
		{
			drawSpacedText(graphics, getText(6, awayTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 42 - 5 + 1, 2, -1);
			drawSpacedText(graphics, getText(6, homeTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 85 - 5 + 1, 2, -1);
			drawTeamBadge(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 42 - 5 - 10 - 4, awayTeam);
			drawTeamBadge(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 85 - 5 - 10 - 4, homeTeam);
		}

		/* draw shoot-out results */
		graphics.setClip(offsetX, offsetY, 132, 176);

		int end = 0;

		/* find the last result */
		for (int a = 0; a < 20; a++)
		{
			// -1 marks the first unused result slot. If there are no results, end is clamped to 0.
			// If no slot is -1, end stays 0 and the first block is shown.
			if (cooldowns[a][0] == -1)
			{
				end = a;
				break;
			}
		}

		if (--end < 0)
			end = 0;

		/* show the block of five that holds the last result */
		int page = end / 5;

		// With the badge image the boxes move right and narrow. For width 82 each box is 11 wide
		// and placed every 16.
		int x = dx + (images[19] != null ? 44 : 5);
		int w = images[19] != null ? 82 : 119;

		for (int a = page * 5; a < page * 5 + 5; a++)
		{
			// 0 is filled red, 1 green, anything else gets the frame only. Column 0 is the upper
			// half, column 1 the lower.
			switch (cooldowns[a][0])
			{
			case 0:
				graphics.setColor(0xFF0000);
				graphics.fillRect(x, dy + 10, w / 7, 21);
				break;
			case 1:
				graphics.setColor(0x00BD49);
				graphics.fillRect(x, dy + 10, w / 7, 21);
				break;
			default:
				break;
			}

			graphics.setColor(0xFFFFFF);
			graphics.drawRect(x, dy + 10, w / 7, 21);

			switch (cooldowns[a][1])
			{
			case 0:
				graphics.setColor(0xFF0000);
				graphics.fillRect(x, dy + 42 + 10, w / 7, 21);
				break;
			case 1:
				graphics.setColor(0x00BD49);
				graphics.fillRect(x, dy + 42 + 10, w / 7, 21);
				break;
			default:
				break;
			}

			graphics.setColor(0xFFFFFF);
			graphics.drawRect(x, dy + 42 + 10, w / 7, 21);
			x += w / 5;
		}

		drawTopIcon(graphics);
	}

	static final void drawSegmentBar(Graphics graphics, int px, int py, int pdx, int pdy, int w, int h,
			int count, int val)
	{
		/* draw segments expanding border */
		graphics.setColor(0x000000);
		graphics.fillRect(offsetX + px + pdx + 1 * 4, offsetY + py + pdy, count * w, h);

		// draw segments one after another
		for (int p = 0; p < count; p++)
		{
			// The first val segments are red and the rest dark, so val 0 or less shows none lit
			// and val count or more shows all lit.
			if (val > p)
			{
				graphics.setColor(0xFF0000);
				graphics.fillRect(
						offsetX + px + pdx + p * w + 1
								* 5,
						offsetY + py + pdy + 1, w - 1
								* 2, h - 1 * 2);
			}
			else
			{
				graphics.setColor(0x6B6B00);
				graphics.fillRect(
						offsetX + px + pdx + p * w + 1
								* 5,
						offsetY + py + pdy + 1, w - 1
								* 2, h - 1 * 2);
			}
		}
	}

	/**
	 * Team selection screen
	 * 
	 * @return The chosen team, or -1 while choosing or after cancelling
	 */
	static final int updateTextMenu(Graphics graphics, boolean repaint)
	{
		/* get input from player */
		if (menuIndex == 1)
		{
			/* start with the team after the home team */
			if (homeTeam == -1)
				menuCursor = 0;
			else
			{
				// The second pick starts after the home team, wrapping past the last team to 0.
				menuCursor = (byte) (homeTeam + 1);
				if (menuCursor >= Texts.teams.length)
					menuCursor = 0;
			}
			needsRedraw2 = true;
		}
		else
		{
			switch (pollKey())
			{
			/* cancel selection */
			case -7:
				// Cancelling clears both picks, so the next visit starts again with the home team.
				homeTeam = -1;
				awayTeam = -1;
				restoreState();
				return -1;
			/* fire - confirm */
			case -6:
			case 8:
			case 53:
			{
				playMusic(2, 1);
				menuIndex = 0;
				return menuCursor;
			}
			/* previous team */
			case 1:
			case 2:
			case 50:
			case 52:
			{
				playMusic(1, 1);
				menuCursor--;

				// Wraps to the last team, so the cursor stays in range.
				if (menuCursor < 0)
					menuCursor = (byte) (Texts.teams.length - 1);
				needsRedraw2 = true;
				break;
			}
			/* next team */
			case 5:
			case 6:
			case 54:
			case 56:
			{
				playMusic(1, 1);

				menuCursor++;
				if (menuCursor >= Texts.teams.length)
					menuCursor = 0;
				needsRedraw2 = true;

				break;
			}
			default:
				break;
			}
		}

		/* render dialog */
		if (repaint && needsRedraw2)
		{
			needsRedraw2 = false;

			drawBackground(graphics);

			/* title */
			if (homeTeam == -1)
			{
				drawButton(graphics, getText(2, 0, 0, -1), 2, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
			}
			else
			{
				drawButton(graphics, getText(2, 0, 1, -1), 2, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
			}

			drawScrollBar(graphics, 2, 10);

			int w = 44; /* x of the attribute labels */

			int wide = 0;
			int a = 0;

			drawSpacedText(graphics, getText(6, menuCursor, -1, -1), 66, 58, 0, 1);

			drawTeamBadge(graphics, 19, 58, 40, menuCursor);

			graphics.setClip(offsetX, offsetY, 132, 176);

			/* attribute labels, remembering the widest */
			drawSpacedText(graphics, getText(2, 0, 2, -1), w, 98, 2, 1);

			wide = measureText(getText(2, 0, 2, -1), 5);

			drawSpacedText(graphics, getText(2, 0, 3, -1), w, 122, 2, 1);

			a = measureText(getText(2, 0, 3, -1), 5);
			if (wide < a)
				wide = a;
			drawSpacedText(graphics, getText(2, 0, 4, -1), w, 146, 2, 1);
			a = measureText(getText(2, 0, 4, -1), 5);
			if (wide < a)
				wide = a;

			// Bars start half the widest label plus 4 past x 44, e.g. widest 40 puts them at 68.
			wide = 44 + (wide / 2 + 4);

			// Team columns 1 to 3 must hold whole numbers, or parseInt throws
			// NumberFormatException. Each is shown on a 5-segment bar.
			drawSegmentBar(graphics, 0, 38, wide, 60, 7, 10, 5,
					Integer.parseInt(Texts.teams[menuCursor][1]));

			drawSegmentBar(graphics, 0, 38, wide, 84, 7, 10, 5,
					Integer.parseInt(Texts.teams[menuCursor][2]));

			drawSegmentBar(graphics, 0, 38, wide, 108, 7, 10, 5,
					Integer.parseInt(Texts.teams[menuCursor][3]));
		}
		return -1;
	}

}
