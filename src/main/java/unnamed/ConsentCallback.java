/*
 * Single-method callback that receives a boolean from PrivacyHelper.requestConsentStatus.
 */
package unnamed;

/**
 * Told whether the user's consent must still be asked.
 */
public interface ConsentCallback {
    void onConsentResult(boolean result);
}
