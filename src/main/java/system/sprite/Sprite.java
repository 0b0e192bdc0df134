/*
 * Extends the software pixel sprite with Android Canvas drawing and an OpenGL ES texture path,
 * selected by the static g_bUSE_OPENGL flag. Pixels live in the ARGB int array Contenido, CrearImg
 * copies them into a Bitmap (MyImage) for canvas drawing, and setOpenGlTexture uploads that Bitmap
 * as a texture for render. Much of the state is static and shared by every instance: the target
 * canvas, the current background and fase sprites with their positions, and two alternating point
 * buffers and two alternating rectangle lists that record dirty screen areas. setBackground
 * restores the areas recorded earlier and repaints the background, setFase overlays the second
 * layer, and FrameInvalidate forces full repaints for a few frames after a position change.
 * Sprites that get a bitmap are registered in mSpriteList so onDestroy can recycle them together.
 */
package system.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;

import com.VallaLio.TaterMenu;
import com.VallaLio.TaterView;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.Mapa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import support.graphics.SpriteSoftware;
import support.graphics.line;
import support.graphics.point;

public class Sprite extends SpriteSoftware{

	/**
	 * Angles in radians: 60, 120, 240 and 360 degrees.
	 */
	public static final float R_60 = (float)(Math.PI/3);
	public static final float R_120 = (float)(2*Math.PI/3);
	public static final float R_240 = (float)(4*Math.PI/3);
	public static final float R_360 = (float)(2*Math.PI);

	
	public static final float R_PI = (float)(Math.PI);

	
	/**
	 * When true, the canvas drawing methods return early, and layers are drawn through render
	 * using the static gl context instead.
	 */
	public static boolean g_bUSE_OPENGL=false;
	
 	/**
 	 * Prefix put before every message written by println.
 	 */
 	public static String sTime = "TATER - Sprite       ";
	public static void println(String cad){
		System.out.println(sTime + cad);
	}

	public static Paint pBackground = new Paint();
	public static Paint p = new Paint();
	public static Paint pCircle = new Paint();
	/**
	 * setQualityLow sets pRender to null, so drawBitmap calls then use the default paint and
	 * setAlpha/resetAlpha have no effect.
	 */
	public static Paint pRender=new Paint();

	/**
	 * Keys come from getNewID in Recycle_Register, so registering the same sprite twice adds two
	 * entries.
	 */
	public static HashMap<Integer,Sprite> mSpriteList = new HashMap<Integer,Sprite>();
	
	public static boolean bLowMemory=false;
	public static float mScaleFactor=1.0f;
	public static boolean bScale=false;
	/**
	 * Total heap size seen by the previous getMemDiff call; it starts at 0.
	 */
	public static long lastmem=0;
	
	/**
	 * Static, so one failed allocation in any sprite stops CrearImg from building bitmaps for all
	 * sprites and makes setBackground return early.
	 */
	static public boolean m_bOutOfMemory=false;

	/**
	 * Lines and points queued for the frame; PostRender draws them and then replaces both vectors
	 * with empty ones.
	 */
	public static Vector<line> FrameLines = new Vector<line>();
	public static Vector<point> FramePoints = new Vector<point>();

	/**
	 * Capacity of each point buffer; AddPoint silently drops points past this count.
	 */
	public static int MaxPoints=750;
	public static int g_iPointPositionOld=0;
	public static int g_iPointPosition=0;
	/**
	 * points always aliases pointsA or pointsB. g_iPointPosition counts the filled entries of the
	 * current buffer and g_iPointPositionOld those of the other one, and SwapBackgroundPoints
	 * exchanges both.
	 */
	public static point[] points= new point[MaxPoints];
	public static point[] pointsA= new point[MaxPoints];
	public static point[] pointsB= new point[MaxPoints];

	public static Canvas canvas=null;
	public static Context context=null;
	public static Sprite m_sBackground=null;
	public static int m_BackgroundPosX=0;
	public static int m_BackgroundPosY=0;
	/**
	 * Frames that still need a full layer repaint: InvalidateBuffers sets it to 3 and setFase
	 * decrements it, so a full repaint lasts three setFase calls.
	 */
	public static int FrameInvalidate=3;
	public static int m_iColorBackground=0;
	
	public static Sprite m_sFase=null;
	public static int m_FasePosX=0;
	public static int m_FasePosY=0;
	/**
	 * Null until the first SwapRectangles call, then alternates between m_rListA and m_rListB;
	 * drawBackgroundSection appends to it.
	 */
	public static LinkedList<Rect> m_rList=null;
	public static LinkedList<Rect> m_rListA= new LinkedList<Rect>();
	public static LinkedList<Rect> m_rListB= new LinkedList<Rect>();
	public boolean m_bRecycled=false;
	/**
	 * Set through FreeContenido; CrearImg drops the pixel array after copying it into the bitmap
	 * when this is true, unless the sprite is a global graphic.
	 */
	public boolean m_bFreeContenido=false;


	public boolean m_bUseBitmapMemory=false;
	public boolean m_bUseAcceleration=false;
	/**
	 * Marks a sprite used as the background or fase layer; SobreImprimir records no dirty
	 * rectangle when drawing such a sprite.
	 */
	public boolean m_bBackground=false;

	public Bitmap MyImage=null;
	/**
	 * True when the display is taller than the scaled background, so the uncovered area is first
	 * filled with m_iColorBackground.
	 */
	public boolean m_bBackgroundOverflow=false;

	/**
	 * Scratch rectangles reused across calls; drawBackgroundSection copies them into new Rect
	 * objects before storing them.
	 */
	public Rect rOrg= new Rect();
	public Rect rDest= new Rect();

