/*
 * Records every package pin visited in the walk into the model info in both directions, ref to pin
 * number and pin number to ref; all other node types are ignored.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.parser.support.HandlerUtil;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstHandler;

public class PinRefHandler implements IDepthFirstHandler {
  private ModelInfo modelInfo;

  public PinRefHandler(ModelInfo modelInfo) {
    this.modelInfo = modelInfo;
  }

  @Override
  public void handle(Object node, int depth, int index) {
    // 1st step: packagePin
    if (HandlerUtil.isPackagePin(node)) {
      PackagePin pkgPin = (PackagePin) node;
      modelInfo.putRefToPinNum(pkgPin.getRef(), pkgPin.getName());
      modelInfo.putPinNumToRef(pkgPin.getName(), pkgPin.getRef());
    }
  }
}
