/*
 * Runs the server side of a two-player match broker and registers the mod's item, sound events and
 * two string-typed payload channels. Players move through invite_request and invite_response
 * (accept), then vehicle_lock and map_vote from both sides, then exchange per-round input_update
 * and powerup_spawn messages tagged with a round id, ending with match_finished, leave_match or a
 * disconnect. All match state lives in four concurrent maps keyed by player UUID, and every packet
 * and disconnect is queued onto the server with execute before it touches that state. Invites
 * expire after 30 seconds, but only when an invite handler runs the expiry sweep.
 */
package elmebex;

import elmebex.item.IgnorantDriversTwoDeeCarnageItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnorantDriversTwoDeeCarnage implements ModInitializer {
    /**
     * Used as the namespace of every identifier below, including both payload channel ids, so
     * changing it changes every registered id.
     */
    public static final String MOD_ID = "ignorant-drivers-two-dee-carnage-legce4p5";

    // This logger is used to write text to the console and the log file.
    // It is considered best practice to use your mod id as the logger's name.
    // That way, it's clear which mod wrote info, warnings, and errors.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final class_5321<class_1792> ITEM_KEY = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655(MOD_ID, "elmebex"));
    /**
     * Assigned in onInitialize; it is null until then, as is each sound field below.
     */
    public static class_1792 IgnorantDriversTwoDeeCarnage_ITEM;
    public static class_3414 BACKGROUND_MUSIC;
    public static class_3414 FIRE_GUN_CAR_SHARK_DRAGON;
    public static class_3414 FAST_GUN_FIRE_SOUND;
    public static class_3414 WIN_CINEMATIC_SFX;
    public static class_3414 SWEET_VICTORY_SFX;
    public static class_3414 CAR_CRASH_SFX;
    public static class_3414 JET_ENGINE_SFX;
    public static class_3414 FROST_FREEZE_SFX;
    public static class_3414 HEAVY_BEAM_SFX;
    public static class_3414 DRAGON_POISON_SFX;
    public static class_3414 MISSILE_EXPLOSION_SFX;

    /**
     * Keyed by invited target, with the inviter as the value, so a target holds at most one
     * pending invite.
     */
    private static final Map<UUID, UUID> PENDING_INVITES = new ConcurrentHashMap<>();
    /**
     * Same keys as PENDING_INVITES, holding the creation time in milliseconds that
     * cleanupExpiredInvites compares against.
     */
    private static final Map<UUID, Long> PENDING_INVITE_TIME = new ConcurrentHashMap<>();
    /**
     * Reverse index of PENDING_INVITES (inviter to target), so each inviter has at most one
     * outgoing invite.
     */
    private static final Map<UUID, UUID> OUTGOING_INVITES = new ConcurrentHashMap<>();
    /**
     * Both players' UUIDs map to the same MatchSession instance, so either side finds it; ending a
     * match must remove both keys.
     */
    private static final Map<UUID, MatchSession> ACTIVE_MATCHES = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Ignorant Drivers Two Dee Carnage Mod!");

        IgnorantDriversTwoDeeCarnage_ITEM = class_2378.method_39197(class_7923.field_41178, ITEM_KEY, new IgnorantDriversTwoDeeCarnageItem(new class_1792.class_1793().method_63686(ITEM_KEY).method_7889(1)));
        // Adds one stack of the registered item to an existing item group's entries.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> entries.method_45420(new class_1799(IgnorantDriversTwoDeeCarnage_ITEM)));
        // Each sound is registered under the same identifier that its sound event is created with.
        BACKGROUND_MUSIC = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "lakey_inspired_blue_boi"),
                        class_3414.method_47908(class_2960.method_60655(MOD_ID, "lakey_inspired_blue_boi")));
        FIRE_GUN_CAR_SHARK_DRAGON = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "fire_gun_car_shark_dragon"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "fire_gun_car_shark_dragon")));
        FAST_GUN_FIRE_SOUND = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "freesound_community_submachine_gun_79846_pyevujwpmpqho106je6ctgzj7gyspv"),
                        class_3414.method_47908(class_2960.method_60655(MOD_ID, "freesound_community_submachine_gun_79846_pyevujwpmpqho106je6ctgzj7gyspv")));
        WIN_CINEMATIC_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "win_cinematic_sfx"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "win_cinematic_sfx")));
        SWEET_VICTORY_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "sweet_victory_audiotrimmer"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "sweet_victory_audiotrimmer")));
        CAR_CRASH_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "u_mgq59j5ayf_sound_effect_car_crash_394903_fx6rtwsvbq9ep5c8ko5xtqnmwhlhxs"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "u_mgq59j5ayf_sound_effect_car_crash_394903_fx6rtwsvbq9ep5c8ko5xtqnmwhlhxs")));
        JET_ENGINE_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "freesound_community_jet_engine_6753_xklclmzjhyzpd37imzilywfhdzhi06"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "freesound_community_jet_engine_6753_xklclmzjhyzpd37imzilywfhdzhi06")));
        FROST_FREEZE_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "sound_garage_putting_ice_cubes_in_a_glass_2_395490_xbfbiez71x988scsgwwiczdisfdii5"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "sound_garage_putting_ice_cubes_in_a_glass_2_395490_xbfbiez71x988scsgwwiczdisfdii5")));
        HEAVY_BEAM_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "freesound_community_heavy_beam_weapon_7052_0y10eq55uign7hvzktsythzwftofsk"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "freesound_community_heavy_beam_weapon_7052_0y10eq55uign7hvzktsythzwftofsk")));
        DRAGON_POISON_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "dragon_studio_dragon_roar_3_364613_xi7hn8n9nuukv9uvdcuxmlfea2iy4t"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "dragon_studio_dragon_roar_3_364613_xi7hn8n9nuukv9uvdcuxmlfea2iy4t")));
        MISSILE_EXPLOSION_SFX = class_2378.method_10230(class_7923.field_41172, class_2960.method_60655(MOD_ID, "universfield_epic_cinematic_explosion_454857_pdsubxhcqyiwgn7h6xdolvx5onn6le"),
                class_3414.method_47908(class_2960.method_60655(MOD_ID, "universfield_epic_cinematic_explosion_454857_pdsubxhcqyiwgn7h6xdolvx5onn6le")));

        // The two channels share the (type, data) string shape; both must be registered before the
        // receiver below or any sendTo call.
        PayloadTypeRegistry.playC2S().register(C2SPayload.ID, C2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(S2CPayload.ID, S2CPayload.CODEC);

        // Handling is queued as a server task rather than run inside the receiver callback.
        ServerPlayNetworking.registerGlobalReceiver(C2SPayload.ID, (payload, context) ->
                context.server().execute(() -> handleC2SPacket(context.player(), payload.type(), payload.data())));

        // The disconnecting handler's player goes through the same cleanup as a leave_match
        // request.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                server.execute(() -> cleanupPlayer(handler.field_14140)));
    }

    /**
     * Unknown type strings fall into the empty default and are ignored without any reply.
     */
    private static void handleC2SPacket(class_3222 sender, String type, String data) {
        switch (type) {
            case "invite_request" -> handleInviteRequest(sender, data);
            case "invite_response" -> handleInviteResponse(sender, data);
            case "vehicle_lock" -> handleVehicleLock(sender, data);
            case "map_vote" -> handleMapVote(sender, data);
            case "input_update" -> handleInputRelay(sender, data);
            case "powerup_spawn" -> handlePowerUpRelay(sender, data);
            case "match_finished" -> handleMatchFinished(sender);
            case "leave_match" -> cleanupPlayer(sender);
            default -> {
            }
        }
    }

    /**
     * targetName is looked up as a player name; the invite is only recorded if the target exists,
     * is someone else, is not in a match and has no invite pending from another player.
     */
    private static void handleInviteRequest(class_3222 inviter, String targetName) {
        if (targetName == null || targetName.isBlank()) {
            return;
        }

        // Expires stale invites first, so a timed-out invite from someone else no longer blocks
        // this target.
        cleanupExpiredInvites();

        if (ACTIVE_MATCHES.containsKey(inviter.method_5667())) {
            return;
        }

        UUID inviterId = inviter.method_5667();
        // The earlier outgoing invite is withdrawn before the new target is validated; if A
        // invited B and now invites an offline C, B's invite is gone and nothing new is recorded.
        UUID previousTarget = OUTGOING_INVITES.remove(inviterId);
        if (previousTarget != null) {
            // The two-argument remove only drops B's pending entry if it still names this inviter.
            PENDING_INVITES.remove(previousTarget, inviterId);
            PENDING_INVITE_TIME.remove(previousTarget);
        }

        // A null result is treated as no matching player and ends the request.
        class_3222 target = inviter.method_5682().method_3760().method_14566(targetName);

        if (target == null) {
            return;
        }
        if (target.method_5667().equals(inviterId)) {
            return;
        }
        if (ACTIVE_MATCHES.containsKey(target.method_5667())) {
            return;
        }

        // Re-inviting the same target by the same inviter passes this check and just refreshes the
        // timestamp.
        UUID existingInviter = PENDING_INVITES.get(target.method_5667());
        if (existingInviter != null && !existingInviter.equals(inviterId)) {
            return;
        }

        long now = System.currentTimeMillis();
        PENDING_INVITES.put(target.method_5667(), inviterId);
        PENDING_INVITE_TIME.put(target.method_5667(), now);
        OUTGOING_INVITES.put(inviterId, target.method_5667());
        sendTo(target, "invite_popup", inviter.method_7334().getName());
    }

    /**
     * The pending invite is consumed before anything else, so any response ends it, even one that
     * later does nothing.
     */
    private static void handleInviteResponse(class_3222 responder, String data) {
        cleanupExpiredInvites();

        UUID responderId = responder.method_5667();
        UUID inviterId = PENDING_INVITES.remove(responderId);
        PENDING_INVITE_TIME.remove(responderId);

        if (inviterId == null) {
            return;
        }

        OUTGOING_INVITES.remove(inviterId, responderId);
        class_3222 inviter = responder.method_5682().method_3760().method_14602(inviterId);

        if (inviter == null) {
            return;
        }

        // Only "accept", in any letter case, accepts; any other data, including null, counts as a
        // decline and notifies the inviter.
        boolean accepted = "accept".equalsIgnoreCase(data);
        if (!accepted) {
            sendTo(inviter, "invite_declined", responder.method_7334().getName());
            return;
        }

        // If either player joined another match while the invite was pending, the accept is
        // dropped and neither side is told.
        if (ACTIVE_MATCHES.containsKey(inviterId) || ACTIVE_MATCHES.containsKey(responderId)) {
            return;
        }

        // The inviter always becomes player A and the responder player B, which decides their
        // vehicle and map slots and the "1"/"0" flag in map_spin.
        MatchSession session = new MatchSession(inviterId, responderId, inviter.method_7334().getName(), responder.method_7334().getName());
        ACTIVE_MATCHES.put(inviterId, session);
        ACTIVE_MATCHES.put(responderId, session);

        sendTo(inviter, "invite_accepted", responder.method_7334().getName());
        sendTo(responder, "invite_accepted", inviter.method_7334().getName());
    }

    /**
     * Names containing '|' are rejected because vehicles are later joined into '|'-delimited
     * payloads; either player may re-lock, overwriting their slot.
     */
    private static void handleVehicleLock(class_3222 sender, String vehicleName) {
        MatchSession session = ACTIVE_MATCHES.get(sender.method_5667());
        if (session == null || vehicleName.contains("|")) {
            return;
        }

        if (session.isA(sender.method_5667())) {
            session.vehicleA = vehicleName;
        } else {
            session.vehicleB = vehicleName;
        }

        // Both slots stay set, so every later lock by either player resends map_vote_start; for A
        // locking "x" and B locking "y", A receives "y" and B receives "x".
        if (session.vehicleA != null && session.vehicleB != null) {
            class_3222 a = sender.method_5682().method_3760().method_14602(session.playerA);
            class_3222 b = sender.method_5682().method_3760().method_14602(session.playerB);

            if (a != null) {
                sendTo(a, "map_vote_start", session.vehicleB);
            }
            if (b != null) {
                sendTo(b, "map_vote_start", session.vehicleA);
            }
        }
    }

    /**
     * Mirrors handleVehicleLock: '|' is rejected, a re-vote overwrites the sender's slot, and the
     * round starts once both slots are filled.
     */
    private static void handleMapVote(class_3222 sender, String mapName) {
        MatchSession session = ACTIVE_MATCHES.get(sender.method_5667());
        if (session == null || mapName.contains("|")) {
            return;
        }

        if (session.isA(sender.method_5667())) {
            session.mapA = mapName;
        } else {
            session.mapB = mapName;
        }

        if (session.mapA != null && session.mapB != null) {
            // Fair coin between the two votes; if both voted for the same map, that map is chosen
            // either way.
            session.chosenMap = Math.random() < 0.5 ? session.mapA : session.mapB;
            session.seed = sender.method_51469().method_8409().method_43055();
            // Seed 255 and nanoTime 4096 give "ff-1000"; a negative seed prints as 16 unsigned hex
            // digits with no minus sign. The relay handlers drop messages whose first field
            // differs, which filters out a previous round's traffic.
            session.roundId = Long.toHexString(session.seed) + "-" + Long.toHexString(System.nanoTime());
            // Gates the input and power-up relays; a re-vote after this starts a new round with a
            // new seed and roundId.
            session.started = true;

            class_3222 a = sender.method_5682().method_3760().method_14602(session.playerA);
            class_3222 b = sender.method_5682().method_3760().method_14602(session.playerB);

            if (a != null) {
                // Eight fields in fixed order, relative to the receiver: own map, opponent's map,
                // chosen map, seed, opponent name, opponent vehicle, roundId, and "1" if the
                // receiver is player A.
                String payload = session.yourMap(a.method_5667()) + "|" + session.oppMap(a.method_5667()) + "|" + session.chosenMap + "|" + session.seed + "|" + session.opponentNameOf(a.method_5667()) + "|" + session.opponentVehicleOf(a.method_5667()) + "|" + session.roundId + "|" + (session.isA(a.method_5667()) ? "1" : "0");
                sendTo(a, "map_spin", payload);
            }
            if (b != null) {
                String payload = session.yourMap(b.method_5667()) + "|" + session.oppMap(b.method_5667()) + "|" + session.chosenMap + "|" + session.seed + "|" + session.opponentNameOf(b.method_5667()) + "|" + session.opponentVehicleOf(b.method_5667()) + "|" + session.roundId + "|" + (session.isA(b.method_5667()) ? "1" : "0");
                sendTo(b, "map_spin", payload);
            }
        }
    }

    /**
     * Forwards the data string unchanged to the opponent only during a started round.
     */
    private static void handleInputRelay(class_3222 sender, String data) {
        MatchSession session = ACTIVE_MATCHES.get(sender.method_5667());
        if (session == null || !session.started || session.roundId == null) {
            return;
        }
        if (data == null || data.isBlank()) {
            return;
        }

        // The -1 limit keeps trailing empty fields, so "id|" yields two fields; 18 separators give
        // the 19 fields required below.
        String[] parts = data.split("\\|", -1);
        if (parts.length < 19 || !session.roundId.equals(parts[0])) {
            return;
        }

        UUID opponentId = session.opponentOf(sender.method_5667());
        class_3222 opponent = sender.method_5682().method_3760().method_14602(opponentId);
        if (opponent != null) {
            sendTo(opponent, "opponent_input", data);
        }
    }

    /**
     * Same checks as handleInputRelay with a 6-field minimum, and it is forwarded under the same
     * type name it arrived with.
     */
    private static void handlePowerUpRelay(class_3222 sender, String data) {
        MatchSession session = ACTIVE_MATCHES.get(sender.method_5667());
        if (session == null || !session.started || session.roundId == null) {
            return;
        }
        if (data == null || data.isBlank()) {
            return;
        }

        String[] parts = data.split("\\|", -1);
        if (parts.length < 6 || !session.roundId.equals(parts[0])) {
            return;
        }

        UUID opponentId = session.opponentOf(sender.method_5667());
        class_3222 opponent = sender.method_5682().method_3760().method_14602(opponentId);
        if (opponent != null) {
            sendTo(opponent, "powerup_spawn", data);
        }
    }

    /**
     * Ends the match for both players at once, so either may send new invites afterwards; the
     * sender gets no reply.
     */
    private static void handleMatchFinished(class_3222 sender) {
        MatchSession session = ACTIVE_MATCHES.get(sender.method_5667());
        if (session == null) {
            return;
        }

        ACTIVE_MATCHES.remove(session.playerA);
        ACTIVE_MATCHES.remove(session.playerB);

        // Resets the session object, which neither map references after the two removals above.
        session.started = false;
        session.vehicleA = null;
        session.vehicleB = null;
        session.mapA = null;
        session.mapB = null;
        session.chosenMap = null;
        session.roundId = null;
        session.seed = 0L;

        // opponentOf still works after the reset because it reads only the final player fields.
        UUID opponentId = session.opponentOf(sender.method_5667());
        class_3222 opponent = sender.method_5682().method_3760().method_14602(opponentId);
        if (opponent != null) {
            sendTo(opponent, "opponent_match_finished", sender.method_7334().getName());
        }
    }

    /**
     * Shared by leave_match and disconnect: clears every invite involving the player in either
     * role, then ends any match and tells the opponent with session_closed.
     */
    private static void cleanupPlayer(class_3222 player) {
        UUID id = player.method_5667();

        UUID outgoingTarget = OUTGOING_INVITES.remove(id);
        if (outgoingTarget != null) {
            PENDING_INVITES.remove(outgoingTarget, id);
            PENDING_INVITE_TIME.remove(outgoingTarget);
        }

        // Someone who had invited this player is told the invite was declined.
        UUID inviterId = PENDING_INVITES.remove(id);
        PENDING_INVITE_TIME.remove(id);
        if (inviterId != null) {
            OUTGOING_INVITES.remove(inviterId, id);
            class_3222 inviter = player.method_5682().method_3760().method_14602(inviterId);
            if (inviter != null) {
                sendTo(inviter, "invite_declined", player.method_7334().getName());
            }
        }

        // Sweeps every pending invite whose inviter is this player, not only the one
        // OUTGOING_INVITES recorded, dropping each matching timestamp too.
        PENDING_INVITES.entrySet().removeIf(entry -> {
            boolean remove = entry.getValue().equals(id);
            if (remove) {
                PENDING_INVITE_TIME.remove(entry.getKey());
            }
            return remove;
        });
        OUTGOING_INVITES.entrySet().removeIf(entry -> entry.getValue().equals(id));

        // Removing this player's key first and then both player keys leaves neither side mapped to
        // the session.
        MatchSession session = ACTIVE_MATCHES.remove(id);
        if (session == null) {
            return;
        }

        ACTIVE_MATCHES.remove(session.playerA);
        ACTIVE_MATCHES.remove(session.playerB);

        UUID opponentId = session.opponentOf(id);
        class_3222 opponent = player.method_5682().method_3760().method_14602(opponentId);
        if (opponent != null) {
            sendTo(opponent, "session_closed", player.method_7334().getName());
        }
    }

    /**
     * An invite made at 1 000 ms is kept at 31 000 (difference exactly 30 000) and removed at 31
     * 001; removal also clears the matching PENDING_INVITES and OUTGOING_INVITES entries.
     */
    private static void cleanupExpiredInvites() {
        long now = System.currentTimeMillis();
        long timeoutMs = 30000L;

        PENDING_INVITE_TIME.entrySet().removeIf(entry -> {
            if (now - entry.getValue() <= timeoutMs) {
                return false;
            }

            UUID target = entry.getKey();
            UUID inviter = PENDING_INVITES.remove(target);
            if (inviter != null) {
                OUTGOING_INVITES.remove(inviter, target);
            }
            return true;
        });
    }

    /**
     * Every server-to-client message goes through this single S2CPayload channel, with type
     * telling the client how to read data.
     */
    private static void sendTo(class_3222 player, String type, String data) {
        ServerPlayNetworking.send(player, new S2CPayload(type, data));
    }

    /**
     * Client-to-server envelope: the type selects the handler in handleC2SPacket, and data is a
     * free-form string, often '|'-delimited.
     */
    public record C2SPayload(String type, String data) implements class_8710 {
        public static final class_8710.class_9154<C2SPayload> ID = new class_8710.class_9154<>(class_2960.method_60655(MOD_ID, "c2s"));
        /**
         * Both fields use the same codec and are written type first, then data, which must match
         * S2CPayload's layout for the client to decode replies.
         */
        public static final class_9139<class_9129, C2SPayload> CODEC = class_9139.method_56435(
                class_9135.field_48554, C2SPayload::type,
                class_9135.field_48554, C2SPayload::data,
                C2SPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Server-to-client envelope on the "s2c" channel, built only by sendTo.
     */
    public record S2CPayload(String type, String data) implements class_8710 {
        public static final class_8710.class_9154<S2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655(MOD_ID, "s2c"));
        public static final class_9139<class_9129, S2CPayload> CODEC = class_9139.method_56435(
                class_9135.field_48554, S2CPayload::type,
                class_9135.field_48554, S2CPayload::data,
                S2CPayload::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Mutable per-match state shared by two ACTIVE_MATCHES keys; a null vehicle or map slot means
     * that side has not chosen yet.
     */
    private static final class MatchSession {
        final UUID playerA;
        final UUID playerB;
        final String nameA;
        final String nameB;
        String vehicleA;
        String vehicleB;
        String mapA;
        String mapB;
        String chosenMap;
        /**
         * Reset to 0 after a match finishes.
         */
        long seed;
        String roundId;
        boolean started;

        MatchSession(UUID playerA, UUID playerB, String nameA, String nameB) {
            this.playerA = playerA;
            this.playerB = playerB;
            this.nameA = nameA;
            this.nameB = nameB;
        }

        boolean isA(UUID id) {
            return playerA.equals(id);
        }

        /**
         * Any id that is not playerA is treated as playerB, so a stranger's id gets playerA back;
         * the other helpers follow the same rule.
         */
        UUID opponentOf(UUID id) {
            return playerA.equals(id) ? playerB : playerA;
        }

        String opponentNameOf(UUID id) {
            return playerA.equals(id) ? nameB : nameA;
        }

        String opponentVehicleOf(UUID id) {
            return playerA.equals(id) ? vehicleB : vehicleA;
        }

        String yourMap(UUID id) {
            return playerA.equals(id) ? mapA : mapB;
        }

        String oppMap(UUID id) {
            return playerA.equals(id) ? mapB : mapA;
        }
    }
}
