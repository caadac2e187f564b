/*
 * Checks under Robolectric that the push alias handed to JPushInterface is the logged-in user's id
 * and that no tags are set. It checks this first when the main navigation screen starts and then
 * after a log-in through the form. Both checks read JPushInterface's static "alias" and "tags"
 * fields by reflection.
 */
package com.ac.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The push alias (the user id) and tags reach the push service at the start and at log-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@BeforeClass
	public static void backend() throws Exception {
		Screens.awaitBackend();
	}

	private static String alias() {
		// The value lives in a static field, so it survives from one step or test to the next
		// unless it is reset.
		return ReflectionHelpers.getStaticField(JPushInterface.class, "alias");
	}

	@Test
	public void theStartAndTheLogInGiveTheUserIdAsAliasWithoutTags() {
		// Resetting to null ensures the "3" asserted below comes from this start and not from an
		// earlier one.
		ReflectionHelpers.setStaticField(JPushInterface.class, "alias", null);
		Screens.logIn("3");
		Screens.open(new Intent(RuntimeEnvironment.getApplication(), Navigation_MainActivity.class).putExtra("which", "0"));
		assertEquals("3", alias());
		assertNull(ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));

		// Wiping the "userinfo" preferences means the log-in below starts with no saved user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
		Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.et_user)).setText("13800000004");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.tv_gologin).performClick();
		// The log-in finishes asynchronously, so settle polls until the alias becomes "4", the id
		// this test expects for that phone number.
		assertTrue(Screens.settle(() -> "4".equals(alias())));
		assertNull(ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
	}
}
