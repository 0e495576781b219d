package app.tree;

import org.jsoup.nodes.Node;

/**
 * 遍历 DOM 树形结构时触发的回调接口。
 */
@FunctionalInterface
public interface Visitor {
    /**
     * 树形结构中的节点第一次被访问时回调此方法。
     *
     * @param node 被访问到的节点
     * @param depth 该节点的绝对深度。根节点的深度为 0；每个更深的子层级增加深度。
     */
    void onEnter(Node node, int depth);

    /**
     * 树形结构中的节点最后一次被访问时回调此方法，在此节点的所有子节点被访问完成后。
     *
     * @param node 被访问到的节点
     * @param depth 该节点的绝对深度。根节点的深度为 0；每个更深的子层级增加深度。
     */
    default void onExit(Node node, int depth) {
    }
}
