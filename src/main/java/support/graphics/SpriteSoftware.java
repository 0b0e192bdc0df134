/*
 * Keeps an image as ARGB ints in one row-major array (index = y * Width + x), where the alpha byte
 * also acts as map data. The rest of the code works on that array: blits that copy or alpha-blend
 * with clipping, colour changes through HSV, rotation, mirroring, scaling and tiling, and line,
 * collision and bounce tests that treat alpha at or above Mapa.RESERVED as solid. Shared static
 * state includes the digit-marked spawn rectangles in FaseRespawn, the flood-fill buffer and
 * dimensions, the per-alpha counters filled by getAlphaStore, and debug lines and points drawn by
 * PostRender. getAlphaStore bounds-checks against WidthXHeight, so clearStore must run before
 * store-based scans; TestLine and Rebotar call it themselves. TestLine and checkLineCorrected
 * return reused instance buffers.
 */
package support.graphics;

import com.VallaLio.TaterMenu;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.Mapa;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import support.estructuras.ListaCircular;

import system.Punto;
import system.sprite.Sprite;

public class SpriteSoftware {
	/**
	 * Quality levels; QUALITY below starts at QUALITY_HIGH.
	 */
	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_MEDIUM = 1;
	public static final int QUALITY_HIGH = 2;
	
	
	/**
	 * Negative status codes placed by checkLineCorrected in res[2], with line_ERROR in res[0];
	 * being negative they cannot be mistaken for pixel coordinates.
	 */
	public static final int line_ERROR = -1;
	public static final int line_ONEPOINTLINE = -2;
	public static final int line_OUTMAP = -3;
	
	/**
	 * ORIGINCOLLISION: the start pixel is solid; COLLISIONPOINT: res holds the first solid pixel
	 * on the path; FREEPOINT: res holds the last open pixel before it.
	 */
	public static final int line_ORIGINCOLLISION = -4; 
	public static final int line_COLLISIONPOINT = -5;
	public static final int line_FREEPOINT = -6;
	
	/**
	 * Counter shared by every instance for getNewID; it is incremented before use, so the first ID
	 * handed out is 1.
	 */
	protected static int m_iCurrentID = 0;
	public static String sTime="TATER - Sprite  : ";
	public static int QUALITY = QUALITY_HIGH;
	public static boolean bLowMemory = false;
	public static float mScaleFactor = 1f;
	
	/**
	 * Debug geometry in world coordinates, drawn by PostRender after subtracting the view offset;
	 * PostRender does not empty these lists.
	 */
	public static Vector<line> FrameLines = new Vector<line>();
	public static Vector<point> FramePoints = new Vector<point>();
	/**
	 * Ten spawn areas indexed by the digit markers '0' to '9' found in alpha; checkFaseRespawn can
	 * set entries to null, so readers must check each one.
	 */
	public static rectangle[] FaseRespawn = null;
	public static int FrameInvalidate = 0;
	
	/**
	 * Hit counters indexed by alpha value (0 to 255), filled by getAlphaStore; as bytes they wrap
	 * to negative after 127 hits.
	 */
	public static byte[] m_bSpecial = new byte[256];
	/**
	 * Map position of the first alpha other than 0 and 255 that getAlphaStore met since the last
	 * reset.
	 */
	public static Punto g_posSpecialValue = new Punto();
	
	/**
	 * Sprites and positions last passed to setBackground and setFase, kept statically so every
	 * instance sees the same ones.
	 */
	public static Sprite m_sFondo=null;
	public static int m_oldFondoPosX = 0;
	public static int m_oldFondoPosY = 0;
	
	public static Sprite m_sFase = null;
	public static int m_oldFasePosX = 0;
	public static int m_oldFasePosY = 0;
	
	/**
	 * Dimensions and buffer shared by the flood-fill methods; being static, a second fill started
	 * while one runs overwrites them.
	 */
	static int wFlood=0;
	static int hFlood=0;
	static byte FloodArr[] = null;
	static Queue<Punto> queue = new LinkedList<Punto>();
	
	public String strName;
	public int Width;
	public int Height;
	protected int m_iSpriteID = 0;
	public boolean m_bGlobalGraphic = false;
	public boolean m_bIsPersistant = false;
	public boolean m_bFreeContenido = true;
	public boolean m_bUseAcceleration = false;
	public boolean m_bBackground = false;
	public boolean g_btest = false;
	
	/**
	 * Pixels as ARGB; the alpha byte doubles as map data (solid threshold, digit spawn markers,
	 * special values). It is null after free or a failed allocation.
	 */
	public int[] Contenido;
	/**
	 * Set by getAlphaStore when it records a special value; clearStore resets the counters only
	 * when this is true.
	 */
	public boolean m_bSpecialData = false;
	private char m_cSpecialValue = 0;
	/**
	 * Result buffers reused on every call: TestLine returns toRet and checkLineCorrected returns
	 * res, so callers must copy the values before calling again.
	 */
	int[] toRet = new int[6];
	int[] res = new int[3];
	/**
	 * Scratch endpoints that CohenSutherland2DClipper moves in place during TestLine.
	 */
	Punto P0=new Punto();
	Punto P1=new Punto();
	
	/**
	 * Pixel count used as the bounds for getAlphaStore; set by the main constructor and refreshed
	 * by clearStore.
	 */
	int WidthXHeight;

	public SpriteSoftware(String name) {
		strName = name;
	}

	public static void println(String cad) {
		System.out.println(sTime + cad);
	}

