/*
 * Shows a tile game in a Swing panel. It loads one of four SVG tile sets into an SVG universe,
 * turns each tile into an image scaled to the panel, and draws each image at the position its
 * stone reports. A background thread repaints every 100 ms, and screenid chooses between the board
 * and a grid of remaining stones. calc_size derives one scale factor from the game's grid extents
 * and gives the scaled steps to every stone; set_maus relies on these steps and on xoff/yoff for
 * hit testing.
 */
package renrovo;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;

import common.loadsave;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.StringReader;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

// Anzeige des Spielfeldes auf dem Bildschirm
// bzw. der Steine

// **************************************************
public final class svgpanel extends JPanel {
  // **************************************************

  static final int fxmax = 32; // x Pos.
  static final int fymax = 24; // y Pos.
  static final int fzmax = 8; // Z-Pos.
  /**
   * maxpix is 144: the number of stones and also the number of tile images, where an image index
   * is a stone type plus an orientation offset.
   */
  static final int maxpix = 16 * 9; // Tiles

  static final int wxoff = 128;
  static final int wyoff = 128;
  /**
   * Tile geometry at scale 1: tiles are 100 by 100, the horizontal step is 50, the vertical step
   * is 38 (100*19/50), and each layer shifts by 0 in x and 25 in y.
   */
  static final int wbreite = 100;
  static final int whoehe = 100;
  static final int wdx = wbreite / 2;
  static final int wdy = whoehe * 19 / 50;
  static final int wdzx = wbreite * 0 / 100;
  static final int wdzy = wbreite * 25 / 100;
  static final int woverlap = 0;

  static final int rand = 2 * 8;
  /**
   * Scaled tile size, recomputed by calc_size before set_size renders the images.
   */
  static int breite;
  static int hoehe;
  static int xoff = rand;
  static int yoff = rand;
  static int dx;
  static int dy;
  static int dzx = 25;
  static int dzy = 25;
  static int overlap;
  /**
   * Current drawing area; calc_size overwrites it with the size passed to set_size.
   */
  static int panelx = 1024;
  static int panely = 768;
  static int screenid;
  /**
   * Unscaled board extent; calc_size recomputes it from the game's grid size.
   */
  static int sxmax = 1856;
  static int symax = 1368;


  public static final long serialVersionUID = 0L;

  Thread refresh;
  SVGUniverse svgu = new SVGUniverse();
  SVGDiagram dia[] = new SVGDiagram[maxpix];
  BufferedImage bild[] = new BufferedImage[maxpix];
  Graphics2D bg2[] = new Graphics2D[maxpix];
  URI uri[] = new URI[maxpix];
  /**
   * hole_ima yields null if the resource is missing, and generiere_endbild needs a loaded image.
   */
  Image alpha = hole_ima("alpha.png");
  Image drache = hole_ima("drache.jpg");
  BufferedImage drago;
  static Color bgcolor = new Color(0, 0, 64);
  Font font = new Font("arial", Font.BOLD, 14);
  game p_game;

  /**
   * main.my_game must already exist, because set_tileset and set_size reach calc_size, which
   * queries the game. The tiles are rendered once at 1024x768 and then again at 1016x740.
   */
  public svgpanel() {
    drago = generiere_endbild(drache);
    setPreferredSize(new Dimension(1024, 768));
    set_tileset(0);
    set_size(1016, 740);
    screenid = 0;

    refresh = new Thread() {
      public void run() {
        // Repaints until refresh is set to null or the thread is interrupted.
        while(refresh != null)  {
          repaint();
          try {
            Thread.sleep(100);
          }
          catch(InterruptedException e) {
            break;
          }
        }
      }
    };
    refresh.start();
  }

  // **************************************************
  public void paintComponent(Graphics g) {
    // **************************************************
    Graphics2D g2;
    // Fills the background colour, then stretches the alpha overlay across the whole panel.
    g.setColor(bgcolor);
    g.fillRect(0, 0, panelx, panely);
    g.drawImage(alpha, 0, 0, panelx, panely, this);
    g2 = (Graphics2D) g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setFont(font);

    // Screen 0 shows the board; any other value shows the remaining stones.
    if(screenid == 0) {
      zeige_brett(g2);
    }
    else {
      zeige_reststeine(g2);
    }
  }

