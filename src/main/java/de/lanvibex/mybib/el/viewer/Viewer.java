/*
 * Starts and runs the desktop document viewer. main reads an optional .mel parameter file, derives
 * the server endpoints from the context URL, connects a session through HTTP proxies, handles a
 * one-shot workstation registration and then calls initialize. initialize loads server and client
 * settings, plugins, the license, activation, the registration and login checks, the frames and
 * the image repositories. The single Viewer is kept in a static field, and most UI state (frames,
 * view and window mode, content and document views) is static and is shared by static helpers.
 * setViewMode and setWindowMode queue refreshContent, which rebuilds the content on the Swing
 * thread and swaps between a decorated window frame and an undecorated full-screen desktop frame.
 * connect must run before initialize, because initialize and activate call hostService; two daemon
 * threads started by connect keep the session alive.
 */
package de.lanvibex.mybib.el.viewer;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import de.lanvibex.mybib.el.access.AccessRepository;
import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.access.ObjectAccessFailedException;
import de.lanvibex.mybib.el.access.ObjectAccessRejectedException;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.access.AccessService;
import de.lanvibex.mybib.el.account.AccountRepository;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.annotation.AnnotationRepository;
import de.lanvibex.mybib.el.application.ApplicationDao;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleRepository;
import de.lanvibex.mybib.cache.DialogHelper;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.el.chapter.ChapterRepository;
import de.lanvibex.mybib.dialogs.LoginDialog;
import de.lanvibex.mybib.dialogs.RegistrationDialog;
import de.lanvibex.mybib.viewer.SplitViewer;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.el.document.MediaNumberId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.entity.EntityStore;
import de.lanvibex.mybib.el.event.EventRepository;
import de.lanvibex.mybib.el.documentservice.DocumentService;
import de.lanvibex.mybib.el.documentservice.PdfExporter;
import de.lanvibex.mybib.el.federation.FederationFactory;
import de.lanvibex.mybib.el.federation.ImageCache;
import de.lanvibex.mybib.el.federation.RepositoryFederation;
import de.lanvibex.mybib.el.federation.UrlImageRepository;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.laf.LookAndFeelSetup;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.el.laf.TitledEntry;
import de.lanvibex.mybib.el.laf.ViewerContext;
import de.lanvibex.mybib.el.locator.InvalidSessionException;
import de.lanvibex.mybib.el.event2.EventService;
import de.lanvibex.mybib.el.overlay.GlassPane;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.HttpInvocationHandler;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.UnknownServiceException;
import de.lanvibex.mybib.el.report.ReportRepository;
import de.lanvibex.mybib.plugin.Module;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryManager;
import de.lanvibex.mybib.el.resultlist.AbstractResultPager;
import de.lanvibex.mybib.el.resultlist.SearchManager;
import de.lanvibex.mybib.el.resultlist.SearchService;
import de.lanvibex.mybib.el.search.SearchRepository;
import de.lanvibex.mybib.search.list.PublicationResultPane;
import de.lanvibex.mybib.el.session2.SessionPrincipals;
import de.lanvibex.mybib.el.session2.SessionService;
import de.lanvibex.mybib.el.session2.SessionSnapshot;
import de.lanvibex.mybib.accesscounts.DocumentStore;
import de.lanvibex.mybib.el.task.TaskRepository;
import de.lanvibex.mybib.el.util.Sleeper;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.el.transfer.ActionStatus;
import de.lanvibex.mybib.el.transfer.HostService;
import de.lanvibex.mybib.el.transfer.PropertyValue;
import de.lanvibex.mybib.el.transfer.WorkstationInfo;
import de.lanvibex.mybib.util.ClassMappingSerializer;
import de.lanvibex.mybib.util.NodeId;
import de.lanvibex.mybib.util.NodeIdManager;
import de.lanvibex.mybib.util.PreferencesStore;
import de.lanvibex.mybib.util.ResourceReader;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;
import de.lanvibex.mybib.util.TextUtils;
import de.lanvibex.mybib.util.UriHandlerRegistry;
import de.lanvibex.mybib.util.UriUtils;
import de.lanvibex.mybib.el.workstation.WorkstationService;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main application class for the MyBib eLibrary viewer.
 */
public class Viewer
{
  /**
   * One logger shared by static and instance code; many catch blocks log with an empty message and
   * rely on the stack trace.
   */
  private static final Log LOG = LogFactory.getLog(Viewer.class);

  /**
   * Built in setupWindows and null before it runs; setInputEnabled shows or hides both together.
   */
  private static GlassPane windowGlassPane;
  private static GlassPane desktopGlassPane;

  /**
   * Both frames exist from class load. windowFrame is the decorated, maximized window.
   * desktopFrame is made undecorated and full-screen, and refreshContent shows it only for an
   * image in DESKTOP window mode.
   */
  private static JFrame windowFrame = new JFrame();
  private static JFrame desktopFrame = new JFrame();
  /**
   * The frame now shown, set only by switchFrame. It stays null until setupWindows first runs, so
   * handleNewInstance ignores calls, and getMainFrame gives dialogs no owner during early startup.
   */
  private static JFrame currentFrame;

  // @formatter:off
  public enum ViewMode { RESULT, IMAGE, SEARCH, EMPTY }
  // @formatter:on

  // @formatter:off
  public enum WindowMode { NONE, WINDOW, DESKTOP }
  // @formatter:on

  private static ThemeResources theme;
  /**
   * Both are looked up by plugin type in initialize, which exits when either is missing. getTitle
   * reads applicationPlugin, and designPlugin supplies the theme.
   */
  private TitledEntry applicationPlugin = null;
  private ViewerContext designPlugin = null;

  /**
   * Read by refreshContent when its queued task runs, not when a setter is called. viewMode starts
   * EMPTY, so the setViewMode(EMPTY) in the first setupWindows run refreshes nothing. NONE window
   * mode takes the same non-image branch as WINDOW.
   */
  private static ViewMode viewMode = ViewMode.EMPTY;
  private static WindowMode windowMode = WindowMode.NONE;

  /**
   * Filled by printVersionInfo from the version.properties resource and handed to the splash frame
   * and the menu bar; stays empty if the resource is missing.
   */
  private static Properties versionInfo = new Properties();

  /**
   * These views are created in setupWindows and replaced on each run of it. They are static so the
   * static show, cursor and mode helpers can reach them.
   */
  private static ViewContainer contentView;
  private static AbstractResultPager resultView;
  private static ViewerMenuBar menuManager;
  private static StatusBar eventTracker;
  private static SplitViewer documentView;

  /**
   * Shown during initialize and closed in its finally block; getProgressWindow exposes it to other
   * classes meanwhile.
   */
  private static SplashFrame progressWindow;

  /**
   * Created once in startBackgroundThreads; the mouse and keyboard hooks installed in setupWindows
   * call markActive on it, so connect must have run first.
   */
  private SessionAliveThread sessionAliveThread;

  /**
   * Sent at login and stored in every SessionPrincipals built here.
   */
  private de.lanvibex.mybib.el.application.ApplicationId appId = new de.lanvibex.mybib.el.application.ApplicationId(
      "viewer");

  /**
   * sessionProxy is the plain HTTP proxy used for login, logout, keepAlive and refreshSession. The
   * other service fields are created by the session-aware locator after login, and session holds
   * the node id, session key, application id and workstation info.
   */
  private SessionService sessionProxy = null;
  private SessionPrincipals session = null;
  private SessionService sessionService = null;
  private HostService hostService = null;
  private EventService eventService = null;
  private DocumentStore repositoryService = null;
  private DocumentService documentService = null;
  private PdfExporter pdfService = null;
  private AccessService accessService = null;
  /**
   * Created and checked in initialize; any failure there ends the process, so later code can read
   * it through getLicenseManager.
   */
  private LicenseManager licenseManager = null;

  private SearchService searchPanel = null;

  /**
   * Created in main before connect and recreated in restart. getEnvironment returns it, and
   * connect, activate and registerWorkstation read or set the node id through it.
   */
  private static NodeIdManager nodeIdManager = null;

  /**
   * Set from a .mel file in main or from the config in restart. activate prefers it over an
   * activationcode= argument.
   */
  private static String activationCode = null;

  /**
   * Assigned by the constructor and again by main; getInstance returns it and is null before main
   * creates the viewer.
   */
  private static Viewer instance;

  /**
   * Created once; a restart reuses the running thread, which reads the replaced session and
   * sessionProxy fields on its next pass.
   */
  private Thread keepAliveThread = null;

