/*
 * Loads the pin-number comment settings written by MigrationSaveStrategy, whose pinNumber
 * attribute holds a pin number and a ref joined by a dot. A ref that maps to pins which do not
 * include the stored number sends the comment to each of those pins. Otherwise the comment goes to
 * the same pin number, if that pin exists. Returns the pin numbers that received the comment, or
 * an empty set when neither case applied.
 */
package com.velrator.tools.pinconfigurator.migration;

import com.velrator.tools.pinconfigurator.model.serialize.support.SkipLoadStrategy;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

public class MigrationLoadStrategy extends SkipLoadStrategy {

    @Override
    protected Set<String> parsePinNumSetting(Element pinNumSettings, PinConfig pinCfg) {
        String pinId = getAttribute(pinNumSettings, "pinNumber");

        // With limit 2 only the first dot splits, so "P1.R.x" gives "P1" and "R.x"; a value with
        // no dot gives one element and only the pin number is used.
        String[] split = pinId.split(MigrationSaveStrategy.SPLIT_REGEX, MigrationSaveStrategy.SPLIT_LIMIT);
        String pinNum = split[0];
        if (split.length > 1) {
            String ref = split[1];
            
            List<String> pinNums = modelWrapper.getPinAllocator().getModelInfo().getPinNum(ref);
            // If the ref maps to no pins, the pin-number fallback below is used.
            if (!pinNums.isEmpty() && !pinNums.contains(pinNum)) { // The exported pin number is out of date, copy the same comments to all the pins following the exported pin ID
                for (String num : pinNums) {
                    PinSetting pinSetting = pinCfg.getPinModelSetting().getPinSetting(num);
                    String comments = appenComment(pinSetting.getComments(),
                            getAttribute(pinNumSettings, "comment"));
                    pinSetting.setComments(comments);
                }
                return Set.copyOf(pinNums);
            }
        }

        // Also reached when the ref's pins include the stored number, so an unchanged pin keeps
        // its comment on the same pin.
        if (modelWrapper.getPinAllocator().getModelInfo().getPinInfo(pinNum) != null) {
            PinSetting pinSetting = pinCfg.getPinModelSetting().getPinSetting(pinNum);
            pinSetting.setComments(
                    appenComment(pinSetting.getComments(), getAttribute(pinNumSettings, "comment")));
            return Set.of(pinNum);
        }

        return Collections.emptySet();
    }

    /**
     * An existing comment is kept and the new one is joined after a slash, so "a" and "b" give
     * "a/b".
     */
    private String appenComment(String oldComment, String newComment) {
        if (oldComment.isEmpty()) {
            return newComment;
        }

        return String.join("/", oldComment, newComment);
    }
}
