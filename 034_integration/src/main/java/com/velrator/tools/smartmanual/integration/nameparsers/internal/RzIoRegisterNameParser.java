package com.velrator.tools.smartmanual.integration.nameparsers.internal;

/**
 * Chosen by the factory for groups starting with "RZ"; parses and formats exactly as the RA
 * parser.
 */
public class RzIoRegisterNameParser extends RaIoRegisterNameParser {

    // Uses the same implementation as RA
    
}
