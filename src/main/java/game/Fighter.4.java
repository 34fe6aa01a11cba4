package game;

import core.GameState;
import model.ChatBox;
import model.Companion;
import model.EffectBase;
import model.EffectSequence;
import model.GroundItem;
import model.MapItem;
import model.ShopData;
import model.Skill;
import model.TargetSlot;
import model.TradeOffer;
import net.GameClient;
import util.Menu;

import java.util.Vector;

public class Fighter implements Attackable {

    private static Fighter instance;
    public static Vector effectList2 = new Vector();
    public static boolean autoTarget;
    public Fighter target;
    public Fighter[] characters;
    public Monster[] mobs;
    public Monster mobTarget;
    public Monster nextMob;
    public Skill currentSkill;
    public Skill currentSkillData;
    public GroundItem ownerData;
    public MapItem controller;
    public short knockX;
    public short knockY;
    public long lastAttackTime;
    public long lastTick;
    public long lastMoveTime;
    public long lastHitTime;
    public long lastChatTime;
    public int comboCount2;
    public int bonusHp;
    public int bonusMp;
    public long animPercent;
    short classId;
    public int frameIndex3;
    public int level2;
    String mobName;
    public String[] levelNames;
    public boolean hidden;
    public boolean frozen;
    public int actionTimer2;
    public byte skillSet;
    public int anim6;
    public int anim7;
    public int anim8;
    public int anim9;
    public int anim10;
    public int anim11;
    public int anim12;
    public int fxOffset;
    public int effectBIndex;
    public int effectCIndex;
    public int buffTicks;
    public int facingSide;
    public int level;
    public boolean active;
    public boolean active2;
    public boolean blocked;
    public boolean stunned;
    public boolean mounted;
    public boolean inParty;
    public boolean pkMode;
    public boolean trading;
    private boolean initialized;
    /**
     * Eight ticks per cycle, each frame shown for two ticks, going 0 to 2 and back.
     */
    public byte[] animCycle = {0, 0, 1, 1, 2, 2, 1, 1};
    public int frameIndex;
    public boolean canAttack2;
    public boolean canAct;
    public boolean isBot;
    public AiState ai;
    public Companion companion;
    public boolean hasMoved = false;
    public Menu movePoints = new Menu("vMovePoints");
    public int expRate;
    public boolean isPlayer;
    int bodyId;
    int moveStep;
    public int tickCount;
    public int waitTicks;
    public int hitCount;
    public int spriteId;
    public int deathTimer;
    public int effectTimer;
    public EffectSequence effectA = null;
    public EffectSequence effectB = null;
    public EffectSequence effectC = null;
    public TargetSlot[] effectList;
    private boolean targetsSent;
    int targetScanDelay = 0;
    public int damageDealt;
    public EffectBase activeSkill;
    public int anchorY;
    public int anchorC;
    public int anchorA;
    public TradeOffer aura = null;
    public ChatBox buffEffect = null;
    public ShopData shopData;
    public boolean alive = true;
    public boolean showName = true;
    public int posX = 24;
    public int posY = 24;
    public int state = 5;
    public String title = "";
    public int height = 32;
    public int state1;

