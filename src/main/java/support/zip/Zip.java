/*
 * Wraps a byte array in a one-entry ZIP archive in memory, and reads a set number of bytes back
 * from the first entry of a ZIP stored in an array at an offset. The archive does not carry the
 * original length to the reader, so callers of Descomprimir must pass the uncompressed size
 * themselves.
 */
package support.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip
{
	public static byte[] Comprimir (byte[] Datos)
	{
		System.out.println (">>Comprimiendo<<");
		ByteArrayOutputStream StreamSalida = new ByteArrayOutputStream (4096);
		ZipOutputStream ZipStreamSalida = new ZipOutputStream (StreamSalida);
		try
		{
			ZipStreamSalida.putNextEntry(new ZipEntry("entrada"));
			ZipStreamSalida.write(Datos);
			ZipStreamSalida.flush();
			ZipStreamSalida.closeEntry();
			// Closing writes the archive's end records, so the toByteArray call afterwards gets
			// the complete archive.
			ZipStreamSalida.close();
		} catch (IOException e) {}
		
		byte[] toRet = StreamSalida.toByteArray();
		System.out.println (">>Comprimido<<");
		return toRet;
	}
	
	public static byte[] Descomprimir(byte[] Datos, int offset, int nSize)
	{
		System.out.println (">>Descomprimiendo<<");
		byte[] toRet = null;
		// The stream covers the array from offset to its end.
		ByteArrayInputStream StreamEntrada = new ByteArrayInputStream (Datos, offset, Datos.length - offset);
		ZipInputStream ZipStreamEntrada = new ZipInputStream(StreamEntrada);
		try
		{
			ZipStreamEntrada.getNextEntry();
			toRet = new byte[nSize];
			int Leidos = 0;
			int n;
			do
			{
				// A read can return fewer bytes than asked, so the loop runs until nSize bytes are
				// filled or the entry ends; for nSize 100, reads of 60 and then 40 stop it. If the
				// entry is shorter, the rest of the array stays zero, and bytes past nSize are
				// ignored.
				n = ZipStreamEntrada.read(toRet, Leidos, nSize - Leidos);
				if (n > 0)
					Leidos += n;
			} while (n != -1 && Leidos < nSize);
			
			ZipStreamEntrada.close();
		} catch (IOException E) {System.out.println ("Prrrrft!");}	
		System.out.println (">>Descomprimido<<");
		return toRet;
	}
}
