package com.dalteza.localbond.util;

import com.dalteza.localbond.categories.model.SearchType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the URLs of the app's server calls and of the Google Places calls. Every value is
 * URL-encoded.
 */
public class URLBuilder {

	private static final String BASE_URL = "https://api.example/app/admin/v1/";

	private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

	/**
	 * Sent as the key parameter on every Places call.
	 */
	private static final String API_KEY = "YOUR_API_KEY";

	/**
	 * In metres, as the Places nearby search takes the radius.
	 */
	private static final int SEARCH_RADIUS = 5000;

	/**
	 * A null value is sent as an empty one.
	 */
	private static String encode(String value) {
		// Null becomes an empty value, so the pair still appears as "name=" rather than as the
		// text null.
		if (value == null) {
			return "";
		}
		try {
			// Form encoding: a space becomes + and & = are escaped, so a value cannot split the
			// query. For example, "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this is not expected to run.
			throw new RuntimeException(e);
		}
	}

	public static String getCategoriesURL() {
		return BASE_URL + "categories.php";
	}

	public static String getSignUpURL(String name, String phone, String email,
			String password, String regId) {
		return BASE_URL + "signup.php?name=" + encode(name) + "&phone="
				+ encode(phone) + "&email=" + encode(email) + "&password="
				+ encode(password) + "&deviceid=" + encode(regId);
	}

	public static String getLoginURL(String email, String password, String regId) {
		return BASE_URL + "login.php?email=" + encode(email) + "&password="
				+ encode(password) + "&deviceid=" + encode(regId);
	}

	/**
	 * @param enabled true sends nstatus 1, false sends 0
	 */
	public static String getNotificationURL(String userId, boolean enabled) {
		// true sends "&nstatus=1", false sends "&nstatus=0".
		return BASE_URL + "notifications.php?userid=" + encode(userId)
				+ "&nstatus=" + encode(enabled ? "1" : "0");
	}

	public static String getClaimedBusinessURL() {
		return BASE_URL + "claimed_business.php";
	}

	/**
	 * Businesses claimed by the user.
	 */
	public static String getBusinessesURL(String userId) {
		return BASE_URL + "businesses.php?userid=" + encode(userId);
	}

	/**
	 * Businesses of the user that have chats.
	 */
	public static String getChatHistoryURL(String userId) {
		return BASE_URL + "chat_businesses.php?userid=" + encode(userId);
	}

	public static String getOffersURL(String placeId) {
		return BASE_URL + "offers.php?placeid=" + encode(placeId);
	}

	public static String getAddOfferURL() {
		return BASE_URL + "add_offer.php";
	}

	public static String deleteOfferURL(String ofid) {
		return BASE_URL + "delete_offer.php?ofid=" + encode(ofid);
	}

	public static String getFavoriteList(String userId) {
		return BASE_URL + "favorites.php?userid=" + encode(userId);
	}

	/**
	 * @param status 1 adds the place to the favorites, 0 removes it
	 */
	public static String getManageFavoriteURL(String name, String address,
			String placeId, int userId, String deviceId, int status) {
		// The ints are turned into text before encoding. For example, userId 7 and status 1 give
		// "&userid=7" and "&status=1".
		return BASE_URL + "favorite.php?name=" + encode(name) + "&address="
				+ encode(address) + "&placeid=" + encode(placeId) + "&userid="
				+ encode(String.valueOf(userId)) + "&deviceid="
				+ encode(deviceId) + "&status=" + encode(String.valueOf(status));
	}

	/**
	 * Users who wrote to the business.
	 */
	public static String getUserChatURL(String placeId) {
		return BASE_URL + "chat_users.php?placeid=" + encode(placeId);
	}

	public static String getBusinessChatMessages(String placeId, int uid,
			String utype) {
		return BASE_URL + "chat_messages.php?placeid=" + encode(placeId)
				+ "&uid=" + encode(String.valueOf(uid)) + "&utype="
				+ encode(utype);
	}

	public static String senduserchatwithimage() {
		return BASE_URL + "send_image.php";
	}

	public static String getPlaceDetailsURL(String placeId) {
		return PLACES_URL + "details/json?placeid=" + encode(placeId)
				+ "&key=" + encode(API_KEY);
	}

	/**
	 * Nearby places around lat,lng. A null type asks for the keywords of all loaded categories;
	 * a non-empty token asks for the next page.
	 */
	public static String getSearchURL(double lat, double lng, String token,
			String type) {
		// A given type is sent as is; only null falls back to the loaded categories.
		String types = type;
		if (types == null) {
			StringBuilder keywords = new StringBuilder();
			// Must already be set by setTypes. An empty list leaves types empty, giving "&types=".
			List<SearchType> searchTypes = AppSingleton.getInstance().getTypes();
			for (int i = 0; i < searchTypes.size(); i++) {
				// The separator goes only between entries: types a, b, c give "a|b|c", sent as
				// "a%7Cb%7Cc".
				if (i > 0) {
					keywords.append("|");
				}
				keywords.append(searchTypes.get(i).getType());
			}
			types = keywords.toString();
		}

		// Latitude and longitude are joined by a comma, encoded as %2C. For example, 17.385 and
		// 78.4867 give "17.385%2C78.4867".
		String url = PLACES_URL + "nearbysearch/json?location="
				+ encode(lat + "," + lng) + "&radius="
				+ encode(String.valueOf(SEARCH_RADIUS)) + "&types="
				+ encode(types) + "&key=" + encode(API_KEY);

		// A null or empty token leaves pagetoken out, which asks for the first page.
		if (token != null && token.length() > 0) {
			url += "&pagetoken=" + encode(token);
		}
		return url;
	}
}
