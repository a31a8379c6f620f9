/*
 * Passes the task-list answer to TaskInfo.fromJson and hands the TaskInfo on through
 * ResultCallback.
 */
package core;

import callback.DataCallback;
import model.TaskInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the task list.
 */
public class TaskCallback extends ResultCallback<TaskInfo> {
    public TaskCallback(DataCallback<TaskInfo> callback) {
        super(callback);
    }

    @Override
    TaskInfo parse(JSONObject data) throws JSONException {
        // An absent tasks array yields an empty list and a null current.
        return TaskInfo.fromJson(data);
    }
}
