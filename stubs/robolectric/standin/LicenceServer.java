package standin;

import com.google.gson.JsonObject;

import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the licence server. Every licence, activation and sign-in request is refused, in the
 * form its caller reads as a refusal; nothing (no data file, setting or parameter) makes it accept.
 * <ul>
 * <li>service.example /karaoke_sdk/vod_token, vod_token_by_macid, vod_status (LicenseRepository.verifyLicense):
 *     {@code errcode} 100001 + {@code errmsg} ⇒ {@code onError(100001, errmsg)}; no {@code status}, no token.</li>
 * <li>service.example /karaoke_v3/lic (LicenseRepository.fetchLicenseCode): the same body, without {@code lic}
 *     ⇒ {@code onFailure2}.</li>
 * <li>license-server.example, any path, e.g. /karaoke_v3/mac_key/check (LicenseFragment.verifyLicense):
 *     {@code errcode} 100001 ⇒ the tip {@code errmsg} is shown and the key is not submitted.</li>
 * <li>coupon.vendor-a.example /stb/mac/login (URLConstant.LOGIN_URL, no caller yet): the same body.</li>
 * </ul>
 * Configuration and update (from stubs/data/licence.json): /karaoke_sdk/vod_conf (service.example) answers
 * the {@code vod_conf} object, the whole of which LicenseRepository.fetchConfig hands on as the config;
 * /karaoke_sdk/vod_update (service.example, api.songvendor.example) compares the request's {@code vn} with
 * {@code vod_update.vn}, the newest version: older ⇒ the quoted URL {@code vod_update.apk} (UpdatePopup strips
 * the quotes), else {@code null} = up to date (SettingPopup).
 */
final class LicenceServer implements StandIn {

    /** The code the callers read as a refusal (LicenseRepository onError; LicenseFragment alreadyActivatedCode). */
    static final int REFUSED = 100001;

    private final JsonObject data = StandIn.data("licence.json").getAsJsonObject();

    @Override
    public Set<String> hosts() {
        return Set.of("service.example", "license-server.example", "api.songvendor.example",
                "coupon.vendor-a.example");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String host = StandIn.host(request);
        String path = StandIn.path(request);
        if (host.equals("license-server.example")) return refuse("激活码无效");
        if (host.equals("coupon.vendor-a.example")) {
            return path.equals("/stb/mac/login") ? refuse("登录失败") : null;
        }
        switch (path) {
            case "/karaoke_sdk/vod_token":
            case "/karaoke_sdk/vod_token_by_macid":
            case "/karaoke_sdk/vod_status":
                return host.equals("service.example") ? refuse("授权验证失败") : null;
            case "/karaoke_sdk/vod_conf":
                return host.equals("service.example") ? StandIn.json(data.get("vod_conf")) : null;
            case "/karaoke_sdk/vod_update":
                JsonObject update = data.getAsJsonObject("vod_update");
                return StandIn.json(older(StandIn.param(request, "vn"), update.get("vn").getAsString())
                        ? update.get("apk").getAsString() : null);
            default:
                return host.equals("service.example") && path.startsWith("/karaoke_v3/")
                        ? refuse("授权验证失败") : null;
        }
    }

    /** Whether version {@code vn} is older than {@code newest} (dotted numbers; a missing or other part counts 0). */
    private static boolean older(String vn, String newest) {
        String[] a = vn.split("\\."), b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = part(a, i), y = part(b, i);
            if (x != y) return x < y;
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    private static MockResponse refuse(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errcode", REFUSED);
        body.addProperty("errmsg", message);
        return StandIn.json(body);
    }
}
