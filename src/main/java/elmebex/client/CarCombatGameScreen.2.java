package elmebex.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;

/**
 * A top-down arena combat minigame against an AI or an online opponent.
 */
@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    // State flow for menu + arena matches.
    @Environment(EnvType.CLIENT)
    private enum GameState { START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT, INVITE_RESPONSE, VEHICLE_SELECT, VEHICLE_LOCK_WAIT, MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING, VICTORY_CINEMATIC, HERO_POSE, GAME_OVER }
    private GameState state = GameState.START_MENU;
    // Local AI or mirrored remote opponent.
    @Environment(EnvType.CLIENT)
    private enum MatchType { AI, ONLINE }
    private MatchType matchType = MatchType.AI;
    private Car player, ai;

    @Environment(EnvType.CLIENT)
    private enum Direction2D { UP, DOWN, LEFT, RIGHT }

    @Environment(EnvType.CLIENT)
    private enum PowerUpType {
        MINIGUN(-48060, "Minigun"),
        SHIELD(-12276993, "Shield"),
        SPEED_BOOST(-12255420, "Speed Boost"),
        REPAIR_KIT(-188, "Repair Kit"),
        FROST(-1640449, "Frost");
        final int color; final String label;
        PowerUpType(int color, String label) { this.color = color; this.label = label; }
    }

    @Environment(EnvType.CLIENT)
    private static class PowerUp {
        PowerUpType type; float x,y; int timer=600;
        PowerUp(PowerUpType type,float x,float y){this.type=type;this.x=x;this.y=y;}
    }

    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    private final List<PowerUp> powerUps = new ArrayList<>();
    private final List<Particle> particles  = new ArrayList<>();
    private final Random random = new Random();
    private int selectedVehicle = 0;
    private String opponentName = "AI";
    private VehicleType opponentVehicleChoice = VehicleType.BMW;
    private String pendingInviteFrom = null;
    private boolean networkInviteDecision = true;
    private static final Queue<String> NETWORK_EVENTS = new ConcurrentLinkedQueue<>();
    private boolean remoteW, remoteA, remoteS, remoteD, remoteSpace, remoteShift, remoteMouseHeld, remoteRightQueued;
    private double remoteMouseX, remoteMouseY;
    private String activeRoundId = "";
    private int lastRemoteInputTick = -1;
    private boolean remoteStateValid = false;
    private boolean isRoundHost = false;
    private boolean suppressAutoPowerupSpawn = false;
    private float remoteStateX = 0f, remoteStateY = 0f, remoteStateVx = 0f, remoteStateVy = 0f;
    private int remoteStateHp = -1, remoteStateLives = -1;
    private Direction2D remoteStateDirection = Direction2D.LEFT;
    private int arenaWidth, arenaHeight, arenaX, arenaY;
    private int tickCount = 0;
    private int respawnDelay = 0;
    private int width, height;
    private class_327 textRenderer;
    private MapType playerMapChoice = MapType.CLASSIC;
    private MapType opponentMapChoice = MapType.SWAMP;
    private MapType activeMap = MapType.CLASSIC;
    private int mapSpinnerTimer = 0;
    private boolean spinnerToggle = false;
    private int remoteDesyncTimer = 0;
    private boolean matchEndReported = false;
    private int bmwLaserActiveTicks = 0;
    private int bmwLaserCooldownTicks = 0;
    private float bmwLaserAimX = 1f;
    private float bmwLaserAimY = 0f;
    private long lastTickNanos = 0L;
    private long tickAccumulatorNanos = 0L;
    public boolean shouldClose = false;

    private void processNetworkEvents() {
        while (!NETWORK_EVENTS.isEmpty()) {
            String raw = NETWORK_EVENTS.poll();
            if (raw == null) continue;
            int split = raw.indexOf('\n');
            String type = split >= 0 ? raw.substring(0, split) : raw;
            String data = split >= 0 ? raw.substring(split + 1) : "";
            if ("invite_popup".equals(type)) { pendingInviteFrom = data; opponentName = data; networkInviteDecision = true; matchType = MatchType.ONLINE; state = GameState.INVITE_RESPONSE; continue; }
            if ("invite_declined".equals(type)) { resetRoundSyncState(); pendingInviteFrom = null; state = GameState.START_MENU; continue; }
            if ("invite_accepted".equals(type)) { resetRoundSyncState(); matchType = MatchType.ONLINE; pendingInviteFrom = null; opponentName = data; state = GameState.VEHICLE_SELECT; continue; }
            if ("map_vote_start".equals(type)) { matchType = MatchType.ONLINE; if (data != null && !data.isEmpty()) try { opponentVehicleChoice = VehicleType.valueOf(data); } catch (IllegalArgumentException ignored) {} state = GameState.MAP_VOTE; continue; }
            if ("map_spin".equals(type)) { matchType = MatchType.ONLINE; String[] parts = data.split("\\|", -1); if (parts.length >= 6) try { playerMapChoice = MapType.valueOf(parts[0]); opponentMapChoice = MapType.valueOf(parts[1]); activeMap = MapType.valueOf(parts[2]); long seed = Long.parseLong(parts[3]); random.setSeed(seed); opponentName = parts[4]; opponentVehicleChoice = VehicleType.valueOf(parts[5]); activeRoundId = parts.length >= 7 ? parts[6] : ""; isRoundHost = parts.length >= 8 && "1".equals(parts[7]); mapSpinnerTimer = 80; spinnerToggle = false; remoteDesyncTimer = 120; lastRemoteInputTick = -1; remoteStateValid = false; remoteStateHp = -1; remoteStateLives = -1; state = GameState.MAP_SPINNER; } catch (Exception ignored) {} continue; }
            if ("opponent_input".equals(type)) { matchType = MatchType.ONLINE; applyRemoteInput(data); continue; }
            if ("powerup_spawn".equals(type)) { matchType = MatchType.ONLINE; applyRemotePowerUpSpawn(data); continue; }
            if ("opponent_match_finished".equals(type)) { resetRoundSyncState(); pendingInviteFrom = null; state = GameState.START_MENU; continue; }
            if ("session_closed".equals(type)) { resetRoundSyncState(); pendingInviteFrom = null; state = GameState.START_MENU; shouldClose = true; }
        }
    }

    private void applyRemoteInput(String data) {
        String[] p = data.split("\\|", -1);
        if (p.length < 19) return;
        if (!activeRoundId.isEmpty() && !activeRoundId.equals(p[0])) return;
        try {
            remoteW = "1".equals(p[1]); remoteA = "1".equals(p[2]); remoteS = "1".equals(p[3]); remoteD = "1".equals(p[4]);
            remoteSpace = "1".equals(p[5]); remoteShift = "1".equals(p[6]); remoteMouseHeld = "1".equals(p[7]);
            boolean rightNow = "1".equals(p[8]); remoteMouseX = Double.parseDouble(p[9]); remoteMouseY = Double.parseDouble(p[10]);
            int remoteTick = Integer.parseInt(p[11]);
            if (remoteTick < lastRemoteInputTick) return;
            lastRemoteInputTick = remoteTick;
            remoteStateX = Float.parseFloat(p[12]); remoteStateY = Float.parseFloat(p[13]);
            remoteStateVx = Float.parseFloat(p[14]); remoteStateVy = Float.parseFloat(p[15]);
            remoteStateHp = Integer.parseInt(p[16]); remoteStateLives = Integer.parseInt(p[17]);
            try { remoteStateDirection = Direction2D.valueOf(p[18]); } catch (Exception ignored) {}
            remoteStateValid = true;
            remoteDesyncTimer = 120;
            if (rightNow) remoteRightQueued = true;
        } catch (Exception ignored) {}
    }

    private void applyRemotePowerUpSpawn(String data) {
        String[] p = data.split("\\|", -1);
        if (p.length < 6) return;
        if (!activeRoundId.isEmpty() && !activeRoundId.equals(p[0])) return;
        if ((state != GameState.PLAYING && state != GameState.RESPAWNING)) return;
        try {
            int spawnTick = Integer.parseInt(p[1]);
            float px = Float.parseFloat(p[2]), py = Float.parseFloat(p[3]);
            int typeIndex = Integer.parseInt(p[4]);
            int ttl = Integer.parseInt(p[5]);
            if (typeIndex < 0 || typeIndex >= PowerUpType.values().length) return;
            if (spawnTick > tickCount + 120) return;
            boolean duplicate = false;
            for (PowerUp existing : powerUps) {
                if (Math.abs(existing.x - px) < 0.75f && Math.abs(existing.y - py) < 0.75f && existing.type == PowerUpType.values()[typeIndex]) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) return;
            if (isInsideWall(px, py, 12)) return;
            suppressAutoPowerupSpawn = true;
            PowerUp pu = new PowerUp(PowerUpType.values()[typeIndex], px, py);
            pu.timer = Math.max(80, Math.min(1200, ttl));
            powerUps.add(pu);
        } catch (Exception ignored) {}
    }

    public void setDimensions(int width, int height, class_327 textRenderer) {
        this.width = width; this.height = height; this.textRenderer = textRenderer;
        arenaWidth = Math.min(width - 20, 380);
        arenaHeight = Math.min(height - 40, 240);
        arenaX = (width - arenaWidth) / 2;
        arenaY = (height - arenaHeight) / 2 + 10;
    }

    private void startGame() {
        lastTickNanos = 0L; tickAccumulatorNanos = 0L;
        VehicleType playerType = VehicleType.values()[selectedVehicle];
        VehicleType aiType;
        if (matchType == MatchType.ONLINE) {
            aiType = opponentVehicleChoice;
        } else {
            // AI always picks a different vehicle than the player
            do { aiType = VehicleType.values()[random.nextInt(VehicleType.values().length)]; } while (aiType == playerType);
        }
        float playerSpawnX = arenaX + 12f;
        float aiSpawnX = arenaX + arenaWidth - aiType.w - 12f;
        float playerSpawnY = arenaY + (arenaHeight - playerType.h) / 2f;
        float aiSpawnY = arenaY + (arenaHeight - aiType.h) / 2f;
        player = new Car(playerType, playerSpawnX, playerSpawnY);
        ai = new Car(aiType, aiSpawnX, aiSpawnY);
        matchEndReported = false;
        ai.facingRight = false;
        projectiles.clear(); hazardProjectiles.clear(); powerUps.clear(); particles.clear();
        tickCount = 0; respawnDelay = 0;
        bmwLaserActiveTicks = 0; bmwLaserCooldownTicks = 0;
        bmwLaserAimX = 1f; bmwLaserAimY = 0f;
        setupMap(activeMap);
        suppressAutoPowerupSpawn = false;
        if (matchType != MatchType.ONLINE) isRoundHost = true;
        if (matchType == MatchType.ONLINE) {
            remoteDesyncTimer = 120;
            lastRemoteInputTick = -1;
            remoteStateValid = false;
            remoteStateHp = ai.hp;
            remoteStateLives = ai.lives;
        }
        capturePreviousPositions();
        updateRenderPositions(1f);
        state = GameState.PLAYING;
    }
}
