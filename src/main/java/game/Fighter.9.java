package game;
import client.GameClient;
import core.GameState;
import effect.BuffEffect;
import effect.EffectSpawner;
import engine.Menu;
import engine.Painter;
import engine.SoundManager;
import model.Action;
import model.Frame;
import model.Item;
import model.MapItem;
import model.MovePoint;
import model.ShopInfo;
import model.Skill;
import render.Graphics;

import java.util.Vector;

/*-----------------------------------------------------------------------------
    A character moving on the tile map.
-----------------------------------------------------------------------------*/
public class Fighter implements Attackable {
    /*-----------------------------------------------------------------------------
    Static data
-----------------------------------------------------------------------------*/
    public static boolean goalReached = false;
    public static boolean goalHandled = false;
    public static Vector effectList2 = new Vector();
    public static short maxHp2 = 30000;
    public static final int[][][] frameTable;

    /*-----------------------------------------------------------------------------
    Core fields
-----------------------------------------------------------------------------*/
    public MapItem controller;
    public MovePoint currentPlatform;
    public int level2;
    public Item[] buffs;
    public Action pendingAction;
    public ShopInfo shopData;
    public int level;
    public long startTime;
    public long lastTick;
    public Menu skill = new Menu("vSkill");
    public Menu movePoints = new Menu("vMovePoints");
    public Menu effects = new Menu("vEff");
    public Skill currentSkillData;
    public int posX = 24;
    public int posY = 24;
    public int height = 32;
    public int halfWidth = 11;
    public int facing = 1;
    int bodyId;
    public byte[] animTable = new byte[] { 0, 0, 1, 1, 2, 2, 1, 1 };
    public int jumpSpeed;
    public int animFrame2;
    public int animTick;
    int bobOffset;
    int bobTimer;
    int drawCount;
    public int blinkCount;
    public int fallTimer;
    public int attackPower;
    public int comboCount2;
    public int stepCount;
    int frameIndex3;
    public int state = 5;
    public int attackTimer2;
    public int groundHeight;
    public int anchorX;
    public int anchorY;
    public int anchorC;
    public int experience;
    public int hp;
    public int maxHp;
    public int actionTimer2;
    public int cooldown3;
    public int spriteIndex;
    public int money;
    public int hitTimer;
    public int attackDelay;
    public short customItemId = 0;
    public byte speedMode;
    public boolean aggro;
    public boolean active;
    public boolean enabled;
    public boolean hidden;
    public boolean isPlayer;
    public boolean dirty;
    public boolean hasMoved = false;
    public boolean mounted;
    boolean blinkPhase;
    private boolean locked;
    public boolean manualControl;
    public boolean rareEquip;
    public boolean specialEquip;
    public boolean ignoreStuck;
    public boolean frozen;
    public boolean selected;
    public boolean stunned;
    public boolean autoMove;
    public Fighter target;
    public Monster mobTarget;

    public void onCreate() {
        /* empty */
    }

    public void drawBackEffects(Graphics graphics) {
        for (int i = 0; i < effects.size(); ++i) {
            BuffEffect buff = (BuffEffect) effects.elementAt(i);
            // Layer 0 is drawn behind the body. Effects are shown when alwaysVisible is set or in
            // states 1 and 6.
            if (buff.layer == 0 && (buff.alwaysVisible != 0 || state == 1 || state == 6)) {
                buff.draw(graphics);
            }
        }
    }

    public void tick() {
        hasMoved = false;
        // The flag is cleared first, so the state is sent once per change.
        if (dirty) {
            dirty = false;
            SoundManager.getInstance().stopSound();
            GameClient.getInstance().sendState((byte) 3);
        }

        posX += attackPower * facing;
        posY += jumpSpeed;
        ++jumpSpeed;
        animFrame2 = (animTick == 0) ? 7 : 23;
        // jumpSpeed rises by 1 each tick. The last four values before 0 pick frames 8 to 11,
        // overriding the frame chosen above.
        if (jumpSpeed == -3) {
            animFrame2 = 8;
        } else if (jumpSpeed == -2) {
            animFrame2 = 9;
        } else if (jumpSpeed == -1) {
            animFrame2 = 10;
        } else if (jumpSpeed == 0) {
            animFrame2 = 11;
        }

        // jumpSpeed reaching 0 ends this phase. movePoints must not be empty, since firstElement
        // throws on an empty Vector.
        if (jumpSpeed == 0) {
            state = 6;
            fallTimer = 0;
            ((MovePoint) movePoints.firstElement()).action = 4;
            animTick = 0;
            comboCount2 = 1;
        }
    }

