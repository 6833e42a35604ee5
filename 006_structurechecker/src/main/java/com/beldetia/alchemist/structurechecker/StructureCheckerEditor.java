/*
 * Desktop application that shows a single checker-configuration editor. The constructor loads
 * customizer properties, registers two action providers and five features, and stores a
 * configuration builder panel under the key DEFAULT. It then uses the same key to add file buttons
 * and a reset button to that panel. main sets the license details and the splash screen, and
 * builds the window on a worker thread. The panel is placed into the content pane later, on the
 * event dispatch thread.
 */
package com.beldetia.alchemist.structurechecker;

import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.splash.MarvinSplashScreen;
import beldetia.util.SplashScreenUtils;

import com.beldetia.alchemist.configbuilder.actions.ConfigBuilderActionConfigurer;
import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.framework.application.Application;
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
 * UI for Structure Checker Configuration Editor.
 */
public class StructureCheckerEditor extends Application {
    /**
     * Key that registers the editor's only configuration builder panel; the
     * ConfigBuilderActionConfigurer and each later lookup get the same key, so they all act on
     * that one panel.
     */
    private static final String DEFAULT = Stage.class.getName();
    
    /** Path of default customizer resource: {@value #DEFAULT_CUSTOMIZER_RESOURCE_PATH}*/
    public static final String DEFAULT_CUSTOMIZER_RESOURCE_PATH = "/com/beldetia/alchemist/structurechecker/resources/structurecheckereditor.properties";
    
    /**
     * <p>Constructor for StructureCheckerEditor.</p>
     */
    public StructureCheckerEditor() {
        // Reads the default customizer properties from the classpath resource named above.
        this(StructureCheckerEditor.class.getResourceAsStream(DEFAULT_CUSTOMIZER_RESOURCE_PATH));
    }
    
    /**
     * <p>Constructor for StructureCheckerEditor.</p>
     *
     * @param customizerInputStream a {@link java.io.InputStream} object.
     */
    public StructureCheckerEditor(InputStream customizerInputStream) {
        CellConstraints cc = new CellConstraints();
        
        Customizer customizer = new Customizer(this, customizerInputStream);
        ActionSupport actionSupport = new ActionSupport(this, new ActionProvider[] {
            new DefaultActionProvider("/com/beldetia/alchemist/structurechecker/resources/structurecheckereditor-actions.xml", new DefaultActionConfigurer(this)),
            new DefaultActionProvider("/com/beldetia/alchemist/wizard/configbuilder-actions.xml", new ConfigBuilderActionConfigurer(this, DEFAULT))
        });
        ConfigBuilderSupport configBuilderSupport = new ConfigBuilderSupport(this);
        // The panel must be stored under DEFAULT before the file support panel is added and before
        // the later get(DEFAULT) calls, which look it up by this key.
        configBuilderSupport.put(DEFAULT, ConfigurationBuilderPanelFactory.createConfigBuilderPanel());
        
        addFeature(customizer);
        addFeature(actionSupport);
        addFeature(new AppAbout(this));
        addFeature(new FileSupport(this));
        addFeature(configBuilderSupport);
        
        // These names are actions defined by the two providers registered above; they become the
        // panel's open, save, open-from-URL and copy buttons.
        configBuilderSupport.addFileSupportPanel(DEFAULT, new String[]{"openconfiguration", "saveconfiguration", "openurlconfiguration", "copyconfiguration"});
        // One column that grows to fill the width; rows are a preferred-height row, a
        // 2-dialog-unit gap and a growing row, and the reset button goes in row 1.
        JPanel accPanel = new JPanel(new FormLayout("fill:pref:grow", "pref,2dlu,fill:min:grow"));
        accPanel.add(new JButton(actionSupport.getAction("resetconfiguration")), cc.xy(1, 1));
        configBuilderSupport.get(DEFAULT).setCenterAccessory(accPanel);
        // The exit action comes from the editor's action resource.
        setExitAction(actionSupport.getAction("exit"));
        
        // Content-pane changes are queued on the event dispatch thread because main runs this
        // constructor on an executor thread.
        SwingUtilities.invokeLater(() -> {
            JPanel panel = (JPanel) getContentPane();
            panel.setLayout(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            panel.add(configBuilderSupport.get(DEFAULT), BorderLayout.CENTER);
            panel.revalidate();
        });
    }
    
    /**
     * <p>main.</p>
     *
     * @param args an array of {@link java.lang.String} objects.
     */
    public static void main(String[] args) {
        // License details are set before the splash screen appears and before any UI is built.
        LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Structure Checker Editor GUI");
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldetiaGuiLicenseEnvironment");
        OSXHelper.setMenuName("Structure Checker Editor");
        SplashScreenUtils.showSplashScreen(SplashScreenUtils.Product.Structure_Checker, StructureCheckerEditor.class.getResource("/com/beldetia/alchemist/structurechecker/resources/structure_checker.png"));
        
        // A single worker thread builds the window off the main thread; shutdown lets that thread
        // end once its one task finishes.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> {
            try {
                UIHelper.setLookAndFeel();
                StructureCheckerEditor application = new StructureCheckerEditor();
                application.setVisible(true);
            } finally {
                // The splash is closed in finally, so it is also closed if the look-and-feel setup
                // or the constructor throws.
                MarvinSplashScreen.disposeSplash();
            }
        });
        service.shutdown();
    }
}