	/**
	 * Only sprites that have a bitmap and are not persistent are tracked, because recycling frees
	 * the bitmap.
	 */
	public static void Recycle_Register(Sprite pSprite){
		if (pSprite.MyImage!=null && !pSprite.m_bIsPersistant)
			mSpriteList.put(pSprite.getNewID(), pSprite);
	}
	/**
	 * Calls recycle(false) so the map is not modified while its values are iterated, and then
	 * clears it in one step.
	 */
	public static void Recycle_Sprites(){
		Collection<Sprite> c=mSpriteList.values();
		Iterator<Sprite> itr = c.iterator();
		while(itr.hasNext()){
			Sprite s = itr.next();
			if (!s.m_bRecycled)
				s.recycle(false);
		}
		mSpriteList.clear();
	}

	/**
	 * Runs only when the quality is changing to 0; it lowers the snow counts in Mapa and turns off
	 * antialiasing. At QUALITY 0 PutPixelGordo and drawCircle also draw nothing.
	 */
	public static void setQualityLow(){
		if (QUALITY!=0) {
			Mapa.iSnow1=25;
			Mapa.iSnow2=25;
			QUALITY=0;
			if (!g_bUSE_OPENGL) {
				pBackground.setAntiAlias(false);
				pCircle.setAntiAlias(false); 
				pRender=null;
				p.setAntiAlias(false); 
			}
		}
	}
	
	/**
	 * The reverse of setQualityLow; pRender is recreated if setQualityLow dropped it.
	 */
	public static void setQualityHigh(){
		if (QUALITY!=2) {
			Mapa.iSnow1=75;
			Mapa.iSnow2=75;
			QUALITY=2;
	    	if (!g_bUSE_OPENGL) {
	    		pBackground.setAntiAlias(true); // Alpha settings
	    		pBackground.setDither(true); // Alpha settings
	    		pCircle.setAntiAlias(true);
	    		if (pRender==null)
	    			pRender= new Paint();
		    	pRender.setAntiAlias(true); // Alpha settings
		    	pRender.setDither(true); // Alpha settings
		    	p.setAntiAlias(true);
	    	}
		}
	}

	@Override
	public void canvas_save(){
		if (!g_bUSE_OPENGL)
			if (canvas!=null)
				canvas.save();
	}

	/**
	 * bScale records that the canvas is currently scaled, and canvas_restore clears it again, so
	 * calls must come in save, scale, restore order.
	 */
	@Override
	public void canvas_scale(){
		if (!g_bUSE_OPENGL){
			if (canvas!=null){
				canvas.scale(mScaleFactor, mScaleFactor);
				bScale=true;
			}
		}
	}
	@Override
	public void canvas_restore(){
		if (!g_bUSE_OPENGL)
			if (canvas!=null){
				bScale=false;
				canvas.restore();
			}
	}

	/**
	 * Removes the map entry keyed by m_iSpriteID only when bRemove is true. The bitmap is recycled
	 * if it is not already, and m_bRecycled is set only when a bitmap existed. Global graphics
	 * keep their pixel array, and all other sprites lose it through free. Any exception is passed
	 * to TaterMenu.postCrash.
	 */
	@Override
	public void recycle(boolean bRemove){
		try{
			if (bRemove)
				mSpriteList.remove(Integer.valueOf(m_iSpriteID));
			if (MyImage!=null){
				if (!MyImage.isRecycled())
					MyImage.recycle();
				MyImage=null;
				m_bRecycled=true;
			}
			if (m_bGlobalGraphic)
				println(" Not free! " + strName);
			else
				free();
		}
		catch (Exception e){
			TaterMenu.postCrash(e);
		}
	}

	/**
	 * Sprites with either side above 500 also request a collection; for example, a 640x480 sprite
	 * qualifies on its width.
	 */
	@Override
	public void free(){
		if (!m_bGlobalGraphic)
			Contenido=null;
		if (Width>500 || Height>500)
			System.gc();
	}

	@Override
	public void FreeContenido(boolean free){
		m_bFreeContenido=free;
	}

	@Override
	public void freeIfCanvas(){
		free();
	}

	/**
	 * Returns the growth since the previous call, for example 14 MB now after 12 MB last time
	 * gives 2 MB. The first call returns the whole total because lastmem starts at 0.
	 */
	public static long getMemDiff(){
		long mem = Runtime.getRuntime().totalMemory();
		long diff = mem-lastmem;
		lastmem=mem;
		return diff;
	}


	/**
	 * Copies a region of a Bitmap and makes it fully opaque. If the array cannot be allocated,
	 * Width and Height stay set, Contenido stays null and the static out-of-memory flag is raised.
	 * If getPixels rejects the region, the array keeps its zeros, which the loop turns into opaque
	 * black.
	 */
	public Sprite(Bitmap img,int OrgX, int OrgY, int Width, int Height){
		super("bitmap");
		int size = Width*Height;
		
		this.Width = Width;
		this.Height = Height;

		try{
			Contenido = new int[size];
		}catch(OutOfMemoryError e){
			TaterMenu.postOutOfMemoryError(e);
			m_bOutOfMemory =true;
			Breedz.LoadReport(this.strName+  " Out of memory " +e.getMessage());
			return;
		}	
		try{
			img.getPixels(Contenido, 0, Width, OrgX, OrgY, Width, Height);
		}catch (IllegalArgumentException ex){

		}
		for (int contador = 0; contador < size; contador++) {
			// Forces alpha to 0xFF, for example 0x00123456 becomes 0xFF123456.
			Contenido[contador]=Contenido[contador] | (0xFF<<24);
		}
	}

	public Sprite (String name){
		super(name);
		strName = name;
	}

