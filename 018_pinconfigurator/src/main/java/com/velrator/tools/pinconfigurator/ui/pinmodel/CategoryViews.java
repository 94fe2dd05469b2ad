/*
 * Builds the ordered set of pin-colouring views for one function model and, for any pin, works out
 * which category of a view that pin falls in. getViews turns the generic PORT configurations into
 * one view per setting name, with a category per distinct item name. It then puts a pin-function
 * view first and appends reference-core, secure and per-core views according to what the reference
 * and secure-pin adapters report. For QFN custom and QFP packages it also inserts pin-status and
 * I/O views near the front. Each view answers getCurrentCategory by streaming the relevant
 * configurations, taking their combo items and returning the first category whose isCategoryItem
 * accepts one.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;

/**
 * Ordered collection of views whose list position is the display order. Instances are created only
 * through getViews, because the constructor is protected.
 */
public class CategoryViews implements Iterable<CategoryViews.CategoryView> {

    /**
     * Filled and reordered only by getViews and its add helpers, which insert at fixed indices, so
     * the order of those calls decides the final layout.
     */
    protected List<CategoryView> views = new ArrayList<>();

    protected CategoryViews() {
    }

    public int size() {
        return views.size();
    }

    /**
     * After getViews this is the pin-function view, or the pin-status view for QFN custom and QFP
     * packages, because that one is inserted at index 0 last. getViews always adds the
     * pin-function view, so the list is never empty when built that way.
     */
    public CategoryView getDefaultView() {
        return views.get(0);
    }

    @Override
    public Iterator<CategoryViews.CategoryView> iterator() {
        // Iterates the live list, so views come out in display order.
        return views.iterator();
    }

