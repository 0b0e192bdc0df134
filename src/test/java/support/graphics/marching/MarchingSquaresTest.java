package support.graphics.marching;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

public class MarchingSquaresTest
{
	// Vertices (x,y) como los lee BreedzPhysics: pares (y,x)
	private static HashSet<String> vertices(Path p)
	{
		int[] v = p.getPolygon();
		HashSet<String> s = new HashSet<String>();
		for (int t = 0; t < v.length; t += 2)
			s.add(v[t + 1] + "," + v[t]);
		return s;
	}

	@Test
	public void bordeExteriorYHueco()
	{
		int w = 50, h = 50;
		byte[] d = new byte[w * h];
		for (int y = 5; y < 45; y++)
			for (int x = 5; x < 45; x++)
				d[x + y * w] = (byte) ((x + y) % 2 == 0 ? 200 : 70); // alfas >127 llegan negativos
		for (int y = 15; y < 35; y++)
			for (int x = 15; x < 35; x++)
				d[x + y * w] = 0;

		Vector<Path> paths = new MarchingSquares(w, h, d).identifyPerimeter();
		assertEquals(2, paths.size());
		assertTrue(paths.get(0).isClosed() && paths.get(1).isClosed());
		assertEquals(new HashSet<String>(Arrays.asList("5,5", "45,5", "45,45", "5,45")), vertices(paths.get(0)));
		assertEquals(new HashSet<String>(Arrays.asList("15,15", "35,15", "35,35", "15,35")), vertices(paths.get(1)));

		assertTrue(new MarchingSquares(w, h, new byte[w * h]).identifyPerimeter().isEmpty());
	}

	// Cuadrado de 20 con origen (2,3), hecho a mano
	private static Direction[] cuadrado()
	{
		Direction[] lados = {Direction.E, Direction.S, Direction.W, Direction.N};
		Direction[] d = new Direction[80];
		for (int t = 0; t < 80; t++)
			d[t] = lados[t / 20];
		return d;
	}

	@Test
	public void pathConOrigenYIgualesConElMismoHash()
	{
		Path p = new Path(2, 3, 100, 100, cuadrado());
		assertEquals(new HashSet<String>(Arrays.asList("2,3", "22,3", "22,23", "2,23")), vertices(p));

		Path q = new Path(2, 3, 100, 100, cuadrado());
		assertEquals(p, q);
		assertEquals(p.hashCode(), q.hashCode());
		assertTrue(new HashSet<Path>(Arrays.asList(p)).contains(q));
	}
}
