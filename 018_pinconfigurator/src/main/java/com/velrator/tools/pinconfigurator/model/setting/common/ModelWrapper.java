/*
 * Bundles the function model info, pin allocator and pin configuration set that loaders and
 * helpers pass around together. Those three are fixed at construction, while a PincfgRef is
 * created lazily on first request.
 */
package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.ref.PincfgRef;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

public class ModelWrapper {

	private FuncModelInfo funcModelInfo;
	private PinConfigurationSetting pinConfigSet;
	private PinAllocator allocator;
	private PincfgRef pincfgRef;

	public ModelWrapper(FuncModelInfo funcModelInfo, PinAllocator allocator, PinConfigurationSetting pinConfigSet) {
		this.pinConfigSet = pinConfigSet;
		this.funcModelInfo = funcModelInfo;
		this.allocator = allocator;
	}

	public FuncModelInfo getFuncModelInfo() {
		return funcModelInfo;
	}

	public PinAllocator getPinAllocator() {
		return allocator;
	}

	public PinConfigurationSetting getPinConfigSet() {
		return pinConfigSet;
	}

	public PincfgRef getPincfgRef() {
		// Created on the first call and reused afterwards, so callers of one wrapper share the
		// same instance.
		if (pincfgRef == null) {
			pincfgRef = new PincfgRef();
		}
		return pincfgRef;
	}

}
