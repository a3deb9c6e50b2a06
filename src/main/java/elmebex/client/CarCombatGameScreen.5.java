package elmebex.client;

import elmebex.IgnorantDriversTwoDeeCarnage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
public class CarCombatGameScreen {
    @Environment(EnvType.CLIENT)
    private enum GameState { START_MENU, SETTINGS, PLAYER_SELECT, INVITE_SENT, INVITE_RESPONSE, VEHICLE_SELECT, VEHICLE_LOCK_WAIT, MAP_VOTE, MAP_VOTE_WAIT, MAP_SPINNER, PLAYING, RESPAWNING, VICTORY_CINEMATIC, HERO_POSE, GAME_OVER }
    private GameState state = GameState.START_MENU;

    @Environment(EnvType.CLIENT)
    private enum MatchType { AI, ONLINE }
    private MatchType matchType = MatchType.AI;
    private Car player;
    private Car ai;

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
    private final List<Projectile> projectiles = new ArrayList<>();
    private final List<HazardProjectile> hazardProjectiles = new ArrayList<>();

    private final List<PowerUp> powerUps = new ArrayList<>();
    private final List<ArenaMob> mobs = new ArrayList<>();

    private final Random random = new Random();
    private boolean cinematicScreenShake = true;
    private boolean reducedGameplayChaos = false;
    private boolean isRoundHost = false;
    private boolean suppressAutoPowerupSpawn = false;

    private int arenaWidth, arenaHeight;
    private int arenaX, arenaY;
    private int tickCount = 0;
    private int respawnDelay = 0;
    private boolean playerWon = false;
    private int screenShake = 0;
    private double curMouseX, curMouseY;
    private int width, height;
    private class_327 textRenderer;

    private MapType playerMapChoice = MapType.CLASSIC;
    private MapType opponentMapChoice = MapType.SWAMP;
    private MapType activeMap = MapType.CLASSIC;
    private int mapSpinnerTimer = 0;
    private boolean spinnerToggle = false;
    private int remoteDesyncTimer = 0;
    private boolean matchEndReported = false;

    private Car cinematicWinner = null;
    private Car cinematicLoser = null;
    private int cinematicTimer = 0;
    private int heroPoseTimer = 0;
    private boolean victorySoundPlayed = false;
    private boolean victoryAudioSoloMode = false;
    private float heroWinnerX = 0f;
    private float heroWinnerY = 0f;
    private int cinematicElapsedTicks = 0;
    private int bmwLaserCooldownTicks = 0;
    private long lastTickNanos = 0L;
    private long tickAccumulatorNanos = 0L;

    private float menuTransition = 0f;

    private void attemptAbilityFor(Car acting, Car target, double mouseX, double mouseY) {
        if (acting == null || target == null) return;
        if (acting.abilityCooldown > 0) return;
        if (acting.frozenTimer > 0) return;

        float cxBase = acting.x + acting.type.w / 2.0f;
        float cyBase = acting.y + acting.type.h / 2.0f;
        float[] baseAim = resolveAim(cxBase, cyBase, mouseX, mouseY);

        switch (acting.type) {
            case SEMI_TRUCK -> { attemptTrailerSwing(acting, target); }
            case LAMBORGHINI -> { acting.speedBoostTimer = 80; acting.shieldTimer = Math.max(acting.shieldTimer, 30); spawnSparks(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 0xFFFF5555, 12); acting.abilityCooldown = 120; }
            case BMW -> { acting.superLaserTimer = 120; acting.superLaserSoundTimer = 0; acting.superLaserAimX = baseAim[0]; acting.superLaserAimY = baseAim[1]; acting.abilityCooldown = 120; spawnRadialParticles(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 18, 0xAA4BE9FF, 2.8f); }
            case TRUCK -> { float cx = acting.x + acting.type.w / 2.0f, cy = acting.y + acting.type.h / 2.0f; float nx = baseAim[0], ny = baseAim[1]; Projectile p = new Projectile(cx, cy, nx * 3.2f, ny * 3.2f, acting.type.damage + 6, acting == player, 0xFF9C6B3F); p.size = 8; projectiles.add(p); acting.abilityCooldown = 120; }
            case DUNE_BUGGY -> { acting.speedBoostTimer = Math.max(acting.speedBoostTimer, 70); spawnSparks(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 0xFFCCAA55, 10); acting.abilityCooldown = 120; }
            case MONSTER_TRUCK -> { if (!acting.rampActive) { acting.rampActive = true; acting.rampTimer = 25; spawnSparks(acting.x + acting.type.w/2f, acting.y + acting.type.h/2f, 0xFFAA66FF, 12); acting.abilityCooldown = 120; } }
            case FIGHTER_JET -> { float cx = acting.x + acting.type.w / 2.0f, cy = acting.y + acting.type.h / 2.0f; float nx = baseAim[0], ny = baseAim[1]; Projectile missile = new Projectile(cx, cy, nx * 2.6f, ny * 2.6f, Math.round(target.type.maxHp * 0.25f), acting == player, 0xFFFF5533); missile.life = 140; missile.size = 8; missile.bulletLength = 12; missile.bulletWidth = 5; missile.homing = true; missile.missileVisual = true; missile.bodyColor = 0xFFFCFCFC; missile.tipColor = 0xFFE63B3B; missile.casingColor = 0xFF1E2228; projectiles.add(missile); acting.abilityCooldown = 120; }
            default -> { }
        }
    }

