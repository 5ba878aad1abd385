/*
 * Builds three Account values once, in a static initializer, from the name and type strings above
 * them. Both SIM accounts share the name "SIM" and differ only by type.
 */
package com.htc.lib3.phonecontacts.htccontactsprovider;

import android.accounts.Account;

public class ContactAccounts {
	public static Account HTCSimAccount;
	public static String ACCOUNT_NAME_SIM = "SIM";
	public static String ACCOUNT_TYPE_SIM = "com.htc.contacts.sim";
	public static String ACCOUNT_TYPE_SIM_SLOT2 = "com.htc.contacts.sim_slot2";

	public static Account HTCSimSlot2Account;

	public static Account HTCPCSCAccount;
	public static String ACCOUNT_NAME_PCSC = "pcsc";
	public static String ACCOUNT_TYPE_PCSC = "com.htc.android.pcsc";

	static {
		// The accounts take the strings' values at class load. Reassigning the non-final string
		// fields later does not change these accounts.
		HTCSimAccount = new Account(ACCOUNT_NAME_SIM, ACCOUNT_TYPE_SIM);
		HTCSimSlot2Account = new Account(ACCOUNT_NAME_SIM,ACCOUNT_TYPE_SIM_SLOT2);
		HTCPCSCAccount = new Account(ACCOUNT_NAME_PCSC, ACCOUNT_TYPE_PCSC);
	}
}
