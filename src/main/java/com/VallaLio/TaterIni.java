/*
 * Runs the game's menu and game screens inside one Activity, and swaps the content view between
 * them. onCreate restores saved settings, goes fullscreen, starts an orientation listener and can
 * create sound players. It then shows the menu, or starts the game at once when a non-network
 * GameMode is set. The menu arrows cycle the level and keko and write the picks into TaterView
 * static fields, which StartGame reads when it builds the game view and configures its thread.
 * Touch listeners and buttons are registered in static registries, and both registries are
 * recycled before each layout swap so the old screen's bitmaps are freed.
 */
package com.VallaLio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEventListener;
import lanbeto.gamemode.NetworkGame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import modplayer.TPlayer;

import system.AccelerometerListener;
import system.AccelerometerManager;
import system.MenuListener;
import system.sprite.Sprite;

public class TaterIni extends Activity implements AccelerometerListener{
	/**
	 * Because this is final and true, every println call prints, prefixed with sTime.
	 */
	public static final boolean debug = true;
	public void println(String cad){if (debug) System.out.println(sTime + cad);}
	public static String sTime = "TATER - Ini     : ";
	public static final int MESSAGE_FEEDBACK = 100;
	/**
	 * Set by setupSingle and reset to false by StartMainMenu, so the single-player menu layout is
	 * chosen only once per setup.
	 */
	public static boolean g_bSingleMode = false;
	private TaterView mTaterView;
	OrientationEventListener myOrientationEventListener;
	/**
	 * onCreate shows the menu when this is null or a NetworkGame, and starts the game directly
	 * otherwise.
	 */
	public static GameEventListener GameMode = null; 
	public static boolean m_bDestroyed = false;
	/**
	 * Next key for mMenuList. It grows with each registration and goes back to 0 in
	 * Recycle_Listeners.
	 */
	static int totalListeners = 0;
	public static HashMap < Integer, ourTouchListener > mMenuList = new HashMap< Integer, ourTouchListener >();
	/**
	 * Points at the most recently created instance, because onCreate overwrites it each time.
	 */
	public static Context CONTEXT = null;

