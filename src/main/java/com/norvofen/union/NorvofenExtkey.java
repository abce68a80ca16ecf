package com.norvofen.union;

/**
 * Key names passed as extKey to Norvofen.extension.
 */
public class NorvofenExtkey {

	/**
	 * GET_INFO: 获取用户信息
	 * SHARE: 分享
	 * BINDING: 账号绑定捆绑
	 * INVITES: 邀请好友
	 * OPEN_SETTING: 开启设置界面
	 *
	 */
	public static final String GET_INFO = "GET_INFO";
	public static final String SHARE = "SHARE";
	public static final String BINDING = "BINDING";
	public static final String INVITES = "INVITES";
	public static final String OPEN_SETTING = "OPEN_SETTING";

}
