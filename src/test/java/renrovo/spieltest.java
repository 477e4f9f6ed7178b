/*
 * Runs the game as main starts it and checks its jobs through menu commands, mouse clicks and
 * direct tile clicks. starte launches the game once and keeps main.my_game in g, and neu_laden
 * reloads options and deals a fresh game before each test. Every test shares that one game and
 * frame, so each relies on neu_laden for a clean start. Each action goes through edt, so it runs
 * on the Swing event thread and has finished before the test reads any state.
 */
package renrovo;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's jobs, started as main starts it and driven through its menu commands and mouse
 * clicks. Needs a display (Xvfb).
 */
public class spieltest
{
	static game g;

	@BeforeClass
	public static void starte() throws Exception
	{
		main.main(new String[0]);
		// The empty task waits until events queued during startup have run, so main.my_game is set
		// before it is read.
		edt(new Runnable(){ public void run() {} });
		g=main.my_game;
	}

	@Before
	public void neu_laden() throws Exception
	{
		edt(new Runnable(){
			public void run()
			{
				main.load_opt();
				g.r=new Random(1);
				main.neu();
			}
		});
	}

	static void edt(Runnable r) throws Exception
	{
		// invokeAndWait blocks until the task has run on the event thread and rethrows its failure
		// wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	static void klick(final String kommando) throws Exception
	{
		edt(new Runnable(){
			public void run()
			{
				// The ActionEvent carries the command string as a menu item would, so buttonklick
				// takes the same path as a player's choice.
				main.buttonklick(new ActionEvent(main.my_frame,ActionEvent.ACTION_PERFORMED,kommando));
			}
		});
	}

	// clicks inside the tile's triangle, as the player would
	static void klick_auf(int nr) throws Exception
	{
		final int[] p=punkt(nr);
		edt(new Runnable(){ public void run() { main.mausklick(p[0],p[1]); } });
	}

	static int[] punkt(int nr)
	{
		sprite s=g.stein[nr];
		// y lies 4/3·dy below the tile's y for orientation 0 and 2/3·dy otherwise, so with dy=30
		// the click lands 40 or 20 pixels down.
		return new int[]{s.get_x()+svgpanel.xoff+s.dx,s.get_y()+svgpanel.yoff+(s.get_ori()==0?4*s.dy/3:2*s.dy/3)};
	}

	// no other tile at the same height or above lies over the click point
	static boolean klickbar(int nr)
	{
		int[] p=punkt(nr);
		for (int i=0;i<game.cmax;i++)
		{
			// Offsets are taken off again because getroffen works in panel coordinates, and a tile
			// at the same height counts as covering.
			if (i!=nr && g.stein[i].is_aktiv() && g.stein[i].get_iz()>=g.stein[nr].get_iz() && g.stein[i].getroffen(p[0]-svgpanel.xoff,p[1]-svgpanel.yoff)) return false;
		}
		return true;
	}

	static HashMap<Integer,Integer> typen()
	{
		HashMap<Integer,Integer> anzahl=new HashMap<Integer,Integer>();
		for (int i=0;i<game.cmax;i++)
		{
			// merge puts 1 for a type's first tile and adds 1 for each later one.
			if (g.stein[i].is_aktiv()) anzahl.merge(g.stein[i].get_typ(),1,Integer::sum);
		}
		return anzahl;
	}

	static int aktive()
	{
		int n=0;
		for (int i=0;i<game.cmax;i++) if (g.stein[i].is_aktiv()) n++;
		return n;
	}

	static int[] paar_weg() throws Exception
	{
		klick("SHOWMOVE");
		// SHOWMOVE fills zliste with pairs in neighbouring slots, so elements 0 and 1 form the
		// first pair; g.klick takes them by number, without any covering check.
		final int[] p={g.zliste.get_element(0),g.zliste.get_element(1)};
		edt(new Runnable(){ public void run() { g.klick(p[0]); g.klick(p[1]); } });
		return p;
	}

	static void schliesse_dialog() throws Exception
	{
		// Polls up to 100 times at 100 ms, about ten seconds, and closes the first dialog that is
		// showing.
		for (int t=0;t<100;t++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					w.dispose();
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no dialog");
	}

	@Test
	public void start_laedt_das_muster() throws Exception
	{
		List<String> zeilen=Files.readAllLines(Paths.get("patterns/standard.pat"));
		for (int i=0;i<game.cmax;i++)
		{
			sprite s=g.stein[i];
			// Each pattern line holds ix,iy,iz,ori of the tile with the same number.
			assertEquals(zeilen.get(i),s.get_ix()+","+s.get_iy()+","+s.get_iz()+","+s.get_ori());
		}
		assertEquals(144,aktive());
		assertEquals(36,typen().size());
		// 144 tiles in 36 types give exactly four of each.
		for (int n : typen().values()) assertEquals(4,n);
	}

	@Test
	public void paar_abraeumen() throws Exception
	{
		klick("SOUNDON");
		klick("SHOWMOVE");
		int a=-1,b=-1;
		// Takes the first shown pair whose two tiles can both be hit with the mouse.
		for (int k=0;k<g.zliste.get_size();k+=2)
		{
			if (klickbar(g.zliste.get_element(k)) && klickbar(g.zliste.get_element(k+1)))
			{
				a=g.zliste.get_element(k);
				b=g.zliste.get_element(k+1);
				break;
			}
		}
		klick_auf(a);
		// A second click on the same tile must keep it chosen and remove nothing.
		klick_auf(a);
		assertEquals(144,g.rest);
		assertEquals(a,g.gewaehlt);
		klick_auf(b);
		assertEquals(142,g.rest);
		assertFalse(g.stein[a].is_aktiv()||g.stein[b].is_aktiv());
		int c=0;
		while (!g.stein[c].is_aktiv() || g.ist_frei(c) || !klickbar(c)) c++;
		klick_auf(c);
		assertEquals(142,g.rest);
		assertEquals(-1,g.gewaehlt);
		// The same command again undoes the SOUNDON above.
		klick("SOUNDON");
	}

	@Test
	public void undo_restart_neu() throws Exception
	{
		int[] p=paar_weg();
		klick("UNDO");
		assertTrue(g.stein[p[0]].is_aktiv()&&g.stein[p[1]].is_aktiv());
		assertEquals(144,g.rest);
		assertEquals(0,g.sliste.get_size());

		int[] vorher=new int[game.cmax];
		for (int i=0;i<game.cmax;i++) vorher[i]=g.stein[i].get_typ();
		paar_weg();
		paar_weg();
		klick("RESTART");
		assertEquals(144,aktive());
		// RESTART must bring back every type at the position it had before.
		for (int i=0;i<game.cmax;i++) assertEquals(vorher[i],g.stein[i].get_typ());

		paar_weg();
		klick("NEW");
		assertEquals(144,aktive());
		for (int n : typen().values()) assertEquals(4,n);
	}

	@Test
	public void drehen() throws Exception
	{
		String vorher=lage();
		klick("TURN");
		assertNotEquals(vorher,lage());
		klick("TURN");
		// Two turns must bring every tile back to its first place and orientation.
		assertEquals(vorher,lage());
	}

	static String lage()
	{
		StringBuilder sb=new StringBuilder();
		for (sprite s : g.stein) sb.append(s.get_ix()+","+s.get_iy()+","+s.get_ori()+" ");
		return sb.toString();
	}

	@Test
	public void zuege_zeigen() throws Exception
	{
		klick("SHOWMOVE");
		int[] frei=new int[game.fmax];
		for (int i=0;i<game.cmax;i++) if (g.ist_frei(i)) frei[g.stein[i].get_typ()]++;
		int paare=0;
		// Free tiles are counted per type, and n tiles form n·(n-1)/2 pairs: four free tiles of a
		// type give 6 pairs, which take 12 slots in zliste.
		for (int n : frei) paare+=n*(n-1)/2;
		assertTrue(paare>0);
		assertEquals(2*paare,g.zliste.get_size());
		for (int k=0;k<g.zliste.get_size();k+=2)
		{
			int a=g.zliste.get_element(k),b=g.zliste.get_element(k+1);
			assertTrue(a!=b && g.ist_frei(a) && g.ist_frei(b));
			assertEquals(g.stein[a].get_typ(),g.stein[b].get_typ());
		}
	}

	@Test
	public void mischen() throws Exception
	{
		paar_weg();
		HashMap<Integer,Integer> vorher=typen();
		klick("MIX");
		assertEquals(vorher,typen());
		assertTrue(g.is_move());
	}

	@Test(timeout=120000)
	public void loesbar_und_loesung() throws Exception
	{
		// a click during the search stops it before the click is taken
		int f=0;
		while (!g.ist_frei(f)) f++;
		final int frei=f;
		// Both calls run in one event-thread task, so the click comes while the search is still
		// running.
		edt(new Runnable(){ public void run() { main.loesbar(); g.klick(frei); } });
		assertFalse(g.thread1.isAlive());
		assertEquals(frei,g.gewaehlt);
		assertEquals(0,g.lliste.get_size());

		klick("SOLVABLE");
		g.thread1.join();
		// After join, lliste holds every tile in a removal order while the board itself is
		// untouched.
		assertEquals(144,g.lliste.get_size());
		assertEquals(144,g.rest);

		klick("MIX");
		while (g.zliste.in_liste(g.lliste.get_element(0))<0) Thread.sleep(50);
		klick("RESTART");
		assertFalse(g.thread0.isAlive());
		assertEquals(144,aktive());

		edt(new Runnable(){
			public void run()
			{
				// Clicking the stored solution in order must clear the whole board.
				for (int k=0;k<game.cmax;k++) g.klick(g.lliste.get_element(k));
			}
		});
		assertEquals(0,g.rest);
	}

	@Test(timeout=60000)
	public void optionen_speichern_und_laden() throws Exception
	{
		// The file's bytes are kept and written back in finally, so the options on disk end as
		// they began.
		byte[] ini=Files.readAllBytes(Paths.get("options.ini"));
		try
		{
			klick("LANG1");
			klick("SAND");
			klick("TSET1");
			klick("SOUNDON");
			// invokeLater leaves the test thread free to close the dialog that save_opt shows,
			// which invokeAndWait would wait on.
			SwingUtilities.invokeLater(new Runnable(){ public void run() { main.save_opt(); } });
			schliesse_dialog();
			klick("LANG0");
			klick("DBLAU");
			klick("TSET0");
			klick("SOUNDON");
			edt(new Runnable(){ public void run() { main.load_opt(); } });
			assertEquals(1,main.langid);
			assertEquals(2,main.bgid);
			assertEquals(1,main.tileid);
			assertTrue(main.soundon);
			assertTrue(main.rbitem[1].isSelected()&&main.rbitem[6].isSelected()&&main.rbitem[8].isSelected());

			// without options.ini the game starts with the standard values
			Files.delete(Paths.get("options.ini"));
			SwingUtilities.invokeLater(new Runnable(){ public void run() { main.load_opt(); } });
			schliesse_dialog();
			// Waits until load_opt has finished after its dialog was closed.
			edt(new Runnable(){ public void run() {} });
			assertEquals(0,main.langid+main.bgid+main.tileid);
			assertFalse(main.soundon);
		}
		finally
		{
			Files.write(Paths.get("options.ini"),ini);
		}
	}

	@Test
	public void sprachen_wechseln() throws Exception
	{
		String[] meldungen={"SOUNDOFF","SOLUTION","RESTSTEINE","OUTAMOVES","SACKGASSE","STOPPED","OPTGESAVED","ABOUTINF","HELPFILE"};
		String[] vorher=new String[main.commands.length];
		paar_weg();
		for (int n=0;n<2;n++)
		{
			HashMap<String,String> def=new HashMap<String,String>();
			// Each line is key=value; only the text up to a second '=' is kept as value.
			for (String z : main.fh.get_ressourcelines("/texte/lang"+n+".def")) def.put(z.split("=")[0],z.split("=")[1]);
			for (String[] keys : new String[][]{main.commtitel,main.commands,main.subcomms,meldungen})
			{
				for (String k : keys) assertNotNull("lang"+n+" "+k,def.get(k));
			}
			klick("LANG"+n);
			assertEquals(def.get("DATEI"),main.menu[0].getText());
			for (int i=0;i<main.commands.length;i++)
			{
				// After switching to the second language, every menu item must read differently
				// from the first.
				if (n==1) assertNotEquals(vorher[i],main.mitem[i].getText());
				vorher[i]=main.mitem[i].getText();
			}
		}
	}

	@Test
	public void hilfe_laedt() throws Exception
	{
		for (int n=0;n<2;n++)
		{
			klick("LANG"+n);
			assertTrue(main.fh.get_ressource(main.langdef.get("HELPFILE")).contains("<li>"));
		}
	}

	@Test
	public void steine_und_hintergruende() throws Exception
	{
		final svgpanel p=main.my_panel;
		// Counting down leaves tile set 0 selected at the end; the centre pixel must be opaque,
		// and tile i must differ there from tile i-72.
		for (int t=3;t>=0;t--)
		{
			klick("TSET"+t);
			for (int i=0;i<svgpanel.maxpix;i++)
			{
				int mitte=p.bild[i].getRGB(svgpanel.breite/2,svgpanel.hoehe*38/100);
				assertTrue("tile "+i,(mitte>>>24)>0);
				if (i>=72) assertNotEquals(p.bild[i-72].getRGB(svgpanel.breite/2,svgpanel.hoehe*38/100),mitte);
			}
		}
		// the background colour shows through alpha.png
		final BufferedImage bild=new BufferedImage(svgpanel.panelx,svgpanel.panely,BufferedImage.TYPE_INT_RGB);
		for (int b=4;b<7;b++)
		{
			klick(main.subcomms[b]);
			edt(new Runnable(){ public void run() { p.paintComponent(bild.getGraphics()); } });
			// A pixel two in from the bottom-left corner must show the chosen background colour.
			assertEquals(svgpanel.bgcolor.getRGB(),bild.getRGB(2,svgpanel.panely-2));
		}
	}
}
