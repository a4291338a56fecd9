package de.lanvibex.mybib.cache;

import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.access.AccessLimitConstraint;
import de.lanvibex.mybib.el.access.ApplicationAccess;
import de.lanvibex.mybib.el.access.DocumentMetadataConstraint;
import de.lanvibex.mybib.el.access.DocumentOwnerConstraint;
import de.lanvibex.mybib.el.access.PageRangeConstraint;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.access.PermissionType;
import de.lanvibex.mybib.el.access.PrintRequestCounters;
import de.lanvibex.mybib.el.access.WorkstationConstraint;
import de.lanvibex.mybib.el.access.WorkstationGroupConstraint;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.document.DocumentData;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.document2.DocumentPrintEvent;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.UnknownServiceException;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.session2.SessionPrincipals;
import de.lanvibex.mybib.el.document.DocumentFolder;
import de.lanvibex.mybib.access.AccessEvaluator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Permission checks and restricted page access of the viewer,
 * according to the viewer configuration.
 */
public class RestrictedAccessManager {

	/**
	 * Common logger.
	 */
	private static final Log LOG = LogFactory.getLog(RestrictedAccessManager.class);

	/**
	 * Shared by every session in this JVM and keyed only by document, so counts from all users add
	 * up here. The count grows by one for each recorded range.
	 */
	private static Map<DocumentId, Integer> viewCounters = new Hashtable<DocumentId, Integer>();
	/**
	 * Shared like viewCounters, but grows by the number of pages in each recorded range.
	 */
	private static Map<DocumentId, Integer> printCounters = new Hashtable<DocumentId, Integer>();

	/**
	 * These static finals are read once when the class loads, so later changes to the settings are
	 * not seen until restart.
	 */
	static final String pageViewLimit = Settings.getString("el.viewer.restricted.page.view.limit", "15%");
	static final String pageViewLimitMax = Settings.getString("el.viewer.restricted.page.view.limit.max", "100");
	static final String pagePrintLimit = Settings.getString("el.viewer.restricted.page.print.limit", "10%");
	static final String pageDownloadLimitMax = Settings.getString("el.viewer.restricted.page.download.limit.max", "100");
	static final String pagePrintLimitAlt = Settings.getString("el.viewer.restricted.page.print.limit", "10%");
	static final String pageDownloadLimitMaxAlt = Settings.getString("el.viewer.restricted.page.download.limit.max", "100");
	static final int fullAccessPageLimit = Settings.getInteger("el.viewer.restricted.max.numberofpages.fullaccess", 25);
	static final boolean combinedPrintDownloadCounter = Settings.getBoolean("el.viewer.restricted.access.combined.print.download.counter", false);
	/**
	 * Holds one EntryLimiter per document, filled by registerPageState. The canViewPage,
	 * canPrintPage and canDownloadPage methods look the limiter up here.
	 */
	private static Hashtable<DocumentId, EntryLimiter> pageStates = new Hashtable<DocumentId, EntryLimiter>();

