/*
 * Wizard for batch standardization that runs through four stages, input, config builder, output
 * and progress, over a shared StandardizerState. The constructor puts the wizard's own actions at
 * the front of the action providers and loads and applies the customizer properties. initialize
 * then, on the event thread, registers two independent standardizer panels, one for the main stage
 * and one for the profile editor. Each gets file buttons and a reset button, and initialize then
 * adds the stages, appends the version to the title and loads the default profile. Stages are
 * created lazily on first access. activateProfile merges a profile's state with the "Last Used"
 * profile according to each mode before restarting at the first stage.
 */
package com.beldetia.alchemist.standardizer;

import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.util.SplashScreenUtils;

import com.beldetia.alchemist.configbuilder.Item;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionConfigurer;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.profile.ProfileEditor;
import com.beldetia.alchemist.framework.features.workflow.AbstractFlowControl;
import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.framework.features.workflow.TransitionVetoException;
import com.beldetia.alchemist.standardizer.workflow.ConfigBuilderStage;
import com.beldetia.alchemist.standardizer.workflow.InputStage;
import com.beldetia.alchemist.standardizer.workflow.OutputStage;
import com.beldetia.alchemist.standardizer.workflow.ProgressStage;
import com.beldetia.alchemist.standardizer.workflow.StandardizerState;
import com.beldetia.alchemist.util.OSXHelper;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.wizard.WizardApplication;
import com.beldetia.alchemist.wizard.WizardProfile;
import com.beldetia.alchemist.wizard.stages.AbstractProgressStage;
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
 * Wizard for batch standardization of molecular files. The default customizer
 * configuration is {@link #DEFAULT_CUSTOMIZER_RESOURCE_PATH}
 */
public class StandardizerWizard extends WizardApplication<StandardizerState> {

    public static final String DEFAULT_CUSTOMIZER_RESOURCE_PATH = "/com/beldetia/alchemist/standardizer/resources/" +
            "standardizerwizard.properties";
    
    /**
     * The four stage fields are null until their getter is first called, and each getter creates
     * its stage only once.
     */
    private InputStage inputStage = null;

    private ConfigBuilderStage configBuilderStage = null;

    private OutputStage outputStage = null;

    private ProgressStage progressStage = null;

    /**
     * Constructs a StandardizerWizard with the default customizer configuration.
     */
    public StandardizerWizard() {

        this(StandardizerWizard.class.getResourceAsStream(DEFAULT_CUSTOMIZER_RESOURCE_PATH));
    }

    public StandardizerWizard(final InputStream customizerInputStream) {

        // The profile editor class is handed to the wizard superclass, which uses it for profile
        // editing.
        super(StandardizerProfileEditor.class);

        // Inserted at index 0 of the providers the superclass already set up, so these actions
        // come first in the list.
        getActionSupport().addActionProvider(0,
                new DefaultActionProvider("/com/beldetia/alchemist/standardizer/resources/standardizerwizard-actions.xml",
                        new DefaultActionConfigurer(this)));
        // Properties must be loaded before decorate applies them.
        getCustomizer().loadProperties(customizerInputStream);
        getCustomizer().decorate();
    }

    @Override
    protected void initialize() {
        // The superclass initialization runs first; the work below needs action, file and config
        // builder support to exist.
        super.initialize();

        // Panel creation and stage setup run later on the event thread, so initialize itself
        // returns before they are done.
        SwingUtilities.invokeLater(() -> {
        	CellConstraints cc = new CellConstraints();
    		// Each call to createStandardizerPanel builds a separate panel with its own items,
    		// while both share one file handler.
    		ConfigBuilderPanel panel = ConfigurationBuilderPanelFactory.createStandardizerPanel();
    		// Stored under the Stage class name, the key the main configuration actions look up.
    		getConfigBuilderSupport().put(Stage.class.getName(), panel);
    		
    		getConfigBuilderSupport().addFileSupportPanel(Stage.class.getName(), new String[] {
                    "openconfiguration",
                    "saveconfiguration",
                    "openurlconfiguration",
                    "copyconfiguration"});
    		
    		JPanel accPanel = new JPanel(new FormLayout("fill:pref:grow", "pref,2dlu,fill:min:grow"));
    		accPanel.add(new JButton(getActionSupport().getAction("resetconfiguration")), cc.xy(1, 1));
    		panel.setCenterAccessory(accPanel);
    		
    		ConfigBuilderPanel profileCBPanel = ConfigurationBuilderPanelFactory.createStandardizerPanel();
    		// The profile editor's panel has its own key and "profile-" prefixed actions, except
    		// copyconfiguration, which both panels share.
    		getConfigBuilderSupport().put(ProfileEditor.class.getName(), profileCBPanel);
    		
    		getConfigBuilderSupport().addFileSupportPanel(ProfileEditor.class.getName(), new String[] {
                    "profile-openconfiguration",
                    "profile-saveconfiguration",
                    "profile-openurlconfiguration",
                    "copyconfiguration"});
    		
    		JPanel profileAccPanel = new JPanel(new FormLayout("fill:pref:grow", "pref,2dlu,fill:min:grow"));
    		profileAccPanel.add(new JButton(getActionSupport().getAction("profile-resetconfiguration")), cc.xy(1, 1));
    		profileCBPanel.setCenterAccessory(profileAccPanel);
        	
    		// Stages are added in wizard order, so the input stage becomes the first stage that
    		// activateProfile returns to.
    		getFlowControl().addStage(getInputStage());
            getFlowControl().addStage(getConfigBuilderStage());
            getFlowControl().addStage(getOutputStage());
            getFlowControl().addStage(getProgressStage());
            getApplicationFrame().setTitle(getApplicationFrame().getTitle() + " " +
                    VersionInfo.getVersion());
            // Runs last, after all stages are in place and the title is set.
            loadDefaultProfile();
        });
    }

    /**
     * Creates the input stage once, registers its file chooser under the InputStage class name and
     * connects it to the notifications panel.
     */
    protected InputStage getInputStage() {

        if (inputStage == null) {
            inputStage = new InputStage(this);
            getFileSupport().setFileChooser(InputStage.class.getName(), inputStage.getFileChooser());
            inputStage.addNotifiable(getNotificationsPanel());
        }
        return inputStage;
    }

    /**
     * Public getter with the same lazy creation as the other stages; isLicensed uses it.
     */
    public ConfigBuilderStage getConfigBuilderStage() {
    	
    	if (configBuilderStage == null) {
    		configBuilderStage = new ConfigBuilderStage(this);
    		configBuilderStage.addNotifiable(getNotificationsPanel());
    	}
    	return configBuilderStage;
    }
    
    /**
     * Creates the output stage once, connecting it to notifications and registering its file
     * chooser under the OutputStage class name.
     */
    protected OutputStage getOutputStage() {

        if (outputStage == null) {
            outputStage = new OutputStage(this);
            outputStage.addNotifiable(getNotificationsPanel());
            getFileSupport().setFileChooser(OutputStage.class.getName(), outputStage.getFileChooser());
        }
        return outputStage;
    }

    @Override
	protected StandardizerState createState() {
        // Each call returns a new, empty state.
        return new StandardizerState();
	}

    @Override
    protected boolean activateProfile(final WizardProfile<StandardizerState> profile) {
    	
        if (profile instanceof StandardizerProfile) {
        	
        	StandardizerState lastUsedState = ((StandardizerProfile) 
        			getProfileSupport().getProfile("Last Used")).getState().clone();
        	final StandardizerState state = ((StandardizerProfile) profile).getState().clone();
        	
        	// Each of the four mode switches follows one pattern: Custom keeps the profile's own
        	// value, LastUsed copies the value from the "Last Used" state, and any other mode
        	// resets it.
        	switch (((StandardizerProfile) profile).getStandardizerConfigurationMode()) {
        	case Custom: 
        		
                break;
        	case LastUsed:
        		
        		state.setConfiguration(lastUsedState.getConfiguration());
        		break;
        	default:
        		
        		state.setConfiguration(null);
        		break;
        	}
        	
        	switch (((StandardizerProfile) profile).getErrorMode()) {
        	case Custom:
        		break;
        	case LastUsed:
        		
        		state.setIgnoringErrors(lastUsedState.isIgnoringErrors());
        		break;
        	default:
        		
        		state.setIgnoringErrors(false);
        		break;
        	}
        	
        	switch (((StandardizerProfile) profile).getInputFileMode()) {
            
        	case Custom: 
        		
            	break;
        	case LastUsed:
        		
        		state.setInputFiles(lastUsedState.getInputFiles());
        		break;
        	default:
        		
        		state.setInputFiles(new File[0]);
        		break;
        	}
        	
        	// For LastUsed both output file and format are copied; the reset case clears only the
        	// file and keeps the profile's format.
        	switch (((StandardizerProfile) profile).getOutputMode()) {
        	case Custom:
        		
        		break;
        	case LastUsed:
        		state.setOutputFile(lastUsedState.getOutputFile());
        		state.setOutputFormat(lastUsedState.getOutputFormat());
        		break;
        	default:
        		state.setOutputFile(null);
        		break;
        	}
        	
        	final boolean startup;
        	
        	// A null current stage means the wizard has not started yet, so the state is set right
        	// away; on a later reload the state is set on the event thread instead.
        	if (getFlowControl().getCurrentStage() == null) {
        		
        		startup = true;
        		((AbstractFlowControl) getFlowControl()).setState(state);
        	} else {
        		
        		startup = false;
        	}
        	
        	SwingUtilities.invokeLater(new Runnable() {
        		
                @Override
                public void run() {
                	
                	// Always returns the wizard to its first stage, the input stage, whichever
                	// stage was showing.
                	getFlowControl().setCurrentStage(getFlowControl().getFirstStage());
                	
                	// On a reload the new state must also be entered into the first stage; a veto
                	// is only logged, so the wizard stays on the first stage without having
                	// entered it.
                	if (!startup) {
	                    try {
	                    	
	                        ((AbstractFlowControl) getFlowControl()).setState(state); 
	                        getFlowControl().getCurrentStage().enterStage(state);
	                    } catch (final TransitionVetoException e) {
	
	                        Logger.getLogger(getClass().getName()).log(Level.WARNING,
	                                "Failed to enter first stage after profile reload.", e);
	                    }
                	}
                }
            });
        	
            // Returns true right away, before the posted task has run.
            return true;
        } 
        
        return false;
    }

    /**
     * Creates the progress stage once and connects it to the notifications panel.
     */
    public AbstractProgressStage<StandardizerState> getProgressStage() {
        
    	if (progressStage == null) {
	        
    		progressStage = new ProgressStage(this);
    		progressStage.addNotifiable(getNotificationsPanel());
        }
        
    	return progressStage;
    }
    
    @Override
    public boolean isLicensed() {
    	
    	for (final Item item : getConfigBuilderStage().getComponent().getItemList()) {
    		
    		if (item instanceof StandardizerActionWrapper && !((StandardizerActionWrapper) item).isLicensed()) {
    			
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public static void main(final String[] args) {
    	
        // Software information is set only if it is still unset, so any information already set is
        // kept.
        if (!LicenseHandler.getInstance().isSoftwareInformationSet()) {
            
        	LicenseHandler.getInstance().setSoftwareInformation("Beldetia",
        			"Standardizer GUI");
        }
        
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldetiaGuiLicenseEnvironment");
        OSXHelper.setMenuName("Standardizer");

        SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.Standardizer,
                StandardizerWizard.class.getResource("/com/beldetia/alchemist/" +
                        "standardizer/resources/standardizer.png"));
        // Same launch sequence as the editor: the wizard is built on a worker thread, the splash
        // is always removed, and shutdown lets that thread end after the task.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
			try {
				UIHelper.setLookAndFeel();
				final StandardizerWizard application = new StandardizerWizard();
				application.setVisible(true);
			}
			finally {
				MarvinSplashScreen.disposeSplash();
			}
		});
        service.shutdown();
    }
}
