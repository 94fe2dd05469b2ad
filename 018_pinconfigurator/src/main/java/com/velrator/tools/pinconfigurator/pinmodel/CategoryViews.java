/*
 * Builds the ordered set of category views that group a device's pins, and answers for a pin
 * number which category of a view that pin falls into. getViews is the factory. It makes one view
 * per generic port configuration name, with categories named from its combo items and IRQ items
 * grouped. It then adds a pin-function view at the front, optional reference-core, secure and
 * current-core views, and pin-status and IO-direction views that depend on the package type. A
 * view's getCurrentCategory streams the pin's configurations and combo items and asks each
 * category, in list order, through isCategoryItem. The category subclasses decide membership by
 * consulting the pin allocator, the function model info and the secure-pin and reference adapters
 * of the PinConfigurator. Views and categories compare by name, and some categories also compare
 * by their setting.
 */
package com.velrator.tools.pinconfigurator.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.ISecurePinInfo;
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
import com.velrator.tools.pinconfigurator.util.CatergoryConst;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;

/**
 * CategoryViews represents mulitiple category view. Category view groups configurations.<br>
 * CategoryView has name of view, e.g. RPBC View.<br>
 * Each view has multiple Category, e.g. Connect to IRQ 12.<br>
 * Enabled function config-item determines its category.<br>
 * 
 */
public class CategoryViews implements Iterable<CategoryViews.CategoryView> {

    /**
     * Views in their final order; getDefaultView hands out index 0, and the later insertions by
     * index shift every view behind them.
     */
    protected List<CategoryView> views = new ArrayList<>();

    /**
     * Instances come from getViews, which always fills views; an instance left empty would make
     * getDefaultView throw IndexOutOfBoundsException.
     */
    protected CategoryViews() {
    }

    public int size() {
        return views.size();
    }

    /**
     * Index 0 is the pin-function view, unless the package is QFN custom or QFP, where the
     * pin-status view inserted at index 0 comes first.
     */
    public CategoryView getDefaultView() {
        return views.get(0);
    }

    @Override
    public Iterator<CategoryView> iterator() {
        return views.iterator();
    }