  static {
    // Each module's class mapping is registered with ClassMappingSerializer once, when the class
    // loads, so the mappings are in place before main runs.
    ClassMappingSerializer.registerData(Repository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(AccessRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(AccountRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(AnnotationRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(ApplicationDao.CLASS_MAPPING);
    ClassMappingSerializer.registerData(DocumentRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(ArticleRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(ChapterRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(EntityStore.CLASS_MAPPING);
    ClassMappingSerializer.registerData(EventRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(ReportRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(TaskRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(WorkstationService.CLASS_MAPPING);
    ClassMappingSerializer.registerData(SearchRepository.CLASS_MAPPING);
    ClassMappingSerializer.registerData(Settings.CLASS_MAPPING);
  }

  /**
   * Only main creates a Viewer; the constructor records itself as the singleton.
   */
  private Viewer()
  {
    instance = this;
  }

  /**
   * Runs after connect, because it calls hostService. The order is look and feel, settings,
   * locale, logos, plugins, theme, splash, license, activation, workstation registration, login or
   * run permission, search, frames, module start and image repositories. Most failures show a
   * dialog and call System.exit with a distinct negative code, so control only returns when
   * startup got through.
   */
  private void initialize(String[] args)
  {
    // A failure of the look and feel only shows an error and startup goes on. The ClassLoader
    // entry tells UIDefaults which loader to use for the UI delegate classes.
    try {
      UIManager.put("ClassLoader", Viewer.class.getClassLoader());
      UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
      UIManager.put("OptionPane.background", new ColorUIResource(255, 255, 255));
      UIManager.put("Panel.background", new ColorUIResource(255, 255, 255));
    } catch (Exception e) {
      showError(e);
    }

    try {
      // The cache URI is reset to empty first, so it comes only from a server property of the same
      // name or from the client el.viewer.image.cache.uri override below.
      Settings.setString("el.server.image.cache.uri", "",
          Settings.Scope.APPLICATION,
          Settings.Flag.TRUE,
          true);
      // load application properties
      Map<String, PropertyValue> appProperties = hostService.getApplicationProperties(
          new de.lanvibex.mybib.el.application.ApplicationId("viewer"),
          true);
      // Copies every server application property into APPLICATION scope with its own type and
      // editable flag, before the client overrides below are applied.
      for (String property : appProperties.keySet()) {
        PropertyValue value = appProperties.get(property);
        Settings.set(property, value.getValue(),
            value.getType(),
            Settings.Scope.APPLICATION,
            value.getEditable(),
            true);
      }
      // overwrite with client properties
      Settings.ContextProperty property = Settings.getProperty("el.viewer.image.cache.uri");
      // When set on the client, the viewer's cache URI and password replace the server values
      // under the server key names that the repository setup reads later.
      if (property != null) {
        Settings.set("el.server.image.cache.uri", property.getValue(),
            property.getType(),
            Settings.Scope.APPLICATION,
            property.getEditable(),
            true);
      }
      property = Settings.getProperty("el.viewer.image.cache.password");
      if (property != null) {
        Settings.set("el.server.image.cache.password", property.getValue(),
            property.getType(),
            Settings.Scope.APPLICATION,
            property.getEditable(),
            true);
      }

      // set locale if user override has been denied, read from client settings
      boolean allowActivationUserSetting = Settings.getBoolean("el.viewer.menu.language.setting", true);
      // If users may not pick the language, el.viewer.language, defaulting to "en", replaces the
      // locale that main restored from the user preferences.
      if (!allowActivationUserSetting) {
        SystemInfo.setLocale(Settings.getString("el.viewer.language", "en"));
      }

      // load logo images
      byte[] imagebits = ResourceReader.readBytesFromClasspath(Viewer.class, "mybib-el-logo-150x40.png");
      // Each logo is read from the classpath next to this class and stored in DEFAULT scope only
      // when some bytes were read, so a missing resource leaves that setting unset.
      if (imagebits.length > 0) {
        Settings.set("el.viewer.gui.logopanel.mybib_logo", imagebits, "image/png",
            Settings.Scope.DEFAULT,
            Settings.Flag.TRUE,
            true);
      }
      imagebits = ResourceReader.readBytesFromClasspath(Viewer.class, "iais-logo-medium.png");
      if (imagebits.length > 0) {
        Settings.set("el.viewer.gui.logopanel.iais_logo", imagebits, "image/png",
            Settings.Scope.DEFAULT,
            Settings.Flag.TRUE,
            true);
      }
      imagebits = ResourceReader.readBytesFromClasspath(Viewer.class, "iw_logo.png");
      if (imagebits.length > 0) {
        Settings.set("el.viewer.gui.logopanel.lanvibex_logo", imagebits, "image/png",
            Settings.Scope.DEFAULT,
            Settings.Flag.TRUE,
            true);
      }

      // install visuals
      LookAndFeelSetup.install();

      // install plugins if set
      loadPlugins();

      // get configured plugins
      designPlugin = (ViewerContext) ServiceLocator.getInstance().getPluginByType(ViewerContext.class);
      // Without a design plugin there is no theme for the frames, tooltips and tray icon, so
      // startup stops here with a dialog.
      if (designPlugin == null) {
        LOG.error("could not start viewer due to missing design plugin");
        DialogHelper.showMessage(null,
            "Could not launch application due to wrong design configuration settings. Please contact the administrator.",
            "MyBib eL",
            JOptionPane.ERROR_MESSAGE);
        System.exit(-1005);
      }
      // Must be set before getTheme is used below for the tooltip colors and later in
      // setupWindows.
      theme = designPlugin.getTheme();

      // getTitle depends on this plugin, so its absence also ends startup.
      applicationPlugin = (TitledEntry) ServiceLocator.getInstance().getPluginByType(TitledEntry.class);
      if (applicationPlugin == null) {
        LOG.error("could not start viewer due to missing application plugin");
        DialogHelper.showMessage(null,
            "Could not launch application due to wrong application configuration settings. Please contact the administrator.",
            "MyBib eL",
            JOptionPane.ERROR_MESSAGE);
        System.exit(-1004);
      }

      // set theme properties
      UIManager.put("ToolTip.background", getTheme().baseColor());
      // These tooltip colors read the theme assigned above, so this must stay after that
      // assignment.
      UIManager.put("ToolTip.border", getTheme().hoverColor());

      // create splash window with version info
      progressWindow = new SplashFrame(versionInfo);

      // show splash
      progressWindow.setVisible(true);
      // The splash stays up until the finally block at the end of initialize closes it.
      progressWindow.toFront();

      // check license
      try {
        // The license is checked before any registration or login prompt; any exception while
        // creating or checking it ends the process after a dialog.
        licenseManager = new LicenseManager("/lanvibex/mybib/el/viewer", "viewer", "license.key");
        licenseManager.checkLicense();
      } catch (Exception e) {
        LOG.error("could not start viewer", e);
        DialogHelper.showMessage(null,
            Messages.getString("CViewer.couldnotlaunchapplication"),
            "MyBib eL",
            JOptionPane.ERROR_MESSAGE);
        System.exit(-3001);
      }

      // handle automatic registration
      activate(args);

      // check registration and stop if denied
      boolean allowActivation = Settings.getBoolean("el.viewer.registration.workstation", false);
      // When workstation registration is required, the server record for this node decides.
      // DISABLED exits, ENABLED skips the loop below, and a missing record or any other status
      // enters the prompt loop. On first start getMainFrame is still null here, so these dialogs
      // have no owner frame.
      if (allowActivation) {
        try {
          WorkstationInfo info = hostService.getWorkstationInfoByNode(getEnvironment().getNodeId());
          if (info != null && info.getRegistrationStatus() == RegistrationStatus.DISABLED) {
            DialogHelper.showMessage(getMainFrame(), Messages.getString("CViewer.workstationlocked"),
                Messages.getString("CViewer.viewerregistration"), JOptionPane.ERROR_MESSAGE);
            System.exit(-2002);
          }

          // install identification check
          RegistrationDialog dialog = null;
          // Every path through the body either breaks after an ENABLED registration result or
          // exits, so it runs at most once. A missing record asks whether to register, a
          // non-enabled one asks about the pending registration; YES opens the dialog, and NO
          // reaches the cancelled message and exit.
          while (info == null || info.getRegistrationStatus() != RegistrationStatus.ENABLED) {
            if (dialog == null) {
              dialog = new RegistrationDialog(getMainFrame(), false);
            }

            if (info == null) {
              if (DialogHelper.askChoice(getMainFrame(),
                  Messages.getString("CViewer.viewernotyetregistered"),
                  Messages.getString("CViewer.viewerregistration"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                dialog.setVisible(true);

                if (dialog.getRegistrationResult().getAction() == ActionStatus.ActionState.ENABLED) {
                  break;
                }

                DialogHelper
                    .showMessage(getMainFrame(),
                        Messages.getString("CViewer.applicationterminatenow"),
                        Messages.getString("CViewer.viewerregistration"),
                        JOptionPane.ERROR_MESSAGE);

                System.exit(-2003);
              }
            } else {
              if (DialogHelper.askChoice(getMainFrame(),
                  Messages.getString("CViewer.registrationpending"),
                  Messages.getString("CViewer.viewerregistration"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                dialog.setVisible(true);

                if (dialog.getRegistrationResult().getAction() == ActionStatus.ActionState.ENABLED) {
                  break;
                }

                DialogHelper
                    .showMessage(getMainFrame(),
                        Messages.getString("CViewer.applicationterminatenow"),
                        Messages.getString("CViewer.viewerregistration"),
                        JOptionPane.ERROR_MESSAGE);

                System.exit(-2003);
              }
            }

            DialogHelper.showMessage(getMainFrame(),
                Messages.getString("CViewer.registrationcancelled"),
                Messages.getString("CViewer.viewerregistration"),
                JOptionPane.ERROR_MESSAGE);

            System.exit(-2003);
          }

          // the session of a workstation registered just now takes its new identification
          if (info == null || info.getRegistrationStatus() != RegistrationStatus.ENABLED) {
            // info is not read again inside the loop, so this branch runs exactly when the loop
            // was entered and left by break. The workstation info is then fetched again so the
            // session carries the new registration.
            session = new SessionPrincipals(getEnvironment().getNodeId(), getSessionId(), appId,
                hostService.getWorkstationInfoByNode(getEnvironment().getNodeId()));
          }
        } catch (Exception e) {
          showError(e);
        }
      }

      // check user authentication and stop if denied
      boolean allowUserAuthentication = Settings.getBoolean("el.viewer.authentication.user", false);
      // When user login is required, the login dialog repeats until both the login and the
      // APPLICATION_RUN permission succeed. A NO to either retry question exits, and any exception
      // exits with -5001 after showError, which may already end the process for some exception
      // types.
      if (allowUserAuthentication) {
        try {
          LoginDialog dialog = null;
          for (;;) {
            if (dialog == null) {
              dialog = new LoginDialog(getMainFrame(), true);
            }

            dialog.setVisible(true);

            if (!dialog.isLoggedIn()) {
              if (DialogHelper.askChoice(getMainFrame(), Messages.getString("CViewer.loginFailedTryAgain"),
                  "Login failed", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.NO_OPTION) {
                DialogHelper.showMessage(getMainFrame(), Messages.getString("CViewer.applicationterminatenow"),
                    "Login failed", JOptionPane.ERROR_MESSAGE);
                System.exit(-2003);
              }

            } else {
              // The user, group and role ids from the server's session info are written into the
              // principals before the permission check below runs.
              SessionPrincipals principals = getInstance().getSession();

              // update to user session info
              SessionSnapshot info = getInstance().getSessionService()
                  .getSessionInfo(getInstance().getSessionId());
              principals.setPrincipals(info.getUserId(), info.getUserGroupIds(), info.getRoleIds());

              if (RestrictedAccessManager.checkAccess(PermissionRegistry.APPLICATION_RUN) == PermissionAction.ALLOW) {
                break;
              } else {
                if (DialogHelper.askChoice(getMainFrame(), Messages.getString("CViewer.noPermissionTryAgain"),
                    "Login Failed", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.NO_OPTION) {
                  DialogHelper.showMessage(getMainFrame(), Messages.getString("CViewer.applicationterminatenow"),
                      "Login failed", JOptionPane.ERROR_MESSAGE);
                  System.exit(-2003);
                }
              }

            }
          }

        } catch (Exception e) {
          showError(e);
          System.exit(-5001);
        }
      } else {
        try {
          // Without user login the run permission is checked once, and anything other than ALLOW
          // ends the process.
          if (RestrictedAccessManager.checkAccess(PermissionRegistry.APPLICATION_RUN) != PermissionAction.ALLOW) {
            DialogHelper.showMessage(getMainFrame(),
                Messages.getString("CViewer.noPermissionToRunTheApplication"),
                Messages.getString("CViewer.launchingApplicationFailed"),
                JOptionPane.ERROR_MESSAGE);
            System.exit(-2003);
          }
        } catch (Exception e) {
          showError(e);
          System.exit(-5001);
        }
      }

      // create search panel
      try {
        // Creating the search manager can fail; the splash is disposed before the error dialog so
        // the dialog is not hidden behind it.
        searchPanel = new SearchManager();
      } catch (Exception e) {
        progressWindow.dispose();
        DialogHelper.showMessage(null,
            Messages.getString("CViewer.couldnotopenindex"),
            "MyBib eL",
            JOptionPane.ERROR_MESSAGE);
        System.exit(-1002);
      }

      // create and open frames
      try {
        // A failure here is only shown; startup continues to the module and repository steps even
        // if the frames are incomplete.
        setupWindows();
      } catch (Exception e) {
        showError(e);
      }

      // start all loaded modules
      for (Module module : ServiceLocator.getInstance().getPlugins()) {
        try {
          // Each plugin module starts after the frames exist; a single failing module ends the
          // process with -1006.
          module.initialize();
        } catch (Exception e) {
          showError(e);
          System.exit(-1006);
        }
      }

      // connect to repository (image) database
      try {
        // Every setting whose name starts with el.server.image.uri is loaded into the federation
        // with the optional cache URI and media cache directory. This includes the "image:" entry
        // that main derives from the context URL, and a repository that fails to load is logged
        // and skipped.
        URI imageCacheUri = null;
        String uriString = Settings.getString("el.server.image.cache.uri", "");
        if (uriString.length() > 0) {
          imageCacheUri = UriUtils.toUri(uriString);
        }

        File cacheDir = null;
        String cacheDirString = Settings.getString("el.server.media.cache", "");
        if (cacheDirString.length() > 0) {
          cacheDir = new File(cacheDirString);
        }

        RepositoryFederation federation = FederationFactory.getFederation();
        for (String key : Settings.getPropertyNames()) {
          if (!key.startsWith("el.server.image.uri")) {
            continue;
          }

          String repoUriString = Settings.getString(key, "");
          if (repoUriString.length() > 0) {
            try {
              federation.loadRepositories(UriUtils.toUri(repoUriString), imageCacheUri, cacheDir);
            } catch (Exception e) {
              LOG.error("could not open image repository " + repoUriString + ", skipping", e);
            }
          }
        }

        // connect to image server
        URI cacheUri = null;
        String cacheUriString = Settings.getString("el.server.image.cache.uri", "");
        if (cacheUriString.length() > 0) {
          cacheUri = UriUtils.toUri(cacheUriString);
        }

        File webCacheDir = null;
        String webCacheDirString = Settings.getString("el.viewer.web.cache.dir", "");
        if (webCacheDirString.length() > 0) {
          webCacheDir = new File(webCacheDirString);
        }

        // add online media given as "url:" repositories, cached if a cache URI is set
        for (String key : Settings.getPropertyNames()) {
          if (!key.startsWith("el.server.image.uri")) {
            continue;
          }

          String repoUriString = Settings.getString(key, "");
          if (!repoUriString.startsWith("url:")) {
            continue;
          }

          URL url = UriUtils.toUri(UriUtils.toUri(repoUriString).getSchemeSpecificPart()).toURL();
          if (cacheUri != null) {
            ImageCache cache = new ImageCache(new UrlImageRepository(url, webCacheDir), cacheUri);
            FederationFactory.getFederation().addRepository(cache);
          } else {
            FederationFactory.getFederation().addRepository(new UrlImageRepository(url, webCacheDir));
          }

        }

      } catch (Exception e) {
        // Any other failure while building the repositories ends the process, after disposing the
        // splash so the dialog stays visible.
        LOG.error("could not open image database", e);
        progressWindow.dispose();
        DialogHelper
            .showMessage(null,
                Messages.getString("CViewer.failedtoopendatabase"),
                "MyBib eL",
                JOptionPane.ERROR_MESSAGE);
        System.exit(-1001);
      }

      // hide the progress window
      progressWindow.setVisible(false);

    } catch (Exception e) {
      showError(e);
    } finally {
      // Runs on success and on failure; the null check covers a failure before the splash was
      // created, and on a restart the previous splash is closed again.
      if (progressWindow != null) {
        progressWindow.close();
        progressWindow.progressFinished();
      }
    }
  }

  public void connect(String url) throws Exception
  {

    // the context URL ends with "/" already
    URL sessionUrl = new URL(url.endsWith("/") ? url + "engine" : url + "/engine");
    // A dynamic proxy: each SessionService call goes through HttpInvocationHandler to sessionUrl,
    // independent of the locator set up after login.
    sessionProxy = (SessionService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { SessionService.class },
        new HttpInvocationHandler(sessionUrl, SessionService.descriptor));

    NodeId nodeId = getEnvironment().getNodeId();
    // The properties sent with the login request are the system info values plus the node id
    // source and persist status.
    Map<String, Property> propInfo = new Hashtable<String, Property>();
    try {
      Map<String, String> values = SystemInfo.getPropertyValues(SystemInfo.INFO_PROPERTY_NAMES);
      for (String key : values.keySet()) {
        propInfo.put(key, new Property(key, values.get(key), String.class.getName()));
      }

      // add special log settings for server reporting
      propInfo.put("nodemanager.read.state", new Property("nodemanager.read.state", getInstance()
          .getEnvironment().getNodeIdSource(), String.class.getName()));
      propInfo.put("nodemanager.write.state",
          new Property("nodemanager.write.state", getInstance().getEnvironment().getNodeIdPersistStatus(),
              String.class.getName()));

    } catch (AccessControlException e) {
      // If a security manager denies reading the system properties, login proceeds with whatever
      // was collected up to that point.
      LOG.warn("", e);
    }
    // service locator contains session key
    ItemKey session = sessionProxy.login(getEnvironment().getNodeId(), getApplicationId(), propInfo);

    // initialize default locator
    de.lanvibex.mybib.el.locator.ServiceLocator.initialize(sessionUrl, session);

    // create all services from locator
    sessionService = (SessionService) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(SessionService.descriptor, new Class<?>[] { SessionService.class });
    // These proxies come from the locator initialized just above with the session key, so they can
    // only be made after login. hostService is needed next by initialize, activate and
    // registerWorkstation.
    hostService = (HostService) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(HostService.HOST_SERVICE, new Class<?>[] { HostService.class });
    eventService = (EventService) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(EventService.SERVICE, new Class<?>[] { EventService.class });
    repositoryService = (DocumentStore) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(DocumentStore.databaseName, new Class<?>[] { DocumentStore.class });
    documentService = (DocumentService) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(DocumentService.documentService, new Class<?>[] { DocumentService.class });
    pdfService = (PdfExporter) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(PdfExporter.pdfService, new Class<?>[] { PdfExporter.class });
    accessService = (AccessService) de.lanvibex.mybib.el.locator.ServiceLocator.getInstance()
        .createProxy(AccessService.SERVICE_ID, new Class<?>[] { AccessService.class });

    // get identification info
    WorkstationInfo info = getHostService().getWorkstationInfoByNode(nodeId);

    // Replaces any earlier principals; getSessionId and both background threads read the key from
    // here, so the threads are started only after this assignment.
    this.session = new SessionPrincipals(nodeId, session, appId, info);

    // start autorefresh for login etc
    startBackgroundThreads();
  }

  /**
   * Terminate the client session.
   */
  public void logout()
  {
    // Broker and service errors are logged so that the locator shutdown below still runs; other
    // exceptions propagate to the caller.
    try {
      sessionProxy.logout(session.getSessionId());
    } catch (BrokerException e) {
      LOG.error("", e);
    } catch (ServiceException e) {
      LOG.error("", e);
    }

    // clean up services
    de.lanvibex.mybib.el.locator.ServiceLocator.shutdown();
  }

  /**
   * Start all background daemons driving connection key refresh.
   */
  private void startBackgroundThreads()
  {

    // start alive thread (every 60 seconds it reports the session as alive
    // if there has been user interaction in the meantime)
    if (sessionAliveThread == null) {
      // The threads are started only once per process; a reconnect in restart leaves them running
      // against the replaced fields. As daemons they do not keep the JVM alive.
      sessionAliveThread = new SessionAliveThread();
      sessionAliveThread.setDaemon(true);
      sessionAliveThread.start();
    }

    // start keepalive job, refreshing the session every 10 minutes
    if (keepAliveThread == null) {
      // Every 600000 ms (10 minutes) the session is refreshed, regardless of user activity. Any
      // error goes to showError, which ends the process for an invalid session or a service error,
      // and otherwise the loop continues.
      keepAliveThread = new Thread() {

        @Override
        public void run()
        {
          while (true) {
            try {
              Sleeper.sleepElapsed(600000L, false);
              sessionProxy.refreshSession(session.getSessionId());
            } catch (Throwable e) {
              showError(e);
            }
          }
        }
      };

      keepAliveThread.setDaemon(true);
      keepAliveThread.start();
    }

  }

  public ApplicationId getApplicationId()
  {
    return appId;
  }

  public HostService getHostService()
  {
    return hostService;
  }

  public SessionService getSessionService()
  {
    return sessionService;
  }

  public EventService getEventService()
  {
    return eventService;
  }

  public DocumentStore getRepositoryService()
  {
    return repositoryService;
  }

  public DocumentService getDocumentService()
  {
    return documentService;
  }

  public PdfExporter getPdfService()
  {
    return pdfService;
  }

  public AccessService getAccessService()
  {
    return accessService;
  }

  public SearchService getSearchPanel()
  {
    return searchPanel;
  }

  public ItemKey getSessionId()
  {
    // Null until connect has built the principals.
    if (session == null) {
      return null;
    }
    return session.getSessionId();
  }

  public SessionPrincipals getSession()
  {
    return session;
  }

  public NodeIdManager getEnvironment()
  {
    // Returns the shared static manager, which restart replaces.
    return nodeIdManager;
  }

  public LicenseManager getLicenseManager()
  {
    return licenseManager;
  }

  /**
   * Applies a new set of launch arguments to the running viewer. Calls are ignored until a frame
   * exists; otherwise, on the Swing thread, the frame is raised and then a document is opened or a
   * search, browse or search view is shown.
   */
  public void handleNewInstance(final String[] args)
  {
    LOG.debug("new instance call received");

    if (currentFrame == null) {
      // ignore events during startup
      return;
    }
    SwingUtilities.invokeLater(new Thread() {

      @Override
      public void run()
      {
        ViewMode mode = ViewMode.SEARCH;

        Exception error = null;
        try {
          // Always-on-top is set only for the duration of the update and is reset in the finally
          // block, even when opening fails.
          SystemInfo.setAlwaysOnTop(Viewer.currentFrame, true);

          // An iconified frame comes back maximized rather than in its previous normal size.
          if (Viewer.currentFrame.getExtendedState() == JFrame.ICONIFIED) {
            Viewer.currentFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
          }

          Viewer.currentFrame.toFront();
          Viewer.currentFrame.requestFocus();
          Viewer.currentFrame.requestFocusInWindow();

          final DocumentStore service = getRepositoryService();

          DocumentId newIssueId = null;
          int pageNr = -1;
          PageId newPageId = null;

          // Arguments are applied in order, so later ones overwrite the mode. For example
          // "search=x" gives RESULT and runs the query, while an empty "search=" gives SEARCH. Any
          // argument starting with "browse" browses everything, and a non-numeric pageNr throws
          // and is shown through showError.
          for (String arg : args) {
            LOG.debug("arg: " + arg);
            if (arg.startsWith("open=")) {
              newIssueId = service.getDocumentId(arg.substring("open=".length()));
            }
            if (arg.startsWith("pageNr=")) {
              pageNr = Integer.parseInt(arg.substring("pageNr=".length()).trim());
            }
            if (arg.startsWith("browse")) {
              Viewer.getInstance().getSearchPanel().browseAll();
              mode = ViewMode.RESULT;
            }
            if (arg.startsWith("search=")) {
              String queryString = arg.substring("search=".length());
              if (queryString.length() > 0) {
                Viewer.getInstance().getSearchPanel().searchAll(queryString);
                mode = ViewMode.RESULT;
              } else {
                mode = ViewMode.SEARCH;
              }
            }
          }

          // open issue if given
          if (newIssueId != null) {

            // Page numbers are 1-based: pageNr=3 takes index 2 of the page list. A number above
            // the page count, or no page number, leaves newPageId null and opens the document
            // through showDocument instead.
            if (pageNr > 0) {
              // find the pageId based on the pageNr
              List<PageId> pageIds = RepositoryCache.getPageIds(newIssueId);
              if (pageNr <= pageIds.size()) {
                newPageId = pageIds.get(pageNr - 1);
              }
            }

            if (newPageId != null) {
              LOG.debug("show issue " + newIssueId + ", pageNr: " + pageNr);
              showDocumentPage(newIssueId, newPageId);
            } else {
              LOG.debug("show issue " + newIssueId);
              showDocument(newIssueId);
            }
          } else {
            // With no document given, the collected mode is applied; setViewMode does nothing if
            // the viewer already shows that mode.
            setViewMode(mode);
          }
        } catch (Exception e) {
          error = e;
        } finally {
          if (error != null) {
            showError(error);
          }
          SystemInfo.setAlwaysOnTop(Viewer.currentFrame, false);
        }
      }
    });
  }

  /**
   * version.properties is looked up in this class's package. Its release and snapshot values go
   * into SYSTEM scope, and the banner prints the snapshot, or "unknown" when the resource is
   * missing or unreadable.
   */
  private static void printVersionInfo()
  {
    InputStream input = null;
    try {
      input = Viewer.class.getResourceAsStream("version.properties");
      if (input == null) {
        LOG.debug("could not read version info, skip");
      } else {
        versionInfo.load(input);

        Settings.setString("el.viewer.release",
            versionInfo.getProperty("release", "unknown"),
            Settings.Scope.SYSTEM,
            Settings.Flag.FALSE,
            false);
        Settings.setString("el.viewer.snapshot",
            versionInfo.getProperty("snapshot", "unknown"),
            Settings.Scope.SYSTEM,
            Settings.Flag.FALSE,
            false);
      }
    } catch (Exception e) {
      LOG.error("", e);
    } finally {
      StreamUtil.closeInputStream(input);
    }

    System.out.println("MyBib eL - Elektronischer Lesesaal fuer Copyright-behaftete Vorlagen");
    System.out.println("Version " + Settings.getString("el.viewer.snapshot", "unknown"));
    System.out.println("Copyright (C) 2020. Sample Vendor AG. Alle Rechte vorbehalten.");
    System.out.println();
    System.out.println();
  }

  /**
   * Load the plugins configured in the settings, or the neutral plugin if none is set.
   * 
   * @throws Exception
   */
  private void loadPlugins() throws Exception
  {
    // The setting is a space-separated list of plugin names, and a "-" prefix deselects one. For
    // example "iwc entities" deselects neutral, then selects iwc and entities. Without the setting
    // only neutral is selected; consecutive spaces produce empty names, which are passed to select
    // as they are.
    String pluginsString = Settings.getString("el.viewer.plugins", null);
    if (pluginsString != null) {
      for (String plugin : pluginsString.split(" ")) {
        if (plugin.equals("iwc")) {
          // ensure to remove defaults before setting to certain plugin
          ServiceLocator.getInstance().select("-neutral");
          ServiceLocator.getInstance().select(plugin);
        } else if (plugin.equals("neutral")) {
          // ensure to not set both plugins at the same time
          ServiceLocator.getInstance().select("-iwc");
          ServiceLocator.getInstance().select(plugin);
        } else {
          ServiceLocator.getInstance().select(plugin);
        }
      }
    } else {
      ServiceLocator.getInstance().select("neutral");
    }
  }

  /**
   * Setup the application frame, the menu and the viewed content panel.
   */
  private void setupWindows() throws Exception
  {
    // a restart runs this again: the frames, the toolkit and the tray keep the listeners and the decoration of the first run
    boolean restarted = menuManager != null;

    // setup main windows
    windowFrame.setTitle(getTheme().getDisplayName());
    // setupWindows runs in each initialize call. The restarted flag above is taken before
    // menuManager is replaced further down, and it gates everything that would otherwise be added
    // twice.
    windowFrame.setIconImage(getTheme().getLogoIcon().getImage());

    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // The normal size is 80% of the screen, centered on the default screen. For example 1920x1080
    // gives 1536x864 at (192, 108); the frame is also set maximized, so this size applies when it
    // is restored.
    windowFrame.setSize((int) (screenDim.width * 0.8), (int) (screenDim.height * 0.8));
    windowFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
    Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
        .getDefaultConfiguration().getBounds();
    windowFrame.setLocation(bounds.width / 2 - windowFrame.getWidth() / 2,
        bounds.height / 2 - windowFrame.getHeight() / 2);

    WindowAdapter windowAdapter = new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent evt)
      {
        confirmExit(0);
      }
    };

    // Closing does nothing by itself and goes through confirmExit. The listener is added only on
    // the first run so one close does not trigger several exit prompts.
    windowFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    if (!restarted) {
      windowFrame.addWindowListener(windowAdapter);
    }

    // setup desktop windows
    desktopFrame.setTitle(getTheme().getDisplayName());
    desktopFrame.setIconImage(getTheme().getLogoIcon().getImage());
    
    screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    desktopFrame.setLocation(0,0);
    desktopFrame.setSize(screenDim);
    desktopFrame.setExtendedState(Frame.MAXIMIZED_BOTH);

    WindowAdapter desktopWindowAdapter = new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent evt)
      {
        confirmExit(0);
      }
    };

    desktopFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    if (!restarted) {
      desktopFrame.addWindowListener(desktopWindowAdapter);
      // Frame.setUndecorated throws once the frame is displayable, so it is called only on the
      // first run, before desktopFrame has ever been shown.
      desktopFrame.setUndecorated(true);
    }

    // setup UI settings panel if configured
    ViewerContext context = (ViewerContext) ServiceLocator.getInstance().getPluginByType(ViewerContext.class);
    // The design plugin provides the content container; SearchPanel is the fallback when no
    // ViewerContext is registered.
    if (context != null) {
      contentView = context.getContentView();
    } else {
      contentView = new SearchPanel();
    }
    // Leaving IMAGE mode releases every object lock this client holds on the server; a failure
    // there is only logged, so the mode change itself is not blocked.
    contentView.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e)
      {
        try {
          if (e instanceof ViewContainer.ModeChangeEvent
              && ((ViewContainer.ModeChangeEvent) e).getOldMode() == ViewContainer.Mode.IMAGE) {
            // clear all locks when image view is exited
            getInstance().getHostService().unlockAllObjects();
          }
        } catch (Exception ex) {
          LOG.error("", ex);
        }
      }
    });

    // setup menu
    menuManager = new ViewerMenuBar(versionInfo);
    // a restart keeps the frame shown: it takes the new menu bar at once
    windowFrame.setJMenuBar(menuManager.getMenuBar());

    // setup glass pane overlaying the menu bar on the window frame
    windowGlassPane = new GlassPane(menuManager.getMenuBar(), windowFrame.getContentPane());
    windowFrame.setGlassPane(windowGlassPane);

    // setup glass pane overlaying the menu bar on the desktop frame
    desktopGlassPane = new GlassPane(menuManager.getMenuBar(), desktopFrame.getContentPane());
    desktopFrame.setGlassPane(desktopGlassPane);


    // setup event tracker
    eventTracker = new StatusBar();

    // setup result pane
    resultView = new PublicationResultPane();

    // A fresh document viewer is made on each run, and the show methods lock on its viewer object.
    documentView = new SplitViewer();

    // setup media panel
    switchFrame(true);
    // On the first run viewMode is already EMPTY, so no refresh is queued and the first visible
    // content comes from main's startup task. On a restart the previous mode differs and a refresh
    // is queued.
    setViewMode(ViewMode.EMPTY);

    // grab all mouse events
    if (!SystemInfo.isHeadless() && !restarted) {
      try {
        // Each mouse, motion and wheel event counts as user activity for the alive thread. Toolkit
        // listeners stay for the life of the process, hence the single registration, and none is
        // added when headless.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {

          @Override
          public void eventDispatched(AWTEvent arg0)
          {
            sessionAliveThread.markActive();
          }
        }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
               | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
      } catch (Exception e) {
        LOG.warn("", e);
      }
    }

    // grab all keyboard events
    try {
      if (!restarted) {
        // Returning false lets every key event continue to its normal target; the dispatcher only
        // records activity.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

          @Override
          public boolean dispatchKeyEvent(KeyEvent e)
          {
            sessionAliveThread.markActive();
            return false;
          }
        });
      }
    } catch (Exception e) {
      LOG.warn("", e);
    }

    // setup tray icon
    try {
      // The tray icon is added once per process. A left click toggles the current frame; a right
      // click builds a fresh popup whose first item matches the current state and attaches it to
      // the icon.
      if (SystemInfo.isTraySupported() && !restarted) {
        final TrayIcon trayIcon = new TrayIcon(getTheme().getLogoIcon().getImage(), "MyBib eL Viewer");
        final SystemTray tray = SystemTray.getSystemTray();
        trayIcon.setImageAutoSize(true);
        trayIcon.addMouseListener(new MouseAdapter() {

          // Tracks visibility as set through the tray only; it starts true and changes only in
          // toggleShow.
          private boolean show = true;

          /**
           * Hide and show the application main window.
           */
          private void toggleShow()
          {
            show = !show;
            // Acts on whichever frame is current at click time, so it hides or shows the desktop
            // frame while that one is active.
            currentFrame.setVisible(show);

            if (show) {
              currentFrame.toFront();
              currentFrame.setState(JFrame.NORMAL);
            }
          }

          @Override
          public void mouseClicked(MouseEvent e)
          {
            if (e.getButton() == MouseEvent.BUTTON1) {
              // left mouse = toggle hide/show
              toggleShow();
            } else if (e.getButton() == MouseEvent.BUTTON3) {
              // right mouse = only setup popup menu
              PopupMenu popup = new PopupMenu("MyBib eL");

              MenuItem item1 = new MenuItem(!show ? Messages.getString("CViewer.showel")
                  : Messages.getString("CViewer.hideel"));
              item1.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                  toggleShow();
                }
              });
              popup.add(item1);
              popup.addSeparator();

              MenuItem item2 = new MenuItem(Messages.getString("CViewer.closeel"));
              item2.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                  // Exits directly from the tray without the confirmExit question.
                  exit(0);
                }
              });
              popup.add(item2);

              // set the popup to the tray icon
              trayIcon.setPopupMenu(popup);
            }
          }
        });

        try {
          // A system tray that refuses the icon is only logged; the viewer runs without the tray.
          tray.add(trayIcon);
        } catch (AWTException e1) {
          LOG.warn("TrayIcon could not be added.");
        }
      }
    } catch (Exception e) {
      LOG.warn("", e);
    }
  }

