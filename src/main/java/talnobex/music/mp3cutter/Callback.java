/*
 * Declares a no-argument, no-result action that callers can hand around and run later.
 */
package talnobex.music.mp3cutter;

public interface Callback
{
	public void run();
}
