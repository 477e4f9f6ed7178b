/*
 * Holds one tile's grid position, layer and orientation, and derives from them a screen position,
 * an ordering value and a hit test against the tile's triangle.
 */
package renrovo;

public class sprite
{
	int id,typ,ix,iy,iz,ori,prio,x,y;
	int dx=100,dy=75,dzx=0,dzy=50,xoff,yoff;
	boolean im_spiel;
	
	public sprite(int nr)
	{
		id=nr;
		ix=0; //Koordinaten im Spielfeld
		iy=0;
        // The initial type cycles through game.fmax values by id.
        typ=nr%game.fmax;
        im_spiel=false;
	}	
	
	public void on()
	{
		im_spiel=true;
	}
	
	public void off()
	{
		im_spiel=false;
	}
	
	public boolean is_aktiv()
	{
		return im_spiel;
	}
	
	public void set_typ(int nr)
	{
		typ=nr;
	}
	
	public void set_ori(int nr)
	{
		ori=nr;
	}

	public void set_koo(int xx,int yy,int zz,int oo)
	{
		ix=xx;
		iy=yy;
		iz=zz;
		ori=oo;
		calc_prio();
		calc_koo();
	}
	
	public void set_sizes(int xx,int yy,int zx,int zy)
	{
		dx=xx;
		dy=yy;
		dzx=zx;
		dzy=zy;
		calc_koo();
	}
	
	public int get_id()
	{
		return id;
	}
	
	public int get_typ()
	{
		return typ;
	}
	
	public int get_ori()
	{
		return ori;
	}
	
	public int get_x()
	{
		return x;
	}
	
	public int get_y()
	{
		return y;
	}
	
	public int get_prio()
	{
		return prio;
	}
	
	public int get_iz()
	{
		return iz;
	}
	
	public int get_ix()
	{
		return ix;
	}
	
	public int get_iy()
	{
		return iy;
	}
	
	public boolean getroffen(int xx,int yy)
	{
		// The tile occupies a 2*dx by 2*dy box from (x,y), and only points inside it get the finer
		// triangle test.
		boolean drin=(yy>y)&&(yy<y+2*dy)&&(xx>x)&&(xx<x+2*dx);
		if (drin) drin=in_dreieck(xx,yy);
		return drin;
	}
	
	void calc_prio()
	{
		// E.g. iz=1, iy=2, ori=1 gives 1*4+2-1=5.
		prio=iz*(iy+2)+iy-ori;
	}
	
	void calc_koo()
	{
		// Higher layers shift up by dzy and left by dzx; with the defaults, ix=3, iy=2, iz=1 gives
		// x=300, y=100.
		x=ix*dx-iz*dzx;
		y=iy*dy-iz*dzy;
	}
	
	/**
	 * Sums the signed angles that consecutive corners subtend at the point, which is about ±2π
	 * inside and about 0 outside. Orientation 0 puts the apex at the top middle, any other value
	 * puts it at the bottom middle.
	 */
	boolean in_dreieck(int hx,int hy)
	{
		double sum=0;
		int[] px={x,x+dx,x+2*dx};
		int[] py0={y+2*dy,y,y+2*dy};
		int[] py1={y,y+2*dy,y};
		int[] py=new int[3];
		int i,k;
		for (i=0;i<3;i++)
		{
			px[i]-=hx;
			if (ori==0) py[i]=py0[i]-hy;
			else py[i]=py1[i]-hy;
		}
		for (i=0;i<3;i++)
		{
			k=(i+1)%3;
			sum+=Math.atan2(py[k]*px[i]-px[k]*py[i],px[k]*px[i]+py[k]*py[i]);
		}
		return (Math.abs(sum)>1e-6);
	}
}
