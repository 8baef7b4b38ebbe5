/*
 * Callback that receives each line read, with a flag on the last.
 */
package bluemoon.framework.io;

public interface ILineReaderCallback
{
	public void afterLineRead(String line, boolean lastLine);
}
