/*
 * A fixed-size circular byte queue that a writer fills and a reader drains through the InputStream
 * interface, with every public method except getBufferedCount synchronized and wait/notify handing
 * off between threads. bufferpos marks the oldest byte and datainBuffer the count. When the queue
 * is full, writers either wait or drain it through flush, which sends the remaining bytes to
 * TModPlayer.track as 16-bit samples.
 */
package modplayer;

import java.io.InputStream;

// ************************  INPUT BUFFER CLASS *****************************/
public class TBufferEntrada extends InputStream {
	private int buffersize, bufferpos, datainBuffer;
	private byte[] bytebuffer;
	public boolean paused;
	public boolean active;

	TBufferEntrada(int size) {
		buffersize = size;
		bytebuffer = new byte[size];
	}

	public synchronized final void waitUntilEmpty() {
		try {
			while (datainBuffer > 0) {
				wait();
			}
		} catch (InterruptedException e1) {
			// do nothing
		}
	}

	public final int getBufferedCount() {
		return datainBuffer;
	}

	@Override
	public synchronized final int read() { // read just one byte
		int wert;
		// An empty or paused queue yields -1 at once instead of blocking.
		if (datainBuffer == 0 || paused)
			return -1;
		try {
			while (datainBuffer == 0 || paused) {
				wait();
			}
			// Masking keeps the result in 0 to 255, so a stored byte of -1 is not mistaken for end
			// of stream.
			wert = bytebuffer[bufferpos] & 0xFF;
			if (++bufferpos == buffersize)
				bufferpos = 0;
			datainBuffer--;
			notify();
		} catch (InterruptedException e) {
			return -1;
		}
		return wert;
	}

	@Override
	public synchronized final int read(byte b[], int off, int len) {
		int pos; // principally like above
		if (len == 0)
			return 0;
		try {
			while (datainBuffer == 0 || paused) {
				wait();
			}
			pos = 0;
			// This stops when the queue empties, so fewer than len bytes may come back; for
			// example, len 100 with 40 queued returns 40.
			while (datainBuffer > 0 && pos < len) {
				b[off++] = bytebuffer[bufferpos];
				if (++bufferpos == buffersize)
					bufferpos = 0;
				datainBuffer--;
				pos++;
			}
			notify();
		} catch (InterruptedException e) {
			return -1;
		}
		return pos;
	}

	public synchronized final void flush() {
		short[] sshorts = new short[datainBuffer];
		for (int a = 0; a < datainBuffer; a++) {
			// This scales each byte into the high byte of a 16-bit sample, so 3 becomes 768 and -2
			// becomes -512.
			sshorts[a] = (short) (bytebuffer[(bufferpos + a) % buffersize] * 256);
		}
		TModPlayer.track.write(sshorts, 0, sshorts.length);
		datainBuffer = 0;
		bufferpos = 0;
	}

	public synchronized final void write(byte b) {
		int pos;
		try { // here counts: put in one byte
			while (datainBuffer == buffersize) {
				if (paused){
					flush();
					paused = false;
					notify();
				} else
					wait();
			}
			// This is the next free slot; for example, with size 8, bufferpos 6 and 3 queued, pos
			// is 1.
			pos = (bufferpos + datainBuffer) % buffersize;
			bytebuffer[pos] = b;
			datainBuffer++;
			notify();
		} catch (InterruptedException e) {
			// do nothing!
		}
	}

	public synchronized final void write(byte b[], int off, int len) {
		int pos;// principally like above

		pos = (bufferpos + datainBuffer) % buffersize;
		while (len > 0) {
			if (datainBuffer == buffersize){
				paused = false;
				notify();
				
				while (datainBuffer == buffersize){
					this.flush();
				}
				// flush reset bufferpos to 0, so writing resumes at slot 0.
				pos = bufferpos;
			}
			bytebuffer[pos++] = b[off++];
			if (pos == buffersize)
				pos = 0;
			datainBuffer++;
			len--; // one iteration less
		}
		notify();
	}

}
