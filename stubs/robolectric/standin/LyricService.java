package standin;

import com.google.gson.JsonObject;

import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the lyrics service (URLConstant.BASE_URL_LYRIC, lyric.service.vendor-b.example), which
 * hands out the lyric rule file (com.pelmezo.ktv.player.helper.LyricsHelper.loadLyricsNewRules).
 * <ul>
 * <li>/MusicService.aspx?op=getallmusicfile (LyricsHelper adds depot, musictype, linkzip, not checked):
 *     {@code {"code":0, "msg":"OK", "result":"<URL of the rule file>"}}, the LyricRuleInfo LyricsHelper
 *     reads (it needs msg "OK" and the URL in result).</li>
 * <li>/lyrics/&lt;file&gt;: the files of stubs/data/lyrics/ as text (the query LyricsHelper's client adds
 *     to every request is ignored); the rule file is {@value #RULE_FILE}.</li>
 * </ul>
 */
final class LyricService implements StandIn {

    static final String RULE_FILE = "lyric_rule.txt";

    @Override
    public Set<String> hosts() {
        return Set.of("lyric.service.vendor-b.example");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String path = StandIn.path(request);
        if (path.equals("/MusicService.aspx")) {
            if (!StandIn.param(request, "op").equalsIgnoreCase("getallmusicfile")) return null;
            HttpUrl url = request.getRequestUrl();
            JsonObject body = new JsonObject();
            body.addProperty("code", 0);
            body.addProperty("msg", "OK");
            body.addProperty("result", (url == null ? "https" : url.scheme()) + "://" + request.getHeader("Host")
                    + "/lyrics/" + RULE_FILE);
            return StandIn.json(body);
        }
        if (!path.startsWith("/lyrics/")) return null;
        byte[] file = StandIn.bytes("lyrics", path.substring("/lyrics/".length()));
        return file == null ? null : new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody(new Buffer().write(file));
    }
}
