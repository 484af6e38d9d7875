/*
 * Callbacks a CollageLayout sends its host as cells are selected, lifted, dragged and dropped; a
 * drop ends in either onDragCancel, after a swap, or onDragRestore, when the copy goes back.
 */
package com.velvoro.module.collage.view;

/**
 * What a CollageLayout reports; x and y are in the layout's own pixels.
 */
public interface CollageListener {

    /**
     * A cell was held long enough to lift it; offsetX/offsetY is the touch point inside the cell.
     */
    void onLongPressStart(CollageView childView, float x, float y, float offsetX, float offsetY);

    /**
     * The selected cell is being dragged.
     */
    void onDragStart(CollageView childView, float x, float y);

    /**
     * The finger moved during a drag; x and y are in layout pixels as above.
     */
    void onDragMove(float x, float y);

    /**
     * A cell became the selected one.
     */
    void onChildSelected(CollageView childView);

    /**
     * No cell is selected any more.
     */
    void onChildUnselected();

    /**
     * The lifted cell was dropped on another cell and swapped: the lifted copy goes away.
     */
    void onDragCancel();

    /**
     * The lifted cell was dropped elsewhere: its copy goes back; then cancelDrag ends the drag.
     */
    void onDragRestore();

    /**
     * A tap outside every cell.
     */
    void onBlankClick();

    /**
     * The photos of two cells changed places.
     */
    void onChildSwapped(int fromIndex, int toIndex);
}
