/*
 * Plays the server's rules with Peer connections alone: invite expiry after 30 seconds,
 * replacement of a pending invite, declines and disconnects, the checks on relayed round ids and
 * part counts, and the ways a session ends. startMatch takes two players through invite, vehicle
 * lock and map vote and checks that both map_spin payloads agree; input builds payloads with a
 * chosen part count to hit the relay's limits.
 */
package elmebex;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The server's invite rules, expiry, relay checks and session ends, played by further players. */
class ServerRulesTest {
    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    /** Brings two players from an invite to a started match and returns its round id. */
    static String startMatch(TestHost.Peer a, TestHost.Peer b) throws InterruptedException {
        // Each player's lock reaches the other as map_vote_start; both map_spin payloads then
        // share the map at index 2, the number at 3 and the round id at 6.
        a.send("invite_request", b.name);
        b.expect("invite_popup");
        b.send("invite_response", "accept");
        a.expect("invite_accepted");
        a.send("vehicle_lock", "BMW");
        b.send("vehicle_lock", "TRUCK");
        assertEquals("TRUCK", a.expect("map_vote_start"));
        assertEquals("BMW", b.expect("map_vote_start"));
        a.send("map_vote", "SWAMP");
        b.send("map_vote", "FROST");
        String[] spinA = a.expect("map_spin").split("\\|");
        String[] spinB = b.expect("map_spin").split("\\|");
        assertEquals(spinA[2], spinB[2]);
        assertEquals(spinA[3], spinB[3]);
        assertEquals(spinA[6], spinB[6]);
        // Indexes 0 and 1 are the receiver's own vote and then the other's, so they swap between
        // the two; index 7 is 1 for the inviter a and 0 for b.
        assertEquals("SWAMP|FROST", spinA[0] + "|" + spinA[1]);
        assertEquals("FROST|SWAMP", spinB[0] + "|" + spinB[1]);
        assertEquals("1", spinA[7]);
        assertEquals("0", spinB[7]);
        return spinA[6];
    }

    /**
     * Joins the round id with parts minus one zeros; for example input("r", 3) gives "r|0|0", so
     * 19 makes a full input and 6 a full power-up.
     */
    static String input(String round, int parts) {
        StringBuilder data = new StringBuilder(round);
        for (int i = 1; i < parts; i++) {
            data.append("|0");
        }
        return data.toString();
    }

    @Test
    void inviteExpiresAfterThirtySeconds() throws Exception {
        try (TestHost.Peer a = new TestHost.Peer("ExpAnn");
             TestHost.Peer b = new TestHost.Peer("ExpBen");
             TestHost.Peer c = new TestHost.Peer("ExpCal")) {
            a.send("invite_request", "ExpBen");
            b.expect("invite_popup");
            // Past the 30-second expiry Ben is free again, and Cal's invite reaches him.
            TestHost.sleep(30_500);
            c.send("invite_request", "ExpBen");
            assertEquals("ExpCal", b.expect("invite_popup"));
            b.send("invite_response", "accept");
            assertEquals("ExpBen", c.expect("invite_accepted"));
            // Ben's accept goes to Cal only; Ann's expired invite gets no answer.
            a.expectNone("invite_accepted", 300);
        }
    }

    @Test
    void newInviteReplacesThePreviousOne() throws Exception {
        try (TestHost.Peer a = new TestHost.Peer("RepAnn");
             TestHost.Peer b = new TestHost.Peer("RepBen");
             TestHost.Peer c = new TestHost.Peer("RepCal")) {
            a.send("invite_request", "RepBen");
            b.expect("invite_popup");
            // Ann's second invite replaces the first, so Ben's accept is not passed on while Cal's
            // is.
            a.send("invite_request", "RepCal");
            c.expect("invite_popup");
            b.send("invite_response", "accept");
            a.expectNone("invite_accepted", 400);
            c.send("invite_response", "accept");
            assertEquals("RepCal", a.expect("invite_accepted"));
        }
    }

    @Test
    void declinesAndDisconnectsAnswerTheInviter() throws Exception {
        try (TestHost.Peer a = new TestHost.Peer("DecAnn");
             TestHost.Peer b = new TestHost.Peer("DecBen")) {
            a.send("invite_request", "DecBen");
            b.expect("invite_popup");
            b.send("invite_response", "decline");
            assertEquals("DecBen", a.expect("invite_declined"));

            TestHost.Peer c = new TestHost.Peer("DecCal");
            a.send("invite_request", "DecCal");
            c.expect("invite_popup");
            // Cal leaving while the invite is pending reaches Ann as a decline with Cal's name.
            c.close();
            assertEquals("DecCal", a.expect("invite_declined"));
        }
    }

    @Test
    void relayNeedsTheRoundIdAndEnoughParts() throws Exception {
        try (TestHost.Peer a = new TestHost.Peer("RelAnn");
             TestHost.Peer b = new TestHost.Peer("RelBen")) {
            a.send("invite_request", "RelBen");
            b.expect("invite_popup");
            b.send("invite_response", "accept");
            a.expect("invite_accepted");
            // Accepting alone starts no round, so even a 19-part input with an empty round id is
            // not relayed.
            a.send("input_update", input("", 19));
            b.expectNone("opponent_input", 300);
        }
        try (TestHost.Peer a = new TestHost.Peer("RelCal");
             TestHost.Peer b = new TestHost.Peer("RelDan")) {
            String round = startMatch(a, b);
            // A wrong round id or one part too few, 18 for input and 5 for a power-up, is not
            // relayed.
            a.send("input_update", input("other-round", 19));
            a.send("input_update", input(round, 18));
            a.send("powerup_spawn", input("other-round", 6));
            a.send("powerup_spawn", input(round, 5));
            b.expectNone("opponent_input", 300);
            b.expectNone("powerup_spawn", 100);
            a.send("input_update", input(round, 19));
            // A valid input is passed on with its data unchanged, and power-ups are relayed in the
            // other direction too.
            assertEquals(input(round, 19), b.expect("opponent_input"));
            b.send("powerup_spawn", input(round, 6));
            assertEquals(input(round, 6), a.expect("powerup_spawn"));
        }
    }

    @Test
    void finishingLeavingOrDisconnectingEndsTheSession() throws Exception {
        try (TestHost.Peer a = new TestHost.Peer("EndAnn");
             TestHost.Peer b = new TestHost.Peer("EndBen")) {
            String round = startMatch(a, b);
            // After match_finished Ann is told Ben finished, and later input is no longer relayed.
            b.send("match_finished", "");
            assertEquals("EndBen", a.expect("opponent_match_finished"));
            a.send("input_update", input(round, 19));
            b.expectNone("opponent_input", 300);

            // A new match starts between the same two; leaving it closes the session for the other
            // player, as Ben's disconnect does after a third match.
            startMatch(b, a);
            a.send("leave_match", "");
            assertEquals("EndAnn", b.expect("session_closed"));

            startMatch(a, b);
            b.close();
            assertEquals("EndBen", a.expect("session_closed"));
        }
    }
}
