/*
 * Drives a game character's AI as a finite state machine. currentState is an inner State object:
 * Calculate runs the base frame work and then currentState.Action each tick, and the base-class
 * callbacks are forwarded to currentState.setEvent. A state changes the AI by building its
 * successor from itself and passing it to setState. The usual path runs from Quieto to Patrulla,
 * then Persiguiendo, then Atacando, with Escapando when the enemy is close and a return to
 * Persiguiendo once it is over 100 away. State codes and event codes share one number space and
 * overlap.
 */
package lanbeto.breedz;

import java.util.Vector;

import support.estructuras.Pila;

import system.Punto;
import system.sprite.Sprite;

/**
 * Clase lanbeto/breedz/AI_StateMachine
 * 
 */

public class AI_StateMachine extends AI {

	/**
	 * Several codes share a value: QUIETO and STOP are 0, ATACANDO and ENEMY_DEATH are 3, and
	 * PATRULLA, OCULTO and CLOSER_ENEMY are all 5.
	 */
	static public final int QUIETO 	    = 0;
	static public final int STOP 	    = 0;
	static public final int ESCAPANDO   = 1;
	static public final int PERSIGUIENDO    = 2;
	static public final int ENEMY_DEATH   = 3;
	static public final int PATRULLA    = 5;
	static public final int OCULTO      = 5;

	static public final int ATACANDO    = 3;
	static public final int APUNTANDO   = 4;

	static public final int CLOSEKILL   = 8;
	static public final int CLOSER_ENEMY   = 5;  // Enemy is getting closer
	static public final int ALERTA      = 7;
	// estados provocados por Eventos externos
	static public final int SEPARACION       = 6;

	/**
	 * Event codes passed to setEvent; ENEMY_DEATH and CLOSER_ENEMY, defined above, are also sent
	 * as events.
	 */
	static public final int ENEMY_SPOTTED       = 1;	// Enemigo visto por el proceso fisico
	static public final int ENEMY_VISIBLE       = 2;
	static public final int PATH_BLOCKED        = 4;
	static public final int WALK_FINISHED       = 6;
	static public final int WALK_IMPOSSIBLE       = 7;



	/**
	 * Base state. m_AI is copied from the previous state so the chain keeps its owner; with a null
	 * old state it stays null until setState assigns it. getElapsed measures time since
	 * construction or since the last setStart.
	 */
	public class State {

		public AI_StateMachine m_AI=null;
		public int state;


		public String stateName 				= "State";
		public State(int iState, String strName, State old){
			state = iState;
			stateName = strName;
			if (old!=null)
				m_AI    		= old.m_AI;
			setStart();
		}


		public long getElapsed()	
		{
			long lElapsed = System.currentTimeMillis()-lTimeStart;	
			return lElapsed;
		}

		public void setStart(){
			lTimeStart = System.currentTimeMillis();	
		}

		/**
		 * Field initializers run before the constructor body, so this 0 does not overwrite the
		 * time that setStart records in the constructor.
		 */
		public long lTimeStart	= 0;

		/**
		 * function boolean: Ejecuta las acciones del estado
		 */
		public boolean Action()	
		{			
			// Calculate ignores the return value of Action.
			return true;
		}

		/**
		 * Recibe un evento externo
		 */
		public void  setEvent(int iEvent, boolean bValue, int iValue){

		}


		public void println( String cad ){
			System.out.println( stateName +" : "+cad );

		}


	}


	public class Quieto extends State {

		public long lIdleStart 			= 0;

		public Quieto( State old)			{
			super( QUIETO, "Quieto", old );

		}

		public boolean Action()	{

			// After 60000 ms idle the AI starts patrolling, and any event does the same at once.
			if ( getElapsed() > 60000){
				m_AI.setState( new Patrulla( this ));	
			}

			return true;
		}

		public void setEvent( int iEvent, boolean bValue, int iValue )
		{	
			// ESTADO por defecto. Patruyando
			m_AI.setState( new Patrulla( this ));	
		}
	}

	public class Alerta extends State {

		public long lIdleStart 			= 0;

		public Alerta( State old)			{
			super( ALERTA, "Alerta", old );

		}

		public boolean Action()	{
			return true;
		}

		public void setEvent( int iEvent, boolean bValue, int iValue )
		{	
		}
	}

