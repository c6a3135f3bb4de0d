/*
 * Drives the address screens end to end under Robolectric, through helpers inherited from JobTest
 * such as login, next, waitUntil, call and serveInstead. One test takes a user's address list from
 * empty through add, edit and delete, passing from screen to screen by taking the activity each
 * one starts next. A second test checks that incomplete input or a short phone is refused on both
 * forms, and a third checks each screen's reaction after serveInstead(500). The server's own
 * record is read back with a direct call, so the edit can be shown to keep the region ids.
 */
package com.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.entity.Address;
import com.google.gson.Gson;
import com.zennozo.JobTest;
import com.zennozo.MainActivity;
import com.zennozo.MyApplication;
import com.zennozo.R;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressJobTest extends JobTest {

	/** 收货地址: empty list, add one through the area picker, edit it, delete it. */
	@Test
	public void addEditAndDeleteAnAddress() throws Exception {
		// The returned application supplies the user id that regionIds later sends to the server.
		final MyApplication app = login("13800138000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_3).performClick();
		// Idling the main looper runs what the tab switch queued, so default_address can be
		// clicked on the account tab.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.default_address).performClick();
		AddressActivity list = next(main, AddressActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.address_list);
		// The row count only means something once the adapter is in place, hence the wait before
		// counting.
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(0, rows.getCount());
		// The empty state is checked by the resource id the list's background drawable was created
		// from.
		assertEquals(R.drawable.address_empty, shadowOf(rows.getBackground()).getCreatedFromResId());

		// addAddress is called directly with a null View, and the screen it starts is then taken
		// from list.
		list.addAddress(null);
		AddAddressActivity add = next(list, AddAddressActivity.class);
		EditText area = (EditText) add.findViewById(R.id.address);
		area.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup columns = (ViewGroup) shadowOf(picker).getView();
		// The columns are turned left to right because each column's choice fills the one after
		// it, so a later column turned first would move within the wrong list.
		turn((NumberPicker) columns.getChildAt(0)); // 广东: its cities follow
		turn((NumberPicker) columns.getChildAt(1)); // 深圳
		turn((NumberPicker) columns.getChildAt(2)); // 南山区
		// The positive button writes the three picked names into the area field, separated by
		// single spaces.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("广东 深圳 南山区", area.getText().toString());
		((EditText) add.findViewById(R.id.name)).setText("张三");
		((EditText) add.findViewById(R.id.phone)).setText("13912345678");
		((EditText) add.findViewById(R.id.address2)).setText("科技园1号");
		((EditText) add.findViewById(R.id.youbian)).setText("518000");
		add.saveAddress(null);
		// The add screen finishes once the save has gone through, so the toast is read only after
		// isFinishing turns true.
		waitUntil(() -> add.isFinishing());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// The region ids are taken right after the add, so the check after the edit has something
		// to compare against.
		String regionIds = regionIds(app);

		list = next(add, AddressActivity.class);
		final ListView rows2 = (ListView) list.findViewById(R.id.address_list);
		waitUntil(() -> rows2.getAdapter() != null);
		assertEquals(1, rows2.getCount());
		// A row is built straight from the adapter with no recycled view, which is enough to read
		// its text.
		View row = rows2.getAdapter().getView(0, null, rows2);
		assertEquals("张三", text(row, R.id.address_name));
		// The only address is shown as the default, with the 【默认】 prefix, and its region and
		// detail line are joined by a newline.
		assertEquals("【默认】广东 深圳 南山区\n科技园1号", text(row, R.id.address_context));

		rows2.performItemClick(row, 0, 0);
		UpdateAddressActivity edit = next(list, UpdateAddressActivity.class);
		// The edit screen is filled from the tapped row, and its fields are read through the
		// window's decor view.
		assertEquals("广东 深圳 南山区", text(edit.getWindow().getDecorView(), R.id.address));
		assertEquals("科技园1号", text(edit.getWindow().getDecorView(), R.id.address2));
		assertEquals("518000", text(edit.getWindow().getDecorView(), R.id.youbian));
		((EditText) edit.findViewById(R.id.name)).setText("李四");
		// Only the name changed, so the region picker never ran on this screen.
		edit.saveAddress(null);
		waitUntil(() -> edit.isFinishing());
		list = next(edit, AddressActivity.class);
		final ListView rows3 = (ListView) list.findViewById(R.id.address_list);
		waitUntil(() -> rows3.getAdapter() != null);
		assertEquals(1, rows3.getCount());
		row = rows3.getAdapter().getView(0, null, rows3);
		assertEquals("李四", text(row, R.id.address_name));
		assertTrue(text(row, R.id.address_context).endsWith("科技园1号"));
		assertEquals(regionIds, regionIds(app)); // the picker was not opened: the address keeps its region

		rows3.performItemClick(row, 0, 0);
		UpdateAddressActivity del = next(list, UpdateAddressActivity.class);
		// delete asks before acting, and the confirming button here is the negative one.
		del.delete(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		waitUntil(() -> del.isFinishing());
		list = next(del, AddressActivity.class);
		final ListView rows4 = (ListView) list.findViewById(R.id.address_list);
		waitUntil(() -> rows4.getAdapter() != null);
		assertEquals(0, rows4.getCount());
	}

	/** A missing field or a phone under 11 digits is refused, on the add and the edit screens. */
	@Test
	public void incompleteAddressesAreRefused() throws Exception {
		login("13800138000", "123456");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		((EditText) add.findViewById(R.id.address)).setText("北京 北京 东城区");
		((EditText) add.findViewById(R.id.name)).setText("张三");
		((EditText) add.findViewById(R.id.phone)).setText("13912345678");
		((EditText) add.findViewById(R.id.address2)).setText("长安街1号");
		// Every field but the zip code is filled, so this save is refused for the blank zip alone.
		add.saveAddress(null);
		assertEquals("添加失败！请注意填写是否规范", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.youbian)).setText("100000");
		((EditText) add.findViewById(R.id.phone)).setText("1391234567");
		// Clearing the last toast makes the next assertion pass only on a fresh refusal, here for
		// a ten-digit phone.
		ShadowToast.reset();
		add.saveAddress(null);
		assertEquals("添加失败！请注意填写是否规范", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the screen open.
		assertFalse(add.isFinishing());

		// The address string holds the region, a newline and the detail line, the same layout the
		// list rows show.
		Address address = new Gson().fromJson("{addressid:'9', name:'张三', mobilenumber:'13912345678', zipcode:'100000',"
				+ " address:'北京 北京 东城区\\n长安街1号'}", Address.class);
		UpdateAddressActivity edit = Robolectric.buildActivity(UpdateAddressActivity.class,
				new Intent().putExtra("address", address)).setup().get();
		((EditText) edit.findViewById(R.id.address2)).setText("");
		ShadowToast.reset();
		edit.saveAddress(null);
		assertEquals("添加失败！请注意填写是否规范", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}


	/** With the server out of reach, each address screen drops its loading dialog and says so. */
	@Test
	public void serverOutOfReach() throws Exception {
		login("13800138000", "123456");
		serveInstead(500);
		// Building the list screen is enough to send its load request.
		Robolectric.buildActivity(AddressActivity.class).setup();
		saysOutOfReach();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// Every field gets the same eleven-digit string, so the form passes its empty and length
		// checks and the save goes on to the network.
		int[] ids = { R.id.address, R.id.name, R.id.phone, R.id.address2, R.id.youbian };
		for (int id : ids) {
			((EditText) add.findViewById(id)).setText("13912345678");
		}
		add.saveAddress(null);
		saysOutOfReach();
		Address address = new Gson().fromJson("{addressid:'9', name:'张三', mobilenumber:'13912345678', zipcode:'100000',"
				+ " address:'北京 北京 东城区\\n长安街1号'}", Address.class);
		Robolectric.buildActivity(UpdateAddressActivity.class, new Intent().putExtra("address", address)).setup().get().saveAddress(null);
		saysOutOfReach();
	}

	/**
	 * Waits for the network toast, checks that the latest dialog is no longer showing, then clears
	 * the toast so the next screen is judged on its own toast.
	 */
	private static void saysOutOfReach() throws Exception {
		waitUntil(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
	}

	/** The region ids the server keeps for the user's first address. */
	private static String regionIds(MyApplication app) throws Exception {
		// Element 0 is read, so the user must already have at least one address; on an empty list
		// getJSONObject throws.
		JSONObject a = new JSONArray(call("address", new JSONObject().put("act", "addresslist").put("userid", app.user.getUserid()))).getJSONObject(0);
		// The three ids are joined into one string, so a single equality compares all of them.
		return a.getString("provinceid") + " " + a.getString("cityid") + " " + a.getString("countyid");
	}

	/** Turns a picker column one step on, as a swipe does (the change listener hears it). */
	static void turn(NumberPicker picker) throws Exception {
		// setValueInternal is private, so reflection reaches it; true is passed for its second
		// argument to match the swipe described above.
		Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		set.setAccessible(true);
		set.invoke(picker, picker.getValue() + 1, true);
	}
}