	/**
	 * Fills the sprite with one color and one alpha byte, for example NuevoColor 0xFF336699 with
	 * nAlpha 128 gives 0x80336699, because the color is masked to 24 bits first.
	 */
	public Sprite(String name, int Width, int Height,int NuevoColor,char nAlpha){
		super(name);
		int iColor=NuevoColor;
		this.Width = Width;
		this.Height = Height;
		int Size = Width*Height;

		try{
			Contenido= new int[Size];
		}catch(OutOfMemoryError e){
			TaterMenu.postOutOfMemoryError(e);
			m_bOutOfMemory=true;
			Breedz.LoadReport(this.strName+  " Out of memory " +e.getMessage());
			return;
		}	

		for (int index=0;index<Size;index++){
			iColor=iColor & 0xFFFFFF;
			Contenido[index] = (nAlpha<<24)|iColor;
		}	

	}

	public Sprite(Sprite spr){
		super(spr,false);
	}
	public Sprite(String name,Bitmap img){
		super(name);
		if (img!=null){
			GetContenido(img);
		}
	}
	/**
	 * Keeps only the bitmap and its size; img must be non-null. The pixel array is built later by
	 * CrearContenido.
	 */
	public Sprite(String name,Bitmap img, boolean delayContenido){
		super(name);
		Width=img.getWidth();
		Height=img.getHeight();
		MyImage=img;
		Contenido=null;
	}

	// Carga el sprite desde el png guardado con save(filename)
	public Sprite(String filename, boolean bLoad) {
		super(filename);
		// load returns null when there is no context or no saved file; the sprite then has no
		// pixels and no size set here.
		Bitmap img=load(filename);
		if (img!= null){
			Width=img.getWidth();
			Height=img.getHeight();
			GetContenido(img);
		}
	}
	public Sprite(Sprite spr, boolean bReUseOld) {
		super(spr,bReUseOld);
	}

	/**
	 * Copies a Width x Height block starting at (OrgX, OrgY) of spr, with contador2 walking the
	 * source index row by row.
	 */
	public Sprite(Sprite spr, int OrgX, int OrgY, int Width, int Height) {
		super("spr");
		int contador2 = OrgX+(spr.Width*OrgY);
		int newalpha;
		this.Width = Width;
		this.Height = Height;
		int size = Width*Height;
		
		try{
			Contenido= new int[size];
		}catch(OutOfMemoryError ex){
			TaterMenu.postOutOfMemoryError(ex);
			m_bOutOfMemory=true;
			Breedz.LoadReport(this.strName+  " Out of memory " +ex.getMessage());
			return;
		}	
		
		for (int contador = 0; contador < size; contador++) {
			// Jumps to the start of the block on the next source row. With spr.Width 10, OrgX 2
			// and Width 3, after columns 2, 3 and 4 the column is 5, so 7 is added and column 2 of
			// the next row follows.
			if (contador2%spr.Width == OrgX+Width)
				contador2+=spr.Width-Width;
			// Handles a block that reaches the right edge: with OrgX 7 and Width 3, after column 9
			// the index wraps to column 0, which never equals 10, so this check adds 7 to reach
			// column 7 of the next row.
			if (contador2%spr.Width == 0 && OrgX+Width == spr.Width)
				contador2+=spr.Width-Width;

			// The alpha is read from the source before the raw copy and written back through
			// setAlphaPos afterwards.
			newalpha=spr.getAlphaNew(contador2);
			Contenido[contador]=spr.Contenido[contador2];
			setAlphaPos(contador,newalpha);
			contador2++;
		}
	}
	
	/**
	 * Like the constructors below, this passes alpha 0, so every pixel gets an alpha byte of 0.
	 */
	public Sprite(String name, int Width, int Height, int NuevoColor){
		this("NuevoColor "+name,Width,Height,NuevoColor,(char)0);
	}

	public Sprite(String name, int Width, int Height){
		this("Vacio "+name,Width,Height,0xff000000,(char)0);
	}

	public Sprite(int Width, int Height, char Alpha){
		this("Alpha", Width , Height , 0xff000000,Alpha);
	}

	/**
	 * On allocation failure the bitmap is kept in MyImage so it can still be drawn directly, and
	 * the method returns false. A getPixels error is only logged, and true is still returned.
	 */
	public boolean GetContenido(Bitmap img){
		try{
			Contenido= new int[img.getWidth()*img.getHeight()];
			Width=img.getWidth();
			Height=img.getHeight();
		}catch(OutOfMemoryError e){
			TaterMenu.postOutOfMemoryError(e);
			MyImage=img;
			m_bOutOfMemory=true;
			Breedz.LoadReport(this.strName+  " Out of memory " +e.getMessage());
			return false;
		}	

		try{
		
		img.getPixels(Contenido, 0, Width, 0, 0, Width, Height);
		}
		catch (java.lang.IllegalArgumentException ex ){
			println(" !!! " + ex.getMessage());
		}

		return true;
	}

	/**
	 * Works only for a sprite that has a bitmap and no pixel array yet. It returns true once
	 * GetContenido has been attempted, even if that call failed.
	 */
	public boolean CrearContenido(){
		if (MyImage==null)
			return false;
		if (Contenido!=null)
			return false;

		Width=MyImage.getWidth();
		Height=MyImage.getHeight();

		GetContenido(MyImage);
		return true;
	}

	public void GetBackgroundPixel(int posX, int posY, int nColor){
	}


