/*
 * Returns a SQLite-based description reader only when the parser chosen for the device name is an
 * RxIoRegisterNameParser. Any other parser, including null, yields null, so callers must check the
 * result.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.tools.smartmanual.integration.internal.SmartManualSQLiteBasedDescriptionReader;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.RxIoRegisterNameParser;

public class IoViewSmartManualIoRegisterDescriptionFactory
{
    private IoViewSmartManualIoRegisterDescriptionFactory()
    {
        // Empty
    }

    public static ISmartManualDescriptionReader create(String deviceName)
    {
        IIoRegisterNameParser parser = IoRegisterNameParserFactory.getInstance().getParser(deviceName);
        if (parser instanceof RxIoRegisterNameParser)
        {
            return new SmartManualSQLiteBasedDescriptionReader(parser, deviceName);    
        }
        return null;
    }
}
