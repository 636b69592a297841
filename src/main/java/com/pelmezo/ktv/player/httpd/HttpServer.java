/*
 * Runs a single NanoHTTPD server on all IPv4 interfaces at port 8192 and routes each request by
 * the first segment of its path. The constructor registers handler classes under their ApiPath
 * names. serve splits the URI, calls the matching handler or falls back to ApiDispatcher, and both
 * routes write into one result map. Unless a handler returns its own Response, that map is sent
 * back as JSON, and an ApiException becomes error fields in it.
 */
package com.pelmezo.ktv.player.httpd;

import android.util.Log;

import com.pelmezo.ktv.ApiHandler;
import com.pelmezo.ktv.PlayerApiHandler;
import com.pelmezo.ktv.SettingsApiHandler;
import com.pelmezo.ktv.VodHttpHandler;
import com.pelmezo.ktv.player.utils.JackSonUtils;
import com.pelmezo.ktv.ApiDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class HttpServer extends NanoHTTPD {
    private final static HttpServer instance = new HttpServer();
    /**
     * Keyed by ApiPath name, and a later class with the same name replaces the earlier instance;
     * serve looks up a lowercased segment, so names containing capitals never match.
     */
    private final Map<String, ApiHandler> handlers = new ConcurrentHashMap<>();

    private HttpServer() {
        super("0.0.0.0", 8192);

        registerHandlers(
                PlayerApiHandler.class,
                SettingsApiHandler.class,
                VodHttpHandler.class
        );
    }

    /**
     * parseBody leaves the request body under the postData key; the result is null if parsing
     * throws or that key is absent.
     */
    private static String getPostData(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            return files.get("postData");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpServer getInstance() {
        return instance;
    }

    /**
     * Creates one instance per class through its no-arg constructor; classes without ApiPath or
     * with an empty name are skipped, and instantiation failures are only printed.
     */
    public HttpServer registerHandlers(Class<? extends ApiHandler>... handlers) {
        for (Class<? extends ApiHandler> aClass : handlers) {
            ApiPath apiPath = aClass.getAnnotation(ApiPath.class);
            if (apiPath != null) {
                String name = apiPath.name();
                if (name != null && name.length() > 0) {
                    try {
                        ApiHandler handler = aClass.newInstance();
                        this.handlers.put(name, handler);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return this;
    }

    public void stop() {
        try {
            if (instance != null) {
                super.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        String postData = null;
        Response response = null;
        HashMap<String, Object> data = new HashMap<>();
        if (Method.POST == method) {
            postData = getPostData(session);
        }
        String path = session.getUri();
        // Example: URI /player/Play/Now gives url "player" and apiPath "play/now", while /player
        // gives apiPath "".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slashIndex = path.indexOf("/");
        // 第一段路径选择处理器，其余部分作为接口路径
        String url = slashIndex > 0 ? path.substring(0, slashIndex) : path;
        url = url.toLowerCase();
        String apiPath = slashIndex > 0 ? path.substring(slashIndex + 1) : "";
        apiPath = apiPath.toLowerCase();
        // Unknown segments go to ApiDispatcher with the same arguments; any value it returns is
        // unused here, so it answers only through data.
        ApiHandler apiHandler = this.handlers.get(url);
        if (apiHandler != null) {
            try {
                response = apiHandler.handle(url, apiPath, session, postData, data);
            } catch (ApiException e) {
                e.printStackTrace();
                ApiHandler.putError(data, e.code, e.message);
            }
        } else {
            try {
                ApiDispatcher.getInstance().handle(url, apiPath, session, postData, data);
            } catch (ApiException e) {
                e.printStackTrace();
                ApiHandler.putError(data, e.code, e.message);
            }
        }
        // A handler that returns null gets the JSON reply; only replies built here carry the
        // wildcard CORS header, and a handler's own Response is sent unchanged.
        if (response == null) {
            String json = JackSonUtils.writeValueAsString(data);
            response = newFixedLengthResponse(json);
            response.addHeader("Access-Control-Allow-Origin", "*");
            Log.i("HttpServer", json);
        }
        return response;
    }
}
