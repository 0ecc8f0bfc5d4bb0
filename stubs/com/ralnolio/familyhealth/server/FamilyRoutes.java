/*
 * Stand-in for the app's backend server's family-circle endpoints (part of StubServer). Circles and
 * their members are kept in memory: create, list (paged), settings, rename, dismiss, quit, remove a
 * member, member remarks and member profiles. Join applications and invitations wait for the
 * receiver's answer on the notification sent to them (NoticeRoutes). The suggested
 * remarks come from seed.json ("familyRemarks").
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FamilyRoutes {
    // 申请、邀请的状态
    static final int WAITING = 0;
    static final int AGREED = 1;
    static final int REFUSED = -1;
    /** 家庭圈已解散，或对方已通过别的途径加入 */
    static final int EXPIRED = 2;

    private static final int NAME_MAX = 20;
    private static final int REMARK_MAX = 10;

    private static class Family {
        String id;
        String name;
        int creatorId;
        final List<Member> members = new ArrayList<>();
    }

    private static class Member {
        int id;
        int userId;
        String remark = "";
        boolean admin;
    }

    /** 申请（申请人 -> 圈主）或邀请（圈主 -> 被邀请人） */
    private static class JoinRequest {
        boolean invite;
        String familyId;
        /** 要加入的用户 */
        int userId;
        /** 发起人：申请时为申请人，邀请时为圈主 */
        int fromUserId;
        /** 邀请时圈主填写的备注，加入后作为其备注名 */
        String remark;
        int status = WAITING;
    }

    private final StubServer server;
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final List<JoinRequest> requests = new ArrayList<>();
    private int nextFamilyId = 100001;
    private int nextMemberId = 1;

    private FamilyRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        FamilyRoutes routes = new FamilyRoutes(server);

        // 我的家庭圈：我所在的家庭圈，按创建先后分页
        server.route("/family/list", req -> {
            StubServer.User user = req.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Family family : routes.families.values()) {
                if (memberOf(family, user.id) != null) {
                    list.add(routes.listInfo(family, user));
                }
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        // 家庭圈设置：名称与成员（成员可看）
        server.route("/family/info", req -> {
            StubServer.User user = req.user();
            Family family = routes.joinedFamily(user, req.requireParam("familyId"));
            List<Map<String, Object>> users = new ArrayList<>();
            for (Member member : family.members) {
                StubServer.User u = server.userById(member.userId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", member.id);
                // 列表只显示备注，未设置备注时为昵称
                row.put("remark", member.remark.isEmpty() ? u.nickName : member.remark);
                row.put("gender", u.gender);
                row.put("age", age(u.birthDate));
                row.put("admin", member.admin);
                users.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("familyId", family.id);
            data.put("familyName", family.name);
            data.put("familyUserList", users);
            return data;
        });

        // 创建家庭圈，创建者为圈主
        server.route("/family/create", req -> {
            StubServer.User user = req.user();
            String name = checkName(req.requireParam("familyName"));
            Family family = new Family();
            family.id = String.valueOf(routes.nextFamilyId++);
            family.name = name;
            family.creatorId = user.id;
            routes.addMember(family, user.id, "", true);
            routes.families.put(family.id, family);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("familyId", family.id);
            return data;
        });

        server.route("/family/rename", req -> {
            StubServer.User user = req.user();
            Family family = routes.ownFamily(user, req.requireParam("familyId"));
            family.name = checkName(req.requireParam("familyName"));
            return null;
        });

        // 解散：家庭圈与其成员关系一并删除，未处理的申请、邀请失效
        server.route("/family/dismiss", req -> {
            StubServer.User user = req.user();
            Family family = routes.ownFamily(user, req.requireParam("familyId"));
            routes.families.remove(family.id);
            for (JoinRequest r : routes.requests) {
                if (r.familyId.equals(family.id) && r.status == WAITING) {
                    r.status = EXPIRED;
                }
            }
            return null;
        });

        // 退出：圈主不能退出，只能解散
        server.route("/family/quit", req -> {
            StubServer.User user = req.user();
            Family family = routes.joinedFamily(user, req.requireParam("familyId"));
            Member member = memberOf(family, user.id);
            if (member.admin) {
                throw new ApiException(StubServer.HINT, "圈主不能退出家庭圈",
                        hint("圈主不能退出家庭圈", "可在家庭圈设置中解散家庭圈"));
            }
            family.members.remove(member);
            return null;
        });

        // 申请加入：等待圈主同意
        server.route("/family/apply", req -> {
            StubServer.User user = req.user();
            String familyId = req.requireParam("familyId").trim();
            Family family = routes.families.get(familyId);
            if (family == null) {
                throw new ApiException(StubServer.HINT, "家庭圈不存在",
                        hint("家庭圈不存在", "请确认家庭圈ID是否正确"));
            }
            if (memberOf(family, user.id) != null) {
                throw new ApiException(StubServer.HINT, "你已在该家庭圈中",
                        hint("你已在该家庭圈中", "无需重复申请"));
            }
            if (routes.waitingRequest(false, familyId, user.id) == null) {
                routes.addRequest(false, family, user.id, user.id, "");
            }
            return null;
        });

        // 按手机号邀请（圈主）：对方须已注册，等待对方同意
        server.route("/family/invite", req -> {
            StubServer.User user = req.user();
            Family family = routes.ownFamily(user, req.requireParam("familyId"));
            String phone = req.requireParam("phone").trim();
            String remark = checkRemark(req.param("remark") == null ? "" : req.param("remark"), true);
            StubServer.User invitee = server.userByPhone(phone);
            if (invitee == null) {
                throw new ApiException(StubServer.HINT, "该手机号还未注册",
                        hint("该手机号还未注册", "请家人先登录后再邀请"));
            }
            if (memberOf(family, invitee.id) != null) {
                throw new ApiException(StubServer.HINT, "该家人已在家庭圈中",
                        hint("该家人已在家庭圈中", "无需重复邀请"));
            }
            JoinRequest waiting = routes.waitingRequest(true, family.id, invitee.id);
            if (waiting != null) {
                waiting.remark = remark;
            } else {
                routes.addRequest(true, family, invitee.id, user.id, remark);
            }
            return null;
        });

        // 移除成员（圈主），圈主本人不能移除
        server.route("/family/removeMember", req -> {
            StubServer.User user = req.user();
            Family family = routes.familyOfMember(req.intParam("familyUserId"));
            if (family == null || family.creatorId != user.id) {
                throw new ApiException(StubServer.NOT_FOUND, "成员不存在");
            }
            Member member = memberById(family, req.intParam("familyUserId"));
            if (member.admin) {
                throw new ApiException(StubServer.HINT, "不能移除圈主", hint("不能移除圈主", ""));
            }
            family.members.remove(member);
            return null;
        });

        server.route("/family/recommendRemarks", req -> server.seed("familyRemarks",
                new TypeToken<List<String>>() {
                }.getType()));

        // 设置备注名（同一家庭圈的成员）
        server.route("/family/setRemark", req -> {
            StubServer.User user = req.user();
            Member member = routes.visibleMember(user, req.intParam("familyUserId"));
            member.remark = checkRemark(req.requireParam("remark"), false);
            return null;
        });

        // 家人信息（同一家庭圈的成员）
        server.route("/family/userInfo", req -> {
            StubServer.User user = req.user();
            Member member = routes.visibleMember(user, req.intParam("familyUserId"));
            StubServer.User u = server.userById(member.userId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("portraitUrl", u.portraitUrl);
            data.put("remark", member.remark);
            data.put("name", u.name);
            data.put("nickName", u.nickName);
            data.put("gender", u.gender);
            data.put("age", age(u.birthDate));
            data.put("height", u.height);
            data.put("weight", u.weight);
            data.put("mobile", u.phone);
            return data;
        });
    }

    // ---------------------------------------------------------------- answers from the notifications

    /**
     * 接收者同意（成为家庭成员）或拒绝一条申请或邀请，已处理或已失效的返回 "010"。
     * 同意后发起人（申请人或圈主）收到一条家庭圈通知。
     */
    private void answer(JoinRequest request, boolean agree) throws ApiException {
        Family family = families.get(request.familyId);
        if (request.status != WAITING || family == null) {
            throw new ApiException(StubServer.HINT, "该请求已处理或已失效", hint("该请求已处理或已失效", ""));
        }
        if (!agree) {
            request.status = REFUSED;
            return;
        }
        request.status = AGREED;
        if (memberOf(family, request.userId) == null) {
            addMember(family, request.userId, request.remark, false);
        }
        // 同一人加入同一家庭圈的其他申请、邀请随之失效
        for (JoinRequest r : requests) {
            if (r.status == WAITING && r.familyId.equals(family.id) && r.userId == request.userId) {
                r.status = EXPIRED;
            }
        }
        String who = request.invite ? server.userById(request.userId).nickName : "你";
        NoticeRoutes.add(server, request.fromUserId, NoticeRoutes.FAMILY, "家庭圈",
                who + "已加入家庭圈“" + family.name + "”", null, null);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> listInfo(Family family, StubServer.User viewer) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Member member : family.members) {
            StubServer.User u = server.userById(member.userId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", member.id);
            row.put("remark", member.remark);
            row.put("nickName", u.nickName);
            row.put("portraitUrl", u.portraitUrl);
            row.put("admin", member.admin);
            users.add(row);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("familyId", family.id);
        info.put("familyName", family.name);
        info.put("creator", family.creatorId == viewer.id);
        info.put("familyUserList", users);
        return info;
    }

    private void addMember(Family family, int userId, String remark, boolean admin) {
        Member member = new Member();
        member.id = nextMemberId++;
        member.userId = userId;
        member.remark = remark == null ? "" : remark;
        member.admin = admin;
        family.members.add(member);
    }

    /** 申请发给圈主、邀请发给被邀请人一条待处理的通知 */
    private void addRequest(boolean invite, Family family, int userId, int fromUserId, String remark) {
        JoinRequest r = new JoinRequest();
        r.invite = invite;
        r.familyId = family.id;
        r.userId = userId;
        r.fromUserId = fromUserId;
        r.remark = remark;
        requests.add(r);
        String from = server.userById(fromUserId).nickName;
        if (invite) {
            NoticeRoutes.add(server, userId, NoticeRoutes.FAMILY_INVITE, "家庭圈邀请",
                    from + "邀请你加入家庭圈“" + family.name + "”", null, agree -> answer(r, agree));
        } else {
            NoticeRoutes.add(server, family.creatorId, NoticeRoutes.FAMILY_APPLY, "家庭圈申请",
                    from + "申请加入家庭圈“" + family.name + "”", null, agree -> answer(r, agree));
        }
    }

    private JoinRequest waitingRequest(boolean invite, String familyId, int userId) {
        for (JoinRequest r : requests) {
            if (r.status == WAITING && r.invite == invite && r.familyId.equals(familyId) && r.userId == userId) {
                return r;
            }
        }
        return null;
    }

    /** 我所在的家庭圈，否则 "005" */
    private Family joinedFamily(StubServer.User user, String familyId) throws ApiException {
        Family family = families.get(familyId.trim());
        if (family == null || memberOf(family, user.id) == null) {
            throw new ApiException(StubServer.NOT_FOUND, "家庭圈不存在");
        }
        return family;
    }

    /** 我创建的家庭圈，否则 "005" */
    private Family ownFamily(StubServer.User user, String familyId) throws ApiException {
        Family family = joinedFamily(user, familyId);
        if (family.creatorId != user.id) {
            throw new ApiException(StubServer.NOT_FOUND, "只有圈主可以操作");
        }
        return family;
    }

    private Family familyOfMember(int familyUserId) {
        for (Family family : families.values()) {
            if (memberById(family, familyUserId) != null) {
                return family;
            }
        }
        return null;
    }

    /** 与我在同一家庭圈的成员，否则 "005" */
    private Member visibleMember(StubServer.User user, int familyUserId) throws ApiException {
        Family family = familyOfMember(familyUserId);
        if (family == null || memberOf(family, user.id) == null) {
            throw new ApiException(StubServer.NOT_FOUND, "家人不存在");
        }
        return memberById(family, familyUserId);
    }

    private static Member memberOf(Family family, int userId) {
        for (Member member : family.members) {
            if (member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    private static Member memberById(Family family, int familyUserId) {
        for (Member member : family.members) {
            if (member.id == familyUserId) {
                return member;
            }
        }
        return null;
    }

    private static String checkName(String name) throws ApiException {
        String value = name.trim();
        if (value.isEmpty() || value.length() > NAME_MAX) {
            throw new ApiException(StubServer.BAD_PARAM, "家庭圈名称为1~" + NAME_MAX + "个字");
        }
        return value;
    }

    private static String checkRemark(String remark, boolean optional) throws ApiException {
        String value = remark.trim();
        if ((!optional && value.isEmpty()) || value.length() > REMARK_MAX) {
            throw new ApiException(StubServer.BAD_PARAM, "备注名最多" + REMARK_MAX + "个字");
        }
        return value;
    }

    /** "010" 的提示内容，即 app 的 ExceptionHint */
    private static Map<String, Object> hint(String title, String content) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", title);
        data.put("content", content);
        return data;
    }

    /** 按生日（yyyy-MM-dd）算周岁，未填或格式不对时为 null */
    private static Integer age(String birthDate) {
        if (birthDate == null || birthDate.trim().isEmpty()) {
            return null;
        }
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthDate.trim()));
        } catch (ParseException e) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || (month == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
