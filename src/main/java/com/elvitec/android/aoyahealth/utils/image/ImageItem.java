/*
 * Holds one image path together with its selection flag for an image list.
 */
package com.elvitec.android.aoyahealth.utils.image;

/**
 * 图片列表中的一项
 */
public class ImageItem {
    public String imagePath;
    public boolean isSelected;
}
