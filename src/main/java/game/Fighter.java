/*
 * Simulates and draws one character on the tile map: tickActor advances it each frame and
 * renderFrontEffects draws it in layers. tickActor runs timers and status branches first, then
 * moves the fighter along movePoint or its queued movePoints and dispatches on the numeric state
 * to a step method that reads TileMap2 tile flags and writes posX, posY, attackPower and speedY. A
 * skill runs in three stages: useSkill or setSkill picks its frames, draw advances frameIndex and
 * plays the A, B and C effect sequences, and updateAttack reacts to each frame by spawning
 * projectiles or auras and, on the last frame, building the HitEffect entries that advanceEffects
 * plays out. The local fighter is a lazily created static singleton that many instance methods
 * read or change directly, and moves and actions are reported to the server through GameClient and
 * PacketSender.
 */
package game;

import combat.AttackData;
import core.GameState;
import effect.BuffEffect;
import effect.EffectManager;
import effect.EffectSpawner;
import engine.MobResource;
import engine.PacketSender;
import graphics.Sprite;
import graphics.SpriteAnimation;
import info.AttackInfo;
import model.BodyPart;
import model.ChatBox;
import model.Clan;
import model.Companion;
import model.EffectBase;
import model.EffectEntry;
import model.EffectInfo;
import model.EffectSequence;
import model.Frame;
import model.FrameOffsets;
import model.GroundItem;
import model.HintBox;
import model.HitEffect;
import model.Hud;
import model.Inventory;
import model.Item;
import model.ItemKey;
import model.MapItem;
import model.MountInfo;
import model.Owner;
import model.OwnerInfo;
import model.PartSet;
import model.PathNode;
import model.Point;
import model.Quest;
import model.ShopData;
import model.Skill;
import model.SpriteCache;
import model.SpriteEntry;
import model.Stance;
import model.Strings;
import model.TaskEntry;
import model.Title;
import model.TradeOffer;
import model.Zone;
import model.ZoneState;
import network.GameClient;
import platform.ui.image.Image;
import render.Graphics;
import render.ImageLoader;
import script.Script;
import script.Spawner;
import service.Utils;
import social.Party;
import storage.RecordStore;
import ui.Font;
import ui.Menu;
import ui.Painter;
import ui.SoundManager;
import weldadex.Main;

import java.util.Vector;

/*-----------------------------------------------------------------------------
    A character moving on the tile map.
-----------------------------------------------------------------------------*/
/**
 * A fighter on the map: position and queued moves, stats and level, skill and effect state, and
 * the drawing of its body parts and effects.
 *
 * One fighter on the map, player or not, as told by isPlayer. tickActor advances it by one frame.
 * Many branches end the frame early, so a step lower down runs only when every gate above it lets
 * the frame through.
 *
 * Fighter keeps a character's position, movement, mount animation and shadow drawing. The static
 * textures are loaded once, when the class is first used, and every instance shares them.
 */
