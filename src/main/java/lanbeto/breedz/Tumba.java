/*
 * Shows a falling, three-frame animated tombstone where a character died, with a glow that appears
 * partway through. The constructor copies the character's death frames and plays a sound.
 * CalcularTrayectoria drops it with growing speed until it rests on terrain, and Animar steps a
 * counter that switches frames and ends the display.
 */
package lanbeto.breedz;

import system.Punto;
import system.sprite.Sprite;

public class Tumba
{
	int FaseAnim;
	Sprite[] Animacion;
	
	Punto MapPos;
	GlowPart MiGlowPart;
	Sprite MiSprite;
	int FlyY = 0;
	public static int SIZE;
	
	public Tumba(Keko nKeko)
	{
		SIZE = 30;
		MapPos = new Punto(nKeko.MapPos);
		MiGlowPart = new GlowPart(3*16, new Punto(MapPos.x, MapPos.y-SIZE/2), 10);
		Animacion = new Sprite[3];
		Animacion[0] = nKeko.Animaciones[Keko.MUERTO][0];
		Animacion[1] = nKeko.Animaciones[Keko.MUERTO][1];
		Animacion[2] = nKeko.Animaciones[Keko.MUERTO][2];
		
		MiSprite = Animacion[0];
		
		FaseAnim = 0;
		
		Breedz.SoundPlay(5);
	}
	
	public void CalcularTrayectoria(Sprite sFase)
	{	//recalcular trayectoria
		if ((MapPos.x<0)||(MapPos.x>sFase.Width)||(MapPos.y>sFase.Height))
			return;
		
		// Resting on terrain resets the fall speed; otherwise it grows by 2 each step, so the
		// drops are 2, 4, 6 pixels and so on.
		if (sFase.Collide(MiSprite, MapPos.x-SIZE/2, MapPos.y-(SIZE+4)+FlyY)) {
			FlyY = 0;
		} else {
			FlyY += 2.0f;
			MapPos.y += FlyY;
		}
	}
	
	public void Animar() 
	{
		// The counter stops at 41, so Finished is true only for the single step when it equals 40.
		if (FaseAnim<=40)
			FaseAnim++;
		
		if (FaseAnim == 4)
			MiSprite = Animacion[1];
		if (FaseAnim == 8)
			MiSprite = Animacion[2];
	}
	
	public boolean Finished()
	{
		return FaseAnim == 40;
	}
	
	public void Imprimir(Sprite sFrame, int offX, int offY)
	{
		if (MapPos != null)
		{
			sFrame.SobreImprimir(
				MiSprite,
				MapPos.x-SIZE/2+offX, MapPos.y-SIZE+offY);
			if (FaseAnim>=7)
				MiGlowPart.Imprimir(sFrame, offX, offY);
		}
	}

}
