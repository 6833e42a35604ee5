/*
 * Tests SimpleFlowControl and its parts. Stages are visited in the order they were added, and a
 * stage that vetoes being left keeps its place. A transition may only go forward when the current
 * stage is valid, but going back is always allowed. Equal notifications are sent only once. The
 * flow component shows the latest logo. A new animation replaces the running one on a single
 * ticking thread. Several steps run on the Swing event thread, so the tests wait for its queue to
 * empty before checking results.
 */
package com.beldetia.alchemist.framework.features.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldetia.alchemist.framework.features.workflow.TransitionAnimation.Direction;
import com.beldetia.alchemist.framework.features.workflow.ui.AbstractTransitionAnimation;
import com.beldetia.alchemist.framework.features.workflow.ui.SimpleFlowControlComponent;
import com.beldetia.alchemist.framework.notifications.Notifiable;
import com.beldetia.alchemist.framework.notifications.Notification;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SimpleFlowControlTest {

    /** A stage that may refuse to be left and may be invalid. */
    private static class TestStage extends AbstractStage<List<String>> {
        /**
         * When set, leaveStage throws, which blocks every move away from this stage.
         */
        boolean veto = false;
        /**
         * Returned by isValid; a false value must block moving forward.
         */
        boolean valid = true;

        @Override
        public String getName() {
            return "stage";
        }

        @Override
        public JComponent getComponent() {
            return new JPanel();
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void enterStage(final List<String> state) {
            // Each entry adds one line to the shared state, so the list size counts how many times
            // a stage was entered.
            state.add("enter " + hashCode());
        }

        @Override
        public void leaveStage(final List<String> state) throws TransitionVetoException {
            if (veto) {
                throw new TransitionVetoException("Work in progress");
            }
        }
    }

    private final TestStage first = new TestStage();
    private final TestStage second = new TestStage();
    /**
     * The state list is shared by every stage and records their entries.
     */
    private final SimpleFlowControl<List<String>> control = new SimpleFlowControl<>(new ArrayList<>());

    public SimpleFlowControlTest() {
        // Stages are added in order, so first and next follow that order.
        control.addStage(first);
        control.addStage(second);
    }

    @Test
    public void vetoOnLeaveKeepsTheStage() {
        assertTrue(control.setCurrentStage(control.getFirstStage()));
        first.veto = true;
        assertFalse(control.setCurrentStage(control.getNextStage()));
        assertSame(first, control.getCurrentStage());
        // Only the first stage was entered; the vetoed move left the state list at one entry.
        assertEquals(1, control.getState().size());
        first.veto = false;
        assertTrue(control.setCurrentStage(control.getNextStage()));
        assertSame(second, control.getCurrentStage());
        assertSame(first, control.getPreviousStage());
    }

    @Test
    public void onlyAValidStageLeadsForward() {
        control.setCurrentStage(first);
        first.valid = false;
        // An invalid current stage cannot move forward.
        assertFalse(control.isLegalTransition(first, second));
        first.valid = true;
        control.setCurrentStage(second);
        second.valid = false;
        // Moving back is allowed even when the current stage is invalid.
        assertTrue(control.isLegalTransition(second, first));
        // A stage that was never added is not a legal target.
        assertFalse(control.isLegalTransition(second, new TestStage()));
    }

    @Test
    public void equalNotificationsAreSentOnce() throws Exception {
        final List<String> received = new ArrayList<>();
        first.addNotifiable(new Notifiable() {
            @Override
            public void notify(final Notification notification) {
                received.add(notification.getMessage());
            }

            @Override
            public void clearNotifications() {
                received.clear();
            }
        });
        final List<Object> updating = new ArrayList<>();
        // Records each property change value, so the list shows when notification updates start
        // and end.
        control.addPropertyChangeListener(evt -> updating.add(evt.getNewValue()));
        first.updateNotifications(new Notification("a"));
        // The second equal notification is not sent again.
        first.updateNotifications(new Notification("a"));
        // Delivery happens on the event thread; an empty task waits until all queued work there is
        // done.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, received.size());
        // One update cycle reports true then false, and the repeated equal notification added no
        // further cycle.
        assertEquals(List.of(true, false), updating);
        // Clearing the last sent notifications makes the same notification count as new again.
        first.lastSentNotifications = null;
        first.updateNotifications(new Notification("a"));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, received.size());
    }

    @Test
    public void logoChangesReplaceTheShownLogo() {
        final SimpleFlowControlComponent<List<String>> component = new SimpleFlowControlComponent<>(control);
        final Icon a = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        final Icon b = new ImageIcon(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
        // Builds the component's children, so the logo label exists before setLogo is called.
        component.update();
        component.setLogo(a);
        component.setLogo(b);
        // The logo is the last child, and a second setLogo replaces its icon instead of adding
        // another label.
        final JLabel logo = (JLabel) component.getComponent(component.getComponentCount() - 1);
        assertSame(b, logo.getIcon());
        component.setLogoLink("https://example.org");
        // Setting a link turns the logo cursor into a hand.
        assertEquals(Cursor.HAND_CURSOR, logo.getCursor().getType());
        component.setLogo(null);
        // A null logo leaves the child count at four.
        assertEquals(4, component.getComponentCount());
    }

    @Test
    public void aNewerAnimationTicksAloneAndEndsOnce() throws Exception {
        // Collects the threads that call tick, to count how many are still ticking.
        final Set<Thread> ticking = ConcurrentHashMap.newKeySet();
        final AtomicBoolean stop = new AtomicBoolean();
        final AbstractTransitionAnimation animation = new AbstractTransitionAnimation() {
            @Override
            protected boolean tick() {
                ticking.add(Thread.currentThread());
                // Ticking goes on until stop is set.
                return !stop.get();
            }

            @Override
            public Component getComponent() {
                return new JPanel();
            }
        };
        final List<Object> events = new CopyOnWriteArrayList<>();
        animation.addPropertyChangeListener("animating", evt -> events.add(evt.getNewValue()));
        animation.animate(null, null, Direction.Forward);
        Thread.sleep(100);
        // A second animate while the first is running starts a new animation and fires "animating"
        // true again.
        animation.animate(null, null, Direction.Forward);
        // A tick the old thread had already begun may still land; it is over after one interval.
        Thread.sleep(50);
        // Ticks recorded before this point may come from the replaced thread, so they are dropped.
        ticking.clear();
        Thread.sleep(200);
        // Only one thread ticks after the restart, so the older animation has stopped.
        assertEquals(1, ticking.size());
        assertTrue(animation.isAnimating());
        stop.set(true);
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
        // Two starts each fire true and the single end fires false once.
        assertEquals(List.of(true, true, false), events);
        assertFalse(animation.isAnimating());
    }
}
