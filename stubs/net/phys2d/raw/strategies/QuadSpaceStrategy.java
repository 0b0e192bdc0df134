// Stands in for Phys2D (net.phys2d, the modified fork the game used): the choice of broad phase.
// JBox2D keeps its own (a dynamic tree), so the world only takes this as its argument.
package net.phys2d.raw.strategies;

public class QuadSpaceStrategy
{
	public QuadSpaceStrategy(int maxInSpace, int maxLevels)
	{
	}
}
