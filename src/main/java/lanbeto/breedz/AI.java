/*
 * Steers one computer-controlled Keko. Calculate first runs CalculateFrame, which picks the
 * closest living, visible member of m_bz.myTeam and builds or repairs a waypoint path to it by
 * casting lines against m_bz.MiMapa.sFase. It then shoots, walks the path or teleports, depending
 * on distance, path shape and the milliseconds since lastShoot. Paths are Vectors of Punto with
 * the target at index 0 and this Keko's position at the last index; SearchPath, CheckPath,
 * MinimizePath and SplitPath produce and reshape them, and WalkPath consumes them from the end.
 * SetTeamKeko must bind miKeko before any frame runs, and Init sets the static angle band used by
 * GenerateAngle.
 */
package lanbeto.breedz;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import support.graphics.line;
import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

public class AI {
    /**
     * Nanosecond stamps written by AI_StartFrame and AI_StopFrame; AI_PerformanceTime is only
     * meaningful after a start call followed by a stop call.
     */
    public static long StartFrameTime = 0,EndFrameTime = 0;
    /**
     * Log prefix used by println; it is static, so every SetTeamKeko call overwrites it for all
     * instances and the last Keko bound names every log line.
     */
    public static String sTime = "+ AI "+new Date().getTime()+" :";
    public String m_strType = "STUPID";
    public Equipo myTeam = null;
    public int myKekoNumber = -1;
    Keko miKeko = null;
    /**
     * Snapshot of MapPos taken in CalculateFrame and at the end of Calculate; GetAngle2Enemy
     * measures from this copy, not from the live position.
     */
    Punto miKekoLastPosition = new Punto(0,0);
    public Punto m_EnemyPosition = new Punto(0,0);
    /**
     * Rays cast by SearchPath, shared by its whole recursion; once it passes MAX_RAYS every
     * further SearchPath call fails at once, and CalculateFrame resets it only in its not-visible
     * branch.
     */
    public int m_iTotalFrameRays = 0;
    public boolean m_bWalking = false;
    public Keko miEnemyKeko = null;
    public int m_EnemyDistance = 0;
    Vector<Punto> m_WalkingPath = new Vector<Punto>();
    /**
     * Current route: index 0 holds the target, the last index holds this Keko's position, and
     * WalkPath heads for the second-to-last entry.
     */
    Vector<Punto> m_PathCurrent = new Vector<Punto>();
    /**
     * Summed length of m_PathCurrent from lengthPath; 0 means no route, which lets CalculateFrame
     * accept any newly found path.
     */
    int m_iPathLength = 0;
    public int m_iSamePathLength = 0;
    public boolean m_bEnemySpotted_ = false;
    public boolean m_bVisible_ = true;
    public int m_iWalkAttempts = 0;
    public boolean m_bBlockedPath_ = true;
    /**
     * Half-width, in degrees, of the band that Init places around 270 degrees.
     */
    double AngleRestrictionDegree = 25;
    double m_AngleRestriction;
    /**
     * Bounds in radians, static and shared; until Init runs both are 0, so GenerateAngle's test
     * accepts every angle except exactly 0.
     */
    static public double maxAng,minAng;
    public Punto m_pVisColision = null;
    public int m_iAnglePath = 0;
    public int m_iDirection = 0;
    public static Breedz m_bz = null;
    /**
     * Millisecond stamp that drives the firing delays and the teleport timers in Calculate;
     * walking and successful random teleports also reset it, so it works as an idle timer as well.
     */
    public long lastShoot = 0;
    /**
     * Zero until the first Teleport call, which only arms the 5000 ms cooldown.
     */
    public long lastTeleport = 0;
    
    public AI getNew(){
        return new AI();
    }
    
    static public void AI_StartFrame() {
      StartFrameTime = System.nanoTime();

    }
    static public void AI_StopFrame() {
      EndFrameTime = System.nanoTime();
    }

    public void setState(int State) {}

    static public long AI_PerformanceTime() {
      long elapsed = EndFrameTime - StartFrameTime;
      return elapsed;
    }
    public static void println(String cad){
        System.out.println(sTime+cad);
    }

    public void setEnemyPosition(Punto Position){
        m_EnemyPosition = new Punto(Position);
    }

    /**
     * Re-optimizes the route on every call, and SplitPath adds random midpoints, so the length can
     * change without the target moving; the counter only grows while consecutive lengths match.
     */
    public void updatePath(){
        // The reset runs before the comparison, so the counter cycles through 0..101.
        if (m_iSamePathLength>100) m_iSamePathLength = 0;
        m_PathCurrent = optimizePath(m_PathCurrent);
        int iPathLength = lengthPath(m_PathCurrent);
        if (iPathLength == m_iPathLength)
            m_iSamePathLength ++;
        else m_iSamePathLength = 0;
        m_iPathLength = iPathLength;
    }

