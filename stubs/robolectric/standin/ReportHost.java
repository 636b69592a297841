package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the event-report host (URLConstant.LOG_EVENT_URL, log5.vendor-a.example /car/event), to which
 * com.pelmezo.ktv.ErrorReporter posts its batches (common parameters in the query, the events as a JSON
 * array in the body). It keeps them in memory for as long as the stand-ins run.
 * <ul>
 * <li>POST: stores {@code {"params":{<query>}, "events":[<body>]}}; answers 200 without a body, a body that
 *     is no JSON array 400.</li>
 * <li>GET: the stored batches, oldest first.</li>
 * </ul>
 */
final class ReportHost implements StandIn {

    private final JsonArray batches = new JsonArray();

    @Override
    public Set<String> hosts() {
        return Set.of("log5.vendor-a.example");
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) {
        if (!StandIn.path(request).equals("/car/event")) return null;
        if (request.getMethod().equals("GET")) return StandIn.json(batches);
        if (!request.getMethod().equals("POST")) return null;
        JsonElement events;
        try {
            events = JsonParser.parseString(StandIn.body(request));
        } catch (RuntimeException e) {
            events = null;
        }
        if (events == null || !events.isJsonArray()) return new MockResponse().setResponseCode(400);
        JsonObject params = new JsonObject();
        HttpUrl url = request.getRequestUrl();
        if (url != null) {
            for (String name : url.queryParameterNames()) params.addProperty(name, url.queryParameter(name));
        }
        JsonObject batch = new JsonObject();
        batch.add("params", params);
        batch.add("events", events);
        batches.add(batch);
        return new MockResponse();
    }
}