	/**
	 * Check an application permission.
	 * @param type checked permission type.
	 * @return permission value (never null).
	 */
	public static synchronized PermissionAction checkAccess(PermissionType type) {
		// Any failure is logged and turned into UNKNOWN, so callers must handle UNKNOWN as well as
		// the allow and deny values.
		try {
			SessionPrincipals cs = Viewer.getInstance().getSession();

			// check if admin
			if (UserId.ROOT_USER.equals(cs.getUserId())) {
				// The root user is allowed at once, so no permissions are collected or cached for
				// it.
				return PermissionAction.ALLOW;
			}

			// Application permissions are collected once per session and application, then kept.
			// clearPermissions only drops document entries, not this one.
			if (cs.getPermissions(cs.getApplicationId()) == null) {
				List permissions = AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
				                                                 cs.getPrincipalIds(),
				                                                 cs.getApplicationId());
				cs.setPermissions(cs.getApplicationId(), permissions);
			}
			// The application check supplies only application and workstation values. Document
			// owner, metadata and page range are not part of it.
			Map constraints = new Hashtable();
			constraints.put(ApplicationAccess.TYPE, new ApplicationAccess.ApplicationAccessRef(cs.getApplicationId()));
			constraints.put(WorkstationConstraint.TYPE, new WorkstationConstraint.WorkstationValue(cs.getWorkstationInfo().getWorkstationId(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(WorkstationGroupConstraint.TYPE, new WorkstationGroupConstraint.WorkstationGroupValue(cs.getWorkstationInfo().getWorkstationGroupIds(),
			        cs.getWorkstationInfo().getRegistrationStatus()));

			return AccessEvaluator.decide(cs.getPermissions(cs.getApplicationId()), type, constraints);
		}
		// never fails
		catch (Exception e) {
			LOG.error("", e);
			// Every exception, service failures included, ends here. This differs from
			// checkDocumentAccess, which rethrows UnknownServiceException.
			return PermissionAction.UNKNOWN;
		}
	}



	/**
	 * Check a document local permission.
	 * @param documentId document identifier.
	 * @param type checked permission type.
	 * @return permission value (never null).
	 */
	public static synchronized PermissionAction checkDocumentAccess(DocumentId documentId,
	                                                              PermissionType type)
	throws UnknownServiceException {
		try {

			SessionPrincipals cs = Viewer.getInstance().getSession();

			// check if admin
			if (UserId.ROOT_USER.equals(cs.getUserId())) {
				return PermissionAction.ALLOW;
			}

			// A cached list already contains the folder permissions added below. A null entry, as
			// set by clearPermissions, forces a new collection.
			List permissions = cs.getPermissions(documentId);
			if (permissions == null) {
				permissions = AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
				                                                 cs.getPrincipalIds(),
				                                                 documentId);

				DocumentData d = RepositoryCache.getDocumentInfo(documentId);
				if (d.getDocumentFolderId() != null) {
					// Folder permissions are only added when the document has a folder id. A
					// document without one is judged on its own permissions.
					List v = Viewer.getInstance().getDocumentService().getDocumentFolderPaths(d.getDocumentFolderId());

					// add the permissions of the containing folders
					for (int i = v.size() - 1; i >= 0; --i) {
						DocumentFolder df = (DocumentFolder)v.get(i);
						permissions.addAll(AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
						                                                 cs.getPrincipalIds(),
						                                                 df.getId()));
					}

				}

				// The combined list is cached for this document in the session. Later checks of
				// any type reuse it until it is cleared.
				cs.setPermissions(documentId, permissions);
			}

			DocumentData info = RepositoryCache.getDocumentInfo(documentId);
			Map constraints = new Hashtable();
			constraints.put(DocumentOwnerConstraint.TYPE, new DocumentOwnerConstraint.DocumentOwnerValue(cs.getUserId(), info.getUserId()));
			constraints.put(DocumentMetadataConstraint.TYPE, new DocumentMetadataConstraint.DocumentMetadataValue(info.getExtraData()));
			constraints.put(ApplicationAccess.TYPE, new ApplicationAccess.ApplicationAccessRef(cs.getApplicationId()));
			constraints.put(WorkstationConstraint.TYPE, new WorkstationConstraint.WorkstationValue(cs.getWorkstationInfo().getWorkstationId(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(WorkstationGroupConstraint.TYPE, new WorkstationGroupConstraint.WorkstationGroupValue(cs.getWorkstationInfo().getWorkstationGroupIds(),
			        cs.getWorkstationInfo().getRegistrationStatus()));

			return AccessEvaluator.decide(permissions, type, constraints);
		}
		// pass-through service exception
		catch (UnknownServiceException e1) {
			throw e1;
		}
		// never fails
		catch (Exception e) {
			LOG.error("", e);
			return PermissionAction.UNKNOWN;
		}
	}


	/**
	 * Check a document page local permission.
	 * @param documentId document identifier.
	 * @param pageId page identifier.
	 * @param type checked permission type.
	 * @return permission value (never null).
	 */
	public static synchronized PermissionAction checkPageAccess(DocumentId documentId,
	                                                          PageId pageId,
	                                                          PermissionType type) {
		try {

			SessionPrincipals cs = Viewer.getInstance().getSession();

			// check if admin
			if (UserId.ROOT_USER.equals(cs.getUserId())) {
				return PermissionAction.ALLOW;
			}

			List pageNumbers = new ArrayList();
			// Page numbers for the range constraint are one-based. The third page, at index 2,
			// gives 3. A page id not in the document has indexOf -1 and gives 0.
			pageNumbers.add(RepositoryCache.getPageIds(documentId).indexOf(pageId) + 1);

			List permissions = cs.getPermissions(documentId);
			if (permissions == null) {
				permissions = AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
				                                                 cs.getPrincipalIds(),
				                                                 documentId);

				DocumentData d = RepositoryCache.getDocumentInfo(documentId);
				if (d.getDocumentFolderId() != null) {
					List v = Viewer.getInstance().getDocumentService().getDocumentFolderPaths(d.getDocumentFolderId());

					// add the permissions of the containing folders
					for (int i = v.size() - 1; i >= 0; --i) {
						DocumentFolder df = (DocumentFolder)v.get(i);
						permissions.addAll(AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
						                                                 cs.getPrincipalIds(),
						                                                 df.getId()));
					}

				}

				cs.setPermissions(documentId, permissions);
			}

			DocumentData info = RepositoryCache.getDocumentInfo(documentId);
			Map constraints = new Hashtable();
			constraints.put(DocumentOwnerConstraint.TYPE, new DocumentOwnerConstraint.DocumentOwnerValue(cs.getUserId(), info.getUserId()));
			constraints.put(DocumentMetadataConstraint.TYPE, new DocumentMetadataConstraint.DocumentMetadataValue(info.getExtraData()));
			constraints.put(ApplicationAccess.TYPE, new ApplicationAccess.ApplicationAccessRef(cs.getApplicationId()));
			constraints.put(WorkstationConstraint.TYPE, new WorkstationConstraint.WorkstationValue(cs.getWorkstationInfo().getWorkstationId(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(WorkstationGroupConstraint.TYPE, new WorkstationGroupConstraint.WorkstationGroupValue(cs.getWorkstationInfo().getWorkstationGroupIds(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(PageRangeConstraint.TYPE, new PageRangeConstraint.PageRangeValue(pageNumbers));

			return AccessEvaluator.decide(permissions, type, constraints);
		}
		// never fails
		catch (Exception e) {
			LOG.error("", e);
			return PermissionAction.UNKNOWN;
		}
	}


	/**
	 * Check a document print permission.
	 * @param documentId document identifier.
	 * @param pageNumbers requested pages.
	 * @return permission value (never null).
	 */
	public static synchronized PermissionAction checkPrint(DocumentId documentId,
	                                                     List<Integer> pageNumbers) {
		try {

			SessionPrincipals cs = Viewer.getInstance().getSession();

			// check if admin
			if (UserId.ROOT_USER.equals(cs.getUserId())) {
				return PermissionAction.ALLOW;
			}

			List permissions = cs.getPermissions(documentId);
			if (permissions == null) {
				permissions = AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
				                                                 cs.getPrincipalIds(),
				                                                 documentId);

				DocumentData d = RepositoryCache.getDocumentInfo(documentId);
				if (d.getDocumentFolderId() != null) {
					List v = Viewer.getInstance().getDocumentService().getDocumentFolderPaths(d.getDocumentFolderId());

					// add the permissions of the containing folders
					for (int i = v.size() - 1; i >= 0; --i) {
						DocumentFolder df = (DocumentFolder)v.get(i);
						permissions.addAll(AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
						                                                 cs.getPrincipalIds(),
						                                                 df.getId()));
					}

				}

				cs.setPermissions(documentId, permissions);
			}

			DocumentData info = RepositoryCache.getDocumentInfo(documentId);
			List pageIds = RepositoryCache.getPageIds(documentId);
			// Missing counters are created as zero here, so the limit values below never receive
			// null. The counters are not incremented by a check.
			Integer viewCount = viewCounters.get(info.getDocumentId());
			if (viewCount == null) {
				viewCount = new Integer(0);
				viewCounters.put(info.getDocumentId(), viewCount);
			}
			Integer printCount = printCounters.get(info.getDocumentId());
			if (printCount == null) {
				printCount = new Integer(0);
				printCounters.put(info.getDocumentId(), printCount);
			}

			int numberOfDocumentPrintRequests = 0;
			int numberOfPagePrintRequests = 0;
			// Request counts are per user and per document. With no entry for this document, both
			// counts stay zero.
			PrintRequestCounters userCounts = RepositoryCache.getRequestCounters(cs.getUserId()).get(info.getDocumentId());
			if (userCounts != null) {
				numberOfDocumentPrintRequests = userCounts.numberOfDocumentPrintRequests;
				numberOfPagePrintRequests = userCounts.numberOfPagePrintRequests;
			}

			Map constraints = new Hashtable();
			constraints.put(DocumentOwnerConstraint.TYPE, new DocumentOwnerConstraint.DocumentOwnerValue(cs.getUserId(), info.getUserId()));
			constraints.put(DocumentMetadataConstraint.TYPE, new DocumentMetadataConstraint.DocumentMetadataValue(info.getExtraData()));
			constraints.put(ApplicationAccess.TYPE, new ApplicationAccess.ApplicationAccessRef(cs.getApplicationId()));
			constraints.put(WorkstationConstraint.TYPE, new WorkstationConstraint.WorkstationValue(cs.getWorkstationInfo().getWorkstationId(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(WorkstationGroupConstraint.TYPE, new WorkstationGroupConstraint.WorkstationGroupValue(cs.getWorkstationInfo().getWorkstationGroupIds(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(PageRangeConstraint.TYPE, new PageRangeConstraint.PageRangeValue(pageNumbers));
			// The limit values combine the document's page count, the requested pages, this user's
			// request counts and the shared view and print counters.
			constraints.put(AccessLimitConstraint.TYPE, new AccessLimitConstraint.AccessLimitValues(pageIds.size(),
			                                          pageNumbers,
			                                          numberOfDocumentPrintRequests,
			                                          viewCount,
			                                          numberOfPagePrintRequests,
			                                          printCount));

			// The permission type is fixed here, unlike checkDocumentAccess and checkPageAccess,
			// which take it as a parameter.
			return AccessEvaluator.decide(permissions, PermissionRegistry.DOCUMENT_PRINT, constraints);
		}
		// never fails
		catch (Exception e) {
			LOG.error("", e);
			return PermissionAction.UNKNOWN;
		}
	}


	/**
	 * Check a document download permission.
	 * @param documentId document identifier.
	 * @param pageNumbers requested pages.
	 * @return permission value (never null).
	 */
	public static synchronized PermissionAction checkDownload(DocumentId documentId,
	                                                        List<Integer> pageNumbers) {
		try {

			SessionPrincipals cs = Viewer.getInstance().getSession();

			// check if admin
			if (UserId.ROOT_USER.equals(cs.getUserId())) {
				return PermissionAction.ALLOW;
			}

			List permissions = cs.getPermissions(documentId);
			if (permissions == null) {
				permissions = AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
				                                                 cs.getPrincipalIds(),
				                                                 documentId);

				DocumentData d = RepositoryCache.getDocumentInfo(documentId);
				if (d.getDocumentFolderId() != null) {
					List v = Viewer.getInstance().getDocumentService().getDocumentFolderPaths(d.getDocumentFolderId());

					// add the permissions of the containing folders
					for (int i = v.size() - 1; i >= 0; --i) {
						DocumentFolder df = (DocumentFolder)v.get(i);
						permissions.addAll(AccessEvaluator.collectPermissions(Viewer.getInstance().getAccessService(),
						                                                 cs.getPrincipalIds(),
						                                                 df.getId()));
					}

				}

				cs.setPermissions(documentId, permissions);
			}

			DocumentData info = RepositoryCache.getDocumentInfo(documentId);
			Map constraints = new Hashtable();
			constraints.put(DocumentOwnerConstraint.TYPE, new DocumentOwnerConstraint.DocumentOwnerValue(cs.getUserId(), info.getUserId()));
			constraints.put(DocumentMetadataConstraint.TYPE, new DocumentMetadataConstraint.DocumentMetadataValue(info.getExtraData()));
			constraints.put(ApplicationAccess.TYPE, new ApplicationAccess.ApplicationAccessRef(cs.getApplicationId()));
			constraints.put(WorkstationConstraint.TYPE, new WorkstationConstraint.WorkstationValue(cs.getWorkstationInfo().getWorkstationId(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(WorkstationGroupConstraint.TYPE, new WorkstationGroupConstraint.WorkstationGroupValue(cs.getWorkstationInfo().getWorkstationGroupIds(),
			        cs.getWorkstationInfo().getRegistrationStatus()));
			constraints.put(PageRangeConstraint.TYPE, new PageRangeConstraint.PageRangeValue(pageNumbers));

			return AccessEvaluator.decide(permissions, PermissionRegistry.DOCUMENT_DOWNLOAD, constraints);

		}
		// never fails
		catch (Exception e) {
			LOG.error("", e);
			return PermissionAction.UNKNOWN;
		}
	}


	/**
	 * Record a printed range of pages and report it to the
	 * event and host services.
	 * @param documentInfo document.
	 * @param from zero-based start of the range.
	 * @param to zero-based end of the range.
	 * @throws ServiceException service call fails
	 * @throws BrokerException reported service failure
	 */
	public static synchronized void recordPageRange(DocumentData documentInfo,
	                                                int from,
	                                                int to)
	throws ServiceException, BrokerException {

		// The range is inclusive. from = 4 and to = 6 gives 3 pages, and the event reports pages 5
		// to 7.
		int pageCount = to - from + 1;

		Integer viewCount = viewCounters.get(documentInfo.getDocumentId());
		if (viewCount == null) {
			viewCount = new Integer(0);
			viewCounters.put(documentInfo.getDocumentId(), viewCount);
		}
		// One recorded range adds one view, however many pages it covers. The same 3-page range
		// adds 1 here and 3 to printCounters.
		viewCount = viewCount.intValue() + 1;
		// The counters are updated before the service calls below. A failing service call
		// therefore leaves them already incremented.
		viewCounters.put(documentInfo.getDocumentId(), viewCount);
		Integer printCount = printCounters.get(documentInfo.getDocumentId());
		if (printCount == null) {
			printCount = new Integer(0);
			printCounters.put(documentInfo.getDocumentId(), printCount);
		}
		printCount = printCount.intValue() + pageCount;
		printCounters.put(documentInfo.getDocumentId(), printCount);

		// tell the service about the transaction
		Viewer.getInstance().getEventService().logEvent(new DocumentPrintEvent(new EventId(),
		        new Date(),
		        "INFORMATION",
		        Viewer.getInstance().getSessionId(),
		        documentInfo.getMediaNumber(),
		        documentInfo.getDocumentName(),
		        from + 1,
		        to + 1));

		// The host service receives only the page count, not the range.
		Viewer.getInstance().getHostService().addPrintedPages(documentInfo.getDocumentId(), pageCount);
	}


	/**
	 * Drop the cached permissions of a document, so they are
	 * re-evaluated on the next check.
	 * @param documentId document identifier; null is ignored.
	 */
	public static void clearPermissions(DocumentId documentId) {
		// A null id is ignored instead of being passed to the session.
		if (documentId == null) {
			return;
		}

		try {
			// Storing null makes the next document check collect the permissions again, folders
			// included. Failures are only logged.
			Viewer.getInstance().getSession().setPermissions(documentId, null);
		}
		catch (Exception e1) {
			// never fails
			LOG.error("", e1);
		}
	}


	/**
	 * Check if the restricted view mode is active and whether
	 * the page may be viewed.
	 * @param docId document identifier.
	 * @param ord zero-based page index.
	 * @return true if restricted access is disabled or the page limiter
	 * admits the page.
	 */
	public static boolean canViewPage(DocumentId docId, int ord) {
		// This setting is read on every call, unlike the static limits. When it is off, every page
		// is allowed and no limiter is consulted.
		if (!Settings.getBoolean("el.viewer.restricted.access.enabled", false)) {
			return true;
		}
		// registerPageState must have run for docId before this point, because the limiter is
		// taken straight from pageStates.
		return (pageStates.get(docId)).admitView(ord);
	}


	/**
	 * Check if the restricted view mode is active and whether
	 * the page may be printed.
	 * @param docId document identifier.
	 * @param ord  zero-based page index.
	 * @return true if restricted access is disabled or the page limiter
	 * admits the page.
	 */
	public static boolean canPrintPage(DocumentId docId, int ord) {
		if (!Settings.getBoolean("el.viewer.restricted.access.enabled", false)) {
			return true;
		}
		// This has the same precondition as canViewPage: the limiter for docId must already be
		// registered.
		return (pageStates.get(docId)).admitPrint(ord);
	}


	/**
	 * Check if the restricted view mode is active and whether
	 * the page may be downloaded.
	 * @param docId document identifier.
	 * @param ord zero-based page index.
	 * @return true if restricted access is disabled, or the workstation
	 * belongs to one of the listed groups and the page limiter admits the page.
	 */
	public static boolean canDownloadPage(DocumentId docId, int ord) {
		if (!Settings.getBoolean("el.viewer.restricted.access.enabled", false)) {
			return true;
		}

		// The first listed group found decides the result through the limiter. If none of the
		// workstation's groups is listed, download is refused without asking the limiter.
		for (WorkstationGroupId g : Viewer.getInstance().getSession().getWorkstationInfo().getWorkstationGroupIds()) {
			// only these workstation groups may download pages
			if (g.getId().equals("1a78636d35a267d805f2e96f90160f5b078fe00760d")
			        || g.getId().equals("04aa821beb9ffe250026ca74c10160f5b07f09006855")
			        || g.getId().equals("f44743b4ee96188700257d483001612334ba2d007d56")) {
				return (pageStates.get(docId)).admitDownload(ord);
			}
		}

		// This also covers a workstation with no groups at all.
		return false;
	}


	/**
	 * Register the page limiter of a document, once.
	 * @param docId document identifier.
	 * @param pageCount number of pages in the document.
	 */
	public static void registerPageState(DocumentId docId, int pageCount) {
		// Only the first registration for a document counts. A later call with a different
		// pageCount keeps the existing limiter and its state.
		if (pageStates.containsKey(docId)) {
			return;
		}
		else {
			pageStates.put(docId, new EntryLimiter(pageCount));
		}
	}

}
