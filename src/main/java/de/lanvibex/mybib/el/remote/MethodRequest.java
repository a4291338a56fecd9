/*
 * Serializable description of one remote call, as built by HttpInvocationHandler and written with
 * ObjectOutputStream. It carries the target service id, the method name, the declared parameter
 * types and the argument values.
 */
package de.lanvibex.mybib.el.remote;

import java.io.Serializable;

public class MethodRequest implements Serializable
{

    public static final long serialVersionUID = 1L;

    private String m_service;

    private String m_method;

    /**
     * Sent alongside the method name so overloaded methods can be told apart.
     */
    private Class<?>[] m_cls;

    /**
     * Stored as passed, not copied; a proxy call without arguments gives null here. Every element
     * must be serializable for writeObject to succeed, which is why the handler swaps StreamHolder
     * arguments for StreamId first.
     */
    private Object[] m_param;

    public MethodRequest(String service, String method, Class<?>[] cls, Object[] param)
    {
        m_service = service;
        m_method = method;
        m_cls = cls;
        m_param = param;
    }

    public String getService()
    {
        return m_service;
    }

    public String getMethod()
    {
        return m_method;
    }

    public Class<?>[] getParameterClasses()
    {
        return m_cls;
    }

    public Object[] getParameterObjects()
    {
        return m_param;
    }

    /**
     * Only the method name appears, not the service or the arguments.
     */
    @Override
    public String toString()
    {
        return "method request, method: " + getMethod();
    }
}
