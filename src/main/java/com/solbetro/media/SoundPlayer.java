package com.solbetro.media;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.solbetro.MediaBase;

/**
 * Plays a WAV or MIDI clip from the byte buffer or from a resource. After the first pass it
 * replays once per END_OF_MEDIA event until loops reaches zero, so setSource(p, 2) plays three
 * times. A negative count keeps replaying.
 */
public final class SoundPlayer extends MediaBase
implements PlayerListener
{
  // Player object for handling sound
  Player player;

  // Volume control for adjusting sound level
  VolumeControl volume;

  // Audio resource path
  String path;

  // How many more times to replay the audio
  int loops;

  // Volume level (0-100)
  int level;

  // Sound data buffer, used instead of the resource when set
  byte[] data = null;

// ---------
// Functions
// ---------

  // Constructor
  public SoundPlayer() { }

  // Set the audio resource and play count
  public final void setSource(String filePath, int loopCount)
  {
    path = filePath;
    loops = loopCount;
    // Clearing the buffer makes createPlayer read the newly set path.
    data = null; // Reset Sound buffer
  } // setSource()

  // Initialize audio playback
  private void createPlayer()
  {
    // The type comes from the last three characters of path even when the buffer is used, so path
    // must be set and must end in "wav" or "mid". Any other ending leaves player null after the
    // release above, and run() then does nothing.
    try
    {
      // Stop and release any existing player
      release();

      // Input stream for audio source
      InputStream is;

      // Stream from the buffer if it is set
      if (data != null)
        is = new ByteArrayInputStream(data);

      // Otherwise read the resource file
      else is = getClass().getResourceAsStream(path);

      // Get the file extension
      String ext = path.substring(path.length() - 3);

      // Create the player based on file type
      if (ext.equals("wav")) player = Manager.createPlayer(is, "audio/x-wav");
      else if (ext.equals("mid")) player = Manager.createPlayer(is, "audio/midi");
    }
    catch (Exception e) { System.out.println("can't create the player" + e); }
  } // createPlayer()

  // Setup audio playback
  private void setupPlayer()
  {
  // The order follows the Player lifecycle. Controls are fetched only after realize(), and the
  // listener is added before start so END_OF_MEDIA reaches playerUpdate. setLoopCount(1) keeps the
  // player to one pass, and repeats come from the loops countdown instead.
  System.out.println("Setup S");
    try
    {
      // Add player listener for looping functionality
      player.addPlayerListener(this);

      // Prepare the player for playback
      player.realize();

      // Get volume control
      volume = (VolumeControl) player.getControl("VolumeControl");

      // Prepare resources for playback
      player.prefetch();

      // Set initial loop count (1 play)
      player.setLoopCount(1);
    }
    catch (Exception e)
    {
      // On any failure the player is closed and set to null.
      release(); // Release resources on error
      System.out.println("can't setup the player");
    }
  System.out.println("Setup E");
  } // setupPlayer()

  // Set the audio volume
  public final void setVolume(int percent) { level = percent; }

  // Adjust the audio volume
  private void applyVolume()
  {
    // Without a VolumeControl (none, or the player failed and was released) there is nothing to set
    if (volume == null) return;

    // Mute if volume is 0
    if (level == 0)
    {
      // A level of 0 mutes and leaves the stored level untouched.
      volume.setMute(true);
      return; // Skip setting level
    }

    // Unmute and set volume level
    volume.setMute(false);
    // VolumeControl levels run from 0 to 100.
    volume.setLevel(level);
  } // applyVolume()

  // Release resources
  public final void release()
  {
    // Check if player exists
    if (player != null)
    {
      // Stop any playing audio; only stop() marks this medium stopped, so run() can tell a
      // stop() or newer play() made while it was setting up from its own release here
      try { player.stop(); } catch (Exception e) { }

      // Try to deallocate resources
      try { player.deallocate(); } catch (Exception e) { }

      // Close the player and release references
      player.close();
      player = null; // Help GC
      volume = null;
    }
  } // release()

  // Start audio playback
  public final void run()
  {
    // Initialize and setup the player
    createPlayer();

    // Check if player was successfully created
    if (player != null)
    {
      setupPlayer();

      // A failed setup released the player: carry on silently
      if (player == null) return;

      // Apply volume after setup
      applyVolume();

      // Stopped, or played again, while this set up: leave the player unstarted
      if (thread != Thread.currentThread()) return;

      // Start playback
      startPlayer();
    }
  } // run()

  // Start the media player
  private void startPlayer()
  {
    try { player.start(); }
    catch (Exception e) { System.out.println("can't start the player"); }
  } // startPlayer()

  // Clean up resources
  public final void dispose()
  {
    // Call superclass dispose
    super.dispose();
  } // dispose()

  // Stop the media playback
  public final void stop()
  {
    // Call superclass stop
    super.stop();

    // With no player this throws and is caught, so calling stop() before run() only prints the
    // message.
    try { player.stop(); }
    catch (Exception e) { System.out.println("can't stop the sound player"); }
  } // stop()

  // Handle player state changes
  public final void playerUpdate(Player player, String event, Object data)
  {
    // Check if end of media has been reached
    // and replays remain (loops != 0)
    if (event.equals(PlayerListener.END_OF_MEDIA) && loops != 0)
    {
      // Check if player is in prefetched state
      if (player.getState() == Player.PREFETCHED)
      {
        // Only a player that is back in PREFETCHED after finishing is replayed. It is rewound to 0
        // and restarted, using up one count.
        loops--; // Decrement remaining loops

        // Reset playback position to start
        try { player.setMediaTime(0); } catch (Exception e) { }

        // Start playing again
        startPlayer();
      }
    }
  } // playerUpdate()

} // class SoundPlayer
