package com.lt.game.platform;

import android.app.Activity;

import com.lt.game.GameEngine;
import com.norvofen.union.Norvofen;

/**
 * The platform this build runs on, and the account calls the game makes through the Norvofen SDK.
 */
public class GamePlatform {
	/**
	 * This build's platform id, 0 for the Google build. Static and non-final like NetConstant's
	 * settings, so the other ids' splash branches can be reached by setting it.
	 */
	public static int PLATFORM = 0;

	public static int getPlatform() {
		return PLATFORM;
	}

	/**
	 * Starts the SDK login. Its result comes back as code 110 through the SDK listener that
	 * GameEngine registers.
	 */
	public static void PlatformLogin(int type) {
		Norvofen.getInstance().login();
	}

	public static void platformReLogin(int type) {
		Norvofen.getInstance().switchAccount();
	}

	public static void onSDKPause() {
		Norvofen.getInstance().pause();
	}

	// GameEngine sets gameContext in onResume before calling this.
	public static void onSDKResume() {
		// gameContext must be an Activity here. Any other Context fails this cast.
		Norvofen.getInstance().resume((Activity) GameEngine.gameContext);
	}

	public static void PlatformLogout() {
		Norvofen.getInstance().logout();
	}
}
