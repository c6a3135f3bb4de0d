package com.shopservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in's rules that the app's jobs rest on, called over HTTP as the app calls them. */
public class ShopServerTest {
	private static final int PORT = 18812;
	private static ShopServer server;

	@BeforeClass
	public static void startServer() {
		server = ShopServer.start(PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void cipherMatchesTheAppsAndRoundTrips() throws Exception {
		// com.util.DES3.encode gives the same text for the same reply (checked against it once).
		assertEquals("uGK9UKnJtYGc6qObMSCwGQ==", ShopServer.encode("{\"result\":\"1\"}"));
		assertEquals("{\"result\":\"1\"}", ShopServer.decode("uGK9UKnJtYGc6qObMSCwGQ=="));
		assertEquals("收货地址 \"x\"\n", ShopServer.decode(ShopServer.encode("收货地址 \"x\"\n")));
	}

	@Test
	public void registNeedsTheSmsCode() throws Exception {
		String phone = "13900000001";
		assertEquals("1", result("user", "{\"userPhone\":\"" + phone + "\",\"act\":\"verifycode\"}"));
		String code = server.lastSmsCode(phone);
		assertEquals(6, code.length());
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("0", result("user", "{\"userPhone\":\"" + phone + "\",\"userVer\":\"" + wrong + "\",\"userPassword\":\"secret1\",\"act\":\"regist\"}"));
		assertEquals("0", result("user", "{\"userPhone\":\"" + phone + "\",\"act\":\"login\",\"password\":\"secret1\"}"));
		assertEquals("1", result("user", "{\"userPhone\":\"" + phone + "\",\"userVer\":\"" + code + "\",\"userPassword\":\"secret1\",\"act\":\"regist\"}"));
		assertEquals("0", result("user", "{\"userPhone\":\"" + phone + "\",\"userVer\":\"" + code + "\",\"userPassword\":\"other\",\"act\":\"regist\"}"));
		JsonObject user = call("user", "{\"userPhone\":\"" + phone + "\",\"act\":\"login\",\"password\":\"secret1\"}").getAsJsonObject();
		assertEquals("1", user.get("result").getAsString());
		assertEquals(phone, user.get("username").getAsString());
		assertEquals("0", user.get("fukuan").getAsString());
	}

	@Test
	public void cartTotalsCarryTaxAndFreight() throws Exception {
		String uid = newUser("13900000002");
		// Goods 1011 costs 59.00 with a tax rate of 0.119; the request names goodsid twice as the
		// app's buy-now does, and the last one wins.
		String rec = call("cart", "{\n\"act\":\"join\",\n\"userid\":\"" + uid + "\",\n\"goodsid\":\"9\",\n\"attrid\":\"\",\n\"goodsid\":\"1011\",\n\"goodsnum\":\"2\"\n\n}")
				.getAsJsonObject().get("recid").getAsString();
		assertEquals("0", result("cart", "{\"act\":\"join\",\"userid\":\"" + uid + "\",\"goodsid\":\"1011\",\"attrid\":\"99\",\"goodsnum\":\"1\"}"));
		JsonObject line = call("cart", "{\"act\":\"shoplist\",\"userid\":\"" + uid + "\"}").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("118.00", line.get("goodsprice").getAsString());
		assertEquals("14.04", line.get("tariff").getAsString());
		JsonObject sums = call("cart", "{\"act\":\"compute\",\"userid\":\"" + uid + "\",\"recid\":\"[" + rec + "]\"}").getAsJsonObject();
		assertEquals("118.00 14.04 10.00", sums.get("sumprice").getAsString() + " " + sums.get("sumtax").getAsString() + " " + sums.get("freight").getAsString());
		// One more of the same line and goods 1016 (899.00, ODM, no tax): free freight from 199.00.
		assertEquals("1", result("cart", "{\"act\":\"addone\",\"userid\":\"" + uid + "\",\"recid\":\"" + rec + "\"}"));
		String rec2 = call("cart", "{\"act\":\"join\",\"userid\":\"" + uid + "\",\"goodsid\":\"1016\",\"goodsnum\":\"1\"}").getAsJsonObject().get("recid").getAsString();
		sums = call("cart", "{\"act\":\"compute\",\"userid\":\"" + uid + "\",\"recid\":\"[" + rec + "," + rec2 + "]\"}").getAsJsonObject();
		assertEquals("1076.00 21.06 0.00", sums.get("sumprice").getAsString() + " " + sums.get("sumtax").getAsString() + " " + sums.get("freight").getAsString());
	}

	@Test
	public void orderGoesFromPaymentToAppraisal() throws Exception {
		String uid = newUser("13900000003");
		String who = "\"userid\":\"" + uid + "\",";
		assertEquals("1", result("address", "{" + who + "\"act\":\"addressadd\",\"name\":\"张三\",\"mobilenumber\":\"13900000003\",\"zipcode\":\"100000\",\"provinceid\":\"1\",\"cityid\":\"2\",\"countyid\":\"3\",\"address\":\"北京 1号\"}"));
		String addressid = call("address", "{" + who + "\"act\":\"addresslist\"}").getAsJsonArray().get(0).getAsJsonObject().get("addressid").getAsString();
		String rec = call("cart", "{" + who + "\"act\":\"join\",\"goodsid\":\"1006\",\"attrid\":\"100602\",\"goodsnum\":\"1\"}").getAsJsonObject().get("recid").getAsString();
		JsonObject created = call("orders", "{" + who + "\"act\":\"create\",\"addressid\":\"" + addressid + "\",\"IDcard\":\"110101199001011234\",\"recid\":\"[" + rec + "]\",\"orderfrom\":\"android\"}").getAsJsonObject();
		assertEquals("1", created.get("result").getAsString());
		assertEquals("220.37", created.get("orderamount").getAsString()); // 188.00 + 22.37 tax + 10.00 freight
		String id = created.get("orderid").getAsString();
		assertEquals(0, call("cart", "{" + who + "\"act\":\"shoplist\"}").getAsJsonArray().size());
		assertEquals("1", orderClass(who));
		assertEquals("0", result("orders", "{" + who + "\"act\":\"orderSuccess\",\"orderid\":\"" + id + "\"}"));
		assertTrue(server.markPaid(id));
		assertFalse(server.markPaid(id));
		assertEquals("2", orderClass(who));
		assertTrue(server.markShipped(id));
		JsonObject order = call("orders", "{" + who + "\"act\":\"list\"}").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("3", order.get("orderClass").getAsString());
		assertFalse(order.get("logisticsid").getAsString().isEmpty());
		assertEquals("0", result("orders", "{" + who + "\"act\":\"appraise\",\"orderid\":\"" + id + "\",\"detail\":\"很好很好很好很好很好\"}"));
		assertEquals("1", result("orders", "{" + who + "\"act\":\"orderSuccess\",\"orderid\":\"" + id + "\"}"));
		assertEquals("4", orderClass(who));
		assertEquals("1", result("orders", "{" + who + "\"act\":\"appraise\",\"orderid\":\"" + id + "\",\"detail\":\"很好很好很好很好很好\"}"));
		assertEquals("5", orderClass(who));
		JsonObject user = call("user", "{\"userPhone\":\"13900000003\",\"act\":\"login\",\"password\":\"pw1234\"}").getAsJsonObject();
		assertEquals("110101199001011234", user.get("idcard").getAsString());
	}

	private String orderClass(String who) throws Exception {
		return call("orders", "{" + who + "\"act\":\"list\",\"orderClass\":\"+mode+\"}").getAsJsonArray().get(0).getAsJsonObject().get("orderClass").getAsString();
	}

	private String newUser(String phone) throws Exception {
		call("user", "{\"userPhone\":\"" + phone + "\",\"act\":\"verifycode\"}");
		result("user", "{\"userPhone\":\"" + phone + "\",\"userVer\":\"" + server.lastSmsCode(phone) + "\",\"userPassword\":\"pw1234\",\"act\":\"regist\"}");
		JsonObject user = call("user", "{\"userPhone\":\"" + phone + "\",\"act\":\"login\",\"password\":\"pw1234\"}").getAsJsonObject();
		assertNotNull(user.get("userid"));
		return user.get("userid").getAsString();
	}

	private String result(String api, String request) throws Exception {
		return call(api, request).getAsJsonObject().get("result").getAsString();
	}

	/** GET /api_X.php?json=URL-encoded cipher text; the reply {"json": cipher text} decoded. */
	private JsonElement call(String api, String request) throws Exception {
		URL url = new URL("http://127.0.0.1:" + PORT + "/api_" + api + ".php?json=" + URLEncoder.encode(ShopServer.encode(request), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return JsonParser.parseString(ShopServer.decode(JsonParser.parseString(body).getAsJsonObject().get("json").getAsString()));
	}
}
