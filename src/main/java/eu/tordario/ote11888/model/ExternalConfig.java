/*
 * Links to external pages, read from the external section of the configuration: help, terms,
 * privacy and open-source licenses, and all four keys are required. The owner-only constructor
 * leaves every field null until AppConfig.load swaps in a parsed instance.
 */
package eu.tordario.ote11888.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalConfig {
    final AppConfig owner;

    private String helpUrl;
    private String termsUrl;
    private String privacyUrl;
    private String openSourceLicensesUrl;

    protected ExternalConfig(AppConfig owner) {
        this.owner = owner;
    }

    protected ExternalConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        helpUrl = source.getString("helpUrl");
        termsUrl = source.getString("termsUrl");
        privacyUrl = source.getString("privacyUrl");
        openSourceLicensesUrl = source.getString("openSourceLicensesUrl");
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getOpenSourceLicensesUrl() {
        return openSourceLicensesUrl;
    }
}
