/*
 * Runs the Swing front end of the puzzle: main builds the drawing panel, the frame and the menu
 * bar on the event thread, then loads the options and starts a game. Menu actions arrive as action
 * command strings, which buttonklick maps to an index into commands, or past its end into
 * subcomms, and hands to small wrappers around the shared game and panel. All state lives in
 * static fields, and some menu items double as status displays: the UNDO item is blank when there
 * is nothing to undo, and the MIX item reads SOLUTION once a solvable deal is made. Options
 * persist as key=value lines in options.ini.
 */
package renrovo;

import common.ffilter;
import common.filereq;
import common.loadsave;
import common.sound;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class main
{
	static final String titel="SVG-RenroVo";
	static final String lbr=System.getProperty("line.separator");
	/**
	 * Each entry here, in commands and in subcomms is both the action command of its menu item and
	 * the key of its label in langdef.
	 */
	static final String[] commtitel={"DATEI","OPTIONS","INFO"};
	static final String[] commands={"NEW","SOLVABLE","RESTART","UNDO","TURN","SHOWMOVE","REST","MIX","QUIT","LEVEL","SOUNDON","SAVEOPT","HELP","ABOUT"};
	static final String[] subcomms={"TSET0","TSET1","TSET2","TSET3","DBLAU","DROT","SAND","LANG0","LANG1"};
	static final String[] wavliste={"start.wav","klick1.wav","klick2.wav","fehler.wav","geschafft.wav"};
	/**
	 * set_select uses these as offsets into rbitem, so they must stay within 0..3, 0..2 and 0..1,
	 * the sizes of the three radio groups.
	 */
	static int bgid=0,tileid=0,langid=0;
	static String patternid;
	/**
	 * loesbar is true from the SOLVABLE command until the next new game, and it decides whether
	 * the MIX item mixes or shows the solution.
	 */
	static boolean loesbar=false,soundon=false;
	/**
	 * Parallel to commands: the Ctrl accelerator for each item, or -1 for none, so SHOWMOVE, REST,
	 * LEVEL and SOUNDON have no shortcut.
	 */
	static int[] shortcut={KeyEvent.VK_N,KeyEvent.VK_L,KeyEvent.VK_R,KeyEvent.VK_U,KeyEvent.VK_T,-1,-1,KeyEvent.VK_M,KeyEvent.VK_Q,-1,-1,KeyEvent.VK_S,KeyEvent.VK_H,KeyEvent.VK_A};
	static JFrame my_frame;
	static svgpanel my_panel;
	static game my_game=new game();
	static JMenuBar my_menu;
	static JMenu[] menu=new JMenu[3];
	static JMenuItem[] mitem=new JMenuItem[commands.length];
	static JRadioButtonMenuItem[] rbitem=new JRadioButtonMenuItem[subcomms.length];
	static ButtonGroup[] rbutt=new ButtonGroup[3];
	static String[] langtext;
	public static HashMap<String,String> langdef=new HashMap<String,String>();
    static loadsave fh =new loadsave();
	static ffilter ff;
	static filereq fq=new filereq();
	static sound my_sound=new sound("/sounds/",wavliste);

	public static void main(String[] args)
	{
		// The menu must exist before load_opt, because set_lang and set_select write into its
		// items. load_opt must come before neu, which reads the MIX label from langdef.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	my_panel=new svgpanel();
            	my_panel.addMouseListener(mausdap);
        		my_frame=new JFrame(titel);
        		my_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        		my_frame.setPreferredSize(new Dimension(1024,768));
        		my_frame.setMinimumSize(new Dimension(512,440));
        		my_frame.setLayout(new BorderLayout());
        		my_frame.setJMenuBar(my_menu());
        		my_frame.getContentPane().setBackground(Color.BLACK);
        		my_frame.add(my_panel);
        		my_frame.addComponentListener(compdap);
        		my_frame.setIconImage(my_panel.hole_ima("renrovo_32.png"));
        		my_frame.setVisible(true);
        		my_frame.pack();
        		load_opt();
        		neu();	
        	}
         });
	}
	
	static ActionListener alist=new ActionListener(){
		public void actionPerformed(ActionEvent e)
		{
			buttonklick(e);
		}
	};
	
	static MouseAdapter mausdap=new MouseAdapter(){
		public void mouseReleased(MouseEvent e)
		{
			mausklick(e.getX(),e.getY());
		}
	};
	
	static ComponentAdapter compdap=new ComponentAdapter(){
		public void componentResized(ComponentEvent e)
		{
			resize();			
		}
	};
	
	/**
	 * Switches the panel back to screen 0, which rest() leaves via screen 1, then passes the pixel
	 * position on.
	 */
	public static void mausklick(int mx,int my)
	{
		my_panel.set_screen(0);
		my_panel.set_maus(mx,my);
	}
	
	public static void resize()
	{
		// The content pane excludes the menu bar, so the panel gets only the area left for
		// drawing.
		int fx=(int)my_frame.getContentPane().getBounds().getWidth();
		int fy=(int)my_frame.getContentPane().getBounds().getHeight();
		my_panel.set_size(fx,fy);
	}
	
	public static void popup(String t)
	{
		// Message texts mark line breaks with <br>, and the plain dialog needs the platform line
		// separator instead.
		String out=t.replace("<br>",lbr);
		JOptionPane.showMessageDialog(null,out,"Info:",JOptionPane.INFORMATION_MESSAGE);
	}
	
	static void htmpopup(String t)
	{
		JEditorPane jep=new JEditorPane("text/html",t);
		JScrollPane jsp=new JScrollPane(jep);
		jep.setPreferredSize(new Dimension(580,480));
		// Puts the caret at the start of the HTML text.
		jep.select(0,0);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		JOptionPane.showMessageDialog(null,jsp,"Info:",JOptionPane.INFORMATION_MESSAGE);
		// The dialog is modal, so these lines run only after it has been closed.
		JScrollBar scroll=jsp.getVerticalScrollBar();
		scroll.setValue(scroll.getMinimum());
	}
	
	static JMenuBar my_menu()
	{
		JMenuBar ret=new JMenuBar();
		int i;
		for (i=0;i<commtitel.length;i++)
		{
			menu[i]=new JMenu(commtitel[i]);
			ret.add(menu[i]);
		}
		// Commands 0 to 8 go to the first menu, with separators after RESTART and MIX. LEVEL opens
		// the options menu, followed by the radio items, and SOUNDON and SAVEOPT close that menu
		// in the loop below.
		for (i=0;i<10;i++)
		{
			mitem[i]=new JMenuItem(commands[i]);
			if (shortcut[i]>=0) mitem[i].setAccelerator(KeyStroke.getKeyStroke(shortcut[i],java.awt.Event.CTRL_MASK));
			mitem[i].addActionListener(alist);
			mitem[i].setActionCommand(commands[i]);
			if (i<9) menu[0].add(mitem[i]);
			else
			{
				menu[1].add(mitem[i]);
				menu[1].addSeparator();
			}
			if ((i==2)||(i==7)) menu[0].addSeparator();
		}
		// k counts radio groups: a separator after TSET3, SAND and LANG1 starts the next group,
		// giving tilesets 0..3, backgrounds 4..6 and languages 7..8, the offsets set_select relies
		// on.
		int k=0;
		for (i=0;i<rbutt.length;i++) rbutt[i]=new ButtonGroup();
		for (i=0;i<subcomms.length;i++)
		{
			rbitem[i]=new JRadioButtonMenuItem(subcomms[i]);
			rbitem[i].addActionListener(alist);
			rbitem[i].setActionCommand(subcomms[i]);
			menu[1].add(rbitem[i]);
			rbutt[k].add(rbitem[i]);
			if ((i==3)||(i==6)||(i==8)) 
			{
				menu[1].addSeparator();
				k++;
			}
		}
		for (i=10;i<commands.length;i++)
		{
			mitem[i]=new JMenuItem(commands[i]);
			if (shortcut[i]>=0) mitem[i].setAccelerator(KeyStroke.getKeyStroke(shortcut[i],java.awt.Event.CTRL_MASK));
			mitem[i].addActionListener(alist);
			mitem[i].setActionCommand(commands[i]);
			if (i<12) menu[1].add(mitem[i]);
			else menu[2].add(mitem[i]);
		}
		return ret;
	}
	
	static void set_lang(int nr)
	{
		langid=nr;
		String[] rec=fh.get_ressourcelines("/texte/lang"+nr+".def");
		String[] temp;
		int i;
		for (i=0;i<rec.length;i++)
		{
			// Each line is key=value, and entries overwrite those of the previous language. Each
			// label is then looked up by its action command name, e.g. the UNDO item gets
			// langdef.get("UNDO").
			temp=rec[i].split("=");
			langdef.put(temp[0],temp[1]);
		}
		for (i=0;i<commtitel.length;i++) menu[i].setText(langdef.get(commtitel[i]));
		for (i=0;i<commands.length;i++) mitem[i].setText(langdef.get(commands[i]));
		for (i=0;i<subcomms.length;i++) rbitem[i].setText(langdef.get(subcomms[i]));
		// Items whose text shows a state keep showing it in the new language.
		updat_soundmenu();
		set_undobutt(my_game.sliste.get_size()>0);
		if (loesbar) mitem[7].setText(langdef.get("SOLUTION"));
	}
	
	static void set_select()
	{
		// Clearing every group before selecting by the stored ids makes the menu match options
		// read from file; e.g. bgid=2 selects rbitem[6], SAND.
		for (int i=0;i<rbutt.length;i++) rbutt[i].clearSelection();
		rbitem[tileid].setSelected(true);
		rbitem[bgid+4].setSelected(true);
		rbitem[langid+7].setSelected(true);
		if (soundon) mitem[10].setText(langdef.get("SOUNDOFF"));
		else mitem[10].setText(langdef.get("SOUNDON"));
	}
	
	public static void buttonklick(ActionEvent e)
	{
		// kommando is the index in commands (0 to 13), or 14 plus the index in subcomms, so TSET2
		// gives 16 and LANG1 gives 22.
		int kommando=-1;
		int i;
		for (i=0;i<commands.length;i++)
		{
			if (commands[i].equals(e.getActionCommand())) kommando=i;
		}	
		if (kommando<0)
		{
			for (i=0;i<subcomms.length;i++)
			{
				if (subcomms[i].equals(e.getActionCommand())) kommando=i+commands.length;
			}			
		}
		my_panel.set_screen(0);
		// Like a click on the board, the game commands first stop the solution display and the
		// solvability search.
		if (kommando<10) my_game.klick(-1);
		switch (kommando)
		{
		case 0: neu();
			break;
		case 1:	loesbar();	
			break;
		case 2: reset();
			break;
		case 3: undo();
			break;
		case 4: turn();
			break;
		case 5: showmoves();
			break;
		case 6: rest();
			break;
		case 7: zeige_lsg();
			break;
		case 8: System.exit(0);
			break;
		case 9: set_patt();
			break;
		case 10: soundon=!soundon;
			updat_soundmenu();
			break;
		case 11: save_opt();
			break;
		case 12: htmpopup(fh.get_ressource(langdef.get("HELPFILE")));
			break;
		case 13: popup(langdef.get("ABOUTINF"));
			break;
		case 14: 
		case 15: 
		case 16: 
		// Subtracting the first index of each block gives tilesets 0..3 and backgrounds 0..2.
		case 17: set_tileset(kommando-14);	
			break;
		case 18: 
		case 19: 
		case 20: set_background(kommando-18);	
			break;
		case 21: set_lang(0);
			break;
		case 22: set_lang(1);
			break;
		}
	}
	
	static void neu()
	{
		// A new deal is not solvable, so MIX goes back to mixing and the UNDO label is blanked.
		loesbar=false;
		mitem[3].setText("");
		mitem[7].setText(langdef.get("MIX"));
		my_game.neu();		
	}
	
	static void reset()
	{
		mitem[3].setText("");
		my_game.restart();		
	}
	
	static void turn()
	{
		my_game.drehen();		
	}
	
	static void showmoves()
	{
		my_game.mach_zugliste();
	}
	
	static void set_tileset(int nr)
	{
		tileid=nr;
		my_panel.set_tileset(tileid);
	}
	
	static void set_background(int nr)
	{
		bgid=nr;
		my_panel.set_bg(bgid);
	}

	static void updat_soundmenu()
	{
		if (soundon) mitem[10].setText(langdef.get("SOUNDOFF"));
		else mitem[10].setText(langdef.get("SOUNDON"));
	}
	
	static void loesbar()
	{
		// From here until neu, the MIX item shows SOLUTION and zeige_lsg replays the solution
		// instead of mixing.
		loesbar=true;
		mitem[7].setText(langdef.get("SOLUTION"));
		my_game.mach_loesbar();		
	}
	
	static void zeige_lsg()
	{
		if (loesbar) my_game.zeige_lsg();
		else my_game.mischen();
	}
	
	static void undo()
	{
		my_game.undo();
		set_undobutt(my_game.sliste.get_size()>0);
	}
	
	static void rest()
	{
		// Screen 1 stays up until the next click or menu command sets screen 0 again.
		my_panel.set_screen(1);
	}
	
	
	static void set_undobutt(boolean flag)
	{
		// A blank label, not a disabled item, signals that there is nothing to undo.
		if (flag) mitem[3].setText(langdef.get("UNDO")); 
		else mitem[3].setText("");
	}
	
	static void set_patt()
	{
		String filnam="";
		ff=new ffilter("pat","RenroVo Patterns");
		fq.set_params("Load Pattern",false);
		fq.set_selector("pat","RenroVo-Patterns");
		filnam=fq.openreq();
		// An empty name from the file requester means the choice was cancelled.
		if (filnam.equals("")) popup(langdef.get("STOPPED"));
		else
		{
			// Stored so that save_opt writes it and load_opt reloads this pattern at the next
			// start. The level is prepared before neu deals it.
			patternid=filnam;
			my_game.prepare_level(fh.get_lines(filnam));
			neu();
		}
	}	
	
	static void load_opt()
	{
		String[] rec=fh.get_lines("options.ini");
		// A file with two lines or fewer counts as missing, and the settings fall back to zero
		// ids, no pattern and sound off.
		if (rec.length>2)
		{
			String[] temp;
			for (int i=0;i<rec.length;i++)
			{
				// keep empty values such as "pattern="
				temp=rec[i].split("=",-1);
				if (temp[0].equals("lang")) langid=Integer.parseInt(temp[1]);
				else if (temp[0].equals("pattern")) patternid=temp[1];
				else if (temp[0].equals("background")) bgid=Integer.parseInt(temp[1]);
				else if (temp[0].equals("tileset")) tileid=Integer.parseInt(temp[1]);
				else if (temp[0].equals("sound")) soundon=(Integer.parseInt(temp[1])>0);
			}
		}
		else
		{
			popup("options.ini is missing!"+lbr+"Starting with standard values...");
			langid=0;
			tileid=0;
			bgid=0;
			patternid="";
			soundon=false;
		}
		// Keys may come in any order and unknown keys are ignored, e.g. sound=1 sets soundon. The
		// values are then applied to the panel and the menu.
		set_lang(langid);
		set_background(bgid);
		set_tileset(tileid);
		updat_soundmenu();
		if (!patternid.equals("")) my_game.prepare_level(fh.get_lines(patternid));
		set_select();
	}	
		
	static void save_opt()
	{
		// Writes the five keys that load_opt reads, with sound stored as 1 or 0.
		String t="lang="+langid+lbr;
		t+="pattern="+patternid+lbr;
		t+="background="+bgid+lbr;
		t+="tileset="+tileid+lbr;
		t+="sound=";
		if (soundon) t+="1";
		else t+="0";
		t+=lbr;
		fh.set_file("options.ini",t);
		popup(langdef.get("OPTGESAVED"));
	}
}
