/*
 * Plays a tracker module on its own thread and renders it tick by tick into a mono 16-bit
 * streaming AudioTrack. PlayBack drives the loop. Once per row, processTick picks the pattern from
 * the order list and readRow decodes one four-byte cell per channel into ModChannel state. On the
 * other ticks, updateEffects advances slides, vibrato and arpeggio. Each tick, mixChannel
 * resamples every channel into a shared int buffer at SampleRate times Channels, and the result is
 * averaged down to SampleRate and written to the track. start, stop, pause and resume reach the
 * thread only through the volatile m_bEnd and m_bPaused flags and the static track.
 */
package modplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.VallaLio.TaterMenu;

import java.io.IOException;

public class TModPlayer implements Runnable
{

    /**
     * Effect bits kept in ModChannel.effectFlags; readRow clears them each row and updateEffects
     * applies the ones that are set.
     */
    static final int FLAG_VOLUME_SLIDE = 1;

    static final int FLAG_PORTA_UP = 2;

    static final int FLAG_PORTA_DOWN = 4;

    static final int FLAG_VIBRATO = 8;

    static final int FLAG_ARPEGGIO = 16;

    static final int FLAG_TONE_PORTA = 32;

    static final int FLAG_SAMPLE_END = 64;

    /**
     * Bit of vibratoPos that selects the negative half of the vibrato wave.
     */
    static final int SIGN_BIT = 128;

    static final int BUFFER_CHUNK = 2048;

    static final int DEFAULT_SPEED = 6;

    static final int DEFAULT_TEMPO = 125;

    static final int PERIOD_LIMIT = 8448;

    static final int PERCENT_SCALE = 100;

    /**
     * Largest effect 15 parameter that is taken as a speed in ticks per row; larger values set the
     * tempo.
     */
    static final int MAX_SPEED_CMD = 32;

    /**
     * Called once with ModFinished when playback ends because the song finished; stop clears it,
     * so stopping the player does not report completion.
     */
    public static ModCallback myCallback = null;

    /**
     * Shared by every instance: each constructor replaces it, and stop releases it and sets it to
     * null, after which run returns without playing.
     */
    public static AudioTrack   track = null;

    byte[]          moduleData;
    public boolean  playing;
    public boolean  loopSong;
    /**
     * Ticks per row; a new row is read each time tickCounter counts down from this value to zero.
     */
    int             speed;
    int             tickCounter;
    /**
     * Row about to be read in the current pattern; 64 or more makes processTick load the next
     * pattern.
     */
    int             rowCounter;
    /**
     * Row the next pattern starts at; a pattern break sets it and processTick resets it to zero
     * once it is used.
     */
    int             nextRowCounter;
    /**
     * Byte position of the next cell in patternData, advanced by four bytes per channel.
     */
    int             dataOffset;
    /**
     * Right shift applied to channel gain so that more channels can be summed without leaving the
     * 16-bit range.
     */
    int             mixShift;
    /**
     * Length of the mix buffers and the rate that sample steps are computed for: SampleRate times
     * Channels, which is 32000 with the defaults.
     */
    int             bufferLength;
    /**
     * Master gain in 1/256 units; 256 leaves channel volume unchanged because mixChannel shifts it
     * right by eight.
     */
    public int      volumeScale;
    int             defaultSpeed;
    int             defaultTempo;
    int             tempo;
    byte[]          patternData;
    ModChannel[]    channels;
    int[]           workBuffer;

    /**
     * Created by run; PlayBack writes audio only while this is non-null.
     */
    public TBufferEntrada          BufferDeEntrada;


    /**
     * Volatile so the loop sees the request from stop; processTick also sets it when the song
     * ends.
     */
    public volatile boolean  m_bEnd;
    /**
     * Polled by PlayBack; while it is set, no ticks advance.
     */
    volatile boolean         m_bPaused;
    /**
     * Set only when the song reached its end, as opposed to being stopped.
     */
    public boolean  m_bMusicFinished = false;
    /**
     * Set when PlayBack exits or when the track could not be created.
     */
    boolean         m_bFinished = false;

