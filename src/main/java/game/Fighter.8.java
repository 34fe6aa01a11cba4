package game;

import core.GameState;
import effect.BuffEffect;
import effect.EffectQueue;
import effect.PacketSender;
import model.ChatBox;
import model.EffectBase;
import model.EffectEntry;
import model.MenuItem;
import model.Owner;
import model.Stance;
import model.Strings;
import model.TradeOffer;
import model.Waypoint;
import net.GameClient;
import util.Menu;
import util.SoundManager;

import java.util.Vector;

/**
 * One fighter on the map, player or not, as told by isPlayer. tickActor advances it by one frame.
 * Many branches end the frame early, so a step lower down runs only when every gate above it lets
 * the frame through.
 */
public class Fighter implements Attackable {
    /**
     * This is static and shared by every fighter. Once any player fighter runs the exit sequence,
     * the exit check is skipped for all fighters.
     */
    public static boolean exitHandled;
    public static boolean controlLocked;
    public static Vector effectList2 = new Vector();
    public int baseX;
    public int baseY;
    public int cooldown;
    public EffectBase[] itemSlots;
    public int wanderRadius;
    public int animProgress;
    public int hp;
    public int freezeTime;
    public boolean attached;
    public int chance;
    public byte kind;
    public boolean chatting;
    public int skillIndex;
    public int bonusHp;
    public int bonusMp;
    public Monster nextMob;
    public int anchorX;
    short pendingX;
    public int maxHp;
    public int expRate;
    public int anchorY;
    short pendingY;
    public int fxOffset;
    byte warpType;
    public long startTime;
    public Fighter target;
    boolean counting;
    int counter;
    public long lastSeenMs;
    public boolean burstPending;
    public int level;
    public boolean canRespawn;
    public int facingDir;
    public boolean rooted;
    public boolean busy;
    public boolean active;
    public short[] pathCoords;
    public byte stunTicks;
    public boolean burning;
    public boolean active2;
    public boolean sleeping;
    public boolean dead;
    public byte flashTimer;
    public int displayHp;
    public int groupId;
    /**
     * Counted down by one per wall-clock second in tickActor while it is nonzero.
     */
    short buffSeconds;
    public int attackCount;
    public long lastTickMs;
    public byte layer;
    public boolean blocked;
    public long lastAttackTime;
    public boolean canAttack2;
    boolean halted;
    public boolean frozen;
    public Waypoint currentPlatform;
    public boolean hidden;
    public int attackTimer;
    public String[] levelNames;
    public MenuItem effectFrames;
    int flashFrame;
    public int hitY;
    public boolean damageFlash;
    public boolean canCounter;
    public boolean cameraFollow;
    public boolean dirty;
    public FloatingLabel ai;
    public boolean isPlayer;
    public int actionTimer2;
    private boolean active3;
    public int attackTimer2;
    public int blinkCount;
    boolean blinkPhase;
    public long lastAttackMs;
    int bobTimer;
    int moveMode;
    public Owner owner;
    public int animFrame2;
    public long lastTick;
    int bobOffset;
    public int anchorB;
    public long lastSpecialMs;
    int drawCount;
    Fighter lastTarget;
    public long lastUpdateMs;
    int frameIndex3;
    Monster lastVictim;
    public boolean ascending;
    /**
     * A nonzero knockX or knockY is passed to resetState near the end of the frame and then both
     * are zeroed, so each knock acts once.
     */
    public short knockX;
    /**
     * Used as the horizontal step in pixels per tick (state 6 adds it to posX). Setting it to 0
     * stops sideways motion.
     */
    public int attackPower;
    public short knockY;
    /**
     * Used as the vertical step per tick: negative values rise and positive values fall, as posY
     * += comboCount2 shows.
     */
    public int comboCount2;
    public boolean selected;
    public int animTick;
    public boolean highlighted;
    public int stepCount;
    public boolean locked;
    public int fallTimer;
    public boolean targeted;
    public int animIndex;
    public int animState;
    public EffectBase activeSkill;
    public int animIndex2;
    public int hpX;
    public Stance linkedCharacter;
    public int animIndex3;
    public int actionTimer;
    public int anim2;
    public int anim3;
    public int damageTaken = 0;
    public int posX = 24;
    public int posY = 24;
    public int state = 5;
    public int facing = 1;
    public int cooldownMax = 4;
    public String canAttack = "";
    public int height = 32;
    public int halfWidth = 11;
    public int bodyOffsetY = 16;
    public Menu effectLabel = new Menu("vEff char");
    public int noValue = -9999;
    public boolean alive = true;
    public boolean hasMoved = false;
    public short energy = 0;
    public byte[] animCycle = { 0, 0, 1, 1, 2, 2, 1, 1 };
    public Menu movePoints = new Menu("vMovePoints");
    public boolean canAct = true;
    BuffEffect activeEffect = null;
    public TradeOffer aura = null;
    public ChatBox buffEffect = null;
    public boolean castPending = false;
    public boolean liftCast = false;
    public boolean levitating = false;
    public boolean charging = false;
    /**
     * Shared by the stunned, charging and levitating branches. Each branch ends its status only
     * when the count equals exactly 500, and none of them resets it.
     */
    private int comboCount = 0;
    public boolean stunned = false;
    boolean warpPending = false;
    int warpDelay = 0;

