/*
 * Plays back recorded touch input downloaded from an HTTP server as XML. SetupGameLoading runs the
 * SAX Parser up to four times, until an arena resource ID is known; parsing fills mClickList plus
 * the recorded screen size, nickname, brand and last event time. When the game starts, that last
 * time becomes the game time limit. Frame then takes at most one due event per frame. It restores
 * the active keko and map position, then replays the touch scaled from the recorded screen to the
 * current frame size. When the list is empty it sets the restart flag and quits.
 */
package lanbeto.gamemode;

import com.VallaLio.R;
import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.Keko;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import system.Punto;
import system.sprite.Sprite;

public class Replay extends LevelAbstract {

	/**
	 * Fallback arena used when the name from the XML matches no drawable resource.
	 */
	public static final int defaultMap = R.drawable.scn004_spawn;
	/**
	 * Static, so the value from the previous replay's info element carries over to the next Replay
	 * instance. While it is null, string concatenation puts the text "null" in the request URL.
	 */
	public static String m_sLastReplay = null;
	
	int screenX = 0, screenY = 0;
	public String	m_sGame2Load = "1301679936515";
	public String	m_sAndroid_ID = null;
	public String	m_sNickName = null;
	public String	m_sBrand = "";
	public boolean	bShow = false;
	int m_iGameMap = 0;
	/**
	 * Set from the ct attribute of each parsed me element, so it ends up holding the last
	 * element's time, in milliseconds.
	 */
	int m_iTotalTime = 0;

	/**
	 * Events are kept in document order and consumed from index 0, so a later entry waits until
	 * every earlier one has played.
	 */
	public Vector<myMotionEvent> mClickList = new Vector <myMotionEvent>(); 
	
	public Replay () {
	}
	
	public void Frame ( Sprite sFase, int PosX, int PosY ) {
		// An empty list means playback has finished, or nothing was loaded; either way the level
		// is flagged to restart and the game quits.
		if ( mClickList.size() <= 0 ) {
			Breedz.g_bLEVEL_Restart = true;
			Breedz.QuitGame();
		} else {
			if ( !bShow ) {
				bz.setBigText(Breedz.MyMenuFontBlack,0, m_sNickName, false);
				bz.WriteMessage(100000, 0, screenX + "x" + screenY  );
				bz.WriteMessage(100000, 0, m_sBrand  );
				bShow = true;
			}
			myMotionEvent me = mClickList.elementAt(0);
			int elapsed = bz.TotalGameElapsed_ms();
			
			// Only one event is replayed per frame, and only once elapsed time is strictly past
			// its timestamp.
			if ( elapsed > me.currentTimeMs ) {
				mClickList.remove(0);
				
				println(elapsed + " " + me.currentTimeMs + ":: Click " + me.iAction + " (" + me.getX + "," + me.getY + ")" );
				
				// Guards the divisions below when the screen element was missing or zero.
				if ( screenX == 0 ) screenX = 1;
				if ( screenY == 0 ) screenY = 1;
				if ( bz.myTeam != null ) {
					Keko k = bz.myTeam.getActiveKeko();
					if ( k != null ) {
						// The keko and the map are put back where they were when recorded before
						// the touch is sent, so the touch hits the same spot.
						k.setLocation(new Punto(me.KekoPosX,me.KekoPosY));
					}
				}
				bz.setMapPos(me.MapPosX, me.MapPosY);
				
				// The float coordinate divided by the int width gives a fraction of the recorded
				// screen; for example 540 / 1080 = 0.5, times an 800-wide frame gives 400.
				float fX = (me.getX/screenX) * bz.m_FrameSizeX;
				float fY = (me.getY/screenY) * bz.m_FrameSizeY;
				
				bz.doTouchEvent(me.iAction, fX , fY );
			}
		}
	}	

	public void EventOccurred(GameEvent e) {
		try {
		if ( bz != null ) {
			
			if ( m_iLastEvent != e.EventID ) {
				m_iLastEvent = e.EventID;
				switch ( e.EventID ) {
				case GameEvent.GAME_STARTED:
					// Milliseconds to whole seconds by integer division; for example 95400 ms
					// gives a 95 s limit.
					bz.m_iGameMaxTime = m_iTotalTime/1000;
					bz.m_bShowTime = true;
					println(" TotalTime " + bz.m_iGameMaxTime);
				break;
				}
			}
		}
		} catch ( Exception err ) {
			TaterMenu.postCrash(err);
		}
	}
	
	@Override
	public void StartGame ( GameEvent e ) {
	}
	public void setArena ( String as ) {
		// getIdentifier returns 0 when no drawable has that name, which triggers the fallback
		// below.
		m_iGameMap = m_Resources.getIdentifier(
				TaterMenu.MyMenu.getPackageName() + ":drawable/" + as, null, null);
		if ( m_iGameMap == 0 )
			m_iGameMap = defaultMap;
	}
	public void SetupGame ( Breedz myGame ) {
		bz = myGame;
		bz.m_bReplay = true;
		bz.m_bMapCache = false;
		bz.m_bShowTime = false;
		bz.m_bDisableGameMessages = true;
		bz.m_bInfinite_lives = true;

		bz.m_bNetworkGame = false;
		bz.addGameEventListener(this);
		
		
	}
	
