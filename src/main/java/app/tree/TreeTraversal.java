/*
 * Walks a node subtree depth first without recursion or a stack, moving only through parent and
 * sibling links and calling the visitor on entry to and exit from each node. The walk copes with a
 * visitor that removes or replaces the current node during onEnter.
 */
package app.tree;

import org.jsoup.nodes.Node;

/**
 * 根据指定的起点，深度优先地遍历节点“树”形结构。
 */
public class TreeTraversal {
    /**
     * 从给定的根节点开始深度优先地遍历节点树形结构，并调用访客的 {@code onEnter} 和 {@code onExit} 方法。
     *
     * @param visitor 访客回调
     * @param root    树形结构的根节点
     */
    public static void traverse(Visitor visitor, Node root) {
        org.jsoup.helper.Validate.notNull(visitor);
        org.jsoup.helper.Validate.notNull(root);

        Node node = root;
        int depth = 0;

        while (node != null) {
            Node parent = node.parent(); // 记录访问前父节点的子节点数，用于检测访客是否移除了当前节点
            int origSize = parent != null ? parent.childNodeSize() : 0;
            // The next sibling is captured before onEnter because a detached node no longer links
            // to it.
            Node next = node.nextSibling();

            visitor.onEnter(node, depth);
            if (parent != null && !node.hasParent()) {
                if (origSize != parent.childNodeSize()) { // 当前节点已从父节点移除。转到下一个同级兄弟节点。
                    if (next == null) { // 无同级兄弟节点，向上移动
                        node = parent;
                        depth--;
                        continue;
                    } else {
                        node = next;
                        continue;
                    }
                }
                node = parent.childNode(node.siblingIndex()); // 当前节点已被替换，取其位置上的新节点
            }
            // 下移：
            if (node.childNodeSize() > 0) {
                node = node.childNode(0);
                depth++;
            } else {
                // Climbs while nodes are last children, exiting each one. For example, for a root
                // with leaf children A and B, this exits B at depth 1; the root is then exited at
                // depth 0 and the walk stops.
                while (node.nextSibling() == null && depth > 0) {
                    visitor.onExit(node, depth);
                    node = node.parent();
                    depth--;
                }
                visitor.onExit(node, depth);
                if (node == root)
                    break;
                node = node.nextSibling();
            }
        }
    }
}
