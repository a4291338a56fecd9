/*
 * Each test builds permissions the way the server sends them, with their constraints serialized by
 * ClassMappingSerializer into the permission data, plus a map of access markers keyed by
 * constraint type, and checks the ALLOW or DENY that AccessEvaluator.decide returns. Most tests
 * wrap one constraint in one ALLOW permission, so ALLOW means the constraint held and DENY means
 * it failed. The class mappings are registered once before any test runs. The last test feeds
 * AccessEvaluator.collectPermissions from a dynamic proxy of AccessService and then passes its
 * result back into decide.
 */
package de.lanvibex.mybib.access;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.access.AccessConstraint;
import de.lanvibex.mybib.el.access.AccessLimitConstraint;
import de.lanvibex.mybib.el.access.AccessMarker;
import de.lanvibex.mybib.el.access.AccessOperator;
import de.lanvibex.mybib.el.access.AccessRepository;
import de.lanvibex.mybib.el.access.ApplicationAccess;
import de.lanvibex.mybib.el.access.ConstraintType;
import de.lanvibex.mybib.el.access.DatePeriodConstraint;
import de.lanvibex.mybib.el.access.DocumentMetadataConstraint;
import de.lanvibex.mybib.el.access.DocumentOwnerConstraint;
import de.lanvibex.mybib.el.access.PageRangeConstraint;
import de.lanvibex.mybib.el.access.Permission;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.access.PermissionSet;
import de.lanvibex.mybib.el.access.PermissionType;
import de.lanvibex.mybib.el.access.WorkstationConstraint;
import de.lanvibex.mybib.el.access.WorkstationGroupConstraint;
import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.AccountRepository;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.annotation.AnnotationRepository;
import de.lanvibex.mybib.el.application.ApplicationDao;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.article.ArticleRepository;
import de.lanvibex.mybib.el.chapter.ChapterRepository;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.el.entity.EntityStore;
import de.lanvibex.mybib.el.event.EventRepository;
import de.lanvibex.mybib.el.report.ReportRepository;
import de.lanvibex.mybib.el.task.TaskRepository;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.workstation.WorkstationId;
import de.lanvibex.mybib.el.workstation.WorkstationService;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.util.ClassMappingSerializer;

/**
 * The access engine: AccessEvaluator.decide over each constraint kind, with the constraint lists
 * travelling as ClassMappingSerializer blobs under the wire names the viewer registers, and
 * AccessEvaluator.collectPermissions ordering the permission sets.
 */
public class AccessEvaluatorTest {

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, as a long so the offsets added to
	 * System.currentTimeMillis() stay in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** the permission type as it arrives from the server: a new instance, equal by name */
	private static final PermissionType READ = new PermissionType("repository.document.read");

	/**
	 * Runs once before all tests, so every constraint class that permission() serializes already
	 * has its wire name registered with ClassMappingSerializer.
	 */
	@BeforeClass
	public static void registerMappingsLikeTheViewer() {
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
	}

	/**
	 * Sets the operator on the constraint and returns the same object, so it can be used inline in
	 * the varargs of permission(); it changes the argument itself.
	 */
	private static <C extends AccessConstraint> C op(C constraint, AccessOperator operator) {
		constraint.setAction(operator);
		return constraint;
	}

	/** A permission whose constraints are stored the way the server sends them. */
	private static Permission permission(PermissionAction action, AccessConstraint... constraints) throws Exception {
		// With no constraints no data is set, which gives an unconstrained permission; the
		// ordering tests rely on that.
		Permission permission = new Permission(READ, "Read", action);
		if (constraints.length > 0) {
			permission.setData(ClassMappingSerializer.serialize(new ArrayList<AccessConstraint>(Arrays.asList(constraints))));
		}
		return permission;
	}

	/**
	 * Arguments alternate between a ConstraintType and its AccessMarker; no arguments give an
	 * empty map, an odd count throws at typeAndValue[i + 1], and a repeated type keeps its last
	 * marker.
	 */
	private static Map<ConstraintType, AccessMarker> markers(Object... typeAndValue) {
		Map<ConstraintType, AccessMarker> markers = new HashMap<ConstraintType, AccessMarker>();
		for (int i = 0; i < typeAndValue.length; i += 2)
			markers.put((ConstraintType) typeAndValue[i], (AccessMarker) typeAndValue[i + 1]);
		return markers;
	}

