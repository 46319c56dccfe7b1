package iap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription helpers: the currency symbol of each marketplace, and the check of a stored
 * subscription receipt by its end date.
 */
public class SubscriptionUtils {
	/** Marketplace (a country code such as "DE") to the symbol of its currency; null until initialize. */
	public static HashMap<String, String> currencySymbols;

	public static void reset() {
		currencySymbols = null;
	}

	public static void initialize() {
		HashMap<String, String> symbols = new HashMap<String, String>();
		for (String country : Locale.getISOCountries()) {
			Locale locale = new Locale("", country);
			Currency currency = Currency.getInstance(locale);
			if (currency != null) {
				symbols.put(country, currency.getSymbol(locale));
			}
		}
		currencySymbols = symbols;
	}

	public static String getCurrencySymbol(String marketplace) {
		return currencySymbols.get(marketplace);
	}

	/**
	 * The receipt's end (cancel) date in milliseconds, or -999 when it has none. Receipt.toJSON
	 * writes dates as Date.toString() text.
	 */
	public static long endTime(JSONObject receipt) throws JSONException {
		if (!receipt.has("endDate")) {
			return -999;
		}
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(receipt.getString("endDate")).getTime();
		} catch (ParseException e) {
			throw new JSONException("endDate: " + e.getMessage());
		}
	}

	/**
	 * INACTIVE once the subscription's end date has passed, else UNCHANGED: a stored record is no
	 * receipt, so only the store's receipts make a subscription active.
	 */
	public static ValidationResponse validate(JSONObject receipt) throws JSONException {
		long end = endTime(receipt);
		boolean ended = end != -999 && end <= System.currentTimeMillis();
		return new ValidationResponse(ended ? ValidationResponse.STATUS_INACTIVE : "UNCHANGED");
	}
}
