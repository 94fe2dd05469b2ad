/*
 * Plain holder of a brand, a product and a list of version strings.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

public class TCInfo {
    public String brand;
    public String product;
    public List<String> versions = new ArrayList<>();
}