	@Override
	public void PutPixelBackground(int posX, int posY, int nColor){
		if (clip(posX,posY) || g_bUSE_OPENGL)
			return;
		
		if (m_bUseAcceleration && canvas!=null){
			if(m_sBackground.Contenido != null){
				if (m_sFase!=null){
					// Offset of the screen point inside the fase, for example a fase at (10,20)
					// that is 100 wide and the point (15,22) give 5 + 2*100 = 205.
					int pos2 = posX-m_FasePosX + (posY-m_FasePosY)*m_sFase.Width;
					if (pos2>0 && pos2<m_sFase.Width*m_sFase.Height){
						if ((m_sFase.Contenido[pos2] & 0xFF000000)!=0 )
							return;
					}		
				}
				int pos;
				int color=0xFF000000;
				pos = posX-m_BackgroundPosX + (posY-m_BackgroundPosY)*m_sBackground.Width;
				if (pos>0 && pos<m_sBackground.Width*m_sBackground.Height)
					color= m_sBackground.Contenido[pos];
				AddPoint(posX,posY,color); // Lo guardamos para pintarlo luego en el swap
				p.setColor(nColor);
				canvas.drawPoint(posX, posY, p);
			}
		}
		else
			Contenido[posX+ (Width*posY)]=nColor;
	}

	/**
	 * Records what must be painted back over the pixel later: the fase pixel if it is fully
	 * opaque, otherwise the background pixel. m_sFase must be set, because it is read without a
	 * check.
	 */
	public void putDoubleBufferPx(int posX, int posY){
		if (g_bUSE_OPENGL)
			return;
		
		int pos;

		if (m_sBackground.Contenido == null || clip(posX,posY))
			return;

		// Primero se guarda el pixel de la fase si es opaco, si no el del fondo

		int pos2 = posX-m_FasePosX + (posY-m_FasePosY)*m_sFase.Width;
		if (pos2>0 && pos2<m_sFase.Width*m_sFase.Height){
			if ((m_sFase.Contenido[pos2] & 0xFF000000)==0xFF000000 ) {
				AddPoint(posX,posY,m_sFase.Contenido[pos2]);
				return;
			}		
		}
		pos = posX-m_BackgroundPosX + (posY-m_BackgroundPosY)*m_sBackground.Width;
		if (pos>0 && pos<m_sBackground.Width*m_sBackground.Height){
			AddPoint(posX,posY,m_sBackground.Contenido[pos]);
		}
	}

	/**
	 * Reuses point objects already in the buffer so each frame does not allocate new ones.
	 */
	public void AddPoint(final int posX,final  int posY,final  int iColor){
		if (g_iPointPosition<MaxPoints){
			if (points[g_iPointPosition]==null) points[g_iPointPosition]= new point(posX,posY,iColor);
			else points[g_iPointPosition].set(posX,posY,iColor);
			g_iPointPosition++;
		}
	}

	@Override
	public void PutPixelGordo(int posX, int posY, int iColor){
		if (QUALITY==0 || g_bUSE_OPENGL)
			return;
		try{			
			if (m_bUseAcceleration && canvas!=null){
				p.setColor(iColor);

				putDoubleBufferPx(posX,posY);
				canvas.drawPoint(posX,posY ,p);

				putDoubleBufferPx(posX-1,posY);
				canvas.drawPoint(posX-1,posY,p);

				putDoubleBufferPx(posX+1,posY);
				canvas.drawPoint(posX+1,posY,p);

				putDoubleBufferPx(posX,posY-1);
				canvas.drawPoint(posX,posY-1,p);

				putDoubleBufferPx(posX,posY+1);
				canvas.drawPoint(posX,posY+1,p);
			}else{

				if (!clip(posX,posY-1)) Contenido[(posY-1)*Width+posX]=iColor;
				if (!clip(posX-1,posY)) Contenido[posX-1+ (Width*posY)]=iColor;
				if (!clip(posX,posY)) Contenido[(Width*posY)+posX]=iColor;
				if (!clip(posX+1,posY)) Contenido[posX+1+ (Width*posY)]=iColor;
				if (!clip(posX,posY+1)) Contenido[(posY+1)*Width+posX]=iColor;


			}
		}
		catch (ArrayIndexOutOfBoundsException ex){
			// Pixel fuera del sprite, se ignora
		}
	}



	@Override
	public void setAlpha(Sprite alpha,boolean bfree){
		char tempAlpha;
		int tempColor;
		int size = Width*Height;
		if (Width !=alpha.Width || Height!=alpha.Height){
			println("ERROR! Alpha not matching [" +strName+"] Size A"+Width+","+Height + " B "+alpha.Width + ","+alpha.Height );
			size = Math.min(size, alpha.Width*alpha.Height);
		}
		for (int contador = 0; contador < size; contador++) {
			tempColor = (Contenido[contador])&0xFFFFFF;
			tempAlpha = (char)(alpha.Contenido[contador]&0xFF);

			Contenido[contador]=(tempAlpha<<24)|tempColor;
			if (contador%Width==0)
				Breedz.LoadedMore();
		}

		if (bfree){
			alpha.free();
		}
	}

	/**
	 * The temporary sprite copies the pixels first, so recycling the bitmap afterwards does not
	 * affect the alpha that is applied.
	 */
	public void setAlpha(Bitmap alpha, boolean ForceRecycle){
		if (g_bUSE_OPENGL)
			return;
		
		if (alpha.isRecycled()) {
			println(" YA ESTA RECICLADO ");
		}
		Sprite Tmp = new Sprite("tempAlpha", alpha);
		if (ForceRecycle)
			alpha.recycle(); // lo aniquilamos


		setAlpha(Tmp, ForceRecycle);
		Tmp.free();
		System.gc();
	}

	@Override
	public void halfAlpha(){
		if (g_bUSE_OPENGL)
			return;
		
		super.halfAlpha();
		if (canvas!=null && m_bUseAcceleration){
			CrearImg();
		}
	}

	@Override
	public void setAlpha(final int iAlpha){
		if (g_bUSE_OPENGL)
			return;
		if (pRender!=null)
			pRender.setAlpha(iAlpha);
	}
	@Override
	public void resetAlpha(){
		if (g_bUSE_OPENGL)
			return;
		if (pRender!=null)
			pRender.setAlpha(255);
	}

