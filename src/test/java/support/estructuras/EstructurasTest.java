package support.estructuras;

import static org.junit.Assert.*;

import org.junit.Test;

public class EstructurasTest
{
	@Test
	public void listaOrdenadaOrdenaPorIdYRechazaRepetidos()
	{
		ListaOrdenada l = new ListaOrdenada();
		assertTrue(l.add("b", 10001));
		assertTrue(l.add("c", 10002));
		assertTrue(l.add("a", -5));
		assertFalse(l.add("otro", 10001));
		l.reset();
		assertEquals("a", l.next());
		assertEquals("c", l.search(10002)); // no mueve el cursor
		assertNull(l.search(7));
		assertEquals("b", l.next());
		assertEquals("c", l.next());
		assertTrue(l.end());
		assertNull(l.next());
	}

	@Test
	public void listaOrdenadaQuitarElActualAlRecorrer()
	{
		ListaOrdenada l = new ListaOrdenada();
		for (int i = 1; i <= 4; i++)
			l.add(Integer.valueOf(i), i);
		StringBuilder vistos = new StringBuilder();
		l.reset();
		for (Object o = l.next(); o != null; o = l.next())
		{
			vistos.append(o);
			if ((Integer) o % 2 == 0)
				l.remove((Integer) o);
		}
		assertEquals("1234", vistos.toString());
		l.remove(99);
		l.reset();
		assertEquals(1, l.next());
		assertEquals(3, l.next());
		assertTrue(l.end());

		ListaOrdenada vacia = new ListaOrdenada();
		vacia.reset();
		assertTrue(vacia.end());
		assertNull(vacia.next());
	}

	@Test
	public void listaCircularEnLosDosSentidos()
	{
		ListaCircular l = new ListaCircular();
		Object[] o = { "p0", "p1", "p2" };
		for (Object x : o)
			l.Anyadir(x);
		l.Reiniciar();
		assertSame(o[2], l.Anterior());
		l.Reiniciar();
		assertSame(o[0], l.Siguiente());
		assertSame(o[1], l.Siguiente());
		assertSame(o[0], l.Anterior());
		assertSame(o[2], l.Anterior()); // da la vuelta
		assertSame(o[0], l.Siguiente());
	}

	@Test
	public void colaFifo()
	{
		Cola c = new Cola();
		c.Encolar(3);
		c.Encolar(1);
		c.Encolar(2);
		assertEquals(3, c.DesEncolar());
		assertEquals(1, c.DesEncolar());
		assertFalse(c.Vacia());
		assertEquals(2, c.DesEncolar());
		assertTrue(c.Vacia());
	}
}
