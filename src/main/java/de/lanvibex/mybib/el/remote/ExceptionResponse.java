/*
 * Response whose return value is a Throwable; HttpInvocationHandler.invoke checks for this type
 * and rethrows that value to the proxy's caller without wrapping it.
 */
package de.lanvibex.mybib.el.remote;

public class ExceptionResponse extends Response
{
    public static final long serialVersionUID = 1L;

    public ExceptionResponse(Throwable exception)
    {
        super(exception);
    }

    public Throwable getException()
    {
        return (Throwable) getReturn();
    }
}
