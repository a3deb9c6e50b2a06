/*
 * Exercises each job end to end through the server and client that TestHost starts: registration
 * at load, the held item, the game screen and its music, settings, a match against the AI, online
 * invites, an online match and the server's invite rules. Tests drive the client with robot keys
 * and clicks, read the last frame's text and pixels, and search printed lines such as sound play
 * and stop lines from a mark taken with lineCount. Further players are Peer connections that send
 * client payloads and wait for server payloads by type. Every screen is closed after each test,
 * and openGame is shared with ClientRulesTest.
 */
package elmebex;

import java.awt.event.KeyEvent;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import elmebex.client.GameWrapperScreen;
import elmebex.client.InvitePopupScreen;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test for each job of shared/JOBS.md, through the stand-in server and client as the programs start them. */
class JobsTest {
    /**
     * Sound id of the background music, as it appears in the printed play and stop lines.
     */
    private static final String MUSIC = IgnorantDriversTwoDeeCarnage.MOD_ID + ":lakey_inspired_blue_boi";

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @AfterEach
    void closeGame() throws Exception {
        TestHost.closeScreens();
    }

    static void openGame() {
        // A right click at 20,20 uses the item; the main menu text confirms the game is ready for
        // key input.
        TestHost.click(20, 20, true);
        TestHost.await(() -> TestHost.screen() instanceof GameWrapperScreen, "the game screen");
        TestHost.awaitText("Main Menu");
    }

