/*
 * Stand-in for the Android Market licensing library's callback (LevelAbstract.checkLicense).
 * The stand-in LicenseChecker only ever calls dontAllow().
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** No codes: the stand-in never reports an application error */
	public enum ApplicationErrorCode
	{
	}
}
