/*
 * Lets the signed-in user view and change the profile picture and open the nickname editor.
 * onCreate builds the views, including a hidden bottom sheet for choosing a picture source, and
 * then updateData fills the nickname and avatar from the stored User. A picture from the gallery,
 * the camera or a crop result is decoded with subsampling and saved as a PNG in the image
 * directory. The file path then goes, on the main thread, to updateUserPic, which shows a waiting
 * dialog and calls sendData. sendData uploads the file on a worker thread with the RSA-encrypted
 * password, stores the returned url in the User, and reports back on the UI thread so the dialog
 * and avatar refresh.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.belvilio.mmutils.BitmapUtils;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.JsonUtils;
import com.belvilio.mmutils.MD5Util;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.rsa.Base64Utils;
import phone.com.belvilio.rsa.RSAUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class EditInfoAct extends CommonAct implements View.OnClickListener
{

    private View back_view;

    private MyTextView title_text;

    private View avar_rl;

    private View nickname_rl;

    private ImageView avar;

    private MyTextView edit_info_nickname;

    private Handler handler = new Handler();

    private MyAsyncImageLoader asyncImageLoader;

    /**
     * Passed as the request code when opening the nickname editor. The fallback branch of
     * onActivityResult reloads the profile when the result code equals this value.
     */
    public static int RegRequestCode = 0x163;

    private WaitingDialog waitingDialog;

    /**
     * Set when an upload starts and cleared in its completion callback. Both happen on the main
     * thread, through handler.post and runOnUiThread, so a second upload cannot start while one is
     * in flight.
     */
    private boolean isSending = false;

    /**
     * File Uri of the temporary image the camera app writes to. It is set just before the capture
     * intent is sent and read when that result returns.
     */
    private Uri userPicTempUri;

    private View change_pic_rl;
    
    private View change_pic_bg;

    private View change_pic_actions;
    

    private View change_pic_close;

    private View camera;

    private View store;

    private View cancel;

    private AlphaAnimation alphaShowAnim;
    
    private AlphaAnimation alphaHideAnim;

    /**
     * 底部动画
     */
    private Animation bottomShowToolbarAnim;

    /**
     * 底部动画
     */
    private Animation bottomHideToolbarAnim;
    
    
    public static final int RESULT_ID_FOR_IMAGE_STORE = 1;// 图库获取

    public static final int RESULT_ID_FOR_CAMERA = 2;// 拍照

    public static final int RESULT_ID_CROP_PHOTO = 3;// 裁剪

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info);
        waitingDialog = new WaitingDialog(this);
        asyncImageLoader = new MyAsyncImageLoader();
        title_text = findViewById(R.id.title_text);

        back_view = findViewById(R.id.back_view);
        back_view.setOnClickListener(this);

        avar_rl = findViewById(R.id.avar_rl);
        avar_rl.setOnClickListener(this);

        nickname_rl = findViewById(R.id.nickname_rl);
        nickname_rl.setOnClickListener(this);

        avar = findViewById(R.id.avar);

        edit_info_nickname = findViewById(R.id.edit_info_nickname);
        
        this.setupChangePicViews();
        LayoutUtils.doResize(EditInfoAct.this, (ViewGroup)findViewById(R.id.container));
        updateData();

    }
    
    /**
     * 安装修改图片的视图
     */
    private void setupChangePicViews()
    {
        /**
         * 修改图片
         */
        change_pic_rl = findViewById(R.id.change_pic_rl);
        
        /**
         * 背景
         */
        change_pic_bg = findViewById(R.id.change_pic_bg);

        change_pic_actions = findViewById(R.id.change_pic_actions);

        change_pic_close = findViewById(R.id.change_pic_close);
        change_pic_close.setOnClickListener(this);

        camera = findViewById(R.id.camera);
        camera.setOnClickListener(this);

        store = findViewById(R.id.store);
        store.setOnClickListener(this);

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        
        
        // Slides the action panel from one full panel height below its place up to its resting
        // position over 200 ms.
        bottomShowToolbarAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        bottomShowToolbarAnim.setDuration(200);
        
        // The reverse movement, from its resting position down by its own height.
        bottomHideToolbarAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);

        bottomHideToolbarAnim.setDuration(200);

        bottomHideToolbarAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The sheet becomes GONE only when the slide-down ends, so the panel stays visible
                // while it animates. hideOrShowChangePicViews reads this visibility to decide what
                // to do.
                change_pic_rl.setVisibility(View.GONE);
            }
        });
        
        alphaShowAnim = new AlphaAnimation(0f, 1f);
        alphaShowAnim.setDuration(200);
        
        alphaHideAnim = new AlphaAnimation(1f, 0f);
        alphaHideAnim.setDuration(200);
        
    }
    
    /**
     * Shows the sheet only if it is GONE and hides it only if it is VISIBLE, so repeated calls in
     * the same direction do nothing. Showing makes the sheet visible at once while the panel
     * slides up and the background fades in. Hiding only starts the slide-down and fade-out; the
     * listener on the slide-down sets the sheet GONE at the end. A hide call during that animation
     * restarts it, because the sheet is still VISIBLE.
     */
    public void hideOrShowChangePicViews(boolean isHide)
    {
        //显示
        if (!isHide&&change_pic_rl.getVisibility() == View.GONE)
        {
            change_pic_actions.startAnimation(bottomShowToolbarAnim);
            change_pic_rl.setVisibility(View.VISIBLE);
            change_pic_bg.startAnimation(alphaShowAnim);
        }
        //隐藏
        else if (isHide&&change_pic_rl.getVisibility() == View.VISIBLE)
        {
            change_pic_actions.startAnimation(bottomHideToolbarAnim);
            change_pic_bg.startAnimation(alphaHideAnim);
        }
    }
    
  

    private void updateData()
    {
        // Without a stored user, both fields are reset to their defaults. With a user, an empty
        // nickname leaves the current text as it is, and an empty url or one equal to
        // User.AVAR_DEF shows the logged-in default icon.
        User user = User.getUser(EditInfoAct.this);
        if (user == null)
        {
            edit_info_nickname.setText("");
            avar.setBackgroundResource(R.drawable.my_user_icon_def);
        }
        else
        {
            if (!TextUtils.isEmpty(user.nick_name))
            {
                edit_info_nickname.setText(user.nick_name);
            }
            if (!TextUtils.isEmpty(user.url) && !user.url.equals(User.AVAR_DEF))
            {

                // getRatioImage either returns a cached bitmap now or returns null and delivers
                // the bitmap later through the callback; both paths set the same background. The
                // cache key joins the url with the user's update time, so a changed update time
                // gives a new key for the same url.
                Bitmap bmp = asyncImageLoader.getRatioImage(0, -1, true, user.url, new MyAsyncImageLoader.MyImageCallback()
                {

                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageUrl)
                    {
                        if (imageBitmap != null&&!imageBitmap.isRecycled())
                        {
                            // Marks the bitmap as 160 dpi, the density BitmapDrawable uses when it
                            // works out the drawable's scaled size.
                            imageBitmap.setDensity(160);
                            Drawable d = new BitmapDrawable(imageBitmap);
                            avar.setBackgroundDrawable(d);
                        }
                    }
                }, user.url + "_ratio_" + user.getUpdateTime());

                if (bmp != null&&!bmp.isRecycled())
                {
                    // Same handling as in the callback, for a bitmap that was already available.
                    bmp.setDensity(160);
                    Drawable d = new BitmapDrawable(bmp);
                    avar.setBackgroundDrawable(d);
                }
            }
            else
            {
                avar.setBackgroundResource(R.drawable.my_user_icon_logined_def);
            }

        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    public void onClick(View v)
    {
        // The first chain handles closing. The store and camera checks are separate if statements,
        // and the avatar and nickname branches form an else-if chain hanging off the camera check.
        if (v == back_view)
        {
            this.finish();
            EditInfoAct.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        else if(v == change_pic_close  || v == cancel)
        {
            hideOrShowChangePicViews(true);
        }
        /**
         * 从相册选择
         */
        if (v == store)
        {

            try
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                Intent chooseIntent = Intent.createChooser(intent, CodeConst.context.getString(R.string.user_center_choose_store_pic_title));

                startActivityForResult(chooseIntent, RESULT_ID_FOR_IMAGE_STORE);
                hideOrShowChangePicViews(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * 从摄像头拍照
         */
        if (v == camera)
        {
            try
            {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The directory is created if needed, and an empty, uniquely named temp file is
                // reserved in it with a timestamp prefix and a .png suffix.
                File myImageDir = new File(CodeConst.SDCARD_IMG_ROOT_DIR);
                if (!myImageDir.exists())
                {
                    myImageDir.mkdirs();
                }

                File imagFile = File.createTempFile("" + System.currentTimeMillis(), ".png", myImageDir);

                userPicTempUri = Uri.fromFile(imagFile);

                // Passing the file Uri as EXTRA_OUTPUT makes the camera write the photo into that
                // file, and the result handler reads it from userPicTempUri rather than from the
                // returned intent.
                i.putExtra(MediaStore.EXTRA_OUTPUT, userPicTempUri);

                startActivityForResult(i, RESULT_ID_FOR_CAMERA);
                hideOrShowChangePicViews(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else if (v == avar_rl)
        {
            hideOrShowChangePicViews(false);
        }
        else if (v == nickname_rl)
        {
            // Opened for result so the profile can be reloaded in onActivityResult after the
            // nickname changes.
            Intent intent = new Intent(EditInfoAct.this, EditNicknameAct.class);
            this.startActivityForResult(intent, RegRequestCode);
            EditInfoAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {       
        // The -1 checked in each branch is Activity.RESULT_OK, so a cancelled pick or capture does
        // nothing.
        if(requestCode == RESULT_ID_FOR_IMAGE_STORE)
        {
            if (-1 == resultCode)/* 判断图片是否获取成功 */
            {
                // Decoding and saving run on a new thread. Results are posted through handler,
                // which was created on the main thread, because updateUserPic and the dialogs must
                // run on the UI thread.
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Uri uri1 = data.getData();
                        try
                        {
                            ContentResolver cr = getContentResolver();
                            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                            // The first pass only reads the image size. If the width is over 600
                            // px, inSampleSize becomes width / 300: a 1200 px image gives 4 and
                            // decodes about 300 px wide, and a 601 px image gives 2. An image 600
                            // px wide or less decodes at full size. decodeUri opens a new stream
                            // for the second, real decode.
                            bmpFactoryOptions.inJustDecodeBounds = true;
                            decodeUri(cr, uri1, bmpFactoryOptions);
                            if (bmpFactoryOptions.outWidth > 600)
                            {
                                bmpFactoryOptions.inSampleSize = bmpFactoryOptions.outWidth / 300;
                            }

                            bmpFactoryOptions.inJustDecodeBounds = false;
                            Bitmap localBitmap = decodeUri(cr, uri1, bmpFactoryOptions);
                            
                            if (localBitmap != null&&!localBitmap.isRecycled())
                            {
                                // The file is named with a millisecond timestamp. The return after
                                // posting skips the error tip, which is shown after any other
                                // outcome: a null bitmap, a failed save, an exception or an
                                // OutOfMemoryError.
                                final String imagePath = CodeConst.SDCARD_IMG_ROOT_DIR + File.separator + System.currentTimeMillis() + ".png";

                                boolean flag = BitmapUtils.saveBitmapByPNG(localBitmap, imagePath);
                                if (flag)
                                {
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            updateUserPic(imagePath);
                                        }
                                    });
                                    return;
                                }

                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        catch(OutOfMemoryError oom)
                        {
                            // After an OutOfMemoryError the code requests garbage collection and
                            // finalization, then falls through to the error tip.
                            System.gc();
                            System.runFinalization();
                        }
                        // 对话框只能在主线程创建和显示
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                TopTipDialog topTipDialog = new TopTipDialog(EditInfoAct.this, false, CodeConst.context.getString(R.string.user_center_load_store_pic_error));
                                topTipDialog.show();
                            }
                        });

                    }

                }).start();

            }
        }
        else if(requestCode == RESULT_ID_FOR_CAMERA)
        {
            // Unlike the gallery branch, this decode and save run on the main thread. A missing
            // temp Uri or any failure falls through to the camera error tip.
            if (resultCode == -1)
            {
                if (userPicTempUri != null)
                {
                    try
                    {
                        ContentResolver cr = getContentResolver();
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        decodeUri(cr, userPicTempUri, bmpFactoryOptions);
                        if (bmpFactoryOptions.outWidth > 600)
                        {
                            bmpFactoryOptions.inSampleSize = bmpFactoryOptions.outWidth / 300;
                        }

                        bmpFactoryOptions.inJustDecodeBounds = false;
                        Bitmap localBitmap = decodeUri(cr, userPicTempUri, bmpFactoryOptions);
                        if (localBitmap != null&&!localBitmap.isRecycled())
                        {

                            final String imagePath = CodeConst.SDCARD_IMG_ROOT_DIR + File.separator + System.currentTimeMillis() + ".png";

                            boolean flag = BitmapUtils.saveBitmapByPNG(localBitmap, imagePath);
                            if (flag)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        updateUserPic(imagePath);
                                    }
                                });
                                return;
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    catch(OutOfMemoryError oom)
                    {
                        System.gc();
                        System.runFinalization();
                    }
                }

                TopTipDialog topTipDialog = new TopTipDialog(this, false, CodeConst.context.getString(R.string.user_center_load_camera_pic_error));
                topTipDialog.show();
            }
        }
        else if(requestCode == RESULT_ID_CROP_PHOTO)
        {
            if (resultCode == -1)
            {
                if (data != null)
                {
                    // Reads the bitmap from the "data" extra and saves it on a new thread. If the
                    // save fails, nothing is shown and no upload starts.
                    Bitmap bmp = data.getParcelableExtra("data");
                    if(bmp != null&&!bmp.isRecycled())
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final String imagePath = CodeConst.SDCARD_IMG_ROOT_DIR + File.separator + System.currentTimeMillis() + ".png";

                                boolean flag = BitmapUtils.saveBitmapByPNG(bmp, imagePath);
                                if (flag)
                                {
                                    handler.post(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            updateUserPic(imagePath);
                                        }
                                        
                                    });
                                }
                            }

                        }).start();
                    }
                    
                }
            }
        }
        else
        {
            // Any other request code, including the nickname editor's, lands here.
            if (resultCode == RegRequestCode)// 修改资料
            {
                this.updateData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateUserPic(final String imagePath)
    {
        // While an upload is in flight, a repeated call only shows the waiting message again, and
        // the new image path is dropped.
        if (!isSending)
        {
            isSending = true;
            waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
            sendData(this, imagePath, new EditInfoAct.Callback()
            {
                @Override
                public void onCompleted(boolean isSuccess, String err)
                {
                    isSending = false;
                    if (isSuccess)
                    {
                        // The server's err text is shown when present; otherwise the generic
                        // success or error string is shown. On success, updateData reloads the
                        // avatar from the stored user, which sendData has already updated.
                        if (!TextUtils.isEmpty(err))
                        {
                            waitingDialog.setDisplay(handler, err, true);
                        }
                        else
                        {
                            waitingDialog.setDisplay(handler, getString(R.string.send_success), true);
                        }
                        updateData();

                    }
                    else
                    {
                        if (!TextUtils.isEmpty(err))
                        {
                            waitingDialog.setDisplay(handler, err, true);
                        }
                        else
                        {
                            waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
                        }
                    }
                }
            });
        }
        else
        {
            waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
        }
    }

    /**
     * Opens a new stream on every call and closes it in finally, so the bounds pass and the decode
     * pass each read from the start. Errors from opening the stream go to the caller.
     */
    private static Bitmap decodeUri(ContentResolver cr, Uri uri, BitmapFactory.Options opts) throws IOException
    {
        InputStream in = cr.openInputStream(uri);
        try
        {
            return BitmapFactory.decodeStream(in, null, opts);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }

    /**
     * Outcome of an upload. sendData delivers it on the UI thread, with the server's err text,
     * which may be empty.
     */
    private interface Callback
    {

        public void onCompleted(boolean isSuccess, String err);
    }

    private void sendData(final Context context, final String imagePath, final Callback callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isSuccess = false;
                String err = "";
                try
                {
                    User user = User.getUser(context);
                    // The stored password is encrypted with the RSA public key loaded from
                    // CodeConst.PWD_RSA, using PKCS#1 v1.5 padding, and is sent Base64-encoded, so
                    // the form never carries it in plain text.
                    PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    byte[] plaintext = user.getPassword().getBytes("UTF-8");
                    byte[] output = cipher.doFinal(plaintext);
                    String pwd_rsa = Base64Utils.encode(output);
                    // The form fields are sent together with the image file. The aws_upload_file
                    // entry holds the local path, and the same field name is passed to
                    // sendDataWithImage.
                    final List<org.apache.commons.httpclient.NameValuePair> nameValuePairs = new ArrayList<org.apache.commons.httpclient.NameValuePair>();
                    nameValuePairs.add(new org.apache.commons.httpclient.NameValuePair("uid", user.uid));
                    nameValuePairs.add(new org.apache.commons.httpclient.NameValuePair("user_name", user.user_name));
                    nameValuePairs.add(new org.apache.commons.httpclient.NameValuePair("password", pwd_rsa));
                    nameValuePairs.add(new org.apache.commons.httpclient.NameValuePair("return_url", "http://service.example"));
                    nameValuePairs.add(new org.apache.commons.httpclient.NameValuePair("_post_type", "appAjax"));
                    nameValuePairs.add(new org.apache.commons.httpclient.NameValuePair("aws_upload_file", imagePath));
                    
                    String responseText = HttpUtil.sendDataWithImage("http://service.example/account/ajax/app_change_image/", nameValuePairs, "aws_upload_file");
                    // err is read before errno, so the server's message comes back whether or not
                    // the upload succeeded. Only errno 1 marks success; a missing or non-integer
                    // errno is caught and leaves isSuccess false.
                    JSONObject jo = new JSONObject(responseText);
                    err = JsonUtils.getString(jo, "err");
                    try
                    {
                        int errno = jo.getInt("errno");
                        //成功
                        if (errno == 1)
                        {
                            isSuccess = true;

                            if (!jo.isNull("rsm"))
                            {
                                JSONObject rsm = jo.getJSONObject("rsm");
                                //删除老图
                                try
                                {
                                    // The cached file of the old avatar, named by
                                    // MD5Util.getEncryptStringBy32 of its url in the image
                                    // directory, is deleted before user.url is replaced. Failures
                                    // here are ignored so that the new url is still stored.
                                    String imgName = MD5Util.getEncryptStringBy32(user.url);
                                    String localUrl = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator + imgName;
                                    File f = new File(localUrl);
                                    f.delete();
                                }
                                catch(Exception e)
                                {
                                    
                                }
                                
                                user.url = JsonUtils.getString(rsm, "url");
                                // Saving the updated user lets updateData, run from the completion
                                // callback, load the new url.
                                User.updateUser(context, user);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The callback is posted with runOnUiThread, so context must be an Activity for
                // the cast to work. isSuccess and err are copied to final locals for the inner
                // Runnable.
                if (null != callback)
                {
                    final boolean isSuccessFinal = isSuccess;
                    final String errFinal = err;
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onCompleted(isSuccessFinal, errFinal);
                        }
                    });
                }
            }
        }).start();
    }

}
