/*
 * Builds particle debris: the sprite constructor fills static tables of eight scaled particle
 * sprites and matching masses, and must run before the particle constructor, which spawns
 * particles at one origin with random size index and velocity. Each Imprimir call moves every
 * particle one step, adding its mass as gravity, then draws it offset.
 */
package lanbeto.breedz;

import java.util.Random;

import system.Punto;
import system.sprite.Sprite;

public class Debris 
{
	static double[]	Masa;
	static Random	MiRandom;
	static Sprite[]	sAnimaciones;
	int NumParticulas;
	int Age;
	int MaxSize;
	static int	NumAnimaciones = 8;
	
	int[]			Sizes;
	double[]			VecX;
	double[]			VecY;
	
	
	Punto[]				MapPos;
	

	public Debris(Sprite sPart)
	{
		MaxSize = sPart.Width;
		sAnimaciones = new Sprite[NumAnimaciones];
		Masa = new double[NumAnimaciones];
		sAnimaciones[0] = new Sprite(sPart, 0, 0, MaxSize, MaxSize);
		sAnimaciones[0].setAlpha(new Sprite(sPart,0, MaxSize, MaxSize, MaxSize), true);
		Masa[0] = 3.0;
		
		// Index 7 gets scale 1 (width MaxSize/8, mass 1.25) and index 1 gets scale 7 (7/8 width,
		// mass 2.75), so larger particles fall faster.
		for (int i = NumAnimaciones - 1, scale = 1; i > 0; i--, scale++) 
		{
			sAnimaciones[i] = new Sprite(sAnimaciones[0]).Scale((MaxSize*scale)/NumAnimaciones, (MaxSize*scale)/NumAnimaciones);
			sAnimaciones[i].FreeContenido(true);
			Masa[i] = 1.0 + 2.0*((double)scale/(double)NumAnimaciones);
		}
		
		MiRandom = new Random();
		sPart.free();
	}
	public Debris(int NumParticulas, Punto Org)
	{
		this.NumParticulas = NumParticulas;
		Age = 0;
		Sizes =	 new int[NumParticulas];
		VecX  =	 new double[NumParticulas];
		VecY  =	 new double[NumParticulas];
		MapPos = new Punto[NumParticulas];
		for(int i = 0; i < NumParticulas; i++)
		{
			Sizes[i] = 3 ;
			// nextInt()%8 lies in -7..7, so abs always gives a valid index 0..7.
			Sizes[i] = Math.abs(MiRandom.nextInt()%NumAnimaciones);
			VecX[i] = (double)(MiRandom.nextInt()%100)/5.0;
			VecY[i] = (double)(MiRandom.nextInt()%100)/5.0;
			MapPos[i] = new Punto(Org);
		}
	}
	
	public void Imprimir(Sprite sFrame, int offX, int offY)
	{
		int i;
		Age++;
		for(i = 0; i < NumParticulas; i++)
		{
			VecY[i] += Masa[Sizes[i]];	// Gravity
			// The cast truncates toward zero, so velocity components below 1 add no movement.
			MapPos[i].x += (int)VecX[i];
			MapPos[i].y += (int)VecY[i];
	
			sFrame.SobreImprimir( sAnimaciones[Sizes[i]], MapPos[i].x + offX, MapPos[i].y + offY);
		}
	}
	
	public void destroy()
	{
		// These static tables are shared, so clearing them affects every instance.
		sAnimaciones = null;
		Sizes = null;
		VecX = null;
		VecY = null;
		MapPos = null;
		Masa = null;
	}
}