    /**
     * Mix slots produced per tick, interleaved over Channels; with the defaults and tempo 125 this
     * is 16000 / 50 * 2 = 640, which gives 320 output samples.
     */
    int             m_BufferSize;
    public int            SampleRate;
    public int            BufferSize;
    /**
     * Number of channels in the module, copied from the reader by initPlayback.
     */
    int             m_Pistas;
    /**
     * Mixing runs at Channels times SampleRate and is then averaged back down, since the track is
     * opened as mono.
     */
    public int            Channels;
    /**
     * Order-list position; processTick increments it after loading a pattern, so it then points at
     * the following entry.
     */
    int             Patron;

    TUlaw           m_TUlaw;
    TLectorMod      ModLector;
    Thread          MiThread;

	/**
	 * Sets the defaults the mixer depends on, then opens and starts the streaming track at
	 * SampleRate; if creating the track throws, m_bFinished is set so that TPlayer.isRunning
	 * reports false.
	 */
	public TModPlayer(TLectorMod l)
    {
        super();
        m_bFinished = false;

        this.volumeScale = 256;

        this.loopSong = false;

        this.SampleRate = 16000;
        this.BufferSize = 8192;
        this.Channels = 2;

        this.m_TUlaw = new TUlaw();

		ModLector = l;

        this.defaultSpeed = DEFAULT_SPEED;
        this.defaultTempo = DEFAULT_TEMPO;

        // The smallest buffer the platform accepts for this format is used as the track buffer.
        int minBufS = AudioTrack.getMinBufferSize(SampleRate,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT);

        try
        {
        	track = new AudioTrack(AudioManager.STREAM_MUSIC, this.SampleRate,
	                         AudioFormat.CHANNEL_OUT_MONO,
                             AudioFormat.ENCODING_PCM_16BIT,
                             minBufS,
                             AudioTrack.MODE_STREAM);

        	track.play();
        }
        catch(Exception ex)
            {
                System.out.println(" Not supported! ");
                m_bFinished = true;
            }
    }

    /**
     * Creates the playback thread only when none exists, so repeated calls do nothing; m_bEnd is
     * cleared first so the loop does not exit at once.
     */
    public synchronized void start()
    {
		if (MiThread == null)
		{
			m_bEnd = false;
			MiThread = new Thread(this);
			MiThread.setName("ModPlayer");
			MiThread.setPriority(Thread.NORM_PRIORITY + 2);
			MiThread.start();
		}

    }

    /**
     * Signals the loop through m_bEnd and waits for the thread to exit before releasing the track,
     * so writes do not overlap the release; an interrupted wait is ignored. A later start creates
     * a new thread, but run returns at once because track is null.
     */
    public synchronized void stop()
    {

        myCallback = null;
        m_bEnd = true;

        if(MiThread != null)
        	{
        		try
        		{
        			 MiThread.join();
        		}
        		catch(InterruptedException e)
        		{

            	}
            	MiThread = null;
            }

        if(track != null)
        	{
        		track.stop();
        		track.release();
        		track = null;
        	}
    }

    /**
     * Only sets the flag; PlayBack checks it every 8 ms, so the pause takes effect after the tick
     * in progress has been written.
     */
    public synchronized void pause()
    {
		if (MiThread != null)
		{
			m_bPaused = true;
		}
    }


    /**
     * Clears the pause flag; the loop picks this up within one 8 ms sleep.
     */
    public synchronized void resume()
    {
		if (MiThread != null)
		{
			m_bPaused = false;
		}
    }

    /**
     * Returns Patron, which after a pattern has loaded is the order position following the one
     * playing.
     */
    public int obtPatron()
    {
        return(Patron);
    }



    void HeaderWrite()
    {
    }


    /**
     * Thread body: creates the input buffer, returns early when no track exists, and stops the
     * track when PlayBack returns or throws.
     */
    public void run()
    {
        try {
            BufferDeEntrada = new TBufferEntrada(BufferSize);
            BufferDeEntrada.active = true;

            if(track == null) {
                return;
            }
            // 执行音频播放的相关操作
            PlayBack();
        } catch(Exception e) {
            // 异常处理
            e.printStackTrace();
        } finally {
            if(track != null) {
                track.stop();
            }
        }
    }


