package com.VallaLio;

/** Salt que LevelAbstract.checkLicense da al AESObfuscator */
public class LicenseTest
{
	public static final byte[] SALT = new byte[] {
		-46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
	};
}
