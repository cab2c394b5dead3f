/*
 * Application entry point that keeps a static reference to itself, starts xUtils and the device
 * info holder, and sets up Universal Image Loader globally. It also keeps a synchronized list of
 * open activities, so all of them can be finished together or the process can be ended. Subclasses
 * pick the image loading mode through the protected loaderImageWay field, which onCreate reads
 * once.
 */
package com.garrobex.xutils3lib.base;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garrobex.xutils3lib.api.AuthImageDownloader;
import com.garrobex.xutils3lib.tools.DeviceInfo;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

public class BaseApplication extends Application {
    /**
     * Set in onCreate, so getBaseInstance returns null before the application has been created.
     */
    private static BaseApplication instance = null;

    //管理打开的activity
    private List<Activity> activityList = new LinkedList<>();

    /**
     * Read only once in onCreate, so a new value has effect only if a subclass sets it before
     * calling super.onCreate(); both 1001 and 1002 initialize Universal Image Loader, and any
     * other value skips it.
     */
    protected int loaderImageWay = 1001;//图片载入方式
    protected boolean isOnlySupportTls=false;//判断是否只支持tls协议

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the initialization below, so code reached from it can
        // already call getBaseInstance.
        instance = this;

        //xutils3初始化
        x.Ext.init(this);
        x.Ext.setDebug(false);

        //给设备用对象赋值
        DeviceInfo.init(getApplicationContext(), "androidPhone");

        //初始化imageLoader
        if (loaderImageWay == 1001) {
            // The image loader is initialized here with a 5000 ms connect timeout and a 30000 ms
            // read timeout through AuthImageDownloader, with a 50 MB, 100-file disk cache in the
            // app's cache directory.
            this.initUniversalImageLoader();
        } else if (loaderImageWay == 1002) {
            this.initUniversalImageLoader();
        }
    }

    /**
     * UniversalImageLoader init
     */
    public void initUniversalImageLoader() {
        //UniversalImageLoader初始化
        // 获得缓存的位置
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        //创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(4)  // 线程优先级
                .tasksProcessingOrder(QueueProcessingType.FIFO) //设置加载显示图片队列进程
                .denyCacheImageMultipleSizesInMemory()      //内存中不缓存同一图片的多种尺寸
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)  // 缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new AuthImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // Remove for release app
                .build();

        //初始化ImageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * @用途: 增加保存Activity
     */
    public void addActivity(Activity activity) {
        // Every method that touches the list locks on the list itself, so adding and finishing
        // activities from different threads do not interleave.
        synchronized (activityList) {
            // 去掉已销毁的Activity
            for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
                // Destroyed activities are pruned on each add, so the list does not keep finished
                // screens alive; the same activity added twice is kept twice.
                if (it.next().isDestroyed()) {
                    it.remove();
                }
            }
            activityList.add(activity);
        }
    }

    /**
     * @用途: 退出程序
     */
    public void exit() {
        // Each registered activity is asked to finish while the lock is held, and the process is
        // then ended outright.
        synchronized (activityList) {
            for (Activity activity : activityList) {
                activity.finish();
            }
        }
        // Ends the VM with status 0 right after finish() calls are queued, so activity onDestroy
        // callbacks may not get to run.
        System.exit(0);
    }

    /**
     * @用途: 关闭集合中的Activity
     */
    public void finishActivityList() {
        // Finishes every registered activity but leaves them in the list; they are pruned only on
        // the next addActivity.
        synchronized (activityList) {
            for (Activity activity : activityList) {
                activity.finish();
            }
        }
    }

    public int getLoaderImageWay() {
        return loaderImageWay;
    }

    /**
     * Gives static access to the running application object set in onCreate.
     */
    public static BaseApplication getBaseInstance() {
        return instance;
    }

    /**
     * 图片载入方式
     *
     * 1001或1002时，在onCreate中初始化UniversalImageLoader。
     */
    public void setLoaderImageWay(int loaderImageWay){
        // Stores the mode only; onCreate has usually already read it by the time outside code can
        // call this.
        this.loaderImageWay=loaderImageWay;
    }

    public boolean isOnlySupportTls() {
        return isOnlySupportTls;
    }

}
