/*
 * Public entry point that inherits all FIT prompt and download behavior from FitSupportV130.
 */
package com.velrator.tools.smartbrowser.support;

public class FitSupport extends FitSupportV130
{
}
