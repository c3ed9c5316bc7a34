/*
 * Shows a prompt panel whose image area keeps the aspect ratio of a reference drawable, scaled to
 * about 95% of the screen width less 40 pixels. The drawable's pixel size is read once and cached
 * in shared preferences, so later instances skip decoding. showAnimation unrolls the line view
 * from the top and then fades in the images; closeAnimation fades the images out, collapses the
 * line and then hides the whole layout. recycleMemoryCache frees the bitmaps and drops every view
 * and animation reference, so the other methods cannot be used after it.
 */
package air.com.bobi.kidstar.view;

import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bobi.kidstar.R;

public class RuhepeiyangTishiLayout extends FrameLayout {
	
	private AddBehaviourTishiLayout2 abtLayout;
    private TextView tv_line;
    
    private ScaleAnimation showAnimation1;
    private AlphaAnimation showAnimation2;
    
    private ScaleAnimation closeAnimation2;
    private AlphaAnimation closeAnimation1;
    
    /**
     * Placeholder values; initRuhepeiyangLayout replaces both from the screen width during
     * construction.
     */
    private int layoutHeight = 868;
    private int layoutWidth = 720;
	
	public RuhepeiyangTishiLayout(Context context) {
		super(context);
		initLayout(context);
	}
	
	public RuhepeiyangTishiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public RuhepeiyangTishiLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }
    
    /**
     * Inflating with this as root attaches the children, so findViewById works on them immediately
     * after.
     */
    private void initLayout(Context context) {
    	LayoutInflater.from(context).inflate(R.layout.behaviour_edit_ruhepeiyang_tishi_layout, this);
    	abtLayout = (AddBehaviourTishiLayout2)findViewById(R.id.behaviour_tishi_images);
    	tv_line = (TextView)findViewById(R.id.tv_ruhepeiyang_line1);
    	
        initRuhepeiyangLayout();
        
        setBackgroundResource(R.drawable.prompt_pagesbg2);
        
    }
    
    /**
     * A cached width of 0 means nothing is stored yet, so the drawable is decoded once just to
     * read its size and then saved. Example: on a 720 px wide screen, (720-40)*0.95 gives 646; an
     * image of 1080×1300 gives scale 1080/646≈1.672 and height 1300/1.672≈777.
     */
    private void initRuhepeiyangLayout() {
        int imageWidth = SharedPreferencesUtil.getInt("ruhepeiyang_image_width", 0);
        int imageHeight = SharedPreferencesUtil.getInt("ruhepeiyang_image_height", 0);
        if(imageWidth == 0 ) {
            Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.ruhepeiyang1);
            imageWidth = btm.getWidth();
            imageHeight = btm.getHeight();
            if(btm != null) {
                btm.recycle();
            }
            SharedPreferencesUtil.putInt("ruhepeiyang_image_width", imageWidth);
            SharedPreferencesUtil.putInt("ruhepeiyang_image_height", imageHeight);
        }
        
        
        layoutWidth = new Float((getResources().getDisplayMetrics().widthPixels - 40) * 0.95f).intValue();
        float scale = 1f * imageWidth / (1f * layoutWidth);
        layoutHeight = new Float(1 * imageHeight / scale).intValue();
        
        // RelativeLayout params with BELOW and CENTER_HORIZONTAL rules only work when abtLayout
        // sits inside a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rLayoutParams.addRule(RelativeLayout.BELOW, R.id.addbehaviour_close_layout);
        abtLayout.setLayoutParams(rLayoutParams);
    }
    
    public void showImageView(int position) {
		abtLayout.showImageView(position);
	}
    
    /**
     * Both show animations are built on first use and reused; every call resets to the first image
     * and runs the line animation, and the images appear only when it ends.
     */
    public void showAnimation() {
    	
    	if(showAnimation2 == null) {
    		showAnimation2 = new AlphaAnimation(0.0f, 1.0f);
    		showAnimation2.setDuration(150);
    		
    		
    		//top 动画
    		showAnimation1 = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
    		showAnimation1.setDuration(150);
    		showAnimation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Second stage: once the line has scaled in (150 ms), the images become
					// visible on the first one and fade in over another 150 ms.
					abtLayout.showImageView(0);
					abtLayout.setVisibility(VISIBLE);
					abtLayout.startAnimation(showAnimation2);
				}
			});
    	}
    	abtLayout.showImageView(0);
    	setVisibility(View.VISIBLE);
    	// Hidden here so the images do not show before the line animation finishes.
    	abtLayout.setVisibility(View.GONE);
    	tv_line.setVisibility(View.VISIBLE);
    	tv_line.startAnimation(showAnimation1);
    	
    }
    
    /**
     * The stages run images, then line, then the whole layout: the images fade out over 150 ms,
     * the line collapses upward over 150 ms, and only then is this layout set to GONE.
     */
    public void closeAnimation() {
    	//bottom 动画
    	if(closeAnimation2 == null) {
    		closeAnimation2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
    		closeAnimation2.setDuration(150);
    		closeAnimation2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Resets to the first image so the next showing starts from the beginning.
					abtLayout.showImageView(0);
					RuhepeiyangTishiLayout.this.setVisibility(View.GONE);
				}
			});
    		
    		closeAnimation1 = new AlphaAnimation(1.0f, 0.0f);
    		closeAnimation1.setDuration(150);
    		closeAnimation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					abtLayout.setVisibility(View.GONE);
					tv_line.startAnimation(closeAnimation2);
				}
			});
    	}
    	abtLayout.startAnimation(closeAnimation1);
    	
    }
    
    /**
     * Every field is nulled at the end, so showAnimation, closeAnimation or showImageView after
     * this call would fail; it must come last.
     */
    public void recycleMemoryCache() {
        abtLayout.recycleMemoryCache();
    	
    	// The background is expected to be a BitmapDrawable; the cast fails for any other drawable
    	// type.
    	Bitmap bitmap = ((BitmapDrawable)getBackground()).getBitmap();
		getBackground().setCallback(null);
		// The drawable is detached from the view before its bitmap is recycled, so the view never
		// draws a recycled bitmap.
		setBackgroundResource(0);
		if(bitmap != null && !bitmap.isRecycled()) {
		    bitmap.recycle();
		}
		
		// The close icon's background is freed the same way: detach the callback, clear the
		// resource, then recycle if still live.
		bitmap = ((BitmapDrawable)findViewById(R.id.addbehaviour_iview_close).getBackground()).getBitmap();
		findViewById(R.id.addbehaviour_iview_close).getBackground().setCallback(null);
		findViewById(R.id.addbehaviour_iview_close).setBackgroundResource(0);
		if(bitmap != null && !bitmap.isRecycled()) {
		    bitmap.recycle();
		}
		
		abtLayout = null;
        tv_line = null;
    	showAnimation1 = null;
    	showAnimation2 = null;
    	closeAnimation1 = null;
    	closeAnimation2 = null;
    }
}