    /**
     * Create category-views from given model wrapper
     * 
     * @param modelWrapper
     * @return category view
     */
    public static CategoryViews getViews(ModelWrapper modelWrapper) {
        // Keyed by configuration name, and each key becomes one generic view. The Set drops
        // categories that are equal by name, so items sharing a name, or IRQ items that normalize
        // to the same group name, yield a single category.
        Map<String, Set<Category>> views = new HashMap<>();

        // Colour ids and display names are read in parallel by index, so both arrays are expected
        // to have the same length.
        String[] pinCategories = CatergoryConst.getPinCategory();
        String[] pinCategoryNames = CatergoryConst.getPinCategoryNames();

        // create category for each config-item.
        modelWrapper.getFuncModelInfo().getComponentMap().values()
            .stream()
            .filter(component -> EnumComponentType.PORT == component.getType())
            .flatMap(portComp -> portComp.getConfigMap().values().stream())
            .filter(config -> EnumConfigurationType.GENERIC == config.getConfigurationType())
            .forEach(config -> {
                // computeIfAbsent merges same-named generic configurations from different port
                // components into one category set.
                Set<Category> categories = views.computeIfAbsent(config.getName(), name -> new HashSet<>());
                config.getComboItemMap().values().forEach(item -> {
                    Category category = null;
                    // Items whose id contains the GPIO IRQ marker get a grouped name from
                    // IRQCategory; all other items become plain categories that match later only
                    // by exact item name.
                    if (IRQCategory.isIRQItem(item)) {
                        category = IRQCategory.createInstance(item);
                    } else {
                        category = new Category();
                        category.name = item.getName();
                    }
                    categories.add(category);
                });
            });

        // create category-view
        CategoryViews categoryViews = new CategoryViews();
        // HashMap iteration order is unspecified, which is why the views are sorted by name after
        // this loop.
        views.forEach((name, categorySet) -> {
            CategoryView newView = new CategoryView();
            newView.name = name;
            newView.categories = new ArrayList<CategoryViews.Category>(categorySet);
            newView.modelWrapper = modelWrapper;

            // Sorting before colouring makes each category's colour depend on its alphabetical
            // rank rather than on hash order.
            newView.categories.sort((category1, category2) -> category1.name.compareTo(category2.name));

            for (int i = 0; i < newView.categories.size(); i++) {
                // Positions before the last colour entry take the colour at the same index, and
                // every later position shares "othersPin". Example: with five colour ids,
                // categories 0 to 3 get ids 0 to 3, and categories 4, 5 and on all get
                // "othersPin".
                if (i >= pinCategories.length - 1) {
                    // set last category colorId when size over
                    newView.categories.get(i).colorId = "othersPin";
                } else {
                    // set category colorId
                    newView.categories.get(i).colorId = pinCategories[i];
                }
            }

            categoryViews.views.add(newView);
        });

        // Only the generic views are sorted; the special views below are inserted at fixed indexes
        // or appended after them.
        categoryViews.views.sort((view1, view2) -> view1.name.compareTo(view2.name));

        // add PinFunc category-view
        CategoryView pinFuncView = new FuncConfigCategoryView();
        pinFuncView.name = Messages.Top_Category_PinFunc;
        pinFuncView.modelWrapper = modelWrapper;
        // Inserted at index 0 after the sort, so the pin-function view precedes every generic
        // view.
        categoryViews.views.add(0, pinFuncView);
        CategorySetting[] settings = CategorySetting.values();
        PinFunctionCategory category = null;
        // Pairs name, colour id and CategorySetting.values()[i] by position. CategorySetting's
        // declaration order must therefore line up with the colour table and hold at least length
        // - 1 constants. The last slot is filled below with the fixed "others" entry instead of
        // the last table entry.
        for (int i = 0; i < pinCategories.length - 1; i++) {
            category = new PinFunctionCategory();
            category.name = pinCategoryNames[i];
            category.colorId = pinCategories[i];
            category.setting = settings[i];
            category.modelWrapper = modelWrapper;
            pinFuncView.categories.add(category);
        }
        // create last category for other function-id
        category = new PinFunctionCategory();
        category.name = Messages.PreferencesPage_Pins_Others;
        category.colorId = "othersPin";
        category.setting = CategorySetting.OTHERS_PIN;
        category.modelWrapper = modelWrapper;
        pinFuncView.categories.add(category);

        // Both adapters below are taken from this one PinConfigurator instance for the model's
        // function info.
        PinConfigurator pincfg = PinConfigurator
            .getInstance(modelWrapper.getFuncModelInfo());
        // add Ref Core category-view
        IPincfgRefSupport pincfgRefSupport = Adapters.adapt(pincfg,
            IPincfgRefSupport.class);
        Map<String, String> pincfgRefSettings = pincfgRefSupport
            .getPincfgRefSettings();
        // The reference view is created only when the settings map is non-null and holds at least
        // one entry.
        boolean isRefExist = pincfgRefSettings != null
            && !pincfgRefSettings.isEmpty();
        if (isRefExist) {
            // Example: a core name "A" yields "Linux Core (A)", while an empty core name leaves
            // plain "Linux Core".
            String coreName = "Linux Core";
            if (!pincfgRefSupport.getCoreName().isEmpty()) {
                coreName = String.format("%s (%s)",
                    coreName, pincfgRefSupport.getCoreName());
            }
            // A CoreCategoryView, so getCurrentCategory also considers items that are not
            // selected, and the category alone decides.
            CategoryView refPinView = new CoreCategoryView();
            refPinView.name = coreName;
            refPinView.modelWrapper = modelWrapper;
            categoryViews.views.add(refPinView);
            RefCoreCategory refCoreCategory = new RefCoreCategory(coreName);
            refCoreCategory.name = coreName;
            // Each core-type view holds a single category and takes the first colour id.
            refCoreCategory.colorId = pinCategories[0];
            refCoreCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
            refPinView.categories.add(refCoreCategory);
        }

        // add Secure Pins category-view
        boolean isSecureExist = false;
        ISecurePinSupport securePinSupport = Adapters.adapt(pincfg,
            ISecurePinSupport.class);
        Map<String, String> securePinSettings = securePinSupport
            .getSecurePinSettings();
        // isSecureExist also gates the current-core view further down.
        isSecureExist = securePinSettings != null
            && !securePinSettings.isEmpty();
        List<String> coreNames = new ArrayList<>();
        if (isSecureExist) {
            // Gathers distinct display core names in first-seen order.
            for (ISecurePinInfo securePinInfo : pincfg.getSecurePinInfos()) {
                if (!coreNames.contains(securePinInfo.getDisplayCoreName())) {
                    coreNames.add(securePinInfo.getDisplayCoreName());
                }
            }
            // Moves "Solution" to the front; every other pair compares equal. Because List.sort is
            // stable, the rest keep their first-seen order. Example: [X, Solution, Y] becomes
            // [Solution, X, Y].
            coreNames.sort((core1, core2) -> {
                if ("Solution".equals(core1)) {
                    return -1;
                }
                if ("Solution".equals(core2)) {
                    return 1;
                }
                return 0;
            });
            // With at least one core name, one core view is appended per name; with none, a single
            // secure-pin view is appended instead.
            if (!coreNames.isEmpty()) {
                String deviceName = modelWrapper.getPinAllocator()
                    .getModelInfo().getDeviceInfo().getDevName();
                for (String coreName : coreNames) {
                    String viewName = deviceName + " " + coreName;
                    String categoryName = deviceName + " " + coreName;
                    // The "Solution" core uses the localized labels instead of device name plus
                    // core name.
                    if ("Solution".equals(coreName)) {
                        viewName = Messages.Top_Category_Solution;
                        categoryName = Messages.Pins_Category_Solution;
                    }
                    CategoryView secureCoreSetting = new CoreCategoryView();
                    secureCoreSetting.name = viewName;
                    secureCoreSetting.modelWrapper = modelWrapper;
                    categoryViews.views.add(secureCoreSetting);
                    // The raw core name is what CoreCategory compares with each secure pin info's
                    // display core name, while name holds the shown label.
                    CoreCategory coreCategory = new CoreCategory(coreName);
                    coreCategory.name = categoryName;
                    coreCategory.colorId = pinCategories[0];
                    coreCategory.funcModelInfo = modelWrapper
                        .getFuncModelInfo();
                    secureCoreSetting.categories.add(coreCategory);
                }
            } else {
                // A FuncConfigCategoryView rather than a core view, so only selected items are
                // offered to SecurePinCategory.
                CategoryView secureView = new FuncConfigCategoryView();
                secureView.name = Messages.Top_Category_Secure;
                secureView.modelWrapper = modelWrapper;
                categoryViews.views.add(secureView);
                SecurePinCategory securePinCategory = new SecurePinCategory();
                securePinCategory.name = Messages.Pins_Category_Secure;
                securePinCategory.colorId = pinCategories[0];
                securePinCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
                secureView.categories.add(securePinCategory);
            }
        }

        // The current-core view is appended after the reference and secure views, and only when
        // either of them exists.
        if (isRefExist || isSecureExist) {
            // add current core category-view
            String deviceName = modelWrapper.getPinAllocator()
                .getModelInfo().getDeviceInfo().getDevName();
            String coreName = modelWrapper.getPinAllocator()
                .getModelInfo().getProjectInfo().getCoreDisplay();
            CategoryView currentCoreView = new CoreCategoryView();
            currentCoreView.name = MessageFormat.format(
                Messages.Top_Category_Current_Core, deviceName, coreName);
            currentCoreView.modelWrapper = modelWrapper;
            categoryViews.views.add(currentCoreView);
            CurrentCoreCategory currentCoreCategory = new CurrentCoreCategory(
                deviceName);
            currentCoreCategory.name = deviceName + " " + coreName;
            currentCoreCategory.colorId = pinCategories[0];
            currentCoreCategory.funcModelInfo = modelWrapper.getFuncModelInfo();
            // CurrentCoreCategory reads modelWrapper inside isCategoryItem, so it must be set
            // here; the other core categories only take funcModelInfo.
            currentCoreCategory.modelWrapper = modelWrapper;
            currentCoreView.categories.add(currentCoreCategory);
        }

        // add ioStatus category-view
        // add IODirection category-view
        // add IODirectionInOuterPad category-view
        if (isQfnCustomPkg(modelWrapper)) {
            // Index 0 puts pin status first. Index 2 then lands right after the pin-function view,
            // which the first insertion had shifted to index 1.
            addPinStatusCatergory(modelWrapper, categoryViews, 0);
            addIOCategory(modelWrapper, categoryViews, 2);
        } else if (isQfpPkg(modelWrapper)) {
            // Package types other than QFN custom and QFP get none of the status or IO views.
            addQfpCategories(modelWrapper, categoryViews);
        }

        return categoryViews;
    }

