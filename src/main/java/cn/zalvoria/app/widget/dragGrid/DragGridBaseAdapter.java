package cn.zalvoria.app.widget.dragGrid;

/**
 * Implemented by adapters behind a draggable grid, which moves an item from one position to
 * another and hides one cell while it is dragged.
 */
public interface DragGridBaseAdapter {
	/**auto add for drag*/
	 public void reorderItems(int oldPosition, int newPosition);
	 
	/**auto add for drag*/
	 public void setHideItem(int hidePosition);
}
