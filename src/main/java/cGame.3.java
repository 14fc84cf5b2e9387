import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * All game state is held in static fields, shared through instance.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
    static Copaamerica midlet;
    static cGame instance;
    static byte current_state;
    static byte pause_state;
    static byte game_state;
    static Point2D point;
    static Random rnd = null;
    static boolean[] sound_speakers;
    static int counter;
    static final byte font_width[] = {6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9,
            9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3, 8, 6};
    static Image[] img;
    static boolean repaintAll = true;
    static Player player;
    static int currentMusic = -1;
    static boolean stateChanged = true;
    static byte stateStep = 0;
    static byte stateSubStep = 0;
    static short display_width = -1;
    static short display_height = -1;
    static short XoffSet;
    static short YoffSet;
    static short frameDelta;
    static short stateTimer;
    // [0] frame, [1] frame count, [2] timer, [3] timer limit, [4] loops done, [5] loop count
    static short[] animation;
    static short bottomIconY = -1;
    static short bottomIconX = -1;
    static short leftSoftkeyY = -1;
    static short leftSoftkeyX = -1;
    static short rightSoftkeyY = -1;
    static short rightSoftkeyX = -1;
    static byte musicPlaying = 0;
    static short progress = 0;
    static short progressStep = -1;
    static short progressWidth = -1;
    static String buttonText = "";

    // Draws a frame of an image, clipped to the 132x176 game area
    static final void drawImageFrame(Graphics graphics, int id, int x, int y, int frame) {
        int screenX = x + XoffSet;
        int screenY = y + YoffSet;
        if (img[id] == null) {
            return;
        }
        switch (id) {
            case 0:
            case 1:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                graphics.setClip(XoffSet, YoffSet, 132, 176);
                // 66 and 88 are half of 132 and 176, which centres the image. A 100-wide image
                // with XoffSet 10 and x 0 starts at 10 + 66 - 50 = 26.
                graphics.drawImage(img[id], screenX + 66 - (img[id].getWidth() >> 1), screenY + 88 - (img[id].getHeight() >> 1), 0);
                return;
            case 2:
                if (img[id] != null) {
                    graphics.setClip(XoffSet, YoffSet, 132, 176);
                    graphics.drawImage(img[id], screenX + 66 - (img[id].getWidth() >> 1), screenY, 0);
                    return;
                }
                drawBackground(graphics);
                return;
            case 3:
                {
                    int clipX = screenX;
                    int clipW = 25;
                    int clipY = screenY;
                    int clipH = 25;
                    // The clip is the cell intersected with the 132x176 area, so neighbouring
                    // cells and anything outside the area stay hidden.
                    if (screenX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 25 - (XoffSet - screenX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 25 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // Frames run down columns of four 25x25 cells; frame 6 is column 1, row 2, so
                    // the image shifts 25 left and 50 up.
                    int column = frame >> 2;
                    int row = frame % 4;
                    graphics.drawImage(img[id], screenX - column * 25, screenY - row * 25, 0);
                    return;
                }
            case 8:
                {
                    int imageX;
                    int clipX = imageX = screenX + (66 - (img[id].getWidth() >> 1));
                    int clipW = 132;
                    int clipY = screenY;
                    int clipH = 14;
                    if (imageX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 132 - (XoffSet - imageX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 14 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // The image is a vertical strip of 14-pixel rows, centred horizontally; frame
                    // 2 shifts it 28 up.
                    graphics.drawImage(img[id], imageX, screenY - frame * 14, 0);
                    return;
                }
            case 9:
                {
                    int imageX;
                    int clipX = imageX = screenX + (66 - (img[id].getWidth() >> 1));
                    int clipW = 132;
                    int clipY = screenY;
                    int clipH = 14;
                    if (imageX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 132 - (XoffSet - imageX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 14 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(img[id], imageX, screenY - frame * 14, 0);
                    return;
                }
            case 10:
                {
                    int clipX = screenX;
                    int clipW = 80;
                    int clipY = screenY;
                    int clipH;
                    // Frame -1 shows the full 80x80 image; any other frame selects a 40-pixel-high
                    // row.
                    if (frame == -1) {
                        clipH = 80;
                    } else {
                        clipH = 40;
                    }
                    if (screenX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 80 - (XoffSet - screenX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH -= YoffSet - screenY;
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    if (frame == -1) {
                        graphics.drawImage(img[id], screenX, screenY, 0);
                        return;
                    }
                    graphics.drawImage(img[id], screenX, screenY - frame * 40, 0);
                    return;
                }
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
                graphics.setClip(XoffSet, YoffSet, 132, 176);
                graphics.drawImage(img[id], screenX, screenY, 0);
                return;
            case 18:
                {
                    int clipX = screenX;
                    int clipW = 56;
                    int clipY = screenY;
                    int clipH = 35;
                    if (screenX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 56 - (XoffSet - screenX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 35 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // The sheet is eight 56x35 cells wide, row-major; frame 10 gives column 2, row
                    // 1.
                    int column = frame % 8;
                    graphics.drawImage(img[id], screenX - column * 56, screenY - (frame >> 3) * 35, 0);
                    break;
                }
            case 19:
                {
                    int clipX = screenX;
                    int clipW = 16;
                    int clipY = screenY;
                    int clipH = 10;
                    if (screenX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 16 - (XoffSet - screenX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 10 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // The sheet is eight 16x10 cells wide, row-major; frame 10 gives column 1, row
                    // 1.
                    int column = frame % 8;
                    graphics.drawImage(img[id], screenX - column * 16, screenY - (frame >> 3) * 10, 0);
                    return;
                }
            case 24:
                {
                    // advance the animation before drawing its current frame
                    if (animation[4] < animation[5]) {
                        animation[2] += frameDelta;
                        if (animation[2] >= animation[3]) {
                            animation[2] = 0;
                            animation[0]++;
                            if (animation[0] >= animation[1]) {
                                animation[0] = 0;
                                animation[4]++;
                            }
                        }
                    }
                    short animFrame = animation[0];
                    int clipX = screenX;
                    int clipW = 16;
                    int clipY = screenY;
                    int clipH = 16;
                    if (screenX < XoffSet) {
                        clipX = XoffSet;
                        clipW = 16 - (XoffSet - screenX);
                    }
                    if (screenY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 16 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // Frames run down columns of two 16x16 cells; frame 3 gives column 1, row 1,
                    // shifting the image 16 left and 16 up.
                    int column = animFrame >> 1;
                    int row = animFrame % 2;
                    graphics.drawImage(img[id], screenX - column * 16, screenY - row * 16, 0);
                    return;
                }
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                graphics.setClip(XoffSet, YoffSet, 132, 176);
                graphics.drawImage(img[id], screenX, screenY, 0);
                return;
            // Unlisted ids draw nothing and leave the clip as it was.
            default:
                break;
        }
    }

    // Draws the part of an image at the given source offset, centred on a point
    static final void drawImageRegion(Graphics graphics, int id, int x, int y, Point2D size, Point2D offset) {
        Point2D pos = makePoint(x, y);
        // pos and screenPos are the same object, so these two lines together add both offsets to
        // the one point.
        Point2D screenPos = pos;
        pos.x += XoffSet;
        screenPos.y += YoffSet;
        int clipX = screenPos.x - (size.x >> 1);
        int width = size.x;
        int clipY = screenPos.y - (size.y >> 1);
        int height = size.y;
        if (img[id] == null) {
            return;
        }
        // Draws nothing when the region lies fully outside the 132x176 area; touching an edge
        // counts as inside.
        if (clipX + width >= XoffSet && clipX <= 132 + XoffSet && clipY + height >= YoffSet && clipY <= 176 + YoffSet) {
            if (clipX < XoffSet) {
                width = size.x - (XoffSet - clipX);
                clipX = XoffSet;
            }
            if (clipY < YoffSet) {
                height = size.y - (YoffSet - clipY);
                clipY = YoffSet;
            }
            if (clipX + width > 132 + XoffSet) {
                width = 132 + XoffSet - clipX;
            }
            if (clipY + height > 176 + YoffSet) {
                height = 176 + YoffSet - clipY;
            }
            graphics.setClip(clipX, clipY, width, height);
            // The offset picks which part of the image shows through the clip; the region itself
            // stays centred on the point.
            graphics.drawImage(img[id], screenPos.x - (size.x >> 1) - offset.x, screenPos.y - (size.y >> 1) - offset.y, 0);
            return;
        }
    }

    static final void drawImageStrip(Graphics graphics, int id, int x, int y, int frame, int width, int offsetX) {
        int screenX = x + XoffSet;
        int screenY = y + YoffSet;
        switch (id) {
            case 4:
                {
                    int clipX = screenX;
                    int clipW = width;
                    int clipY = screenY;
                    int clipH = 8;
                    if (clipX < XoffSet) {
                        clipX = XoffSet;
                        clipW = width - (XoffSet - screenX);
                    }
                    if (clipY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 8 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // offsetX scrolls the 8-pixel-high image left inside the clip window of the
                    // given width.
                    graphics.drawImage(img[id], screenX - offsetX, screenY, 0);
                    break;
                }
            case 5:
                {
                    int clipX = screenX;
                    int clipW = width;
                    int clipY = screenY;
                    int clipH = 5;
                    if (clipX < XoffSet) {
                        clipX = XoffSet;
                        clipW = width - (XoffSet - screenX);
                    }
                    if (clipY < YoffSet) {
                        clipY = YoffSet;
                        clipH = 5 - (YoffSet - screenY);
                    }
                    if (clipX + clipW > 132 + XoffSet) {
                        clipW = 132 + XoffSet - clipX;
                    }
                    if (clipY + clipH > 176 + YoffSet) {
                        clipH = 176 + YoffSet - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // 25 frames per column of 6x5 cells; frame 27 gives column 1, row 2.
                    int column = frame / 25;
                    int row = frame % 25;
                    graphics.drawImage(img[id], screenX - column * 6, screenY - row * 5, 0);
                    break;
                }
            default:
                break;
        }
        // Always leaves the clip at the full game area, even for ids that draw nothing.
        graphics.setClip(XoffSet, YoffSet, 132, 176);
    }

    static final void drawBackground(Graphics graphics) {
        if (img != null && img[2] != null) {
            // The whole display is filled, not just the game area, so the borders around the
            // offset 132x176 area are covered.
            graphics.setClip(0, 0, display_width, display_height);
            graphics.setColor(8884229);
            graphics.fillRect(0, 0, display_width, display_height);
            drawImageFrame(graphics, 2, 0, 0, 0);
            return;
        }
        graphics.setClip(0, 0, display_width, display_height);
        graphics.setColor(8884229);
        graphics.fillRect(0, 0, display_width, display_height);
    }

    static final void drawBottomPanel(Graphics graphics, int row, int rows) {
        graphics.setClip(XoffSet, YoffSet, 132, 176);
        graphics.setColor(10989666);
        // 176 is split into rows bands; the panel starts 4 below band row and reaches the bottom.
        // With rows 4 and row 3 the top is 136 and the height 39. rows 0 throws
        // ArithmeticException.
        graphics.fillRect(XoffSet, row * (176 / rows) + 4 + YoffSet, 131, 176 - (row * (176 / rows) + 5));
        graphics.setColor(16777215);
        graphics.drawRect(XoffSet, row * (176 / rows) + 4 + YoffSet, 131, 176 - (row * (176 / rows) + 5));
    }

    static final void drawPanel(Graphics graphics, int y, int height, int x, int width) {
        graphics.setClip(XoffSet, YoffSet, 132, 176);
        graphics.setColor(10989666);
        // Both fill and outline use height - 1.
        graphics.fillRect(x + XoffSet, y + YoffSet, width, height - 1);
        graphics.setColor(16777215);
        graphics.drawRect(x + XoffSet, y + YoffSet, width, height - 1);
    }

    static final void drawBottomIcon(Graphics graphics) {
        // The position is computed once from the image size and cached; -1,-1 means not yet set.
        // If the image is missing, getHeight throws before the cache is written, so nothing is
        // drawn and the next call tries again.
        try {
            if (bottomIconY == -1 && bottomIconX == -1) {
                bottomIconY = (short) (176 - img[28].getHeight() - 1);
                bottomIconX = 1;
            }
            drawImageFrame(graphics, 28, bottomIconX, bottomIconY, -1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    static final void drawLeftSoftkey(Graphics graphics) {
        try {
            if (leftSoftkeyY == -1 && leftSoftkeyX == -1) {
                leftSoftkeyY = (short) (176 - img[26].getHeight() - 1);
                leftSoftkeyX = 1;
            }
            drawImageFrame(graphics, 26, leftSoftkeyX, leftSoftkeyY, -1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    static final void drawRightSoftkey(Graphics graphics) {
        try {
            if (rightSoftkeyY == -1 && rightSoftkeyX == -1) {
                rightSoftkeyY = (short) (176 - img[27].getHeight() - 1);
                // Right-aligned with a 1-pixel margin from the right edge of the 132-wide area.
                rightSoftkeyX = (short) (132 - img[27].getWidth() - 1);
            }
            drawImageFrame(graphics, 27, rightSoftkeyX, rightSoftkeyY, -1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void hideNotify() {
        try {
            // Only a running game (state 12 with game_state 8) is paused. setState records 12 as
            // pause_state, so restoreState returns to the game.
            if (current_state != 12 || game_state != 8) {
                return;
            }
            stateChanged = true;
            setState((byte) 13);
            pauseGame();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void paint(Graphics graphics) {
        try {
            paintScreen(graphics, repaintAll);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    static final void loadMusic(int id) throws Exception {
        // Id 3 loads "/res/s3.mid". Prefetching here keeps start from doing the loading later.
        player = Manager.createPlayer("m".getClass()
                .getResourceAsStream(new StringBuffer().append("/res/s").append(id).append(".mid").toString()),
                "audio/midi");
        player.setLoopCount(1);
        player.prefetch();
        // instance must be set before this, or playerUpdate gets no events.
        player.addPlayerListener(instance);
    }

    /**
     * id is ignored; any current player is closed and dropped, and the collector is asked to
     * reclaim its memory.
     */
    static final void stopMusic(int id) throws Exception {
        if (player != null) {
            player.stop();
            player.close();
            player = null;
            System.gc();
        }
    }

    static final void playMusic(int id, int flags) {
        try {
            // Music plays only when sound_speakers[0] is set. The same id reuses the loaded player
            // instead of reloading it.
            if (sound_speakers[0]) {
                if (currentMusic != id) {
                    stopMusic(-1);
                    loadMusic(id);
                } else {
                    player.stop();
                }
                player.start();
                currentMusic = id;
                musicPlaying = 1;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
        // Tracks 7 and 8 keep musicPlaying set after they stop or end.
        if ((event == "stopped" || event == "endOfMedia") && currentMusic != 7 && currentMusic != 8) {
            musicPlaying = 0;
        }
    }

    /**
     * Only one previous state is remembered: two setState calls in a row lose the first.
     */
    static final void setState(byte state) {
        stateChanged = true;
        pause_state = current_state;
        current_state = state;
        stateStep = 0;
        stateSubStep = 0;
        stateTimer = 0;
    }

    /**
     * pause_state is left unchanged, so calling this again returns to the same state.
     */
    static final void restoreState() {
        stateChanged = true;
        current_state = pause_state;
        stateStep = 0;
        stateSubStep = 0;
        stateTimer = 0;
    }

    static final void resetProgress() {
        progress = 0;
        progressStep = -1;
        progressWidth = -1;
    }

    // Draws the loading text and a progress bar that grows by one step per call
    static final void drawLoading(Graphics graphics, int steps, int mode, boolean clear, String text) {
        graphics.setClip(0, 0, display_width, display_height);
        if (progressWidth == -1 && progressStep == -1 || progressWidth < 0) {
            progress = 0;
            progressWidth = 112;
            progressStep = (short) (progressWidth / steps);
        }
        if (clear) {
            graphics.setColor(8884229);
            graphics.fillRect(0, 0, display_width, display_height);
        }
        // State 0, step 1 draws with the platform font, anchored TOP|LEFT (20); every other state
        // goes through drawText.
        if (current_state == 0 && stateStep == 1) {
            graphics.setColor(16777215);
            graphics.drawString(text, XoffSet + 66 - 20, YoffSet + 136, 20);
        } else {
            drawText(graphics, text, 66, 136, 0, 1);
        }
        graphics.setColor(10989666);
        graphics.drawRect(10 + XoffSet, 156 + YoffSet, 112, 10);
        // Progress grows before the fill, so the first call already fills 14 - 3 = 11 pixels with
        // 8 steps. Each call advances the bar, even a repaint of the same step.
        progress += progressStep;
        graphics.fillRect(12 + XoffSet, 159 + YoffSet, progress - 3, 5);
    }

    // Draws a button with its text aligned left, centre or right, and optional arrows; returns the text's vertical offset
    static final int drawButton(Graphics graphics, String text, int id, int align, int imageId, int frame, int color,
            int width, int height, int x, int y, boolean arrows) {
        buttonText = text;
        graphics.setClip(XoffSet, YoffSet, 132, 176);
        if (img[imageId] != null) {
            drawImageFrame(graphics, imageId, x, y, frame);
        } else {
            graphics.setColor(color);
            graphics.fillRect(XoffSet + x, YoffSet + y, width, height);
            graphics.setColor(0);
            graphics.drawRect(XoffSet + x, YoffSet + y, width, height);
        }
        // Rounds up for odd heights: height 20 gives (20 - 5) / 2 = 7, then 8.
        int textY = (height - 5) / 2;
        if ((height - 5) % 2 == 1) {
            textY++;
        }
        if (text.length() > 0) {
            switch (align) {
                case 0:
                    drawText(graphics, text, x, y + textY, 2, align);
                    break;
                case 1:
                    drawText(graphics, text, (x + width) / 2, y + textY, 2, align);
                    break;
                case 2:
                    drawText(graphics, text, x + width, y + textY, 2, align);
                    break;
                default:
                    break;
            }
        }
        if (arrows) {
            // Without image 3, plain "<" and ">" text stands in for the arrows.
            if (img[3] == null) {
                drawText(graphics, "<", x + 4, y + textY, 2, -1);
                drawText(graphics, ">", x + width - 10, y + textY, 2, -1);
            } else {
                // Arrows are placed 13 pixels above the button's rounded-up middle; height 30
                // gives 15 - 13 = 2. Frame 3 is drawn at the left edge, frame 2 at the right edge.
                short half = (short) (height / 2);
                if (height % 2 == 1) {
                    half++;
                }
                short top;
                short arrowY = (short) ((top = (short) (half - 12)) - 1);
                drawImageFrame(graphics, 3, x, y + arrowY, 3);
                drawImageFrame(graphics, 3, x + width - 25, y + arrowY, 2);
            }
        }
        return textY;
    }

    /**
     * State 12 paints the game; every other state paints the menu.
     */
    public static final void paintScreen(Graphics graphics, boolean full) throws Exception {
        if (current_state == 12) {
            paintGame(graphics, full);
            return;
        }
        paintMenu(graphics, full);
    }
}