    private static void addQfpCategories(ModelWrapper modelWrapper,
            CategoryViews categoryViews) {
        // Trace: [PinFunc, generic...] becomes [PinStatus, PinFunc, ...], then [PinStatus,
        // PinFunc, IODirection, ...], then [PinStatus, PinFunc, IODirection, IOOuterPad, ...].
        // Each index assumes the earlier insertions, so the call order matters.
        addPinStatusCatergory(modelWrapper, categoryViews, 0);
        addIOCategory(modelWrapper, categoryViews, 2);
        addIOOuterCategory(modelWrapper, categoryViews, 3);
    }

    private static void addIOCategory(ModelWrapper modelWrapper,
            CategoryViews categoryViews, int index) {
        // Each IO name serves as the category name, the colour id and the text compared with the
        // pin's IO value in IODirectionCategory.
        String[] iOCategories = CatergoryConst.getIOCategoryNames();
        IODirectionCategory iOCategory = null;
        CategoryView iODirectionView = new FuncConfigCategoryView();
        iODirectionView.name = Messages.Top_Category_IODirection;
        iODirectionView.modelWrapper = modelWrapper;
        categoryViews.views.add(index, iODirectionView);
        CategorySetting[] settings = CategorySetting.values();
        for (int i = 0; i < iOCategories.length; i++) {
            iOCategory = new IODirectionCategory();
            iOCategory.name = iOCategories[i];
            iOCategory.colorId = iOCategories[i];
            // Settings are paired by position, so CategorySetting needs at least as many constants
            // as there are IO names.
            iOCategory.setting = settings[i];
            iOCategory.modelWrapper = modelWrapper;
            iODirectionView.categories.add(iOCategory);
        }
    }

