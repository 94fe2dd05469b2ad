/*
 * Builds an IIoRegisterName from either one dotted string or three separate parts.
 */
package com.velrator.tools.smartmanual.integration.nameparsers;

public interface IIoRegisterNameParser {

    IIoRegisterName parseName(String toParse);
    
    IIoRegisterName getName(String module, String register, String bit);
    
}
