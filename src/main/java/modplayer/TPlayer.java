/*
 * Wraps one TModPlayer behind a shared static instance. LoadMod stops and drops any running
 * player, parses a raw resource into a TLectorMod, and starts a new player on it if parsing
 * succeeded. MusicMode gates loading, and isRunning reports whether the player has neither
 * finished nor been told to end.
 */
package modplayer;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TPlayer
{
    public static TPlayer Player = new TPlayer();
    public static boolean MusicMode = true;

    public boolean isRunning()
    {
        // Reads the player's flags, so start must already have created modPlayer.
        return (modPlayer.m_bFinished == true ? false : ( (modPlayer.m_bEnd) ? false : true ));
    }


    TModPlayer	modPlayer;
    TLectorMod	lectorMod;



    public TPlayer()
    {

    }

    /**
     * On a read error lectorMod becomes null, which makes LoadMod skip starting.
     */
    public void cargaMod(BufferedInputStream Fuente)
    {

        try
        {
    	    lectorMod = new TLectorMod(Fuente);
        }
		catch(IOException e)
        {
        	System.out.println("Player>>Error al cargar el modulo");
        	lectorMod = null;
        }
    }

    public void LoadMod(Resources Res, int lID)
    {
        if(MusicMode)
        {
            if (modPlayer != null )
            {
                synchronized (modPlayer)
                {
                    modPlayer.stop();
                }
                modPlayer = null;
            }

            InputStream Fuente = Res.openRawResource(lID);
              cargaMod(new BufferedInputStream(Fuente));

            if (lectorMod != null)
                start();
        }
    }



    public void init()
    {

    }

    public void start()
    {

		// An existing player is reused, and its start does nothing while its thread is still
		// alive.
		if (modPlayer == null)
		{
            modPlayer = new TModPlayer(lectorMod);


		}


        modPlayer.start();

    }

    public void stop()
    {

        if(modPlayer != null)
	        modPlayer.stop();
    }

    public void setMusicMode(boolean value)
    {
        MusicMode = value;
    }

}
