package org.fenrenex.android.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.ChoiceDialog;

/**
 * Keeps the user's ad consent in its own preferences: 0 unknown, 1 personalized ads,
 * 2 non-personalized ads. The region is read from the device's country, as no location service is
 * asked here; no country counts as unknown.
 */
public class ConsentManager {

    /**
     * The preferences file that holds only the consent value.
     */
    private static final String PREFERENCES = "consent";

    /**
     * Stored value: 1 personalized, 2 non-personalized; 0, also returned when nothing is stored,
     * means unknown.
     */
    private static final String KEY = "consent";

    /** the countries of the European Economic Area */
    private static final Set<String> EEA = new HashSet<String>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    private final FenreNexActivity activity;

    public ConsentManager(FenreNexActivity activity) {
        this.activity = activity;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A blank country counts as in the EEA. The code is upper-cased with the root locale, so
     * matching does not follow the device's language rules.
     */
    public boolean isEeaOrUnknown() {
        Locale locale = activity.getResources().getConfiguration().locale;
        String country = locale == null ? "" : locale.getCountry();
        return country.length() == 0 || EEA.contains(country.toUpperCase(Locale.ROOT));
    }

    /** the stored choice is the only source of the consent, so there is nothing to update */
    public void updateConsent() {
    }

    public int getConsent() {
        return getPreferences(activity).getInt(KEY, 0);
    }

    public void setConsent(int consent) {
        // commit() writes before returning. Its success result is ignored.
        getPreferences(activity).edit().putInt(KEY, consent).commit();
    }

    /**
     * Asks for personalized (button 0) or non-personalized (button 1) ads and stores the answer.
     */
    public void showConsentForm() {
        ResourceHelper resources = new ResourceHelper(activity);
        ChoiceDialog dialog = new ChoiceDialog(activity, 2);
        dialog.setTitleText(resources.getString("g4a_consentTitle"));
        dialog.setMessageText(resources.getString("g4a_consentMessage"));
        dialog.setButtonText(0, resources.getString("g4a_consentPersonalized"));
        dialog.setButtonText(1, resources.getString("g4a_consentNonPersonalized"));
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Button 0 stores 1 and also sets the consent library's status. Any other button
                // stores 2 and leaves that status unchanged.
                if (which == 0) {
                    setConsent(1);
                    ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    setConsent(2);
                }
            }
        });
        dialog.show();
    }

    public static boolean isNonPersonalized(Context context) {
        // Static, so it needs no manager. Returns false for 0 (unknown) as well as for 1; only 2
        // gives true.
        return getPreferences(context).getInt(KEY, 0) == 2;
    }
}
