/*
 * Base for every screen: entrar builds content into the top group, sortir clears all of that
 * group's children, and addAds places an ad.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

abstract class GameView {
		public abstract void entrar(ViewGroup topViewGroup, Context context);
		public void sortir(ViewGroup topViewGroup){
			topViewGroup.removeAllViews();
		}
		public abstract void addAds(ViewGroup topViewGroup, View ad);
	}
