/*
 * Plays one audio source at a time through a lazily created shared instance. start and startAsset
 * each release the current MediaPlayer, build a fresh one, prepare and play a file path or an
 * asset, and attach a completion listener; stop releases the player. The Callback hears the source
 * name both when playback ends and when starting fails. That name comes from the static
 * audioFileName, which holds the most recently started source.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SingleInstanceMediaPlayer {
  private static SingleInstanceMediaPlayer instance;
  private MediaPlayer mediaplayer;
  public Callback callback; 
  /**
   * Static and overwritten by each start call, so every callback gets the latest source name.
   */
  public static String audioFileName ;
  
  public void setCallback(Callback callback) {
	  this.callback = callback;
  }
  
  /**
   * Synchronized so two threads calling at once cannot create two instances; only this creation
   * step is guarded.
   */
  public static synchronized SingleInstanceMediaPlayer getInstance() {
   if (instance == null) {
    instance = new SingleInstanceMediaPlayer();
   }
   return instance;
  }
  
  /**
   * Releasing the previous player first means a new start cuts off whatever is playing, and the
   * old player's completion listener cannot fire later.
   */
  public void start(String absoluteFileName) {
   if (mediaplayer != null) {
    mediaplayer.release();
    mediaplayer = null;
   }
   audioFileName = absoluteFileName;
   mediaplayer = new MediaPlayer();
   mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
   try {
    // Errors are printed and reported to the callback, and the listener is still attached to the player that failed.
    mediaplayer.reset();
    mediaplayer.setDataSource(absoluteFileName);
    // prepare is synchronous and blocks the calling thread until the source is ready.
    mediaplayer.prepare();
    mediaplayer.start();
   } catch (IllegalArgumentException e) {
    notifyStartFailed(e);
   } catch (IllegalStateException e) {
    notifyStartFailed(e);
   } catch (IOException e) {
    notifyStartFailed(e);
   }
   setListener();
  }
  
  public void startAsset(Context context,String AssetName) {
	   if (mediaplayer != null) {
	    mediaplayer.release();
	    mediaplayer = null;
	   }
	   audioFileName = AssetName;
	   mediaplayer = new MediaPlayer();
	   mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	   try {
	    mediaplayer.reset();
	    // openFd throws an IOException for an asset stored compressed in the package, which is
	    // then reported as a start failure.
	    AssetFileDescriptor descriptor = context.getAssets().openFd(AssetName);  
	    // The start offset and length select this asset's bytes inside the package file that holds
	    // it.
	    mediaplayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());  
	    descriptor.close();  
	    mediaplayer.prepare();
	    mediaplayer.start();
	   } catch (IllegalArgumentException e) {
	    notifyStartFailed(e);
	   } catch (IllegalStateException e) {
	    notifyStartFailed(e);
	   } catch (IOException e) {
	    notifyStartFailed(e);
	   }
	   setListener();
  }
  
  /**
   * Reports failure through OnCompletion, so the callback alone cannot tell a failed start from a
   * finished track.
   */
  private void notifyStartFailed(Exception e) {
   e.printStackTrace();
   if (callback != null) {
    callback.OnCompletion(audioFileName);
   }
  }
  
  private void setListener(){
   mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
     if (callback != null) {
    	 callback.OnCompletion(audioFileName);
     }
    }
   });
  }
  
  /**
   * After this, getMediaplayer returns null until the next start.
   */
  public void stop() {
   if (mediaplayer != null) {
    mediaplayer.release();
    mediaplayer = null;
   }
  }
  
  public MediaPlayer getMediaplayer(){
   return mediaplayer;
  }

  public interface Callback {
	  void OnCompletion(String audioFileName);
  }
}
