package org.fenrenex.gamestore.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.fenrenex.account.Principal;
import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.util.SettingsStore;

public class AccountManager {

    /**
     * Shared placeholder account; clearSession mutates its login count and rank, which affects
     * every user of this constant.
     */
    public static final PrincipalImpl NO_ACCOUNT = new PrincipalImpl(0, "", "",
            new Date());

    private final String deviceId;

    private final SettingsStore settings;

    private boolean loggedIn;

    private String lastAccount;

    private PrincipalImpl currentAccount;

    private boolean hasChanges;

    private int loginCount;

    private String legacyName;

    private String legacyPassword;

    public AccountManager(String deviceId, SettingsStore settings) {
        this.deviceId = deviceId;
        this.settings = settings;

        loadSettings();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isModified() {
        return hasChanges;
    }

    /**
     * Gets the username of the currently logged in account or null if no account
     * is logged in.
     */
    public String getUsername() {
        if (currentAccount == null)
            return null;
        else
            return currentAccount.getName();
    }

    /**
     * Gets the access token of the currently logged in account or null if no
     * account is logged in.
     */
    public String getToken() {
        // The token is carried in the principal's display name field.
        if (currentAccount == null)
            return null;
        else
            return currentAccount.getDisplayName();
    }

    /**
     * Get the name of the last used account.
     */
    public String getLastAccount() {
        return lastAccount;
    }

    public AccountType getAccountType() {
        // With no last account the type falls back to FENRENEX, not NONE.
        return lastAccount == null ? AccountType.FENRENEX : AccountType
                .forKey(lastAccount);
    }

    /**
     * Gets the number of times we have logged in. 
     */
    public int getLoginCount() {
        return loginCount;
    }

    /**
     * Logout the currently logged in user.
     */
    public void logout() {
        // Called first because clearSession sets hasChanges to true, which logout then resets.
        clearSession();

        hasChanges = false;
        loggedIn = false;
    }

    /**
     * Clear current session.
     */
    public void clearSession() {
        // Leaves a non-null placeholder, so getUsername returns its name rather than null after a
        // session is cleared.
        currentAccount = NO_ACCOUNT;
        loggedIn = false;
        lastAccount = null;
        hasChanges = true;

        settings.edit();
        settings.setString("last-account", null);
        settings.commit();

        currentAccount.setLoginCount(loginCount);
        currentAccount.setRank(loginCount);
    }

    /**
     * Login as the given account and remember it in the settings.
     */
    public void login(Principal account) {
        currentAccount = (PrincipalImpl) account;
        loggedIn = true;

        // Saved accounts are keyed as "account." plus the account name.
        String name = lastAccount = currentAccount.getName();

        settings.edit();
        settings.setString("account." + name, currentAccount.getAlias());
        settings.setString("last-account", lastAccount);
        settings.commit();

        hasChanges = true;
    }

    public PrincipalImpl getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Loads internal state from the settings.
     */
    public void loadSettings() {
        legacyName = settings.getString("legacy-name", null);
        legacyPassword = settings.getString("legacy-password", null);

        lastAccount = settings.getString("last-account", null);
        loginCount = settings.getInt("login-count", 0);

        // The divisor is 8640000, one tenth of a day in milliseconds, so a "day" here lasts 2.4
        // hours.
        int nowDay = (int) (System.currentTimeMillis() / 8640000L);
        // "last-day" is written below, so the count rises once per such day.
        int lastDay = settings.getInt("last-day", 0);
        if (lastDay < nowDay)
            loginCount++;

        // The last account becomes the legacy login when there is none yet or when it is not a
        // "#"-prefixed token account.
        if (lastAccount != null
                && (legacyName == null || lastAccount.charAt(0) != '#')) {
            legacyName = lastAccount;
            legacyPassword = getStoredPassword(legacyName);
        }

        settings.edit();
        // The stored last account is removed at startup, though lastAccount keeps the value just
        // read.
        settings.remove("last-account");
        settings.setInt("login-count", loginCount);
        settings.setInt("last-day", nowDay);
        settings.setString("legacy-name", legacyName);
        settings.setString("legacy-password", legacyPassword);

        settings.commit();
    }

    public void removeAccount(String name) {
        settings.edit();
        settings.remove("account." + name);
        settings.commit();

        // Removing the current account also logs out.
        if (name.equals(lastAccount)) {
            logout();
        }
    }

    public List<String> getSavedAccounts() {
        List<String> ret = new ArrayList<String>();
        Set<String> keys = settings.getAll().keySet();
        for (String key : keys) {
            if (!key.startsWith("account."))
                continue;
            String accountId = key.substring("account.".length());
            // Names starting with "#" belong to token accounts and are left out of the list.
            if (accountId.startsWith("#"))
                continue; // a token
            ret.add(accountId);
        }
        return ret;
    }

    public String getStoredPassword(String name) {
        return settings.getString("account." + name, null);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

}
