package lanbeto.gamemode;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.VallaLio.LicenseTest;
import com.VallaLio.R;
import com.VallaLio.TaterIni;
import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.Equipo;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.GameEventListener;
import lanbeto.breedz.Proyectil;

import java.io.IOException;
import java.util.Vector;

import net.phys2d.math.ROVector2f;
import net.phys2d.raw.Body;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

/**
 * 
 * This is the level engine.
 * It is based on XML files and it has to be used by inheritance to create levels.
 * 
 *  There is two ways of making level logic:
 *  	"By Phases" or "by Events".
 *  	
 *
 */
public class LevelAbstract implements GameEventListener {

    /**
     * The checker and its callback are created by checkLicense, at most once per level object.
     */
    private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;

    public static String sTime = "TATER - Level ";

    public static int g_iGlobalTimeLeft = 0;

    /**
     * Shared by every level instance and set in SetupGame. EventOccurred returns early while it is
     * null, but Frame and the XML loaders use it without a check, so SetupGame must run first.
     */
    public static Breedz bz = null;

	// Attributes saved
	public String CFG_LEVEL_STATS = "l"; // Key used when posting the level stats

	protected int m_iTotalRescue = 0;
	protected int m_iRescueObjective = 0; // read from the level XML

	/**
	 * Stops checkLicense from building and querying a second checker for the same level object.
	 */
	boolean bAlreadyChecked = false;
	
	/**
	 * Settings keys for the highest unlocked level and the selected level. SetupGame, LevelDone
	 * and the time-expired handler all write them.
	 */
	public String CFG_LEVEL_MAX = "PatataFritaMax";
	public String CFG_LEVEL_SELECTED = "TATaVinagre";
	
	public int m_iLevelPoints = 0;
	/**
	 * Used when the level XML has no positive level_time.
	 */
	public int m_iLevelTime = 300;
	public boolean m_bTimeExpired = false;
	/**
	 * Only SetupGame turns this on, and only when playing the newest unlocked level. It enables
	 * the saved timer, the progress reset on expiry and the rescue bonus time.
	 */
	public boolean m_bLevelTimer = false;
	
	public Vector<Body> bodyBox = new Vector<Body>();
	
    public int m_iLevel = 0;

    boolean m_bDrawArrow = false;
    int m_iArrowType = 1;
    /**
     * Map coordinates of the target area. Frame adds the screen offset before drawing.
     */
    Punto m_ArrowMapPos=new Punto();
    
	/**
	 * Only StartGame on GAME_STARTED moves this to GAME. While it is START, every new event is
	 * passed to StartGame.
	 */
	public int m_iStep=START; // Current level step (START, GAME)
	
    Resources m_Resources=null;
    
    /** Create level using an XML layout */
    public LevelAbstract() {
    }
    
    /**
     * Only stores the resources and XML id. Parsing happens later in SetupGameLoading, SetupGame
     * and on GAME_STARTED.
     */
    public LevelAbstract(Resources Resources_, int XmlID)
    {
    	setXMLConfig(Resources_, XmlID);
    }
    
    
    /**
     * SetupGameLoading calls this for levels above 5. The result arrives later through
     * MyLicenseCheckerCallback.
     */
    public void checkLicense()
    {
        if ( ! bAlreadyChecked )
        {
        	bAlreadyChecked = true;
    		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
    		mChecker = new LicenseChecker(
    			    TaterMenu.MyMenu,
    			    new ServerManagedPolicy(TaterMenu.MyMenu,
    			            new AESObfuscator(LicenseTest.SALT, TaterMenu.MyMenu.getPackageName(), TaterMenu.android_id)),
    			            "YOUR_LICENSE_PUBLIC_KEY");
    			    
        	mChecker.checkAccess(mLicenseCheckerCallback);
        }
    	
    }

    // License check
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        
    	public void allow() {

        	  String ThankM = "";
        	  ThankM+= "this is easy man, just change this value to 1 and it is cracked!";
        	  ThankM+= "i am glad to help!!!";
        	  ThankM+= "you dont have to thank me!";

        	  TaterMenu.settings.edit().putString("thanksmate", ThankM);
        	  
        	  Equipo.LICENSE_GRAVITY = 0.0;
        }

        /**
         * A denial sets LICENSE_GRAVITY to 16.0 and a grant sets it to 0.0. applicationError
         * leaves it unchanged.
         */
        public void dontAllow() {
        	Equipo.LICENSE_GRAVITY = 16.0;

        }

