package unnamed;

import java.util.Vector;

/**
 * Node of a file tree; the total size comes from this node and, when isFolder is false, from all
 * of its descendants.
 */
public final class FileTreeNode {
	/**
	 * id of entry
	 */
	public long id;
	/**
	 * filename
	 */
	public String name;
	/**
	 * when false, the sizes of the children are added to the total size
	 */
	public boolean isFolder;
	/**
	 * size of node
	 */
	private int ownSize;
	/**
	 * children of node
	 */
	public Vector children;
	/**
	 * constructor for FileTreeNode
	 * 
	 * @param id
	 *            id of node
	 * @param name
	 *            filename
	 * @param isFolder
	 *            when false, children are counted in the total size
	 * @param ownSize
	 *            own size
	 * @param children
	 *            child nodes
	 */
	public FileTreeNode(final long id, final String name, final boolean isFolder,
			final int ownSize, final Vector children) {
		if (!isFolder) {
			this.children = new Vector();
		}
		this.id = id;
		this.name = name;
		this.isFolder = isFolder;
		this.ownSize = ownSize;
		if (children != null) {
			this.children = children;
		}

	}

	/**
	 * gets own size, plus the total size of each child node when isFolder is
	 * false
	 * 
	 * @return int - total size
	 */
	public final int getTotalSize() {
		int sumOfChildren = 0;
		if (!this.isFolder) {
			int numChildren = this.children.size();
			FileTreeNode currChild;
			for (int i = 0; i < numChildren; i++) {
				currChild = (FileTreeNode) this.children.elementAt(i);
				sumOfChildren = sumOfChildren + currChild.getTotalSize();
			}
		}
		// Example: own size 10 with two children of total size 5 and 7 gives 22.
		return this.ownSize + sumOfChildren;
	}
}
