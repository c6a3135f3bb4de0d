package com.zennozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvalia.LoginActivity;
import com.shopservice.ShopServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the stand-in shop server on service_name's port around each test. */
public abstract class JobTest {
	protected ShopServer server;
	private HttpServer instead;

	@Before
	public void startServer() {
		server = ShopServer.start(18811);
	}

	@After
	public void stopServer() {
		server.stop();
		if (instead != null) {
			instead.stop(0);
		}
	}

	/** Puts in the shop server's place one that answers every call with this status and a body the app can't read. */
	protected void serveInstead(final int status) throws IOException {
		stopServer();
		instead = HttpServer.create(new InetSocketAddress("127.0.0.1", 18811), 0);
		instead.createContext("/", ex -> {
			byte[] body = "{\"json\":\"?\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		instead.start();
	}

	/** Logs in through the login screen, as a user does (the seed's user: 13800138000 / 123456). */
	protected static MyApplication login(String phone, String password) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.user_pass)).setText(password);
		activity.login(null);
		waitUntil(() -> activity.isFinishing());
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run (the app's requests answer on it) until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			Thread.sleep(20);
		}
	}

	/** Follows the screen change: the next started activity, of that type, created. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the shown, clickable view with exactly that word. */
	protected static void click(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isClickable() && ((TextView) v).getText().toString().equals(label)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	protected static void click(Activity activity, String label) {
		click(activity.getWindow().getDecorView(), label);
	}

	/** An encoded call to the stand-in server, as the app makes it (for what a test sets up or reads back). */
	protected static String call(String api, JSONObject request) throws Exception {
		URL url = new URL("http://127.0.0.1:18811/api_" + api + ".php?json=" + URLEncoder.encode(ShopServer.encode(request.toString()), "UTF-8"));
		try (InputStream in = url.openStream(); Scanner reply = new Scanner(in, "UTF-8")) {
			return ShopServer.decode(new JSONObject(reply.useDelimiter("\\A").next()).getString("json"));
		}
	}
}
