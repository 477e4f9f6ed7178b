/*
 * Keeps the state of a tile-matching board of 144 pieces, dealt as 36 types of four, with a 3D
 * grid f that maps each cell to the index of the piece there. prepare_level places the pieces and
 * sets the board bounds, and neu reshuffles the types and restarts. klick selects a free piece and
 * removes it together with a second free piece of the same type. ist_frei decides freeness from
 * grid neighbours, so f must be rebuilt with sync_feld whenever positions change. Two background
 * threads, one searching for a solvable deal and one stepping through the solution it found, share
 * the pieces and lists with klick, which stops both before acting.
 */
package renrovo;

import common.liste;

import java.util.Random;

public class game {

  /**
   * Fixed grid size of f; sync_feld clears this whole range, so every piece coordinate must lie
   * inside it.
   */
  final static int maxx=36;
  final static int maxy=24;
  final static int maxz=8;

  /**
   * 144 pieces; prepare_level advances the type after every fourth piece, giving 144/4 = 36 types.
   */
  final static int cmax=4*36;
  final static int fmax=36;

  /**
   * Static bounds shared by all instances; prepare_level replaces these defaults with the extent
   * of the loaded level.
   */
  static int xmax=maxx;
  static int ymax=maxy;
  static int zmax=maxz;

  Thread thread0, thread1;  // Threads für Lösungsanzeige, Spiel lösbar machen

  sprite stein[]=new sprite[cmax];

  /**
   * Count of active pieces: each match subtracts 2, undo adds 2, restart resets it to cmax.
   */
  int rest=cmax;
  /**
   * Message text; mischen sets it when fewer than two pieces are free, and restart clears it.
   */
  String messi="";
  boolean soundon=false;
  boolean show_zugliste=true;
  /**
   * Index of the currently selected piece, or -1 when nothing is selected.
   */
  int gewaehlt=-1;
  /**
   * After sync_feld a cell holds the index of the piece at that position or -1; inactive pieces
   * are entered too, so readers must check is_aktiv.
   */
  int f[][][]=new int[maxx][maxy][maxz];
  liste sliste=new liste(cmax);  // gespielte Züge für Undo
  liste zliste=new liste(cmax);  // mögliche Züge speichern
  liste lliste=new liste(cmax);  // Liste der Lösungszüge
  int tliste[]=new int[cmax];  // Steine nach Typ sortiert
  int pliste[]=new int[cmax];  // Liste Zuordnung Malreihenfolge
  /**
   * Scratch buffer that mischen uses for the types of active pieces.
   */
  int v[]=new int[cmax];
  Random r=new Random();


  /**
   * Each sprite is created with its own index, which matches its slot in stein.
   */
  public game(){
    for(int i=0;i<cmax;i++){
      stein[i]=new sprite(i);
    }
  } // Konstruktor