	// Converts each byte into two lowercase hex digits (high nibble first)
	private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        int two_halfs;
        for (int i = 0; i < data.length; i++) {
            // data[i] is sign-extended to int first; the mask keeps just bits 4 to 7. For byte
            // 0xAB the high nibble 10 gives 'a' (97 + 0) and the low nibble 11 gives 'b'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            two_halfs = 0;
            do {
                if (halfbyte >= 0 && halfbyte <= 9)
                    buf.append((char) (48 + halfbyte));
                else
                    buf.append((char) (97 + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
        } 
	
	/**
	 * Encodes text as ISO-8859-1, one byte per char, so text.length() equals the byte count. The
	 * 16-byte digest becomes 32 hex characters. Throws if the platform lacks MD5 or the charset.
	 */
	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
        MessageDigest md;
        md = MessageDigest.getInstance("MD5"); 
        byte[] md5hash;
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        md5hash = md.digest();
        return convertToHex(md5hash); 
        } 
	
	/**
	 * Takes the next value of the shared static counter, stores it as this sprite's ID and returns
	 * it.
	 */
	public int getNewID() {
		m_iCurrentID++;
		m_iSpriteID = m_iCurrentID;
		return m_iSpriteID;
	}     

	/**
	 * Calls free whatever bRemove is.
	 */
	public void recycle(boolean bRemove) {
		free();
	}
	/**
	 * Drops the pixel array unless the sprite is marked global, then requests a collection. Poner
	 * checks for the null array before copying; other drawing methods here index it directly.
	 */
	public void free() {
		if( !m_bGlobalGraphic )
			Contenido=null;
		System.gc();
	}
	public void freeIfCanvas() {
	}
	public void canvas_save() {
	}
	public void canvas_scale() {
	}
	public void canvas_restore() {
	}
	public static void onDestroy() {
	}
	
	public void FreeContenido(boolean free) {
		m_bFreeContenido = free;
	}
	public static long getMemDiff() {
		return 0;
	}
	
	/**
	 * Main constructor. Every pixel gets iColor's RGB with nAlpha as alpha. If the array cannot be
	 * allocated, the error goes to TaterMenu and Contenido stays null while Width and Height
	 * remain set.
	 */
	public SpriteSoftware(String name, int Width, int Height, int iColor, char nAlpha) {
		if( strName==null )
			strName=name;

		WidthXHeight=Width*Height;
		this.Width=Width;
		this.Height=Height;

		int Size=Width*Height;
		try {
			Contenido=new int[Size];
		} catch (OutOfMemoryError e) {
			TaterMenu.postOutOfMemoryError(e);
			return;
		}
		
		for (int a=0;a<Size;a++) {
			// The mask drops iColor's own alpha so that nAlpha alone sets it. For example, iColor
			// 0xFF000000 with nAlpha 0xFF gives 0xFF000000, opaque black.
			iColor&=0x00FFFFFF;
			Contenido[a]=(nAlpha<<24) | iColor;
		}
	}
	
	/**
	 * Opaque black sprite.
	 */
	public SpriteSoftware(String name, int Width, int Height) {
		this("Vacio "+name, Width, Height, 0xFF000000, (char) 0xFF );
	}
	
	/**
	 * Black sprite with the given alpha on every pixel.
	 */
	public SpriteSoftware(int Width, int Height, char Alpha) {
		this("Alpha", Width, Height, 0xFF000000, Alpha);
	}
	
	/**
	 * Alpha 0, so every pixel is NuevoColor's RGB but fully transparent.
	 */
	public SpriteSoftware(String name, int Width, int Height, int NuevoColor) {
		this("NuevoColor "+name, Width, Height, NuevoColor, (char)0 );
	}
		
	/**
	 * Copy constructor: with bReUseOld the array is shared, so writes show in both sprites;
	 * otherwise pixels are duplicated. strName and WidthXHeight are not set here, so getAlphaStore
	 * returns 0 everywhere until clearStore runs.
	 */
	public SpriteSoftware(SpriteSoftware spr, boolean bReUseOld) {
		Height = spr.Height;
		Width = spr.Width;
		int Size=Width*Height;
		
		if( !bReUseOld ) {
			try {
				Contenido = new int[Size];
				for (int a = 0; a < Size; a++)
					Contenido[a] = spr.Contenido[a];
			} catch (OutOfMemoryError e) {
				TaterMenu.postOutOfMemoryError(e);
			}
		} else {
			Contenido = spr.Contenido;
	
		}
	}

	// Copies the Width x Height region of spr starting at (OrgX, OrgY), alpha included
	public SpriteSoftware(Sprite spr, int OrgX, int OrgY, int Width, int Height) {
		// Source index of the region's top-left pixel (OrgX, OrgY).
		int contador2 = spr.Width * OrgY + OrgX;
		this.Width = Width;
		this.Height = Height;
		int size = Width * Height;
		try {
			Contenido = new int[size];
		} catch (OutOfMemoryError e) {
			TaterMenu.postOutOfMemoryError(e);
			return;
		}
		for (int contador1 = 0; contador1 < size; contador1++, contador2++) {
			// When the source index reaches the column just past the region, it jumps to column
			// OrgX of the next row. Example: spr.Width 10, OrgX 2, Width 3; index 5 (column 5)
			// jumps by 7 to 12 (column 2 of row 1).
			if( contador2 % spr.Width == OrgX + Width )
				contador2 += spr.Width - Width;
			// When the region ends at the source's right edge, the column past it wraps to 0, so
			// the test above never fires and this one does the row jump instead.
			if( contador2 % spr.Width == 0 && OrgX + Width == spr.Width )
				contador2 += spr.Width - Width;
			int newalpha = spr.getRealAlpha(contador2);
			Contenido[contador1] = spr.Contenido[contador2];
			setAlphaPos(contador1, newalpha);
		}
	}

	/**
	 * Grows areas of exactly iColor by one pixel into neighbours equal to 0. The forward pass
	 * fills up and left and the backward pass fills down and right. Both write only into cells
	 * their scan has already passed, so a fill does not spread further within the same pass. A
	 * pixel filled in the first pass can still spread in the second.
	 */
	public void ExpandColor(int iColor, boolean up, boolean down, boolean left, boolean right) {
		int x, y;
		// Starting at 1 keeps cont - Width and cont - 1 inside the array; the second pass stops at
		// Width - 2 and Height - 2 for the same reason.
		for( y=1; y<Height; y++ ) {
			for( x=1; x<Width; x++ ) {
				int cont=x + Width*y;
				int tempColor = Contenido[cont];
				if( tempColor==iColor ) {
					if( up && Contenido[cont-Width] ==0 )
						Contenido[cont-Width]=iColor;
					if( left && Contenido[cont-1] ==0 )
						Contenido[cont-1]=iColor;
				}
			}
		}
		
		for( y=Height-2; y>=0; y-- ) {
			for( x=Width-2; x>=0; x-- ) {
				int cont=x + Width*y;
				int tempColor = Contenido[cont];
				if( tempColor==iColor ) {
					if( down && Contenido[Width + cont] ==0 )
						Contenido[Width + cont]=iColor;
					if( right && Contenido[cont+1] ==0 )
						Contenido[cont+1]=iColor;
				}
			}
		}
	}
	
	/**
	 * Replaces the alpha byte of every pixel and keeps RGB.
	 */
	public void setAlpha(char newAlpha) {
		int size=Width*Height;
		
		for (int contador=0;contador<size;contador++) {
			Contenido[contador] &= 0x00ffffff;
			Contenido[contador] |= newAlpha<<24;
		}
	}
	
	/**
	 * Keeps RGB and writes newAlpha into the top byte; the copy and fade routines call this once
	 * per pixel.
	 */
	public void setAlphaPos(int pos, int newAlpha) {
			Contenido[pos] &= 0x00ffffff;
			Contenido[pos] |= newAlpha<<24;
	}
	
	/**
	 * Walks the region with the same row-jump rules as the region-copy constructor but emits
	 * getAlphaNew values, so alphas below Mapa.RESERVED come out as 0. Returns null if the buffer
	 * cannot be allocated.
	 */
	public byte[] getAlphaArray(int OrgX, int OrgY, int WidthOut, int HeightOut) {
		int size;
		byte[] arr;
		size = WidthOut * HeightOut;
		try { arr = new byte[size]; }
		catch (OutOfMemoryError e) { 
			TaterMenu.postOutOfMemoryError(e);
			return null; 
			} 	
		for( int c1 = 0, c2 = Width * OrgY + OrgX; c1 < size; c1++, c2++ ) {
			if( c2 % Width == OrgX + WidthOut ) {
				c2 = c2 + (Width - WidthOut);
				}
			if( c2 % Width == 0 && OrgX + WidthOut == Width ) {
				c2 = c2 + Width - WidthOut;
			}
			char newalpha = getAlphaNew(c2);
			arr[c1] = (byte) newalpha;
		}
		return arr;
	}

	/**
	 * Downsamples alpha by 2^div: output is (Width >> div) x (Height >> div). Each pixel with
	 * alpha above Mapa.RESERVED writes its cell, so the last such pixel in a cell wins and cells
	 * without one stay 0. With div 1 on 100x60, cell (3,2) takes from x 6 to 7, y 4 to 5.
	 */
	public byte[] getAlphaArray(int div) {
		int x, y, w = Width>>div, h = Height>>div;
		byte[] arr;
		int i = w * h; 
		try { arr = new byte[i]; }
		catch (OutOfMemoryError e) { 
			TaterMenu.postOutOfMemoryError(e);
			return null; 
			} 
		for( y=0, i=0; y<Height; y++ ) 
			for( x=0; x<Width; x++, i++ ) {
				// The arithmetic shift sign-extends, so the final mask is needed to get 0 to 255.
				int iAlpha=((Contenido[i] & 0xFF000000)>>24) & 0x00FF;
				// The cell bounds test drops the last source column or row when Width or Height is
				// not a multiple of 2^div.
				if( iAlpha>Mapa.RESERVED && (x>>div)<w && (y>>div)<h ) 
					arr[(x>>div) + (y>>div)*w] = (byte) (iAlpha);
			}
		return arr;
	}
	
	/**
	 * Takes new alpha from the low (blue) byte of each pixel of alpha, which must hold at least
	 * Width * Height pixels. bFree releases that sprite afterwards.
	 */
	public void setAlpha(Sprite alpha, boolean bFree) {
		int size=Width*Height;
		
		for (int contador=0;contador<size;contador++) {
			int tempColor = Contenido[contador] & 0x00FFFFFF;
			int tempAlpha = alpha.Contenido[contador] & 0x000000FF;
			Contenido[contador] = tempAlpha <<24 | tempColor;
		}
		
		if( bFree )
			alpha.free();
	}


	/**
	 * For each spawn area whose bottom and right are both non-zero, shrinks it by one pixel per
	 * side on each axis where its two edges differ. Areas with bottom or right equal to 0 are
	 * replaced by null.
	 */
	public static void checkFaseRespawn() {
		println(" checkFaseRespawn ");
		if( FaseRespawn != null )
			for( int c=0; c<FaseRespawn.length; c++ )
				if( FaseRespawn[c].bottom != 0 && FaseRespawn[c].right!=0 ) {
					if( FaseRespawn[c].right != FaseRespawn[c].left ) {
						FaseRespawn[c].right--;
						FaseRespawn[c].left++;
					}
					if( FaseRespawn[c].top != FaseRespawn[c].bottom ) {
						FaseRespawn[c].top++;
						FaseRespawn[c].bottom--;
					}
					FaseRespawn[c].println(" new area ");
				} else
					FaseRespawn[c] = null;
	}

	/**
	 * Reads the high (alpha) byte of each pixel; values 48 to 57 ('0' to '9') add that point to
	 * area value - 48. For example, alpha 51 goes to area 3. FaseRespawn[0] is printed before
	 * checkFaseRespawn, so it is still non-null at that point.
	 */
	public static void findSpawnPoints(Sprite alpha) {
		FaseRespawn = new rectangle[10];
		for( int c=0; c<10; c++ )
			FaseRespawn[c] = new rectangle( alpha.Width, alpha.Height, 0, 0, c + (byte) '0' );
		for(int y=0, cont = 0; y < alpha.Height; y++)
			for (int x=0; x < alpha.Width; x++, cont++) {
				int tempAlpha = (alpha.Contenido[cont] >> 24) & 0x000000FF;
				if( tempAlpha >= (byte)'0' && tempAlpha <= (byte)'9') 
					FaseRespawn[tempAlpha - (byte) '0'].setPointArea(x, y);
			}
		FaseRespawn[0].println("Respawn");
		checkFaseRespawn();
	}
	
	/**
	 * Copies the low byte of each alpha pixel into this sprite's alpha while collecting digit
	 * spawn markers, and reports progress through Breedz.LoadedMore once per row. The loop runs
	 * over alpha's size but indexes both arrays with one counter, so both sprites need the same
	 * width.
	 */
	public void setAlphaFase(Sprite alpha) {
		FaseRespawn = new rectangle[10];
		for( int c=0; c<10; c++ )
			FaseRespawn[c] = new rectangle( Width, Height, 0, 0, c + (byte) '0' );
		for(int y=0, cont = 0; y < alpha.Height; y++) {
			for (int x=0; x < alpha.Width; x++, cont++) {
				int tempColor = Contenido[cont] & 0x00FFFFFF;
				int tempAlpha = alpha.Contenido[cont] & 0x000000FF;
				if( tempAlpha >= (byte)'0' && tempAlpha <= (byte)'9') 
					FaseRespawn[tempAlpha - (byte) '0'].setPointArea(x, y);
				Contenido[cont] = tempAlpha <<24 | tempColor;
			}
			Breedz.LoadedMore();
		}
		checkFaseRespawn();
	}

	/**
	 * Same as the sprite version, but alpha is a row-major byte array of at least Width * Height
	 * entries.
	 */
	public void setAlphaFase(byte[] alpha) {
		FaseRespawn = new rectangle[10];
		for( int c=0; c<10; c++ )
			FaseRespawn[c] = new rectangle( Width, Height, 0, 0, c + (byte) '0' );
		for(int y=0, cont = 0; y < Height; y++) {
			for (int x=0; x < Width; x++, cont++) {
				int tempColor = Contenido[cont] & 0x00FFFFFF;
				int tempAlpha = alpha[cont] & 0x000000FF;
				if( tempAlpha >= (byte)'0' && tempAlpha <= (byte)'9') 
					FaseRespawn[tempAlpha - (byte) '0'].setPointArea(x, y);
				Contenido[cont] = tempAlpha <<24 | tempColor;
			}
			Breedz.LoadedMore();
		}
		checkFaseRespawn();
	}

	/**
	 * Clear(0) fills with 0xFF000000, opaque black. sFondo is then copied without blending, alpha
	 * included.
	 */
	public void setBackground(Sprite sFondo, int PosX, int PosY) {
		m_sFondo = sFondo;
		Clear(0);
		Poner(sFondo, PosX, PosY);
		m_oldFondoPosX = PosX;
		m_oldFondoPosY = PosY;
	}

	/**
	 * The phase sprite is alpha-blended over the current content rather than copied.
	 */
	public void setFase(Sprite sFase, int PosX, int PosY) {
		m_sFase = sFase;
		SobreImprimir(sFase, PosX, PosY);
		m_oldFasePosX = PosX;
		m_oldFasePosY = PosY;
	}

	public void SobreImprimir(Sprite Caracter, int PosX, int PosY, double fScale) {
		if( fScale == 1.0 ) {
			SobreImprimir(Caracter, PosX, PosY);
		} else {
			// Target size truncates toward zero; for example, 30 x 0.5 gives 15.
			int w = (int) (Caracter.Width * fScale);
			int h = (int) (Caracter.Height * fScale);
			SobreImprimir(Caracter, PosX, PosY, w, h);
		}
	}

	public void SobreImprimir(Sprite Caracter, int PosX, int PosY, int Width, int Height) {
		SobreImprimir(Caracter, PosX, PosY);
	}
	
	/**
	 * Alpha-blends Caracter onto this sprite at (PosX, PosY), clipped to the bounds. ptrtxt is the
	 * source start index, TamX and TamY the visible size, and SkipX the hidden source columns.
	 * Each row advances the source by the full width, TamX + SkipX. Example: a 20-wide source at
	 * PosX -5 gives SkipX 5, ptrtxt 5 and TamX 15, and each row adds 20.
	 */
	public void SobreImprimir(Sprite Caracter, int PosX, int PosY) {
		if (Contenido!=null) {
			int SkipX=0;
			int ptrtxt=0;
			int ptrdst=0;
			int TamX=Caracter.Width;
			int TamY=Caracter.Height;

			if( PosX+TamX<0 || PosY+TamY<0 )
				return;

			if (PosY<0) { 
				// Skips hidden source rows; for example, PosY -3 with width 20 starts at index 60.
				// TamX still holds the full source width here, which is why rows are clipped
				// before columns.
				ptrtxt-=PosY*TamX;
				TamY+=PosY;
				PosY=0; 
			}
			if (PosX<0) { 
				SkipX-=PosX;
				ptrtxt-=PosX;
				TamX+=PosX; 
				PosX=0; 
			}

			// x is how many columns spill past the right edge; they are added to SkipX so the
			// source stride stays the full width.
			int x = PosX+TamX-Width;
			if (x>0) {
				TamX-=x;
				SkipX+=x;
			}

			int y = PosY+TamY-Height;
			if (y>0)
				TamY-=y;

			if( TamX<0 || TamY<0 ) 
				return;

			ptrdst+=Width*PosY+PosX;
			// x is reused as the source stride per row.
			x = TamX + SkipX;
			while (TamY>0) {
				for (int i=0; i<TamX; i++) {
					int IntContenido = Contenido[ptrdst + i];
					int IntCaracter = Caracter.Contenido[ptrtxt + i];
					int IntAlpha = Caracter.getRealAlpha(ptrtxt+i);
					
					// Opaque source pixels are copied with their alpha, transparent ones are
					// skipped, and the rest are blended with weights out of 256.
					if( IntAlpha==255) {
						Contenido[ptrdst+i] = IntCaracter;
					} else if( IntAlpha==0 ) {
						continue;
					} else {
						// Example: alpha 128 of black over white gives R = 255 * 127 >> 8 = 126
						// plus 0, so 126. The blended pixel is always written fully opaque.
						char BgAlpha = (char) (255 - IntAlpha);
						int R=((IntContenido>>16)&0xFF)*BgAlpha>>8;
						int G=((IntContenido>>8)&0xFF)*BgAlpha>>8;
						int B=((IntContenido)&0xFF)*BgAlpha>>8;
						R+= ((IntCaracter>>16)&0xFF)*IntAlpha>>8;
						G+= ((IntCaracter>>8)&0xFF)*IntAlpha>>8;
						B+= ((IntCaracter)&0xFF)*IntAlpha>>8;
						
						if( R>255 )
							R=255;
						if( G>255 )
							G=255;
						if( B>255 )
							B=255;
						
						Contenido[ptrdst+i] = 0xFF000000 | (R<<16) | (G<<8) | B;
					}
				}
				TamY--;
				ptrtxt += x;
				ptrdst += Width;
			}
		}
	}
	
	/**
	 * Ratio exactly 1.0 returns this same object, not a copy, so changes to the result affect the
	 * original. Otherwise 0.5 on 64x48 gives a new 32x24 sprite.
	 */
	public SpriteSoftware Scale(double Ratio)
	{
		if( Ratio != 1.0 ) {
			int NewSizeX = (int) (Width * Ratio);
			int NewSizeY = (int) (Height * Ratio);
			return Scale(NewSizeX, NewSizeY);
		}
		return this;
	}		

	/**
	 * Recursively zeros the 4-connected non-zero region containing (x, y), using the static wFlood
	 * and hFlood, which must already be set. It clears the run on the row to the left and right,
	 * then recurses from every non-zero cell directly above or below that run. Recursion depth
	 * grows with the region.
	 */
	public static void floodClear(byte arr[], int x, int y) {
		int fillL = x;
		do { arr[wFlood * y + fillL] = 0;
		} while (--fillL>=0 && arr[wFlood * y + fillL]!=0);
		// The left loop exits one cell past the run, so the increment brings fillL back to its
		// leftmost cleared cell; fillR is corrected the same way.
		fillL++;
		int fillR = x;
		do {arr[wFlood * y + fillR] = 0;
		} while (++fillR<wFlood && arr[wFlood * y + fillR]!=0);
		fillR--;
	
		for (int i=fillL; i<=fillR; i++) {
			if (y>0 && arr[(y-1)*wFlood + i]!=0)
				floodClear(arr, i,y-1);
			if (y<hFlood-1 && arr[(y+1)*wFlood + i]!=0)
				floodClear(arr, i,y+1);
		}
	}

	/**
	 * Sets the shared dimensions and buffer, empties the queue left from earlier fills, then runs
	 * the queue-based fill.
	 */
	public static void floodClear(byte arr[], int x, int y, int w, int h) {
		wFlood = w;
		hFlood = h;
		FloodArr = arr;
		queue.clear();
		floodClearScanline(x, y);
	}

	/**
	 * Queue-based column scanline fill. For each seed it climbs to the top of the non-zero run in
	 * that column, then walks down clearing cells. While walking it enqueues one seed for each
	 * separate non-zero stretch in the columns to the left and right. spanLeft and spanRight stop
	 * it from queueing every cell of a stretch.
	 */
	public static void floodClearScanline(int x, int y) {
		int w = wFlood;
		int h = hFlood;
		queue.add(new Punto(x, y));
		while (!queue.isEmpty()) {
			Punto p = queue.remove();
			int x1 = p.x;
			int y1 = p.y;
			// y1 >= 0 is tested first so the index is never read at row -1; the increment then
			// steps back onto the run's top cell.
			while(y1 >= 0 && FloodArr[wFlood * y1 + x1] != 0)
				y1--;
			y1++;
			boolean spanRight = false;
			boolean spanLeft = spanRight;
			while(y1 < h && FloodArr[wFlood * y1 + x1] != 0) {
				FloodArr[wFlood * y1 + x1] = 0;
				if(!spanLeft && x1 > 0 && FloodArr[x1 - 1 + wFlood * y1] != 0) {
					queue.add(new Punto(x1-1, y1));
					spanLeft = true;
				} else if(spanLeft && x1 > 0 && FloodArr[x1 - 1 + wFlood * y1] == 0) {
					spanLeft = false;
				}
				if(!spanRight && x1 < w-1 && FloodArr[x1 + 1 + wFlood * y1] != 0) {
					queue.add(new Punto(x1+1, y1));
					spanRight = true;
				} else if(spanRight && x1 < w-1 && FloodArr[x1 + 1 + wFlood * y1] == 0) {
					spanRight = false;
				}
				y1++;
			}
		}
	}

	/**
	 * Same clipping walk as SobreImprimir, but copies raw pixels, alpha included, so transparent
	 * source pixels overwrite the destination. It logs and returns if either array is null.
	 */
	public void Poner(Sprite Caracter, int PosX, int PosY)
	{
		if( Contenido==null || Caracter.Contenido==null ) {
			println(" Null on "+strName);
			return;
		}
		
		int SkipX=0;
		int ptrtxt=0;
		int ptrdst=0;
		int TamX=Caracter.Width;
		int TamY=Caracter.Height;

		if( PosX+TamX<0 || PosY+TamY<0 )
			return;

		if (PosY<0) { 
			ptrtxt-=PosY*TamX;
			TamY+=PosY;
			PosY=0; 
		}
		if (PosX<0) { 
			SkipX-=PosX;
			ptrtxt-=PosX;
			TamX+=PosX; 
			PosX=0; 
		}

		int x = PosX+TamX-Width;
		if (x>0) {
			TamX-=x;
			SkipX+=x;
		}

		int y = PosY+TamY-Height;
		if (y>0)
			TamY-=y;

		if( TamX<0 || TamY<0 ) 
			return;

		ptrdst+=Width*PosY+PosX;
		x = TamX + SkipX;
		while (TamY>0) {
			for (int i=0; i<TamX; i++)
				Contenido[ptrdst+i]=Caracter.Contenido[ptrtxt+i];
			TamY--;
			ptrtxt += x;
			ptrdst += Width;
		}
	}

	/**
	 * Returns a new sprite that keeps each pixel's hue and value but takes newColor's saturation,
	 * then copies the original alpha. The integer HSV round trip (percent steps) can shift colours
	 * slightly. A grey newColor has saturation 0 and so gives grey pixels.
	 */
	public Sprite Saturar(int newColor) {
		Sprite Tmp=new Sprite("Saturar", Width, Height);
		int Size=Width*Height;
		int iSat = Color_to_HSV(newColor)[1];
		for(int a=0;a<Size;a++) {
			int[] iHSV = Color_to_HSV(Contenido[a]);
			iHSV[1] = iSat;
			Tmp.Contenido[a] = HSV_to_Color(iHSV[0], iHSV[1], iHSV[2]);
			Tmp.setAlphaPos(a, getRealAlpha(a));
		}
		return Tmp;
	}

	/**
	 * Returns a new sprite with every pixel's hue replaced by newColor's, keeping saturation,
	 * value and alpha. For example, newColor 0xFF0000 has hue 0 and makes every coloured pixel a
	 * shade of red.
	 */
	public Sprite Tint(int newColor) {
		Sprite Tmp=new Sprite("Tint", Width, Height);
		int Size=Width*Height;
		int iHue = Color_to_HSV(newColor)[0];
		for(int a=0;a<Size;a++) {
			int[] iHSV = Color_to_HSV(Contenido[a]);
			iHSV[0] = iHue;
			Tmp.Contenido[a] = HSV_to_Color(iHSV[0], iHSV[1], iHSV[2]);
			Tmp.setAlphaPos(a, getRealAlpha(a));
		}
		return Tmp;
	}

	/**
	 * Non-zero pixels have each channel lowered by a delta computed once from subColor. Each
	 * result is masked to its own channel, so a channel that drops below zero wraps around instead
	 * of clamping and borrows stay in that channel. Pixels equal to 0 stay 0.
	 */
	public Sprite SubstractRGB(int subColor) {
		Sprite Tmp=new Sprite("Substract", Width, Height);
		int Size=Width*Height;
		
		int aD = (0xFF000000 - (0xFF000000 & subColor)) & 0xFF000000;   
		int  rD = 0x00FF0000 - subColor & 0x00FF0000;
		int  gD = 0x0000FF00 - subColor & 0x0000FF00;
		int  bD = 0x000000FF - subColor & 0x000000FF;
		
		for (int t=0;t<Size;t++) {
			if (Contenido[t]!=0) {
				int a=((Contenido[t] & 0xFF000000) - aD) & 0xFF000000;
				int r=(Contenido[t] - rD) & 0x00FF0000;
				int  g=(Contenido[t] - gD) & 0x0000FF00;
				int  b=(Contenido[t] - bD) & 0x000000FF;
			    Tmp.Contenido[t]=a+r+g+b;
			}
			else
				Tmp.Contenido[t]=0;
		}
		return Tmp;
	}

	
	/**
	 * Sets each channel to the largest of R, G and B and keeps alpha; for example, 0x336699
	 * becomes 0x999999.
	 */
	public Sprite GrayScale() {
		Sprite Tmp=new Sprite("GrayScale", Width, Height);
		int Size=Width*Height;
		for(int a=0;a<Size;a++) {
			int max = (Contenido[a] >> 16) & 0x000000FF;
			if( (( Contenido[a] >> 8) & 0x000000FF) > max )
				max = (Contenido[a] >> 8) & 0x000000FF;
			if( (( Contenido[a]) & 0x000000FF) > max )
				max = ( Contenido[a]) & 0x000000FF;

			Tmp.Contenido[a] = (max<<16) | (max<<8) | max;
			Tmp.setAlphaPos(a, getRealAlpha(a));
		}
		return Tmp;
	}
	
	/**
	 * New sprite with the same pixels, alpha included.
	 */
	public Sprite Copy() {
		Sprite Tmp=new Sprite("Copy", Width, Height );
		int Size=Width*Height;
		for(int a=0;a<Size;a++) {
			Tmp.Contenido[a] = Contenido[a];
		}
		return Tmp;
	}



	/**
	 * Builds a NewX x NewY sprite by repeating this one. x2 wraps modulo Width, and y2 moves one
	 * source row per output row, wrapping at Width * Height. Example: tiling 4x2 into 6x3 gives
	 * output row 2 the source row 0.
	 */
	public Sprite TileNew(int NewX, int NewY)
	{
		Sprite sNuevo=new Sprite("Tile", NewX, NewY);

		int y1 = 0;

		for (int y2=0; y1<NewX*NewY;) {
			for (int x1=0, x2=0; x1<NewX; x1++) {
				sNuevo.Contenido[x1 + y1]=Contenido[x2 + y2];
				x2 = (x2+1) % Width;
			}
			y1 += NewX;
			y2 = (Width + y2) % (Width*Height);
		}
		return sNuevo;
	}

	/**
	 * Replaces pixels whose alpha equals alphaValue with sTile texture and keeps alphaValue as
	 * their alpha. The tile column is the distance from xStart, where 0 means unset, and the tile
	 * row is y modulo the tile height. With resetCounter every gap restarts xStart, so each run
	 * begins at tile column 0; without it xStart carries across rows.
	 */
	public void setTile(char alphaValue, Sprite sTile, boolean resetCounter) {
		int y, x;
		int xStart = 0, yPos = 0;
		for( y=0; y<Height; y++ ) {
			for( x=0; x<Width; x++ ) {
				char aValue = (char) ((  Contenido[x + yPos]>>24 ) & 0xFF);
				if( aValue ==  alphaValue ) {
					if( xStart==0 )
						xStart = x;
					int a = x-xStart;
					if( a < 0 ) a = -a;
					int pos = x + yPos;
					Contenido[pos] = sTile.Contenido[(a % sTile.Width) + (y%sTile.Height)*sTile.Width];
					Contenido[pos] &= 0x00FFFFFF;
					Contenido[pos] |= alphaValue<<24;
				} else {
					if( resetCounter )
						xStart=0;
				}
			}
			yPos += Width;
		}
	}
	
	/**
	 * Quarter turn clockwise with y pointing down: source (x, y) goes to (Height - 1 - y, x) in a
	 * Height x Width sprite. Example on 3x2: (0,0) goes to (1,0). Square sprites use a shorter
	 * index walk with the same mapping.
	 */
	public Sprite RotarDer()
	{
		Sprite sNuevo=new Sprite("RotarDer", Height, Width);
		int b, d, c, a;
		
		if( Width == Height ) {
			for (a=0, d=0; a<Height; a++, d+=Height) {
				for (b=0, c=Width-1;c>=0;b+=Width, c--)
					sNuevo.Contenido[c + d] = Contenido[a + b]; 
			}
		} else {
			
			int w = Height;
			int h = Width;
			int xOrg;

			for( int x=0; x < w; x++) {
				xOrg = Height - 1 - x;
				for( int y=0; y < h; y++ ) {
					sNuevo.Contenido[y * w + x] = Contenido[Width * xOrg + y];
				}
			}
		}
		
		return sNuevo;
	}

	/**
	 * Mirrors left to right: column a goes to Width - 1 - a on every row.
	 */
	public Sprite SimVert()
	{
		Sprite sNuevo=new Sprite("SimVert", Width, Height);
		int a;
		int c;
		

		for (a=0, c=Width-1; a<Width; a++, c--)
			for (int b=0; b<Width * Height; b+=Width) {
				sNuevo.Contenido[c + b]=Contenido[a + b];
			}
		
		return sNuevo;
	}	

	// Nearest-neighbour scaling using 16.16 fixed-point steps
	public Sprite Scale(int NewX, int NewY)
	{
		
		// Source step per output pixel in 16.16 fixed point; the divisor is NewX + 1. Example:
		// Width 100, NewX 49 gives 100 * 65536 / 50 = 131072, exactly 2.0 source pixels per step.
		int DeltaX=(Width<<16)/(NewX+1);
		int DeltaY=(Height<<16)/(NewY+1);
		
		int txtAdd=0;
		Sprite Nuevo = new Sprite("Scale Yo", NewX, NewY, 0xFF000000);
		// j starts at DeltaY, so output row 0 samples source row DeltaY >> 16; in the 100 to 49
		// example that is row 2, not row 0.
		for(int y=0, j=DeltaY;y<NewY;j+=DeltaY,y++)
		{
			int Raiz=txtAdd+(j>>16)*Width;
			for(int x=0,i=DeltaX;x<NewX;i+=DeltaX,x++)
			{
				int Destino = Nuevo.Width * y + x;
				Nuevo.Contenido[Destino]=this
						.Contenido[Raiz];
				// Raiz moves by the whole part of the accumulated step and i keeps only the
				// fraction, so fractional parts carry into the next pixel.
				Raiz+=(i>>16);
				i&=0xffff;
			}
		}
		
		return Nuevo;
	}
	
	
	/**
	 * Writes nColor unblended, only when the point is inside the sprite.
	 */
	public void PutPixel(int posX, int posY, int nColor)
	{
		if (!clip(posX, posY))
			Contenido[Width*posY+posX]=nColor;
	}
	
	public void PutPixelBackground(int posX, int posY, int nColor)
	{
		if (!clip(posX, posY))
			Contenido[Width*posY+posX]=nColor;
	}
	
    public double[] Rebotar(int PosX, int PosY, double SpdX, double SpdY) {
		if (PosX<1) PosX=1;
		if (PosY<1) PosY=1;
		if (PosX>=Width-1) PosX=Width-2;
		if (PosY>=Height-1) PosY=Height-2;

		// Refreshes WidthXHeight and the special-value record before getAlphaStore reads the
		// neighbours.
		clearStore();
		int Escape=0;
		double[] toRet = new double[2];
		toRet[0]=-SpdX;
		toRet[1]=-SpdY;
		
		ListaCircular Puntos = new ListaCircular();
		ListaCircular Alphas = new ListaCircular();
		
		Puntos.Anyadir(new Punto(PosX-1, PosY-1));
		Puntos.Anyadir(new Punto(PosX, PosY-1));
		Puntos.Anyadir(new Punto(PosX+1, PosY-1));
		Puntos.Anyadir(new Punto(PosX+1, PosY));
		Puntos.Anyadir(new Punto(PosX+1, PosY+1));
		Puntos.Anyadir(new Punto(PosX, PosY+1));
		Puntos.Anyadir(new Punto(PosX-1, PosY+1));
		Puntos.Anyadir(new Punto(PosX-1, PosY));

		// getAlphaStore gives 0 below Mapa.RESERVED, so only solid neighbours read as non-zero;
		// these reads also count special alpha values.
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore(PosX-1+(PosY-1)*Width)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore((PosY-1)*Width+PosX)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore(PosX+1+(PosY-1)*Width)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore(PosX+1+Width*PosY)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore(PosX+1+(PosY+1)*Width)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore((PosY+1)*Width+PosX)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore(PosX-1+(PosY+1)*Width)));
		Alphas.Anyadir(new Byte(( byte ) getAlphaStore(PosX-1+Width*PosY)));
		
		Alphas.Reiniciar();
		Puntos.Reiniciar();

		Punto pA,pB;
		byte aA,aB,aC;
		aC = (Byte) Alphas.Siguiente();
		pA = (Punto) Puntos.Siguiente();
		
		// If the top-left neighbour is empty, pA is the first solid neighbour reached with
		// Siguiente and pB the first reached with Anterior from the reset position. Eight empty
		// steps mean there is no solid neighbour.
		if( aC == 0 ) {
			do {
				Escape++;
				aA = (Byte) Alphas.Siguiente();
				pA = (Punto) Puntos.Siguiente();
			} while (aA==0 && Escape<8);
			
			if(Escape==8)
				return toRet;

			Escape=0;
			Alphas.Reiniciar();
			Puntos.Reiniciar();
			do {
				Escape++;
				aB = (Byte) Alphas.Anterior();
				pB = (Punto) Puntos.Anterior();
			} while (aB==0&&pB!=pA && Escape<8);

			// If both searches stop on the same point there is no edge direction, so the reversed
			// velocity is kept.
			if( pB == pA || Escape == 8 )
				return toRet;
			
		} else {
			// If the top-left neighbour is solid, Siguiente runs to the first empty neighbour and
			// Anterior steps back to the last solid one (pA). The mirrored search from the reset
			// position gives pB.
			do {
				Escape++;
				aA = (Byte) Alphas.Siguiente();
				pA = (Punto) Puntos.Siguiente();
			} while (aA != 0 && Escape<8);

			if(Escape==8)
				return toRet;

			pA = (Punto) Puntos.Anterior();
			Escape=0;
			Alphas.Reiniciar();
			Puntos.Reiniciar();
			
			do {
				Escape++;
				aB = (Byte) Alphas.Anterior();
				pB = (Punto) Puntos.Anterior();
			} while (aB != 0 && pA !=pB && Escape<8);

			if( pB == pA || Escape == 8 )
				return toRet;

			pB = (Punto) Puntos.Siguiente();
		}
			
		// Change of basis to the tangent/normal of the contact edge, flip the normal component and transform back
		double[] Cb2 = new double[4];

		// Cb2 holds the unit tangent t = (Cb2[0], Cb2[2]) of the segment pA to pB and the normal n
		// = (Cb2[1], Cb2[3]) = (-t.y, t.x).
		Cb2[0]=pB.x-pA.x;
		Cb2[1]=0;
		Cb2[2]=pB.y-pA.y;
		Cb2[3]=0;
		double norm = Math.sqrt(Cb2[0]*Cb2[0]+Cb2[2]*Cb2[2]);
		Cb2[0]/=norm;
		Cb2[2]/=norm;
		Cb2[1]=-Cb2[2];
		Cb2[3]=Cb2[0];

		double[] Cb1 = new double[4];
		// Cb1 is the inverse of the Cb2 matrix; for this orthonormal basis the determinant is 1.
		double prop = 1d / (Cb2[0] * Cb2[3] -
		                 Cb2[1] * Cb2[2]);
		Cb1[0] = Cb2[3] * prop;
		Cb1[1] = -Cb2[1] * prop;
		Cb1[2] = -Cb2[2] * prop;
		Cb1[3] = Cb2[0] * prop;

		double SpdXp = Cb2[0] * SpdX + Cb2[2] * SpdY;
		double SpdYp = Cb2[1] * SpdX + Cb2[3] * SpdY;
		
		SpdYp = -SpdYp;

		toRet[0] = Cb1[0] * SpdXp + Cb1[2] * SpdYp;
		toRet[1] = Cb1[1] * SpdXp + Cb1[3] * SpdYp;
		
		return toRet;
	}	

