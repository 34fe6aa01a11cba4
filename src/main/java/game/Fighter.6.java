package game;

import data.AttackData;
import data.SpriteCache;
import effect.BuffEffect;
import effect.EffectManager;
import entity.BodyPart;
import entity.ChatBox;
import entity.EffectBase;
import entity.EffectPiece;
import entity.EffectSequence;
import entity.FrameOffsets;
import entity.FrameSet;
import entity.Item;
import entity.MapItem;
import entity.MenuItem;
import entity.MovePoint;
import entity.Owner;
import entity.Skill;
import entity.TradeOffer;
import net.GameClient;
import platform.ui.image.Image;
import core.GameState;
import render.Graphics;
import render.ImageLoader;
import ui.Menu;
import ui.Painter;
import ui.SoundManager;

import weldadex.Main;

import java.util.Vector;

/**
 * A fighter on the map: position and queued moves, stats and level, skill and effect state, and
 * the drawing of its body parts and effects.
 */
public class Fighter implements Attackable {
    public static Image dirtTexture = ImageLoader.load("/mainImage/myTexture2dat-trai-dat.png");
    public static Image namekTexture = ImageLoader.load("/mainImage/myTexture2dmat-namek.png");
    public static Vector fighterPool = new Vector();
    public static Image finishTexture = ImageLoader.load("/mainImage/myTexture2dthucuoi20.png");
    public static final int[][][] frameTable;

    public int extraStat;
    public int frameIndex;
    public BodyPart[] bodyParts;
    public int baseStat;
    public byte specialForm;
    public int level;
    public int bonusStat;
    public int hp;
    public byte statusCode;
    public boolean showTargetLine;
    public int limitStat;
    public int bonusMp;
    public int chance;
    public long levelPercent;
    boolean counting;
    public Skill currentSkill;
    public Skill currentSkillData;
    public EffectPiece[] effectList;
    public boolean resting;
    public int facingSide;
    public short[] pathCoords;
    public byte hurtTime;
    public boolean locked;
    public AttackData attackData;
    public byte charType;
    public boolean flagged;
    public long startTime;
    private boolean ready;
    public boolean busy;
    boolean invisible;
    public boolean blocked;
    public MovePoint currentPlatform;
    public boolean marked;
    public int hitX;
    public int hitY;
    public MenuItem menuItem;
    public String displayName;
    public int hitTimer;
    public boolean canCounter;
    public boolean cameraTarget;
    public boolean toggled;
    public Overlay overlay;
    public boolean isPlayer;
    public int actionTimer;
    private boolean vanished;
    public int auxIndex;
    public boolean selected;
    public int groundY;
    public long experience;
    public boolean highlighted;
    public long lastSeen;
    int previousState;
    public Owner owner;
    public int animFrame;
    int bobOffset;
    int drawCount;
    Fighter lastTarget;
    public int auxLevel;
    public long lastUpdate;
    Monster lastVictim;
    public int auxTimer;
    public int auxState;
    public int auxCount;
    public boolean pinned;
    public int animTick;
    public int headPart;
    public int stepCount;
    public MenuItem subMenuItem;
    public boolean muted;
    public int bodyPart;
    public int fallTimer;
    public boolean paused;
    public int legPart;
    public int backEffectId;
    public int animState;
    public EffectBase activeSkill;
    public int race;
    public int auxType;
    public EffectSequence skillEffect;
    public Item[] items;
    public int auxValue;
    public EffectSequence attackSprite;
    public int posX = 24;
    public int posY = 24;
    public int state = 5;
    public int facing = 1;
    public int height = 32;
    public Menu skillLabel = new Menu("vSkillFight");
    public Menu effectLabel = new Menu("vEff char");
    public boolean canMove = true;
    /**
     * -9999 is also the value resetState puts back.
     */
    public int lastHitX = -9999;
    public int lastHitY = -9999;
    public boolean hasMoved = false;
    /**
     * Eight ticks per cycle, each frame held for two: 0, 1, 2, 1.
     */
    public byte[] animCycle = {0, 0, 1, 1, 2, 2, 1, 1};
    public Menu movePoints = new Menu("vMovePoints");
    public boolean canAct = true;
    BuffEffect activeEffect = null;
    public int effectIndexA = -1;
    public int effectIndexB = -1;
    public TradeOffer aura = null;
    public ChatBox buffEffect = null;
    public boolean effectActive = false;
    public boolean effectPending = false;
    public boolean effectShown = false;
    public boolean effectQueued = false;
    int tickCount = 0;
    public boolean transformed = false;
    public int selectedIndex = -1;
    public Menu effects = new Menu("vEff");

