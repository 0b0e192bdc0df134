/*
 * Animates puffs of smoke that sway sideways, rise and shrink through a shared set of prescaled
 * frames. The constructor that takes a sprite must run once first, since it fills the static
 * frames and random generator that every particle constructor and Imprimir use. Each Imprimir call
 * advances every particle one frame, and a particle stops drawing once it runs past the last
 * frame.
 */
package lanbeto.breedz;

import java.util.Random;

import system.Punto;
import system.sprite.Sprite;

public class Smoke
{
	Punto[]MapPos;
	int NumParticulas;
	int Age;
	int[]Sizes;
	int[]Fase;
	static int NumAnimaciones = 30;
	double[]PosX, PosY, SpdY;
	static Sprite[]sAnimaciones;
	int[]OrgX;
	int MaxSize;
	
	static Random MiRandom;
	
	public Smoke(Sprite sPart)
	{
		MiRandom = new Random();
		MaxSize = sPart.Width;
		sAnimaciones = new Sprite[NumAnimaciones];
		sAnimaciones[0] = new Sprite(sPart, 0, 0, MaxSize, MaxSize);
		sAnimaciones[0].setAlpha(new Sprite(sPart, 0, MaxSize, MaxSize, MaxSize), true);
		// Index a is scaled to MaxSize·(30−a)/30, so frames shrink as the index grows. With
		// MaxSize 30, index 1 is 29 pixels wide and index 29 is 1 pixel.
		for (int a=NumAnimaciones-1, b=1; a>0; a--, b++)
		{
			sAnimaciones[a] = new Sprite(sAnimaciones[0]).Scale(MaxSize*b/NumAnimaciones, MaxSize*b/NumAnimaciones);
			sAnimaciones[a].FreeContenido(true);
		}
		
		sPart.free();
	}
	
	public Smoke(int NumParticulas, Punto Org, int Strength)
	{
		this.NumParticulas = NumParticulas;
		Age = 0;
		Sizes = new int[NumParticulas];
		Fase = new int[NumParticulas];
		PosX = new double[NumParticulas];
		PosY = new double[NumParticulas];
		SpdY = new double[NumParticulas];
		OrgX = new int[NumParticulas];
		MapPos = new Punto[NumParticulas];
		for (int a=0; a<NumParticulas; a++)
		{
			// Jitter can be negative, within ±(Strength/3 − 1). A Strength below 3 makes the
			// divisor zero and throws ArithmeticException.
			OrgX[a] = Org.x + MiRandom.nextInt()%(Strength/3);
			PosY[a] = Org.y + MiRandom.nextInt()%(Strength/3);
			SpdY[a] = 2.0 + Math.abs(MiRandom.nextDouble());
			Fase[a] = Math.abs(MiRandom.nextInt()%360);
			Sizes[a] = Math.abs(MiRandom.nextInt()%NumAnimaciones);
			MapPos[a] = new Punto(Org);
		}
	}
	
	public void Imprimir(Sprite sFrame, int offX, int offY)
	{
		Age++;
		for (int a=0; a<NumParticulas; a++)
		{
			// Sizes is bumped before drawing, so a particle started at 0 first shows frame 1, and
			// it disappears after frame 29.
			Sizes[a]++;
			if (Sizes[a]<NumAnimaciones) 
			{
				Fase[a]+=10;
				Fase[a]%=360;
				// X oscillates 10 pixels around its origin while Y only ever rises by the
				// particle's speed.
				PosX[a] = OrgX[a] + 10*Punto.cosT[Fase[a]];
				PosY[a] -= SpdY[a];
				MapPos[a].x = (int)PosX[a];
				MapPos[a].y = (int)PosY[a];
				sFrame.SobreImprimir(sAnimaciones[Sizes[a]], MapPos[a].x+offX-sAnimaciones[Sizes[a]].Width/2, MapPos[a].y+offY-sAnimaciones[Sizes[a]].Height/2);
			}
		}
	}
	
	public void destroy()
	{
		// The frames are static, so this also removes them from every other Smoke.
		sAnimaciones = null;
		Sizes = null;
		Fase = null;
		SpdY = null;
		OrgX = null;
		MapPos = null;
		PosX = null;
		PosY = null;
	}
}