    public void findTarget() {
            // All ranges below are measured from the local fighter's position, not from this
            // fighter's own posX/posY.
            Fighter skillOwner = getLocalFighter();

        // While the local fighter is casting, or has an aura or buff showing, scanning stops and
        // the delay is reset to 200 calls.
        if (skillOwner.currentSkill != null
                || skillOwner.aura != null
                || skillOwner.buffEffect != null) {
            targetScanDelay = 200;
            return;
        }
        if (targetScanDelay > 0) {
            targetScanDelay--;
            return;
        }

        // Bỏ target đã chết khi đang auto-target
        if (autoTarget && target != null
                && (target.state == 15 || target.active2)) {
            target = null;
        }

        // Scans run only on odd game ticks, and are skipped while canAttack(target) holds.
        if ((GameState.gameTick % 2 == 0) || canAttack(target)) return;

        int type = shopData.type;
        // Weapon types 0, 1, 3 and 5 stretch the attack box 40 px upward (swingH); every other
        // type adds nothing.
        boolean isSwing = (type == 0 || type == 1 || type == 3 || type == 5);
        int swingH = isSwing ? 40 : 0;
        // Slots are 0 = mob, 1 = ground item, 2 = fighter, 3 = map item, and -1 means nothing was
        // found for that slot. Distances are the larger of |dx| and |dy|, not the straight-line
        // distance.
        int[] ds = { -1, -1, -1, -1 }; // khoảng cách gần nhất của từng loại target

        // The view box reaches 10 px past each side of the screen. Its bottom leaves out the HUD
        // height but then adds 10 px.
        int viewMinX = GameMap.cameraX - 10;
        int viewMaxX = GameMap.cameraX + GameState.screenWidth + 10;
        int viewMinY = GameMap.cameraY;
        int viewMaxY = GameMap.cameraY + GameState.screenHeight - GameMap.hudHeight + 10;

        // --- 1) Tự auto-target: giữ target cũ nếu vẫn nằm trong vùng nhìn ---
        if (autoTarget) {
            if (mobTarget != null
                    && mobTarget.status != 1
                    && mobTarget.status != 0
                    && mobTarget.x >= viewMinX && mobTarget.x <= viewMaxX
                    && mobTarget.y >= viewMinY && mobTarget.y <= viewMaxY) return;
            if (ownerData != null
                    && ownerData.posX >= viewMinX && ownerData.posX <= viewMaxX
                    && ownerData.posY >= viewMinY && ownerData.posY <= viewMaxY) return;
            if (target != null
                    && target.posX >= viewMinX && target.posX <= viewMaxX
                    && target.posY >= viewMinY && target.posY <= viewMaxY) return;
            if (controller != null
                    && controller.x >= viewMinX && controller.x <= viewMaxX
                    && controller.y >= viewMinY && controller.y <= viewMaxY) return;
            autoTarget = false; // target cũ hết vùng -> dò mới
        }

        int pickupL, pickupR, pickupT, pickupB;
        // Type 6 ground items use a 40x20 pickup box; every other item uses 160x60.
        if (ownerData != null && ownerData.template.type == 6) {
            pickupL = skillOwner.posX - 20;
            pickupR = skillOwner.posX + 20;
            pickupT = skillOwner.posY - 10;
            pickupB = skillOwner.posY + 10;
        } else {
            pickupL = skillOwner.posX - 80;
            pickupR = skillOwner.posX + 80;
            pickupT = skillOwner.posY - 30;
            pickupB = skillOwner.posY + 30;
        }
        if (ownerData == null) {
            for (int i = 0; i < GameMap.groundItems.size(); i++) {
                GroundItem g = (GroundItem) GameMap.groundItems.elementAt(i);
                if (g.state == 15) continue;
                int dx = Math.abs(skillOwner.posX - g.posX);
                int dy = Math.abs(skillOwner.posY - g.posY);
                int d = dx > dy ? dx : dy;
                // The box is rebuilt for each candidate, so after the loop the pickup bounds
                // belong to the last item checked. The controller test below uses those bounds.
                if (g.template.type == 6) {
                    pickupL = skillOwner.posX - 20; pickupR = skillOwner.posX + 20;
                    pickupT = skillOwner.posY - 10; pickupB = skillOwner.posY + 10;
                } else {
                    pickupL = skillOwner.posX - 80; pickupR = skillOwner.posX + 80;
                    pickupT = skillOwner.posY - 30; pickupB = skillOwner.posY + 30;
                }
                if (g.posX < pickupL || g.posX > pickupR || g.posY < pickupT || g.posY > pickupB) continue;
                // The first item in range is taken, and after that only a strictly closer one
                // replaces it, so ties keep the earlier entry.
                if (ownerData == null || d < ds[1]) { ownerData = g; ds[1] = d; }
            }
        } else {
            // An item still inside the box keeps state 1 and returns before mobs, fighters or map
            // items are looked at.
            if (ownerData.posX < pickupL || ownerData.posX > pickupR || ownerData.posY < pickupT || ownerData.posY > pickupB) {
                releaseOwner();
                for (int i = 0; i < GameMap.groundItems.size(); i++) {
                    GroundItem g = (GroundItem) GameMap.groundItems.elementAt(i);
                    if (g.state == 15) continue;
                    int dx = Math.abs(skillOwner.posX - g.posX);
                    int dy = Math.abs(skillOwner.posY - g.posY);
                    int d = dx > dy ? dx : dy;
                    if (g.template.type == 6) {
                        pickupL = skillOwner.posX - 20; pickupR = skillOwner.posX + 20;
                        pickupT = skillOwner.posY - 10; pickupB = skillOwner.posY + 10;
                    } else {
                        pickupL = skillOwner.posX - 80; pickupR = skillOwner.posX + 80;
                        pickupT = skillOwner.posY - 30; pickupB = skillOwner.posY + 30;
                    }
                    if (g.posX < pickupL || g.posX > pickupR || g.posY < pickupT || g.posY > pickupB) continue;
                    if (ownerData == null || d < ds[1]) { ownerData = g; ds[1] = d; }
                }
            } else { setState(1); return; }
        }

        if (controller == null) {
            for (int i = 0; i < GameMap.mapItems.size(); i++) {
                MapItem m = (MapItem) GameMap.mapItems.elementAt(i);
                int dx = Math.abs(skillOwner.posX - m.x);
                int dy = Math.abs(skillOwner.posY - m.y);
                int d = dx > dy ? dx : dy;
                // A fresh controller search uses a fixed 48 px square. Rescanning after losing one
                // uses the pickup box instead.
                if (dx > 48 || dy > 48) continue;
                if (controller == null || d < ds[3]) {
                    // In auto mode with the filter on, only type 9 map items can become the
                    // controller.
                    if (GameMap.getInstance().autoMode != 0 && GameMap.getInstance().isFilterMode()) {
                        if (m.template.type == 9) { controller = m; ds[3] = d; }
                    } else { controller = m; ds[3] = d; }
                }
            }
        } else if (controller.x < pickupL || controller.x > pickupR || controller.y < pickupT || controller.y > pickupB) {
            controller = null;
            for (int i = 0; i < GameMap.mapItems.size(); i++) {
                MapItem m = (MapItem) GameMap.mapItems.elementAt(i);
                int dx = Math.abs(skillOwner.posX - m.x);
                int dy = Math.abs(skillOwner.posY - m.y);
                int d = dx > dy ? dx : dy;
                if (m.x < pickupL || m.x > pickupR || m.y < pickupT || m.y > pickupB) continue;
                if (controller == null || d < ds[3]) {
                    if (GameMap.getInstance().autoMode != 0 && GameMap.getInstance().isFilterMode()) {
                        if (m.template.type == 9) { controller = m; ds[3] = d; }
                    } else { controller = m; ds[3] = d; }
                }
            }
        } else { setState(3); return; }

        // hitbox đòn đánh của mình (đã cộng swingH)
        int atkBoxL = skillOwner.posX - skillOwner.getHalfWidth() - 10;
        int atkBoxR = skillOwner.posX + skillOwner.getHalfWidth() + 10;
        int atkBoxT = skillOwner.posY - skillOwner.getHalfHeight() - swingH - 20;
        int atkBoxB = skillOwner.posY + skillOwner.getHalfHeight() + 20;
        if (atkBoxB > skillOwner.posY + 30) atkBoxB = skillOwner.posY + 30;

        if (mobTarget == null) {
            for (int i = 0; i < GameMap.monsters.size(); i++) {
                Monster mv = (Monster) GameMap.monsters.elementAt(i);
                int dx = Math.abs(skillOwner.posX - mv.x);
                int dy = Math.abs(skillOwner.posY - mv.y);
                int d = dx > dy ? dx : dy;
                if (mv.x < atkBoxL || mv.x > atkBoxR || mv.y < atkBoxT || mv.y > atkBoxB) continue;
                if (mobTarget == null || d < ds[0]) { mobTarget = mv; ds[0] = d; }
            }
        } else if ((mobTarget.status != 1 && mobTarget.status != 0)
                && mobTarget.x >= atkBoxL && mobTarget.x <= atkBoxR
                && mobTarget.y >= atkBoxT && mobTarget.y <= atkBoxB) {
            setState(0); return;
        } else {
            mobTarget = null;
            for (int i = 0; i < GameMap.monsters.size(); i++) {
                Monster mv = (Monster) GameMap.monsters.elementAt(i);
                int dx = Math.abs(skillOwner.posX - mv.x);
                int dy = Math.abs(skillOwner.posY - mv.y);
                int d = dx > dy ? dx : dy;
                if (mv.x < atkBoxL || mv.x > atkBoxR || mv.y < atkBoxT || mv.y > atkBoxB) continue;
                if (mobTarget == null || d < ds[0]) { mobTarget = mv; ds[0] = d; }
            }
        }

        if (target == null) {
            for (int i = 0; i < GameMap.fighters.size(); i++) {
                Fighter c = (Fighter) GameMap.fighters.elementAt(i);
                // knockX and knockY are this fighter's own fields, so while either is nonzero no
                // fighter is picked at all.
                if (c.state == 15 || c.active2 || knockX != 0 || knockY != 0) continue;
                int dx = Math.abs(skillOwner.posX - c.posX);
                int dy = Math.abs(skillOwner.posY - c.posY);
                int d = dx > dy ? dx : dy;
                if (c.posX < atkBoxL || c.posX > atkBoxR || c.posY < atkBoxT || c.posY > atkBoxB) continue;
                if (target == null || d < ds[2]) { target = c; ds[2] = d; }
            }
        } else if (target.posX >= atkBoxL && target.posX <= atkBoxR
                && target.posY >= atkBoxT && target.posY <= atkBoxB
                && target.state != 15 && !target.active2) { setState(2); return; }
        else {
            target = null;
            for (int i = 0; i < GameMap.fighters.size(); i++) {
                Fighter c = (Fighter) GameMap.fighters.elementAt(i);
                if (c.state == 15 || c.active2 || knockX != 0 || knockY != 0) continue;
                int dx = Math.abs(skillOwner.posX - c.posX);
                int dy = Math.abs(skillOwner.posY - c.posY);
                int d = dx > dy ? dx : dy;
                if (c.posX < atkBoxL || c.posX > atkBoxR || c.posY < atkBoxT || c.posY > atkBoxB) continue;
                if (target == null || d < ds[2]) { target = c; ds[2] = d; }
            }
        }

        // Chọn loại target gần nhất: 0=mobTarget, 1=ownerData, 2=target, 3=controller, -1=không có
        int best = -1;
        for (int i = 0; i < 4; i++) {
            if (best == -1) { if (ds[i] != -1) best = i; }
            else if (ds[i] < ds[best] && ds[i] != -1) best = i;
        }
        setState(best);

        // This runs after setState, so a player in focus mode drops item and controller targets
        // without the state being recomputed. A mob is kept only if it is focusable.
        if (isPlayer && isFocusMode()) {
            if (mobTarget != null && !mobTarget.focusable) mobTarget = null;
            ownerData = null;
            controller = null;
        }
    }

