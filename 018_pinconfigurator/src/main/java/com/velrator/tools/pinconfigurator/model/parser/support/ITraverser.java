package com.velrator.tools.pinconfigurator.model.parser.support;

/**
 * @brief Interface for traversal.
 *
 */
public interface ITraverser {

    /**
     * @brief Execute Traversal.
     *
     * @param root
     *            (mandatory) The root node of traversal.
     */
    void traverse(Object root);
}