	/**
	 * Draws the raw pixel array with hasAlpha set to false.
	 */
	public void PonerWithCanvas(final Sprite Caracter,final int PosX,final int PosY){
		if (g_bUSE_OPENGL)
			return;
		if (canvas!=null){
			canvas.drawBitmap(Caracter.Contenido, 0, Caracter.Width, PosX, PosY, Caracter.Width, Caracter.Height,false, pRender);
		}
	}

	@Override
	public void setBackground(Sprite sBackground, int PosX, int PosY){
		if (m_bOutOfMemory)
			return;
		
		m_sBackground=sBackground;
		m_sBackground.m_bBackground=true;

		if (g_bUSE_OPENGL){
			sBackground.render(PosX, PosY);
			return;
	    }

		if (m_sBackground.Contenido==null)
				m_sBackground.CrearContenido(); // oju, si reciclamos el bitmap no hay contenido y crasheara


		if (!Breedz.g_bRenderBackground){
			// A moved background invalidates the recorded areas, since their stored source offsets
			// no longer match.
			if (m_BackgroundPosX!=PosX || m_BackgroundPosY!=PosY){
				InvalidateBuffers();
				m_BackgroundPosX=PosX;
				m_BackgroundPosY=PosY;
			}
			PaintFrameRectangles(); // Borramos los anteriores
			PaintBackgroundPoints();
			}
		else{
			PaintFrameClean();
			g_iPointPosition=0; // Los descartamos
			g_iPointPositionOld=0; // Los descartamos
		}
			// Under the out-of-memory flag the screen is only filled with black.
			if (m_bOutOfMemory)
				canvas.drawColor(0xFF000000);
			else
			{
				if (FrameInvalidate>0 || Breedz.g_bRenderBackground){
					if (m_iColorBackground==0)
						m_iColorBackground=sBackground.Contenido[sBackground.Height*sBackground.Width-sBackground.Width/2]; // Color de la ultima fila, para usarlo en el overflow
					// Compares the display height with the background height after scaling by
					// mScaleFactor.
					if (TaterView.HeightDisplay>sBackground.Height*mScaleFactor){
						m_bBackgroundOverflow=true; // Se pone el color de fondo antes de pintar el background
						if (canvas!=null)
							canvas.drawColor(m_iColorBackground);
					}
					else{
						m_bBackgroundOverflow=false; // no se pone nada de fondo
					}
					Poner(sBackground, PosX, PosY);
				}
		}

	}

	@Override
	public void setFase(Sprite sFase, int PosX, int PosY){
		
		m_sFase=sFase;
		if (g_bUSE_OPENGL) {
			sFase.render(PosX, PosY);
	    } else {
			m_sFase.m_bBackground=true;
			if (m_FasePosX!=PosX || m_FasePosY!=PosY){
				InvalidateBuffers();
				m_FasePosX=PosX;
				m_FasePosY=PosY;
			}
			if (FrameInvalidate>0 || Breedz.g_bRenderBackground){
				SobreImprimir(sFase,PosX,PosY);
				if (FrameInvalidate>0)
					FrameInvalidate--;
			}
	    }
	}

	/**
	 * The first call moves from null to m_rListA; after that the lists alternate.
	 */
	public void SwapRectangles(){
		if (m_rList==m_rListA)
			m_rList=m_rListB;
		else
			m_rList=m_rListA;
	}

	public static void InvalidateBuffers(){
		FrameInvalidate=3; // por si las moscas
		PaintFrameClean();
	}
	public static void PaintFrameClean(){

		m_rListA.clear(); m_rListB.clear();
	}
	
	/**
	 * After the swap, the buffer to paint and its count are the ones filled before the previous
	 * swap. Points recorded during one frame are therefore painted two setBackground calls later.
	 */
	public void SwapBackgroundPoints(){
		if (points==pointsA)
			points=pointsB;
		else
			points=pointsA;		
		int i= g_iPointPositionOld;
		g_iPointPositionOld=g_iPointPosition;
		g_iPointPosition=i;

	}

	public void PaintBackgroundPoints(){
		if (g_bUSE_OPENGL)
			return;
		if (canvas == null)
			return;
		point pt;
		SwapBackgroundPoints();

		g_iPointPosition--; // La posicion apunta al siguiente hueco libre, el ultimo punto esta antes
		while (g_iPointPosition>=0){
			pt=points[g_iPointPosition];
			if (pt != null){
				p.setColor(pt.iColor);
				canvas.drawPoint(pt.x, pt.y, p);
			}
			g_iPointPosition--;
		}
		g_iPointPosition=0;
	}

	/**
	 * Repaints, from the layer bitmaps, the rectangles recorded before the previous swap. Entries
	 * come in triples: destination, background source and fase source. Polling empties the list so
	 * it can be reused. Right after an invalidation (FrameInvalidate above 2), both lists are
	 * cleared instead.
	 */
	public void PaintFrameRectangles(){ // Pintamos por recangulos el background
		if (g_bUSE_OPENGL)
			return;
		if (canvas == null)
			return;

		if (m_sFase!=null){
			if (m_sFase.MyImage==null)
				return;
		}
		else
			return;

		SwapRectangles();
		if (FrameInvalidate>2){
			PaintFrameClean();
		}

		else
			{
			Rect rOBackground;
			Rect rOFase;
			Rect rDest = m_rList.poll();
			while (rDest!=null){
				rOBackground = m_rList.poll();
				rOFase = m_rList.poll();
				if (m_bBackgroundOverflow){
					p.setColor(m_iColorBackground);
					canvas.drawRect(rDest, p);
				}

				// The background is drawn first and the fase over it, using the same destination.
				canvas.drawBitmap(m_sBackground.MyImage, rOBackground, rDest, pBackground);
				canvas.drawBitmap(m_sFase.MyImage,rOFase,rDest,pBackground);
				rDest= m_rList.poll();
			}
		}
	}

