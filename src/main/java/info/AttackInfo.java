/*
 * An empty class with no members and no behaviour.
 */
package info;

public class AttackInfo {
}