    /**
     * Only routes with more than two points are changed. MinimizePath first edits the given vector
     * in place, SplitPath then adds midpoints, and a second pass from index 1 thins the copy. The
     * copy is returned only when it has fewer than MAX_RAY_DEPTH*2 (24) points; otherwise the
     * already-thinned original is returned.
     */
    public Vector<Punto> optimizePath(Vector<Punto> path){
        if (path.size()>2){
            MinimizePath(path,0);
            Vector<Punto> pathCopy = SplitPath(path,true);
            if (pathCopy != null){
                MinimizePath(pathCopy,1);
                if (pathCopy.size() < MAX_RAY_DEPTH*2) return pathCopy;
            }
        }
        return path;
    }

    /**
     * A null path clears the route and both counters. A vector other than the current one is
     * re-optimized first. Only a negative pathLength makes the stored length be recomputed from
     * the optimized path; a nonnegative value leaves m_iPathLength as it was.
     */
    public void setPath(Vector<Punto> path,int pathLength){
        if (path == null){
            m_PathCurrent = new Vector<Punto>();
            m_iPathLength = 0;
            m_iSamePathLength = 0;
        }else{
            if (m_PathCurrent != path) {
                m_iSamePathLength = 0;
                path = optimizePath(path);
            }
            m_PathCurrent = path;
            // Refreshes m_iAnglePath from the last two points, which CanIWalkThere reads later.
            SetAnglePath(m_PathCurrent);
            if (pathLength < 0) {
                m_iSamePathLength = 0;
                m_iPathLength = lengthPath(path);
            }
        }
    }

    /**
     * Returns true only when the flag actually changes; setEnemySpotted and setBlockedPath follow
     * the same pattern.
     */
    public boolean setWalking(boolean bValue){
        if (m_bWalking != bValue){
            m_bWalking = bValue;
            return true;
        }else
            return false;
    }

    public Vector<Punto> getCurrentPath(){
        return m_PathCurrent;
    }

    /**
     * A distance of -1 marks that there is no target; clearing m_bEnemySpotted_ sends Calculate
     * into its 12000 ms teleport branch.
     */
    public void setMyEnemyIsDeath(){
        m_EnemyDistance = -1;
        miEnemyKeko = null;
        setEnemySpotted(false);
        setVisible(false);
    }

    /**
     * The distance is stored either way; true is returned only when the target reference changes,
     * and the previous target's Nick is logged on a switch.
     */
    public boolean setClosestEnemy(Keko objetivo,int Distance){
        if (miEnemyKeko != objetivo){
            if (miEnemyKeko != null)
                println(" setClosestEnemy "+miEnemyKeko.Nick);
            miEnemyKeko = objetivo;
            m_EnemyDistance = Distance;
            return true;
        }else{
            miEnemyKeko = objetivo;
            m_EnemyDistance = Distance;
            return false;
        }
    }

    public boolean setEnemySpotted(boolean bValue){
        if (m_bEnemySpotted_ != bValue){
           m_bEnemySpotted_ = bValue;
           return true;
        }else return false;
    }

    public boolean setImpossibleWalkPath(){
        return true;
    }

    public boolean setVisible(boolean bValue){
        if (m_bVisible_ != bValue){
           m_bVisible_ = bValue;
        }
        return false;
    }

    public boolean setBlockedPath(boolean bValue){
        if (m_bBlockedPath_ != bValue){
           println(" bBlockedPath "+bValue);
           m_bBlockedPath_ = bValue;
           return true;
        }else return false;
    }

    public void setFinishedWalking(){
        System.out.println("------------ FINISHED WALKING ------------- ");
        setWalking(false);
    }

    /**
     * Numbers 0 to 5 map to fixed nicks; any other number gives "Stupid_AI_" plus the number, for
     * example 7 gives "Stupid_AI_7".
     */
    public String getNameKeko(){
        switch (myKekoNumber){
            case 0:return "Hello";
            case 1:return "World!";
            case 2:return "Clyde";
            case 3:return "Pinky";
            case 4:return "Inky";
            case 5:return "Blinky";
            default:
                return "Stupid_AI_"+myKekoNumber;
        }
    }

    /**
     * iKeko must be a valid index into Team.MisKekos. With a null Team, miKeko is not bound, and
     * CalculateFrame does nothing because it checks myTeam first.
     */
    public void SetTeamKeko(Equipo Team,int iKeko){
            myTeam = Team;
            myKekoNumber = iKeko;
            
            if (myTeam == null)
                println(" No hay team ?");
            else{
                miKeko = myTeam.MisKekos[myKekoNumber];
                miKeko.Nick = getNameKeko();
                sTime = "+ AI "+miKeko.Nick+" :";
            }
    }
    /**
     * Static and non-final, so they are shared. MAX_RAY_DEPTH caps path sizes in CheckPath and
     * optimizePath, MAX_RECURSION_DEPTH limits the SearchPath depth from CalculateFrame, MAX_RAYS
     * is the per-frame ray budget, and MIN_PIXELS is the segment length above which SplitPath
     * inserts a midpoint.
     */
    public static int MAX_RAY_DEPTH = 12, MAX_RECURSION_DEPTH = 5,MAX_RAYS=50,MIN_PIXELS = 10;


