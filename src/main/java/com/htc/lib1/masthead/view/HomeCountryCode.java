/*
 * CountryCode for the home location. The ISO code is kept in Settings.System under its own key,
 * while the retry counter and the country name go to the "home_pre" SharedPreferences file. This
 * keeps its state apart from the current-location variant.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.provider.Settings;

public class HomeCountryCode extends CountryCode {
    private static final String KEY_ISO = "home_iso_key";
    private static final String NAME_PREFERENCES = "home_pre";

    public HomeCountryCode(Context context) {
        super(context);
    }

    @Override // com.htc.lib1.masthead.view.CountryCode
    public String getCountryCode() {
        // Returns null when nothing was ever stored. isCache treats null as empty.
        return Settings.System.getString(this.mContext.getContentResolver(), KEY_ISO);
    }

    @Override // com.htc.lib1.masthead.view.CountryCode
    public void setCountryCode(String countryCode) {
        Settings.System.putString(this.mContext.getContentResolver(), KEY_ISO, countryCode);
    }

    @Override // com.htc.lib1.masthead.view.CountryCode
    public String getPreferenceName() {
        return NAME_PREFERENCES;
    }
}
