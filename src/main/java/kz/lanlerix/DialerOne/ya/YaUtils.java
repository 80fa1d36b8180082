/*
 * Talks to the search service over plain URL reads. get appends a request path to the base address
 * from preferences or resources and returns the whole response body as one string. updateDB
 * fetches "words", turns the array into rating/word/cat_id rows and swaps them into the keyword
 * table through its content provider URI.
 */
package kz.lanlerix.DialerOne.ya;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.ya.db.YaWordsDatabaseHelper;

public class YaUtils {

	/**
	 * Replaces the keyword database with the search service's list. A failed fetch throws before
	 * any row is deleted.
	 */
	public static void updateDB(Context context) throws Exception {
		JSONArray words = new JSONArray(get(context, "words"));
		ContentValues[] rows = new ContentValues[words.length()];
		// Every element is converted before the delete, so a malformed element also throws with
		// the old rows still in place.
		for (int i = 0; i < rows.length; i++) {
			JSONObject word = words.getJSONObject(i);
			rows[i] = new ContentValues();
			rows[i].put("rating", word.getInt("rating"));
			rows[i].put("word", word.getString("word"));
			rows[i].put("cat_id", word.getInt("cat_id"));
		}
		ContentResolver cr = context.getContentResolver();
		cr.delete(YaWordsDatabaseHelper.CONTENT_URI, null, null);
		cr.bulkInsert(YaWordsDatabaseHelper.CONTENT_URI, rows);
	}

	/**
	 * Fetches a request of the search service, whose address is the "ya_service_url" preference or
	 * else the ya_service_url string.
	 */
	static String get(Context context, String request) throws IOException {
		String url = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
				.getString("ya_service_url", context.getString(R.string.ya_service_url));
		// The request is appended as is, so the base address must already end where the path
		// begins.
		InputStream in = new URL(url + request).openStream();
		try {
			// The \A delimiter makes the whole stream one token. An empty body has no token, and
			// next() then throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
