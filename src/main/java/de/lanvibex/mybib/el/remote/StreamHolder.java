/*
 * Mutable box for an InputStream that may be filled after the box is handed out, as
 * HttpInvocationHandler.receiveStream does from a background thread; until then getStream returns
 * null.
 */
package de.lanvibex.mybib.el.remote;

import java.io.InputStream;

public class StreamHolder
{
	private InputStream stream;
	
	public StreamHolder()
	{
	}
	
	public InputStream getStream()
	{
		return stream;
	}
	
	public void setStream(InputStream is)
	{
		this.stream = is;
	}
}
