/*
 * Keeps a list of short-lived visual effects and draws them each frame. Factory methods wrap a
 * line, point or rectangle in an effect, append it to m_ActiveEffects, and some return it so the
 * caller can change its public flags. drawEffects calls draw on every effect once per call and
 * drops any that report isFinished. Each draw paints the effect and also advances it by changing
 * the alpha byte of the wrapped shape's ARGB color in place, so the caller's own line, point or
 * rectangle object changes too.
 */
package lanbeto.breedz;

import java.util.Vector;

import support.graphics.line;
import support.graphics.point;
import support.graphics.rectangle;

import system.Punto;
import system.sprite.Sprite;

public class Effects
{
    Vector <effect> m_ActiveEffects=new Vector <effect> ();
    
    public void TeleportEffects(line lNewTeleport)
    {
        m_ActiveEffects.add (new teleport (lNewTeleport));
    }

    public void LineEffects(line lNewTeleport)
    {
        m_ActiveEffects.add (new lineEffect (lNewTeleport));
    }

    public clickEffect ClickEffect(point p)
    {
        clickEffect c=new clickEffect(p);
        m_ActiveEffects.add(c);
        return c; 
    }
    
    public rectangleFadeEffect RectangleEffect(rectangle r)
    {
        rectangleFadeEffect reffect=new rectangleFadeEffect (r);
        m_ActiveEffects.add (reffect);
        return reffect; 
    }

    public rectangleFlashEffect RectangleFlashEffect(rectangle r)
    {
        rectangleFlashEffect reffect=new rectangleFlashEffect (r);
        m_ActiveEffects.add (reffect);
        return reffect; 
    }
    
    /**
     * posX and posY are a view offset that the line, click and points effects subtract from world
     * coordinates; the rectangle effects ignore them. Each effect draws before it is checked, so
     * its finishing frame is still painted.
     */
    public void drawEffects(Sprite sFase, int posX, int posY)
    {
        for (int t=0;t<m_ActiveEffects.size();t++)
        {
            effect te=m_ActiveEffects.elementAt(t);
            te.draw (sFase, posX, posY);
            if (te.isFinished ())
            {
                // Stepping t back after the removal keeps the loop on the element that moved into
                // slot t; without it, that effect would miss this frame.
                m_ActiveEffects.remove(t);
                t--;
            }
        }
    }
    
    public pointsEffect pointsEffect(point p, String text, int iSpeed)
    {
        pointsEffect reffect=new pointsEffect(p, text, iSpeed);
        m_ActiveEffects.add (reffect);
        return reffect; 
    }
    
    /**
     * The base effect draws nothing and ends only when bFinished is set. When bScale is set,
     * drawing happens between canvas_save/canvas_scale and canvas_restore. When bAbsolute is set,
     * clickEffect and pointsEffect zero the offset.
     */
    public class effect
    {
        public boolean bFinished=false;
        public boolean bScale=false;
        public boolean bAbsolute=false;
        
        public void draw(Sprite sFase, int posX, int posY)
        {
            
        }
        
        public boolean isFinished()
        {
            return bFinished;
        }
    }
    
    public class teleport extends effect
    {
        line l;
        
        public teleport(line myline)
        {
            bScale=true;
            l=myline;
        }
        public teleport()
        {
            bScale=true;
        }
        
        @Override
        public void draw(Sprite sFase, int posX, int posY)
        {
            if (bScale)
            {
                sFase.canvas_save();
                sFase.canvas_scale();
            }
            
            sFase.drawLineAlpha(l.x0 - posX, l.y0 - posY, l.x1 - posX, l.y1 - posY, l.iColor);
            
            // Alpha is the top byte of the ARGB color. Losing 8 per frame from 255 gives 247, 239
            // and so on, so the effect finishes on frame 32 (255 - 256 = -1). Masking with 0xFF
            // keeps the stored value within one byte on that last frame.
            int IntAlpha;
            IntAlpha =((l.iColor >> 24) & 255);
            IntAlpha-=8;
            
            int iCol=l.iColor & 0xFFFFFF;
            l.iColor=((IntAlpha &0xFF)<<24) | iCol;
            
            // The circle at the line's end shrinks with the alpha: its radius is 61 at alpha 247,
            // and no circle is drawn once alpha/4 reaches 0.
            if (IntAlpha/4>0) sFase.drawCircle (l.x1 - posX, l.y1 - posY, IntAlpha/4, l.iColor);
            
            if (IntAlpha<=0)
            {
                bFinished=true;
            }
            if (bScale) sFase.canvas_restore();
        }
    }

