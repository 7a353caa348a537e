package com.cyrolia.jigsaw.puzzle.game.free.app.utils;

public class Color {  
	private final short r;
	private final short g;
	private final short b;
	public short a;
		
	/**
	 * If every RGB value is below 1 and alpha at most 1 the input is read as 0..1 and scaled to
	 * 0..255, truncating. For example, 0.26666668 gives 68. Any RGB value of 1.0 or more, or an
	 * alpha above 1, makes all four be taken as already 0..255.
	 */
	public Color(float r, float g, float b, float a){
		
		if(r < 1.0f && g < 1.0f && b < 1.0f && a <= 1.0f){
			this.r = (short) (255*r);
			this.g = (short) (255*g);
			this.b = (short) (255*b);
			this.a = (short) (255*a);
		}else{
			this.r = (short) r;
			this.g = (short) g;
			this.b = (short) b;
			this.a = (short) a;
		}
	}

	public float getFloatR(){
		return r/255.0f;
	}
	
	public float getFloatG(){
		return g/255.0f;
	}
	
	public float getFloatB(){
		return b/255.0f;
	}
	
}
