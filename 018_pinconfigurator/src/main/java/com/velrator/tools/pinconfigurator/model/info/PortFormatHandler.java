/*
 * Copies the port format and the special-character replace map from each pin-layout node visited
 * into the model info; all other nodes are ignored.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinLayout;
import com.velrator.tools.pinconfigurator.model.parser.support.HandlerUtil;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstHandler;

public class PortFormatHandler implements IDepthFirstHandler {

  private ModelInfo modelInfo;

  public PortFormatHandler(ModelInfo modelInfo) {
    this.modelInfo = modelInfo;
  }

  @Override
  public void handle(Object node, int depth, int index) {
    if (HandlerUtil.isPinLayout(node)) {
      this.modelInfo.setPortFormat(PinLayout.class.cast(node).getPortFormat());
      this.modelInfo.setSepcialCharReplaceMap(PinLayout.class.cast(node).getCharReplace());
    }
  }
}
