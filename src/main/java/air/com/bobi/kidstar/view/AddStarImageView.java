/*
 * Image view that shows the star state for a child, a behaviour name and a time. setDisplay
 * queries the database on a new thread and sends the result to handler. The handler runs on the
 * thread the view was created on, and there it sets the image, the tag and starType. getStarType
 * reflects the last result handled and is 0 until one arrives.
 */
package air.com.bobi.kidstar.view;

import air.com.bobi.kidstar.bean.AddStarBean;
import air.com.bobi.kidstar.db.DbManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bobi.kidstar.R;

public class AddStarImageView extends ImageView {

    /**
     * Codes the shown state: 0 no record, 1 add, 2 minus, 3 add locked, 4 minus locked.
     */
    private int starType = 0;

    public AddStarImageView(Context context) {
        super(context);
    }

    public AddStarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddStarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisplay(final String childId, final String beh_name , final String time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbManager dbManager = DbManager.getInstance();
                Message message = new Message();
                // The query result, possibly null, travels as the message object; what 0 is the
                // only code the handler acts on.
                message.obj = dbManager.queryAddStar(childId, beh_name, time);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The worker thread hands its result here instead of setting the image itself, because the
     * view may only be changed on its own thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                if (message.obj != null) {
                    // The bean is kept as the tag so other code can read the record behind the
                    // image.
                    setTag(message.obj);
                    AddStarBean tempBean = (AddStarBean) message.obj;
                    // A record whose islock or starType is neither 0 nor 1 leaves both the image
                    // and starType unchanged.
                    if (tempBean.islock == 0) {
                        if (tempBean.starType == 0) {
                            setImageDrawable(getResources().getDrawable(R.drawable.add_star));
                            starType = 1;
                        } else if (tempBean.starType == 1) {
                            setImageDrawable(getResources().getDrawable(R.drawable.minus_star));
                            starType = 2;
                        }
                    } else if (tempBean.islock == 1) {
                        if (tempBean.starType == 0) {
                            setImageResource(R.drawable.add_star_lock);
                            starType = 3;
                        } else if (tempBean.starType == 1) {
                            setImageResource(R.drawable.minus_star_lock);
                            starType = 4;
                        }
                    }
                } else {
                    // No record means a plain star and state 0.
                    setImageResource(R.drawable.star);
                    starType = 0;
                }
            }
            // Returning false lets the handler's own handleMessage run as well.
            return false;
        }
    });

    public int getStarType() {
        return starType;
    }
}
