package com.beldetia.alchemist.metabolizer;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.metabolism.BiotransformationInfo;
import beldetia.metabolism.Metabolizer;
import beldetia.metabolism.MetabolizerException;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.actionsupport.ActionProvider;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionConfigurer;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.appabout.AppAbout;
import com.beldetia.alchemist.framework.features.apphelp.AppHelp;
import com.beldetia.alchemist.framework.features.customizer.Customizer;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.beldetia.alchemist.util.OSXHelper;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.util.marvin.FileFilterFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The Metabolizer: the user draws a substrate and sees the metabolites that the biotransformation
 * library predicts from it. The document is the substrate with its metabolites; it is saved as a
 * structure file whose first record is the substrate.
 */
public class MetabolizerApplication extends Application {

    /**
     * The customizer configuration of the application.
     */
    public static final String DEFAULT_CUSTOMIZER_RESOURCE_PATH = "/com/beldetia/alchemist/metabolizer/resources/"
            + "metabolizer.properties";

    /**
     * Key for the path of the library chosen at last use. It is prefixed with the class name so it
     * does not share a name with other entries in the same persistence store.
     */
    private static final String LIBRARY_KEY = MetabolizerApplication.class.getName() + "/" + "biotransformationLibraryFilePath";

    private final Metabolizer metabolizer;
    /**
     * Zero rows lets the grid add as many rows as it needs, with three metabolites per row.
     */
    private final JPanel metabolitePanel = new JPanel(new GridLayout(0, 3, 5, 5));
    private final MoleculeViewComponent substrateView = new MoleculeViewComponent();
    /**
     * Filled on the first successful call of getDefaultBiotransformationLibraryInfo and kept from
     * then on.
     */
    private List<BiotransformationInfo> defaultLibraryInfo = null;
    private Molecule substrate = null;
    /**
     * Never null: it is empty for a new document, and after loading it is a view of the loaded
     * records after the first one.
     */
    private List<Molecule> metabolites = Collections.emptyList();
    private File documentFile = null;
    private String documentFormat = null;
    private boolean dirty = false;

    /**
     * Constructs the Metabolizer with the default customizer configuration, and the library stored
     * at the last use.
     *
     * @throws MetabolizerException if the default biotransformation library can not be read
     */
    public MetabolizerApplication() throws MetabolizerException {
        super();
        metabolizer = new Metabolizer();
        final Persistence persistence = new Persistence(this);
        addFeature(persistence);
        addFeature(new Customizer(this, MetabolizerApplication.class.getResourceAsStream(DEFAULT_CUSTOMIZER_RESOURCE_PATH)));
        final ActionSupport actionSupport = new ActionSupport(this, new ActionProvider[]{
                new DefaultActionProvider("/com/beldetia/alchemist/metabolizer/resources/metabolizer-actions.xml",
                        new DefaultActionConfigurer(this))});
        addFeature(actionSupport);
        final FileSupport fileSupport = new FileSupport(this);
        fileSupport.setFileChooser("open", new FileSupport.FileChooserBuilder()
                .addFileFilters(FileFilterFactory.createOpenFileFilters()).build());
        fileSupport.setFileChooser("save", new FileSupport.FileChooserBuilder()
                .addFileFilters(FileFilterFactory.createSaveFileFilters()).setDefaultFileFilter("mrv")
                .setDialogType(JFileChooser.SAVE_DIALOG).build());
        fileSupport.setFileChooser("library", new FileSupport.FileChooserBuilder()
                .addFileFilters(FileFilterFactory.createOpenFileFilters()).build());
        addFeature(fileSupport);
        addFeature(new AppHelp(this));
        addFeature(new AppAbout(this));

        // Restores the library chosen at last use. A path that can not be read, holds no reactions
        // or is refused by the metabolizer goes to failsafeFallback, so the constructor still
        // completes.
        final String libraryPath = persistence.get(LIBRARY_KEY);
        if (libraryPath != null) {
            final File file = new File(libraryPath);
            try (InputStream input = new FileInputStream(file)) {
                final List<RxnMolecule> library = LibraryHelper.readLibrary(input);
                // An empty library is turned into an IOException so that it takes the same
                // fallback path as an unreadable file.
                if (library.isEmpty()) {
                    throw new IOException("No reactions in " + libraryPath);
                }
                metabolizer.setReactions(library);
            } catch (IOException | IllegalArgumentException | MetabolizerException e) {
                LibraryHelper.failsafeFallback(metabolizer, this, file, e);
            }
        }

        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(createMenu("File", actionSupport, "new", "open", "save", "saveas", null, "exit"));
        menuBar.add(createMenu("Library", actionSupport, "library"));
        menuBar.add(createMenu("Help", actionSupport, "help", "about"));
        setExitAction(actionSupport.getAction("exit"));

        // Components are set up on the event dispatch thread, since the constructor can run on
        // another thread (the test builds the application outside it).
        SwingUtilities.invokeLater(() -> {
            setMenuBar(menuBar);
            substrateView.setPreferredSize(new Dimension(300, 220));
            substrateView.setBorder(BorderFactory.createTitledBorder("Substrate"));
            final JPanel panel = (JPanel) getContentPane();
            panel.setLayout(new BorderLayout(5, 5));
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            panel.add(substrateView, BorderLayout.NORTH);
            final JPanel scrollContent = new JPanel(new BorderLayout());
            scrollContent.add(metabolitePanel, BorderLayout.NORTH);
            final JScrollPane scrollPane = new JScrollPane(scrollContent);
            scrollPane.setBorder(BorderFactory.createTitledBorder("Metabolites"));
            panel.add(scrollPane, BorderLayout.CENTER);
            panel.revalidate();
        });
    }

