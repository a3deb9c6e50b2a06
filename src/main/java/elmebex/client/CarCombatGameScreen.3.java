package elmebex.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {

    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    private static class Wall {
        int x, y, w, h;
        Wall(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
    }

    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    private static class HazardZone {
        int x, y, w, h, color;
        float speedMult;
        HazardZone(int x, int y, int w, int h, int color, float speedMult) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.color = color; this.speedMult = speedMult;
        }
    }

    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    private static class ArenaMob {
        float x, y, vx, vy;
        int hp = 40;
        float damage = 0.10f;
        boolean policeCar = false;
        boolean targetPlayer = true;
        int retargetTimer = 0;
        ArenaMob(float x, float y) { this.x = x; this.y = y; }
    }

    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();
    private final List<Wall> walls = new ArrayList<>();
    private final List<HazardZone> swampZones = new ArrayList<>();
    private final List<HazardZone> frostZones = new ArrayList<>();
    private final List<HazardZone> boostZones = new ArrayList<>();
    private final List<ArenaMob> mobs = new ArrayList<>();
    private final Random random = new Random();
    private int arenaWidth;
    private int arenaHeight;
    private int arenaX;
    private int arenaY;
    private int sharkTimer = 160;
    private int sharkRiseTimer = 0;
    private float dragonX = 0f;
    private float dragonY = 0f;
    private float dragonAngle = 0f;
    private int dragonFireTimer = 140;
    private int mobSpawnTimer = 180;
    private int fireSoundTimer = 0;
    private int gunSoundTimer = 0;
    private int crashSoundTimer = 0;
    private int engineSoundTimer = 0;

    private void setupMap(MapType map) {
        walls.clear();
        swampZones.clear();
        frostZones.clear();
        boostZones.clear();
        mobs.clear();
        hazardProjectiles.clear();
        sharkTimer = 160;
        sharkRiseTimer = 0;
        dragonFireTimer = 140;
        dragonAngle = random.nextFloat() * 3.1415927f * 2.0f;
        dragonX = arenaX + arenaWidth / 2f;
        dragonY = arenaY + 18;
        mobSpawnTimer = 180 + random.nextInt(200);
        fireSoundTimer = 0;
        gunSoundTimer = 0;
        crashSoundTimer = 0;
        engineSoundTimer = 0;

        int cx = arenaX + arenaWidth / 2;
        int cy = arenaY + arenaHeight / 2;
        int minX = arenaX + 8;
        int minY = arenaY + 8;
        int maxX = arenaX + arenaWidth - 8;
        int maxY = arenaY + arenaHeight - 8;

        switch (map) {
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
                swampZones.add(new HazardZone(arenaX + 30, arenaY + 30, 70, 50, 0xFF2F3E2C, 0.75f));
                swampZones.add(new HazardZone(arenaX + arenaWidth - 120, arenaY + arenaHeight - 80, 80, 50, 0xFF2A3A28, 0.70f));
                swampZones.add(new HazardZone(arenaX + arenaWidth / 2 - 40, arenaY + arenaHeight / 2 - 30, 80, 60, 0xFF243126, 0.80f));
            }
            case FROST -> {
                addCenteredWall(10, 40, 0, -70);
                addCenteredWall(10, 40, 0, 30);
                addCenteredWall(30, 10, -105, 0);
                addCenteredWall(30, 10, 105, 0);
                frostZones.add(new HazardZone(arenaX + 20, arenaY + 30, 90, 50, 0xFF3C4B6B, 1.10f));
                frostZones.add(new HazardZone(arenaX + arenaWidth - 120, arenaY + 40, 90, 50, 0xFF3A4C74, 1.10f));
                frostZones.add(new HazardZone(arenaX + arenaWidth / 2 - 50, arenaY + arenaHeight - 70, 100, 45, 0xFF2F3D5C, 1.10f));
            }
            case DRAGON -> {
                addCenteredWall(68, 20, 0, 0);
                addCenteredWall(16, 40, -96, -44);
                addCenteredWall(16, 40, 96, 44);
                addCenteredWall(22, 14, -92, 56);
                addCenteredWall(22, 14, 92, -56);
            }
            case NEODRAGON -> {
                addCenteredWall(72, 24, 0, 0);
                addCenteredWall(22, 14, -94, -60);
                addCenteredWall(22, 14, 94, -60);
                addCenteredWall(22, 14, -94, 60);
                addCenteredWall(22, 14, 94, 60);
                swampZones.add(new HazardZone(arenaX + 8, arenaY + 8, arenaWidth - 16, 16, 0x8837E86A, 0.95f));
                swampZones.add(new HazardZone(arenaX + 8, arenaY + arenaHeight - 24, arenaWidth - 16, 16, 0x8823B34E, 0.95f));
                swampZones.add(new HazardZone(arenaX + 8, arenaY + 24, 16, arenaHeight - 48, 0x8830CF5F, 0.95f));
                swampZones.add(new HazardZone(arenaX + arenaWidth - 24, arenaY + 24, 16, arenaHeight - 48, 0x8821A548, 0.95f));
            }
            case CENTER_PILLAR -> addCenteredWall(54, 54, 0, 0);
            case FOUR_PILLARS -> {
                int p = 24;
                addCenteredWall(p, p, -72, -48);
                addCenteredWall(p, p, 72, -48);
                addCenteredWall(p, p, -72, 48);
                addCenteredWall(p, p, 72, 48);
            }
            case X_CROSS -> {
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
                int t = 10;
                int inset = 14;
                walls.add(new Wall(minX + inset, minY + inset, (maxX - minX) - inset * 2, t));
                walls.add(new Wall(minX + inset, maxY - inset - t, (maxX - minX) - inset * 2, t));
                walls.add(new Wall(minX + inset, minY + inset, t, (maxY - minY) - inset * 2));
                walls.add(new Wall(maxX - inset - t, minY + inset, t, (maxY - minY) - inset * 2));
                addCenteredWall(86, 62, 0, 0);
            }
            case SPLIT_LINES -> {
                int t = 10;
                int door = 16;
                addSegmentedVertical(cx - t / 2, minY, maxY, cy - 42, cy + 42, door, t);
                addSegmentedHorizontal(cy - t / 2, minX, maxX, cx - 60, cx + 60, door, t);
            }
            case CORNER_BLOCKS -> {
                int s = 28;
                walls.add(new Wall(minX + 6, minY + 6, s, s));
                walls.add(new Wall(maxX - s - 6, minY + 6, s, s));
                walls.add(new Wall(minX + 6, maxY - s - 6, s, s));
                walls.add(new Wall(maxX - s - 6, maxY - s - 6, s, s));
            }
            case GRID_NINE -> {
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
            case RING_ARENA -> addCenteredWall(120, 88, 0, 0);
            case DOUBLE_CORE -> {
                addCenteredWall(40, 58, -26, 0);
                addCenteredWall(40, 58, 26, 0);
            }
            case HOLLOW_FRAME -> {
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
                addCenteredWall(124, 16, 0, 0);
                addCenteredWall(16, 92, 0, 0);
            }
            case BOX_WITHIN_BOX -> {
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
            case OFFSET_CORE -> addCenteredWall(56, 44, 20, -10);
            case PERIMETER_PATH -> addCenteredWall(138, 102, 0, 0);
            case FOUR_CHAMBERS -> {
                int t = 10;
                int door = 14;
                walls.add(new Wall(cx - t / 2, minY, t, (cy - door / 2) - minY));
                walls.add(new Wall(cx - t / 2, cy + door / 2, t, maxY - (cy + door / 2)));
                walls.add(new Wall(minX, cy - t / 2, (cx - door / 2) - minX, t));
                walls.add(new Wall(cx + door / 2, cy - t / 2, maxX - (cx + door / 2), t));
            }
            case WINDOW_WALLS -> {
                int t = 10;
                addWindowedVertical(cx - 24, minY, maxY, t);
                addWindowedHorizontal(cy + 2, minX, maxX, t);
            }
            case CENTRAL_CAGE -> {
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
                addCenteredWall(58, 42, 0, 0);
                addCenteredWall(20, 10, -92, -58);
                addCenteredWall(20, 10, 92, 58);
                addCenteredWall(20, 10, 92, -58);
                addCenteredWall(20, 10, -92, 58);
                ArenaMob police = new ArenaMob(arenaX + arenaWidth / 2f, arenaY + 30 + random.nextInt(Math.max(1, arenaHeight - 60)));
                police.policeCar = true;
                police.hp = 9999;
                police.damage = 0.0f;
                police.targetPlayer = random.nextBoolean();
                police.retargetTimer = 45;
                mobs.add(police);
            }
            case MICRO_GRID -> {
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

        boostZones.add(new HazardZone(arenaX + 18, arenaY + arenaHeight / 2 - 18, 36, 36, 0xFF2A2A2A, 1.35f));
        boostZones.add(new HazardZone(arenaX + arenaWidth - 54, arenaY + arenaHeight / 2 - 18, 36, 36, 0xFF2A2A2A, 1.35f));
    }

    private void addCenteredWall(int w, int h, int offsetX, int offsetY) {
        int x = arenaX + arenaWidth / 2 - w / 2 + offsetX;
        int y = arenaY + arenaHeight / 2 - h / 2 + offsetY;
        walls.add(new Wall(x, y, w, h));
    }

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

    private void addSegmentedVertical(int x, int minY, int maxY, int yDoorA, int yDoorB, int doorSize, int thickness) {
        walls.add(new Wall(x, minY, thickness, Math.max(0, (yDoorA - doorSize / 2) - minY)));
        walls.add(new Wall(x, yDoorA + doorSize / 2, thickness, Math.max(0, (yDoorB - doorSize / 2) - (yDoorA + doorSize / 2))));
        walls.add(new Wall(x, yDoorB + doorSize / 2, thickness, Math.max(0, maxY - (yDoorB + doorSize / 2))));
    }

    private void addSegmentedHorizontal(int y, int minX, int maxX, int xDoorA, int xDoorB, int doorSize, int thickness) {
        walls.add(new Wall(minX, y, Math.max(0, (xDoorA - doorSize / 2) - minX), thickness));
        walls.add(new Wall(xDoorA + doorSize / 2, y, Math.max(0, (xDoorB - doorSize / 2) - (xDoorA + doorSize / 2)), thickness));
        walls.add(new Wall(xDoorB + doorSize / 2, y, Math.max(0, maxX - (xDoorB + doorSize / 2)), thickness));
    }

    // Three wall segments with two equal openings between them
    private void addWindowedVertical(int x, int minY, int maxY, int thickness) {
        int full = maxY - minY;
        int window = Math.max(14, full / 9);
        int seg = (full - window * 2) / 3;
        walls.add(new Wall(x, minY, thickness, seg));
        walls.add(new Wall(x, minY + seg + window, thickness, seg));
        walls.add(new Wall(x, minY + seg * 2 + window * 2, thickness, maxY - (minY + seg * 2 + window * 2)));
    }

    private void addWindowedHorizontal(int y, int minX, int maxX, int thickness) {
        int full = maxX - minX;
        int window = Math.max(14, full / 10);
        int seg = (full - window * 2) / 3;
        walls.add(new Wall(minX, y, seg, thickness));
        walls.add(new Wall(minX + seg + window, y, seg, thickness));
        walls.add(new Wall(minX + seg * 2 + window * 2, y, maxX - (minX + seg * 2 + window * 2), thickness));
    }

    private float menuTransition = 0f;
}
