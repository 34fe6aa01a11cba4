/*
 * One unlocked flag per zone, plus one static Menu named zoneStates shared by all code.
 */
package model;

import ui.Menu;

/**
 * Whether a zone of the map is open.
 */
public class ZoneState {
  public static Menu states = new Menu("zoneStates");

  public boolean unlocked;
}
