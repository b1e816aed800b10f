/*
 * Supplies a local thumbnail file for sharing. downloadWebIcon either renders the bundled launcher
 * icon to a PNG, or downloads a remote image, shrinks it to about 32 KB of JPEG and stores it
 * under a fixed folder on external storage. The one shared instance keeps the context, listener
 * and current file path in fields, so the path chosen in iconImage or downloadIconImage is the one
 * the listener receives. A file already on disk that decodes is reused without a network call, and
 * one whose header cannot be decoded is deleted so it is fetched again. Results arrive through
 * DownloadLister: directly for the icon and cached cases, and through a Handler for new downloads.
 */
package com.evtaza.sharetool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Name：  下载图片以及压缩图片的工具类
 */
public class ShareImageUtil {
    private String imageUrl;
    private Context context;
    private DownloadLister onDownloadLister;
    /**
     * Both the icon PNG and the downloaded JPEGs are written inside this directory, and iconImage
     * and saveBitmap create it with mkdirs when it is absent.
     */
    private final String rootFileName = Environment.getExternalStorageDirectory().toString() + "/jky/100赞/";//这里我取了一个根目录起名100赞，其实取什么无所谓，只要路径对了就行

    public static final String TAG = "ShareImageUtil";
    private String fileName;
    private ArrayList<String> files = new ArrayList<>();

    private static ShareImageUtil instance;

    public static ShareImageUtil getInstance() {
        if (instance == null) {
            synchronized (ShareImageUtil.class) {
                if (instance == null) {
                    instance = new ShareImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The singleton keeps context, listener and fileName in fields; a download in progress keeps
     * its own URL, path and listener, so a second call does not redirect the first result.
     */
    public void downloadWebIcon(Context context, String imageUrl, DownloadLister onDownloadLister) {
        this.context = context;
        this.onDownloadLister = onDownloadLister;
        this.imageUrl = imageUrl;

        if (TextUtils.isEmpty(this.imageUrl)) {//如果传过来的路径是空的，就用app的图标改变路径然后返回给分享的地方
            iconImage();
        } else {
            downloadIconImage();//传过来的路径不是空的，则从网络上下载
        }

    }

    /**
     * 没有网络图片时，将app图标压缩后保存到本地
     *
     */
    private void iconImage() {
        fileName = rootFileName + "icon" + R.string.app_name + ".png";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);//这里是一个app的图标，可以随意找
        File dirs = new File(rootFileName);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                // If the file cannot be created the listener gets error and nothing is saved.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadLister.error();
                return;
            }
        }
        try {
            // compressImage scales the icon until its JPEG encoding fits 32 KB, but the result is
            // then stored as lossless PNG, so the file on disk may exceed that size.
            bitmap = compressImage(bitmap, 32);
            try (FileOutputStream fout = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
            }
            onDownloadLister.finish(this.fileName);
        } catch (Exception e) {
            e.printStackTrace();
            onDownloadLister.error();
        }
    }

    /**
     * 如果不是app图标，而是服务器上过来的图片路径，就按照下列步骤去从网络下载图片了
     *
     */
    private void downloadIconImage() {
        fileName = rootFileName + urlToFileName(imageUrl);
        boolean isExists = imageIsExists(fileName);
        // A cached file that decodes skips the download, and the listener is called at once on the
        // calling thread.
        if (isExists) {
            onDownloadLister.finish(fileName);
        } else {
            final String path = fileName;
            final String url = imageUrl;
            final DownloadLister lister = onDownloadLister;
            // The no-argument Handler binds to the looper of the calling thread, so finish and
            // error run there and not on the download thread; what 0 means the file was saved and
            // 1 means the write failed.
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            lister.finish(path);
                            break;
                        case 1:
                            lister.error();
                            break;
                    }
                }
            };

