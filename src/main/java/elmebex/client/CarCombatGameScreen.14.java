package elmebex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {

    @Environment(EnvType.CLIENT)
    private enum GameState {
        START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT,
        INVITE_RESPONSE, VEHICLE_SELECT, VEHICLE_LOCK_WAIT,
        MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING,
        VICTORY_CINEMATIC, HERO_POSE, GAME_OVER
    }

    private GameState state = GameState.START_MENU;
    private int arenaWidth, arenaHeight, arenaX, arenaY;
    private int tickCount = 0;
    private boolean playerWon = false;
    private int width;
    private int height;

    // Victory cinematic
    private class_327 textRenderer;
    private Car cinematicWinner = null;
    private Car cinematicLoser = null;
    private int cinematicElapsedTicks = 0;

    private void renderVictoryCinematic(class_332 ctx) {
        if (cinematicWinner == null || cinematicLoser == null) return;

        int centerX = width / 2;
        int centerY = height / 2;

        // Centre the camera on the winner
        int winnerCenterX = (int) (cinematicWinner.x + cinematicWinner.type.w / 2.0F);
        int winnerCenterY = (int) (cinematicWinner.y + cinematicWinner.type.h / 2.0F);
        int cameraOffsetX = centerX - winnerCenterX;
        int cameraOffsetY = centerY - winnerCenterY;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cameraOffsetX, cameraOffsetY, 0);

        // Arena, dimmed, then all cars
        this.renderArena(ctx);
        ctx.method_25294(arenaX, arenaY, arenaX + arenaWidth, arenaY + arenaHeight, 0x55000000);
        this.renderGame(ctx);

        // Decorations per vehicle type
        if (cinematicWinner.type == VehicleType.MONSTER_TRUCK && state == GameState.VICTORY_CINEMATIC && cinematicElapsedTicks >= 22 && cinematicElapsedTicks <= 58) {
            int rustX = (int) (cinematicWinner.x + cinematicWinner.type.w / 2.0F - 16);
            int rustY = (int) (cinematicWinner.y + cinematicWinner.type.h + 2);
            ctx.method_25294(rustX, rustY + 2, rustX + 32, rustY + 10, 0xAA4B2E1F);
            ctx.method_25294(rustX + 2, rustY + 1, rustX + 30, rustY + 7, 0xCC6A3D2A);
            ctx.method_25294(rustX + 5, rustY + 2, rustX + 27, rustY + 5, 0xCC2B2018);
            ctx.method_25294(rustX + 2, rustY + 8, rustX + 7, rustY + 11, 0xFF1B1B1B);
            ctx.method_25294(rustX + 25, rustY + 8, rustX + 30, rustY + 11, 0xFF1B1B1B);
            int textColor = (tickCount / 2) % 2 == 0 ? 0xFF45F7FF : 0xFF7EFFFF;
            ctx.method_25303(textRenderer, "YOU LOST LOSER", rustX - 2, rustY - 8, textColor);
            if (cinematicElapsedTicks % 3 == 0) spawnSparks(rustX + 16, rustY + 3, 0x8845F7FF, 2);
        }
        if (cinematicWinner.type == VehicleType.TRUCK && state == GameState.VICTORY_CINEMATIC && cinematicElapsedTicks >= 24 && cinematicElapsedTicks <= 40) {
            int spillX = (int) (cinematicWinner.x - 8);
            int spillY = (int) (cinematicWinner.y + cinematicWinner.type.h / 2.0F);
            ctx.method_25294(spillX, spillY, spillX + 5, spillY + 5, 0xCCFFCC44);
            ctx.method_25294(spillX + 6, spillY + 2, spillX + 10, spillY + 6, 0xCCCE0B37);
        }
        if (cinematicWinner.type == VehicleType.SEMI_TRUCK && state == GameState.VICTORY_CINEMATIC && cinematicElapsedTicks >= 40) {
            int ex = (int) (cinematicWinner.x + cinematicWinner.type.w - 2);
            int ey = (int) (cinematicWinner.y - 6);
            ctx.method_25294(ex, ey, ex + 4, ey + 8, 0xAA44AAFF);
            ctx.method_25294(ex + 1, ey + 2, ex + 3, ey + 6, 0xCC66DDFF);
        }

        // Floating victory text above the winner
        int victoryY = (int) (cinematicWinner.y - 26);
        ctx.method_25300(textRenderer, "SWEET VICTORY", winnerCenterX, victoryY, 0xFF66CCFF);

        ctx.method_51448().method_22909();

        if (playerWon) {
            ctx.method_25294(0, 0, width, height, 0x33000000);
        } else {
            ctx.method_25294(0, 0, width, height, 0x77000000);
            ctx.method_25300(textRenderer, "GAME OVER", width / 2, height / 2 - 8, 0xFFFF5555);
        }

        if (state == GameState.HERO_POSE) {
            ctx.method_25300(textRenderer, "SWEET VICTORY", width / 2, 28, 0xFF9BE7FF);
            ctx.method_25300(textRenderer, "Press ENTER to continue", width / 2, height - 24, 0xFFFFFF88);
        }
    }
}
