/*
 * Runs a two-player, top-down car combat minigame on the client. A GameState machine moves from
 * the start menu through settings, online invites, vehicle choice, map vote and a map spinner into
 * PLAYING and RESPAWNING, then to a victory cinematic, a hero pose and a game-over screen. The
 * host calls setDimensions to lay out the arena, calls pollInput each frame with raw key and mouse
 * state, and calls renderScreen to draw; renderScreen also runs fixed 50 ms logic ticks through
 * gameTick and blends car positions between ticks. Network messages reach the static
 * enqueueNetworkEvent queue from any thread and are drained in pollInput and renderScreen, where
 * they change state, reseed the shared Random, and feed in the remote opponent's inputs and
 * reported position. The second Car, ai, is steered by a local heuristic in AI matches and by
 * those remote inputs in online matches; every entity list belongs to this object and is cleared
 * at match start, respawn or victory.
 */
package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_640;

/**
 * Apart from the static NETWORK_EVENTS queue, no field is guarded, so pollInput, renderScreen and
 * everything they call must run on one thread.
 */
@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    /**
     * Screens and match phases. pollInput, gameTick and renderScreen each branch on the current
     * value. Only PLAYING runs full physics; RESPAWNING runs only the respawn countdown and
     * particles.
     */
    @Environment(EnvType.CLIENT)
    private enum GameState {
        START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT, INVITE_RESPONSE, VEHICLE_SELECT, VEHICLE_LOCK_WAIT, MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING, VICTORY_CINEMATIC, HERO_POSE, GAME_OVER
    }
    /**
     * Every session starts on the main menu; packets and key presses are the only things that move
     * it to another state.
     */
    private GameState state = GameState.START_MENU;

    /**
     * AI means updateAI steers the second car locally. ONLINE sends updateAI into
     * updateRemoteOpponent and turns on input_update sending and power-up spawn packets.
     */
    @Environment(EnvType.CLIENT)
    private enum MatchType { AI, ONLINE }
    /**
     * The default is AI until a menu choice or an incoming online event changes it.
     */
    private MatchType matchType = MatchType.AI;

    /**
     * Scales every VehicleType.speed in Car.getSpeed; a speed of 2.0 becomes a base acceleration
     * factor of 3.0 before boost and damage modifiers.
     */
    private static final float GLOBAL_SPEED_MULTIPLIER = 1.5f;

    /**
     * player is always the local car; ai is the opponent, whether computer-driven or a remote
     * player. Both stay null until startGame, which is why game-phase code checks them for null.
     */
    private Car player, ai;

    /**
     * Facing is used to draw the bumper strip and windshield, and is sent over the network as its
     * enum name in input_update.
     */
    @Environment(EnvType.CLIENT)
    private enum Direction2D {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * Each map has a vote-screen label plus floor and border colours as ARGB ints. setupMap builds
     * the wall layout for each constant, and map-specific hazards (shark, dragon, police car) are
     * keyed off activeMap.
     */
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

        /**
         * Shown on the vote card, shortened by fitLabel to fit 68 px, and in the spinner.
         */
        final String label;
        /**
         * Filled across the whole arena by renderArena and used as the vote card background.
         */
        final int floorColor;
        /**
         * Drawn as a 2 px frame around the arena.
         */
        final int borderColor;

        MapType(String label, int floorColor, int borderColor) {
            this.label = label;
            this.floorColor = floorColor;
            this.borderColor = borderColor;
        }
    }

    /**
     * Per-vehicle constants: display name, colour, hitbox width and height in pixels, speed
     * factor, max HP, bullet damage and jumpPower. Ordinals index the vehicle-select grid through
     * selectedVehicle, and the enum names travel in vehicle_lock and map_spin packets, so renaming
     * a constant breaks online matching.
     */
    @Environment(EnvType.CLIENT)
    private enum VehicleType {
        SEMI_TRUCK("Semi Truck", -7650029, 30, 16, 1.2f, 200, 15, 0.6f),
        LAMBORGHINI("Lamborghini", -65536, 22, 9, 3.5f, 80, 8, 1.0f),
        BMW("BMW Laser", -16750849, 22, 11, 2.0f, 120, 10, 0.8f),
        TRUCK("Truck Catapult", -14513374, 26, 15, 1.5f, 150, 12, 0.7f),
        DUNE_BUGGY("Dune Buggy", -22016, 20, 11, 2.5f, 100, 7, 1.5f),
        MONSTER_TRUCK("Monster Truck", -7722014, 28, 19, 1.4f, 200, 14, 1.0f),
        FIGHTER_JET("Fighter Jet", -9601119, 22, 12, 3.1f, 110, 9, 1.2f);

        /**
         * Shown on the vehicle card and in the HUD next to the driver's name.
         */
        final String name;
        /**
         * Tints the paint in getRealisticVehiclePaint and colours the HUD name; explosions on
         * death also use it.
         */
        final int color;
        /**
         * Hitbox size used by car collision, wall resolution, arena clamping and every centre
         * calculation; it is also the drawn size.
         */
        final int w, h;
        /**
         * Multiplied by GLOBAL_SPEED_MULTIPLIER in getSpeed; the vehicle card divides it by 3.5 to
         * fill its SPD bar.
         */
        final float speed;
        /**
         * Starting and reset HP; also the divisor for the damage stage, the health bar and
         * quarter-HP hits such as the trailer swing and the homing missile.
         */
        final int maxHp;
        /**
         * Damage per normal bullet before combo scaling; the catapult ability adds 6 to it.
         */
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

    /**
     * Mutable per-round state of one car. Most int fields are tick countdowns that gameTick lowers
     * by one each tick. reset puts the car back at a spawn point with full HP and keeps its type
     * and remaining lives.
     */
    @Environment(EnvType.CLIENT)
    private static class Car {
        /**
         * Fixed for the match; the constructor and reset read maxHp from it.
         */
        VehicleType type;
        /**
         * Updated from steering or velocity each tick and read when drawing; online, the
         * opponent's value comes from the packet.
         */
        Direction2D direction = Direction2D.RIGHT;
        /**
         * Top-left corner in absolute screen pixels, arena offset included. Logic reads x/y;
         * drawing reads renderX/renderY.
         */
        float x, y;
        /**
         * Velocity in pixels per logic tick, damped every tick by surface friction.
         */
        float vx, vy;
        /**
         * Position at the start of the current logic tick. capturePreviousPositions copies it
         * before each gameTick so updateRenderPositions can blend toward x/y.
         */
        float prevX, prevY;
        /**
         * Interpolated draw position between prevX/prevY and x/y, recomputed every frame.
         */
        float renderX, renderY;
        /**
         * lives drops in gameTick when hp reaches 0, and reset does not restore it, so three
         * deaths end the match.
         */
        int hp, lives = 3;
        /**
         * While true, shots, hazards, mobs, power-ups and car collisions all ignore the car;
         * updatePlayerCar and updateAI set it back to false every tick.
         */
        boolean jumping = false;
        /**
         * Cleared alongside jumping; nothing shown here counts it down.
         */
        float jumpTimer = 0f;
        /**
         * Ticks until the next shot; SHOOT_COOLDOWN_TICKS of 8 means at most one shot every 0.4 s
         * at 20 ticks per second.
         */
        int shootCooldown = 0;
        /**
         * While above zero the car takes no damage from shots, lasers, slams, mobs or hazards;
         * renderCar makes the shield blink once it drops below 30.
         */
        int shieldTimer = 0;
        /**
         * While above zero, getSpeed multiplies acceleration by 1.8.
         */
        int speedBoostTimer = 0;
        /**
         * Derived from direction after each move and used to pick the side for the windshield,
         * exhaust and boost trail.
         */
        boolean facingRight = true;
        /**
         * The MINIGUN power-up sets ammo to 50. Each shot costs one round and adds 2 heat, heat
         * falls by 1 per tick, and heat above 60 empties the ammo at once.
         */
        int minigunAmmo = 0, minigunHeat = 0;
        /**
         * Set to 120 by a trailer swing, whether or not it hit; the swing is refused while it is
         * above zero.
         */
        int trailerSwingCooldown = 0;
        /**
         * Shared right-click cooldown. Most abilities set it to UNIVERSAL_ABILITY_COOLDOWN_TICKS
         * (120 ticks, 6 s), and renderCar shows abilityCooldown/20+1 seconds above the car.
         */
        int abilityCooldown = 0;
        /**
         * Set only by the victory choreographies and cleared by reset; renderCar uses it to
         * enlarge the monster truck's exhaust flame.
         */
        int spinTimer = 0;
        /**
         * Burning. While positive, the car loses 1 HP every 20th tick, damages nearby roaming mobs
         * and keeps the fire sound cycling.
         */
        int fireTimer = 0;
        /**
         * Set by the first shark bite. The offsets fix where renderCar draws the bite mark inside
         * the hitbox, and reset clears it.
         */
        boolean biteMarked = false;
        int biteOffsetX = 0, biteOffsetY = 0;
        /**
         * Monster-truck slam: rampActive arms it, and handleRampSlam counts rampTimer down from 25
         * before resolving the hit.
         */
        int rampTimer = 0;
        /**
         * Checked by the ability branch so a second press cannot re-arm a slam that is still
         * winding up.
         */
        boolean rampActive = false;
        /**
         * Collects mob contact damage below one point (0.1 per tick of contact).
         * applyFractionalDamage moves whole points into hp, so 10 ticks of contact cost 1 HP.
         */
        float fractionalDamage = 0f;
        /**
         * comboCount, capped at 8, rises with each hit this car lands and raises its damage
         * through getComboDamageMultiplier. Each hit restarts comboTimer at 60, and the count
         * drops to 0 when the timer reaches 0.
         */
        int comboCount = 0;
        int comboTimer = 0;
        /**
         * Level 1 to 3 comes from collision severity. The timer holds the level for
         * GLASS_CRACK_DURATION ticks; after that the level falls by one per tick.
         */
        int glassCrackTimer = 0;
        int glassCrackLevel = 0;
        /**
         * While positive, this car's shots and laser ticks carry frost; the first one that lands
         * uses it up.
         */
        int frostPowerTimer = 0;
        /**
         * While positive, the car cannot steer, shoot or use abilities, and keeps only 45% of its
         * velocity each tick.
         */
        int frozenTimer = 0;
        /**
         * Spaces out police-car contact damage to once every 40 ticks per car.
         */
        int policeCollisionCooldown = 0;
        /**
         * Ticks left on the right-click super laser. Hits are checked when the timer is a multiple
         * of 40, so a 120-tick laser checks at 120, 80 and 40.
         */
        int superLaserTimer = 0;
        /**
         * At 0 the beam sound plays and the timer resets to 16; it then counts down, so the sound
         * repeats every 16 ticks while the laser lasts.
         */
        int superLaserSoundTimer = 0;
        /**
         * Unit aim vector of the super laser, pointing right by default.
         */
        float superLaserAimX = 1f;
        float superLaserAimY = 0f;
        /**
         * Poison duration. On each tick it is positive, the car loses 1 HP if that tick is a
         * multiple of 20 and the car is unshielded.
         */
        int poisonTicks = 0;

        // Visual turning/drift state
        float wheelRotation = 0f;
        /**
         * Eased toward 7.5 times the speed in updateWheelAnimation; renderCar picks a spoke frame
         * from wheelRotation / 5.
         */
        float wheelRotationSpeed = 0f;
        /**
         * Recomputed every tick from Shift, steering and speed; it drives slip physics and smoke.
         */
        boolean drifting = false;
        /**
         * -1 or 1 for left or right steering while drifting, 0 otherwise; updatePlayerCar uses it
         * to choose the side the slip pushes toward.
         */
        int driftDirection = 0;
        /**
         * Smoke budget: +2 per drifting tick up to 8, then spent one per tick after the drift
         * ends, so smoke fades out over up to 8 ticks.
         */
        int driftSmokeTrail = 0;

        /**
         * Starts at full HP with previous and render positions equal to the spawn, so the first
         * interpolated frame does not streak in from the origin.
         */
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

        /**
         * Restores every per-life field for a respawn but leaves type and lives alone. Previous
         * and render positions are snapped as well, so the car is not drawn sliding from where it
         * died to its spawn.
         */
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

        /**
         * Returns an acceleration factor, not a velocity: base speed times 1.5, times 1.8 while
         * boosted, times 0.7 below a quarter of max HP. Example: speed 2.0, boosted and badly
         * damaged, gives 2.0*1.5*1.8*0.7 = 3.78.
         */
        float getSpeed() {
            float s = type.speed * GLOBAL_SPEED_MULTIPLIER;
            if (speedBoostTimer > 0) s *= 1.8f;
            if (hp < type.maxHp * 0.25f) s *= 0.7f;
            return s;
        }

        /**
         * Maps the HP ratio to stage 0–4 with strict thresholds. A 200-HP car at exactly 150 HP
         * has ratio 0.75, which is not above 0.75, so it lands in stage 1. Zero or negative HP
         * gives stage 4.
         */
        int getDamageStage() {
            float ratio = (float) hp / type.maxHp;
            if (ratio > 0.75f) return 0;
            if (ratio > 0.5f) return 1;
            if (ratio > 0.25f) return 2;
            if (ratio > 0f) return 3;
            return 4;
        }
    }

    /**
     * A car-fired shot. fromPlayer decides which car it can hit, whose combo it feeds, and whether
     * it can hit mobs. life counts down one per tick, and the shot is removed at 0 or once it
     * leaves the arena.
     */
    @Environment(EnvType.CLIENT)
    private static class Projectile {
        float x, y, vx, vy;
        int damage;
        boolean fromPlayer;
        /**
         * 120 ticks of flight; at 16 px per tick a bullet leaves a 380 px arena well before that.
         */
        int life = 120;
        int color;
        /**
         * Reset to 3 for normal bullets by configureProjectileByVehicle; ability shots set 8
         * afterwards.
         */
        int size = 2;
        /**
         * Colours for renderDetailedBullet; a value of 0 makes it fall back to color or to a fixed
         * casing colour.
         */
        int bodyColor = -735362;
        int tipColor = -2516147;
        int casingColor = -15068405;
        /**
         * Shape fields set per shot; renderDetailedBullet draws fixed offsets rather than reading
         * them.
         */
        int bulletLength = 4;
        int bulletWidth = 1;
        /**
         * Homing shots steer toward the opposing car each tick, skip combo scaling on damage, and
         * explode with a sound on impact.
         */
        boolean homing = false;
        /**
         * Set from the shooter's frostPowerTimer at the moment of firing; on a hit it freezes the
         * target and clears the shooter's frost.
         */
        boolean frostShot = false;
        /**
         * Makes renderDetailedBullet draw the finned missile sprite with a flame trail instead of
         * a bullet.
         */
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

    /**
     * A shot from the map's dragon. Plain ones fly straight and hit on contact. Crater ones fly
     * until they hit, come near the arena edge or expire, then become a stationary patch that
     * burns or poisons any car within 18 px until craterLife runs out.
     */
    @Environment(EnvType.CLIENT)
    private static class HazardProjectile {
        float x, y, vx, vy;
        int damage;
        /**
         * Flight ticks, fixed at 160 by the constructor; a crater's flight also ends when this
         * reaches 0.
         */
        int life;
        int color;
        /**
         * Side length of the drawn square, centred on x/y.
         */
        int size;
        /**
         * Chooses the single car the flying projectile can hit; once a crater forms, both cars are
         * affected.
         */
        boolean targetPlayer;
        /**
         * Switches updateHazardProjectiles to the fly-then-settle path.
         */
        boolean crater;
        /**
         * Ticks the settled patch lasts; it is raised to at least 120 when the crater forms.
         */
        int craterLife = 0;
        /**
         * Neodragon variant: gives 200 poison ticks instead of direct damage and burning.
         */
        boolean poisonMucus = false;
        /**
         * Aim point, used only to orient the drawn trail. The constructor sets it to the start
         * point, which draws no trail until the dragon code overwrites it.
         */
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

    /**
     * ordinal() travels in powerup_spawn packets and is read back by index, so both clients must
     * keep the same constant order.
     */
    @Environment(EnvType.CLIENT)
    private enum PowerUpType {
        MINIGUN(-48060, "Minigun"),
        SHIELD(-12276993, "Shield"),
        SPEED_BOOST(-12255420, "Speed Boost"),
        REPAIR_KIT(-188, "Repair Kit"),
        FROST(-1640449, "Frost");

        /**
         * Used for the pick-up glow and the sparks on collection.
         */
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
        /**
         * Ticks until the pick-up disappears (600 = 30 s); renderGame blinks it during its last
         * 100 ticks.
         */
        int timer = 600;

        PowerUp(PowerUpType type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Purely visual. updateParticles moves it, applies drag and gravity, and removes it when life
     * reaches 0.
     */
    @Environment(EnvType.CLIENT)
    private static class Particle {
        float x, y, vx, vy;
        /**
         * The colour's alpha is replaced at draw time by one based on life.
         */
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

    /**
     * An axis-aligned solid block in screen pixels. It stops projectiles, pushes cars out, and
     * keeps power-ups from spawning within 12 px.
     */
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

    /**
     * A rectangle whose speedMult scales a car's acceleration through getZoneSpeedMultiplier. The
     * list it is stored in (swamp, frost or boost) decides its friction and traction effects and
     * how renderArena draws it.
     */
    @Environment(EnvType.CLIENT)
    private static class HazardZone {
        int x, y, w, h;
        int color;
        /**
         * Below 1 slows acceleration and above 1 raises it; only the first overlapping zone
         * counts.
         */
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

    /**
     * A roaming mob or, with policeCar set, the police car on its map. x,y is the point used for
     * touch checks and is drawn about 6 px up and left of it. Normal mobs deal their damage as
     * fractional damage per tick of contact.
     */
    @Environment(EnvType.CLIENT)
    private static class ArenaMob {
        float x, y, vx, vy;
        /**
         * Only normal mobs lose HP and die; setupMap gives the police car 9999, and the removal
         * check skips it.
         */
        int hp = 40;
        /**
         * Added to fractionalDamage on every tick of contact; the police car sets it to 0 and uses
         * POLICE_COLLISION_DAMAGE instead.
         */
        float damage = 0.1f;
        boolean policeCar = false;
        /**
         * For the police car, the car it chases and the only car it can damage; normal mobs pick a
         * target at random every tick instead.
         */
        boolean targetPlayer = true;
        /**
         * Police-only countdown until the chased car is picked again.
         */
        int retargetTimer = 0;

        ArenaMob(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Car and ability shots; only player-side shots can also hit mobs.
     */
    private final List<Projectile> projectiles = new ArrayList<>();
    /**
     * Dragon shots and their craters; cleared on respawn, victory and map setup.
     */
    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    /**
     * Pick-ups on the floor, from the timed spawn, remote packets, or mob hits and kills.
     */
    private final List<PowerUp> powerUps = new ArrayList<>();
    /**
     * Visual particles; they are updated in every state, menus included.
     */
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Rebuilt by setupMap from the arena rectangle at the time; they are not moved if the window
     * is resized later.
     */
    private final List<Wall> walls = new ArrayList<>();
    /**
     * Zone lists rebuilt by setupMap for the active map; boostZones always gets the two pads next
     * to the spawn points.
     */
    private final List<HazardZone> swampZones = new ArrayList<>();
    private final List<HazardZone> frostZones = new ArrayList<>();
    private final List<HazardZone> boostZones = new ArrayList<>();
    /**
     * Roaming mobs and the police car; mobs.clear runs in setupMap and at victory.
     */
    private final List<ArenaMob> mobs = new ArrayList<>();

    /**
     * Shared by AI choices, spawns and visual jitter. In online rounds, map_spin reseeds it with
     * the round's seed before the match starts.
     */
    private final Random random = new Random();
    /**
     * Index into VehicleType.values(), kept within range by the grid navigation and card clicks.
     */
    private int selectedVehicle = 0;
    /**
     * 0 online invite, 1 play against AI, 2 settings, matching the order of the start-menu
     * buttons.
     */
    private int selectedMode = 0;
    /**
     * 0 is the volume row; 1–4 are the boolean toggles in renderSettings' order.
     */
    private int selectedSettingsOption = 0;
    private int selectedPlayerIndex = 0;
    private int selectedMapIndex = 0;

    /**
     * Kept within 0–1 by applyMusicVolumeChange; shown as a whole percentage.
     */
    private float musicVolume = 0.7f;
    /**
     * Adds particle glow, more and longer-lived drift smoke, and car body reflections.
     */
    private boolean highQualityGraphics = true;
    /**
     * Shows or hides the two control lines at the bottom of the HUD.
     */
    private boolean showControlHints = true;
    /**
     * When false, gameTick zeroes screenShake every tick, so shake set during one tick lasts at
     * most until the next.
     */
    private boolean cinematicScreenShake = true;
    /**
     * Lengthens the power-up interval from 200 to 280 ticks and makes mob spawns slower, with a
     * cap of 3 instead of 6.
     */
    private boolean reducedGameplayChaos = false;
    /**
     * Callback from the host, run after every change that actually alters the volume.
     */
    private Runnable musicVolumeUpdater;
    /**
     * Shown on screens and above the opponent car; set from packets online and set to "AI"
     * offline.
     */
    private String opponentName = "AI";
    /**
     * The opponent's locked vehicle, taken from map_vote_start or map_spin; startGame uses it only
     * online.
     */
    private VehicleType opponentVehicleChoice = VehicleType.BMW;
    /**
     * Refilled every frame by renderPlayerSelect; pollInput navigates and hit-tests against the
     * list from the last drawn frame.
     */
    private List<String> cachedOnlinePlayers = new ArrayList<>();
    /**
     * Non-null while an incoming invite can be answered; in INVITE_RESPONSE, Enter and Escape do
     * nothing while it is null.
     */
    private String pendingInviteFrom = null;
    /**
     * true means Accept; it is reset to true by every new invite_popup.
     */
    private boolean networkInviteDecision = true;
    /**
     * Read once in the constructor; shown on the online vehicle-select screen.
     */
    private String localPlayerName = "You";
    /**
     * Static so network handlers can enqueue without a screen reference, and a
     * ConcurrentLinkedQueue because they may run on another thread; processNetworkEvents drains
     * it.
     */
    private static final Queue<String> NETWORK_EVENTS = new ConcurrentLinkedQueue<>();
    /**
     * The opponent's latest held keys from opponent_input, replayed each tick by
     * updateRemoteOpponent.
     */
    private boolean remoteW, remoteA, remoteS, remoteD, remoteSpace, remoteShift;
    /**
     * remoteMouseHeld fires the opponent's gun; remoteRightQueued latches a right-click so it is
     * applied exactly once, even if several input packets arrive between ticks.
     */
    private boolean remoteMouseHeld, remoteRightQueued;
    /**
     * The opponent's aim. The sender puts a unit vector here, which resolveAim recognises by its
     * small size.
     */
    private double remoteMouseX, remoteMouseY;
    /**
     * Round token from map_spin; while it is non-empty, input and power-up packets carrying
     * another id are dropped.
     */
    private String activeRoundId = "";
    /**
     * Highest sender tick applied so far; strictly older packets are discarded, and -1 accepts
     * any.
     */
    private int lastRemoteInputTick = -1;
    /**
     * Stays false until the first accepted input packet of a round, so updateRemoteOpponent does
     * not snap ai to a zeroed position.
     */
    private boolean remoteStateValid = false;
    /**
     * The host spawns power-ups and sends them to the other side. Online it comes from map_spin's
     * flag "1"; offline startGame always sets it.
     */
    private boolean isRoundHost = false;
    /**
     * Set when a remote power-up is accepted; a non-host clears it at the next spawn interval.
     */
    private boolean suppressAutoPowerupSpawn = false;
    /**
     * Opponent position reported in arena-relative coordinates and turned back into screen
     * coordinates by adding arenaX/arenaY, so clients with different window sizes agree.
     */
    private float remoteStateX = 0f, remoteStateY = 0f, remoteStateVx = 0f, remoteStateVy = 0f;
    /**
     * -1 is the "no value" sentinel; updateRemoteOpponent applies only non-negative values.
     */
    private int remoteStateHp = -1, remoteStateLives = -1;
    /**
     * Last reported facing of the opponent; an unknown name in a packet leaves it unchanged.
     */
    private Direction2D remoteStateDirection = Direction2D.LEFT;

    /**
     * Arena rectangle in screen pixels, computed by setDimensions; every map, spawn and bounds
     * check is built on it.
     */
    private int arenaWidth, arenaHeight, arenaX, arenaY;
    /**
     * Logic tick counter reset to 0 by startGame; it drives periodic effects and is sent with each
     * input packet.
     */
    private int tickCount = 0;
    /**
     * Ticks left in RESPAWNING; triggerRespawn sets 60 (3 s).
     */
    private int respawnDelay = 0;
    /**
     * Decides the game-over text and the overlay darkness after the cinematic.
     */
    private boolean playerWon = false;
    /**
     * Ticks of screen shake left; while positive, renderScreen offsets the frame by -2..2 px on
     * each axis.
     */
    private int screenShake = 0;
    private int inviteTimer = 0;
    private boolean inviteAccepted = true;
    private int lockWaitTimer = 0;
    private int mapVoteWaitTimer = 0;

    /**
     * Held key state copied in PLAYING and RESPAWNING and read by updatePlayerCar; keyA and keyD
     * also serve as last frame's A/D on the vehicle-select screen.
     */
    private boolean keyW, keyA, keyS, keyD, keySpace;
    /**
     * Latest cursor position, written by both pollInput and renderScreen.
     */
    private double curMouseX, curMouseY;
    /**
     * mouseHeld fires bullets while the shot cooldown allows, or keeps the laser type's beam on.
     */
    private boolean mouseHeld, mouseRightHeld;
    /**
     * Ticks until the offline AI picks a new steering target; each refresh sets 20–49.
     */
    private int aiActionTimer = 0;
    /**
     * The point the offline AI accelerates toward.
     */
    private float aiTargetX, aiTargetY;
    /**
     * Window size from setDimensions; renderScreen draws nothing while either is 0 or less.
     */
    private int width, height;
    /**
     * Set by setDimensions; renderScreen draws nothing until it is non-null.
     */
    private class_327 textRenderer;

    /**
     * The two votes: offline the opponent's is random, online both come from map_spin.
     */
    private MapType playerMapChoice = MapType.CLASSIC;
    private MapType opponentMapChoice = MapType.SWAMP;
    /**
     * The map being played; it chooses walls, zones, hazards, friction and floor colours.
     */
    private MapType activeMap = MapType.CLASSIC;
    /**
     * Ticks left on the spinner screen (80); spinnerToggle flips whenever the remaining count is a
     * multiple of 6.
     */
    private int mapSpinnerTimer = 0;
    private boolean spinnerToggle = false;

    /**
     * Ticks until the next shark attack on the maps that have one.
     */
    private int sharkTimer = 160;
    /**
     * Ticks the shark stays visible (45); the bite is checked once, at 20.
     */
    private int sharkRiseTimer = 0;
    private float sharkX = 0f, sharkY = 0f;
    /**
     * The dragon's current position and phase along its looping path.
     */
    private float dragonX = 0f, dragonY = 0f, dragonAngle = 0f;
    /**
     * Ticks until the next dragon shot.
     */
    private int dragonFireTimer = 140;
    /**
     * Ticks until the next mob spawn attempt.
     */
    private int mobSpawnTimer = 180;

    /**
     * Countdowns read by updateSoundEffects. Each sound plays on the tick its timer equals 1, so
     * repeated triggers within a few ticks merge into one sound.
     */
    private int fireSoundTimer = 0;
    private int gunSoundTimer = 0;
    private int crashSoundTimer = 0;
    private int engineSoundTimer = 0;
    /**
     * Reset to 120 on each accepted input packet and lowered each tick during online play.
     */
    private int remoteDesyncTimer = 0;
    /**
     * Ensures match_finished is sent once per round.
     */
    private boolean matchEndReported = false;
    /**
     * Set by beginVictoryCinematic; these are the same Car objects as player and ai.
     */
    private Car cinematicWinner = null;
    private Car cinematicLoser = null;
    /**
     * Counts down from CINEMATIC_DURATION_TICKS; the elapsed tick count is derived from it.
     */
    private int cinematicTimer = 0;
    /**
     * Counts up during the hero pose; at 220 the state moves to GAME_OVER.
     */
    private int heroPoseTimer = 0;
    /**
     * Ensures the victory sound plays only on the first cinematic tick.
     */
    private boolean victorySoundPlayed = false;
    /**
     * True from the start of the cinematic until the hero pose ends. isVictoryAudioSoloActive
     * exposes it, and playCinematicAccent stays silent while it is set.
     */
    private boolean victoryAudioSoloMode = false;
    /**
     * Where the winner is pinned during the hero pose, taken when the cinematic ends.
     */
    private float heroWinnerX = 0f, heroWinnerY = 0f;
    /**
     * Copy of the elapsed tick count so renderVictoryCinematic can time each vehicle's
     * decorations.
     */
    private int cinematicElapsedTicks = 0;
    /**
     * The local player's hold-to-fire beam: ticks of beam left (at most 100), then a 60-tick
     * cooldown. The aim is stored as a unit vector.
     */
    private int bmwLaserActiveTicks = 0;
    private int bmwLaserCooldownTicks = 0;
    private float bmwLaserAimX = 1f;
    private float bmwLaserAimY = 0f;

    private boolean keyShift;
    /**
     * 50 ms per logic tick gives 20 ticks per second, so any tick duration in this class divided
     * by 20 is seconds.
     */
    private static final long LOGIC_TICK_NANOS = 50_000_000L;
    /**
     * Caps catch-up at 8 ticks per frame; time beyond that stays in the accumulator and is worked
     * off over later frames.
     */
    private static final int MAX_LOGIC_STEPS_PER_FRAME = 8;
    private static final int TARGET_VISUAL_FPS = 120;
    /**
     * Map vote grid: 4 columns of 94x28 cards; 26 maps give 7 rows with two cards in the last.
     * pollInput's hit tests and renderMapVote share these numbers.
     */
    private static final int MAP_VOTE_COLUMNS = 4;
    private static final int MAP_CARD_W = 94;
    private static final int MAP_CARD_H = 28;
    private static final int MAP_CARD_GAP_X = 6;
    private static final int MAP_CARD_GAP_Y = 5;
    /**
     * Vehicle grid columns: 7 vehicles in 3 columns give 3 rows with one card in the last.
     */
    private static final int VEHICLE_COLUMNS = 3;
    private static final int VEHICLE_CARD_GAP_X = 8;
    private static final int VEHICLE_CARD_GAP_Y = 8;
    /**
     * 0.05 per arrow press or minus/plus click, so 20 steps span the whole range.
     */
    private static final float MUSIC_VOLUME_STEP = 0.05f;
    /**
     * Shared by player, AI and remote shots and by the AI super-laser start.
     */
    private static final int SHOOT_COOLDOWN_TICKS = 8;
    /**
     * One full colour cycle of the menu rainbow every 4 seconds.
     */
    private static final long RGB_UI_CYCLE_MICROS = 4_000_000L;
    /**
     * 70 ticks (3.5 s) at full crack level before the level starts to fall.
     */
    private static final int GLASS_CRACK_DURATION = 70;
    /**
     * 96 ticks, 4.8 s; every choreography is timed against elapsed = 0..95.
     */
    private static final int CINEMATIC_DURATION_TICKS = 96;
    /**
     * 120 ticks, 6 s, shared by every right-click ability.
     */
    private static final int UNIVERSAL_ABILITY_COOLDOWN_TICKS = 120;
    /**
     * The laser type's beam lasts up to 100 ticks per hold, then needs 60 ticks to recover.
     */
    private static final int BMW_LASER_MAX_TICKS = 100;
    private static final int BMW_LASER_COOLDOWN_TICKS = 60;
    /**
     * The super laser lasts 120 ticks and deals 10 per landed check, up to 30 in total.
     */
    private static final int BMW_SUPER_LASER_DURATION_TICKS = 120;
    private static final int BMW_SUPER_LASER_TICK_DAMAGE = 10;
    /**
     * Police contact costs 5 HP, at most once every 40 ticks per car.
     */
    private static final int POLICE_COLLISION_DAMAGE = 5;
    private static final int POLICE_COLLISION_COOLDOWN_TICKS = 40;
    /**
     * Frost shots stay armed for 240 ticks; a frost hit deals 4 HP and freezes for at least 40
     * ticks.
     */
    private static final int FROST_POWER_DURATION_TICKS = 240;
    private static final int FROST_FREEZE_DURATION_TICKS = 40;
    private static final int FROST_HIT_DAMAGE = 4;
    /**
     * Added to every normal shot speed; for example 6 + 10 = 16 px per tick.
     */
    private static final int BASE_PROJECTILE_SPEED_BONUS = 10;
    private static final int POISON_DOT_SECONDS = 10;

    /**
     * 0 means there was no previous frame, and renderScreen then treats the frame as zero elapsed
     * time.
     */
    private long lastTickNanos = 0L;
    /**
     * Unspent frame time in nanoseconds; its fraction of a tick is the interpolation alpha.
     */
    private long tickAccumulatorNanos = 0L;
    /**
     * When the last input_update was sent; 0 forces an immediate send.
     */
    private long lastInputSendNanos = 0L;
    /**
     * Guards requestLeaveMatchOnce; resetRoundSyncState clears it.
     */
    private boolean leaveMatchPacketSent = false;

    /**
     * Last frame's raw buttons, used for edge detection: a "pressed" flag is true only on the
     * frame a button goes down.
     */
    private boolean prevEnter;
    private boolean prevEscape;
    private boolean prevLeft, prevRight, prevSpace;
    private boolean prevUp, prevDown;
    private boolean prevMouseLeft, prevMouseRight;

    /**
     * Reads the local player's name through class_310.method_1551() when it and its field_1724 are
     * present; otherwise the default "You" stays.
     */
    public CarCombatGameScreen() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            localPlayerName = client.field_1724.method_7334().getName();
        }
    }

    /**
     * The runnable is called on every effective volume change, so the host can apply the new
     * value.
     */
    public void setMusicVolumeUpdater(Runnable musicVolumeUpdater) {
        this.musicVolumeUpdater = musicVolumeUpdater;
    }

    /**
     * The current volume, always within 0–1.
     */
    public float getMusicVolume() {
        return musicVolume;
    }

    /**
     * Lets the host tell when victory audio plays on its own, from the cinematic start until the
     * hero pose ends.
     */
    public boolean isVictoryAudioSoloActive() {
        return victoryAudioSoloMode;
    }

    /**
     * Clamps to 0–1. At 0.98 a +0.05 step lands on 1.0; a further +0.05 changes nothing and skips
     * the callback.
     */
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
        // A null type or data becomes an empty string, so the consumer always finds the separator.
        // data may contain newlines, because only the first newline splits.
        NETWORK_EVENTS.add((type == null ? "" : type) + "\n" + (data == null ? "" : data));
    }

    private void sendPacket(String type, String data) {
        // Wraps the type and data in IgnorantDriversTwoDeeCarnage.C2SPayload and hands it to
        // ClientPlayNetworking.send; null data goes out as an empty string.
        ClientPlayNetworking.send(new IgnorantDriversTwoDeeCarnage.C2SPayload(type, data == null ? "" : data));
    }

    /**
     * Sends leave_match at most once until resetRoundSyncState clears the flag. Callers usually
     * follow it with resetRoundSyncState, which re-arms it for the next round.
     */
    private void requestLeaveMatchOnce() {
        if (!leaveMatchPacketSent) {
            sendPacket("leave_match", "");
            leaveMatchPacketSent = true;
        }
    }

    /**
     * Called by the host when its wrapper closes, so an unfinished online round is left properly.
     */
    public void onWrapperClosing() {
        requestLeaveMatchOnce();
    }

    /**
     * Clears everything tied to one online round: round id, host flag, remote inputs and reported
     * state, desync timer, cinematic and beam state. player, ai, the map and entity lists are left
     * alone; startGame rebuilds those.
     */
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

    /**
     * Linear blend: t=0 gives a and t=1 gives b; lerp(10, 20, 0.25) = 12.5.
     */
    private float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Called before each gameTick so prev holds the last tick's position. Only the two cars are
     * interpolated; shots, mobs and particles are drawn at their logic positions.
     */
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
        // Alpha is clamped to 0–1. startGame passes 1, so render positions equal the spawn
        // immediately.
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

    /**
     * Polled by the owner; set by Escape from the start menu or a match, and by session_closed.
     */
    public boolean shouldClose = false;

    /**
     * Drains the whole queue on each call and dispatches on the type. Unknown types are ignored,
     * and most handlers continue straight to the next event.
     */
    private void processNetworkEvents() {
        while (!NETWORK_EVENTS.isEmpty()) {
            String raw = NETWORK_EVENTS.poll();
            // isEmpty and poll are separate calls, so a null result is skipped rather than assumed
            // impossible.
            if (raw == null) continue;
            // Splits on the first newline only; without a newline the whole string is the type and
            // the data is empty.
            int split = raw.indexOf('\n');
            String type = split >= 0 ? raw.substring(0, split) : raw;
            String data = split >= 0 ? raw.substring(split + 1) : "";
            // Incoming invite: data is the inviter's name, and the answer screen opens with Accept
            // selected.
            if ("invite_popup".equals(type)) { pendingInviteFrom = data; opponentName = data; networkInviteDecision = true; matchType = MatchType.ONLINE; state = GameState.INVITE_RESPONSE; continue; }
            // The other side declined, so round state is cleared and the menu returns.
            if ("invite_declined".equals(type)) { resetRoundSyncState(); pendingInviteFrom = null; state = GameState.START_MENU; continue; }
            // An invite was accepted: vehicle selection opens with data as the opponent's name,
            // starting from a clean round state.
            if ("invite_accepted".equals(type)) { resetRoundSyncState(); matchType = MatchType.ONLINE; pendingInviteFrom = null; opponentName = data; state = GameState.VEHICLE_SELECT; continue; }
            // data, when present, is the opponent's locked vehicle name; an unknown name leaves
            // the previous choice in place.
            if ("map_vote_start".equals(type)) { matchType = MatchType.ONLINE; if (data != null && !data.isEmpty()) try { opponentVehicleChoice = VehicleType.valueOf(data); } catch (IllegalArgumentException ignored) {} state = GameState.MAP_VOTE; continue; }
            // Pipe-separated: player map, opponent map, chosen map, seed, opponent name, opponent
            // vehicle, then an optional round id and a host flag "1". At least 6 fields are
            // needed. A parse failure part-way leaves earlier fields assigned but does not change
            // state. random is reseeded here, and the spinner then runs for 80 ticks before
            // startGame.
            if ("map_spin".equals(type)) { matchType = MatchType.ONLINE; String[] parts = data.split("\\|", -1); if (parts.length >= 6) try { playerMapChoice = MapType.valueOf(parts[0]); opponentMapChoice = MapType.valueOf(parts[1]); activeMap = MapType.valueOf(parts[2]); long seed = Long.parseLong(parts[3]); random.setSeed(seed); opponentName = parts[4]; opponentVehicleChoice = VehicleType.valueOf(parts[5]); activeRoundId = parts.length >= 7 ? parts[6] : ""; isRoundHost = parts.length >= 8 && "1".equals(parts[7]); mapSpinnerTimer = 80; spinnerToggle = false; remoteDesyncTimer = 120; lastRemoteInputTick = -1; remoteStateValid = false; remoteStateHp = -1; remoteStateLives = -1; state = GameState.MAP_SPINNER; } catch (Exception ignored) {} continue; }
            // Remote key, aim and state snapshot; see applyRemoteInput.
            if ("opponent_input".equals(type)) { matchType = MatchType.ONLINE; applyRemoteInput(data); continue; }
            // A power-up spawned by the round host; see applyRemotePowerUpSpawn.
            if ("powerup_spawn".equals(type)) { matchType = MatchType.ONLINE; applyRemotePowerUpSpawn(data); continue; }
            // The opponent finished or left, so this side returns to the menu with round state
            // cleared.
            if ("opponent_match_finished".equals(type)) { resetRoundSyncState(); pendingInviteFrom = null; state = GameState.START_MENU; continue; }
            // Also asks the owner to close; no continue is needed because this is the last check.
            if ("session_closed".equals(type)) { resetRoundSyncState(); pendingInviteFrom = null; state = GameState.START_MENU; shouldClose = true; }
        }
    }

    /**
     * Expects 19 pipe fields: round id; W, A, S, D, Space, Shift, mouse-left and right-click as
     * "1"/"0"; aim x and y; sender tick; arena-relative x and y; vx, vy, hp, lives and direction
     * name. pollInput builds them in this order. Shorter messages are ignored.
     */
    private void applyRemoteInput(String data) {
        String[] p = data.split("\\|", -1);
        if (p.length < 19) return;
        // An empty activeRoundId accepts packets from any round.
        if (!activeRoundId.isEmpty() && !activeRoundId.equals(p[0])) return;
        try {
            remoteW = "1".equals(p[1]); remoteA = "1".equals(p[2]); remoteS = "1".equals(p[3]); remoteD = "1".equals(p[4]);
            remoteSpace = "1".equals(p[5]); remoteShift = "1".equals(p[6]); remoteMouseHeld = "1".equals(p[7]);
            boolean remoteRightPressed = "1".equals(p[8]); remoteMouseX = Double.parseDouble(p[9]); remoteMouseY = Double.parseDouble(p[10]);
            // A malformed number anywhere throws into the outer catch, which discards the rest of
            // the packet.
            int remoteTick = Integer.parseInt(p[11]);
            // Equal ticks are accepted and only strictly older ones dropped; both the sender's
            // tickCount and this side's lastRemoteInputTick are reset at startGame.
            if (remoteTick < lastRemoteInputTick) return;
            lastRemoteInputTick = remoteTick;
            // Adds this client's arena origin back to the sender's arena-relative position.
            remoteStateX = Float.parseFloat(p[12]) + arenaX; remoteStateY = Float.parseFloat(p[13]) + arenaY;
            remoteStateVx = Float.parseFloat(p[14]); remoteStateVy = Float.parseFloat(p[15]);
            remoteStateHp = Integer.parseInt(p[16]); remoteStateLives = Integer.parseInt(p[17]);
            // A separate try, so an unknown direction name keeps the old facing but still accepts
            // the rest.
            try { remoteStateDirection = Direction2D.valueOf(p[18]); } catch (Exception ignored) {}
            // Marks the snapshot usable and restarts the 120-tick desync window.
            remoteStateValid = true;
            remoteDesyncTimer = 120;
            // Only sets the latch; updateRemoteOpponent clears it once the ability has been tried.
            if (remoteRightPressed) remoteRightQueued = true;
        } catch (Exception ignored) {}
    }

    /**
     * Fields: round id, spawn tick, arena-relative x and y, PowerUpType ordinal and time to live.
     * Accepted only in PLAYING or RESPAWNING for the current round; any parse error drops the
     * packet.
     */
    private void applyRemotePowerUpSpawn(String data) {
        String[] p = data.split("\\|", -1);
        if (p.length < 6) return;
        if (!activeRoundId.isEmpty() && !activeRoundId.equals(p[0])) return;
        if ((state != GameState.PLAYING && state != GameState.RESPAWNING)) return;
        try {
            int spawnTick = Integer.parseInt(p[1]);
            float px = Float.parseFloat(p[2]) + arenaX, py = Float.parseFloat(p[3]) + arenaY;
            int typeIndex = Integer.parseInt(p[4]);
            int ttl = Integer.parseInt(p[5]);
            // Out-of-range ordinals are ignored instead of indexing past values().
            if (typeIndex < 0 || typeIndex >= PowerUpType.values().length) return;
            // Rejects spawns stamped more than 120 ticks (6 s) ahead of the local tick; older
            // stamps are still accepted.
            if (spawnTick > tickCount + 120) return;
            boolean duplicate = false;
            for (PowerUp existing : powerUps) {
                // A pick-up of the same type within 0.75 px on both axes counts as the same spawn,
                // so a resent packet does not create a double.
                if (Math.abs(existing.x - px) < 0.75f && Math.abs(existing.y - py) < 0.75f && existing.type == PowerUpType.values()[typeIndex]) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) return;
            // Uses the same 12 px wall margin as spawnPowerUp, so a spot the host accepted is
            // normally accepted here too.
            if (isInsideWall(px, py, 12)) return;
            // Marks that the host is supplying spawns for this round.
            suppressAutoPowerupSpawn = true;
            PowerUp pu = new PowerUp(PowerUpType.values()[typeIndex], px, py);
            // Clamps the time to live to 80–1200 ticks; a ttl of 5000 becomes 1200 and 20 becomes
            // 80.
            pu.timer = Math.max(80, Math.min(1200, ttl));
            powerUps.add(pu);
        } catch (Exception ignored) {}
    }

    /**
     * The arena is at most 380x240 and shrinks to leave 10 px on each side and 40 px of height,
     * centred and shifted 10 px down. A 300x200 window gives a 280x160 arena at (10, 30). Walls
     * and zones are absolute, so a call in the middle of a match does not move them.
     */
    public void setDimensions(int width, int height, class_327 textRenderer) {
        this.width = width; this.height = height; this.textRenderer = textRenderer;
        arenaWidth = Math.min(width - 20, 380);
        arenaHeight = Math.min(height - 40, 240);
        arenaX = (width - arenaWidth) / 2;
        arenaY = (height - arenaHeight) / 2 + 10;
    }

    /**
     * Builds both cars at the left and right edges, centred vertically, clears entity lists,
     * builds the active map and enters PLAYING. gameTick calls it when the spinner ends, so it
     * runs inside a logic tick.
     */
    private void startGame() {
        // Resets the frame clock so the next frame starts timing afresh and no backlog of ticks
        // carries into the match.
        lastTickNanos = 0L; tickAccumulatorNanos = 0L;
        // Offline the player's card choice is used as is; the opponent type is picked below.
        VehicleType playerType = VehicleType.values()[selectedVehicle];
        VehicleType aiType;
        if (matchType == MatchType.ONLINE) {
            // Online the opponent's locked vehicle is used, even if it is the same as the
            // player's.
            aiType = opponentVehicleChoice;
        } else {
            // AI always picks a different vehicle than the player
            do { aiType = VehicleType.values()[random.nextInt(VehicleType.values().length)]; } while (aiType == playerType);
        }
        // Both cars spawn 12 px in from the side edges. In a 380-wide arena at x=10, a 22-wide
        // opponent sits at 10+380-22-12 = 356.
        float playerSpawnX = arenaX + 12f;
        float aiSpawnX = arenaX + arenaWidth - aiType.w - 12f;
        // Centred vertically using each car's own height; halves are kept as floats.
        float playerSpawnY = arenaY + (arenaHeight - playerType.h) / 2f;
        float aiSpawnY = arenaY + (arenaHeight - aiType.h) / 2f;
        player = new Car(playerType, playerSpawnX, playerSpawnY);
        ai = new Car(aiType, aiSpawnX, aiSpawnY);
        // Lets match_finished be sent again for this new match.
        matchEndReported = false;
        // The opponent starts facing the player.
        ai.facingRight = false;
        // Shots, hazard shots, pick-ups and particles from any earlier match are discarded.
        projectiles.clear(); hazardProjectiles.clear(); powerUps.clear(); particles.clear();
        tickCount = 0; respawnDelay = 0;
        bmwLaserActiveTicks = 0; bmwLaserCooldownTicks = 0;
        bmwLaserAimX = 1f; bmwLaserAimY = 0f;
        // setupMap draws from random (dragon angle, mob timer, police position), so what it
        // produces depends on the seed set by map_spin.
        setupMap(activeMap);
        // The suppress flag from any earlier round is cleared.
        suppressAutoPowerupSpawn = false;
        // Offline, this side always spawns power-ups itself.
        if (matchType != MatchType.ONLINE) isRoundHost = true;
        if (matchType == MatchType.ONLINE) {
            remoteDesyncTimer = 120;
            lastRemoteInputTick = -1;
            remoteStateValid = false;
            // Seeds the reported HP and lives with the fresh car's values; they only take effect
            // once a packet sets remoteStateValid.
            remoteStateHp = ai.hp;
            remoteStateLives = ai.lives;
        }
        // Snaps previous and render positions to the spawn so the first frame draws both cars in
        // place.
        capturePreviousPositions();
        updateRenderPositions(1f);
        state = GameState.PLAYING;
    }

    /**
     * Clears the map lists and hazard timers, then adds the walls and zones for the chosen map.
     * Every map ends with the same two boost pads beside the spawn points. All coordinates are
     * absolute screen pixels computed from the current arena rectangle.
     */
    private void setupMap(MapType map) {
        walls.clear();
        swampZones.clear();
        frostZones.clear();
        boostZones.clear();
        mobs.clear();
        hazardProjectiles.clear();
        // The first shark comes after 160 ticks and the first dragon shot after 140; the first mob
        // waits 180–379 ticks.
        sharkTimer = 160;
        sharkRiseTimer = 0;
        dragonFireTimer = 140;
        // The dragon starts at a random point on its path; updateDragon overwrites dragonX/Y on
        // the first tick.
        dragonAngle = random.nextFloat() * (float) Math.PI * 2.0f;
        dragonX = arenaX + arenaWidth / 2f;
        dragonY = arenaY + 18;
        mobSpawnTimer = 180 + random.nextInt(200);
        // Sound timers from an earlier match are cleared so no stray sound plays at the start.
        fireSoundTimer = 0;
        gunSoundTimer = 0;
        crashSoundTimer = 0;
        engineSoundTimer = 0;

        // Arena centre; most layouts are placed relative to it.
        int cx = arenaX + arenaWidth / 2;
        int cy = arenaY + arenaHeight / 2;
        // Play bounds 8 px inside the arena edge, used by layouts that span the arena.
        int minX = arenaX + 8;
        int minY = arenaY + 8;
        int maxX = arenaX + arenaWidth - 8;
        int maxY = arenaY + arenaHeight - 8;

        switch (map) {
            // Two 10x40 posts above and below the centre and two 30x10 bars to the left and right.
            // The offsets -70 and +30 put the posts at cy-90..cy-50 and cy+10..cy+50, leaving a 60
            // px gap that is not centred.
            case CLASSIC -> {
                addCenteredWall(10, 40, 0, -70);
                addCenteredWall(10, 40, 0, 30);
                addCenteredWall(30, 10, -105, 0);
                addCenteredWall(30, 10, 105, 0);
            }
            case SWAMP -> {
                addCenteredWall(10, 40, 0, -70);
                addCenteredWall(10, 40, 0, 30);
                addCenteredWall(30, 10, -105, 0);
                addCenteredWall(30, 10, 105, 0);
                // speedMult 0.70–0.80 lowers acceleration inside these zones, and
                // getSurfaceFriction gives 0.82 there, so cars lose speed quickly.
                swampZones.add(new HazardZone(arenaX + 30, arenaY + 30, 70, 50, 0xFF2F3E2C, 0.75f));
                swampZones.add(new HazardZone(arenaX + arenaWidth - 120, arenaY + arenaHeight - 80, 80, 50, 0xFF2A3A28, 0.70f));
                swampZones.add(new HazardZone(arenaX + arenaWidth / 2 - 40, arenaY + arenaHeight / 2 - 30, 80, 60, 0xFF243126, 0.80f));
            }
            case FROST -> {
                addCenteredWall(10, 40, 0, -70);
                addCenteredWall(10, 40, 0, 30);
                addCenteredWall(30, 10, -105, 0);
                addCenteredWall(30, 10, 105, 0);
                // speedMult 1.10 slightly raises acceleration, but traction 0.82 and friction
                // 0.965 make cars slide.
                frostZones.add(new HazardZone(arenaX + 20, arenaY + 30, 90, 50, 0xFF3C4B6B, 1.10f));
                frostZones.add(new HazardZone(arenaX + arenaWidth - 120, arenaY + 40, 90, 50, 0xFF3A4C74, 1.10f));
                frostZones.add(new HazardZone(arenaX + arenaWidth / 2 - 50, arenaY + arenaHeight - 70, 100, 45, 0xFF2F3D5C, 1.10f));
            }
            case DRAGON -> {
                // A 68x20 centre bar plus two tall posts and two small bars, placed
                // point-symmetrically: each offset (x, y) has a partner at (-x, -y).
                addCenteredWall(68, 20, 0, 0);
                addCenteredWall(16, 40, -96, -44);
                addCenteredWall(16, 40, 96, 44);
                addCenteredWall(22, 14, -92, 56);
                addCenteredWall(22, 14, 92, -56);
            }
            case NEODRAGON -> {
                // A larger 72x24 centre bar and four 22x14 bars at the corners ±94, ±60.
                addCenteredWall(72, 24, 0, 0);
                addCenteredWall(22, 14, -94, -60);
                addCenteredWall(22, 14, 94, -60);
                addCenteredWall(22, 14, -94, 60);
                addCenteredWall(22, 14, 94, 60);
                // Four 16 px strips just inside the arena edge, stored as swamp zones with speed
                // 0.95, so they also get swamp friction. Their colours include alpha, so the floor
                // shows through.
                swampZones.add(new HazardZone(arenaX + 8, arenaY + 8, arenaWidth - 16, 16, 0x8837E86A, 0.95f));
                swampZones.add(new HazardZone(arenaX + 8, arenaY + arenaHeight - 24, arenaWidth - 16, 16, 0x8823B34E, 0.95f));
                swampZones.add(new HazardZone(arenaX + 8, arenaY + 24, 16, arenaHeight - 48, 0x8830CF5F, 0.95f));
                swampZones.add(new HazardZone(arenaX + arenaWidth - 24, arenaY + 24, 16, arenaHeight - 48, 0x8821A548, 0.95f));
            }
            // One solid 54x54 square in the centre.
            case CENTER_PILLAR -> addCenteredWall(54, 54, 0, 0);
            case FOUR_PILLARS -> {
                // Four 24 px squares at ±72, ±48 from the centre.
                int p = 24;
                addCenteredWall(p, p, -72, -48);
                addCenteredWall(p, p, 72, -48);
                addCenteredWall(p, p, -72, 48);
                addCenteredWall(p, p, 72, 48);
            }
            case X_CROSS -> {
                // i runs from -5 to 5 with |i| ≤ 1 skipped, giving 8 blocks per diagonal and 16 in
                // all. Each 12 px block is centred at (cx+d, cy±d) with d = i*22; i=2 puts blocks
                // at (cx+44, cy+44) and (cx+44, cy-44).
                int thickness = 12;
                int step = 22;
                for (int i = -5; i <= 5; i++) {
                    if (Math.abs(i) <= 1) continue;
                    int d = i * step;
                    walls.add(new Wall(cx + d - thickness / 2, cy + d - thickness / 2, thickness, thickness));
                    walls.add(new Wall(cx + d - thickness / 2, cy - d - thickness / 2, thickness, thickness));
                }
            }
            case INNER_BOX -> {
                // A closed ring of four 10 px walls 14 px inside the play bounds, plus a solid
                // 86x62 core in the middle.
                int t = 10;
                int inset = 14;
                walls.add(new Wall(minX + inset, minY + inset, (maxX - minX) - inset * 2, t));
                walls.add(new Wall(minX + inset, maxY - inset - t, (maxX - minX) - inset * 2, t));
                walls.add(new Wall(minX + inset, minY + inset, t, (maxY - minY) - inset * 2));
                walls.add(new Wall(maxX - inset - t, minY + inset, t, (maxY - minY) - inset * 2));
                addCenteredWall(86, 62, 0, 0);
            }
            case SPLIT_LINES -> {
                // A vertical line through cx with 16 px doors at cy±42, and a horizontal line
                // through cy with doors at cx±60. renderArena draws this map's walls in the
                // pulsing red style.
                int t = 10;
                int door = 16;
                addSegmentedVertical(cx - t / 2, minY, maxY, cy - 42, cy + 42, door, t);
                addSegmentedHorizontal(cy - t / 2, minX, maxX, cx - 60, cx + 60, door, t);
            }
            case CORNER_BLOCKS -> {
                // Four 28 px squares, each 6 px in from a corner of the play bounds.
                int s = 28;
                walls.add(new Wall(minX + 6, minY + 6, s, s));
                walls.add(new Wall(maxX - s - 6, minY + 6, s, s));
                walls.add(new Wall(minX + 6, maxY - s - 6, s, s));
                walls.add(new Wall(maxX - s - 6, maxY - s - 6, s, s));
            }
            case GRID_NINE -> {
                // Two vertical and two horizontal lines at the thirds. Each line's doors sit on
                // the other axis's third-lines, so every crossing point is open.
                int t = 8;
                int x1 = arenaX + arenaWidth / 3;
                int x2 = arenaX + arenaWidth * 2 / 3;
                int y1 = arenaY + arenaHeight / 3;
                int y2 = arenaY + arenaHeight * 2 / 3;
                int door = 16;
                addSegmentedVertical(x1 - t / 2, minY, maxY, y1, y2, door, t);
                addSegmentedVertical(x2 - t / 2, minY, maxY, y1, y2, door, t);
                addSegmentedHorizontal(y1 - t / 2, minX, maxX, x1, x2, door, t);
                addSegmentedHorizontal(y2 - t / 2, minX, maxX, x1, x2, door, t);
            }
            // One solid 120x88 block in the centre.
            case RING_ARENA -> addCenteredWall(120, 88, 0, 0);
            // Two 40x58 blocks centred 26 px either side of the centre; their inner edges are at
            // cx-6 and cx+6, leaving a 12 px slot between them.
            case DOUBLE_CORE -> {
                addCenteredWall(40, 58, -26, 0);
                addCenteredWall(40, 58, 26, 0);
            }
            case HOLLOW_FRAME -> {
                // A closed 14 px frame along the play bounds plus four 8x28 posts at ±58, ±34.
                int t = 14;
                walls.add(new Wall(minX, minY, maxX - minX, t));
                walls.add(new Wall(minX, maxY - t, maxX - minX, t));
                walls.add(new Wall(minX, minY, t, maxY - minY));
                walls.add(new Wall(maxX - t, minY, t, maxY - minY));
                addCenteredWall(8, 28, -58, -34);
                addCenteredWall(8, 28, 58, -34);
                addCenteredWall(8, 28, -58, 34);
                addCenteredWall(8, 28, 58, 34);
            }
            case CROSS_HALL -> {
                // Two centred bars, 124x16 and 16x92, forming a plus.
                addCenteredWall(124, 16, 0, 0);
                addCenteredWall(16, 92, 0, 0);
            }
            case BOX_WITHIN_BOX -> {
                // A closed outer ring 10 px inside the play bounds, plus a closed 74x54 inner box
                // with 8 px walls.
                int outerT = 8;
                int outerInset = 10;
                walls.add(new Wall(minX + outerInset, minY + outerInset, (maxX - minX) - outerInset * 2, outerT));
                walls.add(new Wall(minX + outerInset, maxY - outerInset - outerT, (maxX - minX) - outerInset * 2, outerT));
                walls.add(new Wall(minX + outerInset, minY + outerInset, outerT, (maxY - minY) - outerInset * 2));
                walls.add(new Wall(maxX - outerInset - outerT, minY + outerInset, outerT, (maxY - minY) - outerInset * 2));

                int innerW = 74;
                int innerH = 54;
                int innerT = 8;
                int innerLeft = cx - innerW / 2;
                int innerTop = cy - innerH / 2;
                walls.add(new Wall(innerLeft, innerTop, innerW, innerT));
                walls.add(new Wall(innerLeft, innerTop + innerH - innerT, innerW, innerT));
                walls.add(new Wall(innerLeft, innerTop, innerT, innerH));
                walls.add(new Wall(innerLeft + innerW - innerT, innerTop, innerT, innerH));
            }
            // One 56x44 block shifted 20 px right and 10 px up from the centre.
            case OFFSET_CORE -> addCenteredWall(56, 44, 20, -10);
            // One 138x102 block; in a 380x240 arena this leaves 121 px on each side and 69 px
            // above and below.
            case PERIMETER_PATH -> addCenteredWall(138, 102, 0, 0);
            case FOUR_CHAMBERS -> {
                // A plus of 10 px walls from the play bounds up to a 14 px opening at the centre;
                // each wall stops door/2 = 7 px short of the centre line.
                int t = 10;
                int door = 14;
                walls.add(new Wall(cx - t / 2, minY, t, (cy - door / 2) - minY));
                walls.add(new Wall(cx - t / 2, cy + door / 2, t, maxY - (cy + door / 2)));
                walls.add(new Wall(minX, cy - t / 2, (cx - door / 2) - minX, t));
                walls.add(new Wall(cx + door / 2, cy - t / 2, maxX - (cx + door / 2), t));
            }
            case WINDOW_WALLS -> {
                // A vertical windowed wall 24 px left of centre and a horizontal one 2 px below
                // centre, each with two openings.
                int t = 10;
                addWindowedVertical(cx - 24, minY, maxY, t);
                addWindowedHorizontal(cy + 2, minX, maxX, t);
            }
            case CENTRAL_CAGE -> {
                // A 52x42 cage of 6 px bars with a 10 px gap in the middle of each side; the top
                // bars are (52-10)/2 = 21 px long, starting at left and at left+31.
                int cageW = 52;
                int cageH = 42;
                int t = 6;
                int gap = 10;
                int left = cx - cageW / 2;
                int top = cy - cageH / 2;
                int right = left + cageW;
                int bottom = top + cageH;
                walls.add(new Wall(left, top, (cageW - gap) / 2, t));
                walls.add(new Wall(left + (cageW + gap) / 2, top, (cageW - gap) / 2, t));
                walls.add(new Wall(left, bottom - t, (cageW - gap) / 2, t));
                walls.add(new Wall(left + (cageW + gap) / 2, bottom - t, (cageW - gap) / 2, t));
                walls.add(new Wall(left, top, t, (cageH - gap) / 2));
                walls.add(new Wall(left, top + (cageH + gap) / 2, t, (cageH - gap) / 2));
                walls.add(new Wall(right - t, top, t, (cageH - gap) / 2));
                walls.add(new Wall(right - t, top + (cageH + gap) / 2, t, (cageH - gap) / 2));
            }
            case MIRROR_SQUARE -> {
                // Four 24 px corner squares plus four smaller bars on the axes, symmetric about
                // both centre lines.
                addCenteredWall(24, 24, -68, -44);
                addCenteredWall(24, 24, 68, -44);
                addCenteredWall(24, 24, -68, 44);
                addCenteredWall(24, 24, 68, 44);
                addCenteredWall(20, 14, 0, -64);
                addCenteredWall(20, 14, 0, 64);
                addCenteredWall(14, 20, -92, 0);
                addCenteredWall(14, 20, 92, 0);
            }
            case EDGE_CONTROL -> {
                // Eight 10 px bars near the corners: 46 px horizontal ones near the top and
                // bottom, 42 px vertical ones near the left and right.
                int t = 10;
                walls.add(new Wall(minX + 18, minY + 10, 46, t));
                walls.add(new Wall(maxX - 64, minY + 10, 46, t));
                walls.add(new Wall(minX + 18, maxY - 20, 46, t));
                walls.add(new Wall(maxX - 64, maxY - 20, 46, t));
                walls.add(new Wall(minX + 10, minY + 24, t, 42));
                walls.add(new Wall(minX + 10, maxY - 66, t, 42));
                walls.add(new Wall(maxX - 20, minY + 24, t, 42));
                walls.add(new Wall(maxX - 20, maxY - 66, t, 42));
            }
            case IGNORANT_POLICE -> {
                // A centre block, four small bars and one police car placed mid-arena at a random
                // height. With 9999 HP and zero fractional damage, it hurts only through
                // POLICE_COLLISION_DAMAGE on the car it is chasing.
                addCenteredWall(58, 42, 0, 0);
                addCenteredWall(20, 10, -92, -58);
                addCenteredWall(20, 10, 92, 58);
                addCenteredWall(20, 10, 92, -58);
                addCenteredWall(20, 10, -92, 58);
                // Math.max(1, ...) keeps nextInt's bound positive if the arena is 60 px tall or
                // less.
                ArenaMob police = new ArenaMob(arenaX + arenaWidth / 2f, arenaY + 30 + random.nextInt(Math.max(1, arenaHeight - 60)));
                police.policeCar = true;
                police.hp = 9999;
                police.damage = 0.0f;
                // The first target is a coin flip, re-rolled when retargetTimer runs out.
                police.targetPlayer = random.nextBoolean();
                police.retargetTimer = 45;
                mobs.add(police);
            }
            case MICRO_GRID -> {
                // A 5x3 grid of 13 px blocks centred on the sixths across and the quarters down;
                // in a 380x240 arena the first block's centre is at arenaX + 63.
                int s = 13;
                for (int gx = 1; gx <= 5; gx++) {
                    for (int gy = 1; gy <= 3; gy++) {
                        int px = arenaX + gx * arenaWidth / 6 - s / 2;
                        int py = arenaY + gy * arenaHeight / 4 - s / 2;
                        walls.add(new Wall(px, py, s, s));
                    }
                }
            }
            default -> {
            }
        }

        // Always added: 36x36 pads 18 px in from the left and right edges at mid height, with
        // speedMult 1.35. getZoneSpeedMultiplier checks them last, so an overlapping swamp or
        // frost zone wins.
        boostZones.add(new HazardZone(arenaX + 18, arenaY + arenaHeight / 2 - 18, 36, 36, 0xFF2A2A2A, 1.35f));
        boostZones.add(new HazardZone(arenaX + arenaWidth - 54, arenaY + arenaHeight / 2 - 18, 36, 36, 0xFF2A2A2A, 1.35f));
    }

    /**
     * Places a w x h wall whose centre is offset from the arena centre. Integer halves round down:
     * a 10 px wall at offset 0 in a 380 arena at x=10 starts at 10+190-5 = 195.
     */
    private void addCenteredWall(int w, int h, int offsetX, int offsetY) {
        int x = arenaX + arenaWidth / 2 - w / 2 + offsetX;
        int y = arenaY + arenaHeight / 2 - h / 2 + offsetY;
        walls.add(new Wall(x, y, w, h));
    }

    /**
     * Adds seven square blocks along each diagonal through the arena centre, for i = 0..6 (offsets
     * -3..3 steps). reverse only swaps which call places which diagonal, so the result is the same
     * X, and the centre block is added twice.
     */
    private void addDiagonalX(boolean reverse, int thickness, int step) {
        int centerX = arenaX + arenaWidth / 2;
        int centerY = arenaY + arenaHeight / 2;
        int offset = -3 * step;
        for (int i = 0; i <= 6; i++) {
            int dx = offset + i * step;
            int dy = reverse ? -dx : dx;
            walls.add(new Wall(centerX + dx - thickness / 2, centerY + dy - thickness / 2, thickness, thickness));
            walls.add(new Wall(centerX + dx - thickness / 2, centerY - dy - thickness / 2, thickness, thickness));
        }
    }

    /**
     * Splits a vertical line from minY to maxY into three walls, with doorSize gaps centred on
     * yDoorA and yDoorB; Math.max(0, ...) turns a negative segment into zero height. With minY=18,
     * maxY=242 and 16 px doors at 88 and 172, the segments are 18–80, 96–164 and 180–242.
     */
    private void addSegmentedVertical(int x, int minY, int maxY, int yDoorA, int yDoorB, int doorSize, int thickness) {
        walls.add(new Wall(x, minY, thickness, Math.max(0, (yDoorA - doorSize / 2) - minY)));
        walls.add(new Wall(x, yDoorA + doorSize / 2, thickness, Math.max(0, (yDoorB - doorSize / 2) - (yDoorA + doorSize / 2))));
        walls.add(new Wall(x, yDoorB + doorSize / 2, thickness, Math.max(0, maxY - (yDoorB + doorSize / 2))));
    }

    /**
     * Horizontal twin of addSegmentedVertical: three pieces from minX to maxX with doorSize gaps
     * centred on xDoorA and xDoorB.
     */
    private void addSegmentedHorizontal(int y, int minX, int maxX, int xDoorA, int xDoorB, int doorSize, int thickness) {
        walls.add(new Wall(minX, y, Math.max(0, (xDoorA - doorSize / 2) - minX), thickness));
        walls.add(new Wall(xDoorA + doorSize / 2, y, Math.max(0, (xDoorB - doorSize / 2) - (xDoorA + doorSize / 2)), thickness));
        walls.add(new Wall(xDoorB + doorSize / 2, y, Math.max(0, maxX - (xDoorB + doorSize / 2)), thickness));
    }

    // Three wall segments with two equal openings between them
    private void addWindowedVertical(int x, int minY, int maxY, int thickness) {
        // The window is full/9 with a 14 px minimum, and the last segment takes the rounding
        // remainder. full = 224 gives window 24, seg = (224-48)/3 = 58, and pieces at 0–58, 82–140
        // and 164–224.
        int full = maxY - minY;
        int window = Math.max(14, full / 9);
        int seg = (full - window * 2) / 3;
        walls.add(new Wall(x, minY, thickness, seg));
        walls.add(new Wall(x, minY + seg + window, thickness, seg));
        walls.add(new Wall(x, minY + seg * 2 + window * 2, thickness, maxY - (minY + seg * 2 + window * 2)));
    }

    /**
     * Same as the vertical version but with full/10: full = 364 gives window 36, seg 97, and
     * pieces at 0–97, 133–230 and 266–364.
     */
    private void addWindowedHorizontal(int y, int minX, int maxX, int thickness) {
        int full = maxX - minX;
        int window = Math.max(14, full / 10);
        int seg = (full - window * 2) / 3;
        walls.add(new Wall(minX, y, seg, thickness));
        walls.add(new Wall(minX + seg + window, y, seg, thickness));
        walls.add(new Wall(minX + seg * 2 + window * 2, y, maxX - (minX + seg * 2 + window * 2), thickness));
    }

    /**
     * Runs 0 to 1: it rises 0.12 per tick on menu screens and falls 0.08 per tick elsewhere.
     * renderStartMenu shifts content down by (1 - value)*14 px, so the menu slides up into place.
     */
    private float menuTransition = 0f;
    private static final int MODE_OPTION_COUNT = 3;  // ONLINE, AI, SETTINGS
    private static final long INPUT_SEND_INTERVAL_NANOS = 8_333_333L; // ~120 Hz

    /**
     * Per-frame input entry point. It drains network events first so packet-driven state changes
     * are handled this frame, computes press edges, then runs only the branch for the current
     * state. The PLAYING branch stores held keys for gameTick and, online, sends input_update at
     * most every INPUT_SEND_INTERVAL_NANOS.
     */
    public void pollInput(
        boolean w, boolean a, boolean s, boolean d, boolean space, boolean shift, boolean enter, boolean escape,
        boolean left, boolean right, boolean up, boolean down,
        boolean mouseLeft, boolean mouseRight, double mx, double my
    ) {
        processNetworkEvents();
        // Stored every frame; mouseInRect and shooting read these.
        curMouseX = mx; curMouseY = my;
        mouseHeld = mouseLeft;
        mouseRightHeld = mouseRight;
        keyShift = shift;

        // Each pressed flag is true only on the frame its button goes from up to down.
        boolean enterPressed = enter && !prevEnter;
        boolean escapePressed = escape && !prevEscape;
        // On the vehicle screen A and D also act as left and right, but only on the frame they go
        // down: keyA/keyD hold last frame's A and D there, because prevLeft and prevRight track
        // only the arrow keys.
        boolean leftPressed = (left || (a && state == GameState.VEHICLE_SELECT)) && !prevLeft && !(state == GameState.VEHICLE_SELECT && keyA);
        boolean rightPressed = (right || (d && state == GameState.VEHICLE_SELECT)) && !prevRight && !(state == GameState.VEHICLE_SELECT && keyD);
        boolean upPressed = up && !prevUp;
        boolean downPressed = down && !prevDown;
        boolean spacePressed = space && !prevSpace;
        boolean mouseLeftPressed = mouseLeft && !prevMouseLeft;
        boolean mouseRightPressed = mouseRight && !prevMouseRight;

        // Updated before the state branches so a branch that returns early still records this
        // frame's buttons.
        prevEnter = enter; prevEscape = escape; prevLeft = left; prevRight = right; prevUp = up; prevDown = down; prevSpace = space;
        prevMouseLeft = mouseLeft; prevMouseRight = mouseRight;

        if (state == GameState.START_MENU) {
            // Offline, any stale incoming-invite name is dropped while on the menu.
            if (matchType == MatchType.AI) {
                pendingInviteFrom = null;
            }

            if (leftPressed || upPressed) {
                // Adding MODE_OPTION_COUNT before the modulo keeps the index non-negative: from 0,
                // up gives (0-1+3)%3 = 2.
                selectedMode = (selectedMode - 1 + MODE_OPTION_COUNT) % MODE_OPTION_COUNT;
            }
            if (rightPressed || downPressed) {
                selectedMode = (selectedMode + 1) % MODE_OPTION_COUNT;
            }

            if (mouseLeftPressed || mouseRightPressed) {
                // These rectangles must match renderStartMenu. It adds introShift to the same y
                // values, so while the menu is sliding in, clicks are tested against the final
                // positions.
                int menuW = 248;
                int menuH = 48;
                int cx = width / 2 - menuW / 2;
                int inviteY = height / 2 - menuH - 32;   // ONLINE first
                int aiY = height / 2 + 2;               // AI second
                int settingsY = height / 2 + menuH + 36; // SETTINGS third

                if (mouseInRect(cx, inviteY, menuW, menuH)) selectedMode = 0;
                if (mouseInRect(cx, aiY, menuW, menuH)) selectedMode = 1;
                if (mouseInRect(cx, settingsY, menuW, menuH)) selectedMode = 2;

                // One click on a button both selects and confirms it in the same frame.
                if (mouseInRect(cx, inviteY, menuW, menuH) || mouseInRect(cx, aiY, menuW, menuH) || mouseInRect(cx, settingsY, menuW, menuH)) {
                    enterPressed = true;
                }
            }

            if (enterPressed || spacePressed) {
                // Online goes to player selection, AI to vehicle selection, and the third option
                // to settings.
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

            // Escape on the main menu asks the owner to close.
            if (escapePressed) shouldClose = true;
            return;
        }

        if (state == GameState.SETTINGS) {
            // Five rows, matching the labels in renderSettings.
            int optionCount = 5;

            if (upPressed) selectedSettingsOption = (selectedSettingsOption - 1 + optionCount) % optionCount;
            if (downPressed) selectedSettingsOption = (selectedSettingsOption + 1) % optionCount;

            // Row 0 is the volume slider: left and right step it by 0.05, and Enter does nothing.
            // Rows 1–4 toggle on Enter, Space, left or right.
            if (selectedSettingsOption == 0) {
                if (leftPressed) applyMusicVolumeChange(-MUSIC_VOLUME_STEP);
                if (rightPressed) applyMusicVolumeChange(MUSIC_VOLUME_STEP);
            } else if (enterPressed || spacePressed || leftPressed || rightPressed) {
                switch (selectedSettingsOption) {
                    case 1 -> highQualityGraphics = !highQualityGraphics;
                    case 2 -> showControlHints = !showControlHints;
                    case 3 -> cinematicScreenShake = !cinematicScreenShake;
                    case 4 -> reducedGameplayChaos = !reducedGameplayChaos;
                    default -> {}
                }
            }

            // Slider geometry must match renderSettings.
            int sliderX = width / 2 - 110;
            int sliderY = height / 2 - 28;
            int sliderW = 220;
            int sliderH = 14;
            int minusX = sliderX - 24;
            int plusX = sliderX + sliderW + 10;

            if (mouseLeftPressed || mouseRightPressed) {
                int rowY = height / 2 - 40;
                // The slider and its buttons span y from height/2-32 to height/2-10 and so overlap
                // rows 0 and 1. A click there can select row 0 but never toggles row 1.
                boolean onVolumeControl = mouseInRect(minusX, sliderY - 4, 18, 22) || mouseInRect(plusX, sliderY - 4, 18, 22) || mouseInRect(sliderX, sliderY, sliderW, sliderH);
                for (int i = 0; i < optionCount; i++) {
                    if (mouseInRect(width / 2 - 140, rowY + i * 20, 280, 18) && !(i > 0 && onVolumeControl)) {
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
                    // Maps the click x to a 0–1 volume; a click 55 px into the 220 px bar sets
                    // 0.25. Passing the difference lets applyMusicVolumeChange clamp and notify.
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
            // Keeps the index at 0 or more.
            if (upPressed) selectedPlayerIndex = Math.max(0, selectedPlayerIndex - 1);
            // The upper bound is size-1, or 0 when the list is empty.
            if (downPressed) selectedPlayerIndex = Math.min(Math.max(0, cachedOnlinePlayers.size() - 1), selectedPlayerIndex + 1);

            // Row positions match renderPlayerSelect; a click selects and confirms the row.
            if (mouseLeftPressed || mouseRightPressed) {
                int listX = width / 2 - 100;
                int listY = height / 2 - 60;
                int rowH = 16;
                for (int i = 0; i < cachedOnlinePlayers.size(); i++) {
                    int y = listY + i * rowH;
                    if (mouseInRect(listX, y, 200, rowH)) {
                        selectedPlayerIndex = i;
                        enterPressed = true;
                        break;
                    }
                }
            }

            if ((enterPressed || spacePressed) && !cachedOnlinePlayers.isEmpty()) {
                // Math.min guards against the list having shrunk since the index was chosen.
                opponentName = cachedOnlinePlayers.get(Math.min(selectedPlayerIndex, cachedOnlinePlayers.size() - 1));
                // Sends the chosen name and waits for invite_accepted or invite_declined.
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

        // Only Escape is handled while waiting; it leaves any pending round and returns to the
        // menu.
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
            // Left or up picks Accept, right or down picks Decline.
            if (leftPressed || upPressed) networkInviteDecision = true;
            if (rightPressed || downPressed) networkInviteDecision = false;

            if (mouseLeftPressed || mouseRightPressed) {
                int btnW = 120, btnH = 40;
                int leftX = width / 2 - btnW - 10;
                int rightX = width / 2 + 10;
                int y = height / 2 + 10;
                if (mouseInRect(leftX, y, btnW, btnH)) {
                    networkInviteDecision = true;
                    enterPressed = true;
                }
                if (mouseInRect(rightX, y, btnW, btnH)) {
                    networkInviteDecision = false;
                    enterPressed = true;
                }
            }

            // Accepting moves to INVITE_SENT to wait for the server's invite_accepted, which then
            // opens vehicle selection.
            if ((enterPressed || spacePressed) && pendingInviteFrom != null) {
                sendPacket("invite_response", networkInviteDecision ? "accept" : "decline");
                if (networkInviteDecision) {
                    state = GameState.INVITE_SENT;
                } else {
                    resetRoundSyncState();
                    pendingInviteFrom = null;
                    state = GameState.START_MENU;
                }
            }
            // Escape counts as a decline and is sent as one.
            if (escapePressed && pendingInviteFrom != null) {
                sendPacket("invite_response", "decline");
                resetRoundSyncState();
                pendingInviteFrom = null;
                state = GameState.START_MENU;
            }
            return;
        }

        if (state == GameState.VEHICLE_SELECT) {
            // Stored here so the next frame's leftPressed/rightPressed can tell a new A/D press
            // from a held one.
            keyA = a; keyD = d;
            VehicleType[] types = VehicleType.values();
            int cols = Math.min(VEHICLE_COLUMNS, types.length);
            int rows = (types.length + cols - 1) / cols;

            // Moves within the row and wraps, skipping empty cells in a short last row. With 7
            // vehicles in 3 columns, pressing left from index 6 tries 8 and then 7, both past the
            // end, and comes back to 6.
            if (leftPressed) {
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
            if (rightPressed) {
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
            // Wraps vertically, skipping rows where the column has no cell. From index 1, up tries
            // row 2 (index 7, which does not exist) and settles on row 1, index 4.
            if (upPressed) {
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
            // Same as up but downward; from index 4, down tries 7, wraps to row 0 and lands on 1.
            if (downPressed) {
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

            // Cards are 56–78 wide and 68–84 tall depending on the window, using the same formulas
            // as renderVehicleSelect. An 800x500 window gives (800-80-16)/3 = 234, clamped to 78,
            // and (500-120-16)/3 = 121, clamped to 84.
            int cardW = Math.max(56, Math.min(78, (width - 80 - (cols - 1) * VEHICLE_CARD_GAP_X) / cols));
            int cardH = Math.max(68, Math.min(84, (height - 120 - (rows - 1) * VEHICLE_CARD_GAP_Y) / rows));
            int totalW = cols * cardW + (cols - 1) * VEHICLE_CARD_GAP_X;
            int totalH = rows * cardH + (rows - 1) * VEHICLE_CARD_GAP_Y;
            int startX = (width - totalW) / 2;
            // startY is at least 54 so the cards never cover the header lines.
            int startY = Math.max(54, (height - totalH) / 2 - 6);

            if (mouseLeftPressed || mouseRightPressed) {
                for (int i = 0; i < types.length; i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int cx = startX + col * (cardW + VEHICLE_CARD_GAP_X);
                    int cy = startY + row * (cardH + VEHICLE_CARD_GAP_Y);
                    if (mouseInRect(cx, cy, cardW, cardH)) {
                        selectedVehicle = i;
                        enterPressed = true;
                        break;
                    }
                }
            }

            // Online sends vehicle_lock with the enum name and waits; offline goes straight to the
            // map vote. Each vote starts on the first map.
            if (enterPressed || spacePressed) {
                selectedMapIndex = 0;
                if (matchType == MatchType.ONLINE) {
                    sendPacket("vehicle_lock", VehicleType.values()[selectedVehicle].name());
                    state = GameState.VEHICLE_LOCK_WAIT;
                } else {
                    state = GameState.MAP_VOTE;
                }
            }
            // Leaving here also sends leave_match when online.
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        // Only Escape is handled; leaving this state needs a map_vote_start event.
        if (state == GameState.VEHICLE_LOCK_WAIT) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        // Same grid navigation as the vehicle screen with 4 columns. With 26 maps the last row
        // holds indices 24 and 25, so horizontal moves there alternate between the two.
        if (state == GameState.MAP_VOTE) {
            int mapCount = MapType.values().length;
            int cols = Math.min(MAP_VOTE_COLUMNS, mapCount);
            int rows = (mapCount + cols - 1) / cols;

            if (leftPressed) {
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
            if (rightPressed) {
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
            if (upPressed) {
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
            if (downPressed) {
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

            // Card positions start at y=40, matching renderMapVote.
            if (mouseLeftPressed || mouseRightPressed) {
                int totalW = cols * MAP_CARD_W + (cols - 1) * MAP_CARD_GAP_X;
                int startX = (width - totalW) / 2;
                int startY = 40;
                for (int i = 0; i < mapCount; i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int cx = startX + col * (MAP_CARD_W + MAP_CARD_GAP_X);
                    int cy = startY + row * (MAP_CARD_H + MAP_CARD_GAP_Y);
                    if (mouseInRect(cx, cy, MAP_CARD_W, MAP_CARD_H)) {
                        selectedMapIndex = i;
                        enterPressed = true;
                        break;
                    }
                }
            }
            
            // Online sends the vote and waits for map_spin. Offline the opponent's vote is random
            // and the spinner starts at once.
            if (enterPressed || spacePressed) {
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

        // While waiting or spinning, only Escape is handled.
        if (state == GameState.MAP_VOTE_WAIT || state == GameState.MAP_SPINNER) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                state = GameState.START_MENU;
            }
            return;
        }

        // Enter returns to the menu and Escape closes; both leave the round first.
        if (state == GameState.GAME_OVER || state == GameState.HERO_POSE) {
            if (enterPressed || spacePressed) {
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

        // During the cinematic only Escape works.
        if (state == GameState.VICTORY_CINEMATIC) {
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                shouldClose = true;
            }
            return;
        }

        if (state == GameState.PLAYING || state == GameState.RESPAWNING) {
            // Held keys copied here are read by updatePlayerCar on the following logic ticks.
            keyW = w; keyA = a; keyS = s; keyD = d; keySpace = space; keyShift = shift;
            if (escapePressed) {
                requestLeaveMatchOnce();
                resetRoundSyncState();
                shouldClose = true;
            }
            // Right-click edge, so holding the button triggers at most once per press.
            if (mouseRightPressed) attemptAbility();
            
            if (matchType == MatchType.ONLINE) {
                long now = System.nanoTime();
                // Sends on the first frame (timer 0) and then at most every ~8.3 ms, independently
                // of the 50 ms logic tick.
                if (lastInputSendNanos == 0L || (now - lastInputSendNanos) >= INPUT_SEND_INTERVAL_NANOS) {
                    // The aim is sent as a unit vector from the car centre, so the receiver's
                    // resolveAim reads it as a direction whatever its window size. A cursor
                    // exactly on the car centre sends (1, 0).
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
                    // Field order must match applyRemoteInput: round id, eight key flags, aim x
                    // and y, tick, then the state fields below.
                    String payload = activeRoundId + "|"
                        + (w ? "1" : "0") + "|" + (a ? "1" : "0") + "|" + (s ? "1" : "0") + "|" + (d ? "1" : "0") + "|"
                        + (space ? "1" : "0") + "|" + (shift ? "1" : "0") + "|" + (mouseLeft ? "1" : "0") + "|"
                        + (mouseRightPressed ? "1" : "0") + "|" + aimX + "|" + aimY + "|" + tickCount;
                    // Position is sent relative to the arena's top-left corner so the receiver can
                    // add its own arena offset back.
                    payload += "|" + (player.x - arenaX) + "|" + (player.y - arenaY) + "|" + player.vx + "|" + player.vy + "|"
                        + player.hp + "|" + player.lives + "|" + player.direction.name();
                    sendPacket("input_update", payload);
                    lastInputSendNanos = now;
                }
            }
        }
    }

    /**
     * Inclusive on all four edges, so a w-wide rectangle accepts w+1 pixel columns.
     */
    private boolean mouseInRect(int x, int y, int w, int h) {
        return curMouseX >= x && curMouseX <= x + w && curMouseY >= y && curMouseY <= y + h;
    }

    /**
     * The local right-click path; the cursor position stands in for the aim.
     */
    private void attemptAbility() {
        attemptAbilityFor(player, ai, curMouseX, curMouseY);
    }

    /**
     * Shared by the local right-click and the remote opponent's queued right-click, and blocked by
     * an active cooldown or freeze. mouseX/mouseY may be a screen point or a unit aim vector;
     * resolveAim turns either into a direction from the car centre. Each branch sets
     * abilityCooldown only if its ability actually fires.
     */
    private void attemptAbilityFor(Car acting, Car target, double mouseX, double mouseY) {
        if (acting == null || target == null) return;
        if (acting.abilityCooldown > 0) return;
        if (acting.frozenTimer > 0) return;

        float cxBase = acting.x + acting.type.w / 2.0f;
        float cyBase = acting.y + acting.type.h / 2.0f;
        float[] baseAim = resolveAim(cxBase, cyBase, mouseX, mouseY);

        switch (acting.type) {
            // The swing sets its own cooldowns, and only when it is in range.
            case SEMI_TRUCK -> { attemptTrailerSwing(acting, target); }
            // This branch gives 80 ticks of speed boost and at least 30 ticks of shield.
            case LAMBORGHINI -> { acting.speedBoostTimer = 80; acting.shieldTimer = Math.max(acting.shieldTimer, 30); spawnSparks(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 0xFFFF5555, 12); acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS; }
            // Starts a 120-tick super laser aimed along baseAim; updateSuperLaserFor re-aims it
            // every tick.
            case BMW -> { acting.superLaserTimer = BMW_SUPER_LASER_DURATION_TICKS; acting.superLaserSoundTimer = 0; acting.superLaserAimX = baseAim[0]; acting.superLaserAimY = baseAim[1]; acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS; spawnRadialParticles(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 18, 0xAA4BE9FF, 2.8f); }
            // Catapult: a slow (3.2 px/tick) 8 px shot dealing the vehicle's damage plus 6, 12+6 =
            // 18 here. It is not homing, so combo scaling applies on hit.
            case TRUCK -> { float cx = acting.x + acting.type.w / 2.0f, cy = acting.y + acting.type.h / 2.0f; float nx = baseAim[0], ny = baseAim[1]; Projectile p = new Projectile(cx, cy, nx * 3.2f, ny * 3.2f, acting.type.damage + 6, acting == player, 0xFF9C6B3F); p.size = 8; projectiles.add(p); acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS; }
            // Extends the boost to at least 70 ticks without cutting a longer one short.
            case DUNE_BUGGY -> { acting.speedBoostTimer = Math.max(acting.speedBoostTimer, 70); spawnSparks(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 0xFFCCAA55, 10); acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS; }
            // Arms the ramp slam only if none is pending, and sets the cooldown only then, so
            // pressing again during the 25-tick wind-up costs nothing.
            case MONSTER_TRUCK -> { if (!acting.rampActive) { acting.rampActive = true; acting.rampTimer = 25; spawnSparks(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 0xFFAA66FF, 12); acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS; } }
            // Homing missile whose damage is a quarter of the target's max HP (200 gives 50). It
            // lives 140 ticks, and updateProjectiles handles its steering, explosion and sound.
            case FIGHTER_JET -> { float cx = acting.x + acting.type.w / 2.0f, cy = acting.y + acting.type.h / 2.0f; float nx = baseAim[0], ny = baseAim[1]; Projectile missile = new Projectile(cx, cy, nx * 2.6f, ny * 2.6f, Math.round(target.type.maxHp * 0.25f), acting == player, 0xFFFF5533); missile.life = 140; missile.size = 8; missile.bulletLength = 12; missile.bulletWidth = 5; missile.homing = true; missile.missileVisual = true; missile.bodyColor = 0xFFFCFCFC; missile.tipColor = 0xFFE63B3B; missile.casingColor = 0xFF1E2228; projectiles.add(missile); acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS; }
            default -> { }
        }
    }

    /**
     * Melee hit for the semi truck. Centres must be within 42 px; damage is a quarter of the
     * target's max HP times the attacker's combo multiplier, so a 200-HP target at combo 3 takes
     * 50 * 1.24 = 62. A shielded target takes nothing, yet both cooldowns are still spent.
     */
    private void attemptTrailerSwing(Car acting, Car target) {
        if (acting == null || target == null) return;
        if (acting.type != VehicleType.SEMI_TRUCK) return;
        if (acting.trailerSwingCooldown > 0) return;
        if (acting.jumping) return;
        float dx = acting.x + acting.type.w / 2f - (target.x + target.type.w / 2f);
        float dy = acting.y + acting.type.h / 2f - (target.y + target.type.h / 2f);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        // Out of range returns before any cooldown is set, so the ability can be tried again next
        // tick.
        if (dist > 42f) return;

        if (target.shieldTimer <= 0) {
            int dealt = (int)(target.type.maxHp / 4.0f * getComboDamageMultiplier(acting));
            target.hp -= dealt;
            spawnSparks(target.x + target.type.w / 2f, target.y + target.type.h / 2f, 0xFFFFCC00, 14);
            screenShake = 12;
            registerComboHit(acting, target.x + target.type.w / 2f, target.y + target.type.h / 2f);
        } else {
            spawnSparks(target.x + target.type.w / 2f, target.y + target.type.h / 2f, 0xFF44AAFF, 8);
        }
        acting.trailerSwingCooldown = 120;
        acting.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS;
    }

    /**
     * Frame entry point: runs the logic ticks due since the last frame, then draws the current
     * state. Drawing sits between method_22903 and method_22909 on method_51448(), with a
     * method_46416 offset of shakeX, shakeY in between.
     */
    public void renderScreen(class_332 ctx, int mx, int my, float delta) {
        this.curMouseX = mx; this.curMouseY = my;

        // Nothing is simulated or drawn until setDimensions has given a size and a text renderer.
        if (this.textRenderer == null || this.width <= 0 || this.height <= 0) return;

        // Fixed 50 ms game ticks, at most 8 catch-up ticks per frame
        long now = System.nanoTime();
        if (lastTickNanos == 0L) lastTickNanos = now;
        long elapsed = now - lastTickNanos;
        lastTickNanos = now;
        // Negative elapsed time is ignored. A 120 ms frame adds 120 ms: two ticks run and 20 ms
        // carries over, which gives an alpha of 0.4.
        tickAccumulatorNanos += Math.max(0L, elapsed);
        int steps = 0;
        // If more than 8 ticks are due, for example 20 after a 1 s stall, only 8 run this frame
        // and the rest wait in the accumulator.
        while (tickAccumulatorNanos >= LOGIC_TICK_NANOS && steps < MAX_LOGIC_STEPS_PER_FRAME) {
            // Previous positions are captured per tick, so interpolation always spans the last
            // tick only.
            capturePreviousPositions();
            gameTick();
            tickAccumulatorNanos -= LOGIC_TICK_NANOS;
            steps++;
        }
        // A second drain picks up events queued since pollInput or during the ticks, before
        // drawing.
        processNetworkEvents();
        // Fraction of the next tick already elapsed, used to blend the cars between their last two
        // positions.
        float alpha = Math.max(0.0f, Math.min(1.0f, (float)tickAccumulatorNanos / LOGIC_TICK_NANOS));
        updateRenderPositions(alpha);

        // Full-window backdrop drawn before the shake offset, so it never moves.
        ctx.method_25294(0, 0, width, height, 0xFF111111);

        int shakeX = 0; int shakeY = 0;
        // nextInt(5)-2 gives an offset of -2..2 on each axis.
        if (screenShake > 0) { shakeX = random.nextInt(5) - 2; shakeY = random.nextInt(5) - 2; }
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(shakeX, shakeY, 0);

        if (state == GameState.START_MENU) renderStartMenu(ctx);
        else if (state == GameState.SETTINGS) renderSettings(ctx);
        else if (state == GameState.PLAYER_SELECT) renderPlayerSelect(ctx);
        else if (state == GameState.INVITE_SENT) renderInviteSent(ctx);
        else if (state == GameState.INVITE_RESPONSE) renderInviteResponse(ctx);
        else if (state == GameState.VEHICLE_SELECT) renderVehicleSelect(ctx);
        else if (state == GameState.VEHICLE_LOCK_WAIT) renderVehicleLockWait(ctx);
        else if (state == GameState.MAP_VOTE) renderMapVote(ctx);
        else if (state == GameState.MAP_VOTE_WAIT) renderMapVoteWait(ctx);
        else if (state == GameState.MAP_SPINNER) renderMapSpinner(ctx);
        else if (state == GameState.PLAYING || state == GameState.RESPAWNING) {
             // Arena, then entities, then HUD, so the HUD is drawn over the cars.
             renderArena(ctx);
             renderGame(ctx);
             renderHUD(ctx);
        }
        else if (state == GameState.VICTORY_CINEMATIC || state == GameState.HERO_POSE) {
             // The cinematic draws the arena and cars itself, centred on the winner.
             renderVictoryCinematic(ctx);
        }
        else if (state == GameState.GAME_OVER) {
             // Game over shows the arena and walls behind the result panel, without cars.
             renderArena(ctx);
             renderGameOver(ctx);
        }
        ctx.method_51448().method_22909();
    }

    /**
     * One fixed 50 ms step. Menu and waiting states only advance particles, the spinner or the
     * cinematic. PLAYING moves cars, runs the AI or remote opponent, lasers, shots, hazards,
     * power-ups, mobs and map events, then resolves deaths, counts every timer down, and applies
     * burning, poison and fractional damage.
     */
    private void gameTick() {
        tickCount++;
        // screenShake only counts down when cinematic shake is enabled; turning it off zeroes the
        // value every tick.
        if (screenShake > 0 && cinematicScreenShake) screenShake--;
        if (!cinematicScreenShake) screenShake = 0;
        // menuTransition rises on menu screens and falls elsewhere, so the menu slide-in replays
        // each time the menu is shown.
        if (state == GameState.START_MENU || state == GameState.SETTINGS || state == GameState.PLAYER_SELECT || state == GameState.INVITE_SENT || state == GameState.INVITE_RESPONSE) {
            menuTransition = Math.min(1.0f, menuTransition + 0.12f);
        } else {
            menuTransition = Math.max(0.0f, menuTransition - 0.08f);
        }

        // Waiting screens only animate leftover particles.
        if (state == GameState.INVITE_SENT) {
            updateParticles();
            return;
        }

        if (state == GameState.VEHICLE_LOCK_WAIT) {
            updateParticles();
            return;
        }

        if (state == GameState.MAP_VOTE_WAIT) {
            updateParticles();
            return;
        }

        if(state == GameState.MAP_SPINNER) {
            mapSpinnerTimer--;
            // The toggle flips whenever the remaining count is a multiple of 6 (78, 72, … 0): 14
            // flips in 80 ticks.
            if(mapSpinnerTimer % 6 == 0) spinnerToggle = !spinnerToggle;
            if(mapSpinnerTimer <= 0) {
                // Only offline matches pick the map here
                if (matchType != MatchType.ONLINE) {
                    // Matching votes use that map; otherwise a coin flip picks one. Online,
                    // activeMap already came from map_spin.
                    this.activeMap = (playerMapChoice == opponentMapChoice) ? playerMapChoice : (random.nextBoolean() ? playerMapChoice : opponentMapChoice);
                }
                startGame();
            }
            updateParticles();
            return;
        }

        // Static screens only age particles.
        if (state == GameState.START_MENU || state == GameState.SETTINGS || state == GameState.PLAYER_SELECT || state == GameState.VEHICLE_SELECT || state == GameState.MAP_VOTE || state == GameState.MAP_VOTE_WAIT || state == GameState.GAME_OVER) {
            updateParticles();
            return;
        }

        if (state == GameState.INVITE_RESPONSE) {
            updateParticles();
            return;
        }

        if (state == GameState.VICTORY_CINEMATIC) {
            updateVictoryCinematic();
            updateParticles();
            return;
        }

        if (state == GameState.HERO_POSE) {
            updateHeroPose();
            updateParticles();
            return;
        }

        // Guards the physics below against a match that never started.
        if (player == null || ai == null) {
            updateParticles();
            return;
        }
        // After the 60-tick delay, a side with no lives left loses and the cinematic starts. The
        // player is checked first, so if both reach 0 lives together the opponent wins. Otherwise
        // both cars reset to their spawns, keeping their lives.
        if (state == GameState.RESPAWNING) {
            respawnDelay--;
            if (respawnDelay <= 0) {
                if (player.lives <= 0) {
                    playerWon = false;
                    reportMatchFinishedIfNeeded();
                    beginVictoryCinematic(ai, player);
                    return;
                }

                if (ai.lives <= 0) {
                    playerWon = true;
                    reportMatchFinishedIfNeeded();
                    beginVictoryCinematic(player, ai);
                    return;
                }

                // Uses the same spawn formulas as startGame.
                player.reset(arenaX + 12, arenaY + (arenaHeight - player.type.h) / 2.0f);
                ai.reset(arenaX + arenaWidth - ai.type.w - 12, arenaY + (arenaHeight - ai.type.h) / 2.0f);
                ai.facingRight = false;
                // Shots and dragon shots in flight are removed so nobody is hit on respawn;
                // craters are in the same list and go too.
                projectiles.clear();
                hazardProjectiles.clear();
                state = GameState.PLAYING;
            }
            updateParticles();
            return;
        }

        // Order matters: cars move before shots, so hits are tested against this tick's positions.
        // Collisions come before the death checks, and the timers below count down after them.
        updatePlayerCar();
        updateAI();
        updateSuperLasers();
        // Counts down only during online play; each accepted input packet restarts it.
        if (matchType == MatchType.ONLINE && remoteDesyncTimer > 0) remoteDesyncTimer--;
        updateProjectiles();
        updateHazardProjectiles();
        updatePowerUps();
        updateMobs();
        updateShark();
        updateDragon();
        updateSoundEffects();

        // Every 200 ticks (10 s), or 280 with reduced chaos. Online non-hosts never spawn their
        // own and rely on powerup_spawn packets; for them the suppress flag is just cleared at
        // that moment.
        int powerupInterval = reducedGameplayChaos ? 280 : 200;
        if (tickCount % powerupInterval == 0) {
            if (matchType == MatchType.ONLINE && !isRoundHost) {
                if (suppressAutoPowerupSpawn) suppressAutoPowerupSpawn = false;
            } else {
                spawnPowerUp();
            }
        }
        updateParticles();
        // Car-on-car contact is checked after both cars moved this tick.
        checkCarCollision();

        // Both cars can die in the same tick. Each loses a life and triggerRespawn runs twice,
        // which just restarts the same 60-tick delay.
        if (player.hp <= 0) {
            spawnExplosion(player.x + player.type.w / 2.0f, player.y + player.type.h / 2.0f, player.type.color);
            player.lives--;
            screenShake = 15;
            triggerRespawn();
        }
        if (ai.hp <= 0) {
            spawnExplosion(ai.x + ai.type.w / 2.0f, ai.y + ai.type.h / 2.0f, ai.type.color);
            ai.lives--;
            screenShake = 15;
            triggerRespawn();
        }

        // Every countdown drops by one per tick, stopping at 0.
        if (player.shieldTimer > 0) player.shieldTimer--;
        if (player.speedBoostTimer > 0) player.speedBoostTimer--;
        if (player.shootCooldown > 0) player.shootCooldown--;
        if (player.minigunHeat > 0) player.minigunHeat--;
        if (player.trailerSwingCooldown > 0) player.trailerSwingCooldown--;
        if (player.abilityCooldown > 0) player.abilityCooldown--;
        if (player.spinTimer > 0) player.spinTimer--;
        if (player.fireTimer > 0) player.fireTimer--;
        if (player.frostPowerTimer > 0) player.frostPowerTimer--;
        if (player.frozenTimer > 0) player.frozenTimer--;
        if (player.policeCollisionCooldown > 0) player.policeCollisionCooldown--;
        // The crack level starts falling only after the hold timer runs out, by one level per
        // tick.
        if (player.glassCrackTimer > 0) player.glassCrackTimer--;
        else if (player.glassCrackLevel > 0) player.glassCrackLevel--;

        if (ai.shieldTimer > 0) ai.shieldTimer--;
        if (ai.speedBoostTimer > 0) ai.speedBoostTimer--;
        if (ai.shootCooldown > 0) ai.shootCooldown--;
        if (ai.minigunHeat > 0) ai.minigunHeat--;
        if (ai.trailerSwingCooldown > 0) ai.trailerSwingCooldown--;
        if (ai.abilityCooldown > 0) ai.abilityCooldown--;
        if (ai.spinTimer > 0) ai.spinTimer--;
        if (ai.fireTimer > 0) ai.fireTimer--;
        if (ai.frostPowerTimer > 0) ai.frostPowerTimer--;
        if (ai.frozenTimer > 0) ai.frozenTimer--;
        if (ai.policeCollisionCooldown > 0) ai.policeCollisionCooldown--;
        if (ai.glassCrackTimer > 0) ai.glassCrackTimer--;
        else if (ai.glassCrackLevel > 0) ai.glassCrackLevel--;

        // While burning, 1 HP is lost every 20th tick, once a second, even through a shield.
        if (player.fireTimer > 0 && tickCount % 20 == 0) player.hp--;
        if (ai.fireTimer > 0 && tickCount % 20 == 0) ai.hp--;
        // Poison ticks down every tick but deals damage only on every 20th tick and only without a
        // shield.
        if (player.poisonTicks > 0) {
            player.poisonTicks--;
            if (tickCount % 20 == 0 && player.shieldTimer <= 0) player.hp--;
        }
        if (ai.poisonTicks > 0) {
            ai.poisonTicks--;
            if (tickCount % 20 == 0 && ai.shieldTimer <= 0) ai.hp--;
        }

        // A combo lapses after 60 ticks without a new hit.
        if (player.comboTimer > 0) player.comboTimer--;
        if (ai.comboTimer > 0) ai.comboTimer--;
        if (player.comboTimer == 0) player.comboCount = 0;
        if (ai.comboTimer == 0) ai.comboCount = 0;
        // The beam cooldown is counted here; the beam's active time is counted in
        // updatePlayerBmwLaser.
        if (bmwLaserCooldownTicks > 0) bmwLaserCooldownTicks--;

        // Burning, poison and these whole points can take hp to 0 or below here; that death is
        // handled on the next tick.
        applyFractionalDamage(player);
        applyFractionalDamage(ai);
    }

    /**
     * The same 60-tick delay serves both an ordinary respawn and the final check for a winner.
     */
    private void triggerRespawn() {
        state = GameState.RESPAWNING;
        respawnDelay = 60;
    }

    /**
     * Online only, and once per round; resetRoundSyncState clears the flag.
     */
    private void reportMatchFinishedIfNeeded() {
        if (matchType != MatchType.ONLINE || matchEndReported) return;
        sendPacket("match_finished", "");
        matchEndReported = true;
    }

    /**
     * Freezes the match: records winner and loser, clears shots, hazards, power-ups and mobs,
     * stops both cars and starts the 96-tick cinematic. A null car skips straight to GAME_OVER.
     */
    private void beginVictoryCinematic(Car winner, Car loser) {
        if (winner == null || loser == null) {
            victoryAudioSoloMode = false;
            state = GameState.GAME_OVER;
            return;
        }
        cinematicWinner = winner;
        cinematicLoser = loser;
        cinematicTimer = CINEMATIC_DURATION_TICKS;
        heroPoseTimer = 0;
        victorySoundPlayed = false;
        victoryAudioSoloMode = true;
        // Provisional pose position; updateVictoryCinematic replaces it when the cinematic ends.
        heroWinnerX = winner.x;
        heroWinnerY = winner.y;
        cinematicElapsedTicks = 0;
        projectiles.clear();
        hazardProjectiles.clear();
        powerUps.clear();
        mobs.clear();
        winner.vx = 0;
        winner.vy = 0;
        winner.jumpTimer = 0;
        winner.jumping = false;
        winner.spinTimer = 0;
        loser.vx = 0;
        loser.vy = 0;
        state = GameState.VICTORY_CINEMATIC;
    }

    /**
     * Per-tick driver: plays the victory audio on the first tick, keeps the shot lists empty and
     * both cars' shootCooldown above zero, runs the winner type's choreography with the elapsed
     * count, then switches to HERO_POSE with the winner frozen where it ended.
     */
    private void updateVictoryCinematic() {
        if (cinematicWinner == null || cinematicLoser == null) {
            state = GameState.GAME_OVER;
            return;
        }
        if (!victorySoundPlayed) {
            playVictoryCinematicAudio();
            victorySoundPlayed = true;
        }
        // Cleared every tick, so beams a choreography adds are drawn for the frames until the next
        // tick and are never simulated.
        projectiles.clear();
        hazardProjectiles.clear();
        cinematicWinner.shootCooldown = 3;
        cinematicLoser.shootCooldown = 3;
        // cinematicTimer runs from 96 down to 1, so elapsed runs from 0 to 95.
        int elapsed = CINEMATIC_DURATION_TICKS - cinematicTimer;
        cinematicElapsedTicks = elapsed;
        // Target for the winner's top-left corner that puts the car in the middle of the arena.
        float centerX = arenaX + arenaWidth / 2f - cinematicWinner.type.w / 2f;
        float centerY = arenaY + arenaHeight / 2f - cinematicWinner.type.h / 2f;

        switch (cinematicWinner.type) {
            case SEMI_TRUCK -> updateSemiVictory(elapsed, centerX, centerY);
            case LAMBORGHINI -> updateLamboVictory(elapsed, centerX, centerY);
            case BMW -> updateBmwVictory(elapsed, centerX, centerY);
            case TRUCK -> updateCargoTruckVictory(elapsed, centerX, centerY);
            case DUNE_BUGGY -> updateDuneVictory(elapsed, centerX, centerY);
            case MONSTER_TRUCK -> updateMonsterVictory(elapsed, centerX, centerY);
            case FIGHTER_JET -> updateFighterJetVictory(elapsed, centerX, centerY);
            default -> { }
        }

        spawnAmbientVictoryParticles();
        // A light shake of at least 2 every 10 ticks keeps the scene moving.
        if (elapsed % 10 == 0) {
            screenShake = Math.max(screenShake, 2);
        }

        cinematicTimer--;
        // Where the winner ends up becomes the hero-pose spot.
        if (cinematicTimer <= 0) {
            heroWinnerX = cinematicWinner.x;
            heroWinnerY = cinematicWinner.y;
            cinematicWinner.vx = 0;
            cinematicWinner.vy = 0;
            heroPoseTimer = 0;
            state = GameState.HERO_POSE;
        }
    }

    /**
     * Calls method_4881 on class_310.method_1551().method_1483(), then passes SWEET_VICTORY_SFX,
     * or WIN_CINEMATIC_SFX if the first is null, to method_43128 at field_1724's coordinates with
     * volume and pitch 1. It does nothing if field_1724 or field_1687 is null.
     */
    private void playVictoryCinematicAudio() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        client.method_1483().method_4881();
        if (IgnorantDriversTwoDeeCarnage.SWEET_VICTORY_SFX != null) {
            client.field_1687.method_43128(client.field_1724,
                    client.field_1724.method_23317(),
                    client.field_1724.method_23318(),
                    client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.SWEET_VICTORY_SFX,
                    class_3419.field_15248,
                    1.0f,
                    1.0f);
        } else if (IgnorantDriversTwoDeeCarnage.WIN_CINEMATIC_SFX != null) {
            client.field_1687.method_43128(client.field_1724,
                    client.field_1724.method_23317(),
                    client.field_1724.method_23318(),
                    client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.WIN_CINEMATIC_SFX,
                    class_3419.field_15248,
                    1.0f,
                    1.0f);
        }
    }

    private void updateSemiVictory(int elapsed, float cx, float cy) {
        // Slide in toward centre
        moveWinnerToward(cx, cy, 0.36f);
        // Effects come from a point 4 px past the winner's right edge at mid height.
        float exX = cinematicWinner.x + cinematicWinner.type.w + 4;
        float exY = cinematicWinner.y + cinematicWinner.type.h / 2f;

        // Phase 1 (8..22): brake hard with sparks behind the trailer
        if (elapsed >= 8 && elapsed <= 22) {
            // Extra damping on top of moveWinnerToward's, so the truck settles quickly during this
            // phase.
            cinematicWinner.vx *= 0.72f;
            cinematicWinner.vy *= 0.72f;
            spawnSparks(exX, exY, -10507777, 4);
            if (elapsed % 4 == 0)
                spawnRadialParticles(exX, exY, 5, -1437824001, 2.7f);
        }
        // Phase 2 (24..42): denser sparks and particles
        if (elapsed == 24) playCinematicAccent(0.95f, 0.62f);
        // Denser sparks, with a radial burst every third tick.
        if (elapsed >= 24 && elapsed <= 42) {
            spawnSparks(exX, exY, -11683841, 5);
            if (elapsed % 3 == 0)
                spawnRadialParticles(exX, exY, 7, -2008825857, 3.4f);
        }
        // Finale (44..62): burst, fire and screen shake
        if (elapsed == 44) {
            // A one-off double burst and a 22-tick shake mark the finale.
            spawnRadialParticles(exX, exY, 52, -14847745, 6.0f);
            spawnRadialParticles(exX, exY, 26, -9710081, 8.2f);
            screenShake = 22;
            playCinematicAccent(1.00f, 0.48f);
        }
        if (elapsed >= 44 && elapsed <= 62) {
            spawnRadialParticles(exX, exY, 7, -13789697, 7.8f);
            // Keeping fireTimer at 2 makes renderCar draw flames for the whole finale.
            cinematicWinner.fireTimer = 2;
            if (elapsed % 2 == 0) screenShake = Math.max(screenShake, 7);
        }

        // A final accent at elapsed 68, after the finale ends.
        if (elapsed == 68) playCinematicAccent(1.00f, 0.40f);
    }

    /**
     * For elapsed 0–56, the position from moveWinnerToward is overwritten by a 14 px circle around
     * the centre target, at 0.7 rad per tick. Every even tick adds a ring of beams; from 58 to 86,
     * explosions land at random arena points on even ticks.
     */
    private void updateBmwVictory(int elapsed, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.34f);

        float firePointX = cinematicWinner.x + cinematicWinner.type.w / 2f;
        float firePointY = cinematicWinner.y + cinematicWinner.type.h / 2f;

        // Close circle with beam bursts, then random explosions across the arena
        if (elapsed <= 56) {
            float angle = elapsed * 0.70f;
            float r = 14;
            cinematicWinner.x = cx + (float) Math.cos(angle) * r;
            cinematicWinner.y = cy + (float) Math.sin(angle) * r;
            cinematicWinner.spinTimer = 8;
            if (elapsed % 2 == 0) {
                // Ring of harmless beams from the BMW
                for (int i = 0; i < 14; i++) {
                    // 0.4487989505128276 is 2π/14, so the 14 beams are evenly spaced around the
                    // circle.
                    float a = (float) (i * 0.4487989505128276);
                    // Zero damage at 5 px per tick; the list is cleared on the next tick, so these
                    // only show as a flash.
                    Projectile p = new Projectile(firePointX, firePointY,
                            (float) Math.cos(a) * 5f, (float) Math.sin(a) * 5f,
                            0, true, -50630);
                    p.life = 10;
                    p.size = 2;
                    projectiles.add(p);
                }
            }
        }
        if (elapsed == 58) playCinematicAccent(1.00f, 1.25f);
        // Random points anywhere in the arena, with shake of at least 14 on each burst.
        if (elapsed >= 58 && elapsed <= 86) {
            if (elapsed % 2 == 0) {
                float rx = arenaX + random.nextFloat() * arenaWidth;
                float ry = arenaY + random.nextFloat() * arenaHeight;
                spawnExplosion(rx, ry, -52463);
                screenShake = Math.max(screenShake, 14);
            }
        }

    }

    private void updateCargoTruckVictory(int elapsed, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.27f);
        // Forced to face left, so backX is the rear of the truck.
        cinematicWinner.direction = Direction2D.LEFT;
        cinematicWinner.facingRight = false;
        float backX = cinematicWinner.x - 3;
        float backY = cinematicWinner.y + cinematicWinner.type.h / 2f;
        // Sparks every other tick and small bursts every fifth tick, from 20 to 44.
        if (elapsed >= 20 && elapsed <= 44) {
            if (elapsed % 2 == 0)
                spawnSparks(backX, backY, -11689, 5);
            if (elapsed % 5 == 0) spawnRadialParticles(backX + 2, backY, 4, -1711285903, 2.0f);
        }
        if (elapsed == 24 || elapsed == 38) playCinematicAccent(0.85f, 0.62f);
        // A single closing burst at 46 with a shake of at least 10.
        if (elapsed == 46) {
            screenShake = Math.max(screenShake, 10);
            spawnRadialParticles(backX + 4, backY, 18, -858806705, 3.8f);
        }
    }

    /**
     * Slides to the centre, then from 12 to 40 circles an ellipse 16 by 13 px around the target.
     * Four bursts follow, at 42, 48, 54 and 60, with flames until 62, and the car faces up after
     * that.
     */
    private void updateLamboVictory(int elapsed, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.40f);
        float wx = cinematicWinner.x + cinematicWinner.type.w / 2f;
        float wy = cinematicWinner.y + cinematicWinner.type.h / 2f;
        if (elapsed >= 12 && elapsed <= 40) {
            cinematicWinner.spinTimer = 8;
            float ang = elapsed * 0.45f;
            cinematicWinner.x = cx + (float) Math.cos(ang) * 16;
            cinematicWinner.y = cy + (float) Math.sin(ang) * 13;
            if (elapsed % 2 == 0)
                spawnSparks(wx, cinematicWinner.y + cinematicWinner.type.h + 2, -1998528288, 5);
        }
        // Each burst combines two particle rings, a shake of at least 12 and an accent sound.
        if (elapsed == 42 || elapsed == 48 || elapsed == 54 || elapsed == 60) {
            spawnRadialParticles(wx, wy, 28, -39407, 6.4f);
            spawnRadialParticles(wx, wy, 12, -1426085325, 4.2f);
            screenShake = Math.max(screenShake, 12);
            playCinematicAccent(0.88f, 1.05f);
        }

        if (elapsed >= 42 && elapsed <= 62) cinematicWinner.fireTimer = 2;
        if (elapsed > 62) cinematicWinner.direction = Direction2D.UP;

    }

    /**
     * jumping stays true from elapsed 0 to 29, so the landing at 30 brings the dust burst, shake
     * 16 and an accent. spinTimer alternates between 1 and 0 every 3 ticks.
     */
    private void updateMonsterVictory(int elapsed, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.33f);
        cinematicWinner.spinTimer = ((elapsed % 6) < 3) ? 1 : 0;
        if (elapsed < 30) cinematicWinner.jumping = true;
        else cinematicWinner.jumping = false;

        if (elapsed == 30) {
            spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 1f, 36, -7505050, 5.0f);
            spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 1f, 14, -1999322203, 3.2f);
            screenShake = 16;
            playCinematicAccent(1.0f, 0.55f);
        }
        // Sparks under the wheels every third tick from 30 to 44.
        if (elapsed >= 30 && elapsed <= 44 && elapsed % 3 == 0) {
            spawnSparks(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 2f, -1433768110, 4);
        }

    }

    /**
     * Always faces right. It wiggles ±11 px sideways from 16 to 30 and hops ±4 px on even ticks
     * from 34 to 50; (elapsed % 6) == 0 picks the upper position.
     */
    private void updateDuneVictory(int elapsed, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.32f);
        cinematicWinner.direction = Direction2D.RIGHT;
        if (elapsed >= 16 && elapsed <= 30) {
            cinematicWinner.spinTimer = 6;
            float side = (float) Math.sin(elapsed * 0.62f) * 11f;
            cinematicWinner.x = cx + side;
            spawnSparks(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 1f, -1431467430, 4);
        }
        if (elapsed >= 34 && elapsed <= 50 && elapsed % 2 == 0) {
            cinematicWinner.y = cy + ((elapsed % 6) == 0 ? -4f : 4f);
            spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h, 3, 1724161638, 1.7f);
        }
        if (elapsed == 52) playCinematicAccent(0.72f, 0.92f);

    }

    /**
     * Does not use moveWinnerToward; the position is set directly around the pivot. Elapsed 0–41
     * is an 18 by 10 px orbit at 0.6 rad per tick. From 42 it flies a 40 by 24 px loop whose angle
     * reaches 2π at elapsed 80, and the facing flips between right and left with each half of the
     * loop.
     */
    private void updateFighterJetVictory(int elapsed, float cx, float cy) {
        float pivotX = cx + cinematicWinner.type.w / 2f;
        float pivotY = cy + cinematicWinner.type.h / 2f;
        // Fast orbit lead-in, then full line loop
        if (elapsed < 42) {
            float ang = elapsed * 0.60f;
            cinematicWinner.x = pivotX + (float) Math.cos(ang) * 18f - (cinematicWinner.type.w / 2f);
            cinematicWinner.y = pivotY + (float) Math.sin(ang) * 10f - (cinematicWinner.type.h / 2f);
            cinematicWinner.spinTimer = 8;
            spawnSparks(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h, -2000101377, 2);

        } else {
            // t reaches 1 after 38 ticks; the remaining ticks carry on past one full loop.
            float t = (elapsed - 42) / 38f;
            float loopAngle = t * (float) (Math.PI * 2f);
            cinematicWinner.x = pivotX + (float) Math.cos(loopAngle) * 40f - (cinematicWinner.type.w / 2f);
            cinematicWinner.y = pivotY + (float) Math.sin(loopAngle) * 24f - (cinematicWinner.type.h / 2f);
            // Force face direction to horizontal travel
            cinematicWinner.direction = (Math.sin(loopAngle) <= 0f) ? Direction2D.RIGHT : Direction2D.LEFT;
            if (elapsed % 2 == 0)
                spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h / 2f, 2, 1723586815, 1.6f);
        }
    }

    /**
     * Spring toward (cx, cy): velocity gains 18% of speed times the offset, then keeps 82%. With
     * speed 0.36 and a 100 px offset, the first tick gives vx = 100*0.36*0.18*0.82 ≈ 5.3 px. The
     * car is then clamped to the arena and its facing updated.
     */
    private void moveWinnerToward(float cx, float cy, float speed) {
        float dx = cx - cinematicWinner.x;
        float dy = cy - cinematicWinner.y;
        cinematicWinner.vx += dx * speed * 0.18f;
        cinematicWinner.vy += dy * speed * 0.18f;
        cinematicWinner.vx *= 0.82f;
        cinematicWinner.vy *= 0.82f;
        cinematicWinner.x += cinematicWinner.vx;
        cinematicWinner.y += cinematicWinner.vy;
        clampToBounds(cinematicWinner);
        updateDirection(cinematicWinner);
    }

    /**
     * Silent while victoryAudioSoloMode is set or when class_310.method_1551(), field_1724 or
     * field_1687 is missing; otherwise passes FIRE_GUN_CAR_SHARK_DRAGON to method_43128 with the
     * given volume and pitch.
     */
    private void playCinematicAccent(float volume, float pitch) {
        if (victoryAudioSoloMode) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        if (IgnorantDriversTwoDeeCarnage.FIRE_GUN_CAR_SHARK_DRAGON != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(), IgnorantDriversTwoDeeCarnage.FIRE_GUN_CAR_SHARK_DRAGON, class_3419.field_15248, volume, pitch);
        }
    }

    /**
     * Pins the winner at the recorded spot with motion and effect timers cleared. After 220 ticks
     * (11 s) it ends the solo audio and moves to GAME_OVER; Enter in pollInput can leave sooner.
     */
    private void updateHeroPose() {
        if (cinematicWinner == null || cinematicLoser == null) {
            victoryAudioSoloMode = false;
            state = GameState.GAME_OVER;
            return;
        }
        heroPoseTimer++;
        cinematicWinner.x = heroWinnerX;
        cinematicWinner.y = heroWinnerY;
        cinematicWinner.vx = 0;
        cinematicWinner.vy = 0;
        cinematicWinner.jumping = false;
        cinematicWinner.spinTimer = 0;
        cinematicWinner.fireTimer = 0;
        // Combined with the even-tick check in spawnAmbientVictoryParticles, this adds one
        // particle every 6 ticks.
        if (heroPoseTimer % 3 == 0) spawnAmbientVictoryParticles();
        if (heroPoseTimer > 220) {
            victoryAudioSoloMode = false;
            state = GameState.GAME_OVER;
        }
    }

    /**
     * Only on even tickCount: adds one rising particle within ±12 by ±9 px of the winner's centre.
     */
    private void spawnAmbientVictoryParticles() {
        if (tickCount % 2 != 0 || cinematicWinner == null) return;
        float ex = cinematicWinner.x + cinematicWinner.type.w / 2f + (random.nextFloat() - 0.5f) * 24f;
        float ey = cinematicWinner.y + cinematicWinner.type.h / 2f + (random.nextFloat() - 0.5f) * 18f;
        particles.add(new Particle(ex, ey, (random.nextFloat() - 0.5f) * 0.6f, -0.4f - random.nextFloat() * 0.4f, -1715742977, 18 + random.nextInt(12)));
    }

    /**
     * Spreads count particles evenly around a circle with up to 0.25 rad of jitter, each at
     * 0.6–1.1 times the speed. Math.max(1, count) avoids a division by zero; a count of 0 adds
     * nothing.
     */
    private void spawnRadialParticles(float x, float y, int count, int color, float speed) {
        for (int i = 0; i < count; i++) {
            float a = (float) (i * (Math.PI * 2.0 / Math.max(1, count)) + random.nextFloat() * 0.25f);
            float pvx = (float) Math.cos(a) * speed * (0.6f + random.nextFloat() * 0.5f);
            float pvy = (float) Math.sin(a) * speed * (0.6f + random.nextFloat() * 0.5f);
            particles.add(new Particle(x, y, pvx, pvy, color, 14 + random.nextInt(14)));
        }
    }

    /**
     * Moves whole points from fractionalDamage into hp and keeps the rest: 1.3 costs 1 HP and
     * leaves 0.3. The cast truncates toward zero.
     */
    private void applyFractionalDamage(Car car) {
        int whole = (int) car.fractionalDamage;
        if (whole != 0) {
            car.hp -= whole;
            car.fractionalDamage -= whole;
        }
    }

    /**
     * Called after each landed hit. The count caps at 8 and the timer restarts at 60, and more
     * sparks appear as the combo grows. From 5 hits the attacker gets at least 25 ticks of boost
     * and 10 of shield.
     */
    private void registerComboHit(Car attacker, float hitX, float hitY) {
        attacker.comboCount = Math.min(8, attacker.comboCount + 1);
        attacker.comboTimer = 60;
        spawnSparks(hitX, hitY, -188, 4 + attacker.comboCount);
        if (attacker.comboCount >= 5) {
            attacker.speedBoostTimer = Math.max(attacker.speedBoostTimer, 25);
            attacker.shieldTimer = Math.max(attacker.shieldTimer, 10);
        }
    }

    /**
     * 1.0 for zero or one hit, otherwise 1 + 0.08 per hit, capped at +0.45: combo 3 gives 1.24,
     * and combo 6 or more gives 1.45.
     */
    private float getComboDamageMultiplier(Car attacker) {
        if (attacker.comboCount <= 1) return 1f;
        return 1f + Math.min(0.45f, attacker.comboCount * 0.08f);
    }

    /**
     * A 16% chance of a random power-up at the hit or kill point, skipped once 5 are out. Unlike
     * spawnPowerUp, it sends nothing over the network.
     */
    private void maybeSpawnChaosPowerUp(float x, float y) {
        if (powerUps.size() >= 5 || random.nextFloat() >= 0.16f) return;
        PowerUpType[] types = PowerUpType.values();
        powerUps.add(new PowerUp(types[random.nextInt(types.length)], x, y));
    }
    /**
     * Local car physics for one tick. Steering adds acceleration scaled by speed, zone and
     * surface; Shift while steering sideways and moving makes a drift. Friction then damps
     * velocity, the car moves, is clamped and pushed out of walls, facing is refreshed, and the
     * weapon and ramp slam are processed.
     */
    private void updatePlayerCar() {
        // Frozen cars cannot steer and keep 45% of their velocity per tick, so a 4 px/tick slide
        // drops below 0.1 after five ticks.
        if (player.frozenTimer > 0) {
            player.jumping = false;
            player.jumpTimer = 0f;
            player.drifting = false;
            player.driftDirection = 0;
            player.driftSmokeTrail = 0;
            player.vx *= 0.45f;
            player.vy *= 0.45f;
            player.x += player.vx;
            player.y += player.vy;
            clampToBounds(player);
            resolveWallCollision(player);
            updateWheelAnimation(player);
            return;
        }

        // The zone multiplier scales acceleration only; friction and traction come from the
        // surface checks.
        float speed = player.getSpeed() * getZoneSpeedMultiplier(player);
        float baseFriction = getSurfaceFriction(player);
        float traction = getSurfaceTraction(player);
        float steerX = 0f, steerY = 0f;
        // Later keys win the facing: holding A and W ends with UP, while A and D together cancel
        // out in steerX.
        if (keyA) {
            steerX -= 1f;
            player.direction = Direction2D.LEFT;
            player.facingRight = false;
        }
        if (keyD) {
            steerX += 1f;
            player.direction = Direction2D.RIGHT;
            player.facingRight = true;
        }
        if (keyW) {
            steerY -= 1f;
            player.direction = Direction2D.UP;
        }
        if (keyS) {
            steerY += 1f;
            player.direction = Direction2D.DOWN;
        }
        // A drift needs Shift, horizontal steering and a combined |vx|+|vy| above 0.3 px per tick.
        boolean driftingNow = keyShift && Math.abs(steerX) > 0.01f && (Math.abs(player.vx) + Math.abs(player.vy) > 0.3f);
        player.drifting = driftingNow;
        player.driftDirection = driftingNow ? ((steerX < 0f) ? -1 : 1) : 0;
        // Drifting raises the steering gain from 0.15 to 0.24 but scales traction by 0.72. With
        // getSpeed 3.0 on plain ground, the gain is 0.45 per tick normally and about 0.52 while
        // drifting.
        float controlMod = driftingNow ? 0.24f : 0.15f;
        float tractionMod = driftingNow ? traction * 0.72f : traction;
        float driftSpeedDamp = driftingNow ? 0.94f : 1f;
        if (steerX != 0f) player.vx += steerX * speed * controlMod * tractionMod;
        if (steerY != 0f) player.vy += steerY * speed * controlMod * tractionMod;

        if (driftingNow) {
            // Push the car sideways relative to its heading
            float mag = (float) Math.sqrt(player.vx * player.vx + player.vy * player.vy);
            if (mag > 0.001f) {
                float ux = player.vx / mag;
                float uy = player.vy / mag;
                // (px, py) is the velocity direction turned 90°, with driftDirection choosing the
                // side. slip is 0.11 plus up to 0.18 more, so pure sideways steering pushes 21% of
                // the current speed sideways each tick.
                float px = -uy * player.driftDirection;
                float py = ux * player.driftDirection;
                float slip = 0.11f + Math.min(0.18f, Math.abs(steerX) * 0.10f + Math.abs(steerY) * 0.04f);
                player.vx += px * mag * slip;
                player.vy += py * mag * slip;
            }
            // Friction drops to 90% of normal and velocity is scaled by 0.94, so a drift sheds
            // speed.
            baseFriction *= 0.90f;
            traction = Math.max(0.55f, traction * 0.75f);
            player.vx *= driftSpeedDamp;
            player.vy *= driftSpeedDamp;
            // Builds the smoke budget that spawnDriftSmoke spends once the drift ends.
            player.driftSmokeTrail = Math.min(8, player.driftSmokeTrail + 2);
            spawnDriftSmoke(player, 1.0f + Math.abs(steerX) * 0.65f + Math.abs(steerY) * 0.35f);
        } else if (player.driftSmokeTrail > 0) {
            // After a drift the remaining smoke fades out, at least a quarter as strong, one
            // budget point per tick.
            spawnDriftSmoke(player, Math.max(0.25f, player.driftSmokeTrail / 8f));
            player.driftSmokeTrail--;
        }
        // Boost pads give a few sparks every 8th tick as a visual cue.
        if (isInBoostZone(player) && (tickCount % 8 == 0)) {
            spawnSparks(player.x + player.type.w / 2f, player.y + player.type.h / 2f, -11141121, 3);
        }
        // Jumping is never kept across ticks for the local car.
        player.jumping = false;
        player.jumpTimer = 0;
        // Ice spray only when moving faster than 1.1 px per tick, on every third tick.
        if (isInFrostZone(player) && (Math.abs(player.vx) + Math.abs(player.vy) > 1.1f) && (tickCount % 3 == 0)) {
            spawnSparks(player.x + player.type.w / 2f, player.y + player.type.h + 1f, -1431646994, 2);
        }

        // Friction is applied after acceleration, so plain ground (0.88) settles where gain equals
        // loss: v = 0.88(v+g), so v ≈ 7.3g. A gain of 0.45 gives about 3.3 px per tick.
        player.vx *= baseFriction;
        player.vy *= baseFriction;

        player.x += player.vx;
        player.y += player.vy;

        // Arena bounds first, then walls, so a wall next to the edge cannot push the car outside.
        clampToBounds(player);
        resolveWallCollision(player);
        updateWheelAnimation(player);

        // When nearly stopped, the key held decides the facing so the car turns on the spot.
        if ((Math.abs(player.vx) + Math.abs(player.vy)) < 0.05f) {
            if (keyW) player.direction = Direction2D.UP;
            else if (keyS) player.direction = Direction2D.DOWN;
            else if (keyA) player.direction = Direction2D.LEFT;
            else if (keyD) player.direction = Direction2D.RIGHT;
        }

        // Without keys, the facing follows the dominant axis of velocity.
        if (!keyW && !keyS && !keyA && !keyD) {
            updateDirection(player);
        }
        // facingRight is kept in line with direction after every update.
        player.facingRight = (player.direction == Direction2D.RIGHT);

        // The laser type fires its beam on left-button hold instead of bullets.
        if (player.type == VehicleType.BMW) {
            updatePlayerBmwLaser();
        } else if (mouseHeld && player.shootCooldown <= 0) {
            playerShoot();
        }

        // Resolves this car's pending ramp slam against the opponent.
        handleRampSlam(player, ai);
    }

    /**
     * Picks the dominant axis of velocity; below 0.05 combined speed the facing is left alone, and
     * equal components choose the vertical axis.
     */
    private void updateDirection(Car car) {
        float adx = Math.abs(car.vx);
        float ady = Math.abs(car.vy);
        
        if (adx + ady < 0.05f) return;
        
        if (adx > ady) {
            car.direction = car.vx > 0 ? Direction2D.RIGHT : Direction2D.LEFT;
        } else {
            car.direction = car.vy > 0 ? Direction2D.DOWN : Direction2D.UP;
        }
        car.facingRight = (car.direction == Direction2D.RIGHT);
    }

    /**
     * Skipped for the jet. Below 0.04 px per tick the spin stops at once; otherwise it eases 45%
     * per tick toward 7.5 times the speed. From 0 at speed 2 it goes to 6.75, then 10.46.
     */
    private void updateWheelAnimation(Car car) {
        if (car == null || car.type == VehicleType.FIGHTER_JET) return;
        float speedMag = (float) Math.sqrt(car.vx * car.vx + car.vy * car.vy);
        if (speedMag < 0.04f) {
            car.wheelRotationSpeed = 0;
            return;
        }
        float targetSpeed = speedMag * 7.5f;
        car.wheelRotationSpeed = car.wheelRotationSpeed * 0.55f + targetSpeed * 0.45f;
        car.wheelRotation += car.wheelRotationSpeed;
    }

    /**
     * Intensity is clamped to 0.2–2.0, and the count is intensity times 3 (high quality) or 1.6,
     * kept to 1–6: intensity 1.65 gives 4 puffs or 2. Puffs alternate sides of the centre, start
     * just below half the car's height, drift up, and lean against the car's motion.
     */
    private void spawnDriftSmoke(Car car, float intensity) {
        if (car == null || car.type == VehicleType.FIGHTER_JET) return;
        float clampedIntensity = Math.max(0.2f, Math.min(2.0f, intensity));
        int count = Math.max(1, Math.min(6, (int) (clampedIntensity * (highQualityGraphics ? 3.0f : 1.6f))));
        float centerX = car.x + car.type.w / 2f;
        float rearOffsetY = car.type.h / 2f + 1.5f;

        for (int i = 0; i < count; i++) {
            float side = (i % 2 == 0 ? -1f : 1f) * (car.type.w * 0.24f + random.nextFloat() * 2.0f);
            float px = centerX + side;
            float py = car.y + rearOffsetY + random.nextFloat() * 2.0f;
            float vx = (random.nextFloat() - 0.5f) * 0.35f - car.vx * 0.08f;
            float vy = -0.08f - random.nextFloat() * 0.22f - car.vy * 0.02f;
            // Smoke is a grey lightened by up to 45% toward white.
            int smoke = mixColor(0xFFBFC5CB, 0xFFFFFFFF, random.nextFloat() * 0.45f);
            particles.add(new Particle(px, py, vx, vy, smoke, 10 + random.nextInt(highQualityGraphics ? 16 : 10)));
        }
    }

    /**
     * Strict overlap of the car's hitbox with any frost zone; touching edges do not count.
     */
    private boolean isInFrostZone(Car car) {
        for (HazardZone z : frostZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) {
                return true;
            }
        }
        return false;
    }

    /**
     * Share of velocity kept per tick: swamp 0.82 beats frost 0.965, then the FROST map floor
     * 0.935, otherwise 0.88. Higher means more sliding.
     */
    private float getSurfaceFriction(Car car) {
        if (isInSwampZone(car)) return 0.82f;
        if (isInFrostZone(car)) return 0.965f;
        if (activeMap == MapType.FROST) return 0.935f;
        return 0.88f;
    }

    /**
     * Scales how much steering becomes acceleration: 0.82 in frost zones, 0.92 anywhere on the
     * FROST map, otherwise 1.
     */
    private float getSurfaceTraction(Car car) {
        if (isInFrostZone(car)) return 0.82f;
        if (activeMap == MapType.FROST) return 0.92f;
        return 1.0f;
    }

    /**
     * Same strict overlap test as isInFrostZone, over the swamp list; the NEODRAGON border strips
     * count as swamp here.
     */
    private boolean isInSwampZone(Car car) {
        for (HazardZone z : swampZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first overlapping zone's multiplier, checking swamp, then frost, then boost;
     * overlapping zones do not stack.
     */
    private float getZoneSpeedMultiplier(Car car) {
        for (HazardZone z : swampZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) return z.speedMult;
        }
        for (HazardZone z : frostZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) return z.speedMult;
        }
        for (HazardZone z : boostZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) return z.speedMult;
        }
        return 1.0f;
    }

    /**
     * Used only for the boost-pad sparks; the speed effect comes from getZoneSpeedMultiplier.
     */
    private boolean isInBoostZone(Car car) {
        for (HazardZone z : boostZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) return true;
        }
        return false;
    }

    /**
     * Aims from the car centre at the cursor, with the distance floored at 1 so a cursor on the
     * centre still gives a finite direction. With minigun ammo: 17.2 px per tick and 4 damage.
     * Otherwise 16 px per tick (15.6 for TRUCK) and the vehicle's own damage.
     */
    private void playerShoot() {
        float cx = player.x + player.type.w / 2f;
        float cy = player.y + player.type.h / 2f;
        float dx = (float) curMouseX - cx;
        float dy = (float) curMouseY - cy;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        if (dist < 1f) dist = 1f;
        float nx = dx / dist, ny = dy / dist;

        if (player.minigunAmmo > 0) {
            float spread = (random.nextFloat() - 0.5f) * 0.24f;
            float minigunSpeed = 17.2f;
            Projectile shot = new Projectile(cx, cy, nx * minigunSpeed + spread, ny * minigunSpeed + spread, 4, true, 0xFFFFC266);
            configureProjectileByVehicle(shot, player.type);
            // Every shot fired while frost is armed carries it; the first hit uses it up.
            shot.frostShot = player.frostPowerTimer > 0;
            projectiles.add(shot);
            player.minigunAmmo--;
            player.minigunHeat += 2;
            player.shootCooldown = SHOOT_COOLDOWN_TICKS;
            // Overheating empties the remaining rounds.
            if (player.minigunHeat > 60) {
                player.minigunAmmo = 0;
                player.minigunHeat = 0;
            }
        } else {
            float projSpeed = (player.type == VehicleType.BMW ? 7f : player.type == VehicleType.TRUCK ? 5.6f : 6f) + BASE_PROJECTILE_SPEED_BONUS;
            Projectile shot = new Projectile(cx, cy, nx * projSpeed, ny * projSpeed, player.type.damage, true, 0xFFFFC266);
            configureProjectileByVehicle(shot, player.type);
            shot.frostShot = player.frostPowerTimer > 0;
            projectiles.add(shot);
            player.shootCooldown = SHOOT_COOLDOWN_TICKS;
        }
        // The gun sound plays two ticks later, when updateSoundEffects sees the timer at 1.
        gunSoundTimer = 3;
    }

    /**
     * Hold-to-fire beam for the laser type. Holding left starts 100 ticks of beam when the
     * cooldown is clear; releasing early or running out starts the 60-tick cooldown. While active,
     * the aim follows the cursor, and every 4th tick a 190 px line test deals 3 HP without combo
     * scaling.
     */
    private void updatePlayerBmwLaser() {
        if (player == null || player.type != VehicleType.BMW) return;

        if (bmwLaserActiveTicks > 0) {
            // Letting go ends the beam at once and still costs the full cooldown.
            if (!mouseHeld) {
                bmwLaserActiveTicks = 0;
                bmwLaserCooldownTicks = BMW_LASER_COOLDOWN_TICKS;
                return;
            }

            float cx = player.x + player.type.w / 2f;
            float cy = player.y + player.type.h / 2f;
            float[] aim = resolveAim(cx, cy, curMouseX, curMouseY);
            bmwLaserAimX = aim[0];
            bmwLaserAimY = aim[1];

            // At most 25 checks in a full 100-tick hold, so at most 75 damage.
            if (tickCount % 4 == 0) {
                float laserRange = 190f;
                if (lineHitsCar(cx, cy, bmwLaserAimX, bmwLaserAimY, ai, laserRange)) {
                    if (ai.shieldTimer <= 0) {
                        ai.hp -= 3;
                        spawnSparks(ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f, 0xFF6FC8FF, 4);
                        registerComboHit(player, ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f);
                        // Frost rides on the first beam hit that lands.
                        if (player.frostPowerTimer > 0) {
                            applyFrostImpact(ai);
                            player.frostPowerTimer = 0;
                        }
                    }
                }
            }

            bmwLaserActiveTicks--;
            if (bmwLaserActiveTicks <= 0) {
                bmwLaserCooldownTicks = BMW_LASER_COOLDOWN_TICKS;
            }
            return;
        }

        // The beam starts on the tick after the button is held with no cooldown left.
        if (mouseHeld && bmwLaserCooldownTicks <= 0) {
            bmwLaserActiveTicks = BMW_LASER_MAX_TICKS;
        } else if (mouseHeld && bmwLaserCooldownTicks > 0 && tickCount % 12 == 0) {
            spawnSparks(player.x + player.type.w / 2f, player.y + player.type.h / 2f, 0x6677D7FF, 2);
        }
    }

    /**
     * Checks both directions each tick; each call returns early unless its source is the laser
     * type with time left.
     */
    private void updateSuperLasers() {
        updateSuperLaserFor(player, ai, true);
        updateSuperLaserFor(ai, player, false);
    }

    /**
     * The aim source depends on who fires: the local cursor, the remote player's sent aim, or, for
     * the offline AI, the target's centre. Hits are tested every 40 ticks of the timer along 230
     * px for 10 HP each without combo scaling, so a full laser deals at most 30.
     */
    private void updateSuperLaserFor(Car source, Car target, boolean localPlayerSource) {
        if (source == null || target == null) return;
        if (source.type != VehicleType.BMW || source.superLaserTimer <= 0) return;

        float sx = source.x + source.type.w / 2f;
        float sy = source.y + source.type.h / 2f;

        if (localPlayerSource) {
            float[] aim = resolveAim(sx, sy, curMouseX, curMouseY);
            source.superLaserAimX = aim[0];
            source.superLaserAimY = aim[1];
        } else if (matchType == MatchType.ONLINE) {
            float[] aim = resolveAim(sx, sy, remoteMouseX, remoteMouseY);
            source.superLaserAimX = aim[0];
            source.superLaserAimY = aim[1];
        } else {
            float tx = target.x + target.type.w / 2f;
            float ty = target.y + target.type.h / 2f;
            float[] aim = resolveAim(sx, sy, tx, ty);
            source.superLaserAimX = aim[0];
            source.superLaserAimY = aim[1];
        }

        if (source.superLaserSoundTimer <= 0) {
            playSuperLaserSound();
            source.superLaserSoundTimer = 16;
        }
        if (source.superLaserSoundTimer > 0) source.superLaserSoundTimer--;

        float laserRange = 230f;
        if (source.superLaserTimer % 40 == 0) {
            if (lineHitsCar(sx, sy, source.superLaserAimX, source.superLaserAimY, target, laserRange)) {
                if (target.shieldTimer <= 0) {
                    target.hp -= BMW_SUPER_LASER_TICK_DAMAGE;
                    spawnExplosion(target.x + target.type.w / 2f, target.y + target.type.h / 2f, 0xFF55D9FF);
                    registerComboHit(source, target.x + target.type.w / 2f, target.y + target.type.h / 2f);
                }
            }
        }

        if (source.superLaserTimer % 3 == 0) {
            spawnSparks(sx, sy, 0xAA4EDFFF, 2);
        }
        source.superLaserTimer--;
    }

    private void playSuperLaserSound() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.HEAVY_BEAM_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(), IgnorantDriversTwoDeeCarnage.HEAVY_BEAM_SFX, class_3419.field_15248, 0.6f, 1.0f);
        }
    }

    /**
     * Projects the target's centre onto the aim ray; dx, dy must be a unit vector. It hits if the
     * projection is within 0..length and the closest point is within 65% of the car's width and
     * height on each axis. A 22x11 target 100 px along the ray and 5 px off it is hit, since 5 <
     * 7.15.
     */
    private boolean lineHitsCar(float sx, float sy, float dx, float dy, Car target, float length) {
        float tx = target.x + target.type.w / 2f;
        float ty = target.y + target.type.h / 2f;
        float relX = tx - sx;
        float relY = ty - sy;
        float proj = relX * dx + relY * dy;
        if (proj < 0f || proj > length) return false;
        float closestX = sx + dx * proj;
        float closestY = sy + dy * proj;
        float distX = Math.abs(closestX - tx);
        float distY = Math.abs(closestY - ty);
        return distX < target.type.w * 0.65f && distY < target.type.h * 0.65f;
    }

    // ── AI ─────────────────────────────────────────────────────────────────────
    private void updateAI() {
        // Offline, every 20–49 ticks the AI picks a target point, then accelerates toward it with
        // a 0.12 gain. It shoots when in range, uses the laser or ramp ability at random, and
        // resolves its ramp slam. Online, control passes to updateRemoteOpponent.
        if (matchType == MatchType.ONLINE) {
            updateRemoteOpponent();
            return;
        }

        // A frozen AI only slides and slows down, the same as a frozen player.
        if (ai.frozenTimer > 0) {
            ai.jumping = false;
            ai.jumpTimer = 0;
            ai.drifting = false;
            ai.driftDirection = 0;
            ai.driftSmokeTrail = 0;
            ai.vx *= 0.45f;
            ai.vy *= 0.45f;
            ai.x += ai.vx; ai.y += ai.vy;
            clampToBounds(ai);
            resolveWallCollision(ai);
            updateWheelAnimation(ai);
            return;
        }

        aiActionTimer--;
        if (aiActionTimer <= 0) {
            aiActionTimer = 20 + random.nextInt(30);
            float dx = player.x - ai.x, dy = player.y - ai.y;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);

            // Below 30% HP and within 80 px, it heads for a point half the separation further away
            // from the player.
            if (ai.hp < ai.type.maxHp * 0.3f && dist < 80) {
                aiTargetX = ai.x - dx * 0.5f;
                aiTargetY = ai.y - dy * 0.5f;
            } else if (dist > 120) {
                aiTargetX = player.x + (random.nextFloat() - 0.5f) * 40;
                aiTargetY = player.y + (random.nextFloat() - 0.5f) * 40;
            } else {
                // At middle range, it wanders to a point within ±40 px of its own position.
                aiTargetX = ai.x + (random.nextFloat() - 0.5f) * 80;
                aiTargetY = ai.y + (random.nextFloat() - 0.5f) * 80;
            }
        }

        float speed = ai.getSpeed() * getZoneSpeedMultiplier(ai);
        float friction = getSurfaceFriction(ai);
        float traction = getSurfaceTraction(ai);

        float dx = aiTargetX - ai.x, dy = aiTargetY - ai.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        // Within 2 px of the target no acceleration is added, so velocity just decays there.
        if (dist > 2f) {
            ai.vx += (dx / dist) * speed * 0.12f * traction;
            ai.vy += (dy / dist) * speed * 0.12f * traction;
        }

        if (isInFrostZone(ai) && (Math.abs(ai.vx) + Math.abs(ai.vy) > 1.1f) && tickCount % 4 == 0) {
            spawnSparks(ai.x + ai.type.w / 2f, ai.y + ai.type.h + 1f, 0xAAAACCEE, 1);
        }

        ai.drifting = false;
        ai.driftDirection = 0;
        if (ai.driftSmokeTrail > 0) {
            ai.driftSmokeTrail--;
        }

        ai.vx *= friction;
        ai.vy *= friction;
        ai.x += ai.vx; ai.y += ai.vy;
        clampToBounds(ai);
        resolveWallCollision(ai);
        updateWheelAnimation(ai);

        // When nearly stopped, it faces its target point.
        if (Math.abs(ai.vx) + Math.abs(ai.vy) < 0.05f) {
            if (Math.abs(dx) > Math.abs(dy)) ai.direction = dx > 0 ? Direction2D.RIGHT : Direction2D.LEFT;
            else ai.direction = dy > 0 ? Direction2D.DOWN : Direction2D.UP;
        }
        updateDirection(ai);

        ai.jumping = false;
        ai.jumpTimer = 0;

        // Fires when the top-left corners are 1–200 px apart. The laser type has a 1-in-35 chance
        // per ready shot of starting its super laser instead, which also uses up the shot
        // cooldown.
        if (ai.shootCooldown <= 0) {
            float adx = player.x - ai.x, ady = player.y - ai.y;
            float adist = (float) Math.sqrt(adx * adx + ady * ady);
            if (adist > 1f && adist < 200) {
                if (ai.type == VehicleType.BMW && ai.abilityCooldown <= 0 && random.nextInt(35) == 0) {
                    ai.superLaserTimer = BMW_SUPER_LASER_DURATION_TICKS;
                    ai.superLaserSoundTimer = 0;
                    ai.superLaserAimX = adx / adist;
                    ai.superLaserAimY = ady / adist;
                    ai.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS;
                    spawnRadialParticles(ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f, 16, 0xAA4BE9FF, 2.6f);
                } else {
                    float nx = adx / adist, ny = ady / adist;
                    float spread = (random.nextFloat() - 0.5f) * 0.22f;
                    // AI shots are 0.2 px per tick slower than the player's: 15.8 base, 15.4 for
                    // TRUCK, and a little spread.
                    float projSpeed = (ai.type == VehicleType.BMW ? 6.8f : ai.type == VehicleType.TRUCK ? 5.4f : 5.8f) + BASE_PROJECTILE_SPEED_BONUS;
                    Projectile shot = new Projectile(ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f, nx * projSpeed + spread, ny * projSpeed + spread, ai.type.damage, false, 0xFFFFC266);
                    configureProjectileByVehicle(shot, ai.type);
                    projectiles.add(shot);
                }
                ai.shootCooldown = SHOOT_COOLDOWN_TICKS;
                gunSoundTimer = 3;
            }
        }

        // A 1-in-120 chance per tick to arm the monster truck's slam once its ability is ready.
        if (ai.type == VehicleType.MONSTER_TRUCK && ai.abilityCooldown <= 0 && random.nextInt(120) == 0) {
            ai.rampActive = true;
            ai.rampTimer = 25;
            ai.abilityCooldown = UNIVERSAL_ABILITY_COOLDOWN_TICKS;
        }

        handleRampSlam(ai, player);
    }

    /**
     * Online opponent. It first reconciles ai with the last reported state: it snaps when more
     * than 14 px off, otherwise closes 82% of the gap, and adopts the reported velocity, facing,
     * HP and lives. The held keys then drive only the drift visuals; the reported position, not
     * local physics, moves the car.
     */
    private void updateRemoteOpponent() {
        if (remoteStateValid) {
            float dx = remoteStateX - ai.x;
            float dy = remoteStateY - ai.y;
            float distSq = dx * dx + dy * dy;
            // 14 px squared; beyond that, easing would lag too far, so the car jumps.
            if (distSq > (14f * 14f)) {
                ai.x = remoteStateX;
                ai.y = remoteStateY;
            } else {
                ai.x += dx * 0.82f;
                ai.y += dy * 0.82f;
            }
            ai.vx = remoteStateVx;
            ai.vy = remoteStateVy;
            ai.direction = remoteStateDirection;
            ai.facingRight = ai.direction == Direction2D.RIGHT;
            // Negative values are the no-data sentinel and are not applied.
            if (remoteStateHp >= 0) ai.hp = remoteStateHp;
            if (remoteStateLives >= 0) ai.lives = remoteStateLives;
        }

        // A freeze applied locally can still slide the car between reported states.
        if (ai.frozenTimer > 0) {
            ai.jumping = false;
            ai.jumpTimer = 0;
            ai.drifting = false;
            ai.driftDirection = 0;
            ai.driftSmokeTrail = 0;
            ai.vx *= 0.45f;
            ai.vy *= 0.45f;
            ai.x += ai.vx;
            ai.y += ai.vy;
            clampToBounds(ai);
            resolveWallCollision(ai);
            updateWheelAnimation(ai);
            return;
        }

        ai.jumping = false;
        ai.jumpTimer = 0;

        float rSteerX = 0f;
        float rSteerY = 0f;
        if (remoteA) rSteerX -= 1f;
        if (remoteD) rSteerX += 1f;
        if (remoteW) rSteerY -= 1f;
        if (remoteS) rSteerY += 1f;
        // Same drift rule as the player, from the opponent's keys.
        boolean remoteDrifting = remoteShift && Math.abs(rSteerX) > 0.01f && (Math.abs(ai.vx) + Math.abs(ai.vy) > 0.3f);
        ai.drifting = remoteDrifting;
        ai.driftDirection = !remoteDrifting ? 0 : (rSteerX < 0 ? -1 : 1);
        if (remoteDrifting) {
            ai.driftSmokeTrail = Math.min(8, ai.driftSmokeTrail + 2);
            spawnDriftSmoke(ai, 0.85f + Math.abs(rSteerX) * 0.65f + Math.abs(rSteerY) * 0.35f);
        } else if (ai.driftSmokeTrail > 0) {
            spawnDriftSmoke(ai, Math.max(0.2f, ai.driftSmokeTrail / 8f));
            ai.driftSmokeTrail--;
        }

        // Keeps the reported position inside this client's arena and walls.
        clampToBounds(ai);
        resolveWallCollision(ai);
        updateWheelAnimation(ai);

        // Shots for the opponent are created locally from their held mouse and aim.
        if (remoteMouseHeld && ai.shootCooldown <= 0) {
            remoteShoot();
        }
        // The latch is cleared before use, so a blocked ability is not retried automatically.
        if (remoteRightQueued) {
            remoteRightQueued = false;
            attemptAbilityFor(ai, player, remoteMouseX, remoteMouseY);
        }
        handleRampSlam(ai, player);
    }

    // Inputs within ±1.2 are taken as a direction vector, larger ones as a screen point.
    private float[] resolveAim(float cx, float cy, double inputX, double inputY) {
        float nx;
        float ny;

        // Direction input is normalised, and a near-zero vector falls back to pointing right:
        // (0.6, 0.8) stays as it is, and (0, 0) becomes (1, 0).
        if (Math.abs(inputX) <= 1.2 && Math.abs(inputY) <= 1.2) {
            nx = (float) inputX;
            ny = (float) inputY;
            float nDist = (float) Math.sqrt(nx * nx + ny * ny);
            if (nDist < 0.01f) {
                nx = 1f;
                ny = 0f;
            } else {
                nx /= nDist;
                ny /= nDist;
            }
        } else {
            // Point input gives the direction from the car centre, with the distance floored at 1.
            float dx = (float) inputX - cx;
            float dy = (float) inputY - cy;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist < 1f) dist = 1f;
            nx = dx / dist;
            ny = dy / dist;
        }

        return new float[]{nx, ny};
    }

    /**
     * Mirror of playerShoot for the opponent, aimed through resolveAim from the remote aim; its
     * shots have fromPlayer false, so they can hit only the local player.
     */
    private void remoteShoot() {
        float cx = ai.x + ai.type.w / 2.0f;
        float cy = ai.y + ai.type.h / 2.0f;
        float[] aim = resolveAim(cx, cy, remoteMouseX, remoteMouseY);
        float nx = aim[0];
        float ny = aim[1];

        if (ai.minigunAmmo > 0) {
            float spread = (random.nextFloat() - 0.5f) * 0.24f;
            float minigunSpeed = 17.2f;
            Projectile p = new Projectile(cx, cy, nx * minigunSpeed + spread, ny * minigunSpeed + spread, 4, false, 0xFFFFC266);
            configureProjectileByVehicle(p, ai.type);
            p.frostShot = ai.frostPowerTimer > 0;
            projectiles.add(p);
            ai.minigunAmmo--;
            ai.minigunHeat += 2;
            ai.shootCooldown = SHOOT_COOLDOWN_TICKS;
            if (ai.minigunHeat > 60) { ai.minigunAmmo = 0; ai.minigunHeat = 0; }
        } else {
            float projSpeed = (ai.type == VehicleType.BMW ? 7.0f : (ai.type == VehicleType.TRUCK ? 5.6f : 6.0f)) + BASE_PROJECTILE_SPEED_BONUS;
            Projectile p = new Projectile(cx, cy, nx * projSpeed, ny * projSpeed, ai.type.damage, false, 0xFFFFC266);
            configureProjectileByVehicle(p, ai.type);
            p.frostShot = ai.frostPowerTimer > 0;
            projectiles.add(p);
            ai.shootCooldown = SHOOT_COOLDOWN_TICKS;
        }
        gunSoundTimer = 3;
    }

    /**
     * Gives every shot the same 3 px size, 5 by 2 shape and colour set; the type argument is only
     * checked for null.
     */
    private void configureProjectileByVehicle(Projectile p, VehicleType type) {
        if (p == null || type == null) {
            return;
        }
        p.size = 3;
        p.bulletLength = 5;
        p.bulletWidth = 2;
        p.bodyColor = 0xFFF4C77E;
        p.tipColor = 0xFFD99B4D;
        p.casingColor = 0xFF1A130B;
    }

    /**
     * Draws along the velocity direction (nx, ny), with (px, py) perpendicular; a stationary shot
     * is drawn pointing right. Missiles are drawn pixel by pixel from 4 behind to 4 ahead of the
     * centre, with fins and a three-pixel flame. Bullets are three small blocks: casing 2.2 px
     * behind, body at the centre, tip 2.2 px ahead.
     */
    private void renderDetailedBullet(class_332 ctx, Projectile p) {
        float speedLen = (float) Math.sqrt(p.vx * p.vx + p.vy * p.vy);
        float nx = speedLen > 0.0001f ? p.vx / speedLen : 1.0f;
        float ny = speedLen > 0.0001f ? p.vy / speedLen : 0.0f;
        float px = -ny;
        float py = nx;

        int cx = Math.round(p.x);
        int cy = Math.round(p.y);
        // A colour of 0 falls back to the shot's own colour, a darker copy of it, or a fixed
        // casing colour.
        int coreColor = p.bodyColor != 0 ? p.bodyColor : p.color;
        int tipColor = p.tipColor != 0 ? p.tipColor : adjustBrightness(coreColor, 0.90f);
        int tailColor = p.casingColor != 0 ? p.casingColor : 0xFF1A130B;

        if (p.missileVisual) {
            int noseStart = 2;
            int bodyBack = -4;
            int bodyFront = 4;
            for (int i = bodyBack; i <= bodyFront; i++) {
                float bx = p.x + nx * i;
                float by = p.y + ny * i;
                int color = (i >= noseStart) ? tipColor : coreColor;
                // The missile body is 3 px wide from 1 behind to 2 ahead of the centre and 1 px
                // elsewhere.
                int half = (i >= -1 && i <= 2) ? 1 : 0;
                for (int s = -half; s <= half; s++) {
                    int pxl = Math.round(bx + px * s);
                    int pyl = Math.round(by + py * s);
                    ctx.method_25294(pxl, pyl, pxl + 1, pyl + 1, color);
                }
            }
            int finBase = -1;
            for (int f = 1; f <= 2; f++) {
                int fx1 = Math.round(p.x + nx * finBase + px * f);
                int fy1 = Math.round(p.y + ny * finBase + py * f);
                int fx2 = Math.round(p.x + nx * finBase - px * f);
                int fy2 = Math.round(p.y + ny * finBase - py * f);
                ctx.method_25294(fx1, fy1, fx1 + 1, fy1 + 1, tailColor);
                ctx.method_25294(fx2, fy2, fx2 + 1, fy2 + 1, tailColor);
            }
            // The flame alternates between two colours every 2 ticks.
            int flame = (tickCount % 4 < 2) ? 0xFFFFAE32 : 0xFFFF6B1C;
            for (int i = 0; i < 3; i++) {
                int fx = Math.round(p.x - nx * (5 + i));
                int fy = Math.round(p.y - ny * (5 + i));
                ctx.method_25294(fx, fy, fx + 1, fy + 1, flame);
            }
            return;
        }

        int backX = Math.round(p.x - nx * 2.2f);
        int backY = Math.round(p.y - ny * 2.2f);
        int frontX = Math.round(p.x + nx * 2.2f);
        int frontY = Math.round(p.y + ny * 2.2f);
        int sideX = Math.round(px);
        int sideY = Math.round(py);

        // Задняя гильза/снаряд без коробки.
        ctx.method_25294(backX - sideX, backY - sideY, backX + sideX + 1, backY + sideY + 1, tailColor);
        // Основная медная часть тела пули.
        ctx.method_25294(cx - sideX, cy - sideY, cx + sideX + 1, cy + sideY + 1, coreColor);
        // Головка пули.
        ctx.method_25294(frontX - sideX, frontY - sideY, frontX + sideX + 1, frontY + sideY + 1, tipColor);
    }

    /**
     * Counts down an armed slam and resolves it on the tick rampTimer reaches 0. Centres within 18
     * px take a quarter of max HP times the combo multiplier plus 80 ticks of burning; within 55
     * px, 10 times the multiplier. A shielded target takes nothing, and the slam is disarmed
     * either way. A 120-HP target at combo 0 takes 30 from a close hit.
     */
    private void handleRampSlam(Car att, Car def) {
        if (!att.rampActive) return;
        att.rampTimer--;
        if (att.rampTimer <= 0) {
            float dx = att.x + att.type.w / 2.0f - (def.x + def.type.w / 2.0f);
            float dy = att.y + att.type.h / 2.0f - (def.y + def.type.h / 2.0f);
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist < 18f && def.shieldTimer <= 0) {
                int dealt = (int) ((def.type.maxHp / 4.0f) * getComboDamageMultiplier(att));
                def.hp -= dealt;
                def.fireTimer = 80;
                spawnExplosion(def.x + def.type.w / 2.0f, def.y + def.type.h / 2.0f, 0xFFFF6600);
                screenShake = 10;
                registerComboHit(att, def.x + def.type.w / 2.0f, def.y + def.type.h / 2.0f);
            } else if (dist < 55f && def.shieldTimer <= 0) {
                int dealt = Math.round(10f * getComboDamageMultiplier(att));
                def.hp -= dealt;
                spawnSparks(def.x + def.type.w / 2.0f, def.y + def.type.h / 2.0f, 0xFFFFAA00, 10);
                registerComboHit(att, def.x + def.type.w / 2.0f, def.y + def.type.h / 2.0f);
            }
            att.rampActive = false;
        }
    }

    /**
     * Per tick: homing steering, movement, expiry or leaving the arena, walls, then a hit on the
     * opposing car, which is skipped while it is jumping. Only player shots can hit mobs. Every
     * removal is followed by continue or break, so a shot is removed at most once.
     */
    private void updateProjectiles() {
        Iterator<Projectile> it = projectiles.iterator();
        while(it.hasNext()) {
            Projectile p = it.next();

            // Blends 14% toward a 3.2 px per tick velocity aimed at the target's centre. A missile
            // moving right at 2.6 toward a target straight above has vx 2.24 and vy -0.45 after
            // one tick.
            if (p.homing) {
                Car target = p.fromPlayer ? ai : player;
                float tx = target.x + target.type.w / 2.0f;
                float ty = target.y + target.type.h / 2.0f;
                float dx = tx - p.x;
                float dy = ty - p.y;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist > 0.01f) {
                    float desiredVx = (dx / dist) * 3.2f;
                    float desiredVy = (dy / dist) * 3.2f;
                    p.vx = p.vx * 0.86f + desiredVx * 0.14f;
                    p.vy = p.vy * 0.86f + desiredVy * 0.14f;
                }
            }

            p.x += p.vx;
            p.y += p.vy;
            p.life--;

            // Leaving the arena rectangle or running out of life removes the shot with no effect.
            if (p.x < arenaX || p.x > arenaX + arenaWidth || p.y < arenaY || p.y > arenaY + arenaHeight || p.life <= 0) {
                it.remove();
                continue;
            }

            // Стены
            boolean hitWall = false;
            // The shot's point is tested against each wall, edges included.
            for (Wall w : walls) {
                if (p.x >= w.x && p.x <= w.x + w.w && p.y >= w.y && p.y <= w.y + w.h) {
                    hitWall = true;
                    break;
                }
            }
            if (hitWall) {
                spawnSparks(p.x, p.y, p.color, 3);
                it.remove();
                continue;
            }

            // Попадание по машинам
            if (p.fromPlayer) {
                if (!ai.jumping && hitCar(p, ai)) {
                    if (ai.shieldTimer <= 0) {
                        // Homing missiles deal fixed damage; other shots are scaled by the
                        // shooter's combo multiplier.
                        int dealt = p.homing ? p.damage : Math.round(p.damage * getComboDamageMultiplier(player));
                        ai.hp -= dealt;
                        if (p.homing) {
                            spawnExplosion(p.x, p.y, 0xFFFF5A2A);
                            screenShake = Math.max(screenShake, 12);
                            playMissileExplosionSound();
                        } else {
                            spawnSparks(p.x, p.y, 0xFFFFAA00, 5);
                        }
                        registerComboHit(player, p.x, p.y);
                        // A frost hit freezes the target and uses up the shooter's frost, even if
                        // applyFrostImpact finds no effect.
                        if (p.frostShot) {
                            applyFrostImpact(ai);
                            player.frostPowerTimer = 0;
                        }
                    } else {
                        if (p.homing) {
                            spawnExplosion(p.x, p.y, 0xFF4CA3FF);
                            playMissileExplosionSound();
                        } else {
                            spawnSparks(p.x, p.y, 0xFF44AAFF, 3);
                        }
                    }
                    it.remove();
                    continue;
                }
            } else {
                if (!player.jumping && hitCar(p, player)) {
                    if (player.shieldTimer <= 0) {
                        int dealt = p.homing ? p.damage : Math.round(p.damage * getComboDamageMultiplier(ai));
                        player.hp -= dealt;
                        if (p.homing) {
                            spawnExplosion(p.x, p.y, 0xFFFF5A2A);
                            screenShake = Math.max(screenShake, 12);
                            playMissileExplosionSound();
                        } else {
                            spawnSparks(p.x, p.y, 0xFFFFAA00, 5);
                        }
                        // A small shake warns the local player when their HP drops below a
                        // quarter.
                        if (player.hp < player.type.maxHp * 0.25f) screenShake = 3;
                        registerComboHit(ai, p.x, p.y);
                        if (p.frostShot) {
                            applyFrostImpact(player);
                            ai.frostPowerTimer = 0;
                        }
                    } else {
                        if (p.homing) {
                            spawnExplosion(p.x, p.y, 0xFF4CA3FF);
                            playMissileExplosionSound();
                        } else {
                            spawnSparks(p.x, p.y, 0xFF44AAFF, 3);
                        }
                    }
                    it.remove();
                    continue;
                }
            }

            // Попадание по мобам
            if (p.fromPlayer) {
                for (ArenaMob mob : mobs) {
                    // A mob is hit when it is within 7 px of the shot on both axes; the shot is
                    // removed after the first mob it hits.
                    if (Math.abs(mob.x - p.x) < 7 && Math.abs(mob.y - p.y) < 7) {
                        mob.hp -= p.damage;
                        spawnSparks(p.x, p.y, 0xFFFF7777, 5);
                        maybeSpawnChaosPowerUp(p.x, p.y);
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Crater shots fly first and then become stationary patches; plain shots fly and hit their
     * chosen car once. A crater settles when it comes near the arena edge, reaches 6 px from the
     * bottom, expires, or hits its target car.
     */
    private void updateHazardProjectiles() {
        Iterator<HazardProjectile> it = hazardProjectiles.iterator();
        while (it.hasNext()) {
            HazardProjectile p = it.next();

            if (p.crater) {
                if (p.life > 0) {
                    p.x += p.vx;
                    p.y += p.vy;
                    p.life--;

                    boolean hitBottom = p.y >= arenaY + arenaHeight - 6;
                    if (hitBottom || p.x < arenaX + 4 || p.x > arenaX + arenaWidth - 4 || p.y < arenaY + 4 || p.y > arenaY + arenaHeight - 4 || p.life <= 0) {
                        p.life = 0;
                        // Settling gives the patch at least 120 ticks and pulls it 6 px inside the
                        // arena.
                        p.craterLife = Math.max(p.craterLife, 120);
                        p.vx = 0;
                        p.vy = 0;
                        p.x = Math.max(arenaX + 6, Math.min(arenaX + arenaWidth - 6, p.x));
                        p.y = Math.max(arenaY + 6, Math.min(arenaY + arenaHeight - 6, p.y));
                        fireSoundTimer = 12;
                        // A shot that settles this tick skips the hit test until the next tick.
                        continue;
                    }

                    if (p.targetPlayer) {
                        // A direct hit applies 90 ticks of burning plus damage, or 200 poison
                        // ticks for mucus; either way the projectile settles into a crater at the
                        // impact point.
                        if (!player.jumping && p.x >= player.x && p.x <= player.x + player.type.w && p.y >= player.y && p.y <= player.y + player.type.h) {
                            if (player.shieldTimer <= 0) {
                                if (p.poisonMucus) {
                                    player.poisonTicks = Math.max(player.poisonTicks, 200);
                                    spawnSparks(p.x, p.y, 0xFF62FF8D, 10);
                                } else {
                                    player.hp -= p.damage;
                                    player.fireTimer = 90;
                                    spawnSparks(p.x, p.y, 0xFFFF4400, 10);
                                }
                            }
                            p.life = 0;
                            p.craterLife = Math.max(p.craterLife, 120);
                            p.vx = 0;
                            p.vy = 0;
                            p.x = Math.max(arenaX + 6, Math.min(arenaX + arenaWidth - 6, p.x));
                            p.y = Math.max(arenaY + 6, Math.min(arenaY + arenaHeight - 6, p.y));
                        }
                    } else {
                        if (!ai.jumping && p.x >= ai.x && p.x <= ai.x + ai.type.w && p.y >= ai.y && p.y <= ai.y + ai.type.h) {
                            if (ai.shieldTimer <= 0) {
                                if (p.poisonMucus) {
                                    ai.poisonTicks = Math.max(ai.poisonTicks, 200);
                                    spawnSparks(p.x, p.y, 0xFF62FF8D, 10);
                                } else {
                                    ai.hp -= p.damage;
                                    ai.fireTimer = 90;
                                    spawnSparks(p.x, p.y, 0xFFFF4400, 10);
                                }
                            }
                            p.life = 0;
                            p.craterLife = Math.max(p.craterLife, 120);
                            p.vx = 0;
                            p.vy = 0;
                            p.x = Math.max(arenaX + 6, Math.min(arenaX + arenaWidth - 6, p.x));
                            p.y = Math.max(arenaY + 6, Math.min(arenaY + arenaHeight - 6, p.y));
                        }
                    }
                } else {
                    // The patch phase counts craterLife down and removes the patch at 0.
                    p.craterLife--;
                    if (p.craterLife <= 0) {
                        it.remove();
                        continue;
                    }
                    if (p.craterLife % 6 == 0) {
                        spawnSparks(p.x, p.y, p.poisonMucus ? 0xFF5EFF85 : 0xFFFF2200, 2);
                    }
                    // Cars within 18 px of the patch centre on both axes are affected. Fire
                    // patches deal 2 HP every 20th tick when unshielded and keep the car burning
                    // for at least 20 ticks, shield or not. Mucus refreshes 200 poison ticks.
                    if (!player.jumping && Math.abs((player.x + player.type.w / 2.0f) - p.x) < 18f && Math.abs((player.y + player.type.h / 2.0f) - p.y) < 18f) {
                        if (p.poisonMucus) {
                            if (player.shieldTimer <= 0) {
                                player.poisonTicks = Math.max(player.poisonTicks, 200);
                            }
                        } else {
                            if (player.shieldTimer <= 0 && tickCount % 20 == 0) player.hp -= 2;
                            player.fireTimer = Math.max(player.fireTimer, 20);
                        }
                    }
                    if (!ai.jumping && Math.abs((ai.x + ai.type.w / 2.0f) - p.x) < 18f && Math.abs((ai.y + ai.type.h / 2.0f) - p.y) < 18f) {
                        if (p.poisonMucus) {
                            if (ai.shieldTimer <= 0) {
                                ai.poisonTicks = Math.max(ai.poisonTicks, 200);
                            }
                        } else {
                            if (ai.shieldTimer <= 0 && tickCount % 20 == 0) ai.hp -= 2;
                            ai.fireTimer = Math.max(ai.fireTimer, 20);
                        }
                    }
                }
                // Crater shots never fall through to the plain-shot path.
                continue;
            }

            p.x += p.vx;
            p.y += p.vy;
            p.life--;

            if (p.x < arenaX || p.x > arenaX + arenaWidth || p.y < arenaY || p.y > arenaY + arenaHeight || p.life <= 0) {
                it.remove();
                continue;
            }

            // Plain shots hit only their chosen car; the shot is removed even when a shield blocks
            // the damage.
            if (p.targetPlayer) {
                if (!player.jumping && p.x >= player.x && p.x <= player.x + player.type.w && p.y >= player.y && p.y <= player.y + player.type.h) {
                    if (player.shieldTimer <= 0) {
                        player.hp -= p.damage;
                        player.fireTimer = 60;
                        spawnSparks(p.x, p.y, 0xFFFF4400, 8);
                    }
                    it.remove();
                }
            } else {
                if (!ai.jumping && p.x >= ai.x && p.x <= ai.x + ai.type.w && p.y >= ai.y && p.y <= ai.y + ai.type.h) {
                    if (ai.shieldTimer <= 0) {
                        ai.hp -= p.damage;
                        ai.fireTimer = 60;
                        spawnSparks(p.x, p.y, 0xFFFF4400, 8);
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * Point-in-box test, inclusive on all edges.
     */
    private boolean hitCar(Projectile p, Car c) {
        return p.x >= c.x && p.x <= c.x + c.type.w && p.y >= c.y && p.y <= c.y + c.type.h;
    }

    /**
     * Keeps the worse of the current and new level, capped at 3, and restarts the 70-tick hold.
     */
    private void markGlassCrack(Car car, int severity) {
        if (car == null) return;
        car.glassCrackLevel = Math.max(car.glassCrackLevel, Math.min(3, severity));
        car.glassCrackTimer = GLASS_CRACK_DURATION;
    }

    /**
     * A value of 2 makes updateSoundEffects, which runs before checkCarCollision, play the crash
     * on the next tick, when it counts down to 1.
     */
    private void triggerCrashSound() {
        crashSoundTimer = 2;
    }

    /**
     * The cars collide when the distance between centres is below half the summed sizes on both
     * axes. Each car takes twice the other car's speed times that car's combo multiplier,
     * truncated, so a stopped car deals nothing. Both are then pushed apart by up to 3 px per
     * tick. A car at 2 px per tick hitting one at rest deals (int)(4*1) = 4.
     */
    private void checkCarCollision() {
        if (player.jumping || ai.jumping) return;

        // px, py: offset from the opponent's centre to the player's centre.
        float px = player.x + player.type.w / 2.0f - (ai.x + ai.type.w / 2.0f);
        float py = player.y + player.type.h / 2.0f - (ai.y + ai.type.h / 2.0f);
        float thX = (player.type.w + ai.type.w) / 2.0f;
        float thY = (player.type.h + ai.type.h) / 2.0f;

        if (Math.abs(px) < thX && Math.abs(py) < thY) {
            float spA = (float) Math.sqrt(player.vx*player.vx + player.vy*player.vy);
            float spB = (float) Math.sqrt(ai.vx*ai.vx + ai.vy*ai.vy);
            float impactSpeed = spA + spB;

            if (ai.shieldTimer <= 0) {
                ai.hp -= (int)(spA * 2 * getComboDamageMultiplier(player));
                // A combo hit is registered for each unshielded contact, even when the damage
                // truncates to 0.
                registerComboHit(player, (player.x + ai.x) / 2f, (player.y + ai.y) / 2f);
                if (impactSpeed > 0.35f) {
                    // Impact speed above 0.35 cracks the glass: above 1.35 gives level 3, above
                    // 0.85 level 2, otherwise 1.
                    int severity = impactSpeed > 1.35f ? 3 : (impactSpeed > 0.85f ? 2 : 1);
                    markGlassCrack(ai, severity);
                }
            }
            if (player.shieldTimer <= 0) {
                player.hp -= (int)(spB * 2 * getComboDamageMultiplier(ai));
                registerComboHit(ai, (player.x + ai.x) / 2f, (player.y + ai.y) / 2f);
                if (impactSpeed > 0.35f) {
                    int severity = impactSpeed > 1.35f ? 3 : (impactSpeed > 0.85f ? 2 : 1);
                    markGlassCrack(player, severity);
                }
            }

            float norm = 3.0f;
            // The push is scaled by how far off-centre the contact is on each axis, so a head-on
            // overlap mostly pushes along one axis.
            player.vx += (px/thX) * norm; player.vy += (py/thY) * norm;
            ai.vx -= (px/thX) * norm; ai.vy -= (py/thY) * norm;

            spawnSparks((player.x+ai.x)/2, (player.y+ai.y)/2, 0xFFFFFFFF, 8);
            triggerCrashSound();
        }
    }

    /**
     * Except on the police map, spawns a mob every 140–299 ticks (220–399 with reduced chaos)
     * while below a cap of 6 (3). Normal mobs pick a random car every tick and drift toward it;
     * the police car keeps its target for 65–104 ticks and accelerates harder. Normal mobs near a
     * burning car lose 2 HP per tick.
     */
    private void updateMobs() {
        if (this.activeMap != MapType.IGNORANT_POLICE) {
            this.mobSpawnTimer--;
            if (this.mobSpawnTimer <= 0) {
                this.mobSpawnTimer = reducedGameplayChaos ? 220 + this.random.nextInt(180) : 140 + this.random.nextInt(160);
                int mobCap = reducedGameplayChaos ? 3 : 6;
                if (this.mobs.size() < mobCap) {
                    // nextInt needs a positive bound, so this relies on an arena wider than 80 and
                    // taller than 60 px.
                    this.mobs.add(new ArenaMob(this.arenaX + 40 + this.random.nextInt(this.arenaWidth - 80), this.arenaY + 30 + this.random.nextInt(this.arenaHeight - 60)));
                }
            }
        }

        Iterator<ArenaMob> mobIt = this.mobs.iterator();
        while (mobIt.hasNext()) {
            ArenaMob mob = mobIt.next();
            Car target;
            float accel;
            float touchRange;

            if (mob.policeCar) {
                // The police car re-rolls its target with a coin flip whenever its timer runs out.
                if (mob.retargetTimer <= 0) {
                    mob.targetPlayer = this.random.nextBoolean();
                    mob.retargetTimer = 65 + this.random.nextInt(40);
                }
                mob.retargetTimer--;
                target = mob.targetPlayer ? this.player : this.ai;
                accel = 0.095f;
                touchRange = 16.0f;
            } else {
                // A fresh coin flip every tick, so a normal mob's pull alternates between the two
                // cars.
                target = this.random.nextBoolean() ? this.player : this.ai;
                accel = 0.03f;
                touchRange = 12.0f;
            }

            float dx = target.x + target.type.w / 2.0f - mob.x;
            float dy = target.y + target.type.h / 2.0f - mob.y;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist > 1.0f) {
                mob.vx += dx / dist * accel;
                mob.vy += dy / dist * accel;
            }
            // The police car keeps more of its velocity, so it chases harder.
            float damp = mob.policeCar ? 0.93f : 0.9f;
            mob.vx *= damp;
            mob.vy *= damp;
            mob.x += mob.vx;
            mob.y += mob.vy;
            // Clamped 4 px from the left and top edges and 8 px from the right and bottom.
            mob.x = Math.max(this.arenaX + 4, Math.min(this.arenaX + this.arenaWidth - 8, mob.x));
            mob.y = Math.max(this.arenaY + 4, Math.min(this.arenaY + this.arenaHeight - 8, mob.y));

            if (!this.player.jumping && Math.abs(this.player.x + this.player.type.w / 2.0f - mob.x) < touchRange
                    && Math.abs(this.player.y + this.player.type.h / 2.0f - mob.y) < touchRange) {
                if (this.player.shieldTimer <= 0) {
                    if (mob.policeCar) {
                        // The police car damages only the car it is chasing, once per 40-tick
                        // cooldown.
                        if (mob.targetPlayer && this.player.policeCollisionCooldown <= 0) {
                            this.player.hp -= POLICE_COLLISION_DAMAGE;
                            this.player.policeCollisionCooldown = POLICE_COLLISION_COOLDOWN_TICKS;
                        }
                    } else {
                        // Normal mobs add 0.1 per tick of contact, so about 2 HP per second.
                        this.player.fractionalDamage += mob.damage;
                    }
                }
                spawnSparks(mob.x, mob.y, mob.policeCar ? 0xFF66AAFF : 0xFFFF6666, mob.policeCar ? 8 : 4);
            }
            if (!this.ai.jumping && Math.abs(this.ai.x + this.ai.type.w / 2.0f - mob.x) < touchRange
                    && Math.abs(this.ai.y + this.ai.type.h / 2.0f - mob.y) < touchRange) {
                if (this.ai.shieldTimer <= 0) {
                    if (mob.policeCar) {
                        if (!mob.targetPlayer && this.ai.policeCollisionCooldown <= 0) {
                            this.ai.hp -= POLICE_COLLISION_DAMAGE;
                            this.ai.policeCollisionCooldown = POLICE_COLLISION_COOLDOWN_TICKS;
                        }
                    } else {
                        this.ai.fractionalDamage += mob.damage;
                    }
                }
                spawnSparks(mob.x, mob.y, mob.policeCar ? 0xFF66AAFF : 0xFFFF6666, mob.policeCar ? 8 : 4);
            }
            // Fire damage and death apply only to normal mobs; the police car is never removed.
            if (!mob.policeCar) {
                boolean hitByFire =
                        (this.player.fireTimer > 0 && Math.abs(this.player.x + this.player.type.w / 2.0f - mob.x) < 18.0f && Math.abs(this.player.y + this.player.type.h / 2.0f - mob.y) < 18.0f) ||
                                (this.ai.fireTimer > 0 && Math.abs(this.ai.x + this.ai.type.w / 2.0f - mob.x) < 18.0f && Math.abs(this.ai.y + this.ai.type.h / 2.0f - mob.y) < 18.0f);
                if (hitByFire) {
                    mob.hp -= 2;
                    spawnSparks(mob.x, mob.y, 0xFFFF5511, 3);
                }
                if (mob.hp <= 0) {
                    spawnSparks(mob.x, mob.y, 0xFFAA3300, 8);
                    // A kill can also drop a pick-up at the mob's spot.
                    maybeSpawnChaosPowerUp(mob.x, mob.y);
                    mobIt.remove();
                }
            }
        }
    }

    /**
     * Only on CLASSIC and FROST: every 240–359 ticks a shark rises for 45 ticks at a random point
     * at least 30 px from the edges and bites once, when the rise timer reaches 20. On other maps
     * any rise in progress is cancelled.
     */
    private void updateShark() {
        if (this.activeMap == MapType.CLASSIC || this.activeMap == MapType.FROST) {
            this.sharkTimer--;
            if (this.sharkTimer <= 0) {
                this.sharkTimer = 240 + this.random.nextInt(120);
                this.sharkRiseTimer = 45;
                this.sharkX = this.arenaX + 30 + this.random.nextFloat() * (this.arenaWidth - 60);
                this.sharkY = this.arenaY + 30 + this.random.nextFloat() * (this.arenaHeight - 60);
            }
            if (this.sharkRiseTimer > 0) {
                this.sharkRiseTimer--;
                if (this.sharkRiseTimer == 20) {
                    checkSharkBite(this.player);
                    checkSharkBite(this.ai);
                }
            }
        } else {
            this.sharkRiseTimer = 0;
        }
    }

    /**
     * A car whose centre is within 20 px of the shark and is unshielded loses 10 HP. The first
     * bite marks a random spot at least 2 px inside the car for renderCar.
     */
    private void checkSharkBite(Car car) {
        float dx = car.x + car.type.w / 2.0f - this.sharkX;
        float dy = car.y + car.type.h / 2.0f - this.sharkY;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        if (dist < 20.0f && car.shieldTimer <= 0) {
            car.hp -= 10;
            if (!car.biteMarked) {
                car.biteMarked = true;
                car.biteOffsetX = 2 + this.random.nextInt(Math.max(1, car.type.w - 6));
                car.biteOffsetY = 2 + this.random.nextInt(Math.max(1, car.type.h - 6));
            }
            spawnSparks(this.sharkX, this.sharkY, 0xFFCCCCCC, 10);
            fireSoundTimer = 12;
        }
    }

    /**
     * On DRAGON or NEODRAGON the dragon follows a looping sine path inside the arena. NEODRAGON
     * moves faster, uses a 1.35 vertical frequency and shoots every 72–111 ticks instead of
     * 120–199. Each shot aims at a random car's centre, kept 8 px inside the arena, and becomes a
     * crater hazard: fire for 14 at 1.2 px per tick, or poison mucus at 1.65.
     */
    private void updateDragon() {
        if (this.activeMap != MapType.DRAGON && this.activeMap != MapType.NEODRAGON) return;
        boolean neoMode = this.activeMap == MapType.NEODRAGON;
        float centerX = this.arenaX + this.arenaWidth / 2.0f;
        float centerY = this.arenaY + this.arenaHeight / 2.0f;
        // In a 380x240 arena the DRAGON radii are 160 and 90, and the vertical one is scaled by
        // 0.6 to 54.
        float radiusX = this.arenaWidth / 2.0f - (neoMode ? 26 : 30);
        float radiusY = this.arenaHeight / 2.0f - (neoMode ? 24 : 30);
        this.dragonAngle += neoMode ? 0.022f : 0.015f;
        this.dragonX = centerX + (float) Math.cos(this.dragonAngle) * radiusX;
        this.dragonY = centerY + (float) Math.sin(this.dragonAngle * (neoMode ? 1.35f : 1.0f)) * radiusY * (neoMode ? 0.68f : 0.6f);
        this.dragonFireTimer--;
        if (this.dragonFireTimer <= 0) {
            this.dragonFireTimer = neoMode ? 72 + this.random.nextInt(40) : 120 + this.random.nextInt(80);
            boolean targetPlayer = this.random.nextBoolean();
            Car target = targetPlayer ? this.player : this.ai;
            float startX = this.dragonX;
            float startY = this.dragonY;
            float targetX = target.x + target.type.w / 2.0f;
            float targetY = target.y + target.type.h / 2.0f;
            // Clamping the aim point keeps the shot's target inside the arena even if a car's
            // centre is near the edge.
            float tx = Math.max(this.arenaX + 8, Math.min(this.arenaX + this.arenaWidth - 8, targetX));
            float ty = Math.max(this.arenaY + 8, Math.min(this.arenaY + this.arenaHeight - 8, targetY));
            float dx = tx - startX;
            float dy = ty - startY;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist < 1.0f) dist = 1.0f;
            float nx = dx / dist;
            float ny = dy / dist;
            if (neoMode) {
                HazardProjectile mucusBall = new HazardProjectile(startX, startY, nx * 1.65f, ny * 1.65f, 4, 0xFF58FF86, 9, targetPlayer);
                mucusBall.crater = true;
                mucusBall.poisonMucus = true;
                mucusBall.craterLife = 140;
                mucusBall.tx = tx;
                mucusBall.ty = ty;
                this.hazardProjectiles.add(mucusBall);
                playDragonPoisonShotSound();
            } else {
                HazardProjectile fireball = new HazardProjectile(startX, startY, nx * 1.2f, ny * 1.2f, 14, 0xFFFF5522, 8, targetPlayer);
                fireball.crater = true;
                fireball.craterLife = 120;
                fireball.tx = tx;
                fireball.ty = ty;
                this.hazardProjectiles.add(fireball);
                this.fireSoundTimer = 16;
            }
        }
    }

    /**
     * Expires each pick-up by its timer, then gives it to the player if within 14 px of its centre
     * on both axes, otherwise to the opponent; the player wins ties.
     */
    private void updatePowerUps() {
        Iterator<PowerUp> it = this.powerUps.iterator();
        while (it.hasNext()) {
            PowerUp pu = it.next();
            pu.timer--;
            if (pu.timer <= 0) {
                it.remove();
                continue;
            }
            if (Math.abs(this.player.x + this.player.type.w / 2.0f - pu.x) < 14.0f && Math.abs(this.player.y + this.player.type.h / 2.0f - pu.y) < 14.0f && !this.player.jumping) {
                applyPowerUp(this.player, pu.type);
                spawnSparks(pu.x, pu.y, pu.type.color, 8);
                it.remove();
            } else if (Math.abs(this.ai.x + this.ai.type.w / 2.0f - pu.x) < 14.0f && Math.abs(this.ai.y + this.ai.type.h / 2.0f - pu.y) < 14.0f && !this.ai.jumping) {
                applyPowerUp(this.ai, pu.type);
                spawnSparks(pu.x, pu.y, pu.type.color, 8);
                it.remove();
            }
        }
    }

    /**
     * Minigun gives 50 rounds with heat reset. Shield and speed boost last 100 ticks (5 s). Repair
     * restores a third of max HP, capped, so 150 of 200 becomes 200, not 216. Frost arms 240 ticks
     * of frost shots.
     */
    private void applyPowerUp(Car car, PowerUpType type) {
        switch (type) {
            case MINIGUN:
                car.minigunAmmo = 50;
                car.minigunHeat = 0;
                break;
            case SHIELD:
                car.shieldTimer = 100;
                break;
            case SPEED_BOOST:
                car.speedBoostTimer = 100;
                break;
            case REPAIR_KIT:
                car.hp = Math.min(car.hp + car.type.maxHp / 3, car.type.maxHp);
                break;
            case FROST:
                car.frostPowerTimer = FROST_POWER_DURATION_TICKS;
                break;
        }
    }

    /**
     * Ignored while the target is shielded; otherwise 4 HP, at least 40 ticks frozen, velocity cut
     * to 20%, and the freeze sound.
     */
    private void applyFrostImpact(Car target) {
        if (target == null || target.shieldTimer > 0) return;
        target.hp -= FROST_HIT_DAMAGE;
        target.frozenTimer = Math.max(target.frozenTimer, FROST_FREEZE_DURATION_TICKS);
        target.vx *= 0.2f;
        target.vy *= 0.2f;
        spawnSparks(target.x + target.type.w / 2.0f, target.y + target.type.h / 2.0f, 0xFFE8F7FF, 10);
        playFrostFreezeSound();
    }

    /**
     * Plays FROST_FREEZE_SFX through method_43128 at 0.75 volume when class_310.method_1551(),
     * field_1724, field_1687 and the sound constant are all present.
     */
    private void playFrostFreezeSound() {
        // Frost sound for a freeze impact
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.FROST_FREEZE_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.FROST_FREEZE_SFX, class_3419.field_15248, 0.75f, 1.0f);
        }
    }

    /**
     * Same guard and call pattern as the freeze sound, for DRAGON_POISON_SFX at volume 0.72 and
     * pitch 0.98.
     */
    private void playDragonPoisonShotSound() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.DRAGON_POISON_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.DRAGON_POISON_SFX, class_3419.field_15248, 0.72f, 0.98f);
        }
    }

    /**
     * Same pattern for MISSILE_EXPLOSION_SFX, louder than 1 at 1.15 and pitched down to 0.92.
     */
    private void playMissileExplosionSound() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.MISSILE_EXPLOSION_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.MISSILE_EXPLOSION_SFX, class_3419.field_15248, 1.15f, 0.92f);
        }
    }

    /**
     * Tries 20 random points at least 24 px in from the edges and at least 12 px clear of walls.
     * If all fail it falls back to the centre, and gives up if that is blocked too, as
     * CENTER_PILLAR's 54 px block is. The online host also sends the spawn with arena-relative
     * coordinates, the type's ordinal and its 600-tick timer.
     */
    private void spawnPowerUp() {
        PowerUpType chosen = PowerUpType.values()[this.random.nextInt(PowerUpType.values().length)];
        float px = 0.0f;
        float py = 0.0f;
        boolean found = false;
        for (int attempt = 0; attempt < 20; attempt++) {
            float tx = this.arenaX + 24 + this.random.nextFloat() * (this.arenaWidth - 48);
            float ty = this.arenaY + 24 + this.random.nextFloat() * (this.arenaHeight - 48);
            if (!isInsideWall(tx, ty, 12)) {
                px = tx;
                py = ty;
                found = true;
                break;
            }
        }
        if (!found) {
            px = this.arenaX + this.arenaWidth / 2.0f;
            py = this.arenaY + this.arenaHeight / 2.0f;
            if (isInsideWall(px, py, 12)) {
                return;
            }
        }
        PowerUp spawn = new PowerUp(chosen, px, py);
        this.powerUps.add(spawn);
        if (this.matchType == MatchType.ONLINE && isRoundHost && activeRoundId != null && !activeRoundId.isEmpty()) {
            // Same field order that applyRemotePowerUpSpawn reads on the other client.
            String payload = this.activeRoundId + "|" + this.tickCount + "|" + (px - this.arenaX) + "|" + (py - this.arenaY) + "|" + chosen.ordinal() + "|" + spawn.timer;
            sendPacket("powerup_spawn", payload);
        }
    }

    /**
     * True if the point is within margin pixels of any wall, edges included.
     */
    private boolean isInsideWall(float x, float y, int margin) {
        for (Wall w : this.walls) {
            if (x >= w.x - margin && x <= w.x + w.w + margin && y >= w.y - margin && y <= w.y + w.h + margin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds count sparks at 1.3–3.3 px per tick in random directions with a slight upward bias,
     * tinted up to 35% toward white. About half also get a slower, darker companion.
     */
    private void spawnSparks(float x, float y, int color, int count) {
        for (int i = 0; i < count; i++) {
            float speed = 1.3f + this.random.nextFloat() * 2.0f;
            float ang = this.random.nextFloat() * 6.2831855f;
            float vx = (float) Math.cos(ang) * speed;
            float vy = (float) Math.sin(ang) * speed - 0.15f;
            int sparkColor = mixColor(color, 0xFFFFFFFF, this.random.nextFloat() * 0.35f);
            this.particles.add(new Particle(x, y, vx, vy, sparkColor, 14 + this.random.nextInt(18)));
            if (this.random.nextBoolean()) {
                this.particles.add(new Particle(x, y, vx * 0.45f, vy * 0.45f, adjustBrightness(sparkColor, 0.7f), 10 + this.random.nextInt(10)));
            }
        }
    }

    /**
     * 56 particles at 1.5–6 px per tick. About half use the given colour and the rest are split
     * between two fixed fire colours, each lightened by up to 25%.
     */
    private void spawnExplosion(float x, float y, int color) {
        for (int i = 0; i < 56; i++) {
            float speed = 1.5f + this.random.nextFloat() * 4.5f;
            float ang = this.random.nextFloat() * 6.2831855f;
            int c = this.random.nextBoolean() ? color : (this.random.nextBoolean() ? 0xFFFF6600 : 0xFFFFCC00);
            int mixed = mixColor(c, 0xFFFFFFFF, this.random.nextFloat() * 0.25f);
            this.particles.add(new Particle(x, y, (float) Math.cos(ang) * speed, (float) Math.sin(ang) * speed, mixed, 18 + this.random.nextInt(26)));
        }
    }

    /**
     * Moves each particle, applies 7% drag and adds 0.03 downward per tick, and removes it when
     * its life runs out.
     */
    private void updateParticles() {
        Iterator<Particle> it = this.particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            p.x += p.vx;
            p.y += p.vy;
            p.vx *= 0.93f;
            p.vy = p.vy * 0.93f + 0.03f;
            p.life--;
            if (p.life <= 0) {
                it.remove();
            }
        }
    }

    /**
     * Counts the sound timers down, then plays each sound on the tick its timer equals 1. Burning
     * keeps the fire timer cycling every 20 ticks. The engine sound repeats every 18 ticks (12 for
     * the jet) while the player moves faster than 0.2 px per tick, with pitch rising with speed:
     * at 2 px per tick a car gets 0.70 + 0.50 = 1.20.
     */
    private void updateSoundEffects() {
        if (fireSoundTimer > 0) fireSoundTimer--;
        if (gunSoundTimer > 0) gunSoundTimer--;
        if (crashSoundTimer > 0) crashSoundTimer--;
        if (engineSoundTimer > 0) engineSoundTimer--;
        class_310 client = class_310.method_1551();
        // Timers still count down when there is nothing to play sounds through; only the playback
        // is skipped.
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (player.fireTimer > 0 || ai.fireTimer > 0) {
            if (fireSoundTimer == 0) fireSoundTimer = 20;
        }
        if (fireSoundTimer == 1) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.FIRE_GUN_CAR_SHARK_DRAGON, class_3419.field_15248, 0.6f, 0.8f);
        }
        if (gunSoundTimer == 1) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.FAST_GUN_FIRE_SOUND, class_3419.field_15248, 0.38f, 1.0f);
        }
        if (crashSoundTimer == 1 && IgnorantDriversTwoDeeCarnage.CAR_CRASH_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.CAR_CRASH_SFX, class_3419.field_15248, 0.75f, 1.0f);
        }
        float playerSpeed = this.player == null ? 0.0f : (float) Math.sqrt(this.player.vx * this.player.vx + this.player.vy * this.player.vy);
        if (playerSpeed > 0.20f && engineSoundTimer == 0) {
            boolean jetPlayer = this.player != null && this.player.type == VehicleType.FIGHTER_JET;
            engineSoundTimer = jetPlayer ? 12 : 18;
            float pitch = jetPlayer ? 0.82f + Math.min(0.50f, playerSpeed * 0.22f) : 0.70f + Math.min(0.90f, playerSpeed * 0.25f);
            float volume = jetPlayer ? 0.12f : 0.20f;
            if (jetPlayer && IgnorantDriversTwoDeeCarnage.JET_ENGINE_SFX != null) {
                client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                        IgnorantDriversTwoDeeCarnage.JET_ENGINE_SFX, class_3419.field_15248, volume, pitch);
            } else {
                client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                        IgnorantDriversTwoDeeCarnage.FIRE_GUN_CAR_SHARK_DRAGON, class_3419.field_15248, volume, pitch);
            }
        }
    }

    /**
     * Keeps the hitbox 2 px inside the arena and zeroes the velocity component that hit the edge.
     */
    private void clampToBounds(Car car) {
        if (car.x < this.arenaX + 2) {
            car.x = this.arenaX + 2;
            car.vx = 0.0f;
        }
        if (car.x + car.type.w > this.arenaX + this.arenaWidth - 2) {
            car.x = this.arenaX + this.arenaWidth - car.type.w - 2;
            car.vx = 0.0f;
        }
        if (car.y < this.arenaY + 2) {
            car.y = this.arenaY + 2;
            car.vy = 0.0f;
        }
        if (car.y + car.type.h > this.arenaY + this.arenaHeight - 2) {
            car.y = this.arenaY + this.arenaHeight - car.type.h - 2;
            car.vy = 0.0f;
        }
    }

    /**
     * For each overlapping wall, pushes the car out along the smallest overlap and zeroes that
     * velocity component. Walls are handled in list order. A car overlapping a wall by 3 px from
     * the left and 20 from the top moves 3 px left.
     */
    private void resolveWallCollision(Car car) {
        for (Wall w : walls) {
            float cx1 = car.x, cy1 = car.y;
            float cx2 = car.x + car.type.w, cy2 = car.y + car.type.h;
            float wx1 = w.x, wy1 = w.y, wx2 = w.x + w.w, wy2 = w.y + w.h;

            if (cx2 > wx1 && cx1 < wx2 && cy2 > wy1 && cy1 < wy2) {
                float oL = cx2 - wx1, oR = wx2 - cx1, oT = cy2 - wy1, oB = wy2 - cy1;
                // Ties prefer left, then right, then top, then bottom.
                float min = Math.min(Math.min(oL, oR), Math.min(oT, oB));
                if (min == oL)      { car.x = wx1 - car.type.w; car.vx = 0; }
                else if (min == oR) { car.x = wx2;              car.vx = 0; }
                else if (min == oT) { car.y = wy1 - car.type.h; car.vy = 0; }
                else                { car.y = wy2;              car.vy = 0; }
            }
        }
    }

    private void renderStartMenu(class_332 ctx) {
        int titleColor = getRgbUiColor(0.4f, RGB_UI_CYCLE_MICROS);
        // The content sits 14 px lower when menuTransition is 0 and rises into place as it reaches
        // 1.
        int introShift = (int)((1f - menuTransition) * 14f);

        ctx.method_25300(textRenderer, "IGNORANT DRIVERS 2D CARNAGE", width / 2, 16 + introShift, titleColor);
        ctx.method_25300(textRenderer, "Main Menu", width / 2, 30 + introShift, 0xFFDDDDDD);

        int menuW = 248;
        int menuH = 48;
        int cx = width / 2 - menuW / 2;
        // Same button y positions as pollInput's click test, plus the slide offset.
        int inviteY = height / 2 - menuH - 32 + introShift;
        int aiY = height / 2 + 2 + introShift;
        int settingsY = height / 2 + menuH + 36 + introShift;

        renderMenuButton(ctx, cx, inviteY, menuW, menuH, "Invite Online Players", selectedMode == 0);
        renderMenuButton(ctx, cx, aiY, menuW, menuH, "Play with AI", selectedMode == 1);
        renderMenuButton(ctx, cx, settingsY, menuW, menuH, "Settings", selectedMode == 2);

        ctx.method_25300(textRenderer, "Smooth menu loaded - choose a mode", width / 2, settingsY + menuH + 10, 0xFFB5B5B5);
        ctx.method_25300(textRenderer, "Use mouse or arrows + ENTER", width / 2, settingsY + menuH + 22, 0xFF888888);
    }

    /**
     * Layered rectangles: glow, border, fill and a top highlight, with the label centred. The
     * selected button's border cycles colour through getRgbUiColor.
     */
    private void renderMenuButton(class_332 ctx, int x, int y, int w, int h, String label, boolean selected) {
        int glowColor = getRgbUiColor(selected ? 0.0f : 1.3f, RGB_UI_CYCLE_MICROS);
        int bg = selected ? 0xFF1F2342 : 0xFF181818;
        int border = selected ? glowColor : 0xFF4A4A4A;
        int softGlow = selected ? 0x332A7FFF : 0x22111111;

        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, softGlow);
        ctx.method_25294(x, y, x + w, y + h, border);
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, bg);
        ctx.method_25294(x + 3, y + 3, x + w - 3, y + 5, 0x33FFFFFF);
        ctx.method_25300(textRenderer, label, x + w / 2, y + h / 2 - 4, selected ? 0xFFFFFFDD : 0xFFEFEFEF);
    }

    /**
     * Row positions and slider geometry must match pollInput's SETTINGS branch.
     */
    private void renderSettings(class_332 ctx) {
        ctx.method_25300(textRenderer, "SETTINGS", width / 2, height / 2 - 72, getRgbUiColor(0.8f, RGB_UI_CYCLE_MICROS));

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
        // The fill width is the volume share of 220 px, and the knob is drawn at the end of the
        // fill.
        int fillW = (int)(sliderW * musicVolume);
        ctx.method_25294(sliderX, sliderY, sliderX + fillW, sliderY + sliderH, 0xFF66CCFF);
        int knobX = sliderX + fillW;
        ctx.method_25294(knobX - 2, sliderY - 2, knobX + 2, sliderY + sliderH + 2, 0xFFFFFFFF);

        ctx.method_25300(textRenderer, "Arrow keys navigate, Enter toggles, ESC returns", width / 2, panelY + panelH + 8, 0xFFAAAAAA);
    }

    private void renderPlayerSelect(class_332 ctx) {
        // Refreshed every frame, so players who join or leave show up without leaving the screen.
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

    /**
     * The waiting text names the opponent chosen in PLAYER_SELECT.
     */
    private void renderInviteSent(class_332 ctx) {
        ctx.method_25300(textRenderer, "INVITE SENT", width / 2, height / 2 - 20, 0xFF66CCFF);
        ctx.method_25300(textRenderer, "Waiting for " + opponentName + " to respond...", width / 2, height / 2 - 4, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Press ESC to cancel", width / 2, height / 2 + 12, 0xFF888888);
    }

    private void renderInviteResponse(class_332 ctx) {
        // Falls back to opponentName if the pending name has been cleared.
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

    /**
     * Collects names from class_310.method_1551().method_1562().method_2880(), using each entry's
     * method_2966().getName() and leaving out the name that matches field_1724's. Returns an empty
     * list when method_1562() is null.
     */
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
        // Layout formulas are repeated from pollInput so clicks land on the drawn cards.
        ctx.method_25300(textRenderer, "SELECT YOUR VEHICLE", width / 2, 12, 0xFFFF4444);
        if (matchType == MatchType.ONLINE && localPlayerName != null) {
            ctx.method_25300(textRenderer, "You: " + localPlayerName, width / 2, 24, 0xFFAAAAAA);
        }
        String modeLabel = matchType == MatchType.AI ? "Opponent: AI" : "Opponent: " + opponentName;
        ctx.method_25300(textRenderer, modeLabel, width / 2, 34, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Arrows/WASD + ENTER, or click a card", width / 2, 44, 0xFFAAAAAA);

        VehicleType[] types = VehicleType.values();
        int cols = Math.min(VEHICLE_COLUMNS, types.length);
        int rows = (types.length + cols - 1) / cols;
        int cardW = Math.max(56, Math.min(78, (width - 80 - (cols - 1) * VEHICLE_CARD_GAP_X) / cols));
        int cardH = Math.max(68, Math.min(84, (height - 120 - (rows - 1) * VEHICLE_CARD_GAP_Y) / rows));
        int totalW = cols * cardW + (cols - 1) * VEHICLE_CARD_GAP_X;
        int totalH = rows * cardH + (rows - 1) * VEHICLE_CARD_GAP_Y;
        int startX = (width - totalW) / 2;
        int startY = Math.max(54, (height - totalH) / 2 - 6);

        for (int i = 0; i < types.length; i++) {
            VehicleType v = types[i];
            int row = i / cols;
            int col = i % cols;
            int cx = startX + col * (cardW + VEHICLE_CARD_GAP_X);
            int cy = startY + row * (cardH + VEHICLE_CARD_GAP_Y);
            boolean sel = i == selectedVehicle;
            boolean hover = mouseInRect(cx, cy, cardW, cardH);

            ctx.method_25294(cx, cy, cx + cardW, cy + cardH,
                    sel ? 0xFFFFFF00 : (hover ? 0xFF777777 : 0xFF555555));
            ctx.method_25294(cx + 1, cy + 1, cx + cardW - 1, cy + cardH - 1,
                    sel ? 0xFF2B2B2B : 0xFF1C1C1C);

            int previewW = Math.max(16, cardW - 22);
            int previewH = Math.max(10, Math.min(18, cardH / 5));
            int previewX = cx + (cardW - previewW) / 2;
            int previewY = cy + 10;
            // Offsetting the colour tick by 15 per card keeps the pulsing paint out of step
            // between cards.
            drawVehicleCard(ctx, v, previewX, previewY, previewW, previewH, tickCount + i * 15, sel);

            ctx.method_25300(textRenderer, fitLabel(v.name, cardW - 10), cx + cardW / 2, cy + previewH + 16, 0xFFFFFFFF);
            int sy = cy + previewH + 28;
            // Stat bars are normalised: speed / 3.5, HP / 200, damage / 15, and CTRL is 0.62 +
            // speed/5 capped at 1. Speed 2.0 gives a 0.57 bar and full control.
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
        // Uses the same grid constants as pollInput's MAP_VOTE branch.
        MapType[] maps = MapType.values();
        int mapCount = maps.length;
        int cols = Math.min(MAP_VOTE_COLUMNS, mapCount);
        int rows = (mapCount + cols - 1) / cols;

        ctx.method_25300(textRenderer, "MAP VOTE", width / 2, 12, 0xFF66CCFF);
        ctx.method_25300(textRenderer, "Pick your map - opponent votes too", width / 2, 24, 0xFFCCCCCC);

        int totalW = cols * MAP_CARD_W + (cols - 1) * MAP_CARD_GAP_X;
        int startX = (width - totalW) / 2;
        int startY = 40;

        for (int i = 0; i < mapCount; i++) {
            MapType map = maps[i];
            int row = i / cols;
            int col = i % cols;
            int cx = startX + col * (MAP_CARD_W + MAP_CARD_GAP_X);
            int cy = startY + row * (MAP_CARD_H + MAP_CARD_GAP_Y);
            boolean sel = i == selectedMapIndex;
            boolean hover = mouseInRect(cx, cy, MAP_CARD_W, MAP_CARD_H);
            int border = sel ? 0xFF66CCFF : (hover ? 0xFF808080 : 0xFF3C3C3C);
            ctx.method_25294(cx, cy, cx + MAP_CARD_W, cy + MAP_CARD_H, border);
            ctx.method_25294(cx + 2, cy + 2, cx + MAP_CARD_W - 2, cy + MAP_CARD_H - 2, map.floorColor);
            drawMapVoteIcon(ctx, map, cx + 5, cy + 6);

            String mapLabel = fitLabel(map.label, 68);
            int labelRgb;
            // The police and neodragon labels blink their own colours; the rest take a rainbow
            // offset by index.
            if (map == MapType.IGNORANT_POLICE) {
                labelRgb = (tickCount / 6) % 2 == 0 ? 0xFFFF3A3A : 0xFF3A7CFF;
            } else if (map == MapType.NEODRAGON) {
                int limePhase = (tickCount / 5) % 3;
                labelRgb = limePhase == 0 ? 0xFF78FF4D : (limePhase == 1 ? 0xFF18CF3D : 0xFFB4FF8A);
            } else {
                labelRgb = getRgbUiColor(i * 0.8f, RGB_UI_CYCLE_MICROS);
            }
            ctx.method_25303(textRenderer, mapLabel, cx + 20, cy + 10, labelRgb);
        }

        // The help line sits under the last row but no lower than 16 px from the bottom.
        int helpY = Math.min(height - 16, startY + rows * (MAP_CARD_H + MAP_CARD_GAP_Y) + 2);
        ctx.method_25300(textRenderer, "Arrows/WASD to browse, ENTER to lock vote", width / 2, helpY, 0xFFAAAAAA);
    }

    /**
     * Shown after vehicle_lock until map_vote_start arrives.
     */
    private void renderVehicleLockWait(class_332 ctx) {
        ctx.method_25300(textRenderer, "LOCKING VEHICLES", width / 2, height / 2 - 20, 0xFFFFFF44);
        ctx.method_25300(textRenderer, "Waiting for " + opponentName + " to lock in...", width / 2, height / 2 - 4, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Press ESC to cancel", width / 2, height / 2 + 12, 0xFF888888);
    }

    /**
     * Shown after map_vote until map_spin arrives.
     */
    private void renderMapVoteWait(class_332 ctx) {
        ctx.method_25300(textRenderer, "VOTE LOCKED", width / 2, height / 2 - 20, 0xFFFFFF44);
        ctx.method_25300(textRenderer, "Waiting for " + opponentName + " to vote...", width / 2, height / 2 - 4, 0xFFCCCCCC);
        ctx.method_25300(textRenderer, "Press ESC to cancel", width / 2, height / 2 + 12, 0xFF888888);
    }

    /**
     * The two choices swap places whenever spinnerToggle flips, every 6 ticks.
     */
    private void renderMapSpinner(class_332 ctx) {
        ctx.method_25300(textRenderer, "SPINNER", width / 2, height / 2 - 40, 0xFFFFFF44);
        String top    = spinnerToggle ? playerMapChoice.label : opponentMapChoice.label;
        String bottom = spinnerToggle ? opponentMapChoice.label : playerMapChoice.label;
        ctx.method_25300(textRenderer, top,    width / 2, height / 2 - 10, getRgbUiColor(0f, RGB_UI_CYCLE_MICROS));
        ctx.method_25300(textRenderer, "vs",     width / 2, height / 2 + 6,  0xFFAAAAAA);
        ctx.method_25300(textRenderer, bottom, width / 2, height / 2 + 22, getRgbUiColor(1.8f, RGB_UI_CYCLE_MICROS));
    }

    /**
     * Preview sprite for a card, built from layered rectangles per type. The same shapes appear in
     * renderCar.
     */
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

        // The monster truck has 5 px wheels, the others 3 px, and the jet none.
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

    /**
     * The bar is 40 px wide and filled to pct, capped at 1; 0.5 fills 20 px.
     */
    private void drawStatBar(class_332 dc, int x, int y, String label, float pct, int color) {
        dc.method_25303(this.textRenderer, label, x, y, 0xFFAAAAAA);
        int barX = x + 22, barW = 40, barH = 6;
        dc.method_25294(barX, y + 1, barX + barW, y + 1 + barH, 0xFF333333);
        dc.method_25294(barX, y + 1, barX + (int)(barW * Math.min(pct, 1.0f)), y + 1 + barH, color);
    }

    /**
     * Draws the border and floor, a faint 16 px column pattern and 1 px lines, the map's
     * decoration, the zones, then the walls. SPLIT_LINES walls use a pulsing red style.
     */
    private void renderArena(class_332 dc) {
        // Draw arena outer border
        dc.method_25294(arenaX - 2, arenaY - 2, arenaX + arenaWidth + 2, arenaY + arenaHeight + 2, activeMap.borderColor);
        dc.method_25294(arenaX, arenaY, arenaX + arenaWidth, arenaY + arenaHeight, activeMap.floorColor);

        // Draw checker-patterns on arena floor
        for (int ix = arenaX; ix < arenaX + arenaWidth; ix += 16) {
            // Column shading depends on the absolute x divided by 16, so it is tied to screen
            // position, not to the arena's edge.
            int colorRow = (ix / 16) % 2 == 0 ? 0x223C3C3C : 0x22252525;
            dc.method_25294(ix, arenaY, Math.min(ix + 16, arenaX + arenaWidth), arenaY + arenaHeight, colorRow);
        }
        for (int iy = arenaY; iy < arenaY + arenaHeight; iy += 16) {
            int colorRow = (iy / 16) % 2 == 0 ? 0x22383838 : 0x221E1E1E;
            dc.method_25294(arenaX, iy, arenaX + arenaWidth, Math.min(iy + 1, arenaY + arenaHeight), colorRow);
        }

        renderMapDetailLayer(dc);

        // Swamp zones
        for (HazardZone z : swampZones) {
            dc.method_25294(z.x, z.y, z.x + z.w, z.y + z.h, z.color);
        }
        // Frost zones
        for (HazardZone z : frostZones) {
            dc.method_25294(z.x, z.y, z.x + z.w, z.y + z.h, z.color);
        }

        // Boost pads are drawn as three nested squares.
        for (HazardZone z : boostZones) {
            dc.method_25294(z.x, z.y, z.x + z.w, z.y + z.h, z.color);
            dc.method_25294(z.x + 3, z.y + 3, z.x + z.w - 3, z.y + z.h - 3, 0xFF3B3DFF);
            dc.method_25294(z.x + 6, z.y + 6, z.x + z.w - 6, z.y + z.h - 6, 0xAAB3F2FF);
        }

        // Walls
        for (Wall w : walls) {
            if (this.activeMap == MapType.SPLIT_LINES) {
                int pulse = (tickCount / 3) % 6;
                int accent = pulse < 3 ? 0xAAFF3333 : 0x88CC1111;
                dc.method_25294(w.x - 1, w.y - 1, w.x + w.w + 1, w.y + w.h + 1, 0x44FF1111);
                dc.method_25294(w.x, w.y, w.x + w.w, w.y + w.h, 0xFF6E0909);
                dc.method_25294(w.x + 1, w.y + 1, w.x + w.w - 1, w.y + w.h - 1, 0xFFB51212);
                // The inner highlight and shadow strips are skipped on walls under 8 px in either
                // dimension.
                if (w.w >= 8 && w.h >= 8) {
                    dc.method_25294(w.x + 2, w.y + 2, w.x + w.w - 2, w.y + 3, accent);
                    dc.method_25294(w.x + 2, w.y + w.h - 3, w.x + w.w - 2, w.y + w.h - 2, 0xFF3A0404);
                }
            } else {
                dc.method_25294(w.x, w.y, w.x + w.w, w.y + w.h, 0xFF777777);
                dc.method_25294(w.x + 1, w.y + 1, w.x + w.w - 1, w.y + w.h - 1, 0xFF555555);
                if (w.w >= 8 && w.h >= 8) {
                    dc.method_25294(w.x + 2, w.y + 2, w.x + w.w - 2, w.y + 3, 0x5599A2AE);
                    dc.method_25294(w.x + 2, w.y + w.h - 3, w.x + w.w - 2, w.y + w.h - 2, 0x55202020);
                }
            }
        }
    }

    /**
     * Draw order: power-ups, shots, hazard shots and craters, beams, mobs, shark, dragon, cars,
     * then particles on top.
     */
    private void renderGame(class_332 dc) {
        if (player == null || ai == null) return;

        // Power Ups
        for (PowerUp pu : powerUps) {
            int px = (int)pu.x - 11;
            int py = (int)pu.y - 11;

            if (pu.timer < 100 && (tickCount % 10 < 5)) {
                // blink before despawning
            } else {
                // Glow alpha pulses between 140 and 200 with time, offset per pick-up by its
                // timer.
                int pulse = 140 + (int)(Math.abs(Math.sin((tickCount + pu.timer) * 0.08f)) * 60);
                int glow = (Math.min(255, pulse) << 24) | (pu.type.color & 0xFFFFFF);
                dc.method_25294(px - 3, py - 3, px + 25, py + 25, 0x66000000); 
                dc.method_25294(px - 1, py - 1, px + 23, py + 23, glow & 0x77FFFFFF); 
                dc.method_25294(px, py, px + 22, py + 22, 0xFF101214); 
                dc.method_25294(px + 1, py + 1, px + 21, py + 21, adjustBrightness(pu.type.color, 0.58f)); 
                dc.method_25294(px + 2, py + 2, px + 20, py + 20, 0xFF0D0D0D);
                // Top highlight strip.
                dc.method_25294(px + 3, py + 3, px + 19, py + 4, 0x66FFFFFF);
                drawPowerUpIcon(dc, pu.type, px + 4, py + 4, 14);
            }
        }

        // Draw regular projectiles
        for (Projectile p : projectiles) {
            renderDetailedBullet(dc, p);
        }

        // Draw hazard projectiles (slows and craters)
        for (HazardProjectile p : hazardProjectiles) {
            // A settled crater is a 24 px dark square with a blinking inner glow.
            if (p.crater && p.life <= 0) {
                // Draw static puddle crater on arena floor
                int radius = 12;
                int cx = (int)p.x;
                int cy = (int)p.y;
                dc.method_25294(cx - radius, cy - radius, cx + radius, cy + radius, 0x66220000); 
                if (p.craterLife > 0 && (p.craterLife % 4 < 2)) {
                    dc.method_25294(cx - radius + 2, cy - radius + 2, cx + radius - 2, cy + radius - 2, 0x88FF3300); 
                }
            } else {
                // The trail points away from the aim point; with no aim point set there is no
                // trail.
                float tdx = p.tx - p.x;
                float tdy = p.ty - p.y;
                float tlen = (float)Math.sqrt(tdx * tdx + tdy * tdy);
                if (tlen > 0.01f) {
                    float nx = tdx / tlen;
                    float ny = tdy / tlen;
                    int segs = 6;
                    for (int i = 1; i <= segs; i++) {
                        float sx = p.x - nx * (i * 4);
                        float sy = p.y - ny * (i * 4);
                        // Trail alpha rises from 80 near the head to 180 at the sixth segment.
                        int alpha = 60 + (i * 20);
                        int trailRgb = p.poisonMucus ? 0x44FF77 : 0xFF5522;
                        int trailColor = (alpha << 24) | trailRgb;
                        dc.method_25294((int)sx - 2, (int)sy - 2, (int)sx + 2, (int)sy + 2, trailColor);
                    }
                }

                int hazardCore = p.poisonMucus ? 0xFF63FF8B : p.color;
                dc.method_25294((int)p.x - p.size / 2, (int)p.y - p.size / 2, (int)p.x + p.size / 2, (int)p.y + p.size / 2, hazardCore); 
            }
        }

        // The beam starts from the interpolated render position, so it stays attached to the drawn
        // car between ticks.
        if (player.type == VehicleType.BMW && bmwLaserActiveTicks > 0) {
            float sx = player.renderX + player.type.w / 2.0f;
            float sy = player.renderY + player.type.h / 2.0f;
            for (int step = 0; step < 52; step++) {
                float t = step / 51.0f;
                // A sine wobble of up to 1.8 px across the beam, moving along it over time.
                float wave = (float) Math.sin(t * 12.0f + tickCount * 0.18f) * 1.8f;
                float lx = sx + bmwLaserAimX * 190.0f * t + (-bmwLaserAimY * wave);
                float ly = sy + bmwLaserAimY * 190.0f * t + (bmwLaserAimX * wave);
                int c = (step % 3 == 0) ? 0xCC54E7FF : (step % 3 == 1) ? 0xAA61BFFF : 0x6679F8FF;
                dc.method_25294((int)lx - 1, (int)ly - 1, (int)lx + 2, (int)ly + 2, c);
            }
        }

        // Both cars are passed; the method draws only for a laser-type car with time left.
        renderSuperLaserBeam(dc, player);
        renderSuperLaserBeam(dc, ai);

        // Draw mobs
        for (ArenaMob mob : mobs) {
            // Mob sprites are drawn around x,y offset by 6 px.
            int mx = (int)mob.x - 6;
            int my = (int)mob.y - 6;
            if (mob.policeCar) {
                int flash = (tickCount / 5) % 2;
                // Police cruiser body with modern front/rear silhouette.
                dc.method_25294(mx - 4, my + 2, mx + 18, my + 10, 0xFF0E0E10);       // dark undercarriage
                dc.method_25294(mx - 2, my + 1, mx + 16, my + 7, 0xFF111316);        // body
                dc.method_25294(mx + 1, my + 2, mx + 13, my + 6, 0xFFDDE3EA);        // white panel
                dc.method_25294(mx + 3, my + 3, mx + 11, my + 5, 0xFFFFFFFF);        // cabin
                // Siren strips.
                dc.method_25294(mx + 5, my + 1, mx + 7, my + 2, flash == 0 ? 0xFFFF2A2A : 0xFF113355);
                dc.method_25294(mx + 7, my + 1, mx + 9, my + 2, flash == 0 ? 0xFF113355 : 0xFF2A65FF);
                dc.method_25294(mx + 9, my + 1, mx + 11, my + 2, flash == 0 ? 0xFF1D2B3D : 0xFFFF3A3A);
                dc.method_25294(mx - 4, my + 4, mx - 2, my + 6, 0xFFFFA339);        // front signal R
                dc.method_25294(mx + 16, my + 4, mx + 18, my + 6, 0xFFFFA339);      // front signal L
                dc.method_25294(mx - 3, my + 8, mx - 1, my + 11, 0xFF191919);        // Front wheel
                dc.method_25294(mx + 15, my + 8, mx + 17, my + 11, 0xFF191919);      // Rear wheel
                // Subtle emergency light pulse ahead of the car.
                if (flash == 0) {
                    dc.method_25294(mx + 4, my, mx + 8, my + 1, 0x66FF4444);
                } else {
                    dc.method_25294(mx + 8, my, mx + 12, my + 1, 0x66449DFF);
                }
            } else {
                // Zombie-style roaming mob
                dc.method_25294(mx, my + 3, mx + 12, my + 9, 0xFF1A1A1A); // body
                dc.method_25294(mx + 2, my, mx + 10, my + 6, 0xFF333333); // head
                dc.method_25294(mx + 1, my + 4, mx + 11, my + 6, 0xFF552222); // outfit
                // Arms
                dc.method_25294(mx + 2, my + 8, mx + 4, my + 11, 0xFF222222); // left arm
                dc.method_25294(mx + 8, my + 8, mx + 10, my + 11, 0xFF222222); // right arm
                dc.method_25294(mx + 5, my + 8, mx + 7, my + 10, 0xFF222222);
                // Eyes (red glowing)
                dc.method_25294(mx + 3, my + 2, mx + 5, my + 4, 0xFFAA3333); // left eye
                dc.method_25294(mx + 7, my + 2, mx + 9, my + 4, 0xFFAA3333); // right eye
                // Walking legs animation (alternating)
                if (tickCount % 20 < 10) {
                    dc.method_25294(mx + 1, my + 6, mx + 3, my + 9, 0xFF111111); // left leg forward
                    dc.method_25294(mx + 9, my + 6, mx + 11, my + 9, 0xFF111111); // right leg back
                } else {
                    dc.method_25294(mx + 1, my + 7, mx + 3, my + 10, 0xFF111111); // left leg back
                    dc.method_25294(mx + 9, my + 7, mx + 11, my + 10, 0xFF111111); // right leg forward
                }
            }
        }

        // Draw Shark under the map
        if (sharkRiseTimer > 0) {
            // The shark is drawn higher while the rise timer is above 25.
            int sy = (int)sharkY - (sharkRiseTimer > 25 ? 8 : 12);
            dc.method_25294((int)sharkX - 6, sy, (int)sharkX + 6, sy + 6, 0xFFCCCCCC);
            dc.method_25294((int)sharkX - 3, sy + 2, (int)sharkX + 3, sy + 4, 0xFF444444);
        }

        // Draw Dragon Boss / NeoDragon
        if (this.activeMap == MapType.DRAGON || this.activeMap == MapType.NEODRAGON) {
            // The dragon is drawn as stacked rectangles around its current position.
            int dX = (int)dragonX;
            int dY = (int)dragonY;
            boolean neo = this.activeMap == MapType.NEODRAGON;
            int wingMain = neo ? 0xFF4AAE56 : 0xFF8D3A2E;
            int wingShade = neo ? 0xFF2F7E3A : 0xFF5B1F16;
            int bodyMain = neo ? 0xFF7FBF66 : 0xFF7A7F6E;
            int bodyShade = neo ? 0xFF4E6E3B : 0xFF5A5F50;
            int claw = 0xFFD5B13E;

            // Wings
            dc.method_25294(dX - 14, dY - 11, dX - 3, dY - 4, wingMain);
            dc.method_25294(dX + 3, dY - 11, dX + 14, dY - 4, wingMain);
            dc.method_25294(dX - 12, dY - 8, dX - 5, dY - 2, wingShade);
            dc.method_25294(dX + 5, dY - 8, dX + 12, dY - 2, wingShade);

            // Boxy body + tail
            dc.method_25294(dX - 6, dY - 6, dX + 7, dY + 5, bodyMain);
            dc.method_25294(dX - 4, dY - 4, dX + 5, dY + 4, bodyShade);
            dc.method_25294(dX + 5, dY - 4, dX + 11, dY + 1, bodyMain);
            dc.method_25294(dX - 10, dY - 2, dX - 5, dY + 2, bodyShade);
            dc.method_25294(dX - 12, dY + 1, dX - 8, dY + 3, bodyShade);

            // Head + horns + claws
            dc.method_25294(dX + 8, dY - 7, dX + 10, dY - 5, wingShade);
            dc.method_25294(dX + 9, dY - 8, dX + 11, dY - 6, wingShade);
            dc.method_25294(dX - 2, dY + 4, dX, dY + 6, claw);
            dc.method_25294(dX + 1, dY + 4, dX + 3, dY + 6, claw);
            dc.method_25294(dX + 7, dY - 3, dX + 9, dY - 2, neo ? 0xFF58FF8A : 0xFFFF7733);

            // Flickering spit in front of the head.
            if (tickCount % 8 < 4) {
                int spitColor = neo ? 0xAA55FF83 : 0xAAFF5A2A;
                dc.method_25294(dX + 11, dY - 2, dX + 15, dY + 1, spitColor);
            }
        }

        // Draw both cars
        if (state != GameState.RESPAWNING || (respawnDelay % 6 < 4)) {
            // During the respawn countdown both cars are hidden 2 ticks out of every 6.
            renderCar(dc, player, "YOU");
            renderCar(dc, ai, opponentName);
        }

        // Particles
        for (Particle p : particles) {
            // Particles with 40 or more life left are fully opaque, fading to a floor of 24 alpha.
            int alpha = Math.min(255, Math.max(24, (int)(255f * (p.life / 40.0f))));
            int col = (alpha << 24) | (p.color & 0xFFFFFF);
            int px = (int)p.x;
            int py = (int)p.y;
            dc.method_25294(px - 1, py - 1, px + 2, py + 2, col);
            // High quality adds a softer, larger halo behind brighter particles.
            if (this.highQualityGraphics && alpha > 120) {
                int soft = ((alpha / 2) << 24) | (adjustBrightness(p.color, 1.12f) & 0xFFFFFF);
                dc.method_25294(px - 2, py - 2, px + 3, py + 3, soft);
            }
        }
    }

    /**
     * 66 points spaced along 230 px with a sine twist of up to 2.2 px across the beam, drawn from
     * the interpolated position. Every other point gets a bright core.
     */
    private void renderSuperLaserBeam(class_332 dc, Car source) {
        if (source == null) return;
        if (source.type != VehicleType.BMW || source.superLaserTimer <= 0) return;
        float sx = source.renderX + source.type.w / 2.0f;
        float sy = source.renderY + source.type.h / 2.0f;
        for (int step = 0; step < 66; step++) {
            float t = step / 65.0f;
            float arc = (float) Math.sin(t * 14.0f + tickCount * 0.24f) * 2.2f;
            float twistX = -source.superLaserAimY * arc;
            float twistY = source.superLaserAimX * arc;
            float lx = sx + source.superLaserAimX * 230.0f * t + twistX;
            float ly = sy + source.superLaserAimY * 230.0f * t + twistY;

            int core = 0xCC57F1FF;
            int mid = 0x9967CDFF;
            int outer = 0x5568A6FF;

            dc.method_25294((int) lx - 2, (int) ly - 2, (int) lx + 3, (int) ly + 3, outer);
            dc.method_25294((int) lx - 1, (int) ly - 1, (int) lx + 2, (int) ly + 2, mid);
            if (step % 2 == 0) {
                dc.method_25294((int) lx, (int) ly, (int) lx + 1, (int) ly + 1, core);
            }
        }
    }

    /**
     * Draws a single car: body, paint, windows, wheels, status effects, label and health bar.
     */
    private void renderCar(class_332 ctx, Car car, String label) {
        // Draws at the interpolated position, truncated to whole pixels.
        int x = (int) car.renderX;
        int y = (int) car.renderY;
        int w = car.type.w;
        int h = car.type.h;
        float speedMag = (float) Math.sqrt(car.vx * car.vx + car.vy * car.vy);

        // On the DRAGON map every body uses one fixed dark colour; otherwise a dark tint of the
        // type colour that pulses with time, phase-shifted by facing.
        int bodyColor = activeMap == MapType.DRAGON
                ? 0xFF111111
                : getRealisticVehiclePaint(car.type, tickCount, car.facingRight ? 0.0F : 0.8F);
        if (car.type == VehicleType.BMW && car.superLaserTimer > 0) {
            bodyColor = mixColor(bodyColor, 0xFF45EFFF, 0.65F);
        }
        if (highQualityGraphics) {
            bodyColor = mixColor(bodyColor, 0xFFD9E4F5, 0.06F + Math.min(0.08F, speedMag * 0.02F));
        }
        // From damage stage 2 onward the body is darkened and the windshield turns grey.
        int dmg = car.getDamageStage();
        if (dmg >= 2) {
            bodyColor = adjustBrightness(bodyColor, 0.76f);
        }
        int accent = adjustBrightness(bodyColor, 1.14f);
        int chrome = 0xFFBCC4CE;

        // A 1 px bob every 3 ticks while moving faster than 0.15 px per tick.
        int suspensionBob = speedMag > 0.15F ? ((tickCount / 3) % 2) : 0;
        int bobY = -suspensionBob;

        ctx.method_25294(x, y + 2 + bobY, x + w, y + h + bobY, bodyColor);
        ctx.method_25294(x + 2, y + bobY, x + w - 2, y + 4 + bobY, accent);
        ctx.method_25294(x + 3, y + h - 4 + bobY, x + w - 3, y + h - 2 + bobY, 0xFF111111);
        if (highQualityGraphics) {
            int reflectionColor = 0x22FFFFFF;
            ctx.method_25294(x + 3, y + 1 + bobY, x + w - 3, y + 2 + bobY, reflectionColor);
            ctx.method_25294(x + 4, y + 2 + bobY, x + w / 2, y + 3 + bobY, 0x18FFFFFF);
        }

        // Trucks get a trailer block behind and a cab box in front.
        if (car.type == VehicleType.SEMI_TRUCK || car.type == VehicleType.TRUCK) {
            // Trailer or Box
            ctx.method_25294(x - 5, y + 5 + bobY, x + 2, y + h + bobY, bodyColor);
            ctx.method_25294(x + w - 6, y + 1 + bobY, x + w + 5, y + h - 2 + bobY, accent);
            ctx.method_25294(x + 1, y + 1 + bobY, x + w - 8, y + 3 + bobY, chrome);
            ctx.method_25294(x + w - 3, y + h - 4 + bobY, x + w + 5, y + h - 2 + bobY, chrome);
            ctx.method_25294(x + 2, y + h - 3 + bobY, x + w - 4, y + h - 2 + bobY, 0xFF131313);
        } else if (car.type == VehicleType.LAMBORGHINI) {
            // Lamborghini styling: red wedge body, dark glass and side vents, chrome lower trim.
            int lamboRed = 0xFFE23434;
            int lamboDarkRed = 0xFFAF1F1F;
            int glass = 0xFF1C2733;
            ctx.method_25294(x + 2, y + 1 + bobY, x + w - 2, y + h + bobY, lamboRed);
            ctx.method_25294(x + 3, y + 3 + bobY, x + w - 3, y + h - 1 + bobY, lamboDarkRed);
            ctx.method_25294(x + w / 2 - 2, y + 3 + bobY, x + w / 2 + 2, y + h - 4 + bobY, glass);
            ctx.method_25294(x + 3, y + 5 + bobY, x + 5, y + h - 4 + bobY, 0xFF232323);
            ctx.method_25294(x + w - 5, y + 5 + bobY, x + w - 3, y + h - 4 + bobY, 0xFF232323);
            ctx.method_25294(x + 4, y + h - 6 + bobY, x + w - 4, y + h - 3 + bobY, 0xFF161616);
            ctx.method_25294(x + 1, y + bobY, x + w - 1, y + 2 + bobY, 0xFFB21F1F);
            ctx.method_25294(x + 2, y + h - 1 + bobY, x + w - 2, y + h + 1 + bobY, chrome);
            ctx.method_25294(x + 2, y + h - 3 + bobY, x + 5, y + h - 1 + bobY, 0xFFD9DDE2);
            ctx.method_25294(x + w - 5, y + h - 3 + bobY, x + w - 2, y + h - 1 + bobY, 0xFFD9DDE2);
        } else if (car.type == VehicleType.BMW) {
            // BMW styling: chrome center stripe with a dark band and a light band.
            ctx.method_25294(x + w / 2 - 1, y + 3 + bobY, x + w / 2 + 1, y + h - 2 + bobY, chrome);
            ctx.method_25294(x + 3, y + 6 + bobY, x + w - 3, y + 8 + bobY, 0xFF1A1A1A);
            ctx.method_25294(x + 3, y + 2 + bobY, x + w - 3, y + 4 + bobY, 0xFF9FC3D9);
        } else if (car.type == VehicleType.MONSTER_TRUCK) {
            ctx.method_25294(x - 2, y + 5 + bobY, x + w + 2, y + h + bobY, bodyColor);
            ctx.method_25294(x + 2, y + 5 + bobY, x + w - 2, y + 8 + bobY, 0xFF111111);
            ctx.method_25294(x + 2, y + 2 + bobY, x + w - 2, y + 4 + bobY, chrome);
        } else if (car.type == VehicleType.DUNE_BUGGY) {
            ctx.method_25294(x + 2, y + 4 + bobY, x + w - 2, y + h - 1 + bobY, bodyColor);
            ctx.method_25294(x + 3, y + 1 + bobY, x + w - 3, y + 4 + bobY, chrome);
            ctx.method_25294(x + 2, y + h - 3 + bobY, x + w - 2, y + h - 2 + bobY, 0xFF141414);
        } else if (car.type == VehicleType.FIGHTER_JET) {
            int hull = mixColor(0xFF8FA6CD, bodyColor, 0.36f);
            int wing = mixColor(0xFF6D82A8, bodyColor, 0.40f);
            int darkWing = 0xFF5B6B90;
            int canopy = 0xFF2B2448;
            int nose = 0xFFE8F2FF;
            int engine = 0xFF7187B0;

            // Center fuselage.
            ctx.method_25294(x + w / 2 - 1, y + bobY, x + w / 2 + 1, y + h + bobY, nose);
            ctx.method_25294(x + w / 2 - 2, y + 2 + bobY, x + w / 2 + 2, y + h - 2 + bobY, hull);
            // Main wings and tail surfaces.
            ctx.method_25294(x + 1, y + h / 2 - 1 + bobY, x + w - 1, y + h / 2 + 1 + bobY, wing);
            ctx.method_25294(x + 2, y + h / 2 + 1 + bobY, x + w - 2, y + h / 2 + 3 + bobY, darkWing);
            // Cockpit and engine.
            ctx.method_25294(x + w / 2 - 1, y + 3 + bobY, x + w / 2 + 1, y + 6 + bobY, canopy);
            ctx.method_25294(x + w / 2 - 2, y + h - 3 + bobY, x + w / 2 + 2, y + h - 1 + bobY, engine);
            // Afterburner flicker in flight.
            if ((tickCount % 6) < 3) {
                ctx.method_25294(x + w / 2 - 1, y + h - 1 + bobY, x + w / 2 + 1, y + h + 2 + bobY, 0xAA94E7FF);
            }
        }

        // Shading bands and top highlight.
        ctx.method_25294(x + 2, y + 5 + bobY, x + w - 2, y + 6 + bobY, 0x33000000);
        ctx.method_25294(x + 2, y + h - 5 + bobY, x + w - 2, y + h - 4 + bobY, 0x44000000);
        ctx.method_25294(x + w / 2 - 1, y + 3 + bobY, x + w / 2 + 1, y + h - 3 + bobY, 0x22000000);
        ctx.method_25294(x + 3, y + 2 + bobY, x + w - 3, y + 3 + bobY, 0x55FFFFFF);

        // A dark bumper strip on the facing side; UP and DOWN also get a lighter edge.
        if (car.direction == Direction2D.RIGHT) {
            ctx.method_25294(x + w - 2, y + 4 + bobY, x + w + 3, y + h - 4 + bobY, 0xFF222222);
        }
        if (car.direction == Direction2D.LEFT) {
            ctx.method_25294(x - 3, y + 4 + bobY, x + 2, y + h - 4 + bobY, 0xFF222222);
        }
        if (car.direction == Direction2D.UP) {
            ctx.method_25294(x + 1, y - 3 + bobY, x + w - 1, y + 1 + bobY, 0xFF202020);
            ctx.method_25294(x + 2, y - 1 + bobY, x + w - 2, y + 1 + bobY, 0xFF9AA6B5);
        }
        if (car.direction == Direction2D.DOWN) {
            ctx.method_25294(x + 1, y + h - 1 + bobY, x + w - 1, y + h + 3 + bobY, 0xFF202020);
            ctx.method_25294(x + 2, y + h - 1 + bobY, x + w - 2, y + h + 1 + bobY, 0xFF9AA6B5);
        }

        // Wheels rotating
        if (car.type != VehicleType.FIGHTER_JET) {
            // The monster truck's wheels are bigger and sit 2 px lower into the body.
            int wheelSize = car.type == VehicleType.MONSTER_TRUCK ? 5 : 3;
            int wheelOffset = car.type == VehicleType.MONSTER_TRUCK ? 2 : 1;
            int tireShade = 0xFF101010;
            int rimShade = 0xFF8D97A5;
            int leftWheelX = x + 1;
            int rightWheelX = x + w - 1 - wheelSize;
            int wheelY = y + h - wheelOffset + bobY;
            ctx.method_25294(leftWheelX, wheelY, leftWheelX + wheelSize, wheelY + wheelSize, tireShade);
            ctx.method_25294(rightWheelX, wheelY, rightWheelX + wheelSize, wheelY + wheelSize, tireShade);
            int rimInset = Math.max(1, wheelSize / 3);
            ctx.method_25294(leftWheelX + rimInset, wheelY + rimInset, leftWheelX + wheelSize - rimInset, wheelY + wheelSize - rimInset, rimShade);
            ctx.method_25294(rightWheelX + rimInset, wheelY + rimInset, rightWheelX + wheelSize - rimInset, wheelY + wheelSize - rimInset, rimShade);

            // Dynamic hub spokes to show speed rotation.
            if (Math.abs(car.wheelRotationSpeed) > 0.01F) {
                // The spoke frame comes from wheelRotation / 5 modulo 4: frames 0 and 2 show a
                // cross, 1 and 3 a blur.
                int spokeFrame = (int) (Math.abs(car.wheelRotation / 5.0F)) % 4;
                int spoke = 0xFFDDE3EA;
                if (spokeFrame == 0 || spokeFrame == 2) {
                    ctx.method_25294(leftWheelX + wheelSize / 2, wheelY + 1, leftWheelX + wheelSize / 2 + 1, wheelY + wheelSize - 1, spoke);
                    ctx.method_25294(leftWheelX + 1, wheelY + wheelSize / 2, leftWheelX + wheelSize - 1, wheelY + wheelSize / 2 + 1, spoke);
                    ctx.method_25294(rightWheelX + wheelSize / 2, wheelY + 1, rightWheelX + wheelSize / 2 + 1, wheelY + wheelSize - 1, spoke);
                    ctx.method_25294(rightWheelX + 1, wheelY + wheelSize / 2, rightWheelX + wheelSize - 1, wheelY + wheelSize / 2 + 1, spoke);
                } else {
                    ctx.method_25294(leftWheelX + 1, wheelY + 1, leftWheelX + wheelSize - 1, wheelY + wheelSize - 1, 0x66C7D3DE);
                    ctx.method_25294(rightWheelX + 1, wheelY + 1, rightWheelX + wheelSize - 1, wheelY + wheelSize - 1, 0x66C7D3DE);
                }
            }

            // A dust dot behind the car every other tick while moving faster than 0.3 px per tick.
            if (speedMag > 0.3F && (tickCount % 2 == 0)) {
                int trailColor = 0x44333333;
                int trailX = car.facingRight ? x - 3 : x + w + 1;
                ctx.method_25294(trailX, y + h - 1 + bobY, trailX + 2, y + h + 2 + bobY, trailColor);
            }
        }

        // Direction-aware windshield.
        int wsX = car.facingRight ? (x + w - 6) : (x + 2);
        // The windshield sits on the facing side and turns grey from damage stage 2.
        int windshieldColor = dmg >= 2 ? 0xFF666666 : 0xFF88CCFF;
        ctx.method_25294(wsX, y + 3 + bobY, wsX + 4, y + h - 3 + bobY, windshieldColor);

        // Cracks show while both the level and the hold timer are above zero; higher levels add
        // more lines.
        if (car.glassCrackLevel > 0 && car.glassCrackTimer > 0) {
            int crackDark = 0xCC202020;
            int crackLight = 0x99DADDE0;
            int glassTop = y + 3 + bobY;
            int glassBottom = y + h - 3 + bobY;
            int glassLeft = wsX;
            int glassRight = wsX + 4;
            ctx.method_25294(glassLeft + 1, glassTop + 1, glassRight - 1, glassBottom - 1, 0x55FFFFFF);
            ctx.method_25294(glassLeft, glassTop + 1, glassRight, glassTop + 2, crackDark);
            ctx.method_25294(glassLeft + 1, glassTop + 2, glassLeft + 2, glassBottom, crackDark);
            if (car.glassCrackLevel >= 2) {
                ctx.method_25294(glassLeft + 2, glassTop + 3, glassRight, glassTop + 4, crackLight);
                ctx.method_25294(glassLeft + 1, glassBottom - 2, glassRight - 1, glassBottom - 1, crackDark);
            }
            if (car.glassCrackLevel >= 3) {
                ctx.method_25294(glassLeft + 1, glassTop + 4, glassRight - 1, glassTop + 5, crackDark);
                ctx.method_25294(glassLeft + 2, glassTop + 5, glassRight - 1, glassBottom - 2, 0xAA2B2B2B);
            }
        }

        // Damage panel effects (progressively worse appearance).
        if (dmg >= 1) {
            // Stage 1 adds a seam, stage 2 flickering smoke, and stage 3 random sparks.
            ctx.method_25294(x + w / 2, y + 2 + bobY, x + w / 2 + 1, y + h - 2 + bobY, 0xFF444444);
        }
        if (dmg >= 2 && (tickCount % 4) < 2) {
            ctx.method_25294(x + w / 2 - 1, y - 3 + bobY, x + w / 2 + 2, y + bobY, 0x88888888);
        }
        if (dmg >= 3 && (tickCount % 3) < 2) {
            // The stage 3 sparks draw from the shared random, so drawing also consumes values from
            // it.
            ctx.method_25294(x + random.nextInt(Math.max(1, w)),
                    y + random.nextInt(Math.max(1, h)) + bobY,
                    x + random.nextInt(Math.max(1, w)) + 2,
                    y + random.nextInt(Math.max(1, h)) + 2 + bobY,
                    0xFFFF4400);
        }

        if (car.biteMarked) {
            int bx = x + car.biteOffsetX;
            int by = y + car.biteOffsetY + bobY;
            ctx.method_25294(bx - 2, by - 2, bx + 2, by + 2, 0xFF222222);
            ctx.method_25294(bx, by, bx + 3, by + 1, 0xFF111111);
        }
        // A steady shield from 30 ticks up; below that it blinks.
        if (car.shieldTimer > 0 && (car.shieldTimer >= 30 || (tickCount % 6) >= 3)) {
            ctx.method_25294(x - 2, y - 2 + bobY, x + w + 2, y + h + 2 + bobY, 0x4444AAFF);
        }
        if (car.superLaserTimer > 0) {
            int cyanCore = (tickCount % 4) < 2 ? 0xAA45F6FF : 0x8859CCFF;
            int cyanOuter = (tickCount % 4) < 2 ? 0x5557DFFF : 0x4445F6FF;
            ctx.method_25294(x - 3, y - 3 + bobY, x + w + 3, y + h + 3 + bobY, cyanOuter);
            ctx.method_25294(x - 1, y - 1 + bobY, x + w + 1, y + h + 1 + bobY, cyanCore);
        }
        // Freeze, boost, fire and poison overlays each show every other tick, so they flicker.
        if (car.frozenTimer > 0 && (tickCount % 2 == 0)) {
            ctx.method_25294(x - 2, y - 2 + bobY, x + w + 2, y + h + 2 + bobY, 0x77EAF8FF);
            ctx.method_25294(x + 1, y + 1 + bobY, x + w - 1, y + h - 1 + bobY, 0x44FFFFFF);
        }
        if (car.speedBoostTimer > 0 && (tickCount % 2 == 0)) {
            int trailX = car.facingRight ? x - 4 : x + w;
            ctx.method_25294(trailX, y + 2 + bobY, trailX + 3, y + h - 2 + bobY, 0xAAFFCC00);
        }
        if (car.fireTimer > 0 && (tickCount % 2 == 0)) {
            ctx.method_25294(x + w / 2 - 2, y - 4 + bobY, x + w / 2 + 2, y + bobY, 0xAAFF6600);
            ctx.method_25294(x + w / 2 - 3, y - 2 + bobY, x + w / 2 + 3, y + bobY, 0x55FF2200);
        }
        if (car.poisonTicks > 0 && (tickCount % 2 == 0)) {
            int poisonAura = (tickCount % 4) < 2 ? 0x7746F07E : 0x6640B95A;
            ctx.method_25294(x - 2, y - 2 + bobY, x + w + 2, y + h + 2 + bobY, poisonAura);
            ctx.method_25294(x + w / 2 - 2, y - 4 + bobY, x + w / 2 + 2, y - 1 + bobY, 0xAA68FF90);
        }
        if (car.type == VehicleType.MONSTER_TRUCK) {
            // Exhaust flames show while the monster truck moves; they are larger while spinTimer
            // is set.
            float boostRatio = Math.abs(car.vx) + Math.abs(car.vy);
            if (boostRatio > 0.2F && (tickCount % 2 == 0)) {
                int exhaustX = car.facingRight ? x - 3 : x + w + 1;
                int exhaustY = y + h - 6 + bobY;
                int flameSize = car.spinTimer > 0 ? 6 : 4;
                ctx.method_25294(exhaustX, exhaustY, exhaustX + flameSize, exhaustY + flameSize + 1, 0xAAFF6600);
                ctx.method_25294(exhaustX, exhaustY + 2, exhaustX + flameSize - 1, exhaustY + flameSize - 1, 0xFFFFAA00);
            }
        }

        ctx.method_25300(textRenderer, label, x + w / 2, y - 12 + bobY, 0xFFFFFFFF);
        int hbW = w + 4;
        int hbX = x - 2;
        int hbY = y - 6 + bobY;
        ctx.method_25294(hbX, hbY, hbX + hbW, hbY + 3, 0xFF333333);
        // The bar turns orange at or below half HP and red at or below a quarter.
        float hpRatio = (float) car.hp / car.type.maxHp;
        ctx.method_25294(hbX, hbY, hbX + (int) (hbW * hpRatio), hbY + 3, hpRatio > 0.5f ? 0xFF44FF44 : (hpRatio > 0.25f ? 0xFFFFAA00 : 0xFFFF4444));

        if (car.abilityCooldown > 0) {
            // abilityCooldown/20+1 seconds: 120 ticks shows 7 and 1 tick shows 1.
            String cdText = String.valueOf(car.abilityCooldown / 20 + 1);
            int tx = x + w / 2 - textRenderer.method_1727(cdText) / 2;
            int ty = y - 21 + bobY;
            ctx.method_25294(tx - 3, ty - 1, tx + textRenderer.method_1727(cdText) + 3, ty + 9, 0xAA101010);
            ctx.method_25303(textRenderer, cdText, tx, ty, 0xFFFFEE55);
        }
    }

    /**
     * Per-map floor decoration under the zones and walls, plus two pulsing corner markers. Maps
     * without their own case get faint horizontal lane lines every 34 px.
     */
    private void renderMapDetailLayer(class_332 ctx) {
        int centerX = arenaX + arenaWidth / 2;
        int centerY = arenaY + arenaHeight / 2;
        int pulse = (int) (2 + Math.abs(Math.sin(tickCount * 0.05f)) * 3);

        switch (activeMap) {
            case SWAMP -> {
                for (int i = 0; i < 8; i++) {
                    // Offsets wrap with the arena size, so the marks scroll across the floor over
                    // time.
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
                // The neodragon palette cycles three steps every 24 ticks.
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
                // Red and blue bands alternate every 5 ticks.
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
        // Marker size pulses with a sine of tickCount, adding 2–5 px.
        int decoH = 6 + pulse / 2;
        ctx.method_25294(arenaX + 8, arenaY + 8, arenaX + 8 + decoW, arenaY + 8 + decoH, 0x334A4A4A);
        ctx.method_25294(
                arenaX + arenaWidth - 8 - decoW,
                arenaY + arenaHeight - 8 - decoH,
                arenaX + arenaWidth - 8,
                arenaY + arenaHeight - 8,
                0x334A4A4A);
    }

    /**
     * Time-based rainbow: a phase in a cycle of microsPerCycle plus the offset, with channels 120°
     * apart (2.094 ≈ 2π/3). Each channel ranges from 1 to 255, and alpha is always full.
     */
    private int getRgbUiColor(float phaseOffset, long microsPerCycle) {
        // Use microsecond precision for very smooth color jumps
        long nowMicros = System.nanoTime() / 1000L;
        float cycle = (float) (nowMicros % microsPerCycle) / microsPerCycle;
        // Sine wave mapping makes color transitions look continuous.
        float angle = (cycle * 6.2831855f) + phaseOffset;
        int r = (int) (128 + Math.sin(angle) * 127);
        int g = (int) (128 + Math.sin(angle + 2.094f) * 127);
        int b = (int) (128 + Math.sin(angle + 4.188f) * 127);
        return (0xFF << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Averages each channel of baseColor with a rainbow that advances 0.08 rad per tick.
     */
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

    /**
     * Scales each RGB channel, clamps to 0–255 and forces full alpha: a channel of 200 with factor
     * 1.14 becomes 228, while 240 would clip to 255.
     */
    private int adjustBrightness(int color, float factor) {
        int r = Math.max(0, Math.min(255, (int) (((color >> 16) & 0xFF) * factor)));
        int g = Math.max(0, Math.min(255, (int) (((color >> 8) & 0xFF) * factor)));
        int b = Math.max(0, Math.min(255, (int) ((color & 0xFF) * factor)));
        return (0xFF << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * t is clamped to 0–1 and the result always has full alpha: a red channel of 100 mixed toward
     * 200 at 0.25 gives 125.
     */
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

    /**
     * A 10 px icon per map on the vote card; several layout maps share one generic icon.
     */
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

    /**
     * Every vehicle is a near-black body with 18% of its type colour, blended 45% toward a shadow
     * at 72–80% brightness that pulses with the tick.
     */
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

    /**
     * Returns the label if it fits. Otherwise it trims characters until label + "..." fits or only
     * 3 characters remain, so very narrow widths can still overflow.
     */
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
        // The size is at least 10 px; icons are drawn relative to the box corner and its centre.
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

    /**
     * Top line: names, life pips and HP. Bottom lines: control hints, power-up timers in whole
     * seconds, combo, beam state and the respawn countdown.
     */
    private void renderHUD(class_332 ctx) {
        if (player == null || ai == null) return;

        // Lives and stats (top)
        int hudY = arenaY - 18;
        ctx.method_25303(textRenderer, "YOU: " + player.type.name, arenaX, hudY, player.type.color);
        // One pip per remaining life, 12 px apart.
        for (int i = 0; i < player.lives; i++) {
            ctx.method_25294(arenaX + 90 + i * 12, hudY, arenaX + 98 + i * 12, hudY + 8, 0xFF44FF44);
        }
        ctx.method_25303(textRenderer, "HP: " + Math.max(0, player.hp) + "/" + player.type.maxHp, arenaX + 130, hudY, 0xFFCCCCCC);

        String aiName = (matchType == MatchType.ONLINE ? "PLAYER: " : "AI: ") + ai.type.name + " (" + opponentName + ")";
        // The opponent's name is right-aligned to the arena edge, with its pips drawn to the left
        // of it.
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
            // Whole seconds, truncated: 100 ticks shows 5s, and 19 ticks shows 0s.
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
            // respawnDelay/20+1: 60 shows 4 on the frame the countdown starts, then 3, 2 and 1.
            ctx.method_25300(textRenderer, "RESPAWNING IN " + ((respawnDelay / 20) + 1) + "...", width / 2, height / 2, -256);
        }
    }

    private String getAbilityLabel(VehicleType type) {
        // The switch covers every VehicleType with no default, so adding a constant without a case
        // here fails to compile.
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

    /**
     * Shown after the hero pose; pollInput handles Enter and Escape here.
     */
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

    /**
     * Moves the view so the winner's centre sits at the screen centre, draws the dimmed arena and
     * entities, adds per-vehicle decorations, then darkens the screen. The darkening is heavier
     * with GAME OVER text when the local player lost.
     */
    private void renderVictoryCinematic(class_332 ctx) {
        if (cinematicWinner == null || cinematicLoser == null) return;

        int centerX = width / 2;
        int centerY = height / 2;

        // Centre the camera on the winner
        int winnerCenterX = (int) (cinematicWinner.x + cinematicWinner.type.w / 2.0F);
        int winnerCenterY = (int) (cinematicWinner.y + cinematicWinner.type.h / 2.0F);
        // The offset is applied between method_22903 and method_22909, so the overlays drawn after
        // it stay in screen space.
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
            // Monster-truck decoration shown from elapsed 22 to 58 beneath the car.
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
        // Cargo-spill blocks behind the truck from elapsed 24 to 40.
        if (cinematicWinner.type == VehicleType.TRUCK && state == GameState.VICTORY_CINEMATIC && cinematicElapsedTicks >= 24 && cinematicElapsedTicks <= 40) {
            int spillX = (int) (cinematicWinner.x - 8);
            int spillY = (int) (cinematicWinner.y + cinematicWinner.type.h / 2.0F);
            ctx.method_25294(spillX, spillY, spillX + 5, spillY + 5, 0xCCFFCC44);
            ctx.method_25294(spillX + 6, spillY + 2, spillX + 10, spillY + 6, 0xCCCE0B37);
        }
        // From elapsed 40 the semi truck gets a glowing stack on its front top corner.
        if (cinematicWinner.type == VehicleType.SEMI_TRUCK && state == GameState.VICTORY_CINEMATIC && cinematicElapsedTicks >= 40) {
            int ex = (int) (cinematicWinner.x + cinematicWinner.type.w - 2);
            int ey = (int) (cinematicWinner.y - 6);
            ctx.method_25294(ex, ey, ex + 4, ey + 8, 0xAA44AAFF);
            ctx.method_25294(ex + 1, ey + 2, ex + 3, ey + 6, 0xCC66DDFF);
        }

        // Floating victory text above the winner
        int victoryY = (int) (cinematicWinner.y - 26);
        // Floats 26 px above the winner, inside the moved view.
        ctx.method_25300(textRenderer, "SWEET VICTORY", winnerCenterX, victoryY, 0xFF66CCFF);

        ctx.method_51448().method_22909();

        if (playerWon) {
            ctx.method_25294(0, 0, width, height, 0x33000000);
        } else {
            ctx.method_25294(0, 0, width, height, 0x77000000);
            ctx.method_25300(textRenderer, "GAME OVER", width / 2, height / 2 - 8, 0xFFFF5555);
        }

        // The hero pose adds a fixed title and the continue prompt.
        if (state == GameState.HERO_POSE) {
            ctx.method_25300(textRenderer, "SWEET VICTORY", width / 2, 28, 0xFF9BE7FF);
            ctx.method_25300(textRenderer, "Press ENTER to continue", width / 2, height - 24, 0xFFFFFF88);
        }
    }
}
