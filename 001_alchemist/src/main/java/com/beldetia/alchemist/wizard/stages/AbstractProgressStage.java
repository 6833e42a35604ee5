/*
 * A wizard stage base that shows one of three cards in a CardLayout panel: one before, one during
 * and one after a long-running job. ProgressState records which card is shown. setProgressState
 * switches the card, clears every registered Notifiable, posts a help or license notice for the
 * pre-progress state, and fires PROGRESS_STATE. While the state is Progress, isValid returns
 * false. Leaving the stage or pressing Cancel then asks for confirmation before cancelProgress
 * runs, and refusing on leave vetoes the transition. Subclasses supply the three content
 * components and the start, cancel and close actions.
 */
package com.beldetia.alchemist.wizard.stages;

import com.beldetia.alchemist.components.BackgroundImagePanel;
import com.beldetia.alchemist.components.ProgressLabel;
import com.beldetia.alchemist.framework.features.workflow.AbstractStage;
import com.beldetia.alchemist.framework.features.workflow.TransitionVetoException;
import com.beldetia.alchemist.framework.notifications.Notifiable;
import com.beldetia.alchemist.framework.notifications.Notification;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class AbstractProgressStage<T> extends AbstractStage<T> {

    public static final String PROGRESS_STATE = "progressState";

    public enum ProgressState {
        PreProgress, Progress, PostProgress
    }

    protected static final String PROGRESS_COMPONENT_CONSTRAINT = "progress";
    protected static final String PREPROGRESS_COMPONENT_CONSTRAINT = "preprogress";
    protected static final String POSTPROGRESS_COMPONENT_CONSTRAINT = "postprogress";

    /**
     * Starts as PreProgress, and the pre-progress card is the first one added, so a fresh panel
     * matches this state. The help or license notice is posted only once setProgressState is
     * called.
     */
    private ProgressState progressState = ProgressState.PreProgress;

    private JComponent preProgressComponent = null;
    private JComponent postProgressComponent = null;
    private JComponent progressComponent = null;
    private JComponent component = null;
    private JCheckBox previewCheck = null;
    private ProgressLabel progressLabel = null;
    private JButton cancelButton = null;
    private final WizardApplication<T> application;

    protected AbstractProgressStage(final WizardApplication<T> application) {
        super();
        this.application = application;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    protected void setProgressState(final ProgressState state) {
        // The old value is captured before the field changes, so the event reports the real
        // transition. Setting the same state again still switches the card, clears notifications
        // and, for PreProgress, posts the notice again.
        final ProgressState oldValue = getProgressState();
        progressState = state;
        switch (progressState) {
        case Progress:
            ((CardLayout) getComponent().getLayout()).show(getComponent(),
                    PROGRESS_COMPONENT_CONSTRAINT);
            for (final Notifiable notifiable : notificationSupport.getNotifiables()) {
                notifiable.clearNotifications();
            }
            break;
        case PostProgress:
            ((CardLayout) getComponent().getLayout()).show(getComponent(),
                    POSTPROGRESS_COMPONENT_CONSTRAINT);
            for (final Notifiable notifiable : notificationSupport.getNotifiables()) {
                notifiable.clearNotifications();
            }
            break;
        default:
            ((CardLayout) getComponent().getLayout()).show(getComponent(),
                    PREPROGRESS_COMPONENT_CONSTRAINT);
            for (final Notifiable notifiable : notificationSupport.getNotifiables()) {
                notifiable.clearNotifications();
            }
            // The license is checked on every entry to the pre-progress state, so the notice
            // follows the current license status.
            if (application.isLicensed()) {
                notify(new Notification(application.getMessage(
                        "progressstage.help",
                        "To start progress, press Run. To modify any of your "
                        + "choices, press Back.")));
            } else {
                notify(new Notification(application.getMessage(
                        "progressstage.nolicense",
                        "A valid License is required to start progress.")));
            }
            break;
        }
        // The card switch only changes visibility, so revalidate and repaint run after any branch
        // to refresh the panel.
        getComponent().revalidate();
        getComponent().repaint();
        firePropertyChange(PROGRESS_STATE, oldValue, progressState);
    }

    @Override
    public void leaveStage(final T state) throws TransitionVetoException {
        // Only the Progress state needs confirmation. In any other state the stage is left without
        // a prompt. A Yes answer cancels the work and lets the transition continue, and any other
        // answer throws a veto.
        if (getProgressState().equals(ProgressState.Progress)) {
            if (requestCancel()) {
                cancelProgress();
            } else {
                throw new TransitionVetoException("Work in progress");
            }
        }
    }

    @Override
    public JComponent getComponent() {
        if (component == null) {
            // Cards are added in pre, progress and post order. The three subclass content methods
            // are first called here, through the card getters.
            component = new BackgroundImagePanel(new CardLayout());
            component.add(getPreProgressComponent(), PREPROGRESS_COMPONENT_CONSTRAINT);
            component.add(getProgressComponent(), PROGRESS_COMPONENT_CONSTRAINT);
            component.add(getPostProgressComponent(), POSTPROGRESS_COMPONENT_CONSTRAINT);
            component.validate();
        }
        return component;
    }

    protected ProgressLabel getProgressLabel() {
        if (progressLabel == null) {
            progressLabel = new ProgressLabel();
            progressLabel.setText(" ");
            // Two columns: the text cell fills and grows, and the cancel button keeps its default
            // width in column 2.
            progressLabel.setLayout(new FormLayout("fill:min:grow, default", "pref:grow"));
            progressLabel.add(getCancelButton(), new CellConstraints().xy(2, 1));
            progressLabel.setName("progresslabel");

            // A blank 1-pixel-wide icon as tall as the cancel button keeps the label high enough for it
            SwingUtilities.invokeLater(() -> {
                final BufferedImage image = new BufferedImage(1, (int) getCancelButton().getPreferredSize().getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                progressLabel.setIcon(new ImageIcon(image));
            });
        }
        return progressLabel;
    }

    protected JCheckBox getPreviewCheck() {
        if (previewCheck == null) {
            // Preview starts checked, so getProgressComponent makes the progress card opaque at
            // first.
            previewCheck = new JCheckBox("Show preview (decreases performance)", true);
            // A ChangeListener fires on any change to the button model, such as rollover or press,
            // not only on selection. previewChanged can therefore run several times with the same
            // value, and the base version just reapplies the same opacity.
            previewCheck.addChangeListener(e -> previewChanged(previewCheck.isSelected()));
            previewCheck.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return previewCheck;
    }

    protected void previewChanged(final boolean selected) {
        // When not opaque, the progress card skips its own background, so the parent panel's
        // painting shows through. Repainting the whole component makes that visible at once.
        getProgressComponent().setOpaque(selected);
        getComponent().repaint();
    }

    protected JComponent getPreProgressComponent() {
        if (preProgressComponent == null) {
            preProgressComponent = new JPanel(new BorderLayout());
            // The scroll pane and its viewport are made non-opaque as well, or they would paint
            // over the parent behind the content.
            final JScrollPane scroll = new JScrollPane(getPreProgressContent());
            scroll.setBorder(null);
            scroll.setOpaque(false);
            scroll.getViewport().setOpaque(false);
            preProgressComponent.add(scroll, BorderLayout.CENTER);
            preProgressComponent.setName("preprogresscomponent");
            preProgressComponent.setOpaque(false);
        }
        return preProgressComponent;
    }

    protected JComponent getProgressComponent() {
        if (progressComponent == null) {
            final CellConstraints cc = new CellConstraints();
            // One growing column. The rows are the content, which grows, a 2dlu gap, the checkbox,
            // a 2dlu gap and the label, so cc.xy uses rows 1, 3 and 5 and skips the gaps.
            progressComponent = new JPanel(new FormLayout(
                            "fill:default:grow",
                            "fill:default:grow, 2dlu, default, 2dlu, default"));
            progressComponent.add(getProgressContent(), cc.xy(1, 1));
            progressComponent.add(getPreviewCheck(), cc.xy(1, 3));
            progressComponent.add(getProgressLabel(), cc.xy(1, 5));
            // Opacity is taken from the checkbox here, so the card and checkbox agree before any
            // change event.
            progressComponent.setOpaque(getPreviewCheck().isSelected());
            progressComponent.setName("progresscomponent");
        }
        return progressComponent;
    }

    protected JComponent getPostProgressComponent() {
        if (postProgressComponent == null) {
            postProgressComponent = new JPanel(new BorderLayout());
            postProgressComponent.add(getPostProgressContent(), BorderLayout.CENTER);
            postProgressComponent.setName("postprogresscomponent");
            postProgressComponent.setOpaque(false);
        }
        return postProgressComponent;
    }

    protected JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(new AbstractAction("Cancel") {

                private static final long serialVersionUID = 4947067664766176153L;

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Outside the Progress state requestCancel returns false, so a click does
                    // nothing.
                    if (requestCancel()) {
                        cancelProgress();
                    }
                }
            });
            cancelButton.setName("cancelbutton");
        }
        return cancelButton;
    }

    public boolean requestCancel() {
        if (getProgressState().equals(ProgressState.Progress)) {
            // Opens a modal dialog. Only Yes returns true, and No or closing the dialog returns
            // false.
            return JOptionPane.showConfirmDialog(getComponent(),
                    application.getMessage(
                            "progressstage.cancel-confirmation-message",
                            "Do you want to cancel operation in progress?"),
                    application.getMessage(
                            "progressstage.cancel-confirmation-title",
                            "Application is working"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        return false;
    }

    @Override
    public boolean isValid() {
        // False only while in Progress.
        return !getProgressState().equals(ProgressState.Progress);
    }

    public abstract void startProgress();

    /**
     * This class calls this only after a confirmed cancel and does not change the state
     * afterwards.
     */
    public abstract void cancelProgress();

    public abstract void closeViews();

    /**
     * Each content method is called once, when its card is first built by the card getters.
     */
    protected abstract JComponent getPostProgressContent();

    protected abstract JComponent getPreProgressContent();

    protected abstract JComponent getProgressContent();

    /**
     * Here time is taken as milliseconds. Hours do not wrap at 24. For example, 5,400,000 gives
     * "1 hour 30 minutes.", 7,200,000 gives "2 hours.", and 90,000,000 (25 h) gives "25 hours.".
     * Any value under 60,000, including negative values, gives "less than a minute.".
     */
    protected static String getEstimatedTimeMessage(final long time) {
        final StringBuilder builder = new StringBuilder(20);
        // Minutes are the remainder within the hour, and leftover seconds are dropped. For
        // example, 3,659,999 ms is 60 whole minutes, 60 % 60 = 0, and 1 hour, so the result is "1
        // hour.".
        final int minutes = (int) ((time / (1000 * 60)) % 60);
        final int hours = (int) (time / (1000 * 60 * 60));
        if (hours >= 1) {
            builder.append(hours);
            builder.append(" hour");
            if (hours > 1) {
                builder.append('s');
            }
        }
        if (minutes >= 1) {
            if (hours > 0) {
                builder.append(' ');
            }
            builder.append(minutes);
            builder.append(" minute");
            if (minutes > 1) {
                builder.append('s');
            }
        } else {
            // Reached only when minutes is below one. The hours check keeps whole hours, such as
            // "2 hours.", free of extra text.
            if (hours < 1 && minutes < 1) {
                builder.append("less than a minute");
            }
        }
        // The period is always added, whichever branch ran.
        builder.append('.');
        return builder.toString();
    }
}
