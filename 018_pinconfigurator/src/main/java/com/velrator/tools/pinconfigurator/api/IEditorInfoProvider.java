package com.velrator.tools.pinconfigurator.api;

/**
 * To be implemented in the builder; to let PinConfigurator pass to PinStateMachine related flags
 */
public interface IEditorInfoProvider {
  /**
   * True if currently being a multipage editor.
   * 
   * @return true if currently being a multipage MultiPageEditor
   */
  boolean isMultiPageEditor();

  /**
   * If currently being a multipage editor, this method returns the ID of its source page.
   * 
   * @return the ID of the source page of the MultiPage Editor.
   */
  String getParentPageId();

  /**
   * If currently being a multipage editor, this method returns the ID of the active page.
   * 
   * @return the ID of the active page of the MultiPage Editor.
   */
  String getActivePageId();
}
