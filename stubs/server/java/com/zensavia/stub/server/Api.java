// Stand-in for the app's back end: the router and one handler per group of calls (paths as the app's managers write them).
package com.zensavia.stub.server;

import static com.zensavia.stub.server.Data.array;
import static com.zensavia.stub.server.Data.clean;
import static com.zensavia.stub.server.Data.now;
import static com.zensavia.stub.server.Data.obj;
import static com.zensavia.stub.server.Data.objs;
import static com.zensavia.stub.server.Data.sha256;
import static com.zensavia.stub.server.Data.strs;

import com.sun.net.httpserver.HttpExchange;
import com.zensavia.stub.server.Req.Fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call a job of the app makes, answered from {@link Data}. Replies are HTTP 200 with
 * {"result":…,"msg":…,…}; errors carry the result code the app branches on (401 no or bad
 * SOLMUS-TOKEN on user-scoped calls, 404 no such item or no more pages, 403, 409, 400).
 */
final class Api {

    interface Handler {
        Object run(Req r) throws Exception;
    }

    interface View<T> {
        Object of(T t) throws Exception;
    }

    /** A reply that is not JSON (media files). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            while (m.find()) {
                names.add(m.group(1));
            }
            pattern = Pattern.compile("^" + path.replaceAll("\\{\\w+\\}", "([^/]+)") + "/?$");
        }
    }

    private static final byte[] AES_KEY = "Zensavia2016Key!".getBytes(StandardCharsets.UTF_8);
    private static final List<String> KINDS = Arrays.asList("music", "album", "artist", "playlist");
    private final Data d;
    private final List<Route> routes = new ArrayList<>();

    Api(Data d) {
        this.d = d;
        // config, login, registration, telco
        on("GET", "/v4/config/version/{v}", this::version);
        on("GET", "/v4/weblink/switch-app/player", r -> obj("data", d.root.getJSONObject("switchApp")));
        on("POST", "/v4/user/login/{channel}", this::login);
        on("GET", "/v4/user/check-exists/fb/{mode}", this::fbCheck);
        on("POST", "/v4/user/register/zensavia", this::register);
        on("POST", "/v4/user/register/fb/{fbId}", this::fbRegister);
        on("POST", "/v4/user/bind/fb", this::fbBind);
        on("POST", "/v4/user/credit-card", this::creditCard);
        on("GET", "/v4/telco/detect-cellular/smc", this::smcDetect);
        on("POST", "/v4/telco/check-subscription/smc", r -> obj("data", obj("pay", paidLine(r) != null ? 1 : 0)));
        on("POST", "/v4/telco/retrieve-account/smc", this::smcAccount);
        on("POST", "/v4/user/register/smc", this::smcRegister);
        // catalogue
        on("GET", "/v4/explore", this::explore);
        on("GET", "/v4/chart/type/list", r -> list(d.charts.values(), c -> clean(c)));
        on("GET", "/v4/chart/{id}/detail", r -> obj("data", clean(found(d.charts, r.var("id"), "Chart"))));
        on("GET", "/v4/chart/{id}", r -> pager(r, chartSongs(found(d.charts, r.var("id"), "Chart")), o -> o, r.num("page", 1) <= 1));
        on("GET", "/v4/genre", r -> list(d.genres.values(), g -> clean(g)));
        on("GET", "/v4/genre/{id}", r -> pager(r, albums(found(d.genres, r.var("id"), "Genre").getString("id"), "audio", null), d::album));
        on("GET", "/v4/album/type", r -> list(objs(d.root.optJSONArray("albumTypes")), t -> clean(t)));
        on("GET", "/v4/album/new/{type}", r -> pager(r, albums(type(r, "albumTypes").optString("_genre", null), "audio", null), d::album));
        on("GET", "/v4/album/artist/{id}/{kind}", this::artistAlbums);
        on("GET", "/v4/album/{id}/comment", r -> comments(r, "album", found(d.albums, r.var("id"), "Album")));
        on("POST", "/v4/album/{id}/comment", r -> addComment(r, "album", found(d.albums, r.var("id"), "Album")));
        on("GET", "/v4/album/{id}", this::albumDetail);
        on("GET", "/v4/artist/info/{id}", r -> obj("data", d.artistInfo(found(d.artists, r.var("id"), "Artist"))));
        on("GET", "/v4/artist/detail/{id}", this::artistDetail);
        on("GET", "/v4/artist/upcoming-concert-detail/{id}", this::upcomingConcertDetail);
        on("GET", "/v4/artist/{list}/{id}", this::artistList);
        on("GET", "/v4/song/type", r -> list(objs(d.root.optJSONArray("songTypes")), t -> clean(t)));
        on("GET", "/v4/song/new/{type}", r -> pager(r, newSongs(type(r, "songTypes").optString("_genre", null)), d::song));
        on("GET", "/v4/song/detail/{id}", r -> obj("data", d.songDetail(found(d.songs, r.var("id"), "Song"))));
        on("GET", "/v4/video/type", r -> list(objs(d.root.optJSONArray("videoTypes")), t -> clean(t)));
        on("GET", "/v4/video/{type}", r -> pager(r, videos(type(r, "videoTypes").getString("id")), d::video));
        on("GET", "/v4/news", r -> pager(r, sorted(d.news.values(), "publishDate"), n -> clean(n)));
        on("GET", "/v4/news/{id}/related", this::newsRelated);
        on("GET", "/v4/news/{id}", r -> obj("data", clean(found(d.news, r.var("id"), "News"))));
        // playlists
        on("GET", "/v4/playlist/type", r -> list(objs(d.root.optJSONArray("playlistTypes")), t -> clean(t)));
        on("GET", "/v4/playlist/featured", r -> pager(r, playlists(p -> p.optInt("_featured") == 1), p -> d.playlist(p, r.viewer())));
        on("GET", "/v4/playlist/byMemberId", r -> memberPlaylists(r, r.me()));
        on("GET", "/v4/playlist/byMemberId/{member}", r -> memberPlaylists(r, visibleMember(r)));
        on("POST", "/v4/playlist/add", this::addPlaylist);
        on("PUT", "/v4/playlist/edit/{id}", this::editPlaylist);
        on("DELETE", "/v4/playlist/delete/{ids}", this::deletePlaylists);
        on("POST", "/v4/playlist/{id}/image/upload", r -> upload(r, ownPlaylist(r), "imageUrl", "playlist_thumb"));
        on("GET", "/v4/playlist/{id}/track", r -> pager(r, songs(strs(visiblePlaylist(r).optJSONArray("_songs"))), d::song, r.num("page", 1) <= 1));
        on("POST", "/v4/playlist/{id}/track/add", this::addTracks);
        on("DELETE", "/v4/playlist/{id}/track/delete", this::deleteTracks);
        on("PUT", "/v4/playlist/{id}/reorder", this::reorder);
        on("GET", "/v4/playlist/{id}/comment", r -> comments(r, "playlist", visiblePlaylist(r)));
        on("POST", "/v4/playlist/{id}/comment", r -> addComment(r, "playlist", visiblePlaylist(r)));
        on("GET", "/v4/playlist/{id}", this::playlistOrGroup);
        // radio
        on("GET", "/v4/radio/list", r -> pager(r, radios(x -> x.optInt("_featured") == 1), d::radio));
        on("GET", "/v4/radio/list/all", r -> pager(r, radios(x -> x.optString("_owner").isEmpty()
                || x.optString("_owner").equals(r.viewer())), d::radio));
        on("GET", "/v4/radio/criteria", r -> list(objs(d.root.optJSONArray("criteria")), c -> clean(c)));
        on("GET", "/v4/radio/{id}/track", this::radioTracks);
        on("POST", "/v4/radio/mix", this::mixStation);
        on("POST", "/v4/image/radio/{id}/upload", r -> upload(r, ownStation(r), "avatarUrl", "image"));
        on("PUT", "/v4/radio/{id}/edit", r -> {
            ownStation(r).put("name", r.need("name"));
            return obj("msg", "Station renamed");
        });
        on("DELETE", "/v4/radio/{id}/delete", r -> {
            d.radios.remove(ownStation(r).getString("id"));
            return obj("msg", "Station deleted");
        });
        // search
        on("GET", "/v4/search/all", this::searchAll);
        on("GET", "/v4/search/tracks", r -> pager(r, foundSongs(r.need("keyword")), this::searchTrack));
        on("GET", "/v4/search/artists", r -> pager(r, matching(d.artists.values(), r.need("keyword")), a -> clean(a)));
        on("GET", "/v4/search/albums", r -> pager(r, matching(d.albums.values(), r.need("keyword")), d::album));
        on("GET", "/v4/search/lyrics", r -> pager(r, foundLyrics(r.need("keyword")), d::song));
        on("GET", "/v4/search/videos", r -> pager(r, foundVideos(r.need("keyword")), d::video));
        on("POST", "/v1/search/voice", this::voiceSearch);
        // favourites
        on("GET", "/v4/me/favorite/{kind}", r -> favourites(r, r.me()));
        on("GET", "/v4/me/favorite/{kind}/{member}", r -> favourites(r, visibleMember(r)));
        on("POST", "/v4/me/favorite/{kind}/{id}/{flag}", this::setFavourite);
        // follow
        on("GET", "/v4/follow/following", r -> pager(r, members(m -> d.follows.contains(r.me() + ">" + m)), m -> d.member(m, r.me())));
        on("GET", "/v4/follow/follower", r -> pager(r, members(m -> d.follows.contains(m + ">" + r.me())), m -> d.member(m, r.me())));
        on("GET", "/v4/follow/search/{keyword}", r -> pager(r, matching(d.members.values(), r.var("keyword")).stream()
                .filter(m -> !m.optString("id").equals(r.me())).collect(Collectors.toList()), m -> d.member(m, r.me())));
        on("GET", "/v4/follow/detail/{member}", r -> obj("data", d.memberDetail(found(d.members, r.var("member"), "Member"), r.viewer())));
        on("GET", "/v4/follow/{action}/{member}", this::follow);
        on("POST", "/v4/follow/share/{kind}/{id}/{members}", this::share);
        // me, music cards, notifications, play counts
        on("GET", "/v4/me", this::meInfo);
        on("PUT", "/v4/me/edit", this::editMe);
        on("PUT", "/v4/me/password/change", this::changePassword);
        on("POST", "/v4/image/upload/profile", r -> upload(r, d.members.get(r.me()), "imageUrl", "image"));
        on("GET", "/v4/mCard/list", r -> pager(r, cards(r.me()), d::card, r.num("page", 1) <= 1));
        on("GET", "/v4/mCard/list/{member}", r -> pager(r, cards(visibleMember(r)), d::card, r.num("page", 1) <= 1));
        on("GET", "/v4/me/notification", r -> pager(r, notifications(r.me()), d::notification));
        on("PUT", "/v4/me/notification", this::readNotifications);
        on("POST", "/v4/player/play-count/{id}/{seconds}/{online}", this::playCount);
        on("POST", "/v4/player/bulk-play-count", this::bulkPlayCount);
        // files
        on("GET", "/media/{file}", this::media);
        on("GET", "/upload/{file}", r -> {
            Req.Part p = d.uploads.get(r.var("file"));
            return p == null ? notFound(r) : new Raw(200, p.contentType == null ? "image/jpeg" : p.contentType, p.bytes);
        });
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    // ---- transport ----

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Object out;
            try {
                Req r = Req.read(ex);
                Route route = null;
                for (Route candidate : routes) {
                    Matcher m = candidate.pattern.matcher(r.path);
                    if (candidate.method.equals(r.method) && m.matches()) {
                        for (int i = 0; i < candidate.names.size(); i++) {
                            r.vars.put(candidate.names.get(i), m.group(i + 1));
                        }
                        route = candidate;
                        break;
                    }
                }
                if (route == null) {
                    out = notFound(r);
                } else {
                    synchronized (d) {
                        r.account = r.token == null ? null : d.tokens.get(r.token);
                        out = route.handler.run(r);
                    }
                }
                if (out instanceof Raw) {
                    Raw raw = (Raw) out;
                    String etag = "\"" + raw.bytes.length + "-" + Arrays.hashCode(raw.bytes) + "\"";
                    ex.getResponseHeaders().set("Content-Type", raw.type);
                    ex.getResponseHeaders().set("ETag", etag);
                    if (raw.status == 200 && etag.equals(r.headers.get("If-None-Match"))) {
                        ex.sendResponseHeaders(304, -1);
                        return;
                    }
                    send(ex, raw.status, raw.bytes);
                    return;
                }
                JSONObject body = out == null ? new JSONObject() : (JSONObject) out;
                out = body.put("result", body.optInt("result", 200)).put("msg", body.optString("msg", ""));
            } catch (Fail f) {
                out = envelope(f.code, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                out = envelope(500, "Server error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject envelope(int code, String msg) {
        try {
            return obj("result", code, "msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Raw notFound(Req r) {
        return new Raw(404, "text/plain; charset=utf-8", ("Not found: " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    private Object media(Req r) throws IOException {
        String name = r.var("file");
        File f = new File(new File(d.dir, "media"), name);
        if (!name.matches("[\\w.-]+") || !f.isFile()) {
            return notFound(r);
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png" : "image/jpeg";
        return new Raw(200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- shared pieces ----

    /** One page of items: page (from 1) and take from the request; 404 when the page is empty. */
    private static <T> JSONObject pager(Req r, List<T> all, View<T> view) throws Exception {
        return pager(r, all, view, false);
    }

