/*
 * Gives tests, which run off the event dispatch thread, lookups over every showing component and a
 * polling wait. Both run their probes on the event dispatch thread through invokeAndWait, so they
 * must not be called from that thread.
 */
package se.pelrabex.mt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finds what the open windows show, and waits for it, on the event dispatch thread. */
public final class Swing {

    private Swing() {
    }

    public static <T extends Component> List<T> showing(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            collect(window, type, found);
        }
        return found;
    }

    /**
     * Walks the tree depth first, and a component that is not showing is skipped along with its
     * whole subtree.
     */
    private static <T extends Component> void collect(Component component, Class<T> type, List<T> found) {
        if (component.isShowing() && type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component.isShowing() && component instanceof Container container) {
            for (Component child : container.getComponents()) {
                collect(child, type, found);
            }
        }
    }

    /**
     * Returns null when no showing button of the type has exactly that text, which suits await's
     * polling for a non-null value.
     */
    public static <T extends AbstractButton> T button(Class<T> type, String text) {
        return showing(type).stream().filter(button -> text.equals(button.getText())).findFirst().orElse(null);
    }

    /** The probe's first value that is not null, within ten seconds. */
    public static <T> T await(Supplier<T> probe) throws Exception {
        // 200 tries with 50 ms sleeps give about ten seconds, plus the time the probes take.
        for (int i = 0; i < 200; i++) {
            AtomicReference<T> value = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> value.set(probe.get()));
            if (value.get() != null) {
                return value.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Nothing showed up");
    }

    public static void closeAll() throws Exception {
        // Disposing sends no window-closing event, so the main frame's EXIT_ON_CLOSE does not end
        // the test JVM.
        SwingUtilities.invokeAndWait(() -> List.of(Window.getWindows()).forEach(Window::dispose));
    }
}
