// Stand-in for the outside payment SDK, which cannot be had here.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for a result with the extra "com.pingplusplus.android.PaymentActivity.CHARGE" (the
 * charge JSON). With no payment app here it finishes at once with RESULT_OK and
 * "pay_result" = "invalid".
 */
public class PaymentActivity extends Activity {

	private static final String NO_PAYMENT_APP = "invalid";

	private static String nextResult = NO_PAYMENT_APP;

	/** For tests only: the "pay_result" of the next start; afterwards it is "invalid" again. */
	public static void setResultForTests(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult;
		nextResult = NO_PAYMENT_APP;
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