    private static void addPinStatusCatergory(ModelWrapper modelWrapper,
            CategoryViews categoryViews, int index) {
        // Display names and colour ids are read in parallel by index. The colour id also drives
        // matching, since PinStatusCategory checks it against "nonEditable".
        String[] pinStatusCategories = CatergoryConst.getPinStatusCategory();
        String[] pinStatusCategoryName = CatergoryConst
            .getPinStatusCategoryNames();
        PinStatusCategory statusCategory = null;
        CategoryView pinStatusView = new FuncConfigCategoryView();
        pinStatusView.name = Messages.Top_Category_PinStatus;
        pinStatusView.modelWrapper = modelWrapper;
        categoryViews.views.add(index, pinStatusView);
        for (int i = 0; i < pinStatusCategories.length; i++) {
            statusCategory = new PinStatusCategory();
            statusCategory.name = pinStatusCategoryName[i];
            statusCategory.colorId = pinStatusCategories[i];
            statusCategory.modelWrapper = modelWrapper;
            pinStatusView.categories.add(statusCategory);
        }
    }

    private static void addIOOuterCategory(ModelWrapper modelWrapper,
            CategoryViews categoryViews, int index) {
        // Unlike the pin-function view, this loop uses every colour entry, including the last, and
        // adds no separate "others" category.
        String[] pinCategories = CatergoryConst.getPinCategory();
        String[] pinCategoryNames = CatergoryConst.getPinCategoryNames();
        CategoryView iODirectionInOuterPadView = new FuncConfigCategoryView();
        iODirectionInOuterPadView.name = Messages.Top_Category_IODirection_In_OuterPad;
        iODirectionInOuterPadView.modelWrapper = modelWrapper;
        categoryViews.views.add(index, iODirectionInOuterPadView);
        PinFunctionCategory category = null;
        CategorySetting[] settings = CategorySetting.values();
        for (int i = 0; i < pinCategories.length; i++) {
            category = new PinFunctionCategory();
            category.name = pinCategoryNames[i];
            category.colorId = pinCategories[i];
            category.setting = settings[i];
            category.modelWrapper = modelWrapper;
            iODirectionInOuterPadView.categories.add(category);
        }
    }

