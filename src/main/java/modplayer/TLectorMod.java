/*
 * Reads a MOD module from a buffered stream into the fields of this object. It first peeks at the
 * header to get the signature and the channel count, then reads the sample headers, the order
 * table, the patterns and the sample data in that order, as they appear in the file. Every sample
 * starts as an empty padded buffer, so a truncated file leaves valid objects.
 */
package modplayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Lector de modulos MOD (ProTracker / Soundtracker).
 * Con firma en el byte 1080 (M.K., FLT4, 6CHN, 8CHN, FLT8, xxCH...) el modulo tiene 31 samples,
 * sin firma es un modulo antiguo de 15 samples y 4 pistas.
 * Si el fichero esta truncado se conserva lo leido y el resto queda a cero.
 */
public class TLectorMod
{
    static final int MAX_SAMPLES = 31;

    static final int ORDER_SIZE = 128;

    /**
     * 20 bytes of title plus 31 headers of 30 bytes, plus 2 bytes, plus the 128 orders makes 1080.
     */
    static final int SIGNATURE_OFFSET = 1080;

    // bytes de mas al final de cada sample: el mezclador interpola con data[offset + 1]
    static final int PADDING = 8;

    TInstrumento[]  Samples = new TInstrumento[MAX_SAMPLES];
    int             Pistas = 4;
    int             songLength;
    int             restartPosition;
    int[]           patternOrder = new int[ORDER_SIZE];
    /**
     * each pattern is 64 rows by 4 bytes per channel.
     */
    byte[][]        patterns;

    public TLectorMod(BufferedInputStream in) throws IOException
    {
        int numSamples = MAX_SAMPLES;

        // mira la firma sin consumirla
        byte[] cabecera = new byte[SIGNATURE_OFFSET + 4];
        int leidos = 0, n = 0;

        // the mark limit equals the buffer size, so reset always goes back to the start of the
        // module.
        in.mark(cabecera.length);
        while (leidos < cabecera.length && (n = in.read(cabecera, leidos, cabecera.length - leidos)) > 0)
            leidos += n;
        in.reset();

        // a file shorter than 1084 bytes has no signature and is read as a 15-sample module.
        if (leidos == cabecera.length)
            Pistas = DamePistas(new String(cabecera, SIGNATURE_OFFSET, 4, StandardCharsets.ISO_8859_1));
        else
            Pistas = 0;

        if (Pistas == 0)
        {
            Pistas = 4;
            numSamples = 15;
        }

        // all 31 slots are filled, even with 15 samples, so any index in a pattern finds a sample.
        for (int i = 0; i < MAX_SAMPLES; i++)
        {
            Samples[i] = new TInstrumento();
            Samples[i].SampleName = "";
            Samples[i].data = new byte[PADDING];
        }

        // a placeholder in case the file ends before the order table.
        patterns = new byte[1][64 * 4 * Pistas];

        DataInputStream Fuente = new DataInputStream(in);

        try
        {
            byte[] nombre = new byte[22];

            Fuente.readFully(nombre, 0, 20);    // titulo

            for (int i = 0; i < numSamples; i++)
            {
                TInstrumento pSamp = Samples[i];

                Fuente.readFully(nombre);
                pSamp.SampleName = DameNombre(nombre);
                // lengths are stored in 16-bit words, so 0x1000 becomes 8192 bytes.
                pSamp.length = Fuente.readUnsignedShort() * 2;
                pSamp.data = new byte[pSamp.length + PADDING];
                // finetune is a 4-bit signed value; shifting it into the top nibble and back keeps
                // the sign, for example 0x0F gives 0xF0, then -16, then -1.
                pSamp.scaledFineTune = (byte) (Fuente.readUnsignedByte() << 4);
                pSamp.finetune = pSamp.scaledFineTune >> 4;
                pSamp.volume = Math.min(Fuente.readUnsignedByte(), 64);
                // loop start and loop length are clamped so loopEnd never passes length.
                pSamp.loopStart = Math.min(Fuente.readUnsignedShort() * 2, pSamp.length);
                pSamp.loopLength = Math.min(Fuente.readUnsignedShort() * 2, pSamp.length - pSamp.loopStart);
                pSamp.loopEnd = pSamp.loopStart + pSamp.loopLength;
            }

            songLength = Math.min(Fuente.readUnsignedByte(), ORDER_SIZE);
            restartPosition = Fuente.readUnsignedByte();

            byte[] orden = new byte[ORDER_SIZE];
            Fuente.readFully(orden);

            int numPatterns = 0;
            // all 128 entries are counted, not just songLength, because unused entries can point
            // to patterns that are stored.
            for (int i = 0; i < ORDER_SIZE; i++)
            {
                patternOrder[i] = orden[i] & 0xff;
                numPatterns = Math.max(numPatterns, patternOrder[i] + 1);
            }
            patterns = new byte[numPatterns][64 * 4 * Pistas];

            // only 31-sample modules store the 4-byte signature between the orders and the
            // patterns.
            if (numSamples == MAX_SAMPLES)
                Fuente.readFully(orden, 0, 4);  // firma

            for (int p = 0; p < numPatterns; p++)
                Fuente.readFully(patterns[p]);

            for (int i = 0; i < numSamples; i++)
            {
                TInstrumento pSamp = Samples[i];

                Fuente.readFully(pSamp.data, 0, pSamp.length);

                // el bucle sigue en el relleno para que la interpolacion no salte
                if (pSamp.loopLength > 2)
                    System.arraycopy(pSamp.data, pSamp.loopStart, pSamp.data, pSamp.length,
                        Math.min(PADDING, pSamp.loopLength));
            }
        }
        catch (EOFException e)
        {
            System.out.println("LectorMod>>Modulo truncado, se conserva lo leido");
        }
        finally
        {
            // closing the DataInputStream also closes the stream it received.
            Fuente.close();
        }
    }

    /**
     * for example "6CHN" gives 6 and "12CH" gives 12; 0 means an old module with no signature.
     */
    static int DamePistas(String firma)
    {
        char c0 = firma.charAt(0), c1 = firma.charAt(1);

        if (firma.equals("M.K.") || firma.equals("M!K!") || firma.equals("M&K!") || firma.equals("FLT4"))
            return 4;

        if (firma.equals("FLT8"))
            return 8;

        if (firma.endsWith("CHN") && Character.isDigit(c0))
            return c0 - '0';

        if (firma.endsWith("CH") && Character.isDigit(c0) && Character.isDigit(c1))
            return (c0 - '0') * 10 + (c1 - '0');

        return 0;
    }

    /**
     * the name ends at the first zero byte or at the end of the buffer.
     */
    static String DameNombre(byte[] nombre)
    {
        int len = 0;

        while (len < nombre.length && nombre[len] != 0)
            len++;

        return new String(nombre, 0, len, StandardCharsets.ISO_8859_1);
    }
}