	/**
	 * Appends a destination rectangle and its source rectangles in the two layers. For example,
	 * with the background at (-50,0), a left edge of 100 maps to background column 150.
	 */
	public void drawBackgroundSection(int left, int top, int right, int bottom){

		
		if (Breedz.g_bRenderBackground)
			return;
		if (canvas == null)
			return;
		if (m_sFase!=null){
			if (m_sFase.MyImage==null)
				return;
		}
		else
			return;
		if (m_rList==null)
			return;
		// Se guardan destino, origen en el fondo y origen en la fase
		if (!bScale){
			rDest.left=left;
			rDest.top=top; 
			rDest.right=right;
			rDest.bottom=bottom;
			m_rList.add(new Rect(rDest));
			
			rOrg.left=left-m_BackgroundPosX;
			rOrg.top=top-m_BackgroundPosY;
			rOrg.right=right-m_BackgroundPosX;
			rOrg.bottom=bottom-m_BackgroundPosY;
			m_rList.add(new Rect(rOrg));

			rOrg.left=left-m_FasePosX;
			rOrg.top=top-m_FasePosY;
			rOrg.right=right-m_FasePosX;
			rOrg.bottom=bottom-m_FasePosY;
			m_rList.add(new Rect(rOrg));
		}
		else
			{
			rDest.left=left;
			rDest.top=top; 
			rDest.right=right;
			rDest.bottom=bottom;
			
			m_rList.add(new Rect(rDest));
			rOrg.left=left-m_BackgroundPosX;
			rOrg.top=top-m_BackgroundPosY;
			rOrg.right=right-m_BackgroundPosX;
			rOrg.bottom=bottom-m_BackgroundPosY;
			m_rList.add(new Rect(rOrg));

			rOrg.left=left-m_FasePosX;
			rOrg.top=top-m_FasePosY;
			rOrg.right=right-m_FasePosX;
			rOrg.bottom=bottom-m_FasePosY;
			m_rList.add(new Rect(rOrg));
		}
	}
	@Override
	public void Poner(final Sprite Caracter,final int PosX,final int PosY){

		
		if (Caracter.m_bUseAcceleration && m_bUseAcceleration){ // if el caracter tiene bitmap usarlo no mas
			if (g_bUSE_OPENGL)
				return;

			if (canvas!=null){
				if (Caracter.MyImage==null)
					Caracter.CrearImg(); // Esto crea un bitmap si ya no hay nada hecho

				if (Caracter.MyImage!=null){
					canvas.drawBitmap(Caracter.MyImage , PosX, PosY, pRender);
					return;
				}
				else if (m_bOutOfMemory){
					if (Caracter.Contenido!=null)
						canvas.drawBitmap(Caracter.Contenido, 0, Caracter.Width, PosX, PosY, Caracter.Width, Caracter.Height,true, pRender);	
					return;					
				}
			}


		}
		super.Poner(Caracter,PosX,PosY);
	}

	@Override
	public void Restar(final Sprite Caracter,final int PosX,final int PosY){
		super.Restar(Caracter,PosX,PosY);
		invalidate();
	}

	public void invalidate(){


		if (m_bUseAcceleration)
			CrearImg();

		InvalidateBuffers();

	}
	/**
	 * Turns on acceleration and returns the existing bitmap, or a new one that may be null.
	 */
	public Bitmap setBitmap(){
		m_bUseAcceleration=true;
		if (MyImage!=null)
			return MyImage;

		return CrearImg();
	}

