/*
 * A Vector with a name and a selected entry; close detaches it from whichever of GameState's main
 * and side panel slots holds it, checking both, so it is removed from both if it fills both.
 */
package ui;

import core.GameState;

import java.util.Vector;

/**
 * A named list: the game's lists of fighters, items and skills, and the entries of a menu. A
 * menu on screen is one of GameState's panels.
 */
public class Menu extends Vector {
  public String name;
  // The entry under the pointer.
  public Object selection;

  public Menu(String name) {
    this.name = name;
  }

  public void close() {
    if (GameState.mainPanel == this) {
      GameState.mainPanel = null;
    }
    if (GameState.sidePanel == this) {
      GameState.sidePanel = null;
    }
  }

  // Shown afresh, with no entry selected.
  public void refresh() {
    this.selection = null;
  }
}
