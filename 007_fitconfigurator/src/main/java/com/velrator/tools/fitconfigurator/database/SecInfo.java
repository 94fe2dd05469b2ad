/*
 * Plain holder of two public strings, name and address, with no behavior.
 */
package com.velrator.tools.fitconfigurator.database;

public class SecInfo {
    public String name;
    public String address;
}
