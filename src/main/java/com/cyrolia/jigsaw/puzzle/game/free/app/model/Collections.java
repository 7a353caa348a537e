/*
 * Loads the full catalogue in two passes: the XML resource collections names the collection ids,
 * creating one Collection per collection tag, then each Collection parses its own puzzle XML.
 * Lookups by puzzle id or collection id walk the lists in order and return the first match or
 * null. selectedCollection is reset to null on each parse and must be set again by the caller.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Collections {
	private ArrayList<Collection> allCollections;
	public Collection selectedCollection;

	public void parse (Context context) {
		
		// A fresh list on every call, so reparsing drops earlier collections; before the first
		// parse the field is null and every lookup throws NullPointerException.
		this.allCollections = new ArrayList <Collection>();
		int xmlCollectionsId = context.getResources().getIdentifier("collections","xml", context.getPackageName());
	    XmlResourceParser xpp = context.getResources().getXml(xmlCollectionsId);
	    
	    
	    //parsejem 		
		if (xpp != null) {
			
			try {
				int eventType = xpp.getEventType();
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	             if(eventType == XmlPullParser.START_TAG) {
	            		            
		             String name = xpp.getName();
		             if (name.equalsIgnoreCase("collection")) {
		            	 Collection collection = new Collection();
		            	 this.allCollections.add(collection);
		             } else if (name.equalsIgnoreCase("idCollection")) {
		            	 // The same ordering rule as the puzzle XML holds: an idCollection tag
		            	 // before any collection tag makes get(-1) throw, and the catch keeps only
		            	 // the collections read so far.
		            	 this.allCollections.get(this.allCollections.size() - 1).idCollection = xpp.nextText();
		             }
	             }
	             eventType = xpp.next();
	            }
			} catch (Exception e) {
			   Crashlytics.logException(e);
			}
			xpp.close();
		}
	
		this.selectedCollection = null;
	    //ara del xml cada collection obtenim els puzzles
	    for (int i=0; i<this.allCollections.size(); i++) {  
		    // An exception thrown outside a collection's own try, such as a missing name string,
		    // leaves this loop and stops the remaining collections from being parsed.
		    this.allCollections.get(i).parse(context);
		}
	}
	
	 
	
	public PuzzleHdr getHdrById (String idPuzzle) {
		PuzzleHdr puzzle = null;
		
		for (int i=0; i<this.allCollections.size(); i++) {
			puzzle = allCollections.get(i).getHdrById(idPuzzle);
			if (puzzle != null) {
				break;
			}
		}
		return puzzle;
	}


	
	public Collection getCollectionByIdCollection (String idCollection) {
		Collection collection = null;
		
		for (int i=0; i<this.allCollections.size(); i++) {
			// Every collection's idCollection must be non-null, or equals throws
			// NullPointerException.
			if (this.allCollections.get(i).idCollection.equals(idCollection)) {
				collection = this.allCollections.get(i);
				break;
			}
		}
		return collection;
	}
	
	
	public ArrayList<Collection> getAllCollections () {
		return this.allCollections;
	}	

	
	@Override
	public String toString () {
		String s="\nResum de Collections:\n";
		s += "allCollections:" + allCollections.toString();
		
		if (selectedCollection!=null) {
			s += "selectedCollection:"+ selectedCollection.toString();
		} else {
			s += "selectedCollection: null";
		}
		
		return s;
		
	}	
	
}
