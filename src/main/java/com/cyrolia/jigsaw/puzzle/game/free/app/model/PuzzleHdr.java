package com.cyrolia.jigsaw.puzzle.game.free.app.model;

public class PuzzleHdr {
	
	public String idPuzzle;	
	public String imgFile;   //id_puzzle + .jpg
	public String name;     
	public String author;

	public int completatActual = 0;    // 0 a 2  (2 es completat)
	public int tempsActual = 0;        // temps en segons,  0 no es fa servir aquest parametre encara
	public int millorTemps = -1;        // un -1 indica que no ha estat mai completat
	public int millorCompletat = 0;    //0 , no completat, 1 completat en 6 peces i 2 el completat
	
	
	/**
	 * Only the two time fields are checked, so completion values alone do not make a puzzle count
	 * as non-default.
	 */
	public boolean isDefaultValues () {
		return tempsActual == 0 && millorTemps == -1;
	}
}
