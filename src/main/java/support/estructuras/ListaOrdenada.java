package support.estructuras;

import java.util.ArrayList;

/**
 * Lista de objetos ordenada por un id entero (ascendente, con signo).
 * El id es la clave: add() no admite un id repetido.
 * Un solo cursor (reset/end/next): recorrer la misma lista dentro de otro
 * recorrido suyo reinicia el de fuera, como en el original.
 * Quitar el elemento que next() acaba de devolver es seguro: el siguiente
 * next() devuelve su sucesor. search() no mueve el cursor.
 */
public class ListaOrdenada
{
	private static class Nodo
	{
		int id;
		Object obj;

		Nodo(int id, Object obj)
		{
			this.id = id;
			this.obj = obj;
		}
	}

	private ArrayList<Nodo> m_Nodos = new ArrayList<Nodo>();
	private int m_iCursor = 0; // indice del que devolvera next()

	public ListaOrdenada()
	{
	}

	// Posicion del id, o -(punto de insercion)-1 si no esta
	private int buscar(int id)
	{
		int lo = 0, hi = m_Nodos.size() - 1;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			int v = m_Nodos.get(mid).id;
			if (v < id)
				lo = mid + 1;
			else if (v > id)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}

	/** Inserta en orden; false si el id ya esta */
	public synchronized boolean add(Object obj, int id)
	{
		int pos = buscar(id);
		if (pos >= 0)
			return false;
		pos = -(pos + 1);
		m_Nodos.add(pos, new Nodo(id, obj));
		if (pos < m_iCursor)
			m_iCursor++;
		return true;
	}

	/** El elemento con ese id, o null */
	public synchronized Object search(int id)
	{
		int pos = buscar(id);
		return pos >= 0 ? m_Nodos.get(pos).obj : null;
	}

	/** Quita el elemento con ese id y lo devuelve (null si no estaba) */
	public synchronized Object remove(int id)
	{
		int pos = buscar(id);
		if (pos < 0)
			return null;
		if (pos < m_iCursor)
			m_iCursor--;
		return m_Nodos.remove(pos).obj;
	}

	public synchronized void reset()
	{
		m_iCursor = 0;
	}

	public synchronized boolean end()
	{
		return m_iCursor >= m_Nodos.size();
	}

	/** Devuelve el elemento del cursor y avanza; null pasado el final */
	public synchronized Object next()
	{
		if (m_iCursor >= m_Nodos.size())
			return null;
		return m_Nodos.get(m_iCursor++).obj;
	}
}
