/*
 * Checks withdrawals of partner income. For user 1, the screen reached from the Mine tab caps a
 * typed amount at the balance, sends a 0.01 withdrawal through a chosen platform and the backend
 * balance falls by that amount. A new user with a zero balance is refused at the Mine tab, and a
 * request without a platform is refused on the screen. money reads the balance straight from the
 * backend, so the first test needs user 1 to hold at least 0.01.
 */
package com.zaldavia.ejiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;



import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Withdrawing partner income, capped at the balance. */
@RunWith(RobolectricTestRunner.class)
public class AplayCashTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	@Test
	public void aWithdrawalIsCappedAtTheBalanceAndSent() throws Exception {
		// The balance is read before the withdrawal so the drop can be checked at the end.
		double before = money("1");
		Activity cash = fromMineTab("1");
		assertTrue(cash instanceof AplayCashActivity);
		EditText amount = (EditText) cash.findViewById(R.id.cash_max);
		// The hint is set only once the balance has loaded, so the cap is not checked before then.
		assertTrue(Screens.settle(() -> amount.getHint() != null && amount.getHint().toString().startsWith("本次最多提现")));
		amount.setText("99999");
		assertEquals("输入提现金额已超出最大限额", ShadowToast.getTextOfLatestToast());
		// An amount over the cap shows a toast and is replaced by the balance itself, compared
		// within 0.001.
		assertEquals(before, Double.parseDouble(amount.getText().toString()), 0.001);

		amount.setText("0.01");
		cash.findViewById(R.id.kjojjjp).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the cash_alipay item, the same path a tap
		// on that entry takes.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.cash_alipay));
		assertEquals("支付宝", ((TextView) cash.findViewById(R.id.sddfdsfsd)).getText().toString());
		((EditText) cash.findViewById(R.id.cash_name_text)).setText("小雅");
		((EditText) cash.findViewById(R.id.cash_card_text)).setText("xiaoya@example.com");
		cash.findViewById(R.id.cashtrue).performClick();
		// The success toast is awaited; the screen must then be finishing and the balance must be
		// lower by exactly 0.01.
		assertTrue(Screens.settle(() -> "提现申请发送成功，请等待管理员审核".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(cash.isFinishing());
		assertEquals(before - 0.01, money("1"), 0.001);
	}

	@Test
	public void noBalanceOrNoAccountTypeIsRefused() throws Exception {
		String poor = Screens.newUser();
		Screens.logIn(poor);
		Activity mineTab = Screens.mineTab();
		// A new user's Mine tab shows a balance of "0", so its withdraw button only toasts and
		// starts nothing.
		assertTrue(Screens.shows(mineTab, "0"));
		mineTab.findViewById(R.id.tv_tixian).performClick();
		assertEquals("余额不足，不能提现", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(mineTab).getNextStartedActivity());

		// Opened directly with user 1's u_id, so the balance check passes and only the missing
		// platform is left to refuse.
		Activity cash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AplayCashActivity.class).putExtra("u_id", "1"));
		EditText amount = (EditText) cash.findViewById(R.id.cash_max);
		assertTrue(Screens.settle(() -> amount.getHint() != null && amount.getHint().toString().startsWith("本次最多提现")));
		amount.setText("0.01");
		((EditText) cash.findViewById(R.id.cash_name_text)).setText("小雅");
		((EditText) cash.findViewById(R.id.cash_card_text)).setText("xiaoya@example.com");
		cash.findViewById(R.id.cashtrue).performClick();
		// Without a platform chosen, the request stops at a toast and the screen stays open.
		assertEquals("请先选择提现平台", ShadowToast.getTextOfLatestToast());
		assertTrue(!cash.isFinishing());
	}

	/** The Mine tab's "提现" for the user, once the tab has the user's balance. */
	private static Activity fromMineTab(String uid) {
		Screens.logIn(uid);
		Activity mineTab = Screens.mineTab();
		TextView income = (TextView) mineTab.findViewById(R.id.tv_shouru);
		// Waits until the income text is longer than one character, the sign taken here that the
		// balance has loaded, before tapping withdraw.
		assertTrue(Screens.settle(() -> income.getText().length() > 1));
		mineTab.findViewById(R.id.tv_tixian).performClick();
		return Screens.next(mineTab);
	}

	/** Registers a new user (no balance) through the stand-in and returns its id. */

	private static double money(String uid) throws Exception {
		// Reads the "money" field of getMyIndex's "res" for the user.
		return new JSONObject(Screens.post("http://shop.example/ejiale/users/getMyIndex", "u_id", uid)).getJSONObject("res").getDouble("money");
	}
}
