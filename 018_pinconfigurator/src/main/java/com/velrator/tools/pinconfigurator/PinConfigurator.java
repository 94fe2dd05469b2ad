package com.velrator.tools.pinconfigurator;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.IAltInfo;
import com.velrator.tools.pinconfigurator.api.IDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.api.IEditorInfoProvider;
import com.velrator.tools.pinconfigurator.api.IInteroperator;
import com.velrator.tools.pinconfigurator.api.INotifier;
import com.velrator.tools.pinconfigurator.api.IPinConfiguratorBuilder;
import com.velrator.tools.pinconfigurator.api.IPinMigrator;
import com.velrator.tools.pinconfigurator.api.IProjectInfoProvider;
import com.velrator.tools.pinconfigurator.api.ISecurePinInfo;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.api.internal.IUIServiceFactory;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.api.internal.NullEditorInfoProvider;
import com.velrator.tools.pinconfigurator.api.internal.SecurePinInfo;
import com.velrator.tools.pinconfigurator.api.internal.UIServiceManager;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.ref.PincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.ref.RefLoadStrategy;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecureLoadStrategy;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecureSaveStrategy;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecureType;
import com.velrator.tools.pinconfigurator.migration.MigrationIssueReporter;
import com.velrator.tools.pinconfigurator.migration.MigrationLoadStrategy;
import com.velrator.tools.pinconfigurator.migration.MigrationSaveStrategy;
import com.velrator.tools.pinconfigurator.model.info.ModelInfoFactory;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.parser.Parser;
import com.velrator.tools.pinconfigurator.model.serialize.PinSerializer;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A primary class to support graphical pin configuration.
 * <p>
 * Instances are created through {@link PinConfiguratorBuilder} and registered
 * under a key; they can be looked up with {@link #getInstance(Object)} and
 * removed with {@link #removeInstance(Object)}. Migration to other package
 * data is done through {@link PinMigrator}.
 * </p>
 */
public class PinConfigurator implements IDisposable, IAdaptable {

    /**
     * Read once when the class loads. The feature is on when the property is absent, and off for
     * any value other than exactly "true"; the comparison is case-sensitive, so "TRUE" turns it
     * off.
     */
    private static final boolean MULTICORE_ENABLED = Boolean.TRUE.toString().equals(System.getProperty("com.velrator.cdt.ddsc.enableMulticore", Boolean.TRUE.toString()));
    
    /**
     * Help context property key.
     */
    public static final String HELP_CONTEXT_PROPERTY = "com.velrator.tools.pinconfigurator.mcuPackageView.helpContext";
    
    
    
    /**
     * Each instance is stored three times: under its key, its PinAllocator and its FuncModelInfo.
     * Any code that adds or removes entries must handle all three together.
     */
    private static Map<Object, PinConfigurator> pincfgMap = new ConcurrentHashMap<>();
    private static Map<Object, PinConfigurator> editorCfgMap = new ConcurrentHashMap<>();
    /**
     * Serializes removal, so the three entries of one instance are removed and the instance
     * disposed by a single thread.
     */
    private static final Object lock = new Object();

    private Object key;
    private File mappingFile;
    private INotifier notifier;
    private Path workingDir;

    private ModelWrapper modelWrapper;
    private PinAllocator allocator;
    private FuncModelInfo funcModelInfo;
    private Interoperator interoperator;
    private IDeviceInfoProvider infoProvider;
    private IEditorInfoProvider editorInfoProvider;
    private IProjectInfoProvider projectInfoProvider;
    private SecurePinSupport securePinSupport;
    private PincfgRefSupport pincfgRefSupport;
    
    private IPinConfiguratorUI ui;

    private boolean isDirty;
    private List<ISecurePinInfo> securePinInfos;

    private PinConfigurator() {
        // Empty default private constructor for internal use only.
    }

    /**
     * Gets the user-interface service factory for the UI part of pin
     * configuration.
     *
     * @return The user-interface service factory, or <code>null</code> if none
     *         has been set.
     */
    public static IUIServiceFactory getUIServiceFactory() {
        return UIServiceManager.getInstance().getUIServiceFactory();
    }

    /**
     * Sets the UI service factory to be used when creating a Pin Configurator.
     *
     * @param factory The UI service factory to be stored and used
     *                subsequently.
     * 
     * @see #getUIServiceFactory()
     */
    public static void setUIServiceFactory(IUIServiceFactory factory) {
        UIServiceManager.getInstance().setUIServiceFactory(factory);
    }

    /**
     * Gets the instance associated with the specified key.
     *
     * <p>
     * Besides the {@code key}, an instance is also registered under its
     * {@link PinAllocator} and {@link FuncModelInfo} objects.
     *
     * <p>
     * The result is <code>null</code> if no such instance is currently
     * associated with the {@code key} (including the case
     * {@link #removeInstance(Object)} has been invoked on that {@code key}).
     *
     * @param key The key to search.
     * @return A corresponding {@code PinConfigurator} instance, or
     *         <code>null</code>
     * @see #removeInstance(Object)
     */
    public static PinConfigurator getInstance(Object key) {
        if (key == null) {
            return null;
        }

        return pincfgMap.get(key);
    }

    /**
     * Gets or creates a snapshot of pin configurators.
     * 
     * @return A set of pin configurators.
     */
    public static Collection<PinConfigurator> getAllInstances() {
        // A HashSet collapses the three map entries of each instance into one. Later registrations
        // or removals do not change the returned set.
        return new HashSet<>(pincfgMap.values());
    }

    /**
     * Removes the instance associated with the specified key.
     *
     * @param key The key to search.
     * @see PinConfigurator#removeInstance(PinConfigurator)
     * @see #getInstance(Object)
     */
    public static void removeInstance(Object key) {
        if (key == null) {

            return;
        }

        synchronized (lock) {

            // Removing the key first makes a repeated call for the same key return here without
            // disposing twice.
            PinConfigurator pincfg = pincfgMap.remove(key);
            if (pincfg == null) {
                return; // not registered
            }

            pincfg.dispose();
            // The alias entries must go too. Otherwise getInstance(allocator) or
            // getInstance(funcModelInfo) would still return the disposed instance.
            pincfgMap.remove(pincfg.allocator);
            pincfgMap.remove(pincfg.funcModelInfo);
            if (pincfg.ui != null) {
                pincfg.ui.removePinConfiguratorInstance();
            }
        }
    }

    /**
     * Removes the specified instance.
     *
     * @param instance Instance to remove
     * @see #removeInstance(Object)
     * @see #getInstance(Object)
     */
    public static void removeInstance(PinConfigurator instance) {
        if (instance != null) {
            // Removes by the key the instance was registered under, so its allocator and
            // function-model entries are dropped as well.
            removeInstance(instance.key);
        }
    }

    /**
     * Gets the instance of {@code PinConfigurator} for editor.
     *
     * <p>
     * The {@code key} passed is usually from the requesting object.
     *
     * @param key The key which identifies {@code PinConfigurator}.
     * @return The {@code PinConfigurator} instance. The result is
     *         <code>null</code> if no {@code PinConfigurator} is found.
     */
    public static PinConfigurator getForEditor(Object key) {
        if (key == null) {
            return null;
        }

        // The editor map is separate from the main registry. removeInstance(Object) never clears
        // it.
        return editorCfgMap.get(key);
    }

    /**
     * Puts the instance of {@code PinConfigurator} for editor.
     *
     * <p>
     * The {@code key} passed is usually from the requesting object. For
     * example, the instance of editor can be given.
     * <p>
     * {@code null} is ignored for both of the {@code key} and {@code value}
     * parameters.
     * </p>
     *
     * @param key   The key which identifies {@code PinConfigurator}.
     * @param value The {@code PinConfigurator} instance to be put.
     */
    public static void putForEditor(Object key, PinConfigurator value) {
        if (key == null || value == null) {
            return;
        }

        editorCfgMap.put(key, value);
    }

    /**
     * Removes the instance of {@code PinConfigurator} for editor.
     *
     * <p>
     * This method does not affect the {@code PinConfigurator} instance.
     * </p>
     *
     * @param key The key which identifies {@code PinConfigurator} to be removed
     */
    public static void removeForEditor(Object key) {
        if (key == null) {
            return;
        }

        // Only the mapping is dropped; the instance is neither disposed nor unregistered.
        editorCfgMap.remove(key);
    }

    /**
     * Gets an instance of the pin configurator user interface.
     *
     * @return A pin configurator user interface
     */
    public IPinConfiguratorUI getUIInstance() {
        return ui;
    }

    /**
     * Gets the registered key of this {@code PinConfigurator} instance.
     *
     * @return The registered key.
     */
    public Object getKey() {
        return key;
    }

    
    
    /**
     * Returns the mapping file.
     * @return the mapping file
     */
    public File getMapperFile() {
    	return mappingFile;
    }
    
    /**
     * Gets an instance of pin allocator.
     *
     * @return An instance of pin allocator.
     */
    public PinAllocator getAllocator() {
        return allocator;
    }
    
    /**
     * Gets an instance of pin function model.
     * 
     * @return An instance of pin function model.
     */
    public FuncModelInfo getPinFunctionModel() {
        return funcModelInfo;
    }
    
    /**
     * Gets an instance of model wrapper.
     * 
     * @return An instance of model wrapper.
     */
    public ModelWrapper getModelWrapper() {
        return modelWrapper;
    }

    /**
     * Gets a list of security pin information.
     *
     * <p>
     * The returned list is a copy; changing it does not affect this instance.
     * </p>
     *
     * @return A list of security pin information.
     */
    public List<ISecurePinInfo> getSecurePinInfos() {
        return securePinInfos != null
                ? new ArrayList<>(securePinInfos)
                : Collections.emptyList();
    }

    /**
     * Gets a mutable list of security pin information.
     *
     * <p>
     * Unlike {@link #getSecurePinInfos()}, the returned list is the one held by
     * this instance, so changes to it directly modify the stored information.
     * </p>
     *
     * @return A mutable list of security pin information.
     */
    public List<ISecurePinInfo> getMutableSecurePinInfos() {
        // No need to assert; just return empty one if null (and force to create)
        if (securePinInfos == null) {
            // Created on demand, so callers can always add to the returned list.
            securePinInfos = new ArrayList<>();
        }
        return securePinInfos;
    }

    /**
     * Returns an object which is an instance of the given class
     * associated with this object. Returns <code>null</code> if
     * no such object can be found.
     *
     * @param adapter Given {@link IAdaptable adaptable}
     * @return An object that is castable to the given class,
     *         or <code>null</code> if this object does not
     *         have an adapter for the given class
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // Created on the first request and kept, so all callers share one Interoperator until a
        // rebuild hands it on.
        if (IInteroperator.class.isAssignableFrom(adapter)) {
            if (interoperator == null) {
                interoperator = new Interoperator(this);
            }

            return adapter.cast(interoperator);
        }

        // Matches only this exact interface. build always sets a NullEditorInfoProvider when none
        // was given, so a built instance returns non-null here.
        if (adapter == IEditorInfoProvider.class) {
            // non-null (could be dummy object)
            return adapter.cast(editorInfoProvider);
        }

        // SecurePinSupport.class also matches, because it is assignable to ISecurePinSupport.
        // build relies on this when it asks for the concrete class.
        if (ISecurePinSupport.class.isAssignableFrom(adapter)) {
            if (securePinSupport == null) {
                // requires at least one of the models to be present
                if (modelWrapper == null && funcModelInfo == null) {
                    // Thrown if requested before the builder has created either model. build
                    // creates both before its first request.
                    throw new IllegalStateException();
                }

                securePinSupport = new SecurePinSupport(this);
            }

            return adapter.cast(securePinSupport);
        }
        
        if (IPincfgRefSupport.class.isAssignableFrom(adapter)) {
            if (pincfgRefSupport == null) {
                // requires at least one of the models to be present
                if (modelWrapper == null && funcModelInfo == null) {
                    throw new IllegalStateException();
                }

                pincfgRefSupport = new PincfgRefSupport(this);
            }

            return adapter.cast(pincfgRefSupport);
        }

        return null;
    }

    /**
     * Sets the working directory of this object.
     *
     * @param path The path to the working directory.
     */
    public void setWorkingDirectory(Path path) {
        this.workingDir = path;
    }

    /**
     * Gets the working directory of this object.
     *
     * <p>
     * The default working directory is ".". The setter method
     * {@link #setWorkingDirectory(Path)} overrides this.
     * </p>
     *
     * @return The path to working directory.
     */
    public Path getWorkingDirectory() {
        return this.workingDir;
    }

    /**
     * Gets whether this {@code PinConfigurator} has dirty settings.
     *
     * @return <code>true</code> if this instance is dirty.
     */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Does pin configuration saving tasks: saves settings of this
     * {@code PinConfigurator} to given {@code node}.
     *
     * @param node The {@code .pincfg} file node.
     */
    public void doSave(Node node) {
        // The dirty flag is cleared and listeners are told only after the model has been written.
        PinSerializer.save(modelWrapper, node);
        isDirty = false;
        if (notifier != null) {
            notifier.notifyDirtyChanged(key);
        }
    }

    /**
     * Does pin configuration saving tasks: saves security settings to given
     * {@code node}.
     *
     * <p>
     * Security settings are only saved when the security type is not
     * non-secure or multicore support is enabled.
     * </p>
     *
     * @param node The {@code .pincfg} file node.
     */
    public void doSaveSecure(Node node) {
        // Because MULTICORE_ENABLED defaults to true, security settings are written even for
        // non-secure devices unless the property turns the feature off.
        if (getAdapter(ISecurePinSupport.class).getSecurity() != SecureType.NON_SECURE || MULTICORE_ENABLED) {
            new SecureSaveStrategy().save(modelWrapper, node);
        }
    }

    /**
     * Marks this instance as dirty and notifies the change.
     */
    public void notifyDirty() {
        isDirty = true;
        if (notifier != null) {
            notifier.notifyDirtyChanged(key);
        }
    }

    /**
     * Notifies changes in pin configuration. The notification will be distributed
     * to {@link INotifier notifiers} subscribing for events.
     *
     * @param changedSettings The changed pin configuration settings. Element of the
     *                        given list are non-null {@link IAltInfo} objects
     *                        only.
     */
    public void notifySettingChanged(List<IAltInfo> changedSettings) {
        if (notifier != null) {
            notifier.notifyPinConfigurationChanged(changedSettings);
        }
    }

    /**
     * Notifies changes in error status. The notification will be distributed to
     * {@link INotifier notifiers} subscribing for events.
     */
    public void notifyErrorChanged() {
        if (notifier != null) {
            notifier.notifyErrorChanged(key);
        }
    }

    /**
     * Notifies an action to go to an arbitrary location. The notification will
     * be distributed to {@link INotifier notifiers} subscribing for events.
     *
     * @param marker An arbitrary object which indicates a location.
     */
    public void notifyGoToMarkerInvoked(Object marker) {
        if (notifier != null) {
            notifier.notifyGoToMarkerInvoked(marker);
        }
    }

    /**
     * Notifies changes in pin configuration. The notification will be
     * distributed to {@link INotifier notifiers} subscribing for events.
     */
    public void notifyPinConfigurationChanged() {
        if (notifier != null) {
            notifier.notifyPinConfigurationChanged(key);
        }
    }

    @Override // IDisposable
    public void dispose() {
        if (ui != null) {
            ui.dispose();
        }
    }

    /**
     * Indicates whether the user interface of this object has been created.
     *
     * @return <code>true</code> if the user interface has been created; otherwise
     *         <code>false</code>.
     * @see #isPinCompositeCreated()
     * @see #isPackageViewCreated()
     */
    public boolean isUICreated() {
        if (ui != null && ui.isUICreated()) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether the pin function portion of the user interface has been
     * created.
     *
     * @return <code>true</code> if the pin function portion of the user interface
     *         has been created; otherwise <code>false</code>.
     * @see #isUICreated()
     * @see #isPackageViewCreated()
     */
    public boolean isPinCompositeCreated() {
        if (ui != null && ui.isPinCompositeCreated()) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether the hardware view portion of the user interface has been
     * created.
     *
     * @return <code>true</code> if the hardware view portion of the user
     *         interface has been created; otherwise <code>false</code>.
     * @see #isUICreated()
     * @see #isPinCompositeCreated()
     */
    public boolean isPackageViewCreated() {
        if (ui != null && ui.isPackageViewCreated()) {
            return true;
        }

        return false;
    }
    
	public boolean isMulticoreId(){
		// Needs the model wrapper, so this is only meaningful on an instance created by build. A
		// null core map or a single core gives false.
		Map<String, String> coreNames = modelWrapper.getPinAllocator().getModelInfo().getProjectInfo().getAllCores();
		if(MULTICORE_ENABLED && coreNames != null && coreNames.size() > 1)
			return true;
		else return false;
	}


    /**
     * <p>
     * A builder for a pin configuration instance.
     * </p>
     * <p>
     * This builder builds a new {@link PinConfigurator pin configurator}
     * instance. It has no constructor with parameters (thus implicit
     * parameterless constructor always present) and provides means to
     * configure the new configurator instance through fluent-style API.
     * </p>
     */
    public static class PinConfiguratorBuilder implements IPinConfiguratorBuilder {

        private Object key;
        private Object editor;
        private String helpContextId;
        private File mappingFile;
        private IDeviceInfoProvider infoProvider;
        private INotifier notifier;
        private Node node;
        private Node secureNode;
        private Node defaultNode;
        private IEditorInfoProvider editorInfoProvider;
        private IProjectInfoProvider projectInfoProvider;
        private List<ISecurePinInfo> securePinInfos;
        private Path workingDir;

        @Override
        public IPinConfiguratorBuilder mapTo(Object key) {
            this.key = key;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder associateWith(Object editor) {
            this.editor = editor;
            this.helpContextId = null;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder associateWith(Object editor, String helpContextId) {
            this.editor = editor;
            this.helpContextId = helpContextId;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder parsing(File mappingFile) {
            this.mappingFile = mappingFile;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder queryDeviceInfoFrom(IDeviceInfoProvider infoProvider) {
            this.infoProvider = infoProvider;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder notifyVia(INotifier notifier) {
            this.notifier = notifier;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder loadConfiguration(Node node) {
            this.node = node;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder loadSecureConfiguration(Node node) {
            this.secureNode = node;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder defaultConfiguration(Node node) {
            this.defaultNode = node;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder queryEditorInfoFrom(IEditorInfoProvider provider) {
            this.editorInfoProvider = provider;
            return this;
        }

        @Override
        public IPinConfiguratorBuilder queryProjectInfoFrom(IProjectInfoProvider provider) {
            this.projectInfoProvider = provider;
            return this;
        }

        @Override
        public void setSecurePinMap(Map<String, String> securePinMap) {
            // Each entry maps a pin name to a display core name. An empty or null map leaves any
            // list set earlier in place.
            if (securePinMap == null || securePinMap.isEmpty()) {
                return; // Just leave with whatever default present.
            }

            List<ISecurePinInfo> securePinInfoList = new ArrayList<>();
            for (Map.Entry<String, String> e : securePinMap.entrySet()) {
                String pinName = e.getKey();
                String displayCoreName = e.getValue();

                SecurePinInfo info = new SecurePinInfo(pinName, displayCoreName);
                securePinInfoList.add(info);
            }

            this.securePinInfos = securePinInfoList;
        }

        @Override
        public void setSecurePinInfos(List<ISecurePinInfo> securePinInfos) {
            // The caller's list is copied, so later changes to it do not reach the built instance.
            this.securePinInfos = new ArrayList<>(securePinInfos);
        }

        /**
         * @deprecated Has no effect on invocation.
         */
        @Deprecated(since = "1.5")
        @Override
        public void setCoreNameList(List<String> coreNameList) {
            // still holding definition but not doing anything
        }

        @Override
        public IPinConfiguratorBuilder setWorkingDirectory(Path workingDirectory) {
            workingDir = workingDirectory;
            return this;
        }

        @Override
        public boolean build() {
            return build(false);
        }

        /**
         * Builds the pin configurator, optionally skipping validation of the
         * mapping file.
         */
        public boolean build(boolean skipValidation) {
            // First check all before building

            // Allow only unique data mapping
            if (key == null || pincfgMap.containsKey(key)) {
                // Already associated with a {@code PinConfigurator} instance.
                return false;
            }

            // The mapping file must exist. Unless skipValidation is set, it must also validate
            // against the bundled pinmappings.xsd schema. Nothing is created or registered when a
            // check fails.
            if (mappingFile == null || !mappingFile.exists()
                    || (!skipValidation && !Parser.validate(mappingFile,
                            PinConfiguratorUtil.getResourceFile("/resources/schema/pinmappings.xsd")))) {
                // Negative: not exists or valid file
                return false;
            }

            // Refuses an editor already present in the editor map. build itself never adds to that
            // map.
            if (editor != null && editorCfgMap.containsKey(editor)) {
                // Already associated with a {@code PinConfigurator} instance.
                return false;
            }

            // Actual building process
            PinConfigurator pincfg = new PinConfigurator();
            // Creates the models and registers the instance. build returns true from here on.
            initialize(pincfg);

            return true;
        }

        private void initialize(PinConfigurator pincfg) {
            pincfg.key = key;
            pincfg.mappingFile = mappingFile;
            pincfg.notifier = notifier;
            pincfg.infoProvider = infoProvider;
            // A dummy provider keeps getAdapter(IEditorInfoProvider.class) from returning null.
            pincfg.editorInfoProvider = (editorInfoProvider == null)
                    ? new NullEditorInfoProvider() // dummy (non-null) object
                    : editorInfoProvider;
            pincfg.projectInfoProvider = projectInfoProvider;
            pincfg.securePinInfos = securePinInfos;

            if (workingDir == null) {
                // Relative to the process working directory. A rebuild copies the old instance's
                // directory over this value.
                pincfg.workingDir = Paths.get("."); // relative path as default
            } else {
                pincfg.workingDir = workingDir;
            }

            ModelInfoFactory factory = ModelInfoFactory.newInstance(mappingFile);
            // create model information from registered data
            pincfg.allocator = new PinAllocator(factory.createModelInfo(infoProvider, projectInfoProvider));

            // create pin function model; update problems whenever its data changes
            pincfg.funcModelInfo = factory.createFuncInfo();
            // The listener captures this instance, so problem reports follow its function model
            // for as long as that model lives.
            pincfg.funcModelInfo.addDataChangeListener(data ->
                    UIServiceManager.getInstance().getProblemReporter().updateProblems(pincfg.funcModelInfo));

            // create global setting data
            PinConfigurationSetting pinCfgSetting = new PinConfigurationSetting();

            // Create model wrapper
            pincfg.modelWrapper = new ModelWrapper(pincfg.funcModelInfo, pincfg.allocator, pinCfgSetting);

            // Create UI
            if (editor != null) {
                // A UI is created only when an editor was given. Otherwise ui stays null and every
                // UI check on the instance reports false.
                pincfg.ui = UIServiceManager.getInstance().createPinConfiguratorUI(pincfg, editor, helpContextId);
            }

            // Registered before any configuration data is loaded. A failure in the loading steps
            // below leaves the instance registered.
            pincfgMap.put(key, pincfg);
            pincfgMap.put(pincfg.allocator, pincfg);
            pincfgMap.put(pincfg.funcModelInfo, pincfg);

            // Load secure and reference data
            SecurePinSupport securePinSupport = pincfg.getAdapter(SecurePinSupport.class);
            SecureLoadStrategy secureLoadStrategy = new SecureLoadStrategy();
            secureLoadStrategy.load(secureNode, securePinSupport);
            
            PincfgRefSupport pincfgRefSupport = pincfg.getAdapter(PincfgRefSupport.class);
            RefLoadStrategy refLoadStrategy = new RefLoadStrategy();
            // Reference data is read from the secure node when one was given, otherwise from the
            // main node, which may also be null.
            if(secureNode != null)
            	refLoadStrategy.load(secureNode, pincfgRefSupport);
            else refLoadStrategy.load(node, pincfgRefSupport);

            if (node != null) {
                // Loading stored settings does not count as a user change, so the instance starts
                // clean.
                PinSerializer.loadAndSkip(node, pincfg.modelWrapper);
                pincfg.isDirty = false;
            }

            // The default node adds configs on top of those already loaded. Comparing a snapshot
            // taken before and after the load isolates the ones it added. This relies on PinConfig
            // equality.
            if (defaultNode != null) {
                // get newly (re-)defined pin configurations
                Set<PinConfig> beforePinCfgs = new HashSet<>(pinCfgSetting.getPinConfigs()); //snapshot old settings
                PinSerializer.load(defaultNode, pincfg.modelWrapper);
                Set<PinConfig> afterPinCfgs = new HashSet<>(pinCfgSetting.getPinConfigs());
                afterPinCfgs.removeAll(beforePinCfgs); //find new pin config only

                afterPinCfgs.forEach(newPinCfg -> {
                    // The size is read again on every pass, so earlier removals count. Example:
                    // nothing was loaded before and the default node adds A and B. A is removed
                    // while the size is 2, and B is kept as the single config.
                    if (pinCfgSetting.getPinConfigs().size() > 1) {
                        // as there is already some defined data, just remove the
                        // config data supplied from default version
                        pinCfgSetting.remove(newPinCfg.getName());
                    } else {
                        // the only config cannot be removed, so activate it and
                        // give it a symbol if it has none
                        newPinCfg.setActive(true);
                        // A kept config gets "g_bsp_pin_cfg" as its symbol only if its own symbol
                        // is empty.
                        newPinCfg.setSymbol(newPinCfg.getSymbol().isEmpty()
                                ? "g_bsp_pin_cfg"
                                        : newPinCfg.getSymbol());
                    }

                    // The default configuration is a copy, so later edits to the live config do
                    // not change it. It is replaced on each pass, so the last new config wins.
                    final PinConfig defaultCfg = new PinConfig(newPinCfg.getName(), pincfg.modelWrapper);
                    defaultCfg.copyFrom(newPinCfg);
                    pinCfgSetting.setDefaultPinConfiguration(defaultCfg);
                });
                // Merging defaults is not a user change.
                pincfg.isDirty = false;
            } else {
                // use device part number, or file name if it is empty
                String devPartNum = pincfg.allocator.getModelInfo().getDeviceInfo().getDevPartNum();
                // Everything from the first dot on is stripped from the file name. Example:
                // "pins.v2.xml" gives "pins".
                String defaultName = devPartNum.isEmpty() ? mappingFile.getName().replaceAll("\\..*$", "") : devPartNum;
                PinConfig config = new PinConfig(defaultName, pincfg.modelWrapper);
                // The fallback config is added only when nothing was loaded. It still serves as
                // the source of the default configuration either way.
                if (pinCfgSetting.getPinConfigs().isEmpty()) {
                    config.setSelected(true); // always select config
                    pinCfgSetting.add(config);
                }

                final PinConfig defaultCfg = new PinConfig(config.getName(), pincfg.modelWrapper);
                defaultCfg.copyFrom(config);
                pinCfgSetting.setDefaultPinConfiguration(defaultCfg);
            }

            // Picks the first active config, or else the first in iteration order. The orElse
            // argument is evaluated even when an active config exists.
            if (pinCfgSetting.getSelectedPinConfig() == null) {
                // select first active pincfg or, if not found, just pick first pincfg
                pinCfgSetting.getPinConfigs().stream().filter(PinConfig::getActive).findFirst()
                .orElse(pinCfgSetting.getPinConfigs().iterator().next())
                .setSelected(true);
            }

            // Sent once after everything is loaded, so listeners see the finished state.
            if (notifier != null) {
                notifier.notifyDirtyChanged(key);
                notifier.notifyErrorChanged(key);
                notifier.notifyPinConfigurationChanged(key);
            }
        }
    }

    /**
     * <p>
     * A migrator for a registered pin configuration instance.
     * </p>
     * <p>
     * This class migrates given pin configurations, and optionally new package
     * data, into the {@link PinConfigurator configurator} instance registered
     * under the key given to its constructor. It is configured through
     * fluent-style API.
     * </p>
     *
     * <pre>
     * new PinMigrator(key)
     *         .parsing(mappingFile)
     *         .addConfigurations(configuration)
     *         .defaultConfiguration(defaultConfiguration)
     *         .migrate();
     * </pre>
     */
    public static class PinMigrator implements IPinMigrator {

        private Object key;
        private File mappingFile;
        private Node defaultPinConfigurationNode;
        private List<Node> configurations;
        /**
         * Off unless isChangingToNonCustom is called.
         */
        private boolean isChangingToNonCustom = false;
        private PinConfigurator pincfg;

        public PinMigrator(Object key) {
            this.key = key;
            this.configurations = new ArrayList<>();
        }

        @Override
        public IPinMigrator parsing(File mappingFile) {
            this.mappingFile = mappingFile;
            return this;
        }

        @Override
        public IPinMigrator addConfigurations(Node node) {
            if (node != null) {
                configurations.add(node);
            }
            return this;
        }

        @Override
        public IPinMigrator defaultConfiguration(Node node) {
            this.defaultPinConfigurationNode = node;
            return this;
        }

        @Override
        public void migrate() {
            this.pincfg = PinConfigurator.getInstance(key);
            if (this.pincfg != null && this.pincfg.ui != null) {
                // show busy indication in the UI while migrating
                this.pincfg.ui.showBusyWhile(this::doMigration);
            } else {
                doMigration();
            }
        }

        private void doMigration() {
            // Looked up on every run. An unregistered key makes migration a no-op.
            this.pincfg = PinConfigurator.getInstance(key);
            if (pincfg == null) {
                return; // invalid instance
            }

            // Invalid package data
            if (mappingFile != null && !Parser.validate(mappingFile,
                    PinConfiguratorUtil.getResourceFile("/resources/schema/pinmappings.xsd"))) {
                // Invalid new package data aborts before anything is changed.
                return;
            }

            // A rebuild happens only when new package data was given. Without it, only the added
            // configurations are applied.
            boolean rebuild = mappingFile != null; // rebuild with new package data
            if (!rebuild && configurations.isEmpty()) {
                return; // Nothing to process
            }

            // Keep the old composite for recreating the UI afterwards
            Object oldComposite = null;
            // Captured before a rebuild replaces the instance and its UI, so the UI can be
            // recreated in the same parent.
            if (pincfg.ui != null) {
                oldComposite  = pincfg.ui.getParentComposite();
            }

            MigrationLoadStrategy strategy = new MigrationLoadStrategy();

            if (rebuild) {
                // A detached element that holds the current module data while the instance is
                // replaced. It is null if no XML builder can be created.
                Node node = createTempNode();

                // save current module data
                MigrationSaveStrategy saveStrategy = new MigrationSaveStrategy();
                // Must be saved before the rebuild, because the rebuild disposes and unregisters
                // the old instance.
                saveStrategy.save(pincfg.getModelWrapper(), node);

                // From here on, pincfg is the new instance. Default pin configs created by build
                // are cleared next, so only the migrated data is loaded into it.
                this.pincfg = rebuildAndMigrate();

                // clear default pin config settings
                pincfg.getModelWrapper().getPinConfigSet().removeAll();

                // inject (migrate) old module data to new one
                strategy.load(node, pincfg.getModelWrapper());
            }

            // Clears every global property value to an empty string before the added
            // configurations are loaded.
            if (isChangingToNonCustom) {
                // clear the values of the global properties
                pincfg.getModelWrapper().getPinConfigSet().globalProperties()
                .forEach((id, setting) ->
                setting.setValue(""));
            }

            // Loaded in the order they were added, after any rebuilt data, so they are applied
            // last.
            configurations.forEach(configuration -> strategy.load(configuration, pincfg.getModelWrapper()));

            selectPinConfiguration();

            if (pincfg.ui != null) {
                // Tells the UI whether a rebuild happened and whether any configurations were
                // loaded.
                pincfg.ui.recreateAfterMigrate(this.pincfg.getKey(), oldComposite, rebuild, configurations.isEmpty());
            }

            if (rebuild || !configurations.isEmpty()) {
                this.pincfg.notifyDirty();
                this.pincfg.notifyErrorChanged();
                this.pincfg.notifyPinConfigurationChanged();
            }
        }

        // automatic pincfg selection, read active attribute for each pincfg
        private void selectPinConfiguration() {
            ProjectInfo projectInfo = this.pincfg.getModelWrapper().getPinAllocator().getModelInfo().getProjectInfo();
            // Selection runs only for Synergy projects. A null ProjectInfo skips it.
            if (!(projectInfo == null || !projectInfo.isSynergy())) {
                PinConfigurationSetting pinConfigset = pincfg.getModelWrapper().getPinConfigSet();
                // The default configuration is enabled first, and replaced if the scan below finds
                // an active or last config.
                pinConfigset.enablePinConfigByName(pinConfigset.getDefaultPinConfiguration().getName());
                for (int j = 0; j < configurations.size(); j++) {
                    Node configuration = configurations.get(j);
                    if (configuration == null) {
                        break; // end of selection
                    }

                    NodeList childNodes = configuration.getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node child = childNodes.item(i);
                        // Each pincfg element must carry both "name" and "active" attributes; a
                        // missing one throws NullPointerException.
                        if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("pincfg")) {
                            String pinConfigName = child.getAttributes().getNamedItem("name").getNodeValue();
                            // The first pincfg whose active attribute is exactly "true" wins,
                            // searching configurations in the order they were added. If none is
                            // active, each pincfg in the last configuration is enabled in turn, so
                            // the last one there stays enabled.
                            if (child.getAttributes().getNamedItem("active").getNodeValue()
                                    .equals(Boolean.TRUE.toString())) {
                                pinConfigset.enablePinConfigByName(pinConfigName);
                                return; // active one found
                            } else if (j == configurations.size() - 1) {
                                // active not found
                                pinConfigset.enablePinConfigByName(pinConfigName);
                            }
                        }
                    }
                }
            }
        }

        private PinConfigurator rebuildAndMigrate() {
            final PinConfigurator pinCfgInstance = this.pincfg;
            // The old registration must go first, because build returns false for a key that is
            // already registered.
            PinConfigurator.removeInstance(pinCfgInstance.key);

            PinConfiguratorBuilder builder = new PinConfiguratorBuilder();
            // Both stay null unless the old instance had a UI, so the rebuilt instance has a UI
            // only if the old one did.
            String helpContextId = null; // no UI
            Object editor = null; // no UI
            if (pinCfgInstance.ui != null) {
                helpContextId = pinCfgInstance.ui.getHelpContextId();
                editor = pinCfgInstance.ui.getEditor();
            }
            builder
                    .mapTo(pinCfgInstance.key)
                    .associateWith(editor, helpContextId)
                    .notifyVia(pinCfgInstance.notifier)
                    .parsing(mappingFile)
                    .queryDeviceInfoFrom(pinCfgInstance.infoProvider)
                    .queryEditorInfoFrom(pinCfgInstance.editorInfoProvider)
                    .defaultConfiguration(defaultPinConfigurationNode)
                    .queryProjectInfoFrom(pinCfgInstance.projectInfoProvider);

            // An editor mapped to the old instance would make build refuse it, so the mapping is
            // moved to the new instance.
            boolean editorMapped = PinConfigurator.getForEditor(editor) == pinCfgInstance;
            if (editorMapped) {
                PinConfigurator.removeForEditor(editor);
            }

            // Validation was already done in doMigration, so it is skipped here.
            builder.build(true); // skip validation (already done)

            final PinConfigurator newInstance = PinConfigurator.getInstance(pinCfgInstance.key);
            if (editorMapped) {
                PinConfigurator.putForEditor(editor, newInstance);
            }
            // Replaces the "." default set by build with the old instance's directory.
            newInstance.workingDir = pinCfgInstance.workingDir;

            // Secure pin support
            newInstance.securePinSupport = pinCfgInstance.securePinSupport;
            // The old support object replaces the one build created, and is rebound so it refers
            // to the new instance.
            if (newInstance.securePinSupport != null) {
                // rebind to the new instance
                newInstance.securePinSupport.initialize(newInstance);
            }

            // The old list is handed over, not copied, so both instances share it.
            newInstance.securePinInfos = pinCfgInstance.securePinInfos;

            // Callers already holding the Interoperator keep working after the rebuild once it is
            // rebound to the new instance.
            newInstance.interoperator = pinCfgInstance.interoperator;
            if (newInstance.interoperator != null) {
                newInstance.interoperator.initialize(newInstance);
            }

            // Compares the old and the new model so differences found during migration are logged.
            new MigrationIssueReporter(pinCfgInstance.modelWrapper, newInstance.modelWrapper).logIssues();

            return newInstance;
        }

        private Node createTempNode() {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                // The root element is named "pincfg" for the migration save and load strategies.
                doc.appendChild(doc.createElement("pincfg"));
                return doc.getDocumentElement();
            } catch (ParserConfigurationException e) {
                PinConfiguratorUtil.logException(e);
                return null;
            }
        }

        @Override
        public IPinMigrator isChangingToNonCustom(boolean isChangingToNonCustom) {
            this.isChangingToNonCustom = isChangingToNonCustom;
            return this;
        }

    }

}