	/**
	 * Asks decide for DOCUMENT_READ with one ALLOW permission carrying just this constraint; the
	 * permission type is a separate instance, so a match here depends on equality by name, not
	 * identity.
	 */
	private static PermissionAction decide(AccessConstraint constraint, Map<ConstraintType, AccessMarker> markers) throws Exception {
		return AccessEvaluator.decide(Arrays.asList(permission(PermissionAction.ALLOW, constraint)),
				PermissionRegistry.DOCUMENT_READ, markers);
	}

	/**
	 * A page range marker listing the pages of the request.
	 */
	private static Map<ConstraintType, AccessMarker> pages(Integer... pageNrs) {
		return markers(PageRangeConstraint.TYPE, new PageRangeConstraint.PageRangeValue(Arrays.asList(pageNrs)));
	}

	@Test
	public void pageRangeAdmitsOnlyPagesInsideTheRange() throws Exception {
		PageRangeConstraint range = new PageRangeConstraint();
		range.setFrom(1);
		range.setTo(5);
		// The range is inclusive at both ends: pages 1 and 5 both lie in 1..5.
		assertEquals(PermissionAction.ALLOW, decide(range, pages(1, 5)));
		// Page 6 falls outside, and one page outside is enough to deny, even with page 5 inside.
		assertEquals(PermissionAction.DENY, decide(range, pages(5, 6)));
		// Without a page range marker the constraint does not hold.
		assertEquals(PermissionAction.DENY, decide(range, markers()));
	}

	/**
	 * Argument order follows the AccessLimitValues constructor; the two zero arguments stay at
	 * zero in every test here.
	 */
	private static Map<ConstraintType, AccessMarker> limits(int documentPages, int documentRequestsPerUser,
			int pageRequestsPerSession, Integer... pagesToAccess) {
		return markers(AccessLimitConstraint.TYPE, new AccessLimitConstraint.AccessLimitValues(documentPages,
				Arrays.asList(pagesToAccess), documentRequestsPerUser, 0, 0, pageRequestsPerSession));
	}

	@Test
	public void accessLimitAbsoluteCountsRequestsSoFar() throws Exception {
		AccessLimitConstraint limit = new AccessLimitConstraint();
		limit.setMaxNumberOfDocumentRequestsPerUser("3");
		// The limit is 3 and 3 document requests are counted, so 3 <= 3 gives ALLOW; with 4 the
		// limit is exceeded and the result is DENY.
		assertEquals(PermissionAction.ALLOW, decide(limit, limits(100, 3, 0, 1)));
		assertEquals(PermissionAction.DENY, decide(limit, limits(100, 4, 0, 1)));
	}

	@Test
	public void accessLimitPercentIsTakenOfTheDocumentPagesIncludingThisRequest() throws Exception {
		AccessLimitConstraint limit = new AccessLimitConstraint();
		limit.setMaxNumberOfPageRequestsPerSession("10%");
		// 10% of 100 document pages is 10; 8 earlier session page requests plus the 2 pages asked
		// now make 10, which is still within the limit.
		assertEquals(PermissionAction.ALLOW, decide(limit, limits(100, 0, 8, 1, 2)));
		// 8 plus 3 requested pages make 11, above 10, so access is denied.
		assertEquals(PermissionAction.DENY, decide(limit, limits(100, 0, 8, 1, 2, 3)));
	}

	@Test
	public void datePeriodHoldsOnlyBetweenFromAndTo() throws Exception {
		DatePeriodConstraint period = new DatePeriodConstraint();
		// The window runs from yesterday to tomorrow, so the current time lies inside it and no
		// marker is needed.
		period.setFrom(new Date(System.currentTimeMillis() - DAY));
		period.setTo(new Date(System.currentTimeMillis() + DAY));
		assertEquals(PermissionAction.ALLOW, decide(period, markers()));

		// Moving the start to tomorrow puts now before the window, which denies.
		period.setFrom(new Date(System.currentTimeMillis() + DAY));
		assertEquals(PermissionAction.DENY, decide(period, markers()));

		// A null start leaves the end still checked; an end two days ago lies in the past, so the
		// result is DENY.
		period.setFrom(null);
		period.setTo(new Date(System.currentTimeMillis() - 2 * DAY));
		assertEquals(PermissionAction.DENY, decide(period, markers()));
	}

