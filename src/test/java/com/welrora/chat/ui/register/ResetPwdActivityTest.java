/*
 * Tests password reset: from the login screen through the SMS code the test server records, to the
 * new stored password and a login that uses it. A second test covers a wrong code, a mismatched
 * confirmation and an unregistered phone, and a third covers confirmations that differ only in
 * case or spacing. The code typed in is read from server.lastSmsCode, so no test depends on a
 * fixed code.
 */
package com.welrora.chat.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ResetPwdActivityTest extends JobTestBase {

	@Test
	public void smsCodeResetsThePassword() {
		// The phone typed into the login's account field is carried to the reset screen's phone
		// field.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText("13800000001");
		login.findViewById(R.id.resetPwd).performClick();
		Intent intent = waitForStarted();
		assertEquals(ResetPwdActivity.class.getName(), intent.getComponent().getClassName());
		final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
		assertEquals("13800000001", text(reset, R.id.inputPhone));

		reset.findViewById(R.id.sendVerificationCode).performClick();
		// The send button is disabled right after the click, before the server answers.
		assertFalse(reset.findViewById(R.id.sendVerificationCode).isEnabled());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "获取成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		fill(reset, server.lastSmsCode("13800000001"), "newpass1", "newpass1");
		reset.findViewById(R.id.ok).performClick();
		// Waits for the screen to finish, then checks the toast and the stored password.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reset.isFinishing();
			}
		}));
		assertEquals("重置成功,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", row("users", "account", "13800000001").get("password"));

		// The old password is now refused and the new one logs in.
		assertTrue(loginError("13800000001", "123456").contains("账号或密码错误"));
		login("13800000001", "newpass1");
	}

	@Test
	public void wrongCodeUnknownPhoneAndMismatchedPasswords() {
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
				new Intent().putExtra("phone", "13800000002")).setup().get();
		reset.findViewById(R.id.sendVerificationCode).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastSmsCode("13800000002") != null;
			}
		}));
		// A code sure to differ from the sent one: if "000000" was sent, "111111", otherwise
		// "000000"; the stored password must stay unchanged.
		fill(reset, "000000".equals(server.lastSmsCode("13800000002")) ? "111111" : "000000", "abc123", "abc123");
		reset.findViewById(R.id.ok).performClick();
		assertTrue(waitForError("验证码错误"));
		assertEquals("123456", row("users", "account", "13800000002").get("password"));

		// The mismatch error is expected whatever the code, so the fixed "000000" is enough.
		fill(reset, "000000", "abc123", "abc124");
		reset.findViewById(R.id.ok).performClick();
		assertTrue(waitForError("密码和确认密码不一致"));

		// An unregistered phone is refused when the code is requested, before any form is sent.
		reset = Robolectric.buildActivity(ResetPwdActivity.class, new Intent().putExtra("phone", "13799999999")).setup().get();
		reset.findViewById(R.id.sendVerificationCode).performClick();
		assertTrue(waitForError("该手机号未注册"));
	}

	@Test
	public void confirmationDifferingInCaseOrSpacesIsRefused() {
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
				new Intent().putExtra("phone", "13800000003")).setup().get();
		String[] confirms = {"ABC123", " abc123"};
		for (String confirm : confirms) {
			fill(reset, "000000", "abc123", confirm);
			reset.findViewById(R.id.ok).performClick();
			assertTrue(waitForError("密码和确认密码不一致"));
			// Without dismissing, the still-showing dialog with the same message would let the
			// next waitForError pass at once.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	private static void fill(ResetPwdActivity reset, String code, String pwd, String confirm) {
		((EditText) reset.findViewById(R.id.inputVerificationCode)).setText(code);
		((EditText) reset.findViewById(R.id.inputNewPwd)).setText(pwd);
		((EditText) reset.findViewById(R.id.confirmNewPwd)).setText(confirm);
	}

	private static String text(ResetPwdActivity reset, int id) {
		return ((TextView) reset.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest alert dialog is showing and its text contains the message.
	 */
	private static boolean waitForError(final String message) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(message);
			}
		});
	}

	/** Tries a login that the server should refuse; returns the error shown. */
	private static String loginError(String account, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(pwd);
		activity.findViewById(R.id.email_sign_in_button).performClick();
		// The wait's result is ignored; the caller's contains check on the returned text decides
		// the test.
		waitForError("错误");
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}
}
