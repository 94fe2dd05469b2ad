package com.velrator.tools.pinconfigurator.model.parser.support;

/**
 * @brief Interface for depth first traversal
 *
 */
public interface IDepthFirstTraverser extends ITraverser {

    /**
     * @brief Adding handler for depth first traversal
     *
     * @param handler
     *            (mandatory) Handler for depth first traversal which will be added.
     */
    void addHandler(IDepthFirstHandler handler);

    /**
     * @brief Removing handler for depth first traversal.
     *
     * @param handler
     *            (mandatory) Handler for depth first traversal which will be removed.
     * @return true means successful.
     */
    boolean removeHandler(IDepthFirstHandler handler);
}
