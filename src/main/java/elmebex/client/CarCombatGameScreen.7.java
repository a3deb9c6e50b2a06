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
    private enum MatchType { AI, ONLINE }
    private MatchType matchType = MatchType.AI;
    private Car player;
    private Car ai;

    @Environment(EnvType.CLIENT)
    private enum Direction2D { UP, DOWN, LEFT, RIGHT }

    @Environment(EnvType.CLIENT)
    private static class Projectile {
        float x, y, vx, vy;
        int damage;
        boolean fromPlayer;
        int life = 120;
        int color;
        int size = 2;
        int bodyColor = 0xFFF4C77E;
        int tipColor = 0xFFD99B4D;
        int casingColor = 0xFF1A130B;
        int bulletLength = 4;
        int bulletWidth = 1;
        boolean homing = false;
        boolean frostShot = false;
        boolean missileVisual = false;

        Projectile(float x, float y, float vx, float vy, int dmg, boolean fromPlayer, int color) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.damage = dmg; this.fromPlayer = fromPlayer; this.color = color;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Particle {
        float x, y, vx, vy;
        int color, life;
        Particle(float x, float y, float vx, float vy, int color, int life) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.color = color; this.life = life;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class HazardZone {
        int x, y, w, h; int color; float speedMult;
        HazardZone(int x, int y, int w, int h, int color, float speedMult) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.color = color; this.speedMult = speedMult;
        }
    }

    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<HazardZone> swampZones = new ArrayList<>();
    private final List<HazardZone> frostZones = new ArrayList<>();
    private final List<HazardZone> boostZones = new ArrayList<>();
    private final Random random = new Random();
    private boolean highQualityGraphics = true;

    private boolean remoteW, remoteA, remoteS, remoteD;
    private boolean remoteShift;
    private boolean remoteMouseHeld;
    private boolean remoteRightQueued;
    private double remoteMouseX, remoteMouseY;
    private boolean remoteStateValid = false;
    private float remoteStateX = 0, remoteStateY = 0;
    private float remoteStateVx = 0, remoteStateVy = 0;
    private int remoteStateHp = -1;
    private int remoteStateLives = -1;
    private Direction2D remoteStateDirection = Direction2D.LEFT;

    private int tickCount = 0;

    private double curMouseX = 0, curMouseY = 0;
    private boolean mouseHeld = false;

    private int aiActionTimer = 0;
    private float aiTargetX, aiTargetY;

    private MapType activeMap = MapType.CLASSIC;

    private int gunSoundTimer = 0;

    private int bmwLaserActiveTicks = 0;
    private int bmwLaserCooldownTicks = 0;
    private float bmwLaserAimX = 1f;
    private float bmwLaserAimY = 0f;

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
            int smoke = mixColor(0xFFBFC5CB, 0xFFFFFFFF, random.nextFloat() * 0.45f);
            particles.add(new Particle(px, py, vx, vy, smoke, 10 + random.nextInt(highQualityGraphics ? 16 : 10)));
        }
    }

    private boolean isInFrostZone(Car car) {
        for (HazardZone z : frostZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) {
                return true;
            }
        }
        return false;
    }

    private float getSurfaceFriction(Car car) {
        if (isInSwampZone(car)) return 0.82f;
        if (isInFrostZone(car)) return 0.965f;
        if (activeMap == MapType.FROST) return 0.935f;
        return 0.88f;
    }

    private float getSurfaceTraction(Car car) {
        if (isInFrostZone(car)) return 0.82f;
        if (activeMap == MapType.FROST) return 0.92f;
        return 1.0f;
    }

    private boolean isInSwampZone(Car car) {
        for (HazardZone z : swampZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) {
                return true;
            }
        }
        return false;
    }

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

    private boolean isInBoostZone(Car car) {
        for (HazardZone z : boostZones) {
            if (car.x + car.type.w > z.x && car.x < z.x + z.w &&
                car.y + car.type.h > z.y && car.y < z.y + z.h) return true;
        }
        return false;
    }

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
            shot.frostShot = player.frostPowerTimer > 0;
            projectiles.add(shot);
            player.minigunAmmo--;
            player.minigunHeat += 2;
            player.shootCooldown = 8;
            if (player.minigunHeat > 60) {
                player.minigunAmmo = 0;
                player.minigunHeat = 0;
            }
        } else {
            float projSpeed = (player.type == VehicleType.BMW ? 7f : player.type == VehicleType.TRUCK ? 5.6f : 6f) + 10f;
            Projectile shot = new Projectile(cx, cy, nx * projSpeed, ny * projSpeed, player.type.damage, true, 0xFFFFC266);
            configureProjectileByVehicle(shot, player.type);
            shot.frostShot = player.frostPowerTimer > 0;
            projectiles.add(shot);
            player.shootCooldown = 8;
        }
        gunSoundTimer = 3;
    }

    private void updatePlayerBmwLaser() {
        if (player == null || player.type != VehicleType.BMW) return;

        if (bmwLaserActiveTicks > 0) {
            if (!mouseHeld) {
                bmwLaserActiveTicks = 0;
                bmwLaserCooldownTicks = 60;
                return;
            }

            float cx = player.x + player.type.w / 2f;
            float cy = player.y + player.type.h / 2f;
            float[] aim = resolveAim(cx, cy, curMouseX, curMouseY);
            bmwLaserAimX = aim[0];
            bmwLaserAimY = aim[1];

            if (tickCount % 4 == 0) {
                float laserRange = 190f;
                if (lineHitsCar(cx, cy, bmwLaserAimX, bmwLaserAimY, ai, laserRange)) {
                    if (ai.shieldTimer <= 0) {
                        ai.hp -= 3;
                        spawnSparks(ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f, 0xFF6FC8FF, 4);
                        registerComboHit(player, ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f);
                        if (player.frostPowerTimer > 0) {
                            applyFrostImpact(ai);
                            player.frostPowerTimer = 0;
                        }
                    }
                }
            }

            bmwLaserActiveTicks--;
            if (bmwLaserActiveTicks <= 0) {
                bmwLaserCooldownTicks = 60;
            }
            return;
        }

        if (mouseHeld && bmwLaserCooldownTicks <= 0) {
            bmwLaserActiveTicks = 100;
        } else if (mouseHeld && bmwLaserCooldownTicks > 0 && tickCount % 12 == 0) {
            spawnSparks(player.x + player.type.w / 2f, player.y + player.type.h / 2f, 0x6677D7FF, 2);
        }
    }

    private void updateSuperLasers() {
        updateSuperLaserFor(player, ai, true);
        updateSuperLaserFor(ai, player, false);
    }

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
                    target.hp -= 10;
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
        if (matchType == MatchType.ONLINE) {
            updateRemoteOpponent();
            return;
        }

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

            if (ai.hp < ai.type.maxHp * 0.3f && dist < 80) {
                aiTargetX = ai.x - dx * 0.5f;
                aiTargetY = ai.y - dy * 0.5f;
            } else if (dist > 120) {
                aiTargetX = player.x + (random.nextFloat() - 0.5f) * 40;
                aiTargetY = player.y + (random.nextFloat() - 0.5f) * 40;
            } else {
                aiTargetX = ai.x + (random.nextFloat() - 0.5f) * 80;
                aiTargetY = ai.y + (random.nextFloat() - 0.5f) * 80;
            }
        }

        float speed = ai.getSpeed() * getZoneSpeedMultiplier(ai);
        float friction = getSurfaceFriction(ai);
        float traction = getSurfaceTraction(ai);

        float dx = aiTargetX - ai.x, dy = aiTargetY - ai.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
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

        if (Math.abs(ai.vx) + Math.abs(ai.vy) < 0.05f) {
            if (Math.abs(dx) > Math.abs(dy)) ai.direction = dx > 0 ? Direction2D.RIGHT : Direction2D.LEFT;
            else ai.direction = dy > 0 ? Direction2D.DOWN : Direction2D.UP;
        }
        updateDirection(ai);

        ai.jumping = false;
        ai.jumpTimer = 0;

        if (ai.shootCooldown <= 0) {
            float adx = player.x - ai.x, ady = player.y - ai.y;
            float adist = (float) Math.sqrt(adx * adx + ady * ady);
            if (adist > 1f && adist < 200) {
                if (ai.type == VehicleType.BMW && ai.abilityCooldown <= 0 && random.nextInt(35) == 0) {
                    ai.superLaserTimer = 120;
                    ai.superLaserSoundTimer = 0;
                    ai.superLaserAimX = adx / adist;
                    ai.superLaserAimY = ady / adist;
                    ai.abilityCooldown = 120;
                    spawnRadialParticles(ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f, 16, 0xAA4BE9FF, 2.6f);
                } else {
                    float nx = adx / adist, ny = ady / adist;
                    float spread = (random.nextFloat() - 0.5f) * 0.22f;
                    float projSpeed = (ai.type == VehicleType.BMW ? 6.8f : ai.type == VehicleType.TRUCK ? 5.4f : 5.8f) + 10f;
                    Projectile shot = new Projectile(ai.x + ai.type.w / 2f, ai.y + ai.type.h / 2f, nx * projSpeed + spread, ny * projSpeed + spread, ai.type.damage, false, 0xFFFFC266);
                    configureProjectileByVehicle(shot, ai.type);
                    projectiles.add(shot);
                }
                ai.shootCooldown = 8;
                gunSoundTimer = 3;
            }
        }

        if (ai.type == VehicleType.MONSTER_TRUCK && ai.abilityCooldown <= 0 && random.nextInt(120) == 0) {
            ai.rampActive = true;
            ai.rampTimer = 25;
            ai.abilityCooldown = 120;
        }

        handleRampSlam(ai, player);
    }

    private void updateRemoteOpponent() {
        if (remoteStateValid) {
            float dx = remoteStateX - ai.x;
            float dy = remoteStateY - ai.y;
            float distSq = dx * dx + dy * dy;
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
            if (remoteStateHp >= 0) ai.hp = remoteStateHp;
            if (remoteStateLives >= 0) ai.lives = remoteStateLives;
        }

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

        clampToBounds(ai);
        resolveWallCollision(ai);
        updateWheelAnimation(ai);

        if (remoteMouseHeld && ai.shootCooldown <= 0) {
            remoteShoot();
        }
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
            float dx = (float) inputX - cx;
            float dy = (float) inputY - cy;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist < 1f) dist = 1f;
            nx = dx / dist;
            ny = dy / dist;
        }

        return new float[]{nx, ny};
    }

}
