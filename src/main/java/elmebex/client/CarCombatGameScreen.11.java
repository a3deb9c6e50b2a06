package elmebex.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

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

    // Active projectile entity
    @Environment(EnvType.CLIENT)
    private static class Projectile {
        float x, y;
        float vx, vy;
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
        Projectile(float x, float y, float vx, float vy, int damage, boolean fromPlayer, int color) {
            this.x = x; this.y = y;
            this.vx = vx; this.vy = vy;
            this.damage = damage;
            this.fromPlayer = fromPlayer;
            this.color = color;
        }
    }

    // Hazard projectile that can leave a crater
    @Environment(EnvType.CLIENT)
    private static class HazardProjectile {
        float x, y;
        float vx, vy;
        int damage;
        int life;
        int color;
        int size;
        boolean targetPlayer; // targets player or AI
        float tx, ty; // reference point for the trail direction
        boolean crater;
        int craterLife = 0;
        boolean poisonMucus = false;
        HazardProjectile(float x, float y, float vx, float vy, int damage, int color, int size, boolean targetPlayer) {
            this.x = x; this.y = y;
            this.vx = vx; this.vy = vy;
            this.damage = damage;
            this.color = color;
            this.size = size;
            this.life = 160;
            this.targetPlayer = targetPlayer;
            this.tx = x; this.ty = y;
        }
    }

    // Power up entity
    @Environment(EnvType.CLIENT)
    private static class PowerUp {
        PowerUpType type;
        float x, y;
        int timer = 600;
        PowerUp(PowerUpType type, float x, float y) {
            this.type = type; this.x = x; this.y = y;
        }
    }

    // Particle effect
    @Environment(EnvType.CLIENT)
    private static class Particle {
        float x, y;
        float vx, vy;
        int color;
        int life;
        Particle(float x, float y, float vx, float vy, int color, int life) {
            this.x = x; this.y = y;
            this.vx = vx; this.vy = vy;
            this.color = color;
            this.life = life;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class Wall {
        int x, y, w, h;
        Wall(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
        }
    }

    @Environment(EnvType.CLIENT)
    private static class HazardZone {
        int x, y, w, h;
        int color;
        float speedMult;
        HazardZone(int x, int y, int w, int h, int color, float speedMult) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.color = color; this.speedMult = speedMult;
        }
    }

    private GameState state = GameState.START_MENU;
    private Car player;
    private Car ai;
    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    private final List<PowerUp> powerUps = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<HazardZone> swampZones = new ArrayList<>();
    private final List<HazardZone> frostZones = new ArrayList<>();
    private final List<HazardZone> boostZones = new ArrayList<>();
    private final List<ArenaMob> mobs = new ArrayList<>();
    private boolean highQualityGraphics = true;
    private String opponentName = "AI";

    private int arenaWidth, arenaHeight;
    private int arenaX, arenaY;

    private int tickCount = 0;
    private int respawnDelay = 0;

    // Text renderer reference
    private class_327 textRenderer;
    // Active map type for the current match
    private MapType activeMap = MapType.CLASSIC;

    private int sharkRiseTimer = 0;
    private float sharkX = 0, sharkY = 0;

    // Dragon Boss fields
    private float dragonX = 0, dragonY = 0;

    private int bmwLaserActiveTicks = 0;
    private float bmwLaserAimX = 1.0f;
    private float bmwLaserAimY = 0.0f;

    private void drawStatBar(class_332 dc, int x, int y, String label, float pct, int color) {
        dc.method_25303(this.textRenderer, label, x, y, 0xFFAAAAAA);
        int barX = x + 22, barW = 40, barH = 6;
        dc.method_25294(barX, y + 1, barX + barW, y + 1 + barH, 0xFF333333);
        dc.method_25294(barX, y + 1, barX + (int)(barW * Math.min(pct, 1.0f)), y + 1 + barH, color);
    }

    private void renderArena(class_332 dc) {
        // Draw arena outer border
        dc.method_25294(arenaX - 2, arenaY - 2, arenaX + arenaWidth + 2, arenaY + arenaHeight + 2, activeMap.borderColor);
        dc.method_25294(arenaX, arenaY, arenaX + arenaWidth, arenaY + arenaHeight, activeMap.floorColor);

        // Draw checker-patterns on arena floor
        for (int ix = arenaX; ix < arenaX + arenaWidth; ix += 16) {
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

    private void renderGame(class_332 dc) {
        if (player == null || ai == null) return;

        // Power Ups
        for (PowerUp pu : powerUps) {
            int px = (int)pu.x - 11;
            int py = (int)pu.y - 11;

            if (pu.timer < 100 && (tickCount % 10 < 5)) {
                // blink before despawning
            } else {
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

        if (player.type == VehicleType.BMW && bmwLaserActiveTicks > 0) {
            float sx = player.renderX + player.type.w / 2.0f;
            float sy = player.renderY + player.type.h / 2.0f;
            for (int step = 0; step < 52; step++) {
                float t = step / 51.0f;
                float wave = (float) Math.sin(t * 12.0f + tickCount * 0.18f) * 1.8f;
                float lx = sx + bmwLaserAimX * 190.0f * t + (-bmwLaserAimY * wave);
                float ly = sy + bmwLaserAimY * 190.0f * t + (bmwLaserAimX * wave);
                int c = (step % 3 == 0) ? 0xCC54E7FF : (step % 3 == 1) ? 0xAA61BFFF : 0x6679F8FF;
                dc.method_25294((int)lx - 1, (int)ly - 1, (int)lx + 2, (int)ly + 2, c);
            }
        }

        renderSuperLaserBeam(dc, player);
        renderSuperLaserBeam(dc, ai);

        // Draw mobs
        for (ArenaMob mob : mobs) {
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
            int sy = (int)sharkY - (sharkRiseTimer > 25 ? 8 : 12);
            dc.method_25294((int)sharkX - 6, sy, (int)sharkX + 6, sy + 6, 0xFFCCCCCC);
            dc.method_25294((int)sharkX - 3, sy + 2, (int)sharkX + 3, sy + 4, 0xFF444444);
        }

        // Draw Dragon Boss / NeoDragon
        if (this.activeMap == MapType.DRAGON || this.activeMap == MapType.NEODRAGON) {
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
            renderCar(dc, player, "YOU");
            renderCar(dc, ai, opponentName);
        }

        // Particles
        for (Particle p : particles) {
            int alpha = Math.min(255, Math.max(24, (int)(255f * (p.life / 40.0f))));
            int col = (alpha << 24) | (p.color & 0xFFFFFF);
            int px = (int)p.x;
            int py = (int)p.y;
            dc.method_25294(px - 1, py - 1, px + 2, py + 2, col);
            if (this.highQualityGraphics && alpha > 120) {
                int soft = ((alpha / 2) << 24) | (adjustBrightness(p.color, 1.12f) & 0xFFFFFF);
                dc.method_25294(px - 2, py - 2, px + 3, py + 3, soft);
            }
        }
    }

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

}
