package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_327;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    @Environment(EnvType.CLIENT)
    private enum GameState {
        START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT, INVITE_RESPONSE, VEHICLE_SELECT, VEHICLE_LOCK_WAIT, MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING, VICTORY_CINEMATIC, HERO_POSE, GAME_OVER
    }
    private GameState state = GameState.START_MENU;

    @Environment(EnvType.CLIENT)
    private enum MatchType { AI, ONLINE }
    private MatchType matchType = MatchType.AI;

    private static final float GLOBAL_SPEED_MULTIPLIER = 1.5f;

    private Car player, ai;

    @Environment(EnvType.CLIENT)
    private enum Direction2D {
        UP, DOWN, LEFT, RIGHT
    }

    @Environment(EnvType.CLIENT)
    private enum MapType {
        CLASSIC("Classic Arena", -14013910, -9408400),
        SWAMP("Swamp", -14470883, -12690635),
        FROST("Frost", -14865344, -10713935),
        DRAGON("Dragon Lair", -14806767, -4900312),
        NEODRAGON("Neodragons Lair", -15848942, -12983702),
        CENTER_PILLAR("Center Pillar", -13094872, -7573431),
        FOUR_PILLARS("Four Pillars", -13814723, -9930097),
        X_CROSS("X Cross", -13556955, -6071713),
        INNER_BOX("Inner Box", -14667718, -10778976),
        SPLIT_LINES("Split Lines", -14342875, -7697782),
        CORNER_BLOCKS("Corner Blocks", -14014942, -7636375),
        GRID_NINE("Grid Nine", -14866639, -11627080),
        RING_ARENA("Ring Arena", -14013910, -3561926),
        DOUBLE_CORE("Double Core", -13687518, -6066614),
        HOLLOW_FRAME("Hollow Frame", -14935012, -9671572),
        CROSS_HALL("Cross Hall", -14799819, -10711641),
        BOX_WITHIN_BOX("Box Within Box", -14407119, -7825495),
        OFFSET_CORE("Offset Core", -13949919, -5212854),
        PERIMETER_PATH("Perimeter Path", -14669007, -11624266),
        FOUR_CHAMBERS("Four Chambers", -14212317, -7447203),
        WINDOW_WALLS("Window Walls", -14734025, -11886398),
        CENTRAL_CAGE("Central Cage", -14014427, -6650008),
        MIRROR_SQUARE("Mirror Square", -13750734, -6379340),
        EDGE_CONTROL("Edge Control", -14800349, -10312340),
        IGNORANT_POLICE("Ignorant Police", -15788510, -13681066),
        MICRO_GRID("Micro Grid", -14736086, -8740160);

        final String label;
        final int floorColor;
        final int borderColor;

        MapType(String label, int floorColor, int borderColor) {
            this.label = label;
            this.floorColor = floorColor;
            this.borderColor = borderColor;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum VehicleType {
        SEMI_TRUCK("Semi Truck", -7650029, 30, 16, 1.2f, 200, 15, 0.6f),
        LAMBORGHINI("Lamborghini", -65536, 22, 9, 3.5f, 80, 8, 1.0f),
        BMW("BMW Laser", -16750849, 22, 11, 2.0f, 120, 10, 0.8f),
        TRUCK("Truck Catapult", -14513374, 26, 15, 1.5f, 150, 12, 0.7f),
        DUNE_BUGGY("Dune Buggy", -22016, 20, 11, 2.5f, 100, 7, 1.5f),
        MONSTER_TRUCK("Monster Truck", -7722014, 28, 19, 1.4f, 200, 14, 1.0f),
        FIGHTER_JET("Fighter Jet", -9601119, 22, 12, 3.1f, 110, 9, 1.2f);

        final String name;
        final int color;
        final int w, h;
        final float speed;
        final int maxHp;
        final int damage;
        final float jumpPower;

        VehicleType(String name, int color, int w, int h, float speed, int maxHp, int damage, float jumpPower) {
            this.name = name;
            this.color = color;
            this.w = w;
            this.h = h;
            this.speed = speed;
            this.maxHp = maxHp;
            this.damage = damage;
            this.jumpPower = jumpPower;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Car {
        VehicleType type;
        Direction2D direction = Direction2D.RIGHT;
        float x, y;
        float vx, vy;
        float prevX, prevY;
        float renderX, renderY;
        int hp, lives = 3;
        boolean jumping = false;
        float jumpTimer = 0f;
        int shootCooldown = 0;
        int shieldTimer = 0;
        int speedBoostTimer = 0;
        boolean facingRight = true;
        int minigunAmmo = 0, minigunHeat = 0;
        int trailerSwingCooldown = 0;
        int abilityCooldown = 0;
        int spinTimer = 0;
        int fireTimer = 0;
        boolean biteMarked = false;
        int biteOffsetX = 0, biteOffsetY = 0;
        int rampTimer = 0;
        boolean rampActive = false;
        float fractionalDamage = 0f;
        int comboCount = 0;
        int comboTimer = 0;
        int glassCrackTimer = 0;
        int glassCrackLevel = 0;
        int frostPowerTimer = 0;
        int frozenTimer = 0;
        int policeCollisionCooldown = 0;
        int superLaserTimer = 0;
        int superLaserSoundTimer = 0;
        float superLaserAimX = 1f;
        float superLaserAimY = 0f;
        int poisonTicks = 0;

        // Visual turning/drift state
        float wheelRotation = 0f;
        float wheelRotationSpeed = 0f;
        boolean drifting = false;
        int driftDirection = 0;
        int driftSmokeTrail = 0;

        Car(VehicleType type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.hp = type.maxHp;
            this.prevX = x;
            this.prevY = y;
            this.renderX = x;
            this.renderY = y;
        }

        void reset(float startX, float startY) {
            this.x = startX;
            this.y = startY;
            this.vx = 0;
            this.vy = 0;
            this.hp = type.maxHp;
            this.jumping = false;
            this.jumpTimer = 0f;
            this.shootCooldown = 0;
            this.shieldTimer = 0;
            this.speedBoostTimer = 0;
            this.minigunAmmo = 0;
            this.minigunHeat = 0;
            this.trailerSwingCooldown = 0;
            this.abilityCooldown = 0;
            this.spinTimer = 0;
            this.fireTimer = 0;
            this.rampTimer = 0;
            this.rampActive = false;
            this.fractionalDamage = 0f;
            this.comboCount = 0;
            this.comboTimer = 0;
            this.glassCrackTimer = 0;
            this.glassCrackLevel = 0;
            this.frostPowerTimer = 0;
            this.frozenTimer = 0;
            this.policeCollisionCooldown = 0;
            this.superLaserTimer = 0;
            this.superLaserSoundTimer = 0;
            this.superLaserAimX = 1f;
            this.superLaserAimY = 0f;
            this.poisonTicks = 0;
            this.wheelRotation = 0f;
            this.wheelRotationSpeed = 0f;
            this.drifting = false;
            this.driftDirection = 0;
            this.driftSmokeTrail = 0;
            this.direction = Direction2D.RIGHT;
            this.facingRight = true;
            this.biteMarked = false;
            this.biteOffsetX = 0;
            this.biteOffsetY = 0;
            this.prevX = startX;
            this.prevY = startY;
            this.renderX = startX;
            this.renderY = startY;
        }

        float getSpeed() {
            float s = type.speed * GLOBAL_SPEED_MULTIPLIER;
            if (speedBoostTimer > 0) s *= 1.8f;
            if (hp < type.maxHp * 0.25f) s *= 0.7f;
            return s;
        }

        int getDamageStage() {
            float ratio = (float) hp / type.maxHp;
            if (ratio > 0.75f) return 0;
            if (ratio > 0.5f) return 1;
            if (ratio > 0.25f) return 2;
            if (ratio > 0f) return 3;
            return 4;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Projectile {
        float x, y, vx, vy;
        int damage;
        boolean fromPlayer;
        int life = 120;
        int color;
        int size = 2;
        int bodyColor = -735362;
        int tipColor = -2516147;
        int casingColor = -15068405;
        int bulletLength = 4;
        int bulletWidth = 1;
        boolean homing = false;
        boolean frostShot = false;
        boolean missileVisual = false;

        Projectile(float x, float y, float vx, float vy, int damage, boolean fromPlayer, int color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.damage = damage;
            this.fromPlayer = fromPlayer;
            this.color = color;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class HazardProjectile {
        float x, y, vx, vy;
        int damage;
        int life;
        int color;
        int size;
        boolean targetPlayer;
        boolean crater;
        int craterLife = 0;
        boolean poisonMucus = false;
        float tx, ty;

        HazardProjectile(float x, float y, float vx, float vy, int damage, int color, int size, boolean targetPlayer) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.damage = damage;
            this.color = color;
            this.size = size;
            this.life = 160;
            this.targetPlayer = targetPlayer;
            this.tx = x;
            this.ty = y;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum PowerUpType {
        MINIGUN(-48060, "Minigun"),
        SHIELD(-12276993, "Shield"),
        SPEED_BOOST(-12255420, "Speed Boost"),
        REPAIR_KIT(-188, "Repair Kit"),
        FROST(-1640449, "Frost");

        final int color;
        final String label;

        PowerUpType(int color, String label) {
            this.color = color;
            this.label = label;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class PowerUp {
        PowerUpType type;
        float x, y;
        int timer = 600;

        PowerUp(PowerUpType type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Particle {
        float x, y, vx, vy;
        int color, life;

        Particle(float x, float y, float vx, float vy, int color, int life) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
            this.life = life;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Wall {
        int x, y, w, h;

        Wall(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class HazardZone {
        int x, y, w, h;
        int color;
        float speedMult;

        HazardZone(int x, int y, int w, int h, int color, float speedMult) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.color = color;
            this.speedMult = speedMult;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ArenaMob {
        float x, y, vx, vy;
        int hp = 40;
        float damage = 0.1f;
        boolean policeCar = false;
        boolean targetPlayer = true;
        int retargetTimer = 0;

        ArenaMob(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    private final List<PowerUp> powerUps = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<HazardZone> swampZones = new ArrayList<>();
    private final List<HazardZone> frostZones = new ArrayList<>();
    private final List<HazardZone> boostZones = new ArrayList<>();
    private final List<ArenaMob> mobs = new ArrayList<>();

    private final Random random = new Random();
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
    private Runnable musicVolumeUpdater;
    private String opponentName = "AI";
    private VehicleType opponentVehicleChoice = VehicleType.BMW;
    private List<String> cachedOnlinePlayers = new ArrayList<>();
    private String pendingInviteFrom = null;
    private boolean networkInviteDecision = true;
    private String localPlayerName = "You";
    private static final Queue<String> NETWORK_EVENTS = new ConcurrentLinkedQueue<>();
    private boolean remoteW, remoteA, remoteS, remoteD, remoteSpace, remoteShift;
    private boolean remoteMouseHeld, remoteRightQueued;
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
    private boolean playerWon = false;
    private int screenShake = 0;
    private int inviteTimer = 0;
    private boolean inviteAccepted = true;
    private int lockWaitTimer = 0;
    private int mapVoteWaitTimer = 0;

    private boolean keyW, keyA, keyS, keyD, keySpace;
    private double curMouseX, curMouseY;
    private boolean mouseHeld, mouseRightHeld;
    private int aiActionTimer = 0;
    private float aiTargetX, aiTargetY;
    private int width, height;
    private class_327 textRenderer;

    private MapType playerMapChoice = MapType.CLASSIC;
    private MapType opponentMapChoice = MapType.SWAMP;
    private MapType activeMap = MapType.CLASSIC;
    private int mapSpinnerTimer = 0;
    private boolean spinnerToggle = false;

    private int sharkTimer = 160;
    private int sharkRiseTimer = 0;
    private float sharkX = 0f, sharkY = 0f;
    private float dragonX = 0f, dragonY = 0f, dragonAngle = 0f;
    private int dragonFireTimer = 140;
    private int mobSpawnTimer = 180;

    private int fireSoundTimer = 0;
    private int gunSoundTimer = 0;
    private int crashSoundTimer = 0;
    private int engineSoundTimer = 0;
    private int remoteDesyncTimer = 0;
    private boolean matchEndReported = false;
    private Car cinematicWinner = null;
    private Car cinematicLoser = null;
    private int cinematicTimer = 0;
    private int heroPoseTimer = 0;
    private boolean victorySoundPlayed = false;
    private boolean victoryAudioSoloMode = false;
    private float heroWinnerX = 0f, heroWinnerY = 0f;
    private int cinematicElapsedTicks = 0;
    private int bmwLaserActiveTicks = 0;
    private int bmwLaserCooldownTicks = 0;
    private float bmwLaserAimX = 1f;
    private float bmwLaserAimY = 0f;

    private boolean keyShift;
    private static final long LOGIC_TICK_NANOS = 50_000_000L;
    private static final int MAX_LOGIC_STEPS_PER_FRAME = 8;
    private static final int TARGET_VISUAL_FPS = 120;
    private static final int MAP_VOTE_COLUMNS = 4;
    private static final int MAP_CARD_W = 94;
    private static final int MAP_CARD_H = 28;
    private static final int MAP_CARD_GAP_X = 6;
    private static final int MAP_CARD_GAP_Y = 5;
    private static final int VEHICLE_COLUMNS = 3;
    private static final int VEHICLE_CARD_GAP_X = 8;
    private static final int VEHICLE_CARD_GAP_Y = 8;
    private static final float MUSIC_VOLUME_STEP = 0.05f;
    private static final int SHOOT_COOLDOWN_TICKS = 8;
    private static final long RGB_UI_CYCLE_MICROS = 4_000_000L;
    private static final int GLASS_CRACK_DURATION = 70;
    private static final int CINEMATIC_DURATION_TICKS = 96;
    private static final int UNIVERSAL_ABILITY_COOLDOWN_TICKS = 120;
    private static final int BMW_LASER_MAX_TICKS = 100;
    private static final int BMW_LASER_COOLDOWN_TICKS = 60;
    private static final int BMW_SUPER_LASER_DURATION_TICKS = 120;
    private static final int BMW_SUPER_LASER_TICK_DAMAGE = 10;
    private static final int POLICE_COLLISION_DAMAGE = 5;
    private static final int POLICE_COLLISION_COOLDOWN_TICKS = 40;
    private static final int FROST_POWER_DURATION_TICKS = 240;
    private static final int FROST_FREEZE_DURATION_TICKS = 40;
    private static final int FROST_HIT_DAMAGE = 4;
    private static final int BASE_PROJECTILE_SPEED_BONUS = 10;
    private static final int POISON_DOT_SECONDS = 10;

    private long lastTickNanos = 0L;
    private long tickAccumulatorNanos = 0L;
    private long lastInputSendNanos = 0L;
    private boolean leaveMatchPacketSent = false;

    private boolean prevEnter;
    private boolean prevEscape;
    private boolean prevLeft, prevRight, prevSpace;
    private boolean prevUp, prevDown;
    private boolean prevMouseLeft, prevMouseRight;

    public CarCombatGameScreen() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            localPlayerName = client.field_1724.method_7334().getName();
        }
    }

    public void setMusicVolumeUpdater(Runnable musicVolumeUpdater) {
        this.musicVolumeUpdater = musicVolumeUpdater;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public boolean isVictoryAudioSoloActive() {
        return victoryAudioSoloMode;
    }

    private void applyMusicVolumeChange(float delta) {
        float next = Math.max(0f, Math.min(1f, musicVolume + delta));
        // Only notify the updater when the clamped volume actually changed
        if (Math.abs(next - musicVolume) > 0.0001f) {
            musicVolume = next;
            if (musicVolumeUpdater != null) musicVolumeUpdater.run();
        }
    }

    // Events are stored as "type\ndata" and handled later on the game thread
    public static void enqueueNetworkEvent(String type, String data) {
        NETWORK_EVENTS.add((type == null ? "" : type) + "\n" + (data == null ? "" : data));
    }

    private void sendPacket(String type, String data) {
        ClientPlayNetworking.send(new IgnorantDriversTwoDeeCarnage.C2SPayload(type, data == null ? "" : data));
    }

    private void requestLeaveMatchOnce() {
        if (!leaveMatchPacketSent) {
            sendPacket("leave_match", "");
            leaveMatchPacketSent = true;
        }
    }

    public void onWrapperClosing() {
        requestLeaveMatchOnce();
    }

    private void resetRoundSyncState() {
        leaveMatchPacketSent = false;
        activeRoundId = "";
        isRoundHost = false;
        suppressAutoPowerupSpawn = false;
        matchEndReported = false;
        remoteW = false;
        remoteA = false;
        remoteS = false;
        remoteD = false;
        remoteSpace = false;
        remoteShift = false;
        remoteMouseHeld = false;
        remoteRightQueued = false;
        remoteMouseX = 0.0;
        remoteMouseY = 0.0;
        remoteStateX = 0f;
        remoteStateY = 0f;
        remoteStateVx = 0f;
        remoteStateVy = 0f;
        remoteStateHp = -1;
        remoteStateLives = -1;
        remoteStateDirection = Direction2D.LEFT;
        lastRemoteInputTick = -1;
        remoteStateValid = false;
        remoteDesyncTimer = 0;
        lastInputSendNanos = 0L;
        cinematicWinner = null;
        cinematicLoser = null;
        cinematicTimer = 0;
        heroPoseTimer = 0;
        victorySoundPlayed = false;
        victoryAudioSoloMode = false;
        heroWinnerX = 0f;
        heroWinnerY = 0f;
        cinematicElapsedTicks = 0;
        bmwLaserActiveTicks = 0;
        bmwLaserCooldownTicks = 0;
        bmwLaserAimX = 1f;
        bmwLaserAimY = 0f;
    }

    private float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private void capturePreviousPositions() {
        if (player != null) {
            player.prevX = player.x;
            player.prevY = player.y;
        }
        if (ai != null) {
            ai.prevX = ai.x;
            ai.prevY = ai.y;
        }
    }

    // Interpolates between the last two logic ticks for smooth rendering
    private void updateRenderPositions(float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        if (player != null) {
            player.renderX = lerp(player.prevX, player.x, a);
            player.renderY = lerp(player.prevY, player.y, a);
        }
        if (ai != null) {
            ai.renderX = lerp(ai.prevX, ai.x, a);
            ai.renderY = lerp(ai.prevY, ai.y, a);
        }
    }
}
