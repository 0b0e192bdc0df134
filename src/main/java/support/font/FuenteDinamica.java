/*
 * Proportional bitmap font whose glyphs are separated by blank columns rather than marker pixels,
 * with strLetras giving the character for each glyph in sheet order. The constructor walks the
 * sheet with FindEmpty and FindNextLetter, filling Letras and the nIndex table that maps character
 * codes to glyphs. getWidth measures text using SPACE for spaces and unknown characters and
 * INTERLETTER between glyphs. Both the drawing override and CrearCartel lay glyphs out by the same
 * rule, offset by half of MARGIN. Inherited number drawing reaches this class's char-array
 * override.
 */
package support.font;

import com.VallaLio.TaterMenu;

import system.sprite.Sprite;

public class FuenteDinamica extends Fuente
{
    public static final byte SATURACION = 0;
    public static final byte TINTADO = 1;
/** The Letras. */Sprite[] Letras;
String strLetras;
// Extra width in pixels added around the text
    public int MARGIN = 0;
// Number of pixels of the space character
    public int SPACE = 32;
// Number of pixels of space between letters
    public int INTERLETTER = 0;
// Map strChar to Letras[] index
    int[] nIndex = new int[256];
    /**
     * True only when the sheet maps 'A'; otherwise string text is lowercased before drawing.
     */
    boolean bUpperSupport = false;

