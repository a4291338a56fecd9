/*
 * Small stand-in of the MyBib eL server, which can't be had: its one HTTP endpoint.
 * POST <context>/engine (also <context>//engine) takes a serialized MethodRequest, finds the service by
 * its id (ServiceName.getId(), optionally bound to a session by the service dispatcher) and the method by
 * name and parameter types in the service's client interface, invokes the stand-in's member of the same
 * signature and answers a serialized Response, or an ExceptionResponse carrying what the member threw.
 *
 * Start: java -cp <classes>:<libraries> de.lanvibex.mybib.standin.StandinServer [port] [data folder]
 * (defaults 8090 and stubs/data); the viewer's context URL is then http://localhost:<port>/mybib/
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.access.AccessService;
import de.lanvibex.mybib.accesscounts.DocumentStore;
import de.lanvibex.mybib.el.access.AccessRepository;
import de.lanvibex.mybib.el.account.AccountRepository;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.articlesearch.ArticleSearch;
import de.lanvibex.mybib.el.chaptersearch.ChapterSearch;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.el.documentsearch.DocumentSearch;
import de.lanvibex.mybib.el.documentservice.DocumentService;
import de.lanvibex.mybib.el.documentservice.PdfExporter;
import de.lanvibex.mybib.el.entitysearch.EntitySearch;
import de.lanvibex.mybib.el.event2.EventService;
import de.lanvibex.mybib.el.federation.ImageRepository;
import de.lanvibex.mybib.el.federation.RepositoryFederation;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.pagesearch.PageSearch;
import de.lanvibex.mybib.el.remote.ExceptionResponse;
import de.lanvibex.mybib.el.remote.MethodRequest;
import de.lanvibex.mybib.el.remote.Response;
import de.lanvibex.mybib.el.remote.ServiceDispatcher;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.UnknownServiceException;
import de.lanvibex.mybib.el.session2.SessionService;
import de.lanvibex.mybib.el.transfer.HostService;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.util.ClassMappingSerializer;
import de.lanvibex.mybib.util.NodeId;
import de.lanvibex.mybib.util.Settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StandinServer
{
  /** Context path of the server: the viewer's context URL is http://host:port/mybib/ */
  public static final String CONTEXT = "/mybib";

  /** Suffix of a service id bound to a session by the service dispatcher. */
  static final String SESSION_MARK = ";session=";

  static final String IMAGE_REPOSITORY_PREFIX = "image.repository.";

  private static final ThreadLocal<SessionState> CURRENT = new ThreadLocal<SessionState>();

  private final int port;
  private final Library library;
  private final ApplicationProperties applicationProperties;
  private final Map<String, SessionState> sessions = new Hashtable<String, SessionState>();
  private final Map<String, Binding> services = new LinkedHashMap<String, Binding>();
  private Binding imageRepository;
  private HttpServer http;

  /** What the server knows of a session. */
  public static class SessionState
  {
    final ItemKey key;
    final NodeId nodeId;
    final ApplicationId applicationId;
    final Map<String, Property> properties;
    final long loginTime = System.currentTimeMillis();
    volatile long lastActionTime = loginTime;
    UserId userId = UserId.ANONYMOUS_USER;
    Set<UserGroupId> userGroupIds = new HashSet<UserGroupId>(Collections.singleton(UserGroupId.ALL));
    Set<RoleId> roleIds = new HashSet<RoleId>();
    final Set<BaseEntity> locks = Collections.synchronizedSet(new HashSet<BaseEntity>());

    SessionState(ItemKey key, NodeId nodeId, ApplicationId applicationId, Map<String, Property> properties)
    {
      this.key = key;
      this.nodeId = nodeId;
      this.applicationId = applicationId;
      this.properties = properties == null ? new Hashtable<String, Property>() : properties;
    }
  }

  /** A service: the client interfaces it answers for and the stand-in object serving their called members. */
  static class Binding
  {
    final Class<?>[] interfaces;
    final Object target;

    Binding(Object target, Class<?>... interfaces)
    {
      this.target = target;
      this.interfaces = interfaces;
    }

    Method find(String name, Class<?>[] types) throws NoSuchMethodException
    {
      // hashCode and toString of a proxy travel too (proxies are kept in maps)
      boolean declared = name.equals("hashCode") || name.equals("toString");
      for (Class<?> type : interfaces)
      {
        try
        {
          type.getMethod(name, types);
          declared = true;
          break;
        }
        catch (NoSuchMethodException e)
        {
          // try the next interface
        }
      }
      if (!declared)
      {
        throw new NoSuchMethodException(name + Arrays.toString(types) + " is no member of " + Arrays.toString(interfaces));
      }
      return target.getClass().getMethod(name, types);
    }
  }

  public static void main(String[] args) throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
    File data = new File(args.length > 1 ? args[1] : "stubs/data");
    StandinServer server = new StandinServer(port, data);
    server.start();
    System.out.println("MyBib eL stand-in server: context URL http://localhost:" + port + CONTEXT + "/ (data: "
        + data.getAbsolutePath() + ")");
  }

  public StandinServer(int port, File data) throws IOException
  {
    this.port = port;
    // the same class mappings as the viewer, for Property values and Permission data
    ClassMappingSerializer.registerData(Repository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(AccessRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(AccountRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(DocumentRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(Settings.CLASS_MAPPING);

    this.library = new Library(data);
    library.setContextUrl("http://localhost:" + port + CONTEXT);
    this.applicationProperties = new ApplicationProperties(library);
    Counters counters = new Counters();
    StandinHostService host = new StandinHostService(this, library, applicationProperties, counters);

    bind(new StandinDispatcher(this), ServiceDispatcher.class);
    bind(new StandinSessionService(this, host), SessionService.class);
    bind(host, HostService.class);
    bind(new StandinEventService(), EventService.class);
    bind(new StandinAccessService(library), AccessService.class);
    bind(new StandinDatabase(library, counters), DocumentStore.class, DocumentRepository.class, Repository.class);
    bind(new StandinDocumentService(library), DocumentService.class);
    bind(new StandinPdfExporter(library), PdfExporter.class);
    bind(new StandinSearch(library, StandinSearch.DOCUMENT), DocumentSearch.class);
    bind(new StandinSearch(library, StandinSearch.CHAPTER), ChapterSearch.class);
    bind(new StandinSearch(library, StandinSearch.ARTICLE), ArticleSearch.class);
    bind(new StandinSearch(library, StandinSearch.PAGE), PageSearch.class);
    bind(new StandinSearch(library, StandinSearch.ENTITY), EntitySearch.class);
    URL repositoryUrl = new URL("http://localhost:" + port + CONTEXT + "/images");
    services.put("image.federation", new Binding(new StandinImageFederation(repositoryUrl), RepositoryFederation.class));
    imageRepository = new Binding(new StandinImageRepository(library, repositoryUrl), ImageRepository.class);
  }

  private void bind(Object target, Class<?>... interfaces) throws IOException
  {
    try
    {
      BaseEntity name = (BaseEntity) findServiceName(interfaces[0]);
      services.put(name.getId(), new Binding(target, interfaces));
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e);
    }
  }

  /** The ServiceName constant the client interface declares. */
  private static Object findServiceName(Class<?> type) throws IllegalAccessException
  {
    for (java.lang.reflect.Field field : type.getFields())
    {
      if (field.getType() == de.lanvibex.mybib.el.remote.ServiceName.class)
      {
        return field.get(null);
      }
    }
    throw new IllegalArgumentException("no service name in " + type);
  }

  public Library getLibrary()
  {
    return library;
  }

  public int getPort()
  {
    return port;
  }

  public void start() throws IOException
  {
    http = HttpServer.create(new InetSocketAddress(port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    http.start();
  }

  public void stop()
  {
    http.stop(0);
  }

  // ---------------------------------------------------------------- sessions

  public static SessionState currentSession()
  {
    return CURRENT.get();
  }

  SessionState openSession(NodeId nodeId, ApplicationId applicationId, Map<String, Property> properties)
  {
    SessionState session = new SessionState(new ItemKey(), nodeId, applicationId, properties);
    sessions.put(session.key.getId(), session);
    return session;
  }

  SessionState getSession(ItemKey key)
  {
    return key == null ? null : sessions.get(key.getId());
  }

  SessionState closeSession(ItemKey key)
  {
    return key == null ? null : sessions.remove(key.getId());
  }

  Iterable<SessionState> getSessions()
  {
    synchronized (sessions)
    {
      return new java.util.ArrayList<SessionState>(sessions.values());
    }
  }

  // ---------------------------------------------------------------- transport

  private void handle(HttpExchange exchange) throws IOException
  {
    try
    {
      String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
      if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(CONTEXT + "/entity-images/"))
      {
        byte[] image = library.readEntityImage(path.substring((CONTEXT + "/entity-images/").length()));
        if (image != null)
        {
          exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
          exchange.sendResponseHeaders(200, image.length);
          exchange.getResponseBody().write(image);
          return;
        }
      }
      if (!"POST".equals(exchange.getRequestMethod()) || !path.equals(CONTEXT + "/engine"))
      {
        byte[] text = ("MyBib eL stand-in server: POST " + CONTEXT + "/engine\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(404, text.length);
        exchange.getResponseBody().write(text);
        return;
      }
      Response response;
      try (InputStream in = exchange.getRequestBody(); ObjectInputStream ois = new ObjectInputStream(in))
      {
        response = invoke((MethodRequest) ois.readObject());
      }
      catch (ClassNotFoundException e)
      {
        response = new ExceptionResponse(new ServiceException("request of an unknown class: " + e.getMessage()));
      }
      byte[] body = serialize(response);
      exchange.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
      exchange.sendResponseHeaders(200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.flush();
    }
    catch (IOException | RuntimeException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      exchange.close();
    }
  }

  private static byte[] serialize(Response response) throws IOException
  {
    try
    {
      return write(response);
    }
    catch (IOException e)
    {
      // e.g. a reply that is not Serializable
      return write(new ExceptionResponse(new ServiceException("the reply can't be sent: " + e)));
    }
  }

  private static byte[] write(Object object) throws IOException
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try (ObjectOutputStream oos = new ObjectOutputStream(buffer))
    {
      oos.writeObject(object);
    }
    return buffer.toByteArray();
  }

  Response invoke(MethodRequest request)
  {
    String serviceId = request.getService();
    SessionState session = null;
    int mark = serviceId.indexOf(SESSION_MARK);
    if (mark >= 0)
    {
      session = sessions.get(serviceId.substring(mark + SESSION_MARK.length()));
      serviceId = serviceId.substring(0, mark);
    }
    Binding binding = serviceId.startsWith(IMAGE_REPOSITORY_PREFIX) ? imageRepository : services.get(serviceId);
    if (binding == null)
    {
      return new ExceptionResponse(new UnknownServiceException("unknown service: " + serviceId));
    }
    CURRENT.set(session);
    try
    {
      Method method = binding.find(request.getMethod(), request.getParameterClasses());
      Object[] args = request.getParameterObjects();
      return new Response(method.invoke(binding.target, args == null ? new Object[0] : args));
    }
    catch (InvocationTargetException e)
    {
      return new ExceptionResponse(e.getCause());
    }
    catch (NoSuchMethodException e)
    {
      System.out.println("[stand-in] not served: " + serviceId + "." + request.getMethod());
      return new ExceptionResponse(new ServiceException("not served by the stand-in: " + e.getMessage()));
    }
    catch (Exception e)
    {
      return new ExceptionResponse(new ServiceException(e.toString()));
    }
    finally
    {
      CURRENT.remove();
    }
  }
}
