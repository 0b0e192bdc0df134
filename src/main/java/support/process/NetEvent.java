/*
 * Declares a callback interface whose implementers receive raw byte payloads, one paired with an
 * integer id.
 */
package support.process;

public interface NetEvent{
	public void CargarMapa( byte[] data );
	public void CrearEquipo( int id, byte[] data );
	
}
