/*
 * Declares Mob2, an empty public class holding no fields or methods.
 */
package model;

public class Mob2 {
}
