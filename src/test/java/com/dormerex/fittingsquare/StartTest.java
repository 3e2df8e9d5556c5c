/*
 * Smoke tests that print what the login and home screens show; only the login button and a price
 * sign are asserted.
 */
package com.dormerex.fittingsquare;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Start: the launcher opens with its layout; prints what the screen shows. */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensLoginScreen() {
		LoginActivity login = launcher();
		assertNotNull(login.findViewById(R.id.btn_login));
		waitFor(() -> true);
		System.out.println(shown(login));
	}

	@Test
	public void loginOpensHome() {
		MainActivity main = login();
		waitFor(() -> shown(main).contains("￥"));
		System.out.println(shown(main));
	}
}