    /**
     * Applies one tick of every effect flagged for the channel, between row ticks. Each period
     * change ends by recomputing step as clockPeriod / period, so a larger period gives a smaller
     * step and a lower pitch.
     */
    final void updateEffects(ModChannel channel)
    {

        // A zero minPeriod would let the clamps below bring the period to 0 and divide by zero.
        if (channel.minPeriod == 0)
            channel.minPeriod = 1;

        if ((channel.effectFlags & FLAG_VOLUME_SLIDE) != 0)
            {
                // volumeSlide is signed, so one flag handles both directions; the result stays
                // within 0..64 so that it can index volumeTable.
                channel.volume += channel.volumeSlide;

                if (channel.volume < 0)
                    channel.volume = 0;

                if (channel.volume > 64)
                    channel.volume = 64;
            }

        if ((channel.effectFlags & FLAG_PORTA_UP) != 0)
            {

                // Set by effect 2: the period grows by portaUpSpeed each tick and is capped at
                // maxPeriod.
                if ((channel.period += channel.portaUpSpeed) > channel.maxPeriod)
                    channel.period = channel.maxPeriod;

                channel.step = channel.clockPeriod / channel.period;
            }

        if ((channel.effectFlags & FLAG_PORTA_DOWN) != 0)
            {

                // Set by effect 1: the period shrinks each tick and stops at minPeriod.
                if ((channel.period -= channel.portaDownSpeed) < channel.minPeriod)
                    channel.period = channel.minPeriod;

                channel.step = channel.clockPeriod / channel.period;
            }

        if ((channel.effectFlags & FLAG_TONE_PORTA) != 0)
            {
                // Moves toward targetPeriod from either side and lands on it rather than
                // overshooting; once the two are equal, nothing changes.
                if (channel.targetPeriod < channel.period)
                    {
                        if ((channel.period -= channel.portaSpeed) < channel.targetPeriod)
                            channel.period = channel.targetPeriod;
                    }
                else if (channel.targetPeriod > channel.period)
                    {
                        if ((channel.period += channel.portaSpeed) > channel.targetPeriod)
                            channel.period = channel.targetPeriod;
                    }

                channel.step = channel.clockPeriod / channel.period;
            }

        if ((channel.effectFlags & FLAG_VIBRATO) != 0)
            {
                // Each tick moves the wave index by vibratoSpeed, because pos moves by speed*4 and
                // the index reads bits 2..6. The 32-entry sineTable is a half wave and bit 7 flips
                // the sign, so a full cycle is 64 index steps.
                channel.vibratoPos += channel.vibratoSpeed << 2;
				int index = (channel.vibratoPos >> 2) & 0x1f;
                int period = sineTable[index];

                // Depth scales the sine: with depth 15 at the peak, the offset is 255 * 15 >> 7 =
                // 29 period units.
                period = (period * channel.vibratoDepth) >> 7;

                if ((channel.vibratoPos & SIGN_BIT) != 0)
                    period = - period;

                // The offset affects only step; channel.period is left unchanged, so the pitch
                // returns when the vibrato stops.
                period += channel.period;

                if (period < channel.minPeriod)
                    period = channel.minPeriod;

                if (period > channel.maxPeriod)
                    period = channel.maxPeriod;

                channel.step = channel.clockPeriod / period;
            }

        if ((channel.effectFlags & FLAG_ARPEGGIO) != 0)
            {
                // Cycles through the three periods set by readRow, one per tick.
                channel.step = channel.clockPeriod / channel.arpeggioPeriods[channel.arpeggioIndex];
                channel.arpeggioIndex ++;

                if (channel.arpeggioIndex >= 3)
                    channel.arpeggioIndex = 0;
            }
    }


