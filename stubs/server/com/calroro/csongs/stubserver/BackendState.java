// Stand-in for the app's own backend (API hosts, search service and media hosts), which cannot be had
// here: the in-memory state and every reply, computed from the state and the request.
package com.calroro.csongs.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The state is seeded from stubs/server/backend-data.json. Transport (HTTP, WebSocket, one port) lives in BackendServer.
 * Billing answers unpaid: no request makes a user premium; only {@link #setPaid(String)} does, for tests.
 */
final class BackendState {
    static final String JSON = "application/json; charset=utf-8";
    private static final String RECENTLY_PLAYED_SECTION = "5c231d5d60f76330f05925e7";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int SAMPLE_RATE = 8000;

    /** One reply: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class User {
        final String id;
        Instant created = Instant.now();
        String userName = "", email = "", password = "", countryCode = "", country = "", phone = "", pin = "";
        String facebookId = "", otp = "", preference = "";
        boolean verified;
        Instant lastSeen;
        boolean paid, recurring;
        String productId = "", validity = "", transactionId = "", msisdn = "", subscriptionId = "";
        Instant subscribed, expiry;
        JsonObject pending;
        final Map<String, String> devices = new LinkedHashMap<>();
        final LinkedHashSet<String> favourites = new LinkedHashSet<>();
        final List<UserPlaylist> playlists = new ArrayList<>();
        final List<JsonObject> recentlyPlayed = new ArrayList<>();
        final List<JsonObject> recentlySearched = new ArrayList<>();

        User(String id) {
            this.id = id;
        }
    }

    private static final class UserPlaylist {
        final String id, shareId, owner;
        final Instant created = Instant.now();
        String name;
        final List<String> songs = new ArrayList<>();

        UserPlaylist(String id, String shareId, String owner) {
            this.id = id;
            this.shareId = shareId;
            this.owner = owner;
        }
    }

    private final JsonObject data;
    private final Map<String, JsonObject> artists = new LinkedHashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final Map<String, JsonObject> genres = new LinkedHashMap<>();
    private final Map<String, JsonObject> ads = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> emailOtps = new LinkedHashMap<>();
    private final Map<String, Integer> plays = new LinkedHashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long counter;
    private Duration guestAge = Duration.ZERO;

    BackendState(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        index("artists", artists);
        index("albums", albums);
        index("songs", songs);
        index("playlists", playlists);
        index("genres", genres);
        for (JsonElement e : data.getAsJsonObject("audioAds").getAsJsonArray("ads")) {
            ads.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /** The data file: stubs/server/backend-data.json under the working folder or above the compiled classes. */
    static Path findDataFile() {
        Path name = Paths.get("stubs", "server", "backend-data.json");
        Path here = Paths.get(System.getProperty("user.dir")).resolve(name);
        if (Files.isRegularFile(here)) {
            return here;
        }
        try {
            Path dir = Paths.get(BackendState.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParent()) {
                if (Files.isRegularFile(dir.resolve(name))) {
                    return dir.resolve(name);
                }
            }
        } catch (Exception ignored) {
            // falls through to the working-folder path, whose absence the reader reports
        }
        return here;
    }

    private void index(String key, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    /** Request fields from the query string and a form or JSON body, as one object. */
    static JsonObject params(String rawQuery, String body, String contentType) {
        JsonObject in = new JsonObject();
        form(rawQuery, in);
        String trimmed = body == null ? "" : body.trim();
        boolean json = (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("json"))
                || trimmed.startsWith("{");
        if (json && !trimmed.isEmpty()) {
            JsonObject o = parseObject(trimmed);
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                in.add(e.getKey(), e.getValue());
            }
        } else {
            form(trimmed, in);
        }
        return in;
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void form(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!k.isEmpty()) {
                into.addProperty(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o == null ? null : o.get(key);
            if (e == null || e.isJsonNull()) {
                continue;
            }
            String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            if (!s.isEmpty()) {
                return s;
            }
        }
        return "";
    }

    private static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** A list field sent as a JSON array, as the text of one, or as comma-separated text. */
    private static JsonArray list(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray out = new JsonArray();
        String s = str(o, key).trim();
        if (s.startsWith("[")) {
            try {
                return JsonParser.parseString(s).getAsJsonArray();
            } catch (RuntimeException ignored) {
                return out;
            }
        }
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    synchronized Reply handle(String rawPath, JsonObject in, String base) {
        String path = rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
        switch (path) {
            case "/user/generateGuestUserID": return guest();
            case "/user/login": return login(in);
            case "/user/loginWithFacebook": return loginWithFacebook(in);
            case "/user/forgotPassword": return forgotPassword(in);
            case "/user/forgotPasswordWithMobileNumber": return forgotPin(in);
            case "/user/generateEmailOTP": return generateEmailOtp(in);
            case "/user/signupUser": return signupUser(in);
            case "/user/registerNewUser": return registerNewUser(in);
            case "/user/verifySMSOTP": return verifySmsOtp(in);
            case "/user/updateLastSeen": return lastSeen(in);
            case "/site/getAllHomeSections": return homeSections(in);
            case "/site/getAllPageSections": return pageSections(in);
            case "/rest":
            case "/realtime": return command(in.has("json") ? parseObject(str(in, "json")) : in, base);
            case "/user/getUserFavorites": return favourites(in, base);
            case "/user/toggleFavorite": return toggleFavourite(in);
            case "/user/getPlaylists": return userPlaylists(in, base);
            case "/user/addPlaylist": return addPlaylist(in, base);
            case "/user/removePlaylist": return removePlaylist(in);
            case "/user/getPlaylistData": return playlistData(in, base);
            case "/user/modifyPlaylist": return modifyPlaylist(in);
            case "/user/addToRecentlyPlayed": return recent(in, true);
            case "/user/addToRecentlySearched": return recent(in, false);
            case "/user/removeRegisteredDevices": return removeDevices(in);
            case "/user/setUserPreference": return setPreference(in);
            case "/premium/getUserPremiumInfo": return premiumInfo(in);
            case "/premium/getSubscriptionDetail": return subscriptionDetail();
            case "/getPackagesList": return packagesList();
            case "/simPaisaOperator": return operators();
            case "/promocode/checkPromoCode": return checkPromoCode(in);
            case "/transactionInitiate": return transactionInitiate(in);
            case "/transactionVerify": return transactionVerify(in);
            case "/transactionUnsubscribe": return transactionUnsubscribe(in);
            case "/event/getAllEvent": return event();
            case "/premium/getSkipLimits": return skipLimits(in);
            case "/premium/getAudioAds": return audioAds(in, base);
            case "/site/getPopup": return popup(in);
            case "/site/getGenres": return genreList(in);
            default: break;
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/site/getAlbum/")) {
            return albums.containsKey(last) ? ok(album(albums.get(last), base, true)) : fail(404, "No album " + last);
        }
        if (path.startsWith("/site/getArtist/")) {
            return artists.containsKey(last) ? ok(artist(artists.get(last), base, true)) : fail(404, "No artist " + last);
        }
        if (path.startsWith("/site/getPlaylist/")) {
            return playlists.containsKey(last) ? ok(curated(playlists.get(last), base)) : fail(404, "No playlist " + last);
        }
        if (path.startsWith("/site/getSongForSongID/")) {
            return songs.containsKey(last) ? ok(song(songs.get(last), base, null)) : fail(404, "No song " + last);
        }
        if (path.startsWith("/getHomeSection/")) {
            for (JsonElement e : data.getAsJsonArray("homeSections")) {
                if (str(e.getAsJsonObject(), "id").equals(last)) {
                    return ok(homeItem(e.getAsJsonObject(), user(in)));
                }
            }
            return fail(404, "No home section " + last);
        }
        return media(last);
    }

    /** The commands of /rest and /realtime: search, suggest and log. */
    synchronized Reply command(JsonObject in, String base) {
        String command = str(in, "command");
        if (command.equals("search")) {
            return ok(obj("data", search(str(in, "message"), list(in, "categories"), list(in, "category_limits"), base)));
        }
        if (command.equals("suggest")) {
            return ok(obj("data", suggest(list(in, "message"), base)));
        }
        if (command.equals("log")) {
            JsonElement tags = in.get("tags");
            logs.add(tags != null && tags.isJsonObject() ? tags.getAsJsonObject() : new JsonObject());
            return ok(obj("success", true, "message", "Logged", "count", logs.size()));
        }
        return fail(400, "Unknown command '" + command + "'");
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private String nextId() {
        return String.format("5e%022x", ++counter);
    }

    private String otp() {
        return String.format("%04d", random.nextInt(10000));
    }

    /** The user named by the request (userID, userId or userKey); an unknown id becomes a guest. */
    private User user(JsonObject in) {
        String id = str(in, "userID", "userId", "userKey");
        if (id.isEmpty()) {
            return null;
        }
        return users.computeIfAbsent(id, User::new);
    }

    private static String digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.replaceFirst("^0+", "");
    }

    private User byPhone(JsonObject in) {
        String code = digits(str(in, "countryCode"));
        String phone = digits(str(in, "phoneNumber"));
        if (phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (digits(u.phone).equals(phone) && digits(u.countryCode).equals(code)) {
                return u;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject userJson(User u) {
        return obj("_id", u.id, "userID", u.id, "userName", u.userName, "email", u.email,
                "countryCode", u.countryCode, "country", u.country, "phoneNumber", u.phone);
    }

    private Reply guest() {
        User u = new User(nextId());
        u.created = u.created.minus(guestAge);
        users.put(u.id, u);
        return ok(obj("userID", u.id));
    }

    private Reply login(JsonObject in) {
        if (str(in, "loginType").equals("phone") || (str(in, "email").isEmpty() && !str(in, "phoneNumber").isEmpty())) {
            User u = byPhone(in);
            if (u == null || u.pin.isEmpty() || !u.pin.equals(str(in, "pin"))) {
                return fail(401, "Incorrect phone number or PIN.");
            }
            if (!u.verified) {
                return fail(403, "Please verify your phone number first.");
            }
            return ok(userJson(u));
        }
        User u = byEmail(str(in, "email"));
        if (u == null) {
            return fail(401, "No account found for " + str(in, "email") + ".");
        }
        if (u.password.isEmpty() || !u.password.equalsIgnoreCase(str(in, "password"))) {
            return fail(401, "Incorrect email or password.");
        }
        return ok(userJson(u));
    }

    private Reply loginWithFacebook(JsonObject in) {
        String facebookId = str(in, "facebookID");
        if (facebookId.isEmpty() || str(in, "facebookToken").isEmpty()) {
            return fail(400, "Facebook login failed.");
        }
        for (User u : users.values()) {
            if (u.facebookId.equals(facebookId)) {
                return ok(userJson(u));
            }
        }
        User u = new User(nextId());
        u.facebookId = facebookId;
        u.userName = "Facebook user " + facebookId.substring(Math.max(0, facebookId.length() - 4));
        u.verified = true;
        users.put(u.id, u);
        return ok(userJson(u));
    }

    private Reply forgotPassword(JsonObject in) {
        User u = byEmail(str(in, "email"));
        if (u == null) {
            return fail(404, "No account found for " + str(in, "email") + ".");
        }
        return ok(obj("success", true, "message", "Reset instructions were sent to " + u.email + "."));
    }

    private Reply forgotPin(JsonObject in) {
        User u = byPhone(in);
        if (u == null) {
            return fail(404, "User doesn't exist with this phone number.");
        }
        return ok(obj("success", true, "message", "Your PIN was sent to " + u.countryCode + u.phone + "."));
    }

    private Reply generateEmailOtp(JsonObject in) {
        String email = str(in, "email");
        if (email.isEmpty()) {
            return fail(400, "Email is required.");
        }
        if (byEmail(email) != null) {
            return fail(409, "An account with this email already exists.");
        }
        String otp = otp();
        emailOtps.put(email.toLowerCase(Locale.ROOT), otp);
        return ok(obj("success", true, "otp", otp, "message", "An OTP was sent to " + email + "."));
    }

    private Reply signupUser(JsonObject in) {
        String email = str(in, "email");
        if (email.isEmpty() || str(in, "password").isEmpty()) {
            return fail(400, "Email and password are required.");
        }
        if (byEmail(email) != null) {
            return fail(409, "An account with this email already exists.");
        }
        User u = newUser(in);
        u.password = str(in, "password");
        u.verified = true;
        emailOtps.remove(email.toLowerCase(Locale.ROOT));
        return ok(userJson(u));
    }

    private User newUser(JsonObject in) {
        User u = new User(nextId());
        u.userName = str(in, "username", "userName");
        u.email = str(in, "email");
        u.countryCode = str(in, "countryCode");
        u.country = str(in, "country");
        u.phone = str(in, "phoneNumber");
        users.put(u.id, u);
        return u;
    }

    private Reply registerNewUser(JsonObject in) {
        if (str(in, "phoneNumber").isEmpty() || str(in, "pin").isEmpty()) {
            return fail(400, "Phone number and PIN are required.");
        }
        User u = byPhone(in);
        if (u != null && u.verified) {
            return fail(409, "This phone number is already registered.");
        }
        User other = byEmail(str(in, "email"));
        if (other != null && other != u) {
            return fail(409, "An account with this email already exists.");
        }
        boolean again = u != null;
        if (u == null) {
            u = newUser(in);
        }
        u.pin = str(in, "pin");
        u.otp = otp();
        JsonObject body = userJson(u);
        body.addProperty("simpaisaSMSOTP", u.otp);
        if (again) {
            JsonObject reply = failure("This phone number is waiting for verification. A new OTP was sent.");
            reply.add("body", body);
            return Reply.json(409, reply);
        }
        return ok(body);
    }

    private Reply verifySmsOtp(JsonObject in) {
        User u = byPhone(in);
        if (u == null) {
            return fail(404, "User doesn't exist with this phone number.");
        }
        if (u.otp.isEmpty() || !u.otp.equals(str(in, "otp"))) {
            return fail(400, "The OTP is not correct.");
        }
        u.verified = true;
        u.otp = "";
        JsonObject reply = userJson(u);
        reply.addProperty("success", true);
        return ok(reply);
    }

    private Reply lastSeen(JsonObject in) {
        User u = user(in);
        if (u == null) {
            return fail(400, "userID is required.");
        }
        String before = u.lastSeen == null ? "" : date(u.lastSeen);
        u.lastSeen = Instant.now();
        return ok(obj("success", true, "lastSeen", before, "now", date(u.lastSeen)));
    }

    // ---------------------------------------------------------------------------------------------
    // Catalogue

    private static String date(Instant instant) {
        return LocalDateTime.ofInstant(instant, ZoneOffset.UTC).format(DATE);
    }

    private String mediaUrl(String base, String dir, String name) {
        return base + "/" + dir + "/" + name;
    }

    private JsonObject song(JsonObject s, String base, User u) {
        String id = str(s, "id");
        JsonObject al = albums.get(str(s, "album"));
        JsonObject ar = artists.get(str(al, "artist"));
        JsonArray featured = new JsonArray();
        for (JsonElement f : list(s, "featured")) {
            JsonObject fa = artists.get(f.getAsString());
            if (fa != null) {
                featured.add(obj("_id", str(fa, "id"), "artistName", str(fa, "name")));
            }
        }
        int index = new ArrayList<>(songs.keySet()).indexOf(id);
        return obj("id", index + 1, "_id", id, "songID", id, "songName", str(s, "name"), "songSlug", id,
                "artistID", str(ar, "id"), "artistName", str(ar, "name"), "artistSlug", str(ar, "id"),
                "artistThumbBig", str(ar, "image"),
                "albumID", str(al, "id"), "albumName", str(al, "name"), "albumSlug", str(al, "id"),
                "albumYear", str(al, "year"), "albumThumb", str(al, "image") + "," + str(al, "image"),
                "albumThumbBig", str(al, "image"), "genre", str(s, "genre"),
                "songPath", id + ".mp4", "stream", mediaUrl(base, "video", id + ".mp4"),
                "sas", mediaUrl(base, "video", id + ".mp4"), "featuredArtists", featured,
                "sortNo", index + 1, "isFavourite", u != null && u.favourites.contains(id),
                "songComposer", str(s, "composer"), "addedBy", "catalogue", "rightHolderId", str(ar, "id"),
                "songShares", "0", "songTweets", "0", "songRating", "0",
                "songPlays", String.valueOf(plays.getOrDefault(id, 0)), "itemIndex", index,
                "isPremiumOnly", bool(s, "premiumOnly"), "isPublic", true, "published", true, "recommended", false);
    }

    private JsonArray songsOf(Iterable<String> ids, String base, User u) {
        JsonArray out = new JsonArray();
        int i = 0;
        for (String id : ids) {
            if (songs.containsKey(id)) {
                JsonObject s = song(songs.get(id), base, u);
                s.addProperty("itemIndex", i++);
                out.add(s);
            }
        }
        return out;
    }

    private List<String> songIdsWhere(String key, String value) {
        List<String> out = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            String v = key.equals("artist") ? str(albums.get(str(s, "album")), "artist") : str(s, key);
            if (v.equals(value)) {
                out.add(str(s, "id"));
            }
        }
        return out;
    }

    private JsonObject album(JsonObject al, String base, boolean withSongs) {
        JsonObject ar = artists.get(str(al, "artist"));
        String id = str(al, "id");
        JsonObject o = obj("_id", id, "albumID", id, "albumSlug", id, "albumName", str(al, "name"),
                "artistID", str(ar, "id"), "artistName", str(ar, "name"), "albumThumb", str(al, "image"),
                "albumThumbBig", str(al, "image"), "albumThumbOriginal", str(al, "image"),
                "albumYear", str(al, "year"), "albumLanguages", list(al, "languages"),
                "albumGenres", list(al, "genres"), "published", true, "addedBy", "catalogue");
        if (withSongs) {
            o.add("songs", songsOf(songIdsWhere("album", id), base, null));
        }
        return o;
    }

    private JsonObject artist(JsonObject ar, String base, boolean full) {
        String id = str(ar, "id");
        JsonObject o = obj("_id", id, "artistID", id, "artistSlug", id, "artistName", str(ar, "name"),
                "artistThumb", str(ar, "image"), "artistThumbBig", str(ar, "image"),
                "artistDescription", str(ar, "description"));
        if (full) {
            o.add("topSongs", songsOf(songIdsWhere("artist", id), base, null));
            JsonArray list = new JsonArray();
            for (JsonObject al : albums.values()) {
                if (str(al, "artist").equals(id)) {
                    list.add(album(al, base, true));
                }
            }
            o.add("albums", list);
        }
        return o;
    }

    private JsonObject curated(JsonObject p, String base) {
        String id = str(p, "id");
        JsonObject o = curatedSummary(p);
        o.addProperty("discoverSlug", id);
        o.addProperty("description", str(p, "description"));
        o.addProperty("thumbBig", str(p, "image"));
        List<String> ids = new ArrayList<>();
        list(p, "songs").forEach(e -> ids.add(e.getAsString()));
        o.add("songs", songsOf(ids, base, null));
        return o;
    }

    private static JsonObject curatedSummary(JsonObject p) {
        String id = str(p, "id");
        return obj("_id", id, "playlistID", id, "name", str(p, "name"), "playlistName", str(p, "name"),
                "thumb", str(p, "image"), "playlistThumb", str(p, "image"));
    }

    /** A home or browse tile: type and item from the data file, title and image from the item. */
    private JsonObject tile(JsonObject t, String sectionId, int index, User u) {
        int type = t.get("type").getAsInt();
        String item = str(t, "item");
        String title = str(t, "title"), subTitle = str(t, "subTitle"), image = str(t, "image"), kind = "";
        JsonObject o;
        if (type == 0 && (o = playlists.get(item)) != null) {
            title = str(o, "name");
            subTitle = str(o, "description");
            image = str(o, "image");
            kind = "Playlist";
        } else if (type == 1 && (o = albums.get(item)) != null) {
            title = str(o, "name");
            subTitle = str(artists.get(str(o, "artist")), "name");
            image = str(o, "image");
            kind = "Album";
        } else if (type == 2 && (o = songs.get(item)) != null) {
            JsonObject al = albums.get(str(o, "album"));
            title = str(o, "name");
            subTitle = str(artists.get(str(al, "artist")), "name");
            image = str(al, "image");
            kind = "Song";
        } else if (type == 4 && (o = artists.get(item)) != null) {
            title = str(o, "name");
            subTitle = "Artist";
            image = str(o, "image");
            kind = "Artist";
        } else if (type == 9) {
            UserPlaylist p = u == null ? null : playlistOf(u, item);
            if (p == null) {
                return null;
            }
            title = p.name;
            image = p.songs.isEmpty() ? "" : str(albums.get(str(songs.get(p.songs.get(0)), "album")), "image");
            kind = "User Playlist";
        } else if (title.isEmpty()) {
            return null;
        }
        return obj("_id", sectionId + "-" + index, "itemID", item, "type", type, "itemIndex", index,
                "title", title, "subTitle", subTitle, "imagePath", image, "typeDescription", kind);
    }

    private JsonObject homeItem(JsonObject section, User u) {
        String id = str(section, "id");
        JsonArray tiles = new JsonArray();
        List<JsonObject> given = new ArrayList<>();
        if (str(section, "source").equals("recentlyPlayed")) {
            if (u != null) {
                for (JsonObject r : u.recentlyPlayed) {
                    given.add(obj("type", Integer.parseInt(str(r, "itemType")), "item", str(r, "itemId")));
                }
            }
        } else {
            section.getAsJsonArray("tiles").forEach(e -> given.add(e.getAsJsonObject()));
        }
        for (JsonObject t : given) {
            JsonObject tile = tile(t, id, tiles.size(), u);
            if (tile != null) {
                tiles.add(tile);
            }
        }
        int index = section.get("index").getAsInt();
        return obj("_id", id, "id", index + 1, "title", str(section, "title"), "isFeatured", bool(section, "featured"),
                "typeDescription", str(section, "description"), "sectionIndex", index, "tiles", tiles);
    }

    private Reply homeSections(JsonObject in) {
        User u = user(in);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("homeSections")) {
            out.add(homeItem(e.getAsJsonObject(), u));
        }
        return ok(out);
    }

    private Reply pageSections(JsonObject in) {
        String slug = str(in, "pageSlug");
        if (slug.isEmpty()) {
            slug = "browse";
        }
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(slug);
        JsonArray sections = new JsonArray();
        if (page != null) {
            int i = 0;
            for (JsonElement e : page.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject();
                JsonArray tiles = new JsonArray();
                for (JsonElement t : s.getAsJsonArray("tiles")) {
                    JsonObject tile = tile(t.getAsJsonObject(), str(s, "id"), tiles.size(), null);
                    if (tile != null) {
                        tile.addProperty("itemIndex", String.valueOf(tiles.size()));
                        tiles.add(tile);
                    }
                }
                sections.add(obj("_id", str(s, "id"), "title", str(s, "title"), "subTitle", str(s, "subTitle"),
                        "itemIndex", i, "sectionIndex", i, "visualType", s.get("visualType").getAsInt(),
                        "archived", "false", "tiles", tiles));
                i++;
            }
        }
        return ok(obj("pageSlug", slug, "title", page == null ? "" : str(page, "title"),
                "message", page == null ? "No page '" + slug + "'." : "", "pageSection", sections));
    }

    // ---------------------------------------------------------------------------------------------
    // Search and suggestions

    private static boolean matches(String name, String term) {
        return name.toLowerCase(Locale.ROOT).contains(term);
    }

    private JsonObject search(String message, JsonArray categories, JsonArray limits, String base) {
        String term = message.trim().toLowerCase(Locale.ROOT);
        JsonArray song = new JsonArray(), album = new JsonArray(), artist = new JsonArray(), playlist = new JsonArray();
        List<JsonObject> top = new ArrayList<>();
        if (!term.isEmpty()) {
            for (JsonObject s : songs.values()) {
                if (matches(str(s, "name"), term)) {
                    JsonObject o = song(s, base, null);
                    song.add(o);
                    top.add(topResult("song", o, str(s, "name"), term));
                }
            }
            for (JsonObject a : artists.values()) {
                if (matches(str(a, "name"), term)) {
                    JsonObject o = artist(a, base, false);
                    artist.add(o);
                    top.add(topResult("artist", o, str(a, "name"), term));
                }
            }
            for (JsonObject a : albums.values()) {
                if (matches(str(a, "name"), term)) {
                    JsonObject o = album(a, base, true);
                    album.add(o);
                    JsonObject t = album(a, base, false);
                    top.add(topResult("album", t, str(a, "name"), term));
                }
            }
            for (JsonObject p : playlists.values()) {
                if (matches(str(p, "name"), term)) {
                    JsonObject o = curatedSummary(p);
                    playlist.add(o);
                    top.add(topResult("playlist", curatedSummary(p), str(p, "name"), term));
                }
            }
        }
        // Best first: an exact name, then a name starting with the term, then the rest; at most three.
        top.sort((a, b) -> a.get("rank").getAsInt() - b.get("rank").getAsInt());
        JsonArray topResults = new JsonArray();
        for (JsonObject t : top.subList(0, Math.min(3, top.size()))) {
            t.remove("rank");
            topResults.add(t);
        }
        JsonObject all = obj("topResults", topResults, "song", song, "album", album, "artist", artist, "playlist", playlist);
        if (categories.size() == 0) {
            return all;
        }
        JsonObject some = new JsonObject();
        for (int i = 0; i < categories.size(); i++) {
            String category = categories.get(i).getAsString();
            int limit = i < limits.size() ? limits.get(i).getAsInt() : 20;
            JsonArray found = all.getAsJsonArray(category);
            JsonArray cut = new JsonArray();
            for (int j = 0; found != null && j < found.size() && j < limit; j++) {
                cut.add(found.get(j));
            }
            some.add(category, cut);
        }
        return some;
    }

    private static JsonObject topResult(String category, JsonObject item, String name, String term) {
        JsonObject t = item.deepCopy();
        t.remove("songs");
        t.addProperty("category", category);
        if (category.equals("song")) {
            t.addProperty("songShortName", str(item, "songName"));
            t.addProperty("rightholderid", str(item, "rightHolderId"));
            t.addProperty("added_by", str(item, "addedBy"));
        }
        if (category.equals("artist")) {
            t.addProperty("artistThumb", str(item, "artistThumb"));
        }
        if (category.equals("playlist")) {
            // A top-result playlist is named by playlistID alone, as the app reads it (SearchFragment:508-511, 911).
            t.remove("_id");
        }
        String lower = name.toLowerCase(Locale.ROOT);
        t.addProperty("rank", lower.equals(term) ? 0 : lower.startsWith(term) ? 1 : 2);
        return t;
    }

    /** Songs related to the ones sent (same artist, then same genre), then the rest; none of those sent. */
    private JsonArray suggest(JsonArray sent, String base) {
        List<String> seeds = new ArrayList<>();
        sent.forEach(e -> seeds.add(e.getAsString()));
        LinkedHashSet<String> related = new LinkedHashSet<>(), rest = new LinkedHashSet<>();
        for (String seed : seeds) {
            JsonObject s = songs.get(seed);
            if (s != null) {
                related.addAll(songIdsWhere("artist", str(albums.get(str(s, "album")), "artist")));
            }
        }
        for (String seed : seeds) {
            JsonObject s = songs.get(seed);
            if (s != null) {
                related.addAll(songIdsWhere("genre", str(s, "genre")));
            }
        }
        rest.addAll(songs.keySet());
        related.addAll(rest);
        related.removeAll(seeds);
        List<String> out = new ArrayList<>(related);
        return songsOf(out.subList(0, Math.min(5, out.size())), base, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Per user: favourites, playlists, recently played / searched, preferences

    private Reply favourites(JsonObject in, String base) {
        User u = user(in);
        if (u == null) {
            return fail(400, "userID is required.");
        }
        return ok(songsOf(u.favourites, base, u));
    }

    private Reply toggleFavourite(JsonObject in) {
        User u = user(in);
        String songId = str(in, "songID");
        if (u == null || !songs.containsKey(songId)) {
            return fail(u == null ? 400 : 404, u == null ? "userID is required." : "No song " + songId);
        }
        boolean on = bool(in, "isFavorited");
        if (on) {
            u.favourites.add(songId);
        } else {
            u.favourites.remove(songId);
        }
        return ok(obj("success", true, "message", "Operation Complete", "songID", songId, "isFavorited", on,
                "count", u.favourites.size()));
    }

    private JsonObject playlistJson(UserPlaylist p, String base) {
        User owner = users.get(p.owner);
        JsonArray list = songsOf(p.songs, base, owner);
        String thumb = list.size() == 0 ? "" : str(list.get(0).getAsJsonObject(), "albumThumbBig");
        return obj("_id", p.id, "shareId", p.shareId, "name", p.name, "userName", owner == null ? "" : owner.userName,
                "creationDate", date(p.created), "description", "", "thumb", thumb, "thumbBig", thumb, "songs", list);
    }

    private UserPlaylist playlistOf(User u, String id) {
        for (UserPlaylist p : u.playlists) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Reply userPlaylists(JsonObject in, String base) {
        User u = user(in);
        if (u == null) {
            return fail(400, "userID is required.");
        }
        JsonArray out = new JsonArray();
        u.playlists.forEach(p -> out.add(playlistJson(p, base)));
        return ok(out);
    }

    private Reply addPlaylist(JsonObject in, String base) {
        User u = user(in);
        String name = str(in, "name").replace('\n', ' ').trim();
        if (u == null || name.isEmpty()) {
            JsonObject reply = failure(u == null ? "userID is required." : "A playlist needs a name.");
            reply.addProperty("error", str(reply, "message"));
            return Reply.json(400, reply);
        }
        UserPlaylist p = new UserPlaylist(nextId(), Long.toString(counter * 7919 + 100000, 36), u.id);
        p.name = name;
        for (JsonElement e : list(in, "songs")) {
            if (songs.containsKey(e.getAsString())) {
                p.songs.add(e.getAsString());
            }
        }
        u.playlists.add(p);
        JsonObject reply = playlistJson(p, base);
        reply.addProperty("message", "Operation Complete");
        return ok(reply);
    }

    private Reply removePlaylist(JsonObject in) {
        User u = user(in);
        UserPlaylist p = u == null ? null : playlistOf(u, str(in, "playlistID"));
        if (p == null) {
            return fail(404, "No playlist " + str(in, "playlistID") + " for this user.");
        }
        u.playlists.remove(p);
        return ok(obj("success", true, "message", "Operation Complete"));
    }

    private Reply playlistData(JsonObject in, String base) {
        String id = str(in, "playlistID");
        for (User u : users.values()) {
            for (UserPlaylist p : u.playlists) {
                if (p.id.equals(id) || p.shareId.equals(id)) {
                    return ok(playlistJson(p, base));
                }
            }
        }
        return fail(404, "No playlist " + id + ".");
    }

    private Reply modifyPlaylist(JsonObject in) {
        User u = user(in);
        UserPlaylist p = u == null ? null : playlistOf(u, str(in, "playlistID"));
        if (p == null) {
            return fail(404, "No playlist " + str(in, "playlistID") + " for this user.");
        }
        JsonArray given = list(in, "songs");
        if (!bool(in, "remove")) {
            for (JsonElement e : given) {
                String id = e.isJsonObject() ? str(e.getAsJsonObject(), "songID") : e.getAsString();
                if (songs.containsKey(id)) {
                    p.songs.add(id);
                }
            }
        } else {
            LinkedHashSet<Integer> drop = new LinkedHashSet<>();
            for (JsonElement e : given) {
                String id = e.isJsonObject() ? str(e.getAsJsonObject(), "songID") : e.getAsString();
                String at = e.isJsonObject() ? str(e.getAsJsonObject(), "itemIndex") : "";
                int index = at.matches("\\d+") ? Integer.parseInt(at) : -1;
                if (index < 0 || index >= p.songs.size() || !p.songs.get(index).equals(id) || drop.contains(index)) {
                    index = -1;
                    for (int i = 0; i < p.songs.size(); i++) {
                        if (p.songs.get(i).equals(id) && !drop.contains(i)) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index >= 0) {
                    drop.add(index);
                }
            }
            List<Integer> order = new ArrayList<>(drop);
            order.sort((a, b) -> b - a);
            for (int i : order) {
                p.songs.remove(i);
            }
        }
        return ok(obj("success", true, "message", "Operation Complete", "count", p.songs.size()));
    }

    private Reply recent(JsonObject in, boolean played) {
        User u = user(in);
        String itemId = str(in, "itemId"), itemType = str(in, "itemType");
        if (u == null || itemId.isEmpty() || !itemType.matches("\\d+")) {
            return fail(400, "userId, itemId and itemType are required.");
        }
        List<JsonObject> list = played ? u.recentlyPlayed : u.recentlySearched;
        list.removeIf(r -> str(r, "itemId").equals(itemId) && str(r, "itemType").equals(itemType));
        list.add(0, obj("itemId", itemId, "itemType", itemType, "date", date(Instant.now())));
        while (list.size() > 20) {
            list.remove(list.size() - 1);
        }
        return ok(obj("success", true, "message", "Operation Complete", "count", list.size()));
    }

    private Reply setPreference(JsonObject in) {
        User u = user(in);
        if (u == null) {
            return fail(400, "userID is required.");
        }
        List<String> chosen = new ArrayList<>();
        for (JsonElement e : list(in, in.has("preference") ? "preference" : "genres")) {
            if (genres.containsKey(e.getAsString())) {
                chosen.add(e.getAsString());
            }
        }
        u.preference = String.join(",", chosen);
        return ok(obj("success", true, "message", "Operation Complete", "preference", u.preference));
    }

    private Reply genreList(JsonObject in) {
        User u = user(in);
        List<String> chosen = u == null ? List.of() : List.of(u.preference.split(","));
        JsonArray out = new JsonArray();
        for (JsonObject g : genres.values()) {
            out.add(obj("_id", str(g, "id"), "name", str(g, "name"), "genreImage", str(g, "image"),
                    "select", chosen.contains(str(g, "id"))));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------------------------------------
    // Premium and payment: the stand-in answers unpaid

    /** For tests only: guests issued from now on count as signed up this long ago (the skip-limit grace period runs from it). */
    synchronized void setGuestAge(Duration age) {
        guestAge = age;
    }

    synchronized List<JsonObject> loggedEvents() {
        return new ArrayList<>(logs);
    }

    /** For tests only: makes the user a subscriber on the first package of the data file. */
    synchronized void setPaid(String userId) {
        User u = users.computeIfAbsent(userId, User::new);
        JsonObject pkg = data.getAsJsonArray("packages").get(0).getAsJsonObject();
        u.paid = true;
        u.recurring = true;
        u.productId = str(pkg, "id");
        u.validity = str(pkg, "validity");
        u.subscribed = Instant.now();
        u.expiry = u.subscribed.plus(Long.parseLong(u.validity), ChronoUnit.DAYS);
        u.transactionId = nextId();
        u.subscriptionId = nextId();
        u.msisdn = u.countryCode + u.phone;
    }

    private boolean active(User u) {
        return u != null && u.paid && u.expiry != null && u.expiry.isAfter(Instant.now());
    }

    private boolean payingCountry(User u) {
        String country = u == null || u.country.isEmpty() ? str(data.getAsJsonObject("country"), "default") : u.country;
        for (JsonElement e : data.getAsJsonObject("country").getAsJsonArray("nonPaying")) {
            if (e.getAsString().equalsIgnoreCase(country)) {
                return false;
            }
        }
        return true;
    }

    private JsonObject premium(User u, String deviceId) {
        boolean active = active(u);
        JsonArray devices = new JsonArray();
        if (u != null) {
            u.devices.forEach((id, name) -> devices.add(obj("deviceID", id, "deviceName", name)));
        }
        String country = u == null || u.country.isEmpty() ? str(data.getAsJsonObject("country"), "default") : u.country;
        return obj("_id", u == null ? "" : u.subscriptionId, "isActive", active,
                "productId", u == null ? "" : u.productId, "registeredDevices", devices,
                "message", active ? "Premium is active." : "No active subscription.",
                "subscriptionDate", u == null || u.subscribed == null ? "" : date(u.subscribed),
                "paymentState", active ? "paid" : "unpaid", "OS", "android", "receiptData", "",
                "recuringStatus", active && u.recurring, "msisdn", u == null ? "" : u.msisdn,
                "validity", u == null ? "" : u.validity, "expiryDate", u == null || u.expiry == null ? "" : date(u.expiry),
                "transactionId", u == null ? "" : u.transactionId, "gracePeriodSetDate", "", "isGracePeriodSet", false,
                "currentCountry", country, "originCountry", country, "isPayingCountry", payingCountry(u),
                "isDeviceAuthorized", !active || (deviceId.isEmpty() ? !u.devices.isEmpty() : u.devices.containsKey(deviceId)), "isFreeSubscription", false,
                "isTest", false, "token", "", "subscriptionID", u == null ? "" : u.subscriptionId);
    }

    private Reply premiumInfo(JsonObject in) {
        User u = user(in);
        String deviceId = str(in, "deviceID");
        if (active(u) && !deviceId.isEmpty() && !u.devices.containsKey(deviceId) && u.devices.size() < 3) {
            u.devices.put(deviceId, str(in, "deviceName"));
        }
        return ok(obj("success", true, "message", "Premium status", "success_body", premium(u, deviceId)));
    }

    private Reply removeDevices(JsonObject in) {
        User u = user(in);
        int removed = 0;
        for (JsonElement e : list(in, "devices")) {
            if (u != null && u.devices.remove(e.getAsString()) != null) {
                removed++;
            }
        }
        if (removed == 0) {
            return failObject(404, "This device is not registered.", "0007");
        }
        return ok(obj("success", true, "message", "Removed " + removed + " device(s).", "count", u.devices.size()));
    }

    private JsonObject packageJson(JsonObject p) {
        return obj("ProductId", str(p, "id"), "PackageName", str(p, "name"), "PackagePrice", str(p, "price"),
                "Validity", str(p, "validity"), "FreeTrial", str(p, "freeTrial"), "TransactionType", str(p, "transactionType"),
                "PackageDescription", str(p, "description"), "ProductDescription", str(p, "productDescription"),
                "BackgroundImage", str(p, "image"));
    }

    private JsonObject findIn(String key, String id) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply packagesList() {
        JsonArray packages = new JsonArray(), names = new JsonArray(), networks = new JsonArray(), methods = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("packages")) {
            packages.add(packageJson(e.getAsJsonObject()));
            names.add(obj("PackageName", str(e.getAsJsonObject(), "name"), "message", str(e.getAsJsonObject(), "description")));
        }
        for (JsonElement e : data.getAsJsonArray("operators")) {
            JsonObject o = e.getAsJsonObject();
            networks.add(obj("OperatorId", str(o, "id"), "OperatorName", str(o, "name"), "OperatorImage", str(o, "image")));
        }
        int type = 2;
        for (JsonElement e : data.getAsJsonArray("paymentMethods")) {
            JsonObject m = e.getAsJsonObject();
            methods.add(obj("PaymentType", String.valueOf(type++), "PaymentMethodName", str(m, "name"),
                    "PaymentDescription", str(m, "description"), "Packages", packages,
                    "MobileNetworks", bool(m, "mobile") ? networks : new JsonArray()));
        }
        return ok(obj("success", true, "PaymentMethods", methods, "Packages", names, "MobileCode", str(data, "mobileCode")));
    }

    private Reply operators() {
        JsonArray body = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("operators")) {
            body.add(obj("operatorCode", str(e.getAsJsonObject(), "id"), "operatorName", str(e.getAsJsonObject(), "name")));
        }
        return ok(obj("success", true, "message", "", "body", body));
    }

    private Reply subscriptionDetail() {
        JsonObject s = data.getAsJsonObject("subscription");
        JsonArray banners = new JsonArray(), packages = new JsonArray();
        s.getAsJsonArray("banners").forEach(e -> banners.add(e.deepCopy()));
        data.getAsJsonArray("packages").forEach(e -> packages.add(packageJson(e.getAsJsonObject())));
        return ok(obj("success", true, "message", "", "body", obj("_id", str(s, "id"),
                "trialTitle", str(s, "trialTitle"), "trialDescription", str(s, "trialDescription"), "bannerDetail", banners,
                "freeTitle", str(s, "freeTitle"), "freeBenefits", str(s, "freeBenefits"), "freeImage", str(s, "freeImage"),
                "premiumTitle", str(s, "premiumTitle"), "premiumBenefits", str(s, "premiumBenefits"),
                "premiumImage", str(s, "premiumImage"), "packagesDetail", packages)));
    }

    /** Promo codes are billing too: the stand-in knows none. */
    private Reply checkPromoCode(JsonObject in) {
        String code = str(in, "promoCode").trim();
        String message = code.isEmpty() ? "Please enter a promo code." : "The promo code " + code + " is not valid.";
        return failObject(404, message, "0011");
    }

    private Reply transactionInitiate(JsonObject in) {
        User u = user(in);
        if (u == null) {
            return failObject(400, "userKey is required.", "0001");
        }
        if (findIn("packages", str(in, "productId")) == null) {
            return failObject(400, "Unknown package " + str(in, "productId") + ".", "0002");
        }
        if (str(in, "msisdn").isEmpty()) {
            return failObject(400, "A mobile number is required.", "0003");
        }
        if (!str(in, "operatorId").isEmpty() && findIn("operators", str(in, "operatorId")) == null) {
            return failObject(400, "Unknown operator " + str(in, "operatorId") + ".", "0009");
        }
        if (active(u)) {
            return failObject(409, "You already have an active subscription.", "0010");
        }
        u.pending = obj("transactionId", nextId(), "productId", str(in, "productId"), "msisdn", str(in, "msisdn"));
        return ok(obj("success", true, "message", "An OTP was sent to " + str(in, "msisdn") + ".",
                "success_body", obj("message", "OTP sent", "status", "0000", "transactionId", str(u.pending, "transactionId"))));
    }

    private Reply transactionVerify(JsonObject in) {
        User u = user(in);
        if (u == null || u.pending == null) {
            return failObject(400, "No transaction was started for this number.", "0004");
        }
        u.pending = null;
        return failObject(402, "The payment could not be completed.", "0005");
    }

    private Reply transactionUnsubscribe(JsonObject in) {
        User u = user(in);
        if (!active(u) || !u.recurring) {
            return failObject(404, "You have no subscription to cancel.", "0008");
        }
        u.recurring = false;
        return ok(obj("success", true, "message", "Unsubscribed",
                "success_body", obj("message", "Your subscription ends on " + date(u.expiry) + ".", "status", "0000",
                        "premium", premium(u, ""))));
    }

    // ---------------------------------------------------------------------------------------------
    // Event, skip limits, audio ads, popup

    private Reply event() {
        JsonObject e = data.getAsJsonObject("event");
        JsonArray lineup = new JsonArray(), partners = new JsonArray();
        for (JsonElement a : e.getAsJsonArray("lineup")) {
            JsonObject ar = artists.get(a.getAsString());
            lineup.add(obj("_id", str(ar, "id"), "name", str(ar, "name"), "lineupImagePath", str(ar, "image")));
        }
        for (JsonElement p : e.getAsJsonArray("partners")) {
            partners.add(obj("_id", str(p.getAsJsonObject(), "id"), "partnerImagePath", str(p.getAsJsonObject(), "image")));
        }
        JsonObject detail = obj("_id", str(e, "id"), "eventTitle", str(e, "title"), "eventStartDateTime", str(e, "start"),
                "eventShortDescription", str(e, "short"), "eventLongDescription", str(e, "long"),
                "termAndConditions", str(e, "terms"), "eventPromoCodeMessage", str(e, "promoMessage"),
                "eventCoverImagePath", str(e, "cover"), "eventCountdownBackgroundImagePath", str(e, "countdownBackground"),
                "partnerBackgroundImagePath", str(e, "partnerBackground"), "lineup", lineup, "partners", partners,
                "statusBit", "1", "__v", "0", "createdAt", str(e, "start"), "updatedAt", str(e, "start"));
        JsonArray body = new JsonArray();
        body.add(detail);
        return ok(obj("success", true, "message", "", "body", body));
    }

    private Reply skipLimits(JsonObject in) {
        User u = user(in);
        JsonObject s = data.getAsJsonObject("skipLimits");
        boolean locked = !active(u);
        return ok(obj("success", true, "message", "", "body", obj(
                "skipLimits", s.get("skipLimits").getAsInt(), "skipLimitsGraceDays", s.get("graceDays").getAsInt(),
                "premiumUnlockMode", str(s, "premiumUnlockMode"),
                "nextPreviousLocked", locked && bool(s, "nextPreviousLocked"), "seekbarLocked", locked && bool(s, "seekbarLocked"),
                "queueTouchLocked", locked && bool(s, "queueTouchLocked"), "shuffleLocked", locked && bool(s, "shuffleLocked"),
                "individualItemAddToQueueLocked", locked && bool(s, "individualItemAddToQueueLocked"),
                "individualItemClickLocked", locked && bool(s, "individualItemClickLocked"),
                "signupDate", u == null ? "" : date(u.created))));
    }

    private Reply audioAds(JsonObject in, String base) {
        JsonObject a = data.getAsJsonObject("audioAds");
        JsonArray list = new JsonArray();
        if (!active(user(in))) {
            for (JsonObject ad : ads.values()) {
                String id = str(ad, "id");
                String stream = mediaUrl(base, "ads", id + ".mp3");
                list.add(obj("_id", id, "adTitle", str(ad, "title"), "adInfo", str(ad, "info"), "adImagePath", str(ad, "image"),
                        "targetType", str(ad, "targetType"), "targetTypeId", ad.get("targetTypeId").getAsInt(),
                        "targetId", str(ad, "target"), "stream", stream, "streamPath", id + ".mp3", "secureStream", stream,
                        "isEncoded", false, "encodingStatus", "done", "streamingReady", true, "customEncoded", false,
                        "isPopupVisible", bool(a, "isPopupVisible")));
            }
        }
        return ok(obj("showAfterTracks", a.get("showAfterTracks").getAsInt(), "isPopupVisible", bool(a, "isPopupVisible"),
                "audioAdData", list));
    }

    private Reply popup(JsonObject in) {
        JsonObject p = data.getAsJsonObject("popup");
        JsonArray body = new JsonArray();
        if (!active(user(in))) {
            body.add(obj("_id", str(p, "id"), "backgroundImage", str(p, "image"), "ctaButtonText", str(p, "buttonText"),
                    "ctaButtonColor", str(p, "buttonColor"), "id", str(p, "target"), "t", p.get("type").getAsInt()));
        }
        return ok(obj("success", true, "message", "", "body", body));
    }

    // ---------------------------------------------------------------------------------------------
    // Media: audio tone, manifest + encrypted audio, images

    private Reply media(String name) {
        int dot = name.lastIndexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4":
            case "mp3":
            case "wav":
                if (songs.containsKey(id)) {
                    plays.merge(id, 1, Integer::sum);
                } else if (!ads.containsKey(id)) {
                    return fail(404, "No audio " + name);
                }
                // Each known song or ad id, requested as mp4, mp3 or wav, gets the same generated
                // two-second WAV tone, labelled audio/wav whatever the extension, where the real
                // media hosts serve the recorded track or ad.
                return new Reply(200, "audio/wav", tone(id));
            case "iddqd":
                return songs.containsKey(id)
                        ? new Reply(200, "text/plain; charset=utf-8", manifest(id).getBytes(StandardCharsets.UTF_8))
                        : fail(404, "No manifest " + name);
            case "idkfa":
                return songs.containsKey(id) ? new Reply(200, "application/octet-stream", encrypted(id)) : fail(404, "No audio " + name);
            case "jpg":
            case "jpeg":
            case "png":
            case "webp":
            case "gif":
                // Any image name gets a generated 8×8 single-colour PNG, labelled image/png
                // whatever the extension asked for, rather than real artwork.
                return new Reply(200, "image/png", png(name));
            default:
                return fail(404, "Not found: " + name);
        }
    }

    /** Two seconds of a sine tone (16-bit mono WAV); the pitch follows the id. */
    static byte[] tone(String id) {
        int samples = SAMPLE_RATE * 2;
        double hz = 220 + Math.floorMod(id.hashCode(), 12) * 40;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }

    /** Absolute offsets of the 4-byte blocks that the encrypted file XORs with 42; the spacing follows the id. */
    private static List<Integer> offsets(String id, int length) {
        int h = id.hashCode();
        int step = 600 + ((h >>> 8) & 0x1ff);
        List<Integer> out = new ArrayList<>();
        for (int at = 44 + (h & 0xff); at + 4 <= length; at += step) {
            out.add(at);
        }
        return out;
    }

    /** The manifest as SongDecryption reads it: the first offset, then the gaps, comma-separated. */
    static String manifest(String id) {
        List<Integer> offsets = offsets(id, tone(id).length);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < offsets.size(); i++) {
            text.append(i == 0 ? "" : ",").append(i == 0 ? offsets.get(0) : offsets.get(i) - offsets.get(i - 1));
        }
        return text.toString();
    }

    static byte[] encrypted(String id) {
        byte[] audio = tone(id);
        for (int at : offsets(id, audio.length)) {
            for (int i = 0; i < 4; i++) {
                audio[at + i] ^= 42;
            }
        }
        return audio;
    }

    /** An 8×8 PNG in one colour taken from the name. */
    static byte[] png(String name) {
        int rgb = name.hashCode();
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int at = y * 25 + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[512];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------------------------------------
    // JSON helpers

    private static Reply ok(JsonElement body) {
        return Reply.json(200, body);
    }

    private static JsonObject failure(String message) {
        return obj("success", false, "message", message, "error_type", "API_EXCEPTION", "error_body", message);
    }

    /** A failure whose error_body is text, as the sign-in, sign-up and home screens read it. */
    static Reply fail(int status, String message) {
        return Reply.json(status, failure(message));
    }

    /** A failure whose error_body is an object (message, status), as the payment and settings screens read it. */
    private static Reply failObject(int status, String message, String code) {
        return Reply.json(status, obj("success", false, "message", message, "error_type", "API_EXCEPTION",
                "error_body", obj("message", message, "status", code)));
    }

    /** An object from key/value pairs; values may be text, numbers, booleans, JSON or null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            JsonElement e;
            if (v == null) {
                e = JsonNull.INSTANCE;
            } else if (v instanceof JsonElement) {
                e = (JsonElement) v;
            } else if (v instanceof Boolean) {
                e = new JsonPrimitive((Boolean) v);
            } else if (v instanceof Number) {
                e = new JsonPrimitive((Number) v);
            } else {
                e = new JsonPrimitive(v.toString());
            }
            o.add((String) pairs[i], e);
        }
        return o;
    }
}
