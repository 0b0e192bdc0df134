package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;

import system.sprite.Sprite;

public class NetworkGame extends LevelAbstract {

	public static final int defaultMap = R.drawable.scn004_spawn;

	int m_iGameMap = defaultMap; // By default

	public NetworkGame()
	{
		super();
	}

	public void Frame(Sprite sFase, int PosX, int PosY) 
	{
	}
	
	public void EventOccurred(GameEvent e) 
	{
	}
	
	public void StartGame(GameEvent e)
	{
	}

	/** Name of the arena to load */
	public void setArena(String ArenaName) {

		m_iGameMap = m_Resources.getIdentifier(TaterMenu.MyMenu.getPackageName() + ":drawable/"+ArenaName, null, null);
		if ( m_iGameMap == 0 )
			m_iGameMap = defaultMap;
	}
	
	
    @Override
	public void SetupGame(Breedz myGame) 
	{
		bz = myGame;

		bz.m_bMapCache = false; // No map cache
		bz.m_bShowTime = false;
		bz.m_bDisableGameMessages = true; // Avoid the messages specific for single player levels 
		bz.m_bInfinite_lives = true; // Infinite lives have all the kekos

		// Multiplayer mode
		bz.m_bNetworkGame = true;

		bz.addGameEventListener(this); // Custom Level interaction
		
	}
    
	public void SetupGameLoading() 
	{
		Breedz.g_bUsePhysics = false;
		Breedz.g_bDrawWater = false;

		TaterView.g_bUseNetwork = true; 
		TaterView.g_iMAP_LEVEL = m_iGameMap;

		
		// Internal config
		TaterView.g_iNUM_AI_TEAMS = 0;
		TaterView.g_iNUM_KEKOS = 1;
		TaterView.g_iNUM_TEAM_LIVES = 0;
	}
}
