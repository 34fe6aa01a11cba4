/*
 * A Monster subclass that adds nothing of its own.
 */
package game;

public class GiantMonster extends Monster {
}
