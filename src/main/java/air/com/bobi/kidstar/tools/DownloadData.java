/*
 * Downloads either a parent's data or one child's data from the server on a background thread and
 * rewrites the local database with it. doInBackground posts mod/act form parameters to the URL
 * given to execute and reads a JSON reply. On status "1" it fetches four further files named by
 * the reply's data array, in the order behavior, add-star, reward and child. It parses each file
 * as comma-separated GB2312 text with the matching analysis method, then deletes the affected
 * local rows and inserts the parsed beans. When the task ends, successful or not, onPostExecute
 * calls the StopListener, so setStopListener must be called before the task completes.
 */
package air.com.bobi.kidstar.tools;

import air.com.bobi.kidstar.bean.AddStarBean;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.controller.dao.RelationDao;
import air.com.bobi.kidstar.db.DbManager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadData extends AsyncTask<String, Integer, Void> {

    DbManager dbManager;
    Context context;
    /**
     * A parent id in DOWNLOAD mode, sent as pid; a child id in DOWNLOAD_CHILDID mode, sent as
     * childId and used to scope each table's deletion. The fallback branch always treats it as a
     * parent id.
     */
    String Id;
    String TAG = "Download";
    DownloadAction downloadAction;
    /**
     * Dereferenced without a check in onPostExecute, so it must be set before the background work
     * returns.
     */
    public StopListener listener;

    /**
     * DOWNLOAD clears local data once through dltTable before inserting; DOWNLOAD_CHILDID instead
     * deletes only the rows tied to Id, table by table.
     */
    public enum DownloadAction {

        DOWNLOAD, DOWNLOAD_CHILDID
    }

    public DownloadData(Context context, String Id, DownloadAction downloadAction) {
        this.context = context;
        this.Id = Id;
        this.downloadAction = downloadAction;
        dbManager = DbManager.getInstance();
    }

    /**
     * Only path[0] is read, as the endpoint to post to. IO and JSON failures are printed and
     * swallowed, so the method always returns null and onPostExecute still runs.
     */
    @Override
    protected Void doInBackground(String... path) {
        try {
            URL url = new URL(path[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 新建连接实例
            conn.setRequestMethod("POST");// 设置请求方式，默认为GET
            conn.setConnectTimeout(10 * 1000);// 设置连接超时，单位毫秒
            conn.setReadTimeout(5 * 1000);// 设置读取数据超时，单位毫秒
            conn.setDoOutput(true);// 是否打开输出流 true|false
            // 设置POST方式请求数据
            StringBuffer sbparams = new StringBuffer();
            // The body is plain key=value pairs joined by &. For example, DOWNLOAD with Id p1
            // sends mod=index&act=download&pid=p1.
            if (downloadAction == DownloadAction.DOWNLOAD_CHILDID) {
                sbparams.append("mod").append("=").append("index").append("&")
                        .append("act").append("=").append("download_childId")
                        .append("&").append("childId").append("=").append(Id);
            } else if (downloadAction == DownloadAction.DOWNLOAD) {
                sbparams.append("mod").append("=").append("index").append("&")
                        .append("act").append("=").append("download")
                        .append("&").append("pid").append("=").append(Id);
            }
            // getBytes with no argument encodes with the platform default charset.
            byte[] bytes = sbparams.toString().getBytes();
            conn.getOutputStream().write(bytes);// 输入参数
            conn.getOutputStream().flush();
            // The request body is written and closed before getInputStream, which sends the
            // request and waits for the reply.
            conn.getOutputStream().close();
            InputStream inStream = conn.getInputStream();
            // The whole reply is buffered before parsing. A non-JSON reply throws JSONException
            // here, and the task ends without touching the database.
            JSONObject jsonObject = new JSONObject(inputStream2String(inStream));
            inStream.close();
            String status = jsonObject.get("status").toString();
            String desc = jsonObject.get("desc").toString();
            // Status "1" means data holds four relative paths, each appended to the fixed base:
            // index 0 behavior, 1 add-star, 2 reward, 3 child. Fewer than four entries throws
            // JSONException, and nothing is written.
            if (status.equals("1")) {
                List<BehaviorBean> behaviorBeans = null;
                List<AddStarBean> addStarBeans = null;
                List<RewardBean> rewardBeans = null;
                List<ChildBean> childBeans = null;
                JSONArray data = jsonObject.getJSONArray("data");
                // All four streams are opened before any is parsed. If any one fails to open, the
                // IOException skips every delete and insert below, so the old local data stays.
                InputStream behaviorInputStream = getInputStream("http://service.example/interface" + data.getString(0));
                InputStream addstarInputStream = getInputStream("http://service.example/interface" + data.getString(1));
                InputStream rewardInputStream = getInputStream("http://service.example/interface" + data.getString(2));
                InputStream childrenInputStream = getInputStream("http://service.example/interface" + data.getString(3));
                behaviorBeans = analysisBehavior(behaviorInputStream);
                addStarBeans = analysisAddstar(addstarInputStream);
                rewardBeans = analysisReward(rewardInputStream);
                childBeans = analysisChild(childrenInputStream);
                behaviorInputStream.close();
                addstarInputStream.close();
                rewardInputStream.close();
                childrenInputStream.close();

                // Deletes start only after all four files are parsed. In DOWNLOAD mode dltTable
                // runs once before any insert. In DOWNLOAD_CHILDID mode each table is cleared for
                // Id just before its own inserts.
                if (downloadAction == DownloadAction.DOWNLOAD) {
                    dbManager.dltTable();
                }
                if (downloadAction == DownloadAction.DOWNLOAD_CHILDID) {
                    dbManager.dltBehavior(Id);
                }
                for (int i = 0; i < behaviorBeans.size(); i++) {

                    dbManager.insertBehavior(behaviorBeans.get(i));
                }
                if (downloadAction == DownloadAction.DOWNLOAD_CHILDID) {
                    dbManager.dltAddstar(Id);
                }
                for (AddStarBean addStarBean : addStarBeans) {

                    dbManager.insertAddStar(addStarBean);
                }
                if (downloadAction == DownloadAction.DOWNLOAD_CHILDID) {
                    dbManager.dltReward(Id);
                }
                for (RewardBean rewardBean : rewardBeans) {
                    dbManager.insertReward(rewardBean);
                }
                if (downloadAction == DownloadAction.DOWNLOAD_CHILDID) {
                    dbManager.dltChildren(Id);
                }
                for (ChildBean childBean : childBeans) {

                    dbManager.insertChild(childBean);
                }
            } else if (desc.equals("该父母没有孩子资料")) {
                // Reached when status is not "1" and desc equals this exact text. A default child
                // with id Id + "_1" is created, so parent p1 gets child p1_1. It is linked through
                // RelationDao and through dbManager.insertRelation, then inserted locally. Any
                // other failed status changes nothing.
                ChildBean bean = new ChildBean();
                bean.childId = Id + "_1";
                bean.childNickname = "Baby";
                bean.birthday = "2010-5-6";
                new RelationDao().addRelation(bean.childId, Id);
                dbManager.insertRelation(bean.childId, Id);
                dbManager.insertChild(bean);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground, whatever its outcome.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        listener.onResult();
        super.onPostExecute(aVoid);
    }

    public void setStopListener(StopListener listener) {
        this.listener = listener;
    }

    public interface StopListener {
        void onResult();
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns -1, then decodes it with
     * the platform default charset. The caller closes the stream.
     */
    public String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * Opens a connection with the default GET method and returns only its stream. The caller ends
     * the transfer by closing that stream.
     */
    private InputStream getInputStream(String urlpath) throws IOException {
        InputStream in = null;
        URL url = new URL(urlpath);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setDoInput(true);
        urlConn.connect();
        in = urlConn.getInputStream();    //得到输入流
        return in;
    }

    /**
     * Each line is split on commas with no quote handling, and column 0 is never used. Lines with
     * fewer than 13 fields are ignored. Column 4 must read yyyy-mm-dd hh:mm:ss once its quotes are
     * stripped, and is reformatted through Tools.getDate. A header row of 13 names fails
     * Timestamp.valueOf, so it is dropped by the catch.
     */
    public List<ChildBean> analysisChild(InputStream in) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(in, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(isr);
        List<ChildBean> childBeans = new ArrayList<ChildBean>();
        try {
            String str = null;
            while ((str = buffer.readLine()) != null) {
                String[] s = str.split(",");
                if (s.length < 13) {
                    continue;
                }
                try {
                    Timestamp timestamp = Timestamp.valueOf(s[4].replace("\"", ""));
                    ChildBean childBean = new ChildBean(s[1], s[2], s[3], Tools.getDate(timestamp.getTime()), s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12]);
                    childBeans.add(childBean);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return childBeans;
    }

    /**
     * Needs at least 8 fields. Columns 3 and 4 are parsed as ints and column 5 as a quoted
     * timestamp. NumberFormatException is an IllegalArgumentException, so a bad number also drops
     * only that line.
     */
    public List<AddStarBean> analysisAddstar(InputStream in) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(in, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(isr);
        List<AddStarBean> addStarBeans = new ArrayList<AddStarBean>();
        try {
            String str = null;
            while ((str = buffer.readLine()) != null) {
                String[] s = str.split(",");
                if (s.length < 8) {
                    continue;
                }
                try {
                    Timestamp timestamp = Timestamp.valueOf(s[5].replace("\"", ""));
                    AddStarBean addStarBean = new AddStarBean(s[1], s[2], Integer.parseInt(s[3]), Integer.parseInt(s[4]), Tools.getDate(timestamp.getTime()), s[6], s[7]);
                    addStarBeans.add(addStarBean);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addStarBeans;
    }

    /**
     * Every raw line is logged before the length check. A line needs at least 14 fields, and
     * columns 3, 6, 7 and 9 must parse as ints, or the catch drops the line.
     */
    public List<BehaviorBean> analysisBehavior(InputStream in) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(in, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(isr);
        List<BehaviorBean> behaviorBeans = new ArrayList<BehaviorBean>();
        try {
            String str = null;
            while ((str = buffer.readLine()) != null) {
                String[] s = str.split(",");
                Log.i(TAG, str);
                if (s.length < 14) {
                    continue;
                }
                try {
                    BehaviorBean behaviorBean = new BehaviorBean(s[1], s[2], Integer.parseInt(s[3]), s[4], s[5], Integer.parseInt(s[6]), Integer.parseInt(s[7]), s[8], Integer.parseInt(s[9]), s[10], s[11], s[12], s[13]);
                    behaviorBeans.add(behaviorBean);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return behaviorBeans;
    }

    /**
     * All ten columns used are kept as strings, so the field count of at least 11 is the only
     * filter on a line.
     */
    public List<RewardBean> analysisReward(InputStream in) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(in, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(isr);
        List<RewardBean> rewardBeans = new ArrayList<RewardBean>();
        try {
            String str = null;
            while ((str = buffer.readLine()) != null) {
                String[] s = str.split(",");
                if (s.length < 11) {
                    continue;
                }
                Log.i(TAG, "==========================================" + s[6]);
                RewardBean rewardBean = new RewardBean(s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10]);
                rewardBeans.add(rewardBean);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rewardBeans;
    }

}
