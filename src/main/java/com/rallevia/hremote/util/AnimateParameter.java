/*
 * Pairs the enter and exit animation resource ids of one screen change; 0 means no animation.
 */
package com.rallevia.hremote.util;

public class AnimateParameter {

	/**
	 * 进场动画
	 */
	public int enterAnimation = 0;
	/**
	 * 出场动画
	 */
	public int exitAnimation = 0;

	public AnimateParameter(int enterAnim, int exitAnim) {
		enterAnimation = enterAnim;
		exitAnimation = exitAnim;
	}
}
