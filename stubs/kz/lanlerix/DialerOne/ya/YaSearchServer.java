// Stand-in: the company search service that YaUtils and YaCompanyResultActivity ask.
package kz.lanlerix.DialerOne.ya;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kz.lanlerix.DialerOne.utils.Constants;

/**
 * Stands in for the company search service that YaUtils.updateDB and YaCompanyResultActivity ask:
 * "words" lists the keywords (rating = the number of companies carrying one), "search?text=&ll="
 * lists the companies with a keyword containing the text, nearest to ll ("longitude,latitude")
 * first. Its data is companies.txt beside this file.
 */
public class YaSearchServer {

	private static HttpServer server;

	/**
	 * Starts the server once on a free local port and points the app's "ya_service_url" preference
	 * at it.
	 */
	public static synchronized int start(Context context) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", YaSearchServer::answer);
			server.start();
		}
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
		context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("ya_service_url", url).commit();
		return server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			List<String[]> data = new ArrayList<>();
			for (String line : Files.readAllLines(Paths.get("stubs/kz/lanlerix/DialerOne/ya/companies.txt"))) {
				if (!line.startsWith("#")) {
					data.add(line.split("\\|"));
				}
			}
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			JSONArray result = path.equals("/words") ? words(data) : search(data, query);
			body = result.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception ex) {
			status = 500;
			body = ex.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONArray words(List<String[]> data) throws Exception {
		JSONArray words = new JSONArray();
		for (String[] k : data) {
			if (k[0].equals("K")) {
				int rating = 0;
				for (String[] c : data) {
					if (c[0].equals("C") && List.of(c[6].split(",")).contains(k[1])) {
						rating++;
					}
				}
				words.put(new JSONObject().put("word", k[1]).put("rating", rating).put("cat_id", Integer.parseInt(k[2])));
			}
		}
		return words;
	}

	private static JSONArray search(List<String[]> data, String query) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (String param : query.split("&")) {
			String[] kv = param.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		String text = params.get("text").toLowerCase();
		String[] ll = params.get("ll").split(",");
		double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
		List<Object[]> found = new ArrayList<>();
		for (String[] c : data) {
			if (c[0].equals("C") && Arrays.stream(c[6].split(",")).anyMatch(k -> k.contains(text))) {
				// Equirectangular distance in km, close enough within a city.
				double x = Math.toRadians(Double.parseDouble(c[5]) - lng) * Math.cos(Math.toRadians(lat));
				double y = Math.toRadians(Double.parseDouble(c[4]) - lat);
				found.add(new Object[] { 6371 * Math.sqrt(x * x + y * y), c });
			}
		}
		found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JSONArray companies = new JSONArray();
		for (Object[] f : found) {
			String[] c = (String[]) f[1];
			companies.put(new JSONObject().put("name", c[1]).put("address", c[2]).put("phone", c[3]));
		}
		return companies;
	}
}
