/*
 * TaskInfo.fromJson walks the tasks array, builds each Task and keeps the first unfinished one as
 * current. It then reads the sign-in count. Every field uses opt reads, so absent keys give 0, an
 * empty string or an empty list.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's coin tasks, the current one (null when all are done) and the sign-in count.
 */
public class TaskInfo {
    public List<Task> tasks = new ArrayList<>();
    public Task current;
    public int signCount;

    public static class Task {
        public long id;
        public String code;
        public String name;
        public long coin;
        public int times;
        public int done;
        public boolean completed;

        static Task fromJson(JSONObject j) {
            Task t = new Task();
            t.id = j.optLong("id");
            t.code = j.optString("code");
            t.name = j.optString("name");
            t.coin = j.optLong("coin");
            t.times = j.optInt("times");
            t.done = j.optInt("done");
            // Completed once done reaches times; with both absent, 0 >= 0 makes the task
            // completed.
            t.completed = t.done >= t.times;
            return t;
        }
    }

    public static TaskInfo fromJson(JSONObject j) {
        TaskInfo info = new TaskInfo();
        JSONArray a = j.optJSONArray("tasks");
        for (int i = 0; a != null && i < a.length(); i++) {
            Task t = Task.fromJson(a.optJSONObject(i));
            info.tasks.add(t);
            // current is the first uncompleted task in list order: for done/times of 3/3, 1/5 and
            // 0/2 it is the second; it stays null when the list is empty or every task is
            // completed.
            if (info.current == null && !t.completed) info.current = t;
        }
        info.signCount = j.optInt("signCount");
        return info;
    }
}
