/*
 * Keeps a cursor over a table of short cell values with labels. Column 0 of each row is the row's
 * entry, and any further columns form a sub-list. In subMode 0 the cursor moves between rows; in
 * subMode 1 it moves between columns of the current row. selectCell opens a sub-list, records the
 * index, or passes the cell value to GameEngine.screen.switchTo.
 */
package unnamed;

public abstract class GridScene extends Scene {
	public int rowIndex = 0;
	public int colIndex = 0;
	public int subMode = 0;
	public int startRow = 0;
	public short[][] cells;
	public String[][] cellLabels;
	public boolean moving = false;
	public int selected = -1;
	
	public GridScene() {
		rowIndex = startRow;
		colIndex = 0;
		subMode = 0;
		selected = -1;
		moving = false;
	}

	public void allocateSlots(int rowCount) {
		// Each row starts with a single column, so a row has a sub-list only if its array is later
		// replaced by a longer one.
		cells = new short[rowCount][1];
		cellLabels = new String[rowCount][1];
	}

	public void setCellValues(short[] values) {
		// allocateSlots must run first, and the values array needs at least cells.length entries.
		for (int i = 0; i < cells.length; i++) {
			setCell(i, 0, values[i]);
		}
	}

	public void setCellLabels(String[] texts) {
		for (int i = 0; i < cells.length; i++) {
			setLabel(i, 0, texts[i]);
		}
	}

	public void setCell(int row, int col, short value) {
		cells[row][col] = value;
	}

	public void setLabel(int row, int col, String text) {
		cellLabels[row][col] = text;
	}

	public void moveNext() {
		if (subMode == 0) {
			rowIndex++;
			if (rowIndex >= cells.length) {
				// Wrapping goes to startRow rather than 0, so rows above startRow are never
				// reached by moving.
				rowIndex = startRow;
			}
		} else {
			colIndex++;
			if (colIndex >= cells[rowIndex].length) {
				// Column 0 is the row's own entry, so column wrapping returns to 1.
				colIndex = 1;
			}
		}
	}

	public void movePrev() {
		if (subMode == 0) {
			rowIndex--;
			if (rowIndex < startRow) {
				rowIndex = cells.length - 1;
			}
		} else {
			colIndex--;
			if (colIndex < 1) {
				colIndex = cells[rowIndex].length - 1;
			}
		}
	}

	public void selectCell() {
        // In row mode a multi-column row opens its sub-list at column 1. A single-column row with
        // value 5 only records the row, value -1 does nothing, and any other value switches
        // screens. In column mode a -1 cell returns to row mode.
        if(subMode == 0) {
            if(cells[rowIndex].length > 1) {
                moving = true;
                subMode = 1;
                colIndex = 1;
            } else {
                moving = false;
                if(cells[rowIndex][0]==5) {
	                selected = getSelectedIndex();
                } else if(cells[rowIndex][0]!=-1) GameEngine.screen.switchTo(cells[rowIndex][colIndex]);
            }
        } else {
            if(cells[rowIndex][colIndex]!=-1) {
                moving = false;
                GameEngine.screen.switchTo(cells[rowIndex][colIndex]);
            } else {
                moving = true;
                cancelSub();
            }
        }
		// selected is recomputed after every path; after a sub-list opens, it holds the column
		// index.
		selected = getSelectedIndex();
    }

	public void cancelSub() {
        if(subMode==1) {
            moving = true;
            subMode = 0;
            colIndex = 0;
        }
    }

    public int getSelectedIndex() {
		if (subMode == 0) {
			return rowIndex;
		} else {
			return colIndex;
		}
	}

	public String getLabel() {
		return cellLabels[rowIndex][colIndex];
	}
}
