/*
 * Stand-in for the Android Market licensing library's LicenseChecker.
 * There is no licence server: every check is refused (dontAllow), no network is used.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
	{
	}

	/** Always refuses, straight away, on the caller's thread */
	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		callback.dontAllow();
	}
}
