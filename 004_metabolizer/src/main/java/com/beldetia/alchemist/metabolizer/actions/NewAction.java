/*
 * Starts a new metabolism. If the current document is dirty, the user first chooses to save,
 * discard or cancel. The user then draws a substrate in a sketch dialog. Only an accepted sketch
 * resets the document and installs the drawn molecule as substrate; a cancelled sketch leaves the
 * old document as it was.
 */
package com.beldetia.alchemist.metabolizer.actions;

import beldetia.struc.Molecule;

import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.marvin.utils.ui.SketchDialogHandler;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class NewAction extends MetabolizerAction {

    private static final long serialVersionUID = -7896995702740683755L;
    private static final String DEFAULT_CONFIRMATION_TITLE = "New Metabolism";
    private static final String DEFAULT_CONFIRMATION_MESSAGE = "The current metabolism is not saved.\nDo you want to save it?";
    /**
     * Created on first use by getDialogHandler and reused by every later invocation of this
     * action.
     */
    private SketchDialogHandler dialogHandler = null;

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (getApplication().isDirty()) {
            final String confirmTitle = (String) getValue("confirmation-title");
            final String confirmMessage = (String) getValue("confirmation-message");
            // Prompt texts come from the confirmation-title and confirmation-message action
            // properties when set, otherwise from the defaults. Yes runs the action registered as
            // save and then goes on, No goes on without saving, and Cancel or closing the prompt
            // returns at once.
            switch (JOptionPane.showConfirmDialog(
                    getApplication().getApplicationFrame(),
                    confirmMessage == null
                            ? DEFAULT_CONFIRMATION_MESSAGE
                            : confirmMessage,
                    confirmTitle == null
                            ? DEFAULT_CONFIRMATION_TITLE
                            : confirmTitle,
                    JOptionPane.YES_NO_CANCEL_OPTION)) {
                case JOptionPane.YES_OPTION:
                    getApplication().getFeature(ActionSupport.class).getAction("save").actionPerformed(e);
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return;
            }
        }
        // The sketch starts from the current substrate, or from an empty Molecule when none is
        // set.
        if (SketchDialogHandler.Operation.Accept.equals(
                getDialogHandler().showSketchDialog(
                "Draw Substrate",
                getApplication().getSubstrate() == null
                    ? new Molecule()
                    : getApplication().getSubstrate()))) {
            getApplication().newDocument();
            // The molecule is read from the handler only after Accept, and it is set after
            // newDocument has run.
            getApplication().setSubstrate(getDialogHandler().getMolecule());
        }
    }

    /**
     * The handler is created once and parented to the application frame as it is at the first
     * call.
     */
    private SketchDialogHandler getDialogHandler() {
        if (dialogHandler == null) {
            dialogHandler = new SketchDialogHandler(getApplication().getApplicationFrame());
        }
        return dialogHandler;
    }
}
