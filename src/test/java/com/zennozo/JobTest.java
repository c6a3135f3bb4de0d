package com.zennozo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;

import com.dorvalia.LoginActivity;
import com.shopservice.ShopServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the stand-in shop server on service_name's port around each test. */
public abstract class JobTest {
	protected ShopServer server;

	@Before
	public void startServer() {
		server = ShopServer.start(18811);
	}

	@After
	public void stopServer() {
		server.stop();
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
}
