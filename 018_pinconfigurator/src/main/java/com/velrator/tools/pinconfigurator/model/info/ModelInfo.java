/*
 * Holds the result of the model factory: pin infos keyed by pin number, two-way pin and reference
 * lookups, the port name pattern, special character replacements, and device and project info. The
 * constructor and every mutator are package-private, so only this package fills it; callers get
 * unmodifiable views of the maps and lists.
 */
package com.velrator.tools.pinconfigurator.model.info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ModelInfo {
    /**
     * Insertion-ordered, so getPinInfoMap iterates in the order pins were put.
     */
    private Map<String, PinInfo> pinMap = new LinkedHashMap();
    /**
     * One reference per pin; a second put for the same pin replaces the first.
     */
    private Map<String, String> pinNumToRef = new HashMap();
    /**
     * A reference may list several pins, in the order added; duplicates are kept.
     */
    private Map<String, List<String>> refToPinNum = new HashMap();
    private Map<String, String> charReplaceMap = new HashMap();
    private Pattern portFormat;
    private AbstractDeviceInfo deviceInfo;
    private ProjectInfo projectInfo;

    ModelInfo() {
    }

    public PinInfo getPinInfo(String pinNum) {
        return this.pinMap.get(pinNum);
    }

    public Map<String, PinInfo> getPinInfoMap() {
        return Collections.unmodifiableMap(this.pinMap);
    }

    public AbstractDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public ProjectInfo getProjectInfo() {
        return this.projectInfo;
    }

    public String getRef(String pinNum) {
        return this.pinNumToRef.get(pinNum);
    }

    /**
     * Unknown references yield an empty list rather than null.
     */
    public List<String> getPinNum(String ref) {
        if (!this.refToPinNum.containsKey(ref)) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(this.refToPinNum.get(ref));
        }
    }


    public Pattern getPortFormat() {
        return this.portFormat;
    }

    public Map<String, String> getSpecialCharReplaceMap() {
        return Collections.unmodifiableMap(this.charReplaceMap);
    }

    void putPinInfo(String pinNum, PinInfo info) {
        this.pinMap.put(pinNum, info);
    }

    void putPinNumToRef(String pinNum, String ref) {
        this.pinNumToRef.put(pinNum, ref);
    }

    void putRefToPinNum(String ref, String pinNum) {
        List<String> list = this.refToPinNum.computeIfAbsent(ref, (key) -> {
            return new ArrayList();
        });
        list.add(pinNum);
    }

    void setDeviceInfo(AbstractDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    void setProjectInfo(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
    }

    void setPortFormat(String regex) {
        // Port names match regardless of case.
        this.portFormat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Items are split at ';', then each at ',', with the first part as key and the second as
     * value: "a,b;c,d" gives a to b and c to d. Null or empty input changes nothing, repeated
     * calls add to the map, and an item without a comma throws ArrayIndexOutOfBoundsException.
     */
    void setSepcialCharReplaceMap(String charReplaceItems) {
        if (charReplaceItems != null && !charReplaceItems.isEmpty()) {
            for(String item : charReplaceItems.split(";")) {
                String[] chars = item.split(",");
                this.charReplaceMap.put(chars[0], chars[1]);
            }

        }
    }
}
