package common;

import java.util.Arrays;

/**
 * A growing list of int values, such as tile numbers. add_liste keeps each value once, add2
 * appends always.
 */
public class liste
{
	int[] inhalt;
	int anzahl=0;

	public liste(int size)
	{
		inhalt=new int[size];
	}

	public void leeren()
	{
		anzahl=0;
	}

	public void add_liste(int nr)
	{
		// Linear search, so adding n distinct values costs about n²/2 comparisons.
		if (in_liste(nr)<0) add2(nr);
	}

	public void add2(int nr)
	{
		// Grows to 2n+1, so even a list made with size 0 grows: 0, 1, 3, 7.
		if (anzahl>=inhalt.length) inhalt=Arrays.copyOf(inhalt,2*inhalt.length+1);
		inhalt[anzahl]=nr;
		anzahl++;
	}

	public int get_size()
	{
		return anzahl;
	}

	public int get_element(int i)
	{
		return inhalt[i];
	}

	/**
	 * Only moves the count; values past n stay in the array until later adds overwrite them.
	 */
	public void shorten(int n)
	{
		anzahl=n;
	}

	public int in_liste(int nr)
	{
		for (int i=0;i<anzahl;i++)
		{
			if (inhalt[i]==nr) return i;
		}
		return -1;
	}
}
