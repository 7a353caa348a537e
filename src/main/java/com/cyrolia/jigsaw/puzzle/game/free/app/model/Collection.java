/*
 * Represents one puzzle collection: its id, a localized name and the ordered list of its puzzle
 * headers. parse needs idCollection set first, since both resource names are built from it: the
 * string name_<id> gives the display name and the XML resource puzzles_<id> is walked tag by tag
 * to fill the puzzles list. getHdrById then searches that list.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Collection {
	public String idCollection;
	public String name;   //traduit
	/**
	 * Filled only by parse, which appends; a second parse call adds duplicate headers instead of
	 * replacing them.
	 */
	public final ArrayList <PuzzleHdr> puzzles = new ArrayList <PuzzleHdr> ();
	
	public PuzzleHdr getHdrById (String idPuzzle) {
		PuzzleHdr puzzle = null;
		
		for (int i=0; i<this.puzzles.size(); i++) {
			// Linear scan returning the first match or null; every stored idPuzzle must be
			// non-null or equals throws NullPointerException.
			if (this.puzzles.get(i).idPuzzle.equals(idPuzzle)) {
				puzzle = this.puzzles.get(i);
				break;
			}
		}
		
		return puzzle;
	}
	
	
	
	public void parse (Context context) {
		//traduim el nom amb aquesta collection
		int idString = context.getResources().getIdentifier( "name_"+this.idCollection,"string", context.getPackageName()); 		
        this.name = context.getResources().getString(idString); 
        //llegim el xml corresponent
        int xmlPuzzlesId = context.getResources().getIdentifier("puzzles_"+this.idCollection,"xml", context.getPackageName());
        XmlResourceParser xpp = context.getResources().getXml(xmlPuzzlesId);
		//parsejem 		
		if (xpp != null) {			
			try {
				int eventType = xpp.getEventType();
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	             if(eventType == XmlPullParser.START_TAG) {
	            	 
	            	 String name = xpp.getName();
	            	 // A puzzle tag opens a new header and the field tags after it fill the last
	            	 // one added, so a field tag before any puzzle tag makes get(-1) throw; the
	            	 // catch logs it and parsing ends there.
	            	 if (name.equalsIgnoreCase("puzzle")) {
	            		 PuzzleHdr puzzle = new PuzzleHdr();
	            		 this.puzzles.add(puzzle);//afegim un puzzle
	            	 } else if (name.equalsIgnoreCase("idPuzzle")) {
	            		 this.puzzles.get(this.puzzles.size() - 1).idPuzzle= xpp.nextText();
	            	 } else if (name.equalsIgnoreCase("imgFile")) {
	            		 this.puzzles.get(this.puzzles.size() - 1).imgFile= xpp.nextText().toLowerCase();//nomes minuscules
	            	 } else if (name.equalsIgnoreCase("name")) {
	            		 this.puzzles.get(this.puzzles.size() - 1).name= xpp.nextText();
	            	 } else if (name.equalsIgnoreCase("author")) {
	            		 this.puzzles.get(this.puzzles.size() - 1).author= xpp.nextText();
	            	 }	
	             }
	             eventType = xpp.next();
	            }
			} catch (Exception e) {
			   Crashlytics.logException(e);
			}
			xpp.close();
		}
        
		
	}
	
	
    @Override
    public boolean equals (Object object) {
        boolean isEqual = false;
        
        if (object!=null) {
	        if (object.getClass().equals(this.getClass())) {
	               Collection collAux = (Collection) object;
	               // Equal only when both ids are non-null, the id is non-empty and they match, so
	               // a collection with no id is not even equal to itself.
	               if (this.idCollection!=null && collAux.idCollection!=null && !"".equals(this.idCollection) && this.idCollection.equals(collAux.idCollection)) { 
	                  isEqual = true;
	               } 
	        }
        }

       return isEqual;              
    }

	
}