	public void SetupGameLoading () {
		Breedz.g_bUsePhysics = false;
		Breedz.g_bDrawWater = false;
		TaterView.g_bUseNetwork = false;
		
		//Let´s get the arena
		int mytry = 0;
		// setArena never leaves the ID at 0, so the first reply with a named map element ends the
		// loop. After four failed tries the map level is set to 0.
		while ( m_iGameMap == 0 && mytry < 4) {
			Parser p = new Parser ();
			p.getGameData();
			mytry++;
		}
		TaterView.g_iMAP_LEVEL = m_iGameMap; 
		TaterView.g_iNUM_AI_TEAMS = 0;
		TaterView.g_iNUM_KEKOS = 1;
		TaterView.g_iNUM_TEAM_LIVES=0;
	}
	
	class Parser extends DefaultHandler {
		
		public void getGameData () {
			
			// The request carries the level key and the timestamp of the last replay loaded.
			String url = "http://www.replays.example/server.php?level_game=" + 
			m_sGame2Load+"&last_replay="+m_sLastReplay;
			
			try {   SAXParserFactory spf = SAXParserFactory.newInstance();
			        spf.setNamespaceAware(true);
			        SAXParser sp = spf.newSAXParser();

			        /* Get the XMLReader of the SAXParser we created. */
			        XMLReader xr = sp.getXMLReader();
			        // external entities are never resolved
			        xr.setEntityResolver(new EntityResolver() {
			        	public InputSource resolveEntity(String publicId, String systemId) {
			        		return new InputSource(new StringReader(""));
			        	}
			        });
			        URL sourceUrl = new URL(url);
			        
			        TaterMenu.println(url);
			        xr.setContentHandler(this);
			        InputStream in = sourceUrl.openStream();
			        mClickList.clear();	// a retry keeps only the reply it parses
			        try {
			        	xr.parse(new InputSource(in));
			        } finally {
			        	// The stream is closed even when parsing throws.
			        	in.close();
			        }
			}
			catch (Exception e) {
		
				// Network and parse failures are reported and logged; events parsed before the
				// failure stay in the list.
				TaterMenu.postCrash(e);
				println(" Crash on " + url);

			}
		}
		
		public void startElement(String uri, String localName, String qName, 
				Attributes attributes) throws SAXException {
			
				if(localName.equals("gameReplays")) {
		
				} else if(localName.equals("info")) {
					try {
						// Stored so the next request sends this replay's timestamp. A missing name
						// or brand throws inside toLowerCase, and the catch leaves the later
						// fields unset.
						m_sLastReplay = attributes.getValue("t");
						println(" Loaded " + m_sLastReplay);
						m_sNickName = attributes.getValue("name");
						m_sNickName = m_sNickName.toLowerCase();
						m_sBrand = attributes.getValue("brand");
						m_sBrand = m_sBrand.toLowerCase();
					} catch ( Exception e) {
						TaterMenu.postCrash(e);
					}
				} else if(localName.equals("screen")) {
					try {
						// A missing or non-numeric size is reported, and the previous value is
						// kept.
						screenX = Integer.parseInt(attributes.getValue("width"));
						screenY = Integer.parseInt(attributes.getValue("height"));
					} catch ( Exception e) {
						TaterMenu.postCrash(e);
					}
				} else if(localName.equals("map")) {
					try {
						String sName = attributes.getValue("map");
						println(" Loading Arena " + sName );
						if ( sName != null ) {
							TaterMenu.println( " Found Arena " );
							setArena(sName);
						}
						String kekos = attributes.getValue("k");
						if ( kekos !=null ) {
							// The recording's keko count overrides the default of 1 set in
							// SetupGameLoading.
							TaterView.g_iNUM_KEKOS = Integer.parseInt(kekos);
						}
					} catch ( Exception e) {
						TaterMenu.postCrash(e);
					}
				} else if(localName.equals("me")) {
					try {
						String v = attributes.getValue("getX");
						// Only me elements with getX become events. If any other attribute is
						// missing or non-numeric, parsing throws before add, so the element is
						// dropped.
						if ( v != null ) {
							
							myMotionEvent me = new myMotionEvent();
							
							me.getX = Float.parseFloat(attributes.getValue("getX"));
							me.getY = Float.parseFloat(attributes.getValue("getY"));
							me.iAction = Integer.parseInt(attributes.getValue("a"));
							me.MapPosX = Integer.parseInt(attributes.getValue("mx"));
							me.MapPosY = Integer.parseInt(attributes.getValue("my"));
							me.kekoID = Integer.parseInt(attributes.getValue("k"));
							me.KekoPosX = Integer.parseInt(attributes.getValue("kx"));
							me.KekoPosY = Integer.parseInt(attributes.getValue("ky"));
							me.currentTimeMs = Integer.parseInt(attributes.getValue("ct"));
							
							m_iTotalTime = me.currentTimeMs;
							
							mClickList.add(me);
						} 
					} catch ( Exception e) {
						TaterMenu.postCrash(e);						
					}
				}
		}
	}
	/**
	 * One recorded touch: raw screen coordinates, action code, map scroll position, keko ID and
	 * position, and time in milliseconds since the game started.
	 */
	public class myMotionEvent { 
		public float getX, getY;
		public int iAction;
		public int MapPosX, MapPosY;
		public int kekoID=0, KekoPosX, KekoPosY;
		public int currentTimeMs;
	}
}
