/*
 * Wraps a form-encoded HTTP POST service for a car listing app. Each request method builds an
 * array of alternating parameter names and values, headed by the "function" name, and hands it to
 * postData, which returns the raw JSON text or null. Matching parse methods turn that text into
 * Item, Car, CarDetails, Alarm, Language, Country or UserDetails objects, or into flags, and
 * return null or false when the status is not "ok" or a required key is missing. postData first
 * looks for a stored copy in SharedPreferences under a key built from the same array, and calls
 * the network only on a miss. Login parsing and isLoginError share session state through
 * Util.token, and the preference helpers read MainActivity.context, so it must be set before any
 * request.
 */
package eu.garmefen.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import eu.garmefen.autoalarm.Alarm;
import eu.garmefen.util.Car;
import eu.garmefen.util.CarDetails;
import eu.garmefen.util.CarPhoto;
import eu.garmefen.util.Country;
import eu.garmefen.util.Item;
import eu.garmefen.util.Language;
import eu.garmefen.util.UserDetails;
import eu.garmefen.util.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the endpoint, the response cache and the session fields in Util are
 * shared by every caller in the process.
 */
public class ApiManager {

	// the system property garmefen.api.url points the app at another service, such as the stand-in
	static final String url = System.getProperty("garmefen.api.url", "https://www.vehiclehub.example/leden/webservices/api_vehiclehub");
	/**
	 * Used as the form key for the language id in most requests, and through the cache key it
	 * becomes part of each stored response's identity; the literal "language" in filter has the
	 * same value.
	 */
	public static final String language = "language";
	/**
	 * Name of the preferences file that saveData, getData and clearShared all open. It is not
	 * final, so assigning another name redirects all three and leaves earlier cached responses
	 * behind in the old file.
	 */
	public static String sharedPrefs = "autoRoutePrefs";
	static final String getlanguages_method = "GetLanguages";
	static final String getabout_method = "GetAbout";
	static final String getcountries_method = "GetCountries";
	static final String getuserdetails_method = "GetUserDetails";
	static final String saveuserdetails_method = "SaveUserDetails";
	static final String forgotpassword_method = "ForgotPassword";
	static final String login_method = "Login";
	static final String getalarmcars_method = "GetAlarmCars";
	static final String getpremiumcars_method = "GetPremiumCars";
	static final String getmodelsbybrand_method = "GetModelsByBrand";
	static final String getcarbodytype_method = "GetCarBodyType";
	static final String getfueltypes_method = "GetFuelTypes";
	static final String gettransmissiontypes_method = "GetTransmissionTypes";
	static final String getmileages_method = "GetMileages";
	static final String getprices_method = "GetPrices";
	static final String getyears_method = "GetYears";
	static final String getalarmcardetails_method = "GetAlarmCarDetails";
	static final String getpremiumcardetails_method = "GetPremiumCarDetails";
	static final String register_method = "Register";
	static final String setdeviceid_method = "SetDeviceID";
	static final String markcarfromalarm_method = "MarkCarFromAlarm";
	static final String deletecarfromalarm_method = "DeleteCarFromAlarm";
	static final String getapialarms_method = "GetApiAlarms";
	static final String getallbrands_method = "GetAllBrands";
	static final String getapialarmscount_method = "GetAlarmsCount";
	static final String getcontactus_method = "GetContactUs";
	static final String getsettings_method = "GetSettings";
	static final String logout_method = "Logout";
	static final String saveapialarm_method = "SaveApiAlarm";
	static final String getgevraagdpages_method = "GetGevraagdPages";
	static final String editapialarm_method = "EditApiAlarm";
	static final String deleteapialarms_method = "DeleteAlarm";
	static final String setnotificationtype_method = "SetNotificationType";
	static final String getcardetails_method = "GetCarDetails";
	static final String getextras_method = "GetExtras";
	static final String findcarsbyalarm = "FindCarsByAlarm";
	static final String getfilteredcars_method = "GetFilteredCars";
	static final String premiummail_method = "PremiumMail";
	static final String filter_method = "FilterOptimized";
	/**
	 * Form key for the stock id. filter, getFilteredCars, getSettings and getCarDetails send it,
	 * and getStockList reads the same key back from each returned object.
	 */
	static final String stockList = "relatie";
	static final String settings = "settings";
	static final String price = "price";
	static final String ok = "ok";
	static final String brand = "brand";
	static final String mileage = "km";
	static final String transmission = "transmission";
	static final String carBody = "body";
	static final String year = "year";
	static final String vat = "vat";
	static final String fuel = "fuel";
	static final String NONE = "0";
	static final String EMAIL_NOTIF = "1";
	static final String BOTH_NOTIF = "2";
	static final String PUSH_NOTIF = "3";
	
