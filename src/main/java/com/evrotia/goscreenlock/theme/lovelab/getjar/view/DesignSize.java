package com.evrotia.goscreenlock.theme.lovelab.getjar.view;

/**
 * 设计尺寸：屏幕宽度，各view按其与720的比例缩放。
 */
public final class DesignSize {
	/** Set by LoveLabView before it creates its views. */
	public static int designWidth;
}