    public void tickActor() {
        // Nothing below runs for a fighter in this condition, not even the hp bar easing.
        if (active3 || halted) return;

        if (ai != null) {
            // The label is repositioned only every third frame but updated every frame. It sits 20
            // px behind the local fighter's facing (the local fighter's, not this one's) and 40 px
            // above. It is clamped to [100, width - 100], so it never reaches the map edges.
            if (GameState.frameCount % 3 == 0) {
                FloatingLabel floatingLabel = ai;
                if (getLocalFighter().facing == 1) {
                    floatingLabel.x = posX - 20;
                }
                if (getLocalFighter().facing == -1) {
                    floatingLabel.x = posX + 20;
                }
                floatingLabel.y= posY - 40;

                if (floatingLabel.targetX > posX) {
                    floatingLabel.dir = -1;
                } else {
                    floatingLabel.dir = 1;
                }
                if (floatingLabel.x < 100) {
                    floatingLabel.x = 100;
                }
                if (floatingLabel.x > TileMap.width - 100) {
                    floatingLabel.x = TileMap.width - 100;
                }
            }
            ai.update();
        }

        // A dead non-player is reset in place unless it is already in state 14 or 5. A groupId of
        // -100 exempts it.
        if (!isPlayer && hp <= 0 && groupId != -100) {
            if (state != 14 && state != 5) {
                resetState((short) posX, (short) posY);
            }
        }

        // the hp bar slides towards the real hp unless it is flashing
        if (damageFlash) {
            // While flashing, displayHp stays frozen for 20 ticks. Only after that does it start
            // sliding.
            if (++flashFrame == 20) {
                flashFrame = 0;
                damageFlash = false;
            }
        } else {
            if (displayHp > hp) {
                // Subtraction binds tighter than >>, so this halves the gap, with a minimum step
                // of 1. Example: displayHp 100 and hp 40 give 70, then 55, 48, 44, 42, 41, 40. A
                // rise in hp is shown at once.
                int dHp = (displayHp - hp >> 1);
                if (dHp < 1) {
                    dHp = 1;
                }

                displayHp -= dHp;
            } else {
                displayHp = hp;
            }
        }

        if (buffSeconds != 0) {
            // lastAttackTime is overwritten on every tick while the countdown runs, whatever else
            // it is used for.
            lastAttackTime = System.currentTimeMillis();
            if (lastAttackTime - lastTickMs >= 1000) {
                lastTickMs = System.currentTimeMillis();
                --buffSeconds;
            }
        }

        // Paused non-players still get the label, hp bar and buff countdown above. Everything from
        // here down is skipped for them.
        if (!isPlayer && GameMap.paused) {
            return;
        }
        if (burning && GameState.frameCount % 10 == 0) {
            EffectQueue.add(new BuffEffect(41, posX, posY, 3, 1,1));
        }
        // One-shot: the flag is cleared before the effect is queued, so it fires once per request.
        if (burstPending) {
            burstPending = false;
            EffectQueue.add(new BuffEffect(39, posX, posY, 3, 3,1));
        }

        if (canRespawn && GameState.frameCount % 5 == 0) {
            PacketSender.sendEffectOn(113, this,1);
        }

        if (chatting) {
            if (GameState.frameCount % 5 == 0) {
                activeEffect = new BuffEffect(33, posX, posY + 37, 3, 3,1);
            }
            if (activeEffect != null) {
                activeEffect.tick();
                activeEffect.x = posX;
                activeEffect.y = posY + 37;
            }
        }
        if (target != null) {
            if (target.posY < 0) {
                target = null;
            }
        }

        if (counting) {
            counter++;
        }
        if (canCounter) {
            if (GameState.frameCount % 25 == 0) {
                PacketSender.sendEffectOn(114, this,1);
            }
        }
        // apply the stored warp position
        if (warpPending) {
            // With warpDelay at 0, the warp is applied on the first tick that sees warpPending.
            // The frame then ends, so movement resumes on the next tick.
            if (++warpDelay != 1) {
                return;
            }
            warpDelay = 0;
            warpPending = false;
            posX=(int)pendingX;
            posY=(int)pendingY;
            fallTimer = 0;
            stepCount = 0;
            animTick = 0;
            Log.log("set pox x= " + pendingX + " y= " + pendingY);
            if (warpType == 1) {
                // Re-anchoring the player means the 70 px anchor-distance check further down
                // measures from the landing spot, not from the spot left behind.
                if (this.isPlayer) {
                    anchorX = posX;
                    anchorY = posY;
                }
                currentPlatform = null;
                busy = false;
                PacketSender.sendEffectAt(173, this.posX, this.posY, 1);
            } else {
                PacketSender.sendEffectAt(60, this.posX, this.posY, 1);
            }

            // This is the same tile-flag bit 2 test used throughout to choose between state 1 and
            // state 4.
            if ((TileMap.tileFlags(posX, posY) & 2) == 2) {
                state = 1;
            } else {
                state = 4;
            }
            return;
        }

        // Runs before the sleeping check, so a sleeping fighter's timers still advance.
        updateTimers();

        if (sleeping) {
            return;
        }

        if (hasMoved) {
            if (GameState.frameCount % 5 == 0) {
                PacketSender.sendEffectAt(113, this.posX, this.posY, 1);
            }
            animFrame2 = 23;
            long current = System.currentTimeMillis();
            // blinkCount drops once per second, and the status ends when it goes below 0. A start
            // value of 3 lasts through four decrements, about 4 s. For the player it also unroots
            // the local fighter and clears the HUD countdown.
            if (current - lastSpecialMs >= 1000) {
                --blinkCount;
                lastSpecialMs = current;

                if (blinkCount < 0) {
                    hasMoved = false;
                    actionTimer2 = 0;
                    if (isPlayer) {
                        getLocalFighter().rooted = false;

                        GameMap.getHud().countdown = 0;
                        GameMap.getHud().pending = false;
                    }
                }
            }
            // The bob runs only over tile 0. bobOffset moves 1 px per tick and reverses every 10
            // ticks, so it swings over a 10 px range.
            if (TileMap.tileAt(posX / TileMap.tileSize, posY / TileMap.tileSize) == 0) {
                drawCount++;
                bobTimer++;
                bobOffset += blinkPhase ? -1 : 1;
                if (bobTimer == 10) {
                    bobTimer = 0;
                    blinkPhase = !blinkPhase;
                }
            }
        } else {
            // Both exits of this branch return, so a stunned fighter skips all movement and the
            // state machine. The status lasts until the shared counter reaches 500.
            if (stunned) {
                rooted = true;
                animFrame2 = 17;
                if (GameState.frameCount % 5 == 0) {
                    PacketSender.sendEffectAt(154, this.posX, this.posY - 10, 2);
                }
                if (GameState.frameCount % 5 == 0) {
                    PacketSender.sendEffectAt(1, this.posX, this.posY + 10, 1);
                }
                if (++comboCount == 500) {
                    stunned = false;
                    rooted = false;
                    return;
                }
                return;
            } else if (charging) {
                ++comboCount;

                // Uses the local fighter's tile, not this fighter's, for both the animation and
                // the visible argument sent with the skill.
                boolean isVisible = !TileMap.hasFlag(getLocalFighter().posX, getLocalFighter().posY, 2);
                advanceEffects();
                updateAttack();
                pathCoords = null;
                currentPlatform = null;
                animFrame2 = 17;

                // hpX picks the variant: 2 and 1 each have their own particles and release action,
                // and other values only animate.
                if (isVisible && hpX != 2) {
                    animFrame2 = 12;
                }
                if (hpX == 2) {
                    if (GameState.frameCount % 3 == 0) {
                        PacketSender.sendEffectAt(154, this.posX, this.posY - height / 2 + 10, 1);
                    }
                    if (GameState.frameCount % 5 == 0) {
                        PacketSender.sendEffectAt(114, this.posX + Log.randomBetween(-20, 20), this.posY + Log.randomBetween(-20, 20), 1);
                    }

                }
                if (hpX == 1) {
                    if (GameState.frameCount % 2 == 0) {
                        if (facing == 1) {
                            PacketSender.sendEffectAt(70, this.posX - 18, this.posY - height / 2 + 8, 1);
                            PacketSender.sendEffectAt(70, this.posX + 23, this.posY - height / 2 + 15, 1);
                        } else {
                            PacketSender.sendEffectAt(70, this.posX + 18, this.posY - height / 2 + 8, 1);
                            PacketSender.sendEffectAt(70, this.posX - 23, this.posY - height / 2 + 15, 1);
                        }
                    }

                }

                lastTick = System.currentTimeMillis();
                // The charge releases after actionTimer2 ms since lastAttackMs, with a 10 s cap
                // whatever actionTimer2 holds. clearStatus runs first, then the skill goes out for
                // whichever variant was charging.
                if (lastTick - lastAttackMs > actionTimer2 || lastTick - lastAttackMs > 10000) {
                    clearStatus();
                    if (isPlayer) {
                        GameMap.getHud().ticks = 0;

                        if (hpX == 2) {
                            getLocalFighter().setSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], isVisible ? 1 : 0);
                            GameClient.getInstance().sendCommand((byte) 8);
                        }
                        if (hpX == 1) {
                            castPending = true;
                            getLocalFighter().castSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], isVisible ? 1 : 0);
                        }
                    } else {
                        // A non-player only releases the hpX 2 variant. hpX 1 has no non-player
                        // release.
                        if (hpX == 2) {
                            setSkill(GameMap.skillIds[skillIndex], isVisible ? 1 : 0);
                        }
                    }