	/**
	 * Creates the bitmap once and registers it for recycling, then copies the current pixels into
	 * it on every call. It returns null without a pixel array, under the out-of-memory flag or for
	 * zero size.
	 */
	public Bitmap CrearImg(){
		if (m_bOutOfMemory)
			return null;
		if (Contenido==null)
			return null;

		if (Width==0 || Height==0){
			MyImage=null;
			return null;
		}

		if (MyImage==null){
			try{
				MyImage=Bitmap.createBitmap(Width, Height,Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError ex){
				m_bOutOfMemory= true;
				TaterMenu.postOutOfMemoryError(ex);
			}
			catch  (Exception ex){
				TaterMenu.postCrash(ex);
				return null;
			}
				
			
			Recycle_Register(this);
		}

		try{

		     MyImage.setPixels(Contenido, 0, Width,  0, 0,  Width,  Height);
		}
		catch (Exception ex){
			TaterMenu.postCrash(ex);
			
		}

		if (m_bFreeContenido && ! m_bGlobalGraphic)
			Contenido=null;
		
		return MyImage;
	}

	public void SobreImprimir_Original(Sprite Caracter, int PosX, int PosY){
		super.SobreImprimir(Caracter, PosX, PosY);
		CrearImg();
	}

	/**
	 * Null until setOpenGlTexture succeeds; render uses null to mean the texture is not uploaded
	 * yet.
	 */
	int [] m_Textures=null;

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ByteBuffer  indexBuffer;	
	public static GL10 gl=null;
	/**
	 * Corner texture coordinates in the same order as the vertices; the indices build triangles
	 * 0-1-3 and 0-3-2, which cover the quad.
	 */
	private float texture[] = {
			//Mapping coordinates for the vertices		
			0.0f, 0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f	};			
	private byte indices[] = {0, 1, 3, 0, 3, 2 };
	
	/**
	 * Needs the shared gl context. It uploads the bitmap as a linear, edge-clamped texture, builds
	 * the vertex, texture and index buffers, and then recycles the bitmap.
	 */
	public void setOpenGlTexture(){
		
		if (gl==null)
			return;
		if (MyImage==null)
			CrearImg();
		if (MyImage==null)
			return;

		int aimWidth ;
		int aimHeight;
		 
		m_Textures = new int[1];		
		gl.glGenTextures(1, m_Textures, 0);			
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_Textures[0]);
		println(" Creating texture " + Width  + "," + Height + " " + m_Textures[0]);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE); 
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE); 

		// Non-power-of-two sizes are scaled up, for example 100x50 becomes 128x64. The quad still
		// uses Width x Height and the texture coordinates span 0 to 1, so the whole scaled image
		// fills it.
		double logaritmo = Math.log(MyImage.getWidth())/Math.log(2);
		double logaritmoH = Math.log(MyImage.getHeight())/Math.log(2);
		
		if (logaritmo-Math.floor(logaritmo)!=0 || logaritmoH-Math.floor(logaritmoH)!=0){

			aimWidth=(int)Math.pow(2,Math.ceil(Math.log(MyImage.getWidth())/Math.log(2)));
			aimHeight=(int)Math.pow(2,Math.ceil(Math.log(MyImage.getHeight())/Math.log(2)));

			println(" Destination "+aimWidth + " " + aimHeight);
			Bitmap old = MyImage;
			MyImage=Bitmap.createScaledBitmap( MyImage, aimWidth,  aimHeight, false); // false -> low quality, no antialiasing
			old.recycle();
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, MyImage, 0);
		
		float[] vertices= new float[]{
				0.0f, 0.0f, 0.0f,
				Width, 0.0f, 0.0f,
				0.0f, Height , 0.0f,
				Width, Height  ,0.0f };			
		
		// GL pointer calls need direct buffers in native byte order, with 4 bytes per float.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		


		byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();		
		textureBuffer.put(texture);
		textureBuffer.position(0);
		
	
	
		//Initiate the Index Buffer
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		indexBuffer.position(0);
		
		// After upload only the texture holds the image; MyImage is null afterwards.
		MyImage.recycle();
		MyImage=null;
		
	}
		
	/**
	 * Uploads the texture on first use and returns if that fails. It draws with alpha blending and
	 * modulated texture color.
	 */
	public void render( int PosX,int PosY){
		
		if (m_Textures==null){
			setOpenGlTexture();
			if (m_Textures==null)
				return;
		}
		
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		//Bind the texture 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_Textures[0]);
		
		//Point to our buffers
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		
	
		// The translation is undone after the draw, so the modelview matrix is unchanged for the
		// next sprite.
		gl.glTranslatef(PosX,PosY,0);
		//Draw the vertices as triangles, based on the Index Buffer information
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		gl.glTranslatef(-PosX,-PosY,0);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		
	}


	
	@Override
	public void SobreImprimir(Sprite Caracter, int PosX, int PosY){
		if (g_bUSE_OPENGL && gl!=null){
			Caracter.render(PosX, PosY);
		}
		else if (canvas!=null){
			if (!Caracter.m_bBackground)
				drawBackgroundSection(PosX, PosY, Caracter.Width+PosX, Caracter.Height + PosY );

			if (Caracter.MyImage!=null && Caracter.m_bUseAcceleration){
				try{
					canvas.drawBitmap(Caracter.MyImage, PosX, PosY, pRender);
				}
				catch (Exception ex) {
					if (Caracter.Contenido!=null) {
						Caracter.MyImage=null;
						Caracter.setBitmap();
						canvas.drawBitmap(Caracter.MyImage, PosX, PosY, pRender);
					}
				}
			}
			else
			{
				// Draws the raw pixels this time; setBitmap then makes later calls use the bitmap
				// path.
				canvas.drawBitmap(Caracter.Contenido, 0, Caracter.Width, PosX, PosY, Caracter.Width, Caracter.Height, true, pRender);
				Caracter.setBitmap(); // Esto se hara para poder o no poder poner en background
			}
		}
		else
			super.SobreImprimir(Caracter, PosX, PosY);
	}
	@Override
	public void SobreImprimir(Sprite Caracter, int PosX, int PosY, int Width, int Height){
		if (Caracter==null) return;
		if (Caracter.Width==Width && Caracter.Height==Height)
		{
			SobreImprimir(Caracter,PosX,PosY);
			return;
		}
		
		if (g_bUSE_OPENGL) {
			return;
		}
		if (canvas==null)
			return;

		if (!Caracter.m_bBackground)
			drawBackgroundSection(PosX, PosY, PosX+Width, PosY + Height );
		
		Caracter.setBitmap(); // Esto se hara para poder o no poder poner en background

		rOrg.left=0;
		rOrg.top=0; 
		rOrg.right=Caracter.Width;
		rOrg.bottom=Caracter.Height;

		rDest.left=PosX;
		rDest.top=PosY; 
		rDest.right=PosX+Width;
		rDest.bottom=PosY+Height;
		

		
		
		try{
		canvas.drawBitmap(Caracter.MyImage, rOrg, rDest, pRender);
		}
		catch (Exception ex)
		{
			if (Caracter.Contenido!=null)
				Caracter.MyImage=null;
		}
}
	
	/**
	 * Room for the two 2D endpoints: 4 floats of 4 bytes each.
	 */
	public void setupLine(){
		vbb = ByteBuffer.allocateDirect(linevertex.length * 4);
		vbb.order(ByteOrder.nativeOrder());
	}
	
	ByteBuffer vbb=null;
	float linevertex [] ={0,0,100,100};
	/**
	 * Splits ARGB into GL color components, for example 0x80FF0000 gives red 1.0, green 0, blue 0
	 * and alpha about 0.5. Texturing is disabled for the line. Afterwards the color is reset to
	 * white, blending is disabled and texturing is enabled again.
	 */
	public void DrawLineOpengl(float ax,float ay,float bx,float by, float width, int iColor){
		if (vbb==null)
				setupLine();
		FloatBuffer vertexBuffer = vbb.asFloatBuffer();

		linevertex[0]=ax;
		linevertex[1]=ay;
		linevertex[2]=bx;
		linevertex[3]=by;

		vertexBuffer.put(linevertex);
		vertexBuffer.position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(((iColor>>16)&0xFF)/255f, ((iColor>>8)&0xFF)/255f, (iColor&0xFF)/255f, ((iColor>>24)&0xFF)/255f);
		gl.glLineWidth(width);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D); 
	}
	
    @Override
    public void drawLineAlpha(int x0, int y0, int x1, int y1, int iColor) {
    	if (m_bUseAcceleration){
    		if (g_bUSE_OPENGL){
    			DrawLineOpengl(x0,y0,x1,y1,1.0f,iColor);
    			return;
    		}
    		if (canvas!=null){
    			p.setColor(iColor);
    			canvas.drawLine(x0,y0, x1, y1, p);
    			return;
    		}
		}
    	super.drawLineAlpha(x0, y0, x1, y1, iColor);
   }

	
	
	@Override
	public void PostRender(int Xpos, int Ypos){
		
		Enumeration<line> e=FrameLines.elements();
		line l;
		while (e.hasMoreElements()){
			l=e.nextElement();
			drawLineAlpha(l.x0-Xpos,l.y0-Ypos,l.x1-Xpos, l.y1-Ypos, l.iColor);	
		}	
		
		FrameLines=new Vector<line>();

		Enumeration<point> ep=FramePoints.elements();
		point p;
		while (ep.hasMoreElements()){
			p=ep.nextElement();
			PutPixelGordo(p.x - Xpos,p.y - Ypos,p.iColor);
		}	

		FramePoints=new Vector<point>();
	}	


	/**
	 * Drops the static references, frees both layers and recycles their bitmaps before recycling
	 * every registered sprite.
	 */
	public static void onDestroy() {
		canvas=null;
		context=null;
		FaseRespawn = null;
		FrameLines.clear();
		FramePoints.clear();
		
		m_rListA.clear();
		m_rListB.clear();

		if (m_sFase!=null){
			m_sFase.free();
			if (m_sFase.MyImage!=null){
				m_sFase.MyImage.recycle();
				m_sFase.MyImage=null;
			}
		}
		m_sFase=null;
		if (m_sBackground !=null){
			m_sBackground.free();
			if (m_sBackground.MyImage!=null){
				m_sBackground.MyImage.recycle();
				m_sBackground.MyImage=null;
			}
		}
		m_sBackground=null;

		Recycle_Sprites();
		
	}
	
	/**
	 * Writes the bitmap as PNG under the files directory, building the bitmap first if needed. The
	 * name is replaced by the MD5 result when one is produced, and hashing exceptions leave the
	 * original name. It returns false without a context or on any I/O exception.
	 */
	public boolean save(String filename){
		
		
		
		if (MyImage==null)
			CrearImg();
		
		if (MyImage==null)
			return false;
		
		Bitmap b = MyImage;
		
		if (context==null)
			return false;
		
		
		try{
			String md5;
			try {
				md5 = MD5(filename);
				if (md5!=null)
					filename = md5;
			} catch (NoSuchAlgorithmException e) {
			} catch (UnsupportedEncodingException e) {
			}

			
			String fpath = getAbsolutePath(filename);
	        File myfile = new File (fpath); 
	        OutputStream fOut = new FileOutputStream(myfile);
	        
	        b.compress(Bitmap.CompressFormat.PNG,100,fOut);
	        fOut.flush();
	        fOut.close();
	        
	        return true;
	        
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	
	
	}
	
	/**
	 * Builds files directory + "/" + name + ".png"; context must be set, because it is used
	 * without a check.
	 */
	public static String getAbsolutePath(String filename){
		
		String path = null;
		File f = context.getFilesDir();
		if (f!=null)
			path = f.getAbsolutePath();
		return path + "/" + filename + ".png";
		
	}
 
	/**
	 * Applies the same name conversion as save so it finds the file save wrote. The file is
	 * decoded as ARGB_8888 with density scaling off. It returns null when the file does not exist.
	 */
	public static Bitmap load(String filename){
		
		if (context == null)
			return null;


		
		String md5;
		try {
			md5 = MD5(filename);
			if (md5!=null)
				filename = md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		BitmapFactory.Options bp = new BitmapFactory.Options();
		bp.inPreferredConfig = Bitmap.Config.ARGB_8888 ;
		bp.inScaled=false;
		bp.inPurgeable=true;
		bp.inInputShareable=true;

		String path = getAbsolutePath(filename);
		File file = new File(path);
		
        if (file.exists())
        	return BitmapFactory.decodeFile(path, bp);

		return null;
	}

	/**
	 * Sizes are truncated, for example 101 * 0.5 = 50.5 gives 50. A ratio of exactly 1 returns
	 * this same instance.
	 */
	@Override
	public Sprite Scale(double Ratio){
		if (Ratio!=1){
			int NewSizeX = (int)(Width*Ratio);
			int NewSizeY = (int)(Height*Ratio );
			return Scale(NewSizeX, NewSizeY);
		}
		return this;
	}
	@Override
	public void drawCircle(int cx, int cy, float radius,int iColor) {
		
		if (QUALITY<1 || g_bUSE_OPENGL)
			return;
		if (canvas!=null){
			pCircle.setColor(iColor);
			pCircle.setStyle(Paint.Style.STROKE);
			pCircle.setStrokeWidth(2f);
		    canvas.drawCircle(cx, cy, radius, pCircle);
		}
	}

	
	
}
