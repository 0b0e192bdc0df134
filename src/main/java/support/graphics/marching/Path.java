package support.graphics.marching;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import system.Punto;

/**
 * A path in the plane broken into unit segments.
 * 
 * The path starts at (originX, originY) -- the first segment along the path will have
 * as its tail point this point.  The path is completely specified by the list of its
 * segments, which must make a contiguous path.
 * @see Direction
 * 
 */
public class Path
{
	public static final boolean debug=false;
	
	/**
	 * Each diagonal step adds this to a base of 1, so it counts as sqrt(2)/2, about 0.707. Four
	 * steps with two diagonals give 4 - 0.586 = 3.414.
	 */
	private static final double ADJ_LEN = Math.sqrt(2) / 2 - 1;
	private int m_iWidth;
	private int m_iHeight;

    private final int originX;
    private final int originY;
    private final Direction[] directions;
    private final List<Direction> directionList;
    private final int terminalX;
    private final int terminalY;
    private final double length;

    /**
     * Shares the direction array and list, shifting origin and terminus by the same offset, so
     * length and directions stay equal to the source.
     */
    private Path(Path that, int deltaX, int deltaY)
    {
	directions = that.directions;
	directionList = that.directionList;
	length = that.length;
	m_iWidth = that.m_iWidth;
	m_iHeight = that.m_iHeight;
	originX = that.originX + deltaX;
	originY = that.originY + deltaY;
	terminalX = that.terminalX + deltaX;
	terminalY = that.terminalY + deltaY;
    }

    // Ancho/Alto solo para calculo de bordes (relleno)...
    // Supongo que es mucho menos preciso , pero mejor...
    
    public Path(int startX, int startY,int Width, int Height, Direction[] directions)
    {
    m_iWidth=Width;
	m_iHeight=Height;

		originX = startX;
		originY = startY;

		// Assume that the arguments aren't modified afterward (in contrast to most methods)
		this.directions = directions.clone();
		// Built from the argument array, not from the clone above.
		directionList = Collections.unmodifiableList(Arrays.asList(directions));
		int endX = startX;
		int endY = startY;

		int diagonals = 0;
		for (Direction direction : directions) {
		    endX += direction.screenX;
		    endY += direction.screenY;
		    if (direction.screenX != 0 && direction.screenY != 0) {
			diagonals++;
	    }
	}
	terminalX = endX;
	terminalY = endY;

	length = directions.length + diagonals * ADJ_LEN;
    }
    // Ancho/Alto solo para calculo de bordes (relleno)...
    // Supongo que es mucho menos preciso , pero mejor...
    public Path(int startX, int startY, int w, int h, List<Direction> directions)
    {
    	this(startX, startY,w,h, directions.toArray(new Direction[directions.size()]));
    }

    /**
     * Returns an unmodifiable view of the path directions.
     */
    public List<Direction> getDirections()
    {
	return directionList;
    }

    public int getOriginX()
    {
	return originX;
    }

    public int getOriginY()
    {
	return originY;
    }

    public int getTerminalX()
    {
	return terminalX;
    }

    public int getTerminalY()
    {
	return terminalY;
    }

    public double getLength()
    {
	return length;
    }

    /**
     * Returns if the path forms a closed shape.
     */
    public boolean isClosed()
    {
	// An empty path is closed, since origin and terminus coincide.
	return originX == terminalX && originY == terminalY;
    }

