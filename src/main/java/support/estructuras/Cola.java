package support.estructuras;

import java.util.LinkedList;

/** Cola FIFO: Network encola los equipos que esperan el mapa */
public class Cola
{
	private LinkedList<Object> m_Elementos = new LinkedList<Object>();

	public Cola()
	{
	}

	public synchronized void Encolar(Object obj)
	{
		m_Elementos.addLast(obj);
	}

	/** Quita y devuelve el primero; null si esta vacia */
	public synchronized Object DesEncolar()
	{
		return m_Elementos.isEmpty() ? null : m_Elementos.removeFirst();
	}

	public synchronized boolean Vacia()
	{
		return m_Elementos.isEmpty();
	}
}
