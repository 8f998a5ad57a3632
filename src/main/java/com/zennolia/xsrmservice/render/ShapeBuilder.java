/*
 * Collects Token objects into an ordered list and into per-id lists, each with a pending twin of
 * the same shape, and gathers Element objects into named groups. The add methods look only at the
 * last Token already stored. A kind 12 Token that follows another kind 12 is folded into it by
 * mergeNodes instead of being appended. The plain and pending lists also drop a kind 6 Token that
 * follows a kind 6. The caller picks the collection; nothing here moves Tokens from the pending
 * collections to the main ones.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeBuilder {
    public long lastTimestamp;
    public int viewportHeight;
    public int viewportWidth;
    public List<Token> nodes = new ArrayList();
    public SparseArray<List<Token>> nodesById = new SparseArray<>();
    public Map<String, ElementGroup> namedGroups = new HashMap();
    public int sequence;
    public int lastGroupId = -1;
    public int lastPathId = -1;
    public SparseArray<Element> elementsById = new SparseArray<>();
    public String direction = "";
    public List<Token> pendingNodes = new ArrayList();
    public SparseArray<List<Token>> pendingNodesById = new SparseArray<>();
    public Map<String, ElementGroup> pendingNamedGroups = new HashMap();

    /**
     * Folds the incoming Token (nodes) into the last stored one (other). When the left values
     * match, or both are non-zero, the incoming text is appended after a "|". When only the stored
     * left is 0, the incoming text and left replace it. When only the incoming left is 0, nothing
     * changes, and the right edge is left alone too.
     */
    private static void mergeNodes(Token nodes, Token other, String direction) {
        StringBuilder sb;
        if (nodes.left == other.left) {
            sb = new StringBuilder();
            other.text = sb.append(other.text).append("|").append(nodes.text).toString();
        } else if (nodes.left == 0.0d) {
            return;
        } else {
            if (other.left == 0.0d) {
                other.text = nodes.text;
                other.left = nodes.left;
            } else {
                sb = new StringBuilder();
                other.text = sb.append(other.text).append("|").append(nodes.text).toString();
            }
        }
        // The stored right edge takes the incoming one when the incoming edge is smaller by more
        // than 20 after scaling by ScoreSvgParser.xScale, or larger by less than 20. Example: with
        // a scaled gap of 25, a smaller incoming edge wins and a larger one does not; equal edges
        // stay.
        boolean shouldSnap = false;
        if (direction.equals("up")) {
            if (nodes.right < other.right) {
                if ((other.right - nodes.right) * ScoreSvgParser.xScale > 20.0d) {
                    shouldSnap = true;
                }
            } else if (nodes.right > other.right && (nodes.right - other.right) * ScoreSvgParser.xScale < 20.0d) {
                shouldSnap = true;
            }
        } else if (nodes.right > other.right) {
            if ((nodes.right - other.right) * ScoreSvgParser.xScale < 20.0d) {
                shouldSnap = true;
            }
        } else if (nodes.right < other.right && (other.right - nodes.right) * ScoreSvgParser.xScale > 20.0d) {
            shouldSnap = true;
        }
        if (shouldSnap) {
            other.right = nodes.right;
        }
    }

    /**
     * Creates the group on first use and skips an Element the group already contains, so a name
     * lists each Element once.
     */
    public void addPendingNamed(String name, Element elem) {
        ElementGroup group = this.pendingNamedGroups.get(name);
        if (group == null) {
            group = new ElementGroup();
            this.pendingNamedGroups.put(name, group);
        }
        if (!group.elements.contains(elem)) {
            group.elements.add(elem);
        }
    }

    /**
     * Same rule as addPendingNamed, applied to namedGroups.
     */
    public void addNamed(String name, Element elem) {
        ElementGroup group = this.namedGroups.get(name);
        if (group == null) {
            group = new ElementGroup();
            this.namedGroups.put(name, group);
        }
        if (!group.elements.contains(elem)) {
            group.elements.add(elem);
        }
    }

    public ShapeBuilder(int seq) {
        this.sequence = seq;
    }

    /**
     * Unlike add, only kind 12 merging applies here, so repeated kind 6 Tokens are kept in per-id
     * lists.
     */
    public void addById(int id, Token node) {
        List<Token> group = this.nodesById.get(id);
        if (group == null) {
            group = new ArrayList();
            this.nodesById.put(id, group);
        }
        if (group.size() > 0) {
            Token last = group.get(group.size() - 1);
            if (node.kind == 12 && last.kind == 12) {
                mergeNodes(node, last, this.direction);
                return;
            }
        }
        group.add(node);
    }

    public void addPendingById(int id, Token node) {
        List<Token> group = this.pendingNodesById.get(id);
        if (group == null) {
            group = new ArrayList();
            this.pendingNodesById.put(id, group);
        }
        if (group.size() > 0) {
            Token last = group.get(group.size() - 1);
            if (node.kind == 12 && last.kind == 12) {
                mergeNodes(node, last, this.direction);
                return;
            }
        }
        group.add(node);
    }

    /**
     * A kind 6 Token right after another kind 6 is dropped. A kind 12 right after a kind 12 is
     * merged into the stored one, which then carries both texts.
     */
    public void addPending(Token node) {
        if (this.pendingNodes.size() > 0) {
            Token last = this.pendingNodes.get(this.pendingNodes.size() - 1);
            if (node.kind == 6 && last.kind == 6) {
                return;
            }
            if (node.kind == 12 && last.kind == 12) {
                mergeNodes(node, last, this.direction);
                return;
            }
        }
        this.pendingNodes.add(node);
    }

    public void add(Token node) {
        if (this.nodes.size() > 0) {
            Token last = this.nodes.get(this.nodes.size() - 1);
            if (node.kind == 6 && last.kind == 6) {
                return;
            }
            if (node.kind == 12 && last.kind == 12) {
                mergeNodes(node, last, this.direction);
                return;
            }
        }
        this.nodes.add(node);
    }
}
