/*
 * Runs a throwing mini-level in which each missile or grenade that passes a special area knocks
 * points off a 1000-point target, while one that explodes without scoring adds a small penalty
 * back. SetupGame registers the object as a listener on the Breedz game. Every event then goes
 * through EventOccurred, which first handles the shared outcomes (damage, time expiry, game over,
 * advancing after the big text is clicked) and then routes the event to StartGame or ThrowHole
 * according to m_iStep. StartGame moves the step to THROW on GAME_STARTED, so later events reach
 * the scoring code. Frame draws the remaining target each frame.
 */
package lanbeto.gamemode;

import android.content.res.Resources;
import android.graphics.Color;

import com.VallaLio.R;
import com.VallaLio.TaterIni;
import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.Granada;
import lanbeto.breedz.Misil;
import lanbeto.breedz.Proyectil;

import support.graphics.point;

import system.sprite.Sprite;

public class Basket extends LevelAbstract{

	/**
	 * Step value that makes EventOccurred send events to ThrowHole; ThrowHole(null) sets it at
	 * game start.
	 */
	public static final int THROW = 1;

	
	
	public Basket(Resources res,int xmlID){
		CFG_LEVEL_MAX = "int 10h";		
		CFG_LEVEL_SELECTED = "mov ax,0013h";
		CFG_LEVEL_STATS = "lb";
		setXMLConfig(res, xmlID);
		// Remaining points to clear: scoring subtracts from it, misses add to it, and the level
		// ends once it reaches zero. m_iLevelTime is copied into bz.m_iGameMaxTime by SetupGame.
		m_iLevelPoints = 1000;
		m_iLevelTime = 250;
	}					

	@Override
	public void StartGame(GameEvent evt){		
		switch (evt.EventID) {
		case GameEvent.GAME_STARTED:			
				bz.WriteMessage(15000,R.string.grenade_intro,"Put your grenades throw the holes");				
				// A null event takes the intro branch of ThrowHole, which switches m_iStep to
				// THROW.
				ThrowHole(null);		
			break;		
		}	
	}	
	
