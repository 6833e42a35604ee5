/*
 * Checks that ProfileSupport stores @Profile beans in preferences and restores them, including a
 * nested @Profile bean, when a new application installs the feature again. The default profile
 * name is restored along with the profiles. A nested value set to null stays null after the next
 * save and reload. The root preferences node is removed after each test.
 */
package com.beldetia.alchemist.framework.features.profile;

import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.features.persistence.Persistence;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProfileSupportTest {

    /** A profile bean with a nested profile state. */
    @Profile
    public static class Bean {
        private String name;
        private int count;
        private State state;

        public String getName() { return name; }
        public void setName(final String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(final int count) { this.count = count; }
        public State getState() { return state; }
        public void setState(final State state) { this.state = state; }
    }

    /** The nested profile. */
    @Profile
    public static class State {
        private File[] files;

        public File[] getFiles() { return files; }
        public void setFiles(final File[] files) { this.files = files; }
    }

    /** Each call gives an application of the same class, so of the same test-only root key. */
    private static Application application() {
        return new Application() { };
    }

    /** Installs profile support into a fresh application, which loads the stored profiles. */
    private static ProfileSupport install() {
        final Application application = application();
        final ProfileSupport support = new ProfileSupport(application);
        // Adding the feature is what loads the stored profiles.
        application.addFeature(support);
        return support;
    }

    @After
    public void deleteRootKey() throws Exception {
        // Drops every stored profile after each test so runs do not share state.
        Preferences.userRoot().node(new Persistence(application()).getRootKey()).removeNode();
    }

    @Test
    public void profileWithNestedStateAndDefaultNameSurviveReload() {
        final Bean bean = new Bean();
        bean.setName("Mine");
        bean.setCount(3);
        bean.setState(new State());
        // A relative file name; after reload it is expected back as an absolute file.
        bean.getState().setFiles(new File[]{new File("a.sdf")});
        final ProfileSupport support = install();
        support.addProfile("Mine", bean);
        support.setDefaultProfileName("Mine");
        // Nothing reaches the store until saveProfiles is called.
        support.saveProfiles();

        // A second install reads the profiles that the first one saved.
        final ProfileSupport reloaded = install();
        final Bean loaded = reloaded.getProfile("Mine");
        assertEquals("Mine", loaded.getName());
        assertEquals(3, loaded.getCount());
        assertArrayEquals(new File[]{new File("a.sdf").getAbsoluteFile()}, loaded.getState().getFiles());
        assertEquals("Mine", reloaded.getDefaultProfileName());
        // Exactly one profile is stored, so saving did not also save the nested state as a profile
        // of its own.
        assertEquals(1, reloaded.getProfiles().size());

        // A nested state cleared to null must not be restored from the earlier save.
        loaded.setState(null);
        reloaded.saveProfiles();
        assertNull(install().<Bean>getProfile("Mine").getState());
    }
}
