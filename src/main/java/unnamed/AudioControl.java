/*
 * Static music and sound switches, both on at start, set by the engine and logged on every change.
 */
package unnamed;

/** The game's music and sound switches as the engine last set them (for this run). */
public class AudioControl {

    /**
     * Volatile, so a switch set on the engine thread is seen by other threads without locking.
     */
    private static volatile boolean musicEnabled = true;
    private static volatile boolean soundEnabled = true;

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        Logger.info("AudioControl", "music " + enabled);
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        Logger.info("AudioControl", "sound " + enabled);
    }
}
