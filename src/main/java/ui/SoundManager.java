/*
 * Gives one shared SoundManager, reachable through both getInstance and instance, whose play and
 * stop methods all have empty bodies, so callers can make any sound call with no effect.
 */
package ui;

/** Stand-in for the audio device: every call is accepted and nothing is played. */
public class SoundManager {
  /**
   * Created eagerly when the class loads, so both accessors never return null.
   */
  static SoundManager instance = new SoundManager();

  public static SoundManager getInstance() {
    return instance;
  }

  public static SoundManager instance() {
    return instance;
  }

  public void playAttackSound() {}

  public void playBlastSound() {}

  public void playBeamSound() {}

  public void playWaveSound() {}

  public void playEffect() {}

  public void playHealSound() {}

  public void playBuffSound() {}

  public void playToggleSound() {}

  public void playSpecialSound() {}

  public void playCharge() {}

  public void playSkill(boolean alt, float volume) {}

  public void stop() {}

  public void stopSound() {}

  public void play() {}

  public void playLanding() {}

  public void playMountStep(float volume) {}

  public void playMountStepAlt(float volume) {}
}