    /**
     * Decodes one four-byte cell for a channel, applies its sample, note and row-time effects, and
     * returns the offset of the next cell.
     */
    final int readRow(ModChannel channel, byte[] patternData, int dataOffset)
    {
        int period, sampleNumber, effect, param;

        // The sample number takes its high nibble from byte 0 and its low nibble from byte 2; the
        // period is the low nibble of byte 0 followed by byte 1. For example, bytes 0x11 0xAC 0x30
        // 0x05 give sample 0x13 and period 0x1AC = 428.
        sampleNumber = (patternData[dataOffset] & 0xf0) | ((patternData[dataOffset + 2] & 0xf0) >> 4);
        period = ((patternData[dataOffset++] & 0xf) << 8);
        period |= patternData[dataOffset++] & 0xff;
        effect = patternData[dataOffset++] & 0xf;
        // the parameter byte stays signed
        param = patternData[dataOffset++];
        // Effects last one row: the flags are cleared here and set again only by the effect in
        // this cell.
        channel.effectFlags = 0;
        if (sampleNumber != 0)
		{
            // Sample numbers are 1-based into the reader's sample array; zero keeps the channel's
            // current sample.
            TInstrumento pSamp = ModLector.Samples[sampleNumber - 1];
            channel.volume = pSamp.volume;
            channel.sampleLength = pSamp.length;
            channel.loopStart = pSamp.loopStart;
            channel.loopLength = pSamp.loopLength;
            channel.clockPeriod = pSamp.clockPeriod;
            channel.sampleData = pSamp.data;
            channel.minPeriod = pSamp.minPeriod;
            channel.maxPeriod = pSamp.maxPeriod;
        }

        if (period != 0)
            {
                channel.targetPeriod = period;

                // Effects 3 and 5 slide to the note instead of retriggering it, so only
                // targetPeriod is set; any other note restarts the sample at offset 0.
                if (effect != 3 && effect != 5)
                    {
                        channel.period = period;
                        channel.basePeriod = period;
                        channel.step = channel.clockPeriod / period;
                        channel.sampleOffset = 0;
                    }
            }
        // Effect 0 with parameter 0 means no effect.
        if (effect == 0 && param == 0)
            return dataOffset;

        switch(effect)
		{
			case 0: // arpeggio
				// Finds the first table entry at or below the current period, starting at index 12
				// (856) and stopping at 48, then takes the entries that the two parameter nibbles
				// point further on. Period 428 with param 0x37 gives index 24 and the periods 428,
				// 286 (index 31) and 360 (index 27). Index 48 plus 15 stays inside the table.
				int index = 12;
				int actualPeriod = channel.period;

				while (index < 48 && actualPeriod < periodTable[index])
					index++;

				channel.arpeggioPeriods[0] = periodTable[index];
				channel.arpeggioPeriods[1] = periodTable[index + (param & 0xf)];
				channel.arpeggioPeriods[2] = periodTable[index + (
				((param & 0xf0) >> 4))];
				channel.arpeggioIndex = 0;
				channel.effectFlags |= FLAG_ARPEGGIO;

				break;

			case 3: // porta to note

				// A zero parameter reuses the previous speed; & 0xff removes the sign of the byte.
				if (param != 0)
					channel.portaSpeed = param & 0xff;

				channel.effectFlags |= FLAG_TONE_PORTA;

				break;

			// Effects 5 and 6 fall through into 10: effect 5 adds tone porta, effect 6 adds
			// vibrato, and all three set the volume slide.
			case 5: // volume slide + porta
				channel.effectFlags |=
				FLAG_TONE_PORTA;

			case 6: // volume slide + vibrato

				if (effect == 6)
					channel.effectFlags |= FLAG_VIBRATO;

			case 10: // Volume slide
				// The high nibble slides up and the low nibble slides down: 0x30 gives +3 and 0x04
				// gives -4 per tick.
				channel.volumeSlide = ((param & 0xf0) >> 4) - (param & 0xf);
				channel.effectFlags |=
				FLAG_VOLUME_SLIDE;

				break;

			case 2: // Porta up
				channel.effectFlags |= FLAG_PORTA_UP;

				if (param != 0)
					channel.portaUpSpeed = param & 0xff;

				break;

			case 1: // Porta down
				channel.effectFlags |= FLAG_PORTA_DOWN;

				if (param != 0)
					channel.portaDownSpeed = param & 0xff;

				break;

			case 12: // set volume

				// A parameter byte of 0x80 or more is negative here, so it is clamped to 64 just
				// like anything over 64.
				if (param >  64 || param < 0)
				{
					channel.volume = 64;
				} else {
					channel.volume = param;
				}
				break;


			case 14:

				// Only sub-commands 1 and 2 are handled; each changes the period once, on the row
				// tick, by the low nibble.
				switch(param & 0xf0)
				{
					case 0x10: // fine porta up
						channel.period -= param & 0x0f;

						if (channel.period < channel.minPeriod)
							channel.period = channel.minPeriod;

						channel.step = channel.clockPeriod / channel.period;

						break;


					case 0x20: // fine porta down
						channel.period += param & 0x0f;

						if (channel.period > channel.maxPeriod)
							channel.period = channel.maxPeriod;

						channel.step = channel.clockPeriod / channel.period;
						break;

				}

				break;
			case 15: // set speed | tempo

				// Zero is ignored. Values up to 32 set ticks per row and restart the count; larger
				// values set the tempo and resize the tick. For example, param 125 gives (125 *
				// 103) >> 8 = 50, so 16000 / 50 * 2 = 640 slots, the same result as initPlayback.
				if (param != 0)
				{
					param &= 0xff;

					if (param <= MAX_SPEED_CMD)
					{
						speed = param;
						tickCounter = speed;
					}
					else
					{
						tempo = param;
						m_BufferSize = SampleRate / ((param * 103) >> 8) *
						Channels;
					}
				}

				break;
			case 8: // pause playback

				try
				{
					// Blocks the playback thread; with BufferSize 8192 this is 1000 ms, and
					// integer division makes it 0 for any smaller BufferSize.
					Thread.sleep(BufferSize / 8192 * 1000);
				}
				catch (InterruptedException e)
				{
				}

				break;
			case 9: // Sample offset

				// Zero reuses the last offset; the parameter counts 256-byte steps, so 0x10 starts
				// at byte 4096.
				if (param == 0)
					param = channel.lastOffsetParam;

				channel.lastOffsetParam = param;
				channel.sampleOffset = (param & 255) << 8;

				break;


			case 4: // Vibrato

				if ((param & 0x0f) != 0)
					channel.vibratoDepth = param & 0x0f;

				if ((param & 0xf0) != 0)
					channel.vibratoSpeed = (param & 0xf0) >> 4;

				// A new note restarts the wave; an effect with no note keeps its phase.
				if (period != 0)
					channel.vibratoPos = 0;

				channel.effectFlags |= FLAG_VIBRATO;

				break;


			case 13: // Pattern break
				// The parameter is read as two decimal digits, so 0x12 resumes at row 12 of the
				// next pattern; setting rowCounter to 64 makes the next row tick load that
				// pattern.
				nextRowCounter = (param & 0xf0) >> 4;
				nextRowCounter = (nextRowCounter * 10) + (param & 0xf);
				rowCounter = 64;
				break;

			case 11: // Pattern jump

				// Jumps are honoured only when looping, so a non-looping song plays the order list
				// straight through.
				if (loopSong)
				{
					Patron = param & 0xff;
					rowCounter = 64;

					break;
				}
				break;
		}

        return dataOffset;
    }


