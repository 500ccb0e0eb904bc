package unnamed;

import java.util.Vector;

/**
 * Node of the podcast category tree; the total channel count comes from this node and, when isLeaf
 * is false, from all of its descendants.
 */
public final class CategoryNode {
	/**
	 * id of entry
	 */
	public long id;
	/**
	 * category name
	 */
	public String name;
	/**
	 * when false, the channel counts of the children are added to the total channel count
	 */
	public boolean isLeaf;
	/**
	 * number of channels in this category itself
	 */
	private int channelCount;
	/**
	 * children of node
	 */
	public Vector children;
	/**
	 * constructor for CategoryNode
	 * 
	 * @param id
	 *            id of node
	 * @param name
	 *            category name
	 * @param isLeaf
	 *            when false, children are counted in the total channel count
	 * @param channelCount
	 *            number of channels in this category itself
	 * @param children
	 *            child nodes
	 */
	public CategoryNode(final long id, final String name, final boolean isLeaf,
			final int channelCount, final Vector children) {
		// A non-leaf node starts with an empty children Vector so that getTotalChannelCount can
		// iterate it. A leaf keeps null unless children are passed.
		if (!isLeaf) {
			this.children = new Vector();
		}
		this.id = id;
		this.name = name;
		this.isLeaf = isLeaf;
		this.channelCount = channelCount;
		// A null argument keeps the default set above. A non-null one is used as given, even for a
		// leaf.
		if (children != null) {
			this.children = children;
		}

	}

	/**
	 * gets own channel count, plus the total channel count of each child node when isLeaf is
	 * false
	 * 
	 * @return int - total channel count
	 */
	public final int getTotalChannelCount() {
		int sumOfChildren = 0;
		// A leaf's children are never counted, even when present.
		if (!this.isLeaf) {
			int numChildren = this.children.size();
			CategoryNode currChild;
			for (int i = 0; i < numChildren; i++) {
				currChild = (CategoryNode) this.children.elementAt(i);
				sumOfChildren = sumOfChildren + currChild.getTotalChannelCount();
			}
		}
		// Example: own count 10 with two children of total count 5 and 7 gives 22.
		return this.channelCount + sumOfChildren;
	}
}
