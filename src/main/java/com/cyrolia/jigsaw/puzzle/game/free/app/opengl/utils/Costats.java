/*
 * Stores four int values narrowed to short fields, so any input outside the short range wraps.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils;

public class Costats {
	public short nord;
	public short oest;
	public short sud;
	public short est;
	
	public Costats(int cn, int co, int cs, int ce){
		nord = (short) cn;
		oest = (short) co;
		sud = (short) cs;
		est = (short) ce;		
	}
}
