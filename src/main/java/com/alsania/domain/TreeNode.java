/*
 * Serializable tree node holding an id, a name, a depth and a list of child nodes; depth is stored
 * as the caller sets it, not derived from the children.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class TreeNode implements Serializable{

    private int nodeId;

    private String name;

    private int depth;
    private ArrayList<TreeNode> children;

    public ArrayList<TreeNode> getChildren() {
        return children;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }
}
