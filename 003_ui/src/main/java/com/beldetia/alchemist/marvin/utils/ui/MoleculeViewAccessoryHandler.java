/*
 * Supplies file chooser accessories that preview a file through a MoleculeFileView, mapping each
 * returned component to its view so later update and dispose calls, which receive only the
 * component, can reach the view.
 */
package com.beldetia.alchemist.marvin.utils.ui;

import com.beldetia.alchemist.components.FileChooserPanel;
import com.beldetia.alchemist.util.marvin.MoleculeFileView;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class MoleculeViewAccessoryHandler extends FileChooserPanel.AccessoryHandler {

    private final Map<JComponent, MoleculeFileView> accessoryMap =
            new HashMap<JComponent, MoleculeFileView>();

    @Override
    protected void updateAccessory(JComponent accessory, int index, File file) {
        // Components not created by this handler are ignored.
        if (accessoryMap.containsKey(accessory)) {
            accessoryMap.get(accessory).setFile(file);
        }
    }

    @Override
    protected void disposeAccessory(JComponent accessory) {
        if (accessoryMap.containsKey(accessory)) {
            // remove returns the view, so it is closed and forgotten in one step; disposing the
            // same component twice does nothing.
            accessoryMap.remove(accessory).close();
        }
    }

    @Override
    protected JComponent createAccessory(int index, File file) {
        MoleculeFileView fileView = new MoleculeFileView(1, 3);
        fileView.setFile(file);
        fileView.getComponent().setName("moleculefileviewaccessory");
        fileView.setSelectionBackground(Color.WHITE);
        // Keyed by the exact component returned below, since later calls look the view up by that
        // instance.
        accessoryMap.put(fileView.getComponent(), fileView);
        return fileView.getComponent();
    }

}
