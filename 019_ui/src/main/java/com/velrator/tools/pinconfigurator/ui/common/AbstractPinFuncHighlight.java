/*
 * Rebuilds the allocator's pin highlighting from a component tree and announces the result.
 * highlightPins clears the current highlights and walks the tree from the subclass's root. For
 * each peripheral component it asks the allocator to highlight the needed pin numbers, then posts
 * one PinHighlightEvent carrying both the cleared and the newly highlighted pins. Subclasses
 * decide the root, which configurations count and which combo items they offer as candidates.
 */
package com.velrator.tools.pinconfigurator.ui.common;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.event.PinHighlightEvent;
import com.velrator.tools.pinconfigurator.ui.util.UIOperationDelegate;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public abstract class AbstractPinFuncHighlight implements IPinHighlight {
    protected ModelWrapper modelWrapper;

    public AbstractPinFuncHighlight(ModelWrapper modelWrapper) {
        this.modelWrapper = modelWrapper;

    }

    @Override
    public void highlightPins() {
        PinAllocator allocator = this.modelWrapper.getPinAllocator();
        // The set starts with the pins just cleared, so the event also covers pins that lose their
        // highlight. A pin that is both cleared and highlighted again appears only once.
        Set<String> pins = new HashSet<>(allocator.clearHightlightedPins());
        this.recurComponents(this.getRootComponent(), pins);
        // remove null pin.
        pins.remove(null);
        // The collected set is posted to the PinConfigurator found for this allocator.
        UIOperationDelegate.createInstance().consume(result -> PinHighlightEvent
            .postEvent(PinConfigurator.getInstance(allocator), result), pins);
    }

    /**
     * Get the root component to recursively highlight pins.
     * 
     * @return the root component.
     */
    protected abstract Object getRootComponent();

    /**
     * Check whether this configuration should be included in highlighting list.
     * 
     * @param config the {@link FuncConfiguration}.
     * @return whether this configuration should be included in highlighting list.
     */
    protected abstract boolean shouldInclude(FuncConfiguration config);

    /**
     * Get candidates of {@link FuncComboItem} from {@link FuncConfiguration}.
     * 
     * @param config the {@link FuncConfiguration}.
     * @return the candidate combo items.
     */
    protected abstract Stream<FuncComboItem> getCandidates(FuncConfiguration config);

    /**
     * Collections are walked element by element, and objects of other types are ignored. A
     * FuncComponents node descends into its component map, and into its child map only when the
     * component map is empty, so the children of a node that has components are not visited.
     */
    private void recurComponents(Object obj, Set<String> pins) {
        if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(o -> recurComponents(o, pins));
        } else if (obj instanceof PeripheralComponent) {
            this.doHighlight((PeripheralComponent) obj, pins);
        } else if (obj instanceof FuncComponents) {
            FuncComponents funcComponents = (FuncComponents) obj;
            if (funcComponents.getComponentMap().isEmpty()) {
                funcComponents.getChildrenMap().values().forEach(child -> recurComponents(child, pins));
            } else {
                funcComponents.getComponentMap().values()
                    .forEach(component -> recurComponents(component, pins));
            }
        }
    }

    /**
     * A component with no functional pins highlights the pin number recorded for its own id.
     */
    private void doHighlight(PeripheralComponent component, Set<String> pins) {
        PinAllocator allocator = this.modelWrapper.getPinAllocator();
        FuncModelInfo funcModelInfo = this.modelWrapper.getFuncModelInfo();
        Collection<FuncPin> funcPins = component.getPinMap().values();
        if (funcPins.isEmpty()) {
            pins.addAll(allocator
                .highlightPins(allocator.getModelInfo().getPinNum(component.getId())));
        }
        // PORT pins highlight every pin number of the functional pin directly. Other pins go
        // through their configurations: those that shouldInclude accepts yield candidate combo
        // items, each candidate's bound items are taken, and all pin numbers of each bound
        // configuration's pin function are highlighted.
        funcPins.forEach(funcPin -> {
            if (EnumComponentType.PORT.equals(funcPin.getType())) {
                pins.addAll(allocator.highlightPins(funcModelInfo.getAllPinNums(funcPin)));
            } else {
                funcPin.getConfMap().values().stream().filter(this::shouldInclude)
                    .flatMap(this::getCandidates)
                    .flatMap(comboItem -> comboItem.getBindedComboItems().stream())
                    .forEach(pinComboItem -> pins.addAll(allocator.highlightPins(funcModelInfo
                        .getAllPinNums(pinComboItem.getConfiguration().getPinFunction()))));
            }
        });
    }
}
