/*
 * Carries a game event to listeners: an integer ID chosen from the constants below, plus at most
 * one payload value. Each constructor fills EventID and one payload field, so a listener reads
 * dValue, iValue or bValue according to what the sender passed. The rest keep their defaults of 0,
 * 0.0 and false.
 */
package lanbeto.breedz;

import java.util.EventObject;

public class GameEvent extends EventObject
{
    public static final int GAME_STARTED=1;
    public static final int MOVE=2;
    public static final int JUMP=3;
    public static final int AIM=4;
    public static final int STOP=5;
    public static final int DRAGMAP=6;
    public static final int FIREWEAPON=7;
    public static final int FIRECANCEL=8;
    public static final int DAMAGE=9;
    public static final int SELECTED_MISSILE=10;
    public static final int SELECTED_GRENADE=11;
    public static final int SELECTED_TELEPORT=12;
    public static final int TELEPORT_FAILED=13;
    public static final int TELEPORT=14;
    public static final int BUTTON_MAP=15;
    public static final int DEATH=17;  
    public static final int SPECIAL_AREA=18;
    public static final int EXPLOSION=19;

    public static final int LANDSCAPE=20;
    public static final int PORTRAIT=21;
       
    public static final int MAPVISION=22;
    public static final int SELECTED_PLAYER=23;
    public static final int CLICKED_BIG_TEXT=24;
    
    public static final int TIME_LIMIT=25;
    public static final int TIME_LIMIT_EXPIRED=26;
    public static final int TIME_REMAINING=27;
    
    public static final int TIME_SAVE_STATUS=28;

    public static final int NETWORK_LOST=29;        

    public static final int NETWORK_CLOSED=30;
    
    public static final int TEAM_DIE=31;

    public static final int NEWAI=32;
    
    public static final int TIMER=33;

    public static final int COLLISION_PHYSICS=34;
    public static final int COLLISION_MAP=35;

        
    /**
     * Holds one of the constants above; 0 matches none of them.
     */
    public int EventID=0;
    public double dValue=0d;
    public int iValue=0;
    public boolean bValue=false;

    public GameEvent(Object source, int evtID)
    {
        super(source);
        EventID=evtID;
    }
    public GameEvent(Object source, int evtID, double Value)
    {
        super(source);
        EventID=evtID;
        dValue=Value;
    }

    /**
     * Overload resolution picks this constructor for an int argument. A whole-number value passed
     * without a cast therefore lands in iValue, and dValue stays 0.0.
     */
    public GameEvent(Object source, int evtID, int Value)
    {
        super(source);
        EventID=evtID;
        iValue=Value;
    }

    public GameEvent(Object source, int evtID, boolean Value)
    {
        super(source);
        EventID=evtID;
        bValue=Value;
    }
}
