/*
 * Supplies empty hooks that subclasses override to set up the title bar and layout, handle the
 * title's left button, free memory and reload data.
 */
package air.com.bobi.kidstar.activity;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {
	/**
	 * 标题左部的点击事件
	 * @param view
	 */
	public void onTitleLeft(View view){}
	
	/**
	 * 初始化标题布局
	 */
	public void initTitleLayout(){}
	
	/**
	 * 初始化布局
	 */
	public void initLayout(){}
	
	/**
	 * 回收内存  子类需重写
	 */
	public void recycleMemoryCache(){}
	
	/**
	 * 刷新数据
	 */
	public void refreshData(){}
	
	
	

}