    public void drawFrontEffects(Graphics graphics) {
        for (int i = 0; i < effects.size(); ++i) {
            BuffEffect buff = (BuffEffect) effects.elementAt(i);
            if (buff.layer == 1 && (buff.alwaysVisible != 0 || state == 1 || state == 6)) {
                buff.draw(graphics);
            }
        }
    }

    /**
     * The index wraps to 0 after the last entry; starting from 0, the first call reads entry 1. An
     * empty array throws.
     */
    public void advanceFrame(int[] ai) {
        ++frameIndex3;
        if (frameIndex3 > ai.length - 1) {
            frameIndex3 = 0;
        }
        bodyId = ai[frameIndex3];
    }

    /*-----------------------------------------------------------------------------
    Falling: lands on tiles with flag 2 and stops at walls.
-----------------------------------------------------------------------------*/
    public void updateMovement() {
        if (frozen) {
            return;
        }
        drawCount = 0;
        if (posY + 4 < TileMap.height) {
            // A row-aligned position on a flag-2 tile means the fighter is already standing. The
            // player resends its position only when it differs from the anchor.
            if (posY % 24 == 0 && (TileMap.flagsAt(posX, posY) & 2) == 2) {
                cooldown3 = 0;
                if (isPlayer) {
                    if (!(posY - anchorY > 0 || posX - anchorX != 0 || posY - anchorY < 0)) {
                        /* empty */
                    } else {
                        GameClient.getInstance().sendPosition();
                    }
                    comboCount2 = 0;
                    attackPower = 0;
                    stepCount = 0;
                    animTick = 0;
                    state = 1;
                    fallTimer = 0;
                    return;
                }
                chooseNextMove();
                animFrame2 = 0;
                GameState.getInstance().addLandingEffect(-1, posX + 8, posY);
                GameState.getInstance().addLandingEffect(1, posX - 8, posY);
                showHitMark(1);
            }
            // While cooldown3 counts down, the fighter sways instead of falling. From 10 the
            // counter runs 9..0: four steps of +1, then six of -1, for a net 2 pixels up.
            if (cooldown3 > 0) {
                --cooldown3;
                posY = ((cooldown3 % 10 > 5) ? (posY + 1) : (posY - 1));
                return;
            }
            animFrame2 = (comboCount2 < -4) ? 7 : 12;

            // This clamp steers a non-player toward currentPlatform.x without overshooting it. If
            // the target is 10 px to the right, a speed of 16 or -4 both become 10. On the target
            // itself the speed becomes 0.
            posX = posX + attackPower;
            if (!isPlayer) {
                if (currentPlatform != null) {
                    int a = currentPlatform.x - posX;
                    if (a > 0) {
                        if (attackPower > a) {
                            attackPower = a;
                        }
                        if (attackPower < 0) {
                            attackPower = a;
                        }
                    } else if (a < 0) {
                        if (attackPower < a) {
                            attackPower = a;
                        }
                        if (attackPower > 0) {
                            attackPower = a;
                        }
                    } else {
                        attackPower = a;
                    }
                }
            }
            // Fall speed grows by 1 per tick and is capped at 8 px per tick. It is applied only
            // while no skill data is set.
            ++comboCount2;
            if (comboCount2 > 8) {
                comboCount2 = 8;
            }

            if (currentSkillData == null) {
                posY += comboCount2;
            }

            if (facing == 1) {
                // Flag 4 blocks moving right and flag 8 blocks moving left. posX is snapped so the
                // fighter's edge meets the tile boundary, and horizontal speed stops.
                if ((TileMap.flagsAt(posX + halfWidth, posY - 1) & 4) == 4 && posX <= TileMap.align(posX + halfWidth) + 12) {
                    posX = TileMap.align(posX + halfWidth) - halfWidth;
                    attackPower = 0;
                }
            } else {
                if ((TileMap.flagsAt(posX - halfWidth, posY - 1) & 8) == 8 && posX >= TileMap.align(posX - halfWidth) + 12) {
                    posX = TileMap.align(posX + 24 - halfWidth) + halfWidth;
                    attackPower = 0;
                }
            }
            // A landing is accepted only once the fall speed is above 3. groundHeight 0 means any
            // floor counts; otherwise the floor row must be at or below groundHeight.
            if (comboCount2 > 3 && (groundHeight == 0 || groundHeight <= TileMap.snapRow(posY + 3)) && (TileMap.flagsAt(posX, posY + 3) & 2) == 2) {
                if (isPlayer) {
                    groundHeight = 0;
                    comboCount2 = 0;
                    attackPower = 0;
                    stepCount = 0;
                    animTick = 0;

                    posY = TileMap.align(posY + 3);
                    state = 1;
                    if (isPlayer) {
                        SoundManager.getInstance().playLanding();
                    }
                    fallTimer = 0;

                    GameState.getInstance().addLandingEffect(-1, posX + 8, posY);
                    GameState.getInstance().addLandingEffect(1, posX - 8, posY);
                    showHitMark(1);

                    if ((posY - anchorY > 0 || posX - anchorX != 0 || posY - anchorY < 0) && isPlayer) {
                        GameClient.getInstance().sendPosition();
                    }
                    return;
                }
                chooseNextMove();
                posY = TileMap.align(posY + 3);
                animFrame2 = 0;
                GameState.getInstance().addLandingEffect(-1, posX + 8, posY);
                GameState.getInstance().addLandingEffect(1, posX - 8, posY);
                showHitMark(1);
                return;
            }
            animFrame2 = 12;

            if (isPlayer) {
                if (!mounted) {
                    return;
                }
            } else {
                if ((TileMap.flagsAt(posX, posY + 1) & 2) == 2) {
                    animFrame2 = 0;
                }
                if (currentPlatform != null && posY > currentPlatform.y) {
                    chooseNextMove();
                }
                return;
            }
            return;
        }
        // Reaching the bottom edge of the map counts as a landing.
        state = 1;
        if (isPlayer) {
            SoundManager.getInstance().playLanding();
        }
        comboCount2 = 0;
        attackPower = 0;
        fallTimer = 0;
    }