    /**
     * Compares value() of the device's package type with that of QFN_CUSTOM; isQfpPkg does the
     * same with QFP.
     */
    private static boolean isQfnCustomPkg(ModelWrapper modelWrapper) {
        if (PackageType.QFN_CUSTOM.value() == modelWrapper.getPinAllocator()
            .getModelInfo().getDeviceInfo().getPkgType().value()) {
            return true;
        }
        return false;
    }

    private static boolean isQfpPkg(ModelWrapper modelWrapper) {
        if (PackageType.QFP.value() == modelWrapper.getPinAllocator()
            .getModelInfo().getDeviceInfo().getPkgType().value()) {
            return true;
        }
        return false;
    }

    // ========= public Inner Class =========
    public static class CategoryView implements Iterable<Category> {

        // view-name ==== category-key
        private String name;

        /**
         * Categories in match priority: getCurrentCategory returns the first category in this list
         * that accepts an item.
         */
        protected List<Category> categories = new ArrayList<CategoryViews.Category>();

        /**
         * Assigned by getViews; getCurrentCategory and getViewConfigurations dereference it, so a
         * view without it cannot answer queries.
         */
        protected ModelWrapper modelWrapper;

        /**
         * Private, yet reachable from the outer class and sibling nested classes, which is how
         * getViews and the subclasses create views.
         */
        private CategoryView() {
        }

        public String getName() {
            return name;
        }

        public int size() {
            return categories.size();
        }

        /**
         * Resolves the pin number to a FuncPin and streams the configurations chosen by
         * getViewConfigurations. It keeps only combo items selected in the pin config set, maps
         * each to the first category that accepts it, and returns the first hit. The result is
         * null when the pin number is unknown or no selected item matches. Configuration stream
         * order decides first, then category list order.
         */
        public Category getCurrentCategory(String pinNum) {
            FuncPin pin = modelWrapper.getFuncModelInfo()
                .getFuncPinFromPinNum(pinNum);
            if (pin == null) {
                return null;
            }
            return getViewConfigurations(pin)
                // filter enabled-config
                .flatMap(config -> config.getComboItemMap().values().stream())
                .filter(item -> modelWrapper.getPinConfigSet()
                    .getComboItemSetting(item.getId()).isSelected())
                .map(item -> categories.stream()
                    .filter(category -> category.isCategoryItem(item))
                    .findFirst().orElse(null))
                .filter(Objects::nonNull)
                // distt-config ===> at most one category
                .findFirst().orElse(null);
        }

        @Override
        public Iterator<Category> iterator() {
            return categories.iterator();
        }

        /**
         * Hash and equality use only name, so views with the same name are equal whatever their
         * categories; name must be non-null for hashCode.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CategoryView that)) {
                return false;
            }
            return Objects.equals(this.name, that.name);
        }

        /**
         * The name filter ties a generic view to the configurations whose name was its key in
         * getViews. Configurations are taken from the pin's parent, so sibling pin configurations
         * are scanned as well.
         */
        protected Stream<FuncConfiguration> getViewConfigurations(FuncPin pin) {
            // get configs on same pin.
            // whose name is same
            // whose items flags are editable
            return pin.getParent().getConfigMap().values().stream()
                .filter(config -> config.getName().equals(name)
                    && modelWrapper.getFuncModelInfo()
                        .judgeEditableConfiguration(config));
        }
    }

    /**
     * Ignores the view name and the editable check: every configuration of every pin function
     * under the pin's parent is scanned, and the categories do the filtering.
     */
    public static class FuncConfigCategoryView extends CategoryView {
        @Override
        protected Stream<FuncConfiguration> getViewConfigurations(FuncPin pin) {
            return pin.getParent().getPinMap().values().stream()
                .flatMap(pinFunc -> pinFunc.getConfMap().values().stream());
        }
    }

    /**
     * Unlike the base, this skips the selection filter, so unselected items reach the categories.
     * Any category that needs selection checks it itself, as CurrentCoreCategory does.
     */
    public static class CoreCategoryView extends FuncConfigCategoryView {
        @Override
        public Category getCurrentCategory(String pinNum) {
            FuncPin pin = modelWrapper.getFuncModelInfo()
                .getFuncPinFromPinNum(pinNum);
            if (pin == null) {
                return null;
            }
            return getViewConfigurations(pin)
                .flatMap(config -> config.getComboItemMap().values().stream())
                .map(item -> categories.stream()
                    .filter(category -> category.isCategoryItem(item))
                    .findFirst().orElse(null))
                .filter(Objects::nonNull)
                // distt-config ===> at most one category
                .findFirst().orElse(null);
        }
    }

