/*
 * Builds a wizard-style Swing application on the framework's Application base: the constructor
 * creates the standard features, three XML-backed action providers and, when a class is given, a
 * profile editor by reflection. initialize, run on the first setVisible(true), registers those
 * features, seeds the reserved "Last Used" and "Blank" profiles and hands the lazily created flow
 * control to the workflow. A listener on the flow control clears notifications, copies the
 * workflow state into "Last Used" on stage changes until loadDefaultProfile runs, and refreshes
 * the Back, Next and Finish actions. The north dock shows the stage indicator, and the south dock
 * shows notifications above a Preferences/Back/Next bar. Subclasses supply the initial state,
 * profile activation, the progress stage and the licence check.
 */
package com.beldetia.alchemist.wizard;

import com.beldetia.alchemist.configbuilder.actions.ConfigBuilderActionConfigurer;
import com.beldetia.alchemist.configbuilder.feature.ConfigBuilderSupport;
import com.beldetia.alchemist.framework.application.Application;
import com.beldetia.alchemist.framework.application.Feature;
import com.beldetia.alchemist.framework.features.actionsupport.ActionProvider;
import com.beldetia.alchemist.framework.features.actionsupport.ActionSupport;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionConfigurer;
import com.beldetia.alchemist.framework.features.actionsupport.DefaultActionProvider;
import com.beldetia.alchemist.framework.features.appabout.AppAbout;
import com.beldetia.alchemist.framework.features.apphelp.AppHelp;
import com.beldetia.alchemist.framework.features.customizer.Customizer;
import com.beldetia.alchemist.framework.features.filesupport.FileSupport;
import com.beldetia.alchemist.framework.features.persistence.Persistence;
import com.beldetia.alchemist.framework.features.profile.ProfileEditor;
import com.beldetia.alchemist.framework.features.profile.ProfileSupport;
import com.beldetia.alchemist.framework.features.workflow.FlowControl;
import com.beldetia.alchemist.framework.features.workflow.SimpleFlowControl;
import com.beldetia.alchemist.framework.features.workflow.Stage;
import com.beldetia.alchemist.framework.features.workflow.Workflow;
import com.beldetia.alchemist.framework.features.workflow.ui.SimpleFlowControlComponent;
import com.beldetia.alchemist.framework.features.workflow.ui.SlideTransition;
import com.beldetia.alchemist.framework.notifications.NotificationStyle;
import com.beldetia.alchemist.framework.notifications.NotificationsPanel;
import com.beldetia.alchemist.util.UIHelper;
import com.beldetia.alchemist.wizard.stages.AbstractProgressStage;
import com.beldetia.version.VersionInfo;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * T is the workflow state type shared by the flow control, the workflow and every WizardProfile
 * this application stores.
 */
public abstract class WizardApplication<T> extends Application {
    private static final String PROFILE_EDITOR_CREATION_FAILED = "Failed to create Profile Editor instance.";

    /**
     * Keys looked up in ActionSupport; PROFILES is also matched, ignoring case, against component
     * names in the preferences popup.
     */
    static final String PROFILES = "profiles";
    static final String FINISH = "finish";
    static final String BACK = "back";
    static final String NEXT = "next";
    static final String PREFERENCES = "preferences";
    static final String HELP = "help";
    static final String LICENSE_MANAGER = "licensemanager";
    static final String ABOUT = "about";
	static final String EXIT = "exit";

    private NotificationsPanel notificationsPanel = null;
	private JButton backButton = null;
	private JButton nextButton = null;
	private JButton preferencesButton = null;
	private JPanel navigationPanel = null;
    /**
     * Set only by dispose, just before super.dispose, so that removeFeature stops refusing the
     * core features during teardown.
     */
    private boolean disposing = false;

    private final Persistence persistence;
    private final ProfileSupport profileSupport;
    private final Customizer customizer;
    private final FileSupport fileSupport;
    private final ActionSupport actionSupport;
    private final Workflow<T> workflow;
    private final AppHelp appHelp;
    private final AppAbout appAbout;
    private final ConfigBuilderSupport configBuilderSupport;
    /**
     * Guards initialize so features and reserved profiles are registered at most once.
     */
    private boolean initialized = false;
    /**
     * Becomes true in loadDefaultProfile; from then on stage changes no longer write into the
     * "Last Used" profile.
     */
    private boolean defaultProfileLoaded = false;
    /**
     * Created on first use by getFlowControl, which is also where createState supplies the
     * starting state.
     */
    private FlowControl<T> flowControl = null;
    /**
     * Stays null when no editor class is given or when reflective construction fails.
     */
    private final WizardProfileEditor<? extends WizardProfile<T>> profileEditor;

