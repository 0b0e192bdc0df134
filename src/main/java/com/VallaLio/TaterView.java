/*
 * Hosts a game on an Android SurfaceView: the view creates a breedzThread (a Breedz game object
 * that also runs the frame loop) and, once the surface exists, starts it along with a Loader
 * thread. Loader sets up physics and calls loading(), which decodes bitmaps, builds the map, team,
 * buttons and network, then either finishes the map at once through CargarMapa or waits for it to
 * arrive. Until CargarMapa sets m_bLoadingFinished, run() draws an animated loading screen and key
 * and touch input is ignored; after that it draws the game and turns touches and keys into game
 * flags. The static g_* fields are settings read during loading, and m_PhysicsEngine and
 * Sprite.canvas are shared with the game code. When the surface is destroyed, the thread is
 * stopped and joined, and static references are cleared.
 */
package com.VallaLio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.example.android.touchexample.VersionedGestureDetector;

import lanbeto.breedz.AI;
import lanbeto.breedz.AI_StateMachine;
import lanbeto.breedz.Breedz;
import lanbeto.breedz.BreedzPhysics;
import lanbeto.breedz.Debris;
import lanbeto.breedz.Equipo;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.GlowPart;
import lanbeto.breedz.Granada;
import lanbeto.breedz.Keko;
import lanbeto.breedz.Mapa;
import lanbeto.breedz.Misil;
import lanbeto.breedz.Smoke;
import lanbeto.gamemode.LevelAbstract;

import modplayer.ModCallback;
import modplayer.TModPlayer;
import modplayer.TPlayer;

import net.phys2d.math.MathUtil;
import net.phys2d.math.Matrix2f;
import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;
import net.phys2d.raw.Body;
import net.phys2d.raw.BodyList;
import net.phys2d.raw.shapes.Box;
import net.phys2d.raw.shapes.Circle;
import net.phys2d.raw.shapes.Polygon;

import support.graphics.SpriteSoftware;
import support.graphics.point;
import support.process.Conexion;
import support.process.Network;

import system.AudioMedia;
import system.Punto;
import system.sprite.Boton;
import system.sprite.Sprite;

/**
 * The public static fields act as process-wide game settings; the loading code reads them when it
 * builds a level, so changing them takes effect on the next load.
 */
public class TaterView extends SurfaceView implements SurfaceHolder.Callback {

	public void println(String cad) {
		System.out.println(sTime + cad);
	}

	class Recording {

	}

	public static final boolean bDebugMove = false;

	public static String sTime = "TATER - View    - ";

	/**
	 * When true, CargarMapa never tries Sprite.load on a cached map bitmap and always rebuilds the
	 * map from its resource.
	 */
	public static boolean g_bINVALIDATE_CACHE = true;

	// VIBRATION
	public static boolean g_bVibration = false;

	/**
	 * A single engine shared by every game: Loader initialises it, CargarMapa builds its world
	 * from the map, StartGame enables stepping, and physics_draw reads its bodies.
	 */
	public static BreedzPhysics m_PhysicsEngine = new BreedzPhysics();

	/**
	 * Created in CargarMapa only when TPlayer.MusicMode is set, then played in a loop; it stays
	 * null otherwise or if creation fails.
	 */
	public static MediaPlayer mpMainMusic = null;

	public static boolean CFG_USE_EMPTYAREA = false;

	/**
	 * When true, loading creates and connects a Network and then waits for the map instead of
	 * calling CargarMapa(null) itself.
	 */
	public static boolean g_bUseNetwork = true;

	public static int g_iSpawnPositions = 0;

	/**
	 * Copied into breedzThread.g_idFase when the thread is built, so a later change affects only
	 * the next thread; StartGame also reports it by resource entry name.
	 */
	public static int g_iMAP_LEVEL = R.drawable.scn001_colors;

	public static int g_iKEKO_GRAPHICS_ID = R.drawable.keko1;

	/**
	 * Passed to Preparar as a byte; the value 6 also switches the projectile and explosion bitmaps
	 * in loading.
	 */
	public static int g_nKeko = 1;

	/**
	 * loading may replace this with a "_small" variant of the same resource on low-memory or
	 * low-quality runs, and the replacement stays for later loads.
	 */
	public static int g_iLEVEL_FONDO_ID = R.drawable.fondonoche;

	public static int g_iLEVEL_SKIN_ID = R.drawable.terrenonoche;

	public static int g_iNUM_KEKOS = 4;

	public static byte g_iNUM_TEAM_LIVES = 0;

	public static byte g_iNUM_TEAM_AI_LIVES = 0;

	/**
	 * Number of AI teams that CargarMapa adds; each gets g_iNUM_AI_KEKOS characters and
	 * g_iNUM_TEAM_AI_LIVES lives.
	 */
	public static int g_iNUM_AI_TEAMS = 0;

	public static int g_iNUM_AI_KEKOS = 2;

	/**
	 * Together with g_iPORT and g_stNick, passed to Network.Connect; the nick also names the local
	 * team.
	 */
	public static String g_stHOST = "game-server.example";

	public static int g_iPORT = 8090;

	public static String g_stNick = "Spittle";

	/**
	 * Gravity and g_m_Masa reach CrearKekos only for AI teams when g_mRain is on.
	 */
	public static double g_dGravity = 2;

	public static double g_m_Masa = 2;

	/**
	 * Selects a different projectile bitmap in loading and, in CargarMapa, a different AI setup
	 * with names hidden.
	 */
	public static boolean g_mRain = false;

	public static int MAX_KEKOS = 8;
	
	/**
	 * Written only by ChangeDisplay here; doDrawLoading lays out with these sizes and doDrawGame
	 * compares them with the frame size to detect a resize. Both start at 0.
	 */
	public static int WidthDisplay = 0;
	
	public static int HeightDisplay = 0;

	public static int Orientation = 0;

	public static String REVISION = "$Rev: 1000 $";

	/**
	 * mPosX and mPosY only accumulate the drag deltas that GestureCallback.onDrag receives.
	 */
	private float mPosX;

	private float mPosY;

	/**
	 * Built in the breedzThread constructor and fed every touch event in
	 * breedzThread.onTouchEvent; destroy() sets it to null.
	 */
	private VersionedGestureDetector mDetector = null;

	/**
	 * Decode options shared by loading, CargarMapa and CrearEquipo; loading sets them unscaled,
	 * purgeable and input-shareable before any of those decodes run.
	 */
	BitmapFactory.Options bp = new BitmapFactory.Options();

	/**
	 * Indexed by Body.m_iType: loading fills slots 1 to 6, and slot 0 stays null because bodies of
	 * type 0 are drawn as outlines instead of textured.
	 */
	Bitmap[] iBox = new Bitmap[7];

	/** The thread that actually draws the animation */
	protected breedzThread thread = null;

	/**
	 * The running Loader; the Loader clears it itself after a successful load, and destroy()
	 * clears it too.
	 */
	Loader g_load = null;

	public TaterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// Logs the memory figure from TaterMenu so memory use can be traced per game.
		println(" TaterView " + TaterMenu.getMemory());

		println(" Main InitGame ");

		// Static game setup runs before the breedzThread is built, because the thread's
		// constructor already draws on Breedz state such as ChangeDisplay.
		Breedz.InitGame();

