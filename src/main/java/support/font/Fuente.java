/*
 * Builds a bitmap font from a sprite sheet and draws text with it. The sheet constructors cut
 * glyph sprites out of one image into Letras, indexed by character code minus the space character.
 * FontHeight is half the sheet height because the lower half holds each glyph's alpha mask. The
 * copy constructor derives a recoloured font from an existing one. Numbers are written into the
 * shared m_tempNumbers buffer and, like strings, reach the char-array drawDirectlyScaled, which
 * paints glyph by glyph onto a canvas; CrearCartel instead composites the whole text into a new
 * sprite.
 */
package support.font;

import com.VallaLio.TaterMenu;

import system.sprite.Sprite;

public class Fuente
{
    /**
     * First character code in the sheet; a character c uses glyph c - BASE, so 'A' (65) maps to
     * index 33.
     */
    private static final char BASE = ' ';
    /**
     * Mode values accepted by the copying constructor.
     */
    public static final byte SATURACION = 0;
    public static final byte TINTADO = 1;
    /** The Letras. */Sprite[] Letras;
    /** Number of letras in the font */int numLetras = 0;
    /** Height of the font */public int FontHeight;

//*************************************************************************
    public Fuente()
    {
    }
//*************************************************************************
    public Fuente(Fuente Org, int nColor, byte Modo)
    {
        // Only FontHeight and the glyphs are copied; the glyph count is taken from the source
        // array length, not from its counter.
        this.FontHeight = Org.FontHeight;
        this.numLetras = Org.Letras.length;
        this.Letras = new Sprite[numLetras];
        // Each glyph is replaced by a derived sprite; a Modo other than SATURACION or TINTADO
        // leaves every slot of the new array null.
        if (Modo == Fuente.SATURACION)
        {
            for (int i = 0; i < numLetras; i++)
            {
                Letras[i] = Org.Letras[i].Saturar(nColor);
                Letras[i].m_bGlobalGraphic = true;
                Letras[i].m_bFreeContenido = false;
                Letras[i].strName = "Fuente SATURACION";
            }
        }
        else if (Modo == Fuente.TINTADO)
        {
            for (int i = 0; i < numLetras; i++)
            {
                Letras[i] = Org.Letras[i].Tint(nColor);
                Letras[i].m_bGlobalGraphic = true;
                Letras[i].m_bFreeContenido = false;
                Letras[i].strName = "Fuente TINTADO";
            }
        }
    }
//*************************************************************************
    public Fuente(Sprite sFuente)
    {
        // Any failure while cutting glyphs is reported through TaterMenu.postCrash, and the font
        // is left partly built.
        try
        {
            int Pos1, Pos2;
            int i;

            // Starts at one because n separator columns split the strip into n + 1 glyphs.
            numLetras = 1;
            FontHeight = sFuente.Height / 2;

            // Only the first row is scanned; a pixel comparing above 0xFFF00000 marks a separator
            // column.
            for (i = 0; i < sFuente.Width; i++)
            {
                if (sFuente.Contenido[i] > 0xFFF00000)
                {
                    numLetras++;
                }
            }

            Letras = new Sprite[numLetras];
            Pos1 = 0;
            Pos2 = 1;

            // Example: width 14 with separators at columns 5 and 9 yields glyphs at columns 0-4
            // (width 5), 6-8 (width 3) and 10-13 (width 4), the last ending at the sheet edge.
            for (i = 0; i < numLetras; i++)
            {
                while (Pos2 < sFuente.Width && sFuente.Contenido[Pos2] < 0xFFF00000)
                {
                    Pos2++;
                }
                Letras[i] = new Sprite(sFuente, Pos1, 0, Pos2 - Pos1, FontHeight);
                // The lower half of the same columns becomes the glyph's alpha.
                Letras[i].setAlpha(new Sprite(sFuente, Pos1, FontHeight, Pos2 - Pos1, FontHeight), true);
                Letras[i].m_bGlobalGraphic = true;
                Letras[i].m_bFreeContenido = false;
                Letras[i].strName = "Fuente";
                // Skips the separator column itself; Pos2 starts one past the glyph's first column
                // so each glyph is at least one pixel wide.
                Pos1 = Pos2 + 1;
                Pos2 = Pos1 + 1;
            }
        } catch (Exception ex)
        {
            TaterMenu.postCrash(ex);
        }
    }
//*************************************************************************
    public Fuente(Sprite sFuente, double Ratio)
    {
        // Same layout as the sheet constructor, but separators must equal 0xFFFF0000 exactly and
        // each glyph is resized by Ratio.
        int Pos1, Pos2;
        int i;

        numLetras = 1;
        FontHeight = sFuente.Height / 2;

        for (i = 0; i < sFuente.Width; i++)
        {
            if (sFuente.Contenido[i] == 0xFFFF0000)
            {
                numLetras++;
            }
        }

        Letras = new Sprite[numLetras];
        Pos1 = 0;
        Pos2 = 1;

        for (i = 0; i < numLetras; i++)
        {
            while (Pos2 < sFuente.Width && sFuente.Contenido[Pos2] != 0xFFFF0000)
            {
                Pos2++;
            }
            Letras[i] = new Sprite(sFuente, Pos1, 0, Pos2 - Pos1, FontHeight);
            Letras[i].setAlpha(new Sprite(sFuente, Pos1, FontHeight, Pos2 - Pos1, FontHeight), true);
            // A ratio of exactly 1 keeps the cut glyph without a scaling pass.
            if (Ratio != 1)
            {
                Letras[i] = Letras[i].Scale(Ratio);
            }
            Letras[i].m_bGlobalGraphic = true;
            Letras[i].m_bIsPersistant = true;
            Letras[i].m_bFreeContenido = false;
            Letras[i].strName = "Fuente";
            Pos1 = Pos2 + 1;
            Pos2 = Pos1 + 1;
        }
        // Compound assignment truncates, e.g. height 20 at Ratio 1.5 gives 30 and height 21 at
        // Ratio 0.5 gives 10.
        FontHeight *= Ratio;
        // After this constructor returns, the source sheet has been freed.
        sFuente.free();
        System.gc();
    }
//*************************************************************************
    char[] m_tempNumbers = new char[16];
    /**
     * Returns the number of decimal digits minus one, e.g. 0 for 0 to 9 and 2 for 345; zero and
     * negative values give 0.
     */
    public int iExp(int iValue)
    {
        int e = 0;

        while (iValue > 0)
        {
            iValue /= 10;
            if (iValue != 0)
            {
                e++;
            }
        }
        return e;
    }
//*************************************************************************
    public void drawDirectlyScaled(Sprite sCanvas, int iNumber, int x, int y, double scale, boolean bCenterX, boolean bCenterY)
    {
        int t = 0;

        // A leading minus takes slot 0 and shifts the digits one place right.
        if (iNumber < 0)
        {
            m_tempNumbers[0] = '-';
            iNumber = -iNumber;
            t++;
        }
        int p = iExp(iNumber);
        if (t > 0)
        {
            p++;
            t = 0;
        }
        // Digits are written from the least significant one backwards from slot p. Example: -45
        // gives p = 2, then '5' goes into slot 2 and '4' into slot 1, so the buffer reads "-45"
        // and the terminator lands in slot 3.
        while (iNumber >= 0)
        {
            char iValue = (char) (iNumber % 10);
            m_tempNumbers[p - t] = (char) (iValue + '0');
            iNumber /= 10;
            t++;
            // Breaking here rather than in the loop test lets an input of 0 still write one '0'
            // digit.
            if (iNumber == 0)
            {
                break;
            }
        }
        p++;
        // The zero char stops drawing before any leftover buffer contents.
        m_tempNumbers[p] = 0;

        drawDirectlyScaled(sCanvas, m_tempNumbers, x, y, scale, bCenterX, bCenterY);
    }
//*************************************************************************
    public void drawDirectlyScaled(Sprite sCanvas, String sTexto, int x, int y, double scale, boolean bCenterX, boolean bCenterY)
    {
        if (sTexto != null)
        {
            drawDirectlyScaled(sCanvas, sTexto.toCharArray(), x, y, scale, bCenterX, bCenterY);
        }
    }
//*************************************************************************
    public void drawDirectlyScaled(Sprite sCanvas, char[] cTexto, int x, int y, double scale, boolean bCenterX, boolean bCenterY)
    {
        // Nothing is drawn without a canvas.
        if (sCanvas != null)
        {
            int i, w = 0;
            int h_2 = 0, w_2 = 0;
            // Centering sums the unscaled glyph widths up to the first zero char, halves them and
            // then scales the half.
            if (bCenterX)
            {
                w = 0;
                for (i = 0; i < cTexto.length; i++)
                {
                    // A zero char ends the text; setting i to the length exits the loop.
                    if (cTexto[i] == 0)
                    {
                        i = cTexto.length;
                    }
                    else if (cTexto[i] >= BASE && (cTexto[i] - BASE) < numLetras)
                    {
                        w += Letras[cTexto[i] - BASE].Width;
                    }
                }
                w_2 = (int) ((w / 2) * scale);
            }
            if (bCenterY)
            {
                h_2 = (int) ((FontHeight / 2) * scale);
            }
            // Characters below BASE or beyond the last glyph are skipped without advancing x.
            for (i = 0; i < cTexto.length; i++)
            {
                if (cTexto[i] == 0)
                {
                    i = cTexto.length;
                }
                else if (cTexto[i] >= BASE && (cTexto[i] - BASE) < numLetras)
                {
                    sCanvas.SobreImprimir(Letras[cTexto[i] - BASE], x - w_2, y - h_2, scale);
                    // x is an int, so each advance is truncated, e.g. width 7 at scale 1.5 moves
                    // from 100 to 110.
                    x += Letras[cTexto[i] - BASE].Width * scale;
                }
            }
        }
    }
//*************************************************************************
    public void drawDirectly(Sprite sCanvas, int iNumber, int x, int y, boolean bCenterX)
    {
        // Unscaled and never vertically centered.
        drawDirectlyScaled(sCanvas, iNumber, x, y, 1, bCenterX, false);
    }
//*************************************************************************
    public void drawDirectly(Sprite sCanvas, String sTexto, int x, int y, boolean bCenterX)
    {
        drawDirectlyScaled(sCanvas, sTexto, x, y, 1, bCenterX, false);
    }
//*************************************************************************
    public Sprite CrearCartel(String sTexto)
    {
        // Width is the sum of the drawable glyph widths; unmapped characters add nothing.
        char[] cTexto = sTexto.toCharArray();
        
        int i;
        int CartelWidth = 0;
        for (i = 0; i < cTexto.length; i++)
        {
            if (cTexto[i] >= BASE && (cTexto[i] - BASE) < numLetras)
            {
                CartelWidth += Letras[cTexto[i] - BASE].Width;
            }
        }
        
        // Only the first ten characters name the sprite.
        String s = (sTexto != null && sTexto.length() > 10 ?
            sTexto.substring(0, 10) : sTexto);
        
        Sprite Cartel = new Sprite(s,CartelWidth,FontHeight);
        // Acceleration is off while the glyphs are composited and is switched back on before
        // returning.
        Cartel.m_bUseAcceleration = false;
        int OffSetX = 0;
        for (i = 0; i < cTexto.length; i++)
        {
            if (cTexto[i] >= BASE && (cTexto[i] - BASE) < numLetras)
            {
                Cartel.Poner(Letras[cTexto[i] - BASE], OffSetX, 0);
                OffSetX += Letras[cTexto[i] - BASE].Width;
            }
        }
        Cartel.m_bUseAcceleration = true;
        // The banner is returned non-persistent.
        Cartel.m_bIsPersistant = false;
        return Cartel;
    }
}
