/*
 * Multi-stage wizard that runs structure checks. During initialize it adds five stages to the flow
 * control in order: input, checker configuration, options, output and progress. It also builds two
 * configuration builder panels: one keyed by the Stage class name for the wizard and one keyed by
 * the ProfileEditor class name for profile editing, each with its own file buttons. Each stage is
 * created lazily by its getter, which also connects it to the notifications panel and, where
 * needed, to a file chooser. activateProfile copies the new profile's state and resolves each
 * section by its mode: Custom keeps the profile's values, LastUsed copies values from the "Last
 * Used" profile, and any other mode resets to defaults. It then installs the state and returns to
 * the first stage.
 */
package com.beldetia.alchemist.structurechecker;

import beldetia.license.LicenseHandler;
import beldetia.license.LicenseManager;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.util.SplashScreenUtils;

import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionConfigurer;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.profile.ProfileEditor;
import com.beldetia.alchemist.framework.features.workflow.AbstractFlowControl;
import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.framework.features.workflow.TransitionVetoException;
import com.beldetia.alchemist.structurechecker.workflow.ConfigBuilderStage;
import com.beldetia.alchemist.structurechecker.workflow.InputStage;
import com.beldetia.alchemist.structurechecker.workflow.OptionsStage;
import com.beldetia.alchemist.structurechecker.workflow.OutputStage;
import com.beldetia.alchemist.structurechecker.workflow.ProgressStage;
import com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState;
import com.beldetia.alchemist.util.OSXHelper;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.beldetia.alchemist.wizard.WizardProfile;
import com.beldetia.version.VersionInfo;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * UI for Structure Checker.
 */
public class StructureCheckerWizard extends WizardApplication<StructureCheckerState> {
    /** Path of default customizer resource: {@value #DEFAULT_CUSTOMIZER_RESOURCE_PATH}*/
    public static final String DEFAULT_CUSTOMIZER_RESOURCE_PATH = "/com/beldetia/alchemist/structurechecker/resources/structurecheckerwizard.properties";

    /**
     * Each stage field stays null until its getter first runs; the getter then creates and
     * connects the stage only once.
     */
    private InputStage inputStage = null;

    private ConfigBuilderStage configBuilderStage = null;
    
    private OptionsStage optionsStage = null;

    private OutputStage outputStage = null;

    private ProgressStage progressStage = null;

    /**
     * <p>Constructor for StructureCheckerWizard.</p>
     */
    public StructureCheckerWizard() {
        this(StructureCheckerWizard.class.getResourceAsStream(DEFAULT_CUSTOMIZER_RESOURCE_PATH));
    }

    /**
     * <p>Constructor for StructureCheckerWizard.</p>
     *
     * @param customizerInputStream a {@link java.io.InputStream} object.
     */
    public StructureCheckerWizard(InputStream customizerInputStream) {
        // The superclass receives the editor class it uses for profile editing.
        super(StructureCheckerProfileEditor.class);

        // The wizard's own actions are inserted at position 0, before any providers already
        // registered by the superclass.
        getActionSupport().addActionProvider(0, new DefaultActionProvider("/com/beldetia/alchemist/structurechecker/resources/structurecheckerwizard-actions.xml", new DefaultActionConfigurer(this)));
        
        // Properties must be loaded before decorate is called, because decorate applies them.
        getCustomizer().loadProperties(customizerInputStream);
        getCustomizer().decorate();
    }