  /**
   * Synchronized on the viewer instance, so only one frame switch runs at a time. The old frame is
   * hidden before the new one is shown, and asking for the frame that is already current changes
   * nothing.
   */
  private synchronized void switchFrame(boolean window)
  {
    if (!window && currentFrame != desktopFrame) {
      if (currentFrame != null) {
        currentFrame.setVisible(false);
      }
      desktopFrame.setVisible(true);
      desktopFrame.toFront();
      currentFrame = desktopFrame;
    } else if (window && currentFrame != windowFrame) {
      if (currentFrame != null) {
        currentFrame.setVisible(false);
      }
      // The menu bar is set again from menuManager, which setupWindows replaces on each run.
      windowFrame.setJMenuBar(menuManager.getMenuBar());
      windowFrame.setVisible(true);
      windowFrame.toFront();
      currentFrame = windowFrame;
    }
  }

  /**
   * Re-render the content panel based on the current view and window mode.
   */
  public void refreshContent()
  {
    // The rebuild is queued on the Swing thread and reads both modes when it runs, so several
    // quick mode changes all render the latest state.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run()
      {
        // remove all children and rebuild the content panel
        currentFrame.getContentPane().removeAll();
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());


        // An image in DESKTOP mode fills the undecorated desktop frame, and in WINDOW mode it
        // fills the window frame. Everything else, including IMAGE with window mode NONE, goes
        // through the content container in the window frame.
        if (windowMode == WindowMode.DESKTOP && viewMode == ViewMode.IMAGE) {
            panel.add(getDocumentView().getViewer().getPanel(), BorderLayout.CENTER);          
            switchFrame(false);            
        } else if (windowMode == WindowMode.WINDOW && viewMode == ViewMode.IMAGE) {
          panel.add(getDocumentView().getViewer().getPanel(), BorderLayout.CENTER);          
          switchFrame(true);
        } else {
          switchFrame(true);
          
          // With el.viewer.search.enabled unset or false, SEARCH and RESULT are rewritten to EMPTY
          // in the shared viewMode, so later setViewMode calls compare against EMPTY.
          if (Settings.getBoolean("el.viewer.search.enabled", false) == false){ 
            if(viewMode == ViewMode.SEARCH || viewMode == ViewMode.RESULT) {
              viewMode = ViewMode.EMPTY;              
            }            
          }             
          switch (viewMode) {
          case IMAGE:
            contentView.showImage();
            break;
          case SEARCH:
            getDocumentView().clear();
            contentView.showSearch();
            break;
          case RESULT:
            getDocumentView().clear();
            contentView.showResult();
            break;
          default:
            contentView.showEmpty();
          }

          // reset the right component to the viewer (could be replaced by full window)
          getDocumentView().getSplitPane().setRightComponent(getDocumentView().getViewer().getPanel());

          // this is the full window mode or only content panel
          panel.add(contentView.getComponent(), BorderLayout.CENTER);          
        }
         
        // The viewer refreshes in every branch; the new panel then replaces the content pane, and
        // validate plus revalidate lay it out at once.
        getDocumentView().getViewer().refresh();
        currentFrame.setContentPane(panel);
        currentFrame.validate();
        contentView.getComponent().revalidate();
      }
    });
  }

  /**
   * Reads key=value arguments, where any argument not given keeps "<not set>", or an empty
   * comment. For example "register=N1 computername=PC1" registers node N1 under computer PC1.
   * Returns true only when register= is present, and main then exits with 0.
   */
  private boolean registerWorkstation(String[] args) throws Exception
  {
    String registration = null;
    String computerName = "<not set>";
    String userName = "<not set>";
    String authorizationCode = "<not set>";
    String comment = "";

    for (String arg : args) {
      if (arg.startsWith("register=")) {
        registration = arg.substring("register=".length());
      } else if (arg.startsWith("computername=")) {
        computerName = arg.substring("computername=".length());
      } else if (arg.startsWith("username=")) {
        userName = arg.substring("username=".length());
      } else if (arg.startsWith("authorizationcode=")) {
        authorizationCode = arg.substring("authorizationcode=".length());
      } else if (arg.startsWith("comment=")) {
        comment = arg.substring("comment=".length());
      }
    }

    // The node id from the argument replaces the environment's id before the server registration,
    // and server errors propagate to main, which exits with -2001.
    if (registration != null) {
      NodeId nodeId = new NodeId(registration);
      getInstance().getEnvironment().setNodeId(nodeId);

      // collect all information about the current system
      Map<String, String> values = SystemInfo.getPropertyValues(SystemInfo.REPORT_PROPERTY_NAMES);
      Map<String, Property> infoProps = new Hashtable<String, Property>();
      for (String key : values.keySet()) {
        infoProps.put(key, new Property(key, values.get(key), String.class.getName()));
      }

      hostService.registerNode(nodeId, computerName, userName, authorizationCode,
          comment, infoProps);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Activate the viewer with an activation code given as argument or in a parameter file.
   */
  private void activate(String[] args)
  {
    // Called from initialize after the license check. With an activation code, the node's report
    // properties are sent to the server. ENABLED continues, and every other result or exception
    // exits with -3001 through exit. appmode=activation shows a success message and then exits
    // with 0.
    String activationParam = null;
    String modeParam = null;

    for (String arg : args) {
      if (arg.startsWith("activationcode=")) {
        // "activationcode" has 14 characters, so the substring starts at index 15, right after
        // "activationcode=".
        activationParam = arg.substring("activationcode".length() + 1);
      } else if (arg.startsWith("appmode=")) {
        modeParam = arg.substring("appmode=".length());
      }
    }

    // A code from the .mel file or restart config wins over a command-line code.
    if (activationCode != null) {
      // overrule arg coming from common startup
      activationParam = activationCode;
    }

    // collect site specific data
    if (activationParam != null) {
      NodeId nodeId = getInstance().getEnvironment().getNodeId();
      Map<String, String> values = SystemInfo.getPropertyValues(SystemInfo.REPORT_PROPERTY_NAMES);
      Map<String, Property> infoProps = new Hashtable<String, Property>();
      for (String key : values.keySet()) {
        infoProps.put(key, new Property(key, values.get(key), String.class.getName()));
      }

      try {
        // Only ENABLED lets startup continue; PENDING, DISABLED and any other status each show
        // their own warning, then exit.
        ActionStatus result = hostService.registerNodeProperties(nodeId, activationParam, infoProps);
        if (result.getAction() == ActionStatus.ActionState.ENABLED) {
          if ("activation".equals(modeParam)) {
            DialogHelper.showMessage(getMainFrame(),
                Messages.getString("CViewer.automaticactivationsuccessful"),
                Messages.getString("CViewer.automaticactivation") + " " + activationParam,
                JOptionPane.INFORMATION_MESSAGE);
          }
        } else if (result.getAction() == ActionStatus.ActionState.PENDING) {
          DialogHelper.showMessage(getMainFrame(),
              Messages.getString("CViewer.automaticactivationerror1"),
              Messages.getString("CViewer.automaticactivation") + " " + activationParam,
              JOptionPane.WARNING_MESSAGE);
          getInstance().exit(-3001);
        } else if (result.getAction() == ActionStatus.ActionState.DISABLED) {
          DialogHelper.showMessage(getMainFrame(),
              Messages.getString("CViewer.automaticactivationerror2"),
              Messages.getString("CViewer.automaticactivation") + " " + activationParam,
              JOptionPane.WARNING_MESSAGE);
          getInstance().exit(-3001);
        } else {
          DialogHelper.showMessage(getMainFrame(),
              Messages.getString("CViewer.automaticactivationerror3"),
              Messages.getString("CViewer.automaticactivation") + " " + activationParam,
              JOptionPane.WARNING_MESSAGE);
          getInstance().exit(-3001);
        }
      } catch (Exception e) {
        DialogHelper.showMessage(getMainFrame(),
            Messages.getString("CViewer.automaticactivationerror4"),
            Messages.getString("CViewer.automaticactivation") + " " + activationParam,
            JOptionPane.ERROR_MESSAGE);
        getInstance().exit(-3001);
      }

      // terminate if activation mode
      if ("activation".equals(modeParam)) {
        // Reached only after a successful activation, since the other outcomes have already
        // exited.
        getInstance().exit(0);
      }
    }
  }

  /**
   * Application main method, also handles the registration.
   */
  public static void main(String[] args) throws Exception
  {
    // Startup order: parameter file, system settings, endpoints, node id, version banner,
    // language, handlers, plugin names, connect, one-shot registration, initialize, then the
    // initial view on the Swing thread.
    String urlParam = null;
    String openParam = null;
    String articleIdParam = null;
    String pageNrParam = null;
    String pageIdParam = null;
    String browseParam = null;
    String searchParam = null;

    // check for startup parameters from the first readable parameter file
    if (args != null && args.length > 0) {
      // Only arguments ending in .mel are parsed, and the break stops at the first one that
      // parses; a file that fails prints its stack trace and the next .mel argument is tried.
      // Within a file, open wins over search, search over browse, and browse over the activation
      // code. Browse counts only when its value is exactly "browse".
      for (int i = 0; i < args.length; i++) {
        if (!args[i].endsWith(".mel")) {
          continue;
        }

        try {
          ViewerConfig config = parseParamsFile(new File(args[i]));
          if (config.viewerParams.urlParam != null && config.viewerParams.urlParam.length() > 0) {
            urlParam = config.viewerParams.urlParam;
          }
          if (config.viewerParams.openParam != null && config.viewerParams.openParam.length() > 0) {
            openParam = config.viewerParams.openParam;
            if (config.viewerParams.pageNrParam != null
                && config.viewerParams.pageNrParam.length() > 0) {
              pageNrParam = config.viewerParams.pageNrParam;
            }
          } else if (config.viewerParams.searchParam != null
                     && config.viewerParams.searchParam.length() > 0) {
            searchParam = config.viewerParams.searchParam;
          } else if (config.viewerParams.browseParam != null
                     && config.viewerParams.browseParam.length() > 0) {
            if (config.viewerParams.browseParam.equals("browse")) {
              browseParam = config.viewerParams.browseParam;
            }
          } else if (config.viewerParams.activationCodeParam != null
                     && config.viewerParams.activationCodeParam.length() > 0) {
            String activationCodeParam = config.viewerParams.activationCodeParam;
            activationCode = config.viewerParams.activationCodeParam;

          }
          break;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // setup system from web.xml context vars including overrides from
    // file up
    Settings.load(SystemInfo.getProperties(), Settings.Scope.SYSTEM, Settings.Flag.TRUE, true);

    // update context URL if startup param is set
    if (urlParam != null) {
      // A url from the parameter file replaces context.url before the endpoints below are derived
      // from it.
      Settings.setString("context.url", urlParam,
          Settings.Scope.SYSTEM, Settings.Flag.TRUE,
          true);
    }

    // read important properties from system set
    String contextUrlString = SystemInfo.getContextUrl();
    if (!contextUrlString.endsWith("/")) {
      contextUrlString = contextUrlString + "/";
    }

    // set common server locations to context URL
    Settings.setString("el.server.repository.document.uri", contextUrlString + "engine",
        Settings.Scope.APPLICATION,
        Settings.Flag.TRUE,
        true);
    // Its name starts with el.server.image.uri, so the repository loop in initialize loads this
    // "image:" entry through the federation.
    Settings.setString("el.server.image.uri", "image:" + contextUrlString + "engine",
        Settings.Scope.APPLICATION,
        Settings.Flag.TRUE,
        true);
    Settings.setString("el.server.index.uri", contextUrlString + "engine",
        Settings.Scope.APPLICATION,
        Settings.Flag.TRUE,
        true);

    // read identification from host system and store in nodeId value
    nodeIdManager = new NodeIdManager();

    printVersionInfo();

    // restore the last used language
    try {
      // The saved language defaults to the current locale's language. A security manager refusal
      // is only logged and keeps the current locale.
      String langKey = PreferencesStore.readUserPref("/lanvibex/mybib/el/viewer",
          "language",
          SystemInfo.getLocale().getLanguage());
      if (langKey != null) {
        SystemInfo.setLocale(langKey);
      }
    } catch (AccessControlException e) {
      LOG.warn("", e);
    }

    // ensure the generated http service implementation is registered
    RepositoryManager.addRepositoryHandler(new RepositoryManager.RepositoryHandler() {

      @Override
      public boolean canOpen(URI path)
      {
        // Only http and https URIs are accepted by this handler.
        if (!path.getScheme().equals("http") && !path.getScheme().equals("https")) {
          return false;
        }
        return true;
      }

      @Override
      public Repository open(URI path) throws Exception
      {
        // The URI itself is not used: every accepted path opens a proxy for the DocumentStore
        // service from the session locator, so it works only after connect.
        return (Repository) de.lanvibex.mybib.el.locator.ServiceLocator
            .getInstance().createProxy(DocumentStore.databaseName,
                new Class<?>[] { DocumentRepository.class, Repository.class });
      }
    });

    // handle viewer links and open other URIs in the browser
    UriHandlerRegistry.getInstance().addHandler(new UriHandlerRegistry.UriHandler() {

      @Override
      public boolean tryHandle(URI path) throws Exception
      {
        boolean handled = false;

        if (path.getScheme().equals("viewer")) {

          if (path.getSchemeSpecificPart().equals("//homepage")) {
            setViewMode(ViewMode.SEARCH);
            handled = true;
          }
        } else {
          // let the default browser handle the URI
          Desktop.getDesktop().browse(path);
          handled = true;
        }

        return handled;
      }
    });

    // register the plugin names selectable by el.viewer.plugins
    ServiceLocator.getInstance().register("neutral", "de.lanvibex.mybib.el.look.ResultListPlugin");
    ServiceLocator.getInstance().register("entities", "de.lanvibex.mybib.entity.dialog.EntityWindowFactory");

    // launch
    instance = new Viewer();

    // connect to the server via session service
    try {
      // Without a server session nothing else can start, so a connect failure shows the URL and
      // exits with -1003.
      instance.connect(contextUrlString);
    } catch (Exception e) {
      LOG.error("", e);
      DialogHelper.showMessage(null,
          TextUtils.format(Messages.getString("CViewer.couldnotconnecttoserver"), contextUrlString),
          "MyBib eL",
          JOptionPane.ERROR_MESSAGE);
      System.exit(-1003);
    }

    // A registration launch ends here with exit code 0 and never reaches initialize; a failed
    // registration exits with -2001.
    try {
      // handle registration request if any and return
      if (instance.registerWorkstation(args)) {
        instance.exit(0);
      }
    } catch (Exception e) {
      LOG.error("", e);
      instance.exit(-2001);
    }

    // load settings from configured or remote source
    instance.initialize(args);

    // activate window
    final String openParamFinal = openParam;
    final String pageNrParamFinal = pageNrParam;
    final String searchParamFinal = searchParam;
    final String browseParamFinal = browseParam;

    // The initial view is set up on the Swing thread after initialize. .mel values are applied
    // first, then the command-line arguments, which overwrite them with the same parsing as
    // handleNewInstance.
    SwingUtilities.invokeLater(new Thread() {

      @Override
      public void run()
      {
        Exception error = null;
        try {
          ViewMode mode = ViewMode.SEARCH;
          final DocumentStore service = instance.getRepositoryService();

          DocumentId newIssueId = null;
          int pageNr = -1;
          PageId newPageId = null;

          // parameters of the .mel file
          if (openParamFinal != null) {
            newIssueId = service.getDocumentId(openParamFinal);
            if (pageNrParamFinal != null) {
              pageNr = Integer.parseInt(pageNrParamFinal);
            }
          }
          if (searchParamFinal != null) {

            String queryString = searchParamFinal;
            if (queryString.length() > 0) {
              Viewer.getInstance().getSearchPanel().searchAll(queryString);
              mode = ViewMode.RESULT;
            } else {
              mode = ViewMode.SEARCH;
            }
          }
          if (browseParamFinal != null) {
            Viewer.getInstance().getSearchPanel().browseAll();
            mode = ViewMode.RESULT;
          }

          // An open= argument replaces a document from the .mel file. A browse or search argument
          // only changes the mode, which is ignored when a document is opened.
          for (String arg : args) {

            if (arg.startsWith("open=")) {
              newIssueId = service.getDocumentId(arg.substring("open=".length()));
            }
            if (arg.startsWith("pageNr=")) {
              pageNr = Integer.parseInt(arg.substring("pageNr=".length()).trim());
            }
            if (arg.startsWith("browse")) {
              Viewer.getInstance().getSearchPanel().browseAll();
              mode = ViewMode.RESULT;
            }
            if (arg.startsWith("search=")) {
              String queryString = arg.substring("search=".length());
              if (queryString.length() > 0) {
                Viewer.getInstance().getSearchPanel().searchAll(queryString);
                mode = ViewMode.RESULT;
              } else {
                mode = ViewMode.SEARCH;
              }
            }
          }

          // open issue if given
          if (newIssueId != null) {
            try {
              if (pageNr > 0) {
                // find the pageId based on the pageNr
                List<PageId> pageIds = RepositoryCache.getPageIds(newIssueId);
                if (pageNr <= pageIds.size()) {
                  newPageId = pageIds.get(pageNr - 1);
                }
              }

              if (newPageId != null) {
                LOG.debug("show document " + newIssueId + ", pageNr: " + pageNr);
                showDocumentPage(newIssueId, newPageId);
              } else {
                LOG.debug("show document " + newIssueId);
                showDocument(newIssueId);
              }
            } catch (InvalidSessionException e) {
              // showError ends the process for an invalid session, so the fallback to SEARCH only
              // runs for access errors.
              showError(e);
              setViewMode(ViewMode.SEARCH);
            } catch (ObjectAccessException e) {
              showError(e);
              setViewMode(ViewMode.SEARCH);
            }
          } else {
            setViewMode(mode);
          }
        } catch (Exception e) {
          error = e;
        } finally {
          if (error != null) {
            showError(error);
            setViewMode(ViewMode.SEARCH);
          }
          // Runs after success or failure and brings the frame chosen by the last refresh switch
          // to the front.
          currentFrame.toFront();
        }
      }
    });

  }

  public void restart(ViewerConfig viewerConfig)
  {

    // Ends the old session and shuts down the locator before anything is reloaded; the image
    // federation is shut down next so initialize can load it again.
    logout();
    String urlParam = null;

    try {
      urlParam = viewerConfig.viewerParams.urlParam;

      FederationFactory.getFederation().shutdown();

      // setup system from web.xml context vars including overrides from
      // file up
      Settings.load(SystemInfo.getProperties(), Settings.Scope.SYSTEM, Settings.Flag.TRUE, true);

      // update context URL if startup param is set
      if (urlParam != null) {
        Settings.setString("context.url", urlParam,
            Settings.Scope.SYSTEM,
            Settings.Flag.TRUE,
            true);
      }

      // read important properties from system set
      urlParam = SystemInfo.getContextUrl();
      // The same slash handling as in main; here urlParam is reused for the resolved context URL
      // that connect receives.
      if (!urlParam.endsWith("/")) {
        urlParam = urlParam + "/";
      }

      // set common server locations to context URL
      Settings.setString("el.server.repository.document.uri", urlParam + "engine",
          Settings.Scope.APPLICATION,
          Settings.Flag.TRUE,
          true);
      Settings.setString("el.server.image.uri", "image:" + urlParam + "engine",
          Settings.Scope.APPLICATION,
          Settings.Flag.TRUE,
          true);
      Settings.setString("el.server.index.uri", urlParam + "engine",
          Settings.Scope.APPLICATION,
          Settings.Flag.TRUE,
          true);

      // read identification from host system and store in nodeId value
      nodeIdManager = new NodeIdManager();

      // Prints the resolved context URL to standard output.
      System.out.println(urlParam);

      // connect to the server via session service
      instance.connect(urlParam);
    } catch (Exception e) {
      LOG.error("", e);
      DialogHelper.showMessage(null,
          TextUtils.format(Messages.getString("CViewer.couldnotconnecttoserver"), urlParam),
          "MyBib eL",
          JOptionPane.ERROR_MESSAGE);
      System.exit(-1003);
    }

    // load settings from configured or remote source
    instance.initialize(new String[] {});

    // activate window
    String openParam = null;
    String articleIdParam = null;
    String pageNrParam = null;
    String pageIdParam = null;
    String browseParam = null;
    String searchParam = null;
    // After connect and initialize with no arguments, the config picks the initial view with the
    // same precedence as a .mel file in main. An activation code found here is stored only after
    // initialize, and therefore after activate, has already run.
    try {
      if (viewerConfig.viewerParams.urlParam != null
          && viewerConfig.viewerParams.urlParam.length() > 0) {
        urlParam = viewerConfig.viewerParams.urlParam;
      }
      if (viewerConfig.viewerParams.openParam != null
          && viewerConfig.viewerParams.openParam.length() > 0) {
        openParam = viewerConfig.viewerParams.openParam;

        if (viewerConfig.viewerParams.pageNrParam != null
            && viewerConfig.viewerParams.pageNrParam.length() > 0) {
          pageNrParam = viewerConfig.viewerParams.pageNrParam;
        }
      } else if (viewerConfig.viewerParams.searchParam != null
                 && viewerConfig.viewerParams.searchParam.length() > 0) {
        searchParam = viewerConfig.viewerParams.searchParam;
      } else if (viewerConfig.viewerParams.browseParam != null
                 && viewerConfig.viewerParams.browseParam.length() > 0) {
        if (viewerConfig.viewerParams.browseParam.equals("browse")) {
          browseParam = viewerConfig.viewerParams.browseParam;
        }
      } else if (viewerConfig.viewerParams.activationCodeParam != null
                 && viewerConfig.viewerParams.activationCodeParam.length() > 0) {
        String activationCodeParam = viewerConfig.viewerParams.activationCodeParam;
        activationCode = viewerConfig.viewerParams.activationCodeParam;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // activate window
    final String openParamFinal = openParam;
    final String pageNrParamFinal = pageNrParam;
    final String searchParamFinal = searchParam;
    final String browseParamFinal = browseParam;

    // The same view selection as main's startup task, but without command-line arguments.
    SwingUtilities.invokeLater(new Thread() {

      @Override
      public void run()
      {
        Exception error = null;
        try {
          ViewMode mode = ViewMode.SEARCH;
          final DocumentStore service = instance.getRepositoryService();

          DocumentId newIssueId = null;
          int pageNr = -1;
          PageId newPageId = null;

          if (openParamFinal != null) {
            newIssueId = service.getDocumentId(openParamFinal);
            if (pageNrParamFinal != null) {
              pageNr = Integer.parseInt(pageNrParamFinal);
            }
          }
          if (searchParamFinal != null) {

            String queryString = searchParamFinal;
            if (queryString.length() > 0) {
              Viewer.getInstance().getSearchPanel().searchAll(queryString);
              mode = ViewMode.RESULT;
            } else {
              mode = ViewMode.SEARCH;
            }
          }
          if (browseParamFinal != null) {
            Viewer.getInstance().getSearchPanel().browseAll();
            mode = ViewMode.RESULT;
          }

          // open issue if given
          if (newIssueId != null) {
            try {
              if (pageNr > 0) {
                // find the pageId based on the pageNr
                List<PageId> pageIds = RepositoryCache.getPageIds(newIssueId);
                if (pageNr <= pageIds.size()) {
                  newPageId = pageIds.get(pageNr - 1);
                }
              }

              if (newPageId != null) {
                LOG.debug("show document " + newIssueId + ", pageNr: " + pageNr);
                showDocumentPage(newIssueId, newPageId);
              } else {
                LOG.debug("show document " + newIssueId);
                showDocument(newIssueId);
              }
            } catch (InvalidSessionException e) {
              showError(e);
              setViewMode(ViewMode.SEARCH);
            } catch (ObjectAccessException e) {
              showError(e);
              setViewMode(ViewMode.SEARCH);
            }
          } else {
            setViewMode(mode);
          }
        } catch (Exception e) {
          error = e;
        } finally {
          if (error != null) {
            showError(error);
            setViewMode(ViewMode.SEARCH);
          }
          currentFrame.toFront();
        }
      }
    });
  }

  public static AbstractResultPager getResultView()
  {
    return resultView;
  }

  public static SplashFrame getProgressWindow()
  {
    return progressWindow;
  }

  public static void setWindowMode(WindowMode mode)
  {
    // Stores the mode and queues a refresh; unlike setViewMode it refreshes even when the mode is
    // unchanged.
    synchronized (viewMode) {
      windowMode = mode;
      getInstance().refreshContent();
    }
  }

  public WindowMode getWindowMode()
  {
    return windowMode;
  }

  public static void setViewMode(ViewMode view)
  {
    // Setting the mode that is already shown returns without a refresh. Otherwise the refresh is
    // queued, so the new content appears after the current Swing event finishes.
    synchronized (viewMode) {
      if (viewMode == view) {
        return;
      }

      Viewer.viewMode = view;
      getInstance().refreshContent();
    }
  }

  public static void showPreviousResult() throws Exception
  {
    // Steps back and reloads; if either call throws, nextResult steps forward again before the
    // exception is rethrown.
    try {
      getResultView().previousResult();
      getResultView().reload();
    } catch (Exception e) {
      // revert the step on failure
      getResultView().nextResult();
      throw e;
    }
  }

  public static void showNextResult() throws Exception
  {
    // The mirror of showPreviousResult: a failed step or reload is undone with previousResult
    // before rethrowing.
    try {
      getResultView().nextResult();
      getResultView().reload();
    } catch (Exception e) {
      // revert the step on failure
      getResultView().previousResult();
      throw e;
    }
  }

  /**
   * Show a single page.
   * 
   * @param pageId the single page to show
   * @throws ObjectAccessException if either the issue or the article could not get accessed due to
   *           limitations
   */
  public static void showPage(PageId pageId) throws ObjectAccessException, Exception
  {
    // The show methods all lock the document viewer, so two page or document opens run one after
    // the other. IMAGE mode is set only after the page opened without throwing.
    synchronized (getDocumentView().getViewer()) {
      getDocumentView().showPage(pageId);
      setViewMode(ViewMode.IMAGE);
    }
  }

  /**
   * Show the issue and view the first page.
   * 
   * @param documentId the issue ID to show
   * @throws ObjectAccessException if either the issue or the article could not get accessed due to
   *           limitations
   */
  public static void showDocument(DocumentId documentId) throws ObjectAccessException,
      InvalidSessionException,
      Exception
  {
    // Opens the document first, so an access or session exception leaves the view mode unchanged.
    synchronized (getDocumentView().getViewer()) {
      getDocumentView().openDocument(documentId);
      setViewMode(ViewMode.IMAGE);
    }
  }

  
  /**
   * Show the page.
   * 
   * @param documentId the issue ID to show
   * @param pageId ID of the Page to jump to
   * @throws ObjectAccessException if either the issue or the article could not get accessed due to
   *           limitations
   */
  public static void showDocumentPage(DocumentId documentId, PageId pageId) throws ObjectAccessException,
      InvalidSessionException,
      Exception
  {
    // Like showDocument, but positions on the given page; main and handleNewInstance use it when a
    // pageNr maps to a page id.
    synchronized (getDocumentView().getViewer()) {
      getDocumentView().openPage(documentId, pageId);
      setViewMode(ViewMode.IMAGE);
    }
  }
  
  /**
   * Show the Page with given <code>documentId</code>,<code>articleId</code> and <code>pageId</code>
   * 
   * @param documentId the issue ID to show
   * @param articleId the article ID to show
   * @param pageId ID of the Page to jump to
   * @throws ObjectAccessException if either the issue or the article could not get accessed due to
   *           limitations
   */
  public static void showDocumentView(DocumentId documentId, ArticleId articleId, PageId pageId)
      throws ObjectAccessException,
      InvalidSessionException,
      Exception
  {
    // Like showDocumentPage, with the article passed as well to openPageWithOptions.
    synchronized (getDocumentView().getViewer()) {
      getDocumentView().openPageWithOptions(documentId, articleId, pageId);
      setViewMode(ViewMode.IMAGE);
    }
  }

  /**
   * Set the waiting cursor or the standard cursor.
   * 
   * @param wait wait or not
   */
  public static void setBusyCursor(boolean wait)
  {
    // Sets the cursor on the content, the menu bar and the result panel together, so setupWindows
    // must have run first.
    if (wait) {
      contentView.getComponent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      menuManager.getMenuBar().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      resultView.getPanel().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    } else {
      contentView.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      menuManager.getMenuBar().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      resultView.getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  public static ViewerMenuBar getMenuManager()
  {
    return menuManager;
  }

  public void confirmExit(int code)
  {
    // On VMs whose name starts with OpenJDK the process exits without asking. Elsewhere a timed
    // question decides, and exit runs only on YES.
    if (SystemInfo.getSystemProperty("java.vm.name").startsWith("OpenJDK")) {
      // exit without confirmation on OpenJDK
      exit(code);
    } else {
      if (DialogHelper.askChoiceWithTimeout(null,
          Messages.getString("CViewer.exitquestion"),
          Messages.getString("CViewer.exitquestiontitle"),
          0,
          3,
          3) == JOptionPane.YES_OPTION) {
        exit(code);
      }
    }

  }

  public void exit(final int code)
  {
    // A daemon watchdog calls System.exit with the same code after 5000 ms, so the process still
    // ends if logout or frame disposal hangs.
    Thread slow = new Thread() {

      @Override
      public void run()
      {
        Sleeper.sleepElapsed(5000L, true);
        System.exit(code);
      }
    };
    slow.setDaemon(true);
    slow.start();

    try {
      // first cleanup all session references
      logout();

      if (currentFrame != null) {
        currentFrame.dispose();
      }
      // System.exit does not return; an exception before it is logged, and the watchdog then ends
      // the process.
      System.exit(code);
    } catch (Exception e) {
      LOG.error("", e);
    }
  }

  public static StatusBar getEventTracker()
  {
    return eventTracker;
  }

  public static JFrame getMainFrame()
  {
    return currentFrame;
  }

  public static Viewer getInstance()
  {
    return instance;
  }

  public String getTitle()
  {
    // Needs the application plugin from initialize.
    return applicationPlugin.getTitle();
  }

  /**
   * Parse the XML defined content and return the corresponding settings bean.
   * 
   * @param source the file to parse
   * @return the created model
   * @throws Exception if parsing fails
   */
  public static ViewerConfig parseParamsFile(File source) throws Exception
  {
    // Unmarshals the whole file into a ViewerConfig. Any failure is logged and rethrown wrapped in
    // a plain Exception, and the stream is closed in every case.
    JAXBContext context = JAXBContext.newInstance(ViewerConfig.class);
    Unmarshaller unmarshaller = context.createUnmarshaller();

    FileInputStream input = null;
    try {
      input = new FileInputStream(source);
      return (ViewerConfig) unmarshaller.unmarshal(input);
    } catch (Exception e) {
      LOG.error("", e);
      throw new Exception(e);
    } finally {
      StreamUtil.closeInputStream(input);
    }
  }

  public static void showError(Throwable e)
  {
    // Each exception type gets its own dialog, and the tests run in the order written, so a type
    // matching two branches takes the first. Invalid sessions and service errors end the process
    // after their dialog, while broker errors and other exceptions only show one.
    if (e instanceof MediaNumberId) {

      LOG.error("", e);

      JLabel message = new JLabel("Document with media number "
                                  + ((MediaNumberId) e).getMediaNumber()
                                  + " not found");
      DialogHelper.showMessage(getMainFrame(), message,
          "Document not found",
          JOptionPane.ERROR_MESSAGE);

    } else {
      // The title defaults to access denied, and the label stays empty unless the denied object is
      // a document.
      if (e instanceof ObjectAccessException) {

        LOG.error("", e);

        String titleText = Messages.getString("CViewer.accessdenied");
        JLabel message = new JLabel();
        try {
          // The document name comes from the repository cache; if that lookup fails it is logged
          // and the dialog shows an empty label with the default title.
          BaseEntity id = ((ObjectAccessException) e).getObjectId();

          if (id instanceof DocumentId) {
            String docName = RepositoryCache.getDocumentInfo((DocumentId) id)
                .getDocumentName();
            String text = "<html>" + "<b>" + docName + "</b><br/>";
            text += "<p/><br/>";

            // A failed access adds the maximum-reached text and a rejected one the no-permission
            // text; any other access exception shows only the document name.
            if (e instanceof ObjectAccessFailedException) {
              titleText = Messages.getString("CViewer.accessdenied");
              text += Messages.getString("CViewer.maximumnumberreached");
            } else if (e instanceof ObjectAccessRejectedException) {
              titleText = Messages.getString("CViewer.accessCheck");
              text += Messages.getString("CViewer.nopermission");
            }
            message.setText(text + "</html>");
          }
        } catch (Exception ex) {
          LOG.error("", ex);
        }

        DialogHelper.showMessage(getMainFrame(), message,
            titleText,
            JOptionPane.ERROR_MESSAGE);
      } else {
        if (e instanceof InvalidSessionException) {

          LOG.error("", e);

          JLabel message = new JLabel(Messages.getString("CViewer.sessionInvalid"));
          DialogHelper.showMessage(getMainFrame(), message,
              Messages.getString("CViewer.sessionInvalidTitle"),
              JOptionPane.ERROR_MESSAGE);
          // An invalid session ends the process with -4001, so callers never continue after this
          // branch.
          System.exit(-4001);
        } else {
          // Unknown service exits with -5002 and other service errors with -5001; a broker error
          // only shows a network message and lets the caller continue.
          if (e instanceof UnknownServiceException) {
            LOG.error("", e);

            JLabel message = new JLabel(Messages.getString("CViewer.serviceUnknown"));
            DialogHelper.showMessage(getMainFrame(), message,
                Messages.getString("CViewer.serviceUnknownTitle"),
                JOptionPane.ERROR_MESSAGE);
            System.exit(-5002);
          } else if (e instanceof ServiceException) {
            LOG.error("", e);

            JLabel message = new JLabel(Messages.getString("CViewer.unknownService"));
            DialogHelper.showMessage(getMainFrame(), message,
                Messages.getString("CViewer.unknownServiceTitle"),
                JOptionPane.ERROR_MESSAGE);
            System.exit(-5001);
          } else if (e instanceof BrokerException) {
            LOG.error("", e);

            JLabel message = new JLabel(Messages.getString("CViewer.networkCommunicationError"));
            DialogHelper
                .showMessage(getMainFrame(),
                    message,
                    Messages.getString("CViewer.networkCommunicationErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
          } else {
            // The full stack trace is captured into a byte array through a PrintStream and shown
            // in a scrollable text area.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream printer = new PrintStream(out);
            e.printStackTrace(printer);
            StreamUtil.closeOutputStream(printer);
            StreamUtil.closeOutputStream(out);

            JTextArea text = new JTextArea(new String(out.toByteArray()));
            text.setWrapStyleWord(false);
            JScrollPane scroll = new JScrollPane(text);
            scroll.setMinimumSize(new Dimension(200, 100));
            scroll.setPreferredSize(new Dimension(600, 400));

            // The exception message is the dialog title, falling back to the simple class name
            // when the message is null.
            String caption = e.getMessage();
            if (caption == null) {
              caption = e.getClass().getSimpleName();
            }

            DialogHelper.showMessage(getMainFrame(), scroll, caption, JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
  }

  public static SplitViewer getDocumentView()
  {
    return documentView;
  }

  public static ThemeResources getTheme()
  {
    return theme;
  }

  public static ViewContainer getContentView()
  {
    return contentView;
  }

  /**
   * Shows or hides the glass panes of both viewer frames.
   * 
   * @param enabled true to set <code>GlassPane</code>'s toolbar as hidden and vice versa
   */
  public static void setInputEnabled(boolean enabled)
  {
    // Passing false shows both glass panes over the frames; passing true hides them.
    windowGlassPane.setVisible(!enabled);
    desktopGlassPane.setVisible(!enabled);
  }

  /**
   * A non-static inner thread that reads the Viewer's sessionProxy and session, so it sees
   * replaced values after a restart.
   */
  class SessionAliveThread extends Thread
  {

    /**
     * Starts at 0, so nothing is sent until the first mouse or key event marks activity.
     */
    private long lastActivity = 0L;

    public SessionAliveThread()
    {
      super("sessionalivethread");
    }

    public void markActive()
    {
      // Called from the AWT event listener and the key dispatcher on every input event, which can
      // be many times per second.
      lastActivity = System.currentTimeMillis();
    }

    @Override
    public void run()
    {
      // check the activity every 60 seconds
      for (;;) {
        try {

          // A keep-alive is sent only if the last input was less than 60000 ms ago. For example,
          // input at 10 s and a check at 60 s gives 50000 ms, so it is sent, while no input for
          // two minutes skips it. Errors are logged and the loop keeps running.
          long toLastActivity = System.currentTimeMillis() - lastActivity;
          if ((toLastActivity) < 60000L) {
            LOG.debug(new Date() + ": send alive");

            sessionProxy.keepAlive(session.getSessionId());
          } else {
            LOG.debug(new Date() + ": alive NOT sent");
          }

          Sleeper.sleepElapsed(60000L, false);
        } catch (Throwable e) {
          LOG.error("", e);
        }
      }
    }
  }

}
