package com.beldetia.alchemist.util.marvin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * A file chooser accessory that previews the molecules of the selected file. The file is released
 * when the chooser's dialog closes.
 */
public class MoleculeViewAccessory extends JPanel {

    private static final long serialVersionUID = 4982063121797540813L;

    private final MoleculeFileView fileView = new MoleculeFileView(2, 1);

    /**
     * Creates an accessory that follows the file selected in a chooser.
     *
     * @param chooser the chooser to follow
     */
    public MoleculeViewAccessory(final JFileChooser chooser) {
        super(new BorderLayout());
        fileView.setSelectionBackground(Color.WHITE);
        add(fileView.getComponent(), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder("Preview"));
        setPreferredSize(new Dimension(220, 300));
        chooser.addPropertyChangeListener(evt -> {
            if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
                final File file = (File) evt.getNewValue();
                // Only regular files are previewed; a directory or no selection clears the view.
                fileView.setFile(file != null && file.isFile() ? file : null);
            } else if ("JFileChooserDialogIsClosingProperty".equals(evt.getPropertyName())) {
                fileView.setFile(null);
            }
        });
    }
}
