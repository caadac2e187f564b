/*
 * Drives the shipping-address screens under Robolectric against a live backend, and checks both
 * what the screens show and what the server then holds. Each test creates and logs in a new user,
 * so its list starts empty. Some tests seed addresses straight through backend posts, and others
 * type them into the add form. The list screen is opened with a "where" extra: "0" is used to
 * manage addresses and "1" to pick one for checkout. The mine helper reads the stored rows back
 * for the user id found in the screen's "userinfo" preferences.
 */
package com.ac.heipa.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.city.CityPickerTwo;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses (add, edit, delete, default, pick one for checkout). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Runs once before any test in the class, so every test can rely on the backend answering.
		Screens.awaitBackend();
	}

	@Test
	public void aNewAddressShowsInTheListAsTheDefault() throws Exception {
		// A new user has no addresses, so the first one saved should be the only row and the
		// default.
		Screens.logIn(Screens.newUser());
		Activity list = addresses("0");
		list.findViewById(R.id.tv_address_add).performClick();
		// Screens.next returns the activity that the click on the list just started.
		Activity add = Screens.next(list);
		fill(add, "王芳", "13911112222", "科技路8号");
		add.findViewById(R.id.tv_address_save).performClick();
		// Saving goes to the server, so the test polls with settle until the success toast appears
		// instead of checking at once.
		assertTrue(Screens.settle(() -> "地址添加成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful save closes the form.
		assertTrue(add.isFinishing());

		// The list is opened again so that it reloads from the server and shows the new row.
		list = addresses("0");
		assertTrue(Screens.shows(list, "广东-深圳-福田区 科技路8号"));
		// The server keeps the default as the string "1" in a_def of the first and only row.
		assertEquals("1", mine(list).getJSONObject(0).getString("a_def"));
	}

	@Test
	public void anAddressIsEditedMadeDefaultAndDeleted() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		// Seeding 甲 and then 乙 puts 乙 at adapter index 1, which the row(list, 1) taps rely on.
		for (String name : new String[] { "甲", "乙" }) {
			Screens.post("http://api.example/mall/address/addUserAddress", "u_id", uid, "username", name, "usertel", "13900000000",
					"citys", "北京-北京-东城区", "address", name + "街1号");
		}
		Activity list = addresses("0");
		assertTrue(Screens.shows(list, "乙"));

		// row() builds index 1's view from the wrapped adapter, so its buttons can be clicked
		// without the row being laid out on screen.
		row(list, 1).findViewById(R.id.tv_bianji).performClick();
		Activity edit = Screens.next(list);
		assertEquals("乙", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_xiangxi_address)).setText("乙街2号");
		edit.findViewById(R.id.tv_address_save).performClick();
		assertTrue(Screens.settle(() -> "地址修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("乙街2号", mine(list).getJSONObject(1).getString("a_address"));

		row(list, 1).findViewById(R.id.tv_set_moren).performClick();
		// getString throws a checked JSONException inside the lambda; returning false on it makes
		// settle poll again rather than fail the test.
		assertTrue(Screens.settle(() -> {
			try {
				return "1".equals(mine(list).getJSONObject(1).getString("a_def")) && "0".equals(mine(list).getJSONObject(0).getString("a_def"));
			} catch (Exception e) {
				return false;
			}
		}));

		// Deleting index 0 removes 甲, so 乙 is the one row left and becomes index 0 on the server.
		row(list, 0).findViewById(R.id.tv_delete).performClick();
		// The delete button only opens a confirm dialog; nothing is removed until its tv_sure is
		// clicked.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_sure).performClick();
		assertTrue(Screens.settle(() -> "地址删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, mine(list).length());
		assertEquals("乙", mine(list).getJSONObject(0).getString("a_username"));
	}

	@Test
	public void checkoutPicksAnAddressFromTheList() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		Screens.post("http://api.example/mall/address/addUserAddress", "u_id", uid, "username", "丙", "usertel", "13900000003",
				"citys", "上海-上海-徐汇区", "address", "丙路3号");
		// With "where" set to "1", a row tap hands the address back to the caller instead of
		// opening it for editing.
		Activity list = addresses("1");
		assertTrue(Screens.shows(list, "丙"));
		((ListView) list.findViewById(R.id.lv_community_list)).performItemClick(null, 1, 0);
		assertTrue(list.isFinishing());
		// The picked address comes back with result code 2, and its name, city and street are
		// carried as extras.
		assertEquals(2, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("丙", picked.getStringExtra("a_username"));
		assertEquals("上海-上海-徐汇区", picked.getStringExtra("a_city"));
		assertEquals("丙路3号", picked.getStringExtra("a_address"));
	}

	@Test
	public void comingBackAfterLoadingMoreShowsTheFirstAddressesAgain() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		// Thirty-one addresses overflow the first page of 30 by one row, so loading more adds
		// exactly one.
		for (int i = 1; i <= 31; i++) {
			Screens.post("http://api.example/mall/address/addUserAddress", "u_id", uid, "username", "第" + i + "位", "usertel", "13900000000",
					"citys", "北京-北京-东城区", "address", i + "号");
		}
		ActivityController<AddressMainActivity> screen = Robolectric.buildActivity(AddressMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddressMainActivity.class).putExtra("where", "0")).setup();
		ListView lv = (ListView) screen.get().findViewById(R.id.lv_community_list);
		assertTrue(Screens.settle(() -> count(lv) == 30));
		screen.get().onLoadMore();
		assertTrue(Screens.settle(() -> count(lv) == 31));
		// Pausing and resuming reloads from page one: the list first leaves 31 rows, then settles
		// back at 30 that start with the first address.
		screen.pause().resume();
		assertTrue(Screens.settle(() -> count(lv) != 31));
		assertEquals(30, count(lv));
		assertTrue(Screens.shows(screen.get(), "第1位"));
	}

	@Test
	public void anAddressWithAnEmptyFieldIsRefused() throws Exception {
		String uid = Screens.newUser();
		Screens.logIn(uid);
		// Flag "0" opens the add form directly, without going through the list.
		Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), Address_AddaddressActivity.class).putExtra("flag", "0"));
		// The phone number is left empty so that the form refuses to save.
		fill(add, "王芳", "", "科技路8号");
		add.findViewById(R.id.tv_address_save).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		// The form stays open, and the check below shows nothing reached the server.
		assertTrue(!add.isFinishing());
		assertEquals(0, mine(add).length());
	}

	private static Activity addresses(String where) {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddressMainActivity.class).putExtra("where", where));
	}

	/** Fills the form as a user does, choosing 广东 / 深圳 / 福田区 in the city picker. */
	private static void fill(Activity add, String name, String tel, String street) {
		((EditText) add.findViewById(R.id.et_name)).setText(name);
		((EditText) add.findViewById(R.id.et_tel)).setText(tel);
		// The picker's first two children are spinners; selections 4 and 1 produce the city text
		// asserted below, and the third spinner is left as it is.
		CityPickerTwo picker = (CityPickerTwo) add.findViewById(R.id.citypicker);
		((Spinner) picker.getChildAt(0)).setSelection(4);
		// Each settle gives the cascading spinners time to reload the next level before it is
		// chosen.
		Screens.settle(300);
		((Spinner) picker.getChildAt(1)).setSelection(1);
		Screens.settle(300);
		assertEquals("广东-深圳-福田区", ((TextView) add.findViewById(R.id.tv_city)).getText().toString());
		((EditText) add.findViewById(R.id.et_xiangxi_address)).setText(street);
	}

	private static View row(Activity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.lv_community_list);
		// The ListView wraps its row adapter in a HeaderViewListAdapter, so rows are taken from
		// the inner adapter, where index 0 is the first address.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return rows.getView(i, null, lv);
	}

	private static int count(ListView lv) {
		// Gives 0 while no adapter is set, so settle can poll before the first load ends.
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The user's addresses as the server holds them. */
	private static JSONArray mine(Activity screen) throws Exception {
		// Gives an empty id when no one is logged in.
		String uid = screen.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("u_id", "");
		// Only the first page of 30 rows is read, which covers every test here.
		return OrdersTest.rows(Screens.post("http://service.example/app/address/getAllUserAddressByPages", "u_id", uid,
				"pageCurrent", "1", "pageSize", "30"));
	}
}
