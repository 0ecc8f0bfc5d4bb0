/*
 * Stand-in for the app's backend server's shop, cart, order, refund and pay endpoints (part of
 * StubServer). State is in memory: the commodity catalogue (from seed.json, with stock and sold
 * counts that orders change), each user's cart, addresses and orders, and the refund records.
 * Whether a payment went through is asked of PayGateway (the outside pay gateways' stand-in).
 * The /seller/... routes stand for the seller's back office: shipping an order and auditing a
 * refund application, which no app screen does.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopOrderRoutes {

    /** 未支付订单的关闭时限 */
    private static final long ORDER_CLOSE_MILLIS = 30 * 60 * 1000L;
    private static final String EXPRESS_COMPANY = "顺丰速运";

    // 订单状态，与 app 的 OrderDetailInfo 一致
    private static final int WAIT_PAY = 0;
    private static final int WAIT_SEND = 2;
    private static final int WAIT_RECEIVE = 3;
    private static final int FINISHED = 4;
    private static final int CANCELLED = 5;
    private static final int CLOSED = -2;
    private static final int REFUNDING = 6;
    private static final int REFUNDED = 7;

    // 售后单状态，与 app 的 RefundDetailActivity 一致
    private static final int REFUND_PENDING = 0;
    private static final int REFUND_SUCCESS = 3;
    private static final int REFUND_CLOSED = 4;

    /** 商品（seed.json 的 commodities） */
    private static class Commodity {
        int goodsId;
        int shopId;
        int[] tabIds;
        String goodsName;
        String imgUrl;
        String goodsUrl;
        int price;
        int exgPrice;
        int exgIntegral;
        int exgCnt;
        int stock;
        int status;
        int freight;
        boolean virtual;
    }

    private static class CartItem {
        int cartId;
        int goodsId;
        int buyNum;
    }

    private static class OrderItem {
        int goodId;
        String goodsName;
        String imgUrl;
        String goodsUrl;
        int price;
        int integral;
        int num;
    }

    private static class Trace {
        String status;
        String traceTime;

        Trace(String status, String traceTime) {
            this.status = status;
            this.traceTime = traceTime;
        }
    }

    private static class Order {
        int id;
        int userId;
        boolean consultant;
        String orderNo;
        String parentOrderNo;
        int status;
        /** 申请退款前的状态，撤销或驳回退款后恢复 */
        int statusBeforeRefund;
        /** 当前（最近一次）售后单 id，0 为没有 */
        int refundId;
        boolean virtual;
        String lastPayWay;
        String receiverName;
        String receiverMobile;
        String receiverAddress;
        int totalAmount;
        int totalFreight;
        int integral;
        long closeAt;
        String createdTime;
        String paySuccessTime;
        String deliveryTime;
        String signTime;
        String cancelTime;
        String refundTime;
        String closeTime;
        List<OrderItem> items = new ArrayList<>();
        String expressCompany;
        String expressNo;
        /** 物流轨迹，最新的在前 */
        List<Trace> traces = new ArrayList<>();
        boolean deleted;
        // 顾问订单
        String goodsDesc;
        String imgUrl;
        String statusName;

        int payAmount() {
            return totalAmount + totalFreight;
        }

        int buyNum() {
            int n = 0;
            for (OrderItem item : items) {
                n += item.num;
            }
            return consultant ? 1 : n;
        }
    }

    private static class Refund {
        int id;
        int userId;
        int orderId;
        String serviceOrderNo;
        int status;
        /** 0 待审核，1 通过，2 未通过 */
        int auditStatus;
        String refundStatusTip;
        String closeTip;
        int refundAmount;
        int integral;
        String createTime;
        String remark;
        List<String> voucherImg = new ArrayList<>();
        boolean deleted;
    }

    private final StubServer server;
    private Map<Integer, Commodity> commodities;
    private final Map<Integer, List<CartItem>> carts = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> addresses = new HashMap<>();
    private final Map<Integer, List<Order>> consultantOrders = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Refund> refunds = new ArrayList<>();
    private int nextCartId = 1;
    private int nextOrderId = 1001;
    private int nextRefundId = 501;

    private ShopOrderRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        new ShopOrderRoutes(server).registerRoutes();
    }

    private void registerRoutes() {
        registerShop();
        registerCart();
        registerOrder();
        registerPay();
        registerRefund();
        registerSeller();
    }

    // ================================================================ 商城

    private void registerShop() {
        server.route("/shop/banners", req -> server.seedArray("shopBanners"));

        server.route("/shop/taskIntegral", req -> {
            StubServer.User user = req.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("integral", user.integral);
            data.put("undoIntegral", ShopRoutes.undoIntegral(server, user));
            return data;
        });

        // 精选分组：每组最多 4 个商品，组内商品更多时 more 为 true；分组 id 即其商品所带的分类 id
        server.route("/shop/choiceList", req -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (JsonElement e : server.seedArray("choiceGroups")) {
                JsonObject group = e.getAsJsonObject();
                List<Commodity> goods = tabGoods(group.get("groupId").getAsInt());
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < goods.size() && i < 4; i++) {
                    list.add(commodityJson(goods.get(i)));
                }
                Map<String, Object> choice = new LinkedHashMap<>();
                choice.put("groupId", group.get("groupId").getAsInt());
                choice.put("title", group.get("title").getAsString());
                choice.put("more", goods.size() > 4);
                choice.put("list", list);
                groups.add(choice);
            }
            return groups;
        });

        server.route("/shop/commodityTabs", req -> server.seedArray("commodityTabs"));

        // 分类（标签行、分组页）的商品
        server.route("/shop/commodityList", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Commodity c : tabGoods(req.intParam("tabId"))) {
                list.add(commodityJson(c));
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        // 按名称搜索；关键字是精选分组的 id 时为该组的商品（分组页）
        server.route("/shop/searchCommodity", req -> {
            String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
            List<Commodity> found = new ArrayList<>();
            for (Commodity c : commodities().values()) {
                if (c.status == 1 && !keyword.isEmpty() && c.goodsName.contains(keyword)) {
                    found.add(c);
                }
            }
            for (JsonElement e : server.seedArray("choiceGroups")) {
                if (e.getAsJsonObject().get("groupId").getAsString().equals(keyword)) {
                    found = tabGoods(Integer.parseInt(keyword));
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Commodity c : found) {
                list.add(commodityJson(c));
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        server.route("/address/list", req -> userAddresses(req.user()));

        server.route("/file/uploadPic", req -> {
            req.user();
            Request.UploadedFile file = req.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new ApiException(StubServer.BAD_PARAM, "请选择图片");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("picUrl", server.storeFile(file.bytes, file.contentType));
            return data;
        });
    }

    // ================================================================ 购物车

    private void registerCart() {
        // 购物车中的 price 为单价（兑换价的现金部分），另带 cartId 与 buyNum；最近加入的在前
        server.route("/cart/list", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            List<CartItem> cart = cart(req.user());
            for (int i = cart.size() - 1; i >= 0; i--) {
                CartItem item = cart.get(i);
                Commodity c = commodities().get(item.goodsId);
                Map<String, Object> row = commodityJson(c);
                row.put("price", c.exgPrice);
                row.put("cartId", item.cartId);
                row.put("buyNum", item.buyNum);
                list.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("dataList", list);
            data.put("total", list.size());
            data.put("current", 1);
            data.put("pages", list.isEmpty() ? 0 : 1);
            return data;
        });

        server.route("/cart/updateNum", req -> {
            int goodsId = req.intParam("goodsId");
            int num = req.intParam("num");
            CartItem item = null;
            for (CartItem i : cart(req.user())) {
                if (i.goodsId == goodsId) {
                    item = i;
                }
            }
            if (item == null) {
                throw new ApiException(StubServer.NOT_FOUND, "购物车中没有该商品");
            }
            Commodity c = commodities().get(goodsId);
            if (num < 1) {
                throw new ApiException(StubServer.BAD_PARAM, "数量不能少于1件");
            }
            if (c.status != 1) {
                throw new ApiException(StubServer.HINT, "商品已失效");
            }
            if (num > c.stock) {
                throw new ApiException(StubServer.HINT, "商品库存不足，当前库存仅剩" + c.stock + "件");
            }
            item.buyNum = num;
            return null;
        });

        server.route("/cart/delete", req -> {
            List<Integer> cartIds = req.json("cartIds", new TypeToken<List<Integer>>() {
            }.getType());
            if (cartIds == null || cartIds.isEmpty()) {
                throw new ApiException(StubServer.BAD_PARAM, "请选择要删除的商品");
            }
            cart(req.user()).removeIf(item -> cartIds.contains(item.cartId));
            return null;
        });

        server.route("/cart/addGoods", req -> {
            StubServer.User user = req.user();
            List<Map<String, Object>> goodsList = req.json("goodsList", new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            if (goodsList == null || goodsList.isEmpty()) {
                throw new ApiException(StubServer.BAD_PARAM, "缺少参数 goodsList");
            }
            for (Map<String, Object> goods : goodsList) {
                addToCart(user, number(goods.get("goodsId")), Math.max(1, number(goods.get("buyNum"))));
            }
            return null;
        });

        // 订单商品再次加入购物车：单商品订单按 buyNum，多商品订单按各商品原数量
        server.route("/cart/addOrder", req -> {
            StubServer.User user = req.user();
            Order order = findOrder(user, req.intParam("orderId"));
            int buyNum = req.intParam("buyNum", 0);
            for (OrderItem item : order.items) {
                addToCart(user, item.goodId, order.items.size() == 1 && buyNum > 0 ? buyNum : item.num);
            }
            return null;
        });
    }

    // ================================================================ 订单

    private void registerOrder() {
        server.route("/order/preGoods", req -> {
            req.user();
            int num = req.intParam("num");
            Commodity c = goods(req.intParam("goodId"));
            if (num < 1) {
                throw new ApiException(StubServer.BAD_PARAM, "购买数量不能少于1件");
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("goodId", c.goodsId);
            detail.put("goodsName", c.goodsName);
            detail.put("imgUrlList", Collections.singletonList(c.imgUrl));
            detail.put("exgPrice", c.exgPrice);
            detail.put("exgIntegral", c.exgIntegral);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("totalAmount", c.exgPrice * num);
            order.put("totalFreight", c.freight);
            order.put("orderDetail", detail);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("order", order);
            return data;
        });

        // 购物车结算：goodsIds 为购物车中选中商品的 id，按店铺分成多个订单
        server.route("/order/confirmInfo", req -> {
            StubServer.User user = req.user();
            List<Integer> goodsIds = new ArrayList<>();
            for (String id : req.requireParam("goodsIds").split(",")) {
                if (!id.trim().isEmpty()) {
                    goodsIds.add((int) Double.parseDouble(id.trim()));
                }
            }
            List<int[]> lines = new ArrayList<>();
            for (CartItem item : cart(user)) {
                if (goodsIds.contains(item.goodsId)) {
                    lines.add(new int[]{item.goodsId, item.buyNum});
                }
            }
            if (lines.isEmpty()) {
                throw new ApiException(StubServer.BAD_PARAM, "请选择要结算的商品");
            }
            int totalNum = 0;
            int totalAmount = 0;
            int totalFreight = 0;
            int totalIntegral = 0;
            List<Map<String, Object>> orderList = new ArrayList<>();
            for (List<int[]> shopLines : splitByShop(lines).values()) {
                List<Map<String, Object>> details = new ArrayList<>();
                int freight = 0;
                for (int[] line : shopLines) {
                    Commodity c = commodities().get(line[0]);
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("goodId", c.goodsId);
                    d.put("goodsName", c.goodsName);
                    d.put("imgUrl", c.imgUrl);
                    d.put("num", line[1]);
                    d.put("price", c.exgPrice);
                    details.add(d);
                    totalNum += line[1];
                    totalAmount += c.exgPrice * line[1];
                    totalIntegral += c.exgIntegral * line[1];
                    freight = Math.max(freight, c.freight);
                }
                totalFreight += freight;
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("orderDetails", details);
                orderList.add(order);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalNum", totalNum);
            data.put("totalAmount", totalAmount);
            data.put("totalFreight", totalFreight);
            data.put("deductIntegralAmount", totalIntegral);
            data.put("orders", orderList);
            return data;
        });

        server.route("/order/create", req -> createOrder(req));

        // 商城订单列表，最新的在前；status 可选，只看该状态的订单
        server.route("/order/list", req -> {
            StubServer.User user = req.user();
            closeExpiredOrders();
            String status = req.param("status");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order order : userOrders(user)) {
                if (status == null || status.isEmpty() || String.valueOf(order.status).equals(status)) {
                    list.add(orderJson(order));
                }
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        server.route("/order/detail", req -> {
            StubServer.User user = req.user();
            closeExpiredOrders();
            return orderJson(findOrder(user, req.intParam("orderId")));
        });

        server.route("/order/cancel", req -> {
            StubServer.User user = req.user();
            closeExpiredOrders();
            Order order = findOrder(user, req.intParam("orderId"));
            if (order.status != WAIT_PAY) {
                throw new ApiException(StubServer.HINT, "订单当前状态不能取消");
            }
            order.status = CANCELLED;
            order.cancelTime = StubServer.now();
            releaseOrder(order);
            return null;
        });

        // 删除已完成、已取消、已退款的订单（顾问订单列表也用这个接口）
        server.route("/order/delete", req -> {
            StubServer.User user = req.user();
            int orderId = req.intParam("orderId");
            Order order = null;
            for (Order o : consultantOrders(user)) {
                if (o.id == orderId && !o.deleted) {
                    order = o;
                }
            }
            if (order == null) {
                order = findOrder(user, orderId);
            }
            deleteOrder(order);
            return null;
        });

        // 确认收货
        server.route("/order/confirmReceive", req -> {
            StubServer.User user = req.user();
            Order order = findOrder(user, req.intParam("orderId"));
            if (order.status != WAIT_RECEIVE) {
                throw new ApiException(StubServer.HINT, "订单当前状态不能确认收货");
            }
            order.status = FINISHED;
            order.signTime = StubServer.now();
            order.traces.add(0, new Trace("您的快件已签收，感谢使用" + EXPRESS_COMPANY, order.signTime));
            return null;
        });

        server.route("/order/logistics", req -> {
            StubServer.User user = req.user();
            int orderId = req.intParam("orderId");
            Order order = "true".equals(req.param("consultant")) ? findConsultantOrder(user, orderId) : findOrder(user, orderId);
            List<Map<String, Object>> traces = new ArrayList<>();
            for (Trace trace : order.traces) {
                traces.add(traceJson(trace));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderNo", order.orderNo);
            data.put("expressCompany", order.expressCompany);
            data.put("expressNo", order.expressNo);
            data.put("traceList", traces);
            return data;
        });

        server.route("/consultantOrder/list", req -> {
            StubServer.User user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            List<Order> all = consultantOrders(user);
            for (int i = all.size() - 1; i >= 0; i--) {
                Order order = all.get(i);
                if (order.deleted) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", order.id);
                row.put("orderNo", order.orderNo);
                row.put("status", order.status);
                row.put("orderStatusAppName", order.statusName);
                row.put("imgUrl", order.imgUrl);
                row.put("goodsDesc", order.goodsDesc);
                row.put("totalAmount", order.totalAmount);
                list.add(row);
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        server.route("/consultantOrder/detail", req ->
                orderJson(findConsultantOrder(req.user(), req.intParam("orderId"))));

        server.route("/consultantOrder/delete", req -> {
            deleteOrder(findConsultantOrder(req.user(), req.intParam("orderId")));
            return null;
        });
    }

    /**
     * 提交订单：逐个检查商品（下架、库存），有问题时返回 "020" 和每个商品的说明；
     * 扣减库存和壹豆，按店铺拆成多个订单，共用一个父订单编号；购物车结算时从购物车移除这些商品。
     * 应付金额为 0 时直接视为已支付。
     */
    private Object createOrder(Request req) throws ApiException {
        StubServer.User user = req.user();
        List<Map<String, Object>> goodsList = req.json("goodsList", new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        if (goodsList == null || goodsList.isEmpty()) {
            throw new ApiException(StubServer.BAD_PARAM, "请选择要购买的商品");
        }
        List<int[]> lines = new ArrayList<>();
        List<Map<String, Object>> exceptions = new ArrayList<>();
        boolean needAddress = false;
        int needIntegral = 0;
        for (Map<String, Object> goods : goodsList) {
            int goodsId = number(goods.get("goodId"));
            int num = number(goods.get("buyNum"));
            Commodity c = commodities().get(goodsId);
            String problem = null;
            if (c == null || c.status != 1) {
                problem = "商品已失效";
            } else if (num < 1) {
                problem = "购买数量不能少于1件";
            } else if (c.stock < num) {
                problem = c.stock == 0 ? "商品库存不足" : "商品库存不足，当前库存仅剩" + c.stock + "件";
            }
            if (problem != null) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("goodsId", goodsId);
                e.put("msg", problem);
                exceptions.add(e);
                continue;
            }
            lines.add(new int[]{goodsId, num});
            needAddress |= !c.virtual;
            needIntegral += c.exgIntegral * num;
        }
        if (!exceptions.isEmpty()) {
            throw new ApiException(StubServer.GOODS_CHANGED, (String) exceptions.get(0).get("msg"), exceptions);
        }
        String receiverName = req.param("receiverName");
        String receiverMobile = req.param("receiverMobile");
        String receiverAddress = req.param("receiverAddress");
        if (needAddress && (isEmpty(receiverName) || isEmpty(receiverMobile) || isEmpty(receiverAddress))) {
            throw new ApiException(StubServer.HINT, "请选择收货地址");
        }
        if (needIntegral > user.integral) {
            throw new ApiException(StubServer.HINT, "壹豆不足，当前仅有" + user.integral + "壹豆");
        }

        long now = System.currentTimeMillis();
        String parentOrderNo = "PO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now)) + nextOrderId;
        List<Order> created = new ArrayList<>();
        int payTotal = 0;
        for (List<int[]> shopLines : splitByShop(lines).values()) {
            Order order = new Order();
            order.id = nextOrderId++;
            order.userId = user.id;
            order.orderNo = "SO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now)) + order.id;
            order.parentOrderNo = parentOrderNo;
            order.status = WAIT_PAY;
            order.virtual = true;
            order.receiverName = receiverName;
            order.receiverMobile = receiverMobile;
            order.receiverAddress = receiverAddress;
            order.createdTime = format(now);
            order.closeAt = now + ORDER_CLOSE_MILLIS;
            order.closeTime = format(order.closeAt);
            for (int[] line : shopLines) {
                Commodity c = commodities().get(line[0]);
                OrderItem item = new OrderItem();
                item.goodId = c.goodsId;
                item.goodsName = c.goodsName;
                item.imgUrl = c.imgUrl;
                item.goodsUrl = c.goodsUrl;
                item.price = c.exgPrice;
                item.integral = c.exgIntegral;
                item.num = line[1];
                order.items.add(item);
                order.totalAmount += c.exgPrice * line[1];
                order.integral += c.exgIntegral * line[1];
                order.totalFreight = Math.max(order.totalFreight, c.freight);
                order.virtual &= c.virtual;
                c.stock -= line[1];
            }
            ShopRoutes.changeIntegral(server, user, "兑换商品", -order.integral);
            payTotal += order.payAmount();
            orders.add(order);
            created.add(order);
        }
        if ("1".equals(req.param("cartFlag"))) {
            cart(user).removeIf(item -> {
                for (int[] line : lines) {
                    if (line[0] == item.goodsId) {
                        return true;
                    }
                }
                return false;
            });
        }
        boolean freeOrder = payTotal == 0;
        if (freeOrder) {
            for (Order order : created) {
                markPaid(order, null);
            }
        }
        List<Map<String, Object>> orderIds = new ArrayList<>();
        for (Order order : created) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", order.id);
            orderIds.add(o);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("parentOrderNo", parentOrderNo);
        data.put("freeOrder", freeOrder);
        data.put("orders", orderIds);
        return data;
    }

    // ================================================================ 支付

    private void registerPay() {
        // 发起支付：订单须为待支付；微信支付时返回调起微信所需的参数
        server.route("/pay/prepay", req -> {
            StubServer.User user = req.user();
            String payWay = req.requireParam("payWay");
            if (!"WX_APP".equals(payWay) && !"ALIPAY_MOBILE".equals(payWay)) {
                throw new ApiException(StubServer.BAD_PARAM, "不支持的支付方式");
            }
            closeExpiredOrders();
            List<Order> payOrders = ordersByNo(user, req.requireParam("orderNo"));
            for (Order order : payOrders) {
                if (order.status != WAIT_PAY) {
                    throw new ApiException(StubServer.HINT, order.status == CLOSED ? "订单已超时关闭" : "订单状态已变化，请刷新");
                }
            }
            for (Order order : payOrders) {
                order.lastPayWay = payWay;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if ("WX_APP".equals(payWay)) {
                String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("appId", "wx_stub_app");
                params.put("partnerId", "1900000109");
                // prepayId is built here from the first order's number, while WeChat Pay only
                // issues a prepay id from its own order call made with the merchant's credentials.
                params.put("prepayId", "wx" + payOrders.get(0).orderNo);
                params.put("nonceStr", nonce);
                params.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                params.put("packageValue", "Sign=WXPay");
                // The sign is the upper-case hex of a Java hashCode of the order number plus the
                // nonce. It is not the signature WeChat Pay computes over all the parameters with
                // the merchant key, so it would fail WeChat Pay's signature check.
                params.put("sign", Integer.toHexString((payOrders.get(0).orderNo + nonce).hashCode()).toUpperCase(Locale.ROOT));
                data.put("payParams", params);
            }
            // An ALIPAY_MOBILE payment gets an empty object here. It carries none of the signed
            // order string that the Alipay app SDK needs to start a payment.
            return data;
        });

        // 查询支付结果：已支付的直接返回；否则向支付网关确认，确认已付款时订单变为已支付
        server.route("/pay/result", req -> {
            StubServer.User user = req.user();
            String orderNo = req.requireParam("orderNo");
            List<Order> payOrders = ordersByNo(user, orderNo);
            boolean paid = true;
            for (Order order : payOrders) {
                paid &= order.paySuccessTime != null;
            }
            // PayGateway.isPaid ignores orderNo and returns one flag shared by every order, set
            // only by setPaid. WeChat Pay and Alipay instead report each order's own trade state.
            if (!paid && PayGateway.isPaid(orderNo)) {
                for (Order order : payOrders) {
                    if (order.status == WAIT_PAY) {
                        markPaid(order, order.lastPayWay);
                    }
                }
                paid = true;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("paid", paid);
            return data;
        });
    }

    // ================================================================ 退款

    private void registerRefund() {
        server.route("/refund/orderInfo", req -> {
            StubServer.User user = req.user();
            Order order = findOrder(user, req.intParam("orderId"));
            if (refundStatus(order) != 0) {
                throw new ApiException(StubServer.HINT, "该订单不能申请退款");
            }
            List<Map<String, Object>> details = new ArrayList<>();
            for (OrderItem item : order.items) {
                details.add(itemJson(item));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payAmount", order.payAmount());
            data.put("integral", order.integral);
            data.put("orderDetails", details);
            return data;
        });

        // 申请退款：生成售后单，订单变为退款中
        server.route("/refund/apply", req -> {
            StubServer.User user = req.user();
            Order order = findOrder(user, req.intParam("orderId"));
            if (refundStatus(order) != 0) {
                throw new ApiException(StubServer.HINT, "该订单不能申请退款");
            }
            Refund refund = new Refund();
            refund.id = nextRefundId++;
            refund.userId = user.id;
            refund.orderId = order.id;
            refund.serviceOrderNo = "RS" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + refund.id;
            refund.status = REFUND_PENDING;
            refund.refundStatusTip = "您的退款申请已提交，请等待商家审核";
            refund.refundAmount = order.payAmount();
            refund.integral = order.integral;
            refund.createTime = StubServer.now();
            refund.remark = req.param("remark");
            refund.voucherImg = vouchers(req);
            refunds.add(refund);
            order.statusBeforeRefund = order.status;
            order.status = REFUNDING;
            order.refundId = refund.id;
            return null;
        });

        // 修改待审核的退款申请（说明与凭证）
        server.route("/refund/edit", req -> {
            Refund refund = findRefund(req.user(), req.intParam("id"));
            if (refund.status != REFUND_PENDING) {
                throw new ApiException(StubServer.HINT, "退款申请已处理，不能修改");
            }
            refund.remark = req.param("remark");
            refund.voucherImg = vouchers(req);
            return null;
        });

        server.route("/refund/list", req -> {
            StubServer.User user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = refunds.size() - 1; i >= 0; i--) {
                Refund refund = refunds.get(i);
                if (refund.userId != user.id || refund.deleted) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", refund.id);
                row.put("serviceOrderNo", refund.serviceOrderNo);
                row.put("serviceOrderStatus", refund.status);
                row.put("refundStatusTip", refund.refundStatusTip);
                row.put("integral", refund.integral);
                row.put("orderDetails", refundItems(refund));
                list.add(row);
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        // 已删除的售后单仍返回，isDelete 为 true
        server.route("/refund/detail", req -> {
            StubServer.User user = req.user();
            int id = req.intParam("id");
            Refund refund = null;
            for (Refund r : refunds) {
                if (r.id == id && r.userId == user.id) {
                    refund = r;
                }
            }
            if (refund == null) {
                throw new ApiException(StubServer.NOT_FOUND, "售后记录不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", refund.id);
            data.put("serviceOrderNo", refund.serviceOrderNo);
            data.put("serviceOrderStatus", refund.status);
            data.put("auditStatus", refund.auditStatus);
            data.put("refundStatusTip", refund.refundStatusTip);
            data.put("closeTip", refund.closeTip);
            data.put("refundAmount", refund.refundAmount);
            data.put("integral", refund.integral);
            data.put("createTime", refund.createTime);
            data.put("remark", refund.remark);
            data.put("voucherImg", refund.voucherImg);
            data.put("orderDetails", refundItems(refund));
            data.put("imId", serviceImId());
            data.put("delete", refund.deleted);
            return data;
        });

        // 撤销待审核的申请：售后单关闭，订单恢复，可再次申请
        server.route("/refund/cancel", req -> {
            Refund refund = findRefund(req.user(), req.intParam("id"));
            if (refund.status != REFUND_PENDING) {
                throw new ApiException(StubServer.HINT, "退款申请已处理，不能撤销");
            }
            closeRefund(refund, "退款关闭", "您已撤销本次退款申请");
            return null;
        });

        // 删除已结束的售后单
        server.route("/refund/delete", req -> {
            Refund refund = findRefund(req.user(), req.intParam("id"));
            if (refund.status != REFUND_SUCCESS && refund.status != REFUND_CLOSED && refund.status != 2) {
                throw new ApiException(StubServer.HINT, "退款处理中，不能删除");
            }
            refund.deleted = true;
            return null;
        });
    }

    // ================================================================ 商家后台

    private void registerSeller() {
        // 发货：待发货订单变为待收货，生成运单号和物流轨迹
        server.route("/seller/order/ship", req -> {
            int orderId = req.intParam("orderId");
            Order order = null;
            for (Order o : orders) {
                if (o.id == orderId && !o.deleted) {
                    order = o;
                }
            }
            if (order == null) {
                throw new ApiException(StubServer.NOT_FOUND, "订单不存在");
            }
            if (order.status != WAIT_SEND) {
                throw new ApiException(StubServer.HINT, "订单当前状态不能发货");
            }
            String now = StubServer.now();
            order.status = WAIT_RECEIVE;
            order.deliveryTime = now;
            order.expressCompany = EXPRESS_COMPANY;
            order.expressNo = "SF" + (1000000000L + order.id * 7919L);
            order.traces.add(0, new Trace("商家已发货，等待快递员揽收", now));
            order.traces.add(0, new Trace("【深圳】" + EXPRESS_COMPANY + " 已收取快件", now));
            order.traces.add(0, new Trace("快件运输中，发往 " + (isEmpty(order.receiverAddress) ? "收货地" : order.receiverAddress), now));
            return null;
        });

        // 审核退款：pass 为 true 时退款成功（订单已退款，退还壹豆与库存），否则退款关闭
        server.route("/seller/refund/audit", req -> {
            int id = req.intParam("id");
            Refund refund = null;
            for (Refund r : refunds) {
                if (r.id == id) {
                    refund = r;
                }
            }
            if (refund == null) {
                throw new ApiException(StubServer.NOT_FOUND, "售后记录不存在");
            }
            if (refund.status != REFUND_PENDING) {
                throw new ApiException(StubServer.HINT, "退款申请已处理");
            }
            if ("true".equals(req.param("pass"))) {
                refund.status = REFUND_SUCCESS;
                refund.auditStatus = 1;
                refund.refundStatusTip = "退款已原路退回，请注意查收";
                Order order = orderById(refund.orderId);
                order.status = REFUNDED;
                order.refundTime = StubServer.now();
                releaseOrder(order);
            } else {
                refund.auditStatus = 2;
                String reason = req.param("reason");
                closeRefund(refund, "退款申请未通过审核", isEmpty(reason) ? "商家审核未通过" : reason);
            }
            // 通知用户审核结果，点开为该退款的详情
            Map<String, Object> attach = new HashMap<>();
            attach.put("refundServiceOrderId", refund.id);
            NoticeRoutes.add(server, refund.userId, 2002, "退款通知",
                    refund.auditStatus == 1 ? refund.refundStatusTip : "退款申请未通过审核", attach, null);
            return null;
        });
    }

    // ================================================================ 数据

    private Map<Integer, Commodity> commodities() {
        if (commodities == null) {
            commodities = new LinkedHashMap<>();
            List<Commodity> list = server.seed("commodities", new TypeToken<List<Commodity>>() {
            }.getType());
            for (Commodity c : list) {
                commodities.put(c.goodsId, c);
            }
        }
        return commodities;
    }

    private Commodity goods(int goodsId) throws ApiException {
        Commodity c = commodities().get(goodsId);
        if (c == null) {
            throw new ApiException(StubServer.NOT_FOUND, "商品不存在");
        }
        return c;
    }

    /** 分类（或分组）中在售的商品 */
    private List<Commodity> tabGoods(int tabId) {
        List<Commodity> goods = new ArrayList<>();
        for (Commodity c : commodities().values()) {
            for (int id : c.tabIds) {
                if (id == tabId && c.status == 1) {
                    goods.add(c);
                }
            }
        }
        return goods;
    }

    private static Map<String, Object> commodityJson(Commodity c) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("goodsId", c.goodsId);
        json.put("goodsName", c.goodsName);
        json.put("imgUrl", c.imgUrl);
        json.put("goodsUrl", c.goodsUrl);
        json.put("price", c.price);
        json.put("exgPrice", c.exgPrice);
        json.put("exgIntegral", c.exgIntegral);
        json.put("exgCnt", c.exgCnt);
        json.put("stock", c.stock);
        json.put("status", c.status);
        return json;
    }

    private List<CartItem> cart(StubServer.User user) {
        return carts.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    private void addToCart(StubServer.User user, int goodsId, int num) throws ApiException {
        Commodity c = goods(goodsId);
        if (c.status != 1) {
            throw new ApiException(StubServer.HINT, c.goodsName + " 已失效");
        }
        for (CartItem item : cart(user)) {
            if (item.goodsId == goodsId) {
                item.buyNum += num;
                return;
            }
        }
        CartItem item = new CartItem();
        item.cartId = nextCartId++;
        item.goodsId = goodsId;
        item.buyNum = num;
        cart(user).add(item);
    }

    private List<Map<String, Object>> userAddresses(StubServer.User user) {
        return addresses.computeIfAbsent(user.id,
                id -> server.seed("addresses", new TypeToken<List<Map<String, Object>>>() {
                }.getType()));
    }

    /** 按商品所属店铺分组，保持提交顺序：{goodsId, num} */
    private Map<Integer, List<int[]>> splitByShop(List<int[]> lines) {
        Map<Integer, List<int[]>> byShop = new LinkedHashMap<>();
        for (int[] line : lines) {
            byShop.computeIfAbsent(commodities().get(line[0]).shopId, id -> new ArrayList<>()).add(line);
        }
        return byShop;
    }

    private List<Order> userOrders(StubServer.User user) {
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.userId == user.id && !order.deleted) {
                list.add(order);
            }
        }
        return list;
    }

    private Order orderById(int orderId) {
        for (Order order : orders) {
            if (order.id == orderId) {
                return order;
            }
        }
        return null;
    }

    private Order findOrder(StubServer.User user, int orderId) throws ApiException {
        for (Order order : userOrders(user)) {
            if (order.id == orderId) {
                return order;
            }
        }
        throw new ApiException(StubServer.NOT_FOUND, "订单不存在");
    }

    /** 按父订单编号或订单编号找到要支付的订单 */
    private List<Order> ordersByNo(StubServer.User user, String orderNo) throws ApiException {
        List<Order> list = new ArrayList<>();
        for (Order order : userOrders(user)) {
            if (orderNo.equals(order.parentOrderNo) || orderNo.equals(order.orderNo)) {
                list.add(0, order);
            }
        }
        if (list.isEmpty()) {
            throw new ApiException(StubServer.NOT_FOUND, "订单不存在");
        }
        return list;
    }

    private List<Order> consultantOrders(StubServer.User user) {
        return consultantOrders.computeIfAbsent(user.id, userId -> {
            List<Order> list = new ArrayList<>();
            List<Map<String, Object>> seeds = server.seed("consultantOrders", new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            long now = System.currentTimeMillis();
            for (Map<String, Object> seed : seeds) {
                Order order = new Order();
                order.id = nextOrderId++;
                order.userId = userId;
                order.consultant = true;
                order.virtual = true;
                order.orderNo = "CO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now)) + order.id;
                order.goodsDesc = (String) seed.get("goodsDesc");
                order.imgUrl = (String) seed.get("imgUrl");
                order.totalAmount = number(seed.get("totalAmount"));
                order.status = number(seed.get("status"));
                order.statusName = (String) seed.get("orderStatusAppName");
                order.createdTime = format(now);
                order.paySuccessTime = order.createdTime;
                list.add(order);
            }
            return list;
        });
    }

    private Order findConsultantOrder(StubServer.User user, int orderId) throws ApiException {
        for (Order order : consultantOrders(user)) {
            if (order.id == orderId && !order.deleted) {
                return order;
            }
        }
        throw new ApiException(StubServer.NOT_FOUND, "订单不存在");
    }

    private static void deleteOrder(Order order) throws ApiException {
        if (order.status != FINISHED && order.status != REFUNDED && !isCancelled(order.status)) {
            throw new ApiException(StubServer.HINT, "订单当前状态不能删除");
        }
        order.deleted = true;
    }

    private static boolean isCancelled(int status) {
        return status == CANCELLED || status == CLOSED || status == -3 || status == -6;
    }

    /** 超过关闭时间仍未支付的订单关闭，退回库存与壹豆 */
    private void closeExpiredOrders() {
        long now = System.currentTimeMillis();
        for (Order order : orders) {
            if (order.status == WAIT_PAY && order.closeAt < now) {
                order.status = CLOSED;
                order.cancelTime = format(now);
                releaseOrder(order);
            }
        }
    }

    /** 退回订单占用的库存和壹豆 */
    private void releaseOrder(Order order) {
        for (OrderItem item : order.items) {
            Commodity c = commodities().get(item.goodId);
            if (c != null) {
                c.stock += item.num;
            }
        }
        StubServer.User user = server.userById(order.userId);
        if (user != null) {
            ShopRoutes.changeIntegral(server, user, "订单退回", order.integral);
        }
    }

    /** 已支付：实物商品待发货，虚拟商品直接完成 */
    private void markPaid(Order order, String payWay) {
        order.lastPayWay = payWay;
        order.paySuccessTime = StubServer.now();
        order.status = order.virtual ? FINISHED : WAIT_SEND;
        if (order.virtual) {
            order.signTime = order.paySuccessTime;
        }
        for (OrderItem item : order.items) {
            Commodity c = commodities().get(item.goodId);
            if (c != null) {
                c.exgCnt += item.num;
            }
        }
        ShopRoutes.taskEvent(server, server.userById(order.userId), 5);
    }

    /**
     * -1 不可退款，0 可申请，1 已申请（处理中），2 退款成功
     */
    private int refundStatus(Order order) {
        if (order.consultant) {
            return -1;
        }
        if (order.status == REFUNDED) {
            return 2;
        }
        if (order.status == REFUNDING) {
            return 1;
        }
        return order.status == WAIT_SEND || order.status == WAIT_RECEIVE || order.status == FINISHED ? 0 : -1;
    }

    private Map<String, Object> orderJson(Order order) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", order.id);
        json.put("orderNo", order.orderNo);
        json.put("imId", serviceImId());
        json.put("status", order.status);
        json.put("refundStatus", refundStatus(order));
        json.put("refundServiceOrderId", order.refundId);
        json.put("shopOrder", !order.consultant);
        json.put("virtualVGoods", order.virtual);
        json.put("lastPayWay", order.lastPayWay);
        json.put("buyNum", order.buyNum());
        json.put("imgUrl", order.consultant ? order.imgUrl : order.items.get(0).imgUrl);
        json.put("goodsDesc", order.consultant ? order.goodsDesc : order.items.get(0).goodsName);
        json.put("receiverName", order.receiverName);
        json.put("receiverMobile", order.receiverMobile);
        json.put("receiverAddress", order.receiverAddress);
        json.put("totalAmount", order.totalAmount);
        json.put("totalFreight", order.totalFreight);
        json.put("payAmount", order.payAmount());
        json.put("payNeedAmount", order.status == WAIT_PAY ? order.payAmount() : 0);
        json.put("integral", order.integral);
        json.put("createdTime", order.createdTime);
        json.put("paySuccessTime", order.paySuccessTime);
        json.put("deliveryTime", order.deliveryTime);
        json.put("signTime", order.signTime);
        json.put("cancelTime", order.cancelTime);
        json.put("refundTime", order.refundTime);
        json.put("closeTime", order.closeTime);
        if (!order.consultant) {
            List<Map<String, Object>> details = new ArrayList<>();
            for (OrderItem item : order.items) {
                details.add(itemJson(item));
            }
            json.put("orderDetails", details);
        }
        // 详情只带最新一条物流，完整轨迹见 /order/logistics
        List<Map<String, Object>> traces = new ArrayList<>();
        if (!order.traces.isEmpty()) {
            traces.add(traceJson(order.traces.get(0)));
        }
        json.put("orderLogisticsTraceVos", traces);
        return json;
    }

    private static Map<String, Object> itemJson(OrderItem item) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("goodId", item.goodId);
        json.put("goodsName", item.goodsName);
        json.put("imgUrl", item.imgUrl);
        json.put("goodsUrl", item.goodsUrl);
        json.put("price", item.price);
        json.put("num", item.num);
        return json;
    }

    private static Map<String, Object> traceJson(Trace trace) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", trace.status);
        json.put("traceTime", trace.traceTime);
        return json;
    }

    private Refund findRefund(StubServer.User user, int id) throws ApiException {
        for (Refund refund : refunds) {
            if (refund.id == id && refund.userId == user.id && !refund.deleted) {
                return refund;
            }
        }
        throw new ApiException(StubServer.NOT_FOUND, "售后记录不存在");
    }

    private List<Map<String, Object>> refundItems(Refund refund) {
        List<Map<String, Object>> items = new ArrayList<>();
        Order order = orderById(refund.orderId);
        if (order != null) {
            for (OrderItem item : order.items) {
                items.add(itemJson(item));
            }
        }
        return items;
    }

    /** 售后单关闭，订单恢复到申请前的状态 */
    private void closeRefund(Refund refund, String tip, String closeTip) {
        refund.status = REFUND_CLOSED;
        refund.refundStatusTip = tip;
        refund.closeTip = closeTip;
        Order order = orderById(refund.orderId);
        if (order != null && order.status == REFUNDING) {
            order.status = order.statusBeforeRefund;
        }
    }

    private static List<String> vouchers(Request req) throws ApiException {
        List<String> urls = req.json("voucherImg", new TypeToken<List<String>>() {
        }.getType());
        if (urls == null) {
            urls = new ArrayList<>();
        }
        if (urls.size() > 3) {
            throw new ApiException(StubServer.BAD_PARAM, "最多上传3张凭证");
        }
        return urls;
    }

    private String serviceImId() {
        return server.seedObject("mine").get("serviceImId").getAsString();
    }

    private static int number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return (int) Double.parseDouble(((String) value).trim());
        }
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