    /**
     * Equal points count as visible without querying the map; otherwise the line is clear exactly
     * when checkLineFast returns null.
     */
    public boolean CheckVisibility(Punto p1,Punto p2){
        if (p1.equals(p2)) return true;

        int[] nPos = m_bz.MiMapa.sFase.checkLineFast(p1.x,p1.y,p2.x,p2.y);
        if (nPos == null) return true;
        else{
            return false;
        }
    }
    public void setColisionVisibilidad(Punto pP){
        m_pVisColision = pP;
    }

    public boolean CheckVisibility(Keko orgKeko,Keko destKeko){
        Punto p1 = new Punto(orgKeko.MapPos);
        Punto p2 = new Punto(destKeko.MapPos);
        // Both ends are shifted by -15 in y, the same offset used in CalculateFrame, getPath2Point
        // and GetAngle2Enemy, so the test runs between offset points rather than raw MapPos.
        p1.y -= 15; p2.y -= 15;
        
        if (p1.equals(p2)) return true;

        // A null result, or a result whose first entry is -1, counts as visible; any other hit is
        // stored in m_pVisColision and added to Sprite.FramePoints.
        int[] nPos = m_bz.MiMapa.sFase.checkLineCorrected(p1.x,p1.y,p2.x,p2.y,true,true);
        if (nPos == null){
            setColisionVisibilidad(null);
            return true;
        }else{
            if (nPos[0] != -1){
                setColisionVisibilidad(new Punto(nPos[0],nPos[1]));
                Sprite.FramePoints.add(new point(nPos[0],nPos[1],-65536));
                return false;
            }else return true;
        }
    }

    /**
     * Draws a uniform angle in [0, 2π). With max below 0 the first draw is returned; otherwise
     * draws inside [minAng, maxAng] are redrawn with max-1, so GenerateAngle(5) makes at most
     * seven draws, and the last one is accepted unconditionally.
     */
    public double GenerateAngle(int max){
        double ang =  Math.random() * (2 * Math.PI);
        if (max < 0) return ang;
        else{

            if (ang < minAng || ang > maxAng) {
                return ang;
            }else return GenerateAngle(max-1);
        }
    }

    /**
     * A result with nPos[2] == -1, or a hit less than 4 pixels from this Keko's x, gives null. Any
     * other hit moves the caller's pDest onto the hit point in place, and the two-point route
     * [pDest, own MapPos] is returned.
     */
    public Vector<Punto> getPath2Point(Punto pDest){
        int[] nPos;
        
        nPos = m_bz.MiMapa.sFase.checkLineCorrected(miKeko.MapPos.x,miKeko.MapPos.y-15,pDest.x,pDest.y,true,false);
        if (nPos != null) {
            if (nPos[2] == -1){
                return null;
            }
            System.out.println(" Collision "+nPos[0]+","+nPos[1]+" ");
            if (Math.abs(miKeko.MapPos.x - nPos[0]) < 4) {
                System.out.println(" Demasiado cerca de X "+nPos[0]);
                return null;
            }
            pDest.x = nPos[0];pDest.y = nPos[1];
        }
        Vector<Punto> path = new Vector<Punto>();
        path.add(new Punto(pDest));
        path.add(new Punto(miKeko.MapPos));
        return path;
    }


