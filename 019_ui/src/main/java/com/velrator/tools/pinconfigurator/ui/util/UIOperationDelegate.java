package com.velrator.tools.pinconfigurator.ui.util;

import com.velrator.tools.pinconfigurator.util.OperationDelegate;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;

/**
 * Provide implementations of functionality dependent on ui.
 */
public class UIOperationDelegate extends OperationDelegate {

  /**
   * One static factory is shared by all callers until it is removed.
   */
  private static Supplier<UIOperationDelegate> uiFactory = null;

  @Override
  public void syncExec(Runnable runnable) {
    // syncExec blocks the caller until the runnable finishes on the UI thread; asyncExec returns
    // immediately.
    Display.getDefault().syncExec(runnable);
  }

  @Override
  public void asyncExec(Runnable runnable) {
    Display.getDefault().asyncExec(runnable);
  }

  /**
   * @return a new UI delegate.
   */
  public static UIOperationDelegate createInstance() {
    // A registered factory takes precedence; otherwise a plain instance is created each time.
    return uiFactory == null ? new UIOperationDelegate() : uiFactory.get();
  }

  /**
   * Register ui factory
   * 
   * @param factory
   */
  public static void setUIFactory(Supplier<UIOperationDelegate> factory) {
    uiFactory = factory;
  }
  
  /**
   * Remove the factory
   */
  public static void removeUIFactory() {
    uiFactory = null;
  }
}
