/*
 * MIDlet entry point: the first startApp creates the game canvas, shows it and starts it, while
 * later calls only mark the existing canvas visible again. destroyApp releases the canvas, and
 * exit destroys and then notifies the platform.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet  implements CommandListener
{
	Display display = null;
	GameCanvas gameScreen = null;

    public Midlet()
    {
    	display = Display.getDisplay(this);
    }
    
    public void startApp()
    {
    	if (gameScreen == null)
		{
			gameScreen = new GameCanvas(this);
			display.setCurrent(gameScreen);		    
			gameScreen.start();
		}
		else 
		{
			gameScreen.visible = true;
		}
    }

    public void commandAction(Command c, Displayable s)
    {	    
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    	gameScreen.release();
    	gameScreen = null;
	System.gc();
    }
  
    public final void exit()
	{
    	try
    	{
    		// The canvas is released before notifyDestroyed tells the platform the MIDlet has
    		// ended; any failure is only printed.
    		destroyApp(false);
    	    notifyDestroyed();
    	}
		catch(Exception e)
		{
			System.out.println("Can't Exit the MIDlet!");
		}
	}

    /**
     * Called after GameCanvas.clearStore has cleared the main store; like exit, it closes the game,
     * and the next start writes the defaults.
     */
    public final void restart()
	{
    	exit();
	}
}
