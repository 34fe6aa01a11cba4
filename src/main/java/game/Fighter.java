package game;

import client.Menu;
import client.SoundManager;
import engine.graphics.texture.Image;
import graphics.Sprite;
import graphics.SpriteAnimation;
import info.AttackInfo;
import model.Buff;
import model.ChatBox;
import model.Clan;
import model.Companion;
import model.Effect;
import model.EffectBase;
import model.EffectInfo;
import model.EffectSequence;
import model.FrameOffsets;
import model.Inventory;
import model.Item;
import model.MountInfo;
import model.Platform;
import model.Quest;
import model.Skill;
import model.Title;
import model.TradeOffer;
import resource.ImageLoader;
import screen.GameState;

import java.util.Vector;

public class Fighter implements Attackable {

  public static Sprite sharedSprite;

  public static short expTable[];

  public static short powerTable[];

  private static Fighter instance;

  private static Fighter otherInstance;

  public static boolean showEffects;

  public static boolean showNames;

  public static boolean showShadow;

  public static Image dirtTexture = ImageLoader.loadImage("/mainImage/myTexture2dat-trai-dat.png");

  public static Image namekTexture = ImageLoader.loadImage("/mainImage/myTexture2dmat-namek.png");

  public static Vector sharedEffects = new Vector<>();

  public static short maxHpCap = 30000;

  public static Image texLeftWalk0 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi10.png");

  public static Image finishTexture = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi20.png");

  public static Image texLeftWalkAlt1 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi21.png");

  public static Image texRightWalk0 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi30.png");

  public static Image texLeftStand0 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi11.png");

  public static Image texLeftStand1 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi22.png");

  public static Image texLeftStandAlt = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi23.png");

  public static Image texRightStand1 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi31.png");

  public static Image texEmpty = ImageLoader.loadImage("/mainImage/myTexture2drong.png");

  public static Image texEdge = ImageLoader.loadImage("/mainImage/myTexture2dcanhrong.png");

  public static final int frameTable[][][];

  public static boolean autoTarget;

