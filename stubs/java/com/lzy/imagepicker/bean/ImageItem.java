// Stand-in for com.lzy.widget:imagepicker (bean.ImageItem): one picked image file.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public long addTime;
}
