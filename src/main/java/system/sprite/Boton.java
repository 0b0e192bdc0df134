/*
 * Implements a clickable button sprite that keeps a position, a press state and optional cached
 * grey and red variants of its image. Touch handling runs through CheckPos, which tests a hit box
 * around the position and steps State through NOT_PRESSED, PRESSED, RELEASED and SELECTED. Up and
 * Release move it to RELEASED afterwards. The static spacing values widen every button's hit box
 * at once. Scaling builds a new Boton by 16.16 fixed-point nearest-pixel sampling.
 */
package system.sprite;

import android.graphics.Bitmap;

import system.Punto;

public class Boton extends Sprite
{
	/* Flags del frame */
    public static final int NOT_PRESSED = 0;
    public static final int PRESSED    = 1;
    public static final int RELEASED 	= 2;
    public static final int SELECTED = 3;
    public static final int DISABLED = 4;
    
    /**
     * Static, so one margin is shared by all buttons; CheckPos uses a third of it and
     * CheckDisabled the whole value.
     */
    public static int SpacingX = 0;
    public static int SpacingY = 0;
    
    public int PosX = 0,
    PosY = 0;
    
    public boolean 	bSelection = false,
    	bHidden = false,
    	m_bFrameClickable = false;
    
    public int State = NOT_PRESSED;
    
    public Sprite Grey = null;
    public Sprite Red = null;

    public Boton(Bitmap img, int OrgX, int OrgY, int Width, int Height)
    {
        super(img, OrgX, OrgY, Width, Height);
        m_bBackground = true;
    }
    
    public Boton(String name, int newX, int newY, int color)
    {
        super(name, newX, newY, color);
        m_bBackground = true;
    }

    public Boton(String pathName, Bitmap coverImg) 
    {
    	super(pathName, coverImg);
    	m_bBackground = true;
    }
    
    public Boton(Sprite spr) {
    	super(spr, true);
	}
    
    /**
     * Builds the grey version on first call and returns that same cached sprite afterwards, so
     * later pixel changes are not reflected.
     */
    public Sprite getGrey(){
    	if(Grey == null){
    		Grey = GrayScale();
    	}return Grey;
    }
    
    public Sprite getRed() {
    	if(Red == null){
    		Red = Tint(0xFF0000);
    	} return Red;
	}
// [c] Pos. ================================================================
    public void SetPos(int x, int y)
    {
        PosX = x;
        PosY = y;
    }
// [c] Pressed Up ================================================================
    public void Up()
    {
    	if(!bSelection) {
    		Release();
    	}
    }
    public void Release(){
    	// NOT_PRESSED and RELEASED are left unchanged.
    	if(State == PRESSED || State == SELECTED || State == DISABLED) {
    		State = RELEASED;
    	}
    }

// [c] Check Press ================================================================

    public boolean CheckDisabled(int x, int y)
    {
    	boolean RangoX = false,
    			RangoY = false;
    	
    	if(State==DISABLED){
    		// Bounds are inclusive: PosX 100, Width 50, SpacingX 9 accepts x from 91 to 159.
    		RangoX = (x >= (PosX - SpacingX))&&(x <= (PosX + Width+SpacingX));
        
    		RangoY = (y >= (PosY - SpacingY))&&(y <= (PosY + Height+SpacingY));
        
    		return (RangoX && RangoY);
    	} return false;
    }
    

	/**
	 * Returns whether the point lies in the hit box, false when hidden or disabled and true when
	 * the frame is clickable, in which case State is not touched.
	 */
	public boolean CheckPos(int x, int y)
    {
        boolean bRelease = false;
        boolean	RangoX,
        		RangoY;
        
        if(bHidden) return false;
        if(State == DISABLED) return false;
        
        if(m_bFrameClickable){
        	return true;
        }
        
        // Integer division: PosX 100, Width 50, SpacingX 9 gives a margin of 3, so x 97 to 153
        // counts.
        RangoX = (x >= (PosX - SpacingX/3))&&(x <= (PosX + Width+SpacingX/3));
        
        RangoY = (y >= (PosY - SpacingY/3))&&(y <= (PosY + Height+SpacingY/3));
        
        bRelease = RangoX && RangoY;

        switch (State) {
        case NOT_PRESSED://0
        	if(bRelease) {
        		System.out.println(" Pressed ");
                if(bSelection) {
                	State = SELECTED; 
                } else {
                	State = PRESSED;
                }
        	}
        	break;
        	
        case PRESSED:	//1
        	if(!bRelease) {
        		System.out.println(" Release ");
            // Evento
        		if(bSelection) {
        			State = SELECTED; 
        		} else {
        			State = RELEASED;
        		}
        		bRelease = false;
        	}
        	break;
        	
        case RELEASED:	//2
        	// Releasing is not final: a later hit inside the box presses again, a miss returns to
        	// NOT_PRESSED unless the button is a selection one.
        	if(bRelease) {
            // New pressure
        		State = PRESSED;
        		System.out.println(" Pressed again ");
        	} else {
                if(bSelection) bRelease=false;
                else {
                	System.out.println(" Not pressed ");
                	State = NOT_PRESSED;
                }
        	}
        	break;
        	
        case SELECTED:	//3
        	// A second hit on a selected button deselects it.
        	if(bRelease) {
        		State = NOT_PRESSED;
        	}
        	break;
        	
        } return bRelease;
    }

// [c] Getters Center ==============================================================
	public Punto getCenter(){
		// Integer division truncates, so Width 5 at PosX 0 gives a center x of 2.
		return new Punto( (PosX + (Width/2)), (PosY + (Height/2)));
	}
// [c] Scale Button ============================================================
	/** 
	 * @param Ratio scale factor
	 * @return Boton rescaled (this when Ratio is 1)
	 */
	@Override
	public Boton Scale(double Ratio) 
	{
		if(Ratio!=1){
			// Sizes are truncated: Width 50 at Ratio 1.5 gives 75.
			int NewSizeX = (int)(Width*Ratio),
					NewSizeY = (int)(Height*Ratio);
			return Scale(NewSizeX,NewSizeY);
		}
		return this;
	}


// [c] Scale Button ============================================================

@Override
 public  Boton Scale(int NewX, int NewY)
  {
   int    i, x, y, yd, Raiz, Dest, txtAdd;
   
   // Source step per destination pixel in 16.16 fixed point; Width 4 to NewX 7 gives (4<<16)/8 =
   // 32768, half a pixel.
   int DeltaX = (Width<<16) / (NewX + 1),
       DeltaY = (Height<<16) / (NewY + 1);

   Boton Nuevo  = new Boton ("Scale Yo",NewX,NewY, 0XFF000000 );
   yd           = DeltaY;
   txtAdd       = 0;
      for(y = 0 ; y < NewY; ++y)
      {
         Raiz = txtAdd + ((yd>>16) * Width);
         i    = DeltaX;
            for(x = 0; x < NewX; ++x)
            {
             Dest = (Nuevo.Width * y) + x;
             Nuevo.Contenido[Dest] = Contenido[Raiz];
             Nuevo.setAlphaPos(Dest , getAlphaNew( Raiz));
             // Only the integer part of the accumulator moves the source index, so with a step of
             // 0.5 the sampled columns run 0, 0, 1, 1, 2.
             Raiz += i>>16;
             
             //Removemos la parte entera (16.16 fixed point).
             i    &=  0X0000FFFF;
             
             //Avanza DeltaX.
             i    += DeltaX;
            }
           
            // The row step is kept as a running fixed-point value and its integer part selects the
            // source row on the next pass.
            yd += DeltaY;
           
      }
      
     return Nuevo;
     
  }
}