    /**
     * The base category matches an item by exact name; the subclasses replace isCategoryItem with
     * allocator-, secure- or reference-based rules.
     */
    public static class Category {

        /**
         * Both the label and the key for hashCode and equals. It must be assigned before the
         * category enters a HashSet and must not change afterwards.
         */
        protected String name;

        protected String colorId;

        private Category() {
        }

        public String getName() {
            return name;
        }

        public String getColorId() {
            return colorId;
        }

        /**
         * Example: a category named "X" accepts only items whose name is exactly "X".
         */
        public boolean isCategoryItem(FuncComboItem item) {
            return name.equals(item.getName());
        }

        /**
         * Hash and equality use only name, so two plain categories with the same name collapse to
         * one in the set built by getViews.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Category that)) {
                return false;
            }

            return name.equals(that.name);
        }

    }// end Category

    /**
     * Groups pins by the function category of what the pin allocator has placed on the pin,
     * compared with this category's setting.
     */
    private static class PinFunctionCategory extends Category {
        private CategorySetting setting;
        private ModelWrapper modelWrapper;

        public PinFunctionCategory() {
            super();
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            // An item with no pin function, whose pin has no number or whose pin has no allocated
            // function ids, never matches.
            if (item.getConfiguration().getPinFunction() == null) {
                return false;
            }
            FuncPin pin = item.getConfiguration().getPinFunction();
            String pinNum = modelWrapper.getFuncModelInfo().getPinNum(pin);

            if (pinNum == null) {
                return false;
            }

            Set<String> ids = modelWrapper.getPinAllocator()
                .getAllocatedFuncIds(pinNum);
            // Only the first id returned by the set's iterator is consulted; with several
            // allocated ids, which one decides depends on the set's iteration order.
            if (ids.isEmpty()) {
                return false;
            }

            // same category OK
            if (setting == modelWrapper.getPinAllocator()
                .getFuncInfo(pinNum, ids.iterator().next()).getCategory()) {
                return true;
            }
            return false;
        }

