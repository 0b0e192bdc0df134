/*
 * Stand-in for the Android Market licensing library's AESObfuscator.
 * Only handed to the stand-in ServerManagedPolicy; nothing is stored, so nothing is obfuscated.
 */
package com.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
