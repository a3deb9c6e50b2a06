/*
 * Checks how the running client reacts to server payloads, key presses and clicks, reading the
 * drawn text, pixel rectangles of the last frame and the printed sound lines. The shared TestHost
 * is started once for the class, every test reaches the main menu through JobsTest.openGame, and
 * each screen is closed after a test so the next starts with none open. Online rounds begin with a
 * map_spin payload whose seventh part is the round id, and later opponent_input and powerup_spawn
 * payloads must carry that id to count. Screen positions are arena positions plus 130,70.
 */
package elmebex;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game's handling of the server's events, its volume, its menus and its lives, as the player sees them. */
class ClientRulesTest {
    /**
     * Six map_spin parts ending in a bar: three map names, a number, and the name and vehicle the
     * screen shows as "PLAYER: BMW Laser (Zed)". startOnlineRound appends the round id and a last
     * 0, giving eight parts.
     */
    private static final String SPIN = "CLASSIC|CLASSIC|CLASSIC|42|Zed|BMW|";

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @AfterEach
    void closeGame() throws Exception {
        TestHost.closeScreens();
    }

    /**
     * Waits for the opponent line so that payloads sent next reach a round already on screen.
     */
    private static void startOnlineRound(String round) {
        JobsTest.openGame();
        TestHost.toClient("map_spin", SPIN + round + "|0");
        TestHost.awaitText("PLAYER: BMW Laser (Zed)");
    }

    /** Positions are the arena's own: its top left is at 130,70 on this 640x360 screen. */
    private static String input(String round, int tick, float x, float y, int hp, int lives) {
        // Builds a 19-part opponent_input line: round id, eight zeros, 1.0 and 0.0, tick, x, y,
        // two zeros, hit points, lives and LEFT. For example x 70 and y 180 land at screen
        // 200,250, the rectangle the round test watches.
        return round + "|0|0|0|0|0|0|0|0|1.0|0.0|" + tick + "|" + x + "|" + y + "|0.0|0.0|" + hp + "|" + lives + "|LEFT";
    }

    @Test
    void mapSpinNeedsSixValidParts() {
        JobsTest.openGame();
        // Five parts only, an unknown map name, then a fourth part that is no number: none of
        // these may leave the main menu.
        TestHost.toClient("map_spin", "CLASSIC|CLASSIC|CLASSIC|42|Zed");
        TestHost.toClient("map_spin", "CLASSIC|NOWHERE|CLASSIC|42|Zed|BMW|r1|0");
        TestHost.toClient("map_spin", "CLASSIC|CLASSIC|CLASSIC|many|Zed|BMW|r1|0");
        TestHost.sleep(400);
        TestHost.awaitText("Main Menu");
        // Six parts with no round id are still enough to start the spinner.
        TestHost.toClient("map_spin", "CLASSIC|SWAMP|SWAMP|42|Zed|BMW");
        TestHost.awaitText("SPINNER");
        TestHost.awaitText("PLAYER: BMW Laser (Zed)");
    }

    @Test
    void opponentInputIgnoresOtherRoundsAndOlderTicks() {
        startOnlineRound("r1");
        int[] first = TestHost.pixels(200, 250, 22, 11);
        // Round r0 is not the active r1, so fewer than 20 of the 242 watched pixels may change.
        TestHost.toClient("opponent_input", input("r0", 50, 70, 180, 120, 3));
        TestHost.sleep(400);
        assertTrue(TestHost.changedPixels(first, 200, 250, 22, 11) < 20, "input of another round moved the car");
        TestHost.toClient("opponent_input", input("r1", 50, 70, 180, 120, 3));
        // The same input for r1 must draw the car there, changing more than 60 pixels.
        TestHost.await(() -> TestHost.changedPixels(first, 200, 250, 22, 11) > 60, "the car at 200,250");

        int[] second = TestHost.pixels(400, 250, 22, 11);
        // Tick 40 is older than the 50 already applied, so the car must not go to arena x 270,
        // screen x 400; tick 51 then moves it.
        TestHost.toClient("opponent_input", input("r1", 40, 270, 180, 120, 3));
        TestHost.sleep(400);
        assertTrue(TestHost.changedPixels(second, 400, 250, 22, 11) < 20, "an older tick moved the car");
        TestHost.toClient("opponent_input", input("r1", 51, 270, 180, 120, 3));
        TestHost.await(() -> TestHost.changedPixels(second, 400, 250, 22, 11) > 60, "the car at 400,250");
    }

