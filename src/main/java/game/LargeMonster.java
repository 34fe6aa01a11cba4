/*
 * A Monster subclass that adds nothing of its own.
 */
package game;

public class LargeMonster extends Monster {
}