    /**
     * A null id adds a separator. An id with no action is skipped, so a menu can list actions that
     * the action configuration does not define. Each item gets its action id as its component
     * name.
     */
    private static JMenu createMenu(final String name, final ActionSupport actionSupport, final String... actionIds) {
        final JMenu menu = new JMenu(name);
        for (final String actionId : actionIds) {
            if (actionId == null) {
                menu.addSeparator();
            } else if (actionSupport.getAction(actionId) != null) {
                menu.add(actionSupport.getAction(actionId)).setName(actionId);
            }
        }
        return menu;
    }

    /**
     * Returns the substrate of the document.
     *
     * @return the substrate, or null for a new document
     */
    public Molecule getSubstrate() {
        return substrate;
    }

    /**
     * Sets the substrate of the document and predicts its metabolites.
     *
     * @param molecule the new substrate
     */
    public void setSubstrate(final Molecule molecule) {
        substrate = molecule;
        // Metabolites are predicted at once on the calling thread.
        metabolites = molecule == null ? Collections.<Molecule>emptyList() : metabolizer.metabolize(molecule);
        // Only a non-null substrate leaves something unsaved, so clearing the substrate also
        // clears the dirty flag.
        dirty = molecule != null;
        updateView();
    }

    /**
     * Starts a new, empty document.
     */
    public void newDocument() {
        setSubstrate(null);
        documentFile = null;
        documentFormat = null;
        dirty = false;
    }

    /**
     * Returns whether the document has changes that are not saved.
     *
     * @return true if the document is not saved
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns the file the document was last saved to or loaded from.
     *
     * @return the file, or null
     */
    public File getDocumentFile() {
        return documentFile;
    }

    /**
     * Returns the format of the document file.
     *
     * @return the format, or null
     */
    public String getDocumentFormat() {
        return documentFormat;
    }