    @Test
    void powerUpsOfOtherRoundsAndDuplicatesAreIgnored() {
        startOnlineRound("r2");
        int[] area = TestHost.pixels(400, 240, 22, 22);
        // Round r1 is not active and type 9 is refused, so neither may draw in the rectangle
        // around screen 411,251, which is arena 281,181.
        TestHost.toClient("powerup_spawn", "r1|0|281.0|181.0|1|600");
        TestHost.toClient("powerup_spawn", "r2|0|281.0|181.0|9|600");
        TestHost.sleep(400);
        assertTrue(TestHost.changedPixels(area, 400, 240, 22, 22) < 20, "a power-up of another round or type appeared");

        // With 80 as its last part this power-up is expected to be gone within the five seconds
        // slept below.
        TestHost.toClient("powerup_spawn", "r2|0|281.0|181.0|1|80");
        TestHost.await(() -> TestHost.changedPixels(area, 400, 240, 22, 22) > 200, "the power-up");
        // The same spawn again, now with 1200, counts as a duplicate: if it were drawn it would
        // still show after the wait.
        TestHost.toClient("powerup_spawn", "r2|0|281.0|181.0|1|1200");
        TestHost.sleep(5_000);
        assertTrue(TestHost.changedPixels(area, 400, 240, 22, 22) < 20, "the duplicate power-up stayed after the first ran out");
    }

    @Test
    void opponentTrailerSwingHitsAgainAfterItsCooldown() {
        JobsTest.openGame();
        TestHost.toClient("map_spin", "CLASSIC|CLASSIC|CLASSIC|42|Zed|SEMI_TRUCK|r5|0");
        TestHost.awaitText("PLAYER: Semi Truck (Zed)");
        TestHost.awaitExactText("HP: 200/200");
        String swing = "|0|0|0|0|0|0|0|1|1.0|0.0|"; // right click, beside our Semi Truck
        // Tick 10 at arena 12,136, with index 8 of the input set to 1 as the swing string gives.
        TestHost.toClient("opponent_input", "r5" + swing + "10|12.0|136.0|0.0|0.0|200|3|LEFT");
        TestHost.await(() -> !TestHost.frameText().contains("HP: 200/200"), "the first trailer swing");
        // Keeps the HP line after the first hit so the second hit can be told apart from it.
        String afterFirst = TestHost.frameText().stream().filter(t -> t.startsWith("HP: ")).findFirst().orElseThrow();
        TestHost.sleep(7_000); // past the 120-tick cooldown
        // Tick 11 is newer than 10, so the swing is taken again and the HP line must change from
        // the one kept.
        TestHost.toClient("opponent_input", "r5" + swing + "11|12.0|136.0|0.0|0.0|200|3|LEFT");
        TestHost.await(() -> !TestHost.frameText().contains(afterFirst), "the trailer swing after its cooldown");
    }

    @Test
    void lostLifeRespawnsAndTheLastLifeEndsTheMatch() {
        startOnlineRound("r3");
        // Zero hit points with two lives left start the respawn countdown.
        TestHost.toClient("opponent_input", input("r3", 10, 400, 250, 0, 2));
        TestHost.awaitText("RESPAWNING IN");
        // Full health and one life end the countdown within six seconds without ending the match.
        TestHost.toClient("opponent_input", input("r3", 11, 400, 250, 120, 1));
        TestHost.await(() -> TestHost.frameText().stream().noneMatch(s -> s.startsWith("RESPAWNING IN")), "the respawn", 6_000);
        TestHost.sleep(300);
        assertFalse(TestHost.frameText().contains("SWEET VICTORY"));
        TestHost.awaitText("PLAYER: BMW Laser (Zed)");

        // Zero hit points with no lives left end the match as a win for the player, and GAME OVER
        // must not show.
        TestHost.toClient("opponent_input", input("r3", 12, 400, 250, 0, 0));
        TestHost.await(() -> TestHost.frameText().contains("SWEET VICTORY"), "the end of the match", 8_000);
        assertFalse(TestHost.frameText().contains("GAME OVER"));
    }

    @Test
    void opponentFinishingOrClosingEndsTheGame() {
        startOnlineRound("r4");
        // A finished opponent returns the game to its main menu; a closed session then closes the
        // game screen itself.
        TestHost.toClient("opponent_match_finished", "Zed");
        TestHost.awaitText("Main Menu");
        TestHost.toClient("session_closed", "Zed");
        TestHost.await(() -> TestHost.screen() == null, "the game to close");
    }

