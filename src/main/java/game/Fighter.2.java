package game;
import model.Strings;
import model.EffectBase;
import model.SpriteEntry;
import model.Stance;
import model.HitEffect;
import model.Platform;
import model.MenuItem;
import model.EffectSequence;
import model.BodyPart;
import model.GroundItem;
import model.HintBox;
import model.Hud;
import ui.Font;
import ui.Painter;
import ui.Menu;
import ui.SoundManager;
import platform.Graphics;
import platform.ImageLoader;
import platform.Storage;
import core.GameState;
import service.Utils;
import service.GameClient;
import script.Spawner;
import script.Script;
import social.Party;
import device.display.core.Anchor;
import device.display.core.Image;

import java.util.Vector;

public class Fighter implements Attackable {

    private static Fighter instance;
    public static boolean returningToPlatform;
    public static Vector queue = new Vector<>();
    public boolean specialAura;
    public int level;
    public byte kind;
    public byte iconState;
    public int iconId;
    public Monster pet;
    public int petDelay;
    public int mode;
    public Fighter target;
    public HitEffect[] effectList;
    public boolean showStatusIcon;
    short code;
    public int groupId;
    public boolean active2;
    public Platform currentPlatform;
    public int floatOffset;
    int frameIndex2;
    boolean firstHitPending;
    public String subtitle;
    boolean secondHitPending;
    boolean vipName;
    public boolean canCounter;
    public boolean dirty;
    boolean markedName;
    public boolean isPlayer;
    public int counter;
    private boolean locked;
    public int rankValue;
    public long lastSeen;
    public boolean flagged;
    public int animFrame2;
    public long startTime;
    int bobOffset;
    public long lastUpdate;
    public int amount;
    public long lastAction;
    public int charge;
    public int animTick;
    public int destX;
    public MenuItem pendingAction;
    public int slot;
    public int destY;
    public int speed;
    public int health;
    public EffectBase activeSkill;
    public int weight;
    public Stance linkedCharacter;
    public int extra;
    public EffectSequence effectA2;
    public BodyPart[] bodyParts;
    public int bonus;
    public EffectSequence effectB2;
    public int posX = 24;
    public int posY = 24;
    public int state = 5;
    public int facing = 1;
    public String displayName = "";
    public int height = 32;
    public Menu skillMenu = new Menu("vSkill");
    public boolean autoMove = true;
    public boolean enabled = true;
    public boolean hasMoved = false;
    public short pending = 0;
    public Menu movePoints = new Menu("vMovePoints");
    Script script = null;
    public int effectIndexA = -1;
    public int effectIndexB = -1;
    long auraStartTime = 0L;

