/*
 * Builds max instances once through the class's public no-argument constructor, then hands them
 * out in a fixed cycle so objects are reused instead of allocated. getNewCycle and getNew do the
 * same thing.
 */
package system;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class cache<E>  {
	
	public int MAX_ELEMENTS = 0;
	
	public	E[] Cache = null;
	
	// Índice del caché; los elementos se reutilizan en ciclo
	public int iCacheIndex = 0;
	
	public int LastFrame = 0;

	public String strName;
	
	@SuppressWarnings("unchecked")
	public cache (Class clazz, int max)
	{
		MAX_ELEMENTS = max;
		strName = clazz.getName();
		Constructor constructor = null;
		
		try {
			constructor = clazz.getConstructor();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			// A class without a public no-argument constructor fails here with a RuntimeException.
			throw new RuntimeException(e);
		}
		if (constructor != null)
		{
			try {
				Cache = (E[]) new Object[max];
				for (int i = 0; i <max; i++)
				{
					Cache[i] = (E) constructor.newInstance();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public synchronized E getNewCycle ()
	{		
		// With max 3, calls return slots 0, 1 and 2, then the index wraps and slot 0 is returned
		// again, even if its object is still in use.
		if (iCacheIndex > MAX_ELEMENTS-1)
		{
			iCacheIndex = 0;
		}
		
		E tmp  = Cache[iCacheIndex]; 
		iCacheIndex ++;
		
		return tmp;
	}
	
	public synchronized E getNew ()
	{		
		if (iCacheIndex > MAX_ELEMENTS-1)
		{
			iCacheIndex = 0;
		} 
		
		E tmp  = Cache[iCacheIndex]; 
		iCacheIndex ++;
		
		return tmp;
	}
	
}
