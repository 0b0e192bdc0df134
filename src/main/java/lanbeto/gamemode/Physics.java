/*
 * Sets up a fixed night-skinned physics map with five player kekos and no AI, then reacts to game
 * events. SetupGameLoading writes the level settings into TaterView statics, and SetupGame keeps
 * the Breedz game and registers this object as its event listener. SetupGame must run before any
 * event arrives, because EventOccurred uses the stored game without a null check.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.GameEventListener;

import system.sprite.Sprite;

public class Physics implements GameEventListener {

    
    public Physics()
    {
    }
    
    Breedz bz = null;

    public void StartGame(GameEvent e)
    {
        switch ( e.EventID )
        {
        	case GameEvent.GAME_STARTED : { // game started
        		// Only GAME_STARTED leaves START, so StartGame is no longer called after the game
        		// begins.
        		m_iStep=GAME;
        	}
        	break;
        }
    }
    
	int m_iLastEvent=-1;
    public void EventOccurred(GameEvent e) {
        
		// An event with the same ID as the previous one is ignored, so repeated DAMAGE shows one
		// message until a different event comes in.
		if ( m_iLastEvent!=e.EventID ) // Filter
		{
			m_iLastEvent = e.EventID;
			
			
			switch ( e.EventID )
			{
				// Player damaged
				case GameEvent.DAMAGE : bz.WriteMessage(2000L, R.string.player_damage,"Careful!!!");
					break;
		
				// Game over
				case GameEvent.TEAM_DIE : {
					bz.ClearMessages();
					bz.g_bGameOver = true;
					bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_gameover,"game over", true);
					
					break;
				}
	
			}
        
	        // We use iStep for making queues
	        synchronized(bz) {
	            switch ( m_iStep )
	            {
	                case START:
	                    StartGame(e);
	                    break;
	            }
	        }
		}
    }
    
    public void Frame(Sprite sFase, int PosX, int PosY) {
        
    }
    
    public static final int START=0;
    public static final int GAME=1;
    
	public int m_iStep=START;

	public void SetupGame(Breedz myGame) {
	    
		bz = myGame;

	    
	    bz.m_bDisableGameMessages = false;
	    Breedz.m_bDrawMapPhysics = true;
	    
	    // Receive the game events
	    bz.addGameEventListener(this);
	}

	public void SetupGameLoading() {
		
		TaterView.g_iMAP_LEVEL = R.drawable.scn_physics3;

    	// Skins to enemy zone
	    TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonoche;
	    TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonoche;

	    
	    TaterView.g_iNUM_KEKOS = 5;
	    TaterView.g_iNUM_AI_KEKOS = 0;
	    TaterView.g_iNUM_AI_TEAMS = 0;
		
	    TaterView.g_iKEKO_GRAPHICS_ID = R.drawable.keko2;
	    TaterView.g_nKeko = 2;
	    TaterView.g_bUseNetwork = false;
    }

	/**
	 * Always 0, as this level is built without an XML layout.
	 */
	public int getXmlID() {
		return 0;
	}
}