    /*-----------------------------------------------------------------------------
    Finds the first equipped item of type 23 or 24 and sets flags from its id.
-----------------------------------------------------------------------------*/
    public boolean scanSprites() {
        boolean found = false;
        short skillId = -1;
        // Only the first item of type 23 or 24 counts, because of the break.
        for (int i = 0; i < buffs.length; ++i) {
            if (buffs[i] != null && (buffs[i].info.type == 24 || buffs[i].info.type == 23)) {
                if (buffs[i].info.customIndex >= 0) {
                    // A custom index is shifted past maxHp2, so that it lands in the customItemId
                    // branch below. For example, customIndex 5 gives 30005. The short cast wraps
                    // once customIndex + maxHp2 exceeds 32767.
                    skillId = (short) (buffs[i].info.customIndex + maxHp2);
                } else {
                    skillId = buffs[i].info.id;
                }
                found = true;
                break;
            }
        }

        // The flags are reset before the lookup, so with no matching item they all end false and
        // customItemId is -1.
        aggro = false;
        rareEquip = false;
        specialEquip = false;
        customItemId = -1;

        // Fixed ids are tested before the range check, so an id at or above maxHp2 never sets the
        // three flags.
        if (skillId == 349 || skillId == 350 || skillId == 351) {
            aggro = true;
        } else if (skillId == 396) {
            specialEquip = true;
        } else if (skillId == 532) {
            rareEquip = true;
        } else if (skillId >= maxHp2) {
            customItemId = skillId;
        }

        return found;
    }