    @Override
    protected void initialize() {
        // The superclass setup runs first; the work below is queued on the event dispatch thread.
        super.initialize();
        // Build the config builder panels and stages on the EDT
        SwingUtilities.invokeLater(() -> {
            CellConstraints cc = new CellConstraints();
            
            // This panel backs the wizard's configuration stage and is keyed by the Stage class
            // name.
            ConfigBuilderPanel panel = ConfigurationBuilderPanelFactory.createConfigBuilderPanel();
            getConfigBuilderSupport().put(Stage.class.getName(), panel);
            getConfigBuilderSupport().addFileSupportPanel(Stage.class.getName(), new String[]{"openconfiguration", "saveconfiguration", "openurlconfiguration", "copyconfiguration"});
            JPanel accPanel = new JPanel(new FormLayout("fill:pref:grow", "pref,2dlu,fill:min:grow"));
            accPanel.add(new JButton(getActionSupport().getAction("resetconfiguration")), cc.xy(1, 1));
            panel.setCenterAccessory(accPanel);
            
            // The profile editor gets its own panel and wrappers, with profile-specific file and
            // reset actions, so it does not share an item list with the wizard stage.
            ConfigBuilderPanel profileCBPanel = ConfigurationBuilderPanelFactory.createConfigBuilderPanel();
            getConfigBuilderSupport().put(ProfileEditor.class.getName(), profileCBPanel);
            getConfigBuilderSupport().addFileSupportPanel(ProfileEditor.class.getName(), new String[]{"profile-openconfiguration", "profile-saveconfiguration", "profile-openurlconfiguration", "copyconfiguration"});
            JPanel profileAccPanel = new JPanel(new FormLayout("fill:pref:grow", "pref,2dlu,fill:min:grow"));
            profileAccPanel.add(new JButton(getActionSupport().getAction("profile-resetconfiguration")), cc.xy(1, 1));
            profileCBPanel.setCenterAccessory(profileAccPanel);

            // The order of these calls sets the stage order; activateProfile goes back to
            // getFirstStage, which is the input stage.
            getFlowControl().addStage(getInputStage());
            getFlowControl().addStage(getConfigBuilderStage());
            getFlowControl().addStage(getOptionsStage());
            getFlowControl().addStage(getOutputStage());
            getFlowControl().addStage(getProgressStage());

            // Appends the build version to the window title.
            getApplicationFrame().setTitle(getApplicationFrame().getTitle() + " " + VersionInfo.getVersion());

            // Runs last, after the stages exist, because activating a profile moves the flow to
            // the first stage.
            loadDefaultProfile();
        });
    }
    
    /**
     * <p>Getter for the field <code>inputStage</code>.</p>
     *
     * @return a {@link com.beldetia.alchemist.structurechecker.workflow.InputStage} object.
     */
    protected InputStage getInputStage() {
        // Creates the stage once and registers its file chooser with FileSupport under the
        // InputStage class name.
        if (inputStage == null) {
            inputStage = new InputStage(this);
            
            getFileSupport().setFileChooser(InputStage.class.getName(), inputStage.getFileChooser());
            inputStage.addNotifiable(getNotificationsPanel());
        }
        return inputStage;
    }

    /**
     * <p>Getter for the field <code>configBuilderStage</code>.</p>
     *
     * @return a {@link com.beldetia.alchemist.structurechecker.workflow.ConfigBuilderStage} object.
     */
    public ConfigBuilderStage getConfigBuilderStage() {
        // Created once and connected to the notifications panel.
        if (configBuilderStage == null) {
            configBuilderStage = new ConfigBuilderStage(this);
            configBuilderStage.addNotifiable(getNotificationsPanel());
        }
        return configBuilderStage;
    }
    
    /**
     * <p>Getter for the field <code>optionsStage</code>.</p>
     *
     * @return a {@link com.beldetia.alchemist.structurechecker.workflow.OptionsStage} object.
     */
    protected OptionsStage getOptionsStage() {
        if (optionsStage == null) {
            // Unlike the other stages, this one is built from the application's persistence object
            // rather than from the application itself.
            optionsStage = new OptionsStage(getPersistence());
            optionsStage.addNotifiable(getNotificationsPanel());
            
            // Registers the log-file chooser under the OptionsStage class name.
            getFileSupport().setFileChooser(OptionsStage.class.getName(), optionsStage.getLogFileChooser());
        }
        return optionsStage;
    }

