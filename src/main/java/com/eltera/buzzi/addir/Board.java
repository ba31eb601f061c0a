/*
 * Lays out a six-row by four-column drop grid of LinearLayout cells over a background bitmap, and
 * lets remote-control key images be dropped onto it. A dropped image covers one cell, two stacked
 * cells or a two-by-two block. Each cell carries a Cell tag whose status marks it taken; these
 * tags are created on the first onDraw. On a drop, validate checks the target cells, create builds
 * a positioned ImageView and records a ControllWapper in controllWappers, and setStatus then marks
 * the cells. Long-pressing a placed image removes its wrappers, frees its cells and starts a new
 * drag of it; setBoard replays saved wrappers and needs the cell tags, so it must run after the
 * first draw.
 */
package com.eltera.buzzi.addir;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRHandler;
import com.eltera.buzzi.irhandler.IRKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Board extends RelativeLayout implements View.OnDragListener {

	public static final int SIZE_SMALL = 0;// take one cell
	public static final int SIZE_NORMAL = 1;// take two cell
	public static final int SIZE_LARGER = 2;// take four cell

	private final String TAG = this.getClass().getSimpleName();
	private Bitmap mBackground;
	private int cellWidth = 0;
	private int cellHeight = 0;
	/**
	 * Row Column
	 */
	private LinearLayout[][] maxtric = new LinearLayout[6][4];
	/**
	 * Live list of every placed wrapper, including the companion wrappers added by setFakeWrapper;
	 * onDraw, removeMutilWrapper and the long-click handler all read or change it.
	 */
	public List<ControllWapper> controllWappers = new ArrayList<ControllWapper>();
	/**
	 * Draw phase counter: 0 means the next onDraw creates the cell tags and fires onInit, 1 means
	 * it recolors placed keys; every onDraw increments it.
	 */
	private int first = 0;
	private BoardListenner boardListenner;
	private OnControllWapperListener mWrapperListener;

	public List<ControllWapper> getControllWrapper() {
		return controllWappers;
	}

	private Context mContext;

	/**
	 * Maps the top-left Cell of each placed image to its ImageView, so onDraw can find the view
	 * for a wrapper through that wrapper's cell.
	 */
	private HashMap<Cell, View> mViewMap = new HashMap<Cell, View>();

	public Board(Context context) {
		super(context);
		mContext = context;
		inits();
	}

	public Board(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inits();
	}

	private void inits() {
		mBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.ir_bg_grid);

		LinearLayout linearLayoutMain = new LinearLayout(this.mContext);
		linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayoutMain.setLayoutParams(params);
		for (int i = 0; i < maxtric.length; i++) {
			LinearLayout linearLayout = new LinearLayout(this.mContext);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			linearLayout.setLayoutParams(ll);

			for (int j = 0; j < maxtric[0].length; j++) {
				maxtric[i][j] = new LinearLayout(this.mContext);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						1.0f);
				maxtric[i][j].setOrientation(LinearLayout.VERTICAL);
				maxtric[i][j].setLayoutParams(params2);
				maxtric[i][j].setOnDragListener(Board.this);
				linearLayout.addView(maxtric[i][j]);
			}
			linearLayoutMain.addView(linearLayout);
		}
		this.addView(linearLayoutMain);
	}

	/**
	 * Restores a saved layout. It keeps the list in mWrappersFromBoard so companion wrappers can
	 * reuse saved codes, then drops a temporary ImageView for each wrapper that has a bitmap onto
	 * its saved cell. These go through the same validation and placement as a user drop; wrappers
	 * without a bitmap are skipped, and a null or empty list changes nothing.
	 */
	public void setBoard(List<ControllWapper> wrappers) {
		if (wrappers != null && !wrappers.isEmpty()) {
			mWrappersFromBoard.clear();
			mWrappersFromBoard.addAll(wrappers);
			for (int i = 0; i < wrappers.size(); i++) {
				ControllWapper wapper = wrappers.get(i);
				if (wapper.getBitmap() != null) {

					ImageView imageView = new ImageView(this.mContext);
					Log.d(TAG, "====> setBoard id: " + wapper.getKeyId() + ", bm: " + wapper.getBitmap());
					imageView.setImageBitmap(wapper.getBitmap());
					imageView.setTag(wapper);
					Cell cell = wapper.getCell();
					actionDrop(maxtric[cell.getI()][cell.getJ()], imageView);
				}
			}
		}
	}

	public void setOnControllWapperListener(OnControllWapperListener listener) {
		mWrapperListener = listener;
	}

	/**
	 * Acts only after the first draw has set up the cells. Resetting the counter to 1 makes the
	 * next onDraw take the recolor branch; that draw moves the counter to 2, so later draws skip
	 * recoloring until this is called again.
	 */
	public void updateDraw() {
		if (first > 0) {
			
			first = 1;
			invalidate();
		}
	}

	private IRHandler mIRHandler;
	/**
	 * The four direction keys that an OK key gets companion wrappers for.
	 */
	private int[] mDpadKeyId = {IRKey.UP, IRKey.DOWN, IRKey.LEFT, IRKey.RIGHT};
	/**
	 * Wrappers last passed to setBoard; setFakeWrapper searches them for saved companion codes.
	 */
	public List<ControllWapper> mWrappersFromBoard = new ArrayList<ControllWapper>();

	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect dstRect = new Rect();
		canvas.getClipBounds(dstRect);
		canvas.drawBitmap(mBackground, null, dstRect, null);

		int width = this.getWidth();
		int height = this.getHeight();
		// Cell size follows the current view size; for example, 720 by 1200 px gives 180 by 200 px
		// cells, which create then uses for margins and sizes.
		cellWidth = width / 4;
		cellHeight = height / 6;
		if (first == 0) {
			// Each grid cell gets a fresh, free Cell tag with its row, column and size; validate
			// and setStatus read these tags, so no drop can be handled before this runs.
			for (int i = 0; i < maxtric.length; i++) {
				for (int j = 0; j < maxtric[0].length; j++) {
					Cell tag = new Cell();
					tag.setI(i);
					tag.setJ(j);
					tag.setWidth(cellWidth);
					tag.setHeight(cellHeight);
					maxtric[i][j].setTag(tag);

				}
			}
			if (boardListenner != null) {
				boardListenner.onInit();
			}
		} else if (first == 1) {
			Log.d(TAG, "Redraw controller wrapper size:" + controllWappers.size());
			for (int i = 0; i < controllWappers.size(); i++) {
				ImageView view = (ImageView) mViewMap.get(controllWappers.get(i).getCell());
				if(view == null) {
					Log.d(TAG, "Redraw controller wrapper view=null at:" + controllWappers.get(i).getKeyId());
				} else {
					view.setColorFilter(mContext.getResources().getColor(
							android.R.color.transparent));
					Log.d(TAG, "key:" + controllWappers.get(i).getKeyId()
							+ ", code:" + controllWappers.get(i).getKeyCode());

					// Each placed image is shown normally when its multi-key check passes and
					// grayed otherwise.
					if (mIRHandler.isAllMutliKeySuccess(
							controllWappers, controllWappers.get(i), controllWappers.get(i).getKeyId())) {
						view.setColorFilter(mContext.getResources().getColor(
								android.R.color.transparent));
					} else {

						view.setColorFilter(mContext
								.getResources()
								.getColor(R.color.gray));
					}
					
				}
			}
		}
		first++;

	}

	public void setIRHandler(IRHandler handler) {
		mIRHandler = handler;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		int action = event.getAction();
		switch (action) {

		case DragEvent.ACTION_DROP:
			View vi = (View) event.getLocalState();
			actionDrop(v, vi);
			break;

		}
		return true;
	}

	/**
	 * Dispatches on the size stored in the dragged view's wrapper; a size other than 0, 1 or 2 is
	 * ignored.
	 */
	private void actionDrop(View v, View vi) {
		int size = getControllTag(vi, false).getSize();
		if (size == 0) {
			actionDropSmall(v, vi);
		} else if (size == 1) {
			actionDropNormal(v, vi);
		} else if (size == 2) {
			actionDropLarger(v, vi);
		}
	}

	/**
	 * Long-press handler on placed images. It removes the companion wrappers for channel-up,
	 * volume-up or OK keys, then the wrapper itself, and frees the covered cells through a
	 * throwaway view tagged with that wrapper's Cell. It then starts a drag carrying the image as
	 * local state, so a drop elsewhere re-creates it, and removes the old image at once.
	 */
	private final class MyClickListener implements OnLongClickListener {
		public boolean onLongClick(View view) {
			ControllWapper controllWapper = getControllTag(view, false);
			int keyId = controllWapper.getKeyId();
			if(keyId == IRKey.CH_UP) {
				removeMutilWrapper(controllWapper.getCell(), IRKey.CH_DOWN);
			} else if(keyId == IRKey.VOL_UP) {
				removeMutilWrapper(controllWapper.getCell(), IRKey.VOL_DOWN);
			} else if(keyId == IRKey.OK) {
				for(int i = 0; i < mDpadKeyId.length; i++) {
					removeMutilWrapper(controllWapper.getCell(), mDpadKeyId[i]);
				}
			}
			controllWappers.remove(controllWapper);
			
			View vt = new View(mContext);
			vt.setTag(controllWapper.getCell());
			setStatus(vt, 0, controllWapper.getSize());
			ClipData data = ClipData.newPlainText("", "");
			DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
			view.startDrag(data, shadowBuilder, view, 0);
			removeView(view);
			if (mWrapperListener != null) {
				mWrapperListener.wrapperDataChange();
			}
			return true;
		}
	}

	public interface OnControllWapperListener {
		public void wrapperDataChange();
	}

	/**
	 * Each drop helper validates the target, adds the new image and only then marks its cells
	 * taken.
	 */
	private void actionDropSmall(View v, View vi) {
		if (validate(v, vi, SIZE_SMALL)) {
			addView(create(vi, v, SIZE_SMALL));

			setStatus(v, 1, SIZE_SMALL);
		}
	}

	private void actionDropNormal(View v, View vi) {
		if (validate(v, vi, SIZE_NORMAL)) {
			addView(create(vi, v, SIZE_NORMAL));

			setStatus(v, 1, SIZE_NORMAL);
		}
	}

	private void actionDropLarger(View v, View vi) {

		if (validate(v, vi, SIZE_LARGER)) {
			addView(create(vi, v, SIZE_LARGER));
 
			setStatus(v, 1, SIZE_LARGER);
		}

	}

	/**
	 * Returns false when the target cell is taken, or when the shape would leave the grid or
	 * overlap a taken cell. A small key fits any free cell, a normal key also needs the cell
	 * below, and a large key needs the cells below, to the right and diagonal. For example, a
	 * normal key on row 5 or a large key in column 3 is refused, while a large key at (2,2) checks
	 * (3,2), (2,3) and (3,3).
	 */
	private boolean validate(View v, View vi, int size) {
		boolean ret = true;
		Cell tag = getTag(v);
		if (tag.getStatus() == 1) {
			ret = false;
		} else {
			boolean isBottom = tag.getI() + 1 == maxtric.length ? true : false;
			boolean isRight = tag.getJ() + 1 == maxtric[0].length ? true
					: false;
			if (!isBottom && !isRight) {
				if (size == SIZE_SMALL) {
				} else if (size == SIZE_NORMAL) {
					if (!isBottom) {
						Cell bottomCell = getTag(maxtric[tag.getI() + 1][tag
								.getJ()]);
						if (bottomCell.getStatus() == 1) {
							ret = false;
						}
					}
				} else if (size == SIZE_LARGER) {
					Cell bottomCell = getTag(maxtric[tag.getI() + 1][tag.getJ()]);
					Cell rightCell = getTag(maxtric[tag.getI()][tag.getJ() + 1]);
					Cell rightBottomCell = getTag(maxtric[tag.getI() + 1][tag
							.getJ() + 1]);
					if (bottomCell.getStatus() == 1
							|| rightCell.getStatus() == 1
							|| rightBottomCell.getStatus() == 1) {
						ret = false;
					}
				}

			} else {
				if (size == SIZE_SMALL) {
				} else if (size == SIZE_NORMAL) {
					if (!isBottom) {
						Cell bottomCell = getTag(maxtric[tag.getI() + 1][tag
								.getJ()]);
						if (bottomCell.getStatus() == 1) {
							ret = false;
						}
					} else {
						// no row below the last one
						ret = false;
					}
				} else if (size == SIZE_LARGER) {
					ret = false;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Adds a companion wrapper for key on the same cell. A saved wrapper for that cell and key is
	 * reused, and its code is copied into the parent's multi-key codes; otherwise a new wrapper
	 * takes its code from those multi-key codes.
	 */
	private void setFakeWrapper(int key, Cell cell, ControllWapper controllWapper) {
		ControllWapper innerWapper;
		innerWapper = (mIRHandler.getControllWapper(mWrappersFromBoard, cell,
				key));
		if (innerWapper == null) {
			innerWapper = new ControllWapper();
			innerWapper.setKeyId(key);
			innerWapper.setKeyCode(controllWapper.getMultiKeyCode(key));
			innerWapper.setCell(cell);
			Log.d(TAG, "------> create(3) keyId:" + key +
					", code:" + innerWapper.getKeyCode());
		} else {
			Log.d(TAG, "------> create(2) keyId:" + key +
					", code:" + innerWapper.getKeyCode());
			controllWapper.setMultiKeyCode(key, innerWapper.getKeyCode());
		}
		controllWappers.add(innerWapper);
	}
	
	/**
	 * Channel-up and volume-up get one companion, whose id is taken as keyId - 1, and OK gets one
	 * for each of the four direction keys; other keys get none.
	 */
	private void addFakeControllerWrapper(Cell cell, ControllWapper controllWapper) {
		int keyId = controllWapper.getKeyId();
		if (keyId == IRKey.CH_UP || keyId == IRKey.VOL_UP) {
			setFakeWrapper((keyId - 1), cell, controllWapper);
		} else if (keyId == IRKey.OK) {
			for (int i = 0; i < mDpadKeyId.length; i++) {
				setFakeWrapper(mDpadKeyId[i], cell, controllWapper);
			}
		}
	}

	/**
	 * Builds the placed ImageView at the cell's top-left corner. For example, with 180 by 200 px
	 * cells, a normal key at row 2, column 1 gets margins 180 and 400 and a size of 180 by 390.
	 * The wrapper comes from copyControllWapper on the dragged view's tag; if it has no bitmap,
	 * one is taken from the dragged image's drawable.
	 */
	private View create(View vi, View v, int size) {
		Cell tag = (Cell) v.getTag();

		int myCellWidth = cellWidth;
		int myCellHeight = cellHeight;

		int leftMargi = myCellWidth * tag.getJ();
		int topMargi = myCellHeight * tag.getI();
		ImageView tmp = ((ImageView) vi);
		tmp.setColorFilter(mContext.getResources().getColor(
				android.R.color.transparent));

		int width = 0;
		int heigth = 0;
		if (SIZE_LARGER == size) {
			width = myCellWidth * 2;
			heigth = myCellHeight * 2;
		} else if (SIZE_NORMAL == size) {
			width = myCellWidth;
			heigth = myCellHeight * 2;
		} else if (size == SIZE_SMALL) {
			width = myCellWidth;
			heigth = myCellHeight;
		}
		// Shortens every image by 10 px, so it stops short of the bottom of the cells it covers.
		heigth -= 10;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				heigth);
		lp.setMargins(leftMargi, topMargi, 0, 0);

		ImageView imageView = new ImageView(this.mContext);
		imageView.setLayoutParams(lp);

		imageView.setOnLongClickListener(new MyClickListener());
		ControllWapper controllWapper = getControllTag(vi, true);
		if (controllWapper.getBitmap() == null) {
			tmp.buildDrawingCache();
			Bitmap bm = ((BitmapDrawable) tmp.getDrawable()).getBitmap();
			controllWapper.setBitmap(bm);
		}
		controllWapper.setSize(size);
		controllWapper.setCell(tag);
		controllWappers.add(controllWapper);

		imageView.setTag(controllWapper);
		imageView.setImageBitmap(controllWapper.getBitmap());
		Log.d(TAG, "------> create(1) keyId:" + controllWapper.getKeyId() +
				", code:" + controllWapper.getKeyCode() + ", cell r:" +
				tag.getI() + ", c:" + tag.getJ());
		// Companions are added before the success check, which receives the full controllWappers
		// list.
		addFakeControllerWrapper(tag, controllWapper);
		if (!mIRHandler.isAllMutliKeySuccess(controllWappers, controllWapper, controllWapper.getKeyId())) {
			imageView.setColorFilter(mContext.getResources().getColor(
					R.color.gray));
		}

		
		
		if (mWrapperListener != null) {
			mWrapperListener.wrapperDataChange();
		}
		// Keyed by the grid's own Cell tag, the same object just set as the wrapper's cell, which
		// onDraw uses for lookup.
		mViewMap.put(tag, imageView);
		return imageView;
	}

	/**
	 * Removes only the first wrapper with this key at the cell's row and column; breaking right
	 * after the removal stops the index loop from running on over shifted elements.
	 */
	private void removeMutilWrapper(Cell cell, int keyId) {
		for(int i = 0; i < controllWappers.size(); i++) {
			ControllWapper warpper = controllWappers.get(i);
			if(warpper.getKeyId() == keyId && warpper.getCell().getI() == cell.getI()
					&& warpper.getCell().getJ() == cell.getJ()) {
				controllWappers.remove(warpper);
				break;
			}
		}
	}
	
	/**
	 * Sets the status on every cell the shape covers, matching the cells validate checked: the
	 * cell itself, the one below for a normal key, and the cells below, right and diagonal for a
	 * large key. Status 1 marks a cell taken and 0 marks it free; the Cell objects are changed in
	 * place and set back as tags.
	 */
	private void setStatus(View v, int status, int size) {
		if (size == SIZE_SMALL) {
			Cell tag = getTag(v);
			tag.setStatus(status);
			v.setTag(tag);
		} else if (size == SIZE_NORMAL) {
			Cell tag = getTag(v);
			tag.setStatus(status);
			v.setTag(tag);
			View viewBottom = maxtric[tag.getI() + 1][tag.getJ()];
			Cell cellBottom = getTag(viewBottom);
			cellBottom.setStatus(status);
			viewBottom.setTag(cellBottom);
		} else if (size == SIZE_LARGER) {
			Cell tag = getTag(v);
			tag.setStatus(status);
			v.setTag(tag);

			View viewBottom = maxtric[tag.getI() + 1][tag.getJ()];
			Cell cellBottom = getTag(viewBottom);
			cellBottom.setStatus(status);
			viewBottom.setTag(cellBottom);

			View viewLeft = maxtric[tag.getI()][tag.getJ() + 1];
			Cell cellLeft = getTag(viewLeft);
			cellLeft.setStatus(status);
			viewLeft.setTag(cellLeft);

			View viewCross = maxtric[tag.getI() + 1][tag.getJ() + 1];
			Cell cellCross = getTag(viewCross);
			cellCross.setStatus(status);
			viewCross.setTag(cellCross);
		}
	}

	public void setOnInit(BoardListenner li) {
		boardListenner = li;
	}

	public interface BoardListenner {
		public void onInit();
	}

	private Cell getTag(View v) {
		Cell tag = (Cell) v.getTag();
		return tag;
	}

	/**
	 * With isNew, returns the result of copyControllWapper on the tag instead of the tag itself;
	 * create uses this form when placing an image.
	 */
	private ControllWapper getControllTag(View v, boolean isNew) {
		ControllWapper ret;
		if (isNew) {
			ret = ControllWapper.copyControllWapper((ControllWapper) v.getTag());
		} else {
			ret = (ControllWapper) v.getTag();
		}

		return ret;
	}
}
