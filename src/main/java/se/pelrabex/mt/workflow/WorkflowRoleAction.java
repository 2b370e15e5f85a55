/*
 * Defines actions for three workflow roles (maintainers, reviewers and approvers), each of which
 * opens a popup for editing one set of users. The abstract base supplies the shared popup flow:
 * performAction builds a WorkflowRolePanel from the store and a fresh adapter from createAdapter,
 * and confirming the popup asks the panel to save. Each nested subclass keeps its role's members
 * in its own field. The adapter it returns reads that field to seed the panel and replaces it when
 * the panel saves, so getMembers reports the last saved set for that action instance.
 */
package se.pelrabex.mt.workflow;

import consilium.language.Babel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.swing.Icon;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.query.MTQueryActionProvider;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public abstract class WorkflowRoleAction extends AbstractQueryAction<MTModel> {

	/**
	 * Store handed to every panel this action opens; code in the package reads it through
	 * getStore.
	 */
	private final MTStore store;

	/**
	 * Being private, this constructor can only be called by the nested role classes below, which
	 * pass their localized title and icon.
	 */
	private WorkflowRoleAction(MTStore store, Shell shell, String title, Icon icon) {
		super(shell, title, icon);
		this.store = store;
	}

	MTStore getStore() {
		return store;
	}

	/**
	 * Called once per performAction, so each popup gets a new adapter, though every adapter of one
	 * action reads and writes that action's single member field.
	 */
	abstract WorkflowRolePanel.Adapter createAdapter();

	abstract Optional<String> getDescription();

	/**
	 * Every role action reports LOW priority, and none of the subclasses overrides it.
	 */
	public MTQueryActionProvider.Priority getPriority() {
		return MTQueryActionProvider.Priority.LOW;
	}

	/**
	 * The tooltip reuses the localized description text.
	 */
	public Optional<String> getToolTip() {
		return getDescription();
	}

	/**
	 * No condition is checked, so the action is always enabled.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void performAction(Component invoker, Point p, MTRemoteChangeHandler errorHandler) {
		// The editor is built before the popup so that onConfirm can capture it. Nothing is saved
		// unless the popup is confirmed: cancel and hide do nothing, and the member field only
		// changes in saveRoleMembers.
		WorkflowRolePanel editor = new WorkflowRolePanel(store, createAdapter());
		UIPopup popup = new UIPopup(null, true, false) {
			@Override
			protected void onConfirm() {
				editor.saveChanges(WorkflowRoleAction.this.getShell());
			}

			protected void onCancel() {
			}

			protected void onHide() {
			}
		};
		// Fixed preferred size of 500 by 500; the popup opens at point p relative to the invoker.
		popup.setPreferredSize(new Dimension(500, 500));
		popup.add(editor);
		popup.show(invoker, p.x, p.y, true);
	}

	public static class Maintainers extends WorkflowRoleAction {
		/**
		 * Starts empty and is replaced as a whole rather than mutated on each save, so a set
		 * returned earlier by getMembers keeps the old members.
		 */
		Set<? extends MTUserHeader> maintainers = new HashSet<>();

		Maintainers(MTStore store, Shell shell) {
			super(store, shell, Babel.getInstance().getLanguageBundle().getString("ModelerAction.title"),
					new HiDpiIcon(URLS.createURL("icon:t24/pencil.png")));
		}

		public Set<? extends MTUserHeader> getMembers() {
			return maintainers;
		}

		@Override
		WorkflowRolePanel.Adapter createAdapter() {
			return new WorkflowRolePanel.Adapter() {

				@Override
				public Collection<MTUserHeader> getRoleMembers() {
					// The cast lets the panel read the wildcard-typed set as plain user headers,
					// from which it derives the initially selected IDs.
					return (Collection<MTUserHeader>) maintainers;
				}

				@Override
				public void saveRoleMembers(Set<? extends MTUserHeader> members) {
					// Runs on the panel's SwingWorker background thread during saveChanges, and
					// the set it receives already excludes partially selected users.
					maintainers = members;
				}

				@Override
				public String getMembersTitle() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.maintainers.members");
				}

				@Override
				public String getMembersFilterHint() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.maintainers.membersHint");
				}

				@Override
				public String getUsersFilterHint() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.maintainers.usersHint");
				}

				@Override
				public String getUsersType() {
					// Makes the panel build its multi-selector with the maintainer label.
					return WorkflowRolePanel.MAINTAINER;
				}

				@Override
				public String getNoSelectionText() {
					return Babel.getInstance().getLanguageBundle()
							.getString("WorkflowAction.maintainers.emptySelection");
				}
			};
		}

		@Override
		Optional<String> getDescription() {
			return Optional.of(Babel.getInstance().getLanguageBundle().getString("ModelerAction.description"));
		}
	}

	public static class Reviewers extends WorkflowRoleAction {
		/**
		 * Same lifecycle as the maintainers field: empty at first and replaced on each confirmed
		 * save.
		 */
		Set<? extends MTUserHeader> reviewers = new HashSet<>();

		Reviewers(MTStore store, Shell shell) {
			super(store, shell, Babel.getInstance().getLanguageBundle().getString("ReviewerAction.title"),
					new HiDpiIcon(URLS.createURL("icon:t24/eyeglasses.png")));
		}

		public Set<? extends MTUserHeader> getMembers() {
			return reviewers;
		}

		@Override
		WorkflowRolePanel.Adapter createAdapter() {
			return new WorkflowRolePanel.Adapter() {

				@Override
				public Collection<MTUserHeader> getRoleMembers() {
					return (Collection<MTUserHeader>) reviewers;
				}

				@Override
				public void saveRoleMembers(Set<? extends MTUserHeader> members) {
					// Replaces the reviewer set with the panel's confirmed selection.
					reviewers = members;
				}

				@Override
				public String getMembersTitle() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.reviewers.members");
				}

				@Override
				public String getMembersFilterHint() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.reviewers.membersHint");
				}

				@Override
				public String getUsersFilterHint() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.reviewers.usersHint");
				}

				@Override
				public String getUsersType() {
					return WorkflowRolePanel.REVIEWER;
				}

				@Override
				public String getNoSelectionText() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.reviewers.emptySelection");
				}
			};
		}

		@Override
		Optional<String> getDescription() {
			return Optional.of(Babel.getInstance().getLanguageBundle().getString("ReviewerAction.description"));
		}
	}

	public static class Approvers extends WorkflowRoleAction {
		/**
		 * Approver members, empty until the first confirmed save.
		 */
		Set<? extends MTUserHeader> approvers = new HashSet<>();

		Approvers(MTStore store, Shell shell) {
			super(store, shell, Babel.getInstance().getLanguageBundle().getString("ApproverAction.title"), 
					new HiDpiIcon(URLS.createURL("icon:t24/hand_thumb_up.png")));
		}

		public Set<? extends MTUserHeader> getMembers() {
			return approvers;
		}

		@Override
		WorkflowRolePanel.Adapter createAdapter() {
			return new WorkflowRolePanel.Adapter() {

				@Override
				public Collection<MTUserHeader> getRoleMembers() {
					return (Collection<MTUserHeader>) approvers;
				}

				@Override
				public void saveRoleMembers(Set<? extends MTUserHeader> members) {
					// Replaces the approver set, so getMembers returns the new set afterwards.
					approvers = members;
				}

				@Override
				public String getMembersTitle() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.approvers.members");
				}

				@Override
				public String getMembersFilterHint() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.approvers.membersHint");
				}

				@Override
				public String getUsersFilterHint() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.approvers.usersHint");
				}

				@Override
				public String getUsersType() {
					return WorkflowRolePanel.APPROVER;
				}

				@Override
				public String getNoSelectionText() {
					return Babel.getInstance().getLanguageBundle().getString("WorkflowAction.approvers.emptySelection");
				}
			};
		}

		@Override
		Optional<String> getDescription() {
			return Optional.of(Babel.getInstance().getLanguageBundle().getString("ApproverAction.description"));
		}
	}
}