    public static void updateTask(boolean runTask) {
        Stance task = getLocalFighter().linkedCharacter;
        // task.index must be a valid position in task.lines.
        String line = task.lines[task.index];

        if ((line != null) && (line.equals("") == false)) {
            // Lines starting with "#" spawn through Spawner with an off-screen placeholder at
            // -100, -100, and only during the play state; other lines run only when runTask is
            // set.
            if (line.startsWith("#")) {
                String spawnSpec = Utils.replace(line, "#", "");
                GroundItem entry = new GroundItem(5, 0, -100, -100, 5, GameScreen.scripts.table[getLocalFighter().profileIndex][2]);
                entry.posY = -100;
                entry.posX = -100;
                entry.spawnSide = GameScreen.scripts.table[getLocalFighter().profileIndex][2];
                entry.health = 5;
                if (GameState.currentState == GameScreen.playState) Spawner.spawn(spawnSpec, entry);

            } else if (runTask) {
                GameScreen.scripts.run(line, 0);
            }
        }
        GameScreen.taskPending = true;
        Log.debug("TASKx " + (int) getLocalFighter().linkedCharacter.step);

        // The quest counts as started only beyond step 2.
        if (getLocalFighter().linkedCharacter.step <= 2) {
            getLocalFighter().questStarted = false;
        } else {
            getLocalFighter().questStarted = true;
        }
        GameScreen.getInstance().leftCommand = null;
        // Step 0 hides the hint and clears both commands. Index below 4 hides the arrow, index 4
        // shows it with direction 1, and 5 or more restores the menu command.
        if (task.step == 0) {
            HintBox.visible = false;
            GameScreen.getInstance().rightCommand = null;
            GameScreen.taskPending = false;
            GameScreen.getInstance().leftCommand = null;
            int monsterTask = task.index;
            if (monsterTask < 4) {
                Hud.arrowVisible = false;
                GameScreen.arrowDirection = -1;
            }
            if (monsterTask == 4) {
                GameScreen.arrowDirection = 1;
                Hud.arrowVisible = true;
            }
            if (monsterTask >= 5) GameScreen.getInstance().rightCommand = GameScreen.getInstance().menuCommand;
        }
        if (task.step == 1) GameScreen.taskPending = true;
        if (task.step >= 1) {
            GameScreen.getInstance().rightCommand = GameScreen.getInstance().menuCommand;
            GameScreen.getInstance().leftCommand = GameScreen.getInstance().cancelCommand;
        }
        if (task.step >= 0) {
            Scene.taskActive = true;
        } else {
            Scene.taskActive = false;
        }
        // The stage label switches at step 12 and is mirrored into stages[0].
        if (task.step < 12) {
            GameState.scene.stage = Strings.earlyStage;
        } else {
            GameState.scene.stage = Strings.lateStage;
        }
        GameState.scene.stages[0] = GameState.scene.stage;

        if (instance.linkedCharacter.step > 10) {
            Storage.put("fake", "aa");
        }
    }

    private void animateMove() {
        hasMoved = false;
        // dirty makes the sound and action 3 fire once per move, not every tick.
        if (dirty) {
            dirty = false;
            SoundManager.getInstance().play();
            GameClient.getInstance().sendAction((byte) 3);
        }
        animTick++;
        // Each tick closes a quarter of the gap by integer division, e.g. a gap of 40 moves 10.
        // Below 4 the step rounds to 0, so the snap further down is what ends the move.
        posX = posX + ((destX - posX) / 4);
        // For animTick 1 to 7, posY changes by -9 up to -3 as a lift phase; from tick 8 it eases
        // toward destY. If animTick is already above 7, the lift is skipped.
        if (animTick > 7) posY = (posY + ((destY - posY) / 4));
        else posY = (posY + (animTick - 10));
        // Arrival needs 4 px horizontally but allows 10 px vertically, then snaps exactly onto the
        // destination.
        if (Log.abs(destX - posX) < 4 && Log.abs(destY - posY) < 10) {
            posX = destX;
            posY = destY;
            state = 14;
            if (isPlayer) {
                GameScreen.getInstance().onJumpFinished();
                GameClient.getInstance().sync();
            }
        }
        animFrame2 = 23;
    }

    private void snapToTarget() {
        TouchInput.reset();
        GameState.resetInput();
        currentPlatform = null;
        animTick++;
        posX = posX + ((destX - posX) / 4);
        if (animTick > 7) posY = (posY + ((destY - posY) / 4));
        else posY = (posY + (animTick - 10));
        // Same easing as animateMove, but arrival returns to state 1 and clears destY and
        // returningToPlatform.
        if (Log.abs(destX - posX) < 4 && Log.abs(destY - posY) < 10) {
            posX = destX;
            posY = destY;
            state = 1;
            destY = 0;
            returningToPlatform = false;
            GameClient.getInstance().sync();
        }
        animFrame2 = 23;
    }

    public static void reset() {
        instance = null;
    }

    private void checkGround() {
        boolean noGround = false;
        int offset = 0;
        // Probes every 24 px below posY, offsets 0 to 144. It stops at tile flag bit 2 or past the
        // last row less 24 px; floatOffset is only ever set here, never cleared.
        while (true) {
            // Nothing solid within 150 pixels below: float.
            if (offset >= 150) {
                noGround = true;
                break;
            }
            if ((TileMap.flagsAt(posX, posY + offset) & 2) == 2 || posY + offset > TileMap.rows * TileMap.tileSize - 24) {
                break;
            }
            offset += 24;
        }
        if (noGround) {
            floatOffset = 40;
        }
    }