                    Log.log("24234234234 status= " + state + " hp= " + hp);

                    // The HUD marker is skipped if the fighter is already in state 14 or 5 after
                    // clearStatus.
                    if (hpX == 2 && state != 14 && state != 5) {
                        Log.log("ASDSADSD");
                        GameMap.getHud().showAt(posX, posY);
                    }
                }
                // Counted alongside the time limit above, so whichever comes first ends the
                // charge.
                if (++comboCount == 500) {
                    clearStatus();
                    return;
                }
            } else {
                if (levitating) {
                    advanceEffects();
                    updateAttack();
                    
                    pathCoords = null;
                    currentPlatform = null;
                    ++attackCount;
                    // A tile with flag 8192 at head height (posY - height) stops the lift at once.
                    if (TileMap.hasFlag(posX, posY - height, 8192)) {
                        clearStatus();
                    } else {
                        // The first 20 ticks rise 3 px each, 60 px in all, since tick 20 still
                        // reaches the rise below. The hold timer starts on tick 20. Afterwards the
                        // fighter hovers until actionTimer2 ms or 10 s have passed.
                        if (attackCount == 20) {
                            lastAttackMs = System.currentTimeMillis();
                        }
                        if (attackCount > 20) {

                            lastTick = System.currentTimeMillis();
                            if (lastTick - lastAttackMs > actionTimer2 || lastTick - lastAttackMs > 10000) {
                                levitating = false;
                                // Only the player fires the skill when the hover ends. A
                                // non-player just drops the flag.
                                if (isPlayer) {
                                    castPending = true;
                                    boolean isVisible = !TileMap.hasFlag(getLocalFighter().posX, getLocalFighter().posY, 2);
                                    liftCast = true;
                                    getLocalFighter().castSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], isVisible ? 1 : 0);
                                }
                            } else {
                                animFrame2 = 32;
                                if (hpX == 0) {
                                    if (GameState.frameCount % 3 == 0) {
                                        PacketSender.sendEffectAt(153, this.posX, this.posY - height, 2);
                                    }
                                }

                                if (++comboCount == 500) {
                                    clearStatus();
                                    return;
                                }
                            }

                            return;
                        }
                        // State 14 is left alone while rising. Any other state becomes 3.
                        if (state != 14) {
                            state = 3;
                        }
                        comboCount2 = -3;
                        posY -= 3;
                        animFrame2 = 7;
                        return;
                    }
                } else {
                    if (isPlayer) {
                        if (GameState.autoPlay) {
                            // The auto-play marker above the target needs every condition below.
                            // Any failing condition clears it, so a stale marker never lingers.
                            // With autoPlay off it is left as it was.
                            if (target != null && target.animState >= 0) {
                                if (target.posX > 100 && target.posX < TileMap.width - 100) {


                                    if (findZone() == null && findNearby() == null) {

                                        if (!isObstructed()) {
                                            if (TileMap.mapId != 51 && TileMap.mapId != 52) {
                                                if (GameState.world.sprites.size() > 0 && GameMap.getHud().tradeWindow == null) {
                                                    // The marker shows only within 60 px horizontally
                                                    // and 40 px vertically of the target. It is placed
                                                    // 30 px above the target's head, in menu
                                                    // coordinates.
                                                    if (Math.abs(this.posX - target.posX) < 60 &&
                                                        Math.abs(this.posY - target.posY) < 40) {
                                                        if (effectFrames == null) {
                                                            effectFrames = new MenuItem(Strings.defaultName, 11111);
                                                            effectFrames.visible = false;
                                                        }

                                                        effectFrames.x = target.posX - GameMap.menuOffsetX;
                                                        effectFrames.y = target.posY - target.height - 30 - GameMap.menuOffsetY;
                                                    } else {
                                                        effectFrames = null;
                                                    }
                                                } else {
                                                    effectFrames = null;
                                                }
                                            } else {
                                                effectFrames = null;
                                            }
                                        } else {
                                            effectFrames = null;
                                        }
                                    } else {
                                        effectFrames = null;
                                    }
                                } else {
                                    effectFrames = null;
                                }
                            } else {
                                effectFrames = null;
                            }
                        }
                    }


                    if (alive) {
                        snapToGrid();
                    }
                    // A frozen fighter is still snapped to the grid and then skips all movement.
                    if (frozen)
                        return;
                    if (owner != null) {
                        owner.update();
                    }
                    if (hitY > 0) {
                        hitY--;
                    }
                    // Decremented every second frame. Reaching exactly 30 or 60 zeroes it, so 45
                    // counts down to 30 and then stops, while 25 runs down to 0.
                    if (flashTimer > 0 && GameState.frameCount % 2 == 0) {
                        --flashTimer;
                        if (flashTimer == 30 || flashTimer == 60) {
                            flashTimer = 0;
                        }
                    }
                    updateAttack();
                    if (nextMob != null) {
                        updateProjectile();
                    }
                    if (aura != null) {
                        aura.update();
                    }
                    if (buffEffect != null) {
                        buffEffect.update();
                    }
                    advanceEffects();
                    // While freezeTime, canRespawn or burning is set, the movement, regen and
                    // state machine below never run. Only particles are emitted.
                    if (freezeTime != 0) {
                        if (GameState.frameCount % 5 == 0) {
                            EffectQueue.add(new BuffEffect(32, posX, posY + 24, 3, 5,1));
                        }
                    } else {

                        if (!canRespawn && !burning) {

                            // An attached fighter lets go of its pending attack when the last
                            // target enters state 14 or 5, or when the last victim reaches mode 1.
                            // It then only animates.
                            if (attached) {
                                if (lastTarget != null) {
                                    if (lastTarget.state == 14 || lastTarget.state == 5) {
                                        clearPendingAttack();
                                    }
                                }
                                if (lastVictim != null) {
                                    if (lastVictim.mode == 1) {
                                        clearPendingAttack();
                                    }
                                }
                                // A player walking (state 2) towards a waypoint drops the
                                // attachment and both references.
                                if (isPlayer) {
                                    if (state == 2) {
                                        if (currentPlatform != null) {
                                            attached = false;
                                            lastTarget = null;
                                            lastVictim = null;
                                        }
                                    }
                                }
                                if (TileMap.hasFlag(posX, posY, 2)) {
                                    animFrame2 = 16;
                                } else {
                                    animFrame2 = 31;
                                }

                            } else {
                                // Regen applies only while alive. Dead fighters are never healed
                                // here.
                                if (hp > 0) {

                                    for (int i = 0; i < effectLabel.size(); i++) {
                                        EffectEntry FighterEffectState = (EffectEntry) effectLabel.elementAt(i);
                                        // Per-tick effects gated by buffsActive: kinds 0 and 12
                                        // add to hp and animProgress, and kinds 4 and 17 add to hp
                                        // only. Kind 13 drains 3% of maxHp but never below 1;
                                        // maxHp 250 loses 7 a tick.
                                        switch (FighterEffectState.base.kind) {
                                            case 0:
                                            case 12:
                                                if (GameState.buffsActive) {
                                                    hp += FighterEffectState.value;
                                                    animProgress += FighterEffectState.value;
                                                }
                                                break;
                                            case 4:
                                            case 17:
                                                if (GameState.buffsActive) {
                                                    hp += FighterEffectState.value;
                                                }
                                                break;
                                            case 13:
                                                if (GameState.buffsActive) {
                                                    if ((hp -= (maxHp * 3) / 100) < 1) {
                                                        hp = 1;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    if (bonusHp > 0 && GameState.regenActive) {
                                        hp += bonusHp;
                                    }
                                    if (bonusMp > 0 && GameState.regenActive) {
                                        animProgress += bonusMp;
                                    }
                                    // The caps come after every addition, so stacked effects and
                                    // bonuses can't push hp past maxHp or animProgress past
                                    // fxOffset at the end of this step.
                                    if (hp > maxHp) {
                                        hp = maxHp;
                                    }
                                    if (animProgress > fxOffset) {
                                        animProgress = fxOffset;
                                    }
                                }

                                if (cameraFollow) {
                                    GameMap.cameraX = posX - GameMap.offsetX;
                                    GameMap.cameraY = posY - GameMap.offsetY;

                                    if (!GameState.noDrift) {
                                        // The camera leads in the facing direction by
                                        // shakeStrength unless noDrift is set.
                                        int move = facing * GameMap.shakeStrength;
                                        GameMap.cameraX += move;
                                    }
                                }
                                // Cycles 0..99 and wraps.
                                anchorB = (anchorB + 1) % 100;


                                if (isPlayer) {
                                    // A target that has left the target list is dropped, so it is
                                    // not chased after it is gone.
                                    if (target != null) {
                                        if (!GameMap.targetList.contains(target)) {
                                            target = null;
                                        }
                                    }
                                    // The player is kept 10 px inside each map edge. Horizontal
                                    // speed is zeroed at the wall so it does not keep pushing.
                                    if (posX < 10) {
                                        attackPower = 0;
                                        posX = 10;
                                    } else if (posX > TileMap.width - 10) {
                                        posX = TileMap.width - 10;
                                        attackPower = 0;
                                    }
                                    if (isPlayer) {
                                        // Exit sequence: flush, then quit if the map is loaded or
                                        // log out if not. After that, lock controls, save and
                                        // reload state, and run Shutdown. The frame ends here.
                                        if (!exitHandled && isAtExit()) {
                                            GameClient.getInstance().flush();
                                            if (TileMap.isLoaded()) {
                                                GameClient.getInstance().quit();
                                                exitHandled = true;
                                            } else {
                                                GameClient.getInstance().logout();
                                            }
                                            controlLocked = true;
                                            exitHandled = true;
                                            GameState.saveState();
                                            GameState.loadState();
                                            Shutdown.run();

                                            return;
                                        }
                                    }
                                    if (state != 4) {
                                        // Outside state 4, a player who has moved 70 px or more
                                        // (Manhattan distance) from the anchor and is not below it
                                        // flushes the client. Y grows downward, as the upward posY
                                        // -= steps show. The anchors are not moved here.
                                        if (Log.abs(posX - anchorX) + Log.abs(posY - anchorY) >= 70 && this.posY - anchorY <= 0 && isPlayer) {
                                            GameClient.getInstance().flush();
                                        }
                                    }

                                    if (rooted) {
                                        currentPlatform = null;
                                    }
                                    // walk along the current path waypoint
                                    if (currentPlatform != null) {
                                        // Arrival needs both axes within 16 px. X is averaged
                                        // towards the point and y snapped. Ground underfoot gives
                                        // state 1; otherwise the fighter drops and looks for a
                                        // free spot.
                                        if (abs(posX - currentPlatform.x) <= 16 && abs(posY - currentPlatform.y) <= 16) {
                                            posX = (currentPlatform.x + posX) / 2;
                                            posY = currentPlatform.y;
                                            currentPlatform = null;

                                            GameMap.pathing.walking = false;
                                            clearPending();
                                            comboCount2 = 0;
                                            attackPower = 0;

                                            if ((TileMap.tileFlags(posX, posY) & 2)
                                                == 2) {
                                                state = 1;
                                            } else {
                                                fallToGround();
                                                findFreeSpot();
                                            }
                                            if (isPlayer) {
                                                GameClient.getInstance().flush();
                                            }
                                        } else {
                                            facing = currentPlatform.x > posX ? 1 : -1;

                                            // On ground the fighter walks (state 2) at facing *
                                            // cooldownMax, which is 4 px per tick by default.
                                            if (TileMap.hasFlag(posX, posY, 2)) {
                                                state = 2;
                                                if (currentPlatform != null) {
                                                    attackPower = facing * cooldownMax;
                                                    comboCount2 = 0;
                                                }

                                                // Within 10 px horizontally: a point lower down ends
                                                // the walk. Otherwise x snaps and the fighter jumps
                                                // (state 10, rising 5 px per tick).
                                                if (abs(posX - currentPlatform.x) <= 10) {

                                                    if (currentPlatform.y > posY) {
                                                        currentPlatform = null;

                                                        GameMap.pathing.walking = false;

                                                        state = 1;
                                                        comboCount2 = 0;
                                                        attackPower = 0;
                                                        clearPending();
                                                    } else {
                                                        SoundManager.instance().stop();
                                                        posX = currentPlatform.x;
                                                        state = 10;
                                                        comboCount2 = -5;
                                                        attackPower = 0;
                                                    }
                                                }
                                                // Wall flag 4 is tested on the right side at body
                                                // height and flag 8 on the left. Walking into one
                                                // turns the walk into a jump.
                                                if (facing == 1 ? TileMap.hasFlag(posX + halfWidth, posY - bodyOffsetY, 4) : TileMap.hasFlag(posX - halfWidth - 1, posY - bodyOffsetY, 8)) {
                                                    attackPower = facing * cooldownMax;
                                                    state = 10;
                                                    comboCount2 = -5;
                                                }
                                            } else {
                                                // In the air, a point no more than 10 px below keeps
                                                // the jump state. Y snaps once within 10 px, and
                                                // sideways speed stops once within 10 px
                                                // horizontally.
                                                if (currentPlatform.y < posY + 10) {
                                                    state = 10;
                                                    comboCount2 = -5;

                                                    if (abs(posY - currentPlatform.y) <= 10) {
                                                        this.posY = currentPlatform.y;
                                                        comboCount2 = 0;
                                                    }
                                                    if (abs(posX - currentPlatform.x) <= 10) {
                                                        attackPower = 0;
                                                    } else {
                                                        attackPower = facing * cooldownMax;
                                                    }
                                                } else {
                                                    if (TileMap.hasFlag(posX, posY, 2)) {
                                                        currentPlatform = null;

                                                        GameMap.pathing.walking = false;
                                                        state = 1;
                                                        comboCount2 = 0;
                                                        attackPower = 0;
                                                        clearPending();
                                                    } else {
                                                        // Vertical speed restarts from 0 only when coming
                                                        // from a jump or a walk.
                                                        if (state == 10 || state == 2) {
                                                            comboCount2 = 0;
                                                        }
                                                        state = 4;
                                                    }
                                                }
                                                // A point below combined with a wall in the facing
                                                // direction abandons the waypoint and falls straight
                                                // down.
                                                if (currentPlatform.y > posY) {
                                                    if (facing == 1) {
                                                        if (TileMap.hasFlag(posX + halfWidth, posY - bodyOffsetY, 4)) {
                                                            comboCount2 = 0;
                                                            attackPower = 0;
                                                            state = 4;
                                                            currentPlatform = null;

                                                            GameMap.pathing.walking = false;
                                                            clearPending();
                                                        }
                                                    } else {
                                                        if (TileMap.hasFlag(posX - halfWidth - 1, posY - bodyOffsetY, 8)) {
                                                            comboCount2 = 0;
                                                            attackPower = 0;
                                                            state = 4;
                                                            currentPlatform = null;

                                                            GameMap.pathing.walking = false;
                                                            clearPending();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    findTarget();
                                } else {
                                    // Non-players follow their move points only while in state 1
                                    // or 6.
                                    updateVisibility();

                                    if (state == 1 || state == 6) {
                                        // whether the next move point may be taken
                                        boolean skip = true;

                                        if (currentPlatform != null) {

                                            // Arrival tolerance here is 17 px in x and 25 px in y,
                                            // and the position snaps exactly. Landing on ground
                                            // spawns a pair of effects 8 px either side.
                                            if (abs(currentPlatform.x - posX) < 17 && abs(currentPlatform.y - posY) < 25) {
                                                posX = currentPlatform.x;
                                                posY = currentPlatform.y;
                                                currentPlatform = null;

                                                if ((TileMap.tileFlags(posX, posY) & 2)
                                                    == 2) {
                                                    state = 1;
                                                    fallTimer = 0;
                                                    GameState.getEffects().spawn(-1, posX + 8, posY);
                                                    GameState.getEffects().spawn(1, posX - 8, posY);

                                                } else {
                                                    state = 4;
                                                    comboCount2 = 0;
                                                    animTick = 0;
                                                }
                                                skip = true;
                                            } else {


                                                // In move mode 10, or on animation frame 8, a queued
                                                // next point replaces the current one without
                                                // further moving towards it.
                                                if ((moveMode == 10 || this.animFrame2 == 8) && movePoints.size() > 0) {
                                                    skip = true;
                                                } else {
                                                    skip = false;

                                                    if (posY == currentPlatform.y) {
                                                        if (posX != currentPlatform.x) {
                                                            // Each tick halves the gap, so 100 towards 140 goes
                                                            // to 120, then 130, and arrives on the next tick
                                                            // inside the 17 px tolerance.
                                                            posX = (currentPlatform.x + posX) / 2;
                                                            this.animFrame2 = GameState.frameCount % 5 + 2;
                                                        }
                                                    } else if (posY < currentPlatform.y) {
                                                        this.animFrame2 = 12;
                                                        posX = (currentPlatform.x + posX) / 2;
                                                        // Descent speeds up by 1 px per tick. After 16 ticks
                                                        // y also halves its gap, so a long drop still ends.
                                                        if (comboCount2 < 0) {
                                                            comboCount2 = 0;
                                                        }
                                                        posY += comboCount2;
                                                        if ((TileMap.tileFlags(posX, posY) & 2)
                                                            == 2) {
                                                            GameState.getEffects().spawn(-1, posX + 8, posY);
                                                            GameState.getEffects().spawn(1, posX - 8, posY);
                                                        }
                                                        if (++comboCount2 > 16) {
                                                            posY = (posY + currentPlatform.y) / 2;
                                                        }
                                                    } else {
                                                        this.animFrame2 = 7;
                                                        posX = (currentPlatform.x + posX) / 2;
                                                        posY = (posY + currentPlatform.y) / 2;
                                                    }
                                                }
                                            }
                                        }

                                        if (skip && movePoints.size() > 0) {
                                            currentPlatform = (Waypoint) movePoints.firstElement();
                                            movePoints.removeElementAt(0);

                                            // Kind 2 walks if there is ground 12 px below.
                                            // Otherwise it jumps with a velocity of a tenth of the
                                            // offset: dx 50 and dy -30 give 5 and -3.
                                            if (currentPlatform.kind == 2) {
                                                if ((TileMap.tileFlags(posX, posY + 12) & 2) == 2) {
                                                    state = 2;
                                                    // Facing is kept when the point is straight above or
                                                    // below.
                                                    if (posX - currentPlatform.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - currentPlatform.x < 0) {
                                                        facing = 1;
                                                    }
                                                    attackPower = facing * cooldownMax;
                                                    comboCount2 = 0;
                                                } else {
                                                    state = 10;
                                                    animTick = 0;
                                                    stepCount = 0;
                                                    attackPower = -(posX - currentPlatform.x) / 10;
                                                    comboCount2 = -(posY - currentPlatform.y) / 10;
                                                    if (posX - currentPlatform.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - currentPlatform.x < 0) {
                                                        facing = 1;
                                                    }
                                                }

                                            } else if (currentPlatform.kind == 3) {

                                                // Kind 3 leaps from ground 23 px below at a tenth of
                                                // |dx| per tick in the facing direction, rising 10
                                                // px per tick. Off ground it falls back to the kind
                                                // 2 jump.
                                                if ((TileMap.tileFlags(posX, posY + 23) & 2) == 2) {
                                                    state = 3;
                                                    GameState.getEffects().spawn(-1, posX + 8, posY);
                                                    GameState.getEffects().spawn(1, posX - 8, posY);

                                                    if (posX - currentPlatform.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - currentPlatform.x < 0) {
                                                        facing = 1;
                                                    }

                                                    attackPower = abs(posX - currentPlatform.x) / 10 * facing;
                                                    comboCount2 = -10;
                                                } else {
                                                    state = 10;
                                                    animTick = 0;
                                                    stepCount = 0;

                                                    int distX = posX - currentPlatform.x;
                                                    int distY = posY - currentPlatform.y;

                                                    attackPower = -distX / 10;
                                                    comboCount2 = -distY / 10;
                                                    if (posX - currentPlatform.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - currentPlatform.x < 0) {
                                                        facing = 1;
                                                    }
                                                }
                                            } else if (currentPlatform.kind == 4) {
                                                // Kind 4 starts state 4 with a ninth of |dx| per
                                                // tick: 45 px away gives 5.
                                                state = 4;
                                                if (posX - currentPlatform.x > 0) {
                                                    facing = -1;
                                                } else if (posX - currentPlatform.x < 0) {
                                                    facing = 1;
                                                }
                                                attackPower = facing * (abs(posX - currentPlatform.x) / 9);
                                                comboCount2 = 0;
                                            } else {
                                                // Any other kind is a direct teleport with no
                                                // animation.
                                                posX = currentPlatform.x;
                                                posY = currentPlatform.y;
                                                currentPlatform = null;

                                            }
                                        }
                                    }
                                }

                                switch (state) {
                                    case 1:
                                        updateIdle();
                                        break;
                                    case 2:
                                        updateMount();
                                        break;
                                    case 3:
                                        updateAirborne();
                                        break;
                                    case 4:
                                        updateMovement();
                                        break;
                                    case 5:
                                        animateMove();
                                        break;
                                    case 6:
                                        // Idle cycle: ticks 1..6 show frame 1 and ticks 7..11
                                        // frame 0, then the tick counter resets to 0.
                                        if (stunTicks <= 0) {
                                            animFrame2 = 0;
                                        } else if (moveMode == 10) {
                                            posX += attackPower;
                                        } else if (animFrame2 <= 1) {
                                            ++animTick;
                                            if (animTick > 6) {
                                                animFrame2 = 0;
                                            } else {
                                                animFrame2 = 1;
                                            }
                                            if (animTick > 10) {
                                                animTick = 0;
                                            }
                                        }
                                        // Losing ground while not on frame 7 or 12 switches to
                                        // state 4 with all speed zeroed.
                                        if (animFrame2 != 7 && animFrame2 != 12) {

                                            if ((TileMap.tileFlags(posX, posY + 1) & 2) != 2) {
                                                attackPower = 0;
                                                comboCount2 = 0;
                                                state = 4;
                                                animFrame2 = 7;
                                            }
                                        }
                                        if (!isPlayer) {
                                            // A stuck non-player starts falling 5 px per tick
                                            // after 10 ticks. After 50 ticks it drops its waypoint
                                            // and the timer restarts.
                                            if (++fallTimer > 10) {
                                                if ((TileMap.tileFlags(posX, posY + 1) & 2) != 2) {
                                                    posY += 5;
                                                } else {
                                                    animFrame2 = 0;
                                                }
                                            }
                                            if (fallTimer > 50) {
                                                fallTimer = 0;
                                                currentPlatform = null;
                                            }
                                        }
                                        break;
                                    case 9:
                                        updateState();
                                        break;
                                    case 10:
                                        onIdle();
                                        break;
                                    case 12:
                                        tick();
                                        break;
                                    case 13:
                                        updateRecovery();
                                        break;
                                    case 14:
                                        // Counter runs 0..30. Frame 0 shows for the first 5 of
                                        // every 15 ticks, otherwise frame 1.
                                        ++animTick;
                                        if (animTick > 30) {
                                            animTick = 0;
                                        }
                                        if (animTick % 15 < 5) {
                                            animFrame2 = 0;
                                        } else {
                                            animFrame2 = 1;
                                        }
                                        break;
                                    case 16:
                                        snapToTarget();
                                        break;
                                    default:
                                        break;
                                }

                                // Applied after the state machine, so a stun frame overrides
                                // whatever frame the state chose.
                                if (stunTicks > 0) {
                                    animFrame2 = 23;
                                    --stunTicks;
                                }

                                if (knockX != 0 || knockY != 0) {
                                    resetState(knockX, knockY);
                                    knockX = 0;
                                    knockY = 0;
                                }

                                // delayed teleport: {ticks, x, y}
                                if (pathCoords != null) {
                                    // The first tick marks the start with effect 60. The count
                                    // then climbs to 10, and the move happens on the next tick,
                                    // about 11 ticks in all, with effect 60 again at the
                                    // destination.
                                    if (pathCoords[0] == 0) {
                                        ++pathCoords[0];
                                        PacketSender.sendEffectOn(60, this, 1);
                                    } else {
                                        if (pathCoords[0] < 10) {
                                            ++pathCoords[0];
                                        } else {
                                            posX = pathCoords[1];
                                            posY = pathCoords[2];
                                            pathCoords = null;
                                            PacketSender.sendEffectOn(60, this,1);
                                            if (isPlayer) {
                                                // After a player's delayed teleport, the ground
                                                // check decides both the state and the value passed
                                                // with skill 38.
                                                if ((TileMap.tileFlags(posX, posY) & 2) != 2) {
                                                    state = 4;
                                                    getLocalFighter().setSkill(GameMap.skillIds[38], 1);
                                                } else {
                                                    GameClient.getInstance().flush();
                                                    getLocalFighter().setSkill(GameMap.skillIds[38], 0);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The bob offset only survives in state 10.
                                if (state != 10) {
                                    bobOffset = 0;
                                }
                                if (dirty) {
                                    animFrame2 = 17;
                                    if (GameState.frameCount % 4 == 0) {
                                        PacketSender.sendEffectAt(1, this.posX, this.posY + GameState.effectOffset,1);
                                    }
                                    if (isPlayer) {
                                        // Heals once per second by the skill's percent: maxHp 500
                                        // at 5% gives +25. hp is not capped here; the cap is
                                        // applied in the regen step. The float text shows only
                                        // while still below the maximum. activeSkill must be set
                                        // whenever this runs for the player.
                                        long l = System.currentTimeMillis();
                                        if (l - lastAttackMs >= 1000) {
                                            Log.log("%= " + activeSkill.percent);
                                            lastAttackMs = l;

                                            hp += maxHp * activeSkill.percent / 100;
                                            animProgress += fxOffset * activeSkill.percent / 100;
                                            if (hp < maxHp) {
                                                GameMap.showFloatText("+" + maxHp * activeSkill.percent / 100 + " " + Strings.hpLabel, posX, posY - height - 20, 0,
                                                    -1, 9);
                                            }
                                            if (animProgress < fxOffset) {
                                                GameMap.showFloatText("+" + fxOffset * activeSkill.percent / 100 + " " + Strings.mpLabel, posX, posY - height - 20, 0,
                                                    -2, 10);
                                            }
                                            GameClient.getInstance().sendCommand((byte) 2);
                                        }
                                    }
                                }
                                // Rises 8 px per tick in state 3 until posY is at or above height
                                // - 240. The player's controls stay locked until then, and a
                                // non-player then lands in state 1.
                                if (ascending) {
                                    if (isPlayer) {
                                        controlLocked = true;
                                        state = 3;
                                        comboCount2 = -8;
                                        if (posY <= TileMap.height - 240) {
                                            ascending = false;
                                            controlLocked = false;
                                            state = 4;
                                        }
                                    } else {
                                        state = 3;
                                        comboCount2 = -8;
                                        if (posY <= TileMap.height - 240) {
                                            comboCount2 = 0;
                                            ascending = false;
                                            comboCount2 = 0;
                                            state = 1;
                                        }
                                    }
                                }

                                // Runs last, after every position and state change of this frame.
                                moveSprite();
                                update();
                            }
                        }
                    }
                }

            }
        }

    }
}
