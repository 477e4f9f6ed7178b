package common;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays the WAV resources folder+files[i]. Without an audio device it prints one line and the
 * game goes on.
 */
public class sound
{
	String ordner;
	String[] dateien;

	public sound(String folder,String[] files)
	{
		ordner=folder;
		dateien=files;
	}

	public void play_sound(int nr)
	{
		try
		{
			final Clip clip=AudioSystem.getClip();
			// getAudioInputStream needs a stream with mark and reset, which BufferedInputStream
			// adds.
			clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(getClass().getResourceAsStream(ordner+dateien[nr]))));
			clip.addLineListener(new LineListener(){
				public void update(LineEvent e)
				{
					// Each call opens a new Clip; closing it on STOP frees its line, so repeated
					// sounds do not pile up open lines.
					if (e.getType()==LineEvent.Type.STOP) clip.close();
				}
			});
			clip.start();
		}
		catch (Exception e)
		{
			System.out.println(dateien[nr]+" not playable: "+e);
		}
	}
}
