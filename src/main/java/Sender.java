import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes each buffer given to send on its own thread; a buffer sent before the previous one is
 * written replaces it.
 */
public class Sender extends Thread {
	private DataOutputStream output;
	private byte [] data;
	public Sender ( DataOutputStream output ) { 
		this.output = output;
		start();
	}
	
	public synchronized void send (byte [] data) {
		this.data = data;
		notify();
	}
	
	public synchronized void run () {
		while (true) {
			if (data == null) {
				try { wait(); } catch (InterruptedException ie) { }
			}
			// Waking with no data, as after stop, ends the thread.
			if (data == null)
				break;
			try {
				output.write (data);
				output.flush();
			} catch ( IOException e ) { e.printStackTrace();}
			data = null;
		}
	}
	
	public synchronized void stopSending() {
		data = null;
		notify();
	}

}