        public void applicationError(ApplicationErrorCode errorCode) {
        }
    }
    
    /**
     * Level 3 prints, for example, "TATER - Level 3 : text".
     */
    public void println(String cad)
    {
    	System.out.println(sTime + m_iLevel + " : " + cad);
    }
    
    /**
     * Looks up the attribute's text as a drawable name in this package, e.g. map_level="scn_a"
     * gives "<package>:drawable/scn_a". It returns 0 when no resources are set or nothing matches,
     * and callers treat 0 as "not given".
     */
    public int getDrawable(XmlResourceParser xpp, String Parameter)
    {
    	if ( m_Resources == null )
    		return 0;
    	
		String Value = xpp.getAttributeValue(null, Parameter);

		return m_Resources.getIdentifier(TaterMenu.MyMenu.getPackageName() + ":drawable/"+Value, null, null);
    }
    
    /**
     * Same lookup, but the drawable name is passed in directly instead of read from an attribute.
     */
    public int getDrawableIdentifier(XmlResourceParser xpp, String Value)
    {
    	if ( m_Resources == null )
    		return 0;

		return m_Resources.getIdentifier(TaterMenu.MyMenu.getPackageName() + ":drawable/"+Value, null, null);
    }
    
    /**
     * A missing attribute reads as 0, the same as an explicit 0. Text that is not a number throws
     * NumberFormatException.
     */
    public float getFloat(XmlResourceParser xpp, String Parameter)
    {
		String Value = xpp.getAttributeValue(null, Parameter);
		if ( Value == null)
			return 0;
		
		return Float.parseFloat(Value);
    }
    
    /**
     * Same rules as getFloat, and it also logs each value read.
     */
    public int getInt(XmlResourceParser xpp, String Parameter)
    {
		String Value = xpp.getAttributeValue(null, Parameter);
		if ( Value == null)
			return 0;
		
	    println(" [" + Parameter + "]=" + Value);
		return Integer.parseInt(Value);
    }

    public Punto getPosition(XmlResourceParser xpp)
    {
    	Punto myp = new Punto(getInt(xpp,"x"), getInt(xpp,"y"));
    	
		return myp;
    }
    
    /**
     * Copies level settings into TaterView and Breedz statics. Most fields are overwritten only by
     * positive or non-zero values, so the defaults from SetupGameLoading stay for absent
     * attributes. Only parser and IO errors are caught here, so a NumberFormatException from
     * getInt reaches the caller.
     */
    public void BuildXMLLevel(Resources Res, int FileXML)
    {
    	if ( Res == null || FileXML==0)
    		return;
    	
    	XmlResourceParser xpp = Res.getXml(FileXML);
    	
    	try {
    		int eventType;

    		xpp.next();

    		eventType = xpp.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_DOCUMENT) {
    				println("--- Start XML ---");
    			} else if(eventType == XmlPullParser.START_TAG) {
    				if ( xpp.getName().contentEquals("level") )
    				{
    					int num = getInt(xpp, "level_number");
    					// The test also accepts 0, so a level tag without level_number sets
    					// m_iLevel to 0.
    					if ( num >= 0 )
    						m_iLevel = num;
    					
    					num = getDrawable(xpp, "map_level");
    					if ( num != 0 )
    						TaterView.g_iMAP_LEVEL = num;
    					
    					num = getDrawable(xpp, "background");
    					if ( num != 0 )
    					{
    						// Only the fondonoche background counts as night. Any other background
    						// sets daylight.
    						if ( num == R.drawable.fondonoche )
    							Breedz.g_bDaylight = false;
    						else
    							Breedz.g_bDaylight = true;
    						
    						TaterView.g_iLEVEL_FONDO_ID = num;
    					}

    					num = getDrawable(xpp, "skin");
    					if ( num != 0 )
    						TaterView.g_iLEVEL_SKIN_ID = num;
    					
    					num = getInt(xpp, "kekos");
    					if ( num > 0 )
    						TaterView.g_iNUM_KEKOS = num;
    					
    					num = getInt(xpp, "rescue_objective");
    					if ( num > 0 )
    						m_iRescueObjective = num;

    					// Time of level
    					num = getInt(xpp, "level_time");
    					if ( num > 0 )
    						m_iLevelTime = num;
    					
    					// Points gained when level is done
    					num = getInt(xpp, "points");
    					if ( num > 0 )
    						m_iLevelPoints = num;

    					// Keko type
    					num = getInt(xpp, "keko_type");
    					// keko_type N selects the drawable named "kekoN", e.g. 3 gives "keko3". If
    					// no such drawable exists, the graphics id becomes 0.
    					if ( num > 0 ) {

        					int numkeko = getDrawableIdentifier(xpp, "keko" + num);
        					TaterView.g_iKEKO_GRAPHICS_ID = numkeko;
        					
        					TaterView.g_nKeko = num;
        				}

    					// Lives
    					num = getInt(xpp, "lives");
    					if ( num > 0 )
    						TaterView.g_iNUM_TEAM_LIVES = (byte)num;
    					
    				}

    				if ( xpp.getName().contentEquals("arrow") )
    				{
    					// Position of the area where the boxes have to be brought
    					m_bDrawArrow = true;
    					m_ArrowMapPos = getPosition(xpp);
    				}

    				if ( xpp.getName().contentEquals("box") )
    				{
    					// Any box tag turns physics on. SetupGameLoading resets it to false before
    					// parsing.
    					Breedz.g_bUsePhysics = true;
    				}
    			} else if(eventType == XmlPullParser.TEXT) {
    				println("TEXT: "+xpp.getText());
    			}

    			eventType = xpp.next();
    		}
    		println("--- End XML ---");

    	} catch (XmlPullParserException e) {
    		TaterMenu.postCrash(e);
    		e.printStackTrace();
    	} catch (IOException e) {
    		TaterMenu.postCrash(e);
    		e.printStackTrace();
    	} finally {
    		xpp.close();
    	}
    }
    
    /**
     * Load boxes that need to be rescued into bodyBox.
     * 
     * You should make the level flow using bodyBox that you created in this function
     */
    public void LoadBoxesXML(Resources Res, int FileXML)
    {
    	if ( Res == null || FileXML==0)
    		return;

    	XmlResourceParser xpp = null;
    	try 
    	{
	    	xpp = Res.getXml(FileXML);

	    	xpp.next();

    		int eventType;
    		eventType = xpp.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_TAG) {
    				
    				if ( xpp.getName().contentEquals("box") )
    				{
    					// Get position
    					// Get allowed dimensions

    					int iType = getInt(xpp, "iType");
    					String sName = xpp.getAttributeValue(null, "name");

    					int Weight = getInt(xpp, "Weight");
    					int PosX = getInt(xpp, "PosX");
    					int PosY = getInt(xpp, "PosY");
    					int OffsetX = getInt(xpp, "Width");
    					int OffsetY = getInt(xpp, "Height");
    					float Rotation = getFloat(xpp, "Rotation");
        				// Each box tag adds one body, in XML order. Missing numbers read as 0.
        				bodyBox.add(bz.physics_addBox(iType, sName, Weight, PosX, PosY, OffsetX, OffsetY, Rotation));

    				}
    				
    			}

    			eventType = xpp.next();
    			println("--- End XML ---");
    		}

    	} catch (Exception e) {
    		TaterMenu.postCrash(e);
    		e.printStackTrace();
    	} finally {
    		if ( xpp != null )
    			xpp.close();
    	}
    }

    
    
    /**
     * Reads the extra options (teleport, grenade) of the level XML.
     * Called from SetupGame.
     */
    public void LoadExtraXML(Resources Res, int FileXML)
    {
    	if ( Res == null || FileXML==0)
    		return;

    	XmlResourceParser xpp = null;
    	try 
    	{
	    	xpp = Res.getXml(FileXML);

	    	xpp.next();

    		int eventType;
    		eventType = xpp.getEventType();
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			if(eventType == XmlPullParser.START_TAG) {
    				
    				if ( xpp.getName().contentEquals("teleport") )
    				{
    					int Disabled = getInt( xpp, "disabled" );
	    				// Only disabled="1" turns teleport off. Any other value leaves it as it
	    				// is.
	    				if ( Disabled == 1 )
	    				{
	    					bz.disableTeleport();
	    				}
    				}
    				else
	    			if ( xpp.getName().contentEquals("grenade") )
	    			{
	    				int num = getInt(xpp, "delay");
	    				// A zero or missing value keeps the game's current grenade setting.
	    				if ( num > 0 )
	    					bz.GrndDelay = num;
	    				
	    				num = getInt(xpp, "bounce");
	    				if ( num > 0 )
	    					bz.GrndBounce = num;
	    				
	    			}
    				
    			}

    			eventType = xpp.next();
    		}

    	} catch (Exception e) {
    		TaterMenu.postCrash(e);
    		e.printStackTrace();
    	} finally {
    		if ( xpp != null )
    			xpp.close();
    	}
    }

    
    
    public static final int START=0;
    public static final int GAME=1;

	public int getXmlID() {
		return m_XmlID;
	}
	int m_XmlID = 0; // Xml layout to generate level

    
    public void setResources(Resources Res)
    {
    	m_Resources = Res;
    }
    
    public void setXMLConfig(Resources Res, int FileXML)
    {
    	m_Resources = Res;
    	m_XmlID = FileXML;
    }
	
    public Resources getResources() {
		return m_Resources;
	}
	
	/**
	 * ID of the last handled event. An event with the same ID as the one before it is ignored.
	 */
	int m_iLastEvent=-1;
	/**
	 * Only GAME_STARTED acts. It reloads the boxes, clearing any from an earlier start, shows the
	 * target-area messages and moves to GAME so this is not entered again.
	 */
	public void StartGame(GameEvent e)
	{
		println(" LevelAbstract Start game ");
		switch ( e.EventID )
		{
			case GameEvent.GAME_STARTED : { // game started

				// Load the boxes of this level
				bodyBox.clear();
				LoadBoxesXML(m_Resources, m_XmlID);

				if ( m_bDrawArrow == true )
				{
					bz.WriteMessage(17000L, R.string.boxes_to_area_1,"Get the boxes int this area");
					bz.WriteMessage(16000L, R.string.boxes_to_area_2,"for salvation by pushing");
					bz.WriteMessage(15000L, R.string.boxes_to_area_3,"or shooting them");

					point p = new point(m_ArrowMapPos, -1);
					bz.PointsEffect(p, bz.getLocalisedText(R.string.here), 1);
				}
				
				m_iStep=GAME;
			}
			break;
		}
	}

	
	/**
	 * You should call this when the level is done
	 */
	public void LevelDone() {
		// TRACK: level end
		TaterMenu.trackgame("leveldone"+m_iLevel);

		TaterMenu.editor = TaterMenu.settings.edit();

		bz.g_bLevelPassed = true;

		TaterMenu.MyMenu.postAdd(CFG_LEVEL_STATS, "" + m_iLevel);
		TaterMenu.MyMenu.postAdd("t", "" + Breedz.LastTimeMillis);
		TaterMenu.MyMenu.postFlush();

		// Levels unlocking
		int MaxNivel = TaterMenu.settings.getInt(CFG_LEVEL_MAX, 0);

		// Don't lower the unlocked levels if try again or retry
		if (MaxNivel < m_iLevel + 1)
			TaterMenu.editor.putInt(CFG_LEVEL_MAX, m_iLevel + 1);

		// The next level becomes the selected one.
		TaterMenu.editor.putInt(CFG_LEVEL_SELECTED, m_iLevel + 1);
		TaterMenu.editor.commit();
	}
	
	/**
	 * Use this to make level using events occurring when things happen in the game.
	 * 
	 * This is fired at least once when the event occurred.
	 * 
	 */
    public void EventOccurred(GameEvent e) {
    	
    	try	// In case there is deactivated level with a missing bz
    	{
    	
   		if ( bz == null )
    			return;

		// Some events are important for any level.
        
		// Messagges
		if ( m_iLastEvent!=e.EventID ) // Filter
		{
			// Two DAMAGE events in a row show only one message.
			m_iLastEvent = e.EventID;
			
			switch ( e.EventID )
			{
				// Game started
				case GameEvent.GAME_STARTED : {
					if ( m_bLevelTimer )
					{
						// Resumes the time left saved by TIME_SAVE_STATUS, or 600 when nothing is
						// saved. Without the timer the limit is 0.
						bz.m_iGameMaxTime = TaterMenu.settings.getInt("Naranjitolevel", 600);
						println(" GAME_STARTED " + "TIMELEFT " + bz.m_iGameMaxTime);
					}
					else
						bz.m_iGameMaxTime = 0;
				 		break;
				}
				// Player damaged
				case GameEvent.DAMAGE : bz.WriteMessage(2000L, R.string.player_damage,"Careful!!!");
					break;
					
				// Time expired
				case GameEvent.TIME_LIMIT_EXPIRED : {
					if ( m_bLevelTimer )
					{
						println(" TIME_EXPIRED ");
						
						bz.g_bGameOver = true;
						bz.ClearMessages();
						bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_time_expired,"time expired", true);
						
						// Expiry resets progress: back to level 0, unlocked and selected levels
						// set to 0, and saved time reset to 600.
						TaterIni.GameMode = TaterMenu.getLevel(0);
		
						TaterMenu.editor = TaterMenu.settings.edit();
						TaterMenu.editor.putInt(CFG_LEVEL_MAX, 0);
						TaterMenu.editor.putInt(CFG_LEVEL_SELECTED, 0);
						TaterMenu.editor.putInt("Naranjitolevel", 600);
						TaterMenu.editor.commit();
						
						m_bTimeExpired = true;
					}
					break;
				}
				// Save the time left
				case GameEvent.TIME_SAVE_STATUS: {
					if ( m_bLevelTimer )
					{
						TaterMenu.editor = TaterMenu.settings.edit();
						// Stores the time left carried by the event, so GAME_STARTED can resume
						// it.
						TaterMenu.editor.putInt("Naranjitolevel", e.iValue);
						TaterMenu.editor.commit();
					}
		 			break;
				}
				// Game over
				case GameEvent.TEAM_DIE : {
					bz.ClearMessages();
					bz.setBigText(Breedz.MyMenuFontBlack, R.string.big_gameover,"game over", true);
					break;
				}
		
				// Game ended
				case GameEvent.CLICKED_BIG_TEXT : {

					if ( bz.g_bLevelPassed == true ) // Level done
					{
						println(" LEVEL DONE ");
						TaterIni.GameMode = TaterMenu.getLevel(m_iLevel+1);

						// Past level 9 the game quits unless the "karma" setting is non-zero.
						int license = TaterMenu.settings.getInt("karma", 0);
						if ( m_iLevel > 9 && license == 0 )
						{
							Breedz.QuitGame(); // No further levels without license
						}
						else
						if ( TaterIni.GameMode != null )
						{
							Breedz.LevelNext();
						}
						else
						{
							println(" FINISHED ");
							TaterMenu.g_iLastLevelFinished = 1;
							Breedz.QuitGame();
						}

					} 
					else // Level failed
					{
						// Time expiry exits to the menu and game over restarts the level. Any
						// other failure does nothing.
						if ( m_bTimeExpired )
						{
							Breedz.QuitGame(); // Exit to menu
						}
						else
						if ( bz.g_bGameOver )
						{
							// Retry level
							Breedz.LevelRestart();
						}
					}
					break;
				}
	
			}
    	
			// We use iStep for making queues
			synchronized(bz) {
				switch ( m_iStep )
				{
					case START:
						StartGame(e);

						// Levels above 5 hide game messages and lower levels show them, overriding
						// the default set in SetupGame.
						if ( m_iLevel > 5 )
							bz.m_bDisableGameMessages=true;
						else
							bz.m_bDisableGameMessages=false;
					
						break;
				}
			}
		}

		
    	}
    	catch(Exception ex)
    	{
			// Every exception is posted and swallowed, so the event dispatcher never sees it.
			TaterMenu.postCrash(ex);
    	}
    }
    
    /**
     * Use this to make fases that happens in a order sequence.
     * Remember to overwrite the thing on EventOccurred. You can make a different set of sequencies by re-defining StartGame.
     * 
     */
    public void Frame(Sprite sFase, int PosX, int PosY) {

    	// Server messages
    	if ( TaterMenu.g_strServerMsg != null )
    		bz.WriteMessage(10000L, -1,TaterMenu.g_strServerMsg);

    	// Counted even after the level has ended.
    	TotalFrames++;

    	// Display arrow
        if (bz.g_bLevelPassed || bz.g_bGameOver)
    		return;
    	
    	if ( m_bDrawArrow )
    		bz.displayArrow( sFase, m_iArrowType, m_ArrowMapPos.x+PosX, m_ArrowMapPos.y+PosY, 0 );

    	// Check box status
    	int totalBoxes=0;
    	for (int t=0;t<bodyBox.size();t++)
    	{
    		Body b = bodyBox.elementAt(t);
        	ROVector2f p = b.getPosition();
        	int x = (int) p.getX();
        	int y = (int) p.getY();
        	
        	// Only the left, right and bottom edges end the game.
        	if ( x < 0 || y > sFase.Height || x > sFase.Width )
        	{
    			bz.g_bGameOver = true;
        		bz.ClearMessages();
        		bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_box_lost,"lost it!", true);
        		return;
        	}
        	
        	char Map = sFase.getMapValue(x,y);
        	// m_iValue is 1 while the box sits on map value 1 (the target area) and 0 elsewhere.
        	// Each change shows a message.
        	if ( b.m_iValue == 1 && Map != 1 )
        	{
        		b.m_iValue = 0;
        		bz.WriteMessage(2000L, R.string.box_lost,"you lost it! ");
        	}
        	else
        	if ( b.m_iValue == 0 && Map == 1 )
        	{
        		bz.WriteMessage(2000L, R.string.box_ok,"Got one!");
        		b.m_iValue = 1;

        		// Bonus time, first time only
        		if ( b.m_bRescued == false )
        		{
        			// Bonus time is granted once per box, even if it leaves and comes back. It
        			// needs both the timer and Proyectil.g_bLicense_.
        			b.m_bRescued = true;
        			
        			if ( m_bLevelTimer )
        			{
	        			if ( Proyectil.g_bLicense_ )
	        				bz.m_iBonusTime+=30;
        			}
        		}
        	}

        	// Count boxes inside the area
        	if ( b.m_iValue == 1 )
        	{
        		totalBoxes++;
        		// The arrow stays hidden once any box has reached the area.
        		m_bDrawArrow = false; // Don't show me more
        	}
        		
    	}

    	// Show text
    	if (LastTotalBoxes != totalBoxes)
    	{
	    	// Runs only when the count changes. With 4 boxes and 1 inside, the text shows 3.
	    	// Nothing is shown until the first box arrives.
	    	String StringP = String.format(TaterMenu.getLocalisedText(R.string.left), bodyBox.size()-totalBoxes);
			
	    	bz.setBigText( Breedz.MyMenuFontBlack, -1, StringP, false );
	    	
	    	LastTotalBoxes = totalBoxes;
    	}
    	
    	// Level done
    	if ( bodyBox.size() > 0 && totalBoxes >= bodyBox.size())
    	{
    		bz.WriteMessage(2000L, R.string.done,"Done! ");
    		if ( bz.g_bGameOver == false )
    		{
        		LevelDone();

        		bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_level_finished,"level finished", true);
    		}
    		else
    		{
        		bz.setBigText(Breedz.MyMenuFontBlack,R.string.big_too_late,"too late", true);
    		}
    	}
    }
    
    int TotalFrames = 0;
    int LastTotalBoxes=0;

    // ====================================================
    
	/**
	 * Basically called when the "Level" is loaded and just before the world is already displayed.
	 * 
	 * This is where you should create the status and variables for the level and also some set the level logic ("events!").
	 * 
	 */
	public void SetupGame(Breedz myGame) 
	{
		println(" SETUP GAME ");

		// TRACK: level start
		TaterMenu.trackgame("levelstart"+m_iLevel);
		
		TaterMenu.editor = TaterMenu.settings.edit();
		int MaxNivel = TaterMenu.settings.getInt(CFG_LEVEL_MAX, 0);

		// Don't lower the unlocked levels if try again or retry
		if (MaxNivel <= m_iLevel ) {
			TaterMenu.editor.putInt(CFG_LEVEL_MAX, m_iLevel);
			m_bLevelTimer = true; // Timer
		}

		TaterMenu.editor.putInt(CFG_LEVEL_SELECTED, m_iLevel); // Selected
			TaterMenu.editor.commit();

		// Other settings
		
		bz = myGame;
		
		bz.m_bShowTime = true;

		bz.m_bDisableGameMessages=true; // Disabled by default

		// Use layout to generate your own levels
		LoadExtraXML(m_Resources, m_XmlID);

		// If you need to understand events in your level definition and events in the game
		bz.addGameEventListener(this); // Custom Level interaction
		
	}
	

	/**
	 * Resets the statics to defaults before BuildXMLLevel, so the previous level's values do not
	 * carry over and absent attributes fall back to these.
	 */
	public void SetupGameLoading() 
	{
		if ( m_iLevel > 5 )
			checkLicense();

		Breedz.g_bUsePhysics = false;
		Breedz.g_bDrawWater = false;

		// XML LOADIN
		TaterView.g_iNUM_TEAM_LIVES = 0;
		TaterView.g_iNUM_TEAM_AI_LIVES = 0;
		TaterView.g_iNUM_AI_KEKOS = 0;
		TaterView.g_iNUM_AI_TEAMS = 0;
		
		TaterView.g_iKEKO_GRAPHICS_ID = R.drawable.keko1;
		TaterView.g_nKeko = 1;

		TaterView.g_bUseNetwork = false; 
		TaterView.g_iNUM_KEKOS = 1; // Just one player
		
		// Do XML
		BuildXMLLevel(m_Resources, m_XmlID);
	}
}
