/*
 * Maps each server endpoint to one method. Each method builds an ordered parameter map and passes
 * it, with a full URL, to the HttpRequest singleton's get, post, upload or combine call. Results
 * reach the caller only through the supplied callback. The base URL is read from a system property
 * on every request, so changing the property at run time affects the next call without restarting
 * anything. Several public methods are aliases that delegate to another method with an identical
 * request, and the object itself holds no state.
 */
package com.ralnolio.familyhealth.api;

import com.ralnolio.familyhealth.net.HttpRequest;
import com.ralnolio.familyhealth.net.combine.CombineReqCallback;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端接口。接口地址 = 基础地址 + 路径，基础地址取系统属性 familyhealth.api.base（每次请求时读取），
 * 未设置时为本机 http://127.0.0.1:18080。回调都在主线程。
 */
public class InterfaceAPI {
    /** 基础地址的系统属性名 */
    public static final String BASE_URL_PROPERTY = "familyhealth.api.base";
    /** 未设置时的基础地址 */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080";

    /**
     * Lazily created singleton. The class has no instance fields, so every method behaves the same
     * on any instance.
     */
    private static InterfaceAPI instance;

    private InterfaceAPI() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized InterfaceAPI getInstance() {
        if (instance == null) {
            instance = new InterfaceAPI();
        }
        return instance;
    }