            new Thread(new Runnable() {              //新开启一个线程去从网络下载图片
                @Override
                public void run() {
                    // getBitmap returns null when the fetch or decode fails, and compressImage
                    // then substitutes the launcher icon, so a broken URL still ends in finish
                    // with the icon saved under the name taken from the URL.
                    Bitmap bitmap = getBitmap(url);
                    bitmap = compressImage(bitmap, 32);
                    boolean isSave = saveBitmap(path, bitmap);
                    if (isSave) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }

            }).start();

        }
    }

    /**
     * Title: 计算该图片是否存在，文件损坏时删除
     *
     * @param bitmapPath
     * @return boolean
     */
    private boolean imageIsExists(String bitmapPath) {
        Bitmap bitmap = null;
        try {
            File file = new File(bitmapPath);
            if (file.exists()) {
                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is read: with inJustDecodeBounds no pixels are allocated and
                    // decodeFile returns null, leaving the size in outWidth and outHeight.
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(bitmapPath, options);
                    // A dimension of -1 means the file is not a decodable image, for example a
                    // partial write, so it is removed and the caller downloads it again.
                    if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                        file.delete();
                        return false;
                    }
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 把图片转换为本地路径，并且名字会变化，是本地路径了
     *
     * @param iamgeUrl
     * @return
     */
    private String urlToFileName(String iamgeUrl) {
        // With no slash, lastIndexOf gives -1, so substring(0) keeps the whole string.
        int idx = iamgeUrl.lastIndexOf("/");
        String fileName = iamgeUrl.substring(idx + 1);
        return "icon" + fileName;
    }

    /**
     * 把图片转换为本地路径(小图用)
     *
     * @param iamgeUrl
     * @return
     */
    private String urlToFileImageName(String iamgeUrl) {
        int idx = iamgeUrl.lastIndexOf("/");
        String fileName = iamgeUrl.substring(idx + 1);
        return fileName;
    }

    /**
     * 按大小压缩图片，image为null时使用app图标
     *
     * @param image
     * @param bitMapSize 目标大小，单位KB
     * @return
     */
    private Bitmap compressImage(Bitmap image, int bitMapSize) {
        Bitmap bitmap = null;
        if (image == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 85, baos);//质量压缩，把压缩后的数据存放到baos中
            // The scale is the square root of target bytes over current bytes, because byte size
            // follows pixel area: a 128 KB JPEG against a 32 KB target gives sqrt(0.25) = 0.5 per
            // side. An image already under the target gives a zoom above 1 and is enlarged.
            float zoom = (float) Math.sqrt((float) (bitMapSize * 1024) / baos.toByteArray().length);
            Matrix matrix = new Matrix();
            matrix.setScale(zoom, zoom);
            bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            baos.reset();//重置baos,将其清空
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            // JPEG size is not exactly proportional to area, so each pass shrinks the current
            // bitmap by a further 10% per side (about 19% of its pixels) until the encoding is at
            // most 32768 bytes for a 32 KB target.
            while (baos.toByteArray().length > bitMapSize * 1024) {//循环判断，如果压缩后的仍大于bitMapSize KB,继续压缩
                matrix.setScale(0.9f, 0.9f);//每次缩小10%
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            }
        }
        return bitmap;
    }

    /**
     * 保存图片到已经定义好的本地路径地址
     *
     * @param dirPath
     * @param bm
     * @return
     */
    private boolean saveBitmap(String dirPath, Bitmap bm) {
        File path = new File(rootFileName);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(dirPath);
        if (file.exists()) {
            file.delete();
        }
        // Returns true only when the JPEG was written and flushed; open or write failures are
        // printed and give false, which the download thread reports as message 1.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从网络下载图片
     *
     * @param urlpath
     * @return
     */
    private Bitmap getBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            // decodeStream returns null for content that is not an image, so the caller gets null
            // in that case as well as on an IOException.
            map = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;

    }


    /**
     * Callback for downloadWebIcon: finish receives the absolute path of the saved file, and error
     * is called when the file cannot be created or written.
     */
    public interface DownloadLister {

        public void finish(String path);

        public void error();
    }

    public interface DownLoadFinishListener {

        public void finish(ArrayList<String> filePathList);

        public void onError();

        public void onDownload(int currentPosition);
    }
}