    /**
     * Patches a stored route after both ends moved; fewer than three points fails at once. The own
     * end is appended, or replaces the last point, if it can be seen. The target end replaces
     * index 0 if index 1 can see it; otherwise it is prepended, or reached by a fresh SearchPath.
     * Only direct replacement or prepending returns true.
     */
    public boolean CheckPath(Vector<Punto> path,Punto pOrg,Punto pDest,int Depth,int MaxDepth){
        int size = path.size();
        if (size < 3) return false;
        
        Punto pOld = path.elementAt(size-1);
        if (!pOrg.equals(pOld)){
            boolean vis = CheckVisibility(path.elementAt(size-1),pOrg);
            // At MAX_RAY_DEPTH points or more, even a visible origin goes to the replace branch,
            // which keeps the route from growing further.
            if (vis && path.size()<MAX_RAY_DEPTH){
                path.add(pOrg);
            }else{
                Punto pOld1 = path.elementAt(size-2);           // Comprobar visibilidad entre el pOrg y el punto anterior
                if (CheckVisibility(pOrg,pOld1)){
                    path.removeElementAt(size-1);
                    path.add(pOrg);
                }else return false;
            }
        }

        pOld = path.elementAt(0);
        if (!pDest.equals(pOld)){
            boolean vis = CheckVisibility(path.elementAt(1),pDest);
            if (vis){
                path.setElementAt(pDest,0);
                return true;
            }else{
                int maxdepth = MAX_RAY_DEPTH;
                 if (path.size() < maxdepth){
                    // Remaining depth budget for the search; for example, a 7-point path leaves
                    // 12-7 = 5.
                    maxdepth = maxdepth - path.size();

                    if (CheckVisibility(path.elementAt(0),pDest)){
                        path.insertElementAt(pDest,0);
                        return true;
                    }else{

                        Vector<Punto> extendedPath = new Vector<Punto>();
                        // The search starts from the old target point; on success the old first
                        // point is removed and each found point is inserted at the front, yet
                        // false is still returned.
                        boolean res = SearchPath(pOld,pDest,extendedPath,0,maxdepth,false);

                        if (res) {
                            path.removeElementAt(0);
                            for(int t=0;t<extendedPath.size();t++)
                                path.insertElementAt(extendedPath.elementAt(t),0);
                        }
                        return false;
                    }
                }else return false;
            }
        }else return true;
    }
    /**
     * Returns null for null input or fewer than two points. Every original point is kept, and a
     * random point on the segment is inserted between each pair farther apart than MIN_PIXELS; for
     * example, (0,0) to (40,0) with rand 0.25 adds (10,0).
     */
    public Vector<Punto> SplitPath(Vector<Punto> path,boolean draw){
        if (path == null) return null;
        Vector<Punto > PathSplit = new Vector<Punto>();
        Enumeration ep_ = path.elements();
        if (path.size()<2) return null;
        Punto p0 = (Punto)ep_.nextElement();
        PathSplit.add(p0);
        while(ep_.hasMoreElements()){
            Punto p1 = (Punto) ep_.nextElement();
            if (Punto.distance(p0, p1) > MIN_PIXELS){
                Punto pMiddle = new Punto();
                double rand = Math.random();
                pMiddle.x = (int)((p1.x-p0.x)*rand) + p0.x;
                pMiddle.y = (int)((p1.y-p0.y)*rand) + p0.y;
                PathSplit.add(pMiddle);
            }
            PathSplit.add(p1);
            p0 = p1;
        }
        return PathSplit;
    }
    /**
     * Edits the vector in place and returns true whenever it has at least three points, even if
     * nothing is removed. Each step tests point t against point t+2 and drops t+1 if the line is
     * clear. The t-- makes the next test start at t+1: for A,B,C,D,E from index 0, if A sees C
     * then B is dropped and C is next tested against E.
     */
    public boolean MinimizePath(Vector<Punto> path,int indexStart){
        if (path == null) return false;
        if (path.size()<3) return false;
        int len = path.size();
        for(int t=indexStart;t<len-2;t+=2){
            Punto p0 = path.elementAt(t);
            Punto p2 = path.elementAt(t+2);
            boolean vis = CheckVisibility(p0,p2);
            if (vis) {
                path.removeElementAt(t+1);
                len--;
                t--;
            }
        }
        return true;
    }
    
    /**
     * Random-ray search. Each call spends one ray from the shared budget and, below the top level,
     * first succeeds at once if pDest is in direct line. It casts a 300-long ray, picks a new
     * origin on it, and retries up to MaxDepth deeper searches from there. On success the points
     * accumulate as [pDest, ..., first hop, pOrg]. Only the top-level call from CalculateFrame
     * uses the restricted angle.
     */
    public boolean SearchPath(Punto pOrg,Punto pDest,Vector<Punto> path,int Depth,int MaxDepth,boolean bRestrictAngle){
        if (Depth == MaxDepth || m_iTotalFrameRays > MAX_RAYS)
            return false;

        double ang;
        if (bRestrictAngle) ang = GenerateAngle(5);
        else ang = GenerateAngle(-1);
        m_iTotalFrameRays++;
        line l;
        if (Depth>0){
            int[] nPosVis = m_bz.MiMapa.sFase.checkLineCorrected(pOrg.x,pOrg.y,pDest.x,pDest.y,true,false);
            if (nPosVis == null){
                path.clear();
                path.add(pDest);
                return true;
            }
        }
        l = new line(pOrg.x,pOrg.y,300,ang,0x1100000 + (Depth + 1) * 50 + (Depth + 1) * 50 << 8);
        // A -3 result aborts this branch; a -1 result is handled like a clear ray.
        int[] nPos = m_bz.MiMapa.sFase.checkLineCorrected(l.x0,l.y0,l.x1,l.y1,true,false);

        if (nPos != null){
            switch (nPos[2]){
                case -3:
                    return false;
                case -1:
                    nPos = null;
                    break;
            }
        }
        // Sets the shared static Breedz.m_bDrawAI flag, which also enables the branch in draw.
        Breedz.m_bDrawAI = true;
        if (nPos==null){
            if (Breedz.m_bDrawAI)
             l = new line(l.x0,l.y0,l.x1,l.y1,0x1100fff);
            nPos = new int[2];
            double rand = Math.random();
            // Math.random can return 0, which would put the new origin back on pOrg; 0.5 takes the
            // segment midpoint instead.
            if (rand==0) rand = 0.5;
            nPos[0] = l.x0 + (int)((l.x1-l.x0)*rand);
            nPos[1] = l.y0 + (int)((l.y1-l.y0)*rand);
        }

        if (nPos != null && Breedz.m_bDrawAI){
        }
        boolean res = false;
        Punto pNewOrg = new Punto(nPos[0],nPos[1]);
        // Each retry draws a fresh angle from the same pNewOrg; the total work is bounded by the
        // m_iTotalFrameRays budget, not only by depth.
        int Rays = MaxDepth;
        while(res == false && Rays > 0){
            res = SearchPath(pNewOrg,pDest,path,Depth+1,MaxDepth,false);
            if (res){
                path.add(pNewOrg);
                if (Depth+1 == 1) path.add(pOrg);
                return true;
            }
            Rays--;
        }

        return false;
     }
    /**
     * Returns 0 for fewer than two points; otherwise it sums Punto.distance over consecutive pairs
     * in route order.
     */
    public int lengthPath(Vector<Punto> path){
        
        int total = 0;
        if (path.size()<2) {
            total = 0;
        }else{
            Enumeration<Punto> e = path.elements();
            Punto pOld = new Punto();
            if (e.hasMoreElements()){
                pOld = e.nextElement();
            }
            while(e.hasMoreElements()){
                Punto pNew = e.nextElement();
                total += Punto.distance(pOld, pNew);
                pOld = pNew;
            }
        }
        return total;
    }

