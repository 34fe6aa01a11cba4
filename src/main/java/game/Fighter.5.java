package game;

import combat.AttackData;
import fx.BuffEffect;
import fx.EffectManager;
import fx.PacketSender;
import model.ChatBox;
import model.GroundItem;
import model.Item;
import model.MapItem;
import model.MenuItem;
import model.OwnerInfo;
import model.PartSet;
import model.PathNode;
import model.SkillSlot;
import model.Stance;
import model.TaskEntry;
import model.TradeWindow;
import model.Zone;
import model.ZoneState;
import net.GameClient;
import state.GameState;
import ui.Menu;
import ui.SoundManager;

public class Fighter
  implements Attackable
{
  private static Fighter instance;
  public static boolean walkingToRest;
  public static boolean statusChanged;
  public static int[][][] frameTable;
  public int actionTimer;
  public Item[] items;
  public int anim2;
  public Item[] bonusItems;
  public int anim3;
  public int anim4;
  public byte formState;
  public int anim5;
  public int anim7;
  public int mp;
  public boolean jumping;
  public int hp;
  public boolean airborne;
  public int freezeTime;
  public byte actionStatus;
  public boolean landed;
  public boolean lockedOnTarget;
  public byte faction;
  public int prevPosY;
  public Monster mobTarget;
  public int moveSpeed;
  public Monster nextMob;
  public int anchorX;
  short pendingX;
  public int maxHp;
  public int level;
  public int anchorY;
  short pendingY;
  public int maxMp;
  public OwnerInfo ownerInfo;
  byte pendingOffset;
  public long exp;
  public Fighter target;
  boolean underEffect;
  public long maxExp;
  public MapItem mapItem;
  public TradeWindow currentSkill;
  int counter;
  public long gold;
  public int pkPoints;
  public Monster[] mobs;
  public boolean channeling;
  public int honor;
  public Fighter[] characters;
  public boolean teleported;
  public boolean inParty;
  public short[] pathCoords;
  public boolean charging;
  public boolean inGuild;
  String mobName;
  public boolean incapacitated;
  public boolean inTrade;
  short mobLevel;
  public byte rank;
  short scoreMax;
  public int guildId;
  public int partyId;
  short score;
  public AttackData attackData;
  public int partyRole;
  public long lastTickMs;
  public byte titleRank;
  public boolean online;
  public long lastAttackTime;
  private boolean skillPainted;
  boolean marked;
  public boolean flying;
  public PathNode path;
  public boolean blocked;
  public int remainingCasts;
  public int deathCount;
  public String[] effectFrames;
  public GroundItem groundItem;
  public boolean canCounter;
  public boolean dirty;
  public boolean isPlayer;
  public int buffTime;
  private boolean active3;
  public int skillPoints;
  public int groundY;
  public long lastHitTime;
  public long lastTick;
  public MenuItem menuItem;
  public long lastAttackMs;
  Fighter lastTarget;
  public int bonusMp;
  public long lastSeen;
  Monster lastVictim;
  public int attackPower;
  public int comboCount2;
  public int potionCount;
  public boolean canJump;
  public int animTick;
  public int headPart;
  public int moveX;
  public int effectCount;
  public int moveY;
  public int bodyPart;
  public int extraPart;
  public int animIndex;
  public int accessoryPart;
  public int charId;
  public SkillSlot activeSkill;
  public int animIndex2;
  public int classType;
  public Stance linkedCharacter;
  public int facing2;
  public int jumpType;
  public int jumpTargetX;
  public int posX = 24;
  public int posY = 24;
  public int state = 5;
  public int facing = 1;
  public String name = "";
  public int height = 32;
  public int bodyOffsetY = 16;
  public Menu focus = new Menu("focus");
  public int duelTargetId = -9999;
  public int pkTargetId = -9999;
  public boolean visible = true;
  public Menu taskOrders = new Menu("taskOrders");
  public byte[] animCycle = {0, 0, 1, 1, 2, 2, 1, 1};
  public ChatBox chatBox = null;
  public boolean summonActive = false;
  public boolean disabled = false;
  private int comboCount = 0;
  public boolean summoning = false;
  boolean pendingMove = false;
  int pendingTicks = 0;
  public int savedHeadPart = -1;
  public int savedBodyPart = -1;
  public int savedEffectCount = -1;
  public int savedExtraPart = -1;

  public void dropToGround() {
      // prevPosY keeps the height from before the drop, so the drop distance can still be worked
      // out after posY is snapped to the ground.
      int startY = prevPosY = posY;
      animTick = 0;
      moveX = 0;
      state = 10;
      // Turns facing into a signed push: facing 1 gives 4, facing -1 gives -4.
      attackPower = facing << 2;
      comboCount2 = 0;
      // Lands 12 pixels below the ground line that groundYAt reports for the starting height.
      int groundPosY = posY = TileMap2.groundYAt(startY) + 12;
      // Report the new position only when the local fighter has drifted far from its anchor
      if (isPlayer && (posX - anchorX != 0 || groundPosY - anchorY != 0)
              && (Log.abs(getLocalFighter().posX - getLocalFighter().anchorX) > 96
                      || Log.abs(getLocalFighter().posY - getLocalFighter().anchorY) > 24)) {
          GameClient.getInstance().sendPosition();
      }
  }

  public void showSpawnEffect() {
      this.active3 = true;
      EffectManager.add(new BuffEffect(107, posX, posY + 25, 3, 15, 1));
  }

  public void resetBodyPart() {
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
      PartSet head = sets[this.headPart];
      PartSet effect = sets[this.effectCount];
      PartSet body = sets[this.bodyPart];
      // Each frameTable row holds the head frame index at [i][0][0], the effect frame index at
      // [i][1][0] and the body frame index at [i][2][0]. headPart, effectCount and bodyPart must
      // be valid indexes into GameMap.partSets.
      for(int i = 0; i < Fighter.frameTable.length; ++i) {
          if (frameId == head.frames[Fighter.frameTable[i][0][0]].id) {
              return true;
          }

          if (frameId == effect.frames[Fighter.frameTable[i][1][0]].id) {
              return true;
          }

          if (frameId == body.frames[Fighter.frameTable[i][2][0]].id) {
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
      // Null entries are skipped, so a list holding only nulls also counts as empty and yields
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
          GameState.mainPanel.refresh();
          statusChanged = true;
      }

      this.underEffect = true;
      // Status 1 is the only status that leaves the fighter unable to counter.
      this.canCounter = effectToBeApplied != 1;
  }

  public Zone findTeleportZone() {
      // The check reads the shared instance's linked stance, not this fighter's, so it gives the
      // same answer for every fighter.
      Stance s = instance.linkedCharacter;
      if (s != null && s.mode == 0 && s.level < 6) {
          return null;
      } else {
          int len = TileMap2.zones.size();

          for(byte n = 0; n < len; ++n) {
              Zone z;
              z = (Zone)TileMap2.zones.elementAt(n);
              // Lock states are consulted only once the list covers every zone. A locked zone ends
              // the whole search with null, even when a later zone would match.
              if (ZoneState.states.size() >= len && !((ZoneState)ZoneState.states.elementAt(n)).unlocked) {
                  return null;
              }

              // Bounds are inclusive. This matches findPassableZone except that only teleport
              // zones are accepted here.
              if (posX >= z.x1 && posX <= z.x2 && this.posY >= z.y1 && this.posY <= z.y2 && z.passable && z.teleport) {
                  return z;
              }
          }

          return null;
      }
  }

  public void faceCharacter(Fighter e) {
      this.facing = this.posX < e.posX ? 1 : -1;
      this.lastTarget = e;
      this.lockedOnTarget = true;
  }

  public Zone findPassableZone() {
      Stance s = instance.linkedCharacter;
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
      this.facing = this.posX < n.posX ? 1 : -1;
      this.lastVictim = n;
      this.lockedOnTarget = true;
  }

  public boolean isInBlockedArea() {
      // Checked before flying and blocked, so a flying fighter in the bottom 48 pixels of an
      // open-bottom map still counts as blocked.
      if (TileMap2.isOpenBottom() && this.posY >= TileMap2.mapHeight - 48) {
          return true;
      } else if (this.flying) {
          return false;
      } else if (this.blocked) {
          return false;
      } else {
          int len = TileMap2.zones.size();

          for(byte n = 0; n < len; ++n) {
              Zone z = (Zone)TileMap2.zones.elementAt(n);
              // On map 47 or an open-bottom map, the first zone whose x-span holds posX strictly
              // decides. On an open-bottom map the result is true only while actionStatus is 0; on
              // map 47 alone it is always true.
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

  public void startJump(int sourceId, int direction, int type) {
      this.facing2 = direction;
      this.jumpType = type;
      this.anim7 = 30;
      // A negative direction starts the jump beyond the right edge of the view, and direction 1
      // starts it 100 pixels left of the view. Any other direction keeps facing2 as given and
      // leaves jumpTargetX and anim2 unchanged.
      if (direction < 0) {
          this.facing2 = 0;
          this.jumpTargetX = GameMap.viewX + GameState.screenWidth + 50;
          this.anim2 = -20;
      } else if (direction == 1) {
          this.facing2 = 2;
          this.jumpTargetX = GameMap.viewX - 100;
          this.anim2 = -30;
      }

      this.anim3 = -17;
      // actionTimer keeps the height the jump started from.
      this.actionTimer = this.posY;
      this.animIndex = 0;
      this.animIndex2 = 0;
      this.airborne = false;
      this.landed = false;
  }

  public boolean canAttack(Fighter other) {
      boolean allowed = false;
      if (other != null && getLocalFighter().activeSkill != null && getLocalFighter().activeSkill.skill.targetType != 2) {
          if (getLocalFighter().activeSkill.skill.targetType == 4) {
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

          // A target in state 14 or 5 is never attackable, whatever the checks above said.
          if (other.state != 14 && other.state != 5) {
              allowed = true;
          }
      }

      return allowed;
  }

  public void checkLanding() {
      // Lands once within 24 pixels of groundY. anim5 is reset so the next airborne stretch
      // measures its distance from zero.
      if (this.groundY - this.posY < 24 && !this.landed) {
          this.jumping = false;
          this.airborne = false;
          this.landed = true;
          this.anim5 = 0;
      }

  }

  public boolean isOutsideView() {
      return this.posX < GameMap.viewX || this.posX > GameMap.viewX + GameMap.viewWidth;
  }

  public void updateJump() {
      if (this.isPlayer) {
          this.canJump = scanSprites();
          int mapId = TileMap2.mapId;
          if (mapId == 112 || mapId == 113 || mapId == 51 || mapId == 103) {
              this.canJump = false;
          }
      }

      if (this.canJump) {
          // anim4 follows posX while within 20 pixels of the ground, so it holds the x where the
          // fighter last left the ground.
          if (this.groundY - this.posY <= 20) {
              this.anim4 = this.posX;
          }

          // Once anim5 reaches 100 it stops updating until checkLanding resets it.
          if (this.anim5 < 100) {
              this.anim5 = Log.abs(this.anim4 - this.posX);
          }

          // Example: the fighter left the ground at x 200 and is now at x 275, 40 pixels above
          // ground. anim5 is 75, so the jump starts, and only once, because jumping is then set.
          if (this.anim5 >= 70 && this.groundY - this.posY > 30 && !this.jumping && !this.landed) {
              this.startJump(this.charId, this.facing, this.classType);
              this.jumping = true;
          }
      }
  }

  public boolean isOnScreen() {
    // The vertical window reaches 30 pixels below the view. A fighter with a queued move or under
    // a status is never on screen.
    return posY >= GameMap.viewY && posY <= GameMap.viewY + GameMap.viewHeight + 30 && !isOutsideView() && !pendingMove && !underEffect;
  }

  public void saveParts() {
      this.savedHeadPart = this.headPart;
      this.savedBodyPart = this.bodyPart;
      this.savedEffectCount = this.effectCount;
      this.savedExtraPart = this.extraPart;
  }

  @Override
  public int getWidth() {
    return 24;
  }

  public boolean isBasicSkill() {
      // Four blocks of seven ids each: 0–6, 14–20, 28–34 and 63–69.
      return currentSkill != null && (currentSkill.id >= 0 && currentSkill.id <= 6 || currentSkill.id >= 14 && currentSkill.id <= 20 || currentSkill.id >= 28 && currentSkill.id <= 34 || currentSkill.id >= 63 && currentSkill.id <= 69);
  }

  public void setParts(int head, int body, int effect, int extra) {
      // -1 means keep the current part. The saved* fields start at -1, so restoring before
      // saveParts changes nothing.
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
    return this.activeSkill != null && this.activeSkill.skill.requiresTarget();
  }

  public void queueMove(short x, short y, byte offset) {
      this.pendingMove = true;
      this.pendingX = x;
      this.pendingY = y;
      this.pendingOffset = offset;
      // A new move restarts the pending tick count even if an earlier move was still queued.
      this.pendingTicks = 0;
      if (this.isPlayer) {
        if (GameState.mainPanel != null) {
            GameState.mainPanel.close();
        }
        if (GameState.sidePanel != null) {
            GameState.sidePanel.close();
        }
        // On map 113 a queued move also drops the local fighter's action status and player target.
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
    return this.activeSkill != null && this.activeSkill.skill.isAreaEffect();
  }

  public void setScoreInfo(String name, short level, short max, short current) {
      this.mobLevel = level;
      this.mobName = name;
      this.scoreMax = max;
      this.score = current;
      Log.debug("sc= " + (int) this.score + " max= " + (int) this.scoreMax);
      this.lastTickMs = this.lastAttackTime = System.currentTimeMillis();
  }

  @Override
  public boolean isRemoved() {
    return false;
  }

  public boolean isChargeSkill() {
      return !this.disabled && this.activeSkill != null && (this.activeSkill.skill.kind == 10 || this.activeSkill.skill.kind == 11);
  }

  public void moveToRestPoint(int x, int y) {
      Navigator.cancel();
      Log.debug("REST POINT x= " + x + " y= " + y);
      path = null;
      // Same row: snap across and clear the rest flags. Otherwise walk in state 16 and anchor the
      // local fighter at the rest point.
      if (posY - y == 0) {
          posX = x;
          walkingToRest = false;
          statusChanged = false;
      } else {
          this.state = 16;
          this.moveX = x;
          this.moveY = y;
          this.animTick = 0;
          getLocalFighter().anchorX = x;
          getLocalFighter().anchorY = y;
      }
  }

  public void revive() {
      this.hp = this.maxHp;
      this.mp = this.maxMp;
      this.state = 1;
      this.moveY = 0;
      this.moveX = 0;
      this.animTick = 0;
      PacketSender.sendForTarget(109, this, 2);
      GameMap.getInstance().selection = null;
      GameMap.refreshNeeded = true;
  }

  public void useSkill(TradeWindow q, int skillId) {
      this.skillPainted = false;
      // freezeTime of exactly 32 blocks casting; other freeze values do not.
      if (!this.incapacitated && !this.lockedOnTarget && this.freezeTime != 32) {
           // For the local fighter activeSkill must be set. Kind 9 needs hp above a tenth of maxHp
           // after integer division: with maxHp 500, hp must be at least 51.
           if (!this.isPlayer || this.activeSkill.skill.kind != 9 || this.hp > this.maxHp / 10) {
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

                if (this.activeSkill.skill.kind == 23) {
                    if (this.target != null && this.target.freezeTime != 0) {
                        return;
                    }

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
              // Nothing is cast while the local fighter has a chat box open or on a peace map.
              if ((!this.isPlayer || this.chatBox == null) && !TileMap2.isPeaceMap()) {
                  long ts = System.currentTimeMillis();
                  if (this.isPlayer) {
                    if (this.needsTarget() && this.target == null) {
                        return;
                    }

                    // Still cooling down: remember the request instead of casting
                    if (ts - this.activeSkill.lastUseTime < this.activeSkill.cooldown) {
                        this.activeSkill.queued = true;
                        return;
                    }

                    this.activeSkill.lastUseTime = ts;
                    // Mode 2 leaves exactly 1 mp. Mode 1 is a percentage of maxMp, multiplied
                    // before dividing: manaCost 10 with maxMp 350 costs 35.
                    if (this.activeSkill.skill.costMode == 2) {
                        this.mp = 1;
                    } else if (this.activeSkill.skill.costMode == 1) {
                        this.mp -= this.activeSkill.manaCost * this.maxMp / 100;
                    } else {
                        this.mp -= this.activeSkill.manaCost;
                    }

                    getLocalFighter().remainingCasts--;
                    GameMap.getInstance().skillBarDirty = true;
                    GameMap.getInstance().skillBarTimer = 0;
                    // The clamp runs after the cost, so an over-cost cast still proceeds at 0 mp.
                    if (this.mp < 0) {
                        this.mp = 0;
                    }
                  }

                  if (this.isPlayer) {
                    if (this.activeSkill.skill.kind == 7) {
                        SoundManager.getInstance().playHealSound();
                    }

                    if (this.activeSkill.skill.kind == 6) {
                        GameClient.getInstance().sendSkillAction((byte) 0);
                        GameMap.getInstance().buffsChanged = true;
                        SoundManager.getInstance().playBuffSound();
                    }

                    if (this.activeSkill.skill.kind == 8) {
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

                    // Kinds 13, 21 and 19 are handled entirely by server actions and return before
                    // setSkill.
                    if (this.activeSkill.skill.kind == 13) {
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

                    if (this.activeSkill.skill.kind == 14) {
                        SoundManager.getInstance().playSpecialSound();
                        GameClient.getInstance().sendSkillAction((byte) 7);
                        this.startCountdown(true);
                    }

                    if (this.activeSkill.skill.kind == 21) {
                        GameClient.getInstance().sendSkillAction((byte) 10);
                        return;
                    }

                    if (this.activeSkill.skill.kind == 12) {
                        GameClient.getInstance().sendSkillAction((byte) 8);
                    }

                    if (this.activeSkill.skill.kind == 19) {
                        GameClient.getInstance().sendSkillAction((byte) 9);
                        return;
                    }
                  }

                  // Runs before the remaps below. Skill 106 lies outside both ranges, so it is not
                  // remapped again.
                  if (this.formState == 1 && q.id >= 35 && q.id <= 41) {
                    q = GameMap.skills[106];
                  }

                  // Teleport skills: jump onto the current target first
                  if (q.id >= 128 && q.id <= 134) {
                    q = GameMap.skills[q.id - 65];
                    if (this.target != null) {
                        this.posX = this.target.posX;
                        this.posY = this.target.posY;
                        this.path = null;
                    }

                    if (this.mobTarget != null) {
                        this.posX = this.mobTarget.posX;
                        this.posY = this.mobTarget.posY;
                        this.path = null;
                    }

                    PacketSender.sendAt(60, this.posX, this.posY, 1);
                    this.teleported = true;
                  }

                  // Ids 107–113 also map to 63–69, for example 110 to 66, with a visual effect at
                  // mid-height.
                  if (q.id >= 107 && q.id <= 113) {
                    q = GameMap.skills[q.id - 44];
                    EffectManager.add(new BuffEffect(23, this.posX, this.posY + this.height / 2, 3, 2, 1));
                  }

                  this.setSkill(q, skillId);
              }
          }
        }
    }

  @Override
  public int getHeight() {
    return 32;
  }
}
