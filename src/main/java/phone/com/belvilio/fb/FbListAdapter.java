/*
 * Turns the replies of a feedback Conversation into chat rows for the pull-to-refresh list.
 * getCount, getItem and getView read conversation.getReplyList() on each call, so FbFragment needs
 * only notifyDataSetChanged after the conversation changes. getView picks a left row for developer
 * replies and a right row for the user's own, then fills the time and either text or an image by
 * content_type. The user's avatar loads asynchronously and is matched back by a tag searched in
 * viewGroup, the list view passed in at construction.
 */
package phone.com.belvilio.fb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.fb.image.a;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;
import com.quaberio.quaberio.R;

import java.text.SimpleDateFormat;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.util.DateUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.TriangleView;

public class FbListAdapter extends BaseAdapter {

	public interface CallBack {
	}

	Context context;
	LayoutInflater inflater;
	CallBack callback;
	private Handler handler;
	SimpleDateFormat dateformat;
	private MyAsyncImageLoader asyncImageLoader;
	DisplayMetrics metric;
	private int width;
	private User user;
	private Conversation conversation;
	private ViewGroup viewGroup;

	/**
	 * Returns early on a null context, leaving every field null. The context must be an Activity,
	 * because the screen width is read from its window manager. The User is read once here, so
	 * later changes to it show only in a new adapter.
	 */
	public FbListAdapter(Context context, Conversation conversation,
			CallBack callback, Handler handler, ViewGroup viewGroup) {
		if (context == null) {
			return;
		}
		this.context = context;
		this.conversation = conversation;
		this.viewGroup = viewGroup;
		inflater = LayoutInflater.from(context);
		this.callback = callback;
		asyncImageLoader = new MyAsyncImageLoader();
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		width = metric.widthPixels;
		user = User.getUser(context);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null reply list counts as zero rows.
		if (conversation.getReplyList() == null) {
			return 0;
		}
		return conversation.getReplyList().size();
	}

	@Override
	public Object getItem(int position) {
		if (conversation.getReplyList() == null) {
			return null;
		}
		return conversation.getReplyList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when the reply list is null; otherwise position indexes that list directly.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		Reply mReply;

		if (conversation.getReplyList() == null) {
			return null;
		}

		// A type is matched with contains, so any type string including dev_reply gets the left
		// developer layout.
		mReply = conversation.getReplyList().get(position);

		// Developer replies use the left-aligned layout, user replies the right one
		if (mReply.type.contains("dev_reply")) {

			// Each side caches its holder under its own tag key. A recycled view from the other
			// side lacks this tag, so it is replaced by a fresh inflation rather than reused with
			// the wrong layout.
			if (convertView == null
					|| convertView
							.getTag(R.id.tag_comment_and_repost_item_left) == null) {
				holder = new HolderView();
				convertView = inflater.inflate(
						R.layout.comment_repost_list_item_left, null);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.container);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.username = (MyTextView) convertView
						.findViewById(R.id.username);
				holder.content = (MyTextView) convertView
						.findViewById(R.id.content);
				holder.triangle = (TriangleView) convertView
						.findViewById(R.id.triangle);
				holder.time = (MyTextView) convertView.findViewById(R.id.time);
				holder.img_rl = convertView.findViewById(R.id.img_rl);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.triangle.drawGray(true);
				LayoutUtils.doResize(context, holder.container);
				convertView
						.setTag(R.id.tag_comment_and_repost_item_left, holder);
			} else {
				holder = (HolderView) convertView
						.getTag(R.id.tag_comment_and_repost_item_left);
			}
			holder.avatar.setBackgroundResource(R.drawable.my_user_icon_logined_def);
			holder.username.setText(R.string.fb_newmsg_dev_username);
		} else {
			if (convertView == null
					|| convertView
							.getTag(R.id.tag_comment_and_repost_item_right) == null) {
				holder = new HolderView();
				convertView = inflater.inflate(
						R.layout.comment_repost_list_item_right, null);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.container);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.username = (MyTextView) convertView
						.findViewById(R.id.username);
				holder.content = (MyTextView) convertView
						.findViewById(R.id.content);
				holder.triangle = (TriangleView) convertView
						.findViewById(R.id.triangle);
				holder.time = (MyTextView) convertView.findViewById(R.id.time);
				holder.img_rl = convertView.findViewById(R.id.img_rl);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.triangle.drawRed(false);
				LayoutUtils.doResize(context, holder.container);
				convertView.setTag(R.id.tag_comment_and_repost_item_right,
						holder);
			} else {
				holder = (HolderView) convertView
						.getTag(R.id.tag_comment_and_repost_item_right);
			}
			// Avatar and name are reset before binding because a recycled row keeps its previous
			// values. With no stored user they stay at the default icon and an empty name.
			holder.avatar.setBackgroundResource(R.drawable.my_user_icon_def);
			holder.username.setText("");
			if (user != null) {
				holder.username.setText(user.nick_name);
				showUserPicImage(holder.avatar, user.url, position);
			}
		}
		holder.time.setText(DateUtils.getFeedbackDate(mReply.created_at));
		// content_type must be non-null. Any type other than the three leaves content and img_rl
		// as the recycled row had them.
		if (mReply.content_type.equals("text_reply")) {
			holder.content.setText(mReply.content);
			holder.content.setVisibility(View.VISIBLE);
			holder.img_rl.setVisibility(View.GONE);
			// text reply
		} else if (mReply.content_type.equals("image_reply")) {
			// show image with ImageView
			holder.content.setVisibility(View.GONE);
			holder.img_rl.setVisibility(View.VISIBLE);
			a.a().a(c.b(context, mReply.reply_id),
					holder.img, getPhotoSize(context));
		} else if (mReply.content_type.equals("audio_reply")) {
			// audio reply
			holder.content.setVisibility(View.GONE);
			holder.img_rl.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the shorter display side in pixels, for example 720 for a 720x1280 screen in either
	 * orientation.
	 */
	private int getPhotoSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		int photoSize = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		return photoSize;
	}

	/**
	 * Views of one inflated row, kept as a view tag so reuse skips findViewById.
	 */
	static class HolderView {
		ImageView avatar;
		MyTextView username;
		MyTextView content;
		MyTextView time;
		TriangleView triangle;
		RelativeLayout container;
		View img_rl;
		ImageView img;
	}

	/**
	 * Tags the image view with imageUrl plus position, for example "u" at position 3 gives "u3",
	 * then asks the loader for the image. A cached bitmap is set at once. Otherwise the callback
	 * searches viewGroup for a view still carrying that tag, so a row reused for another position
	 * does not get this image. Recycled bitmaps are skipped on both paths.
	 */
	private void showUserPicImage(ImageView mImageView, String imageUrl,
			final int position) {
		mImageView.setTag(imageUrl + position);
		Bitmap cacheImage = asyncImageLoader.getRatioImage(0, -1, true,
				imageUrl, new MyAsyncImageLoader.MyImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView mImageView = (ImageView) viewGroup
								.findViewWithTag(imageUrl + position);
						if (mImageView != null && imageBitmap != null) {
							if (!imageBitmap.isRecycled()) {
								mImageView.setImageBitmap(imageBitmap);
								mImageView.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}
				}, imageUrl + "_ratio");
		if (cacheImage != null) {
			if (!cacheImage.isRecycled()) {
				mImageView.setImageBitmap(cacheImage);
				mImageView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Only replaces the backing conversation; the list redraws only after a later
	 * notifyDataSetChanged.
	 */
	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}
}