    /**
     * Angle from the last point (own position) to the second-to-last point (next waypoint); paths
     * with fewer than two points leave m_iAnglePath unchanged and return 0.
     */
    public int SetAnglePath (Vector<Punto> path){
        int size = path.size();
        if (size<2) return 0;

        Punto p1 = path.elementAt(size-1);
        Punto p2 = path.elementAt(size-2);
        m_iAnglePath = Punto.AnguloVector360(p1,p2);
        return m_iAnglePath;
    }


    public int GetDistance4Shooting(){
        return 0;
    }

    /**
     * Uses the stored snapshots, not live positions, so the angle is only as current as the last
     * CalculateFrame.
     */
    public int GetAngle2Enemy(){
        Punto p1 = new Punto(miKekoLastPosition);
        Punto p2 = new Punto(m_EnemyPosition);
        p1.y -= 15; p2.y -= 15;
        return Punto.AnguloVector360(p1, p2);
    }
    public boolean CanIJump(int Direction){
        // Tests a rising diagonal from 5 pixels behind at y-15 to 5 pixels ahead at y-30, with
        // Direction being +1 or -1; a clear line allows the jump.
        int[] nPos = m_bz.MiMapa.sFase.checkLineFast(miKeko.MapPos.x-Direction*5,miKeko.MapPos.y-15,
                                          miKeko.MapPos.x+Direction*5,miKeko.MapPos.y-30);
        if (nPos == null) return true;
        else 
            return false;
    }

    /**
     * Null for a null route or one with fewer than two points; otherwise getPuntoIntermedio
     * chooses the point.
     */
    public Punto getTransportPosition(Vector<Punto> path){
        if (path==null) return null;
        if (path.size()<2) return null;
        Punto p1 = getPuntoIntermedio(path);
        return p1;
    }


    /**
     * Casts up to ten restricted random 300-long rays from MapPos and stops at the first one that
     * reports a hit; if all ten are clear it returns null, otherwise the hit coordinates.
     */
    public Punto getTransportPosition(){
        Punto KekoPos = miKeko.MapPos;
        int dSuelo = -1;
        int contador = 0;
        int[] nPos ;
        do{
             contador ++;
             double ang = GenerateAngle(5);
             line l = new line(KekoPos.x,KekoPos.y,300,ang,0xffff0000);
             nPos = m_bz.MiMapa.sFase.checkLineCorrected(l.x0,l.y0,l.x1,l.y1,true,true);
             if (nPos != null) {
                 if(nPos[0] != -1)
                    dSuelo = distanciaSuelo(nPos[0],nPos[1]);
             }
        }while(nPos == null && dSuelo == -1 && contador<10);
        if (nPos == null) return null;
        return new Punto(nPos[0],nPos[1]);
    }
    /**
     * Only null and size are checked on the argument; the decision uses the stored m_iAnglePath,
     * which is rejected from 70 to 110 inclusive, so 90 gives false and 45 gives true.
     */
    public boolean CanIWalkThere(Vector<Punto> path){
        if (path==null) return false;
        if (path.size()<2) return false;
        
        if (m_iAnglePath < 70 || m_iAnglePath > (70+40)) return true;
        else return false;
    }


