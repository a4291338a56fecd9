/*
 * Holds the fixed catalogue of permissions: string-keyed permission types grouped under subject
 * types, and the constraint kinds each permission may carry. The constructor fills two Hashtables,
 * one mapping each constraint type to its definition and one mapping each subject type to its list
 * of permission definitions. The lookup methods only read these maps afterwards. A shared instance
 * is built once at class initialisation and returned by getInstance, but the public constructor
 * lets callers build further independent copies with the same content. Lookups rely on the equals
 * and hashCode of the type keys.
 */
package de.lanvibex.mybib.el.access;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PermissionRegistry {

  /**
   * Maps each subject type to the permission definitions offered for it. Hashtable rejects null
   * keys and values and synchronises each call. Every list is filled only in the constructor and
   * never handed out directly.
   */
  private Map<PermissionSubjectType, List<PermissionDefinition>> permissionsByResource = new Hashtable<PermissionSubjectType, List<PermissionDefinition>>();
  // document permissions
  public static final PermissionSubjectType DOCUMENT_RESOURCE = new PermissionSubjectType("repository.document");
  /**
   * Only search, read, print and download get a definition below, so findPermissionDefinition
   * returns null for write, delete, annotate and manage.
   */
  public static final PermissionType DOCUMENT_SEARCH = new PermissionType("repository.document.search");
  public static final PermissionType DOCUMENT_READ = new PermissionType("repository.document.read");
  public static final PermissionType DOCUMENT_WRITE = new PermissionType("repository.document.write");
  public static final PermissionType DOCUMENT_DELETE = new PermissionType("repository.document.delete");
  public static final PermissionType DOCUMENT_ANNOTATE = new PermissionType("repository.document.annotate");
  public static final PermissionType DOCUMENT_PRINT = new PermissionType("repository.document.print");
  public static final PermissionType DOCUMENT_DOWNLOAD = new PermissionType("repository.document.download");
  public static final PermissionType DOCUMENT_MANAGE = new PermissionType("repository.document.manage");
  // principal permissions
  public static final PermissionSubjectType ACCOUNT_RESOURCE = new PermissionSubjectType("repository.account");
  /**
   * All five account types are registered under ACCOUNT_RESOURCE, each limited to the four default
   * constraint kinds.
   */
  public static final PermissionType ACCOUNT_LIST = new PermissionType("repository.account.list");
  public static final PermissionType ACCOUNT_READ = new PermissionType("repository.account.read");
  public static final PermissionType ACCOUNT_WRITE = new PermissionType("repository.account.write");
  public static final PermissionType ACCOUNT_DELETE = new PermissionType("repository.account.delete");
  public static final PermissionType ACCOUNT_MANAGE = new PermissionType("repository.account.manage");
  // application permissions
  public static final PermissionSubjectType APPLICATION_RESOURCE = new PermissionSubjectType("application");
  /**
   * Registered three times, under the viewer, admin and editor subjects, each time as a separate
   * definition with the same name and the same three constraints.
   */
  public static final PermissionType APPLICATION_RUN = new PermissionType("application.run");
  // application server permissions
  public static final PermissionSubjectType SERVER_RESOURCE = new PermissionSubjectType("application.server");
  /**
   * Declared but placed in no list, and SERVER_RESOURCE maps to an empty list, so no definition
   * exists for it.
   */
  public static final PermissionType SERVER_RESTART = new PermissionType("application.server.restart");
  // admin permissions
  public static final PermissionSubjectType ADMIN_RESOURCE = new PermissionSubjectType("application.admin");
  /**
   * Registered under ADMIN_RESOURCE next to APPLICATION_RUN, each with three constraint kinds.
   */
  public static final PermissionType ADMIN_MANAGE_ACCOUNTS = new PermissionType("application.admin.manage.accounts");
  public static final PermissionType ADMIN_MANAGE_REPOSITORY = new PermissionType("application.admin.manage.repository");
  public static final PermissionType ADMIN_MANAGE_MONITORING = new PermissionType("application.admin.manage.monitoring");
  // viewer permissions
  public static final PermissionSubjectType VIEWER_RESOURCE = new PermissionSubjectType("application.viewer");
  /**
   * Only print and download are registered under VIEWER_RESOURCE; VIEWER_SEARCH has no definition
   * and looks up as null.
   */
  public static final PermissionType VIEWER_PRINT = new PermissionType("application.viewer.print");
  public static final PermissionType VIEWER_DOWNLOAD = new PermissionType("application.viewer.download");
  public static final PermissionType VIEWER_SEARCH = new PermissionType("application.viewer.search");
  // editor permissions
  public static final PermissionSubjectType EDITOR_RESOURCE = new PermissionSubjectType("application.editor");
  // webservice access permission
  public static final PermissionSubjectType WEBSERVICE_RESOURCE = new PermissionSubjectType("application.webservice");
  /**
   * The only permission under WEBSERVICE_RESOURCE, limited to date period, workstation and
   * workstation group.
   */
  public static final PermissionType WEBSERVICE_ACCESS = new PermissionType("application.webservice.access");
  // restservice access permission
  public static final PermissionSubjectType RESTSERVICE_RESOURCE = new PermissionSubjectType("application.restservice");
  /**
   * The only permission under RESTSERVICE_RESOURCE, with the same three constraint kinds as the
   * webservice one.
   */
  public static final PermissionType RESTSERVICE_ACCESS = new PermissionType("application.restservice.access");
  // Restrictions
  private Map<ConstraintType, ConstraintDefinition> constraintsByType = new Hashtable<ConstraintType, ConstraintDefinition>();
  /**
   * Each constraint definition pairs a constraint type with a display label and the fully
   * qualified class name of its implementation. The constructor also indexes all eight by type in
   * constraintsByType.
   */
  public static final ConstraintDefinition DATE_PERIOD = new ConstraintDefinition(DatePeriodConstraint.TYPE, "Date Period", DatePeriodConstraint.class.getName());
  public static final ConstraintDefinition WORKSTATION = new ConstraintDefinition(WorkstationConstraint.TYPE, "Workstation", WorkstationConstraint.class.getName());
  public static final ConstraintDefinition WORKSTATION_GROUP = new ConstraintDefinition(WorkstationGroupConstraint.TYPE, "Workstation Group", WorkstationGroupConstraint.class.getName());
  public static final ConstraintDefinition APPLICATION = new ConstraintDefinition(ApplicationAccess.TYPE, "Application", ApplicationAccess.class.getName());
  public static final ConstraintDefinition DOCUMENT_OWNER = new ConstraintDefinition(DocumentOwnerConstraint.TYPE, "Document Owner", DocumentOwnerConstraint.class.getName());
  public static final ConstraintDefinition DOCUMENT_METADATA = new ConstraintDefinition(DocumentMetadataConstraint.TYPE, "Document Metadata", DocumentMetadataConstraint.class.getName());
  /**
   * Offered only by document read, print and download.
   */
  public static final ConstraintDefinition PAGE_RANGE = new ConstraintDefinition(PageRangeConstraint.TYPE, "Page Range", PageRangeConstraint.class.getName());
  /**
   * Offered only by document print and download, on top of the page range.
   */
  public static final ConstraintDefinition ACCESS_LIMITS = new ConstraintDefinition(AccessLimitConstraint.TYPE, "Access Limits", AccessLimitConstraint.class.getName());

  /**
   * This must be declared after every constant, because static fields initialise in textual order.
   * Declared earlier, the constructor would see null definitions and throw NullPointerException on
   * the first getType call.
   */
  private static PermissionRegistry instance = new PermissionRegistry();

  /**
   * Registers the eight constraint kinds by type, then builds one fresh list per subject type and
   * stores it. The varargs setter of PermissionDefinition appends, which acts as setting here
   * because every definition is new.
   */
  public PermissionRegistry() {
    constraintsByType.put(DATE_PERIOD.getType(), DATE_PERIOD);
    constraintsByType.put(WORKSTATION.getType(), WORKSTATION);
    constraintsByType.put(WORKSTATION_GROUP.getType(), WORKSTATION_GROUP);
    constraintsByType.put(APPLICATION.getType(), APPLICATION);
    constraintsByType.put(DOCUMENT_OWNER.getType(), DOCUMENT_OWNER);
    constraintsByType.put(DOCUMENT_METADATA.getType(), DOCUMENT_METADATA);
    constraintsByType.put(PAGE_RANGE.getType(), PAGE_RANGE);
    constraintsByType.put(ACCESS_LIMITS.getType(), ACCESS_LIMITS);

    // The same two locals are reused in every block. Each block must assign a new ArrayList before
    // adding; otherwise its definitions would end up in the list already stored for the previous
    // subject.
    List<PermissionDefinition> definitions = new ArrayList<PermissionDefinition>();
    // Definitions for document permissions
    PermissionDefinition permissionDefinition = new PermissionDefinition(DOCUMENT_SEARCH, "Document Search");
    // Search allows six kinds: the four defaults plus document owner and document metadata.
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION, DOCUMENT_OWNER, DOCUMENT_METADATA);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(DOCUMENT_READ, "Document Read");
    // Read adds PAGE_RANGE to the six kinds of search, seven in all.
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION, DOCUMENT_OWNER, DOCUMENT_METADATA, PAGE_RANGE);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(DOCUMENT_PRINT, "Document Print");
    // Print, like download below, takes all eight kinds, adding ACCESS_LIMITS to the seven of
    // read.
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION, DOCUMENT_OWNER, DOCUMENT_METADATA, PAGE_RANGE, ACCESS_LIMITS);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(DOCUMENT_DOWNLOAD, "Document Download");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION, DOCUMENT_OWNER, DOCUMENT_METADATA, PAGE_RANGE, ACCESS_LIMITS);
    definitions.add(permissionDefinition);
    // Stores the four document definitions under the document subject.
    permissionsByResource.put(DOCUMENT_RESOURCE, definitions);

    // Definitions for principal permissions
    definitions = new ArrayList<PermissionDefinition>();
    // Account definitions use labels starting with "Principal" and exactly the four kinds that
    // getDefaultConstraints returns.
    permissionDefinition = new PermissionDefinition(ACCOUNT_LIST, "Principal List");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ACCOUNT_READ, "Principal Read");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ACCOUNT_WRITE, "Principal Write");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ACCOUNT_DELETE, "Principal Delete");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ACCOUNT_MANAGE, "Principal Manage");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP, APPLICATION);
    definitions.add(permissionDefinition);
    permissionsByResource.put(ACCOUNT_RESOURCE, definitions);

    // Definitions for viewer permissions
    definitions = new ArrayList<PermissionDefinition>();
    // Viewer, admin, editor, webservice and restservice definitions allow only date period,
    // workstation and workstation group, leaving out APPLICATION.
    permissionDefinition = new PermissionDefinition(APPLICATION_RUN, "Run Application");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(VIEWER_PRINT, "Print Documents");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(VIEWER_DOWNLOAD, "Download Documents");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);
    permissionsByResource.put(VIEWER_RESOURCE, definitions);

    // Definitions for admin permissions
    definitions = new ArrayList<PermissionDefinition>();
    // A second, distinct Run Application definition; the editor block below creates a third.
    permissionDefinition = new PermissionDefinition(APPLICATION_RUN, "Run Application");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ADMIN_MANAGE_ACCOUNTS, "Manage Accounting");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ADMIN_MANAGE_REPOSITORY, "Manage Repository");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);

    permissionDefinition = new PermissionDefinition(ADMIN_MANAGE_MONITORING, "Manage Monitoring");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);
    permissionsByResource.put(ADMIN_RESOURCE, definitions);

    // Definitions for editor permissions
    definitions = new ArrayList<PermissionDefinition>();
    permissionDefinition = new PermissionDefinition(APPLICATION_RUN, "Run Application");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);
    permissionsByResource.put(EDITOR_RESOURCE, definitions);

    // Definitions for server permissions
    definitions = new ArrayList<PermissionDefinition>();
    // The server subject is known to the map but has no definitions, so getPermissionsFor yields
    // an empty list for it.
    permissionsByResource.put(SERVER_RESOURCE, definitions);

    // Definitions for webservice permissions
    definitions = new ArrayList<PermissionDefinition>();
    permissionDefinition = new PermissionDefinition(WEBSERVICE_ACCESS, "Access Service");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);
    permissionsByResource.put(WEBSERVICE_RESOURCE, definitions);

    // Definitions for restservice permissions
    definitions = new ArrayList<PermissionDefinition>();
    permissionDefinition = new PermissionDefinition(RESTSERVICE_ACCESS, "Access Restservice");
    permissionDefinition.setConstraintDefinitions(DATE_PERIOD, WORKSTATION, WORKSTATION_GROUP);
    definitions.add(permissionDefinition);
    permissionsByResource.put(RESTSERVICE_RESOURCE, definitions);
  }

  /**
   * Returns the instance built at class initialisation; every call yields the same object.
   */
  public static PermissionRegistry getInstance() {
    return instance;
  }

  /**
   * Scans every subject's list and returns the first definition whose type equals the argument, or
   * null when none matches. Hashtable iteration order is not defined, so for APPLICATION_RUN,
   * which sits under three subjects, any of its three equal-looking instances may come back.
   * Example: DOCUMENT_READ finds the definition with seven constraint kinds, while DOCUMENT_WRITE
   * gives null.
   */
  public PermissionDefinition findPermissionDefinition(PermissionType permissionType) {
    for (List<PermissionDefinition> definitions : permissionsByResource.values()) {
      for (PermissionDefinition definition : definitions) {
        if (definition.getPermissionType().equals(permissionType)) {
          return definition;
        }
      }
    }
    return null;
  }

  /**
   * Returns a new list, so callers may add or remove entries without touching the registry; the
   * definitions inside are still shared. An unregistered subject such as APPLICATION_RESOURCE
   * gives an empty list rather than null, and a null subject makes Hashtable throw
   * NullPointerException.
   */
  public List<PermissionDefinition> getPermissionsFor(PermissionSubjectType resource) {
    List<PermissionDefinition> permissions = new ArrayList<PermissionDefinition>();
    List<PermissionDefinition> resourcePermissions = permissionsByResource.get(resource);
    if (resourcePermissions != null) {
      permissions.addAll(resourcePermissions);
    }
    return permissions;
  }

  /**
   * Returns the registered definition for the type, or null for an unregistered one; a null type
   * makes Hashtable throw NullPointerException.
   */
  public ConstraintDefinition getConstraint(ConstraintType constraintType) {
    return constraintsByType.get(constraintType);
  }

  /**
   * Builds a new list on each call, in the order date period, workstation, workstation group,
   * application: the same four kinds given to every account definition.
   */
  public List<ConstraintDefinition> getDefaultConstraints() {
    List<ConstraintDefinition> constraintDefinitions = new ArrayList<ConstraintDefinition>();
    constraintDefinitions.add(DATE_PERIOD);
    constraintDefinitions.add(WORKSTATION);
    constraintDefinitions.add(WORKSTATION_GROUP);
    constraintDefinitions.add(APPLICATION);
    return constraintDefinitions;
  }
}
