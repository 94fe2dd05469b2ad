/*
 * Cycles a group of configurations through predefined combinations of combo item selections. The
 * constructor expands each rotation set of the group into patterns, which are lists of combo item
 * ids, and orders them. rotate applies the next pattern, skipping one that is already fully
 * selected, then runs the model listeners and posts a pin update event. Two indices, for the
 * current set and the next pattern within it, carry the position between calls and wrap around
 * after the last pattern of the last set; reset returns to the start.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.UIServiceManager;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.AltRefGroup;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RotationGroups;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class RotationSets {

    private FuncModelInfo funcModelInfo;

    /**
     * Index of the rotation set being walked; during construction it also marks the set processSet
     * is filling.
     */
    private int sequenceIndex;
    private int patternIndex;

    /**
     * One entry per rotation set, each a list of patterns, each pattern a list of combo item ids.
     */
    private List<List<List<String>>> sets;

    /**
     * Orders patterns by comparing the allocated group of each entry position by position; when
     * one is a prefix of the other, the longer comes first. Example: groups [G1, G2] sort before
     * [G1].
     */
    private class SequenceComparator implements Comparator<List<String>> {

        @Override
        public int compare(List<String> l1, List<String> l2) {
            int len = Math.min(l1.size(), l2.size());

            for (int i = 0; i < len; i++) {
                String g1 = funcModelInfo.getGroupAllocation().get(l1.get(i));
                String g2 = funcModelInfo.getGroupAllocation().get(l2.get(i));

                int result = g1.compareTo(g2);
                if (result != 0) {
                    return result;
                }
            }

            if (l1.size() == l2.size()) {
                return 0;
            }

            return l1.size() > l2.size() ? -1 : 1;
        }

    }

    /**
     * Sorts patterns whose entries all share one group after those that do not. Among the rest,
     * patterns whose associated entries share one group go last. Because List.sort is stable and
     * this sort runs second, the sequence order breaks ties.
     */
    private class PriorityComparator implements Comparator<List<String>> {

        private RotationGroups.RotationGroup group;

        public PriorityComparator(RotationGroups.RotationGroup group) {
            this.group = group;
        }

        @Override
        public int compare(List<String> l1, List<String> l2) {
            boolean l1Result;
            boolean l2Result;

            l1Result = isAllSameGroup(l1);
            l2Result = isAllSameGroup(l2);

            if (l1Result || l2Result) {
                return Boolean.compare(l1Result, l2Result);
            }

            l1Result = hasAssociatedElements(l1);
            l2Result = hasAssociatedElements(l2);

            if (l1Result || l2Result) {
                return Boolean.compare(l1Result, l2Result);
            }

            return 0;
        }

        private boolean isAllSameGroup(List<String> list) {
            Map<String, String> map = funcModelInfo.getGroupAllocation();
            // Compares every entry with the first entry's group; Objects.equals lets entries with
            // no allocated group match each other.
            String initialGroup = map.get(list.get(0));

            for (String refId : list) {
                if (!Objects.equals(initialGroup, map.get(refId))) {
                    return false;
                }
            }

            return true;
        }

        // True when the entries belonging to the group's associated configurations all share one group.
        private boolean hasAssociatedElements(List<String> list) {

            if (group.getAssociation() == null) {
                return false;
            }

            List<String> subList = list.stream().filter(refId -> {
                // Keeps an entry when the group's association refers to the configuration of its
                // combo item.
                String configId = funcModelInfo.getComboItem(refId).getConfiguration().getId();

                return group.getAssociation().getConfigRef()
                                            .stream()
                                            .anyMatch(configRef -> configRef.getRefId().equals(configId));
            }).collect(Collectors.toList());

            // Fewer than two associated entries cannot share a group with each other, so they
            // count as false.
            if (subList.size() <= 1) {
                return false;
            }

            return isAllSameGroup(subList);
        }

    }

    public RotationSets(FuncModelInfo funcModelInfo, RotationGroups.RotationGroup group) {
        this.funcModelInfo = funcModelInfo;
        this.sets = new ArrayList<List<List<String>>>();

        sequenceIndex = 0;

        group.getRotationSet().forEach(set -> {
            List<List<String>> sequence = new ArrayList<List<String>>();
            sets.add(sequence);

            processSet(set, group);
            sequenceIndex++;
        });

        // Construction leaves sequenceIndex equal to the number of sets, so both indices are put
        // back to zero.
        reset();
    }

    public void rotate() {
        PinConfig pinCfg = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet().getSelectedPinConfig();
        List<String> patterns = sets.get(sequenceIndex).get(patternIndex++);

        // If every item of the pattern is already the current selection of its configuration, the
        // pattern is skipped. checkLimits must run first, since patternIndex may already be past
        // the end of the set.
        if (patterns.stream().allMatch(pattern -> {
            FuncComboItem item = funcModelInfo.getComboItem(pattern);
            return pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(item.getConfiguration()).getKey().equals(item);
        })) {
            checkLimits();
            patterns = sets.get(sequenceIndex).get(patternIndex++);
        }

        // Example, with no pattern skipped: sets of sizes 2 and 1 are walked as (0,0), (0,1),
        // (1,0), then back to (0,0).
        checkLimits();

        patterns.forEach(pattern -> {
            FuncComboItem item = funcModelInfo.getComboItem(pattern);
            // Items of configurations that are not editable for this pin configuration are left
            // unchanged.
            if (!funcModelInfo.judgeEditableConfiguration(item.getConfiguration(), pinCfg.getName())) {
                return;
            }

            new ConfigurationSetBuilder(pinCfg).setComboItem(item)
                                               .setConfiguration(item.getConfiguration())
                                               .build()
                                               .doSetting(); 
        });

        funcModelInfo.runAllListeners();

        // The update event covers every pin id in the allocator's pin info map and is posted only
        // when an allocator exists.
        PinAllocator allocator = PinConfigurator.getInstance(funcModelInfo).getAllocator();
        if (allocator != null) {
            UIServiceManager.getInstance().getUIEventNotifier().postPinUpdateEvent(PinConfigurator.getInstance(funcModelInfo),
                                                                                   allocator.getModelInfo().getPinInfoMap().keySet());
        }
    }

    private void checkLimits() {
        if (patternIndex >= sets.get(sequenceIndex).size()) {
            patternIndex = 0;
            if (++sequenceIndex >= sets.size()) {
                sequenceIndex = 0;
            }
        }
    }

    public void reset() {
        sequenceIndex = 0;
        patternIndex = 0;
    }

    /**
     * Direct references form the start of every pattern; nested groups then each contribute one
     * reference per pattern.
     */
    private void processSet(AltRefGroup set, RotationGroups.RotationGroup group) {
        List<String> patterns = new ArrayList<String>();

        set.getAltRefOrAltRefGroup().stream()
                                    .filter(Reference.class::isInstance)
                                    .map(Reference.class::cast)
                                    .forEach(ref -> patterns.add(ref.getRefId()));

        List<AltRefGroup> refGroups = set.getAltRefOrAltRefGroup().stream()
                                                                  .filter(AltRefGroup.class::isInstance)
                                                                  .map(AltRefGroup.class::cast)
                                                                  .collect(Collectors.toList());

        processRefGroups(refGroups, 0, patterns);
        sets.get(sequenceIndex).sort(new SequenceComparator());
        sets.get(sequenceIndex).sort(new PriorityComparator(group));
    }

    /**
     * Builds every combination recursively, one reference per nested group. Example: direct [a]
     * with groups {b1, b2} and {c1} yields [a, b1, c1] and [a, b2, c1]; with no nested groups the
     * direct references form the only pattern.
     */
    private void processRefGroups(List<AltRefGroup> refGroups, int index, List<String> patterns) {

        if (index == refGroups.size()) {
            sets.get(sequenceIndex).add(patterns);
            return;
        }

        refGroups.get(index).getAltRefOrAltRefGroup().forEach(ref -> {
            List<String> newPatterns = new ArrayList<>(patterns);
            newPatterns.add(((Reference)ref).getRefId());
            processRefGroups(refGroups, index + 1, newPatterns);
        });
    }

}
