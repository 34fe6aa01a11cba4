package game;
import model.Stance;

import java.util.Vector;

/**
 * Fighter keeps a character's position, movement, mount animation and shadow drawing. The static
 * textures are loaded once, when the class is first used, and every instance shares them.
 */
public class Fighter
		implements Attackable {
	public static engine.DataBlock sharedBlock;
	public static Vector effectList2 = new Vector();
	/**
	 * Energy values of maxHp2 and above pick an animated mount sprite instead of the fixed mount
	 * sheets.
	 */
	public static short maxHp2 = 30000;
	public static platform.ui.image.Image texLeftWalk0 = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi10.png");
	public static platform.ui.image.Image finishTexture = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi20.png");
	public static platform.ui.image.Image texLeftWalkAlt1 = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi21.png");
	public static platform.ui.image.Image texRightWalk0 = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi30.png");
	public static platform.ui.image.Image texLeftStand0 = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi11.png");
	public static platform.ui.image.Image texLeftStand1 = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi22.png");
	public static platform.ui.image.Image texLeftStandAlt = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi23.png");
	public static platform.ui.image.Image texRightStand1 = render.ImageLoader.loadImage("/mainImage/myTexture2dthucuoi31.png");
	public static platform.ui.image.Image texEmpty = render.ImageLoader.loadImage("/mainImage/myTexture2drong.png");
	public static platform.ui.image.Image texEdge = render.ImageLoader.loadImage("/mainImage/myTexture2dcanhrong.png");
	public int attackDelay;
	public int actionTimer;
	public int anim2;
	public int anim3;
	public byte mountType;
	public int level;
	public int flashFrame;
	public boolean mountArriving;
	public boolean mounted;
	public int classId;
	public boolean mountLeaving;
	public int hp;
	public int anchorX;
	public int anchorY;
	public int mp;
	public model.GroundItem ownerData;
	public byte actionType;
	public boolean ready;
	public byte pkType;
	public long lastUpdateTime;
	boolean noShadow;
	public boolean hidden;
	public model.Platform currentPlatform;
	public int cooldown3;
	public int expRate;
	public int hitY;
	public model.Profile profile;
	int initTicks;
	public int hitTimer;
	public boolean initStarted;
	public boolean dirty;
	public boolean followRightSide;
	public boolean isPlayer;
	public int bagIndex;
	private boolean locked;
	public int attackTimer2;
	public boolean walking;
	public int gold;
	public int groundY;
	public boolean autoMove;
	public model.Group group;
	public int animFrame2;
	public long lastAttackTime;
	int bobOffset;
	public int maxMp;
	int drawCount;
	public long cooldownEnd;
	int hitCount;
	public boolean shadowOff;
	int mobFrame;
	public int attackPower;
	public int comboCount2;
	public int animTick;
	public boolean aggro;
	public int skinId;
	public int stepCount;
	public boolean largeMount;
	public int effectCount;
	public int fallTimer;
	public boolean ridingMonster;
	public int animIndex;
	public int speedBonus;
	public int weaponId;
	public int animIndex2;
	public int x;
	public Stance linkedCharacter;
	public int facing2;
	public int y;
	public int actionState;
	public int chance;
	public model.Companion companion;
	public int posX = 24;
	public int posY = 24;
	public int state = 5;
	public int facing = 1;
	public int halfWidth = 11;
	public int bodyOffsetY = 16;
	public util.NamedVector skillFights = new util.NamedVector("vSkillFight");
	public util.NamedVector charEffects = new util.NamedVector("vEff char");
	public boolean canMove = true;
	public boolean hasMoved = false;
	public short energy = 0;
	/**
	 * Indexed by animIndex, which wraps over all eight entries. Each value picks a row of the
	 * mount sheet, so the rows run 0,0,1,1,2,2,1,1.
	 */
	public byte[] animCycle = {0, 0, 1, 1, 2, 2, 1, 1};
	public util.NamedVector movePoints = new util.NamedVector("vMovePoints");
	public boolean showName = true;
	public int[] monsterFrames = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2};
	String mountPrefix = "mount_";
	public byte moveSpeed = 1;

	public void drawMount(render.Graphics gfx) {
		int centerX = this.chance;
		// The mount is drawn only while its x lies strictly inside the screen. The parked position
		// of cameraX - 100 always fails this test.
		if (centerX > GameMap.cameraX && centerX < GameMap.cameraX + app.GameState.screenWidth) {
			if (this.isPlayer && !this.mountLeaving && !this.mountArriving && !this.mounted) {
				return;
			}
			// ids from maxHp2 upwards are animated mount sprites
			if (this.energy >= maxHp2) {
				// For example, energy 30002 loads "mount_2_0". The overlay pass loads the "_1"
				// layer of the same mount. Each frame is held for two ticks of animIndex2.
				engine.AnimatedSprite sprite = render.ImageLoader.getMountSprite(this.mountPrefix + (this.energy - maxHp2) + "_0");
				if (sprite != null) {
					sprite.draw((this.animIndex2 / 2) % sprite.frameCount, this.chance, this.actionTimer + this.bobOffset, this.facing2, 3, gfx);
				}
				return;
			}
			// A monster mount has no back layer and is drawn only in drawMountOverlay.
			if (this.ridingMonster) {
				return;
			}
			if (this.largeMount) {
				gfx.drawRegion(texEdge, 0, this.animCycle[this.animIndex] * 60, 60, 60, this.facing2, centerX + this.anim2, this.actionTimer + this.anim3 + this.bobOffset, 0);
				return;
			}
			if (!this.isPlayer && !this.mounted) {
				return;
			}
			platform.ui.image.Image imgSheet;
			// The back layer exists only for actionState 2 and 1, and the overlay only for 0 and
			// 1. Any other state skips that layer.
			if (this.actionState == 2) {
				imgSheet = this.aggro ? texRightStand1 : texRightWalk0;
			} else if (this.actionState == 1) {
				imgSheet = this.aggro ? texLeftStand1 : finishTexture;
			} else {
				return;
			}
			gfx.drawRegion(imgSheet, 0, this.animCycle[this.animIndex] * 40, 50, 40, this.facing2, centerX + this.anim2, this.actionTimer + this.anim3 + this.bobOffset, 0);
		}
	}
	public void updateMount() {
		// Non-players on mount type 1 move twice as far per tick.
		int dir = this.mountType == 1 && !this.isPlayer ? 2 : 1;
		int playerX = this.posX;
		if (playerX >= GameMap.cameraX && playerX <= GameMap.cameraX + app.GameState.screenWidth) {
			if (this.mountType == 0) {
				util.SoundManager.getInstance().playMountStep(getMoveFactor());
			} else {
				util.SoundManager.getInstance().playMountStepAlt(getMoveFactor());
			}
		}
		this.drawCount = 0;
		this.hasMoved = false;
		if (this.dirty) {
			this.dirty = false;
			util.SoundManager.getInstance().stopSound();
			net.GameClient.getInstance().sendAction((byte) 3);
		}
		// This is the distance to the platform before moving. Growing it is checked after the move
		// and ends the walk.
		int xBefor = 0;
		if (!this.isPlayer && this.currentPlatform != null) {
			xBefor = abs(this.posX - this.currentPlatform.x);
		}
		this.animTick++;
		if (this.animTick >= 10) {
			this.animTick = 0;
			this.attackDelay = 0;
		}
		// animTick stays in 0..9 here, so this frame runs 2..6.
		this.animFrame2 = (this.animTick >> 1) + 2;
		// tiles flagged 64 halve the speed
		byte onCardID = (byte) (TileMap2.tileFlags(this.posX, this.posY - 1) & 64);
		if (onCardID == 64) {
			// The speed is halved after the direction is applied, using an arithmetic shift. A
			// value of 5 gives 2, and -5 gives -3.
			this.posX += (dir * this.attackPower) >> 1;
		} else {
			this.posX += dir * this.attackPower;
		}
		// Flag 4 blocks movement to the right and flag 8 blocks movement to the left. A blocked
		// player stops and has its body edge placed at the tile boundary from snapTileX.
		if (this.facing == 1) {
			if (TileMap2.hasTileFlag(this.posX + this.halfWidth, this.posY - this.bodyOffsetY, 4)) {
				if (!this.isPlayer) {
					this.resetState2();
				} else {
					this.attackPower = 0;
					this.posX = TileMap2.snapTileX(this.posX + this.halfWidth) - this.halfWidth;
				}
			}
		} else if (TileMap2.hasTileFlag(this.posX - this.halfWidth - 1, this.posY - this.bodyOffsetY, 8)) {
			if (!this.isPlayer) {
				this.resetState2();
			} else {
				this.attackPower = 0;
				this.posX = TileMap2.snapTileX(this.posX - this.halfWidth - 1) + TileMap2.tileSize + this.halfWidth;
			}
		}
		if (this.isPlayer) {
			// The player's speed decays by one toward zero each tick. At zero the walk ends, and a
			// move is sent only if x differs from anchorX.
			if (this.attackPower > 0) {
				this.attackPower--;
			} else if (this.attackPower < 0) {
				this.attackPower++;
			} else {
				if (this.posX - this.anchorX != 0 && this.isPlayer) {
					net.GameClient.getInstance().sendMove();
				}
				this.state = 1;
				this.attackDelay = 0;
			}
		}
		// no ground below: start falling
		if ((TileMap2.tileFlags(this.posX, this.posY) & 2) != 2) {
			if (this.isPlayer) {
				if (this.posX - this.anchorX != 0 || this.posY - this.anchorY != 0) {
					net.GameClient.getInstance().sendMove();
				}
				// A fall starts with a push of 3 in the facing direction.
				this.animFrame2 = 7;
				this.state = 4;
				this.cooldown3 = 0;
				this.attackPower = this.facing * 3;
				this.stepCount = 0;
			} else {
				this.resetState2();
			}
		}
		if (!this.isPlayer && this.currentPlatform != null && abs(this.posX - this.currentPlatform.x) > xBefor) {
			this.resetState2();
		}
		// The follow point lies 8 px behind the fighter. With facing 1 it is posX - 8.
		app.GameState.getInstance().followTarget(this.facing, this.posX - (this.facing << 3), this.posY);
		updateTerrain();
		this.showHitMark(2);
	}
	public void drawMountOverlay(render.Graphics gfx) {
		int centerX = this.chance;
		if (centerX > GameMap.cameraX && centerX < GameMap.cameraX + app.GameState.screenWidth) {
			if (this.isPlayer && !this.mountLeaving && !this.mountArriving && !this.mounted) {
				return;
			}
			if (this.energy >= maxHp2) {
				engine.AnimatedSprite sprite = render.ImageLoader.getMountSprite(this.mountPrefix + (this.energy - maxHp2) + "_1");
				if (sprite != null) {
					sprite.draw((this.animIndex2 / 2) % sprite.frameCount, this.chance, this.bobOffset + this.actionTimer, this.facing2, 3, gfx);
				}
				return;
			}
			if (this.ridingMonster) {
				advanceFrame(this.monsterFrames);
				model.MonsterTemplate[] templates = MonsterTable.templates;
				if (templates[50] != null && templates[50].image != null) {
					engine.FrameImage image = templates[50].image;
					image.drawFrame(gfx, this.mobFrame, this.chance + (this.facing != 1 ? 8 : -8), this.actionTimer + 35, this.facing == 1 ? 0 : 1, 0);
					return;
				}
				loadMobResource();
				return;
			}
			if (this.largeMount) {
				gfx.drawRegion(texEmpty, 0, this.animCycle[this.animIndex] * 60, 60, 60, this.facing2, centerX + this.anim2, this.actionTimer + this.anim3 + this.bobOffset, 0);
				return;
			}
			if (!this.isPlayer && !this.mounted) {
				return;
			}
			platform.ui.image.Image imgSheet;
			if (this.actionState == 0) {
				imgSheet = this.aggro ? texLeftStand0 : texLeftWalk0;
			} else if (this.actionState == 1) {
				imgSheet = this.aggro ? texLeftStandAlt : texLeftWalkAlt1;
			} else {
				return;
			}
			gfx.drawRegion(imgSheet, 0, this.animCycle[this.animIndex] * 40, 50, 40, this.facing2, centerX + this.anim2, this.actionTimer + this.anim3 + this.bobOffset, 0);
		}
	}
	public void updateIdle() {
		this.walking = false;
		this.autoMove = false;
		this.attackPower = 0;
		this.comboCount2 = 0;
		// animTick wraps after 30. Frame 0 shows for the first 5 of every 15 ticks.
		if (++this.animTick > 30) {
			this.animTick = 0;
		}
		if (this.animTick % 15 < 5) {
			this.animFrame2 = 0;
		} else {
			this.animFrame2 = 1;
		}
		updateTerrain();
		// A non-player forgets its platform after 50 idle ticks.
		if (!this.isPlayer && ++this.fallTimer > 50) {
			this.fallTimer = 0;
			this.currentPlatform = null;
		}
		updateAggro();
		if (this.isPlayer) {
			// on map 50 the first follower walks back and forth around the player
			if (GameMap.followers.size() != 0 && TileMap2.mapId == 50) {
				// The follower heads 45 px to one side of the player. Once it is within 10 px, it
				// switches to the other side. A new target is issued only while its state is not
				// 2.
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
				// The line is shown once every 100 game ticks.
				if (app.GameState.gameTick % 100 == 0) {
					fighter.showAdInfo("Cắc cùm cum");
				}
			}
		}
	}
	public void clearPlayerSlots() {
		getLocalFighter().linkedCharacter = null;
		// Only buffs whose template type is 8 are removed from the local fighter.
		for (int i = 0; i < getLocalFighter().buffs.length; i++) {
			if (getLocalFighter().buffs[i] != null && getLocalFighter().buffs[i].template.type == 8) {
				getLocalFighter().buffs[i] = null;
			}
		}
		model.GroundItem.refreshAll();
	}
	public void setPosition(int expRate, int hitY, int hitTimer) {
		this.expRate = expRate;
		this.hitY = hitY;
		this.hitTimer = hitTimer;
	}
	public void drawShadow2(render.Graphics gfx) {
		if (this.noShadow || this.skinId == 377 || this.effectCount == 471 || this.hidden || this.shadowOff) {
			return;
		}
		byte cellSize = TileMap2.tileSize;
		int currentTileType = TileMap2.mapId;
		// clip the shadow at ledges, except on maps 114-120, 127 and 128
		if ((currentTileType < 114 || currentTileType > 120) && currentTileType != 127 && currentTileType != 128) {
			if (!TileMap2.hasTileFlag(this.attackTimer2 + cellSize / 2, this.groundY + 1, 4)) {
				if (TileMap2.tileAt((this.attackTimer2 - cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) == 0) {
					// The clip is aligned to the tile grid and starts 30 px above the ground. With
					// attackTimer2 50 and 24 px tiles, x is 48.
					gfx.setClip(this.attackTimer2 / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, 100, 100);
					gfx.save();
					gfx.clipRect(this.attackTimer2 / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, 100, 100);
				} else if (TileMap2.tileAt((this.attackTimer2 + cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) != 0) {
					if (TileMap2.hasTileFlag(this.attackTimer2 - cellSize / 2, this.groundY + 1, 8)) {
						gfx.setClip((this.attackTimer2 / 24) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
						gfx.save();
						gfx.clipRect((this.attackTimer2 / 24) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
					}
				} else {
					gfx.setClip(this.attackTimer2 / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
					gfx.save();
					gfx.clipRect((this.attackTimer2 / cellSize) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
				}
			} else {
				gfx.setClip(this.attackTimer2 / cellSize * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
				gfx.save();
				gfx.clipRect((this.attackTimer2 / cellSize) * cellSize, (this.groundY - 30) / cellSize * cellSize, cellSize, 100);
			}
		}
		gfx.drawImage(TileMap2.shadowImage, this.attackTimer2, this.groundY, 3);
		int currentTileType2 = TileMap2.mapId;
		if ((currentTileType2 < 114 || currentTileType2 > 120) && currentTileType2 != 127 && currentTileType2 != 128) {
			if (TileMap2.hasTileFlag(this.attackTimer2 + cellSize / 2, this.groundY + 1, 4) || TileMap2.tileAt((this.attackTimer2 - cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) == 0 || TileMap2.tileAt((this.attackTimer2 + cellSize / 2) / cellSize, (this.groundY + 1) / cellSize) == 0 || TileMap2.hasTileFlag(this.attackTimer2 - cellSize / 2, this.groundY + 1, 8)) {
				gfx.restore();
			}
		}
		// This widens the clip back to the whole view, with clipMargin added above and below.
		gfx.setClip(GameMap.cameraX, GameMap.cameraY - app.GameState.clipMargin, GameMap.viewWidth, GameMap.viewHeight + app.GameState.clipMargin * 2);
	}
	public void releaseOwner() {
		if (this.isPlayer && this.ownerData != null) {
			// The shared block is dropped unless the options keep the cache.
			if (!app.GameState.options.keepCache) {
				sharedBlock = null;
			}
			this.ownerData = null;
		}
	}
	public void moveSprite() {
		if (++this.animIndex > this.animCycle.length - 1) {
			this.animIndex = 0;
		}
		if (++this.animIndex2 > 1000) {
			this.animIndex2 = 0;
		}
		// While arriving, the mount moves flashFrame px per tick toward posX. When it is within
		// one step, it snaps onto posX and becomes mounted. Only facing2 0 and 2 move it.
		if (this.mountArriving && !this.mounted) {
			// the mount slides in towards the fighter
			this.actionTimer = this.posY;
			if (this.facing2 == 0) {
				if (this.chance - this.posX >= this.flashFrame) {
					this.chance -= this.flashFrame;
					return;
				}
				this.chance = this.posX;
				this.mounted = true;
			} else {
				if (this.facing2 != 2) {
					return;
				}
				if (this.posX - this.chance >= this.flashFrame) {
					this.chance += this.flashFrame;
					return;
				}
				this.chance = this.posX;
				this.mounted = true;
			}
		} else {
			if (this.mounted) {
				// Landing is checked in state 14 or when the fighter is less than 24 px above the
				// ground.
				if (this.state == 14 || this.groundY - this.posY < 24) {
					this.checkLanding();
				}
				if (this.animTick % 15 < 5) {
					this.animFrame2 = 0;
				} else {
					this.animFrame2 = 1;
				}
				this.facing2 = this.facing;
				this.updateAggro();
				// Facing -1 maps to facing2 0 and facing 1 maps to facing2 2, each with its own x
				// offset for the sheet.
				if (this.facing2 < 0) {
					this.facing2 = 0;
					this.anim2 = -20;
				} else if (this.facing2 == 1) {
					this.facing2 = 2;
					this.anim2 = -30;
					if (this.largeMount) {
						this.anim2 = -38;
					}
				}
				this.anim3 = this.getSkillSprites() != null ? -15 : -17;
				this.actionTimer = this.posY;
				this.chance = this.posX;
				return;
			}
			if (!this.mountLeaving) {
				if (this.mountArriving && this.mounted && this.mountLeaving) {
					return;
				}
				// park the mount off screen
				this.chance = GameMap.cameraX - 100;
				this.actionTimer = GameMap.cameraY - 100;
				return;
			}
			// the mount slides out of the screen
			if (this.facing2 == 0) {
				if (this.chance > GameMap.cameraX - 100) {
					this.chance -= 20;
					return;
				}
				this.mountArriving = false;
				this.mounted = false;
			} else {
				if (this.facing2 != 2) {
					return;
				}
				if (this.chance < GameMap.cameraX + app.GameState.screenWidth + 50) {
					this.chance += 20;
					return;
				}
				this.mountArriving = false;
				this.mounted = false;
			}
		}
		// This is reached when an arrival or a departure finishes, and it clears mountLeaving in
		// both cases.
		this.mountLeaving = false;
	}
	public void initMount() {
		// View and input are frozen with their tick counters reset before packet 8 is sent.
		// initStarted and initTicks then start a fresh count.
		GameMap.getInstance().freezeView = true;
		GameMap.getInstance().freezeViewTicks = 0;
		GameMap.getInstance().freezeInput = true;
		GameMap.getInstance().freezeInputTicks = 0;
		this.actionType = 6;
		engine.PacketSender.send(8, this, 1);
		this.initStarted = true;
		this.initTicks = 0;
	}
}
