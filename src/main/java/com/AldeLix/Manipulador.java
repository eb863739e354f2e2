/*
 * Bridge object the WebView page calls for sound, exiting and online scores. Four MediaPlayers
 * hold the correct, wrong and gong effects and a looping theme. Score requests are HTTP GETs whose
 * response body goes back to the page as a string argument in a "javascript:" URL, with 'null'
 * sent on failure. It relies on the owning AldeLix for context, the exit dialog builder and the
 * webview, so onCreate must have run first.
 */
package com.AldeLix;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Manipulador 
	  {
	    private AldeLix aplicacion;
	    MediaPlayer playerOk;
	    MediaPlayer playerWrong;
	    MediaPlayer playerGong;
	    MediaPlayer playerTema1;
	    
	    
	    /**
	     * MediaPlayer.create returns an already prepared player, or null on failure. A null player
	     * makes setLooping throw, and that is caught by the second try. Only the theme loops; the
	     * effects play once.
	     */
	    public Manipulador(AldeLix app) 
	    {
	        aplicacion = app;	  
	        try {
	        playerOk = MediaPlayer.create(aplicacion.getBaseContext(), R.raw.ok);
	        playerWrong = MediaPlayer.create(aplicacion.getBaseContext(), R.raw.wrong);
	        playerGong =  MediaPlayer.create(aplicacion.getBaseContext(), R.raw.gong); 
	        playerTema1 =  MediaPlayer.create(aplicacion.getBaseContext(), R.raw.trivial);
	        }
	        catch(Exception e){
	        Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG).show();
	        	};
	        try{
	        	playerOk.setLooping(false);
	        	playerGong.setLooping(false);
	        	playerTema1.setLooping(true);
	        	playerWrong.setLooping(false);    
	        }catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG).show();};
	        	        
	    }
	    
	 
	    
	    //METODOS DE SONIDO 
	    public void playSoundOk(){
	        
	    	 // prepareAsync and start sit in separate try blocks, so an exception from the first
	    	 // does not stop start() from being attempted.
	    	 try{
	      	    
	    		 playerOk.prepareAsync();
		     	} 
	


		     	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	    	 try{
		    	 
		         playerOk.start();
		    	 }
		        		    	
		    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	    	}
	    
	    public void playSoundWrong(){
	        
	    	 try{
		      	     
		    		 playerWrong.prepareAsync();
			     	} 
		    	catch(Exception e){
        			Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);
        			};
		    try{	 
		         playerWrong.start();
		    	 }
		        		    	
		    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	    	}
	    
	    /**
	     * Restarts the theme from the beginning on every call, never resuming mid-track.
	     */
	    public void sonidoTemaOn(){
	    	try{
	    		// A new player is created on every call because musicaFondoOff and sonidoGongOn
	    		// stop the theme, and a stopped MediaPlayer cannot start again until it is
	    		// prepared anew. The old player is released first so it cannot keep playing.
	    		if(playerTema1 != null) playerTema1.release();
	    		playerTema1 =  MediaPlayer.create(aplicacion.getBaseContext(), R.raw.trivial);
	    		playerTema1.setLooping(true);
	    		}
	    	
	    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	    	try{	  	    		 
	    		            		               		 
	    		 playerTema1.prepareAsync();
		    	 }
		        	    		    	
			catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	        try{
       		 
	             playerTema1.start();
		    	 }
		        	    		    	
		    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	    }
	    
	    public void musicaFondoOff(){
	    	 try{
		    		// The isPlaying check means a theme that is not playing is left as is, with no
		    		// stop() call.
		    		if(playerTema1.isPlaying()){
	    			playerTema1.stop();
	    			
		    		}}
		        	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};	
	    }
	    
	    /**
	     * Stops the theme first so the gong does not play over the music. The theme stays stopped
	     * until sonidoTemaOn is called again.
	     */
	    public void sonidoGongOn(){
	    		    try{
		    		if(playerTema1.isPlaying()){
	    			playerTema1.stop();
	    			
		    		}}
		        	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
	    	  try{	      	    
		    		 playerGong.prepareAsync();
			     	} 
		    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG)
        			;};
		    	
		    try{	 
		         playerGong.start();
		    	 }
		        		    	
		    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};
		    	
	  }	    
	      
	    
	    public void exit(){
	    	// Uses the builder from AldeLix.onCreate. Each call creates and shows a new dialog
	    	// from it.
	    	AlertDialog alert = aplicacion.builder.create();

			// Montamos el dialog y obligamos al usuario a presionar un botón
			alert.show();
	    }
	  
	    
	    /**
	     * All four releases share one try, so if one throws, the rest are skipped, but finish()
	     * still runs.
	     */
	    public void liberaRecursos(){
	    	
    		try{
	    		
				playerOk.release();
	    		
	    		playerWrong.release();
	    		
	    		playerTema1.release();
	    		
	    		playerGong.release();
    		}
	    	catch(Exception e){Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);};	
	    	aplicacion.finish();
	    }
	
	    //METODOS DE ACCESO A SERVER
	    public void setScoresToServer(String n,String s){
				  try {
						  	// Name and score are trimmed, then URL-encoded as UTF-8. For example,
						  	// n = " top player " becomes "top+player". The g parameter is always
						  	// 30.
						  	URL url = new URL("http://www.trivia-scores.example/dominio/setScore.php?g=30&n="+URLEncoder.encode(n.trim(), "UTF-8")+"&s="+URLEncoder.encode(s.trim(), "UTF-8"));
					        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					        httpConn.setAllowUserInteraction(false);
					        httpConn.setInstanceFollowRedirects(true);
					        httpConn.setRequestMethod("GET");
					        httpConn.connect();
					        int response = httpConn.getResponseCode();		        
					        StringBuilder total = new StringBuilder();
					        // Only a 200 response has its body read, with lines joined and
					        // newlines dropped. Any other code leaves total empty, so the page
					        // gets setResumenPosicion('').
					        if(response == HttpURLConnection.HTTP_OK) 
					        {
					            InputStream in = httpConn.getInputStream();
					            BufferedReader r = new BufferedReader(new InputStreamReader(in));
					            String line;
					            while ((line = r.readLine()) != null) {
					                total.append(line);
					            }
					        }
					        httpConn.disconnect();
					        aplicacion.webview.loadUrl("javascript:setResumenPosicion('"+escapeJs(total.toString())+"')");
					         }
					 catch (Exception e) 
					 {
						 	Toast.makeText(aplicacion.getBaseContext(),e.getMessage(),Toast.LENGTH_LONG);
						 	// On any exception the page receives the four-character string 'null',
						 	// not a JavaScript null.
						 	aplicacion.webview.loadUrl("javascript:setResumenPosicion('null')");
					 }
	    }//end setScoresToServer
			 		 
	    public void getScoresFromServer(String pedirPor){
	    	 try {
	    		 
	    			// pedirPor "1" selects today, "2" the month, and "3" the same default URL. Any
	    			// other value such as "5" still sends the default request, but none of the
	    			// callbacks below match, so the page hears nothing.
	    			URL url = new URL("http://www.trivia-scores.example/dominio/getScore2.php?g=30");
	    			
	    			if(pedirPor.equals("1"))url = new URL("http://www.trivia-scores.example/dominio/getScoreToday.php?g=30");
	    			if(pedirPor.equals("2"))url = new URL("http://www.trivia-scores.example/dominio/getScoreMonth.php?g=30");
	    			if(pedirPor.equals("3"))url = new URL("http://www.trivia-scores.example/dominio/getScore2.php?g=30");
	    		
			        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			        httpConn.setAllowUserInteraction(false);
			        httpConn.setInstanceFollowRedirects(true);
			        httpConn.setRequestMethod("GET");
			        httpConn.connect();
			        int response = httpConn.getResponseCode();		        
			        StringBuilder total = new StringBuilder();
			        if(response == HttpURLConnection.HTTP_OK) 
			        {
			            InputStream in = httpConn.getInputStream();
			            BufferedReader r = new BufferedReader(new InputStreamReader(in));
			            String line;
			            
			            while ((line = r.readLine()) != null) 
			            {
			                total.append(line);
			            }
			        }
			        httpConn.disconnect();
			        // Each code goes to its own page function, so day, month and overall lists can
			        // be filled independently.
			        if(pedirPor.equals("2"))aplicacion.webview.loadUrl("javascript:setScoresFromServerMonth('"+escapeJs(total.toString())+"')");
	    			if(pedirPor.equals("3"))aplicacion.webview.loadUrl("javascript:setScoresFromServer('"+escapeJs(total.toString())+"')");
	    			if(pedirPor.equals("1"))aplicacion.webview.loadUrl("javascript:setScoresFromServerDay('"+escapeJs(total.toString())+"')");
			    		   
				        
			        }
	    		 catch (Exception e) 
	    		 {
				if(pedirPor.equals("2"))aplicacion.webview.loadUrl("javascript:setScoresFromServerMonth('null')");
    			if(pedirPor.equals("3"))aplicacion.webview.loadUrl("javascript:setScoresFromServer('null')");
    			if(pedirPor.equals("1"))aplicacion.webview.loadUrl("javascript:setScoresFromServerDay('null')");
				 }
	    	
	    }

	    private static String escapeJs(String s) {
	    	StringBuilder sb = new StringBuilder(s.length());
	    	for (int i = 0; i < s.length(); i++) {
	    		char c = s.charAt(i);
	    		if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>' || c == '&') {
	    			sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
	    		} else {
	    			sb.append(c);
	    		}
	    	}
	    	return sb.toString();
	    }
	  }
