// Stand-in for the app's back end: the catalogue from stubs/server/data.json, the state that calls change, and the JSON views.
package com.zensavia.stub.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue (data.json) and everything the calls change, kept in memory while the server runs.
 * Stored objects keep the app's JSON keys; keys that start with "_" are the stand-in's own links
 * (owner, album, artists, ...) and are left out of every reply by {@link #clean}.
 * Callers hold the instance's lock.
 */
final class Data {

    static final String MEDIA = "http://api.melodyhub.example/media/";
    static final String UPLOAD = "http://api.melodyhub.example/upload/";

    final File dir;
    final JSONObject root;
    final Map<String, JSONObject> artists, albums, songs, genres, news, playlists, radios, members, charts, criteria;
    final List<JSONObject> accounts, comments, notifications, cards;
    /** token -> account */
    final Map<String, JSONObject> tokens = new HashMap<>();
    /** memberId -> kind (music, album, artist, playlist) -> ids, newest first */
    final Map<String, Map<String, List<String>>> favourites = new HashMap<>();
    /** "a>b": a follows b / a blocked b */
    final Set<String> follows = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
    /** songId -> plays reported through the play-count calls */
    final Map<String, Integer> plays = new HashMap<>();
    final List<JSONObject> playLog = new ArrayList<>();
    final Map<String, Req.Part> uploads = new HashMap<>();
    private int seq = 100;

    Data(File dir) throws Exception {
        this.dir = dir;
        root = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        artists = byId("artists");
        albums = byId("albums");
        songs = byId("songs");
        genres = byId("genres");
        news = byId("news");
        playlists = byId("playlists");
        radios = byId("radios");
        members = byId("members");
        charts = byId("charts");
        criteria = new LinkedHashMap<>();
        for (JSONObject parent : objs(root.optJSONArray("criteria"))) {
            for (JSONObject child : objs(parent.optJSONArray("children"))) {
                criteria.put(child.getString("id"), child);
            }
        }
        accounts = objs(root.optJSONArray("accounts"));
        comments = objs(root.optJSONArray("comments"));
        notifications = objs(root.optJSONArray("notifications"));
        cards = objs(root.optJSONArray("musicCards"));
        for (JSONArray pair : arrays(root.optJSONArray("follows"))) {
            follows.add(pair.getString(0) + ">" + pair.getString(1));
        }
        JSONObject favs = root.optJSONObject("favourites");
        for (Iterator<String> it = favs == null ? new ArrayList<String>().iterator() : favs.keys(); it.hasNext(); ) {
            String member = it.next();
            JSONObject kinds = favs.getJSONObject(member);
            for (Iterator<String> k = kinds.keys(); k.hasNext(); ) {
                String kind = k.next();
                favs(member, kind).addAll(strs(kinds.getJSONArray(kind)));
            }
        }
    }

    private Map<String, JSONObject> byId(String key) throws JSONException {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (JSONObject o : objs(root.optJSONArray(key))) {
            map.put(o.getString("id"), o);
        }
        return map;
    }

    // ---- small JSON helpers ----

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    static List<JSONArray> arrays(JSONArray a) {
        List<JSONArray> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optJSONArray(i));
        }
        return list;
    }

    static List<String> strs(JSONArray a) {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optString(i));
        }
        return list;
    }

    static JSONArray array(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    /** A copy without the stand-in's own "_" keys. */
    static JSONObject clean(JSONObject o) throws JSONException {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) {
                c.put(k, o.get(k));
            }
        }
        return c;
    }

    static String name(JSONObject o) {
        return o == null ? "" : o.has("nameEn") ? o.optString("nameEn") : o.has("titleEn") ? o.optString("titleEn") : o.optString("name");
    }

    static String time(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String now() {
        return time("yyyy/MM/dd HH:mm:ss", System.currentTimeMillis());
    }

    static String today() {
        return time("yyyy-MM-dd", System.currentTimeMillis());
    }

    static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---- state look-ups ----

    List<String> favs(String member, String kind) {
        return favourites.computeIfAbsent(member, m -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The catalogue object a favourite, share, card or notification kind points at. */
    JSONObject item(String kind, String id) {
        switch (kind) {
            case "music": case "song": return songs.get(id);
            case "album": return albums.get(id);
            case "artist": return artists.get(id);
            case "playlist": return playlists.get(id);
            default: return null;
        }
    }

    JSONObject account(String username) {
        for (JSONObject a : accounts) {
            if (a.optString("_username").equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    JSONObject accountOf(String memberId) {
        for (JSONObject a : accounts) {
            if (a.optString("_memberId").equals(memberId)) {
                return a;
            }
        }
        return null;
    }

    int count(Collection<String> pairs, String prefix, String suffix) {
        int n = 0;
        for (String p : pairs) {
            if ((prefix == null || p.startsWith(prefix + ">")) && (suffix == null || p.endsWith(">" + suffix))) {
                n++;
            }
        }
        return n;
    }

    int commentCount(String target) {
        int n = 0;
        for (JSONObject c : comments) {
            n += c.optString("_target").equals(target) ? 1 : 0;
        }
        return n;
    }

    int popularity(JSONObject song) {
        return song.optInt("_plays") + plays.getOrDefault(song.optString("id"), 0);
    }

    /** Whether the viewer may see the playlist: public, its owner, or a follower for followers-only. */
    boolean canSee(JSONObject p, String viewer) {
        String owner = p.optString("_owner");
        int privacy = p.optInt("privacyType");
        return privacy == 1 || owner.equals(viewer) || (privacy == 2 && follows.contains(viewer + ">" + owner));
    }

    // ---- views: the JSON the app parses ----

    JSONArray artistList(JSONArray ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : strs(ids)) {
            if (artists.containsKey(id)) {
                a.put(clean(artists.get(id)));
            }
        }
        return a;
    }

    JSONObject artistInfo(JSONObject a) throws JSONException {
        String id = a.getString("id");
        int tracks = 0, albumCount = 0, fans = 0;
        for (JSONObject s : songs.values()) {
            tracks += s.optInt("isVideo") == 0 && strs(s.optJSONArray("_artists")).contains(id) ? 1 : 0;
        }
        for (JSONObject al : albums.values()) {
            albumCount += strs(al.optJSONArray("_artists")).contains(id) ? 1 : 0;
        }
        for (Map<String, List<String>> kinds : favourites.values()) {
            fans += kinds.getOrDefault("artist", new ArrayList<>()).contains(id) ? 1 : 0;
        }
        return clean(a).put("followerCount", fans).put("numOfTracks", tracks).put("numOfAlbums", albumCount);
    }

    JSONObject album(JSONObject al) throws JSONException {
        return clean(al).put("artists", artistList(al.optJSONArray("_artists")))
                .put("commentCount", commentCount("album:" + al.getString("id")));
    }

    String songImage(JSONObject s) {
        JSONObject al = albums.get(s.optString("_album"));
        return s.has("imageUrl") ? s.optString("imageUrl") : al == null ? "" : al.optString("imageUrl");
    }

    JSONObject song(JSONObject s) throws JSONException {
        JSONObject c = clean(s).put("artists", artistList(s.optJSONArray("_artists")))
                .put("imageUrl", songImage(s)).put("imageHQUrl", songImage(s));
        JSONObject al = albums.get(s.optString("_album"));
        c.put("albums", al == null ? new JSONArray() : new JSONArray().put(album(al)));
        return c;
    }

    JSONObject songDetail(JSONObject s) throws JSONException {
        JSONObject c = song(s);
        for (String role : new String[] {"producers", "lyricists", "composers", "arrangers"}) {
            c.put(role, artistList(s.optJSONArray("_" + role)));
        }
        JSONArray mv = new JSONArray();
        for (String id : strs(s.optJSONArray("_relatedMV"))) {
            if (songs.containsKey(id)) {
                mv.put(song(songs.get(id)));
            }
        }
        JSONArray timed = s.optJSONArray("_timed");
        return c.put("relatedMV", mv).put("lyricWithTimestamp", timed == null ? new JSONArray() : timed);
    }

    /** A video song as the app's Video: the song's file is the video URL. */
    JSONObject video(JSONObject s) throws JSONException {
        JSONObject al = albums.get(s.optString("_album"));
        return obj("id", s.getString("id"), "nameEn", s.optString("nameEn"), "nameTc", s.optString("nameTc"),
                "nameSc", s.optString("nameSc"), "imageUrl", songImage(s), "videoUrl", s.optString("songUrl"),
                "albumName", name(al), "artists", artistList(s.optJSONArray("_artists")));
    }

    JSONObject playlist(JSONObject p, String viewer) throws JSONException {
        String id = p.getString("id");
        JSONObject owner = members.get(p.optString("_owner"));
        int subscribers = 0;
        for (Map<String, List<String>> kinds : favourites.values()) {
            subscribers += kinds.getOrDefault("playlist", new ArrayList<>()).contains(id) ? 1 : 0;
        }
        return clean(p).put("ownerName", owner == null ? p.optString("_ownerName") : owner.optString("name"))
                .put("memberImageUrl", owner == null ? null : owner.optString("imageUrl"))
                .put("musicCount", strs(p.optJSONArray("_songs")).size()).put("commentCount", commentCount("playlist:" + id))
                .put("subscriberCount", subscribers)
                .put("isSubscribed", viewer != null && favs(viewer, "playlist").contains(id) ? 1 : 0);
    }

    JSONObject member(JSONObject m, String viewer) throws JSONException {
        String id = m.getString("id");
        return obj("id", id, "name", m.optString("name"), "imageUrl", m.optString("imageUrl"),
                "isFollowing", follows.contains(viewer + ">" + id) ? 1 : 0, "isBlocked", blocks.contains(viewer + ">" + id) ? 1 : 0);
    }

    JSONObject memberDetail(JSONObject m, String viewer) throws JSONException {
        String id = m.getString("id");
        JSONObject account = accountOf(id);
        return obj("id", id, "name", m.optString("name"), "imageUrl", m.optString("imageUrl"),
                "descriptionEn", m.optString("descriptionEn"), "descriptionTc", m.optString("descriptionTc"),
                "descriptionSc", m.optString("descriptionSc"), "followerCount", count(follows, null, id),
                "followingCount", count(follows, id, null), "isBan", blocks.contains(viewer + ">" + id) ? 1 : 0,
                "paymentStatus", account == null ? "" : userInfo(account, null).optString("status"),
                "isFollowing", follows.contains(viewer + ">" + id) ? 1 : 0);
    }

    JSONObject comment(JSONObject c) throws JSONException {
        JSONObject m = members.get(c.optString("_member"));
        return obj("memberId", c.optString("_member"), "username", m == null ? "" : m.optString("name"),
                "imageUrl", m == null ? "" : m.optString("imageUrl"), "comment", c.optString("comment"), "date", c.optString("date"));
    }

    JSONObject radio(JSONObject r) throws JSONException {
        return clean(r);
    }

    JSONObject radioInfo(JSONObject r) throws JSONException {
        return obj("id", r.getString("id"), "nameEn", r.optString("name"), "nameTc", r.optString("name"), "nameSc", r.optString("name"),
                "status", "live", "imageUrl", r.optString("avatarUrl"), "imageHQUrl", r.optString("backgroundImageUrl"),
                "songUrl", r.optString("rtmpUrl"), "songHQUrl", r.optString("rtmpUrl"), "isFree", 1, "isHQ", 0, "isVideo", 0,
                "isNew", 0, "album", new JSONArray(), "artists", new JSONArray());
    }

    /** "zensavia://open?type=album&id=al1" for a "kind:id" target. */
    static String deepLink(String kind, String id) {
        return "zensavia://open?type=" + kind + "&id=" + id;
    }

    JSONObject notification(JSONObject n) throws JSONException {
        JSONObject from = members.get(n.optString("_from")), to = members.get(n.optString("_to"));
        String[] target = n.optString("_object").split(":", 2);
        JSONObject object = target.length == 2 ? item(target[0], target[1]) : null;
        String image = object == null ? "" : object.has("imageUrl") ? object.optString("imageUrl") : songImage(object);
        String link = object != null ? deepLink(target[0], target[1]) : deepLink("user", n.optString("_from"));
        String[] verbs = {"", "shared a song with you", "shared an album with you", "started following you",
                "shared a playlist with you", "commented on your playlist", "commented on your album", "commented on your song",
                "shared an artist with you"};
        int type = Integer.parseInt(n.optString("type", "0"));
        // The app shows the sender's name before the message, so the message starts with the verb.
        String message = (type > 0 && type < verbs.length ? verbs[type] : "") + (object == null ? "" : ": " + name(object));
        JSONObject content = obj("from", user(from), "to", user(to), "object", obj("imageUrl", image, "name", name(object)), "message", message);
        return obj("type", n.optString("type"), "read", n.optString("read"), "createdAt", n.optString("createdAt"),
                "deepLink", link, "content", content);
    }

    private static JSONObject user(JSONObject m) throws JSONException {
        return obj("imageUrl", m == null ? "" : m.optString("imageUrl"), "username", m == null ? "" : m.optString("name"));
    }

    void notify(String to, String from, String type, String object) throws JSONException {
        JSONObject n = obj("_to", to, "_from", from, "type", type, "read", "0", "createdAt", now());
        if (object != null) {
            n.put("_object", object);
        }
        notifications.add(n);
    }

    JSONObject card(JSONObject c) throws JSONException {
        String kind = c.optString("contentType"), id = c.optString("contentId");
        JSONObject it = item(kind, id);
        JSONObject out = obj("caption", c.optString("caption"), "contentType", kind, "contentId", id,
                "imageUrl", it == null ? "" : kind.equals("music") ? songImage(it) : it.optString("imageUrl"),
                "sharingLink", it == null ? "" : it.optString("sharingLink"));
        if (it != null) {
            out.put(kind, kind.equals("music") ? song(it) : kind.equals("album") ? album(it) : clean(it));
        }
        return out;
    }

    /** The login reply's UserInfo: the defaults, the account's own values, its member and the token. */
    JSONObject userInfo(JSONObject account, String token) throws JSONException {
        JSONObject u = clean(root.getJSONObject("accountDefaults"));
        JSONObject own = clean(account);
        for (Iterator<String> it = own.keys(); it.hasNext(); ) {
            String k = it.next();
            u.put(k, own.get(k));
        }
        JSONObject m = members.get(account.optString("_memberId"));
        return u.put("member_id", m.getString("id")).put("member_email", account.optString("_username"))
                .put("member_name", m.optString("name")).put("imageUrl", m.optString("imageUrl"))
                .put("description", m.optString("descriptionEn")).put("token", token);
    }
}
