package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    @Environment(EnvType.CLIENT)
    private enum GameState {
        START_MENU,
        SETTINGS,
        PLAYER_SELECT,
        INVITE_SENT,
        INVITE_RESPONSE,
        VEHICLE_SELECT,
        VEHICLE_LOCK_WAIT,
        MAP_VOTE,
        MAP_VOTE_WAIT,
        MAP_SPINNER,
        PLAYING,
        RESPAWNING,
        VICTORY_CINEMATIC,
        HERO_POSE,
        GAME_OVER
    }

    private GameState state = GameState.START_MENU;
    private Car player;
    private Car ai;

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
        float x, y;
        float vx, vy;
        int color;
        int life;

        Particle(float x, float y, float vx, float vy, int color, int life) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
            this.life = life;
        }
    }

    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<PowerUp> powerUps = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();

    private int arenaWidth, arenaHeight, arenaX, arenaY;
    private int tickCount = 0;
    private int screenShake = 0;

    private boolean keyW, keyA, keyS, keyD, keyShift;
    private boolean mouseHeld;

    // Victory cinematic state
    private Car cinematicWinner = null;
    private Car cinematicLoser = null;
    private int heroPoseTimer = 0;
    private boolean victoryAudioSoloMode = false;

    // Hero pose base position
    private float heroWinnerX = 0, heroWinnerY = 0;

    private void updateSemiVictory(int c, float cx, float cy) {
        // Slide in toward centre
        moveWinnerToward(cx, cy, 0.36f);
        float h = cinematicWinner.type.h;
        float exX = cinematicWinner.x + cinematicWinner.type.w + 4;
        float exY = cinematicWinner.y + h / 2f;

        // Phase 1 (8..22): brake hard with sparks behind the trailer
        if (c >= 8 && c <= 22) {
            cinematicWinner.vx *= 0.72f;
            cinematicWinner.vy *= 0.72f;
            spawnSparks(exX, exY, -10507777, 4);
            if (c % 4 == 0)
                spawnRadialParticles(exX, exY, 5, -1437824001, 2.7f);
        }
        // Phase 2 (24..42): denser sparks and particles
        if (c == 24) playCinematicAccent(0.95f, 0.62f);
        if (c >= 24 && c <= 42) {
            spawnSparks(exX, exY, -11683841, 5);
            if (c % 3 == 0)
                spawnRadialParticles(exX, exY, 7, -2008825857, 3.4f);
        }
        // Finale (44..62): burst, fire and screen shake
        if (c == 44) {
            spawnRadialParticles(exX, exY, 52, -14847745, 6.0f);
            spawnRadialParticles(exX, exY, 26, -9710081, 8.2f);
            screenShake = 22;
            playCinematicAccent(1.00f, 0.48f);
        }
        if (c >= 44 && c <= 62) {
            spawnRadialParticles(exX, exY, 7, -13789697, 7.8f);
            cinematicWinner.fireTimer = 2;
            if (c % 2 == 0) screenShake = Math.max(screenShake, 7);
        }

        if (c == 68) playCinematicAccent(1.00f, 0.40f);
    }

    private void updateBmwVictory(int c, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.34f);

        float firePointX = cinematicWinner.x + cinematicWinner.type.w / 2f;
        float firePointY = cinematicWinner.y + cinematicWinner.type.h / 2f;

        // Close circle with beam bursts, then random explosions across the arena
        if (c <= 56) {
            float angle = c * 0.70f;
            float r = 14;
            cinematicWinner.x = cx + (float) Math.cos(angle) * r;
            cinematicWinner.y = cy + (float) Math.sin(angle) * r;
            cinematicWinner.spinTimer = 8;
            if (c % 2 == 0) {
                // Ring of harmless beams from the BMW
                for (int i = 0; i < 14; i++) {
                    float a = (float) (i * 0.4487989505128276);
                    Projectile p = new Projectile(firePointX, firePointY,
                            (float) Math.cos(a) * 5f, (float) Math.sin(a) * 5f,
                            0, true, -50630);
                    p.life = 10;
                    p.size = 2;
                    projectiles.add(p);
                }
            }
        }
        if (c == 58) playCinematicAccent(1.00f, 1.25f);
        if (c >= 58 && c <= 86) {
            if (c % 2 == 0) {
                float rx = arenaX + random.nextFloat() * arenaWidth;
                float ry = arenaY + random.nextFloat() * arenaHeight;
                spawnExplosion(rx, ry, -52463);
                screenShake = Math.max(screenShake, 14);
            }
        }

    }

    private void updateCargoTruckVictory(int c, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.27f);
        cinematicWinner.direction = Direction2D.LEFT;
        cinematicWinner.facingRight = false;
        float backX = cinematicWinner.x - 3;
        float backY = cinematicWinner.y + cinematicWinner.type.h / 2f;
        if (c >= 20 && c <= 44) {
            if (c % 2 == 0)
                spawnSparks(backX, backY, -11689, 5);
            if (c % 5 == 0) spawnRadialParticles(backX + 2, backY, 4, -1711285903, 2.0f);
        }
        if (c == 24 || c == 38) playCinematicAccent(0.85f, 0.62f);
        if (c == 46) {
            screenShake = Math.max(screenShake, 10);
            spawnRadialParticles(backX + 4, backY, 18, -858806705, 3.8f);
        }
    }

    private void updateLamboVictory(int c, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.40f);
        float wx = cinematicWinner.x + cinematicWinner.type.w / 2f;
        float wy = cinematicWinner.y + cinematicWinner.type.h / 2f;
        if (c >= 12 && c <= 40) {
            cinematicWinner.spinTimer = 8;
            float ang = c * 0.45f;
            cinematicWinner.x = cx + (float) Math.cos(ang) * 16;
            cinematicWinner.y = cy + (float) Math.sin(ang) * 13;
            if (c % 2 == 0)
                spawnSparks(wx, cinematicWinner.y + cinematicWinner.type.h + 2, -1998528288, 5);
        }
        if (c == 42 || c == 48 || c == 54 || c == 60) {
            spawnRadialParticles(wx, wy, 28, -39407, 6.4f);
            spawnRadialParticles(wx, wy, 12, -1426085325, 4.2f);
            screenShake = Math.max(screenShake, 12);
            playCinematicAccent(0.88f, 1.05f);
        }

        if (c >= 42 && c <= 62) cinematicWinner.fireTimer = 2;
        if (c > 62) cinematicWinner.direction = Direction2D.UP;

    }

    private void updateMonsterVictory(int c, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.33f);
        cinematicWinner.spinTimer = ((c % 6) < 3) ? 1 : 0;
        if (c < 30) cinematicWinner.jumping = true;
        else cinematicWinner.jumping = false;

        if (c == 30) {
            spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 1f, 36, -7505050, 5.0f);
            spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 1f, 14, -1999322203, 3.2f);
            screenShake = 16;
            playCinematicAccent(1.0f, 0.55f);
        }
        if (c >= 30 && c <= 44 && c % 3 == 0) {
            spawnSparks(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 2f, -1433768110, 4);
        }

    }

    private void updateDuneVictory(int c, float cx, float cy) {
        moveWinnerToward(cx, cy, 0.32f);
        cinematicWinner.direction = Direction2D.RIGHT;
        if (c >= 16 && c <= 30) {
            cinematicWinner.spinTimer = 6;
            float side = (float) Math.sin(c * 0.62f) * 11f;
            cinematicWinner.x = cx + side;
            spawnSparks(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h + 1f, -1431467430, 4);
        }
        if (c >= 34 && c <= 50 && c % 2 == 0) {
            cinematicWinner.y = cy + ((c % 6) == 0 ? -4f : 4f);
            spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h, 3, 1724161638, 1.7f);
        }
        if (c == 52) playCinematicAccent(0.72f, 0.92f);

    }

    private void updateFighterJetVictory(int c, float cx, float cy) {
        float pivotX = cx + cinematicWinner.type.w / 2f;
        float pivotY = cy + cinematicWinner.type.h / 2f;
        // Fast orbit lead-in, then full line loop
        if (c < 42) {
            float ang = c * 0.60f;
            cinematicWinner.x = pivotX + (float) Math.cos(ang) * 18f - (cinematicWinner.type.w / 2f);
            cinematicWinner.y = pivotY + (float) Math.sin(ang) * 10f - (cinematicWinner.type.h / 2f);
            cinematicWinner.spinTimer = 8;
            spawnSparks(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h, -2000101377, 2);

        } else {
            float t = (c - 42) / 38f;
            float loopAngle = t * (float) (Math.PI * 2f);
            cinematicWinner.x = pivotX + (float) Math.cos(loopAngle) * 40f - (cinematicWinner.type.w / 2f);
            cinematicWinner.y = pivotY + (float) Math.sin(loopAngle) * 24f - (cinematicWinner.type.h / 2f);
            // Force face direction to horizontal travel
            cinematicWinner.direction = (cinematicWinner.vx >= 0f) ? Direction2D.RIGHT : Direction2D.LEFT;
            if (c % 2 == 0)
                spawnRadialParticles(cinematicWinner.x + cinematicWinner.type.w / 2f, cinematicWinner.y + cinematicWinner.type.h / 2f, 2, 1723586815, 1.6f);
        }
    }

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
        if (heroPoseTimer % 3 == 0) spawnAmbientVictoryParticles();
        if (heroPoseTimer > 220) {
            victoryAudioSoloMode = false;
            state = GameState.GAME_OVER;
        }
    }

    private void spawnAmbientVictoryParticles() {
        if (tickCount % 2 != 0 || cinematicWinner == null) return;
        float ex = cinematicWinner.x + cinematicWinner.type.w / 2f + (random.nextFloat() - 0.5f) * 24f;
        float ey = cinematicWinner.y + cinematicWinner.type.h / 2f + (random.nextFloat() - 0.5f) * 18f;
        particles.add(new Particle(ex, ey, (random.nextFloat() - 0.5f) * 0.6f, -0.4f - random.nextFloat() * 0.4f, -1715742977, 18 + random.nextInt(12)));
    }

    private void spawnRadialParticles(float x, float y, int count, int color, float speed) {
        for (int i = 0; i < count; i++) {
            float a = (float) (i * (Math.PI * 2.0 / Math.max(1, count)) + random.nextFloat() * 0.25f);
            float pvx = (float) Math.cos(a) * speed * (0.6f + random.nextFloat() * 0.5f);
            float pvy = (float) Math.sin(a) * speed * (0.6f + random.nextFloat() * 0.5f);
            particles.add(new Particle(x, y, pvx, pvy, color, 14 + random.nextInt(14)));
        }
    }

    private void applyFractionalDamage(Car car) {
        int whole = (int) car.fractionalDamage;
        if (whole != 0) {
            car.hp -= whole;
            car.fractionalDamage -= whole;
        }
    }

    private void registerComboHit(Car attacker, float hitX, float hitY) {
        attacker.comboCount = Math.min(8, attacker.comboCount + 1);
        attacker.comboTimer = 60;
        spawnSparks(hitX, hitY, -188, 4 + attacker.comboCount);
        if (attacker.comboCount >= 5) {
            attacker.speedBoostTimer = Math.max(attacker.speedBoostTimer, 25);
            attacker.shieldTimer = Math.max(attacker.shieldTimer, 10);
        }
    }

    private float getComboDamageMultiplier(Car attacker) {
        if (attacker.comboCount <= 1) return 1f;
        return 1f + Math.min(0.45f, attacker.comboCount * 0.08f);
    }

    private void maybeSpawnChaosPowerUp(float x, float y) {
        if (powerUps.size() >= 5 || random.nextFloat() >= 0.16f) return;
        PowerUpType[] types = PowerUpType.values();
        powerUps.add(new PowerUp(types[random.nextInt(types.length)], x, y));
    }
    private void updatePlayerCar() {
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

        float speed = player.getSpeed() * getZoneSpeedMultiplier(player);
        float baseFriction = getSurfaceFriction(player);
        float traction = getSurfaceTraction(player);
        float steerX = 0f, steerY = 0f;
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
        boolean driftingNow = keyShift && Math.abs(steerX) > 0.01f && (Math.abs(player.vx) + Math.abs(player.vy) > 0.3f);
        player.drifting = driftingNow;
        player.driftDirection = driftingNow ? ((steerX < 0f) ? -1 : 1) : 0;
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
                float px = -uy * player.driftDirection;
                float py = ux * player.driftDirection;
                float slip = 0.11f + Math.min(0.18f, Math.abs(steerX) * 0.10f + Math.abs(steerY) * 0.04f);
                player.vx += px * mag * slip;
                player.vy += py * mag * slip;
            }
            baseFriction *= 0.90f;
            traction = Math.max(0.55f, traction * 0.75f);
            player.vx *= driftSpeedDamp;
            player.vy *= driftSpeedDamp;
            player.driftSmokeTrail = Math.min(8, player.driftSmokeTrail + 2);
            spawnDriftSmoke(player, 1.0f + Math.abs(steerX) * 0.65f + Math.abs(steerY) * 0.35f);
        } else if (player.driftSmokeTrail > 0) {
            spawnDriftSmoke(player, Math.max(0.25f, player.driftSmokeTrail / 8f));
            player.driftSmokeTrail--;
        }
        if (isInBoostZone(player) && (tickCount % 8 == 0)) {
            spawnSparks(player.x + player.type.w / 2f, player.y + player.type.h / 2f, -11141121, 3);
        }
        player.jumping = false;
        player.jumpTimer = 0;
        if (isInFrostZone(player) && (Math.abs(player.vx) + Math.abs(player.vy) > 1.1f) && (tickCount % 3 == 0)) {
            spawnSparks(player.x + player.type.w / 2f, player.y + player.type.h + 1f, -1431646994, 2);
        }

        player.vx *= baseFriction;
        player.vy *= baseFriction;

        player.x += player.vx;
        player.y += player.vy;

        clampToBounds(player);
        resolveWallCollision(player);
        updateWheelAnimation(player);

        if ((Math.abs(player.vx) + Math.abs(player.vy)) < 0.05f) {
            if (keyW) player.direction = Direction2D.UP;
            else if (keyS) player.direction = Direction2D.DOWN;
            else if (keyA) player.direction = Direction2D.LEFT;
            else if (keyD) player.direction = Direction2D.RIGHT;
        }

        if (!keyW && !keyS && !keyA && !keyD) {
            updateDirection(player);
        }
        player.facingRight = (player.direction == Direction2D.RIGHT);

        if (player.type == VehicleType.BMW) {
            updatePlayerBmwLaser();
        } else if (mouseHeld && player.shootCooldown <= 0) {
            playerShoot();
        }

        handleRampSlam(player, ai);
    }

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

    @Environment(EnvType.CLIENT)
    private static class Projectile {
        float x, y, vx, vy;
        int damage;
        boolean fromPlayer;
        int life = 120;
        int color;

        // Visual appearance of the shot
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
    private enum Direction2D { UP, DOWN, LEFT, RIGHT }
}
