package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the log host (service.example /karaoke_sdk/log/upload, app.karaoke.LogUploader), which keeps
 * the log files the box uploads (in memory, for as long as the stand-ins run).
 * <ul>
 * <li>POST multipart/form-data with a part "file" (its file name and bytes): stored under that name;
 *     answers {@code {"code":0, "msg":"ok", "data":<name>}}, a part-less or non-multipart body 400.</li>
 * <li>GET: the stored files, {@code {<name>: <text>}}.</li>
 * </ul>
 */
final class LogHost implements StandIn {

    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"");

    private final Map<String, String> files = new TreeMap<>();

    @Override
    public Set<String> hosts() {
        return Set.of("service.example");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) {
        if (!StandIn.path(request).equals("/karaoke_sdk/log/upload")) return null;
        if (request.getMethod().equals("GET")) return StandIn.json(files);
        if (!request.getMethod().equals("POST")) return null;
        MediaType type = MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) return new MockResponse().setResponseCode(400);
        try (MultipartReader reader = new MultipartReader(request.getBody().clone(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher name = FILE_PART.matcher(disposition);
                if (!name.find()) continue;
                files.put(name.group(1), part.body().readString(StandardCharsets.UTF_8));
                Map<String, Object> answer = new TreeMap<>(Map.of("code", 0, "msg", "ok", "data", name.group(1)));
                return StandIn.json(answer);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(400);
    }
}