  // **************************************************
  void zeige_brett(Graphics2D g) {
    // **************************************************
    int i, k, offset = 0;

    p_game = main.my_game;

    g.setColor(Color.WHITE);
    g.drawString(main.langdef.get("RESTSTEINE") + ": " +
        p_game.rest + "         " + p_game.messi, 16, 24);

    for(i = 0; i < maxpix; i++) {
      // pliste sets the drawing order, so stones drawn later cover earlier ones where they
      // overlap.
      k = p_game.pliste[i];
      if(p_game.stein[k].is_aktiv()) {
        // Each orientation selects a block of 36 images; for example, orientation 1 with type 5
        // gives index 41. Stones in the move list add another 72.
        offset = (p_game.stein[k].get_ori() * maxpix) / 4;
        if(p_game.show_zugliste)
          if(p_game.zliste.in_liste(k) >= 0) offset = offset + maxpix / 2;
        g.drawImage(bild[p_game.stein[k].get_typ() + offset],
                    p_game.stein[k].get_x() + xoff,
                    p_game.stein[k].get_y() + yoff, this);
      }
    } // for
    // Once no stones remain, the faded dragon image is drawn over the whole panel.
    if(p_game.rest == 0)
      g.drawImage(drago, 0, 0, panelx, panely, this);
  } // zeige_brett

  // **************************************************
  void zeige_reststeine(Graphics2D g) {
    // **************************************************
    int i, k, ix = rand, iy = 2 * rand;

    g.setColor(Color.WHITE);
    g.drawString(main.langdef.get("RESTSTEINE"), 16, 24);
    p_game = main.my_game;
    // Each active stone is drawn in tliste order as a dx by dx square using its base image. A row
    // wraps when the next square would pass panelx; with dx 40 and panelx 1016, 25 squares fit in
    // a row.
    for(i = 0; i < maxpix; i++) {
      k = p_game.tliste[i];
      if(p_game.stein[k].is_aktiv()) {
        g.drawImage(bild[p_game.stein[k].get_typ()], ix, iy, dx, dx, this);
        ix = ix + dx;
        if(ix + dx > panelx) {
          ix = rand;
          iy = iy + dx;
        }
      } // if
    } // for
  } // zeige_reststeine

  // **************************************************
  public void set_screen(int nr) {
    // **************************************************
    screenid = nr;
  }

  // **************************************************
  public void set_maus(int ix, int iy) {
    // **************************************************

    int i, k = -1;

    // Converts the mouse point to board coordinates by removing xoff/yoff. Among the active stones
    // that are hit, it keeps the one with the highest get_iz, and on equal levels the lower index
    // wins. If nothing is hit, k stays -1 and that value is passed to klick.
    p_game = main.my_game;

    for(i = 0; i < maxpix; i++)
      if(p_game.stein[i].is_aktiv() &&
          p_game.stein[i].getroffen(ix - xoff, iy - yoff)) {
        if(k < 0)
          k = i;
        else if(p_game.stein[i].get_iz() > p_game.stein[k].get_iz())
          k = i;
      }
    main.my_game.klick(k);
  } // set_maus

  // **************************************************
  final Image hole_ima(String filnam) {
    // **************************************************
    Image myima = null;
    try {
      // Images come from /bilder/ on the classpath; on any failure a message is printed and null
      // is returned.
      myima = ImageIO.read(getClass().getResource("/bilder/" + filnam));
    }
    catch(Exception e) {
      System.out.println(filnam + " not found or valid");
    }
    return myima;
  } // hole_ima

  // **************************************************
  public void hole_bild(int id, String filnam) {
    // **************************************************
    String sinhalt;
    loadsave fh = new loadsave();
    StringReader reader;

    // The SVG text is loaded under the name "tile"+id, and its diagram and base URI are kept at
    // index id.
    sinhalt = fh.get_ressource(filnam);
    reader = new StringReader(sinhalt);

    dia[id] = svgu.getDiagram(svgu.loadSVG(reader, "tile" + id));
    uri[id] = dia[id].getXMLBase();
    reader.close();
  } // hole_bild

  // **************************************************
  public void set_size(int ix, int iy) {
    // **************************************************

    int i = 0;

    // Scaling must be known before rendering. If one tile fails to render, the loop stops and
    // later indices keep their images from the previous size.
    calc_size(ix, iy);
    try {
      for(i = 0; i < maxpix; i++) {
        bild[i] = new BufferedImage(breite, hoehe, BufferedImage.TYPE_INT_ARGB);
        bg2[i] = (Graphics2D) bild[i].getGraphics();
        bg2[i].setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        // The viewport makes each diagram fill exactly breite by hoehe pixels.
        dia[i].setIgnoringClipHeuristic(true);
        dia[i].setDeviceViewport(new Rectangle(0, 0, breite, hoehe));
        dia[i].render(bg2[i]);
      }
    }
    catch(SVGException e) {
      System.out.println("Satz mit X bei Resize");
    }

  } // set_size

