// Stands in for Phys2D (net.phys2d, the modified fork the game used): an axis-aligned rectangle.
// The game only keeps map areas in it; it never enters the simulation.
package net.phys2d.raw.shapes;

public class AABox
{
	private final float offsetX;
	private final float offsetY;
	private final float width;
	private final float height;

	public AABox(float offsetX, float offsetY, float width, float height)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	public float getOffsetX()
	{
		return offsetX;
	}

	public float getOffsetY()
	{
		return offsetY;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}
}
