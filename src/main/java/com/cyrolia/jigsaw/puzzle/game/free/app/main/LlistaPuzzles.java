/*
 * Keeps the puzzle catalogue and the player's per-puzzle progress together. loadAll builds the
 * catalogue from XML resources through Collections, lays the saved statistics from the private
 * file statistics.txt over the matching PuzzleHdr objects, selects the first collection and
 * restores the last selected puzzle; saveAll writes those statistics back. The collections field
 * is null until loadAll runs, so every lookup and selection call needs loadAll first.
 * selectedDificulty and restart are not saved by this class.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.main;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.Collection;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.Collections;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LlistaPuzzles {
	
    private Collections collections;
    public int selectedDificulty;//0,1,2 (6,12,24)
    public PuzzleHdr selectedPuzzle;
    public boolean restart;
        
    public LlistaPuzzles () {
    }
    
    public PuzzleHdr getHdrById(String idPuzzle){
    	
    	return collections.getHdrById(idPuzzle);
    }
        
    private Collection getCollectionByIdCollection(String idCollection) {
		return collections.getCollectionByIdCollection(idCollection);
	}


	/**
	 * Rewrites statistics.txt from scratch, since MODE_PRIVATE without MODE_APPEND replaces the
	 * old content, with one row per puzzle whose stats differ from the defaults. Puzzles left out
	 * keep their initial field values on the next load. Errors are logged, not thrown.
	 */
	private void saveStatistics (Context context) {
		FileOutputStream out=null;	
		StringBuffer buffer = null;
		try {
			
			out = context.openFileOutput("statistics.txt", Context.MODE_PRIVATE);	 
			
			buffer = new StringBuffer();

			//pels puzzles que no estan agafem els valors per defecte			
			
			for(int i = 0; i < collections.getAllCollections().size(); i++){
				
				ArrayList<PuzzleHdr> puzzles = collections.getAllCollections().get(i).puzzles;
				
				for(int j = 0; j < puzzles.size(); j++){
					
					// isDefaultValues looks only at tempsActual == 0 and millorTemps == -1, so
					// such a puzzle is skipped whatever its completatActual or millorCompletat.
					if(!puzzles.get(j).isDefaultValues()){
						
						buffer.append(puzzles.get(j).idPuzzle);
						buffer.append(",");
						buffer.append(puzzles.get(j).completatActual );
						buffer.append(",");
						buffer.append(puzzles.get(j).tempsActual );
						buffer.append(",");
						buffer.append(puzzles.get(j).millorTemps );
						buffer.append(",");
						buffer.append(puzzles.get(j).millorCompletat);
						// A puzzle with completatActual 2, tempsActual 0, best time 95 s and
						// millorCompletat 2 gives the row id,2,0,95,2 plus CRLF, in the field
						// order loadStatistics parses.
						buffer.append("\r\n" );
					}
				}
				
			}
			
			out.write(buffer.toString().getBytes());
		} catch (Exception e) {
			Crashlytics.logException(e);
		}  finally {
			if (out!=null) {
				try {
					out.close();
				} catch (Exception e2) {
					Crashlytics.logException(e2);
				}
			}
			
			if (buffer != null) {
				buffer.delete(0, buffer.length());
			}
			
		}
	}
	
	
	/**
	 * Writes into PuzzleHdr objects found by getHdrById, so it must run after the catalogue is
	 * parsed. A missing file, as on first launch, leaves every puzzle at its defaults.
	 */
	private void loadStatistics (Context context) {
		
		InputStream in = null;
		BufferedReader br = null;
		try {
			
			in = context.openFileInput("statistics.txt");						
			br= new BufferedReader(new InputStreamReader(in));
			
			//el format es:
			//idPuzzle,completatActual,tempsActual,millorTemps,millorCompletat
			String line;
			while ((line = br.readLine())!=null) {
				// Blank lines, lines without exactly five fields and lines of unknown puzzles are
				// skipped.
				if(!"".equals(line) ){
					String data[] = line.split(",");
					if(data.length == 5 && getHdrById(data[0]) != null){
						PuzzleHdr puzzle = getHdrById(data[0]);
						// A non-numeric field makes parseInt throw NumberFormatException, which
						// the generic catch logs; reading stops there, so later rows stay at
						// defaults and this puzzle may be left partly updated.
						puzzle.completatActual = Integer.parseInt( data[1] );
						puzzle.tempsActual = Integer.parseInt( data[2] );
						puzzle.millorTemps = Integer.parseInt( data[3] );
						puzzle.millorCompletat = Integer.parseInt( data[4] ); 		
					}else{
						//no fem res, esta malament
					}
				}else{
					//no fem res
				}
			}
		
		} 
		catch (FileNotFoundException e) {
			//no el trobem, no fem res. La 1a vegada sempre passara
		}
		catch (Exception e) {
			Crashlytics.logException(e);
			
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
					Crashlytics.logException(e2);
				}	
				if (br!=null) {	
					try {
						br.close();
					} catch (Exception e2) {
						Crashlytics.logException(e2);
					}
				}
			}
		}
		
	}
		
		
    // select
    private void setSelectedCollection (Collection selectedCollection) {
		this.collections.selectedCollection = selectedCollection;	
	}
    
	/**
	 * An unknown id leaves selectedCollection null, because the lookup returns null when nothing
	 * matches.
	 */
	public void setSelectedCollectionById (String idSelectedCollection) {
		this.collections.selectedCollection = getCollectionByIdCollection(idSelectedCollection);	
	}

	public Collection getSelectedCollection () {
		return this.collections.selectedCollection;
	}
		
    public void saveAll (Context context) {	
    	saveStatistics(context);
    }
    
    /**
     * Replaces any earlier catalogue, so progress held in memory and not yet written by saveAll is
     * lost.
     */
    public void loadAll (Context context, String lastSelectedPuzzleId) {
    	
    	this.collections = new Collections();
    	this.collections.parse(context);
    	
		loadStatistics(context);
		// Needs at least one collection in the XML; with an empty list get(0) throws
		// IndexOutOfBoundsException.
		setSelectedCollection(this.collections.getAllCollections().get(0));    
		
		if(lastSelectedPuzzleId != null){
		    // An id no longer in the catalogue also leaves selectedPuzzle null.
		    this.selectedPuzzle = getHdrById(lastSelectedPuzzleId);
		} else {
			this.selectedPuzzle = null;
		}
		
    }

    @Override
	public String toString () {
		String s="\n\n resum de LListaPuzzles\n";
		s+="selectedDificulty: " +this.selectedDificulty+ "\n";
		if (this.selectedPuzzle!=null) {
			s+="selectedPuzzle: " +this.selectedPuzzle.name+ "\n";
		} else {
			s+="selectedPuzzle: null\n";
		}
		
		if (this.collections != null) {
			s+="collections: " +this.collections.toString()+ "\n";	
		}else {
			s+="collections: null\n";
		}
		
		s+= "\n\n";
		return s;
	}
    
}
