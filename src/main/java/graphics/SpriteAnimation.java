package graphics;

/** Declared for Fighter.wingAnimation; no members used yet. */
public class SpriteAnimation {
}
