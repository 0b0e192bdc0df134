// Stands in for Phys2D (net.phys2d, the modified fork the game used): one touching point of a body; the game only
// counts them.
package net.phys2d.raw;

public class CollisionEvent
{
}
