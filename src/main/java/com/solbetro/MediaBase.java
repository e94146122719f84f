package com.solbetro;

/**
 * Base of the media players: play() runs the player's run() on a thread of its own, so loading
 * and starting a medium never holds up the game loop.
 */
public abstract class MediaBase implements Runnable
{
  // The thread of the last play(), null when stopped
  protected Thread thread = null;

  // Start playing on a new thread
  public void play()
  {
    thread = new Thread(this);
    thread.start();
  } // play()

  // Mark the medium stopped
  public void stop()
  {
    thread = null;
  } // stop()

  // Stop and drop the references
  public void dispose()
  {
    stop();
  } // dispose()

} // class MediaBase
