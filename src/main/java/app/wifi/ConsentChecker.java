/*
 * Decides from consent strings in the default SharedPreferences whether ads may be shown. Both ad
 * checks read four bit strings and test position 755 of the vendor consent and vendor
 * legitimate-interest strings. They then require every purpose in the first list to be consented,
 * and every purpose in the second list to be covered by either legitimate interest or consent.
 * canShowPsAds requires purposes 1, 3 and 4 where canShowAds requires only 1. On any exception
 * both ad checks report it and return true, while isGdprApplies returns false.
 */
package app.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.styles.ErrorReporter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ConsentChecker {
	/**
	 * Positions are 1-based: for bits "101", i=3 reads charAt(2) and is true, while i=4 exceeds
	 * the length and is false, as is any position in an empty string.
	 */
	private static boolean isBitSet(String bits, int i) {
		if (bits.length() >= i && bits.charAt(i - 1) == '1') {
			return true;
		}
		return false;
	}

	/**
	 * Fails at once without vendor consent; otherwise every listed purpose needs its consent bit,
	 * and an empty list passes.
	 */
	private static boolean allPurposesConsented(List list, String purposeConsents, boolean hasVendorConsent) {
		if (!hasVendorConsent) {
			return false;
		}
		Iterator it = list.iterator();
		while (it.hasNext()) {
			if (!isBitSet(purposeConsents, ((Integer) it.next()).intValue())) {
				return false;
			}
		}
		return true;
	}

	private static boolean allVendorsConsented(List list, String purposeConsents, String purposeLegitimateInterests,
			boolean hasVendorConsent, boolean hasVendorLegitimateInterest) {
		boolean allowed = true;
		for (Object item : list) {
			Integer num = (Integer) item;
			// Each purpose passes either through legitimate interest (purpose bit plus vendor
			// flag) or through consent (purpose bit plus vendor flag); after one failure, allowed
			// stays false for the rest of the loop.
			allowed = allowed && ((isBitSet(purposeLegitimateInterests, num.intValue()) && hasVendorLegitimateInterest)
					|| (isBitSet(purposeConsents, num.intValue()) && hasVendorConsent));
		}
		return allowed;
	}

	public static boolean canShowAds(Context context) {
		try {
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Missing keys read as empty strings, so with no stored consent every bit is false and
			// the method returns false.
			String purposeConsents = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "");
			String vendorConsents = defaultSharedPreferences.getString("IABTCF_VendorConsents", "");
			String vendorLegitimateInterests = defaultSharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
			String purposeLegitimateInterests = defaultSharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");
			boolean vendorConsent = isBitSet(vendorConsents, 755);
			boolean vendorLegitimateInterest = isBitSet(vendorLegitimateInterests, 755);
			if (!allPurposesConsented(listOf(1), purposeConsents, vendorConsent)
					|| !allVendorsConsented(listOf(2, 7, 9, 10), purposeConsents, purposeLegitimateInterests, vendorConsent,
							vendorLegitimateInterest)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(context, "canShowAds", true, e);
			return true;
		}
	}

	public static boolean canShowPsAds(Context context) {
		try {
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String purposeConsents = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "");
			String vendorConsents = defaultSharedPreferences.getString("IABTCF_VendorConsents", "");
			String vendorLegitimateInterests = defaultSharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
			String purposeLegitimateInterests = defaultSharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");
			boolean vendorConsent = isBitSet(vendorConsents, 755);
			boolean vendorLegitimateInterest = isBitSet(vendorLegitimateInterests, 755);
			if (!allPurposesConsented(listOf(1, 3, 4), purposeConsents, vendorConsent)
					|| !allVendorsConsented(listOf(2, 7, 9, 10), purposeConsents, purposeLegitimateInterests, vendorConsent,
							vendorLegitimateInterest)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(context, "canShowPsAds", true, e);
			return true;
		}
	}

	public static boolean isGdprApplies(Context context) {
		try {
			// Only a stored value of exactly 1 counts; a missing key reads as 0.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(context, "isgdpr", true, e);
			return false;
		}
	}

	/**
	 * Returns an unmodifiable view, and no arguments give the shared empty list.
	 */
	public static List listOf(Object... objArr) {
		return objArr.length != 0 ? Collections.unmodifiableList(Arrays.asList(objArr)) : Collections.emptyList();
	}
}
