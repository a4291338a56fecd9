/*
 * Decides access by matching stored rules against the current context, given as markers keyed by
 * constraint type. collectRoleIds keeps the roles that contain the user and whose serialized
 * constraints pass. collectPermissions joins the permission sets of the given principals on an
 * element in position order. decide walks that list and settles on ALLOW or DENY. The private
 * checkConstraints helper is shared by roles and permissions and folds each constraint's match
 * into one boolean.
 */
package de.lanvibex.mybib.access;

import de.lanvibex.mybib.el.access.AccessConstraint;
import de.lanvibex.mybib.el.access.AccessLimitConstraint;
import de.lanvibex.mybib.el.access.AccessLimitConstraint.AccessLimitValues;
import de.lanvibex.mybib.el.access.AccessMarker;
import de.lanvibex.mybib.el.access.AccessOperator;
import de.lanvibex.mybib.el.access.ApplicationAccess;
import de.lanvibex.mybib.el.access.ApplicationAccess.ApplicationAccessRef;
import de.lanvibex.mybib.el.access.ConstraintType;
import de.lanvibex.mybib.el.access.DatePeriodConstraint;
import de.lanvibex.mybib.el.access.DocumentMetadataConstraint;
import de.lanvibex.mybib.el.access.DocumentMetadataConstraint.DocumentMetadataValue;
import de.lanvibex.mybib.el.access.DocumentOwnerConstraint;
import de.lanvibex.mybib.el.access.DocumentOwnerConstraint.DocumentOwnerValue;
import de.lanvibex.mybib.el.access.PageRangeConstraint;
import de.lanvibex.mybib.el.access.PageRangeConstraint.PageRangeValue;
import de.lanvibex.mybib.el.access.Permission;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionSet;
import de.lanvibex.mybib.el.access.PermissionType;
import de.lanvibex.mybib.el.access.WorkstationConstraint;
import de.lanvibex.mybib.el.access.WorkstationConstraint.WorkstationValue;
import de.lanvibex.mybib.el.access.WorkstationGroupConstraint;
import de.lanvibex.mybib.el.access.WorkstationGroupConstraint.WorkstationGroupValue;
import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.el.accountservice.Role;
import de.lanvibex.mybib.el.accountservice.AccountService;
import de.lanvibex.mybib.util.ClassMappingSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccessEvaluator {
	private static final Log LOG = LogFactory.getLog(AccessEvaluator.class);

	/**
	 * Any exception, including a failed deserialization of one role's data, is logged and yields
	 * an empty set, despite the declared throws clause.
	 */
	public static Set<RoleId> collectRoleIds(AccountService roleService, UserId userId,
			Map<ConstraintType, AccessMarker> markers) throws BrokerException, ServiceException {
		Set<RoleId> roleIds = new HashSet<RoleId>();
		
		try {
			for (Role r : roleService.getAllRoles()) {
				if (!r.getUserSet().contains(userId))
					continue;
				
				boolean doAdd = true;
				// A role without data has no constraints and is added for every user it contains.
				if (r.getData() != null) {
					// Constraints vorhanden
					List<AccessConstraint> constraints = (List<AccessConstraint>) ClassMappingSerializer.deserialize(r.getData());
					doAdd = checkConstraints(constraints, markers);
				}
				if (!doAdd)
					continue;
				
				roleIds.add(r.getRoleId());
			}
		} catch (Exception e) {
			LOG.error("", e);
			// Cleared so that roles gathered before the failure are not returned.
			roleIds.clear();
		}
		
		return roleIds;
	}
	
	/**
	 * 
	 * @param owningPrincipals Principals (User/Gruppen), deren Permissions gesammelt werden
	 * @param path Element, für das die Permissions abgefragt werden
	 * @return Liste der Permissions, nach Position der PermissionSets geordnet.
	 * @throws BrokerException
	 * @throws ServiceException
	 */
	public static List<Permission> collectPermissions(AccessService accessService,
			Set<AccountId> owningPrincipals, BaseEntity path) throws BrokerException, ServiceException  {
		List<Permission> result = new ArrayList<Permission>();
		Map<AccountId, PermissionSet> accessEntries = accessService.getAccessEntries(path);
		// Keyed by position, so when two sets share a position only the one met later in the map's
		// iteration survives.
		TreeMap<Integer, PermissionSet> permissionSets = new TreeMap<Integer, PermissionSet>();
		// Nach Position sortieren
		for (PermissionSet ps : accessEntries.values())
			permissionSets.put(ps.getPosition(), ps);
		
		// Die PermissionSets hintereinanderhängen
		for (PermissionSet ps : permissionSets.values()) {
			// Only sets owned by one of the given principals contribute, and their permissions are
			// appended in ascending position order.
			if (owningPrincipals.contains(ps.getPrincipalId()))
				result.addAll(ps.getPermissions());
		}		
		return result;
	}

	/**
	 * Prüft eine Liste von Permissions auf 'erlaube' oder 'verbiete' unter Berücksichtigung der aktuellen Constraints. Liefert ALLOW
	 * oder DENY, bei einem Fehler UNKNOWN.
	 */
	public static PermissionAction decide(List<Permission> permissions, PermissionType permissionType, Map<ConstraintType, AccessMarker> markers) {
		// Trace for type T with [PASS_ALLOW(T), PASS_DENY(T), ALLOW(other type)]: the first gives
		// PASS_ALLOW, the second overrides it with PASS_DENY, the third is skipped, so the result
		// is DENY. An empty list also yields DENY.
		try {
			PermissionAction decision = PermissionAction.PASS_DENY;
			for (Permission perm : permissions) {
				if (!perm.getType().equals(permissionType))
					// Die Permission verfolgt anderes Ziel als permissionType angefragt war
					continue;
				
				boolean constraintOk = true;
				// A permission without data counts as matching.
				if (perm.getData() != null) {
					// Constraints vorhanden
					List<AccessConstraint> constraints = (List<AccessConstraint>) ClassMappingSerializer.deserialize(perm.getData());
					constraintOk = checkConstraints(constraints, markers);
				}
				if (constraintOk) {
					// ALLOW/DENY entscheiden sofort, PASS_* wird gemerkt und die Suche fortgesetzt
					switch (perm.getAction()) {
					case ALLOW:
					case DENY: {
						return perm.getAction();
					}
					case PASS_ALLOW:
						decision = PermissionAction.PASS_ALLOW;
						break;
					case PASS_DENY:
						decision = PermissionAction.PASS_DENY;
						break;
					}
				}
			}
			// The last matching PASS_* decides: PASS_ALLOW becomes ALLOW, and PASS_DENY, also the
			// starting value, becomes DENY.
			if (decision == PermissionAction.PASS_ALLOW)
				return PermissionAction.ALLOW;
			
			if (decision == PermissionAction.PASS_DENY)
				decision = PermissionAction.DENY;
			
			return decision;
		} catch (Exception e) {
			// Any exception, such as a bad constraint value or an unreadable date, turns the
			// decision into UNKNOWN.
			LOG.error("", e);
			return PermissionAction.UNKNOWN;
		}
	}
	
	/**
	 * An empty list yields true. An OR ends evaluation with true whatever its own match, skipping
	 * all later constraints. Example: [AND matching, OR not matching, AND not matching] yields
	 * true. Operators other than AND, NOT and OR leave the result unchanged.
	 */
	private static boolean checkConstraints(List<AccessConstraint> constraints,
			Map<ConstraintType, AccessMarker> markers) throws Exception {
		
		/*
		 * AND und NOT verknüpfen das Ergebnis eines Constraints mit dem bisherigen Ergebnis, ein OR liefert sofort true.
		 * Sobald das Ergebnis false ist, wird abgebrochen.
		 */
		boolean retValue = true;
		for (AccessConstraint c : constraints) {
			boolean matchRule = true;

			// A null marker means the context for this type was not supplied, which most branches
			// below treat as no match.
			AccessMarker o = markers.get(c.getType());
			
			// Matches only when the marker's owner id is set and equals its user id. The
			// constraint's own fields are not read.
			if (c instanceof DocumentOwnerConstraint) {
				matchRule = false;
				if (o != null) {
					DocumentOwnerValue dov = (DocumentOwnerValue) o;
					if (dov.getOwnerId() != null) {
						if (dov.getOwnerId().equals(dov.getUserId()))
							matchRule = true;
					}
				}
			} else if (c instanceof DocumentMetadataConstraint) {
				matchRule = false;
				if (o != null) {
					DocumentMetadataConstraint dmc = (DocumentMetadataConstraint) c;
					DocumentMetadataValue dmv = (DocumentMetadataValue) o;
					// A missing field gives no match. matches() requires the pattern to cover the
					// whole value, and the pattern is compiled on every call.
					String fieldValue = dmv.getMetadata().get(dmc.getFieldName());

					if (fieldValue != null) {
						Pattern fieldPattern = Pattern.compile(dmc.getRegularExpression());
						matchRule = fieldPattern.matcher(fieldValue).matches();
					}
				}
			} else if (c instanceof PageRangeConstraint) {
				matchRule = false;
				if (o != null) {
					PageRangeConstraint prc = (PageRangeConstraint) c;
					PageRangeValue prv = (PageRangeValue) o;
					// Every requested page must lie within from..to inclusive. With from 1 and to
					// 10, pages [3, 12] stop at 12 and give false. An empty page list leaves the
					// rule false.
					List<Integer> pages = prv.getPageNrs();
					for (Integer page : pages) {
						if (page >= prc.getFrom() && page <= prc.getTo())
							matchRule = true;
						else {
							matchRule = false;
							break;
						}
					}
				}
			} else if (c instanceof AccessLimitConstraint) {
				// Unlike most branches, a missing marker lets this rule pass. A blank limit string
				// means that limit is not checked, and a non-numeric one throws
				// NumberFormatException.
				matchRule = true;
				if (o != null) {
					AccessLimitConstraint alc = (AccessLimitConstraint) c;
					AccessLimitValues alv = (AccessLimitValues) o;
					
					int numberOfDocumentPages = alv.getNumberOfDocumentPages();
					int numberOfDocumentRequestsPerUser = alv.getNumberOfDocumentRequestsPerUser();
					int numberOfDocumentRequestsPerSession = alv.getNumberOfDocumentRequestsPerSession();
					
					int numberOfPageRequestsPerUser = alv.getNumberOfPageRequestsPerUser();
					int numberOfPageRequestsPerSession = alv.getNumberOfPageRequestsPerSession();
					
					int numberOfCurrentPageRequestsPerAccess = alv.getPagesToAccess().size();
					
					{	// Dokumentenanforderungen pro User
						int compValue = 0;
						// Fails only when the count exceeds the limit: with a limit of "5", 5
						// requests give 0 and pass, while 6 give -1 and fail.
						String maxNumberOfDocuments = alc.getMaxNumberOfDocumentRequestsPerUser().trim();
						if (maxNumberOfDocuments.length() > 0) {
							compValue = Integer.parseInt(maxNumberOfDocuments) - numberOfDocumentRequestsPerUser;
							if (compValue < 0)
								matchRule = false;
						}
					}
					// Each later check runs only while all earlier ones passed.
					if (matchRule) {
						// Dokumentenanforderungen pro Session
						int compValue = 0;
						String maxNumberOfDocuments = alc.getMaxNumberOfDocumentRequestsPerSession().trim();
						if (maxNumberOfDocuments.length() > 0) {
							compValue =  Integer.parseInt(maxNumberOfDocuments) - numberOfDocumentRequestsPerSession;
							if (compValue < 0)
								matchRule = false;
						}						
					}
					if (matchRule) {
						// Seitenanforderungen pro User
						int compValue = 0;
						String maxNumberOfPages = alc.getMaxNumberOfPageRequestsPerUser().trim();
						if (maxNumberOfPages.length() > 0) {
							int val = 0;
							// A percentage is taken from the document's page count with truncating
							// integer division. With 40 pages, "25%" gives 10. With 30 pages it
							// gives 7.
							if (maxNumberOfPages.endsWith("%")) {
								val = numberOfDocumentPages
										* Integer.parseInt(maxNumberOfPages.substring(0, maxNumberOfPages.length() - 1))
										/ 100;
							} else
								val = Integer.parseInt(maxNumberOfPages);
							
							// The pages of the current access count as well. With a limit of 10, 6
							// earlier pages and 4 now give 0 and pass, while 5 now give -1 and
							// fail.
							compValue = val - numberOfPageRequestsPerUser - numberOfCurrentPageRequestsPerAccess;
							if (compValue < 0)
								matchRule = false;
						}						
					}
					if (matchRule) {
						// Seitenanforderungen pro Session
						int compValue = 0;
						String maxNumberOfPages = alc.getMaxNumberOfPageRequestsPerSession().trim();
						if (maxNumberOfPages.length() > 0) {
							int val = 0;
							if (maxNumberOfPages.endsWith("%")) {
								val = numberOfDocumentPages
										* Integer.parseInt(maxNumberOfPages.substring(0, maxNumberOfPages.length() - 1))
										/ 100;
							} else
								val = Integer.parseInt(maxNumberOfPages);
							
							compValue = val - numberOfPageRequestsPerSession - numberOfCurrentPageRequestsPerAccess;
							if (compValue < 0)
								matchRule = false;
						}						
					}
					if (matchRule) {
						// Seitenanforderungen pro Access, der sich auf den Access selber bezieht
						int compValue = 0;
						String maxNumberOfPages = alc.getMaxNumberOfPageRequestsPerAccess().trim();
						if (maxNumberOfPages.length() > 0) {
							int val = 0;
							if (maxNumberOfPages.endsWith("%")) {
								val = numberOfDocumentPages
										* Integer.parseInt(maxNumberOfPages.substring(0, maxNumberOfPages.length() - 1))
										/ 100;
							} else
								val = Integer.parseInt(maxNumberOfPages);
							
							// Only the pages of the current access count against this limit.
							compValue = val - numberOfCurrentPageRequestsPerAccess;
							if (compValue < 0)
								matchRule = false;
						}						
					}
				}
			} else if (c instanceof DatePeriodConstraint) {
				matchRule = true;
				DatePeriodConstraint dpc = (DatePeriodConstraint) c;
				// Formatting and reparsing with a day pattern truncates now to midnight, so the
				// comparison runs at day granularity. The marker is not used, so this rule is
				// checked even without context.
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
				date = sdf.parse(sdf.format(date));
				if (dpc.getFrom() == null && dpc.getTo() == null) {
					matchRule &= true; // hat keinen Effekt
				} else {
					// before() and after() are false on equal dates, so a bound equal to today's
					// midnight still passes.
					if (dpc.getFrom() != null) {
						if (date.before(dpc.getFrom()))
							matchRule = false;
						else
							matchRule &= true;
					}
					if (dpc.getTo() != null) {
						if (date.after(dpc.getTo()))
							matchRule = false;
						else
							matchRule &= true;
					}
				}
			} else if (c instanceof WorkstationConstraint) {
				matchRule = false;
				if (o != null) {
					WorkstationConstraint wsc = (WorkstationConstraint) c;
					WorkstationValue wsv = (WorkstationValue) o;
					
					// The workstation must be listed, and its status must equal the required one
					// unless ANY is required.
					if (wsc.getWorkstationIds().contains(wsv.getWorkstationId())
							&&
							(wsc.getRegistrationStatus() == RegistrationStatus.ANY || wsc.getRegistrationStatus() == wsv.getStatus())) {
						matchRule = true;
					}
					else {
						matchRule = false;
					}
				}
			} else if (c instanceof WorkstationGroupConstraint) {
				matchRule = false;
				if (o != null) {
					WorkstationGroupConstraint wgc = (WorkstationGroupConstraint) c;
					WorkstationGroupValue wgv = (WorkstationGroupValue) o;
					
					// Intersecting a copy leaves the constraint's own set untouched. At least one
					// shared group is needed.
					Set<Object> matchingIds = new HashSet<Object>();
					matchingIds.addAll(wgc.getWorkstationGroupIds());
					matchingIds.retainAll(wgv.getWorkstationGroupIds());
					
					if (matchingIds.size() > 0 && 
							(wgc.getRegistrationStatus() == RegistrationStatus.ANY || wgc.getRegistrationStatus() == wgv.getStatus())) {
						matchRule = true;
					}
					else {
						matchRule = false;
					}
				}
			} else if (c instanceof ApplicationAccess) {
				matchRule = false;
				if (o != null) {
					ApplicationAccess aac = (ApplicationAccess) c;
					ApplicationAccessRef aav = (ApplicationAccessRef) o;
					
					// Plain equality of application ids.
					if (aac.getApplicationId().equals(aav.getApplicationId())) {
						matchRule = true;
					}
					else {
						matchRule = false;
					}
				}
			} else {
				// Unbekannte Constraints werden übersprungen
				LOG.warn("unhandled constraint class" + c);
				// Skipping leaves the result as it was, so an unknown constraint neither grants
				// nor blocks.
				continue;
			}
			
			// Mit vorhandenen Ergebnissen verknüpfen.
			if (c.getAction() == AccessOperator.AND) {
				retValue &= matchRule;
			} else if (c.getAction() == AccessOperator.NOT) {
				retValue &= !matchRule;
			} else if (c.getAction() == AccessOperator.OR) {
				retValue = true;
				break;
			}
			// Once false, no later OR can reset the result to true, because the loop stops here
			// first.
			if (retValue == false)
				break;
		}
		return retValue;
	}
}