    /** With emptyOk, an empty page is sent as one (the routes whose callers take an empty first page pass page <= 1). */
    private static <T> JSONObject pager(Req r, List<T> all, View<T> view, boolean emptyOk) throws Exception {
        int take = r.num("take", 25) > 0 ? r.num("take", 25) : 25, page = Math.max(1, r.num("page", 1));
        long from = (long) (page - 1) * take;
        if (from >= all.size() && !emptyOk) {
            throw new Fail(404, "No more data");
        }
        JSONArray data = new JSONArray();
        for (long i = from; i < Math.min(all.size(), from + take); i++) {
            data.put(view.of(all.get((int) i)));
        }
        return obj("total", all.size(), "page", page, "totalPages", (int) ((all.size() + (long) take - 1) / take), "data", data);
    }

    private static <T> JSONObject list(Collection<T> all, View<T> view) throws Exception {
        JSONArray data = new JSONArray();
        for (T t : all) {
            data.put(view.of(t));
        }
        return obj("data", data);
    }

    private static JSONObject found(Map<String, JSONObject> map, String id, String what) {
        JSONObject o = map.get(id);
        if (o == null) {
            throw new Fail(404, what + " not found");
        }
        return o;
    }

    /** The CommonType named by the {type} path segment. */
    private JSONObject type(Req r, String key) {
        for (JSONObject t : objs(d.root.optJSONArray(key))) {
            if (t.optString("id").equals(r.var("type"))) {
                return t;
            }
        }
        throw new Fail(404, "Type not found");
    }

