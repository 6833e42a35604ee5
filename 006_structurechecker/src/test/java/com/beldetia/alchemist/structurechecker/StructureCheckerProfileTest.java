/*
 * Checks that a structure checker profile survives a save and load through ProfileSupport: every
 * option of the state and both wizard modes must come back equal. One application instance saves
 * the profile, and a second instance of the same application class loads it. The @After step
 * removes the user preferences node named after that application class, so saved profiles do not
 * carry over into later runs.
 */
package com.beldetia.alchemist.structurechecker;

import static org.junit.Assert.assertEquals;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.profile.ProfileSupport;
import com.beldetia.alchemist.structurechecker.workflow.OptionsStage;
import com.beldetia.alchemist.structurechecker.workflow.OutputStage;
import com.beldetia.alchemist.structurechecker.workflow.StructureCheckerState;
import com.beldetia.alchemist.wizard.WizardProfile;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class StructureCheckerProfileTest {

    /** An application of its own, so the profiles go to a preferences node of their own. */
    public static class ProfileTestApplication extends Application {
    }

    @After
    public void removePreferences() throws Exception {
        // The node path is the class's binary name with dots turned into slashes. For this nested
        // class that is the package path followed by
        // "StructureCheckerProfileTest$ProfileTestApplication"; removeNode deletes that node and
        // everything below it.
        Preferences.userRoot().node(ProfileTestApplication.class.getName().replace('.', '/')).removeNode();
    }

    @Test
    public void profileWithStateSurvivesSaveAndLoad() {
        final StructureCheckerState state = new StructureCheckerState();
        state.setConfiguration("<checkers/>");
        state.setInputFiles(new File[] {new File("in1.sdf").getAbsoluteFile(), new File("in2.smi").getAbsoluteFile()});
        state.setCheckerMode(OptionsStage.CheckerMode.FixAndAsk);
        state.setLogMode(OptionsStage.LogMode.Field);
        state.setOriginalResultsFieldName("Found");
        state.setAppliedFixersFieldName("Fixed");
        state.setFinalResultsFieldName("Left");
        state.setOutputMode(OutputStage.OutputMode.Separated);
        state.setAcceptedFile(new File("ok.sdf").getAbsoluteFile());
        state.setAcceptedFormat("sdf");
        state.setDiscardedFile(new File("bad.mrv").getAbsoluteFile());
        state.setDiscardedFormat("mrv");
        state.setIgnoreErrors(true);
        // The name "mine" given here is also the key used to add the profile and to look it up
        // again, and loading must keep it.
        final StructureCheckerProfile profile = new StructureCheckerProfile(state, "mine");
        profile.setRunOptionsMode(WizardProfile.Mode.Custom);
        profile.setReportMode(WizardProfile.Mode.LastUsed);

        final Application application = new ProfileTestApplication();
        application.addFeature(new ProfileSupport(application));
        application.getFeature(ProfileSupport.class).addProfile("mine", profile);
        application.getFeature(ProfileSupport.class).saveProfiles();

        // A fresh application with its own ProfileSupport holds nothing in memory yet, so the
        // profile found next can only come from what saveProfiles stored.
        final Application restarted = new ProfileTestApplication();
        restarted.addFeature(new ProfileSupport(restarted));
        final StructureCheckerProfile loaded = restarted.getFeature(ProfileSupport.class).getProfile("mine");
        assertEquals("mine", loaded.getName());
        assertEquals(WizardProfile.Mode.Custom, loaded.getRunOptionsMode());
        assertEquals(WizardProfile.Mode.LastUsed, loaded.getReportMode());
        // Comparing whole states relies on StructureCheckerState equality covering each field set
        // above.
        assertEquals(state, loaded.getState());
    }
}
