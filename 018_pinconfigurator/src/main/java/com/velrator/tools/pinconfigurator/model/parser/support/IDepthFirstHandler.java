package com.velrator.tools.pinconfigurator.model.parser.support;

/**
 * @brief Handler for depth first traversal
 *
 */
public interface IDepthFirstHandler {

    /**
     * Called for each visited node; HandlerUtil.validateDepth checks the depth limit.
     */
    void handle(Object child, int currentNodeDepth, int traversalDepth);

    /**
     * @brief Perform finish processing handler.
     *
     */
    default void performFinish() {
        // Default No Process
    }
}