    @Test
    void loadingRegistersItemSoundsPayloadsAndHandlers() throws Exception {
        // The first registry read here must hold an entry for the mod's "elmebex" id.
        assertNotNull(class_7923.field_41178.get(class_2960.method_60655(IgnorantDriversTwoDeeCarnage.MOD_ID, "elmebex")));
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream(
                "/assets/" + IgnorantDriversTwoDeeCarnage.MOD_ID + "/sounds.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // sounds.json declares 11 sounds, and the second registry must hold every one of them
        // under the same name.
        assertEquals(11, sounds.size());
        for (String name : sounds.keySet()) {
            assertNotNull(class_7923.field_41172.get(class_2960.method_60655(IgnorantDriversTwoDeeCarnage.MOD_ID, name)), name);
        }
        // Encoding one payload of each direction with short strings must complete without an
        // exception.
        PayloadTypeRegistry.playC2S().encode(new IgnorantDriversTwoDeeCarnage.C2SPayload("a", "b"));
        PayloadTypeRegistry.playS2C().encode(new IgnorantDriversTwoDeeCarnage.S2CPayload("a", "b"));
        // At least one disconnect listener must be registered.
        assertFalse(ServerPlayConnectionEvents.DISCONNECT.listeners().isEmpty());
        // The server receiver answers an invite, the client receiver shows it.
        try (TestHost.Peer bob = new TestHost.Peer("LoadBob")) {
            // A request naming Tester must pass through the server receiver and bring up the
            // client's popup with Bob's name.
            bob.send("invite_request", TestHost.PLAYER);
            TestHost.await(() -> TestHost.screen() instanceof InvitePopupScreen, "the invite popup");
            TestHost.awaitText("LoadBob invited you to a real-time match");
        }
        // Opening through ScreenOpener directly must give the same game screen as the item does.
        ScreenOpener.openGameScreen();
        TestHost.await(() -> TestHost.screen() instanceof GameWrapperScreen, "the game screen opened by ScreenOpener");
    }

    @Test
    void heldItemShowsNameGlintTooltipAndRightClickOpensTheGame() {
        // Mark 0 searches every line printed since startup, so these lines may come from before
        // this test.
        TestHost.awaitLine(0, l -> l.equals("[client] Holding: Ignorant Drivers 2D Carnage"), "the item's name");
        TestHost.awaitLine(0, l -> l.equals("[client] Glint: true"), "the glint");
        // Exactly four tooltip lines were printed, one of them starting with the controls line.
        assertEquals(4, TestHost.linesSince(0).stream().filter(l -> l.startsWith("[client] Tooltip: ")).count());
        TestHost.awaitLine(0, l -> l.startsWith("[client] Tooltip: Controls: WASD + Space + Mouse"), "the tooltip");

        TestHost.click(20, 20, true);
        TestHost.await(() -> TestHost.screen() instanceof GameWrapperScreen, "the game screen");
        TestHost.awaitText("IGNORANT DRIVERS 2D CARNAGE");
    }

    @Test
    void gameScreenPlaysMusicReadsKeysAndEscapeClosesIt() {
        int mark = TestHost.lineCount();
        openGame();
        // The game starts its music at 0.70, the default 70% volume the settings test reads.
        TestHost.awaitLine(mark, l -> l.equals("[sound] play " + MUSIC + " volume=0.70 pitch=1.00"), "the music at the game's volume");

        // Space on the main menu opens the invite screen; the first Escape returns to the menu,
        // the second closes the game and stops the music.
        TestHost.tap(KeyEvent.VK_SPACE);
        TestHost.awaitText("INVITE ONLINE PLAYER");
        TestHost.tap(KeyEvent.VK_ESCAPE);
        TestHost.awaitText("Main Menu");
        TestHost.tap(KeyEvent.VK_ESCAPE);
        TestHost.await(() -> TestHost.screen() == null, "the game to close");
        TestHost.awaitLine(mark, l -> l.equals("[sound] stop " + MUSIC), "the music to stop");
    }

    @Test
    void mainMenuAndSettingsChangeVolumeAndToggles() {
        openGame();
        TestHost.tap(KeyEvent.VK_UP);
        TestHost.tap(KeyEvent.VK_ENTER);
        TestHost.awaitText("SETTINGS");
        // Volume starts at 70%; each Right, Left or click at 449 moves it by 5 points, as 70 to 75
        // to 80 and 10 to 5 show.
        TestHost.awaitExactText("70%");

        int mark = TestHost.lineCount();
        TestHost.tap(KeyEvent.VK_RIGHT);
        TestHost.awaitExactText("75%");
        // The music is played again at the new volume, 0.75 for 75%.
        TestHost.awaitLine(mark, l -> l.equals("[sound] play " + MUSIC + " volume=0.75 pitch=1.00"), "the music to follow the volume");
        TestHost.click(449, 159, false);
        TestHost.awaitExactText("80%");
        // A click at 232, 22 pixels right of the 0% point at 210, sets 10%.
        TestHost.click(210 + 22, 158, false);
        TestHost.awaitExactText("10%");
        TestHost.tap(KeyEvent.VK_LEFT);
        TestHost.awaitExactText("5%");

        // Only one toggle starts OFF; Down and Enter turn graphics off, making two.
        assertEquals(1, TestHost.frameText().stream().filter("OFF"::equals).count());
        TestHost.tap(KeyEvent.VK_DOWN);
        TestHost.tap(KeyEvent.VK_ENTER);
        TestHost.await(() -> TestHost.frameText().stream().filter("OFF"::equals).count() == 2, "graphics to turn off");
        // The click at y 209, three 20-pixel rows below 140 plus 9, turns cinematic shake off,
        // making three.
        TestHost.click(320, 140 + 3 * 20 + 9, false);
        TestHost.await(() -> TestHost.frameText().stream().filter("OFF"::equals).count() == 3, "cinematic shake to turn off");

        TestHost.tap(KeyEvent.VK_ESCAPE);
        TestHost.awaitText("Main Menu");
        // The click at 320,200 on the main menu starts a game against the AI.
        TestHost.click(320, 200, false);
        TestHost.awaitText("SELECT YOUR VEHICLE");
        TestHost.awaitText("Opponent: AI");
    }

    @Test
    void matchAgainstTheAiRunsFromVehicleSelectToTheHeroPose() throws Exception {
        // The AI and the map are random, and some pairs stall behind walls: a stalled match is left for a new one.
        int mark = TestHost.lineCount();
        boolean ended = false;
        // Up to four attempts, each of at most 150 seconds, stopping at the first that ends with
        // the victory screen.
        for (int attempt = 0; attempt < 4 && !ended; attempt++) {
            if (attempt > 0) {
                // Escape then closeScreens leave the stalled match so openGame starts again from
                // no screen.
                TestHost.tap(KeyEvent.VK_ESCAPE);
                TestHost.closeScreens();
            }
            openGame();
            // Down and Enter choose the AI game; two Downs then pick the Fighter Jet the spinner
            // later names.
            TestHost.tap(KeyEvent.VK_DOWN);
            TestHost.tap(KeyEvent.VK_ENTER);
            TestHost.awaitText("SELECT YOUR VEHICLE");
            TestHost.tap(KeyEvent.VK_DOWN);
            TestHost.tap(KeyEvent.VK_DOWN);
            TestHost.tap(KeyEvent.VK_ENTER);
            TestHost.awaitText("MAP VOTE");
            TestHost.awaitText("Micro Grid");
            // Enter votes on the map grid once Micro Grid is drawn.
            TestHost.tap(KeyEvent.VK_ENTER);
            TestHost.awaitText("SPINNER");
            TestHost.awaitText("YOU: Fighter Jet");
            TestHost.awaitText("Right-click: Homing Missile");
            TestHost.await(() -> TestHost.frameText().stream().anyMatch(s -> s.startsWith("AI: ")), "the AI's name");
            ended = chaseTheAi(150_000);
        }
        assertTrue(ended, "no match against the AI ended");
        // Sound lines are searched from the mark taken before the first attempt, so a line from
        // any attempt counts.
        TestHost.awaitLine(mark, l -> l.contains(":freesound_community_submachine_gun") || l.contains(":fire_gun_car_shark_dragon"), "gunfire");
        TestHost.awaitLine(mark, l -> l.equals("[sound] stop all"), "the background music to stop");
        TestHost.awaitLine(mark, l -> l.startsWith("[sound] play at") && l.contains(":sweet_victory_audiotrimmer"), "the victory sound");
        TestHost.awaitText("Press ENTER to continue");
        TestHost.tap(KeyEvent.VK_ENTER);
        TestHost.awaitText("Main Menu");
    }

    /** Chases the AI, firing at it and sending a homing missile whenever one is ready, until one car wins. */
    private static boolean chaseTheAi(long millis) {
        // Deadline for this chase; the loop also ends as soon as SWEET VICTORY is drawn.
        long end = System.currentTimeMillis() + millis;
        // Zero lets the first pass fire a missile at once.
        long nextMissile = 0;
        while (!TestHost.frameText().contains("SWEET VICTORY") && System.currentTimeMillis() < end) {
            // Finds the labels drawn as YOU and AI; while either is missing all keys are let go
            // and the loop waits.
            class_332.DrawnText you = TestHost.placeOf("YOU");
            class_332.DrawnText them = TestHost.placeOf("AI");
            if (you == null || them == null) {
                TestHost.drive(false, false, false, false);
                TestHost.sleep(100);
                continue;
            }
            // Holds W, A, S or D toward the AI label, with a dead zone of 10 pixels up and down
            // and 20 sideways. For example the AI 30 pixels above and 5 to the right gives W
            // alone.
            TestHost.drive(them.y() < you.y() - 10, them.x() < you.x() - 20, them.y() > you.y() + 10, them.x() > you.x() + 20);
            // Keeps the left button down at a point 3 right of and 16 below the AI label.
            TestHost.mouseDown(them.x() + 3, them.y() + 16);
            // Every six seconds the left button is let go for a right click at the same point, the
            // homing missile.
            if (System.currentTimeMillis() > nextMissile) {
                TestHost.mouseUp();
                TestHost.click(them.x() + 3, them.y() + 16, true);
                nextMissile = System.currentTimeMillis() + 6_000;
            }
            TestHost.sleep(100);
        }
        // Lets go of all keys and the button so no input stays held after the chase.
        TestHost.drive(false, false, false, false);
        TestHost.mouseUp();
        return TestHost.frameText().contains("SWEET VICTORY");
    }

    @Test
    void onlineInviteIsDeclinedThenAcceptedThroughThePopup() throws Exception {
        try (TestHost.Peer bob = new TestHost.Peer("InviteBob")) {
            openGame();
            // Enter opens the invite list, and Enter again invites the shown InviteBob.
            TestHost.tap(KeyEvent.VK_ENTER);
            TestHost.awaitText("INVITE ONLINE PLAYER");
            TestHost.awaitText("InviteBob");
            TestHost.tap(KeyEvent.VK_ENTER);
            TestHost.awaitText("Waiting for InviteBob to respond...");
            assertEquals(TestHost.PLAYER, bob.expect("invite_popup"));
            // A decline brings the client back to the main menu.
            bob.send("invite_response", "decline");
            TestHost.awaitText("Main Menu");

            bob.send("invite_request", TestHost.PLAYER);
            TestHost.await(() -> TestHost.screen() instanceof InvitePopupScreen, "the invite popup over the game");
            TestHost.awaitText("InviteBob invited you to a real-time match");
            // The click at 259,212 on the popup accepts, which Bob must see as invite_accepted
            // naming Tester.
            TestHost.click(204 + 55, 212, false);
            assertEquals(TestHost.PLAYER, bob.expect("invite_accepted"));
            TestHost.await(() -> TestHost.screen() instanceof GameWrapperScreen, "the game screen");
            TestHost.awaitText("SELECT YOUR VEHICLE");
            TestHost.awaitText("You: " + TestHost.PLAYER);
        }
    }

    @Test
    void onlineMatchRelaysVehiclesMapsInputPowerUpsAndItsEnd() throws Exception {
        try (TestHost.Peer bob = new TestHost.Peer("MatchBob")) {
            bob.send("invite_request", TestHost.PLAYER);
            TestHost.await(() -> TestHost.screen() instanceof InvitePopupScreen, "the invite popup");
            // Enter on the popup accepts Bob's invite.
            TestHost.tap(KeyEvent.VK_ENTER);
            bob.expect("invite_accepted");
            // The Enter that accepted may still be held when the game opens and lock the vehicle at once.
            TestHost.await(() -> TestHost.frameText().contains("SELECT YOUR VEHICLE") || TestHost.frameText().contains("LOCKING VEHICLES"), "vehicle select");
            if (TestHost.frameText().contains("SELECT YOUR VEHICLE")) {
                TestHost.tap(KeyEvent.VK_ENTER);
            }
            TestHost.awaitText("Waiting for MatchBob to lock in...");
            bob.send("vehicle_lock", "LAMBORGHINI");
            // Tester's lock reaches Bob as SEMI_TRUCK, the vehicle chosen with no move on the
            // grid.
            assertEquals("SEMI_TRUCK", bob.expect("map_vote_start"));
            TestHost.awaitText("MAP VOTE");
            TestHost.tap(KeyEvent.VK_ENTER);
            bob.send("map_vote", "CLASSIC");
            // Bob's map_spin holds the chosen map at index 2, the opponent's name and vehicle at 4
            // and 5, the round id at 6, and 1 at 7 because Bob invited.
            String[] spin = bob.expect("map_spin").split("\\|");
            assertEquals("CLASSIC", spin[2]);
            assertEquals(TestHost.PLAYER, spin[4]);
            assertEquals("SEMI_TRUCK", spin[5]);
            assertEquals("1", spin[7]);
            String round = spin[6];
            TestHost.awaitText("PLAYER: Lamborghini (MatchBob)");

            // Drops payloads so far, so the next opponent_input is the first after the round
            // start; its x at index 12 is 12.0, the spawn in arena positions.
            bob.clear();
            assertEquals("12.0", bob.expect("opponent_input").split("\\|")[12], "the spawn's x in the arena's own positions");
            // Holds W until an input arrives with index 1 set to 1, then checks it carries the
            // round id.
            TestHost.robotHoldStart(KeyEvent.VK_W);
            String input = bob.expect("opponent_input");
            while (!input.split("\\|")[1].equals("1")) {
                input = bob.expect("opponent_input");
            }
            TestHost.robotHoldEnd(KeyEvent.VK_W);
            assertEquals(round, input.split("\\|")[0]);

            // MatchBob's car goes where its relayed input says, and its power-up appears here (the arena is at 130,70).
            int[] carArea = TestHost.pixels(200, 250, 22, 9);
            // Tick 1000 is far past anything sent, and arena 70,180 draws Bob's car at screen
            // 200,250.
            bob.send("input_update", round + "|0|0|0|0|0|0|0|0|1.0|0.0|1000|70.0|180.0|0.0|0.0|80|3|LEFT");
            TestHost.await(() -> TestHost.changedPixels(carArea, 200, 250, 22, 9) > 60, "MatchBob's car at 200,250");
            int[] powerUpArea = TestHost.pixels(400, 240, 22, 22);
            // Arena 281,181 draws the power-up at screen 411,251.
            bob.send("powerup_spawn", round + "|0|281.0|181.0|1|600");
            TestHost.await(() -> TestHost.changedPixels(powerUpArea, 400, 240, 22, 22) > 200, "the host's power-up at 411,251");

            int mark = TestHost.lineCount();
            // Zero hit points and no lives end the match: Bob is told Tester finished, and the
            // client shows the win and plays its sound.
            bob.send("input_update", round + "|0|0|0|0|0|0|0|0|1.0|0.0|1001|300.0|200.0|0.0|0.0|0|0|LEFT");
            assertEquals(TestHost.PLAYER, bob.expect("opponent_match_finished"));
            TestHost.awaitText("SWEET VICTORY");
            TestHost.awaitLine(mark, l -> l.contains(":sweet_victory_audiotrimmer"), "the victory sound");
        }
    }

    @Test
    void serverGivesNoInviteToBlankUnknownSelfOrTakenTargets() throws Exception {
        try (TestHost.Peer ann = new TestHost.Peer("RuleAnn");
             TestHost.Peer ben = new TestHost.Peer("RuleBen");
             TestHost.Peer cal = new TestHost.Peer("RuleCal")) {
            // A blank name, an unknown player and the sender itself get no popup.
            ann.send("invite_request", " ");
            ann.send("invite_request", "Nobody");
            ann.send("invite_request", "RuleAnn");
            ann.expectNone("invite_popup", 500);
            ann.send("invite_request", "RuleBen");
            assertEquals("RuleAnn", ben.expect("invite_popup"));
            // Ben already has Ann's invite pending, so Cal's request is dropped.
            cal.send("invite_request", "RuleBen");
            ben.expectNone("invite_popup", 500);
            ben.send("invite_response", "accept");
            ann.expect("invite_accepted");
            // Ann is in a session once Ben has accepted, so Cal cannot invite her.
            cal.send("invite_request", "RuleAnn");
            ann.expectNone("invite_popup", 500);
        }
    }
}
