/*
 * An empty class with no fields or methods.
 */
package combat;

public class AttackData {
}
