package standin;

import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the server of the app's update packages (the APK URL that vod_update names, which
 * UpdatePopup downloads): service.example /apk/&lt;file&gt; serves the files of stubs/data/apk/. Each file is
 * named by the MD5 of its bytes, as UpdatePopup checks it; a file it does not have falls through to 404.
 */
final class AppUpdates implements StandIn {

    @Override
    public Set<String> hosts() {
        return Set.of("service.example");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String path = StandIn.path(request);
        if (!path.startsWith("/apk/")) return null;
        byte[] file = StandIn.bytes("apk", path.substring("/apk/".length()));
        return file == null ? null : new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(file));
    }
}
