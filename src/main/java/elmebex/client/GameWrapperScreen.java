/*
 * Hosts a CarCombatGameScreen and drives it on each call of method_25420: it reads keyboard and
 * mouse state straight from GLFW, passes it to the game, matches the background music to the
 * game's victory-audio state, renders, and closes once the game sets shouldClose. The music handle
 * is static and shared by every instance, so starting music first stops any track a previous
 * instance left playing. musicStarted guards against starting twice, and backgroundMusicMuted
 * records whether the victory solo has silenced the track.
 */
package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class GameWrapperScreen extends class_437 {
    private final CarCombatGameScreen game;

    private boolean musicStarted = false;
    private boolean backgroundMusicMuted = false;

    /**
     * Static, so a new instance can still stop a track that an earlier instance started.
     */
    private static class_1109 CURRENT_MUSIC;

    public GameWrapperScreen() {
        super(class_2561.method_43470("Ignorant Drivers 2D Carnage"));
        this.game = new CarCombatGameScreen();
        // The game calls back here when its music volume changes, and the track is restarted at
        // the new volume.
        this.game.setMusicVolumeUpdater(this::refreshBackgroundMusicVolume);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // setDimensions is skipped for this call when field_22793 is null.
        if (this.field_22793 != null) {
            this.game.setDimensions(this.field_22789, this.field_22790, this.field_22793);
        }

        startBackgroundMusic();
    }

    private void startBackgroundMusic() {
        // Guard against repeated calls, such as method_25426 running again, which would otherwise
        // stack a second copy of the track.
        if (musicStarted) return;

        if (IgnorantDriversTwoDeeCarnage.BACKGROUND_MUSIC != null) {
            class_1144 sm = class_310.method_1551().method_1483();
            // The old handle is stopped before its reference is overwritten, so only one copy of
            // the track plays.
            if (CURRENT_MUSIC != null) {
                sm.method_4870(CURRENT_MUSIC);
            }
            // If muted, the track is still created, but at volume 0.
            float targetVolume = backgroundMusicMuted ? 0f : this.game.getMusicVolume();
            CURRENT_MUSIC = class_1109.method_4757(IgnorantDriversTwoDeeCarnage.BACKGROUND_MUSIC, 1.0f, targetVolume);
            sm.method_4873(CURRENT_MUSIC);
        }

        // Set even when BACKGROUND_MUSIC is null, so later calls do not retry until
        // stopBackgroundMusic resets the flag.
        musicStarted = true;
    }

    private void stopBackgroundMusic() {
        class_1144 sm = class_310.method_1551().method_1483();
        if (CURRENT_MUSIC != null) {
            sm.method_4870(CURRENT_MUSIC);
            CURRENT_MUSIC = null;
        }
        musicStarted = false;
    }

    private void refreshBackgroundMusicVolume() {
        // Nothing restarts while no music is running, either because it never started or because
        // the victory solo stopped it; the next start reads getMusicVolume anyway.
        if (!musicStarted) {
            return;
        }

        // Clearing the flag lets startBackgroundMusic past its guard; it then stops the old handle
        // and plays a new one at the current volume.
        musicStarted = false;
        startBackgroundMusic();
    }

    private void syncVictoryAudioMuteState() {
        boolean shouldMuteBackground = game.isVictoryAudioSoloActive();

        // Acts only on a change, so the track is not restarted every frame. For example, the solo
        // turning active stops the music, and turning inactive starts it again from the beginning.
        if (shouldMuteBackground == backgroundMusicMuted) {
            return;
        }

        backgroundMusicMuted = shouldMuteBackground;

        if (backgroundMusicMuted) {
            stopBackgroundMusic();
        } else {
            startBackgroundMusic();
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Keys are read as their current held state from the window handle.
        long handle = class_310.method_1551().method_22683().method_4490();

        boolean w = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;
        boolean a = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;
        boolean s = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;
        boolean d = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;
        boolean space = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
        boolean shift = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        boolean enter = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_ENTER) == GLFW.GLFW_PRESS;
        boolean escape = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS;
        boolean leftArrow = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT) == GLFW.GLFW_PRESS;
        boolean rightArrow = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT) == GLFW.GLFW_PRESS;
        boolean upArrow = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_UP) == GLFW.GLFW_PRESS;
        boolean downArrow = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_DOWN) == GLFW.GLFW_PRESS;
        boolean leftMouse = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean rightMouse = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;

        // Input is handed over before the mute sync and render, so the frame drawn reflects this
        // call's input.
        game.pollInput(w, a, s, d, space, shift, enter, escape, leftArrow, rightArrow,
                upArrow, downArrow, leftMouse, rightMouse, mouseX, mouseY);
        syncVictoryAudioMuteState();
        game.renderScreen(context, mouseX, mouseY, delta);

        if (game.shouldClose) {
            stopBackgroundMusic();
            this.method_25419();
        }
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        // The game is notified first. Stopping the music here also covers closes not caused by
        // shouldClose; on that path the second stop finds CURRENT_MUSIC null and does nothing.
        game.onWrapperClosing();
        stopBackgroundMusic();
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
