package com.eltera.buzzi.databean;

/**
 * The get_scene_list reply, {"scene":["name", ...]}, as read by Gson.
 */
public class GetSceneListResponseBean {
    private String[] scene;

    public String[] getScene() {
        return scene;
    }
}
