/*
 * Callback contract for game objects: handle events, set up, draw frames, report getXmlID.
 */
package lanbeto.breedz;

import java.util.EventListener;

import system.sprite.Sprite;

public interface GameEventListener extends EventListener
{
    public void EventOccurred(GameEvent evt);
    public void SetupGame(Breedz Game);
    public void SetupGameLoading();
    public void Frame(Sprite sFrameBuffer, int offX, int offY);
    public int getXmlID();
}