  // **************************************************
  public void calc_size(int ixmax, int iymax) {
    // **************************************************

    p_game = main.my_game;

// globale Bereiche merken
    panelx = ixmax;
    panely = iymax;

// Automatische Skalierung
    int cxmax = p_game.get_xmax();
    int cymax = p_game.get_ymax();
    int czmax = p_game.get_zmax();

    // For example, with xmax 30, ymax 16 and zmax 4, sxmax = 31*50 + 0 = 1550 and symax = 17*38 +
    // 4*25 = 746.
    sxmax = (cxmax + 1) * wdx + czmax * wdzx;
    symax = (cymax + 1) * wdy + czmax * wdzy;

    double facx = (panelx + 0.0) / sxmax;
    double facy = (panely + 0.0) / symax;
    double fac = facx;

    // The smaller factor fits the board in both directions. For a 1016x740 panel with the example
    // above, fac = 1016/1550 ≈ 0.655, which gives breite 65, dx 32 and dy 24.
    if(fac > facy) fac = facy;

    breite = (int) (fac * wbreite);
    hoehe = (int) (fac * whoehe);
    dx = (int) (fac * wdx);
    dy = (int) (fac * wdy);
    dzx = (int) (fac * wdzx);
    dzy = (int) (fac * wdzy);
    overlap = (int) (fac * woverlap);

// Zentrieren
    xoff = (int) (panelx - (sxmax * fac)) / 2;
    yoff = (int) (fac * czmax * wdzy) + rand;

// Bereiche an die Steine melden
    for(int i = 0; i < maxpix; i++) {
      // Stones use these scaled steps for their screen positions and for hit tests.
      p_game.stein[i].set_sizes(dx, dy, dzx, dzy);
    }
  } // calc_size

  // **************************************************
  public void set_bg(int id) {
    // **************************************************

    switch(id) {
      // bgcolor is static, so the change applies to every panel from the next repaint on.
      case 1:
        bgcolor = new Color(64, 0, 0);
        break;
      case 2:
        bgcolor = new Color(160, 160, 128);
        break;
      default:
        bgcolor = new Color(0, 0, 64);
    }
  } // set_bg

  // **************************************************
  public void set_tileset(int id) {
    // **************************************************

    int i;
    // Clearing drops the previous set's diagrams, then tria_0 to tria_143 of the chosen set are
    // loaded and rendered at the current size.
    svgu.clear();

    String sid = "floral";

    switch(id) {
      case 1:
        sid = "sierp";
        break;
      case 2:
        sid = "trigo";
        break;
      case 3:
        sid = "trigo2";
        break;
      default:
        sid = "floral";
    }

    for(i = 0; i < maxpix; i++) {
      hole_bild(i, "/svgpix/" + sid + "/tria_" + i + ".svg");
    }
    set_size(panelx, panely);
  } // set_tileset

  // **************************************************
  BufferedImage generiere_endbild(Image quelle) {
    // **************************************************

    BufferedImage ziel = new BufferedImage(quelle.getWidth(this),
                                 quelle.getHeight(this),
                                 BufferedImage.TYPE_INT_ARGB);
    // Drawing the source into an ARGB buffer first gives RescaleOp a BufferedImage with an alpha
    // channel to filter.
    BufferedImage temp = new BufferedImage(quelle.getWidth(this),
                                 quelle.getHeight(this),
                                 BufferedImage.TYPE_INT_ARGB);
    Graphics2D p_temp = (Graphics2D) temp.getGraphics();
    Graphics2D p_ziel = (Graphics2D) ziel.getGraphics();

    // vermindere den Alpha-Kanal
    float[] skalierung = {1.0f, 1.0f, 1.0f, 0.35f};
    // Alpha is scaled to 35% while the colour channels stay unchanged, and all offsets are zero.
    float[] offset = new float[4];
    RescaleOp filter = new RescaleOp(skalierung, offset, null);

    //quelle an temp uebergeben (anzeigen)
    p_temp.drawImage(quelle, 0, 0, null);

    //temp über den Filter an ziel uebergeben
    p_ziel.drawImage(temp,filter,0,0);

    return ziel;

  } // generiere_endbild

} // class svgpanel
// **************************************************
