package support.graphics.marching;

/**
 * Paso unitario de un Path sobre la rejilla de esquinas de pixel.
 * screenY crece hacia abajo (N sube: screenY = -1).
 */
public enum Direction
{
	E(1, 0), N(0, -1), W(-1, 0), S(0, 1);

	public final int screenX;
	public final int screenY;

	private Direction(int x, int y)
	{
		screenX = x;
		screenY = y;
	}
}
