/*
 * Menu screen at id 1. Entering it adds no widgets, and addAds docks the given ad at the bottom
 * centre of the top group, sized to its content.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewMenu extends GameView{
	public void entrar(ViewGroup topViewGroup, Context context) {
	}
	
	@Override
	public void addAds(ViewGroup topViewGroup, View ad) {
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		topViewGroup.addView(ad, params3);
	}
}
