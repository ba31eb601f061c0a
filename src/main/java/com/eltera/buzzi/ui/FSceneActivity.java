/*
 * Lists scenes built from the connected devices' cached data and opens FSceneSettingsActivity to
 * add or edit one. Each resume, setSceneData rebuilds a name-keyed map from every connected peer's
 * cached scene JSON, merging devices that report the same scene name into one Scene. It then
 * copies the map into the list that a new adapter shows. The add control allows a new scene only
 * while fewer than MAX_SCENE_COUNT exist. The devices tab clears the TLVCommand callback before it
 * switches screens and finishes.
 */
package com.eltera.buzzi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.GetSceneListResponseBean;
import com.eltera.buzzi.databean.GetScheduleListResponseBean;
import com.eltera.buzzi.databean.Scene;
import com.eltera.buzzi.ui.adapter.SceneListAdapter;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.GAActivity;
import com.eltera.utils.ScreenName;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FSceneActivity extends GAActivity {

    private ListView mListView;
    private TextView mNoSceneTextView;
    /**
     * Upper bound checked against the merged scene list; at 7 or more scenes the add control shows
     * a toast instead.
     */
    public static final int MAX_SCENE_COUNT = 7;
    private final String TAG = getClass().getSimpleName();
    private TLVCommand mTLVCommand;
    /**
     * Backing list for the adapter, refilled from mSceneHashMap on each resume; item click
     * positions index into it.
     */
    private ArrayList<Scene> mSceneList = new ArrayList<Scene>();
    /**
     * Keyed by scene name, so the same name reported by several devices becomes one Scene.
     */
    private HashMap<String, Scene> mSceneHashMap = new HashMap<String, Scene>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_screen);
        setActionBar();
        setBottomTab();
        setComponent();

        // Assigned here, before onResume first reads it in setSceneData; the click handlers only
        // use it later.
        mTLVCommand = TLVCommand.getInstance();
    }

    /**
     * Implement action bar.
     */
    private void setActionBar() {
        findViewById(R.id.btn_add).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(ScreenName.getName(TAG), "AddRules");

                        // Counts merged scenes, not devices, so scenes shared by several devices
                        // count once.
                        if (mSceneList.size() < MAX_SCENE_COUNT) {
                            Intent intent = new Intent(FSceneActivity.this,
                                    FSceneSettingsActivity.class);
                            intent.putExtra("key_add_scene",
                                    true);  //Add a new scene.
                            startActivity(intent);

                        } else {
                            Toast.makeText(FSceneActivity.this,
                                    R.string.maximum_scene_count,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Implement bottom tab.
     */
    private void setBottomTab() {
        findViewById(R.id.tab_btn_group).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(ScreenName.getName(TAG), "DevicesTab");

                        startActivity(new Intent(FSceneActivity.this,
                                FGroupListActivity.class));
                        // Clears whatever callback TLVCommand holds before this screen finishes.
                        mTLVCommand.setCallback(null);
                        finish();
                    }
                });
    }

    /**
     * Initialize components.
     */
    private void setComponent() {

        findViewById(R.id.banner).setBackgroundResource(
                R.drawable.banner_scene_01);
        ((TextView) findViewById(R.id.tvBannerTxt))
                .setText(R.string.timeshift_banner_txt);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                sendEvent(ScreenName.getName(TAG), "SelectRules");

                Intent intent = new Intent(FSceneActivity.this,
                        FSceneSettingsActivity.class);
                intent.putExtra("key_add_scene",
                        false);  //Edit old scene.
                // The position indexes mSceneList, which matches the rows because showSceneList
                // builds the adapter from that same list.
                intent.putExtra("key_scene_data", (Parcelable) mSceneList.get(position));
                startActivity(intent);
            }
        });

        mNoSceneTextView = (TextView) findViewById(R.id.no_scene_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Rebuilt on every resume so changes made in FSceneSettingsActivity or to the device cache
        // show on return.
        setSceneData();

        showSceneList();
    }

    /**
     * Set scene data from phone cache.
     */
    private void setSceneData() {
        // Only peers that are both connected and have a named entry in the global device map
        // contribute, and their scene names come from that entry's scene JSON. Example: device A
        // lists Home and Away and device B lists Home; the result is two scenes, and Home's device
        // list holds A then B.
        mSceneHashMap.clear();

        Gson mGson = new Gson();
        List<Device> list = mTLVCommand.getConnectedPeerList();
        Map<String, Device> globalDevicesMap = mTLVCommand.getGlobalDevices();

        for (Device device : list) {
            Device globalCache = globalDevicesMap.get(device.getGid());
            if (globalCache != null) {
                if (globalCache.getName() != null
                        && globalCache.getName().length() > 0) {
                    String sceneList = globalCache.getScene();
                    Log.d(TAG, "device id = " + device.getGid());
                    Log.d(TAG, "sceneList = " + sceneList);

                    if (sceneList != null && sceneList.length() > 0) {
                        GetSceneListResponseBean sceneListBean = mGson.fromJson(
                                sceneList, GetSceneListResponseBean.class);
                        for (int i = 0; i < sceneListBean.getScene().length; i++) {
                            // A name already in the map only gets this device's gid appended; a
                            // new name creates a Scene marked powered on.
                            if (mSceneHashMap.containsKey(sceneListBean.getScene()[i])) {
                                mSceneHashMap.get(sceneListBean.getScene()[i]).getDeviceIdList().add(device.getGid());

                            } else {
                                Scene scene = new Scene();
                                scene.setName(sceneListBean.getScene()[i]);
                                scene.setIsPowerOn(true);
                                scene.getDeviceIdList().add(device.getGid());

                                // Auto-activate is decided only from the ez schedule of the device
                                // that first brings in the name; later devices with the same scene
                                // do not change it. The schedule searched for is the
                                // SCENE_AUTO_ACTIVATE name followed by the scene name.
                                if (globalCache != null &&
                                        globalCache.getEzSchedule() != null) {
                                    /**
                                     * Judge scene auto activate.
                                     */
                                    GetEzScheduleResponseBean getScheduleListResponseBean =
                                            getDeviceEzSchedule(globalCache.getEzSchedule(),
                                                    FDeviceSettingAutoSwitchActivity.ScheduleName.SCENE_AUTO_ACTIVATE.toString() +
                                                            sceneListBean.getScene()[i]);
                                    // Any matching schedule entry is enough; its contents are not
                                    // read.
                                    if (getScheduleListResponseBean != null) {
                                        scene.setAutoActivate(true);
                                    }
                                }

                                mSceneHashMap.put(sceneListBean.getScene()[i], scene);
                            }
                        }
                    }
                }
            }
        }
        // With no scenes the list is hidden and the empty message shown; mSceneList is still
        // cleared so the add limit and item clicks see zero scenes.
        if (mSceneHashMap.size() == 0) {
            mListView.setVisibility(View.GONE);
            mNoSceneTextView.setVisibility(View.VISIBLE);

            mSceneList.clear();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoSceneTextView.setVisibility(View.GONE);

            mSceneList.clear();
            // The order follows HashMap iteration, so the shown order does not follow device or
            // name order.
            for (Map.Entry<String, Scene> entry : mSceneHashMap.entrySet()) {
                mSceneList.add(entry.getValue());
            }
        }
    }

    /**
     * Get device schedule.
     * Return null if data is invalid(null or empty).
     */
    private GetScheduleListResponseBean getDeviceSchedule(String jsonStr, String scheduleName) {
        if(jsonStr == null || jsonStr.isEmpty())
            return null;

        Gson gson = new Gson();
        GetScheduleListResponseBean[] responseBean = gson.fromJson(jsonStr, GetScheduleListResponseBean[].class);

        for(GetScheduleListResponseBean bean : responseBean) {
            if(bean.getName().equalsIgnoreCase(scheduleName))
                return bean;
        }

        return null;
    }

    /**
     * Get device auto activate schedule.
     * Return null if data is invalid(null or empty).
     */
    private GetEzScheduleResponseBean getDeviceEzSchedule(String jsonStr, String scheduleName) {
        // Parses the string as a JSON array of schedule beans and returns the first one whose name
        // equals scheduleName, ignoring case, or null when none matches.
        if(jsonStr == null || jsonStr.isEmpty())
            return null;

        Gson gson = new Gson();
        GetEzScheduleResponseBean[] responseBean = gson.fromJson(jsonStr, GetEzScheduleResponseBean[].class);

        for(GetEzScheduleResponseBean bean : responseBean) {
            if(bean.getName().equalsIgnoreCase(scheduleName))
                return bean;
        }

        return null;
    }

    private void showSceneList() {
        // A new adapter is made on each call, built directly on mSceneList.
        SceneListAdapter mListAdapter = new SceneListAdapter(this, mSceneList);
        mListView.setAdapter(mListAdapter);
    }
}
