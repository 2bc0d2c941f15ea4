package com.elravan.gtalkhotdial.tree;

import java.util.List;

/**
 * Representation of an abstract parent whose children can be wrapped in
 * {@link TreeNode}s.
 */
public interface TreeParent<T> {
	/**
	 * Returns whether this parent has any children.
	 * 
	 * @return true if this instance has any children, false if it has none
	 */
	boolean hasChildren();

	/**
	 * Returns the children of this entity.
	 * 
	 * @return this entity's children.
	 */
	List<T> getChildren();
}
