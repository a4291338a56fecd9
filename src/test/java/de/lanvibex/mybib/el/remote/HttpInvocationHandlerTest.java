/*
 * Tests HttpInvocationHandler through a ServiceDispatcher proxy against a local HttpServer. The
 * server's /ctx/engine handler deserializes the posted MethodRequest, keeps it in received and
 * writes back a serialized Response or ExceptionResponse. The tests check that a call returns the
 * response value, that an ExceptionResponse's exception reaches the caller as thrown, and that an
 * unreachable server becomes a BrokerException. A new server is started before each test and
 * stopped after it.
 */
package de.lanvibex.mybib.el.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpInvocationHandlerTest {

	private HttpServer server;
	private MethodRequest received;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ctx/engine", exchange -> {
			try {
				received = (MethodRequest) new ObjectInputStream(exchange.getRequestBody()).readObject();
				// The second parameter is the argument array of call. With no arguments the reply
				// is an UnknownServiceException for the named service; otherwise it is a
				// ServiceName of the name, "@" and the first argument.
				Object[] args = (Object[]) received.getParameterObjects()[1];
				Response response = args.length == 0
						? new ExceptionResponse(new UnknownServiceException((ServiceName) received.getParameterObjects()[0]))
						: new Response(new ServiceName(received.getParameterObjects()[0] + "@" + args[0]));
				// A length of 0 makes the response body chunked, so it can be written without
				// knowing its size.
				exchange.sendResponseHeaders(200, 0);
				ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
				out.writeObject(response);
				out.close();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ServiceDispatcher proxy(String url) throws Exception {
		// Every method called on the returned dispatcher is handed to HttpInvocationHandler, bound
		// to the given URL and the dispatcher's service id.
		return (ServiceDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceDispatcher.class },
				new HttpInvocationHandler(new URL(url), ServiceDispatcher.DISPATCHER_SERVICE_ID));
	}

	@Test
	public void aCallTravelsAsMethodRequestAndReturnsTheResponseValue() throws Exception {
		ServiceDispatcher dispatcher = proxy("http://127.0.0.1:" + server.getAddress().getPort() + "/ctx/engine");

		// "hostservice" with "session-1" comes back from the handler as "hostservice@session-1".
		ServiceName name = dispatcher.call(new ServiceName("hostservice"), "session-1");

		assertEquals(new ServiceName("hostservice@session-1"), name);
		assertEquals("servicedispatcher", received.getService());
		assertEquals("call", received.getMethod());
		// The varargs of call arrive as a single Object[] parameter.
		assertArrayEquals(new Class<?>[] { ServiceName.class, Object[].class }, received.getParameterClasses());
	}

	@Test
	public void anExceptionResponseIsThrownAsItIs() throws Exception {
		ServiceDispatcher dispatcher = proxy("http://127.0.0.1:" + server.getAddress().getPort() + "/ctx/engine");
		try {
			dispatcher.call(new ServiceName("unknown"));
			fail();
		} catch (UnknownServiceException e) {
			assertEquals(new ServiceName("unknown"), e.getServiceId());
		}
	}

	@Test(expected = BrokerException.class)
	public void aServerThatCannotBeReachedIsABrokerException() throws Exception {
		// The port is read before the server stops, so the URL points at a port where nothing
		// answers.
		int port = server.getAddress().getPort();
		server.stop(0);
		proxy("http://127.0.0.1:" + port + "/ctx/engine").call(new ServiceName("hostservice"), "session-1");
	}
}