    /**
     * Works in stages: collect per-setting categories from PORT configurations, build and sort one
     * view per setting, prepend the pin-function view, append reference, secure and core views
     * when the adapters report settings, then insert package-specific views at fixed indices.
     * Every view and every category that needs the model gets the same modelWrapper or its
     * FuncModelInfo.
     */
    public static CategoryViews getViews(ModelWrapper modelWrapper) {
        // 第1要素：設定名、第2要素：設定値集合
        Map<String, Set<Category>> views = new HashMap<String, Set<Category>>();

        // pinCategories holds colour ids and pinCategoryNames the matching display names, paired
        // by index. The loops below treat the last colour slot as the catch-all: the pin-function
        // view uses only the first length-1 entries and then adds an explicit others category.
        String[] pinCategories = PreferenceUtil.getPinCategory();
        String[] pinCategoryNames = PreferenceUtil.getPinCategoryNames();

        // Only PORT components feed the per-setting views, and of their configurations only
        // GENERIC ones. Every other component or configuration type is skipped.
        modelWrapper.getFuncModelInfo().getComponentMap().values().stream()
            .filter(component -> EnumComponentType.PORT == component.getType())
            .flatMap(portComp -> portComp.getConfigMap().values().stream())
            .filter(config -> EnumConfigurationType.GENERIC == config.getConfigurationType()).forEach(config -> { //設定名
                // Configurations that share a name on different ports share one set, so one view
                // covers that setting on every port.
                Set<Category> categories = views.computeIfAbsent(config.getName(), key -> new HashSet<Category>());
                config.getComboItemMap().values().forEach(item -> { //設定値
                    Category itemCategory = null;
                    // Items whose id contains gpio_irq are grouped by IRQCategory. For example,
                    // items named IRQ3 and IRQ12 both become a category named IRQ, and the set
                    // keeps only one of them.
                    if (IRQCategory.isIRQItem(item)) {
                        itemCategory = IRQCategory.createInstance(item);
                    } else {
                        itemCategory = new Category();
                        // Category equality and hash use the name only, so the same item name on
                        // several ports collapses into a single entry.
                        itemCategory.name = item.getName();
                    }
                    // 同名の設定値が存在しない場合追加
                    categories.add(itemCategory);
                });
            });

        CategoryViews categoryViews = new CategoryViews();
        // HashMap iteration order is not fixed, which is why both the categories and the views are
        // sorted by name before anything depends on their order.
        views.forEach((key, value) -> {
            CategoryView newView = new CategoryView();
            newView.name = key;
            newView.categories = new ArrayList<>(value);
            newView.modelWrapper = modelWrapper;
            // Sorting by name makes the colour assignment below the same every time for the same
            // set of item names.
            newView.categories.sort((cat1, cat2) -> cat1.name.compareTo(cat2.name));

            // Colours are handed out by sorted position. With five pinCategories entries,
            // categories 0 to 3 take pinCategories[0] to [3], and the fifth category and every
            // later one get othersPin. An empty pinCategories gives every category othersPin.
            for (int index = 0; index < newView.categories.size(); index++){
                if (index >= pinCategories.length - 1) {
                    newView.categories.get(index).colorId = "othersPin";
                } else {
                    newView.categories.get(index).colorId = pinCategories[index];
                }
            }
            categoryViews.views.add(newView);
        });
        // Sorts only the per-setting views; the fixed views are inserted or appended after this
        // point, so they are not affected by the alphabetical order.
        categoryViews.views.sort((view1, view2) -> view1.name.compareTo(view2.name));

        // FuncConfigCategoryView scans every configuration of every pin under the pin's parent, so
        // this view's categories decide matches through allocation data rather than through a
        // configuration name.
        CategoryView pinFuncView = new FuncConfigCategoryView();
        pinFuncView.name = Messages.Top_Category_PinFunc;
        pinFuncView.modelWrapper = modelWrapper;
        // Inserted at index 0 so that it is the default view unless a package view is inserted in
        // front of it later.
        categoryViews.views.add(0, pinFuncView);

        PinFunctionCategory category = null;
        CategorySetting[] settings = CategorySetting.values();
        // Adds one PinFunctionCategory per pinCategories entry except the last, each paired with
        // the CategorySetting constant of the same ordinal. CategorySetting therefore needs at
        // least length-1 constants, and pinCategoryNames needs at least as many names.
        for(int i = 0; i < pinCategories.length - 1; i++){
            category = new PinFunctionCategory();
            category.name = pinCategoryNames[i];
            category.colorId = pinCategories[i];
            category.setting = settings[i];
            category.modelWrapper = modelWrapper;
            pinFuncView.categories.add(category);
        }
        // The others category is appended last, so in getCurrentCategory it only wins when no
        // earlier category accepted the item.
        category = new PinFunctionCategory();
        category.name = Messages.PreferencesPage_Pins_Others;
        category.colorId = "othersPin";
        category.setting = CategorySetting.OTHERS_PIN;
        category.modelWrapper = modelWrapper;
        pinFuncView.categories.add(category);

        // The PinConfigurator for this function model provides both the reference adapter and the
        // secure-pin adapter used below.
        PinConfigurator pincfg = PinConfigurator.getInstance(modelWrapper.getFuncModelInfo());
        IPincfgRefSupport pincfgRefSupport = Adapters.adapt(pincfg, IPincfgRefSupport.class);
        Map<String, String> pincfgRefSettings = pincfgRefSupport.getPincfgRefSettings();
        // A null or empty settings map means no reference view, and also keeps the current-core
        // view out unless secure cores exist.
        boolean hasPincfgRefSettings = pincfgRefSettings != null && !pincfgRefSettings.isEmpty();
        if (hasPincfgRefSettings) {
            // Display name of the reference view: plain "Linux Core", or "Linux Core (X)" when the
            // adapter reports a non-empty core name X.
            String name = "Linux Core";
            if (!pincfgRefSupport.getCoreName().isEmpty()) {
                name = String.format("%s (%s)", name, pincfgRefSupport.getCoreName());
            }
            CategoryView refPinView = new CoreCategoryView();
            refPinView.name = name;
            refPinView.modelWrapper = modelWrapper;
            categoryViews.views.add(refPinView);

            // The display name is passed as coreName as well. RefCoreCategory's own test never
            // reads coreName, so the value only has to be non-null for the class hierarchy.
            RefCoreCategory refCoreCategory = new RefCoreCategory(name);
            refCoreCategory.name = name;
            // Single-category views all take the first pin colour id.
            refCoreCategory.colorId = pinCategories[0];
            refCoreCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
            refPinView.categories.add(refCoreCategory);
        }

        ISecurePinSupport securePinSupport = Adapters.adapt(pincfg, ISecurePinSupport.class);
        Map<String, String> securePinSettings = securePinSupport.getSecurePinSettings();
        boolean hasSecurePinSettings = securePinSettings != null && !securePinSettings.isEmpty();
        // Stays empty when there are no secure settings; the current-core check further down
        // relies on that.
        List<String> coreNames = new ArrayList<String>();
        if (hasSecurePinSettings) {
            // Collects the distinct core names from the secure pin map values, so each core gets
            // exactly one view even when it owns many ports.
            for (String coreName : pincfg.getSecurePinMap().values()) {
                if (!coreNames.contains(coreName)) {
                    coreNames.add(coreName);
                }
            }

            // With at least one core, adds one view per core in alphabetical order, each named
            // "<device> <core>". With secure settings but no cores, adds a single generic secure
            // view instead.
            if (!coreNames.isEmpty()) {
                Collections.sort(coreNames);

                String deviceName = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();

                for (String coreName : coreNames) {
                    CategoryView corePinView = new CoreCategoryView();
                    corePinView.name = deviceName + " " +coreName;
                    corePinView.modelWrapper = modelWrapper;
                    categoryViews.views.add(corePinView);

                    // The view and its only category share the same "<device> <core>" name, while
                    // coreName keeps the bare core name used to filter the secure pin map.
                    CoreCategory coreCategory = new CoreCategory(coreName);
                    coreCategory.name = deviceName + " " +coreName;
                    coreCategory.colorId = pinCategories[0];
                    coreCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
                    corePinView.categories.add(coreCategory);
                }
            } else {
                // Fallback view used when secure settings exist but the secure pin map names no
                // core; its category matches any secured item.
                CategoryView securePinView = new FuncConfigCategoryView();
                securePinView.name = Messages.Top_Category_Secure;
                securePinView.modelWrapper = modelWrapper;
                categoryViews.views.add(securePinView);

                SecurePinCategory securePinCategory = new SecurePinCategory();
                securePinCategory.name = Messages.Pins_Category_Secure;
                securePinCategory.colorId = pinCategories[0];
                securePinCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
                securePinView.categories.add(securePinCategory);
            }
        }

        // The current-core view is appended only when per-core views or a reference view exist, so
        // it always sits after them.
        if (!coreNames.isEmpty() || hasPincfgRefSettings) {
            String deviceName = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();
            String coreDisplayName = modelWrapper.getPinAllocator().getModelInfo().getProjectInfo().getCoreDisplay();

            CategoryView corePinView = new CoreCategoryView();
            // The view name is the localized message pattern formatted with the device name and
            // the core display name as its two arguments.
            corePinView.name = MessageFormat.format(Messages.Top_Category_Current_Core, deviceName, coreDisplayName);
            corePinView.modelWrapper = modelWrapper;
            categoryViews.views.add(corePinView);

            // The device name is passed as coreName, but CurrentCoreCategory's test does not read
            // coreName. It is the only core category given a modelWrapper, which its selection
            // check requires.
            CurrentCoreCategory coreCategory = new CurrentCoreCategory(deviceName);
            coreCategory.name = deviceName + " " + coreDisplayName;
            coreCategory.colorId = pinCategories[0];
            coreCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
            coreCategory.modelWrapper = modelWrapper;
            corePinView.categories.add(coreCategory);
        }

        // (1)追加ビュー種別に従い(2)カテゴリーを追加
        if (isQfnCustomPkg(modelWrapper)) {
        	// For QFN custom packages: pin status is inserted at 0, which shifts pin function to
        	// 1, and I/O then goes to 2. The result starts PinStatus, PinFunc, IO, followed by the
        	// per-setting views.
        	addPinStatusCatergory(modelWrapper, categoryViews, 0);
        	addIOCategory(modelWrapper, categoryViews, 2);
        } else if (isQfpPkg(modelWrapper)) {
        	// QFP adds the same two views plus the outer-pad I/O view.
        	addQfpCategories(modelWrapper, categoryViews);
        }

        return categoryViews;
    }