    /**
     * Resets song position, timing and channels and derives each sample's clockPeriod for the mix
     * rate; it has to run before any row is read, because readRow copies clockPeriod from the
     * samples.
     */
    final void initPlayback()
    {
        bufferLength = SampleRate * Channels;

        Patron = 0;speed = defaultSpeed;
        tickCounter = speed;
        tempo = defaultTempo;
        rowCounter = 64;
        nextRowCounter = 0;
        // (125 * 24) / 60 gives 50 ticks per second, so each tick is 16000 / 50 * 2 = 640 slots.
        m_BufferSize = SampleRate / ((tempo * 24) / 60) * Channels;
        m_Pistas = ModLector.Pistas;

        channels = new ModChannel [m_Pistas];

        int index = 0;

        while (index < channels.length)
		    channels[index ++] = new ModChannel();


        int i = 0;

        while (i < ModLector.Samples.length)
            {
                TInstrumento pSamp = ModLector.Samples[i++];

                // step is a 20.12 fixed-point count of sample bytes per mix slot, so clockPeriod
                // depends on bufferLength. With fine tune 0 and 32000 slots per second it is
                // 462815, and period 428 then gives a step of 462815 / 428 = 1081, about a quarter
                // byte per slot.
                pSamp.clockPeriod = (int) (22748294283264L /
                (bufferLength * (1536 - pSamp.scaledFineTune)));
                // Every sample gets the same bounds, which match periodTable entries 47 and 12.
                pSamp.minPeriod = 113;
                pSamp.maxPeriod = 856;
            }

        // Halves the per-channel gain for 5 to 8 channels and quarters it above 8.
        if (m_Pistas > 8)
            mixShift = 2;
        else if (m_Pistas > 4)
            mixShift = 1;
        else
            mixShift = 0;
    }