    /**
     * Without an active skill, the attack box shrinks to the fixed margins.
     */
    public int getHalfWidth() {
        return this.activeSkill != null ? this.activeSkill.halfWidth : 0;
    }

    public int getHalfHeight() {
        return this.activeSkill != null ? this.activeSkill.halfHeight : 0;
    }

    /**
     * Non-players more than 50 px horizontally from the static instance move at half the factor
     * (0.05 instead of 0.1). The static instance must be set before this is called.
     */
    public float getMoveFactor() {
        float factor = 0.1F;
        if (!this.isPlayer) {
            int distance = Log.abs(instance.posX - posX);
            if (distance < 0 || distance > 50) {
                factor = 0.05F;
            }
        }

        return factor;
    }

    /**
     * A player who moved or is blocked cancels auto mode instead of attacking. activeSkill must be
     * non-null on every other path.
     */
    public void handleAutoAttack() {
        if (this.isPlayer && (this.hasMoved || this.blocked)) {
            GameMap.getInstance().autoMode = 0;
        } else {
            long now = System.currentTimeMillis();
            // The cooldown applies only to players; while it runs, the skill is only marked as
            // queued. Non-players go straight to the type check.
            if (this.isPlayer && now - this.activeSkill.lastUseTime < this.activeSkill.cooldown) {
                this.activeSkill.queued = true;
            } else {
                // Type 10 starts the countdown with false and type 11 with true; any other type
                // does nothing here.
                if (this.activeSkill.template.type == 10) {
                    this.startCountdown(false);
                }

                if (this.activeSkill.template.type == 11) {
                    this.startCountdown(true);
                }
            }
        }
    }

