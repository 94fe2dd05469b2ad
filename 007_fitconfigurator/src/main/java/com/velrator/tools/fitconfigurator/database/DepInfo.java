/*
 * Holds one dependency entry that RefInfoReader fills from a dependency element.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

/**
 * One dependency of a package: the module name and the versions it accepts.
 */
public class DepInfo {
    public String module;
    public List<String> versions = new ArrayList<>();
}
