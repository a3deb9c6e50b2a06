package elmebex.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {

    private Car player;
    private Car ai;

    // --- Игровые сущности ---
    @Environment(EnvType.CLIENT)
    private static class ArenaMob {
        float x, y, vx, vy;
        int hp = 40;
        float damage = 0.10f;
        boolean policeCar = false;
        boolean targetPlayer = true;
        int retargetTimer = 0;
        ArenaMob(float x, float y) { this.x = x; this.y = y; }
    }

    @Environment(EnvType.CLIENT)
    private static class Projectile {
        float x, y, vx, vy;
        int damage;
        boolean fromPlayer;
        int life = 120;
        int color, size = 2;
        int bodyColor = 0xFFF4C77E;
        int tipColor = 0xFFD99B4D;
        int casingColor = 0xFF1A130B;
        int bulletLength = 4;
        int bulletWidth = 1;
        boolean homing = false;
        boolean frostShot = false;
        boolean missileVisual = false;
        Projectile(float x, float y, float vx, float vy, int dmg, boolean fromPlayer, int col){
            this.x=x; this.y=y; this.vx=vx; this.vy=vy; this.damage=dmg; this.fromPlayer=fromPlayer; this.color=col;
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
        boolean crater = false;
        int craterLife = 0;
        boolean poisonMucus = false;
        float tx, ty;
        HazardProjectile(float x, float y, float vx, float vy, int damage, int color, int size, boolean targetPlayer){
            this.x=x; this.y=y; this.vx=vx; this.vy=vy; this.damage=damage; this.color=color;
            this.size=size; this.life=160; this.targetPlayer=targetPlayer; this.tx=x; this.ty=y;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Wall { int x,y,w,h; Wall(int x,int y,int w,int h){this.x=x;this.y=y;this.w=w;this.h=h;} }

    // --- Переменные состояния ---
    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<ArenaMob> mobs = new ArrayList<>();

    private final Random random = new Random();
    private double remoteMouseX, remoteMouseY;

    private int arenaWidth, arenaHeight, arenaX, arenaY;
    private int tickCount = 0;
    private int screenShake = 0;
    private int fireSoundTimer = 0;
    private int gunSoundTimer = 0;
    private int crashSoundTimer = 0;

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
            ai.shootCooldown = 8;
            if (ai.minigunHeat > 60) { ai.minigunAmmo = 0; ai.minigunHeat = 0; }
        } else {
            float pBasic = ai.type == VehicleType.BMW ? 7.0f : (ai.type == VehicleType.TRUCK ? 5.6f : 6.0f);
            float projSpeed = pBasic + 10.0f;
            Projectile p = new Projectile(cx, cy, nx * projSpeed, ny * projSpeed, ai.type.damage, false, 0xFFFFC266);
            configureProjectileByVehicle(p, ai.type);
            p.frostShot = ai.frostPowerTimer > 0;
            projectiles.add(p);
            ai.shootCooldown = 8;
        }
        gunSoundTimer = 3;
    }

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

    private void renderDetailedBullet(class_332 ctx, Projectile p) {
        float speedLen = (float) Math.sqrt(p.vx * p.vx + p.vy * p.vy);
        float nx = speedLen > 0.0001f ? p.vx / speedLen : 1.0f;
        float ny = speedLen > 0.0001f ? p.vy / speedLen : 0.0f;
        float px = -ny;
        float py = nx;

        int cx = Math.round(p.x);
        int cy = Math.round(p.y);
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

    private void updateProjectiles() {
        Iterator<Projectile> it = projectiles.iterator();
        while(it.hasNext()) {
            Projectile p = it.next();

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

            if (p.x < arenaX || p.x > arenaX + arenaWidth || p.y < arenaY || p.y > arenaY + arenaHeight || p.life <= 0) {
                it.remove();
                continue;
            }

            // Стены
            boolean hitWall = false;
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
                        p.craterLife = Math.max(p.craterLife, 120);
                        p.vx = 0;
                        p.vy = 0;
                        p.x = Math.max(arenaX + 6, Math.min(arenaX + arenaWidth - 6, p.x));
                        p.y = Math.max(arenaY + 6, Math.min(arenaY + arenaHeight - 6, p.y));
                        fireSoundTimer = 12;
                        continue;
                    }

                    if (p.targetPlayer) {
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
                    p.craterLife--;
                    if (p.craterLife <= 0) {
                        it.remove();
                        continue;
                    }
                    if (p.craterLife % 6 == 0) {
                        spawnSparks(p.x, p.y, p.poisonMucus ? 0xFF5EFF85 : 0xFFFF2200, 2);
                    }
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
                continue;
            }

            p.x += p.vx;
            p.y += p.vy;
            p.life--;

            if (p.x < arenaX || p.x > arenaX + arenaWidth || p.y < arenaY || p.y > arenaY + arenaHeight || p.life <= 0) {
                it.remove();
                continue;
            }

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

    private boolean hitCar(Projectile p, Car c) {
        return p.x >= c.x && p.x <= c.x + c.type.w && p.y >= c.y && p.y <= c.y + c.type.h;
    }

    private void markGlassCrack(Car car, int severity) {
        if (car == null) return;
        car.glassCrackLevel = Math.max(car.glassCrackLevel, Math.min(3, severity));
        car.glassCrackTimer = 70;
    }

    private void triggerCrashSound() {
        crashSoundTimer = 2;
    }

    private void checkCarCollision() {
        if (player.jumping || ai.jumping) return;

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
                registerComboHit(player, (player.x + ai.x) / 2f, (player.y + ai.y) / 2f);
                if (impactSpeed > 0.35f) {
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
            player.vx += (px/thX) * norm; player.vy += (py/thY) * norm;
            ai.vx -= (px/thX) * norm; ai.vy -= (py/thY) * norm;

            spawnSparks((player.x+ai.x)/2, (player.y+ai.y)/2, 0xFFFFFFFF, 8);
            triggerCrashSound();
        }
    }

}