  public int get_xmax() {return xmax;}
  public int get_ymax() {return ymax;}
  public int get_zmax() {return zmax;}


// ==================================================================
// = Spiel vorbereiten
// ==================================================================
  public void prepare_level(String raw[]) {
    // Each raw entry must hold four comma-separated integers (x, y, z, orientation); raw needs at
    // least cmax entries, and a bad number throws NumberFormatException.
    String s1[];
    int k=0;
    int i;
    for(i=0;i<cmax;i++){
      s1=raw[i].trim().split(",");
      stein[i].set_koo(Integer.parseInt(s1[0]),Integer.parseInt(s1[1]),Integer.parseInt(s1[2]),Integer.parseInt(s1[3]));
      // Types follow the input order: pieces 0-3 get type 0, 4-7 type 1, and so on up to 140-143
      // with type 35.
      stein[i].set_typ(k);
      if(i % 4==3) k++;
      f[stein[i].ix][stein[i].iy][stein[i].iz]=i;
      stein[i].on();
    } // for i
    // Clears the whole grid and rewrites it, so cells left from a previous level become -1.
    sync_feld();

    // Bounds are the largest coordinate on each axis plus a margin.
    xmax=0;
    ymax=0;
    zmax=0;
    for(i=0;i<cmax;i++){
      if(xmax<stein[i].ix) xmax=stein[i].ix;
      if(ymax<stein[i].iy) ymax=stein[i].iy;
      if(zmax<stein[i].iz) zmax=stein[i].iz;
    }

    // The +2 margin lets drehen mirror x as xmax-x-2: with a largest ix of 30, xmax becomes 32, so
    // ix 30 maps to 0 and 0 to 30.
    xmax+=2;
    ymax+=2;
    // zmax becomes the layer count, e.g. largest iz 4 gives 5, so ist_frei checks the layer above
    // for every layer except the top.
    zmax+=1;

    sort_prio();
    main.resize();
    levelcheck();
  } // prepare_level


// ==================================================================
// = Spiel neu, mischen
// ==================================================================
  public void neu() {
    // All pieces are switched on first so that the shuffle redistributes types over the full
    // board.
    lliste.leeren();
    for(int i=0;i<cmax;i++) {
      stein[i].on();
    }
    mischen();
    restart();
  }// neu


// ==================================================================
// = Spiel drehen
// ==================================================================
  public void drehen() {
    // Point-mirrors each piece and toggles orientation 0/1; applying it twice gives back the
    // original coordinates, since xmax-(xmax-x-2)-2 = x.
    for(int i=0;i<cmax;i++) stein[i].set_koo(xmax-stein[i].ix-2,ymax-stein[i].iy-2,stein[i].iz,(stein[i].ori+1)%2);
    sort_prio();
    sync_feld();
  }// drehen


// ==================================================================
// = Spiel restart
// ==================================================================
  public void restart() {
    // Puts every piece back on without changing types, so the current deal starts over.
    gewaehlt=-1;
    rest=cmax;
    zliste.leeren();
    sliste.leeren();
    steinsort();
    for(int i=0;i<cmax;i++) stein[i].on();
    main.set_undobutt(false);
    messi="";
  } // restart


// ==================================================================
// = Stein angeklickt
// ==================================================================
  public void klick(int nr) {
    // A click stops the solution display and the solvability search, because both threads change
    // tile state and the lists, and waits until they have restored the board.
    if(thread0!=null) thread0.interrupt();
    if(thread1!=null) thread1.interrupt();
    try {
      // Waits for both threads to finish, so they no longer touch pieces or lists while the click
      // is handled.
      if(thread0!=null) thread0.join();
      if(thread1!=null) thread1.join();
    }
    catch (InterruptedException e) {}
    sync_feld();
    // Negative indices and pieces that are not free are ignored.
    if (nr>=0 && ist_frei(nr)) {
      zliste.leeren();
      if(gewaehlt<0) {
        gewaehlt=nr;
        zliste.add_liste(nr);
        if(main.soundon) main.my_sound.play_sound(1);
      }
      else {
        // A second free piece of the same type completes a match; both go into sliste, the new one
        // first and the earlier selection second, so undo can pop them as a pair.
        if(nr!=gewaehlt && stein[nr].get_typ()==stein[gewaehlt].get_typ()) {
          if(main.soundon) main.my_sound.play_sound(2);
          sliste.add_liste(nr);
          sliste.add_liste(gewaehlt);
          stein[nr].off();
          stein[gewaehlt].off();
          gewaehlt=-1;
          rest-=2;
          // The size is 2 only right after the first match, so the undo button is enabled once.
          if(sliste.get_size()<3) main.set_undobutt(true);
          if(!is_move() && rest>0) main.popup(main.langdef.get("OUTAMOVES")); // no more possible moves
        } // if nr != vorher und gleicher typen
        else {
          // A different type, or a second click on the same piece, makes the clicked piece the new
          // selection.
          gewaehlt=nr;
          zliste.add_liste(nr);
          if(main.soundon) main.my_sound.play_sound(1);
        }
      } // else
    } // if ist frei
  } // klick


// ==================================================================
// = Undo klick
// ==================================================================
  public void undo(){
    // Reactivates the last recorded pair and shortens the list by two; with fewer than two entries
    // nothing changes.
    int n0=sliste.get_size();
    if(n0>1){
      int n1=sliste.get_element(n0-1);
      int n2=sliste.get_element(n0-2);
      stein[n1].on();
      stein[n2].on();
      rest+=2;
      sliste.shorten(n0-2);
      if(main.soundon) main.my_sound.play_sound(3);
    }
    if(sliste.get_size()<2) main.set_undobutt(false);
  } // undo


// ==================================================================
// = Züge machen
// ==================================================================
  public void mach_zugliste() {
    // Records every pair i<j of active free pieces with equal type as two consecutive entries, so
    // four free pieces of one type give 6 pairs, or 12 entries.
    zliste.leeren();
    for(int i=0;i<(cmax-1);i++){
      if(stein[i].is_aktiv() && ist_frei(i)) {
        for(int j=i+1;j<cmax;j++) {
          if(stein[j].typ==stein[i].typ && stein[j].is_aktiv() && ist_frei(j)) {
            zliste.add2(i);
            zliste.add2(j);
          } // if
        } // for j
      } // if
    } // for i
  } // mach_zugliste


// ==================================================================
// = Feld synchronisieren
// ==================================================================
  void sync_feld() {
    // When two pieces share a cell, the higher index overwrites the lower one.
    for(int k=0;k<maxz;k++) {
      for(int j=0;j<maxy;j++) {
        for(int i=0;i<maxx;i++) {
          f[i][j][k]=-1;
        } // for i
      } // for j
    } // for k
    for(int i=0;i<cmax;i++) f[stein[i].ix][stein[i].iy][stein[i].iz]=i;
  } // sync_feld


// ==================================================================
// = Oder gibt es noch mögliche Züge?
// ==================================================================
  boolean is_move() {
    // Uses zliste as scratch and empties it, so any highlight held there is gone afterwards.
    show_zugliste=false;
    mach_zugliste();
    boolean ret=(zliste.get_size()>0);
    zliste.leeren();
    show_zugliste=true;
    return(ret);
  } // is_move


// ==================================================================
// = Malreihenfolge sortieren
// ==================================================================
  void sort_prio() {
    // pliste becomes the piece indices ordered by ascending prio, used as the painting order.
    int v[]=new int[cmax];
    for(int i=0;i<cmax;i++) v[i]=(stein[i].get_prio());
    pliste=shelsort(v);
  } // sort_prio


// ==================================================================
// = Steine sortieren
// ==================================================================
  void steinsort() {
    int v[]=new int[cmax];
    for(int i=0;i<cmax;i++) v[i]=(stein[i].get_typ());
    tliste=shelsort(v);
  } // steinsort


// ==================================================================
// = Shell-Sort
// ==================================================================
  int[] shelsort(int wert[]) {
    // Returns a permutation of 0..cmax-1 that orders wert ascending, leaving wert untouched; the
    // gap starts at 72 and shrinks only after a pass without swaps, so the last pass with gap 1
    // works like a bubble sort.
    int vec[]=new int[cmax];
    int i;
    for(i=0;i<cmax;i++) vec[i]=i;
    int k;
    boolean getauscht;
    int delta=cmax/2;
    while(delta>0) {
      getauscht=false;
      for(i=0;i<(cmax-delta);i++) {
        if(wert[vec[i]]>wert[vec[i+delta]]){
          k=vec[i];
          vec[i]=vec[i+delta];
          vec[i+delta]=k;
          getauscht=true;
        } // if
      } // for
      if(!getauscht) delta=delta/2;
    } // while
    return(vec);
  } // shelsort


// ==================================================================
// = Spiel mischen
// ==================================================================
  boolean mischen() {
    // Needs at least two free active pieces; otherwise it only sets the message and returns false.
    boolean gemischt=false;
    liste temp=new liste(cmax);
    temp.leeren();
    for(int i=0;i<cmax;i++){
      if(stein[i].is_aktiv() && ist_frei(i)) temp.add_liste(i);
    }
    int i, k, ptr;

    k=temp.get_size();
    if (k<2) {
      messi=main.langdef.get("SACKGASSE");    // Sackgasse
    } // if k
    else {
      // Only the types of active pieces are swapped among themselves, so each type keeps its count
      // and removed pieces keep theirs; this repeats until at least one move exists.
      do {
        ptr=0;
        for(i=0;i<cmax;i++){
          if(stein[i].is_aktiv()) {
            v[ptr]=stein[i].get_typ();
            ptr++;
          } // if
        } // for i
        for(i=0;i<ptr;i++) {
          k=r.nextInt(ptr) % ptr;
          int j=v[i];
          v[i]=v[k];
          v[k]=j;
        } // for i
        ptr=0;
        for(i=0;i<cmax;i++){
          if(stein[i].is_aktiv()) {
            stein[i].set_typ(v[ptr]);
            ptr++;
          } // if
        } // for i
        mach_zugliste();
        k=zliste.get_size();
        zliste.leeren();
        gemischt=true;
      } // do
      while (k<1) ; // neu mischen solange kein Zug moeglich
    } // else
    return(gemischt);
  } // mischen


// ==================================================================
// = Stein ist frei?
// ==================================================================
  boolean ist_frei(int nr) {
    // A piece is free when at least one of left, right or its line direction is open and no active
    // piece covers it from the layer above; an edge beyond the board counts as open because the
    // flags start true.
    boolean rechts=true;
    boolean links=true;
    boolean linie=true;
    boolean frei=true;
    int ix=stein[nr].get_ix();
    int iy=stein[nr].get_iy();
    int iz=stein[nr].get_iz();
    int iori=stein[nr].get_ori();
    int onr;

    // pruefe links
    if(ix>0) {
      onr=f[ix-1][iy][iz];
      if(onr>=0 && stein[onr].is_aktiv()) links=false;
    }

    // pruefe rechts
    if(ix<(xmax-1)) {
      onr=f[ix+1][iy][iz];
      if(onr>=0 && stein[onr].is_aktiv()) rechts=false;
    }

    // pruefe Linie
    if(iori==0) {
      if(iy<ymax-2) {
        onr=f[ix][iy+2][iz];
        if(onr>=0 && stein[onr].is_aktiv()) linie=false;
        if(ix>0) {
          onr=f[ix-1][iy+2][iz];
          if(onr>=0 && stein[onr].is_aktiv() && iori!=stein[onr].get_ori()) linie=false;
        }
        if(ix<(xmax-1)) {
          onr=f[ix+1][iy+2][iz];
          if(onr>=0 && stein[onr].is_aktiv() && iori!=stein[onr].get_ori()) linie=false;
        }
      } // if iy
    } // iori
    else {
      if(iy>1) {
        onr=f[ix][iy-2][iz];
        if(onr>=0 && stein[onr].is_aktiv()) linie=false;
        if(ix>0) {
          onr=f[ix-1][iy-2][iz];
          if(onr>=0 && stein[onr].is_aktiv() && iori!=stein[onr].get_ori()) linie=false;
        }
        if(ix<(xmax-2)) {
          onr=f[ix+1][iy-2][iz];
          if(onr>=0 && stein[onr].is_aktiv() && iori!=stein[onr].get_ori()) linie=false;
        }
      } // if iy
    } // else iori
    // Example: piece at (5,4,0) with an active piece at (6,4,0) has right blocked, but an empty
    // (4,4,0) keeps it free unless the layer above covers it.
    frei=(linie || rechts || links);

    // Checks the 3x3 cells in the layer above: same orientation anywhere blocks, otherwise only
    // the same column or the row that the piece's orientation points to blocks.
    if(frei && iz<zmax-1){
      for(int i=ix-1;i<=ix+1;i++){
        for(int j=iy-1;j<=iy+1;j++){
          if(i>=0 && i<xmax && j>=0 && j<ymax) {
            if(f[i][j][iz+1]>=0){
              onr=f[i][j][iz+1];
              if(stein[onr].is_aktiv()){
                if(iori==stein[onr].get_ori()) frei=false; // wenn obere Lage gleiche Richtung hat
                else {
                  if(i==ix) frei=false; // wenn im gleichen Icolumn obere Lage
                  else {
                    if(j<iy && iori==1) frei=false; // wenn Vertikal_und eins drueber
                    else {
                      if(j>iy && iori==0) frei=false;  // wenn Horizontal und eins drunter
                    }
                  }
                }
              } // if stein aktiv
            } // if onr
          } // if
        } // for innere
      } // for aeussere
    } // ist frei
    return(frei);
  } // ist_frei


// ==================================================================
// = Spiel loesbar machen
// ==================================================================
  public void mach_loesbar() {

    // Each attempt deals with neu and plays random moves with versuch; it gives up after 100
    // deals.
    thread1=new Thread() {

      int k=0;
      int cnt=0;

      int weitermit=0;

      @Override
      public void run() {
        // State 0 deals a new shuffle, state 1 plays random moves; a negative state or an interrupt
        // ends the loop, with -99 meaning 100 tries were used up.
        while(this!=null && weitermit>=0 && !isInterrupted()) {
          switch (weitermit) {
            case 0: // Neuversuch vorbereiten
              cnt++;
              neu();
              lliste.leeren();
              if(cnt<100) weitermit=1;    // hoechstens 100 Neuversuche
              else weitermit=-99;
            break;
            case 1: // versuch ist schon da
              k=versuch();
              // No free piece left ends the search with lliste holding the moves; one lone free
              // piece forces a new deal; several free but unmatched pieces are reshuffled, and
              // since mischen changes only active pieces, the pairs already in lliste keep their
              // types.
              if(k<1) weitermit=-1;
              else if (k==1) weitermit=0;
              else mischen();
            break;
          } // switch
          yield();
        } // while

        // A loop ended by interrupt leaves the state at 0 or 1, so the incomplete move list is
        // discarded.
        if(weitermit>=0) lliste.leeren(); // unterbrochen: keine vollstaendige Loesung
        if(weitermit==-99) {
          main.popup("Warning! Pattern too complicated!");
        }
        else restart(); // Fertig - keine Steine mehr stehen
      } // run
    };  // thread

    thread1.start();

  } // mach loesbar


// ==================================================================
// = Spiel loesbar machen Hilfe: zufaellige Zuege bis keiner mehr moeglich
// ==================================================================
  int versuch() {
    // zliste holds two entries per pair, so k/2 is the pair count; with 6 entries, i is drawn from
    // 0..2 and i=2 takes entries 4 and 5.
    int cnt=0;
    int n1, n2;
    int i;
    int k;
    mach_zugliste();
    k=zliste.get_size();
    while(k>1) {
      k=k/2;
      i=r.nextInt(k) % k;
      n1=zliste.get_element(2*i);
      n2=zliste.get_element(2*i+1);
      stein[n1].off();
      stein[n2].off();
      rest-=2;
      lliste.add_liste(n1);
      lliste.add_liste(n2);
      mach_zugliste();
      k=zliste.get_size();
     } // while
    // Returns how many active pieces are still free, not how many remain.
    for(i=0;i<cmax;i++){
      if(stein[i].is_aktiv() && ist_frei(i)) cnt++;
    }
    return(cnt);
  } // versuch


// ==================================================================
// = Zeichenthread
// ==================================================================
  public void zeige_lsg(){
    // The thread shows the pair at k and k+1 every 1.5 seconds; an interrupt during the sleep ends
    // the loop early.
    restart();
    thread0=new Thread() {
      int k=0;

      @Override
      public void run () {
        while(this!=null) {
          if(k>=cmax) break;
          k=zeichmal(k);

          try {
            sleep(1500);
          } // try
          catch (InterruptedException e) {break;}
        } // while(this)
      // Removes the last shown pair, then restart turns the board back on.
      aufraeumen();
      restart();
      } // run
    }; // thread0
    // Without a recorded solution the thread is not started and thread0 stays null, so klick skips
    // it.
    if(lliste.get_size()>0) thread0.start();
    else thread0=null;
  } // zeige_lsg


// ==================================================================
// = Zeichnen
// ==================================================================
  int zeichmal(int ein){
    // Removes the pair shown before, then puts the next pair from lliste into zliste and returns
    // the index after it.
    int k;
    k=ein;
    aufraeumen();
    zliste.add_liste(lliste.get_element(k)); k++;
    zliste.add_liste(lliste.get_element(k)); k++;
    return(k);
  } // zeichmal

// ==================================================================
// = Aufraeumen nach malen
// ==================================================================
  void aufraeumen(){
    // Switches off the two pieces currently held in zliste, so the pair shown last counts as
    // played.
    if(zliste.get_size()>0) {
      stein[zliste.get_element(0)].off();
      stein[zliste.get_element(1)].off();
      zliste.leeren();
    } // if zliste
  } // aufraeumen


// =====================================================
// Nur zum Testen der geladenen Levels
// =====================================================
void levelcheck() {
  // Only reports overlaps between pieces on the same layer; it prints warnings and changes no
  // state.
  for(int i=0;i<cmax-1;i++){
    for(int j=i+1;j<cmax;j++){
      if(stein[i].get_iz()==stein[j].get_iz()) {
        boolean block=false;
        // Überlappungen
        if(Math.abs(stein[i].get_ix()-stein[j].get_ix())<2 && Math.abs(stein[i].get_iy()-stein[j].get_iy())<2 && stein[i].get_ori()==stein[j].get_ori()) block=true;
        // Nachbarn Vert-Hor
        if(stein[i].get_ori()==0 && stein[j].get_ori()==1) {
            if(stein[i].get_ix()==stein[j].get_ix() && Math.abs(stein[i].get_iy()-stein[j].get_iy())<2) block=true;
            if(Math.abs(stein[i].get_ix()-stein[j].get_ix())==1 && stein[j].get_iy()-stein[i].get_iy()==1) block=true;
        }
        if(stein[i].get_ori()==1 && stein[j].get_ori()==0) {
            if(stein[i].get_ix()==stein[j].get_ix() && Math.abs(stein[i].get_iy()-stein[j].get_iy())<2) block=true;
            if(Math.abs(stein[i].get_ix()-stein[j].get_ix())==1 && stein[i].get_iy()-stein[j].get_iy()==1) block=true;
        }
        if(block) System.out.println("Warning: Chip"+i+" overlaps with Chip"+j);
      }
    }
  }
}



} // Klasse