    private void drawLabel(Graphics graphics) {
        int offset = (this.height + 5);
        if ((active2) && (isPlayer == false)) {
            return;
        }
        // Non-player labels are hidden on map 113 at posY 360 and below.
        if ((isPlayer == false) && (TileMap.mapId == 113) && (posY >= 360)) {
            return;
        }
        if ((isPlayer == false)) {
            int inParty;
            boolean elite = false;
            boolean boss = false;
            byte currentKind = kind;

            Party party = instance.party;
            if (party != null && groupId == party.id) {
                inParty = 1;
            } else {
                inParty = 0;
            }

            if ((currentKind == 3) || (currentKind == 5)) {
                elite = true;
            }
            if (currentKind == 4) {
                boss = true;
            }

            // The prefixes are stripped from displayName itself and remembered in flags, so each
            // is removed once; a name starting "$#" loses both in one call.
            if (this.displayName.startsWith("$")) {
                this.displayName = this.displayName.substring(1);
                this.vipName = true;
            }
            if (this.displayName.startsWith("#")) {
                this.displayName = this.displayName.substring(1);
                this.markedName = true;
            }

            if ((getLocalFighter().target != null)) {
                if ((getLocalFighter().target.equals(this))) {
                    offset += 5;
                    drawTargetMarker(graphics, this.posX, this.posY - offset + 3);
                }
            }

            offset += Font.baseFont.getHeight();
            Font font = Font.defaultFont;
            if (this.canCounter) offset += 10;
            // Font priority is special, then elite (kind 3 or 5), then boss (kind 4), then party.
            if (this.vipName || this.markedName) {
                font = Font.specialFont;
            } else if (elite) {
                font = Font.eliteFont;
            } else if (boss) {
                font = Font.bossFont;
            } else if (inParty == 1) // Same party as the local fighter.
            {
                font = Font.partyFont;
            }
            // Non-party names show only while autoMove is set or for elite and boss kinds.
            if (((this.autoMove) || (elite == true) || (boss == true)) && (inParty == 0)) {
                font.drawString(graphics, this.displayName, this.posX, this.posY - offset, 2, Font.outlineStyle);
                offset += Font.baseFont.getHeight();
            }
            // A party member's name shows when the local fighter targets it, or, with its own
            // marker, when it has no target.
            if ((inParty == 1)) {
                if ((getLocalFighter().target != null) && (getLocalFighter().target.equals(this))) {
                    font.drawString(graphics, this.displayName, this.posX, this.posY - offset, 2, Font.outlineStyle);
                } else if ((this.target == null)) {
                    font.drawString(graphics, this.displayName, this.posX - 10, this.posY - offset + 3, 0, Font.partyStyle);
                    drawTargetMarker(graphics, this.posX - 16, this.posY - offset + 10);
                }
            }
        }
    }

    private void drawEffects(Graphics graphics) {
        if (!(effectList == null)) {
            for (int index = 0; index < effectList.length; index++) {
                if (effectList[index] != null) {
                    if (effectList[index].monster != null) {

                        int gofx = effectList[index].monster.y;
                        // The checks run in sequence, so a monster matching several size classes
                        // gets the lift of the last match.
                        if (effectList[index].monster instanceof GiantMonster) {
                            gofx = effectList[index].monster.y - 60;
                        }
                        if (effectList[index].monster instanceof LargeMonster) {
                            gofx = effectList[index].monster.y - 50;
                        }
                        if (effectList[index].monster instanceof MediumMonster) {
                            gofx = effectList[index].monster.y - 40;
                        }
                        Painter.drawSprite(graphics, effectList[index].spriteId(), effectList[index].monster.x, gofx, 0, 0x21);
                    } else if (effectList[index].fighter != null) {

                        Painter.drawSprite(graphics, effectList[index].spriteId(), effectList[index].fighter.posX, effectList[index].fighter.posY, 0, 0x21);
                    }
                }
            }

        }
        // An index of -1 or a null sequence means that secondary effect is not playing;
        // advanceEffects resets both together.
        if (this.effectIndexA >= 0 && this.effectA2 != null) {
            Painter.drawSprite(graphics, this.effectA2.frames[effectIndexA].spriteId, posX + this.effectA2.frames[effectIndexA].offsetX, posY + this.effectA2.frames[effectIndexA].offsetY, 0, 3);
        }
        if (this.effectIndexB >= 0 && this.effectB2 != null) {
            Painter.drawSprite(graphics, this.effectB2.frames[effectIndexB].spriteId, posX + this.effectB2.frames[effectIndexB].offsetX, posY + this.effectB2.frames[effectIndexB].offsetY, 0, 3);
        }
    }

