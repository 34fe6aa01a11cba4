package game;
import engine.graphics.image.Image;
import effect.BuffEffect;
import gfx.Graphics;
import gfx.ImageUtil;
import model.EffectSequence;
import model.FrameOffsets;
import model.Item;
import util.Menu;
import util.Painter;

import java.util.Vector;

public class Fighter implements Attackable {
    public int posX = 24, posY = 24;
    public int facing = 1;
    public int frameIndex = 0;
    public int currentSkill = 0;
    public boolean alive = true;
    public boolean hasMoved = false;

    public static Vector effectList2 = new Vector();
    BuffEffect activeEffect = null;
    public long startTime;
    public static Image finishTexture = ImageUtil.loadImage("/mainImage/myTexture2dthucuoi20.png");
    public int frameIndex3;
    public int animFrame2;
    public int buffTicks;
    public int anim8, anim9, anim12;
    public int hitTimer = 0;
    public int actionTimer2;
    private boolean active3;

    // ---- POO: sequências sprite (genéricas) ----

    // Sequência 0
    public EffectSequence effectA;
    public int effectBIndex;

    // Sequência 1
    public EffectSequence effectB;
    public int effectCIndex;

    // Sequência 2
    public EffectSequence effectC;

    // Lista de efeitos
    public Menu effects = new Menu("vEff");
    public long lastTick;
    public int attackTimer2;
    public int actionTimer;

    public Item[] buffs2;

    public void update() {
        for (int d = 0; d < effects.size(); d++) {
            BuffEffect be = (BuffEffect) effects.elementAt(d);
            be.tick();
        }
    }

    int bobOffset;
    int drawCount;
    int tickCount;
    public int anim10;
    public int anim11;
    public int anim6;

    public long lastSpecialMs = 0L;

    /**
     * Each draw call advances every active effect sequence by exactly one frame. A sequence whose
     * last frame has just been drawn is set to null, and its offsets and index return to 0, so the
     * next sequence starts clean.
     */
    public void draw(Graphics g) {
        drawCount = 0;

        // --- Spritesheet genérica (effectA) ---------------------------
        FrameOffsets[] sk = this.getSkillSprites();
        // sk is indexed by frameIndex, which rises by one per draw, so the skill table needs an
        // entry for every frame drawn.
        animFrame2 = sk[frameIndex].frame;

         this.drawIcon(g);

        if (facing == 1) {
            if (effectA != null) {
                // A sprite offset is read from the skill table only while it is still 0. A nonzero
                // offset therefore stays fixed for the whole sequence, even as frameIndex moves
                // on.
                if (anim6 == 0)  anim6  = sk[frameIndex].effectAX;
                if (anim10 == 0) anim10 = sk[frameIndex].effectAY;
                Painter.drawFrame(g, effectA.frames[buffTicks].sprite, posX + anim6 + effectA.frames[buffTicks].dx, posY + anim10 + effectA.frames[buffTicks].dy, 0, 3);
                buffTicks++;
                if (buffTicks >= effectA.frames.length) { effectA = null; anim10 = 0; anim6 = 0; buffTicks = 0; }
            }
            if (effectB != null) {
                if (anim8 == 0)  anim8  = sk[frameIndex].effectBX;
                if (anim11 == 0) anim11 = sk[frameIndex].effectBY;
                Painter.drawFrame(g, effectB.frames[effectBIndex].sprite, posX + anim8 + effectB.frames[effectBIndex].dx, posY + anim11 + effectB.frames[effectBIndex].dy, 0, 3);
                effectBIndex++;
                if (effectBIndex >= effectB.frames.length) { effectB = null; anim11 = 0; anim8 = 0; effectBIndex = 0; }
            }
            if (effectC != null) {
                if (anim9 == 0)  anim9  = sk[frameIndex].effectCX;
                if (anim12 == 0) anim12 = sk[frameIndex].effectCY;
                Painter.drawFrame(g, effectC.frames[effectCIndex].sprite, posX + anim9 + effectC.frames[effectCIndex].dx, posY + anim12 + effectC.frames[effectCIndex].dy, 0, 3);
                effectCIndex++;
                if (effectCIndex >= effectC.frames.length) { effectC = null; anim12 = 0; anim9 = 0; effectCIndex = 0; }
            }
        } else {
            // Outro lado: offsets horizontais espelhados e desenho com transformação 2
            if (effectA != null) {
                if (anim6 == 0)  anim6  = sk[frameIndex].effectAX;
                if (anim10 == 0) anim10 = sk[frameIndex].effectAY;
                // Facing other than 1 mirrors the effect around posX. For example, posX 24 with an
                // offset of 10 and dx 2 draws at x 12 instead of 36.
                Painter.drawFrame(g, effectA.frames[buffTicks].sprite, posX - anim6 - effectA.frames[buffTicks].dx, posY + anim10 + effectA.frames[buffTicks].dy, 2, 3);
                buffTicks++;
                if (buffTicks >= effectA.frames.length) { effectA = null; buffTicks = 0; anim6 = 0; anim10 = 0; }
            }
            if (effectB != null) {
                if (anim8 == 0)  anim8  = sk[frameIndex].effectBX;
                if (anim11 == 0) anim11 = sk[frameIndex].effectBY;
                Painter.drawFrame(g, effectB.frames[effectBIndex].sprite, posX - anim8 - effectB.frames[effectBIndex].dx, posY + anim11 + effectB.frames[effectBIndex].dy, 2, 3);
                effectBIndex++;
                if (effectBIndex >= effectB.frames.length) { effectB = null; effectBIndex = 0; anim8 = 0; anim11 = 0; }
            }
            if (effectC != null) {
                if (anim9 == 0)  anim9  = sk[frameIndex].effectCX;
                if (anim12 == 0) anim12 = sk[frameIndex].effectCY;
                Painter.drawFrame(g, effectC.frames[effectCIndex].sprite, posX - anim9 - effectC.frames[effectCIndex].dx, posY + anim12 + effectC.frames[effectCIndex].dy, 2, 3);
                effectCIndex++;
                if (effectCIndex >= effectC.frames.length) { effectC = null; effectCIndex = 0; anim9 = 0; anim12 = 0; }
            }
        }

        frameIndex++;
    }
    
