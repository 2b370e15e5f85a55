/*
 * Drives the real main window through Swing to test the member popups of the workflow role
 * actions. Each test opens a popup by clicking the action's button in a ShellFrame. It then works
 * the popup's check boxes, labels and search field on the event dispatch thread. Results are read
 * either from the showing components or from the action behind the button, and Swing.closeAll runs
 * after each test.
 */
package se.pelrabex.mt.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.pelrabex.mt.Swing.await;
import static se.pelrabex.mt.Swing.button;
import static se.pelrabex.mt.Swing.showing;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.mt.Swing;
import se.pelrabex.mt.shell.ShellFrame;

class WorkflowRoleActionTest {

    @AfterEach
    void close() throws Exception {
        Swing.closeAll();
    }

    /** Opens the action's popup from the main window's button, and returns the button. */
    private JButton open(String action) throws Exception {
        // The frame is built only when the button isn't found, so later opens in one test reuse
        // the same frame and action; this is what lets saved members show again on reopening.
        if (button(JButton.class, action) == null) {
            SwingUtilities.invokeAndWait(() -> new ShellFrame().setVisible(true));
        }
        JButton button = await(() -> button(JButton.class, action));
        // invokeLater queues the click without waiting for it to be handled; the Cancel button
        // showing up is then taken as the sign that the popup is open.
        SwingUtilities.invokeLater(button::doClick);
        await(() -> button(JButton.class, "Cancel"));
        return button;
    }

    private static List<String> users() throws Exception {
        return await(() -> showing(JCheckBox.class).stream().map(JCheckBox::getText).toList());
    }

    private static void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(JButton.class, text).doClick());
    }

    @Test
    void checkedUsersBecomeTheRoleMembersOnOkOnly() throws Exception {
        JButton maintainers = open("Maintainers");
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(showing(JLabel.class).stream().anyMatch(label -> "No maintainers chosen".equals(label.getText())));
            button(JCheckBox.class, "Oskar Holm").doClick();
        });
        // Cancel must discard the check on Oskar Holm, so the action still has no members.
        click("Cancel");
        Set<? extends MTUserHeader> members = ((WorkflowRoleAction.Maintainers) maintainers.getAction()).getMembers();
        assertTrue(members.isEmpty());

        open("Maintainers");
        SwingUtilities.invokeAndWait(() -> {
            button(JCheckBox.class, "Anna Berg").doClick();
            button(JCheckBox.class, "Lena Dahl").doClick();
            assertFalse(showing(JLabel.class).stream().anyMatch(label -> "No maintainers chosen".equals(label.getText())));
        });
        click("OK");
        // The supplier maps an empty member set to null, as button does for a missing button, so
        // the names are read only once OK has stored the members.
        Set<String> names = await(() -> {
            Set<? extends MTUserHeader> saved = ((WorkflowRoleAction.Maintainers) maintainers.getAction()).getMembers();
            return saved.isEmpty() ? null : saved.stream().map(MTUserHeader::getFullName).collect(Collectors.toSet());
        });
        assertEquals(Set.of("Anna Berg", "Lena Dahl"), names);

        open("Maintainers");
        // Reopening must pre-check the saved members, and Anna Berg comes before Lena Dahl in name
        // order.
        assertEquals(List.of("Anna Berg", "Lena Dahl"), await(() -> showing(JCheckBox.class).stream()
                .filter(JCheckBox::isSelected).map(JCheckBox::getText).toList()));
    }

    @Test
    void usersAreSortedByNameAndSearchedByNameOrEmailIgnoringCase() throws Exception {
        open("Reviewers");
        assertEquals(List.of("Anna Berg", "Bertil Ek", "Lena Dahl", "Oskar Holm"), users());
        // Each pair is a search text and the expected names joined by commas. CONSULT matches Anna
        // Berg though not through her name, holm matches only when case is ignored, and zzz
        // matches no one, which joins to an empty string.
        for (String[] search : new String[][] {{"CONSULT", "Anna Berg"}, {"holm", "Oskar Holm"}, {"zzz", ""}}) {
            SwingUtilities.invokeAndWait(() -> {
                JTextField field = showing(JTextField.class).get(0);
                field.setText(search[0]);
                // postActionEvent fires the field's action listeners as pressing Enter would, and
                // this runs the search.
                field.postActionEvent();
            });
            assertEquals(search[1], String.join(",", users()), search[0]);
        }
    }
}
