/*
 * Carries one input event as an action code from the constants below, a position and an extra
 * float value. The codes run from 0 to 7, with touch actions first and the scale actions after
 * them.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils;

public class GameCustomEvent {

	public static final int EVENT_ACTION_DOWN = 0;
	public static final int EVENT_ACTION_MOVE = 1;
	public static final int EVENT_ACTION_UP = 2;
	public static final int EVENT_ACTION_CANCEL = 3;
	public static final int EVENT_ACTION_DOUBLE_TAP = 4;
	
	public static final int EVENT_ACTION_SCALE_BEGIN = 5;
	public static final int EVENT_ACTION_SCALE = 6;
	public static final int EVENT_ACTION_SCALE_END = 7;
	
	public int tipus;
	public float posicioX;
	public float posicioY;
	
	public float valor;
	
	public GameCustomEvent(int t, float px, float py, float v){
		tipus = t;
		posicioX = px;
		posicioY = py;
		valor = v;
	}
	
}