	public class CloseKill extends State {

		public CloseKill( State old)			{
			super( CLOSEKILL, "CloseKill", old );
		}

		public boolean Action()	
		{
			if ( miKeko.Floating ){
			}

			return true;
		}

		public void setEvent( int iEvent, boolean bValue, int iValue )
		{	

		}
	}

	public class Escapando extends State {

		/**
		 * Makes the jump happen only on the first teleport made by this state instance.
		 */
		int vez=0;
		public Escapando( State old)			{
			super( ESCAPANDO, "Escapando", old );
		}

		public boolean Action()	{


			// Chequear si sigue afectado por Explosion
			if ( Punto.distance(  m_EnemyPosition, miKeko.MapPos ) > 100){
				m_AI.setState( new Persiguiendo( this ));
				return false;
			}

			Punto pTransport = getTransportPosition();
			if ( pTransport!=null ){
				Teleport( pTransport );
				if ( vez==0 ){
					miKeko.Saltar( true );
					vez++;
				}
			}

			return true;
		}

	}




	public class Patrulla extends State {


		public Pila pDireccion = null;
		private Vector<Punto> MyWalkingPath = null;


		public Patrulla( State old)			{

			super( PATRULLA, "Patrulla", old );
		}

		/**
		 * When not walking, picks a target 50 ahead in m_iDirection, a little above the current
		 * position. Example: MapPos (200,300) with direction 1 gives px 250 and py from 270 to
		 * 289.
		 */
		public boolean Action()	
		{

			// Sin posicion en el mapa no hay patrulla
			if ( miKeko.MapPos.x==0 && miKeko.MapPos.y==0 ){
				return true;
			}

			if ( 	!m_AI.m_bWalking
			) { // No hay que andar
				println( "" );

				// Orientado al "front" del enemigo, no es bueno
				// Ademas si no ha sido visto, tiene que ir 
				// hacia la derecha (acercante al "player")
				if ( m_AI.m_iDirection == 0 ){
					m_AI.m_iDirection = 1;	
				}

				// patrulla en el borde de los cuerpos
				int distance = 50;
				int px = miKeko.MapPos.x +  m_AI.m_iDirection * distance;
				int py = miKeko.MapPos.y - 30 + (int) (Math.random()* 20);
				// Keeps the target x from being 0, the value treated above as having no map
				// position.
				if ( px==0 )
					px=30;

				MyWalkingPath = getPath2Point( new Punto( px, py ) );

				if ( MyWalkingPath != null ){
					setWalking( true );	// Anda
				}else{
					// No hay camino posible	
					setBlockedPath( true );
					println( " No se puede andar ahi "+m_AI.m_iDirection );
				}

			}


			// Runs on every tick, whether or not a new path was chosen on this one.
			WalkPath( MyWalkingPath  );

			return true;
		}

		public void setEvent( int iEvent, boolean bValue, int iValue )
		{	
			switch ( iEvent ){

			case ENEMY_SPOTTED:
				println( " ENEMY_SPOTTED " );
				m_AI.setState( new Persiguiendo( this ));	
				break;
			case ENEMY_VISIBLE:
				m_AI.setState( new Persiguiendo( this ));	
				break;

			case PATH_BLOCKED:
				// Flips the patrol direction and drops the path, so the next tick plans a new
				// target the other way.
				if ( bValue ){
					println( " Reverse direction "+m_AI.m_iDirection );
					if ( MyWalkingPath==null ){
						m_AI.setState( new Escapando( this ));
					}
					m_AI.m_iDirection = m_AI.m_iDirection*-1;
					MyWalkingPath = null;

				}
				break;

			case WALK_FINISHED:
				MyWalkingPath = null;
				break;

			}

		}


	}


	public class Persiguiendo extends State {

		public Persiguiendo( State old)			{
			super( PERSIGUIENDO, "Persiguiendo", old );

		}

