/*
 * Asks the social content provider which accounts are enabled and collects the returned key/value
 * rows into a map. It queries the get_preference path with one keys parameter per account.
 */
package com.htc.lockscreen.util;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.htc.lib2.opensense.social.SocialContract;
import com.htc.lockscreen.debug.MyLog;

import java.util.HashMap;

public class SocialPreferenceHelper {
	private static final String TAG = "SocialPreferenceHelper";
	public static final Uri GET_PREF_URI = Uri.parse("content://"
			+ SocialContract.CONTENT_AUTHORITY + "/get_preference");

	/**
	 * Example: account type "x" gives key "key_enable_account_x", the form requested from the
	 * provider.
	 */
	public static String genAccountKey(String accountType) {
		return "key_enable_account_" + accountType;
	}

	public static HashMap<String, Boolean> getAccountEnablingMap(
			Account[] accounts, Context context) {
		// Returns null for no accounts or no context, but an empty map when the provider is
		// unavailable, the query fails or it returns no rows.
		if (accounts == null || accounts.length < 1 || context == null)
			return null;
		
		Uri uri = GET_PREF_URI;
		// Each account appends its own keys parameter, so repeated types produce repeated
		// parameters.
		for (Account account : accounts) {
			uri = uri.buildUpon()
					.appendQueryParameter("keys",
							genAccountKey(account.type)).build();
		}
		
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		ContentProviderClient client = context.getContentResolver()
				.acquireUnstableContentProviderClient(uri);
		if (client != null) {
			Cursor c = null;
			try {
				c = client.query(uri, null, null, null, null);
				if (c != null) {
					final int keyColumnIndex = c.getColumnIndex("key");
					final int valueColumnIndex = c.getColumnIndex("value");
					
					while (c.moveToNext()) {
						final String key = c.getString(keyColumnIndex);
						// Values other than "true" (case-insensitive) parse as false; a duplicate
						// key keeps the value from the last row.
						final boolean value = Boolean.parseBoolean(c.getString(valueColumnIndex));
						map.put(key, value);
					}
				}
			} catch(RemoteException e) {
			    MyLog.w(TAG, "getAccountEnablingMap e: " + e);
			} catch (Exception e) {
			    MyLog.w(TAG, "getAccountEnablingMap e: " + e);
			} finally {
				if (c != null)
					c.close();
				
				// Released in finally so the client is freed even when the query throws.
				client.release();
			}
		}
		
		return map;
	}
}
