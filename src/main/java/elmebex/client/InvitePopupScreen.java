/*
 * Shows a prompt asking the player to accept or decline a match invitation, using two buttons,
 * Enter or keypad Enter to accept, and Escape to decline. Each answer sends one C2SPayload tagged
 * "invite_response" with "accept" or "decline", then switches screens; the responded flag lets
 * only the first answer through. Accepting returns to previousScreen if it is a GameWrapperScreen
 * and otherwise opens the game through ScreenOpener. Declining always returns to previousScreen.
 */
package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;
import elmebex.ScreenOpener;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class InvitePopupScreen extends class_437 {
    private final String inviterName;
    private final class_437 previousScreen;
    private boolean responded = false;

    public InvitePopupScreen(String inviterName, class_437 previousScreen) {
        super(class_2561.method_43470("Match Invitation"));
        // A null or blank name falls back to "A player", so the line reads "A player invited you
        // to a real-time match".
        this.inviterName = inviterName != null && !inviterName.isBlank() ? inviterName : "A player";
        this.previousScreen = previousScreen;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int buttonWidth = 110;
        int buttonHeight = 24;
        int spacing = 12;
        // For example, 110*2+12 = 232; on a 400-wide screen startX = 200-116 = 84 and Decline
        // starts at 84+110+12 = 206, which centres the pair.
        int totalWidth = (buttonWidth * 2) + spacing;
        int startX = this.field_22789 / 2 - totalWidth / 2;
        // Buttons sit 20 px below the centre and end at +44; the text lines are placed at -38, -20
        // and -6 above them, and the hint at +56 below.
        int y = this.field_22790 / 2 + 20;

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Accept"), button -> acceptInvite())
                .method_46434(startX, y, buttonWidth, buttonHeight)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Decline"), button -> declineInvite())
                .method_46434(startX + buttonWidth + spacing, y, buttonWidth, buttonHeight)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Called first, so the buttons and text drawn afterwards cover it.
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_25300(this.field_22793, "ONLINE INVITE", this.field_22789 / 2, this.field_22790 / 2 - 38, 0xFF66CCFF);
        context.method_25300(this.field_22793,
                inviterName + " invited you to a real-time match", this.field_22789 / 2, this.field_22790 / 2 - 20, 0xFFFFFFFF);
        context.method_25300(this.field_22793,
                "Accept or decline", this.field_22789 / 2, this.field_22790 / 2 - 6, 0xFFCCCCCC);
        context.method_25300(this.field_22793,
                "(ESC declines)", this.field_22789 / 2, this.field_22790 / 2 + 56, 0xFF999999);
    }

    private void acceptInvite() {
        // A second answer, such as a click followed by a key press, sends nothing more and leaves
        // the screen alone.
        if (responded) {
            return;
        }
        responded = true;

        ClientPlayNetworking.send(new IgnorantDriversTwoDeeCarnage.C2SPayload("invite_response", "accept"));

        // Go back to an open game screen, otherwise open a new one.
        class_310 client = class_310.method_1551();
        // Only an existing game screen is reused; any other previous screen is replaced by a fresh
        // game screen.
        if (client != null && previousScreen instanceof GameWrapperScreen) {
            client.method_1507(previousScreen);
        } else {
            ScreenOpener.openGameScreen();
        }
    }

    private void declineInvite() {
        if (responded) {
            return;
        }
        responded = true;

        ClientPlayNetworking.send(new IgnorantDriversTwoDeeCarnage.C2SPayload("invite_response", "decline"));

        class_310 client = class_310.method_1551();
        if (client != null) {
            client.method_1507(previousScreen);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Returning true marks the key as handled, so the superclass never sees Enter.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            acceptInvite();
            return true;
        }
        // Escape is intercepted here, so it can only leave this screen by sending a decline.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            declineInvite();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
