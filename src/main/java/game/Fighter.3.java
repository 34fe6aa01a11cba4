package game;

import app.GameState;
import common.Menu;
import common.SoundManager;
import data.BuffSlot;
import data.Capture;
import data.ChatBox;
import data.EffectBase;
import data.GroundItem;
import data.ItemKey;
import data.MapItem;
import data.Owner;
import data.ShopData;
import data.Skill;
import data.Strings;
import data.TradeOffer;
import engine.BuffEffect;
import engine.MobResource;
import engine.PacketSender;
import gfx.ImageLoader;
import net.GameClient;

import java.util.Vector;

public class Fighter implements Attackable {

    public static short[] skillIdKeys;
    public static short[] skillIdValues;
    public static boolean controlLocked;
    public static Vector effectList2 = new Vector();
    public static boolean autoTarget;

    public int animDelay;
    public BuffSlot[] buffs;
    public int animSpeed;
    public BuffSlot[] bagItems;
    public int animOffset;
    public int attackDelay;
    public BuffSlot[] boxItems;
    public int lootCount;
    public EffectBase[] effectSlots;
    public int level2;
    public byte specialMode;
    public int actionTimer;
    public BuffSlot[][] itemPages;
    public int actionTimer2;
    public boolean stunned;
    public int level;
    public String[][] labelTable;
    public int animState;
    public int animProgress;
    public short[][] shortGrid;
    public boolean sitting;
    public int hp;
    public byte kind;
    public boolean hovering;
    public int freezeTime;
    public int attackTimer;
    public byte animFrame;
    public boolean freezePending;
    public int animIndex;
    public boolean effectActive;
    public Monster mobTarget;
    public int maxHp;
    public GroundItem ownerData;
    public long lastTick;
    public Fighter target;
    boolean held;
    public MapItem controller;
    public Skill skill;
    int holdTicks;
    public boolean casting;
    public boolean canRespawn;
    public int cooldown;
    public boolean waitingRevive;
    public boolean unflagged;
    public byte hurtTimer;
    public boolean chatting;
    public boolean active;
    String mobName;
    public boolean lifted;
    short classId;
    public int attackCount;
    public boolean hidden;
    public boolean moving;
    boolean bold;
    boolean sleeping;
    public boolean isPlayer;
    public int startTime;
    private boolean busy;
    public int groundX;
    public int anchorA;
    public int groundY;
    public long lastSeen;
    public long lastAttackMs;
    public Owner owner;
    public long animPercent;
    public int anchorB;
    int drawCount;
    Fighter lastTarget;
    public int xDelta;
    public long lastUpdate;
    Monster lastVictim;
    public boolean selected;
    int healCooldown;
    public short knockX;
    public int attackPower;
    public short knockY;
    public int comboCount2;
    public int animTick;
    public ChatBox chatBox;
    public int headStyle;
    public int stepCount;
    public ShopData shop;
    public int effectCount;
    public boolean burning;
    public int bodyStyle;
    public int accessoryStyle;
    public int healTimer;
    public int playerCounter;
    public int actionIndex;
    public int classType;
    public int targetHeight;
    public int posX = 24;
    public int posY = 24;
    public int state = 5;
    public int facing = 1;
    public int cooldownMax = 4;
    public String text = "";
    public int height = 32;
    public int halfWidth = 11;
    public int bodyOffsetY = 16;
    public Menu skills = new Menu("vSkill");
    public Menu focus = new Menu("focus");
    public boolean alive = true;
    public boolean hasMoved = false;
    public byte[] animCycle = {0, 0, 1, 1, 2, 2, 1, 1};
    public Menu movePoints = new Menu("vMovePoints");
    BuffEffect activeEffect = null;
    public TradeOffer aura = null;
    public Capture buffEffect = null;
    public boolean countdownDisabled = false;
    public boolean countdownPaused = false;
    public boolean countdownStarted = false;
    public boolean attackCountdownStarted = false;
    private int comboCount = 0;
    boolean transformed = false;
    public int pendingHeadStyle = -1;
    public int pendingBodyStyle = -1;
    public int pendingEffectCount = -1;
    public int pendingAccessoryStyle = -1;
    public Menu effects = new Menu("vEff");

