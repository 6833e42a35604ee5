/*
 * Runs a standalone Swing window for editing a single standardizer configuration. The constructor
 * assembles the application's features: a customizer, action support built from two XML action
 * definitions, an about box, file support and config builder support. It registers one
 * factory-built panel under a fixed key and adds file buttons and a reset button to it, then fills
 * the content pane on the Swing event thread. main sets up licensing and a splash screen, builds
 * and shows the window on a background thread, and removes the splash screen afterwards.
 */
package com.beldetia.alchemist.standardizer;

import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.util.SplashScreenUtils;

import com.beldetia.alchemist.configbuilder.actions.ConfigBuilderActionConfigurer;
import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.application.Feature;
import com.beldetia.alchemist.framework.features.actionsupport.ActionProvider;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionConfigurer;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.appabout.AppAbout;
import com.beldetia.alchemist.framework.features.customizer.Customizer;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.util.OSXHelper;
import com.beldetia.alchemist.util.UIHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * StandardizerEditor is the standalone GUI for editing standardization
 * configurations. Based on the superclass, the GUI is built based on the 
 * {@link com.beldetia.alchemist.framework.application.Feature}s. The default
 * customizer's configuration is located in {@link #DEFAULT_CUSTOMIZER_RESOURCE_PATH}.
 * The main panel is a{@link com.beldetia.alchemist.configbuilder.ui.ConfigBuilderPanel}.
 */
public class StandardizerEditor extends Application {

    /**
     * Key shared by the panel registration, the file support panel, the accessory lookup and
     * ConfigBuilderActionConfigurer; all of them must use the same value to reach the same panel.
     */
    private static final String DEFAULT = Stage.class.getName();

    public static final String DEFAULT_CUSTOMIZER_RESOURCE_PATH = "/com/beldetia/alchemist/standardizer/resources/" +
            "standardizereditor.properties";

    /**
     * Constructs a StandardizerEditor with the default customizer configuration.
     */
    public StandardizerEditor() {

        // Class.getResourceAsStream returns null when the properties resource is not on the
        // classpath.
        this(StandardizerEditor.class.getResourceAsStream(DEFAULT_CUSTOMIZER_RESOURCE_PATH));
    }

    public StandardizerEditor(final InputStream customizerInputStream) {

        super();
        final Feature customizer = new Customizer(this, customizerInputStream);

        // The first provider holds editor-specific actions such as exit and reset; the second
        // holds the shared config builder actions, bound to the DEFAULT panel key.
        final ActionSupport actionSupport = new ActionSupport(this,
                new ActionProvider[]{
                        new DefaultActionProvider("/com/beldetia/alchemist/standardizer/resources/standardizereditor-actions.xml",
                                new DefaultActionConfigurer(this)),
                        new DefaultActionProvider("/com/beldetia/alchemist/wizard/configbuilder-actions.xml",
                                new ConfigBuilderActionConfigurer(this, DEFAULT))});

        final ConfigBuilderSupport configBuilderSupport = new ConfigBuilderSupport(this);
        // The panel must be registered under DEFAULT before the addFileSupportPanel and
        // get(DEFAULT) calls below.
        configBuilderSupport.put(DEFAULT,
                ConfigurationBuilderPanelFactory.createStandardizerPanel());

        addFeature(customizer);
        addFeature(actionSupport);
        addFeature(new AppAbout(this));
        addFeature(new FileSupport(this));
        addFeature(configBuilderSupport);

        // The action ids of the four file buttons shown on the panel; they must match ids defined
        // by the action providers.
        configBuilderSupport.addFileSupportPanel(DEFAULT, new String[] {
                "openconfiguration",
                "saveconfiguration",
                "openurlconfiguration",
                "copyconfiguration"});

        CellConstraints cc = new CellConstraints();
        // One growing column; row one holds the reset button, a 2dlu gap follows, and the third
        // row takes leftover space.
        JPanel accPanel = new JPanel(new FormLayout("fill:pref:grow", "pref,2dlu,fill:min:grow"));
        accPanel.add(new JButton(actionSupport.getAction("resetconfiguration")), cc.xy(1, 1));
        configBuilderSupport.get(DEFAULT).setCenterAccessory(accPanel);

        // Ties window closing to the "exit" action from the action definitions.
        setExitAction(actionSupport.getAction("exit"));

        // Content pane changes are posted to the event thread because main runs this constructor
        // on an executor thread.
        SwingUtilities.invokeLater(() -> {
			JPanel panel = (JPanel) getContentPane();
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panel.add(configBuilderSupport.get(DEFAULT), BorderLayout.CENTER);
			panel.revalidate();
		});
    }

    public ConfigBuilderPanel getPanel() {
    	
    	// Returns the same panel that was registered under DEFAULT in the constructor.
    	return getFeature(ConfigBuilderSupport.class).get(DEFAULT);
    }

    public static void main(final String[] args) {

        // Software and license information is set before the window is constructed.
        LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Standardizer Editor GUI");
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldetiaGuiLicenseEnvironment");

        OSXHelper.setMenuName("Standardizer Editor");

        SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.Standardizer,
                StandardizerEditor.class.getResource("/com/beldetia/alchemist/" +
                "standardizer/resources/standardizer.png"));
        // The window is built off the main thread while the splash is visible; the finally block
        // removes the splash even if the look-and-feel call or construction throws.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
			try {
				UIHelper.setLookAndFeel();
				final StandardizerEditor application = new StandardizerEditor();
				application.setVisible(true);
			}
			finally {
				MarvinSplashScreen.disposeSplash();
			}
		});
        // shutdown does not cancel the submitted task; it lets the worker thread end once the task
        // finishes.
        service.shutdown();
    }
}
