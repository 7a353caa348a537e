/*
 * Builds, draws and drives one jigsaw game as a vector of piece groups. startPuzzle must run
 * first: it either restores the groups from the saved XML layout through load or lays out a fresh
 * grid of single-piece groups with matching edges at random spots around the board. The vector's
 * order is the draw order, and its last element is the group being dragged or rotated; touch and
 * rotation handlers move a group to the end, then merge it with any group it fits, ending the
 * puzzle once one group remains. save writes the layout back as XML and records progress and best
 * time in actualpuzzleHdr.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.model;

import static android.opengl.GLES10.*;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelStartEvent;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.Constants;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.GameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.main.InGameClass;
import com.cyrolia.jigsaw.puzzle.game.free.app.model.PuzzleHdr;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.TextureManager;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.CGRect;
import com.cyrolia.jigsaw.puzzle.game.free.app.opengl.utils.Costats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Puzzle
{
	public int numeroFichesX = 0;
	public int numeroFichesY = 0;
	/**
	 * Drawn from index 0 upward, so later groups appear on top; hit tests scan from the end to
	 * find the topmost group first.
	 */
	private Vector<GrupFiches> grupsFiches;
	/**
	 * Direct, native-order buffer of 24 shorts, handed to glVertexPointer as two-component
	 * vertices by both draw methods.
	 */
	private final ShortBuffer vertices;
	public PuzzleHdr actualpuzzleHdr;
	/**
	 * rotant stays true from doubleTap until rotar reports the turn finished in moure; moventse
	 * stays true from a successful touchesBegan until touchesEnded.
	 */
	private boolean rotant, moventse;
	
	public Puzzle()
	{
		final short vertices[] = { 50, 50, -50, 50, 0, 0, 50, -50, 50, 50, 0, 0, -50, -50, 50, -50, 0, 0, -50,  50, -50, -50, 0, 0 };
		// Two bytes per short; flip sets the limit to 24 and the position to 0 so GL reads from
		// the start.
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 2);
		bb.order(ByteOrder.nativeOrder());
		this.vertices = bb.asShortBuffer();
		this.vertices.put(vertices);
		this.vertices.flip();
	}
	
	public void startPuzzle(Context context)
	{
		actualpuzzleHdr = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
		moventse = false;
		rotant = false;
		// On a restart the same vector is reused after each old group's destroy is called.
		if (grupsFiches != null)
		{
			for (int i = 0; i < grupsFiches.size(); i++)
				grupsFiches.elementAt(i).destroy();
			grupsFiches.removeAllElements();
		}
		else
			grupsFiches = new Vector<GrupFiches>();

		// Difficulty d gives (d+2)*2 columns by (d+2)*3 rows, e.g. d=0 gives 4x6=24 pieces and d=1
		// gives 6x9=54.
		numeroFichesX = (GameClass.getInstance().llistaPuzzles.selectedDificulty+2)*2;
		numeroFichesY = (GameClass.getInstance().llistaPuzzles.selectedDificulty+2)*3;

		Log.d("DEBUG", numeroFichesX + "," + numeroFichesY + " = " + (numeroFichesX*numeroFichesY));
		// Same path that save writes to.
		File file = new File(context.getFilesDir() + "/jigsaws/" + actualpuzzleHdr.idPuzzle + ".xml");
		InGameClass.getInstance().mainGame.puzzleResolt = false;
		// A saved layout that can't be read is shuffled afresh, as if there were none.
		if (file.exists() && !GameClass.getInstance().llistaPuzzles.restart && load(actualpuzzleHdr.idPuzzle + ".xml", context))
		{
			// A saved layout with a single group is an already finished puzzle.
			if (grupsFiches.size() == 1)
				InGameClass.getInstance().mainGame.puzzleResolt = true;
			updatePrecision();
			return;
		}
		Answers.getInstance().logLevelStart(
				new LevelStartEvent().putLevelName(actualpuzzleHdr.idPuzzle + " - " + GameClass.getInstance().llistaPuzzles.selectedDificulty));

		// One side comes from the piece count times TAMANY_INTERIOR and the other is scaled by the
		// device aspect ratio; which side is fixed depends on proporcioIphoneOMenor.
		float puzzleSizeX = !InGameClass.getInstance().mainGame.proporcioIphoneOMenor ? numeroFichesX * Constants.TAMANY_INTERIOR
				: ((float) (numeroFichesY * Constants.TAMANY_INTERIOR)) / Constants.DEVICE_HEIGHT * Constants.DEVICE_WIDTH;
		float puzzleSizeY = !InGameClass.getInstance().mainGame.proporcioIphoneOMenor ? ((float) (numeroFichesX * Constants.TAMANY_INTERIOR)) / Constants.DEVICE_WIDTH * Constants.DEVICE_HEIGHT
				: numeroFichesY * Constants.TAMANY_INTERIOR;

		// The scatter area reaches 30% past the board on every side, e.g. a board 400 wide gives x
		// from -120 to 520.
		CGRect totalSize = new CGRect(-(0.3f*puzzleSizeX), -(0.3f*puzzleSizeY), 1.6f*puzzleSizeX, 1.6f*puzzleSizeY);
		CGRect boardSize = new CGRect(0, 0, puzzleSizeX, puzzleSizeY);

		for (int i = 0; i < numeroFichesY; i++)
		{
			for (int j = 0; j < numeroFichesX; j++)
			{
				boolean noOk;
				GrupFiches gFiches = new GrupFiches();
				Costats costatsFitxa = new Costats(0, 0, 0, 0);
				// Groups are added in row-major order and each holds one piece here, so index
				// i*numeroFichesX+j-1 is the left neighbour; its east code is paired to the
				// complement (odd n to n+1, even n to n-1) so edges interlock, and a 0 edge stays
				// 0.
				if (j > 0)
				{
					Ficha f = grupsFiches.elementAt(i * numeroFichesX + j - 1).fiches.elementAt(0);
					if (f.costats.est == 1)
						costatsFitxa.oest = 2;
					else if (f.costats.est == 2)
						costatsFitxa.oest = 1;
					else if (f.costats.est == 3)
						costatsFitxa.oest = 4;
					else if (f.costats.est == 4)
						costatsFitxa.oest = 3;
					else if (f.costats.est == 5)
						costatsFitxa.oest = 6;
					else if (f.costats.est == 6)
						costatsFitxa.oest = 5;
					else if (f.costats.est == 7)
						costatsFitxa.oest = 8;
					else if (f.costats.est == 8)
						costatsFitxa.oest = 7;
					else if (f.costats.est == 9)
						costatsFitxa.oest = 10;
					else if (f.costats.est == 10)
						costatsFitxa.oest = 9;
					else if (f.costats.est == 11)
						costatsFitxa.oest = 12;
					else if (f.costats.est == 12)
						costatsFitxa.oest = 11;
					else if (f.costats.est == 13)
						costatsFitxa.oest = 14;
					else if (f.costats.est == 14)
						costatsFitxa.oest = 13;
				}
				if (i > 0)
				{
					// Same pairing for the north edge, taken from the south edge of the piece one
					// row above.
					Ficha f = grupsFiches.elementAt((i - 1) * numeroFichesX + j).fiches.elementAt(0);
					if (f.costats.sud == 1)
						costatsFitxa.nord = 2;
					else if (f.costats.sud == 2)
						costatsFitxa.nord = 1;
					else if (f.costats.sud == 3)
						costatsFitxa.nord = 4;
					else if (f.costats.sud == 4)
						costatsFitxa.nord = 3;
					else if (f.costats.sud == 5)
						costatsFitxa.nord = 6;
					else if (f.costats.sud == 6)
						costatsFitxa.nord = 5;
					else if (f.costats.sud == 7)
						costatsFitxa.nord = 8;
					else if (f.costats.sud == 8)
						costatsFitxa.nord = 7;
					else if (f.costats.sud == 9)
						costatsFitxa.nord = 10;
					else if (f.costats.sud == 10)
						costatsFitxa.nord = 9;
					else if (f.costats.sud == 11)
						costatsFitxa.nord = 12;
					else if (f.costats.sud == 12)
						costatsFitxa.nord = 11;
					else if (f.costats.sud == 13)
						costatsFitxa.nord = 14;
					else if (f.costats.sud == 14)
						costatsFitxa.nord = 13;
				}
				// t1 and t2 fall in 1..14. t5 is 0, 90, 180 or 270.
				int t1 = (int) ((Math.random() * 1000) % 14.0) + 1;
				int t2 = (int) ((Math.random() * 1000) % 14.0) + 1;
				int t5 = (int) ((Math.random() * 1000) % 4) * 90;
				// The last column and last row keep east and south at 0, and the first row and
				// column keep their initial 0 north and west, giving a flat outer border.
				if (j < numeroFichesX - 1)
					costatsFitxa.est = (short) t1;
				if (i < numeroFichesY - 1)
					costatsFitxa.sud = (short) t2;
				// Modulo keeps the offset below sizeX-100, so x lies from 50 inside the left edge
				// of totalSize to about 50 inside its right edge; y likewise.
				float x = totalSize.originX + 50 + ((int) (Math.random() * 10000)) % (int) (totalSize.sizeX - 100);
				float y = totalSize.originY + 50 + ((int) (Math.random() * 10000)) % (int) (totalSize.sizeY - 100);
				// Pieces start outside the board, avoiding the lower-left corner
				do
				{
					// A spot is accepted only when it lies strictly outside boardSize and is not
					// both in the first sixth of totalSize's width and past 90% of its height;
					// otherwise both coordinates are drawn again.
					noOk = true;
					if (x < boardSize.originX)
						noOk = false;
					if (x > boardSize.originX + boardSize.sizeX)
						noOk = false;
					if (y < boardSize.originY)
						noOk = false;
					if (y > boardSize.originY + boardSize.sizeY)
						noOk = false;
					if (x < totalSize.originX + (totalSize.sizeX / 6.0) && y > totalSize.originY + (totalSize.sizeY * 0.9))
						noOk = true;
					if (noOk)
					{
						x = totalSize.originX + 50 + ((int) (Math.random() * 10000)) % (int) (totalSize.sizeX - 100);
						y = totalSize.originY + 50 + ((int) (Math.random() * 10000)) % (int) (totalSize.sizeY - 100);
					}
				} while (noOk);
				// Grid position (j, i) and a random quarter-turn rotation are passed along with
				// the edge codes.
				gFiches.addFicha(new Ficha(x, y, costatsFitxa, j, i, t5, numeroFichesX, numeroFichesY));

				grupsFiches.addElement(gFiches);
			}
		}
	}

	public void draw(TextureManager textureManager, long deltaTime, CGRect screenPosition)
	{
		// Unit 0 carries the puzzle picture and unit 1 the piece texture, both enabled together
		// for the groups' draw calls.
		textureManager.setActiveTexture(GL_TEXTURE0);
		glEnable(GL_TEXTURE_2D);
		textureManager.bindTexture(InGameClass.getInstance().texturePuzzle.idTexture);
		textureManager.setActiveTexture(GL_TEXTURE1);
		glEnable(GL_TEXTURE_2D);
		textureManager.bindTexture(InGameClass.getInstance().texturePieces.idTexture);
		glVertexPointer(2, GL_SHORT, 0, vertices);

		// With the last group selected, all others are drawn first, then its shadow in untextured
		// 30% black, then the group itself on top, passed 0 rather than its index.
		if (grupsFiches.lastElement().seleccionat)
		{
			for (int i = 0; i < grupsFiches.size() - 1; i++)
				grupsFiches.elementAt(i).draw(i, textureManager, deltaTime, screenPosition);

			textureManager.setActiveTexture(GL_TEXTURE0);
			glDisable(GL_TEXTURE_2D);
			textureManager.setActiveTexture(GL_TEXTURE1);
			textureManager.setClientActiveTexture(GL_TEXTURE1);
			glColor4f(0f, 0f, 0f, 0.3f);
			grupsFiches.lastElement().drawSombras(textureManager);
			glColor4f(1f, 1f, 1f, 1);
			textureManager.setActiveTexture(GL_TEXTURE0);
			glEnable(GL_TEXTURE_2D);
			textureManager.setActiveTexture(GL_TEXTURE1);
			grupsFiches.lastElement().draw(0, textureManager, deltaTime, screenPosition);
		}
		else
		{
			for (int i = 0; i < grupsFiches.size(); i++)
				grupsFiches.elementAt(i).draw(i, textureManager, deltaTime, screenPosition);
		}
		// Leaves unit 0 disabled and unit 1 active and enabled, the same state drawResolt ends in.
		textureManager.setActiveTexture(GL_TEXTURE0);
		glDisable(GL_TEXTURE_2D);
		textureManager.setActiveTexture(GL_TEXTURE1);
		glEnable(GL_TEXTURE_2D);
		textureManager.setClientActiveTexture(GL_TEXTURE1);		
	}

	public void drawResolt(TextureManager textureManager, long deltaTime, CGRect screenPosition)
	{
		// Called every frame, so each group is put in its solved state before it is drawn.
		resoldre();
		
		textureManager.setActiveTexture(GL_TEXTURE0);
		glEnable(GL_TEXTURE_2D);
		textureManager.bindTexture(InGameClass.getInstance().texturePuzzle.idTexture);
		textureManager.setActiveTexture(GL_TEXTURE1);
		glEnable(GL_TEXTURE_2D);
		textureManager.bindTexture(InGameClass.getInstance().texturePieces.idTexture);
		glVertexPointer(2, GL_SHORT, 0, vertices);
		
		for (int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).draw(i, textureManager, deltaTime, screenPosition);
		
		textureManager.setActiveTexture(GL_TEXTURE0);
		glDisable(GL_TEXTURE_2D);
		textureManager.setActiveTexture(GL_TEXTURE1);
		glEnable(GL_TEXTURE_2D);
		textureManager.setClientActiveTexture(GL_TEXTURE1);		
	}
	
	/**
	 * Each call advances the rotation started by doubleTap; when rotar reports it finished, the
	 * turned group is tested against every other group for a fit.
	 */
	public void moure(boolean forceAplicar, CGRect screenPosition)
	{
		if (rotant)
		{
			rotant = grupsFiches.elementAt(grupsFiches.size() - 1).rotar(screenPosition);
			if (!rotant)
			{
				boolean trobat = false;
				int i = -1;
				// i stops at size-2, so the last group, the one being turned, is never tested
				// against itself; with one group the loop is skipped.
				while (!trobat && (i < grupsFiches.size() - 2))
				{
					i++;
					if (grupsFiches.elementAt(grupsFiches.size() - 1).encaixar(grupsFiches.elementAt(i)))
						trobat = true;
				}
				if (trobat)
				{
					grupsFiches.removeElementAt(i);
					if (grupsFiches.size() == 1)
						InGameClass.getInstance().mainGame.finishPuzzle();
					else
					{
						moure2();
						if (forceAplicar)
						{
							// Inserting at 0 before removing the last index sends the group to the
							// bottom of the draw order; the inserted copy shifts indices, so
							// size-1 still points at the same object.
							grupsFiches.insertElementAt(grupsFiches.lastElement(), 0);
							grupsFiches.removeElementAt(grupsFiches.size() - 1);
						}
					}

				}
				else if (grupsFiches.lastElement().encaixarPosicio(forceAplicar))
				{
					grupsFiches.insertElementAt(grupsFiches.lastElement(), 0);
					grupsFiches.removeElementAt(grupsFiches.size() - 1);
				}
			}
		}
	}

	/**
	 * Keeps joining the last group to others until no fit is found or one group is left; each join
	 * removes a group, so recursion depth is bounded by the group count.
	 */
	private void moure2()
	{
		boolean trobat = false;
		int i = -1;
		while (!trobat && (i < grupsFiches.size() - 2))
		{
			i++;
			if (grupsFiches.lastElement().encaixar(grupsFiches.elementAt(i)))
				trobat = true;
		}
		if (trobat)
		{
			grupsFiches.removeElementAt(i);
			if (grupsFiches.size() != 1)
				moure2();
			else
				InGameClass.getInstance().mainGame.finishPuzzle();
		}

	}

	public void moureAnimacioInicial(long deltaTime)
	{
		for (int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).moureAnimacioInicial(deltaTime);
	}

	public void finishAnimacioInicial(long deltaTime)
	{
		for (int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).finishAnimacioInicial(deltaTime);
	}

	/**
	 * Returns true while a rotation is already running or a new one starts, and false when no
	 * group is under the point or forceRotate meets a group already in place; the hit group moves
	 * to the end before rotating.
	 */
	public boolean doubleTap(float x, float y, boolean forceRotate)
	{
		if (rotant)
			return true;
		int posicio = grupsFiches.size() - 1;
		boolean trobat = false;
		while (!trobat && (posicio >= 0))
		{
			if (grupsFiches.elementAt(posicio).over(x, y))
			{
				if (forceRotate && grupsFiches.elementAt(posicio).inPlace())
					return false;
				trobat = true;
			}
			else
				posicio--;
		}
		if (trobat)
		{
			grupsFiches.addElement(grupsFiches.elementAt(posicio));
			grupsFiches.removeElementAt(posicio);
			grupsFiches.elementAt(grupsFiches.size() - 1).iniciarRotacio();
			rotant = true;
		}
		else
			return false;
		return true;
	}

	/**
	 * @param real Si una peça ja col·locada no s'ha de poder seleccionar
	 * @return 1 si ha seleccionat la peça, 2 si no, 0 si ja s'està movent o rotant
	 */
	public int touchesBegan(float x, float y, boolean real)
	{
		// A touch during a drag or rotation is ignored; the topmost group under the point is moved
		// to the end so that drags and merges act on it.
		if (rotant || moventse)
			return 0;
		int posicio = grupsFiches.size() - 1;
		boolean trobat = false;
		while (!trobat && (posicio >= 0))
		{
			if (grupsFiches.elementAt(posicio).over(x, y))
			{
				if (real && grupsFiches.elementAt(posicio).inPlace())
					return 2;
				trobat = true;
			}
			else
				posicio--;
		}
		if (trobat)
		{
			grupsFiches.addElement(grupsFiches.elementAt(posicio));
			grupsFiches.removeElementAt(posicio);
			moventse = true;
			return 1;
		}
		return 2;		
	}

	public void touchesMoved(float x, float y)
	{
		if (rotant)
			return;
		if (moventse)
		{
			// Only the last group, the one picked in touchesBegan, follows the finger.
			grupsFiches.lastElement().moure(x, y);
			moventse = true;
		}
	}

	/**
	 * Returns true if the released group joined another or snapped into place. After a join the
	 * method calls itself with moventse still set, repeating the whole release so further groups
	 * can join; without a join the group is moved with moureAlCentre using screenPosition.
	 */
	public boolean touchesEnded(boolean snap, boolean forceAplicar, CGRect screenPosition)
	{
		boolean acabat = false, enganxat = false;
		if (moventse)
		{
			grupsFiches.elementAt(grupsFiches.size() - 1).deseleccionar();
			boolean trobat = false;
			int i = -1;
			while (!trobat && (i < grupsFiches.size() - 2))
			{
				i++;
				if (grupsFiches.elementAt(grupsFiches.size() - 1).encaixar(grupsFiches.elementAt(i)))
					trobat = true;
			}
			if (trobat)
			{
				grupsFiches.removeElementAt(i);
				if (grupsFiches.size() == 1)
					InGameClass.getInstance().mainGame.finishPuzzle();
				else
					touchesEnded(snap, forceAplicar, screenPosition);
				enganxat = true;
				acabat = true;
			}
			else
			{
				grupsFiches.lastElement().moureAlCentre(screenPosition);
				acabat = true;
			}
			if (snap && grupsFiches.lastElement().encaixarPosicio(forceAplicar))
				enganxat = true;
		}
		if (acabat)
			moventse = false;
		return enganxat;
	}

	public void resoldre()
	{
		for (int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).resoldre();
	}

	public void save(Context context)
	{
		// Zero columns means no puzzle was started or clear has run, so there is nothing to write.
		if (numeroFichesX == 0)
			return;
		if (InGameClass.getInstance().mainGame.time < 3000)
			return;			// No guardo anada que estigui menys de 3 segons
		// Each group appends its own XML between the puzzle tags; load reads this same structure
		// back.
		StringBuffer sb = new StringBuffer();
		sb.append("<puzzle>\n");
		for (int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).save(sb);
		sb.append("</puzzle>\n");
		String filesDir = context.getFilesDir().getAbsolutePath();
		File file = new File(filesDir + "/jigsaws/" + actualpuzzleHdr.idPuzzle + ".xml");

		try (FileOutputStream fOut = new FileOutputStream(file))
		{
			fOut.write(sb.toString().getBytes());
			// The restarted layout is saved now, so the next start (a new GL surface on resume)
			// continues it instead of shuffling again.
			GameClass.getInstance().llistaPuzzles.restart = false;
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
		
		float time = InGameClass.getInstance().mainGame.time;
		// Progress is joins made over joins needed: N pieces in G groups give (N-G)*100/(N-1),
		// e.g. 24 pieces in 12 groups give 1200/23 = 52 with integer division, and one group gives
		// 100.
		int percentatge= ((numeroFichesX*numeroFichesY)-grupsFiches.size())*100/(numeroFichesX*numeroFichesY-1);
		actualpuzzleHdr.completatActual = percentatge;
		actualpuzzleHdr.tempsActual = (int) time;
		if (actualpuzzleHdr.completatActual == 100)
		{
			// -1 marks no best time yet; otherwise the lower time is kept.
			if ((actualpuzzleHdr.millorTemps > time) || (actualpuzzleHdr.millorTemps == -1))
				actualpuzzleHdr.millorTemps = (int) time;
			actualpuzzleHdr.millorCompletat = 100;
		}
		else
		{
			actualpuzzleHdr.completatActual = percentatge;
			actualpuzzleHdr.tempsActual = (int) time;
		}
		sb.delete(0, sb.length());

	}

	/**
	 * Returns false and leaves grupsFiches empty on any read or parse error, so startPuzzle
	 * generates a fresh layout instead.
	 */
	private boolean load(String fileName, Context context)
	{
		FileInputStream fis = null;
		try
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();

			fis = new FileInputStream(context.getFilesDir() + "/jigsaws/" + fileName);
			parser.setInput(fis, null);
			int eventType = parser.getEventType();
			// One scratch piece collects a piece's fields; values missing from a piece carry over
			// from the one before.
			Ficha aux = new Ficha();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String eltName = null;

				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					eltName = parser.getName();

					// Each group tag opens a new empty group, and later pieces go into the latest
					// one.
					if ("grup".equalsIgnoreCase(eltName))
						grupsFiches.addElement(new GrupFiches());
					else if ("costats".equalsIgnoreCase(eltName))
					{
						String[] datas = parser.nextText().split(" ");
						// The four saved numbers are passed to Costats in the order 0, 3, 2, 1.
						aux.costats = new Costats(Integer.parseInt(datas[0]), Integer.parseInt(datas[3]), Integer.parseInt(datas[2]), Integer.parseInt(datas[1]));
					}
					else if ("coordenades".equalsIgnoreCase(eltName))
					{
						String[] datas = parser.nextText().split(" ");
						aux.coordenadaX = (short) Integer.parseInt(datas[0]);
						aux.coordenadaY = (short) Integer.parseInt(datas[1]);
					}
					else if ("rotacio".equalsIgnoreCase(eltName))
						aux.rotacio = (short) Float.parseFloat(parser.nextText());
					else if ("posicio".equalsIgnoreCase(eltName))
					{
						String[] datas = parser.nextText().split(" ");
						aux.posicioX = Float.parseFloat(datas[0]);
						aux.posicioY = Float.parseFloat(datas[1]);
					}
					break;

				case XmlPullParser.END_TAG:
					eltName = parser.getName();

					// A complete piece is built only on its closing tag, once all its child values
					// have been read.
					if ("ficha".equalsIgnoreCase(eltName))
						grupsFiches.lastElement().addFicha(new Ficha(aux.posicioX, aux.posicioY, aux.costats, aux.coordenadaX, aux.coordenadaY, aux.rotacio, numeroFichesX, numeroFichesY));
					break;
				}

				eventType = parser.next();
			}
			return true;
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
			grupsFiches.removeAllElements();
			return false;
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch (Exception e)
			{
				Crashlytics.logException(e);
			}
		}
	}
	
	/**
	 * With numeroFichesX at 0, later save calls return at once.
	 */
	public void clear()
	{
		grupsFiches.clear();
		numeroFichesX = 0;
		numeroFichesY = 0;
		actualpuzzleHdr = null;
	}

	/**
	 * startPuzzle calls this after restoring a saved layout; it forwards to every group.
	 */
	public void updatePrecision()
	{
		for (int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).updatePrecision();
	}
	
}
