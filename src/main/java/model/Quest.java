/*
 * An empty class with no members and no behaviour.
 */
package model;

public class Quest {
}
