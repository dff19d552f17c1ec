/*
 * Loads bitmaps in the background and keeps them in a memory map of SoftReferences, keyed by URL,
 * file path, asset path or a caller-chosen key. Each async loader first looks in the map under the
 * instance lock and returns a hit at once. On a miss it returns null and queues work on the shared
 * pool. The worker may store the file through HttpUtil, decodes it, stores the result through
 * cache() and hands it to a Handler made on the calling thread, which calls the caller's callback.
 * Static helpers work out local paths from the mount state of external storage, decode files with
 * set sample sizes, and crop or round bitmaps.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyAsyncImageLoader {
	/**
	 * Default decode options, shared by every instance: used by the phone and SD-card getters when
	 * no options are passed, and by loadBitmapWithSDCardDir. Changing a field here changes every
	 * later default decode.
	 */
	public static BitmapFactory.Options bfOptions = null;
	 static{
		  // Full-resolution ARGB_8888 decode: inSampleSize 1 keeps every pixel, and inScaled false
		  // stops density scaling, so the bitmap has the file's pixel size.
		  bfOptions = new BitmapFactory.Options();
		  bfOptions.inDither=false;
		  bfOptions.inScaled=false;
		  bfOptions.inSampleSize=1;
		  bfOptions.inPurgeable=true;
		  bfOptions.inInputShareable=true;
		  bfOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
	 }
	// 创建一个线程池
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	//用Map来缓存图片
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	// 加载流程：1> 检查内存，存在则直接取出返回
	//2> 检查本地文件已存在，存在则启动新线程，读取图片，存入缓存，用handler调用callback方法返回图片。
	/**
     * 第一步：检查内存
     * 第二步：调用getPhoneImageBitmapByUrl或getSDCardImageBitmapByUrl
     * @param imageUrl图片的网络URL
     * @param myImageCallback callback
     */
    public Bitmap loadBitmap(final String imageUrl, final MyImageCallback myImageCallback,final Object... args) {
    	// Passes loadNetwork as true, so HttpUtil is always called to store the file before the
    	// local copy is decoded.
    	return loadBitmap(imageUrl, myImageCallback, true, args);
    }
    
	// 如果缓存过就从缓存中取出数据    
    public Bitmap  loadBitmap(final String imageUrl, final MyImageCallback myImageCallback, boolean loadNetwork,final Object... args) {
		// Lookup takes the same instance lock as cache(), so it never overlaps a pool thread's
		// write. A hit needs a live, unrecycled bitmap and ImageStoreUtils.isComplete(imageUrl) to
		// be true; otherwise a present key is loaded again.
		synchronized (this) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);			
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled() && ImageStoreUtils.isComplete(imageUrl)) {
				return bitmap;
			}
		}
		}
		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myImageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		// The pool is replaced only once it reports terminated; each loader that checks uses five
		// threads, and loadBitmapForCamera uses seven.
		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(5);
		}
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				// The mount state decides where the file goes: the app's private files through
				// HttpUtil.saveFileToPhone, or MMUtils.SDCARD_IMG_ROOT_DIR. Both use the name from
				// MD5Util.getEncryptStringBy32(imageUrl), the same name getLocalUrl and
				// getFileByUrl compute.
				if (!isSDcardExist()) {
					try {
						// When loadNetwork is false or the URL is null, nothing is stored, and the
						// getter below only reads whatever file is already there.
						if(loadNetwork && imageUrl != null){
							String imgName = MD5Util.getEncryptStringBy32(imageUrl);
							HttpUtil.saveFileToPhone(imageUrl, imgName);
						}
						bitmap = getPhoneImageBitmapByUrl(imageUrl,args);
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else {
					try {
						if(loadNetwork && imageUrl != null){
							String imgName = MD5Util.getEncryptStringBy32(imageUrl);
							HttpUtil.saveFile(imageUrl, MMUtils.SDCARD_IMG_ROOT_DIR + File.separator+imgName );
						}
						bitmap = getSDCardImageBitmapByUrl(imageUrl,args);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only usable bitmaps go into the map, so a failed load leaves no entry and the
				// next call tries again.
				if(bitmap!=null && !bitmap.isRecycled())
					cache(imageUrl, bitmap);

				// The message's what value is 0, and handleMessage ignores it; only obj, the
				// bitmap or null, is used.
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		});

		// Null means the image was not in memory and will arrive through the callback; callers
		// must treat it as pending, not as a failure.
		return null;
		
	}
	
    /**
     * Builds the expected local path without touching the disk, choosing the directory by the
     * mount state at call time. A file stored while the state differed will not be at the returned
     * path.
     */
    public static String getLocalUrl(final String url) {
	    String localUrl =null;
	    String imgName = null;
	    if(!isSDcardExist()){
	    	imgName  = MD5Util.getEncryptStringBy32(url);
	    	localUrl = "data/data/"+MMUtils.getContext().getPackageName()+"/files/"+imgName;
	    }
	    else{
	    	imgName  = MD5Util.getEncryptStringBy32(url);
	    	localUrl = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator + imgName; 
	    	
	    }
		return localUrl;    	
    }
	
	// 图片加载完成回调
	public static interface MyImageCallback {
		/**
		 * imageUrl echoes the requested URL, so one callback shared by many requests can tell the
		 * results apart; imageDrawable is null when loading failed.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
	
    /**
     * Same cache-then-pool flow, keyed by the asset path, but with no isComplete check and no
     * network step. The asset is decoded with the decoder's default options rather than bfOptions.
     */
    public Bitmap getImageFromAssetsFile(final Context context, final String imageUrl, final MyImageCallback myImageCallback) {  
		synchronized (this) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);			
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		}
		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myImageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(5);
		}
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				InputStream  is = null;
				try {
					AssetManager am = context.getResources().getAssets();
					is =  am.open(imageUrl);
					// decodeStream returns null for data it can't decode, and that null goes to
					// the callback.
					bitmap = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					MyLog.e("getImageFromAssetsFile OutOfMemoryError");
					System.gc();
					System.runFinalization();
				}finally{
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				
				if(bitmap!=null && !bitmap.isRecycled())
					cache(imageUrl, bitmap);

				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		});

		return null;
		
	}  

	/**
	 * 只从内存缓存中取图片，args[0]可指定缓存key
	 * @param imageUrl
	 * @return 缓存中的图片，没有则返回null
	 */
	public Bitmap loadCacheBitmap(final String imageUrl,
			final MyImageCallback myImageCallback, final String... args) {

		// Never loads anything, and the callback is never used. args[0], when given, replaces the
		// lookup key: getRatioImage(false, "u", cb, "u#r") stores under "u#r", and
		// loadCacheBitmap("u", cb, "u#r") finds it. The isComplete check below still uses
		// imageUrl, not the key.
		String imageUrlCacheKey = imageUrl;
		if(args!=null && args.length>0){
			imageUrlCacheKey = args[0];
		}
		
		synchronized (this) {
		if (imageCache.containsKey(imageUrlCacheKey)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrlCacheKey);			
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled() && ImageStoreUtils.isComplete(imageUrl)) {
				return bitmap;
			}
		}
		}
		
		return null;
	}
	
	//first from phone
	public static synchronized Bitmap getPhoneImageBitmapByUrl(final String imgUrl,Object... args) {
		Bitmap bitmap = null;
		if(!ImageStoreUtils.isComplete(imgUrl)){
			return null;
		}
		if(imgUrl!=null){
		String imgName = MD5Util.getEncryptStringBy32(imgUrl);
		{
	       	FileInputStream fis = null;

		    try {
		    	// openFileInput looks the name up in the application's private files directory,
		    	// where saveFileToPhone is given the same name.
		    	fis = MMUtils.getContext().getApplicationContext().openFileInput(imgName);
		    	// args[0] must be a BitmapFactory.Options. Any other type throws
		    	// ClassCastException, which the catch below prints, and the method returns null.
		    	BitmapFactory.Options bfOptionsTmp = bfOptions;
		    	if(args!=null && args.length>0){
		    		bfOptionsTmp = (BitmapFactory.Options)args[0];
		    	}
		    	bitmap =BitmapFactory.decodeFileDescriptor(fis.getFD(),null, bfOptionsTmp);
	        } catch (OutOfMemoryError e) {
	        	MyLog.e("getPhoneImageBitmapByUrl OutOfMemoryError");
	        	System.gc();
	        	System.runFinalization();
	        }catch(Exception error){
		     	error.printStackTrace();
		    }
		    finally{
		    	if(fis!=null){
		    		try {
		    			fis.close();
			        } catch (IOException e) {
				        e.printStackTrace();
			        }
		    	}
		    }
		}
	}
        	return bitmap;
	}
	
	//second from sdcard
	public static synchronized Bitmap getSDCardImageBitmapByUrl(final String imgUrl,final Object... args) {
		Bitmap bitmap = null;
		if(!ImageStoreUtils.isComplete(imgUrl)){
			return null;
		}
		if(imgUrl!=null){
			String imgName = MD5Util.getEncryptStringBy32(imgUrl);
			{
		       	FileInputStream fis = null;
			    try {
				    String fullPath = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator + imgName;
				    File f = new File(fullPath);
				    if(!f.exists()){
				    	return null;
				    }
				    try{
					    fis = new FileInputStream(f);
					    BitmapFactory.Options bfOptionsTmp = bfOptions;
				    	if(args!=null && args.length>0){
				    		bfOptionsTmp = (BitmapFactory.Options)args[0];
				    	}
					    bitmap =BitmapFactory.decodeFileDescriptor(fis.getFD(),null, bfOptionsTmp);
				    }catch (OutOfMemoryError e) {
			        	MyLog.e("getSDCardImageBitmapByUrl OutOfMemoryError");
			        	System.gc();
			        	System.runFinalization();
				    }
			    }catch(Exception error){
			     	error.printStackTrace();
			    }finally{
			    	if(fis!=null){
			    		try {
			    			fis.close();
				        } catch (IOException e) {
					        e.printStackTrace();
				        }
			    	}
			    }
		       	
		}
	}
		return bitmap;
	}

	
	/**
	 * Locked for the whole call, and imageUrl is a file path. A cached entry is returned without a
	 * recycled check. The pool is used without the terminated check the other loaders make.
	 */
	public synchronized Bitmap loadLocalBitmap(final String imageUrl, final Context context,
			final int simpleSize, final MyImageCallback myImageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);			
			Bitmap bitmap = softReference.get();
			if(bitmap!=null)
				return bitmap;
		}

		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myImageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		pool.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				
				// The worker does not take the instance lock until cache(). It caches even a null
				// result; that entry reads back as null, so the next call loads again.
				bitmap = getLocalBitmap(imageUrl, simpleSize);
				cache(imageUrl, bitmap);
				

				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		});

		return null;
	}
	
    /**
     * Decodes a local file with fresh options: RGB_565 uses two bytes per pixel against four for
     * ARGB_8888, and a 4 KB temp buffer is used. sampleSize is the caller's reduction factor.
     */
    public static Bitmap getLocalBitmap(String path , int sampleSize) {
    	
    	BitmapFactory.Options bfOptions = new BitmapFactory.Options();
    	bfOptions.inDither=false;
    	bfOptions.inPurgeable=true;
    	bfOptions.inTempStorage=new byte[4 * 1024];
    	bfOptions.inSampleSize= sampleSize;
    	bfOptions.inInputShareable=true;
    	bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
        	Bitmap bmp = null;
        	File file = new File(path);
        	FileInputStream fs = null;
        	try {
        		fs = new FileInputStream(file);
        		if(fs!=null){
        			bmp =BitmapFactory.decodeFileDescriptor(fs.getFD(),null,bfOptions);
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	}catch (OutOfMemoryError e) {
        		// 内存不足时加大采样率重试
        		e.printStackTrace();
        		// Each retry after running out of memory doubles the sample size and so quarters
        		// the pixel count. Starting at 0: max(0,1)*2 = 2, then 4, then 8, until a decode
        		// fits.
        		return getLocalBitmap(path, Math.max(sampleSize, 1) * 2);
        	}finally{
        		if(fs!=null){
        			try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        			fs = null;
        		}
        	}
            // A missing file raises FileNotFoundException, an IOException; it is printed above,
            // and bmp stays null here.
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Like loadBitmap, but it always stores the URL first, decodes through the ForCamera getters
     * (which halve tall images), and logs failures through MyLog. The worker still sends null when
     * nothing decoded.
     */
    public Bitmap loadBitmapForCamera(final String imageUrl, final Context context, final MyImageCallback myImageCallback) {
		synchronized (this) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);			
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		}
		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myImageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(7);
		}
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!isSDcardExist()) {
					try {
						if(imageUrl != null){
							String imgName = MD5Util.getEncryptStringBy32(imageUrl);
							HttpUtil.saveFileToPhone(imageUrl, imgName);
						}
						bitmap = getPhoneImageBitmapByUrlForCamera(context,imageUrl);
					} catch (Exception e) {
						MyLog.e("download error"+e.getMessage());
					}

				}else {
					try {
						if(imageUrl != null){
							String imgName = MD5Util.getEncryptStringBy32(imageUrl);
							HttpUtil.saveFile(imageUrl, MMUtils.SDCARD_IMG_ROOT_DIR + File.separator+imgName );
						}
						bitmap = getSDCardImageBitmapByUrlForCamera(imageUrl);
					} catch (Exception e) {
						MyLog.e("download error"+e.getMessage());
					}
				}
				if(bitmap!=null && !bitmap.isRecycled())
					cache(imageUrl, bitmap);

				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		});

		return null;
		
	}
    
    /**
     * Not synchronized and without the isComplete check of getSDCardImageBitmapByUrl. A
     * bounds-only pass reads the size, and images taller than 1024 px decode at half size:
     * 3000x4000 becomes 1500x2000. Width is not checked.
     */
    public static Bitmap getSDCardImageBitmapByUrlForCamera(final String imgUrl) {
		Bitmap bitmap = null;
		
		if(imgUrl!=null){
			String imgName = MD5Util.getEncryptStringBy32(imgUrl);
			{
		       	FileInputStream fis = null;
			    try {
				    String fullPath = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator + imgName;
				    File f = new File(fullPath);
				    if(!f.exists()){
				    	return null;
				    }
				    try{
					    fis = new FileInputStream(f);
					    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			              
			              bmpFactoryOptions.inJustDecodeBounds = true;
			              // With inJustDecodeBounds set, the call returns no bitmap but fills
			              // outWidth and outHeight. decodeFileDescriptor leaves the descriptor's
			              // position where it was, so the second decode can read the same
			              // descriptor again.
			              BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bmpFactoryOptions);
			              if(bmpFactoryOptions.outHeight>1024){
			            	  bmpFactoryOptions.inSampleSize = 2;
			              }

			              bmpFactoryOptions.inJustDecodeBounds = false;
			              bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bmpFactoryOptions);  
			    }catch (OutOfMemoryError e) {
			        	MyLog.e("getSDCardImageBitmapByUrl OutOfMemoryError");
			        	System.gc();
			        	System.runFinalization();
				    }
			    }catch(Exception error){
			     	error.printStackTrace();
			    }finally{
			    	if(fis!=null){
			    		try {
			    			fis.close();
				        } catch (IOException e) {
					        e.printStackTrace();
				        }
			    	}
			    }
		       	
		}
	}
		return bitmap;
	}
    
	/**
	 * Phone-storage variant of the same two-pass decode; it opens the name through the caller's
	 * context, not MMUtils.getContext().
	 */
	public static Bitmap getPhoneImageBitmapByUrlForCamera(Context context,final String imgUrl) {
		Bitmap bitmap = null;
		if(imgUrl!=null){
		String imgName = MD5Util.getEncryptStringBy32(imgUrl);
		{
	       	FileInputStream fis = null;

		    try {
		    	fis = context.openFileInput(imgName);
		    	 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	              
                 bmpFactoryOptions.inJustDecodeBounds = true;
                 BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bmpFactoryOptions);

	              if(bmpFactoryOptions.outHeight>1024){
	            	  bmpFactoryOptions.inSampleSize = 2;
	              }
	              bmpFactoryOptions.inJustDecodeBounds = false;

	              bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bmpFactoryOptions);
		    	
	        } catch (OutOfMemoryError e) {
	        	MyLog.e("getPhoneImageBitmapByUrl OutOfMemoryError");
	        	System.gc();
	        	System.runFinalization();
	        }catch(Exception error){
		     	error.printStackTrace();
		    }
		    finally{
		    	if(fis!=null){
		    		try {
		    			fis.close();
			        } catch (IOException e) {
				        e.printStackTrace();
			        }
		    	}
		    }
		}
	}
        	return bitmap;
	}
	
        
	/**
	 * Locked for the whole call. The key is args[0] when given, else imgUrl. The worker does
	 * nothing unless external storage is mounted; then, and when the file is missing or decoding
	 * throws, the callback never fires. Callers can't rely on a null callback here.
	 */
	public synchronized Bitmap getRatioImage(final boolean isRound, final String imgUrl,
			final MyImageCallback myImageCallback,final String... args) {

		String cacheKey = imgUrl;
		if(args!=null && args.length>0){
			cacheKey = args[0];
		}
		final String imageUrlCacheKey = cacheKey;
		
		if (imageCache.containsKey(imageUrlCacheKey)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrlCacheKey);			
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled() && ImageStoreUtils.isComplete(imgUrl)) 
				return bitmap;
		}

		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The callback gets imgUrl, not the cache key, so with args[0] set the two differ.
				myImageCallback.imageLoaded((Bitmap) message.obj, imgUrl);
			}
		};
		
		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(5);
		}
		
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (imgUrl != null && isSDcardExist()) {
						String localUrl = imgUrl;

						// For an http or https URL the image is read from its stored copy under
						// SDCARD_IMG_ROOT_DIR; any other string is taken as a local file path.
						if(URLUtil.isNetworkUrl(imgUrl)){
							String imgName = MD5Util.getEncryptStringBy32(imgUrl);
							localUrl = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator+imgName;
							
						    File f = new File(localUrl);
	                        // An existing stored file is reused with no new save, unlike
	                        // loadBitmap, which calls HttpUtil every time.
	                        if(!f.exists()){
							  HttpUtil.saveFile(imgUrl, localUrl);
						    }
						}
						
					    File f = new File(localUrl);
					    
					    FileInputStream fis = null;
					    try {
						    if(f.exists()){
						    	fis = new FileInputStream(f);

						    	BitmapFactory.Options bfOptions = new BitmapFactory.Options();
								  bfOptions.inDither=false;
								  bfOptions.inScaled=false;
								  bfOptions.inPurgeable=true;
								  bfOptions.inInputShareable=true;
								  bfOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
							      bfOptions.inJustDecodeBounds = true;

							      BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bfOptions);
							      // The image's height is compared with MMUtils.window_width and
							      // its width with window_height. Sampling happens only when both
							      // ratios exceed 1 and uses the larger: ratios 3 and 2 give
							      // inSampleSize 3, which the decoder may round down to 2. If
							      // either ratio is 1 or less, the image decodes at full size.
							      int heightRatio = (int)Math.ceil(bfOptions.outHeight/ MMUtils.window_width);
							      int widthRatio = (int)Math.ceil(bfOptions.outWidth/ MMUtils.window_height);
							      int sampleSize = 1;
							      if (heightRatio > 1 && widthRatio > 1) {
							          if (heightRatio > widthRatio) {      
							            bfOptions.inSampleSize = heightRatio;    
							          } else {      
							            bfOptions.inSampleSize = widthRatio;
							          }   
							      } else{
							    	  bfOptions.inSampleSize = sampleSize;
							      }

							      bfOptions.inJustDecodeBounds = false;
							      
							      Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(),null,bfOptions);

							      if(isRound){
							    	  // toRoundBitmap returns a new square bitmap; only that
							    	  // rounded copy is cached and sent.
							    	  bitmap = toRoundBitmap(bitmap);
							      }
							      
							      if(bitmap!=null && !bitmap.isRecycled()){
							    	  cache(imageUrlCacheKey, bitmap);
							      }
							      
							      Message message = handler.obtainMessage(0, bitmap);
						          handler.sendMessage(message);
						    }
                        
					    }catch(OutOfMemoryError error){
					    	System.gc();
						    System.runFinalization();
					    }catch(Exception error){
					    	MyLog.e(error.toString());						   
					    }
					    finally{
						    try {
								if(fis!=null){
									fis.close();
								}
							} catch (IOException e) {
								MyLog.e(e.getMessage());								
							}
					    }
				     }				     
				} catch (Exception e) {
					MyLog.e(e.toString());
				}
				
			}
		});

		return null;
	}
	
	
	/**
	 * 将图片转为圆角
	 * @param bitmap 原图
	 * @param roundPx 图片圆角的弧度(单位:像素(px))
	 * @return 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {         
		 // The canvas starts fully transparent, an opaque rounded rectangle is drawn as a mask,
		 // and SRC_IN then keeps the source pixels only where the mask is. The corners stay
		 // transparent, and the mask colour only matters through its alpha.
		 Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap         
		 		.getHeight(), Bitmap.Config.ARGB_8888);         
		 Canvas canvas = new Canvas(output);  
		  
		 int color = 0xff424242;         
		 Paint paint = new Paint();
		 Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		 RectF rectF = new RectF(rect);
		 
		 paint.setAntiAlias(true);
		 canvas.drawARGB(0, 0, 0, 0);         
		 paint.setColor(color);        
		 
		 canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));         
		 canvas.drawBitmap(bitmap, rect, rect, paint);
		System.gc(); 
		 return output;
	}
	
	/**
	 * Crops to a square whose side is the shorter edge and masks it to a circle of radius side/2.
	 * For 300x200: roundPx 100, clip 50, src (50,0,250,200), dst (0,0,200,200), output 200x200. A
	 * tall image keeps its top square, not the centre. The integer division truncates: a width of
	 * 201 gives roundPx 100.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) { 
        int width = bitmap.getWidth(); 
        int height = bitmap.getHeight(); 
        float roundPx; 
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom; 
        if (width <= height) { 
            roundPx = width / 2; 
            top = 0;          
            bottom = width; 
            left = 0; 
            right = width; 
            height = width;
            
            dst_left=0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;        
        } else { 
            roundPx = height / 2; 
            float clip = (width - height) / 2; 
            left = clip; 
            right = width - clip;          
            top = 0;
            bottom = height; 
            width = height; 
            
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;

        } 
  
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(output); 
         
        final int color = 0xff424242; 
        final Paint paint = new Paint(); 
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom); 
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom); 
        final RectF rectF = new RectF(dst); 
         
        paint.setAntiAlias(true); 
       
        canvas.drawARGB(0, 0, 0, 0); 
        paint.setColor(color); 
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
         
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
        canvas.drawBitmap(bitmap, src, dst, paint); 
        return output; 
       
    } 
	 /**
	  * The same square crop, but the mask is drawn in borderColor0x and the image goes into dst
	  * shrunk by borderPx on each side. The ring between that inner rectangle and the circle keeps
	  * the mask colour and forms the border. Side 200 with border 4: image at (4,4,196,196),
	  * stroke radius 100 - 4/2 = 98, and a 4 px stroke covers 96 to 100 from the centre.
	  */
	 public static Bitmap toRoundBitmap(int borderPx, int borderColor0x, Bitmap bitmap) { 
        int width = bitmap.getWidth(); 
        int height = bitmap.getHeight(); 
        float roundPx; 
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom; 
        if (width <= height) { 
            roundPx = width / 2; 
            top = 0;          
            bottom = width; 
            left = 0; 
            right = width; 
            height = width;
            
            dst_left=0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;        
        } else { 
            roundPx = height / 2; 
            float clip = (width - height) / 2; 
            left = clip; 
            right = width - clip;          
            top = 0;
            bottom = height; 
            width = height; 
            
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;

        } 
  
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(output); 
         
        final int color = borderColor0x; 
        final Paint paint = new Paint(); 
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom); 
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom); 
        final RectF rectF = new RectF(dst); 
       final Rect bitmapDst = new Rect((int)dst_left+borderPx, (int)dst_top+borderPx, (int)dst_right-borderPx, (int)dst_bottom-borderPx); 
         
        paint.setAntiAlias(true); 
       
        canvas.drawARGB(0, 0, 0, 0); 
        paint.setColor(color); 
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
         
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
        canvas.drawBitmap(bitmap, src, bitmapDst, paint); 
        
        Paint bgPaint = new Paint();
        bgPaint.setColor(borderColor0x);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderPx);
        // paint still carries SRC_IN and the border colour, so the stroke only colours pixels
        // already inside the circular mask.
        canvas.drawCircle(roundPx, roundPx, roundPx-borderPx/2, paint);
        
        return output; 
       
    } 
	 
	 /**
	  * Copies the top part of orgbitmap at its full width, with a height that keeps the
	  * cutWidth:cutHeight ratio. Width 600 with a 300x100 cut gives height 200, so rows 0 to 199
	  * are copied. The result is cached under cutImgUrl, which is only a key and is never loaded.
	  */
	 public Bitmap loadCutBitmap(final Bitmap orgbitmap,final int cutWidth,final int cutHeight,final String cutImgUrl,
				final MyImageCallback myImageCallback) {
			
			String imageUrlCacheKey = cutImgUrl;
			
			synchronized (this) {
			if (imageCache.containsKey(imageUrlCacheKey)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrlCacheKey);			
				Bitmap bitmap = null;
				if(softReference!=null){
					bitmap=softReference.get();
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
			}
			
			//加载完成后通过回调返回图片
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					myImageCallback.imageLoaded((Bitmap) message.obj, cutImgUrl);
				
				}
			};
			
			if(pool.isTerminated()){
				pool = Executors.newFixedThreadPool(5);
			}
			
			
			pool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						
						int width=  orgbitmap.getWidth();
						// The float arithmetic avoids integer truncation until the final cast. If
						// the values lead createBitmap or drawBitmap to fail, the catches below
						// only print, and no callback is sent.
						int height = (int)( (float)cutHeight* width/cutWidth);
						
						
                        Bitmap   output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output); 
                         
                        final Paint paint = new Paint(); 
                        final Rect src = new Rect(0, 0, width, height); 
                        
                        canvas.drawBitmap(orgbitmap, src, src, paint);
                        
                        if(output!=null && !output.isRecycled()){
					    	  cache(imageUrlCacheKey, output);
					    }
					      
					    Message message = handler.obtainMessage(0, output);
				        handler.sendMessage(message);
						    
					     				     
					} catch (Exception e) {
						e.printStackTrace();
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					
				}
			});

			return null;
		}
	 
	 /**
	  * Cuts orgbitmap into horizontal strips, one for each view, each with the height that keeps
	  * signleWidth:signleHeight at the source width; the last view gets whatever rows are left. A
	  * 600x1000 source with 300x200 and three views gives strips 0-400, 400-800 and 800-1000.
	  * Nothing is cached, and each strip is posted to the caller's handler.
	  */
	 public void loadCutVerticalBitmap(final Bitmap orgbitmap,final int signleWidth,final int signleHeight,final ArrayList<View> childViews,final 
			 Handler handler) {
		
			if(pool.isTerminated()){
				pool = Executors.newFixedThreadPool(5);
			}
			
			pool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						for(int i=0;i<childViews.size();i++){
							final View childView = childViews.get(i);							
							int width=  orgbitmap.getWidth();
							int height = (int)( (float)signleHeight* width/signleWidth);
							
							Bitmap  output = null;
							if(i<childViews.size()-1){
								output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							}else{
								// If earlier strips already use up the source, this height is zero
								// or less, createBitmap throws, and the loop stops, leaving the
								// remaining views unchanged.
								output = Bitmap.createBitmap(width, orgbitmap.getHeight()-height*i, Bitmap.Config.ARGB_8888);
							}
	                        Canvas canvas = new Canvas(output); 
	                         
	                        final Paint paint = new Paint(); 
	                        final Rect src,dst; 
	                        if(i<childViews.size()-1){
	                        	src = new Rect(0, height*i, width, height*i+height); 
	                        	dst = new Rect(0, 0, width, height);
	                        }else{
	                        	src = new Rect(0, height*i, width, orgbitmap.getHeight()); 
	                        	dst = new Rect(0, 0, width, orgbitmap.getHeight()-height*i);
	                        }
	                        
	                        canvas.drawBitmap(orgbitmap, src, dst, paint);
	                        
	                        final Bitmap bitmap = output;
	                        
	                        handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Applied only when the view still has a parent, so views
									// removed while the strips were being cut are skipped.
									if(childView!=null && childView.getParent()!=null && bitmap!=null && !bitmap.isRecycled()){
										// The BitmapDrawable constructor without Resources targets
										// DENSITY_DEFAULT, so matching the bitmap's density keeps
										// the drawable's size equal to the strip's pixel size.
										bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
										childView.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					
				}
			});
		}
		
	 
	 
	 /**
	  * Same flow as the other getRatioImage, except that rounding adds a border of borderPx in
	  * borderColor0x. The same rules about the mount state and silent failures apply.
	  */
	 public synchronized Bitmap getRatioImage(final int borderPx, final int borderColor0x,final boolean isRound, final String imgUrl,
				final MyImageCallback myImageCallback,final String... args) {

			String cacheKey = imgUrl;
			if(args!=null && args.length>0){
				cacheKey = args[0];
			}
			final String imageUrlCacheKey = cacheKey;
			
			if (imageCache.containsKey(imageUrlCacheKey)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrlCacheKey);			
				Bitmap bitmap = null;
				if(softReference!=null){
					bitmap=softReference.get();
				}
				if (bitmap != null && !bitmap.isRecycled() && ImageStoreUtils.isComplete(imgUrl)) 
					return bitmap;
			}

			//加载完成后通过回调返回图片
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					myImageCallback.imageLoaded((Bitmap) message.obj, imgUrl);
				}
			};
			
			if(pool.isTerminated()){
				pool = Executors.newFixedThreadPool(5);
			}
			
			
			pool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						if (imgUrl != null && isSDcardExist()) {
							String localUrl = imgUrl;

							if(URLUtil.isNetworkUrl(imgUrl)){
								String imgName = MD5Util.getEncryptStringBy32(imgUrl);
								localUrl = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator+imgName;

							    File f = new File(localUrl);
		                        if(!f.exists()){
								  HttpUtil.saveFile(imgUrl, localUrl);
							    }
							}
							
						    File f = new File(localUrl);
						    
						    FileInputStream fis = null;
						    try {
							    if(f.exists()){
							    	fis = new FileInputStream(f);

							    	BitmapFactory.Options bfOptions = new BitmapFactory.Options();
									  bfOptions.inDither=false;
									  bfOptions.inScaled=false;
									  bfOptions.inPurgeable=true;
									  bfOptions.inInputShareable=true;
									  bfOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
								      bfOptions.inJustDecodeBounds = true;

								      BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bfOptions);
								      int heightRatio = (int)Math.ceil(bfOptions.outHeight/ MMUtils.window_width);
								      int widthRatio = (int)Math.ceil(bfOptions.outWidth/ MMUtils.window_height);
								      int sampleSize = 1;
								      if (heightRatio > 1 && widthRatio > 1) {
								          if (heightRatio > widthRatio) {      
								            bfOptions.inSampleSize = heightRatio;    
								          } else {      
								            bfOptions.inSampleSize = widthRatio;
								          }   
								      } else{
								    	  bfOptions.inSampleSize = sampleSize;
								      }

								      bfOptions.inJustDecodeBounds = false;
								      
								      Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(),null,bfOptions);

								      if(isRound){
								    	  bitmap = toRoundBitmap(borderPx,borderColor0x,bitmap);
								      }
								      
								      if(bitmap!=null && !bitmap.isRecycled()){
								    	  cache(imageUrlCacheKey, bitmap);
								      }
								      
								      Message message = handler.obtainMessage(0, bitmap);
							          handler.sendMessage(message);
							    }
	                        
						    }catch(OutOfMemoryError error){
						    	System.gc();
							    System.runFinalization();
						    }catch(Exception error){
						    	MyLog.e(error.toString());						   
						    }
						    finally{
							    try {
									if(fis!=null){
										fis.close();
									}
								} catch (IOException e) {
									MyLog.e(e.getMessage());								
								}
						    }
					     }				     
					} catch (Exception e) {
						MyLog.e(e.toString());
					}
					
				}
			});

			return null;
		}
	 
	 
	 /**
	  * Returns the SD-card file if it exists, and otherwise the private-files path, whether or not
	  * that exists. It returns null for a null URL, and it does not look at the mount state.
	  */
	 public static File getFileByUrl(String imgUrl){
			
			File f =null;
			if(imgUrl!=null){
			String imgName = MD5Util.getEncryptStringBy32(imgUrl);
			{
			    try {
				    String fullPath = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator + imgName;
				    f = new File(fullPath);
				    if(!f.exists()){
				    	f = new File("data/data/"+MMUtils.getContext().getPackageName()+"/files/"+imgName);
				    	
				    }
			    }catch(Exception error){
			     	error.printStackTrace();
			    }
			}
		}
		return f;
		
	}
	 
	 /**
	  * True only for MEDIA_MOUNTED; any other state, read-only mounts included, counts as absent.
	  */
	 public static boolean isSDcardExist(){
			boolean isExists = false;
			String path =  Environment.MEDIA_MOUNTED;
			if(path.equals(Environment.getExternalStorageState()))
			{
				isExists = true;
			}
			else
			{
				isExists = false;
			}
			return isExists;
		}
	 
	 /**
	  * Returns the live map itself. Changes made through it are not under the instance lock that
	  * lookups and cache() take.
	  */
	 public HashMap<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}
	/**
	 * Replaces the map without taking the lock; tasks already queued store their results into the
	 * new map through cache().
	 */
	public void setImageCache(HashMap<String, SoftReference<Bitmap>> imageCache) {
		this.imageCache = imageCache;
	}
	
	/**
	 * Returns the local path at once when the file is already stored for the current mount state.
	 * Otherwise it returns null, stores the URL in the background and passes the path to
	 * fileLoaded, or null if storing threw.
	 */
	public String loadFile(final String orgUrl, Context context,
			final MyFileCallback myFileCallback) {
		
		String phoneUrl = null;
		String sdcardUrl = null;
		
		final String imgName = MD5Util.getEncryptStringBy32(orgUrl);
		phoneUrl = "data/data/"+MMUtils.getContext().getPackageName()+"/files/"+imgName;
		
		sdcardUrl = MMUtils.SDCARD_IMG_ROOT_DIR + File.separator+imgName;
		
		if(!isSDcardExist()){
			File file =  new File(phoneUrl);
		    if(file.exists())
		    {
		    	return phoneUrl;
		    }
		}
		else{
			 File file =  new File(sdcardUrl);
			    if(file.exists()){
			    	phoneUrl = sdcardUrl;
			    	return phoneUrl;
			     }
		}
		
		//加载完成后通过回调返回文件路径
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myFileCallback.fileLoaded((String) message.obj, orgUrl);
			}
		};
		
		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(5);
		}
		
		// The runnable can only capture effectively final locals, hence the copies.
		final String tempPhoneUrl = phoneUrl;
		final String tempSdcardUrl = sdcardUrl;
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				String localUrl =null;
				if (!isSDcardExist()) {
					try {
						if(orgUrl != null){
							HttpUtil.saveFileToPhone(orgUrl, imgName);
							localUrl = tempPhoneUrl;
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else {
					try {
						if(orgUrl != null){
						    HttpUtil.saveFile(orgUrl, tempSdcardUrl );
						    localUrl = tempSdcardUrl;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// localUrl is set only after the save call returns, so a save that throws reports
				// null.
				Message message = handler.obtainMessage(0, localUrl);
				handler.sendMessage(message);
			}
		});
		
		return null;
	}
	
	/**
     * 第一步：检查内存
     * 第二步：按显示尺寸计算采样率读取本地图片文件
     * @param imageUrl 本地图片文件路径
     * @param myImageCallback callback
     */
    public Bitmap  loadSizeBitmap(final String imageUrl,final float displayHeight,final float displayWidth,Context context, final MyImageCallback myImageCallback) {

		// imageUrl is a local file path here, with no network step. Both ratios use float division
		// before ceil: a 4000x3000 image for a 1000x750 display gives ceil(4.0) = 4 and ceil(4.0)
		// = 4, so the sample size is 4. If either ratio is 1 or less, the image decodes at full
		// size.
		synchronized (this) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl); 
			
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		}
		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myImageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(5);
		}
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();       
                 bmpFactoryOptions.inJustDecodeBounds = true;
                 // A bounds-only decode returns null, so bmp stays null unless the real decode
                 // below works.
                 Bitmap bmp = BitmapFactory.decodeFile(imageUrl, bmpFactoryOptions);
                 
                 int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)displayHeight);
                 int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)displayWidth);
                 if (heightRatio > 1 && widthRatio > 1)
                 {
                     if (heightRatio > widthRatio)
                     {      
                            bmpFactoryOptions.inSampleSize = heightRatio;    
                     } else {      
                        bmpFactoryOptions.inSampleSize = widthRatio;   
                     }   
                 }

                 bmpFactoryOptions.inJustDecodeBounds = false;

				try {
					 final File f = new File(imageUrl);
					    // A missing file returns here, before any message, so the callback is not
					    // called for it.
					    if(!f.exists()){
					    	return;
					    }
					    
				    FileInputStream fis = null;
				    try {
					    fis = new FileInputStream(f);

					    bmp =BitmapFactory.decodeFileDescriptor(fis.getFD(),null, bmpFactoryOptions);
					   
				    }catch(OutOfMemoryError error){
				    	System.gc();
					    System.runFinalization();
				    }catch(Exception error){
				     	error.printStackTrace();
				    }finally{
				    	try {
							if(fis!=null){
								fis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();								
						}
				    }
			     
			     
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				if(bmp!=null && !bmp.isRecycled())
					cache(imageUrl, bmp);

				Message message = handler.obtainMessage(0, bmp);
				handler.sendMessage(message);
			}
		});

		return null;
	}


    /**
     * Reads from the caller's sdCardDir, using the hashed name and the shared bfOptions, with no
     * network step. When storage is not mounted or the file is missing, the callback gets null.
     */
    public Bitmap loadBitmapWithSDCardDir(final String sdCardDir,final String imageUrl, Context context, final MyImageCallback myImageCallback) {

		synchronized (this) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl); 
			Bitmap bitmap = null;
			if(softReference!=null){
				bitmap=softReference.get();
			}
			if (bitmap != null && !bitmap.isRecycled() && ImageStoreUtils.isComplete(imageUrl)) {
				return bitmap;
			}
		}
		}
		//加载完成后通过回调返回图片
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				myImageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};


		if(pool.isTerminated()){
			pool = Executors.newFixedThreadPool(5);
		}
		
		pool.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				if(isSDcardExist())
				{
					 FileInputStream fis = null;
					try {
						if(imageUrl != null){
						    String imgName = MD5Util.getEncryptStringBy32(imageUrl);
						    String localPath = sdCardDir + File.separator + imgName;
						       	
							 try {
							    	String fullPath = sdCardDir + File.separator + imgName;
									final File f = new File(fullPath);
								    if(f.exists()){
									 try{
									    fis = new FileInputStream(f);
											bitmap =BitmapFactory.decodeFileDescriptor(fis.getFD(),null, bfOptions);
								    }catch (OutOfMemoryError e) {
								    	MyLog.e("getSDCardImageBitmapByUrl OutOfMemoryError");
								    	System.gc();
								    	System.runFinalization();
								    }finally{
								    	if(fis!=null){
								    		try {
								    			fis.close();
								    			// Setting fis to null after closing keeps the outer
								    			// finally from closing it a second time.
								    			fis =null;
									        } catch (IOException e) {
										        e.printStackTrace();
									        }
								    	}
								    }
								    }
								} catch (Exception e) {//文件不存在返回null
									e.printStackTrace();
								}finally{
							    	if(fis!=null){
							    		try {
							    			fis.close();
								        } catch (IOException e) {
									        e.printStackTrace();
								        }
							    	}
							    }
						}
						
					}catch (Exception e) {//非正常的文件返回null
						e.printStackTrace();
					}
				}
				if(bitmap!=null && !bitmap.isRecycled())
					cache(imageUrl, bitmap);

				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		});

		return null;
	}
    
	// 文件加载完成回调
	public static interface MyFileCallback {
		public void fileLoaded(String filePath, String orgUrl);
	}

    
	/** Pool threads store their results here, under the lock that the cache reads take. */
	private synchronized void cache(String key, Bitmap bitmap) {
		imageCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	// 内存释放
	public synchronized void free() {
		synchronized (MyAsyncImageLoader.class) {
			if (imageCache.size() > 0) {
				Set<Map.Entry<String, SoftReference<Bitmap>>> set = imageCache
						.entrySet();
				Iterator<Map.Entry<String, SoftReference<Bitmap>>> ite = set
						.iterator();
				while (ite.hasNext()) {
					Map.Entry<String, SoftReference<Bitmap>> entry = ite.next();
					SoftReference<Bitmap> wr = entry.getValue();
					Bitmap bmp = wr.get();
					wr.clear();
					if(bmp!=null && !bmp.isRecycled()){
					}
				}
				imageCache.clear();
			}

		}
	}
	
}