        /**
         * Setting takes part in equality, so categories sharing a name but holding different
         * settings stay distinct.
         */
        @Override
        public int hashCode() {
            return Objects.hash(name, setting);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PinFunctionCategory that)) {
                return false;
            }
            if (name.equals(that.name) && setting.equals(that.setting)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Matches when the pin has at least one allocated function and the allocator's IO value for
     * the pin, as text, equals this category's name; setting plays no part in matching.
     */
    private static class IODirectionCategory extends Category {
        private CategorySetting setting;
        private ModelWrapper modelWrapper;

        public IODirectionCategory() {
            super();
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            if (item.getConfiguration().getPinFunction() == null) {
                return false;
            }

            FuncPin pin = item.getConfiguration().getPinFunction();

            String pinNum = modelWrapper.getFuncModelInfo().getPinNum(pin);
            if (pinNum == null) {
                return false;
            }

            Set<String> ids = modelWrapper.getPinAllocator()
                .getAllocatedFuncIds(pinNum);
            if (ids.isEmpty()) {
                return false;
            }

            // getPinIO's toString must produce exactly the strings supplied by getIOCategoryNames
            // for any category to match.
            return modelWrapper.getPinAllocator().getPinIO(pinNum).toString()
                .equals(name);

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
            if (!(obj instanceof PinFunctionCategory that)) {
                return false;
            }
            if (name.equals(that.name) && setting.equals(that.setting)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Classifies by pin editability and allocation, not by the item's own name or configuration.
     */
    private static class PinStatusCategory extends Category {
        private ModelWrapper modelWrapper;

        public PinStatusCategory() {
            super();
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            if (item.getConfiguration().getPinFunction() == null) {
                return false;
            }

            FuncPin pin = item.getConfiguration().getPinFunction();

            String pinNum = modelWrapper.getFuncModelInfo().getPinNum(pin);
            if (pinNum == null) {
                return false;
            }

            PinAllocator pinAllocator = modelWrapper.getPinAllocator();
            PinInfo pinInfo = pinAllocator.getPinInfo(pinNum);
            // A non-editable pin belongs only to the category whose colorId is "nonEditable",
            // whatever is allocated on it.
            if (!pinInfo.isEditable()) {
                return colorId.equals("nonEditable");
            }

            Set<String> ids = modelWrapper.getPinAllocator()
                .getAllocatedFuncIds(pinNum);

            // An editable pin with at least one allocated id is accepted by every status category,
            // so getCurrentCategory reports the first status category in the view's list. Editable
            // pins with nothing allocated match none.
            if (!ids.isEmpty() && pinInfo.isEditable()) {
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
            if (!(obj instanceof PinStatusCategory that)) {
                return false;
            }
            return name.equals(that.name);
        }
    }

    private static class IRQCategory extends Category {
        /**
         * Used with matches(), so the whole name must fit. Type 1 is IRQ plus optional digits
         * only, such as "IRQ" or "IRQ12". Type 2 is IRQ, optional digits, then at least one more
         * character, such as "IRQ12_DS".
         */
        private static final Pattern IRQ_TYPE1 = Pattern.compile("IRQ\\d*$");

        private static final Pattern IRQ_TYPE2 = Pattern.compile("IRQ\\d*.+");

        private static final String IRQ = "IRQ";

        private static final String IRQ_ID = "gpio_irq";

        /**
         * Every type 1 name becomes "IRQ", type 2 names lose all their digits, and any other name
         * is kept as is. Since equality is by name, getViews keeps one category per resulting
         * name, so "IRQ0" and "IRQ5" share one category.
         */
        public static IRQCategory createInstance(FuncComboItem irqItem) {
            IRQCategory category = new IRQCategory();

            if (IRQ_TYPE1.matcher(irqItem.getName()).matches()) {
                category.name = IRQ;
            } else if (IRQ_TYPE2.matcher(irqItem.getName()).matches()) {
                category.name = getType2Name(irqItem.getName());
            } else {
                category.name = irqItem.getName();
            }

            return category;
        }

        /**
         * True when the id contains "gpio_irq" anywhere, not only as a prefix.
         */
        public static boolean isIRQItem(FuncComboItem item) {
            return item.getId().contains(IRQ_ID);
        }

        /**
         * Applies the same normalization as createInstance, so an item matches the category its
         * own name would have produced: "IRQ7" matches "IRQ", and "IRQ3_DS" matches "IRQ_DS".
         * Anything else falls back to exact name matching.
         */
        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            if (IRQ_TYPE1.matcher(item.getName()).matches()
                && name.equals(IRQ)) {
                return true;
            } else if (IRQ_TYPE2.matcher(item.getName()).matches()
                && name.equals(getType2Name(item.getName()))) {
                return true;
            } else {
                return super.isCategoryItem(item);
            }
        }

        /**
         * Removes every digit, not only those after IRQ: "IRQ1_CH2" becomes "IRQ_CH".
         */
        private static String getType2Name(String itemName) {
            return itemName.replaceAll("\\d", "");
        }

    }

    /**
     * Accepts secured items; the adapter is looked up again on every call from the stored
     * funcModelInfo.
     */
    private static class SecurePinCategory extends Category {
        private FuncModelInfo funcModelInfo;

        public SecurePinCategory() {
            super();
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            ISecurePinSupport securePinSupport = Adapters.adapt(
                PinConfigurator.getInstance(this.funcModelInfo),
                ISecurePinSupport.class);
            // An item counts when it, or any combo item bound to it, is reported secured.
            if (securePinSupport.isSecured(item.getId())) {
                return true;
            } else {
                for (FuncComboItem bindedItem : item.getBindedComboItems()) {
                    if (securePinSupport.isSecured(bindedItem.getId())) {
                        return true;
                    }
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
            if (!(obj instanceof SecurePinCategory that)) {
                return false;
            }
            return name.equals(that.name);
        }
    }

    private static class CoreCategory extends Category {
        protected FuncModelInfo funcModelInfo;
        /**
         * Compared with each secure pin info's display core name, and kept separate from name,
         * which holds the label shown.
         */
        protected String coreName;

        public CoreCategory(String coreName) {
            super();
            this.coreName = coreName;
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            // Narrows the secure pin infos to those belonging to this core; their pin names define
            // which ports this core owns.
            List<ISecurePinInfo> securePinInfos = PinConfigurator
                .getInstance(this.funcModelInfo).getSecurePinInfos().stream()
                .filter(securePinInfo -> Objects.equals(
                    securePinInfo.getDisplayCoreName(), this.coreName))
                .toList();
            // A port item, or any bound port item, whose configuration name is not among this
            // core's pin names rejects the whole item before the secured check runs.
            if (isNonSecurePort(item, securePinInfos)) {
                return false;
            }
            for (FuncComboItem bindedItem : item.getBindedComboItems()) {
                if (isNonSecurePort(bindedItem, securePinInfos)) {
                    return false;
                }
            }
            // Only items that passed the port check reach the same secured test as
            // SecurePinCategory: the item or a bound item must be secured.
            ISecurePinSupport securePinSupport = Adapters.adapt(
                PinConfigurator.getInstance(this.funcModelInfo),
                ISecurePinSupport.class);
            if (securePinSupport.isSecured(item.getId())) {
                return true;
            } else {
                for (FuncComboItem bindedItem : item.getBindedComboItems()) {
                    if (securePinSupport.isSecured(bindedItem.getId())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * True only for port-component configurations that have no pin name match in the list;
         * non-port items are never excluded here.
         */
        private boolean isNonSecurePort(FuncComboItem item,
                List<ISecurePinInfo> securePinInfos) {
            boolean isPort = item.getConfiguration().getComponentType()
                .equals(EnumComponentType.PORT);
            boolean isNonSecure = securePinInfos.stream()
                .noneMatch(info -> Objects.equals(info.getPinName(),
                    item.getConfiguration().getName()));
            return isPort && isNonSecure;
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
            if (!(obj instanceof CoreCategory that)) {
                return false;
            }
            return name.equals(that.name);
        }
    }

    /**
     * Matches reference-side items for the Linux core view.
     */
    private static class RefCoreCategory extends CoreCategory {
        public RefCoreCategory(String coreName) {
            super(coreName);
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            IPincfgRefSupport pincfgRefSupport = Adapters.adapt(
                PinConfigurator.getInstance(this.funcModelInfo),
                IPincfgRefSupport.class);
            // The item itself may qualify by reference id or as a reference port, while bound
            // items are checked only by id through isRef.
            if (pincfgRefSupport.isRef(item.getId())
                || pincfgRefSupport.isRefPort(item)) {
                return true;
            } else {
                for (FuncComboItem bindedItem : item.getBindedComboItems()) {
                    if (pincfgRefSupport.isRef(bindedItem.getId())) {
                        return true;
                    }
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
            if (!(obj instanceof RefCoreCategory that)) {
                return false;
            }
            return name.equals(that.name);
        }

    }

    /**
     * Holds the items left to the current core once the secured ones are taken out.
     */
    private static class CurrentCoreCategory extends CoreCategory {
        private ModelWrapper modelWrapper;

        public CurrentCoreCategory(String coreName) {
            super(coreName);
        }

        @Override
        public boolean isCategoryItem(FuncComboItem item) {
            ISecurePinSupport securePinSupport = Adapters.adapt(
                PinConfigurator.getInstance(this.funcModelInfo),
                ISecurePinSupport.class);
            // Any item that is secured, or bound to a secured item, is rejected before the
            // selection test.
            if (securePinSupport.isSecured(item.getId())) {
                return false;
            } else {
                for (FuncComboItem bindedItem : item.getBindedComboItems()) {
                    if (securePinSupport.isSecured(bindedItem.getId())) {
                        return false;
                    }
                }
            }
            // A remaining item is accepted only when it is selected, its alt type is not NONE and
            // its pin is not an always-pin. The selection test is needed here because
            // CoreCategoryView does not filter on selection.
            String pinNum = this.funcModelInfo.getPinNum(item.getConfiguration().getPinFunction());
            if (this.modelWrapper.getPinConfigSet()
                    .getComboItemSetting(item.getId()).isSelected()
                    && !EnumAltType.NONE.equals(item.getType())
                    && !this.funcModelInfo.isAlwaysPin(pinNum)) {
                return true;
            } 
            return false;
        }

        /**
         * Hash and equality use only name; the instanceof check limits equality to
         * CurrentCoreCategory instances.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CurrentCoreCategory that)) {
                return false;
            }
            return name.equals(that.name);
        }

    }
}