	@Test
	public void workstationMustBeListedWithTheRequiredRegistrationStatus() throws Exception {
		WorkstationConstraint ws = new WorkstationConstraint();
		ws.setWorkstationIds(new ArrayList<WorkstationId>(Arrays.asList(new WorkstationId("ws1"))));
		ws.setRegistrationStatus(RegistrationStatus.ENABLED);
		// Listed workstation ws1 with the required ENABLED status passes.
		assertEquals(PermissionAction.ALLOW, decide(ws, markers(WorkstationConstraint.TYPE,
				new WorkstationConstraint.WorkstationValue(new WorkstationId("ws1"), RegistrationStatus.ENABLED))));
		// Same workstation but PENDING status fails, so the id alone does not suffice.
		assertEquals(PermissionAction.DENY, decide(ws, markers(WorkstationConstraint.TYPE,
				new WorkstationConstraint.WorkstationValue(new WorkstationId("ws1"), RegistrationStatus.PENDING))));
		// ENABLED but unlisted ws2 fails.
		assertEquals(PermissionAction.DENY, decide(ws, markers(WorkstationConstraint.TYPE,
				new WorkstationConstraint.WorkstationValue(new WorkstationId("ws2"), RegistrationStatus.ENABLED))));

		// ANY accepts every status, so ws1 as PENDING now passes.
		ws.setRegistrationStatus(RegistrationStatus.ANY);
		assertEquals(PermissionAction.ALLOW, decide(ws, markers(WorkstationConstraint.TYPE,
				new WorkstationConstraint.WorkstationValue(new WorkstationId("ws1"), RegistrationStatus.PENDING))));
	}

	/**
	 * Group ids go into a HashSet, so their order does not affect the result.
	 */
	private static Map<ConstraintType, AccessMarker> groups(RegistrationStatus status, String... ids) {
		Set<WorkstationGroupId> groupIds = new HashSet<WorkstationGroupId>();
		for (String id : ids)
			groupIds.add(new WorkstationGroupId(id));
		return markers(WorkstationGroupConstraint.TYPE, new WorkstationGroupConstraint.WorkstationGroupValue(groupIds, status));
	}

	@Test
	public void workstationGroupMustShareAGroupWithTheRequiredRegistrationStatus() throws Exception {
		WorkstationGroupConstraint group = new WorkstationGroupConstraint();
		group.setWorkstationGroupIds(new ArrayList<WorkstationGroupId>(Arrays.asList(new WorkstationGroupId("g1"))));
		group.setRegistrationStatus(RegistrationStatus.ENABLED);
		// One shared group is enough: g1 is among g2 and g1.
		assertEquals(PermissionAction.ALLOW, decide(group, groups(RegistrationStatus.ENABLED, "g2", "g1")));
		// The shared group g1 with DISABLED status fails while ENABLED is required.
		assertEquals(PermissionAction.DENY, decide(group, groups(RegistrationStatus.DISABLED, "g1")));
		// No shared group, g3 against g1, fails.
		assertEquals(PermissionAction.DENY, decide(group, groups(RegistrationStatus.ENABLED, "g3")));

		group.setRegistrationStatus(RegistrationStatus.ANY);
		// With ANY, a PENDING status on the shared group g1 passes.
		assertEquals(PermissionAction.ALLOW, decide(group, groups(RegistrationStatus.PENDING, "g1")));
	}

	@Test
	public void ownerConstraintHoldsForTheDocumentOwnerOnly() throws Exception {
		DocumentOwnerConstraint owner = new DocumentOwnerConstraint();
		// The marker carries two user ids; equal ids give ALLOW, and different ids (u1 and u2, as
		// in the next assertion) give DENY.
		assertEquals(PermissionAction.ALLOW, decide(owner, markers(DocumentOwnerConstraint.TYPE,
				new DocumentOwnerConstraint.DocumentOwnerValue(new UserId("u1"), new UserId("u1")))));
		assertEquals(PermissionAction.DENY, decide(owner, markers(DocumentOwnerConstraint.TYPE,
				new DocumentOwnerConstraint.DocumentOwnerValue(new UserId("u1"), new UserId("u2")))));
	}

