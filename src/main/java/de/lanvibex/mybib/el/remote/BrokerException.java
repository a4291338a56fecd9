/*
 * Checked exception that HttpInvocationHandler.invoke throws when sending a request or reading its
 * reply fails; the failure it wraps is kept as the cause.
 */
package de.lanvibex.mybib.el.remote;

public class BrokerException extends Exception
{

    private static final long serialVersionUID = 1L;

    public BrokerException(String s)
    {
        super(s);
    }

    public BrokerException(Throwable x)
    {
        super(x);
    }

    public BrokerException(String s, Throwable x)
    {
        super(s, x);
    }
}