		/**
		 * Switches to attacking when the path length is between 0 and PERSIGUIENDO_STOP_DISTANCE
		 * exclusive, or after 2000 ms in this state. Otherwise it walks the current path. If the
		 * path cannot be walked, it patrols when the path has under two points and teleports when
		 * it has more.
		 */
		public boolean Action()	
		{
			// enemigo proxmimo	

			if (( 	m_iPathLength>0 &&
					m_iPathLength<PERSIGUIENDO_STOP_DISTANCE ) ||
					getElapsed()>2000)
			{
				m_AI.setState( new Atacando( this ));	
			}else{

				// ¿Puede andar, de verdad?
				boolean isPossibleToWalk = CanIWalkThere( m_PathCurrent );
				if ( isPossibleToWalk ){
					WalkPath( m_PathCurrent );
				}else{
					// Mas lejos de lo que creia
					if (	m_PathCurrent == null ||
							m_PathCurrent.size()<2 ){

						m_AI.setState( new Patrulla( this ));
					}else{
						// Telepaths
						Punto pTransport = getTransportPosition(m_PathCurrent);
						if ( pTransport != null )
							Teleport( pTransport );
					}
				}
			}

			return true;
		}

		public void setEvent( int iEvent, boolean bValue, int iValue )
		{	
		}
	}


	public class Atacando extends State {

		public Atacando( State old)			{
			super( ATACANDO, "Atacando", old );
			setStart();

		}


		boolean bFirstAttack = false;
		/**
		 * The state clock doubles as a shot cooldown: the first shot is immediate, and each later
		 * one needs 2000 ms, because every shot calls setStart. Under 20 away it lobs a grenade
		 * straight at 270 degrees, jumps and flees; under 100 it flees without firing. Otherwise,
		 * if a view collision lies within 60, it moves or teleports instead of shooting; if not,
		 * it jumps and fires a missile.
		 */
		public boolean Disparar()	{

			if (bFirstAttack && getElapsed()<2000)
				return false;
			// 2 segundos para disparar
			setStart();

			bFirstAttack=true;

			int distanceKeko= Punto.distance(  m_EnemyPosition, miKeko.MapPos );

			if ( distanceKeko < 20 ){
				// -------------------------------------------------------------------
				// --------- Muy muy cerca !!!!!!! Prefiere la huida -----------------
				// -------------------------------------------------------------------

				miKeko.Shootin      = true;
				miKeko.Apuntar360(270);
				// Force falls in the range 0.7 to 1.7.
				miKeko.DispararFuerza( true, Math.random()+.7, Breedz.ARMA_GRANADA);
				miKeko.Saltar( true );
				m_AI.setState( new Escapando( this ));
				return false;

			}else if ( distanceKeko < 100 ){
				m_AI.setState( new Escapando( this ));

				return false;

			}else{
				// -------------------------------------------------------------------
				// --------- HAY QUE ESTAR VISIBLE -----------------------------------
				// -------------------------------------------------------------------

				// Si hay colision con los cuerpos, sube un poquito mas
				if ( m_pVisColision != null ){
					if ( Punto.distance( m_pVisColision, miKeko.MapPos ) < 60 )
					{
						// No se puede ver
						WalkPath( m_PathCurrent );
						Punto pTransport = getTransportPosition(m_PathCurrent);

						if ( pTransport != null ){
							Teleport( pTransport );
						}

						return false;
					} else{

						miKeko.Saltar( true );
					}
				}

				// Disparar al angulo del enemigo con algo de dispersion
				int angleEnemy = GetAngle2Enemy() +(int) (-15 + Math.random()*30);

				miKeko.Apuntar360(angleEnemy);
				miKeko.Shootin      = true;
				// Force falls in the range 0.3 to 1.3.
				miKeko.DispararFuerza( true, Math.random()+.3, Breedz.ARMA_MISIL);
			}

			return true;
		}

		public boolean Action()	
		{
			// A missing, dead or doomed enemy ends the attack and returns the AI to patrolling.
			if ( 	miEnemyKeko==null ||
					miEnemyKeko.Status == Keko.MUERTO ||
					miEnemyKeko.MustDie
			){
				m_AI.setState( new Patrulla( this ));
				return false;
			}

			if (	m_iPathLength>0 &&
					m_iPathLength<PERSIGUIENDO_STOP_DISTANCE ){

				Disparar();
				return true;

			}else{
				// tiene que perseguir a lo antiguo.
				m_AI.setState( new Persiguiendo( this ));	
				return false;
			}
		}

