/*
 * Runs a rescue level played with rocket jumps, configured from an XML resource. The constructor
 * reads the XML config. SetupGame registers the listener, applies the level time limit and loads
 * the extra XML. EventOccurred first handles the level-wide events: the damage warning, the banner
 * click that restarts the level, moves to the next one or quits, time expiry and team death. It
 * then passes the same event, under a lock on bz, to the handler for the current step. START shows
 * the intros and switches to ROCKET, where RocketJump counts rescues, charges points for missiles
 * and grenades, and ends the level when too few lives remain.
 */
package lanbeto.gamemode;

import android.content.res.Resources;

import com.VallaLio.R;
import com.VallaLio.TaterIni;
import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.Granada;
import lanbeto.breedz.Keko;
import lanbeto.breedz.Misil;
import lanbeto.breedz.Proyectil;

import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

public class Rocket extends LevelAbstract {

	public static final int ROCKET = 1;
	
	public Rocket ( Resources res, int id ) {
		setXMLConfig(res,id);
	}

	@Override
	public void StartGame ( GameEvent e ) {
		switch ( e.EventID ) {
		case GameEvent.GAME_STARTED:
			bz.WriteMessage(15000, R.string.rocket_intro, "Jump into this area using your rockets" );
			String s = TaterMenu.getLocalisedText(R.string.rocket_rescue1) + 
							" " + m_iRescueObjective + " " + 
							TaterMenu.getLocalisedText(R.string.rocket_rescue2);
			bz.WriteMessage(15000, 0, s );
			// Passing null switches m_iStep to ROCKET, so later events go to RocketJump.
			RocketJump(null);
		break;
		}
	}
	
	// Manejo de eventos de kekos muertos
    // Acciones con rocket
	public void RocketJump ( GameEvent e ) {
		if ( e == null ) {
			m_iStep = ROCKET;
			bz.WriteMessage(5000, R.string.dont_kill_yourself, "Dont kill yourself!" );
			
		} else {
			// Exact class comparison, so subclasses of Misil or Granada are not charged.
			Class c = e.getSource().getClass();
			switch ( e.EventID ) {
			case GameEvent.DEATH:
				println(" DEATH " + bz.myTeam.getLivesLeft());
				// Game over once remaining lives are fewer than rescues still needed; for example
				// an objective of 5 with 2 rescued needs 3, so 2 lives left ends the game.
				if ( bz.myTeam.getLivesLeft() < m_iRescueObjective - m_iTotalRescue) {
					bz.g_bGameOver = true;
					bz.ClearMessages();
					bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_tryagain, "try again", true);
				}
			break;
			case GameEvent.EXPLOSION:
				// every missile or grenade fired costs points
				if ( c.equals(Misil.class) || c.equals(Granada.class) ) {
					Proyectil p = (Proyectil) e.getSource();
					// Projectiles with a positive m_iSpecial_Helper cost nothing.
					if ( p.m_iSpecial_Helper <= 0 ) {
						int penalizacion = 0;
						if ( c.equals(Misil.class) ) {
							penalizacion = 10;
						} else if (c.equals(Granada.class)) {
							penalizacion = 5;
						}
						// The cost is added to m_iLevelPoints and shown as a negative number at
						// the blast: 10 for a missile, 5 for a grenade.
						m_iLevelPoints += penalizacion;
						bz.PointsEffect(new point((int)p.MapPosX,(int)p.MapPosY,0xFFFF0000), "-"+penalizacion, 10);
					}
				}
			break;
			case GameEvent.SPECIAL_AREA:
				if ( c.equals(Keko.class) )	{
					Keko k = (Keko) e.getSource();
					
					// An iValue of 1 marks the rescue area.
					if ( e.iValue == 1 ) {
						
						m_bDrawArrow = false;
						
						// Disabling the keko before counting keeps a keko that stays in the area
						// from being counted twice; control then moves to the next keko.
						if ( !k.m_bDisabled ) {
							k.disable();
							Punto p = k.getMapPos();
							bz.ClickEffect(new point(p.x,p.y,0xFFFFFF00));
							Breedz.SoundPlay(6);
							bz.myTeam.CambiarKeko();
							
							m_iTotalRescue++;
							if ( m_iTotalRescue >= m_iRescueObjective ) {
								LevelDone();
								bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_level_finished, "level finished", true);
							} else {

								// For example an objective of 5 with 2 rescued formats 3 into the
								// localised text.
								String result = String.format(TaterMenu.getLocalisedText(R.string.left),(m_iRescueObjective-m_iTotalRescue));
								bz.setBigText(Breedz.MyMenuFontBlack,-1, result, false);
							}
						}
					}
				}	
			break;
			}
		}
	}
	
	@Override
	public void EventOccurred ( GameEvent e ) {
		m_iLastEvent = e.EventID;
		switch ( e.EventID ) {
		case GameEvent.DAMAGE:
			bz.WriteMessage(2000,R.string.player_damage,"Careful!!!");
		break;
		case GameEvent.CLICKED_BIG_TEXT:
			if ( bz.g_bGameOver ) {
				Breedz.LevelRestart();
			} else if (bz.g_bLevelPassed) {
				println(" LEVEL DONE ");
				// A null next level means the last rocket level is done, so the finish is recorded
				// and the game quits.
				TaterIni.GameMode = TaterMenu.getRocketLevel(m_iLevel + 1);
				if ( TaterIni.GameMode != null )
					Breedz.LevelNext();
					
				else {
					println(" FINISHED ");
  					TaterMenu.g_iLastLevelFinished = 2;
  					Breedz.QuitGame();
	
				}
			}
		break;
		case GameEvent.TIME_LIMIT_EXPIRED:
			bz.g_bGameOver = true;
			bz.ClearMessages();
			bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_time_expired, "time expired", true);
		break;
		case GameEvent.TEAM_DIE:
			bz.ClearMessages();
			bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_gameover, "game over", true);
		break;
		
		}
		// Step dispatch runs after the switch above, so the same event reaches both handlers.
		synchronized (bz) {	
			switch ( m_iStep ) {
			case START:
				StartGame(e);		
			break;
			case ROCKET:
				RocketJump(e);
			break;
			}
		}
	}

	public void Frame ( Sprite sFase, int PosX, int PosY ) {
		if ( m_bDrawArrow ) {
			
			// The arrow's map position is offset by the frame's scroll position.
			bz.displayArrow(sFase,m_iArrowType,m_ArrowMapPos.x+PosX,m_ArrowMapPos.y+PosY, 0);
			
		}
	}
	
	public void SetupGame ( Breedz myGame ) {
		bz = myGame;
		bz.m_bDisableGameMessages = true;
		bz.m_bShowTime = true;
		// m_iLevelTime comes from the XML config read in the constructor.
		bz.m_iGameMaxTime = m_iLevelTime;
		
		LoadExtraXML(m_Resources, m_XmlID);

		bz.addGameEventListener(this);
	}
	
	public void SetupGameLoading () {
		super.SetupGameLoading();
		TaterView.g_bUseNetwork = false;
	}
}