    /**
     * <p>Getter for the field <code>outputStage</code>.</p>
     *
     * @return a {@link com.beldetia.alchemist.structurechecker.workflow.OutputStage} object.
     */
    protected OutputStage getOutputStage() {
        // Created once; its file chooser is registered under the OutputStage class name.
        if (outputStage == null) {
            outputStage = new OutputStage();
            outputStage.addNotifiable(getNotificationsPanel());
            
            getFileSupport().setFileChooser(OutputStage.class.getName(), outputStage.getFileChooser());
        }
        return outputStage;
    }

    /**
     * <p>Getter for the field <code>progressStage</code>.</p>
     *
     * @return a {@link com.beldetia.alchemist.structurechecker.workflow.ProgressStage} object.
     */
    @Override
    public ProgressStage getProgressStage() {
        // Created once and connected to the notifications panel.
        if (progressStage == null) {
            progressStage = new ProgressStage(this);
            progressStage.addNotifiable(getNotificationsPanel());
        }
        return progressStage;
    }
    
    /**
     * <p>Tries to make {@code newProfile} the active profile, overriding details
     * with specific modes were applicable.</p>
     *
     * @param newProfile The new active profile.
     * @return True if the new profile was accepted, and has become active.
     */
    @Override
    protected boolean activateProfile(WizardProfile<StructureCheckerState> newProfile) {
        // Any other profile type is rejected with false, and nothing in the flow changes.
        if (newProfile instanceof StructureCheckerProfile) {
            // Reads the state of the profile named "Last Used" without a check, so that profile
            // must exist and hold a state; its copy is the source for every LastUsed section
            // below.
            StructureCheckerState lastUsedState = ((StructureCheckerProfile) getProfileSupport().getProfile("Last Used")).getState().cloneState();
            // Works on a copy so the rules below do not change the stored profile's state.
            final StructureCheckerState state = ((StructureCheckerProfile) newProfile).getState().cloneState();
            
            // Checker configuration
            switch (((StructureCheckerProfile) newProfile).getCheckerConfigurationMode()) {
                // Custom keeps the value saved in the new profile.
                case Custom:
                    // do not change configuration
                    break;
                case LastUsed:
                    // LastUsed takes the configuration from the "Last Used" profile.
                    state.setConfiguration(lastUsedState.getConfiguration());
                    break;
                default:
                    // Any other mode clears the configuration.
                    state.setConfiguration(null);
            }
            
            // Error mode
            switch (((StructureCheckerProfile) newProfile).getErrorMode()) {
                case Custom:
                    // do not change configuration
                    break;
                case LastUsed:
                    state.setIgnoreErrors(lastUsedState.isIgnoreErrors());
                    break;
                default:
                    // By default, errors are not ignored.
                    state.setIgnoreErrors(false);
            }
            
            // Input
            switch (((StructureCheckerProfile) newProfile).getInputFileMode()) {
                case Custom:
                    // do not change configuration
                    break;
                case LastUsed:
                    state.setInputFiles(lastUsedState.getInputFiles());
                    break;
                default:
                    // The default is an empty array rather than null.
                    state.setInputFiles(new File[0]);
            }
            
            // Output
            switch (((StructureCheckerProfile) newProfile).getOutputMode()) {
                case Custom:
                    // do not change configuration
                    break;
                case LastUsed:
                    // The output mode and all three output file paths are copied together, so they
                    // stay consistent with one another.
                    state.setOutputMode(lastUsedState.getOutputMode());
                    state.setAcceptedFile(lastUsedState.getAcceptedFile());
                    state.setDiscardedFile(lastUsedState.getDiscardedFile());
                    state.setOutputFile(lastUsedState.getOutputFile());
                    break;
                default:
                    // The default output is Simple with every output file cleared.
                    state.setOutputMode(OutputStage.OutputMode.Simple);
                    state.setAcceptedFile(null);
                    state.setDiscardedFile(null);
                    state.setOutputFile(null);
            }
            
            // Report
            switch (((StructureCheckerProfile) newProfile).getReportMode()) {
                case Custom:
                    // do not change configuration
                    break;
                case LastUsed:
                    // The log mode, log file and three result field names are copied together as
                    // one group.
                    state.setLogMode(lastUsedState.getLogMode());
                    state.setLogFile(lastUsedState.getLogFile());
                    state.setAppliedFixersFieldName(lastUsedState.getAppliedFixersFieldName());
                    state.setOriginalResultsFieldName(lastUsedState.getOriginalResultsFieldName());
                    state.setFinalResultsFieldName(lastUsedState.getFinalResultsFieldName());
                    break;
                default:
                    // The default report writes no log and clears the file and field names.
                    state.setLogMode(OptionsStage.LogMode.NoLog);
                    state.setLogFile(null);
                    state.setAppliedFixersFieldName(null);
                    state.setOriginalResultsFieldName(null);
                    state.setFinalResultsFieldName(null);
            }
            
            // Run options
            switch (((StructureCheckerProfile) newProfile).getRunOptionsMode()) {
                case Custom:
                    // do not change configuration
                    break;
                case LastUsed:
                    state.setCheckerMode(lastUsedState.getCheckerMode());
                    break;
                default:
                    // The default run option checks without fixing.
                    state.setCheckerMode(OptionsStage.CheckerMode.NoFix);
            }

            final boolean startup;
            // With no current stage, this is the first activation at startup: the state is
            // installed at once, and the queued task below only moves to the first stage.
            if (getFlowControl().getCurrentStage() == null) {
                // initial application initialization, start from the beginning
                startup = true;
                ((AbstractFlowControl) getFlowControl()).setState(state);
            } else {
                // On a later activation, both installing the state and entering the stage wait for
                // the queued task.
                startup = false;
            }
            // Go to first stage and enter state on the EDT
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Always goes back to the first stage, whichever stage was showing before.
                    getFlowControl().setCurrentStage(getFlowControl().getFirstStage());

                    if (!startup) {
                        try {
                            ((AbstractFlowControl) getFlowControl()).setState(state);
                            // Entering the stage again makes it pick up the new state; a veto is
                            // only logged.
                            getFlowControl().getCurrentStage().enterStage(state);
                        } catch (TransitionVetoException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to enter stage after profile reload.", ex);
                        }
                    }
                }
            });

            // Returns true before the queued task runs, so a veto inside that task does not change
            // this result.
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLicensed() {
        // Only whether the "Structure Checker" license is present decides this.
        return LicenseManager.isLicensed("Structure Checker");
    }

    /** {@inheritDoc} */
    @Override
    protected StructureCheckerState createState() {
        // Every new state starts from StructureCheckerState's own defaults.
        return new StructureCheckerState();
    }

    /**
     * <p>main.</p>
     *
     * @param args an array of {@link java.lang.String} objects.
     */
    public static void main(String[] args) {
        // Sets the software details only when none are set yet, so a caller that set them first
        // keeps its own values.
        if (!LicenseHandler.getInstance().isSoftwareInformationSet()) {
            LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Structure Checker GUI");
        }
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldetiaGuiLicenseEnvironment");
        OSXHelper.setMenuName("Structure Checker");
        SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.Structure_Checker, StructureCheckerWizard.class.getResource("/com/beldetia/alchemist/structurechecker/resources/structure_checker.png"));
        
        // The window is built on a single worker thread, and shutdown lets that thread end after
        // the task; the finally block inside the task always closes the splash.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            try {
                UIHelper.setLookAndFeel();
                StructureCheckerWizard application = new StructureCheckerWizard();
                application.setVisible(true);
            } finally {
                MarvinSplashScreen.disposeSplash();
            }
        });
        service.shutdown();
    }
}