    public void CalculateFrame(){
        if (myTeam != null){
            Equipo enemyTeam;
            // Targets are taken from m_bz.myTeam; with no such team nothing is computed this
            // frame.
            if (m_bz.myTeam == null ) return;
            else enemyTeam = m_bz.myTeam;

            if (miKeko == null) {
                println(" No hay keko activo ");
                return;
            }else if (miKeko.Floating) return;

            miKekoLastPosition = new Punto(miKeko.MapPos);

            if (!miKeko.isVisible()) // -- No somos visibles
                return;

            // A target that has died or must die is dropped before a new one is chosen.
            if (miEnemyKeko!= null)
            if (miEnemyKeko.MustDie || miEnemyKeko.Status == Keko.MUERTO)
                    setMyEnemyIsDeath();

            // Starting at 10000 means only candidates closer than 10000 can be picked.
            int dMin = 10000;
            Keko objetivo = null;
            for (int t=0;t < enemyTeam.NumKekos;t++){
                if (enemyTeam.MisKekos[t] != null)
                if (enemyTeam.MisKekos[t].Status != Keko.MUERTO && !enemyTeam.MisKekos[t].MustDie)
                if (enemyTeam.MisKekos[t].m_bVisible){
                    int distance = (int)enemyTeam.MisKekos[t].DistanceTo(miKeko.MapPos);
                    if (dMin > distance){
                        objetivo = enemyTeam.MisKekos[t];
                        dMin = distance;
                    }
                }
            }

            if (objetivo != null){
                setClosestEnemy(objetivo,dMin);
                // Targets 500 or more away only update the target and distance; the route is left
                // unchanged.
                if (dMin <=500){
                    boolean vis = CheckVisibility(miKeko,objetivo);
                    Punto p1 = new Punto(miKeko.MapPos); p1.y -= 15;
                    Punto p2 = new Punto(objetivo.MapPos); p2.y -= 15;
                    setEnemyPosition(objetivo.MapPos);
                    // In direct sight the route becomes [target, self], and a pathLength of -1
                    // forces its length to be recomputed.
                    if (vis){
                        Vector<Punto> pathNew = new Vector<Punto>();
                        Vector<Punto> path = new Vector<Punto>();
                        path.add(p2);
                        path.add(p1);
                        setEnemySpotted(true);setVisible(true);setPath(path,-1);
                    }else{
                       // A two-point route is a former direct line; clearing it makes CheckPath
                       // fail its size test so the route is rebuilt.
                       if (m_PathCurrent.size()==2) m_PathCurrent.clear();
                        m_iTotalFrameRays = 0;
                        boolean bCheck = CheckPath(m_PathCurrent,p1,p2,0,4);
                        setEnemySpotted(bCheck);
                        int MaxRecursion = MAX_RECURSION_DEPTH;
                        // A failed repair clears the route and zeroes m_iPathLength, so any path
                        // the search below finds is accepted.
                        if (!bCheck){  setPath(null,-1);MaxRecursion = MAX_RECURSION_DEPTH;}
                        Vector<Punto> path = new Vector<Punto>();
                        boolean res = SearchPath(p1,p2,path,0,MaxRecursion,true);
                        int newPathLength = lengthPath(path);
                        boolean bSetPath = false;
                        // A found path replaces the route if there is none, or if it is shorter;
                        // for example, 380 replaces 420, while a failed search (length 0) never
                        // replaces anything.
                        if (newPathLength>0 && m_iPathLength==0) bSetPath = true;
                        else 
                            if (m_iPathLength>newPathLength && newPathLength>0) bSetPath = true;
                        setVisible(false);
                        if (bSetPath){
                            setEnemySpotted(true);
                            setPath(path,newPathLength);
                        }
                    }
                    // Recomputes m_iPathLength from the optimized route, which also covers setPath
                    // calls made with a nonnegative length.
                    updatePath();
                }
            }
        }
    }
    /**
     * Moves one step per call toward the second-to-last point. The walk is abandoned for
     * multi-point routes whose angle is strictly between 85 and 95 and when caminarSuelo finds no
     * floor ahead. Reaching within 4 pixels in x either ends the walk or drops that waypoint.
     */
    public void WalkPath(Vector<Punto> path){
        if (path == null) {
            System.out.println(" PATH NULL ");
            setWalking(false);
            return;
        }
        int size = path.size();
        if (size < 2) {
            setWalking(false);
            return;
        }
        int lastpos = size-1;
        Punto punto = path.elementAt(0);
        Punto pPoint2Walk = path.elementAt(lastpos-1);
        Punto punto1 = path.elementAt(lastpos);
        Punto KekoPos = miKeko.MapPos;
        if (size>2){
            SetAnglePath(path);
            if (m_iAnglePath>85 && m_iAnglePath<95){
                setImpossibleWalkPath();
                return ;
            }
            
        }
        if (!caminarSuelo(KekoPos.x,KekoPos.y,pPoint2Walk.x,pPoint2Walk.y)){
            setImpossibleWalkPath();
            return;
        }


        // With only two points the waypoint is the target itself, so arriving there ends the walk.
        if (Math.abs(pPoint2Walk.x - KekoPos.x) < 4){
            if (lastpos == 1){
                System.out.println(" Destination reached ("+pPoint2Walk.x+","+pPoint2Walk.y+")");
                setFinishedWalking();
                return;
            }else{
                // The reached waypoint is removed, and the next one toward the target becomes the
                // aim.
                path.removeElementAt(lastpos-1);
                lastpos = path.size()-1;
                pPoint2Walk = path.elementAt(lastpos-1);
            }
        }
        if(pPoint2Walk.x>KekoPos.x){
           m_iDirection = +1;
           Punto p = new Punto(KekoPos);
           miKeko.Mover(+1,m_bz.MiMapa.sFase,true);
           if (p.equals(KekoPos)){
               // The counter is not reset by successful steps, so a jump is attempted only when it
               // equals 2 and CanIJump finds the space above clear.
               if (m_iWalkAttempts==2 && CanIJump(m_iDirection)) miKeko.Saltar(true);
               m_iWalkAttempts++;
           }else setWalking(true);
           if (pPoint2Walk.x<miKeko.MapPos.x) System.out.println(" Nos hemos pasado RIGHT !! ");
        }else{
            m_iDirection = -1;
            Punto p = new Punto(KekoPos);
            miKeko.Mover(-1,m_bz.MiMapa.sFase,true);
           if (p.equals(KekoPos)){
               if (m_iWalkAttempts==2 && CanIJump(m_iDirection)) miKeko.Saltar(true);
               m_iWalkAttempts++;
           }else setWalking(true);
           if (pPoint2Walk.x>miKeko.MapPos.x) System.out.println(" Nos hemos pasado LEFT !! ");
        }
        // After more than five failed steps the route is marked blocked and the counter restarts,
        // so the check in Calculate for more than 20 is not reached through this path.
        if (m_iWalkAttempts>5) {
            setBlockedPath(true);
            System.out.println(" BLOCKED PATH  ");
            setWalking(false);
            m_iWalkAttempts = 0;
        }
        // Overwrites the last slot with the Keko's position so the origin end tracks the walker
        // for SetAnglePath and CheckPath.
        path.set(lastpos,new Punto(KekoPos));
    }

