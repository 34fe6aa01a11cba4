package graphics;

/** Declared for Fighter.sharedSprite; no members used yet. */
public class Sprite {
}
