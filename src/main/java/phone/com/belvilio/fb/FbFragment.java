/*
 * Runs a feedback chat screen over the default Conversation of a FeedbackAgent: a pull-to-refresh
 * list of replies, a text box with a send button, and a bottom sheet for sending a photo.
 * onCreateView wires the views, then loadData builds an FbListAdapter on a worker thread and posts
 * back through handler to attach it and call sync. sync refreshes the list when developer replies
 * arrive. Sending first pushes contact details from the stored User through updateUserInfo, then
 * adds the reply and syncs. veriContent keeps send disabled while the trimmed text is empty.
 */
package phone.com.belvilio.fb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.quaberio.quaberio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.fragment.ModelFragment;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.PullToRefreshListView;

public class FbFragment extends ModelFragment implements View.OnClickListener {
	/**
	 * Keys of the contact map filled by updateUserInfo: plain holds nickname and UID, email the
	 * verified email, phone the mobile number.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	private static final String KEY_UMENG_CONTACT_INFO_EMAIL_TEXT = "email";
	private static final String KEY_UMENG_CONTACT_INFO_PHONE_TEXT = "phone";
	private FeedbackAgent feedbackAgent;
	private Conversation conversation;
	private User user;
	private MyTextView title_text;
	private View img;
	private MyEditText edit;
	/**
	 * Show and hide animations for the photo sheet, built in setupChangePicViews and started in
	 * pairs by hideOrShowChangePicViews.
	 */
	private AlphaAnimation alphaShowAnim, alphaHideAnim;
	private Animation bottomShowToolbarAnim, bottomHideToolbarAnim;
	private MyTextView send;
	/**
	 * Null until the loadData worker creates it, so send and sync check for null before notifying
	 * it.
	 */
	FbListAdapter pullListViewAdapter;
	private View change_pic_actions;
	private View change_pic_rl;
	private View change_pic_bg;
	private View change_pic_close;
	private View cancel;
	private View store;
	private View back_view;
	private View list_null;
	/**
	 * Set to the latest fragment in onCreateView; getInstance returns null before any view has
	 * been created.
	 */
	private static FbFragment instance;

	public static FbFragment getInstance() {
		return instance;
	}

	PullToRefreshListView pullToRefreshListView;
	LinearLayout loading;
	/**
	 * Created with the fragment, so it posts to the thread that built it; used for adapter
	 * attachment and the delayed cursor change.
	 */
	private Handler handler = new Handler();
	private boolean isLoading = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		instance = this;

		ctx = getActivity();

		// The adapter is given this same conversation object, so a reply added here appears after
		// notifyDataSetChanged.
		feedbackAgent = new FeedbackAgent(getActivity());
		conversation = feedbackAgent.getDefaultConversation();

		main_container = inflater.inflate(R.layout.fragment_fb, null);

