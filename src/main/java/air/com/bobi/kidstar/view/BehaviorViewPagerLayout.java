/*
 * Shows behavior entries as a horizontally swiped grid of pages, with a row of dots below marking
 * the current page. Construction stacks a ViewPager and a dot row in a vertical layout, then
 * starts an AsyncTask. The task clears the views, loads the entries from DbManager off the UI
 * thread, and on the UI thread builds one 5-column GridView per page of PAGE_SIZE entries, a new
 * VpIconAdapter over those grids, and one dot per page. Page swipes update nowPage and the enabled
 * dot, and item clicks recolor names and call both listeners, so the host must set them before
 * items are tapped. Long-pressing a type-1 entry shows a delete dot that removes the entry,
 * broadcasts, and reloads; recycleMemoryCache ends the view's use.
 */
package air.com.bobi.kidstar.view;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.activity.BehaviourEdActivity;
import air.com.bobi.kidstar.adapter.VpIconAdapter;
import air.com.bobi.kidstar.adapter.VpIconItemAdapter;
import air.com.bobi.kidstar.bean.BehaviorDictionaryBean;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.ArrayList;
import java.util.List;

public class BehaviorViewPagerLayout extends LinearLayout {

	private ViewPager viewPager;
    private VpIconAdapter vpIconAdapter;
    /**
     * Dots keyed by page index, rebuilt on every load to match pageCount.
     */
    private SparseArray<ImageView> dotViews;
    /**
     * Maps a grid position to an index in behaviorDictionaryBeans as nowPage*PAGE_SIZE+position,
     * e.g. page 1, position 3 gives index 18.
     */
    private int nowPage = 0; //当前页
	/**
	 * Set in getBehaviorData on the background thread and read in onPostExecute to build the grids
	 * and dots.
	 */
	private int pageCount = 1;//总页数
    private LinearLayout dotsllayout = null;

    /**
     * With the 5 columns set in onPostExecute, 15 entries fill exactly three rows per page.
     */
    public static final int PAGE_SIZE = 15; //每页项数，最好能被列数5整除
    /**
     * One list shared by every page adapter: dictionary entries first, then the entries loaded
     * with type 1.
     */
    private List<BehaviorDictionaryBean> behaviorDictionaryBeans;//应用数据
    /**
     * The same SparseArray instance is handed to VpIconAdapter, so grids are keyed by page index
     * for both.
     */
    private SparseArray<GridView> gridViews;
    private MyOnItemClickListener myOnItemClickListener;
    private MyButtonVisibilityListener myButtonVisibilityListener;

    /**
     * Kept so the AsyncTask callbacks can create views and send broadcasts.
     */
    private Context context;

	/**
	 * Every constructor calls initLayout, so loading starts as soon as the view is created.
	 */
	public BehaviorViewPagerLayout(Context context) {
		super(context);
		this.context = context;
		initLayout(context);
	}

