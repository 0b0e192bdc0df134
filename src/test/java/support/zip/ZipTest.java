package support.zip;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class ZipTest
{
	@Test
	public void descomprimeLoQueOcupaMasOMenosQueLoComprimido()
	{
		// Poco comprimible: el zip es mas largo que los datos; va tras una cabecera, como el mapa
		byte[] d = new byte[200];
		new Random(7).nextBytes(d);
		byte[] z = Zip.Comprimir(d);
		byte[] msg = new byte[z.length + 1];
		System.arraycopy(z, 0, msg, 1, z.length);
		assertArrayEquals(d, Zip.Descomprimir(msg, 1, d.length));

		// Menos datos de los pedidos: se para al final de la entrada
		byte[] c = new byte[100];
		Arrays.fill(c, (byte) 5);
		byte[] r = Zip.Descomprimir(Zip.Comprimir(c), 0, 150);
		assertArrayEquals(c, Arrays.copyOf(r, 100));
	}
}