    private void drawShadow(Graphics graphics) {
        int sprite = iconId;
        int x = posX;
        int y = posY;
        int bob;
        if (facing == 1) {
            if (iconState == 0 || iconState == -1) return;
            sprite = iconId;
            x = posX - 10;
            // While tick % 20 is 11 to 19 the icon bobs by (tick % 4) / 2, i.e. 0 or 1 px.
            if ((GameState.tick % 20) > 10) bob = (GameState.tick % 4) / 2;
            else bob = 0;
            y = posY - height - 30 + bob;
            Painter.drawSprite(graphics, sprite, x, y, 2, 0);
        } else {

            if (iconState == 0 || iconState == -1) return;
            sprite = iconId;
            x = posX;
            if ((GameState.tick % 20) > 10) bob = (GameState.tick % 4) / 2;
            else bob = 0;
            y = posY - height - 30 + bob;
            Painter.drawSprite(graphics, sprite, x, y, 0, 0);
        }

    }

    private void drawIcon(Graphics graphics) {
        // A failure while drawing ends the whole call, so the status icon is skipped for that
        // frame too.
        try {
            if (active2 == false) {
                drawFighterSprites(graphics, posX, posY + bobOffset, facing, animFrame2, true);
            } else if (isPlayer) {

                // The alternate sprite is drawn only when tick % 50 is 48, one tick in fifty.
                if ((GameState.tick % 50) != 48 && (GameState.tick % 50) != 90) {
                    Painter.drawSprite(graphics, 1195, posX, posY - 18, 0, 3);

                } else {
                    Painter.drawSprite(graphics, 1196, posX, posY - 18, 0, 3);
                }
            }
        } catch (Exception e) {
            return;
        }
        try {
            if (showStatusIcon) Painter.drawSprite(graphics, 290, posX, posY, 0, Anchor.yAnchor | Anchor.xCenter);
        } catch (Exception e) {
        }
    }

    private void updateVisibility() {
        // Runs every 20 ticks while health is not negative. autoMove, which gates this fighter's
        // label, clears when another fighter stands on the same row within 35 px or 1 to 31 px
        // above within 24 px, or a ground item shares the row within 24 px.
        if ((((GameState.tick % 20) == 0) && (health >= 0))) {
            autoMove = true;

            for (int index = 0; index < GameScreen.fighters.size(); index++) {
                Fighter other = null;
                try {
                    other = (Fighter) GameScreen.fighters.elementAt(index);
                } catch (Exception e) {
                }
                if (other != null && other.equals(this) == false) if ((((other.posY == posY) && (Log.abs(other.posX - posX)) < 35) || (((posY - other.posY) < 32) && ((posY - other.posY) > 0) && (Log.abs(other.posX - posX)) < 24))) autoMove = false;
            }
            for (int index = 0; index < GameScreen.groundItems.size(); index++) {
                Fighter item = null;
                try {
                    item = (GroundItem) GameScreen.groundItems.elementAt(index);
                } catch (Exception e) {
                }


                if (item != null && item.posY == posY && Log.abs(item.posX - posX) < 24) {
                    autoMove = false;
                }
            }

        }
    }

    private void updateProjectile() {
        if (petDelay != 0) petDelay--;
        // petDelay counts down to 0 and stays there; from then on pet must be non-null. It eases
        // each tick toward a point 30 px behind the facing side and 60 px up.
        if (petDelay == 0) {
            pet.targetX = (facing == 1 ? posX - 30 : posX + 30);
            pet.targetY = posY - 60;
            pet.x = pet.x + ((pet.targetX - pet.x) / 4);
            pet.y = pet.y + ((pet.targetY - pet.y) / 4);
            pet.facing = facing;
        }
    }

