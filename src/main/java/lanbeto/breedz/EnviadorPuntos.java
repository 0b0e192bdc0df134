/*
 * Calls EnviarPuntos on the given Network about every 30 seconds on a background thread that
 * Iniciar starts and stop ends.
 */
package lanbeto.breedz;

import support.process.Network;

public class EnviadorPuntos implements Runnable
{
    Thread MiHilo;
    Network MiRedBreedz;
    
    public EnviadorPuntos(Network nRedBreedz)
    {
        MiRedBreedz=nRedBreedz;
    }
    
    public void Iniciar()
    {
        MiHilo=new Thread(this);
        MiHilo.start();
    }
    
    public void run()
    {
        // Exits once stop nulls MiHilo or a later Iniciar replaces it.
        while (MiHilo == Thread.currentThread())
        {
            MiRedBreedz.EnviarPuntos();
            try
            {
                Thread.sleep(30000);
            }
            catch (InterruptedException e)
            {
                
            }
        }
    }

    public void stop()
    {
        Thread t=MiHilo;
        // Cleared before interrupting, so the woken loop fails its check.
        MiHilo=null;
        if (t!=null)
            t.interrupt();
    }    

}
