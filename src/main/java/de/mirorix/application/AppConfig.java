/*
 * Reads app configuration from resources through the inherited getString and getBoolean, caching
 * most values in fields on first access. The content language is chosen in three steps. The device
 * language is used if it is in the comma-separated allowed list. Otherwise the preferred code is
 * used if it is allowed, and failing that the first allowed code.
 */
package de.mirorix.application;

import com.zendelix.eggental.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppConfig extends BaseResources
{
    /**
     * Each of these stays null until its getter first reads the resource, and holds that value
     * after.
     */
    private String          projectId;
    private String          apiKey;
    private String          uriScheme;
    private String          secondUriScheme;
    /**
     * Boxed so that null can mark the flag as not yet read.
     */
    private Boolean         useLanguageFallback = null;
    private List<String>    allowedLanguageCodes;
    private String          preferredLanguageCode;

    public String getProjectId()
    {
        if (projectId == null)
        {
            projectId = getString(R.string.project_id);
        }
        return projectId;
    }

    public String getApiKey()
    {
        if (apiKey == null)
        {
            apiKey = getString(R.string.api_key);
        }
        return apiKey;
    }

    public String getUriScheme()
    {
        if (uriScheme == null)
        {
            uriScheme = getString(R.string.uri_scheme);
        }
        return uriScheme;
    }

    public String getSecondUriScheme()
    {
        if (secondUriScheme == null)
        {
            secondUriScheme = getString(R.string.second_uri_scheme);
        }
        return secondUriScheme;
    }

    public String getAppName()
    {
        // Spaces are replaced, as for the user agent, because the name is sent as a parameter value.
        return getString(R.string.app_name).replace(" ", "_");
    }

    /**
     * For example, an app name of "My App" gives "mobile.android.My_App".
     */
    public String getCreatedIn()
    {
        return "mobile.android." + getAppName();
    }

    public String getAccountType()
    {
        return getString(R.string.account_type);
    }

    /**
     * True exactly when the device language is in the allowed list, since any fallback is taken
     * from that list and so differs from the device language.
     */
    public boolean isDeviceLanguage()
    {
        return Locale.getDefault().getLanguage().equals(getContentLanguage());
    }

    /**
     * Example: with allowed codes "de,it", device language "fr" and preferred code "en", "fr" and
     * "en" are both rejected, so "de" is returned. An empty allowed list makes get(0) throw.
     */
    public String getContentLanguage()
    {
        String contentLanguage = Locale.getDefault().getLanguage();
        if (!getAllowedContentLanguages().contains(contentLanguage))
        {
            if (getAllowedContentLanguages().contains(getPreferredLanguageCode()))
                contentLanguage = getPreferredLanguageCode();
            else
                contentLanguage = getAllowedContentLanguages().get(0);
        }
        return contentLanguage;
    }

    public List<String> getAllowedContentLanguages()
    {
        if (allowedLanguageCodes == null)
        {
            String languageCodes = getString(R.string.allowed_content_language_codes);
            // Splits on commas without trimming, so "de, it" yields " it", which never matches a
            // language code. The result is a fixed-size list.
            allowedLanguageCodes = Arrays.asList(languageCodes != null ? languageCodes.split(",") : new String[0]);
        }
        return allowedLanguageCodes;
    }

    private String getPreferredLanguageCode()
    {
        if (preferredLanguageCode == null)
        {
            preferredLanguageCode = getString(R.string.preferred_content_language_code);
            // A missing or blank resource falls back to "en".
            if (preferredLanguageCode == null || preferredLanguageCode.trim().equals(""))
            {
                preferredLanguageCode = "en";
            }
        }
        return preferredLanguageCode;
    }

    public boolean isLanguageFallbackEnabled()
    {
        if (useLanguageFallback == null)
        {
            useLanguageFallback = getBoolean(R.bool.use_language_fallback);
        }
        return useLanguageFallback;
    }
}