    /**
     * Merges stackable, unlocked items that share a template and level, then shifts every item
     * left, keeping order. For example, [A, null, B, null, C] becomes [A, B, C, null, null].
     */
    public void compactItems() {
        try {
            Menu temp = new Menu("items");
            for (int i = 0; i < buffs2.length; i++) {
                // Locked or non-stackable items are never merged. They are only moved.
                if (buffs2[i] != null && buffs2[i].template.stackable && !buffs2[i].locked) {
                    temp.addElement(buffs2[i]);
                }
            }
            // Junta itens iguais (mesmo modelo e nível) somando as quantidades
            for (int i2 = 0; i2 < temp.size(); i2++) {
                Item item = (Item)temp.elementAt(i2);
                if (item != null) {
                    for (int k = i2 + 1; k < temp.size(); k++) {
                        Item dup = (Item)temp.elementAt(k);
                        if (dup != null && item.template.equals(dup.template) && item.level == dup.level) {
                            // The earlier item absorbs the quantity. For example, slot 2 holding 3
                            // and slot 5 holding 4 leave slot 2 with 7.
                            item.quantity += dup.quantity;
                            // This clears the slot through dup.index, so each item's index must
                            // match its slot in buffs2.
                            buffs2[dup.index] = null;
                            temp.setElementAt(null, k);
                        }
                    }
                }
            }
            // Move cada item para a primeira posição livre antes dele
            for (int l = 0; l < buffs2.length; l++) {
                if (buffs2[l] != null) {
                    for (int m = 0; m <= l; m++) {
                        if (buffs2[m] == null) {
                            buffs2[m] = buffs2[l];
                            // index is rewritten so later merges can still find the item by its
                            // slot.
                            buffs2[m].index = m;
                            buffs2[l] = null;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On an exception, buffs2 stays as far as it had been changed.
            ex.printStackTrace();
            Log.error("Char.boxSort()");
        }
    }
}
