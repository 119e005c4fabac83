package com.evrotia.goscreenlock.theme.lovelab.getjar;

/**
 * 主题的购买配置
 */
public final class AppConfig {
	/** 价格日志中的应用代码 */
	public static final String appCode = "lovelab";
	/** 主题的价格（金币） */
	public static final int coinPrice = 100;
}