    public void Init(){
        // 270 ± 25 degrees gives a band of roughly 4.276 to 5.149 radians, stored in the shared
        // statics.
        maxAng = Math.toRadians(270) + Math.toRadians(AngleRestrictionDegree);
        minAng = Math.toRadians(270) - Math.toRadians(AngleRestrictionDegree);
    }

    /**
     * Runs the frame logic, then acts on timers measured from lastShoot. A visible target closer
     * than 200 draws fire after 1500 ms. Otherwise it walks if CanIWalkThere allows, or fires
     * after 2000 ms at a route shorter than 200. Teleporting happens after 7000 ms while a target
     * is spotted, and after 12000 ms while none is.
     */
    public void Calculate (){
        CalculateFrame();
        long elapsed = System.currentTimeMillis() - lastShoot;
        if (m_bEnemySpotted_){
            int angleEnemy = GetAngle2Enemy();
            boolean bDisparar = false;
            boolean isPossibleToWalk = false;
            if (m_bVisible_ && m_EnemyDistance<200){
                if (elapsed > 1500 ){
                    // The jitter (int)(-15+random*30) lies in -15..14; for example, an enemy angle
                    // of 100 gives an aim between 85 and 114.
                    miKeko.Apuntar360((int)(-15+Math.random()*30)+angleEnemy);
                    bDisparar = true;
                    miKeko.Shootin = true;
                }
            }else{
                miKeko.Shootin = false;
                isPossibleToWalk = CanIWalkThere(m_PathCurrent);
                if (!isPossibleToWalk){
                    if (elapsed > 2000  && m_iPathLength < 200){
                        miKeko.Apuntar360((int)(-15+Math.random()*30)+angleEnemy);
                        bDisparar = true;
                    }
                }
            }
            if (bDisparar){
                lastShoot = System.currentTimeMillis();
                // The force Math.random()+0.3 lies in [0.3, 1.3).
                miKeko.DispararFuerza(true,Math.random()+0.3,Breedz.ARMA_MISIL);
            }
            if (isPossibleToWalk){
                WalkPath(m_PathCurrent);
                if (m_iWalkAttempts>20){
                    miKeko.Saltar(true);
                    m_iWalkAttempts = 0;
                }else{
                    // Each walking step resets lastShoot, so a Keko that keeps walking delays both
                    // firing and the 7000 ms teleport.
                    lastShoot = System.currentTimeMillis();
                }
            }
            if (elapsed > 7000  ){
                randomTeleport();
            }
            miKekoLastPosition = new Punto(miKeko.MapPos);
        }else{
            if (elapsed > 12000  ){
                // TELETRANSPORTE RANDOM
                randomTeleport();
            }
        }
    }

