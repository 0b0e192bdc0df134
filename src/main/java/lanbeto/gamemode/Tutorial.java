/*
 * Runs the scripted tutorial level as a state machine driven by game events. SetupGameLoading sets
 * static level settings, and SetupGame keeps the Breedz instance and registers this object as its
 * event listener. EventOccurred first handles the events shared by all steps, then passes the
 * event to the handler for the current m_iStep. Each step method called with null enters its step:
 * it sets m_iStep, rewrites the messages and big text, places the guide arrow and usually arms a
 * repeat timer. Called with an event, it reacts and advances by calling the next step with null.
 * Frame draws the arrow that the step methods set up.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.Effects;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.GameEventListener;
import lanbeto.breedz.Granada;
import lanbeto.breedz.Keko;
import lanbeto.breedz.Mapa;
import lanbeto.breedz.Misil;

import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

/**
 * Every step method dereferences bz, so this object must not get events before SetupGame has
 * stored the game.
 */
public class Tutorial implements GameEventListener
{
	/**
	 * The arrow fields are written together by the setArrow methods and read by Frame, and
	 * m_bMapRelative decides whether m_ArrowMapPos is in map or screen coordinates.
	 */
	boolean	m_bDrawArrow = false;//por defecto no dibuja la flecha
	/**
	 * Takes the values 0 to 3 from the setters; the same type must be used for ArrowWidth and
	 * ArrowHeight as for displayArrow, or the centering arithmetic measures a different sprite
	 * than the one drawn.
	 */
	int		m_iArrowType;
	Punto	m_ArrowMapPos = new Punto();//posicion en el mapa
	boolean m_bMapRelative = false;//por defecto al mapa
	
	/**
	 * Null until SetupGame runs.
	 */
	Breedz bz = null;
	
	/*
	0 Seleccionar Jugador
	1 Mover
	2 Apuntar
	3 Disparar
	4 Seleccionar granada
	5 Seleccionar Misil
	6 seccionar teleport
	7 saltar
	8 Mover vision
	9 disparar por el agujero
	10 centrar mapa
	11 salir
	*/
	public int m_iStep = 0;
	
	/**
	 * Step numbers stored in m_iStep and passed as timer ids; m_iStep starts at 0, so the tutorial
	 * begins at SELECT_PLAYER.
	 */
	public static final int SELECT_PLAYER	= 0;
	public static final int WALK			= 1;
	public static final int AIM				= 2;
	public static final int FIRE			= 3;
	public static final int SELECT_GRENADE	= 4;
	public static final int SELECT_MISSILE	= 5;
	public static final int SELECT_TELEPORT = 6;
	public static final int JUMP			= 7;
	public static final int DRAGMAP 		= 8;
	public static final int THROW_HOLE		= 9;
	public static final int MAPCENTER		= 10;
	public static final int EXIT			= 11;
	
	/**
	 * Message duration for instructions; the 10000 that the select step pairs with ten seconds
	 * puts this at 300 seconds, long enough to outlast the 5000 repeat timers.
	 */
	public static final int MessageTime = 300000;
	/**
	 * Set to 1 once the teleport is selected, which stops the teleport step's timer from
	 * re-entering it and overwriting the platform instructions.
	 */
	int iSubStep = 0;
	
	
	//valor del ultimo mensaje aleatorio
	int iValue = 0;
	
	public Tutorial()
	{
		
	}
	
	/**
	 * Writes static level settings: one player character with five team lives, no AI, no network,
	 * physics off and night mode.
	 */
	@Override
	public void SetupGameLoading() 
	{
		Breedz.g_bUsePhysics =  false;
		
		
		TaterView.g_iMAP_LEVEL = R.drawable.scn_tutorial1;
		TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonoche;
		TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonoche;
		
		TaterView.g_iNUM_KEKOS = 1;
		
		
		TaterView.g_iNUM_TEAM_LIVES = 5;
		TaterView.g_iNUM_TEAM_AI_LIVES = 0;
		
		
		TaterView.g_iNUM_AI_KEKOS = 0;
		TaterView.g_iNUM_AI_TEAMS = 0;
		
		TaterView.g_iKEKO_GRAPHICS_ID = R.drawable.keko1;
		TaterView.g_nKeko = 1;
		
		TaterView.g_bUseNetwork = false;
		
		
		// Recorded once per level start; each later step records its own name only when it is
		// entered for the first time.
		TaterMenu.trackgame("tutorial_start");
		
		
		Breedz.g_bDaylight = false;
	}
	
