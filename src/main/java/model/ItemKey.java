package model;

/**
 * The template of a skill: what a skill slot (EffectBase.info) is.
 */
public class ItemKey {
  public int id;
  public byte type;
  // 2: works on the caster only; 4: only on fighters that are down.
  public int targetType;
  public int costMode;
  public boolean singleUse;
  public boolean area;

  public boolean isSingleUse() {
    return this.singleUse;
  }

  public boolean requiresTarget() {
    return this.targetType != 2;
  }

  public boolean isAreaEffect() {
    return this.area;
  }
}