		back_view = main_container.findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		img = main_container.findViewById(R.id.img);
		img.setOnClickListener(this);
		edit = (MyEditText) main_container.findViewById(R.id.edit);
		// The cursor stays hidden until the field is touched. Each touch shows it 500 ms later,
		// while every global layout pass hides it again. Returning false lets the EditText still
		// handle the touch itself.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {
					public void run() {
						edit.setCursorVisible(true);
					}
				}, 500);
				return false;
			}
		});
		edit.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						edit.setCursorVisible(false);
					}
				});
		edit.setCursorVisible(false);
		edit.addTextChangedListener(mTextWatcher);
		send = (MyTextView) main_container.findViewById(R.id.send);
		send.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) main_container
				.findViewById(R.id.pic_main_list);
		pullToRefreshListView.reLayout();
		// A pull runs one sync whose dev-reply callback starts sync(). Only that second sync's
		// callback ends the refresh indicator and redraws the list.
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						conversation.sync(new SyncListener() {
							@Override
							public void onSendUserReply(List<Reply> replyList) {
							}

							@Override
							public void onReceiveDevReply(List<Reply> replyList) {
								sync();
							}
						});
					}
				});

		list_null = main_container.findViewById(R.id.list_null);

		loading = (LinearLayout) main_container.findViewById(R.id.loading);

		setupChangePicViews();

		LayoutUtils.doResize(ctx, (ViewGroup) main_container);

		// veriContent then sets the initial send button state, disabled when the box is empty.
		loadData();
		veriContent();
		return main_container;
	}

	@Override
	public void onStop() {
		// Hides the cursor and the keyboard when the screen stops. The catch absorbs the case
		// where getCurrentFocus returns null and its window token cannot be read.
		try {
			edit.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {

		}
		super.onStop();
	}

	/**
	 * Copies the stored User into the agent's contact map, reusing existing user info and contact
	 * entries when present. Phone and email each end with a newline, or are just a newline when
	 * missing. Email counts only when valid_email is nonzero. The info is set locally, then
	 * feedbackAgent.updateUserInfo runs on a new thread so the click handler does not wait for it.
	 */
	private void updateUserInfo() {
		UserInfo info = feedbackAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();

		if (contact == null) {
			contact = new HashMap<String, String>();
		}

		user = User.getUser(ctx);
		String phoneString = "";
		if (user != null && !TextUtils.isEmpty(user.mobile)) {
			phoneString += user.mobile + "\n";
		} else {
			phoneString += "\n";
		}
		contact.put(KEY_UMENG_CONTACT_INFO_PHONE_TEXT, phoneString);

		String emailString = "";
		if ((user != null) && !TextUtils.isEmpty(user.email)
				&& (user.valid_email != 0)) {
			emailString += user.email + "\n";
		} else {
			emailString += "\n";
		}
		contact.put(KEY_UMENG_CONTACT_INFO_EMAIL_TEXT, emailString);

		// Example: nickname "Ann" and uid "42" give "Ann-UID:42"; with no nickname the value is
		// "UID:42", and with no user it is empty.
		String otherString = "";
		if (user != null && !TextUtils.isEmpty(user.nick_name)) {
			otherString += user.nick_name + "-";
		} else {
			otherString += "";
		}
		if (user != null && !TextUtils.isEmpty(user.uid)) {
			otherString += "UID:" + user.uid;
		}

		contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, otherString);

		info.setContact(contact);
		feedbackAgent.setUserInfo(info);
		new Thread(new Runnable() {
			@Override
			public void run() {
				feedbackAgent.updateUserInfo();
			}
		}).start();
	}

	/**
	 * Syncs the conversation and ignores the sent-reply callback. When developer replies arrive,
	 * it ends the pull-to-refresh indicator and, once the adapter exists, redraws the list and
	 * scrolls toward its end. Called after loading, after each send, after an image reply and from
	 * pull-to-refresh.
	 */
	private void sync() {
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {

			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				pullToRefreshListView.onRefreshComplete();
				if (pullListViewAdapter != null) {
					pullListViewAdapter.notifyDataSetChanged();
					try {
						pullToRefreshListView
								.setSelection(pullToRefreshListView
										.getBottom());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Creates the adapter on a worker thread, then posts to handler so that setAdapter, the scroll
	 * and the first sync run on the thread that owns the list view. sync starts only after
	 * setAdapter, so its callback finds pullListViewAdapter set.
	 */
	protected void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				pullListViewAdapter = new FbListAdapter(ctx, conversation, null,
						handler, pullToRefreshListView);

				handler.post(new Runnable() {
					@Override
					public void run() {
						pullToRefreshListView.setAdapter(pullListViewAdapter);
						try {
							pullToRefreshListView
									.setSelection(pullToRefreshListView
											.getBottom());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						sync();
					}
				});
			}
		}).start();
	}

	/**
	 * Dispatches clicks by view identity. Back closes the activity with a slide transition, and
	 * img opens the photo sheet. Close and cancel hide the sheet; store hides it and starts the
	 * photo activity. Send posts the typed text.
	 */
	@Override
	public void onClick(View v) {
		if (v == edit) {

			edit.setCursorVisible(true);

		} else if (v == back_view) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else if (v == img) {
			hideOrShowChangePicViews(false);

		} else if (v == send) {
			// Send order: contact info is refreshed, the trimmed text is added to the
			// conversation, the list is redrawn and the box cleared, then sync runs.
			String content = edit.getText().toString().trim();
			updateUserInfo();
			conversation.addUserReply(content);
			if (pullListViewAdapter != null) {
				pullListViewAdapter.notifyDataSetChanged();
				try {
					edit.setText("");
					pullToRefreshListView.setSelection(pullToRefreshListView
							.getBottom());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			sync();

		} else if (v == change_pic_close || v == cancel) {
			hideOrShowChangePicViews(true);
		} else if (v == store) {
			hideOrShowChangePicViews(true);
			sendPhotoToDev();
		}

	}

	/**
	 * Looks up the photo sheet views, registers this fragment for its buttons and builds 200 ms
	 * animations. The show translation moves the action bar from one of its own heights below (Y
	 * 1) up to rest (Y 0), and the hide translation does the reverse. The hide end listener sets
	 * change_pic_rl to GONE, so the sheet vanishes only after the slide finishes.
	 */
	private void setupChangePicViews() {
		change_pic_rl = main_container.findViewById(R.id.change_pic_rl);
		change_pic_bg = main_container.findViewById(R.id.change_pic_bg);
		change_pic_actions = main_container
				.findViewById(R.id.change_pic_actions);

		change_pic_close = main_container.findViewById(R.id.change_pic_close);
		change_pic_close.setOnClickListener(this);

		store = main_container.findViewById(R.id.store);
		store.setOnClickListener(this);

		cancel = main_container.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		bottomShowToolbarAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		bottomShowToolbarAnim.setDuration(200);

		bottomHideToolbarAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		bottomHideToolbarAnim.setDuration(200);
		bottomHideToolbarAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				change_pic_rl.setVisibility(View.GONE);
			}
		});
		alphaShowAnim = new AlphaAnimation(0f, 1.0f);
		alphaShowAnim.setDuration(200);

		alphaHideAnim = new AlphaAnimation(1f, 0f);
		alphaHideAnim.setDuration(200);
	}

	/**
	 * With isHide false, the sheet is shown only when it is GONE; with true, the hide animations
	 * start only when it is VISIBLE, so calls in the matching state do nothing. Visibility changes
	 * only when the hide animation ends. A second hide within those 200 ms therefore restarts the
	 * animations.
	 */
	public void hideOrShowChangePicViews(boolean isHide) {

		if (!isHide && change_pic_rl.getVisibility() == View.GONE) {
			change_pic_actions.startAnimation(bottomShowToolbarAnim);
			change_pic_rl.setVisibility(View.VISIBLE);
			change_pic_bg.startAnimation(alphaShowAnim);
		} else if (isHide && change_pic_rl.getVisibility() == View.VISIBLE) {
			change_pic_actions.startAnimation(bottomHideToolbarAnim);
			change_pic_bg.startAnimation(alphaHideAnim);
		}

	}

	/**
	 * Re-checks the send button on every text change; the other two callbacks do nothing.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			veriContent();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Enables send when the trimmed text is non-empty and disables it otherwise, so "   " counts
	 * as empty. An exception while reading the text falls through to the disabled state.
	 */
	private void veriContent() {

		try {
			String content = edit.getText().toString().trim();

			if (!TextUtils.isEmpty(content)) {
				changeBtnState(false);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		changeBtnState(true);

	}

	/**
	 * A true flag means disable: grey text, not clickable, not focusable. False restores the title
	 * colour and makes the button clickable and focusable.
	 */
	private void changeBtnState(boolean isDisble) {
		if (isDisble) {
			send.setTextColor(Color.parseColor("#999999"));
			send.setClickable(false);
			send.setFocusable(false);
		} else {
			send.setTextColor(ctx.getResources()
					.getColor(R.color.title_color));
			send.setClickable(true);
			send.setFocusable(true);
		}
	}

	/**
	 * Starts UMengFeedbackPhotoActivity with KEY_UMENG_GET_PHOTO set to 1; reached from the
	 * sheet's store button.
	 */
	public void sendPhotoToDev() {
		Intent intent = new Intent();
		intent.putExtra("KEY_UMENG_GET_PHOTO", 1);
		intent.setClass(ctx, UMengFeedbackPhotoActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * Passes the picked image's Uri from data to the first call. Only when that returns true does
	 * the second call run, with a name of "R" plus a random UUID and a Handler. That Handler sends
	 * its message's obj, cast to String, as an image reply through sendMsgToDev.
	 */
	protected void getPhotoFromAlbum(Intent data) {
		boolean flag = UMengB.a(ctx, data.getData());
		if (flag) {
			UMengB.a(ctx, data.getData(),
					"R" + UUID.randomUUID().toString(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							sendMsgToDev((String) msg.obj, "image_reply");
						}
					});
		}
	}

	/**
	 * text_reply adds replyMsg as text, and image_reply adds an empty-text reply carrying
	 * replyMsg, typed image_reply, with -1 as the last argument. audio_reply adds nothing. sync
	 * runs for every type, and type must be non-null since equals is called on it.
	 */
	public void sendMsgToDev(String replyMsg, String type) {

		if (type.equals("text_reply")) {
			conversation.addUserReply(replyMsg);
		} else if (type.equals("image_reply")) {
			conversation.addUserReply("", replyMsg, "image_reply", -1f);
		} else if (type.equals("audio_reply")) {
			// audio reply
		}
		sync();
	}
}
