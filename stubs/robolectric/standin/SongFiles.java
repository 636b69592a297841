package standin;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the song-file server (the media host that com.pelmezo.player.download.FileDownloader and
 * DownloadUtil download from). It serves the files of stubs/data/songs/ at media.example /song/&lt;file&gt;
 * (any query, e.g. a token, is ignored); a file it does not have falls through to 404.
 * <ul>
 * <li>POST with an {@code avinfo} query parameter (FileDownloader posts {@code url + "&avinfo"}):
 *     {@code {"format":{size, format_name, format_long_name, duration, bit_rate, start_time, nb_streams,
 *     nb_programs, probe_score}}}, the fields AvInfo reads, from the file (duration and bit rate from a
 *     WAV header, else left out).</li>
 * <li>GET: the file, with {@code ETag} (from its MD5), {@code Content-Length} and {@code Accept-Ranges};
 *     {@code Range: bytes=N-} or {@code bytes=N-M} ⇒ 206 with that part and {@code Content-Range};
 *     a range past the end ⇒ 416.</li>
 * <li>HEAD: the GET's status and headers, no body (DownloadUtil asks with a Range whether it may resume).</li>
 * </ul>
 */
final class SongFiles implements StandIn {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Map<String, byte[]> files = new HashMap<>();

    @Override
    public Set<String> hosts() {
        return Set.of("media.example");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) {
        String path = StandIn.path(request);
        if (!path.startsWith("/song/")) return null;
        byte[] file = files.computeIfAbsent(path.substring("/song/".length()), name -> StandIn.bytes("songs", name));
        if (file == null) return null;
        HttpUrl url = request.getRequestUrl();
        switch (request.getMethod()) {
            case "POST":
                return url != null && url.queryParameterNames().contains("avinfo") ? avInfo(file) : null;
            case "GET":
                return part(file, request.getHeader("Range"), true);
            case "HEAD":
                return part(file, request.getHeader("Range"), false);
            default:
                return null;
        }
    }

    /** The whole file (200) or the asked range (206), with or without the body. */
    private static MockResponse part(byte[] file, String range, boolean withBody) {
        int from = 0;
        int to = file.length - 1;
        MockResponse response = new MockResponse().setHeader("ETag", etag(file)).setHeader("Accept-Ranges", "bytes");
        if (range != null) {
            Matcher matcher = RANGE.matcher(range.trim());
            if (!matcher.matches() || Long.parseLong(matcher.group(1)) >= file.length) {
                return response.setResponseCode(416).setHeader("Content-Range", "bytes */" + file.length);
            }
            from = Integer.parseInt(matcher.group(1));
            if (!matcher.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(matcher.group(2)));
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        int length = to + 1 - from;
        if (withBody) return response.setBody(new Buffer().write(file, from, length));
        return response.setBody("").setHeader("Content-Length", length); // HEAD: the length, no body
    }

    private static MockResponse avInfo(byte[] file) {
        JsonObject format = new JsonObject();
        format.addProperty("size", String.valueOf(file.length));
        format.addProperty("nb_streams", 1);
        format.addProperty("nb_programs", 0);
        format.addProperty("start_time", "0.000000");
        ByteBuffer wav = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (file.length > 44 && new String(file, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(file, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            double seconds = (double) (file.length - 44) / wav.getInt(28); // data bytes / byte rate
            format.addProperty("format_name", "wav");
            format.addProperty("format_long_name", "WAV / WAVE (Waveform Audio)");
            format.addProperty("duration", String.format(Locale.ROOT, "%.6f", seconds));
            format.addProperty("bit_rate", String.valueOf(Math.round(file.length * 8 / seconds)));
            format.addProperty("probe_score", 99);
        }
        JsonObject body = new JsonObject();
        body.add("format", format);
        return StandIn.json(body);
    }

    private static String etag(byte[] file) {
        try {
            return '"' + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(file)) + '"';
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