	/**
	 * Holds the last event id seen by EventOccurred; Walk and Aim set it back to -1 when entered.
	 */
	int m_iLastEvent = -1;



	@Override
	public int getXmlID()
	{
		return 0;
	}
	

	/**
	 * Keeps the game, turns off its own messages so only tutorial text shows, and registers for
	 * events; from then on EventOccurred drives every step.
	 */
	@Override
	public void SetupGame(Breedz myGame) 
	{
		bz = myGame;
		bz.m_bDisableGameMessages = true;
		
		// Game messages stay off until Exit turns them back on.
		bz.g_fTEXT_ZOOM_SCALE = 0.7f;
		
		// The keko circle keeps looping until SelectTeleport turns the loop off.
		Breedz.m_bLoopKekoCircle = true;

		bz.addGameEventListener(this);
	}
	
	
	//selecciona el jugador
	public void SelectPlayer(GameEvent e)
	{
		// Every step method uses the same convention: a null event means enter or repeat the step,
		// and a non-null event is a reaction.
		if (e == null)
		{
			bz.ClearMessages();
			bz.WriteMessage(10000,R.string.learning				,"We are going to learn");
			bz.WriteMessage(10000,R.string.mechanics				,"The basic mechanics of this game");
			bz.WriteMessage(10000,R.string.command_click_on_player,"click on your character to start");
			
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_select, "select", false);
			
			// Timer id is the step number, so a TIMER event only repeats a step while m_iStep
			// still equals that value.
			bz.setTimerEvent(m_iStep, 10000);//10 segundos para esperar y que se lea el mensaje
			
			//ocultar botones que no aprendemos en este paso
			bz.ButtonList[Breedz.BOTON_GRANADA].bHidden 	= true;
			// Hidden until their step: teleport in SelectTeleport, jump in Jump, map in MapVision.
			bz.ButtonList[Breedz.BOTON_MISIL].bHidden		= true;
			bz.ButtonList[Breedz.BOTON_MAP].bHidden		= true;
			bz.ButtonList[Breedz.BOTON_TELEPORT].bHidden	= true;
			bz.ButtonList[Breedz.BOTON_SALTO].bHidden		= true;
		}
		else switch (e.EventID)
		{
			case GameEvent.GAME_STARTED:
				// Game start re-enters the step, so the welcome text and timer are set even before
				// any timer fires.
				SelectPlayer(null);//reiniciar metodo
			break;
			
			case GameEvent.SELECTED_PLAYER:
				Walk(null);
			break;
			
			case GameEvent.TIMER:
				// A timer armed by another step carries a different value and is ignored here.
				if(e.iValue == m_iStep) SelectPlayer(null);//releer mensaje
			break;
		}
	}


	public void Walk(GameEvent e)
	{
		if (e == null)
		{
			// The check comes before m_iStep changes, so timer repeats of this step are not
			// recorded again.
			if(m_iStep != WALK)TaterMenu.trackgame("tutorial_walk");
			m_iStep = WALK;//ahora estamos mirando este paso
			
			// Entering the step clears the last event id.
			m_iLastEvent = -1;
			bz.ClearMessages();
			bz.WriteMessage(MessageTime,R.string.command_click_on_area1,"click in an empty area");
			bz.WriteMessage(MessageTime,R.string.command_click_on_area2,"or tilt the phone to walk");

			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_walk, "walk", false);

			// Five seconds with no movement re-enters Walk, which clears and rewrites the same
			// instructions and arms the timer again, so they repeat until a MOVE event.
			bz.setTimerEvent(m_iStep, 5000);//repetir si no se ha movido
		}
		else switch (e.EventID)
		{
			case GameEvent.MOVE:
				Aim(null);
			break;
			
			// Aiming before walking keeps the player in this step with a short warning.
			case GameEvent.AIM:
				//avisar
				bz.ClearMessages();
				bz.WriteMessage( 2000 , R.string.careful,"Careful!");
				bz.WriteMessage( 2000 , R.string.try_again,"Try again");
			break;
			
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)Walk(null);
			break;
		}
	}


	public void Aim(GameEvent e)
	{
		if (e == null)
		{
			if(m_iStep != AIM) TaterMenu.trackgame("tutorial_aim");
			// Both circle flags are set on entry, so the aiming circle and its cancel area show
			// from this step on.
			Breedz.m_bShowKekoCircle = true;
			Breedz.m_bShowCancelKekoCircle = true;
			m_iStep = AIM;//ahora estamos mirando este paso
			
			m_iLastEvent = -1;
			bz.ClearMessages();
			bz.WriteMessage(  1000 ,R.string.very_good_1,"Very good!");
			bz.WriteMessage(MessageTime,R.string.learning				,"We are going to learn");
			bz.WriteMessage(MessageTime,R.string.use_weapons_1,"to use weapons drag inside ");
			bz.WriteMessage(MessageTime,R.string.use_weapons_2,"the red area release ");
			bz.WriteMessage(MessageTime,R.string.use_weapons_3,"on the white to cancel");
			
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_aim, "aim", false);
			
			bz.setTimerEvent(m_iStep, 5000);
		}
		else switch (e.EventID)
		{
			
			// The first AIM event already counts as progress, so the player is moved to Fire
			// before releasing.
			case GameEvent.AIM:
				//al primer toque que no este sobre el jugador seleccionado lo mandamos aqui ya que tenemos kekocircle
				Fire(null);
			break;
			
			case GameEvent.FIRECANCEL:
				//ha cancelado el disparo
				bz.ClearMessages();
				bz.WriteMessage(  1000 ,R.string.chicken,"Chicken!");
				bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_fire, "fire", false);
				
			break;
			
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)Aim(null);
			break;
		}		
	}






	//le decimos que dispare
	public void Fire(GameEvent e)
	{
		if (e == null)
		{
			// Fire can also be re-entered by its own timer, and the circle flags are set again
			// each time.
			if(m_iStep != FIRE) TaterMenu.trackgame("tutorial_fire");
			m_iStep = FIRE;//ahora estamos mirando este paso
			
			Breedz.m_bShowKekoCircle = true;
			Breedz.m_bShowCancelKekoCircle = true;
			
			bz.ClearMessages();
			bz.WriteMessage(  1000 ,R.string.very_good_3,"Great!");
			bz.WriteMessage(MessageTime,R.string.command_aim_1,"Move your finger to Aim");
			bz.WriteMessage(MessageTime,R.string.command_aim_2,"look at the energy bar");
			bz.WriteMessage(MessageTime,R.string.command_aim_3,"and release to fire your weapon");
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_fire, "fire", false);
			
			bz.setTimerEvent(m_iStep, 5000);//bastante tiempo corto, el jugador podria hacer click
		}
		else switch (e.EventID)
		{
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)Fire(null);
			break;
			
			// Which weapon step follows depends on the selected weapon; each of those steps
			// preselects the other weapon, so the player must switch to get through.
			case GameEvent.FIREWEAPON:
				//ir al siguiente paso segun el arma seleccionada
				if (bz.MyWeapon == Breedz.ARMA_MISIL)
				{
					SelectGrenade(null);
				}
				else
				{
					SelectMissile(null);
				}
			break;
			
			case GameEvent.FIRECANCEL:
				//ha cancelado, que lo intente otra vez
				bz.ClearMessages();
				bz.WriteMessage(MessageTime ,R.string.try_again,"Try again");
				bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_fire, "fire", false);
				
			break;
			
		}		
	}

	/**
	 * Centers an arrow of type 1 above the grenade button in screen coordinates. Example: PosX 20,
	 * Width 80, arrow width 40 gives x = 20 + 40 - 20 = 40; PosY 400, arrow height 30 gives y =
	 * 370.
	 */
	public void setArrowTopGranade()
	{
		//flecha arriba del boton de granada
		m_bMapRelative = false;//dibujado relativo
		m_bDrawArrow = true;//quiere que en las coordenadas hor y ver dibujemos la flecha
		m_iArrowType = 1;
		
		m_ArrowMapPos.x = bz.ButtonList[Breedz.BOTON_GRANADA].PosX+bz.ButtonList[Breedz.BOTON_GRANADA].Width/2 - bz.ArrowWidth(1)/2;
		m_ArrowMapPos.y = bz.ButtonList[Breedz.BOTON_GRANADA].PosY - bz.ArrowHeight(1);
	}
	

	/**
	 * Waits for a shot with the grenade; this step arms no timer of its own on entry.
	 */
	public void SelectGrenade(GameEvent e)
	{
		if (e == null)
		{
			if(m_iStep != SELECT_GRENADE) TaterMenu.trackgame("tutorial_grenade");
			
			setArrowTopGranade();
			
			m_iStep = SELECT_GRENADE;//ahora estamos mirando este paso
	
			bz.ClearMessages();
			// Preselects ARMA_MISIL, so the FIREWEAPON case below only advances after the player
			// has switched to ARMA_GRANADA.
			bz.SelectWeapon(Breedz.ARMA_MISIL);
			bz.WriteMessage(MessageTime,R.string.select_grenade_1,"Now select the grenade");
			bz.WriteMessage(MessageTime,R.string.select_grenade_2,"It is a button on the left side");
			
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_hand_grenade, "hand grenade", false);
			
			// A copy is shifted, so the highlight sits 100 pixels right of the arrow without
			// moving the arrow.
			Punto p2 = new Punto(m_ArrowMapPos);
    		p2.x+=100;//lo ponemos mas a la derecha
            AttentionPlease(p2,bz.getLocalisedText(R.string.big_hand_grenade));
		}
		else switch (e.EventID)
		{
			case GameEvent.FIREWEAPON:
				if (bz.MyWeapon == Breedz.ARMA_GRANADA)
				{
					SelectMissile(null);//le decimos que coja misil
				}
			break;
			
			// Selecting the weapon only removes the arrow; the step ends on firing.
			case GameEvent.SELECTED_GRENADE:
				bz.ClearMessages();
				bz.WriteMessage(MessageTime,R.string.fire,"Fire!");
				bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_fire, "fire", false);
				m_bDrawArrow = false;
			break;

			case GameEvent.TIMER:
				//no has seleccionado
				if(e.iValue == m_iStep)SelectGrenade(null);
			break;
		}		
	}

	//decir que seleccione misil
	public void SelectMissile(GameEvent e)
	{
		if (e == null)
		{
			if(m_iStep != SELECT_MISSILE) TaterMenu.trackgame("tutorial_missile");
			
			setArrowTopGranade();
			
			m_iStep = SELECT_MISSILE;//ahora estamos mirando este paso
			// Preselects ARMA_GRANADA, the reverse of SelectGrenade, so the player has to press
			// the weapon button again.
			bz.SelectWeapon(Breedz.ARMA_GRANADA);
			
			bz.ClearMessages();
			bz.WriteMessage( 1000, R.string.very_good_2,"Well done.");
			bz.WriteMessage(MessageTime,R.string.select_missile_1,"Now select the missile");
			bz.WriteMessage(MessageTime,R.string.select_missile_2,"press again the same button");
			
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_missile, "missile", false);
			
			Punto p2 = new Punto(m_ArrowMapPos);
    		p2.x+=50;//lo ponemos mas a la derecha
            AttentionPlease(p2,bz.getLocalisedText(R.string.big_missile));
		}
		else switch (e.EventID)
		{
			case GameEvent.FIREWEAPON:
				// Firing with the wrong weapon re-enters the step, which selects ARMA_GRANADA
				// again and repeats the text.
				if (bz.MyWeapon != Breedz.ARMA_MISIL)
				{
					SelectMissile(null);
				}
				else
				{
					//pasar al teleport
					SelectTeleport(null);
				}
			break;
			
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)SelectMissile(null);
			break;
			
			case GameEvent.SELECTED_MISSILE:
				bz.ClearMessages();
				bz.WriteMessage(MessageTime,R.string.fire_exclamation,"Great!, Fire it");
				bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_fire, "fire", false);
				m_bDrawArrow = false;
			break;
			
		}		
	}

	/**
	 * In landscape, places an arrow of type 2 just right of the teleport button, vertically
	 * centered: PosY 300, Height 60, arrow height 20 gives y = 300 + 30 - 10 = 320. In portrait it
	 * centers a type 1 arrow above the button, as the grenade arrow does.
	 */
	public void setArrowTopTeleport()
	{
		m_bMapRelative = false;
		m_bDrawArrow = true;
		
		if(Breedz.m_bLandscape)//ladscape
		{
			m_iArrowType = 2;
			m_ArrowMapPos.x = bz.ButtonList[Breedz.BOTON_TELEPORT].PosX + bz.ButtonList[Breedz.BOTON_TELEPORT].Width;
			m_ArrowMapPos.y = bz.ButtonList[Breedz.BOTON_TELEPORT].PosY + bz.ButtonList[Breedz.BOTON_TELEPORT].Height/2 - bz.ArrowHeight(2)/2;
		}else{//portrait
			m_iArrowType = 1;
			m_ArrowMapPos.x = bz.ButtonList[Breedz.BOTON_TELEPORT].PosX + bz.ButtonList[Breedz.BOTON_TELEPORT].Width/2 - bz.ArrowWidth(1)/2;
			m_ArrowMapPos.y = bz.ButtonList[Breedz.BOTON_TELEPORT].PosY - bz.ArrowHeight(1);
		}
	}

	/**
	 * Map coordinates: the arrow follows the map's scroll, at half the map width and 50 down.
	 */
	public void setArrowTopPlatform()
	{
		//plataforma
		m_bMapRelative = true;//relativo al mapa
		m_bDrawArrow = true;
		m_iArrowType = 1;
		m_ArrowMapPos.x = bz.MiMapa.MapSizeX/2;
		m_ArrowMapPos.y = 50;
	}
	
    /**
     * Adds a click effect and a text effect at the same spot, both with scaling turned off; only
     * the text effect gets bAbsolute.
     */
    public void AttentionPlease(Punto pt,String text)
    {
		//ponemos uno brillante y fijo para que sea obvio lo que tiene que hacer
		point p = new point(pt,-1);
		Effects.effect f = bz.ClickEffect(p);
		f.bScale = false;
		f = bz.PointsEffect(p,text,1);
		f.bScale = false;
		f.bAbsolute = true;
    }

	
	
	public void SelectTeleport(GameEvent e)
	{
		if (e == null)
		{
			if(m_iStep != SELECT_TELEPORT) TaterMenu.trackgame("tutorial_teleport");
			// The circle stops looping from here on.
			Breedz.m_bLoopKekoCircle = false;
			setArrowTopTeleport();
			
			m_iStep = SELECT_TELEPORT;//ahora estamos mirando este paso
			
			bz.ButtonList[Breedz.BOTON_TELEPORT].bHidden = false;//lo mostramos
			
			bz.ClearMessages();
			bz.WriteMessage(  1000 ,R.string.very_good_2,"Well done.");
			bz.WriteMessage(MessageTime,R.string.use_teleport_1,"You can teleport to places");
			bz.WriteMessage(MessageTime,R.string.use_teleport_2,"once every 5 seconds");
			
			bz.WriteMessage(MessageTime,R.string.use_teleport_3,"select the teleport below ");
			bz.WriteMessage(MessageTime,R.string.use_teleport_4,"the weapon button ");
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_select_teleport, "select teleport", false);
			bz.setTimerEvent(m_iStep, 5000);//repetir si no ha seleccionado
			
			Punto p2 = new Punto(m_ArrowMapPos);
    		p2.x+=50;//lo ponemos mas a la derecha
            AttentionPlease(p2,bz.getLocalisedText(R.string.big_teleport));
		}
		else switch (e.EventID)
		{
			// Firing in this step only adds a joke line after the instructions; it neither clears
			// them nor advances.
			case GameEvent.FIREWEAPON:
				bz.WriteMessage(MessageTime,R.string.random_1,"Look behind you,");
				bz.WriteMessage(MessageTime,R.string.random_2,"a three-headed monkey!");
			break;
			
			case GameEvent.TIMER:
				// Repeats only before the teleport is chosen; once iSubStep is 1, the platform
				// text set below stays on screen.
				if(e.iValue == m_iStep && iSubStep == 0)SelectTeleport(null);
			break;
			
			//ha seleccionado el teleport
			case GameEvent.SELECTED_TELEPORT:
				iSubStep = 1;
				bz.ClearMessages();
				bz.WriteMessage(  1000 ,R.string.very_good_4,"Good.");
				bz.WriteMessage(MessageTime,R.string.use_teleport_5,"Teleport to the platform, ");
				bz.WriteMessage(MessageTime,R.string.use_teleport_6,"in the middle of the level.");
				
				// The arrow switches from the button to the platform, in map coordinates.
				setArrowTopPlatform();
				
				bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_teleport, "teleport", false);
				
			break;
			
			//teleportado
			case GameEvent.TELEPORT:
				bz.WriteMessage( 1000, R.string.teleportation_done,"Teleported");
			break;
			
			//disparado alguna cosa
			case GameEvent.SPECIAL_AREA:
				
				// Only a Keko reaching the platform area advances; exact class equality means a
				// subclass of Keko would not match.
				if(e.iValue == Mapa.SPECIAL_PLATFORM)
				{
					Class c = e.getSource().getClass();
					if (c.equals(Keko.class))
					{
						//asumimos que ha tocado el teleport, pasar al siguiente paso
						Jump(null);
					}
				}
			break;


		}
		
	}


	/**
	 * In landscape, puts a type 3 arrow just left of the given button: PosX 500 and arrow width 40
	 * give x = 460. In portrait it centers a type 1 arrow above the button.
	 */
	public void setArrowLeftButton(int iID)
	{
		m_bMapRelative = false;//dibujado relativo
		m_bDrawArrow = true;//quiere que en las coordenadas hor y ver dibujemos la flecha
		
		if(Breedz.m_bLandscape)
		{
			m_iArrowType = 3;
			
			m_ArrowMapPos.x = bz.ButtonList[iID].PosX - bz.ArrowWidth(3);
			m_ArrowMapPos.y = bz.ButtonList[iID].PosY + bz.ButtonList[iID].Height/2 - bz.ArrowHeight(3)/2;
		}else{
			m_iArrowType = 1;
			m_ArrowMapPos.x = bz.ButtonList[iID].PosX + bz.ButtonList[iID].Width/2 - bz.ArrowWidth(1)/2;
			m_ArrowMapPos.y = bz.ButtonList[iID].PosY - bz.ArrowHeight(1);
		}
	}
	
	public void Jump(GameEvent e)
	{
		if (e == null)
		{
			if(m_iStep != JUMP) TaterMenu.trackgame("tutorial_jump");
			setArrowLeftButton(Breedz.BOTON_SALTO);
			
			// The jump button is shown here for the first time, in the same step that points at
			// it.
			bz.ButtonList[Breedz.BOTON_SALTO].bHidden = false;//lo mostramos
			
			m_iStep = JUMP;//ahora estamos mirando este paso
			
			bz.ClearMessages();
			bz.WriteMessage(  1000 ,R.string.very_good_2,"Great!.");			
			bz.WriteMessage(MessageTime,R.string.use_jump_1,"You can jump by pressing");
			bz.WriteMessage(MessageTime,R.string.use_jump_2,"the jump button at the");
			// This line passes -1 as the string id together with its literal text.
			bz.WriteMessage(MessageTime,-1,"bottom right");
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_jump, "jump", false);
			bz.setTimerEvent(m_iStep, 5000);//repetir si no ha seleccionado
			
			// The highlight is moved 10 pixels left of the arrow.
			Punto p2 = new Punto(m_ArrowMapPos);
    		p2.x-=10;//lo ponemos mas a la izquierda
            AttentionPlease(p2,bz.getLocalisedText(R.string.big_jump));
		}
		else switch (e.EventID)
		{
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)Jump(null);
			break;
			
			//ha saltado
			case GameEvent.JUMP:
				ThrowHole(null);
			break;
			
		}		

	}
	
	/**
	 * Type 0 arrow in map coordinates at half the map width and 10 down.
	 */
	public void setArrowTopThrow()
	{
		//arriba del todo, plataforma
		m_bMapRelative = true;
		m_bDrawArrow = true;
		m_iArrowType = 0;
		m_ArrowMapPos.x = bz.MiMapa.MapSizeX/2;
		m_ArrowMapPos.y = 10;
	}
	
	public void ThrowHole(GameEvent e)
	{
		if (e == null)
		{
			if(m_iStep != THROW_HOLE) TaterMenu.trackgame("tutorial_hole");
			setArrowTopThrow();
			
			m_iStep = THROW_HOLE;//ahora estamos mirando este paso
			
			bz.ClearMessages();
			bz.WriteMessage(MessageTime,R.string.hole_shoot_1,"Now, something difficult.");
			bz.WriteMessage(MessageTime,R.string.hole_shoot_2,"Shoot throw the hole");
			bz.WriteMessage(MessageTime,R.string.hole_shoot_3,"at the top of the level");
			
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_throw, "throw", false);
			
			bz.setTimerEvent(m_iStep, 5000);//repetir si no ha seleccionado
		}
		else switch (e.EventID)
		{
			// Projectile hits and the player's own area hits are split by exact source class;
			// Misil and Granada are the only projectile classes checked.
			case GameEvent.SPECIAL_AREA:
				Class c = e.getSource().getClass();
				if (c.equals(Misil.class) || c.equals(Granada.class))
				{
					//a ha llegado el disparo
					switch(e.iValue)
					{
						// Value 1 from a projectile is the only case that advances; it first hides
						// the arrow and blanks the big text.
						case 1:
							bz.ClearMessages();
							bz.WriteMessage(MessageTime,R.string.very_good_5,"Well done!, you are the man!");
							m_bDrawArrow = false;
							bz.setBigText(Breedz.MyMenuFontBlack, -1, null, false);
							MapVision(null);//pasar al siguiente
						break;

						// Hitting steel gives a short warning and keeps the step.
						case Mapa.SPECIAL_STEEL:
							bz.ClearMessages();
							bz.WriteMessage(1000,R.string.wrong_place,"Not there!");
						break;

					}
				}
				else
				{
					if (c.equals(Keko.class))
					{
						// The same value 1 from the Keko itself only warns.
						if(e.iValue == 1)//a tirado a si mismo
						{
							bz.WriteMessage(1000,R.string.not_you,"Not yourself!");
						}
					}

				}
			break;//fin shoot
			
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)ThrowHole(null);
			break;
			
		}		
	}
	

	public void MapVision(GameEvent e)
	{
		if (e == null)
		{
			// Entering sets m_iStep to MAPCENTER, so the guard compares with that constant.
			if(m_iStep != MAPCENTER) TaterMenu.trackgame("tutorial_vision");
			bz.ButtonList[Breedz.BOTON_MAP].bHidden = false;//lo mostramos
			
			setArrowLeftButton(Breedz.BOTON_MAP);
			
			m_iStep  = MAPCENTER;
			bz.ClearMessages();
			bz.WriteMessage(MessageTime,R.string.use_mapcentre_1,"This button centers the map");
			bz.WriteMessage(MessageTime,R.string.use_mapcentre_2,"on your selected character");
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_centre, "center", false);			
			
			// The highlight is placed directly at the arrow position, with no offset.
			AttentionPlease(m_ArrowMapPos,bz.getLocalisedText(R.string.big_centre));
			
			bz.setTimerEvent(m_iStep, 5000);//repetir si no ha seleccionado
		}
		else switch (e.EventID)
		{
			case GameEvent.TIMER:
				if(e.iValue == m_iStep)MapVision(null);
			break;
			
			// Using the map view button finishes the tutorial.
			case GameEvent.MAPVISION:
				Exit(null);
			break;
			
			
		}		
	}

	/**
	 * Writes one of ten fixed lines through the game's own message channel, which Exit has turned
	 * back on.
	 */
	public void WriteRandom()
	{
		// Math.random is in [0, 1), so times 10 and truncated gives 0 to 9; 0.73 becomes 7. Every
		// value has a case, so the starting text is always replaced.
		iValue = (int)(Math.random()*10);
		String sMsg = "Hi World!";
		switch(iValue)
		{
			case 0:sMsg = "There is no evidence that Vikings wore horns on their helmets.";break;
			case 1:sMsg = "In ancient Rome, there was no practice of self induced vomiting after meals.";break;
			case 2:sMsg = "Benito Mussolini did not make the trains run on time.";break;
			case 3:sMsg = "Mussels that do not open when cooked may still be safe to eat.";break;
			case 4:sMsg = "When a meteor lands on Earth, it is not usually hot.";break;
			case 5:sMsg = "People do not use only ten percent of their brains.";break;
			case 6:sMsg = "God is not real, get over it.";break;
			case 7:sMsg = "Shaving does not cause hair to grow back thicker or darker.";break;
			case 8:sMsg = "Sugar does not cause hyperactivity in children.";break;
			case 9:sMsg = "A person who is drowning does not wave and call for help.";break;
			
		}
		bz.WriteGameMessage(-1,sMsg);
	}
	
	/**
	 * Final step: it arms no timer, turns game messages back on and sets the feedback flag;
	 * afterward only explosions get a response.
	 */
	public void Exit(GameEvent e)
	{
		if (e == null)
		{
			TaterMenu.trackgame("tutorial_exit");
			m_bDrawArrow = false;
			m_iStep = EXIT;//salir
			
			bz.ClearMessages();
			
			bz.WriteMessage(MessageTime,R.string.level_exit,"Now exit the level");
			bz.WriteMessage(MessageTime,R.string.useful_messages,"You can find useful messages here.");
			bz.WriteMessage(MessageTime,R.string.tron_end_of_line,"END OF LINE.");
			// As at game over, the last argument is true here; EventOccurred restarts or quits
			// when the big text is clicked.
			bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_exit, "exit", true);
			
			bz.m_bDisableGameMessages = false;
			Breedz.g_bASK_FEEDBACK = true;
		}
		else switch (e.EventID)
		{
			case GameEvent.EXPLOSION:
				WriteRandom();
			break;
			
		}		
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void EventOccurred(GameEvent e) 
	{
		// Runs for every event before the shared cases and the step handlers.
		m_iLastEvent = e.EventID;
		
		// These shared cases run before the step dispatch, so a step handler's ClearMessages can
		// remove the damage warning.
		switch (e.EventID)
        {
			
			case GameEvent.DAMAGE:
				bz.WriteMessage( 2000 ,R.string.player_damage,"Careful!!!");
			break;
			
			case GameEvent.TEAM_DIE:
				bz.ClearMessages();
				bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_gameover, "game over", true);				
				bz.WriteMessage(MessageTime,R.string.tutorial_try_again,"Try Again the tutorial");
				bz.WriteMessage(MessageTime,R.string.tutorial_exit,"Press the exit on the top right");
				//repetir o salir
			break;
			
			case GameEvent.CLICKED_BIG_TEXT:
				// One click target does both jobs: restart the level after game over, otherwise
				// quit.
				if(bz.g_bGameOver)Breedz.LevelRestart();
				else Breedz.QuitGame();
				
			break;
        }

        
        //maquina de estados
		synchronized(bz)
		{
			// Runs while holding bz's monitor, so the step handler's changes to messages, buttons
			// and weapon do not interleave with other code locked on the same object. DRAGMAP has
			// no case, so an event in that step does nothing.
			switch (m_iStep)
			{
				case SELECT_PLAYER:
					SelectPlayer(e);
				break;
				
				case WALK:
					Walk(e);
				break;
				
				case AIM:
					Aim(e);
				break;
				
				case FIRE:
					Fire(e);
				break;
				
				case SELECT_GRENADE:
					SelectGrenade(e);
				break;

				case SELECT_MISSILE:
					SelectMissile(e);
				break;
				
				case SELECT_TELEPORT:
					SelectTeleport(e);
				break;
				
				case JUMP:
					Jump(e);
				break;
				
				
				case THROW_HOLE:
					ThrowHole(e);
				break;
				
				case MAPCENTER:
					MapVision(e);
				break;

				case EXIT:
					Exit(e);
				break;
				
			}		
		}
	}

	/**
	 * Called with the map offset. A screen-relative arrow ignores the offset and is drawn on a
	 * restored canvas. A map-relative one is drawn at its map position plus the offset.
	 */
	@Override
	public void Frame(Sprite sFase,int PosX,int PosY)
	{
		if(!m_bMapRelative)
		{
			// Zeroing the offset keeps m_ArrowMapPos as plain screen coordinates.
			PosX = 0;
			PosY = 0;
			// Undoes the map transform for screen drawing; it must stay paired with the save and
			// scale after drawing.
			sFase.canvas_restore();//restaurar canvas para no ser afectado por el mapa
		}
		
		if(m_bDrawArrow)
		{
			// Example: a map-relative arrow at x = 500 with PosX -200 is drawn at 300.
			bz.displayArrow(sFase,m_iArrowType, m_ArrowMapPos.x + PosX, m_ArrowMapPos.y + PosY,0);
		}
		
		if(!m_bMapRelative)
		{
			// Saves and rescales again after drawing the screen arrow, to balance the restore
			// above.
			sFase.canvas_save();//guardar canvas para no ser afectado por el mapa
			sFase.canvas_scale();
			
		}
	}


}