    public class lineEffect extends effect
    {
        line l;
        
        public lineEffect(line myline)
        {
            bScale=false;
            l=myline;
        }
        public lineEffect()
        {
            bScale=false;
        }
        
        @Override
        public void draw(Sprite sFase, int posX, int posY)
        {
            
            // Both constructors clear bScale, so unless it is set later the else branch runs. That
            // branch scales the offset coordinates by Sprite.mScaleFactor directly instead of
            // scaling the canvas. The fade then matches teleport's 8 per frame, with no circle.
            if (bScale)
            {
                sFase.canvas_save();
                sFase.canvas_scale();
                sFase.drawLineAlpha(l.x0 - posX, l.y0 - posY, l.x1 - posX, l.y1 - posY, l.iColor);
            }

            else 
            {
                sFase.drawLineAlpha((int)((l.x0 - posX)*Sprite.mScaleFactor), (int)((l.y0 - posY)*Sprite.mScaleFactor), (int)((l.x1 - posX)*Sprite.mScaleFactor), (int)((l.y1 - posY)*Sprite.mScaleFactor), l.iColor);
            }
            
            int IntAlpha;
            IntAlpha =((l.iColor >> 24) & 255);
            IntAlpha-=8;
            
            int iCol=l.iColor & 0xFFFFFF;
            l.iColor=((IntAlpha &0xFF)<<24) | iCol;
            
            if (IntAlpha<=0)
            {
                bFinished=true;
            }
            if (bScale) sFase.canvas_restore();
        }
    }
    
    public class clickEffect extends effect
    {
        public point mPoint=null;
        
        public clickEffect(int xPos, int yPos, int color)
        {
            mPoint=new point (xPos, yPos, color);
        }
        public clickEffect(point p)
        {
            bScale=true;
            mPoint=p;
        }
        
        @Override
        public void draw(Sprite sFase, int posX, int posY)
        {
            if (bAbsolute)
            {
                posX=0;
                posY=0;
            }
            
            if (bScale)
            {
                sFase.canvas_save();
                sFase.canvas_scale();
            }
            
            int IntAlpha;
            IntAlpha =((mPoint.iColor >> 24) & 255);
            // Fading 32 per frame from 255 gives 223, 191 and so on, finishing on frame 8. The
            // radius alpha/8 drops from 27 toward 0.
            IntAlpha-=32;
            
            int iCol=mPoint.iColor & 0xFFFFFF;
            mPoint.iColor=((IntAlpha &0xFF)<<24) | iCol;
                        
            sFase.drawCircle (mPoint.x - posX, mPoint.y - posY, IntAlpha/8, mPoint.iColor);

            if (IntAlpha<=0)
            {
                bFinished=true;
            }

            if (bScale) sFase.canvas_restore();
        }
    }
    
    /**
     * Pulses instead of fading: alpha moves by 15 per frame, bouncing between 0 and 255. bFinished
     * is never set here, so the effect stays listed until something outside sets it.
     */
    public class rectangleFadeEffect extends effect
    {
        public boolean fadeOut=true;
        public rectangle m_rect=null;
        
        public rectangleFadeEffect(rectangle rect)
        {
            m_rect=rect;
        }
        
