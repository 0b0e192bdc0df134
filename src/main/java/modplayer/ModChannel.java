/*
 * Groups per-channel state as package-private fields with no methods, so other code in the package
 * reads and writes them directly.
 */
package modplayer;

class ModChannel
{

    byte[]          sampleData;
    int             basePeriod;
    /**
     * Allocated with three entries in each instance.
     */
    int[] arpeggioPeriods = new int[3];
    int             arpeggioIndex;
    int             vibratoPos;
	int             period;
    int targetPeriod;
    int
                    effectFlags,vibratoDepth,portaUpSpeed,volumeSlide,vibratoSpeed,portaDownSpeed,portaSpeed,
                    minPeriod, maxPeriod, clockPeriod, loopLength, loopStart, sampleLength, step, sampleOffset,
                    lastOffsetParam, sampleFraction, volume;

    byte          reservedByte;
    /**
     * Only unit starts nonzero, at 1; the other int fields default to 0.
     */
    int reserved,spare,extra,unit = 1,scratch,padding;

}
