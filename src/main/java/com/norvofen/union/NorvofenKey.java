/*
 * Defines the string key names used with the SDK, and each constant's value is exactly its own
 * name. The Lt group identifies the platform team, the channel and the game. The Product,
 * MoneyAmount and AppExt group are the fields the comments mark as returned on payment success.
 * The AppName and Role group describe the player's role, and RoleId must be unique within the
 * game.
 */
package com.norvofen.union;

public class NorvofenKey {

	/**
	 * NORVOFEN Key值参数
	 */
	/**
	 * 平台团队Id
	 */
	public static final String LtAppId = "LtAppId";
	/**
	 * 渠道唯一编号(渠道简写缩写)
	 */
	public static final String LtJoyId = "LtJoyId";
	/**
	 * 游戏管理后台"搜索游戏"中游戏标志
	 */
	public static final String LtInstantId = "LtInstantId";
	/**
	 * 游戏管理后台"搜索游戏"中游戏标志简写
	 */
	public static final String LtInstantAlias = "LtInstantAlias";
	/**
	 * 备用 type
	 */
	public static final String LtReserve = "LtReserve";
	/**
	 * 支付成功返回字段
	 */
	public static final String ProductId = "ProductId";
	/**
	 * 支付成功返回字段
	 */
	public static final String ProductName = "ProductName";
	/**
	 * 支付成功返回字段
	 */
	public static final String ProductDescript = "ProductDescript";
	/**
	 * 支付成功返回字段
	 */
	public static final String ProductIcon = "ProductIcon";
	/**
	 * 支付成功返回字段
	 */
	public static final String MoneyAmount = "MoneyAmount";
	/**
	 * 支付成功返回字段
	 */
	public static final String AppExt1 = "AppExt1";
	/**
	 * 支付成功返回字段
	 */
	public static final String AppExt2 = "AppExt2";

	/**
	 * 角色/应用，服务器名
	 */
	public static final String AppName = "AppName";
	/**
	 * 角色或设备的唯一 ID，在游戏内该值必须唯一
	 */
	public static final String RoleId = "RoleId";
	/**
	 * 角色/应用，名称
	 */
	public static final String RoleName = "RoleName";
	/**
	 * 角色所在帮派的名称
	 */
	public static final String RolePartyName = "RolePartyName";
	/**
	 * 角色 Vip 等级
	 */
	public static final String RoleVipLevel = "RoleVipLevel";
	/**
	 * 角色等级
	 */
	public static final String RoleLevel = "RoleLevel";
	/**
	 * 角色的当前游戏币余额
	 */
	public static final String RoleBalance = "RoleBalance";
	/**
	 * 角色的当前游戏战斗力
	 */
	public static final String RoleFighting = "RoleFighting";

}
