package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the song service (catalogue, singers, categories, ranks, song info, likes and playlist).
 * Each answer is computed from stubs/data/catalogue.json and the request's parameters; likes and the
 * playlist are kept in memory for as long as the stand-ins run. The token parameter is not checked
 * (the licence server refuses, so the app has none). Answers carry the fields, under the names, that the
 * callers read (README "Stand-in servers"):
 * <ul>
 * <li>/kcloud/getmusics (VoiceSearchPopup; the song lists): {@code data.mediainfo{total, list[song]}}</li>
 * <li>/kcloud/getsingerlist_new (SingerPanel): {@code data.actorinfo{total, list[{singerId, singerName, actor_pic}]}}</li>
 * <li>/vodc/song/topics (SecondFragment): {@code data[{id, name, img}]}</li>
 * <li>/vodc/topic/songlist?topicId (CategoryListController): {@code data[{id, name, img}]}, the topic's categories</li>
 * <li>/apollo/module/modulelist?id=group (SecondFragment): {@code data.list[{id, name, moduleId, moduleName, img}]}</li>
 * <li>/apollo/module/songlist?id=module (VideoPlayerManager; the rank lists): {@code data{total, list[song]}}</li>
 * <li>/MusicService.aspx?op=getmusicinfobynos&nos= (VideoPlayerManager, SongDownloadManager):
 *     {@code result.matches[{Music_No, Music_Name, Music_Singer, Music_ZTrack}]}, {@code result} null when no number is known</li>
 * <li>/karaoke_sdk/t/like/set?option=0|1|2 (LicenseFlow, VideoPlayer),
 *     /karaoke_sdk/t/plist/set (VideoPlayerManager): stored in memory</li>
 * </ul>
 * A song is {@code {songId, songName, singerName, singerId, zTrack, is_vip, isFree, initial, language}}
 * (the names com.pelmezo.ktvplayer.common.SongItem reads).
 * Song queries take: {@code word} (pinyin-initials prefix, or part of the song or singer name, or the song
 * number), {@code singerId}, {@code categoryId} (a category or tag id), {@code id}/{@code moduleId}
 * (a module's id or name), {@code language}, {@code page} (from 1), {@code size}.
 */
final class SongService implements StandIn {

    private final JsonArray songs;
    private final JsonArray singers;
    private final JsonArray topics;
    private final JsonArray categories;
    private final JsonArray modules;
    private final Map<Integer, JsonObject> likes = new LinkedHashMap<>();
    private JsonArray playlist = new JsonArray();

    SongService() {
        JsonObject data = StandIn.data("catalogue.json").getAsJsonObject();
        songs = data.getAsJsonArray("songs");
        singers = data.getAsJsonArray("singers");
        topics = data.getAsJsonArray("topics");
        categories = data.getAsJsonArray("categories");
        modules = data.getAsJsonArray("modules");
    }

    @Override
    public Set<String> hosts() {
        return Set.of("api.songservice.example", "songs.service.example", "media.example", "service.example",
                "api.songs.example", "api.songvendor.example");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) {
        switch (StandIn.path(request)) {
            case "/kcloud/getmusics":
                return ok("mediainfo", page(request, findSongs(request)));
            case "/kcloud/getsingerlist_new":
                return ok("actorinfo", page(request, findSingers(request)));
            case "/vodc/song/topics":
                return ok(tiles(topics, topic -> true));
            case "/vodc/topic/songlist": {
                String topicId = StandIn.param(request, "topicId");
                return ok(tiles(categories, category -> string(category, "topicId").equals(topicId)));
            }
            case "/apollo/module/modulelist": {
                String group = StandIn.param(request, "id");
                JsonObject data = new JsonObject();
                data.add("list", tiles(modules, module -> string(module, "group").equals(group)));
                return ok(data);
            }
            case "/apollo/module/songlist":
                return ok(page(request, findSongs(request)));
            case "/MusicService.aspx":
                return "getmusicinfobynos".equalsIgnoreCase(StandIn.param(request, "op")) ? musicInfo(request) : null;
            case "/karaoke_sdk/t/like/set":
                return setLikes(request);
            case "/karaoke_sdk/t/plist/set":
                return setPlaylist(request);
            default:
                return null;
        }
    }

    // ---- songs

    private List<JsonObject> findSongs(RecordedRequest request) {
        String word = StandIn.param(request, "word");
        String singerId = StandIn.param(request, "singerId");
        String categoryId = StandIn.param(request, "categoryId");
        String language = StandIn.param(request, "language");
        String moduleKey = StandIn.param(request, "moduleId");
        if (moduleKey.isEmpty() || moduleKey.equals("0")) moduleKey = StandIn.param(request, "id");

        List<JsonObject> found = new ArrayList<>();
        JsonObject module = moduleKey.isEmpty() || moduleKey.equals("0") ? null : module(moduleKey);
        if (module != null && module.has("songs")) { // a rank or named list: its songs, in its order
            for (JsonElement number : module.getAsJsonArray("songs")) {
                JsonObject song = song(number.getAsInt());
                if (song != null) found.add(song);
            }
        } else {
            songs.forEach(song -> found.add(song.getAsJsonObject()));
            if (module != null && bool(module, "free")) found.removeIf(song -> !bool(song, "isFree"));
            if (module == null && !moduleKey.isEmpty() && !moduleKey.equals("0") && categoryId.isEmpty()) {
                categoryId = moduleKey; // apollo/module/songlist?id=<category id or name>
            }
        }
        if (!categoryId.isEmpty() && !categoryId.equals("0")) {
            String category = categoryId(categoryId);
            found.removeIf(song -> !contains(song.getAsJsonArray("categories"), category));
        }
        if (!singerId.isEmpty() && !singerId.equals("0")) {
            found.removeIf(song -> !contains(song.getAsJsonArray("singerIds"), singerId));
        }
        if (!language.isEmpty()) found.removeIf(song -> !string(song, "language").equals(language));
        if (!word.isEmpty()) found.removeIf(song -> !matches(song, word));

        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject song : found) answers.add(songAnswer(song));
        return answers;
    }

    /** Pinyin-initials prefix, part of the song or singer name, or the song number's start. */
    private static boolean matches(JsonObject song, String word) {
        String upper = word.toUpperCase(Locale.ROOT);
        return string(song, "initial").toUpperCase(Locale.ROOT).startsWith(upper)
                || string(song, "songName").toUpperCase(Locale.ROOT).contains(upper)
                || string(song, "singerName").toUpperCase(Locale.ROOT).contains(upper)
                || string(song, "songId").startsWith(word);
    }

    private static JsonObject songAnswer(JsonObject song) {
        JsonObject answer = new JsonObject();
        for (String field : new String[] {"songId", "songName", "singerName", "zTrack", "is_vip", "isFree",
                "initial", "language"}) {
            answer.add(field, song.get(field));
        }
        JsonArray singerIds = song.getAsJsonArray("singerIds");
        answer.add("singerId", singerIds == null || singerIds.isEmpty() ? JsonNull.INSTANCE : singerIds.get(0));
        return answer;
    }

    private JsonObject song(int number) {
        for (JsonElement song : songs) {
            if (song.getAsJsonObject().get("songId").getAsInt() == number) return song.getAsJsonObject();
        }
        return null;
    }

    private JsonObject module(String key) {
        for (JsonElement element : modules) {
            JsonObject module = element.getAsJsonObject();
            if (string(module, "moduleId").equals(key) || string(module, "moduleName").equals(key)
                    || string(module, "name").equals(key)) {
                return module;
            }
        }
        return null;
    }

    /** A category's id from its id or name. */
    private String categoryId(String key) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (string(category, "name").equals(key)) return string(category, "id");
        }
        return key;
    }

    /** getmusicinfobynos: the known numbers of {@code nos} (comma-separated) as matches, else result null. */
    private MockResponse musicInfo(RecordedRequest request) {
        JsonArray matches = new JsonArray();
        for (String no : StandIn.param(request, "nos").split(",")) {
            JsonObject song;
            try {
                song = song(Integer.parseInt(no.trim()));
            } catch (NumberFormatException e) {
                song = null;
            }
            if (song == null) continue;
            JsonObject match = new JsonObject();
            match.add("Music_No", song.get("songId"));
            match.add("Music_Name", song.get("songName"));
            match.add("Music_Singer", song.get("singerName"));
            match.add("Music_ZTrack", song.get("zTrack"));
            matches.add(match);
        }
        JsonObject body = new JsonObject();
        if (matches.isEmpty()) {
            body.add("result", JsonNull.INSTANCE);
        } else {
            JsonObject result = new JsonObject();
            result.add("matches", matches);
            body.add("result", result);
        }
        return StandIn.json(body);
    }

    // ---- singers, topics, categories, modules

    private List<JsonObject> findSingers(RecordedRequest request) {
        String word = StandIn.param(request, "word").toUpperCase(Locale.ROOT);
        String tab = StandIn.param(request, "tp");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : singers) {
            JsonObject singer = element.getAsJsonObject();
            if (!tab.isEmpty() && !tab.equals("全部") && !string(singer, "tp").equals(tab)) continue;
            if (!word.isEmpty() && !string(singer, "initial").toUpperCase(Locale.ROOT).startsWith(word)
                    && !string(singer, "singerName").toUpperCase(Locale.ROOT).contains(word)) continue;
            JsonObject answer = new JsonObject();
            answer.add("singerId", singer.get("singerId"));
            answer.add("singerName", singer.get("singerName"));
            answer.add("actor_pic", singer.get("actor_pic"));
            found.add(answer);
        }
        return found;
    }

    /** The entries that pass {@code keep}, without the stand-in's own fields (songs, group, topicId, free). */
    private static JsonArray tiles(JsonArray entries, Predicate<JsonObject> keep) {
        JsonArray tiles = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (!keep.test(entry)) continue;
            JsonObject tile = entry.deepCopy();
            for (String own : new String[] {"songs", "group", "topicId", "free"}) tile.remove(own);
            tiles.add(tile);
        }
        return tiles;
    }

    // ---- likes and playlist (in memory)

    /** option 0: the whole list (JSON array) replaces the likes; 1: add one (object); 2: remove one. */
    private MockResponse setLikes(RecordedRequest request) {
        String option = StandIn.param(request, "option");
        JsonElement body;
        try {
            body = JsonParser.parseString(StandIn.body(request));
        } catch (RuntimeException e) {
            return error("body is not JSON");
        }
        if (option.equals("0") && body.isJsonArray()) {
            likes.clear();
            body.getAsJsonArray().forEach(item -> like(item.getAsJsonObject()));
        } else if (option.equals("1") && body.isJsonObject()) {
            like(body.getAsJsonObject());
        } else if (option.equals("2") && body.isJsonObject()) {
            likes.remove(body.getAsJsonObject().get("songId").getAsInt());
        } else {
            return error("option " + option + " with this body is not known");
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", likes.size());
        return ok(data);
    }

    private void like(JsonObject song) {
        likes.put(song.get("songId").getAsInt(), song);
    }

    /** Body {"plist": [{songName, singerName, songid, path, zTrack}]}: replaces the stored playlist. */
    private MockResponse setPlaylist(RecordedRequest request) {
        JsonElement body;
        try {
            body = JsonParser.parseString(StandIn.body(request));
        } catch (RuntimeException e) {
            return error("body is not JSON");
        }
        if (!body.isJsonObject() || !body.getAsJsonObject().has("plist")) return error("no plist");
        playlist = body.getAsJsonObject().getAsJsonArray("plist");
        JsonObject data = new JsonObject();
        data.addProperty("total", playlist.size());
        return ok(data);
    }

    // ---- answers

    /** {@code {total, list}} of the page {@code page} (from 1) of {@code size} entries (default 20). */
    private static JsonObject page(RecordedRequest request, List<JsonObject> all) {
        int page = Math.max(1, number(StandIn.param(request, "page"), 1));
        int size = Math.max(1, number(StandIn.param(request, "size"), 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("total", all.size());
        result.add("list", list);
        return result;
    }

    private static MockResponse ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", "ok");
        body.add("data", data);
        return StandIn.json(body);
    }

    private static MockResponse ok(String name, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(name, value);
        return ok(data);
    }

    private static MockResponse error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.addProperty("msg", message);
        return StandIn.json(body).setResponseCode(400);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static boolean contains(JsonArray values, String value) {
        if (values == null) return false;
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) return true;
        }
        return false;
    }
}