    public String getExpString() {
        // animPercent is in hundredths of a percent: 1234 prints as "+12.34%". levelNames must
        // have an entry at index level.
        return this.levelNames[level] + "+" + this.animPercent / 100L + "." + this.animPercent % 100L + "%";
    }

    public void prepareSkillTargets() {
        if (this.isPlayer) {
            // A buff effect's skill takes the place of the current skill data.
            Skill localSkill = this.currentSkillData;
            if (this.buffEffect != null) {
                localSkill = this.buffEffect.skill;
            }

            if (localSkill != null) {
                Menu localMob = new Menu("vMob");
                Menu localChar = new Menu("vChar");
                // At most one target goes into the lists, and a fighter target wins over a mob
                // target.
                if (this.target != null) {
                    localChar.addElement(this.target);
                } else if (this.mobTarget != null) {
                    localMob.addElement(this.mobTarget);
                }

                // Mob slots come first, then fighter slots, so fighter slot i sits at index
                // localMob.size() + i.
                this.effectList = new TargetSlot[localMob.size() + localChar.size()];

                for (int mobIdx = 0; mobIdx < localMob.size(); ++mobIdx) {
                    this.effectList[mobIdx] = new TargetSlot();
                    // skillInfos is indexed by templateId - 1, so templateId must be 1 or more.
                    this.effectList[mobIdx].skillInfo = GameMap.skillInfos[localSkill.templateId - 1];
                    // For a self skill, the mob slot keeps its skill info but has no monster.
                    if (!this.isSelfSkill()) {
                        this.effectList[mobIdx].monster = (Monster) localMob.elementAt(mobIdx);
                    }
                }

                for (int charIdx = 0; charIdx < localChar.size(); ++charIdx) {
                    this.effectList[localMob.size() + charIdx] = new TargetSlot();
                    this.effectList[localMob.size() + charIdx].skillInfo = GameMap.skillInfos[localSkill.templateId - 1];
                    this.effectList[localMob.size() + charIdx].fighter = (Fighter) localChar.elementAt(charIdx);
                }

                // 1 when a mob target is set, 2 for a fighter target, 0 for neither.
                int targetType = 0;
                if (this.mobTarget != null) {
                    targetType = 1;
                } else if (this.target != null) {
                    targetType = 2;
                }

                // With no target at all, the status is cleared, but the empty effect list stays in
                // place.
                if (localMob.size() == 0 && localChar.size() == 0) {
                    this.clearStatus();
                }

                // The attack is sent only once while targetsSent is set; nothing in this method
                // clears the flag again.
                if (this.isPlayer && !this.isSelfSkill() && !this.targetsSent) {
                    GameClient.getInstance().sendAttack(localMob, localChar, targetType);
                    this.targetsSent = true;
                }
            }
        } else {
            Skill skill = this.currentSkillData;
            if (this.buffEffect != null) {
                skill = this.buffEffect.skill;
            }

            if (skill != null) {
                // Non-players get their targets from mobs or characters, with mobs taking
                // precedence. The array is set to null after use, so a later call doesn't rebuild
                // from it.
                if (this.mobs != null) {
                    this.effectList = new TargetSlot[this.mobs.length];

                    for (int i = 0; i < this.mobs.length; ++i) {
                        this.effectList[i] = new TargetSlot();
                        this.effectList[i].skillInfo = GameMap.skillInfos[skill.templateId - 1];
                        this.effectList[i].monster = this.mobs[i];
                    }

                    this.mobs = null;
                } else if (this.characters != null) {
                    this.effectList = new TargetSlot[this.characters.length];

                    for (int i = 0; i < this.characters.length; ++i) {
                        this.effectList[i] = new TargetSlot();
                        this.effectList[i].skillInfo = GameMap.skillInfos[skill.templateId - 1];
                        this.effectList[i].fighter = this.characters[i];
                    }

                    this.characters = null;
                }

            }
        }
    }

