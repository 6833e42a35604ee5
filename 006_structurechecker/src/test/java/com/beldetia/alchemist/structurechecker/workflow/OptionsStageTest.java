/*
 * Checks when OptionsStage counts as valid after enterStage loads a state, and what leaveStage
 * writes back into a state. The stage is built over a Persistence of an application class of its
 * own, and the @After step removes that class's preferences node.
 */
package com.beldetia.alchemist.structurechecker.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.persistence.Persistence;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class OptionsStageTest {

    /** An application of its own, so the report folder goes to a preferences node of its own. */
    public static class OptionsTestApplication extends Application {
    }

    /**
     * JUnit makes a new test instance for each test method, so each test starts with a fresh
     * stage.
     */
    private final OptionsStage stage = new OptionsStage(new Persistence(new OptionsTestApplication()));

    @After
    public void removePreferences() throws Exception {
        Preferences.userRoot().node(OptionsTestApplication.class.getName().replace('.', '/')).removeNode();
    }

    @Test
    public void reportFileMustDifferFromTheInputFiles() {
        final File input = new File("input.sdf");
        final StructureCheckerState state = new StructureCheckerState();
        state.setInputFiles(new File[] {input});
        state.setLogMode(OptionsStage.LogMode.File);
        // The report file is the very same File as the only input, which the stage must reject.
        state.setLogFile(input);
        stage.enterStage(state);
        assertFalse(stage.isValid());

        state.setLogFile(new File("report.csv"));
        // Entering the stage again reloads the changed state; validity is judged on what was last
        // entered.
        stage.enterStage(state);
        assertTrue(stage.isValid());
    }

    @Test
    public void reportFieldsNeedNamesAndDefaultToTheStandardOnes() {
        final StructureCheckerState state = new StructureCheckerState();
        state.setLogMode(OptionsStage.LogMode.Field);
        // A name made only of a space counts as missing, so the stage is invalid.
        state.setAppliedFixersFieldName(" ");
        stage.enterStage(state);
        assertFalse(stage.isValid());

        state.setAppliedFixersFieldName("Fixes");
        stage.enterStage(state);
        assertTrue(stage.isValid());
        // The original-results name was never set on any state here, yet it comes back as
        // "Problems Found", so the stage supplies that standard name for an unset field.
        final StructureCheckerState left = new StructureCheckerState();
        stage.leaveStage(left);
        assertEquals(OptionsStage.LogMode.Field, left.getLogMode());
        assertEquals("Problems Found", left.getOriginalResultsFieldName());
        assertEquals("Fixes", left.getAppliedFixersFieldName());
    }
}