    /**
     * Adds samples slots of one channel into mixBuffer starting at SampleIndex, then stores the
     * read position and fraction back in the channel so the next tick continues where this one
     * stopped.
     */
    final void mixChannel(ModChannel channel, int[] mixBuffer, int SampleIndex, int samples)
    {
    	int sampleOffset, interpolationReminder, highReminder, scaledVolume;

        byte[] data = channel.sampleData;
        sampleOffset = channel.sampleOffset;
        // Volume 64 maps to 63, so with volumeScale 256 and four channels the gain is 63; four
        // full-scale bytes then sum to at most 4 * 128 * 63 = 32256 in magnitude, which fits the
        // 16-bit range.
        scaledVolume = (volumeTable[channel.volume] *
            volumeScale) >> (mixShift + 8);

        // The position is an offset plus a 12-bit fraction. Each slot adds the step's fraction,
        // carries any overflow into the offset together with the integer part of the step, and
        // masks the fraction back. With step 1081, the offset advances one byte roughly every
        // fourth slot.
        interpolationReminder = channel.sampleFraction;
        int interpolationMult = channel.step & 0xfff;
        highReminder = (channel.step >> 12);

        int byte1, byte2;

        // Loops shorter than three bytes count as no loop: the sample stops at its end and later
        // ticks add nothing.
        if (channel.loopLength < 3)
            {
                if (sampleOffset >= channel.sampleLength)
                    return;

                int index = SampleIndex + samples;

                // Below one byte per slot, the two neighbouring bytes are blended by the fraction;
                // at higher steps the current byte is used alone.
                if (channel.step < 0x1000)
                    while (sampleOffset < channel.sampleLength && SampleIndex < index)
                        {
                            byte1 = data[sampleOffset];
                            byte2 = data[sampleOffset + 1];

                            mixBuffer[SampleIndex++] += ((byte1 *
                            (0x1000 - interpolationReminder) +
                            byte2 * interpolationReminder) * scaledVolume) >> 12;

                            interpolationReminder += interpolationMult;
                            sampleOffset += (interpolationReminder >> 12) +
                            highReminder;
                            interpolationReminder &= 0xfff;
                        }
                else
                    while (sampleOffset < channel.sampleLength && SampleIndex < index)
                        {
                            byte1 = data[sampleOffset];

                            mixBuffer[SampleIndex++] += byte1 * scaledVolume;
                            interpolationReminder += interpolationMult;
                            sampleOffset += (interpolationReminder >> 12) +
                            highReminder;
                            interpolationReminder &= 0xfff;
                        }

                channel.sampleFraction = interpolationReminder;
                channel.sampleOffset = sampleOffset;

                return;
            }

        // Looped samples fill every slot and wrap back by loopLength whenever the offset passes
        // loopEnd.
        int loopEnd = channel.loopStart + channel.loopLength;


        if (channel.step < 0x1000)
            while (samples > 0)
            {
                if (sampleOffset >= loopEnd)
                    sampleOffset -= channel.loopLength;

                byte1 = data[sampleOffset];
                byte2 = data[sampleOffset + 1];

                mixBuffer[SampleIndex++] += ((byte1 *
                (0x1000 - interpolationReminder) +
                byte2 * interpolationReminder) *
                scaledVolume) >> 12;

                interpolationReminder += interpolationMult;
                sampleOffset += (interpolationReminder >> 12) +
                highReminder;
                interpolationReminder &= 0xfff;
                samples --;
            }
        else
            while (samples > 0)
            {
                if (sampleOffset >= loopEnd)
                    sampleOffset -= channel.loopLength;

                byte1 = data[sampleOffset];

                mixBuffer[SampleIndex++] += byte1 * scaledVolume;
                interpolationReminder += interpolationMult;
                sampleOffset += (interpolationReminder >> 12) + highReminder;
                interpolationReminder &= 0xfff;
                samples --;
            }

        channel.sampleFraction = interpolationReminder;
        channel.sampleOffset = sampleOffset;
    }

