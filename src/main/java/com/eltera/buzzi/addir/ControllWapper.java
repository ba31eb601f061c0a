/*
 * Holds one key of the board: the grid cell and size it occupies, its resource image or learned
 * bitmap, its key id, code and page, and a map from key ids to codes. BoardResult reads the cell,
 * size, id, drawable and bitmap to build views, and writes the bitmap back when learning ends.
 */
package com.eltera.buzzi.addir;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ControllWapper {

	private int size;
	private Cell cell;
	private int drawableId;
	private int keyId;
	private String keyCode;
	private Bitmap bitmap;
	/**
	 * A soft reference kept apart from bitmap; it is not read by the shown code or copied.
	 */
	private SoftReference<Bitmap> bitmapSF;
	private int page;
	private HashMap<Integer, String> mTempMultiKeyMap = new HashMap<Integer, String>(); 

	public ControllWapper() {
	}

	public ControllWapper(int size) {
		this.size = size;
	}

	public ControllWapper(int size, int id) {
		this.size = size;
		this.keyId = id;
	}

	public ControllWapper(int size, Cell cell) {
		this.size = size;
		this.cell = cell;
	}

	/**
	 * Shallow copy: the bitmap, cell and the same multi-key map object are shared, so
	 * setMultiKeyCode on the copy also changes the original.
	 */
	public static ControllWapper copyControllWapper(ControllWapper controllWapper) {
		ControllWapper temp = new ControllWapper();
		temp.bitmap = controllWapper.bitmap;
		temp.cell = controllWapper.cell;
		temp.drawableId = controllWapper.drawableId;
		temp.keyCode = controllWapper.keyCode;
		temp.keyId = controllWapper.keyId;
		temp.mTempMultiKeyMap = controllWapper.mTempMultiKeyMap;
		temp.page = controllWapper.page;
		temp.size = controllWapper.size;
		return temp;
	}

	public SoftReference<Bitmap> getBitmapSF() {
		return bitmapSF;
	}

	public void setBitmapBF(SoftReference<Bitmap> bitmapSF) {
		this.bitmapSF = bitmapSF;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	public void setKeyId(int id) {
		keyId = id;
	}

	public int getKeyId() {
		return keyId;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public String getKeyCode() {
		return keyCode;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPage() {
		return page;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getDrawableId() {
		return drawableId;
	}
	
	/**
	 * Holds one code per key id; setting an id again replaces its code.
	 */
	public void setMultiKeyCode(int keyId, String keyCode) {
		mTempMultiKeyMap.put(keyId, keyCode);
	}
	
	/**
	 * Returns null for an id that has never been set.
	 */
	public String getMultiKeyCode(int keyId) {
		return mTempMultiKeyMap.get(keyId);
	}

	@Override
	public String toString() {
		return "ControllWapper [size=" + size + ", cell=" + cell + "]";
	}

}
