/*
 * Holds a static byte lookup table that the constructor fills, plus three static helpers that
 * index it. buildTables writes runs of equal bytes: first counting down from 0xff with run lengths
 * doubling from 1 to 128, then counting up from 0 with run lengths halving from 128 to 1; each
 * listed value gets one extra entry.
 */
package modplayer;

/**
 * Convert 16-bit linear signed input values to 8-bit mu-law (CCITT-0/G.711)
 * output values using a lookup table.
 */

public final class TUlaw
{
    public static byte[] Buffer  = new byte[8194];

    /**
     * Every instance rebuilds the shared table, writing the same bytes starting from offset 0.
     */
    TUlaw() {buildTables();}

    public final static byte lookupByte (byte SByte)
    {
        // Multiplies the unsigned byte by 32 and adds 15, so 0x10 reads entry 527.
        return(Buffer[((SByte &0xff) << 5) + 15]);
    }

    public final static byte Divide8(int value)
    {
        // value >> 3 has to lie within 0..8193, because no masking is applied here.
        return(Buffer[value>>3]);
    }


    public final static byte encodeSample(int value)
    {
        System.out.println(" UTF2 " + value);

        // Inside the open range -32768..32768 the index is value >> 3 masked to 13 bits, so
        // 0..32767 maps to 0..4095 and negatives map to 4096..8191 (-8 gives 8191); any other
        // value returns 0x80 when positive and 0 otherwise.
        return( (value > Short.MIN_VALUE &&  value < 32768) ?  Buffer[value>>3 & 8191] : ((value > 0 ? (byte) 128 : (byte) 0)));
    }


  public void buildTables()
  {
    int i, x;
    int off = 0;
    // Starts at -1 and counts down; the outer loop ends when count wraps from -128 to 127.
    byte count = (byte) (0xff);

    for (x = 1;
         count < 0;
         x *= 2) {
      for (i = 1;
           i <= 16;
           i++) {
        for (int t = x;
             t > 0;
             t--)
          Buffer[off++] = count;
        // some values get one extra entry
        if ( (count == (byte) 0xc3 || count == (byte) 0xb2 ||
              count == (byte) 0xa9 ||
              count == (byte) 0xa2 || count == (byte) 0x9d ||
              count == (byte) 0x99 ||
              count == (byte) 0x95 || count == (byte) 0x91 ||
              count == (byte) 0x8f ||
              count == (byte) 0x8d || count == (byte) 0x8b ||
              count == (byte) 0x89 ||
              count == (byte) 0x87 || count == (byte) 0x85 ||
              count == (byte) 0x83 ||
              count == (byte) 0x81)) {
          Buffer[off++] = count;
        } // if
        count--;
      } // for
    }
    // The second half counts up from 0 and ends when count wraps from 127 to -128.
    count = 0;
    for (x = 128;
         count >= 0;
         x /= 2) {
      for (i = 1;
           i <= 16;
           i++) {
        for (int t = x;
             t > 0;
             t--)
          Buffer[off++] = count;
        // some values get one extra entry
        if ( (count == (byte) 1 || count == (byte) 3 ||
              count == (byte) 0x05 ||
              count == (byte) 0x07 || count == (byte) 0x08 ||
              count == (byte) 0x3d ||
              count == (byte) 0x0a || count == (byte) 0x0c ||
              count == (byte) 0x0e ||
              count == (byte) 0x11 || count == (byte) 0x14 ||
              count == (byte) 0x68 ||
              count == (byte) 0x18 || count == (byte) 0x1c ||
              count == (byte) 0x20 ||
              count == (byte) 0x27 || count == (byte) 0x2f)) {
          Buffer[off++] = count;
        } // if
        count++;
      } // for
    }
  }



}
