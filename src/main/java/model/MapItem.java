/*
 * Plain data for an item lying on the map; the status icon loads once, when the class initialises,
 * and is null when the file is missing.
 */
package model;

import platform.ui.image.Image;
import render.ImageLoader;

/**
 * An item lying on the map.
 */
public class MapItem {
  public static Image statusIcon = ImageLoader.loadImage("/mainImage/statusIcon.png");

  public int x;
  public int y;
  public ItemTemplate template;
  // The owner's character id, or -1 for an item that belongs to nobody.
  public int playerId = -1;
  public int itemId;
}
