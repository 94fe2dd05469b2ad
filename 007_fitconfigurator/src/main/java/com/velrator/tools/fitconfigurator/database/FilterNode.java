/*
 * Holds one label and its child nodes. FiltersDialog walks one level of children per combo.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the family, series and group tree that the filters dialog offers.
 */
public class FilterNode {
    private String data;
    public List<FilterNode> child = new ArrayList<>();

    public FilterNode(String data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
