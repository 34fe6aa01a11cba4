/*
 * Holds a skill template's fields; its methods only read fields back.
 */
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

  // Only a skill for fighters that are down needs a fighter in focus; others also hit monsters.
  public boolean requiresTarget() {
    // Every other targetType gives false here, including 2, the caster-only kind.
    return this.targetType == 4;
  }

  public boolean isAreaEffect() {
    return this.area;
  }
}