    /**
     * Clears the current vector in place without resetting m_iPathLength.
     */
    public void InvalidatePath(){
        Vector<Punto> p = getCurrentPath();
        if (p!= null) p.clear();
    }
    /**
     * The first call only records the time and returns false. Later calls need 5000 ms since the
     * last successful teleport, shift the caller's p by -15 in y in place, clear the route, and
     * need floor below the point; a Teletransporte result of 0 counts as success.
     */
    public boolean Teleport(Punto p){
        if (lastTeleport==0) lastTeleport = System.currentTimeMillis();
        else{
            if (p==null) return false;
            if (System.currentTimeMillis()-lastTeleport <5000) return false;
            p.y -= 15;
            InvalidatePath();
            if (distanciaSuelo(p.x, p.y)!=-1){
                int res = miKeko.Teletransporte(false, m_bz.MiMapa.sFase, p.x, p.y);
                if (res==0){
                    lastTeleport = System.currentTimeMillis();
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * The route is cleared even when the jump fails. The target is uniform in about [25, MapSize),
     * for example x in 25..999 for MapSizeX 1000, and needs floor below it. Success resets
     * lastShoot, which restarts the 7000 and 12000 ms timers in Calculate.
     */
    public void randomTeleport (){
        // TELETRANSPORTE RANDOM
        InvalidatePath(); // invalido la ruta
        int maxX = m_bz.MiMapa.MapSizeX-25;
        int maxY = m_bz.MiMapa.MapSizeY-25;
        int NewKekoPosX = (int)(maxX*Math.random()+25);
        int NewKekoPosY = (int)(maxY*Math.random()+25);
        if (this.distanciaSuelo(NewKekoPosX, NewKekoPosY)!=-1){
             int res = miKeko.Teletransporte(false,m_bz.MiMapa.sFase,NewKekoPosX,NewKekoPosY);
             if (res == 0) {
                 lastShoot = System.currentTimeMillis();
             }
        }
    }

    public void draw(Sprite Frame,int Xpos,int Ypos){

        if (Breedz.m_bDrawAI){

            Enumeration epath = m_PathCurrent.elements();
            Punto pOld = new Punto(0,0);
            if (epath.hasMoreElements())
                pOld = (Punto)epath.nextElement();
                        
            while(epath.hasMoreElements()){
                Punto punto = (Punto)epath.nextElement();
                pOld = punto;
            }
        }
    }

    /**************************  F U N C I Ó N   A U X I L I A R  ********************************************************************/

    /**
         Devuelve el punto del enemigo si la línea desde el keko está libre; si no, el penúltimo punto de la ruta.
     */
    private Punto getPuntoIntermedio(Vector<Punto> path) {

        //Obtengo los puntos del enemigo (Pt1) y de Kekoso (Pt2) (Keko HALF)
        Punto pEnemy = path.elementAt(0);
        // The own end is shifted by -15 in y, like the other visibility tests.
        Punto pIA = new Punto(path.elementAt(path.size()-1));
        //nuevo punto HALF
        pIA.y-=15;
        int[] nColisionIAEnemy = m_bz.MiMapa.sFase.checkLineFast(pIA.x, pIA.y, pEnemy.x, pEnemy.y);
        if (nColisionIAEnemy != null) {
        // consigo el puntoRecta(Keko,Colision)

        Punto nuevo_punto = getPuntoRecta(pIA.x, pIA.y, nColisionIAEnemy[0], nColisionIAEnemy[1]);
        int[] nColisionIAEnemy2 = m_bz.MiMapa.sFase.checkLineFast(pEnemy.x, pEnemy.y, pIA.x, pIA.y);

        // With the line to the target blocked, the next waypoint after the own position is
        // returned instead, the same point WalkPath heads for.
        Punto p3 = path.elementAt(path.size() - 2);
            pEnemy = p3;
        }
        return pEnemy;
    }


        /**
         * Devuelve un punto a la altura de DestinoY sobre la recta de origen a destino, con la pendiente corregida.
         */
        private Punto getPuntoRecta (int OrigenX, int OrigenY,int DestinoX,int DestinoY)
         {
            boolean ZeroDivision; // HAY DIVISION POR CERO

            // A vertical segment yields the point (0,0) instead of a computed one.
            if (DestinoX-OrigenX == 0) {
                ZeroDivision=true;
            } else {
                ZeroDivision=false;
            }

            Punto nuevoDestino;
            if (ZeroDivision) {
                nuevoDestino=new Punto(0,0);
                System.out.println("Division por cero en getPuntoRecta AI.java");
            } else{
                double m = ((((DestinoY-OrigenY))/(DestinoX-OrigenX)))*1.04;                       // 1.04 correction modifier
                int moduloSegmento0 = Punto.Modulo((DestinoX-OrigenX), (DestinoY-OrigenY));
                int i = (moduloSegmento0*2);

                int nuevoDestinoX = OrigenX+((int)((DestinoY - OrigenY)/m));
                nuevoDestino = new Punto(nuevoDestinoX,DestinoY);
            }
            return nuevoDestino;
        }

         /**
          * Casts a vertical line from (posX, posY) to y = MapSizeY. A null, -1 or -3 result gives
          * -1; any other hit gives hit y minus posY, for example 160-100 = 60.
          */
         public int distanciaSuelo(int posX,int posY){
            int i;

            int[] puntos = m_bz.MiMapa.sFase.checkLineCorrected(posX, posY, posX, m_bz.MiMapa.MapSizeY, true, false);
            if (puntos == null) i = -1;
            else switch (puntos[2]){
                case -1: i=-1; break;
                case -3: i=-1; break;
                default: i= puntos[1]-posY;break;
            }
            return i;
        }

        /**
         * Probes for floor one and two pixels from origenX toward destinoX, with equal x treated
         * as +1; both probes must find floor. destinoY does not affect the result.
         */
        public boolean caminarSuelo(int origenX,int origenY,int destinoX,int destinoY){
            int dirección = +1;
            int i;
            if (destinoX < origenX) dirección = -1;
            int paso1 = distanciaSuelo(origenX + dirección, origenY);
            int paso2 = distanciaSuelo (origenX + 2*dirección, origenY);

            if (paso1 == -1 || paso2 == -1) i = -1;//retorno(false)
            else i =1; //retorno(true)
                    
            if (i==1) return true;
            else return false;
        }
}
