package com.eltera.buzzi.addir;

/**
 * One cell of the 6x4 key board: row i (0-5), column j (0-3), its size in pixels and whether a
 * key occupies it (status 0 free, 1 occupied). Cells are map keys of the boards' views, so two
 * cells are equal when they name the same row and column, whatever their status.
 */
public class Cell {

	private int i;
	private int j;
	private int width;
	private int height;
	private int status;

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public int getJ() {
		return j;
	}

	public void setJ(int j) {
		this.j = j;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Cell)) {
			return false;
		}
		Cell cell = (Cell) o;
		return i == cell.i && j == cell.j;
	}

	@Override
	public int hashCode() {
		return 31 * i + j;
	}
}
