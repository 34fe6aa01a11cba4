package engine;

/** Shared data held by Fighter.sharedBlock; only its type is used so far. */
public class DataBlock {
}
