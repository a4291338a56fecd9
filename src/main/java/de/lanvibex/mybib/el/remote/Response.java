/*
 * Serializable wrapper for the single value a remote call returns. HttpInvocationHandler reads one
 * from each reply and treats a StreamId value as a stream to fetch separately.
 */
package de.lanvibex.mybib.el.remote;

import java.io.Serializable;

public class Response implements Serializable
{

    public static final long serialVersionUID = 1L;

    private Object m_returnObject;

    public Response(Object returnObject)
    {
        m_returnObject = returnObject;
    }

    public Object getReturn()
    {
        return m_returnObject;
    }
}