    /**
     * Targets within 100 px horizontally and 300 px vertically are queued as move points and
     * walked in state 6. With mode 1 or a farther target, the fighter is placed there at once.
     */
    public void moveTo(int targetX, int targetY, int mode) {
        if (mode != 1 && Log.abs(targetX - this.posX) <= 100 && Log.abs(targetY - this.posY) <= 300) {
            int deltaX = targetX - this.posX;
            int deltaY = targetY - this.posY;
            byte negative = -1;
            int moveType = 0;
            byte dirX = 0;
            // moveType is 1 when the target equals the current position and 2 for a purely
            // horizontal move. It is 3 when deltaY is negative and 4 when it is positive. dirX is
            // the sign of deltaX. Moving from (24,24) to (10,24) gives type 2 with dirX -1.
            pickDirection:
            {
                if (deltaX == 0 && deltaY == 0) {
                    moveType = 1;
                    dirX = 0;
                    this.fallTimer = 0;
                    break pickDirection;
                } else {
                    if (deltaY == 0) {
                        if (deltaX > 0) {
                            moveType = 1;
                        }
                        // deltaX cannot be 0 here, since the zero case has already left the block.
                        // So negative becomes 1 for a positive deltaX and stays -1 otherwise.
                        if (deltaX >= 0) {
                            negative = (byte) moveType;
                        }
                        moveType = 2;
                        dirX = negative;
                        break pickDirection;
                    }
                    if (deltaY != 0) {
                        if (deltaY < 0) {
                            moveType = 3;
                        }
                        if (deltaY > 0) {
                            moveType = 4;
                        }
                        if (deltaX >= 0) {
                            dirX = 0;
                        }
                        if (deltaX > 0) {
                            dirX = 1;
                        }
                        if (deltaX < 0) {
                            dirX = negative;
                        }
                        break pickDirection;
                    }
                    dirX = 0;
                }
                moveType = 0;
            }
            this.movePoints.addElement(new MovePoint(targetX, targetY, moveType, dirX));
            int currentState = this.state;
            // previousState is saved only when not already moving, so a chain of moves keeps the
            // state from before the first one.
            if (currentState != 6) {
                this.previousState = currentState;
            }
            this.state = 6;
            this.fallTimer = 0;
        } else {
            // setPosition receives the old coordinates before posX and posY are overwritten.
            this.setPosition(this.posX, this.posY, 10);
            this.posX = targetX;
            this.posY = targetY;
            // Queued points are dropped so no older path is walked after the jump.
            this.movePoints.removeAllElements();
            this.state = 6;
            this.fallTimer = 0;
            this.currentPlatform = null;
            this.animFrame = 25;
        }
    }

    public void sendStop() {
        // Clearing vanished lets renderFrontEffects draw this fighter again.
        this.vanished = false;
        EffectManager.add(new BuffEffect(107, this.posX, this.posY + 25, 3, 10, 1));
    }

    @Override
    public int getY() {
        return this.posY;
    }

    /**
     * Returns null unless both a skill and its data are set. facingSide 0 picks the primary
     * frames.
     */
    public FrameOffsets[] getSkillSprites() {
        return (this.currentSkill == null || this.currentSkillData == null) ? null : ((this.facingSide == 0) ? this
                .currentSkillData.primaryFrames
                : this.currentSkillData.secondaryFrames);
    }