		// The thread is created here, before the surface exists, but is started only in
		// surfaceCreated; the Handler given to it ignores every message.
		thread = new breedzThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message m) {

			}

		});

		// Needed so the view can take focus and receive the key events forwarded in onKeyDown and
		// onKeyUp.
		setFocusable(true);

	}

	/**
	 * Clears static references held by game classes so the finished game's objects can be
	 * garbage-collected; surfaceDestroyed calls it only after the game thread has been joined.
	 */
	public void destroy() {
		if (g_load != null) {
			g_load.myBreedz = null;
			g_load = null;
		}
		Breedz.LoadingText = null;
		AI.m_bz = null;
		LevelAbstract.bz = null;
		
		mDetector = null;

		Sprite.context = null;
	}

	public breedzThread getThread() {
		return thread;
	}

	/**
	 * Standard override to get key-press events.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// After surfaceDestroyed the thread is null, so later events are reported as unhandled.
		if (thread == null) {
			return false;
		}

		// Any exception thrown by game input handling is reported through TaterMenu.postCrash
		// instead of reaching the framework, and the event is then reported as unhandled.
		try {
			return thread.onKeyDown(keyCode, msg);
		} catch (Exception e) {
			TaterMenu.postCrash(e);
		}

		return false;
	}

	/**
	 * Standard override to get key-press events.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (thread == null) {
			return false;
		}

		try {
			return thread.onKeyUp(keyCode, msg);
		} catch (Exception e) {
			TaterMenu.postCrash(e);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (thread == null) {
			return false;
		}	
		if (bRecordTouch) {
			
		}
		
		try {
			return thread.onTouchEvent(event);
		} catch (Exception e) {
			TaterMenu.postCrash(e);
		}
		return false;
	}

	boolean bRecordTouch = false;

	/**
	 * Not wrapped in try/catch like the other input methods; the thread reports trackball events
	 * as unhandled once loading has finished and as handled before that.
	 */
	public boolean onTrackBallEvent(MotionEvent event) {
		if (thread == null) {
			return false;
		}
		return thread.onTrackBallEvent(event);
	}

	/**
	 * Pauses the game thread when the window loses focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Only losing focus is acted on; regaining focus does nothing here.
		if (thread != null && !hasWindowFocus) {
			thread.pause();
		}
	}

	public void setTextView(TextView textView) {
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The thread gets the possibly new holder first; the size goes to mCanvasWidth and
		// mCanvasHeight, not to WidthDisplay and HeightDisplay.
		if (thread != null) {
			thread.setSurfaceHolder(holder);
			println(" surfacechanged " + width + "," + height);
			thread.setSurfaceSize(width, height);
		}
	}

	/**
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		println(" surfacecreated ");
		// setRunning(true) must come before start(), otherwise the loop condition in run() is
		// false on its first check and the thread exits at once.
		thread.setRunning(true);
		thread.start();

		// Loading runs on its own thread so that the game thread can keep drawing the loading
		// screen until m_bLoadingFinished is set.
		g_load = new Loader(thread);
		g_load.start();
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		println(" surfaceDestroyed ");

		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		// run() checks mRun once per frame, so the thread ends after its current frame; join is
		// retried until it returns without being interrupted, so the surface is never touched
		// after this method returns.
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

		// Pending TaterMenu posts are flushed before the game's references are cleared.
		TaterMenu.MyMenu.postFlush();

		destroy();

		// The field is set to null afterwards so that input callbacks arriving later return false
		// instead of reaching a destroyed thread.
		thread.destroy();
		thread = null;
	}

	/**
	 * Runs once per surface creation: physics setup, then loading(), counting itself in
	 * Breedz.g_iGameThreads while it works.
	 */
	class Loader extends Thread {

		Breedz myBreedz = null;

		public Loader(Breedz bz) {
			myBreedz = bz;
			setName("Loader");
		}

		@Override
		public void run() {
			try {
				println("   START  Loader thread ");

				Breedz.g_iGameThreads++;

				// The engine must exist before loading() runs, because loading can reach
				// CargarMapa, which calls physics_initWorld.
				if (Breedz.g_bUsePhysics) {
					m_PhysicsEngine.physics_initEngine(myBreedz);
				}

				TaterMenu.trackgame("loading_start");
				myBreedz.loading();
				TaterMenu.trackgame("loading_end");

				Breedz.g_iGameThreads--;

				println("   END   Loader thread ");
				// Drops its references after success so the finished Loader holds no game objects.
				myBreedz = null;
				g_load = null;
			} catch (Exception e) {
				TaterMenu.postCrash(e);
				// On a failure the level is flagged for restart and the game is quit, and the
				// crash is tracked.
				Breedz.g_bLEVEL_Restart = true;
				Breedz.QuitGame();
				TaterMenu.trackgame("crash_restart");
			}
		}
	}

	/**
	 * The game object proper: it supplies the Android-specific parts of Breedz (physics hooks,
	 * resource loading, localisation, vibration, network team setup), turns raw input into Breedz
	 * flags, and runs the frame loop that draws either the loading screen or the game.
	 */
	public class breedzThread extends Breedz implements ModCallback {

		int iGameHeight;

		int iGameWidth;

		public TaterIni mTaterIni;

		public String sTime = "TATER - Thread  - ";

		/**
		 * One flag per keycode, set on key down and cleared on key up; because held keys repeat
		 * onKeyDown, it lets the log lines print only on the first press and the release.
		 */
		boolean[] bKeyMap = new boolean[1024];

		/**
		 * Set at the end of CargarMapa; it switches run() from doDrawLoading to doDrawGame and
		 * lets onKeyDown, onKeyUp and onTouchEvent act.
		 */
		public boolean m_bLoadingFinished = false;

		/**
		 * Map resource for this game; loading may swap it for a smaller map on low-memory devices,
		 * and it is part of the cache name in CargarMapa.
		 */
		int g_idFase = TaterView.g_iMAP_LEVEL;

		public boolean LongPressure = false;

		int iColor = 0;

		int iWidth = 0;

		int iHeight = 0;

		/**
		 * sHotSpot, sTumbas and sArrow are built in loading and shared by every team that is
		 * prepared later, local, AI or network.
		 */
		Sprite sHotSpot = null;

		Sprite sTumbas = null;

		Sprite sArrow = null;

		Paint myPaint = new Paint();

		/**
		 * Nonzero once loading() has started; a second call sees it and returns without reloading.
		 */
		public long m_StartLoading = 0;

		/**
		 * Makes CargarMapa run at most once, whether it is called locally or when the map arrives
		 * over the network.
		 */
		public boolean bMapLoaded = false;

		/**
		 * A network failure ends the game and leaves a localised error message for the menu to
		 * show.
		 */
		@Override
		public void NetworkFailed() {
			super.NetworkFailed();
			QuitGame();
			TaterMenu.g_strServerMsg = getLocalisedText(R.string.network_connection_error);
		}

		@Override
		public void postDeath() {

		}

		@Override
		public void postFrag() {

		}

		@Override
		public void postCrash(Exception e) {
			TaterMenu.postCrash(e);
		}

		public boolean BotonActivado = false;

		String stSkinVentana;

		String stIcono;

		String stPerfil;

		String stTexto;

		String stFuente;

		/**
		 * Starting at -1000 ms means the first touch's down time minus this is far above
		 * cteDobleClick, so the first touch is never taken as a double click.
		 */
		long Click = -1 * 1000;

		public boolean DobleClick = false;

		// Maximum time in milliseconds between two touches of a double click
		int cteDobleClick = 800;

		/**
		 * Set on an ACTION_DOWN that hit no button; the first ACTION_MOVE farther than 5 pixels
		 * decides between aiming and map browsing and then clears it.
		 */
		public boolean bCheck4Drag = false;

		/**
		 * One reusable serialisable event, refilled from each MotionEvent before doTouchEvent sees
		 * it.
		 */
		Breedz.MotionEventSerial evt = new Breedz.MotionEventSerial();

		private Bitmap mBitcho1 = null;

		int mBitcho1_Width = 0;

		private Bitmap mBitcho2 = null;

		int mBitcho2_Width = 0;

		private SurfaceHolder mSurfaceHolder;

		private Handler mHandler;

		private int mCanvasHeight = 1;

		private int mCanvasWidth = 1;

		private boolean mRun = false;

		int f = 0;

		/**
		 * Label built every 100 frames while free memory is low; once set it is drawn on every
		 * later frame, because nothing here clears it.
		 */
		Sprite CartelMemory = null;

		Bitmap iCartelNetwork = null;

		float iTemp = 0.0F;

		/**
		 * Animation counter for the loading screen; 0 means not started, and the first frame sets
		 * it to half the display width.
		 */
		int len = 0;

		public breedzThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {

			// Sprite.context is set before any Sprite is created and is cleared again in
			// TaterView.destroy.
			Sprite.context = context;

			mDetector = VersionedGestureDetector.newInstance(context, new GestureCallback());

			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler = handler;

			Resources res = context.getResources();

			// Forced so an orientation event fires even when the size hasn't changed; with both
			// sizes still 0, width > height is false and PORTRAIT is chosen.
			ChangeDisplay(WidthDisplay, HeightDisplay, true);

			// This local bp shadows the outer field; the two loading-screen bitmaps are decoded
			// purgeable, and their widths are cached for positioning in doDrawLoading.
			BitmapFactory.Options bp = new BitmapFactory.Options();
			bp.inPurgeable = true;

			mBitcho1 = BitmapFactory.decodeResource(res, R.drawable.bitxo1, bp);
			mBitcho1_Width = mBitcho1.getWidth();

			mBitcho2 = BitmapFactory.decodeResource(res, R.drawable.bitxo2, bp);
			mBitcho2_Width = mBitcho2.getWidth();

		}

		/**
		 * Scratch vector reused by getCirclePoints on every call.
		 */
		Vector2f size = new Vector2f();

		@Override
		public void println(String cad) {
			System.out.println(sTime + cad);
		}

		/**
		 * Returns null when physics is off, so callers must handle a missing body; otherwise the
		 * call goes straight to the shared engine.
		 */
		@Override
		public Body physics_addBox(int iType, String sName, int Weigth,
				int PosX, int PosY, int Width, int Height, float fRotation) {
			if (!Breedz.g_bUsePhysics) {
				return null;
			}

			return m_PhysicsEngine.physics_addBox(iType, sName, Weigth, PosX,
					PosY, Width, Height, fRotation);
		}

		@Override
		public Body physics_addCircle(int iType, String sName, int Weigth,
				int PosX, int PosY, int radius, float fRotation) {
			if (!Breedz.g_bUsePhysics) {
				return null;
			}

			return m_PhysicsEngine.physics_addCircle(iType, sName, Weigth,
					PosX, PosY, radius, fRotation);
		}

		/**
		 * One shared array returned by getCirclePoints: each call overwrites it, so a caller must
		 * finish with the points before calling again.
		 */
		Vector2f[] pts = new Vector2f[4];

		/**
		 * Gives the square around a circle, with corners (±r, ±r) rotated by the body's angle and
		 * moved to its position; for r = 10, rotation 0 and position (100, 50), pts 0 to 3 are
		 * (90,40), (110,40), (110,60), (90,60).
		 */
		public Vector2f[] getCirclePoints(ROVector2f pos, float rotation,
				float radius) {
			Matrix2f R = Matrix2f.getNewMatrix(rotation);

			size.x = radius;
			size.y = radius;

			pts[0] = MathUtil.mul(R, Vector2f.getNew(-size.getX(),
					-size.getY()));
			pts[0].add(pos);
			pts[1] = MathUtil.mul(R, Vector2f.getNew(size.getX(), -size
					.getY()));
			pts[1].add(pos);
			pts[2] = MathUtil.mul(R, Vector2f.getNew(size.getX(), size
					.getY()));
			pts[2].add(pos);
			pts[3] = MathUtil.mul(R, Vector2f.getNew(-size.getX(), size
					.getY()));
			pts[3].add(pos);
			return pts;
		}

		/**
		 * Bodies with a nonzero type are drawn as a textured square from iBox; type 0 is drawn as
		 * a red outline circle at the body's position.
		 */
		public void drawCircleBody(Sprite sFase, Body body, Circle circle,
				int PosX, int PosY) {

			if (body.m_iType != 0) {

				Vector2f pts[] = getCirclePoints(body.getPosition(), body
						.getRotation(), circle.getRadius());

				// drawBitmapMesh with a 1×1 mesh takes four vertices in row order, so the bitmap's
				// top-left lands on pts[2], top-right on pts[3], bottom-left on pts[1] and
				// bottom-right on pts[0]; this uses the vx field shared with drawBoxBody.
				vx[0] = pts[2].x + PosX;
				vx[1] = pts[2].y + PosY;
				vx[2] = pts[3].x + PosX;
				vx[3] = pts[3].y + PosY;
				vx[4] = pts[1].x + PosX;
				vx[5] = pts[1].y + PosY;
				vx[6] = pts[0].x + PosX;
				vx[7] = pts[0].y + PosY;

				// m_iType must be between 1 and 6, the only slots loading fills.
				Bitmap b = iBox[body.m_iType];

				Sprite.canvas.drawBitmapMesh(b, 1, 1, vx, 0, null, 0, null);

			} else {

				ROVector2f vect = body.getPosition();
				sFase.drawCircle((int) (vect.getX() + PosX),
						(int) (vect.getY() + PosY), circle.getRadius(),
						0xFFFF0000);

			}

		}

		public void drawPolygonBody(Sprite sFase, Body body, Polygon poly,
				int PosX, int PosY) {

			// Polygon outlines are drawn only when m_bDrawMapPhysics is set.
			if (!m_bDrawMapPhysics) {
				return;
			}

			ROVector2f vx[] = poly.getVertices(body.getPosition(), body
					.getRotation());

			// j starts at the last vertex so that the first edge joins it to vertex 0 and the
			// outline is closed; the colour cycles through three values by i % 3.
			int j = vx.length - 1;

			for (int i = 0; i < vx.length; i++) {

				int icolor = 0;

				switch (i % 3) {
				case 0:
					icolor = 0xFF0000FF;
					break;
				case 1:
					icolor = 0xFFF0F858;
					break;
				case 2:
					icolor = 0xFFC80040;
					break;
				}

				// Adding 0.5 before the cast rounds to the nearest pixel for non-negative
				// coordinates, since casting truncates toward zero.
				sFase.drawLineAlpha((int) (vx[i].getX() + 0.5f + PosX),
						(int) (vx[i].getY() + 0.5f + PosY),
						(int) (vx[j].getX() + 0.5f + PosX),
						(int) (vx[j].getY() + 0.5f + PosY), icolor);

				j = i;
			}

		}

		/**
		 * Eight floats, four (x, y) pairs, the vertex count a 1×1 drawBitmapMesh expects.
		 */
		float vx[] = new float[8];

		public void drawBoxBody(Sprite sFase, Body body, Box box, int PosX,
				int PosY) {

			// Bodies flagged as not drawable are skipped entirely.
			if (!body.m_bDraw) {
				return;
			}

			Vector2f pts[] = box.getPoints(body.getPosition(), body.getRotation());

			if (body.m_iType != 0) {

				// A textured box is drawn only when all four corners have x > 0 in world
				// coordinates, before the PosX offset is added.
				for (int t = 0; t < 4; t++) {
					if (pts[t].x <= 0) {
						return;
					}
				}

				vx[0] = pts[2].x + PosX;
				vx[1] = pts[2].y + PosY;
				vx[2] = pts[3].x + PosX;
				vx[3] = pts[3].y + PosY;
				vx[4] = pts[1].x + PosX;
				vx[5] = pts[1].y + PosY;
				vx[6] = pts[0].x + PosX;
				vx[7] = pts[0].y + PosY;

				Bitmap b = iBox[body.m_iType];

				Sprite.canvas.drawBitmapMesh(b, 1, 1, vx, 0, null,
						0, null);

				// In low quality the mesh's axis-aligned bounding box, grown by one pixel on each
				// side, is passed to drawBackgroundSection; for x values from 10.4 to 30.7 that
				// gives 9 and 31 after the casts.
				if (Sprite.QUALITY == Sprite.QUALITY_LOW) {
					float xmin = 10000;
					float xmax = -10000;
					float ymin = 10000;
					float ymax = -10000;
					float ox, oy;
					for (int t = 0; t < 8; t = t + 2) {
						ox = vx[0 + t];
						oy = vx[1 + t];
						if (ox < xmin) {
							xmin = ox;
						}
						if (oy < ymin) {
							ymin = oy;
						}
						if (ox > xmax) {
							xmax = ox;
						}
						if (oy > ymax) {
							ymax = oy;
						}
					}
					sFase.drawBackgroundSection(
							(int) (xmin - 1),
							(int) (ymin - 1),
							(int) (1 + xmax),
							(int) (1 + ymax));
				}

			} else {
				// Type 0 boxes get the offset added to their points in place and are drawn as four
				// translucent line edges.
				for (int t = 0; t < 4; t++) {
					pts[t].x += PosX;
					pts[t].y += PosY;
				}

				Vector2f v1 = pts[0];
				Vector2f v2 = pts[1];
				Vector2f v3 = pts[2];
				Vector2f v4 = pts[3];

				sFase.drawLineAlpha((int) v1.x, (int) v1.y, (int) v2.x,
						(int) v2.y, 0x99FFFF00);
				sFase.drawLineAlpha((int) v2.x, (int) v2.y, (int) v3.x,
						(int) v3.y, 0x99FFFF00);
				sFase.drawLineAlpha((int) v3.x, (int) v3.y, (int) v4.x,
						(int) v4.y, 0x99FFFF00);
				sFase.drawLineAlpha((int) v4.x, (int) v4.y, (int) v1.x,
						(int) v1.y, 0x99FFFF00);
			}
		}

		@Override
		public void physics_draw(Sprite sFase, int PosX, int PosY) {
			if (!g_bUsePhysics) {
				return;
			}

			BodyList bodies = m_PhysicsEngine.getBodies();

			// The body list's monitor is held while iterating, so other code that synchronizes on
			// it can't change the list in the middle of drawing.
			synchronized (bodies) {
				for (int i = 0; i < bodies.size(); i++) {
					Body body = bodies.get(i);
					if (body.getShape() instanceof Box) {
						drawBoxBody(sFase, body, (Box) body.getShape(), PosX,
								PosY);
					}

					if (body.getShape() instanceof Polygon) {
						drawPolygonBody(sFase, body, (Polygon) body.getShape(),
								PosX, PosY);
					}

					if (body.getShape() instanceof Circle) {
						drawCircleBody(sFase, body, (Circle) body.getShape(),
								PosX, PosY);
					}
				}
			}
		}

		/**
		 * Button icons are decoded with inDensity 220 and inScaled, so Android scales them from
		 * that density to the device's density.
		 */
		public void CargarBotones(Resources res) {
			// Creando Botones

			BitmapFactory.Options bp = new BitmapFactory.Options();

			bp.inDensity = 220;
			bp.inScaled = true;

			bp.inPurgeable = true;

			Bitmap BMisil = BitmapFactory.decodeResource(res,
					R.drawable.button_granada_icon, bp);
			Bitmap BGranada = BitmapFactory.decodeResource(res,
					R.drawable.button_misil_icon, bp);

			Bitmap BSalto = BitmapFactory.decodeResource(res,
					R.drawable.button_jump, bp);
			Bitmap BMapa = BitmapFactory.decodeResource(res,
					R.drawable.button_map, bp);
			Bitmap BTeleTransporte = BitmapFactory.decodeResource(res,
					R.drawable.button_teleport, bp);
			Bitmap BCambiarKeko = BitmapFactory.decodeResource(res,
					R.drawable.button_cambiarkeko, bp);
			Bitmap BIcon = BitmapFactory.decodeResource(res,
					R.drawable.avatar_7, bp);

			// The avatar becomes slot 0 of g_sIconLives.
			g_sIconLives[0] = new Sprite("Avatar", BIcon);

			Boton.SpacingX = 30;
			Boton.SpacingY = 30;

			Boton BotonMisil = new Boton("Misil", BMisil);

			// bSelection is set on the weapon and teleport buttons only; jump, map, swap and quit
			// don't get it.
			BotonMisil.bSelection = true;

			Boton BotonGranada = new Boton("Granada", BGranada);

			BotonGranada.bSelection = true;
			Boton BotonSalto = new Boton("Salto", BSalto);

			Boton BotonTeleTransporte = new Boton("Teleport",
					BTeleTransporte);

			BotonTeleTransporte.bSelection = true;

			Boton BotonMapa = new Boton("Mapa", BMapa);

			Boton BotonCambiarKeko = new Boton("CKeko", BCambiarKeko);

			Bitmap BQuit = BitmapFactory.decodeResource(res,
					R.drawable.button_quit, bp);
			// The quit button uses the top half of its bitmap and gets the bottom half as its
			// alternate image; for a 64-pixel-high bitmap that is rows 0 to 31 and rows 32 to 63.
			Boton BotonQuit = new Boton(BQuit, 0, 0,
					BQuit.getWidth(), BQuit.getHeight() / 2);

			BotonQuit
					.setAlpha(new Boton(BQuit, 0, BQuit.getHeight() / 2, BQuit
							.getWidth(), BQuit.getHeight() / 2), true);

			// doTouchEvent calls Up() on every slot from 0 to BOTON_QUIT, so each of those slots
			// must hold a button.
			ButtonList[breedzThread.BOTON_MISIL] = BotonMisil;

			ButtonList[breedzThread.BOTON_GRANADA] = BotonGranada;

			ButtonList[breedzThread.BOTON_SALTO] = BotonSalto;

			ButtonList[breedzThread.BOTON_TELEPORT] = BotonTeleTransporte;

			ButtonList[breedzThread.BOTON_MAP] = BotonMapa;

			ButtonList[breedzThread.BOTON_PLAYER_SWAP] = BotonCambiarKeko;

			// The swap button is created but starts hidden.
			BotonCambiarKeko.bHidden = true;

			ButtonList[breedzThread.BOTON_QUIT] = BotonQuit;

		}

		public void setMediaArray(MediaPlayer[] params) {
			// A fresh array of nine is made on each call, so params needs at least nine players.
			Sonidos = new AudioMedia[9];
			for (int t = 0; t < Sonidos.length; t++) {
				if (Sonidos[t] == null) {
					Sonidos[t] = new AudioMedia(params[t]);
				}
			}
		}

		@Override
		public String getLocalisedText(int resourceID) {

			return TaterMenu.getLocalisedText(resourceID);

		}

		/**
		 * Runs on the Loader thread and is synchronized, so only one load can run at a time. It
		 * marks the menu as in-game, decodes every game bitmap, builds the map, local team,
		 * buttons and network, then either finishes the map locally or waits for it.
		 */
		@Override
		public synchronized void loading() {
			TaterMenu.MyMenu.m_iCurrentMenu = TaterMenu.MENU_GAME;
			
				LoadingText = null;
				Sprite.mScaleFactor = 1.0f;
				if (m_StartLoading != 0) {
					println("WTFFFFFFFFFF! ");
					return;
				}

				// A missing font is only logged; loading goes on.
				if (MiFuenteBreedz == null || MiFuente == null) {
					println(" Font missing ");
				}

				m_bFuenteCargada = true;

				println("-------------------- LOADING ------------------ ");

				m_StartLoading = System.nanoTime();

				SoundPlay(6);

				// Turns on real-time play, which also lets doTouchEvent's teleport branch run
				// outside the player's turn.
				m_bTiempoReal = true;

				println(" INIT LOADING ");

				Resources res = getResources();
				bp.inScaled = false;

				bp.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared

				bp.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap data
											// after being clear, when it will be
											// used in the future

				if (TaterMenu.getMaxMemory() < 20 && g_idFase == R.drawable.scn001_colors) {
					g_idFase = R.drawable.scn00a;
					Sprite.QUALITY = Sprite.QUALITY_LOW;
				}
				
				// Leer dimensiones de la foto.
				BitmapFactory.Options bpTemp = new BitmapFactory.Options();
				bpTemp.inScaled = false;
				bpTemp.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), g_idFase, bpTemp);
				iWidth = bpTemp.outWidth;
				iHeight = bpTemp.outHeight;

				LoadReport("Resources");

				Bitmap iSkinFase = BitmapFactory.decodeResource(res,
						g_iLEVEL_SKIN_ID, bp);
				Bitmap iKeko = BitmapFactory.decodeResource(res,
						g_iKEKO_GRAPHICS_ID, bp);
				
				// Looks up a resource named after the background plus "_small", for example
				// fondonoche_small; getIdentifier returns 0 when none exists, and the original
				// background is then kept.
				if (TaterMenu.getMaxMemory() < 32 || Sprite.QUALITY == Sprite.QUALITY_LOW) {
					
					String sArenaName = (res.getResourceEntryName(g_iLEVEL_FONDO_ID)) + "_small";
							
					int iGameBackground = res.getIdentifier(TaterMenu.MyMenu.getPackageName() + ":drawable/" + sArenaName, null, null);
					if (iGameBackground != 0) {
						g_iLEVEL_FONDO_ID = iGameBackground;
					}					
				}

				Bitmap iFondo = BitmapFactory.decodeResource(res,
						g_iLEVEL_FONDO_ID, bp);

				Bitmap iAgua = BitmapFactory.decodeResource(res,
						R.drawable.agua, bp);
				Bitmap iAguaOp = BitmapFactory.decodeResource(res,
						R.drawable.agua_op, bp);

				Bitmap iHotSpot = BitmapFactory.decodeResource(res,
						R.drawable.hotspot, bp);

				Bitmap iTumbas = BitmapFactory.decodeResource(res,
						R.drawable.muertes, bp);

				Bitmap iArrow = BitmapFactory.decodeResource(res,
						R.drawable.arrow, bp);

				Bitmap iMisil;

				if (g_nKeko == 6 || g_mRain) {
					iMisil = BitmapFactory.decodeResource(res, R.drawable.heart,
							bp);
				} else {
					iMisil = BitmapFactory.decodeResource(res, R.drawable.misil,
							bp);
				}

				Bitmap iGranada = BitmapFactory.decodeResource(res,
						R.drawable.granada, bp);

				Bitmap iExplosion;

				if (g_nKeko == 6) {
					iExplosion = BitmapFactory.decodeResource(res,
							R.drawable.explode3, bp);
				} else {
					iExplosion = BitmapFactory.decodeResource(res,
							R.drawable.explode, bp);
				}

				Bitmap iDebris = BitmapFactory.decodeResource(res,
						R.drawable.debris, bp);

				Bitmap iSmoke = BitmapFactory.decodeResource(res,
						R.drawable.smoke, bp);

				Bitmap iGlowPart = BitmapFactory.decodeResource(res,
						R.drawable.glowpart, bp);

				Bitmap iViento = BitmapFactory.decodeResource(res,
						R.drawable.viento, bp);

				LoadReport("Graphics");

				Bitmap iTerrenoAgua = BitmapFactory.decodeResource(res,
						R.drawable.terrenoagua, bp);

				Bitmap iTerrenoSteel = BitmapFactory.decodeResource(res,
						R.drawable.terrenosteel3, bp);

				// These slot numbers must match the m_iType values of the physics bodies drawn by
				// drawBoxBody and drawCircleBody.
				iBox[1] = BitmapFactory.decodeResource(res, R.drawable.caja2,
						bp);
				iBox[2] = BitmapFactory.decodeResource(res,
						R.drawable.cube_companion, bp);
				iBox[3] = BitmapFactory.decodeResource(res, R.drawable.caja3,
						bp);
				iBox[4] = BitmapFactory.decodeResource(res, R.drawable.caja4,
						bp);
				iBox[5] = BitmapFactory.decodeResource(res, R.drawable.caja5,
						bp);

				iBox[6] = BitmapFactory.decodeResource(res,
						R.drawable.circle_wood2, bp);

				LoadReport("Debris");
				Sprite sDebris = new Sprite("Debris", iDebris);
				new Debris(sDebris);

				LoadReport("Smoke");
				Sprite sSmoke = new Sprite("Smoke", iSmoke);
				new Smoke(sSmoke);

				LoadReport("Weapons");

				Sprite sGlowPart = new Sprite("GlowPart", iGlowPart);
				new GlowPart(sGlowPart);

				// One explosion sprite is shared by missiles and grenades.
				Sprite sTemp = new Sprite("Explosion", iExplosion);

				Sprite sMisil = new Sprite("Misil", iMisil);
				Misil.ParseSprites(sMisil, sTemp);

				Sprite sGranada = new Sprite("Granada", iGranada);
				Granada.ParseSprites(sGranada, sTemp);

				Sprite sFondo = null;

				if (iFondo != null) {
					sFondo = new Sprite("Fondo", iFondo, true);
				}

				Sprite sFase = new Sprite("SkinFase", iSkinFase);
				Sprite sAguaCol = new Sprite("Agua", iAgua); // Fondo Agua
				Sprite sAguaOp = new Sprite("AguaOp", iAguaOp); // Agua translucida

				Sprite sSkinAgua = new Sprite("TerrenoAgua", iTerrenoAgua);
				Sprite sSkinSteel = new Sprite("TerrenoSteel", iTerrenoSteel);

				Bitmap iTerrenoMuelle = BitmapFactory.decodeResource(res,
						R.drawable.muellealpha2, bp);

				Sprite sMuelle = new Sprite("MuelleAlpha", iTerrenoMuelle);

				MiMapa = new Mapa(sFase, sSkinAgua, sSkinSteel, sMuelle,
						sFondo, iWidth, iHeight, sAguaCol, sAguaOp, myBreedz);

				LoadReport("Map!");

				// Recycling frees the bitmaps' native pixel memory once Mapa has been built from
				// them; drawing a recycled Bitmap throws, so nothing may draw these afterwards.
				iSkinFase.recycle();
				iAgua.recycle();
				iAguaOp.recycle();

				LoadReport("Creating Team " + g_stNick);

				sHotSpot = new Sprite("HotSpot", iHotSpot);
				sTumbas = new Sprite("Tumbas", iTumbas);
				sArrow = new Sprite("Arrow", iArrow);

				LoadReport(" Some Graphics ");

				myBreedz.generateArrow(sArrow, 0xFFE09800);

				Sprite sKeko = new Sprite("Keko", iKeko);

				LoadReport("Getting Team Ready ");

				// The local team is created with ID -1 here; CargarMapa later gives it the network
				// ID and adds it to m_Teams.
				myTeam = new Equipo(g_stNick, myBreedz);

				myTeam.Local = true;
				myTeam.Preparar(g_iNUM_KEKOS, sKeko, (byte) (g_nKeko), MiFuente,
						sHotSpot, sTumbas, sArrow, iColor, g_iNUM_TEAM_LIVES,
						-1);

				LoadReport("Loading Interface ");

				CargarBotones(res);

				Sprite sViento = new Sprite("viento", iViento);

				// Cargar el network.

				if (g_bUseNetwork) {
					// A Network is created only if none exists, but setup runs on any existing
					// one, even with g_bUseNetwork off.
					if (MiRedBreedz == null) {
						MiRedBreedz = new Network();
					}
				}

				if (MiRedBreedz != null) {
					MiRedBreedz.setup(myBreedz, m_Teams);
				}
				
				LoadReport("Starting system ");

				// The game is started with the network object before it connects.
				myBreedz.start(MiMapa, m_Teams, MiRedBreedz, MiFuente, sViento);

				
				LoadReport("Network Sync");

				// With g_bUseNetwork set, MiRedBreedz is never null here because it was created
				// above; the result only sets the NetOK and NetError flags, and loading continues
				// either way.
				if (g_bUseNetwork) {
					if (MiRedBreedz.Connect(g_stHOST, g_iPORT, g_stNick)) {
						Breedz.NetOK = true;
					} else {
						Breedz.NetError = true;
						Breedz.NetOK = false;
					}
				}

				// Offline, the map is built at once from resources; online, the server is told the
				// client is ready, and map building waits for a later CargarMapa call.
				if (!g_bUseNetwork) {
					CargarMapa(null);
				} else {
					if (MiRedBreedz != null) {
						MiRedBreedz.Send_ReadyToLoadMap();
					}
					LoadReport("Waiting for Map");

				}

		}

		@Override
		public void Vibrate(int iTime, int type) {

			if (!g_bVibration) {
				return;
			}

			// Repeats of the same type less than 500 ms apart don't vibrate but still move the
			// timestamp, so a steady stream stays silent: type 2 at 1000 ms vibrates, at 1300 and
			// 1700 it doesn't, and type 3 at 1750 does. The call that first fetches the vibrator
			// doesn't vibrate either.
			if (CurrentTime - lastVibration < 500 && lastVibrationType == type) {
				lastVibration = CurrentTime;
				lastVibrationType = type;
			} else if (vibrator == null) {
				vibrator = (Vibrator) (TaterMenu.MyMenu
						.getSystemService(Context.VIBRATOR_SERVICE));

				if (vibrator == null) {
					g_bVibration = false;
				}
			} else {

				// Update the last time this was called.
				lastVibration = CurrentTime;
				lastVibrationType = type;

				vibrator.vibrate(iTime);
			}
		}

		// Vibration
		Vibrator vibrator = null;

		long lastVibration = 0;

		int lastVibrationType = 0;

		@Override
		public void CargarMapa(byte[] mapBytes) {

			if (bMapLoaded) {
				return;
			}

			bMapLoaded = true;

			// The local team only now gets its network ID and joins m_Teams, after the connection
			// in loading has had a chance to provide that ID.
			myTeam.setID(getNetworkID());
			m_Teams.add(myTeam, getNetworkID());

			System.gc();

			// The cache key is the three resource IDs joined as decimal text after "map_", so any
			// change of background, skin or map gives another key.
			String MapName = "map_" + g_iLEVEL_FONDO_ID + g_iLEVEL_SKIN_ID
					+ g_idFase;

			if (mapBytes == null) {
				LoadReport("Loading Map, almost there...");

				Bitmap Level = null;

				// The cached bitmap is tried only when map caching is on and the cache hasn't been
				// invalidated.
				if (!g_bINVALIDATE_CACHE && m_bMapCache) {
					Level = Sprite.load(MapName);
				}

				if (Level == null) {

					Bitmap iFase = BitmapFactory.decodeResource(getResources(),
							g_idFase, bp);

					LoadReport("Map Outline");

					Sprite sPerfil = new Sprite("Perfil", iFase);

					iFase.recycle();

					MiMapa.Perfilar(sPerfil);

					LoadReport("Saving Map");

					if (m_bMapCache) {
						MiMapa.sFase.save(MapName);
					}

				} else {

					LoadReport("Loading Map");

					MiMapa.sFase = new Sprite("Level", Level);
					// The cached path skips Perfilar, so spawn points are found again and the map
					// is marked Ready here.
					SpriteSoftware.findSpawnPoints(MiMapa.sFase);

					MiMapa.Ready = true;
				}

			} else {
				// A map received from the network is built from its bytes, and the cache isn't
				// used.
				MiMapa.Perfilar(mapBytes);
			}

			if (g_bUsePhysics) {
				LoadReport("Init physics ");
				m_PhysicsEngine.physics_initWorld(MiMapa.sFase);
			}

			LoadReport("Position teams ");

			myTeam.CrearKekos(MiMapa, myBreedz.getNetworkID());

			myBreedz.TomarTurno();

			LoadReport("AI init ");

			if (g_iNUM_AI_TEAMS > 0) {

				myBreedz.Sincronizar();

				LoadReport("AI ");

				for (int t = 0; t < g_iNUM_AI_TEAMS; t++) {

					// Character graphics for AI teams are 6, 7, then 6 for every later team: t = 0
					// gives 6, t = 1 gives 7, t = 2 gives 8, capped to 6.
					int iKekoAI = t + 6;

					if (iKekoAI > 7) {
						iKekoAI = 6;
					}

					int graficoAI_Keko = TaterIni.getKekoID(iKekoAI);

					Resources res = getResources();

					Bitmap iAI_Keko = BitmapFactory.decodeResource(res,
							graficoAI_Keko, bp);

					String name = "AI " + t;
					// AI team IDs start at 10001, one per team.
					int iID = 10001 + t;

					Equipo AIteam = new Equipo(name, myBreedz);

					AIteam.Local = true;
					AIteam.m_bAI = true;

					m_Teams.add(AIteam, iID);

					if (isGameListener()) {
						fireGameEvent(new GameEvent(this, GameEvent.NEWAI,
								iID));
					}

					Sprite sAI_Keko = new Sprite("AI_Keko", iAI_Keko);

					AIteam.Preparar(g_iNUM_AI_KEKOS, sAI_Keko, (byte) iKekoAI,
							MiFuente, sHotSpot, sTumbas, sArrow, iColor,
							g_iNUM_TEAM_AI_LIVES, iID);

				}
				// A second pass over all teams gives characters and an AI controller only to AI
				// teams. In rain mode each uses its own ID, mass and gravity with controller level
				// 5; otherwise the first non-rain AI team gets the state machine and later ones
				// the basic AI.
				m_Teams.reset();
				int t = 0;
				while (!m_Teams.end()) {
					Equipo team = (Equipo) m_Teams.next();
					if (team.m_bAI == true) {

					if (g_mRain) {
						team.CrearKekos(MiMapa, team.getID(), g_m_Masa, g_dGravity, false);
						
						AI_StateMachine AI_builder = new AI_StateMachine();
						team.setupAI(AI_builder, 5);
						
						team.disableNames();
					} else {
						team.CrearKekos(MiMapa, myBreedz.getNetworkID());

						AI AI_builder;

						if (t == 0) {
							AI_builder = new AI_StateMachine();
						} else {
							AI_builder = new AI();
						}

						team.setupAI(AI_builder, 0);
						t++;
					}
					

					}

				}

			}

			LoadReport("Cleaning");

			LoadReport(":");

			// From here on run() calls doDrawGame instead of doDrawLoading and input is no longer
			// ignored, while the steps below still run on the calling thread.
			m_bLoadingFinished = true;

			SoundPlay(0);

			if (Conexion.m_bFailed2Connect) {
				Network.g_strDebug = "Connection Failed";
			} else {
				Network.g_strDebug = "Net ";
			}

			getResources();
			// Module playback stops before the optional MediaPlayer track starts.
			TPlayer.Player.stop();

			ChangeDisplay(WidthDisplay, HeightDisplay, true);
			onScaleFit();

			StartGame();

			// Resetting the frame count makes doDrawGame wait another 60 frames before adapting
			// quality.
			TotalFrames = 0;
			Sprite.InvalidateBuffers();

			if (MiRedBreedz != null) {
				MiRedBreedz.Send_LeaderMapReady();
			}

			try {
				if (TPlayer.MusicMode) {
					mpMainMusic = MediaPlayer.create(TaterMenu.MyMenu, R.raw.music);
					// MediaPlayer.create returns null when the player can't be built, so music is
					// simply skipped then.
					if (mpMainMusic != null) {
						mpMainMusic.start();
						mpMainMusic.setLooping(true);
					}
				}
			} catch (NullPointerException e) {
				TaterMenu.postCrash (e);
			} 

		}

		/**
		 * Records the start time and, unless replaying, posts game statistics, then lets the
		 * physics engine start stepping.
		 */
		public void StartGame() {

			setEvent(GameEvent.GAME_STARTED);

			m_iGameStartTime = System.currentTimeMillis();

			if (!m_bReplay) {
				TaterMenu.MyMenu.postFlush();
				TaterMenu.MyMenu.postAdd("Game", m_iGameStartTime + "");

				String sName = getResources().getResourceEntryName(g_iMAP_LEVEL);

				TaterMenu.MyMenu.postAdd("StartGame", "mp=" + g_iMAP_LEVEL + "&k="
						+ g_iNUM_KEKOS + "&map=" + sName);

				TaterMenu.MyMenu.postFlush();
			}

			if (g_bUsePhysics) {
				m_PhysicsEngine.m_bRunPhysics = true;
			}

		}

		/**
		 * Returns whatever m_Teams.add reports, so a rejected ID gives false.
		 */
		@Override
		public boolean addUser(int ID, String Nick) {
			if (m_Teams.add(new Equipo(Nick, myBreedz), ID)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void CrearEquipo(int ID, byte[] Mensaje) {
			Resources res = getResources();
			// Byte 1 of the message selects the character graphics, so the message needs at least
			// two bytes.
			Bitmap iKeko = BitmapFactory.decodeResource(res, TaterIni
					.getKekoID(Mensaje[1]), bp);
			Sprite niKeko = new Sprite("Network " + ID, iKeko);
			PrepararEquipo(niKeko, ID, Mensaje);
		}

		public void PrepararEquipo(Sprite niKeko, int ID, byte[] Mensaje) {
			Equipo eqTmp;
			// Only a team already added, for example through addUser, is prepared; an unknown ID
			// is ignored and the network isn't told.
			eqTmp = (Equipo) m_Teams.search(ID);
			if (eqTmp != null) {
				eqTmp.Preparar(niKeko, MiFuente, sHotSpot, sTumbas, sArrow,
						Mensaje, ID);

				MiRedBreedz.EquipoCargado(ID);
			}
		}

		
		
		/**
		 * Keys set the Breedz movement and fire flags that the game loop reads; nothing is done
		 * before the map has a position, but the key still counts as handled.
		 */
		public boolean doKeyDown(int keycode, KeyEvent e) {
			if (getMapPos() == null) {
				return true;
			}

			// Weapons

			switch (keycode) {
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_D:
				Shot = true;
				MustCenter = true;
				if (bKeyMap[keycode] == false) {
					println(" SPACE DOWN");
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Left = true;
				MustCenter = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				MustCenter = true;
				Right = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				Up = true;
				break;
			case KeyEvent.KEYCODE_N:
				// Characters are swapped only while the game isn't busy.
				if (!myBreedz.Busy) {
					myBreedz.myTeam.CambiarKeko();
					myBreedz.MustCenter = true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				Down = true;
				break;
			case KeyEvent.KEYCODE_1:
				WriteGameMessage(R.string.missile, "missile");
				SelectWeapon(ARMA_MISIL);
				break;
			case KeyEvent.KEYCODE_2:
				WriteGameMessage(R.string.hand_grenade, "hand grenade");
				SelectWeapon(ARMA_GRANADA);
				break;
			case KeyEvent.KEYCODE_3:
				WriteGameMessage(R.string.teleport_selected,
						"Teleport selected");
				SelectWeapon(ARMA_TELEPORT);
				break;
			case KeyEvent.KEYCODE_O:
				onScale(0.8F);
				break;
			case KeyEvent.KEYCODE_I:
				onScale(1.2F);
				break;
			case KeyEvent.KEYCODE_J:
			case KeyEvent.KEYCODE_ENTER:
				Jump = true;
				break;
			}

			if (bKeyMap[keycode] == false) {
				println("doKeyDown " + keycode);
			}
			bKeyMap[keycode] = true;

			return true;
		}

		/**
		 * Releasing a key clears its flag. With the grenade selected, keys 1 to 5 set GrndDelay
		 * and E and R move GrndBounce within 1 to 8, shown divided by ten: 5 shows 0.5, and R at 8
		 * stays 8.
		 */
		public boolean doKeyUp(int keycode, KeyEvent e) {
			if (getMapPos() == null) {
				return true;
			}

			switch (keycode) {
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (bKeyMap[keycode] == true) {
					println(" SPACE OUT");
				}
				Shot = false;
				EndShot = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Right = false;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				Up = false;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				Down = false;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Left = false;
				break;
			case KeyEvent.KEYCODE_C:
				MustCenter = true;
				break;
			// Pressing 2 selects the grenade on key down, so by the time it is released the
			// grenade is the weapon and this sets a delay of 2.
			case KeyEvent.KEYCODE_2:
				if (getWeapon() == ARMA_GRANADA) {
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " 2");
					GrndDelay = 2;
				}
				break;
			case KeyEvent.KEYCODE_E:
				if (getWeapon() == ARMA_GRANADA) {
					GrndBounce--;
					if (GrndBounce < 1) {
						GrndBounce = 1;
					}
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " "
							+ ((double) GrndBounce / 10));
				}
				break;
			case KeyEvent.KEYCODE_R:
				if (getWeapon() == ARMA_GRANADA) {
					GrndBounce++;
					if (GrndBounce > 8) {
						GrndBounce = 8;
					}
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " "
							+ ((double) GrndBounce / 10));
				}
				break;
			case KeyEvent.KEYCODE_1:
				if (getWeapon() == ARMA_GRANADA) {
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " 1");
					GrndDelay = 1;
				}
				break;
			case KeyEvent.KEYCODE_3:
				if (getWeapon() == ARMA_GRANADA) {
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " 3");
					GrndDelay = 3;
				}
				break;
			case KeyEvent.KEYCODE_4:
				if (getWeapon() == ARMA_GRANADA) {
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " 4");
					GrndDelay = 4;
				}
				break;
			case KeyEvent.KEYCODE_5:
				if (getWeapon() == ARMA_GRANADA) {
					WriteGameMessage(-1, getLocalisedText(R.string.bounce) + " 5");
					GrndDelay = 5;
				}
				break;
			case KeyEvent.KEYCODE_J:
			case KeyEvent.KEYCODE_ENTER:
				Jump = false;
				break;
			}

			bKeyMap[keycode] = false;

			return true;
		}

		/**
		 * Compares this event's down time with the previous one and stores it. All events of one
		 * gesture share a down time, so the difference is 0 and false; only the down of a new
		 * gesture 1 to 799 ms after the last one counts, such as 5000 then 5600.
		 */
		public boolean isDobleClick(MotionEvent event) {
			long ClickPrevio = Click;
			long ClickActual = event.getDownTime();
			Click = ClickActual;

			if ((ClickActual - ClickPrevio) < cteDobleClick
					&& (ClickActual - ClickPrevio) > 0) {
				return true;
			}

			return false;
		}

		public boolean isLongPressure(MotionEvent event, long ClickPrevio) {
			long ClickActual = event.getEventTime();

			if ((ClickActual - ClickPrevio) > cteLongPressure) {
				return true;
			}

			return false;

		}

		public void ChangeDisplay(int width, int height, boolean bForce) {

			// Without bForce an unchanged size does nothing; a square display counts as portrait,
			// since width > height is false.
			if (WidthDisplay == width && HeightDisplay == height && !bForce) {
				return;
			}

			WidthDisplay = width;
			HeightDisplay = height;

			if (width > height) {
				setEvent(GameEvent.LANDSCAPE);
				m_bLandscape = true;
			} else {
				setEvent(GameEvent.PORTRAIT);
				m_bLandscape = false;
			}

			setSize(WidthDisplay, HeightDisplay);

		}

		@Override
		public boolean doTouchEvent(Breedz.MotionEventSerial event) {
			int e = event.getAction();

			if (getMapPos() == null) {
				return true;
			}
			// The event records the active character's ID and position only when there is one;
			// otherwise getKekoPosition gives a fallback position.
			Keko k = myTeam.getActiveKeko();

			Punto KekoPos;

			if (k == null) {
				KekoPos = getKekoPosition();
			} else {
				KekoPos = k.getMapPos();

				event.kekoID = k.getID();
				event.KekoPosX = (int) KekoPos.x;
				event.KekoPosY = (int) KekoPos.y;
			}

			// post() runs for every event that gets past the map check, before any branch can
			// return.
			event.post();

			int pX;
			int pY;
			Punto pMap;

			// Converts screen coordinates to unscaled game coordinates; at scale 2.0 a touch at
			// (300, 200) becomes (150, 100).
			pX = (int) (event.getX / Sprite.mScaleFactor);
			pY = (int) (event.getY / Sprite.mScaleFactor);

			if (e == MotionEvent.ACTION_DOWN) {
				FirstPosDisplay = new Punto(((int) event.getX),
						((int) event.getY));
				FirstPos = new Punto(pX, pY);

				// During a pinch the start points are still recorded, but nothing else is done.
				if (bScaling) {
					return true;
				}

				FirstMapCenterPos = new Punto(getMapPos());

				// Para hacer feedback del click...
				ClickEffect(new point(FirstMapCenterPos.x + pX,
						FirstMapCenterPos.y + pY, 0xFFE09800));

				// Buttons are tested only when the touch isn't on another character's area.
				if (!myTeam.isDifferentKekoArea(pX, pY)) {

				BotonActivado = BotonActivado((int) event.getX, (int) event
						.getY, DobleClick, KekoPos);

				if (BotonActivado) {
					return true;
				}
				}

				if (g_bGameOver) {
					VisionMapa = true;
					return true;
				}

				bCheck4Drag = true;

			} else if (e == MotionEvent.ACTION_UP) {
				bCheck4Drag = false;

				pMap = myBreedz.getMapPos();
				ClickEffect(new point(pMap.x + pX, pMap.y + pY, 0xFFF0F858));

				if (bScaling) {
					bScaling = false;
					return true;
				}

				// FirstPos is null if no ACTION_DOWN reached this point since the game started.
				if (FirstPos == null) {
					return false;
				}

				int dX = Math.abs(pX - FirstPos.x);
				int dY = Math.abs(pY - FirstPos.y);

				// Taps need a distance under 5 and firing needs more than 5; with dX = 3 and dY =
				// 4 the distance is exactly 5, so neither branch runs and the event falls through.
				int totalDistance = (int) Math.sqrt(((dX * dX) + (dY * dY)));

				if (MapBrowsing) {
					MapBrowsing = false;
					VisionMapa = false;
					return true;
				}

				Breedz.g_strMsg = "ACTION_UP";

				if (BotonActivado) {
					for (int a = 0; a <= BOTON_QUIT; a++) {
						ButtonList[a].Up();
					}
					VisionMapa = false;
					BotonActivado = false;
					// Resetea todos los botones...
					return true;
				}

				if (g_bGameOver) {
					return true;
				}

				if (MiTurno || m_bTiempoReal) {
					// Tele-transportation
					if (getWeapon() == ARMA_TELEPORT) {

						// The teleport target is the map position saved at ACTION_DOWN plus the
						// scaled touch point; Teletransporte returns -1 when the position is
						// invalid.
						NewKekoPosX = FirstMapCenterPos.x + pX;
						NewKekoPosY = FirstMapCenterPos.y + pY;

						Teleport = true;
						MustCenter = true;

						if (myTeam.Teletransporte(true, MiMapa.sFase,
								NewKekoPosX, NewKekoPosY) == -1) {
							WriteGameMessage(R.string.invalidposition,
									"Invalid Position");
							setEvent(GameEvent.TELEPORT_FAILED);

							Teleport = false;
						} else {
							WriteGameMessage(R.string.teleportation_done,
									" Teleportation!! ");
							setEvent(GameEvent.TELEPORT);

							ButtonList[breedzThread.BOTON_TELEPORT].Release();
							SelectWeapon(-1);

							Teleport = false;
							VisionMapa = false;
						}

						VisionMapa = false;
						PararMoverAutomatico();
						return true;

					}

				}

				if (Disparo && fuerzaDisparo > RadioHotSpot && totalDistance > 5) {
					ShotAuto = false;
					EndShot = true;
					KekoAutomatico = true;
					setEvent(GameEvent.FIREWEAPON);
					return true;
				}

				if (totalDistance < 5) {

					// Uses the Breedz-level FirstPos with the current map position to find which
					// character, if any, was tapped.
					int px = myBreedz.FirstPos.x + pMap.x;
					int py = myBreedz.FirstPos.y + pMap.y;

					Keko kPosition = myBreedz.myTeam.getKekoPosition(px, py);
					boolean move = false;

					// Tapping the active character while it walks stops it and aims; tapping it
					// while still moves it. Tapping another character tries to select it and moves
					// instead if that fails, and tapping empty ground moves.
					if (k != null && kPosition == k) {
						if (k.isWalking()) {
							// Stop
							k.ClickSelected();
							// AutoAim
							QuietoAuto = true;
							doTouchEventApuntar(KekoPos, FirstPos.x,
									FirstPos.y);

						} else {
							move = true;
						}

						setEvent(GameEvent.SELECTED_PLAYER);
					} else if (kPosition != null) {
						boolean res = selectKeko(px, py, true);
						if (!res) {
							move = true;
						} else {
							kPosition.ClickSelected();
							setEvent(GameEvent.SELECTED_PLAYER);
						}
					} else {
						move = true;
					}

					if (move) {
						println(" Move! ");
						CalcularMovimientoKeko(KekoPos, pX, pY);
						WriteGameMessage(R.string.player_moved, "Move");
						setEvent(GameEvent.MOVE);
					}

					return true;
				}

			} else if (e == MotionEvent.ACTION_MOVE) {

				if (bScaling) {
					return true;
				}

				// Touching near a character (area 1) shows the circle around it.
				if (!g_bGameOver && isKekoArea(pX, pY, 1)) {
					setKekoCircle();
				}

				if (bCheck4Drag) {

					int dX = Math.abs(pX - FirstPos.x);
					int dY = Math.abs(pY - FirstPos.y);

					int totalDistance = (int) Math.sqrt(((dX * dX) + (dY * dY)));

					if (totalDistance < 5) {
						return true;
					}

					bCheck4Drag = false;

					boolean bKekoArea = isKekoArea(pX, pY, 4);

					// A drag that starts on the character (area 4) enters aiming mode; any other
					// drag starts map browsing.
					if (bKekoArea) {
						ModoDisparo = true;
						setKekoCircle();
						QuietoAuto = true;

						VisionMapa = false;

						WriteGameMessage(R.string.stop, "Stop");

						setEvent(GameEvent.STOP);

						doTouchEventApuntar(KekoPos, FirstPos.x, FirstPos.y);
						setEvent(GameEvent.SELECTED_PLAYER);

					} else {
						m_bShowKekoCircle = false;
						VisionMapa = true;
						ModoDisparo = false;
					}

				}

				Breedz.g_strMsg = "ACTION_MOVE";

				if (VisionMapa) {
					if (MustCenter) {
						WriteGameMessage(R.string.map_browsing, "Map browsing");
					}

					MustCenter = false;

					pMap = getMapPos();

					// Pans by the movement since the last event and then moves FirstPos along:
					// FirstPos (100, 100), touch (90, 100) and map at (500, 300) give a map
					// position of (510, 300).
					setMapPos((FirstPos.x) - pX + pMap.x, (FirstPos.y) - pY
							+ pMap.y);

					FirstPos.setXY(pX, pY);

					MapBrowsing = true;

					return true;

				}

				if (ModoDisparo) {
					setEvent(GameEvent.AIM);
					// In aiming mode the current point sets both direction and power.
					doTouchEventApuntar(KekoPos, pX, pY);
					doTouchEventFuerzaDisparo(KekoPos, pX, pY);
					WriteGameMessage(R.string.fire_exclamation, " Fire!!! ");
					return true;

				}

			}
			return true;

		}

		public boolean onKeyDown(int keyCode, KeyEvent msg) {

			if (m_bLoadingFinished) {
				println("onKeyDown");

				// Key changes are made while holding the lock on myBreedz, so they can't
				// interleave with other code that locks the same object; the key is always
				// reported as handled.
				synchronized (myBreedz) {
					doKeyDown(keyCode, msg);
				}

			}

			return true;
		}

		public boolean onKeyUp(int keyCode, KeyEvent msg) {
			if (m_bLoadingFinished) {
				println("onKeyUp");

				synchronized (myBreedz) {
					doKeyUp(keyCode, msg);
				}

			}

			return true;
		}

		public boolean onTouchEvent(MotionEvent event) {

			if (!m_bLoadingFinished) {
				return true;
			}

			if (myBreedz == null) {
				return true;
			}

			// The gesture detector sees every event after loading, before and outside the lock, so
			// pinch scaling works alongside the game's own touch handling.
			mDetector.onTouchEvent(event);

			synchronized (myBreedz) {

				evt.set(event);

				DobleClick = isDobleClick(event);
				return doTouchEvent(evt);

			}

		}

		public boolean onTrackBallEvent(MotionEvent event) {
			if (m_bLoadingFinished) {
				return false;
			} else {
				return true;
			}

		}

		public void setSurfaceHolder(SurfaceHolder s) {
			mSurfaceHolder = s;
		}

		public void doStart() {
			synchronized (mSurfaceHolder) {
			}
		}

		public void pause() {
		}

		public synchronized void restoreState(Bundle savedState) {
			synchronized (mSurfaceHolder) {

			}
		}

		@Override
		public void run() {

			boolean bError = false;

			long currentFrameNanoTime = System.nanoTime();
			println(" thread Main START -- RUN:" + mRun + " QUIT:" + mQuitGame);

			g_iGameThreads++;

			// Loops until setRunning(false) or the game quits. Each frame draws under the holder's
			// lock, always unlocks the canvas in finally, and is paced to at most one frame every
			// 40 ms.
			while (mRun && !mQuitGame) {
				Canvas c = null;

				FrameInit();
				try {
					// lockCanvas returns null while the surface isn't valid, which is why the
					// finally block unlocks only a non-null canvas.
					c = mSurfaceHolder.lockCanvas(null);

					// The feedback request is taken once and passed to TaterIni's handler.
					if (Breedz.g_bASK_FEEDBACK) {
						Breedz.g_bASK_FEEDBACK = false;

						mTaterIni.mHandler.obtainMessage(
								TaterIni.MESSAGE_FEEDBACK, 1, -1)
								.sendToTarget();

					}

					synchronized (mSurfaceHolder) {

						if (m_bLoadingFinished) {
							doDrawGame(c);

						}

						else {
							try {
								doDrawLoading(c);

								// After ten frames of loading each loading frame sleeps 50 ms
								// more, inside the holder's lock.
								if (TotalFrames > 10) {
									Thread.sleep(50); // Sleep
								}

							} catch (InterruptedException e) {
								TaterMenu.postCrash(e);
							}

						}

					}

				} catch (Exception e) {

					// Only the first loop exception is logged, but every one is reported.
					if (!bError) {
						println(" LOOP Exception " + e.getMessage());
					}
					bError = true;
					TaterMenu.postCrash(e);

				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state

					if (c != null) {

						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}

				FrameEnd();

				try {

					// Measures the time since the previous frame's end; a frame of 15 ms sleeps 25
					// ms, and one of 50 ms doesn't sleep at all.
					long iSleepNanos = System.nanoTime() - currentFrameNanoTime;
					long millis = iSleepNanos / (1000 * 1000);

					if (millis < 40) { // at most one frame every 40 ms
						long iSleep = 40 - millis;
						Thread.sleep(iSleep);
					}
					currentFrameNanoTime = System.nanoTime();

				} catch (InterruptedException e) {
				}
			}
			println(" thread Main END ");
			g_iGameThreads--;

			// When the loop ends, the owning TaterIni is finished if one was set.
			if (mTaterIni != null) {
				mTaterIni.finish();
			}
		}

		public Bundle saveState(Bundle map) {
			synchronized (mSurfaceHolder) {

			}
			// Returns the bundle unchanged; no state is saved into it.
			return map;
		}

		/**
		 * Used to signal the thread whether it should be running or not. Passing true
		 * allows the thread to run; passing false will shut it down if it's already
		 * running. Calling start() after this was most recently called with false will
		 * result in an immediate shutdown.
		 * 
		 * b true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			mRun = b;
			println(" setRunning thread BreedzThread " + getName() + " "
					+ mRun);
		}

		public void setState(int mode) {
			synchronized (mSurfaceHolder) {

			}
		}

		/* Callback invoked when the surface dimensions change. */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
			}
		}

		/**
		 * Resumes from a pause.
		 */
		public void unpause() {
			synchronized (mSurfaceHolder) {
			}
		}

		private void doDrawGame(Canvas canvas) {

			try {

				// Nothing is drawn until the game and its map exist.
				if (myBreedz == null || myBreedz.MiMapa == null) {
					return;
				}

				float fps = getFPS();

				// Quality
				if (TotalFrames > 60) {
					if (fps < 12) {
						Sprite.setQualityLow();
					} else {
						if (fps > 22) {
							Sprite.setQualityHigh();
						}
					}
				}
				
				// A resize resets the frame size and drops the map's cached sprite so it is
				// rebuilt at the new size.
				if (WidthDisplay != m_FrameSizeX || HeightDisplay != m_FrameSizeY) {
					setSize(WidthDisplay, HeightDisplay);
					myBreedz.MiMapa.MySprite = null;
				}

				// Sprite drawing goes to this frame's canvas, so Sprite.canvas must be set before
				// runbreedz runs.
				Sprite.canvas = canvas;

				MiMapa.sFase.setBitmap();

				if (MiMapa.sBackground != null) {
					MiMapa.sBackground.setBitmap();
				}

				myBreedz.runbreedz();

				// Checked on frames 1, 101, 201 and so on, building the memory label when free
				// memory falls under 4.
				if (TotalFrames % 100 == 1) {
					if (TaterMenu.getMaxMemory() - TaterMenu.getAllocatedMemory() < 4) {
						CartelMemory = myBreedz.MiFuente.CrearCartel("["
								+ TaterMenu.getMemory() + "]");				
					}
				}

				if (CartelMemory != null) {
					canvas.drawBitmap(CartelMemory.CrearImg(), 0, CartelMemory.Height, null);
				}

			} catch (Exception e) {
				TaterMenu.postCrash(e);
			}

		}

		private void doDrawLoading(Canvas canvas) {

			Sprite.canvas = canvas;

			if (!m_bLoadingFinished) {

				try {

					if (mBitcho1 != null) {

						// Clears to black and draws a progress line along the bottom, its length
						// WidthDisplay times g_iLoaderTotal over g_iLoaderFinal. Both bitmaps are
						// centred vertically using their widths.
						int h2 = HeightDisplay / 2;
						int w2 = WidthDisplay / 2;

						int iPosX1;
						int iPosX2;

						float ival = ((float) g_iLoaderTotal) / g_iLoaderFinal;

						if (len == 0) {
							len = w2;
						}

						len = len + 1;

						int iPosY = -(mBitcho1_Width / 2) + h2;

						// Up
						iPosX1 = len - mBitcho1_Width;

						// With a width of 480 (w2 = 240) and a 40-pixel bitmap, len 241 gives 199
						// and len 479 gives -39, and len 480 wraps back to 200, so the first
						// bitmap keeps crossing the left half leftward.
						if (iPosX1 > (w2 - mBitcho1_Width)) {
							iPosX1 = (w2 - (len % w2)) - mBitcho1_Width;
						}

						canvas.drawColor(0xFF000000);

						// Barra
						myPaint.setColor(0xFFE09800);
						canvas.drawLine(0, HeightDisplay - 1, WidthDisplay
								* ival, HeightDisplay - 1, myPaint);

						if (mBitcho1 != null) {
							canvas.drawBitmap(mBitcho1, iPosX1, iPosY, null);
						}

						// Down
						iPosX2 = WidthDisplay - len;

						// With the same sizes the second bitmap goes from 241 at len 241 to 479 at
						// len 479, so it keeps crossing the right half rightward.
						if (iPosX2 < w2) {
							iPosX2 = w2 + (len % w2);
						}

						iPosY = -(mBitcho2_Width / 2) + h2;

						if (mBitcho2 != null) {
							canvas.drawBitmap(mBitcho2, iPosX2, iPosY, null);
						}

					}

				} catch (Exception e) {
					TaterMenu.postCrash(e);
				}

			}

		}

		@Override
		public void ModFinished() {

			// When a module ends, another module resource is loaded into TPlayer.Player and this
			// thread is registered again as TModPlayer's callback.
			Resources res = getResources();
			TPlayer.Player.LoadMod(res, R.raw.nork);
			TModPlayer.myCallback = this;

		}


	}

	/**
	 * Gesture results: drags only add to mPosX and mPosY, while a pinch cancels any shot in
	 * progress, scales the view and invalidates the sprite buffers.
	 */
	private class GestureCallback implements VersionedGestureDetector.OnGestureListener {
		@Override
		public void onDrag(float dx, float dy) {

			mPosX += dx;
			mPosY += dy;

		}

		@Override
		public void onScale(float scaleFactor) {
			if (thread != null) {
				thread.CancelShoot();
				thread.onScale(scaleFactor);
				Sprite.InvalidateBuffers();
			}
		}
	}

}