    /**
     * Row tick: reloads the tick count, loads the next pattern from the order list once the
     * current one is done, then reads one cell per channel.
     */
    final void processTick()
    {
        tickCounter = speed;

        if (rowCounter >= 64)
            {
                // Past the last order position the song restarts at restartPosition; if that is
                // also out of range, playback is flagged as finished while position 0 is still
                // loaded for this tick.
                if (Patron >= ModLector.songLength)
                    {
                        Patron = ModLector.restartPosition;

                        if (Patron >= ModLector.songLength)
                            {
                                Patron = 0;
                                m_bEnd = true;
                                m_bMusicFinished = true;
                            }
                    }

                rowCounter = nextRowCounter;
                nextRowCounter = 0;

                // Order entry 255 ends the song, or restarts it at position 0, row 0 when looping.
                if (ModLector.patternOrder[Patron] == 255)
                    {
                        if (!loopSong)
                        {
                            m_bEnd = true;
                            m_bMusicFinished = true;
                            return;
                        }
                        Patron = 0;
                        rowCounter = 0;
                    }

                this.patternData = ModLector.patterns[ModLector.patternOrder[Patron]];

                // Each row holds four bytes per channel, so row r starts at r * 4 * m_Pistas.
                dataOffset = rowCounter * 4 * m_Pistas;
                Patron ++;
            }

        rowCounter ++;
        int index = 0;

        // Reading the channels in order moves dataOffset through the row one cell at a time.
        while (index < m_Pistas)
        {
            dataOffset = readRow(channels[index], patternData, dataOffset);
            index ++;
        }
    }