    private void drawAuraOverlay(Graphics graphics) {
        if (((state == 1) || (state == 6)) && (GameState.scene.paused == false) && ImageLoader.now() - auraStartTime > 0 && !specialAura) {
            // Overlay tiers: 16 to 18 draw nothing, 19 to 21 use 7676, 22 to 24 use 7677, 25 and
            // above use 7678.
            if (level >= 16) {
                int spriteId;
                if (level >= 19) {
                    spriteId = 7676;
                } else {
                    spriteId = -1;
                }
                if (level >= 22) {
                    spriteId = 7677;
                }
                if (level >= 25) {
                    spriteId = 7678;
                }
                if ((spriteId != -1)) {
                    SpriteEntry entry = Painter.sprites[spriteId];
                    // A sprite not yet loaded is requested and this frame draws nothing.
                    if (entry == null) {
                        Painter.load(spriteId);
                    } else {
                        // The sheet holds 4 frames stacked vertically, each shown for 4 ticks;
                        // tick 37 gives frame 9, row 1.
                        int frame = GameState.tick / 4;
                        int frameHeight = Graphics.getImageHeight(entry.image) / 4;
                        graphics.drawRegion(entry.image, 0, frameHeight * (frame % 4), Graphics.getImageWidth(entry.image), Graphics.getImageHeight(entry.image) / 4, 0, posX, posY + 2, Anchor.xCenter | Anchor.yAnchor);
                    }
                }
            }
        }
    }

    private void drawAnimation(Graphics graphics) {
        Image image = null;
        if (((state == 1) || (state == 6))) {
            if ((GameState.scene.paused == false)) {
                if (ImageLoader.now() - auraStartTime > 0) {
                    if (specialAura) {

                        if ((GameState.tick % 2) == 0) {
                            // The frame index cycles 0 to 6 on even ticks, matching seven-frame
                            // aura arrays.
                            frameIndex2++;
                        }
                        if (frameIndex2 > 6) {
                            frameIndex2 = 0;
                        }
                        image = GameState.strongAuraFrames[frameIndex2];
                    } else {
                        if (level >= 14) {
                            if (GameState.lowDetail == false) {
                                boolean showHit = false;
                                // The outer check already needs auraStartTime to have passed, so
                                // both thresholds hold here. Both flags clear in the same call,
                                // giving one pair of hit marks per entry into state 1 or 6.
                                if ((ImageLoader.now() - auraStartTime > -1000)) {
                                    if (firstHitPending) {
                                        showHit = true;
                                        firstHitPending = false;
                                    }
                                }
                                if ((ImageLoader.now() - auraStartTime > -500)) {
                                    if (secondHitPending) {
                                        showHit = true;
                                        secondHitPending = false;
                                    }
                                }

                                if (showHit) { // Add the hit mark
                                    GameState.getInstance().addHitMark(-1, posX + 8, posY);
                                    GameState.getInstance().addHitMark(1, posX - 8, posY);
                                    this.showHitMark(1);
                                }

                            }

                        }

                        if (level == 14) {
                            if ((GameState.tick % 2) == 0) {
                                frameIndex2++;
                            }
                            if (frameIndex2 > 6) {
                                frameIndex2 = 0;
                            }
                            image = GameState.basicAuraFrames[frameIndex2];
                        } else if (level == 15) {
                            if ((GameState.tick % 2) == 0) {
                                frameIndex2++;
                            }
                            if (frameIndex2 > 6) {
                                frameIndex2 = 0;
                            }
                            image = GameState.strongAuraFrames[frameIndex2];
                        } else if (level >= 16) {
                            int spriteId;
                            // Within levels 16 and up only 19 to 21 draw a sheet here; other
                            // levels get no image from this branch.
                            if ((level >= 19) && (level < 22)) {
                                spriteId = 7599;
                            } else {
                                spriteId = -1;
                            }
                            if ((spriteId != -1)) {
                                SpriteEntry entry = Painter.sprites[spriteId];
                                if (entry == null) {
                                    Painter.load(spriteId);
                                } else {
                                    int frame = GameState.tick / 4;
                                    int frameHeight = Graphics.getImageHeight(entry.image) / 4;
                                    graphics.drawRegion(entry.image, 0, frameHeight * (frame % 4), Graphics.getImageWidth(entry.image), Graphics.getImageHeight(entry.image) / 4, 0, posX, posY + 2, Anchor.yAnchor | Anchor.xCenter);
                                }
                            }

                        }

                    }
                }
            }
        } else {
            // Any frame outside states 1 and 6 pushes the aura start 1500 ms ahead and re-arms
            // both hit flags, so the aura and hit marks wait 1.5 s after each return to those
            // states.
            auraStartTime = ImageLoader.now() + 1500;
            secondHitPending = true;
            firstHitPending = true;
        }

        if (!(image == null)) {
            graphics.drawImage(image, posX, posY + 9, Anchor.xCenter | Anchor.yAnchor);
        }
    }