    private void attemptTrailerSwing(Car acting, Car target) {
        if (acting == null || target == null) return;
        if (acting.type != VehicleType.SEMI_TRUCK) return;
        if (acting.trailerSwingCooldown > 0) return;
        if (acting.jumping) return;
        float dx = acting.x + acting.type.w / 2f - (target.x + target.type.w / 2f);
        float dy = acting.y + acting.type.h / 2f - (target.y + target.type.h / 2f);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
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
        acting.abilityCooldown = 120;
    }

    public boolean shouldClose = false;

    public void renderScreen(class_332 ctx, int mx, int my, float delta) {
        this.curMouseX = mx; this.curMouseY = my;

        if (this.textRenderer == null || this.width <= 0 || this.height <= 0) return;

        // Fixed 50 ms game ticks, at most 8 catch-up ticks per frame
        long now = System.nanoTime();
        if (lastTickNanos == 0L) lastTickNanos = now;
        long elapsed = now - lastTickNanos;
        lastTickNanos = now;
        tickAccumulatorNanos += Math.max(0L, elapsed);
        int steps = 0;
        while (tickAccumulatorNanos >= 50_000_000L && steps < 8) {
            capturePreviousPositions();
            gameTick();
            tickAccumulatorNanos -= 50_000_000L;
            steps++;
        }
        processNetworkEvents();
        float alpha = Math.max(0.0f, Math.min(1.0f, (float)tickAccumulatorNanos / 50_000_000.0f));
        updateRenderPositions(alpha);

        ctx.method_25294(0, 0, width, height, 0xFF111111);

        int shakeX = 0; int shakeY = 0;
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
             renderArena(ctx);
             renderGame(ctx);
             renderHUD(ctx);
        }
        else if (state == GameState.VICTORY_CINEMATIC || state == GameState.HERO_POSE) {
             renderVictoryCinematic(ctx);
        }
        else if (state == GameState.GAME_OVER) {
             renderArena(ctx);
             renderGameOver(ctx);
        }
        ctx.method_51448().method_22909();
    }

    private void gameTick() {
        tickCount++;
        if (screenShake > 0 && cinematicScreenShake) screenShake--;
        if (!cinematicScreenShake) screenShake = 0;
        if (state == GameState.START_MENU || state == GameState.SETTINGS || state == GameState.PLAYER_SELECT || state == GameState.INVITE_SENT || state == GameState.INVITE_RESPONSE) {
            menuTransition = Math.min(1.0f, menuTransition + 0.12f);
        } else {
            menuTransition = Math.max(0.0f, menuTransition - 0.08f);
        }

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
            if(mapSpinnerTimer % 6 == 0) spinnerToggle = !spinnerToggle;
            if(mapSpinnerTimer <= 0) {
                // Only offline matches pick the map here
                if (matchType != MatchType.ONLINE) {
                    this.activeMap = (playerMapChoice == opponentMapChoice) ? playerMapChoice : (random.nextBoolean() ? playerMapChoice : opponentMapChoice);
                }
                startGame();
            }
            updateParticles();
            return;
        }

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

        if (player == null || ai == null) {
            updateParticles();
            return;
        }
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

                player.reset(arenaX + 12, arenaY + (arenaHeight - player.type.h) / 2.0f);
                ai.reset(arenaX + arenaWidth - ai.type.w - 12, arenaY + (arenaHeight - ai.type.h) / 2.0f);
                ai.facingRight = false;
                projectiles.clear();
                hazardProjectiles.clear();
                state = GameState.PLAYING;
            }
            updateParticles();
            return;
        }

        updatePlayerCar();
        updateAI();
        updateSuperLasers();
        if (matchType == MatchType.ONLINE && remoteDesyncTimer > 0) remoteDesyncTimer--;
        updateProjectiles();
        updateHazardProjectiles();
        updatePowerUps();
        updateMobs();
        updateShark();
        updateDragon();
        updateSoundEffects();

        int powerupInterval = reducedGameplayChaos ? 280 : 200;
        if (tickCount % powerupInterval == 0) {
            if (matchType == MatchType.ONLINE && !isRoundHost) {
                if (suppressAutoPowerupSpawn) suppressAutoPowerupSpawn = false;
            } else {
                spawnPowerUp();
            }
        }
        updateParticles();
        checkCarCollision();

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
        if (player.glassCrackTimer > 0) player.glassCrackTimer--;
        else if (player.glassCrackLevel > 0) player.glassCrackLevel--;

        if (ai.shieldTimer > 0) ai.shieldTimer--;
        if (ai.speedBoostTimer > 0) ai.speedBoostTimer--;
        if (ai.shootCooldown > 0) ai.shootCooldown--;
        if (ai.abilityCooldown > 0) ai.abilityCooldown--;
        if (ai.spinTimer > 0) ai.spinTimer--;
        if (ai.fireTimer > 0) ai.fireTimer--;
        if (ai.frostPowerTimer > 0) ai.frostPowerTimer--;
        if (ai.frozenTimer > 0) ai.frozenTimer--;
        if (ai.policeCollisionCooldown > 0) ai.policeCollisionCooldown--;
        if (ai.glassCrackTimer > 0) ai.glassCrackTimer--;
        else if (ai.glassCrackLevel > 0) ai.glassCrackLevel--;

        if (player.fireTimer > 0 && tickCount % 20 == 0) player.hp--;
        if (ai.fireTimer > 0 && tickCount % 20 == 0) ai.hp--;
        if (player.poisonTicks > 0) {
            player.poisonTicks--;
            if (tickCount % 20 == 0 && player.shieldTimer <= 0) player.hp--;
        }
        if (ai.poisonTicks > 0) {
            ai.poisonTicks--;
            if (tickCount % 20 == 0 && ai.shieldTimer <= 0) ai.hp--;
        }

        if (player.comboTimer > 0) player.comboTimer--;
        if (ai.comboTimer > 0) ai.comboTimer--;
        if (player.comboTimer == 0) player.comboCount = 0;
        if (ai.comboTimer == 0) ai.comboCount = 0;
        if (bmwLaserCooldownTicks > 0) bmwLaserCooldownTicks--;

        applyFractionalDamage(player);
        applyFractionalDamage(ai);
    }

    private void triggerRespawn() {
        state = GameState.RESPAWNING;
        respawnDelay = 60;
    }

    private void reportMatchFinishedIfNeeded() {
        if (matchType != MatchType.ONLINE || matchEndReported) return;
        sendPacket("match_finished", "");
        matchEndReported = true;
    }

    private void beginVictoryCinematic(Car winner, Car loser) {
        if (winner == null || loser == null) {
            victoryAudioSoloMode = false;
            state = GameState.GAME_OVER;
            return;
        }
        cinematicWinner = winner;
        cinematicLoser = loser;
        cinematicTimer = 96;
        heroPoseTimer = 0;
        victorySoundPlayed = false;
        victoryAudioSoloMode = true;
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

    private void updateVictoryCinematic() {
        if (cinematicWinner == null || cinematicLoser == null) {
            state = GameState.GAME_OVER;
            return;
        }
        if (!victorySoundPlayed) {
            playVictoryCinematicAudio();
            victorySoundPlayed = true;
        }
        projectiles.clear();
        hazardProjectiles.clear();
        cinematicWinner.shootCooldown = 3;
        cinematicLoser.shootCooldown = 3;
        int elapsed = 96 - cinematicTimer;
        cinematicElapsedTicks = elapsed;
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
        if (elapsed % 10 == 0) {
            screenShake = Math.max(screenShake, 2);
        }

        cinematicTimer--;
        if (cinematicTimer <= 0) {
            heroWinnerX = cinematicWinner.x;
            heroWinnerY = cinematicWinner.y;
            cinematicWinner.vx = 0;
            cinematicWinner.vy = 0;
            heroPoseTimer = 0;
            state = GameState.HERO_POSE;
        }
    }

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

}
