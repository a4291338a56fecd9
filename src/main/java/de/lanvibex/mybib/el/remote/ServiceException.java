/*
 * Checked base exception for service errors, extended by UnknownServiceException. It only passes
 * its message and cause on to Exception.
 */
package de.lanvibex.mybib.el.remote;

public class ServiceException extends Exception
{

    private static final long serialVersionUID = 1L;

    public ServiceException(String s)
    {
        super(s);
    }

    public ServiceException(Throwable x)
    {
        super(x);
    }

    public ServiceException(String s, Throwable x)
    {
        super(s, x);
    }
}
