/*
 * Moves the player sprite on the tutorial screen each frame. It reads jump, arrow and tilt input
 * from shared Data2D flags and the screen, applies gravity and horizontal acceleration, and picks
 * an animation frame. It then resolves collisions with walls, obstacle furniture and scene edges,
 * first on X and then on Y. The level is a grid of scenes, and a scene whose avatar field is
 * non-null is treated as holding the player. Crossing an edge with a matching portal pair hands
 * that avatar to the neighbouring scene; otherwise the edge blocks, or, at the bottom, respawns
 * the player. Collision tests record addX, addY and collision_name for the revert methods to push
 * the player out, and init must run before tick.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.PointF;
import android.graphics.Rect;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.game2D.gameScreens.TutorialScreen;
import com.zalrevex.level.AvatarConfig;
import com.zalrevex.level.Level;
import com.zalrevex.level.Scene;

import java.util.ArrayList;

/**
 * State carried between ticks lives in the fields below; the collision helpers pass their results
 * to the revert methods through addX, addY, collision_name and checkYAgain as well as through
 * return values.
 */
public class AM2D_PlayerControlTutorial extends AnimationMotor2D
{
    /**
     * Avatar settings; only its jump strength is read here, to size the upward kick of a jump.
     */
    AvatarConfig avatar = null;
    /**
     * Level grid: rows of scenes plus the tile size and spacing used for scene bounds and camera
     * limits.
     */
    Level l = null;
    /**
     * Tutorial screen that owns scrolling, arrow-button state, the puzzle-moving flag and the
     * tutorial-text step counter advanced by moving and jumping.
     */
    TutorialScreen screen = null;

    /**
     * Velocities in pixels per tick; the Last values hold the velocity before the latest calcNewX
     * or calcNewY update.
     */
    double vx = 0, vy = 0, vyLast = 0, vxLast = 0;
    /**
     * Position before the latest move on each axis; tick compares y against yLast to tell rising
     * from falling when choosing a frame.
     */
    double xLast = 0, yLast = 0;
    /**
     * Speeds scale with screen height relative to 320 px, so on a 640 px tall display max_vy is
     * 12. They are computed once, from DP_Height as it stands when the motor is created.
     */
    double max_vy = 6.0 * (DisplayParams2D.DP_Height/320.0f);
    double max_vx = 6.0 * (DisplayParams2D.DP_Height/320.0f);
    /**
     * Added to vy on every calcNewY call: 1 px per tick per tick at 320 px height, 2 at 640.
     */
    double g = 1 * (DisplayParams2D.DP_Height/320.0f);

    Sprite2D player = null;
    /**
     * Name of the sprite found by the most recent collision test; the revert loops retest against
     * that sprite alone.
     */
    String collision_name = "";
    /**
     * Step that revertX and revertY add repeatedly to push the player out of an overlap; the
     * collision tests set it, and a value of zero means no push.
     */
    float addY = 0, addX = 0;
    /**
     * Current left-running frame. Bitmap 0 is standing, 1 to 4 are the airborne poses, then comes
     * a block of left-running frames followed by an equally long block of right-running frames.
     */
    int running_frame = 5;
    /**
     * Ticks spent on one running frame before the next is shown; frame_change_time counts them.
     */
    int frame_change_delay = 2;
    int frame_change_time = 0;
    /**
     * Facing used for the airborne frames when vx is exactly zero.
     */
    boolean lastDirectionLeft = true;