    /**
     * POLIGONO SIMPLIFICADO...
     * 
     * @return Polygon Coordinates.
     */
    public int[] getPolygon() // el ultimo punto es el de salida
    {
			    	
		int [] vFinal;
    	try {
		    List<Direction> l = getDirections();
		    if(l==null)
		    	return null;
		    if(l.size() <3)
		    	return null;
		    
		  				// At most one point per step, so two slots per step always suffice.
		  				int []vTemp = new int [l.size()*2];
		  				int count=0;
		    
		    // A partir de la Lista de puntos...
		    //   Creo el Array¡¡ de puntos , Hace el poliigono final.
		    Direction oldD=null; // Direccion anterior...
	    	int X = originX ;
			int Y = originY;
			int oldX=originX;
			int oldY=originY;
			Punto p[] = new Punto[3];
			for( int t=0 ; t<3 ; t++ )
				p[t]=new Punto();
			int len = l.size();
			// A point is the position before step t, kept only where the direction changes and it
			// lies on the border, is the first, is over 5 from the last kept point, or is among
			// the last three steps.
			for(int t=0;t<len;t++ )
            {
        			Direction d = l.get(t);
        			if(!d.equals(oldD)){
        				if(X==0 || Y==0 || X==m_iWidth || Y==m_iHeight  // ESTO es un pequeño Hack para los bordes.
        				  || t==0 || Math.abs(X-oldX)>5 || Math.abs(Y-oldY)>5  // Esto podria ser una buena curva , aunque el borde tenga menos forma.
        				  || t>(len-4)
        				) {
        						oldX=X;
        						oldY=Y;
        						vTemp[count+0]=X;
        						vTemp[count+1]=Y;
        						count+=2;
        				}
        			}
        			X += d.screenX;
        			Y += d.screenY;
        			oldD=d;
            }
		    
		    // Fewer than three points cannot form a polygon.
		    if(count<6) // Mas comunmente seria 8 , pero aqui hay menos puntos que lineas... ajusto a 6.
		    	return null;
		    
		    		    int []vTemp2 = null;
		    		   	len=count;
		    		    vTemp2 = new int [count];
		    			// Simplificar mas aun...
		    			int iAcc=0;
	    				vTemp2[0]=vTemp[0];vTemp2[1]=vTemp[1];
		    			count=2; // salto los n primeros
		        				    for(int t=2;t<len-2;t+=2 ){
		    						p[0].s(vTemp2[count-2],vTemp2[count-2+1]);  // Punto anterior
		    						p[1].s(vTemp[t+0+0],vTemp[t+0+1]);  // Punto final
		    						p[2].s(vTemp[t+2+0],vTemp[t+2+1]);  // Punto siguiente -> CALCULA RADIANES
		        					// Calcular Radianes... y agrandar  imagen...
		    						boolean bAngle=false;
		    						// Distance walked since the last kept point. It resets only
		    						// when a point is kept.
		    						iAcc+=Punto.distance(p[0], p[1]);
	    							// Above 15 a point needs a folded angle over 85 to be kept,
	    							// and above 45 one over 35. At 75 or more it is kept whatever
	    							// the angle.
	    							if(iAcc>(15) && (iAcc< 75))
	    							{
	    			        			double angle=Punto.AngleVectors(p[1],p[0],p[2]);
	    			        			int iArg = (int)(Punto.Rad2Deg*angle);
	    			        			// Folds the angle into 0..90, so a turn and its reverse
	    			        			// are treated alike.
	    			        			if(iArg>90) iArg=Math.abs(180-iArg);
	    			        			if(iAcc>(15)) // Cualquier otro.
	    			        			{ if (iArg>85) bAngle=true;}
	    			        			if(iAcc>(45)) // Cualquier otro.
	    			        			{ if (iArg>35) bAngle=true;}
	    							}
	    			        		
	    							if (p[1].x == 0 || p[1].y == 0|| p[1].x ==m_iWidth||p[1].y ==m_iHeight||  iAcc >= 75 || bAngle ||t>=(len-4))
		    						{
		    								vTemp2[count+0]=p[1].x;
		    								vTemp2[count+1]=p[1].y;
		    								count+=2;
		    								iAcc=0;
		    						}
		    					} //for(t...)
		    					// ultimo !!
		    				vTemp2[count+0]=vTemp[len-2];// !!
		    				vTemp2[count+1]=vTemp[len-2+1];// !!
		    				count+=2;
		    				
		    				vFinal = new int [count];
		    				// Voltear.
		    				for(int t=0 ; t<count; t+=2)
		    				{
		    					// Reverses point order and writes y before x in each pair:
		    					// [x0,y0,x1,y1] becomes [y1,x1,y0,x0].
		    					vFinal [t+0] = vTemp2[count-t+1-2];
			    				vFinal [t+1] = vTemp2[count-t-0-2];
			    			}
	    }catch (java.lang.NullPointerException e){
		    	vFinal = null;
    	}

		return vFinal;
    }
    /**
     * Returns a new path translated by the given offsets.
     * @param deltaX x units to translate
     * @param deltaY y units to translate
     * @return copy of path translated by the offset
     */
    public Path translate(int deltaX, int deltaY) {
	return new Path(this, deltaX, deltaY);
    }

    // ****************************************
    // OBJECT METHODS
    // ****************************************
    @Override
    public boolean equals(Object obj) {
	boolean b;
	if (obj == this) {
	    b = true;
	} else if (!(obj instanceof Path)) {
	    b = false;
	} else {
	    Path that = (Path) obj;
	    // Width and height take no part in equality or in the hash.
	    b = this.originX == that.originX
		&& this.originY == that.originY
		&& this.terminalX == that.terminalX
		&& this.terminalY == that.terminalY;
	    if (b) {
		b = Arrays.equals(this.directions, that.directions);
	    }
	}
	return b;
    }

    @Override
    public int hashCode() {
	// Multiplication binds first: originX ^ (originY * 7) ^ hash.
	return originX ^ originY * 7 ^ Arrays.hashCode(directions);
    }

    @Override
    public String toString() {
	return "X: "+originX +", Y: "+originY + " "+ Arrays.toString(directions);
    }
}
