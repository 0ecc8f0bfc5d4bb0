/*
 * Screen for applying for a refund on an order, or editing an existing refund application, with up
 * to three voucher pictures and a remark. Extras from the starting intent choose the mode: edit
 * mode shows the saved refund, while a new application loads the order's goods and pay amount from
 * the server. Pictures come from the gallery or camera and are kept in three parallel lists. On
 * submit, each local picture not yet uploaded is sent, and completion is detected by counting
 * callbacks. Once all have succeeded, the apply or edit request goes out with the collected URLs.
 */
package com.ralnolio.familyhealth.ui.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.RefundDetailBean;
import com.ralnolio.familyhealth.mode.RefundOrderBean;
import com.ralnolio.familyhealth.mode.UploadPicBean;
import com.ralnolio.familyhealth.mode.event.RefundEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseNetworkActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.SmartLog;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.ImagePickDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请退款
 */
public class RefundApplyActivity extends BaseNetworkActivity implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult to resume opening the camera.
     */
    public static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * When the starting intent carries a RefundDetailBean under this key, the screen edits that
     * refund instead of creating a new application.
     */
    public static final String EXTRA_REFUND_INFO = "key_refund_info";
    private ViewGroup goodsContainer; // 商品容器
    private ViewGroup voucherContainer; // 凭证图容器
    private TextView refundPriceView; // 退款金额
    private EditText remarkEdit;
    private TextView refundPriceTips; // 退款金额提示
    private TextView submitButton;
    private ImageView uploadButton; // 添加上传图标
    /**
     * Reset at the start of each upload batch in submit, incremented by upload success callbacks,
     * and compared with the batch size in onUploadProgress.
     */
    private int uploadSuccessCount = 0; // 上传成功计数
    /**
     * Read from the "order_id" extra; used to load order info and to send a new application.
     */
    private int orderId;


    // 是否是编辑退款申请
    private boolean isEditMode;
    private static final int MAX_VOUCHER_COUNT = 3;// 最多上传图片个数
    /**
     * Set only in edit mode; its id is what submitRefundEdit sends.
     */
    private RefundDetailBean refundDetail;
    /**
     * Holds remote and local pictures in the same order as their views in voucherContainer, since
     * both are appended together.
     */
    private List<VoucherPicBean> selectedPics = new ArrayList<>(); // 选择上传的凭证图
    /**
     * Cleared at each submit and after a full success, so its size counts only failures of the
     * current batch.
     */
    private List<VoucherPicBean> failedPics = new ArrayList<>(); // 上传失败的图片
    /**
     * This list is sent as the voucher list. It holds the pictures of an edited refund plus every
     * successful upload, minus removed pictures.
     */
    private List<String> uploadedUrls = new ArrayList<>(); // 图片上传成功后的 url

    /**
     * A picture has remoteUrl when it came from an existing refund or once it has been uploaded,
     * and localPath when it was picked on the device. Matching and upload decisions depend on
     * which one is set.
     */
    private class VoucherPicBean {
        public String remoteUrl; // 图片远程地址
        public String localPath; // 图片本地地址
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_apply;
    }

    @Override
    protected void requestData() {
        // Edit mode needs no request because the refund detail came with the intent.
        if (isEditMode) {
            // 显示请求结果
            showRefundDetail(refundDetail);
        } else {
            //未申请退款 先查出orderId的订单信息
            showLoading();
            InterfaceAPI.getInstance().getRefundOrderInfo(orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    hideLoading();
                    RefundOrderBean bean = jsonResponse.getData(new TypeToken<RefundOrderBean>() {
                    });
                    // For a new application the pay amount is shown as the refund amount,
                    // formatted with 0 passed as the integral.
                    refundPriceView.setText(AppUtils.formatPrice(RefundApplyActivity.this, bean.getPayAmount(), 0)); //退款金额
                    addOrderGoodsViews(bean, bean.getOrderDetails()); // 添加订单商品列表
                    hideNoData();
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String msg) {
                    hideLoading();
                    ToastUtils.showToast(msg);
                    showNetworkError();
                }
            });
        }
    }

    /**
     * Adds one inflated row per goods entry to goodsContainer, after any rows already there, with
     * 16dp top and bottom margins.
     */
    private void addOrderGoodsViews(RefundOrderBean orderBean, List<RefundOrderBean.OrderDetailsBean> goodsBeans) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < goodsBeans.size(); i++) {
            RefundOrderBean.OrderDetailsBean bean = goodsBeans.get(i);
            // Inflating against goodsContainer without attaching gives the row that container's
            // layout params, which the MarginLayoutParams cast below depends on.
            final View layoutItem = inflater.inflate(R.layout.item_order_goods_info, goodsContainer, false);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutItem.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(this, 16);
            layoutParams.bottomMargin = DensityUtils.dp2px(this, 16);
            layoutItem.setLayoutParams(layoutParams);
            bindOrderGoodsItem(layoutItem, orderBean, bean);
            goodsContainer.addView(layoutItem);
        }
    }


    private void bindOrderGoodsItem(View layoutItem, RefundOrderBean orderBean, RefundOrderBean.OrderDetailsBean itemBean) {
        ImageView ivGoods = layoutItem.findViewById(R.id.ivGoods);
        TextView tvGoodsPrice = layoutItem.findViewById(R.id.tvGoodsPrice);
        TextView tvQuantity = layoutItem.findViewById(R.id.tvQuantity);
        TextView tvGoodsName = layoutItem.findViewById(R.id.tvGoodsName);
        ImageUtils.loadImage(RefundApplyActivity.this, ivGoods, itemBean.getImgUrl());
        tvGoodsName.setText(itemBean.getGoodsName());
        // Each goods price is formatted with the order's integral value.
        tvGoodsPrice.setText(AppUtils.formatPrice(RefundApplyActivity.this, itemBean.getPrice(), orderBean.getIntegral()));
        tvQuantity.setText("x" + itemBean.getNum());
    }


    /**
     * Fills the screen from a saved refund. addRemotePic puts the saved voucher URLs into
     * uploadedUrls, so pictures left unchanged are sent again on edit.
     */
    private void showRefundDetail(RefundDetailBean bean) {
        refundPriceView.setText(AppUtils.formatPrice(RefundApplyActivity.this, bean.getRefundAmount(), bean.getIntegral())); // 退款金额
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < bean.getOrderDetails().size(); i++) {
            RefundDetailBean.OrderDetailsBean orderDetailsBean = bean.getOrderDetails().get(i);
            View layoutItem = inflater.inflate(R.layout.item_order_goods_info, goodsContainer, false);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutItem.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(this, 16);
            layoutParams.bottomMargin = DensityUtils.dp2px(this, 16);
            layoutItem.setLayoutParams(layoutParams);
            bindRefundGoodsItem(layoutItem, orderDetailsBean, bean);
            goodsContainer.addView(layoutItem);
        }

        // Each saved voucher becomes a picture item before the + button, up to however many the
        // saved refund holds.
        for (int i = 0; i < bean.getVoucherImg().size(); i++) {
            String url = bean.getVoucherImg().get(i);
            addRemotePic(url); // 添加图片
        }
        remarkEdit.setText(bean.getRemark());
    }

    private void bindRefundGoodsItem(View layoutItem, RefundDetailBean.OrderDetailsBean itemBean, RefundDetailBean bean) {
        ImageView ivGoods = layoutItem.findViewById(R.id.ivGoods);
        TextView tvGoodsPrice = layoutItem.findViewById(R.id.tvGoodsPrice);
        TextView tvQuantity = layoutItem.findViewById(R.id.tvQuantity);
        TextView tvGoodsName = layoutItem.findViewById(R.id.tvGoodsName);
        ImageUtils.loadImage(RefundApplyActivity.this, ivGoods, itemBean.getImgUrl());
        tvGoodsName.setText(itemBean.getGoodsName());
        tvGoodsPrice.setText(AppUtils.formatPrice(RefundApplyActivity.this, itemBean.getPrice(), bean.getIntegral()));
        tvQuantity.setText("x" + itemBean.getNum());
    }

    @Override
    protected void initViews() {
        // isEditMode, orderId and refundDetail set here are what requestData and the submit path
        // branch on.
        readIntentExtras(); // 如果是修改退款
        setupToolbar("", getString(R.string.apply_refund), "", true);
        goodsContainer = findViewById(R.id.vgGoodsInfo);
        voucherContainer = findViewById(R.id.vgVoucherUpload);
        refundPriceView = findViewById(R.id.tvRefundPrice);
        remarkEdit = findViewById(R.id.etRemark);
        submitButton = findViewById(R.id.btnSubmit);
        uploadButton = findViewById(R.id.ivUpload);
        refundPriceTips = findViewById(R.id.tvRefundPriceTips);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Extras must be present; a missing "order_id" yields 0 from Bundle.getInt.
        orderId = extras.getInt("order_id");
        // 编辑详情
        Serializable infoSerializable = extras.getSerializable(EXTRA_REFUND_INFO);
        if (infoSerializable != null) {
            refundDetail = (RefundDetailBean) infoSerializable;
            isEditMode = true;
        }
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Close buttons on picture items also land here, because addSelectedPic and addRemotePic
        // register this activity as their listener.
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;

            case R.id.ivUpload:
                // getLastPicIndex is the number of pictures shown. With only the + button it is 0
                // and picking is allowed; with three pictures it is 3 and the toast shows.
                if (getLastPicIndex() < MAX_VOUCHER_COUNT) {
                    showImagePickDialog();
                } else {
                    ToastUtils.showHintToast(getString(R.string.upload_voucher_toast));
                }
                break;
            case R.id.vUploadClose:
                // The tag is the same bean object held in selectedPics, set when the item was
                // built.
                VoucherPicBean bean = (VoucherPicBean) v.getTag();
                // The close view's parent is taken as the picture item, so the close view must sit
                // directly under the item's root.
                voucherContainer.removeView((View) v.getParent()); //移除图片item
                removeVoucher(bean);
                break;
        }
    }

    /**
     * A local picture is matched by localPath and a remote one by remoteUrl, so a picked picture
     * is found in selectedPics even after upload has given it a URL.
     */
    private void removeVoucher(VoucherPicBean bean) {
        int removeIndex = -1;
        for (int i = 0; i < selectedPics.size(); i++) {
            VoucherPicBean selectPic = selectedPics.get(i);
            if (TextUtils.isEmpty(bean.localPath) ? TextUtils.equals(selectPic.remoteUrl, bean.remoteUrl) :
                    TextUtils.equals(selectPic.localPath, bean.localPath)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            selectedPics.remove(removeIndex);
        }
        removeIndex = -1;
        // remoteUrl is set by addRemotePic or by a successful upload, and the same URL is held
        // here, so it is removed as well.
        for (int i = 0; i < uploadedUrls.size(); i++) {
            String uploadUrl = uploadedUrls.get(i);
            // A picture never uploaded has a null remoteUrl, which matches nothing here.
            if (uploadUrl.equals(bean.remoteUrl)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            uploadedUrls.remove(removeIndex);
        }
    }

    private void submit() {
        // The list is copied, but the beans inside are shared, so a URL set on a bean during
        // upload is also seen through selectedPics on the next submit.
        final List<VoucherPicBean> localVoucherList = new ArrayList<>();
        SmartLog.debug("selectPicList:" + selectedPics);
        SmartLog.debug("uploadPicFailList:" + failedPics);
        // 包含远程图片 失败图片
        localVoucherList.addAll(selectedPics);
        // Failures from a previous batch must not count toward this batch's completion check.
        failedPics.clear();
        // Example: one remote picture and two newly picked ones give 2; a picked picture uploaded
        // in an earlier attempt is not counted again.
        final int needUploadCount = countLocalPics(localVoucherList);
        // With nothing left to upload the request goes out at once with the URLs uploadedUrls
        // holds (existing and already uploaded pictures), possibly none.
        if (localVoucherList.isEmpty() || needUploadCount == 0) {
            // 直接申请退款
            if (isEditMode) {
                submitRefundEdit();
            } else {
                submitRefund();
            }
            return;
        }
        showLoading();
        SmartLog.debug("needUploadCount:" + needUploadCount);
        // 本批次重新计数
        uploadSuccessCount = 0;
        // 逐张上传图片，上传完毕后提交请求
        for (int i = 0; i < getLastPicIndex(); i++) { // getLastPicIndex() 可以作为上限判断
            if (i >= localVoucherList.size()) {
                // 避免数组下标越界
                break;
            }
            final VoucherPicBean picBean = localVoucherList.get(i);
            final String localPath = picBean.localPath;
            // Remote pictures have no local path and uploaded ones have a remoteUrl; both are
            // already in uploadedUrls.
            if (TextUtils.isEmpty(localPath) || !TextUtils.isEmpty(picBean.remoteUrl)) {
                continue;
            }
            // Uploads are started one per picture without waiting; the batch is finished when the
            // callbacks have been counted, not when this loop ends.
            InterfaceAPI.getInstance().uploadPic(new File(localPath), new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    UploadPicBean uploadPicBean = jsonResponse.getData(new TypeToken<UploadPicBean>() {
                    });
                    // Storing the URL on the bean lets removeVoucher drop it from uploadedUrls
                    // later and makes countLocalPics skip the bean on a retry.
                    uploadedUrls.add(uploadPicBean.getPicUrl());
                    picBean.remoteUrl = uploadPicBean.getPicUrl();
                    uploadSuccessCount++;
                    SmartLog.debug("onReqSuccess uploadCount:" + uploadSuccessCount);
                    SmartLog.debug("onReqSuccess finishCount:" + RefundApplyActivity.this.uploadedUrls.size());
                    RefundApplyActivity.this.onUploadProgress(uploadSuccessCount, needUploadCount); // 上传进度控制
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String msg) {
                    // Only counted here; a retry uploads the picture again from selectedPics, where
                    // it still has no remoteUrl.
                    VoucherPicBean picBean = new VoucherPicBean();
                    picBean.localPath = localPath;
                    failedPics.add(picBean);
                    // Passing the current success count lets the last failing callback of a batch
                    // trigger the failure toast.
                    RefundApplyActivity.this.onUploadProgress(uploadSuccessCount, needUploadCount);
                    SmartLog.debug("onReqSuccess uploadCount:" + uploadSuccessCount);
                    SmartLog.debug("onReqFailed finishCount:" + RefundApplyActivity.this.uploadedUrls.size());
                }
            });
        }
    }

    /**
     * 只要计数等于本地图片数量，则提交退款申请
     *
     * @param successCount    上传成功的图片数量
     * @param needUploadCount 需要上传的图片数量
     */
    private void onUploadProgress(int successCount, int needUploadCount) {
        // Example with 2 to upload: a success gives (1, 2) and nothing happens. If the other then
        // fails, 1 + 1 failure equals 2, so the failure toast shows. If it succeeds instead, (2,
        // 2) sends the request, whose callbacks hide the loading view.
        if (needUploadCount == successCount) {
            if (isEditMode) {
                submitRefundEdit();
            } else {
                submitRefund();
            }
            // uploadedUrls is kept, so a later attempt after a failed request still carries every
            // URL.
            failedPics.clear();
        } else if (successCount + failedPics.size() == needUploadCount) {
            ToastUtils.showToast(getString(R.string.voucher_pic_upload_fail));
            hideLoading();
        }
    }

    /**
     * 获取需要上传的图片
     */
    private int countLocalPics(List<VoucherPicBean> localVoucherList) {
        // Uses the same skip rule and bounds as the upload loop in submit, so this count equals
        // the number of uploads started; otherwise onUploadProgress would never reach either
        // branch.
        int needUploadCount = 0;
        for (int i = 0; i < getLastPicIndex(); i++) {
            if (i >= localVoucherList.size()) {
                // 避免数组下标越界
                break;
            }
            VoucherPicBean bean = localVoucherList.get(i);
            if (TextUtils.isEmpty(bean.localPath) || !TextUtils.isEmpty(bean.remoteUrl)) {
                continue;
            }
            needUploadCount++;
        }
        return needUploadCount;
    }

    /**
     * 提交退款申请
     */
    private void submitRefund() {
        // Sends every URL in uploadedUrls with the remark. On success it posts a RefundEvent and
        // closes the screen; on failure the screen stays with its pictures and URLs kept for
        // another attempt.
        InterfaceAPI.getInstance().applyRefund(orderId, uploadedUrls.toArray(new String[0]), remarkEdit.getText().toString(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                ToastUtils.showToast(getString(R.string.apply_success));
                EventBus.getDefault().post(new RefundEvent());
                RefundApplyActivity.this.finish();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String msg) {
                ToastUtils.showToast(msg);
                hideLoading();
            }
        });
    }

    /**
     * 修改退款申请
     */
    private void submitRefundEdit() {
        // Same as submitRefund, but it updates the refund identified by refundDetail's id.
        InterfaceAPI.getInstance().editRefundApply(refundDetail.getId(), uploadedUrls.toArray(new String[0]), remarkEdit.getText().toString(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                ToastUtils.showToast(getString(R.string.edit_apply_success));
                EventBus.getDefault().post(new RefundEvent());
                RefundApplyActivity.this.finish();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String msg) {
                ToastUtils.showToast(msg);
                hideLoading();
            }
        });
    }

    private void showImagePickDialog() {
        // Camera goes through a permission check first; the gallery opens directly.
        ImagePickDialog dialog = new ImagePickDialog(this, new ImagePickDialog.OnDialogListener() {
            @Override
            public void onCameraClick() {
                takePhotoWithPermission();
            }

            @Override
            public void onPhotoClick() {
                // 打开相册
                openGallery3();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picking or capture leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The compressed file path is used because both pickers are opened with
                    // compression on.
                    List<LocalMedia> selectListPhoto = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectListPhoto.size(); i++) {
                        String compressPath = selectListPhoto.get(i).getCompressPath();
                        SmartLog.info("compressPath:" + compressPath);
                        // 更新UI
                        addSelectedPic(compressPath);
                    }
                    break;

                case PictureConfig.REQUEST_CAMERA:
                    List<LocalMedia> selectListCamera = PictureSelector.obtainMultipleResult(data);
                    // The camera returns a single picture, so only the first entry is read.
                    String compressPathCamera = selectListCamera.get(0).getCompressPath();
                    SmartLog.info("compressPath:" + compressPathCamera);
                    // 更新UI
                    addSelectedPic(compressPathCamera);
                    break;

            }
        }
    }

    /**
     * The picture is decoded from the compressed file for display. It is inserted at index
     * getLastPicIndex, just before the + button, which stays the last child.
     */
    private void addSelectedPic(String compressPath) {
        int lastIndex = getLastPicIndex();
        View layoutItem = LayoutInflater.from(this).inflate(R.layout.item_refund_upload_pic, voucherContainer, false);
        ImageView ivUpload = layoutItem.findViewById(R.id.ivUpload);
        View vUploadClose = layoutItem.findViewById(R.id.vUploadClose);
        vUploadClose.setOnClickListener(this);
        Bitmap bm = BitmapFactory.decodeFile(compressPath);
        ivUpload.setImageBitmap(bm);
        VoucherPicBean bean = new VoucherPicBean();
        bean.localPath = compressPath;
        // The same bean is tagged on the item and its close button, so a close click can find it
        // in selectedPics.
        layoutItem.setTag(bean);
        vUploadClose.setTag(bean);
        // 添加到图片上传位置
        voucherContainer.addView(layoutItem, lastIndex); // 最后一张是+号
        // 添加到选择列表
        selectedPics.add(bean);
    }

    /**
     * A remote picture is treated as already uploaded: its URL goes straight into uploadedUrls,
     * and with no localPath it is skipped by the upload count.
     */
    private void addRemotePic(String picUrl) {
        int lastIndex = getLastPicIndex();
        View layoutItem = LayoutInflater.from(this).inflate(R.layout.item_refund_upload_pic, voucherContainer, false);
        ImageView ivUpload = layoutItem.findViewById(R.id.ivUpload);
        View vUploadClose = layoutItem.findViewById(R.id.vUploadClose);
        vUploadClose.setOnClickListener(this);
        ImageUtils.loadImage(this, ivUpload, picUrl);
        voucherContainer.addView(layoutItem, lastIndex); // 最后一张是+号

        VoucherPicBean bean = new VoucherPicBean();
        bean.remoteUrl = picUrl;
        layoutItem.setTag(bean);
        vUploadClose.setTag(bean);
        // 添加到选择列表
        selectedPics.add(bean);
        uploadedUrls.add(bean.remoteUrl);
    }

    /**
     * 返回最后一张图片的索引
     */
    private int getLastPicIndex() {
        // The + button is the container's last child, so this is both the number of pictures shown
        // and the index where the next one is inserted.
        return voucherContainer.getChildCount() - 1;
    }


    /**
     * 6.0以上判断拍照权限
     */
    private void takePhotoWithPermission() {
        // Only the camera permission is checked before opening the camera.
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
            openCamera3();
        } else {//申请权限
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            // requestPermissions exists only from Android 6.0; below that, nothing happens when
            // the permission is not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            //判断安全拍照是否允许
            boolean cameraPermission = false;
            // Only the camera result decides; denied storage permissions do not stop the camera
            // from opening.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    cameraPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }

            if (cameraPermission) {
                openCamera3();
            } else {
                ToastUtils.showToast("请开启应用拍照权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openGallery3() {
        // The selection limit is the remaining room, for example up to 2 when one picture is
        // already shown. Compression is enabled so each result has a compress path.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(MAX_VOUCHER_COUNT - getLastPicIndex())
                .minSelectNum(1)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(true)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .minimumCompressSize(100)
                .rotateEnabled(false)
                .isDragFrame(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void openCamera3() {
        // The result arrives in onActivityResult under REQUEST_CAMERA, with compression on so a
        // compress path is available.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageFormat(".png")
                .compress(true)
                .enableCrop(false)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .rotateEnabled(false)
                .isDragFrame(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

}
