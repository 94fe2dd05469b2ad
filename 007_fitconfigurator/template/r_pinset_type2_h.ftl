<#-- Renders r_pincfg/r_pinset.h: one pin setting function per type 2 module. -->
/*******************************************************************************
* Copyright (C) ${copyrightYear}
* File Name    : ${headerInfo.filename}.h
* Device       : ${headerInfo.device}
* Creation Date: ${headerInfo.date} (FIT Configurator ${headerInfo.version})
*******************************************************************************/
#ifndef R_PINSET_H
#define R_PINSET_H
<#list fitSetting.fitSummary.modules.module as module>
void R_${module.moduleName?upper_case}_PinSet(void);
</#list>
#endif
