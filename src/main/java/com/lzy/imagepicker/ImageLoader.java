package com.lzy.imagepicker;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * {@link android.widget.ImageView} 加载图片的通用接口
 */
public interface ImageLoader extends Serializable {

    /**
     * 显示
     *
     * @param path      路径
     * @param imageView myImageView
     * @param width     myImageView的强制宽度
     * @param height    myImageView的强制高度
     */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /**
     * 清除内存缓存
     */
    void clearMemoryCache();

}