    /**
     * Applies a hit of damage to hp and mpLoss to animProgress, shows floating text and sends
     * packet 80 on every call, including misses. Both values are clamped at zero from below only,
     * so negative damage raises hp with no cap at maxHp.
     */
    public void takeDamage(int damage, int mpLoss, boolean critical, boolean forceShow) {
        this.active = critical;

        this.unflagged = forceShow;

        Log.info("CHP= " + this.hp + " dame -= " + damage + " HP FULL= " + this.maxHp);
        this.hp -= damage;
        this.animProgress -= mpLoss;
        GameMap.getState().selecting = true;
        GameMap.getState().selectIndex = 0;
        GameMap.getState().attacking = true;
        GameMap.getState().attackIndex = 0;
        if (this.hp < 0) {
            this.hp = 0;
        }
        if (this.animProgress < 0) {
            this.animProgress = 0;
        }
        // Text is shown when forceShow is set, or otherwise only when animFrame is not 4 and
        // cooldown is not -100.
        if (forceShow || (!forceShow) && (this.animFrame != 4) && (this.cooldown != -100)) {
            String message;
            int textX;
            int textY;
            int color;
            // A zero or negative hit shows the miss text, colour 7 for players and 4 for others. A
            // positive hit shows "-damage", colour 3 when critical and 0 otherwise.
            if (damage <= 0) {
                if (!this.isPlayer) {
                    GameMap.showText(Strings.missText, this.posX, this.posY - this.height, 0, -2, 4);
                } else {
                    message = Strings.missText;
                    textX = this.posX;
                    textY = this.posY - this.height;
                    color = 7;
                    GameMap.showText(message, textX, textY, 0, -2, color);
                }
            } else {
                message = "-" + damage;
                textX = this.posX;
                textY = this.posY - this.height;
                color = (!critical) ? 0 : 3;
                GameMap.showText(message, textX, textY, 0, -2, color);
            }
        }
        // The hurt timer starts only on real damage, so misses do not trigger it.
        if (damage > 0) {
            this.hurtTimer = 6;
        }
        PacketSender.send(80, this, 1);
        // A lifted fighter is dropped on any hit. The static lock is released and the fighter
        // moves to the ground point last set by snapToGrid.
        if (this.lifted) {
            this.lifted = false;
            controlLocked = false;
            this.moveTo((short) this.groundX, (short) this.groundY);
        }
    }

    public void resetCanRespawn() {
        canRespawn = false;
    }

    // Looks up to 30 rows below the fighter for solid ground and aligns to the tile grid.
    public void snapToGrid() {
        // If the start tile has flag 2, groundY is posY unchanged. Otherwise it steps 24 down at a
        // time, at most 30 steps (720). On a hit it rounds down to a multiple of 24: from posY 50
        // the steps go 74, 98, and a hit at 98 gives 96. With no hit, groundY stays at posY + 720
        // and is not aligned.
        this.groundX = this.posX;
        if (!TileMap2.hasFlag(this.groundX, this.posY, 2)) {
            this.groundY = this.posY;
            int i = 0;
            while (i < 30) {
                i++;
                this.groundY += 24;
                if (TileMap2.hasFlag(this.groundX, this.groundY, 2)) {
                    if (this.groundY % 24 != 0) {
                        this.groundY -= this.groundY % 24;
                    }
                    return;
                }
            }
        } else {
            this.groundY = this.posY;
        }
    }

    /**
     * Uses only the first buff whose template type is 6. Returns true only when a use request was
     * sent.
     */
    public boolean castSpecialSkill() {
        boolean flag = false;
        if (this.buffs != null) {
            for (int i = 0; i < this.buffs.length; i++) {
                if (this.buffs[i] != null && this.buffs[i].template.type == 6) {
                    GameClient.getInstance().sendUseItem((byte) 0, (byte) 1, (byte) -1, this.buffs[i].template.id);
                    flag = true;
                    break;
                }
            }

        }
        return flag;
    }

