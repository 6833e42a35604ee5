/*
 * Checks that a StandardizerProfile survives being saved by one ProfileSupport and loaded by a
 * second one on a new Application. The profile holds a filled StandardizerState and three wizard
 * modes. profileSupport wires both supports the same way, so the load can only see what
 * saveProfiles stored. The finally block deletes the profile under NAME whatever the outcome.
 */
package com.beldetia.alchemist.standardizer;

import static org.junit.Assert.assertEquals;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.beldetia.alchemist.framework.features.profile.ProfileSupport;
import com.beldetia.alchemist.standardizer.workflow.StandardizerState;
import com.beldetia.alchemist.wizard.WizardProfile.Mode;

import java.io.File;

import org.junit.Test;

/**
 * Saves a profile with ProfileSupport and loads it in another application.
 */
public class StandardizerProfileTest {

    private static final String NAME = "StandardizerProfileTest";

    /**
     * Persistence is added to the new Application before the ProfileSupport, which is built
     * against that same application and then added as a feature too.
     */
    private static ProfileSupport profileSupport() {
        final Application application = new Application();
        application.addFeature(new Persistence(application));
        final ProfileSupport support = new ProfileSupport(application);
        application.addFeature(support);
        return support;
    }

    @Test
    public void profileSurvivesSaveAndLoad() {
        final StandardizerState state = new StandardizerState();
        state.setConfiguration("<StandardizerConfiguration><Action name=\"Aromatize\"/></StandardizerConfiguration>");
        state.setInputFiles(new File[] {new File("a.sdf").getAbsoluteFile(), new File("b.smi").getAbsoluteFile()});
        state.setOutputFile(new File("out.sdf").getAbsoluteFile());
        state.setOutputFormat("sdf");
        state.setIgnoringErrors(true);
        final StandardizerProfile profile = new StandardizerProfile(state, NAME);
        // The input and configuration modes differ (Custom, LastUsed), so a swap of the two on
        // save or load would fail the checks.
        profile.setInputFileMode(Mode.Custom);
        profile.setStandardizerConfigurationMode(Mode.LastUsed);
        profile.setErrorMode(Mode.Custom);
        final ProfileSupport support = profileSupport();
        support.addProfile(NAME, profile);
        support.saveProfiles();
        try {
            // A second, separately built ProfileSupport reads the profile, so it cannot come from
            // the memory of the first one.
            final StandardizerProfile loaded = profileSupport().getProfile(NAME);
            assertEquals(NAME, loaded.getName());
            // Whole-state comparison that relies on StandardizerState.equals covering the
            // configuration, files, format and error flag set above.
            assertEquals(state, loaded.getState());
            assertEquals(Mode.Custom, loaded.getInputFileMode());
            assertEquals(Mode.LastUsed, loaded.getStandardizerConfigurationMode());
            assertEquals(Mode.Custom, loaded.getErrorMode());
        } finally {
            // Runs even after a failed assertion, so the saved test profile does not stay behind
            // for later runs.
            support.deleteProfile(NAME);
        }
    }
}