	// verify if response is error
	public static boolean isError(String jsonString) {
		// Starts false, so text that is not JSON counts as not an error; only an exact "error"
		// status flips the flag. postData relies on this result to decide whether a body may be
		// cached.
		boolean isError = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			// get throws when status is absent, which lands in the catch with the flag still
			// false; a status that is not the string "error" never matches.
			if (result.get("status").equals("error")) {
				isError = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isError;
	}
	
	// verify if login error
	public static boolean isLoginError(String jsonString) {
		// A login error needs both an "error" status and the substring "login" anywhere in the raw
		// text, not in one particular field. For example, {"status":"error","message":"login
		// required"} matches, while {"status":"error"} does not.
		boolean isError = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			if (result.get("status").equals("error")) {
				if (jsonString.contains("login")) {
					isError = true;
					// Dropping the token and every cached response here means the next request
					// goes to the network instead of serving data saved under the old session.
					Util.token = "";
					clearShared();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isError;
	}

	// login
	public static String Login(String email, String password, String app_id,
			String deviceId, String language_id) {
		// 6 parameters
		final String[] a = { "function", login_method, "email", email,
				"password", password, "appid", app_id, "device_id", deviceId,
				language, language_id };
		// The String overload sends the request and returns raw JSON; the boolean overload below
		// parses it. Because saveResponse is false the reply is never stored, though postData
		// still checks the cache first under the key built from these values.
		return postData(a, false);
	}

	// parse login data
	public static boolean Login(String jsonString) {
		// Returns true only when the status is "ok" and response.token plus the first user's
		// last_name, first_name and language_name are all present. Any missing key throws before
		// the flag is set, so the result stays false, while Util.token may already hold the new
		// value.
		boolean isLoggeIn = false;
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {
				JSONObject response = result.getJSONObject("response");

				if (response != null) {
					// Only the first entry of the user array is read; a missing or empty user
					// array throws JSONException and ends in the catch with the flag still false.
					JSONObject user = response.getJSONArray("user")
							.getJSONObject(0);

					if (user != null) {

						// These static Util fields hold the session; isLoginError empties
						// Util.token and the cache when the server reports a login error.
						Util.token = response.getString("token");
						Util.lastName = user.getString("last_name");
						Util.firstName = user.getString("first_name");
						Util.languageName = user.getString("language_name");
					}
				}
				isLoggeIn = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isLoggeIn;
	}

	// logout
	public static String logout(String token, String language_id) {
		// 3 parameters
		final String[] a = { "function", logout_method, "token", token,
				language, language_id };
		// Sends the token for the session to end; this method itself does not touch Util.token or
		// the cache.
		return postData(a, false);
	}

	// get all car brands from home screen
	public static String getAllBrandsRequest(String languageId) {
		// 2 parameters
		final String[] a = { "function", getallbrands_method, language,
				languageId };
		// Passing true stores the body after a non-error reply. Later calls with the same language
		// id then return the saved copy without a network request until clearShared runs.
		return postData(a, true);
	}

	/**
	 * Maps each response object to Item(brandid, brand). Both keys are required, so one object
	 * lacking either makes the whole call return null rather than a partial list; an empty
	 * response array gives an empty list.
	 */
	public static ArrayList<Item> getAllBrands(String jsonString) {
		JSONObject result;
		try {
			result = new JSONObject(jsonString);

			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");
				if (response != null) {
					ArrayList<Item> brandList = new ArrayList<Item>();
					for (int i = 0; i < response.length(); i++) {
						JSONObject objectSnapshot = response.getJSONObject(i);
						// initialize new Item object
						Item brand = new Item(objectSnapshot.get("brandid")
								.toString(), objectSnapshot.get("brand")
								.toString());
						brandList.add(brand);
					}
					return brandList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get Car Body Type
	public static String getCarBodyTypeRequest(String languageId) {
		final String[] a = { "function", getcarbodytype_method, language,
				languageId };
		return postData(a, true);
	}

	/**
	 * Same shape as getAllBrands, with the keys id and bodyName; a missing response array throws
	 * and yields null.
	 */
	public static ArrayList<Item> getCarBodyType(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");

				ArrayList<Item> carBodyTypeList = new ArrayList<Item>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);
					// initialize new Item object
					String carbodyId = objectSnapshot.get("id").toString();
					Item carbodyType = new Item(carbodyId,
							objectSnapshot.get("bodyName").toString());
					carBodyTypeList.add(carbodyType);
				}
				return carBodyTypeList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get Fuel Types
	public static String getFuelTypesRequest(String languageId) {
		final String[] a = { "function", getfueltypes_method, language,
				languageId };
		return postData(a, true);
	}

	/**
	 * Builds Item(fuelID, fuelName) for each entry; a non-ok status or any missing key gives null.
	 */
	public static ArrayList<Item> getFuelTypes(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");

				ArrayList<Item> fuelTypeList = new ArrayList<Item>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);
					// initialize new Item object
					Item fuelType = new Item(objectSnapshot.get("fuelID")
							.toString(), objectSnapshot.get("fuelName")
							.toString());
					fuelTypeList.add(fuelType);
				}
				return fuelTypeList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get Transmission Types
	public static ArrayList<Item> getTransmissionTypes(String jsonString) {
		// Parses entries keyed transmission_id and transmission_type into Items; a non-ok status
		// or any missing key gives null.
		JSONObject result;

		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");

				ArrayList<Item> transmissionList = new ArrayList<Item>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);

					// initialize new Item object
					Item fuelType = new Item(objectSnapshot.get(
							"transmission_id").toString(), objectSnapshot.get(
							"transmission_type").toString());
					transmissionList.add(fuelType);
				}
				return transmissionList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get Mileages
	public static String getMileages(String languageId) {
		final String[] a = { "function", getmileages_method, language,
				languageId };
		// The reply is a flat array of plain values, read with getStrings, and it is cached like
		// the other lookup lists.
		return postData(a, true);
	}

	// get Years
	public static String getYears(String languageId) {
		final String[] a = { "function", getyears_method, language, languageId };
		// Also a flat value array for getStrings, cached per language id.
		return postData(a, true);
	}

	/**
	 * Handles responses whose array holds bare values rather than objects. Each value becomes an
	 * Item with an empty id and the value's text, so ["10000",20000] gives ("", "10000") and ("",
	 * "20000"), numbers included through toString.
	 */
	public static ArrayList<Item> getStrings(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");

				ArrayList<Item> mileageList = new ArrayList<Item>();
				for (int i = 0; i < response.length(); i++) {
					Item string = new Item("", response.get(i).toString());
					mileageList.add(string);
				}
				return mileageList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// filter cars, sending only the non-empty parameters
	public static String filter(String stock_id, String brand_id,
			String model_id, String car_body_id, String transmission_id,
			String mileage_from, String mileage_to, String price_from,
			String price_to, String year_from, String year_to, String vat_id,
			String app_id, String token, String fuel_id, String language_id) {
		// two slots for the function, two more for each non-empty value
		int size = 2;
		// Two slots are counted for each non-empty argument, so the array has no unused trailing
		// slots. Each test here must match a write below, or the array ends up too short (out of
		// bounds) or holds null entries. Example: brand "5", price_to "20000", language "2", token
		// null and all else empty gives 2 + 3×2 = 8 slots.
		if (!brand_id.equals("")) {
			size += 2;
		}
		if (!model_id.equals("")) {
			size += 2;
		}
		if (!car_body_id.equals("")) {
			size += 2;
		}
		if (!transmission_id.equals("")) {
			size += 2;
		}
		if (!mileage_from.equals("")) {
			size += 2;
		}
		if (!mileage_to.equals("")) {
			size += 2;
		}
		if (!price_from.equals("")) {
			size += 2;
		}
		if (!price_to.equals("")) {
			size += 2;
		}
		if (!year_from.equals("")) {
			size += 2;
		}
		if (!year_to.equals("")) {
			size += 2;
		}
		if (!vat_id.equals("")) {
			size += 2;
		}
		if (!app_id.equals("")) {
			size += 2;
		}
		if (!stock_id.equals("")) {
			size += 2;
		}
		// token is the only argument allowed to be null; every other argument has equals called on
		// it and must be non-null, with "" meaning leave it out.
		if (token != null && !token.equals("")) {
			size += 2;
		}
		if (!fuel_id.equals("")) {
			size += 2;
		}
		if (!language_id.equals("")) {
			size += 2;
		}

		String[] parameters = new String[size];

		parameters[0] = "function";
		parameters[1] = filter_method;
		// i starts at 1 and every write pre-increments, so the first pair lands at indexes 2 and
		// 3, right after function and its value. In the 8-slot example the writes fill 2..7 and i
		// ends at 7, which is size - 1.
		int i = 1;

		if (!brand_id.equals("")) {
			parameters[++i] = "brand";
			parameters[++i] = brand_id;
		}
		
		if (!model_id.equals("")) {
			parameters[++i] = "model";
			parameters[++i] = model_id;
		}
		
		if (!car_body_id.equals("")) {
			parameters[++i] = "carbody";
			parameters[++i] = car_body_id;
		}
		
		if (!transmission_id.equals("")) {
			parameters[++i] = "transmission";
			parameters[++i] = transmission_id;
		}
		
		if (!mileage_from.equals("")) {
			// The ranges go out as mileage1/mileage2, price1/price2 and year1/year2, and the body
			// type goes out as carbody, not under the argument names.
			parameters[++i] = "mileage1";
			parameters[++i] = mileage_from;
		}
		
		if (!mileage_to.equals("")) {
			parameters[++i] = "mileage2";
			parameters[++i] = mileage_to;
		}
		
		if (!price_from.equals("")) {
			parameters[++i] = "price1";
			parameters[++i] = price_from;
		}
		
		if (!price_to.equals("")) {
			parameters[++i] = "price2";
			parameters[++i] = price_to;
		}
		
		if (!year_from.equals("")) {
			parameters[++i] = "year1";
			parameters[++i] = year_from;
		}
		
		if (!year_to.equals("")) {
			parameters[++i] = "year2";
			parameters[++i] = year_to;
		}
		
		if (!vat_id.equals("")) {
			parameters[++i] = "vat";
			parameters[++i] = vat_id;
		}
		
		if (!app_id.equals("")) {
			parameters[++i] = "appid";
			parameters[++i] = app_id;
		}
		
		if (!stock_id.equals("")) {
			parameters[++i] = stockList;
			parameters[++i] = stock_id;
		}
		
		if(token != null && !token.equals("")){
			parameters[++i] = "token";
			parameters[++i] = token;
		}
		
		if (!fuel_id.equals("")) {
			parameters[++i] = "fuel";
			parameters[++i] = fuel_id;
		}
		
		if (!language_id.equals("")) {
			parameters[++i] = "language";
			parameters[++i] = language_id;
		}

		// saveResponse is false, so filter results are never written to the cache.
		return postData(parameters, false);
	}

	// get car_ids from filter result
	public static String getCarIdsString(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");
				// Returns the response array serialised again as JSON text, for example
				// ["12","34"], keeping the ids as one string rather than a list.
				return response.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}

	// get car_ids from filter result
	public static ArrayList<String> getCarIdsArray(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");

				ArrayList<String> carIdsArray = new ArrayList<String>();
				for (int i = 0; i < response.length(); i++) {
					carIdsArray.add(response.getString(i));
				}
				return carIdsArray;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get search results by car_ids
	public static String getFilteredCars(String car_ids, String app_id,
			String stockId, String token, String languageId) {
		final String[] a = { "function", getfilteredcars_method, "car_ids",
				car_ids, "appid", app_id, stockList, stockId, "token", token,
				language, languageId };
		// Unlike filter, every argument is sent even when it is empty, and the result is not
		// cached.
		return postData(a, false);
	}

	// get car search results
	public static ArrayList<Car> getCars(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// car_id, fabrication_date, brand, modelName, model_ext and car_photo are required for
			// every entry, so one car missing any of them makes the whole call return null. The
			// three prices and mileage are optional and stay unset when they are absent.
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");
				ArrayList<Car> carList = new ArrayList<Car>();

				for (int i = 0; i < response.length(); i++) {

					JSONObject objectSnapshot = response.getJSONObject(i);

					// initialize new Car object
					Car car = new Car(objectSnapshot.get("car_id").toString(),
							objectSnapshot.get("fabrication_date").toString());

					// isNull is true both for a missing key and for a JSON null, so either one
					// leaves the price unset.
					if (!objectSnapshot.isNull("NL_price")) {
						car.setNlPrice(objectSnapshot.get("NL_price")
								.toString());
					}

					if (!objectSnapshot.isNull("EUR_price")) {
						car.setEurPrice(objectSnapshot.get("EUR_price")
								.toString());
					}

					if (!objectSnapshot.isNull("EXT_price")) {
						car.setExtPrice(objectSnapshot.get("EXT_price")
								.toString());
					}

					if (!objectSnapshot.isNull("mileage")) {
						car.setMileage(objectSnapshot.get("mileage").toString());
					}

					car.setBrand(objectSnapshot.get("brand").toString());

					car.setModelName(objectSnapshot.get("modelName").toString());

					car.setModelExt(objectSnapshot.get("model_ext").toString());

					car.setCarPhotoUrl(objectSnapshot.get("car_photo")
							.toString());

					// Only the text "1" marks a car as read; any other value, or a missing key,
					// leaves Car's own starting value.
					if (!objectSnapshot.isNull("is_read")) {
						if (objectSnapshot.getString("is_read").equals("1")) {
							car.setRead(true);
						}
					}

					carList.add(car);
				}
				return carList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSettings(String app_id, String language_id,
			String stock_id, String translations_timestamp) {
		final String[] a = { "function", getsettings_method, "appid", app_id,
				language, language_id, stockList, stock_id, "translations",
				translations_timestamp };
		// Cached per app, language, stock and translations timestamp, so a new timestamp produces
		// a new cache key and forces a fresh request, while older entries stay stored.
		return postData(a, true);
	}

	/**
	 * Pulls response.filters[arrName] and wraps it again as {"status":"ok","response":[...]}, the
	 * envelope the list parsers in this class expect. For example, arrName "brand" with filters
	 * {"brand":[{"brandid":"1","brand":"X"}]} gives text that getAllBrands turns into one Item.
	 */
	public static String getFiltersString(String jsonString, String arrName) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			if (result.get("status").equals("ok")) {

				JSONObject response = result.getJSONObject("response");
				JSONObject filters = response.getJSONObject("filters");

				// A missing or JSON-null array returns null rather than an empty envelope.
				if (!filters.isNull(arrName)) {

					JSONArray carBrandArray = filters.getJSONArray(arrName);
					if (carBrandArray != null) {
						JSONObject jSonObject = new JSONObject();
						jSonObject.put("status", "ok");
						jSonObject.put("response", carBrandArray);

						return jSonObject.toString();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same rewrapping as getFiltersString, but taken from response.settings and without the isNull
	 * guard, so a missing arrName throws and the method returns null through the catch.
	 */
	public static String getSettingsString(String jsonString, String arrName) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			if (result.get("status").equals("ok")) {

				JSONObject response = result.getJSONObject("response");
				JSONObject settings = response.getJSONObject("settings");

				JSONArray carPriceArray = settings.getJSONArray(arrName);
				if (carPriceArray != null) {
					JSONObject jSonObject = new JSONObject();
					jSonObject.put("status", "ok");
					jSonObject.put("response", carPriceArray);

					return jSonObject.toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 0 when the status is not ok or the settings lack pagesize. Only JSONException is
	 * caught, so a pagesize that is not a whole number, such as "20a", passes
	 * NumberFormatException on to the caller.
	 */
	public static int getPageSize(String jsonString) {

		JSONObject result;
		int pageSize = 0;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONObject response = result.getJSONObject("response");
				JSONObject settings = response.getJSONObject("settings");

				// get page_size
				String page_size = settings.getString("pagesize");
				pageSize = Integer.parseInt(page_size);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageSize;
	}

	// get Stock list
	public static ArrayList<Item> getStockList(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");

				ArrayList<Item> stockListArray = new ArrayList<Item>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);

					// The id comes from the relatie key and the label from name.
					Item stockItem = new Item(objectSnapshot.get("relatie")
							.toString(), objectSnapshot.get("name").toString());
					stockListArray.add(stockItem);
				}
				return stockListArray;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get car details
	public static String getCarDetails(String app_id, String car_id,
			String token, String languageId, String stockId) {
		// This overload sends the request; the overload below parses the returned text. The reply
		// is not cached.
		final String[] a = { "function", getcardetails_method, "car_id", car_id,
				"token", token, "appid", app_id, language, languageId,
				stockList, stockId };
		return postData(a, false);
	}

	/**
	 * Fills CarDetails from three parts of the response: optional header fields, a details array
	 * of key/value pairs, and an optional car_photos array. The header object and the details
	 * array are required, and a missing one makes the method return null.
	 */
	public static CarDetails getCarDetails(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				CarDetails carDetails = new CarDetails();
				JSONObject response = result.getJSONObject("response");

				// Header prices, brand and model go to the setHeader* setters, apart from the
				// prices found in details. fuelName goes to setFuelName from both places, and
				// details, parsed later, overwrite the header value when both exist.
				JSONObject header = response.getJSONObject("header");

				if (!header.isNull("NL-price")) {
					carDetails.setHeaderNlPrice(header.getString("NL-price")
							.toString());
				}

				if (!header.isNull("EUR-price")) {
					carDetails.setHeaderEurPrice(header.getString("EUR-price")
							.toString());
				}

				if (!header.isNull("EXT-price")) {
					carDetails.setHeaderExtPrice(header.getString("EXT-price")
							.toString());
				}

				if (!header.isNull("brand")) {
					carDetails.setHeaderBrand(header.get("brand").toString());
				}

				if (!header.isNull("modelName")) {
					carDetails.setHeaderModelName(header.getString("modelName"));
				}

				if (!header.isNull("company-name")) {
					carDetails.setCompanyName(header.getString("company-name"));
				}

				if (!header.isNull("fuelName")) {
					carDetails.setFuelName(header.getString("fuelName"));
				}

				if (!header.isNull("company-phone")) {
					carDetails.setPhone(header.getString("company-phone"));
				}

				if (!header.isNull("company-email")) {
					carDetails.setEmail(header.getString("company-email"));
				}

				if (!header.isNull("latitude")) {
					carDetails.setLatitude(header.getString("latitude"));
				}

				if (!header.isNull("longitude")) {
					carDetails.setLongitude(header.getString("longitude"));
				}

				if (!header.isNull("company-address")) {
					carDetails
							.setAddress(header.getString("company-address"));
				}

				// Every entry must have a key, and value is read only for recognised keys. Each
				// entry is compared against all known keys, unknown keys are skipped, and a key
				// listed twice keeps the later value.
				JSONArray detailsArray = response.getJSONArray("details");

				for (int i = 0; i < detailsArray.length(); i++) {

					JSONObject objectSnapshot = detailsArray.getJSONObject(i);

					if (objectSnapshot.get("key").toString()
							.equals("fabrication-date")) {
						carDetails.setFabricationDate(objectSnapshot.getString(
								"value").toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("EXT-price")) {
						carDetails.setExtPrice(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("NL-price")) {
						carDetails.setNlPrice(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("EUR-price")) {
						carDetails.setEurPrice(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("euro-category")) {
						carDetails.setEuroCategory(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString().equals("mileage")) {
						carDetails.setMileage(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString().equals("brand")) {
						carDetails.setBrand(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString().equals("modelName")) {
						carDetails.setModelName(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString().equals("fuelName")) {
						carDetails.setFuelName(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("transmission")) {
						carDetails.setTransmission(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString().equals("hp")) {
						carDetails.setPowerHp(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("chasis-number")) {
						carDetails.setChasisNumber(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString()
							.equals("displacement")) {
						carDetails.setDisplacement(objectSnapshot.get("value")
								.toString());
					}

					if (objectSnapshot.get("key").toString().equals("co2")) {
						carDetails.setCo2(objectSnapshot.get("value").toString());
					}

					if (objectSnapshot.get("key").toString().equals("weight")) {
						carDetails
								.setWeight(objectSnapshot.get("value").toString());
					}

					if (objectSnapshot.get("key").toString().equals("color")) {
						carDetails
								.setColor(objectSnapshot.get("value").toString());
					}

					if (objectSnapshot.get("key").toString().equals("extraids")) {
						carDetails.setExtraIds(objectSnapshot.get("value")
								.toString());
					}
				}

				// Photos are optional, and each entry becomes a CarPhoto with whichever of path,
				// width and height is present. width and height go through Integer.valueOf on
				// their text, so "640" becomes 640, while "640px" throws NumberFormatException,
				// which this method does not catch.
				if (!response.isNull("car_photos")) {
					JSONArray carPhotoArray = response
							.getJSONArray("car_photos");

					for (int i = 0; i < carPhotoArray.length(); i++) {

						JSONObject photoSnapshot = carPhotoArray
								.getJSONObject(i);

						CarPhoto photo = new CarPhoto();

						if (!photoSnapshot.isNull("path")) {
							photo.setPath(photoSnapshot.get("path").toString());
						}

						if (!photoSnapshot.isNull("width")) {
							photo.setWidth(Integer.valueOf(photoSnapshot.get(
									"width").toString()));
						}

						if (!photoSnapshot.isNull("height")) {
							photo.setHeight(Integer.valueOf(photoSnapshot.get(
									"height").toString()));
						}
						carDetails.addPhoto(photo);
					}
				}
				return carDetails;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	// get Models by Brand
	public static String getModelsByBrand(String brand_id, String app_id, String languageId) {
		final String[] a = { "function", getmodelsbybrand_method, "brandid", brand_id, "appid", app_id, language, languageId };
		// Cached per brand, app and language id.
		return postData(a, true);
	}

	/**
	 * Builds Item(modelid, modelName) for each model; a non-ok status or a missing key gives null.
	 */
	public static ArrayList<Item> getModels(String jsonString) {
		JSONObject result;
		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");

				ArrayList<Item> modelsList = new ArrayList<Item>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);
					// initialize new Item object
					Item modelItem = new Item(objectSnapshot.get("modelid")
							.toString(), objectSnapshot.get("modelName")
							.toString());
					modelsList.add(modelItem);
				}
				return modelsList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get Contact Info - post for Phone, email
	// and main post for all
	public static String getContactInfoWithAppId(String appId, String languageId) {
		// 3 parameters
		final String[] a = { "function", getcontactus_method, "appid", appId,
				language, languageId };
		// Not cached.
		return postData(a, false);
	}

	/**
	 * Delivers its result by writing Util.contact_email, Util.contact_phone and
	 * Util.contact_phone_value, and returns null on every path. Entries are matched on type
	 * "email" or "phone", other types are ignored, and a later entry of the same type overwrites
	 * an earlier one.
	 */
	public static String getContactInfo(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);
					if (objectSnapshot.get("type").toString().equals("email")) {
						Util.contact_email = objectSnapshot.get("value")
								.toString();
					}
					if (objectSnapshot.get("type").toString().equals("phone")) {
						Util.contact_phone = objectSnapshot.get("value")
								.toString();

						// When value_action is present, the displayed number stays as sent and the
						// action value is stored separately. Without it, the displayed number goes
						// through Util.getPhoneNumber, and contact_phone_value keeps whatever it
						// held before.
						if (!objectSnapshot.isNull("value_action")) {
							Util.contact_phone_value = objectSnapshot.get(
									"value_action").toString();
						} else {
							Util.contact_phone = Util
									.getPhoneNumber(Util.contact_phone);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get user details
	public static String getUserDetailsWithToken(String token, String app_id, String languageId) {
		// 4 parameters
		final String[] a = { "function", getuserdetails_method, "token",
				token, "appid", app_id, language, languageId };
		// Not cached; the reply depends on the token.
		return postData(a, false);
	}

	/**
	 * Copies each user field that is present and not JSON null; absent fields leave UserDetails at
	 * its own defaults. The country name comes from the capitalised Name key.
	 */
	public static UserDetails getUserDetails(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONObject response = result.getJSONObject("response");

				// Only the first element of user is read; an empty or missing array throws, and
				// the method returns null.
				JSONObject user = response.getJSONArray("user").getJSONObject(0);

				UserDetails userDetails = new UserDetails();

				if (!user.isNull("id")) {
					userDetails.setId(user.getString("id"));
				}

				if (!user.isNull("first_name")) {
					userDetails.setFirstName(user.getString("first_name"));
				}

				if (!user.isNull("last_name")) {
					userDetails.setLastName(user.getString("last_name"));
				}

				if (!user.isNull("email")) {
					userDetails.setEmail(user.getString("email"));
				}

				if (!user.isNull("deviceID")) {
					userDetails.setDeviceId(user.getString("deviceID"));
				}

				if (!user.isNull("primary_language")) {
					userDetails.setPrimaryLanguage(user
							.getString("primary_language"));
				}

				if (!user.isNull("countryID")) {
					userDetails.setCountryId(user.getString("countryID"));
				}

				if (!user.isNull("Name")) {
					userDetails.setCountryName(user.getString("Name"));
				}

				if (!user.isNull("phone")) {
					userDetails.setPhone(user.getString("phone"));
				}

				if (!user.isNull("mobile_phone")) {
					userDetails.setMobilePhone(user.getString("mobile_phone"));
				}

				if (!user.isNull("fax")) {
					userDetails.setFax(user.getString("fax"));
				}

				if (!user.isNull("gender")) {

					String genderId = user.getString("gender").toString();

					try {
						// The gender labels come from response.gender, not from the user object.
						// This inner try catches only NumberFormatException, so a missing gender
						// array, or one with fewer than two labels, raises JSONException in the
						// outer catch, and the whole method returns null instead of partial
						// details.
						JSONArray genderArray = response
								.getJSONArray("gender");

						userDetails.setGenderId(genderId);

						ArrayList<Item> genderList = new ArrayList<Item>();

						// Position fixes the id: index 0 becomes id "1" and index 1 becomes id
						// "0".
						Item female = new Item("1", genderArray.getString(0));
						genderList.add(female);

						Item male = new Item("0", genderArray.getString(1));
						genderList.add(male);

						userDetails.setGenders(genderList);

						// Picks the label whose id equals the user's gender text, so gender "0"
						// selects the label at index 1. A value other than "0" or "1" leaves the
						// gender label unset, while genderId still holds the raw value.
						for (int i = 0; i < genderList.size(); i++) {
							if (genderList.get(i).getId().equals(genderId)) {
								userDetails.setGender(genderList.get(i)
										.getValue());
							}
						}

					} catch (NumberFormatException e) {

					}
				}
				return userDetails;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get languages list
	public static String getLanguages(String languageId) {
		// 2 parameters: function, language
		final String[] a = { "function", getlanguages_method, language,
				languageId };
		// Cached per language id, so the list is fetched once per id until clearShared runs.
		return postData(a, true);
	}

	// get default language from languages
	public static String getDefaultLanguage(String jsonString) {
		// Returns the LanguageID of the first entry whose default is "1". If no entry has it, or
		// on any parse error, the method returns Util.default_language instead.
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);
					String defaultId = "";
					// A missing or null default key counts as not default rather than throwing.
					if (!objectSnapshot.isNull("default")) {
						defaultId = objectSnapshot.getString("default");
					}
					if (defaultId.equals("1")) {
						return objectSnapshot.getString("LanguageID");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Util.default_language;
	}

	// get languages list
	public static ArrayList<Language> getLanguagesList(String jsonString) {
		// Every entry needs Name and LanguageID; default is optional and stored as "" when absent.
		// The local variable named language shadows the class constant inside the loop.
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");

				ArrayList<Language> languageList = new ArrayList<Language>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);

					String defaultId = "";
					if (!objectSnapshot.isNull("default")) {
						defaultId = objectSnapshot.getString("default");
					}

					Language language = new Language(objectSnapshot
							.getString("Name"), objectSnapshot
							.getString("LanguageID"), defaultId);
					languageList.add(language);
				}
				return languageList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get About request
	public static String getAbout(String app_id, String language_id) {
		// 3 parameters
		final String[] a = { "function", getabout_method, "appid", app_id,
				language, language_id };
		// Not cached.
		return postData(a, false);
	}

	// get About request from response
	public static String getAbout(String jsonString) {

		// Returns the response value as text whatever its JSON type: a string as it is, an object
		// as its serialised JSON. The result is null when the status is not ok or is missing.
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {
				return result.get("response").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get countries request
	public static String getCountries(String appId, String languageId) {
		// 3 parameters
		final String[] a = { "function", getcountries_method, "appid", appId,
				language, languageId };
		// Cached per app and language id.
		return postData(a, true);
	}

	// get countries list
	public static ArrayList<Country> getCountriesList(String jsonString) {
		// CountryID, Name and primary_language are all required in every entry.
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");

				ArrayList<Country> countryList = new ArrayList<Country>();
				for (int i = 0; i < response.length(); i++) {
					JSONObject objectSnapshot = response.getJSONObject(i);

					Country country = new Country(objectSnapshot
							.getString("CountryID"), objectSnapshot
							.getString("Name"), objectSnapshot
							.getString("primary_language"));
					countryList.add(country);
				}
				return countryList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// save User Details
	public static String saveUserDetails(String appId, String countryId,
			String fName, String lName, String genderId, String phone,
			String mPhone, String fax, String newEmail, String token, String languageId) {
		// 12 parameters
		final String[] a = { "function", saveuserdetails_method, "appid", appId,
				"countryid", countryId, "first_name", fName, "last_name",
				lName, "gender", genderId, "phone", phone, "mobile_phone",
				mPhone, "fax", fax, "email", newEmail, "token", token,
				language, languageId };
		// Every field is sent, empty or not, so the server receives the full set each time; the
		// reply is not cached.
		return postData(a, false);
	}

	/**
	 * Saved means status "ok" plus a response whose text is "true", which holds for both the JSON
	 * boolean true and the string "true". An ok status with any other response gives false.
	 */
	public static boolean userDetailsSaved(String jsonString) {
		boolean isSaved = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {
				if (result.get("response").toString().equals("true")) {
					isSaved = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSaved;
	}

	// forgot password request
	public static String forgotPassword(String email, String languageId) {
		// 3 parameters
		final String[] a = { "function", forgotpassword_method, "email", email,
				language, languageId };
		// Not cached.
		return postData(a, false);
	}

	/**
	 * Only the status is checked; the response content is ignored.
	 */
	public static boolean forgotPasswordSend(String jsonString) {
		boolean isSendOk = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {
				isSendOk = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSendOk;
	}

	// get alarms list
	public static String getApiAlarms(String token, String language_id) {
		// 3 parameters
		final String[] a = { "function", getapialarms_method, "token", token,
				language, language_id };
		// Not cached; the reply depends on the token.
		return postData(a, false);
	}

	/**
	 * Each entry holds a count next to a nested alarm object. Every alarm key below is read with
	 * getString and is therefore required, so one incomplete alarm makes the whole call return
	 * null.
	 */
	public static ArrayList<Alarm> getAlarmsList(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");

				if (response != null) {

					ArrayList<Alarm> alarmsList = new ArrayList<Alarm>();

					for (int i = 0; i < response.length(); i++) {

						JSONObject objectSnapshot = response.getJSONObject(i);
						// alarm count
						String count = objectSnapshot.getString("count");
						// get alarms setings
						JSONObject alarmSet = objectSnapshot
								.getJSONObject("alarm");
						// initialize new Alarm object
						Alarm alarm = new Alarm(
								alarmSet.getString("alarm_id"), count);
						// Ids and display names come in pairs: brand with brandName, model with
						// modelName, fuel with fuelName, and carbody_id with carbody_name.
						alarm.setCarBodyId(alarmSet.getString("carbody_id"));
						alarm.setCarBodyName(alarmSet.getString("carbody_name"));
						alarm.setYear1(alarmSet.getString("year1"));
						alarm.setYear2(alarmSet.getString("year2"));
						alarm.setPrice1(alarmSet.getString("price1"));
						alarm.setPrice2(alarmSet.getString("price2"));
						alarm.setMileage1(alarmSet.getString("mileage1"));
						alarm.setMileage2(alarmSet.getString("mileage2"));
						alarm.setBrandName(alarmSet.getString("brandName"));
						alarm.setBrandId(alarmSet.getString("brand"));
						alarm.setModelName(alarmSet.getString("modelName"));
						alarm.setModelId(alarmSet.getString("model"));
						alarm.setFuelName(alarmSet.getString("fuelName"));
						alarm.setFuelId(alarmSet.getString("fuel"));
						alarm.setExtras(alarmSet.getString("alarm_extras"));
						alarm.setCommercial(alarmSet.getString("commercial"));
						alarm.setCreatedBy(alarmSet.getString("created_by"));

						alarmsList.add(alarm);
					}
					return alarmsList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get Extras
	public static String getExtras(String languageId) {
		// 2 parameters
		final String[] a = { "function", getextras_method, language, languageId };
		// Unlike the other lookup lists, the extras reply is not cached.
		return postData(a, false);
	}

	/**
	 * Builds Item(extra_id, extra_name) for each entry; a non-ok status or a missing key gives
	 * null.
	 */
	public static ArrayList<Item> getExtrasList(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {

				JSONArray response = result.getJSONArray("response");

				if (response != null) {

					ArrayList<Item> extrasList = new ArrayList<Item>();

					for (int i = 0; i < response.length(); i++) {

						JSONObject extraSnapshot = response.getJSONObject(i);
						Item extra = new Item(extraSnapshot
								.getString("extra_id"), extraSnapshot
								.getString("extra_name"));
						extrasList.add(extra);
					}
					return extrasList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// get alarms count request
	public static String getAlarmsCountRequest(String token) {
		// 2 parameters
		final String[] a = { "function", getapialarmscount_method, "token",
				token };
		// Sends no language id.
		return postData(a, false);
	}

	/**
	 * total_count is read from the top level beside status, not from inside response. The result
	 * is "" when the key is absent or null, or when the status is not ok.
	 */
	public static String getAlarmsCount(String jsonString) {
		JSONObject result;
		String totalCount = "";

		try {
			result = new JSONObject(jsonString);

			// check for response failure
			if (result.get("status").equals("ok")) {
				if (!result.isNull("total_count")) {
					totalCount = result.getString("total_count");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalCount;
	}

	// save new api alarm
	public static String newApiAlarm(String token, String brand_id,
			String model_id, String year_from, String year_to, String fuel_id,
			String mileage_from, String mileage_to, String carbody_id,
			String commercial_id, String extras, String languageId) {
		// brand and fuel here are the constants that resolve to "brand" and "fuel". The keys and
		// their order match editApiAlarm, apart from the trailing alarm_id there.
		final String[] a = { "function", saveapialarm_method, "token", token,
				brand, brand_id, "model", model_id, "year1", year_from,
				"year2", year_to, fuel, fuel_id, "mileage1", mileage_from,
				"mileage2", mileage_to, "carbody", carbody_id, "commercial",
				commercial_id, "extras", extras, language, languageId };
		return postData(a, false);
	}

	/**
	 * Success is judged by the status alone.
	 */
	public static boolean newApiAlarmSaved(String jsonString) {
		boolean isSaved = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if(result.get("status").equals("ok")){
				isSaved = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSaved;
	}

	// get delete api alarm request
	public static String deleteApiAlarm(String token, String language_id,
			String alarm_id) {
		// Sent as the DeleteAlarm function with the alarm id last.
		final String[] a = { "function", deleteapialarms_method, "token", token,
				language, language_id, "alarm_id", alarm_id };
		return postData(a, false);
	}

	/**
	 * Returns true only for an ok status; non-JSON text gives false.
	 */
	public static boolean apiAlarmDeleted(String jsonString) {
		boolean isDeleted = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {
				isDeleted = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isDeleted;
	}

	// save edit api alarm
	public static String editApiAlarm(String token, String brand_id,
			String model_id, String year_from, String year_to, String fuel_id,
			String mileage_from, String mileage_to, String carbody_id,
			String commercial_id, String extras, String language_id,
			String alarm_id) {
		// Same parameters as newApiAlarm plus alarm_id, sent under the EditApiAlarm function.
		final String[] a = { "function", editapialarm_method, "token", token,
				brand, brand_id, "model", model_id, "year1", year_from,
				"year2", year_to, fuel, fuel_id, "mileage1", mileage_from,
				"mileage2", mileage_to, "carbody", carbody_id, "commercial",
				commercial_id, "extras", extras, language, language_id,
				"alarm_id", alarm_id };
		return postData(a, false);
	}

	// get boolean json value from request
	public static boolean requestStatusOk(String jsonString) {
		// Generic check for replies whose only signal is the status. It returns true only for
		// "ok"; non-JSON text or a missing status gives false.
		boolean isStatusOk = false;
		JSONObject result;
		try {
			result = new JSONObject(jsonString);
			// check for response failure
			if (result.get("status").equals("ok")) {
				isStatusOk = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isStatusOk;
	}

	// get car_ids by alarm id for favorites
	public static String findCarsByAlarm(String alarm_id, String token,
			String languageId) {
		// Not cached.
		final String[] a = { "function", findcarsbyalarm, "alarm_id", alarm_id,
				"token", token, language, languageId };
		return postData(a, false);
	}

	// get cars list by alarm id
	public static String getAlarmCars(String token, String alarm_id,
			String car_ids, String language_id) {
		// car_ids is passed through exactly as given.
		final String[] a = { "function", getalarmcars_method, "token", token,
				"alarm_id", alarm_id, "car_ids", car_ids, language, language_id };
		return postData(a, false);
	}

	// get car details from alarm by car id
	public static String getAlarmCarDetails(String token, String car_id,
			String language_id) {
		// 4 parameters
		final String[] a = { "function", getalarmcardetails_method, "token",
				token, "car_id", car_id, language, language_id };
		// Not cached.
		return postData(a, false);
	}

	// get delete car from alarm request
	public static String deleteCarFromAlarm(String token, String alarm_id,
			String car_id, String language_id) {
		// 5 parameters
		final String[] a = { "function", deletecarfromalarm_method, "token",
				token, "alarm_id", alarm_id, "car_id", car_id, language,
				language_id };
		// Needs both the alarm id and the car id.
		return postData(a, false);
	}

	// set mark car from alarm request
	public static String markCarFromAlarm(String token, String car,
			String language_id) {
		// 5 parameters
		final String[] a = { "function", markcarfromalarm_method, "token",
				token, "alarm_id_car_id", car, language, language_id, "action",
				"1" };
		// markCarFromAlarm and unmarkCarFromAlarm send the same function and differ only in
		// action, "1" here and "0" below; both pass the combined value under alarm_id_car_id.
		return postData(a, false);
	}

	// set unmark car from alarm request
	public static String unmarkCarFromAlarm(String token, String car,
			String language_id) {
		// 5 parameters
		final String[] a = { "function", markcarfromalarm_method, "token",
				token, "alarm_id_car_id", car, language, language_id, "action",
				"0" };
		// action "0" is the unmark case.
		return postData(a, false);
	}

	// mail latter for Premium
	public static String premiumMail(String token, String languageId) {
		// 3 parameters
		final String[] a = { "function", premiummail_method, "token", token, language,
				languageId };
		// Not cached.
		return postData(a, false);
	}

	/**
	 * Sends no language id, and the reply is returned as raw text.
	 */
	public static String getPremiumCars(String token, String car_ids) {
		// 3 parameters
		final String[] a = { "function", getpremiumcars_method, "token", token,
				"car_ids", car_ids };
		return postData(a, false);
	}

	public static String getPremiumCarDetails(String token, String car_id,
			String language_id) {
		// 4 parameters
		final String[] a = { "function", getpremiumcardetails_method, "token",
				token, "car_id", car_id, language, language_id };
		// Not cached.
		return postData(a, false);
	}

	// get Gevraagd pages list
	public static String getGevraagdPagesRequest(String languageId) {
		// The trailing comma in the initializer adds no element, so the array still has four
		// entries, the even count postData requires.
		final String[] a = { "function", getgevraagdpages_method, language,
				languageId, };
		return postData(a, false);
	}

	/**
	 * Only entries whose active is "1" are kept and marked active, so a list of inactive pages
	 * comes back empty, not null. name becomes the Item id and href its value, and every entry
	 * needs name, href and active.
	 */
	public static ArrayList<Item> getGevraagdPages(String jsonString) {
		JSONObject result;

		try {
			result = new JSONObject(jsonString);

			if (result.get("status").equals("ok")) {
				JSONArray response = result.getJSONArray("response");
				if (response != null) {
					ArrayList<Item> gevraagdPagesList = new ArrayList<Item>();
					for (int i = 0; i < response.length(); i++) {
						JSONObject objectSnapshot = response.getJSONObject(i);

						// initialize new Item object
						Item page = new Item(objectSnapshot.getString("name"),
								objectSnapshot.getString("href"));

						if (objectSnapshot.getString("active").equals("1")) {
							page.setActive(true);
							gevraagdPagesList.add(page);
						}
					}
					return gevraagdPagesList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// set type of notification request
	public static String setNotificationType(String token,
			String notification_id, String languageId) {
		// 4 parameters
		final String[] a = { "function", setnotificationtype_method, "token",
				token, "send_alarm_by", notification_id, language,
				languageId };
		// The chosen type goes out under send_alarm_by.
		return postData(a, false);
	}

	// get register request
	public static String register(String email, String languageId) {
		// 3 parameters
		String[] a = { "function", register_method, "email", email, language,
				languageId };
		// Not cached.
		return postData(a, false);
	}

	// get set device id request
	public static String setDeviceId(String device_id, String token) {
		// 3 parameters
		String[] a = { "function", setdeviceid_method, "device_id", device_id,
				"token", token };
		// Sends no language id.
		return postData(a, false);
	}

	// check for saved data first
	public static String postData(final String[] a, boolean saveResponse) {

		// Returns the response body, a cached copy of it, or null when offline or after a network
		// error, so callers must handle null before parsing.
		String data = null;
		StringBuilder stringBuilder = new StringBuilder();

		// The cache key is every name and value joined with no separator, followed by device_type
		// and android. For example, {"function","GetYears","language","2"} gives
		// "functionGetYearslanguage2device_typeandroid". Because nothing separates the parts, two
		// different arrays can join to the same key.
		for (int i = 0; i < a.length; i++) {
			stringBuilder.append(a[i]);
		}
		// add device_type into shared prefs
		stringBuilder.append("device_type");
		stringBuilder.append("android");

		String sharedpref = stringBuilder.toString();

		// The lookup runs on every call, cached or not. A stored entry is returned at once,
		// without the network or the timeout handling below.
		data = getData(sharedpref);

		// An empty stored string is treated the same as a miss.
		if (data == null || data.equals("")) {

			// Without a connection no request is made and null is returned.
			if (Util.HaveNetworkConnection(MainActivity.context)) {

				// Create a new HttpClient and Post Header
				HttpParams httpParameters = new BasicHttpParams();
				// Both limits are in milliseconds: 20000 gives 20 seconds to connect and 20
				// seconds of allowed silence while reading.
				int timeoutConnection = 20000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 20000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(url);

				try {

					// The 2 is only the list's starting capacity; the list grows as pairs are
					// added.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					// add function parameters and values
					for (int i = 0; i < a.length; i += 2) {
						// a[i] and a[i+1] are read as one name/value pair, so the array must have
						// even length. An odd length reads past the end and throws
						// ArrayIndexOutOfBoundsException, which none of the catch blocks below
						// handle.
						nameValuePairs.add(new BasicNameValuePair(a[i], a[i + 1]));
					}

					// add device_type as last parameter
					nameValuePairs.add(new BasicNameValuePair("device_type",
							"android"));

					// UrlEncodedFormEntity encodes the pairs as an
					// application/x-www-form-urlencoded body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					ResponseHandler<String> res = new BasicResponseHandler();

					// BasicResponseHandler returns the body as a string for a 2xx reply and throws
					// HttpResponseException, a ClientProtocolException, for status codes of 300
					// and above.
					data = httpclient.execute(httppost, res);

					// fix apostrofe issue
					data = data.replace("&apos;", "'");
					// The &apos; pass runs first, so the text &amp;apos; becomes &apos; and stays
					// encoded in the result; swapping the two lines would turn it into an
					// apostrophe. The decoded text is what gets cached.
					data = data.replace("&amp;", "&");

					// save each response json to shared prefs
					if (data != null) {
						if (!data.equals("")) {

							// Error replies are never cached, so a failed lookup is retried on the
							// next call. With saveResponse false, a good reply is returned but not
							// stored.
							if (!isError(data)) {
								if (saveResponse) {
									saveData(sharedpref, data);
								}
							}
						}
					}
				} catch (SocketTimeoutException e) {
					// The two timeout catches must stay before IOException: both exception types
					// derive from it, and Java rejects a subclass catch that follows its
					// superclass. Both show the timeout dialog on MainActivity.activity.
					Util.createConnectionTimeoutDialog(MainActivity.activity);
					Log.d("Socket timeout", " *** ");
					data = null;
				} catch (ConnectTimeoutException e) {
					Util.createConnectionTimeoutDialog(MainActivity.activity);
					Log.d("Connect timeout", " *** ");
					data = null;
				} catch (ClientProtocolException e) {
					// Other protocol errors, including a status of 300 or more from the handler,
					// return null without a dialog.
					data = null;
					Log.d("ClientProtocolException", e.toString());
				} catch (IOException e) {
					data = null;
					Log.d("  ! ", e.getMessage());
				}
			} else {
				data = null;
			}
		}
		return data;
	}

	// save each json response to shared prefs
	public static void saveData(String key, String value) {
		// commit writes synchronously on the calling thread.
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(
				sharedPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Spaces in the key become underscores, the same mapping getData applies, so both sides
		// find the same entry.
		editor.putString(key.replace(" ", "_"), value);
		editor.commit();
	}

	// get each saved json response from shared prefs
	public static String getData(String key) {
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(
				sharedPrefs, Context.MODE_PRIVATE);
		// The null default means a miss, and postData then goes to the network.
		return prefs.getString(key.replace(" ", "_"), null);
	}
	
	// clear shared preferences
	public static void clearShared() {
		SharedPreferences prefs = MainActivity.context.getSharedPreferences(
				sharedPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every entry in the file, which includes all cached responses, not only
		// session data.
		editor.clear();
		editor.commit();
	}

}