	/**
	 * Moves a probe offset by Radius along the segment clipped to the sprite. It returns toRet
	 * with slots 0 and 1 the solid pixel hit, 2 and 3 the line point whose probe hit, and 4 and 5
	 * the line point one step earlier. It returns null when the segment misses the sprite, the
	 * probe leaves the map, or nothing is hit.
	 */
	public int[] TestLine(int OrgX, int OrgY, int EndX, int EndY, int Radius) {
		P0.x=OrgX;
		P0.y=OrgY;
		P1.x=EndX;
		P1.y=EndY;
		// Clipping moves P0 and P1 in place; the walk below uses the clipped ends, while the
		// Radius margin test uses the unclipped x values.
		boolean res=CohenSutherland2DClipper(P0, P1);
		if( !res ) 
			return null;
		clearStore();
		if( OrgX >= Radius && EndX >= Radius && OrgX <= Width - Radius && EndX <= Width - Radius) {
			int nX=P0.x;
			int nY=P0.y;
			int x=P1.x;
			int y=P1.y;
			
			int Tot1 = Math.abs(x-nX);
			int Tot2 = Math.abs(y-nY);
			
			// A segment that clipped to one point only checks that pixel.
			if (Tot1 == 0 && Tot2 == 0) {
				if (getAlphaStore(Width*nY+nX) > 0) {
					toRet[0]=nX;
					toRet[1]=nY;
					toRet[2]=nX;
					toRet[3]=nY;
					toRet[4]=nX;
					toRet[5]=nY;
					return toRet;
				}
				return null;
			} 	

			// Radius is split between the axes in proportion to the line's extents and signed by
			// direction, so the probe leads the line point. Example: (0,0) to (10,5) with Radius 4
			// gives Radius2 = 4 * 5 / 10 = 2, a probe offset of (4,2).
			int Radius1=Radius;
			int Radius2=Radius;
			if (Tot1>Tot2) 
				Radius2=Radius2*Tot2/Tot1;
			else 
				Radius1=Radius1*Tot1/Tot2;
			if( x - nX < 0 )
				Radius1=-Radius1;
			if( y - nY < 0 )
				Radius2=-Radius2;
			
			// Steps one pixel along the major axis while the minor coordinate advances by a
			// fractional delta; casts truncate toward zero.
			if (Math.abs(x-nX)>Math.abs(y-nY)) {
				double nY1=nY;
				int Pivot = 1;
				if (x>nX) 	Pivot=1;
				else 			Pivot=-1;

				double dY=( (double) (y-nY) )/Math.abs(x-nX);
				while(nX!=x) {
					
					if( nX+Radius1<= 0 || nX+Radius1>=Width-1 || Radius2+nY1<=0 || Radius2+nY1>=Height-1 ) {
						return null;
					}
					
					int iAlpha=getAlphaStore(nX+Radius1+(int)(Radius2+nY1)*Width);
					if( iAlpha != 0 ) {
						toRet[0]=(nX+Radius1);
						toRet[1]=(int) (Radius2+nY1);
						toRet[2]=nX;
						toRet[3]=(int) nY1;
						toRet[4]=nX - Pivot;
						toRet[5]=(int) (nY1 - dY);
						return(toRet);
					} else {
						nX+=Pivot; nY1+=dY;
					}
					
				}
			} else {
				double nX1=nX;
				int Pivot=1;
				if (y>nY) 	Pivot=1; 
				else 			Pivot=-1;
				double dX=( (double) (x-nX) )/Math.abs(y-nY);
				
				while (nY!=y)
				{
					
					if( Radius1+nX1<= 0 || Radius1+nX1>=Width-1 || nY+Radius2<=0 || nY+Radius2>=Height-1 ) {
						return null;
					}
					
					int iAlpha=getAlphaStore((int)(Radius1+nX1)+(nY+Radius2)*Width);
					if (iAlpha != 0) {
						toRet[0]=(int) (Radius1+nX1);
						toRet[1]=(nY+Radius2);
						toRet[2]=(int) nX1;
						toRet[3]=nY;
						toRet[4]=(int) (nX1 - dX);
						toRet[5]=nY - Pivot;
						return(toRet);
					} else {
						nY+=Pivot; nX1+=dX;
					}
				}
			}
			return null;
		} else {
			
			// Within Radius of the left or right edge it falls back to checkLineCorrected with the
			// origin tested. A solid origin gives ORIGINCOLLISION, which this branch does not
			// accept, so it returns null.
			int[] pos = checkLineCorrected(OrgX, OrgY, EndX, EndY, false, true);
			if( pos != null && pos[2]==line_COLLISIONPOINT) {
				toRet[0] = pos[0];
				toRet[1] = pos[1];
				toRet[2] = pos[0];
				toRet[3] = pos[1];
				toRet[4] = pos[0];
				toRet[5] = pos[1];
				return toRet;
			}
		}

		return null;
	}

