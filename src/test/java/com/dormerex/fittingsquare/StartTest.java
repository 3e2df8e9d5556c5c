package com.dormerex.fittingsquare;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start: the launcher opens with its layout; prints what the screen shows. */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(login.findViewById(R.id.btn_login));
		waitFor(() -> true);
		System.out.println(screen(login.getWindow().getDecorView()));
	}

	@Test
	public void loginOpensHome() {
		MainActivity main = login();
		waitFor(() -> screen(main.getWindow().getDecorView()).contains("￥"));
		System.out.println(screen(main.getWindow().getDecorView()));
	}
}