    /**
     * 当前基础地址（不带结尾的 /）
     */
    public static String getBaseUrl() {
        // The property is not cached, so a later System.setProperty takes effect on the next
        // request.
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Plain concatenation with no separator, so the path must start with "/".
     */
    private static String url(String path) {
        return getBaseUrl() + path;
    }

    /**
     * 按 key, value, key, value... 组装参数
     */
    private static Map<String, Object> params(Object... keyValues) {
        // LinkedHashMap keeps the parameters in the order the caller listed them.
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads arguments two at a time. An odd trailing key with no value is dropped, a repeated
        // key keeps its later value, and a non-String key throws ClassCastException. Null values
        // are stored as null. For example, params("page", 2, "pageSize", 10) gives {page=2,
        // pageSize=10}, and params() gives an empty map.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The get, post and upload helpers all resolve the path through url() before delegating, so
     * they share the same base-address rules.
     */
    private void get(String path, Map<String, Object> params, ReqCallBack callBack) {
        HttpRequest.getInstance().get(url(path), params, callBack);
    }

    private void post(String path, Map<String, Object> params, ReqCallBack callBack) {
        HttpRequest.getInstance().post(url(path), params, callBack);
    }

    /**
     * Wraps the single file in a one-entry map under fileKey, because HttpRequest.upload takes a
     * map of files.
     */
    private void upload(String path, Map<String, Object> params, String fileKey, File file, ReqCallBack callBack) {
        Map<String, File> files = new HashMap<>();
        files.put(fileKey, file);
        HttpRequest.getInstance().upload(url(path), params, files, callBack);
    }

    // ------------------------------------------------------------ 登录、启动

    /**
     * 发送登录验证码
     */
    public void sendVerificationCode(String phone, ReqCallBack callBack) {
        // Fixes the type to 1, the login code, so login screens don't pass it.
        sendVerificationCode(phone, 1, callBack);
    }

    /**
     * 发送验证码，type：1 登录，3 绑定药箱
     */
    public void sendVerificationCode(String phone, int type, ReqCallBack callBack) {
        // The int type is autoboxed into the map as-is; no range check is made here.
        post("/user/sendCode", params("phone", phone, "type", type), callBack);
    }

    /**
     * 手机号 + 验证码登录，返回 LoginInfo（token、imId、imToken、userId）
     */
    public void login(String phone, String code, ReqCallBack callBack) {
        // The phone and code go out unchanged; any format check must happen before this call.
        post("/user/login", params("phone", phone, "code", code), callBack);
    }

    /**
     * 刷新 token，返回 LoginInfo
     */
    public void refreshToken(ReqCallBack callBack) {
        // Sends an empty parameter map; nothing from this class identifies the user.
        post("/user/refreshToken", params(), callBack);
    }

    /**
     * 启动页广告，返回 AdBean
     */
    public void getAdInfo(ReqCallBack callBack) {
        get("/app/ad", params(), callBack);
    }

    /**
     * 上传推送 clientId 及设备信息
     */
    public void uploadClientId(String versionName, String mac, String clientId, String appChannel, String deviceId, ReqCallBack callBack) {
        // All five values are put into the map even when null, keeping the order listed.
        post("/user/uploadClientId", params("versionName", versionName, "mac", mac, "clientId", clientId,
                "appChannel", appChannel, "deviceId", deviceId), callBack);
    }

    // ------------------------------------------------------------ 个人信息

    /**
     * 创建健康档案时逐项提交：空串、0、null 表示不修改
     */
    public void updateUserInfo(String name, String head, int sex, String birthday, int height, int weight, String headUrl, File headFile, ReqCallBack callBack) {
        // Sent as a multipart upload: the text fields go in the parameter map and the image goes
        // under the key "headFile". Int fields are always sent, so a 0 reaches the server and, per
        // the javadoc, means no change.
        upload("/user/update", params("name", name, "head", head, "sex", sex, "birthday", birthday,
                "height", height, "weight", weight, "headUrl", headUrl), "headFile", headFile, callBack);
    }

    /**
     * 个人信息，返回 UserInfo
     */
    public void getUserInfo(ReqCallBack callBack) {
        get("/user/info", params(), callBack);
    }

    /**
     * 修改个人信息：空串、0、null 表示不修改；gender 1 男 2 女
     */
    public void modifyUserInfo(String nickName, String userName, int gender, String birthDate, int height, int weight, String city, File portrait, ReqCallBack callBack) {
        // Same upload shape as updateUserInfo, but with the modify path and the file under the key
        // "portrait".
        upload("/user/modify", params("nickName", nickName, "userName", userName, "gender", gender,
                "birthDate", birthDate, "height", height, "weight", weight, "city", city), "portrait", portrait, callBack);
    }

    /**
     * “我的”页面数据，返回 MineInfoList
     */
    public void getMineInfo(ReqCallBack callBack) {
        get("/user/mineInfo", params(), callBack);
    }

    /**
     * 尊享服务开通状态，返回 EnjoyServiceInfo
     */
    public void getEnjoyServiceInfo(ReqCallBack callBack) {
        get("/user/enjoyService", params(), callBack);
    }

    // ------------------------------------------------------------ 家庭圈

    /**
     * 我的家庭圈（分页），返回 FamilyList
     */
    public void getFamilyList(int page, int pageSize, ReqCallBack callBack) {
        get("/family/list", params("page", page, "pageSize", pageSize), callBack);
    }

    /**
     * 家庭圈设置（名称与成员），返回 FamilySet
     */
    public void getFamilyInfo(String familyId, ReqCallBack callBack) {
        get("/family/info", params("familyId", familyId), callBack);
    }

    /**
     * 创建家庭圈，返回 FamilyCircleInfo
     */
    public void createFamilyCircle(String familyName, ReqCallBack callBack) {
        // Only the name is sent; creating the circle returns its data through the callback.
        post("/family/create", params("familyName", familyName), callBack);
    }

    /**
     * 修改家庭圈名称（圈主）
     */
    public void updateFamilyName(String familyId, String familyName, ReqCallBack callBack) {
        // Both the id and the new name are required by the endpoint; neither is checked locally.
        post("/family/rename", params("familyId", familyId, "familyName", familyName), callBack);
    }

    /**
     * 解散家庭圈（圈主）
     */
    public void dismissFamily(String familyId, ReqCallBack callBack) {
        // Dismiss and quit take the same familyId parameter but post to different paths; the
        // caller must choose one by role.
        post("/family/dismiss", params("familyId", familyId), callBack);
    }

    /**
     * 退出家庭圈（成员）
     */
    public void quitFamily(String familyId, ReqCallBack callBack) {
        post("/family/quit", params("familyId", familyId), callBack);
    }

    /**
     * 申请加入家庭圈，待圈主审核；不能加入时返回 010 与 ExceptionHint
     */
    public void applyJoinFamily(String familyId, ReqCallBack callBack) {
        // The "010" failure described above arrives through the callback like any other response;
        // this method does not inspect it.
        post("/family/apply", params("familyId", familyId), callBack);
    }

    /**
     * 按手机号邀请家人加入（备注可为空），待对方同意；不能邀请时返回 010 与 ExceptionHint
     */
    public void inviteJoinFamily(String phone, String remark, String familyId, ReqCallBack callBack) {
        // remark is put into the map even when null or empty.
        post("/family/invite", params("phone", phone, "remark", remark, "familyId", familyId), callBack);
    }

    /**
     * 移除家庭成员（圈主）
     */
    public void removeFamilyMember(int familyUserId, ReqCallBack callBack) {
        // Identified by familyUserId, the membership record, not by familyId.
        post("/family/removeMember", params("familyUserId", familyUserId), callBack);
    }

    /**
     * 推荐的备注名，返回 List&lt;String&gt;
     */
    public void getRecommendRemarks(ReqCallBack callBack) {
        get("/family/recommendRemarks", params(), callBack);
    }

    /**
     * 设置家人备注名
     */
    public void setFamilyRemark(int familyUserId, String remark, ReqCallBack callBack) {
        // Same familyUserId key as removeFamilyMember.
        post("/family/setRemark", params("familyUserId", familyUserId, "remark", remark), callBack);
    }

    /**
     * 家人信息，返回 FamilyInfo
     */
    public void getFamilyUserInfo(int familyUserId, ReqCallBack callBack) {
        get("/family/userInfo", params("familyUserId", familyUserId), callBack);
    }

    // ------------------------------------------------------------ 通知

    /**
     * 通知列表（分页），返回 NotificationList
     */
    public void getNotificationList(int page, int pageSize, ReqCallBack callBack) {
        get("/notice/list", params("page", page, "pageSize", pageSize), callBack);
    }

    /**
     * 处理家庭圈申请、邀请通知：1 同意，-1 拒绝
     */
    public void updateNotificationStatus(int receiverId, int status, ReqCallBack callBack) {
        // status is passed through unchecked; only 1 and -1 are documented.
        post("/notice/status", params("receiverId", receiverId, "status", status), callBack);
    }

    // ------------------------------------------------------------ 壹豆

    /**
     * 我的壹豆页，返回 PointsBean
     */
    public void getPointsInfo(ReqCallBack callBack) {
        get("/points/info", params(), callBack);
    }

    /**
     * 壹豆明细（每页 10 条），返回 BaseListBean&lt;PointsChecklistBean&gt;
     */
    public void getPointsChecklist(int pageNo, ReqCallBack callBack) {
        get("/points/checklist", params("page", pageNo, "pageSize", 10), callBack);
    }

    /**
     * 完成一次任务（indexDay 0 为日常任务，1~3 为新人任务第几天），返回 TaskInfoBean
     */
    public void completeTask(int indexDay, String taskRelId, ReqCallBack callBack) {
        // indexDay and taskRelId are sent together; the method does not check them against each
        // other.
        post("/points/completeTask", params("indexDay", indexDay, "taskRelId", taskRelId), callBack);
    }

    /**
     * 上报任务事件（如看完视频），有任务因此完成时返回其提示 TaskInfoBean
     */
    public void getTaskTip(int eventId, ReqCallBack callBack) {
        get("/points/taskTip", params("eventId", eventId), callBack);
    }

    // ------------------------------------------------------------ 商城

    public void getShopBanners(ReqCallBack callBack) {
        get("/shop/banners", params(), callBack);
    }

    /**
     * 我的壹豆（已得、待领取）
     */
    public void getTaskIntegral(ReqCallBack callBack) {
        get("/shop/taskIntegral", params(), callBack);
    }

    /**
     * Shop featured list, requested with no parameters.
     */
    public void getChoiceList(ReqCallBack callBack) {
        get("/shop/choiceList", params(), callBack);
    }

    /**
     * Returns the tab ids that getCommodityList expects as tabId.
     */
    public void getCommodityTabs(ReqCallBack callBack) {
        get("/shop/commodityTabs", params(), callBack);
    }

    /**
     * Page size is fixed at 10 here, while page is taken as given.
     */
    public void getCommodityList(int tabId, int page, ReqCallBack callBack) {
        get("/shop/commodityList", params("tabId", tabId, "page", page, "pageSize", 10), callBack);
    }

    /**
     * keyword is sent unencoded from this layer, with the same fixed page size of 10 as the tab
     * list.
     */
    public void searchCommodityList(String keyword, int page, ReqCallBack callBack) {
        get("/shop/searchCommodity", params("keyword", keyword, "page", page, "pageSize", 10), callBack);
    }

    // ------------------------------------------------------------ 购物车

    public void getCartList(ReqCallBack callBack) {
        get("/cart/list", params(), callBack);
    }

    /**
     * Sets the cart quantity of one item to num rather than adding to it. The key is "goodsId",
     * while createShopOrder items use "goodId".
     */
    public void updateCartNum(int goodsId, int num, ReqCallBack callBack) {
        post("/cart/updateNum", params("goodsId", goodsId, "num", num), callBack);
    }

    /**
     * The whole int array is one map value under "cartIds"; how it is serialized is up to
     * HttpRequest.
     */
    public void deleteCartGoods(int[] cartIds, ReqCallBack callBack) {
        // An empty array is still sent; nothing here short-circuits.
        post("/cart/delete", params("cartIds", cartIds), callBack);
    }

    /**
     * 商品加入购物车，goodsList 每项 {goodsId, buyNum}
     */
    public void addGoodsToShoppingCart(List<HashMap<String, Object>> goodsList, ReqCallBack callBack) {
        // The list is stored as a single value, with each element's keys left as the caller built
        // them.
        post("/cart/addGoods", params("goodsList", goodsList), callBack);
    }

    /**
     * 同 addGoodsToShoppingCart（订单列表“再次购买”）
     */
    public void addShoppingCart(List<HashMap<String, Object>> goodsList, ReqCallBack callBack) {
        // Alias kept for callers that use this name; the request is identical.
        addGoodsToShoppingCart(goodsList, callBack);
    }

    /**
     * 订单商品加入购物车（单商品订单）
     */
    public void addOrderToShoppingCart(int orderId, int buyNum, ReqCallBack callBack) {
        // Re-adds the goods of an existing order by orderId, with buyNum as the quantity.
        post("/cart/addOrder", params("orderId", orderId, "buyNum", buyNum), callBack);
    }

    /**
     * 同 addOrderToShoppingCart（订单列表“再次购买”）
     */
    public void buyAgain(int orderId, int buyNum, ReqCallBack callBack) {
        // Alias of addOrderToShoppingCart for the order list.
        addOrderToShoppingCart(orderId, buyNum, callBack);
    }

    // ------------------------------------------------------------ 订单

    public void getReceiveAddrList(ReqCallBack callBack) {
        get("/address/list", params(), callBack);
    }

    /**
     * 单商品下单前的商品、金额信息
     */
    public void getPreGoods(int num, int goodId, ReqCallBack callBack) {
        get("/order/preGoods", params("num", num, "goodId", goodId), callBack);
    }

    /**
     * 购物车结算的确认信息，goodsIds 如 "3,7"
     */
    public void getOrderConfirmInfo(String goodsIds, ReqCallBack callBack) {
        get("/order/confirmInfo", params("goodsIds", goodsIds), callBack);
    }

    /**
     * 提交订单，cartFlag 1 为购物车结算；goodsList 每项 {goodId, buyNum}
     */
    public void createShopOrder(String receiverName, String receiverMobile, String receiverAddress, int cartFlag, List<HashMap<String, Object>> goodsList, ReqCallBack callBack) {
        // cartFlag 1 marks checkout from the cart; other values are passed through. goodsList
        // items use the key "goodId", unlike the cart calls, which use "goodsId".
        post("/order/create", params("receiverName", receiverName, "receiverMobile", receiverMobile,
                "receiverAddress", receiverAddress, "cartFlag", cartFlag, "goodsList", goodsList), callBack);
    }

    /**
     * Unlike the shop and points lists, the page size here is chosen by the caller.
     */
    public void getShopOrderList(int page, int pageSize, ReqCallBack callBack) {
        get("/order/list", params("page", page, "pageSize", pageSize), callBack);
    }

    /**
     * Shop order operations are keyed by orderId and kept separate from consultant orders.
     */
    public void getOrderDetail(int orderId, ReqCallBack callBack) {
        get("/order/detail", params("orderId", orderId), callBack);
    }

    /**
     * Cancel and delete are distinct server actions on the same orderId.
     */
    public void cancelOrder(int orderId, ReqCallBack callBack) {
        post("/order/cancel", params("orderId", orderId), callBack);
    }

    /**
     * Delete posts to its own path; it does not call cancel first.
     */
    public void deleteOrder(int orderId, ReqCallBack callBack) {
        post("/order/delete", params("orderId", orderId), callBack);
    }

    /**
     * Consultant orders use their own /consultantOrder paths, but logistics for both kinds goes
     * through getOrderLogistics with a flag.
     */
    public void getConsultantOrderList(int page, int pageSize, ReqCallBack callBack) {
        get("/consultantOrder/list", params("page", page, "pageSize", pageSize), callBack);
    }

    /**
     * Detail of a consultant order, keyed by the same orderId name as shop orders.
     */
    public void getConsultantOrderDetail(int orderId, ReqCallBack callBack) {
        get("/consultantOrder/detail", params("orderId", orderId), callBack);
    }

    /**
     * There is no consultant counterpart of cancelOrder among these methods.
     */
    public void deleteConsultantOrder(int orderId, ReqCallBack callBack) {
        // Posts only the orderId.
        post("/consultantOrder/delete", params("orderId", orderId), callBack);
    }

    /**
     * 订单物流：承运公司、运单号和物流轨迹，返回 LogisticsInfo
     */
    public void getOrderLogistics(int orderId, boolean consultantOrder, ReqCallBack callBack) {
        get("/order/logistics", params("orderId", orderId, "consultant", consultantOrder), callBack);
    }

    // ------------------------------------------------------------ 支付

    /**
     * 发起支付，payWay 为 WX_APP 或 ALIPAY_MOBILE；isMall 时 orderNo 为父订单号。返回 OrderWxPayInfo
     */
    public void getPayParams(String payWay, String orderNo, boolean isMall, ReqCallBack callBack) {
        // payWay is a string constant chosen by the caller. isMall goes out as a boolean and
        // changes how orderNo is interpreted.
        post("/pay/prepay", params("payWay", payWay, "orderNo", orderNo, "isMall", isMall), callBack);
    }

    /**
     * 查询支付结果，data 为 {paid: boolean}
     */
    public void queryPayResult(String orderNo, ReqCallBack callBack) {
        get("/pay/result", params("orderNo", orderNo), callBack);
    }

    // ------------------------------------------------------------ 退款

    public void getRefundOrderInfo(int orderId, ReqCallBack callBack) {
        get("/refund/orderInfo", params("orderId", orderId), callBack);
    }

    /**
     * 上传图片，返回 UploadPicBean
     */
    public void uploadPic(File file, ReqCallBack callBack) {
        // Sends an empty parameter map with the image under the key "file"; the response is
        // expected to carry the stored picture address.
        upload("/file/uploadPic", params(), "file", file, callBack);
    }

    /**
     * voucherImg is an array of picture addresses, typically from uploadPic, stored as one value.
     */
    public void applyRefund(int orderId, String[] voucherImg, String remark, ReqCallBack callBack) {
        // remark may be null; it is still put into the map.
        post("/refund/apply", params("orderId", orderId, "voucherImg", voucherImg, "remark", remark), callBack);
    }

    /**
     * Keyed by the refund record id rather than orderId, as are the detail, cancel and delete
     * calls below.
     */
    public void editRefundApply(int id, String[] voucherImg, String remark, ReqCallBack callBack) {
        // Same fields as applyRefund, with id instead of orderId.
        post("/refund/edit", params("id", id, "voucherImg", voucherImg, "remark", remark), callBack);
    }

    /**
     * Caller-chosen page size.
     */
    public void getRefundList(int page, int pageSize, ReqCallBack callBack) {
        get("/refund/list", params("page", page, "pageSize", pageSize), callBack);
    }

    /**
     * id is the refund record id returned by the refund list.
     */
    public void getRefundDetail(int id, ReqCallBack callBack) {
        get("/refund/detail", params("id", id), callBack);
    }

    /**
     * Cancel and delete are separate actions on the same refund id.
     */
    public void cancelRefundApply(int id, ReqCallBack callBack) {
        // Posts only the id.
        post("/refund/cancel", params("id", id), callBack);
    }

    /**
     * Delete has its own path and is not routed through cancel.
     */
    public void deleteRefundApply(int id, ReqCallBack callBack) {
        // Posts only the id.
        post("/refund/delete", params("id", id), callBack);
    }

    // ------------------------------------------------------------ 智能设备

    /**
     * 智能设备种类，返回 List<DevicesBean>
     */
    public void getDeviceList(ReqCallBack callBack) {
        get("/device/list", params(), callBack);
    }

    /**
     * 当前用户已绑定的设备，返回 List<DevicesBean>（deviceType、isBind、deviceMac）
     */
    public void getBindDevices(ReqCallBack callBack) {
        get("/device/bindList", params(), callBack);
    }

    /**
     * 一台设备（蓝牙地址）的绑定状态，返回 List<DeviceBindBean>
     */
    public void getDeviceBindStatus(String mac, ReqCallBack callBack) {
        get("/device/bindStatus", params("mac", mac), callBack);
    }

    /**
     * 绑定手环等按地址识别的设备，返回 TaskInfoBean
     */
    public void bindDevice(String mac, int deviceType, String deviceName, ReqCallBack callBack) {
        // Overload selected by its parameter list: mac, type and name go to /device/bind.
        post("/device/bind", params("mac", mac, "deviceType", deviceType, "deviceName", deviceName), callBack);
    }

    /**
     * 按设备名绑定血压计
     */
    public void bindDevice(ReqCallBack callBack, String deviceName) {
        // Despite the shared name, this overload takes the callback first and posts only
        // deviceName to /blood/bind, a different endpoint.
        post("/blood/bind", params("deviceName", deviceName), callBack);
    }

    /**
     * 解绑当前用户的设备（血压计或手环）
     */
    public void unbindDevice(String mac, ReqCallBack callBack) {
        // One unbind endpoint serves both device kinds, keyed by mac.
        post("/device/unbind", params("mac", mac), callBack);
    }

    /**
     * 同 unbindDevice(mac, callBack)
     */
    public void unbindDevice(ReqCallBack callBack, String mac) {
        // Alias with the arguments swapped, matching the callback-first overload style.
        unbindDevice(mac, callBack);
    }

    /**
     * 设备客服（咨询购买）的云信账号，data 为 {imId}
     */
    public void getServiceImId(ReqCallBack callBack) {
        get("/device/serviceImId", params(), callBack);
    }

    /**
     * 手环咨询的云信账号，data 为 {imId}
     */
    public void getConsultImId(ReqCallBack callBack) {
        get("/bracelet/consultImId", params(), callBack);
    }

    // ------------------------------------------------------------ 血压计

    /**
     * 已绑定的血压计，返回 BloodBean，未绑定时 data 为空
     */
    public void getBloodBindInfo(ReqCallBack callBack) {
        get("/blood/bindInfo", params(), callBack);
    }

    /**
     * 血压测量记录（新的在前），返回 BaseListBean<BloodCheckInfoBean>
     */
    public void getBloodCheckList(int page, ReqCallBack callBack) {
        get("/blood/checkList", params("page", page, "pageSize", 10), callBack);
    }

    /**
     * 家庭成员最近一次血压，返回 BloodCheckInfoBean（没有记录时各项为 0）
     */
    public void getBloodCheckInfo(int userId, ReqCallBack callBack) {
        get("/blood/checkInfo", params("userId", userId), callBack);
    }

    /**
     * 上传一次血压计测量结果，返回 BloodCheckInfoBean
     */
    public void uploadBloodCheck(int shrinkp, int diastolep, int heart, ReqCallBack callBack) {
        // Systolic, diastolic and heart values are sent as the three ints given, with no range
        // check here.
        post("/blood/upload", params("shrinkp", shrinkp, "diastolep", diastolep, "heart", heart), callBack);
    }

    // ------------------------------------------------------------ 手环

    public void unbindBracelet(String deviceId, ReqCallBack callBack) {
        // Posts deviceId to /bracelet/unbind, separate from unbindDevice, which posts mac to
        // /device/unbind.
        post("/bracelet/unbind", params("deviceId", deviceId), callBack);
    }

    /**
     * 手环设置，返回 BraceletSettingBean
     */
    public void getBraceletSetting(String mac, ReqCallBack callBack) {
        get("/bracelet/setting", params("mac", mac), callBack);
    }

    /**
     * 修改手环设置：只上传 setting 中设置了的项
     */
    public void updateBraceletSetting(com.ralnolio.familyhealth.mode.BraceletSettingBean setting, ReqCallBack callBack) {
        // The whole bean is one map value under "setting". This map does no filtering, so which
        // fields reach the server depends on how HttpRequest serializes it.
        post("/bracelet/updateSetting", params("setting", setting), callBack);
    }

    /**
     * 上传手环设置（提醒、勿扰），同 updateBraceletSetting
     */
    public void uploadBraceletSetting(com.ralnolio.familyhealth.mode.BraceletSettingBean setting, ReqCallBack callBack) {
        // Alias of updateBraceletSetting.
        updateBraceletSetting(setting, callBack);
    }

    /**
     * 手环闹钟，返回 List<BraceletAlarmBean>
     */
    public void getBraceletAlarms(String mac, ReqCallBack callBack) {
        get("/bracelet/alarms", params("mac", mac), callBack);
    }

    /**
     * 修改闹钟，weekday 为重复日序号如 "1,3"，time 如 "7:30"，open 1 开 0 关
     */
    public void updateBraceletAlarm(String mac, int id, String name, String weekday, String time, int open, ReqCallBack callBack) {
        // weekday and time are strings passed through without parsing; open is sent as an int.
        post("/bracelet/updateAlarm", params("mac", mac, "id", id, "name", name, "weekday", weekday, "time", time, "open", open), callBack);
    }

    /**
     * 添加闹钟，alarmIndex 为手环上的位置 0..2
     */
    public void addClock(String deviceId, String name, String weekday, String time, int open, int alarmIndex, ReqCallBack callBack) {
        // Adding identifies the bracelet by deviceId and the slot by alarmIndex, which is not
        // checked against the documented 0..2 range.
        post("/bracelet/addClock", params("deviceId", deviceId, "name", name, "weekday", weekday, "time", time,
                "open", open, "alarmIndex", alarmIndex), callBack);
    }

    /**
     * Clock-named counterpart of updateBraceletAlarm.
     */
    public void updateClock(String deviceId, int id, String name, String weekday, String time, int open, ReqCallBack callBack) {
        // Sends the deviceId argument under the key "mac" to the same path as updateBraceletAlarm,
        // so equal values produce an identical request.
        post("/bracelet/updateAlarm", params("mac", deviceId, "id", id, "name", name, "weekday", weekday, "time", time, "open", open), callBack);
    }

    /**
     * Deletion needs only the alarm id; no device is sent.
     */
    public void deleteClock(int id, ReqCallBack callBack) {
        // Posts the id to its own delete path.
        post("/bracelet/deleteClock", params("id", id), callBack);
    }

    // ------------------------------------------------------------ 小熊智慧药箱

    /**
     * 手机号已激活的药箱，data 为 {userId（药箱用户）, deviceNo}
     */
    public void getMedicalKitByPhone(String phone, ReqCallBack callBack) {
        get("/medicalKit/byPhone", params("phone", phone), callBack);
    }

    /**
     * 药箱中的健康档案，返回 List<MedicalKitUserBean>
     */
    public void getMedicalKitUsers(String bearId, ReqCallBack callBack) {
        get("/medicalKit/users", params("bearId", bearId), callBack);
    }

    /**
     * 把药箱绑定到档案 userId
     */
    public void bindMedicalKit(String userId, String deviceNo, ReqCallBack callBack) {
        // Posts userId and deviceNo only.
        post("/medicalKit/bind", params("userId", userId, "deviceNo", deviceNo), callBack);
    }

    /**
     * 验证手机号（验证码类型 3）后把药箱绑定到档案 userId，返回 TaskInfoBean
     */
    public void bindMedicalKitWithPhone(String phone, String code, String userId, String deviceNo, ReqCallBack callBack) {
        // Same path as bindMedicalKit, with phone and code added; the server tells the two forms
        // apart by these extra keys.
        post("/medicalKit/bind", params("phone", phone, "code", code, "userId", userId, "deviceNo", deviceNo), callBack);
    }

    /**
     * Unbinding is keyed by deviceNo alone.
     */
    public void unbindMedicalKit(String deviceNo, ReqCallBack callBack) {
        // Posts only deviceNo.
        post("/medicalKit/unbind", params("deviceNo", deviceNo), callBack);
    }

    /**
     * 药箱中的健康档案，同 getMedicalKitUsers
     */
    public void getMedicalKitUserList(String bearId, ReqCallBack callBack) {
        // Alias of getMedicalKitUsers.
        getMedicalKitUsers(bearId, callBack);
    }

    /**
     * 药箱成员各项最近一次测量，返回 HomeMedicalKitBean；userId 为药箱档案 id，或 app 用户 id（取其绑定的档案）
     */
    public void getMedicalKitData(String userId, ReqCallBack callBack) {
        get("/medicalKit/data", params("userId", userId), callBack);
    }

    /**
     * 药箱成员某项测量的记录（新的在前），返回 List<HomeMedicalKitBean.MedicalKitListBean>
     */
    public void getMedicalKitRecords(String memberId, int measureType, ReqCallBack callBack) {
        get("/medicalKit/records", params("memberId", memberId, "measureType", measureType), callBack);
    }

    // ------------------------------------------------------------ 家庭页

    /**
     * 家庭成员及各自的设备，返回 FamilyUserBean
     */
    public void getFamilyDevices(ReqCallBack callBack) {
        get("/home/familyDevices", params(), callBack);
    }

    /**
     * 成员手环今天的数据，返回 BraceletDataBean
     */
    public void getBraceletData(int userId, ReqCallBack callBack) {
        get("/bracelet/data", params("userId", userId), callBack);
    }

    /**
     * 一天的步数，date 为 yyyy-MM-dd 或 yyyyMMdd，空为今天；返回 StepRecordBean
     */
    public void getStepRecord(int userId, String date, ReqCallBack callBack) {
        get("/bracelet/step", params("userId", userId, "date", date), callBack);
    }

    /**
     * 多天的步数：days 为 0 时是到 date（空为今天）为止的 7 天，否则是从 date 起的 days 天；返回 List<StepRecordBean>
     */
    public void getStepRecordList(int days, int userId, String date, ReqCallBack callBack) {
        get("/bracelet/stepList", params("days", days, "userId", userId, "date", date), callBack);
    }

    /**
     * 心率记录按天分页（新的在前），返回 List<HeartRateRecordBean>
     */
    public void getHeartRateRecords(int userId, int page, ReqCallBack callBack) {
        get("/bracelet/heartRates", params("userId", userId, "page", page), callBack);
    }

    /**
     * 一晚的睡眠，返回 SleepRecordBean
     */
    public void getSleepRecord(int userId, String date, ReqCallBack callBack) {
        get("/bracelet/sleep", params("userId", userId, "date", date), callBack);
    }

    /**
     * 多天的睡眠，days 同 getStepRecordList；返回 List<SleepRecordBean>
     */
    public void getSleepRecords(int days, int userId, String date, ReqCallBack callBack) {
        get("/bracelet/sleepList", params("days", days, "userId", userId, "date", date), callBack);
    }

    // ------------------------------------------------------------ 消息

    /**
     * 系统消息的分类及各自的未读数，返回 List<SystemNotiticationInfo>
     */
    public void getSystemNotificationList(ReqCallBack callBack) {
        get("/message/systemList", params(), callBack);
    }

    /**
     * 可聊天的云信账号（会话列表，按顺序），返回 List<FilterChatListInfo>
     */
    public void getFilterChatList(ReqCallBack callBack) {
        get("/message/chatList", params(), callBack);
    }

    /**
     * 会话列表里没有的云信账号：加入会话列表，返回 FilterChatListInfo
     */
    public void requestChatInfo(String imId, ReqCallBack callBack) {
        // A POST, because it adds the account to the chat list rather than only reading it.
        post("/message/chatInfo", params("imId", imId), callBack);
    }

    // ------------------------------------------------------------ 推荐

    /**
     * 推荐页轮播图，返回 List<HomeBannerBean>
     */
    public void getRecommendBanners(ReqCallBack callBack) {
        get("/recommend/banners", params(), callBack);
    }

    /**
     * 推荐频道，返回 List<RecommendTagBean>
     */
    public void getRecommendTags(ReqCallBack callBack) {
        get("/recommend/channels", params(), callBack);
    }

    /**
     * 频道的推荐内容（每页 10 条），返回 RecommendListBean
     */
    public void getRecommendList(ReqCallBack callBack, int channelId, int page) {
        get("/recommend/list", params("channelId", channelId, "page", page, "pageSize", 10), callBack);
    }

    /**
     * 内容详情及相关推荐，返回 RecommendBean
     */
    public void getRecommendDetail(ReqCallBack callBack, String infoId) {
        get("/recommend/detail", params("infoId", infoId), callBack);
    }

    /**
     * 记录一次资讯点击
     */
    public void recordArticleClick(int infoId, ReqCallBack callBack) {
        // Fire-and-record; the callback still receives the server's reply.
        post("/recommend/click", params("infoId", infoId), callBack);
    }

    /**
     * 视频咨询的云信账号，data 为 {imId}
     */
    public void getImId(ReqCallBack callBack) {
        get("/recommend/imId", params(), callBack);
    }

    // ------------------------------------------------------------ 首页

    public static final String HOME_BANNER_URL = "/home/banner";
    /**
     * These path constants are not passed through url(). getHomeData hands them unjoined to
     * combine together with the base, and they also identify which part each ResponseModel
     * answers.
     */
    public static final String HOME_RECOMMEND_URL = "/home/recommend";
    public static final String HOME_ENTRANCE_URL = "/home/entrance";
    public static final String HOME_SCHEME_URL = "/home/scheme";
    public static final String HOME_DEVICE_URL = "/home/device";

    /**
     * 首页各部分合并请求：轮播图 List<HomeBannerBean>、推荐 RecommendBean、服务入口 HomeEntranceBean、
     * 推荐方案 HomeSchemeBean、设备卡片 HomeDeviceDataBean；ResponseModel 的 requestUrl 为上面的路径
     */
    public void getHomeData(CombineReqCallback callBack) {
        // Unlike the other methods, this passes the base and a path list separately to combine and
        // reports through a CombineReqCallback. The list order is banner, recommend, entrance,
        // scheme, device, and every part shares the one empty parameter map.
        HttpRequest.getInstance().combine(getBaseUrl(), Arrays.asList(HOME_BANNER_URL, HOME_RECOMMEND_URL,
                HOME_ENTRANCE_URL, HOME_SCHEME_URL, HOME_DEVICE_URL), params(), callBack);
    }

    /**
     * 刷新用户数据后再加载首页，flag 1 进入首页，3 下拉刷新
     */
    public void refreshUserData(int flag, ReqCallBack callBack) {
        // flag is passed through unchecked; only 1 and 3 are documented.
        post("/home/refreshUserData", params("flag", flag), callBack);
    }

    /**
     * 药箱档案各项最近一次测量，同 getMedicalKitData（data 中的 measureData）
     */
    public void getMeasureData(String memberId, ReqCallBack callBack) {
        // Alias: memberId is sent as the userId parameter of getMedicalKitData.
        getMedicalKitData(memberId, callBack);
    }

    /**
     * 关闭首页的咨询订单提醒
     */
    public void closeOrderNotification(ReqCallBack callBack) {
        // Posts an empty map; the server decides which notice to close.
        post("/home/closeOrderNotice", params(), callBack);
    }

    /**
     * 一类定制方案（服务入口的 homeId），返回 SchemeListBean
     */
    public void getSchemeList(int id, int page, int pageSize, ReqCallBack callBack) {
        get("/scheme/list", params("id", id, "page", page, "pageSize", pageSize), callBack);
    }

    /**
     * 已咨询该方案：首页不再推荐它
     */
    public void cancelScheme(int id, ReqCallBack callBack) {
        // Uses the same id as getSchemeList's entries.
        post("/scheme/cancel", params("id", id), callBack);
    }

    /**
     * 首页展示的家人与未展示的家人，返回 FamilyDisplaySet
     */
    public void getFamilyDisplaySet(ReqCallBack callBack) {
        get("/home/displaySet", params(), callBack);
    }

    /**
     * 展示一位家人；不能展示时返回 010 与 ExceptionHint
     */
    public void addFamilyDisplay(int familyUserId, ReqCallBack callBack) {
        // The "010" refusal comes back through the callback, as with applyJoinFamily.
        post("/home/displaySet/add", params("familyUserId", familyUserId), callBack);
    }

    /**
     * Counterpart of addFamilyDisplay, with the same familyUserId key.
     */
    public void removeFamilyDisplay(int familyUserId, ReqCallBack callBack) {
        // Posts only the familyUserId.
        post("/home/displaySet/remove", params("familyUserId", familyUserId), callBack);
    }

    /**
     * 展示顺序，familyUserIds 为全部展示的家人
     */
    public void sortFamilyDisplay(List<Integer> familyUserIds, ReqCallBack callBack) {
        // The whole ordered list is sent as one value. Its order is the display order, and it
        // should hold every displayed family member.
        post("/home/displaySet/sort", params("familyUserIds", familyUserIds), callBack);
    }
}