    public void drawSprite(Graphics graphics, int x, int y, int flip) {
        // A nonzero flip selects transform 2.
        Painter.drawImage(graphics, GameMap.sprites[spriteIndex].frames[frameTable[0][0][0]].imageId,
                x, y, (flip != 0) ? 2 : 0, 10);
    }

    /*-----------------------------------------------------------------------------
    Ground movement with wall checks against tile flags 4 and 8.
-----------------------------------------------------------------------------*/
    public void updateState() {
        // Non-players with speedMode 1 move at double speed.
        int speedMul = (speedMode == 1 && !isPlayer) ? 2 : 1;
        beginStep();
        if (state != 16) {
            // A flag-8192 tile at head height, or leaving the top of the map, ends the move in
            // state 4. posY is kept at least height.
            if (TileMap.hasFlag(posX, posY - height + 24, 8192) || posY < 0) {
                if (posY - height < 0) { posY = height; }
                animFrame2 = 7;
                state = 4;
                attackPower = 0;
                stepCount = 0;
                currentPlatform = null;
                return;
            }
        }
        int prevY = posY;
        ++animTick;
        // animTick wraps every 9 ticks, and non-players then lose their momentum.
        if (animTick >= 9) {
            animTick = 0;
            if (!isPlayer) {
                comboCount2 = 0;
                attackPower = 0;
            }
            attackDelay = 0;
        }

        animFrame2 = 8;
        if (MathUtil.abs(attackPower) <= 4) {
            if (isPlayer) {
                if (currentPlatform != null) {
                    int xDiff = abs(posX - currentPlatform.x);
                    int yDiff = abs(posY - currentPlatform.y);
                    // The far frame is used when the platform lies mostly sideways. For example,
                    // xDiff 100 and yDiff 5 give 100 > 50, so frame 8.
                    if (xDiff > yDiff * 10 || (xDiff > yDiff && xDiff > 48 && yDiff > 32)) {
                        animFrame2 = 8;
                    } else {
                        animFrame2 = 7;
                    }
                } else {
                    if (comboCount2 < 0) {
                        comboCount2 = 0;
                    }
                    if (comboCount2 > 16) {
                        comboCount2 = 16;
                    }
                    animFrame2 = 7;
                }
            }
        }

        if (!isPlayer) {
            if (abs(attackPower) < 2) {
                // The base speed is 2 in the facing direction, or 4 when doubled.
                attackPower = facing << 1;
                attackPower *= speedMul;
            }
            if (comboCount2 != 0) {
                animFrame2 = 7;
            }
            // A non-player stuck at low speed for more than 32 ticks gives up and switches to
            // state 4.
            if (abs(attackPower) <= 2) {
                ++stepCount;
                if (stepCount > 32) {
                    state = 4;
                    attackPower = 0;
                    comboCount2 = 0;
                }
            }
        }

        if (facing == 1) {
            if (TileMap.hasFlag(posX + halfWidth, posY - 1, 4)) {
                attackPower = 0;
                posX = TileMap.align(posX + halfWidth) - halfWidth;
                if (comboCount2 == 0) {
                    currentPlatform = null;
                }
            }
        } else if (TileMap.hasFlag(posX - halfWidth - 1, posY - 1, 8)) {
            attackPower = 0;
            posX = TileMap.align(posX - halfWidth - 1) + TileMap.tileSize + halfWidth;
            if (comboCount2 == 0) {
                currentPlatform = null;
            }
        }

        posX += attackPower * speedMul;
        posY += comboCount2 * speedMul;

        // Not moving vertically: bob in place and, after a while, spawn an effect every third frame.
        if (!ignoreStuck && prevY - posY == 0) {
            ++drawCount;
            ++bobTimer;
            // bobOffset climbs for 10 ticks and then falls for 10, a 20-tick cycle.
            bobOffset += ((!blinkPhase) ? 1 : -1);
            if (bobTimer == 10) {
                bobTimer = 0;
                blinkPhase = !blinkPhase;
            }
            if (drawCount > 20) {
                // Setting cooldown3 makes the next updateMovement sway rather than fall.
                cooldown3 = 10;
                if (GameState.frameCount % 3 == 0) {
                    EffectSpawner.spawn(111, posX + ((facing == 1) ? (-17) : 27),
                            posY + bobOffset + 13, 1, (facing == 1) ? 0 : 2);
                }
            }
        }

        if (isPlayer) {
            // Player momentum decays by 1 per tick toward 0. Once it is 0 with no vertical speed,
            // the move ends and the position is synced.
            if (attackPower > 0) {
                --attackPower;
            } else if (attackPower < 0) {
                ++attackPower;
            } else if (comboCount2 == 0) {
                state = 4;

                findFreeSpot();
                GameClient.getInstance().sendPosition();
            }

            // The two probes, 20 and 40 px below, detect floor close under the fighter.
            if ((TileMap.flagsAt(posX, posY + 20) & 2) == 2 || (TileMap.flagsAt(posX, posY + 40) & 2) == 2) {
                if (comboCount2 == 0) {
                    cooldown3 = 0;
                }
                groundHeight = 0;
                comboCount2 = 0;
                attackPower = 0;
                stepCount = 0;
                animTick = 0;
                state = 4;
                showHitMark(3);
            }

            // The position is resynced once drift from the anchor exceeds 96 px horizontally or 24
            // px vertically.
            if (abs(posX - anchorX) > 96 || abs(posY - anchorY) > 24) {
                GameClient.getInstance().sendPosition();
            }
        }

    }