    /**
     * Sets static game settings before the activity is launched. Clearing GameMode sends onCreate
     * down the menu path, and the flag makes that menu the single-player layout.
     */
    public static void setupSingle(){
		g_bSingleMode = true;
		TaterView.g_iMAP_LEVEL = R.drawable.scn001_colors;
		TaterView.g_bUseNetwork = false;
		TaterView.g_iNUM_AI_TEAMS = 2;
		TaterView.g_iNUM_AI_KEKOS = 2;
		TaterView.g_iNUM_KEKOS = 1;
		TaterView.g_iNUM_TEAM_LIVES = 5;
		TaterView.g_iNUM_TEAM_AI_LIVES = 0; 
		GameMode = null;      
    }


    
    public static final int NUM_NIVELES = 5;
    public static final int NUM_KEKO_TYPES = 9;
    /**
     * A message whose what is MESSAGE_FEEDBACK opens the feedback dialog. Any other message is
     * ignored.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_FEEDBACK:
            	showDialog(TaterMenu.DIALOG_FEEDBACK);
            	break;
            default:
            	break;
            }
        }
    };

    /**
     * Maps a keko number to its drawable, and any value outside 2..11 falls back to keko1. Numbers
     * 6 to 8 use the _high variant when Sprite.QUALITY is QUALITY_HIGH, so getKekoID(7) at high
     * quality gives keko7_high. Both 10 and 11 give keko10.
     */
    public static int getKekoID(int iValue){
    	int i = R.drawable.keko1;
		switch (iValue){
		case 2:i = R.drawable.keko2;break;
		case 3:i = R.drawable.keko3;break;
		case 4:i = R.drawable.keko4;break;
		case 5:i = R.drawable.keko5;break;		
		case 6:i = (Sprite.QUALITY == Sprite.QUALITY_HIGH)?R.drawable.keko6_high:R.drawable.keko6;break;
		case 7:i = (Sprite.QUALITY == Sprite.QUALITY_HIGH)?R.drawable.keko7_high:R.drawable.keko7;break;
		case 8:i = (Sprite.QUALITY == Sprite.QUALITY_HIGH)?R.drawable.keko8_high:R.drawable.keko8;break;
		case 9:i = R.drawable.keko9;break;
		case 10:i = R.drawable.keko10;break;
		case 11:i = R.drawable.keko10;break;
		}   
		return i;
    	
    }
    /**
     * Indexed by keko number minus one. SelectAIKeko skips any entry that is still null.
     */
    ourTouchListener KekoList_AI[] = new ourTouchListener[NUM_KEKO_TYPES];
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.option_menu, menu);
    	// The inflated menu is handed to TaterMenu, whose result decides whether the menu is
    	// shown.
    	return TaterMenu.MyMenu.onCreateMenu(menu);
    }
    /**
     * Feedback is handled here and returns true. Every other item goes to TaterMenu, but this
     * method still returns false whatever TaterMenu does.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean res = false; 
    	switch (item.getItemId()) {
    	case R.id.options_feedback:
    		showDialog(TaterMenu.DIALOG_FEEDBACK);
    		res = true;
    		break;
    	default:
    		TaterMenu.MyMenu.onOptionsItemSelected(item);
    	}

    	return res;
    }   
    @Override
    protected Dialog onCreateDialog(int id) {
    	// TaterMenu builds every dialog, including DIALOG_FEEDBACK, which showDialog requests.
    	return TaterMenu.MyMenu.onCreateDialog(this, id);
    }

	/**
	 * The post-increment gives each registration a fresh key, 0, 1, 2 and so on, so the same
	 * listener registered twice is stored twice.
	 */
	public static void Recycle_Register(ourTouchListener pMenu){mMenuList.put(totalListeners++, pMenu);}
	/**
	 * Recycles each registered listener, which frees its bitmaps and detaches it from its button,
	 * then empties the map and restarts keys at 0. StartMainMenu and StartGame call it before
	 * setContentView so the previous screen's images are released.
	 */
	public static void Recycle_Listeners(){
		TaterMenu.println("--- cleaning INI --- " + totalListeners);
		Collection<ourTouchListener> c = mMenuList.values();
	    Iterator<ourTouchListener> itr = c.iterator();
	    while(itr.hasNext()) {
            ourTouchListener s = itr.next();
            s.recycle();
	    }  
		mMenuList.clear();		
		totalListeners = 0;
	}
	/**
	 * Decodes the resource and shows it on the button. It derives a grayscale, half-intensity
	 * image for the disabled state and a red-tinted image for the pressed state. It then wraps all
	 * three in a listener stored at KekoList[iKeko], and that listener's constructor also
	 * registers it for recycling.
	 */
	public void setPersonajeID( ourTouchListener KekoList[], int iKeko, int ResourceID, int ImageButtonID){
		Resources res = getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, ResourceID);
		Sprite personaje = new Sprite("Personaje", bmp);
		personaje.strName = "Persp" + iKeko;
		personaje.m_bIsPersistant = true;
		ImageButton  myImageButton = (ImageButton) findViewById(ImageButtonID);	
		myImageButton.setImageBitmap(bmp);
		Sprite gray = personaje.GrayScale();
	    gray.halfIntensity();
		gray.strName = "Gray" + iKeko;
		gray.m_bIsPersistant = true;
		Sprite red = personaje.Tint(0xFF0000);
		red.strName = "Tint" + iKeko;
		red.m_bIsPersistant = true;
		ourTouchListener cListener = new ourTouchListener(myImageButton, bmp, gray.CrearImg(), red.CrearImg()); 
		KekoList[iKeko] = cListener;
		myImageButton.setOnTouchListener( cListener);
		// The helper sprites are freed only after CrearImg has produced the images the listener
		// keeps.
		red.free();
		gray.free();
		personaje.free();	
	}
	/**
	 * iKeko counts from 1, so SelectAIKeko(3) marks entry 2 as Selected, shows the Default image,
	 * and calls Disable on every other non-null entry.
	 */
	public void SelectAIKeko( int iKeko ){
		TaterView.g_iKEKO_GRAPHICS_ID = getKekoID(iKeko);
		TaterView.g_nKeko = iKeko;
		int i = iKeko-1;
		for (int t = 0 ; t < NUM_KEKO_TYPES; t++){
			if (KekoList_AI[t] != null){
				if (t == i) KekoList_AI[t].Selected();
				else KekoList_AI[t].Disable();
			}
		}
	}
	/**
	 * Stores the keko's graphics id and number for the game. It then shows that keko's portrait on
	 * R.id.fotokeko, and any number outside 1..9 keeps fotokeko1.
	 */
	public void SelectKeko( int iKeko ){
		println(" Select keko " + iKeko);
		TaterView.g_iKEKO_GRAPHICS_ID = getKekoID(iKeko);
		TaterView.g_nKeko = iKeko;
		int	kekoRes = R.drawable.fotokeko1;
		switch(iKeko){
		case 1:kekoRes = R.drawable.fotokeko1;break;
		case 2:kekoRes = R.drawable.fotokeko2;break;
		case 3:kekoRes = R.drawable.fotokeko3;break;
		case 4:kekoRes = R.drawable.fotokeko4;break;
		case 5:kekoRes = R.drawable.fotokeko5;break;
		case 6:kekoRes = R.drawable.fotokeko6;break;
		case 7:kekoRes = R.drawable.fotokeko7;break;
		case 8:kekoRes = R.drawable.fotokeko8;break;
		case 9:kekoRes = R.drawable.fotokeko9;break;
		}
    	try {
			// Requests a collection before decoding another full bitmap. Any failure is reported
			// through postCrash instead of propagating.
			System.gc();
			Resources res = getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, kekoRes);
			ImageButton  myImageButton = (ImageButton) findViewById(R.id.fotokeko);	
			myImageButton.setImageBitmap(bmp);
			// Registering the button lets TaterMenu.Recycle_All release this portrait on the next
			// screen change.
			TaterMenu.Recycle_Register(myImageButton);
    	} catch(Exception e){
    		TaterMenu.postCrash(e);
    	}
		}	
	/**
	 * Wraps around the range 1..NUM_KEKO_TYPES. With 9 types, 9+1 becomes 1 and 1-1 becomes 9, and
	 * the result is then shown through SelectKeko.
	 */
	public void setKeko(int iDesp){
		TaterView.g_nKeko+= iDesp; 
		if (TaterView.g_nKeko > NUM_KEKO_TYPES) TaterView.g_nKeko = 1;
		if (TaterView.g_nKeko < 1)TaterView.g_nKeko = NUM_KEKO_TYPES;
		println(" Select keko " + TaterView.g_nKeko);
		SelectKeko( TaterView.g_nKeko);
	}
	
	public static Context getContext(){
		return CONTEXT;
	}
	/**
	 * Starts accelerometer callbacks on every resume. They are stopped only in onDestroy, not in
	 * onPause.
	 */
	protected void onResume(){super.onResume();
		if(AccelerometerManager.isSupported()) AccelerometerManager.startListening(this);
	}
	
	/**
	 * Copies a raw resource into the app's files directory under sFilename. It returns the full
	 * path, or an empty string when the file cannot be opened or written.
	 */
	public String SaveResource(String sFilename, int resID){
		RandomAccessFile file; Resources res = getResources();
		try {
			File mDataFile = new File(getFilesDir(), sFilename);
			println(" SAVING " + getFilesDir() + "/" + sFilename);
			file = new RandomAccessFile(mDataFile, "rw");
		} catch (FileNotFoundException e) {println(" Couldnt write file ");return "";}	
		InputStream inputStream = null;
		try {
			// Truncates any earlier file, so a shorter resource leaves no stale trailing bytes.
			file.setLength(0L);
			inputStream = res.openRawResource(resID);
			// Sizes the buffer from available() and fills it with a single read call.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);inputStream.close();
			file.write(buffer);file.close();
		}catch (IOException e) {println(" Couldnt write file ");return "";}
		finally {try {file.close(); if (inputStream != null) inputStream.close();} catch (IOException e) {}}
		return getFilesDir() + "/" + sFilename;
	}

    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        CONTEXT = this;
        try {
	    	// Restores the value that onDestroy saves. Without settings, the current static value
	    	// is kept.
	    	if (TaterMenu.settings != null) Breedz.g_iLoaderFinal = 
                TaterMenu.settings.getInt("g_iLoaderFinal", Breedz.g_iLoaderFinal);
			// The no-title feature is requested before any content view is set, as Android
			// requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			println(" onCreate ");
			m_bDestroyed = false;
	    	// On each orientation change the current display size is pushed to the game thread,
	    	// but only once StartGame has created it. The false flag here differs from the true
	    	// that StartGame passes.
	    	myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){
	            @Override  
	            public void onOrientationChanged(int orientation) {
					if (display!= null && mBreedzThread != null)
						mBreedzThread.ChangeDisplay(display.getWidth(), display.getHeight(), false);
	            }
	        };		  	        
	    	if (myOrientationEventListener.canDetectOrientation()){
	          println("Can DetectOrientation");
	          myOrientationEventListener.enable();
	        }else{
	       	  println("Can't DetectOrientation");
	        }
	    	// Stays false when there are no settings, which means no sound players are created
	    	// below.
	    	boolean bSound = false;
	    	if (TaterMenu.settings != null){
				bSound = TaterMenu.settings.getBoolean(TaterMenu.CFG_SOUND, true);
	    		Breedz.setSoundEffectsMode(bSound);
	    	}
			TaterView.Orientation = display.getOrientation();
			if (GameMode != null) GameMode.SetupGameLoading();

			// The array is static, so it is built once per process and reused by later instances.
			// Slot 7 is never filled and stays null.
			if (mpSounds == null && bSound){
		        mpSounds = new MediaPlayer[9];
				mpSounds[0] = MediaPlayer.create(this, R.raw.getready); 
				mpSounds[1] = MediaPlayer.create(this, R.raw.shoot); 
				mpSounds[2] = MediaPlayer.create(this, R.raw.explode);				
				mpSounds[3] = MediaPlayer.create(this, R.raw.ouch); 
				mpSounds[4] = MediaPlayer.create(this, R.raw.jump); 
				mpSounds[5] = MediaPlayer.create(this, R.raw.die);
				mpSounds[6] = MediaPlayer.create(this, R.raw.powerup);
				mpSounds[8] = MediaPlayer.create(this, R.raw.gameover);
	        }
            // Network games start at the menu, just like the case with no GameMode.
            if (  (GameMode == null) || (GameMode instanceof NetworkGame)){
                StartMainMenu();
            }else{
    			StartGame();    		
            }
        }catch(Exception e){
			TaterMenu.postCrash(e);
        }
    }
    /**
     * Kept within 1..NUM_NIVELES by setNivel, and carries over when this instance returns to the
     * menu.
     */
    public int m_iCurrentLevel = 1;
    /**
     * Moves the level by iDesp with wrap-around, so 5+1 becomes 1 and 1-1 becomes 5. It then sets
     * the level button's image and the terrain and background ids that the game view reads.
     */
    public void setNivel(int iDesp){
    	m_iCurrentLevel += iDesp; 
		if (m_iCurrentLevel > NUM_NIVELES) m_iCurrentLevel = 1;
		if (m_iCurrentLevel < 1)m_iCurrentLevel = NUM_NIVELES;	
		Button botonNivel = (Button) findViewById(R.id.button_nivel);
		switch (m_iCurrentLevel){
		case 1:
			botonNivel.setBackgroundResource(R.drawable.nivel1);
			TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenodia;
			TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondodia;
			break;
		case 2:
			botonNivel.setBackgroundResource(R.drawable.nivel2);
			TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonoche;
			if (TaterMenu.getMaxMemory() > 24) TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonoche;
			else TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonoche;
			break;
		case 3:
			botonNivel.setBackgroundResource(R.drawable.nivel3);
			TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenoocaso;
			TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondoocaso;
			break;
		case 4:
			botonNivel.setBackgroundResource(R.drawable.nivel4);
			TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenonubes;
			TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondonubes;
			break;
		case 5:
			botonNivel.setBackgroundResource(R.drawable.nivel5);
			TaterView.g_iLEVEL_SKIN_ID = R.drawable.terrenoplaya;
			TaterView.g_iLEVEL_FONDO_ID = R.drawable.fondoplaya;
			break;
		}
    }

 
    /**
     * Null until StartGame runs and cleared in onDestroy. The orientation listener and
     * onSaveInstanceState check it first.
     */
    private TaterView.breedzThread mBreedzThread = null;
    /**
     * Set in onCreate. StartGame uses its size without a null check.
     */
    Display display = null; 
    @Override
    protected void onStop(){
    	super.onStop();
    	println(" onStop ");
    	if (Breedz.g_bLEVEL_Next || Breedz.g_bLEVEL_Restart){
			setResult(1);
			println(" RESTART ");
		}else{
			println(" RESULT OK ");
			setResult(Activity.RESULT_OK);
		}
    }
    public void finish(){
    	if (Breedz.g_bLEVEL_Next || Breedz.g_bLEVEL_Restart){
			setResult(1);
			println(" RESTART ");
		}else{
			println(" RESULT OK ");
			setResult(Activity.RESULT_OK);
		}
    	super.finish();
    }
    /**
     * Frees both registries and loads the menu music before inflating the layout. The random
     * offset 1..3 is added to the current level, so a fresh instance at level 1 starts on level 2,
     * 3 or 4.
     */
    public void StartMainMenu(){
   	    TaterMenu.Recycle_All();
   	    Recycle_Listeners();
		Resources res = getResources();
        TPlayer.Player.LoadMod(res, R.raw.mod2);
		if (g_bSingleMode){
			g_bSingleMode = false;
			setContentView(R.layout.menu_single_game);			
		}else{
			setContentView(R.layout.menu_network_game);
		}
        int iDesp = (int)(Math.random()*3) + 1;
        setNivel(iDesp);
		// click listener on the START GAME button
		ImageButton StartGameButton = (ImageButton) findViewById(R.id.StartSingleGame);
		MenuListener.setTextID(Breedz.MyMenuFontBlack, R.string.menu_play_game, StartGameButton);
		StartGameButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v){StartGame();}});
        Button flechader = (Button) findViewById(R.id.button_flechader);
        flechader.setOnClickListener(new View.OnClickListener() {public void onClick(View v){setNivel(1);}});
        // The arrow buttons are registered so that Recycle_All detaches them on the next screen
        // change.
        TaterMenu.Recycle_Register(flechader);
        Button flechaizqda = (Button) findViewById(R.id.button_flechaizqda);
        flechaizqda.setOnClickListener(new View.OnClickListener() {public void onClick(View v){setNivel(-1);}});
        TaterMenu.Recycle_Register(flechaizqda);
        Button flechader1 = (Button) findViewById(R.id.button_flechader1);
        flechader1.setOnClickListener(new View.OnClickListener() {public void onClick(View v){setKeko(1);}});
        TaterMenu.Recycle_Register(flechader1);
        Button flechaizqda1 = (Button) findViewById(R.id.button_flechaizqda1);
        flechaizqda1.setOnClickListener(new View.OnClickListener() {public void onClick(View v){setKeko(-1);}});
        TaterMenu.Recycle_Register(flechaizqda1);
        // Math.random()*9 lies in [0,9), so after truncation and +1 the starting keko is 1..9.
        int iKeko = (int)(Math.random() * NUM_KEKO_TYPES) + 1;
        SelectKeko( iKeko);
	}
	/**
	 * Loads the OpenGL layout or the canvas layout according to Sprite.g_bUSE_OPENGL. Either way
	 * the view is held as a TaterView, which supplies the game thread.
	 */
	public void StartGame(){
	    TaterMenu.Recycle_All();
	    Recycle_Listeners();
		if (Sprite.g_bUSE_OPENGL){
			setContentView(R.layout.game_ogl);
			GLSurfaceView gl = (GLSurfaceView) findViewById(R.id.breedz_ogl);
			gl.setRenderer();
			mTaterView = gl;
			mTaterView.setKeepScreenOn(true);
		}else{
			setContentView(R.layout.game);
			mTaterView = (TaterView) findViewById(R.id.breedz);
			mTaterView.setKeepScreenOn(true);
		}

		println(" THREAD Main ");
		mBreedzThread = mTaterView.getThread();
		mBreedzThread.setName("TaterView");
        // GameMode configures the thread first, and only then are the display size (with the true
        // flag), the back-reference and the sound array handed over.
        if (GameMode!= null) GameMode.SetupGame(mBreedzThread);
		mBreedzThread.ChangeDisplay(display.getWidth(), display.getHeight(),true);
		mBreedzThread.mTaterIni = this;
        if (mpSounds != null) mBreedzThread.setMediaArray(mpSounds);
	}
	@Override
	protected void onPause(){super.onPause();
	}
          
    @Override
    protected void onSaveInstanceState( Bundle outState ){
            super.onSaveInstanceState( outState );
            if(mBreedzThread!=null)
            {
                    mBreedzThread.saveState( outState );
                    Log.w( getClass().getName(), "SIS called" );
            } 
    }
    
    /**
     * Saves g_iLoaderFinal for the next onCreate and shuts down networking if it was in use. It
     * clears the thread's back-reference before destroying the thread, stops both sensors and
     * resets shared flags, then calls super last.
     */
    protected void onDestroy(){
      println(" ------------------------- ");
      println(" OnDestroy ");
          Breedz.myBreedz = null;
          System.gc();
          TaterMenu.trackgame("Destroy Start");
          TaterMenu.editor.putInt("g_iLoaderFinal", Breedz.g_iLoaderFinal);
          TaterMenu.editor.commit();
          mTaterView = null;
          if (TaterView.g_bUseNetwork){
        	  TaterView.g_bUseNetwork = false;
        	  TaterMenu.KillNetwork();
          }
          if(mBreedzThread != null){
        	mBreedzThread.mTaterIni = null;
        	mBreedzThread.onDestroy();
          }
          mBreedzThread = null;
          if( AccelerometerManager.isListening() ) AccelerometerManager.stopListening();
          if(myOrientationEventListener  != null) myOrientationEventListener.disable();
          myOrientationEventListener = null;
          m_bDestroyed = true;
          TaterMenu.m_bWaitingActivityResult  = false;
          Breedz.g_bBeLeader = false;
          System.gc();
          TaterMenu.trackgame("Destroy End");
          super.onDestroy();                
}
    /**
     * Raw acceleration is ignored. Shake force and screen angles are forwarded to Breedz.
     */
    public void onAccelerationChanged(float x, float y, float z) {}
    public void onShake(float force) {
    	Breedz.setShake(force);
    }
    public void onRotationChanged(float x, float y, float z) {
    	Breedz.setAngleScreen(x,y,z);
    	
    }
    public static MediaPlayer[] mpSounds = null;

	/**
	 * Swaps a button's image between Default, Pressed and Disable. The constructor adds it to
	 * mMenuList so Recycle_Listeners can free its bitmaps.
	 */
	public class ourTouchListener implements View.OnTouchListener{
		public ImageButton myButton;
		public Bitmap Default;
		public Bitmap Disable;
		public Bitmap Pressed;

		/**
		 * Returns null so callers can free a bitmap and clear the field in one assignment. Null or
		 * already-recycled bitmaps are left alone.
		 */
		public Bitmap recycleBitmap( Bitmap b){
			if (b != null) 
				if (!b.isRecycled()) b.recycle();
			return null;
		} 
		/**
		 * Removing the button's listeners first means the button no longer calls into this object
		 * once its bitmaps are recycled.
		 */
		public void recycle(){
			TaterMenu.println(" Free ");				
				if (myButton!= null){
					myButton.setOnTouchListener(null);
					myButton.setOnClickListener(null);
				}
			myButton = null;
			Default = recycleBitmap(Default);
			Disable = recycleBitmap(Disable);
			Pressed = recycleBitmap(Pressed);
		}	
		public ourTouchListener(ImageButton imagebutton, Bitmap bdefault,Bitmap bdisable, Bitmap bpressed ){
			myButton = imagebutton; Default = bdefault; Disable = bdisable; Pressed = bpressed;
			Recycle_Register(this);
		}
		/**
		 * Down shows Pressed and up shows Default, while other actions leave the image as it is.
		 * Returning false leaves the event unconsumed, so the button's own handling still runs.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			boolean res = false;
			int e = event.getAction();
			switch (e){
			case MotionEvent.ACTION_DOWN:
				println(" PRESSED ");
				myButton.setImageBitmap(Pressed);
				break;
			case MotionEvent.ACTION_UP: 
				println(" UP ");
				myButton.setImageBitmap(Default);
				break;
			}
			return res;
		}		
		public void Selected(){
			myButton.setImageBitmap(Default);
		}
		public void Disable(){
			myButton.setImageBitmap(Disable);
		}  
	}
}
