/*
 * Marker type for Smart Manual hover inputs; it declares no methods.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

public interface ISmartManualHoverInput
{
    // Empty
}