    @Override
    public void tick(long deltaTime)
    {
        // Nothing moves while the game is in puzzle mode.
        if (!Data2D.isPuzzleMode)
        {
            // With control withheld, the player is frozen in the standing frame with velocities
            // cleared and the camera kept on it.
            if (!Data2D.allowPlayerControl)
            {
                // The standing frame keeps the bottom edge where it was, as the frame change below
                // does.
                int oldHeight = player.bitmaps.get(player.frameNumber).getHeight();
                player.frameNumber = 0;
                // Example: replacing a 48 px frame with a 40 px standing frame gives y -= 40 - 48,
                // so y grows by 8.
                player.coords.y -= player.bitmaps.get(0).getHeight() - oldHeight;
                centerCamera();
                vx = 0;
                vy = 0;
            } else
            {
                if (Data2D.doJump)
                {
                    // The request is consumed even when the jump is refused, so a press in mid-air
                    // is not kept for the landing.
                    Data2D.doJump = false;

                    // Jumping while tutorial text 3 is shown advances the counter to 4 and
                    // requests text 4.
                    if (screen.cur_tutorial_text == 3)
                    {
                        screen.cur_tutorial_text += 1;
                        screen.showTutorialText4Requested = true;
                    }

                    // A jump starts only when vertical speed is nearly zero, as after revertY
                    // zeroes it on landing; calcNewY bumps the apex of a jump to 0.5 to keep it
                    // out of this window. Example: jump 96 gives vy -= 6.
                    if (Math.abs(vy)<0.5)
                    {
                        vy -= (avatar.jump / 16.0f);
                        Sound2D.playSoundMP("jump");
                    }
                }
                // Height of the frame shown last tick, used after the new frame is chosen to keep
                // the feet at the same level.
                int oldHeight = player.bitmaps.get(player.frameNumber).getHeight();

                // Screen y grows downwards, so y above yLast means the last move went down:
                // falling frames 1 (left) or 3 (right). Whole pixels are compared, so sub-pixel
                // drift does not count.
                if ((int)player.coords.y > (int)yLast)
                {
                    if (vx < 0)
                    {
                        player.frameNumber = 1;
                        lastDirectionLeft = true;
                    }
                    else if (vx > 0)
                    {
                        lastDirectionLeft = false;
                        player.frameNumber  = 3;
                    }
                    else
                    {
                        if (lastDirectionLeft)
                        {
                            player.frameNumber = 1;
                        }
                        else
                        {
                            player.frameNumber  = 3;
                        }
                    }
                } else if ((int)player.coords.y < (int)yLast)
                {
                    if (vx < 0)
                    {
                        player.frameNumber = 2;
                        lastDirectionLeft = true;
                    }
                    else if (vx > 0)
                    {
                        lastDirectionLeft = false;
                        player.frameNumber = 4;
                    }
                    else
                    {
                        if (lastDirectionLeft)
                        {
                            player.frameNumber = 2;
                        }
                        else
                        {
                            player.frameNumber = 4;
                        }
                    }
                } else
                {
                    // Neither rising nor falling means running or standing. The counter grows on
                    // every such tick, including while standing, so a run may advance a frame on
                    // its first tick.
                    frame_change_time++;

                    // Speeds within ±1 count as standing, matching calcNewX, which does not move x
                    // below |vx| 1.
                    if (vx < -1)
                    {
                        if (frame_change_time >= frame_change_delay)
                        {
                            frame_change_time = 0;
                            running_frame++;
                            // Example: 13 bitmaps give run_frames 4, so left frames cycle 5, 6, 7,
                            // 8 and wrap to 5.
                            int run_frames = (player.bitmaps.size()-5)/2;
                            if (running_frame >= run_frames + 5)
                            {
                                running_frame = 5;
                            }
                        }
                        player.frameNumber = running_frame;
                    } else if (vx > 1)
                    {
                        int run_frames = (player.bitmaps.size()-5)/2;
                        if (frame_change_time >= frame_change_delay)
                        {
                            frame_change_time = 0;
                            running_frame++;
                            if (running_frame >= run_frames + 5)
                            {
                                running_frame = 5;
                            }
                        }
                        // Right-running frames follow the left block: with 4 run frames,
                        // running_frame 5 to 8 maps to bitmaps 9 to 12. Both directions share
                        // running_frame.
                        player.frameNumber = running_frame + run_frames;
                    } else
                    {
                        player.frameNumber = 0; // standing
                    }
                }

                // Frames differ in height, and shifting y by the difference keeps the bottom edge
                // fixed before the collision tests use the new frame's shape. Example: going from
                // 40 to 48 px moves y up by 8.
                player.coords.y -=  (player.bitmaps.get(player.frameNumber).getHeight() - oldHeight);

                // X is moved and resolved before Y. Each revert undoes motion only on its own
                // axis, so a wall hit and a floor hit are handled separately.
                if (Data2D.allowPlayerMove)
                    calcNewX();

                // The break leaves only the scene loop and later rows are still scanned. A scene
                // in a later row that received the avatar during this pass is therefore also
                // tested.
                for (int ri = 0; ri < l.rows.size(); ri++)
                {
                    for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
                    {
                        Scene s = l.rows.get(ri).scenes.get(si);

                        if (s.avatar != null)
                        {
                            if (checkCollisions(s, ri, si, false))
                            {
                                revertX(s, ri, si);
                                break;
                            }
                        }
                    }
                }

                if (Data2D.allowPlayerMove)
                    calcNewY();

                // Same scan for Y. A move down lands in the next row and is tested in this same
                // pass; a move up lands in a row already passed.
                for (int ri = 0; ri < l.rows.size(); ri++)
                {
                    for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
                    {
                        Scene s = l.rows.get(ri).scenes.get(si);

                        if (s.avatar != null)
                        {
                            if (checkCollisions(s, ri, si, true))
                            {
                                revertY(s, ri, si);
                                break;
                            }
                        }
                    }
                }

                // moveAvatarToSceneUp sets this flag because the scene above lies in a row the
                // loop has already left; the second pass tests the player against that scene.
                if (checkYAgain)
                {
                    for (int ri = 0; ri < l.rows.size(); ri++)
                    {
                        for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
                        {
                            Scene s = l.rows.get(ri).scenes.get(si);

                            if (s.avatar != null)
                            {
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

                // Camera, puzzle permission and clip rectangles are updated only after both axes
                // are resolved.
                centerCamera();
                checkPlayerPosition();
            }
        }
    }

    /**
     * Scrolls so the current frame is centred, then clamps. The scroll never goes above 0 and
     * never below the value that puts the level's far edge at the screen edge. Example: 3 columns
     * of 300 px with 10 px spacing make 940 px; with scale 1 and an 800 px display, scrollX stays
     * between -140 and 0.
     */
    private void centerCamera()
    {
        // Display size is divided by scale to work in level pixels. Half the frame size is added
        // so the frame's centre, not its corner, lands in the middle of the screen.
        screen.scrollX = (int) -(player.coords.x - DisplayParams2D.DP_Width / screen.scale / 2.0 + player.bitmaps.get(player.frameNumber).getWidth() / 2);
        screen.scrollY = (int) -(player.coords.y - DisplayParams2D.DP_Height / screen.scale / 2.0 + player.bitmaps.get(player.frameNumber).getHeight() / 2);

        if (screen.scrollX > 0)
            screen.scrollX = 0;

        if (screen.scrollY > 0)
            screen.scrollY = 0;

        // Проверить, не выезжаем ли мы за границы игрового поля
        int min_x = (int)( (float)((l.ncols+1)*l.tilespacing + l.ncols*l.tilewidth)*screen.scale);
        // Full level size: one spacing gap before, between and after each tile, multiplied by the
        // screen scale, for both min_x and min_y.
        int min_y = (int)( (float)((l.nrows+1)*l.tilespacing + l.nrows*l.tileheight)*screen.scale);

        // When the level is smaller than the display this limit is positive and overrides the
        // earlier clamp to zero.
        if (screen.scrollX < (-min_x + DisplayParams2D.DP_Width) / screen.scale)
            screen.scrollX = (int) ((-min_x + DisplayParams2D.DP_Width) / screen.scale);

        if (screen.scrollY < (-min_y + DisplayParams2D.DP_Height) / screen.scale)
            screen.scrollY = (int) ((-min_y + DisplayParams2D.DP_Height) / screen.scale);
    }

    /**
     * Saves the start position, adds gravity and moves by the new vy. The cap is applied after the
     * move, so the tick that crosses max_vy moves at the uncapped speed: with max 6, vy 5.5 plus g
     * 1 moves 6.5 px, then becomes 6.
     */
    public void calcNewY()
    {
        yLast = player.coords.y;
        vyLast = vy;

        vy += g;

        // Example with g 1: a rising vy of -1 becomes 0, and because the previous speed was upward
        // it is set to 0.5 instead. This keeps the top of a jump outside the |vy| < 0.5 range that
        // tick accepts for a new jump.
        if (Math.abs(vy)<0.5)
            if (vyLast < 0)
                vy = 0.5;

        player.coords.y = (float)(yLast + vy);

        if (vy > max_vy)
            vy = max_vy;
    }

    /**
     * Called after a Y-axis hit, with addY set by the preceding checkCollisions. Upward motion
     * into a ceiling becomes a fall at speed 1; any other motion stops.
     */
    public void revertY(Scene s, int row, int scene)
    {
        if (vy < 0)
        {
            vy = 1.0;
        } else
        {
            vy = 0;
        }

        // addY is 2 when the top half of the player overlapped, pushing it down off a ceiling. It
        // is -0.5 when the overlap was underfoot, lifting the player onto the floor in half-pixel
        // steps, and 1 for a blocked top scene edge.
        if (addY != 0)
        {
            player.coords.y += addY;

            // checkCollisionsFast may itself change addX or addY, or hand the avatar to another
            // scene; a false result ends the loop.
            while (checkCollisionsFast(s, row, scene, collision_name))
            {
                player.coords.y += addY;
            }
        }
    }

    /**
     * Turns input into horizontal speed: tilt from Data2D.ay when the accelerometer is enabled,
     * overridden by the arrow buttons, with right winning if both are held. Input beyond ±1.5 adds
     * a quarter of its value; otherwise speed falls by 5 toward zero without crossing it. Example
     * with max_vx 6 and right held: vx goes 1.5, 3, 4.5, 6 and stays; on release, 6 becomes 1,
     * then 0.
     */
    public void calcNewX()
    {
        xLast = player.coords.x;
        vxLast = vx;

        double val = 0;

        if (Data2D.isAccelEnabled)
            val = Data2D.ay;

        // Нажатые стрелки перекрывают значение акселерометра
        if (screen.moveLeft)
            val = -max_vx;

        if (screen.moveRight)
            val = max_vx;

        if ((val > 1.5) || (val < -1.5))
        {
            vx += val / 4;

            // Moving while tutorial text 2 is shown asks the screen for text 3.
            if (screen.cur_tutorial_text == 2)
            {
                screen.showTutorialText3Requested = true;
            }
        } else
        {
            if (vx > 0)
            {
                vx -= 5;

                if (vx < 0)
                    vx = 0;
            } else
            {
                vx += 5;
                if (vx > 0)
                    vx = 0;
            }
        }

        if (vx > max_vx)
            vx = max_vx;

        if (vx < -max_vx)
            vx = -max_vx;

        // Speeds below 1 leave x unchanged. The new x is truncated to whole pixels, so from x 100
        // a vx of 1.5 gives 101.
        if (Math.abs(vx) >= 1)
            player.coords.x = (int)(xLast + vx);
    }

    /**
     * Stops horizontal motion and steps the player by addX until collision_name no longer
     * overlaps; addX is 1 (push right) when the left half was hit and -1 otherwise. x is then
     * snapped to a whole pixel.
     */
    public void revertX(Scene s, int row, int scene)
    {
        vx = 0;

        if (addX != 0)
        {
            player.coords.x += addX;

            while (checkCollisionsFast(s, row, scene, collision_name))
            {
                player.coords.x += addX;
            }

            player.coords.x = (int)player.coords.x;
        }
    }

    /**
     * Tests the player's current-frame bounding box, offset by its position, against the scene's
     * wall sprites, then its obstacle furniture, then the scene's own edges, returning true on the
     * first blocking hit. On a sprite hit it records the name, sets addX or addY for the given
     * axis and zeroes the other. An edge crossed with a matching portal hands the avatar on and
     * returns false, so no revert follows.
     */
    public boolean checkCollisions(Scene s, int row, int scene, boolean isYAxis)
    {
        Shape2D s2 = player.shapes.get(player.frameNumber);
        PointF pp = player.coords;

        Rect pr = s2.boundingRect;

        for (int k = 0; k < s.polys.size(); k++)
        {
            // Wall sprites are looked up by a name built from "wall", the poly index, the row and
            // the scene index: poly 2 in row 0, scene 1 gives "wall201".
            String name = "wall" + k + row + scene;

                Shape2D s1 = screen.getSpriteByName(name).shapes.get(screen.getSpriteByName(name).frameNumber);
                PointF sp = screen.getSpriteByName(name).coords;
                // A copy of the sprite's bounding rect, moved to level coordinates by the sprite's
                // position and kept at its size.
                Rect sr = new Rect(s1.boundingRect);

                int width = sr.width();
                int height = sr.height();

                sr.left += sp.x;
                sr.top += sp.y;
                sr.right = sr.left + width;
                sr.bottom = sr.top + height;

                // The player box is also moved to level coordinates, truncated to whole pixels.
                if (sr.intersects((int) (pr.left + pp.x), (int) (pr.top + pp.y), (int) (pr.right + pp.x), (int) (pr.bottom + pp.y)))
                {
                    collision_name = name;

                    // Определим, используем мы ось Y или X - передается флагом
                    if (isYAxis)
                    {
                        // Y axis: a hit in the upper half of the player is overhead, so push down
                        // by 2; otherwise it is underfoot and the player is lifted by 0.5 per
                        // step.
                        Rect up = new Rect();
                        up.left = (int) (pr.left + pp.x);
                        up.top = (int) (pr.top + pp.y);
                        up.right = up.left + pr.width();
                        up.bottom = up.top + pr.height() / 2;

                        if (sr.intersects(up.left, up.top, up.right, up.bottom))
                        {
                            addY = 2.0f;
                        } else
                        {
                            addY = -0.5f;
                        }

                        addX = 0;
                    } else
                    {
                        // X axis: a hit in the left half of the player means the wall is on the
                        // left, so push right by 1; otherwise push left.
                        Rect left = new Rect();
                        left.left  = (int) (pr.left + pp.x);
                        left.top  = (int) (pr.top + pp.y);
                        left.right  = left.left + pr.width()/2;
                        left.bottom  = left.top + pr.height();

                        if (sr.intersects(left.left, left.top, left.right, left.bottom))
                        {
                            addX = 1;
                        } else
                        {
                            addX = -1;
                        }

                        addY  = 0;
                    }

                    return true;
                }
        }

        // Furniture sprites use the prefix "fur" and count only when marked as obstacles.
        if (checkCollisionsList(s.furnitures, s, row, scene, "fur", isYAxis))
            return true;

        // Если мы перепрыгнули границу сцены, то обрабатываем отдельно дальше
        Data2D.avatarRightX = (int) (pp.x + pr.width());
        // Both right edges are written to Data2D on every call that gets this far, before the edge
        // tests. pos_x and pos_y are the scene's top-left in level coordinates, and tilewidth and
        // tileheight are its size.
        Data2D.sceneRightX = s.pos_x+ l.tilewidth;

        if (!isYAxis)
        {
            // Right edge past the scene: with no matching portal it acts as a wall, pushing the
            // player back left by 1.
            if (pp.x + pr.width() > s.pos_x+ l.tilewidth)
            {
                // Если мы за границами игрового поля
                if (!checkPortalRight())
                {
                    addX = -1;
                    return true;
                } else
                {
                    // With a portal the avatar is handed to the right-hand scene and no hit is
                    // reported. The player then straddles that scene's left edge.
                    if (pp.x + pr.width() + pr.width() - 1> s.pos_x+ l.tilewidth)
                    {
                        moveAvatarToSceneRight();
                        return false;
                    }
                }
            }
            // Left edge: without a portal it pushes right by 1. With a portal the avatar changes
            // scene only once the whole box, up to its right edge, is left of pos_x; until then
            // false is returned and the player straddles the gap.
            if (pp.x < s.pos_x)
            {
                // Если мы за границами игрового поля
                if (!checkPortalLeft())
                {
                    addX = 1;
                    return true;
                } else
                {
                    if (pp.x + pr.width() - 1< s.pos_x)
                    {
                        moveAvatarToSceneLeft();
                    }

                    return false;
                }
            }
        } else
        {
            // Top edge: without a portal it blocks with addY 1, pushing down; with one, the avatar
            // moves up only once the box is entirely above the scene.
            if (pp.y < s.pos_y)
            {
                if (!checkPortalUp())
                {
                    addY = 1;
                    return true;
                } else
                {
                    if (pp.y + pr.height() - 1< s.pos_y)
                    {
                        moveAvatarToSceneUp();
                        return false;
                    }
                }
            }

            // Falling out of the bottom allows max_vy of slack: the bottom edge must be more than
            // one maximum fall step below the scene. Without a portal below, the player is
            // respawned in the initial scene; with one, the avatar moves down. Both return false.
            if (pp.y + pr.height() - max_vy > s.pos_y+ l.tileheight)
            {
                // Если мы за границами игрового поля
                if (!checkPortalDown())
                {
                    restoreAvatarPosition();
                    return false;
                } else
                {
                    moveAvatarToSceneDown();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Same overlap and push-direction logic as the wall loop, applied to sprites named colName
     * plus index, row and scene. The list is used only for its size; sprites whose isObstacle is
     * false are passed over.
     */
    private <T> boolean checkCollisionsList(ArrayList<T> list, Scene s, int row, int scene, String colName, boolean isYAxis)
    {
        Shape2D s2 = player.shapes.get(player.frameNumber);
        PointF pp = player.coords;

        for (int k = 0; k < list.size(); k++)
        {
            String name = colName + k + row + scene;

            if (screen.getSpriteByName(name).isObstacle)
            {
                Shape2D s1 = screen.getSpriteByName(name).shapes.get(screen.getSpriteByName(name).frameNumber);
                PointF sp = screen.getSpriteByName(name).coords;
                Rect sr = new Rect(s1.boundingRect);

                int width = sr.width();
                int height = sr.height();

                sr.left += sp.x;
                sr.top += sp.y;
                sr.right = sr.left + width;
                sr.bottom = sr.top + height;

                Rect pr = s2.boundingRect;

                if (sr.intersects((int) (pr.left + pp.x), (int) (pr.top + pp.y), (int) (pr.right + pp.x), (int) (pr.bottom + pp.y)))
                {
                    collision_name = name;

                    if (isYAxis)
                    {
                        Rect up = new Rect();
                        up.left = (int) (pr.left + pp.x);
                        up.top = (int) (pr.top + pp.y);
                        up.right = up.left + pr.width();
                        up.bottom = up.top + pr.height() / 2;

                        if (sr.intersects(up.left, up.top, up.right, up.bottom))
                        {
                            addY = 2.0f;
                        } else
                        {
                            addY = -0.5f;
                        }

                        addX = 0;
                    } else
                    {
                        Rect left = new Rect();
                        left.left  = (int) (pr.left + pp.x);
                        left.top  = (int) (pr.top + pp.y);
                        left.right  = left.left + pr.width()/2;
                        left.bottom  = left.top + pr.height();

                        if (sr.intersects(left.left, left.top, left.right, left.bottom))
                        {
                            addX = 1;
                        } else
                        {
                            addX = -1;
                        }

                        addY  = 0;
                    }

                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Retest used inside the revert loops. It checks only the named sprite, then the scene-edge
     * rules of checkCollisions on both axes. true keeps the caller stepping and false stops it; a
     * name with no sprite returns false at once, without the edge checks.
     */
    private boolean checkCollisionsFast(Scene s, int row, int scene, String name)
    {
        if (screen.getSpriteByName(name) == null)
            return false;

        Shape2D s1 = screen.getSpriteByName(name).shapes.get(screen.getSpriteByName(name).frameNumber);
        Shape2D s2 = player.shapes.get(player.frameNumber);
        PointF sp = screen.getSpriteByName(name).coords;
        PointF pp = player.coords;

        Rect sr = new Rect(s1.boundingRect);

        int width = sr.width();
        int height = sr.height();

        sr.left += sp.x;
        sr.top += sp.y;
        sr.right = sr.left + width;
        sr.bottom = sr.top + height;

        Rect pr = s2.boundingRect;

        if (sr.intersects((int) (pr.left + pp.x), (int) (pr.top + pp.y), (int) (pr.right + pp.x), (int) (pr.bottom + pp.y)))
        {
            return true;
        }

        // Edges are tried in the order left, right, top, bottom. An edge without a portal sets
        // addX or addY and returns true; a portal crossing hands the avatar over and returns
        // false.
        if(pp.x < s.pos_x)
        {
            // Если мы возвращаемся в предыдущую (левую) сцену, удаляем игрока из текущей сцены
            // и перемещаемся в предыдущую (левую) сцену
            if (!checkPortalLeft())
            {
                addX = 1;
                return true;
            } else
            {
                if (pp.x + pr.width() - 1< s.pos_x)
                {
                    moveAvatarToSceneLeft();
                    return false;
                }
            }
        }

        if (pp.x + pr.width() > s.pos_x+ l.tilewidth)
        {
            // Если мы переходим в следующую (правую) сцену, удаляем игрока из текущей сцены
            // и перемещаемся в следующую (правую) сцену
            if (!checkPortalRight())
            {
                addX = -1;
                return true;
            } else
            {
                if (pp.x + pr.width() + pr.width() - 1> s.pos_x+ l.tilewidth)
                {
                    moveAvatarToSceneRight();
                    return false;
                }
            }
        }

        if (pp.y < s.pos_y)
        {
            if (!checkPortalUp())
            {
                addY = 1;
                return true;
            } else
            {
                if (pp.y + pr.height() - 1< s.pos_y)
                {
                    moveAvatarToSceneUp();
                    return false;
                }
            }
        }

        if (pp.y + pr.height() - max_vy > s.pos_y+ l.tileheight)
        {
            // Если мы за границами игрового поля
            if (!checkPortalDown())
            {
                restoreAvatarPosition();
                return false;
            } else
            {
                moveAvatarToSceneDown();
                return false;
            }
        }

        return false;
    }

    /**
     * Respawns the player. It finds the scene holding the avatar and the scene flagged as the
     * initial one, taking the last match in row order for each; both must exist. It then moves the
     * avatar reference there and places the sprite at that scene's origin plus the avatar's stored
     * offset.
     */
    private void restoreAvatarPosition()
    {
        // Удаляем игрока из текущей сцены и помещаем в начальную сцену
        Scene initialScene = null;
        Scene avatarScene = null;

        // Сохраним сцену с игроком
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                    avatarScene = s;
            }
        }

        // Сохраним начальную сцену
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.isInitialAvatarScene)
                {
                    initialScene = s;
                }
            }
        }


        // Перемещаемся в нее
        initialScene.avatar = avatarScene.avatar;

        // If the avatar is already in the initial scene the reference stays; otherwise the old
        // scene is cleared, so only one scene holds it.
        if (initialScene != avatarScene)
            avatarScene.avatar = null;

        // Двигаем игрока в указанную точку
        player.coords.x = initialScene.pos_x +initialScene.avatar.x;
        player.coords.y = initialScene.pos_y +initialScene.avatar.y;

        // Facing is set to right and yLast one pixel above y, so the next tick treats the player
        // as falling.
        lastDirectionLeft = false;

        yLast = player.coords.y - 1;
    }

    // Определим, есть ли правый портал
    private boolean checkPortalRight()
    {
        // Searches every row for the scene holding the avatar, skipping the last scene of each
        // row, which has no right neighbour. A portal exists when one of its "right" portals has
        // the same id as a "left" portal of the next scene; only side and id are compared.
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size()-1; si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null) // в текущей сцене есть игрок
                {
                    // Ищем в ней правый портал
                    for (int pi = 0; pi < s.portals.size(); pi++)
                    {
                        // Если текущий портал правый
                        if (s.portals.get(pi).side.equals("right"))
                        {
                            // Проверим ее правую сцену
                            Scene sRight = l.rows.get(ri).scenes.get(si+1);

                            // Ищем в ней левый портал
                            for (int pir = 0; pir < sRight.portals.size(); pir++)
                            {
                                // Если текущий портал левый
                                if (sRight.portals.get(pir).side.equals("left"))
                                {
                                    // Если идентификаторы портала совпадают
                                    if (s.portals.get(pi).id == sRight.portals.get(pir).id)
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // Определим, есть ли левый портал
    private boolean checkPortalLeft()
    {
        // Mirror of checkPortalRight: starts at the second scene and pairs a "left" portal with a
        // "right" portal of the scene before it.
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 1; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null) // в текущей сцене есть игрок
                {
                    // Ищем в ней портал
                    for (int pi = 0; pi < s.portals.size(); pi++)
                    {
                        // Если текущий портал левый
                        if (s.portals.get(pi).side.equals("left"))
                        {
                            // Проверим ее левую сцену
                            Scene sRight = l.rows.get(ri).scenes.get(si-1);

                            // Ищем в ней портал
                            for (int pir = 0; pir < sRight.portals.size(); pir++)
                            {
                                // Если текущий портал правый
                                if (sRight.portals.get(pir).side.equals("right"))
                                {
                                    // Если идентификаторы портала совпадают
                                    if (s.portals.get(pi).id == sRight.portals.get(pir).id)
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // Определим, есть ли нижний портал
    private boolean checkPortalDown()
    {
        // Ищем сцену, в которой находится аватар
        for (int ri = 0; ri < l.rows.size()-1; ri++)
        {
            // Rows stop one short of the last. The scene below is taken at the same index in the
            // next row, which must have at least that many scenes, and a "bottom" portal there
            // must share its id with a "top" portal.
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    // Сцена найдена: ищем портал вниз
                    for (int pi = 0; pi < s.portals.size(); pi++)
                    {
                        if (s.portals.get(pi).side.equals("bottom")) // портал вниз
                        {
                            // Проверим сцену, расположенную ниже
                            Scene sDown = l.rows.get(ri + 1).scenes.get(si);

                            // Ищем в ней портал вверх
                            for (int pir = 0; pir < sDown.portals.size(); pir++)
                            {
                                if (sDown.portals.get(pir).side.equals("top"))
                                {
                                    // Если идентификаторы портала совпадают
                                    if (s.portals.get(pi).id == sDown.portals.get(pir).id)
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // Определим, есть ли верхний портал
    private boolean checkPortalUp()
    {
        // Ищем сцену, в которой находится аватар
        for (int ri = 1; ri < l.rows.size(); ri++)
        {
            // Starts from the second row and checks the same column in the row above, pairing a
            // "top" portal with a "bottom" one.
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    // Сцена найдена: ищем портал вверх
                    for (int pi = 0; pi < s.portals.size(); pi++)
                    {
                        if (s.portals.get(pi).side.equals("top")) // портал вверх
                        {
                            // Проверим сцену, расположенную выше
                            Scene sUp = l.rows.get(ri-1).scenes.get(si);

                            // Ищем в ней портал вниз
                            for (int pir = 0; pir < sUp.portals.size(); pir++)
                            {
                                if (sUp.portals.get(pir).side.equals("bottom"))
                                {
                                    // Если идентификаторы портала совпадают
                                    if (s.portals.get(pi).id == sUp.portals.get(pir).id)
                                    {
                                        return true;
                                    }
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
     * Hands the avatar reference to the next scene in the same row. Only the first scene found
     * with an avatar is moved, and an avatar in the last scene of a row is not found. Player
     * coordinates are level-wide, so they stay untouched.
     */
    private void moveAvatarToSceneRight()
    {
        // Ищем в уровне сцену, в которой находится аватар
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size()-1; si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    Scene sRight = l.rows.get(ri).scenes.get(si+1);

                    // Сцена для перемещения найдена
                    sRight.avatar = s.avatar;

                    if (sRight != s)
                        s.avatar = null;

                    return;
                }
            }
        }
    }

    /**
     * Moves the avatar to the same column in the next row; rows are searched from the top and the
     * last row is skipped.
     */
    private void moveAvatarToSceneDown()
    {
        // Ищем в уровне сцену, в которой находится аватар
        for (int ri = 0; ri < l.rows.size()-1; ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    // Сцена найдена
                    // Проверим сцену, расположенную ниже
                    Scene sDown = l.rows.get(ri + 1).scenes.get(si);
                    sDown.avatar = s.avatar;

                    if (sDown != s)
                        s.avatar = null;

                    return;
                }
            }
        }
    }

    /**
     * Moves the avatar to the row above and sets checkYAgain so tick retests Y against the new
     * scene.
     */
    private void moveAvatarToSceneUp()
    {
        // Ищем в уровне сцену, в которой находится аватар
        for (int ri = 1; ri < l.rows.size(); ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    // Сцена найдена
                    // Проверим сцену, расположенную выше
                    Scene sUp = l.rows.get(ri-1).scenes.get(si);
                    sUp.avatar = s.avatar;

                    if (sUp != s)
                        s.avatar = null;

                    checkYAgain = true;

                    return;
                }
            }
        }
    }

    /**
     * Moves the avatar to the previous scene in its row; the first scene of each row is skipped.
     */
    private void moveAvatarToSceneLeft()
    {
        // Ищем в уровне сцену, в которой находится аватар
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 1; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    Scene sLeft = l.rows.get(ri).scenes.get(si-1);

                    // Сцена для перемещения найдена
                    sLeft.avatar = s.avatar;

                    if (sLeft != s)
                        s.avatar = null;

                    return;
                }
            }
        }
    }

    /**
     * Set when the avatar moves up a row during Y resolution; read and cleared by tick.
     */
    boolean checkYAgain = false;

    /**
     * For the avatar's scene, allows puzzle moving only while the player's box lies wholly inside
     * the scene. It also fills the player's lRect, rRect, tRect and bRect with parts of the
     * standing-frame bitmap, in bitmap pixels, split where the box crosses the scene's left or top
     * edge.
     */
    private void checkPlayerPosition()
    {
        for (int ri = 0; ri < l.rows.size(); ri++)
        {
            for (int si = 0; si < l.rows.get(ri).scenes.size(); si++)
            {
                Scene s = l.rows.get(ri).scenes.get(si);

                if (s.avatar != null)
                {
                    Shape2D sh =  player.shapes.get(player.frameNumber);
                    PointF pp = player.coords;
                    Rect pr = sh.boundingRect;


                    screen.allowMovingPuzzles = true;

                    // This test uses the current frame's box, while the rectangles below use frame
                    // 0's bitmap size.
                    if (pp.x < s.pos_x || pp.x + pr.width() > s.pos_x+ l.tilewidth || pp.y < s.pos_y || pp.y + pr.height() > s.pos_y+ l.tileheight)
                        screen.allowMovingPuzzles = false;

                    int width = l.tilespacing;
                    int height = l.tilespacing;

                    player.lRect = null;
                    player.rRect = null;
                    player.tRect = null;
                    player.bRect = null;

                    // Example with tilespacing 10, pos_x 320 and x 290, 30 px over the edge: lRect
                    // spans 0 to 19 and rRect 30 to the width, so the columns over the spacing gap
                    // are in neither. With only 8 px over, only rRect is set, from 8.
                    if (pp.x < s.pos_x)
                    {
                        if (s.pos_x - pp.x > width)
                        {
                            player.lRect = new Rect(0, 0, (int)(s.pos_x - pp.x - width - 1), player.bitmaps.get(0).getHeight());
                            player.rRect = new Rect((int)(s.pos_x - pp.x), 0, player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        } else
                        {
                            player.rRect = new Rect((int)(s.pos_x - pp.x), 0, player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        }
                    } else if (pp.y < s.pos_y)
                    {
                        // Top edge: if the box is above by more than the spacing, tRect covers the
                        // part above the gap and bRect the part inside; closer than that, tRect
                        // alone holds the inside part.
                        if (s.pos_y - pp.y > height)
                        {
                            player.tRect = new Rect(0, 0, player.bitmaps.get(0).getWidth(), (int)(s.pos_y - pp.y - height));
                            player.bRect = new Rect(0, (int)(s.pos_y - pp.y), player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        } else
                        {
                            player.tRect = new Rect(0, (int)(s.pos_y - pp.y), player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                        }
                    } else
                    {
                        // No left or top crossing: lRect covers the whole bitmap.
                        player.lRect = new Rect(0, 0, player.bitmaps.get(0).getWidth(), player.bitmaps.get(0).getHeight());
                    }
                }
            }
        }
    }

    /**
     * Must be called before tick. The screen must be a TutorialScreen, or the cast throws
     * ClassCastException.
     */
    public void init(GameScreen gameScreen, AvatarConfig avatar, Level l, Sprite2D player)
    {
        this.avatar = avatar;
        this.l = l;
        this.player = player;
        this.screen = (TutorialScreen)gameScreen;
    }
}