    public void drawShadow(Graphics graphics, int x, int y, int flip) {
        Frame[] frames = GameMap.sprites[spriteIndex].frames;
        // The shadow is offset by the frame's x offsets minus 3 and drawn 3 px lower.
        Painter.drawImage(graphics, frames[frameTable[0][0][0]].imageId,
                x + (frameTable[0][0][1] + frames[frameTable[0][0][0]].offsetX) - 3,
                y + 3,
                flip, 36);
    }

    /*-----------------------------------------------------------------------------
    Updates tile flag 512 under and beside the fighter.
-----------------------------------------------------------------------------*/
    public void updateTerrain() {
        if (GameState.isPaused()) {
            return;
        }
        // Standing on flag 1024 marks the feet tile and the tile just above with 512. The same
        // mark is cleared one tile to each side.
        if (TileMap.hasFlag(posX, posY + 1, 1024)) {
            TileMap.setFlag(posX, posY + 1, 512);
            TileMap.setFlag(posX, posY - 2, 512);
        }
        if (TileMap.hasFlag(posX - TileMap.tileSize, posY + 1, 512)) {
            TileMap.clearFlag(posX - TileMap.tileSize, posY + 1, 512);
            TileMap.clearFlag(posX - TileMap.tileSize, posY - 2, 512);
        }
        if (TileMap.hasFlag(posX + TileMap.tileSize, posY + 1, 512)) {
            TileMap.clearFlag(posX + TileMap.tileSize, posY + 1, 512);
            TileMap.clearFlag(posX + TileMap.tileSize, posY - 2, 512);
        }
    }

    /*-----------------------------------------------------------------------------
    Draws the HP gauge: one of ten 9x6 frames, chosen by the remaining HP.
-----------------------------------------------------------------------------*/
    public void drawHealthBar(Graphics graphics, int x, int y) {
        // The gauge row is the HP percentage in tenths minus one, clamped to 0..9. For example, hp
        // 45 of maxHp 100 gives 45 / 10 - 1 = 3, drawn from row (9 - 3) * 6 = 36; full HP gives 9,
        // which is row 0. maxHp must be nonzero, because integer division by zero throws.
        int bar = hp * 100 / maxHp / 10 - 1;
        if (bar < 0) {
            bar = 0;
        }
        if (bar > 9) {
            bar = 9;
        }
        graphics.drawRegion(Monster.hpBarImage, 0, (9 - bar) * 6, 9, 6,
                0, x, y, 3);
    }

