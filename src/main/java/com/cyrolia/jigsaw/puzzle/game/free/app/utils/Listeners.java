/*
 * Groups four nested callback interfaces whose void methods take no argument or a single int
 * index. Only declarations live here, so what each callback does depends on its implementer.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.utils;

public class Listeners {

	public static interface SurfaceListener{
		
		public void onFinish();
		public void onBackButton();
		public void onSurfaceCreated();
	}
	
	public static interface OnSelectPuzzleListener{
		
		public void onSelect(int index);
		public void onFinishQuestions();
		public void onMessage();
		public void onRate();
	}
	
	public static interface GameListener{
		
		public void onSetPreview(int index);
		public void onExit();
	}
	
	public static interface FinishGameListener{
		
		public void onExit();
		public void onShare();
	}
}