    /*
     * カテゴリを追加
     */
    private static void addQfpCategories(ModelWrapper modelWrapper, CategoryViews categoryViews) {
    	// The indices assume the previous inserts have already happened. The final order starts
    	// PinStatus, PinFunc, IO, IO-in-OuterPad, then the per-setting views. Changing the call
    	// order would shift where each view lands.
    	addPinStatusCatergory(modelWrapper, categoryViews, 0);
    	addIOCategory(modelWrapper, categoryViews, 2);
    	addIOOuterCategory(modelWrapper, categoryViews, 3);
    }

    /*
     * Direction(I/O)カテゴリを追加
     */
    private static void addIOCategory(ModelWrapper modelWrapper, CategoryViews categoryViews, int index) {
        // Each I/O category name also serves as its colour id.
        String[] iOCategories = PreferenceUtil.getIOCategoryNames();

        IODirectionCategory iOCategory = null;
        CategoryView iODirectionView = new FuncConfigCategoryView();
        iODirectionView.name = Messages.Top_Category_IODirection;
        iODirectionView.modelWrapper = modelWrapper;
        // Inserted at the given index, shifting later views one place right.
        categoryViews.views.add(index, iODirectionView);

        CategorySetting[] settings = CategorySetting.values();

        // The i-th I/O category is paired with the i-th CategorySetting constant, so there must be
        // at least as many constants as names. Matching uses the name, and the setting only
        // affects equality.
        for (int i = 0; i < iOCategories.length; i++) {
            iOCategory = new IODirectionCategory();
            iOCategory.name = iOCategories[i];
            iOCategory.colorId = iOCategories[i];
            iOCategory.setting = settings[i];
            iOCategory.modelWrapper = modelWrapper;
            iODirectionView.categories.add(iOCategory);
        }
    }

