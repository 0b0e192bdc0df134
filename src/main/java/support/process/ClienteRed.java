package support.process;

import java.lang.reflect.Array;

public class ClienteRed extends Conexion{

	protected Network i_RedBreedz=null; 
	
	  // Llamado al producirse un error.
	  @Override
	  public void NetworkFailed(){
		  super.NetworkFailed();
		  
	      if( i_RedBreedz != null)
	    	  	i_RedBreedz.ConnectionFailed();
	  }

	  // del cnnection
	  @Override
	  public void NetworkClosed(){    
		   
		  if( i_RedBreedz != null)
		  		i_RedBreedz.ConnectionClosed();
	  }
		public void setNetwork(Network c) {
			i_RedBreedz=c;
			
		}
//- T R A S P A S O   D A T O S .------------------------------------

	   // nuevo usuario
	  @Override
	  public void User_new(int Usuario,String Nick)
	  {
		i_RedBreedz.addUser(Usuario,Nick);
	  }

	  // lista usuario . Al principio de conectar.
	  @Override
	  public void User_list(int [] Usuarios, String [] Nicks){
		  int Last = Array.getLength(Usuarios);

		  for(int i=0;i<Last;i++)
	    		i_RedBreedz.addUser(Usuarios[i],Nicks[i]);
	    
	  }
	  // sale de uno...
	  @Override
	  public void User_quit(int Usuario){

		  i_RedBreedz.remUser(Usuario);
	    
	  }
	  // datos 
	  @Override
	  public void User_message(int Usuario, byte[] mem){

		  i_RedBreedz.Procesar(Usuario,mem);
	  }

	  // contactar con el LEADER
	  @Override
	  public void Ask_Leader4Map(int iLeader){
		  println(" Ask_Leader4Map "+iLeader);
		  i_RedBreedz.ChangeLeader(iLeader);
	  }

	  // recibir Cliente que sirva de LEADER.
	  @Override
	  public void Leader_loadMap(){
		  println(" Leader_loadMap ");
		  i_RedBreedz.BeLeader();
	  }
}
