/*
 * Screen for id 0; entering it adds nothing, and ads are ignored.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewInit extends GameView {
	public void entrar(ViewGroup topViewGroup, Context context) {
		
	}
	
	public void addAds(ViewGroup topViewGroup, View ad) {}
	
}