    @Test
    void volumeStaysBetweenNothingAndFull() {
        JobsTest.openGame();
        // Up then Enter on the main menu opens the settings.
        TestHost.tap(KeyEvent.VK_UP);
        TestHost.tap(KeyEvent.VK_ENTER);
        TestHost.awaitText("SETTINGS");
        // Marks the printed lines so that only volume changes made from here are counted.
        int mark = TestHost.lineCount();
        // A click at x 210 sets 0%; the click left of it and a Left tap below must print no
        // further volume line, leaving exactly one.
        TestHost.click(210, 158, false);
        TestHost.awaitExactText("0%");
        TestHost.click(195, 159, false);
        TestHost.tap(KeyEvent.VK_LEFT);
        TestHost.sleep(200);
        assertEquals(1, TestHost.linesSince(mark).stream().filter(l -> l.contains("lakey_inspired_blue_boi volume")).count());
        TestHost.awaitExactText("0%");

        // The click at 429 and then the one at 449 bring the bar to 100%.
        TestHost.click(429, 158, false);
        TestHost.click(449, 159, false);
        TestHost.awaitExactText("100%");
        int full = TestHost.lineCount();
        // At 100% a further step right, by click or by key, prints no volume line.
        TestHost.click(449, 159, false);
        TestHost.tap(KeyEvent.VK_RIGHT);
        TestHost.sleep(200);
        TestHost.awaitExactText("100%");
        assertEquals(0, TestHost.linesSince(full).stream().filter(l -> l.contains("lakey_inspired_blue_boi volume")).count());
    }

    @Test
    void gridsWrapAroundAndThePlayerListStopsAtItsEnds() throws Exception {
        // Two extra players join so the invite list has more than one entry; both leave when the
        // block ends.
        try (TestHost.Peer bob = new TestHost.Peer("GridBob");
             TestHost.Peer cal = new TestHost.Peer("GridCal")) {
            JobsTest.openGame();
            // Enter on the main menu opens the invite list.
            TestHost.tap(KeyEvent.VK_ENTER);
            TestHost.awaitText("GridCal");
            // Up must not wrap away from the chosen entry, so the invite still reaches GridBob.
            TestHost.tap(KeyEvent.VK_UP);
            TestHost.tap(KeyEvent.VK_ENTER);
            assertEquals(TestHost.PLAYER, bob.expect("invite_popup"));
            bob.send("invite_response", "accept");
            TestHost.awaitText("SELECT YOUR VEHICLE");

            // D is held by the robot, not tapped, so several frames see it held.
            TestHost.robotHoldStart(KeyEvent.VK_D);
            TestHost.sleep(300);
            for (int i = 0; i < 6; i++) { // each frame while D is held: the 640x360 grid's second card is the chosen one
                BufferedImage frame = TestHost.client().getLastFrame();
                // One row of 78 pixels along the top of the second card; each must be the colour
                // the assertion expects.
                int[] secondCardTop = frame.getRGB(281, 55, 78, 1, null, 0, 78);
                assertTrue(Arrays.stream(secondCardTop).allMatch(c -> c == 0xFFFFFF00), "D held moved the choice by other than one card");
                // Waits until the client has a new frame object before checking again.
                TestHost.await(() -> TestHost.client().getLastFrame() != frame, "the next frame");
            }
            TestHost.robotHoldEnd(KeyEvent.VK_D);
            // From the second card, two Lefts and an Up cross the grid's edges; the lock that
            // results reaches Bob as MONSTER_TRUCK.
            TestHost.tap(KeyEvent.VK_LEFT);
            TestHost.tap(KeyEvent.VK_LEFT);
            TestHost.tap(KeyEvent.VK_UP);
            TestHost.tap(KeyEvent.VK_ENTER);
            bob.send("vehicle_lock", "TRUCK");
            assertEquals("MONSTER_TRUCK", bob.expect("map_vote_start"));

            TestHost.awaitText("MAP VOTE");
            // Left, Up and Enter on the map grid give the vote Bob sees as the second map_spin
            // part, EDGE_CONTROL.
            TestHost.tap(KeyEvent.VK_LEFT);
            TestHost.tap(KeyEvent.VK_UP);
            TestHost.tap(KeyEvent.VK_ENTER);
            bob.send("map_vote", "CLASSIC");
            assertEquals("EDGE_CONTROL", bob.expect("map_spin").split("\\|")[1]);
            TestHost.awaitText("SPINNER");
        }
        TestHost.await(() -> TestHost.screen() == null, "the game closed as Bob leaves"); // no event is left for the next game
    }
}