        @Override
        public void draw(Sprite sFase, int posX, int posY)
        {
            int IntAlpha;
            
            IntAlpha =((m_rect.color >> 24) & 255);
            
            if (fadeOut)
            {
                IntAlpha-=15;
            }
            else
            {
                IntAlpha+=15;
            }
            
            // Clamping keeps the alpha byte within 0..255 and reverses the direction. From 255 it
            // takes 17 frames to reach 0 (17 * 15 = 255) and 17 more to return.
            if (IntAlpha<=0)
            {
                fadeOut=false;
                IntAlpha=0;
            }
            else if (IntAlpha>=255)
            {
                fadeOut=true;
                IntAlpha=255;
            }
            
            int iCol=m_rect.color & 0xFFFFFF;
            m_rect.color=((IntAlpha &0xFF)<<24) | iCol;
            
            sFase.drawRectangle (m_rect);
        }
    }

    public class rectangleFlashEffect extends effect
    {
        public rectangle m_rect=null;
        
        public rectangleFlashEffect(rectangle rect)
        {
            m_rect=rect;
        }
        
        @Override
        public void draw(Sprite sFase, int posX, int posY)
        {
            int IntAlpha;
            
            IntAlpha =((m_rect.color >> 24) & 255);
            
            // From an alpha of 255 this fades out in 51 frames. The finishing frame still draws
            // the rectangle, with its alpha byte at 0.
            IntAlpha-=5;
            
            
            if (IntAlpha<=0)
            {
                bFinished=true;
            }
            
            int iCol=m_rect.color & 0xFFFFFF;
            m_rect.color=((IntAlpha &0xFF)<<24) | iCol;
            
            sFase.drawRectangle (m_rect);
        }
    }
    
    /**
     * Floating text with a dot that rises, sways sideways with a shrinking swing and fades. It
     * ends when either the alpha or the swing width MaxX runs out.
     */
    public class pointsEffect extends effect
    {
        public static final int MAX_POSX=50;
        public static final int MAX_POSY=100;
        
        public int SPEED=20;
        public double MaxX=MAX_POSX;
        
        public String m_sText=null;
        public point mPoint=null;
        public int m_iCount=0;
        
        public pointsEffect(point p, String text, int iSpeed)
        {
            // A speed of 0 keeps the default of 20. Each frame, SPEED/2 comes off the alpha and
            // SPEED is added to m_iCount, which drives both the sway and the rise.
            if (iSpeed!=0) SPEED=iSpeed;
            mPoint=p;
            m_sText=text;
            
            bScale=true;
        }
        
        @Override
        public void draw(Sprite sFase, int posX, int posY)
        {
            if (bAbsolute)
            {
                posX=0;
                posY=0;
            }

            if (bScale)
            {
                sFase.canvas_save();
                sFase.canvas_scale();
            }

            int IntAlpha;
            IntAlpha =((mPoint.iColor >> 24) & 255);
            IntAlpha-=SPEED/2;

            int iCol=mPoint.iColor & 0xFFFFFF;
            mPoint.iColor=((IntAlpha &0xFF)<<24) | iCol;

            // The sway is MaxX times the Punto.sinT entry at m_iCount mod 360, minus 0.5. MaxX
            // falls by 0.5 per frame from 50, so the swing alone ends the effect after 100 frames.
            double cosf=Punto.sinT[m_iCount % 360]-0.5f;
            int iPosX=(int) (mPoint.x - posX-MaxX*cosf);
            MaxX-=0.5f;
            // The rise is m_iCount/10 pixels. With SPEED 20 the point climbs 2 per frame while the
            // alpha falls 10, so from 255 the alpha ends the effect on frame 26, long before MaxX
            // does.
            int iPosY=mPoint.y- posY-(m_iCount/10);
            m_iCount+=SPEED;

            float scale=IntAlpha/8;
            sFase.setAlpha (IntAlpha);
            float radius=scale;
            sFase.drawCircle (iPosX, iPosY, radius, mPoint.iColor);

            if (IntAlpha<=0 || MaxX<=0) bFinished=true;

            // The text scale is alpha*2/255: 2.0 at full alpha, shrinking toward 0. The earlier
            // setAlpha and the resetAlpha below apply only to the dot and the text.
            Breedz.MiFuente.drawDirectlyScaled (sFase, m_sText, iPosX, iPosY, (IntAlpha*2/255f), true, true);
            sFase.resetAlpha ();

            if (bScale) sFase.canvas_restore();
        }
    }
    
    
}
