package com.elravan.gtalkhotdial.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node wrapping either a parent, whose children are wrapped as well, or a
 * single child value, together with its expanded state.
 */
public class TreeNode<P extends TreeParent<C>, C> {
	/**
	 * Set only by the parent constructor; null for leaf nodes.
	 */
	private P parent;
	private C value;
	private boolean expanded;
	private boolean wrapped;
	private List<TreeNode<P, C>> children;

	/**
	 * Wraps the parent's children once, at construction, into a new list, so children added to the
	 * parent later never appear in this node.
	 */
	public TreeNode(P parent) {
		this.parent = parent;
		this.wrapped = true;
		this.expanded = false;
		children = wrapChildren(parent);
	}

	/**
	 * Leaf node: children stays null, and getChildren() throws for it.
	 */
	public TreeNode(C value) {
		this.value = value;
		this.wrapped = false;
		this.expanded = false;
	}

	/**
	 * Wraps all children of the given parent in nodes.
	 */
	private List<TreeNode<P, C>> wrapChildren(P parent) {
		List<TreeNode<P, C>> c = new ArrayList<TreeNode<P, C>>();
		for (C child : parent.getChildren()) {
			// Each child becomes a leaf, so a wrapped parent is only ever one level deep.
			c.add(new TreeNode(child));
		}
		return c;
	}

	public P getParent() {
		return parent;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public C getValue() {
		return value;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isWrapped() {
		return wrapped;
	}

	/**
	 * Returns the wrapped children of this node.
	 * 
	 * @return the children of this element, wrapped in nodes.
	 * @throws IllegalStateException
	 *             if the node was constructed with a direct value-object, but
	 *             not a parent
	 * @see #isWrapped()
	 */
	public List<TreeNode<P, C>> getChildren() {
		if (!wrapped) {
			throw new IllegalStateException("Parent not wrapped");
		}
		return children;
	}

	/**
	 * Only parent and value count for equality; the expanded flag and children are ignored, so
	 * expanding or collapsing a node keeps it equal to itself in sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TreeNode treeNode = (TreeNode) o;

		if (parent != null ? !parent.equals(treeNode.parent)
				: treeNode.parent != null)
			return false;
		if (value != null ? !value.equals(treeNode.value)
				: treeNode.value != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = parent != null ? parent.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}
