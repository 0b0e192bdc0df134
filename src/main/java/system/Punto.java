package system;

import android.graphics.Point;

public class Punto extends Point {

	public static double[] cosT, sinT;

	/**
	 * Both factors are approximate: π × 57.23 ≈ 179.8 and 180 × 0.01745 ≈ 3.141.
	 */
	public static final double Rad2Deg = 57.23;
	public static final double Deg2Rad = 0.01745;

	// Este método inicializa las tablas de seno y coseno
	public static void InitTables() {
		// Si las tablas ya están definidas, no hacemos nada...
		if (sinT != null)
			return;

		// Inicializamos las tablas
		sinT = new double[360];
		cosT = new double[360];

		// Generamos las tablas de seno/coseno, un valor por grado
		for (double angle = 0; angle < 360; angle++) {
			// One entry per whole degree 0..359. Cuadrangular needs InitTables first and an angle
			// in that range.
			sinT[(int) angle] = Math.sin(angle * Deg2Rad);
			cosT[(int) angle] = Math.cos(angle * Deg2Rad);
		}
	}

	public void println(String ln) {
		System.out.println("TATER -         : " + ln + "(" + x + "," + y + ") ");

	}

	public void print(String ln) {
		System.out.print("TATER -         : " + ln + "(" + x + "," + y + ") ");
	}

	/**
	 * Uses atan of the smaller-over-larger ratio so the quotient stays within [-1, 1]. Result lies
	 * in (-π, π]; both zero gives NaN.
	 */
	public static double sAtan2(double y, double x) {
		double angle;

		if (Math.abs(x) > Math.abs(y)) {
			angle = Math.atan(y / x);
		} else {
			angle = Math.atan(x / y);
			if (angle < 0) {
				angle = -(Math.PI / 2) - angle;
			} else {
				angle = (Math.PI / 2) - angle;
			}
		}
		if (x < 0) {
			if (y < 0) {
				angle -= Math.PI;
			} else {
				angle += Math.PI;
			}
		}

		return angle;
	}

	public Punto() {
		super();
	}

	public Punto(int x, int y) {
		super(x, y);
	}

	public Punto(Punto p) {
		super(p);
	}

	public Punto s(int X, int Y) {
		x = X;
		y = Y;
		return this;
	}

	public Punto set(Punto p) {
		x = p.x;
		y = p.y;
		return this;
	}

	public void setXY(int X, int Y) {
		x = X;
		y = Y;
	}

	public boolean contentEquals(Punto p) {
		return x == p.x && y == p.y;
	}

	/* Esta función devuelve el cuadrado de la distancia entre dos puntos */
	public static int distanceSquared(int[] from, int[] to) {
		// The int squares overflow once their sum passes Integer.MAX_VALUE, e.g. both differences
		// 32768.
		int x = to[0] - from[0];
		int y = to[1] - from[1];
		return (x * x) + (y * y);
	}

	/* Esta función devuelve la distancia entre dos puntos */
	public static int distance(int[] from, int[] to) {
		// Truncated, e.g. (0,0) to (1,1) gives 1.
		return (int) Math.sqrt(distanceSquared(from, to));
	}

	/* Esta función devuelve el cuadrado de la distancia entre dos puntos */
	public static int distanceSquared(Punto from, Punto to) {
		int x = to.x - from.x;
		int y = to.y - from.y;
		return (x * x) + (y * y);
	}

	/* Esta función devuelve la distancia entre dos puntos */
	public static int distance(Punto from, Punto to) {
		return (int) Math.sqrt(distanceSquared(from, to));
	}

	/* Esta función devuelve el módulo de un vector */
	public static double ModuloD(double VecX, double VecY) {
		return Math.sqrt(VecX * VecX + VecY * VecY);
	}

	/* Esta función devuelve el módulo de un vector */
	public static int Modulo(double VecX, double VecY) {
		return (int) Math.sqrt(VecX * VecX + VecY * VecY);
	}

	/**
	 * Vector, NormalizeVector and the two-argument NormalizedVector all return this one array, so
	 * each call overwrites the last result.
	 */
	static double res[] = new double[2];
	/* Esta función devuelve la diferencia entre los puntos1-2 */
	public static double[] Vector(Punto p1, Punto p2) {
		res[0] = p2.x - p1.x;
		res[1] = p2.y - p1.y;
		return res;
	}

	/* Esta función devuelve un vector normalizado */
	public static double[] NormalizeVector(double VecX, double VecY) {
		double m = ModuloD(VecX, VecY);
		// A zero-length vector yields NaN components.
		res[0] = VecX / m;
		res[1] = VecY / m;
		return res;
	}

	/* Esta función devuelve el vector normalizado del punto1 al punto2 */
	public static double[] NormalizedVector(double[] res, Punto p1, Punto p2) {
		res[0] = p2.x - p1.x;
		res[1] = p2.y - p1.y;
		double mod = ModuloD(res[0], res[1]);
		res[0] /= mod;
		res[1] /= mod;
		return res;
	}

	/* Esta función devuelve el vector normalizado del punto1 al punto2 */
	public static double[] NormalizedVector(Punto p1, Punto p2) {
		return NormalizedVector(res, p1, p2);
	}

	/* Esta función devuelve el ángulo entre 0-360 de un vector normalizado */
	public static int Argumento(double VecX, double VecY) {
		// Arguments go to sAtan2 swapped, then the result is shifted by -π/2 and wrapped to [0,
		// 2π). (1,0) gives 0; (0,1) gives 269 because of the approximate Rad2Deg.
		double radAngle = sAtan2(VecX, VecY) - Math.PI / 2;
		if (radAngle < 0)
			radAngle += Math.PI * 2;
		return (int) (Rad2Deg * radAngle);
	}

	/*
	 * Esta función devuelve el Angulo360(vector entre dos puntos que indica un
	 * vector normalizado)
	 */
	public static int AnguloVector360(Punto p1, Punto p2) {
		double x = p2.x - p1.x;
		double y = p2.y - p1.y;

		return Argumento(x, y);
	}

	/*
	 * Esta función devuelve el vector (x, y) a partir de un ángulo en grados
	 * y un módulo
	 */
	public static double[] Cuadrangular(int Angulo, double Modulo) {
		return new double[] { cosT[Angulo] * Modulo,
				sinT[Angulo] * Modulo };
	}

	public static double dot(double[] v1, double[] v2) {
		return v1[0] * v2[0] + v1[1] * v2[1];
	}

	void normalize(double[] vec) {
		double len = length(vec);

		vec[0] /= len;
		vec[1] /= len;
	}

	double length(double[] vec) {
		return Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1]);
	}

	/**
	 * Scratch buffers for AngleVectors, overwritten on each call.
	 */
	static double v1[] = new double[2];
	static double v2[] = new double[2];

	// Angulo (en radianes) entre los vectores p1-p2 y p1-p3
	public static double AngleVectors(Punto p1, Punto p2, Punto p3) {
		NormalizedVector(v1, p1, p2);
		NormalizedVector(v2, p1, p3);
		double d = dot( v1, v2 );
		// Result in [0, π]. A zero-length vector gives NaN, as does a dot product rounded above 1.
		double angle = Math.acos(d);
		return angle;
	}
	
}