    /*
     * PinStatusカテゴリを追加
     */
    private static void addPinStatusCatergory(ModelWrapper modelWrapper, CategoryViews categoryViews, int index) {
        // Colour ids and display names are paired by index, so the names array must be at least as
        // long as the colour array.
        String[] pinStatusCategories = PreferenceUtil.getPinStatusCategory();
        String[] pinStatusCategoryName = PreferenceUtil.getPinStatusCategoryNames();

        PinStatusCategory category = null;
        CategoryView pinStatusView = new FuncConfigCategoryView();
        pinStatusView.name = Messages.Top_Category_PinStatus;
        pinStatusView.modelWrapper = modelWrapper;
        categoryViews.views.add(index, pinStatusView);

        for (int i = 0; i < pinStatusCategories.length; i++) {
            category = new PinStatusCategory();
            category.name = pinStatusCategoryName[i];
            category.colorId = pinStatusCategories[i];
            category.modelWrapper = modelWrapper;
            pinStatusView.categories.add(category);
        }
    }

    /*
     * Direction(I/O in OuterPad)カテゴリを追加
     */
    private static void addIOOuterCategory(ModelWrapper modelWrapper, CategoryViews categoryViews, int index) {
        // Unlike the pin-function view, this loop uses every pinCategories entry, including the
        // last, each with the CategorySetting of the same ordinal, and adds no separate others
        // category.
        String[] pinCategories = PreferenceUtil.getPinCategory();
        String[] pinCategoryNames = PreferenceUtil.getPinCategoryNames();

        CategoryView iODirectionInOuterPadView = new FuncConfigCategoryView();
        iODirectionInOuterPadView.name = Messages.Top_Category_IODirection_In_OuterPad;
        iODirectionInOuterPadView.modelWrapper = modelWrapper;
        categoryViews.views.add(index, iODirectionInOuterPadView);

        PinFunctionCategory category = null;
        CategorySetting[] settings = CategorySetting.values();
        for(int i = 0; i < pinCategories.length; i++){
            category = new PinFunctionCategory();
            category.name = pinCategoryNames[i];
            category.colorId = pinCategories[i];
            category.setting = settings[i];
            category.modelWrapper = modelWrapper;
            iODirectionInOuterPadView.categories.add(category);
        }
    }

