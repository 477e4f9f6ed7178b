package common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

/**
 * Reads texts from the class path and from files on disk, and writes files, all in UTF-8.
 */
public class loadsave
{
	public String get_ressource(String name)
	{
		InputStream in=getClass().getResourceAsStream(name);
		// A missing resource prints one line and gives "" instead of throwing.
		if (in==null)
		{
			System.out.println(name+" not found");
			return "";
		}
		// The \A delimiter makes the whole stream one token; an empty resource has no token, hence
		// the hasNext check.
		Scanner sc=new Scanner(in,"UTF-8").useDelimiter("\\A");
		String ret=sc.hasNext()?sc.next():"";
		sc.close();
		return ret;
	}

	public String[] get_ressourcelines(String name)
	{
		// lines() splits at \n, \r or \r\n and drops the line ends; an empty text gives no lines.
		return new BufferedReader(new StringReader(get_ressource(name))).lines().toArray(String[]::new);
	}

	/**
	 * The lines of a file on disk; a missing or unreadable file gives an empty array.
	 */
	public String[] get_lines(String filnam)
	{
		try
		{
			return Files.readAllLines(Paths.get(filnam),StandardCharsets.UTF_8).toArray(new String[0]);
		}
		catch (IOException e)
		{
			return new String[0];
		}
	}

	public void set_file(String filnam,String text)
	{
		try
		{
			// Creates the file or truncates an existing one.
			Files.write(Paths.get(filnam),text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			System.out.println(filnam+" not writable");
		}
	}
}
