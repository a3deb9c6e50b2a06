package elmebex.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * Car Combat mini-game screen.
 */
@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {

    // ── Match type ────────────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private enum MatchType { AI, ONLINE }
    private MatchType matchType = MatchType.AI;

    // ── Walls / obstacles ─────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private static class Wall {
        int x, y, w, h;
        Wall(int x, int y, int w, int h) { this.x=x; this.y=y; this.w=w; this.h=h; }
    }
    private final List<Wall> walls = new ArrayList<>();

    private int selectedVehicle = 0;
    private int selectedMode = 0; // 0=invite online, 1=ai, 2=settings
    private int selectedSettingsOption = 0;
    private int selectedPlayerIndex = 0;
    private int selectedMapIndex = 0;

    private float musicVolume = 0.70f;
    private boolean highQualityGraphics = true;
    private boolean showControlHints = true;
    private boolean cinematicScreenShake = true;
    private boolean reducedGameplayChaos = false;

    private String opponentName = "AI"; // real player name in ONLINE mode
    private List<String> cachedOnlinePlayers = new ArrayList<>();
    private String pendingInviteFrom = null;
    private boolean networkInviteDecision = true; // accept/decline cursor

    private String localPlayerName = "You"; // local player name
    private int tickCount = 0;

    private int width, height;
    private class_327 textRenderer;

    // ── Map voter state ───────────────────────────────────────────────────────
    private MapType playerMapChoice  = MapType.CLASSIC;
    private MapType opponentMapChoice = MapType.SWAMP;
    private boolean spinnerToggle = false; // true = showing playerMapChoice on top

    private float menuTransition = 0f;

    private void resolveWallCollision(Car car) {
        for (Wall w : walls) {
            float cx1 = car.x, cy1 = car.y;
            float cx2 = car.x + car.type.w, cy2 = car.y + car.type.h;
            float wx1 = w.x, wy1 = w.y, wx2 = w.x + w.w, wy2 = w.y + w.h;

            if (cx2 > wx1 && cx1 < wx2 && cy2 > wy1 && cy1 < wy2) {
                float oL = cx2 - wx1, oR = wx2 - cx1, oT = cy2 - wy1, oB = wy2 - cy1;
                float min = Math.min(Math.min(oL, oR), Math.min(oT, oB));
                if (min == oL)      { car.x = wx1 - car.type.w; car.vx = 0; }
                else if (min == oR) { car.x = wx2;              car.vx = 0; }
                else if (min == oT) { car.y = wy1 - car.type.h; car.vy = 0; }
                else                { car.y = wy2;              car.vy = 0; }
            }
        }
    }

    private void renderStartMenu(class_332 ctx) {
        int titleColor = getRgbUiColor(0.4f, 4_000_000L);
        int introShift = (int)((1f - menuTransition) * 14f);

        ctx.method_25300(textRenderer, "IGNORANT DRIVERS 2D CARNAGE", width / 2, 16 + introShift, titleColor);
        ctx.method_25300(textRenderer, "Main Menu", width / 2, 30 + introShift, 0xFFDDDDDD);

        int menuW = 248;
        int menuH = 48;
        int cx = width / 2 - menuW / 2;
        int inviteY = height / 2 - menuH - 32 + introShift;
        int aiY = height / 2 + 2 + introShift;
        int settingsY = height / 2 + menuH + 36 + introShift;

        renderMenuButton(ctx, cx, inviteY, menuW, menuH, "Invite Online Players", selectedMode == 0);
        renderMenuButton(ctx, cx, aiY, menuW, menuH, "Play with AI", selectedMode == 1);
        renderMenuButton(ctx, cx, settingsY, menuW, menuH, "Settings", selectedMode == 2);

        ctx.method_25300(textRenderer, "Smooth menu loaded - choose a mode", width / 2, settingsY + menuH + 10, 0xFFB5B5B5);
        ctx.method_25300(textRenderer, "Use mouse or arrows + ENTER", width / 2, settingsY + menuH + 22, 0xFF888888);
    }

    private void renderMenuButton(class_332 ctx, int x, int y, int w, int h, String label, boolean selected) {
        int glowColor = getRgbUiColor(selected ? 0.0f : 1.3f, 4_000_000L);
        int bg = selected ? 0xFF1F2342 : 0xFF181818;
        int border = selected ? glowColor : 0xFF4A4A4A;
        int softGlow = selected ? 0x332A7FFF : 0x22111111;

        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, softGlow);
        ctx.method_25294(x, y, x + w, y + h, border);
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, bg);
        ctx.method_25294(x + 3, y + 3, x + w - 3, y + 5, 0x33FFFFFF);
        ctx.method_25300(textRenderer, label, x + w / 2, y + h / 2 - 4, selected ? 0xFFFFFFDD : 0xFFEFEFEF);
    }

    private void renderSettings(class_332 ctx) {
        ctx.method_25300(textRenderer, "SETTINGS", width / 2, height / 2 - 72, getRgbUiColor(0.8f, 4_000_000L));

        int panelX = width / 2 - 150;
        int panelY = height / 2 - 52;
        int panelW = 300;
        int panelH = 124;
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC101216);
        ctx.method_25294(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0xAA1A1E28);

        String[] labels = new String[]{
            "Audio: Music Volume",
            "Graphics: High Quality",
            "Controls: Show Hints",
            "Gameplay: Cinematic Shake",
            "Gameplay: Reduced Chaos"
        };
        String[] values = new String[]{
            ((int)(musicVolume * 100)) + "%",
            highQualityGraphics ? "ON" : "OFF",
            showControlHints ? "ON" : "OFF",
            cinematicScreenShake ? "ON" : "OFF",
            reducedGameplayChaos ? "ON" : "OFF"
        };

        int rowY = height / 2 - 40;
        for (int i = 0; i < labels.length; i++) {
            boolean sel = i == selectedSettingsOption;
            int ry = rowY + i * 20;
            ctx.method_25294(width / 2 - 140, ry, width / 2 + 140, ry + 18, sel ? 0x66487DFF : 0x33232733);
            ctx.method_25303(textRenderer, labels[i], width / 2 - 132, ry + 5, sel ? 0xFFFFFFFF : 0xFFCCCCCC);
            ctx.method_25303(textRenderer, values[i], width / 2 + 80, ry + 5, sel ? 0xFFFFF29A : 0xFF9FD0FF);
        }

        // Volume slider visual
        int sliderX = width / 2 - 110;
        int sliderY = height / 2 - 28;
        int sliderW = 220;
        int sliderH = 14;
        ctx.method_25303(textRenderer, "-", sliderX - 20, sliderY - 2, 0xFFFFFFFF);
        ctx.method_25303(textRenderer, "+", sliderX + sliderW + 12, sliderY - 2, 0xFFFFFFFF);
        ctx.method_25294(sliderX, sliderY, sliderX + sliderW, sliderY + sliderH, 0xFF2A2A2A);
        int fillW = (int)(sliderW * musicVolume);
        ctx.method_25294(sliderX, sliderY, sliderX + fillW, sliderY + sliderH, 0xFF66CCFF);
        int knobX = sliderX + fillW;
        ctx.method_25294(knobX - 2, sliderY - 2, knobX + 2, sliderY + sliderH + 2, 0xFFFFFFFF);

        ctx.method_25300(textRenderer, "Arrow keys navigate, Enter toggles, ESC returns", width / 2, panelY + panelH + 8, 0xFFAAAAAA);
    }

    private void renderPlayerSelect(class_332 ctx) {
        cachedOnlinePlayers = getOnlinePlayers();

        ctx.method_25300(textRenderer, "INVITE ONLINE PLAYER", width / 2, 20, 0xFF66CCFF);
        ctx.method_25300(textRenderer, "Select a player to battle", width / 2, 36, 0xFFCCCCCC);

        int listX = width / 2 - 100;
        int listY = height / 2 - 60;
        int rowH = 16;

        if (cachedOnlinePlayers.isEmpty()) {
            ctx.method_25300(textRenderer, "No other players online", width / 2, height / 2 - 6, 0xFFFF8888);
            ctx.method_25300(textRenderer, "Press ESC to go back", width / 2, height / 2 + 10, 0xFFAAAAAA);
            return;
        }

        for (int i = 0; i < cachedOnlinePlayers.size(); i++) {
            int y = listY + i * rowH;
            boolean sel = i == selectedPlayerIndex;
            ctx.method_25294(listX, y, listX + 200, y + rowH, sel ? 0xFF333355 : 0xFF222222);
            ctx.method_25303(textRenderer, cachedOnlinePlayers.get(i), listX + 4, y + 4, sel ? 0xFFFFFFAA : 0xFFCCCCCC);
        }

        ctx.method_25300(textRenderer, "ENTER to confirm | ESC to back", width / 2, listY + cachedOnlinePlayers.size() * rowH + 12, 0xFF888888);
    }

    private void renderInviteSent(class_332 ctx) {
        ctx.method_25300(textRenderer, "INVITE SENT", width / 2, height / 2 - 20, 0xFF66CCFF);
        ctx.method_25300(textRenderer, "Waiting for " + opponentName + " to respond...", width / 2, height / 2 - 4, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Press ESC to cancel", width / 2, height / 2 + 12, 0xFF888888);
    }

    private void renderInviteResponse(class_332 ctx) {
        String from = pendingInviteFrom != null ? pendingInviteFrom : opponentName;
        ctx.method_25300(textRenderer, from + " invited you", width / 2, height / 2 - 30, 0xFF66CCFF);
        ctx.method_25300(textRenderer, "Accept match?", width / 2, height / 2 - 14, 0xFFCCCCCC);

        int btnW = 120;
        int btnH = 40;
        int leftX = width / 2 - btnW - 10;
        int rightX = width / 2 + 10;
        int y = height / 2 + 10;

        renderMenuButton(ctx, leftX, y, btnW, btnH, "Accept", networkInviteDecision);
        renderMenuButton(ctx, rightX, y, btnW, btnH, "Decline", !networkInviteDecision);
    }

    private List<String> getOnlinePlayers() {
        List<String> players = new ArrayList<>();
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) return players;
        String selfName = client.field_1724 != null ? client.field_1724.method_7334().getName() : "";
        for (class_640 entry : client.method_1562().method_2880()) {
            String name = entry.method_2966().getName();
            if (!name.equals(selfName)) players.add(name);
        }
        return players;
    }

    // ── Vehicle select ────────────────────────────────────────────────────────
    private void renderVehicleSelect(class_332 ctx) {
        ctx.method_25300(textRenderer, "SELECT YOUR VEHICLE", width / 2, 12, 0xFFFF4444);
        if (matchType == MatchType.ONLINE && localPlayerName != null) {
            ctx.method_25300(textRenderer, "You: " + localPlayerName, width / 2, 24, 0xFFAAAAAA);
        }
        String modeLabel = matchType == MatchType.AI ? "Opponent: AI" : "Opponent: " + opponentName;
        ctx.method_25300(textRenderer, modeLabel, width / 2, 34, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Arrows/WASD + ENTER, or click a card", width / 2, 44, 0xFFAAAAAA);

        VehicleType[] types = VehicleType.values();
        int cols = Math.min(3, types.length);
        int rows = (types.length + cols - 1) / cols;
        int cardW = Math.max(56, Math.min(78, (width - 80 - (cols - 1) * 8) / cols));
        int cardH = Math.max(68, Math.min(84, (height - 120 - (rows - 1) * 8) / rows));
        int totalW = cols * cardW + (cols - 1) * 8;
        int totalH = rows * cardH + (rows - 1) * 8;
        int startX = (width - totalW) / 2;
        int startY = Math.max(54, (height - totalH) / 2 - 6);

        for (int i = 0; i < types.length; i++) {
            VehicleType v = types[i];
            int row = i / cols;
            int col = i % cols;
            int cx = startX + col * (cardW + 8);
            int cy = startY + row * (cardH + 8);
            boolean sel = i == selectedVehicle;
            boolean hover = mouseInRect(cx, cy, cardW, cardH);

            ctx.method_25294(cx, cy, cx + cardW, cy + cardH,
                    sel ? 0xFFFFFF00 : (hover ? 0xFF777777 : 0xFF555555));
            ctx.method_25294(cx + 1, cy + 1, cx + cardW - 1, cy + cardH - 1,
                    sel ? 0xFF2B2B2B : 0xFF1C1C1C);

            int previewW = Math.max(16, cardW - 22);
            int previewH = Math.max(10, Math.min(18, cardH / 5));
            int vx = cx + (cardW - previewW) / 2;
            int vy = cy + 10;
            drawVehicleCard(ctx, v, vx, vy, previewW, previewH, tickCount + i * 15, sel);

            ctx.method_25300(textRenderer, fitLabel(v.name, cardW - 10), cx + cardW / 2, cy + previewH + 16, 0xFFFFFFFF);
            int sy = cy + previewH + 28;
            drawStatBar(ctx, cx + 6, sy,      "SPD",  v.speed / 3.5f, 0xFF44FF44);
            drawStatBar(ctx, cx + 6, sy + 10, "HP",   v.maxHp / 200f, 0xFFFF4444);
            drawStatBar(ctx, cx + 6, sy + 20, "DMG",  v.damage / 15f, 0xFFFFAA00);
            drawStatBar(ctx, cx + 6, sy + 30, "CTRL", Math.min(1f, 0.62f + v.speed / 5.0f), 0xFF44AAFF);
        }

        int helpY = Math.min(height - 16, startY + totalH + 6);
        ctx.method_25300(textRenderer, "ESC to go back", width / 2, helpY, 0xFFFFFF44);
    }

    // ── Map voter ─────────────────────────────────────────────────────────────

    private void renderMapVote(class_332 ctx) {
        MapType[] maps = MapType.values();
        int mapCount = maps.length;
        int cols = Math.min(4, mapCount);
        int rows = (mapCount + cols - 1) / cols;

        ctx.method_25300(textRenderer, "MAP VOTE", width / 2, 12, 0xFF66CCFF);
        ctx.method_25300(textRenderer, "Pick your map - opponent votes too", width / 2, 24, 0xFFCCCCCC);

        int totalW = cols * 94 + (cols - 1) * 6;
        int startX = (width - totalW) / 2;
        int startY = 40;

        for (int i = 0; i < mapCount; i++) {
            MapType map = maps[i];
            int row = i / cols;
            int col = i % cols;
            int cx = startX + col * 100;
            int cy = startY + row * 33;
            boolean sel = i == selectedMapIndex;
            boolean hover = mouseInRect(cx, cy, 94, 28);
            int border = sel ? 0xFF66CCFF : (hover ? 0xFF808080 : 0xFF3C3C3C);
            ctx.method_25294(cx, cy, cx + 94, cy + 28, border);
            ctx.method_25294(cx + 2, cy + 2, cx + 94 - 2, cy + 28 - 2, map.floorColor);
            drawMapVoteIcon(ctx, map, cx + 5, cy + 6);

            String mapLabel = fitLabel(map.label, 68);
            int labelRgb;
            if (map == MapType.IGNORANT_POLICE) {
                labelRgb = (tickCount / 6) % 2 == 0 ? 0xFFFF3A3A : 0xFF3A7CFF;
            } else if (map == MapType.NEODRAGON) {
                int limePhase = (tickCount / 5) % 3;
                labelRgb = limePhase == 0 ? 0xFF78FF4D : (limePhase == 1 ? 0xFF18CF3D : 0xFFB4FF8A);
            } else {
                labelRgb = getRgbUiColor(i * 0.8f, 4_000_000L);
            }
            ctx.method_25303(textRenderer, mapLabel, cx + 20, cy + 10, labelRgb);
        }

        int helpY = Math.min(height - 16, startY + rows * 33 + 2);
        ctx.method_25300(textRenderer, "Arrows/WASD to browse, ENTER to lock vote", width / 2, helpY, 0xFFAAAAAA);
    }

    private void renderVehicleLockWait(class_332 ctx) {
        ctx.method_25300(textRenderer, "LOCKING VEHICLES", width / 2, height / 2 - 20, 0xFFFFFF44);
        ctx.method_25300(textRenderer, "Waiting for " + opponentName + " to lock in...", width / 2, height / 2 - 4, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Press ESC to cancel", width / 2, height / 2 + 12, 0xFF888888);
    }

    private void renderMapVoteWait(class_332 ctx) {
        ctx.method_25300(textRenderer, "VOTE LOCKED", width / 2, height / 2 - 20, 0xFFFFFF44);
        ctx.method_25300(textRenderer, "Waiting for " + opponentName + " to vote...", width / 2, height / 2 - 4, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Press ESC to cancel", width / 2, height / 2 + 12, 0xFF888888);
    }

    private void renderMapSpinner(class_332 ctx) {
        ctx.method_25300(textRenderer, "SPINNER", width / 2, height / 2 - 40, 0xFFFFFF44);
        String top    = spinnerToggle ? playerMapChoice.label : opponentMapChoice.label;
        String bottom = spinnerToggle ? opponentMapChoice.label : playerMapChoice.label;
        ctx.method_25300(textRenderer, top,    width / 2, height / 2 - 10, getRgbUiColor(0f, 4_000_000L));
        ctx.method_25300(textRenderer, "vs",     width / 2, height / 2 + 6,  0xFFAAAAAA);
        ctx.method_25300(textRenderer, bottom, width / 2, height / 2 + 22, getRgbUiColor(1.8f, 4_000_000L));
    }

    private void drawVehicleCard(class_332 ctx, VehicleType v, int x, int y, int w, int h, int colorTick, boolean highlight) {
        int paint = getRealisticVehiclePaint(v, colorTick, 0f);
        int metallic = getRealisticVehiclePaint(v, colorTick, 1f);
        int chrome = 0xFFC9CED6;
        int trim = 0xFF1B1B1B;
        int glass = 0xFF1C2733;

        ctx.method_25294(x - 2, y + h + 2, x + w + 2, y + h + 5, 0x33000000);
        int roofInset = Math.max(2, w / 6);
        ctx.method_25294(x, y + 4, x + w, y + h, paint);
        ctx.method_25294(x + roofInset, y + 1, x + w - roofInset, y + 6, metallic);
        ctx.method_25294(x + 2, y + h - 3, x + w - 2, y + h - 1, trim);

        if (v == VehicleType.SEMI_TRUCK || v == VehicleType.TRUCK) {
            ctx.method_25294(x + 1, y + 2, x + w - 8, y + 5, chrome);
            ctx.method_25294(x + w - 6, y + 2, x + w + 4, y + h - 2, metallic);
            ctx.method_25294(x - 4, y + 6, x + 2, y + h, paint);
            ctx.method_25294(x + w - 2, y + h - 4, x + w + 5, y + h - 2, chrome);
            ctx.method_25294(x + w - 4, y + 6, x + w + 3, y + h - 6, 0xFF242424);
        } else if (v == VehicleType.LAMBORGHINI) {
            int lamboRed = 0xFFE23434;
            int lamboDarkRed = 0xFFAF1F1F;
            int wing = 0xFFB21F1F;
            ctx.method_25294(x + 2, y + 1, x + w - 2, y + h, lamboRed);
            ctx.method_25294(x + 3, y + 3, x + w - 3, y + h - 1, lamboDarkRed);
            ctx.method_25294(x + w / 2 - 3, y + 2, x + w / 2 + 3, y + h - 5, glass);
            ctx.method_25294(x + 4, y + 3, x + w - 4, y + 4, 0x66FFFFFF);
            ctx.method_25294(x + 3, y + 6, x + 5, y + h - 4, 0xFF232323);
            ctx.method_25294(x + w - 5, y + 6, x + w - 3, y + h - 4, 0xFF232323);
            ctx.method_25294(x + 5, y + h - 7, x + w - 5, y + h - 5, 0xFF141414);
            ctx.method_25294(x + 1, y, x + w - 1, y + 2, wing);
            ctx.method_25294(x + 2, y + h - 1, x + w - 2, y + h + 1, chrome);
            ctx.method_25294(x + 2, y + h - 4, x + 5, y + h - 2, 0xFFE8ECEF);
            ctx.method_25294(x + w - 5, y + h - 4, x + w - 2, y + h - 2, 0xFFE8ECEF);
        } else if (v == VehicleType.BMW) {
            ctx.method_25294(x + w / 2 - 1, y + 2, x + w / 2 + 1, y + h - 2, chrome);
            ctx.method_25294(x + 2, y + 7, x + w - 2, y + 8, 0xFF1B1B1B);
            ctx.method_25294(x + 3, y + 2, x + w - 3, y + 5, 0xFF9FC3D9);
            ctx.method_25294(x + 4, y + 5, x + w - 4, y + 6, glass);
        } else if (v == VehicleType.MONSTER_TRUCK) {
            ctx.method_25294(x - 2, y + 6, x + w + 2, y + h, paint);
            ctx.method_25294(x + 2, y + 1, x + w - 2, y + 4, metallic);
            ctx.method_25294(x + 2, y + 8, x + w - 2, y + 10, 0xFF111111);
            ctx.method_25294(x + 3, y + 3, x + w - 3, y + 5, chrome);
            ctx.method_25294(x + w / 2 - 2, y + 5, x + w / 2 + 2, y + h - 2, 0xFF242424);
        } else if (v == VehicleType.DUNE_BUGGY) {
            ctx.method_25294(x + 1, y + 5, x + w - 1, y + h - 1, paint);
            ctx.method_25294(x + 3, y + 2, x + w - 3, y + 5, chrome);
            ctx.method_25294(x + 4, y + 5, x + w - 4, y + 7, glass);
            ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 2, trim);
        } else if (v == VehicleType.FIGHTER_JET) {
            int nose = 0xFFE9F1FF;
            int fuselage = 0xFF9AAFD3;
            int wing = 0xFF6C7FA3;
            int canopy = 0xFF2A2445;
            int engine = 0xFF55658A;

            ctx.method_25294(x + w / 2 - 1, y, x + w / 2 + 1, y + h, nose);
            ctx.method_25294(x + w / 2 - 2, y + 2, x + w / 2 + 2, y + h - 2, fuselage);
            ctx.method_25294(x + 1, y + h / 2 - 1, x + w - 1, y + h / 2 + 1, wing);
            ctx.method_25294(x + 2, y + h / 2 + 1, x + w - 2, y + h / 2 + 3, engine);
            ctx.method_25294(x + w / 2 - 1, y + 3, x + w / 2 + 1, y + 6, canopy);
            ctx.method_25294(x + w / 2 - 2, y + h - 3, x + w / 2 + 2, y + h - 2, 0xFFB7C9E8);
            if ((colorTick / 6) % 2 == 0) {
                ctx.method_25294(x + w / 2 - 1, y + h - 1, x + w / 2 + 1, y + h + 1, 0xAA9EEBFF);
            }
        }

        int wheelSize = v == VehicleType.MONSTER_TRUCK ? 5 : 3;
        if (v != VehicleType.FIGHTER_JET) {
            ctx.method_25294(x + 1, y + h - 1, x + 1 + wheelSize, y + h + wheelSize, 0xFF141414);
            ctx.method_25294(x + w - 1 - wheelSize, y + h - 1, x + w - 1, y + h + wheelSize, 0xFF141414);
            ctx.method_25294(x + 2, y + h, x + 1 + wheelSize, y + h + wheelSize - 1, 0xFF737A84);
            ctx.method_25294(x + w - wheelSize, y + h, x + w - 2, y + h + wheelSize - 1, 0xFF737A84);
        }

        if (highlight) {
            ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, 0x66FFFFFF);
        }
    }
}
