package com.zaldavia.ejiale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: drives screens as Android would under Robolectric, against the backend stand-in that the
 * build starts (stubs/server).
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * Runs the main looper, its clock going on with real time, while the screens' background threads work,
	 * until done holds or 15 s pass.
	 */
	public static boolean settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Runs the main looper for a while, so that replies that may come are handled. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		settle(() -> System.currentTimeMillis() >= end);
	}

	/** Every text the view tree shows, in order, visible views only. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The text of the screen's TextView with that id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for settle() until the screen shows the text; true when it does. */
	public static boolean shows(Activity screen, String text) {
		return settle(() -> String.join("\n", texts(screen.getWindow().getDecorView())).contains(text));
	}

	/** Builds and shows the Activity that the screen (or the application) asked to start last, or null. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent == null ? null : open(intent);
	}

	/** Builds and shows the Activity that the Intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the Mine tab. Its rows ignore a tap within half a second of the one before (ClickOncetime), as a
	 * user tapping on would not notice, so this waits that long before handing it over.
	 */
	public static Activity mineTab() {
		Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), com.ac.heipa.mime.Mine_MainActivity.class));
		settle(600);
		return mine;
	}

	private static int users;

	/**
	 * Registers a user of the test's own through the stand-in (SMS code, then userReg with password 123456 and
	 * any further fields given as name/value pairs) and returns its u_id, so that tests changing a user's data
	 * do not depend on each other.
	 */
	public static synchronized String newUser(String... fields) throws Exception {
		String tel = String.format("199%08d", ++users);
		String code = new JSONObject(post("http://api.example/app/users/sendAuthCode", "u_tel", tel)).getString("res");
		List<String> form = new ArrayList<String>(java.util.Arrays.asList("u_tel", tel, "u_psw", "123456", "u_code", code));
		form.addAll(java.util.Arrays.asList(fields));
		post("http://api.example/app/users/userReg", form.toArray(new String[0]));
		return new JSONObject(post("http://api.example/app/users/getPersonInfotel", "u_tel", tel)).getJSONObject("res").getString("u_id");
	}

	/** Stores in the prefs the session that logging in leaves behind. */
	public static void logIn(String uId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putString("userlogin", "1").putString("u_id", uId).commit();
	}

	/** Posts a form to the backend stand-in directly and returns its answer. */
	public static String post(String url, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits up to 30 s for the backend stand-in, which the build starts beside the tests. */
	public static void awaitBackend() throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				((HttpURLConnection) new URL("http://shop.example/pic/ping.png").openConnection()).getResponseCode();
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the backend stand-in did not start");
	}

	/** Draws the view into a PNG file. */
	public static void png(View view, File file) throws Exception {
		int w = view.getWidth() > 0 ? view.getWidth() : 480;
		int h = view.getHeight() > 0 ? view.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
