/*
 * Models one player character on a pixel map. It keeps the character's position, status code,
 * energy, aim and shot strength, walks it along the terrain's alpha mask, jumps it and flies it
 * under gravity with bounces off the map and physics bodies, launches projectiles, applies blast
 * damage and respawns it. Status doubles as the row index into Animaciones, and FaseAnim picks the
 * frame or serves as a counter. Each frame, CalcularTrayectoria advances flight, Mover or
 * walkAutomatic steps along the ground, and Imprimir draws. Floating gates which of these act. For
 * local characters (m_bNetworkKeko false), state changes are relayed through Father's Enviar*
 * calls; network characters are driven by ParsePosicion, TeleportPosicion and
 * NetworkDamageInflicted instead.
 */
package lanbeto.breedz;

import net.phys2d.raw.Body;
import net.phys2d.raw.CollisionEvent;

import support.font.Fuente;
import support.graphics.line;
import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

public class Keko
{
/**
 * Mutable static shared by all instances. Launch speed is FacStrength*Strength divided by this;
 * with a 40-pixel bar, FacStrength is 2.0, so Strength 39 gives (int)(2.0*39/1.5) = 52.
 */
public static float     STRENGH_DIVIDER       = 1.5f;
/**
 * Status codes double as the first index into Animaciones. The _E/_W suffix is the facing that
 * isEast reads. SIZE and LimiteDanyo sit among them but are not statuses.
 */
public final static int QUIETO_E              = 0;
public final static int QUIETO_W              = 1;
public final static int SALTANDO_E            = 2;
public final static int SALTANDO_W            = 3;
/**
 * Side of the square body in pixels. MapPos is the bottom centre (feet), so the body spans x±15
 * and y-30..y, as testProyectil and Imprimir use.
 */
public final static int SIZE                  = 30;
public final static int ANDANDO_E             = 12;
public final static int ANDANDO_W             = 13;
public final static int APUNTANDO_NNE         = 14;
public final static int APUNTANDO_NE          = 15;
public final static int APUNTANDO_E           = 16;
public final static int APUNTANDO_SE          = 17;
public final static int APUNTANDO_SW          = 18;
public final static int APUNTANDO_W           = 19;
public final static int APUNTANDO_NNW         = 20;
public final static int APUNTANDO_NW          = 21;
public final static int RESBALANDO_E          = 22;
public final static int RESBALANDO_W          = 23;
public final static int CLAVADO               = 24;
public static final int MUERTO                = 25;
public static final int LimiteDanyo           = 25;
/**
 * Static, so each constructor call replaces the bars for every Keko. Imprimir indexes it by
 * Strength, which is capped at 39, so it needs 40 entries.
 */
public static Sprite[]  sBarra;
public static final int BARSIZE_X             = 40;
public static final int BARSIZE_Y             = 6;
/**
 * Initial status before the constructor sets QUIETO_E; Parar treats it like a walking status.
 */
public static final int OTHER                 = 99;
public final static int VOLANDO_N             = 4;
public final static int VOLANDO_NE            = 5;
public final static int VOLANDO_E             = 6;
public final static int VOLANDO_SE            = 7;
public final static int VOLANDO_S             = 8;
public final static int VOLANDO_SW            = 9;
public final static int VOLANDO_W             = 10;
public final static int VOLANDO_NW            = 11;
public static String    sTime                 = "TATER - Keko    : ";
public boolean          m_bDisableName        = false;
public Granada          lastGrenade           = null;
public double           g_dGravity            = 2.0;
public double           m_Masa                = 2.0;
public boolean          m_bFirstTeleport      = true;
public long             m_lTeleportTimeStart  = 0;
public boolean          m_bDisabled           = false;
public AI               m_AI                  = null;
public boolean          m_bNetworkKeko        = false;
public boolean          m_bShowName           = false;
public boolean          m_bShowAIName         = false;
/**
 * Pixels added to y when drawing, which sinks the sprite into the ground.
 */
int                     Incrustar             = 4;
int                     ID                    = 0;
int                     ActArrow              = 0;
int                     iSmoke                = 0;
/**
 * Tallest step Mover climbs and deepest drop it follows; anything larger refuses the step or
 * starts a fall.
 */
int                     MaxStepY              = 10;
int                     AngleStep             = 5;
/**
 * Pixels per walking step; ParsePosicion compares network displacements against it to pick a
 * walking animation.
 */
int                     PasoX                 = 2;
double                  JumpX                 = 10;
/**
 * Negative because screen y grows downward, so the jump starts upward.
 */
double                  JumpY                 = -15;
/**
 * Animation frame, but Parar also counts it up to 60, and the angle-based aim methods set it to
 * -1, which Mover resets to 0 before indexing.
 */
int                     FaseAnim              = 0;
int                     Status                = OTHER;
/**
 * True while airborne. Saltar and Mover act only when false, and CalcularTrayectoria integrates
 * velocity only when true.
 */
boolean                 Floating              = true;
/**
 * Set when a path meets a physics body rather than map pixels; CalcularTrayectoria clears it when
 * support disappears.
 */
boolean                 bPhysicsCol           = false;
boolean                 MustDie               = false;
boolean                 Active                = false;
/**
 * Velocity in pixels per frame; CalcularTrayectoria adds g_dGravity*m_Masa (4 by default) to FlyY
 * each airborne frame.
 */
double                  FlyX                  = 0;
double                  FlyY                  = 0;
boolean                 Shootin               = false;
/**
 * Shot charge, 0..39, also the index of the bar sprite drawn while Shootin.
 */
int                     Strength              = 0;
boolean                 m_bVisible            = false;
String                  lastTxt               = "";
public Punto            LastPosSent           = null;
/**
 * Reused draw position so Imprimir allocates nothing per frame.
 */
Punto                   nPos                  = new Punto();
public long             m_FloatinggTime       = 0;
public int              m_iSentido            = 0;
public Punto            m_WalkDestination     = null;
public int              m_iWalkAttempts       = 10;
public Punto            m_oldPosition         = new Punto();
int                     MAX_NRG;
int                     NRG;
Fuente                  MiFuente;
Sprite[]                Arrow;
Sprite                  sHotSpot;
Sprite[][]              Animaciones;
/**
 * Set to 80 divided by the first bar's width, so full charge maps to a fixed launch speed whatever
 * the bar size.
 */
double                  FacStrength;
Breedz                  Father;
Punto                   MapPos;
String                  Nick;
Sprite                  Cartel;
Sprite                  sNRG;
/**
 * Kept in 30..180 by Apuntar(int). AimAngle_E = AimAngle-90 wrapped into 0..359, and AimAngle_W
 * mirrors it as 180-AimAngle_E. For example, 90 gives E 0 and W 180, and 30 gives E 300 and W 240.
 */
int                     AimAngle;
int                     AimAngle_E;
int                     AimAngle_W;
/**
 * Four-slot ring filled at iSmoke % 4, so a fifth bounce overwrites the oldest smoke.
 */
Smoke[]                 MiSmoke;
Body[]                  physics_Body;
Sprite                  MiSprite;
/**
 * When set, CalcularTrayectoria walks one step per frame toward its x and clears it once the x
 * values match.
 */
Punto                   LastPos;
Sprite                  sDebug;

public void println(String cad)
{
// Prefixes every line with sTime and this character's ID.
System.out.println(sTime + ID + " " + cad);
}

public void setTeleportStart()
{
m_lTeleportTimeStart = System.currentTimeMillis();
}

public void disable()
{
m_bDisabled = true;
}

public int getTeleportElapsed()
{
// The first call starts the clock and so returns 0.
if(m_lTeleportTimeStart == 0)
{
setTeleportStart();
}
// The cast applies to the millisecond difference, and the division by 1000 is integer, so the
// result is whole seconds, rounded down.
return((int) (System.currentTimeMillis() - (m_lTeleportTimeStart)) / 1000);
}

public void setName(String NickName)
{
Nick = NickName;
Cartel = MiFuente.CrearCartel(NickName);
}

public boolean isVisible()
{
return(m_bVisible);
}

public boolean setVisible(boolean vis)
{
m_bVisible = vis;
return(m_bVisible);
}

public boolean setVisible(int px, int py, int WidthFrame, int HeightFrame)
{
// px and py are the sprite's top-left corner from Imprimir. The character counts as visible only
// when both lie between SIZE and the frame size, so px = 10 hides it.
if((px > WidthFrame) || (py > HeightFrame) || (px < SIZE) || (py < SIZE))
{
return(setVisible(false));
} else
{
return(setVisible(true));
}
}

public void setDebugText(String txt)
{
// The label sprite is rebuilt only when the text changes, not on every call.
if(!lastTxt.contentEquals(txt))
{
sDebug = MiFuente.CrearCartel(txt);
lastTxt = txt;
}
}

public void Saltar(boolean MustSend)
{
// Jumping needs solid footing and an enabled character.
if(!Floating && !m_bDisabled)
{
// East-facing statuses jump right and all others jump left, so with defaults FlyX is ±10 and FlyY
// is -15.
if((Status == QUIETO_E) || (Status == ANDANDO_E)
|| (Status == APUNTANDO_NNE) || (Status == APUNTANDO_NE)
|| (Status == APUNTANDO_E) || (Status == APUNTANDO_SE)
|| (Status == SALTANDO_E))
{
Status = SALTANDO_E;
FlyX = JumpX;
} else
{
Status = SALTANDO_W;
FlyX = -JumpX;
}
FlyY = JumpY;
FaseAnim = 0;
if(m_bVisible)
{
Breedz.SoundPlay(4);
}
if(MustSend)
{
// The position goes out before the jump message so receivers start the jump from the same point.
EnviarPosicion();
Father.EnviarSalto(MapPos, (byte) Status, (byte) (ID % 10));
}
Floating = true;
}
}

public int Teletransporte(boolean MustSend, Sprite sFase, int Posx, int Posy)
{
int[] res;

// With limited teleport, the target is clipped against two lines from 30 and 15 pixels above the
// feet. When checkLineCorrected reports -6 in slot 2, its first two slots replace the target and a
// marker is added to FramePoints.
if(Breedz.g_bLIMITED_TELEPORT == true)
{
res = (sFase.checkLineCorrected(MapPos.x, MapPos.y - 30, Posx, Posy,
true, false));
if((res != null) && (res[2] == -6))
{
Posx = res[0];
Posy = res[1];
Sprite.FramePoints.add(new point(Posx, Posy, 0xFF0000FF));
}
// Linea de corte
res = (sFase.checkLineCorrected(MapPos.x, MapPos.y - 15, Posx, Posy,
true, false));
if((res != null) && (res[2] == -6))
{
Posx = res[0];
Posy = res[1];
Sprite.FramePoints.add(new point(Posx, Posy, 0xFF00FF00));
}
}
FaseAnim = 0;
// Incrustar Keko
if(CollideTeleport(sFase, Posx, Posy - SIZE / 2))
{
Posy = Posy + (SIZE / 2);
}
if(CollideTeleport(sFase, Posx, Posy))
{
return(-1);
}
line n = new line(MapPos.x, MapPos.y - SIZE / 2, Posx, Posy,
-1426063616);
Father.TeleportEffects(n);
MapPos.x = Posx;
MapPos.y = Posy;
// Update Camera
if(m_AI == null)
{
Father.setMapPos(Posx, Posy);
}
Floating = true;
Shootin = false;
Breedz.SoundPlay(6);
if(MustSend)
{
Father.ActivarTeletransporte(MapPos, (byte) (ID % 10));
}
return(0);
}

/**
 * Arrow, sBarra (at least index 0), Animaciones and nFont must be non-null here. Floating starts
 * true, so the Parar call below does nothing. The physics body is created at (0,0) and is only
 * placed by a later physics_updateKeko.
 */
public Keko(Breedz Father, String Nick, int ID, Fuente nFuente,
Sprite[] Arrow, Sprite[] sBarra, Sprite sHotSpot,
Sprite[][] Animaciones, Punto MapPos, int nNRG, boolean bNetwork)
{
m_bNetworkKeko = bNetwork;
this.ID = ID;
MAX_NRG = nNRG;
NRG = nNRG;
MiFuente = nFuente;
this.Arrow = Arrow;
this.sBarra = sBarra;
this.sHotSpot = sHotSpot;
this.Animaciones = Animaciones;
FacStrength = 80.0 / sBarra[0].Width;
this.Father = Father;
if(MapPos != null)
{
this.MapPos = MapPos;
} else
{
this.MapPos = new Punto(0, 0);
}
Punto.InitTables();
this.Nick = Nick;
Cartel = MiFuente.CrearCartel(Nick);
sNRG = MiFuente.CrearCartel(Integer.toString(NRG));
Parar();
AimAngle = 90;
AimAngle_E = 0;
AimAngle_W = 180;
MiSmoke = new Smoke[4];
iSmoke = 0;
Status = QUIETO_E;
physics_Body = BreedzPhysics.physics_createKeko(0, 0, Keko.SIZE,
Keko.SIZE);
// Status is set to QUIETO_E before this line, so the first sprite is Animaciones[0][0].
MiSprite = Animaciones[Status][FaseAnim];
}

/**
 * Works in two phases. A call that does not fire starts or continues charging, adding 2 to
 * Strength up to 39, so ten calls give 20. The next call with Ya true while Shootin launches the
 * projectile and resets the charge. An unknown weapon launches nothing but still resets.
 */
public void Disparar(boolean Ya)
{
Apuntar(0);
if(Ya && Shootin)
{
Breedz.SoundPlay(1);
MiSprite = Animaciones[Status][1];
// Projectiles start at the body centre, half a body above the feet.
Punto nPos = new Punto(MapPos.x, MapPos.y - (SIZE / 2));
int nAngle;
if((Status == APUNTANDO_E) || (Status == APUNTANDO_NE)
|| (Status == APUNTANDO_NNE) || (Status == APUNTANDO_SE)
|| (Status == SALTANDO_E))
{
nAngle = AimAngle_E;
} else
{
nAngle = AimAngle_W;
}
int modulo = (int) (FacStrength * Strength / STRENGH_DIVIDER);
double[] vec = Punto.Cuadrangular(nAngle, modulo);
switch(Father.getWeapon())
{
// MISIL
case Breedz.ARMA_MISIL:
Proyectil p;
p = new Misil(nPos, vec, this, ID, getNewUniqueID(), false);
Father.ActivarProyectil(p);
break;
// GRANADA
case Breedz.ARMA_GRANADA:
lastGrenade = new Granada(nPos, vec, this, ID,
getNewUniqueID(), Father.GrndDelay * 10,
Father.GrndBounce, false);
Father.ActivarProyectil(lastGrenade);
break;
default: ;
break;
}
Shootin = false;
Strength = 0;
} else
{
if(!m_bNetworkKeko)
{
}
Shootin = true;
Strength += 2;
if(Strength >= 40)
{
Strength = 39;
}
}
}

public boolean isFlying()
{
// Only the eight VOLANDO codes, 4..11, count as flying.
return((Status == VOLANDO_N) || (Status == VOLANDO_NE)
|| (Status == VOLANDO_E) || (Status == VOLANDO_SE)
|| (Status == VOLANDO_S) || (Status == VOLANDO_SW)
|| (Status == VOLANDO_W) || (Status == VOLANDO_NW));
}

public boolean isEast()
{
// VOLANDO_N and VOLANDO_S are not in this list, so StopAnimation treats them as west.
return((Status == QUIETO_E) || (Status == ANDANDO_E)
|| (Status == SALTANDO_E) || (Status == APUNTANDO_NNE)
|| (Status == APUNTANDO_NE) || (Status == APUNTANDO_E)
|| (Status == APUNTANDO_SE) || (Status == VOLANDO_E)
|| (Status == VOLANDO_SE) || (Status == VOLANDO_NE));

}

public void StopAnimation()
{
if(isEast())
{
Status = QUIETO_E;
} else
{
Status = QUIETO_W;
}
}

/**
 * Acts only on the ground. A character marked MustDie is handed to MatarKeko_. Otherwise each call
 * advances FaseAnim toward 60: at 30 the idle frame 0 is shown, and at 60 idle frame 1 is shown,
 * after which further calls do nothing.
 */
public void Parar()
{
if(!Floating)
{
if(MustDie)
{
Father.MatarKeko_(this, getTeamID());
} else
{
if(FaseAnim != 60)
{
// LastPos is cleared and the position is resent on every call until the counter reaches 60.
LastPos = null;
EnviarPosicion();
if((Status == ANDANDO_E) || (Status == ANDANDO_W) || (Status == OTHER))
{
// Apuntar resets FaseAnim to 0 and switches to an aiming status, so a walk that has just ended
// restarts the idle countdown, and that happens only once.
Apuntar(0);
}
FaseAnim++;
if(FaseAnim == 30)
{
StopAnimation();
MiSprite = Animaciones[Status][0];
} else
{
if(FaseAnim == 60)
{
StopAnimation();
MiSprite = Animaciones[Status][1];
FaseAnim = 60;
} else
{
MiSprite = Animaciones[Status][0];
}
}
}
}
}
}

public void ApuntarSwapSide(int Sentido)
{
int a;
if(Sentido != 0)
{
a = AimAngle + (AngleStep * Sentido);
}
Apuntar(Sentido);
}

/**
 * Sentido 0 only refreshes the aiming status from the current facing. A nonzero value moves
 * AimAngle by AngleStep*Sentido, clamped to 30..180.
 */
public void Apuntar(int Sentido)
{
if(Sentido != 0)
{
AimAngle += (AngleStep * Sentido);
if(AimAngle < 30)
{
AimAngle = 30;
} else
{
if(AimAngle > 180)
{
AimAngle = 180;
}
}
AimAngle_E = AimAngle - 90;
if(AimAngle_E < 0)
{
AimAngle_E += 360;
}
AimAngle_W = 180 - AimAngle_E;
if(AimAngle_W < 0)
{
AimAngle_W += 360;
}
}
FaseAnim = 0;
// Buckets are below 68 for SE, below 113 for E, below 158 for NE, and NNE above that, mirrored for
// west. AimAngle 90 facing east gives APUNTANDO_E.
if(isEast())
{
if(AimAngle < 68)
{
Status = APUNTANDO_SE;
} else if(AimAngle < 113)
{
Status = APUNTANDO_E;
} else if(AimAngle < 158)
{
Status = APUNTANDO_NE;
} else
{
Status = APUNTANDO_NNE;
}
} else
{
if(AimAngle < 68)
{
Status = APUNTANDO_SW;
} else if(AimAngle < 113)
{
Status = APUNTANDO_W;
} else if(AimAngle < 158)
{
Status = APUNTANDO_NW;
} else
{
Status = APUNTANDO_NNW;
}
}
if(Animaciones != null)
{
MiSprite = Animaciones[Status][FaseAnim];
}
// Envio el estado de apuntando
EnviarApuntar();
}

/**
 * Samples the mask alpha 2 pixels below the feet at x, then x-10, then x+10. The first value that
 * is neither 0 nor 255 is fired as a SPECIAL_AREA event. Off-map samples read as 0 and are
 * skipped.
 */
public void CheckEvents(Sprite sFase)
{
if(Father.isGameListener())
{
int a;
a = getRealAlpha(sFase, 0, 2);
// Alerta: Si no hay informacion
// en este pixel, seguimos con los otros.
if((a == 0) || (a == 255))
{
a = getRealAlpha(sFase, -10, 2);
if((a == 0) || (a == 255))
{
a = getRealAlpha(sFase, 10, 2);
if((a != 0) && (a != 255))
{
GameEvent e = new GameEvent(this,
GameEvent.SPECIAL_AREA, a);
Father.fireGameEvent(e);
}

} else
{
GameEvent e = new GameEvent(this, GameEvent.SPECIAL_AREA,
a);
Father.fireGameEvent(e);
}
} else
{
GameEvent e = new GameEvent(this, GameEvent.SPECIAL_AREA, a);
Father.fireGameEvent(e);
}
}

}

public void EnviarPosicion()
{
// MapPos is changed in place elsewhere, so a copy is stored for comparison. A position goes out
// when it differs from the last one sent, or on every 25th frame even if unchanged.
if(!m_bNetworkKeko
&& (!MapPos.equals(LastPosSent) || (Breedz.TotalFrames % 25 == 0)))
{
Father.EnviarPosicion(MapPos, (byte) (ID % 10));
LastPosSent = new Punto(MapPos);
}
}

/**
 * Makes one step of PasoX*Sentido. The order of checks is: leaving the map costs all energy; a
 * physics body or solid pixel at mid-body height blocks the step; a solid foot pixel means
 * climbing; a clear one means descending.
 */
public void Mover(int Sentido, Sprite sFase, boolean MustSend)
{
if(!Floating && !m_bDisabled)
{
if(Sentido != 0)
{
m_bShowName = false;
}
int offX = PasoX * Sentido;
if(OutMap(sFase, offX, 0) == true)
{
RestarNRG(NRG);
} else
{
if(FaseAnim == -1)
{
FaseAnim = 0;
}
int StepY = 0;
int x0 = MapPos.x;
int y0 = MapPos.y - (SIZE / 2);
int x1 = MapPos.x + offX;
int y1 = y0;
// Obstaculo fisico en el camino
if(BreedzPhysics.physics_testLine(x0, y0, x1, y1))
{
if(Father != null)
{
Father.Vibrate(50, GameEvent.COLLISION_PHYSICS);
Father.setEvent(GameEvent.COLLISION_PHYSICS);
}
}
else
{
// Colision a media altura
if(Collide(sFase, offX, -SIZE / 2))
{
Sprite.FramePoints.add(new point(MapPos.x + offX, MapPos.y
- SIZE / 2, 0xFF0000FF));
if(Father != null)
{
Father.Vibrate(50, GameEvent.COLLISION_MAP);
Father.setEvent(GameEvent.COLLISION_MAP);
}
} else
{
if(Collide(sFase, offX, 0))
{
// Ascenso: buscar el primer hueco libre hacia arriba
int yYes = StepY;
// A physics body within MaxStepY below the raised foot flags bPhysicsCol and leaves yYes at 0, so
// the step proceeds level.
if(BreedzPhysics.physics_testLine(MapPos.x + offX, MapPos.y - yYes, MapPos.x
+ offX, MapPos.y
+ (MaxStepY)))
{
bPhysicsCol = true;
BreedzPhysics.physics_clearRestingState();
} else
{
while(Collide(sFase, offX, -yYes) == true)
{
if(yYes < MaxStepY)
{
yYes++;
} else
{
yYes = MaxStepY + 1;
break;
}
}
}
StepY = yYes;
if(StepY < MaxStepY)
{
MapPos.x += offX;
MapPos.y -= StepY;
if(Sentido > 0)
{
if(Status != ANDANDO_E)
{
Status = ANDANDO_E;
FaseAnim = 0;
}
MiSprite = Animaciones[ANDANDO_E][FaseAnim];
} else
{
if(Status != ANDANDO_W)
{
Status = ANDANDO_W;
FaseAnim = 0;
}
MiSprite = Animaciones[ANDANDO_W][FaseAnim];
}
// Cycles through the four walking frames.
FaseAnim = (FaseAnim + 1) % 4;
} else
{
Parar();
}
} else
{
// Descenso: buscar el suelo hacia abajo
boolean bOut = OutMap(sFase, offX, StepY);
// A physics body under the new column flags bPhysicsCol and keeps StepY at 0, so the walk stays
// level.
if(BreedzPhysics.physics_testLine(MapPos.x + offX, MapPos.y
+ StepY, MapPos.x
+ offX, MapPos.y
+ (MaxStepY)))
{
bPhysicsCol = true;
BreedzPhysics.physics_clearRestingState();
} else
{
// StepY grows until a solid pixel or the map edge is found, stopping at 12 with the default
// MaxStepY. Ground 4 pixels down drops the character by 4; a cliff yields 12, which starts a fall.
while(bOut == false
&& (Collide(sFase, offX, StepY) == false))
{
if(StepY > (MaxStepY + 1))
{
break;
}
StepY++;
bOut = OutMap(sFase, offX, StepY);
}
}
// x is advanced before the fall check so a fall begins from the new column with y unchanged.
MapPos.x += offX;
if(StepY > MaxStepY)
{
Floating = true;
if(MustSend)
{
CheckEvents(sFase);
EnviarPosicion();
}
return;
}
MapPos.y += StepY;
if(Sentido > 0)
{
if(Status != ANDANDO_E)
{
Status = ANDANDO_E;
FaseAnim = 0;
}
MiSprite = Animaciones[ANDANDO_E][FaseAnim];
} else
{
if(Status != ANDANDO_W)
{
Status = ANDANDO_W;
FaseAnim = 0;
}
MiSprite = Animaciones[ANDANDO_W][FaseAnim];
}
FaseAnim = (FaseAnim + 1) % 4;
// A step that ended off the map still moves and animates, then removes all remaining energy.
if(bOut == true)
{
RestarNRG(NRG);
return;
}
}
if(MustSend)
{
CheckEvents(sFase);
EnviarPosicion();
}
}
}
}
}
}

public Punto getMapPos()
{
return(MapPos);
}

public void setLocation(Punto newPos)
{
// Stores a copy, so later changes to newPos do not move the character.
MapPos = new Punto(newPos);
}

public void setActive(boolean act)
{
// Network characters are never active locally.
if(m_bNetworkKeko)
{
Active = false;
} else
{
Active = act;
if(!act)
{
Shootin = false;
}
m_bShowName = act;
// Outside real-time mode, facing is set from x parity: even faces east, so x = 101 gives QUIETO_W.
if(Breedz.m_bTiempoReal == false)
{
if((MapPos.x % 2) == 0)
{
Status = QUIETO_E;
} else
{
Status = QUIETO_W;
}
}
}
}

public boolean OutMap(Sprite sFase, int offX, int offY)
{
// True when the offset point falls outside the half-open map bounds [0, Width) by [0, Height).
return((MapPos.x + offX < 0) || (MapPos.x + offX >= sFase.Width)
|| (MapPos.y + offY < 0) || (MapPos.y + offY >= sFase.Height));
}

public boolean isArea(int offX, int offY)
{
if(m_bDisabled)
{
return(false);
}
if((Status == MUERTO))
{
return(false);
}
// Hit box is a 90-pixel square centred on the feet with strict bounds; at (100, 200) it covers x
// 56..144. Disabled or dead characters never match.
int mySize = 45;
return((MapPos.x - mySize < offX) && (MapPos.y - mySize < offY)
&& (MapPos.x + mySize > offX) && (MapPos.y + mySize > offY));
}

public int getRealAlpha(Sprite sFase, int offX, int offY)
{
if((MapPos.x + offX >= 0) && (MapPos.x + offX < sFase.Width)
&& (MapPos.y + offY >= 0) && (MapPos.y + offY < sFase.Height))
{
// The mask is row-major, so the index is x + y*Width. Off-map offsets return 0.
return((int) sFase.getRealAlpha(MapPos.x + offX + ((MapPos.y + offY)
* sFase.Width)));
} else
{
return(0);
}
}

public boolean Collide(Sprite sFase, int offX, int offY)
{
// Any nonzero getAlphaNew value counts as solid; off-map counts as empty, unlike
// CollideEmptySearch.
if((MapPos.x + offX >= 0) && (MapPos.x + offX < sFase.Width)
&& (MapPos.y + offY >= 0) && (MapPos.y + offY < sFase.Height))
{
char iAlpha = (sFase.getAlphaNew(MapPos.x + offX + ((MapPos.y + offY)
* sFase.Width)));
return(iAlpha != 0);
} else
{
return(false);
}
}

// Coordenadas absolutas del mapa
public boolean CollideTeleport(Sprite sFase, int offX, int offY)
{
// Takes absolute map coordinates and reads getRealAlpha instead of getAlphaNew.
if((offX >= 0) && (offX < sFase.Width) && (offY >= 0)
&& (offY < sFase.Height))
{
char iAlpha = (sFase.getRealAlpha(sFase.Width * offY + offX));
return(iAlpha != 0);
} else
{
return(false);
}
}

public Punto testProyectil(int OrgX, int OrgY, int EndX, int EndY)
{
// Box covers x±15 and from 30 pixels above the feet down to the feet. The outcode bits mark above
// (0x1000), below (0x0100), right (0x0010) and left (0x0001) of it.
int MinX = MapPos.x - Keko.SIZE / 2;
int MaxX = MapPos.x + Keko.SIZE / 2;
int MinY = MapPos.y - Keko.SIZE;
int MaxY = MapPos.y;
int i1 = 0, i2 = 0;
if(OrgY < MinY)
{
i1 = i1 | 0x1000;
}
if(OrgY > MaxY)
{
i1 = i1 | 0x0100;
}
if(OrgX > MaxX)
{
i1 = i1 | 0x0010;
}
if(OrgX < MinX)
{
i1 = i1 | 0x0001;
}
if(EndY < MinY)
{
i2 = i2 | 0x1000;
}
if(EndY > MaxY)
{
i2 = i2 | 0x0100;
}
if(EndX > MaxX)
{
i2 = i2 | 0x0010;
}
if(EndX < MinX)
{
i2 = i2 | 0x0001;
}
// Both ends inside gives a hit. A bit shared by both ends means both lie beyond the same side, so
// the segment misses.
if((i1 | i2) == 0)
{
// Colision
return(new Punto(MapPos.x, MapPos.y + (SIZE / 2)));
} else if((i1 & i2) != 0)
{
// Region disjunta
return(null);
} else
{
// Otherwise the segment is walked one pixel along its longer axis and the first point on a box
// edge is returned. With feet at (100, 200), a segment from (0, 190) to (200, 190) returns (85,
// 190).
if(Math.abs(EndX - OrgX) > Math.abs(EndY - OrgY))
{
double nY = OrgY;
int dX;
if(EndX > OrgX)
{
dX = 1;
} else
{
dX = -1;
}
double dY = (double) (EndY - OrgY) / Math.abs(EndX - OrgX);
// X
int nX = OrgX;
while(nX != EndX)
{
// Los bordes verticales
if(((nX == MinX) || (nX == MaxX)) && (nY > MinY)
&& (nY < MaxY))
{
return(new Punto(nX, (int) nY));
}
nX = nX + dX;
nY += dY;
}
} else
{
double nX = OrgX;
int dY;
if(EndY > OrgY)
{
dY = 1;
} else
{
dY = -1;
}
double dX = (double) (EndX - OrgX) / Math.abs(EndY - OrgY);
// Y
int nY = OrgY;
while(nY != EndY)
{
// Los bordes horizontales
if(((nY == MinY) || (nY == MaxY)) && (nX > MinX)
&& (nX < MaxX))
{
return(new Punto((int) nX, nY));
}
nY += dY;
nX += dX;
}
}
return(null);
}
}

public void Imprimir(Sprite sFase, int offX, int offY)
{
nPos.s(MapPos.x + offX, MapPos.y + offY + Incrustar);
// Jump statuses show frame 0 on the first drawn frame and frame 1 after that.
if((Status == SALTANDO_E) || (Status == SALTANDO_W))
{
Floating = true;
if(FaseAnim != 0)
{
FaseAnim = 1;
}
MiSprite = Animaciones[Status][FaseAnim];
FaseAnim++;
if(FaseAnim > 1)
{
FaseAnim = 1;
}
} else
{
// The aim hotspot is drawn at RADIOHOTSPOT from the body centre in scaled coordinates, between
// canvas_restore and canvas_save/canvas_scale. West aims reuse AimAngle_E with the x offset
// negated.
if(Sprite.QUALITY != 0)
{
sFase.canvas_restore();
int iPosX = (int) (nPos.x * Sprite.mScaleFactor);
int iPosY = (int) (nPos.y * Sprite.mScaleFactor);
float fRadioHotSpot = Breedz.RADIOHOTSPOT
* Sprite.mScaleFactor;
if((Status == APUNTANDO_NNE) || (Status == APUNTANDO_NE)
|| (Status == APUNTANDO_E) || (Status == APUNTANDO_SE))
{
sFase.SobreImprimir(sHotSpot, iPosX
+ (int) (fRadioHotSpot * Punto.cosT[AimAngle_E])
- sHotSpot.Width / 2, iPosY
- Keko.SIZE / 2
- (int) (fRadioHotSpot * Punto.sinT[AimAngle_E])
- sHotSpot.Height / 2);
} else if((Status == APUNTANDO_NNW) || (Status == APUNTANDO_NW)
|| (Status == APUNTANDO_W) || (Status == APUNTANDO_SW))
{
sFase.SobreImprimir(sHotSpot, iPosX
- (int) (fRadioHotSpot * Punto.cosT[AimAngle_E])
- sHotSpot.Width / 2, iPosY
- Keko.SIZE / 2
- (int) (fRadioHotSpot * Punto.sinT[AimAngle_E])
- sHotSpot.Height / 2);
}
sFase.canvas_save();
sFase.canvas_scale();
}
}
// PRINT KEKO
int px = nPos.x - Keko.SIZE / 2;
int py = nPos.y - Keko.SIZE;
sFase.SobreImprimir(MiSprite, px, py, SIZE, SIZE);
setVisible(px, py, sFase.Width, sFase.Height);
// Smoke
for(int a = 0; a < 4; a++)
{
if(MiSmoke[a] != null)
{
MiSmoke[a].Imprimir(sFase, offX, offY);
}
}
if(m_bVisible)
{
if(Shootin)
{
sFase.SobreImprimir(
sBarra[Strength],
nPos.x - (BARSIZE_X / 2),
nPos.y
- (Keko.SIZE + BARSIZE_Y));
}
if(!m_bDisableName)
{
// The name and energy labels appear when the character is idle with m_bShowName set, or for AI
// characters with m_bShowAIName set.
if((m_bShowName && ((Status == QUIETO_E) || (Status == QUIETO_W)))
|| ((m_AI != null) && m_bShowAIName))
{
sFase.SobreImprimir(Cartel, nPos.x - Cartel.Width / 2,
nPos.y - (SIZE + (Cartel.Height * 2)));
sFase.SobreImprimir(sNRG, nPos.x - sNRG.Width / 2, nPos.y
- (SIZE + sNRG.Height));
if(Active)
{
sFase.SobreImprimir(Arrow[ActArrow],
nPos.x - (SIZE / 2), nPos.y
- (SIZE + Arrow[ActArrow].Height) - 35);
// Advances the active-marker animation once per drawn frame, wrapping at Arrow.length.
ActArrow = (ActArrow + 1) % Arrow.length;
}
}
}
if(sDebug != null)
{
// The vertical offset uses Cartel's height even for the debug label.
sFase.SobreImprimir(sDebug, nPos.x - sDebug.Width / 2,
nPos.y - (SIZE + (Cartel.Height * 4)));
}
}
}

public void ClickSelected()
{
Shootin = false;
m_bShowName = true;
walkStop();
}

public boolean CollideEmptySearch(Sprite sFase, int offX, int offY)
{
// Off-map counts as solid here, so SearchEmptyArea never moves the character outside the map.
if((MapPos.x + offX >= 0) && (MapPos.x + offX < sFase.Width)
&& (MapPos.y + offY >= 0) && (MapPos.y + offY < sFase.Height))
{
char iAlpha = (sFase.getAlphaNew(MapPos.x + offX + ((MapPos.y + offY)
* sFase.Width)));
return(iAlpha != 0);
} else
{
// Out of Map is Collide
return(true);
}
}

/**
 * For each distance y from 0 to 19 it scans the row y below the feet, then the row y above, with x
 * out to ±14. It moves to the first clear pixel; at y = 0, x = 0 that is the current position. If
 * nothing is clear, MapPos stays unchanged.
 */
public void SearchEmptyArea(Sprite sFase)
{
int iArea = 15;
for(int y = 0; y < iArea + 5; y++)
{
for(int x = 0; x < iArea; x++)
{
if(!CollideEmptySearch(sFase, x, y))
{
MapPos.x += x;
MapPos.y += y;
return;
}
if(!CollideEmptySearch(sFase, -x, y))
{
MapPos.x += -x;
MapPos.y += y;
return;
}
}
for(int x = 0; x < iArea; x++)
{
if(!CollideEmptySearch(sFase, x, -y))
{
MapPos.x += x;
MapPos.y += -y;
return;
}
if(!CollideEmptySearch(sFase, -x, -y))
{
MapPos.x += -x;
MapPos.y += -y;
return;
}
}
}
}

public void setAnimation(int iAngle)
{
// Maps the angle to 45-degree sectors centred on eight directions, wrapping at 338; 100 gives
// VOLANDO_N.
if(iAngle < 23)
{
Status = VOLANDO_E;
} else if(iAngle < 68)
{
Status = VOLANDO_NE;
} else if(iAngle < 113)
{
Status = VOLANDO_N;
} else if(iAngle < 158)
{
Status = VOLANDO_NW;
} else if(iAngle < 203)
{
Status = VOLANDO_W;
} else if(iAngle < 248)
{
Status = VOLANDO_SW;
} else if(iAngle < 293)
{
Status = VOLANDO_S;
} else if(iAngle < 338)
{
Status = VOLANDO_SE;
} else
{
Status = VOLANDO_E;
}
}

public void StopFloating()
{
// Floating is cleared first so the Parar call below actually runs. The physics body is then moved
// to the body centre.
Floating = false;
StopAnimation();
Parar();
FlyX = 0;
FlyY = 0;
if(Father != null)
{
Father.Vibrate(50, GameEvent.COLLISION_MAP);
}
BreedzPhysics.physics_updateKeko(physics_Body, MapPos.x, MapPos.y - (SIZE / 2));
}

public void RePos(Mapa nMapa)
{
// Floating is set again after landing so gravity settles the character at its new spot.
MapPos = nMapa.getFreePos(this, getIDRespawn(ID));
StopFloating();
Floating = true;
}

public int getIDRespawn(int ID)
{
int d = 40;
// Groups ID % 100: below 40 gives 1, then groups of ten give 2..5, and 80 or above gives 1. ID 57
// gives 3.
int i = ID % 100;
if(i < d)
{
return(1);
} else if(i < (d + 10))
{
return(2);
} else if(i < (d + 20))
{
return(3);
} else if(i < (d + 30))
{
return(4);
} else if(i < (d + 40))
{
return(5);
} else
{
return(1);
}
}

public void NetworkRespawn()
{
// Restores energy and rebuilds its label without moving the character.
NRG = MAX_NRG;
sNRG = MiFuente.CrearCartel(Integer.toString(NRG));
StopFloating();
Parar();
Father.showScores();
m_bShowName = true;
}

public void RespawnKeko(Mapa nMapa)
{
MustDie = false;
// Reset before getFreePos, which receives this Keko. AI characters choose a spot by ID group;
// others use Father's network ID.
MapPos.s(0, 0);
if(m_AI != null)
{
MapPos = nMapa.getFreePos(this, getIDRespawn(ID));
} else
{
MapPos = nMapa.getFreePos(this, Father.getNetworkID());
}
NRG = MAX_NRG;
sNRG = MiFuente.CrearCartel(Integer.toString(NRG));
StopFloating();
Father.ClickEffect(new point(MapPos.x, MapPos.y,
-256));
Breedz.SoundPlay(6);
Floating = true;

MapPos.println(this.getID() + "Keko Respawn ");
m_bShowName = true;
}

public void walkTo(int DestX, int DestY)
{
// Direction comes from the destination's x only. The stored old position (-1,-1) means the first
// walkAutomatic call never counts as stuck.
m_WalkDestination = new Punto(DestX, DestY);
if(DestX > MapPos.x)
{
m_iSentido = 1;
} else
{
m_iSentido = -1;
}
m_oldPosition.s(-1, -1);
m_iWalkAttempts = 50;
}

public void walkStop()
{
m_WalkDestination = null;
m_iSentido = 0;
}

public boolean isWalking()
{
return(m_iSentido != 0);
}

public void walkAutomatic(Sprite sFase)
{
// Each call with no movement since the last one uses up an attempt, and walking stops when none
// remain. Any movement resets the count to 10, not to 50.
if(m_iSentido != 0)
{
if(m_oldPosition.equals(MapPos.x, MapPos.y))
{
if(m_iWalkAttempts <= 0)
{
m_iSentido = 0;
Parar();
return;
}
m_iWalkAttempts--;
} else
{
m_iWalkAttempts = 10;
}
m_oldPosition.set(MapPos);
if(m_iSentido == 1)
{
// Walking continues while the destination is no more than PasoX behind, so the character stops
// only after passing it.
if(m_WalkDestination.x >= (MapPos.x - PasoX))
{
Mover(1, sFase, true);
} else
{
Parar();
walkStop();
}
} else
{
if(m_WalkDestination.x <= (MapPos.x + PasoX))
{
Mover(-1, sFase, true);
} else
{
Parar();
walkStop();
}
}
}
}

/**
 * Per-frame update. It replays a pending LastPos step, kills the character when it leaves the
 * sides or bottom, picks a flight frame, and drops support when the physics body underneath has
 * gone. While Floating, it sweeps from the body centre along the velocity and then lands on a
 * physics hit, bounces on a map hit, or moves and applies gravity. From a jump, FlyY goes -15,
 * -11, -7, -3, 1.
 */
public void CalcularTrayectoria(Sprite sFase,Equipo[] Equipos)
{
EnviarPosicion();
if(Status != MUERTO)
{
if(LastPos != null)
{
if(LastPos.x > MapPos.x)
{
Mover(1, sFase, false);
} else if(LastPos.x < MapPos.x)
{
Mover(-1, sFase, false);
} else
{
LastPos = null;
}
BreedzPhysics.physics_updateKeko(physics_Body, MapPos.x, MapPos.y - (SIZE / 2));
}
// Fuera del mapa
if((MapPos.y >= sFase.Height) || (MapPos.x <= 0)
|| (MapPos.x >= sFase.Width))
{
Father.MatarKeko_(this, getTeamID());
}
// Speeds over 25, or a flying status, select the flight animation from the velocity's angle.
if(Punto.Modulo(FlyX, FlyY) > 25
|| isFlying())
{
FaseAnim = (FaseAnim + 1) % 2;
// Volando o rebotando
int Ar = Punto.Argumento(FlyX, FlyY);
setAnimation(Ar);
MiSprite = Animaciones[Status][FaseAnim];
}
CollisionEvent[] collision;

collision = BreedzPhysics.physics_testKeko(physics_Body);
// Sin contactos fisicos: comprobar si sigue apoyado
if(bPhysicsCol)
if(collision != null)
{
if(collision.length == 0)
{
// With no physics contacts, a line from the body centre to just under the feet (shifted 2 pixels
// right) finding nothing starts a fall.
if(!BreedzPhysics.physics_testLine(MapPos.x, MapPos.y
- (SIZE / 2), MapPos.x + 2,
MapPos.y
+ (int) g_dGravity + 2))
{
Floating = true;
bPhysicsCol = false;
}
}
}
int x0 = MapPos.x;
int y0 = MapPos.y - (SIZE / 2);
if(Floating)
{
if((m_FloatinggTime == 0) || (FlyX > 5) || (FlyY > 5))
{
m_FloatinggTime = System.currentTimeMillis();
}
int elapsed = (int) (System.currentTimeMillis() - m_FloatinggTime);
int x1, y1;
Shootin = false;
x1 = (MapPos.x + (int) FlyX);
y1 = (MapPos.y + (int) FlyY) - (SIZE / 2);
int nPos[] = null;
Punto p = null;
// Physics Linea
p = BreedzPhysics.physics_getLineContact();
if(BreedzPhysics.physics_testLine(x0, y0, x1, y1))
{
p = BreedzPhysics.physics_getLineContact();
// Adding 1 here and subtracting 1 when landing leaves MapPos.y on the contact point.
p.y = p.y + 1;
bPhysicsCol = true;
BreedzPhysics.physics_clearRestingState();
} else
{
// Comprobar con el mapa
int sizeRadius = SIZE / 2;
if(x0 < sFase.Width && x1 > sFase.Width)
{
}
nPos = sFase.TestLine(x0, y0, x1, y1, sizeRadius);
char c = sFase.getSpecialValue();
if(c > 0 && Breedz.myBreedz.isGameListener())
{
GameEvent e = new GameEvent(this, GameEvent.SPECIAL_AREA, c);
Breedz.myBreedz.fireGameEvent(e);
}
bPhysicsCol = false;
}
if(((nPos != null) || (bPhysicsCol)))
{
MiSmoke[(iSmoke % 4)] = new Smoke(4, MapPos,
10);
iSmoke++;
int[] pos = null;
// Only map hits are refined by checkLineCorrected; its point replaces TestLine's unless slot 2 is
// -1.
if(!bPhysicsCol)
{
pos = (sFase.checkLineCorrected(x0, y0, x1, y1, false, true));
}
// Rebotamos
if(m_bVisible)
{
Breedz.SoundPlay(3);
}
if((pos != null) && (pos[2] != -1))
{
nPos[0] = pos[0];
nPos[1] = pos[1];
}
if(!bPhysicsCol)
{
// Limite para que no se atasque
if(nPos[0] <= 0)
{
nPos[0] = 1;
}
if(nPos[1] <= 0)
{
nPos[1] = 1;
}
}
double nFly[];
if(bPhysicsCol)
{
MapPos.x = p.x;
MapPos.y = p.y - 1;
StopFloating();
return;
} else
{
nFly = sFase.Rebotar(nPos[0], nPos[1], FlyX, FlyY);
}
// Analizar Máscara
int iSpecial = sFase.getSpecialValue();
if(Father != null)
{
Father.Vibrate(10, GameEvent.COLLISION_MAP);
}
// nFly is passed to getEnergyPlatform with the mask's special value before it is copied into FlyX
// and FlyY.
Breedz.getEnergyPlatform(nFly, iSpecial);
FlyX = nFly[0];
FlyY = nFly[1];
CheckEvents(sFase);
float modulo = Punto.Modulo(FlyX, FlyY);
// A slow bounce (below 10) still moving upward, or any speed below 2, snaps to the contact point
// and looks for free space. It lands if solid lies at or just under the feet, or if it is nearly
// stopped; otherwise the next frame continues the flight from there. A bounce of (3,-5), with a
// magnitude of about 5.8, snaps.
if(((modulo < 10) && FlyY < 0) || (modulo < 2))
{
MapPos.x = nPos[0];
MapPos.y = nPos[1];
SearchEmptyArea(sFase);
if((Collide(sFase, 0, 0) == true)
|| (Collide(sFase, 0, 1) == true)
|| (modulo < 2))
{
StopFloating();
}
return;
}
MapPos.x += (int) FlyX;
MapPos.y += (int) FlyY;
CheckEvents(sFase);
MiSprite = Animaciones[Status][0];
FlyY = FlyY + (g_dGravity * m_Masa);
BreedzPhysics.physics_updateKeko(physics_Body, MapPos.x, MapPos.y - (SIZE / 2));
return;
} else
{
MapPos.x += (int) FlyX;
MapPos.y += (int) FlyY;
FlyY = FlyY + (g_dGravity * m_Masa);
CheckEvents(sFase);
EnviarPosicion();
}
} else
{
m_FloatinggTime = 0;
}
BreedzPhysics.physics_updateKeko(physics_Body, MapPos.x, MapPos.y - (SIZE / 2));
}
}

public int NetworkDamageInflicted(Punto netMapPos, int iPosX, int iPosY,
int MaxPupa, int LauncherID)
{
// Takes the sender's position, then applies damage without broadcasting it again.
Parar();
MapPos = netMapPos;
return(DamageInflicted(iPosX, iPosY, MaxPupa, false, LauncherID));
}

public int getID()
{
return(ID);
}

public int getTeamID()
{
// ID/10 is the team and ID % 10 the slot sent in messages, so ID 23 is team 2, slot 3.
return(ID / 10);
}

public int DamageInflicted(int iPosX, int iPosY, int MaxPupa,
boolean bNetworkPropagate, int LauncherID)
{
double Fuerza;
Fuerza = MaxPupa;
// La fuerza no depende de que este en tierra
Fuerza -= Punto.Modulo(MapPos.x - iPosX, MapPos.y - (iPosY + SIZE / 2));
if(Fuerza > 0)
{
if(Father.isGameListener())
{
Father.fireGameEvent(new GameEvent(this, GameEvent.DAMAGE,
Fuerza));
}
Floating = true;
int Angulo = Punto.Argumento(MapPos.x - iPosX, MapPos.y
- (iPosY + SIZE / 2));
double[] nFly = Punto.Cuadrangular(Angulo, Fuerza);
FlyX = nFly[0];
// Knockback speed equals the force, directed away from the blast, with Y negated before use as
// screen velocity.
FlyY = -nFly[1];
if(bNetworkPropagate)
{
int TeamID = getTeamID();
if(m_bNetworkKeko == false)
{
// Local characters report this client's network ID as the team.
TeamID = Father.getNetworkID();
}
Father.SendDamage(MapPos, iPosX, iPosY, MaxPupa, TeamID,
(byte) (ID % 10));
}
m_bShowName = true;
// Kill and scoring run only when the damage was not broadcast, which is the path that
// NetworkDamageInflicted takes.
RestarNRG(Fuerza, getID(), !bNetworkPropagate, LauncherID);
return((int) Fuerza);
} else
{
return(0);
}
}

public int Danyar(double VecX, double VecY)
{
double Pupa;
// Only speeds above 40 hurt, so 55 removes 15. Below 40 nothing is removed but the negative excess
// is still returned.
Pupa = Punto.Modulo(VecX, VecY) - 40;
if(Pupa > 0)
{
RestarNRG(Pupa);
}
return((int) Pupa);
}

public void RestarNRG(double Pupa, int kekoID, boolean bNetwork,
int LauncherID)
{
// Scoring happens only for a local character that reached zero, on the network path.
RestarNRG(Pupa);
if(MustDie)
{
if(bNetwork)
{
if(m_bNetworkKeko == false)
{
Father.MatarKeko_(this, LauncherID);
Father.addDeath(getTeamID());
Father.addFrag(LauncherID);
Father.showScores();
}
}
}
}

public void RestarNRG(double Pupa)
{
// Truncates to int and does not clamp, so NRG can go negative. MustDie is never cleared here.
NRG = NRG - (int) Pupa;
if(NRG <= 0)
{
MustDie = true;
}
sNRG = MiFuente.CrearCartel(Integer.toString(NRG));
}

public double DistanceTo(Punto MapPosDist)
{
int x = MapPos.x - MapPosDist.x;
int y = MapPos.y - MapPosDist.y;
double dist = Math.sqrt(x * x + y * y);
return(dist);
}

public void ParsePosicion(Punto nPos)
{
// A pending LastPos becomes the starting point. A displacement of exactly PasoX picks the walking
// animation: 100 to 102 gives ANDANDO_E.
if(LastPos != null)
{
MapPos = LastPos;
}
int iDesp = MapPos.x - nPos.x;
if(iDesp == -PasoX)
{
Status = ANDANDO_E;
FaseAnim = (FaseAnim + 1) % 4;
MiSprite = Animaciones[Status][FaseAnim];
} else if(iDesp == PasoX)
{
Status = ANDANDO_W;
FaseAnim = (FaseAnim + 1) % 4;
MiSprite = Animaciones[Status][FaseAnim];
}
MapPos = nPos;
if (!Floating)
{
m_bShowName=false;
}
}

public void TeleportPosicion(Punto nPos)
{
MapPos = nPos;
// MapPos and LastPos share one object, so CalcularTrayectoria sees equal x values and clears
// LastPos.
LastPos = nPos;
Floating = true;
FlyX = 0;
FlyY = 0;
Breedz.SoundPlay(6);
}

public void Disparar(boolean Ya, double fuerzaDisparo)
{
DispararFuerza(Ya, fuerzaDisparo, Father.getWeapon());
}

public int getNewUniqueID()
{
int netid = Father.getNetworkID();
// A nonzero network ID wins over this character's own ID.
return((netid != 0) ? netid : this.ID);
}

/**
 * Drag-based shot, only on the ground. While charging, the distance beyond RADIOHOTSPOT becomes
 * strength 40*d/(4*RADIOHOTSPOT), so with a radius of 20 a drag of 60 gives 20. A drag inside the
 * radius cancels. Release fires only with nonzero strength.
 */
public void DispararFuerza(boolean Ya, double fuerzaDisparo, int Weapon)
{
if(!Floating)
{
Apuntar(0);
if(Ya && (Shootin == true))
{
if(Strength == 0)
{
// A release with no charge uses 40*fuerzaDisparo directly, without subtracting the hotspot radius.
setStrength(fuerzaDisparo);
}
MiSprite = Animaciones[Status][1];
Punto nPos = new Punto(MapPos.x, MapPos.y - (SIZE / 2));
int nAngle;
if((Status == APUNTANDO_E) || (Status == APUNTANDO_NE)
|| (Status == APUNTANDO_NNE) || (Status == APUNTANDO_SE)
|| (Status == SALTANDO_E))
{
nAngle = AimAngle_E;
} else
{
nAngle = AimAngle_W;
}
if(Strength > 0)
{
switch(Weapon)
{
// MISIL
case Breedz.ARMA_MISIL:
Proyectil p;
p = new Misil(
nPos,
Punto.Cuadrangular(nAngle, (int) (FacStrength
* Strength)
/ STRENGH_DIVIDER), this, ID,
getNewUniqueID(), false);
Father.ActivarProyectil(p);
break;
// GRANADA
case Breedz.ARMA_GRANADA:
lastGrenade = new Granada(
nPos,
Punto.Cuadrangular(nAngle, (int) (FacStrength
* Strength)
/ STRENGH_DIVIDER), this, ID,
getNewUniqueID(), Father.GrndDelay * 10,
Father.GrndBounce, false);
Father.ActivarProyectil(lastGrenade);
break;
default: ;
break;
}
}
Shootin = false;
Strength = 0;
} else
{
EnviarPosicion();
Shootin = true;
if(fuerzaDisparo <= Breedz.RADIOHOTSPOT)
{
Shootin = false;
Strength = 0;
} else
{
Strength = (int) getStrength(fuerzaDisparo - Breedz.RADIOHOTSPOT);
}
if(Strength >= 40)
{
Strength = 39;
}
}
}
}

public void setStrength(double fuerzaDisparo)
{
Strength = (int) (40 * fuerzaDisparo);
}

private int getStrength(double fuerzaDisparo)
{
return((int) ((40 * fuerzaDisparo) / (Breedz.RADIOHOTSPOT * 4)));
}

public double getAimAngleNormalized360()
{
double nAngle;
// East aiming statuses and SALTANDO_E report AimAngle_E; every other status reports AimAngle_W.
if((Status == APUNTANDO_E) || (Status == APUNTANDO_NE)
|| (Status == APUNTANDO_NNE) || (Status == APUNTANDO_SE)
|| (Status == SALTANDO_E))
{
nAngle = AimAngle_E;
} else
{
nAngle = AimAngle_W;
}
return(nAngle);
}

public void EnviarApuntar()
{
if(m_bNetworkKeko == false)
{
int angle = (int) getAimAngleNormalized360();
Father.EnviarApuntar(MapPos, angle, (byte) (ID % 10));
}
}

public int setAimAngleNormalized360(double Angle)
{
// Setting the angle also puts the character into charging state.
Shootin = true;
// Converts a 0..360 angle to AimAngle: 45 gives 135 (E 45, W 135), 120 gives 150, and 300 gives 30
// (E 300). A negative angle leaves AimAngle unchanged.
if(Angle >= 270)
{
AimAngle = (int) Angle - 270;
} else if(Angle >= 90)
{
AimAngle = (int) (180 - Angle) + 90;
} else if(Angle >= 0)
{
AimAngle = (int) (Angle + 90);
}
AimAngle_E = AimAngle - 90;
if(AimAngle_E < 0)
{
AimAngle_E += 360;
}
AimAngle_W = 180 - AimAngle_E;
if(AimAngle_W < 0)
{
AimAngle_W += 360;
}
return(AimAngle);
}

public void Apuntar360(int Angulo)
{
FaseAnim = -1;
// Mostly 30-degree sectors, with east spanning 330 to 30 and west spanning 150 to 210.
if((Angulo > 330) || ((Angulo >= 0) && (Angulo < 30)))
{
Status = APUNTANDO_E;
} else
{
if(Angulo >= 30 && Angulo < 60)
{
Status = APUNTANDO_NE;
} else if(Angulo >= 60 && Angulo < 90)
{
Status = APUNTANDO_NNE;
} else if(Angulo >= 90 && Angulo < 120)
{
Status = APUNTANDO_NNW;
} else if(Angulo >= 120 && Angulo < 150)
{
Status = APUNTANDO_NW;
} else if(Angulo >= 150 && Angulo < 210)
{
Status = APUNTANDO_W;
} else if(Angulo >= 210 && Angulo < 270)
{
Status = APUNTANDO_SW;
} else if(Angulo >= 270 && Angulo < 330)
{
Status = APUNTANDO_SE;
}
}
setAimAngleNormalized360(Angulo);
if(Animaciones != null)
{
MiSprite = Animaciones[Status][0];
}
EnviarApuntar();
}

// - o + 0 -> 180 -Y
public void Apuntar(int Sentido, int Angulo)
{
// The status comes from the signed angle (positive faces east), and then AimAngle becomes
// Angulo*Sentido. Angulo 90 with Sentido 1 gives APUNTANDO_E, E 0 and W 180.
AimAngle = Angulo;
FaseAnim = -1;
if((AimAngle > 0) && (AimAngle < 68))
{
Status = APUNTANDO_SE;
} else if((AimAngle > 67) && (AimAngle < 113))
{
Status = APUNTANDO_E;
} else if((AimAngle > 112) && (AimAngle < 158))
{
Status = APUNTANDO_NE;
} else if((AimAngle > 157) && (AimAngle < 180))
{
Status = APUNTANDO_NNE;
} else if((AimAngle < -158))
{
Status = APUNTANDO_NNW;
} else if((AimAngle < -113))
{
Status = APUNTANDO_NW;
} else if((AimAngle < -68))
{
Status = APUNTANDO_W;
} else if((AimAngle <= 0))
{
Status = APUNTANDO_SW;
}
AimAngle = Angulo * Sentido;
AimAngle_E = AimAngle - 90;
AimAngle_W = 180 - AimAngle_E;
if(AimAngle_E < 0)
{
AimAngle_E += 360;
}
AimAngle_W = 180 - AimAngle_E;
if(AimAngle_W < 0)
{
AimAngle_W += 360;
}
if(Animaciones != null)
{
MiSprite = Animaciones[Status][0];
}
EnviarApuntar();
}

public void setLife(int nrg)
{
// The energy label is not rebuilt until the next energy change.
MAX_NRG = nrg;
NRG = nrg;
}

public void destroy()
{
// RELEASE
Father = null;
Animaciones = null;
Arrow = null;
sBarra = null;
Cartel = null;
sNRG = null;
sDebug = null;
MiFuente = null;
sHotSpot = null;
MiSprite = null;
LastPos = null;
MapPos = null;
physics_Body = null;
Nick = null;
}
}
