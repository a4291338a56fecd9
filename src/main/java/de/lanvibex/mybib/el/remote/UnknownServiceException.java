/*
 * Service exception for a service name that is not known. Only the ServiceName constructor records
 * the name, and it also builds the message from it, so the message reads "service <name> unknown".
 */
package de.lanvibex.mybib.el.remote;

public class UnknownServiceException extends ServiceException
{

    private static final long serialVersionUID = 1L;

    private ServiceName serviceId;

    public UnknownServiceException(ServiceName serviceId)
    {
        super("service " + serviceId + " unknown");
        this.serviceId = serviceId;
    }

    public UnknownServiceException(String s)
    {
        super(s);
    }

    public UnknownServiceException(Exception x)
    {
        super(x);
    }

    public UnknownServiceException(String s, Exception x)
    {
        super(s, x);
    }

    /**
     * Returns null for instances made with the String or Exception constructors, since only the
     * ServiceName constructor assigns the field.
     */
    public ServiceName getServiceId()
    {
        return this.serviceId;
    }
}
