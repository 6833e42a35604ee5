/*
 * Shows a modal dialog with an embedded molecule sketcher, where the user reviews one structure
 * and picks accept, discard, either one for all upcoming problems, or cancel. The panel is built
 * lazily. If no sketch pane exists yet, it is created on a background thread behind a wait panel
 * while a volatile flag marks that phase. showSketchDialog loads the molecule through updateSketch
 * on another thread, which waits for that flag to clear, installs the XML checker configuration
 * given to setConfigString and runs a check. The shared button action sets the result and disposes
 * the dialog, which lets showSketchDialog return it; getMolecule then reads the edited structure.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.common.util.DotfileUtil;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.alchemist.components.WaitPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class SketchDialogHandler {

	/**
	 * The constant names double as the buttons' action commands and are mapped back with valueOf
	 * in userAction, so renaming a constant changes which command it matches.
	 */
	enum ManualOperation { Accept, Discard, AcceptAll, DiscardAll, Cancel }

	private MSketchPane sketchPane = null;

	private JPanel mainPanel = null;

	/**
	 * Written by userAction before it disposes the dialog; showSketchDialog returns it once the
	 * modal dialog closes.
	 */
	private ManualOperation result = null;

	private JDialog dialog = null;

	private JPanel controlPanel = null;

	private JButton acceptButton = null;

	private JButton discardButton = null;

	private JButton cancelButton = null;

	private JCheckBox applyForAllCheck = null;

	/**
	 * XML file written by setConfigString; getSketch points a newly created sketch pane's checker
	 * settings at it, so setConfigString must run first for that to happen.
	 */
	private File tempCheckerConfig = null;

	private final Window parent;

	private static final String TEMPORARY_PROPERTIES_FILE_NAME = "StructureChecker_Marvin.properties";

	private String configString = null;

	/**
	 * Volatile because the background creation thread writes it while updateSketch polls it from
	 * another thread.
	 */
	private volatile boolean sketchIsInitializing = false;

	SketchDialogHandler(Window parent) {
		this.parent = parent;
	}

	/**
	 * Built once. Without a sketch pane, a wait panel fills the center while a single-thread
	 * executor creates the pane, and shutdown lets that thread end after its one task.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel(new BorderLayout());
			mainPanel.setPreferredSize(new Dimension(500, 500));
			if (sketchPane == null) {
				// Set before the task is submitted, so updateSketch and setSketch see creation as
				// in progress at once.
				sketchIsInitializing = true;
				final WaitPanel waitPanel = new WaitPanel(false, true);
				waitPanel.setBackground(Color.WHITE);
				mainPanel.add(waitPanel, BorderLayout.CENTER);
				mainPanel.validate();
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(() -> {
					getSketch();
					sketchIsInitializing = false;
					// Swapping components must happen on the event dispatch thread, not the
					// executor thread.
					SwingUtilities.invokeLater(() -> {
						mainPanel.remove(waitPanel);
						mainPanel.add(sketchPane, BorderLayout.CENTER);
						mainPanel.validate();
					});
				});
				executor.shutdown();
			} else mainPanel.add(getSketch(), BorderLayout.CENTER);
			mainPanel.add(getControlPanel(), BorderLayout.SOUTH);
		}
		return mainPanel;
	}

	private JCheckBox getApplyForAllCheck() {
		if (applyForAllCheck == null) {
			applyForAllCheck = new JCheckBox("Do not ask again, apply the same for all upcoming problems");
		}
		return applyForAllCheck;
	}

	private JButton getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new JButton(userAction);
			acceptButton.setActionCommand(ManualOperation.Accept.toString());
			acceptButton.setText("Accept");
			acceptButton.setMnemonic(KeyEvent.VK_A);
		}
		return acceptButton;
	}

	private JButton getDiscardButton() {
		if (discardButton == null) {
			discardButton = new JButton(userAction);
			discardButton.setActionCommand(ManualOperation.Discard.toString());
			discardButton.setText("Discard");
			discardButton.setMnemonic(KeyEvent.VK_D);
		}
		return discardButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(userAction);
			cancelButton.setActionCommand(ManualOperation.Cancel.toString());
			cancelButton.setText("Cancel");
			cancelButton.setMnemonic(KeyEvent.VK_C);
		}
		return cancelButton;
	}

	private JPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new JPanel(new FormLayout("fill:default:grow, default, 2dlu, default, 2dlu, default, fill:default:grow",
					"default, 4dlu, default"));
			CellConstraints cc = new CellConstraints();
			controlPanel.add(getApplyForAllCheck(), cc.xyw(1, 1, 7));
			controlPanel.add(getAcceptButton(), cc.xy(2, 3));
			controlPanel.add(getDiscardButton(), cc.xy(4, 3));
			controlPanel.add(getCancelButton(), cc.xy(6, 3));
		}
		return controlPanel;
	}

	/**
	 * Creates the pane on first use, backed by user settings with a fixed properties file name
	 * whose dot file is deleted at JVM exit. It also turns off the checker configuration panel.
	 * This may run on the background thread started by getMainPanel.
	 */
	public MSketchPane getSketch() {
		if (sketchPane == null) {
			final UserSettings sketchUserSettings = new UserSettings(TEMPORARY_PROPERTIES_FILE_NAME);
			File tempPropertiesFile = DotfileUtil.getDotFile(TEMPORARY_PROPERTIES_FILE_NAME);
			if (tempPropertiesFile != null) tempPropertiesFile.deleteOnExit();
			if (tempCheckerConfig != null) {
				try { sketchUserSettings.setCheckerConfigURL(tempCheckerConfig.toURI().toURL().toString()); } catch (MalformedURLException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to set temporary checker configuration file.", e);
				}
			}
			sketchUserSettings.setProperty("CheckerConfigurationPanelEnabled", "false", false);
			sketchPane = new MSketchPane(sketchUserSettings);
		}
		return sketchPane;
	}

	public void setSketch(MSketchPane sketchPane) {
		// Replacing the pane is refused while the background thread is still creating one.
		if (sketchIsInitializing) throw new IllegalArgumentException("Sketch is already initializing.");
		// The old pane is removed first so the center slot holds only the new one.
		if (this.sketchPane != null) getMainPanel().remove(getSketch());
		this.sketchPane = sketchPane;
		getMainPanel().add(sketchPane, BorderLayout.CENTER);
	}

	/**
	 * Sleeps in 500 ms steps until background creation finishes. This is safe only because
	 * showSketchDialog calls it off the event thread. The checker status component is looked up
	 * only when the molecule panel is a SketchPanel. Any running check is cancelled, and the
	 * runner gets a reader over configString. The document is then set and checked on the event
	 * thread.
	 */
	protected void updateSketch(final Molecule molecule) {
		while (sketchIsInitializing) {
			try { Thread.sleep(500); } catch (InterruptedException e) {
				// no need to handle
			}
		}
		final CheckerStatusbarComponent checkerStatusComponent = getSketch().getMolPanel() instanceof SketchPanel ?
				CheckerStatusbarComponent.getInstance(getSketch().getMolPanel()) : null;
		if (checkerStatusComponent != null && configString != null) {
			checkerStatusComponent.cancelCheck();
			checkerStatusComponent.getRunner().setConfigurationReader(new XMLBasedConfigurationReader(new ByteArrayInputStream(configString.getBytes())));
			SwingUtilities.invokeLater(() -> {
				getSketch().setDocument(new MDocument(molecule));
				checkerStatusComponent.performCheck();
			});
		} else if (configString == null)
			Logger.getLogger(SketchDialogHandler.class.getName()).log(Level.WARNING, "Could not set checker configuration to embedded sketch. Configuration is null.");
		else Logger.getLogger(SketchDialogHandler.class.getName()).log(Level.WARNING, "Could not set checker configuration to embedded sketch. CheckerStatusComponent is null.");
	}

	/**
	 * setVisible blocks until userAction disposes the modal dialog. updateSketch is started on its
	 * own thread before that, so the molecule loads while the call blocks.
	 */
	public ManualOperation showSketchDialog(final Molecule molecule) {
		dialog = new JDialog(parent, "Edit Structure", Dialog.ModalityType.APPLICATION_MODAL);
		// The window's close button does nothing, which leaves the buttons as the only way out and
		// ensures result is set.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setContentPane(getMainPanel());
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(() -> updateSketch(molecule));
		executorService.shutdown();
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return result;
	}

	public Molecule getMolecule() {
		return getSketch().getMol();
	}

	public void clearSketch() {
		// Skips while the pane is being created or before one exists, so clearing never triggers
		// getSketch to build a pane.
		if(!sketchIsInitializing && sketchPane != null) getSketch().setMol((Molecule) null);
	}

	/**
	 * Keeps the string for updateSketch and replaces the temporary XML file: the old file is
	 * deleted, a new one is written, and an existing pane is pointed at it. If writing fails, the
	 * error is only logged and the string is still kept.
	 */
	public void setConfigString(String configString) {
		this.configString = configString;
		if (tempCheckerConfig != null) tempCheckerConfig.delete();
		tempCheckerConfig = null;
		OutputStream outputStream = null;
		try {
			tempCheckerConfig = File.createTempFile("StructureCheckerWizard_CheckerConfig", ".xml");
			outputStream = new FileOutputStream(tempCheckerConfig);
			outputStream.write(configString.getBytes());
			outputStream.flush();
			if (sketchPane != null) {
				try { sketchPane.getUserSettings().setCheckerConfigURL(tempCheckerConfig.toURI().toURL().toString()); } catch (MalformedURLException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to set temporary checker configuration file.", e);
				}
			}
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to create temporary checker configuration file.", e);
		} finally {
            if (outputStream != null) try{
            	outputStream.close();
            } catch (IOException e) {
            	// Nothing to do
            }
        }
	}

	/* LISTENERS */

	private final Action userAction = new AbstractAction() {
		private static final long serialVersionUID = -5999285665661298175L;
		@Override
		public void actionPerformed(ActionEvent e) {
			// The command string is the enum name set on each button.
			result = ManualOperation.valueOf(e.getActionCommand());
			// With the checkbox ticked, Accept becomes AcceptAll and Discard becomes DiscardAll;
			// Cancel is left as it is.
			if (getApplyForAllCheck().isSelected()) {
				if (ManualOperation.Accept.equals(result)) result = ManualOperation.AcceptAll;
				else if (ManualOperation.Discard.equals(result)) result = ManualOperation.DiscardAll;
			}
			if (ManualOperation.Cancel.equals(result)) {
				int answer = JOptionPane.showConfirmDialog(getMainPanel(), "Do you want to cancel?", "Cancel Structure Checker", JOptionPane.YES_NO_OPTION);
				// Any answer but Yes keeps the dialog open, but result already holds Cancel.
				if (answer != JOptionPane.YES_OPTION) return;
			}
			// Disposing ends the modal wait in showSketchDialog. Clearing the field lets the next
			// call build a fresh dialog.
			dialog.dispose();
			dialog = null;
		}
	};

}
