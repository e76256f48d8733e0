/*
 * Stand-in for the listings service (it can't be had here): a small HTTP server on this
 * machine that answers the app's form posts from its own data (stubs/listings/data.json) and
 * the request, with the fields that ApiManager's parsers read. Accounts, tokens, alarms and
 * their read and deleted cars live in memory; mails are only recorded. GET /photos/<file>
 * serves the placeholder photos of stubs/listings.
 */
package listings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ListingsServer implements HttpHandler {

	private static final String[] FILTER_KEYS = { "brand", "model", "carbody", "fuel", "transmission",
			"mileage1", "mileage2", "price1", "price2", "year1", "year2", "vat", "relatie", "commercial", "extras" };

	private final File folder;
	private final HttpServer server;
	private JSONObject data;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> alarms = new HashMap<String, List<JSONObject>>();
	private final Map<String, Set<String>> read = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> deleted = new HashMap<String, Set<String>>();
	private final List<String> mails = new ArrayList<String>();
	private int nextId = 1;

	/** Starts the service on the loopback address at the given port (0 picks a free one). */
	public ListingsServer(File folder, int port) throws IOException, JSONException {
		this.folder = folder;
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address to set as the app's service url. */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	/** Reloads the data and forgets every login, alarm and mail. */
	public synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), "UTF-8"));
		tokens.clear();
		alarms.clear();
		read.clear();
		deleted.clear();
		mails.clear();
		nextId = 1;
	}

	/** The mails the service would have sent, as "address: text". */
	public synchronized List<String> getMails() {
		return new ArrayList<String>(mails);
	}

	/** Takes a car off the market: it is no longer found, listed or shown. */
	public synchronized void sell(String carId) throws JSONException {
		JSONArray cars = data.getJSONArray("cars");
		for (int i = 0; i < cars.length(); i++)
			if (cars.getJSONObject(i).getString("car_id").equals(carId))
				cars.remove(i);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/photos/")) {
				File file = new File(folder, new File(path).getName());
				type = "image/png";
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
					body = new byte[0];
				}
			} else {
				Map<String, String> form = parse(read(exchange.getRequestBody()));
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				body = answer(form, base).toString().getBytes("UTF-8");
			}
		} catch (JSONException e) {
			status = 500;
			body = e.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String get(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private static JSONObject ok(Object response) throws JSONException {
		return new JSONObject().put("status", "ok").put("response", response == null ? JSONObject.NULL : response);
	}

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("status", "error").put("response", text);
	}

	private synchronized JSONObject answer(Map<String, String> form, String base) throws JSONException {
		String function = get(form, "function");
		String token = get(form, "token");
		JSONObject user = tokens.get(token);
		if (function.equals("GetSettings"))
			return settings(get(form, "relatie"), get(form, "translations"));
		if (function.equals("GetAllBrands"))
			return ok(brands(""));
		if (function.equals("GetModelsByBrand"))
			return models(get(form, "brandid"));
		if (function.equals("GetYears"))
			return ok(data.getJSONArray("year"));
		if (function.equals("GetMileages"))
			return ok(data.getJSONArray("km"));
		if (function.equals("GetFuelTypes"))
			return ok(data.getJSONArray("fuel"));
		if (function.equals("GetCarBodyType"))
			return ok(data.getJSONArray("body"));
		if (function.equals("GetExtras"))
			return ok(data.getJSONArray("extras"));
		if (function.equals("GetCountries"))
			return ok(data.getJSONArray("countries"));
		if (function.equals("GetAbout"))
			return ok(data.getString("about"));
		if (function.equals("GetContactUs"))
			return ok(data.getJSONArray("contact"));
		if (function.equals("GetGevraagdPages"))
			return ok(data.getJSONArray("pages"));
		if (function.equals("Login"))
			return login(form);
		if (function.equals("Register"))
			return register(get(form, "email"));
		if (function.equals("ForgotPassword")) {
			JSONObject account = account(get(form, "email"));
			if (account == null)
				return error("Unknown e-mail address");
			mails.add(account.getString("email") + ": your password is " + account.getString("password"));
			return ok(true);
		}
		// a token that was sent must be a known one; search and results also answer without one
		if (!token.equals("") && user == null || user == null && !function.equals("FilterOptimized")
				&& !function.equals("GetFilteredCars"))
			return error("Your session has ended, please login again");
		if (function.equals("FilterOptimized"))
			return ok(new JSONArray(match(form)));
		if (function.equals("GetFilteredCars") || function.equals("GetPremiumCars"))
			return ok(cars(get(form, "car_ids"), base, null, null));
		if (function.equals("GetCarDetails") || function.equals("GetAlarmCarDetails"))
			return ok(details(car(get(form, "car_id")), base));
		if (function.equals("Logout")) {
			tokens.remove(token);
			return ok(true);
		}
		if (function.equals("SetDeviceID")) {
			user.put("deviceID", get(form, "device_id"));
			return ok(true);
		}
		if (function.equals("SetNotificationType")) {
			user.put("send_alarm_by", get(form, "send_alarm_by"));
			return ok(true);
		}
		if (function.equals("GetUserDetails"))
			return userDetails(user);
		if (function.equals("SaveUserDetails")) {
			for (String key : new String[] { "first_name", "last_name", "gender", "phone", "mobile_phone", "fax", "email" })
				user.put(key, get(form, key));
			user.put("countryID", get(form, "countryid"));
			return ok(true);
		}
		if (function.equals("PremiumMail")) {
			JSONArray ids = new JSONArray();
			JSONArray cars = data.getJSONArray("cars");
			for (int i = 0; i < cars.length(); i++)
				if (cars.getJSONObject(i).optString("premium").equals("1"))
					ids.put(cars.getJSONObject(i).getString("car_id"));
			return ok(ids);
		}
		return alarmFunction(function, form, user, base);
	}

	private JSONObject alarmFunction(String function, Map<String, String> form, JSONObject user, String base) throws JSONException {
		String email = user.getString("email");
		List<JSONObject> own = alarms.get(email);
		if (own == null)
			alarms.put(email, own = new ArrayList<JSONObject>());
		String alarmId = get(form, "alarm_id");
		if (function.equals("SaveApiAlarm") || function.equals("EditApiAlarm")) {
			JSONObject alarm = function.equals("SaveApiAlarm") ? new JSONObject() : alarm(own, alarmId);
			if (alarm == null)
				return error("Unknown alarm");
			if (function.equals("SaveApiAlarm")) {
				alarm.put("alarm_id", String.valueOf(nextId++));
				own.add(alarm);
			}
			for (String key : new String[] { "brand", "model", "year1", "year2", "fuel", "mileage1", "mileage2", "carbody", "commercial", "extras" }) {
				String value = get(form, key);
				alarm.put(key, value.equals("-1") || value.equals("") ? (key.equals("extras") ? "" : "0") : value);
			}
			return ok(true);
		}
		if (function.equals("DeleteAlarm")) {
			JSONObject alarm = alarm(own, alarmId);
			if (alarm == null)
				return error("Unknown alarm");
			own.remove(alarm);
			return ok(true);
		}
		if (function.equals("GetApiAlarms")) {
			JSONArray list = new JSONArray();
			for (JSONObject alarm : own)
				list.put(new JSONObject().put("count", String.valueOf(unread(email, alarm))).put("alarm", describe(alarm)));
			return ok(list);
		}
		if (function.equals("GetAlarmsCount")) {
			int total = 0;
			for (JSONObject alarm : own)
				total += unread(email, alarm);
			return new JSONObject().put("status", "ok").put("total_count", String.valueOf(total));
		}
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		if (all(alarmId))
			chosen.addAll(own);
		else if (alarm(own, alarmId) != null)
			chosen.add(alarm(own, alarmId));
		if (function.equals("FindCarsByAlarm")) {
			if (chosen.isEmpty() && !all(alarmId))
				return error("Unknown alarm");
			Set<String> ids = new LinkedHashSet<String>();
			for (JSONObject alarm : chosen)
				ids.addAll(results(email, alarm));
			return ok(new JSONArray(ids));
		}
		if (function.equals("GetAlarmCars"))
			return ok(cars(get(form, "car_ids"), base, email, chosen));
		if (function.equals("DeleteCarFromAlarm")) {
			for (JSONObject alarm : chosen)
				for (String carId : get(form, "car_id").split(","))
					set(deleted, email, alarm).add(carId);
			return ok(true);
		}
		if (function.equals("MarkCarFromAlarm")) {
			boolean mark = get(form, "action").equals("1");
			for (String pair : get(form, "alarm_id_car_id").split(",")) {
				int dash = pair.lastIndexOf('-');
				if (dash < 0)
					continue;
				String id = pair.substring(0, dash);
				for (JSONObject alarm : own)
					if (all(id) || alarm.getString("alarm_id").equals(id)) {
						if (mark)
							set(read, email, alarm).add(pair.substring(dash + 1));
						else
							set(read, email, alarm).remove(pair.substring(dash + 1));
					}
			}
			return ok(true);
		}
		return error("Unknown function " + function);
	}

	/** The app names every alarm by the lower-cased "all" word of its chosen language. */
	private boolean all(String alarmId) throws JSONException {
		for (int i = 0; i < data.getJSONArray("languages").length(); i++)
			if (data.getJSONArray("languages").getJSONObject(i).getJSONObject("translation").getString("all").toLowerCase().equals(alarmId))
				return true;
		return false;
	}

	private static JSONObject alarm(List<JSONObject> own, String alarmId) throws JSONException {
		for (JSONObject alarm : own)
			if (alarm.getString("alarm_id").equals(alarmId))
				return alarm;
		return null;
	}

	private static Set<String> set(Map<String, Set<String>> sets, String email, JSONObject alarm) throws JSONException {
		String key = email + "/" + alarm.getString("alarm_id");
		Set<String> set = sets.get(key);
		if (set == null)
			sets.put(key, set = new HashSet<String>());
		return set;
	}

	private List<String> results(String email, JSONObject alarm) throws JSONException {
		Map<String, String> criteria = new HashMap<String, String>();
		for (String key : FILTER_KEYS)
			criteria.put(key, alarm.optString(key));
		List<String> ids = match(criteria);
		ids.removeAll(set(deleted, email, alarm));
		return ids;
	}

	private int unread(String email, JSONObject alarm) throws JSONException {
		List<String> ids = results(email, alarm);
		ids.removeAll(set(read, email, alarm));
		return ids.size();
	}

	private JSONObject describe(JSONObject alarm) throws JSONException {
		JSONObject out = new JSONObject(alarm.toString());
		JSONObject brand = find("brand", "brandid", alarm.getString("brand"));
		JSONObject model = null;
		if (brand != null && brand.has("models"))
			model = find(brand.getJSONArray("models"), "modelid", alarm.getString("model"));
		JSONObject body = find("body", "id", alarm.getString("carbody"));
		JSONObject fuel = find("fuel", "fuelID", alarm.getString("fuel"));
		out.put("brandName", brand == null ? "" : brand.getString("brand"));
		out.put("modelName", model == null ? "" : model.getString("modelName"));
		out.put("carbody_id", alarm.getString("carbody"));
		out.put("carbody_name", body == null ? "" : body.getString("bodyName"));
		out.put("fuelName", fuel == null ? "" : fuel.getString("fuelName"));
		out.put("alarm_extras", alarm.getString("extras"));
		out.put("price1", "0");
		out.put("price2", "0");
		out.put("created_by", "app");
		return out;
	}

	private JSONObject find(String list, String key, String value) throws JSONException {
		return find(data.getJSONArray(list), key, value);
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).optString(key).equals(value))
				return list.getJSONObject(i);
		return null;
	}

	private JSONObject car(String carId) throws JSONException {
		return find("cars", "car_id", carId);
	}

	private JSONObject settings(String stock, String timestamps) throws JSONException {
		JSONObject filters = new JSONObject();
		JSONArray stocks = new JSONArray();
		for (int i = 0; i < data.getJSONArray("relatie").length(); i++) {
			JSONObject s = data.getJSONArray("relatie").getJSONObject(i);
			stocks.put(new JSONObject().put("relatie", s.getString("relatie")).put("name", s.getString("name")));
		}
		filters.put("relatie", stocks);
		filters.put("brand", brands(stock));
		for (String key : new String[] { "body", "fuel", "transmission", "km", "price", "year" })
			filters.put(key, data.getJSONArray(key));
		JSONArray languages = new JSONArray();
		Set<String> known = new HashSet<String>();
		for (String stamp : timestamps.split(","))
			known.add(stamp);
		for (int i = 0; i < data.getJSONArray("languages").length(); i++) {
			JSONObject l = data.getJSONArray("languages").getJSONObject(i);
			String stamp = l.getString("LanguageID") + "_" + l.getString("current_timestamp");
			languages.put(new JSONObject().put("LanguageID", l.getString("LanguageID")).put("Name", l.getString("Name"))
					.put("default", l.getString("default")).put("current_timestamp", l.getString("current_timestamp"))
					.put("translation", known.contains(stamp) ? JSONObject.NULL : l.getJSONObject("translation")));
		}
		JSONObject settings = new JSONObject().put("language", languages).put("pagesize", data.getString("pagesize"));
		return ok(new JSONObject().put("filters", filters).put("settings", settings));
	}

	/** The brands, sorted by name; with a stock, only those that stock holds cars of. */
	private JSONArray brands(String stock) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("brand");
		for (int i = 0; i < all.length(); i++) {
			JSONObject brand = all.getJSONObject(i);
			Map<String, String> criteria = new HashMap<String, String>();
			criteria.put("brand", brand.getString("brandid"));
			criteria.put("relatie", stock);
			if (stock.equals("") || !match(criteria).isEmpty())
				list.add(new JSONObject().put("brandid", brand.getString("brandid")).put("brand", brand.getString("brand")));
		}
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("brand").compareToIgnoreCase(b.optString("brand"));
			}
		});
		return new JSONArray(list);
	}

	private JSONObject models(String brandId) throws JSONException {
		JSONObject brand = find("brand", "brandid", brandId);
		if (brand == null)
			return error("Unknown brand");
		JSONArray models = brand.optJSONArray("models");
		if (models == null || models.length() == 0)
			return ok(new JSONArray().put(new JSONObject().put("modelid", JSONObject.NULL).put("modelName", brand.getString("brand"))));
		return ok(models);
	}

	private static boolean any(String value) {
		return value == null || value.equals("") || value.equals("-1") || value.equals("0");
	}

	/** The ids of the cars that meet every criterion given; "", "0" and "-1" ask for any. */
	private List<String> match(Map<String, String> c) throws JSONException {
		List<String> ids = new ArrayList<String>();
		JSONArray cars = data.getJSONArray("cars");
		for (int i = 0; i < cars.length(); i++) {
			JSONObject car = cars.getJSONObject(i);
			long mileage = car.getLong("mileage");
			long price = car.getLong("NL_price");
			String year = car.getString("fabrication_date").substring(0, 4);
			boolean ok = (any(c.get("brand")) || c.get("brand").equals(car.getString("brandid")))
					&& (any(c.get("model")) || c.get("model").equals(car.getString("modelid")))
					&& (any(c.get("carbody")) || c.get("carbody").equals(car.getString("bodyid")))
					&& (any(c.get("fuel")) || c.get("fuel").equals(car.getString("fuelid")))
					&& (any(c.get("transmission")) || c.get("transmission").equals(car.getString("transmissionid")))
					&& (any(c.get("relatie")) || c.get("relatie").equals(car.getString("relatie")))
					&& (any(c.get("commercial")) || c.get("commercial").equals(car.getString("type")))
					&& (any(c.get("vat")) || c.get("vat").equals(car.getString("vat")))
					&& (any(c.get("mileage1")) || mileage >= Long.parseLong(c.get("mileage1")))
					&& (any(c.get("mileage2")) || mileage <= Long.parseLong(c.get("mileage2")))
					&& (any(c.get("price1")) || price >= Long.parseLong(c.get("price1")))
					&& (any(c.get("price2")) || price <= Long.parseLong(c.get("price2")))
					&& yearMatches(c.get("year1"), year, mileage, true) && yearMatches(c.get("year2"), year, mileage, false);
			if (ok && c.get("extras") != null && !c.get("extras").equals(""))
				for (String extra : c.get("extras").split("-"))
					ok &= ("-" + car.getString("extras") + "-").contains("-" + extra + "-");
			if (ok)
				ids.add(car.getString("car_id"));
		}
		return ids;
	}

	/** "new" asks for cars that have not been driven yet. */
	private static boolean yearMatches(String bound, String year, long mileage, boolean from) {
		if (any(bound))
			return true;
		if (bound.equals("new"))
			return mileage == 0;
		return from ? year.compareTo(bound) >= 0 : year.compareTo(bound) <= 0;
	}

	private JSONArray cars(String ids, String base, String email, List<JSONObject> chosen) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject car = car(id);
			if (car == null)
				continue;
			JSONObject brand = find("brand", "brandid", car.getString("brandid"));
			JSONObject out = new JSONObject().put("car_id", id).put("fabrication_date", car.getString("fabrication_date"))
					.put("NL_price", car.getString("NL_price")).put("EUR_price", car.getString("EUR_price"))
					.put("EXT_price", car.getString("EXT_price")).put("mileage", car.getString("mileage"))
					.put("brand", brand.getString("brand")).put("modelName", modelName(brand, car))
					.put("model_ext", car.getString("model_ext"))
					.put("car_photo", base + "/photos/" + car.getJSONArray("photos").getJSONObject(0).getString("file"));
			if (chosen != null) {
				boolean isRead = true;
				for (JSONObject alarm : chosen)
					if (results(email, alarm).contains(id) && !set(read, email, alarm).contains(id))
						isRead = false;
				out.put("is_read", isRead ? "1" : "0");
			}
			list.put(out);
		}
		return list;
	}

	private static String modelName(JSONObject brand, JSONObject car) throws JSONException {
		JSONObject model = brand.has("models") ? find(brand.getJSONArray("models"), "modelid", car.getString("modelid")) : null;
		return model == null ? "" : model.getString("modelName");
	}

	private JSONObject details(JSONObject car, String base) throws JSONException {
		if (car == null)
			return null;
		JSONObject brand = find("brand", "brandid", car.getString("brandid"));
		JSONObject fuel = find("fuel", "fuelID", car.getString("fuelid"));
		JSONObject transmission = find("transmission", "transmission_id", car.getString("transmissionid"));
		JSONObject header = new JSONObject().put("NL-price", car.getString("NL_price")).put("EUR-price", car.getString("EUR_price"))
				.put("EXT-price", car.getString("EXT_price")).put("brand", brand.getString("brand"))
				.put("modelName", modelName(brand, car)).put("company-name", car.getString("company"))
				.put("fuelName", fuel.getString("fuelName")).put("company-phone", car.getString("phone"))
				.put("company-email", car.getString("email")).put("company-address", car.getString("address"))
				.put("latitude", car.getString("latitude")).put("longitude", car.getString("longitude"));
		JSONArray rows = new JSONArray();
		String[][] keys = { { "fabrication-date", car.getString("fabrication_date") }, { "NL-price", car.getString("NL_price") },
				{ "EUR-price", car.getString("EUR_price") }, { "EXT-price", car.getString("EXT_price") },
				{ "euro-category", car.getString("euro_category") }, { "mileage", car.getString("mileage") },
				{ "brand", brand.getString("brand") }, { "modelName", modelName(brand, car) },
				{ "fuelName", fuel.getString("fuelName") }, { "transmission", transmission.getString("transmission_type") },
				{ "hp", car.getString("hp") }, { "chasis-number", car.getString("chasis_number") },
				{ "displacement", car.getString("displacement") }, { "co2", car.getString("co2") },
				{ "weight", car.getString("weight") }, { "color", car.getString("color") }, { "extraids", car.getString("extras") } };
		for (String[] row : keys)
			rows.put(new JSONObject().put("key", row[0]).put("value", row[1]));
		JSONArray photos = new JSONArray();
		for (int i = 0; i < car.getJSONArray("photos").length(); i++) {
			JSONObject photo = car.getJSONArray("photos").getJSONObject(i);
			photos.put(new JSONObject().put("path", base + "/photos/" + photo.getString("file"))
					.put("width", photo.getString("width")).put("height", photo.getString("height")));
		}
		return new JSONObject().put("header", header).put("details", rows).put("car_photos", photos);
	}

	private JSONObject account(String email) throws JSONException {
		return find("accounts", "email", email);
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		JSONObject account = account(get(form, "email"));
		if (account == null || !account.getString("password").equals(get(form, "password")))
			return error("Wrong e-mail address or password");
		if (!get(form, "device_id").equals(""))
			account.put("deviceID", get(form, "device_id"));
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		JSONObject language = find("languages", "LanguageID", account.getString("primary_language"));
		JSONObject user = new JSONObject().put("first_name", account.getString("first_name"))
				.put("last_name", account.getString("last_name")).put("language_name", language.getString("Name"));
		return ok(new JSONObject().put("token", token).put("user", new JSONArray().put(user)));
	}

	private JSONObject register(String email) throws JSONException {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]+") || account(email) != null)
			return error("This e-mail address can not be registered");
		String password = UUID.randomUUID().toString().substring(0, 8);
		data.getJSONArray("accounts").put(new JSONObject().put("id", String.valueOf(100 + data.getJSONArray("accounts").length()))
				.put("email", email).put("password", password).put("first_name", "").put("last_name", "")
				.put("countryID", "").put("gender", "").put("phone", "").put("mobile_phone", "").put("fax", "")
				.put("primary_language", data.getJSONArray("languages").getJSONObject(0).getString("LanguageID")));
		mails.add(email + ": welcome, your password is " + password);
		return ok(true);
	}

	private JSONObject userDetails(JSONObject account) throws JSONException {
		JSONObject user = new JSONObject(account.toString());
		user.remove("password");
		JSONObject country = find("countries", "CountryID", account.getString("countryID"));
		user.put("Name", country == null ? JSONObject.NULL : country.getString("Name"));
		return ok(new JSONObject().put("user", new JSONArray().put(user)).put("gender", data.getJSONArray("genders")));
	}
}
