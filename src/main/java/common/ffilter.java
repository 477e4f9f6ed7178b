package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one ending.
 */
public class ffilter extends FileFilter
{
	String endung,beschreibung;

	public ffilter(String ending,String description)
	{
		// Both sides are lowercased, so case is ignored, and the added dot keeps "xpat" from
		// matching the ending "pat".
		endung="."+ending.toLowerCase();
		beschreibung=description;
	}

	public boolean accept(File f)
	{
		return f.isDirectory()||f.getName().toLowerCase().endsWith(endung);
	}

	public String getDescription()
	{
		return beschreibung;
	}
}
