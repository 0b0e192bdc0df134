package support.estructuras;

import java.util.ArrayList;

/**
 * Lista circular en los dos sentidos, con un cursor.
 * Reiniciar() deja el cursor antes del primero y despues del ultimo:
 * Siguiente() da entonces el primero y Anterior() el ultimo.
 * Tras Siguiente() -> k, Anterior() da k-1 (SpriteSoftware.Rebotar cuenta con ello).
 */
public class ListaCircular
{
	private ArrayList<Object> m_Elementos = new ArrayList<Object>();
	private int m_iPos = -1; // -1: inicio

	public ListaCircular()
	{
	}

	public void Anyadir(Object obj)
	{
		m_Elementos.add(obj);
	}

	public void Reiniciar()
	{
		m_iPos = -1;
	}

	public Object Siguiente()
	{
		int n = m_Elementos.size();
		if (n == 0)
			return null;
		m_iPos = (m_iPos + 1) % n;
		return m_Elementos.get(m_iPos);
	}

	public Object Anterior()
	{
		int n = m_Elementos.size();
		if (n == 0)
			return null;
		m_iPos = (m_iPos <= 0 ? n : m_iPos) - 1;
		return m_Elementos.get(m_iPos);
	}
}
