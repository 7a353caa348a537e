/*
 * Holds an axis-aligned rectangle as an origin plus a size, all floats, and answers point and
 * rectangle hit tests against it. Every test uses inclusive bounds, so a point lying exactly on an
 * edge counts as inside.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils;

public class CGRect {
	public float originX;
	public float originY;
	public float sizeX;
	public float sizeY;
	
	public CGRect(){
		this(0.0f, 0.0f, 0.0f, 0.0f);
	}
	public CGRect(CGRect r){
		originX = r.originX;
		originY = r.originY;
		sizeX = r.sizeX;
		sizeY = r.sizeY;
	}
	public CGRect(float x, float y, float w, float h){
		originX = x;
		originY = y;
		sizeX = w;
		sizeY = h;
	}
	
	public CGRect(double x, double y, double w, double h){
		originX = (float)x;
		originY = (float)y;
		sizeX = (float)w;
		sizeY = (float)h;
	}
	
	public boolean containsPoint(float x, float y){		
		return x >= originX && y >= originY && 
				x <= originX + sizeX && y <= originY + sizeY;  
	}
	
	/**
	 * The tolerance widens each side by that amount. For example, origin (10,10), size (20,20) and
	 * tolerance 5 accept any x from 5 to 35.
	 */
	public boolean containsPoint(float x, float y, float tolerance){
		return x >= originX-tolerance && y >= originY-tolerance && 
				x <= originX + sizeX + tolerance && y <= originY + sizeY + tolerance; 
	}
	
	/**
	 * True only when the whole given rectangle fits inside this one, touching edges included.
	 */
	public boolean containsRect(float x, float y, float w, float h){
		return x >= originX && y >= originY && 
		x + w <= originX + sizeX && y + h <= originY + sizeY; 
	}
	
	public void setValues(float x, float y, float w, float h){
		originX = x;
		originY = y;
		sizeX = w;
		sizeY = h;
	}	
	
	public String toString(){
		String str = "otigin:("+originX + ","+originY + 
				"   size:("+sizeX+","+sizeY+")";
		return str;
	}
}
