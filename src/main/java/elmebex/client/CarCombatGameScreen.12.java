package elmebex.client;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {

    @Environment(EnvType.CLIENT)
    private enum Direction2D {
        UP, DOWN, LEFT, RIGHT
    }

    private final Random random = new Random();
    private boolean highQualityGraphics = true;

    private int tickCount = 0;

    private class_327 textRenderer;

    private MapType activeMap = MapType.CLASSIC;

    /**
     * Draws a single car: body, paint, windows, wheels, status effects, label and health bar.
     */
    private void renderCar(class_332 ctx, Car car, String label) {
        int cx = (int) car.renderX;
        int cy = (int) car.renderY;
        int w = car.type.w;
        int h = car.type.h;
        float speedMag = (float) Math.sqrt(car.vx * car.vx + car.vy * car.vy);

        int bodyColor = activeMap == MapType.DRAGON
                ? 0xFF111111
                : getRealisticVehiclePaint(car.type, tickCount, car.facingRight ? 0.0F : 0.8F);
        if (car.type == VehicleType.BMW && car.superLaserTimer > 0) {
            bodyColor = mixColor(bodyColor, 0xFF45EFFF, 0.65F);
        }
        if (highQualityGraphics) {
            bodyColor = mixColor(bodyColor, 0xFFD9E4F5, 0.06F + Math.min(0.08F, speedMag * 0.02F));
        }
        int dmg = car.getDamageStage();
        if (dmg >= 2) {
            bodyColor = adjustBrightness(bodyColor, 0.76f);
        }
        int rgbPaint = bodyColor;
        int accent = adjustBrightness(bodyColor, 1.14f);
        int chrome = 0xFFBCC4CE;

        int suspensionBob = speedMag > 0.15F ? ((tickCount / 3) % 2) : 0;
        int spinX = 0;
        int spinY = -suspensionBob;
        int pulseW = w;
        int pulseH = h;
        int pulseX = cx;
        int pulseY = cy;

        ctx.method_25294(pulseX + spinX, pulseY + 2 + spinY, pulseX + pulseW + spinX, pulseY + pulseH + spinY, rgbPaint);
        ctx.method_25294(pulseX + 2 + spinX, pulseY + spinY, pulseX + pulseW - 2 + spinX, pulseY + 4 + spinY, accent);
        ctx.method_25294(pulseX + 3 + spinX, pulseY + pulseH - 4 + spinY, pulseX + pulseW - 3 + spinX, pulseY + pulseH - 2 + spinY, 0xFF111111);
        if (highQualityGraphics) {
            int reflectionAlpha = 0x22FFFFFF;
            ctx.method_25294(pulseX + 3 + spinX, pulseY + 1 + spinY, pulseX + pulseW - 3 + spinX, pulseY + 2 + spinY, reflectionAlpha);
            ctx.method_25294(pulseX + 4 + spinX, pulseY + 2 + spinY, pulseX + pulseW / 2 + spinX, pulseY + 3 + spinY, 0x18FFFFFF);
        }

        if (car.type == VehicleType.SEMI_TRUCK || car.type == VehicleType.TRUCK) {
            // Trailer or Box
            ctx.method_25294(pulseX - 5 + spinX, pulseY + 5 + spinY, pulseX + 2 + spinX, pulseY + pulseH + spinY, rgbPaint);
            ctx.method_25294(pulseX + pulseW - 6 + spinX, pulseY + 1 + spinY, pulseX + pulseW + 5 + spinX, pulseY + pulseH - 2 + spinY, accent);
            ctx.method_25294(pulseX + 1 + spinX, pulseY + 1 + spinY, pulseX + pulseW - 8 + spinX, pulseY + 3 + spinY, chrome);
            ctx.method_25294(pulseX + pulseW - 3 + spinX, pulseY + pulseH - 4 + spinY, pulseX + pulseW + 5 + spinX, pulseY + pulseH - 2 + spinY, chrome);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH - 3 + spinY, pulseX + pulseW - 4 + spinX, pulseY + pulseH - 2 + spinY, 0xFF131313);
        } else if (car.type == VehicleType.LAMBORGHINI) {
            // Lamborghini styling: red wedge body, dark glass and side vents, chrome lower trim.
            int lamboRed = 0xFFE23434;
            int lamboDarkRed = 0xFFAF1F1F;
            int glass = 0xFF1C2733;
            ctx.method_25294(pulseX + 2 + spinX, pulseY + 1 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH + spinY, lamboRed);
            ctx.method_25294(pulseX + 3 + spinX, pulseY + 3 + spinY, pulseX + pulseW - 3 + spinX, pulseY + pulseH - 1 + spinY, lamboDarkRed);
            ctx.method_25294(pulseX + pulseW / 2 - 2 + spinX, pulseY + 3 + spinY, pulseX + pulseW / 2 + 2 + spinX, pulseY + pulseH - 4 + spinY, glass);
            ctx.method_25294(pulseX + 3 + spinX, pulseY + 5 + spinY, pulseX + 5 + spinX, pulseY + pulseH - 4 + spinY, 0xFF232323);
            ctx.method_25294(pulseX + pulseW - 5 + spinX, pulseY + 5 + spinY, pulseX + pulseW - 3 + spinX, pulseY + pulseH - 4 + spinY, 0xFF232323);
            ctx.method_25294(pulseX + 4 + spinX, pulseY + pulseH - 6 + spinY, pulseX + pulseW - 4 + spinX, pulseY + pulseH - 3 + spinY, 0xFF161616);
            ctx.method_25294(pulseX + 1 + spinX, pulseY + spinY, pulseX + pulseW - 1 + spinX, pulseY + 2 + spinY, 0xFFB21F1F);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH - 1 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH + 1 + spinY, chrome);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH - 3 + spinY, pulseX + 5 + spinX, pulseY + pulseH - 1 + spinY, 0xFFD9DDE2);
            ctx.method_25294(pulseX + pulseW - 5 + spinX, pulseY + pulseH - 3 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH - 1 + spinY, 0xFFD9DDE2);
        } else if (car.type == VehicleType.BMW) {
            // BMW styling: chrome center stripe with a dark band and a light band.
            ctx.method_25294(pulseX + pulseW / 2 - 1 + spinX, pulseY + 3 + spinY, pulseX + pulseW / 2 + 1 + spinX, pulseY + pulseH - 2 + spinY, chrome);
            ctx.method_25294(pulseX + 3 + spinX, pulseY + 6 + spinY, pulseX + pulseW - 3 + spinX, pulseY + 8 + spinY, 0xFF1A1A1A);
            ctx.method_25294(pulseX + 3 + spinX, pulseY + 2 + spinY, pulseX + pulseW - 3 + spinX, pulseY + 4 + spinY, 0xFF9FC3D9);
        } else if (car.type == VehicleType.MONSTER_TRUCK) {
            ctx.method_25294(pulseX - 2 + spinX, pulseY + 5 + spinY, pulseX + pulseW + 2 + spinX, pulseY + pulseH + spinY, rgbPaint);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + 5 + spinY, pulseX + pulseW - 2 + spinX, pulseY + 8 + spinY, 0xFF111111);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + 2 + spinY, pulseX + pulseW - 2 + spinX, pulseY + 4 + spinY, chrome);
        } else if (car.type == VehicleType.DUNE_BUGGY) {
            ctx.method_25294(pulseX + 2 + spinX, pulseY + 4 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH - 1 + spinY, rgbPaint);
            ctx.method_25294(pulseX + 3 + spinX, pulseY + 1 + spinY, pulseX + pulseW - 3 + spinX, pulseY + 4 + spinY, chrome);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH - 3 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH - 2 + spinY, 0xFF141414);
        } else if (car.type == VehicleType.FIGHTER_JET) {
            int hull = mixColor(0xFF8FA6CD, rgbPaint, 0.36f);
            int wing = mixColor(0xFF6D82A8, rgbPaint, 0.40f);
            int darkWing = 0xFF5B6B90;
            int canopy = 0xFF2B2448;
            int nose = 0xFFE8F2FF;
            int engine = 0xFF7187B0;

            // Center fuselage.
            ctx.method_25294(pulseX + pulseW / 2 - 1 + spinX, pulseY + spinY, pulseX + pulseW / 2 + 1 + spinX, pulseY + pulseH + spinY, nose);
            ctx.method_25294(pulseX + pulseW / 2 - 2 + spinX, pulseY + 2 + spinY, pulseX + pulseW / 2 + 2 + spinX, pulseY + pulseH - 2 + spinY, hull);
            // Main wings and tail surfaces.
            ctx.method_25294(pulseX + 1 + spinX, pulseY + pulseH / 2 - 1 + spinY, pulseX + pulseW - 1 + spinX, pulseY + pulseH / 2 + 1 + spinY, wing);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH / 2 + 1 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH / 2 + 3 + spinY, darkWing);
            // Cockpit and engine.
            ctx.method_25294(pulseX + pulseW / 2 - 1 + spinX, pulseY + 3 + spinY, pulseX + pulseW / 2 + 1 + spinX, pulseY + 6 + spinY, canopy);
            ctx.method_25294(pulseX + pulseW / 2 - 2 + spinX, pulseY + pulseH - 3 + spinY, pulseX + pulseW / 2 + 2 + spinX, pulseY + pulseH - 1 + spinY, engine);
            // Afterburner flicker in flight.
            if ((tickCount % 6) < 3) {
                ctx.method_25294(pulseX + pulseW / 2 - 1 + spinX, pulseY + pulseH - 1 + spinY, pulseX + pulseW / 2 + 1 + spinX, pulseY + pulseH + 2 + spinY, 0xAA94E7FF);
            }
        }

        // Shading bands and top highlight.
        ctx.method_25294(pulseX + 2 + spinX, pulseY + 5 + spinY, pulseX + pulseW - 2 + spinX, pulseY + 6 + spinY, 0x33000000);
        ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH - 5 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH - 4 + spinY, 0x44000000);
        ctx.method_25294(pulseX + pulseW / 2 - 1 + spinX, pulseY + 3 + spinY, pulseX + pulseW / 2 + 1 + spinX, pulseY + pulseH - 3 + spinY, 0x22000000);
        ctx.method_25294(pulseX + 3 + spinX, pulseY + 2 + spinY, pulseX + pulseW - 3 + spinX, pulseY + 3 + spinY, 0x55FFFFFF);

        if (car.direction == Direction2D.RIGHT) {
            ctx.method_25294(pulseX + pulseW - 2 + spinX, pulseY + 4 + spinY, pulseX + pulseW + 3 + spinX, pulseY + pulseH - 4 + spinY, 0xFF222222);
        }
        if (car.direction == Direction2D.LEFT) {
            ctx.method_25294(pulseX - 3 + spinX, pulseY + 4 + spinY, pulseX + 2 + spinX, pulseY + pulseH - 4 + spinY, 0xFF222222);
        }
        if (car.direction == Direction2D.UP) {
            ctx.method_25294(pulseX + 1 + spinX, pulseY - 3 + spinY, pulseX + pulseW - 1 + spinX, pulseY + 1 + spinY, 0xFF202020);
            ctx.method_25294(pulseX + 2 + spinX, pulseY - 1 + spinY, pulseX + pulseW - 2 + spinX, pulseY + 1 + spinY, 0xFF9AA6B5);
        }
        if (car.direction == Direction2D.DOWN) {
            ctx.method_25294(pulseX + 1 + spinX, pulseY + pulseH - 1 + spinY, pulseX + pulseW - 1 + spinX, pulseY + pulseH + 3 + spinY, 0xFF202020);
            ctx.method_25294(pulseX + 2 + spinX, pulseY + pulseH - 1 + spinY, pulseX + pulseW - 2 + spinX, pulseY + pulseH + 1 + spinY, 0xFF9AA6B5);
        }

        // Wheels rotating
        if (car.type != VehicleType.FIGHTER_JET) {
            int wheelSize = car.type == VehicleType.MONSTER_TRUCK ? 5 : 3;
            int wheelOffset = car.type == VehicleType.MONSTER_TRUCK ? 2 : 1;
            int tireShade = 0xFF101010;
            int rimShade = 0xFF8D97A5;
            int leftWheelX = pulseX + 1 + spinX;
            int rightWheelX = pulseX + pulseW - 1 - wheelSize + spinX;
            int wheelY = pulseY + pulseH - wheelOffset + spinY;
            ctx.method_25294(leftWheelX, wheelY, leftWheelX + wheelSize, wheelY + wheelSize, tireShade);
            ctx.method_25294(rightWheelX, wheelY, rightWheelX + wheelSize, wheelY + wheelSize, tireShade);
            int rimInset = Math.max(1, wheelSize / 3);
            ctx.method_25294(leftWheelX + rimInset, wheelY + rimInset, leftWheelX + wheelSize - rimInset, wheelY + wheelSize - rimInset, rimShade);
            ctx.method_25294(rightWheelX + rimInset, wheelY + rimInset, rightWheelX + wheelSize - rimInset, wheelY + wheelSize - rimInset, rimShade);

            // Dynamic hub spokes to show speed rotation.
            if (Math.abs(car.wheelRotationSpeed) > 0.01F) {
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

            if (speedMag > 0.3F && (tickCount % 2 == 0)) {
                int trailColor = 0x44333333;
                int trailX = car.facingRight ? pulseX - 3 : pulseX + pulseW + 1;
                ctx.method_25294(trailX + spinX, pulseY + pulseH - 1 + spinY, trailX + 2 + spinX, pulseY + pulseH + 2 + spinY, trailColor);
            }
        }

        // Direction-aware windshield.
        int wsX = car.facingRight ? (pulseX + pulseW - 6) : (pulseX + 2);
        int windshieldColor = dmg >= 2 ? 0xFF666666 : 0xFF88CCFF;
        ctx.method_25294(wsX + spinX, pulseY + 3 + spinY, wsX + 4 + spinX, pulseY + pulseH - 3 + spinY, windshieldColor);

        if (car.glassCrackLevel > 0 && car.glassCrackTimer > 0) {
            int g1 = 0xCC202020;
            int g2 = 0x99DADDE0;
            int glassTop = pulseY + 3 + spinY;
            int glassBottom = pulseY + pulseH - 3 + spinY;
            int glassLeft = wsX + spinX;
            int glassRight = wsX + 4 + spinX;
            ctx.method_25294(glassLeft + 1, glassTop + 1, glassRight - 1, glassBottom - 1, 0x55FFFFFF);
            ctx.method_25294(glassLeft, glassTop + 1, glassRight, glassTop + 2, g1);
            ctx.method_25294(glassLeft + 1, glassTop + 2, glassLeft + 2, glassBottom, g1);
            if (car.glassCrackLevel >= 2) {
                ctx.method_25294(glassLeft + 2, glassTop + 3, glassRight, glassTop + 4, g2);
                ctx.method_25294(glassLeft + 1, glassBottom - 2, glassRight - 1, glassBottom - 1, g1);
            }
            if (car.glassCrackLevel >= 3) {
                ctx.method_25294(glassLeft + 1, glassTop + 4, glassRight - 1, glassTop + 5, g1);
                ctx.method_25294(glassLeft + 2, glassTop + 5, glassRight - 1, glassBottom - 2, 0xAA2B2B2B);
            }
        }

        // Damage panel effects (progressively worse appearance).
        if (dmg >= 1) {
            ctx.method_25294(pulseX + pulseW / 2 + spinX, pulseY + 2 + spinY, pulseX + pulseW / 2 + 1 + spinX, pulseY + pulseH - 2 + spinY, 0xFF444444);
        }
        if (dmg >= 2 && (tickCount % 4) < 2) {
            ctx.method_25294(pulseX + pulseW / 2 - 1 + spinX, pulseY - 3 + spinY, pulseX + pulseW / 2 + 2 + spinX, pulseY + spinY, 0x88888888);
        }
        if (dmg >= 3 && (tickCount % 3) < 2) {
            ctx.method_25294(pulseX + random.nextInt(Math.max(1, pulseW)) + spinX,
                    pulseY + random.nextInt(Math.max(1, pulseH)) + spinY,
                    pulseX + random.nextInt(Math.max(1, pulseW)) + 2 + spinX,
                    pulseY + random.nextInt(Math.max(1, pulseH)) + 2 + spinY,
                    0xFFFF4400);
        }

        if (car.biteMarked) {
            int bx = pulseX + car.biteOffsetX + spinX;
            int by = pulseY + car.biteOffsetY + spinY;
            ctx.method_25294(bx - 2, by - 2, bx + 2, by + 2, 0xFF222222);
            ctx.method_25294(bx, by, bx + 3, by + 1, 0xFF111111);
        }
        if (car.shieldTimer > 0 && (car.shieldTimer >= 30 || (tickCount % 6) >= 3)) {
            ctx.method_25294(pulseX - 2 + spinX, pulseY - 2 + spinY, pulseX + pulseW + 2 + spinX, pulseY + pulseH + 2 + spinY, 0x4444AAFF);
        }
        if (car.superLaserTimer > 0) {
            int cyanCore = (tickCount % 4) < 2 ? 0xAA45F6FF : 0x8859CCFF;
            int cyanOuter = (tickCount % 4) < 2 ? 0x5557DFFF : 0x4445F6FF;
            ctx.method_25294(pulseX - 3 + spinX, pulseY - 3 + spinY, pulseX + pulseW + 3 + spinX, pulseY + pulseH + 3 + spinY, cyanOuter);
            ctx.method_25294(pulseX - 1 + spinX, pulseY - 1 + spinY, pulseX + pulseW + 1 + spinX, pulseY + pulseH + 1 + spinY, cyanCore);
        }
        if (car.frozenTimer > 0 && (tickCount % 2 == 0)) {
            ctx.method_25294(pulseX - 2 + spinX, pulseY - 2 + spinY, pulseX + pulseW + 2 + spinX, pulseY + pulseH + 2 + spinY, 0x77EAF8FF);
            ctx.method_25294(pulseX + 1 + spinX, pulseY + 1 + spinY, pulseX + pulseW - 1 + spinX, pulseY + pulseH - 1 + spinY, 0x44FFFFFF);
        }
        if (car.speedBoostTimer > 0 && (tickCount % 2 == 0)) {
            int trailX = car.facingRight ? pulseX - 4 + spinX : pulseX + pulseW + spinX;
            ctx.method_25294(trailX, pulseY + 2 + spinY, trailX + 3, pulseY + pulseH - 2 + spinY, 0xAAFFCC00);
        }
        if (car.fireTimer > 0 && (tickCount % 2 == 0)) {
            ctx.method_25294(pulseX + pulseW / 2 - 2 + spinX, pulseY - 4 + spinY, pulseX + pulseW / 2 + 2 + spinX, pulseY + spinY, 0xAAFF6600);
            ctx.method_25294(pulseX + pulseW / 2 - 3 + spinX, pulseY - 2 + spinY, pulseX + pulseW / 2 + 3 + spinX, pulseY + spinY, 0x55FF2200);
        }
        if (car.poisonTicks > 0 && (tickCount % 2 == 0)) {
            int poisonAura = (tickCount % 4) < 2 ? 0x7746F07E : 0x6640B95A;
            ctx.method_25294(pulseX - 2 + spinX, pulseY - 2 + spinY, pulseX + pulseW + 2 + spinX, pulseY + pulseH + 2 + spinY, poisonAura);
            ctx.method_25294(pulseX + pulseW / 2 - 2 + spinX, pulseY - 4 + spinY, pulseX + pulseW / 2 + 2 + spinX, pulseY - 1 + spinY, 0xAA68FF90);
        }
        if (car.type == VehicleType.MONSTER_TRUCK) {
            float boostRatio = Math.abs(car.vx) + Math.abs(car.vy);
            if (boostRatio > 0.2F && (tickCount % 2 == 0)) {
                int exhaustX = car.facingRight ? pulseX - 3 + spinX : pulseX + pulseW + 1 + spinX;
                int exhaustY = pulseY + pulseH - 6 + spinY;
                int flameSize = car.spinTimer > 0 ? 6 : 4;
                ctx.method_25294(exhaustX, exhaustY, exhaustX + flameSize, exhaustY + flameSize + 1, 0xAAFF6600);
                ctx.method_25294(exhaustX, exhaustY + 2, exhaustX + flameSize - 1, exhaustY + flameSize - 1, 0xFFFFAA00);
            }
        }

        ctx.method_25300(textRenderer, label, pulseX + pulseW / 2 + spinX, pulseY - 12 + spinY, 0xFFFFFFFF);
        int hbW = pulseW + 4;
        int hbX = pulseX - 2 + spinX;
        int hbY = pulseY - 6 + spinY;
        ctx.method_25294(hbX, hbY, hbX + hbW, hbY + 3, 0xFF333333);
        float hpRatio = (float) car.hp / car.type.maxHp;
        ctx.method_25294(hbX, hbY, hbX + (int) (hbW * hpRatio), hbY + 3, hpRatio > 0.5f ? 0xFF44FF44 : (hpRatio > 0.25f ? 0xFFFFAA00 : 0xFFFF4444));

        if (car.abilityCooldown > 0) {
            String cdText = String.valueOf(car.abilityCooldown / 20 + 1);
            int tx = pulseX + pulseW / 2 - textRenderer.method_1727(cdText) / 2;
            int ty = pulseY - 21 + spinY;
            ctx.method_25294(tx - 3, ty - 1, tx + textRenderer.method_1727(cdText) + 3, ty + 9, 0xAA101010);
            ctx.method_25303(textRenderer, cdText, tx, ty, 0xFFFFEE55);
        }
    }

}