    /*
     * Qfnとして、ユーザーカスタムモードか否か判定する
     */
    private static boolean isQfnCustomPkg(ModelWrapper modelWrapper) {
    	// Compares the value() of the device's package type with that of QFN_CUSTOM; any other
    	// package type returns false.
    	if(PackageType.QFN_CUSTOM.value() == modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getPkgType().value()) {
    		return true;
    	}
    	return false;
    }

    /*
     * Qfpパッケージか否か判定する
     */
    private static boolean isQfpPkg(ModelWrapper modelWrapper) {
    	// True only when the package type value equals that of QFP. In getViews it is checked only
    	// after the QFN custom test fails.
    	if(PackageType.QFP.value() == modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getPkgType().value()) {
    		return true;
    	}
    	return false;
    }

    /**
     * A named, ordered group of categories. Earlier categories take precedence when several could
     * accept the same item.
     */
    public static class CategoryView implements Iterable<Category> {

        /**
         * For the base view, this name must match configuration names exactly. It is also the only
         * field used by equals and hashCode, so it must be set before the view goes into a hashed
         * collection.
         */
        private String name;

        protected List<Category> categories = new ArrayList<>();

        /**
         * Set by getViews; getCurrentCategory and getViewConfigurations dereference it, so an
         * unset value fails there.
         */
        protected ModelWrapper modelWrapper;

        /**
         * Private, so only code inside CategoryViews, including its nested subclasses, creates
         * views.
         */
        private CategoryView() {
        }

        public String getName() {
            return name;
        }

        /**
         * カテゴリ数を取得
         * @return カテゴリ数
         */
        public int size() {
            return categories.size();
        }

        /**
         * Resolves the pin number to a FuncPin, returning null if none exists. It then streams the
         * view's configurations and their combo items, keeps only items selected in the pin config
         * set, maps each to the first category accepting it, and returns the first non-null
         * result. If nothing matches, it returns null.
         */
        public Category getCurrentCategory(String pinNum) {
            FuncPin pin = modelWrapper.getFuncModelInfo().getFuncPinFromPinNum(pinNum);

            if (pin == null) {
                return null;
            }

            return getViewConfigurations(pin)
                    .flatMap(config -> config.getComboItemMap().values().stream())
                    .filter(item -> modelWrapper.getPinConfigSet().getComboItemSetting(item.getId()).isSelected())
                    .map(item -> categories.stream().filter(cat -> cat.isCategoryItem(item)).findFirst().orElse(null))
                    .filter(Objects::nonNull).findFirst().orElse(null);
        }

        @Override
        public Iterator<Category> iterator() {
            return categories.iterator();
        }

