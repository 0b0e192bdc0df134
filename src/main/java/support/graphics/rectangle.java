package support.graphics;

import system.Punto;

public class rectangle {
	
	public Punto pDesp=null;
	// Coordenadas obtenidas a partir del area tapada...
	public int left=0 , top=0 , right=0 , bottom=0; /* Coordenadas */
    public int color=0;
    public int points=0;
    
    public rectangle(int left_,int top_,int right_,int bottom_,int col) {
        left  = left_;
        right = right_;
        color = col;
        top   = top_;
        bottom= bottom_;
    }
    
    public void set( int left_,int top_,int right_,int bottom_,int col) {
        left  = left_;
        right = right_;
        color = col;
        top   = top_;
        bottom= bottom_;
    }
    public void scale(float fScale) {
        left = (int)(left*fScale);
        right= (int)(right*fScale);
        top = (int)(top*fScale);
        bottom= (int)(bottom*fScale);
    }
    public void setPointArea(int x ,int y) {
    	if(left>x) left=x;
    	if(right<x) right=x;
    	if(bottom<y) bottom=y;
    	if(top>y) top=y;
    	points++;
    }
	public Punto middlePoint() {
		int w=(right-left);
		int h=(bottom-top);
		
		return new Punto( left+w/2 , top+h/2);
		
	}
	public boolean isInside(int x,int y){
		return (x<=right && y>=top && left<=x && bottom>=y );
	}
	/*
	 * Metodos para obtener los limites del rectangulo..
	 * ..Si es una subparte del soncho , entonces el limite es el desplazamiento...(pDesp)
	 */
	public int getRight(){
		return (pDesp!=null)?(right+pDesp.x):right;
	}
	public int getTop(){
		return (pDesp!=null)?(top+pDesp.y):top;
	}
	public int getLeft(){
		return (pDesp!=null)?(left+pDesp.x):left;
	}
	public int getBottom(){
		return (pDesp!=null)?(bottom+pDesp.y):bottom;
	}
	
    /* Test de funcionalidad
     * Write some string here, please...
     */
   public void println(String str){
	   System.out.println("TATER -         : "+str +"("+left+","+top+","+right+","+bottom+")");
   }
}
