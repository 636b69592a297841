/*
 * Stands in for the pay-per-use ("yinjixie") billing SDK (charge.ChargeSdk), which is not served.
 * A device registered here has not paid: register answers onFreeTrial with the SDK's trial picture
 * and mask, never onPaid.
 */
package charge;

import android.content.Context;

import callback.ChargeCallback;

public final class ChargeSdk {
    private static final ChargeSdk instance = new ChargeSdk();

    private ChargeSdk() {}

    public static ChargeSdk getInstance() {
        return instance;
    }

    public void register(Context context, ChargeCallback callback, String device, String model, String mac) {
        callback.onFreeTrial("https://pay.example/yjx/trial.png?macid=" + mac,
                "https://pay.example/yjx/mask.png?macid=" + mac);
    }
}
