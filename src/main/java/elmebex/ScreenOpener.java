package elmebex;

public class ScreenOpener {
    /**
     * Hook that opens the game screen; does nothing until it is replaced.
     */
    public static Runnable OPEN_SCREEN = () -> {};

    /**
     * Reads the field at call time, so a replacement made after startup still takes effect.
     */
    public static void openGameScreen() {
        OPEN_SCREEN.run();
    }
}
