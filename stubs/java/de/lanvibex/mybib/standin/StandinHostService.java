/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "hostservice".
 * Workstation registration against the authorization codes of registration.properties
 * (code=ENABLED|PENDING|DISABLED), the application properties, the document locks (a document with
 * "copies" in its data can be open in that many sessions at once), the document availabilities and
 * the print limit ("print.limit" pages per user and document).
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.transfer.ActionStatus;
import de.lanvibex.mybib.el.transfer.ActionStatus.ActionState;
import de.lanvibex.mybib.el.transfer.DocumentAvailability;
import de.lanvibex.mybib.el.transfer.PropertyValue;
import de.lanvibex.mybib.el.transfer.WorkstationInfo;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.workstation.WorkstationId;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class StandinHostService
{
  static final String REGISTRATION_SWITCH = "el.viewer.registration.workstation";

  private final StandinServer server;
  private final Library library;
  private final ApplicationProperties applicationProperties;
  private final Counters counters;
  private final Map<String, WorkstationInfo> workstations = new Hashtable<String, WorkstationInfo>();

  public StandinHostService(StandinServer server, Library library, ApplicationProperties applicationProperties, Counters counters)
  {
    this.server = server;
    this.library = library;
    this.applicationProperties = applicationProperties;
    this.counters = counters;
  }

  // ---------------------------------------------------------------- workstations

  public WorkstationInfo getWorkstationInfoByNode(NodeId nodeId) throws ServiceException
  {
    WorkstationInfo info = workstations.get(nodeId.getId());
    if (info == null && !applicationProperties.getBoolean(REGISTRATION_SWITCH, false))
    {
      // registration switched off: every workstation counts as registered
      info = newInfo(nodeId, nodeId.getId(), "", RegistrationStatus.ENABLED, null);
    }
    return info;
  }

  public ActionStatus registerNode(NodeId nodeId, String nodeName, String registrarName, String authorizationCode,
      String comment, Map<String, Property> props) throws ServiceException
  {
    return register(nodeId, nodeName, authorizationCode, comment == null ? "" : comment, props);
  }

  public ActionStatus registerNodeProperties(NodeId nodeId, String nodeName, Map<String, Property> props) throws ServiceException
  {
    // the viewer passes its activation code as the second argument
    return register(nodeId, nodeName, nodeName, "activation", props);
  }

  private ActionStatus register(NodeId nodeId, String nodeName, String code, String comment, Map<String, Property> props)
      throws ServiceException
  {
    Properties codes;
    try
    {
      codes = Library.readProperties(new File(library.getFolder(), "registration.properties"));
    }
    catch (IOException e)
    {
      throw new ServiceException("registration codes can't be read", e);
    }
    String status = code == null ? null : codes.getProperty(code.trim());
    if (status == null)
    {
      return new ActionStatus(ActionState.DISABLED, "unknown authorization code");
    }
    RegistrationStatus registrationStatus = RegistrationStatus.valueOf(status.trim());
    workstations.put(nodeId.getId(), newInfo(nodeId, nodeName == null ? nodeId.getId() : nodeName, comment, registrationStatus, props));
    switch (registrationStatus)
    {
      case ENABLED:
        return new ActionStatus(ActionState.ENABLED, "workstation registered");
      case PENDING:
        return new ActionStatus(ActionState.PENDING, "the registration waits for approval");
      default:
        return new ActionStatus(ActionState.DISABLED, "the workstation is locked");
    }
  }

  private static final WorkstationGroupId READING_ROOM = new WorkstationGroupId("1a78636d35a267d805f2e96f90160f5b078fe00760d");

  private static WorkstationInfo newInfo(NodeId nodeId, String name, String comment, RegistrationStatus status,
      Map<String, Property> props)
  {
    // the reading-room group is one of those the viewer lets download
    return new WorkstationInfo(new WorkstationId("ws-" + nodeId.getId()),
        new HashSet<WorkstationGroupId>(Arrays.asList(WorkstationGroupId.ROOT, READING_ROOM)), nodeId, new Date(), name, null,
        comment, status, props == null ? new Hashtable<String, Property>() : props);
  }

  // ---------------------------------------------------------------- application

  public Map<String, PropertyValue> getApplicationProperties(ApplicationId applicationId, boolean includeHidden)
      throws ServiceException
  {
    if (!"viewer".equals(applicationId.getId()))
    {
      return new Hashtable<String, PropertyValue>();
    }
    try
    {
      return applicationProperties.getValues();
    }
    catch (IOException e)
    {
      throw new ServiceException("application properties can't be read", e);
    }
  }

  // ---------------------------------------------------------------- locks and availability

  public void lockObject(BaseEntity objectId) throws ServiceException, ObjectAccessException
  {
    StandinServer.SessionState session = requireSession();
    synchronized (this)
    {
      Library.Doc doc = library.getDocument(objectId instanceof DocumentId ? (DocumentId) objectId : new DocumentId(objectId.getId()));
      if (doc != null && doc.copies >= 0 && !session.locks.contains(objectId) && countLocks(objectId) >= doc.copies)
      {
        throw new ObjectAccessException("all " + doc.copies + " copies of the document are in use", objectId);
      }
      session.locks.add(objectId);
    }
  }

  public void unlockObject(BaseEntity objectId) throws ServiceException
  {
    if (objectId != null)
    {
      requireSession().locks.remove(objectId);
    }
  }

  public void unlockAllObjects() throws ServiceException
  {
    requireSession().locks.clear();
  }

  private int countLocks(BaseEntity objectId)
  {
    int count = 0;
    for (StandinServer.SessionState s : server.getSessions())
    {
      if (s.locks.contains(objectId))
      {
        count++;
      }
    }
    return count;
  }

  public synchronized Map<BaseEntity, DocumentAvailability> getDocumentAvailabilities() throws ServiceException
  {
    Map<BaseEntity, DocumentAvailability> result = new Hashtable<BaseEntity, DocumentAvailability>();
    for (Library.Doc doc : library.getDocuments())
    {
      if (doc.copies >= 0)
      {
        result.put(doc.id, new DocumentAvailability(doc.id, Math.max(0, doc.copies - countLocks(doc.id))));
      }
    }
    return result;
  }

  // ---------------------------------------------------------------- printing

  public boolean mayPrint(DocumentId documentId, int pages) throws ServiceException
  {
    Library.Doc doc = library.getDocument(documentId);
    if (doc == null)
    {
      throw new ServiceException("unknown document: " + documentId);
    }
    return doc.printLimit < 0 || counters.getPrintedPages(userId(), documentId) + pages <= doc.printLimit;
  }

  public void addPrintedPages(DocumentId documentId, int pages) throws ServiceException
  {
    counters.addPrintedPages(userId(), documentId, pages);
  }

  public String readTextFromUrl(String url) throws ServiceException
  {
    try (InputStream in = new URL(url).openStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new ServiceException("can't read " + url, e);
    }
  }

  // ---------------------------------------------------------------- helpers

  private static StandinServer.SessionState requireSession() throws ServiceException
  {
    StandinServer.SessionState session = StandinServer.currentSession();
    if (session == null)
    {
      throw new ServiceException("no session: call through the service dispatcher");
    }
    return session;
  }

  private static UserId userId()
  {
    StandinServer.SessionState session = StandinServer.currentSession();
    return session == null ? UserId.ANONYMOUS_USER : session.userId;
  }
}