  public int actionTimer;
  public Item equippedItems[];
  public int rangeX;
  public int frameIndex;
  public Item bagItems[];
  public int rangeY;
  public int buffTicks;
  public short headId;
  public int climbTimer;
  public Item boxItems[];
  public int regenTimer;
  public int effectBIndex;
  public short bodyId;
  public int walkSpeed;
  public EffectBase skills[];
  public int potential;
  public int effectCIndex;
  public byte classId;
  public int jumpHeight;
  public Item itemGrid[][];
  public int stamina;
  public int effectAFrame;
  public boolean isTransformed;
  public int flySpeed;
  public String[][] labelTable;
  public int maxStamina;
  public int effectBFrame;
  public int gravity;
  public short shortGrid[][];
  public boolean hasPet;
  public int effectCFrame;
  public boolean isHidden;
  public int dropTimer;
  public byte rank;
  public boolean isTrading;
  public int effectATime;
  public int auraId;
  public int idleTimer;
  public byte teamId;
  public boolean isFusion;
  public int effectBTime;
  public boolean isSilenced;
  public int waitTime;
  public int hpFull;
  public byte pkType;
  public int effectCTime;
  public boolean isFrozen;
  public int knockback;
  public int hp;
  public int maxHp;
  public int mana;
  public Monster mobTarget;
  public int maxMana;
  public int damage;
  public Monster lastMob;
  public int defense;
  short blinkFrame;
  public int critical;
  public int energy;
  public int maxEnergy;
  short blinkDelay;
  public int dodge;
  public Companion companion;
  public int hunger;
  byte blinkState;
  public long powerPoint;
  public Fighter target;
  public int potentialPoints;
  boolean blinking;
  public long experience;
  public Clan clan;
  public int clanRole;
  public Skill currentSkill;
  int blinkCount;
  public long gold;
  public int gems;
  public Skill currentSkillData;
  public boolean isStunned;
  public int attackSpeed;
  public Monster mobTargets[];
  public Effect effectList[];
  public boolean isSleeping;
  public int pkPoints;
  public Fighter characters[];
  public boolean isTeleporting;
  public int teleportTimer;
  public boolean isBlinded;
  public boolean isMoving;
  public short pathCoords[];
  public boolean isWaiting;
  public byte teleportType;
  public boolean isParalyzed;
  public boolean isFlying;
  String statusText;
  public boolean isShielded;
  public boolean isClimbing;
  short wingId;
  public byte flagType;
  short bagId;
  public int shieldTimer;
  public int groundY;
  public int killCount;
  short mountId;
  public int mountFrame;
  public AttackInfo timedEffect;
  public int deathCount;
  public long lastAttackTime;
  public long lastUpdateTime;
  public byte moveType;
  public boolean isInvisible;
  public long lastMoveTime;
  private boolean loaded;
  public boolean canMove;
  boolean eyeClosed;
  public boolean canAct;
  public Platform currentPlatform;
  public boolean autoMove;
  public int level;
  public int landDelay;
  int eyeTimer;
  public int destX;
  public String levelNames[];
  boolean eyeOpen;
  public int destY;
  public Quest quest;
  public String chatText;
  int eyeFrame;
  boolean headTurned;
  public int stepTimer;
  public boolean isOnline;
  boolean wingFlap;
  public boolean facingLocked;
  public boolean isLocalPlayer;
  public boolean isNpc;
  public boolean isBoss;
  boolean mountVisible;
  public Movement movement;
  public boolean isPlayer;
  public int charId;
  private boolean pendingReset;
  public int mountOffsetX;
  public boolean isInvincible;
  public int headIcon;
  boolean mountFlip;
  public int mountOffsetY;
  public long lastDamageTime;
  public boolean isAttacking;
  public long lastChatTime;
  int mountTimer;
  int mountStep;
  public Inventory inventory;
  public int hpShown;
  public long lastHitTime;
  int mountFrameIndex;
  public byte charType;
  public int mpShown;
  public long lastSkillTime;
  int mountAnimTimer;
  Fighter mountOwner;
  public int hpPercent;
  public long lastRegenTime;
  int mountDir;
  Monster petMob;
  public int mpPercent;
  public boolean isChatting;
  int mountY;
  public short auraFrame;
  public int attackPower;
  public int expPercent;
  public short auraTimer;
  public int comboCount;
  public int shieldPercent;
  public boolean isHolding;
  public boolean auraVisible;
  public int animTick;
  public Title title;
  public boolean isVip;
  public int bodyFrame;
  public int auraX;
  public int stepCount;
  public Quest lastQuest;
  public boolean isMuted;
  public int legFrame;
  public int auraY;
  public int fallTimer;
  public boolean isReady;
  public int headAnim;
  public int auraWidth;
  public int wingFrame;
  public int auraHeight;
  public int taskId;
  public int wingTimer;
  public int auraStep;
  public int moveX;
  public EffectBase activeSkill;
  public int taskIndex;
  public byte auraType;
  public int moveY;
  public MountInfo mount;
  public int taskCount;
  public byte auraLevel;
  public int targetX;
  public int taskMax;
  public EffectSequence mountEffect;
  public byte auraFlags;
  public int targetY;
  public Buff buffs[];
  public int taskStep;
  public EffectSequence wingEffect;
  public int jumpCount = 0;
  public int posX = 24;
  public int posY = 24;
  public int state = 5;
  public int facing = 1;
  public int jumpStep = 4;
  public String displayName = "";
  public int width = 22;
  public int height = 32;
  /**
   * These must stay half of width and height: 22 / 2 = 11 and 32 / 2 = 16.
   */
  public int halfWidth = 11;
  public int halfHeight = 16;
  public boolean visible = true;
  public Menu skillList = new Menu("vSkill");
  public Menu fightSkillList = new Menu("vSkillFight");
  public Menu charEffects = new Menu("vEff char");
  public boolean showName = true;
  public Menu focus = new Menu("focus");
  public int lastPosX = -9999;
  public int lastPosY = -9999;
  public boolean showHp = true;
  public Menu taskOrders = new Menu("taskOrders");
  public boolean hasQuest = false;
  public short petId = 0;
  public byte animCycle[] = {0, 0, 1, 1, 2, 2, 1, 1};
  public Menu movePoints = new Menu("vMovePoints");
  public boolean followCamera = true;
  SpriteAnimation wingAnimation = null;
  public int frameSequence[] = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2};
  String mountPrefix = "mount_";
  public int mountType = -1;
  public int wingType = -1;
  public EffectSequence effectA = null;
  public EffectSequence effectB = null;
  public EffectSequence effectC = null;
  public TradeOffer aura = null;
  public ChatBox buffEffect = null;
  public boolean isCharging = false;
  public boolean isCasting = false;
  public boolean isChanneling = false;
  public boolean isShooting = false;
  private int chargeTime = 0;
  long lastBlinkTime = 0L;
  int mountTick = 0;
  public byte sizeLevel = 1;
  public byte auraScale = 1;
  public boolean isGhost = false;
  boolean blinkEnabled = false;
  int blinkStep = 0;
  public int opacity = 100;
  public int headOverride = -1;
  public int bodyOverride = -1;
  public int legOverride = -1;
  public int wingOverride = -1;
  public Menu effects = new Menu("vEff");

  static {
    // Static initializers run in text order, so every image field above is already loaded when
    // these sprites load.
    ImageLoader.loadSprite("/mainImage/glass0.png");
    ImageLoader.loadSprite("/mainImage/glass1.png");
    // 33 rows, each holding four int triples. A final field, so it has to be assigned here in the
    // static block.
    frameTable = new int[][][] { { {0, -13, 34}, {1, -8, 10}, {1, -9, 16}, {1, -9, 45}}, { {0, -13, 35}, {1, -8, 10}, {1, -9, 17}, {1, -9, 46}}, { {1, -10, 33}, {2, -10, 11}, {2, -8, 16}, {1, -12, 49}}, { {1, -10, 32}, {3, -12, 10}, {3, -11, 15}, {1, -13, 47}}, { {1, -10, 34}, {4, -8, 11}, {4, -7, 17}, {1, -12, 47}}, { {1, -10, 34}, {5, -12, 11}, {5, -9, 17}, {1, -13, 49}}, { {1, -10, 33}, {6, -10, 10}, {6, -8, 16}, {1, -12, 47}}, { {0, -9, 36}, {7, -5, 17}, {7, -11, 25}, {1, -8, 49}}, { {0, -7, 35}, {0, -18, 22}, {7, -10, 25}, {1, -7, 48}}, { {1, -11, 35}, {10, -3, 25}, {12, -10, 26}, {0, 0, 0}}, { {1, -11, 37}, {11, -3, 25}, {12, -11, 27}, {0, 0, 0}}, { {0, -14, 34}, {12, -8, 21}, {9, -7, 31}, {0, 0, 0}}, { {0, -12, 35}, {8, -5, 14}, {8, -15, 29}, {1, -9, 49}}, { {1, -9, 34}, {9, -12, 9}, {10, -7, 19}, {0, 0, 0}}, { {1, -13, 34}, {9, -12, 9}, {11, -10, 19}, {0, 0, 0}}, { {1, -8, 32}, {9, -12, 9}, {2, -6, 15}, {0, 0, 0}}, { {1, -8, 32}, {9, -12, 9}, {13, -12, 16}, {0, 0, 0}}, { {0, -10, 31}, {9, -12, 9}, {7, -13, 20}, {0, 0, 0}}, { {0, -11, 32}, {9, -12, 9}, {8, -15, 26}, {0, 0, 0}}, { {0, -9, 33}, {9, -12, 9}, {14, -8, 18}, {0, 0, 0}}, { {0, -11, 33}, {9, -12, 9}, {15, -6, 19}, {0, 0, 0}}, { {0, -16, 31}, {9, -12, 9}, {9, -8, 28}, {0, 0, 0}}, { {0, -14, 34}, {1, -8, 10}, {8, -16, 28}, {0, 0, 0}}, { {0, -8, 36}, {7, -5, 17}, {0, -5, 25}, {0, 0, 0}}, { {0, -9, 31}, {9, -12, 9}, {0, -6, 20}, {0, 0, 0}}, { {2, -9, 36}, {13, -5, 17}, {16, -11, 25}, {0, 0, 0}}, { {1, -9, 34}, {8, -5, 13}, {10, -7, 19}, {0, 0, 0}}, { {1, -13, 34}, {8, -5, 13}, {11, -10, 19}, {0, 0, 0}}, { {1, -8, 32}, {8, -5, 13}, {2, -6, 15}, {0, 0, 0}}, { {1, -8, 32}, {8, -5, 13}, {13, -12, 16}, {0, 0, 0}}, { {0, -9, 33}, {8, -5, 13}, {14, -8, 18}, {0, 0, 0}}, { {0, -11, 33}, {8, -5, 13}, {15, -6, 19}, {0, 0, 0}}, { {0, -16, 32}, {8, -5, 13}, {9, -8, 29}, {0, 0, 0}} };
    autoTarget = false;
  }

  public Fighter() {
    this.state = 6;
  }

  /**
   * Does nothing in states 5 and 14. The constructor sets state 6 so that a new fighter is not
   * left in the field's starting state 5, where this method returns at once.
   */
  private void updateAttack() {
    int offsetY = 0;
    if (this.state == 14 || this.state == 5)
      return;
    // cancel the running skill once its target has gone down
    if (this.currentSkill != null && ((this.target != null && canAttackFighter(this.target) && this.target.state == 14) || (this.mobTarget != null && this.mobTarget.status == 0))) {
      // Non-players drop back to state 1 when the tile under them has bit 0x2 set, and to state 6
      // otherwise, restarting the fall timer.
      if (!this.isPlayer) {
        if ((TileMap2.tileAt(posX, this.posY) & 0x2) == 2) {
          this.state = 1;
        } else {
          this.state = 6;
        }
        this.fallTimer = 0;
      }
      this.frameIndex = 0;
      this.currentSkill = null;
      this.currentSkillData = null;
      this.effectC = null;
      this.effectB = null;
      this.effectA = null;
      this.effectCIndex = 0;
      this.effectBIndex = 0;
      this.buffTicks = 0;
      this.mobTarget = null;
      this.target = null;
      this.effectList = null;
      this.currentPlatform = null;
      this.aura = null;
      // The landing delay of 5 is set only when the tile lacks bit 0x2.
      if ((TileMap2.tileAt(posX, this.posY) & 0x2) != 2)
        this.landDelay = 5;
    }
    // The skill has finished once frameIndex has run past its last sprite frame and no aura is
    // pending. Unlike the cancel branch above, this keeps target and mobTarget, so they stay set
    // after the skill ends.
    if (this.currentSkill != null && this.aura == null && getSkillSprites() != null && this.frameIndex >= getSkillSprites().length) {
      if (!this.isPlayer) {
        if ((TileMap2.tileAt(posX, this.posY) & 0x2) == 2) {
          this.state = 1;
        } else {
          this.state = 6;
        }
        this.fallTimer = 0;
      }
      this.frameIndex = 0;
      this.currentSkill = null;
      this.currentSkillData = null;
      this.effectC = null;
      this.effectB = null;
      this.effectA = null;
      this.effectCIndex = 0;
      this.effectBIndex = 0;
      this.buffTicks = 0;
      this.aura = null;
      if ((TileMap2.tileAt(posX, this.posY) & 0x2) != 2)
        this.landDelay = 5;
    }
    FrameOffsets list[] = getSkillSprites();
    // Guards every list[frameIndex] read below, so an out-of-range frame only skips this tick.
    if (list == null || this.frameIndex < 0 || this.frameIndex > (list.length - 1))
      return;
    // Effect ids are 1-based and 0 means none. For example, effectAId 3 selects
    // effectSequences[2].
    if ((list[this.frameIndex]).effectAId != 0) {
      this.effectA = GameScreen.effectSequences[((list[this.frameIndex]).effectAId - 1)];
      // The chained assignment restarts this sequence's time, frame and buffTicks together, so a
      // newly picked effect plays from its start.
      this.effectATime = this.effectAFrame = this.buffTicks = 0;
    }
    if ((list[this.frameIndex]).effectBId != 0) {
      this.effectB = GameScreen.effectSequences[((list[this.frameIndex]).effectBId - 1)];
      this.effectBTime = this.effectBFrame = this.effectBIndex = 0;
    }
    if ((list[this.frameIndex]).effectCId != 0) {
      this.effectC = GameScreen.effectSequences[((list[this.frameIndex]).effectCId - 1)];
      this.effectCTime = this.effectCFrame = this.effectCIndex = 0;
    }
    if (list != null && list[this.frameIndex] != null && this.frameIndex >= 0 && this.frameIndex <= list.length - 1 && (list[this.frameIndex]).projectileId != 0) {
      int effectId = (list[this.frameIndex]).projectileId;
      // ids of 100 and above are projectiles, lower ones are effects on the fighter
      if (effectId >= 100) {
        Attackable attackable = this.mobTarget;
        if (attackable == null)
          attackable = this.target;
        if (attackable != null) {
          // The vertical nudge applies only when the vertical gap times 4 is at least the
          // horizontal gap. For example, dx 40 and dy 10 passes because 40 <= 40, while dx 41 and
          // dy 10 does not.
          if ((Log.abs(attackable.getX() - this.posX) <= Log.abs(attackable.getY() - this.posY) * 4)) {
            offsetY = (attackable.getY() < this.posY) ? -3 : 3;
            // An elevated MenuItem overrides the ±3 nudge with a fixed -20.
            if (attackable instanceof MenuItem && ((MenuItem) attackable).elevated)
              offsetY = -20;
          }
          // Projectile ids are passed with 100 subtracted, so 105 becomes 5. The spawn x is
          // mirrored by facing. For example, offsetX 14 with facing -1 gives posX - 4.
          this.buffEffect = new ChatBox(this, effectId - 100, this.currentSkillData, this.posX + ((list[this.frameIndex]).offsetX - 10) * this.facing, this.posY + (list[this.frameIndex]).offsetY + offsetY);
          if (this.activeSkill != null) {
            // Only template types 1, 3, 5 and 11 play a sound. All other types are silent.
            byte skillType = (this.activeSkill.template).type;
            if (skillType == 1) {
              SoundManager.getInstance().playAttackSound();
            } else if (skillType == 3) {
              SoundManager.getInstance().playBlastSound();
            } else if (skillType == 5) {
              SoundManager.getInstance().playBeamSound();
            } else if (skillType == 11) {
              SoundManager.getInstance().playWaveSound();
            }

          }

        } else if (this.isChanneling || this.isCasting) {
          clearStatus();
        }
      } else {
        // Ids below 100 are 1-based indexes into effectInfos. Unlike projectiles, the aura
        // position uses offsetX as given, with no -10 and no facing mirror.
        EffectInfo info = GameScreen.effectInfos[effectId - 1];
        this.aura = new TradeOffer(this, info);
        (this.aura).duration = 10;
        (this.aura).x = this.posX + (list[this.frameIndex]).offsetX;
        (this.aura).y = this.posY + (list[this.frameIndex]).offsetY;
      }
    }
    // Targets are prepared only on the last sprite frame. Players additionally need an attackable
    // or in-range target and no pending aura or projectile.
    if (this.mobTarget != null || (!this.isPlayer && this.target != null)
        || (this.isPlayer && this.target != null && (canAttackFighter(this.target) || hasTargetInRange()) && this.aura == null && this.buffEffect == null)) {
      if (this.frameIndex == list.length - 1) {
        prepareSkillTargets();
        // Single-use skills end the hit right after their targets are prepared.
        if (this.isPlayer && this.activeSkill.template.isSingleUse())
          onHitEnd();
      }
    }
    // Non-players keep at least 10 px horizontally from their target, stepping 10 px to the far
    // side, and then turn to face it.
    if (!this.isPlayer) {
      Attackable attackable1 = this.mobTarget;
      // Prefers the monster target and falls back to the fighter target. It stays null if neither
      // is set.
      if (attackable1 == null) {
        attackable1 = this.target;
        if (attackable1 == null) {
          attackable1 = null;
        }
      }
      if (attackable1 != null) {
        if (Log.abs(attackable1.getX() - this.posX) < 10)
          this.posX = (attackable1.getX() > this.posX) ? (this.posX - 10) : (this.posX + 10);
        // Facing is worked out after the step, so it uses the new posX.
        if (attackable1.getX() > this.posX) {
          this.facing = 1;
        } else {
          this.facing = -1;
        }
      }
    }
  }

  /**
   * The view test is inclusive on every edge and leaves a 10 px margin at the top. Fighters in
   * state 15 or marked invisible never count as in view.
   */
  public static boolean isInView(Fighter target) {
    int k = GameScreen.cameraX;
    int l = GameState.viewWidth;
    int i1 = GameScreen.cameraY;
    int j1 = GameScreen.viewHeight;

    if (target.state == 15 || target.isInvisible)
      return false;
    return ((k <= target.posX) && (target.posX <= k + l) && ((i1 + 10) <= target.posY) && (target.posY <= i1 + j1));
  }

  /**
   * Created on first call and then reused, marked as both player and local player.
   */
  public static Fighter getLocalFighter() {
    if (instance == null) {
      instance = new Fighter();
      instance.isPlayer = true;
      instance.isLocalPlayer = true;
    }

    return instance;
  }

  /**
   * 0 - Integer.MIN_VALUE overflows, so that input comes back negative.
   */
  public static int abs(int i) {
    return (i > 0) ? i : (0 - i);
  }

  /**
   * Kept separate from the local fighter and marked as a non-player, so updateAttack applies the
   * non-player repositioning to it.
   */
  public static Fighter getRemoteFighter() {
    if (otherInstance == null) {
      otherInstance = new Fighter();
      otherInstance.isPlayer = false;
    }

    return otherInstance;
  }

  /**
   * Returns to state 6 with the fall, attack, combo, step and animation counters cleared.
   */
  private void resetMotion() {
    this.state = 6;
    this.fallTimer = 0;
    this.attackPower = 0;
    this.comboCount = 0;
    this.stepCount = 0;
    this.animTick = 0;
  }
}