	private static Map<ConstraintType, AccessMarker> metadata(String field, String value) {
		Map<String, String> data = new HashMap<String, String>();
		data.put(field, value);
		return markers(DocumentMetadataConstraint.TYPE, new DocumentMetadataConstraint.DocumentMetadataValue(data));
	}

	@Test
	public void metadataFieldMustMatchTheExpression() throws Exception {
		DocumentMetadataConstraint meta = new DocumentMetadataConstraint();
		meta.setFieldName("year");
		// The Java literal "19\\d\\d" is the regex 19\d\d: 19 followed by two digits.
		meta.setRegularExpression("19\\d\\d");
		// 1923 matches 19\d\d; 2023 does not, and a map holding only "title" has no "year" field,
		// so both later cases deny.
		assertEquals(PermissionAction.ALLOW, decide(meta, metadata("year", "1923")));
		assertEquals(PermissionAction.DENY, decide(meta, metadata("year", "2023")));
		assertEquals(PermissionAction.DENY, decide(meta, metadata("title", "1923")));
	}

	@Test
	public void applicationConstraintHoldsForThatApplicationOnly() throws Exception {
		ApplicationAccess app = new ApplicationAccess();
		app.setApplicationId(new ApplicationId("viewer"));
		// Passes only when the marker names the same application id, viewer; editor fails.
		assertEquals(PermissionAction.ALLOW, decide(app, markers(ApplicationAccess.TYPE,
				new ApplicationAccess.ApplicationAccessRef(new ApplicationId("viewer")))));
		assertEquals(PermissionAction.DENY, decide(app, markers(ApplicationAccess.TYPE,
				new ApplicationAccess.ApplicationAccessRef(new ApplicationId("editor")))));
	}

	@Test
	public void operatorsAndNotOr() throws Exception {
		// In these markers the application constraint (viewer) holds and the owner constraint
		// fails, since u1 differs from u2.
		Map<ConstraintType, AccessMarker> m = markers(
				ApplicationAccess.TYPE, new ApplicationAccess.ApplicationAccessRef(new ApplicationId("viewer")),
				DocumentOwnerConstraint.TYPE, new DocumentOwnerConstraint.DocumentOwnerValue(new UserId("u1"), new UserId("u2")));
		ApplicationAccess app = new ApplicationAccess();
		app.setApplicationId(new ApplicationId("viewer"));
		// Results collect in order so one assertion checks all four cases.
		List<PermissionAction> results = new ArrayList<PermissionAction>();
		PermissionType type = PermissionRegistry.DOCUMENT_READ;

		// AND: every constraint must hold
		results.add(AccessEvaluator.decide(Arrays.asList(permission(PermissionAction.ALLOW,
				op(app, AccessOperator.AND), op(new DocumentOwnerConstraint(), AccessOperator.AND))), type, m));
		// NOT: the constraint must fail
		results.add(AccessEvaluator.decide(Arrays.asList(permission(PermissionAction.ALLOW,
				op(app, AccessOperator.AND), op(new DocumentOwnerConstraint(), AccessOperator.NOT))), type, m));
		// NOT on the holding application constraint makes the whole permission fail.
		results.add(AccessEvaluator.decide(Arrays.asList(permission(PermissionAction.ALLOW,
				op(app, AccessOperator.NOT))), type, m));
		// OR: what holds so far suffices, the rest is not evaluated
		results.add(AccessEvaluator.decide(Arrays.asList(permission(PermissionAction.ALLOW,
				op(app, AccessOperator.AND), op(new DocumentOwnerConstraint(), AccessOperator.OR),
				op(new DocumentOwnerConstraint(), AccessOperator.AND))), type, m));

		// Trace: app AND owner gives true and false, so DENY; app AND NOT owner gives true and
		// true, so ALLOW; NOT app gives DENY; in the OR case app already held, so ALLOW.
		assertEquals(Arrays.asList(PermissionAction.DENY, PermissionAction.ALLOW, PermissionAction.DENY,
				PermissionAction.ALLOW), results);
	}