public class Fighter
		implements Attackable {


  public static Sprite sharedSprite;

  public static short expTable[];

  public static short powerTable[];

  /**
   * Created on the first getLocalFighter call and dropped by reset. Several methods, such as
   * findTeleportZone, getMoveFactor and drawLabel, read it directly rather than through
   * getLocalFighter, so they need it to exist already.
   */
  private static Fighter instance;

  /**
   * Built on the first getRemoteFighter call with isPlayer false. reset does not touch it, so it
   * lives as long as the class.
   */
  private static Fighter otherInstance;

  public static boolean showEffects;

  public static boolean showNames;

  public static boolean showShadow;

  /**
   * drawFighterSprites draws this texture for every race other than 1, and namekTexture for race
   * 1, under a standing fighter.
   */
  public static Image dirtTexture = ImageLoader.loadImage("/mainImage/myTexture2dat-trai-dat.png");

  public static Image namekTexture = ImageLoader.loadImage("/mainImage/myTexture2dmat-namek.png");

  public static Vector sharedEffects = new Vector<>();

  public static short maxHpCap = 30000;

  /**
   * The eight 40 px tall sheets from here through texRightStand1 are the mount sheets. drawMount
   * chooses among them for actionState 1 and 2, and drawMountOverlay for actionState 0 and 1, with
   * aggro picking the alternate sheet. Each row is selected through animCycle.
   */
  public static Image texLeftWalk0 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi10.png");

  public static Image finishTexture = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi20.png");

  public static Image texLeftWalkAlt1 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi21.png");

  public static Image texRightWalk0 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi30.png");

  public static Image texLeftStand0 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi11.png");

  public static Image texLeftStand1 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi22.png");

  public static Image texLeftStandAlt = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi23.png");

  public static Image texRightStand1 = ImageLoader.loadImage("/mainImage/myTexture2dthucuoi31.png");

  /**
   * texEmpty and texEdge are the 60 px sheets for largeMount: texEdge in the back layer and
   * texEmpty in the front layer.
   */
  public static Image texEmpty = ImageLoader.loadImage("/mainImage/myTexture2drong.png");

  public static Image texEdge = ImageLoader.loadImage("/mainImage/myTexture2dcanhrong.png");

  /**
   * Indexed as [animation frame][part slot][field]. There are rows 0 to 32, one for each
   * animFrame2 value. drawFighterSprites pairs slot 0 with headPart, slot 1 with bodyPart and slot
   * 2 with effectCount. The fields are the frame index inside that part's PartSet, an x offset
   * multiplied by facing, and a height subtracted from y.
   */
  public static final int frameTable[][][];

  /**
   * Static, so one flag serves every fighter. setTarget raises it. findTarget lowers it when the
   * kept target has left the view, and cycleFocusTarget lowers it when it finds nothing to focus.
   */
  public static boolean autoTarget;

  public int mountY;
  public int rangeX;
  /**
   * The index into the running skill's FrameOffsets. draw increments it after each frame, and
   * updateAttack ends the skill once it reaches the array length, so it also works as the skill's
   * clock.
   */
  public int frameIndex;
  public int rangeY;
  /**
   * Used as the frame index into effectA. draw advances it, and updateAttack resets it whenever a
   * skill frame loads a new effectA.
   */
  public int buffTicks;
  public short headId;
  public int climbTimer;
  public int regenTimer;
  public int effectBIndex;
    int bodyId;
  public int walkSpeed;
  public EffectBase skills[];
  public int effectCIndex;
	public int classId;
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
  /**
   * setTarget and setState clear the other target references (target, npcFocus, itemFocus) when
   * one kind is chosen.
   */
  public Monster mobTarget;
  public int maxMana;
  public int damage;
  public Monster lastMob;
  public int defense;
  short blinkFrame;
  public int critical;
    public short mountId = 0;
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
    /**
     * While hasMoved is set, tickActor lowers this once a second. When it goes below 0, hasMoved
     * ends.
     */
    public int blinkCount;
  public long gold;
  public int gems;
  public Skill currentSkillData;
  public boolean isStunned;
  public int attackSpeed;
  public Monster mobTargets[];
  public HitEffect[] effectList;
  public boolean isSleeping;
  public int pkPoints;
  public Fighter characters[];
  public boolean isTeleporting;
  public int teleportTimer;
  public boolean isBlinded;
  public boolean isMoving;
  /**
   * Besides holding the delayed teleport, this array gates drawing. While pathCoords[0] is
   * positive, renderFrontEffects skips the label, body and effects.
   */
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
  /**
   * Set by snapToGrid to the first flag-2 row at or below the fighter. The mount code and
   * showHitMark measure height above the ground from it.
   */
  public int groundY;
  public int killCount;
  public AttackInfo timedEffect;
  public int deathCount;
  public long lastAttackTime;
  public long lastUpdateTime;
  public byte moveType;
  public boolean isInvisible;
  public long lastMoveTime;
  private boolean loaded;
    public boolean canMove = true;
  boolean eyeClosed;
    public boolean canAct = true;
  /**
   * The waypoint being followed. The player walks to it in tickActor. For a non-player it is taken
   * from movePoints, and the step methods call chooseNextMove when it is reached or passed.
   */
  public Point movePoint;
    /**
     * Recomputed every 20 frames by updateVisibility. It is false while another fighter or a
     * ground item crowds this one, and drawLabel shows a non-party name only while it is true.
     */
    public boolean autoMove = true;
  public int level;
  /**
   * Set to 5 when a skill ends off flag-2 ground. updateTimers counts it down by one each tick.
   */
  public int landDelay;
  int eyeTimer;
  /**
   * The end point of the state-5 and state-16 slides. resetState and moveToRestPoint set it.
   */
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
  public boolean isInvincible;
  public int headIcon;
  boolean mountFlip;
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
  public short auraFrame;
  public int attackPower;
  public int expPercent;
  public short auraTimer;
  /**
     * Shared by the stunned, charging and levitating branches. The stunned and levitating ones end
     * their status when the count equals exactly 500, the charging one once it reaches 500, and
     * none of them resets it.
     */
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
  public Item[] bagItems;
  public int taskStep;
  public EffectSequence wingEffect;
  public int jumpCount = 0;
  public int posX = 24;
  public int posY = 24;
  /**
   * tickActor dispatches on this value. 1 runs updateIdle, 2 updateMount, 3 updateAirborne, 4
   * updateMovement, 5 animateMove, 6 the inline wait, 9 updateState, 10 onIdle, 12 updateLeap, 13
   * updateRecovery, 14 an idle loop and 16 snapToTarget. The targeting code treats 15 as not
   * present.
   */
  public int state = 5;
  /**
   * Always 1 or -1 in the shown code. It multiplies horizontal offsets and speeds.
   */
  public int facing = 1;
  public int jumpStep = 4;
  public String displayName = "";
  public int width = 22;
  /**
   * drawFighterSprites overwrites this on every draw with a value taken from the head part's
   * frame, or 60 in special form or while counting. Code that runs between draws uses the last
   * drawn value.
   */
  public int height = 32;
  /**
   * Used for the wall probes: flag 4 is tested at posX + halfWidth when facing right, and flag 8
   * at posX - halfWidth - 1 when facing left.
   */
  public int halfWidth = 11;
  public int halfHeight = 16;
  public boolean visible = true;
  public Menu skillList = new Menu("vSkill");
  public Menu fightSkillList = new Menu("vSkillFight");
  public Menu charEffects = new Menu("vEff char");
  public boolean showName = true;
  public Menu focus = new Menu("focus");
  /**
   * Written by beginStep before an airborne step. -9999 means no step has been recorded yet.
   */
  public int lastPosX = -9999;
  public int lastPosY = -9999;
  public boolean showHp = true;
  public Menu taskOrders = new Menu("taskOrders");
  public boolean hasQuest = false;
  public short petId = 0;
  /**
   * Row numbers for the mount sheets. moveSprite moves animIndex through it once per tick, so the
   * mount shows rows 0,0,1,1,2,2,1,1 in a loop.
   */
  public byte animCycle[] = {0, 0, 1, 1, 2, 2, 1, 1};
  /**
   * Queued by moveTo as Point waypoints with a kind from 1 to 4 and a horizontal direction. For a
   * non-player standing in state 1 or 6, tickActor moves them one at a time into movePoint.
   */
  public Menu movePoints = new Menu("vMovePoints");
  public boolean followCamera = true;
  SpriteAnimation wingAnimation = null;
  public int frameSequence[] = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2};
  /**
   * Combined with mountId minus customMountBase and a layer suffix _0 or _1 to form the animated
   * mount sprite key.
   */
  String mountPrefix = "mount_";
  /**
   * 0 selects the first mount step sound in updateMount. 1 doubles a non-player's walking step.
   */
  public int mountType = -1;
  public int wingType = -1;
  // ---- POO: sequências sprite (genéricas) ----
  // Sequência 0
  public EffectSequence effectA = null;
  // Sequência 1
  public EffectSequence effectB = null;
  // Sequência 2
  public EffectSequence effectC = null;
  /**
   * Created by updateAttack for skill frames whose effect id is below 100. While it is non-null,
   * updateAttack does not end the skill at its last frame.
   */
  public TradeOffer aura = null;
  /**
   * The projectile created by updateAttack for frame ids of 100 and above. Its skill replaces
   * currentSkillData in prepareSkillTargets.
   */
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
  // Lista de efeitos
  public Menu effects = new Menu("vEff");
    /**
     * Static. snapToTarget clears it when the state-16 slide arrives.
     */
    public static boolean returningToPlatform;
    public static Vector queue = new Vector<>();
    public boolean specialAura;
    public byte kind;
    public byte iconState;
    public int iconId;
    public Monster pet;
    public int petDelay;
    public int mode;
    public boolean showStatusIcon;
    short code;
    public int groupId;
    public boolean active2;
    /**
     * checkGround sets it to 40 when no ground lies within 150 px below.
     */
    public int floatOffset;
    int frameIndex2;
    boolean firstHitPending;
    public String subtitle;
    boolean secondHitPending;
    boolean vipName;
    public boolean canCounter;
    public boolean dirty;
    boolean markedName;
    /**
     * tickActor increments it every tick while counting is set. applyStatus resets it to 0.
     */
    public int counter;
    public boolean locked;
    public int rankValue;
    public long power;
    public boolean flagged;
    /**
     * The frameTable row that is actually drawn. The state step methods choose it, and draw
     * chooses it from the skill frame while a skill runs.
     */
    public int animFrame2;
    public long startTime;
    /**
     * The vertical bob, in pixels, added to the body and the mount. tickActor resets it outside
     * state 10.
     */
    int bobOffset;
    public long lastUpdate;
    public int amount;
    public long lastAction;
    public int charge;
    /**
     * clearPending disposes it when a walk to movePoint ends.
     */
    public MenuItem pendingAction;
    public int slot;
    public int health;
    public int weight;
    public Stance task;
    public int extra;
    public EffectSequence effectA2;
    public BodyPart[] bodyParts;
    public int bonus;
    public EffectSequence effectB2;
    public Menu skillMenu = new Menu("vSkill");
    public boolean enabled = true;
    public boolean hasMoved = false;
    public short pending = 0;
    Script script = null;
    /**
     * -1 means idle. Otherwise these are the indices into effectA2 and effectB2, which
     * advanceEffects moves forward every second frame.
     */
    public int effectIndexA = -1;
    public int effectIndexB = -1;
    long auraStartTime = 0L;

    /**
     * Parallel arrays read by mapSkillId. Index i of skillIdKeys maps to index i of skillIdValues.
     */
    public static short[] skillIdKeys;
    public static short[] skillIdValues;
    /**
     * Static. takeDamage, releaseHold and the player's ascent release it. The exit path and the
     * ascent set it.
     */
    public static boolean controlLocked;
    public static Vector effectList2 = new Vector();

    public int animDelay;
    public int animSpeed;
    public int animOffset;
    public int attackDelay;
    public int lootCount;
    public EffectBase[] effectSlots;
    public int level2;
    public byte specialMode;
    public Item[][] itemPages;
    /**
     * The hold time in milliseconds for the charging and levitating branches, counted from
     * lastAttackMs. Those branches cap it at 10000 whatever value it holds.
     */
    public int chargeDelay;
    public boolean stunned;
    /**
     * When above 0, drawFighterSprites uses it as a frame offset so that the standing texture puff
     * appears at a different moment for each fighter.
     */
    public int animState;
    public int mp;
    public boolean sitting;
    public boolean hovering;
    /**
     * While non-zero, tickActor shows only a periodic effect and skips regeneration, the camera,
     * movement and the state step. A value of 32 also blocks useSkill.
     */
    public int freezeTime;
    public int attackTimer;
    /**
     * clearPendingAttack cancels this first. Only when nothing was pending does it zero
     * freezeTime.
     */
    public boolean freezePending;
    public int animIndex;
    public boolean effectActive;
    /**
     * The ground item that findTarget chose and releaseOwner drops.
     */
    public GroundItem npcFocus;
    public long lastTick;
    boolean held;
  /*-----------------------------------------------------------------------------
    Core fields
-----------------------------------------------------------------------------*/
  public MapItem itemFocus;
    int holdTicks;
    public boolean casting;
    public boolean canRespawn;
    /**
     * A value of -100 suppresses the floating damage text in takeDamage unless forceShow is set.
     */
    public int cooldown;
    public boolean waitingRevive;
    public boolean unflagged;
    /**
     * Set to 6 by a damaging takeDamage or by playHitReaction, and counted down by updateTimers.
     * While it is above 0, drawSkillSprite uses the hurt offsets.
     */
    public byte hurtTimer;
    public boolean chatting;
    public boolean active;
    String mobName;
    /**
     * When takeDamage lands on a lifted fighter, it clears the flag and walks the fighter back to
     * groundX and groundY.
     */
    public boolean lifted;
    public int attackCount;
    public boolean hidden;
    public boolean moving;
    boolean bold;
    public boolean sleeping;
    public boolean busy;
    /**
     * snapToGrid copies posX here. drawShadow2 draws the shadow at this x.
     */
    public int groundX;
    public int anchorA;
    /**
     * The start of the charge and levitation holds and of the once-a-second heal while the toggle
     * skill is on.
     */
    public long lastAttackMs;
    public Owner owner;
    public long animPercent;
    public int anchorB;
    /**
     * Counts idle ticks. updateAggro raises it, and updatePhysics, updateMovement, updateMount,
     * draw and updateAirborne zero it. updateCharge and the stuck-hover test in updateState read
     * it.
     */
    int drawCount;
    Fighter lastTarget;
    public int xDelta;
    Monster lastVictim;
    public boolean selected;
    int healCooldown;
  /**
   * Set through setTargetPos. On its next full step tickActor runs resetState with these
   * coordinates and zeroes both. While either is non-zero, findTarget ignores other fighters.
   */
  public short knockX;
    public short knockY;
  /**
     * Used as the vertical step per tick: negative values rise and positive values fall, as posY
     * += speedY shows.
     */
  public int speedY;
    public ChatBox chatBox;
    public int headStyle;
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
    public int speed = 4;
    public String text = "";
    public int bodyOffsetY = 16;
    public Menu skill = new Menu("vSkill");
    public boolean alive = true;
    BuffEffect activeEffect = null;
    public boolean countdownDisabled = false;
    public boolean countdownPaused = false;
    public boolean countdownStarted = false;
    public boolean attackCountdownStarted = false;
    public boolean transformed = false;
    public int pendingHeadStyle = -1;
    public int pendingBodyStyle = -1;
    public int pendingEffectCount = -1;
    public int pendingAccessoryStyle = -1;
    /**
     * Victims that were set from outside this class. prepareSkillTargets turns them into
     * HitEffects for a non-player and then nulls the array.
     */
    public Monster[] mobs;
    public int bonusHp;
    public int bonusMp;
    public int frameIndex3;
    public boolean frozen;
    public byte skillSet;
    public int effectAX;
    public int mountSpeed;
    public int effectBX;
    public int effectCX;
    public int effectAY;
    public int effectBY;
    public int effectCY;
    public int maxMp;
    /**
     * The side given to setSkill: 0 picks primaryFrames and any other value picks secondaryFrames
     * in getSkillSprites.
     */
    public int facingSide;
    public boolean blocked;
    public boolean mounted;
    public boolean inParty;
    public boolean pkMode;
    public boolean trading;
    private boolean initialized;
    public boolean canAttack2;
    public boolean isBot;
    public FloatingLabel ai;
    public int expRate;
    /**
     * Only tested for 10, in state 6 and in the non-player waypoint code, where it keeps a drift
     * or skips to the next waypoint.
     */
    int moveStep;
    public int tickCount;
    public int waitTicks;
    public int hitCount;
    public int spriteId;
    public int deathTimer;
    public int effectTimer;
    /**
     * Cleared by setSkill and set after the attack report, so prepareSkillTargets sends at most
     * one report per skill.
     */
    private boolean targetsSent;
    /**
     * findTarget sets it to 200 whenever a skill, aura or projectile is running, and it counts
     * down by one on each call after that.
     */
    int targetScanDelay = 0;
    public int damageDealt;
    public int anchorY;
    public int anchorC;
    public ShopData shopData;
    public int state1;
  public static boolean walkingToRest;
  public static boolean statusChanged;
  public Item[] items;
  public int mountOffsetX;
  public Item[] bonusItems;
  public int mountOffsetY;
  public int anim4;
  public byte formState;
  public int anim5;
  public byte actionStatus;
  public boolean lockedOnTarget;
  public byte faction;
  public int prevPosY;
	public byte moveSpeed = 1;
  /**
   * anchorX and anchorY hold the last position treated as reported. Code that moves the fighter
   * compares against them to decide whether to send a position update.
   */
  public int anchorX;
  /**
   * The warp target stored by queueMove. tickActor applies it on its next call.
   */
  short pendingX;
  short pendingY;
  public OwnerInfo ownerInfo;
  byte pendingOffset;
  public long exp;
  boolean underEffect;
  public long maxExp;
  public MapItem mapItem;
  public boolean channeling;
  public int honor;
  public boolean teleported;
  public boolean charging;
  public boolean inGuild;
  public boolean incapacitated;
  public boolean inTrade;
  short mobLevel;
  short scoreMax;
  public int guildId;
  public int partyId;
  short score;
  public AttackData attackData;
  public int partyRole;
  public long lastTickMs;
  public byte titleRank;
  public boolean online;
  private boolean skillPainted;
    public boolean marked;
  public boolean flying;
  public PathNode path;
  public int remainingCasts;
    public MenuItem effectFrames;
  public GroundItem groundItem;
  public int buffTime;
  private boolean active3;
  public int skillPoints;
  public MenuItem menuItem;
  public int potionCount;
  public boolean canJump;
  public int headPart;
  public int bodyPart;
  public int extraPart;
  public int accessoryPart;
  public int mountFrame;
  public int mountTransform;
  public int jumpType;
  /**
   * With the matching pkTargetId, canAttack compares these with other fighters' charId. -9999
   * means unset, and any negative value is ignored.
   */
  public int duelTargetId = -9999;
  public int pkTargetId = -9999;
  public boolean summonActive = false;
  public boolean disabled = false;
  public boolean summoning = false;
  boolean pendingMove = false;
  int pendingTicks = 0;
  public int savedHeadPart = -1;
  public int savedBodyPart = -1;
  public int savedEffectCount = -1;
  public int savedExtraPart = -1;
    public static Vector fighterPool = new Vector();

    public int extraStat;
    public int baseStat;
    public byte specialForm;
    public int bonusStat;
    public byte statusCode;
    public boolean showTargetLine;
    public int limitStat;
    public int mountX;
    public long levelPercent;
    boolean counting;
    public boolean resting;
	public boolean ready;
    boolean invisible;
    /**
     * The after-image spot and duration. setPosition sets them, tickActor counts hitTimer down,
     * and renderFrontEffects draws the flicker.
     */
    public int hitX;
    public int hitY;
    public int hitTimer;
    public boolean cameraTarget;
    public boolean toggled;
    public Overlay overlay;
    /**
     * While set, renderFrontEffects draws nothing. sendStop clears it.
     */
    private boolean vanished;
    public int auxIndex;
    public boolean highlighted;
    int previousState;
    public int auxLevel;
    public int auxTimer;
    public int auxState;
    public int auxCount;
    public boolean pinned;
    public MenuItem subMenuItem;
    public boolean muted;
    public boolean paused;
    public int legPart;
    /**
     * When it is 0 or more, drawFighterSprites requests that back effect's sprite frames once and
     * draws them behind the body when they arrive.
     */
    public int backEffectId;
    public int race;
    public int auxType;
    public EffectSequence skillEffect;
    public int auxValue;
    public EffectSequence attackSprite;
    public Menu skillLabel = new Menu("vSkillFight");
    public Menu effectLabel = new Menu("vEff char");
    public int lastHitX = -9999;
    public int lastHitY = -9999;
    public boolean effectPending = false;
    public boolean effectShown = false;
    public boolean effectQueued = false;
    public int selectedIndex = -1;
    public int shadowX;

    public Item[] boxItems;

    public long lastSpecialMs = 0L;
    public static boolean exitHandled;
    public int baseX;
    public int baseY;
    public EffectBase[] itemSlots;
    public int wanderRadius;
    public boolean attached;
    public int skillIndex;
    byte warpType;
    public long lastSeenMs;
    public boolean burstPending;
    public int facingDir;
    public boolean rooted;
    /**
     * Each tick tickActor forces frame 23 and counts this down. In state 6 it also holds frame 0.
     */
    public byte stunTicks;
    public boolean dead;
    public byte flashTimer;
    /**
     * The hp bar value shown on screen. tickActor eases it down toward hp and raises it to hp at
     * once.
     */
    public int displayHp;
    /**
     * Counted down once a second by tickActor, against the clock in lastTickMs.
     */
    short buffSeconds;
    public byte layer;
    boolean halted;
	public int flashFrame;
    public boolean damageFlash;
    public boolean cameraFollow;
    boolean blinkPhase;
    int bobTimer;
    int moveMode;
    public long lastUpdateMs;
    public boolean ascending;
    public boolean targeted;
    public int hpX;
    public int animIndex3;
    public int damageTaken = 0;
    public String name = "";
    public int noValue = -9999;
    public boolean castPending = false;
    public boolean liftCast = false;
    public boolean levitating = false;
    /**
     * Set by queueMove. While it is set, isOnScreen returns false, and tickActor applies the warp
     * on its next call and then skips the rest of that tick.
     */
    boolean warpPending = false;
    int warpDelay = 0;
    /*-----------------------------------------------------------------------------
    Static data
-----------------------------------------------------------------------------*/
    public static boolean goalReached = false;
    public static boolean goalHandled = false;
  /**
	 * A mountId of customMountBase or above picks an animated mount sprite instead of the fixed mount
	 * sheets.
	 */
  public static short customMountBase = 30000;
    public Item[] equippedItems;
    /**
     * Holds the same values as animCycle. The mount code reads animCycle, not this array.
     */
    public byte[] animTable = new byte[] { 0, 0, 1, 1, 2, 2, 1, 1 };
    public int jumpSpeed;
    public int groundHeight;
    public int cooldown3;
    public int spriteIndex;
    public int money;
    public byte speedMode;
    public boolean aggro;
    public boolean manualControl;
    public boolean rareEquip;
    public boolean specialEquip;
    public boolean ignoreStuck;
	public static engine.DataBlock sharedBlock;
	/**
	 * The three mount phases. updateJump sets mountArriving, moveSprite sets mounted once the
	 * mount reaches the fighter, and checkLanding sets mountLeaving near the ground.
	 */
	public boolean mountArriving;
	public boolean mountLeaving;
	public byte actionType;
	boolean noShadow;
	public model.Profile profile;
	int initTicks;
	public boolean initStarted;
	public boolean followRightSide;
	public int bagIndex;
	public boolean walking;
	public model.Group group;
	public long cooldownEnd;
	public boolean shadowOff;
	int mobFrame;
	public int skinId;
	/**
	 * largeMount selects the 60 px sheets. ridingMonster draws mob template 50 in the front layer
	 * instead of a sheet.
	 */
	public boolean largeMount;
	public boolean ridingMonster;
	public int speedBonus;
	public int weaponId;
	public int x;
	public int y;
	public int actionState;
	public ui.Menu skillFights = new ui.Menu("vSkillFight");
	/**
	 * Cycled by advanceFrame into bodyId, one entry for each front mount draw, to pick the ridden
	 * monster's frame.
	 */
	public int[] monsterFrames = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2};

  static {
    // The returned sprites are not kept, so only whatever loadSprite does as a side effect remains
    // after class initialisation.
    ImageLoader.loadSprite("/mainImage/glass0.png");
    ImageLoader.loadSprite("/mainImage/glass1.png");
    frameTable = new int[][][] { { {0, -13, 34}, {1, -8, 10}, {1, -9, 16}, {1, -9, 45}}, { {0, -13, 35}, {1, -8, 10}, {1, -9, 17}, {1, -9, 46}}, { {1, -10, 33}, {2, -10, 11}, {2, -8, 16}, {1, -12, 49}}, { {1, -10, 32}, {3, -12, 10}, {3, -11, 15}, {1, -13, 47}}, { {1, -10, 34}, {4, -8, 11}, {4, -7, 17}, {1, -12, 47}}, { {1, -10, 34}, {5, -12, 11}, {5, -9, 17}, {1, -13, 49}}, { {1, -10, 33}, {6, -10, 10}, {6, -8, 16}, {1, -12, 47}}, { {0, -9, 36}, {7, -5, 17}, {7, -11, 25}, {1, -8, 49}}, { {0, -7, 35}, {0, -18, 22}, {7, -10, 25}, {1, -7, 48}}, { {1, -11, 35}, {10, -3, 25}, {12, -10, 26}, {0, 0, 0}}, { {1, -11, 37}, {11, -3, 25}, {12, -11, 27}, {0, 0, 0}}, { {0, -14, 34}, {12, -8, 21}, {9, -7, 31}, {0, 0, 0}}, { {0, -12, 35}, {8, -5, 14}, {8, -15, 29}, {1, -9, 49}}, { {1, -9, 34}, {9, -12, 9}, {10, -7, 19}, {0, 0, 0}}, { {1, -13, 34}, {9, -12, 9}, {11, -10, 19}, {0, 0, 0}}, { {1, -8, 32}, {9, -12, 9}, {2, -6, 15}, {0, 0, 0}}, { {1, -8, 32}, {9, -12, 9}, {13, -12, 16}, {0, 0, 0}}, { {0, -10, 31}, {9, -12, 9}, {7, -13, 20}, {0, 0, 0}}, { {0, -11, 32}, {9, -12, 9}, {8, -15, 26}, {0, 0, 0}}, { {0, -9, 33}, {9, -12, 9}, {14, -8, 18}, {0, 0, 0}}, { {0, -11, 33}, {9, -12, 9}, {15, -6, 19}, {0, 0, 0}}, { {0, -16, 31}, {9, -12, 9}, {9, -8, 28}, {0, 0, 0}}, { {0, -14, 34}, {1, -8, 10}, {8, -16, 28}, {0, 0, 0}}, { {0, -8, 36}, {7, -5, 17}, {0, -5, 25}, {0, 0, 0}}, { {0, -9, 31}, {9, -12, 9}, {0, -6, 20}, {0, 0, 0}}, { {2, -9, 36}, {13, -5, 17}, {16, -11, 25}, {0, 0, 0}}, { {1, -9, 34}, {8, -5, 13}, {10, -7, 19}, {0, 0, 0}}, { {1, -13, 34}, {8, -5, 13}, {11, -10, 19}, {0, 0, 0}}, { {1, -8, 32}, {8, -5, 13}, {2, -6, 15}, {0, 0, 0}}, { {1, -8, 32}, {8, -5, 13}, {13, -12, 16}, {0, 0, 0}}, { {0, -9, 33}, {8, -5, 13}, {14, -8, 18}, {0, 0, 0}}, { {0, -11, 33}, {8, -5, 13}, {15, -6, 19}, {0, 0, 0}}, { {0, -16, 32}, {8, -5, 13}, {9, -8, 29}, {0, 0, 0}} };
    autoTarget = false;
  }

  public Fighter() {
    // The field initialiser sets 5, but the constructor overrides it with 6, so a new fighter
    // starts in the state-6 wait instead of the state-5 slide.
    this.state = 6;
  }

  /**
   * Reacts to the current skill frame once per tick. It first ends the skill if its target is down
   * or its frames have run out. It then loads any effect sequences the frame names, spawns a
   * projectile or an aura for the frame's projectileId, builds the hit list on the last frame and,
   * for a non-player, keeps at least 10 px from the target and turns to face it.
   */
  private void updateAttack() {
    int offsetY = 0;
    // Fighters in states 14 and 5 never change their skill state here.
    if (this.state == 14 || this.state == 5)
      return;
    // cancel the running skill once its target has gone down
    if (this.currentSkill != null && ((this.target != null && canAttack(this.target) && this.target.state == 14) || (this.mobTarget != null && this.mobTarget.status == 0))) {
      // Only a non-player gets a new state here: 1 on flag-2 ground, 6 otherwise. A player keeps
      // whatever state it had.
      if (!this.isPlayer) {
        if ((TileMap2.getTileType(posX, this.posY) & 0x2) == 2) {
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
      this.movePoint = null;
      this.aura = null;
      // Ending a skill while off flag-2 ground sets landDelay to 5 ticks.
      if ((TileMap2.getTileType(posX, this.posY) & 0x2) != 2)
        this.landDelay = 5;
    }
    // The second exit fires when the frames are used up and no aura is running. Unlike the first
    // exit, it keeps mobTarget, target, effectList and movePoint, so they carry over to whatever
    // comes next.
    if (this.currentSkill != null && this.aura == null && getSkillSprites() != null && this.frameIndex >= getSkillSprites().length) {
      if (!this.isPlayer) {
        if ((TileMap2.getTileType(posX, this.posY) & 0x2) == 2) {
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
      if ((TileMap2.getTileType(posX, this.posY) & 0x2) != 2)
        this.landDelay = 5;
    }
    FrameOffsets list[] = getSkillSprites();
    // This guard comes after the exits. With no skill frames, or an index outside 0..length-1,
    // nothing below runs, including the non-player spacing at the end.
    if (list == null || this.frameIndex < 0 || this.frameIndex > (list.length - 1))
      return;
    // An effect id of 0 means none. Id n selects GameMap.effectSequences[n - 1] and restarts that
    // slot's timers, so a frame that names a sequence restarts it even while it is playing.
    if ((list[this.frameIndex]).effectAId != 0) {
      this.effectA = GameMap.effectSequences[((list[this.frameIndex]).effectAId - 1)];
      this.effectATime = this.effectAFrame = this.buffTicks = 0;
    }
    if ((list[this.frameIndex]).effectBId != 0) {
      this.effectB = GameMap.effectSequences[((list[this.frameIndex]).effectBId - 1)];
      this.effectBTime = this.effectBFrame = this.effectBIndex = 0;
    }
    if ((list[this.frameIndex]).effectCId != 0) {
      this.effectC = GameMap.effectSequences[((list[this.frameIndex]).effectCId - 1)];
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
          // The vertical nudge applies only when the horizontal gap is at most four times the
          // vertical gap. Example: dx 30 with dy 10 qualifies because 30 is at most 40, while dx
          // 50 with dy 10 keeps offsetY at 0.
          if ((Log.abs(attackable.getX() - this.posX) <= Log.abs(attackable.getY() - this.posY) * 4)) {
            offsetY = (attackable.getY() < this.posY) ? -3 : 3;
            // An elevated Monster overrides the ±3 nudge with a fixed -20.
            if (attackable instanceof Monster && ((Monster) attackable).elevated)
              offsetY = -20;
          }
          // The projectile id is the frame id minus 100. It starts at the frame's offsetX minus
          // 10, mirrored by facing: offsetX 30 with facing -1 places it at posX - 20.
          this.buffEffect = new ChatBox(this, effectId - 100, this.currentSkillData, this.posX + ((list[this.frameIndex]).offsetX - 10) * this.facing, this.posY + (list[this.frameIndex]).offsetY + offsetY);
          // The sound follows the active skill's info type. Types other than 1, 3, 5 and 11 play
          // no sound.
          if (this.activeSkill != null) {
            byte skillType = (this.activeSkill.info).type;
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
          // A projectile frame that finds no mob or fighter target ends a cast through
          // clearStatus, but only while isChanneling or isCasting is set.
          clearStatus();
        }
      } else {
        // Ids below 100 index GameMap.effectInfos from 1. The aura's duration is set to 10, and it
        // sits at the frame's offsets without being mirrored by facing.
        EffectInfo info = GameMap.effectInfos[effectId - 1];
        this.aura = new TradeOffer(this, info);
        (this.aura).duration = 10;
        (this.aura).x = this.posX + (list[this.frameIndex]).offsetX;
        (this.aura).y = this.posY + (list[this.frameIndex]).offsetY;
      }
    }
    // Hits are built on the last frame when there is a mob target, when a non-player has a fighter
    // target, or when the player's fighter target is attackable or within the attack box while
    // neither an aura nor a projectile is out.
    if (this.mobTarget != null || (!this.isPlayer && this.target != null)
        || (this.isPlayer && this.target != null && (canAttack(this.target) || hasTargetInRange()) && this.aura == null && this.buffEffect == null)) {
      if (this.frameIndex == list.length - 1) {
        prepareSkillTargets();
        // A single-use skill pushes frameIndex past the end, so the next updateAttack call ends
        // it.
        if (this.isPlayer && this.activeSkill != null && this.activeSkill.info.isSingleUse())
          onHitEnd();
      }
    }
    if (!this.isPlayer) {
      Attackable attackable1 = this.mobTarget;
      if (attackable1 == null) {
        attackable1 = this.target;
        if (attackable1 == null) {
          attackable1 = null;
        }
      }
      // A non-player closer than 10 px steps 10 px away from its target and then faces it.
      // Example: a target 5 px to the right moves posX 10 px to the left.
      if (attackable1 != null) {
        if (Log.abs(attackable1.getX() - this.posX) < 10)
          this.posX = (attackable1.getX() > this.posX) ? (this.posX - 10) : (this.posX + 10);
        if (attackable1.getX() > this.posX) {
          this.facing = 1;
        } else {
          this.facing = -1;
        }
      }
    }
  }

  /**
   * Tests against the camera rectangle, with the top edge 10 px inside the view. Fighters in state
   * 15 and invisible fighters always count as out of view.
   */
  public static boolean isInView(Fighter target) {
    int k = GameMap.cameraX;
    int l = GameState.screenWidth;
    int i1 = GameMap.cameraY;
    int j1 = GameMap.viewHeight;

    if (target.state == 15 || target.isInvisible)
      return false;
    return ((k <= target.posX) && (target.posX <= k + l) && ((i1 + 10) <= target.posY) && (target.posY <= i1 + j1));
  }

  public static Fighter getLocalFighter() {
    // The first call creates the local player with isPlayer and isLocalPlayer set, and the
    // constructor leaves it in state 6. After reset, the next call builds a fresh one.
    if (instance == null) {
      instance = new Fighter();
      instance.isPlayer = true;
      instance.isLocalPlayer = true;
    }

    return instance;
  }

  public static int abs(int i) {
    // Integer.MIN_VALUE maps to itself, because 0 - i overflows back to the same value.
    return (i > 0) ? i : (0 - i);
  }

  public static Fighter getRemoteFighter() {
    if (otherInstance == null) {
      otherInstance = new Fighter();
      otherInstance.isPlayer = false;
    }

    return otherInstance;
  }

  private void resetMotion() {
    // Returns to state 6 with the horizontal speed (attackPower), comboCount and the step and
    // animation counters zeroed.
    this.state = 6;
    this.fallTimer = 0;
    this.attackPower = 0;
    this.comboCount = 0;
    this.stepCount = 0;
    this.animTick = 0;
  }

    /**
     * Runs the local fighter's current task line and updates the map's task UI. A line starting
     * with # is a spawn spec: the # characters are removed and Spawner.spawn runs it with a
     * GroundItem placed at -100,-100, but only while the play state is current. Any other
     * non-empty line goes to the script runner only when runTask is true. The rest of the method
     * sets soft commands, the hint arrow and the stage text from the task step.
     */
    public static void updateTask(boolean runTask) {
        Stance task = getLocalFighter().task;
        // task must be non-null and its index must lie inside lines, or this line throws before
        // any state changes.
        String line = task.lines[task.index];

        if ((line != null) && (line.equals("") == false)) {
            if (line.startsWith("#")) {
                String spawnSpec = Utils.replace(line, "#", "");
                GroundItem entry = new GroundItem(5, 0, -100, -100, 5, GameMap.scripts.table[getLocalFighter().profileIndex][2]);
                entry.posY = -100;
                entry.posX = -100;
                entry.spawnSide = GameMap.scripts.table[getLocalFighter().profileIndex][2];
                entry.health = 5;
                if (GameState.currentState == GameMap.playState) Spawner.spawn(spawnSpec, entry);

            } else if (runTask) {
                GameMap.scripts.run(line, 0);
            }
        }
        GameMap.taskPending = true;
        Log.debug("TASKx " + getLocalFighter().task.step);

        // questStarted becomes true from step 3 on.
        if (getLocalFighter().task.step <= 2) {
            getLocalFighter().questStarted = false;
        } else {
            getLocalFighter().questStarted = true;
        }
        GameMap.getInstance().leftCommand = null;
        // At step 0 the commands are cleared and the hint arrow follows the line index: below 4
        // hides it, 4 shows it with direction 1, and 5 or more restores the right-hand menu
        // command.
        if (task.step == 0) {
            HintBox.visible = false;
            GameMap.getInstance().rightCommand = null;
            GameMap.taskPending = false;
            GameMap.getInstance().leftCommand = null;
            int monsterTask = task.index;
            if (monsterTask < 4) {
                Hud.arrowVisible = false;
                GameMap.arrowDirection = -1;
            }
            if (monsterTask == 4) {
                GameMap.arrowDirection = 1;
                Hud.arrowVisible = true;
            }
            if (monsterTask >= 5) GameMap.getInstance().rightCommand = GameMap.getInstance().menuCommand;
        }
        if (task.step == 1) GameMap.taskPending = true;
        // From step 1 on, the right command is the menu and the left command is cancel. Step 1
        // keeps taskPending set.
        if (task.step >= 1) {
            GameMap.getInstance().rightCommand = GameMap.getInstance().menuCommand;
            GameMap.getInstance().leftCommand = GameMap.getInstance().cancelCommand;
        }
        if (task.step >= 0) {
            Scene.taskActive = true;
        } else {
            Scene.taskActive = false;
        }
        // Steps below 12 select earlyStage and 12 or more select lateStage. The same text is
        // copied into stages[0].
        if (task.step < 12) {
            GameState.scene.stage = Strings.earlyStage;
        } else {
            GameState.scene.stage = Strings.lateStage;
        }
        GameState.scene.stages[0] = GameState.scene.stage;

        // This reads instance directly, which is safe here because getLocalFighter already ran at
        // the top. Past step 10 a record store entry is written on every call.
        if (instance.task.step > 10) {
            RecordStore.writeString("fake", "aa");
        }
    }

    /**
     * State 5: an arcing slide to destX and destY. It lifts 9 px on the first tick, then 8, 7 and
     * so on down to 3 px on tick 7. After that y and x each close a quarter of their gap per tick.
     * Once within 4 px horizontally and 10 px vertically the fighter snaps to the target and
     * becomes state 14, and the player notifies GameMap and syncs.
     */
    private void animateMove() {
        hasMoved = false;
        // A running toggle skill (dirty) is switched off first, with a sound and state 3 sent to
        // the server.
        if (dirty) {
            dirty = false;
            SoundManager.getInstance().play();
            GameClient.getInstance().sendState((byte) 3);
        }
        animTick++;
        // Example: from posX 100 toward destX 180 the x steps are 120, 135, 146, 154 and so on.
        // Integer division stops shrinking a gap of 3 (3/4 is 0), and the snap test below catches
        // exactly that case.
        posX = posX + ((destX - posX) / 4);
        if (animTick > 7) posY = (posY + ((destY - posY) / 4));
        else posY = (posY + (animTick - 10));
        if (Log.abs(destX - posX) < 4 && Log.abs(destY - posY) < 10) {
            posX = destX;
            posY = destY;
            state = 14;
            if (isPlayer) {
                GameMap.getInstance().onJumpFinished();
                GameClient.getInstance().sync();
            }
        }
        animFrame2 = 23;
    }

    /**
     * State 16: the same arc as animateMove, aimed at the rest point that moveToRestPoint set. It
     * also clears touch input, key input and movePoint on every tick. On arrival the fighter
     * stands in state 1, destY is zeroed, returningToPlatform is cleared and the client syncs.
     */
    private void snapToTarget() {
        TouchInput.reset();
        GameState.resetInput();
        movePoint = null;
        animTick++;
        posX = posX + ((destX - posX) / 4);
        if (animTick > 7) posY = (posY + ((destY - posY) / 4));
        else posY = (posY + (animTick - 10));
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
        // Only the local instance is dropped. otherInstance and all statics stay.
        instance = null;
    }

    private void checkGround() {
        boolean noGround = false;
        int offset = 0;
        // Probes downward in 24 px steps at offsets 0 to 144, seven probes in all. Ground is a
        // flag-2 tile or the map's last tile row. When ground is found, floatOffset is left
        // unchanged.
        while (true) {
            // Nothing solid within 150 pixels below: float.
            if (offset >= 150) {
                noGround = true;
                break;
            }
            if ((TileMap2.getTileType(posX, posY + offset) & 2) == 2 || posY + offset > TileMap2.tmHeight * TileMap2.tileSize - 24) {
                break;
            }
            offset += 24;
        }
        if (noGround) {
            floatOffset = 40;
        }
    }

    /**
     * Draws a non-player's name and markers above its head. A fighter with isPlayer set draws
     * nothing here, and the method also draws nothing when active2 is set or on map 113 at y 360
     * and below.
     */
    private void drawLabel(Graphics graphics) {
        int offset = (this.height + 5);
        if ((active2) && (isPlayer == false)) {
            return;
        }
        if ((isPlayer == false) && (TileMap2.mapId == 113) && (posY >= 360)) {
            return;
        }
        if ((isPlayer == false)) {
            int inParty;
            boolean elite = false;
            boolean boss = false;
            byte currentKind = kind;

            // This reads instance.party directly. A fighter whose groupId equals that party's id
            // is treated as a party member.
            Party party = instance.party;
            if (party != null && groupId == party.id) {
                inParty = 1;
            } else {
                inParty = 0;
            }

            // kind 3 or 5 marks an elite name and kind 4 a boss name.
            if ((currentKind == 3) || (currentKind == 5)) {
                elite = true;
            }
            if (currentKind == 4) {
                boss = true;
            }

            // The prefixes are stripped from the name itself and remembered in flags, so each
            // is removed once; a name starting "$#" loses both in one call.
            if (this.name.startsWith("$")) {
                this.name = this.name.substring(1);
                this.vipName = true;
            }
            if (this.name.startsWith("#")) {
                this.name = this.name.substring(1);
                this.markedName = true;
            }

            if ((getLocalFighter().target != null)) {
                if ((getLocalFighter().target.equals(this))) {
                    offset += 5;
                    drawTargetMarker(graphics, this.posX, this.posY - offset + 3);
                }
            }

            // offset grows upward from the feet: height plus 5, plus 5 more when the local fighter
            // targets this one, plus one font line, plus 10 when canCounter is set. The name is
            // drawn at posY - offset.
            offset += Font.baseFont.getHeight();
            Font font = Font.defaultFont;
            if (this.canCounter) offset += 10;
            // Font priority is a prefixed name first, then elite, then boss, then party.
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
            // Non-party names appear while autoMove is true (no one is crowding) or for elite and
            // boss fighters. A party member's name shows only while the local fighter targets it,
            // or, with a marker, while it has no target of its own.
            if (((this.autoMove) || (elite == true) || (boss == true)) && (inParty == 0)) {
                font.drawString(graphics, this.name, this.posX, this.posY - offset, 2, Font.outlineStyle);
                offset += Font.baseFont.getHeight();
            }
            if ((inParty == 1)) {
                if ((getLocalFighter().target != null) && (getLocalFighter().target.equals(this))) {
                    font.drawString(graphics, this.name, this.posX, this.posY - offset, 2, Font.outlineStyle);
                } else if ((this.target == null)) {
                    font.drawString(graphics, this.name, this.posX - 10, this.posY - offset + 3, 0, Font.partyStyle);
                    drawTargetMarker(graphics, this.posX - 16, this.posY - offset + 10);
                }
            }
        }
    }

    /**
     * Draws one sprite for each live HitEffect at its victim. Monsters are lifted 60, 50 or 40 px
     * according to their class, and fighters are drawn at their feet. It then draws the current
     * effectA2 and effectB2 frames at the fighter, without mirroring by facing.
     */
    private void drawEffects(Graphics graphics) {
        if (!(effectList == null)) {
            for (int index = 0; index < effectList.length; index++) {
                if (effectList[index] != null) {
                    if (effectList[index].monster != null) {

                        int gofx = effectList[index].monster.y;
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
        if (this.effectIndexA >= 0 && this.effectA2 != null) {
            Painter.drawSprite(graphics, this.effectA2.frames[effectIndexA].imageId, posX + this.effectA2.frames[effectIndexA].offsetX, posY + this.effectA2.frames[effectIndexA].offsetY, 0, Palette.effectAnchor);
        }
        if (this.effectIndexB >= 0 && this.effectB2 != null) {
            Painter.drawSprite(graphics, this.effectB2.frames[effectIndexB].imageId, posX + this.effectB2.frames[effectIndexB].offsetX, posY + this.effectB2.frames[effectIndexB].offsetY, 0, Palette.effectAnchor);
        }
    }

    /**
     * Draws the status icon iconId above the head when iconState is neither 0 nor -1. During
     * frames 11 to 19 of each 20-frame cycle it bobs by (frameCount % 4) / 2, which is 0 or 1 px.
     * With facing 1 it moves 10 px left and uses transform 2.
     */
    private void drawShadow(Graphics graphics) {
        int sprite = iconId;
        int x = posX;
        int y = posY;
        int bob;
        if (facing == 1) {
            if (iconState == 0 || iconState == -1) return;
            sprite = iconId;
            x = posX - 10;
            if ((GameState.frameCount % 20) > 10) bob = (GameState.frameCount % 4) / 2;
            else bob = 0;
            y = posY - height - 30 + bob;
            Painter.drawSprite(graphics, sprite, x, y, 2, 0);
        } else {

            if (iconState == 0 || iconState == -1) return;
            sprite = iconId;
            x = posX;
            if ((GameState.frameCount % 20) > 10) bob = (GameState.frameCount % 4) / 2;
            else bob = 0;
            y = posY - height - 30 + bob;
            Painter.drawSprite(graphics, sprite, x, y, 0, 0);
        }

    }

    /**
     * Draws the body through drawFighterSprites unless active2 is set. An active2 player instead
     * gets a fixed sprite that switches to a second image when frameCount % 50 is 48. An exception
     * while drawing the body skips the status icon as well.
     */
    private void drawIcon(Graphics graphics) {
        try {
            if (active2 == false) {
                drawFighterSprites(graphics, posX, posY + bobOffset, facing, animFrame2, true);
            } else if (isPlayer) {

                if ((GameState.frameCount % 50) != 48 && (GameState.frameCount % 50) != 90) {
                    Painter.drawSprite(graphics, 1195, posX, posY - 18, 0, Palette.effectAnchor);

                } else {
                    Painter.drawSprite(graphics, 1196, posX, posY - 18, 0, Palette.effectAnchor);
                }
            }
        } catch (Exception e) {
            return;
        }
        try {
            if (showStatusIcon) Painter.drawSprite(graphics, 290, posX, posY, 0, Graphics.BOTTOM | Graphics.HCENTER);
        } catch (Exception e) {
        }
    }

    private void updateVisibility() {
        // Every 20 frames, while health is 0 or more, autoMove is recomputed. It becomes false
        // when another fighter stands on the same row within 35 px, when one is 1 to 31 px higher
        // and within 24 px horizontally, or when a ground item is on the same row within 24 px.
        if ((((GameState.frameCount % 20) == 0) && (health >= 0))) {
            autoMove = true;

            for (int index = 0; index < GameMap.charMenu.size(); index++) {
                Fighter other = null;
                // An element that is not a Fighter makes the cast throw. The catch leaves other as
                // null, so that element is skipped.
                try {
                    other = (Fighter) GameMap.charMenu.elementAt(index);
                } catch (Exception e) {
                }
                if (other != null && other.equals(this) == false) if ((((other.posY == posY) && (Log.abs(other.posX - posX)) < 35) || (((posY - other.posY) < 32) && ((posY - other.posY) > 0) && (Log.abs(other.posX - posX)) < 24))) autoMove = false;
            }
            for (int index = 0; index < GameMap.groundItems.size(); index++) {
                Fighter item = null;
                try {
                    item = (GroundItem) GameMap.groundItems.elementAt(index);
                } catch (Exception e) {
                }


                if (item != null && item.posY == posY && Log.abs(item.posX - posX) < 24) {
                    autoMove = false;
                }
            }

        }
    }

    /**
     * Moves pet rather than any projectile. Once petDelay reaches 0, the pet eases a quarter of
     * its gap each tick toward a point 30 px behind the fighter and 60 px above it, and takes the
     * fighter's facing. Example: posX 200 with facing 1 aims the pet at x 170.
     */
    private void updateProjectile() {
        if (petDelay != 0) petDelay--;
        if (petDelay == 0) {
            pet.targetX = (facing == 1 ? posX - 30 : posX + 30);
            pet.targetY = posY - 60;
            pet.x = pet.x + ((pet.targetX - pet.x) / 4);
            pet.y = pet.y + ((pet.targetY - pet.y) / 4);
            pet.facing = facing;
        }
    }

    private void drawAuraOverlay(Graphics graphics) {
        // Runs only while standing (state 1 or 6), unpaused, and once auraStartTime has passed.
        // drawAnimation pushes auraStartTime 1.5 s ahead while the fighter is not standing, so the
        // overlay appears 1.5 s after the fighter stops.
        if (((state == 1) || (state == 6)) && (GameState.scene.paused == false) && ImageLoader.now() - auraStartTime > 0 && !specialAura) {
            if (level >= 16) {
                int spriteId;
                // The sprite follows level: 19 to 21, 22 to 24, and 25 and up each get their own
                // sheet, while 16 to 18 draw nothing.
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
                    if (entry == null) {
                        Painter.load(spriteId);
                    } else {
                        // The sheet holds four rows, each a quarter of its height, and the row
                        // changes every 4 frames. A sheet that is not loaded yet is requested from
                        // Painter and skipped for that frame.
                        int frame = GameState.frameCount / 4;
                        int frameHeight = Graphics.getImageHeight(entry.image) / 4;
                        graphics.drawRegion(entry.image, 0, frameHeight * (frame % 4), Graphics.getImageWidth(entry.image), Graphics.getImageHeight(entry.image) / 4, 0, posX, posY + 2, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
            }
        }
    }

    /**
     * The level aura under a standing fighter. A specialAura fighter cycles strongAuraFrames,
     * level 14 cycles basicAuraFrames and level 15 cycles strongAuraFrames, advancing one image
     * every 2 frames over indices 0 to 6. Levels 19 to 21 also draw a sprite sheet the same way
     * drawAuraOverlay does. Leaving states 1 and 6 re-arms the timer and the hit marks.
     */
    private void drawAnimation(Graphics graphics) {
        Image image = null;
        if (((state == 1) || (state == 6))) {
            if ((GameState.scene.paused == false)) {
                if (ImageLoader.now() - auraStartTime > 0) {
                    if (specialAura) {

                        if ((GameState.frameCount % 2) == 0) {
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
                                // Both time tests hold whenever this point is reached, because the
                                // enclosing test already requires the current time to be past
                                // auraStartTime. The first pass therefore clears both flags and
                                // spawns one set of marks.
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
                                    GameState.getEffects().spawn(-1, posX + 8, posY);
                                    GameState.getEffects().spawn(1, posX - 8, posY);
                                    this.showHitMark(1);
                                }

                            }

                        }

                        if (level == 14) {
                            if ((GameState.frameCount % 2) == 0) {
                                frameIndex2++;
                            }
                            if (frameIndex2 > 6) {
                                frameIndex2 = 0;
                            }
                            image = GameState.basicAuraFrames[frameIndex2];
                        } else if (level == 15) {
                            if ((GameState.frameCount % 2) == 0) {
                                frameIndex2++;
                            }
                            if (frameIndex2 > 6) {
                                frameIndex2 = 0;
                            }
                            image = GameState.strongAuraFrames[frameIndex2];
                        } else if (level >= 16) {
                            int spriteId;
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
                                    int frame = GameState.frameCount / 4;
                                    int frameHeight = Graphics.getImageHeight(entry.image) / 4;
                                    graphics.drawRegion(entry.image, 0, frameHeight * (frame % 4), Graphics.getImageWidth(entry.image), Graphics.getImageHeight(entry.image) / 4, 0, posX, posY + 2, Graphics.BOTTOM | Graphics.HCENTER);
                                }
                            }

                        }

                    }
                }
            }
        } else {
            // In any other state the aura restarts 1.5 s from now, and both hit marks become
            // pending again.
            auraStartTime = ImageLoader.now() + 1500;
            secondHitPending = true;
            firstHitPending = true;
        }

        if (!(image == null)) {
            graphics.drawImage(image, posX, posY + 9, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Steps every HitEffect once per tick. On an entry's first tick its victim reacts: a monster
     * gets onHit, has its attacker set to this fighter and, when the attacker is a player,
     * receives a damage figure; a fighter with health 0 or more plays its hit reaction. Both kinds
     * spawn a hit spark. An entry becomes null once its frame count reaches
     * skillInfo.frames.length, so effectList keeps its length and holds null gaps.
     */
    private void advanceEffects() {
        HitEffect effect;
        if (!(effectList == null)) {
            for (int index = 0; index < effectList.length; index++) {
                if (!(effectList[index] == null)) {
                    if (!(effectList[index].monster == null)) {
                        if (effectList[index].started == false) {
                            effectList[index].monster.onHit();
                            effectList[index].monster.attacker = this;
                            if (isPlayer) {
                                // The figure is half the local fighter's attackPower minus
                                // attackPower * r / 100, where r comes from Utils.random(11).
                                // Example: attackPower 200 with r 5 gives 100 - 10 = 90.
                                effectList[index].monster.damage = ((getLocalFighter().attackPower / 2) - (getLocalFighter().attackPower * Utils.random(11)) / 100);
                            }
                            // The spark sits at half the monster's height, or at its head offset
                            // plus 20 when it has one.
                            int lift = effectList[index].monster.height >> 1;
                            if (effectList[index].monster.hasHeadOffset()) {
                                lift = effectList[index].monster.getHeadOffset() + 20;
                            }
                            GameMap.spawnHitSpark(effectList[index].monster.x, effectList[index].monster.y - lift, facing);
                            effect = effectList[index];
                            effect.started = true;
                        }
                    } else if (effectList[index].fighter != null) {
                        if (effectList[index].started == false) {

                            if (effectList[index].fighter.health >= 0) {
                                effectList[index].fighter.playHitReaction();
                            }
                            GameMap.spawnHitSpark(effectList[index].fighter.posX, effectList[index].fighter.posY - (effectList[index].fighter.height >> 1), facing);
                            effect = effectList[index];
                            effect.started = true;
                        }
                    }
                    effect = effectList[index];
                    effect.frame++;
                    if (effectList[index].frame >= effectList[index].skillInfo.frames.length) {
                        effectList[index] = null;
                    }
                }
            }
        }

        // effectA2 and effectB2 advance every second frame and return to idle (-1 and null) after
        // their last frame.
        if (this.effectIndexA >= 0 && this.effectA2 != null) {
            if ((GameState.frameCount % 2) == 0) {
                this.effectIndexA++;
                if (this.effectIndexA >= this.effectA2.frames.length) {
                    this.effectIndexA = -1;
                    this.effectA2 = null;
                }
            }
        }

        if (this.effectIndexB >= 0 && this.effectB2 != null) {
            if ((GameState.frameCount % 2) == 0) {
                this.effectIndexB++;
                if (this.effectIndexB >= this.effectB2.frames.length) {
                    this.effectIndexB = -1;
                    this.effectB2 = null;
                }
            }
        }

    }

    private void clearPending() {
        // Detaches pendingAction and disposes of it. The walking code calls this when a walk to
        // movePoint ends.
        if (pendingAction != null) {
            MenuItem item = pendingAction;
            pendingAction = null;
            item.dispose();
        }
    }

    /**
     * Applies a hit of damage to hp and mpLoss to mp, shows floating text and sends
     * packet 80 on every call, including misses. Both values are clamped at zero from below only,
     * so negative damage raises hp with no cap at maxHp.
     */
    public void takeDamage(int damage, int mpLoss, boolean critical, boolean forceShow) {
        this.active = critical;

        this.unflagged = forceShow;

        Log.info("CHP= " + this.hp + " dame -= " + damage + " HP FULL= " + this.maxHp);
        this.hp -= damage;
        this.mp -= mpLoss;
        // Every hit, misses included, sets GameMap's selecting and attacking flags and zeroes
        // their indices.
        GameMap.getInstance().selecting = true;
        GameMap.getInstance().selectIndex = 0;
        GameMap.getInstance().attacking = true;
        GameMap.getInstance().attackIndex = 0;
        if (this.hp < 0) {
            this.hp = 0;
        }
        if (this.mp < 0) {
            this.mp = 0;
        }
        // Text is shown when forceShow is set, or otherwise only when animFrame2 is not 4 and
        // cooldown is not -100.
        if (forceShow || (!forceShow) && (this.animFrame2 != 4) && (this.cooldown != -100)) {
            String message;
            int textX;
            int textY;
            int color;
            // Damage of 0 or less shows the miss text, in colour 4 for a non-player and colour 7
            // for a player.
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
                // A critical hit shows its number in colour 3, and other hits in colour 0.
                color = (!critical) ? 0 : 3;
                GameMap.showText(message, textX, textY, 0, -2, color);
            }
        }
        if (damage > 0) {
            // hurtTimer lasts 6 ticks and selects the hurt offsets in drawSkillSprite.
            this.hurtTimer = 6;
        }
        PacketSender.send(80, this, 1);
        // A lifted fighter drops back through moveTo. Within 100 px across and 300 px vertically
        // this queues a waypoint; farther away it teleports.
        if (this.lifted) {
            this.lifted = false;
            controlLocked = false;
            this.moveTo((short) this.groundX, (short) this.groundY, 0);
        }
    }

    public void resetCanRespawn() {
        canRespawn = false;
    }

    // Looks up to 30 rows below the fighter for solid ground and aligns to the tile grid.
    public void snapToGrid() {
        this.groundX = this.posX;
        // When the fighter already stands on flag 2, groundY is simply posY.
        if (!TileMap2.checkTile(this.groundX, this.posY, 2)) {
            this.groundY = this.posY;
            int i = 0;
            while (i < 30) {
                i++;
                // Steps one tile at a time. If no ground turns up within 30 tiles, groundY is left
                // 30 tiles below posY and is not aligned to the grid.
                this.groundY += TileMap2.tileSize;
                if (TileMap2.checkTile(this.groundX, this.groundY, 2)) {
                    // Example with 24 px tiles: groundY 130 becomes 120.
                    if (this.groundY % TileMap2.tileSize != 0) {
                        this.groundY -= this.groundY % TileMap2.tileSize;
                    }
                    return;
                }
            }
        } else {
            this.groundY = this.posY;
        }
    }

    /**
     * Uses the first bag item whose template type is 6 by sending its template id in a use-item
     * request. Returns true only when such an item was found and the request sent.
     */
    public boolean castSpecialSkill() {
        boolean flag = false;
        if (this.bagItems != null) {
            for (int i = 0; i < this.bagItems.length; i++) {
                if (this.bagItems[i] != null && this.bagItems[i].template.type == 6) {
                    GameClient.getInstance().sendUseItem((byte) 0, (byte) 1, (byte) -1, this.bagItems[i].template.id);
                    flag = true;
                    break;
                }
            }

        }
        return flag;
    }

    public void removeEffect(int mode, int effectId) {
        // Mode -1 clears every effect. Any other mode removes the first effect with this effectId,
        // searching the list twice.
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
        // Runs when the local fighter is idle (no skill, aura, projectile or chat box) or when a
        // focus list already exists. Because && binds tighter than ||, a non-empty list alone is
        // enough.
        if (getLocalFighter().currentSkill == null && getLocalFighter().aura == null && getLocalFighter().buffEffect == null && getLocalFighter().getPopups() == null || this.focus.size() != 0) {
            this.focus.removeAllElements();
            int left = GameMap.cameraX + 10;
            int right = GameMap.cameraX + GameState.screenWidth - 10;
            int top = GameMap.cameraY + 10;
            int bottom = GameMap.cameraY + GameMap.viewHeight;
            // nextIndex becomes the position just after the current target's entry, so focus moves
            // to the next entry and wraps to index 0 past the end.
            int nextIndex = 0;
            for (int i = 0; i < GameMap.charMenu.size(); i++) {
                Fighter fighter = (Fighter) GameMap.charMenu.elementAt(i);
                if (fighter.state != 15 && !fighter.hidden
                        && left <= fighter.posX && fighter.posX <= right
                        && top <= fighter.posY && fighter.posY <= bottom
                        && fighter.actionIndex != -114) {
                    int mapId = TileMap2.mapId;
                    // On map 129, fighters join the list only while the local fighter is below y
                    // 264.
                    if (mapId != 129 || mapId == 129 && getLocalFighter().posY > 264) {
                        this.focus.addElement(fighter);
                        if (this.target != null && fighter.equals(this.target)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
            }
            // With actionStatus 5, monsters are added after the fighters, and npcFocus and
            // itemFocus are cleared. A monster that GameMap refuses as a target clears mobTarget.
            if (this.isPlayer && canAttackPlayers()) {
                Log.info("co the tan cong nguoi");
                for (int i = 0; i < GameMap.mobMenu.size(); i++) {
                    Monster monster = (Monster) GameMap.mobMenu.elementAt(i);
                    if (!GameMap.getInstance().canAttackMonster(monster)) {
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
                this.npcFocus = null;
                this.itemFocus = null;
            } else {
                // In any other status, map items, monsters other than status 0 and 1, and ground
                // items join the list, each only when inside the view rectangle.
                for (int i = 0; i < GameMap.itemMenu.size(); i++) {
                    MapItem item = (MapItem) GameMap.itemMenu.elementAt(i);
                    if (left <= item.x && item.x <= right && top <= item.y && item.y <= bottom) {
                        this.focus.addElement(item);
                        if (this.itemFocus != null && item.equals(this.itemFocus)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
                for (int i = 0; i < GameMap.mobMenu.size(); i++) {
                    Monster monster = (Monster) GameMap.mobMenu.elementAt(i);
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
                        GroundItem current = this.npcFocus;
                        if (current != null && fighter.equals(current)) {
                            nextIndex = this.focus.size();
                        }
                    }
                }
            }
            // An empty list clears every target reference and turns autoTarget off.
            if (this.focus.size() > 0) {
                int index = nextIndex < this.focus.size() ? nextIndex : 0;
                setTarget(this.focus.elementAt(index));
            } else {
                this.mobTarget = null;
                releaseOwner();
                this.target = null;
                this.itemFocus = null;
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

    public void setTarget(Object obj) {

        // A Monster is stored on this fighter. The other three kinds always go to the local
        // fighter, whichever instance is called. autoTarget is set even when obj matches none of
        // the four types.
        if (obj instanceof Monster) {
            this.mobTarget = (Monster) obj;
            this.releaseOwner();
            this.target = null;
            this.itemFocus = null;
        } else if (obj instanceof GroundItem) {
            getLocalFighter().mobTarget = null;
            getLocalFighter().releaseOwner();
            getLocalFighter().npcFocus = (GroundItem) obj;
            getLocalFighter().target = null;
            getLocalFighter().itemFocus = null;
        } else if (obj instanceof Fighter) {
            getLocalFighter().mobTarget = null;
            getLocalFighter().releaseOwner();
            getLocalFighter().target = (Fighter) obj;
            getLocalFighter().itemFocus = null;
        } else if (obj instanceof MapItem) {
            getLocalFighter().mobTarget = null;
            getLocalFighter().releaseOwner();
            getLocalFighter().target = null;
            getLocalFighter().itemFocus = (MapItem) obj;
        }
        autoTarget = true;
    }

    public void clearPendingAttack() {
        if (this.freezePending) {
            this.freezePending = false;
        } else {
            this.freezeTime = 0;
        }
        this.lastTarget = null;
        this.lastVictim = null;
        // The lock that faceCharacter and faceMonster took ends with the hold.
        this.lockedOnTarget = false;
    }

    /**
     * attackPower acts as horizontal speed and speedY as vertical speed. drawCount is zeroed
     * here on every call, which restarts the updateAggro counter.
     */
    public void updatePhysics() {
        this.drawCount = 0;
        this.animTick++;

        // Facing into a wall stops horizontal motion before the move: flag 4 is probed on the
        // right and flag 8 on the left, both at body height.
        if (this.facing == 1 ? (TileMap2.getTileType(this.posX + this.halfWidth, this.posY - this.bodyOffsetY) & 4) == 4 : (TileMap2.getTileType(this.posX - this.halfWidth, this.posY - this.bodyOffsetY) & 8) == 8) {
            this.attackPower = 0;
        }
        // With the head inside a flag-8192 tile, the fighter starts falling unless it stands on
        // flag 2, in which case posY snaps to the tile row.
        if ((this.posY > this.height) && (TileMap2.checkTile(this.posX, this.posY - this.height + 24, 8192))) {
            if (!TileMap2.checkTile(this.posX, this.posY, 2)) {
                this.state = 4;
                this.animTick = 0;
                this.stepCount = 0;
                this.speedY = 1;
            } else {
                this.posY = TileMap2.getTileY(this.posY);
            }
        }
        this.posX += this.attackPower;
        this.posY += this.speedY;

        if (this.posY < 0) {
            this.speedY = 0;
            this.posY = 0;
        }
        // When resting, losing flag 2 underfoot starts a fall with a push of half speed in
        // the facing direction. With the default of 4 and facing -1, the push is -2.
        if (this.speedY == 0) {
            if ((TileMap2.getTileType(this.posX, this.posY) & 2) != 2) {
                this.state = 4;
                this.attackPower = (this.speed >> 1) * this.facing;
                this.stepCount = 0;
                this.animTick = 0;
            }
        } else if (this.speedY < 0) {
            // Rising speed decays by 1 per tick and skips 0, so upward motion turns straight into
            // a 1 px fall.
            this.speedY += 1;
            if (this.speedY == 0) {
                this.speedY = 1;
            }
        } else {
            // Falling speed grows by 1 every fifth tick and is capped at 3 px per tick.
            if ((this.speedY < 20) && (this.animTick % 5 == 0)) {
                this.speedY += 1;
            }
            if (this.speedY > 3) {
                this.speedY = 3;
            }
            // Reaching a flag-2 tile within 3 px below stops both speeds and sets the fighter on
            // the tile row.
            if ((TileMap2.getTileType(this.posX, this.posY + 3) & 2) == 2) {
                if (this.posY <= TileMap2.getTileY(this.posY + 3)) {
                    this.speedY = 0;
                    this.attackPower = 0;
                    this.posY = TileMap2.getTileY(this.posY + 3);
                }
            }
        }
        // Horizontal speed decays by 1 per tick toward 0 whatever the vertical case.
        if (this.attackPower > 0) {
            this.attackPower -= 1;
        } else if (this.attackPower < 0) {
            this.attackPower += 1;
        }

    }

    public boolean hasTarget() {
        // A monster target always counts. A fighter target counts only while canAttack allows it.
        return (this.mobTarget != null) || ((this.target != null) && (canAttack(this.target)));
    }

    public void resetCasting() {
        this.casting = false;
    }

    public void updateAggro() {
        // Counts idle ticks in drawCount and, below level 14, turns them into effects and packets.
        // Stun, hold, transform, bold, sleep, loading and specialMode 1 all block it.
        if ((this.stunned) || (this.held) || (this.transformed) || (this.bold) || (this.sleeping) || (GameState.isLoading()) || (this.specialMode == 1)) {
            return;
        }
        this.drawCount += 1;
        // From level 9, ticks 40 and 50 spawn landing marks. After tick 50, packets follow
        // classType. Example: a class 1 fighter at level 13 sends packet 132 on frames divisible
        // by 4 and packet 131 on frames divisible by 7.
        if (this.level < 14) {
            if ((this.level >= 9) && (!GameState.paused) && ((this.drawCount == 40) || (this.drawCount == 50))) {
                GameState.getEffects().spawn(-1, this.posX + 8, this.posY);
                GameState.getEffects().spawn(1, this.posX - 8, this.posY);
                showHitMark(1);
            }
            if ((this.drawCount > 50) && (this.level >= 9)) {
                if (this.classType == 0) {
                    if (GameState.frameCount % 25 == 0) {
                        PacketSender.send(114, this, 1);
                    }
                    if ((this.level >= 13) && (GameState.frameCount % 4 == 0)) {
                        PacketSender.send(132, this, 1);
                    }
                }
                if (this.classType == 1) {
                    if (GameState.frameCount % 4 == 0) {
                        PacketSender.send(132, this, 1);
                    }
                    if ((this.level >= 13) && (GameState.frameCount % 7 == 0)) {
                        PacketSender.send(131, this, 1);
                    }
                }
                if (this.classType == 2) {
                    if (GameState.frameCount % 7 == 0) {
                        PacketSender.send(131, this, 1);
                    }
                    if ((this.level >= 13) && (GameState.frameCount % 25 == 0)) {
                        PacketSender.send(114, this, 1);
                    }
                }
            }
        }

    }

    public void releaseHold() {
        this.held = false;
        controlLocked = false;
        holdTicks = 0;
    }

    public void resetBuff() {
        this.effectActive = false;
        this.activeEffect = null;
    }

    public void startCountdown(boolean atk) {
        if (this.countdownDisabled) {
            return;
        }
        GameMap.getInstance().pending = 0;
        // The two variants have separate started flags, so each starts only once. Both zero
        // comboCount and attackCount, set startTime to 50000 and, for a player, set waitingRevive.
        // Only class 1 sends action 4 and plays the sound in the attack variant, while the other
        // variant sends action 4 for any player.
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
                GameMap.getInstance().pending = 0;
                this.waitingRevive = true;
                GameClient.getInstance().sendAction((byte) 4);
            }
            this.countdownPaused = false;
            this.comboCount = 0;
            this.countdownStarted = true;
            this.attackCount = 0;
            this.startTime = 50000;

            TileMap2.checkTile(this.posX, this.posY, 2);
        }
    }

    public int mapSkillId(int skillId) {
        // A linear search of the parallel arrays that returns -1 when no key matches.
        // skillIdValues needs at least as many entries as skillIdKeys.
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
        GameMap.getInstance().pending = 0;
        // The second argument is 1 while the local fighter stands off a flag-2 tile, else 0.
        // activeSkill.index must be a valid index into skillIds.
        getLocalFighter().setSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], !TileMap2.checkTile(getLocalFighter().posX, getLocalFighter().posY, 2) ? 1 : 0);

    }

    public BuffEffect findEffect(int effectId) {
        // Returns the first effect with this id, or null.
        BuffEffect found = null;
        for (int j = 0; j < this.effects.size(); j++) {
            if (((BuffEffect) this.effects.elementAt(j)).effectId == effectId) {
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
        // tickActor uses these on its next full step and then zeroes them.
        this.knockX = targetX;
        this.knockY = targetY;
    }

    // Loads mob 50 from local resources, or asks the server for it when missing.
    public void loadMobResource() {
        if (Monster.templates[50].resource == null) {
            Monster.templates[50].resource = new MobResource();
            // getResourceAsStream is reached through the String class. Whether the /Mob/50 folder
            // exists decides between a local load and a server request. The name is recorded on
            // both paths, and the non-null resource stops later calls from repeating this.
            if ("".getClass().getResourceAsStream("/Mob/" + 50) != null) {
                Monster.templates[50].resource.setData("/Mob/" + 50 + "/data");
                Monster.templates[50].resource.image = ImageLoader.loadImage("/Mob/" + 50 + "/img.png");
            } else {
                GameClient.getInstance().requestMob(50);
            }
            Monster.mobNames.addElement("" + 50);
        }
    }

    // Intentionally empty.
    public void onLeave() {
    }

    public EffectBase findItemSlot(ItemKey key) {
        // Searches the skill menu for the entry whose info id equals key.id, and returns null when
        // there is none.
        EffectBase itemslot = null;
        for (int i = 0; i < this.skill.size(); i++) {
            if (((EffectBase) this.skill.elementAt(i)).info.id != key.id) {
                continue;
            }
            itemslot = (EffectBase) this.skill.elementAt(i);
            break;
        }

        return itemslot;
    }

    /**
     * Automatic targeting, run each tick from tickActor for the player. The boxes are always
     * centred on the local fighter (skillOwner), whichever instance is called. It keeps an
     * auto-chosen target while that target is still in view; otherwise it rescans ground items,
     * map items, monsters and fighters, each within its own box, and stores the max(dx, dy)
     * distance of each kind's nearest candidate in ds. setState then keeps the nearest kind and
     * drops the others.
     */
    public void findTarget() {
            Fighter skillOwner = getLocalFighter();

        // Every tick with a skill, aura or projectile out resets the wait to 200, so scanning
        // resumes 200 calls after the last one ends.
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

        // Scans run only on odd frames, and never while the current fighter target is attackable.
        if ((GameState.frameCount % 2 == 0) || canAttack(target)) return;

        int type = shopData.type;
        // shopData types 0, 1, 3 and 5 raise the top of the attack box 40 px above the head.
        boolean isSwing = (type == 0 || type == 1 || type == 3 || type == 5);
        int swingH = isSwing ? 40 : 0;
        int[] ds = { -1, -1, -1, -1 }; // khoảng cách gần nhất của từng loại target

        int viewMinX = GameMap.cameraX - 10;
        int viewMaxX = GameMap.cameraX + GameState.screenWidth + 10;
        int viewMinY = GameMap.cameraY;
        // The view box reaches 10 px past each side and 10 px below the map view, which ends above
        // the HUD.
        int viewMaxY = GameMap.cameraY + GameState.screenHeight - GameMap.hudHeight + 10;

        // --- 1) Tự auto-target: giữ target cũ nếu vẫn nằm trong vùng nhìn ---
        if (autoTarget) {
            if (mobTarget != null
                    && mobTarget.status != 1
                    && mobTarget.status != 0
                    && mobTarget.x >= viewMinX && mobTarget.x <= viewMaxX
                    && mobTarget.y >= viewMinY && mobTarget.y <= viewMaxY) return;
            if (npcFocus != null
                    && npcFocus.posX >= viewMinX && npcFocus.posX <= viewMaxX
                    && npcFocus.posY >= viewMinY && npcFocus.posY <= viewMaxY) return;
            if (target != null
                    && target.posX >= viewMinX && target.posX <= viewMaxX
                    && target.posY >= viewMinY && target.posY <= viewMaxY) return;
            if (itemFocus != null
                    && itemFocus.x >= viewMinX && itemFocus.x <= viewMaxX
                    && itemFocus.y >= viewMinY && itemFocus.y <= viewMaxY) return;
            autoTarget = false; // target cũ hết vùng -> dò mới
        }

        int pickupL, pickupR, pickupT, pickupB;
        // A type-6 ground item is picked up from within ±20 px across and ±10 px vertically.
        // Anything else uses ±80 and ±30.
        if (npcFocus != null && npcFocus.template.type == 6) {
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
        if (npcFocus == null) {
            for (int i = 0; i < GameMap.groundItems.size(); i++) {
                GroundItem g = (GroundItem) GameMap.groundItems.elementAt(i);
                if (g.state == 15) continue;
                int dx = Math.abs(skillOwner.posX - g.posX);
                int dy = Math.abs(skillOwner.posY - g.posY);
                int d = dx > dy ? dx : dy;
                // The box is rebuilt for each candidate, so after the loop the pickup bounds
                // belong to the last item checked. The itemFocus test below uses those bounds.
                if (g.template.type == 6) {
                    pickupL = skillOwner.posX - 20; pickupR = skillOwner.posX + 20;
                    pickupT = skillOwner.posY - 10; pickupB = skillOwner.posY + 10;
                } else {
                    pickupL = skillOwner.posX - 80; pickupR = skillOwner.posX + 80;
                    pickupT = skillOwner.posY - 30; pickupB = skillOwner.posY + 30;
                }
                if (g.posX < pickupL || g.posX > pickupR || g.posY < pickupT || g.posY > pickupB) continue;
                // ds[1] starts at -1, but the npcFocus == null test takes the first candidate, so
                // -1 is never compared against a distance.
                if (npcFocus == null || d < ds[1]) { npcFocus = g; ds[1] = d; }
            }
        } else {
            // A kept npcFocus that is still inside its box ends the scan with setState(1), which
            // clears monster and fighter targets and itemFocus.
            if (npcFocus.posX < pickupL || npcFocus.posX > pickupR || npcFocus.posY < pickupT || npcFocus.posY > pickupB) {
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
                    if (npcFocus == null || d < ds[1]) { npcFocus = g; ds[1] = d; }
                }
            } else { setState(1); return; }
        }

        // A kept itemFocus that is still inside the pickup box ends the scan with setState(3),
        // which clears the other three references but keeps itemFocus.
        if (itemFocus == null) {
            for (int i = 0; i < GameMap.itemMenu.size(); i++) {
                MapItem m = (MapItem) GameMap.itemMenu.elementAt(i);
                int dx = Math.abs(skillOwner.posX - m.x);
                int dy = Math.abs(skillOwner.posY - m.y);
                int d = dx > dy ? dx : dy;
                // A fresh itemFocus search uses a fixed 48 px square. Rescanning after losing one
                // uses the pickup box instead.
                if (dx > 48 || dy > 48) continue;
                if (itemFocus == null || d < ds[3]) {
                    // In auto mode with the filter on, only type 9 map items can become the
                    // itemFocus.
                    if (GameMap.getInstance().autoLevel != 0 && GameMap.getInstance().isFilterMode()) {
                        if (m.template.type == 9) { itemFocus = m; ds[3] = d; }
                    } else { itemFocus = m; ds[3] = d; }
                }
            }
        } else if (itemFocus.x < pickupL || itemFocus.x > pickupR || itemFocus.y < pickupT || itemFocus.y > pickupB) {
            // A kept itemFocus that has left the pickup box is dropped, and map items are
            // rescanned inside that box.
            itemFocus = null;
            for (int i = 0; i < GameMap.itemMenu.size(); i++) {
                MapItem m = (MapItem) GameMap.itemMenu.elementAt(i);
                int dx = Math.abs(skillOwner.posX - m.x);
                int dy = Math.abs(skillOwner.posY - m.y);
                int d = dx > dy ? dx : dy;
                if (m.x < pickupL || m.x > pickupR || m.y < pickupT || m.y > pickupB) continue;
                if (itemFocus == null || d < ds[3]) {
                    if (GameMap.getInstance().autoLevel != 0 && GameMap.getInstance().isFilterMode()) {
                        if (m.template.type == 9) { itemFocus = m; ds[3] = d; }
                    } else { itemFocus = m; ds[3] = d; }
                }
            }
        } else { setState(3); return; }

        // hitbox đòn đánh của mình (đã cộng swingH)
        int atkBoxL = skillOwner.posX - skillOwner.getHalfWidth() - 10;
        // Example: a skill with halfWidth 20 and halfHeight 15 plus the 40 px swing gives a box 30
        // px to each side, 75 px above posY and 35 px below it, and the cap below trims the bottom
        // to 30 px.
        int atkBoxR = skillOwner.posX + skillOwner.getHalfWidth() + 10;
        int atkBoxT = skillOwner.posY - skillOwner.getHalfHeight() - swingH - 20;
        int atkBoxB = skillOwner.posY + skillOwner.getHalfHeight() + 20;
        if (atkBoxB > skillOwner.posY + 30) atkBoxB = skillOwner.posY + 30;

        if (mobTarget == null) {
            for (int i = 0; i < GameMap.mobMenu.size(); i++) {
                Monster mv = (Monster) GameMap.mobMenu.elementAt(i);
                int dx = Math.abs(skillOwner.posX - mv.x);
                int dy = Math.abs(skillOwner.posY - mv.y);
                int d = dx > dy ? dx : dy;
                // Monsters in status 0 or 1 are never candidates. A kept mobTarget still inside
                // the box ends the scan with setState(0).
                if (mv.status == 0 || mv.status == 1 || mv.x < atkBoxL || mv.x > atkBoxR || mv.y < atkBoxT || mv.y > atkBoxB) continue;
                if (mobTarget == null || d < ds[0]) { mobTarget = mv; ds[0] = d; }
            }
        } else if ((mobTarget.status != 1 && mobTarget.status != 0)
                && mobTarget.x >= atkBoxL && mobTarget.x <= atkBoxR
                && mobTarget.y >= atkBoxT && mobTarget.y <= atkBoxB) {
            setState(0); return;
        } else {
            mobTarget = null;
            for (int i = 0; i < GameMap.mobMenu.size(); i++) {
                Monster mv = (Monster) GameMap.mobMenu.elementAt(i);
                int dx = Math.abs(skillOwner.posX - mv.x);
                int dy = Math.abs(skillOwner.posY - mv.y);
                int d = dx > dy ? dx : dy;
                if (mv.status == 0 || mv.status == 1 || mv.x < atkBoxL || mv.x > atkBoxR || mv.y < atkBoxT || mv.y > atkBoxB) continue;
                if (mobTarget == null || d < ds[0]) { mobTarget = mv; ds[0] = d; }
            }
        }

        // A kept fighter target still inside the box, not in state 15 and without active2, ends
        // the scan with setState(2).
        if (target == null) {
            for (int i = 0; i < GameMap.charMenu.size(); i++) {
                Fighter c = (Fighter) GameMap.charMenu.elementAt(i);
                // While this fighter has a pending knockX or knockY, every fighter candidate is
                // skipped.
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
            for (int i = 0; i < GameMap.charMenu.size(); i++) {
                Fighter c = (Fighter) GameMap.charMenu.elementAt(i);
                if (c.state == 15 || c.active2 || knockX != 0 || knockY != 0) continue;
                int dx = Math.abs(skillOwner.posX - c.posX);
                int dy = Math.abs(skillOwner.posY - c.posY);
                int d = dx > dy ? dx : dy;
                if (c.posX < atkBoxL || c.posX > atkBoxR || c.posY < atkBoxT || c.posY > atkBoxB) continue;
                if (target == null || d < ds[2]) { target = c; ds[2] = d; }
            }
        }

        // Chọn loại target gần nhất: 0=mobTarget, 1=npcFocus, 2=target, 3=itemFocus, -1=không có
        int best = -1;
        // Example: ds {-1, 30, 12, -1} picks 2, the fighter target. The comparison is strictly
        // less than, so ties keep the lower index. With all -1, setState(-1) changes nothing.
        for (int i = 0; i < 4; i++) {
            if (best == -1) { if (ds[i] != -1) best = i; }
            else if (ds[i] < ds[best] && ds[i] != -1) best = i;
        }
        setState(best);

        // This runs after setState, so a player in focus mode drops item and itemFocus targets
        // without the state being recomputed. A mob is kept only if it is focusable.
        if (isPlayer && isFocusMode()) {
            if (mobTarget != null && !mobTarget.focusable) mobTarget = null;
            npcFocus = null;
            itemFocus = null;
        }
    }

    public int getHalfWidth() {
        // With no active skill, both half sizes are 0, which shrinks findTarget's box to ±10 px
        // across.
        return this.activeSkill != null ? this.activeSkill.halfWidth : 0;
    }

    public int getHalfHeight() {
        return this.activeSkill != null ? this.activeSkill.halfHeight : 0;
    }

    public float getMoveFactor() {
        // The volume factor for mount step sounds: 0.1, or 0.05 for a non-player more than 50 px
        // from the local fighter. This reads instance.posX directly.
        float factor = 0.1F;
        if (!this.isPlayer) {
            int distance = Log.abs(instance.posX - posX);
            if (distance < 0 || distance > 50) {
                factor = 0.05F;
            }
        }

        return factor;
    }

    public void handleAutoAttack() {
        // A player that has moved or is blocked turns auto mode off (autoLevel 0). Otherwise a
        // player still cooling down only marks the skill queued, while a non-player, or a player
        // whose cooldown is over, starts the type-10 normal countdown or the type-11 attack
        // countdown.
        if (this.isPlayer && (this.hasMoved || this.blocked)) {
            GameMap.getInstance().autoLevel = 0;
        } else {
            long now = System.currentTimeMillis();
            if (this.isPlayer && now - this.activeSkill.lastUse < this.activeSkill.delay) {
                this.activeSkill.queued = true;
            } else {
                if (this.activeSkill.info.type == 10) {
                    this.startCountdown(false);
                }

                if (this.activeSkill.info.type == 11) {
                    this.startCountdown(true);
                }
            }
        }
    }

    public String getExpString() {
        // levelPercent is in hundredths of a percent: 1234 prints as "+12.34%". levelNames must
        // have an entry at index level.
        return this.levelNames[level] + "+" + this.levelPercent / 100L + "." + String.format("%02d", this.levelPercent % 100L) + "%";
    }

    /**
     * Builds effectList when a skill reaches its last frame. The player hits at most one victim,
     * preferring the fighter target over the mob, and a projectile's skill takes the place of
     * currentSkillData. The attack is reported once per skill unless the skill targets its caster.
     * A non-player consumes the mobs or characters array, nulls it and reports nothing.
     */
    public void prepareSkillTargets() {
        if (this.isPlayer) {
            Skill localSkill = this.currentSkillData;
            if (this.buffEffect != null) {
                localSkill = this.buffEffect.skill;
            }

            if (localSkill != null) {
                Menu localMob = new Menu("vMob");
                Menu localChar = new Menu("vChar");
                if (this.target != null) {
                    localChar.addElement(this.target);
                } else if (this.mobTarget != null) {
                    localMob.addElement(this.mobTarget);
                }

                // For the player the array has length 0 or 1, because at most one list receives an
                // element.
                this.effectList = new HitEffect[localMob.size() + localChar.size()];

                for (int mobIdx = 0; mobIdx < localMob.size(); ++mobIdx) {
                    this.effectList[mobIdx] = new HitEffect();
                    // skillInfos is indexed by templateId - 1.
                    this.effectList[mobIdx].skillInfo = GameMap.skillInfos[localSkill.templateId - 1];
                    // A self-targeted skill leaves monster null, and fighter is not set either, so
                    // advanceEffects only counts that entry's frames.
                    if (!this.isSelfSkill()) {
                        this.effectList[mobIdx].monster = (Monster) localMob.elementAt(mobIdx);
                    }
                }

                for (int charIdx = 0; charIdx < localChar.size(); ++charIdx) {
                    this.effectList[localMob.size() + charIdx] = new HitEffect();
                    this.effectList[localMob.size() + charIdx].skillInfo = GameMap.skillInfos[localSkill.templateId - 1];
                    this.effectList[localMob.size() + charIdx].fighter = (Fighter) localChar.elementAt(charIdx);
                }

                // 2 for a fighter target, which wins as in the lists above, 1 for a mob target, 0
                // for neither.
                int targetType = 0;
                if (this.target != null) {
                    targetType = 2;
                } else if (this.mobTarget != null) {
                    targetType = 1;
                }

                // With no victim at all, clearStatus runs, but the empty effectList is still kept.
                if (localMob.size() == 0 && localChar.size() == 0) {
                    this.clearStatus();
                }

                if (this.isPlayer && !this.isSelfSkill() && !this.targetsSent) {
                    GameClient.getInstance().sendPlayerAttack(localMob, localChar, targetType);
                    this.targetsSent = true;
                }
            }
        } else {
            Skill skill = this.currentSkillData;
            if (this.buffEffect != null) {
                skill = this.buffEffect.skill;
            }

            if (skill != null) {
                if (this.mobs != null) {
                    this.effectList = new HitEffect[this.mobs.length];

                    for (int i = 0; i < this.mobs.length; ++i) {
                        this.effectList[i] = new HitEffect();
                        this.effectList[i].skillInfo = GameMap.skillInfos[skill.templateId - 1];
                        this.effectList[i].monster = this.mobs[i];
                    }

                    this.mobs = null;
                } else if (this.characters != null) {
                    this.effectList = new HitEffect[this.characters.length];

                    for (int i = 0; i < this.characters.length; ++i) {
                        this.effectList[i] = new HitEffect();
                        this.effectList[i].skillInfo = GameMap.skillInfos[skill.templateId - 1];
                        this.effectList[i].fighter = this.characters[i];
                    }

                    this.characters = null;
                }

            }
        }
    }

    /**
     * Starts a skill. currentSkill keeps the requested skill while currentSkillData holds the
     * variant that is painted. side goes to facingSide and chooses the frame set. All three effect
     * slots and their offsets are cleared, speedY is zeroed, and targetsSent is reset so
     * prepareSkillTargets reports the new attack.
     */
    public void setSkill(Skill skill, int side) {
        this.currentSkill = skill;
        Log.log("id= " + skill.id + " SKILL PAINT KHAC NULL");
        Skill paintSkill;
        int index;
        // Skills in the bands 0-6, 14-20, 28-34, 63-69 and 107-109 are drawn with a random variant
        // from their band. The index is random(0, 4 + offset) - 1, clamped to 0..6. Example: id 2
        // calls random(0, 6) and uses skillIds[index].
        if (skill.id >= 0 && skill.id <= 6) {
            index = Log.random(0, 4 + skill.id) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillIds[index];
        } else if (skill.id >= 14 && skill.id <= 20) {
            index = Log.random(0, 4 + (skill.id - 14)) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillIds[14 + index];
        } else if (skill.id >= 28 && skill.id <= 34) {
            // With skillSet 1 the 28-34 band ignores the id: the range becomes random(0, 4), and
            // the painted skill is always skillIds[105].
            index = Log.random(0, 4 + ((this.skillSet == 1 ? 105 : skill.id) - (this.skillSet == 1 ? 105 : 28))) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillIds[(this.skillSet == 1 ? 0 : index) + (this.skillSet == 1 ? 105 : 28)];
        } else if (skill.id >= 63 && skill.id <= 69) {
            index = Log.random(0, 4 + (skill.id - 63)) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillIds[63 + index];
        } else if (skill.id >= 107 && skill.id <= 109) {
            index = Log.random(0, 4 + (skill.id - 107)) - 1;
            if (index < 0) {
                index = 0;
            }
            if (index > 6) {
                index = 6;
            }

            paintSkill = GameMap.skillIds[107 + index];
        } else {
            paintSkill = skill;
        }

        this.currentSkillData = paintSkill;
        this.facingSide = side;
        this.frameIndex = 0;
        this.effectCY = 0;
        this.effectBY = 0;
        this.effectAY = 0;
        this.effectCX = 0;
        this.effectBX = 0;
        this.effectAX = 0;
        this.effectCIndex = 0;
        this.effectBIndex = 0;
        this.buffTicks = 0;
        this.effectA = null;
        this.effectB = null;
        this.effectC = null;
        this.speedY = 0;
        this.targetsSent = false;
    }

  public void dropToGround() {
      // Puts the fighter on the ground at its column (groundYAt plus 12) and enters state 10 with
      // attackPower facing << 2, which is 4 or -4, and speedY 0. With no movePoint, onIdle moves
      // it 4 px once and then starts a fall. prevPosY keeps the height it started from.
      int startY = prevPosY = posY;
      animTick = 0;
      moveX = 0;
      state = 10;
      attackPower = facing << 2;
      speedY = 0;
      int groundPosY = posY = TileMap2.groundYAt(posX, startY) + 12;
      // Report the new position only when the local fighter has drifted far from its anchor
      if (isPlayer && (posX - anchorX != 0 || groundPosY - anchorY != 0)
              && (Log.abs(getLocalFighter().posX - getLocalFighter().anchorX) > 96
                      || Log.abs(getLocalFighter().posY - getLocalFighter().anchorY) > 24)) {
          GameClient.getInstance().sendPosition();
      }
  }

  public void showSpawnEffect() {
      // tickActor returns at once while active3 is set. The effect appears 25 px below posY.
      this.active3 = true;
      EffectManager.add(new BuffEffect(107, posX, posY + 25, 3, 15, 1));
  }

  public void resetBodyPart() {
      // Classes 0 and 2 get 57 and class 1 gets 59. Any other class keeps its bodyPart.
      // resetEffectPart does the same with 58 and 60.
      switch(this.classType) {
          case 0:
          case 2:
            this.bodyPart = 57;
            return;
      case 1:
            this.bodyPart = 59;
      default:
      }
  }

  public boolean isInHitState() {
    return this.actionStatus == 4 || this.actionStatus == 3;
  }

  public void resetEffectPart() {
      switch(this.classType) {
          case 0:
          case 2:
            this.effectCount = 58;
            return;
      case 1:
            this.effectCount = 60;
      default:
      }
  }

  public boolean usesFrame(int frameId) {
      PartSet[] sets = GameMap.partSets;
      // Checks whether any of the 33 frameTable rows makes the head, effectCount or body set show
      // the image frameId. Here slot 0 is read against the head set, slot 1 against the
      // effectCount set and slot 2 against the body set.
      PartSet head = sets[this.headPart];
      PartSet effect = sets[this.effectCount];
      PartSet body = sets[this.bodyPart];
      for(int i = 0; i < Fighter.frameTable.length; ++i) {
          if (frameId == head.frames[Fighter.frameTable[i][0][0]].imageId) {
              return true;
          }

          if (frameId == effect.frames[Fighter.frameTable[i][1][0]].imageId) {
              return true;
          }

          if (frameId == body.frames[Fighter.frameTable[i][2][0]].imageId) {
              return true;
          }
      }

      return false;
  }

  public void resetParts() {
      this.resetAccessoryPart();
      this.resetBodyPart();
      this.resetEffectPart();
  }

  public void resetAccessoryPart() {
      if (this.classType == 0) {
          this.accessoryPart = 0;
      }

  }

  public boolean hasTaskEntry(byte kind) {
      // True when an entry of this kind exists, or when there are no entries at all
      boolean noEntries = true;
      // Null entries are ignored for both outcomes, so a list that holds only nulls also returns
      // true.
      for(int i = 0; i < GameMap.taskEntries.size(); ++i) {
          TaskEntry entry = (TaskEntry)GameMap.taskEntries.elementAt(i);
          if (entry != null) {
              if (entry.kind == kind) {
                  return true;
              }

              noEntries = false;
          }
      }

      return noEntries;
  }

  public void applyStatus(byte effectToBeApplied) {
      // Statuses 4 and 5 are sent to the server by the player and show effect 34, and status 6
      // shows effect 38. Every status sets underEffect, which keeps isOnScreen false. canCounter
      // becomes true for any status except 1; it adds label space, allows type-2 hit marks and
      // makes tickActor send packet 114 every 25 frames.
      this.counter = 0;
      if (effectToBeApplied == 4 || effectToBeApplied == 5) {
          if (this.isPlayer) {
              GameClient.getInstance().sendStatus(effectToBeApplied);
          }

          EffectManager.add(new BuffEffect(34, this.posX, this.posY + 12, 2, 1, -1));
      }

      if (effectToBeApplied == 6) {
          EffectManager.add(new BuffEffect(38, this.posX, this.posY + 12, 2, 1, -1));
      }

      if (this.isPlayer) {
          if (GameState.mainPanel != null) GameState.mainPanel.refresh();
          statusChanged = true;
      }

      this.underEffect = true;
      this.canCounter = effectToBeApplied != 1;
  }

  public Zone findTeleportZone() {
      Stance s = instance.task;
      // Returns the first zone that contains the fighter and is both passable and flagged
      // teleport. A mode-0 task below level 6 disables the search. When ZoneState has an entry for
      // each zone, reaching a locked zone before a match ends the search with null, even if a
      // later zone would match.
      if (s != null && s.mode == 0 && s.level < 6) {
          return null;
      } else {
          int len = TileMap2.zones.size();

          for(byte n = 0; n < len; ++n) {
              Zone z;
              z = (Zone)TileMap2.zones.elementAt(n);
              if (ZoneState.states.size() >= len && !((ZoneState)ZoneState.states.elementAt(n)).unlocked) {
                  return null;
              }

              if (posX >= z.x1 && posX <= z.x2 && this.posY >= z.y1 && this.posY <= z.y2 && z.passable && z.teleport) {
                  return z;
              }
          }

          return null;
      }
  }

  public void faceCharacter(Fighter e) {
      // facing becomes 1 only when e is strictly to the right. lastTarget feeds the target line,
      // and lockedOnTarget blocks useSkill until clearPendingAttack runs.
      this.facing = this.posX < e.posX ? 1 : -1;
      this.lastTarget = e;
      this.lockedOnTarget = true;
  }

  public Zone findPassableZone() {
      Stance s = instance.task;
      // The same scan as findTeleportZone, but it matches passable zones that lack the teleport
      // flag.
      if (s != null && s.mode == 0 && s.level < 6) {
          return null;
      } else {
          int len = TileMap2.zones.size();

          for(byte n = 0; n < len; ++n) {
              Zone z;
              z = (Zone)TileMap2.zones.elementAt(n);
              if (ZoneState.states.size() >= len && !((ZoneState)ZoneState.states.elementAt(n)).unlocked) {
                  return null;
              }

              if (posX >= z.x1 && posX <= z.x2 && this.posY >= z.y1 && this.posY <= z.y2 && z.passable && !z.teleport) {
                  return z;
              }
          }

          return null;
      }
  }

  public void faceMonster(Monster n) {
      this.facing = this.posX < n.x ? 1 : -1;
      this.lastVictim = n;
      this.lockedOnTarget = true;
  }

  public boolean isInBlockedArea() {
      // The bottom 48 px of an open-bottom map always count. Apart from that, flying or blocked
      // fighters are never inside. On map 47 or an open-bottom map, the first zone the fighter
      // stands inside horizontally and above y1 + y2 decides: true unless the map is open-bottom
      // and actionStatus is not 0. Failing that, any non-passable zone that contains the fighter
      // gives true.
      if (TileMap2.isOpenBottom() && this.posY >= TileMap2.pxHeight - 48) {
          return true;
      } else if (this.flying) {
          return false;
      } else if (this.blocked) {
          return false;
      } else {
          int len = TileMap2.zones.size();

          for(byte n = 0; n < len; ++n) {
              Zone z = (Zone)TileMap2.zones.elementAt(n);
              if ((TileMap2.mapId == 47 || TileMap2.isOpenBottom()) && this.posY <= z.y1 + z.y2 && posX > z.x1 && posX < z.x2) {
                  return !TileMap2.isOpenBottom() || this.actionStatus == 0;
              }

              if (posX >= z.x1 && posX <= z.x2 && this.posY >= z.y1 && this.posY <= z.y2 && !z.passable) {
                  return true;
              }
          }

          return false;
      }
  }

  public void setMarked(boolean marked) {
      this.marked = marked;
  }

  public boolean isPvpMap() {
      // canAttack consults this list. On these maps a pkTargetId pairing by itself does not make a
      // fighter attackable.
      switch(TileMap2.mapId) {
          case 1:
          case 10:
          case 17:
          case 22:
          case 27:
          case 32:
          case 38:
          case 43:
          case 48:
          case 72:
              return true;
          default:
              return false;
      }
  }

  /**
   * Calls the mount. moveSprite slides it toward posX at mountSpeed, 30 px per tick, while
   * mountArriving is set. updateJump passes facing as direction and classType as type, and then
   * sets mountArriving.
   */
  public void startJump(int sourceId, int direction, int type) {
      this.mountTransform = direction;
      this.jumpType = type;
      this.mountSpeed = 30;
      // A negative direction starts the jump beyond the right edge of the view, and direction 1
      // starts it 100 pixels left of the view. Any other direction keeps mountTransform as given and
      // leaves mountX and mountOffsetX unchanged.
      if (direction < 0) {
          this.mountTransform = 0;
          this.mountX = GameMap.cameraX + GameState.screenWidth + 50;
          this.mountOffsetX = -20;
      } else if (direction == 1) {
          this.mountTransform = 2;
          this.mountX = GameMap.cameraX - 100;
          this.mountOffsetX = -30;
      }

      this.mountOffsetY = -17;
      // mountY keeps the height the jump started from.
      this.mountY = this.posY;
      this.animIndex = 0;
      this.mountFrame = 0;
      this.mounted = false;
      this.mountLeaving = false;
  }

  public boolean canAttack(Fighter other) {
      boolean allowed = false;
      // Judged from the local fighter's side, whichever instance is asked: its active skill,
      // actionStatus, duel and PK ids, and faction. Skill target type 2, no active skill or a null
      // other give false. other is hostile when both statuses are 3, 1 or 4, when either status is
      // 5, when it is the local duel target, or when there is a PK pairing in either direction off
      // isPvpMap maps. Failing those, it is hostile when the factions are different and both
      // non-zero, or when faction 8 meets any non-zero faction.
      if (other != null && getLocalFighter().activeSkill != null && getLocalFighter().activeSkill.info.targetType != 2) {
          if (getLocalFighter().activeSkill.info.targetType == 4) {
              if (other.state != 14 && other.state != 5) {
                  return allowed;
              }
          }

          // Not hostile unless one of the PvP conditions holds
          if ((other.actionStatus != 3 || getLocalFighter().actionStatus != 3) && getLocalFighter().actionStatus != 5
                  && other.actionStatus != 5 && (getLocalFighter().actionStatus != 1 || other.actionStatus != 1)
                  && (getLocalFighter().actionStatus != 4 || other.actionStatus != 4)
                  && (getLocalFighter().duelTargetId < 0 || getLocalFighter().duelTargetId != other.charId)
                  && (getLocalFighter().pkTargetId < 0 || getLocalFighter().pkTargetId != other.charId || isPvpMap())) {
              int otherPkTarget = other.pkTargetId;
              if ((otherPkTarget < 0 || otherPkTarget != getLocalFighter().charId || isPvpMap())
                      && (getLocalFighter().faction != 8 || other.faction == 0)
                      && (getLocalFighter().faction == 0 || other.faction != 8)
                      && (getLocalFighter().faction == other.faction || getLocalFighter().faction == 0 || other.faction == 0)) {
                  return allowed;
              }
          }

          // A hostile fighter is still refused in states 14 and 5.
          if (other.state != 14 && other.state != 5) {
              allowed = true;
          }
      }

      return allowed;
  }

  public void checkLanding() {
      // Starts the mount leaving once the fighter is within 24 px of groundY. The mountLeaving
      // guard makes this fire once, and anim5 is reset for the next jump distance.
      if (this.groundY - this.posY < 24 && !this.mountLeaving) {
          this.mountArriving = false;
          this.mounted = false;
          this.mountLeaving = true;
          this.anim5 = 0;
      }

  }

  public boolean isOutsideView() {
      return this.posX < GameMap.cameraX || this.posX > GameMap.cameraX + GameMap.viewWidth;
  }

  public void updateJump() {
      // For a player, canJump is recomputed from equipped items on every call and forced off on
      // maps 112, 113, 51 and 103.
      if (this.isPlayer) {
          this.canJump = scanSprites();
          int mapId = TileMap2.mapId;
          if (mapId == 112 || mapId == 113 || mapId == 51 || mapId == 103) {
              this.canJump = false;
          }
      }

      if (this.canJump) {
          // anim4 holds the x where the fighter was last within 20 px of the ground. anim5 holds
          // the horizontal distance from that x and stops updating once it reaches 100.
          if (this.groundY - this.posY <= 20) {
              this.anim4 = this.posX;
          }

          if (this.anim5 < 100) {
              this.anim5 = Log.abs(this.anim4 - this.posX);
          }

          // Example: the fighter left the ground at x 200 and is now at x 275, 40 pixels above
          // ground. anim5 is 75, so the jump starts, and only once, because mountArriving is then
          // set.
          if (this.anim5 >= 70 && this.groundY - this.posY > 30 && !this.mountArriving && !this.mountLeaving) {
              this.startJump(this.charId, this.facing, this.classType);
              this.mountArriving = true;
          }
      }
  }

  public boolean isOnScreen() {
    // The vertical range extends 30 px below the view. A queued warp or any status applied through
    // applyStatus keeps this false.
    return posY >= GameMap.cameraY && posY <= GameMap.cameraY + GameMap.viewHeight + 30 && !isOutsideView() && !warpPending && !underEffect;
  }

  public void saveParts() {
      this.savedHeadPart = this.headPart;
      this.savedBodyPart = this.bodyPart;
      this.savedEffectCount = this.effectCount;
      this.savedExtraPart = this.extraPart;
  }

  @Override
  public int getWidth() {
    // The width reported to Attackable is fixed at 24, independent of the width field. getHeight
    // likewise reports 32 regardless of height.
    return 24;
  }

  public boolean isBasicSkill() {
      // These are the same id bands that setSkill draws random variants for, without 107-109.
      return currentSkill != null && (currentSkill.id >= 0 && currentSkill.id <= 6 || currentSkill.id >= 14 && currentSkill.id <= 20 || currentSkill.id >= 28 && currentSkill.id <= 34 || currentSkill.id >= 63 && currentSkill.id <= 69);
  }

  public void setParts(int head, int body, int effect, int extra) {
      if (head != -1) {
          this.headPart = head;
      }

      if (body != -1) {
          this.bodyPart = body;
      }

      if (effect != -1) {
          this.effectCount = effect;
      }

      if (extra != -1) {
          this.extraPart = extra;
      }

  }

  @Override
  public void tick() {
  }

  public boolean needsTarget() {
    return this.activeSkill != null && this.activeSkill.info.requiresTarget();
  }

  public void queueMove(short x, short y, byte offset) {
      // tickActor applies the stored warp on its next call. For the player, both panels close, and
      // on map 113 actionStatus drops to 0 and the fighter target is cleared.
      this.warpPending = true;
      this.pendingX = x;
      this.pendingY = y;
      this.pendingOffset = offset;
      this.pendingTicks = 0;
      if (this.isPlayer) {
        if (GameState.mainPanel != null) {
            GameState.mainPanel.close();
        }
        if (GameState.sidePanel != null) {
            GameState.sidePanel.close();
        }
        if (TileMap2.mapId == 113) {
            actionStatus = (byte) 0;
            target = null;
        }
    }
  }

  @Override
  public int getX() {
    return this.posX;
  }

  public boolean isAreaSkill() {
    return this.activeSkill != null && this.activeSkill.info.isAreaEffect();
  }

  public void setScoreInfo(String name, short level, short max, short current) {
      this.mobLevel = level;
      this.mobName = name;
      this.scoreMax = max;
      this.score = current;
      Log.debug("sc= " + this.score + " max= " + this.scoreMax);
      // lastTickMs starts the one-second clock that tickActor uses to count buffSeconds down.
      this.lastTickMs = this.lastAttackTime = System.currentTimeMillis();
  }

  @Override
  public boolean isRemoved() {
    return false;
  }

  public boolean isChargeSkill() {
      // Types 10 and 11 are the same two countdown types that handleAutoAttack starts.
      return !this.disabled && this.activeSkill != null && (this.activeSkill.info.type == 10 || this.activeSkill.info.type == 11);
  }

  public void moveToRestPoint(int x, int y) {
      Navigator.cancel();
      Log.debug("REST POINT x= " + x + " y= " + y);
      path = null;
      // On the same row, the fighter jumps straight to x and both rest flags clear. Otherwise
      // state 16 slides it there through snapToTarget, and the local fighter's anchor is set to
      // the target in advance, so later position checks measure from there.
      if (posY - y == 0) {
          posX = x;
          walkingToRest = false;
          statusChanged = false;
      } else {
          this.state = 16;
          this.destX = x;
          this.destY = y;
          this.animTick = 0;
          getLocalFighter().anchorX = x;
          getLocalFighter().anchorY = y;
      }
  }

  public void revive() {
      // Full hp and mp, standing in state 1, with packet 109 sent with argument 2.
      this.hp = this.maxHp;
      this.mp = this.maxMp;
      this.state = 1;
      this.moveY = 0;
      this.moveX = 0;
      this.animTick = 0;
      PacketSender.send(109, this, 2);
      GameMap.getInstance().selection = null;
      GameMap.refreshNeeded = true;
  }

  /**
   * Tries to start skill q, and any gate may return silently. The cast is refused while
   * incapacitated, while locked on a target, or at freezeTime 32. A player also needs more than a
   * tenth of maxHp for a type-9 skill; with maxHp 500 that means hp above 50. The player then
   * clears status for missing or downed targets, applies per-type rules, spends mana and sends
   * server actions. Some id ranges are remapped before setSkill runs.
   */
  public void useSkill(Skill q, int skillId) {
      this.skillPainted = false;
      if (!this.incapacitated && !this.lockedOnTarget && this.freezeTime != 32) {
           if (!this.isPlayer || this.activeSkill.info.type != 9 || this.hp > this.maxHp / 10) {
              if (this.isPlayer) {
                if (this.mobTarget == null && this.target == null) {
                    this.clearStatus();
                }

                if (this.mobTarget != null && (this.mobTarget.status == 1 || this.mobTarget.status == 0)) {
                    this.clearStatus();
                }

                if (this.target != null && (this.target.state == 14 || this.target.state == 5)) {
                    this.clearStatus();
                }

                if (this.activeSkill.info.type == 23) {
                    if (this.target != null && this.target.freezeTime != 0) {
                        return;
                    }

                    // && binds first: the cast is blocked when the mob target is stunned, or when
                    // this fighter itself has freezeTime.
                    if (this.mobTarget != null && this.mobTarget.stunTime != 0 || this.freezeTime != 0) {
                        return;
                    }
                }

                if (this.charging || this.channeling) {
                    return;
                }
              }

              Log.debug(this.name + " SET SKILL PAINT " + this.isPlayer);
              Log.debug("skill id= " + q.id);
              // A player with a chat box open, and anyone on a peace map, stops here, after the
              // status clearing above.
              if ((!this.isPlayer || this.chatBox == null) && !TileMap2.isPeaceMap()) {
                  long ts = System.currentTimeMillis();
                  if (this.isPlayer) {
                    if (this.needsTarget() && this.target == null) {
                        return;
                    }

                    // Still cooling down: remember the request instead of casting
                    if (ts - this.activeSkill.lastUse < this.activeSkill.delay) {
                        this.activeSkill.queued = true;
                        return;
                    }

                    this.activeSkill.lastUse = ts;
                    // costMode 2 leaves exactly 1 mp. costMode 1 charges manaCost percent of
                    // maxMp, so manaCost 10 with maxMp 800 costs 80. Any other mode subtracts
                    // manaCost directly. The result is floored at 0 after remainingCasts drops.
                    if (this.activeSkill.info.costMode == 2) {
                        this.mp = 1;
                    } else if (this.activeSkill.info.costMode == 1) {
                        this.mp -= this.activeSkill.manaCost * this.maxMp / 100;
                    } else {
                        this.mp -= this.activeSkill.manaCost;
                    }

                    getLocalFighter().remainingCasts--;
                    GameMap.getInstance().skillBarDirty = true;
                    GameMap.getInstance().skillBarTimer = 0;
                    if (this.mp < 0) {
                        this.mp = 0;
                    }
                  }

                  if (this.isPlayer) {
                    if (this.activeSkill.info.type == 7) {
                        SoundManager.getInstance().playHealSound();
                    }

                    if (this.activeSkill.info.type == 6) {
                        GameClient.getInstance().sendSkillAction((byte) 0);
                        GameMap.getInstance().buffsChanged = true;
                        SoundManager.getInstance().playBuffSound();
                    }

                    // A type-8 skill toggles: the first use sets dirty and stamps the time, and
                    // the second clears it. While dirty is set, tickActor heals a percentage every
                    // second and animateMove, updateLeap, updateAirborne and updateMount switch it
                    // off.
                    if (this.activeSkill.info.type == 8) {
                        if (!this.dirty) {
                            SoundManager.getInstance().playToggleSound();
                            GameClient.getInstance().sendSkillAction((byte) 1);
                            this.lastTick = System.currentTimeMillis();
                            this.lastAttackMs = this.lastTick;
                            this.dirty = true;
                        } else {
                            GameClient.getInstance().sendSkillAction((byte) 3);
                            this.dirty = false;
                            SoundManager.getInstance().playToggleSound();
                        }
                    }

                    // Type 13 never reaches setSkill. With formState 0 and no summon active, it
                    // sends action 6 and sets summoning.
                    if (this.activeSkill.info.type == 13) {
                        if (this.formState != 0) {
                            GameMap.getInstance().summonState = 0;
                            return;
                        }

                        if (!this.summonActive) {
                            SoundManager.getInstance().playSpecialSound();
                            GameClient.getInstance().sendSkillAction((byte) 6);
                            this.comboCount = 0;
                            this.summoning = true;
                        }

                        return;
                    }

                    if (this.activeSkill.info.type == 14) {
                        SoundManager.getInstance().playSpecialSound();
                        GameClient.getInstance().sendSkillAction((byte) 7);
                        this.startCountdown(true);
                    }

                    // Types 21 and 19 also return after sending their actions, while types 14 and
                    // 12 continue to setSkill.
                    if (this.activeSkill.info.type == 21) {
                        GameClient.getInstance().sendSkillAction((byte) 10);
                        return;
                    }

                    if (this.activeSkill.info.type == 12) {
                        GameClient.getInstance().sendSkillAction((byte) 8);
                    }

                    if (this.activeSkill.info.type == 19) {
                        GameClient.getInstance().sendSkillAction((byte) 9);
                        return;
                    }
                  }

                  // In form 1, ids 35 to 41 paint as skillIds[106].
                  if (this.formState == 1 && q.id >= 35 && q.id <= 41) {
                    q = GameMap.skillIds[106];
                  }

                  // Teleport skills: jump onto the current target first
                  if (q.id >= 128 && q.id <= 134) {
                    // Example: id 130 paints as skillIds[65]. The fighter moves onto the fighter
                    // target first and then onto the mob target, so the mob's position wins when
                    // both exist.
                    q = GameMap.skillIds[q.id - 65];
                    if (this.target != null) {
                        this.posX = this.target.posX;
                        this.posY = this.target.posY;
                        this.path = null;
                    }

                    if (this.mobTarget != null) {
                        this.posX = this.mobTarget.x;
                        this.posY = this.mobTarget.y;
                        this.path = null;
                    }

                    PacketSender.sendEffectAt(60, this.posX, this.posY, 1);
                    this.teleported = true;
                  }

                  // Ids 107 to 113 paint as id minus 44, so 107 becomes 63, and they spawn effect
                  // 23 at mid-height.
                  if (q.id >= 107 && q.id <= 113) {
                    q = GameMap.skillIds[q.id - 44];
                    EffectManager.add(new BuffEffect(23, this.posX, this.posY + this.height / 2, 3, 2, 1));
                  }

                  // skillId is passed on as setSkill's side, so it chooses primary (0) or
                  // secondary frames.
                  this.setSkill(q, skillId);
              }
          }
        }
    }

  @Override
  public int getHeight() {
    return 32;
  }

    public void moveTo(int targetX, int targetY, int mode) {
        // Targets within 100 px across and 300 px vertically become a waypoint, unless mode is 1.
        // The waypoint kind is 1 for the same spot, 2 for a level move, 3 for up and 4 for down,
        // and dirX is the sign of the horizontal gap. Anything farther, or mode 1, teleports
        // instead.
        if (mode != 1 && Log.abs(targetX - this.posX) <= 100 && Log.abs(targetY - this.posY) <= 300) {
            int deltaX = targetX - this.posX;
            int deltaY = targetY - this.posY;
            byte negative = -1;
            int moveType = 0;
            byte dirX = 0;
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
            this.movePoints.addElement(new Point(targetX, targetY, moveType, dirX));
            int currentState = this.state;
            // previousState keeps the state the fighter had before its first queued move, so
            // repeated calls while in state 6 do not overwrite it.
            if (currentState != 6) {
                this.previousState = currentState;
            }
            this.state = 6;
            this.fallTimer = 0;
        } else {
            // The teleport leaves a 10-tick after-image at the old spot through setPosition, then
            // moves the fighter, clears every waypoint and shows frame 25.
            this.setPosition(this.posX, this.posY, 10);
            this.posX = targetX;
            this.posY = targetY;
            this.movePoints.removeAllElements();
            this.state = 6;
            this.fallTimer = 0;
            this.movePoint = null;
            this.animFrame2 = 25;
        }
    }

    public void sendStop() {
        // Clearing vanished lets renderFrontEffects draw the fighter again. The effect appears 25
        // px below posY.
        this.vanished = false;
        EffectManager.add(new BuffEffect(107, this.posX, this.posY + 25, 3, 10, 1));
    }

    @Override
    public int getY() {
        return this.posY;
    }

    public FrameOffsets[] getSkillSprites() {
        // null unless both currentSkill and currentSkillData are set. facingSide 0 picks
        // primaryFrames.
        return (this.currentSkill == null || this.currentSkillData == null) ? null : ((this.facingSide == 0) ? this
                .currentSkillData.primaryFrames
                : this.currentSkillData.secondaryFrames);
    }

    public void updateCharge() {
        // The charge sound repeats every 20 frames in state 10 with animFrame2 8, once drawCount
        // exceeds 20.
        if (this.isPlayer && this.state == 10 && this.animFrame2 == 8 && this.drawCount > 20
                && GameState.frameCount % 20 == 0) {
            SoundManager.getInstance().playCharge();
        }
        // While a skill runs and the fighter is not disabled, a sound plays every 5 frames. Frames
        // 9 to 11 use the alternate sound. The player plays at 0.1 and others at 0.05.
        if (this.currentSkill != null && this.getSkillSprites() != null && this.frameIndex < this.getSkillSprites().length && this.canUseSkill()) {
            // other fighters are only heard while on screen
            if (this.isPlayer || (!this.isPlayer && this.posX >= GameMap.cameraX && this.posX <= GameMap.cameraX + GameState.screenWidth)) {
                if (GameState.frameCount % 5 == 0) {
                    if (this.animFrame2 != 9 && this.animFrame2 != 10 && this.animFrame2 != 11) {
                        SoundManager.getInstance().playSkill(false, this.isPlayer ? 0.1f : 0.05f);
                    } else {
                        SoundManager.getInstance().playSkill(true, this.isPlayer ? 0.1f : 0.05f);
                    }
                }
            }
        }
    }

    public void renderFrontEffects(Graphics g) {
        // A vanished fighter draws nothing. An invisible one only steers the camera focus, and
        // only when cameraTarget is set.
        if (!this.vanished) {
            if (this.invisible) {
                if (this.cameraTarget) {
                    GameMap.focusX = this.posX - GameMap.focusOffsetX;
                    GameMap.focusY = this.posY - GameMap.focusOffsetY;
                    if (!GameState.noDrift) {
                        GameMap.focusX = GameMap.focusX + GameMap.focusLead * this.facing;
                    }
                }
            } else if (this.isVisible() && (this.isPlayer || !GameMap.hideOthers)) {
                if (this.overlay != null) {
                    this.overlay.paint(g);
                }
                this.drawUnderlay(g);
                // On maps with a foreground, everything after the underlay is hidden once the
                // fighter is within 48 px of foregroundY. A blocked fighter is hidden the same
                // way.
                if ((!TileMap2.hasForeground() || this.posY < TileMap2.foregroundY - 48) && !this.blocked) {
                    if (this.showTargetLine && GameState.frameCount % 2 == 0) {
                        g.setColor(16185600);
                        if (this.lastTarget != null) {
                            g.drawLine(this.posX, this.posY - this.height / 2, this.lastTarget.posX, this.lastTarget.posY - this.lastTarget.height / 2);
                        }
                        if (this.lastVictim != null) {
                            g.drawLine(this.posX, this.posY - this.height / 2, this.lastVictim.x, this.lastVictim.y - this.lastVictim.height / 2);
                        }
                    }
                    this.drawAuraOverlay(g);
                    this.drawBackEffects(g);
                    // The after-image from setPosition flickers: frame 25 on even frames, and
                    // frame 7 on odd frames while more than 5 ticks remain.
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
                            // The body is drawn here only while no skill frames are running. draw,
                            // which also calls drawIcon, covers the skill frames.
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
                            // The hp gauge between the name and the head, once the hp is known.
                            if (this.maxHp > 0) {
                                this.drawHealthBar(g, this.posX, this.posY - this.height);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the fighter into state 5 with hp 0, sliding toward (stepValue, fallValue) through
     * animateMove and ending in state 14. Special form and transform clear first, even for a
     * locked player, who then returns without further change.
     */
    public void resetState(short stepValue, short fallValue) {
        this.specialForm = 0;
        this.transformed = false;
        if (this.isPlayer && this.locked) {
            return;
        }
        if (this.isPlayer) {
            this.resting = true;
            // Every element of GameMap.charMenu is cast to Fighter, so only fighters may be
            // stored there.
            for (int j = 0; j < GameMap.charMenu.size(); ++j) {
                ((Fighter) GameMap.charMenu.elementAt(j)).lastHitY = -9999;
            }
            if (GameState.mainPanel != null && GameState.mainPanel.selection != null) {
                GameState.mainPanel.selection = null;
            }
            if (GameState.sidePanel != null && GameState.sidePanel.selection != null) {
                GameState.sidePanel.selection = null;
            }
        }
        // For the player, clearStatus runs after the state has already become 5, and it clears the
        // status only when the active skill id is not 14.
        this.state = 5;
        this.destX = stepValue;
        this.destY = fallValue;
        this.animTick = 0;
        this.hp = 0;
        this.lastHitX = -9999;
        this.lastHitY = -9999;
        if (this.isPlayer && this.activeSkill != null && this.activeSkill.info.id != 14) {
            this.clearStatus();
        }
        this.statusCode = 0;
    }

    public void showHitMark(int hitType) {
        // Spawns one effect. Type 1 appears at the feet every time. Type 2 appears every fifth
        // frame, only with canCounter set and not for a form-1 player. Type 3 appears at groundY
        // only within 5 px of it. Any other type, or effectsOff, draws nothing.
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
        // Maps headPart through mapSkillId, giving -1 when the head has no entry.
        return this.mapSkillId(this.headPart);
    }

    public void drawFighterSprites(Graphics g, int x, int y, int facing, int state, boolean showHp) {
        PartSet part0 = GameMap.partSets[this.headPart];
        PartSet part1 = GameMap.partSets[this.bodyPart];
        PartSet part2 = GameMap.partSets[this.effectCount];
        // A backEffectId is requested only once: an empty SpriteCache is stored under its key
        // before the request, and its frames are drawn once they arrive.
        if (this.backEffectId >= 0) {
            if (this.state != 14 && this.specialForm == 0) {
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
        // The parameter state is the frameTable row, while this.state is the motion state. Facing
        // -1 mirrors the layers with transform 2.
        int trans = Palette.mirrorTransform;
        int flipDir;
        int tileIndex;
        if (facing == 1) {
            trans = 0;
            tileIndex = (flipDir = 0);
            facing = 1;
        } else {
            flipDir = 2;
            tileIndex = 24;
            facing = -1;
        }
        // In motion state 14 the fighter shows a blinking status icon and two fixed sprites, and
        // of the body layers only the head (with its 543 overlay) is drawn.
        if (this.state == 14) {
            if (GameState.frameCount % 4 > 0) {
                g.drawImage(MapItem.statusIcon, x, y - this.height - 11, Palette.effectAnchor);
            }
            int headLift = 0;
            // These head ids lower the fixed sprite by 15 px.
            if (this.headPart == 89 || this.headPart == 457 || this.headPart == 460 || this.headPart == 461
                    || this.headPart == 462 || this.headPart == 463 || this.headPart == 464
                    || this.headPart == 465 || this.headPart == 466) {
                headLift = 15;
            }
            Painter.drawSprite(g, 834, x, y - Fighter.frameTable[state][2][2] + part2.frames[Fighter.frameTable[state][2][0]].offsetY - 2 + headLift, flipDir, Palette.baseAnchor);
            Painter.drawSprite(g, 79, x, y - this.height - 8, 0, Palette.baseAnchor);
            Painter.drawSprite(g, part0.frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + part0.frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + part0.frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            // Head 542 overlays set 543 on 4 of every 10 frames.
            if (this.headPart == 542 && GameState.frameCount % 10 > 5) {
                Painter.drawSprite(g, GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            }
        } else {
            Painter.drawSprite(g, part0.frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + part0.frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + part0.frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            if (this.headPart == 542 && GameState.frameCount % 10 > 5) {
                Painter.drawSprite(g, GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].imageId, x + (Fighter.frameTable[state][0][1] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetX) * facing, y - Fighter.frameTable[state][0][2] + GameMap.partSets[543].frames[Fighter.frameTable[state][0][0]].offsetY, flipDir, tileIndex);
            }
            Painter.drawSprite(g, part1.frames[Fighter.frameTable[state][1][0]].imageId, x + (Fighter.frameTable[state][1][1] + part1.frames[Fighter.frameTable[state][1][0]].offsetX) * facing, y - Fighter.frameTable[state][1][2] + part1.frames[Fighter.frameTable[state][1][0]].offsetY, flipDir, tileIndex);
            Painter.drawSprite(g, part2.frames[Fighter.frameTable[state][2][0]].imageId, x + (Fighter.frameTable[state][2][1] + part2.frames[Fighter.frameTable[state][2][0]].offsetX) * facing, y - Fighter.frameTable[state][2][2] + part2.frames[Fighter.frameTable[state][2][0]].offsetY, flipDir, tileIndex);
        }
        // frameTable[0][0][2] is 34, so height is 34 plus the head frame's offsetY plus 10; with
        // offsetY 0 that gives 44.
        this.height = ((this.specialForm == 1 || this.counting) ? 60 : (Fighter.frameTable[0][0][2] + part0.frames[Fighter.frameTable[0][0][0]].offsetY + 10));
        // The ground texture shows only for a standing fighter (this.state 1) with animState above
        // 0, not busy, not in a special attack, not transformed, not casting, not on row 23 and
        // without a back effect. It appears on frames where frameCount + animState is a multiple
        // of 30, or on every frame while hasMoved is set.
        if (this.state == 1 && this.animState > 0 && !this.busy && !this.isSpecialAttack() && !this.transformed && this.currentSkill == null && state != 23 && this.backEffectId < 0 && ((GameState.frameCount + this.animState) % 30 == 0 || this.hasMoved)) {
            g.drawImage((this.race == 1) ? Fighter.namekTexture : Fighter.dirtTexture, x + facing * -2, y - 32 + ((this.race == 1) ? 10 : 11) - state, trans);
        }
        if (this.activeEffect != null) {
            this.activeEffect.draw(g);
        }
        drawShadow(g);
    }

    public void addEffect(BuffEffect effect) {
        // Any effect with the same effectId is removed first, so each id appears at most once.
        this.removeEffect(0, effect.effectId);
        this.effects.addElement(effect);
    }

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
        // x1 and y1 follow this.state and animFrame2. A hurt fighter and a running skill override
        // them, in that order, so the skill offsets win.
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
            if (this.animFrame2 <= 3) {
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
            y1 = ((animFrame2 == 8) ? 16 : 20);
        }
        if (this.state == 10) {
            if (this.animFrame2 == 8) {
                x1 = 0;
                y1 = 23;
            } else {
                x1 = 5;
                y1 = 22;
            }
        }
        if (this.hurtTimer > 0) {
            x1 = 5;
            y1 = 18;
        }
        if (this.currentSkill != null && this.getSkillSprites() != null && this.frameIndex < this.getSkillSprites().length) {
            x1 = -1;
            y1 = 17;
        }
        short spriteId;
        // With drawBoth, a one-entry array draws entry 0 and longer arrays alternate entries 0 and
        // 1 every 5 frames. Otherwise entry 1 is drawn, alternating with entry 2 when a
        // three-entry array's third value is 0 or more, and other lengths draw nothing. Facing 1
        // negates x1.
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
        Painter.drawSprite(g, spriteId, x + x1, y - y1, transform, anchor);
    }

    public void showAdInfo(String message) {
        // The message goes to owner, which is created on first use, unless Main.gI().checkInfo
        // returns true for it.
        if (!Main.gI().checkInfo(message)) {
            if (this.owner == null) {
                this.owner = new Owner();
            }
            this.owner.addMessage(message, 0, null, false);
            Log.log("ad info");
        }
    }

    /**
     * Clears the four effect flags and GameMap's pending action for any fighter. resting is kept in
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
        GameMap.getInstance().pending = 0;
    }

    public void updateLevelPercent() {
        try {
            long progress = 0L;
            // Walks down from the top threshold to the highest one not above experience. Example:
            // thresholds {0, 100, 300} with experience 150 give index 1, span 200, progress 50 and
            // levelPercent 2500, which is 25.00%. At the top threshold span stays 1, so the raw
            // excess is multiplied by 10000.
            int index = GameMap.levelThresholds.length - 1;
            long span = 1L;
            // find the highest threshold not above the current experience
            while (true) {
                if (index < 0) {
                    index = 0;
                    break;
                }
                long[] thresholds = GameMap.levelThresholds;
                if (this.experience < thresholds[index]) {
                    index--;
                    continue;
                }
                if (index != thresholds.length - 1) {
                    span = thresholds[index + 1] - thresholds[index];
                }
                progress = this.experience - thresholds[index];
                break;
            }
            // Below the lowest threshold the loop runs out, leaving level 0 with progress 0. Any
            // exception skips these two assignments and keeps the old values.
            this.level = index;
            this.levelPercent = (int) (progress * 10000L / span);
        } catch (Exception e) {
        }
    }

    public void update() {
        // Ticks every BuffEffect on the fighter once.
        for (int d = 0; d < effects.size(); d++) {
            BuffEffect be = (BuffEffect) effects.elementAt(d);
            be.tick();
        }
    }

    public void draw(Graphics g) {
        // Plays the current skill frame. getSkillSprites must be non-null, with frameIndex inside
        // it.
        drawCount = 0;

        // --- Spritesheet genérica (effectA) ---------------------------
        FrameOffsets[] sk = this.getSkillSprites();
        // The skill frame decides the body pose through animFrame2.
        animFrame2 = sk[frameIndex].frame;

         this.drawIcon(g);

        if (facing == 1) {
            if (effectA != null) {
                // The effect offsets latch: a non-zero value from an earlier frame is kept, and
                // only 0 is replaced from the current skill frame. The slot clears its offsets
                // when its sequence ends.
                if (effectAX == 0)  effectAX  = sk[frameIndex].effectAX;
                if (effectAY == 0) effectAY = sk[frameIndex].effectAY;
                Painter.drawSprite(g, effectA.frames[buffTicks].imageId, posX + effectAX + effectA.frames[buffTicks].offsetX, posY + effectAY + effectA.frames[buffTicks].offsetY, 0, Palette.effectAnchor);
                buffTicks++;
                if (buffTicks >= effectA.frames.length) { effectA = null; effectAY = 0; effectAX = 0; buffTicks = 0; }
            }
            if (effectB != null) {
                if (effectBX == 0)  effectBX  = sk[frameIndex].effectBX;
                if (effectBY == 0) effectBY = sk[frameIndex].effectBY;
                Painter.drawSprite(g, effectB.frames[effectBIndex].imageId, posX + effectBX + effectB.frames[effectBIndex].offsetX, posY + effectBY + effectB.frames[effectBIndex].offsetY, 0, Palette.effectAnchor);
                effectBIndex++;
                if (effectBIndex >= effectB.frames.length) { effectB = null; effectBY = 0; effectBX = 0; effectBIndex = 0; }
            }
            if (effectC != null) {
                if (effectCX == 0)  effectCX  = sk[frameIndex].effectCX;
                if (effectCY == 0) effectCY = sk[frameIndex].effectCY;
                Painter.drawSprite(g, effectC.frames[effectCIndex].imageId, posX + effectCX + effectC.frames[effectCIndex].offsetX, posY + effectCY + effectC.frames[effectCIndex].offsetY, 0, Palette.effectAnchor);
                effectCIndex++;
                if (effectCIndex >= effectC.frames.length) { effectC = null; effectCY = 0; effectCX = 0; effectCIndex = 0; }
            }
        } else {
            // Outro lado: offsets horizontais espelhados e desenho com transformação 2
            if (effectA != null) {
                if (effectAX == 0)  effectAX  = sk[frameIndex].effectAX;
                if (effectAY == 0) effectAY = sk[frameIndex].effectAY;
                Painter.drawSprite(g, effectA.frames[buffTicks].imageId, posX - effectAX - effectA.frames[buffTicks].offsetX, posY + effectAY + effectA.frames[buffTicks].offsetY, Palette.mirrorTransform, Palette.effectAnchor);
                buffTicks++;
                if (buffTicks >= effectA.frames.length) { effectA = null; buffTicks = 0; effectAX = 0; effectAY = 0; }
            }
            if (effectB != null) {
                if (effectBX == 0)  effectBX  = sk[frameIndex].effectBX;
                if (effectBY == 0) effectBY = sk[frameIndex].effectBY;
                Painter.drawSprite(g, effectB.frames[effectBIndex].imageId, posX - effectBX - effectB.frames[effectBIndex].offsetX, posY + effectBY + effectB.frames[effectBIndex].offsetY, Palette.mirrorTransform, Palette.effectAnchor);
                effectBIndex++;
                if (effectBIndex >= effectB.frames.length) { effectB = null; effectBIndex = 0; effectBX = 0; effectBY = 0; }
            }
            if (effectC != null) {
                if (effectCX == 0)  effectCX  = sk[frameIndex].effectCX;
                if (effectCY == 0) effectCY = sk[frameIndex].effectCY;
                Painter.drawSprite(g, effectC.frames[effectCIndex].imageId, posX - effectCX - effectC.frames[effectCIndex].offsetX, posY + effectCY + effectC.frames[effectCIndex].offsetY, Palette.mirrorTransform, Palette.effectAnchor);
                effectCIndex++;
                if (effectCIndex >= effectC.frames.length) { effectC = null; effectCIndex = 0; effectCX = 0; effectCY = 0; }
            }
        }

        // Moving on lets the next updateAttack load the next frame's effects or end the skill.
        frameIndex++;
    }
    
    public void compactItems() {
        try {
            // Merges stackable, unlocked items of equal template and level into the first of them,
            // then moves every item into the lowest free slot and updates its index. Example:
            // slots [A(2), null, A(3), B] become [A(5), B, null, null].
            Menu temp = new Menu("items");
            for (int i = 0; i < boxItems.length; i++) {
                if (boxItems[i] != null && boxItems[i].template.stackable && !boxItems[i].locked) {
                    temp.addElement(boxItems[i]);
                }
            }
            // Junta itens iguais (mesmo modelo e nível) somando as quantidades
            for (int i2 = 0; i2 < temp.size(); i2++) {
                Item item = (Item)temp.elementAt(i2);
                if (item != null) {
                    for (int k = i2 + 1; k < temp.size(); k++) {
                        Item dup = (Item)temp.elementAt(k);
                        if (dup != null && item.template.equals(dup.template) && item.level == dup.level) {
                            item.quantity += dup.quantity;
                            // This clears the slot through dup.index, so each item's index must
                            // match its slot in boxItems.
                            boxItems[dup.index] = null;
                            temp.setElementAt(null, k);
                        }
                    }
                }
            }
            // Move cada item para a primeira posição livre antes dele
            for (int l = 0; l < boxItems.length; l++) {
                // Each item moves to the first empty slot at or before its own position. Slot l
                // itself is never empty at that point, so an item with no gap before it stays put.
                if (boxItems[l] != null) {
                    for (int m = 0; m <= l; m++) {
                        if (boxItems[m] == null) {
                            boxItems[m] = boxItems[l];
                            boxItems[m].index = m;
                            boxItems[l] = null;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On an exception, boxItems stays as far as it had been changed.
            ex.printStackTrace();
            Log.error("Char.boxSort()");
        }
    }

    public void tickActor() {
        // Order each tick: the label, the non-player hp check, hp bar easing and buff seconds;
        // then, unless a non-player is paused, burning, burst, respawn and chat effects, a pending
        // warp, timers and a chain of status branches (moved, stunned, charging, levitating,
        // normal). The normal branch runs skills and effects, regeneration, the camera, player
        // walking and targeting or non-player waypoints, then the state step, knock, delayed
        // teleport, toggle heal and ascent, and finally moveSprite and buff ticks.
        if (active3 || halted) return;

        if (ai != null) {
            // Every third frame the label is placed 20 px on the side opposite the local fighter's
            // facing and 40 px above, and kept 100 px inside the map edges. Its dir is -1 when its
            // targetX is right of posX.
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
                if (floatingLabel.x > TileMap2.pxWidth - 100) {
                    floatingLabel.x = TileMap2.pxWidth - 100;
                }
            }
            ai.update();
        }

        // A non-player at hp 0 or below goes through resetState at its own position, unless
        // groupId is -100.
        if (!isPlayer && hp <= 0 && groupId != -100) {
            if (state != 14 && state != 5) {
                resetState((short) posX, (short) posY);
            }
        }

        // the hp bar slides towards the real hp unless it is flashing
        if (damageFlash) {
            // A flash lasts 20 ticks, and the hp bar does not move during it.
            if (++flashFrame == 20) {
                flashFrame = 0;
                damageFlash = false;
            }
        } else {
            // displayHp closes half its gap each tick, at least 1: going from 100 to 40 it shows
            // 70, 55, 48, 44, 42, 41, 40. When it is below hp it jumps straight up.
            if (displayHp > hp) {
                int dHp = (displayHp - hp >> 1);
                if (dHp < 1) {
                    dHp = 1;
                }

                displayHp -= dHp;
            } else {
                displayHp = hp;
            }
        }

        // lastAttackTime is refreshed on every tick, and a second passes whenever lastTickMs is at
        // least 1000 ms old.
        if (buffSeconds != 0) {
            lastAttackTime = System.currentTimeMillis();
            if (lastAttackTime - lastTickMs >= 1000) {
                lastTickMs = System.currentTimeMillis();
                --buffSeconds;
            }
        }

        // From here on, non-players freeze while GameMap is paused.
        if (!isPlayer && GameMap.paused) {
            return;
        }
        if (burning && GameState.frameCount % 10 == 0) {
            EffectManager.add(new BuffEffect(41, posX, posY, 3, 1,1));
        }
        if (burstPending) {
            burstPending = false;
            EffectManager.add(new BuffEffect(39, posX, posY, 3, 3,1));
        }

        // While canRespawn is set, packet 113 goes out every 5 frames.
        if (canRespawn && GameState.frameCount % 5 == 0) {
            PacketSender.send(113, this,1);
        }

        // While chatting, a new effect 37 px below the feet is created every 5 frames and kept
        // under the fighter.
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
        // A fighter target with negative y is dropped.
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
                PacketSender.send(114, this,1);
            }
        }
        // apply the stored warp position
        if (warpPending) {
            // warpDelay goes from 0 to 1 on the first pass, so the warp applies on the first tick
            // after queueMove, and that tick ends here.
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
            // warpType 1 also moves the player's anchor to the new spot and clears movePoint and
            // busy. The two warp types show different effects.
            if (warpType == 1) {
                if (this.isPlayer) {
                    anchorX = posX;
                    anchorY = posY;
                }
                movePoint = null;
                busy = false;
                PacketSender.sendEffectAt(173, this.posX, this.posY, 1);
            } else {
                PacketSender.sendEffectAt(60, this.posX, this.posY, 1);
            }

            // After the warp the fighter stands on flag-2 ground or falls.
            if ((TileMap2.getTileType(posX, posY) & 2) == 2) {
                state = 1;
            } else {
                state = 4;
            }
            return;
        }

        updateTimers();

        // Sleep stops everything after the timers.
        if (sleeping) {
            return;
        }

        // While hasMoved is set, this branch replaces all the logic below it. blinkCount drops
        // once a second, and when it goes negative the player is released from rooted and the HUD
        // countdown is cleared. On a tile of type 0 the fighter bobs 1 px per tick and reverses
        // every 10 ticks.
        if (hasMoved) {
            if (GameState.frameCount % 5 == 0) {
                PacketSender.sendEffectAt(113, this.posX, this.posY, 1);
            }
            animFrame2 = 23;
            long current = System.currentTimeMillis();
            if (current - lastSpecialMs >= 1000) {
                --blinkCount;
                lastSpecialMs = current;

                if (blinkCount < 0) {
                    hasMoved = false;
                    chargeDelay = 0;
                    if (isPlayer) {
                        getLocalFighter().rooted = false;

                        GameMap.getHud().countdown = 0;
                        GameMap.getHud().pending = false;
                    }
                }
            }
            if (TileMap2.tileAt(posX / TileMap2.tileSize, posY / TileMap2.tileSize) == 0) {
                drawCount++;
                bobTimer++;
                bobOffset += blinkPhase ? -1 : 1;
                if (bobTimer == 10) {
                    bobTimer = 0;
                    blinkPhase = !blinkPhase;
                }
            }
        } else {
            // While stunned, rooted is held and frame 17 shows, and the tick ends here whether or
            // not the stun has just ended.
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

                // This is computed from the local fighter's tile even when another fighter is
                // charging. It is true off flag-2 ground, which picks the secondary frames (side
                // 1) at release.
                boolean isVisible = !TileMap2.checkTile(getLocalFighter().posX, getLocalFighter().posY, 2);
                advanceEffects();
                updateAttack();
                pathCoords = null;
                movePoint = null;
                animFrame2 = 17;

                if (isVisible && hpX != 2) {
                    animFrame2 = 12;
                }
                // hpX picks the charge variant. 2 releases through setSkill and command 8, 1
                // releases through useSkill with castPending set, and other values only wait for
                // the time-out.
                if (hpX == 2) {
                    if (GameState.frameCount % 3 == 0) {
                        PacketSender.sendEffectAt(154, this.posX, this.posY - height / 2 + 10, 1);
                    }
                    if (GameState.frameCount % 5 == 0) {
                        PacketSender.sendEffectAt(114, this.posX + Log.random(-20, 20), this.posY + Log.random(-20, 20), 1);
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
                // The charge releases after chargeDelay ms since lastAttackMs, with a 10 s cap
                // whatever chargeDelay holds. clearStatus runs first, then the skill goes out for
                // whichever variant was charging.
                if (lastTick - lastAttackMs > chargeDelay || lastTick - lastAttackMs > 10000) {
                    clearStatus();
                    if (isPlayer) {
                        GameMap.getHud().ticks = 0;

                        // A player releases the local fighter's active skill, while a non-player
                        // releases skillIndex.
                        if (hpX == 2) {
                            getLocalFighter().setSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], isVisible ? 1 : 0);
                            GameClient.getInstance().sendCommand((byte) 8);
                        }
                        if (hpX == 1) {
                            castPending = true;
                            getLocalFighter().useSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], isVisible ? 1 : 0);
                        }
                    } else {
                        if (hpX == 2) {
                            setSkill(GameMap.skillIds[skillIndex], isVisible ? 1 : 0);
                        }
                    }

                    Log.log("24234234234 status= " + state + " hp= " + hp);

                    // The HUD shows at the fighter's position after a variant-2 release, unless
                    // the fighter is in state 14 or 5.
                    if (hpX == 2 && state != 14 && state != 5) {
                        Log.log("ASDSADSD");
                        GameMap.getHud().showAt(posX, posY);
                    }
                }
                // Counted alongside the time limit above, so whichever comes first ends the
                // charge. The counter steps by two a tick here, so it may pass 500 without
                // meeting it.
                if (++comboCount >= 500) {
                    clearStatus();
                    return;
                }
            } else {
                // While levitating, the skill frames still advance, and walking and delayed
                // teleports are cancelled on each tick.
                if (levitating) {
                    advanceEffects();
                    updateAttack();
                    
                    pathCoords = null;
                    movePoint = null;
                    ++attackCount;
                    // A flag-8192 tile at head height ends the lift at once.
                    if (TileMap2.checkTile(posX, posY - height, 8192)) {
                        clearStatus();
                    } else {
                        // The first 20 ticks rise 3 px each, 60 px in all, since tick 20 still
                        // reaches the rise below. The hold timer starts on tick 20. Afterwards the
                        // fighter hovers until chargeDelay ms or 10 s have passed.
                        if (attackCount == 20) {
                            lastAttackMs = System.currentTimeMillis();
                        }
                        if (attackCount > 20) {

                            lastTick = System.currentTimeMillis();
                            if (lastTick - lastAttackMs > chargeDelay || lastTick - lastAttackMs > 10000) {
                                levitating = false;
                                // When the hold runs out, a player casts the local fighter's
                                // active skill with liftCast set. A non-player only stops
                                // levitating.
                                if (isPlayer) {
                                    castPending = true;
                                    boolean isVisible = !TileMap2.checkTile(getLocalFighter().posX, getLocalFighter().posY, 2);
                                    liftCast = true;
                                    getLocalFighter().useSkill(GameMap.skillIds[getLocalFighter().activeSkill.index], isVisible ? 1 : 0);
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
                        // This branch returns before the state dispatch, so during the lift only
                        // the 3 px here moves the fighter.
                        if (state != 14) {
                            state = 3;
                        }
                        speedY = -3;
                        posY -= 3;
                        animFrame2 = 7;
                        return;
                    }
                } else {
                    if (isPlayer) {
                        // In autoPlay, the player shows a hidden menu item above a fighter target
                        // within 60 px across and 40 px vertically. The target must be away from
                        // the map edges, outside teleport, passable and blocked zones, and off
                        // maps 51 and 52, with sprites present and no trade window open. Any
                        // failed condition drops the item.
                        if (GameState.autoPlay) {
                            if (target != null && target.animState >= 0) {
                                if (target.posX > 100 && target.posX < TileMap2.pxWidth - 100) {


                                    if (findTeleportZone() == null && findPassableZone() == null) {

                                        if (!isInBlockedArea()) {
                                            if (TileMap2.mapId != 51 && TileMap2.mapId != 52) {
                                                if (GameState.world.sprites.size() > 0 && GameMap.getHud().tradeWindow == null) {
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


                    // A living fighter recomputes groundY every tick.
                    if (alive) {
                        snapToGrid();
                    }
                    // frozen stops the tick here, before any skill, effect or movement update.
                    if (frozen)
                        return;
                    if (owner != null) {
                        owner.update();
                    }
                    if (hitTimer > 0) {
                        hitTimer--;
                    }
                    // flashTimer counts down every second frame and drops to 0 on reaching 60 or
                    // 30. Any value above 30 therefore ends at one of those, while values of 30 or
                    // less count down normally.
                    if (flashTimer > 0 && GameState.frameCount % 2 == 0) {
                        --flashTimer;
                        if (flashTimer == 30 || flashTimer == 60) {
                            flashTimer = 0;
                        }
                    }
                    // Skill frames are processed first, then the pet, aura, projectile and hit
                    // effects, so effects created this tick start playing in the same tick.
                    updateAttack();
                    if (pet != null) {
                        updateProjectile();
                    }
                    if (aura != null) {
                        aura.update();
                    }
                    if (buffEffect != null) {
                        buffEffect.update();
                    }
                    advanceEffects();
                    // freezeTime shows only a periodic effect and skips regeneration, the camera,
                    // movement and the state step.
                    if (freezeTime != 0) {
                        if (GameState.frameCount % 5 == 0) {
                            EffectManager.add(new BuffEffect(32, posX, posY + 24, 3, 5,1));
                        }
                    } else {

                        // canRespawn and burning also skip everything below.
                        if (!canRespawn && !burning) {

                            // attached holds the fighter in place. The hold ends when its fighter
                            // target is in state 14 or 5 or its monster's mode is 1, and a walking
                            // player with a move point lets go.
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
                                if (isPlayer) {
                                    if (state == 2) {
                                        if (movePoint != null) {
                                            attached = false;
                                            lastTarget = null;
                                            lastVictim = null;
                                        }
                                    }
                                }
                                // While held, the pose is frame 16 on ground and frame 31 in the
                                // air.
                                if (TileMap2.checkTile(posX, posY, 2)) {
                                    animFrame2 = 16;
                                } else {
                                    animFrame2 = 31;
                                }

                            } else {
                                if (hp > 0) {

                                    for (int i = 0; i < effectLabel.size(); i++) {
                                        EffectEntry FighterEffectState = (EffectEntry) effectLabel.elementAt(i);
                                        // Per-tick effects gated by buffsActive: kinds 0 and 12
                                        // add to hp and mp, and kinds 4 and 17 add to hp
                                        // only. Kind 13 drains 3% of maxHp but never below 1;
                                        // maxHp 250 loses 7 a tick.
                                        switch (FighterEffectState.base.type) {
                                            case 0:
                                            case 12:
                                                if (GameState.buffsActive) {
                                                    hp += FighterEffectState.value;
                                                    mp += FighterEffectState.value;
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
                                        mp += bonusMp;
                                    }
                                    // The caps come after every addition, so stacked effects and
                                    // bonuses can't push hp past maxHp or mp past
                                    // maxMp at the end of this step.
                                    if (hp > maxHp) {
                                        hp = maxHp;
                                    }
                                    if (mp > maxMp) {
                                        mp = maxMp;
                                    }
                                }

                                // cameraFollow centres the camera on this fighter each tick,
                                // leading it by shakeStrength in the facing direction unless
                                // noDrift is set.
                                if (cameraFollow) {
                                    GameMap.cameraX = posX - GameMap.offsetX;
                                    GameMap.cameraY = posY - GameMap.offsetY;

                                    if (!GameState.noDrift) {
                                        int move = facing * GameMap.shakeStrength;
                                        GameMap.cameraX += move;
                                    }
                                }
                                // anchorB cycles through 0 to 99, one step per tick.
                                anchorB = (anchorB + 1) % 100;


                                if (isPlayer) {
                                    // A fighter target that has left charMenu is dropped.
                                    if (target != null) {
                                        if (!GameMap.charMenu.contains(target)) {
                                            target = null;
                                        }
                                    }
                                    // The player is kept 10 px inside the map's left and right
                                    // edges, and its horizontal speed stops there.
                                    if (posX < 10) {
                                        attackPower = 0;
                                        posX = 10;
                                    } else if (posX > TileMap2.pxWidth - 10) {
                                        posX = TileMap2.pxWidth - 10;
                                        attackPower = 0;
                                    }
                                    if (isPlayer) {
                                        // Standing in a teleport zone flushes the client, quits
                                        // when a map is loaded (logs out otherwise), locks
                                        // controls, saves and reloads state and runs Shutdown.
                                        // exitHandled keeps this to a single run.
                                        if (!exitHandled && isAtExit()) {
                                            GameClient.getInstance().flush();
                                            if (TileMap2.isLoaded()) {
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
                                    // Outside a fall, the client flushes once the fighter is 70 px
                                    // or more (x and y gaps summed) from its anchor while not
                                    // below it.
                                    if (state != 4) {
                                        if (Log.abs(posX - anchorX) + Log.abs(posY - anchorY) >= 70 && this.posY - anchorY <= 0 && isPlayer) {
                                            GameClient.getInstance().flush();
                                        }
                                    }

                                    if (rooted) {
                                        movePoint = null;
                                    }
                                    // walk along the current path waypoint
                                    if (movePoint != null) {
                                        // Within 16 px both ways the waypoint counts as reached: x
                                        // averages with its target, y snaps, and the fighter
                                        // stands on flag 2 or drops and steps out of walls.
                                        if (abs(posX - movePoint.x) <= 16 && abs(posY - movePoint.y) <= 16) {
                                            posX = (movePoint.x + posX) / 2;
                                            posY = movePoint.y;
                                            movePoint = null;

                                            GameMap.pathing.walking = false;
                                            clearPending();
                                            speedY = 0;
                                            attackPower = 0;

                                            if ((TileMap2.getTileType(posX, posY) & 2)
                                                == 2) {
                                                state = 1;
                                            } else {
                                                dropToGround();
                                                findFreeSpot();
                                            }
                                            if (isPlayer) {
                                                GameClient.getInstance().flush();
                                            }
                                        } else {
                                            facing = movePoint.x > posX ? 1 : -1;

                                            // On ground the fighter walks (state 2) at facing *
                                            // speed, which is 4 px per tick by default.
                                            if (TileMap2.checkTile(posX, posY, 2)) {
                                                state = 2;
                                                if (movePoint != null) {
                                                    attackPower = facing * speed;
                                                    speedY = 0;
                                                }

                                                // Within 10 px horizontally, a lower waypoint ends
                                                // the walk, and a higher one starts a state-10 jump
                                                // rising 5 px per tick.
                                                if (abs(posX - movePoint.x) <= 10) {

                                                    if (movePoint.y > posY) {
                                                        movePoint = null;

                                                        GameMap.pathing.walking = false;

                                                        state = 1;
                                                        speedY = 0;
                                                        attackPower = 0;
                                                        clearPending();
                                                    } else {
                                                        SoundManager.instance().stop();
                                                        posX = movePoint.x;
                                                        state = 10;
                                                        speedY = -5;
                                                        attackPower = 0;
                                                    }
                                                }
                                                // A wall ahead also starts the jump, keeping walking
                                                // speed across.
                                                if (facing == 1 ? TileMap2.checkTile(posX + halfWidth, posY - bodyOffsetY, 4) : TileMap2.checkTile(posX - halfWidth - 1, posY - bodyOffsetY, 8)) {
                                                    attackPower = facing * speed;
                                                    state = 10;
                                                    speedY = -5;
                                                }
                                            } else {
                                                // In the air, a waypoint above or less than 10 px
                                                // below keeps the state-10 rise at 5 px per tick and
                                                // snaps y within 10 px. Otherwise the fighter stands
                                                // if on flag 2 or falls in state 4, zeroing speedY
                                                // when coming from states 10 or 2.
                                                if (movePoint.y < posY + 10) {
                                                    state = 10;
                                                    speedY = -5;

                                                    if (abs(posY - movePoint.y) <= 10) {
                                                        this.posY = movePoint.y;
                                                        speedY = 0;
                                                    }
                                                    if (abs(posX - movePoint.x) <= 10) {
                                                        attackPower = 0;
                                                    } else {
                                                        attackPower = facing * speed;
                                                    }
                                                } else {
                                                    if (TileMap2.checkTile(posX, posY, 2)) {
                                                        movePoint = null;

                                                        GameMap.pathing.walking = false;
                                                        state = 1;
                                                        speedY = 0;
                                                        attackPower = 0;
                                                        clearPending();
                                                    } else {
                                                        if (state == 10 || state == 2) {
                                                            speedY = 0;
                                                        }
                                                        state = 4;
                                                    }
                                                }
                                                // A lower waypoint with a wall ahead abandons the
                                                // walk and falls.
                                                if (movePoint.y > posY) {
                                                    if (facing == 1) {
                                                        if (TileMap2.checkTile(posX + halfWidth, posY - bodyOffsetY, 4)) {
                                                            speedY = 0;
                                                            attackPower = 0;
                                                            state = 4;
                                                            movePoint = null;

                                                            GameMap.pathing.walking = false;
                                                            clearPending();
                                                        }
                                                    } else {
                                                        if (TileMap2.checkTile(posX - halfWidth - 1, posY - bodyOffsetY, 8)) {
                                                            speedY = 0;
                                                            attackPower = 0;
                                                            state = 4;
                                                            movePoint = null;

                                                            GameMap.pathing.walking = false;
                                                            clearPending();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The player's targeting runs last in the walking step, after
                                    // any waypoint change.
                                    findTarget();
                                } else {
                                    // Non-players update crowding and take waypoints only while
                                    // standing or waiting in state 1 or 6.
                                    updateVisibility();

                                    if (state == 1 || state == 6) {
                                        // whether the next move point may be taken
                                        boolean skip = true;

                                        if (movePoint != null) {

                                            // Within 17 px across and 25 px vertically the
                                            // waypoint snaps. Landing on flag 2 shows landing
                                            // marks, and otherwise the fighter falls from rest.
                                            if (abs(movePoint.x - posX) < 17 && abs(movePoint.y - posY) < 25) {
                                                posX = movePoint.x;
                                                posY = movePoint.y;
                                                movePoint = null;

                                                if ((TileMap2.getTileType(posX, posY) & 2)
                                                    == 2) {
                                                    state = 1;
                                                    fallTimer = 0;
                                                    GameState.getEffects().spawn(-1, posX + 8, posY);
                                                    GameState.getEffects().spawn(1, posX - 8, posY);

                                                } else {
                                                    state = 4;
                                                    speedY = 0;
                                                    animTick = 0;
                                                }
                                                skip = true;
                                            } else {


                                                // During a state-10 drift (moveMode 10), or on frame
                                                // 8 with more waypoints queued, the current waypoint
                                                // is dropped in favour of the next one.
                                                if ((moveMode == 10 || this.animFrame2 == 8) && movePoints.size() > 0) {
                                                    skip = true;
                                                } else {
                                                    skip = false;

                                                    // Otherwise x closes half its gap each tick. Going
                                                    // down, y falls with speedY growing by 1 per tick
                                                    // and also halves its gap once speedY passes 16.
                                                    // Going up, both coordinates halve their gaps.
                                                    if (posY == movePoint.y) {
                                                        if (posX != movePoint.x) {
                                                            posX = (movePoint.x + posX) / 2;
                                                            this.animFrame2 = GameState.frameCount % 5 + 2;
                                                        }
                                                    } else if (posY < movePoint.y) {
                                                        this.animFrame2 = 12;
                                                        posX = (movePoint.x + posX) / 2;
                                                        if (speedY < 0) {
                                                            speedY = 0;
                                                        }
                                                        posY += speedY;
                                                        if ((TileMap2.getTileType(posX, posY) & 2)
                                                            == 2) {
                                                            GameState.getEffects().spawn(-1, posX + 8, posY);
                                                            GameState.getEffects().spawn(1, posX - 8, posY);
                                                        }
                                                        if (++speedY > 16) {
                                                            posY = (posY + movePoint.y) / 2;
                                                        }
                                                    } else {
                                                        this.animFrame2 = 7;
                                                        posX = (movePoint.x + posX) / 2;
                                                        posY = (posY + movePoint.y) / 2;
                                                    }
                                                }
                                            }
                                        }

                                        // The next waypoint is taken when the current one was
                                        // reached or skipped, or when there was none.
                                        if (skip && movePoints.size() > 0) {
                                            movePoint = (Point) movePoints.firstElement();
                                            movePoints.removeElementAt(0);

                                            // A level waypoint walks in state 2 at walking speed
                                            // when ground lies within 12 px below. Otherwise it
                                            // jumps in state 10 covering a tenth of the gap per
                                            // tick. Example: 80 px right and 30 px up gives
                                            // attackPower 8 and speedY -3.
                                            if (movePoint.kind == 2) {
                                                if ((TileMap2.getTileType(posX, posY + 12) & 2) == 2) {
                                                    state = 2;
                                                    if (posX - movePoint.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - movePoint.x < 0) {
                                                        facing = 1;
                                                    }
                                                    attackPower = facing * speed;
                                                    speedY = 0;
                                                } else {
                                                    state = 10;
                                                    animTick = 0;
                                                    stepCount = 0;
                                                    attackPower = -(posX - movePoint.x) / 10;
                                                    speedY = -(posY - movePoint.y) / 10;
                                                    if (posX - movePoint.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - movePoint.x < 0) {
                                                        facing = 1;
                                                    }
                                                }

                                            } else if (movePoint.kind == 3) {

                                                // An upward waypoint with ground within 23 px below
                                                // rises in state 3 at speedY -10, moving a tenth of
                                                // the horizontal gap per tick. Otherwise it jumps
                                                // like a level waypoint.
                                                if ((TileMap2.getTileType(posX, posY + 23) & 2) == 2) {
                                                    state = 3;
                                                    GameState.getEffects().spawn(-1, posX + 8, posY);
                                                    GameState.getEffects().spawn(1, posX - 8, posY);

                                                    if (posX - movePoint.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - movePoint.x < 0) {
                                                        facing = 1;
                                                    }

                                                    attackPower = abs(posX - movePoint.x) / 10 * facing;
                                                    speedY = -10;
                                                } else {
                                                    state = 10;
                                                    animTick = 0;
                                                    stepCount = 0;

                                                    int distX = posX - movePoint.x;
                                                    int distY = posY - movePoint.y;

                                                    attackPower = -distX / 10;
                                                    speedY = -distY / 10;
                                                    if (posX - movePoint.x > 0) {
                                                        facing = -1;
                                                    } else if (posX - movePoint.x < 0) {
                                                        facing = 1;
                                                    }
                                                }
                                            } else if (movePoint.kind == 4) {
                                                // A downward waypoint falls in state 4, moving a
                                                // ninth of the horizontal gap per tick.
                                                state = 4;
                                                if (posX - movePoint.x > 0) {
                                                    facing = -1;
                                                } else if (posX - movePoint.x < 0) {
                                                    facing = 1;
                                                }
                                                attackPower = facing * (abs(posX - movePoint.x) / 9);
                                                speedY = 0;
                                            } else {
                                                // Kind 1 and any other kind snap straight to the
                                                // waypoint.
                                                posX = movePoint.x;
                                                posY = movePoint.y;
                                                movePoint = null;

                                            }
                                        }
                                    }
                                }

                                // Any state without a case here does nothing in the dispatch.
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
                                        // State 6 waits. stunTicks holds frame 0, moveMode 10
                                        // keeps drifting across, and otherwise frames 1 and 0
                                        // alternate over an 11-tick cycle.
                                        if (stunTicks > 0) {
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
                                        // Without flag 2 just below, the wait turns into a fall,
                                        // unless the fighter shows frame 7 or 12.
                                        if (animFrame2 != 7 && animFrame2 != 12) {

                                            if ((TileMap2.getTileType(posX, posY + 1) & 2) != 2) {
                                                attackPower = 0;
                                                speedY = 0;
                                                state = 4;
                                                animFrame2 = 7;
                                            }
                                        }
                                        // After 10 airborne ticks a non-player sinks 5 px per
                                        // tick, and after 50 ticks it forgets its waypoint.
                                        if (!isPlayer) {
                                            if (++fallTimer > 10) {
                                                if ((TileMap2.getTileType(posX, posY + 1) & 2) != 2) {
                                                    posY += 5;
                                                } else {
                                                    animFrame2 = 0;
                                                }
                                            }
                                            if (fallTimer > 50) {
                                                fallTimer = 0;
                                                movePoint = null;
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
                                        updateLeap();
                                        break;
                                    case 13:
                                        updateRecovery();
                                        break;
                                    case 14:
                                        // State 14 shows frames 0 and 1 over a 31-tick cycle, with
                                        // frame 0 for the first 5 ticks of every 15.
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

                                // A stun tick overrides whatever frame the state step chose.
                                if (stunTicks > 0) {
                                    animFrame2 = 23;
                                    --stunTicks;
                                }

                                // A pending knock runs resetState with the queued position and
                                // then clears it.
                                if (knockX != 0 || knockY != 0) {
                                    resetState(knockX, knockY);
                                    knockX = 0;
                                    knockY = 0;
                                }

                                // delayed teleport: {ticks, x, y}
                                if (pathCoords != null) {
                                    // Packet 60 goes out on tick 0 and again on arrival after 10
                                    // ticks. On arrival the player starts skill 38 with secondary
                                    // frames in the air and primary frames on ground.
                                    if (pathCoords[0] == 0) {
                                        ++pathCoords[0];
                                        PacketSender.send(60, this, 1);
                                    } else {
                                        if (pathCoords[0] < 10) {
                                            ++pathCoords[0];
                                        } else {
                                            posX = pathCoords[1];
                                            posY = pathCoords[2];
                                            pathCoords = null;
                                            PacketSender.send(60, this,1);
                                            if (isPlayer) {
                                                if ((TileMap2.getTileType(posX, posY) & 2) != 2) {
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

                                // bobOffset is kept only in state 10.
                                if (state != 10) {
                                    bobOffset = 0;
                                }
                                // While the toggle skill is on, frame 17 and an effect show. The
                                // player regains activeSkill.percent of maxHp and maxMp each
                                // second and tells the server with command 2. Example: maxHp 1000
                                // at percent 5 gives +50 per second. The text appears only while
                                // below the maximum, and the caps in the regeneration step apply
                                // from the next tick.
                                if (dirty) {
                                    animFrame2 = 17;
                                    if (GameState.frameCount % 4 == 0) {
                                        PacketSender.sendEffectAt(1, this.posX, this.posY + GameState.effectOffset,1);
                                    }
                                    if (isPlayer) {
                                        long l = System.currentTimeMillis();
                                        if (l - lastAttackMs >= 1000) {
                                            Log.log("%= " + activeSkill.percent);
                                            lastAttackMs = l;

                                            hp += maxHp * activeSkill.percent / 100;
                                            mp += maxMp * activeSkill.percent / 100;
                                            if (hp < maxHp) {
                                                GameMap.showText("+" + maxHp * activeSkill.percent / 100 + " " + Strings.hpLabel, posX, posY - height - 20, 0,
                                                    -1, 9);
                                            }
                                            if (mp < maxMp) {
                                                GameMap.showText("+" + maxMp * activeSkill.percent / 100 + " " + Strings.mpLabel, posX, posY - height - 20, 0,
                                                    -2, 10);
                                            }
                                            GameClient.getInstance().sendCommand((byte) 2);
                                        }
                                    }
                                }
                                // An ascending player rises at 8 px per tick with controls locked
                                // until y reaches pxHeight - 240 or less, and then falls. A
                                // non-player stands in state 1 at that height instead.
                                if (ascending) {
                                    if (isPlayer) {
                                        controlLocked = true;
                                        state = 3;
                                        speedY = -8;
                                        if (posY <= TileMap2.pxHeight - 240) {
                                            ascending = false;
                                            controlLocked = false;
                                            state = 4;
                                        }
                                    } else {
                                        state = 3;
                                        speedY = -8;
                                        if (posY <= TileMap2.pxHeight - 240) {
                                            speedY = 0;
                                            ascending = false;
                                            speedY = 0;
                                            state = 1;
                                        }
                                    }
                                }

                                // The mount animation and buff ticks run last, after the state
                                // step has moved the fighter.
                                moveSprite();
                                update();
                            }
                        }
                    }
                }

            }
        }

    }

    public void onCreate() {
        /* empty */
    }

    public void drawBackEffects(Graphics graphics) {
        // Layer-0 effects are drawn before the body. Effects without alwaysVisible show only while
        // standing (states 1 and 6). drawFrontEffects does the same for layer 1 after the body.
        for (int i = 0; i < effects.size(); ++i) {
            BuffEffect buff = (BuffEffect) effects.elementAt(i);
            if (buff.layer == 0 && (buff.alwaysVisible != 0 || state == 1 || state == 6)) {
                buff.draw(graphics);
            }
        }
    }

    /**
     * State 12: a leap moving attackPower * facing across and jumpSpeed down, with jumpSpeed
     * growing by 1 per tick. As jumpSpeed reaches -3, -2, -1 and 0, the frames step from 8 to 11.
     */
    public void updateLeap() {
        hasMoved = false;
        if (dirty) {
            dirty = false;
            SoundManager.getInstance().stopSound();
            GameClient.getInstance().sendAction((byte) 3);
        }

        posX += attackPower * facing;
        posY += jumpSpeed;
        ++jumpSpeed;
        animFrame2 = (animTick == 0) ? 7 : 23;
        if (jumpSpeed == -3) {
            animFrame2 = 8;
        } else if (jumpSpeed == -2) {
            animFrame2 = 9;
        } else if (jumpSpeed == -1) {
            animFrame2 = 10;
        } else if (jumpSpeed == 0) {
            animFrame2 = 11;
        }

        // Landing moves to state 6 and changes the first queued waypoint to kind 4, so it is taken
        // as a fall. movePoints must not be empty at this point.
        if (jumpSpeed == 0) {
            state = 6;
            fallTimer = 0;
            ((Point) movePoints.firstElement()).kind = 4;
            animTick = 0;
            speedY = 1;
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

    public void advanceFrame(int[] ai) {
        // Moves to the next entry of the given array, wrapping to 0 after the last, and stores it
        // in bodyId.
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
        // State 4. While frozen, the fall stops where it is.
        if (frozen) {
            return;
        }
        drawCount = 0;
        // Within 4 px of the map bottom, the code skips to the end, where the fighter stands.
        if (posY + 4 < TileMap2.pxHeight) {
            // Standing exactly on a flag-2 tile row ends the fall at once. The player reports its
            // position when it differs from the anchor and stands. A non-player picks its next
            // move and shows landing marks.
            if (posY % TileMap2.tileSize == 0 && (TileMap2.getTileType(posX, posY) & 2) == 2) {
                cooldown3 = 0;
                if (isPlayer) {
                    if (!(posY - anchorY > 0 || posX - anchorX != 0 || posY - anchorY < 0)) {
                        /* empty */
                    } else {
                        GameClient.getInstance().sendPosition();
                    }
                    speedY = 0;
                    attackPower = 0;
                    stepCount = 0;
                    animTick = 0;
                    state = 1;
                    fallTimer = 0;
                    return;
                }
                chooseNextMove();
                animFrame2 = 0;
                GameState.getEffects().spawn(-1, posX + 8, posY);
                GameState.getEffects().spawn(1, posX - 8, posY);
                showHitMark(1);
            }
            // cooldown3, set by updateState's hover, makes the fighter bob 1 px up or down each
            // tick instead of falling until it runs out.
            if (cooldown3 > 0) {
                --cooldown3;
                posY = ((cooldown3 % 10 > 5) ? (posY + 1) : (posY - 1));
                return;
            }
            // The frame stays 7 while rising faster than 4 px per tick, and is 12 otherwise.
            animFrame2 = (speedY < -4) ? 7 : 12;

            // This clamp steers a non-player toward movePoint.x without overshooting it. If
            // the target is 10 px to the right, a speed of 16 or -4 both become 10. On the target
            // itself the speed becomes 0.
            posX = posX + attackPower;
            if (!isPlayer) {
                if (movePoint != null) {
                    int a = movePoint.x - posX;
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
            // The fall speed grows by 1 per tick, capped at 8 px.
            ++speedY;
            if (speedY > 8) {
                speedY = 8;
            }

            // While skill data is set, the fighter hangs in the air and only x moves.
            if (currentSkillData == null) {
                posY += speedY;
            }

            // A wall hit moves the fighter back against the wall and stops horizontal motion, but
            // only once it is within 12 px of the tile edge.
            if (facing == 1) {
                if ((TileMap2.getTileType(posX + halfWidth, posY - 1) & 4) == 4 && posX <= TileMap2.snapTileX(posX + halfWidth) + 12) {
                    posX = TileMap2.snapTileX(posX + halfWidth) - halfWidth;
                    attackPower = 0;
                }
            } else {
                if ((TileMap2.getTileType(posX - halfWidth, posY - 1) & 8) == 8 && posX >= TileMap2.snapTileX(posX - halfWidth) + 12) {
                    posX = TileMap2.snapTileX(posX + 24 - halfWidth) + halfWidth;
                    attackPower = 0;
                }
            }
            // A landing needs a speed above 3, and a non-zero groundHeight makes the fighter
            // ignore ground above that y. The player lands, plays a sound, shows marks and reports
            // a moved position. A non-player picks its next move on the tile row.
            if (speedY > 3 && (groundHeight == 0 || groundHeight <= TileMap2.getTileY(posY + 3)) && (TileMap2.getTileType(posX, posY + 3) & 2) == 2) {
                if (isPlayer) {
                    groundHeight = 0;
                    speedY = 0;
                    attackPower = 0;
                    stepCount = 0;
                    animTick = 0;

                    posY = TileMap2.getTileY(posY + 3);
                    state = 1;
                    if (isPlayer) {
                        SoundManager.getInstance().playLanding();
                    }
                    fallTimer = 0;

                    GameState.getEffects().spawn(-1, posX + 8, posY);
                    GameState.getEffects().spawn(1, posX - 8, posY);
                    showHitMark(1);

                    if ((posY - anchorY > 0 || posX - anchorX != 0 || posY - anchorY < 0) && isPlayer) {
                        GameClient.getInstance().sendPosition();
                    }
                    return;
                }
                chooseNextMove();
                posY = TileMap2.getTileY(posY + 3);
                animFrame2 = 0;
                GameState.getEffects().spawn(-1, posX + 8, posY);
                GameState.getEffects().spawn(1, posX - 8, posY);
                showHitMark(1);
                return;
            }
            animFrame2 = 12;

            if (isPlayer) {
                if (!mounted) {
                    return;
                }
            } else {
                // A non-player shows frame 0 over flag 2 and picks its next move once it has
                // dropped below its waypoint.
                if ((TileMap2.getTileType(posX, posY + 1) & 2) == 2) {
                    animFrame2 = 0;
                }
                if (movePoint != null && posY > movePoint.y) {
                    chooseNextMove();
                }
                return;
            }
            return;
        }
        // Reaching the map bottom counts as landing.
        state = 1;
        if (isPlayer) {
            SoundManager.getInstance().playLanding();
        }
        speedY = 0;
        attackPower = 0;
        fallTimer = 0;
    }

    /*-----------------------------------------------------------------------------
    Finds the first equipped item of type 23 or 24 and sets flags from its id.
-----------------------------------------------------------------------------*/
    public boolean scanSprites() {
        boolean found = false;
        short itemId = -1;
        // Only item types 23 and 24 are considered, and the first one found wins.
        for (int i = 0; i < equippedItems.length; ++i) {
            if (equippedItems[i] != null && (equippedItems[i].template.type == 24 || equippedItems[i].template.type == 23)) {
                if (equippedItems[i].template.customIndex >= 0) {
                    // A custom index is shifted past customMountBase, so that it lands in the mountId
                    // branch below. For example, customIndex 5 gives 30005. The short cast wraps
                    // once customIndex + customMountBase exceeds 32767.
                    itemId = (short) (equippedItems[i].template.customIndex + customMountBase);
                } else {
                    itemId = equippedItems[i].template.id;
                }
                found = true;
                break;
            }
        }

        // The flags are reset before the lookup, so with no matching item they all end false and
        // mountId is -1.
        aggro = false;
        rareEquip = false;
        specialEquip = false;
        mountId = -1;

        // Fixed ids are tested before the range check, so an id at or above customMountBase never sets the
        // three flags.
        if (itemId == 349 || itemId == 350 || itemId == 351) {
            aggro = true;
        } else if (itemId == 396) {
            specialEquip = true;
        } else if (itemId == 532) {
            rareEquip = true;
        } else if (itemId >= customMountBase) {
            mountId = itemId;
        }

        // updateJump stores the result as canJump, so only a player wearing such an item can call
        // a mount.
        return found;
    }

    public void drawSprite(Graphics graphics, int x, int y, int flip) {
        // Draws row 0's head frame of the spriteIndex set, flipped with transform 2 when flip is
        // non-zero.
        Painter.drawSprite(graphics, GameMap.partSets[spriteIndex].frames[frameTable[0][0][0]].imageId,
                x, y, (flip != 0) ? 2 : 0, 10);
    }

    /*-----------------------------------------------------------------------------
    Ground movement with wall checks against tile flags 4 and 8.
-----------------------------------------------------------------------------*/
    public void updateState() {
        // State 9. A non-player with speedMode 1 moves twice as far per tick.
        int speedMul = (speedMode == 1 && !isPlayer) ? 2 : 1;
        beginStep();
        if (state != 16) {
            // A flag-8192 tile at head height, or passing the top of the map, turns the glide into
            // a fall and drops the waypoint.
            if (TileMap2.checkTile(posX, posY - height + 24, 8192) || posY < 0) {
                if (posY - height < 0) { posY = height; }
                animFrame2 = 7;
                state = 4;
                attackPower = 0;
                stepCount = 0;
                movePoint = null;
                return;
            }
        }
        int prevY = posY;
        ++animTick;
        // Every 9 ticks a non-player loses its speed.
        if (animTick >= 9) {
            animTick = 0;
            if (!isPlayer) {
                speedY = 0;
                attackPower = 0;
            }
            attackDelay = 0;
        }

        animFrame2 = 8;
        if (Log.abs(attackPower) <= 4) {
            if (isPlayer) {
                if (movePoint != null) {
                    int xDiff = abs(posX - movePoint.x);
                    int yDiff = abs(posY - movePoint.y);
                    // A mostly level path shows frame 8: x more than ten times y, or x larger than
                    // y with x above 48 and y above 32. Example: dx 100 with dy 40 fails the first
                    // test but passes the second.
                    if (xDiff > yDiff * 10 || (xDiff > yDiff && xDiff > 48 && yDiff > 32)) {
                        animFrame2 = 8;
                    } else {
                        animFrame2 = 7;
                    }
                } else {
                    if (speedY < 0) {
                        speedY = 0;
                    }
                    if (speedY > 16) {
                        speedY = 16;
                    }
                    animFrame2 = 7;
                }
            }
        }

        // A non-player below 2 px per tick is pushed to 2 in the facing direction. After more than
        // 32 ticks at that slow speed it drops into a fall.
        if (!isPlayer) {
            if (abs(attackPower) < 2) {
                // The base speed is 2 in the facing direction; speedMul doubles the step below.
                attackPower = facing << 1;
            }
            if (speedY != 0) {
                animFrame2 = 7;
            }
            if (abs(attackPower) <= 2) {
                ++stepCount;
                if (stepCount > 32) {
                    state = 4;
                    attackPower = 0;
                    speedY = 0;
                }
            }
        }

        // Walls snap the fighter against the tile edge and stop horizontal motion, and also drop
        // the waypoint when there is no vertical motion.
        if (facing == 1) {
            if (TileMap2.checkTile(posX + halfWidth, posY - 1, 4)) {
                attackPower = 0;
                posX = TileMap2.snapTileX(posX + halfWidth) - halfWidth;
                if (speedY == 0) {
                    movePoint = null;
                }
            }
        } else if (TileMap2.checkTile(posX - halfWidth - 1, posY - 1, 8)) {
            attackPower = 0;
            posX = TileMap2.snapTileX(posX - halfWidth - 1) + TileMap2.tileSize + halfWidth;
            if (speedY == 0) {
                movePoint = null;
            }
        }

        posX += attackPower * speedMul;
        posY += speedY * speedMul;

        // Not moving vertically: bob in place and, after a while, spawn an effect every third frame.
        if (!ignoreStuck && prevY - posY == 0) {
            ++drawCount;
            ++bobTimer;
            bobOffset += ((!blinkPhase) ? 1 : -1);
            if (bobTimer == 10) {
                bobTimer = 0;
                blinkPhase = !blinkPhase;
            }
            if (drawCount > 20) {
                cooldown3 = 10;
                if (GameState.frameCount % 3 == 0) {
                    EffectSpawner.spawn(111, posX + ((facing == 1) ? (-17) : 27),
                            posY + bobOffset + 13, 1, (facing == 1) ? 0 : 2);
                }
            }
        }

        if (isPlayer) {
            // The player's glide loses 1 px of speed per tick. Once both speeds are 0 it falls,
            // steps out of walls and reports its position.
            if (attackPower > 0) {
                --attackPower;
            } else if (attackPower < 0) {
                ++attackPower;
            } else if (speedY == 0) {
                state = 4;

                findFreeSpot();
                GameClient.getInstance().sendPosition();
            }

            // Ground within 20 or 40 px below ends the glide in a fall and shows a type-3 mark.
            if ((TileMap2.getTileType(posX, posY + 20) & 2) == 2 || (TileMap2.getTileType(posX, posY + 40) & 2) == 2) {
                if (speedY == 0) {
                    cooldown3 = 0;
                }
                groundHeight = 0;
                speedY = 0;
                attackPower = 0;
                stepCount = 0;
                animTick = 0;
                state = 4;
                showHitMark(3);
            }

            // The player reports its position whenever it drifts more than 96 px across or 24 px
            // vertically from its anchor.
            if (abs(posX - anchorX) > 96 || abs(posY - anchorY) > 24) {
                GameClient.getInstance().sendPosition();
            }
        }

    }

    public void drawShadow(Graphics graphics, int x, int y, int flip) {
        // Draws the spriteIndex set's row-0 head frame 3 px lower and 3 px left of its frameTable
        // offset, using the given flip and anchor 36.
        Frame[] frames = GameMap.partSets[spriteIndex].frames;
        Painter.drawSprite(graphics, frames[frameTable[0][0][0]].imageId,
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
        // A flag-1024 tile underfoot is marked with 512 along with the tile above it. The tiles
        // one column left and right lose 512, so the mark follows the fighter. A paused game skips
        // this.
        if (TileMap2.checkTile(posX, posY + 1, 1024)) {
            TileMap2.setFlag(posX, posY + 1, 512);
            TileMap2.setFlag(posX, posY - 2, 512);
        }
        if (TileMap2.checkTile(posX - TileMap2.tileSize, posY + 1, 512)) {
            TileMap2.clearFlag(posX - TileMap2.tileSize, posY + 1, 512);
            TileMap2.clearFlag(posX - TileMap2.tileSize, posY - 2, 512);
        }
        if (TileMap2.checkTile(posX + TileMap2.tileSize, posY + 1, 512)) {
            TileMap2.clearFlag(posX + TileMap2.tileSize, posY + 1, 512);
            TileMap2.clearFlag(posX + TileMap2.tileSize, posY - 2, 512);
        }
    }

    /*-----------------------------------------------------------------------------
    Draws the HP gauge: one of ten 9x6 frames, chosen by the remaining HP.
-----------------------------------------------------------------------------*/
    public void drawHealthBar(Graphics graphics, int x, int y) {
        // Example: hp 45 of 100 gives 45 * 100 / 100 / 10 - 1 = 3, which reads row 9 - 3 = 6 at y
        // 36. hp of 9% or less clamps to 0. maxHp must be positive; renderFrontEffects checks this
        // before calling.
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
        // A type-3 mark shows only within 5 px of groundY.
        showHitMark(3);
        drawCount = 0;
        hasMoved = false;
        if (dirty) {
            dirty = false;
            SoundManager.getInstance().stopSound();
            GameClient.getInstance().sendAction((byte) 3);
        }

        // speedY is the upward speed here. It is negative while rising and gains 1 per tick
        // until it reaches 0.
        posX += attackPower;
        posY += speedY;

        // At the top edge, speedY -1 followed by the increment below gives 0, so the fighter
        // starts falling this tick.
        if (posY < 0) {
            posY = 0;
            speedY = -1;
        }
        ++speedY;
        if (speedY > 0) {
            speedY = 0;
        }

        // A non-player's horizontal speed is trimmed so that it never overshoots its waypoint's x.
        if (!isPlayer && movePoint != null) {
            int a = movePoint.x - posX;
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
            if ((TileMap2.getTileType(posX + halfWidth, posY - 1) & 4) == 4 &&
                    posX <= TileMap2.snapTileX(posX + halfWidth) + 12) {
                posX = TileMap2.snapTileX(posX + halfWidth) - halfWidth;
                attackPower = 0;
            }
        } else {
            if ((TileMap2.getTileType(posX - halfWidth, posY - 1) & 8) == 8 &&
                    posX >= TileMap2.snapTileX(posX - halfWidth) + 12) {
                posX = TileMap2.snapTileX(posX + 24 - halfWidth) + halfWidth;
                attackPower = 0;
            }
        }

        // At the peak, the player (or a manually controlled fighter) falls, while other fighters
        // pick their next move.
        if (speedY == 0) {
            if (manualControl || isPlayer) {
                beginFall();
            } else {
                chooseNextMove();
            }
        }

        // A player reaching y 0 reaches the goal once: the position is sent, the server is
        // notified (final goal on the last stage), input is cleared and the stage finishes.
        // goalReached blocks repeats.
        if (isPlayer && !goalReached) {
            if (reachedGoal()) {
                GameClient.getInstance().sendPosition();
                if (TileMap2.isLastStage()) {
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
            // A flag-8192 tile at head height ends the rise, and the fighter falls from the tile
            // row below that point.
            if (TileMap2.checkTile(posX, posY - height + 24, 8192) || posY < 0) {
                state = 4;
                animTick = 0;
                stepCount = 0;
                speedY = 1;
                cooldown3 = 0;
                if (posY < 0) {
                    posY = 0;
                }
                posY = TileMap2.getTileY(posY + 25);
                GameState.resetInput();
            }
        }

        // A negative fallTimer counts back up toward 0.
        if (fallTimer < 0) {
            ++fallTimer;
        }

        animFrame2 = 7;
        if (!isPlayer && movePoint != null && posY < movePoint.y) {
            chooseNextMove();
        }
    }

    /*-----------------------------------------------------------------------------
    Drops references by mode; modes 0 to 2 also clear the itemFocus.
-----------------------------------------------------------------------------*/
    public void setState(int index) {
        // Modes 0 to 2 clear the itemFocus. Mode 3 clears all three references but returns before
        // the itemFocus line. Any other value changes nothing.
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
        itemFocus = null;
    }

	public void drawMount(render.Graphics gfx) {
		int centerX = this.mountX;
		// The back layer of the mount. It draws only while mountX is inside the screen, and for a
		// player only while the mount is arriving, leaving or mounted.
		if (centerX > GameMap.cameraX && centerX < GameMap.cameraX + core.GameState.screenWidth) {
			if (this.isPlayer && !this.mountLeaving && !this.mountArriving && !this.mounted) {
				return;
			}
			// ids from customMountBase upwards are animated mount sprites
			if (this.mountId >= customMountBase) {
				// For example, mountId 30002 loads "mount_2_0". The overlay pass loads the "_1"
				// layer of the same mount. Each frame is held for two ticks of mountFrame.
				engine.AnimatedSprite sprite = render.ImageLoader.getMountSprite(this.mountPrefix + (this.mountId - customMountBase) + "_0");
				if (sprite != null) {
					sprite.draw((this.mountFrame / 2) % sprite.frameCount, this.mountX, this.mountY + this.bobOffset, this.mountTransform, 3, gfx);
				}
				return;
			}
			// A ridden monster draws nothing in the back layer, because drawMountOverlay draws it
			// in front.
			if (this.ridingMonster) {
				return;
			}
			// A large mount uses the 60 px texEdge sheet.
			if (this.largeMount) {
				gfx.drawRegion(texEdge, 0, this.animCycle[this.animIndex] * 60, 60, 60, this.mountTransform, centerX + this.mountOffsetX, this.mountY + this.mountOffsetY + this.bobOffset, 0);
				return;
			}
			if (!this.isPlayer && !this.mounted) {
				return;
			}
			platform.ui.image.Image imgSheet;
			// actionState 2 and 1 choose the back sheets, with aggro picking the alternate. Any
			// other actionState draws no back layer.
			if (this.actionState == 2) {
				imgSheet = this.aggro ? texRightStand1 : texRightWalk0;
			} else if (this.actionState == 1) {
				imgSheet = this.aggro ? texLeftStand1 : finishTexture;
			} else {
				return;
			}
			gfx.drawRegion(imgSheet, 0, this.animCycle[this.animIndex] * 40, 50, 40, this.mountTransform, centerX + this.mountOffsetX, this.mountY + this.mountOffsetY + this.bobOffset, 0);
		}
	}
	public void updateMount() {
		// State 2 walking. A non-player with mountType 1 moves twice as far per tick.
		int dir = this.mountType == 1 && !this.isPlayer ? 2 : 1;
		int playerX = this.posX;
		// Step sounds play only while the fighter is on screen, and mountType 0 picks the first
		// sound.
		if (playerX >= GameMap.cameraX && playerX <= GameMap.cameraX + core.GameState.screenWidth) {
			if (this.mountType == 0) {
				ui.SoundManager.getInstance().playMountStep(getMoveFactor());
			} else {
				ui.SoundManager.getInstance().playMountStepAlt(getMoveFactor());
			}
		}
		this.drawCount = 0;
		this.hasMoved = false;
		if (this.dirty) {
			this.dirty = false;
			ui.SoundManager.getInstance().stopSound();
			network.GameClient.getInstance().sendAction((byte) 3);
		}
		int xBefor = 0;
		// The gap to the waypoint before moving. If the gap grows, the non-player picks its next
		// move.
		if (!this.isPlayer && this.movePoint != null) {
			xBefor = abs(this.posX - this.movePoint.x);
		}
		this.animTick++;
		if (this.animTick >= 10) {
			this.animTick = 0;
			this.attackDelay = 0;
		}
		// animTick runs from 0 to 9, so animFrame2 steps through 2 to 6, each held for two ticks.
		this.animFrame2 = (this.animTick >> 1) + 2;
		// tiles flagged 64 halve the speed
		byte onCardID = (byte) (TileMap2.getTileType(this.posX, this.posY - 1) & 64);
		// Example: attackPower 4 on a flag-64 tile moves 2 px, and -4 moves -2 px.
		if (onCardID == 64) {
			this.posX += (dir * this.attackPower) >> 1;
		} else {
			this.posX += dir * this.attackPower;
		}
		if (this.facing == 1) {
			if (TileMap2.checkTile(this.posX + this.halfWidth, this.posY - this.bodyOffsetY, 4)) {
				if (!this.isPlayer) {
					this.chooseNextMove();
				} else {
					this.attackPower = 0;
					this.posX = TileMap2.snapTileX(this.posX + this.halfWidth) - this.halfWidth;
				}
			}
		} else if (TileMap2.checkTile(this.posX - this.halfWidth - 1, this.posY - this.bodyOffsetY, 8)) {
			if (!this.isPlayer) {
				this.chooseNextMove();
			} else {
				this.attackPower = 0;
				this.posX = TileMap2.snapTileX(this.posX - this.halfWidth - 1) + TileMap2.tileSize + this.halfWidth;
			}
		}
		// The player slows by 1 px per tick. At 0 it stands and reports a move if its x differs
		// from the anchor.
		if (this.isPlayer) {
			if (this.attackPower > 0) {
				this.attackPower--;
			} else if (this.attackPower < 0) {
				this.attackPower++;
			} else {
				if (this.posX - this.anchorX != 0 && this.isPlayer) {
					network.GameClient.getInstance().sendMove();
				}
				this.state = 1;
				this.attackDelay = 0;
			}
		}
		// no ground below: start falling
		if ((TileMap2.getTileType(this.posX, this.posY) & 2) != 2) {
			if (this.isPlayer) {
				if (this.posX - this.anchorX != 0 || this.posY - this.anchorY != 0) {
					network.GameClient.getInstance().sendMove();
				}
				this.animFrame2 = 7;
				this.state = 4;
				this.cooldown3 = 0;
				// Walking off an edge gives a 3 px push in the facing direction.
				this.attackPower = this.facing * 3;
				this.stepCount = 0;
			} else {
				this.chooseNextMove();
			}
		}
		if (!this.isPlayer && this.movePoint != null && abs(this.posX - this.movePoint.x) > xBefor) {
			this.chooseNextMove();
		}
		// A step effect appears 8 px behind the fighter, followed by the terrain mark and a
		// counter mark.
		core.GameState.getEffects().spawn(this.facing, this.posX - (this.facing << 3), this.posY);
		updateTerrain();
		this.showHitMark(2);
	}
	public void drawMountOverlay(render.Graphics gfx) {
		int centerX = this.mountX;
		// The front layer of the mount, drawn after the body, under the same on-screen and player
		// conditions as drawMount.
		if (centerX > GameMap.cameraX && centerX < GameMap.cameraX + core.GameState.screenWidth) {
			if (this.isPlayer && !this.mountLeaving && !this.mountArriving && !this.mounted) {
				return;
			}
			if (this.mountId >= customMountBase) {
				engine.AnimatedSprite sprite = render.ImageLoader.getMountSprite(this.mountPrefix + (this.mountId - customMountBase) + "_1");
				if (sprite != null) {
					sprite.draw((this.mountFrame / 2) % sprite.frameCount, this.mountX, this.bobOffset + this.mountY, this.mountTransform, 3, gfx);
				}
				return;
			}
			if (this.ridingMonster) {
				// The ridden monster's frame advances once per call here. Mob template 50 is drawn
				// 8 px toward the back, and its resource is loaded on first use.
				advanceFrame(this.monsterFrames);
				model.MonsterTemplate[] templates = Monster.templates;
				if (templates[50] != null && templates[50].resource != null) {
					engine.MobResource image = templates[50].resource;
					image.drawFrame(gfx, this.bodyId, this.mountX + (this.facing != 1 ? 8 : -8), this.mountY + 35, this.facing == 1 ? 0 : 1, 0);
					return;
				}
				loadMobResource();
				return;
			}
			// A large mount uses the 60 px texEmpty sheet in front.
			if (this.largeMount) {
				gfx.drawRegion(texEmpty, 0, this.animCycle[this.animIndex] * 60, 60, 60, this.mountTransform, centerX + this.mountOffsetX, this.mountY + this.mountOffsetY + this.bobOffset, 0);
				return;
			}
			if (!this.isPlayer && !this.mounted) {
				return;
			}
			platform.ui.image.Image imgSheet;
			// actionState 0 and 1 choose the front sheets, with aggro picking the alternate.
			if (this.actionState == 0) {
				imgSheet = this.aggro ? texLeftStand0 : texLeftWalk0;
			} else if (this.actionState == 1) {
				imgSheet = this.aggro ? texLeftStandAlt : texLeftWalkAlt1;
			} else {
				return;
			}
			gfx.drawRegion(imgSheet, 0, this.animCycle[this.animIndex] * 40, 50, 40, this.mountTransform, centerX + this.mountOffsetX, this.mountY + this.mountOffsetY + this.bobOffset, 0);
		}
	}
	public void updateIdle() {
		// State 1: the fighter stands with zero speed, showing frame 0 for the first 5 of every 15
		// ticks, marks the terrain and counts idle ticks through updateAggro.
		this.walking = false;
		this.attackPower = 0;
		this.speedY = 0;
		if (++this.animTick > 30) {
			this.animTick = 0;
		}
		if (this.animTick % 15 < 5) {
			this.animFrame2 = 0;
		} else {
			this.animFrame2 = 1;
		}
		updateTerrain();
		// A non-player drops its waypoint after 50 idle ticks.
		if (!this.isPlayer && ++this.fallTimer > 50) {
			this.fallTimer = 0;
			this.movePoint = null;
		}
		updateAggro();
		if (this.isPlayer) {
			// on map 50 the first follower walks back and forth around the player
			if (GameMap.followers.size() != 0 && TileMap2.mapId == 50) {
				// On map 50 the player's first follower walks to 45 px left of the player, then 45
				// px right, switching side each time it comes within 10 px. It shows a fixed
				// message every 100 frames.
				Fighter fighter = (Fighter) GameMap.followers.elementAt(0);
				if (!fighter.followRightSide) {
					if (fighter.state != 2) {
						fighter.moveTo(this.posX - 45, this.posY, 0);
					}
					fighter.lastUpdateTime = System.currentTimeMillis();
					if (Log.abs(this.posX - 45 - fighter.posX) <= 10) {
						fighter.followRightSide = true;
					}
				} else {
					if (fighter.state != 2) {
						fighter.moveTo(this.posX + 45, this.posY, 0);
					}
					fighter.lastUpdateTime = System.currentTimeMillis();
					if (Log.abs(this.posX + 45 - fighter.posX) <= 10) {
						fighter.followRightSide = false;
					}
				}
				if (core.GameState.frameCount % 100 == 0) {
					fighter.showAdInfo("Cắc cùm cum");
				}
			}
		}
	}
	public void clearPlayerSlots() {
		// The task is cleared, so updateTask needs a new task before it runs again.
		getLocalFighter().task = null;
		// Only bag items whose template type is 8 are removed from the local fighter.
		for (int i = 0; i < getLocalFighter().bagItems.length; i++) {
			if (getLocalFighter().bagItems[i] != null && getLocalFighter().bagItems[i].template.type == 8) {
				getLocalFighter().bagItems[i] = null;
			}
		}
		// Ground items are refreshed after the type-8 items are removed from the bag.
		model.GroundItem.refreshAll();
	}
	public void setPosition(int expRate, int hitY, int hitTimer) {
		// Stores an after-image at (expRate, hitY), whatever the parameter names say.
		// renderFrontEffects draws the fighter there while hitTimer counts down in tickActor.
		this.hitX = expRate;
		this.hitY = hitY;
		this.hitTimer = hitTimer;
	}
	public void drawShadow2(render.Graphics gfx) {
		this.shadowX = this.groundX;
		// The shadow is drawn at groundX and groundY, and several part and skin ids skip it.
		if (this.noShadow || this.skinId == 377 || this.effectCount == 471 || this.hidden || this.shadowOff) {
			return;
		}
		byte cellSize = TileMap2.tileSize;
		int mapId = TileMap2.mapId;
		// clip the shadow at ledges, except on maps 114-120, 127 and 128
		if ((mapId < 114 || mapId > 120) && mapId != 127 && mapId != 128) {
			if (!TileMap2.checkTile(this.shadowX + cellSize / 2, this.groundY + 1, 4)) {
				if (TileMap2.tileAt((this.shadowX - cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) == 0) {
					// The clip is aligned to the tile grid and starts 30 px above the ground. With
					// shadowX 50 and 24 px tiles, x is 48.
					gfx.setClip(this.shadowX / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, 100, 100);
					gfx.save();
					gfx.clipRect(this.shadowX / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, 100, 100);
				} else if (TileMap2.tileAt((this.shadowX + cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) != 0) {
					if (TileMap2.checkTile(this.shadowX - cellSize / 2, this.groundY + 1, 8)) {
						gfx.setClip((this.shadowX / cellSize) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
						gfx.save();
						gfx.clipRect((this.shadowX / cellSize) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
					}
				} else {
					gfx.setClip(this.shadowX / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
					gfx.save();
					gfx.clipRect((this.shadowX / cellSize) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
				}
			} else {
				gfx.setClip(this.shadowX / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
				gfx.save();
				gfx.clipRect((this.shadowX / cellSize) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
			}
		}
		// The shadow is drawn inside whatever clip the tests above set up.
		gfx.drawImage(TileMap2.shadowImage, this.shadowX, this.groundY, Palette.effectAnchor);
		int currentTileType2 = TileMap2.mapId;
		if ((currentTileType2 < 114 || currentTileType2 > 120) && currentTileType2 != 127 && currentTileType2 != 128) {
			// restore runs under the same tile tests that led to a save above.
			if (TileMap2.checkTile(this.shadowX + cellSize / 2, this.groundY + 1, 4) || TileMap2.tileAt((this.shadowX - cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) == 0 || TileMap2.tileAt((this.shadowX + cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) == 0 || TileMap2.checkTile(this.shadowX - cellSize / 2, this.groundY + 1, 8)) {
				gfx.restore();
			}
		}
		// Finally the clip is reset to the camera view, with clipMargin above and below.
		gfx.setClip(GameMap.cameraX, GameMap.cameraY - core.GameState.clipMargin, GameMap.viewWidth, GameMap.viewHeight + core.GameState.clipMargin * 2);
	}
	public void releaseOwner() {
		// Only a player drops npcFocus, and sharedBlock is cleared with it unless the keepCache
		// option is on. Non-players keep npcFocus.
		if (this.isPlayer && this.npcFocus != null) {
			if (!core.GameState.options.keepCache) {
				sharedBlock = null;
			}
			this.npcFocus = null;
		}
	}
	public void moveSprite() {
		// Runs once per tick from tickActor, advancing the mount sheet row and the animated mount
		// frame, which wraps after 1000.
		if (++this.animIndex > this.animCycle.length - 1) {
			this.animIndex = 0;
		}
		if (++this.mountFrame > 1000) {
			this.mountFrame = 0;
		}
		// While arriving, the mount moves mountSpeed px per tick toward posX. When it is within
		// one step, it snaps onto posX and becomes mounted. Only mountTransform 0 and 2 move it.
		if (this.mountArriving && !this.mounted) {
			// the mount slides in towards the fighter
			this.mountY = this.posY;
			if (this.mountTransform == 0) {
				if (this.mountX - this.posX >= this.mountSpeed) {
					this.mountX -= this.mountSpeed;
					return;
				}
				this.mountX = this.posX;
				this.mounted = true;
			} else {
				if (this.mountTransform != 2) {
					return;
				}
				if (this.posX - this.mountX >= this.mountSpeed) {
					this.mountX += this.mountSpeed;
					return;
				}
				this.mountX = this.posX;
				this.mounted = true;
			}
		} else {
			if (this.mounted) {
				// While mounted, the mount follows posX and posY exactly and its transform follows
				// facing. Being within 24 px of the ground, or in state 14, starts it leaving.
				if (this.state == 14 || this.groundY - this.posY < 24) {
					this.checkLanding();
				}
				if (this.animTick % 15 < 5) {
					this.animFrame2 = 0;
				} else {
					this.animFrame2 = 1;
				}
				this.mountTransform = this.facing;
				this.updateAggro();
				// Facing -1 maps to mountTransform 0 and facing 1 maps to mountTransform 2, each with its own x
				// offset for the sheet.
				if (this.mountTransform < 0) {
					this.mountTransform = 0;
					this.mountOffsetX = -20;
				} else if (this.mountTransform == 1) {
					this.mountTransform = 2;
					this.mountOffsetX = -30;
					if (this.largeMount) {
						this.mountOffsetX = -38;
					}
				}
				this.mountOffsetY = this.getSkillSprites() != null ? -15 : -17;
				this.mountY = this.posY;
				this.mountX = this.posX;
				return;
			}
			// With no mount in any phase, it is parked 100 px outside the top-left of the camera.
			if (!this.mountLeaving) {
				if (this.mountArriving && this.mounted && this.mountLeaving) {
					return;
				}
				// park the mount off screen
				this.mountX = GameMap.cameraX - 100;
				this.mountY = GameMap.cameraY - 100;
				return;
			}
			// the mount slides out of the screen
			if (this.mountTransform == 0) {
				// A leaving mount slides 20 px per tick off the side it faces. Once it is out of
				// view, arriving and mounted clear.
				if (this.mountX > GameMap.cameraX - 100) {
					this.mountX -= 20;
					return;
				}
				this.mountArriving = false;
				this.mounted = false;
			} else {
				if (this.mountTransform != 2) {
					return;
				}
				if (this.mountX < GameMap.cameraX + core.GameState.screenWidth + 50) {
					this.mountX += 20;
					return;
				}
				this.mountArriving = false;
				this.mounted = false;
			}
		}
		// Reached after an arrival completes or a departure ends, so mountLeaving clears on both
		// paths.
		this.mountLeaving = false;
	}
	public void initMount() {
		// Freezes GameMap's view and input, zeroing their tick counters, sets actionType 6, sends
		// packet 8 and starts initTicks from 0.
		GameMap.getInstance().freezeView = true;
		GameMap.getInstance().freezeViewTicks = 0;
		GameMap.getInstance().freezeInput = true;
		GameMap.getInstance().freezeInputTicks = 0;
		this.actionType = 6;
		engine.PacketSender.send(8, this, 1);
		this.initStarted = true;
		this.initTicks = 0;
	}

  public long potential;
  public Party party;
  /**
   * The row of GameMap.scripts.table that updateTask reads for the spawn side.
   */
  public int profileIndex;
  public boolean questStarted;

  /**
   * A target that canAttack refuses still counts while it stands inside the attack box of the
   * active skill.
   */
  public boolean hasTargetInRange() {
    return this.target != null && abs(this.target.posX - this.posX) <= getHalfWidth() && abs(this.target.posY - this.posY) <= getHalfHeight();
  }

  /**
   * Ends the hit of a single-use skill: the frame index runs past the last frame, so the next
   * updateAttack finishes the skill.
   */
  public void onHitEnd() {
    if (getSkillSprites() != null) {
      this.frameIndex = getSkillSprites().length;
    }
  }

  public void drawTargetMarker(Graphics g, int x, int y) {
    g.setColor(0xFFFF00);
    // A 6 by 6 yellow square whose top-left corner sits 3 px left of and 8 px above (x, y).
    g.fillRect(x - 3, y - 8, 6, 6);
  }

  // The chat popup of the fighter, if one is open.
  public ChatBox getPopups() {
    return this.chatBox;
  }

  // Status 5 fights everyone (see canAttack), so only then may players be attacked.
  public boolean canAttackPlayers() {
    return this.actionStatus == 5;
  }

  // Focus mode: a manual focus list is in use.
  public boolean isFocusMode() {
    return this.focus.size() != 0;
  }

  // Target type 2 never targets other fighters (see canAttack): the skill works on its caster.
  public boolean isSelfSkill() {
    return this.activeSkill != null && this.activeSkill.info.targetType == 2;
  }

  public boolean canUseSkill() {
    return !this.disabled;
  }

  public boolean isVisible() {
    return this.visible;
  }

  // Under the body: the ground shadow and the back layer of a mount.
  public void drawUnderlay(Graphics g) {
    this.drawShadow2(g);
    this.drawMount(g);
  }

  // Charged and levitating casts are special attacks.
  public boolean isSpecialAttack() {
    return this.charging || this.levitating;
  }

  public void updateTimers() {
    // hurtTimer and landDelay each count down by one per tick and stop at 0.
    if (this.hurtTimer > 0) {
      --this.hurtTimer;
    }
    if (this.landDelay > 0) {
      --this.landDelay;
    }
  }

  public void playHitReaction() {
    // The same 6-tick hurt that a damaging takeDamage sets.
    this.hurtTimer = 6;
  }

  /**
   * State 10: a straight jump at attackPower and speedY px per tick. A non-player lands on
   * its move point and takes the next one; with no move point the rise slows by 1 px each tick,
   * and the fighter falls once it ends.
   */
  public void onIdle() {
    this.animFrame2 = this.speedY < 0 ? 7 : 12;
    this.posX += this.attackPower;
    this.posY += this.speedY;
    if (!this.isPlayer && this.movePoint != null) {
      // The steps are a tenth of the gaps, so both gaps end below 10 px.
      if (abs(this.movePoint.x - this.posX) < 10 && abs(this.movePoint.y - this.posY) < 10) {
        this.posX = this.movePoint.x;
        this.posY = this.movePoint.y;
        this.movePoint = null;
        chooseNextMove();
      }
    } else if (this.movePoint == null && (++this.speedY >= 0 || TileMap2.checkTile(this.posX, this.posY - this.height, 8192))) {
      beginFall();
    }
  }

  // State 13: back on the feet after 10 ticks.
  public void updateRecovery() {
    this.animFrame2 = 23;
    if (++this.animTick > 10) {
      this.animTick = 0;
      this.state = 1;
    }
  }

  // A non-player ends its move step: it stands on ground (state 1) or, in the air or with its move
  // point lower down, drops (state 6), and tickActor then takes its next move point.
  public void chooseNextMove() {
    boolean lower = this.movePoint != null && this.movePoint.y > this.posY;
    // Flag 2 is checked 1 px below the feet.
    this.state = (TileMap2.getTileType(this.posX, this.posY + 1) & 2) == 2 && !lower ? 1 : 6;
    this.attackPower = 0;
    this.speedY = 0;
    this.fallTimer = 0;
  }

  // Keeps the position a step in the air starts from.
  public void beginStep() {
    this.lastPosX = this.posX;
    this.lastPosY = this.posY;
  }

  public void beginFall() {
    // The fall starts from rest, and updateMovement then grows speedY from 0.
    this.state = 4;
    this.speedY = 0;
    this.animTick = 0;
  }

  // The goal is the top edge of the map.
  public boolean reachedGoal() {
    return this.posY <= 0;
  }

  // Steps a tile at a time (at most 5) out of a wall tile, back against the facing.
  public void findFreeSpot() {
    // Example with 24 px tiles and facing 1: a fighter at x 100 inside a wall steps to 76 and then
    // 52, and stops at the first spot clear of flags 4 and 8.
    for (int i = 0; i < 5 && (TileMap2.getTileType(this.posX, this.posY - 1) & 12) != 0; i++) {
      this.posX -= this.facing * TileMap2.tileSize;
    }
  }

  // The exit of a map is its teleport zone.
  public boolean isAtExit() {
    return findTeleportZone() != null;
  }
}
