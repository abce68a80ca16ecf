/*
 * Declares the host's one event callback, which takes a single string, along with integer action
 * codes. The codes are grouped by tens per action, and the last digit gives 0 for success, 1 for
 * fail and 2 for cancel.
 */
package com.norvofen.union;

public interface NorvofenListener{
	
	/**
	 * Norvofen 初始化
	 */
	int ACTION_INIT_SUCCESS = 100;
	int ACTION_INIT_FAIL = 101;
	/**
	 * Norvofen 登录
	 */
	int ACTION_LOGIN_SUCCESS = 110;
	int ACTION_LOGIN_FAIL = 111;
	int ACTION_LOGIN_CANCEL = 112;
	/**
	 * Norvofen 平台帐号切换
	 */
	int ACTION_PLATFORMACCOUNTSWITCH_SUCCESS = 120;
	int ACTION_PLATFORMACCOUNTSWITCH_FAIL = 121;
	int ACTION_PLATFORMACCOUNTSWITCH_CANCEL = 122;

	/**
	 * Norvofen 退出游戏
	 */
	int ACTION_QUIT_SUCCESS = 130;
	int ACTION_QUIT_FAIL = 131;
	int ACTION_QUIT_CANCEL = 132;
	/**
	 * Quit alone has a fourth outcome, 133.
	 */
	int ACTION_QUIT_CUSTOM = 133;

	/**
	 * Norvofen 注销
	 */
	int ACTION_LOGOUT_SUCCESS = 150;
	/**
	 * Logout uses the 150s even though it is declared before pay's 140s, so the numeric order does
	 * not follow the declaration order.
	 */
	int ACTION_LOGOUT_FAIL = 151;

	/**
	 * Norvofen 支付
	 */
	int ACTION_PAY_SUCCESS = 140;
	int ACTION_PAY_FAIL = 141;
	int ACTION_PAY_CANCEL = 142;
	/**
	 * Pay also has a fourth outcome, 143.
	 */
	int ACTION_PAY_NOW = 143;
	/**
	 * Norvofen 扩展接口
	 */
	int ACTION_EXT_SUCCESS = 160;
	int ACTION_EXT_FAIL = 161;
	int ACTION_EXT_CANCEL = 162;

	/**
	 * 用户类型：成年|未成年|未知
	 */
	int USERTYPE_MATURE = 1;
	/**
	 * User type codes run from 1 to 3 and do not overlap the action codes, which all start at 100.
	 */
	int USERTYPE_IMMATURE = 2;
	int USERTYPE_UNKNOWN = 3;

	/**
	 * 事件回调
	 *
	 * @param result
	 */
	void onCallBack(String result);
	
}