    public void updateCharge() {
        // The charge sound repeats every 20 frames in state 10 with animFrame 8, once drawCount
        // exceeds 20.
        if (this.isPlayer && this.state == 10 && this.animFrame == 8 && this.drawCount > 20
                && GameState.frameCount % 20 == 0) {
            SoundManager.getInstance().playCharge();
        }
        if (this.currentSkill != null && this.getSkillSprites() != null && this.frameIndex < this.getSkillSprites().length && this.canUseSkill()) {
            // other fighters are only heard while on screen
            if (this.isPlayer || (!this.isPlayer && this.posX >= GameMap.cameraX && this.posX <= GameMap.cameraX + GameState.screenWidth)) {
                // The skill sound plays every fifth frame, at half volume for other fighters.
                // animFrames 9 to 11 select the alternate sound.
                if (GameState.frameCount % 5 == 0) {
                    if (this.animFrame != 9 && this.animFrame != 10 && this.animFrame != 11) {
                        SoundManager.getInstance().playSkill(false, this.isPlayer ? 0.1f : 0.05f);
                    } else {
                        SoundManager.getInstance().playSkill(true, this.isPlayer ? 0.1f : 0.05f);
                    }
                }
            }
        }
    }

    /**
     * Draw order sets the layering. Overlay, underlay, aura and back effects come first, then body
     * sprites and labels, and front effects last.
     */
    public void renderFrontEffects(Graphics g) {
        if (!this.vanished) {
            // An invisible fighter draws nothing. As camera target it still moves the focus,
            // leading it by focusLead in the facing direction unless the camera is fixed.
            if (this.invisible) {
                if (this.cameraTarget) {
                    GameMap.focusX = this.posX - GameMap.focusOffsetX;
                    GameMap.focusY = this.posY - GameMap.focusOffsetY;
                    if (!GameState.cameraFixed) {
                        GameMap.focusX = GameMap.focusX + GameMap.focusLead * this.facing;
                    }
                }
            } else if (this.isVisible() && (this.isPlayer || !GameMap.hideOthers)) {
                if (this.overlay != null) {
                    this.overlay.paint(g);
                }
                this.drawUnderlay(g);
                // With a foreground layer, the fighter is drawn only while at least 48 px above
                // it.
                if ((!TileMap2.hasForeground() || this.posY < TileMap2.foregroundY - 48) && !this.blocked) {
                    // Target lines are drawn on even frames only, so they blink.
                    if (this.showTargetLine && GameState.frameCount % 2 == 0) {
                        g.setColor(16185600);
                        if (this.lastTarget != null) {
                            g.drawLine(this.posX, this.posY - this.height / 2, this.lastTarget.posX, this.lastTarget.posY - this.lastTarget.height / 2);
                        }
                        if (this.lastVictim != null) {
                            g.drawLine(this.posX, this.posY - this.height / 2, this.lastVictim.x, this.lastVictim.y - this.lastVictim.height / 2);
                        }
                    }
                    this.drawAura(g);
                    this.drawBackEffects(g);
                    // While hitTimer runs, the copy at hitX, hitY uses state 25 on even frames and
                    // state 7 on odd ones. The odd-frame copy stops once hitTimer is 5 or less.
                    if (this.hitTimer > 0) {
                        if (GameState.frameCount % 2 == 0) {
                            this.drawFighterSprites(g, this.hitX, this.hitY, this.facing, 25, true);
                        } else if (this.hitTimer > 5) {
                            this.drawFighterSprites(g, this.hitX, this.hitY, this.facing, 7, true);
                        }
                    }

                    if (!this.isVisible() && this.currentSkill != null) {
                        int skillId = this.currentSkill.id;
                        if ((skillId < 70 || skillId > 76) && (skillId < 77 || skillId > 83)) {
                            if (this.currentSkill != null) {
                                this.frameIndex = this.getSkillSprites().length;
                                this.currentSkill = null;
                                Log.log("gan null 1");
                            }
                            this.effectList = null;
                            this.skillEffect = null;
                            this.attackSprite = null;
                            this.effectIndexA = -1;
                            this.effectIndexB = -1;
                            return;
                        }
                    }

                    if (this.state != 15) {
                        if (this.pathCoords == null || this.pathCoords[0] <= 0) {
                            this.drawLabel(g);
                            // The icon is hidden while a skill animation still has frames left.
                            if (this.currentSkill == null || this.getSkillSprites() == null || this.frameIndex >= this.getSkillSprites().length) {
                                this.drawIcon(g);
                            }
                            if (this.aura != null) {
                                this.aura.paint(g);
                            }
                            if (this.buffEffect != null) {
                                this.buffEffect.paint(g);
                            }
                            this.drawEffects(g);
                            this.drawMountOverlay(g);
                            this.drawAnimation(g);
                            this.drawFrontEffects(g);
                        }
                    }
                }
            }
        }
    }