	public void ThrowHole(GameEvent evt){
		if(evt==null){
			m_iStep=THROW;
			bz.WriteMessage(15000,R.string.grenade_intro_2,"Get points for distance");
			bz.WriteMessage(15000,R.string.grenade_intro_3,"and weapon.");
			bz.WriteMessage(15000,-1," ");			
			bz.WriteMessage(15000,R.string.dont_kill_yourself ,"Dont kill yourself!");		
			
		}else{	
			Class objectClass= evt.getSource().getClass();			
			
			switch (evt.EventID) {
			
			case GameEvent.SPECIAL_AREA:
				// Only missiles and grenades score, and m_iSpecial_Helper stores the last area
				// index counted, so the same area is not scored twice in a row for one projectile.
				if (objectClass.equals(Misil.class) || objectClass.equals(Granada.class)){					
					Proyectil p=(Proyectil) evt.getSource();					
					
					// Checks area indexes 1..10 and uses t+1 as the index, so entry 0 of
					// Sprite.m_bSpecial is never read.
					for (int t =0; t<10;t++){
						if (Sprite.m_bSpecial[t+1]!=0 && p.m_iSpecial_Helper!=t+1){
													
							// Hides the arrow that Frame draws as soon as any area is scored.
							m_bDrawArrow=false;
							p.m_iSpecial_Helper=t+1;
							int distance=p.m_iTotalDistance;
							// Integer math, for example area 3 at distance 600 gives 3*600/10 =
							// 180; then x2 for t = 2, x2 for distance over 500 and, for a missile,
							// x2 for over 300 gives 1440, which clears a fresh 1000 target.
							int Puntos=(t+1)*distance/10;							
							
							println(" distance="+p.m_iTotalDistance);
							
							// A base of 10 or less only shows "too close" and subtracts nothing,
							// but the area is already recorded in m_iSpecial_Helper.
							if(Puntos>10){
							// The index multiplier is t, so the first area gets none and the
							// second is multiplied by 1.
							if(t>0){
								bz.PointsEffect(new point(Sprite.g_posSpecialValue.x-30,Sprite.g_posSpecialValue.y-30,Color.YELLOW),  (t)+"x", 3);
								Puntos*=t;
							}
							// The distance bonuses exclude each other: over 800 gives 4x, and
							// 501..800 gives 2x.
							if(distance>800
									){
								bz.PointsEffect(new point(Sprite.g_posSpecialValue.x,Sprite.g_posSpecialValue.y+30,Color.YELLOW  ),"4x", 1);
								Puntos*=4;
							}else if(distance>500){
								bz.PointsEffect(new point(Sprite.g_posSpecialValue.x,Sprite.g_posSpecialValue.y+30,0xFF0000FF  ),"2x", 1);
								Puntos*=2;							
							}
							if(objectClass.equals(Misil.class)	){							
								if(distance>300){
									bz.PointsEffect(new point(Sprite.g_posSpecialValue.x,Sprite.g_posSpecialValue.y+30,Color.WHITE  ),"2x", 1);
									Puntos*=2;
								}
								
							}
														
							bz.PointsEffect(new point(Sprite.g_posSpecialValue.x,Sprite.g_posSpecialValue.y,Color.BLUE  ), Puntos+" points", 5);
							Breedz.SoundPlay(6);
							m_iLevelPoints-=Puntos;
							
							// Clamped so the counter drawn by Frame never shows a negative
							// remainder before the level is marked done.
							if(m_iLevelPoints<=0){										
								m_iLevelPoints=0;
								bz.println(" level finished ");
								LevelDone();									
								bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_level_finished,"level finished",true);
								
							}										
							
							}else{
								bz.PointsEffect(new point(Sprite.g_posSpecialValue.x,Sprite.g_posSpecialValue.y,Color.WHITE),  "too close");								
							}
							
						}						
					}
				}				
				break;	
			case GameEvent.EXPLOSION:
				if (objectClass.equals(Misil.class) || objectClass.equals(Granada.class)){					
					Proyectil p=(Proyectil) evt.getSource();
					// projectile that scored no hole: penalty depends on the weapon
					if (p.m_iSpecial_Helper<=0){
					int TotalPuntos=0;
					if(objectClass.equals(Misil.class)){
						TotalPuntos=10;
					}else if(objectClass.equals(Granada.class)){
						TotalPuntos=5;
					}
					// Only projectiles that never scored reach here (helper 0 or less); the
					// penalty raises the remaining target and shows in red at the projectile's map
					// position.
					m_iLevelPoints+=TotalPuntos;
					bz.PointsEffect(new point((int)p.MapPosX,(int)p.MapPosY,Color.RED), "-"+TotalPuntos,10);
					}				
				}				
				break;
			}			
		}
		
	}
	
	@Override
	public void EventOccurred(GameEvent evt) {	
		m_iLastEvent = evt.EventID;
		switch (evt.EventID) {
		case GameEvent.DAMAGE:
			
			bz.WriteMessage(2000,
							R.string.player_damage,"Careful!!!");
					
			break;
		case GameEvent.TIME_LIMIT_EXPIRED:
			bz.g_bGameOver = true;
			bz.ClearMessages();
			bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_time_expired,"time expired",true);
			break;
		case GameEvent.CLICKED_BIG_TEXT://cargar siguiente nivel
			// After a game over the level restarts. After a pass the next basket level,
			// m_iLevel+1, is looked up; a null result means none is left, so the last-level flag
			// is set and the game quits.
			if (bz.g_bGameOver ) {
				Breedz.LevelRestart();
				break;
			} else if (bz.g_bLevelPassed) {
				println(" LEVEL DONE ");
				TaterIni.GameMode = TaterMenu.getBasketLevel(m_iLevel+1);
				if (TaterIni.GameMode != null) {
					Breedz.LevelNext();		
				} else {
					println(" FINISHED ");
					TaterMenu.g_iLastLevelFinished =1;
					Breedz.QuitGame();
				}
				
			}
			break;		
		case GameEvent.TEAM_DIE:
			bz.ClearMessages();			
			bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_gameover,"game over",true);
		break;		
		}		
		// The step dispatch runs for every event after the shared cases above and holds bz's
		// monitor while the handler runs.
		synchronized(bz){		
			switch (m_iStep) {
			case START:
				StartGame(evt);
				break;
			case THROW:
				ThrowHole(evt);
				break;			
			}		
		}		
	}

	@Override
	public void Frame(Sprite sFase,int PosX,int PosY){		
		// The point text is drawn before canvas_save and canvas_scale, so the only thing drawn
		// after scaling is the arrow, at its map position offset by PosX and PosY.
		sFase.canvas_restore();
		
		String s = ""+m_iLevelPoints;		
		// The remaining target is drawn at x 0, one font height above the bottom edge of the
		// frame.
		Breedz.MyMenuFontBlack.drawDirectly(sFase, s, 0, bz.m_FrameSizeY-Breedz.MyMenuFontBlack.FontHeight,false); 
		
		sFase.canvas_save();
		sFase.canvas_scale();
		if(m_bDrawArrow){
			bz.displayArrow(sFase, m_iArrowType, m_ArrowMapPos.x+PosX, m_ArrowMapPos.y+PosY,0);		
		}
	}	
	@Override
	public void SetupGame(Breedz myGame) {
		// bz must be set before the listener is registered, because every handler writes through
		// it; registration comes last, after the extra XML is loaded.
		bz = myGame;		
		bz.m_bDisableGameMessages=true;
		bz.m_bShowTime=true;
		bz.m_iGameMaxTime = m_iLevelTime;
		LoadExtraXML(m_Resources, m_XmlID);
		bz.addGameEventListener(this);		
	}	
	@Override
	public void SetupGameLoading() {
		super.SetupGameLoading();
		TaterView.g_bUseNetwork = false;		
	}	
	
}
