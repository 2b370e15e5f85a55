/*
 * Supplies the shell with three workflow role actions, from WorkflowRoleAction's nested
 * Maintainers, Reviewers and Approvers classes, all built on the registered store and the asking
 * shell; each call returns a new immutable list.
 */
package se.pelrabex.mt.workflow;

import java.util.List;

import javax.swing.Action;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.query.MTQueryActionProvider;
import se.pelrabex.extensions.ui.Shell;

public class WorkflowRoleActionProvider implements MTQueryActionProvider {

	@Override
	public List<Action> getActions(Shell shell) {
		MTStore store = ExtensionFramework.getStore();
		return List.of(new WorkflowRoleAction.Maintainers(store, shell), new WorkflowRoleAction.Reviewers(store, shell),
				new WorkflowRoleAction.Approvers(store, shell));
	}
}
