/*
 * Plays one of four bundled sound effects, chosen by an int constant, by creating a new
 * MediaPlayer on each call and releasing that player once its playback finishes.
 */
package air.com.bobi.kidstar.tools;

import air.com.bobi.kidstar.MyAppliction;

import android.media.MediaPlayer;

import com.bobi.kidstar.R;

/*
 * 音频播放
 */

public class SoundUtils {
	public static final int ADD_STAR=1;
	public static final int CUP=2;
	public static final int REMOVE_STAR=3;
	public static final int SUCCEED=4;
	/**
	 * Points to the player created by the most recent play call; an earlier player that is still
	 * playing is no longer referenced here.
	 */
	private MediaPlayer mp;
	/***
     * 声音播放
     * */
	public void play(int sound){
		switch (sound) {
		case ADD_STAR:
			mp=MediaPlayer.create(MyAppliction.getMyApplictionContext(), R.raw.addstar);
			break;
		case CUP:
			mp=MediaPlayer.create(MyAppliction.getMyApplictionContext(), R.raw.cup);
			break;
		case REMOVE_STAR:
			mp=MediaPlayer.create(MyAppliction.getMyApplictionContext(), R.raw.removestar);
			break;
		case SUCCEED:
			mp=MediaPlayer.create(MyAppliction.getMyApplictionContext(), R.raw.succeed);
			break;
		default:
			break;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer _mp) {
				// 只释放播放完的那个播放器，不影响之后新建的播放器
				_mp.release();
				if (mp == _mp) {
					mp=null;
				}
			}
		});
		mp.start();
	}
}