    public void resetState(short stepValue, short fallValue) {
        this.specialForm = 0;
        this.transformed = false;
        // specialForm and transformed are cleared even for a locked player, who returns before
        // anything else changes.
        if (this.isPlayer && this.locked) {
            return;
        }
        if (this.isPlayer) {
            this.resting = true;
            // Every element of GameMap.characters is cast to Fighter, so only fighters may be
            // stored there.
            for (int j = 0; j < GameMap.characters.size(); ++j) {
                ((Fighter) GameMap.characters.elementAt(j)).lastHitY = -9999;
            }
            if (GameState.firstPanel != null && GameState.firstPanel.selection != null) {
                GameState.firstPanel.selection = null;
            }
            if (GameState.secondPanel != null && GameState.secondPanel.selection != null) {
                GameState.secondPanel.selection = null;
            }
        }
        this.state = 5;
        this.stepCount = stepValue;
        this.fallTimer = fallValue;
        this.animTick = 0;
        this.hp = 0;
        this.lastHitX = -9999;
        this.lastHitY = -9999;
        // The status is left as it is while the player's active skill template has id 14.
        // statusCode is zeroed either way.
        if (this.isPlayer && this.activeSkill != null && this.activeSkill.template.id != 14) {
            this.clearStatus();
        }
        this.statusCode = 0;
    }

    /**
     * Type 1 always spawns a mark. Type 2 spawns one only on every fifth frame, when canCounter is
     * set, and never for a player in special form 1. Type 3 spawns one only within 5 px of groundY
     * and places it relative to it. Other types spawn nothing.
     */
    public void showHitMark(int hitType) {
        if (!GameState.effectsOff) {
            BuffEffect effect;
            if (hitType == 1) {
                effect = new BuffEffect(19, this.posX - 5, this.posY + 20, 2, 1, -1);
            } else {
                if (hitType == 2) {
                    if ((this.isPlayer && this.specialForm == 1) || !this.canCounter || GameState.frameCount % 5 != 0) {
                        return;
                    }
                    effect = new BuffEffect(22, this.posX - 5, this.posY + 35, 2, 1, -1);
                } else {
                    if (hitType != 3 || this.groundY - this.posY > 5) {
                        return;
                    }
                    effect = new BuffEffect(19, this.posX - 5, this.groundY + 20, 2, 1, -1);
                }
            }
            EffectManager.add(effect);
        }
    }

    public int getLevelTotal() {
        return this.mapSkillId(this.headPart);
    }

