package common;

import javax.swing.JFileChooser;

/**
 * File requester: a JFileChooser in the working directory that returns the chosen path, or ""
 * when it is cancelled.
 */
public class filereq
{
	String titel;
	boolean speichern;
	ffilter filter;

	public void set_params(String title,boolean save)
	{
		titel=title;
		speichern=save;
	}

	public void set_selector(String ending,String description)
	{
		filter=new ffilter(ending,description);
	}

	public String openreq()
	{
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setDialogTitle(titel);
		fc.setDialogType(speichern?JFileChooser.SAVE_DIALOG:JFileChooser.OPEN_DIALOG);
		// Without set_selector every file is shown.
		if (filter!=null) fc.setFileFilter(filter);
		// A null button text keeps the title and buttons of the dialog type; cancel or closing the
		// window gives "".
		if (fc.showDialog(null,null)==JFileChooser.APPROVE_OPTION) return fc.getSelectedFile().getPath();
		return "";
	}
}
