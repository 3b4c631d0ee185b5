package com.lanlerio.trinitytalks;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

/*
 * Class for playing mp3s
 */

public class HotspotEntry extends BroadcastReceiver {
	
	 /**
	  * The player and every flag below are static, so their state outlives each receiver instance;
	  * the activity builds a new HotspotEntry in onResume. Each playSound variant swaps a fresh
	  * player into this field.
	  */
	 private static MediaPlayer mediaPlayer = new MediaPlayer();
	 /**
	  * Set when playSound starts a clip and cleared only by that clip's completion listener. While
	  * it is set, every playSound call does nothing.
	  */
	 private static boolean isPlaying = false;
	 
	/**
	 * playSound2 and playInterrupt share this lock, so they cannot overlap each other. Neither
	 * checks isPlaying, so they can overlap a playSound clip.
	 */
	private static boolean isPlaying2 = false;
	private static boolean isPlaying3 = false;
	
	//how many Voice overs will play before the ending
	private static int nodesLeftBeforeEnding = 8;
	
	// Introduction only plays once
	private static boolean introductionPlayed = false;
	
	/**
	 * Set once the linear node clip starts. From then on only the ending branch can run, and it
	 * stays set for the life of the process.
	 */
	private static boolean endingBegun = false;
	
	// A variable to notify if the Linear Node has been triggered!
	private static boolean LinearNodeTriggered = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the proximity alert action that the activity registers is handled here.
		String action = intent.getAction();