	public BehaviorViewPagerLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		initLayout(context);
	}

	public BehaviorViewPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(context);
	}


	private void initLayout(Context context){

        this.setOrientation(LinearLayout.VERTICAL);
        behaviorDictionaryBeans = new ArrayList<>();
        gridViews = new SparseArray<>();

        viewPager = new ViewPager(context);
        dotViews = new SparseArray<ImageView>();

        int width = getResources().getDisplayMetrics().widthPixels;
        // The pager gets the full screen width and half that as its height, e.g. 1080 px wide
        // gives 540 px tall.
        int height = (int) (width * 0.5);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(width, height);
        viewPager.setLayoutParams(llParams);
        // Starts over an empty gridViews; onPostExecute replaces this adapter once data is loaded.
        vpIconAdapter = new VpIconAdapter(context, gridViews);
        viewPager.setAdapter(vpIconAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        addView(viewPager);

        //原点指示器布局
        dotsllayout = new LinearLayout(context);
        dotsllayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsllayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dotsllayout.setLayoutParams(layoutParams);
        addView(dotsllayout);

        // Must come after dotsllayout exists, because the task's onPreExecute clears it.
        refreshUI();
	}

    /**
     * 滑动页面改变原点指示器状态
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Click handlers read nowPage, so it has to follow the page the user actually sees.
            nowPage = position;
            setDotViewCheck(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 原点指示器UI待选中状态
     */
    private void setDotViewCheck(int checkPosition){
        // Ignores positions with no dot, which happens while the dots have not been built yet.
        if(checkPosition<0||checkPosition>dotViews.size()-1)
            return;
        // Disables every dot first so that only the chosen one is left enabled.
        for (int i = 0; i < dotViews.size(); i++) {
            ImageView iView = dotViews.get(i);
            iView.setEnabled(false);
        }
        dotViews.get(checkPosition).setEnabled(true);
    }

	/**
	 * 更新视图
	 */
	private void refreshUI() {
        //异步task加载数据
        new LoadDataAsyncTask().execute();
	}

	/**
	 * 获取分页的行为数据
	 */
	private void getBehaviorData(){
        // Runs on the background thread from doInBackground.
        behaviorDictionaryBeans.clear();
        behaviorDictionaryBeans.addAll(DbManager.getInstance().queryBehaviorDictionary());
        // Uses an empty id when no child bean is set or its id is null.
        String childId= MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().childId;
        if(childId==null){
            childId="";
        }
        // The same child id is queried twice, with type 0 and with type 1.
        List<BehaviorDictionaryBean> systemBehavior = DbManager.getInstance().queryBehaviorAllByType(0,childId);
        List<BehaviorDictionaryBean> automaticallyDefinedBehavior = DbManager.getInstance().queryBehaviorAllByType(1,childId);

        // A dictionary entry whose name matches a type-0 row is marked saved and takes that row's
        // isUse; with several matches the last one wins, and entries with no match keep their
        // values.
        for (BehaviorDictionaryBean item:
                behaviorDictionaryBeans) {
            for (BehaviorDictionaryBean item2 :
                    systemBehavior) {
                if(item.behName.equals(item2.behName)){
                    item.isSave=true;
                    item.isUse=item2.isUse;
                }
            }

        }
        // The type-1 rows are appended after the dictionary, so they fill the last pages.
        behaviorDictionaryBeans.addAll(automaticallyDefinedBehavior);
        pageCount=1;
        // Round up so a partial last page still gets a page, e.g. 31 items with PAGE_SIZE 15 give
        // 2 full pages plus 1, so 3 pages. An empty list still gets one (empty) page and its dot.
        if(behaviorDictionaryBeans.size()%PAGE_SIZE==0){
            pageCount = Math.max(1, behaviorDictionaryBeans.size()/PAGE_SIZE);
        }else {
            pageCount = behaviorDictionaryBeans.size()/PAGE_SIZE +1;
        }
	}

    /**
     * Recolors every cell the pager currently holds: the clicked name blue, entries with isUse 1
     * red, the rest dark. It then reports the clicked entry's type and isUse to the button
     * listener.
     */
    private void modifyView(View parent, int position) {
        TextView tvName = (TextView) parent.findViewById(R.id.tvAppName);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) viewPager.getChildAt(i);
            // The pager holds only the pages near the current one, in no set order: each grid's
            // adapter knows its page.
            int page = ((VpIconItemAdapter) ((GridView) vg).getAdapter()).getPage();
            for (int j = 0; j < vg.getChildCount(); j++) {
                View v = vg.getChildAt(j);
                TextView textView = (TextView) v.findViewById(R.id.tvAppName);
                // Matching is by displayed text, so every cell showing the same name turns blue.
                if(tvName.getText().equals(textView.getText())){
                    textView.setTextColor(getResources().getColor(R.color.bluefont));
                }else if(behaviorDictionaryBeans.get(page*PAGE_SIZE+j).isUse==1){
                    textView.setTextColor(getResources().getColor(R.color.red));
                }else {
                    textView.setTextColor(getResources().getColor(R.color.black_dark));
                }
             }
        }
        // The clicked entry is found through nowPage, the page on screen.
        int isUse=behaviorDictionaryBeans.get(nowPage*PAGE_SIZE+position).isUse;
        int type=behaviorDictionaryBeans.get(nowPage*PAGE_SIZE+position).type;
        myButtonVisibilityListener.visibility(type,isUse);
    }

    /**
     *  异步加载数据task
     */
    private class LoadDataAsyncTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Emptying the list and the grids, then notifying, makes the pager drop the old pages
            // before reloading.
            behaviorDictionaryBeans.clear();
            gridViews.clear();
            dotViews.clear();
            vpIconAdapter.notifyDataSetChanged();
            dotsllayout.removeAllViews();
         }

        @Override
        protected String doInBackground(String... params) {

            // Fills behaviorDictionaryBeans and pageCount for onPostExecute.
            getBehaviorData();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            /**
             * 采用GridView实现，装载到ViewPager中
             */
            for (int i = 0; i < pageCount; i++) {
                final GridView appPage = new GridView(context);
                final VpIconItemAdapter adapter = new VpIconItemAdapter(context, behaviorDictionaryBeans, i);
                // When BehaviourEdActivity.action is 1, each page is told the name from
                // BehaviourEdActivity.behaviorBean, unless the screen has gone and dropped it.
                if(BehaviourEdActivity.action==BehaviourEdActivity.ACTION_EDT && BehaviourEdActivity.behaviorBean!=null){
                    adapter.setCurrentbeh(BehaviourEdActivity.behaviorBean.behName);
                }
                appPage.setGravity(Gravity.CENTER_HORIZONTAL);
                appPage.setAdapter(adapter);
                appPage.setVerticalSpacing(20);
                appPage.setNumColumns(5);
                appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position counts within this page, so it picks this grid's child cell and
                        // hides its delete dot.
                        ImageView iv_dot= (ImageView) appPage.getChildAt(position).findViewById(R.id.iv_dot);
                        iv_dot.setVisibility(View.GONE);
                        modifyView(view,position);
                        // Hands the host the list entry behind the tapped cell.
                        myOnItemClickListener.onItemClick(parent,view,behaviorDictionaryBeans.get(nowPage*PAGE_SIZE+position),id);
                    }
                });
                appPage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                       // Only type-1 entries get a delete dot; returning true consumes the long
                       // press either way, so no item click follows.
                       if(behaviorDictionaryBeans.get(nowPage*PAGE_SIZE+position).type==1){
                           // Hides any dot already shown on this page, so at most one is visible
                           // here.
                           for (int i = 0; i < appPage.getChildCount(); i++) {
                               ImageView iv_dot= (ImageView) appPage.getChildAt(i).findViewById(R.id.iv_dot);
                               iv_dot.setVisibility(View.GONE);
                           }
                           ImageView iv_dot= (ImageView) appPage.getChildAt(position).findViewById(R.id.iv_dot);
                           iv_dot.setVisibility(View.VISIBLE);
                           iv_dot.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   String childId=MyAppliction.getInstance().getChildBean()==null?"":MyAppliction.getInstance().getChildBean().childId;
                                   if(childId==null){
                                       childId="";
                                   }
                                   // Deletes by the current child id and the entry's name.
                                   boolean isDlt=   DbManager.getInstance().dltBehavior(childId,behaviorDictionaryBeans.get(nowPage*PAGE_SIZE+position).behName);
                                  if(isDlt){
                                      ToastUtil.showMsg("成功删除！！！");
                                      // 好行为页也要去掉它，同 DeleteBehaviorDialog
                                      context.sendBroadcast(new Intent("action_update_mainactivity_data"));
                                      // The reload builds a new adapter that opens on the first
                                      // page, so nowPage is reset to match.
                                      nowPage=0;
                                      refreshUI();
                                  }else {
                                      ToastUtil.showMsg("失败删除！！！");
                                  }
                               }
                           });
                       }
                        return true;
                    }
                });

                gridViews.append(i, appPage);
            }

            // Setting a new adapter makes the pager rebuild its pages from the refilled gridViews.
            vpIconAdapter = new VpIconAdapter(context, gridViews);
            viewPager.setAdapter(vpIconAdapter);
            vpIconAdapter.notifyDataSetChanged();

            //初始化原点指示器
            LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llayoutParams.leftMargin = 10;
            llayoutParams.rightMargin = 10;
            llayoutParams.bottomMargin = 10;

            // Clears any dots again so that repeated loads never stack rows of dots.
            dotsllayout.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                ImageView iview = new ImageView(context);
                iview.setBackgroundResource(R.drawable.dot);
                iview.setEnabled(false);
                iview.setTag(i);
                iview.setLayoutParams(llayoutParams);
                // Keyed and tagged by page index, so setDotViewCheck can reach each dot by page.
                dotViews.append(i, iview);
                dotsllayout.addView(iview);
            }
            //初始化第一页选中
            dotViews.get(0).setEnabled(true);

        }
    }

    /**
     * 设置
     */
    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    /**
     * 接口回调
     */
    public interface MyOnItemClickListener {
        /**
         * 当Item被点击时回调
         */
        void onItemClick(AdapterView<?> parent, View view, BehaviorDictionaryBean behaviorBean, long id);
    }

    /**
     * 接口回调
     */
    public interface MyButtonVisibilityListener {
        /**
         * 当Item被点击时回调
         */
        void visibility(int type,int isUse);
    }

    /**
     * 设置
     */
    public void setMyButtonVisibilityListener(MyButtonVisibilityListener myButtonVisibilityListener) {
        this.myButtonVisibilityListener = myButtonVisibilityListener;
    }

    /**
     * 主动释放内存缓存
     */
    public void recycleMemoryCache(){
        // Frees each page adapter's image cache, then drops every reference. Afterwards the fields
        // are null, so the view can't be reloaded or clicked.
        for (int i=0;i<gridViews.size();i++){
            GridView appPage = gridViews.get(gridViews.keyAt(i));
            ((VpIconItemAdapter)appPage.getAdapter()).recycleImageCache();
        }
        gridViews.clear();
        // Notifies while the adapter is still referenced, so the pager drops its pages before the
        // adapter is released.
        vpIconAdapter.notifyDataSetChanged();
        vpIconAdapter = null;
        gridViews = null;
        dotViews.clear();
        dotViews = null;
        behaviorDictionaryBeans.clear();
        behaviorDictionaryBeans = null;
        myOnItemClickListener = null;
        myButtonVisibilityListener = null;
        viewPager = null;
    }
}