    //*************************************************************************
    public FuenteDinamica(Sprite sFuente, String strLetras)
    {
        try
        {
            // Unlike Fuente, the whole sheet height is glyph height, and no alpha half is cut.
            FontHeight = sFuente.Height;
            // This local count shadows the inherited numLetras, which stays 0.
            int numLetras = strLetras.length();
            Letras = new Sprite[numLetras];
            int xNextLetter = 0;

            // Just in case a char is missing,
            // this must be non existant
            for (int i = 0; i < nIndex.length; i++)
            {
                nIndex[i] = -1;
            }

            // Example: ink in columns 3-7 and a blank column 8 give FindEmpty = 7 and len = 5, and
            // the next glyph starts at the next inked column after 8.
            for (int i = 0; i < numLetras; i++)
            {
                int xEndLetter = FindEmpty(sFuente, xNextLetter);
                int len = (xEndLetter - xNextLetter) + 1;
                try
                {
                    Letras[i] = new Sprite(sFuente, xNextLetter, 0, len, FontHeight);
                    Letras[i].m_bIsPersistant = true;
                    Letras[i].m_bGlobalGraphic = true;
                    xNextLetter = FindNextLetter(sFuente, xEndLetter + 1);
                    char c = strLetras.charAt(i);
                    // Code 0 is excluded so the zero terminator never maps to a glyph; codes of
                    // 255 and above stay unmapped.
                    if (c > 0 && c < 255) // Only supports 255 codes
                    {
                        // nIndex[] must be equal to "i"
                        nIndex[c] = i;
                    }
                    // When the sheet runs out of ink early, later Letras entries stay null and
                    // their characters stay unmapped.
                    if (xNextLetter == -1)
                    {
                        break;
                    }
                } catch (Exception ex)
                {
                    TaterMenu.postCrash(ex);
                }
            }

            if (nIndex['A'] != -1)
            {
                bUpperSupport = true;
            }

            // The sheet is freed once cutting ends.
            sFuente.free();
            System.gc();
        } catch (Exception ex)
        {
            TaterMenu.postCrash(ex);
        }
    }

//*************************************************************************
    public int FindNextLetter(Sprite sFuente, int xPos)
    {
        // Scans columns from xPos rightwards, testing every row, and returns the first column
        // holding any nonzero pixel, or -1 if none remains.
        int iValue;
        for (int x = xPos; x < sFuente.Width; x++)
        {
            int ypos = 0;
            for (int y = 0; y < sFuente.Height; y++)
            {
                iValue = sFuente.Contenido[x + ypos];
                if (iValue != 0)
                {
                    return x;
                }
                // Pixels are row-major, so adding Width steps one row down the same column.
                ypos += sFuente.Width;
            }
        }
        return -1;
    }
//*************************************************************************
    public int FindEmpty(Sprite sFuente, int xPos)
    {
        // Returns the last column before the first all-zero column at or after xPos; if xPos
        // itself is blank, the result is xPos - 1, giving a zero-width glyph.
        int x;
        for (x = xPos; x < sFuente.Width; x++)
        {
            int ypos = 0;
            boolean bEmpty = true;
            for (int y = 0; y < sFuente.Height; y++)
            {
                int iValue = sFuente.Contenido[x + ypos];
                if (iValue != 0)
                {
                    // Setting y past the end stops the row scan at the first inked pixel.
                    y = sFuente.Height;
                    bEmpty = false;
                }
                ypos += sFuente.Width;
            }
            if (bEmpty)
            {
                x--;
                return x;
            }
        }
        // With no blank column the loop ends at x = Width, so the last column, Width - 1, is
        // returned.
        return x - 1;
    }
//*************************************************************************
    public int getWidth(String sTexto, float scale)
    {
        // The scale is applied once to the whole width, then truncated.
        char[] cTexto = sTexto.toCharArray();
        return (int)(getWidth(cTexto)*scale);
    }
//*************************************************************************
    public int getWidth(char[] cTexto)
    {
        int w = 0;
        // Stops at the first zero char.
        for (int i = 0; i < cTexto.length && cTexto[i] != 0; i++)
        {
            int v = cTexto[i];
            // Spaces, codes of 256 and above and unmapped characters all count as SPACE.
            if (v == 32 || v >= nIndex.length || nIndex[v] == -1)
            {
                w += SPACE;
            }
            else
            {
                // Define width
                w += Letras[nIndex[v]].Width;
                // Add interletter space
                w += INTERLETTER;
            }
        }
        if (cTexto.length > 0)
        {
            // Only one INTERLETTER is removed, the trailing gap, and MARGIN is not included.
            // Example: with SPACE 32 and INTERLETTER 2, "a b" with glyphs 10 and 12 wide gives
            // 10+2+32+12+2-2 = 56.
            w -= INTERLETTER; 
        }
        return w;
    }
//*************************************************************************
    @Override
    public void drawDirectlyScaled(Sprite sCanvas, String sTexto, int x, int y, double scale, boolean bCenterX, boolean bCenterY)
    {
        if (sTexto != null)
        {
            // When 'A' has no glyph, text is lowercased so capitals can use the lowercase glyphs.
            drawDirectlyScaled(sCanvas, (!bUpperSupport ? sTexto.toLowerCase() : sTexto).toCharArray(), x, y, scale, bCenterX, bCenterY);
        }
    }
//*************************************************************************
    @Override
    public void drawDirectlyScaled(Sprite sCanvas, char[] cTexto, int x, int y, double scale, boolean bCenterX, boolean bCenterY)
    {
        int h_2 = 0, w_2 = 0;
        
        if (bCenterX)
        {
            // Centering halves the scaled width from getWidth; the vertical half height uses
            // FontHeight as in Fuente.
            int w = (int)(getWidth(cTexto)*scale);
            w_2 = w / 2;
        }
        if (bCenterY)
        {
            h_2 = (int) ((FontHeight / 2) * scale);
        }

        // OffSetX is kept in unscaled pixels and scaled only when each glyph is placed, so
        // truncation does not build up from letter to letter.
        int OffSetX = MARGIN/2;
        for (int i = 0; i < cTexto.length; i++)
        {
            int v = cTexto[i];
            if (v == 0) // EOS
            {
                break;
            }

            if (v == 32)  // is a space?
            {
                OffSetX += SPACE;
            }
            else
            {
                int index = v < nIndex.length ? nIndex[v] : -1; // Make sure that there is
                // a letter of that kind..
                if (index != -1)
                {
                    // A mapped slot with no glyph draws nothing but still adds INTERLETTER.
                    if ( Letras[ index ] != null )
                    {
                        sCanvas.SobreImprimir(Letras[index], (int) (x + OffSetX*scale - w_2), y - h_2, scale);
                        // Define width :P
                        OffSetX += Letras[index].Width;
                    }
                    // Add interletter space
                    OffSetX += INTERLETTER;
                }
                else
                {
                    OffSetX += SPACE;
                }
            }
        }
    }
//*************************************************************************
    @Override
    public Sprite CrearCartel(String sTexto)
    {
        char[] cTexto = sTexto.toCharArray();

        // The sprite is as wide as MARGIN plus the measured text, so half the margin lies on each
        // side.
        int CartelWidth = MARGIN; // Margin, extra width in sprite to make text look nice!
        CartelWidth += getWidth(cTexto);

        Sprite Cartel = new Sprite("Cartel", CartelWidth, FontHeight);
        Cartel.setAlpha((char) 0);

        // The layout matches drawDirectlyScaled at scale 1, starting MARGIN/2 in from the left
        // edge.
        int OffSetX = MARGIN/2;
        for (int i = 0; i < cTexto.length; i++)
        {
            int v = cTexto[i];
            if (v == 32)  // is a space?
            {
                OffSetX += SPACE;
            }
            else
            {
                int index = v < nIndex.length ? nIndex[v] : -1; // Make sure that there is
                // a letter of that kind..
                if (index != -1)
                {
                    if ( Letras[ index ] != null )
                    {
                        Cartel.Poner(Letras[index], OffSetX, 0);
                        // Define width :P
                        OffSetX += Letras[index].Width;
                    }
                    // Add interletter space
                    OffSetX += INTERLETTER;
                }
                else
                {
                    OffSetX += SPACE;
                }
            }
        }
        // The returned banner is marked non-persistent.
        Cartel.m_bIsPersistant = false;
        return Cartel;
    }
}
