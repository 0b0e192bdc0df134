/*
 * Wraps an optional MediaPlayer; play and stop forward to it, and do nothing when none was given.
 */
package system;

import android.media.MediaPlayer;

public class AudioMedia {

	MediaPlayer myMedia=null;
	
	public AudioMedia(){
		
	}
	
	public AudioMedia(MediaPlayer mp){
		myMedia=mp;
	}
	
	
	public  void play() {
		if (myMedia!=null) myMedia.start();
	}

	public  void stop() {
		if (myMedia!=null) myMedia.stop();
	}

	public  void loop() {
	}

}