    /**
     * A mode of -1 clears every effect. Any other mode removes only the first effect with that id,
     * and does nothing if there is none.
     */
    public void removeEffect(int mode, int effectId) {
        if (mode == -1) {
            this.effects.removeAllElements();
        } else if (findEffect(effectId) != null) {
            this.effects.removeElement(findEffect(effectId));
        }
    }

    // Intentionally empty.
    public void onTick() {
    }

    // Rebuilds the list of visible targets and focuses the one after the current target.
    public void cycleFocusTarget() {
        // Because && binds tighter than ||, this runs when the local fighter has no skill, aura,
        // buff effect or popups, or whenever focus is already non-empty.
        if (getLocalFighter().skill == null && getLocalFighter().aura == null && getLocalFighter().buffEffect == null && getLocalFighter().getPopups() == null || this.focus.size() != 0) {
            this.focus.removeAllElements();
            int left = GameMap.cameraX + 10;
            int right = GameMap.cameraX + GameState.screenWidth - 10;
            int top = GameMap.cameraY + 10;
            int bottom = GameMap.cameraY + GameMap.viewHeight;
            // nextIndex is the list size just after the current target is added, which is the
            // index of the entry after it. For [A, B, C] with target B it is 2, so C is picked.
            // With target C it is 3, which wraps to 0 (A).
            int nextIndex = 0;
            for (int i = 0; i < GameMap.players.size(); i++) {
                Fighter fighter = (Fighter) GameMap.players.elementAt(i);
                if (fighter.state != 15 && !fighter.hidden
                        && left <= fighter.posX && fighter.posX <= right
                        && top <= fighter.posY && fighter.posY <= bottom
                        && fighter.actionIndex != -114) {
                    int mapId = TileMap2.mapId;
                    // On map 129, players are listed only while the local fighter's posY is above
                    // 264.
                    if (mapId != 129 || mapId == 129 && getLocalFighter().posY > 264) {
                        this.focus.addElement(fighter);
                        if (this.target != null && fighter.equals(this.target)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
            }
            // In this branch only monsters are listed, and ground-item and map-item targets are
            // cleared. Any monster that cannot be attacked also clears mobTarget. nextIndex
            // follows every added monster while mobTarget is set, not only the matching one.
            if (this.isPlayer && canAttackPlayers()) {
                Log.info("co the tan cong nguoi");
                for (int i = 0; i < GameMap.monsters.size(); i++) {
                    Monster monster = (Monster) GameMap.monsters.elementAt(i);
                    if (!GameMap.getState().canAttackMonster(monster)) {
                        Log.info("khong the tan cong quai");
                        this.mobTarget = null;
                    } else {
                        Log.info("co the tan ong quai");
                        this.focus.addElement(monster);
                        if (this.mobTarget != null) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
                this.ownerData = null;
                this.controller = null;
            } else {
                for (int i = 0; i < GameMap.mapItems.size(); i++) {
                    MapItem item = (MapItem) GameMap.mapItems.elementAt(i);
                    if (left <= item.x && item.x <= right && top <= item.y && item.y <= bottom) {
                        this.focus.addElement(item);
                        if (this.controller != null && item.equals(this.controller)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
                for (int i = 0; i < GameMap.monsters.size(); i++) {
                    Monster monster = (Monster) GameMap.monsters.elementAt(i);
                    // Monsters with status 0 or 1 are never offered as targets.
                    if (monster.status != 1 && monster.status != 0
                            && left <= monster.x && monster.x <= right
                            && top <= monster.y && monster.y <= bottom) {
                        this.focus.addElement(monster);
                        if (this.mobTarget != null && monster.equals(this.mobTarget)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
                for (int i = 0; i < GameMap.groundItems.size(); i++) {
                    Fighter fighter = (GroundItem) GameMap.groundItems.elementAt(i);
                    if (fighter.state != 15
                            && left <= fighter.posX && fighter.posX <= right
                            && top <= fighter.posY && fighter.posY <= bottom) {
                        this.focus.addElement(fighter);
                        GroundItem current = this.ownerData;
                        if (current != null && fighter.equals(current)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
            }
            // An empty list drops every target kind and turns auto-targeting off.
            if (this.focus.size() > 0) {
                int index = nextIndex < this.focus.size() ? nextIndex : 0;
                setTarget(this.focus.elementAt(index));
            } else {
                this.mobTarget = null;
                releaseOwner();
                this.target = null;
                this.controller = null;
                autoTarget = false;
            }
        }
    }

    public void resetFlags() {
        if (this.freezeTime != 0) {
            this.freezeTime = 0;
        }
        if (this.freezePending) {
            this.freezePending = false;
        }
        if (this.effectActive) {
            this.effectActive = false;
        }
        this.activeEffect = null;
        this.lastTarget = null;
        this.lastVictim = null;
        this.canRespawn = false;
        this.chatting = false;
    }

    /**
     * Only one target kind stays set at a time. A Monster goes into this fighter's fields, but the
     * other kinds go into the local fighter's fields. Any object sets autoTarget, even one of an
     * unhandled type.
     */
    public void setTarget(Object obj) {

        if (obj instanceof Monster) {
            this.mobTarget = (Monster) obj;
            this.releaseOwner();
            this.target = null;
            this.controller = null;
        } else if (obj instanceof GroundItem) {
            getLocalFighter().mobTarget = null;
            getLocalFighter().releaseOwner();
            getLocalFighter().ownerData = (GroundItem) obj;
            getLocalFighter().target = null;
            getLocalFighter().controller = null;
        } else if (obj instanceof Fighter) {
            getLocalFighter().mobTarget = null;
            getLocalFighter().releaseOwner();
            getLocalFighter().target = (Fighter) obj;
            getLocalFighter().controller = null;
        } else if (obj instanceof MapItem) {
            getLocalFighter().mobTarget = null;
            getLocalFighter().releaseOwner();
            getLocalFighter().target = null;
            getLocalFighter().controller = (MapItem) obj;
        }
        autoTarget = true;
    }

    /**
     * Clears either the pending freeze or the running freeze time, never both in one call.
     */
    public void clearPendingAttack() {
        if (this.freezePending) {
            this.freezePending = false;
        } else {
            this.freezeTime = 0;
        }
        this.lastTarget = null;
        this.lastVictim = null;
    }

    /**
     * attackPower acts as horizontal speed and comboCount2 as vertical speed. drawCount is zeroed
     * here on every call, which restarts the updateAggro counter.
     */
    public void updatePhysics() {
        this.drawCount = 0;
        this.animTick++;

        // Facing 1 checks flag 4 at the right edge, and any other facing checks flag 8 at the left
        // edge. A hit stops horizontal motion.
        if (this.facing == 1 ? (TileMap2.getFlags(this.posX + this.halfWidth, this.posY - this.bodyOffsetY) & 4) == 4 : (TileMap2.getFlags(this.posX - this.halfWidth, this.posY - this.bodyOffsetY) & 8) == 8) {
            this.attackPower = 0;
        }
        // Flag 8192 found 24 below the head starts a fall (state 4, vertical speed 1) unless the
        // feet are on a flag-2 tile. In that case the fighter is snapped up instead.
        if ((this.posY > this.height) && (TileMap2.hasFlag(this.posX, this.posY - this.height + 24, 8192))) {
            if (!TileMap2.hasFlag(this.posX, this.posY, 2)) {
                this.state = 4;
                this.animTick = 0;
                this.stepCount = 0;
                this.comboCount2 = 1;
            } else {
                this.posY = TileMap2.snapUp(this.posY);
            }
        }
        this.posX += this.attackPower;
        this.posY += this.comboCount2;

        // The top edge is a hard limit, and upward speed is cancelled there.
        if (this.posY < 0) {
            this.comboCount2 = 0;
            this.posY = 0;
        }
        // When resting, losing flag 2 underfoot starts a fall with a push of half cooldownMax in
        // the facing direction. With the default of 4 and facing -1, the push is -2.
        if (this.comboCount2 == 0) {
            if ((TileMap2.getFlags(this.posX, this.posY) & 2) != 2) {
                this.state = 4;
                this.attackPower = (this.cooldownMax >> 1) * this.facing;
                this.stepCount = 0;
                this.animTick = 0;
            }
        } else if (this.comboCount2 < 0) {
            // Upward speed decays by 1 per tick. It jumps from -1 straight to 1, so it never rests
            // at 0 in mid-air.
            this.comboCount2 += 1;
            if (this.comboCount2 == 0) {
                this.comboCount2 = 1;
            }
        } else {
            // Falling speed grows by 1 every fifth tick and is capped at 3.
            if ((this.comboCount2 < 20) && (this.animTick % 5 == 0)) {
                this.comboCount2 += 1;
            }
            if (this.comboCount2 > 3) {
                this.comboCount2 = 3;
            }
            // Landing happens only when a flag-2 tile lies 3 below and posY has not passed its
            // snapped top. Both speeds then stop.
            if ((TileMap2.getFlags(this.posX, this.posY + 3) & 2) == 2) {
                if (this.posY <= TileMap2.snapDown(this.posY + 3)) {
                    this.comboCount2 = 0;
                    this.attackPower = 0;
                    this.posY = TileMap2.snapDown(this.posY + 3);
                }
            }
        }
        // Horizontal speed moves 1 toward zero each tick.
        if (this.attackPower > 0) {
            this.attackPower -= 1;
        } else if (this.attackPower < 0) {
            this.attackPower += 1;
        }

    }

    public boolean hasTarget() {
        // A monster target always counts. A fighter target counts only while canAttackTarget
        // allows it.
        return (this.mobTarget != null) || ((this.target != null) && (canAttackTarget(this.target)));
    }

    public void resetCasting() {
        this.casting = false;
    }

    public void updateAggro() {
        // Any disabling state, loading, or specialMode 1 skips the update, and drawCount does not
        // advance.
        if ((this.stunned) || (this.held) || (this.transformed) || (this.bold) || (this.sleeping) || (GameState.isLoading()) || (this.specialMode == 1)) {
            return;
        }
        this.drawCount += 1;
        // Only levels 9 to 13 do anything here. Side effects spawn at counts 40 and 50, and
        // periodic packets start after 50. For classType 0, packet 114 is sent every 25 ticks and,
        // from level 13, packet 132 every 4 ticks.
        if (this.level < 14) {
            if ((this.level >= 9) && (!GameState.paused) && ((this.drawCount == 40) || (this.drawCount == 50))) {
                GameState.getEffects().spawn(-1, this.posX + 8, this.posY);
                GameState.getEffects().spawn(1, this.posX - 8, this.posY);
                showHitMark(1);
            }
            if ((this.drawCount > 50) && (this.level >= 9)) {
                if (this.classType == 0) {
                    if (GameState.tick % 25 == 0) {
                        PacketSender.send(114, this, 1);
                    }
                    if ((this.level >= 13) && (GameState.tick % 4 == 0)) {
                        PacketSender.send(132, this, 1);
                    }
                }
                if (this.classType == 1) {
                    if (GameState.tick % 4 == 0) {
                        PacketSender.send(132, this, 1);
                    }
                    if ((this.level >= 13) && (GameState.tick % 7 == 0)) {
                        PacketSender.send(131, this, 1);
                    }
                }
                if (this.classType == 2) {
                    if (GameState.tick % 7 == 0) {
                        PacketSender.send(131, this, 1);
                    }
                    if ((this.level >= 13) && (GameState.tick % 25 == 0)) {
                        PacketSender.send(114, this, 1);
                    }
                }
            }
        }

    }

    /**
     * This also clears the static controlLocked, which is shared by all fighters.
     */
    public void releaseHold() {
        this.held = false;
        controlLocked = false;
        holdTicks = 0;
    }

    public void resetBuff() {
        this.effectActive = false;
        this.activeEffect = null;
    }

    /**
     * Each branch runs once until its started flag is cleared elsewhere. The pending value is
     * reset even when the branch returns early. Attack countdowns send action 4 only for classType
     * 1 players, while the other branch sends it for every player.
     */
    public void startCountdown(boolean atk) {
        if (this.countdownDisabled) {
            return;
        }
        GameMap.getState().pending = 0;
        if (atk) {
            if (this.attackCountdownStarted) {
                return;
            }
            this.comboCount = 0;
            this.startTime = 50000;
            this.attackCount = 0;
            this.lastAttackMs = System.currentTimeMillis();
            if (this.isPlayer) {
                this.waitingRevive = true;
                if (this.classType == 1) {
                    GameClient.getInstance().sendAction((byte) 4);
                }
            }
            if (this.classType == 1) {
                SoundManager.getInstance().playEffect();
            }
            this.attackCountdownStarted = true;
        } else {
            if (this.countdownStarted) {
                return;
            }
            if (this.isPlayer) {
                GameMap.getState().pending = 0;
                this.waitingRevive = true;
                GameClient.getInstance().sendAction((byte) 4);
            }
            this.countdownPaused = false;
            this.comboCount = 0;
            this.countdownStarted = true;
            this.attackCount = 0;
            this.startTime = 50000;

            TileMap2.hasFlag(this.posX, this.posY, 2);
        }
    }

    /**
     * skillIdKeys and skillIdValues are parallel arrays, and skillIdValues must be at least as
     * long as skillIdKeys. The first match wins. Returns -1 when the id is absent.
     */
    public int mapSkillId(int skillId) {
        for (int i = 0; i < skillIdKeys.length; i++) {
            if (skillId != skillIdKeys[i]) {
                continue;
            }
            return skillIdValues[i];
        }

        return -1;
    }

    public void resetMoving() {
        this.chatting = false;
    }

    public void equipWeapon() {
        GameMap.getState().pending = 0;
        // The second argument is 1 while the local fighter stands off a flag-2 tile, else 0.
        // activeSkill.id must be a valid index into skillSprites.
        getLocalFighter().setWeaponSprite(GameMap.skillSprites[getLocalFighter().activeSkill.id], !TileMap2.hasFlag(getLocalFighter().posX, getLocalFighter().posY, 2) ? 1 : 0);

    }

    /**
     * Returns the first effect with the id, or null.
     */
    public BuffEffect findEffect(int effectId) {
        BuffEffect found = null;
        for (int j = 0; j < this.effects.size(); j++) {
            if (((BuffEffect) this.effects.elementAt(j)).id == effectId) {
                found = (BuffEffect) this.effects.elementAt(j);
                break;
            }
        }

        return found;
    }

    // Applies pending appearance values that were queued while they could not be changed.
    public void flushPendingAnims() {
        if (this.pendingHeadStyle != -1) {
            this.headStyle = this.pendingHeadStyle;
            this.pendingHeadStyle = -1;
        }
        if (this.pendingBodyStyle != -1) {
            this.bodyStyle = this.pendingBodyStyle;
            this.pendingBodyStyle = -1;
        }
        if (this.pendingEffectCount != -1) {
            this.effectCount = this.pendingEffectCount;
            this.pendingEffectCount = -1;
        }
        if (this.pendingAccessoryStyle != -1) {
            this.accessoryStyle = this.pendingAccessoryStyle;
            this.pendingAccessoryStyle = -1;
        }

    }

    public void setTargetPos(short targetX, short targetY) {
        this.knockX = targetX;
        this.knockY = targetY;
    }

    // Loads mob 50 from local resources, or asks the server for it when missing.
    public void loadMobResource() {
        // Loading runs only while the template has no resource. The name is added whether the data
        // was found locally or requested from the server.
        if (Monster.templates[50].resource == null) {
            Monster.templates[50].resource = new MobResource();
            if ("".getClass().getResourceAsStream("/Mob/" + 50) != null) {
                Monster.templates[50].resource.setData("/Mob/" + 50 + "/data");
                Monster.templates[50].resource.image = ImageLoader.load("/Mob/" + 50 + "/img.png");
            } else {
                GameClient.getInstance().requestMob(50);
            }
            Monster.mobNames.addElement("" + 50);
        }
    }

    // Intentionally empty.
    public void onLeave() {
    }

    /**
     * Matches on template id in the skills menu and returns the first match, or null. key must be
     * non-null.
     */
    public EffectBase findItemSlot(ItemKey key) {
        EffectBase itemslot = null;
        for (int i = 0; i < this.skills.size(); i++) {
            if (((EffectBase) this.skills.elementAt(i)).template.id != key.id) {
                continue;
            }
            itemslot = (EffectBase) this.skills.elementAt(i);
            break;
        }

        return itemslot;
    }

}
