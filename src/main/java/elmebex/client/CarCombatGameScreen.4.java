package elmebex.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    @Environment(EnvType.CLIENT)
    private enum GameState { START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT, INVITE_RESPONSE, VEHICLE_SELECT, VEHICLE_LOCK_WAIT, MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING, VICTORY_CINEMATIC, HERO_POSE, GAME_OVER }
    private GameState state = GameState.START_MENU;
    @Environment(EnvType.CLIENT)
    private enum MatchType { AI, ONLINE }
    private MatchType matchType = MatchType.AI;

    private Car player, ai;
    private final Random random = new Random();
    private static final float MUSIC_VOLUME_STEP = 0.05f;
    private static final int MODE_OPTION_COUNT = 3;  // ONLINE, AI, SETTINGS
    private int selectedVehicle = 0;
    private int selectedMode = 0;
    private int selectedSettingsOption = 0;
    private int selectedPlayerIndex = 0;
    private int selectedMapIndex = 0;
    private float musicVolume = 0.7f;
    private boolean highQualityGraphics = true;
    private boolean showControlHints = true;
    private boolean cinematicScreenShake = true;
    private boolean reducedGameplayChaos = false;
    private String opponentName = "AI";
    private List<String> cachedOnlinePlayers = new ArrayList<>();
    private String pendingInviteFrom = null;
    private boolean networkInviteDecision = true;
    private String activeRoundId = "";

    private int tickCount = 0;

    private boolean keyW, keyA, keyS, keyD, keySpace, keyShift;
    private double curMouseX, curMouseY;
    private boolean mouseHeld;
    private boolean mouseRightHeld;

    private int width, height;
    
    private MapType playerMapChoice = MapType.CLASSIC;
    private MapType opponentMapChoice = MapType.SWAMP;
    private int mapSpinnerTimer = 0;
    private boolean spinnerToggle = false;
    private long lastInputSendNanos = 0L;
    private static final long INPUT_SEND_INTERVAL_NANOS = 8_333_333L; // ~120 Hz

    private boolean prevEnter, prevEscape, prevLeft, prevRight, prevSpace;
    private boolean prevUp, prevDown;
    private boolean prevMouseLeft, prevMouseRight;

    public boolean shouldClose = false;

    public void pollInput(
        boolean w, boolean a, boolean s, boolean d, boolean space, boolean shift, boolean enter, boolean escape,
        boolean left, boolean right, boolean up, boolean down,
        boolean mouseLeft, boolean mouseRight, double mx, double my
    ) {
        processNetworkEvents();
        curMouseX = mx; curMouseY = my;
        mouseHeld = mouseLeft;
        mouseRightHeld = mouseRight;
        keyShift = shift;

        boolean eD = enter && !prevEnter;
        boolean escapePressed = escape && !prevEscape;
        boolean lD = (left || (a && state == GameState.VEHICLE_SELECT)) && !prevLeft && !(state == GameState.VEHICLE_SELECT && keyA);
        boolean rD = (right || (d && state == GameState.VEHICLE_SELECT)) && !prevRight && !(state == GameState.VEHICLE_SELECT && keyD);
        boolean uD = up && !prevUp;
        boolean dD = down && !prevDown;
        boolean sD = space && !prevSpace;
        boolean mlD = mouseLeft && !prevMouseLeft;
        boolean mrD = mouseRight && !prevMouseRight;

        prevEnter = enter; prevEscape = escape; prevLeft = left; prevRight = right; prevUp = up; prevDown = down; prevSpace = space;
        prevMouseLeft = mouseLeft; prevMouseRight = mouseRight;

        if (state == GameState.START_MENU) {
            if (matchType == MatchType.AI) {
                pendingInviteFrom = null;
            }

            if (lD || uD) {
                selectedMode = (selectedMode - 1 + MODE_OPTION_COUNT) % MODE_OPTION_COUNT;
            }
            if (rD || dD) {
                selectedMode = (selectedMode + 1) % MODE_OPTION_COUNT;
            }

            if (mlD || mrD) {
                int menuW = 240;
                int menuH = 52;
                int cx = width / 2 - menuW / 2;
                int inviteY = height / 2 - menuH - 36;   // ONLINE first
                int aiY = height / 2 - 2;               // AI second
                int settingsY = height / 2 + menuH + 32; // SETTINGS third

                if (mouseInRect(cx, inviteY, menuW, menuH)) selectedMode = 0;
                if (mouseInRect(cx, aiY, menuW, menuH)) selectedMode = 1;
                if (mouseInRect(cx, settingsY, menuW, menuH)) selectedMode = 2;

                if (mouseInRect(cx, inviteY, menuW, menuH) || mouseInRect(cx, aiY, menuW, menuH) || mouseInRect(cx, settingsY, menuW, menuH)) {
                    eD = true;
                }
            }

            if (eD || sD) {
                if (selectedMode == 0) {
                    matchType = MatchType.ONLINE;
                    state = GameState.PLAYER_SELECT;
                } else if (selectedMode == 1) {
                    matchType = MatchType.AI;
                    opponentName = "AI";
                    state = GameState.VEHICLE_SELECT;
                } else {
                    selectedSettingsOption = 0;
                    state = GameState.SETTINGS;
                }
            }

            if (escapePressed) shouldClose = true;
            return;
        }

        if (state == GameState.SETTINGS) {
            int optionCount = 5;

            if (uD) selectedSettingsOption = (selectedSettingsOption - 1 + optionCount) % optionCount;
            if (dD) selectedSettingsOption = (selectedSettingsOption + 1) % optionCount;

            if (selectedSettingsOption == 0) {
                if (lD) applyMusicVolumeChange(-MUSIC_VOLUME_STEP);
                if (rD) applyMusicVolumeChange(MUSIC_VOLUME_STEP);
            } else if (eD || sD || lD || rD) {
                switch (selectedSettingsOption) {
                    case 1 -> highQualityGraphics = !highQualityGraphics;
                    case 2 -> showControlHints = !showControlHints;
                    case 3 -> cinematicScreenShake = !cinematicScreenShake;
                    case 4 -> reducedGameplayChaos = !reducedGameplayChaos;
                    default -> {}
                }
            }

            int sliderX = width / 2 - 110;
            int sliderY = height / 2 - 28;
            int sliderW = 220;
            int sliderH = 14;
            int minusX = sliderX - 24;
            int plusX = sliderX + sliderW + 10;

            if (mlD || mrD) {
                int rowY = height / 2 - 40;
                for (int i = 0; i < optionCount; i++) {
                    if (mouseInRect(width / 2 - 140, rowY + i * 20, 280, 18)) {
                        selectedSettingsOption = i;
                        if (i > 0) {
                            switch (i) {
                                case 1 -> highQualityGraphics = !highQualityGraphics;
                                case 2 -> showControlHints = !showControlHints;
                                case 3 -> cinematicScreenShake = !cinematicScreenShake;
                                case 4 -> reducedGameplayChaos = !reducedGameplayChaos;
                                default -> {}
                            }
                        }
                    }
                }

                if (mouseInRect(minusX, sliderY - 4, 18, 22)) {
                    applyMusicVolumeChange(-MUSIC_VOLUME_STEP);
                } else if (mouseInRect(plusX, sliderY - 4, 18, 22)) {
                    applyMusicVolumeChange(MUSIC_VOLUME_STEP);
                } else if (mouseInRect(sliderX, sliderY, sliderW, sliderH)) {
                    float ratio = (float) ((curMouseX - sliderX) / sliderW);
                    float clamped = Math.max(0.0f, Math.min(1.0f, ratio));
                    float delta = clamped - musicVolume;
                    applyMusicVolumeChange(delta);
                }
            }

            if (escapePressed) {
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.PLAYER_SELECT) {
            if (uD) selectedPlayerIndex = Math.max(0, selectedPlayerIndex - 1);
            if (dD) selectedPlayerIndex = Math.min(Math.max(0, cachedOnlinePlayers.size() - 1), selectedPlayerIndex + 1);

            if (mlD || mrD) {
                int listX = width / 2 - 100;
                int listY = height / 2 - 60;
                int rowH = 16;
                for (int i = 0; i < cachedOnlinePlayers.size(); i++) {
                    int y = listY + i * rowH;
                    if (mouseInRect(listX, y, 200, rowH)) {
                        selectedPlayerIndex = i;
                        eD = true;
                        break;
                    }
                }
            }

            if ((eD || sD) && !cachedOnlinePlayers.isEmpty()) {
                opponentName = cachedOnlinePlayers.get(Math.min(selectedPlayerIndex, cachedOnlinePlayers.size() - 1));
                sendPacket("invite_request", opponentName);
                state = GameState.INVITE_SENT;
            }
            if (escapePressed) {
                resetRoundSyncState();
                pendingInviteFrom = null;
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.INVITE_SENT) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                pendingInviteFrom = null;
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.INVITE_RESPONSE) {
            if (lD || uD) networkInviteDecision = true;
            if (rD || dD) networkInviteDecision = false;

            if (mlD || mrD) {
                int btnW = 120, btnH = 40;
                int leftX = width / 2 - btnW - 10;
                int rightX = width / 2 + 10;
                int y = height / 2 + 10;
                if (mouseInRect(leftX, y, btnW, btnH)) {
                    networkInviteDecision = true;
                    eD = true;
                }
                if (mouseInRect(rightX, y, btnW, btnH)) {
                    networkInviteDecision = false;
                    eD = true;
                }
            }

            if ((eD || sD) && pendingInviteFrom != null) {
                sendPacket("invite_response", networkInviteDecision ? "accept" : "decline");
                if (networkInviteDecision) {
                    state = GameState.INVITE_SENT;
                } else {
                    resetRoundSyncState();
                    pendingInviteFrom = null;
                    state = GameState.START_MENU;
                }
            }
            if (escapePressed && pendingInviteFrom != null) {
                sendPacket("invite_response", "decline");
                resetRoundSyncState();
                pendingInviteFrom = null;
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.VEHICLE_SELECT) {
            VehicleType[] types = VehicleType.values();
            int cols = Math.min(3, types.length);
            int rows = (types.length + cols - 1) / cols;

            if (lD) {
                int row = selectedVehicle / cols;
                int col = selectedVehicle % cols;
                col = (col - 1 + cols) % cols;
                int candidate = row * cols + col;
                while (candidate >= types.length) {
                    col = (col - 1 + cols) % cols;
                    candidate = row * cols + col;
                }
                selectedVehicle = candidate;
            }
            if (rD) {
                int row = selectedVehicle / cols;
                int col = selectedVehicle % cols;
                col = (col + 1) % cols;
                int candidate = row * cols + col;
                while (candidate >= types.length) {
                    col = (col + 1) % cols;
                    candidate = row * cols + col;
                }
                selectedVehicle = candidate;
            }
            if (uD) {
                int row = selectedVehicle / cols;
                int col = selectedVehicle % cols;
                row = (row - 1 + rows) % rows;
                int candidate = row * cols + col;
                while (candidate >= types.length) {
                    row = (row - 1 + rows) % rows;
                    candidate = row * cols + col;
                }
                selectedVehicle = candidate;
            }
            if (dD) {
                int row = selectedVehicle / cols;
                int col = selectedVehicle % cols;
                row = (row + 1) % rows;
                int candidate = row * cols + col;
                while (candidate >= types.length) {
                    row = (row + 1) % rows;
                    candidate = row * cols + col;
                }
                selectedVehicle = candidate;
            }

            int cardW = Math.max(56, Math.min(78, (width - 80 - (cols - 1) * 8) / cols));
            int cardH = Math.max(68, Math.min(84, (height - 120 - (rows - 1) * 8) / rows));
            int totalW = cols * cardW + (cols - 1) * 8;
            int totalH = rows * cardH + (rows - 1) * 8;
            int startX = (width - totalW) / 2;
            int startY = Math.max(54, (height - totalH) / 2 - 6);

            if (mlD || mrD) {
                for (int i = 0; i < types.length; i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int cx = startX + col * (cardW + 8);
                    int cy = startY + row * (cardH + 8);
                    if (mouseInRect(cx, cy, cardW, cardH)) {
                        selectedVehicle = i;
                        eD = true;
                        break;
                    }
                }
            }

            if (eD || sD) {
                selectedMapIndex = 0;
                if (matchType == MatchType.ONLINE) {
                    sendPacket("vehicle_lock", VehicleType.values()[selectedVehicle].name());
                    state = GameState.VEHICLE_LOCK_WAIT;
                } else {
                    state = GameState.MAP_VOTE;
                }
            }
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.VEHICLE_LOCK_WAIT) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.MAP_VOTE) {
            int mapCount = MapType.values().length;
            int cols = Math.min(4, mapCount);
            int rows = (mapCount + cols - 1) / cols;

            if (lD) {
                int row = selectedMapIndex / cols;
                int col = selectedMapIndex % cols;
                col = (col - 1 + cols) % cols;
                int candidate = row * cols + col;
                while (candidate >= mapCount) {
                    col = (col - 1 + cols) % cols;
                    candidate = row * cols + col;
                }
                selectedMapIndex = candidate;
            }
            if (rD) {
                int row = selectedMapIndex / cols;
                int col = selectedMapIndex % cols;
                col = (col + 1) % cols;
                int candidate = row * cols + col;
                while (candidate >= mapCount) {
                    col = (col + 1) % cols;
                    candidate = row * cols + col;
                }
                selectedMapIndex = candidate;
            }
            if (uD) {
                int row = selectedMapIndex / cols;
                int col = selectedMapIndex % cols;
                row = (row - 1 + rows) % rows;
                int candidate = row * cols + col;
                while (candidate >= mapCount) {
                    row = (row - 1 + rows) % rows;
                    candidate = row * cols + col;
                }
                selectedMapIndex = candidate;
            }
            if (dD) {
                int row = selectedMapIndex / cols;
                int col = selectedMapIndex % cols;
                row = (row + 1) % rows;
                int candidate = row * cols + col;
                while (candidate >= mapCount) {
                    row = (row + 1) % rows;
                    candidate = row * cols + col;
                }
                selectedMapIndex = candidate;
            }

            if (mlD || mrD) {
                int cardW = 94;
                int cardH = 28;
                int totalW = cols * cardW + (cols - 1) * 6;
                int startX = (width - totalW) / 2;
                int startY = 40;
                for (int i = 0; i < mapCount; i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int cx = startX + col * (cardW + 6);
                    int cy = startY + row * (cardH + 5);
                    if (mouseInRect(cx, cy, cardW, cardH)) {
                        selectedMapIndex = i;
                        eD = true;
                        break;
                    }
                }
            }
            
            if (eD || sD) {
                playerMapChoice = MapType.values()[selectedMapIndex];
                if (matchType == MatchType.ONLINE) {
                    sendPacket("map_vote", playerMapChoice.name());
                    state = GameState.MAP_VOTE_WAIT;
                } else {
                    // Spin for AI map
                    opponentMapChoice = MapType.values()[random.nextInt(MapType.values().length)];
                    mapSpinnerTimer = 80;
                    spinnerToggle = false;
                    state = GameState.MAP_SPINNER;
                }
            }
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.MAP_VOTE_WAIT || state == GameState.MAP_SPINNER) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.GAME_OVER || state == GameState.HERO_POSE) {
            if (eD || sD) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                shouldClose = true;
            }
            return;
        }

        if (state == GameState.VICTORY_CINEMATIC) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                shouldClose = true;
            }
            return;
        }

        if (state == GameState.PLAYING || state == GameState.RESPAWNING) {
            keyW = w; keyA = a; keyS = s; keyD = d; keySpace = space; keyShift = shift;
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                shouldClose = true;
            }
            if (mrD) attemptAbility();
            
            if (matchType == MatchType.ONLINE) {
                long now = System.nanoTime();
                if (lastInputSendNanos == 0L || (now - lastInputSendNanos) >= INPUT_SEND_INTERVAL_NANOS) {
                    double aimX = 1.0;
                    double aimY = 0.0;
                    if (player != null) {
                        double acx = player.x + player.type.w / 2.0;
                        double acy = player.y + player.type.h / 2.0;
                        double adx = mx - acx;
                        double ady = my - acy;
                        double ad = Math.sqrt(adx * adx + ady * ady);
                        if (ad > 0.0001) {
                            aimX = adx / ad;
                            aimY = ady / ad;
                        }
                    }
                    String payload = activeRoundId + "|"
                        + (w ? "1" : "0") + "|" + (a ? "1" : "0") + "|" + (s ? "1" : "0") + "|" + (d ? "1" : "0") + "|"
                        + (space ? "1" : "0") + "|" + (shift ? "1" : "0") + "|" + (mouseLeft ? "1" : "0") + "|"
                        + (mrD ? "1" : "0") + "|" + aimX + "|" + aimY + "|" + tickCount;
                    payload += "|" + player.x + "|" + player.y + "|" + player.vx + "|" + player.vy + "|"
                        + player.hp + "|" + player.lives + "|" + player.direction.name();
                    sendPacket("input_update", payload);
                    lastInputSendNanos = now;
                }
            }
        }
    }

    private boolean mouseInRect(int x, int y, int w, int h) {
        return curMouseX >= x && curMouseX <= x + w && curMouseY >= y && curMouseY <= y + h;
    }

    private void attemptAbility() {
        attemptAbilityFor(player, ai, curMouseX, curMouseY);
    }

}