	public void println(String text, int iColor) {
		println(text + " 0x"+Integer.toHexString( iColor ) );
	}

	/**
	 * Returns true at the first overlapping pixel where both sprites have a getAlphaNew alpha,
	 * that is at or above Mapa.RESERVED. Caracter is placed at (PosX, PosY) and clipped to this
	 * sprite. cont1 walks the source and cont2 the destination, and both jump to the next row at
	 * the end of each visible source row.
	 */
	public boolean Collide(Sprite Caracter, int PosX, int PosY)
	{
		int PrintOrgX=0;
		int PrintOrgY=0;
		int PrintSizeX=Caracter.Width;
		int PrintSizeY=Caracter.Height;

		if( PosX<=Width && PosY<=Height ) {
			if (Caracter.Width+PosX >Width)
				PrintSizeX=Width-PosX;
			if (Caracter.Height+PosY>Height)
				PrintSizeY=Height-PosY;
			if (PosX<0) {
				PrintOrgX=-PosX;
				PrintSizeX-=PrintOrgX;
				PosX=0;
			}
			if (PosY<0) {
				PrintOrgY=-PosY;
				PrintSizeY-=PrintOrgY;
				PosY=0;
			}
			if (PrintSizeX*PrintSizeY>0) {
				int cont1=PrintOrgY*Caracter.Width+PrintOrgX;
				int cont2=PosY*Width+PosX;
				// Size is the source index just past the last visible pixel.
				int Size=(PrintOrgY+PrintSizeY-1)*Caracter.Width+PrintOrgX+PrintSizeX;
				while (cont1<Size) {
					// When the visible right end is the source's last column the modulo is 0. The
					// cont1 != 0 test stops the very first pixel from counting as a row end.
					if (cont1%Caracter.Width==(PrintOrgX+PrintSizeX)%Caracter.Width && cont1!=0) {
						cont1+=Caracter.Width-(PrintSizeX+PrintOrgX);
						cont2+=Width-PrintSizeX;
						// Stops once the destination index passes the last pixel.
						if( cont2 >= Width * Height )
							return false;
					}
					if (getAlphaNew(cont2)==0 || Caracter.getAlphaNew(cont1)==0) {
						cont1++; cont2++;
						continue;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Alpha below Mapa.RESERVED reads as 0; this is the solid or empty threshold used by the
	 * collision and line code.
	 */
	public char getAlphaNew(int pos) {
		char cAlpha = (char) (  Contenido[pos]>>24 );
		cAlpha = (char) (cAlpha & 0x000000FF);
		if( cAlpha < Mapa.RESERVED ) 
			return 0;
		return cAlpha;	
	}

	/**
	 * Raw alpha, 0 to 255, with no threshold.
	 */
	public char getRealAlpha(int pos) {
		char cAlpha = (char) (  Contenido[pos]>>24 );
		return (char) (cAlpha & 0x000000FF);
	}

	/**
	 * Like getAlphaNew, but indexes outside 0 to WidthXHeight return 0. As a side effect it counts
	 * each non-zero alpha in m_bSpecial, and it remembers the first alpha other than 255, with its
	 * position, until clearStore.
	 */
	public char getAlphaStore(int pos) {
		if( pos < 0 || pos >= WidthXHeight )
			return 0;
		char cAlpha = (char) (  Contenido[pos]>>24 );
		cAlpha = (char) (cAlpha & 0x000000FF);
		if( cAlpha != 0 ) {
			if( cAlpha != 255 ) {
				if( m_cSpecialValue==0 ){
					m_cSpecialValue = cAlpha ;
					m_bSpecialData = true;
					g_posSpecialValue.x = pos % Width;
					g_posSpecialValue.y = pos / Width;
				}
			}
			m_bSpecial[cAlpha]++;
		}
		
		if( cAlpha < Mapa.RESERVED ) 
			return 0;
		return cAlpha;	
	}

	/**
	 * Raw alpha at (xPos, yPos), or 0 outside the sprite.
	 */
	public char getMapValue(int xPos, int yPos) {
		if( clip(xPos, yPos) )
			return 0;
		return getRealAlpha(Width*yPos+xPos );
	}
	
	public char getSpecialValue() {
		return m_cSpecialValue;
	}
	
	/**
	 * Only counter entries below Mapa.RESERVED and from 224 to 255 are zeroed; entries in between
	 * keep counting across calls.
	 */
	public void clearStore() {
		WidthXHeight=Width*Height;
		if( m_bSpecialData ) {
			m_bSpecialData = false;
			m_cSpecialValue = 0;
			int t;
			for( t=0; t<Mapa.RESERVED; t++ ) 
				m_bSpecial[t] = 0;
			for( t=224; t<=255; t++ ) 
				m_bSpecial[t] = 0;
		}
	}

	/**
	 * Only fully opaque (255) pixels count as inside.
	 */
	public boolean isInside(int x, int y) {
		if( clip(x, y) )
			return false;
		int pos = x + Width * y;
 		return getAlphaNew( pos ) == 0xFF;
	}

	/**
	 * Transparent black everywhere.
	 */
	public void Clear() {
		int Size=Width*Height;
		
		for (int a=0;a<Size;a++)
			 Contenido[a] = 0x00000000;
	}
	
	/**
	 * Alpha is forced to 0xFF; nCol's own alpha bits are OR'd in and cannot lower it.
	 */
	public void Clear(int nCol) {
		int Size=Width*Height;
		
		for (int a=0;a<Size;a++)
			 Contenido[a] = 0xFF000000 | nCol;
	}

	/**
	 * Runs Bresenham from both ends at once: (xa, ya) walks from the start and (xb, yb) from the
	 * end in mirror. Half the major extent covers the line, plus a last check in the middle; for
	 * example, dx 10 takes 5 steps. It returns a new array with the first solid pixel either
	 * walker meets, or null if a walker leaves the map or nothing is hit.
	 */
	public int[] checkLineFast(int x0, int y0, int x1, int y1) {
		int[] res;
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int dinc1, dinc2;
		int xinc1, xinc2;
		int yinc1, yinc2;
		int numpixels;
		int d;
		if( dx >= dy ) {
			numpixels = (dx + 1) >> 1;
			xinc1 = 1;
			yinc1 = 0;
			xinc2 = 1;
			yinc2 = 1;
			d = (dy << 1) - dx;
			dinc1 = (dy << 1);
			dinc2 = ((dy - dx) << 1);			
		} else {
			numpixels = (dy + 1) >> 1;
			xinc1 = 0;
			yinc1 = 1;
			xinc2 = 1;
			yinc2 = 1;
			d = ( dx << 1 ) - dy;
			dinc1 = ( dx << 1 );
			dinc2 = ( dx - dy ) << 1;			
		}
		
		if( x0 > x1 ) {
			xinc1 = -xinc1;
			xinc2 = -xinc2;
		}
		
		if( y0 > y1 ) {
			yinc1 = -yinc1;
			yinc2 = -yinc2;			
		}
		
		int xa = x0;
		int xb = x1;
		int ya = y0;
		int yb = y1;
		
		for( int i = 1; i <= numpixels; i++ ) {
			if( clip(xa, ya) ) 
				return null;
			if (getAlphaNew(Width*ya+xa) > 0) {
				res = new int[2];
				res[0] = xa;
				res[1] = ya;
				return res;
			}
			if( clip(xb, yb) )
				return null;
			if (getAlphaNew(Width*yb+xb) > 0) {
				res = new int[2];
				res[0] = xb;
				res[1] = yb;
				return res;
			}
			
			if( d < 0 ) {
				d += dinc1;
				xa += xinc1;
				xb -= xinc1;
				ya += yinc1;
				yb -= yinc1;
			} else {
				d += dinc2;
				xa += xinc2;
				xb -= xinc2;
				ya += yinc2;
				yb -= yinc2;
			}
		}
		if( clip(xa, ya) )
			return null;
		if (getAlphaNew(Width*ya+xa) > 0) {
			res = new int[2];
			res[0] = xa;
			res[1] = ya;
			return res;
		}
		
		return null;
	}

	/**
	 * Steps one pixel along the major axis and tracks the minor coordinate in float t, which
	 * starts at origin + 0.5 so truncation rounds to nearest. Example: (0,0) to (4,2) has m 0.5
	 * and visits y 1, 1, 2, 2 for x 1 to 4. It returns the shared res buffer as {x, y, status}, or
	 * null on reaching the end without a hit.
	 */
	public int[] checkLineCorrected(int x0, int y0, int x1, int y1, boolean ignoreOrigen, boolean bReturnCollision) {
		if( x0 == x1 && y0 == y1 ) {
			res[0] = line_ERROR;
			res[2] = line_ONEPOINTLINE;
			return res;
		}

		int pixels = 0;
		int dy = y1 - y0;
		int dx = x1 - x0;
		float m;
		float t = 0.5f;
		int xpos;
		int ypos;
		
		if( clip( x0, y0 ) ) {
			res[0] = line_ERROR;
			res[2] = line_OUTMAP;
			return res;
		}

		if (!ignoreOrigen && getAlphaNew(Width*y0+x0) > 0) {
			res[0] = x0;
			res[1] = y0;
			res[2] = line_ORIGINCOLLISION;
			return res;
		}
		
		int xOld = x0, yOld = y0;
		
		if(Math.abs(dx) > Math.abs(dy)){
			m = (float) dy / (float) dx;
			t += y0;
			// dx becomes the unit step of ±1 and m is multiplied by its sign, so t moves the right
			// way when stepping left. Example: dx -4, dy 2 gives m = -0.5 * -1 = 0.5.
			if( dx < 0 )	
				dx = -1;
			else			
				dx = 1;
			m *= dx;
			while(x0 != x1) {
				x0 += dx;
				t += m;
				// Leaving the map returns the outside position with line_OUTMAP.
				if( clip(x0, (int) t) ) {
					res[0] = x0;
					res[1] = (int) t;
					res[2] = line_OUTMAP;
					return res;
				}
				xpos = x0;
				ypos = (int) t * Width;
				if (getAlphaNew( xpos + ypos ) > 0) {
					// bReturnCollision picks between the first solid pixel and the last free one
					// before it, which is the origin if the first step already hits.
					if( bReturnCollision ) {
						res[0] = x0;
						res[1] = (int) t;
						res[2] = line_COLLISIONPOINT;			
						return res;
					} else {
						res[0] = xOld;
						res[1] = yOld;
						res[2] = line_FREEPOINT;			
						return res;
					}
				} else {
					xOld = x0;
					yOld = (int) t;
				}
				pixels++;
			}
		} else {
			m = (float) dx / (float) dy;
			t += x0;
			if( dy < 0 )	
				dy = -1;
			else			
				dy = 1;
			m *= dy;
			while(y0 != y1) {
				y0 += dy;
				t += m;
				if( clip( (int) t, y0 ) ) {
					res[0] = (int) t;
					res[1] = y0;
					res[2] = line_OUTMAP;
					return res;
				}
				xpos = (int) t;
				ypos = y0 * Width;
				if( getAlphaNew( xpos + ypos )>0 ) {
					if( bReturnCollision ) {
						res[0] = (int) t;
						res[1] = y0;
						res[2] = line_COLLISIONPOINT;
						return res;
					} else {
						res[0] = xOld;
						res[1] = yOld;
						res[2] = line_FREEPOINT;			
						return res;
					}
				} else {
					xOld = (int) t;
					yOld = y0;
				}
				pixels++;
			}
		}
		return null;
	}

	/**
	 * Draws the four edges with the rectangle's color through drawLineAlpha, so they blend and are
	 * clipped.
	 */
	public void drawRectangle(rectangle rect) {
		drawLineAlpha(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getTop(), rect.color);
		drawLineAlpha(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getBottom(), rect.color);
		drawLineAlpha(rect.getLeft(), rect.getTop(), rect.getLeft(), rect.getBottom(), rect.color);
		drawLineAlpha(rect.getRight(), rect.getTop(), rect.getRight(), rect.getBottom(), rect.color);
	}

	// Bresenham line drawn from both ends towards the middle
	public void drawLineAlpha(int x0, int y0, int x1, int y1, int iColor) {
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int dinc1, dinc2;
		int xinc1, xinc2;
		int yinc1, yinc2;
		int numpixels;
		int d;
		if( dx >= dy ) {
			// Half the major extent, rounded up. Each iteration plots one pixel from each end, and
			// the last plot covers the middle; for 0 to 10 the loop plots 0 to 4 and 10 to 6, then
			// 5.
			numpixels = (dx + 1) >> 1;
			xinc1 = 1;
			yinc1 = 0;
			xinc2 = 1;
			yinc2 = 1;
			d = (dy << 1) - dx;
			dinc1 = (dy << 1);
			dinc2 = ((dy - dx) << 1);			
		} else {
			numpixels = (dy + 1) >> 1;
			xinc1 = 0;
			yinc1 = 1;
			xinc2 = 1;
			yinc2 = 1;
			d = ( dx << 1 ) - dy;
			dinc1 = ( dx << 1 );
			dinc2 = ( dx - dy ) << 1;			
		}
		
		if( x0 > x1 ) {
			xinc1 = -xinc1;
			xinc2 = -xinc2;
		}
		
		if( y0 > y1 ) {
			yinc1 = -yinc1;
			yinc2 = -yinc2;			
		}
		
		int xa = x0;
		int xb = x1;
		int ya = y0;
		int yb = y1;
		
		for( int i = 1; i <= numpixels; i++ ) {
			PutPixelAlpha(xa, ya, iColor);
			PutPixelAlpha(xb, yb, iColor);
			
			if( d < 0 ) {
				d += dinc1;
				xa += xinc1;
				xb -= xinc1;
				ya += yinc1;
				yb -= yinc1;
			} else {
				d += dinc2;
				xa += xinc2;
				xb -= xinc2;
				ya += yinc2;
				yb -= yinc2;
			}
		}
		PutPixelAlpha(xa, ya, iColor);
	}
	/**
	 * Clipped single-pixel version of the SobreImprimir blend: alpha 0 does nothing, 255 writes
	 * nColor as is, and anything else blends to an opaque result.
	 */
	public void PutPixelAlpha(int posX, int posY, int nColor) {
		if( clip(posX, posY) )
			return;
		int ptrdst,IntContenido,IntAlpha,R,G,B;
		 
				IntAlpha=(nColor >> 24) & 0x000000FF;

				if( IntAlpha == 0 )
					return;
				
				if( IntAlpha==255) {
					Contenido[Width*posY+posX] = nColor;
					return;
				}
				
				ptrdst = posX + Width * posY;

				char BgAlpha = (char) (255 - IntAlpha);
				IntContenido = Contenido[ptrdst];
				R=((IntContenido>>16)&0xFF)*BgAlpha>>8;
				G=((IntContenido>>8)&0xFF)*BgAlpha>>8;
				B=((IntContenido)&0xFF)*BgAlpha>>8;
				
				R+= ((nColor>>16)&0xFF)*IntAlpha>>8;
				G+= ((nColor>>8)&0xFF)*IntAlpha>>8;
				B+= ((nColor)&0xFF)*IntAlpha>>8;
				
				if( R>255 )
					R=255;
				if( G>255 )
					G=255;
				if( B>255 )
					B=255;
				
				Contenido[ptrdst] = 0xFF000000 | (R<<16) | (G<<8) | B;

	}
	
	private int[] Color_to_Rgb(int color) {
		
		int r,g,b;
		int[] toReturn = new int[3];
		
		// Shifts bind tighter than &, so each line is (color >> n) & 0xFF.
		r = color >> 0x10 & 0xFF;
		g = color >> 0x8 & 0xFF;
		b = color & 0xFF;
		
		toReturn[0] = r;
		toReturn[1] = g;
		toReturn[2] = b;
		
		return toReturn;
	}
	
	// Returns {hue 0-359, saturation 0-100, value 0-100}
	private int[] Color_to_HSV(int col)
    {
		int[] iRGB = Color_to_Rgb(col);
		int r = iRGB[0];
		int g = iRGB[1];
		int b = iRGB[2];
		float ht;
        float delta, hf;
        int h,s,max,min,v;
        
        // Ties fall through to the later channels; for example, r == b == 255 with g = 0 takes b
        // as max.
        max = (r>g && r>b) ? r : ((g>b) ? g : b);
        min = (r<g && r<b) ? r : ((g<b) ? g : b);
        
        delta = max - min;
        v     = max * 100 / 255;

        s=0;
        if (max != 0)
            s = (max - min)*100 / max ;

        hf = 0f;

        // delta is a float so the hue ratio is not truncated. For grey pixels delta is 0, 0/0f is
        // NaN, and (int)NaN is 0, so the hue is 0. Example: 0xFF8000 gives hue 128 / 255 * 60 =
        // 30, s 100, v 100.
        if (r == max) hf         = (g - b)/ delta * 60f;
        else if (g == max) {ht = (b - r)/ delta ; hf   = (2f + ht) * 60f;}
        else if (b == max) {ht = (r - g)/ delta ; hf   = (4f + ht) * 60f;}

        h=(int)hf;
        // The red branch can go negative; for example, magenta gives -60, which becomes 300.
        if (h<0) h+= 360;
        
		int[] toReturn = new int[3];
		
		toReturn[0] = h;
		toReturn[1] = s;
		toReturn[2] = v;
		
		return toReturn;
    }  
	
	/**
	 * Inverse of Color_to_HSV. It returns RGB with alpha 0, so callers set alpha afterwards, as
	 * Saturar and Tint do. Example: (30, 100, 100) gives v 255, sector 0, f 0.5, c 127.5, so (255,
	 * 127, 0).
	 */
	private int HSV_to_Color(int hi, int si, int vi)
    {
        double a, b, c, v, s, f, h;
        
        h = hi;
        s = si;
        v = vi;
        
        int i;
        int col = 0;
        
        // Hue 360 is folded to 0 so the sector index stays between 0 and 5.
        if(h==360) h=0;
        
        // Value goes from percent back to 0 to 255.
        v=255*v/100;

        if (s == 0)
        {
        	col = Rgb_to_Color((int)v,(int)v,(int)v);
        } 
        else
        {
            h /= 60;
            i = (int)(h);
            f = h - i;
            s = s / 100;
            a = v * (1 - s);
            b = v * (1 - s * f);
            c = v * (1 - s * (1 - f));
            switch (i)
            {
                case 0:
                	col = Rgb_to_Color((int)v, (int)c, (int)a);
                    break;
                case 1:
                	col = Rgb_to_Color((int)b, (int)v, (int)a);
                    break;

                case 2:
                	col = Rgb_to_Color((int)a, (int)v, (int)c);
                    break;

                case 3:
                	col = Rgb_to_Color((int)a, (int)b, (int)v);
                    break;

                case 4:
                	col = Rgb_to_Color((int)c, (int)a, (int)v);
                    break;

                case 5:
                	col = Rgb_to_Color((int)v, (int)a, (int)b);
                    break;
            	}
            }
        return col;
    }
	
	/**
	 * Each channel is masked to 8 bits and alpha is left 0.
	 */
	private int Rgb_to_Color(int r, int g, int b)
	{
		int col;
		
		col = ( (r & 0xFF) << 16 ) + 
		( (g & 0xFF) << 8 ) + 
		( b & 0xFF );
		return col;
	}

	public void setAlpha(int iAlpha) {
	}
	
	public void resetAlpha() {
	}

	/**
	 * Halves R, G and B, rounding down (127 becomes 63), and keeps alpha.
	 */
	public void halfIntensity() {
		int size=Width*Height;
		int A,R,G,B;
		for (int a=0;a<size;a++) {
			A = Contenido[a] & 0xFF000000;

			R=(Contenido[a] & 0x00FF0000)>>16;
			G=(Contenido[a] & 0x0000FF00)>>8;
			B=(Contenido[a] & 0x000000FF);

	        R=(int)(R*0.5);
			G=(int)(G*0.5);
			B=(int)(B*0.5);
			Contenido[a]=(R<<16)|A|(G<<8)|B;
		}
	}

	/**
	 * Multiplies each alpha by 0.8 and truncates; 255 becomes 204.
	 */
	public void halfAlpha() {
		int size=Width*Height;
		for (int a=0;a<size;a++) {
			double alpha = getRealAlpha(a) * 0.8d;
			setAlphaPos(a, (int)alpha);
		}
	}

	// Midpoint circle: plots the eight symmetric octant points per step
	public void drawCircle(int x, int y, float radius, int iColor) {
		int cX, cY;
		cX = 0;
		cY = (int) radius;
		// d is the decision value; cX grows each step until it passes cY, tracing one octant that
		// the eight mirrored plots turn into the full circle.
		float d = 3 - 2f * radius;

		while (cX <= cY)
		{
			PutPixelAlpha(x + cX, y + cY, iColor);
			PutPixelAlpha(x - cX, y + cY, iColor);
			PutPixelAlpha(x + cX, y - cY, iColor);
			PutPixelAlpha(x - cX, y - cY, iColor);
			PutPixelAlpha(x + cY, y + cX, iColor);
			PutPixelAlpha(x - cY, y + cX, iColor);
			PutPixelAlpha(x + cY, y - cX, iColor);
			PutPixelAlpha(x - cY, y - cX, iColor);

			if (d < 0)
			{
				d = d + 4 * cX + 6;
			}
			else
			{
				d = d + 4 * (cX - cY) + 10;
				cY--;
			}
			cX++;
		}
	}	

	/**
	 * Draws a five-pixel plus shape centred on (posX, posY), clipping each pixel on its own.
	 */
	public void PutPixelGordo(int posX, int posY, int iColor) {

		try {
			if( !clip(posX, posY-1) )
				Contenido[(posY-1)*Width+posX]=iColor;
			if( !clip(posX-1, posY) )
				Contenido[posX-1+Width*posY]=iColor;
			if( !clip(posX, posY) )
				Contenido[Width*posY+posX]=iColor;
			if( !clip(posX+1, posY))
				Contenido[posX+1+Width*posY]=iColor;
			if( !clip(posX, posY+1))
				Contenido[(posY+1)*Width+posX]=iColor;	
		} catch (ArrayIndexOutOfBoundsException e) {}
	}	

	/**
	 * Draws the shared debug lines (blended) and points (plus shapes) shifted by the view offset
	 * (Xpos, Ypos).
	 */
	public void PostRender(int Xpos, int Ypos) {
		Enumeration<line> e = FrameLines.elements();
		while( e.hasMoreElements() ) {
			line l = e.nextElement();
			drawLineAlpha(l.x0 - Xpos, l.y0 - Ypos, l.x1 - Xpos, l.y1 - Ypos, l.iColor);
		}
		Enumeration<point> ep = FramePoints.elements();
		while( ep.hasMoreElements() ) {
			point p = ep.nextElement();
			PutPixelGordo(p.x - Xpos, p.y - Ypos, p.iColor);
		}
	}

	/**
	 * Returns true when the point lies outside the sprite, which is why callers test !clip before
	 * writing.
	 */
	public boolean clip(int x0, int y0) {
		return x0 >= Width || x0 < 0 || y0 >= Height || y0 < 0;
	}

	/**
	 * Same clipping walk as Poner. Where Caracter's alpha is above 128 and this pixel is fully
	 * opaque, this pixel's alpha becomes 0, cutting a Caracter-shaped hole while keeping RGB.
	 */
	public void Restar(Sprite Caracter, int PosX, int PosY) {
		int SkipX=0;
		int ptrtxt=0;
		int ptrdst=0;
		int TamX=Caracter.Width;
		int TamY=Caracter.Height;

		if( PosX+TamX<0 || PosY+TamY<0 )
			return;

		if (PosY<0) { 
			ptrtxt-=PosY*TamX;
			TamY+=PosY;
			PosY=0; 
		}
		if (PosX<0) { 
			SkipX-=PosX;
			ptrtxt-=PosX;
			TamX+=PosX; 
			PosX=0; 
		}

		int x = PosX+TamX-Width;
		if (x>0) {
			TamX-=x;
			SkipX+=x;
		}

		int y = PosY+TamY-Height;
		if (y>0)
			TamY-=y;

		if( TamX<0 || TamY<0 ) 
			return;

		ptrdst+=Width*PosY+PosX;
		x = TamX + SkipX;
		while (TamY>0) {
			for (int i=0; i<TamX; i++) {
				if( Caracter.getRealAlpha(ptrtxt+i) > 128 && getRealAlpha(ptrdst+i) == 0xFF )
					setAlphaPos(ptrdst+i,0);
			}
			TamY--;
			ptrtxt += x;
			ptrdst += Width;
			}
	}

   // Cohen-Sutherland region code: 1 above, 2 below, 4 right, 8 left
   private int outCodes(Punto P) {
	        int xLeft;
	        int xRight;
	        int yTop;
	        int yBottom;
	        int Code = 0;
	        yTop=0;
	        // The edges are y = Height and x = Width, one past the last pixel; only points beyond
	        // them get a bit.
	        yBottom=this.Height;
	        xRight=this.Width;
	        xLeft=0;
	        if (P.y<yTop)
	            Code+=1;
	        else 
	            if (P.y>yBottom)
	                Code+=2;

	        if (P.x>xRight) 
	            Code+=4;
	        else 
	            if (P.x<xLeft) 
	                Code+=8;

	        return (Code);
	    }

	/**
	 * Both ends share an outside side, so the segment cannot cross the box.
	 */
	private static boolean rejectCheck(int outCode1, int outCode2) {
		 return (outCode1 & outCode2) != 0x0;
	}
	
	/**
	 * Both ends are inside.
	 */
	private static boolean acceptCheck(int outCode1, int outCode2) {
		return (outCode1 | outCode2) == 0;
	}
	
	// Clips the segment P0-P1 to the sprite bounds in place; false if it lies fully outside
	boolean CohenSutherland2DClipper(Punto P0, Punto P1)
    {
        int xLeft;
        int xRight;
        int yTop;
        int yBottom;
        yTop=0;
        yBottom=Height;
        xRight=Width;
        xLeft=0;
        

      	boolean inv=false;
		int outCode0, outCode1;
		int t;
		while(true)
		    {
		    // Each pass moves one outside endpoint onto a boundary line and recomputes both codes.
		    outCode0 = outCodes(P0);
		    outCode1 = outCodes(P1);

		    if (rejectCheck(outCode0, outCode1))
		        { return false; }

		    else
		        {
		        if (acceptCheck(outCode0, outCode1))
		            {
		            if (inv) {
						t = P0.x;
						P0.x = P1.x;
						P1.x = t;
						
						t = P0.y;
						P0.y = P1.y;
						P1.y = t; 
					}
		            return true;
		            }
		        }

		        // Only P0 is ever moved; if P0 is inside, the ends are swapped and inv makes sure
		        // they are swapped back on acceptance, keeping P0 as the caller's origin.
		        if(outCode0 == 0) {
		            int tempCoord = P0.x;
		            P0.x = P1.x;
		            P1.x = tempCoord;
		            tempCoord = P0.y;
		            P0.y = P1.y;
		            P1.y = tempCoord;
		            outCode0 = outCode1;
		        	inv=true;
		        }
		        
		        if ((outCode0 & 1) != 0) {
		            // Integer intersection by similar triangles, truncated. Example: P0 (5,-10),
		            // P1 (15,10) gives x = 5 + 10 * 10 / 20 = 10, so P0 becomes (10,0).
		            P0.x = P0.x + (P1.x - P0.x) * (yTop - P0.y)/(P1.y - P0.y);
		            P0.y = yTop;
		        } else if ((outCode0 & 2) != 0) {
		            P0.x = P0.x + (P1.x - P0.x) * (yBottom - P0.y)/(P1.y - P0.y);
		            P0.y = yBottom;
		        } else if ((outCode0 & 4) != 0) {
		            P0.y = P0.y + (P1.y - P0.y) * (xRight - P0.x)/(P1.x - P0.x);
		            P0.x = xRight;
		        } else if ((outCode0 & 8) != 0) {
		            P0.y = P0.y + (P1.y - P0.y) * (xLeft - P0.x)/(P1.x - P0.x);
		            P0.x = xLeft;
		        }
		        
		    }
    }

}
