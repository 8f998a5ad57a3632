package com.zennolia.xsrmservice.ui;

/**
 * Sizes and positions of one practice view, in pixels: the host layout's size and dpi (attachTo),
 * the scales against the design size (computeScale) and what each view's layout step works out
 * for its bars, buttons, labels and popups. The *X cursors advance as controls are placed left to right.
 */
public class LayoutMetrics {
    public double width, height, dpi, scale, scaleX, scaleY, baseScale;
    public double barHeight, barTop, barTopOffset, baseSize, blockHeight, bottomA, bottomB, bottomMargin;
    public double buttonLeft, buttonPadding, buttonSideMargin, buttonSize, buttonSpacing, buttonStartX, buttonStep;
    public double buttonTop, buttonX, contentLeft, contentSpacing, currentX, cursorX, enlargedBarHeight, extraTop;
    public double fontSize, gap, gapSize, horizontalMargin, horizontalScale, iconLeft, iconSize, iconTop, itemSize;
    public double itemSpacing, keyboardBgHeight, labelGap, labelHeight, labelSpacing, labelTextSize, layoutScale;
    public double leftEdge, leftMargin, marginX, maxKeyValue, originX, padding, paddingBottom, paddingTop;
    public double popupScale, popupSize, progressWidth, reserved, rightMargin, rightPadding, rowHeight, scaleFactor;
    public double scoreHeight, scoreLeft, scoreScale, sideMargin, startX, statusHeight, textScale, textSize;
    public double titleFontSize, titleGap, titleHeight, toolbarIconSize, toolbarItemWidth, toolbarScale;
    public double toolbarSpacing, toolbarStartX, toolbarTop, topOffset, unit, unitScale, unitSize, verticalGap;
    public double verticalMargin, verticalScale, viewHeight, viewWidth, widthRatio, xCursor;
}
