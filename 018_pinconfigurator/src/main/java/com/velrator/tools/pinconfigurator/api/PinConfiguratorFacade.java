package com.velrator.tools.pinconfigurator.api;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.PinCoDesignService;
import com.velrator.tools.pinconfigurator.api.internal.PinInfoProvider;
import com.velrator.tools.pinconfigurator.api.internal.PinScriptingProvider;
import com.velrator.tools.pinconfigurator.code.PinCodeGenerator;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Node;

/**
 * The facade used externally for managing the instance, the global API used for any places afterward
 */
public class PinConfiguratorFacade {

  /** Only provide static methods */
  private PinConfiguratorFacade() {
    // no instances
  }

  /**
   * Construct a builder for building a pin configurator instance; should be set forth by editor, not from perspective since some editor might not be added to perspective scope but still effect pin configurator
   * 
   * @return an instance of builder
   */
  public static IPinConfiguratorBuilder buildPinConfigurator() {
    // Each call returns a new builder; nothing is shared between callers.
    return new PinConfigurator.PinConfiguratorBuilder();
  }

  /**
   * Retrieve the state of current instance.
   * 
   * @param mapTo null or the any instance or object mapping for later queriable; (should be the same as the instance using in IPinConfiguratorBuilder#mapTo(instance))
   * @return true if the instance is dirty, else return false.
   */
  public static boolean isDirty(Object mapTo) {
    // An object with no mapped instance is reported as not dirty.
    PinConfigurator pincfg= PinConfigurator.getInstance(mapTo);
    if (pincfg != null) {
      return pincfg.isDirty();
    }
    return false;
  }

  /**
   * Save the final settings for current instance.
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @param node the node for storing the settings
   */
  public static void doSave(Object mapTo, Node node) {
    PinConfigurator pincfg= PinConfigurator.getInstance(mapTo);
    if (pincfg != null) {
      // When no instance is mapped, the node is left unchanged and no error is raised.
      pincfg.doSave(node);
    }
  }

  /**
   * Save the final secure settings for current instance, similar to doSave(pinDoc);
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @param secureNode the node for storing the settings
   */
  public static void doSaveSecure(Object mapTo, Node secureNode) {
    PinConfigurator pincfg= PinConfigurator.getInstance(mapTo);
    if (pincfg != null) {
      pincfg.doSaveSecure(secureNode);
    }
  }

  /**
   * Configure the working directory for project path or runtime in current instance.
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @param workingDir the working directory in workspace for location purposes
   * @return true if the working directory is existed, switched to false otherwise.
   */
  public static boolean setWorkingDirectory(Object mapTo, IPath workingDir) {
    // workingDir must not be null. It is made absolute before the existence check.
    Path dir= Paths.get(workingDir.makeAbsolute().toOSString());
    File file= dir.toFile();
    // The instance is updated only when the path is an existing directory and an instance is
    // mapped. In every other case the method returns false.
    if (file.exists() && file.isDirectory()) {
      PinConfigurator pincfg= PinConfigurator.getInstance(mapTo);
      if (pincfg != null) {
        pincfg.setWorkingDirectory(dir);
        return true;
      }
    }
    return false;
  }

  /**
   * Remove the instance; should be invoked while editor rendered close or pin configurator tab changed
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   */
  public static void removeInstance(Object mapTo) {
    PinConfigurator.removeInstance(mapTo);
  }

  // All static factory methods

  /**
   * Static factory constructing method to construct code generator for generating code based on templates
   * 
   * @return the implementation code generator
   */
  public static IPinCodeGenerator getPinCodeGenerator() {
    // A new generator on every call, not tied to any configurator instance.
    return new PinCodeGenerator();
  }

  /**
   * Static factory method to retrieve the data information regarding current ports, pins, peripherals, etc in current pin configuration instance successfully initialized
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @return the implementation of the pin info provider.
   */
  public static IPinInfoProvider getPinInfoProvider(Object mapTo) {
    // The provider is created whether or not an instance is mapped to mapTo yet.
    return new PinInfoProvider(mapTo);
  }

  /**
   * Static factory method to retrieve the data information regarding current ports, pins, peripherals, etc in current pin configuration instance that may not initialized yet.
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @return the implementation of the scripting provider.
   */
  public static IPinScriptingProvider getPinScriptingProvider(Object mapTo) {
    return new PinScriptingProvider(mapTo);
  }

  /**
   * Retrieves the interoperator instance for communicating with perspective or peripheral tables.
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @return the implementation of the interoperator.
   */
  public static IInteroperator getInteroperator(Object mapTo) {
    // Adapters.adapt returns null when no instance is mapped or no adapter exists, so callers must
    // handle null.
    return Adapters.adapt(PinConfigurator.getInstance(mapTo), IInteroperator.class);
  }

  /**
   * Retrieves the migrator instance for migrating pin configuration version.
   * 
   * @param mapTo null or the any instance or object mapping for later queriable
   * @return the implementation of the {@link IPinMigrator}.
   */
  public static IPinMigrator getPinMigrator(Object mapTo) {
    return new PinConfigurator.PinMigrator(mapTo);
  }

  /**
   * Retrieves the service used by co design that Co-Design UI can communicate with PIN editor
   * 
   * @param serviceImpl the instance of service
   * @return the implementation of the {@link IPinCoDesignService}, or null if it failed to initialize.
   */
  public static IPinCoDesignService getPinCoDesignService(Object serviceImpl) {
    try {
      // An IllegalArgumentException from the service constructor is logged and turned into a null
      // result.
      return new PinCoDesignService(serviceImpl);
    } catch (IllegalArgumentException e) {
      PinConfiguratorUtil.logException("Failed to initialize service: ", e);
    }
    return null;
  }
}