    /**
     * Runs until stopped or until the application ends; each pass is one tick and writes
     * m_BufferSize / Channels samples to the track.
     */
    final void PlayBack() throws IOException
    {
        int channelIndex, count, index, index2, index3;

        playing = true;
        initPlayback();

        // Sized for one second at the mix rate, far more than a single tick uses.
        int[] mixBuffer = new int[bufferLength];
        int[] baseBuffer = new int[bufferLength];
        short[] shortData = new short[bufferLength];

        while(!m_bEnd && !TaterMenu.g_bEndApplication)
        {
            if (m_bPaused)
            {
                try {
                    Thread.sleep(8);	// paused: wait for resume() or stop()
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
        	tickCounter --;    // actualiza los efectos, asi como usa los datos de un patron, tick
            // Counting down from speed, only the tick that reaches zero reads a row; the other
            // ticks only advance effects.
            if (tickCounter > 0)
            {
                channelIndex = 0;
                while (channelIndex < m_Pistas)
                {
                    updateEffects(channels[channelIndex ++]);
                }
            }
            else
                processTick();

            // baseBuffer is never written, so this zeroes the slots that the channels are about to
            // add into.
            System.arraycopy(baseBuffer, 0, mixBuffer, 0, m_BufferSize);

            channelIndex = 0;

            while (channelIndex < m_Pistas)
                mixChannel(channels[channelIndex ++], mixBuffer, 0, m_BufferSize);

            count = m_BufferSize;

            if (Channels > 1)
            {
                count = m_BufferSize / Channels;

                index = 0;
                index2 = 0;

                // Averages each pair of slots into one sample and packs the results into the front
                // of mixBuffer; the read index stays at or ahead of the write index, so no slot is
                // overwritten before it is read.
                if (Channels == 2)
                {
                    while (index < count)
                    {
                        mixBuffer[index++] = (mixBuffer[index2] + mixBuffer[index2 + 1]) >> 1;
                        index2 += 2;
                    }
                }
                else
                {
                    // General case: each output sample is the mean of Channels consecutive slots.
                    for (index = 0, index2 = 0; index != count;)
                    {
                        int total = mixBuffer[index2++];

                        for (index3 = 1; index3 < Channels; index3 ++)
                            total += mixBuffer[index2 ++];
                        mixBuffer[index ++] = (total / Channels);
                    }
                }

            }

            /**
             * 确保输入流存在
             */

            if (BufferDeEntrada != null) {

                // 将mixBuffer中的数据转换为short数据格式，并将其存储到shortData数组中
                for (index = 0; index != count; index++) {
                    shortData[index] = (short) mixBuffer[index];
                }

                if(track!=null)
                    track.write(shortData, 0, count);

                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Completion is reported only when the song itself finished, not when it was stopped, and
        // clearing the callback means it fires once.
        if(myCallback != null && this.m_bMusicFinished)
        {
            myCallback.ModFinished();

            myCallback = null;
        }

        m_bFinished = true;

        System.out.println(" END ");

    }


    //                               0   , 1  , 2  , 3  , 4  , 5  , 6  , 7  , 8  , 9 ,   10,   11,   12 ,   13 ,   14 ,   15
    final static int volumeTable[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
    25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
    37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
    49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
    61, 62, 63, 63};

    final static int volumeCurveTable[] = {  0, 0, 1, 2, 2, 3, 3, 4,  5,  6,  7,  8,  9,  10, 12, 14,
    16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46,
    47, 48, 49, 50, 51, 52, 53, 53, 54, 55, 55, 56, 56, 57, 57, 58,
    58, 59, 59, 60, 60, 61, 61, 61, 62, 62, 62, 63, 63, 63, 63, 63,
    63};

    /**
     * Half a sine wave in 32 steps with a peak of 255; updateEffects supplies the sign.
     */
    final static int sineTable[] = {0, 25, 50, 74, 98, 120, 142, 162, 180, 197,
    		212, 225, 236, 244, 250, 254,
    		255, 254, 250, 244, 236, 225, 212, 197,
    		180, 162, 142, 120, 98, 74, 50, 25};

    /**
     * Note periods in descending order, searched by readRow to build arpeggio notes.
     */
    final static int periodTable[] = { 1712, 1616, 1525, 1440, 1359, 1283,
                                       1211, 1143, 1078, 1018, 961, 907,
                                       856, 808, 763, 720,
                                       679, 641, 605, 571, 539, 509,
                                       480, 453, 428, 404, 381, 360,
                                       340, 321, 303, 286, 270, 254,
                                       240, 227, 214, 202, 191, 180,
                                       170, 160, 151, 143, 135, 127,
                                       120, 113, 107, 101, 95, 90,
                                       85, 80, 76, 71, 67, 64,
                                       60, 57, 53, 50, 48, 45,
                                       42, 40, 38, 36, 34, 32,
                                       30, 28, 27, 25, 24, 22,
                                       21, 20, 19, 18, 17, 16,
                                       15, 14,
                                       };

    final static int fineTunePeriodTable[] = { 1664, 1570, 1482, 1399, 1321, 1247,
                                               1177, 1110, 1048, 989, 934, 881,
                                               832, 785, 741, 699,
                                               660, 623, 588, 555, 524, 494,
                                               466, 440, 416, 392, 370, 350,
                                               330, 312, 294, 278, 262, 247,
                                               233, 220, 208, 196, 185, 175,
                                               165, 155, 147, 139, 131, 123,
                                               116, 110, 104, 98, 92, 87,
                                               82, 78, 73, 69, 65, 62,
                                               58, 55, 51, 49, 46, 43,
                                               41, 39, 37, 35, 33, 31,
                                               29, 27, 26, 24, 23, 21,
                                               20, 19, 18, 17, 16, 15,
                                               14, 14,  };


    final static byte[] HEADER_BYTES =
    {
        (byte)0x2E, (byte)0x73, (byte)0x6E, (byte)0x64,
        0, 0, 0, 0x18, 0x7F, 0x7F, 0x7F, 0x7F, 0, 0, 0, 1, 0, 0, 0x1F,
        0x4C, 0, 0, 0, 1, 0, 0, 0, 0
    };

}