		// Hotspot Entry
		if (action.equals("com.lanlerio.trinitytalks")){

			// "event" holds the hotspot's list index as text, "0" to "18", as set by the activity.
			// The chains below map that index to a clip.
			String event = intent.getExtras().getString("event");
			// LocationManager adds this to every proximity alert: true on entering a radius, false
			// on leaving. Exits match no branch and end in the log call.
			Boolean entering = intent.getBooleanExtra(
					LocationManager.KEY_PROXIMITY_ENTERING, false);

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// Used only as an accuracy gate. It is null when no GPS fix is cached, which skips
			// every branch except the introduction and the linear activation.
			Location currLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Play the introduction first
			if (entering && !isPlaying && !introductionPlayed) {
				// Make sure that only one audio is playing
				introductionPlayed = true;
				// The first entry at any hotspot plays the introduction. If audio is still
				// playing, the entry falls through to the branches below instead.
				playSound(context, "introduction.mp3");
				Toast.makeText(context, "INTRODUCTION",
						Toast.LENGTH_LONG).show();
				
			}
			
			// If introduction is played, rest of the audios can be played
			// Voice overs can play randomly before the Linear is activated
			else if (entering && !isPlaying  && nodesLeftBeforeEnding == 0 && !LinearNodeTriggered) {
				// Make sure that only one audio is playing
				
				LinearNodeTriggered = true;
				// Worked count: the introduction takes nodesLeftBeforeEnding from 8 to 7, and
				// seven voice-overs take it to 0. The next entry at any hotspot lands here,
				// whatever its event or fix accuracy, and playSound leaves the count at -1.
				playSound(context, "linearactivation.mp3");
				Toast.makeText(context, "GO TO THE FRONT GATE!",
						Toast.LENGTH_LONG).show();
				
			} 
			
			// Linear Activation Node
			else if ((event.equals("11"))
					&& (entering)
					&& (!isPlaying)
					&& currLocation != null
					&& currLocation.getAccuracy() < 26
					&& !endingBegun
					&& LinearNodeTriggered) {
				// Make sure that only one audio is playing
							
				endingBegun = true;
				// Only hotspot index 11 starts the ending. It needs the activation clip already
				// triggered and a fix with accuracy better than 26 m.
				playSound(context, "frontsquarelinear.mp3");
				Toast.makeText(context, "Linear Activation Node", Toast.LENGTH_LONG)
						.show();
			} 
			
			// Ending
			else if ((entering)&& currLocation != null &&(currLocation.getAccuracy() < 26) && endingBegun) {
				// Once the ending has begun, every accurate entry lands in this branch, but only
				// index 0 plays a clip.
				if (event.equals("0")) {
					playSound(context, "epiphany.mp3");
					Toast.makeText(context, "ENDING!", Toast.LENGTH_LONG)
							.show();
				} 
			} 
			// If the Linear Node is not triggered do everything else
			else if (entering && currLocation != null && (currLocation.getAccuracy() < 26) && !endingBegun && !LinearNodeTriggered ) {
				
						// There is no case for "11", so that hotspot is silent before activation.
						// Only clips that actually start in playSound count toward the ending.
						if (event.equals("0")) {
									playSound(context, "pomodoro.mp3");
									Toast.makeText(context, "Entering The Pomodoro",
											Toast.LENGTH_LONG).show();
						} else if (event.equals("1")) {
							playSound(context, "campanile.mp3");
							Toast.makeText(context, "Campanile", Toast.LENGTH_LONG)
									.show();
						} else if (event.equals("2")) {
							playSound(context, "cricketpath.mp3");
							Toast.makeText(context, "Walking along the cricket path", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("3")) {
							playSound(context, "newsquare.mp3");
							Toast.makeText(context, "New Square", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("4")) {
							playSound(context, "bookofkells.mp3");
							Toast.makeText(context, "Museum Entrance", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("5")) {
							playSound(context, "graveyard.mp3");
							Toast.makeText(context, "Graveyard", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("6")) {
							playSound(context, "fellowssquare.mp3");
							Toast.makeText(context, "Fellows Square - Arts Block", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("7")) {
							playSound(context, "printinghouse.mp3");
							Toast.makeText(context, "Printing House", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("8")) {
							playSound(context, "trinitycatspathway.mp3");
							Toast.makeText(context, "Trinity Cat's Pathway", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("9")) {
							playSound(context, "rosegarden.mp3");
							Toast.makeText(context, "Rose Garden", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("10")) {
							playSound(context, "walking.mp3");
							Toast.makeText(context, "Walking", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("12")) {
							playSound(context, "frontsquare.mp3");
							Toast.makeText(context, "Front Square", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("13")) {
							playSound(context, "trees.mp3");
							Toast.makeText(context, "Trees", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("14")) {
							playSound(context, "rugby.mp3");
							Toast.makeText(context, "Rugby Pitches", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("15")) {
							playSound(context, "healthalcove.mp3");
							Toast.makeText(context, "Health Alcove", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("16")) {
							playSound(context, "physics.mp3");
							Toast.makeText(context, "Physics Lawn", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("17")) {
							playSound(context, "pav.mp3");
							Toast.makeText(context, "Pav", Toast.LENGTH_LONG)
							.show();
						} else if (event.equals("18")) {
							playSound(context, "museum.mp3");
							Toast.makeText(context, "Museum", Toast.LENGTH_LONG)
							.show();
						}
			}
			
			else {

				// Reached on exits and on entries that fail every branch above, for example a fix
				// of 26 m accuracy or worse.
				Log.d(getClass().getSimpleName(), "exiting");

			}

		}
		
	}

	/**
	 * The LED blinks white, 1500 ms on and 1500 ms off, and the notification clears itself when
	 * tapped.
	 */
	private Notification createNotification() {

		Notification notification = new Notification();

		notification.icon = R.drawable.ic_menu_notifications;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notification.ledARGB = Color.WHITE;
		notification.ledOnMS = 1500;
		notification.ledOffMS = 1500;

		return notification;
	}

	@SuppressWarnings("unused")
	private void playSound(Context context, String filename) {
		
		// Use Media Player
		
		// Make sure that only one audio is playing
		// nodesLeftBeforeEnding is reduced by one
		if(!isPlaying){
			
		try {         
            // Create a new MediaPlayer to play this sound
			AssetFileDescriptor afd = context.getAssets().openFd(filename);
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// The player holds its own reference to the data, so the asset descriptor can be
			// closed once setDataSource returns.
			afd.close();
			
			// prepare() is synchronous and runs on the receiver's main thread until the clip is
			// ready.
			mediaPlayer.prepare();
            mediaPlayer.start();
			// The count drops once for each clip started here, including the introduction and
			// activation clips. A clip that fails to load leaves both unchanged.
			isPlaying = true;
			nodesLeftBeforeEnding--;
            
            // When audio finishes, release the audio 
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

    	        // This is the only place isPlaying is cleared. release() frees this player, which
    	        // the static field may still point to.
    	        public void onCompletion(MediaPlayer mp) {
        	       mp.release(); 
        	       isPlaying = false;
                }

            });
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
        }
		}
	}
	
	@SuppressWarnings("unused")
	private void playSound2(Context context, String filename) {
		
		// Use Media Player
		
		// Make sure that only one audio is playing
		if(!isPlaying2){
			
			// There is no counter change here, so clips from playSound2 never move the tour toward
			// the ending.
		
			
		try {         
            // Create a new MediaPlayer to play this sound
			AssetFileDescriptor afd = context.getAssets().openFd(filename);
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			
			mediaPlayer.prepare();
            mediaPlayer.start();
			isPlaying2 = true;
            
            // When audio finishes, release the audio 
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

    	        public void onCompletion(MediaPlayer mp) {
        	       mp.release(); 
        	       isPlaying2 = false;
                }

            });
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
        }
		}
	}
	
	@SuppressWarnings("unused")
	private void playSound3(Context context, String filename) {
		
		// Use Media Player
		
		// Make sure that only one audio is playing
		// nodesLeftBeforeEnding is reduced by one
		if(!isPlaying3){
			
		try {         
            // Create a new MediaPlayer to play this sound
			AssetFileDescriptor afd = context.getAssets().openFd(filename);
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			
			mediaPlayer.prepare();
            mediaPlayer.start();
			// Like playSound, this counts toward the ending, but under its own lock, so it can
			// overlap a playSound clip.
			isPlaying3 = true;
			nodesLeftBeforeEnding--;
            
            // When audio finishes, allow the next audio to play
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

    	        // This listener only clears the lock; the player is not released.
    	        public void onCompletion(MediaPlayer mp) {
        	      
        	       isPlaying3 = false;
                }

            });
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
        }
		}
	}
	
	private void playInterrupt(Context context, String filename){
		// Use Media Player

				// Make sure that only one audio is playing
				if(!isPlaying2){
					
					
				// Releasing the shared player first stops whatever it is playing before the new
				// clip replaces it.
				try {    
					
					// Release the original audio
					mediaPlayer.release();
					
					// Create a new MediaPlayer to play this sound
					AssetFileDescriptor afd = context.getAssets().openFd(filename);
					
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					
					mediaPlayer.prepare();
		            mediaPlayer.start();
					isPlaying2 = true;
		            
		            // When audio finishes, allow the next audio to play
		            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
	    	        public void onCompletion(MediaPlayer mp) {
	        	      
	        	       isPlaying2 = false;
	                }

	            });
		            
		        } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		        } catch (IllegalStateException e) {
		            e.printStackTrace();
				} catch (IOException e) {
		            e.printStackTrace();
		        }
				}
	
	}
}
