/*
 * Exposes the pin-number view of the selected pin configuration. It provides per-pin model
 * records, pin information and a pin's function options, and it writes a pin's function and
 * comment. The constructor validates the configuration through PinManagerHelper and caches the
 * configurator's allocator, and every read goes through that allocator's model info. Writes hold
 * the allocator's monitor: function changes go through the Interoperator adapter, while comment
 * changes edit the pin setting directly and then mark the configurator dirty.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.IInteroperator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PinNumberManager {
    
    private PinConfigurator pincfg = null;
    /**
     * Cached from the validated configurator; used for reads and as the lock for writes.
     */
    private PinAllocator allocator = null;

    public PinNumberManager(Object key,String pinCfgName) {
        this.pincfg = PinManagerHelper.validatePinConfigurator(key,pinCfgName);
        this.allocator = pincfg.getAllocator();
    }
    
    public List<PinRecordFactory.PinNumberModelInfo> getPinNumberModelInfos() {
        // Builds one record per pin, in pin-info-map order; Stream.toList returns an unmodifiable
        // list.
        return allocator.getModelInfo().getPinInfoMap().values().stream()
                .map(pinInfo -> PinRecordFactory.createPinNumberModelInfo(new PinNumberModel(allocator, pinInfo)))
                .toList();
    }
    
    /**
     * Throws for an unknown pin number rather than returning null.
     */
    public PinRecordFactory.PinNumberModelInfo getPinNumberModelInfo(String pinNum) {
        PinInfo pinInfo = allocator.getModelInfo().getPinInfo(pinNum);
        if(pinInfo == null) {
            throw new IllegalArgumentException("No pin information found for pin number: " + pinNum);
        }
        return PinRecordFactory.createPinNumberModelInfo(new PinNumberModel(allocator, pinInfo));
    }
    
    /**
     * Same pins and order as getPinNumberModelInfos, built into information records in a
     * modifiable list.
     */
    public List<PinRecordFactory.PinInformation> getAllPinInformation() {
        List<PinRecordFactory.PinInformation> pinInfos = new ArrayList<PinRecordFactory.PinInformation>();
        allocator.getModelInfo().getPinInfoMap().forEach((pinNum, pinInfo) ->   
            pinInfos.add(PinRecordFactory.createPinInformation(new PinNumberModel(allocator, pinInfo))));

        return pinInfos;
    }
    
    public PinRecordFactory.ValuesElement getFunOptionsByPin(String pinNumber) {
        PinInfo pinInfo = allocator.getModelInfo().getPinInfoMap().get(pinNumber);
        if (pinInfo == null) {
            throw new IllegalArgumentException("No function options found for pin number: " + pinNumber);
        }
        // "none" is inserted first with the not-assigned label, followed by each function's id and
        // name; a function whose id is "none" would replace that label but keep the first
        // position.
        Map<String, String> options = new LinkedHashMap<>();
        options.put("none", Messages.Pins_NotAssigned);
        for(FuncInfo funInfo : pinInfo.getPinFuns()) {
            options.put(funInfo.getId(), funInfo.getName());
        }
        return PinRecordFactory.createValuesElement(PinRecordFactory.ValuesType.ENUMERATION, options);
    }
    
    public boolean setPinFunction(String pinNum, String funId) {
        synchronized(allocator) {
            // A result of 2 rejects the change without touching the model; any other result lets
            // it proceed.
            if(PinSecureUtil.isLockedOrSecured(funId, allocator) == 2) {
                return false;
            }
            Interoperator interOperator = (Interoperator) pincfg.getAdapter(IInteroperator.class);
            interOperator.setPinFunction(pinNum, funId);
            // Returns true once the function has been passed to the interoperator.
            return true;
        }
    }
    
    /**
     * Returns true only when the pin exists and the comment differs; an identical comment returns
     * false without marking the configurator dirty, and an unknown pin throws.
     */
    public boolean updateComment(String pinNum, String comment) {
        synchronized(allocator) {
            PinSetting pinset = allocator.getPinSetting(pinNum);
            if (pinset != null && !pinset.getComments().equals(comment)) {
                pinset.setComments(comment);
                // Looks up the configurator through the allocator so that it is flagged as
                // modified.
                PinConfigurator.getInstance(allocator).notifyDirty();
                return true;
            }
            if (pinset == null) {
                throw new IllegalArgumentException("No pin settings found for pin number: " + pinNum);
            }
            return false;
        }
    }
    
}
