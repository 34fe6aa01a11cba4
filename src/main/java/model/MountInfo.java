/*
 * Declares MountInfo, an empty public class with no state or behavior.
 */
package model;

public class MountInfo {
}
