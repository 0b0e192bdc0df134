/*
 * Holds a mutable integer position with a color; both constructors route through set, which
 * overwrites all three fields.
 */
package support.graphics;

import system.Punto;

public class point {
    
	
       // Coordenadas
    public int x,y;
    // Color
    public int iColor;
    
    public point(int _x0,int _y0, int col) {
    	set(_x0, _y0, col);
    }
    /**
     * Copies the coordinates of p once, so later changes to p do not move this point.
     */
    public point(Punto p, int col) {
    	set(p.x, p.y, col);
    }
    public void set(int _x0,int _y0, int col){
    	x=_x0;
    	y=_y0;
    	iColor=col;
    }
    
}
