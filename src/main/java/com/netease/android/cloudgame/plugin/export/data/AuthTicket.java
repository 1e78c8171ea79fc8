/*
 * A mutable record. fromJson overwrites every field in place and returns this for chaining. The
 * checks build on one another: remainingSeconds feeds isExpired, which joins isValidTicket in
 * isAvailable and then in shouldNotify. toTicket copies only the fields a game start needs into a
 * TicketResponse.
 */
package com.netease.android.cloudgame.plugin.export.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ticket the push channel hands over when a queue ends: which game may now start, where, and
 * until when. Times are in seconds. {@link #toString()} gives the push message that
 * {@link #fromJson(JSONObject)} reads back from its "data" object.
 */
public class AuthTicket {

    public String gameCode;
    public String gameName;
    public String gameId;
    /** "pc" or a mobile game type. */
    public String gameType;
    public String ticketType;
    public String ticketId;
    public String token;
    public String userId;
    public String roomId;
    public String cloudPcId;
    public String region;
    public String ip;
    public int port;
    public String quality;
    public String sessionId;
    public String scene = "";
    public String status;
    public String extraPrimary;
    public String extraSecondary;
    public boolean isQueued;
    public boolean appSign;
    public boolean notify = true;
    public int waitSeconds;
    /** Server time of the ticket and the time it expires. */
    public long currentTime;
    public long expireTime;
    public List<String> tags = new ArrayList<>();
    public Set<Integer> platforms = new HashSet<>();
    public Set<String> channels = new HashSet<>();

    /** Reads the ticket from a push message's "data" object, or from the ticket object itself. */
    public AuthTicket fromJson(JSONObject json) {
        // If data is present but is not an object, optJSONObject gives null, and the next line
        // leaves every field as it was.
        JSONObject data = json.has("data") ? json.optJSONObject("data") : json;
        if (data == null) return this;
        // optString gives "" for a missing key, so absent strings end up empty rather than null,
        // which isValidTicket treats as missing.
        gameCode = data.optString("game_code");
        gameName = data.optString("game_name");
        gameId = data.optString("game_id");
        gameType = data.optString("game_type");
        ticketType = data.optString("ticket_type");
        ticketId = data.optString("ticket_id");
        token = data.optString("token");
        userId = data.optString("user_id");
        roomId = data.optString("room_id");
        cloudPcId = data.optString("cloud_pc_id");
        region = data.optString("region");
        ip = data.optString("ip");
        // Numbers and booleans fall back to 0 and false when absent.
        port = data.optInt("port");
        quality = data.optString("quality");
        sessionId = data.optString("session_id");
        scene = data.optString("scene");
        status = data.optString("status");
        extraPrimary = data.optString("extra_primary");
        extraSecondary = data.optString("extra_secondary");
        isQueued = data.optBoolean("is_queued");
        appSign = data.optBoolean("app_sign");
        // A missing notify stays true, matching the field's initializer.
        notify = data.optBoolean("notify", true);
        waitSeconds = data.optInt("wait_seconds");
        currentTime = data.optLong("current_time");
        expireTime = data.optLong("expire_time");
        // Cleared first so a reused instance holds only this message's entries.
        tags.clear();
        platforms.clear();
        channels.clear();
        JSONArray array = data.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) tags.add(array.optString(i));
        array = data.optJSONArray("platforms");
        // Platforms is a set, so duplicates collapse to one entry, and an element that is not a
        // number is added as 0.
        for (int i = 0; array != null && i < array.length(); i++) platforms.add(array.optInt(i));
        array = data.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) channels.add(array.optString(i));
        return this;
    }

    /** Seconds until the ticket expires, never below 0. */
    public long remainingSeconds() {
        // Measured against the server's time at issue, not the device clock, so the value does not
        // fall as time passes. Example: expire 1000 and current 940 give 60; a missing expire_time
        // (0) gives max(0, -940) = 0.
        return Math.max(0, expireTime - currentTime);
    }

    public long remainTime() {
        return remainingSeconds();
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    /**
     * Because the test is <= 0, a ticket with no expire_time counts as expired.
     */
    public boolean isExpired() {
        return remainingSeconds() <= 0;
    }

    /** A ticket names a game and carries a token. */
    public boolean isValidTicket() {
        return gameCode != null && !gameCode.isEmpty() && token != null && !token.isEmpty();
    }

    public boolean isValid() {
        return isValidTicket();
    }

    /** Still usable: valid and not expired. */
    public boolean isAvailable() {
        return isValidTicket() && !isExpired();
    }

    public boolean shouldNotify() {
        // A false notify silences even an available ticket.
        return notify && isAvailable();
    }

    public boolean needAppSign() {
        return appSign;
    }

    public boolean isStarting() {
        // Exact, case-sensitive match.
        return "starting".equals(status);
    }

    /** The start ticket for the game this ticket admits. */
    public TicketResponse toTicket() {
        // userId, roomId, cloudPcId, gameId and the times are not carried over.
        TicketResponse ticket = new TicketResponse();
        ticket.gameCode = gameCode;
        ticket.gameName = gameName;
        ticket.gameType = gameType;
        ticket.region = region;
        ticket.ip = ip;
        ticket.port = port;
        ticket.token = token;
        ticket.ticketId = ticketId;
        ticket.quality = quality;
        ticket.sessionId = sessionId;
        ticket.extra = new TicketResponse.Extra();
        ticket.extra.primary = extraPrimary;
        ticket.extra.secondary = extraSecondary;
        // Only the exact tag "sharepc" marks a shared PC.
        ticket.isSharePc = tags.contains("sharepc");
        return ticket;
    }

    @Override
    public String toString() {
        JSONObject data = new JSONObject();
        try {
            // org.json's put with a null value drops the key, so null fields are left out and
            // fromJson reads them back as "".
            data.put("game_code", gameCode).put("game_name", gameName).put("game_id", gameId).put("game_type", gameType)
                    .put("ticket_type", ticketType).put("ticket_id", ticketId).put("token", token)
                    .put("user_id", userId).put("room_id", roomId).put("cloud_pc_id", cloudPcId)
                    .put("region", region).put("ip", ip).put("port", port).put("quality", quality)
                    .put("session_id", sessionId).put("scene", scene).put("status", status)
                    .put("extra_primary", extraPrimary).put("extra_secondary", extraSecondary)
                    .put("is_queued", isQueued).put("app_sign", appSign).put("notify", notify)
                    .put("wait_seconds", waitSeconds).put("current_time", currentTime)
                    .put("expire_time", expireTime).put("tags", new JSONArray(tags))
                    .put("platforms", new JSONArray(platforms)).put("channels", new JSONArray(channels));
            // Wrapped under data with op queue_success, the shape that fromJson unwraps.
            return new JSONObject().put("op", "queue_success").put("data", data).toString();
        } catch (JSONException e) {
            // On failure the result is an empty object; fromJson reads it as a ticket with empty
            // fields, which isValidTicket rejects.
            return "{}";
        }
    }
}
