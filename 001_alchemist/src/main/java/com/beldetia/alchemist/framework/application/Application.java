package com.beldetia.alchemist.framework.application;

import com.beldetia.alchemist.components.WaitPanel;
import com.beldetia.alchemist.util.OSXHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Application container. Provides a basic set of GUI elements and extension hooks
 * in the form of {@link Feature}s.
 *
 * <h1>Fundamental concepts.</h1>
 * A very basic application is defined by an instance of the
 * {@link Application} class. In order to add features and capabilities to the
 * application, new {@link Feature}s can be attached to the application object.
 * Feature classes encapsulate the implementation of a specific feature.
 *
 * At most one instance of each feature class can be installed into the
 * application at a time. Installation and removal of features always run on the
 * Event Dispatch Thread.
 *
 * A feature should remove its UI elements from the application if the feature is
 * uninstalled from the application.
 *
 * <h1>Managing feature-related informations</h1>
 *
 * Features can register their data as key-value pairs through the
 * {@linkplain #setProperty(String, Object) properties} of the application, and
 * can share texts through its {@linkplain #putMessage(String, String) messages}.
 *
 */
public class Application {

    private static final String CONTENT_VIEW = "content";
    private static final String DISABLED_VIEW = "disabled";
    private JFrame applicationFrame = null;
    private final PropertyChangeSupport propertyChangeSupport;
    private Container contentPane = null;
    private Container popupPane = null;
    private WaitPanel disabledPane = null;
    private boolean enabled = true;
    private Container northPane = null;
    private Container southPane = null;
    protected Container northDock = null;
    protected Container southDock = null;
    protected Container eastDock = null;
    protected Container westDock = null;
    private Container dockPane = null;
    private Container statusBar = null;
    private final Map<Class<? extends Feature>, Feature> features = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private Logger logger = null;
    private int prefWidth = -1;
    private int prefHeight = -1;
    private Action exitAction = null;
    private JMenuBar menuBar = null;

    /**
     * Constructor of the Application class. Initializes the PropertyChangeSupport object
     * to deliver property change events on the Event Dispatch Thread.
     */
    public Application() {
        // The second argument makes property change events get delivered on the Event Dispatch
        // Thread, whichever thread fires them.
        propertyChangeSupport = new SwingPropertyChangeSupport(this, true);
    }

    /**
     * Returns the main frame of the application, creating it on first use. Note that
     * the frame can only be created on the Event Dispatch Thread, therefore this method
     * may launch a blocking call if invoked by other threads.
     *
     * @return the JFrame serving as the main window of the application.
     */
    public JFrame getApplicationFrame() {
        if (applicationFrame == null) {
            // Frame creation runs once, on the Event Dispatch Thread. Callers on other threads
            // block until it finishes. If that wait is interrupted or the task throws, only a
            // warning is logged and null may be returned.
            final Runnable initTask = () -> {
                applicationFrame = new JFrame();
                applicationFrame.setName("applicationframe");
                final CardLayout layout = new CardLayout();
                // This close operation is overwritten further down once the exit action is known.
                // It applies only while the frame is being built.
                applicationFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                // The size has to be set before setLocationRelativeTo, because centring uses the
                // current frame size.
                applyPreferredFrameSize();
                applicationFrame.setLocationRelativeTo(null);
                applicationFrame.getContentPane().setLayout(layout);
                // The content pane uses a CardLayout holding the disabled overlay and the docked
                // content. setEnabled switches between them by these view names.
                applicationFrame.getContentPane().add(getDisabledPane(), DISABLED_VIEW);
                applicationFrame.getContentPane().add(getDockPane(), CONTENT_VIEW);
                // getApplicationFrame() returns the field already assigned above, so this does not
                // recurse into creation again.
                layout.show(getApplicationFrame().getContentPane(), CONTENT_VIEW);
                // With an exit action, closing the window is left entirely to that action through
                // the listener below. Without one, the frame is just disposed.
                applicationFrame.setDefaultCloseOperation(exitAction == null ? JFrame.DISPOSE_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE);
                applicationFrame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(final WindowEvent e) {
                        if (exitAction != null) {
                            exitAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
                        }
                    }
                });
            };
            if (SwingUtilities.isEventDispatchThread()) {
                initTask.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(initTask);
                } catch (final InterruptedException | InvocationTargetException e) {
                    getLogger().log(Level.WARNING, "UI initialization in EDT failed.", e);
                }
            }
        }
        return applicationFrame;
    }

    /**
     * Returns the PropertyChangeSupport of the Application.
     *
     * @return the PropertyChangeSupport object.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Puts a message into the component's message pool.
     *
     * @param key Key of the message.
     * @param value Value of the message.
     */
    public void putMessage(final String key, final String value) {
        messages.put(key, value);
    }

    /**
     * Returns the message stored under the given key.
     *
     * @param key Key of the message.
     * @return String value corresponding to the provided key or {@code null} if
     * no such message exists.
     */
    public String getMessage(final String key) {
        return messages.get(key);
    }

    /**
     * Returns the message stored under the given key. If that is not available,
     * then it returns the specified default string.
     *
     * @param key Key of the message.
     * @param defaultValue String to be used as the default value for the given key.
     * @return String value corresponding to the provided key, or the provided default
     * value, if no such message exists.
     */
    public String getMessage(final String key, final String defaultValue) {
        if (messages.containsKey(key)) {
            return messages.get(key);
        }
        return defaultValue;
    }

    /**
     * Returns the disabled panel that contains the {@link #getPopupPane()} component.
     * Note that this component must only be created on the Event Dispatch Thread.
     *
     * @return WaitPanel object that is used for disabling the application frame.
     */
    protected WaitPanel getDisabledPane() {
        if (disabledPane == null) {
            // The overlay paints the docked content as its background, washed with white at 75%
            // alpha. Popups go in its centre.
            disabledPane = new WaitPanel(false, false);
            disabledPane.setLayout(new BorderLayout());
            disabledPane.add(getPopupPane(), BorderLayout.CENTER);
            disabledPane.setBackgroundComponent(getDockPane());
            disabledPane.setBackgroundColor(new Color(1.0f, 1.0f, 1.0f, 0.75f));
        }
        return disabledPane;
    }

    /**
     * Sets the {@code Action} of the application responsible for the 
     * closing of the application's main window. This allows for shared functionality
     * between e.g. a menu item and the frame's titlebar close button.
     *
     * @param action Action to be set as "Exit" action.
     */
    protected void setExitAction(final Action action) {
        exitAction = action;
        // The quit handler is updated even when the action is null, so clearing the exit action
        // also reaches it. The close operation of an existing frame is kept consistent with the
        // new action.
        OSXHelper.setQuitHandler(exitAction);
        if (applicationFrame != null) {
            applicationFrame.setDefaultCloseOperation(exitAction == null ? JFrame.DISPOSE_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE);
        }
    }

    /**
     * Obtains a container for popup type dialogs, notifications, etc.  This
     * Container can be used for placing popup large components, such as tooltips. This
     * pane is transparent by default, but it may be turned opaque for effects.
     *
     * @return Container object to be used to house popup type dialogs.
     */
    public Container getPopupPane() {
        if (popupPane == null) {
            // A null layout means components added here must be positioned and sized explicitly.
            popupPane = new JPanel(null);
            ((JPanel) popupPane).setOpaque(false);
        }
        return popupPane;
    }

    /**
     * Obtains the content Container of this application. The content Container is initialized
     * on first use, if it has not already been created earlier.
     *
     * @return Container of the content pane.
     */
    public Container getContentPane() {
        if (contentPane == null) {
            contentPane = new JPanel();
        }
        return contentPane;
    }

    /**
     * Obtains a docking Container that is used for placing UI components related to this
     * application. Components such as StatusBars, Toolbars, tabs and side panels are
     * all located in the dock pane.
     *
     * @return Container that functions as the docking pane for components of
     *         this application.
     */
    protected Container getDockPane() {
        if (dockPane == null) {
            dockPane = new JPanel(new BorderLayout());
            dockPane.add(getContentPane(), BorderLayout.CENTER);
            dockPane.add(getNorthPane(), BorderLayout.NORTH);
            dockPane.add(getSouthPane(), BorderLayout.SOUTH);
            dockPane.add(getEastDock(), BorderLayout.EAST);
            dockPane.add(getWestDock(), BorderLayout.WEST);
        }
        return dockPane;
    }

    /**
     * Obtains the north pane; the pane located at the top of the dock pane.
     *
     * @return Container object located at the top of the application frame.
     */
    protected Container getNorthPane() {
        if (northPane == null) {
            northPane = new JPanel(new BorderLayout());
            northPane.add(getNorthDock(), BorderLayout.SOUTH);
        }
        return northPane;
    }

    /**
     * Obtains the south pane; the pane located at the bottom of the dock pane.
     *
     * @return the Container serving as the south pane of this application.
     */
    protected Container getSouthPane() {
        if (southPane == null) {
            southPane = new JPanel(new BorderLayout());
            southPane.add(getSouthDock(), BorderLayout.NORTH);
        }
        return southPane;
    }

    /**
     * Applies the preferred size to the application frame. Unset or oversized
     * dimensions fall back to three quarters of the available screen size.
     */
    protected void applyPreferredFrameSize() {
        // Example on a 1920x1040 usable area with unset sizes: the frame becomes 1440x780. Any
        // value over the screen size also falls back, and the fallback is stored back into the
        // preferred fields.
        final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (prefWidth == -1 || prefWidth > screen.getWidth()) {
            prefWidth = (int) (screen.getWidth() * 0.75);
        }
        if (prefHeight == -1 || prefHeight > screen.getHeight()) {
            prefHeight = (int) (screen.getHeight() * 0.75);
        }
        applicationFrame.setSize(prefWidth, prefHeight);
    }

    /**
     * Attempts to set the width and height of the application window. Note that one or both
     * of the values can be -1 to reset the default size.
     *
     * @param width Preferred with of the application frame in pixel.
     * @param height Preferred height of the application frame in pixel.
     */
    public void setFrameSize(final int width, final int height) {
        prefWidth = width;
        prefHeight = height;
        if (applicationFrame != null) {
            // Before the frame exists, the values are only stored and are applied when the frame
            // is created. A visible frame is resized without being re-centred.
            applyPreferredFrameSize();
            if (!getApplicationFrame().isVisible()) {
                getApplicationFrame().setLocationRelativeTo(null);
            }
        }
    }

    /**
     * Obtains the north docking Container. 
     *
     * @return Container object located at the top of the application frame.
     */
    public Container getNorthDock() {
        if (northDock == null) {
            northDock = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        }
        return northDock;
    }

    /**
     * Obtains the south docking Container.
     *
     * @return Container object located at the bottom of the application frame.
     */
    public Container getSouthDock() {
        if (southDock == null) {
            southDock = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        }
        return southDock;
    }

    /**
     * Returns the east docking Container.
     *
     * @return Container object located at the right of the application frame.
     */
    public Container getEastDock() {
        if (eastDock == null) {
            eastDock = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        }
        return eastDock;
    }

    /**
     * Returns the west docking Container.
     *
     * @return Container object located at the left of the application frame.
     */
    public Container getWestDock() {
        if (westDock == null) {
            westDock = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        }
        return westDock;
    }

    /**
     * Sets the menu bar object of the application. Note that an application can 
     * only have a single menu bar at a time.
     *
     * @param menuBar JMenuBar object, which will function as the menubar of
     * the application.
     */
    public void setMenuBar(final JMenuBar menuBar) {
        final JMenuBar oldValue = getMenuBar();
        this.menuBar = menuBar;
        getApplicationFrame().setJMenuBar(menuBar);
        getPropertyChangeSupport().firePropertyChange("menubar", oldValue, menuBar);
    }

    /**
     * Returns the menu bar of the application.
     *
     * @return JMenuBar object of this application.
     */
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Sets the StatusBar component of the application. If the application framework already
     * has a StatusBar, then this existing component will get replaced.
     *
     * @param statusBar Container object to be used as the statusbar.
     */
    public void setStatusBar(final Container statusBar) {
        // The previous status bar is removed; a null argument leaves the south slot empty.
        if (getStatusBar() != null) {
            getSouthPane().remove(getStatusBar());
        }
        this.statusBar = statusBar;
        if (statusBar != null) {
            getSouthPane().add(statusBar, BorderLayout.SOUTH);
        }
    }

    /**
     * Returns the Container object currently set as the statusbar of the application.
     *
     * @return Container object used as the statusbar.
     */
    public Container getStatusBar() {
        return statusBar;
    }

    /**
     * Indicates whether the application is visible or not.
     *
     * @return {@code true} if the application frame is visible.
     */
    public boolean isVisible() {
        return applicationFrame == null ? false : applicationFrame.isVisible();
    }

    /**
     * Sets the visibility of the application framework. Note that this creates the
     * application frame and its contents, which must be done on the Event Dispatch Thread,
     * thus meaning that this method may create a blocking wait.
     *
     * @param visible Indicates whether the component should be visible.
     */
    public void setVisible(final boolean visible) {
        final boolean oldValue = isVisible();
        if (oldValue != visible) {
            getApplicationFrame().setVisible(visible);
            getPropertyChangeSupport().firePropertyChange("visible", oldValue, visible);
        }
    }

    /**
     * Indicates whether the application is enabled or not.
     *
     * @return {@code true} if the application is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Attempts to enable or disable the application frame. Note that disabling
     * the application frame renders all visible components inactive and displays
     * a disabled/waiting pane over the original contents.
     *
     * @param enabled Indicates whether the application frame should be enabled.
     */
    public void setEnabled(final boolean enabled) {
        // Enabling while the wait wheel is showing goes through setWaiting(false), which hides the
        // wheel and calls back here with enabled=true; that call takes the else branch.
        if (isWaiting() && enabled) {
            setWaiting(false);
        } else {
            final boolean oldValue = isEnabled();
            this.enabled = enabled;
            ((CardLayout) getApplicationFrame().getContentPane().getLayout()).show(getApplicationFrame().getContentPane(), enabled ? CONTENT_VIEW : DISABLED_VIEW);
            getPropertyChangeSupport().firePropertyChange("enabled", oldValue, enabled);
        }
    }

    /**
     * Indicates whether this application is currently using an animated wait wheel.
     *
     * @return {@code true} if the waitwheel is visible and active.
     */
    public boolean isWaiting() {
        return !isEnabled() && getDisabledPane().isWheelVisible();
    }

    /**
     * Attempts to show or hide the wait wheel.
     *
     * @param waiting {@code true} if the waitwheel should be visible.
     */
    public void setWaiting(final boolean waiting) {
        final boolean oldValue = isWaiting();
        // The wheel must be set before setEnabled. setEnabled(false) alone would only show the
        // overlay, while setEnabled(true) with the wheel still shown would hit the branch above.
        getDisabledPane().setWheelVisible(waiting);
        setEnabled(!waiting);
        if (getMenuBar() != null) {
            getMenuBar().setEnabled(!waiting);
        }
        getPropertyChangeSupport().firePropertyChange("waiting", oldValue, waiting);
    }

    /**
     * Attaches a new Feature to the application. Note that {@link Feature#install()}
     * is always called on the Event Dispatch Thread as per Swing's single threaded
     * contract. As a consequence, it is possible that this method creates a
     * blocking wait in order to ensure that the installation has been performed.
     *
     * @param feature the new Feature to be installed.
     * @return {@code true} if the Feature has been safely installed and is already part
     * of the application.
     *
     * @throws IllegalArgumentException if the application already contains an instance of
     * the provided Feature.
     */
    public boolean addFeature(final Feature feature) throws IllegalArgumentException {
        // Features are keyed by their concrete class, so a subclass and its superclass can both be
        // installed.
        if (!features.containsKey(feature.getClass())) {
            final Runnable installTask = () -> {
                boolean installed = false;
                try {
                    // A feature is registered only when install() returns true. Exceptions are
                    // logged and result in a false return instead of being thrown.
                    installed = feature.install();
                } catch (final Exception e) {
                    getLogger().log(Level.SEVERE, "Failed to install feature '" + feature.getClass().getName() + "'.", e);
                }
                if (installed) {
                    final Set<Class<? extends Feature>> oldValue = new HashSet<>(features.keySet());
                    features.put(feature.getClass(), feature);
                    propertyChangeSupport.firePropertyChange("features", oldValue, new HashSet<>(features.keySet()));
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                installTask.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(installTask);
                } catch (final InterruptedException | InvocationTargetException e) {
                    getLogger().log(Level.WARNING, "Feature install in EDT failed.", e);
                }
            }
            // The result reflects the map afterwards. If invokeAndWait failed, it is false unless
            // the task still ran.
            return hasFeature(feature);
        }
        throw new IllegalArgumentException("The feature '" + feature.getClass().getName() + "' is already installed to this application.");
    }

    /**
     * Creates an instance of the given Feature class and adds it to the application.
     * A constructor taking the Application is tried first, then the default constructor.
     *
     * @param featureClass Class to instantiate and add.
     * @return true if added or false.
     * @throws IllegalArgumentException If the Feature cannot be instantiated or is
     * already installed to the Application.
     *
     * @see #addFeature(java.lang.Class, java.lang.Object...)
     */
    public boolean addFeature(final Class<? extends Feature> featureClass) throws IllegalArgumentException {
        Feature feature = null;
        try {
            // Any failure of the Application-argument constructor is logged at FINE and the
            // no-argument constructor is tried. Only when both fail is IllegalArgumentException
            // thrown.
            feature = FeatureFactory.createFeature(featureClass, this);
        } catch (final IllegalArgumentException e) {
            getLogger().log(Level.FINE, "Feature has no constructor with Application argument.", e);
        }
        if (feature == null) {
            try {
                feature = FeatureFactory.createFeature(featureClass);
            } catch (final IllegalArgumentException e) {
                getLogger().log(Level.FINE, "Feature has no default constructor.", e);
            }
        }
        if (feature == null) {
            throw new IllegalArgumentException("Can not create feature instance for '" + featureClass.getName() + "'. No compatible constructors found.");
        }
        return addFeature(feature);
    }

    /**
     * {@link FeatureFactory#createFeature(Class, Object...) Creates} a Feature by
     * class and add it to the Application.
     *
     * @param featureClass Class to instantiate and add.
     * @param arguments Arguments to pass to the Feature constructor.
     * @return true if added or false.
     * @throws IllegalArgumentException If the Feature cannot be instantiated or is
     * already installed to the Application.
     *
     * @see #addFeature(java.lang.Class)
     * @see FeatureFactory#createFeature(java.lang.Class, java.lang.Object...)
     */
    public boolean addFeature(final Class<? extends Feature> featureClass, final Object... arguments) throws IllegalArgumentException {
        Feature feature;
        try {
            feature = FeatureFactory.createFeature(featureClass, arguments);
        } catch (final SecurityException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
        return addFeature(feature);
    }

    /**
     * Removes a Feature from the application. Note that {@link Feature#uninstall()}
     * is always called on the Event Dispatch Thread as per Swing's single threaded
     * contract. As a consequence, it is possible that this method creates a
     * blocking wait in order to ensure that the uninstall has been performed.
     *
     * @param featureClass Class of the feature to be removed.
     * @return {@code true} if the feature has been safely removed from the application.
     *
     * @throws IllegalArgumentException if the application does not contain an instance
     * of the provided Feature class.
     */
    public boolean removeFeature(final Class<? extends Feature> featureClass) throws IllegalArgumentException {
        if (features.containsKey(featureClass)) {
            final Runnable uninstallTask = () -> {
                boolean removed = false;
                try {
                    // An uninstall that returns false or throws leaves the feature registered, and
                    // removeFeature then returns false.
                    removed = features.get(featureClass).uninstall();
                } catch (final Exception e) {
                    getLogger().log(Level.SEVERE, "Failed to remove feature '" + featureClass.getName() + "'.", e);
                }
                if (removed) {
                    final Set<Class<? extends Feature>> oldValue = new HashSet<>(features.keySet());
                    features.remove(featureClass);
                    propertyChangeSupport.firePropertyChange("features", oldValue, new HashSet<>(features.keySet()));
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                uninstallTask.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(uninstallTask);
                } catch (final InterruptedException | InvocationTargetException e) {
                    getLogger().log(Level.WARNING, "Feature uninstall in EDT failed.", e);
                }
            }
            return !hasFeature(featureClass);
        }
        throw new IllegalArgumentException("The feature '" + featureClass.getName() + "' is not installed to this application.");
    }

    /**
     * Removes a Feature from the application. Note that {@link Feature#uninstall()}
     * is always called on the Event Dispatch Thread as per Swing's single threaded
     * contract. As a consequence, it is possible that this method creates a
     * blocking wait in order to ensure that the uninstall has been performed.
     *
     * @param feature The feature to be removed.
     * @return {@code true} if the feature has been safely removed from the application.
     *
     * @throws IllegalArgumentException if the application does not contain an instance
     * of the provided Feature class.
     */
    public boolean removeFeature(final Feature feature) throws IllegalArgumentException {
        return removeFeature(feature.getClass());
    }

    /**
     * Returns a reference to the feature identified by the given class.
     * If such feature is installed to the application, then this method return
     * it, otherwise it return {@code null}.
     *
     * @param <T> the type of the feature that can be related to the feature class.
     * @param featureClass the class to be found among the installed features.
     *
     * @return a reference to the feature identified by the given class, or
     * {@code null}.
     */
    public <T extends Feature> T getFeature(final Class<T> featureClass) {
        return (T) features.get(featureClass);
    }

    /**
     * Returns a reference to the feature identified by the given class name.
     * If such feature is installed to the application, then this method return
     * it, otherwise it return {@code null}.
     *
     * @param featureClassName the name of the class to be found among the
     * installed features.
     *
     * @return a reference to the feature identified by the given class, or
     * {@code null}.
     */
    public Feature getFeature(final String featureClassName) {
        final Class<? extends Feature> featureClass = FeatureFactory.getFeatureClass(
                featureClassName,
                getClass().getClassLoader());
        return featureClass == null ? null : getFeature(featureClass);
    }

    /**
     * Indicates whether the feature identified by the given class has an
     * instance attached to the application.
     *
     * @param featureClass the class that will identify the feature.
     *
     * @return {@code true} if the specified feature has attached to the
     * application.
     */
    public boolean hasFeature(final Class<? extends Feature> featureClass) {
        return features.containsKey(featureClass);
    }

    /**
     * Indicates whether the feature identified by the given class name has an
     * instance attached to the application.
     *
     * @param featureClassName the name of the class that will identify the
     * feature.
     *
     * @return {@code true} if the specified feature has attached to the
     * application.
     */
    public boolean hasFeature(final String featureClassName) {
        final Class<? extends Feature> featureClass = FeatureFactory.getFeatureClass(
                featureClassName,
                getClass().getClassLoader());
        return featureClass == null ? false : hasFeature(featureClass);
    }

    /**
     * Indicates whether a feature of the same class as the given object is attached
     * to this application.
     *
     * @param feature Feature object to be checked.
     * @return {@code true} if a feature of the specified feature's class has attached
     * to the application.
     */
    public boolean hasFeature(final Feature feature) {
        return hasFeature(feature.getClass());
    }

    /**
     * Returns all the features that are currently attached to the application.
     * The features are returned in a read only collection.
     *
     * @return a collection of all the features attached to the application.
     */
    public Collection<Feature> getFeatures() {
        // This is a read-only live view over the map, so later installs and removals show through
        // it.
        return Collections.unmodifiableCollection(features.values());
    }

    /**
     * Attempts to set the {@link Logger} used by the application.
     *
     * @param logger Logger object to be used by this application.
     */
    public void setLogger(final Logger logger) {
        final Logger oldValue = getLogger();
        this.logger = logger;
        propertyChangeSupport.firePropertyChange("logger", oldValue, logger);
    }

    /**
     * Returns the Logger used by the application.
     *
     * @return Logger for this instance of the Application class.
     */
    public Logger getLogger() {
        if (logger == null) {
            // The default logger is created lazily and named after the runtime class, so
            // subclasses log under their own name.
            logger = Logger.getLogger(this.getClass().getName());
        }
        return logger;
    }

    /**
     * Returns the title of the application.
     *
     * @return title of this Application.
     */
    public String getTitle() {
        return getApplicationFrame().getTitle();
    }

    /**
     * Sets the title of the application.
     *
     * @param title the preferred title of the application.
     */
    public void setTitle(final String title) {
        final String oldValue = getTitle();
        getApplicationFrame().setTitle(title);
        propertyChangeSupport.firePropertyChange("title", oldValue, title);
    }

    /**
     * Returns whether the application is resizable or not.
     *
     * @return {@code true} if the application can be resized by the user.
     */
    public boolean isResizable() {
        return getApplicationFrame().isResizable();
    }

    /**
     * Attempts to set if the user can resize the application or not.
     *
     * @param resizable {@code true} to allow user interaction for resizing the frame.
     */
    public void setResizable(final boolean resizable) {
        final boolean oldValue = isResizable();
        getApplicationFrame().setResizable(resizable);
        propertyChangeSupport.firePropertyChange("resizable", oldValue, resizable);
    }

    /**
     * Returns the images currently used as the application's icon image.
     *
     * @return list of Image objects used as the application's titlebar icon.
     */
    public List<Image> getIcons() {
        return getApplicationFrame().getIconImages();
    }

    /**
     * Sets the images to be used as the application titlebar icon.
     *
     * @param icons the preferred list of Images to be used as the application's icon.
     */
    public void setIcons(final List<? extends Image> icons) {
        final List<Image> oldValue = getIcons();
        getApplicationFrame().setIconImages(icons);
        propertyChangeSupport.firePropertyChange("icons", oldValue, icons);
    }

    /**
     * Returns the Object associated with the specified key.
     *
     * @param key the key identifying the preferred Object property.
     * @return Object associated with the given key, or {@code null} if no such
     * key exists.
     */
    public Object getProperty(final String key) {
        return properties.get(key);
    }

    /**
     * Attempts to associate a key with a given Object value.
     *
     * @param key key meant to identify the stored Object.
     * @param value value to associate with the given key.
     */
    public void setProperty(final String key, final Object value) {
        final Object oldValue = getProperty(key);
        properties.put(key, value);
        // Listeners receive the property key itself as the event name. Setting an equal non-null
        // value fires no event, as PropertyChangeSupport skips equal values.
        propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }

    /**
     * Disposes this application and all resources allocated by it.
     *
     * <br><br><b>Note:</b>Once the window is disposed of, it is no longer usable. If
     * you attempt to use it after calling this method might result in weird
     * unpredicted behavior.</br></br>
     */
    public void dispose() {
        try {
            boolean cleanRemoval = true;
            // A copy of the key set is iterated, because removeFeature changes the map during the
            // loop.
            final Set<Class<? extends Feature>> installedFeatures = new HashSet<>(features.keySet());
            for (final Class<? extends Feature> featureClass : installedFeatures) {
                try {
                    final boolean success = removeFeature(featureClass);
                    cleanRemoval &= success;
                    if (!success) {
                        getLogger().log(Level.WARNING, "Failed to remove feature: '" + featureClass.getCanonicalName() + "'");
                    }
                } catch (final IllegalArgumentException e) {
                    getLogger().log(Level.WARNING, "Inconsistent feature state: '" + featureClass.getCanonicalName() + "' has been removed during dispose.", e);
                }
            }
            if (!cleanRemoval) {
                getLogger().log(Level.WARNING, "Some features could not be uninstalled.");
            }
        } finally {
            // The frame is disposed even if a feature removal throws something other than
            // IllegalArgumentException.
            if (applicationFrame != null) {
                applicationFrame.enableInputMethods(false);
                applicationFrame.dispose();
            }
        }
    }
}
