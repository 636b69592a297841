package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** One stand-in service: the host names it serves and its answers ({@link StandIns} runs them). */
public interface StandIn {

    Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The host names (as in stubs/hosts) whose requests this stand-in sees. */
    Set<String> hosts();

    /** The answer to {@code request}, or null when this stand-in does not serve its path. */
    MockResponse answer(RecordedRequest request);

    /** The request's host name, from its Host header (the server itself listens on 127.0.0.1). */
    static String host(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host == null) return "";
        int colon = host.lastIndexOf(':');
        return (colon > 0 ? host.substring(0, colon) : host).toLowerCase();
    }

    /** The request's path without the query. */
    static String path(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        return url == null ? "" : url.encodedPath();
    }

    /** A query parameter, decoded; "" when absent. */
    static String param(RecordedRequest request, String name) {
        HttpUrl url = request.getRequestUrl();
        String value = url == null ? null : url.queryParameter(name);
        return value == null ? "" : value.trim();
    }

    /** The request body as text. */
    static String body(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    /** A 200 answer carrying {@code value} as JSON. */
    static MockResponse json(Object value) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(value));
    }

    /** A JSON data file of stubs/data (the directory is -Dstandin.data, set in pom.xml's argLine). */
    static JsonElement data(String name) {
        Path file = dataFile(name);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + file.toAbsolutePath(), e);
        }
    }

    /** The bytes of a file of stubs/data ({@code dir/name}), or null when there is no such plain file name. */
    static byte[] bytes(String dir, String name) {
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*")) return null;
        Path file = dataFile(dir).resolve(name);
        try {
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + file.toAbsolutePath(), e);
        }
    }

    private static Path dataFile(String name) {
        return Path.of(System.getProperty("standin.data", "stubs/data"), name);
    }
}
