<#-- Renders r_pincfg/r_pinset.c from fitSetting, the FitSummary of the type 2 modules. -->
<#macro setPin pin>
<#if pin.assignedPinName != "UNUSED">
    /* ${pin.pinName} on ${pin.assignedPinName} */
    MPC.P${pin.portNum}${pin.pinBitNum}PFS.BYTE = 0x<#if pin.pinMPC?has_content>${pin.pinMPC}<#else>00</#if>U;
    PORT${pin.portNum}.PMR.BIT.B${pin.pinBitNum} = 1U;
</#if>
</#macro>
/*******************************************************************************
* Copyright (C) ${copyrightYear}
* File Name    : ${headerInfo.filename}.c
* Device       : ${headerInfo.device}
* Tool-Chain   : ${headerInfo.toolchain!"-"}
* Description  : Pin settings of the FIT modules
* Creation Date: ${headerInfo.date} (FIT Configurator ${headerInfo.version})
*******************************************************************************/
<#if DEBUG == "true">
/* templates: ${templateDir}; peripheral: ${PeripheralType}; analog: ${AnalogType}; interrupt: ${InterruptType}; multi API: ${MultiAPIType} */
</#if>
#include "${platform_include}"
#include "${headerfile_include}"
<#list fitSetting.fitSummary.modules.module as module>

/* Pin settings of ${module.moduleName} v${module.moduleVersion} */
void R_${module.moduleName?upper_case}_PinSet(void)
{
    R_BSP_RegisterProtectDisable(BSP_REG_PROTECT_MPC);
<#list module.peripherals.peripheral as peripheral>
<#list peripheral.pins.pin as pin><@setPin pin/></#list>
<#list peripheral.channels.channel as channel>
<#if channel.channelStatus == "USED">
<#list channel.pins.pin as pin><@setPin pin/></#list>
</#if>
</#list>
</#list>
    R_BSP_RegisterProtectEnable(BSP_REG_PROTECT_MPC);
}
</#list>
