package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {

    @Environment(EnvType.CLIENT)
    private enum MatchType {
        AI,
        ONLINE
    }

    private MatchType matchType = MatchType.AI;
    private Car player;
    private Car ai;

    @Environment(EnvType.CLIENT)
    private static class HazardProjectile {
        float x;
        float y;
        float vx;
        float vy;
        int damage;
        int life;
        int color;
        int size;
        boolean targetPlayer;
        boolean crater;
        int craterLife = 0;
        boolean poisonMucus = false;
        float tx;
        float ty;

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

    @Environment(EnvType.CLIENT)
    private static class PowerUp {
        PowerUpType type;
        float x;
        float y;
        int timer = 600;

        PowerUp(PowerUpType type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Particle {
        float x;
        float y;
        float vx;
        float vy;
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

    @Environment(EnvType.CLIENT)
    private static class Wall {
        int x;
        int y;
        int w;
        int h;

        Wall(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class ArenaMob {
        float x;
        float y;
        float vx;
        float vy;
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

    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    private final List<PowerUp> powerUps = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<ArenaMob> mobs = new ArrayList<>();
    private final Random random = new Random();

    private boolean reducedGameplayChaos = false;
    private String activeRoundId = "";

    private boolean isRoundHost = false;
    private int arenaWidth;
    private int arenaHeight;
    private int arenaX;
    private int arenaY;
    private int tickCount = 0;
    private MapType activeMap = MapType.CLASSIC;
    private int sharkTimer = 160;
    private int sharkRiseTimer = 0;
    private float sharkX = 0.0f;
    private float sharkY = 0.0f;
    private float dragonX = 0.0f;
    private float dragonY = 0.0f;
    private float dragonAngle = 0.0f;
    private int dragonFireTimer = 140;
    private int mobSpawnTimer = 180;
    private int fireSoundTimer = 0;
    private int gunSoundTimer = 0;
    private int crashSoundTimer = 0;
    private int engineSoundTimer = 0;

    private void updateMobs() {
        if (this.activeMap != MapType.IGNORANT_POLICE) {
            this.mobSpawnTimer--;
            if (this.mobSpawnTimer <= 0) {
                this.mobSpawnTimer = reducedGameplayChaos ? 220 + this.random.nextInt(180) : 140 + this.random.nextInt(160);
                int mobCap = reducedGameplayChaos ? 3 : 6;
                if (this.mobs.size() < mobCap) {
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
                if (mob.retargetTimer <= 0) {
                    mob.targetPlayer = this.random.nextBoolean();
                    mob.retargetTimer = 65 + this.random.nextInt(40);
                }
                mob.retargetTimer--;
                target = mob.targetPlayer ? this.player : this.ai;
                accel = 0.095f;
                touchRange = 16.0f;
            } else {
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
            float damp = mob.policeCar ? 0.93f : 0.9f;
            mob.vx *= damp;
            mob.vy *= damp;
            mob.x += mob.vx;
            mob.y += mob.vy;
            mob.x = Math.max(this.arenaX + 4, Math.min(this.arenaX + this.arenaWidth - 8, mob.x));
            mob.y = Math.max(this.arenaY + 4, Math.min(this.arenaY + this.arenaHeight - 8, mob.y));

            if (!this.player.jumping && Math.abs(this.player.x + this.player.type.w / 2.0f - mob.x) < touchRange
                    && Math.abs(this.player.y + this.player.type.h / 2.0f - mob.y) < touchRange) {
                if (this.player.shieldTimer <= 0) {
                    if (mob.policeCar) {
                        if (mob.targetPlayer && this.player.policeCollisionCooldown <= 0) {
                            this.player.hp -= 5;
                            this.player.policeCollisionCooldown = 40;
                        }
                    } else {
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
                            this.ai.hp -= 5;
                            this.ai.policeCollisionCooldown = 40;
                        }
                    } else {
                        this.ai.fractionalDamage += mob.damage;
                    }
                }
                spawnSparks(mob.x, mob.y, mob.policeCar ? 0xFF66AAFF : 0xFFFF6666, mob.policeCar ? 8 : 4);
            }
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
                    maybeSpawnChaosPowerUp(mob.x, mob.y);
                    mobIt.remove();
                }
            }
        }
    }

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

    private void updateDragon() {
        if (this.activeMap != MapType.DRAGON && this.activeMap != MapType.NEODRAGON) return;
        boolean neoMode = this.activeMap == MapType.NEODRAGON;
        float centerX = this.arenaX + this.arenaWidth / 2.0f;
        float centerY = this.arenaY + this.arenaHeight / 2.0f;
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
                car.frostPowerTimer = 240;
                break;
        }
    }

    private void applyFrostImpact(Car target) {
        if (target == null || target.shieldTimer > 0) return;
        target.hp -= 4;
        target.frozenTimer = Math.max(target.frozenTimer, 40);
        target.vx *= 0.2f;
        target.vy *= 0.2f;
        spawnSparks(target.x + target.type.w / 2.0f, target.y + target.type.h / 2.0f, 0xFFE8F7FF, 10);
        playFrostFreezeSound();
    }

    private void playFrostFreezeSound() {
        // Frost sound for a freeze impact
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.FROST_FREEZE_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.FROST_FREEZE_SFX, net.minecraft.class_3419.field_15248, 0.75f, 1.0f);
        }
    }

    private void playDragonPoisonShotSound() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.DRAGON_POISON_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.DRAGON_POISON_SFX, net.minecraft.class_3419.field_15248, 0.72f, 0.98f);
        }
    }

    private void playMissileExplosionSound() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1687 != null && IgnorantDriversTwoDeeCarnage.MISSILE_EXPLOSION_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.MISSILE_EXPLOSION_SFX, net.minecraft.class_3419.field_15248, 1.15f, 0.92f);
        }
    }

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
            String payload = this.activeRoundId + "|" + this.tickCount + "|" + px + "|" + py + "|" + chosen.ordinal() + "|" + spawn.timer;
            sendPacket("powerup_spawn", payload);
        }
    }

    private boolean isInsideWall(float x, float y, int margin) {
        for (Wall w : this.walls) {
            if (x >= w.x - margin && x <= w.x + w.w + margin && y >= w.y - margin && y <= w.y + w.h + margin) {
                return true;
            }
        }
        return false;
    }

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

    private void spawnExplosion(float x, float y, int color) {
        for (int i = 0; i < 56; i++) {
            float speed = 1.5f + this.random.nextFloat() * 4.5f;
            float ang = this.random.nextFloat() * 6.2831855f;
            int c = this.random.nextBoolean() ? color : (this.random.nextBoolean() ? 0xFFFF6600 : 0xFFFFCC00);
            int mixed = mixColor(c, 0xFFFFFFFF, this.random.nextFloat() * 0.25f);
            this.particles.add(new Particle(x, y, (float) Math.cos(ang) * speed, (float) Math.sin(ang) * speed, mixed, 18 + this.random.nextInt(26)));
        }
    }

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

    private void updateSoundEffects() {
        if (fireSoundTimer > 0) fireSoundTimer--;
        if (gunSoundTimer > 0) gunSoundTimer--;
        if (crashSoundTimer > 0) crashSoundTimer--;
        if (engineSoundTimer > 0) engineSoundTimer--;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (player.fireTimer > 0 || ai.fireTimer > 0) {
            if (fireSoundTimer == 0) fireSoundTimer = 20;
        }
        if (fireSoundTimer == 1) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.FIRE_GUN_CAR_SHARK_DRAGON, net.minecraft.class_3419.field_15248, 0.6f, 0.8f);
        }
        if (gunSoundTimer == 1) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.FAST_GUN_FIRE_SOUND, net.minecraft.class_3419.field_15248, 0.38f, 1.0f);
        }
        if (crashSoundTimer == 1 && IgnorantDriversTwoDeeCarnage.CAR_CRASH_SFX != null) {
            client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                    IgnorantDriversTwoDeeCarnage.CAR_CRASH_SFX, net.minecraft.class_3419.field_15248, 0.75f, 1.0f);
        }
        float playerSpeed = this.player == null ? 0.0f : (float) Math.sqrt(this.player.vx * this.player.vx + this.player.vy * this.player.vy);
        if (playerSpeed > 0.20f && engineSoundTimer == 0) {
            boolean jetPlayer = this.player != null && this.player.type == VehicleType.FIGHTER_JET;
            engineSoundTimer = jetPlayer ? 12 : 18;
            float pitch = jetPlayer ? 0.82f + Math.min(0.50f, playerSpeed * 0.22f) : 0.70f + Math.min(0.90f, playerSpeed * 0.25f);
            float volume = jetPlayer ? 0.12f : 0.20f;
            if (jetPlayer && IgnorantDriversTwoDeeCarnage.JET_ENGINE_SFX != null) {
                client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                        IgnorantDriversTwoDeeCarnage.JET_ENGINE_SFX, net.minecraft.class_3419.field_15248, volume, pitch);
            } else {
                client.field_1687.method_43128(client.field_1724, client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                        IgnorantDriversTwoDeeCarnage.FIRE_GUN_CAR_SHARK_DRAGON, net.minecraft.class_3419.field_15248, volume, pitch);
            }
        }
    }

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
}
