/*
 * Turns each call routed to it by a dynamic proxy into one HTTP request carrying a serialized
 * MethodRequest, then reads back a serialized Response. StreamHolder arguments are first swapped
 * for StreamId values while a background thread uploads their content to a stream/input address
 * next to the service URL. A StreamId return value is swapped for a StreamHolder that a second
 * thread fills from stream/output. Transport failures surface as BrokerException, while an
 * ExceptionResponse is rethrown as the exception it carries.
 */
package de.lanvibex.mybib.el.remote;

import de.lanvibex.mybib.el.storage.ClassLoaderObjectInputStream;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.el.util.Sleeper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpInvocationHandler implements InvocationHandler
{
    private static final Log LOG = LogFactory.getLog(HttpInvocationHandler.class);

    private int connectTimeout;

    private int readTimeout;

    private URL serviceUrl;

    private String serviceId;

    private ClassLoader classLoader;

    /**
     * Per-thread start time, so concurrent invocations through one handler do not overwrite each
     * other's timing.
     */
    private static ThreadLocal<Long> time;

    static
    {
        time = new ThreadLocal<Long>();
    }

    public HttpInvocationHandler(URL url, ServiceName serviceId)
    {
        this(url, serviceId, HttpInvocationHandler.class.getClassLoader());
    }

    public HttpInvocationHandler(URL url, ServiceName serviceId, ClassLoader classLoader)
    {
        // 1000 * 60 * 10 = 600000 ms, ten minutes, for both connecting and reading; the read
        // covers the whole wait for the reply.
        this.connectTimeout = 1000 * 60 * 10;
        this.readTimeout = 1000 * 60 * 10;
        this.serviceUrl = url;
        // Only the id string is kept; it is written into every MethodRequest this handler sends.
        this.serviceId = serviceId.getId();
        this.classLoader = classLoader;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // The start time is stored only when trace logging is on, matching the exit log that reads
        // it.
        if (LOG.isTraceEnabled())
        {
            HttpInvocationHandler.time.set(System.currentTimeMillis());
            LOG.trace("enter invoke, method: " + method.getName());
        }

        OutputStream os;
        BufferedOutputStream bos;
        ObjectOutputStream oos;
        InputStream is;
        BufferedInputStream bis;
        ClassLoaderObjectInputStream ois;
        Response resp = null;
        try
        {
            if (args != null)
            {
                for (int i = 0; i < args.length; i++)
                {
                    // stream arguments are uploaded in the background and replaced by their id
                    if (args[i] instanceof StreamHolder)
                    {
                        StreamHolder stream = (StreamHolder) args[i];
                        StreamId id = sendStream(stream);
                        // The args entry is replaced so the serialized request carries the id;
                        // StreamHolder itself is not Serializable.
                        args[i] = id;

                        Sleeper.sleepElapsed(1000L, false);

                    }
                }
            }

            // The declared parameter types are sent, so a slot now holding a StreamId is still
            // described by its declared type.
            MethodRequest req = new MethodRequest(serviceId, method.getName(), method.getParameterTypes(), args);
            URLConnection conn = serviceUrl.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.connect();

            os = null;
            bos = null;
            oos = null;

            try
            {
                os = conn.getOutputStream();
                bos = new BufferedOutputStream(os);
                oos = new ObjectOutputStream(bos);

                oos.writeObject(req);
            }
            finally
            {
                // Closed outermost first, so the ObjectOutputStream and the buffer flush into the
                // connection before the raw stream closes and the request body is complete.
                StreamUtil.closeOutputStream(oos);
                StreamUtil.closeOutputStream(bos);
                StreamUtil.closeOutputStream(os);
            }

            is = null;
            bis = null;
            ois = null;

            // For an HTTP connection, getInputStream throws an IOException on an error status,
            // which ends up as a BrokerException below.
            try
            {
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                ois = new ClassLoaderObjectInputStream(bis, classLoader);
                resp = (Response) ois.readObject();

                // A StreamId result is fetched over a separate connection, so the finally block
                // can still close this reply's streams after the return.
                if (resp.getReturn() instanceof StreamId)
                {
                    StreamId streamId = (StreamId) resp.getReturn();
                    return receiveStream(streamId);
                }
            }
            finally
            {
                StreamUtil.closeInputStream(ois);
                StreamUtil.closeInputStream(bis);
                StreamUtil.closeInputStream(is);
            }
        }
        catch (Exception x)
        {
            // Every Exception in this block becomes a BrokerException carrying the URL, including
            // a ClassCastException from a reply that is not a Response and a failure in
            // receiveStream.
            throw new BrokerException("could not connect to http broker, url: " + serviceUrl, x);
        }

        // Checked after the try, so the carried exception reaches the caller as is rather than
        // wrapped in a BrokerException.
        if (resp instanceof ExceptionResponse)
        {
            throw (Throwable) resp.getReturn();
        }

        if (LOG.isTraceEnabled())
        {
            long t1 = HttpInvocationHandler.time.get().longValue();
            LOG.trace("exit invoke, method: " + method.getName() + ", duration: " + (System.currentTimeMillis() - t1));
        }
        return resp.getReturn();
    }

    private StreamId sendStream(final StreamHolder ds) throws Exception
    {
        final StreamId id = new StreamId();
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                OutputStream os = null;
                InputStream is = null;

                try
                {
                    URL u = new URL(HttpInvocationHandler.this.serviceUrl, "stream/input?id=" + id.getId());
                    URLConnection conn = u.openConnection();
                    conn.setDoOutput(true);
                    HttpURLConnection http = (HttpURLConnection) conn;
                    // Chunked mode with 100000-byte chunks means the content length need not be
                    // known and the body is not buffered whole before sending.
                    http.setChunkedStreamingMode(100000);
                    conn.setUseCaches(false);
                    conn.connect();
                    is = ds.getStream();
                    os = conn.getOutputStream();
                    StreamUtil.copyStream(is, os);
                }
                catch (Exception x)
                {
                    // An upload failure is only printed; invoke has already used the id and does
                    // not learn of it.
                    x.printStackTrace();
                }
                finally
                {
                    StreamUtil.closeOutputStream(os);
                    StreamUtil.closeInputStream(is);
                }
            }
        };

        // Returns before the upload finishes, so the upload runs alongside the method request that
        // refers to the id.
        t.start();
        return id;
    }

    private StreamHolder receiveStream(final StreamId streamId) throws Exception
    {
        // The holder is returned before its connection opens; getStream stays null until setStream
        // runs, and stays null if the connection fails.
        final StreamHolder ds = new StreamHolder();
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    URL u = new URL(HttpInvocationHandler.this.serviceUrl, "stream/output?id=" + streamId.getId());
                    URLConnection conn = u.openConnection();
                    conn.setDoOutput(true);
                    HttpURLConnection http = (HttpURLConnection) conn;
                    http.setChunkedStreamingMode(100000);
                    conn.setUseCaches(false);
                    conn.connect();
                    // The response stream is left open for whoever reads the holder to consume and
                    // close.
                    ds.setStream(conn.getInputStream());
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                }
            }
        };

        t.start();
        return ds;
    }
}
