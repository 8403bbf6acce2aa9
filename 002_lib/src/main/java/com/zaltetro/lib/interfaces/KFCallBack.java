package com.zaltetro.lib.interfaces;

/**
 * Only one instance is kept: each startChat call replaces the stored callback.
 */
public interface KFCallBack {

    // 右上角按钮点击
    void OnChatActivityTopRightButtonClicked();
    // 使用默认Title右键
    Boolean useTopRightBtnDefaultAction();

    // EC版 商品图片点击
    void OnECGoodsImageViewClicked(String goodsImageUrl);
    // EC版 商品标题点击
    void OnECGoodsTitleDetailClicked(String goodsTitleDetail);
    // EC版 商品价格点击
    void OnECGoodsPriceClicked(String goodsPrice);
    // EC版 商品链接点击
    void OnEcGoodsInfoClicked(String callBackId);}
