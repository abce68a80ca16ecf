package com.norvofen.union;

/**
 * Called by Norvofen.startLogo: showLogo with the logo drawable and its ARGB background colour,
 * then endLogo when the logo time is over (or at once when there is no logo).
 */
public interface LogoCallBack {

	/**
	 * argbColor -1 is 0xFFFFFFFF, opaque white.
	 */
	void showLogo(int imageResId, int argbColor);

	void endLogo();
}