    /*-----------------------------------------------------------------------------
    Rising part of a jump; at the top it starts falling or picks the next move.
-----------------------------------------------------------------------------*/
    public void updateAirborne() {
        beginStep();
        showHitMark(3);
        drawCount = 0;
        hasMoved = false;
        if (dirty) {
            dirty = false;
            SoundManager.getInstance().stopSound();
            GameClient.getInstance().sendState((byte) 3);
        }

        // comboCount2 is the upward speed here. It is negative while rising and gains 1 per tick
        // until it reaches 0.
        posX += attackPower;
        posY += comboCount2;

        // Hitting the top of the map sets the speed to -1, so the increment below makes it 0 and
        // the rise ends this tick.
        if (posY < 0) {
            posY = 0;
            comboCount2 = -1;
        }
        ++comboCount2;
        if (comboCount2 > 0) {
            comboCount2 = 0;
        }

        if (!isPlayer && currentPlatform != null) {
            int a = currentPlatform.x - posX;
            if (a > 0) {
                if (attackPower > a) {
                    attackPower = a;
                }
                if (attackPower < 0) {
                    attackPower = a;
                }
            } else if (a < 0) {
                if (attackPower < a) {
                    attackPower = a;
                }
                if (attackPower > 0) {
                    attackPower = a;
                }
            } else {
                attackPower = a;
            }
        }
        if (facing == 1) {
            if ((TileMap.flagsAt(posX + halfWidth, posY - 1) & 4) == 4 &&
                    posX <= TileMap.align(posX + halfWidth) + 12) {
                posX = TileMap.align(posX + halfWidth) - halfWidth;
                attackPower = 0;
            }
        } else {
            if ((TileMap.flagsAt(posX - halfWidth, posY - 1) & 8) == 8 &&
                    posX >= TileMap.align(posX - halfWidth) + 12) {
                posX = TileMap.align(posX + 24 - halfWidth) + halfWidth;
                attackPower = 0;
            }
        }

        // At the top of the rise, players and manually controlled fighters start falling, while
        // others choose their next move.
        if (comboCount2 == 0) {
            if (manualControl || isPlayer) {
                beginFall();
            } else {
                chooseNextMove();
            }
        }

        // goalReached stops the goal from firing twice. The return skips the rest of the rise
        // after Stage.finish.
        if (isPlayer && !goalReached) {
            if (reachedGoal()) {
                GameClient.getInstance().sendPosition();
                if (TileMap.isLastStage()) {
                    goalReached = true;
                    GameClient.getInstance().onFinalGoal();
                } else {
                    GameClient.getInstance().onGoal();
                }
                goalHandled = true;
                goalReached = true;
                GameState.resetInput();
                GameState.clearActions();
                Stage.finish();
                return;
            }
        }
        if (state != 16) {
            // On a ceiling hit, the fighter is pushed down one row and starts falling with speed
            // 1.
            if (TileMap.hasFlag(posX, posY - height + 24, 8192) || posY < 0) {
                state = 4;
                animTick = 0;
                stepCount = 0;
                comboCount2 = 1;
                cooldown3 = 0;
                if (posY < 0) {
                    posY = 0;
                }
                posY = TileMap.snapRow(posY + 25);
                GameState.resetInput();
            }
        }

        // A negative fallTimer counts back up to 0.
        if (fallTimer < 0) {
            ++fallTimer;
        }

        animFrame2 = 7;
        // A non-player that has risen above its platform chooses a new move.
        if (!isPlayer && currentPlatform != null && posY < currentPlatform.y) {
            chooseNextMove();
        }
    }

    /*-----------------------------------------------------------------------------
    Drops references by mode; modes 0 to 2 also clear the controller.
-----------------------------------------------------------------------------*/
    public void setState(int index) {
        // Modes 0 to 2 clear the controller. Mode 3 clears all three references but returns before
        // the controller line. Any other value changes nothing.
        if (index == 0) {
            releaseOwner();
            target = null;
        } else if (index == 1) {
            mobTarget = null;
            target = null;
        } else if (index == 2) {
            mobTarget = null;
            releaseOwner();
        } else {
            if (index == 3) {
                mobTarget = null;
                releaseOwner();
                target = null;
            }
            return;
        }
        controller = null;
    }

}
