package com.galrivio.softphone.wizards;

/**
 * The account wizards the app knows. Accounts are created at login by entity.Account with the
 * wizard "BASIC" (user name, password, server).
 */
public class WizardUtils {

	public static class WizardInfo {
		public final String id;

		WizardInfo(String id) {
			this.id = id;
		}
	}

	private static final WizardInfo BASIC = new WizardInfo("BASIC");

	/**
	 * Null for a wizard id the app does not know.
	 */
	public static WizardInfo getWizardClass(String wizardId) {
		if (BASIC.id.equals(wizardId)) {
			return BASIC;
		}
		return null;
	}
}