    protected WizardApplication() {
        // Passes null, so no profile editor is built.
        this(null);
    }

    protected WizardApplication(
            final Class<? extends WizardProfileEditor<? extends WizardProfile<T>>> profileEditorClass
    ) {
        super();
        persistence = new Persistence(this);
        profileSupport = new ProfileSupport(this);
        customizer = new Customizer(this, WizardApplication.class
                .getResourceAsStream("/com/beldetia/alchemist/wizard/wizardapplication.properties")
        );
        fileSupport = new FileSupport(this);
		// The first provider loads the application's own actions; the other two load
		// config-builder actions bound to Stage and to ProfileEditor respectively.
		ActionProvider[] actionProviders = new ActionProvider[] {
                new DefaultActionProvider(
                        "/com/beldetia/alchemist/wizard/wizardapplication-actions.xml",
                        new DefaultActionConfigurer(this)
                ),
                new DefaultActionProvider(
                        "/com/beldetia/alchemist/wizard/configbuilder-actions.xml",
                        new ConfigBuilderActionConfigurer(this, Stage.class.getName())
                ),
                new DefaultActionProvider(
                        "/com/beldetia/alchemist/wizard/profile-configbuilder-actions.xml",
                        new ConfigBuilderActionConfigurer(this, ProfileEditor.class.getName())
                )
        };
        actionSupport = new ActionSupport(this, actionProviders);
        workflow = new Workflow<>(this);
        appHelp = new AppHelp(this);
        appAbout = new AppAbout(this);
        configBuilderSupport = new ConfigBuilderSupport(this);

        WizardProfileEditor<? extends WizardProfile<T>> tempProfileEditor = null;
        if (profileEditorClass != null) {
            try {
                // getConstructor finds only a public constructor taking exactly a
                // WizardApplication; any reflective failure is logged and leaves the editor null.
                tempProfileEditor = profileEditorClass.getConstructor(WizardApplication.class).newInstance(this);
            } catch (IllegalArgumentException | ClassCastException
                    | NoSuchMethodException | InvocationTargetException
                    | IllegalAccessException | InstantiationException | SecurityException exc) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, PROFILE_EDITOR_CREATION_FAILED, exc);
            }
        }
        profileEditor = tempProfileEditor;
    }

    protected void initialize() {
        if (!initialized) {
            initialized = true;
            // Features are registered here rather than in the constructor, so nothing is added
            // until the window is first shown.
            this.addFeature(persistence);
            this.addFeature(profileSupport);
            this.addFeature(customizer);
            this.addFeature(appHelp);
            this.addFeature(appAbout);
            this.addFeature(fileSupport);
            this.addFeature(actionSupport);
            this.addFeature(workflow);
            this.addFeature(configBuilderSupport);

            // A stored "Last Used" profile is reused if one exists; otherwise a new one is created
            // through the editor.
            WizardProfile<T> lastUsedProfile = getProfileSupport().getProfile("Last Used");
            if (lastUsedProfile == null) {
                lastUsedProfile = getProfileEditor().createProfile("Last Used");
            }
            WizardProfile.convertToLastUsedProfile(lastUsedProfile);
            T lastUsedState = lastUsedProfile.getWorkflowState();
            // Ensures "Last Used" always carries a state, creating one when the stored or new
            // profile has none.
            if (lastUsedState == null) {
                lastUsedState = createState();
                lastUsedProfile.setWorkflowState(lastUsedState);
            }
            getProfileSupport().addProfile("Last Used", lastUsedProfile);

			// "Blank" is built fresh on every initialize from the editor rather than read back
			// from storage.
			getProfileSupport().addProfile(
                    "Blank",
                    WizardProfile.convertToBlankProfile(getProfileEditor().createProfile("Blank"))
            );

			if (this.getProperty("description") == null) {
				this.setProperty("description", getCopyrightHtml());
			}

            // Routes the application's exit through the EXIT action so its configured behaviour
            // applies.
            this.setExitAction(getActionSupport().getAction(EXIT));
            getFlowControl().addPropertyChangeListener(evt -> {
				// No current stage means the flow is still being set up.
				boolean init = (getFlowControl().getCurrentStage() == null);
				// && binds tighter than ||, so notifications clear on any stage change, or on a
				// "notificationsUpdating" event whose new value is Boolean true.
				if (FlowControl.CURRENT_STAGE.equals(evt.getPropertyName())
				        || "notificationsUpdating".equals(evt.getPropertyName())
                            && evt.getNewValue() instanceof Boolean && (Boolean) evt.getNewValue()) {
					getNotificationsPanel().clearAllNotifications();
				}
				// Persists progress into "Last Used" after each real stage change, but only until
				// loadDefaultProfile has run.
				if (!init && !defaultProfileLoaded && FlowControl.CURRENT_STAGE.equals(evt.getPropertyName())) {
					final WizardProfile<T> profile = getProfileSupport().getProfile("Last Used");
					profile.setWorkflowState(getFlowControl().getState());
					getProfileSupport().saveProfiles();
				}
				// Runs for every property change, so button states follow any flow-control update.
				updateNavigationActions();
            });
            this.getWorkflow().setFlowControl(this.getFlowControl());
            this.getWorkflow().setTransitionAnimation(new SlideTransition());
        }
    }

	private static String getCopyrightHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<p>Copyright &copy; 1998-");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        try {
            year = Integer.parseInt(VersionInfo.getBuildDate().substring(0, 4));
        } catch (NumberFormatException exc) {
            // ignore, use the current year
        }
        sb.append(year);
        sb.append(" Sample Labs Inc. All Rights Reserved.</p>");
		sb.append("<p><b>Version: </b>");
		sb.append(VersionInfo.getVersion());
		sb.append("</p>");
        return sb.toString();
    }

    @Override
	public Container getNorthDock() {
		// Built once and cached in the inherited field; the flow-control component observes the
		// same FlowControl as the workflow.
		if (northDock == null) {
			final SimpleFlowControlComponent<T> flowControlComponent = new SimpleFlowControlComponent<>(getFlowControl());
            flowControlComponent.setName("flowcontrolcomponent");
			northDock = new JPanel(new BorderLayout());
			northDock.add(flowControlComponent, BorderLayout.CENTER);
			northDock.setName("NORTHDOCK");
		}
		return northDock;
	}

    @Override
	public Container getSouthDock() {
		if (southDock == null) {
            southDock = new JPanel(new BorderLayout());
			// A plain add places the navigation bar in CENTER, so the notifications in NORTH
			// appear directly above the buttons.
			southDock.add(getNavigationPanel());
			southDock.add(getNotificationsPanel(), BorderLayout.NORTH);
		}
		return southDock;
	}

    @Override
    public void dispose() {
        // Captures the current flow state in a new "Last Used" profile and registers it before the
        // features are torn down.
        final WizardProfile<T> profile = getProfileEditor().createProfile("Last Used");
        profile.setWorkflowState(getFlowControl().getState());
        WizardProfile.convertToLastUsedProfile(profile);
        profileSupport.addProfile("Last Used", profile);
        // Must be set before super.dispose so the core features can be removed during teardown.
        disposing = true;
        super.dispose();
    }

    @Override
    public boolean removeFeature(Class<? extends Feature> cls) throws IllegalArgumentException {
        // Outside disposal, the eight core features cannot be removed and false is returned;
        // ConfigBuilderSupport is absent from the list, so it can still be removed.
        if (!disposing && (
                Persistence.class.equals(cls)
                        || ProfileSupport.class.equals(cls)
                        || Customizer.class.equals(cls)
                        || FileSupport.class.equals(cls)
                        || ActionSupport.class.equals(cls)
                        || Workflow.class.equals(cls)
                        || AppHelp.class.equals(cls)
                        || AppAbout.class.equals(cls)
        )) {
            return false;
        }
        return super.removeFeature(cls);
    }

    public void showPreferences() {
        // The popup's placeholder named "profiles" is replaced in place by a profile submenu built
        // at open time, so the list is current; only the first match is swapped.
        final JPopupMenu popup = this.getActionSupport().createPopupMenu(PREFERENCES);
        if (popup != null) {
            final Component[] components = popup.getComponents();
            for (int i = 0; i < components.length; ++i) {
                if (PROFILES.equalsIgnoreCase(components[i].getName())) {
                    popup.remove(components[i]);
                    popup.insert(this.getProfileMenu(), i);
                    break;
                }
            }
            final Dimension preferredSize = popup.getPreferredSize();
            // A y of 1 minus the popup height opens it upward from the south pane, e.g. height 120
            // gives y = -119, aligned horizontally with the Preferences button.
            popup.show(getSouthPane(), getPreferencesButton().getLocation().x, 1 - preferredSize.height);
        }
    }

    public Persistence getPersistence() {
        return persistence;
    }

    public ProfileSupport getProfileSupport() {
        return profileSupport;
    }

    public AppAbout getAppAbout() {
        return appAbout;
    }

    public AppHelp getAppHelp() {
        return appHelp;
    }

    public Customizer getCustomizer() {
        return customizer;
    }

    public FileSupport getFileSupport() {
        return fileSupport;
    }

	public ActionSupport getActionSupport() {
		return actionSupport;
	}

    public Workflow<T> getWorkflow() {
        return workflow;
    }

    public ConfigBuilderSupport getConfigBuilderSupport() {
        return configBuilderSupport;
    }

    public WizardProfileEditor<? extends WizardProfile<T>> getProfileEditor() {
        return profileEditor;
    }

	/**
	 * Back and Next are enabled only when the flow control allows moving from the current stage to
	 * the previous or next one.
	 */
	protected void updateNavigationActions() {
		this.getActionSupport().getAction(BACK)
                .setEnabled(getFlowControl().isLegalTransition(getFlowControl().getCurrentStage(), getFlowControl().getPreviousStage()));
		this.getActionSupport().getAction(NEXT)
                .setEnabled(getFlowControl().isLegalTransition(getFlowControl().getCurrentStage(), getFlowControl().getNextStage()));
		// Finish needs a licence, the last stage being current and valid, and the progress stage
		// not in the Progress state.
		this.getActionSupport().getAction(FINISH)
                .setEnabled(isLicensed() && (getFlowControl().getCurrentStage() == getFlowControl().getLastStage()
						&& getFlowControl().getCurrentStage().isValid() && !AbstractProgressStage.ProgressState.Progress.equals(getProgressStage().getProgressState())));

		// On the last stage the Next button takes the FINISH action unless progress is running; on
		// any other stage it goes back to NEXT. The identity checks skip resetting an action the
		// button already has.
		if (getFlowControl().getCurrentStage() == getFlowControl().getLastStage()) {
			if (!AbstractProgressStage.ProgressState.Progress.equals(getProgressStage().getProgressState()) &&
					getNextButton().getAction() != getActionSupport().getAction(FINISH)) {
				getNextButton().setAction(this.getActionSupport().getAction(FINISH));
			}
		} else if (getNextButton().getAction() != getActionSupport().getAction(NEXT)) {
			getNextButton().setAction(this.getActionSupport().getAction(NEXT));
		}
	}

	protected JPanel getNavigationPanel() {
		if (navigationPanel == null) {
			// Six columns: Preferences sits in column 2, Back in 4 and Next in 6; the growing
			// column 3 pushes the pair to the right, and the group {4, 6} gives both the same
			// width.
			final FormLayout layout = new FormLayout(
                    "min, pref, fill:min:grow, pref, 2dlu, pref",
                    "min"
            );
			layout.setColumnGroups(new int[][]{{4, 6}});
			navigationPanel = new JPanel(layout);
            navigationPanel.setName("navigationpanel");
			final CellConstraints cc = new CellConstraints();
			navigationPanel.add(getPreferencesButton(), cc.xy(2, 1));
			navigationPanel.add(getBackButton(), cc.xy(4, 1));
			navigationPanel.add(getNextButton(), cc.xy(6, 1));
		}
		return navigationPanel;
	}

	protected NotificationsPanel getNotificationsPanel() {
		if (notificationsPanel == null) {
			notificationsPanel = new NotificationsPanel();
			// The south notification area gets the info background and a one-pixel gray line along
			// its top edge.
			notificationsPanel.getNotificationArea(BorderLayout.SOUTH).setBackground(UIHelper.getInfoBackgroundColor());
			notificationsPanel.getNotificationArea(BorderLayout.SOUTH)
                    .setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
			notificationsPanel.setDefaultNotificationStyle(new NotificationStyle.Builder()
					.border(BorderFactory.createEmptyBorder(5, 5, 5, 5))
					.background(new Color(242, 242, 189))
					.build());
		}
		return notificationsPanel;
	}

	protected JButton getPreferencesButton() {
		if (preferencesButton == null) {
			preferencesButton = new JButton(getActionSupport().getAction(PREFERENCES));
		}
		return preferencesButton;
	}

	protected JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton(getActionSupport().getAction(NEXT));
            nextButton.setName("nextbutton");
		}
		return nextButton;
	}

	protected JButton getBackButton() {
		if (backButton == null) {
            backButton = new JButton(getActionSupport().getAction(BACK));
            backButton.setName("backbutton");
		}
		return backButton;
	}

    public FlowControl<T> getFlowControl() {
        if (flowControl == null) {
            // createState is called here once; later calls return the same flow control.
            flowControl = new SimpleFlowControl<>(createState());
        }
        return flowControl;
    }

    protected void loadDefaultProfile() {
		final String defaultProfileName = getProfileSupport().getDefaultProfileName();
		// With no default profile configured, "Blank" is activated.
		final String profileName = defaultProfileName != null ? defaultProfileName : "Blank";
		activateProfile(getProfileSupport().getProfile(profileName));
        defaultProfileLoaded = true;
	}

    protected abstract T createState();

	protected JMenu getProfileMenu() {
		final JMenu menu = new JMenu("Profiles...");

		// Only WizardProfile entries are kept; the cast to WizardProfile<T> is unchecked.
		final List<WizardProfile<T>> profiles = new ArrayList<>(getProfileSupport().getProfiles().size());
		for (Object o : getProfileSupport().getProfiles()) {
			if (o instanceof WizardProfile) {
				profiles.add((WizardProfile<T>) o);
			}
		}
		// Null names sort last and the rest sort ignoring case, e.g. "beta", null, "Alpha" becomes
		// "Alpha", "beta", null.
		Collections.sort(profiles, (o1, o2) -> {
			if (o1.getName() == null) {
				if (o2.getName() == null) {
					return 0;
				} else {
					return 1;
				}
			} else if (o2.getName() == null) {
				return -1;
			}
			return o1.getName().compareToIgnoreCase(o2.getName());
		});

		for (final WizardProfile<T> profile : profiles) {
			String name = profile.getName();
			String defaultProfileName = getProfileSupport().getDefaultProfileName();
			// The same rule as loadDefaultProfile: no configured default means "Blank" is the
			// default.
			if (defaultProfileName == null) {
				defaultProfileName = "Blank";
			}
			// Unnamed profiles are left out of the menu; the default profile's entry is shown in
			// bold through an HTML label.
			if (name != null) {
				if (name.equals(defaultProfileName)) {
                    final StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("<html><b>");
                    stringBuilder.append(name);
                    stringBuilder.append("</b></html>");
					name = stringBuilder.toString();
				}
				menu.add(new AbstractAction(name) {
					private static final long serialVersionUID = -8155070999552603972L;

					@Override
					public void actionPerformed(ActionEvent e) {
						// activateProfile returning false is reported to the user as a warning
						// dialog over the application frame.
						if (!activateProfile(profile)) {
							JOptionPane.showMessageDialog(
									WizardApplication.this.getApplicationFrame(),
									"Failed to load the specified profile",
									"Profile error",
									JOptionPane.WARNING_MESSAGE
							);
						}
					}
				});
			}
		}
		
		// The separator is added only when at least one profile entry was added, before the
		// PROFILES action at the bottom.
		if (menu.getMenuComponentCount() > 0) {
			menu.add(new JSeparator());
		}

		menu.add(this.getActionSupport().getAction(PROFILES));
		return menu;
	}

    @Override
    public void setVisible(boolean visible) {
        // Initialization is deferred until the window is first made visible.
        if (visible && !this.initialized) {
            initialize();
        }
        super.setVisible(visible);
    }

    protected abstract boolean activateProfile(WizardProfile<T> profile);

    public abstract AbstractProgressStage<T> getProgressStage();

    public abstract boolean isLicensed();

}
