/*
 * Wraps the server calls for users, parent-child relations and child-data upload. Six methods each
 * queue a Volley POST to the one fixed url on the application's request queue, sending mod/act
 * form parameters built in getParams. upload sends a list of children one at a time:
 * uploadPosition is the shared cursor, each UploadFile result advances it and starts the next
 * child, and after the last child it is reset to 0 and the StopListener is called. When a child's
 * upload is answered with a particular desc, that child's data is downloaded again through
 * DownloadData before the run moves on.
 */
package air.com.bobi.kidstar.tools;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.db.DbManager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
    Context context;
    DbManager dbManager;
    String TAG = "NetUtils";
    public StopListener listener;
    String url = "http://service.example/interface/";
    InputStream behaviorInputStream;
    InputStream addstarInputStream;
    InputStream rewardInputStream;
    InputStream childrenInputStream;
    /**
     * Index into the list passed to upload of the child now being sent. All upload callbacks share
     * it, so only one upload run can be in progress per instance.
     */
    private int uploadPosition;

    public NetUtils(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
        uploadPosition = 0;
    }

    /**
     * sex, type and syncflag are turned into strings by appending a space, so a sex of 1 is sent
     * as "1 ". Errors are only logged, and replies go to the caller's listener.
     */
    public void AddAndUpdateUser(final UserBean userBean, Response.Listener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "修改111用户返回：" + error.toString());
                    }
                }) {
            // Volley calls getParams when it builds the body on its own thread, so userBean's
            // fields are read then, not when AddAndUpdateUser is called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "appuser");
                params.put("act", "addUser");
                params.put("userid",userBean.userid);
                params.put("nickname",userBean.nickname);
                params.put("head",userBean.head);
                params.put("sex",userBean.sex + " ");
                params.put("type",userBean.type + " ");
                params.put("time",userBean.time);
                params.put("isValid",userBean.is_valid);
                params.put("syncflag",userBean.syncflag + " ");
                Log.i(TAG, "进来了2");
                return params;
            }
        };
        Log.i(TAG, "进来了1");
        MyAppliction.getInstance().getRequestQueue(context).add(stringRequest);
    }

    /**
     * action picks the operation under mod appuser. The error listener is empty, so on failure the
     * caller hears nothing.
     */
    public void getAndDltuser(final String action, final String userid, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "appuser");
                params.put("act", action);
                params.put("userid",userid);
                return params;
            }
        };

        MyAppliction.getInstance().getRequestQueue(context).add(stringRequest);
    }

    /**
     * Does not take a listener: it always sends isValid and syncflag as "1" and only logs the
     * reply.
     */
    public void addRelation(final String childId, final String pid) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "加关系返回：" + s.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "relation");
                params.put("act", "addRelation");
                params.put("childId", childId);
                params.put("pid", pid);
                params.put("isValid", "1");
                params.put("syncflag", "1");
                return params;
            }
        };

        MyAppliction.getInstance().getRequestQueue(context).add(stringRequest);
    }

    /**
     * Sends the caller's action under mod relation for the parent pid. Failures are ignored.
     */
    public void getRelation(final String action, final String pid, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "relation");
                params.put("act", action);
                params.put("pid", pid);
                return params;
            }
        };

        MyAppliction.getInstance().getRequestQueue(context).add(stringRequest);
    }

    /**
     * Asks the server to remove the childId–pid link. Nothing local is deleted here.
     */
    public void dltRelation(final String childId, final String pid, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "relation");
                params.put("act", "relationDel");
                params.put("childId", childId);
                params.put("pid", pid);
                return params;
            }
        };

        MyAppliction.getInstance().getRequestQueue(context).add(stringRequest);
    }

    /**
     * On status "1" the local relation table is cleared and refilled from data, where each entry
     * supplies childid and pid. Any other status leaves local relations as they were. A JSON error
     * part-way through leaves the table holding only the rows inserted before it.
     */
    public void getRelationAll(final String pid) {
        Log.i(TAG, "进了关系");
        StringRequest StringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String stats = jsonObject.getString("status");
                            Log.i(TAG, s);
                            Log.i(TAG, "stats:" + stats);
                            if (stats.equals("1")) {
                                dbManager.dltRelation();
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject dataJsonObject = array.getJSONObject(i);
                                    Log.i(TAG, "加入关系" + dataJsonObject.getString("childid") + "=======1=======" + dataJsonObject.getString("pid"));
                                    dbManager.insertRelation(dataJsonObject.getString("childid"), dataJsonObject.getString("pid"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, error.getMessage() + "关系错了");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mod", "relation");
                params.put("act", "getRelationall");
                params.put("pid", pid);
                return params;
            }
        };
        Log.i(TAG, "出关系");
        MyAppliction.getInstance().getRequestQueue(context).add(StringRequest);
    }

    /**
     * Requires a non-empty list and a cursor inside it; an empty list fails at get. The current
     * child's syncversion and childId go to UploadFile. A relation between that child and the
     * current user's userid is posted separately, without waiting for it.
     */
    public void upload(final List<ChildBean> childBeans) {
        Map<String, String> textParams = new HashMap<String, String>();
        textParams.put("mod", "index");
        textParams.put("act", "upload");
        textParams.put("version", childBeans.get(uploadPosition).syncversion);
        textParams.put("childId", childBeans.get(uploadPosition).childId);
        Log.i(TAG, "child" + childBeans.get(uploadPosition).childId);
        UploadFile uploadFile = new UploadFile(textParams, context, childBeans.get(uploadPosition).childId);
        addRelation(childBeans.get(uploadPosition).childId, MyAppliction.getInstance().getUserBean(context).userid);
        uploadFile.setResultListener(new UploadFile.ResultListener() {
            @Override
            public void onResult(String s) {
                Log.i(TAG, "====result:" + s);
                // A null result neither advances the cursor nor calls the StopListener.
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.getString("status");
                        String desc = jsonObject.getString("desc");
                        Log.i(TAG, "desc:" + desc);
                        if (status.equals("1")) {
                            // On success the version that was sent is stored locally as an int.
                            // For example, syncversion "3" becomes updateSyncversion(id, 3).
                            dbManager.updateSyncversion(childBeans.get(uploadPosition).childId, Integer.parseInt(childBeans.get(uploadPosition).syncversion));
                            uploadPosition++;
                            // With two children, position 0 succeeds and becomes 1, and 1 <= 1
                            // uploads child 1. After that it becomes 2, 2 > 1 resets it to 0, and
                            // the run's listener fires.
                            if (uploadPosition <= childBeans.size() - 1) {
                                upload(childBeans);
                            } else {
                                uploadPosition = 0;
                                listener.onResult();
                            }
                        } else if (desc.equals("版本不正确")) {
                            // On this exact desc the child's server data is fetched in
                            // DOWNLOAD_CHILDID mode against the same url. The cursor advances only
                            // in that download's completion callback, while getRelationAll
                            // refreshes relations at the same time.
                            DownloadData downloadData = new DownloadData(context, childBeans.get(uploadPosition).childId, DownloadData.DownloadAction.DOWNLOAD_CHILDID);
                            downloadData.setStopListener(new DownloadData.StopListener() {
                                @Override
                                public void onResult() {
                                    uploadPosition++;
                                    if (uploadPosition <= childBeans.size() - 1) {
                                        upload(childBeans);
                                    } else {
                                        uploadPosition = 0;
                                        listener.onResult();
                                    }
                                }
                            });
                            downloadData.execute(url);
                            getRelationAll(MyAppliction.getInstance().getUserBean(context).userid);
                        } else {
                            // Any other status skips the child without updating its stored
                            // version.
                            uploadPosition++;
                            if (uploadPosition <= childBeans.size() - 1) {
                                upload(childBeans);
                            } else {
                                uploadPosition = 0;
                                listener.onResult();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON also skips the child, advancing the
                        // cursor before the trace is printed.
                        uploadPosition++;
                        if (uploadPosition <= childBeans.size() - 1) {
                            upload(childBeans);
                        } else {
                            uploadPosition = 0;
                            listener.onResult();
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
        // Transport failures reported by UploadFile likewise move on to the next child, or end the
        // run after the last one.
        uploadFile.setErrResultListener(new UploadFile.ErrResultListener() {
            @Override
            public void onResult(String s) {
                uploadPosition++;
                if (uploadPosition <= childBeans.size() - 1) {
                    upload(childBeans);
                } else {
                    uploadPosition = 0;
                    listener.onResult();
                }
            }
        });
        uploadFile.execute(url);
    }

    /**
     * Must be set before upload reaches its last child, because each branch that ends the run
     * calls listener.onResult without a null check.
     */
    public void setStopListener(StopListener listener) {
        this.listener = listener;
    }

    public interface StopListener {
        void onResult();
    }
}