        @Override
        public int hashCode() {
            // Depends on name being non-null, since the view is hashed by name alone.
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CategoryView)) {
                return false;
            }
            CategoryView that = (CategoryView) obj;
            return Objects.equals(name, that.name);
        }

        protected Stream<FuncConfiguration> getViewConfigurations(FuncPin pin) {
            // Takes the configurations of the pin's parent whose name equals this view's name and
            // which the function model judges editable, so each per-setting view sees only its own
            // setting.
            return pin.getParent().getConfigMap().values().stream().filter(config -> config.getName().equals(name)
                    && modelWrapper.getFuncModelInfo().judgeEditableConfiguration(config));
        }
    }

    public static class FuncConfigCategoryView extends CategoryView {
        @Override
        protected Stream<FuncConfiguration> getViewConfigurations(FuncPin pin) {
            // Unlike the base view, there is no name or editability filter: every configuration of
            // every pin under the same parent is offered, and the categories' own tests decide.
            return pin.getParent().getPinMap().values().stream().flatMap(funcPin -> funcPin.getConfMap().values().stream());
        }
    }

    public static class CoreCategoryView extends FuncConfigCategoryView {
        @Override
        public Category getCurrentCategory(String pinNum) {
            FuncPin pin = modelWrapper.getFuncModelInfo().getFuncPinFromPinNum(pinNum);

            if (pin == null) {
                return null;
            }

            // Unlike the base version, items are not filtered by selected state, so a category may
            // claim any combo item. CurrentCoreCategory checks selection itself, while the secure
            // and reference tests look at secured or reference ids instead.
            return getViewConfigurations(pin).flatMap(config -> config.getComboItemMap().values().stream())
                .map(item -> categories.stream().filter(cat -> cat.isCategoryItem(item)).findFirst().orElse(null))
                .filter(Objects::nonNull).findFirst().orElse(null);
        }
    }

    /**
     * Base category, which matches an item by exact name. equals and hashCode use name only, which
     * getViews relies on to collapse duplicate item names in its HashSet.
     */
    public static class Category {
        protected String name;
        /**
         * Colour id taken from the preferences, or the literal othersPin for the catch-all slots.
         */
        protected String colorId;

        private Category() {
        }

        public String getName() {
            return name;
        }

        public String getColorId() {
            return colorId;
        }

        public boolean isCategoryItem(FuncComboItem item) {
            // Requires a non-null name; a null item name simply fails to match.
            return name.equals(item.getName());
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Category)) {
                return false;
            }
            Category that = (Category) obj;
            return name.equals(that.name);
        }
    }

    /**
     * Matches an item when the first function allocated to the item's pin carries this category's
     * CategorySetting.
     */
    private static class PinFunctionCategory extends Category {
        private CategorySetting setting;
        private ModelWrapper modelWrapper;

        public PinFunctionCategory() {
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
        	// NullPointerExceptionの対応
        	if(item.getConfiguration().getPinFunction()== null)
        		return false;
            // The check above guarantees a non-null pin here; an unresolved pin number also
            // returns false.
            FuncPin pin = item.getConfiguration().getPinFunction();
            String pinNum = modelWrapper.getFuncModelInfo().getPinNum(pin);
            if(pinNum == null)
            	return false;
            // An empty set means nothing is allocated on the pin, so it belongs to no function
            // category.
            Set<String> funcIds = modelWrapper.getPinAllocator().getAllocatedFuncIds(pinNum);
            if(funcIds.isEmpty()) {
            	return false;
            }
            // Only the first id from the set's iterator is consulted. When a pin has several
            // allocated functions, the category follows whichever id that set yields first.
            if (setting == modelWrapper.getPinAllocator().getFuncInfo(pinNum, funcIds.iterator().next()).getCategory()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes name and setting together, matching equals, so categories with the same name
            // but a different setting stay distinct.
            return Objects.hash(name, setting);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PinFunctionCategory)) {
                return false;
            }
            PinFunctionCategory that = (PinFunctionCategory) obj;
            // Assumes setting is non-null; getViews and addIOOuterCategory always set it.
            if (name.equals(that.name) && setting.equals(that.setting)) {
                return true;
            }
            return false;
        }
    }


    /**
     * Matches when the allocator's I/O value for the item's pin, as a string, equals this
     * category's name; setting plays no part in matching.
     */
    private static class IODirectionCategory extends Category {
        private CategorySetting setting;
        private ModelWrapper modelWrapper;

        public IODirectionCategory() {
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
        	// NullPointerExceptionの対応
        	if(item.getConfiguration().getPinFunction()== null)
        		return false;
            FuncPin pin = item.getConfiguration().getPinFunction();
            String pinNum = modelWrapper.getFuncModelInfo().getPinNum(pin);
            if(pinNum == null)
            	return false;
            Set<String> funcIds = modelWrapper.getPinAllocator().getAllocatedFuncIds(pinNum);
            if(funcIds.isEmpty()) {
            	return false;
            }
            // Only allocated pins reach this point. For example, a category named exactly as the
            // pin's I/O value's toString accepts every allocated item on that pin.
            if (modelWrapper.getPinAllocator().getPinIO(pinNum).toString().equals(name)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, setting);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof IODirectionCategory)) {
                return false;
            }
            IODirectionCategory that = (IODirectionCategory) obj;
            if (name.equals(that.name) && setting.equals(that.setting)) {
                return true;
            }
            return false;
        }
    }


    /**
     * Classifies a pin by whether it is editable and whether anything is allocated on it.
     */
    private static class PinStatusCategory extends Category {
        private ModelWrapper modelWrapper;

        public PinStatusCategory() {
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
        	if(item.getConfiguration().getPinFunction()== null)
        		return false;
            FuncPin pin = item.getConfiguration().getPinFunction();
            String pinNum = modelWrapper.getFuncModelInfo().getPinNum(pin);
            if(pinNum == null)
            	return false;
            PinAllocator allocator = modelWrapper.getPinAllocator();
            PinInfo pinInfo = allocator.getPinInfo(pinNum);
            // Non-editable pins belong only to the category whose colour id is nonEditable,
            // whatever is allocated.
            if (!pinInfo.isEditable()) {
            	return colorId.equals("nonEditable");
            }
            // For editable pins, any allocation makes every status category accept the item, so
            // the first one in view order wins in getCurrentCategory; an unallocated editable pin
            // matches none.
            Set<String> funcIds = modelWrapper.getPinAllocator().getAllocatedFuncIds(pinNum);
            if (funcIds.isEmpty() || !pinInfo.isEditable()) {
            	return false;
            } else {
            	return true;
            }
        }

        @Override
        public int hashCode() {
            // Name-only hash, consistent with equals below.
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PinStatusCategory)) {
                return false;
            }
            PinStatusCategory that = (PinStatusCategory) obj;
            return name.equals(that.name);
        }
    }


    /**
     * Groups IRQ combo items under shared names, so numbered variants appear as one category.
     */
    private static class IRQCategory extends Category {

        /**
         * TYPE1 matches names that are exactly IRQ followed by optional digits, such as IRQ or
         * IRQ7. TYPE2 needs at least one more character, such as IRQ7_B. IRQ12 fits both patterns,
         * so TYPE1 is always tested first.
         */
        private static final Pattern IRQ_TYPE1 = Pattern.compile("IRQ\\d*$");
        private static final Pattern IRQ_TYPE2 = Pattern.compile("IRQ\\d*.+");
        private static final String IRQ = "IRQ";
        private static final String IRQ_ID = "gpio_irq";

        /**
         * IRQ7 becomes IRQ, IRQ7_B becomes IRQ_B, and names fitting neither pattern are kept
         * unchanged.
         */
        public static IRQCategory createInstance(FuncComboItem item) {
            IRQCategory irqCategory = new IRQCategory();
            if (IRQ_TYPE1.matcher(item.getName()).matches()) {
                irqCategory.name = IRQ;
            } else if (IRQ_TYPE2.matcher(item.getName()).matches()) {
                irqCategory.name = getType2Name(item.getName());
            } else {
                irqCategory.name = item.getName();
            }
            return irqCategory;
        }

        public static boolean isIRQItem(FuncComboItem item) {
            // getViews calls this to decide whether an item is grouped; the test is on the id, not
            // the name.
            return item.getId().contains(IRQ_ID);
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            // Accepts any item whose name fits the same pattern and reduces to this category's
            // name, regardless of its id; otherwise it falls back to exact name matching.
            if (IRQ_TYPE1.matcher(item.getName()).matches() && name.equals(IRQ)) {
                return true;
            } else if (IRQ_TYPE2.matcher(item.getName()).matches()
                    && name.equals(getType2Name(item.getName()))) {
                return true;
            }
            return super.isCategoryItem(item);
        }

        private static String getType2Name(String name) {
            // Removes every digit anywhere in the name, e.g. IRQ12_A3 becomes IRQ_A.
            return name.replaceAll("\\d", "");
        }
    }

    /**
     * Single category of the fallback secure view; it accepts any item that is secured or bound to
     * a secured item.
     */
    private static class SecurePinCategory extends Category {
        private FuncModelInfo funcModelInfo;

        public SecurePinCategory() {
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            // The adapter is fetched on every call, so the result reflects the current secure
            // state.
            ISecurePinSupport securePinSupport = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo), ISecurePinSupport.class);
            if (securePinSupport.isSecured(item.getId())) {
                return true;
            }
            // A bound item that is secured makes the whole item count as secured.
            for (FuncComboItem binded : item.getBindedComboItems()) {
                if (securePinSupport.isSecured(binded.getId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SecurePinCategory)) {
                return false;
            }
            SecurePinCategory that = (SecurePinCategory) obj;
            return name.equals(that.name);
        }
    }

    /**
     * Per-core category: rejects PORT items whose configuration is not assigned to this core in
     * the secure pin map, then applies the secured test.
     */
    private static class CoreCategory extends Category {
        protected FuncModelInfo funcModelInfo;
        protected String coreName;

        public CoreCategory(String coreName) {
            this.coreName = coreName;
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {

            // The keys of the secure pin map whose value equals coreName are compared with
            // configuration names below. The map is rebuilt on each call.
            Map<String, String> ports = PinConfigurator.getInstance(funcModelInfo).getSecurePinMap().entrySet().stream()
                    .filter(e -> e.getValue().equals(coreName)).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

            // Only PORT configurations are filtered; items from other component types go straight
            // to the secured test.
            if (item.getConfiguration().getComponentType().equals(EnumComponentType.PORT)
                    && !ports.keySet().contains(item.getConfiguration().getName())) {
                return false;
            }
            // Every bound PORT item must belong to this core as well; one outside it rejects the
            // whole item.
            for (FuncComboItem binded : item.getBindedComboItems()) {
                if (binded.getConfiguration().getComponentType().equals(EnumComponentType.PORT)
                        && !ports.keySet().contains(binded.getConfiguration().getName())) {
                    return false;
                }
            }

            // After the core filter, the same secured test as SecurePinCategory: the item or any
            // bound item must be secured.
            ISecurePinSupport securePinSupport = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo), ISecurePinSupport.class);
            if (securePinSupport.isSecured(item.getId())) {
                return true;
            }
            for (FuncComboItem binded : item.getBindedComboItems()) {
                if (securePinSupport.isSecured(binded.getId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CoreCategory)) {
                return false;
            }
            CoreCategory that = (CoreCategory) obj;
            return name.equals(that.name);
        }
    }

    /**
     * Category of the reference-core view; the core filter inherited from CoreCategory is replaced
     * entirely.
     */
    private static class RefCoreCategory extends CoreCategory {
        public RefCoreCategory(String coreName) {
            super(coreName);
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {

            IPincfgRefSupport pincfgRefSupport = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo),
                    IPincfgRefSupport.class);
            // isRefPort is applied to the item itself only, while bound items are checked through
            // isRef alone.
            if (pincfgRefSupport.isRef(item.getId()) || pincfgRefSupport.isRefPort(item)) {
                return true;
            }
            for (FuncComboItem binded : item.getBindedComboItems()) {
                if (pincfgRefSupport.isRef(binded.getId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Name-only hash, like CoreCategory.
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RefCoreCategory)) {
                return false;
            }
            RefCoreCategory that = (RefCoreCategory) obj;
            return name.equals(that.name);
        }
    }

    /**
     * Category of the current-core view: it accepts selected, non-secured alternate items on pins
     * that are not always-pins.
     */
    private static class CurrentCoreCategory extends CoreCategory {
        /**
         * A separate field from the view's modelWrapper; getViews sets it, and the selection check
         * below needs it.
         */
        private ModelWrapper modelWrapper;

        public CurrentCoreCategory(String coreName) {
            super(coreName);
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            ISecurePinSupport securePinSupport = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo), ISecurePinSupport.class);

            // An item that is secured, or bound to a secured item, is rejected before any
            // selection test.
            if (securePinSupport.isSecured(item.getId())) {
                return false;
            }

            for (FuncComboItem binded : item.getBindedComboItems()) {
                if (securePinSupport.isSecured(binded.getId())) {
                    return false;
                }
            }

            // The pin number comes from the item's own pin function and feeds the always-pin check
            // below.
            String pinNum = funcModelInfo.getPinNum(item.getConfiguration().getPinFunction());

            // All three must hold: the item is selected in the pin config set, its alt type is not
            // NONE, and the function model does not report the pin as an always-pin.
            if (modelWrapper.getPinConfigSet().getComboItemSetting(item.getId()).isSelected() && !EnumAltType.NONE.equals(item.getType())
                    && !funcModelInfo.isAlwaysPin(pinNum)) {
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CurrentCoreCategory)) {
                return false;
            }
            CurrentCoreCategory that = (CurrentCoreCategory) obj;
            return name.equals(that.name);
        }
    }
}