    public void setSkill(Skill skill, int side) {
        this.currentSkill = skill;
        Log.log("id= " + skill.id + " SKILL PAINT KHAC NULL");
        Skill paintSkill;
        int index;
        // Skills in the bands 0-6, 14-20, 28-34, 63-69 and 107-109 are drawn with a random variant
        // from their band. The index is random(0, 4 + offset) - 1, clamped to 0..6. Example: id 2
        // calls random(0, 6) and uses skillTable[index].
        if (skill.id >= 0 && skill.id <= 6) {
            index = Log.random(0, 4 + skill.id) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillTable[index];
        } else if (skill.id >= 14 && skill.id <= 20) {
            index = Log.random(0, 4 + (skill.id - 14)) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillTable[14 + index];
        } else if (skill.id >= 28 && skill.id <= 34) {
            // With skillSet 1 the offset cancels to 0, and the table index below is always 105.
            index = Log.random(0, 4 + ((this.skillSet == 1 ? 105 : skill.id) - (this.skillSet == 1 ? 105 : 28))) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillTable[(this.skillSet == 1 ? 0 : index) + (this.skillSet == 1 ? 105 : 28)];
        } else if (skill.id >= 63 && skill.id <= 69) {
            index = Log.random(0, 4 + (skill.id - 63)) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillTable[63 + index];
        } else if (skill.id >= 107 && skill.id <= 109) {
            index = Log.random(0, 4 + (skill.id - 107)) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillTable[107 + index];
        } else {
            paintSkill = skill;
        }

        // Every frame counter and effect sequence is reset so the new skill starts drawing from
        // frame 0.
        this.currentSkillData = paintSkill;
        this.facingSide = side;
        this.frameIndex = 0;
        this.anim12 = 0;
        this.anim11 = 0;
        this.anim10 = 0;
        this.anim9 = 0;
        this.anim8 = 0;
        this.anim6 = 0;
        this.effectCIndex = 0;
        this.effectBIndex = 0;
        this.buffTicks = 0;
        this.effectA = null;
        this.effectB = null;
        this.effectC = null;
        this.comboCount2 = 0;
    }
}
