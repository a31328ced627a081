package org.fenrenex.gamestore.client;

import org.fenrenex.account.PrincipalImpl;

public enum AccountType {

	NONE, FENRENEX, GOOGLEPLUS, FACEBOOK;

	public static AccountType forAccount(PrincipalImpl account) {
		String name = account.getName();
		return forKey(name);
	}

	public static AccountType forKey(String name) {
		// Only the "#G" and "#F" prefixes are recognised; any other name, including an empty one,
		// maps to FENRENEX, and NONE is never returned here.
		if (name.startsWith("#G")) {
			return GOOGLEPLUS;
		} else if (name.startsWith("#F")) {
			return FACEBOOK;
		} else {
			return FENRENEX;
		}
	}
}
