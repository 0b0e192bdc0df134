package modplayer;

/**
 * Callback interface. Implement this to get notification when a song
 * is played and the song is finished playing.
 */
public interface ModCallback {

	void ModFinished();
}
