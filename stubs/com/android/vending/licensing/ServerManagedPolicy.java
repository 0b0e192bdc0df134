/*
 * Stand-in for the Android Market licensing library's ServerManagedPolicy.
 * Only handed to the stand-in LicenseChecker, which refuses every check; it keeps nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