    private void advanceEffects() {
        HitEffect effect;
        if (!(effectList == null)) {
            for (int index = 0; index < effectList.length; index++) {
                if (!(effectList[index] == null)) {
                    if (!(effectList[index].monster == null)) {
                        // The started flag makes the hit, spark and damage apply once per effect,
                        // on its first tick; the frame counter still advances on that same tick.
                        if (effectList[index].started == false) {
                            effectList[index].monster.onHit();
                            effectList[index].monster.attacker = this;
                            if (isPlayer) {
                                // Damage is half the attack power minus r percent of it, with r
                                // from Utils.random(11); for attackPower 200 and r 7 that is 100 -
                                // 14 = 86.
                                effectList[index].monster.damage = ((getLocalFighter().attackPower / 2) - (getLocalFighter().attackPower * Utils.random(11)) / 100);
                            }
                            int lift = effectList[index].monster.height >> 1;
                            if (effectList[index].monster.hasHeadOffset()) {
                                lift = effectList[index].monster.getHeadOffset() + 20;
                            }
                            GameScreen.spawnHitSpark(effectList[index].monster.x, effectList[index].monster.y - lift, facing);
                            effect = effectList[index];
                            effect.started = true;
                        }
                    } else if (effectList[index].fighter != null) {
                        if (effectList[index].started == false) {

                            if (effectList[index].fighter.health >= 0) {
                                effectList[index].fighter.playHitReaction();
                            }
                            GameScreen.spawnHitSpark(effectList[index].fighter.posX, effectList[index].fighter.posY - (effectList[index].fighter.height >> 1), facing);
                            effect = effectList[index];
                            effect.started = true;
                        }
                    }
                    effect = effectList[index];
                    effect.frame++;
                    // An effect is dropped once its frame count reaches the animation length, so
                    // each slot is reused only after its animation has fully played.
                    if (effectList[index].frame >= effectList[index].animation.frames.length) {
                        effectList[index] = null;
                    }
                }
            }
        }

        // Secondary effects advance on even ticks only, half the rate of the effect list.
        if (this.effectIndexA >= 0 && this.effectA2 != null) {
            if ((GameState.tick % 2) == 0) {
                this.effectIndexA++;
                if (this.effectIndexA >= this.effectA2.frames.length) {
                    this.effectIndexA = -1;
                    this.effectA2 = null;
                }
            }
        }

        if (this.effectIndexB >= 0 && this.effectB2 != null) {
            if ((GameState.tick % 2) == 0) {
                this.effectIndexB++;
                if (this.effectIndexB >= this.effectB2.frames.length) {
                    this.effectIndexB = -1;
                    this.effectB2 = null;
                }
            }
        }

    }

    private void clearPending() {
        if (pendingAction != null) {
            MenuItem item = pendingAction;
            // The field is cleared before dispose, so the item is disposed once even if dispose
            // leads back here.
            pendingAction = null;
            item.dispose();
        }
    }


}
