// Stand-in for the feedback SDK's photo activity UMengFeedbackPhotoActivity (phone.com.belvilio.fb), written from its caller
// (FbFragment.sendPhotoToDev, which starts it with the extra KEY_UMENG_GET_PHOTO = 1): it lets the user pick a photo, shows it
// and hands it to the open feedback screen (FbFragment.getPhotoFromAlbum), which sends it as an image reply.
package phone.com.belvilio.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

public class UMengFeedbackPhotoActivity extends Activity {

	private static final String KEY_UMENG_GET_PHOTO = "KEY_UMENG_GET_PHOTO";
	private static final int REQUEST_PICK_PHOTO = 1;

	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = new ImageView(this);
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photo.setBackgroundColor(Color.BLACK);
		setContentView(photo);

		// 重建时选图界面已经打开过，不再重复打开
		if (savedInstanceState == null && getIntent().getIntExtra(KEY_UMENG_GET_PHOTO, 0) == 1) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_PHOTO);
		}
	}

	/**
	 * 选中的图片显示出来并交给反馈界面发送；取消选图时直接关闭
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_PHOTO) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				photo.setImageURI(data.getData());
				FbFragment fbFragment = FbFragment.getInstance();
				if (fbFragment != null) {
					fbFragment.getPhotoFromAlbum(data);
				}
			}
			finish();
		}
	}
}
