/*
 * Clears all items of the configuration panel.
 */
package com.beldetia.alchemist.configbuilder.actions;

import java.awt.event.ActionEvent;

/**
 * Empties the configuration of the panel.
 */
public class ResetConfigurationAction extends ConfigBuilderAction {
    private static final long serialVersionUID = 5069713244378061453L;

    @Override
    public void actionPerformed(ActionEvent e) {
        getConfigBuilderPanel().clear();
    }
}
