/*
 * Scans QR codes through the camera preview and acts on the decoded text. When the preview surface
 * is created, a delayed task opens the camera, sizes and rotates the preview, and starts it. A
 * handler loop then autofocuses every few seconds, and each successful focus arms a one-shot frame
 * callback that feeds the frame to a QR-only ZXing reader. Decoded text goes to pareUrl, which
 * either adds a tracked package in the background and opens its tracing screen, or returns the
 * parsed values to the caller as the activity result. The camera and isPreviewing fields are
 * shared by the surface callbacks, the handler and the frame callback.
 */
package phone.com.belvilio.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.merge.TitleBar;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.PlanarYUVLuminanceSource;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.QRCodeShadowView;

public class QRCodeScanAct extends CommonAct implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    /**
     * Set true once the open task starts preview, and false after a decode or when the surface is
     * destroyed; the focus loop and its callback check it so they skip a stopped preview.
     */
    private boolean isPreviewing = false;
    /**
     * Delay in milliseconds before the first focus attempt after preview starts; later attempts
     * use AUTO_FOCUS_INTERVAL.
     */
    static final private long AUTO_FOCUS_FIRST_INTERVAL = 5000L;
    static final private long AUTO_FOCUS_INTERVAL = 2000L;
    private static final int AUTO_FOCUS = 0;
    private Camera camera;
    private QRCodeShadowView qrCodeShadowView;
    /**
     * Created on the main thread along with the activity, so both the focus loop and the runnables
     * posted from the network thread in pareUrl run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The loop ends once camera is null: a message arriving after surfaceDestroyed is
            // consumed without rescheduling. While the camera is still held but preview has
            // stopped, the loop keeps rescheduling without focusing.
            if (msg.what == AUTO_FOCUS && camera != null) {
                if (isPreviewing) {
                    try {
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            public void onAutoFocus(boolean success, Camera camera) {
                                // A frame is requested only after a successful focus, so at most
                                // one decode runs per focus cycle.
                                if (success && isPreviewing && camera != null) {
                                    camera.setOneShotPreviewCallback(previewCallback);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                // Reschedules whether or not focus was attempted, so attempts fall at 5 s after
                // preview starts, then 7 s, 9 s and so on.
                handler.sendEmptyMessageDelayed(AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
            }
        }
    };

    private TitleBar titleBar;
    MyTextView qrcodeTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scan_act);
        setupViews();
    }

    private void setupViews() {
        qrcodeTip = (MyTextView) findViewById(R.id.qrcode_tip);
        surfaceView = (SurfaceView) findViewById(R.id.qrcode_surface);
        qrCodeShadowView = (QRCodeShadowView) findViewById(R.id.qrcode_scan_view);
        titleBar = (TitleBar) findViewById(R.id.title);
        titleBar.refreshLayout();
        titleBar.setCallback(new TitleBar.Callback() {

            @Override
            public void OnActionRight() {

            }

            @Override
            public void OnActionLeft() {
                // Closing through the left title action plays the slide-out-right animation
                // instead of the default one.
                finish();
                overridePendingTransition(R.anim.stand, R.anim.push_right_out);
            }

            @Override
            public void OnActionRightTwo() {

            }
        });
        holder = surfaceView.getHolder();
        // The camera is opened in surfaceCreated rather than here, because the preview needs a
        // live surface.
        holder.addCallback(this);
        // Older Android releases require the push-buffer type for a camera preview surface; newer
        // ones set it themselves and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        qrcodeTip.setTextSize(DensityUtil.tranSize(26));
        RelativeLayout.LayoutParams qrcodeTip_lp = (RelativeLayout.LayoutParams) qrcodeTip.getLayoutParams();
        // Places the tip text just below the scan frame, at the y value the shadow view reports.
        qrcodeTip_lp.topMargin = qrCodeShadowView.getShadowBottom();
    }

    /**
     * Runs only for the single frame armed after each successful focus. Camera callbacks arrive on
     * the thread that opened the camera, which here is the main thread.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Wraps the whole preview frame, cropped from 0,0 at full preview width and height, as
            // luminance data. The frame keeps the camera's own orientation, not the rotated
            // on-screen one.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, camera.getParameters().getPreviewSize().width,
                    camera.getParameters().getPreviewSize().height, 0, 0, camera.getParameters().getPreviewSize().width,
                    camera.getParameters().getPreviewSize().height, false);
            source.renderCroppedGreyscaleBitmap();
            if (source != null) {
                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
                // The reader is built once, on the first frame, and the POSSIBLE_FORMATS hint
                // limits it to QR codes so other barcode types are not tried.
                if (multiFormatReader == null) {
                    multiFormatReader = new MultiFormatReader();
                    Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                    Collection<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
                    formats.add(BarcodeFormat.QR_CODE);
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
                    multiFormatReader.setHints(hints);
                }
                Result rawResult = null;
                try {
                    // A frame with no readable code throws ReaderException, which leaves rawResult
                    // null; the next focus cycle then tries a new frame.
                    rawResult = multiFormatReader.decodeWithState(bitmap1);
                } catch (ReaderException re) {
                } finally {
                    // Clears the reader's internal state after every attempt, whether it succeeded
                    // or failed.
                    multiFormatReader.reset();
                }
                // After a successful decode, preview stops and isPreviewing turns false, so no
                // further focus attempts are made.
                if (rawResult != null) {
                    pareUrl(rawResult.getText());
                    try {
                        camera.stopPreview();
                    } catch (Exception e) {
                    }
                    isPreviewing = false;
                }
            }
        }
    };
    MultiFormatReader multiFormatReader;

    /**
     * Does nothing unless the text contains the fixed link checked below and has both keys. It
     * runs on the UI thread, called from the preview callback.
     */
    public void pareUrl(String url) {
        // Reads the "wid" and "type" query parameters from the scanned app link
        if (url.contains("https://itunes.apple.com/cn/app/wa-la-tao/id953743029")) {
            if (url.indexOf("wid=") == -1 || url.indexOf("type=") == -1)
                return;
            // Each value runs from just after the first occurrence of its key to the next '&' or
            // to the end of the text. For example, '...?wid=42&type=tracker' gives wid '42' and
            // type 'tracker'.
            int widStart = url.indexOf("wid=") + "wid=".length();
            int widEnd = url.indexOf("&", widStart);
            final String wid;
            if (widEnd == -1)
                wid = url.substring(widStart);
            else
                wid = url.substring(widStart, widEnd);

            int typeStart = url.indexOf("type=") + "type=".length();
            int typeEnd = url.indexOf("&", typeStart);
            final String type;
            if (typeEnd == -1)
                type = url.substring(typeStart);
            else
                type = url.substring(typeStart, typeEnd);

            // The type tracker, in any letter case, adds the package here; every other type hands
            // wid and type back to the calling activity.
            if ("tracker".equalsIgnoreCase(type)) {
                final String murl = CodeConst.getQrcodeAddPackageUrl(User.getUser(this).uid, wid);
                // The network and database work run on a new thread, and every UI step is posted
                // back through handler.
                new Thread(new Runnable() {
                    public void run() {
                        String result = HttpUtil.doGet(murl);
                        PackageOpResultBean resultBean = JsonManager.getPackageOpResultBean(result);
                        // A null parse result or a missing object counts as failure and shows the
                        // failure tip.
                        if (resultBean != null && resultBean.object != null) {
                            PackageBean packageBean = resultBean.object;
                            boolean isExist;
                            // Database access is serialized on the shared MMUtils.writeLock. Each
                            // block opens its own PackageDao and closes it before releasing the
                            // lock.
                            synchronized (MMUtils.writeLock) {
                                PackageDao packageDao = new PackageDao(CodeConst.context, true);
                                isExist = packageDao.isStored(packageBean);
                                packageDao.close();
                            }
                            // A package already stored is not added again; a dialog instead offers
                            // to open the stored copy in AddPackageAct.
                            if (isExist) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(QRCodeScanAct.this);
                                        alertDialog.setTitle(R.string.remind_add_package_repeat_dialog_title);
                                        alertDialog.setMessage(R.string.remind_add_package_repeat_dialog_content);
                                        alertDialog.setPositiveButton(R.string.remind_add_package_repeat_dialog_positive,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        PackageBean temp;
                                                        synchronized (MMUtils.writeLock) {
                                                            PackageDao packageDao = new PackageDao(CodeConst.context, true);
                                                            // Re-reads the stored record by waybill number, so
                                                            // the editor receives the local copy rather than the
                                                            // one from the server.
                                                            temp = packageDao.getPackageBean(packageBean.waybillNumber);
                                                            packageDao.close();
                                                        }
                                                        if (temp != null) {
                                                            Intent intent = new Intent(QRCodeScanAct.this, AddPackageAct.class);
                                                            intent.putExtra("data", temp);
                                                            intent.putExtra("from_modify", true);
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                                        }
                                                    }
                                                });
                                        alertDialog.setNegativeButton(R.string.remind_add_package_repeat_dialog_negative, null);
                                        alertDialog.show();
                                    }
                                });

                            } else {
                                // A new package is saved locally before the upload, so the local
                                // record exists even when the upload fails.
                                synchronized (MMUtils.writeLock) {
                                    PackageDao packageDao = new PackageDao(CodeConst.context, false);
                                    packageDao.addOrUpdate(packageBean);
                                    packageDao.close();
                                }
                                PackageOpResultBean opResult = AppUtils.addPackageBeanToServer(packageBean,
                                        User.getUser(QRCodeScanAct.this).uid);
                                // The local record is marked uploaded only when the server returns
                                // 0; otherwise it stays saved but unmarked.
                                if (opResult.result == 0) {
                                    synchronized (MMUtils.writeLock) {
                                        PackageDao packageDao = new PackageDao(CodeConst.context, false);
                                        packageDao.setUploaded(packageBean.waybillNumber);
                                        packageDao.close();
                                    }
                                }
                                // The success path shows a tip, opens the tracing screen for the
                                // new package with the modify flag false, and finishes this
                                // activity.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopTipDialog tipDialog = new TopTipDialog(QRCodeScanAct.this, true, "添加成功");
                                        tipDialog.show();
                                        // go to detail activity
                                        Intent intent = new Intent(QRCodeScanAct.this, PackageTracingAct.class);
                                        intent.putExtra("PackageTracingAct_data", packageBean);
                                        intent.putExtra("PackageTracingAct_data_from_modify", false);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TopTipDialog tipDialog = new TopTipDialog(QRCodeScanAct.this, false, "添加失败");
                                    tipDialog.show();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // Returns RESULT_OK with wid and type under DATA_WID and DATA_TYPE; the caller
                // must have started this activity for a result to receive them.
                Intent data = new Intent();
                data.putExtra(DATA_WID, wid);
                data.putExtra(DATA_TYPE, type);
                setResult(RESULT_OK, data);
                finish();
                //动画
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    }

    /**
     * Extra keys under which pareUrl returns the parsed values to the caller.
     */
    public static final String DATA_WID = "data_wid";
    public static final String DATA_TYPE = "data_type";

    /**
     * Kept so that surfaceDestroyed can cancel a camera open that has not run yet.
     */
    private Runnable openCameraRunnable;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Opening is deferred 500 ms and runs on the main thread through handler; if the surface
        // is destroyed within that window, the open is cancelled.
        openCameraRunnable = new Runnable() {

            public void run() {
                try {
                    // Reuses a camera that is already open. Camera.open() takes the first
                    // back-facing camera and returns null when there is none.
                    if (camera == null)
                        camera = Camera.open();
                    if (camera != null) {
                        try {
                            camera.setPreviewDisplay(holder);
                            // The preview size is set before startPreview, because it cannot
                            // change while a preview is running.
                            setBestSize(camera);
                            // Rotates only the on-screen preview for the portrait layout; the
                            // bytes passed to onPreviewFrame stay unrotated.
                            camera.setDisplayOrientation(90);
                            camera.startPreview();
                            isPreviewing = true;
                            // Starts the focus loop; its first attempt waits 5000 ms.
                            handler.sendEmptyMessageDelayed(AUTO_FOCUS, AUTO_FOCUS_FIRST_INTERVAL);
                        } catch (IOException e) {
                            // If attaching the surface fails, the camera is released so a later
                            // surfaceCreated can open it again.
                            camera.release();
                            camera = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(openCameraRunnable, 500);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Cleared first, so a pending focus callback cannot arm another frame on a camera that
            // is being released.
            isPreviewing = false;
            // Cancels a camera open still waiting out its 500 ms delay.
            handler.removeCallbacks(openCameraRunnable);
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the supported preview size whose width-to-height ratio is closest to the screen area
     * below the title bar. That area is measured as height over width, because the preview is
     * shown rotated 90 degrees. Example: a 1080x1920 screen with a 120 px title bar gives
     * 1800/1080 = 1.667, so 800x480 (ratio 1.667) beats 1280x720 (ratio 1.778).
     */
    private void setBestSize(Camera camera) {
        try {
            int windowsWidth = getResources().getDisplayMetrics().widthPixels;
            int windowsHeight = getResources().getDisplayMetrics().heightPixels;
            Camera.Parameters param = camera.getParameters();
            List<Camera.Size> sizeList = param.getSupportedPreviewSizes();

            // With only one supported size, no search runs and the parameters are written back
            // unchanged.
            if (sizeList.size() > 1) {
                Iterator<Camera.Size> itor = sizeList.iterator();
                float uiRatio = (float) (windowsHeight - LayoutConst.titlebar_height) / (float) windowsWidth;
                int matchWidth = 0;
                int matchHeight = 0;
                // A negative value means no size has been examined yet, so the first entry becomes
                // the initial match.
                float mixRatio = -1;
                int preWidth = 0;
                while (itor.hasNext()) {
                    Camera.Size cur = itor.next();
                    if (mixRatio < 0) {
                        mixRatio = Math.abs((float) cur.width / (float) cur.height - uiRatio);
                        matchWidth = cur.width;
                        matchHeight = cur.height;
                    } else {
                        float curRatio = Math.abs((float) cur.width / (float) cur.height - uiRatio);
                        // On a tie in ratio difference, the current entry wins if its width
                        // exceeds that of the entry examined just before it, which preWidth holds.
                        if (curRatio < mixRatio || curRatio == mixRatio && cur.width > preWidth) {
                            mixRatio = curRatio;
                            matchWidth = cur.width;
                            matchHeight = cur.height;
                        }
                    }
                    preWidth = cur.width;
                }
                // matchWidth stays 0 only if no size was chosen.
                if (matchWidth != 0) {
                    try {
                        param.setPreviewSize(matchWidth, matchHeight);
                    } catch (Exception ex) {
                    }
                }
            }
            // Any failure here, including a rejected size, is caught, and the caller goes on to
            // start the preview with the camera's current parameters.
            camera.setParameters(param);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
