/*
 * Client entry point that installs the screen opener for GameWrapperScreen and one receiver for
 * server messages. invite_popup opens InvitePopupScreen, session_closed closes the screen, and
 * every other type is queued for CarCombatGameScreen.
 */
package elmebex;

import elmebex.client.CarCombatGameScreen;
import elmebex.client.GameWrapperScreen;
import elmebex.client.InvitePopupScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class IgnorantDriversTwoDeeCarnageClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Replaces the shared ScreenOpener hook at client init, so calls made through it
        // afterwards open a new GameWrapperScreen.
        ScreenOpener.OPEN_SCREEN = () -> {
            class_310 client = class_310.method_1551();
            client.method_1507(new GameWrapperScreen());
        };

        ClientPlayNetworking.registerGlobalReceiver(IgnorantDriversTwoDeeCarnage.S2CPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if ("invite_popup".equals(payload.type())) {
                        class_310 client = class_310.method_1551();
                        if (client != null) {
                            client.method_1507(new InvitePopupScreen(payload.data(), client.field_1755));
                        }
                        return;
                    }
                    if ("session_closed".equals(payload.type())) {
                        class_310 client = class_310.method_1551();
                        if (client != null) {
                            client.method_1507(null);
                        }
                        return;
                    }
                    // Every type other than the two above, including ones the game screen may not
                    // expect, goes into this queue unchanged.
                    CarCombatGameScreen.enqueueNetworkEvent(payload.type(), payload.data());
                }));
    }
}
