package standin;

import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the scores host (app.score.ScoreDownloader, scores.example), which serves each song's
 * reference pitch file: /yzwj/&lt;dir&gt;/new_&lt;songNo&gt;.txt → the file of that name in stubs/data/scores/
 * as text, with its length; a song it lacks falls through to 404.
 */
final class ScoreFiles implements StandIn {

    @Override
    public Set<String> hosts() {
        return Set.of("scores.example");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String path = StandIn.path(request);
        if (!path.startsWith("/yzwj/")) return null;
        byte[] file = StandIn.bytes("scores", path.substring(path.lastIndexOf('/') + 1));
        return file == null ? null : new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody(new Buffer().write(file));
    }
}
