/*
 * Provides the Swing panel that edits a role's member list as a checklist of workspace users.
 * Role-specific data (current members, labels, role type and save target) comes through the
 * Adapter. UserDataSource queries the store for users, and UserItemViewer renders each user by
 * name, avatar and global ID. A set of partially selected user IDs is shared by the data source,
 * the viewer and the selection listener, and saveChanges leaves those IDs out when it hands the
 * selection back to the adapter on a background worker.
 */
package se.pelrabex.mt.workflow;

import consilium.language.Babel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.query.MTQuery;
import se.pelrabex.extensions.store.query.MTQueryResult;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.ui.checklist.BrowserWorkflowChecklist;
import se.pelrabex.mt.ui.checklist.MultiSelector;
import se.pelrabex.mt.ui.checklist.UIChecklistDataSource;
import se.pelrabex.mt.ui.checklist.UIChecklistItemViewer;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class WorkflowRolePanel extends JPanel {
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Role type values returned by Adapter.getUsersType; createMultiSelector switches on them to
	 * pick the selector label.
	 */
	public static final String MAINTAINER = "maintainer";

	public static final String APPROVER = "approver";

	public static final String REVIEWER = "reviewer";

	private final MTStore store;

	private final Adapter adapter;

	/**
	 * User IDs shown as partially selected. Both the data source and the viewer report membership
	 * from this set, and checking or unchecking a user removes that user's ID.
	 */
	private final Set<String> partiallySelected = new HashSet<>();

	private UserDataSource dataSource;

	private BrowserWorkflowChecklist<String, MTUserHeader> userSelector;

	private MultiSelector<String, MTUserHeader> multiSelector;

	private JPanel usersPanel;

	/**
	 * Adapter interface to provide the role members data.
	 */
	public interface Adapter {

		Collection<MTUserHeader> getRoleMembers();

		void saveRoleMembers(Set<? extends MTUserHeader> members);

		String getMembersTitle();

		String getMembersFilterHint();

		String getUsersFilterHint();

		String getUsersType();

		String getNoSelectionText();
	}

	/**
	 * initComponents must run first, because setupUserSelector adds the checklist to usersPanel.
	 * Exceptions thrown during setup are printed and swallowed, so construction itself still
	 * completes.
	 */
	public WorkflowRolePanel(MTStore store, WorkflowRolePanel.Adapter adapter) {
		this.store = store;
		this.adapter = adapter;
		initComponents();
		try {
			setupUserSelector();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveChanges(Shell shell) {
		// The filtering and the adapter call both run in doInBackground, off the event thread, and
		// the returned list holds the same users that were saved.
		SwingWorker<List<Object>, Void> worker = new SwingWorker<List<Object>, Void>() {
			@Override
			protected List<Object> doInBackground() throws Exception {
				// Users whose IDs are still in partiallySelected are dropped: with a and b checked
				// and a marked partial, only b is saved.
				Set<MTUserHeader> selectedUsers = userSelector.getSelectedItems().get().stream()
						.filter(u -> !partiallySelected.contains(u.getUserId())).collect(Collectors.toSet());
				adapter.saveRoleMembers(selectedUsers);
				return new ArrayList<>(selectedUsers);
			}
		};
		// The shell receives the worker, together with the localized update message, before the
		// worker is started.
		shell.showProgress(worker, langBundle.getString("MaintenanceRolePanel.update"));
		worker.execute();
	}

	private void setupUserSelector() {
		// create the user selector components
		dataSource = new UserDataSource();
		UserItemViewer viewer = new UserItemViewer();
		// The data source and viewer instances are shared by the multi-selector and the checklist,
		// so both read the same partial-selection state.
		multiSelector = createMultiSelector(adapter.getUsersType(), dataSource, viewer);
		userSelector = new BrowserWorkflowChecklist<>(dataSource, viewer, null, multiSelector, user -> true);
		userSelector.setDisposeOnRemove(false);
		userSelector.setSelectedTitle("");
		userSelector.setSelectedFilterVisible(false);
		userSelector.setSelectedFilterHint(adapter.getMembersFilterHint());
		userSelector.setChecklistTitle(adapter.getMembersTitle());
		userSelector.setChecklistFilterHint(adapter.getUsersFilterHint());
		userSelector.setNoSelectionText(adapter.getNoSelectionText());
		userSelector.setChecklistFilterVisible(false);
		userSelector.putClientProperty("changed", false);
		usersPanel.add(userSelector);
		
		// On either state change, the user's ID stops being partial, and the multi-selector
		// reloads so its display matches the new state.
		userSelector.addItemListener(evt -> {
			if (evt.getStateChange() == ItemEvent.DESELECTED) {
				// remove from internal list
				partiallySelected.remove(((MTUserHeader) evt.getItem()).getUserId());
				// reload the multi-selector
				multiSelector.load();
			}
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				// a selected user is no longer partially selected
				partiallySelected.remove(((MTUserHeader) evt.getItem()).getUserId());
				// reload the multi-selector
				multiSelector.load();
			}
		});
		userSelector.putClientProperty("adapter", adapter);
	}

	private MultiSelector<String, MTUserHeader> createMultiSelector(String usersType, UserDataSource dataSource,
			UserItemViewer viewer) {
		HiDpiIcon icon = new HiDpiIcon(getClass().getResource("/icons/24x24/user.png"));
		switch (usersType) {
		case MAINTAINER:
			return new MultiSelector<>(dataSource, viewer, text("WorkflowAction.maintainers.usersSingle"), icon);
		case REVIEWER:
			return new MultiSelector<>(dataSource, viewer, text("WorkflowAction.reviewers.usersSingle"), icon);
		case APPROVER:
			return new MultiSelector<>(dataSource, viewer, text("WorkflowAction.approvers.usersSingle"), icon);
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {
		usersPanel = new JPanel();
		usersPanel.setLayout(new BorderLayout());

		// A single GroupLayout cell holds usersPanel on both axes, with a preferred size of 545 by
		// 498 and no practical upper limit, so the panel grows with the popup.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(usersPanel, GroupLayout.Alignment.TRAILING,
						GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(usersPanel, GroupLayout.Alignment.TRAILING,
						GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE));
	}

	/**
	 * With no params, the bundle string is returned as is, so a literal % in it is never parsed as
	 * a format specifier.
	 */
	private String text(String key, Object... params) {
		String s = langBundle.getString(key);
		return params.length == 0 ? s : String.format(s, params);
	}

	/**
	 * DataSource for the display of the users. Offers the ability to search for
	 * users using a filter with patterns.
	 */
	private class UserDataSource implements UIChecklistDataSource<String, MTUserHeader> {

		public List<String> loadAllIDs() throws Exception {
			// Returns all workspace users, sorted ascending by title in the store's current
			// language using the default locale.
			MTQueryResult result = store.getCurrentWorkspace().createQuery().users().selectAll()
					.sort(MTQuery.SortColumn.TITLE, true, store.getCurrentLanguage(), Locale.getDefault()).execute();
			return result.getIDs(MTUser.class);
		}

		/**
		 * Orders current members by full name, ignoring case: "bo" and "Anna" become Anna, then
		 * bo. The LinkedHashSet keeps that order and drops duplicate IDs.
		 */
		public Set<String> loadSelectedIDs() throws Exception {
			return adapter.getRoleMembers().stream()
					.sorted((o1, o2) -> (o1.getFullName().compareToIgnoreCase(o2.getFullName())))
					.map(MTUserHeader::getUserId).collect(Collectors.toCollection(LinkedHashSet::new));
		}

		/**
		 * Runs a pattern search through the store; the HashSet keeps neither order nor duplicates.
		 */
		public Set<String> loadFilteredIDs(String pattern) throws Exception {
			List<String> ids = store.getCurrentWorkspace().createQuery().users().selectAll()
					.withPattern(pattern, store.getCurrentLanguage(), false, true).execute().getIDs(MTUser.class);
			return new HashSet<>(ids);
		}

		@Override
		public boolean filter(MTUserHeader user, String pattern) {
			String nameAndEmail = user.getFullName().toLowerCase() + user.getGlobalID().map(String::toLowerCase).orElse("");
			return nameAndEmail.contains(pattern.toLowerCase());
		}

		public List<MTUserHeader> loadItemsFromIDs(List<String> ids) throws Exception {
			List<MTUserHeader> result = new ArrayList<>();
			ids.forEach(id -> result.add(store.getServer().findUser(id)));
			return result;
		}

		@Override
		public String getIDFromItem(MTUserHeader user) {
			return user.getUserId();
		}

		/**
		 * Uses the same case-insensitive full-name order as loadSelectedIDs, and toList returns an
		 * unmodifiable list.
		 */
		public List<MTUserHeader> sorted(List<MTUserHeader> unsorted) {
			return unsorted.stream().sorted(getComparator()).toList();
		}

		@Override
		public boolean isPartiallySelected(String id) {
			return partiallySelected.contains(id);
		}

		public Comparator<MTUserHeader> getComparator() {
			return (o1, o2) -> (o1.getFullName().compareToIgnoreCase(o2.getFullName()));
		}

	}

	/**
	 * The viewer for the users in the checklists.
	 */
	private class UserItemViewer implements UIChecklistItemViewer<MTUserHeader> {
		@Override
		public Icon getIcon(MTUserHeader user) {
			return user.getAvatar24();
		}

		@Override
		public String getTitle(MTUserHeader user) {
			return user.getFullName();
		}

		/**
		 * The tooltip and the description both show the global ID, or an empty string when the
		 * user has none.
		 */
		@Override
		public String getTooltip(MTUserHeader user) {
			return getDescription(user);
		}

		@Override
		public String getDescription(MTUserHeader user) {
			return user.getGlobalID().orElse("");
		}

		/**
		 * Users can be removed from the selection but not edited.
		 */
		@Override
		public boolean isEditable(MTUserHeader user) {
			return false;
		}

		@Override
		public boolean isRemovable(MTUserHeader user) {
			return true;
		}

		@Override
		public boolean isPartiallySelected(MTUserHeader user) {
			return partiallySelected.contains(user.getUserId());
		}
	}
}
