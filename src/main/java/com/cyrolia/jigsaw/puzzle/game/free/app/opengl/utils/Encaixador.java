/*
 * Keeps one shared, lazily created result holder with a flag and an x/y offset that callers set
 * and read. Use clear to put all three back to false and zero before reuse.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils;

public class Encaixador {
	
	private static Encaixador INSTANCE = null;    

	   /**
	    * Rechecks under the class lock so two racing first calls build only one instance.
	    */
	   private static synchronized void createInstance() {    
	      if (INSTANCE == null) { 
	         INSTANCE = new Encaixador();
	      }
	   }

	   public static Encaixador getInstance() {
	      if (INSTANCE == null) createInstance();    
	      return INSTANCE;    
	   } 
	   
    private Encaixador() {    
    }  
	
    // Members
    public boolean encaixa;
    public float offsetX;
    public float offsetY;
    
    public void clear(){
    	encaixa = false;
    	offsetX = 0;
    	offsetY = 0;
    }
}
