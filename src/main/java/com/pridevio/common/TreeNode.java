/*
 * A knowledge point node holding a label, an id, a parent link, its children and a topic count.
 * The tree is built by calling setParent and add on the nodes, and it stays Serializable as long
 * as all the nodes do.
 */
package com.pridevio.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A knowledge point in the tree of a subject's knowledge points.
 */
public class TreeNode implements Serializable {
    private final String text;
    private final String id;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<TreeNode>();
    private int topicCount;

    public TreeNode(String text, String id) {
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Adds the child to this node's list only; the child's parent must be set separately with
     * setParent.
     */
    public void add(TreeNode child) {
        children.add(child);
    }

    /**
     * Returns the live list, so the caller's changes to it change the tree.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getTopicCount() {
        return topicCount;
    }
}