    /**
     * frameTable[state][part] holds a frame index, an x offset and a y offset for the head (0),
     * body (1) and leg (2) part sets. The x offset is multiplied by facing so the sprite mirrors.
     * The state parameter picks the frames, while this.state decides the branches.
     */
    public void drawFighterSprites(Graphics g, int x, int y, int facing, int state, boolean showHp) {
        FrameSet part0 = GameMap.partSets[this.headPart];
        FrameSet part1 = GameMap.partSets[this.bodyPart];
        FrameSet part2 = GameMap.partSets[this.legPart];
        if (this.backEffectId >= 0) {
            if (this.state != 14 && this.specialForm == 0) {
                // A placeholder goes into the cache before the request, so each sprite is
                // requested once. Nothing is drawn while its frames are null.
                if (!SpriteCache.cache.containsKey("" + this.backEffectId)) {
                    SpriteCache.cache.put("" + this.backEffectId, new SpriteCache());
                    GameClient.getInstance().requestSprite((byte) this.backEffectId);
                } else {
                    short[] arr = ((SpriteCache) SpriteCache.cache.get("" + this.backEffectId)).frames;
                    if (arr != null && showHp) {
                        this.drawSkillSprite(g, arr, x, y, facing, true);
                    }
                }
            }
        }
        int trans = Palette.mirrorTransform;
        int flipDir;
        int tileIndex;
        // facing is normalised to 1 or -1 for the offset arithmetic. Any value other than 1 draws
        // mirrored.
        if (facing == 1) {
            trans = 0;
            tileIndex = (flipDir = 0);
            facing = 1;
        } else {
            flipDir = 2;
            tileIndex = 24;
            facing = -1;
        }
        if (this.state == 14) {
            if (GameState.frameCount % 4 > 0) {
                g.drawImage(MapItem.statusIcon, x, y - this.height - 11, 3);
            }
            int headLift = 0;
            if (this.headPart == 89 || this.headPart == 457 || this.headPart == 460 || this.headPart == 461
                    || this.headPart == 462 || this.headPart == 463 || this.headPart == 464
                    || this.headPart == 465 || this.headPart == 466) {
                headLift = 15;
            }
            Painter.drawPart(g, 834, x, y - Fighter.frameTable[state][2][2] + part2.frames[Fighter.frameTable[state][2][0]].offsetY - 2 + headLift, flipDir, Palette.baseAnchor);
            Painter.drawPart(g, 79, x, y - this.height - 8, 0, 33);
            Painter.drawPart(g, part0.frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + part0.frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + part0.frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            // Part set 543 is drawn over head 542 on four frames out of every ten, so it flickers.
            if (this.headPart == 542 && GameState.frameCount % 10 > 5) {
                Painter.drawPart(g, GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            }
        } else {
            Painter.drawPart(g, part0.frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + part0.frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + part0.frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            if (this.headPart == 542 && GameState.frameCount % 10 > 5) {
                Painter.drawPart(g, GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            }
            Painter.drawPart(g, part1.frames[Fighter.frameTable[state][1][0]].imageId, x + (Fighter.frameTable[state][1][1] + part1.frames[Fighter.frameTable[state][1][0]].offsetX) * facing, y - Fighter.frameTable[state][1][2] + part1.frames[Fighter.frameTable[state][1][0]].offsetY, flipDir, tileIndex);
            Painter.drawPart(g, part2.frames[Fighter.frameTable[state][2][0]].imageId, x + (Fighter.frameTable[state][2][1] + part2.frames[Fighter.frameTable[state][2][0]].offsetX) * facing, y - Fighter.frameTable[state][2][2] + part2.frames[Fighter.frameTable[state][2][0]].offsetY, flipDir, tileIndex);
        }
        // height is recomputed on every draw from row 0 of the table, not from the state drawn. It
        // is fixed at 60 in special form 1 or while counting. Target lines aim at half of it.
        this.height = ((this.specialForm == 1 || this.counting) ? 60 : (Fighter.frameTable[0][0][2] + part0.frames[Fighter.frameTable[0][0][0]].offsetY + 10));
        // The texture appears only in state 1 with no skill, transform or back effect. It shows on
        // frames where frameCount plus animState is a multiple of 30, or while hasMoved is set.
        // Different animState values spread fighters over different frames.
        if (this.state == 1 && this.animState > 0 && !this.busy && !this.isSpecialAttack() && !this.transformed && this.currentSkill == null && state != 23 && this.backEffectId < 0 && ((GameState.frameCount + this.animState) % 30 == 0 || this.hasMoved)) {
            g.drawImage((this.race == 1) ? Fighter.namekTexture : Fighter.dirtTexture, x + facing * -2, y - 32 + ((this.race == 1) ? 10 : 11) - state, trans);
        }
        if (this.activeEffect != null) {
            this.activeEffect.paint(g);
        }
        drawShadow(g);
    }

    /**
     * Removes by the new effect's id before appending, so the new effect always ends up last in
     * the list.
     */
    public void addEffect(BuffEffect effect) {
        this.removeEffect(0, effect.effectId);
        this.effects.addElement(effect);
    }

    /**
     * Offsets are checked in order and a later rule wins: being hurt overrides the state offsets,
     * and a running skill animation overrides both. x1 is negated for direction 1 so the offset
     * mirrors.
     */
    public void drawSkillSprite(Graphics g, short[] sprites, int x, int y, int direction, boolean drawBoth) {
        int anchor = Palette.effectAnchor;
        int transform;
        if (direction == 1) {
            transform = 0;
        } else {
            transform = 2;
        }
        int x1 = 0;
        int y1 = 0;
        if (this.state == 6) {
            x1 = 8;
            y1 = 17;
        }
        if (this.state == 1) {
            if (this.animTick % 15 < 5) {
                x1 = 8;
                y1 = 17;
            } else {
                x1 = 8;
                y1 = 18;
            }
        }
        if (this.state == 2) {
            if (this.animFrame <= 3) {
                x1 = 7;
                y1 = 17;
            } else {
                x1 = 7;
                y1 = 18;
            }
        }
        if (this.state == 3 || this.state == 9) {
            y1 = (x1 = 5);
            y1 = 20;
        }
        if (this.state == 4) {
            x1 = 5;
            y1 = ((animFrame == 8) ? 16 : 20);
        }
        if (this.state == 10) {
            if (this.animFrame == 8) {
                x1 = 0;
                y1 = 23;
            } else {
                x1 = 5;
                y1 = 22;
            }
        }
        if (this.hurtTime > 0) {
            x1 = 5;
            y1 = 18;
        }
        if (this.currentSkill != null && this.getSkillSprites() != null && this.frameIndex < this.getSkillSprites().length) {
            x1 = -1;
            y1 = 17;
        }
        short spriteId;
        // Without drawBoth, index 1 is used. It alternates with index 2 when the array has three
        // entries and the third is not negative. Arrays of any other length draw nothing.
        if (!drawBoth) {
            if (sprites.length == 2) {
                spriteId = sprites[1];
                if (direction == 1) {
                    x1 = -x1;
                }
            } else {
                if (sprites.length != 3) {
                    return;
                }
                if (sprites[2] >= 0) {
                    if (GameState.frameCount % 10 > 5) {
                        spriteId = sprites[1];
                        if (direction == 1) {
                            x1 = -x1;
                        }
                    } else {
                        spriteId = sprites[2];
                        if (direction == 1) {
                            x1 = -x1;
                        }
                    }
                } else {
                    spriteId = sprites[1];
                    if (direction == 1) {
                        x1 = -x1;
                    }
                }
            }
        } else if (sprites.length == 1) {
            spriteId = sprites[0];
            if (direction == 1) {
                x1 = -x1;
            }
        } else if (GameState.frameCount % 10 > 5) {
            spriteId = sprites[0];
            if (direction == 1) {
                x1 = -x1;
            }
        } else {
            spriteId = sprites[1];
            if (direction == 1) {
                x1 = -x1;
            }
        }
        Painter.drawPart(g, spriteId, x + x1, y - y1, transform, anchor);
    }

    public void showAdInfo(String message) {
        if (!Main.gI().checkInfo(message)) {
            if (this.owner == null) {
                this.owner = new Owner();
            }
            this.owner.addMessage(message, 0, null, false);
            Log.log("ad info");
        }
    }

    /**
     * Clears the four effect flags and GameMap's pendingAction for any fighter. resting is kept in
     * states 14 and 5. resetState sets state 5 before calling this, so a reset player stays
     * resting.
     */
    public void clearStatus() {
        this.effectShown = false;
        this.effectQueued = false;
        this.effectPending = false;
        this.effectActive = false;
        if (this.isPlayer) {
            int currentState = this.state;
            if (currentState != 14 && currentState != 5) {
                this.resting = false;
            }
        }
        GameMap.getInstance().pendingAction = 0;
    }

    /**
     * Sets level to the index of the highest entry in GameMap.levelThresholds that experience
     * reaches. Sets levelPercent to the progress toward the next entry, in hundredths of a
     * percent. With thresholds {0, 100, 300} and experience 150, level is 1, span is 200, progress
     * is 50 and levelPercent is 2500.
     */
    public void updateLevelPercent() {
        try {
            long progress = 0L;
            int index = GameMap.levelThresholds.length - 1;
            long span = 1L;
            // find the highest threshold not above the current experience
            while (true) {
                // Experience below every threshold runs the index down to -1. It is then clamped
                // to level 0, with progress left at 0.
                if (index < 0) {
                    index = 0;
                    break;
                }
                long[] thresholds = GameMap.levelThresholds;
                if (this.experience < thresholds[index]) {
                    index--;
                    continue;
                }
                // The last threshold has no next entry, so span stays 1 and levelPercent becomes
                // progress times 10000, with no upper bound.
                if (index != thresholds.length - 1) {
                    span = thresholds[index + 1] - thresholds[index];
                }
                progress = this.experience - thresholds[index];
                break;
            }
            this.level = index;
            // The product is taken in long before the cast, so only the quotient is narrowed to
            // int.
            this.levelPercent = (int) (progress * 10000L / span);
        } catch (Exception e) {
        }
    }
}
