/*
 * Drives the player sprite each game tick, reading jump, button and accelerometer input from
 * shared Data2D flags and the ActionScreen. It picks an animation frame, then moves the sprite
 * along x and then y, undoing each axis separately when the player's bounding rect overlaps a wall
 * or obstacle sprite of the scene that holds the avatar. Leaving a scene's rectangle is allowed
 * only through matching portals on a neighbouring scene, in which case the Scene.avatar record is
 * handed to that neighbour; falling out of the bottom without a portal respawns the player in the
 * initial scene. The collision tests set the shared fields addX, addY and collision_name, which
 * revertX and revertY then use to nudge the sprite clear. After moving, the camera scroll is
 * centred and clamped, and the puzzle-move flag and clip rects are set from how far the sprite
 * sticks out of its scene.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.PointF;
import android.graphics.Rect;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.level.AvatarConfig;
import com.zalrevex.level.Level;
import com.zalrevex.level.Scene;

import java.util.ArrayList;

public class AM2D_PlayerControl extends AnimationMotor2D {
    /**
     * Speeds and last-tick positions are in sprite coordinate units per tick. The speed caps and
     * gravity scale with screen height over 320: at a height of 320 both caps are 5 and g is 0.5,
     * and at 640 they are 10 and 1.
     */
    double vx = 0, vy = 0, vyLast = 0, vxLast = 0, xLast = 0, yLast = 0,
            max_vy = DisplayParams2D.DP_Height / 320f * 5.0,
            max_vx = DisplayParams2D.DP_Height / 320f * 5.0, g = 0.5 * (DisplayParams2D.DP_Height / 320f);

    /**
     * All four are set by init, and tick dereferences every one of them, so tick must not run
     * before init.
     */
    AvatarConfig avatar = null;
    Level level = null;
    Sprite2D player = null;
    ActionScreen screen = null;

    /**
     * Name of the last wall or furniture sprite the player was found overlapping; the revert loops
     * re-test only this sprite after each nudge step.
     */
    String collision_name = "";

    /**
     * Nudge step chosen by the collision tests. addX is +1 when the player's left half overlaps
     * (push right) and -1 otherwise; addY is +2 when the upper half overlaps (push down) and -0.5
     * otherwise; blocked scene edges set 1 or -1. With a zero step the revert only changes the
     * speed.
     */
    float addY = 0, addX = 0;
    /**
     * Current step of the run cycle, counted inside the left-facing block that starts at bitmap 5;
     * the right-facing frame is this index plus the block size.
     */
    int running_frame = 5;
    /**
     * The run cycle advances once every frame_change_delay ticks; frame_change_time counts the
     * ticks without vertical movement since the last advance.
     */
    int frame_change_delay = 2;
    int frame_change_time = 0;
    /**
     * Facing is updated only while the sprite moves vertically with nonzero vx, and it is used to
     * pick the jump or fall frame when vx is zero.
     */
    boolean lastDirectionLeft = true;

    /**
     * Set when the avatar is handed to the scene above, so that tick runs one more y collision
     * pass in the same tick; it is cleared at the end of every tick.
     */
    boolean checkYAgain = false;

    /**
     * Advances the player by one tick. The frame is chosen first, from whether the integer y
     * changed during the previous calcNewY. Then x is moved and tested, then y, so each axis can
     * be reverted on its own. The camera and clip rects are updated last, from the final position.
     */
    @Override
    public void tick(long gameTime) {
        // Puzzle mode freezes the player completely: frame, speed and camera are all left
        // unchanged.
        if (Data2D.isPuzzleMode) {
            return;
        }

        // With control off, the player stands on frame 0 with both speeds zeroed, so movement
        // resumes from rest once control returns; the camera still follows.
        if (!Data2D.allowPlayerControl) {
            // The standing frame keeps the bottom edge where it was, as the frame change below does.
            int oldHeight = player.bitmaps.get(player.frameNumber).getHeight();
            player.frameNumber = 0;
            player.coords.y -= player.bitmaps.get(0).getHeight() - oldHeight;

            centerCamera();

            vx = 0;
            vy = 0;

            return;
        }

        // The request is consumed even when it is refused, so a press made mid-air is dropped
        // rather than kept until landing.
        if (Data2D.doJump) {
            Data2D.doJump = false;

            // Upward speed is negative. The jump applies only while vertical speed is under 0.5,
            // so not in mid-flight, and only then is its sound played.
            if (Math.abs(vy) < 0.5) {
                // Example: an avatar jump value of 160 takes vy from rest to -10, and calcNewY
                // then adds g to it every tick.
                vy -= (avatar.jump / 16f);
                Sound2D.playSoundMP("jump");
            }
        }

        // find running frame
        int oldHeight = player.bitmaps.get(player.frameNumber).getHeight();

        // Integer y grew since the last calcNewY: this picks the falling frames, 1 facing left and
        // 3 facing right, keeping the last facing when vx is zero.
        if ((int) player.coords.y > (int) yLast) {
            if (vx < 0) {
                player.frameNumber = 1;
                lastDirectionLeft = true;
            } else if (vx > 0) {
                lastDirectionLeft = false;
                player.frameNumber = 3;
            } else {
                if (lastDirectionLeft)
                    player.frameNumber = 1;
                else
                    player.frameNumber = 3;
            }
        } else if ((int) player.coords.y < (int) yLast) {
            // Integer y shrank: this picks the rising frames, 2 facing left and 4 facing right.
            if (vx < 0) {
                player.frameNumber = 2;
                lastDirectionLeft = true;
            } else if (vx > 0) {
                lastDirectionLeft = false;
                player.frameNumber = 4;
            } else {
                if (lastDirectionLeft)
                    player.frameNumber = 2;
                else
                    player.frameNumber = 4;
            }
        } else {
            // No vertical movement. The run cycle advances only in this branch, and any speed from
            // -1 to 1 shows standing frame 0.
            frame_change_time++;

            if (vx < -1) {
                if (frame_change_time >= frame_change_delay) {
                    frame_change_time = 0;
                    running_frame++;

                    // The bitmaps after the first five split into two equal run blocks, left then
                    // right. Example: 13 bitmaps give run_frames 4, left frames 5 to 8 and right
                    // frames 9 to 12, and running_frame wraps from 9 back to 5.
                    int run_frames = (player.bitmaps.size() - 5) / 2;

                    if (running_frame >= run_frames + 5)
                        running_frame = 5;
                }

                player.frameNumber = running_frame;
            } else if (vx > 1) {
                int run_frames = (player.bitmaps.size() - 5) / 2;

                if (frame_change_time >= frame_change_delay) {
                    frame_change_time = 0;
                    running_frame++;

                    if (running_frame >= run_frames + 5)
                        running_frame = 5;
                }

                // The same cycle step is shifted into the right-facing block; with 13 bitmaps, a
                // running_frame of 5 shows frame 9.
                player.frameNumber = running_frame + run_frames;
            } else
                player.frameNumber = 0;
        }

        // remove bottom if jump up
        player.coords.y = player.coords.y
                - (player.bitmaps.get(player.frameNumber).getHeight() - oldHeight);

        // With movement off, position and speed stay as they are, but the collision passes below
        // still test the current position.
        if (Data2D.allowPlayerMove)
            calcNewX();

        // X pass over the scene holding the avatar. break leaves only the scenes of the current
        // row. A handover to the right or down during a test puts the avatar in a scene this loop
        // has not reached yet, so that scene is tested too.
        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    if (checkCollisions(s, ri, si, false))
                    {
                        revertX(s, ri, si);
                        break;
                    }
                }
            }
        }

        // Y moves only after x has been settled, so a hit found here is resolved vertically.
        if (Data2D.allowPlayerMove)
            calcNewY();

        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    if (checkCollisions(s, ri, si, true))
                    {
                        revertY(s, ri, si);
                        break;
                    }
                }
            }
        }

        // after moving avatar
        if (checkYAgain) {
            // The main y pass walks rows downward, so the row above that just received the avatar
            // was already passed. Without this pass, its walls would go untested until the next
            // tick.
            for (int ri = 0; ri < level.rows.size(); ri++) {
                for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                    Scene s = level.rows.get(ri).scenes.get(si);

                    if (s.avatar != null) {
                        if (checkCollisions(s, ri, si, true))
                        {
                            revertY(s, ri, si);
                            break;
                        }
                    }
                }
            }
        }

        checkYAgain = false;

        // The camera follows the final position, after any revert, handover or respawn.
        centerCamera();

        checkPlayerPosition();
    }

    /**
     * Sets the scroll so the sprite's centre sits at the centre of the view, then clamps the
     * scroll so the view stays over the level. The scroll is the negated left or top of the view
     * in level units.
     */
    private void centerCamera() {
        // align camera
        screen.scrollX = (int) -(player.coords.x
                - (float) DisplayParams2D.DP_Width / screen.scale / 2.0 + player.bitmaps
                .get(player.frameNumber).getWidth() / 2);
        screen.scrollY = (int) -(player.coords.y
                - (float) DisplayParams2D.DP_Height / screen.scale / 2.0 + player.bitmaps
                .get(player.frameNumber).getHeight() / 2);

        // A positive scroll would show space to the left of or above the level, so the view stops
        // at the level's origin.
        if (screen.scrollX > 0)
            screen.scrollX = 0;
        if (screen.scrollY > 0)
            screen.scrollY = 0;

        // Full level size in screen pixels: every column of tiles plus a spacing strip on both
        // sides of each. Example: 2 columns 300 wide with spacing 10 at scale 1 give 630, and on a
        // 480-pixel-wide screen scrollX is held between -150 and 0.
        int min_x = (int) (((level.ncols + 1) * level.tilespacing + level.ncols
                * level.tilewidth) * screen.scale);
        int min_y = (int) (((level.nrows + 1) * level.tilespacing + level.nrows
                * level.tileheight) * screen.scale);

        // This comes after the zero clamp, so it wins when the level is narrower than the screen.
        // Scroll is in level units, so the clamp in pixels is divided by the scale.
        if (screen.scrollX < (-min_x + DisplayParams2D.DP_Width) / screen.scale)
            screen.scrollX = (int) ((-min_x + DisplayParams2D.DP_Width) / screen.scale);
        if (screen.scrollY < (-min_y + DisplayParams2D.DP_Height) / screen.scale)
            screen.scrollY = (int) ((-min_y + DisplayParams2D.DP_Height) / screen.scale);
    }

    /**
     * Applies gravity and moves y by the new speed, keeping the old y in yLast for the next frame
     * choice. The cap is applied after the move, so a speed above max_vy still moves the sprite
     * this tick and is cut only for the next one.
     */
    public void calcNewY() {
        yLast = player.coords.y;
        vyLast = vy;
        vy += g;

        // Near the top of a jump, the speed is pushed to 0.5, just outside the under-0.5 window
        // that tick requires for a jump, so the apex does not allow a second jump. Example with g
        // 0.5: vy -0.3 becomes 0.2 and is then set to 0.5.
        if (Math.abs(vy) < 0.5 && vyLast < 0)
            vy = 0.5;

        player.coords.y = (float) (yLast + vy);
        if (vy > max_vy)
            vy = max_vy;
    }

    /**
     * Undoes a y collision. Hitting something while rising starts a fall at speed 1; otherwise the
     * speed is zeroed, as on landing. The sprite is not reset to yLast but is stepped by addY
     * until checkCollisionsFast reports it clear, so landing a few units into a floor takes
     * several half-unit lifts.
     */
    public void revertY(Scene s, int row, int scene) {
        if (vy < 0)
            vy = +1;
        else
            vy = 0;

        if (addY != 0) {
            player.coords.y += addY;

            while (checkCollisionsFast(s, row, scene, collision_name)) {
                player.coords.y += addY;
            }
        }
    }

    /**
     * Turns input into horizontal speed and moves x. The on-screen buttons override the
     * accelerometer value, and right wins when both buttons are held.
     */
    public void calcNewX() {
        xLast = player.coords.x;
        vxLast = vx;

        double val = 0.0;

        if (Data2D.isAccelEnabled)
            val = Data2D.ay;

        if (screen.moveLeft)
            val = -max_vx;
        if (screen.moveRight)
            val = max_vx;

        // Input beyond ±1.5 accelerates. Example on a 480 by 320 screen: max_vx is 5, and holding
        // right gives val 5, which adds 1.25 per tick, so full speed comes after four ticks.
        if (val > 1.5 || val < -1.5) {
            vx += DisplayParams2D.DP_Width * val / 480f / 4;
        } else {
            // Weak or no input brakes toward zero by DP_Width*5/480 per tick without crossing
            // zero; on a 480-wide screen that is 5, so any speed up to the cap stops in one tick.
            if (vx > 0) {
                vx -= DisplayParams2D.DP_Width * 5.0 / 480;
                if (vx < 0)
                    vx = 0;
            } else {
                vx += DisplayParams2D.DP_Width * 5.0 / 480;
                if (vx > 0)
                    vx = 0;
            }
        }

        // The speed is capped before the move, unlike vy in calcNewY.
        if (vx > max_vx)
            vx = max_vx;
        if (vx < -max_vx)
            vx = -max_vx;
        // Speeds under 1 leave x untouched, and the new x is cut to a whole number, so motion
        // below one unit is dropped rather than accumulated.
        if (Math.abs(vx) >= 1)
            player.coords.x = (int) (xLast + vx);
    }

    /**
     * Undoes an x collision: the speed is zeroed, and the sprite is stepped one unit at a time by
     * addX until it no longer overlaps the sprite in collision_name, then x is cut to a whole
     * number.
     */
    public void revertX(Scene s, int row, int scene) {
        vx = 0;

        if (addX != 0) {
            player.coords.x += addX;

            while (checkCollisionsFast(s, row, scene, collision_name)) {
                player.coords.x += addX;
            }

            player.coords.x = (int) (player.coords.x);
        }
    }

    /**
     * Tests the player's current rect against scene s, whose indexes in level are row and scene.
     * Returns true for an overlap that needs a revert, after setting collision_name and the nudge
     * step. Walls are checked first, then furniture, then the scene edges. Crossing an edge with a
     * matching portal hands the avatar on and returns false.
     */
    public boolean checkCollisions(Scene s, int row, int scene, boolean isYAxis) {
        Rect pr = null;
        PointF pp = null;
        // The player's shape belongs to the current frame, so the frame chosen earlier in tick
        // decides the hitbox.
        Shape2D s1 = null, s2 = player.shapes.get(player.frameNumber);

        pp = player.coords;
        pr = s2.boundingRect;

        for (int k = 0; k < s.polys.size(); k++) {
            // Wall sprites are found by name: the prefix, polygon index, row and scene index
            // joined as text, so polygon 1 of row 2, scene 3 is "wall123".
            String name = "wall" + k + row + scene;
            s1 = screen.getSpriteByName(name).shapes.get(screen.getSpriteByName(name).frameNumber);

            PointF sp = screen.getSpriteByName(name).coords;
            // The rect is copied so that shifting it to world position leaves the shape's own rect
            // unchanged.
            Rect sr = new Rect(s1.boundingRect);

            // Width and height are taken first because left and top are shifted before right and
            // bottom are rebuilt from them.
            int width = sr.width(), height = sr.height();
            sr.left = (int) (sr.left + sp.x);
            sr.top = (int) (sr.top + sp.y);
            sr.right = sr.left + width;
            sr.bottom = sr.top + height;

            // The player rect is shifted by the sprite's coordinates the same way. Rect.intersects
            // counts only overlaps with positive area, so edges that merely touch do not collide.
            if (sr.intersects((int) (pr.left + pp.x), (int) (pr.top + pp.y),
                    (int) (pr.right + pp.x), (int) (pr.bottom + pp.y))) {

                collision_name = name;

                // The overlapping half decides the push: a hit in the player's top half is treated
                // as from above and pushes down in steps of 2, while a hit below it lifts the
                // player in steps of 0.5.
                if (isYAxis) {
                    Rect up = new Rect();
                    up.left = (int) (pr.left + pp.x);
                    up.top = (int) (pr.top + pp.y);
                    up.right = up.left + pr.width();
                    up.bottom = up.top + pr.height() / 2;

                    if (sr.intersects(up.left, up.top, up.right, up.bottom))
                        addY = +2;
                    else
                        addY = -0.5f;

                    addX = 0;
                } else {
                    // The same rule across x: an overlap in the left half pushes right by 1,
                    // otherwise left by 1.
                    Rect left = new Rect();
                    left.left = (int) (pr.left + pp.x);
                    left.top = (int) (pr.top + pp.y);
                    left.right = left.left + pr.width() / 2;
                    left.bottom = left.top + pr.height();

                    if (sr.intersects(left.left, left.top, left.right, left.bottom))
                        addX = +1;
                    else
                        addX = -1f;

                    addY = 0;
                }

                return true;
            }
        }

        // if no collision with walls
        if (checkCollisionsList(s.furnitures, s, row, scene, "fur", isYAxis))
            return true;

        // These are written to shared Data2D only when no wall or furniture overlaps.
        Data2D.avatarRightX = (int) (pp.x + pr.width());
        Data2D.sceneRightX = s.pos_x + level.tilewidth;

        if (!isYAxis) {
            // Right edge past the scene: without a matching portal, this is handled like a wall,
            // pushing left by 1.
            if (pp.x + pr.width() > s.pos_x + level.tilewidth) {
                if (!checkPortalRight()) {
                    addX = -1f;
                    return true;
                }

                // For any width of one or more, this holds whenever the test above does, so the
                // avatar is handed to the right-hand scene as soon as its right edge crosses.
                if (pp.x + pr.width() + pr.width() - 1 > s.pos_x + level.tilewidth) {
                    moveAvatarToSceneRight();

                    return false;
                }
            }

            // Left edge before the scene: blocked without a portal. With one, the avatar is handed
            // over only once the whole rect is left of the scene, and until then the move is
            // simply allowed.
            if (pp.x < s.pos_x) {
                if (!checkPortalLeft()) {
                    addX = 1f;
                    return true;
                }

                if (pp.x + pr.width() - 1 < s.pos_x)
                    moveAvatarToSceneLeft();

                return false;
            }
        } else {
            // Top edge above the scene: blocked without a top portal, and handed to the scene
            // above once the whole rect is above it.
            if (pp.y < s.pos_y) {
                if (!checkPortalUp()) {
                    addY = 1f;
                    return true;
                }

                if (pp.y + pr.height() - 1 < s.pos_y) {
                    moveAvatarToSceneUp();

                    return false;
                }
            }

            // The bottom test allows max_vy of slack, so the sprite's bottom must pass the scene's
            // bottom by more than one tick of maximum fall before it counts as out. With no bottom
            // portal, the player respawns.
            if (pp.y + pr.height() - max_vy > s.pos_y + level.tileheight) {
                if (!checkPortalDown()) {
                    restoreAvatarPosition();
                    return false;
                }
                moveAvatarToSceneDown();

                return false;
            }
        }

        return false;
    }

    /**
     * Applies the same overlap and push logic as the wall loop in checkCollisions to sprites named
     * colName plus index, row and scene. Only the list's size is used, and sprites whose
     * isObstacle is false are skipped, so they never block.
     */
    private <T> boolean checkCollisionsList(ArrayList<T> list, Scene s, int row, int scene,
                                        String colName, boolean isYAxis) {
        Rect pr = null;
        PointF pp = null;
        Shape2D s1 = null, s2 = player.shapes.get(player.frameNumber);

        pp = player.coords;

        for (int k = 0; k < list.size(); k++) {
            String name = colName + k + row + scene;

            if (!screen.getSpriteByName(name).isObstacle)
                continue;

            s1 = screen.getSpriteByName(name).shapes.get(screen.getSpriteByName(name).frameNumber);

            PointF sp = screen.getSpriteByName(name).coords;
            Rect sr = new Rect(s1.boundingRect);

            int width = sr.width(), height = sr.height();
            sr.left = (int) (sr.left + sp.x);
            sr.top = (int) (sr.top + sp.y);
            sr.right = sr.left + width;
            sr.bottom = sr.top + height;

            pr = s2.boundingRect;
            if (sr.intersects((int) (pr.left + pp.x), (int) (pr.top + pp.y),
                    (int) (pr.right + pp.x), (int) (pr.bottom + pp.y))) {

                collision_name = name;

                if (isYAxis) {
                    Rect up = new Rect();
                    up.left = (int) (pr.left + pp.x);
                    up.top = (int) (pr.top + pp.y);
                    up.right = up.left + pr.width();
                    up.bottom = up.top + pr.height() / 2;

                    if (sr.intersects(up.left, up.top, up.right, up.bottom))
                        addY = +2;
                    else
                        addY = -0.5f;

                    addX = 0;
                } else {
                    Rect left = new Rect();
                    left.left = (int) (pr.left + pp.x);
                    left.top = (int) (pr.top + pp.y);
                    left.right = left.left + pr.width() / 2;
                    left.bottom = left.top + pr.height();

                    if (sr.intersects(left.left, left.top, left.right, left.bottom))
                        addX = +1;
                    else
                        addX = -1f;

                    addY = 0;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Re-tests only the sprite called name, after each nudge step of the revert loops. It also
     * repeats the edge and portal tests for both axes, so a nudge can hand the avatar to a
     * neighbour or respawn it, and a blocked edge counts as an overlap and may change addX or
     * addY.
     */
    private boolean checkCollisionsFast(Scene s, int row, int scene, String name) {
        Rect pr = null, sr = null;
        PointF sp = null, pp = null;
        Shape2D s1 = null, s2 = null;

        // A name with no sprite counts as clear, which ends a nudge loop at once.
        if (screen.getSpriteByName(name) == null)
            return false;

        s1 = screen.getSpriteByName(name).shapes.get(screen.getSpriteByName(name).frameNumber);
        s2 = player.shapes.get(player.frameNumber);

        sp = screen.getSpriteByName(name).coords;
        pp = player.coords;

        sr = new Rect(s1.boundingRect);

        int width = sr.width(), height = sr.height();
        sr.left = (int) (sr.left + sp.x);
        sr.top = (int) (sr.top + sp.y);
        sr.right = sr.left + width;
        sr.bottom = sr.top + height;

        pr = s2.boundingRect;
        if (sr.intersects((int) (pr.left + pp.x), (int) (pr.top + pp.y),
                (int) (pr.right + pp.x), (int) (pr.bottom + pp.y)))
            return true;

        // check portals
        if (pp.x < s.pos_x) {
            if (!checkPortalLeft()) {
                addX = 1f;
                return true;
            }

            if (pp.x + pr.width() - 1 < s.pos_x) {
                moveAvatarToSceneLeft();

                return false;
            }
        }

        if (pp.x + pr.width() > s.pos_x + level.tilewidth) {
            if (!checkPortalRight()) {
                addX = -1f;
                return true;
            }

            if (pp.x + pr.width() + pr.width() - 1 > s.pos_x + level.tilewidth) {
                moveAvatarToSceneRight();

                return false;
            }
        }

        if (pp.y < s.pos_y) {
            if (!checkPortalUp()) {
                addY = 1f;
                return true;
            }

            if (pp.y + pr.height() - 1 < s.pos_y) {
                moveAvatarToSceneUp();

                return false;
            }
        }

        if (pp.y + pr.height() - max_vy > s.pos_y + level.tileheight) {
            // restore initial avatar
            if (!checkPortalDown()) {
                restoreAvatarPosition();
                return false;
            }
            moveAvatarToSceneDown();
            return false;
        }

        return false;
    }

    /**
     * Respawns the player: the avatar record moves to the scene flagged isInitialAvatarScene, and
     * the sprite is placed at that scene's position plus the avatar's stored offset. If several
     * scenes hold an avatar or carry the flag, the last one in row order is used.
     */
    private void restoreAvatarPosition() {
        Scene initialScene = null, avatarScene = null;

        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                    avatarScene = s;
            }
        }

        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.isInitialAvatarScene)
                    initialScene = s;
            }
        }

        initialScene.avatar = avatarScene.avatar;

        // This guard keeps the avatar when the player is already in the initial scene.
        if (initialScene != avatarScene)
            avatarScene.avatar = null;

        player.coords.x = initialScene.pos_x + initialScene.avatar.x;
        player.coords.y = initialScene.pos_y + initialScene.avatar.y;

        lastDirectionLeft = false;
        // yLast is set one unit above, so the next frame choice sees downward motion and shows a
        // falling frame, facing right unless vx is negative.
        yLast = player.coords.y - 1;
    }

    /**
     * True when the avatar's scene has a right-side portal whose id equals that of a left-side
     * portal in the next scene of the same row. The last scene of a row has no right neighbour and
     * is not searched.
     */
    private boolean checkPortalRight() {
        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size() - 1; si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    for (int pi = 0; pi < s.portals.size(); pi++) {
                        if (s.portals.get(pi).side.equals("right")) {
                            Scene sRight = level.rows.get(ri).scenes.get(si + 1);

                            for (int pir = 0; pir < sRight.portals.size(); pir++) {
                                if (sRight.portals.get(pir).side.equals("left")) {
                                    if (s.portals.get(pi).id == sRight.portals.get(pir).id)
                                        return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirror of checkPortalRight: a left portal of the avatar's scene is matched by id to a right
     * portal of the previous scene, and the first scene of a row is skipped.
     */
    private boolean checkPortalLeft() {
        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 1; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    for (int pi = 0; pi < s.portals.size(); pi++) {
                        if (s.portals.get(pi).side.equals("left")) {
                            Scene sRight = level.rows.get(ri).scenes.get(si - 1);

                            for (int pir = 0; pir < sRight.portals.size(); pir++) {
                                if (sRight.portals.get(pir).side.equals("right")) {
                                    if (s.portals.get(pi).id == sRight.portals.get(pir).id)
                                        return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Matches a bottom portal of the avatar's scene with a top portal of the scene at the same
     * index in the next row; the last row is skipped.
     */
    private boolean checkPortalDown() {
        for (int ri = 0; ri < level.rows.size() - 1; ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    for (int pi = 0; pi < s.portals.size(); pi++) {
                        if (s.portals.get(pi).side.equals("bottom")) {
                            Scene sDown = level.rows.get(ri + 1).scenes.get(si);

                            for (int pir = 0; pir < sDown.portals.size(); pir++) {
                                if (sDown.portals.get(pir).side.equals("top")) {
                                    if (s.portals.get(pi).id == sDown.portals.get(pir).id)
                                        return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Matches a top portal with a bottom portal of the scene at the same index in the row above;
     * the first row is skipped.
     */
    private boolean checkPortalUp() {
        for (int ri = 1; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    for (int pi = 0; pi < s.portals.size(); pi++) {
                        if (s.portals.get(pi).side.equals("top")) {
                            Scene sUp = level.rows.get(ri - 1).scenes.get(si);

                            for (int pir = 0; pir < sUp.portals.size(); pir++) {
                                if (sUp.portals.get(pir).side.equals("bottom")) {
                                    if (s.portals.get(pi).id == sUp.portals.get(pir).id)
                                        return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Hands the avatar record from the first scene found holding it to its right neighbour. The
     * sprite's coordinates are not changed, since scene positions and sprite coordinates are
     * compared directly everywhere here.
     */
    private void moveAvatarToSceneRight() {
        for (int ri = 0; ri < level.rows.size(); ri++)
            for (int si = 0; si < level.rows.get(ri).scenes.size() - 1; si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    Scene sRight = level.rows.get(ri).scenes.get(si + 1);
                    sRight.avatar = s.avatar;

                    if (sRight != s)
                        s.avatar = null;

                    return;
                }
            }
    }

    /**
     * Works like moveAvatarToSceneRight, moving the record to the scene at the same index in the
     * next row.
     */
    private void moveAvatarToSceneDown() {
        for (int ri = 0; ri < level.rows.size() - 1; ri++)
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    Scene sDown = level.rows.get(ri + 1).scenes.get(si);
                    sDown.avatar = s.avatar;

                    if (sDown != s)
                        s.avatar = null;

                    return;
                }
            }
    }

    /**
     * Moves the record to the same index in the row above and flags tick to run an extra y pass,
     * because the main pass has already passed that row.
     */
    private void moveAvatarToSceneUp() {
        for (int ri = 1; ri < level.rows.size(); ri++)
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    Scene sUp = level.rows.get(ri - 1).scenes.get(si);
                    sUp.avatar = s.avatar;

                    if (sUp != s)
                        s.avatar = null;

                    checkYAgain = true;
                    return;
                }
            }
    }

    /**
     * Works like moveAvatarToSceneRight, moving the record to the previous scene in the row.
     */
    private void moveAvatarToSceneLeft() {
        for (int ri = 0; ri < level.rows.size(); ri++)
            for (int si = 1; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    Scene sLeft = level.rows.get(ri).scenes.get(si - 1);
                    sLeft.avatar = s.avatar;

                    if (sLeft != s)
                        s.avatar = null;

                    return;
                }
            }
    }

    /**
     * For the avatar's scene, allows puzzle moves only while the player's rect lies wholly inside
     * the scene. It also sets four clip rects in the sprite's own pixel space, sized from bitmap
     * 0: overhang to the left or top is split, and any other position gets lRect covering the
     * whole bitmap.
     */
    private void checkPlayerPosition() {
        for (int ri = 0; ri < level.rows.size(); ri++) {
            for (int si = 0; si < level.rows.get(ri).scenes.size(); si++) {
                Scene s = level.rows.get(ri).scenes.get(si);

                if (s.avatar != null) {
                    Shape2D sh = player.shapes.get(player.frameNumber);
                    PointF pp = player.coords;
                    Rect pr = sh.boundingRect;

                    screen.allowMovingPuzzles = true;

                    if (pp.x < s.pos_x
                            || pp.x + pr.width() > s.pos_x + level.tilewidth
                            || pp.y < s.pos_y
                            || pp.y + pr.height() > s.pos_y + level.tileheight)
                        screen.allowMovingPuzzles = false;

                    int width = level.tilespacing, height = level.tilespacing;

                    // All four rects are cleared first, so only the ones set below remain for this
                    // call.
                    player.lRect = null;
                    player.rRect = null;
                    player.tRect = null;
                    player.bRect = null;

                    // Sticking out to the left: rRect is the part inside the scene, and if the
                    // overhang is wider than tilespacing, lRect is the part beyond that strip.
                    // Example: scene at 100, sprite at 70, spacing 10, bitmap 40 wide give lRect 0
                    // to 19 and rRect 30 to 40, so the band over the spacing is in neither.
                    if (pp.x < s.pos_x) {
                        if (s.pos_x - pp.x > width) {
                            player.lRect = new Rect(0, 0,
                                    (int) (s.pos_x - pp.x - width - 1), player.bitmaps.get(0).getHeight());
                            player.rRect = new Rect((int) (s.pos_x - pp.x), 0,
                                    player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        }
                        else {
                            player.rRect = new Rect((int) (s.pos_x - pp.x), 0,
                                    player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        }
                    } else if (pp.y < s.pos_y) {
                        // Sticking out above: bRect is the inside part and tRect the part beyond
                        // the spacing strip. Within the strip, only tRect is set, and it covers
                        // the inside part.
                        if (s.pos_y - pp.y > height) {
                            player.tRect = new Rect(0, 0,
                                    player.bitmaps.get(0).getWidth(), (int) (s.pos_y - pp.y - height));
                            player.bRect = new Rect(0, (int) (s.pos_y - pp.y),
                                    player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        }
                        else {
                            player.tRect = new Rect(0, (int) (s.pos_y - pp.y),
                                    player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        }
                    }
                    else
                        player.lRect = new Rect(0, 0,
                                player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                }
            }
        }
    }

    /**
     * Stores the collaborators that tick uses. The screen must be an ActionScreen, since the cast
     * throws ClassCastException for any other GameScreen.
     */
    public void init(GameScreen _screen, AvatarConfig _avatar, Level _l, Sprite2D _player) {
        avatar = _avatar;
        level = _l;
        player = _player;
        screen = (ActionScreen) _screen;
    }
}