		public void setEvent( int iEvent, boolean bValue, int iValue )
		{	
			switch ( iEvent ){
			case ENEMY_DEATH:
				m_AI.setState( new Patrulla( this ));	
				break;
			case ENEMY_VISIBLE:
				if (bValue){
					Disparar();
				}

				break;

			}

		}
	}


	/**
	 * Path-length limit shared by the chase and attack states for deciding between attacking and
	 * chasing.
	 */
	public static int PERSIGUIENDO_STOP_DISTANCE	= 250;

	public static boolean m_bDrawAI					= true;

	public State currentState 		= null;

	public Vector <State> StateStack;



	/**
	 * Starts in Quieto built with no old state, so m_AI must be assigned here.
	 */
	public AI_StateMachine(   ){        //----------CONSTRUCTOR -----------------------
		m_strType = "AI_StateMachine";
		currentState 		= new Quieto( null );
		currentState.m_AI   = this;
	}


	public AI getNew(){
		return new AI_StateMachine();
	}


	// ***************************************************
	// *************** CALLBACKS ************************
	// ***************************************************

	public void setMyEnemyIsDeath(){
		// The event is delivered before the base class updates its own state.
		currentState.setEvent( ENEMY_DEATH , true, 0 );
		super.setMyEnemyIsDeath();

	}

	/**
	 * CLOSER_ENEMY is sent only when the base call reports true, and this method always returns
	 * false whatever happens. Only Quieto reacts to it, because it treats any event as a trigger.
	 */
	public boolean setClosestEnemy( Keko objetivo, int distance )
	{
		if ( super.setClosestEnemy( objetivo, distance )){
			currentState.setEvent( CLOSER_ENEMY , true, distance );		
		}

		return false;

	}




	public boolean setImpossibleWalkPath(    )
	{

		currentState.setEvent( WALK_IMPOSSIBLE , true, -1 );

		return super.setImpossibleWalkPath();

	}



	public boolean setEnemySpotted( boolean bValue )
	{
		if ( super.setEnemySpotted( bValue )){
			currentState.setEvent( ENEMY_SPOTTED , bValue , -1);
		}

		return false;

	}

	public boolean setVisible( boolean bValue )
	{
		if (super.setVisible( bValue )){
			currentState.setEvent( ENEMY_VISIBLE , bValue, -1 );
		}

		return false;
	}

	/**
	 * Unlike most callbacks, the base update runs first and the event is always sent, whatever
	 * bValue is.
	 */
	public boolean setBlockedPath( boolean bValue )
	{

		super.setBlockedPath( bValue );

		currentState.setEvent( PATH_BLOCKED  , bValue, -1 );

		return false;
	}

	public void setFinishedWalking()
	{
		super.setFinishedWalking();

		currentState.setEvent( WALK_FINISHED , true, -1 );


	}






	/**
	 * State changes made inside Action take effect on the next call.
	 */
	public void Calculate(){
		CalculateFrame();
		// ESTADO ES CRITERIO DE ANDAR
		currentState.Action();
	}






	/**
	 * A null state is ignored and returns false; otherwise the new state is attached to this AI.
	 */
	public boolean setState( State newState)
	{
		if ( newState==null)	return false;

		currentState = newState;
		currentState.m_AI=this;

		System.out.println("-----------------------------------");
		System.out.println(" New State:: "+currentState.stateName);
		return true;
	}

	/**
	 * Builds a fresh state with no old state for a code. Because codes overlap, 5 gives Patrulla
	 * and 3 gives Atacando, and any code without a case gives Quieto.
	 */
	public void setState( int State )  
	{        

		m_strType = "AI_StateMachine";
		switch ( State )
		{
		case QUIETO:	currentState = new Quieto( null ); break;
		case ESCAPANDO:	currentState = new Escapando( null );break;
		case PERSIGUIENDO:	currentState = new Persiguiendo( null );break;
		case ATACANDO:  currentState = new Atacando( null );break;
		case PATRULLA:   currentState = new Patrulla( null );break;
		case ALERTA:    currentState = new Alerta( null );break;
		case CLOSEKILL: currentState = new CloseKill( null );break;

		default:
			currentState = new Quieto( null );
		}

		setState( currentState );

	}




	public void Init(){
		super.Init();
	}

	public void draw( Sprite Frame, int Xpos, int Ypos )  
	{        
		super.draw( Frame, Xpos, Ypos);
	}




}
