/*
 * Stands in for the charge SDK's callback (package callback): the pay-per-use ("yinjixie") billing SDK
 * that LicenseFlow registers with is not served. Its three answers, as LicenseFlow implements them.
 */
package callback;

public interface ChargeCallback {
    void onError(String json);

    void onPaid(String paymentInfoImageUrl, String expireData, String cardNo);

    void onFreeTrial(String freeTrailImageUrl, String maskImageUrl);
}
