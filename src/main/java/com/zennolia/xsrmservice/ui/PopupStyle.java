package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.R;

public class PopupStyle
{
    /**
     * Plain holder of popup sizes, images and colours. itemColor is a hex string, while the text
     * colours are ints.
     */
    public int width;
    public int height;

    // Popup background image
    public int backgroundRes = R.mipmap.popup_img_bg;

    public int itemWidth;
    public int itemHeight;
    public ViewConfig primaryIcons;

    public int textColor = -1;
    public int selectedTextColor = -1;
    public String itemColor = "#333333";

    public ViewConfig secondaryIcons;

    // Tempo popup: the tempo value's colour and background.
    public int tempoTextColor;
    public int tempoBgRes;

    // Play-count dialog: the count's background and the confirm button's.
    public int countBgResId;
    public int confirmButtonRes;
}
