/*
 * Runs a background thread that batches name/value pairs into form-encoded POSTs to a fixed HTTP
 * script. Callers add pairs with postAdd, then postSubmit or postFlush moves the current list into
 * MessagesQueue, raises bSendData and starts a fresh list seeded with the aid/port/rev header
 * pairs. run polls the flag and, while it is set, sends one queued list per postData call. The
 * client, post object, current list and flags are static, so every instance shares them. postCrash
 * sends a single one-off report to a second script, outside the queue.
 */
package lanbeto.GameServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class ServerCom extends Thread {

	// http
	public static String g_strHttpServerScript="http://www.game-server.example/server.php";		// 5) PHP
	public static  String Android_id;
	public static  String ChannelName="";
	/**
	 * Holds "Unknown" until a constructor overwrites it with the port number.
	 */
	public static  String ChannelPort ="Unknown";

	public static HttpClient httpclient;				// Entragable POST HTTP
	public static HttpPost httppost;					// Entragable POST HTTP
	public static List<NameValuePair> nameValuePairs;	// Entragable POST HTTP
	/**
	 * Set under the MessagesQueue lock whenever a list is queued, and cleared by postData once the
	 * queue is empty.
	 */
	public static boolean bSendData = false;
	/**
	 * Makes postCrash report at most once for the life of the class.
	 */
	public static boolean bReported = false;

	/**
	 * FIFO of List<NameValuePair> payloads; postData always takes element 0, the oldest.
	 */
	Vector		MessagesQueue	=	new Vector();			// Pending POST payloads
	
	public ServerCom threadHTTP=null;



	/**
	 * The constructor writes static fields through this, so the last instance built sets the port
	 * for all of them. Example: port 8080 gives ChannelPort "8080" and ChannelName "[8080]". It
	 * then queues a start message, which is sent only after the thread is started.
	 */
	public ServerCom( int iPort) {
		
		this.ChannelPort =  ""+iPort;
		this.ChannelName =  "["+iPort+"]";
		
		
		setName("ServerCom");
		
		this.postInit();
		this.postCreate();
		this.postSubmit( 0, "server", "start");
	}


	public static synchronized void postInit(){
		httpclient = new SystemDefaultHttpClient();
		httppost = new HttpPost(g_strHttpServerScript);
		nameValuePairs = new ArrayList<NameValuePair>(2);	
	}
	
	/**
	 * The parameter shadows the static list, so the pairs go to whichever list is passed. Values
	 * are read at call time, so a list seeded before Android_id is set carries a null aid.
	 */
	public static synchronized void setHeaders( List<NameValuePair>				nameValuePairs){
		nameValuePairs.add(new BasicNameValuePair("aid", Android_id ));
		nameValuePairs.add(new BasicNameValuePair("port", ChannelPort ));
		nameValuePairs.add(new BasicNameValuePair("rev", GameChannel.REVISION ));
	}
	public static void postCreate(){
		nameValuePairs = new ArrayList<NameValuePair>(2);	
		setHeaders(nameValuePairs);
	}
	
	
	/**
	 * The pair stays in the current list until the next flush sends it.
	 */
	public void postAdd( String id, String data){
		synchronized (this) {	// postFlush (locked on this) replaces nameValuePairs
			
			nameValuePairs.add(new BasicNameValuePair(id, data ));
		}
	}

	/**
	 * Example: postSubmit(0, "server", "start") queues aid, port, rev, id=0 and server=start as a
	 * single request.
	 */
	public void postSubmit( int idUser, String id, String data){
		synchronized (this) {
			nameValuePairs.add(new BasicNameValuePair("id", ""+idUser ));
			nameValuePairs.add(new BasicNameValuePair(id, data ));
			postFlush();
		}
	}


	public void postFlush(){
		synchronized ( this ) {
		
			// After postCreate the list already holds three header pairs, so a flush with no added
			// data still queues a header-only message.
			if ( nameValuePairs==null  || nameValuePairs.size() == 0 )
				return;
	
			synchronized ( MessagesQueue ) {
				// The list object itself is queued, and postCreate then installs a new one, so
				// later adds cannot change a queued payload.
				MessagesQueue.add( nameValuePairs );
				// Hay datos que enviar
				bSendData = true;
			}
			postCreate();
			synchronized ( this ) {
				notify();	// wake any waiting thread
			}
		}
	}


	/**
	 * Takes the oldest payload, encodes it into the shared HttpPost, sends it and reads the whole
	 * response body, which is not otherwise used. A payload is removed before sending, so if the
	 * request throws it is dropped and not retried.
	 */
	public void postData() {

		try {

			if ( bSendData ){

				List<NameValuePair> Pairs = null;
				synchronized ( MessagesQueue ) {
					// Guards the case where the flag is set but another call has already emptied
					// the queue.
					if ( MessagesQueue.size() == 0 )
						return;
					Pairs = (List<NameValuePair>) MessagesQueue.elementAt( 0 );
					MessagesQueue.remove( 0 );
				}


				httppost.setEntity(new UrlEncodedFormEntity(Pairs));

				synchronized ( MessagesQueue ) {
				// The flag is cleared before the request, so a message queued while the request
				// runs sets it again.
				if ( MessagesQueue.size() == 0 ){
					// Can switch OFF the bSendData flag
					bSendData = false;
				}
				}

				HttpResponse response = null;
				response = httpclient.execute(httppost);

				InputStream is = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is);
				// 20 is only the starting capacity; the buffer grows as bytes are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(20);

				int current = 0;
				while( (current = bis.read()) != -1){
					baf.append((byte)current);
				}	

				/* Convert the Bytes read to a String. */
				String text = new String(baf.toByteArray());

				
				if  ( text.length()>0)
				{
					return;
				}// if text

			} // if bSendData

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	}


	/**
	 * Renders the stack trace into a string and cuts it to its first 255 characters; if anything
	 * throws, it returns fixed text instead.
	 */
	public static String Stack2String(Exception e)
	{
		try 
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String cad = sw.toString();
			
			if (cad.length()>255)
			{
				cad = cad.substring(0,255);
			}

			return cad;
		}
		catch(Exception e2) 
		{
			return "bad stack2string";
		}
	}
	
	
	/**
	 * Uses a local client and post, so it leaves the queue and the shared request alone, and it
	 * sends synchronously on the caller's thread. getMessage() can be null for exceptions that
	 * have no message.
	 */
	public static void postCrash( Exception e ){
		
		
		if ( bReported )
			return;
		
		bReported = true;
		
		HttpClient httpclient = null;
		HttpPost httppost = null;
		List<NameValuePair> nameValuePairs = null;
		
		
		httpclient = new SystemDefaultHttpClient();
		httppost = new HttpPost("http://www.game-server.example/game.php" );
		nameValuePairs = new ArrayList<NameValuePair>(2);	
		
		setHeaders(nameValuePairs);
		
		nameValuePairs.add(new BasicNameValuePair("trace", Stack2String(e) ));
		nameValuePairs.add(new BasicNameValuePair("msg", e.getMessage() ));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpclient.execute(httppost);
			
		} catch (ClientProtocolException e1) {
		} catch (IOException e1) {
		}
		
	}
	
	
	/**
	 * Loops forever: 100 ms between sends while data is pending, 5 s between checks when idle. An
	 * interrupt during the idle sleep is logged and reported through postCrash, while one during
	 * the short sleep is ignored.
	 */
	public void run(){

		// ServerCom Tasks
		while (true){
			
			if  ( bSendData ){
				this.postData();
				try {
					Thread.sleep( 100 );
				} catch (InterruptedException e1) {
					// No sleep
				}
			}else{
				try {
					Thread.sleep( 5000 );
				} catch (InterruptedException e) {
					GameChannel.println( " Interrupted " );
					postCrash(e);
				}
			}
			
		}
	}


}
