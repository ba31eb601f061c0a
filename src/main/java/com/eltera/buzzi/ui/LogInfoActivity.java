/*
 * Lists the log files whose names start with "BUZZI-" in the root of external storage. The user
 * can tick rows and delete them after confirming, and a tapped text file opens in an external
 * viewer. The file entries live in mDataContent, which the adapter holds by reference, and
 * isSelected holds one tick flag per entry at the same index. getData fills the list once, init
 * sizes isSelected to match and switches between the list and the empty message, and the checkbox
 * listeners write the flags. After a delete, deleteData, init and notifyDataSetChanged run in that
 * order to keep the list, the flags and the rows aligned.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * description: LogInfoActivity
 */
public class LogInfoActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG               = "LogInfoActivity";
	/**
	 * MIME type given with the view intent, so any app that views text can handle the file.
	 */
	private static final String MIME_TYPE         = "text/*";
	// Map keys
	private static final String KEY_FILE_NAME     = "file_name";
	/**
	 * Each list entry is a map that holds the file's name, its path and the File itself under
	 * these keys.
	 */
	private static final String KEY_FILE_PATH     = "file_path";
	private static final String KEY_FILE          = "file";
	/**
	 * Name prefix that LogFileFilter requires of a log file.
	 */
	private static final String FILE_NAME_TITLE   = "BUZZI-";
	// Storage Path
	private static final String STORAGE_DIR_PATH  = Environment.getExternalStorageDirectory() + File.separator;
	private List<HashMap<String, Object>> mDataContent = new ArrayList<>();
	private ListView lvCatalog;
	// UI
	private RelativeLayout listViewLayout;
	private TextView tvNoFile;
	private Button btnDelete;
	private LogListAdapter listAdapter;
	/**
	 * One selection flag per entry in mDataContent, matched by index; init rebuilds it with all
	 * flags false.
	 */
	private boolean[] isSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_info);
		findView();
		// getData must run before init, because init sizes isSelected from the list that getData
		// fills.
		getData();
		init();
		btnDelete.setOnClickListener(this);
		btnDelete.setBackgroundColor(Color.LTGRAY);
		
		// The adapter keeps this same list, so later removals appear after notifyDataSetChanged.
		lvCatalog.setAdapter(listAdapter = new LogListAdapter(this, mDataContent));
		lvCatalog.setOnItemClickListener(this);
	}
	
	private void findView() {
		listViewLayout = (RelativeLayout) findViewById(R.id.rl_logFileList);
		tvNoFile       = (TextView) findViewById(R.id.tv_noFile);
		btnDelete      = (Button) findViewById(R.id.btnDel);
		lvCatalog      = (ListView) findViewById(R.id.lvLog);
	}
	
	/**
	 * description: collects the log files found in the storage directory
	 *
	 * @return the list of log file entries
	 */
	private List<HashMap<String, Object>> getData() {
		File fileDir = new File(STORAGE_DIR_PATH);
		if (fileDir != null) {
			LogFileFilter logfileFilter = new LogFileFilter();
			File[] logFileArray = fileDir.listFiles(logfileFilter);
			// listFiles returns null when the directory cannot be listed, and the list is then
			// left empty.
			if (logFileArray == null) {
				return mDataContent;
			}
			// Sorting Files orders them by path name, so entries appear in name order, for example
			// BUZZI-1 before BUZZI-2.
			Arrays.sort(logFileArray);
			for (int i = 0; i < logFileArray.length; i++) {
				Log.d(TAG, "logFileArray  :" + logFileArray[i].getName());
				HashMap<String, Object> map = new HashMap<>();
				map.put(KEY_FILE_NAME, logFileArray[i].getName());
				map.put(KEY_FILE_PATH, logFileArray[i].getPath());
				map.put(KEY_FILE, logFileArray[i]);
				mDataContent.add(map);
			}
		}
		return mDataContent;
	}
	
	private void deleteData() {
		// Walks backwards so that removing an entry does not shift the entries still to visit;
		// with flags [true, false, true], index 2 is removed first, then index 0.
		for (int i = mDataContent.size() - 1; i >= 0; i--) {
			if (isSelected[i]) {
				File file = new File(mDataContent.get(i).get(KEY_FILE_PATH).toString());
				// A selected entry whose file no longer exists stays in the list.
				if (file.exists()) {
					file.delete();
					mDataContent.remove(i);
				}
			}
		}
	}
	
	private void init() {
		btnDelete.setBackgroundColor(Color.LTGRAY);
		// The new array starts with all flags false, so every tick is cleared after a delete.
		isSelected = new boolean[mDataContent.size()];
		// Shows the list when there is at least one entry, otherwise the no-file message.
		if (mDataContent.size() > 0) {
			listViewLayout.setVisibility(View.VISIBLE);
			tvNoFile.setVisibility(View.INVISIBLE);
		} else {
			listViewLayout.setVisibility(View.INVISIBLE);
			tvNoFile.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * description: asks for confirmation before deleting the selected files
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.LogInfoActivity_del_dialog_content));
		builder.setPositiveButton(getResources().getString(R.string.LogInfoActivity_del),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteData();
						// Runs after deleteData so that isSelected is rebuilt for the shorter list
						// before the view refreshes.
						init();
						LogInfoActivity.this.listAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.LogInfoActivity_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Open the file which is selected in the listView
		Log.d(TAG, "Open " + position + " file.");
		// Only names ending in "txt" are opened; tapping any other row does nothing.
		if (mDataContent.get(position).get(KEY_FILE_NAME).toString().endsWith("txt")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile((File) mDataContent.get(position).get(KEY_FILE)), MIME_TYPE);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// The confirm dialog appears only when at least one row is selected. Otherwise a hint is
		// shown.
		if (hasSelection()) {
			dialog();
		} else {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.LogInfoActivity_select_file_message), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true at the first ticked flag; an empty array, as when no files exist, gives false.
	 */
	private boolean hasSelection() {
		for (boolean selected : isSelected) {
			if (selected) {
				return true;
			}
		}
		return false;
	}
	
	// Data adapter
	public class LogListAdapter extends BaseAdapter {
		
		/**
		 * The constructor replaces this list with the activity's list, so both share one list.
		 */
		private List<HashMap<String, Object>> mData = new ArrayList<>();
		
		private LayoutInflater mInflater;
		
		/**
		 * Holder of the row bound most recently; getView sets it on every call.
		 */
		private ViewHolder holder;
		
		public LogListAdapter(Context context, List<HashMap<String, Object>> mDataContent) {
			
			mInflater = LayoutInflater.from(context);
			mData = mDataContent;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				// A new row gets a holder stored as the view's tag; a recycled row reuses that
				// holder without looking up the child views again.
				convertView = mInflater.inflate(R.layout.cell_of_loglistview, null);
				holder = new ViewHolder();
				holder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
				holder.chkItem = (CheckBox) convertView.findViewById(R.id.chb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.fileName.setText(mData.get(position).get(KEY_FILE_NAME).toString());
			// Every bind sets a new listener, which replaces the one from the row's previous
			// position and captures this position as the index into isSelected.
			holder.chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.d(TAG, "Clicked " + position + " checkbox: " + isChecked);
					if (isChecked) {
						isSelected[position] = true;
					} else {
						isSelected[position] = false;
					}
					// The delete button turns darker grey while any row is ticked and goes back to
					// light grey when none is.
					if (hasSelection()) {
						btnDelete.setBackgroundColor(Color.GRAY);
					} else {
						btnDelete.setBackgroundColor(Color.LTGRAY);
					}
				}
			});
			// setChecked fires the new listener, which reapplies this row's stored state and the
			// delete button's colour.
			if (isSelected[position]) {
				holder.chkItem.setChecked(true);
			} else {
				holder.chkItem.setChecked(false);
			}
			return convertView;
		}
		
		public class ViewHolder {
			
			TextView fileName; // information of log file
			CheckBox chkItem; // checkbox for selection
		}
		
	}
	
	// Custom class for filefilter.
	public class LogFileFilter implements FilenameFilter {
		
		/**
		 * Only the name prefix is checked; neither file type nor extension is.
		 */
		private boolean isLogFile(String fileName) {
			if (fileName.startsWith(FILE_NAME_TITLE)) {
				return true;
			}
			return false;
		}
		
		@Override
		public boolean accept(File dir, String fileName) {
			return isLogFile(fileName);
		}
	}
}