	@Test
	public void firstAllowOrDenyWinsOtherTypesAreSkippedDefaultIsDeny() throws Exception {
		PermissionType type = PermissionRegistry.DOCUMENT_READ;
		Map<ConstraintType, AccessMarker> none = markers();
		// deny and allow carry no constraints, so only their order decides; print carries a
		// different permission type.
		Permission deny = permission(PermissionAction.DENY);
		Permission allow = permission(PermissionAction.ALLOW);
		Permission print = new Permission(new PermissionType("repository.document.print"), "Print", PermissionAction.ALLOW);

		// The first matching permission decides: DENY before ALLOW gives DENY, and the reverse
		// order gives ALLOW.
		assertEquals(PermissionAction.DENY, AccessEvaluator.decide(Arrays.asList(deny, allow), type, none));
		assertEquals(PermissionAction.ALLOW, AccessEvaluator.decide(Arrays.asList(allow, deny), type, none));
		// A permission of another type is skipped; with nothing else left the default is DENY,
		// just as for the empty list.
		assertEquals(PermissionAction.DENY, AccessEvaluator.decide(Arrays.asList(print), type, none));
		assertEquals(PermissionAction.DENY, AccessEvaluator.decide(new ArrayList<Permission>(), type, none));
		// A PASS_DENY earlier in the list does not stop a later PASS_ALLOW from giving ALLOW.
		assertEquals(PermissionAction.ALLOW, AccessEvaluator.decide(Arrays.asList(
				permission(PermissionAction.PASS_DENY), permission(PermissionAction.PASS_ALLOW)), type, none));
		// an ALLOW whose constraint fails does not count
		PageRangeConstraint range = new PageRangeConstraint();
		range.setFrom(1);
		range.setTo(2);
		// Page 3 lies outside 1..2, so the first ALLOW is skipped and the unconstrained deny that
		// follows wins over the later allow.
		assertEquals(PermissionAction.DENY, AccessEvaluator.decide(Arrays.asList(
				permission(PermissionAction.ALLOW, range), deny, allow), type, pages(3)));
	}

	/**
	 * Builds a permission set for one principal at one position.
	 */
	private static PermissionSet set(AccountId principal, int position, Permission... permissions) {
		PermissionSet set = new PermissionSet();
		set.setPrincipalId(principal);
		set.setPosition(position);
		set.setPermissions(Arrays.asList(permissions));
		return set;
	}

	@Test
	public void collectPermissionsOrdersByPositionAndTakesOnlyOwnPrincipals() throws Exception {
		UserId user = new UserId("anonymous");
		UserGroupId all = new UserGroupId("all");
		// A LinkedHashMap keeps the insertion order 3, 0, 2, 1, which is not position order, so
		// the result's order must come from sorting.
		final Map<AccountId, PermissionSet> entries = new LinkedHashMap<AccountId, PermissionSet>();
		Permission denyLater = permission(PermissionAction.DENY);
		Permission allowUser = new Permission(new PermissionType("repository.document.print"), "Print", PermissionAction.ALLOW);
		Permission allowGroup = permission(PermissionAction.ALLOW);
		Permission foreign = permission(PermissionAction.DENY);
		entries.put(new UserGroupId("late"), set(new UserGroupId("late"), 3, denyLater));
		entries.put(new UserId("other"), set(new UserId("other"), 0, foreign));
		entries.put(all, set(all, 2, allowGroup));
		entries.put(user, set(user, 1, allowUser));

		// The proxy answers only getAccessEntries, with the same map whatever the arguments; any
		// other AccessService call throws UnsupportedOperationException and fails the test.
		AccessService service = (AccessService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AccessService.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAccessEntries"))
						return entries;
					throw new UnsupportedOperationException(method.getName());
				});
		// The principal "other" is left out, so its set at position 0 must not appear even though
		// its position is the lowest.
		Set<AccountId> principals = new HashSet<AccountId>(Arrays.asList(user, all, new UserGroupId("late")));

		List<Permission> collected = AccessEvaluator.collectPermissions(service, principals, new DocumentId("doc"));

		// Positions 1, 2, 3 give allowUser, allowGroup, denyLater; foreign is dropped.
		assertEquals(Arrays.asList(allowUser, allowGroup, denyLater), collected);
		// allowUser is a print permission and is skipped; allowGroup is the first read permission,
		// so ALLOW wins before denyLater.
		assertEquals(PermissionAction.ALLOW, AccessEvaluator.decide(collected, PermissionRegistry.DOCUMENT_READ, markers()));
	}

}