    private static List<JSONObject> sorted(Collection<JSONObject> items, String dateKey) {
        List<JSONObject> list = new ArrayList<>(items);
        list.sort(Comparator.comparing((JSONObject o) -> o.optString(dateKey)).reversed());
        return list;
    }

    private static boolean has(JSONObject o, String key, String id) {
        return strs(o.optJSONArray(key)).contains(id);
    }

    private List<JSONObject> songs(List<String> ids) {
        return ids.stream().filter(d.songs::containsKey).map(d.songs::get).collect(Collectors.toList());
    }

    private List<JSONObject> songsWhere(Predicate<JSONObject> p) {
        return d.songs.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<JSONObject> newSongs(String genre) {
        return sorted(songsWhere(s -> s.optInt("isVideo") == 0 && (genre == null || genre.equals(s.optString("genre")))), "_date");
    }

    private List<JSONObject> videos(String order) {
        List<JSONObject> list = sorted(songsWhere(s -> s.optInt("isVideo") == 1), "_date");
        if (order.equals("popular")) {
            list.sort(Comparator.comparingInt(d::popularity).reversed());
        }
        return list;
    }

    private List<JSONObject> albums(String genre, String kind, String artist) {
        return sorted(d.albums.values().stream().filter(a -> (genre == null || genre.equals(a.optString("_genre")))
                && kind.equals(a.optString("_kind")) && (artist == null || has(a, "_artists", artist))).collect(Collectors.toList()), "publishDate");
    }

    private List<JSONObject> playlists(Predicate<JSONObject> p) {
        return d.playlists.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<JSONObject> radios(Predicate<JSONObject> p) {
        return d.radios.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<JSONObject> members(Predicate<String> p) {
        return d.members.values().stream().filter(m -> p.test(m.optString("id"))).collect(Collectors.toList());
    }

    private List<JSONObject> cards(String member) {
        List<JSONObject> list = d.cards.stream().filter(c -> c.optString("_member").equals(member)).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private List<JSONObject> notifications(String member) {
        return sorted(d.notifications.stream().filter(n -> n.optString("_to").equals(member)).collect(Collectors.toList()), "createdAt");
    }

    /** A member whose lists the caller may see: 403 when that member blocked the caller. */
    private String visibleMember(Req r) {
        String id = found(d.members, r.var("member"), "Member").optString("id");
        if (d.blocks.contains(id + ">" + r.me())) {
            throw new Fail(403, "This member's page is not available");
        }
        return id;
    }

    /** Stores an upload from the multipart part and points the object's image key at it. */
    private Object upload(Req r, JSONObject target, String key, String part) throws JSONException {
        Req.Part p = r.files.get(part);
        if (p == null || p.bytes.length == 0) {
            throw new Fail(400, "No image received");
        }
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
        String name = d.nextId("u") + "." + (ext.matches("\\w{1,5}") ? ext : "jpg");
        String type = p.contentType != null && p.contentType.startsWith("image/") ? p.contentType : ext.equals("png") ? "image/png" : "image/jpeg";
        d.uploads.put(name, new Req.Part(name, type, p.bytes));
        target.put(key, Data.UPLOAD + name);
        return obj("msg", "Image uploaded", "data", obj("imageUrl", Data.UPLOAD + name));
    }

    private static JSONObject decrypt(Req r) {
        String value = r.need("data").replace(' ', '+');
        try {
            byte[] all = Base64.getMimeDecoder().decode(value);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(all, 0, 16));
            return new JSONObject(new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Fail(400, "Invalid data");
        }
    }

    // ---- config, login, registration, telco ----

    private Object version(Req r) throws JSONException {
        JSONObject v = d.root.getJSONObject("version");
        String have = r.var("v");
        boolean known = have.matches("\\d+(\\.\\d+)*");
        boolean force = known && compareVersions(have, v.optString("minimum")) < 0;
        return obj("data", obj("force_update", force ? 1 : 0, "launched", known && compareVersions(have, v.optString("latest")) <= 0 ? 1 : 0,
                "message", force ? v.optString("message") : "", "versionNumber", v.optString("latest")));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The plain password, or its SHA-256 hex (what the app keeps and sends on auto-login). */
    private static boolean passwordOk(JSONObject account, String password) throws Exception {
        String real = account.optString("_password");
        return !password.isEmpty() && (password.equals(real) || password.equalsIgnoreCase(sha256(real)));
    }

    private Object login(Req r) throws Exception {
        String channel = r.var("channel");
        if (!Arrays.asList("zensavia", "smc", "cmhk", "ctm", "ctmc", "chinaunicom").contains(channel)) {
            throw new Fail(404, "Unknown login channel");
        }
        JSONObject account;
        if (r.p("username").isEmpty()) {
            // mobile network login: the line this device is on names the account
            JSONObject cell = d.root.optJSONObject("cellular");
            if (cell == null || !cell.optString("telco").equals(channel)) {
                throw new Fail(403, "Mobile network login needs a " + channel.toUpperCase(Locale.ROOT) + " mobile connection");
            }
            JSONObject line = line(cell.optString("customerId"));
            account = line == null ? null : d.account(line.optString("_username"));
            if (account == null) {
                throw new Fail(404, "No account is linked to this mobile number");
            }
        } else {
            account = d.account(r.p("username"));
            if (account == null || !passwordOk(account, r.p("password"))) {
                throw new Fail(401, "Incorrect username or password");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        d.tokens.put(token, account);
        return obj("data", d.userInfo(account, token));
    }

    private static String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A new member and account: trial for 30 days, with a credit card still to give. */
    private JSONObject newAccount(String username, String name, String password) throws JSONException {
        String memberId = d.nextId("m");
        d.members.put(memberId, obj("id", memberId, "name", name, "imageUrl", Data.MEDIA + "member1.png", "myStatus", "",
                "descriptionEn", "", "descriptionTc", "", "descriptionSc", ""));
        JSONObject account = obj("_username", username, "_password", password, "_memberId", memberId, "status", "T",
                "payment_contract_end_date", Data.time("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis() + 30L * 86400000L),
                "need_credit_card", 1);
        d.accounts.add(account);
        return account;
    }

    private static JSONObject registerInfo(JSONObject account, String password) throws Exception {
        JSONObject info = obj("userName", account.optString("_username"), "passwordHash", sha256(account.optString("_password")));
        return password == null ? info : info.put("password", password);
    }

    private Object register(Req r) throws Exception {
        JSONObject data = decrypt(r);
        String username = data.optString("memEmail").trim(), name = data.optString("memName").trim();
        if (username.isEmpty() || name.isEmpty()) {
            throw new Fail(400, "Please fill in your mobile number and display name");
        }
        if (d.account(username) != null) {
            throw new Fail(409, "This mobile number is already registered");
        }
        String password = newPassword();
        return obj("msg", "Registration successful", "data", registerInfo(newAccount(username, name, password), password));
    }

    private Object fbCheck(Req r) throws Exception {
        JSONObject data = decrypt(r);
        String fbId = data.optString("portalId");
        if (data.optString("fbAccessToken").isEmpty() || fbId.isEmpty()) {
            throw new Fail(400, "Facebook sign-in is incomplete");
        }
        for (JSONObject a : d.accounts) {
            if (fbId.equals(a.optString("_fbId"))) {
                return obj("data", registerInfo(a, null));
            }
        }
        if (d.account(data.optString("memberUsername")) != null) {
            throw new Fail(302, "This email is already registered. Connect it with Facebook.");
        }
        throw new Fail(404, "No account for this Facebook user");
    }

    private Object fbRegister(Req r) throws Exception {
        JSONObject data = decrypt(r);
        String email = data.optString("memEmail").trim(), fbId = r.var("fbId");
        if (email.isEmpty() || data.optString("fbAccessToken").isEmpty()) {
            throw new Fail(400, "Please fill in your email");
        }
        for (JSONObject a : d.accounts) {
            if (fbId.equals(a.optString("_fbId")) || a.optString("_username").equalsIgnoreCase(email)) {
                throw new Fail(409, "This Facebook user or email is already registered");
            }
        }
        String password = newPassword();
        JSONObject account = newAccount(email, email.replaceAll("@.*", ""), password).put("_fbId", fbId);
        return obj("msg", "Registration successful", "data", registerInfo(account, password));
    }

    private Object fbBind(Req r) throws Exception {
        JSONObject data = decrypt(r);
        JSONObject account = d.account(data.optString("username"));
        if (account == null || !passwordOk(account, data.optString("password"))) {
            throw new Fail(401, "Incorrect username or password");
        }
        if (data.optString("portalId").isEmpty() || data.optString("fbAccessToken").isEmpty()) {
            throw new Fail(400, "Facebook sign-in is incomplete");
        }
        account.put("_fbId", data.optString("portalId"));
        return obj("msg", "Your account is now connected with Facebook", "data", registerInfo(account, null));
    }

    private Object creditCard(Req r) throws Exception {
        JSONObject account = d.account(r.need("username"));
        if (account == null || !passwordOk(account, r.p("password"))) {
            throw new Fail(401, "Incorrect username or password");
        }
        String holder = r.need("card-holder"), number = r.need("card-number").replaceAll("[ -]", "");
        if (holder.length() < 5) {
            throw new Fail(400, "Please enter the card holder's full name");
        }
        int sum = 0;
        for (int i = 0; i < number.length() && number.matches("\\d{16}"); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        if (!number.matches("\\d{16}") || sum % 10 != 0) {
            throw new Fail(400, "Invalid card number");
        }
        int prefix2 = Integer.parseInt(number.substring(0, 2)), prefix4 = Integer.parseInt(number.substring(0, 4));
        String type = number.startsWith("4") ? "VISA"
                : (prefix2 >= 51 && prefix2 <= 55) || (prefix4 >= 2221 && prefix4 <= 2720) ? "MASTERCARD" : "";
        if (type.isEmpty() || !type.equalsIgnoreCase(r.need("card-type"))) {
            throw new Fail(400, "Only VISA and MasterCard are accepted, and the card type must match the number");
        }
        if (!r.need("card-cvv").matches("\\d{3,4}")) {
            throw new Fail(400, "Invalid CVV");
        }
        String monthText = r.need("card-month").toLowerCase(Locale.ROOT);
        int month = monthText.matches("\\d{1,2}") ? Integer.parseInt(monthText)
                : "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(monthText.substring(0, Math.min(3, monthText.length()))) / 3 + 1;
        int year = r.num("card-year", -1) < 100 && r.num("card-year", -1) >= 0 ? 2000 + r.num("card-year", -1) : r.num("card-year", -1);
        if (month < 1 || month > 12 || year < 2000 || monthText.length() < 1) {
            throw new Fail(400, "Invalid expiry date");
        }
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) {
            throw new Fail(400, "This card has expired");
        }
        account.put("need_credit_card", 0).put("_card", type + " " + number.substring(12));
        return obj("msg", "Your card has been saved", "data", new JSONObject());
    }

    private JSONObject line(String customerId) {
        for (JSONObject l : objs(d.root.optJSONArray("telcoLines"))) {
            if (l.optString("customerId").equals(customerId) && !customerId.isEmpty()) {
                return l;
            }
        }
        return null;
    }

    private Object smcDetect(Req r) throws JSONException {
        JSONObject cell = d.root.optJSONObject("cellular");
        if (cell == null) {
            throw new Fail(401, "No mobile network");
        }
        if (!cell.optString("telco").equals("smc")) {
            throw new Fail(404, "This mobile network is not SmarTone");
        }
        return obj("data", obj("SMCCustomerID", cell.optString("customerId")));
    }

    /** The SMC line named by telcoCid: 404 when unknown, 403 without a paid subscription. */
    private JSONObject paidLine(Req r) {
        JSONObject line = line(r.need("telcoCid"));
        if (line == null || !line.optString("telco").equals("smc")) {
            throw new Fail(404, "Customer not found");
        }
        if (line.optInt("pay") != 1) {
            throw new Fail(403, "No paid subscription");
        }
        return line;
    }

    private Object smcAccount(Req r) throws Exception {
        JSONObject line = line(r.need("telcoCid"));
        if (line == null) {
            throw new Fail(404, "Customer not found");
        }
        JSONObject account = d.account(line.optString("_username"));
        if (account == null) {
            throw new Fail(403, "No account for this number yet");
        }
        return obj("data", registerInfo(account, null));
    }

    private Object smcRegister(Req r) throws Exception {
        JSONObject line = paidLine(r);
        if (!line.optString("_username").isEmpty()) {
            throw new Fail(409, "This number is already bound to an account");
        }
        String cid = line.optString("customerId"), username = "smc" + cid.replaceAll("\\D", ""), password = newPassword();
        JSONObject account = newAccount(username, "SMC " + cid.substring(Math.max(0, cid.length() - 4)), password);
        account.put("status", "P").put("need_credit_card", 0).put("isSmcTmpUsername", 1).put("isSmcTmpPassword", 1)
                .put("payment_contract_end_date", Data.time("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis() + 365L * 86400000L));
        line.put("_username", username);
        return obj("data", registerInfo(account, null));
    }

    // ---- catalogue ----

    private List<JSONObject> chartSongs(JSONObject chart) throws Exception {
        List<String> ids = strs(chart.optJSONArray("_songs")), last = strs(chart.optJSONArray("_lastWeek"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : songs(ids)) {
            int rank = list.size(), before = last.indexOf(s.getString("id"));
            list.add(d.song(s).put("rank", String.valueOf(rank + 1)).put("isUp", before > rank ? 1 : 0)
                    .put("isDown", before >= 0 && before < rank ? 1 : 0));
        }
        return list;
    }

    private Object explore(Req r) throws Exception {
        JSONArray modules = new JSONArray();
        for (JSONObject m : objs(d.root.optJSONArray("explore"))) {
            List<?> items;
            View<Object> view = o -> o;
            switch (m.optString("moduleId")) {
                case "banner": items = objs(d.root.optJSONArray("banners")); view = o -> clean((JSONObject) o); break;
                case "news": items = sorted(d.news.values(), "publishDate"); view = o -> clean((JSONObject) o); break;
                case "chart": items = preview(m, chartSongs(found(d.charts, m.optString("_chart"), "Chart"))); break;
                case "genre": items = new ArrayList<>(d.genres.values()); view = o -> clean((JSONObject) o); break;
                case "playlist": items = playlists(p -> p.optInt("_featured") == 1); view = o -> d.playlist((JSONObject) o, r.viewer()); break;
                case "newsong": items = preview(m, newSongs(null)); view = o -> d.song((JSONObject) o); break;
                case "newalbum": items = albums(null, "audio", null); view = o -> d.album((JSONObject) o); break;
                case "newvideo": items = preview(m, videos("new")); view = o -> d.video((JSONObject) o); break;
                case "radio": items = radios(x -> x.optInt("_featured") == 1); view = o -> d.radio((JSONObject) o); break;
                default: items = new ArrayList<>();
            }
            modules.put(clean(m).put("data", list(new ArrayList<Object>(items), view).get("data")));
        }
        return obj("data", modules);
    }

    /** A home page's preview: the module's first showLimit items (all when showLimit <= 0); a tap on one fetches the whole list. */
    private static <T> List<T> preview(JSONObject module, List<T> items) {
        int limit = module.optInt("showLimit");
        return limit > 0 && limit < items.size() ? items.subList(0, limit) : items;
    }

    private Object albumDetail(Req r) throws Exception {
        JSONObject al = found(d.albums, r.var("id"), "Album");
        List<JSONObject> tracks = songsWhere(s -> s.optString("_album").equals(al.optString("id")));
        tracks.sort(Comparator.comparingInt(s -> Integer.parseInt(s.optString("trackNumber", "0"))));
        return obj("data", d.album(al).put("Tracks", list(tracks, d::song).get("data")));
    }

    private Object artistAlbums(Req r) throws Exception {
        String artist = found(d.artists, r.var("id"), "Artist").getString("id"), kind = r.var("kind");
        if (!kind.equals("audio") && !kind.equals("video")) {
            throw new Fail(404, "Unknown album kind");
        }
        return pager(r, albums(null, kind, artist), d::album);
    }

    private List<JSONObject> artistSongs(String artist, String role) {
        return sorted(songsWhere(s -> has(s, role, artist)), "_date");
    }

    private List<JSONObject> topHits(String artist) {
        List<JSONObject> list = songsWhere(s -> s.optInt("isVideo") == 0 && has(s, "_artists", artist));
        list.sort(Comparator.comparingInt(d::popularity).reversed());
        return list;
    }

    /** /v4/artist/{list}/{id}: the paged lists of an artist's page. */
    private Object artistList(Req r) throws Exception {
        String id = found(d.artists, r.var("id"), "Artist").getString("id");
        switch (r.var("list")) {
            case "top-hits": return pager(r, topHits(id), d::song);
            case "music": return pager(r, artistSongs(id, "_artists"), d::song);
            case "compose": return pager(r, artistSongs(id, "_composers"), d::song);
            case "lyrics": return pager(r, artistSongs(id, "_lyricists"), d::song);
            case "arrange": return pager(r, artistSongs(id, "_arrangers"), d::song);
            case "produce": return pager(r, artistSongs(id, "_producers"), d::song);
            case "concerts": return pager(r, albums(null, "concert", id), d::album);
            case "related-artist": return pager(r, strs(d.artists.get(id).optJSONArray("_related")).stream()
                    .filter(d.artists::containsKey).map(d.artists::get).collect(Collectors.toList()), a -> clean(a));
            case "video": return pager(r, artistSongs(id, "_artists").stream().filter(s -> s.optInt("isVideo") == 1)
                    .collect(Collectors.toList()), d::video);
            default: throw new Fail(404, "Unknown artist list");
        }
    }

    private Object artistDetail(Req r) throws Exception {
        JSONObject artist = found(d.artists, r.var("id"), "Artist");
        String id = artist.getString("id");
        JSONArray modules = new JSONArray();
        for (JSONObject m : objs(d.root.optJSONArray("artistModules"))) {
            JSONObject items;
            switch (m.optString("moduleId")) {
                case "up_coming_concert":
                    items = list(objs(d.root.optJSONArray("upcomingConcerts")).stream()
                            .filter(c -> c.optString("_artist").equals(id)).collect(Collectors.toList()), c -> clean(c));
                    break;
                case "artist_top_hits": items = list(topHits(id), d::song); break;
                case "newsong": items = list(artistSongs(id, "_artists").stream().filter(s -> s.optInt("isVideo") == 0)
                        .collect(Collectors.toList()), d::song); break;
                case "album": items = list(albums(null, "audio", id), d::album); break;
                case "video_album": items = list(albums(null, "video", id), d::album); break;
                case "mv": items = list(artistSongs(id, "_artists").stream().filter(s -> s.optInt("isVideo") == 1)
                        .collect(Collectors.toList()), d::video); break;
                case "concert": items = list(albums(null, "concert", id), a -> obj("id", a.getString("id"),
                        "name", a.optString("nameEn"), "about", a.optString("aboutEn"), "imageUrl", a.optString("imageUrl"))); break;
                case "related_artists": items = list(strs(artist.optJSONArray("_related")).stream().filter(d.artists::containsKey)
                        .map(d.artists::get).collect(Collectors.toList()), a -> clean(a)); break;
                default: continue;
            }
            if (items.getJSONArray("data").length() > 0) {
                modules.put(clean(m).put("data", items.get("data")));
            }
        }
        return obj("info", clean(artist), "data", modules, "composeCount", artistSongs(id, "_composers").size(),
                "lyricsCount", artistSongs(id, "_lyricists").size(), "arrangeCount", artistSongs(id, "_arrangers").size(),
                "produceCount", artistSongs(id, "_producers").size());
    }

    /** The modules of an upcoming concert's page: its songs, albums, videos and artists. */
    private Object upcomingConcertDetail(Req r) throws Exception {
        JSONObject concert = objs(d.root.optJSONArray("upcomingConcerts")).stream()
                .filter(c -> c.optString("id").equals(r.var("id"))).findFirst().orElseThrow(() -> new Fail(404, "Concert not found"));
        JSONObject related = concert.optJSONObject("_related");
        JSONArray modules = new JSONArray();
        for (JSONObject m : objs(d.root.optJSONArray("upcomingModules"))) {
            String kind = m.optString("moduleId");
            List<String> ids = related == null ? new ArrayList<>() : strs(related.optJSONArray(kind));
            JSONObject items;
            switch (kind) {
                case "newsong": items = list(songs(ids), d::song); break;
                case "album": items = list(ids.stream().filter(d.albums::containsKey).map(d.albums::get).collect(Collectors.toList()), d::album); break;
                case "mv": items = list(songs(ids), d::video); break;
                case "related_artists": items = list(ids.stream().filter(d.artists::containsKey).map(d.artists::get).collect(Collectors.toList()), a -> clean(a)); break;
                default: continue;
            }
            if (items.getJSONArray("data").length() > 0) {
                modules.put(clean(m).put("data", items.get("data")));
            }
        }
        return obj("data", modules);
    }

    private Object newsRelated(Req r) throws Exception {
        JSONObject related = found(d.news, r.var("id"), "News").optJSONObject("_related");
        JSONArray modules = new JSONArray();
        for (JSONObject m : objs(d.root.optJSONArray("newsModules"))) {
            String kind = m.optString("moduleId").replace("related_", "");
            List<String> ids = related == null ? new ArrayList<>() : strs(related.optJSONArray(kind));
            JSONObject items;
            switch (kind) {
                case "tracks": items = list(songs(ids), d::song); break;
                case "albums": items = list(ids.stream().filter(d.albums::containsKey).map(d.albums::get).collect(Collectors.toList()), d::album); break;
                case "playlists": items = list(ids.stream().filter(d.playlists::containsKey).map(d.playlists::get)
                        .filter(p -> d.canSee(p, r.viewer())).collect(Collectors.toList()), p -> d.playlist(p, r.viewer())); break;
                case "artists": items = list(ids.stream().filter(d.artists::containsKey).map(d.artists::get).collect(Collectors.toList()), a -> clean(a)); break;
                case "news": items = list(ids.stream().filter(d.news::containsKey).map(d.news::get).collect(Collectors.toList()), n -> clean(n)); break;
                case "websites": items = list(related == null ? new ArrayList<>() : objs(related.optJSONArray("websites")), w -> w); break;
                default: continue;
            }
            if (items.getJSONArray("data").length() > 0) {
                modules.put(clean(m).put("data", items.get("data")));
            }
        }
        return obj("data", modules);
    }

    // ---- playlists ----

    private Object memberPlaylists(Req r, String member) throws Exception {
        String viewer = r.me();
        return pager(r, playlists(p -> p.optString("_owner").equals(member) && d.canSee(p, viewer)), p -> d.playlist(p, viewer));
    }

    private Object playlistOrGroup(Req r) throws Exception {
        for (JSONObject t : objs(d.root.optJSONArray("playlistTypes"))) {
            if (t.optString("id").equals(r.var("id"))) {
                return pager(r, playlists(p -> has(p, "_groups", r.var("id")) && p.optInt("privacyType") == 1), p -> d.playlist(p, r.viewer()));
            }
        }
        return obj("data", d.playlist(visiblePlaylist(r), r.viewer()));
    }

    /** The playlist in the path, if the caller may see it (403 for someone else's private list). */
    private JSONObject visiblePlaylist(Req r) {
        JSONObject p = found(d.playlists, r.var("id"), "Playlist");
        if (!d.canSee(p, r.viewer())) {
            throw new Fail(r.viewer() == null ? 401 : 403, "This playlist is private");
        }
        return p;
    }

    /** The caller's own playlist in the path: 401 without login, 404 unknown, 403 someone else's. */
    private JSONObject ownPlaylist(Req r, String id) {
        String me = r.me();
        JSONObject p = found(d.playlists, id, "Playlist");
        if (!p.optString("_owner").equals(me)) {
            throw new Fail(403, "You can only change your own playlists");
        }
        return p;
    }

    private JSONObject ownPlaylist(Req r) {
        return ownPlaylist(r, r.var("id"));
    }

    private int visibility(Req r) {
        int v = r.num("visibility", -1);
        if (v < 0 || v > 2) {
            throw new Fail(400, "Invalid visibility");
        }
        return v;
    }

    private static JSONObject names(JSONObject o, String title, String about) throws JSONException {
        return o.put("nameEn", title).put("nameTc", title).put("nameSc", title).put("aboutEn", about).put("aboutTc", about).put("aboutSc", about);
    }

    private Object addPlaylist(Req r) throws Exception {
        String me = r.me(), title = r.need("title"), id = d.nextId("upl");
        JSONObject p = names(obj("id", id), title, r.p("about")).put("imageUrl", Data.MEDIA + "playlist2.png")
                .put("privacyType", visibility(r)).put("type", 1).put("sharingLink", "http://api.melodyhub.example/share/playlist/" + id)
                .put("updatedDate", Data.today()).put("_owner", me).put("_songs", new JSONArray());
        d.playlists.put(id, p);
        return obj("msg", "Playlist created", "data", obj("id", id));
    }

    private Object editPlaylist(Req r) throws Exception {
        JSONObject p = ownPlaylist(r);
        names(p, r.need("title"), r.p("about")).put("privacyType", visibility(r)).put("updatedDate", Data.today());
        return obj("msg", "Playlist updated");
    }

    private Object deletePlaylists(Req r) throws Exception {
        List<String> ids = Arrays.asList(r.var("ids").split(","));
        for (String id : ids) {
            ownPlaylist(r, id.trim());
        }
        for (String id : ids) {
            d.playlists.remove(id.trim());
            d.favourites.values().forEach(kinds -> kinds.getOrDefault("playlist", new ArrayList<>()).remove(id.trim()));
        }
        return obj("msg", ids.size() + " playlist(s) deleted");
    }

    private static List<String> csv(String text) {
        return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private Object addTracks(Req r) throws Exception {
        JSONObject p = ownPlaylist(r);
        List<String> current = strs(p.optJSONArray("_songs")), added = new ArrayList<>();
        for (String id : csv(r.need("songIds"))) {
            found(d.songs, id, "Song");
            if (!current.contains(id) && !added.contains(id)) {
                added.add(id);
            }
        }
        current.addAll(added);
        p.put("_songs", array(current)).put("updatedDate", Data.today());
        return obj("msg", added.size() + " song(s) added");
    }

    private Object deleteTracks(Req r) throws Exception {
        JSONObject p = ownPlaylist(r);
        List<String> current = strs(p.optJSONArray("_songs"));
        if (!current.removeAll(csv(r.need("songIds")))) {
            throw new Fail(404, "Song not in playlist");
        }
        p.put("_songs", array(current)).put("updatedDate", Data.today());
        return obj("msg", "Songs removed");
    }

    private Object reorder(Req r) throws Exception {
        JSONObject p = ownPlaylist(r);
        List<String> order = csv(r.need("songIds")), current = strs(p.optJSONArray("_songs"));
        if (order.size() != current.size() || !order.containsAll(current)) {
            throw new Fail(400, "The new order must hold exactly the playlist's songs");
        }
        p.put("_songs", array(order)).put("updatedDate", Data.today());
        return obj("msg", "Playlist reordered");
    }

    private Object comments(Req r, String kind, JSONObject target) throws Exception {
        List<JSONObject> list = d.comments.stream().filter(c -> c.optString("_target").equals(kind + ":" + target.optString("id")))
                .collect(Collectors.toList());
        Collections.reverse(list);
        return pager(r, list, d::comment);
    }

    private Object addComment(Req r, String kind, JSONObject target) throws Exception {
        String me = r.me(), text = r.need("comment"), owner = target.optString("_owner");
        d.comments.add(obj("_target", kind + ":" + target.getString("id"), "_member", me, "comment", text, "date", now()));
        if (!owner.isEmpty() && !owner.equals(me)) {
            d.notify(owner, me, "5", kind + ":" + target.getString("id"));
        }
        return obj("msg", "Comment posted");
    }

    // ---- radio ----

    private Object radioTracks(Req r) throws Exception {
        JSONObject station = found(d.radios, r.var("id"), "Station");
        String owner = station.optString("_owner");
        if (!owner.isEmpty() && !owner.equals(r.me())) {
            throw new Fail(403, "This station is private");
        }
        if (station.optInt("isLiveStream") == 1) {
            return obj("data", new JSONArray().put(d.radioInfo(station)));
        }
        List<JSONObject> tracks = songsWhere(s -> s.optInt("isVideo") == 0 && strs(station.optJSONArray("_criteria")).stream()
                .map(d.criteria::get).anyMatch(c -> c != null && (c.optString("criteriaKey").equals("genre")
                        ? c.optString("criteriaValue").equals(s.optString("genre")) : has(s, "_artists", c.optString("criteriaValue")))));
        // a station whose criteria match nothing plays the whole catalogue
        return list(tracks.isEmpty() ? newSongs(null) : tracks, d::song);
    }

    private Object mixStation(Req r) throws Exception {
        String me = r.me(), name = r.need("stationName");
        List<String> criteria = csv(r.need("criteriaIds"));
        for (String c : criteria) {
            found(d.criteria, c, "Criteria " + c);
        }
        int id = d.radios.keySet().stream().mapToInt(k -> k.matches("\\d+") ? Integer.parseInt(k) : 0).max().orElse(0) + 1;
        d.radios.put(String.valueOf(id), obj("id", String.valueOf(id), "name", name, "avatarUrl", Data.MEDIA + "radio1.png",
                "backgroundImageUrl", Data.MEDIA + "banner1.png", "type", "Private", "isLiveStream", 0, "rtmpUrl", "",
                "_owner", me, "_criteria", array(criteria)));
        return obj("msg", "Station created", "data", obj("id", id));
    }

    private JSONObject ownStation(Req r) {
        String me = r.me();
        JSONObject station = found(d.radios, r.var("id"), "Station");
        if (!station.optString("_owner").equals(me)) {
            throw new Fail(403, "You can only change your own stations");
        }
        return station;
    }

    // ---- search ----

    private static boolean matches(JSONObject o, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        for (String key : new String[] {"nameEn", "nameTc", "nameSc", "titleEn", "titleTc", "titleSc", "name"}) {
            if (!k.isEmpty() && o.optString(key).toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> matching(Collection<JSONObject> items, String keyword) {
        return items.stream().filter(o -> matches(o, keyword)).collect(Collectors.toList());
    }

    /** Songs whose name or one of whose artists' names holds the keyword. */
    private List<JSONObject> foundSongs(String keyword) {
        return songsWhere(s -> s.optInt("isVideo") == 0 && (matches(s, keyword)
                || strs(s.optJSONArray("_artists")).stream().anyMatch(a -> d.artists.containsKey(a) && matches(d.artists.get(a), keyword))));
    }

    private List<JSONObject> foundLyrics(String keyword) {
        return songsWhere(s -> s.optString("lyric").toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)));
    }

    private List<JSONObject> foundVideos(String keyword) {
        return songsWhere(s -> s.optInt("isVideo") == 1 && matches(s, keyword));
    }

    /** A track result: flat albumId / album (name) / imageUrl instead of the albums list. */
    private JSONObject searchTrack(JSONObject s) throws Exception {
        JSONObject o = d.song(s);
        o.remove("albums");
        JSONObject al = d.albums.get(s.optString("_album"));
        return o.put("albumId", al == null ? "" : al.optString("id")).put("album", Data.name(al));
    }

    private Object searchAll(Req r) throws Exception {
        String k = r.need("keyword");
        int take = r.num("take", 25) > 0 ? r.num("take", 25) : 25;
        JSONObject out = new JSONObject();
        Object[][] parts = {{"musics", foundSongs(k)}, {"artists", matching(d.artists.values(), k)},
                {"albums", matching(d.albums.values(), k)}, {"lyrics", foundLyrics(k)}, {"videos", foundVideos(k)}};
        for (Object[] part : parts) {
            @SuppressWarnings("unchecked")
            List<JSONObject> found = (List<JSONObject>) part[1];
            View<JSONObject> view = part[0].equals("artists") ? a -> clean(a) : part[0].equals("albums") ? d::album : d::song;
            out.put((String) part[0], obj("total", found.size()).put("data", list(found.subList(0, Math.min(take, found.size())), view).get("data")));
        }
        return out;
    }

    /** Speech recognition stand-in: takes the recording and answers with a name from the catalogue. */
    private Object voiceSearch(Req r) throws JSONException {
        Req.Part file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            throw new Fail(400, "No recording received");
        }
        List<JSONObject> names = new ArrayList<>(d.artists.values());
        names.addAll(songsWhere(s -> s.optInt("isVideo") == 0));
        CRC32 crc = new CRC32();
        crc.update(file.bytes);
        JSONObject pick = names.get((int) (crc.getValue() % names.size()));
        String lang = r.p("voice_lang").toLowerCase(Locale.ROOT);
        String key = lang.startsWith("en") ? "nameEn" : lang.equals("zh-cn") ? "nameSc" : "nameTc";
        return obj("data", obj("keyword", pick.optString(key)));
    }

    // ---- favourites, follow, me ----

    private Object favourites(Req r, String member) throws Exception {
        String kind = r.var("kind"), viewer = r.me();
        if (!KINDS.contains(kind)) {
            throw new Fail(404, "Unknown favourite kind");
        }
        List<JSONObject> items = d.favs(member, kind).stream().map(id -> d.item(kind, id)).filter(o -> o != null)
                .collect(Collectors.toList());
        View<JSONObject> view = kind.equals("music") ? d::song : kind.equals("album") ? d::album
                : kind.equals("artist") ? a -> clean(a) : p -> d.playlist(p, viewer);
        // No favourites of a kind is an empty first page, so the favourites page still shows that section.
        return pager(r, items, view, r.num("page", 1) <= 1);
    }

    private Object setFavourite(Req r) throws Exception {
        String me = r.me(), kind = r.var("kind"), id = r.var("id"), flag = r.var("flag");
        JSONObject item = KINDS.contains(kind) ? d.item(kind, id) : null;
        if (item == null || (kind.equals("playlist") && !d.canSee(item, me))) {
            throw new Fail(404, "Not found");
        }
        if (!flag.equals("0") && !flag.equals("1")) {
            throw new Fail(400, "Invalid flag");
        }
        List<String> favs = d.favs(me, kind);
        boolean had = favs.remove(id);
        if (flag.equals("1")) {
            favs.add(0, id);
            if (!had && !kind.equals("artist")) {
                d.cards.add(obj("_member", me, "contentType", kind, "contentId", id, "caption", Data.name(item)));
            }
        }
        return obj("msg", flag.equals("1") ? "Added to favourites" : "Removed from favourites");
    }

    private Object follow(Req r) throws Exception {
        String me = r.me(), other = found(d.members, r.var("member"), "Member").getString("id"), pair = me + ">" + other;
        if (other.equals(me)) {
            throw new Fail(400, "That is you");
        }
        switch (r.var("action")) {
            case "add":
                if (d.blocks.contains(other + ">" + me)) {
                    throw new Fail(403, "You can't follow this member");
                }
                if (!d.follows.add(pair)) {
                    throw new Fail(409, "Already following");
                }
                d.notify(other, me, "3", null);
                return obj("msg", "Following");
            case "remove":
                if (!d.follows.remove(pair)) {
                    throw new Fail(404, "Not following this member");
                }
                return obj("msg", "Unfollowed");
            case "block":
                if (!d.blocks.add(pair)) {
                    throw new Fail(409, "Already blocked");
                }
                d.follows.remove(pair);
                d.follows.remove(other + ">" + me);
                return obj("msg", "Blocked");
            case "unblock":
                if (!d.blocks.remove(pair)) {
                    throw new Fail(404, "Not blocked");
                }
                return obj("msg", "Unblocked");
            default:
                throw new Fail(404, "Unknown follow action");
        }
    }

    private Object share(Req r) throws Exception {
        String me = r.me(), kind = r.var("kind"), id = r.var("id");
        String type = kind.equals("music") ? "1" : kind.equals("album") ? "2" : kind.equals("playlist") ? "4" : kind.equals("artist") ? "8" : null;
        if (type == null || d.item(kind, id) == null) {
            throw new Fail(404, "Not found");
        }
        List<String> to = csv(r.var("members"));
        for (String m : to) {
            found(d.members, m, "Member");
            if (!d.follows.contains(m + ">" + me)) {
                throw new Fail(403, "You can only suggest to your followers");
            }
        }
        for (String m : to) {
            d.notify(m, me, type, kind + ":" + id);
        }
        return obj("msg", "Suggested to " + to.size() + " follower(s)");
    }

    private Object meInfo(Req r) throws Exception {
        String me = r.me();
        JSONObject m = d.members.get(me);
        return obj("data", obj("name", m.optString("name"), "myStatus", m.optString("myStatus"), "imageUrl", m.optString("imageUrl"),
                "paymentStatus", d.userInfo(r.account, null).optString("status"), "followerCount", d.count(d.follows, null, me),
                "followingCount", d.count(d.follows, me, null), "musicCardPager", pager(r, cards(me), d::card, true)));
    }

    private Object editMe(Req r) throws Exception {
        JSONObject m = d.members.get(r.me());
        m.put("name", r.need("name")).put("myStatus", r.p("status"));
        r.account.put("isSmcTmpUsername", 0);
        return obj("msg", "Profile updated");
    }

    private Object changePassword(Req r) throws Exception {
        r.me();
        JSONObject data = decrypt(r);
        String newPassword = data.optString("newPassword"), old = data.optString("oldPassword");
        boolean temporary = r.account.optInt("is_temp_password") == 1 || r.account.optInt("isSmcTmpPassword") == 1;
        if (newPassword.length() < 6) {
            throw new Fail(400, "The new password must have at least 6 characters");
        }
        if (old.isEmpty() ? !temporary : !passwordOk(r.account, old)) {
            throw new Fail(403, "Your current password is incorrect");
        }
        r.account.put("_password", newPassword).put("is_temp_password", 0).put("isSmcTmpPassword", 0);
        return obj("msg", "Password changed");
    }

    private Object readNotifications(Req r) throws Exception {
        JSONObject page = pager(r, notifications(r.me()), n -> n);
        for (int i = 0; i < page.getJSONArray("data").length(); i++) {
            page.getJSONArray("data").getJSONObject(i).put("read", "1");
        }
        return obj("msg", "Marked as read");
    }

    private Object playCount(Req r) throws Exception {
        String me = r.me(), song = found(d.songs, r.var("id"), "Song").getString("id"), online = r.var("online");
        if (!r.var("seconds").matches("\\d+") || !(online.equals("on") || online.equals("off"))) {
            throw new Fail(400, "Invalid play count");
        }
        record(me, song, Integer.parseInt(r.var("seconds")), online.equals("on"), now());
        return obj("msg", "Play counted");
    }

    private Object bulkPlayCount(Req r) throws Exception {
        String me = r.me();
        JSONArray counts;
        try {
            counts = new JSONArray(r.need("playcount"));
        } catch (JSONException e) {
            throw new Fail(400, "Invalid play counts");
        }
        int saved = 0;
        for (JSONObject c : objs(counts)) {
            if (c != null && d.songs.containsKey(c.optString("songId"))) {
                record(me, c.optString("songId"), c.optInt("endTime"), c.optBoolean("isOnline"), c.optString("createdAt"));
                saved++;
            }
        }
        return obj("msg", saved + " of " + counts.length() + " play counts saved");
    }

    private void record(String member, String song, int seconds, boolean online, String at) throws JSONException {
        d.plays.merge(song, 1, Integer::sum);
        d.playLog.add(obj("member", member, "songId", song, "seconds", seconds, "online", online, "at", at));
    }
}
