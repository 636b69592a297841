package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the operate QR host (URLConstant.BASE_URL_QR_CODE, m.vendor-a.example) that hands out the
 * promotional QR codes shown on the TV (OperateCodeManager).
 * <ul>
 * <li>/stb1/qr/oem/v2 (mac_id, f, oemtype, oeminfo, pkn, proVer, sdkVer, sdkVN; not checked): the
 *     OperateCodeEntity of stubs/data/operatecode.json, {@code {"errcode":200, "errmsg":"ok",
 *     "switchInterval", "list":[{bg_url, bg_posx, bg_posy, qr_url, qr_posx, qr_posy, qr_width, qr_height,
 *     showTime, show_times, static_pic}]}}, each bg_url the address of the entry's picture ({@code bg}) on
 *     this host.</li>
 * <li>/operatecode/&lt;file&gt;: the pictures of stubs/data/operatecode/.</li>
 * </ul>
 */
final class OperateCodeService implements StandIn {

    @Override
    public Set<String> hosts() {
        return Set.of("m.vendor-a.example");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String path = StandIn.path(request);
        if (path.equals("/stb1/qr/oem/v2")) {
            JsonObject data = StandIn.data("operatecode.json").getAsJsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("errcode", 200);
            body.addProperty("errmsg", "ok");
            body.add("switchInterval", data.get("switchInterval"));
            for (JsonElement entry : data.getAsJsonArray("list")) {
                JsonObject bean = entry.getAsJsonObject();
                bean.addProperty("bg_url", "https://" + StandIn.host(request) + "/operatecode/" + bean.remove("bg").getAsString());
            }
            body.add("list", data.get("list"));
            return StandIn.json(body);
        }
        if (!path.startsWith("/operatecode/")) return null;
        byte[] file = StandIn.bytes("operatecode", path.substring("/operatecode/".length()));
        return file == null ? null : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(file));
    }
}
