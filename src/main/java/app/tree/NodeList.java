/*
 * An ordered list of jsoup elements whose removal and replacement methods also change the document
 * those elements belong to. Removing by index or by object detaches the element from its parent,
 * and clear detaches every element. set puts the new element in the old one's place in the tree.
 * joinLines and toString render each element's outer HTML on its own line.
 */
package app.tree;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * 表示节点的有序列表。扩展了 {@link ArrayList}，在此基础上提供了少许用于编辑 DOM 的列表方法。
 */
public class NodeList extends ArrayList<Element> {
    /** 创建一个新的、空的 NodeList。 */
    public NodeList() {
    }

    /** 创建一个特定容量的空 NodeList。 */
    public NodeList(int initialCapacity) {
        super(initialCapacity);
    }

    /** 使用一些初始节点创建一个 NodeList。 */
    public NodeList(List<Element> initialNodes) {
        super(initialNodes);
    }

    @Override
    public NodeList clone() {
        // Each element is cloned as well, so edits to the copy's nodes do not touch the originals.
        final NodeList clone = new NodeList(size());

        for (Element node : this)
            clone.add(node.clone());
        return clone;
    }

    public String joinLines() {
        StringBuilder sb = org.jsoup.internal.StringUtil.borrowBuilder();

        for (Node node : this) {
            // A newline goes only before elements after the first, e.g. two elements give
            // "<p>a</p>\n<p>b</p>" with no trailing newline.
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(node.outerHtml());
        }
        return org.jsoup.internal.StringUtil.releaseBuilder(sb);
    }

    @Override
    public void clear() {
        // Detaching before emptying keeps the document in step; emptying alone would leave the
        // elements in the tree.
        detachAll();
        super.clear();
    }

    @Override
    public Element remove(int index) {
        Element removed = super.remove(index);
        removed.remove();
        return removed;
    }

    @Override
    public boolean remove(Object o) {
        // Delegates to remove(int), so the element is also detached from the document; only the
        // first matching position is removed.
        int i = super.indexOf(o);

        if (i == -1) {
            return false;
        } else {
            remove(i);
            return true;
        }
    }

    public NodeList detachAll() {
        for (Element node : this)
            node.remove();
        return this;
    }

    @Override
    public Element set(int index, Element element) {
        // A null element throws before the list changes.
        org.jsoup.helper.Validate.notNull(element);
        Element old = super.set(index, element);

        old.replaceWith(element);
        return old;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean modified = false;

        // Each entry of the collection removes at most one occurrence, and the result is true if
        // any call removed something.
        for (Object o : c)
            modified |= remove(o);
        return modified;
    }

    @Override
    public boolean removeIf(Predicate<? super Element> filter) {
        Iterator<Element> it = iterator();
        boolean removed = false;

        while (it.hasNext()) {
            if (filter.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public void replaceAll(UnaryOperator<Element> operator) {
        // Goes through set, so every replacement also updates the document, and an operator that
        // returns null makes set throw.
        for (int i = 0; i < size(); i++)
            set(i, operator.apply(get(i)));
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        Iterator<Element> it = iterator();
        boolean removed = false;

        while (it.hasNext()) {
            if (!c.contains(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public String toString() {
        return joinLines();
    }
}