    /**
     * Saves the metabolism: the substrate first, then each metabolite with the name of its
     * biotransformation.
     *
     * @param file the file to write
     * @param format the structure format
     * @throws IOException if the format is unknown (the file is then left untouched) or the file can not be written
     */
    public void saveMetabolism(final File file, final String format) throws IOException {
        // The export is written to memory first. An unknown format then fails before the file is
        // opened, and the exporter is closed before anything reaches the file.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (MolExporter exporter = new MolExporter(buffer, format)) {
            // A null substrate is written as an empty molecule, so the first record always holds
            // the substrate and loadMetabolism can read the file back.
            exporter.write(substrate == null ? new Molecule() : substrate);
            for (final Molecule metabolite : metabolites) {
                exporter.write(metabolite);
            }
        }
        try (OutputStream output = new FileOutputStream(file)) {
            buffer.writeTo(output);
        }
        // The document state changes only after the write succeeds; a failed write keeps the
        // previous file, format and dirty flag.
        documentFile = file;
        documentFormat = format;
        dirty = false;
    }

    /**
     * Loads a metabolism saved by {@link #saveMetabolism(File, String)}.
     *
     * @param file the file to read
     * @throws IOException if the file can not be read or holds no substrate
     */
    public void loadMetabolism(final File file) throws IOException {
        final List<Molecule> records = new ArrayList<Molecule>();
        try (MolImporter importer = new MolImporter(file, null)) {
            Molecule molecule;
            while ((molecule = importer.read()) != null) {
                // The biotransformation stored with each metabolite becomes its name again;
                // updateView uses that name as the title of the metabolite's view.
                final Object name = molecule.getPropertyObject(Metabolizer.BIOTRANSFORMATION);
                if (name != null) {
                    molecule.setName(name.toString());
                }
                records.add(molecule);
            }
        }
        // An empty file throws here, before any field is assigned, so the current document stays
        // as it was.
        if (records.isEmpty()) {
            throw new MolFormatException("No substrate in " + file);
        }
        substrate = records.get(0);
        metabolites = records.subList(1, records.size());
        documentFile = file;
        // The format comes from the extension; "run.sdf" gives "sdf". A name with no dot, or whose
        // only dot is the first character, falls back to "mrv".
        documentFormat = file.getName().lastIndexOf('.') > 0
                ? file.getName().substring(file.getName().lastIndexOf('.') + 1) : "mrv";
        dirty = false;
        updateView();
    }

    /**
     * Returns the descriptions of the biotransformations in use.
     *
     * @return the library in use
     */
    public List<BiotransformationInfo> getBiotransformationLibraryInfo() {
        return createInfo(metabolizer.getReactions());
    }

    /**
     * Returns the descriptions of the default biotransformation library.
     *
     * @return the default library
     */
    public List<BiotransformationInfo> getDefaultBiotransformationLibraryInfo() {
        // The default library is read once with a separate Metabolizer, whatever library is in
        // use. A failure is not cached, so the next call tries again.
        if (defaultLibraryInfo == null) {
            try {
                defaultLibraryInfo = createInfo(new Metabolizer().getReactions());
            } catch (MetabolizerException e) {
                Logger.getLogger(MetabolizerApplication.class.getName()).log(Level.SEVERE, "Failed to load default library.", e);
                return Collections.emptyList();
            }
        }
        return defaultLibraryInfo;
    }

    /**
     * Sets the biotransformation library and predicts the metabolites of the substrate again.
     *
     * @param library the reactions, or null for the default library
     */
    public void setBiotransformationLibrary(final List<RxnMolecule> library) {
        try {
            // Null selects the default library. A refused library goes to failsafeFallback with
            // the stored path; String.valueOf gives the text "null" when no path is stored.
            metabolizer.setReactions(library);
        } catch (MetabolizerException e) {
            LibraryHelper.failsafeFallback(metabolizer, this, new File(String.valueOf(
                    getFeature(Persistence.class).get(LIBRARY_KEY))), e);
        }
        // Metabolites are predicted again only when there is a substrate; the dirty flag is left
        // unchanged.
        if (substrate != null) {
            metabolites = metabolizer.metabolize(substrate);
            updateView();
        }
    }

    /**
     * Reactions that BiotransformationInfo can not describe are logged and left out, so the result
     * can be shorter than the input.
     */
    private static List<BiotransformationInfo> createInfo(final List<RxnMolecule> reactions) {
        final List<BiotransformationInfo> list = new ArrayList<BiotransformationInfo>(reactions.size());
        for (final RxnMolecule reaction : reactions) {
            try {
                list.add(BiotransformationInfo.create(reaction));
            } catch (MolFormatException e) {
                Logger.getLogger(MetabolizerApplication.class.getName()).log(Level.WARNING, "Invalid reaction", e);
            }
        }
        return list;
    }

    private void updateView() {
        // The fields are copied before invokeLater, so the view shows the state at the time of
        // this call even if the fields change before the task runs.
        final Molecule shown = substrate;
        final List<Molecule> shownMetabolites = metabolites;
        SwingUtilities.invokeLater(() -> {
            // An empty molecule clears the view when there is no substrate.
            substrateView.setMolecule(shown == null ? new Molecule() : shown);
            metabolitePanel.removeAll();
            for (final Molecule metabolite : shownMetabolites) {
                final MoleculeViewComponent view = new MoleculeViewComponent();
                view.setMolecule(metabolite);
                view.setPreferredSize(new Dimension(200, 180));
                view.setBorder(BorderFactory.createTitledBorder(metabolite.getName()));
                metabolitePanel.add(view);
            }
            // Revalidate and repaint are needed after removeAll and add, so the grid lays itself
            // out again and redraws.
            metabolitePanel.revalidate();
            metabolitePanel.repaint();
        });
    }

    /**
     * Starts the Metabolizer.
     *
     * @param args not used
     */
    public static void main(final String[] args) {
        // License details are set before any window is created.
        LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Metabolizer GUI");
        LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldetiaGuiLicenseEnvironment");
        OSXHelper.setMenuName("Metabolizer");
        // The look and feel is set on the event thread before the frame is built, so its
        // components use it. If construction fails, the error is logged and no window is shown.
        SwingUtilities.invokeLater(() -> {
            UIHelper.setLookAndFeel();
            try {
                new MetabolizerApplication().setVisible(true);
            } catch (MetabolizerException e) {
                Logger.getLogger(MetabolizerApplication.class.getName()).log(Level.SEVERE, "Failed to start", e);
            }
        });
    }
}
