package support.graphics;

import system.Punto;

public class line {

	/* Coordenadas */
    public int x0,y0,x1,y1;
    /* Color */
    public int iColor;
    
    public line(int _x0,int _y0,int _x1,int _y1,int col) {
        x0=_x0;x1=_x1;
        y0=_y0;y1=_y1;
        iColor=col;
    }
    public line(Punto startPoint, Punto endPoint, int col) {
        x0=startPoint.x; y0=startPoint.y;
        x1=endPoint.x; y1=endPoint.y;
        iColor=col;
    }
    public line(int _x0,int _y0,int scale,double angle , int col) {
        x0=_x0;
        y0=_y0;
        x1= (int)(scale*Math.cos(angle)) + x0;
        y1= (int)(-scale * Math.sin(angle)) + y0;    
        // (-scale*sin(angle)) because the (0,0) is in the upper left corner
        // so when we decrement the y's we actually go up
        iColor=col;
    }
}
