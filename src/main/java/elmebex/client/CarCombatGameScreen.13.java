package elmebex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    // Game states
    private GameState state = GameState.START_MENU;

    @Environment(EnvType.CLIENT)
    private enum GameState {
        START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT, INVITE_RESPONSE, VEHICLE_SELECT,
        VEHICLE_LOCK_WAIT,
        MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING, VICTORY_CINEMATIC, HERO_POSE, GAME_OVER
    }

    // Match types
    private MatchType matchType = MatchType.AI;

    @Environment(EnvType.CLIENT)
    private enum MatchType {
        AI, ONLINE
    }


    // Game objects
    private Car player;
    private Car ai;

    @Environment(EnvType.CLIENT)
    private enum PowerUpType {
        MINIGUN(0xFFFF4444, "Minigun"),
        SHIELD(0xFF44AAFF, "Shield"),
        SPEED_BOOST(0xFF44FF44, "Speed Boost"),
        REPAIR_KIT(0xFFFFFF44, "Repair Kit"),
        FROST(0xFFE6F7FF, "Frost");

        final int color;
        final String label;

        PowerUpType(int color, String label) {
            this.color = color;
            this.label = label;
        }
    }

    private boolean showControlHints = true;
    private String opponentName = "AI";

    // Arena dimensions
    private int arenaWidth;
    private int arenaHeight;
    private int arenaX;
    private int arenaY;

    // Timing
    private int tickCount = 0;

    private int respawnDelay = 0;

    private boolean playerWon = false;

    private int width;
    private int height;

    private class_327 textRenderer;
    private MapType activeMap = MapType.CLASSIC;
    private int bmwLaserActiveTicks = 0;
    private int bmwLaserCooldownTicks = 0;

    private void renderMapDetailLayer(class_332 ctx) {
        int centerX = arenaX + arenaWidth / 2;
        int centerY = arenaY + arenaHeight / 2;
        int pulse = (int) (2 + Math.abs(Math.sin(tickCount * 0.05f)) * 3);

        switch (activeMap) {
            case SWAMP -> {
                for (int i = 0; i < 8; i++) {
                    int ox = (i * 37 + tickCount * 3) % Math.max(1, arenaWidth - 30);
                    int oy = (i * 29 + tickCount * 2) % Math.max(1, arenaHeight - 20);
                    ctx.method_25294(arenaX + 10 + ox, arenaY + 10 + oy, arenaX + 20 + ox, arenaY + 14 + oy, 0x553F5B3A);
                }
            }
            case FROST -> {
                for (int i = 0; i < 14; i++) {
                    int ox = (i * 23 + tickCount * 2) % Math.max(1, arenaWidth - 12);
                    int oy = (i * 17 + tickCount) % Math.max(1, arenaHeight - 12);
                    ctx.method_25294(arenaX + 6 + ox, arenaY + 6 + oy, arenaX + 8 + ox, arenaY + 8 + oy, 0x66C7E8FF);
                }
            }
            case DRAGON -> {
                ctx.method_25294(centerX - 26, centerY - 2, centerX + 26, centerY + 2, 0x66C74832);
                ctx.method_25294(centerX - 2, centerY - 26, centerX + 2, centerY + 26, 0x66842C20);
                ctx.method_25294(centerX - 18, centerY - 14, centerX - 2, centerY - 10, 0x447A2D1F);
                ctx.method_25294(centerX + 2, centerY + 10, centerX + 18, centerY + 14, 0x447A2D1F);
                if (tickCount % 10 < 5) {
                    ctx.method_25294(centerX - 10, centerY - 9, centerX + 10, centerY + 9, 0x55FF7044);
                }
            }
            case NEODRAGON -> {
                int hue = tickCount % 24;
                int limeA = hue < 8 ? 0x5541FF75 : hue < 16 ? 0x5533C95D : 0x55258A43;
                int limeB = hue < 8 ? 0x3323B34A : hue < 16 ? 0x3346FF83 : 0x332B7A3D;
                for (int x = arenaX + 8; x < arenaX + arenaWidth - 8; x += 14) {
                    int waveTop = (int) (Math.sin((x + tickCount * 3) * 0.06f) * 3);
                    int waveBot = (int) (Math.sin((x - tickCount * 2) * 0.07f) * 3);
                    ctx.method_25294(x, arenaY + 10 + waveTop, x + 10, arenaY + 14 + waveTop, limeA);
                    ctx.method_25294(x, arenaY + arenaHeight - 14 + waveBot, x + 10, arenaY + arenaHeight - 10 + waveBot,
                            limeB);
                }
                for (int y = arenaY + 10; y < arenaY + arenaHeight - 10; y += 14) {
                    int waveL = (int) (Math.sin((y + tickCount * 2) * 0.08f) * 3);
                    int waveR = (int) (Math.sin((y - tickCount * 3) * 0.08f) * 3);
                    ctx.method_25294(arenaX + 10 + waveL, y, arenaX + 14 + waveL, y + 10, limeB);
                    ctx.method_25294(arenaX + arenaWidth - 14 + waveR, y, arenaX + arenaWidth - 10 + waveR, y + 10, limeA);
                }
                ctx.method_25294(centerX - 24, centerY - 2, centerX + 24, centerY + 2, 0x334BFF7E);
                ctx.method_25294(centerX - 2, centerY - 24, centerX + 2, centerY + 24, 0x332AAE50);
                if (tickCount % 6 < 3) {
                    ctx.method_25294(centerX - 8, centerY - 8, centerX + 8, centerY + 8, 0x4458FF90);
                }
            }
            case IGNORANT_POLICE -> {
                int pulseBand = (tickCount / 5) % 2;
                int red = pulseBand == 0 ? 0x44FF2A2A : 0x221A2538;
                int blue = pulseBand == 0 ? 0x221A2538 : 0x443A6DFF;
                ctx.method_25294(arenaX + 6, arenaY + 6, arenaX + arenaWidth - 6, arenaY + 12, red);
                ctx.method_25294(arenaX + 6, arenaY + arenaHeight - 12, arenaX + arenaWidth - 6, arenaY + arenaHeight - 6,
                        blue);
            }
            default -> {
                for (int i = 0; i < 6; i++) {
                    int laneY = arenaY + 20 + i * 34;
                    if (laneY < arenaY + arenaHeight - 6) {
                        ctx.method_25294(arenaX + 8, laneY, arenaX + arenaWidth - 8, laneY + 1, 0x223D3D3D);
                    }
                }
            }
        }

        // Animated marker corners.
        int decoW = 14 + pulse;
        int decoH = 6 + pulse / 2;
        ctx.method_25294(arenaX + 8, arenaY + 8, arenaX + 8 + decoW, arenaY + 8 + decoH, 0x334A4A4A);
        ctx.method_25294(
                arenaX + arenaWidth - 8 - decoW,
                arenaY + arenaHeight - 8 - decoH,
                arenaX + arenaWidth - 8,
                arenaY + arenaHeight - 8,
                0x334A4A4A);
    }

    private int getRgbUiColor(float phaseOffset, long microsPerCycle) {
        // Use microsecond precision for very smooth color jumps
        long nowMicros = System.nanoTime() / 1000L;
        float cycle = (float) (nowMicros % microsPerCycle) / (float) microsPerCycle;
        // Sine wave mapping makes color transitions look continuous.
        float angle = (cycle * 6.2831855f) + phaseOffset;
        int r = (int) (128 + Math.sin(angle) * 127);
        int g = (int) (128 + Math.sin(angle + 2.094f) * 127);
        int b = (int) (128 + Math.sin(angle + 4.188f) * 127);
        return (0xFF << 24) | (r << 16) | (g << 8) | b;
    }

    private int getRgbPaintColor(int baseColor, int tick, float offset) {
        float t = (tick * 0.08f) + offset;
        int r = (int) (128 + Math.sin(t) * 127);
        int g = (int) (128 + Math.sin(t + 2.1f) * 127);
        int b = (int) (128 + Math.sin(t + 4.2f) * 127);

        int baseR = (baseColor >> 16) & 0xFF;
        int baseG = (baseColor >> 8) & 0xFF;
        int baseB = baseColor & 0xFF;

        int mixR = (baseR + r) / 2;
        int mixG = (baseG + g) / 2;
        int mixB = (baseB + b) / 2;
        return (0xFF << 24) | (mixR << 16) | (mixG << 8) | mixB;
    }

    private int adjustBrightness(int color, float factor) {
        int r = Math.max(0, Math.min(255, (int) (((color >> 16) & 0xFF) * factor)));
        int g = Math.max(0, Math.min(255, (int) (((color >> 8) & 0xFF) * factor)));
        int b = Math.max(0, Math.min(255, (int) ((color & 0xFF) * factor)));
        return (0xFF << 24) | (r << 16) | (g << 8) | b;
    }

    private int mixColor(int a, int b, float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * clamped);
        int g = (int) (ag + (bg - ag) * clamped);
        int bl = (int) (ab + (bb - ab) * clamped);
        return (0xFF << 24) | (r << 16) | (g << 8) | bl;
    }

    private void drawMapVoteIcon(class_332 ctx, MapType map, int x, int y) {
        int w = 10;
        int h = 10;
        ctx.method_25294(x, y, x + w, y + h, 0xAA101010);

        switch (map) {
            case SWAMP -> {
                ctx.method_25294(x + 2, y + 5, x + 8, y + 8, 0xFF3C5A36);
                ctx.method_25294(x + 4, y + 2, x + 6, y + 6, 0xFF5B7F49);
            }
            case FROST -> {
                ctx.method_25294(x + 1, y + 8, x + 9, y + 9, 0xFF87BDE6);
                ctx.method_25294(x + 2, y + 6, x + 8, y + 8, 0xFF6FA8D7);
                ctx.method_25294(x + 3, y + 4, x + 7, y + 6, 0xFF5C95C9);
                ctx.method_25294(x + 4, y + 2, x + 6, y + 4, 0xFF4D82B8);
                ctx.method_25294(x + 4, y + 1, x + 6, y + 2, 0xFFF4FCFF);
                ctx.method_25294(x + 3, y + 3, x + 4, y + 4, 0xFFDFF4FF);
                ctx.method_25294(x + 6, y + 3, x + 7, y + 4, 0xFFDFF4FF);
            }
            case DRAGON -> {
                ctx.method_25294(x + 1, y + 4, x + 8, y + 6, 0xFF7D7F69);
                ctx.method_25294(x + 6, y + 3, x + 9, y + 5, 0xFFBF5A34);
                ctx.method_25294(x + 2, y + 2, x + 6, y + 4, 0xFF8C3A2B);
                ctx.method_25294(x + 4, y + 1, x + 5, y + 2, 0xFF5B2317);
            }
            case NEODRAGON -> {
                // Lime accent blinks over time.
                int lime = (tickCount / 4) % 2 == 0 ? 0xFF5FFF85 : 0xFF2FAF54;
                ctx.method_25294(x + 1, y + 5, x + 8, y + 7, 0xFF5E9D55);
                ctx.method_25294(x + 2, y + 2, x + 7, y + 5, 0xFF7EC66B);
                ctx.method_25294(x + 7, y + 3, x + 9, y + 5, lime);
                ctx.method_25294(x + 3, y + 1, x + 4, y + 2, 0xFF2A6C35);
                ctx.method_25294(x + 4, y + 7, x + 6, y + 9, 0xFF43D86A);
            }
            case IGNORANT_POLICE -> {
                // Emergency cruiser icon with flashing lights.
                int blink = (tickCount / 6) % 2;
                ctx.method_25294(x + 1, y + 5, x + 9, y + 8, 0xFF111111); // road
                ctx.method_25294(x + 3, y + 2, x + 7, y + 5, 0xFFFFFFFF); // car body
                ctx.method_25294(x + 3, y + 1, x + 5, y + 2, blink == 0 ? 0xFFFF3333 : 0xFF244A9E);
                ctx.method_25294(x + 5, y + 1, x + 7, y + 2, blink == 0 ? 0xFF243A62 : 0xFF3A7DFF);
            }
            case CENTER_PILLAR, INNER_BOX, DOUBLE_CORE, OFFSET_CORE, PERIMETER_PATH -> ctx.method_25294(x + 3, y + 3, x + 7, y + 7, 0xFFB7905C);
            case FOUR_PILLARS, CORNER_BLOCKS -> {
                ctx.method_25294(x + 1, y + 1, x + 3, y + 3, 0xFFA3A3A3);
                ctx.method_25294(x + 7, y + 1, x + 9, y + 3, 0xFFA3A3A3);
                ctx.method_25294(x + 1, y + 7, x + 3, y + 9, 0xFFA3A3A3);
                ctx.method_25294(x + 7, y + 7, x + 9, y + 9, 0xFFA3A3A3);
            }
            default -> {
                ctx.method_25294(x + 2, y + 2, x + 8, y + 8, 0xFF6F849C);
                ctx.method_25294(x + 4, y + 4, x + 6, y + 6, 0xFF2C3E55);
            }
        }
    }

    private int getRealisticVehiclePaint(VehicleType type, int tick, float offset) {
        // Use a black truck body as the visual base.
        int referenceBlackTruck = 0xFF121519;
        // Keep each vehicle recognizable with a light tint from its own unique color.
        int tintedBlack = mixColor(referenceBlackTruck, type.color, 0.18f);
        // Subtle pulsing shade for paint depth.
        float pulse = (float) (0.5 + 0.5 * Math.sin(tick * 0.05f + offset));
        int shadow = adjustBrightness(tintedBlack, 0.72f + pulse * 0.08f);
        return mixColor(tintedBlack, shadow, 0.45f);
    }

    private String fitLabel(String label, int maxWidth) {
        if (textRenderer == null) {
            return label;
        }
        if (textRenderer.method_1727(label) <= maxWidth) {
            return label;
        }
        String trimmed = label;
        while (trimmed.length() > 3 && textRenderer.method_1727(trimmed + "...") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    /** Draws a small icon for a power-up. */
    private void drawPowerUpIcon(class_332 ctx, PowerUpType type, int x, int y, int size) {
        int s = Math.max(10, size);
        int cx = x + s / 2;
        int cy = y + s / 2;
        ctx.method_25294(x, y, x + s, y + s, 0xFF080808);
        ctx.method_25294(x + 1, y + 1, x + s - 1, y + s - 1, 0xFF171717);
        ctx.method_25294(x + 2, y + 2, x + s - 2, y + 3, 0x66FFFFFF);

        switch (type) {
            case MINIGUN -> {
                ctx.method_25294(x + 2, cy - 2, x + s - 1, cy + 1, 0xFFE2E2E2);
                ctx.method_25294(x + 1, cy - 3, x + 4, cy + 2, 0xFFB13333);
                ctx.method_25294(x + s - 4, cy - 2, x + s - 1, cy + 2, 0xFFBFAE86);
                ctx.method_25294(x + 4, cy + 1, x + 7, cy + 3, 0xFF6F7278);
                ctx.method_25294(x + 5, cy - 4, x + 8, cy - 2, 0xFF2C2C2C);
            }
            case SHIELD -> {
                ctx.method_25294(cx - 3, y + 1, cx + 3, y + 3, 0xFFBDF3FF);
                ctx.method_25294(cx - 4, y + 3, cx + 4, y + s - 3, 0xFF4FB8FF);
                ctx.method_25294(cx - 2, y + s - 3, cx + 2, y + s - 1, 0xFF2F6FC9);
                ctx.method_25294(cx - 1, y + 4, cx + 1, y + s - 4, 0x66FFFFFF);
                ctx.method_25294(cx - 3, y + 4, cx - 2, y + s - 4, 0x5586DFFF);
                ctx.method_25294(cx + 2, y + 4, cx + 3, y + s - 4, 0x5586DFFF);
            }
            case SPEED_BOOST -> {
                ctx.method_25294(x + 2, y + s - 5, x + s - 5, y + s - 3, 0xFFFFFF77);
                ctx.method_25294(x + s - 7, y + 2, x + s - 3, y + s - 5, 0xFFFFFF77);
                ctx.method_25294(x + s - 5, y + 4, x + s - 1, y + 6, 0xFFFFCC44);
                ctx.method_25294(x + 3, y + s - 3, x + s - 6, y + s - 2, 0x88FFD15A);
                ctx.method_25294(x + 4, y + 4, x + 6, y + 6, 0x66FFF2AA);
            }
            case REPAIR_KIT -> {
                ctx.method_25294(x + 2, y + 2, x + s - 2, y + s - 2, 0xFF60C86A);
                ctx.method_25294(cx - 1, y + 3, cx + 1, y + s - 3, 0xFFFFFFFF);
                ctx.method_25294(x + 3, cy - 1, x + s - 3, cy + 1, 0xFFFFFFFF);
                ctx.method_25294(x + 3, y + 3, x + s - 3, y + 4, 0x8846A94F);
                ctx.method_25294(x + 3, y + s - 4, x + s - 3, y + s - 3, 0x8846A94F);
            }
            case FROST -> {
                ctx.method_25294(cx - 4, y + 7, cx + 4, y + s - 2, 0xFFF6FCFF);
                ctx.method_25294(cx - 3, y + 3, cx + 3, y + 8, 0xFFFDFEFF);
                ctx.method_25294(cx - 5, y + 9, cx - 3, y + 12, 0xFFE4F4FF);
                ctx.method_25294(cx + 3, y + 9, cx + 5, y + 12, 0xFFE4F4FF);
                // Eyes.
                ctx.method_25294(cx - 1, y + 4, cx, y + 5, 0xFF252525);
                ctx.method_25294(cx + 1, y + 4, cx + 2, y + 5, 0xFF252525);
                ctx.method_25294(cx, y + 5, cx + 2, y + 6, 0xFFFF7A3A);
                ctx.method_25294(cx - 3, y + 6, cx + 3, y + 7, 0xFFCF2222);
                ctx.method_25294(cx - 2, y + 10, cx - 1, y + 11, 0xFF8CBDE3);
                ctx.method_25294(cx + 1, y + 11, cx + 2, y + 12, 0xFF8CBDE3);
            }
        }
    }

    private void renderHUD(class_332 ctx) {
        if (player == null || ai == null) return;

        // Lives and stats (top)
        int hudY = arenaY - 18;
        ctx.method_25303(textRenderer, "YOU: " + player.type.name, arenaX, hudY, player.type.color);
        for (int i = 0; i < player.lives; i++) {
            ctx.method_25294(arenaX + 90 + i * 12, hudY, arenaX + 98 + i * 12, hudY + 8, 0xFF44FF44);
        }
        ctx.method_25303(textRenderer, "HP: " + Math.max(0, player.hp) + "/" + player.type.maxHp, arenaX + 130, hudY, 0xFFCCCCCC);

        String aiName = (matchType == MatchType.ONLINE ? "PLAYER: " : "AI: ") + ai.type.name + " (" + opponentName + ")";
        int aiNameW = textRenderer.method_1727(aiName);
        ctx.method_25303(textRenderer, aiName, arenaX + arenaWidth - aiNameW, hudY, ai.type.color);
        for (int i = 0; i < ai.lives; i++) {
            ctx.method_25294(arenaX + arenaWidth - aiNameW - 40 + i * 12, hudY, arenaX + arenaWidth - aiNameW - 32 + i * 12, hudY + 8, 0xFFFF4444);
        }

        // Controls hint / status (bottom)
        int bottomY = arenaY + arenaHeight + 4;
        if (showControlHints) {
            ctx.method_25303(textRenderer, "WASD: Move | SHIFT: Drift | Click: Shoot | ESC: Quit", arenaX, bottomY, 0xFF888888);
            ctx.method_25303(textRenderer, "Right-click: " + getAbilityLabel(player.type), arenaX, bottomY + 10, 0xFFAAAAAA);
        }

        // Power-up status
        if (player.minigunAmmo > 0) {
            ctx.method_25303(textRenderer, "MINIGUN: " + player.minigunAmmo, arenaX, bottomY + 20, 0xFFFF4444);
        }
        if (player.shieldTimer > 0) {
            ctx.method_25303(textRenderer, "SHIELD: " + (player.shieldTimer / 20) + "s", arenaX + 100, bottomY + 20, 0xFF44AAFF);
        }
        if (player.speedBoostTimer > 0) {
            ctx.method_25303(textRenderer, "BOOST: " + (player.speedBoostTimer / 20) + "s", arenaX + 190, bottomY + 20, 0xFF44FF44);
        }

        // Special weapon status
        if (player.frostPowerTimer > 0) {
            ctx.method_25303(textRenderer, "FROST SHOT: " + (player.frostPowerTimer / 20 + 1) + "s", arenaX, bottomY + 30, 0xFFE8F7FF);
        }
        if (player.frozenTimer > 0) {
            ctx.method_25303(textRenderer, "FROZEN: " + (player.frozenTimer / 20 + 1) + "s", arenaX + 140, bottomY + 30, 0xFFFFFFFF);
        }
        if (player.poisonTicks > 0) {
            ctx.method_25303(textRenderer, "POISON: " + (player.poisonTicks / 20 + 1) + "s", arenaX + 240, bottomY + 30, 0xFF7CFF9A);
        }
        // Combo display
        if (player.comboCount > 1) {
            ctx.method_25303(textRenderer, "COMBO x" + player.comboCount, arenaX + 290, bottomY + 20, 0xFFFFFF44);
        }

        // Special abilities cooldowns
        if (bmwLaserActiveTicks > 0 && player.type == VehicleType.BMW) {
            ctx.method_25303(textRenderer, "LASER: " + (bmwLaserActiveTicks / 20 + 1) + "s", arenaX + 290, bottomY + 30, 0xFF66DAFF);
        } else if (bmwLaserCooldownTicks > 0 && player.type == VehicleType.BMW) {
            ctx.method_25303(textRenderer, "LASER CD: " + (bmwLaserCooldownTicks / 20 + 1) + "s", arenaX + 290, bottomY + 30, 0xFF7AB7E8);
        }
        if (player.type == VehicleType.BMW && player.superLaserTimer > 0) {
            ctx.method_25303(textRenderer, "SUPER LASER: " + (player.superLaserTimer / 20 + 1) + "s", arenaX + 290, bottomY + 40, 0xFF4DEFFF);
        }

        if (state == GameState.RESPAWNING) {
            ctx.method_25300(textRenderer, "RESPAWNING IN " + ((respawnDelay / 20) + 1) + "...", width / 2, height / 2, -256);
        }
    }

    private String getAbilityLabel(VehicleType type) {
        return switch (type) {
            case SEMI_TRUCK -> "Trailer Swing";
            case LAMBORGHINI -> "Nitro Dodge";
            case BMW -> "Super Blue Laser (6s)";
            case TRUCK -> "Catapult Smash";
            case DUNE_BUGGY -> "Turbo Burst";
            case MONSTER_TRUCK -> "Ramp Slam";
            case FIGHTER_JET -> "Homing Missile";
        };
    }

    private void renderGameOver(class_332 ctx) {
        if (player == null || ai == null) return;

        ctx.method_25294(0, 0, width, height, 0xAA000000);
        ctx.method_25300(textRenderer, playerWon ? "VICTORY!" : "DEFEAT!", width / 2, height / 2 - 30, playerWon ? 0xFF44FF44 : 0xFFFF4444);

        String msg = playerWon
                ? "Your " + player.type.name + " destroyed " + opponentName + "!"
                : opponentName + "'s " + ai.type.name + " destroyed you!";
        ctx.method_25300(textRenderer, msg, width / 2, height / 2 - 15, 0xFFCCCCCC);

        ctx.method_25300(textRenderer, "Player Lives: " + player.lives + " | Opponent Lives: " + ai.lives, width / 2, height / 2 + 5, 0xFFAAAAAA);
        ctx.method_25300(textRenderer, "Press ENTER to return to menu or ESC to quit", width / 2, height / 2 + 25, 0xFFFFFF44);
    }

}
