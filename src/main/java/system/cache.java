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
			e.printStackTrace();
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
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized E getNewCycle ()
	{		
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
