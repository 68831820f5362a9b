package cn.dalsaren.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends JobSupport {

	@Test
	public void launcherOpensWithItsFieldsAndButton() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.etUNameId) instanceof EditText);
		assertTrue(login.findViewById(R.id.etPswId) instanceof EditText);
		assertEquals("登 录", ((Button) login.findViewById(R.id.btnLoginId)).getText().toString());
	}
}
