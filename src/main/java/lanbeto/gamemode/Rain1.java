/*
 * Runs a rain game mode as a game event listener: SetupGameLoading writes the static globals for
 * one player keko against three AI teams of three kekos, and then SetupGame stores the Breedz game
 * and registers this object for its events. Each AI keko death makes that keko heavier and credits
 * a frag to the player's team. The player's own keko is revived at each death and the AI teams are
 * moved. Team death shows a game-over banner, and clicking that banner quits.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.Equipo;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.GameEventListener;
import lanbeto.breedz.Keko;

import system.sprite.Sprite;

/**
 * Rain mode
 * AI kekos get heavier each time they die,
 * the player's keko is revived and the AI teams are repositioned
 * 
 * */
public class Rain1 implements GameEventListener {

  int iTeamPlayerID;	
	
  Breedz bz = null;
  Equipo AIteam = null;
  double masGravedad = 1.25;
  double masMasa = 1.25;
  
  int m_iLastEvent=-1;
  
  public Rain1 () { }
	
  public void EventOccurred(GameEvent e) {
	  
	  // An event is handled only when its ID differs from the previous event's, so a DEATH
	  // straight after another DEATH is skipped until a different event ID arrives.
	  if ( m_iLastEvent != e.EventID ) {
		  m_iLastEvent = e.EventID;
	    switch ( e.EventID ) {
	      case GameEvent.GAME_STARTED:
	    	  // remember the player's (non AI) team
	    	  bz.Teams.reset();
	    	  // The do-while calls next() before the first end() check, and null entries are
	    	  // skipped; if several teams are not AI, the last one seen wins.
	    	  do {
	    	    Equipo eq = (Equipo) bz.Teams.next();
	    	    if ( eq != null ) {
	    	      if ( !eq.m_bAI ) {
	    	    	  iTeamPlayerID = eq.getID();
	    	      }
	    	    }
	    	  } while (!bz.Teams.end());	    	  
	    break;
	      case GameEvent.DEATH:
	      Keko keko = (Keko) e.getSource();
	      if ( keko.m_AI != null ) {
	    		// The factor compounds on every death of that keko: after two deaths gravity and
	    		// mass are 1.25 × 1.25 = 1.5625 times their starting values.
	    		keko.g_dGravity = keko.g_dGravity*masGravedad;
	    		keko.m_Masa = keko.m_Masa*masMasa;
	    		// Credits the team ID recorded at GAME_STARTED; it stays 0 if no team without AI
	    		// was found.
	    		sumarKill(iTeamPlayerID);
	      } else {
	    		// The player's keko gets 200 life back instead of staying dead.
	    		keko.setLife(200);
	    		reposicionarAI();
	      }
	    break;
	    
	      case GameEvent.TEAM_DIE:
	    	  bz.ClearMessages();
		      bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_gameover , "game over", true);	    	  
	      break;
	      case GameEvent.CLICKED_BIG_TEXT:
	        Breedz.QuitGame();
	      break;
	    }
	  }
	}

  
  
	public void Frame ( Sprite sFase, int PosX, int PosY ) {
	}
	
	public void SetupGame ( Breedz myGame ) {
		// Must run before any event arrives, because every handler dereferences bz.
		bz = myGame;
		
		bz.m_bDisableGameMessages = true;
		bz.m_bScore = true;
		
		bz.addGameEventListener(this);
	}
	
	public void SetupGameLoading () {
		Breedz.g_bUsePhysics = false;
		Breedz.g_bDrawWater = false;
		Breedz.Viento = 0;
		Breedz.g_bLIMIT_ONE_MISSILE = false;
		Breedz.m_bDrawNRGs = false;
		TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonoche;
		TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonoche;
		TaterView.g_iKEKO_GRAPHICS_ID = R.drawable.keko8_high;
		TaterView.g_iMAP_LEVEL = R.drawable.scn_rainin3; 
		TaterView.g_iNUM_KEKOS = 1;
		TaterView.g_iNUM_TEAM_LIVES=10;
		TaterView.g_m_Masa = 0.1;
		TaterView.g_dGravity = 0.1;
		TaterView.g_iNUM_AI_KEKOS = 3;
		TaterView.g_iNUM_AI_TEAMS = 3;
		TaterView.g_iNUM_TEAM_AI_LIVES = 100;
		TaterView.g_nKeko = 8;
		TaterView.g_bUseNetwork = false;
		TaterView.g_mRain = true;
		
	}
	
	/**
	 * Unlike the loop at game start, end() is checked before the first next(), so an empty team
	 * list moves nothing.
	 */
	public void reposicionarAI(){

			bz.Teams.reset();
			while (!bz.Teams.end()) {
				Equipo eq = (Equipo) bz.Teams.next();
				if ( eq != null ) {
					if ( eq.m_bAI ) {
						eq.RePosKekos(bz.MiMapa);
					}
				}
			}
	}
	public void sumarKill(int eqID){
	  bz.addFrag(eqID);
	}
	
	public void incSpeed(){

	}
	public void SpawnAITeam () {
		
	}
	
	@Override
	public int getXmlID() {
		return 0;
	}
	
}
